/*
 * Drives the message and push flows: other users act through the server with GET requests carrying
 * their own session cookie, and the app hears of it through Umeng and Xiaomi pushes that the tests
 * deliver or click through PushAgent and MiPushClient. Checks read badges, lists and notices on
 * the screens and the intents those screens start. The push settings live in the app's setting
 * table, which stays open for the whole JVM, so tests that change them set them back in finally
 * blocks. Server answers and screens arrive asynchronously, so checks go through waitFor, and
 * firstRow and rowOf find list items by type or by nickname.
 */
package com.kk.poem.activity;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.net.netbean.MessageCommentRet;
import com.kk.poem.net.netbean.MessagePraiseRet;
import com.kk.poem.net.netbean.RelatedUser;
import com.kk.poem.net.netbean.RongImNewMessageRet;
import com.kk.poem.net.netbean.SystemTopicRet;
import com.kk.poem.provider.CacheDirProvider;
import com.kk.poem.provider.PoemProvider;
import com.kk.poem.server.Article;
import com.kk.poem.server.Group;
import com.kk.poem.server.Topic;
import com.kk.poem.server.User;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import static com.kk.poem.AppTestSupport.next;
import static com.kk.poem.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message jobs: my message centre with the comments, praise and notices that other users
 * leave, its badges, new fans and chat requests, and the pushes that announce them.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * JUnit builds a new test instance, and with it this rule, for each test; tests add users,
     * topics and groups to server.store() and read the results from it.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void anotherUsersCommentAndPraiseShowInMyMessageCentreAndAsABadge() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        User me = ForumSteps.signIn(server.store());
        // messageCount stays null until the counts that the drawer asked for have come back.
        SideBarFragment drawer = (SideBarFragment) main.getSupportFragmentManager().findFragmentById(R.id.side_layout);
        // The counts that the sign-in asks for come back first, so that the push's come last.
        waitFor(() -> drawer.messageCount != null);
        // A topic and a reply of mine, so the other user's actions land on my content.
        Article reply = replyInTopic(me, "春眠不觉晓");
        User other = ForumSteps.addUser(server.store(), "杜甫");

        // The other user comments on my reply and praises it, through the server.
        asUser(other, "http://bbs.forum.example/api/comment/add.do?articleId=" + reply.articleId
                + "&content=" + URLEncoder.encode("好诗", "UTF-8"));
        // Praises my reply with the other user's session, as their app would.
        asUser(other, "http://bbs.example/api/article/praise.do?articleId=" + reply.articleId);
        // The server's push for a new forum message: the drawer asks for the counts again.
        View drawerTips = main.findViewById(R.id.side_bar_message_btn).findViewById(R.id.selectable_message_tips);
        // A custom forum message push, which makes the drawer ask for the counts again.
        forumMessagePush();
        // Also waits for a praise count, so it cannot pass on the counts that the sign-in asked
        // for; praise is counted as forum praise or poem praise.
        waitFor(() -> drawerTips.getVisibility() == View.VISIBLE && drawer.messageCount != null
                && drawer.messageCount.getPraiseCount() + drawer.messageCount.getPoemPraiseCount() > 0);

        main.findViewById(R.id.side_bar_message_btn).performClick();
        MineMessageActivity messages = next(MineMessageActivity.class);
        assertEquals("我的消息", text(messages, R.id.title_only_bar_name));
        assertEquals(View.VISIBLE, messages.findViewById(R.id.message_comment_tips).getVisibility());
        assertEquals(View.VISIBLE, messages.findViewById(R.id.message_praise_tips).getVisibility());
        // No notice was made in this test, so the notice badge stays hidden.
        assertEquals(View.GONE, messages.findViewById(R.id.message_topic_notification_tips).getVisibility());

        ListView comments = messages.findViewById(R.id.bbs_mine_message_comment_list);
        // The comments list fills from the server's answer, so this waits for the commenter's row.
        waitFor(() -> rowOf(comments, "杜甫") >= 0);
        MessageCommentRet.MessageComment comment =
                (MessageCommentRet.MessageComment) comments.getItemAtPosition(rowOf(comments, "杜甫"));
        assertEquals("好诗", comment.getContent());
        // Each comment carries the text of the article commented on, here my reply.
        assertEquals("春眠不觉晓", comment.getArticleContent());

        messages.findViewById(R.id.message_praise_btn).performClick();
        // The praise list fills once its tab is chosen.
        ListView praises = messages.findViewById(R.id.bbs_message_praise_list);
        waitFor(() -> rowOf(praises, "杜甫") >= 0);

        // Read now: the drawer has no badge after the next count.
        forumMessagePush();
        // The lists were read, so the counts after the next push have no unread items and the
        // badge goes away.
        waitFor(() -> drawerTips.getVisibility() == View.GONE);

        // The comment opens my reply, to be loaded in full.
        comments.performItemClick(null, rowOf(comments, "杜甫"), 0);
        // The started intent is only read, not run; the article it carries holds my reply's id.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BBSArticleDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(reply.articleId, ((com.kk.poem.net.netbean.Article) open.getParcelableExtra("bbs_param_article")).getArticleId());
    }

    @Test
    public void aNewFollowerAndATopicReviewShowAsNoticesAndTheFollowerInMyNewFans() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        User me = ForumSteps.signIn(server.store());
        User other = ForumSteps.addUser(server.store(), "杜甫");
        // The other user follows me through the server, which makes a follow notice.
        asUser(other, "http://bbs.example/api/profile/follow.do?uid=" + me.userId);
        // A moderator refuses my topic.
        String topicId = replyInTopic(me, "春眠不觉晓").topicId;
        // Puts my topic in review straight in the store, so the audit below has a topic to refuse.
        server.store().topics.get(topicId).status = Topic.IN_REVIEW;
        User moderator = ForumSteps.addUser(server.store(), "版主");
        moderator.approveAuth = 2;
        // The audit is made with the moderator's session, after approveAuth was set to 2 for that
        // user.
        asUser(moderator, "http://bbs.example/api/topic/audit.do?topicId=" + topicId + "&type=2");

        // My system notices, newest first: the refusal opens the topic to edit, the new fan my fans.
        main.findViewById(R.id.side_bar_message_btn).performClick();
        MineMessageActivity messages = next(MineMessageActivity.class);
        messages.findViewById(R.id.message_topic_notification_btn).performClick();
        ListView notices = messages.findViewById(R.id.bbs_mine_message_system_notification_list);
        // firstRow waits for the first item after the header views to be a system notice.
        int row = firstRow(notices, SystemTopicRet.SystemTopic.class);
        assertEquals("你的话题“春日”未通过审核", noticeText(notices, row));
        // The follow notice is right after the refusal, being older.
        assertEquals("杜甫 关注了你", noticeText(notices, row + 1));
        notices.performItemClick(null, row, 0);
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BBSCreateTopicActivity.class.getName(), edit.getComponent().getClassName());
        notices.performItemClick(null, row + 1, 0);
        Intent fans = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BBSFriendRelateActivity.class.getName(), fans.getComponent().getClassName());
        // The fans screen opens with list type 10 as its extra.
        assertEquals(10, fans.getIntExtra("bbs_param_list_type", 0));

        // The push about new fans opens the new fans, where he lists and opens his profile.
        clickPush("{\"Activity\":\"com.kk.poem.activity.MineMessageNewFansActivity\"}");
        MineMessageNewFansActivity newFans = next(MineMessageNewFansActivity.class);
        assertEquals("新的粉丝", text(newFans, R.id.bbs_mine_message_newfans_title));
        ListView list = newFans.findViewById(R.id.bbs_mine_message_newfans_list);
        // The first item after the headers must be a related user, here the new fan.
        int row2 = firstRow(list, RelatedUser.class);
        assertEquals("杜甫", ((RelatedUser) list.getItemAtPosition(row2)).getNickname());
        list.performItemClick(null, row2, 0);
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NetUserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen is opened with the fan's user id.
        assertEquals(other.userId, profile.getStringExtra("bbs_param_user_id"));
    }

    /** A next page of new fans that fails while the network is down comes on the next try. */
    @Test
    public void aPageOfNewFansThatFailedToLoadIsAskedForAgain() throws Exception {
        AppTestSupport.launchMain();
        User me = ForumSteps.signIn(server.store());
        // 11 fans are one more than the 10 that the first page shows, so the 11th comes only with
        // the next page.
        for (int i = 1; i <= 11; i++) {
            User fan = ForumSteps.addUser(server.store(), "诗友" + i);
            asUser(fan, "http://bbs.example/api/profile/follow.do?uid=" + me.userId);
        }
        clickPush("{\"Activity\":\"com.kk.poem.activity.MineMessageNewFansActivity\"}");
        MineMessageNewFansActivity newFans = next(MineMessageNewFansActivity.class);
        // Waits for the first page: 10 fans.
        waitFor(() -> newFans.fans.size() == 10);

        AppTestSupport.withServerDown(() -> {
            // Asks for the next page directly; with the server down it fails and shows the
            // network_disabled toast.
            newFans.loadNextPage();
            waitFor(() -> newFans.getString(R.string.network_disabled).equals(ShadowToast.getTextOfLatestToast()));
        });
        // Asked again after the failure, the same page brings the last fan, so the list reaches
        // 11.
        newFans.loadNextPage();
        waitFor(() -> newFans.fans.size() == 11);
    }

    @Test
    public void aRequestToJoinMyGroupChatListsInChatMessagesAndOpensTheApplicant() throws Exception {
        AppTestSupport.launchMain();
        User me = ForumSteps.signIn(server.store());
        // GroupsTest.group makes a group of mine in the store.
        Group group = GroupsTest.group(server, me, "唐诗社");
        User other = ForumSteps.addUser(server.store(), "王维");
        // The other user applies to join the group with their own session.
        asUser(other, "https://forum.example/api/im/joinGroup.do?groupId=" + group.groupId);

        clickPush("{\"Activity\":\"com.kk.poem.activity.ImSystemMessageActivity\"}");
        ImSystemMessageActivity chat = next(ImSystemMessageActivity.class);
        assertEquals("系统消息", text(chat, R.id.title_only_bar_name));
        ListView list = chat.findViewById(R.id.new_message_list);
        // Waits for the first item after the headers to be a new chat message.
        int row = firstRow(list, RongImNewMessageRet.NewMessage.class);
        View item = list.getAdapter().getView(row, null, list);
        assertEquals("王维", ((TextView) item.findViewById(R.id.msg_nickname)).getText().toString());
        // The row names the applicant and the group in its description.
        assertEquals("申请加入群聊“唐诗社”", ((TextView) item.findViewById(R.id.msg_desc)).getText().toString());

        list.performItemClick(null, row, 0);
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NetUserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(other.userId, profile.getStringExtra("bbs_param_user_id"));
        // The profile gets the id of the application, the first key in the group's
        // chatApplications.
        assertEquals(group.chatApplications.keySet().iterator().next(),
                profile.getStringExtra("bbs_param_from_group_apply_id"));
    }

    @Test
    public void aReplyInMyTopicBadgesTheForumMessagesAndTheTopicNewsTab() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        User me = ForumSteps.signIn(server.store());
        Article reply = replyInTopic(me, "春眠不觉晓");
        server.store().topics.get(reply.topicId).followers.add(me.userId);
        User other = ForumSteps.addUser(server.store(), "孟浩然");
        // The other user replies in my topic through the server.
        asUser(other, "http://forum.example/api/article/add.do?topicId=" + reply.topicId
                + "&content=" + URLEncoder.encode("处处闻啼鸟", "UTF-8"));

        // The forum screen asks for the counts when it opens: its message button has a dot.
        main.findViewById(R.id.side_bar_chashe_btn).performClick();
        AppTestSupport.idle(500);
        View forumTips = main.findViewById(R.id.bbs_message_tips);
        // The forum screen asks for the counts as it opens; the answer comes later, so this waits
        // for the dot.
        waitFor(() -> forumTips.getVisibility() == View.VISIBLE);

        main.findViewById(R.id.bbs_message_btn).performClick();
        PlazaNewsActivity news = next(PlazaNewsActivity.class);
        // Opening the news screen hides the forum button's dot; the topic news tab has a badge and
        // the friend news tab has none.
        assertEquals(View.GONE, forumTips.getVisibility());
        assertEquals(View.VISIBLE, news.findViewById(R.id.bbs_plaza_topic_news_tips).getVisibility());
        assertEquals(View.GONE, news.findViewById(R.id.bbs_plaza_friend_news_tips).getVisibility());
    }

    @Test
    public void aPushNotificationFollowsThePushSettingsAndOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.launchMain();
        // Registered for push: signing in gives the server this device's token.
        User me = ForumSteps.signIn(server.store());
        // The device's push token from PushAgent, which must not be empty.
        String token = PushAgent.getInstance(app).getRegistrationId();
        assertFalse(token.isEmpty());
        // After sign-in the server keeps this token under my user id; it arrives through a
        // request, hence the wait.
        waitFor(() -> token.equals(server.store().accounts.pushTokens.get(me.userId)));

        // Keeps the current vibrate setting, which the finally block puts back.
        boolean vibrate = CacheDirProvider.isReceiveVibrate(app);
        try {
            CacheDirProvider.setReceiveVibrate(app, false);
            UMessage push = new UMessage();
            // A custom payload with the screen to open, title, content and a from marker.
            push.custom = "{\"MessageId\":\"m-64\",\"Activity\":\"com.kk.poem.activity.MineMessageActivity\","
                    + "\"Title\":\"新消息\",\"Content\":\"有人评论了你\",\"from\":\"push\"}";
            // Delivered as a custom message, the same way forumMessagePush does, so the app's own
            // code builds notification 1000.
            PushAgent.deliverMessage(app, push, false);
            Notification notification = shadowOf(notifications()).getNotification(1000);
            assertEquals("新消息", shadowOf(notification).getContentTitle().toString());
            assertEquals("有人评论了你", shadowOf(notification).getContentText().toString());
            // The sound is the app's resource whose entry name the next line checks.
            assertEquals(Uri.parse("android.resource://com.kk.poem/" + 0x7f050001), notification.sound);
            assertEquals("sound_push", app.getResources().getResourceEntryName(0x7f050001));
            // Vibration was turned off in the settings, so the defaults have no vibrate bit.
            assertEquals(0, notification.defaults & Notification.DEFAULT_VIBRATE);

            // Sending the content intent starts the screen named in the payload, with its from
            // value as an extra.
            notification.contentIntent.send();
            AppTestSupport.idle(100);
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(MineMessageActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("push", open.getStringExtra("from"));
        } finally {
            // Puts the vibrate setting back, as the table outlives this test.
            CacheDirProvider.setReceiveVibrate(app, vibrate);
        }
    }

    @Test
    public void aXiaomiPushShowsANotificationThatOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.idle(1100);
        MiPushMessage push = new MiPushMessage();
        push.setMessageId("x-65");
        push.setContent("{\"MessageId\":\"x-65\",\"Activity\":\"com.kk.poem.activity.PlazaNewsActivity\","
                + "\"Title\":\"诗友动态\",\"Content\":\"你关注的话题有新回复\"}");
        // Delivers the payload through Xiaomi's client; the app shows it as notification 1000 with
        // the payload's title.
        MiPushClient.deliverMessage(app, push, true);
        AppTestSupport.idle(100);
        Notification notification = shadowOf(notifications()).getNotification(1000);
        assertEquals("诗友动态", shadowOf(notification).getContentTitle().toString());

        notification.contentIntent.send();
        AppTestSupport.idle(100);
        assertEquals(PlazaNewsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Xiaomi's own notification, tapped, opens the screen of its payload too.
        MiPushClient.clickNotification(app, push);
        // Clicking Xiaomi's notification starts the payload's screen too.
        AppTestSupport.idle(100);
        assertEquals(PlazaNewsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushSettingsPersistAndApplyToPushes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = AppTestSupport.launchMain();
        main.findViewById(R.id.side_bar_setting_btn).performClick();
        // The push settings are reached from the settings screen.
        next(SettingActivity.class).findViewById(R.id.setting_functionpackagepush_button_id).performClick();
        PushSettingActivity settings = next(PushSettingActivity.class);
        assertEquals("推送设置", text(settings, R.id.title_only_bar_name));
        ToggleButton bbs = settings.findViewById(R.id.setting_receive_bbs_togglebutton_id);
        ToggleButton voice = settings.findViewById(R.id.setting_receive_voice_togglebutton_id);
        ToggleButton vibrate = settings.findViewById(R.id.setting_receive_vibrate_togglebutton_id);
        // All three switches start on; the tests that turn them off set them back in finally.
        assertTrue(bbs.isChecked() && voice.isChecked() && vibrate.isChecked());
        try {
            bbs.performClick();
            voice.performClick();
            vibrate.performClick();
            // Lets the switches' changes run before they are read from the table.
            AppTestSupport.idle(100);
            // Kept in the setting table; forum push off unregisters Xiaomi push.
            try (Cursor row = app.getContentResolver().query(PoemProvider.SETTING_URI,
                    new String[] {"receive_bbs", "receive_voice", "receive_vibrate"}, "_id=1", null, null)) {
                // Row _id=1 holds the settings; a sum of 0 means all three were stored as 0.
                row.moveToFirst();
                assertEquals(0, row.getInt(0) + row.getInt(1) + row.getInt(2));
            }
            // Turning forum push off leaves Xiaomi push with no registration id.
            assertNull(MiPushClient.getRegId(app));
            // A new settings screen reads the stored state, so its forum switch is off too.
            PushSettingActivity again = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
            assertFalse(((ToggleButton) again.findViewById(R.id.setting_receive_bbs_togglebutton_id)).isChecked());

            // Forum notifications are dropped while forum push is off.
            notificationPush("n-66a");
            // With forum push off, the notification push shows nothing.
            assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
            bbs.performClick();
            AppTestSupport.idle(100);
            // Turning forum push on again registers Xiaomi push once more.
            assertNotNull(MiPushClient.getRegId(app));
            // On again: shown, without the sound and vibration turned off.
            notificationPush("n-66b");
            Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
            // Voice and vibration are still off, so the defaults carry neither the sound nor the
            // vibrate bit.
            assertEquals(0, notification.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
        } finally {
            // Sets all three back on rather than to earlier values;
            // pushSettingsPersistAndApplyToPushes expects them on at its start.
            CacheDirProvider.setReceiveBbs(app, true);
            CacheDirProvider.setReceiveVoice(app, true);
            CacheDirProvider.setReceiveVibrate(app, true);
        }
    }

    // Steps

    /** A published topic of mine, and my reply in it. */
    private Article replyInTopic(User me, String content) {
        // A normal topic titled 春日, the title that the refusal notice quotes.
        Topic topic = ForumSteps.addTopic(server.store(), me, "春日", Topic.NORMAL);
        return ForumSteps.addReply(server.store(), topic, me, content);
    }

    /** Another user does something through the server, as their own app would: a GET with their session. */
    private String asUser(User user, String url) throws IOException {
        String session;
        // The session is made while holding the store's lock.
        synchronized (server.store()) {
            session = server.store().newSession(user);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The session cookie makes the server handle the request as this user.
        connection.setRequestProperty("Cookie", "poembbs_session_id=" + session);
        try (InputStream in = connection.getInputStream()) {
            String body = new String(in.readAllBytes(), "UTF-8");
            // The server's JSON answer must hold status 200; on failure the body is the
            // assertion's message.
            assertTrue(body, body.contains("\"status\":200"));
            return body;
        }
    }

    /** Umeng's own notification of a push with this payload, tapped. */
    private static void clickPush(String payload) {
        UMessage push = new UMessage();
        // The payload names the screen that the click should start.
        push.custom = payload;
        PushAgent.clickNotification(RuntimeEnvironment.getApplication(), push);
    }

    /** A notification message of the forum, which Umeng shows itself. */
    private static void notificationPush(String id) {
        UMessage push = new UMessage();
        // Each call gets its own id; delivered with true, Umeng shows the notification itself.
        push.message_id = id;
        push.title = "诗词";
        push.text = "今日推荐";
        PushAgent.deliverMessage(RuntimeEnvironment.getApplication(), push, true);
    }

    private static NotificationManager notifications() {
        // The notification manager whose shadow the tests read notifications from.
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The server's push that a forum message is waiting (a custom message of type 1). */
    static void forumMessagePush() {
        UMessage push = new UMessage();
        // Custom message of type 1 and subType 1, delivered with false like the other custom
        // pushes.
        push.custom = "{\"type\":1,\"subType\":1}";
        PushAgent.deliverMessage(RuntimeEnvironment.getApplication(), push, false);
    }

    private static String noticeText(ListView notices, int row) {
        // Builds the row's view from the adapter to read the notice's text.
        View notice = notices.getAdapter().getView(row, null, notices);
        return ((TextView) notice.findViewById(R.id.system_topic_msg_text)).getText().toString();
    }

    /** The row of the list's first item, once the list shows one of this type. */
    private static int firstRow(ListView list, Class<?> type) {
        // The first position after the header views; the wait is on that fixed position, not a
        // search.
        int row = list.getHeaderViewsCount();
        waitFor(() -> type.isInstance(list.getItemAtPosition(row)));
        return row;
    }

    private static int rowOf(ListView list, String nickname) {
        // Matches the creator of a comment or a praise; any other item gives null, which never
        // matches; -1 when not found.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            String name = item instanceof MessageCommentRet.MessageComment
                    ? ((MessageCommentRet.MessageComment) item).getCreatedNickname()
                    : item instanceof MessagePraiseRet.MessagePraise
                    ? ((MessagePraiseRet.MessagePraise) item).getCreatedNickname() : null;
            if (nickname.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static String text(android.app.Activity activity, int id) {
        // Reads a text view's text; the id must name a TextView or one of its subclasses.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
