/*
 * Shows a settings screen for five downloadable content packages, with each row's state, tap
 * actions (download, resume, cancel, upgrade) and a long-press delete prompt. It also holds an
 * auto-download toggle, a storage-path picker that moves the data directory to another volume, and
 * an entry that launches or fetches an external app. onCreate binds views, then listeners,
 * registers a local broadcast receiver and reads every package's state from PoemResourceManager.
 * After that, broadcasts about download and delete progress update the per-package progress fields
 * and route through updatePackageState to applyPackageState, which redraws one row.
 */
package com.kk.poem.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.common.app.pkg.PackageChecker;
import com.common.app.pkg.PackageLauncher;
import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.download.PoemResourceManager;
import com.kk.poem.provider.CacheDirProvider;
import com.kk.poem.util.AppState;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.StorageUtil;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.ConfirmDialog;
import com.kk.poem.view.LoadingDialog;
import com.kk.poem.view.SdcardPathDialog;
import com.kk.poem.view.SdcardPathDialog.PathSelectListener;

import java.io.File;
import java.util.List;

/**
 * The activity is its own click, checked-change and path-selection listener, so onClick must tell
 * sources apart by comparing the view it receives with the stored widget fields.
 */
public class DownloadActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener, PathSelectListener {

    /**
     * Row state codes shared by getPackageState, the broadcast receiver and applyPackageState.
     * getPackageState never returns STATE_UNKNOWN, and passing it to applyPackageState only
     * reaches the logging default branch.
     */
    private static final int STATE_UNKNOWN = 0;
    private static final int STATE_NOT_DOWNLOADED = 1;
    private static final int STATE_DOWNLOADING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_DOWNLOADED = 4;
    private static final int STATE_DELETING = 5;
    private static final int STATE_UPGRADE = 6;

    /**
     * Kept so unregisterDownloadReceiver can hand the same instance back to LocalBroadcastManager;
     * it stays null until registerDownloadReceiver runs.
     */
    private DownloadStateReceiver downloadReceiver;

    private ImageButton backButton;
	private TextView titleView;
    private ToggleButton autoDownloadToggle;

    private RelativeLayout downloadPathLayout;
    private TextView sdcardUsageText;

    /**
     * Eight widgets make up one package row. The yiwen, shangxi, zuozhe and poemFull groups below
     * follow the same layout and are bound by the same pattern in bindViews.
     */
    private View zhujiePackageView;
    private TextView zhujieStatusText;
    private ImageView zhujieDownloadIcon;
    private ProgressBar zhujieDownloadProgress;
    private TextView zhujieStepText;
    private ProgressBar zhujieDeleteProgress;
    private ImageView zhujieContinueIcon;
    private ImageView zhujieUpgradeIcon;

    private View yiwenPackageView;
    private TextView yiwenStatusText;
    private ImageView yiwenDownloadIcon;
    private ProgressBar yiwenDownloadProgress;
    private TextView yiwenStepText;
    private ProgressBar yiwenDeleteProgress;
    private ImageView yiwenContinueIcon;
    private ImageView yiwenUpgradeIcon;

    private View shangxiPackageView;
    private TextView shangxiStatusText;
    private ImageView shangxiDownloadIcon;
    private ProgressBar shangxiDownloadProgress;
    private TextView shangxiStepText;
    private ProgressBar shangxiDeleteProgress;
    private ImageView shangxiContinueIcon;
    private ImageView shangxiUpgradeIcon;

    private View zuozhePackageView;
    private TextView zuozheStatusText;
    private ImageView zuozheDownloadIcon;
    private ProgressBar zuozheDownloadProgress;
    private TextView zuozheStepText;
    private ProgressBar zuozheDeleteProgress;
    private ImageView zuozheContinueIcon;
    private ImageView zuozheUpgradeIcon;

    private View poemFullPackageView;
    private TextView poemFullStatusText;
    private ImageView poemFullDownloadIcon;
    private ProgressBar poemFullDownloadProgress;
    private TextView poemFullStepText;
    private ProgressBar poemFullDeleteProgress;
    private ImageView poemFullContinueIcon;
    private ImageView poemFullUpgradeIcon;

    /**
     * Entry for the external app; it only gets a click listener and no download state.
     */
    private View kkdictPackageView;

    /**
     * Last reported percentage per package, where -1 means no value yet and shows as an empty step
     * text. The receiver writes these before calling updatePackageState, because the update*State
     * wrappers read the field at call time.
     */
    private int zhujieProgress = -1;
    private int yiwenProgress = -1;
    private int shangxiProgress = -1;
    private int zuozheProgress = -1;
    private int poemFullProgress = -1;
    
