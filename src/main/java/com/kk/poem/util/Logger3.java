package com.kk.poem.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.kk.poem.provider.CacheDirProvider;

/**
 * Debug trail for states the code does not expect (unknown message codes, calls from the wrong
 * thread, missing listeners). In a debuggable build each call writes the calling file and line,
 * with the message or value if any, through Logger2; in a release build it does nothing.
 * The many names are the call sites' own; each comes down to log(), log(String) or log(int).
 */
public class Logger3 {
    private static final String TAG = "Logger3";
    /**
     * Stays false until init runs, so calls before then log nothing.
     */
    private static boolean debug = false;

    /**
     * Reads the debuggable flag and sets the storage path Logger2 keeps its files under, so it
     * must run before Logger2 is first used.
     */
    public static void init(Context context) {
        debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Set here rather than by Logger2, so Logger2's path is unset until init has run.
        AppState.storagePath = CacheDirProvider.getSdcardPath(context) + "/kkpoem";
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isEnabled() {
        return isDebug();
    }

    public static void log() {
        // An empty message still records the call site.
        log("");
    }

    public static void log(int value) {
        log(String.valueOf(value));
    }

    public static void log(String message) {
        if (!debug) {
            return;
        }
        // The first frame outside this class is the call site.
        StackTraceElement caller = null;
        // Call sites reach this method through one to three Logger3 frames, such as debug, log()
        // and log(String). So the first frame of another class is searched for rather than a fixed
        // depth.
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if (!element.getClassName().equals(Logger3.class.getName())) {
                caller = element;
                break;
            }
        }
        // With no outside frame, the location is left empty.
        String where = caller == null ? "" : caller.getFileName() + ":" + caller.getLineNumber();
        Logger2.w(TAG, where + " " + message);
    }

    // no argument

    public static void debug() {
        log();
    }

    public static void flush() {
        log();
    }

    public static void logError() {
        log();
    }

    public static void logUnexpected() {
        log();
    }

    public static void logUnexpectedCase() {
        log();
    }

    public static void logUnexpectedState() {
        log();
    }

    public static void logUnhandled() {
        log();
    }

    public static void logUnknown() {
        log();
    }

    public static void reportError() {
        log();
    }

    public static void reportNullContext() {
        log();
    }

    public static void trace() {
        log();
    }

    public static void warn() {
        log();
    }

    // a message

    public static void error(String message) {
        log(message);
    }

    public static void handleUnknownResource(String resName) {
        log(resName);
    }

    public static void logInvalidKey(String key) {
        log(key);
    }

    public static void logMessage(String message) {
        log(message);
    }

    public static void logWarning(String message) {
        log(message);
    }

    public static void warn(String message) {
        log(message);
    }

    // a value

    public static void logInvalidState(int value) {
        log(value);
    }

    public static void logUnhandledMessage(int value) {
        log(value);
    }

    public static void logUnhandledValue(int value) {
        log(value);
    }

    public static void logUnknownCode(int value) {
        log(value);
    }

    public static void logValue(int value) {
        log(value);
    }

    public static void reportUnhandledMessage(int value) {
        log(value);
    }

    public static void warnUnknown(int value) {
        log(value);
    }
}
