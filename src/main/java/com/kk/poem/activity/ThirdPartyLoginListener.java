/*
 * Completes a third-party login. A 200 reply must carry a cookie with at least one session part,
 * which is saved to CookieStore. Then the user info is stored, the token upload runs, local login
 * broadcasts go out and handler message 100 is sent. Without a usable cookie, the handler gets 102
 * and the loading dialog is closed.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data2.CookieStore;
import com.kk.poem.net.netbean.ThirdPartyLoginRet;

import java.util.regex.PatternSyntaxException;

class ThirdPartyLoginListener
    implements com.android.volley.Response.Listener<ThirdPartyLoginRet>
{
    final PhoneLoginActivity activity;

    ThirdPartyLoginListener(PhoneLoginActivity phoneloginactivity)
    {
        activity = phoneloginactivity;
    }

    @Override
    public void onResponse(ThirdPartyLoginRet thirdpartyloginret)
    {
        // The inputs are re-enabled for every reply before any branch runs.
        activity.setInputEnabled(true);
        if (thirdpartyloginret != null && thirdpartyloginret.getStatus() == 200)
        {
            String cookie = thirdpartyloginret.getCookie();
            boolean cookieSaved;
            if (!TextUtils.isEmpty(cookie))
            {
                try
                {
                    // keep only the session cookies
                    StringBuilder stringbuilder = new StringBuilder();
                    // Splitting on ";" keeps surrounding spaces: "a=1; UDBSESSIONID=x;
                    // poembbs_session_id=y" yields " UDBSESSIONID=x; poembbs_session_id=y;".
                    String[] parts = cookie.split(";");
                    if (parts.length >= 1)
                    {
                        for (String part : parts)
                        {
                            if (!TextUtils.isEmpty(part))
                            {
                                // The two checks are independent, so a part that contains both
                                // names is appended twice.
                                if (part.contains("UDBSESSIONID"))
                                {
                                    stringbuilder.append(part);
                                    stringbuilder.append(";");
                                }
                                if (part.contains("poembbs_session_id"))
                                {
                                    stringbuilder.append(part);
                                    stringbuilder.append(";");
                                }
                            }
                        }
                    }
                    String sessionCookie = stringbuilder.toString();
                    // A cookie with no matching part yields an empty string and counts as not
                    // saved.
                    if (!TextUtils.isEmpty(sessionCookie))
                    {
                        CookieStore.saveCookie(activity.getApplicationContext(), sessionCookie);
                        cookieSaved = true;
                    } else
                    {
                        cookieSaved = false;
                    }
                }
                catch (PatternSyntaxException patternsyntaxexception)
                {
                    // Entry 0 of a new Throwable's stack trace is this method, so the log records
                    // this file and the position of this handler.
                    StackTraceElement element = (new Throwable()).getStackTrace()[0];
                    ErrorLogger.log((new StringBuilder()).append(element.getFileName()).append(":").append(element.getLineNumber()).toString(), patternsyntaxexception.toString());
                    cookieSaved = false;
                }
            } else
            {
                cookieSaved = false;
            }
            // cookieSaved gates the whole success path: user info, broadcasts and message 100
            // happen only after the session cookie has been stored.
            if (!cookieSaved)
            {
                activity.handler.sendEmptyMessage(102);
                activity.dismissLoadingDialog();
                activity.setInputEnabled(true);
            } else
            {
                ThirdPartyLoginRet.LoginUserInfo loginuserinfo = thirdpartyloginret.getData();
                // The last two arguments are fixed at 0 and 0L on this login path.
                activity.accountManager.saveUserInfo(loginuserinfo.getUserId(), loginuserinfo.getNickname(), loginuserinfo.getPortrait(), loginuserinfo.getTags(), loginuserinfo.getType(), loginuserinfo.getApproveAuth(), loginuserinfo.getGroupAuth(), loginuserinfo.getGroupCount(), 0, 0L);
                activity.uploadUmengToken();
                Intent intent = new Intent("com.kk.poem.action.broadcast_bbs_login_success");
                LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
                // Users of type 2 get a second broadcast in addition to the general login
                // broadcast.
                if (loginuserinfo.getType() == 2)
                {
                    Intent authorityIntent = new Intent("com.kk.poem.action.broadcast_bbs_login_success_with_authority");
                    LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(authorityIntent);
                }
                activity.handler.sendEmptyMessage(100);
            }
        } else
        if (thirdpartyloginret != null && !TextUtils.isEmpty(thirdpartyloginret.getMessage()))
        {
            activity.showMessage(thirdpartyloginret.getMessage());
            return;
        } else
        {
            activity.handler.sendEmptyMessage(102);
            return;
        }
    }
}
