/*
 * Reacts to page changes in the splash guide pager. When a page is selected, a Linklist stored as
 * that page's view tag starts its animation, and the indicator then moves to the selected page;
 * scroll events are ignored.
 */
package com.kk.poem.view;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.kk.poem.bean.Linklist;

/**
 * 引导页面滑动监听器
 *
 */
class SplashGuidePageListener implements ViewPager.OnPageChangeListener {
	final SplashGuideView guideView;
	SplashGuidePageListener(SplashGuideView view){
		guideView = view;
	}

	@Override
	public void onPageSelected(int arg0) {
		View view = guideView.guidePages.get(arg0);
		if (view.getTag() != null) {
			Linklist linklist = (Linklist) view.getTag();
			linklist.startAnim(guideView.getContext());
			// Clearing the tag means the animation runs only the first time each page is selected.
			view.setTag(null);
		}
		guideView.setCurrIndicator(arg0);
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	
	
}
