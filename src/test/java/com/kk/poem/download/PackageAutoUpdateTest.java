/*
 * One test installs the annotations package, raises the server's version of it to 7, and creates
 * WorkService while on Wi-Fi. It then waits until the full package is present and no download is
 * running. Afterwards the installed annotations must be at version 7 and every listed package must
 * be on disk.
 */
package com.kk.poem.download;

import com.kk.poem.AppTestSupport;
import com.kk.poem.ServerRule;
import com.kk.poem.a.zhujie.ZhujieDatabase;
import com.kk.poem.service.WorkService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** On Wi-Fi the daily work updates the installed packages and fetches the others, one by one. */
@RunWith(RobolectricTestRunner.class)
public class PackageAutoUpdateTest {
    /**
     * These are the package names checked with hasLocalFile once the daily work has finished.
     */
    private static final String[] PACKAGES = {"poem_zhujie", "poem_yiwen", "poem_shangxi", "poem_zuozhe", "poem_full"};

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void dailyUpdate_fetchesTheNewerVersionOfAnInstalledPackage() throws Exception {
        AppTestSupport.mountFreshStorage();
        AppTestSupport.connectWifi();
        AppTestSupport.installPackage(server.store(), "poem_zhujie.db");
        server.store().setPackageVersion("poem_zhujie.db", 7);

        Robolectric.buildService(WorkService.class).create();
        // Because packages arrive one by one, the wait needs both the last package present and an
        // empty download list.
        AppTestSupport.waitFor(() -> PoemResourceManager.hasLocalFile("poem_full")
                && PoemResourceManager.getDownloadingNames().isEmpty());
        assertEquals(7, ZhujieDatabase.getInstance().getVersion());
        for (String name : PACKAGES) {
            assertTrue(name, PoemResourceManager.hasLocalFile(name));
        }
    }
}
