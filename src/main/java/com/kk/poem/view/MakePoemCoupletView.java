package com.kk.poem.view;

import android.content.res.Resources;

import com.kk.poem.util.ResourceIdFinder;

/**
 * Adds nothing to AbstractMakePoem beyond its constructor; TAG is never read here.
 */
public class MakePoemCoupletView extends AbstractMakePoem {
    
    private static final String TAG = "AbstractMakePoemCouplet";
    
    public MakePoemCoupletView(Resources resources, ResourceIdFinder rif) {
		super(resources, rif);
	}
}
