/*
 * Cancelling the dialog behaves like the skip button: sync connects with both flags false and
 * login is completed, so cancelling does not stop sign-in.
 */
package com.kk.poem.activity;

import android.content.DialogInterface;

import com.kk.poem.data.poem.SyncHelper;

class PhoneLoginCancelListener
    implements android.content.DialogInterface.OnCancelListener
{
    final PhoneLoginActivity activity;

    PhoneLoginCancelListener(PhoneLoginActivity phoneloginactivity)
    {
        activity = phoneloginactivity;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface)
    {
        SyncHelper.getInstance(activity).connect(false, false);
        activity.finishLogin();
    }
}
