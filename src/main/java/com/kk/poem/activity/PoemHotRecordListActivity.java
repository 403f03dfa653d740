/*
 * Hosts a PoemRecordListFragment for a list of poem readings and keeps the title in step with the
 * traditional-text setting. onCreate loads the FontConverter table, sets the title, registers with
 * SettingsNotifier and adds or reuses the fragment under contentTag. Leaving through the on-screen
 * back button or the system back key asks that fragment to release its player before the activity
 * finishes.
 */
package com.kk.poem.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.PoemRecordListFragment;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

/**
 * 热门朗读诗文列表
 */
public class PoemHotRecordListActivity extends BaseFragmentActivity
		implements View.OnClickListener, Observer {

	private ImageButton backButton;
	private TextView titleView;
	private FontConverter converter;

	private final String audioListUrl = "api/audio/poemAllAudioList.do";
	/**
	 * Shared by showRecordFragment and releaseRecordFragment; the release finds the shown fragment
	 * only because both use this tag.
	 */
	private final String contentTag = "record_content_tag";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_poem_hot_audio_list);

		converter = FontConverter.getInstance(getApplicationContext());
		try {
			converter.loadTable();
		} catch (IOException e) {
			StackTraceElement ele = new Throwable().getStackTrace()[0];
			String where = ele.getFileName() + ":" + ele.getLineNumber();
			ErrorLogger.logError(where, e.toString());
		}

		backButton = (ImageButton) findViewById(R.id.image_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title_only_bar_name);
		titleView.setText(R.string.new_audio_poem);
		findViewById(R.id.title_only_bar_divider).setVisibility(View.VISIBLE);

		TypefaceManager.applyTypeface(this, titleView);
		SettingsNotifier.getInstance().addObserver(this);
		if (NetworkUtils2.isUseTraditional(getApplicationContext())) {
			String text = getString(R.string.new_audio_poem);
			titleView.setText(converter.unmapString(text));
		}
		showRecordFragment();
		ScreenBrightness.applySavedBrightness(this);
	}

	@Override
	protected void onDestroy() {
		SettingsNotifier.getInstance().removeObserver(this);
		super.onDestroy();
	}

	/**
	 * A null event leaves the title untouched; state 1 shows the converted title and any other
	 * state the resource text.
	 */
	@Override
	public void update(Observable observable, Object data) {
		SettingsNotifier.SettingsEvent event = (SettingsNotifier.SettingsEvent) data;
		if (event != null) {
			if (event.getState() == 1) {
				String text = getString(R.string.new_audio_poem);
				titleView.setText(converter.unmapString(text));
			} else {
				titleView.setText(R.string.new_audio_poem);
			}
		}
	}

	/**
	 * 展示朗读Fragment
	 */
	private void showRecordFragment() {
		// A fragment already registered under contentTag, as after recreation, is reused and
		// reconfigured instead of a new one; replace then puts it in content_layout.
		// commitAllowingStateLoss lets this run even after state is saved, accepting that the
		// change may be lost if the activity is restored.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		PoemRecordListFragment fragment = (PoemRecordListFragment) fm.findFragmentByTag(contentTag);
		if (fragment == null) {
			fragment = new PoemRecordListFragment();
		}
		fragment.setMode(3);
		fragment.setShowRecommend(true);
		fragment.setBaseUrl("http://forum.example/api/audio/poemAllAudioList.do");
		ft.replace(R.id.content_layout, fragment, contentTag);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Does nothing when no fragment is registered under contentTag.
	 */
	private void releaseRecordFragment() {
		FragmentManager fm = getSupportFragmentManager();
		PoemRecordListFragment fragment = (PoemRecordListFragment) fm.findFragmentByTag(contentTag);
		if (fragment != null) {
			fragment.releasePlayer();
		}
	}

	/**
	 * Routes the system back key through the back button's click so the player is released the
	 * same way; without a button the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		if (backButton != null) {
			backButton.performClick();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(backButton)) {
			releaseRecordFragment();
			finish();
		}
	}
}
