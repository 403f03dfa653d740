package com.kk.poem.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;

/**
 * Hands a text correction ("纠错") over to the user's mail app. The main activity is kept from
 * its creation until it is destroyed, so the reading screens can open the mail app from it.
 */
public class LinkOpener {
    private static Activity activity;

    public static void init(Activity mainActivity) {
        activity = mainActivity;
    }

    public static void cleanup() {
        activity = null;
    }

    /**
     * Opens a new mail about the given poem's text; nothing happens while no main activity is kept.
     */
    public static void refresh(int poemId) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " " + poemId);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.log(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        }
    }
}
