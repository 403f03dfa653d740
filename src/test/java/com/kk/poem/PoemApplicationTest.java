/*
 * Checks that the application Robolectric creates from the manifest is a BuglyTinkerApplication
 * that has filled AppState at once. It also checks that the heavy start-up work waits for about
 * one second of main-looper time: the work service start and the push token are both absent at 900
 * ms and present at 1100 ms.
 */
package com.kk.poem;

import android.app.Application;
import android.content.Intent;

import com.kk.poem.history.cache.PushTokenHolder;
import com.kk.poem.service.WorkService;
import com.kk.poem.util.AppState;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The application chain: the manifest's application hands on to PoemApplication. */
@RunWith(RobolectricTestRunner.class)
public class PoemApplicationTest {

    @Test
    public void heavyWorkAfterOneSecondStartsTheWorkServiceAndRegistersPush() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BuglyTinkerApplication);
        assertSame(app, AppState.application);
        assertTrue(AppState.userAgent.startsWith("KKPOEM ("));
        assertTrue(AppState.cacheDir.endsWith("/kkpoem/"));

        // At 900 ms of main-looper time the deferred work has not run, so no service has started
        // and the stored push token is empty.
        AppTestSupport.idle(900);
        assertFalse(startedServices(app).contains(WorkService.class.getName()));
        assertEquals("", PushTokenHolder.getRegistrationId2(app));

        // Another 200 ms brings the total to 1100 ms, past the one-second mark, so the deferred
        // work has now run.
        AppTestSupport.idle(200);
        assertTrue(startedServices(app).contains(WorkService.class.getName()));
        String token = PushTokenHolder.getRegistrationId2(app);
        assertFalse(token.isEmpty());
        // The stored token must be the one the push agent registered, not just any non-empty
        // value.
        assertEquals(PushAgent.getInstance(app).getRegistrationId(), token);
    }

    /**
     * Collects the class names of the service starts the app requested, so the test can use a
     * plain contains check.
     */
    private static List<String> startedServices(Application app) {
        List<String> names = new ArrayList<>();
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }
}
