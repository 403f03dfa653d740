/*
 * Shows two audio tabs in a ViewPager, with downloaded audio on page 0 and all poem audio on page
 * 1, and tab labels whose bottom line marks the current page. Tab clicks move the pager and page
 * swipes move the underline, both through switchTab. Labels can be passed through FontConverter,
 * whose table onCreate loads before initViews. The activity registers with SettingsNotifier to
 * restyle and relabel on settings events, and with a local broadcast that closes it when text size
 * is reset by configuration. onDestroy undoes both registrations.
 */
package com.kk.poem.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.DownloadedAudioFragment;
import com.kk.poem.view.PoemAudioFragment;
import com.kk.poem.view.ScrollableViewPager;
import com.kk.poem.view.TextViewBottomLine;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

public class AudioDownloadActivity extends BaseFragmentActivity implements View.OnClickListener, Observer {

	private ScrollableViewPager viewPager;
	private TabPagerAdapter pagerAdapter;
	
	private TextView titleView;
	private TextViewBottomLine downloadedTabBtn;
	private TextViewBottomLine allAudioTabBtn;
	
	private boolean networkAllowed;
	
	/**
	 * The FontConverter instance from getInstance; updateTexts uses it to convert label strings
	 * when conversion is on.
	 */
	private FontConverter audioManager;
	
	private TextSizeResetReceiver textSizeReceiver;
	
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Keeps the underline in step when the page changes by swipe; page 0 is the downloaded tab
		 * and any other page is the all-audio tab.
		 */
		@Override
		public void onPageSelected(int page) {
			if (page == 0) {
				switchTab(downloadedTabBtn, allAudioTabBtn);
			} else {
				switchTab(allAudioTabBtn, downloadedTabBtn);
			}
		}
	}
	
	private void switchTab(TextViewBottomLine selectedTab, 
			TextViewBottomLine unselectedTab) {
		selectedTab.showBottomLine();
		unselectedTab.hideBottomLine();
	}
	
	/**
	 * FragmentPagerAdapter calls getItem only when it holds no fragment for a position, so each
	 * call here builds a fresh fragment.
	 */
	private class TabPagerAdapter extends FragmentPagerAdapter {
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				return new DownloadedAudioFragment();
			} else {
				return new PoemAudioFragment();
			}
		}
	}
	
	/**
	 * data must be a SettingsNotifier.SettingsEvent, or the cast fails. The typeface is reapplied
	 * to all three labels, which are converted when the event type is 1 and restored to the plain
	 * resource strings otherwise.
	 */
	@Override
	public void update(Observable observable, Object data) {
		TypefaceManager.applyTypeface(getApplicationContext(), titleView, downloadedTabBtn.getTextView(),
				allAudioTabBtn.getTextView());
		updateTexts(((SettingsNotifier.SettingsEvent) data).getType() == 1);
		
	}
	
	/**
	 * When traditional is true, all three labels go through the converter, whose table is loaded in
	 * onCreate.
	 */
	private void updateTexts(boolean traditional) {
    	// Each label is fetched from resources again, so turning conversion off restores the
    	// original text instead of working on an already converted string.
    	String resStr = getString(R.string.slid_audio);
    	if (traditional) {
			resStr = audioManager.convert(resStr);
		}
    	titleView.setText(resStr);
        
		//下载分支
        resStr = getString(R.string.audio_downloaded);
		if (traditional) {
			resStr = audioManager.convert(resStr);
		}
		downloadedTabBtn.setText(resStr);
		//全部分支
		resStr = getString(R.string.audio_all);
		if (traditional) {
			resStr = audioManager.convert(resStr);
		}
		allAudioTabBtn.setText(resStr);
    }

	private void initViews() {
		findViewById(R.id.image_back).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title_only_bar_name);
		titleView.setText(R.string.slid_audio);
		downloadedTabBtn = (TextViewBottomLine) findViewById(R.id.audio_downloaded_btn);
		allAudioTabBtn = (TextViewBottomLine) findViewById(R.id.all_audio_btn);
		
		downloadedTabBtn.setOnClickListener(this);
		allAudioTabBtn.setOnClickListener(this);
		
		downloadedTabBtn.showBottomLine();
		allAudioTabBtn.hideBottomLine();
		
		if (NetworkUtils2.isTraditionalChinese(getApplicationContext())) {
			networkAllowed = true;
		}
		
		viewPager = (ScrollableViewPager) findViewById(R.id.audio_viewPager);
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		
		// Once registered, update can be called, so titleView and both tabs are bound before this
		// point.
		SettingsNotifier.getInstance().register(this);
		
		
		// The initial label conversion follows the traditional-script setting (NetworkUtils2), not
		// the settings event type used later.
		if (NetworkUtils2.isTraditionalChinese(getApplicationContext())) {
			updateTexts(true);
		} else {
			updateTexts(false);
		}
		
        TypefaceManager.applyTypeface(getApplicationContext(), titleView, downloadedTabBtn.getTextView(),
        		allAudioTabBtn.getTextView());
        
        registerTextSizeReceiver();
		
	}
	
	/**
	 * Registered through LocalBroadcastManager, so only broadcasts sent through the same local
	 * manager in this process reach the receiver.
	 */
	private void registerTextSizeReceiver() {
		IntentFilter  filter = new IntentFilter();
		filter.addAction("com.kk.poem.action.broadcast_text_size_reset_by_configuration");
		textSizeReceiver = new TextSizeResetReceiver();
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(textSizeReceiver, filter);
	}
	
	/**
	 * Skipped when no receiver was created.
	 */
	private void unregisterTextSizeReceiver() {
		if (textSizeReceiver != null) {
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(textSizeReceiver);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.audio_downloaded_btn:
			switchTab(downloadedTabBtn, allAudioTabBtn);
			// When the page actually changes, setCurrentItem also fires onPageSelected, which
			// repeats the same underline change.
			viewPager.setCurrentItem(0, true);
			break;
		case R.id.all_audio_btn:
			switchTab(allAudioTabBtn, downloadedTabBtn);
			viewPager.setCurrentItem(1, true);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_audio_download);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		audioManager = FontConverter.getInstance(getApplicationContext());
		// A failed table load is logged and setup continues, so the screen still opens.
		try {
			audioManager.loadTable();
		} catch (IOException e) {
			// The top frame of a new Throwable is this onCreate, so the logged location is this
			// file and line.
			StackTraceElement stackElement = new Throwable().getStackTrace()[0];
	        ErrorLogger.logError(stackElement.getFileName() + ":" + stackElement.getLineNumber(), e.toString());
		}
        initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops settings events from reaching the destroyed activity.
		SettingsNotifier.getInstance().unregister(this);
		
		unregisterTextSizeReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ScreenBrightness.applySavedBrightness(this);
	}
	
	private class TextSizeResetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// When this action arrives the screen is finished rather than relabelled at the new
			// text size.
			if (intent.getAction().equals(
					"com.kk.poem.action.broadcast_text_size_reset_by_configuration")) {
				finish();
			}
		}
	}
}
