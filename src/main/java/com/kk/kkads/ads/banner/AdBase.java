/*
 * Shared base for ad views: it builds the image views, containers, close button and indicator that
 * a subclass lays out, and turns a click on an ad item into an action chosen by its actionType.
 * Subclasses supply the activity reference, the tracker and openUrl; handleClick tells the caller
 * whether a callback URL should still be opened. buildIntent turns a flat JSON object into an
 * Intent whose "Activity" key names the target class and whose other keys become string extras.
 */
package com.kk.kkads.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kk.kkads.ads.AdItem;
import com.kk.kkads.ads.CircleView;
import com.kk.kkads.ads.CloseButton;
import com.kk.kkads.ads.ResultActivity;
import com.kk.kkads.util.AdSession;
import com.kk.kkads.util.CommonUtil;

import java.lang.ref.SoftReference;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AdBase {
    /**
     * A soft reference lets the activity be reclaimed under memory pressure, after which get()
     * returns null.
     */
    protected SoftReference<Activity> activityRef;
    protected String                  targetUrl;
    protected String                  actionType;
    protected AdSession               statsTracker;

    /**
     * Example: {"Activity":"a.B","k":"v"} gives an Intent for class a.B with the extra k="v". Any
     * exception, such as bad JSON, an unknown class or an empty object with no names, is logged
     * and yields null.
     */
    protected static Intent buildIntent(Context context, String parameters) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        try {
            JSONObject json          = new JSONObject(parameters);
            JSONArray  arrayNames    = json.names();

            for(int i = 0 ; i < arrayNames.length() ; i++) {
                String key   = arrayNames.getString(i);
                String value = json.getString(key);
                // Other keys may come before this one; the new Intent replaces the earlier one,
                // but the values gathered so far survive because the bundle is attached only after
                // the loop.
                if (key.equalsIgnoreCase("Activity")) {
                    Class<?> name = null;
                    if (value != null) {
                        if(!value.isEmpty()) {
                            name = Class.forName(value);
                        }
                    }
                    intent = new Intent(context,name);
                }
                else {
                    bundle.putString(key, value);
                }
            }

            intent  .putExtras(bundle);
        }
        catch (Exception e) {
            StackTraceElement tse = (new Throwable()).getStackTrace()[0];

            Log.e("ADS", "AdsView -- constructIntentFromJson [" + tse.getLineNumber() + "]   : " + e.toString() + "\n"
                    + parameters
                    + "  "
            );
            intent = null;
        }

        return intent;
    }

    /**
     * FIT_XY stretches the image to exactly the given width and height, ignoring its aspect ratio.
     */
    protected ImageView createImageView(Activity activity, int imageWidth, int imageHeight){
        ImageView ivTemp = new ImageView(activity);
        ivTemp.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(imageWidth,imageHeight);
        ivTemp.setLayoutParams(imageParams);

        return ivTemp;
    }

    /**
     * Pinned to the bottom-right corner, so it must be added to a RelativeLayout for these rules
     * to apply.
     */
    protected CloseButton createCloseButton(Activity activity){
        CloseButton closeButton = new CloseButton(activity);
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(closeButtonParams);

        return closeButton;
    }

    protected void openTarget(Activity activity, AdItem ad) {
        Intent intent = buildIntent(activity,ad.targetUrl);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    protected abstract void openUrl(String Url);

    /**
     * Mapping: actionType 1 opens targetUrl in ResultActivity, 2 hands it to openUrl, 3 starts the
     * Intent built from it as JSON, and 4 does nothing. Types 1 and 4 return false, while 2, 3, a
     * null item and unknown types return true.
     */
    protected boolean handleClick(AdItem currentAd) {
        boolean openCallbackUrl = true;

        if (currentAd == null) {
        } else if (currentAd.actionType == 1) {
            openCallbackUrl            = false;
            Intent intent = new Intent(activityRef.get(),ResultActivity.class);
            intent.putExtra(ResultActivity.EXTRA_URL, currentAd.targetUrl);
            activityRef.get().startActivity(intent);
        } else if (currentAd.actionType == 2) {
            openUrl(currentAd.targetUrl);
        } else if (currentAd.actionType == 3) {
            openTarget(activityRef.get(),currentAd);
        } else if (currentAd.actionType == 4) {
            openCallbackUrl = false;
        } else {
            StackTraceElement tse = (new Throwable()).getStackTrace()[0];
            Log.e("ADS", "SplashAds -- onClick[" + tse.getLineNumber() + "]  : ");
        }

        return openCallbackUrl;
    }

    protected RelativeLayout createContainer(Activity activity){
        RelativeLayout container = new RelativeLayout(activity);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        return container;
    }

    protected RelativeLayout createCenteredContainer(Activity activity){
        RelativeLayout container = new RelativeLayout(activity);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        container.setGravity(Gravity.CENTER);
        return container;
    }

    /**
     * A 16 dp square CircleView offset 3 dp from the top-left corner; RelativeLayout params mean
     * its parent must be a RelativeLayout.
     */
    protected CircleView createIndicator(Activity activity){
        final int size = CommonUtil.dpToPx(activity,16);
        CircleView indicator = new CircleView(activity,size);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size,size);
        params.topMargin = CommonUtil.dpToPx(activity,3);
        params.leftMargin = CommonUtil.dpToPx(activity,3);
        indicator.setLayoutParams(params);
        return indicator;
    }
}
