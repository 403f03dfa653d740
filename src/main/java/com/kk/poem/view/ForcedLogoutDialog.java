/*
 * Shows a confirm dialog that cannot be cancelled, with the forced-logout message, where only the
 * positive button gets a listener: LogoutClickListener, which opens the login screen.
 */
package com.kk.poem.view;

import android.content.Context;

import com.kk.poem.R;

public class ForcedLogoutDialog {
    public static void showForcedLogoutDialog(Context context) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setCancelable(false);
        dialog.setMessageRes(R.string.forced_logout_dialog_text);
        dialog.setNegativeRes(R.string.no);
        dialog.setPositiveRes(R.string.yes);
        dialog.setOnOkClickListener(new LogoutClickListener(context, dialog));
        dialog.show();
    }
}
