package com.kk.poem.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import mockwebserver3.MockResponse;

/**
 * Part of the stand-in for the app's server: signing in and profiles. The auth host's phone
 * endpoints (oauth/*.do: SMS codes, which it keeps for a test to read, passwords and the tokens
 * they hand out), api/profile/loginByThird.do (QQ, Weibo, WeChat or phone token; a user is made
 * on first sign-in and the reply sets the session cookie), the own and other users' profiles,
 * follows and the fan and follow lists. Also WeChat's code-for-token endpoint
 * (api.weixin.qq.com/sns/oauth2/access_token), which the app calls itself after WeChat's answer.
 */
final class Accounts {

    static final String DEFAULT_PORTRAIT = "http://upload.example/res/portrait.png";
    static final String WEIXIN_HOST = "api.weixin.qq.com";

    /** What the store keeps for signing in. */
    public static final class Keys {
        /** The last SMS code sent to each phone number, until it is used. */
        public final Map<String, String> phoneCodes = new HashMap<>();
        /** The password of each registered phone number. */
        public final Map<String, String> passwords = new HashMap<>();
        /** The phone number each token from oauth/login.do, register.do or reset_password.do is for. */
        final Map<String, String> phoneTokens = new HashMap<>();
        /** "thirdType:thirdUserId" (thirdType phone for a phone number) to user id. */
        final Map<String, String> logins = new HashMap<>();
        /** The push token (setUmengToken.do) of each user id. */
        public final Map<String, String> pushTokens = new HashMap<>();
        /** Uploaded portraits, by path (portrait/<name>). */
        final Map<String, byte[]> portraits = new HashMap<>();
    }

    private static final Random RANDOM = new Random();

    private Accounts() {
    }

    static void register(Router router) {
        router.add("oauth/auth.do", Accounts::sendCode);
        router.add("oauth/auth_phone.do", Accounts::checkCode);
        router.add("oauth/register.do", call -> setPassword(call, false));
        router.add("oauth/reset_password.do", call -> setPassword(call, true));
        router.add("oauth/login.do", Accounts::phoneLogin);
        router.add("api/profile/loginByThird.do", Accounts::loginByThird);
        router.add("api/profile/setUmengToken.do", Accounts::setPushToken);
        router.add("api/profile/updateInfo.do", Accounts::updateInfo);
        router.add("api/profile/userInfo.do", Accounts::userInfo);
        router.add("api/profile/follow.do", call -> follow(call, true));
        router.add("api/profile/unfollow.do", call -> follow(call, false));
        router.add("api/profile/fansList.do", call -> relatedUsers(call, call.user(), true));
        router.add("api/profile/followList.do", call -> relatedUsers(call, call.user(), false));
        router.add("api/profile/userFansList.do", call -> relatedUsers(call, call.store.users.get(call.param("fuid")), true));
        router.add("api/profile/userFollowList.do", call -> relatedUsers(call, call.store.users.get(call.param("fuid")), false));
        router.addPrefix("portrait/", Accounts::portrait);
        router.add(WEIXIN_HOST, "sns/oauth2/access_token", Accounts::weixinAccessToken);
    }

    /**
     * oauth/auth.do: sends a new 5-digit code to the phone. type 0 registers (-802 when the number
     * is registered), type 1 resets a password (-404 when it is not), no type sends again.
     */
    static MockResponse sendCode(Call call) {
        String phone = call.param("phone");
        if (isEmpty(phone) || isEmpty(call.param("token"))) {
            return Reply.error(-400, "手机号不能为空");
        }
        Keys keys = call.store.accounts;
        String type = call.param("type");
        if ("0".equals(type) && keys.passwords.containsKey(phone)) {
            return Reply.error(-802, "该手机号已注册");
        }
        if ("1".equals(type) && !keys.passwords.containsKey(phone)) {
            return Reply.error(-404, "该手机号未注册");
        }
        keys.phoneCodes.put(phone, String.format("%05d", RANDOM.nextInt(100000)));
        return Reply.ok("true");
    }

    /** oauth/auth_phone.do: "true" when auth is the code last sent to the phone. */
    static MockResponse checkCode(Call call) {
        String code = call.store.accounts.phoneCodes.get(call.param("phone"));
        if (code == null) {
            return Reply.error(-601, "请先获取验证码");
        }
        if (!code.equals(call.param("auth"))) {
            return Reply.error(-600, "验证码错误");
        }
        return Reply.ok("true");
    }

