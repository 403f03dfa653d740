/*
 * Shows one ongoing playback notification with a custom layout and keeps it in step with the
 * player. Each show, update and progress call stores fields and then rebuilds the whole
 * RemoteViews in updateNotification, reusing one builder and one notification id so each post
 * replaces the last. The play and close buttons send broadcasts, and tapping the body opens the
 * detail screen for the current poem id. showDismissable lets the user swipe it away, and cancel
 * removes it.
 */
package com.kk.poem.media;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.kk.poem.R;
import com.kk.poem.activity.DetailActivity;

/**
 * 播放时在通知面板显示
 */
public class PlayNotification {

    private static final String TAG = "PoemPlayNotification";

    private Context context;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private Notification notification;

    private int poemId;

    /**
     * On a 0 to 1000 scale because the bar's maximum is 1000; for example 45 s of 180 s is 250.
     */
    private int progress;
    private String progressText;
    private String durationText;

    private String poemName = "";

    /**
     * paused picks the play icon, loading swaps the button for a spinner, and dismissable clears
     * the ongoing flag.
     */
    private boolean paused;
    private boolean loading;
    private boolean dismissable;

    /**
     * A fixed id, so notify replaces and cancel removes the same single notification.
     */
    private static final int NOTIFICATION_ID = 500;

    public PlayNotification(Context context) {
        this.context = context;
        initBuilder();
    }

    private void initBuilder() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(context);
        builder.setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_launcher);
        // On API 21 and above the small icon set just above is replaced.
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setSmallIcon(R.drawable.ic_laucher_trans_text);
        }
    }

    private void resetProgress() {
        progress = 0;
        // A reset always shows the play icon and zero times.
        paused = true;
        loading = false;
        progressText = "00:00";
        durationText = "00:00";
    }

    public void showPaused() {
        paused = true;
        dismissable = false;
        updateNotification();
    }

    public void showPoem(int poemId, String poemName) {
        this.poemId = poemId;
        this.poemName = poemName;
        this.paused = false;
        this.dismissable = false;
        this.loading = false;
        updateNotification();
    }

    public void updateProgress(int progress, String progressText, String durationText) {
        this.progress = progress;
        this.progressText = progressText;
        this.durationText = durationText;
        updateNotification();
    }

    public void showLoading(String poemName) {
        this.poemName = poemName;
        // resetProgress also sets paused, so the play icon returns once loading ends.
        resetProgress();
        loading = true;
        updateNotification();
    }

    public void showPlaying() {
        paused = false;
        dismissable = false;
        updateNotification();
    }

    public void showDismissable() {
        // Empties the bar and clears loading before the next post lets the notification be swiped
        // away.
        resetProgress();
        dismissable = true;
        updateNotification();
    }

    public void cancel() {
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    public void updateNotification() {
        // A fresh RemoteViews each call, so nothing from the previous post carries over.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.play_notify_layout);
        remoteViews.setTextViewText(R.id.play_notify_name, poemName);
        remoteViews.setTextViewText(R.id.play_notify_time_progress_text, progressText);
        remoteViews.setTextViewText(R.id.play_notify_time_duration_text, durationText);
        remoteViews.setProgressBar(R.id.play_notify_progressbar, 1000, progress, false);

        // Below API 11 the play background and close button are hidden, leaving the name, times
        // and bar.
        if (Build.VERSION.SDK_INT >= 11) {
            if (loading) {
                // INVISIBLE keeps the button's space while the spinner shows, whereas GONE below
                // removes the spinner's space.
                remoteViews.setViewVisibility(R.id.play_notify_play_btn, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.play_notify_loading_progressbar, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.play_notify_play_btn, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.play_notify_loading_progressbar, View.GONE);
            }
            if (paused) {
                remoteViews.setImageViewResource(R.id.play_notify_play_btn, R.drawable.detail_bar_play_big_slt);
            } else {
                remoteViews.setImageViewResource(R.id.play_notify_play_btn, R.drawable.detail_bar_pause_big_slt);
            }
        } else {
            remoteViews.setViewVisibility(R.id.play_notify_play_bg, View.GONE);
            remoteViews.setViewVisibility(R.id.play_notify_close_btn, View.GONE);
        }

        Intent playPauseIntent = new Intent("com.kk.poem.action.broadcast_pause_play_notify");
        // Both broadcasts share request code 0x01 but differ in action, so they resolve to
        // separate PendingIntents.
        PendingIntent playpausePendingIntent = PendingIntent.getBroadcast(context, 0x01, playPauseIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.play_notify_play_btn, playpausePendingIntent);

        Intent closeIntent = new Intent("com.kk.poem.action.broadcast_close_play_notify");
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(context, 0x01, closeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.play_notify_close_btn, closePendingIntent);

        if (dismissable) {
            builder.setOngoing(false);
        } else {
            builder.setOngoing(true);
        }

        Intent gotoDetailIntent = new Intent(context, DetailActivity.class);
        gotoDetailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        gotoDetailIntent.putExtra("_id", poemId);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent, so a tap opens the
        // latest poemId.
        PendingIntent detailPendingIntent = PendingIntent.getActivity(context,
                0, gotoDetailIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(detailPendingIntent);

        builder.setContent(remoteViews);
        notification = builder.build();

        notification.contentView = remoteViews;

        // Posts or replaces the notification under the fixed id.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

}
