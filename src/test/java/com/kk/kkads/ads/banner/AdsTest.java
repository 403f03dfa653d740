package com.kk.kkads.ads.banner;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.kkads.ads.ResultActivity;
import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.activity.MainActivity;
import com.kk.poem.activity.SplashActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.kk.poem.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ads against the ad server's stand-in: the splash ad that a later start shows, GDT's "no ad",
 * and the banner and pause ads (no screen of the app has a slot for them, so a bare activity hosts
 * them as a screen would).
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The pause test expects a click to load this page with "?ad=1" appended.
     */
    private static final String LANDING_URL = "http://ads.example/ads/landing.html";

    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The ads run only with these permissions (ConfigureManager); Robolectric grants none by itself. */
    @Before
    public void grantAdPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The splash shows the house ad, counts down on its skip button, and moves on when it runs out. */
    @Test
    public void splashShowsHouseAdWithCountdownThenMovesOn() throws Exception {
        // The first start goes through the guide; only a later start shows an ad on the splash.
        SplashActivity splash = startAgain();
        TextView skip = splash.findViewById(R.id.skip_view);
        waitFor(skip::isShown);
        ImageView image = (ImageView) ((ViewGroup) splash.findViewById(R.id.splash_container)).getChildAt(0);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        // The skip text for 2 seconds left; reaching it shows the countdown ticks while the ad is
        // on screen.
        String twoSeconds = app.getString(R.string.splash_click_to_skip_format, 2);
        waitFor(() -> skip.getText().toString().equals(twoSeconds));

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        Map<String, String> report = report();
        // The start and end codes that this case expects in the first report, after the countdown
        // ran out.
        assertEquals("201", report.get("start"));
        assertEquals("204", report.get("end"));
    }

    /** A position handed to GDT gets "no ad" (701): the splash shows nothing and moves on. */
    @Test
    public void splashMovesOnWhenGdtHasNoAd() throws Exception {
        // The store now answers with positions for GDT, which has no ad here.
        server.store().adsByGdt = true;
        startAgain();

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        Map<String, String> report = report();
        // Nothing was shown, so the report carries no start code.
        assertNull(report.get("start"));
        assertEquals("701", report.get("end"));
    }

    /** A banner shows the first house ad; each turn of its timer brings the next one, in order. */
    @Test
    public void bannerShowsAndRotates() {
        // Two ads make the rotation wrap from index 1 back to 0 on the second refresh.
        server.store().houseAds = 2;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout slot = new FrameLayout(host);
        host.setContentView(slot);
        BannerAd banner = new BannerAd(host, slot, "YOUR_KKADS_APP_ID", "YOUR_GDT_APP_ID",
                "YOUR_KKADS_BANNER_POS_ID", "YOUR_GDT_BANNER_POS_ID", "kkpoem");
        banner.load();
        // The first ad lands in imageB; each refresh shows the next ad in the other image.
        waitFor(() -> banner.imageB.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, slot.getVisibility());

        // Running the task directly stands in for the timer, so the test need not wait out its
        // period.
        banner.refreshTask.run();
        waitFor(() -> banner.imageA.getDrawable() instanceof BitmapDrawable);
        assertEquals(1, banner.currentIndex);
        banner.refreshTask.run();
        // Index 0 again: with two ads the rotation wraps.
        waitFor(() -> banner.currentIndex == 0);
    }

    /** The pause ad shows when the host asks; a click opens the ad's landing page. */
    @Test
    public void pauseAdClickOpensLandingPage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout slot = new FrameLayout(host);
        host.setContentView(slot);
        PauseAd pause = new PauseAd(host, slot, "YOUR_KKADS_APP_ID", "YOUR_GDT_APP_ID",
                "YOUR_KKADS_PAUSE_POS_ID", "YOUR_GDT_PAUSE_POS_ID", "kkpoem");
        pause.loadAd();
        waitFor(() -> pause.image.getDrawable() instanceof BitmapDrawable);
        // A loaded pause ad stays hidden until the host calls showPause.
        assertFalse(pause.image.isShown());
        pause.showPause();
        assertTrue(pause.image.isShown());

        pause.image.performClick();
        ResultActivity page = AppTestSupport.next(ResultActivity.class);
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(LANDING_URL + "?ad=1", shadowOf(web).getLastLoadedUrl());
        Map<String, String> report = report();
        assertEquals("201", report.get("start"));
        // After a click the report ends with 203 rather than the 204 of an ad that ran out.
        assertEquals("203", report.get("end"));
    }

    /** The app's first start (the guide), then a later start: the splash. */
    private SplashActivity startAgain() throws Exception {
        AppTestSupport.launchMain();
        // Drains the intents of the first start, so nextStarted sees only what the splash starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the first start asked for
        }
        return Robolectric.buildActivity(SplashActivity.class, new Intent(app, SplashActivity.class)).setup().get();
    }

    private Intent nextStarted() {
        Intent[] next = new Intent[1];
        // A one-slot array carries the intent out of the lambda, which can capture only
        // effectively final locals.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The ad session's report that reached the ad server. */
    private Map<String, String> report() {
        waitFor(() -> !server.store().adReports.isEmpty());
        // Only the first report is checked; later ones are ignored.
        return server.store().adReports.get(0);
    }
}
