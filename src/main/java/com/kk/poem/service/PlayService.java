/*
 * Hosts poem audio playback as a started service. On creation it takes the shared
 * PoemPlayController, attaches a fresh PlayNotification as its callback, and listens for a local
 * stop broadcast and for phone call state. On destruction it stops and releases the player, clears
 * the play list and removes both listeners. Playback is paused while a call rings or is active,
 * and it resumes when the call ends only if this service did the pausing.
 */
package com.kk.poem.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.media.PlayList;
import com.kk.poem.media.PlayNotification;
import com.kk.poem.media.PoemPlayController;

public class PlayService extends Service {

    private static final String TAG = "PlayService";

    /**
     * Package-private so StopServiceReceiver can check whether playback is loading or active
     * before stopping the service. It is null after onDestroy.
     */
    PoemPlayController player;

    private TelephonyManager tm;
    private CallStateListener mCallStateListener;
    /**
     * Set when a call pauses playback and cleared on resume, so playback that a call did not pause
     * is not resumed when the call ends.
     */
    private boolean resumeForCallState;

    private LocalBroadcastManager mBroadcastManager;
    private BroadcastReceiver stopPlayReceiver;

    private void registerStopPlayReceiver(){
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kk.poem.action.broadcast_stop_play_service");
        stopPlayReceiver = new StopServiceReceiver(this);
        mBroadcastManager.registerReceiver(stopPlayReceiver, filter);
    }

    private void unregisterStopPlayReceiver(){
        if(mBroadcastManager != null && stopPlayReceiver != null){
            mBroadcastManager.unregisterReceiver(stopPlayReceiver);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if(player == null){
            player = PoemPlayController.getInstance(getApplicationContext());
        }

        PlayNotification mPlayNotification = new PlayNotification(getApplicationContext());
        // Any notification left from an earlier session is cancelled before the new callback takes
        // over.
        mPlayNotification.cancel();
        player.setCallback(mPlayNotification);

        registerStopPlayReceiver();
        // Telephony access can throw here. A failure is logged and the service keeps running
        // without call-state handling.
        try{
            tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            mCallStateListener = new CallStateListener();
            tm.listen(mCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }catch (Exception e){
            StackTraceElement elem = new Throwable().getStackTrace()[0];
            ErrorLogger.log(elem.getFileName() + ":" + elem.getLineNumber(), e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(player != null){
            player.stop(); //先stop
            player.release();
            player = null;
        }

        PlayList.clear();

        unregisterStopPlayReceiver();
        try{
            if(tm != null){
                tm.listen(mCallStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }catch (Exception e){
            StackTraceElement elem = new Throwable().getStackTrace()[0];
            ErrorLogger.log(elem.getFileName() + ":" + elem.getLineNumber(), e.toString());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY, the system does not recreate the service after killing it until
        // something starts it again.
        return START_NOT_STICKY;
    }

    public class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING: //响铃
                case TelephonyManager.CALL_STATE_OFFHOOK:  //摘机状态
                    //来电或通话中，暂停播放
                    if(player != null && player.isPlayerActive()) {
                        // Only a player that is active at the ring or off-hook moment is paused
                        // and marked for resume.
                        resumeForCallState = true;
                        player.pause();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    //电话活动状态结束，可以重新播放
                    if(player != null && player.isPlayerActive() && resumeForCallState){
                        // The flag is cleared before resuming, so a later idle state does not
                        // trigger another resume.
                        resumeForCallState = false;
                        player.resume();
                    }
                    break;
                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

}
