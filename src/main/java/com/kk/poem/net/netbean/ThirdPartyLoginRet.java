/*
 * Holds a sign-in reply: status, message and the signed-in user's profile and group rights, plus a
 * session cookie that the request sets afterwards.
 */
package com.kk.poem.net.netbean;

/**
 * Reply to signing in; the cookie is not part of the body, the request takes it from Set-Cookie.
 */
public class ThirdPartyLoginRet {
    private int status;
    private String message;
    private LoginUserInfo data;
    /**
     * transient keeps Gson from reading or writing this field, so even a cookie key in the body
     * cannot fill it; setCookie is its only source.
     */
    private transient String cookie;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public LoginUserInfo getData() {
        return data;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * The signed-in user; type 2 may create topics.
     */
    public static class LoginUserInfo {
        private String userId;
        private String nickname;
        private String portrait;
        private String tags;
        private int type;
        /**
         * This and the two group fields below are plain ints, so a key missing from the reply
         * reads as 0.
         */
        private int approveAuth;
        private int groupAuth;
        private int groupCount;

        public String getUserId() {
            return userId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPortrait() {
            return portrait;
        }

        public String getTags() {
            return tags;
        }

        public int getType() {
            return type;
        }

        public int getApproveAuth() {
            return approveAuth;
        }

        public int getGroupAuth() {
            return groupAuth;
        }

        public int getGroupCount() {
            return groupCount;
        }
    }
}
