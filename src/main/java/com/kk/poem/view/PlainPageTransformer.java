/*
 * A page transformer that applies no transformation in onTransform and reports itself as a plain
 * page through isPlainPage.
 */
package com.kk.poem.view;

import android.view.View;

public class PlainPageTransformer extends PageTransformerBase {
    
    @Override
    protected void onTransform(View view, float position) {
        
    }
    
    @Override
    public boolean isPlainPage() {
        return true;
    }
}
