/*
 * Another couplet maker with no overrides; it only forwards resources and source to
 * CoupletPoemMaker, so its drawing matches that class.
 */
package com.kk.poem.view;

import android.content.res.Resources;

import com.kk.poem.util.ResourceIdFinder;

public class ChunyiangranVariantMaker extends CoupletPoemMaker {

    private static final String TAG = "MakePoemChunyiangran";

    public ChunyiangranVariantMaker(Resources resources, ResourceIdFinder source) {
        super(resources, source);
    }

}
