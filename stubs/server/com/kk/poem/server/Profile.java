package com.kk.poem.server;

import mockwebserver3.MockResponse;

/** Part of the stand-in for the app's server: the user's own profile. */
final class Profile {

    private Profile() {
    }

    static void register(Router router) {
        router.add("api/profile/myInfo.do", Profile::myInfo);
    }

    /** MineInfoRet: the session user as NetUser, or -597 without a session. */
    static MockResponse myInfo(Call call) {
        User user = call.user();
        if (user == null) {
            return Reply.notLoggedIn();
        }
        return Reply.ok(Views.netUser(call.store, user));
    }
}
