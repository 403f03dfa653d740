/*
 * These Robolectric tests drive the settings screen and the screens it opens, checking what each
 * shows and where each button leads. The first test starts at the main screen and goes through the
 * side drawer to the settings screen. It clicks every entry, the share and official-account
 * buttons, and the two toggles, whose values it reads back through the content provider. The other
 * tests build the settings screen directly and follow it into the about, user agreement and
 * recommended-apps screens. The recommended apps are compared with the JSON file they are loaded
 * from.
 */
package com.kk.poem.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.provider.CacheDirProvider;
import com.kk.poem.provider.PoemProvider;
import com.kk.poem.wxapi.WXEntryActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, about and the user agreement, the recommended apps. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void settingsEntriesOpenTheirScreensAndTogglesPersist() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The settings button sits in the side drawer, so the drawer menu is clicked first.
        MainActivity main = AppTestSupport.launchMain();
        main.findViewById(R.id.poem_main_drawer_menu).performClick();
        main.findViewById(R.id.side_bar_setting_btn).performClick();
        SettingActivity settings = AppTestSupport.next(SettingActivity.class);
        // The title bar must show this literal text; the helper text(...) at the bottom reads it.
        assertEquals("设置", text(settings, R.id.title_only_bar_name));

        // Each row pairs a button id with the screen class it must start; Object[][] is used so an
        // int id and a Class can share one row.
        Object[][] entries = {
                {R.id.setting_font_select_button_id, FontSettingActivity.class},
                {R.id.setting_functionpackagedownload_button_id, DownloadActivity.class},
                {R.id.setting_functionpackagepush_button_id, PushSettingActivity.class},
                {R.id.setting_trade_button_id, TradeActivity.class},
                {R.id.setting_about_button_id, AboutActivity.class},
        };
        for (Object[] entry : entries) {
            // The id is stored boxed, so it is cast to Integer and unboxed for findViewById.
            settings.findViewById((Integer) entry[0]).performClick();
            // The cast is unchecked because the array element type is Object.
            @SuppressWarnings("unchecked")
            Class<? extends android.app.Activity> screen = (Class<? extends android.app.Activity>) entry[1];
            // Each click is checked before the next one, so the screen matched belongs to that
            // click; comparing getClass() with screen demands that exact class, not a subclass.
            assertEquals(screen, AppTestSupport.next(screen).getClass());
        }

        // Sharing the app offers the channels; Weixin gets the app's page.
        WXAPIFactory.lastReq = null;
        // lastReq was cleared just above, so the request read below can only come from this click.
        settings.findViewById(R.id.setting_fenxiang_button_id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.relative_weixin).performClick();
        SendMessageToWX.Req share = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        // WXSceneSession is the WeChat SDK's scene for a chat with a friend, as opposed to
        // Moments.
        assertEquals(SendMessageToWX.Req.WXSceneSession, share.scene);
        assertEquals(app.getString(R.string.app_name), share.message.title);
        assertEquals("http://share.example/poems/default.html",
                ((WXWebpageObject) share.message.mediaObject).webpageUrl);
        // After the request the app also starts its WeChat entry screen.
        assertEquals(WXEntryActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The official account: "yes" copies its name and opens Weixin (not on the device).
        settings.findViewById(R.id.setting_weixin_button_id).performClick();
        // The latest dialog is the yes/no prompt the official-account button opens.
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.button_ok).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("poemofficial", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Robolectric's package manager has no WeChat installed here, so the app shows
        // wx_no_install; ShareTest registers WeChat to cover the other branch.
        assertEquals(app.getString(R.string.wx_no_install), ShadowToast.getTextOfLatestToast());

        // The stored values are read before anything is toggled, so the finally block can put them
        // back even when an assertion fails.
        boolean openBbs = CacheDirProvider.isOpenBbs(app);
        boolean recordHistory = CacheDirProvider.isRecordHistory(app);
        try {
            ToggleButton bbsToggle = settings.findViewById(R.id.setting_open_bbs_togglebutton_id);
            ToggleButton historyToggle = settings.findViewById(R.id.setting_record_history_togglebutton_id);
            assertEquals(openBbs, bbsToggle.isChecked());
            assertEquals(recordHistory, historyToggle.isChecked());
            // Each click flips its toggle once, so the stored values must become the opposites of
            // openBbs and recordHistory.
            bbsToggle.performClick();
            historyToggle.performClick();

            // Kept in the setting table's row, read back through PoemProvider.
            try (Cursor row = app.getContentResolver().query(PoemProvider.SETTING_URI,
                    new String[] {"open_bbs", "record_history"}, "_id=1", null, null)) {
                // Columns come back in projection order: 0 is open_bbs, 1 is record_history; a
                // value of true is stored as 1, so openBbs true means 0 is expected after the
                // flip.
                row.moveToFirst();
                assertEquals(openBbs ? 0 : 1, row.getInt(0));
                assertEquals(recordHistory ? 0 : 1, row.getInt(1));
            }
            // A newly built screen can only show the flipped values if it reads them from storage,
            // which proves they persist beyond the widgets.
            SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
            assertEquals(!openBbs, ((ToggleButton) again.findViewById(R.id.setting_open_bbs_togglebutton_id)).isChecked());
            assertEquals(!recordHistory,
                    ((ToggleButton) again.findViewById(R.id.setting_record_history_togglebutton_id)).isChecked());
        } finally {
            // Runs even when an assertion fails, restoring the values read above.
            CacheDirProvider.setOpenBbs(app, openBbs);
            CacheDirProvider.setRecordHistory(app, recordHistory);
        }
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheUserAgreement() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Built directly with Robolectric rather than reached from the main screen.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_about_button_id).performClick();
        AboutActivity about = AppTestSupport.next(AboutActivity.class);

        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The label is "v" followed by the package's versionName, e.g. versionName "2.1" gives
        // "v2.1".
        assertEquals("v" + version, text(about, R.id.version_tv_id));
        assertEquals("关于", text(about, R.id.title_only_bar_name));

        // Checking for an update needs the network; Bugly's stand-in then looks up nothing.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so the update check must stop at the
        // about_without_network toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        about.findViewById(R.id.button_check_update).performClick();
        assertEquals(app.getString(R.string.about_without_network), ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.text_user_protocol).performClick();
        UserProtocolActivity protocol = AppTestSupport.next(UserProtocolActivity.class);
        WebView page = protocol.findViewById(R.id.web_content);
        assertEquals("http://dict.example/kkcpc/lisence-mobile.html", shadowOf(page).getLastLoadedUrl());
        // Opening the address proves it answers, not just that it was loaded: the default request
        // is a GET, and the response code must be 200.
        assertEquals(200, ((HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection()).getResponseCode());
        protocol.findViewById(R.id.setting_close_button_id).performClick();
        // The close button must finish the agreement screen.
        assertEquals(true, protocol.isFinishing());
    }

    @Test
    public void recommendedAppsListWhatTheServerServes() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_trade_button_id).performClick();
        TradeActivity trade = AppTestSupport.next(TradeActivity.class);
        // The list loads asynchronously; waitFor polls until the container is visible, after which
        // the waiting view must be gone.
        AppTestSupport.waitFor(() -> trade.findViewById(R.id.linear_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, trade.findViewById(R.id.linear_waiting).getVisibility());

        List<String> served = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        try (FileReader in = new FileReader("stubs/server/data/apps.json")) {
            // Gson parses each app object into a Map; a missing key gives null, which the string
            // concatenation turns into "null".
            for (Map<?, ?> app : new Gson().fromJson(in, Map[].class)) {
                served.add(app.get("appName") + " " + app.get("slogan"));
                // urls keeps the same order as served, so urls.get(0) belongs to the first list
                // row.
                urls.add((String) app.get("url"));
            }
        }
        ListView list = trade.findViewById(R.id.list_app);
        ListAdapter adapter = list.getAdapter();
        List<String> shown = new ArrayList<>();
        // Header rows come first and footer rows last, so with 1 header, 5 apps and 1 footer the
        // count is 7 and i runs from 1 to 5.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            View row = adapter.getView(i, null, list);
            shown.add(text(row, R.id.text_app_name) + " " + text(row, R.id.text_app_explanation));
        }
        // Both content and order must match the file.
        assertEquals(served, shown);

        // Tapping an app opens its page in the browser.
        int first = list.getHeaderViewsCount();
        // The first app row sits just after the headers, so its position is the header count; the
        // same number is passed as its id.
        list.performItemClick(null, first, first);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The started intent must be ACTION_VIEW with the first app's url as its data.
        assertEquals(urls.get(0), browser.getDataString());
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
     * not found.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Overload for rows and other views, since Activity and View share no type declaring
     * findViewById.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
