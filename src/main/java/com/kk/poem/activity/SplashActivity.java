package com.kk.poem.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.dao.PoemRepository;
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
 * database where PoemRepository opens it; the view then moves on to the next screen.
 */
public class SplashActivity extends BaseActivity {
    private static final String PREFS_NAME = "splash_config";
    private static final String KEY_GUIDE_SHOWN = "guide_shown";

    private SplashView splashView;
    private SplashGuideView guideView;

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
            setContentView(splashView);
            splashView.markReady();
        }
        new PrepareDatabaseTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ErrorLogger.logEvent(this, "splash_resume");
    }

    @Override
    protected void onDestroy() {
        if (guideView != null) {
            guideView.stopMusic();
        }
        super.onDestroy();
    }

    /**
     * CRC32 of an asset, read in 32 KB chunks like the check of the copied file.
     */
    private long assetCrc32(String asset) throws IOException {
        CRC32 crc = new CRC32();
        InputStream in = getAssets().open(asset);
        try {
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
     * Copies assets/poem_lite.db to the lite database path when the file there is missing or its
     * CRC differs from the bundled one, then checks the copy's CRC. The result is one of the
     * splash result values of the analytics event.
     */
    private class PrepareDatabaseTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            PoemRepository repository = PoemRepository.getInstance();
            String asset = repository.getLiteDbName();
            try {
                long crc = assetCrc32(asset);
                if (repository.hasLiteDb() && repository.getLiteChecksum() == crc) {
                    return "splash_value_succ";
                }
                publishProgress();
                repository.close();
                File file = new File(repository.getLiteDbPath());
                file.getParentFile().mkdirs();
                InputStream in = getAssets().open(asset);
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
                if (repository.getLiteChecksum() != crc) {
                    return "splash_value_update_crc_error";
                }
            } catch (IOException e) {
                StackTraceElement elt = new Throwable().getStackTrace()[0];
                ErrorLogger.log(elt.getFileName() + ":" + elt.getLineNumber(), e.toString());
                return "splash_value_update_exception";
            }
            return "splash_value_succ";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            if (splashView != null) {
                splashView.setIsUpdating(true);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            ErrorLogger.record(SplashActivity.this, "splash_update_database2", "splash_key_result", result);
            boolean failed = !"splash_value_succ".equals(result);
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
