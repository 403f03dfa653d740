/*
 * One test installs the annotations package and opens the download page. It then drives
 * SdcardPathDialog with two volumes built by volume: the storage in use, and a new directory added
 * to the shadow environment. Choosing the second volume and confirming must move the package file,
 * update the path shown on the page, and send the self-restart broadcast. Closing the database
 * then takes the place of the restart, and the record must still be read from the new place.
 */
package com.kk.poem.download;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.a.zhujie.ZhujieDatabase;
import com.kk.poem.activity.DownloadActivity;
import com.kk.poem.provider.CacheDirProvider;
import com.kk.poem.util.StorageUtil;
import com.kk.poem.view.SdcardPathDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The packages move to the storage the user picks, and the app restarts to read them there. */
@RunWith(RobolectricTestRunner.class)
public class PackageStorageTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void storage_movedPackagesStayReadableAfterTheRestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.mountFreshStorage();
        AppTestSupport.installPackage(server.store(), "poem_zhujie.db");
        // The old root is kept so the test can check afterwards that the package no longer exists
        // there.
        String oldRoot = CacheDirProvider.getSdcardPath(app);
        DownloadActivity page = Robolectric.buildActivity(DownloadActivity.class).setup().get();

        // Robolectric's device has one storage volume, so the test lists what the row would on a
        // device with a memory card: the storage in use and the card.
        StorageUtil.StorageVolume card = volume(ShadowEnvironment.addExternalDir("sdcard1"));
        SdcardPathDialog dialog = new SdcardPathDialog(page,
                Arrays.asList(volume(new File(oldRoot)), card));
        // The page is the listener that carries out the move once the choice is confirmed.
        dialog.setListener(page);
        dialog.show();
        // Idling lets the dialog lay out its list, so that getChildAt returns rows.
        AppTestSupport.idle(100);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_container);
        // Position 1 is the card, the second volume passed to the dialog.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // The stored storage path changes to the card's path once the move has finished.
        AppTestSupport.waitFor(() -> card.path.equals(CacheDirProvider.getSdcardPath(app)));

        assertTrue(new File(card.path + "/kkpoem/dict/poem_zhujie.db").isFile());
        assertFalse(new File(oldRoot + "/kkpoem/dict/poem_zhujie.db").exists());
        // The page shows the new root followed by the kkpoem directory and a trailing slash.
        assertEquals(card.path + "/kkpoem/",
                ((TextView) page.findViewById(R.id.text_sdcard_usage_path)).getText().toString());
        boolean restart = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // One broadcast with this action is enough, and |= keeps the result true once it has
            // been seen.
            restart |= "com.kk.poem.action.broadcast_self_restart".equals(sent.getAction());
        }
        assertTrue(restart);

        // After the restart the app opens its packages afresh, from the new place.
        ZhujieDatabase.getInstance().close();
        // getInstance after close opens the database again, and now it is read from the card's
        // path.
        assertTrue(ZhujieDatabase.getInstance().getRecord(8, 2L).text.startsWith("床：一说指井栏"));
    }

    /**
     * Fills a StorageVolume from a real directory, marked writable, with its free and total space
     * taken from the file system.
     */
    private static StorageUtil.StorageVolume volume(File root) {
        StorageUtil.StorageVolume volume = new StorageUtil.StorageVolume();
        volume.path = root.getAbsolutePath();
        volume.writable = true;
        volume.availableBytes = root.getUsableSpace();
        volume.totalBytes = root.getTotalSpace();
        return volume;
    }
}
