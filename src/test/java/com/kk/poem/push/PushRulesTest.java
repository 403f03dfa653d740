/*
 * Each test waits for push setup with startPush, then hands messages to PushAgent.deliverMessage
 * and checks what results: a notification under id 1000, broadcast intents, or a started activity.
 * Most messages carry a JSON custom payload. The cases are repeated message ids, version and
 * channel filters, forum types that become broadcasts, the sound and vibration settings, and
 * payloads that are not JSON or name no activity.
 */
package com.kk.poem.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.kk.poem.AppTestSupport;
import com.kk.poem.ServerRule;
import com.kk.poem.provider.CacheDirProvider;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules by which a push becomes a notification, a broadcast or nothing. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    @Rule
    public ServerRule server = new ServerRule();

    private Application app;

    @Before
    public void app() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The app sets up push one second after it starts, with the push settings of that moment. */
    private static void startPush() {
        // 1100 ms is just past the one-second delay, so setup has run before any push arrives.
        AppTestSupport.idle(1100);
    }

    @Test
    public void aMessageIdAlreadyShownIsDropped() {
        startPush();
        push("{\"MessageId\":\"d-1\",\"Activity\":\"a.B\",\"Title\":\"t\",\"Content\":\"c\"}");
        assertNotNull(shown());
        notifications().cancelAll();
        // "D-1" differs from the id already shown only in case, and it is still dropped.
        push("{\"MessageId\":\"D-1\",\"Activity\":\"a.B\",\"Title\":\"t\",\"Content\":\"c\"}");
        assertNull(shown());
        // A new id is shown again, so dropping applies to each repeated id and does not block all
        // later pushes.
        push("{\"MessageId\":\"d-2\",\"Activity\":\"a.B\",\"Title\":\"t\",\"Content\":\"c\"}");
        assertNotNull(shown());
    }

    @Test
    public void versionAndChannelFiltersPickThePushesForThisApp() {
        startPush();
        // This build is version 486.
        assertShown(true, "\"VEqual\":\"480, 486\"");
        // VEqual holds versions separated by a comma; 486 is in the first list but not in "485".
        assertShown(false, "\"VEqual\":\"485\"");
        assertShown(true, "\"VMore\":\"486\"");
        assertShown(false, "\"VMore\":\"485\"");
        assertShown(true, "\"VLess\":\"486\"");
        assertShown(false, "\"VLess\":\"487\"");
        assertShown(true, "\"VLess\":\"480\",\"VMore\":\"490\"");
        // A push limited to another channel is not shown.
        assertShown(false, "\"Channel\":\"another_market\"");
    }

    @Test
    public void forumPushesBecomeBroadcastsNotNotifications() {
        startPush();
        // Each pair is a payload and the one broadcast action it should send; null means no
        // broadcast, as for subtype 9.
        String[][] pushes = {
                {"{\"type\":1,\"subType\":4}", "com.kk.poem.action.broadcast_bbs_new_message"},
                {"{\"type\":1,\"subType\":3}", "com.kk.poem.action.broadcast_bbs_user_with_authority"},
                {"{\"type\":1,\"subType\":-3}", "com.kk.poem.action.broadcast_bbs_user_without_authority"},
                {"{\"type\":1,\"subType\":9}", null},
        };
        for (String[] push : pushes) {
            // The count is taken before the push, so only the broadcasts that this push sent are
            // compared.
            int before = shadowOf(app).getBroadcastIntents().size();
            push(push[0]);
            List<String> sent = new ArrayList<>();
            List<Intent> all = shadowOf(app).getBroadcastIntents();
            for (Intent intent : all.subList(before, all.size())) {
                sent.add(intent.getAction());
            }
            assertEquals(push[1] == null ? Collections.emptyList() : Collections.singletonList(push[1]), sent);
        }
        // None of the forum pushes adds a notification.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void soundAndVibrationSettingsApplyFromTheStartToUmengsNotifications() {
        // The finally block turns both settings back on, whatever the assertion's outcome.
        try {
            CacheDirProvider.setReceiveVoice(app, false);
            CacheDirProvider.setReceiveVibrate(app, true);
            // The settings are changed before startPush, because setup takes them at that moment.
            startPush();
            UMessage push = new UMessage();
            push.message_id = "s-1";
            push.title = "诗词";
            push.text = "今日推荐";
            PushAgent.deliverMessage(app, push, true);
            Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
            // The mask keeps only the sound and vibrate bits; expecting DEFAULT_VIBRATE alone
            // means vibration is on and sound is off.
            assertEquals(Notification.DEFAULT_VIBRATE,
                    notification.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
        } finally {
            CacheDirProvider.setReceiveVoice(app, true);
            CacheDirProvider.setReceiveVibrate(app, true);
        }
    }

    @Test
    public void aPushThatIsNoJsonOrNamesNoScreenOpensNothing() {
        startPush();
        push("今日推荐");
        assertNull(shown());
        UMessage tapped = new UMessage();
        // A payload with a title but no Activity, and then an empty object, both open nothing when
        // tapped.
        tapped.custom = "{\"Title\":\"t\"}";
        PushAgent.clickNotification(app, tapped);
        tapped.custom = "{}";
        PushAgent.clickNotification(app, tapped);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void assertShown(boolean shown, String filter) {
        notifications().cancelAll();
        // The message id comes from the filter's hashCode, so each filter gets its own id and none
        // is dropped as a repeat.
        push("{\"MessageId\":\"" + filter.hashCode() + "\",\"Activity\":\"a.B\",\"Title\":\"t\",\"Content\":\"c\"," + filter + "}");
        assertEquals(filter, shown, shown() != null);
    }

    private void push(String payload) {
        UMessage push = new UMessage();
        push.custom = payload;
        PushAgent.deliverMessage(app, push, false);
    }

    private Notification shown() {
        // getNotification returns null when nothing has been posted under that id.
        return shadowOf(notifications()).getNotification(1000);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
