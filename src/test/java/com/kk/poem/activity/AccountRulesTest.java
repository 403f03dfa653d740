/*
 * Drives the account screens against the server replacement and checks the failure paths: a
 * refused code or password, an already registered number, a sign-in service that cancels or fails,
 * and a session the server no longer holds. Each test starts signed out with an empty store from
 * ServerRule, and AccountTest's helpers open the screens. The tests assert on the screens and on
 * the store.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.server.User;
import com.sina.weibo.sdk.api.share.t;
import com.tencent.tauth.Tencent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.kk.poem.AppTestSupport.next;
import static com.kk.poem.AppTestSupport.waitFor;
import static com.kk.poem.activity.AccountTest.account;
import static com.kk.poem.activity.AccountTest.nextStarted;
import static com.kk.poem.activity.AccountTest.openLogin;
import static com.kk.poem.activity.AccountTest.openPhoneLogin;
import static com.kk.poem.activity.AccountTest.text;
import static com.kk.poem.activity.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the account jobs rest on: the server's refusals, the sign-in services' cancel and
 * error answers, and an ended session.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * The tests set up each case by writing accounts, users and sessions into server.store().
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void aWrongSmsCodeIsRefusedAndCleared() {
        openPhoneLogin().findViewById(R.id.btn_register).performClick();
        PhoneRegisterActivity register = next(PhoneRegisterActivity.class);
        type(register, R.id.et_phone_number, "13800000003");
        register.findViewById(R.id.btn_start).performClick();
        ValidatePhoneActivity validate = nextStarted(ValidatePhoneActivity.class);
        // The test picks the wrong code against the one the server stored for this number: if that
        // was 00000 it types 11111, otherwise 00000, so the typed code can never match.
        String wrong = "00000".equals(server.store().accounts.phoneCodes.get("13800000003")) ? "11111" : "00000";
        type(validate, R.id.et_code, wrong);
        validate.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(validate, R.id.et_code));
        // A refused code must not open any further screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aRegisteredNumberIsOfferedSignInInstead() {
        // A stored password makes the number count as registered before the register screen asks
        // for a code.
        server.store().accounts.passwords.put("13800000004", "abc123");
        PhoneLoginActivity phoneLogin = openPhoneLogin();
        phoneLogin.findViewById(R.id.btn_register).performClick();
        PhoneRegisterActivity register = next(PhoneRegisterActivity.class);
        type(register, R.id.et_phone_number, "13800000004");
        register.findViewById(R.id.btn_start).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.button_ok) != null);
        // The store holds no code for a registered number.
        assertFalse(server.store().accounts.phoneCodes.containsKey("13800000004"));
        TextView ok = ShadowDialog.getLatestDialog().findViewById(R.id.button_ok);
        assertEquals("去登录", ok.getText().toString());
        ok.performClick();
        // The dialog's button closes only the register screen and leaves the phone login screen
        // open.
        assertTrue(register.isFinishing());
        assertFalse(phoneLogin.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        server.store().accounts.passwords.put("13800000005", "abc123");
        PhoneLoginActivity phoneLogin = openPhoneLogin();
        type(phoneLogin, R.id.et_phone_number, "13800000005");
        // The typed password differs from the stored one in its last character.
        type(phoneLogin, R.id.et_password, "abc124");
        phoneLogin.findViewById(R.id.btn_start).performClick();
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(account().isLoggedIn());
        assertFalse(phoneLogin.isFinishing());
    }

    @Test
    public void cancelOrErrorFromTheSignInServiceShowsTheAppsMessage() {
        LoginActivity login = openLogin();
        // Tencent.nextAnswer picks the answer to the next QQ sign-in: 1 leads to the cancel toast
        // and 2 to the failure toast. Each result is checked after 100 ms of looper time.
        Tencent.nextAnswer = 1;
        login.findViewById(R.id.qq_login_btn).performClick();
        AppTestSupport.idle(100);
        assertEquals("已取消QQ登录", ShadowToast.getTextOfLatestToast());
        Tencent.nextAnswer = 2;
        login.findViewById(R.id.qq_login_btn).performClick();
        AppTestSupport.idle(100);
        assertEquals("QQ登录失败", ShadowToast.getTextOfLatestToast());
        t.nextErrCode = 1;
        login.findViewById(R.id.sina_login_btn).performClick();
        AppTestSupport.idle(100);
        assertEquals("已取消微博登录", ShadowToast.getTextOfLatestToast());

        assertFalse(account().isLoggedIn());
        assertFalse(login.isFinishing());
        // None of the three answers creates a user on the server.
        assertTrue(server.store().users.isEmpty());
    }

    @Test
    public void anEndedSessionSignsOutOnTheNextStart() throws Exception {
        AppTestSupport.signInWithQQ();
        // Clearing the sessions ends the session on the server while the app still holds it.
        server.store().sessions.clear();
        MainActivity main = AppTestSupport.launchMain();
        // The sign-out comes only once the server answers after the start, so the test waits for
        // it.
        waitFor(() -> !account().isLoggedIn());
        assertEquals("昵称", text(main, R.id.side_bar_nickname));
        assertEquals("粉丝 0", text(main, R.id.side_bar_fans));
    }

    @Test
    public void anEndedSessionSendsAFollowToSignIn() {
        User other = ForumSteps.addUser(server.store(), "杜甫");
        AppTestSupport.signInWithQQ();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetUserInfoActivity.class);
        intent.putExtra("bbs_param_user_id", other.userId);
        NetUserInfoActivity profile = Robolectric.buildActivity(NetUserInfoActivity.class, intent).setup().get();
        // The profile must load while the session is still valid; the session is ended only
        // afterwards.
        waitFor(() -> profile.netUser != null);
        server.store().sessions.clear();
        profile.findViewById(R.id.netuser_focus_btn).performClick();
        LoginActivity login = nextStarted(LoginActivity.class);
        // The login screen opens with the close flag set, and the follow button keeps its earlier
        // label.
        assertTrue(login.getIntent().getBooleanExtra("bbs_param_login_close_flag", false));
        assertEquals("关注", text(profile, R.id.netuser_focus_btn));
    }

    @Test
    public void aForcedSignOutTellsTheUserAndOffersSignIn() throws Exception {
        User me = ForumSteps.signIn(server.store());
        // Another user who follows the signed-in one gives it one fan, which the drawer shows
        // after the server's profile arrives.
        ForumSteps.addUser(server.store(), "杜甫").following.add(me.userId);
        MainActivity main = AppTestSupport.launchMain();
        // The drawer has the profile from the server before the sign-out comes.
        waitFor(() -> "粉丝 1".equals(text(main, R.id.side_bar_fans)));
        // The forced sign-out arrives as a local broadcast, and the main screen reacts by signing
        // out.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("broadcast_forced_offline"));
        AppTestSupport.idle(100);
        assertFalse(account().isLoggedIn());
        assertEquals("昵称", text(main, R.id.side_bar_nickname));
        assertEquals("粉丝 0", text(main, R.id.side_bar_fans));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.text_content);
        assertEquals("你的账号已在其他设备登录", message.getText().toString());
        // Confirming the dialog starts the login screen, which next then builds and checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        next(LoginActivity.class);
    }
}