	/**
	 * Redraws one row for a state code. Every case sets the visibility of all action widgets, so
	 * the result does not depend on the previous state. At most one action widget shows per state:
	 * download icon, progress bar with step text, continue icon, delete spinner or upgrade icon,
	 * and none for DOWNLOADED. Long press, which opens the delete prompt, is enabled only in
	 * DOWNLOADED and UPGRADE.
	 */
	private void applyPackageState(int state, View packageView, TextView packageStatusText, ImageView packageDownloadIcon, 
			ImageView packageUpgradeIcon, ImageView packageContinueIcon, ProgressBar packageDownloadProgress, ProgressBar packageDeleteProgress, 
			TextView packageStepText, int packageProgress){
    	switch (state) {
        case STATE_NOT_DOWNLOADED:
        	packageView.setLongClickable(false);
            packageStatusText.setText(R.string.setting_download_no_text);
            packageDownloadIcon.setVisibility(View.VISIBLE);
            packageContinueIcon.setVisibility(View.GONE);
            packageDownloadProgress.setVisibility(View.GONE);
            packageDownloadProgress.setClickable(false);
            packageDeleteProgress.setVisibility(View.GONE);
            packageStepText.setVisibility(View.GONE);
            packageStepText.setClickable(false);
            packageStepText.setText("");
            packageUpgradeIcon.setVisibility(View.GONE);
            packageUpgradeIcon.setClickable(false);
            break;

        case STATE_DOWNLOADING:
        	packageView.setLongClickable(false);
            packageStatusText.setText(R.string.setting_download_downloading_text);
            packageDownloadIcon.setVisibility(View.GONE);
            packageContinueIcon.setVisibility(View.GONE);
            packageDownloadProgress.setVisibility(View.VISIBLE);
            // The progress bar and step text are clickable only while downloading, because onClick
            // treats a tap on either as a cancel request.
            packageDownloadProgress.setClickable(true);
            packageDeleteProgress.setVisibility(View.GONE);
            packageStepText.setVisibility(View.VISIBLE);
            packageStepText.setClickable(true);
            // A stored progress of 42 renders as "42%", while -1 renders as an empty string rather
            // than "-1%".
            packageStepText.setText(packageProgress >= 0 ? packageProgress + "%" : "");
            packageUpgradeIcon.setVisibility(View.GONE);
            packageUpgradeIcon.setClickable(false);
            break;

        // The step text keeps whatever it last showed but is hidden, so a later DOWNLOADING redraw
        // overwrites it from the progress field.
        case STATE_PAUSED:
        	packageView.setLongClickable(false);
            packageStatusText.setText(R.string.setting_download_pause_text);
            packageDownloadIcon.setVisibility(View.GONE);
            packageContinueIcon.setVisibility(View.VISIBLE);
        	packageDownloadProgress.setVisibility(View.GONE);
            packageDownloadProgress.setClickable(false);
            packageDeleteProgress.setVisibility(View.GONE);
            packageStepText.setVisibility(View.GONE);
            packageStepText.setClickable(false);
            packageUpgradeIcon.setVisibility(View.GONE);
            packageUpgradeIcon.setClickable(false);
            break;

        case STATE_DOWNLOADED:
        	packageView.setLongClickable(true);
            packageStatusText.setText(R.string.setting_download_ok_text);
            packageDownloadIcon.setVisibility(View.GONE);
            packageContinueIcon.setVisibility(View.GONE);
        	packageDownloadProgress.setVisibility(View.GONE);
            packageDownloadProgress.setClickable(false);
            packageDeleteProgress.setVisibility(View.GONE);
            packageStepText.setVisibility(View.GONE);
            packageStepText.setClickable(false);
            packageStepText.setText("");
            packageUpgradeIcon.setVisibility(View.GONE);
            packageUpgradeIcon.setClickable(false);
            break;

        case STATE_DELETING:
        	packageView.setLongClickable(false);
            packageStatusText.setText(R.string.setting_download_deleteing_text);
            packageDownloadIcon.setVisibility(View.GONE);
            packageContinueIcon.setVisibility(View.GONE);
        	packageDownloadProgress.setVisibility(View.GONE);
            packageDownloadProgress.setClickable(false);
            packageDeleteProgress.setVisibility(View.VISIBLE);
            packageStepText.setVisibility(View.GONE);
            packageStepText.setClickable(false);
            packageStepText.setText("");
            packageUpgradeIcon.setVisibility(View.GONE);
            packageUpgradeIcon.setClickable(false);
            break;
        case STATE_UPGRADE:
        	packageView.setLongClickable(true);
            packageStatusText.setText(R.string.setting_download_upgrade_text);
            packageDownloadIcon.setVisibility(View.GONE);
            packageContinueIcon.setVisibility(View.GONE);
            packageDownloadProgress.setVisibility(View.GONE);
            packageDownloadProgress.setClickable(false);
            packageDeleteProgress.setVisibility(View.GONE);
            packageStepText.setVisibility(View.GONE);
            packageStepText.setClickable(false);
            packageStepText.setText("");
            packageUpgradeIcon.setVisibility(View.VISIBLE);
            packageUpgradeIcon.setClickable(true);
            break;
        // An unrecognised code is logged and leaves every widget of the row exactly as it was.
        default:
        	Logger3.logInvalidState(state);
            break;
    }

    }

    /**
     * Each wrapper passes one package's widget set and its current progress field into
     * applyPackageState. Updating the progress field first and then calling the wrapper is what
     * makes a new percentage appear.
     */
    private void updateZhujieState(int state) {
    	applyPackageState(state, zhujiePackageView, zhujieStatusText, zhujieDownloadIcon, 
    			zhujieUpgradeIcon, zhujieContinueIcon, zhujieDownloadProgress, zhujieDeleteProgress, 
    			zhujieStepText, zhujieProgress);
    }

    private void updateYiwenState(int state) {
    	applyPackageState(state, yiwenPackageView, yiwenStatusText, yiwenDownloadIcon, 
    			yiwenUpgradeIcon, yiwenContinueIcon, yiwenDownloadProgress, yiwenDeleteProgress, 
    			yiwenStepText, yiwenProgress);
    }

    private void updateShangxiState(int state) {
    	applyPackageState(state, shangxiPackageView, shangxiStatusText, shangxiDownloadIcon, 
    			shangxiUpgradeIcon, shangxiContinueIcon, shangxiDownloadProgress, shangxiDeleteProgress, 
    			shangxiStepText, shangxiProgress);
    }
    
    private void updateZuozheState(int state) {
    	applyPackageState(state, zuozhePackageView, zuozheStatusText, zuozheDownloadIcon, 
    			zuozheUpgradeIcon, zuozheContinueIcon, zuozheDownloadProgress, zuozheDeleteProgress, 
    			zuozheStepText, zuozheProgress);
    }

    private void updatePoemFullState(int state) {
    	applyPackageState(state, poemFullPackageView, poemFullStatusText, poemFullDownloadIcon, 
    			poemFullUpgradeIcon, poemFullContinueIcon, poemFullDownloadProgress, poemFullDeleteProgress, 
    			poemFullStepText, poemFullProgress);
    }
    
