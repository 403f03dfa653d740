/*
 * Couplet-style poem maker with no overrides: it passes its arguments to CoupletPoemMaker and
 * inherits all of that class's drawing.
 */
package com.kk.poem.view;

import android.content.res.Resources;

import com.kk.poem.util.ResourceIdFinder;

public class ChunyiangranPoemMaker extends CoupletPoemMaker {

    private static final String TAG = "MakePoemChunyiangran";

    public ChunyiangranPoemMaker(Resources resources, ResourceIdFinder source) {
        super(resources, source);
    }
}
