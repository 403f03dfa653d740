/*
 * Dialog button that only dismisses the dialog and leaves the registration screen open, unlike the
 * finish button, which also closes the screen.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.view.ConfirmDialog2;

class PhoneRegisterDismissClickListener
    implements android.view.View.OnClickListener
{
    final PhoneRegisterActivity activity;
    final ConfirmDialog2 dialog;

    PhoneRegisterDismissClickListener(PhoneRegisterActivity phoneregisteractivity, ConfirmDialog2 confirmdialog2)
    {
        activity = phoneregisteractivity;
        dialog = confirmdialog2;
    }

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
    }
}
