/*
 * Uses the inherited drawing except for the date, which is left out.
 */
package com.kk.poem.view;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.kk.poem.util.ResourceIdFinder;

public class SeparatePoemMaker extends AbstractMakePoem {

	private static final String TAG = "MakePoemSeparate";


	@Override
	public void drawDate(Bitmap bitmap) {
	}

	public SeparatePoemMaker(Resources resource, ResourceIdFinder finder) {
		super(resource, finder);
	}
}
