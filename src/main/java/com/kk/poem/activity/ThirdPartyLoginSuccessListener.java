/*
 * Completes a third-party login from the server response, always posting message 110 first. For
 * status 200 it keeps only the cookie segments that contain UDBSESSIONID or poembbs_session_id and
 * saves them; an empty cookie or no matching segment marks the cookie invalid and posts 108. With
 * a valid cookie it saves the user's profile, calls uploadUmengToken, broadcasts login success,
 * adds an authority broadcast for user type 2, and posts 100. A non-200 reply shows and logs its
 * message, or posts 108 when there is none.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.Response;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data2.CookieStore;
import com.kk.poem.net.netbean.ThirdPartyLoginRet;

import java.util.regex.PatternSyntaxException;

class ThirdPartyLoginSuccessListener implements Response.Listener<ThirdPartyLoginRet> {
    final LoginActivity activity;

    ThirdPartyLoginSuccessListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ThirdPartyLoginRet response) {
        activity.handler.sendEmptyMessage(110);
        boolean isCookieValid = true;
        if (response != null && response.getStatus() == 200) {
            String cookie = response.getCookie();
            if (!TextUtils.isEmpty(cookie)) {
                try {
                    StringBuilder sb = new StringBuilder();
                    // Example: "UDBSESSIONID=a; path=/; poembbs_session_id=b" splits into three
                    // pieces, and the saved value is "UDBSESSIONID=a; poembbs_session_id=b;" with
                    // each kept piece's leading space preserved.
                    String[] ss = cookie.split(";");
                    if (ss.length >= 1) {
                        for (String v : ss) {
                            if (!TextUtils.isEmpty(v)) {
                                // The two checks are separate ifs, so a segment containing both
                                // names is appended twice.
                                if (v.contains("UDBSESSIONID")) {
                                    sb.append(v).append(";");
                                }
                                if (v.contains("poembbs_session_id")) {
                                    sb.append(v).append(";");
                                }
                            }
                        }
                    }
                    String sessionCookie = sb.toString();
                    if (!TextUtils.isEmpty(sessionCookie)) {
                        CookieStore.saveCookie(activity.getApplicationContext(), sessionCookie);
                    } else {
                        isCookieValid = false;
                        ErrorLogger.logError(activity, "bbs_login_error", activity.cookieKey, "parse_format_error");
                    }
                } catch (PatternSyntaxException e) {
                    isCookieValid = false;
                    StackTraceElement st = new Throwable().getStackTrace()[0];
                    ErrorLogger.logError(st.getFileName() + ":" + st.getLineNumber(), e.toString());
                    ErrorLogger.logError(activity, "bbs_login_error", activity.cookieKey, "parse_pattern_error");
                }
            } else {
                isCookieValid = false;
                ErrorLogger.logError(activity.getApplicationContext(), "bbs_login_error", activity.cookieKey, "empty_cookie");
            }
            if (!isCookieValid) {
                activity.handler.sendEmptyMessage(108);
            } else {
                ThirdPartyLoginRet.LoginUserInfo newUser = response.getData();
                // The last two arguments are fixed at 0 and 0L rather than taken from the
                // response.
                activity.accountManager.saveUserInfo(newUser.getUserId(), newUser.getNickname(),
                        newUser.getPortrait(), newUser.getTags(), newUser.getType(), newUser.getApproveAuth(), newUser.getGroupAuth(), newUser.getGroupCount(),
                        0, 0L);
                activity.uploadUmengToken();
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity.getApplicationContext());
                lbm.sendBroadcast(new Intent("com.kk.poem.action.broadcast_bbs_login_success"));
                if (newUser.getType() == 2) {
                    lbm.sendBroadcast(new Intent("com.kk.poem.action.broadcast_bbs_login_success_with_authority"));
                }
                activity.handler.sendEmptyMessage(100);
            }
        } else if (response != null && !TextUtils.isEmpty(response.getMessage())) {
            activity.showToast(response.getMessage());
            ErrorLogger.logError(activity.getApplicationContext(), "bbs_login_error", activity.statusKey, "status:" + response.getStatus() + " msg:" + response.getMessage());
        } else {
            activity.handler.sendEmptyMessage(108);
        }
    }
}
