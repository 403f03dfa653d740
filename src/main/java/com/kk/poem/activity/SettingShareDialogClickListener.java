/*
 * Dialog button handler that copies the fixed name "poemofficial" to the clipboard, calls
 * openWeixinOfficial, then dismisses the dialog.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.util.ClipboardUtil;
import com.kk.poem.view.ConfirmDialog;

class SettingShareDialogClickListener implements View.OnClickListener {
    final SettingActivity activity;
    final ConfirmDialog dialog;

    SettingShareDialogClickListener(SettingActivity act, ConfirmDialog dlg) {
        activity = act;
        dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        // Copying comes first, so the text is already on the clipboard when the other screen
        // opens.
        ClipboardUtil.copy("poemofficial", activity);
        activity.openWeixinOfficial();
        dialog.dismiss();
    }
}