    /**
     * oauth/register.do and oauth/reset_password.do: with the code last sent to the phone, sets
     * its password and hands back a sign-in token.
     */
    static MockResponse setPassword(Call call, boolean reset) {
        Keys keys = call.store.accounts;
        String phone = call.param("phone");
        String password = call.param("password");
        if (isEmpty(phone) || isEmpty(password)) {
            return Reply.error(-400, "手机号和密码不能为空");
        }
        if (reset && !keys.passwords.containsKey(phone)) {
            return Reply.error(-404, "该手机号未注册");
        }
        if (!reset && keys.passwords.containsKey(phone)) {
            return Reply.error(-801, "该手机号已注册");
        }
        String code = keys.phoneCodes.get(phone);
        if (code == null || !code.equals(call.param("auth"))) {
            return Reply.error(-401, "验证码错误");
        }
        keys.phoneCodes.remove(phone);
        keys.passwords.put(phone, password);
        return Reply.ok(newPhoneToken(keys, phone));
    }

    /** oauth/login.do: a sign-in token for the phone number and its password. */
    static MockResponse phoneLogin(Call call) {
        Keys keys = call.store.accounts;
        String phone = call.param("phone");
        String password = keys.passwords.get(phone);
        if (password == null) {
            return Reply.error(-404, "该手机号未注册");
        }
        if (!password.equals(call.param("password"))) {
            return Reply.error(-305, "密码错误");
        }
        return Reply.ok(newPhoneToken(keys, phone));
    }

    private static String newPhoneToken(Keys keys, String phone) {
        String token = UUID.randomUUID().toString().replace("-", "");
        keys.phoneTokens.put(token, phone);
        return token;
    }

