/*
 * Two Robolectric tests read what reached the log through ShadowLog. The first checks that
 * ErrorLogger writes to the log only after Logger3 has been initialised with a debuggable
 * application. The second checks that CrashHandler logs a crash and then passes the same thread
 * and throwable to the handler it was built with. The @After method puts the shared debug flag
 * back to a release build after every test.
 */
package com.kk.poem.analytics;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.kk.poem.util.Logger3;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Usage analytics and crash reporting: reports go to the analytics stand-in (which keeps
 * nothing) and, in a debuggable build, to the log; the crash handler of debug builds logs the
 * crash and hands it on to the handler that was there before.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /**
     * Runs after every test so that a debuggable flag set by one test does not stay in Logger3's
     * static state for the next test.
     */
    @After
    public void releaseBuild() {
        // Logger3 keeps the debug flag in a static field.
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        // Clearing the flag alone would not change logging, because Logger3 only picks the flag up
        // when init runs.
        Logger3.init(app);
    }

    @Test
    public void errorReportsReachTheLogOnlyInADebuggableBuild() {
        Application app = RuntimeEnvironment.getApplication();
        // Called directly so that the first half of the test starts from a release build, whatever
        // state earlier tests left.
        releaseBuild();
        ErrorLogger.log("Poem.java:1", "release report");
        assertTrue(ShadowLog.getLogsForTag("ErrorLogger").isEmpty());

        // Init must run again after the flag is set, or ErrorLogger would still behave as in a
        // release build.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Logger3.init(app);
        ErrorLogger.log("Poem.java:2", "java.lang.IllegalStateException: debug report");
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("ErrorLogger");
        assertEquals(1, logged.size());
        assertEquals(Log.ERROR, logged.get(0).type);
        // The logged text is the location and the report joined by one space, for example
        // "Poem.java:2" plus the exception text.
        assertEquals("Poem.java:2 java.lang.IllegalStateException: debug report", logged.get(0).msg);
    }

    @Test
    public void crashHandlerLogsTheCrashAndHandsItOn() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Object> handedOn = new ArrayList<>();
        // The previous handler records its two arguments in order, so the test can check that both
        // are handed on unchanged.
        Thread.UncaughtExceptionHandler previous = (thread, ex) -> {
            handedOn.add(thread);
            handedOn.add(ex);
        };
        CrashHandler handler = new CrashHandler(app, previous);
        Thread thread = new Thread("reader");
        RuntimeException crash = new RuntimeException("crash");

        // The handler is called directly on the test thread, so no thread actually dies.
        handler.uncaughtException(thread, crash);

        assertEquals(2, handedOn.size());
        assertSame(thread, handedOn.get(0));
        assertSame(crash, handedOn.get(1));
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("CrashHandler");
        assertEquals(1, logged.size());
        assertSame(crash, logged.get(0).throwable);
        // Only the end of the message is fixed; passing the whole message as the assertion text
        // shows it if the check fails.
        assertTrue(logged.get(0).msg, logged.get(0).msg.endsWith("crashed in thread reader"));
    }
}
