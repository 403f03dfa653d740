/*
 * Shows one image full screen from the URL in the bbs_param_user_portrait_url extra and closes on
 * a tap on either image view or on back. Loading waits until the window first gains focus. For
 * URLs on the recognised image hosts a 150-pixel-wide version goes into the small view and a
 * screen-width version into the large view; other URLs load unchanged into the small view only.
 */
package com.kk.poem.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.kk.poem.R;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.ScreenBrightness;
import com.polites.android.GestureImageView;

/**
 * 图片放大显示
 */
public class ScaleImageViewActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ScaleImageViewActivity";
    private String imageUrl;
    /**
     * Appended to a recognised image URL and followed by a width and a slash; a width of 1080
     * gives url + "?ips_thumbnail/0/w/1080/".
     */
    public static final String THUMBNAIL_PARAM_PREFIX = "?ips_thumbnail/0/w/";
    /**
     * Set on the first focus gain, so later focus changes do not load the images again.
     */
    private boolean loaded;
    private GestureImageView smallImageView;
    private GestureImageView largeImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_scale_image);
        imageUrl = getIntent().getStringExtra("bbs_param_user_portrait_url");
        // An empty or missing URL closes the activity before the views are bound.
        if (TextUtils.isEmpty(imageUrl)) {
            finish();
        } else {
            bindViews();
            ScreenBrightness.applySavedBrightness(this);
        }
    }

    private void bindViews() {
        smallImageView = (GestureImageView) findViewById(R.id.scale_image_small);
        largeImageView = (GestureImageView) findViewById(R.id.scale_image_large);
        findViewById(R.id.scale_image_small).setOnClickListener(this);
        findViewById(R.id.scale_image_large).setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !loaded) {
            loaded = true;
            loadImages();
        }
    }

    private void loadImages() {
        // load small and big image
        String url = imageUrl;
        // Only URLs that contain one of the listed host names get the width parameter, and only
        // this branch makes the large view visible.
        if (url.contains("images.example") || url.contains("images-cdn.example")
                || url.contains("images-cdn.example")) {
            String imageUrl160 = url + THUMBNAIL_PARAM_PREFIX + "150/";
            // The small version is centred at its own size, while the large one is scaled down to
            // fit inside the view.
            smallImageView.setScaleType(ImageView.ScaleType.CENTER);
            ImageLoaderHelper.getInstance(getApplicationContext()).displayImageResized(imageUrl160, smallImageView, 0);
            largeImageView.setVisibility(View.VISIBLE);
            largeImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            String suffix = THUMBNAIL_PARAM_PREFIX;
            // The large width is the screen width from CommonUtils, so 720 gives the suffix
            // "?ips_thumbnail/0/w/720/".
            int screenWidth = CommonUtils.getScreenWidth(this);
            suffix += screenWidth + "/";
            String originUrl = imageUrl + suffix;
            ImageLoaderHelper.getInstance(getApplicationContext()).displayImageResized(originUrl, largeImageView, 0);
        } else {
            smallImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ImageLoaderHelper.getInstance(getApplicationContext()).displayImageResized(url, smallImageView, 0);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // No enter animation and scaleimage_out on exit, the same as closing with a tap.
        overridePendingTransition(0, R.anim.scaleimage_out);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.scale_image_small:
            case R.id.scale_image_large:
                finish();
                overridePendingTransition(0, R.anim.scaleimage_out);
                break;

            default:
                break;
        }
    }

}
