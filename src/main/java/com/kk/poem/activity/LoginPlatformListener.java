/*
 * Turns third-party login callbacks into handler messages for the login activity. Each known
 * platform name, qq, sina or weixin, maps to its own message code. Cancels send 105, 106 or 107,
 * while errors and incomplete results send 102, 103 or 104. A result carrying both values goes on
 * to the activity's third-party login. Unknown platform names are dropped in the cancel, error and
 * incomplete cases.
 */
package com.kk.poem.activity;

import android.text.TextUtils;

import com.kk.poem.data2.login.ThirdPartyLoginBase;
import com.kk.poem.analytics.ErrorLogger;

class LoginPlatformListener implements ThirdPartyLoginBase.LoginCallback {
    final LoginActivity activity;

    LoginPlatformListener(LoginActivity paramLoginActivity) {
        this.activity = paramLoginActivity;
    }

    @Override
    public void onPlatformLoginCancel(String paramString) {
        if ("qq".equals(paramString)) {
            this.activity.handler.sendEmptyMessage(105);
            return;
        } else if ("sina".equals(paramString)) {
            this.activity.handler.sendEmptyMessage(106);
            return;
        } else if ("weixin".equals(paramString)) {
            this.activity.handler.sendEmptyMessage(107);
            return;
        } else {
            return;
        }
    }

    @Override
    public void onPlatformLoginResult(String paramString1, String paramString2,
            String paramString3) {
        // If the second or third value is null or empty, the result counts as failed and gets the
        // same code as an error; for example, qq with an empty third value sends 102.
        if ((TextUtils.isEmpty(paramString2)) || (TextUtils.isEmpty(paramString3))) {
            if ("qq".equals(paramString1)) {
                this.activity.handler.sendEmptyMessage(102);
                return;
            } else if ("sina".equals(paramString1)) {
                this.activity.handler.sendEmptyMessage(103);
                return;
            } else if ("weixin".equals(paramString1)) {
                this.activity.handler.sendEmptyMessage(104);
                return;
            } else {
                return;
            }
        }
        // This is reached for any platform name, known or not, once both values are present.
        this.activity.loginWithThirdParty(paramString1, paramString2, paramString3);
    }

    @Override
    public void onPlatformLoginError(String paramString) {
        // Errors also log a bbs_login_error event with the activity's thirdPartyKey and a
        // per-platform label.
        if ("qq".equals(paramString)) {
            this.activity.handler.sendEmptyMessage(102);
            ErrorLogger.logEventWithParams(this.activity
                    .getApplicationContext(), "bbs_login_error",
                            this.activity.thirdPartyKey,
                    "qq_login_err");
            return;
        }
        if ("sina".equals(paramString)) {
            this.activity.handler.sendEmptyMessage(103);
            ErrorLogger.logEventWithParams(this.activity
                    .getApplicationContext(), "bbs_login_error",
                            this.activity.thirdPartyKey,
                    "sina_login_err");
            return;
        }
        if ("weixin".equals(paramString)) {
            this.activity.handler.sendEmptyMessage(104);
            ErrorLogger.logEventWithParams(this.activity
                    .getApplicationContext(), "bbs_login_error",
                            this.activity.thirdPartyKey,
                    "weixin_login_err");
        }
    }
}
