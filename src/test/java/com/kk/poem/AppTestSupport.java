package com.kk.poem;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poem.a.yiwen.YiwenDatabase;
import com.kk.poem.a.zhujie.ZhujieDatabase;
import com.kk.poem.activity.DetailActivity;
import com.kk.poem.activity.LoginActivity;
import com.kk.poem.activity.MainActivity;
import com.kk.poem.bean.LocalRecordInfo;
import com.kk.poem.author.AuthorDatabase;
import com.kk.poem.dao.PoemDao;
import com.kk.poem.dao.PoemRepository;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.provider.CacheDirProvider;
import com.kk.poem.provider.LocalRecordDao;
import com.kk.poem.provider.DownloadDao;
import com.kk.poem.server.Store;
import com.kk.poem.shangxidb.ShangxiDatabase;
import com.kk.poem.util.AppState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps that the job tests share: reach the main screen, follow the screens the app opens. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Launches the app from the manifest's launcher, as the start does, up to the main screen. */
    public static MainActivity launchMain() throws Exception {
        Activity activity = Start.launch();
        assertEquals(MainActivity.class, activity.getClass());
        return (MainActivity) activity;
    }

    /** Starts the activity that the app asked for last, as Android would, and returns it. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(500);
        return activity;
    }

    /** Runs the main looper's work that is due within the given time. */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the main looper until the condition holds: answers from the server replacement come
     * back on Volley's threads. Fails after 10 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the steps while the server can't be reached: its proxy port points at a closed port. */
    public static void withServerDown(Runnable steps) throws IOException {
        String proxyPort = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            steps.run();
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
    }

    /** Connects the device to Wi-Fi, where the app downloads without asking. */
    public static void connectWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /**
     * Mounts the device's storage and keeps the app's data (kkpoem/) on this test's own copy of
     * it, with no package download recorded, as on a fresh device. The app's Poem.db is opened once
     * per JVM (PoemProvider keeps its helper in a static), so its settings row would otherwise hold
     * the storage path of an earlier test (the one that first loaded CacheDirProvider), and its
     * download table that test's records. Call before launchMain.
     */
    public static void mountFreshStorage() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        CacheDirProvider.setSdcardPath(app, root);
        AppState.cacheDir = root + "/kkpoem/";
        for (DownloadDao.DownloadInfo record : DownloadDao.findAll(app)) {
            DownloadDao.deleteByName(app, record.resourceName);
        }
        closePackages();
    }

    /**
     * Installs a content package from the server's store as a finished download leaves it:
     * "poem_zhujie.db", "poem_yiwen.db", "poem_shangxi.db", "poem_zuozhe.db", "poem_full.db" (as
     * dict/poem.db) or a font ("font_ruifs.ttf"). Store.setPackageVersion gives other versions.
     */
    public static void installPackage(Store store, String fileName) throws IOException {
        String path = fileName.endsWith(".ttf") ? "font/" + fileName
                : "dict/" + (fileName.equals("poem_full.db") ? "poem.db" : fileName);
        File file = new File(AppState.cacheDir + path);
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), store.packages.get(fileName));
        closePackages();
    }

    /** Closes the package databases that the app keeps open, as it does before it replaces them. */
    private static void closePackages() {
        ZhujieDatabase.getInstance().close();
        YiwenDatabase.getInstance().close();
        ShangxiDatabase.getInstance().close();
        AuthorDatabase.getInstance().close();
        PoemRepository.getInstance().close();
    }

    /**
     * Signs in with QQ (the stand-in answers as QQ does) on the login screen that forum actions
     * open, with the close flag, and waits until that screen has closed: the server replacement
     * then has a new user and the app its session.
     */
    public static void signInWithQQ() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra("bbs_param_login_close_flag", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.findViewById(R.id.qq_login_btn).performClick();
        waitFor(login::isFinishing);
        assertTrue(AccountManager.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    /**
     * Taps the first poem of the main screen's list and returns the detail screen it opens, once
     * its poem is shown: the list and the poem load on the loader's threads.
     */
    public static DetailActivity openFirstPoem(MainActivity main) {
        ListView list = main.findViewById(R.id.poem_collect_list);
        waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof PoemDao.PoemRecord && ((PoemDao.PoemRecord) item).id > 0) {
                list.performItemClick(null, i, i);
                DetailActivity detail = next(DetailActivity.class);
                waitFor(() -> ((TextView) detail.findViewById(R.id.poem_content_tv)).length() > 0);
                return detail;
            }
        }
        throw new AssertionError("no poem on the main screen");
    }

    /**
     * Answers the picture dialog that the screen has just opened with its album choice: the
     * gallery and then the crop screen are other apps, which hand back a picture.
     */
    public static void pickPicture(Activity screen) throws IOException {
        ShadowDialog.getLatestDialog().findViewById(R.id.from_album).performClick();
        ShadowActivity shadow = shadowOf(screen);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File photo = writePicture(new File(screen.getCacheDir(), "picked.png"));
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        writePicture(new File(((Uri) crop.getParcelableExtra("output")).getPath()));
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        idle(500);
    }

    private static File writePicture(File file) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Removes the recordings kept on the device: Poem.db is opened once per JVM (see
     * mountFreshStorage), so its local_record table would hold an earlier test's recordings.
     */
    public static void clearLocalRecordings() {
        Application app = RuntimeEnvironment.getApplication();
        for (LocalRecordInfo record : LocalRecordDao.findAll(app)) {
            LocalRecordDao.deleteById(app, record.mId);
        }
    }
}
