/*
 * Drives poem recitation playback end to end under Robolectric. Setup opens the first poem's
 * detail screen, catches the PlayService start intent that this causes and runs that service by
 * hand. Each test then taps the detail screen's play bar and checks the shared PoemPlayController
 * singleton. Robolectric's media player reports every source as 60000 ms long, so a test can
 * advance the main looper past the end of a recording to reach completion handling. The controller
 * outlives activities and must be released before each test, and the service is destroyed
 * afterwards.
 */
package com.kk.poem.activity;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.media.MediaItem;
import com.kk.poem.media.PlayList;
import com.kk.poem.media.PoemPlayController;
import com.kk.poem.service.PlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A poem's recitation plays from its detail screen, through PlayService and its notification. */
@RunWith(RobolectricTestRunner.class)
public class RecitationPlayTest {
    /** The length that Robolectric's media player gives every recording. */
    private static final int DURATION_MS = 60000;

    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<PlayService> service;
    private DetailActivity detail;
    private PoemPlayController player;

    @Before
    public void openPoem() throws Exception {
        // The player is one per process: drop one that an earlier test left behind.
        PoemPlayController.getInstance(app).release();
        // MediaInfo(DURATION_MS, 0) gives every data source the fixed length and no preparation
        // delay, so state changes depend only on looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));
        detail = AppTestSupport.openFirstPoem(AppTestSupport.launchMain());
        // Robolectric queues started services in order. The loop skips any that are not
        // PlayService, and it ends on null when the queue runs dry, which the assert then reports.
        Intent start = shadowOf(app).getNextStartedService();
        while (start != null && !PlayService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertNotNull("PlayService was not started", start);
        // Robolectric does not run started services itself. The controller builds PlayService from
        // the captured intent and delivers one start command (flags 0, start id 1) before any test
        // looks for the notification or the call listener.
        service = Robolectric.buildService(PlayService.class, start).create().startCommand(0, 1);
        // Fetched after launch, so it is the instance created for this test rather than the one
        // released above.
        player = PoemPlayController.getInstance(app);
    }

    @After
    public void stopService() {
        // Guarded because setup can fail before the service is built.
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void playPoemRecitation_reachesPlayingAndShowsNotification() {
        startPlaying();
        // The playing item must carry the id the detail screen was opened with; 0 is the default
        // when the extra is missing.
        assertEquals(detail.getIntent().getIntExtra("_id", 0), player.getCurrentItem().getId());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(500);
        assertNotNull(notification);
        // The notification posted under id 500 must be ongoing, which is checked by masking its
        // flags with FLAG_ONGOING_EVENT.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void loopOne_playsTheSamePoemAgain() {
        startPlaying();
        // One tap on the circle button must turn repeat-one on, so the test relies on it starting
        // off.
        detail.findViewById(R.id.bar_poem_play_circle_btn).performClick();
        assertTrue(player.isRepeatOne());
        int poemId = player.getCurrentItem().getId();

        // 62000 ms of looper time runs past the 60000 ms end, so completion has fired and the same
        // poem must be active again.
        AppTestSupport.idle(DURATION_MS + 2000);
        assertEquals(poemId, player.getCurrentItem().getId());
        assertTrue(player.isPlayerActive());
    }

    @Test
    public void withoutLoop_theNextPoemOfTheListPlays() {
        startPlaying();
        MediaItem first = player.getCurrentItem();
        // The expected successor is the next entry of the shared PlayList, which requires that the
        // first poem is not the last entry.
        MediaItem next = PlayList.get(PlayList.indexOf(first) + 1);

        // 61100 ms passes the end, and waitFor then gives the switch to the next item time to
        // reach one of the started states.
        AppTestSupport.idle(DURATION_MS + 1100);
        AppTestSupport.waitFor(() -> player.getCurrentItem().getId() == next.getId()
                && (player.getState() == 101 || player.getState() == 102));
    }

    @Test
    public void seekBar_movesPlaybackToTheChosenPoint() {
        startPlaying();
        AppTestSupport.idle(1500);
        SeekBar seekBar = detail.findViewById(R.id.bar_poem_play_seekbar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        // The assertion expects progress 500 to mean the middle of the recording: 30000 ms, plus
        // 1000 ms of play gives 31000 ms within 100, shown as text starting "00:3".
        listener.onProgressChanged(seekBar, 500, true);
        listener.onStopTrackingTouch(seekBar);

        AppTestSupport.idle(1000);
        long[] time = new long[2];
        player.fillPlayTime(time);
        assertEquals(DURATION_MS / 2 + 1000, time[0], 100);
        TextView current = detail.findViewById(R.id.bar_poem_play_curr_time_text);
        assertTrue(current.getText().toString(), current.getText().toString().startsWith("00:3"));

        // A touch that lets go without a move keeps the place, which the bar shows to half a second.
        listener.onStartTrackingTouch(seekBar);
        // No onProgressChanged comes between start and stop, so playback must not jump. Another
        // second of play gives about 32000 ms, checked with a wider 600 ms margin.
        listener.onStopTrackingTouch(seekBar);
        AppTestSupport.idle(1000);
        player.fillPlayTime(time);
        assertEquals(DURATION_MS / 2 + 2000, time[0], 600);
    }

    @Test
    public void phoneCall_pausesPlaybackUntilItEnds() {
        startPlaying();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // The shadow notifies registered phone state listeners at once, so no idling is needed.
        // Ringing must move the controller to 103, and idle must bring it back to 101.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(103, player.getState());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(101, player.getState());
    }

    @Test
    public void notificationButtons_pauseAndClose() {
        startPlaying();
        // The notification's buttons act through these broadcast actions, and 100 ms of idling
        // lets the receiver run.
        app.sendBroadcast(new Intent("com.kk.poem.action.broadcast_pause_play_notify"));
        AppTestSupport.idle(100);
        assertEquals(103, player.getState());

        app.sendBroadcast(new Intent("com.kk.poem.action.broadcast_close_play_notify"));
        AppTestSupport.idle(100);
        assertFalse(player.isActive());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Closing must both deactivate the controller and cancel notification 500.
        assertNull(shadowOf(manager).getNotification(500));
    }

    private void startPlaying() {
        detail.findViewById(R.id.bar_audio_btn).performClick();
        // The audio button shows the play bar, and only then is its start button tapped. The wait
        // accepts either 101 or 102 as started.
        detail.findViewById(R.id.bar_poem_play_start_btn).performClick();
        AppTestSupport.waitFor(() -> player.getState() == 101 || player.getState() == 102);
    }
}
