/*
 * Drives the dictionary APK download from the click on the download page to the installer, with
 * the test playing the system's side of DownloadManager. The click must queue exactly one request.
 * The test reads that request's id, destination and URI, fetches the URI over HTTP into the
 * destination, marks the request successful and broadcasts the completion with the same id. The
 * app must then start an installer view intent, and the fetched file must read as a zip.
 */
package com.kk.poem.service;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.activity.DownloadActivity;
import com.kk.poem.util.AppState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The dictionary app row downloads its APK, which then goes to the system installer. */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloadTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void apkDownload_endsInTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.mountFreshStorage();
        AppTestSupport.connectWifi();
        ApkDownloadManager.register(app);
        DownloadActivity page = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        page.findViewById(R.id.package_kkdict).performClick();
        AppTestSupport.idle(100);

        // Robolectric's DownloadManager only queues: the test does the system's part, fetches the
        // file, marks it successful and announces the completion.
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(downloads);
        // Exactly one request, so the cursor's first row below is that request and no other.
        assertEquals(1, shadow.getRequestCount());
        long id;
        // The id is read back from a query rather than assumed, since the download manager assigns
        // it when the request is queued.
        try (Cursor queued = downloads.query(new DownloadManager.Query())) {
            queued.moveToFirst();
            id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(id));
        File apk = new File(request.getDestination().getPath());
        // Comparing the paths pins where the app asks for the APK to be stored.
        assertEquals(AppState.cacheDir + "download/App.apk", apk.getPath());
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        try (InputStream in = connection.getInputStream()) {
            // The download folder may not exist yet on freshly mounted storage, and Files.copy
            // does not create parent directories.
            apk.getParentFile().mkdirs();
            // Without REPLACE_EXISTING, a file left at that path would make the copy throw
            // FileAlreadyExistsException.
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The status is set before the broadcast, so anything that queries the request when the
        // completion arrives sees it as successful.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The extra carries the queued id, so the completion can be matched to the app's request.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppTestSupport.idle(100);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A readable first entry shows the saved file is a zip archive, as an APK is, and not an
        // empty or error response.
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(apk.toPath()))) {
            assertNotNull(zip.getNextEntry());
        }
    }
}
