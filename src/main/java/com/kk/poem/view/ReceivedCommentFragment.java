/*
 * Hosts two pages of received comments in a ViewPager, with two tab views as headers and a badge
 * on each. Tab clicks and page swipes both select a tab, hide its badge and mark it seen. Once
 * both tabs are seen, the host activity is told through onCommentTabsReady, if it implements
 * OnArticleCommentClickListener. setCount must be called before the view is built for its counts
 * to set the badges; a zero count marks that tab seen from the start.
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

public class ReceivedCommentFragment extends Fragment implements
		View.OnClickListener {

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
	private OnArticleCommentClickListener listener;

	private MessageCountRet.MessageCount count;
	/**
	 * The first tab counts as seen at view creation; the second once it is opened, or at view
	 * creation when its count is zero.
	 */
	private boolean allLoaded;
	private boolean poemLoaded;

	public interface OnArticleCommentClickListener {
		void onCommentTabsReady();
	}

	/**
	 * Page 0 holds a MessageCommentFragment of message type 1, and page 1 one of type 2.
	 */
	private class CommentTabPagerAdapter extends FragmentPagerAdapter {

		public CommentTabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			MessageCommentFragment fragment = null;
			if (position == 0) {
				fragment = new MessageCommentFragment();
				fragment.setMessageType(1);
			} else {
				fragment = new MessageCommentFragment();
				fragment.setMessageType(2);
			}
			return fragment;
		}

	}

	public class CommentTabPageChangeListener implements ViewPager.OnPageChangeListener {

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
			listener.onCommentTabsReady();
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
			listener = (OnArticleCommentClickListener) activity;
		} catch (ClassCastException cce) {
			Logger3.log("must implement OnArticleCommentClickListener");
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
				R.layout.fragment_mine_received_article_comment, null);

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
		// The child fragment manager ties the page fragments to this fragment's lifecycle.
		pager.setAdapter(new CommentTabPagerAdapter(getChildFragmentManager()));
		pager.setOnPageChangeListener(new CommentTabPageChangeListener());

		TypefaceManager.applyTypeface(getActivity(), allLabel, poemLabel);
		// The first tab is shown at start, so it is marked seen here; with no count set, the second
		// must still be opened before the host is told.
		if (count != null) {
			// For example, counts 3 and 0 show the first badge and mark the second tab seen. The
			// lines below then clear that badge and mark the first tab seen, so both flags are
			// true, yet the host hears only on the next tab selection, since onCreateView never
			// calls notifyIfReady.
			if (count.getCommentCount() > 0) {
				allBadge.setVisibility(View.VISIBLE);
			} else {
				allLoaded = true;
			}
			if (count.getPoemCommentCount() > 0) {
				poemBadge.setVisibility(View.VISIBLE);
			} else {
				poemLoaded = true;
			}
		}
		allLoaded = true;
		allBadge.setVisibility(View.GONE);

		return v;
	}

}
