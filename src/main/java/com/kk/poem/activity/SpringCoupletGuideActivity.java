/*
 * Shows the Spring Festival couplet guide with a themed typeface and leaves it in one of two ways.
 * Tapping the button opens the couplet maker. Otherwise a runnable is posted to run three seconds
 * later with this activity. Both exits start their target with CLEAR_TOP and finish this screen.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.util.TypefaceManager;

/**
 * Spring Festival guide page: its button opens the couplet maker, otherwise it moves on to the
 * main screen by itself (SpringCoupletGuideRunnable).
 */
public class SpringCoupletGuideActivity extends BaseActivity implements View.OnClickListener {

    private Button guideButton;

    @Override
    public void onClick(View v) {
        if (v.equals(guideButton)) {
            // Ignores the tap once finish() has been called, so leaving the screen one way does
            // not also start the couplet maker.
            if (!isFinishing()) {
                Intent intent = new Intent(this, MakePoemTemplateActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spring_couplet_guide);
        guideButton = (Button) findViewById(R.id.couplet_guide_btn);
        TextView coupletText = (TextView) findViewById(R.id.couplet_text);
        TypefaceManager.applyTypeface(this, coupletText, guideButton);
        guideButton.setOnClickListener(this);
        // Delay in milliseconds. The runnable gets this activity so it can call openMainActivity.
        new Handler().postDelayed(new SpringCoupletGuideRunnable(this), 3000);
    }

    /**
     * CLEAR_TOP brings an existing MainActivity in the task to the front and removes the
     * activities above it, instead of stacking a new copy.
     */
    final void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
