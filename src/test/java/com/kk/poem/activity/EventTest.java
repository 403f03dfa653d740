package com.kk.poem.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.service.WorkService;
import com.kk.poem.util.CommonUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Event pages: the drawer's 活动 entry opens the page that the online config names, and the
 * page's calls reach the app through the JavaScript bridge. Robolectric's WebView runs no
 * JavaScript, so the test makes the page's calls on the bridge object itself.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTest {
    private static final String EVENT_URL = "http://events.example/s/hd/poem/index.html";

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void eventPageLoadsAndItsBridgeCallsReachTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The work service that the app starts fetches the online parameters; "off" spares the
        // system setting prompt.
        server.store().onlineConfig.put(eventKey(), EVENT_URL);
        server.store().onlineConfig.put("umeng_system_setting10", "off");
        // Created before the main screen launches, so the config is in place when the drawer is
        // set up.
        Robolectric.buildService(WorkService.class).create();
        MainActivity main = AppTestSupport.launchMain();
        main.findViewById(R.id.poem_main_drawer_menu).performClick();
        View entry = main.findViewById(R.id.side_bar_event_btn);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        EventActivity event = AppTestSupport.next(EventActivity.class);
        WebView web = event.findViewById(R.id.web_content);
        assertEquals(EVENT_URL, shadowOf(web).getLastLoadedUrl());
        // The page's script reaches the bridge under this name.
        Object bridge = shadowOf(web).getJavascriptInterface("kkdict");
        assertNotNull(bridge);

        // Every call that the served page makes is a method the page may call on the bridge.
        String page;
        // Fetches the same address the WebView was asked to load.
        try (InputStream in = new URL(EVENT_URL).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Matches each "kkdict.name(" in the page source, and group 1 is the bridge method called.
        Matcher calls = Pattern.compile("kkdict\\.(\\w+)\\(").matcher(page);
        int count = 0;
        while (calls.find()) {
            assertTrue(calls.group(1), hasBridgeMethod(bridge, calls.group(1)));
            count++;
        }
        // Without this check, a page with no bridge calls would pass the loop with nothing
        // checked.
        assertTrue(count > 0);

        // Its download button hands the APK address to the app's downloader.
        Matcher download = Pattern.compile("kkdict\\.startApkDownload\\('([^']*)'\\)").matcher(page);
        assertTrue(download.find());
        // The address sits in HTML, so its "&amp;" entities are turned back into "&" as a browser
        // would do.
        String apkUrl = download.group(1).replace("&amp;", "&");
        call(bridge, "startApkDownload", apkUrl);
        AppTestSupport.idle(100);
        // The downloader is reached by broadcast, and the last broadcast sent is the download
        // request.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.kk.poem.action_broadcast_download_file", last.getAction());
        assertEquals(apkUrl, last.getStringExtra("param_download_url"));

        // Its first share button (Weixin moments) shares the app's download page there.
        WXAPIFactory.lastReq = null;
        call(bridge, "share", 9);
        AppTestSupport.idle(100);
        SendMessageToWX.Req share = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, share.scene);
        assertEquals("http://share.example/client/poemdownload",
                ((WXWebpageObject) share.message.mediaObject).webpageUrl);

        call(bridge, "close");
        AppTestSupport.idle(100);
        assertTrue(event.isFinishing());
    }

    @Test
    public void pageConfirmAnsweredWithCancelTellsThePageAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, EventActivity.class).putExtra(EventActivity.URL_EXTRA, EVENT_URL);
        EventActivity event = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        WebView web = event.findViewById(R.id.web_content);
        // The receiver ignores the answer, and the shadow records whether it was cancelled.
        JsResult answer = new JsResult(result -> { });

        // The page's close button asks confirm('离开活动页？') first.
        shadowOf(web).getWebChromeClient().onJsConfirm(web, EVENT_URL, "离开活动页？", answer);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("离开活动页？", ((TextView) dialog.findViewById(R.id.text_content)).getText().toString());
        dialog.findViewById(R.id.button_cancel).performClick();

        assertTrue(shadowOf(answer).wasCancelled());
        assertFalse(dialog.isShowing());
        assertFalse(event.isFinishing());
    }

    private static String eventKey() {
        // The config key depends on the build's channel, so it is computed rather than written
        // out.
        return "event_" + CommonUtils.getChannelName(RuntimeEnvironment.getApplication());
    }

    /** A public method that the WebView lets JavaScript call (API 17 and later: annotated). */
    private static boolean hasBridgeMethod(Object bridge, String name) {
        for (Method method : bridge.getClass().getMethods()) {
            // From API 17 on, methods without the annotation cannot be called from JavaScript, so
            // they do not count.
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                return true;
            }
        }
        return false;
    }

    /** Calls the bridge as the page's JavaScript does, with an int or a string argument. */
    private static void call(Object bridge, String name, Object... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            // getMethod needs exact parameter types, so Integer arguments map to int and all
            // others to String.
            types[i] = args[i] instanceof Integer ? int.class : String.class;
        }
        Method method = bridge.getClass().getMethod(name, types);
        // Needed when the bridge class itself is not public, since reflection cannot call its
        // public methods otherwise.
        method.setAccessible(true);
        method.invoke(bridge, args);
    }
}
