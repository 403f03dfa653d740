/*
 * Keeps one process-wide account object. On first use it loads the saved cookie into CookieStore's
 * static field and reads the stored profile through a UserInfoStore. Login state is not stored
 * anywhere; isLoggedIn derives it each time from a non-empty cookie plus a profile with a user id,
 * a portrait and a positive type. logout clears the profile, then the cookie, then runs
 * LocalDataCleaner.
 */
package com.kk.poem.data2;

import android.content.Context;
import android.text.TextUtils;

import com.kk.poem.data2.login.LocalDataCleaner;

/**
 * 账号管理者，管理用户的登录信息，登录与退出等
 */
public class AccountManager {

    /**
     * Created by the first getInstance call and then kept, so later calls ignore their context
     * argument.
     */
    private static AccountManager instance;
    private Context appContext;

    private UserInfoStore userInfo;
    
    private AccountManager(Context context) {
        // Keeps the application context rather than the caller's context, so the singleton does
        // not hold on to a short-lived one such as an Activity.
        appContext = context.getApplicationContext();
        // Must run before isLoggedIn is used, because getCookie only returns the cached static
        // value and never reads preferences itself.
        CookieStore.loadCookie(context);
        userInfo = new UserInfoStore(context);
    }

    public static AccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager(context);
        }
        return instance;
    }

    private void clearUserInfo() {
        if (userInfo != null) {
            userInfo.clear();
        }
    }
    
    /**
     * Overwrites all ten profile fields, then persists them with a single save. The cookie is not
     * touched here, so isLoggedIn becomes true only if CookieStore.saveCookie has also stored a
     * non-empty cookie.
     */
    public void saveUserInfo(String id, String nickname, String portrait, String tags,
            int type, int approveAuth, int groupAuth, int groupCount, int gender, long birth) {
        userInfo.setUserId(id);
        userInfo.setNickname(nickname);
        userInfo.setPortrait(portrait);
        userInfo.setTags(tags);
        userInfo.setType(type);
        userInfo.setApproveAuth(approveAuth);
        userInfo.setGroupAuth(groupAuth);
        userInfo.setGroupCount(groupCount);

        userInfo.setGender(gender);
        userInfo.setBirth(birth);
        
        userInfo.save();
    }

    /**
     * Example: cookie "abc", user id "42" and a non-empty portrait, but type -1 (UserInfoStore's
     * default when nothing is stored) gives false at the type check.
     */
    public boolean isLoggedIn() {
        if (TextUtils.isEmpty(CookieStore.getCookie())) {
            return false;
        }

        if (userInfo != null) {
            if (TextUtils.isEmpty(userInfo.getUserId())) {
                return false;
            }

            if (TextUtils.isEmpty(userInfo.getPortrait())) {
                return false;
            }

            if (userInfo.getType() <= 0) {
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * After this runs, isLoggedIn returns false at its first check, because the cookie is now
     * empty.
     */
    public void logout() {
        clearUserInfo();
        CookieStore.clearCookie(appContext);
        
        new LocalDataCleaner(appContext).clean();
    }

    public UserInfoStore getUserInfo() {
        return userInfo;
    }
}
