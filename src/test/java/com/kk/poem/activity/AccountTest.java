/*
 * Drives the account flows through the app's own screens under Robolectric, with the server store
 * from ServerRule standing behind every request. Each test clicks views on one screen, then takes
 * the activity the app started next through AppTestSupport.next and checks its text against the
 * users, accounts, follows and reports the store now holds. Server answers come back on Volley's
 * threads, so each check that depends on one goes through waitFor, which pumps the main looper
 * until it holds. The helpers at the end open the login screens, find list rows by nickname and
 * read or set text views.
 */
package com.kk.poem.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.net.netbean.RelatedUser;
import com.kk.poem.server.User;
import com.kk.poem.view.MultiListView;
import com.kk.poem.wxapi.WXEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Iterator;

import static com.kk.poem.AppTestSupport.next;
import static com.kk.poem.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs from the drawer: signing in with QQ, WeChat, Weibo or a phone number,
 * resetting a password, my profile and its editing, another user's profile, fans and follows.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * JUnit builds a new test instance, and with it this rule, for each test; tests seed users,
     * passwords and follows straight into server.store() and read the results back from it.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void signInWithQQFromTheDrawerShowsMyProfile() throws Exception {
        // The drawer's portrait opens the login screen here because no one is signed in yet; after
        // sign-in the same click opens the profile instead.
        MainActivity main = AppTestSupport.launchMain();
        openDrawer(main);
        main.findViewById(R.id.side_bar_portrait).performClick();
        LoginActivity login = next(LoginActivity.class);
        login.findViewById(R.id.qq_login_btn).performClick();
        // The sign-in ends only after the server's answer, so the test waits for the screen to
        // finish rather than checking at once.
        waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

        // onlyUser fails when the store holds more than one user, so this also checks that the QQ
        // sign-in created exactly one account.
        User me = onlyUser();
        MineInfoActivity mine = next(MineInfoActivity.class);
        assertEquals(me.nickname, text(mine, R.id.mine_info_nickname));
        // A new account has no fans, so the fans button shows a count of 0.
        assertEquals("粉丝 0", text(mine, R.id.mine_info_fans_btn));
        // The drawer's nickname changes later than the profile screen's, so this waits instead of
        // asserting.
        waitFor(() -> me.nickname.equals(text(main, R.id.side_bar_nickname)));

        // The portrait opens large.
        mine.findViewById(R.id.mine_info_portrait).performClick();
        ScaleImageViewActivity portrait = next(ScaleImageViewActivity.class);
        // The large view gets the portrait's address through an intent extra, compared with the
        // portrait the server stored.
        assertEquals(me.portrait, portrait.getIntent().getStringExtra("bbs_param_user_portrait_url"));
        assertFalse(portrait.isFinishing());
    }

    @Test
    public void signInWithWeChatThenWithWeibo() {
        // Signs in twice on the same store, first with WeChat and then with Weibo, each on a new
        // login screen.
        LoginActivity login = openLogin();
        login.findViewById(R.id.weixin_login_btn).performClick();
        // WeChat answers through the app's WXEntryActivity, which Android starts.
        next(WXEntryActivity.class);
        waitFor(login::isFinishing);
        assertTrue(account().isLoggedIn());
        String weixinUser = account().getUserInfo().getUserId();

        login = openLogin();
        login.findViewById(R.id.sina_login_btn).performClick();
        waitFor(login::isFinishing);
        assertTrue(account().isLoggedIn());
        // A different user id and two users in the store show that the Weibo sign-in made its own
        // account and replaced the WeChat session.
        assertFalse(weixinUser.equals(account().getUserInfo().getUserId()));
        assertEquals(2, server.store().users.size());
    }

    @Test
    public void registerWithAPhoneNumberThenSignInWithThePassword() {
        PhoneLoginActivity phoneLogin = openPhoneLogin();
        phoneLogin.findViewById(R.id.btn_register).performClick();
        PhoneRegisterActivity register = next(PhoneRegisterActivity.class);
        type(register, R.id.et_phone_number, "13800000001");
        register.findViewById(R.id.btn_start).performClick();
        // The SMS code exists only once the server has put it in phoneCodes; the validate screen
        // starts after that answer, hence nextStarted.
        waitFor(() -> server.store().accounts.phoneCodes.containsKey("13800000001"));
        ValidatePhoneActivity validate = nextStarted(ValidatePhoneActivity.class);
        assertEquals("13800000001", text(validate, R.id.tv_send_to_number));

        // The helper reads the code from the store, so it needs the code request above to have
        // reached the server first.
        setPasswordWithSmsCode(validate, "13800000001", "abc123");
        assertTrue(account().isLoggedIn());
        // Setting the password also closes the register screen, and the app goes on to the profile
        // screen.
        assertTrue(register.isFinishing());
        next(MineInfoActivity.class);

        // Signs out and back in with the password on the phone sign-in screen.
        String userId = account().getUserInfo().getUserId();
        // Signs out through AccountManager directly, not through a screen.
        account().logout();
        phoneLogin = openPhoneLogin();
        type(phoneLogin, R.id.et_phone_number, "13800000001");
        type(phoneLogin, R.id.et_password, "abc123");
        phoneLogin.findViewById(R.id.btn_start).performClick();
        waitFor(phoneLogin::isFinishing);
        assertTrue(account().isLoggedIn());
        // The same user id proves the password sign-in reaches the account that registration
        // created instead of making a new one.
        assertEquals(userId, account().getUserInfo().getUserId());
    }

    @Test
    public void resetAForgottenPassword() {
        // Seeds a password for the number straight into the store, so the reset has an old
        // password to replace.
        server.store().accounts.passwords.put("13800000002", "old123");
        PhoneLoginActivity phoneLogin = openPhoneLogin();
        phoneLogin.findViewById(R.id.btn_forget_password).performClick();
        ResetPasswordActivity reset = next(ResetPasswordActivity.class);
        type(reset, R.id.et_phone_number, "13800000002");
        reset.findViewById(R.id.btn_next).performClick();
        // The reset screen finishes once the server has answered; the validate screen is started
        // only then.
        waitFor(reset::isFinishing);
        ValidatePhoneActivity validate = nextStarted(ValidatePhoneActivity.class);

        setPasswordWithSmsCode(validate, "13800000002", "new123");
        assertTrue(account().isLoggedIn());
        // The store's entry for the number now holds the new password in place of the seeded one.
        assertEquals("new123", server.store().accounts.passwords.get("13800000002"));
    }

    @Test
    public void editMyProfileThenSignOut() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        // Signed in before the drawer is used, so the portrait below opens the profile rather than
        // the login screen.
        AppTestSupport.signInWithQQ();
        User me = onlyUser();
        main.findViewById(R.id.side_bar_portrait).performClick();
        MineInfoActivity mine = next(MineInfoActivity.class);
        mine.findViewById(R.id.mine_info_edit_btn).performClick();
        MineInfoEditActivity edit = next(MineInfoEditActivity.class);

        type(edit, R.id.edit_nickname, "青莲居士");
        edit.findViewById(R.id.gender_layout_bg).performClick();
        // The gender dialog's female choice shows as 女 in the edit field; after saving, the server
        // stores gender 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.gender_female_id).performClick();
        assertEquals("女", text(edit, R.id.edit_gender));
        edit.findViewById(R.id.birth_layout_bg).performClick();
        // Confirms the date dialog with the date it opens on; the check below expects that saved
        // birthday to fall in 2008.
        ForumSteps.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        edit.findViewById(R.id.edit_mine_info_portrait_layout).performClick();
        // pickPicture answers the picture dialog that the portrait row opened, with an album
        // picture and a crop result.
        AppTestSupport.pickPicture(edit);
        edit.findViewById(R.id.edit_mine_info_save).performClick();
        // Waits until both the server's user and the still open profile screen carry the new
        // nickname, since the save goes through the server.
        waitFor(() -> "青莲居士".equals(me.nickname) && "青莲居士".equals(text(mine, R.id.mine_info_nickname)));
        assertEquals(2, me.gender);
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(me.birthday);
        assertEquals(2008, birth.get(Calendar.YEAR));
        assertTrue(me.portrait.contains("/portrait/"));
        // The local account takes the new portrait from a later answer, so this waits for it to
        // match the server's.
        waitFor(() -> me.portrait.equals(account().getUserInfo().getPortrait()));

        edit.findViewById(R.id.logout_btn).performClick();
        // Signing out closes both profile screens and puts the drawer back to its placeholder
        // nickname 昵称.
        AppTestSupport.idle(100);
        assertFalse(account().isLoggedIn());
        assertTrue(edit.isFinishing());
        assertTrue(mine.isFinishing());
        assertEquals("昵称", text(main, R.id.side_bar_nickname));
        main.findViewById(R.id.side_bar_portrait).performClick();
        next(LoginActivity.class);
    }

    @Test
    public void followAnotherUserWhoThenListsMeAsAFan() throws Exception {
        User other = ForumSteps.addUser(server.store(), "杜甫");
        MainActivity main = AppTestSupport.launchMain();
        User me = ForumSteps.signIn(server.store());
        // The other user follows me straight in the store, so they are among my fans without any
        // request from the app.
        other.following.add(me.userId);

        // My fans from the drawer: the other user; the row opens their profile.
        main.findViewById(R.id.side_bar_fans).performClick();
        // rowOf gives the row's list position, which performItemClick takes.
        ListView fans = userList(next(BBSFriendRelateActivity.class), "杜甫");
        fans.performItemClick(null, rowOf(fans, "杜甫"), 0);
        NetUserInfoActivity profile = next(NetUserInfoActivity.class);
        // netUser is set from the server's answer; the text checks before it would read the
        // layout's defaults.
        waitFor(() -> profile.netUser != null);
        assertEquals("杜甫", text(profile, R.id.netuser_nickname));
        // Not followed yet, so the button offers to follow.
        assertEquals("关注", text(profile, R.id.netuser_focus_btn));

        profile.findViewById(R.id.netuser_focus_btn).performClick();
        waitFor(() -> "已关注".equals(text(profile, R.id.netuser_focus_btn)));
        assertTrue(server.store().follows(me.userId, other.userId));

        profile.findViewById(R.id.netuser_report_btn).performClick();
        // Confirming the report dialog makes the server record a report whose sourceId is the
        // reported user's id.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(other.userId, server.store().reports.get(0).get("sourceId"));

        // Their details, whose portrait opens large.
        profile.findViewById(R.id.netuser_info_display_btn).performClick();
        next(NetUserDisplayActivity.class).findViewById(R.id.edit_mine_info_portrait).performClick();
        assertEquals(other.portrait, next(ScaleImageViewActivity.class).getIntent().getStringExtra("bbs_param_user_portrait_url"));

        // The other user's fans now list me.
        profile.findViewById(R.id.netuser_info_fans_btn).performClick();
        BBSFriendRelateActivity theirFans = next(BBSFriendRelateActivity.class);
        assertEquals("关注TA的人", text(theirFans, R.id.title_only_bar_name));
        // userList waits until my nickname shows in their fans, which is the check itself.
        userList(theirFans, me.nickname);
    }

    @Test
    public void followBackFromMyFansThenSeeThemInMyFollows() throws Exception {
        User other = ForumSteps.addUser(server.store(), "王维");
        MainActivity main = AppTestSupport.launchMain();
        User me = ForumSteps.signIn(server.store());
        other.following.add(me.userId);

        main.findViewById(R.id.side_bar_fans).performClick();
        BBSFriendRelateActivity fans = next(BBSFriendRelateActivity.class);
        assertEquals("关注我的人", text(fans, R.id.title_only_bar_name));
        ListView list = userList(fans, "王维");
        // The follow button is inside the row, so the test builds that row's view from the adapter
        // and clicks the button, not the row.
        list.getAdapter().getView(rowOf(list, "王维"), null, list)
                .findViewById(R.id.related_user_item_focus_btn).performClick();
        waitFor(() -> server.store().follows(me.userId, other.userId));

        main.findViewById(R.id.side_bar_focus).performClick();
        BBSFriendRelateActivity follows = next(BBSFriendRelateActivity.class);
        assertEquals("我关注的人", text(follows, R.id.title_only_bar_name));
        list = userList(follows, "王维");
        // After following back, the row in my follows carries follow status 4.
        assertEquals(4, ((RelatedUser) list.getAdapter().getItem(rowOf(list, "王维"))).getFollowStatus());
    }

    /** A next page of my fans that fails while the network is down comes on the next try. */
    @Test
    public void aPageOfMyFansThatFailedToLoadIsAskedForAgain() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        User me = ForumSteps.signIn(server.store());
        // 21 fans are more than the first page holds, so the oldest of them appears only on the
        // second page.
        for (int i = 1; i <= 21; i++) {
            ForumSteps.addUser(server.store(), "诗友" + i).following.add(me.userId);
        }
        main.findViewById(R.id.side_bar_fans).performClick();
        MultiListView list = (MultiListView) userList(next(BBSFriendRelateActivity.class), "诗友21");
        // Scrolls to near the end so that an idle scroll state asks for the next page.
        list.setSelection(list.getCount() - 2);
        AppTestSupport.idle(500);
        // The footer is the adapter's last row; its tips text reads 载入中... while a page loads.
        TextView footer = list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.head_tipsTextView);

        // withServerDown points the HTTP proxy at a closed port while the steps run, so the page
        // request fails.
        AppTestSupport.withServerDown(() -> {
            // Load-more starts once the list's refresh is done, and ends with the failure.
            waitFor(() -> {
                // The idle state is sent again on each poll until load-more has taken it.
                list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                return "载入中...".equals(footer.getText().toString());
            });
            // The failure ends the loading, and the footer leaves the loading text.
            waitFor(() -> !"载入中...".equals(footer.getText().toString()));
        });
        // The first fan is the oldest, on the second page.
        waitFor(() -> {
            // With the server back, another idle scroll asks for the page again; finding 诗友1 shows
            // the failed page was asked for again instead of skipped.
            list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            return rowOf(list, "诗友1") >= 0;
        });
    }

    // Steps

    static AccountManager account() {
        // The same AccountManager the app uses, so tests can read and change its sign-in state.
        return AccountManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private User onlyUser() {
        // Takes the first user, then fails if another follows: the store must hold exactly one.
        Iterator<User> users = server.store().users.values().iterator();
        User user = users.next();
        assertFalse(users.hasNext());
        return user;
    }

    private static void openDrawer(MainActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.lotMainDrawer);
        drawer.openDrawer(GravityCompat.START);
        // Lets the drawer's opening run on the looper before the test clicks inside it.
        AppTestSupport.idle(500);
    }

    static LoginActivity openLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        // The close flag that forum actions pass to the login screen, as signInWithQQ also does.
        intent.putExtra("bbs_param_login_close_flag", true);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    static PhoneLoginActivity openPhoneLogin() {
        // The phone sign-in screen is reached through the login screen's phone button.
        openLogin().findViewById(R.id.phone_login_btn).performClick();
        return next(PhoneLoginActivity.class);
    }

    /** On the SMS code screen: types the code the server sent, then the new password twice. */
    private void setPasswordWithSmsCode(ValidatePhoneActivity validate, String phone, String password) {
        // The code is taken from the store, so a request must already have made the server keep a
        // code for this phone.
        type(validate, R.id.et_code, server.store().accounts.phoneCodes.get(phone));
        validate.findViewById(R.id.btn_next).performClick();
        // The password screen opens after the server has checked the code.
        SetPasswordActivity setPassword = nextStarted(SetPasswordActivity.class);
        type(setPassword, R.id.et_password, password);
        type(setPassword, R.id.et_second_password, password);
        setPassword.findViewById(R.id.btn_next).performClick();
        waitFor(setPassword::isFinishing);
        // Setting the password also closes the validate screen.
        assertTrue(validate.isFinishing());
    }

    /** Starts the activity the app asked for last, after its answer from the server came in. */
    static <T extends Activity> T nextStarted(Class<T> type) {
        // peekNextStartedActivity leaves the intent queued, so next() can still take it once it
        // arrives.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(type);
    }

    /** The list of users on the screen, once it shows the user with this nickname. */
    static ListView userList(BBSFriendRelateActivity screen, String nickname) {
        ListView list = screen.findViewById(R.id.bbs_relate_user_list);
        // Waits until the user is listed, as the list fills from the server's answer.
        waitFor(() -> rowOf(list, nickname) >= 0);
        return list;
    }

    private static int rowOf(ListView list, String nickname) {
        // ListView wraps its adapter when it has headers or footers, so these indexes are list
        // positions; -1 means the nickname is not shown.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof RelatedUser && nickname.equals(((RelatedUser) item).getNickname())) {
                return i;
            }
        }
        return -1;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
