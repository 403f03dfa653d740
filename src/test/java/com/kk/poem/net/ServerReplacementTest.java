package com.kk.poem.net;

import android.app.Application;

import com.android.volley.VolleyError;
import com.kk.poem.AppTestSupport;
import com.kk.poem.ServerRule;
import com.kk.poem.data2.CookieStore;
import com.kk.poem.net.netbean.MineInfoRet;
import com.kk.poem.net.request.MineInfoRequest;
import com.kk.poem.server.User;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The app's own requests reach the server replacement through the proxy settings, with the app's
 * hosts: plain http, and https through CONNECT and TLS.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerReplacementTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private MineInfoRet answer;
    private VolleyError error;

    @After
    public void signOut() {
        CookieStore.clearCookie(app);
    }

    @Test
    public void profileRequestOverHttpWithoutASessionIsNotLoggedIn() {
        CookieStore.clearCookie(app);

        send("http://forum.example/api/profile/myInfo.do");

        assertEquals(-597, answer.getStatus());
    }

    @Test
    public void profileRequestOverHttpsAnswersTheSessionsUser() {
        User user = new User();
        user.userId = server.store().newId();
        user.nickname = "李白";
        server.store().users.put(user.userId, user);
        CookieStore.saveCookie(app, "poembbs_session_id=" + server.store().newSession(user));

        send("https://forum.example/api/profile/myInfo.do");

        assertEquals(200, answer.getStatus());
        assertEquals("李白", answer.getData().getNickname());
    }

    /** Sends the profile request as the drawer does, through the app's request queue. */
    private void send(String url) {
        new MineInfoRequest(url, response -> answer = (MineInfoRet) response, e -> error = e).enqueue();
        AppTestSupport.waitFor(() -> answer != null || error != null);
        assertEquals(null, error);
    }
}
