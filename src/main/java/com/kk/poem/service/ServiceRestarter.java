/*
 * Listens for a private self-restart broadcast on behalf of a service. When the broadcast arrives,
 * it puts the service in the foreground and ends the process one second later. start stores the
 * service, handler and receiver in static fields, so it must run before any broadcast is handled.
 * stop unregisters the receiver from that same stored service.
 */
package com.kk.poem.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.kk.poem.util.Logger3;

public class ServiceRestarter {
    private static final int RESTART_WHAT = 1;
    private static RestartReceiver restartReceiver;
    private static RestartHandler handler;
    private static Service service;

    /**
     * Created in start with no Looper argument, so it runs on the looper of the thread that called
     * start, and that thread must have one.
     */
    private static class RestartHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RESTART_WHAT:
                    // Ends the whole process, not only the service.
                    System.exit(0);
                    break;
                default:
                    Logger3.logUnhandled();
                    break;
            }
        }
    }

    private static class RestartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.kk.poem.action.broadcast_self_restart")) {
                Notification notification = new Notification();
                // Raises the service to the foreground under notification id 1, then queues the
                // exit on the handler 1000 ms later.
                service.startForeground(1, notification);
                handler.sendEmptyMessageDelayed(RESTART_WHAT, 1000);
            }
        }
    }

    public static void stop() {
        if (restartReceiver != null) {
            service.unregisterReceiver(restartReceiver);
        }
    }

    public static void start(Service s) {
        service = s;
        handler = new RestartHandler();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.kk.poem.action.broadcast_self_restart");
        restartReceiver = new RestartReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Not exported on API 33 and above, so only this app can deliver the restart broadcast
            // there.
            service.registerReceiver(restartReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            service.registerReceiver(restartReceiver, intentFilter);
        }
    }
}
