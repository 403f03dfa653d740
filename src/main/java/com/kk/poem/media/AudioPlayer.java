/*
 * Wraps one MediaPlayer at a time to stream a single audio source, keeping its actual state in
 * playerState and the caller's request in targetState. setDataSource discards any old player and
 * starts async preparation. The listener classes in this package write the shared fields from
 * MediaPlayer callbacks, so a start or seek requested while preparing is applied in onPrepared.
 * State changes are reported through PlayerListener.onStateChanged, and while playing a handler
 * posts progress events until cancelled. release tears the player down and also drops the
 * listener.
 */
package com.kk.poem.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.kk.poem.analytics.ErrorLogger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeoutException;

public class AudioPlayer {
    /**
     * The what code for the self-rescheduling progress tick; removeMessages in cancelProgress
     * matches on it, so each tick must use this code.
     */
    private static final int PROGRESS_MESSAGE = 101;

    /**
     * Echoed as the first argument of each state event; package-private so the listener classes
     * can read it.
     */
    String dataSource;
    private Context context;
    private MediaPlayer mediaPlayer;
    private ProgressHandler handler;
    private String TAG = AudioPlayer.class.getSimpleName();

    /**
     * Seek target in milliseconds remembered while unprepared; onPrepared applies it only when
     * nonzero, so a seek to 0 requested before preparation is skipped.
     */
    int seekPosition;
    /**
     * Changed only when setLooping succeeds; CompletionListener reads it to decide whether to
     * release on completion.
     */
    boolean looping;

    int playerState = STATE_IDLE;
    /**
     * PreparedListener starts playback after preparation only when this is STATE_STARTED, so
     * calling pause before preparation ends cancels an auto-start.
     */
    int targetState = STATE_IDLE;

    PlayerListener listener;

    public static final int STATE_ERROR = -1;         //media playerState at error
    public static final int STATE_IDLE = 0;          //media playerState on idle
    public static final int STATE_PREPARING = 1;  //media playerState on preparing
    public static final int STATE_PREPARED = 2;      //media playerState on prepared
    public static final int STATE_STARTED = 3;       //media playerState on started
    public static final int STATE_PAUSED = 4;        //media playerState on paused
    public static final int STATE_COMPLETED = 5;     //media playerState on completed
    public static final int STATE_PROGRESS = 6;      //media playerState on progress changed
    public static final int STATE_RELEASED = 7;      //media playerState on released

    MediaPlayer.OnBufferingUpdateListener bufferingListener;
    MediaPlayer.OnPreparedListener preparedListener;

    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnCompletionListener completionListener;

    /**
     * The listeners are built once and reused for every MediaPlayer that prepare creates. The
     * handler is built without a Looper, so it binds to the constructing thread's looper, which
     * then runs the progress ticks.
     */
    public AudioPlayer(Context context) {
        bufferingListener = new BufferingUpdateListener(this);
        preparedListener = new PreparedListener(this);
        infoListener = new InfoListener(this);
        errorListener = new ErrorListener(this);
        completionListener = new CompletionListener(this);

        this.context = context;
        handler = new ProgressHandler(this);
    }

    private void prepare() {
        // With no source nothing happens and any previous player is kept.
        if (dataSource == null) {
            return;
        }

        // Drops the previous player without cancelling ticks or sending STATE_RELEASED. When a
        // player existed this also sets listener to null, so setListener must be called after a
        // second setDataSource.
        release(false, false);

        try {
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnInfoListener(infoListener);
            // Holds a partial wake lock while playing, which needs the WAKE_LOCK permission.
            mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setDataSource(dataSource);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Returns at once; PreparedListener later sets STATE_PREPARED, and preparation errors
            // arrive through ErrorListener.
            mediaPlayer.prepareAsync();

        } catch (IOException ioe) {
            ioe.printStackTrace();
            // The new MediaPlayer stays assigned, but STATE_ERROR makes isPrepared false, so
            // start, pause and seekTo only record what was asked.
            playerState = STATE_ERROR;
            targetState = STATE_ERROR;

            // Unable to open content

            if (listener != null) {
                listener.onStateChanged(dataSource, STATE_ERROR, 0, 0, 0);
            }

            return;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            playerState = STATE_ERROR;
            targetState = STATE_ERROR;

            // Unable to open content

            if (listener != null) {
                listener.onStateChanged(dataSource, STATE_ERROR, 0, 0, 0);
            }
            return;
        }

        // Reached only when prepareAsync returned without throwing.
        playerState = STATE_PREPARING;

        if (listener != null) {
            listener.onStateChanged(dataSource, STATE_PREPARING, 0, 0, 0);
        }
    }

    private void scheduleProgress() {
        // The first tick comes after 500 ms; ProgressHandler posts each later one 800 ms apart.
        Message msg = handler.obtainMessage(PROGRESS_MESSAGE);
        handler.sendMessageDelayed(msg, 500);
    }

    final void cancelProgress() {
        handler.removeMessages(PROGRESS_MESSAGE);
    }

    private static class ProgressHandler extends Handler {
        /**
         * Weak so a queued tick does not keep the player reachable; once it is collected no new
         * tick is posted and the chain ends.
         */
        WeakReference<AudioPlayer> playerRef;

