/*
 * Handles the forced-logout dialog's positive button: it starts LoginActivity with the extra
 * "bbs_param_login_close_flag" set to true, then dismisses the dialog it was built with.
 */
package com.kk.poem.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.kk.poem.activity.LoginActivity;

final class LogoutClickListener implements View.OnClickListener {
    final Context context;
    final ConfirmDialog dialog;

    LogoutClickListener(Context context, ConfirmDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("bbs_param_login_close_flag", true);
        context.startActivity(intent);
        dialog.dismiss();
    }
}
