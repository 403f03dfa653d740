/*
 * Confirm-dialog button that closes the dialog, starts a sync connection with its first flag true
 * and then completes the login. The skip and cancel paths make the same call with false, so this
 * flag is their only difference.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.data.poem.SyncHelper;
import com.kk.poem.view.ConfirmDialog;

class PhoneLoginAgreeClickListener
    implements android.view.View.OnClickListener
{
    final PhoneLoginActivity activity;
    final ConfirmDialog dialog;

    PhoneLoginAgreeClickListener(PhoneLoginActivity phoneloginactivity, ConfirmDialog confirmdialog)
    {
        activity = phoneloginactivity;
        dialog = confirmdialog;
    }

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
        SyncHelper.getInstance(activity).connect(true, false);
        activity.finishLogin();
    }
}
