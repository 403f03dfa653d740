/*
 * pauseHalfway builds a paused download by hand. It asks the update service for the package's
 * info, saves that info, fetches the zip from the test server, and writes half of it to disk with
 * its size in the download record. continueOnThePackagesPage then checks that the row reads as
 * paused and presses continue. One test expects the finished file to match the server's package,
 * one expects a corrupted half to be refused, and one uses checkForUpdate to see which server
 * versions count as an update.
 */
package com.kk.poem.download;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.activity.DownloadActivity;
import com.kk.poem.provider.DownloadDao;
import com.kk.poem.util.AppState;
import com.kk.update.UpdateChecker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules package downloads rest on: resuming, the checksum, and which version is an update. */
@RunWith(RobolectricTestRunner.class)
public class PackageRulesTest {
    @Rule
    public ServerRule server = new ServerRule();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.mountFreshStorage();
        AppTestSupport.connectWifi();
    }

    @Test
    public void resume_aPausedDownloadContinuesFromWhereItStopped() throws Exception {
        pauseHalfway(false);
        DownloadActivity page = continueOnThePackagesPage();
        AppTestSupport.waitFor(() -> page.getString(R.string.setting_download_ok_text).equals(statusOf(page)));
        // The installed file must equal the server's package byte for byte, so the resumed part
        // joined the half already on disk correctly.
        assertArrayEquals(server.store().packages.get("poem_zhujie.db"),
                Files.readAllBytes(new File(AppState.cacheDir + "dict/poem_zhujie.db").toPath()));
    }

    @Test
    public void checksum_aPackageThatDoesNotMatchItsMd5IsRefused() throws Exception {
        // The first half on disk is not the package's: resumed after it, the file fails its md5.
        pauseHalfway(true);
        DownloadActivity page = continueOnThePackagesPage();
        // When the checksum fails, the row goes back to the paused text rather than showing the
        // package as downloaded.
        AppTestSupport.waitFor(() -> page.getString(R.string.setting_download_pause_text).equals(statusOf(page)));
        assertFalse(PoemResourceManager.hasLocalFile("poem_zhujie"));
        // Both the partial zip and the recorded size are cleared, so nothing of the bad download
        // is kept.
        assertFalse(new File(AppState.cacheDir + "download/poem_zhujie.zip").exists());
        assertEquals(0, DownloadDao.findByName(app, "poem_zhujie").localDownloadedSize);
    }

    @Test
    public void versions_onlyAHigherVersionOnTheServerIsAnUpdate() throws Exception {
        AppTestSupport.installPackage(server.store(), "poem_zhujie.db");
        assertFalse(checkForUpdate(6));
        assertFalse(checkForUpdate(5));
        assertTrue(checkForUpdate(7));
        // Once the installed file is deleted, hasUpdate is false even though the last saved record
        // still holds version 7.
        new File(AppState.cacheDir + "dict/poem_zhujie.db").delete();
        assertFalse("a package that is not installed is no update", PoemResourceManager.hasUpdate(app, "poem_zhujie"));
    }

    /** The daily check's query and record (PoemResourceUpdater), with the server at the given version. */
    private boolean checkForUpdate(int serverVersion) {
        server.store().setPackageVersion("poem_zhujie.db", serverVersion);
        // The check's answer is saved the same way the daily check saves it, before hasUpdate
        // reads that record.
        DownloadInfoSaver.saveDownloadInfo("poem_zhujie", UpdateChecker.checkUpdate(app,
                PoemResourceUpdater.appId, PoemResourceUpdater.appSecret, "poem_zhujie",
                PoemResourceManager.getRemoteVersion("poem_zhujie"), 3));
        // hasUpdate compares the saved record with the installed package.
        return PoemResourceManager.hasUpdate(app, "poem_zhujie");
    }

    /**
     * Leaves the annotations package as a paused download leaves it: its record, and the first
     * half of the package file with its size.
     */
    private void pauseHalfway(boolean corrupt) throws Exception {
        // With 0 as the local version, the answer carries the downloadUrl that the next lines
        // fetch.
        UpdateChecker.UpdateInfo info = UpdateChecker.checkUpdate(app, PoemResourceUpdater.appId,
                PoemResourceUpdater.appSecret, "poem_zhujie", 0, 3);
        DownloadInfoSaver.saveDownloadInfo("poem_zhujie", info);
        byte[] zip;
        try (InputStream in = new URL(info.downloadUrl).openStream()) {
            zip = in.readAllBytes();
        }
        // The length is divided with integers, so for a package of odd length the half rounds
        // down.
        byte[] half = Arrays.copyOf(zip, zip.length / 2);
        if (corrupt) {
            // Zeroing keeps the length, so the recorded size still matches the file and only the
            // content is wrong.
            Arrays.fill(half, (byte) 0);
        }
        File partial = new File(AppState.cacheDir + "download/poem_zhujie.zip");
        partial.getParentFile().mkdirs();
        Files.write(partial.toPath(), half);
        // The recorded size matches the bytes on disk, and a resume continues from that point.
        DownloadDao.updateDownloadedSize(app, "poem_zhujie", half.length);
    }

    /** Opens the packages page, where the paused row offers to continue, and continues. */
    private static DownloadActivity continueOnThePackagesPage() {
        DownloadActivity page = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // The row reads as paused because a record with a partial size exists.
        assertEquals(page.getString(R.string.setting_download_pause_text), statusOf(page));
        View resume = page.findViewById(R.id.image_continue_zhujie);
        assertEquals(View.VISIBLE, resume.getVisibility());
        resume.performClick();
        return page;
    }

    private static String statusOf(DownloadActivity page) {
        return ((TextView) page.findViewById(R.id.text_download_status_zhujie)).getText().toString();
    }
}
