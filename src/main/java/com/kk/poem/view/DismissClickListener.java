/*
 * OK-button handler for the confirm dialog that SdcardPathDialog shows for a non-writable volume;
 * a click only dismisses that confirm dialog.
 */
package com.kk.poem.view;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    
    final SdcardPathDialog popup;
    final ConfirmDialog dialog;
    
    DismissClickListener(SdcardPathDialog pp, ConfirmDialog dg) {
        popup = pp;
        dialog = dg;
    }

            @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