    /**
     * ThirdPartyLoginRet: signs in the user of thirdType (qq, sina, weixin, or phone with a token
     * from oauth/*.do) and thirdUserId, made on the first sign-in, and starts a session.
     */
    static MockResponse loginByThird(Call call) {
        Keys keys = call.store.accounts;
        String thirdType = call.param("thirdType");
        String thirdUserId = call.param("thirdUserId");
        String accessToken = call.param("accessToken");
        if (isEmpty(thirdType) || isEmpty(thirdUserId) || isEmpty(accessToken)) {
            return Reply.error(-400, "登录参数错误");
        }
        if ("phone".equals(thirdType) && !thirdUserId.equals(keys.phoneTokens.remove(accessToken))) {
            return Reply.error(-305, "登录已失效，请重新登录");
        }
        String key = thirdType + ":" + thirdUserId;
        User user = call.store.users.get(keys.logins.get(key));
        if (user == null) {
            user = new User();
            user.userId = call.store.newId();
            user.nickname = "诗友" + user.userId;
            user.portrait = DEFAULT_PORTRAIT;
            user.sportrait = DEFAULT_PORTRAIT;
            user.tags = "";
            user.type = 1;
            call.store.users.put(user.userId, user);
            keys.logins.put(key, user.userId);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", user.userId);
        data.put("nickname", user.nickname);
        data.put("portrait", user.portrait);
        data.put("tags", user.tags);
        data.put("type", user.type);
        data.put("approveAuth", user.approveAuth);
        data.put("groupAuth", user.groupAuth);
        data.put("groupCount", groupCount(call.store, user));
        return Reply.withSession(Reply.ok(data), call.store.newSession(user));
    }

    static MockResponse setPushToken(Call call) {
        User user = call.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        call.store.accounts.pushTokens.put(user.userId, call.param("umengToken"));
        return Reply.ok(null);
    }

    /**
     * BasicResp: sets the session user's nickname, gender and birthday; a file part "portrait"
     * (multipart) replaces the portrait.
     */
    static MockResponse updateInfo(Call call) {
        User user = call.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        String nickname = call.param("nickname");
        if (isEmpty(nickname)) {
            return Reply.error(-400, "昵称不能为空");
        }
        user.nickname = nickname;
        user.gender = call.intParam("gender", user.gender);
        if (!isEmpty(call.param("birthday"))) {
            user.birthday = Long.parseLong(call.param("birthday"));
        }
        byte[] portrait = call.file("portrait");
        if (portrait != null && portrait.length > 0) {
            String path = "portrait/" + user.userId + "-" + call.store.newId() + ".jpg";
            call.store.accounts.portraits.put(path, portrait);
            user.portrait = "http://upload.example/" + path;
            user.sportrait = user.portrait;
        }
        return Reply.ok(null);
    }

    static MockResponse portrait(Call call) {
        byte[] content = call.store.accounts.portraits.get(call.path);
        return content == null ? Reply.httpError(404) : Reply.file(content, "image/jpeg");
    }

    /** NetUserInfoRet: the user fuid as NetUser, with followStatus as the session user sees it. */
    static MockResponse userInfo(Call call) {
        User user = call.store.users.get(call.param("fuid"));
        if (user == null) {
            return Reply.error(-404, "用户不存在");
        }
        Map<String, Object> view = Views.netUser(call.store, user);
        view.put("followStatus", followStatus(call.store, call.user(), user));
        view.put("groupCount", groupCount(call.store, user));
        return Reply.ok(view);
    }

    /** How many groups the user has created. */
    static int groupCount(Store store, User user) {
        int count = 0;
        for (Group group : store.groups.values()) {
            if (user.userId.equals(group.createdUserId)) {
                count++;
            }
        }
        return count;
    }

    /** BasicResp: the session user follows (or stops following) the user uid. */
    static MockResponse follow(Call call, boolean follow) {
        User user = call.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        User other = call.store.users.get(call.param("uid"));
        if (other == null || other == user) {
            return Reply.error(-404, "用户不存在");
        }
        if (follow) {
            if (user.following.add(other.userId)) {
                Messages.add(call.store, other.userId, "fansCount", user.userId);
            }
        } else {
            user.following.remove(other.userId);
        }
        return Reply.ok(null);
    }

    /**
     * FocusUserListRet: a page of the fans (or the followed users) of the given user, newest
     * first, each with followStatus as the session user sees it; -597 for the session user's own
     * lists without a session.
     */
    static MockResponse relatedUsers(Call call, User of, boolean fans) {
        if (of == null) {
            return call.param("fuid") == null ? Reply.notLoggedIn() : Reply.error(-404, "用户不存在");
        }
        List<User> users = new ArrayList<>();
        if (fans) {
            for (User user : call.store.users.values()) {
                if (user.following.contains(of.userId)) {
                    users.add(0, user);
                }
            }
        } else {
            for (String userId : of.following) {
                users.add(0, call.store.users.get(userId));
            }
        }
        User viewer = call.user();
        List<Map<String, Object>> data = new ArrayList<>();
        for (User user : call.page(users, 20)) {
            Map<String, Object> view = new LinkedHashMap<>();
            view.put("userId", user.userId);
            view.put("nickname", user.nickname);
            view.put("portrait", user.portrait);
            view.put("sportrait", user.sportrait);
            view.put("pinyin", pinyin(user.nickname));
            view.put("fans", call.store.fansOf(user.userId));
            view.put("follow", user.following.size());
            view.put("followStatus", followStatus(call.store, viewer, user));
            data.add(view);
        }
        return Reply.ok(data);
    }

    /** 0 self, 1 none, 2 the viewer follows, 3 follows the viewer, 4 both. */
    static int followStatus(Store store, User viewer, User user) {
        if (viewer == null) {
            return 1;
        }
        if (viewer == user) {
            return 0;
        }
        boolean follows = store.follows(viewer.userId, user.userId);
        boolean followed = store.follows(user.userId, viewer.userId);
        return follows && followed ? 4 : follows ? 2 : followed ? 3 : 1;
    }

    /** The index letter of a nickname: its first letter, or "#" when it does not start with one. */
    private static String pinyin(String nickname) {
        char first = isEmpty(nickname) ? '#' : Character.toUpperCase(nickname.charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    /** WeChat's answer to a sign-in code: the openid of the WeChat user and an access token. */
    static MockResponse weixinAccessToken(Call call) {
        String code = call.param("code");
        // A success here has no refresh_token, while WeChat's answer also returns one beside the
        // access token.
        String json = isEmpty(code)
                ? "{\"errcode\":40029,\"errmsg\":\"invalid code\"}"
                : "{\"access_token\":\"wx-token-" + code + "\",\"expires_in\":7200,\"openid\":\"wx-openid-" + code
                        + "\",\"scope\":\"snsapi_userinfo\"}";
        return Reply.file(json.getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
