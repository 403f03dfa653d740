package com.kk.poem.analytics;

import android.app.Application;

import com.kk.poem.util.AppState;
import com.kk.poem.util.Logger2;

/**
 * Installed in debug builds: writes the stack trace of an uncaught exception to the log file,
 * then hands the exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private final Application application;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Application application, Thread.UncaughtExceptionHandler previous) {
        this.application = application;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Logged first, so the trace reaches the file even when the earlier handler ends the
        // process.
        Logger2.e(TAG, application.getPackageName() + " " + AppState.versionName
                + " crashed in thread " + thread.getName(), ex);
        // With no earlier handler nothing follows the log; otherwise that handler's behaviour,
        // such as the platform default, follows.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
