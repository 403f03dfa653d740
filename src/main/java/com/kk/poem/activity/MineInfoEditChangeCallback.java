/*
 * Reports the result of a profile change request as toasts. A code of 200 shows success and resets
 * the edit state, and -597 shows the login failure text. Any other code shows the server's
 * message, or a generic failure text when that message is empty.
 */
package com.kk.poem.activity;

import android.text.TextUtils;

import com.kk.poem.R;
import com.kk.poem.net.upload2.UserInfoListener;

class MineInfoEditChangeCallback implements UserInfoListener {
    final MineInfoEditActivity activity;

    MineInfoEditChangeCallback(MineInfoEditActivity paramMineInfoEditActivity) {
        this.activity = paramMineInfoEditActivity;
    }

    @Override
    public void onChangeResult(int paramInt, String paramString) {
        if (paramInt == 200) {
            this.activity.showToast2(R.string.bbs_edit_change_ok);
            this.activity.resetEditState();
            return;
        }
        if (paramInt == -597) {
            this.activity.showToast2(R.string.login_bbs_fail);
            return;
        }
        if (!TextUtils.isEmpty(paramString)) {
            this.activity.showToast(paramString);
            return;
        }
        this.activity.showToast2(R.string.bbs_edit_change_fail);
    }

    @Override
    public void onCodeError(int paramInt) {
        // The code is appended to the failure text; for example, 500 gives the failure text
        // followed by " code:500".
        this.activity.showToast(this.activity.getString(R.string.bbs_edit_change_fail)
                + " code:" + paramInt);
    }

    @Override
    public void onNetworkDisabled() {
        this.activity.showToast2(R.string.network_disabled);
    }

    @Override
    public void onRequestStarted() {
    }
}