    /**
     * Routes a package name to its row. The names handled here are the five shown on screen. Names
     * that isKnownPackage accepts but that have no row, such as "poem_beijing", end in the logging
     * branch, and no widget changes.
     */
    final void updatePackageState(String packageName, int state) {
        if (packageName.equals("poem_zhujie")) {
            updateZhujieState(state);

        } else if (packageName.equals("poem_yiwen")) {
            updateYiwenState(state);

        } else if (packageName.equals("poem_shangxi")) {
            updateShangxiState(state);

        } else if (packageName.equals("poem_zuozhe")) {
            updateZuozheState(state);

        } else if (packageName.equals("poem_full")) {
            updatePoemFullState(state);
        } else {
        	Logger3.logInvalidKey(packageName);
        }
    }

    /**
     * Setting -1 makes the next DOWNLOADING redraw show an empty step text instead of a stale
     * percentage.
     */
    private void resetPackageProgress(String packageName) {
        if (packageName.equals("poem_zhujie")) {
            zhujieProgress = -1;

        } else if (packageName.equals("poem_yiwen")) {
            yiwenProgress = -1;

        } else if (packageName.equals("poem_shangxi")) {
            shangxiProgress = -1;

        } else if (packageName.equals("poem_zuozhe")) {
            zuozheProgress = -1;

        } else if (packageName.equals("poem_full")) {
            poemFullProgress = -1;
        } else {
        	Logger3.logInvalidKey(packageName);
        }
    }

    /**
     * Stores the value as given with no range check; the receiver passes 0 on start, the broadcast
     * step while running and 100 on success.
     */
    private void setPackageProgress(String packageName, int progress) {
        if (packageName.equals("poem_zhujie")) {
            zhujieProgress = progress;

        } else if (packageName.equals("poem_yiwen")) {
            yiwenProgress = progress;

        } else if (packageName.equals("poem_shangxi")) {
            shangxiProgress = progress;

        } else if (packageName.equals("poem_zuozhe")) {
            zuozheProgress = progress;

        } else if (packageName.equals("poem_full")) {
            poemFullProgress = progress;
        } else {
        	Logger3.logInvalidKey(packageName);
        }
    }

