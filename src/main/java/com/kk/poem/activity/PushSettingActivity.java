/*
 * Turns forum push reception, notification sound and notification vibration on or off, and applies
 * each change to a push SDK as well as saving it. The forum toggle registers or unregisters
 * MiPushClient, and the other two set PushAgent flags, passing 1 for on and 2 for off. onCreate
 * loads the FontConverter table before bindViews because the title may be passed through
 * unmapString there. The activity observes SettingsNotifier from onCreate until onDestroy.
 */
package com.kk.poem.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.provider.CacheDirProvider;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.TypefaceManager;
import com.umeng.message.PushAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

/**
 * Push notification settings. The toggles are read from CacheDirProvider on open and written back
 * on each click; the title re-renders when a settings event arrives.
 */
public class PushSettingActivity extends BaseActivity implements View.OnClickListener, Observer {
    private ToggleButton receiveBbsToggle;
    private ToggleButton voiceToggle;
    private ToggleButton vibrateToggle;
    private ImageButton backButton;
    private TextView titleView;
    /**
     * Shared FontConverter obtained in onCreate; here it only converts the title text.
     */
    private FontConverter pushHelper;

    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.image_back);
        titleView = (TextView) findViewById(R.id.title_only_bar_name);

        titleView.setText(R.string.push_setting);
        View divider = findViewById(R.id.title_only_bar_divider);
        divider.setVisibility(View.VISIBLE);

        receiveBbsToggle = (ToggleButton) findViewById(R.id.setting_receive_bbs_togglebutton_id);
        voiceToggle = (ToggleButton) findViewById(R.id.setting_receive_voice_togglebutton_id);
        vibrateToggle = (ToggleButton) findViewById(R.id.setting_receive_vibrate_togglebutton_id);
        backButton.setOnClickListener(this);
        receiveBbsToggle.setOnClickListener(this);
        voiceToggle.setOnClickListener(this);
        vibrateToggle.setOnClickListener(this);

        // Checked states come from the saved values, so the toggles show what was stored before
        // any click.
        boolean receiveBbs = CacheDirProvider.isReceiveBbs(this);
        receiveBbsToggle.setChecked(receiveBbs);
        boolean voice = CacheDirProvider.isReceiveVoice(this);
        voiceToggle.setChecked(voice);
        boolean vibrate = CacheDirProvider.isReceiveVibrate(this);
        vibrateToggle.setChecked(vibrate);

        // When NetworkUtils2.isTraditionalChinese reports true the title is rewritten through
        // applyFitsSystemWindows(true); otherwise it keeps the plain push_setting text set above.
        if (NetworkUtils2.isTraditionalChinese(getApplicationContext())) {
            applyFitsSystemWindows(true);
        }

        TypefaceManager.applyTypeface(this, titleView);
    }

    /**
     * With true the push_setting string goes through pushHelper.unmapString before it is shown;
     * with false the plain string is shown, which is how update restores it.
     */
    private void applyFitsSystemWindows(boolean fitSystemWindow) {
        String push_setting = getString(R.string.push_setting);
        String display = push_setting;
        if (fitSystemWindow) {
            display = pushHelper.unmapString(display);
        }
        titleView.setText(display);
    }

    @Override
    public void onClick(View v) {
        // A ToggleButton flips its checked state before its click listener runs, so each isChecked
        // below reads the new value.
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(receiveBbsToggle)) {
            boolean checked = receiveBbsToggle.isChecked();
            CacheDirProvider.setReceiveBbs(this, checked);
            // Turning forum reception on registers with MiPushClient using an app id and key;
            // turning it off unregisters.
            if (checked) {
                MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            } else {
                MiPushClient.unregisterPush(this);
            }
            ErrorLogger.onEvent(this, "bbs_setting_receive");
        } else if (v.equals(voiceToggle)) {
            boolean checked = voiceToggle.isChecked();
            if (checked) {
                PushAgent.getInstance(this).setNotificationPlaySound(1);
            } else {
                PushAgent.getInstance(this).setNotificationPlaySound(2);
            }
            CacheDirProvider.setReceiveVoice(this, checked);
            ErrorLogger.onEvent(this, "bbs_push_voice");
        } else if (v.equals(vibrateToggle)) {
            boolean checked = vibrateToggle.isChecked();
            if (checked) {
                PushAgent.getInstance(this).setNotificationPlayVibrate(1);
            } else {
                PushAgent.getInstance(this).setNotificationPlayVibrate(2);
            }
            CacheDirProvider.setReceiveVibrate(this, checked);
            ErrorLogger.onEvent(this, "bbs_push_vibrate");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_setting);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pushHelper = FontConverter.getInstance(getApplicationContext());
        try {
            pushHelper.loadTable();
        } catch (IOException e) {
            // A failed table load is only logged with this method's file and line, and the screen
            // still opens.
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            String fileinfo = ste.getFileName() + ":" + ste.getLineNumber();
            ErrorLogger.logError(fileinfo, e.toString());
        }
        // Registered before bindViews and unregistered in onDestroy, so update is not called after
        // destruction.
        SettingsNotifier.getInstance().register(this);
        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved brightness is reapplied each time the activity comes back to the front.
        ScreenBrightness.applySavedBrightness(this);
    }

    @Override
    protected void onDestroy() {
        SettingsNotifier.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        TypefaceManager.applyTypeface(this, titleView);
        SettingsNotifier.SettingsEvent event = (SettingsNotifier.SettingsEvent) data;
        boolean fitSystemWindows = event.getType() == 1;
        applyFitsSystemWindows(fitSystemWindows);
    }
}