        public ProgressHandler(AudioPlayer player) {
            playerRef = new WeakReference<AudioPlayer>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioPlayer player = playerRef.get();
            if (player == null) {
                return;
            }

            switch (msg.what) {

                case PROGRESS_MESSAGE: {
                    // Both read 0 while mediaPlayer is null, since release(false, ...) can leave
                    // the tick chain running.
                    int position = player.getCurrentPosition();
                    int duration = player.getDuration();

                    if (player.listener != null) {
                        player.listener.onStateChanged(player.dataSource, STATE_PROGRESS, position, duration, 0);
                    }

                    // Re-posts unconditionally, so ticks continue until cancelProgress removes the
                    // pending one.
                    Message nextMessage = obtainMessage(PROGRESS_MESSAGE);
                    sendMessageDelayed(nextMessage, 800);
                }
                break;
            }
        }
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Clears any remembered seek and starts preparing the new source at once, discarding the old
     * player.
     */
    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
        this.seekPosition = 0;
        prepare();
    }

    /**
     * cancelTicks decides whether ticks stop and notify whether STATE_RELEASED is sent. With no
     * player it does nothing, and the listener is kept.
     */
    public void release(boolean cancelTicks, boolean notify) {
        if (mediaPlayer != null) {

            if (cancelTicks) {
                cancelProgress();
            }

            // stop is sent only to a player past preparation; one still preparing or in error goes
            // straight to release.
            if (isPrepared()) {
                mediaPlayer.stop();
            }

            mediaPlayer.release();
            mediaPlayer = null;
            playerState = STATE_IDLE;
            targetState = STATE_IDLE;

            // Call the callback
            if (listener != null && notify) {
                listener.onStateChanged(dataSource, STATE_RELEASED, 0, 0, 0);
            }
            // Cleared after the notification, so the RELEASED event still reaches the old
            // listener.
            listener = null;
        }
    }

    /**
     * Stops without releasing: state becomes IDLE, so isPrepared is false and start does nothing
     * until setDataSource prepares again. Reports STATE_COMPLETED, not STATE_RELEASED.
     */
    public void stop() {
        if (mediaPlayer != null) {
            cancelProgress();
            mediaPlayer.stop();
            playerState = STATE_IDLE;
            targetState = STATE_IDLE;
            // Call the callback
            if (listener != null) {
                listener.onStateChanged(dataSource, STATE_COMPLETED, 0, 0, 0);
            }
        }
    }

    public boolean setLooping(boolean loop) {
        // Returns false and leaves looping unchanged when not prepared, so it takes effect only
        // after STATE_PREPARED.
        if (isPrepared()) {
            looping = loop;
            mediaPlayer.setLooping(loop);
            return true;
        }

        return false;
    }

    public void start() {
        // When unprepared only targetState is recorded below, and PreparedListener calls start
        // again once preparation ends.
        if (isPrepared()) {
            mediaPlayer.start();
            playerState = STATE_STARTED;

            // Call the callback
            if (listener != null) {
                listener.onStateChanged(dataSource, STATE_STARTED, 0, 0, 0);
            }

            // Cancelling before scheduling keeps one tick chain across repeated starts.
            cancelProgress();
            scheduleProgress();
        }
        targetState = STATE_STARTED;
    }

    /**
     * Unlike start, records no targetState when unprepared, so calling resume during preparation
     * has no effect.
     */
    public void resume() {
        if (isPrepared()) {
            start();
        }
    }

    public void pause() {
        // Pauses only real playback; targetState is still set below.
        if (isPrepared() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playerState = STATE_PAUSED;

            // Call the callback
            if (listener != null) {
                listener.onStateChanged(dataSource, STATE_PAUSED, 0, 0, 0);
            }

            cancelProgress();
        }
        targetState = STATE_PAUSED;
    }

    public void seekTo(int time) {
        if (isPrepared()) {
            mediaPlayer.seekTo(time);
            // Cleared so the remembered value is not applied again.
            seekPosition = 0;
        } else {
            // when MediaPlayer is not prepared, remember the time
            seekPosition = time;
        }
    }

    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public boolean isPrepared() {
        // True for any state other than ERROR, IDLE and PREPARING, including PAUSED and COMPLETED,
        // when a player exists.
        return mediaPlayer != null
                && (playerState != STATE_ERROR
                && playerState != STATE_IDLE
                && playerState != STATE_PREPARING);
    }

    public boolean isPreparing() {
        return playerState == STATE_PREPARING;
    }

    public boolean isPlaying() {
        return isPrepared() && mediaPlayer.isPlaying();
    }


    /**
     * A TimeoutException from finalization is logged through ErrorLogger rather than propagated.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } catch (TimeoutException e) {
            e.printStackTrace();
            ErrorLogger.logEvent(context, "mediaplayer_finalize_timeout_exception");
        }
    }

    /**
     * Returns 0 in every case; buffering updates are not stored.
     */
    public int getBufferPercent() {
        return 0;
    }

    /**
     * On playerState Change Listener
     */
    public static interface PlayerListener {
        /**
         * Media playerState change
         *
         * @param dataSource
         * @param playerState
         * @param position
         * @param duration
         * @param errorCode
         */
        public void onStateChanged(String dataSource, int playerState, int position, int duration, int errorCode);
    }
}
