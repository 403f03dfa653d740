/*
 * Singleton that plays one MediaItem at a time and keeps playback state for the notification and
 * an optional listener. startPlay resolves the item's URL to either a downloaded file or a remote
 * address. For a remote URL it first enqueues a MediaRequest, and a 200 response calls playLocal,
 * which builds an AudioPlayer whose callbacks return into onStateChanged. That method maps the
 * player's raw codes (-1 and 1 to 7) to playState codes 99 to 106 and updates the notification
 * unless silent. It notifies the listener only for the current URL, and on completion either
 * restarts the item or posts a delayed move to the next PlayList entry. The methods are meant for
 * the main thread; release undoes initialize and drops the singleton.
 */
package com.kk.poem.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.kk.poem.download.VoiceManager;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class PoemPlayController implements AudioPlayer.PlayerListener {
  private static final String TAG = "PoemPlayController";
  private static PoemPlayController instance;

  private static final int MSG_NEXT = 101;
  private static final int MSG_RESUME = 102;

  private boolean initialized;
  private PlayHandler handler;
  /**
   * Set by stop, and by stopPlayback while a player is still preparing. It blocks auto-advance and
   * makes a newly prepared player be released instead of started. startPlay and resumeOrPlay clear
   * it.
   */
  private boolean userPaused;
  /**
   * Mapped state. 99 is the starting value and also means finished, 100 loading, 103 paused and
   * 106 error; resumeOrPlay treats 101 and 102 as playing (102 comes from progress updates); 104
   * is set by raw state 5.
   */
  private int playState = 99;
  /**
   * When true, suppresses notification updates, the start and stop broadcasts, and adding items to
   * PlayList in queuePlay.
   */
  private boolean silent;
  private boolean repeatOne;

  private Context context;

  private PlayNotification playerCallback;
  private AudioPlayer player;
  private PlayReceiver receiver;
  private MediaItem currentPoem;
  private MediaRequest mediaRequest;
  private PlayStateListener playStateListener;
  private WifiLockHelper playbackHelper;
  /**
   * Reused by formatTime; the Formatter writes into this builder.
   */
  private StringBuilder formatBuilder;
  private Formatter formatter;

  private PoemPlayController(Context context) {
    assertMainThread("constructor");
    this.context = context.getApplicationContext();

    if (!initialized) {
      initialize();
    }
  }

  public static PoemPlayController getInstance(Context context) {
    if (instance == null) {
      instance = new PoemPlayController(context);
    }

    return instance;
  }

  /**
   * 检查提供的url是否与当前播放的资源一致 url为空时，直接返回false
   */
  private boolean isCurrent(String url) {
    if (!TextUtils.isEmpty(url)) {
      // Requires currentPoem to be set whenever url is non-empty.
      return url.equals(currentPoem.getUrl());
    }

    return false;
  }

  /**
   * Converts duration time to human readable text, e.g. 00:05 or 1:00:05
   */
  private String formatTime(int timeMs) {
    // Example: 3,725,000 ms is 3725 s, which gives hours 1, minutes 2, seconds 5 and "1:02:05";
    // 65,000 ms gives "01:05".
    int totalSeconds = timeMs / 1000;
    int seconds = totalSeconds % 60;
    int minutes = (totalSeconds / 60) % 60;
    int hours = totalSeconds / 3600;
    // The Formatter appends to the shared builder, so the builder is emptied first; without this,
    // each result would include every earlier one.
    formatBuilder.setLength(0);

    return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        : formatter.format("%02d:%02d", minutes, seconds).toString();
  }

  private void startPlay(MediaItem media) {
    assertMainThread("startPlayPoem");

    if (media == null) {
      return;
    }

    // Cancels any pending URL check so its response cannot call playLocal for the previous item.
    if (mediaRequest != null) {
      mediaRequest.cancel();
      mediaRequest = null;
    }

    // Items from PlayList.fromRows arrive without a URL. A downloaded voice file's path is used if
    // one exists, otherwise the remote voice URL.
    if (TextUtils.isEmpty(media.getUrl())) {
      String url = VoiceManager.hasVoiceFile(media.getId())
          ? VoiceManager.getVoicePath(media.getId())
          : VoiceManager.getVoiceUrl(media.getId());
      media.setUrl(url);
    }

    currentPoem = media;
    // Reports raw state 1, so playState becomes 100 and the notification shows loading.
    onStateChanged(media.getUrl(), 1, 0, 0, 0);

    // A remote item while offline reports raw error -1 when it has a URL, which sets playState 106
    // and itself stops playback; playback is then stopped either way.
    if (media.isNetworkSource() && !NetworkUtils.isConnected(context)) {
      if (!TextUtils.isEmpty(media.getUrl())) {
        onStateChanged(media.getUrl(), -1, 0, 0, 0);
      }

      stopPlayback();
      return;
    }

    boolean needStart = true;
    if (player != null) {
      if (player.isPrepared()) {
        player.release(true, false);
        player = null;
      } else if (player.isPreparing()) {
        currentPoem = media;
        userPaused = false;
        needStart = false;
      }
    }

    if (!needStart) {
      return;
    }

    currentPoem = media;
    userPaused = false;
    String audioUrl = media.getUrl();

    // Uses the same "http" prefix rule as MediaItem.setUrl. Remote audio is first checked with a
    // MediaRequest and starts only from a 200 response; local paths play at once.
    if (audioUrl.startsWith("http")) {
      mediaRequest = new MediaRequest(audioUrl, new PlayResponseListener(this, audioUrl),
          new PlayErrorListener(this, audioUrl));
      mediaRequest.setShouldCache(false);
      mediaRequest.enqueue();
      onStateChanged(audioUrl, 1, 0, 0, 0);
    } else {
      playLocal();
    }
  }

  private void assertMainThread(final String methodName) {
    // Only logs, and only when logging is enabled; the call always continues.
    if (Logger3.isEnabled() && !this.isMainThread()) {
      Logger3.error(TAG + ":" + methodName + " method *MUST* be called on main thread");
    }
  }

  private void initialize() {
    assertMainThread("init");

    registerReceiver();
    // PlayHandler uses Handler's no-argument constructor, which binds to the calling thread's
    // Looper; this is why construction must happen on the main thread.
    handler = new PlayHandler(this);
    playbackHelper = new WifiLockHelper(context);
    formatBuilder = new StringBuilder();
    formatter = new Formatter(formatBuilder, Locale.getDefault());
    initialized = true;
  }

  final void playLocal() {
    player = new AudioPlayer(context);
    player.setListener(this);
    player.setDataSource(currentPoem.getUrl());

    sendStartBroadcast();

    if (playbackHelper != null && currentPoem.isNetworkSource()) {
      playbackHelper.acquireLock();
    }
  }

  private void stopPlayback() {
    if (mediaRequest != null) {
      mediaRequest.cancel();
      mediaRequest = null;
    }

    sendStopBroadcast();

    if (player != null) {
      // A prepared player is released at once. One still preparing cannot be, so userPaused makes
      // onStateChanged release it when ready. Raw state 7 then moves playState to 99 with no
      // auto-advance, because userPaused is already true.
      if (player.isPrepared()) {
        player.release(true, true);
        player = null;
      } else if (player.isPreparing()) {
        userPaused = true;
        if (playStateListener != null) {
          onStateChanged(currentPoem.getUrl(), 7, 0, 0, 0);
        }
      }

      // The dismissable notification is shown only when a player existed and output is not silent.
      if (instance != null && playerCallback != null && !silent) {
        playerCallback.showDismissable();
      }
    }

    if (playbackHelper != null) {
      playbackHelper.releaseLock();
    }
  }

  private void resumeOrPlay() {
    // States 101 and 102 are paused and 103 is resumed; any other state replays the current item
    // from the start.
    if (playState == 101 || playState == 102) {
      pause();
    } else if (playState == 103) {
      resume();
    } else if (currentPoem != null) {
      userPaused = false;
      startPlay(currentPoem);
    }
  }

  private void registerReceiver() {
    receiver = new PlayReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.kk.poem.action.broadcast_pause_play_notify");
    filter.addAction("com.kk.poem.action.broadcast_close_play_notify");
    filter.addAction("com.kk.poem.action.broadcast_close_record");
    // Registered on the application context rather than with LocalBroadcastManager, so ordinary
    // broadcasts of these actions reach it; release must unregister it.
    context.registerReceiver(receiver, filter);
  }

  private void unregisterReceiver() {
    context.unregisterReceiver(receiver);
  }

  private boolean isMainThread() {
    return Thread.currentThread().equals(Looper.getMainLooper().getThread());
  }

  private void sendStartBroadcast() {
    if (!silent) {
      // The start and stop notices go through LocalBroadcastManager, so only receivers in this
      // process get them.
      LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
      Intent intent = new Intent("com.kk.poem.action.broadcast_main_audio_start");
      manager.sendBroadcast(intent);
    }
  }

  private void sendStopBroadcast() {
    if (!silent) {
      LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
      Intent intent = new Intent("com.kk.poem.action.broadcast_main_audio_stop");
      manager.sendBroadcast(intent);
    }
  }

  public void pause() {
    // Pauses only a player that is playing, but releases the lock in every case.
    if (player != null && player.isPlaying()) {
      player.pause();
      if (playerCallback != null && !silent) {
        playerCallback.showPaused();
      }
    }

    if (playbackHelper != null) {
      playbackHelper.releaseLock();
    }
  }

  public void seekTo(int position) {
    if (player != null) {
      player.seekTo(position);
    }
  }

  public void setPlayStateListener(PlayStateListener listener) {
    this.playStateListener = listener;
  }

  /**
   * 开始播放, 并添加到播放列表
   */
  public void queuePlay(MediaItem media) {
    assertMainThread("queuePlayPoem");

    // Null items and ids of 0 or less are ignored.
    if(media==null||media.getId()<=0){
      return;
    }

    // An item is added at most once, judged by MediaItem equality, and not at all in silent mode.
    if (!silent && !PlayList.contains(media)) {
      PlayList.add(media);
    }

    startPlay(media);
  }

  public void setCallback(PlayNotification notification) {
    this.playerCallback = notification;
  }

  @Override
  public void onStateChanged(String key, int state, int currPos, int total, int percent) {
    boolean shouldNotifyListener = true;

    switch (state) {
      // Raw -1 is an error: playState becomes 106 and playback fully stops.
      case -1:
        playState = 106;
        stopPlayback();
        break;
      case 1:
        playState = 100;
        if (playerCallback != null && !silent) {
          playerCallback.showLoading(currentPoem.getTitle());
        }
        break;
      // Raw 2 leaves playState unchanged and decides what to do with a player that is now ready.
      case 2:
        if (isCurrent(key) && !userPaused) {
          if (player != null) {
            player.start();
          }
        } else {
          // the source is no longer wanted: release the player, then stop or restart the current poem
          if (player != null) {
            if (userPaused) {
              player.release(true, true);
            } else {
              player.release(true, false);
            }
            player = null;
            // The listener hears nothing about a player that was just discarded.
            shouldNotifyListener = false;
          }

          if (userPaused) {
            sendStopBroadcast();
          } else if (currentPoem != null) {
            // After 500 ms, PlayHandler calls startPlay(currentPoem) to start the item chosen
            // while this player was preparing.
            handler.sendEmptyMessageDelayed(MSG_RESUME, 500);
          }
        }
        break;
      case 3:
        playState = 101;
        if (playerCallback != null && !silent) {
          playerCallback.showPoem(currentPoem.getId(), currentPoem.getTitle());
        }
        break;
      case 4:
        playState = 103;
        if (playerCallback != null && !silent) {
          playerCallback.showPaused();
        }
        break;
      case 5:
        playState = 104;
        break;
      case 6:
        playState = 102;
        if (playerCallback != null && !silent && total > 0) {
          // Progress is in thousandths: currPos 30,000 of total 120,000 gives 250. The long
          // multiply avoids the int overflow that 1000 * currPos would hit above 2,147,483, and
          // total > 0 guards the division.
          long progress = (1000L) * currPos / total;
          String totalString = formatTime(total);
          String currPosString = formatTime(currPos);
          playerCallback.updateProgress((int) progress, currPosString, totalString);
        }
        break;
      case 7:
        playState = 99;
        break;
      default:
        shouldNotifyListener = false;
        break;
    }

    // Only callbacks for the current URL reach the listener, so late reports from a replaced
    // player are dropped.
    if (shouldNotifyListener && isCurrent(key) && playStateListener != null) {
      playStateListener.onPlayStateChanged(playState, currPos, total, percent, currentPoem);
    }

    // Completion handling runs whenever playState is 99 after the switch, which raw state 7 sets.
    // With repeat on, the same player restarts; otherwise the next item plays after 1 s, unless
    // the user stopped playback.
    if (playState == 99 && !userPaused && currentPoem != null && isCurrent(key)) {
      if (repeatOne) {
        if (player != null) {
          player.start();
        }
      } else {
        handler.sendEmptyMessageDelayed(MSG_NEXT, 1000);
      }
    }
  }

  public void setPlaylist(List<MediaItem> mediaItems) {
    // Replaces the contents of the shared static list, copying the items in with addAll.
    PlayList.clear();
    PlayList.addAll(mediaItems);
  }

  public void setSilent(boolean silent) {
    this.silent = silent;
  }

  public void fillPlayTime(long[] playTime) {
    if (playTime != null) {
      if (playTime.length < 2) {
        Logger3.error("playTime array length is too short");
      }

      // Index 0 gets the position and index 1 the duration, but only while a prepared player
      // exists; otherwise the array is left as it was.
      if (player != null && player.isPrepared()) {
        playTime[0] = player.getCurrentPosition();
        playTime[1] = player.getDuration();
      }
    }
  }

  public void resume() {
    if (player != null && player.isPrepared()) {
      player.resume();
      if (playerCallback != null && !silent) {
        playerCallback.showPlaying();
      }
    }

    if (playbackHelper != null) {
      playbackHelper.acquireLock();
    }
  }

  public boolean setLoopOne(boolean loop) {
    boolean success = false;
    // Without a player, returns false and leaves repeatOne unchanged. Otherwise repeatOne follows
    // loop, and the player's setLooping result is returned.
    if (player != null) {
      if (loop) {
        repeatOne = true;
      } else {
        repeatOne = false;
      }

      success = player.setLooping(loop);
    }

    return success;
  }

  public void stop() {
    // Set before stopPlayback so a preparing player is released when ready and no auto-advance
    // follows.
    userPaused = true;
    stopPlayback();
  }

  public void playNext() {
    if (userPaused) {
      return;
    }

    // With an empty list, playback stops, and the bounds check below then plays nothing.
    if (PlayList.getCount() == 0) {
      stopPlayback();
    }

    // An item not in the list gives index -1, which becomes 0, so the first entry plays. With the
    // current item at index 2 of 3, the new index 3 is past the end and nothing plays; the list
    // does not wrap.
    int currentIndex = -1;
    if (currentPoem != null) {
      currentIndex = PlayList.indexOf(currentPoem);
    }

    currentIndex++;

    if (currentIndex < PlayList.getCount()) {
      MediaItem next = PlayList.get(currentIndex);
      if (next != null) {
        startPlay(next);
      }
    }
  }

  public boolean isRepeatOne() {
    return player != null && repeatOne;
  }

  public MediaItem getCurrentPoem() {
    return currentPoem;
  }

  public MediaItem getCurrentItem() { return getCurrentPoem(); }

  public int getPlayState() {
    return playState;
  }

  public int getState() { return getPlayState(); }

  public boolean isLoading() {
    return playState == 100;
  }

  public boolean isPlayerActive() {
    return player != null && player.isPrepared();
  }

  public boolean isActive() { return isPlayerActive(); }

  public void release() {
    // Guarded by initialized so a second call does not unregister the receiver twice, which would
    // throw.
    if (initialized) {
      stop();
      if (mediaRequest != null) {
        mediaRequest.cancel();
        mediaRequest = null;
      }
      PlayList.clear();
      if (playerCallback != null) {
        playerCallback.cancel();
      }
      unregisterReceiver();
      // Clearing instance lets the next getInstance call build and initialize a fresh controller.
      instance = null;
      initialized = false;
    }
  }

  /**
   * Static, holding only a weak reference, so delayed messages do not keep the controller alive;
   * if it has been collected, the message is dropped.
   */
  private static class PlayHandler extends Handler {
    private WeakReference<PoemPlayController> ownerRef;

    public PlayHandler(PoemPlayController owner) {
      ownerRef = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
      PoemPlayController owner = ownerRef.get();
      if (owner != null) {
        switch (msg.what) {
          case MSG_NEXT:
            owner.playNext();
            break;
          case MSG_RESUME:
            // startPlay returns at once when currentPoem is null.
            owner.startPlay(owner.currentPoem);
            break;
          default:
            break;
        }
      }
    }
  }

  private class PlayReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // The pause/play action toggles through resumeOrPlay. Closing the notification stops
      // playback, clears the playlist and cancels the notification. close_record only stops
      // playback.
      if (action.equals("com.kk.poem.action.broadcast_pause_play_notify")) {
        resumeOrPlay();
      } else if (action.equals("com.kk.poem.action.broadcast_close_play_notify")) {
        stop();
        PlayList.clear();
        if (playerCallback != null) {
          playerCallback.cancel();
        }
      } else if (action.equals("com.kk.poem.action.broadcast_close_record")) {
        stop();
      }
    }
  }
}
