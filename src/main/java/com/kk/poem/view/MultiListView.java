/*
 * A ListView with a pull-down header that starts a refresh and a pull-up footer that starts
 * load-more, either by dragging or by scrolling to rest at the bottom. Touch handlers turn half
 * the finger travel into header top padding or footer bottom padding. The update*State methods
 * move each one through normal, pull, release and loading, swapping arrow animations and tip text.
 * On release, error or completion a PullBackTask steps the padding back 15 px at a time. After
 * onRefresh or onLoadMore the caller must call a completion method so the view hides again and
 * touch handling returns.
 */
package com.kk.poem.view;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kk.poem.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MultiListView extends ListView implements View.OnClickListener,
	AbsListView.OnScrollListener {
	
	/**
	 * Mode codes for PullBackTask. The first two retract the header or footer after a touch
	 * release. The done modes retract by the full height, then reset the state and re-enable touch
	 * handling.
	 */
	public final static int REFRESH_MODE = 0x01;
	public final static int LOAD_MORE_MODE = 0x02;
	public final static int REFRESH_DONE_MODE = 0x03;
	public final static int LOAD_DONE_MODE = 0x04;

	private static final String TAG = MultiListView.class.getSimpleName();
	private static final int DEFAULT_SCROLL_MODE = 2;
	ImageView headLoadProgress;
	ProgressBar headProgressBar;
	TextView footTipsText;
	TextView footLastUpdatedText;
	ImageView footArrowImage;
	ImageView footLoadProgressImage;
	ProgressBar footProgressBar;

	private Animation headArrowFlipUp;
	private Animation headArrowFlipDown;

	private Animation footArrowFlipUp;
	private Animation footArrowFlipDown;

	private String pullDownRefreshText;
	private String pullDownReleaseRefreshText;
	private String pullDownRefreshLoadingText;
	/**
	 * Set by onScroll. lastVisibleItem is one past the last visible position. Both start as
	 * INVALID_POSITION, so no drag can begin before the first scroll callback.
	 */
	private int firstVisibleItem = INVALID_POSITION;
	private int lastVisibleItem = INVALID_POSITION;
	/**
	 * Each touch release or load error assigns a newly started task here.
	 */
	PullBackTask scrollTask;
	private PullRefreshListener refreshListener;
	private Context context;
	SimpleDateFormat dateFormat;

	private OnScrollListener userScrollListener;
	/**
	 * Measured natural sizes from measureView. The negative height hides each view, and a drag
	 * must travel more than the height to reach the release state.
	 */
	private int headerWidth, headerHeight, footerWidth, footerHeight;
	/**
	 * Set when a drag starts at the top or bottom edge and cleared on every touch up or cancel.
	 * Header and footer share touchStartY, so whichever starts a drag last owns the start point.
	 */
	private boolean headerDragging = false, footerDragging = false;
	private int touchStartY, touchCurrentY;
	/**
	 * Set when a drag falls back from release to pull, so the update methods play the flip-down
	 * arrow animation once.
	 */
	private boolean flipPending = false;

	HeaderState headerState = HeaderState.LV_NORMAL;

	FooterState footerState = FooterState.LV_NORMAL;

	/**
	 * When false, onTouchEvent consumes events without passing them to ListView, which freezes
	 * scrolling during a release-triggered load. It is restored by the done steps of PullBackTask
	 * and by onNoMoreData.
	 */
	private boolean defaultTouchEnabled = true;
	private boolean atBottom;

	private View headerView;
	View footerView;
	ImageView headArrowImage;
	TextView headTipsText;
	TextView headLastUpdatedText;
	private boolean headerEnabled = true;//头部使能
	private boolean footerEnabled = true;//底部使能 

	public interface PullRefreshListener {
		void onRefresh();
		void onLoadMore();
	}

	public MultiListView(Context context) {
		super(context, null);
		this.context = context;
		initViews(context);
	}
	
	public MultiListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews(context);
	}
	
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// lastVisibleItem equals the item count (header and footer included) exactly when the
		// footer row is on screen.
		this.firstVisibleItem = firstVisibleItem;
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;

		// Bottom is detected one row early. With 20 rows, first 15 and 4 visible, 19 >= 19 is
		// true, so the footer row itself need not be visible.
		atBottom = totalItemCount > 0
				&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
		
		// 调用父界面的滚动监听器
		if (userScrollListener != null) {
			userScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Automatic load-more fires only when scrolling comes to rest at the bottom with a
		// listener set and nothing loading. The loading check keeps repeated idle events from
		// starting a second load.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && atBottom
				&& footerEnabled) {
			if (refreshListener != null
					&& footerState != FooterState.LV_LOADING
					&& headerState != HeaderState.LV_LOADING) {
				showFooterLoading();
				updateFooterState(FooterState.LV_LOADING);
				refreshListener.onLoadMore();
			}
		}
		
		// 调用父界面的滚动监听器
		if (userScrollListener != null) {
			userScrollListener.onScrollStateChanged(view, scrollState);
		}

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On every action the footer handler runs before the header handler. The visible positions
		// checked inside each handler decide which one actually drags. The header handlers run
		// even while the header is disabled.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (footerEnabled) {
				onFooterTouchDown(event);
			}
			onHeaderTouchDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (footerEnabled) {
				onFooterMove(event);
			}
			onHeaderMove(event);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (footerEnabled) {
				onFooterTouchUp(event);
			}
			onHeaderTouchUp(event);
			break;
		default:
			break;
		}

		// Returning true without calling super swallows the gesture, so the list cannot scroll
		// under an open, loading header or footer.
		return defaultTouchEnabled ? super.onTouchEvent(event) : true;
	}

	public void onHeaderTouchUp(MotionEvent event) {
		headerDragging = false;
		footerDragging = false;
		flipPending = false;
		// A touch up while loading leaves the header where it is; only the completion methods move
		// it then.
		if (headerState != HeaderState.LV_LOADING) {
			switch (headerState) {
			case LV_NORMAL:
				break;
			case LV_PULL_REFRESH:
				updateHeaderState(HeaderState.LV_NORMAL);
				break;
			case LV_RELEASE_REFRESH:
				// Example with a 120 px header released at top padding 30: the state becomes
				// loading first, so the task's onPreExecute measures a distance of 30. Two 15 px
				// steps then stop exactly at 0, leaving the header fully shown.
				defaultTouchEnabled = false;
				updateHeaderState(HeaderState.LV_LOADING);
				callRefresh();
				break;
			case LV_LOADING:
				break;
			}

			scrollTask = new PullBackTask(REFRESH_MODE);
			// The Integer[] is passed as the varargs array of the raw execute(Object...), which is
			// why doInBackground can cast its parameter to Integer[].
			scrollTask.execute(new Integer[]{REFRESH_MODE});

		}
	}

	void onHeaderMove(MotionEvent event) {
		touchCurrentY = (int) event.getY();
		// A drag starts only while position 0 (the header row) is visible. If onHeaderTouchDown
		// did not already take the start point, it comes from the first qualifying move.
		if (!headerDragging && firstVisibleItem == 0) {
			touchStartY = (int) event.getY();
			headerDragging = true;
		}

		if (headerDragging && headerState != HeaderState.LV_LOADING) {
			// Half the finger travel becomes padding. With a 120 px header, a 100 px pull gives
			// 50, top padding -70 and the pull state. A 300 px pull gives 150, padding 30 and,
			// since 150 > 120, the release state.
			int paddingTop = touchCurrentY - touchStartY;
			paddingTop = paddingTop / 2;
			switch (headerState) {
			case LV_NORMAL:
				if (paddingTop > 0) {
					headerView.setPadding(0, paddingTop - headerHeight, 0, 0);
					updateHeaderState(HeaderState.LV_PULL_REFRESH);
				}
				break;
			case LV_PULL_REFRESH:
				// setSelection(0) pins the list to the top, so finger movement stretches the
				// header instead of scrolling rows.
				setSelection(0);
				headerView.setPadding(0, paddingTop - headerHeight, 0, 0);
				if (paddingTop < 0)
					updateHeaderState(HeaderState.LV_NORMAL);
				else if (paddingTop > headerHeight)
					updateHeaderState(HeaderState.LV_RELEASE_REFRESH);
				break;
			case LV_RELEASE_REFRESH:
				setSelection(0);
				headerView.setPadding(0, paddingTop - headerHeight, 0, 0);
				if (paddingTop < 0)
					updateHeaderState(HeaderState.LV_NORMAL);
				else if (paddingTop >= 0 && paddingTop <= headerHeight) {
					flipPending = true;
					updateHeaderState(HeaderState.LV_PULL_REFRESH);
				}
				break;
			case LV_LOADING:
				break;
			}
		}
	}

	/**
	 * Mirrors onHeaderTouchUp for the footer. After a release, callLoadMore runs and the
	 * LOAD_MORE_MODE task stops at bottom padding 0, because it measures only the current padding
	 * while loading.
	 */
	private void onFooterTouchUp(MotionEvent event) {
		headerDragging = false;
		footerDragging = false;
		flipPending = false;
		if (footerState != FooterState.LV_LOADING) {
			switch (footerState) {
			case LV_NORMAL:
				break;
			case LV_PULL_LOAD:
				updateFooterState(FooterState.LV_NORMAL);
				break;
			case LV_RELEASE_LOAD:
				defaultTouchEnabled = false;
				updateFooterState(FooterState.LV_LOADING);
				callLoadMore();
				break;
			case LV_LOADING:
				break;
			}

			scrollTask = new PullBackTask(LOAD_MORE_MODE);
			scrollTask.execute(new Integer[]{LOAD_MORE_MODE});

		}
	}
	
	void onFooterMove(MotionEvent event) {
		touchCurrentY = (int) event.getY();
		// lastVisibleItem equals getCount() only while the footer row is visible.
		if (!footerDragging && lastVisibleItem == this.getCount()) {
			touchStartY = (int) event.getY();
			footerDragging = true;
		}
		if (footerDragging && footerState != FooterState.LV_LOADING) {
			// The value is negative for an upward drag. With a 100 px footer, a 260 px upward drag
			// gives -130, bottom padding 30, and since -130 < -100 the release state.
			int paddingTop = touchCurrentY - touchStartY;
			paddingTop = paddingTop / 2;
			switch (footerState) {
			case LV_NORMAL:
				if (paddingTop < 0) {
					footerView.setPadding(0, 0, 0, Math.abs(paddingTop) - footerHeight);
					updateFooterState(FooterState.LV_PULL_LOAD);
				}
				break;
			case LV_PULL_LOAD:
				setSelection(this.getCount() - 1);
				footerView.setPadding(0, 0, 0, Math.abs(paddingTop) - footerHeight);
				if (paddingTop > 0) {
					updateFooterState(FooterState.LV_NORMAL);
				} else if (paddingTop < -footerHeight)
					updateFooterState(FooterState.LV_RELEASE_LOAD);
				break;
			case LV_RELEASE_LOAD:
				setSelection(this.getCount() - 1);
				footerView.setPadding(0, 0, 0, Math.abs(paddingTop) - footerHeight);

				// Coming back within the footer height returns to the pull state with the
				// flip-down arrow. Moving below the start point returns to normal.
				if (paddingTop <= 0 && paddingTop >= -footerHeight) {
					flipPending = true;
					updateFooterState(FooterState.LV_PULL_LOAD);
				} else if (paddingTop > 0) {
					updateFooterState(FooterState.LV_NORMAL);
				}
				break;
			case LV_LOADING:
				break;
			}
		}
	}

	/**
	 * Measures a detached view before layout so its natural height is known. Height is UNSPECIFIED
	 * unless the layout params give a positive height, so the content decides it.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int lpHeight = params.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean removeHeaderView(View v) {
		return super.removeHeaderView(v);
	}

	@Override
	public void addHeaderView(View v, Object data, boolean isSelectable) {
		super.addHeaderView(v, data, isSelectable);
	}

	public void setOnRefreshListener(PullRefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * Registers this view as its own scroll listener. Outside listeners must use
	 * setUserOnScrollListener, because calling setOnScrollListener again would replace this one
	 * and stop bottom detection and automatic load-more.
	 */
	public void initViews(Context context) {
		initHead(context);
		initFooter(context);
		setOnScrollListener(this);
	}

	public void initHook(Context context) {
	}

	/**
	 * 更新头LayoutView的状态
	 */
	private void updateHeaderState(HeaderState state) {
		// Nothing happens while the header is disabled, so headerState keeps its previous value.
		if (headerEnabled) {
			switch (state) {
			case LV_NORMAL:
				headArrowImage.clearAnimation();
                headLoadProgress.clearAnimation();
				break;
			case LV_PULL_REFRESH:
				headLoadProgress.setVisibility(GONE);
				headProgressBar.setVisibility(GONE);
				headArrowImage.setVisibility(VISIBLE);
				String simpleText;
				// A text set through the setter wins; a null or empty one falls back to the string
				// resource. The same rule applies to the release and loading texts.
				if (!TextUtils.isEmpty(pullDownRefreshText)) {
					simpleText = pullDownRefreshText;
				} else {
					simpleText = context.getResources().getString(
                            R.string.multilistview_pulldown_refresh);
				}
				headTipsText.setText(simpleText);
				headArrowImage.clearAnimation();
				if (flipPending) {
					flipPending = false;
					headArrowImage.clearAnimation();
					// The arrow flips back only when coming from the release state. Entering pull
					// from normal leaves the arrow unrotated.
					headArrowImage.startAnimation(headArrowFlipDown);
				}
				break;
			case LV_RELEASE_REFRESH:
				headLoadProgress.setVisibility(GONE);
				headProgressBar.setVisibility(GONE);
				headArrowImage.setVisibility(VISIBLE);
				String realeaseText;
				if (!TextUtils.isEmpty(pullDownReleaseRefreshText)) {
					realeaseText = pullDownReleaseRefreshText;
				} else {
					realeaseText = context.getResources().getString(
                            R.string.multilistview_pulldown_release_refresh);
				}
				headTipsText.setText(realeaseText);
				headArrowImage.clearAnimation();
				// fillAfter keeps the arrow turned until clearAnimation or the flip-down animation
				// runs.
				headArrowImage.startAnimation(headArrowFlipUp);
				break;
			case LV_LOADING:
				headProgressBar.setVisibility(VISIBLE);
				headArrowImage.clearAnimation();
				headArrowImage.setVisibility(GONE);
				String lodingText;
				if (!TextUtils.isEmpty(pullDownRefreshLoadingText)) {
					lodingText = pullDownRefreshLoadingText;
				} else {
					lodingText = context.getResources().getString(
                            R.string.multilistview_pulldown_refresh_loading);
				}
				headTipsText.setText(lodingText);
				break;
			default:
				return;
			}
			// The state is stored only after the views have been updated.
			headerState = state;
		}
	}

	/**
	 * 更新尾LayoutView状态
	 */
	private void updateFooterState(FooterState state) {
		
		// Same sequence as updateHeaderState but with fixed Chinese tip texts; nothing changes
		// while the footer is disabled.
		if (footerEnabled) {
			switch (state) {
			case LV_NORMAL:
				footArrowImage.clearAnimation();
                footLoadProgressImage.clearAnimation();
				break;
			case LV_PULL_LOAD:
				footLoadProgressImage.setVisibility(GONE);
				footProgressBar.setVisibility(GONE);
				footArrowImage.setVisibility(VISIBLE);
				footTipsText.setText("上拉可以加载更多");
				footArrowImage.clearAnimation();
				if (flipPending) {
					flipPending = false;
					footArrowImage.clearAnimation();
					footArrowImage.startAnimation(footArrowFlipDown);
				}
				break;
			case LV_RELEASE_LOAD:
				footLoadProgressImage.setVisibility(GONE);
				footProgressBar.setVisibility(GONE);
				footArrowImage.setVisibility(VISIBLE);
				footTipsText.setText("松开即可加载更多");
				footArrowImage.clearAnimation();
				footArrowImage.startAnimation(footArrowFlipUp);
				break;
			case LV_LOADING:
				footProgressBar.setVisibility(VISIBLE);
				footArrowImage.clearAnimation();
				footArrowImage.setVisibility(GONE);
				footTipsText.setText("载入中...");
				break;
			default:
				return;
			}

			footerState = state;

		}
	}

	public void setPullDownRefreshText(String PullDownText) {
		this.pullDownRefreshText = PullDownText;
	}

	public void setPullDownReleaseRefreshText(String PullDownReleaseRefreshText) {
		this.pullDownReleaseRefreshText = PullDownReleaseRefreshText;
	}

	public void setPullDownRefreshLoadingText(String PullDownRefreshLoadingText) {
		this.pullDownRefreshLoadingText = PullDownRefreshLoadingText;
	}

	public void setUserOnScrollListener(OnScrollListener l) {
		this.userScrollListener = l;
	}

	@Override
	public void setEmptyView(View emptyView) {
		if (getEmptyView() != null) {
			getEmptyView().setVisibility(View.GONE);
		}
		super.setEmptyView(emptyView);
	}


	/**
	 * 初始化头布局
	 */
	public void initHead(Context context) {

		// Inflated without a parent, so its layout params are null and measureView substitutes
		// MATCH_PARENT by WRAP_CONTENT.
		headerView = LayoutInflater.from(context).inflate(
				R.layout.pull_to_refesh_head_layout, null);

		headArrowImage = (ImageView) headerView
				.findViewById(R.id.head_arrowImageView);
		headArrowImage.setMinimumWidth(60);
		headLoadProgress = (ImageView) headerView
				.findViewById(R.id.head_load_progressBar);
		headProgressBar = (ProgressBar) headerView
				.findViewById(R.id.head_load_progressBar_small);
		headTipsText = (TextView) headerView
				.findViewById(R.id.head_tipsTextView);
		headLastUpdatedText = (TextView) headerView
				.findViewById(R.id.head_lastUpdatedTextView);

		dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss",
                Locale.CHINA);
		measureView(headerView);
		headerWidth = headerView.getMeasuredWidth();
		headerHeight = headerView.getMeasuredHeight();
		addHeaderView(headerView, null, false);
		// A top padding of minus the measured height hides the header. All pulling and pull-back
		// arithmetic is relative to -headerHeight.
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		initAnimations();
	}

	private void initFooter(Context context) {
		// Reuses the header layout and its view ids; the footer is set apart only by its tip text
		// and its bottom padding.
		footerView = LayoutInflater.from(context).inflate(
                R.layout.pull_to_refesh_head_layout, null);
		footArrowImage = (ImageView) footerView
				.findViewById(R.id.head_arrowImageView);
		footArrowImage.setMinimumWidth(60);
		footLoadProgressImage = (ImageView) footerView
				.findViewById(R.id.head_load_progressBar);
		footProgressBar = (ProgressBar) footerView
				.findViewById(R.id.head_load_progressBar_small);
		footTipsText = (TextView) footerView
				.findViewById(R.id.head_tipsTextView);
		footTipsText.setText("上拉可以加载更多");
		footLastUpdatedText = (TextView) footerView
				.findViewById(R.id.head_lastUpdatedTextView);
		measureView(footerView);
		footerWidth = footerView.getMeasuredWidth();
		footerHeight = footerView.getMeasuredHeight();
		addFooterView(footerView, null, false);
		footerView.setPadding(0, 0, 0, footerHeight * -1);
	}

	public void setFooterAble(boolean flag) {
		footerEnabled = flag;
		if (footerView != null) {
		}
	}
	
	public void setHeaderAble(boolean flag) {
		headerEnabled = flag;
		// Only disabling affects the view here. Removing the header row shifts every adapter
		// position by one.
		if (!flag && headerView != null) {
			removeHeaderView(headerView);
		}
	}

	public void onLoadComplete() {
		// Posts HideHintRunnable on the footer after 300 ms, instead of going through
		// delayedResetFooter like the load-more completion methods.
		footTipsText.setText("加载完成");
		this.hideFooterDelayed();
	}

	public void onNoMoreData() {
		// Re-enables normal touch handling and hides the spinners, but leaves footerState
		// unchanged.
		defaultTouchEnabled = true;
		footLoadProgressImage.setVisibility(View.GONE);
		footLoadProgressImage.clearAnimation();
		footProgressBar.setVisibility(View.GONE);
		footTipsText.setText("没有更多了");
	}

	/**
	 * 开始刷新
	 */
	public void startRefresh() {
		// Opens the header fully and enters loading without a drag. Touch handling comes back only
		// after a completion method or showLoadError(REFRESH_DONE_MODE) runs a done step.
		setSelection(0);
		headerView.setPadding(0, 0, 0, 0);
		defaultTouchEnabled = false;
		updateHeaderState(HeaderState.LV_LOADING);
		callRefresh();

	}

	/**
	 * 开始加载更多
	 */
	public void startLoadMore() {
		// With the footer in LV_LOADING, footer drags and automatic load-more stop until the
		// load is done.
		footerView.setPadding(0, 0, 0, 0);
		// Assigned directly rather than through updateFooterState, so it applies even while the
		// footer is disabled. This method neither calls the listener nor disables default touch
		// handling.
		footerState = FooterState.LV_LOADING;
		footProgressBar.setVisibility(View.VISIBLE);
		footArrowImage.clearAnimation();
		footArrowImage.setVisibility(View.GONE);
		footTipsText.setText("载入中...");
		footerView.setVisibility(View.VISIBLE);
	}

	/**
	 * 数据加载加载完毕
	 */
	public void delayedResetFooter() {
		if (footerEnabled) {
			// The posted LoadDoneRunnable receives this view after 600 ms, and only when the
			// footer is enabled.
			postDelayed(new LoadDoneRunnable(this), 600);
		}

	}

	public void hideFooterDelayed() {
		footerView.postDelayed(new HideHintRunnable(this), 300);
	}
	
	
	public void showFooterLoading() {
		// onScrollStateChanged follows this with updateFooterState(LV_LOADING), which shows the
		// spinner.
		footTipsText.setText("载入中...");
		footerView.setPadding(0, 0, 0, 0);
		footerView.setVisibility(View.VISIBLE);
	}
	
	public void showLoadError(int mode) {
		// REFRESH_DONE_MODE targets the header; any other mode changes only the footer text. The
		// mode is then passed to PullBackTask as both task type and step mode, so LOAD_DONE_MODE
		// retracts the whole footer height and resets the footer.
		if (mode == REFRESH_DONE_MODE) {
			headLoadProgress.clearAnimation();
			headTipsText.setText("载入失败");
		} else {
			footLoadProgressImage.clearAnimation();
			footTipsText.setText("载入失败");
		}
		scrollTask = new PullBackTask(mode);
		scrollTask.execute(new Integer[]{mode});
	}

	/**
	 * 刷新完毕
	 */
	public void hideHeaderDelayed() {
		postDelayed(new RefreshDoneRunnable(this), 600);
	}

	/**
	 * Alternate names that all post the same delayed header completion.
	 */
	public void stopRefresh() { hideHeaderDelayed(); }
	public void onRefreshComplete() { hideHeaderDelayed(); }
	public void refreshComplete() { hideHeaderDelayed(); }
	public void finishRefresh() { hideHeaderDelayed(); }
	public void stopRefreshing() { hideHeaderDelayed(); }

	/**
	 * Alternate names that all call delayedResetFooter.
	 */
	public void stopLoadMore() { delayedResetFooter(); }
	public void onLoadMoreComplete() { delayedResetFooter(); }
	public void loadMoreComplete() { delayedResetFooter(); }
	public void finishLoadMore() { delayedResetFooter(); }
	public void stopLoadingMore() { delayedResetFooter(); }
	public void finishLoading() { delayedResetFooter(); }

	/**
	 * Alternate names that all call startRefresh.
	 */
	public void autoRefresh() { startRefresh(); }
	public void refresh() { startRefresh(); }
	public void setRefreshing() { startRefresh(); }
	public void startRefreshing() { startRefresh(); }
	public void beginRefresh() { startRefresh(); }

	/**
	 * Sleeps 8 ms per step on a background thread and publishes each step, so every padding change
	 * runs on the UI thread in onProgressUpdate. For the done modes a final progress value
	 * carrying the mode triggers the state reset.
	 */
	class PullBackTask extends AsyncTask {

		private static final int STEP_PX = 15;  
		private static final int STEP_DELAY_MS = 8; 
		private int taskType;
		private int mode;
		private int totalDistance;
		private int stepCount;
		private int targetPadding;
		
		public PullBackTask(int type) {
			this.taskType = type;
		}
		

		/**
		 * The step count is the distance divided by 15, rounded up: 120 px gives 8 steps and 130
		 * px gives 9. For REFRESH_MODE and LOAD_MORE_MODE the distance is the one onPreExecute
		 * set.
		 */
		protected Void animatePadding(Integer... params) {
			try {
				mode = params[0];
				switch (mode) {
				case REFRESH_MODE:
					break;
				case LOAD_MORE_MODE:
					break;
				case REFRESH_DONE_MODE:
					totalDistance = Math.abs(headerHeight);
					break;
				case LOAD_DONE_MODE:
					totalDistance = Math.abs(footerHeight);
					break;
				default:
					break;
				}
				if (totalDistance % STEP_PX == 0) {
					stepCount = totalDistance / STEP_PX;
				} else {
					stepCount = totalDistance / STEP_PX + 1;
				}

				for (int i = 0; i < stepCount; i++) {
					if (mode != REFRESH_DONE_MODE && mode != LOAD_DONE_MODE) {
						Thread.sleep(STEP_DELAY_MS);
					} else {
						Thread.sleep(STEP_DELAY_MS);
					}
					// Each step publishes STEP_PX (15), which matches no mode code, so only the
					// final publish below triggers a reset.
					publishProgress(new Integer[]{STEP_PX});
				}
				if (mode == REFRESH_DONE_MODE) {
					publishProgress(new Integer[]{REFRESH_DONE_MODE});
				} else if (mode == LOAD_DONE_MODE) {
					publishProgress(new Integer[]{LOAD_DONE_MODE});
				} 
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// The published Integer[] reaches here as the varargs array itself, so the cast holds.
			applyPaddingStep((Integer[]) values);
		}

		protected void applyPaddingStep(Integer... values) {
			super.onProgressUpdate(values);
			// Step the padding back toward the hidden position.
			switch (mode) {
			case REFRESH_MODE:
				targetPadding = Math.max(headerView.getPaddingTop() - STEP_PX,
						-1 * headerHeight);
				headerView.setPadding(0, targetPadding, 0, 0);
				break;
			case LOAD_MORE_MODE:
				if (footerEnabled) {
					targetPadding = Math.max(footerView.getPaddingBottom() - STEP_PX,
							-1 * footerHeight);
					footerView.setPadding(0, 0, 0, targetPadding);
				}
				break;
			case REFRESH_DONE_MODE:
				targetPadding = Math.max(headerView.getPaddingTop() - STEP_PX,
						-1 * headerHeight);
				headerView.setPadding(0, targetPadding, 0, 0);
				break;
			case LOAD_DONE_MODE:
				if (footerEnabled) {
					targetPadding = Math.max(footerView.getPaddingBottom() - STEP_PX,
							-1 * footerHeight);
					footerView.setPadding(0, 0, 0, targetPadding);
				}
				break;

			default:
				break;
			}
			// Only the final REFRESH_DONE_MODE or LOAD_DONE_MODE value matches here. It comes
			// after the last padding step and re-enables touch handling and normal state.
			switch (values[0]) {
			case REFRESH_DONE_MODE:
				defaultTouchEnabled = true;
				updateHeaderState(HeaderState.LV_NORMAL);
				break;
			case LOAD_DONE_MODE:
				defaultTouchEnabled = true;
				updateFooterState(FooterState.LV_NORMAL);
				break;
			default:
				break;
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return animatePadding((Integer[]) params);
		}
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			switch (taskType) {
			case REFRESH_MODE:
				if (headerState == HeaderState.LV_LOADING) {
					totalDistance = headerView.getPaddingTop();
				} else {
					totalDistance = headerView.getPaddingTop()
							+ Math.abs(headerHeight);
				}
				break;
			case LOAD_MORE_MODE:
				if (footerState == FooterState.LV_LOADING) {
					totalDistance = footerView.getPaddingBottom();
				} else {
					totalDistance = footerView.getPaddingBottom()
							+ Math.abs(footerHeight);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The header arrow turns -180° and the footer arrow +180°, each over 200 ms. fillAfter holds
	 * the end angle.
	 */
	private void initAnimations() {
		headArrowFlipUp = new RotateAnimation(0, -180,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
		headArrowFlipUp.setInterpolator(new LinearInterpolator());
		headArrowFlipUp.setDuration(200);
		headArrowFlipUp.setFillAfter(true);

		headArrowFlipDown = new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
		headArrowFlipDown.setInterpolator(new LinearInterpolator());
		headArrowFlipDown.setDuration(200);
		headArrowFlipDown.setFillAfter(true);

		footArrowFlipUp = new RotateAnimation(0, 180,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
		footArrowFlipUp.setInterpolator(new LinearInterpolator());
		footArrowFlipUp.setDuration(200);
		footArrowFlipUp.setFillAfter(true);

		footArrowFlipDown = new RotateAnimation(180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
		footArrowFlipDown.setInterpolator(new LinearInterpolator());
		footArrowFlipDown.setDuration(200);
		footArrowFlipDown.setFillAfter(true);
	}

	private void callRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private void callLoadMore() {
		if (refreshListener != null) {
			refreshListener.onLoadMore();
		}
	}

	enum HeaderState {
		LV_NORMAL, LV_PULL_REFRESH, LV_RELEASE_REFRESH, LV_LOADING;
	}

	enum FooterState {
		LV_NORMAL, LV_PULL_LOAD, LV_RELEASE_LOAD, LV_LOADING;
	}

	
	/**
	 * Starts a footer drag from the point of first contact when the footer row is already visible.
	 */
	void onFooterTouchDown(MotionEvent event) {
		if (!footerDragging && lastVisibleItem == this.getCount()) {
			touchStartY = (int) event.getY();
			footerDragging = true;
		}
	}

	/**
	 * Starts a header drag from the point of first contact when the header row is already visible.
	 */
	void onHeaderTouchDown(MotionEvent event) {
		if (!headerDragging && firstVisibleItem == 0) {
			touchStartY = (int) event.getY();
			headerDragging = true;
		}
	}
}
