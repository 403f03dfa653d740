/*
 * Hosts two pages of received praises in a ViewPager, each a PraiseListFragment of one type, with
 * two tab views as headers and a badge on each. Tab clicks and page swipes both select a tab, hide
 * its badge and mark it seen. Once both are seen, the host activity is told through
 * onPraiseTabsReady, if it implements OnArticlePraiseClickListener. setCount must come before the
 * view is built; with no count, neither tab is marked seen at creation.
 */
package com.kk.poem.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.net.netbean.MessageCountRet;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.TypefaceManager;

public class ReceivedPraiseFragment extends Fragment implements View.OnClickListener {
	private View allTab;
	private TextView allLabel;
	private ImageView allBadge;

	private View poemTab;
	private TextView poemLabel;
	private ImageView poemBadge;

	private ViewPager pager;

	/**
	 * Null when the host activity does not implement the interface; notifyIfReady then calls
	 * nothing.
	 */
	private OnArticlePraiseClickListener listener;

	private MessageCountRet.MessageCount count;
	/**
	 * A tab counts as seen once it is opened, or at view creation when its praise count is zero;
	 * with a count set, the first tab counts as seen at view creation.
	 */
	private boolean allLoaded;
	private boolean poemLoaded;

	public interface OnArticlePraiseClickListener {
		void onPraiseTabsReady();
	}

	/**
	 * Page 0 is a TYPE_PRAISE list, which refreshes as soon as its view exists; page 1 is a
	 * TYPE_POEM_PRAISE list.
	 */
	private class PraiseTabPagerAdapter extends FragmentPagerAdapter {

		public PraiseTabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			PraiseListFragment fragment;
			if (position == 0) {
				fragment = new PraiseListFragment();
				fragment.setType(PraiseListFragment.TYPE_PRAISE);
			} else {
				fragment = new PraiseListFragment();
				fragment.setType(PraiseListFragment.TYPE_POEM_PRAISE);
			}
			return fragment;
		}

	}

	public class PraiseTabPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Same steps as a tab click, so swiping to a page marks its tab seen just as tapping
			// does.
			if (position == 0) {
				selectTab(allTab);
				allLoaded = true;
				allBadge.setVisibility(View.GONE);
				notifyIfReady();
			} else if (position == 1) {
				selectTab(poemTab);
				poemLoaded = true;
				poemBadge.setVisibility(View.GONE);
				notifyIfReady();
			}
		}

	}

	/**
	 * Calls the host on every check once both flags are true, so later tab switches notify it
	 * again.
	 */
	private void notifyIfReady() {
		if (listener != null && allLoaded && poemLoaded) {
			listener.onPraiseTabsReady();
		}
	}

	/**
	 * The chosen tab gets the selected state and white text, and the other gets unselected and
	 * gray; a view that is neither tab changes nothing.
	 */
	private void selectTab(View tab) {
		if (allTab.equals(tab)) {
			allTab.setSelected(true);
			allLabel.setTextColor(getResources().getColor(R.color.const_white));
			poemTab.setSelected(false);
			poemLabel
					.setTextColor(getResources().getColor(R.color.text_gray_3d3d3d));
		} else if (poemTab.equals(tab)) {
			poemTab.setSelected(true);
			poemLabel.setTextColor(getResources()
					.getColor(R.color.const_white));
			allTab.setSelected(false);
			allLabel.setTextColor(getResources()
					.getColor(R.color.text_gray_3d3d3d));
		}
	}

	public void setCount(MessageCountRet.MessageCount count) {
		this.count = count;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the cast fails, the failure is only logged and listener stays null.
			listener = (OnArticlePraiseClickListener) activity;
		} catch (ClassCastException cce) {
			Logger3.log("must implement OnArticlePraiseClickListener");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(allTab)) {
			// setCurrentItem also fires onPageSelected when the page changes, so the marking may
			// run twice; repeating it only repeats the host notice.
			pager.setCurrentItem(0, true);
			selectTab(allTab);
			allLoaded = true;
			allBadge.setVisibility(View.GONE);
			notifyIfReady();
		} else if (v.equals(poemTab)) {
			pager.setCurrentItem(1, true);
			selectTab(poemTab);
			poemLoaded = true;
			poemBadge.setVisibility(View.GONE);
			notifyIfReady();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				R.layout.fragment_mine_received_article_praise, null);

		allTab = v.findViewById(R.id.bbs_tab_layout);
		allLabel = (TextView) v.findViewById(R.id.bbs_tab_btn);
		allBadge = (ImageView) v.findViewById(R.id.bbs_tab_img_tips);
		// The first tab starts selected because the pager opens on page 0.
		allTab.setSelected(true);

		poemTab = v.findViewById(R.id.shici_tab_layout);
		poemLabel = (TextView) v.findViewById(R.id.shici_tab_btn);
		poemBadge = (ImageView) v.findViewById(R.id.shici_tab_img_tips);

		allTab.setOnClickListener(this);
		poemTab.setOnClickListener(this);

		pager = (ViewPager) v.findViewById(R.id.content_viewpager);
		pager.setAdapter(new PraiseTabPagerAdapter(getChildFragmentManager()));
		pager.setOnPageChangeListener(new PraiseTabPageChangeListener());

		TypefaceManager.applyTypeface(getActivity(), allLabel, poemLabel);

		// With no count, page 0 is shown but stays unseen until it is selected again or its tab is
		// clicked. For example, counts 0 and 5 mark the first tab seen and show the second badge,
		// so the host is told once the poem tab is opened. onCreateView itself never calls
		// notifyIfReady.
		if (count != null) {
			if (count.getPraiseCount() > 0) {
				allBadge.setVisibility(View.VISIBLE);
			} else {
				allLoaded = true;
			}
			if (count.getPoemPraiseCount() > 0) {
				poemBadge.setVisibility(View.VISIBLE);
			} else {
				poemLoaded = true;
			}
			// Page 0 is the page shown first, so it counts as seen.
			allLoaded = true;
			// Because this runs after the badge step, only the second tab's badge can stay visible
			// after creation.
			allBadge.setVisibility(View.GONE);
		}

		return v;
	}
}
