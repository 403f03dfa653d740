/*
 * Each test mounts fresh storage and Wi-Fi, then drives DownloadActivity through clicks and waits
 * for the annotations row's status text to change. The three cases are a download reached from the
 * main screen's settings, an upgrade when the server holds a higher version than the installed
 * one, and a delete after a long press and the dialog's OK button. statusOf and pageText read the
 * texts that the waits poll.
 */
package com.kk.poem.download;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.a.zhujie.ZhujieDatabase;
import com.kk.poem.activity.DetailActivity;
import com.kk.poem.activity.DownloadActivity;
import com.kk.poem.activity.MainActivity;
import com.kk.poem.activity.SettingActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The content packages page downloads, upgrades and deletes packages. */
@RunWith(RobolectricTestRunner.class)
public class PackageDownloadTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void setUp() {
        AppTestSupport.mountFreshStorage();
        AppTestSupport.connectWifi();
    }

    @Test
    public void download_annotationsDownloadedFromSettingsShowOnThePoemPage() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        main.findViewById(R.id.side_bar_setting_btn).performClick();
        SettingActivity settings = AppTestSupport.next(SettingActivity.class);
        settings.findViewById(R.id.setting_functionpackagedownload_button_id).performClick();
        DownloadActivity page = AppTestSupport.next(DownloadActivity.class);
        // Before any download, the row shows the not-downloaded text.
        assertEquals(page.getString(R.string.setting_download_no_text), statusOf(page));

        page.findViewById(R.id.image_download_zhujie).performClick();
        // The download runs in the background, so the test polls the status until it reads as
        // downloaded.
        AppTestSupport.waitFor(() -> page.getString(R.string.setting_download_ok_text).equals(statusOf(page)));

        // The detail page is opened for poem 8, passed under the "_id" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("_id", 8);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.detail_function_zhushi_btn).performClick();
        // pageText returns an empty string until the tab and its view exist, so the poll keeps
        // waiting instead of failing on a null.
        AppTestSupport.waitFor(() -> pageText(detail, "read_type_zhu").startsWith("床：一说指井栏"));
    }

    @Test
    public void upgrade_anOlderPackageIsReplacedByTheServersVersion() throws Exception {
        // The version set before installPackage decides which version is installed: 5 is installed
        // and then the server moves to 6.
        server.store().setPackageVersion("poem_zhujie.db", 5);
        AppTestSupport.installPackage(server.store(), "poem_zhujie.db");
        server.store().setPackageVersion("poem_zhujie.db", 6);
        DownloadActivity page = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        View upgrade = page.findViewById(R.id.image_upgrade_zhujie);
        // The upgrade button is visible because the server's version 6 is higher than the
        // installed version 5.
        assertEquals(View.VISIBLE, upgrade.getVisibility());

        upgrade.performClick();
        AppTestSupport.waitFor(() -> page.getString(R.string.setting_download_ok_text).equals(statusOf(page)));
        assertEquals(6, ZhujieDatabase.getInstance().getVersion());
        // Once the installed version equals the server's, the upgrade button is hidden again.
        assertEquals(View.GONE, upgrade.getVisibility());
    }

    @Test
    public void delete_aLongPressAndConfirmationRemoveThePackage() throws Exception {
        AppTestSupport.installPackage(server.store(), "poem_zhujie.db");
        DownloadActivity page = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        assertEquals(page.getString(R.string.setting_download_ok_text), statusOf(page));

        page.findViewById(R.id.package_zhujie).performLongClick();
        // The latest dialog is the confirmation that the long press opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        AppTestSupport.waitFor(() -> page.getString(R.string.setting_download_no_text).equals(statusOf(page)));
        assertFalse(ZhujieDatabase.getInstance().databaseExists());
        // After the delete, the row offers a download again.
        assertEquals(View.VISIBLE, page.findViewById(R.id.image_download_zhujie).getVisibility());
    }

    private static String statusOf(DownloadActivity page) {
        return ((TextView) page.findViewById(R.id.text_download_status_zhujie)).getText().toString();
    }

    /** The text of the detail page's tab (a PoemDetailFragment by its read type). */
    static String pageText(DetailActivity detail, String readType) {
        android.support.v4.app.Fragment tab = detail.getSupportFragmentManager().findFragmentByTag(readType);
        // The fragment may not have been added yet, or its view may not have been created, so both
        // cases give an empty string.
        if (tab == null || tab.getView() == null) {
            return "";
        }
        return ((TextView) tab.getView().findViewById(R.id.poem_content_tv)).getText().toString();
    }
}
