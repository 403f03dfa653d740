/*
 * These Robolectric tests share poems and forum articles to WeChat, Moments, QQ, Qzone and Weibo,
 * and check each request the app hands the SDK classes. They also check the answers, and the
 * analytics events those answers trigger. They read the last request from static fields on the SDK
 * classes, so setUp clears those fields before each test and waitFor polls them when the share
 * runs asynchronously. A shadow of MobclickAgent records each event id in a static list, which
 * later assertions read in full or in order. The graphics mode is native, so share pictures and
 * thumbnails are real bitmaps whose size and pixels can be checked.
 */
package com.kk.poem.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.app.share.WeChatShare;
import com.kk.poem.app.share.WeChatZoneShare;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.server.Store;
import com.kk.poem.server.Topic;
import com.kk.poem.server.User;
import com.kk.poem.util.AppState;
import com.kk.poem.wxapi.WBEntryActivity;
import com.kk.poem.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.share.n;
import com.sina.weibo.sdk.api.share.t;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static com.kk.poem.AppTestSupport.next;
import static com.kk.poem.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing: a poem to each platform, a forum article as a picture, WeChat
 * opened to follow the official account, the platforms' answers; then the rules they rest
 * on: WeChat answers counted per friends or Moments by their transaction, the thumbnail's size.
 * Graphics are native, so the share pictures are really drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShareTest.RecordingMobclickAgent.class, instrumentedPackages = "com.umeng.analytics")
public class ShareTest {

