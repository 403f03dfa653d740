/*
 * Checks WorkService's daily work under Robolectric on the real clock. Each run builds the service
 * from a start intent, then creates and destroys it. The effects are read from the shadow
 * application and from preferences: a started SystemSettingActivity, counts of launcher shortcut
 * broadcasts, and the "time" stored in "daily_things" and "daily_active". A test makes "another
 * day" by writing a stored time one or two days back. Broadcast counts add up over a whole test,
 * because the shadow keeps every broadcast sent, while each prompt check takes one started
 * activity off the queue.
 */
package com.kk.poem.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;

import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.activity.SplashActivity;
import com.kk.poem.activity.SystemSettingActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily background work of WorkService, on the machine's clock: a test moves a stored last
 * run back to make it another day. The network is off, which leaves the daily data-package check
 * out.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyWorkTest {
    /**
     * Launcher shortcut actions, matched against broadcast actions only.
     */
    private static final String UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
    private static final String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Rule
    public ServerRule server = new ServerRule();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network in any test, the run's effects are limited to the daily work
        // checked here.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    @Test
    public void dailyWorkRunsOnceADay() {
        // PoemApplication starts the service a second after the start.
        AppTestSupport.idle(1100);
        Intent start = null;
        // The list holds every service started so far, and the loop keeps the last intent aimed at
        // WorkService.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (WorkService.class.getName().equals(intent.getComponent().getClassName())) {
                start = intent;
            }
        }
        assertNotNull(start);

        // Taken before the run, so the stored run time must fall between this value and the clock
        // after the run.
        long before = System.currentTimeMillis();
        runService(start);
        assertPrompted(true);
        // One daily run sends 8 uninstall broadcasts. The count stays 8 after the same-day run and
        // reaches 16 after the next-day run, because the counts add up.
        assertEquals(8, broadcasts(UNINSTALL_SHORTCUT));
        long ran = prefs("daily_things").getLong("time", 0);
        assertTrue(ran >= before && ran <= System.currentTimeMillis());
        long active = prefs("daily_active").getLong("time", 0);
        assertTrue(active >= before && active <= System.currentTimeMillis());

        // Again the same day: nothing daily runs.
        runService(start);
        assertPrompted(false);
        assertEquals(8, broadcasts(UNINSTALL_SHORTCUT));
        // An unchanged "daily_active" time shows the tracker did not report again the same day.
        assertEquals(active, prefs("daily_active").getLong("time", 0));

        // The next day (the last run a day back) it does.
        prefs("daily_things").edit().putLong("time", ran - DAY).commit();
        prefs("daily_active").edit().putLong("time", active - DAY).commit();
        runService(start);
        assertPrompted(true);
        assertEquals(16, broadcasts(UNINSTALL_SHORTCUT));
        // The new report stores the current time, which is at or after the old one, so >= allows
        // both being in the same millisecond.
        assertTrue(prefs("daily_active").getLong("time", 0) >= active);
    }

    @Test
    public void aNewMonthOrYearIsANewDay_aTimeAheadOfTheClockWaits() {
        DailyActiveTracker tracker = new DailyActiveTracker(app);
        SharedPreferences prefs = prefs("daily_active");
        Calendar today = Calendar.getInstance();

        // The last day of last year.
        Calendar lastYear = Calendar.getInstance();
        // clear() zeroes every field, including milliseconds, before the date is set, so the time
        // is exactly 23:00:00.000.
        lastYear.clear();
        lastYear.set(today.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 31, 23, 0, 0);
        // If the test runs on December 31, only the year sets this time apart from today.
        assertTrue(reports(tracker, prefs, lastYear.getTimeInMillis()));

        // The last day of last month, whose day is as large as today's or larger.
        Calendar lastMonth = Calendar.getInstance();
        // Setting day 1 and then going back a day gives the last day of the previous month, for
        // example from March 15 to the end of February. Its day number is at least today's, so
        // only the month tells the two days apart.
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        lastMonth.add(Calendar.DAY_OF_MONTH, -1);
        assertTrue(reports(tracker, prefs, lastMonth.getTimeInMillis()));

        // Earlier today: done for the day.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Midnight today is at or before now and has today's date, so a report stored then counts
        // as today's.
        assertFalse(reports(tracker, prefs, midnight.getTimeInMillis()));

        // A time after the clock (the clock was set back) waits until the clock passes it.
        assertFalse(reports(tracker, prefs, System.currentTimeMillis() + 2 * DAY));
    }

    @Test
    public void systemSettingPromptStaysOffWhenTheOnlineParameterSaysOff() {
        server.store().onlineConfig.put("umeng_system_setting10", "off");
        runService(new Intent(app, WorkService.class));
        assertPrompted(false);
        // The rest of the day's work ran.
        assertEquals(8, broadcasts(UNINSTALL_SHORTCUT));
    }

    @Test
    public void shortcutIsCreatedOnceOnAKnownLauncher() {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.android.launcher";
        home.activityInfo.name = "com.android.launcher.Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);

        // Two runs on different days, with the stored run moved back two days in between, yet the
        // test expects only one INSTALL_SHORTCUT broadcast and the "has_created" flag set.
        runService(new Intent(app, WorkService.class));
        prefs("daily_things").edit().putLong("time", System.currentTimeMillis() - 2 * DAY).commit();
        runService(new Intent(app, WorkService.class));

        assertEquals(1, broadcasts(INSTALL_SHORTCUT));
        Intent install = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (INSTALL_SHORTCUT.equals(intent.getAction())) {
                install = intent;
            }
        }
        assertEquals(app.getString(R.string.app_name), install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The shortcut must open the app at SplashActivity.
        Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SplashActivity.class.getName(), target.getComponent().getClassName());
        assertTrue(prefs("desktop_short_cut").getBoolean("has_created", false));
    }

    /** Whether the tracker reports the day's activity when its last report was at the given time. */
    private static boolean reports(DailyActiveTracker tracker, SharedPreferences prefs, long last) {
        // commit() writes synchronously, so the tracker reads the planted time.
        prefs.edit().putLong("time", last).commit();
        tracker.checkAndReport();
        // Any report overwrites "time", so a changed value means the tracker reported.
        return prefs.getLong("time", 0) != last;
    }

    /** Creates the service as Android does on startService, and stops it again. */
    private void runService(Intent intent) {
        // Everything the tests check afterwards must be done by the time create() and destroy()
        // return.
        Robolectric.buildService(WorkService.class, intent).create().destroy();
    }

    private void assertPrompted(boolean prompted) {
        // getNextStartedActivity removes the intent it returns, so each check takes one start off
        // the queue.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (!prompted) {
            assertNull(next);
            return;
        }
        assertNotNull(next);
        assertEquals(SystemSettingActivity.class.getName(), next.getComponent().getClassName());
        // A start from a service context needs FLAG_ACTIVITY_NEW_TASK on Android.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A second, empty poll shows the prompt was started only once.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private int broadcasts(String action) {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
