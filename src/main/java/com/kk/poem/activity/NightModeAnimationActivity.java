package com.kk.poem.activity;

import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.kk.poem.R;

/**
 * Shown between the drawer's night-mode toggle and the recreated main screen: the icon of the new
 * mode fades in, stays for a moment (NightModeAnimationEndListener), fades out and hands over to
 * MainActivity (NightModeToMainListener).
 */
public class NightModeAnimationActivity extends BaseActivity {
    private static final long FADE_MILLIS = 600;

    private ImageView modeImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.night_mode_animation);
        // The extra holds the mode before the switch, so the other mode's icon is shown.
        boolean wasNight = getIntent().getBooleanExtra("param_poem_night_mode", false);
        modeImage = (ImageView) findViewById(R.id.night_mode_image);
        modeImage.setImageResource(wasNight ? R.drawable.day_theme_icon : R.drawable.night_theme_icon);

        // Fade-in and fade-out take FADE_MILLIS each, so the icon is on screen for at least 1200
        // ms plus the pause between them.
        Animation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(FADE_MILLIS);
        fadeIn.setAnimationListener(new NightModeAnimationEndListener(this));
        modeImage.startAnimation(fadeIn);
    }

    final void startFadeOut() {
        Animation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(FADE_MILLIS);
        // Keeps the icon fully transparent after the fade, so it does not flash back before
        // MainActivity takes over.
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new NightModeToMainListener(this));
        modeImage.startAnimation(fadeOut);
    }
}
