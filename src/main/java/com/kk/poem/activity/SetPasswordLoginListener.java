/*
 * Processes the login reply after a password is set. On status 200 it keeps only the cookie
 * segments naming either session id, saves them, stores the user info and calls uploadUmengToken.
 * It then broadcasts login success locally, with a second broadcast for type 2, and posts 100. If
 * no segment is kept it posts 102. Non-200 replies show the server message or post 102.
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

class SetPasswordLoginListener implements Response.Listener<ThirdPartyLoginRet> {
    final SetPasswordActivity activity;

    SetPasswordLoginListener(SetPasswordActivity act) {
        activity = act;
    }

    @Override
    public void onResponse(ThirdPartyLoginRet response) {
        // Input is re-enabled and loading hidden first, so every branch below leaves the screen
        // usable.
        activity.setInputEnabled(true);
        activity.hideLoading();
        if (response != null && response.getStatus() == 200) {
            String cookie = response.getCookie();
            boolean cookieSaved = false;
            if (!TextUtils.isEmpty(cookie)) {
                try {
                    StringBuilder builder = new StringBuilder();
                    // Example: "a=1; UDBSESSIONID=x; poembbs_session_id=y" splits into three parts
                    // and yields " UDBSESSIONID=x; poembbs_session_id=y;", keeping the leading
                    // spaces.
                    String[] ss = cookie.split(";");
                    if (ss.length >= 1) {
                        for (String s : ss) {
                            if (!TextUtils.isEmpty(s)) {
                                // The two checks are independent, so a segment holding both names
                                // is appended twice.
                                if (s.contains("UDBSESSIONID")) {
                                    builder.append(s);
                                    builder.append(";");
                                }
                                if (s.contains("poembbs_session_id")) {
                                    builder.append(s);
                                    builder.append(";");
                                }
                            }
                        }
                    }
                    String new_cookie = builder.toString();
                    // The result is empty when no segment matched, so nothing is saved and
                    // cookieSaved stays false.
                    if (!TextUtils.isEmpty(new_cookie)) {
                        CookieStore.saveCookie(activity.getApplicationContext(),
                                new_cookie);
                        cookieSaved = true;
                    }
                } catch (PatternSyntaxException e) {
                    // Frame 0 is this method, so the log records this file and line with the
                    // exception text.
                    StackTraceElement ste = new Throwable().getStackTrace()[0];
                    ErrorLogger.log(ste.getFileName() + ":" + ste.getLineNumber(),e.toString());
                }
            }
            // Also reached when the cookie was empty or splitting threw, because cookieSaved only
            // turns true after a save.
            if (!cookieSaved) {
                activity.handler.sendEmptyMessage(102);
                activity.hideLoading();
                activity.setInputEnabled(true);
            } else {
                ThirdPartyLoginRet.LoginUserInfo info = response.getData();
                activity.userManager.saveUserInfo(info.getUserId(), info.getNickname(), info.getPortrait(), info.getTags(), info.getType(),
                        info.getApproveAuth(), info.getGroupAuth(), info.getGroupCount(), 0, 0L);
                activity.uploadUmengToken();
                LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(new Intent("com.kk.poem.action.broadcast_bbs_login_success"));
                // Type 2 users receive this extra broadcast after the general one, so listeners
                // for either action are notified.
                if (info.getType() == 2) {
                    LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(new Intent("com.kk.poem.action.broadcast_bbs_login_success_with_authority"));
                }
                activity.handler.sendEmptyMessage(100);
            }
        } else {
            // A non-empty server message is shown instead of posting 102; a null response falls
            // through to 102.
            if (response != null && !TextUtils.isEmpty(response.getMessage())) {
                activity.showToast(response.getMessage());
            } else {
                activity.handler.sendEmptyMessage(102);
            }
        }
    }
}
