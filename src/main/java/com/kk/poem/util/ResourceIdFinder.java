/*
 * Resolves resource ids by name within the context's package. The get*Id methods call
 * Resources.getIdentifier with a fixed resource type. The styleable methods read static fields of
 * the package's R$styleable class by reflection.
 */
package com.kk.poem.util;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

public class ResourceIdFinder {

	private Resources resources;

	private String packageName;

	public ResourceIdFinder(Resources resources, Context context) {
		this.resources = resources;
		packageName = context.getPackageName();
	}

	/**
	 * getIdentifier returns 0 when no resource of that name and type exists, so callers must check
	 * for 0.
	 */
	public int getLayoutId(String name) {
		return resources.getIdentifier(name, "layout", packageName);
	}
	
	public int getViewId(String name) {
		return resources.getIdentifier(name, "id", packageName);
	}
	
	public int getStringId(String name) {
		return resources.getIdentifier(name, "string", packageName);
	}
	
	public int getDrawableId(String name) {
		return resources.getIdentifier(name, "drawable", packageName);
	}
	
	public int getDimenId(String name) {
		return resources.getIdentifier(name, "dimen", packageName);
	}

	public int getAnimId(String name){
		return resources.getIdentifier(name,"anim", packageName);
	}
	
	/**
	 * Returns the named static field's value, or null when the class or field is missing or
	 * reflection fails, since every Throwable is swallowed.
	 */
	private Object getStyleableField(String attrName) {
		Object result = null;
		try {
			Class styleableClass = Class.forName(packageName + ".R$styleable");
			Field[] fields = styleableClass.getFields();
			for (Field field : fields) {
				if (field.getName().equals(attrName)) {
					result = field.get(null);
					break;
				}
			}
		} catch (Throwable ex) {
			// do nothing
		}
		return result;
	}
	
	/**
	 * Meant for index fields holding an int; an array field makes the cast throw
	 * ClassCastException. A missing field gives 0, which is also a valid index.
	 */
	public int getStyleableInt(String attrName) {
		Object styleableIntObj = getStyleableField(attrName);
		if (styleableIntObj == null) {
			return 0;
		} else {
			return (Integer) styleableIntObj;
		}
	}
	
	/**
	 * Meant for array fields; a missing field gives an empty array.
	 */
	public int[] getStyleableArray(String attrName) {
		Object styleableIntObj = getStyleableField(attrName);
		if (styleableIntObj == null) {
			return new int[0];
		} else {
			return (int[]) getStyleableField(attrName);
		}
	}
}