    /**
     * server.store() exposes the data the rule holds; the tests add topics to it and look up
     * uploaded images in it.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /** Keeps the analytics events the app reports, which the stand-in drops. */
    @Implements(MobclickAgent.class)
    public static class RecordingMobclickAgent {
        /**
         * A static list, cleared in setUp so each test sees only its own events; entries keep call
         * order, which the transaction test relies on.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected static void onEvent(Context context, String eventId) {
            // Replaces MobclickAgent.onEvent: the @Config registers this shadow, and
            // instrumentedPackages makes the analytics package instrumentable so the replacement
            // applies.
            events.add(eventId);
        }
    }

    @Before
    public void setUp() {
        // Gives each test fresh storage and a Wi-Fi connection before its share.
        AppTestSupport.mountFreshStorage();
        AppTestSupport.connectWifi();
        RecordingMobclickAgent.events.clear();
        // The last requests and parameters live in static fields, so they are cleared here;
        // otherwise waitFor(lastReq != null) could pass on a request from an earlier test.
        WXAPIFactory.lastReq = null;
        Tencent.lastParams = null;
        t.lastRequest = null;
    }

    /** The poem's title, the app's words, its picture and its download link go to each platform. */
    @Test
    public void aPoemGoesToEachPlatformWithItsTitleTextAndLink() throws Exception {
        DetailActivity detail = AppTestSupport.openFirstPoem(AppTestSupport.launchMain());
        String text = detail.getString(R.string.share_content);
        // The link ends at "token=", so only the part before the token value is fixed; the asserts
        // below use startsWith for that reason.
        String link = "http://dict.example/client/poemdownload?id=" + detail.poemId + "&token=";

        share(detail, R.id.bar_share_btn, R.id.relative_weixin);
        SendMessageToWX.Req friends = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneSession, friends.scene);
        assertEquals(detail.poemTitle, friends.message.title);
        assertEquals(text, friends.message.description);
        assertTrue(((WXWebpageObject) friends.message.mediaObject).webpageUrl.startsWith(link));
        // A thumbnail must be attached, i.e. at least one byte.
        assertTrue(friends.message.thumbData.length > 0);
        // WeChat answers through the app's entry screen, which thanks and closes.
        WXEntryActivity answer = next(WXEntryActivity.class);
        assertEquals(detail.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        assertTrue(answer.isFinishing());

        share(detail, R.id.bar_share_btn, R.id.relative_weixin_circle);
        SendMessageToWX.Req moments = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertEquals(detail.poemTitle, moments.message.title);
        assertTrue(((WXWebpageObject) moments.message.mediaObject).webpageUrl.startsWith(link));
        // Moments also answers through the entry screen, which is taken here before the next
        // share.
        next(WXEntryActivity.class);

        share(detail, R.id.bar_share_btn, R.id.relative_qq);
        Bundle qq = Tencent.lastParams;
        assertEquals(detail.poemTitle, qq.getString("title"));
        assertEquals(text, qq.getString("summary"));
        assertTrue(qq.getString("targetUrl").startsWith(link));
        // QQ receives a local file path; the file must exist and hold bytes.
        assertTrue(new File(qq.getString("imageLocalUrl")).length() > 0);
        assertEquals(detail.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());

        share(detail, R.id.bar_share_btn, R.id.relative_qzone);
        Bundle qzone = Tencent.lastParams;
        assertEquals(detail.poemTitle, qzone.getString("title"));
        assertTrue(qzone.getString("targetUrl").startsWith(link));
        // Qzone takes a list of image paths, and the first one must be a non-empty file.
        assertTrue(new File(qzone.getStringArrayList("imageUrl").get(0)).length() > 0);

        // Weibo takes no title or link of its own: the link follows the words.
        share(detail, R.id.bar_share_btn, R.id.relative_sina_weibo);
        n weibo = (n) t.lastRequest;
        // The text held at weibo.c.a.n must begin with the share words directly followed by the
        // link; it is also the assertion message, so a failure prints it.
        assertTrue(weibo.c.a.n, weibo.c.a.n.startsWith(text + link));
        assertNotNull(weibo.c.b.image);
        // weiboAnswer() checks that the answer intent routes to WBEntryActivity, builds that
        // screen, and returns it.
        WBEntryActivity weiboAnswer = weiboAnswer();
        assertEquals(detail.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        assertTrue(weiboAnswer.isFinishing());
    }

    /** A forum article's share picture is drawn from the template, saved and handed over. */
    @Test
    public void aForumArticlesPictureIsDrawnAndHandedToWeChatAndQzone() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        // Signing in comes first because recommendTopicWithReply looks up the signed-in user in
        // the server's store.
        AppTestSupport.signInWithQQ();
        recommendTopicWithReply("春日", "春眠不觉晓，处处闻啼鸟。");

        main.findViewById(R.id.side_bar_chashe_btn).performClick();
        // Idling lets the forum feed start loading after the side-bar click.
        AppTestSupport.idle(500);
        ListView feed = main.findViewById(R.id.bbs_funny_topic_list);
        // firstItem returns -1 until the feed has loaded rows, so this waits for the first real
        // one.
        waitFor(() -> firstItem(feed) >= 0);
        feed.performItemClick(null, firstItem(feed), 0);
        BBSTopicDetailActivity topic = next(BBSTopicDetailActivity.class);
        ListView replies = topic.findViewById(R.id.bbs_topic_detail_list);
        waitFor(() -> firstItem(replies) >= 0);
        replies.performItemClick(null, firstItem(replies), 0);
        BBSArticleDetailActivity article = next(BBSArticleDetailActivity.class);

        share(article, R.id.bbs_article_comment_share_btn, R.id.relative_weixin);
        // The picture is drawn and saved before the request is sent, so the test waits for it.
        waitFor(() -> WXAPIFactory.lastReq != null);
        SendMessageToWX.Req request = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneSession, request.scene);
        String path = ((WXImageObject) request.message.mediaObject).imagePath;
        // The picture is saved in the picture folder under AppState.cacheDir.
        assertEquals(new File(AppState.cacheDir, "picture"), new File(path).getParentFile());
        Bitmap picture = BitmapFactory.decodeFile(path);
        assertEquals(720, picture.getWidth());
        assertEquals(1080, picture.getHeight());
        // The heading and title, the reply and the author are written on the paper.
        assertTrue(hasInk(picture, 60, 110));
        assertTrue(hasInk(picture, 270, 310));
        assertTrue(hasInk(picture, 480, 560));
        // 32 * 1024 = 32768 bytes is the thumbnail limit checked again in the last test.
        assertTrue(request.message.thumbData.length <= 32 * 1024);

