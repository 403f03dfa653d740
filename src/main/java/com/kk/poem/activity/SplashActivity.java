package com.kk.poem.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.kkads.ads.banner.SplashAd;
import com.kk.kkads.util.ConfigureManager;
import com.kk.poem.R;
import com.kk.poem.a.zidian.ZidianDatabase;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.dao.PoemRepository;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.view.SplashGuideView;
import com.kk.poem.view.SplashView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;

/**
 * The launcher. It shows the splash, or the guide on the first launch, and puts the bundled poem
 * database and character dictionary where PoemRepository and ZidianDatabase open them; the view
 * then moves on to the next screen.
 */
public class SplashActivity extends BaseActivity {
    private static final String PREFS_NAME = "splash_config";
    private static final String KEY_GUIDE_SHOWN = "guide_shown";
    /**
     * The ad runs for up to 3000 ms, about three ticks of the skip countdown.
     */
    private static final int SPLASH_AD_DURATION_MS = 3000;

    private SplashView splashView;
    private SplashGuideView guideView;
    private TextView skipView;
    private boolean adClicked;

    /**
     * True until the guide has been shown once.
     */
    public static boolean isFirstLaunch(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return !settings.getBoolean(KEY_GUIDE_SHOWN, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String searchText = getIntent().getStringExtra("input_search");
        // The flag is written as soon as the guide opens, so leaving the guide early still means
        // it never shows again. apply() writes in the background.
        if (isFirstLaunch(this)) {
            guideView = new SplashGuideView(this);
            guideView.setSearchText(searchText);
            setContentView(guideView);
            guideView.startMusic();
            SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            editor.putBoolean(KEY_GUIDE_SHOWN, true);
            editor.apply();
        } else {
            splashView = new SplashView(this);
            splashView.setSearchText(searchText);
            splashView.setFromIMPushConversationlist(
                    getIntent().getBooleanExtra("param_im_push_conversation_list", false));
            setContentView(R.layout.ac_splash);
            ((ViewGroup) findViewById(R.id.line_splash_container)).addView(splashView);
            skipView = (TextView) findViewById(R.id.skip_view);
            showSplashAd();
        }
        // Database preparation runs on both paths, off the main thread.
        new PrepareDatabaseTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ErrorLogger.logEvent(this, "splash_resume");
        // adClicked only becomes true on the splash path, so splashView is set here. The splash
        // moves on when the user returns from the ad's page.
        if (adClicked) {
            splashView.markReady();
        }
    }

    /**
     * The splash ad covers the splash until it ends; then the splash may move on. Without the
     * ads' permissions and ResultActivity in the manifest, SplashAd loads nothing and never calls
     * back, so the splash is ready at once.
     */
    private void showSplashAd() {
        // When the ads are not configured, the splash is ready at once and no ad is requested.
        if (!ConfigureManager.isConfigured(this)) {
            splashView.markReady();
            return;
        }
        new SplashAd(this, (ViewGroup) findViewById(R.id.splash_container), skipView,
                "YOUR_KKADS_APP_ID", "YOUR_GDT_APP_ID", "YOUR_KKADS_SPLASH_POS_ID",
                "YOUR_GDT_SPLASH_POS_ID", CommonUtils.getChannelName(this), new SplashAdListener(),
                SPLASH_AD_DURATION_MS);
    }

    @Override
    protected void onDestroy() {
        // The music is stopped before the guide's screen goes away; it plays only on the
        // first-launch path.
        if (guideView != null) {
            guideView.stopMusic();
        }
        super.onDestroy();
    }

    /**
     * The splash ad's events. After a click the ad's page is on top, so the splash moves on only
     * when the user comes back (onResume); a page handed to the app opens as an event page that
     * leads to the main screen.
     */
    private class SplashAdListener implements SplashAd.SplashListener {

        /** Called each time the ad shows: from then on it can be skipped. */
        @Override
        public void onSplashSkip() {
            skipView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSplashMessage(String url) {
            Intent intent = new Intent(SplashActivity.this, EventActivity.class);
            intent.putExtra(EventActivity.URL_EXTRA, url);
            intent.putExtra("from_splash", true);
            startActivity(intent);
            // The splash finishes, so back from the event page does not return to it.
            finish();
        }

        @Override
        public void onSplashError(int errorCode) {
            splashView.markReady();
        }

        @Override
        public void onSplashTick(long millisUntilFinished) {
            // The seconds are rounded up: 2001 ms shows 3, 2000 shows 2, and 1 shows 1, so 0 is
            // never shown while the ad is still running.
            skipView.setText(getString(R.string.splash_click_to_skip_format, (millisUntilFinished + 999) / 1000));
        }

        @Override
        public void onSplashDismiss() {
            skipView.setVisibility(View.GONE);
            // After a click, the splash waits for onResume instead, so it does not move on while
            // the ad's page is on top.
            if (!adClicked) {
                splashView.markReady();
            }
        }

        @Override
        public void onSplashClick() {
            adClicked = true;
        }
    }

    /**
     * CRC32 of an asset, read in 32 KB chunks like the check of the copied file.
     */
    private long assetCrc32(String asset) throws IOException {
        CRC32 crc = new CRC32();
        InputStream in = getAssets().open(asset);
        try {
            // This buffer is the same 32 KB size as in copyAsset.
            byte[] buf = new byte[32768];
            int n;
            while ((n = in.read(buf)) != -1) {
                crc.update(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return crc.getValue();
    }

    /**
     * Copies assets/poem_zidian.db, the character dictionary, beside the poem database when the
     * file there is missing or its CRC differs from the bundled one.
     */
    private void prepareZidian() throws IOException {
        ZidianDatabase zidian = ZidianDatabase.getInstance();
        String asset = zidian.getFileName();
        // The asset CRC is computed only when the file exists. A missing file skips straight to
        // the copy.
        if (zidian.databaseExists() && zidian.getFileInfo() == assetCrc32(asset)) {
            return;
        }
        // The dictionary is closed before its file is overwritten, so no open handle points at the
        // file being replaced.
        zidian.close();
        copyAsset(asset, new File(zidian.getDictDir() + asset));
    }

    /**
     * Copies an asset over the file, making its folder when missing.
     */
    private void copyAsset(String asset, File file) throws IOException {
        // The result of mkdirs is ignored; a folder that cannot be made shows up as an IOException
        // from FileOutputStream.
        file.getParentFile().mkdirs();
        InputStream in = getAssets().open(asset);
        // FileOutputStream truncates an existing file, so the copy replaces the old contents
        // instead of appending to them.
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[32768];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Copies assets/poem_lite.db to the lite database path when the file there is missing or its
     * CRC differs from the bundled one, then checks the copy's CRC. The result is one of the
     * splash result values of the analytics event.
     */
    private class PrepareDatabaseTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // The dictionary is prepared first, so an IOException there skips the poem database
            // and is reported as an exception.
            PoemRepository repository = PoemRepository.getInstance();
            String asset = repository.getLiteDbName();
            try {
                prepareZidian();
                // The bundled CRC is computed once and reused to check the copy.
                long crc = assetCrc32(asset);
                if (repository.hasLiteDb() && repository.getLiteChecksum() == crc) {
                    return "splash_value_succ";
                }
                // This fires only when a copy is needed, so the "updating" state appears just for
                // real copies.
                publishProgress();
                // The database is closed before its file is overwritten.
                repository.close();
                copyAsset(asset, new File(repository.getLiteDbPath()));
                // The checksum is read back after the copy; a mismatch is reported as a CRC error,
                // not as success.
                if (repository.getLiteChecksum() != crc) {
                    return "splash_value_update_crc_error";
                }
            } catch (IOException e) {
                // Frame 0 of a fresh Throwable is this method, so the log names this file and the
                // line of this catch, not where the IOException was thrown.
                StackTraceElement elt = new Throwable().getStackTrace()[0];
                ErrorLogger.log(elt.getFileName() + ":" + elt.getLineNumber(), e.toString());
                return "splash_value_update_exception";
            }
            return "splash_value_succ";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // splashView is null on the first-launch path, where only the guide exists.
            if (splashView != null) {
                splashView.setIsUpdating(true);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            ErrorLogger.record(SplashActivity.this, "splash_update_database2", "splash_key_result", result);
            // Any result other than success, whether a CRC error or an exception, counts as a
            // failure.
            boolean failed = !"splash_value_succ".equals(result);
            // guideView is set only on the first launch. Otherwise splashView is the view that
            // gets the result.
            if (guideView != null) {
                if (failed) {
                    guideView.setFailedPrompt(R.string.splash_update_failed);
                    guideView.setFailedReason(R.string.splash_sdcard_reboot);
                }
                guideView.setUpdateComplete(failed);
            } else {
                splashView.setIsUpdating(false);
                if (failed) {
                    splashView.setFailedPrompt(R.string.splash_update_failed);
                    splashView.setFailedReason(R.string.splash_sdcard_reboot);
                }
                splashView.setUpdateComplete(failed);
            }
        }
    }
}
