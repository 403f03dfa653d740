/*
 * Dialog button that finishes the registration activity and then dismisses its dialog, so a single
 * tap closes both the screen and the dialog.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.view.ConfirmDialog2;

class PhoneRegisterFinishClickListener
    implements android.view.View.OnClickListener
{
    final PhoneRegisterActivity activity;
    final ConfirmDialog2 dialog;

    PhoneRegisterFinishClickListener(PhoneRegisterActivity phoneregisteractivity, ConfirmDialog2 confirmdialog2)
    {
        activity = phoneregisteractivity;
        dialog = confirmdialog2;
    }

    @Override
    public void onClick(View view)
    {
        activity.finish();
        dialog.dismiss();
    }
}
