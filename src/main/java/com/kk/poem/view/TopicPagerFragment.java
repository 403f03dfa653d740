/*
 * Hosts three tabs over a ViewPager for the user set through setUserName: followed topics, a
 * second topic list, and the user's articles. Tabs and pages are kept in step from both sides. A
 * tap moves the pager and marks its tab, and a swipe reaches onPageSelected, which marks the
 * matching tab. Tab labels pass through the FontConverter loaded in onCreate when
 * NetworkUtils2.useTraditional is true. The adapter builds pages only when they are needed, so
 * userName must be set before the pages are first created.
 */
package com.kk.poem.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.util.ContextInit;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.TypefaceManager;

import java.io.IOException;

/**
 * 个人话题页，包含关注、创建、发布三个标签页
 */
public class TopicPagerFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "TopicFragment";

	/**
	 * Filled in onCreateView and also stored in tabButtons in pager order.
	 */
	private TextViewBottomLine focusButton;
	private TextViewBottomLine createButton;
	private TextViewBottomLine publishButton;

	/** 关注话题类型 */
	public static final int FOLLOW_PAGE_TYPE = 30;

	/** 我发布的话题类型 */
	public static final int PUBLISH_PAGE_TYPE = 40;

	private ViewPager viewPager;

	private FontConverter dataManager;

	/**
	 * Paths appended to the forum host; FOLLOW_URL serves page 0 and PUBLISH_URL serves page 1.
	 */
	private static final String FOLLOW_URL = "api/topic/userFollowList.do";

	private static final String PUBLISH_URL = "api/topic/userPubList.do";

	/**
	 * 个人中心标签
	 */
	private TextViewBottomLine[] tabButtons = new TextViewBottomLine[3];

	/**
	 * Marks btn selected and every other button in the array unselected, comparing with equals.
	 * The array must already be filled, which onCreateView does.
	 */
	private void selectTab(TextViewBottomLine btn, TextViewBottomLine[] buttons) {

		btn.setSelectedState();
		for (TextViewBottomLine b : buttons) {
			if (b.equals(btn)) {
				continue;
			}
			b.setUnselectedState();
		}
	}

	private TopicPagerAdapter pagerAdapter;

	/**
	 * Passed to each page as its user id when the adapter builds that page, so later changes do
	 * not reach pages that already exist.
	 */
	private String userName;


	public void setUserName(String userName) {
		this.userName = userName;
	}

	public TopicPagerFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Any view that is neither the first nor the second tab goes to page 2.
		if (v.equals(focusButton)) {
			// When the page changes, setCurrentItem also fires onPageSelected, which marks the
			// same tab again; marking twice leaves the same state.
			viewPager.setCurrentItem(0);
			selectTab(focusButton, tabButtons);
		} else if (v.equals(createButton)) {
			viewPager.setCurrentItem(1);
			selectTab(createButton, tabButtons);
		} else {
			viewPager.setCurrentItem(2);
			selectTab(publishButton, tabButtons);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载字体
		dataManager = FontConverter.getInstance(getActivity().getApplicationContext());
		// The table must be loaded before onCreateView converts the tab names. A failure is logged
		// with this method's file and line.
		try {
			dataManager.loadTable();
		} catch (IOException e) {
			StackTraceElement[] el = new Throwable().getStackTrace();
			ErrorLogger.log(el[0].getFileName() + ":" + el[0].getLineNumber(), e.toString());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_topic, null);
		focusButton = (TextViewBottomLine) view.findViewById(R.id.focus_topic_btn);
		createButton = (TextViewBottomLine) view.findViewById(R.id.create_topic_btn);
		publishButton = (TextViewBottomLine) view.findViewById(R.id.publish_article_btn);
		focusButton.setOnClickListener(this);
		createButton.setOnClickListener(this);
		publishButton.setOnClickListener(this);

		// The starting selection matches page 0, which is set on the pager below.
		focusButton.setSelectedState();
		createButton.setUnselectedState();
		publishButton.setUnselectedState();

		String tab1Name = getString(R.string.bbs_netuser_topic_focus);
		String tab2Name = getString(R.string.bbs_netuser_topic_created);
		String tab3Name = getString(R.string.bbs_netuser_topic_publish);
		// Only the three labels are converted; the buttons keep their typeface, which is applied
		// separately at the end.
		if (NetworkUtils2.useTraditional(getActivity())) {
			tab1Name = dataManager.unmapString(tab1Name);
			tab2Name = dataManager.unmapString(tab2Name);
			tab3Name = dataManager.unmapString(tab3Name);
		}
		focusButton.setText(tab1Name);
		createButton.setText(tab2Name);
		publishButton.setText(tab3Name);

		// Filled in pager order, so index i is the tab for page i and selectTab can reach every
		// button.
		tabButtons[0] = focusButton;
		tabButtons[1] = createButton;
		tabButtons[2] = publishButton;

		viewPager = (ViewPager) view.findViewById(R.id.topic_viewPager);
		// With three pages, a limit of 2 keeps every page alive, so switching tabs does not
		// rebuild a page.
		viewPager.setOffscreenPageLimit(2);
		// The child fragment manager ties the page fragments to this fragment's lifecycle.
		pagerAdapter = new TopicPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setCurrentItem(0);

		TypefaceManager.applyTypeface(getActivity(), focusButton.getTextView(), createButton.getTextView(),
				publishButton.getTextView());
		return view;
	}

	@Override
	public void onDestroy() {
		ContextInit.init(getActivity(), this);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/** Viewpager的页面改变监听器 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int i, float v, int i2) {
		}

		/**
		 * Runs for both swipes and setCurrentItem; an index outside 0 to 2 changes nothing.
		 */
		@Override
		public void onPageSelected(int index) {
			if (index == 0) {
				selectTab(focusButton, tabButtons);
			} else if (index == 1) {
				selectTab(createButton, tabButtons);
			} else if (index == 2) {
				selectTab(publishButton, tabButtons);
			}
		}
	}

	/** 个人中心翻页适配器 */
	private class TopicPagerAdapter extends FragmentPagerAdapter {

		public TopicPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Fixed at 3 to match the three tab buttons.
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			// A TopicListFragment is made on every call, but for any position other than 0 or 1 a
			// UserArticleListFragment is returned in its place.
			TopicListFragment f = new TopicListFragment();
			BaseFragment fragment = f;
			// Position 0 lists followed topics with FOLLOW_PAGE_TYPE, and position 1 uses
			// PUBLISH_URL with PUBLISH_PAGE_TYPE.
			if (position == 0) {
				f.setUrl("http://forum.example/" + FOLLOW_URL);
				f.setUserId(userName);
				f.setListType(FOLLOW_PAGE_TYPE);
			} else if (position == 1) {
				f.setUrl("http://forum.example/" + PUBLISH_URL);
				f.setUserId(userName);
				f.setListType(PUBLISH_PAGE_TYPE);
			} else {
				fragment = new UserArticleListFragment();
				((UserArticleListFragment) fragment).setUserId(userName);
			}
			return fragment;
		}
	}

}
