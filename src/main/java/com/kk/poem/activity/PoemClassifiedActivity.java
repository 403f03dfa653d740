/*
 * Hosts a five-tab filter screen: a ViewPager whose adapter creates one fragment per tab, and five
 * TextViewBottomLine tabs whose highlight is kept in step with the pager both on tap (onClick) and
 * on swipe (PageChangeListener). The title and tab labels come from string resources and are run
 * through FontConverter when the traditional-text setting is on, both at creation and whenever
 * SettingsNotifier reports a change through update. The clear button broadcasts and stores an
 * all-poems Condition and resets the selection in each tab fragment. onCreate registers the
 * settings observer and a local text-size receiver, and onDestroy removes both.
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
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.bean.Condition;
import com.kk.poem.util.ClassifiedConditionStore;
import com.kk.poem.util.ConditionStore;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.TextViewBottomLine;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

/**
 * 描述：诗文分类筛选
 */
public class PoemClassifiedActivity extends BaseFragmentActivity
		implements View.OnClickListener, Observer {

	private static final String TAG = "PoemClassifiedActivity";
	private ViewPager viewPager;
	private ClassifiedPagerAdapter pagerAdapter;

	private TextViewBottomLine chaodaiButton;
	private TextViewBottomLine zuozheButton;
	private TextViewBottomLine fenleiButton;
	private TextViewBottomLine congshuButton;
	private TextViewBottomLine kebenButton;
	/**
	 * Holds the five tabs in pager order, so the index equals the page position; onCreate must
	 * fill every slot before the first selectTab, because selectTab calls equals on each element
	 * and a null slot would throw.
	 */
	private TextViewBottomLine[] tabButtons = new TextViewBottomLine[5];

	private TextView titleView;
	private TextSizeReceiver textSizeReceiver;

	/**
	 * Highlights the given tab and unhighlights the other four; the argument must be one of the
	 * tabButtons entries, otherwise all five are unhighlighted and only the argument is marked.
	 */
	private void selectTab(TextViewBottomLine selectedButton) {
		selectedButton.setSelectedState();
		for (TextViewBottomLine button : tabButtons) {
			if (!button.equals(selectedButton)) {
				button.setUnselectedState();
			}
		}
	}

	/**
	 * Shared converter; its table is loaded in onCreate before updateTexts first reads it through
	 * unmapString.
	 */
	private FontConverter converter;

	/**
	 * Sets the title and the five tab labels, converted through FontConverter.unmapString when
	 * traditional is true. It rebuilds every label from the string resources, so calling it
	 * again with false restores the original text.
	 */
	private void updateTexts(boolean traditional) {
		final int textId = R.string.shaixuan;
		String text = getString(textId);
		if (traditional) {
			text = converter.unmapString(text);
		}
		titleView.setText(text);//筛选

		String chaodai = getString(R.string.chaodai_s);
		String zuozhe = getString(R.string.zuozhe_s);
		String leixing = getString(R.string.leixing_s);
		String shiji = getString(R.string.shiji_s);
		String keben = getString(R.string.jiaocai_s);
		if (traditional) {
			chaodai = converter.unmapString(chaodai);
			zuozhe = converter.unmapString(zuozhe);
			leixing = converter.unmapString(leixing);
			shiji = converter.unmapString(shiji);
			keben = converter.unmapString(keben);
		}

		chaodaiButton.setText(chaodai);//朝代
		zuozheButton.setText(zuozhe);//作者
		fenleiButton.setText(leixing);//类型
		congshuButton.setText(shiji);//诗集
		kebenButton.setText(keben);//教材
	}

	/**
	 * Creates a new fragment for each position: 0 dynasty, 1 author, 2 type (served by
	 * ClassifiedChaodaiFragment), 3 collection, 4 textbook, matching tabButtons and the checks in
	 * refreshFragments. Any position from 4 up falls to KebenFragment.
	 */
	private class ClassifiedPagerAdapter extends FragmentPagerAdapter {

		public ClassifiedPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Must stay equal to the length of tabButtons and the loop bound in refreshFragments,
			// which all assume five pages.
			return 5;
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				return new ChaodaiFragment();
			} else if (position == 1) {
				return new ClassifiedZuozheFragment();
			} else if (position == 2) {
				return new ClassifiedChaodaiFragment();
			} else if (position == 3) {
				return new CongshuFragment();
			} else {
				return new KebenFragment();
			}
		}
	}

	/**
	 * Keeps the tab highlight in step with swipes; only onPageSelected acts, and the two scroll
	 * callbacks are left empty.
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// For positions 0 to 4 the matching tab is highlighted and the pager is asked to show
			// that same page; any other position is ignored.
			if (position == 0) {
				selectTab(chaodaiButton);
				viewPager.setCurrentItem(0, true);
			} else if (position == 1) {
				selectTab(zuozheButton);
				viewPager.setCurrentItem(1, true);
			} else if (position == 2) {
				selectTab(fenleiButton);
				viewPager.setCurrentItem(2, true);
			} else if (position == 3) {
				selectTab(congshuButton);
				viewPager.setCurrentItem(3, true);
			} else if (position == 4) {
				selectTab(kebenButton);
				viewPager.setCurrentItem(4, true);
			}
		}
	}

	/**
	 * Listens on the app-wide LocalBroadcastManager for the text-size reset action; the receiver
	 * is kept in a field so unregisterTextSizeReceiver can remove the same instance.
	 */
	private void registerTextSizeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kk.poem.action.broadcast_text_size_reset_by_configuration");
		textSizeReceiver = new TextSizeReceiver();
		LocalBroadcastManager.getInstance(
				getApplicationContext()).registerReceiver(textSizeReceiver, filter);
	}

	private void unregisterTextSizeReceiver() {
		// The field stays null if onCreate never reached registerTextSizeReceiver, in which case
		// there is nothing to unregister.
		if (textSizeReceiver != null) {
			LocalBroadcastManager.getInstance(
					getApplicationContext()).unregisterReceiver(textSizeReceiver);
		}
	}

	/**
	 * Closes this screen when the text size is reset through configuration; the filter admits only
	 * that one action, and the equals check repeats it.
	 */
	private class TextSizeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("com.kk.poem.action.broadcast_text_size_reset_by_configuration")) {
				finish();
			}
		}
	}

	/**
	 * Resets filtering to all poems: broadcasts a Condition whose mAll is all_poems under the
	 * condition-param action, resets each tab's selection, saves that Condition through
	 * ConditionStore, clears the ClassifiedConditionStore entry and confirms with a toast. Only
	 * mAll is set; the other Condition fields keep what the no-argument constructor gives them.
	 */
	private void clearCondition() {
		Condition condition = new Condition();
		condition.mAll = "all_poems";

		Intent intent = new Intent("com.kk.poem.action.broadcast_condition_param");
		Bundle bundle = new Bundle();
		bundle.putParcelable("condition", condition);
		intent.putExtras(bundle);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
		refreshFragments();
		Context context = getApplicationContext();
		ConditionStore.saveCondition(context, condition);
		ClassifiedConditionStore.clearClassifiedCondition(context);
		showToast(R.string.shaixuan_clear_success);
	}

	/**
	 * Calls resetSelection on the fragment at each of the five positions. instantiateItem is used
	 * to reach them because FragmentPagerAdapter returns the fragment already attached for a
	 * position and otherwise creates one through getItem; the instanceof checks skip any position
	 * whose fragment is not the type getItem gives for it. Nothing happens if the pager has no
	 * adapter.
	 */
	private void refreshFragments() {
		FragmentPagerAdapter adapter = (FragmentPagerAdapter) viewPager.getAdapter();
		if (adapter != null) {
			for (int i = 0; i < 5; i++) {
				Object obj = adapter.instantiateItem(viewPager, i);
				if (obj != null && obj instanceof Fragment) {
					Fragment fragment = (Fragment) obj;
					if (i == 0) {//朝代
						if (fragment instanceof ChaodaiFragment) {
							ChaodaiFragment chaodaiFragment = (ChaodaiFragment) fragment;
							chaodaiFragment.resetSelection();
						}
					} else if (i == 1) {//作者
						if (fragment instanceof ClassifiedZuozheFragment) {
							ClassifiedZuozheFragment classifiedZuozheFragment = (ClassifiedZuozheFragment) fragment;
							classifiedZuozheFragment.resetSelection();
						}
					} else if (i == 2) {//类型
						if (fragment instanceof ClassifiedChaodaiFragment) {
							ClassifiedChaodaiFragment classifiedChaodaiFragment = (ClassifiedChaodaiFragment) fragment;
							classifiedChaodaiFragment.resetSelection();
						}
					} else if (i == 3) {//诗集
						if (fragment instanceof CongshuFragment) {
							CongshuFragment congshuFragment = (CongshuFragment) fragment;
							congshuFragment.resetSelection();
						}
					} else if (i == 4) {//教材
						if (fragment instanceof KebenFragment) {
							KebenFragment kebenFragment = (KebenFragment) fragment;
							kebenFragment.resetSelection();
						}
					}
				}
			}
		}
	}

	/**
	 * Handles the back image, the clear button and the five tabs; each tab case highlights itself
	 * and then smooth-scrolls the pager to its index, which also fires onPageSelected when the
	 * page actually changes.
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
			case R.id.image_back:
				finish();
				break;
			case R.id.clear_classified_btn://清空已选内容
				clearCondition();
				break;
			case R.id.poem_main_chaodai_btn:
				selectTab(chaodaiButton);
				viewPager.setCurrentItem(0, true);
				break;
			case R.id.poem_main_zuozhe_btn:
				selectTab(zuozheButton);
				viewPager.setCurrentItem(1, true);
				break;
			case R.id.poem_main_fenlei_btn:
				selectTab(fenleiButton);
				viewPager.setCurrentItem(2, true);
				break;
			case R.id.poem_main_congshu_btn:
				selectTab(congshuButton);
				viewPager.setCurrentItem(3, true);
				break;
			case R.id.poem_main_keben_btn:
				selectTab(kebenButton);
				viewPager.setCurrentItem(4, true);
				break;
			default:
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_poem_classified);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new ClassifiedPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());

		View backButton = findViewById(R.id.image_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title_name);
		TextView clearButton = (TextView) findViewById(R.id.clear_classified_btn);//清空已选内容
		clearButton.setOnClickListener(this);

		chaodaiButton = (TextViewBottomLine) findViewById(R.id.poem_main_chaodai_btn);//朝代
		zuozheButton = (TextViewBottomLine) findViewById(R.id.poem_main_zuozhe_btn);//作者
		fenleiButton = (TextViewBottomLine) findViewById(R.id.poem_main_fenlei_btn);//类型
		congshuButton = (TextViewBottomLine) findViewById(R.id.poem_main_congshu_btn);//诗集
		kebenButton = (TextViewBottomLine) findViewById(R.id.poem_main_keben_btn);//教材

		chaodaiButton.setOnClickListener(this);
		zuozheButton.setOnClickListener(this);
		fenleiButton.setOnClickListener(this);
		congshuButton.setOnClickListener(this);
		kebenButton.setOnClickListener(this);

		tabButtons[0] = chaodaiButton;
		tabButtons[1] = zuozheButton;
		tabButtons[2] = fenleiButton;
		tabButtons[3] = congshuButton;
		tabButtons[4] = kebenButton;

		// Highlights the first tab to match page 0; this needs the array filled just above.
		selectTab(chaodaiButton);

		// A table load failure is only logged, with the file name and line taken from the current
		// stack frame, and setup goes on with the converter as it is.
		converter = FontConverter.getInstance(getApplicationContext());
		try {
			converter.loadTable();
		} catch (IOException e) {
			StackTraceElement ele = new Throwable().getStackTrace()[0];
			String where = ele.getFileName() + ":" + ele.getLineNumber();
			ErrorLogger.logError(where, e.toString());
		}
		// Once registered, update may be called at any time, so titleView and all five tab fields
		// must already be set by this point; the registration is undone in onDestroy.
		SettingsNotifier.getInstance().addObserver(this);
		if (NetworkUtils2.isUseTraditional(getApplicationContext())) {
			updateTexts(true);
		} else {
			updateTexts(false);
		}
		TypefaceManager.applyTypeface(getApplicationContext(), titleView, clearButton, chaodaiButton.getTextView(),
				zuozheButton.getTextView(), fenleiButton.getTextView(),
				congshuButton.getTextView(), kebenButton.getTextView());

		// Registered last and removed again in onDestroy.
		registerTextSizeReceiver();
	}

	@Override
	protected void onDestroy() {
		SettingsNotifier.getInstance().removeObserver(this);
		unregisterTextSizeReceiver();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reapplies the saved screen brightness on every resume, not only on creation.
		ScreenBrightness.applySavedBrightness(this);
	}

	/**
	 * Called by SettingsNotifier on a settings change: reapplies the typeface to the title and
	 * tabs, then redraws the labels, treating state 1 as traditional and any other state as
	 * simplified. data is cast and read without a null check, so it must be a SettingsEvent.
	 */
	@Override
	public void update(Observable observable, Object data) {
		TypefaceManager.applyTypeface(getApplicationContext(), titleView,
				chaodaiButton.getTextView(), zuozheButton.getTextView(), fenleiButton.getTextView(),
				congshuButton.getTextView(), kebenButton.getTextView());

		SettingsNotifier.SettingsEvent event = (SettingsNotifier.SettingsEvent) data;
		updateTexts(event.getState() == 1);
	}
}
