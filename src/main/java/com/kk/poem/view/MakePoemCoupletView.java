package com.kk.poem.view;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.kk.poem.util.ResourceIdFinder;

/**
 * Lets a couplet maker leave out the date line by overriding shouldDrawDate; TAG is never read
 * here.
 */
public class MakePoemCoupletView extends AbstractMakePoem {
    
    private static final String TAG = "AbstractMakePoemCouplet";
    
    public MakePoemCoupletView(Resources resources, ResourceIdFinder rif) {
		super(resources, rif);
	}

    public boolean shouldDrawDate() {
        return true;
    }

    @Override
    public void drawDate(Bitmap bitmap) {
        if (shouldDrawDate()) {
            super.drawDate(bitmap);
        }
    }
}
