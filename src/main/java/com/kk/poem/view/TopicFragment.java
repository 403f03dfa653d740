/*
 * Hosts three swipeable pages under a row of three tabs and keeps the two in step in both
 * directions: a tab tap moves the pager, and a swipe highlights the matching tab. onCreateView
 * wires the tabs, fills the tabs array in page order and attaches the pager. The pager adapter
 * builds a followed-topics list and a created-topics list, both TopicListFragment configured with
 * a URL and a list type, and an article list for the third page.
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
import com.kk.poem.util.ContextInit;
import com.kk.poem.util.TypefaceManager;

public class TopicFragment extends Fragment implements View.OnClickListener {
	
	private static final String LOG_TAG = "TopicFragment";
	
	/** 获取我关注的话题列表 */
	private static final String followListPath = "api/topic/followList.do";
	/** 获取我创建的话题列表 */
	private static final String pubListPath = "api/topic/pubList.do";
	
	/**
	 * 我关注的话题列表
	 */
	public static final int TYPE_FOLLOW = 10;
	/**
	 * 我创建的话题列表
	 */
	public static final int TYPE_PUBLISH = 20;
	
	
	private TextViewBottomLine focusTab;
	
	/**
	 * Positions 0, 1 and 2 map to the tabs in the order they are stored in tabs.
	 */
	public class TopicPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		@Override
		public void onPageSelected(int pos) {
			if(pos == 0){
				selectTab(focusTab, tabs);
			}else if(pos == 1){
				selectTab(createTab, tabs);
			}else if(pos == 2){
				selectTab(publishTab, tabs);
			}
		}
	}
	
	private TextViewBottomLine createTab;
	private TextViewBottomLine publishTab;
	private ViewPager pager;
	private TopicPagerAdapter pagerAdapter;
	
	/** 更新tab的文字为选中状态 */
	private void selectTab(TextViewBottomLine tab,TextViewBottomLine[] tabs){
		tab.setSelectedState();
		for (TextViewBottomLine item : tabs) {
			if (!item.equals(tab)) {
				item.setUnselectedState();
			}
		}
	}
	
	private TextViewBottomLine[] tabs = new TextViewBottomLine[3];
	
	@Override
	public void onClick(View v) {
		// A tap moves the pager and selects the tab. When the page actually changes, the pager
		// listener selects the same tab again, with the same result.
		if (v.equals(focusTab)) {
			pager.setCurrentItem(0);
			selectTab(focusTab, tabs);
		}else if(v.equals(createTab)){
			pager.setCurrentItem(1);
			selectTab(createTab, tabs);
		}else if(v.equals(publishTab)){
			pager.setCurrentItem(2);
			selectTab(publishTab, tabs);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_topic, null);
		focusTab = (TextViewBottomLine) root.findViewById(R.id.focus_topic_btn);
		createTab = (TextViewBottomLine) root.findViewById(R.id.create_topic_btn);
		publishTab = (TextViewBottomLine) root.findViewById(R.id.publish_article_btn);
		// The first highlight is set by hand because the pager already sits on page 0, so
		// setCurrentItem(0) reports no page selection.
		focusTab.setSelectedState();
		createTab.setUnselectedState();
		publishTab.setUnselectedState();
		focusTab.setOnClickListener(this);
		createTab.setOnClickListener(this);
		publishTab.setOnClickListener(this);
		tabs[0] = focusTab;
		tabs[1] = createTab;
		tabs[2] = publishTab;
		pager = (ViewPager) root.findViewById(R.id.topic_viewPager);
		// A limit of 2 around any of the three pages keeps all of them alive, so switching tabs
		// does not rebuild their lists.
		pager.setOffscreenPageLimit(2);
		pagerAdapter = new TopicPagerAdapter(getChildFragmentManager());
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new TopicPageChangeListener());
		pager.setCurrentItem(0);
		TypefaceManager.applyTypeface(getActivity(), focusTab.getTextView(),
				createTab.getTextView(), publishTab.getTextView());
		return root;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		ContextInit.init(getActivity(), this);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}
	
	/**
	 * 话题Fragment适配器类
	 *
	 */
	private class TopicPagerAdapter extends FragmentPagerAdapter {
		public TopicPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public int getCount() {
			return  3;
		}
		@Override
		public Fragment getItem(int pos) {
			// FragmentPagerAdapter calls this only for a position it has not yet added. The
			// setters also store the values in the page's arguments, so they can be read back
			// after recreation. For example, pos 1 gives pubList.do with list type 20.
			BaseFragment fragment = null;
			TopicListFragment topicFragment = new TopicListFragment();
			if (pos == 0) {
				topicFragment.setUrl("http://forum.example/" + followListPath);
				topicFragment.setListType(TYPE_FOLLOW);
				fragment = topicFragment;
			} else if (pos == 1) {
				topicFragment.setUrl("http://forum.example/" + pubListPath);
				topicFragment.setListType(TYPE_PUBLISH);
				fragment = topicFragment;
			} else {
				fragment = new ArticleListFragment();
			}
			return fragment;
		}
	}
	
}
