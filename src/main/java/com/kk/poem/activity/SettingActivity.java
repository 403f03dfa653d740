/*
 * Binds every row and toggle of the settings screen to one click handler that dispatches by view
 * id. Both toggles are loaded from CacheDirProvider when the screen is built, and are written back
 * with an analytics event on each tap. A ShareManager is made the first time share is used and
 * then receives activity results, and the saved brightness is reapplied on each resume.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.provider.CacheDirProvider;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.ShareManager;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.ConfirmDialog;
import com.kk.poem.view.ShareDialog;

/**
 * The settings screen. Fonts, downloads, push, recommended apps and about open their own screens;
 * sharing the app goes through the share dialog, the official account through a prompt that
 * copies its name and opens Weixin. The two toggles are kept in the setting table.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null until the share row is first tapped; onActivityResult forwards results only once it
     * exists, and it is then reused for later shares.
     */
    ShareManager activityResultHelper;

    private ToggleButton openBbsToggle;
    private ToggleButton recordHistoryToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        TextView titleView = (TextView) findViewById(R.id.title_only_bar_name);
        titleView.setText(R.string.system_setting);
        TypefaceManager.applyTypeface(this, titleView);
        findViewById(R.id.title_only_bar_divider).setVisibility(View.VISIBLE);

        openBbsToggle = (ToggleButton) findViewById(R.id.setting_open_bbs_togglebutton_id);
        recordHistoryToggle = (ToggleButton) findViewById(R.id.setting_record_history_togglebutton_id);
        // Initial states come from the stored settings. setChecked does not fire the click
        // listener, and the listeners are attached only after this anyway.
        openBbsToggle.setChecked(CacheDirProvider.isOpenBbs(this));
        recordHistoryToggle.setChecked(CacheDirProvider.isRecordHistory(this));

        // The back image, every row and both toggles share this activity as their listener, and
        // onClick tells them apart by id.
        int[] ids = {R.id.image_back, R.id.setting_font_select_button_id,
                R.id.setting_functionpackagedownload_button_id, R.id.setting_functionpackagepush_button_id,
                R.id.setting_trade_button_id, R.id.setting_fenxiang_button_id, R.id.setting_weixin_button_id,
                R.id.setting_about_button_id, R.id.setting_open_bbs_togglebutton_id,
                R.id.setting_record_history_togglebutton_id};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on every resume, so the saved brightness holds again after returning from any
        // screen opened from here.
        ScreenBrightness.applySavedBrightness(this);
        ErrorLogger.logEvent(this, "setting_resume");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityResultHelper != null) {
            // Results are forwarded for every request code, after the base class has seen them.
            activityResultHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.setting_font_select_button_id:
                startActivity(new Intent(this, FontSettingActivity.class));
                break;
            case R.id.setting_functionpackagedownload_button_id:
                startActivity(new Intent(this, DownloadActivity.class));
                break;
            case R.id.setting_functionpackagepush_button_id:
                startActivity(new Intent(this, PushSettingActivity.class));
                break;
            case R.id.setting_trade_button_id:
                startActivity(new Intent(this, TradeActivity.class));
                break;
            case R.id.setting_about_button_id:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.setting_fenxiang_button_id:
                // Created before the dialog shows, so a share started through it has a receiver
                // for its result.
                if (activityResultHelper == null) {
                    activityResultHelper = new ShareManager(this);
                }
                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.setListener(new SettingShareItemListener(this));
                shareDialog.show();
                break;
            case R.id.setting_weixin_button_id:
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setMessageRes(R.string.setting_weixin_gongzhonghao_1);
                // Only the OK button gets a listener from this code; the other button gets no
                // handler here.
                dialog.setOnOkClickListener(new SettingShareDialogClickListener(this, dialog));
                dialog.show();
                break;
            case R.id.setting_open_bbs_togglebutton_id:
                // A ToggleButton flips its state before the click listener runs, so isChecked is
                // already the new state; tapping an unchecked toggle stores true.
                CacheDirProvider.setOpenBbs(this, openBbsToggle.isChecked());
                ErrorLogger.onEvent(this, "bbs_setting_show_entrance");
                break;
            case R.id.setting_record_history_togglebutton_id:
                CacheDirProvider.setRecordHistory(this, recordHistoryToggle.isChecked());
                ErrorLogger.onEvent(this, "setting_save_history");
                break;
            default:
                break;
        }
    }

    /**
     * Opens Weixin, where the copied account name can be searched.
     */
    final void openWeixinOfficial() {
        // Returns null when the package is not installed or has no launchable activity, which
        // leads to the not-installed toast.
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent == null) {
            showToast(R.string.wx_no_install);
            return;
        }
        startActivity(intent);
    }
}
