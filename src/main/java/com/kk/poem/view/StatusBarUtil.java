/*
 * Adjusts an activity's status bar in two ways, transparency and dark icons, and picks a mechanism
 * per device. Both public methods branch the same way: AppState.debugMode first, then a Meizu
 * KitKat-or-later device according to CommonUtils, then API 23 and up. On any other device neither
 * method changes anything. The private helpers change window flags or system UI visibility, or set
 * a vendor flag that they look up by reflection.
 */
package com.kk.poem.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.kk.poem.util.AppState;
import com.kk.poem.util.CommonUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 状态栏透明与深色图标设置
 */
public class StatusBarUtil {

    private static final String LOG_TAG = "SystemBarTintManager";

    
    /**
     * 设置状态栏透明
     */
    public static void setStatusBarTranslucent(boolean translucent,Activity activity){
    	if (AppState.debugMode) {
    		applyKitKatTranslucent(translucent, activity);
    	}else{
    		if (CommonUtils.isMeizuKitKatOrLater()) {
    			com.d.a.a.e.b(activity.getWindow(), translucent);
    		}else{
    			// Below API 23 on a non-Meizu device, no change is made.
    			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
    				applyMarshmallowStatusBar(translucent, activity);
    			}
    		}
		}
    }
    
    /**
     * 设置状态栏颜色暗显
     */
    public static void setStatusBarDarkMode(boolean dark,Activity activity){
    	if (AppState.debugMode) {
    		applyMiuiDarkMode(dark, activity);
    	} else{
    		if (CommonUtils.isMeizuKitKatOrLater()) {
    			applyFlymeDarkMode(dark, activity);
    		}else{
    			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
    				applyMarshmallowDarkIcons(dark,activity);
    			}
    		}
    	}
    }
    
    /**
     * Looks up the vendor flag constant by reflection and calls the window's setExtraFlags(value,
     * mask) with that flag as the mask, so the bit is set when darkmode is true and cleared when
     * it is false. Any failure, such as the class being absent on the device, is printed and
     * otherwise ignored.
     */
    private static void applyMiuiDarkMode(boolean darkmode,Activity activity){
    	if (AppState.debugMode) {
    		Class<? extends Window> clazz = activity.getWindow().getClass();
    		try{
    			int darkModeFlag = 0;
    			Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
    			Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
    			// The field is static, so the object passed to getInt is not used.
    			darkModeFlag = field.getInt(layoutParams);
    			Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
    			extraFlagField.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
    		}catch (Exception e){
    			e.printStackTrace();
    		}
    	}
    }
    
    private static void applyFlymeDarkMode(boolean darkmode,Activity activity){
    	com.d.a.a.e.a(activity.getWindow(), darkmode);
    }
    
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void applyKitKatTranslucent(boolean enable, Activity activity) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Enabling ORs in only the translucent bit and disabling ANDs with its complement, so
        // every other flag stays as it was; setAttributes then applies the edited parameters to
        // the window.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (enable) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
    
    @TargetApi(Build.VERSION_CODES.M)
    private static void applyMarshmallowStatusBar(boolean enable, Activity activity) {
    	final Window window = activity.getWindow();
    	// The translucent flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added because
    	// setStatusBarColor only takes effect under those conditions; the layout flags let content
    	// draw beneath the now transparent bar.
    	window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    	window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    	    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    	    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    	window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    	window.setStatusBarColor(Color.TRANSPARENT);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void applyMarshmallowDarkIcons(final boolean darkmode,Activity activity){
    	// When darkmode is false nothing is called, so the icons keep their current colour.
    	// setSystemUiVisibility replaces the whole flag set, so afterwards only these two flags
    	// are set.
    	if (darkmode) {//要变成深色的图标
    		activity.getWindow().getDecorView().setSystemUiVisibility(
    				View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    	}
    }
}
