/*
 * Base for fragment activities that sends push-start, page-tracking and error-log lifecycle calls.
 * On qualifying devices it also gives them a translucent status bar whose dark mode follows night
 * mode. onCreate makes the bar translucent and stores the dark-mode flag through refreshStatusBar.
 * onResume then applies that flag and the shouldFitSystemWindows choice, so the flag must be set
 * before the activity resumes. Subclasses override shouldFitSystemWindows or call setStatusBarFlag
 * to change what onResume applies.
 */
package com.kk.poem.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.provider.CacheDirProvider;
import com.kk.poem.util.AppState;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.view.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public abstract class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Dark-mode argument for StatusBarUtil. It is false until refreshStatusBar or a subclass sets
	 * it, and only onResume reads it.
	 */
	private boolean statusBarFlag;

	@TargetApi(14)
	private void applySystemWindowsFit(boolean isEnable) {
		try {
			if (Build.VERSION.SDK_INT >= 14) {
				View rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
				if (rootView != null) {
					rootView.setFitsSystemWindows(isEnable);
				}
			}
		} catch (Exception e) {
			StackTraceElement[] ses = new Throwable().getStackTrace();
			StackTraceElement thisses = ses[ses.length - ses.length];
			String file = thisses.getFileName();
			int line = thisses.getLineNumber();
			String where = file + ":" + line;
			String error = e.toString();
		}
	}

	protected void refreshStatusBar() {
		// Night mode maps to false and day mode to true, for the setStatusBarDarkMode call in
		// onResume.
		if (CacheDirProvider.isNightMode()) {
			setStatusBarFlag(false);
		} else {
			setStatusBarFlag(true);
		}
	}

	protected void showToast(int textResId) {
		Toast.makeText(this, textResId, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void setStatusBarFlag(boolean flag) {
		statusBarFlag = flag;
	}

	protected boolean shouldFitSystemWindows() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		// All three branches do the same work, so translucency is enabled in debug mode, on
		// devices accepted by CommonUtils.isMeizuKitKatOrLater, and on API 23 and above.
		if (AppState.debugMode) {
			StatusBarUtil.setStatusBarTranslucent(true, this);
			refreshStatusBar();
		} else if (CommonUtils.isMeizuKitKatOrLater()) {
			StatusBarUtil.setStatusBarTranslucent(true, this);
			refreshStatusBar();
		} else if (Build.VERSION.SDK_INT >= 23) {
			StatusBarUtil.setStatusBarTranslucent(true, this);
			refreshStatusBar();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page is keyed by the concrete subclass name, matching the key that onResume passes
		// to onPageStart.
		MobclickAgent.onPageEnd(getClass().getName());
		ErrorLogger.onActivityPaused(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
		ErrorLogger.onActivityResumed(this);
		ErrorLogger.logEvent(this, "true_activity_resume");
		// Uses the same conditions as onCreate, so the flag is applied only where the bar was made
		// translucent; running on every resume reapplies it after returning from another screen.
		if (AppState.debugMode) {
			StatusBarUtil.setStatusBarDarkMode(statusBarFlag, this);
			applySystemWindowsFit(shouldFitSystemWindows());
		} else if (CommonUtils.isMeizuKitKatOrLater()) {
			StatusBarUtil.setStatusBarDarkMode(statusBarFlag, this);
			applySystemWindowsFit(shouldFitSystemWindows());
		} else if (Build.VERSION.SDK_INT >= 23) {
			StatusBarUtil.setStatusBarDarkMode(statusBarFlag, this);
			applySystemWindowsFit(shouldFitSystemWindows());
		}
	}
}