    /**
     * Filters broadcast payloads against nine resource names, which is a wider set than the five
     * rows. packageName must be non-null: a missing intent extra arrives as null and would throw
     * NullPointerException at the equals call.
     */
    private boolean isKnownPackage(String packageName) {
        final String[] ALL_RESOURCE_NAMES = new String[] {
            "poem_zhujie",
            "poem_yiwen",
            "poem_shangxi",
            "poem_beijing",
            "poem_yingwen",
            "poem_gelv",
            "poem_cipai",
            "poem_zuozhe",
            "poem_full"
        };

        for (String name : ALL_RESOURCE_NAMES) {
            if (packageName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get resource state (not_downloaded, downloading, paused, downloaded, deleting, upgrade)
     * 
     * @param resName the resource name
     * @return the state code
     */
    private int getPackageState(String resName) {
        // Order matters: an active download is reported first even if a local file already exists,
        // and a name in the waiting list is shown as deleting before file checks run.
        if (PoemResourceManager.isDownloadRunning(resName)) {
            return STATE_DOWNLOADING;

        } else if (PoemResourceManager.isWaiting(resName)) {
            return STATE_DELETING;

        } else if (PoemResourceManager.hasLocalFile(resName)) {
            // With a local file present, either the selected flag or an available update gives the
            // upgrade icon; only when both are false is the row plain downloaded.
            if (PoemResourceManager.isSelected(resName) || PoemResourceManager.hasUpdate(this, resName)) {
            	return STATE_UPGRADE;

            } else {
                return STATE_DOWNLOADED;
            }

        } else {
            // Without a local file, isDownloaded decides between a paused row that offers the
            // continue icon and a fresh row that offers the download icon.
            if (PoemResourceManager.isDownloaded(this, resName)) {
                return STATE_PAUSED;

            } else {
                return STATE_NOT_DOWNLOADED;
            }
        }
    }

    /**
     * Update all resource states
     */
    private void refreshPackageStates() {
        // onCreate calls this after bindListeners, so if the stored flag differs from the toggle's
        // current state, setChecked fires onCheckedChanged. That writes the same value back and,
        // when it is true, also resets the daily timestamp and logs the event.
        boolean isAutoDownload = CacheDirProvider.isAutoDownload(this);
        autoDownloadToggle.setChecked(isAutoDownload);
        refreshSdcardPath();

        updateZhujieState(getPackageState("poem_zhujie"));
        updateYiwenState(getPackageState("poem_yiwen"));
        updateShangxiState(getPackageState("poem_shangxi"));
        updateZuozheState(getPackageState("poem_zuozhe"));
        updatePoemFullState(getPackageState("poem_full"));
    }

    /**
     * The path shown is the stored volume path plus "/kkpoem/", the same suffix MovePackageTask
     * uses for source and destination. The view is looked up on each call rather than cached.
     */
    private void refreshSdcardPath() {
        String path = CacheDirProvider.getSdcardPath(this);
        String prefix = getResources().getString(R.string.sdcard_current_path);
        TextView pathView = (TextView) findViewById(R.id.text_sdcard_usage_path);
        pathView.setText(path + "/kkpoem/");
        sdcardUsageText.setText(prefix);
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so these branches can touch widgets
     * directly. Every branch first checks the payload name with isKnownPackage before changing any
     * field or row.
     */
    private class DownloadStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.kk.poem.action.broadcast_download_start")) {
                // Progress is set to 0 before the redraw so a newly started download immediately
                // shows "0%".
                String resName = intent.getStringExtra("param_download_resname");
                if (isKnownPackage(resName)) {
                    setPackageProgress(resName, 0);
                    updatePackageState(resName, STATE_DOWNLOADING);
                }

            } else if (action.equals("com.kk.poem.action.broadcast_download_step")) {
                String resName = intent.getStringExtra("param_download_resname");
                // A step extra that is missing defaults to 0. The value is stored verbatim, so a
                // step of 57 displays as "57%".
                int step = intent.getIntExtra("param_download_step", 0);
                if (isKnownPackage(resName)) {
                    setPackageProgress(resName, step);
                    updatePackageState(resName, STATE_DOWNLOADING);
                }

            } else if (action.equals("com.kk.poem.action.broadcast_download_paused")) {
                String resName = intent.getStringExtra("param_download_resname");
                if (isKnownPackage(resName)) {
                    updatePackageState(resName, STATE_PAUSED);
                }

            } else if (action.equals("com.kk.poem.action.broadcast_download_finished")) {
                String resName = intent.getStringExtra("param_download_resname");
                if (isKnownPackage(resName)) {
                    // A missing result extra counts as failure. Success sets progress to 100 and
                    // shows the row as downloaded, while failure clears progress to -1 and shows
                    // it as paused so the continue icon is offered.
                    boolean result = intent.getBooleanExtra("param_download_result", false);
                    int state;
                    if (result) {
                        setPackageProgress(resName, 100);
                        state = STATE_DOWNLOADED;
                    } else {
                        resetPackageProgress(resName);
                        state = STATE_PAUSED;
                    }
                    updatePackageState(resName, state);
                }

            } else if (action.equals("com.kk.poem.action.broadcast_delete_start")) {
                // Delete broadcasts carry the package name under a different extra key from the
                // download broadcasts.
                String delParam = intent.getStringExtra("param_delete_param");
                if (isKnownPackage(delParam)) {
                    updatePackageState(delParam, STATE_DELETING);
                }

            } else if (action.equals("com.kk.poem.action.broadcast_delete_finished")) {
                String delParam = intent.getStringExtra("param_delete_param");
                if (isKnownPackage(delParam)) {
                    boolean result = intent.getBooleanExtra("param_delete_result", false);
                    // Success returns the row to not-downloaded. Failure shows it as downloaded
                    // again, which re-enables long press so the user can retry.
                    if (result) {
                        updatePackageState(delParam, STATE_NOT_DOWNLOADED);
                    } else {
                        updatePackageState(delParam, STATE_DOWNLOADED);
                    }
                }
            }
        }
    }

    /**
     * Registers for the six actions the receiver handles, through LocalBroadcastManager, so it
     * only receives intents sent through that same in-process manager. It is called once, from
     * onCreate.
     */
    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kk.poem.action.broadcast_download_start");
        filter.addAction("com.kk.poem.action.broadcast_download_step");
        filter.addAction("com.kk.poem.action.broadcast_download_paused");
        filter.addAction("com.kk.poem.action.broadcast_download_finished");
        filter.addAction("com.kk.poem.action.broadcast_delete_start");
        filter.addAction("com.kk.poem.action.broadcast_delete_finished");

        downloadReceiver = new DownloadStateReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter);
    }

    private void unregisterDownloadReceiver() {
        // The null guard covers destruction before registration; the field is not cleared
        // afterwards.
        if (downloadReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        }
    }

    /**
     * Overwrites the "time" entry in the private "daily_things" preferences with 0. apply() writes
     * asynchronously. It is called only when auto download is switched on.
     */
    private void resetDailyTimestamp() {
        SharedPreferences prefs = getSharedPreferences("daily_things", MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putLong("time", 0);
        ed.apply();
    }

    /**
     * Must run after setContentView, since every lookup targets the download layout and the casts
     * assume the widget types declared there.
     */
    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.image_back);
		titleView = (TextView) findViewById(R.id.title_only_bar_name);
		titleView.setText(R.string.setting_functionpackagedownload_text);
		findViewById(R.id.title_only_bar_divider).setVisibility(View.VISIBLE);
        autoDownloadToggle = (ToggleButton) findViewById(R.id.toggle_download_auto);

        downloadPathLayout = (RelativeLayout) findViewById(R.id.relative_download_path);
        sdcardUsageText = (TextView) findViewById(R.id.text_sdcard_usage);

        zhujiePackageView = findViewById(R.id.package_zhujie);
        zhujieStatusText = (TextView) findViewById(R.id.text_download_status_zhujie);
        zhujieDownloadIcon = (ImageView) findViewById(R.id.image_download_zhujie);
        zhujieDownloadProgress = (ProgressBar) findViewById(R.id.progress_download_zhujie);
        zhujieStepText = (TextView) findViewById(R.id.text_download_step_zhujie);
        zhujieDeleteProgress = (ProgressBar) findViewById(R.id.progress_delete_zhujie);
        zhujieContinueIcon = (ImageView) findViewById(R.id.image_continue_zhujie);
        zhujieUpgradeIcon = (ImageView) findViewById(R.id.image_upgrade_zhujie);

        yiwenPackageView = findViewById(R.id.package_yiwen);
        yiwenStatusText = (TextView) findViewById(R.id.text_download_status_yiwen);
        yiwenDownloadIcon = (ImageView) findViewById(R.id.image_download_yiwen);
        yiwenDownloadProgress = (ProgressBar) findViewById(R.id.progress_download_yiwen);
        yiwenStepText = (TextView) findViewById(R.id.text_download_step_yiwen);
        yiwenDeleteProgress = (ProgressBar) findViewById(R.id.progress_delete_yiwen);
        yiwenContinueIcon = (ImageView) findViewById(R.id.image_continue_yiwen);
        yiwenUpgradeIcon = (ImageView) findViewById(R.id.image_upgrade_yiwen);

        shangxiPackageView = findViewById(R.id.package_shangxi);
        shangxiStatusText = (TextView) findViewById(R.id.text_download_status_shangxi);
        shangxiDownloadIcon = (ImageView) findViewById(R.id.image_download_shangxi);
        shangxiDownloadProgress = (ProgressBar) findViewById(R.id.progress_download_shangxi);
        shangxiStepText = (TextView) findViewById(R.id.text_download_step_shangxi);
        shangxiDeleteProgress = (ProgressBar) findViewById(R.id.progress_delete_shangxi);
        shangxiContinueIcon = (ImageView) findViewById(R.id.image_continue_shangxi);
        shangxiUpgradeIcon = (ImageView) findViewById(R.id.image_upgrade_shangxi);
        
        zuozhePackageView = findViewById(R.id.package_zuozhe);
        zuozheStatusText = (TextView) findViewById(R.id.text_download_status_zuozhe);
        zuozheDownloadIcon = (ImageView) findViewById(R.id.image_download_zuozhe);
        zuozheDownloadProgress = (ProgressBar) findViewById(R.id.progress_download_zuozhe);
        zuozheStepText = (TextView) findViewById(R.id.text_download_step_zuozhe);
        zuozheDeleteProgress = (ProgressBar) findViewById(R.id.progress_delete_zuozhe);
        zuozheContinueIcon = (ImageView) findViewById(R.id.image_continue_zuozhe);
        zuozheUpgradeIcon = (ImageView) findViewById(R.id.image_upgrade_zuozhe);
        
        poemFullPackageView = findViewById(R.id.package_poem_full);
        poemFullStatusText = (TextView) findViewById(R.id.text_download_status_poem_full);
        poemFullDownloadIcon = (ImageView) findViewById(R.id.image_download_poem_full);
        poemFullDownloadProgress = (ProgressBar) findViewById(R.id.progress_download_poem_full);
        poemFullStepText = (TextView) findViewById(R.id.text_download_step_poem_full);
        poemFullDeleteProgress = (ProgressBar) findViewById(R.id.progress_delete_poem_full);
        poemFullContinueIcon = (ImageView) findViewById(R.id.image_continue_poem_full);
        poemFullUpgradeIcon = (ImageView) findViewById(R.id.image_upgrade_poem_full);

        kkdictPackageView = findViewById(R.id.package_kkdict);

		TypefaceManager.applyTypeface(this, titleView);
    }

    /**
     * Android's setOnClickListener and setOnLongClickListener switch clickable and long-clickable
     * on. onCreate therefore runs refreshPackageStates after this method, so applyPackageState can
     * turn those flags back off to match each row's state.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        autoDownloadToggle.setOnCheckedChangeListener(this);

        downloadPathLayout.setOnClickListener(this);

        // Each row gets its own DeleteLongClickListener instance, which identifies the row by
        // comparing the view it receives.
        zhujiePackageView.setOnLongClickListener(new DeleteLongClickListener());
        zhujieDownloadIcon.setOnClickListener(this);
        zhujieContinueIcon.setOnClickListener(this);
        zhujieUpgradeIcon.setOnClickListener(this);
        zhujieDownloadProgress.setOnClickListener(this);
        zhujieStepText.setOnClickListener(this);

        yiwenPackageView.setOnLongClickListener(new DeleteLongClickListener());
        yiwenDownloadIcon.setOnClickListener(this);
        yiwenContinueIcon.setOnClickListener(this);
        yiwenUpgradeIcon.setOnClickListener(this);
        yiwenDownloadProgress.setOnClickListener(this);
        yiwenStepText.setOnClickListener(this);

        shangxiPackageView.setOnLongClickListener(new DeleteLongClickListener());
        shangxiDownloadIcon.setOnClickListener(this);
        shangxiContinueIcon.setOnClickListener(this);
        shangxiUpgradeIcon.setOnClickListener(this);
        shangxiDownloadProgress.setOnClickListener(this);
        shangxiStepText.setOnClickListener(this);
        
        zuozhePackageView.setOnLongClickListener(new DeleteLongClickListener());
        zuozheDownloadIcon.setOnClickListener(this);
        zuozheContinueIcon.setOnClickListener(this);
        zuozheUpgradeIcon.setOnClickListener(this);
        zuozheDownloadProgress.setOnClickListener(this);
        zuozheStepText.setOnClickListener(this);
        
        poemFullPackageView.setOnLongClickListener(new DeleteLongClickListener());
        poemFullDownloadIcon.setOnClickListener(this);
        poemFullContinueIcon.setOnClickListener(this);
        poemFullUpgradeIcon.setOnClickListener(this);
        poemFullDownloadProgress.setOnClickListener(this);
        poemFullStepText.setOnClickListener(this);
        
        // The external-app entry uses its own listener class instead of the activity's shared
        // onClick.
        kkdictPackageView.setOnClickListener(new KkDictClickListener());
    }

    /**
     * Persists the toggle through CacheDirProvider. The event is logged for any compound button,
     * although only the auto-download toggle is registered.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	if(buttonView.equals(autoDownloadToggle)){
    		autoDownloadToggle.setChecked(isChecked);
            CacheDirProvider.setAutoDownload(this, isChecked);
            if (isChecked) {
                resetDailyTimestamp();
            }
    	}
        ErrorLogger.logEvent(this, "download_page_wifi_auto");
    }

    @Override
    public void onClick(View v) {
    	if(v.equals(backButton)){
    		finish();
    	}	else if(v.equals(downloadPathLayout)){
    		// Picking a path needs API level 14 or newer; older systems only get a toast.
    		if (android.os.Build.VERSION.SDK_INT < 14) {
    			Toast.makeText(DownloadActivity.this, R.string.sdcard_system_too_old, Toast.LENGTH_SHORT).show();
    			return;
    		}
    		List<StorageUtil.StorageVolume> volumes = StorageUtil.getStorageVolumes(this);
    		// Moving needs at least two storage volumes. A device listing only its built-in
    		// storage returns size 1 and gets the "only one" toast.
    		if (volumes.size() <= 1) {
    			Toast.makeText(DownloadActivity.this, R.string.sdcard_only_one_prompt, Toast.LENGTH_SHORT).show();
    			return;
    		}
    		SdcardPathDialog pathDialog = new SdcardPathDialog(
    				DownloadActivity.this, volumes);
    		pathDialog.setListener(DownloadActivity.this);
    		pathDialog.show();
    	}else if(v.equals(zhujieDownloadIcon)){
    		startDownloadInActivity("poem_zhujie", this);
    	}else if(v.equals(yiwenDownloadIcon)){
    		startDownloadInActivity("poem_yiwen", this);
    	}else if(v.equals(shangxiDownloadIcon)){
    		startDownloadInActivity("poem_shangxi", this);
    	}else if(v.equals(poemFullDownloadIcon)){
    		startDownloadInActivity("poem_full", this);
    	}else if(v.equals(zuozheDownloadIcon)){
    		startDownloadInActivity("poem_zuozhe", this);
    	}else if(v.equals(zhujieContinueIcon)){
    		resumePackageDownload("poem_zhujie");
    	}else if(v.equals(yiwenContinueIcon)){
    		resumePackageDownload("poem_yiwen");
    	}else if(v.equals(shangxiContinueIcon)){
    		resumePackageDownload("poem_shangxi");
    	}else if(v.equals(poemFullContinueIcon)){
    		resumePackageDownload("poem_full");
    	}else if(v.equals(zuozheContinueIcon)){
    		resumePackageDownload("poem_zuozhe");
    	}else if(v.equals(zhujieDownloadProgress) || v.equals(zhujieStepText)){
    		PoemResourceManager.cancelDownload("poem_zhujie");
    	}else if(v.equals(yiwenDownloadProgress) || v.equals(yiwenStepText)){
    		PoemResourceManager.cancelDownload("poem_yiwen");
    	}else if(v.equals(shangxiDownloadProgress) || v.equals(shangxiStepText)){
    		PoemResourceManager.cancelDownload("poem_shangxi");
    	}else if(v.equals(poemFullDownloadProgress) || v.equals(poemFullStepText)){
    		PoemResourceManager.cancelDownload("poem_full");
    	}else if(v.equals(zuozheDownloadProgress) || v.equals(zuozheStepText)){
    		PoemResourceManager.cancelDownload("poem_zuozhe");
    	}else if(v.equals(zhujieUpgradeIcon)){
    		startPackageDownload("poem_zhujie");
    	}else if(v.equals(yiwenUpgradeIcon)){
    		startPackageDownload("poem_yiwen");
    	}else if(v.equals(shangxiUpgradeIcon)){
    		startPackageDownload("poem_shangxi");
    	}else if(v.equals(poemFullUpgradeIcon)){
    		startPackageDownload("poem_full");
    	}else if(v.equals(zuozheUpgradeIcon)){
    		startPackageDownload("poem_zuozhe");
    	}
    }

    /**
     * True while PoemResourceManager lists any active download, for any package name.
     */
    public boolean isDownloading() {
        return PoemResourceManager.getDownloadingNames().size() > 0;
    }

    /**
     * True while the waiting list is non-empty; getPackageState treats an entry in this list as
     * deleting.
     */
    public boolean isDeleting() {
        return PoemResourceManager.getWaitingList().size() > 0;
    }

    @Override
    public void onPathSelected(final String oldPath, final String newPath) {
        if (!oldPath.equals(newPath)) {
            if (isDownloading() || isDeleting()) {
                Toast.makeText(DownloadActivity.this,
                        R.string.move_in_downloading_deleting_prompt, Toast.LENGTH_SHORT).show();
                return;
            }

            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessageRes(R.string.move_package_prompt);
            dialog.setNegativeRes(R.string.no);
            dialog.setPositiveRes(R.string.yes);
            dialog.setOnCancelClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setOnOkClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    MovePackageTask movePackageTask = new MovePackageTask(DownloadActivity.this, oldPath, newPath);
                    movePackageTask.execute();
                }
            });
            dialog.show();
        }
    }

    /**
     * Moves the data directory between volumes off the main thread and reports one of three result
     * codes. As an inner class it can call refreshSdcardPath on the activity when it finishes.
     */
    class MovePackageTask extends AsyncTask<Void, Void, Integer> {

        private static final int RESULT_NOT_ENOUGH_SPACE = 1;
        private static final int RESULT_FAILED = 2;
        private static final int RESULT_SUCCESS = 3;

        private String sourcePath;
        private String targetPath;
        private Context context;
        private LoadingDialog loadingDialog;

        public MovePackageTask(Context context, String sourcePath, String targetPath) {
            super();
            this.context = context;
            this.sourcePath = sourcePath;
            this.targetPath = targetPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog cannot be cancelled, so the user stays on this screen until
            // onPostExecute dismisses it.
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setTitleRes(R.string.package_move_prompt);
            loadingDialog.setLoadingRes(R.string.package_moving);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int state;
            // The target must have strictly more free bytes than the directory size plus 64 MB
            // (67,108,864 bytes). A 200 MB directory therefore needs more than 264 MB available,
            // and exactly 264 MB is rejected.
            long reservedSize = 64 * 1024 * 1024;//reserved 64 mb
            String sourceDir = sourcePath + "/kkpoem/";
            long spaceNeeded = CommonUtils.getDirectorySize(new File(sourceDir));
            if (CommonUtils.getAvailableBytesAt(targetPath) > spaceNeeded + reservedSize) {
                String destDir = targetPath + "/kkpoem/";
                // The destination directory is cleared before copying so the copy lands in an
                // empty directory.
                CommonUtils.deleteRecursively(new File(destDir));

                // The source is deleted only after copyDirectory reports success, so a failed copy
                // leaves the original data in place.
                boolean success = CommonUtils.copyDirectory(sourceDir, destDir);
                if (!success) {
                    state = RESULT_FAILED;
                } else {
                    state = RESULT_SUCCESS;
                    CommonUtils.deleteRecursively(new File(sourceDir));
                }
            } else {
                state = RESULT_NOT_ENOUGH_SPACE;
            }

            return state;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            loadingDialog.dismiss();
            // The literal cases match the constants: 3 is RESULT_SUCCESS, 1 is
            // RESULT_NOT_ENOUGH_SPACE and 2 is RESULT_FAILED.
            switch (result) {
            case 3:
                Toast.makeText(context, R.string.move_package_successful, Toast.LENGTH_SHORT)
               .show();
                // On success the new path is persisted, AppState.cacheDir is pointed at the new
                // "/kkpoem/" directory and the path text is refreshed. The restart request then
                // goes out through Context.sendBroadcast, not the local manager, so
                // DownloadStateReceiver does not receive it.
                CacheDirProvider.setSdcardPath(context, targetPath);
                AppState.cacheDir = targetPath + "/kkpoem/";
                refreshSdcardPath();
                Intent intent = new Intent("com.kk.poem.action.broadcast_self_restart");
                context.sendBroadcast(intent);
                break;

            case 1:
                Toast.makeText(context, R.string.move_target_storage_not_enough,
                        Toast.LENGTH_SHORT).show();
                break;

            case 2:
                Toast.makeText(context, R.string.move_package_failed, Toast.LENGTH_SHORT).show();
                break;
            default:
            	Logger3.logUnexpectedCase();
                break;
            }
        }
    }

    /**
     * Maps a package name to its mobile-data download prompt. For an unknown name it logs and
     * returns 0, and that 0 is passed straight to ConfirmDialog.setMessageRes. It is static so
     * startDownloadInActivity can use it without an instance.
     */
    public static int getDownloadPromptRes(String pkgName) {
        int promptRes = 0;
        if (pkgName.equals("poem_zhujie")) {
            promptRes = R.string.mobiledata_download_zhujie_package;

        } else if (pkgName.equals("poem_yiwen")) {
            promptRes = R.string.mobiledata_download_yiwen_package;

        } else if (pkgName.equals("poem_shangxi")) {
            promptRes = R.string.mobiledata_download_shangxi_package;

        } else if (pkgName.equals("poem_zuozhe")) {
            promptRes = R.string.mobiledata_download_zuozhe_pacakge;

        } else if (pkgName.equals("poem_full")) {
            promptRes = R.string.mobiledata_download_poem_full_package;
        } else {
        	Logger3.logInvalidKey(pkgName);
        }
        return promptRes;
    }

    /**
     * Same mapping as getDownloadPromptRes but with the "continue" wording used by
     * resumePackageDownload; unknown names also yield 0.
     */
    private int getContinuePromptRes(String pkgName) {
        int promptRes = 0;
        if (pkgName.equals("poem_zhujie")) {
            promptRes = R.string.mobiledata_download_zhujie_package_continue;

        } else if (pkgName.equals("poem_yiwen")) {
            promptRes = R.string.mobiledata_download_yiwen_package_continue;

        } else if (pkgName.equals("poem_shangxi")) {
            promptRes = R.string.mobiledata_download_shangxi_package_continue;

        } else if (pkgName.equals("poem_zuozhe")) {
            promptRes = R.string.mobiledata_download_zuozhe_package_continue;

        } else if (pkgName.equals("poem_full")) {
            promptRes = R.string.mobiledata_download_poem_full_package_continue;
        } else {
        	Logger3.logInvalidKey(pkgName);
        }
        return promptRes;
    }

    /**
     * Upgrade wording for startPackageDownload; unknown names yield 0 after logging.
     */
    public static int getUpgradePromptRes(String pkgName) {
        int promptRes = 0;
        if (pkgName.equals("poem_zhujie")) {
            promptRes = R.string.mobiledata_upgrade_zhujie_package;

        } else if (pkgName.equals("poem_yiwen")) {
            promptRes = R.string.mobiledata_upgrade_yiwen_package;

        } else if (pkgName.equals("poem_shangxi")) {
            promptRes = R.string.mobiledata_upgrade_shangxi_package;

        } else if (pkgName.equals("poem_zuozhe")) {
            promptRes = R.string.mobiledata_upgrade_zuozhe_package;

        } else if (pkgName.equals("poem_full")) {
            promptRes = R.string.mobiledata_upgrade_poem_full_package;
        } else {
        	Logger3.logInvalidKey(pkgName);
        }
        return promptRes;
    }

    /**
     * On mobile data the user must confirm first, and connectivity is checked again inside the
     * confirm handler because it may change while the dialog is open. A start is skipped if one is
     * already running or ensureDownloadSpace returns false.
     */
    public void startPackageDownload(final String pkgName) {
        if (NetworkUtils.isMobile(this)) {
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessageRes(getUpgradePromptRes(pkgName));
            dialog.setNegativeRes(R.string.no);
            dialog.setPositiveRes(R.string.yes);
            dialog.setOnCancelClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setOnOkClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (NetworkUtils.isConnected(DownloadActivity.this)) {
                        if (!PoemResourceManager.isDownloadRunning(pkgName) && CommonUtils.ensureDownloadSpace(DownloadActivity.this, pkgName)) {
                            PoemResourceManager.startDownload(DownloadActivity.this, pkgName, false);
                            // Only the confirmed mobile-data path redraws the row here. The
                            // non-mobile branch below starts the download without a redraw, so its
                            // row changes when the receiver gets a broadcast.
                            updatePackageState(pkgName, STATE_DOWNLOADING);
                        }
                    } else {
                        Toast.makeText(DownloadActivity.this,
                                R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            dialog.show();
        } else if (NetworkUtils.isConnected(this)) {
            if (!PoemResourceManager.isDownloadRunning(pkgName) && CommonUtils.ensureDownloadSpace(DownloadActivity.this, pkgName)) {
                PoemResourceManager.startDownload(DownloadActivity.this, pkgName, false);
            }
        } else {
            Toast.makeText(DownloadActivity.this,
                    R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * A static form of the start flow that takes any Activity for dialogs and toasts. It never
     * touches this screen's rows, which change only through received broadcasts while this
     * activity is registered.
     */
    public static void startDownloadInActivity(final String pkgName, final Activity act) {
        if (NetworkUtils.isMobile(act)) {
            final ConfirmDialog dialog = new ConfirmDialog(act);
            dialog.setMessageRes(getDownloadPromptRes(pkgName));
            dialog.setNegativeRes(R.string.no);
            dialog.setPositiveRes(R.string.yes);
            dialog.setOnCancelClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setOnOkClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (NetworkUtils.isConnected(act)) {
                        if (!PoemResourceManager.isDownloadRunning(pkgName) && CommonUtils.ensureDownloadSpace(act, pkgName)) {
                            PoemResourceManager.startDownload(act, pkgName, false);
                        }
                    } else {
                        Toast.makeText(act,
                                R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            dialog.show();
        } else if (NetworkUtils.isConnected(act)) {
            if (!PoemResourceManager.isDownloadRunning(pkgName) && CommonUtils.ensureDownloadSpace(act, pkgName)) {
                PoemResourceManager.startDownload(act, pkgName, false);
            }
        } else {
            Toast.makeText(act,
                    R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mirrors startPackageDownload with the "continue" prompt, but redraws the row as downloading
     * in both the confirmed mobile-data branch and the direct branch.
     */
    public void resumePackageDownload(final String pkgName) {
        if (NetworkUtils.isMobile(this)) {
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessageRes(getContinuePromptRes(pkgName));
            dialog.setNegativeRes(R.string.no);
            dialog.setPositiveRes(R.string.yes);
            dialog.setOnCancelClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setOnOkClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (NetworkUtils.isConnected(DownloadActivity.this)) {
                        if (!PoemResourceManager.isDownloadRunning(pkgName) && CommonUtils.ensureDownloadSpace(DownloadActivity.this, pkgName)) {
                            PoemResourceManager.startDownload(DownloadActivity.this, pkgName, false);
                            updatePackageState(pkgName, STATE_DOWNLOADING);
                        }
                    } else {
                        Toast.makeText(DownloadActivity.this,
                                R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            dialog.show();
        } else if (NetworkUtils.isConnected(this)) {
            if (!PoemResourceManager.isDownloadRunning(pkgName) && CommonUtils.ensureDownloadSpace(DownloadActivity.this, pkgName)) {
                PoemResourceManager.startDownload(DownloadActivity.this, pkgName, false);
                updatePackageState(pkgName, STATE_DOWNLOADING);
            }
        } else {
            Toast.makeText(DownloadActivity.this,
                    R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps a long-pressed row to its prompt text and package name. It returns true in every case,
     * so the long press is consumed even for a view that matches no row.
     */
    private class DeleteLongClickListener implements OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            if (v.equals(zhujiePackageView)) {
                showDeleteConfirm(R.string.delete_zhujie_prompt, "poem_zhujie");

            } else if (v.equals(yiwenPackageView)) {
                showDeleteConfirm(R.string.delete_yiwen_prompt, "poem_yiwen");

            } else if (v.equals(shangxiPackageView)) {
                showDeleteConfirm(R.string.delete_shangxi_prompt, "poem_shangxi");

            } else if (v.equals(zuozhePackageView)) {
                showDeleteConfirm(R.string.delete_zuozhe_prompt, "poem_zuozhe");

            } else if (v.equals(poemFullPackageView)) {
                showDeleteConfirm(R.string.delete_poem_full_prompt, "poem_full");
            }
            return true;
        }

    }

    /**
     * After confirmation, PoemResourceManager.startDictDownload is called with the package name.
     * The row is not redrawn here, so any state change shown comes from the receiver.
     */
    private void showDeleteConfirm(int confirmRes, final String resName) {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessageRes(confirmRes);
        dialog.setNegativeRes(R.string.no);
        dialog.setPositiveRes(R.string.yes);
        dialog.setOnCancelClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnOkClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PoemResourceManager.startDictDownload(DownloadActivity.this, resName);
            }
        });
        dialog.show();
    }
    
    /**
     * Handles the external-app entry. If the app is installed, it is launched. Otherwise, after
     * the same mobile-data confirmation and connectivity recheck used for packages, a download
     * broadcast is sent.
     */
    class KkDictClickListener implements OnClickListener{
		final DownloadActivity activity = DownloadActivity.this;

		private KkDictClickListener() {}

		@Override
		public void onClick(View v) {
			if(v.equals(kkdictPackageView)){
				String pkgName = "com.kk.dict";
				if(PackageChecker.isPackageInstalled(DownloadActivity.this, pkgName)){
					PackageLauncher.launchPackage(DownloadActivity.this, pkgName);
				}	else if(NetworkUtils.isMobile(DownloadActivity.this)){
							final ConfirmDialog dialog = new ConfirmDialog(DownloadActivity.this);
							dialog.setMessageRes(R.string.mobiledata_download_kkdict_package);
							dialog.setNegativeRes(R.string.no);
							dialog.setPositiveRes(R.string.yes);
							dialog.setOnCancelClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							dialog.setOnOkClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									if (NetworkUtils.isConnected(DownloadActivity.this)) {
										// The URL is carried as an intent extra. setPackage limits
										// delivery to receivers inside this app, and the intent
										// goes through Context.sendBroadcast rather than
										// LocalBroadcastManager.
										String url = "https://updates.example/client/dispatch.do?app=kkdict&resource=kkdictapp&channel=androidpage&versionCode=1";
										Intent intent = new Intent("com.kk.poem.action_broadcast_download_file");
										intent.setPackage(getPackageName());
										intent.putExtra("param_download_url", url);
										sendBroadcast(intent);
										Toast.makeText(DownloadActivity.this, R.string.kkdict_download_start, Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(DownloadActivity.this,
												R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
									}
								}
							});
							dialog.show();
					  } else if (NetworkUtils.isConnected(DownloadActivity.this)) {
							// This branch covers a connected non-mobile network and sends the same
							// broadcast as the confirmed mobile-data path, without a prompt.
							String url = "https://updates.example/client/dispatch.do?app=kkdict&resource=kkdictapp&channel=androidpage&versionCode=1";
							Intent intent = new Intent("com.kk.poem.action_broadcast_download_file");
							intent.setPackage(getPackageName());
							intent.putExtra("param_download_url", url);
							sendBroadcast(intent);
							Toast.makeText(DownloadActivity.this, R.string.kkdict_download_start, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(DownloadActivity.this,
									R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
						}
				}
		}
	}

    /**
     * Order matters: views must exist before listeners are attached, the receiver must be
     * registered before the initial read so no broadcast is missed, and the read must come after
     * bindListeners so that row states override the flags the listeners enabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download);
        // Keeps the display awake while this window is shown, for as long as downloads or moves
        // are being watched.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        bindViews();
        bindListeners();
        registerDownloadReceiver();

        refreshPackageStates();	
    }

    @Override
    protected void onDestroy() {
        // The receiver is released only here, so rows keep updating while the activity is paused
        // or in the background.
        unregisterDownloadReceiver();

        super.onDestroy();
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	ErrorLogger.logEvent(this, "download_page_resume");
		// Saved brightness is applied on each resume, since another screen may have changed it.
		ScreenBrightness.applySavedBrightness(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
