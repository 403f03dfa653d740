/*
 * Base for the app's screens. On create it notifies the push agent and, in debug mode, on Meizu
 * KitKat or later, or on API 23+, makes the status bar translucent and picks its tint from night
 * mode. Each resume reapplies the dark-mode flag and fitsSystemWindows under those same
 * conditions, and pause and resume report page analytics under the class name.
 */
package com.kk.poem.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.provider.CacheDirProvider;
import com.kk.poem.util.AppState;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.view.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public abstract class BaseActivity extends Activity {
	
	/**
	 * True outside night mode. Read in onResume and passed to setStatusBarDarkMode.
	 */
	private boolean statusBarTinted;
	
	/**
	 * Sets the flag on the first child of the content root so that its content is laid out clear
	 * of the translucent status bar. Any exception is caught and dropped.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void applyFitsSystemWindows(boolean fits) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				ViewGroup contentParent = (ViewGroup) findViewById(android.R.id.content);
				if (contentParent.getChildAt(0) != null) {
					contentParent.getChildAt(0).setFitsSystemWindows(fits);
				}
				
			}
		} catch (Exception e1) {
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			String msg = ste.getFileName() + ":" + ste.getLineNumber();
			e1.toString();
		}
	}
	
	protected void setStatusBarTinted(boolean statusBarTinted) {
		this.statusBarTinted = statusBarTinted;
	}
	
	protected void showToastRes(int msgId) {
		Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(int msgId) { showToastRes(msgId); }
	protected void showToast2(int msgId) { showToastRes(msgId); }

	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Subclasses return false to draw under the status bar.
	 */
	protected boolean shouldFitSystemWindows() {
		return true;
	}
	
	protected void updateStatusBarStyle() {
		if (CacheDirProvider.isNightMode()) {
			setStatusBarTinted(false);
		} else {
			setStatusBarTinted(true);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();

		// These are the same three conditions that onResume checks before applying the style.
		if (AppState.debugMode || CommonUtils.isMeizuKitKatOrLater() || Build.VERSION.SDK_INT >= 23) {
			StatusBarUtil.setStatusBarTranslucent(true, this);
			updateStatusBarStyle();
		}

	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page under the same class name that onResume started it with.
		MobclickAgent.onPageEnd(getClass().getName());
		ErrorLogger.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
		ErrorLogger.onResume(this);
		
		ErrorLogger.onEvent(this, "true_activity_resume");

		if (AppState.debugMode) {
			StatusBarUtil.setStatusBarDarkMode(statusBarTinted, this);
			applyFitsSystemWindows(shouldFitSystemWindows());
		} else if(CommonUtils.isMeizuKitKatOrLater()) {
			StatusBarUtil.setStatusBarDarkMode(statusBarTinted, this);
			applyFitsSystemWindows(shouldFitSystemWindows());
		} else if (Build.VERSION.SDK_INT >= 23) {
			StatusBarUtil.setStatusBarDarkMode(statusBarTinted, this);
			applyFitsSystemWindows(shouldFitSystemWindows());
		}
	}
}
