/*
 * Uses the inherited drawing unchanged, including the parent's date drawing.
 */
package com.kk.poem.view;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.kk.poem.util.ResourceIdFinder;

public class SeasonPoemMaker extends AbstractMakePoem {


	private static final String TAG = "MakePoemSeason";

	public SeasonPoemMaker(Resources resource, ResourceIdFinder finder) {
		super(resource, finder);
	}

	@Override
	public void drawDate(Bitmap bitmap) {
		super.drawDate(bitmap);
	}
}