        // Qzone needs the picture online: it is uploaded first, and its address is the link.
        share(article, R.id.bbs_article_comment_share_btn, R.id.relative_qzone);
        waitFor(() -> Tencent.lastParams != null);
        // The short idle lets the success toast appear after the parameters are set.
        AppTestSupport.idle(100);
        String uploaded = Tencent.lastParams.getString("targetUrl");
        assertTrue(uploaded, uploaded.startsWith("http://upload.example/img/"));
        assertTrue(server.store().images.containsKey(uploaded.substring(uploaded.lastIndexOf('/') + 1)));
        assertEquals(article.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    /** When WeChat is on the device, "follow" opens it (SettingsTest: sharing the app, WeChat missing). */
    @Test
    public void followingTheAccountOpensWeChatWhenItIsInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A WeChat launcher component is registered with a MAIN/LAUNCHER filter, so a launch
        // lookup for that package resolves to it.
        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(weChat);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(weChat, launcher);
        settings.findViewById(R.id.setting_weixin_button_id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // With WeChat present, "yes" must start exactly that component.
        assertEquals(weChat, shadowOf(app).getNextStartedActivity().getComponent());
    }

    /** A cancel or an error from each platform shows the app's own words. */
    @Test
    public void cancelsAndErrorsFromThePlatformsShowTheAppsMessages() throws Exception {
        DetailActivity detail = AppTestSupport.openFirstPoem(AppTestSupport.launchMain());

        // The answer carries ERR_COMM, so the entry screen must show weixin_connect_failed and
        // finish.
        WXAPIFactory.nextErrCode = BaseResp.ErrCode.ERR_COMM;
        share(detail, R.id.bar_share_btn, R.id.relative_weixin);
        assertTrue(next(WXEntryActivity.class).isFinishing());
        assertEquals(detail.getString(R.string.weixin_connect_failed), ShadowToast.getTextOfLatestToast());

        // By the assertions here, nextAnswer 1 makes Tencent answer with a cancel and 2 with a
        // failure.
        Tencent.nextAnswer = 1;
        share(detail, R.id.bar_share_btn, R.id.relative_qq);
        assertEquals(detail.getString(R.string.share_cancel), ShadowToast.getTextOfLatestToast());
        Tencent.nextAnswer = 2;
        share(detail, R.id.bar_share_btn, R.id.relative_qzone);
        assertEquals(detail.getString(R.string.share_faild), ShadowToast.getTextOfLatestToast());

        // With t.nextErrCode set to 1, the cancel text appears in the entry screen's wx_send_txt
        // view, not in a toast; with 2, a weibo_connect_failed toast is expected.
        t.nextErrCode = 1;
        share(detail, R.id.bar_share_btn, R.id.relative_sina_weibo);
        WBEntryActivity cancelled = weiboAnswer();
        assertEquals(detail.getString(R.string.share_cancel),
                ((TextView) cancelled.findViewById(R.id.wx_send_txt)).getText().toString());
        t.nextErrCode = 2;
        share(detail, R.id.bar_share_btn, R.id.relative_sina_weibo);
        weiboAnswer();
        assertEquals(detail.getString(R.string.weibo_connect_failed), ShadowToast.getTextOfLatestToast());
        // containsAll ignores order and any extra events; each failure and cancel must simply have
        // been reported.
        assertTrue(RecordingMobclickAgent.events.containsAll(Arrays.asList("share_wxfriend_faild",
                "share_qq_cancel", "share_qqzone_faild", "share_sinaweibo_cancel", "share_sinaweibo_faild")));
    }

    /** WeChat's answers carry the request's transaction, which tells a friends share from a Moments one. */
    @Test
    public void weChatAnswersAreCountedForFriendsOrMomentsByTheirTransaction() {
        // A bare Activity is enough as context, since the share classes are called directly.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        new WeChatZoneShare(screen).share("静夜思", "床前明月光", thumb(), "http://share.example/");
        // The transaction starts with the Moments label string, which lets the answer be counted
        // under Moments.
        assertTrue(WXAPIFactory.lastReq.transaction.startsWith(screen.getString(R.string.share_weixin_circle)));
        next(WXEntryActivity.class);
        // The second answer carries ERR_USER_CANCEL, so the friends share is counted as cancelled.
        WXAPIFactory.nextErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        new WeChatShare(screen).share("静夜思", "床前明月光", thumb(), "http://share.example/");
        assertTrue(WXAPIFactory.lastReq.transaction.startsWith(screen.getString(R.string.share_weixin)));
        next(WXEntryActivity.class);

        List<String> shares = new ArrayList<>();
        for (String event : RecordingMobclickAgent.events) {
            // Only share events are kept; any other analytics events are dropped before the exact
            // comparison.
            if (event.startsWith("share_")) {
                shares.add(event);
            }
        }
        // Order matters: each share reports its request event, then its answer's event with the
        // outcome suffix.
        assertEquals(Arrays.asList("share_wxzone", "share_wxzone_success", "share_wxfriend",
                "share_wxfriend_cancel"), shares);
    }

    /** WeChat takes a thumbnail of at most 32 KB: a large busy picture is compressed until it fits. */
    @Test
    public void theWeChatThumbnailIsCompressedUnder32Kb() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // A fixed seed makes the noise repeatable. Red is random from 128 to 175, green follows x
        // and blue follows y, so x=400, y=240 gives green and blue of 127; << binds tighter than
        // |, so the channels don't overlap.
        Bitmap busy = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        Random random = new Random(17);
        for (int y = 0; y < busy.getHeight(); y++) {
            for (int x = 0; x < busy.getWidth(); x++) {
                int shade = 128 + random.nextInt(48);
                busy.setPixel(x, y, 0xff000000 | shade << 16 | (x * 255 / 800) << 8 | y * 255 / 480);
            }
        }
        ByteArrayOutputStream full = new ByteArrayOutputStream();
        busy.compress(Bitmap.CompressFormat.JPEG, 100, full);
        // Even at full JPEG quality the picture exceeds 32 KB, so the share must compress it
        // further.
        assertTrue(full.size() > 32 * 1024);

        new WeChatShare(screen).share("静夜思", "床前明月光", busy, "http://share.example/");
        byte[] thumb = ((SendMessageToWX.Req) WXAPIFactory.lastReq).message.thumbData;
        assertTrue(thumb.length + " bytes", thumb.length <= 32 * 1024);
        // The width stays 800, so the picture is fitted by compression and not by scaling it down.
        assertEquals(800, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
    }

    /** A small picture for a share's thumbnail (the share recycles it). */
    private static Bitmap thumb() {
        // Created for each call rather than shared, since the share recycles the bitmap it gets.
        return Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
    }

    /** Taps the screen's share button and the platform's tile in the dialog that opens. */
    private static void share(Activity screen, int shareButton, int platform) {
        screen.findViewById(shareButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(platform).performClick();
        // Idling 500 ms lets the share work run before the caller reads the request.
        AppTestSupport.idle(500);
    }

    /** Weibo answers with an intent for its SDK's action, which the manifest gives WBEntryActivity. */
    private static WBEntryActivity weiboAnswer() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The started intent must carry the action in t.ACTION_RESPONSE.
        assertEquals(t.ACTION_RESPONSE, intent.getAction());
        // Resolving through the package manager proves the manifest routes the action to
        // WBEntryActivity, rather than assuming it.
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(WBEntryActivity.class.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(WBEntryActivity.class, intent).setup().get();
    }

    /** A recommended topic with one reply by the signed-in user, as the forum feed shows it. */
    private void recommendTopicWithReply(String title, String content) {
        Store store = server.store();
        // Fails with a null user unless someone has signed in first; the test calls signInWithQQ
        // before this.
        User me = store.users.get(AccountManager.getInstance(RuntimeEnvironment.getApplication()).getUserInfo().getUserId());
        Topic topic = ForumSteps.addTopic(store, me, title, Topic.NORMAL);
        topic.top = 1;
        // top is set to 1 with the current time as topTime, which marks the topic as recommended.
        topic.topTime = System.currentTimeMillis();
        ForumSteps.addReply(store, topic, me, content);
    }

    /** The position of the list's first item (after its headers), or -1. */
    private static int firstItem(ListView list) {
        // Positions with no item (null) are skipped; an empty or unloaded list gives -1.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) != null) {
                return i;
            }
        }
        return -1;
    }

    /** Whether a row between top and bottom holds dark (written) pixels on the light paper. */
    private static boolean hasInk(Bitmap picture, int top, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                // Only the red channel (bits 16 to 23) is tested: below 0x90 counts as ink, so
                // 0xff202020 (red 0x20) is ink and white 0xffffffff (red 0xff) is not.
                if ((picture.getPixel(x, y) >> 16 & 0xff) < 0x90) {
                    return true;
                }
            }
        }
        return false;
    }
}
