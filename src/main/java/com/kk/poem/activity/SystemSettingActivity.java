/*
 * Shows a prompt with OK and Cancel and logs an analytics event on every resume. OK opens this
 * app's details page in the system settings. Either button then closes the prompt.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;

/**
 * Dialog-style prompt that WorkService opens once a day: it offers the app's page in the system
 * settings, where notifications and permissions are allowed.
 */
public class SystemSettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_setting);
        findViewById(R.id.button_ok).setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ErrorLogger.logEvent(this, "system_setting_resume");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_ok) {
            // The package: URI with this app's package name tells Settings which app's details
            // page to open. NEW_TASK starts it in a task of its own.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // Runs for both buttons, so the prompt closes whether or not the settings page was opened.
        finish();
    }
}
