package com.kk.poem.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens of one flow (phone registration and validation) add themselves while they live, so the
 * login can close them all at once when it succeeds.
 */
public class ActivityStack {
    private static ActivityStack instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * Adding the same screen twice keeps two entries, and removeActivity drops only one.
     */
    public void addActivity(Activity activity) {
        // Holds strong references, so a screen must remove itself when destroyed.
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAll() {
        // finish() may call back into removeActivity, so work on a copy.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        // Also drops entries that finish() did not remove.
        activities.clear();
    }
}
