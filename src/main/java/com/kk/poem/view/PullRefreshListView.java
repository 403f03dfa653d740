/*
 * Adds pull-down-to-refresh and pull-up-to-load-more to a ListView by placing a collapsible header
 * and footer around the list items. onScroll records whether the list is at its top or bottom.
 * dispatchTouchEvent sees each touch before the list handles it. A down event arms a pull, each
 * move stretches the header or footer by a third of the finger travel, and lifting the finger
 * either fires the RefreshListener or collapses the view again. A started refresh blocks further
 * pulls until the owner calls headerRefreshComplete or footerRefreshComplete. setActivity should
 * run first, because it sets the full height a pull has to reach.
 */
package com.kk.poem.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.kk.poem.R;
import com.kk.poem.util.CommonUtils;

public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {
    private Context context;
    private View headerView;
    private View footerView;
    private boolean isAtTop;
    private boolean isAtBottom;
    private boolean footerRefreshing;
    private boolean headerRefreshing;
    private boolean headerPulling;
    private boolean footerPulling;
    private boolean headerReadyToRefresh;
    private boolean footerReadyToLoad;
    /**
     * Raw screen Y of the down event that armed a pull; header and footer share it, and it is
     * reset to 0 on release.
     */
    private float startY;
    /**
     * Finger travel is divided by this, so the header or footer grows one pixel for every three
     * pixels dragged.
     */
    private final static float DRAG_RATIO = 3.0f;
    private RefreshListener listener;
    private int headerMaxHeight;
    private int footerMaxHeight;
    private Activity activity;
    private boolean footerCanRefresh;
    private boolean headerCanRefresh;
    private final static int HEADER_HEIGHT_DP = 36;
    private final static int FOOTER_HEIGHT_DP = 32;
    /**
     * Last computed stretch in pixels, shared by header and footer; handleActionUp reads it to
     * decide whether to collapse the view.
     */
    private int pullDistance;

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public PullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public PullRefreshListView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Arms the header only while the list shows its first position, and the footer only while it
     * shows its last. If the whole list fits on screen, one touch can arm both.
     */
    private void handleActionDown(MotionEvent event){

        if (!headerRefreshing && !footerRefreshing) {
            if (headerCanRefresh) {
                if (isAtTop) {
                    headerPulling = true;
                    startY = event.getRawY();
                } else {
                    headerPulling = false;
                }
            }

            if (footerCanRefresh) {
                if (isAtBottom) {
                    footerPulling = true;
                    startY = event.getRawY();
                } else {
                    footerPulling = false;
                }
            }
        }
    }

    /**
     * Measures from the down event: with density 2 the header's full height is 72 px, so a 90 px
     * drag gives 30 px and a 240 px drag gives 80 px. The 80 px is clamped to 72, which shows the
     * header and marks it ready.
     */
    private void handleActionMove(MotionEvent event){
        if (headerRefreshing || footerRefreshing) {
            return;
        }

        float currY = event.getRawY();

        if (headerCanRefresh && headerPulling) {
            pullDistance = (int) (currY - startY);
            pullDistance = (int)(pullDistance / DRAG_RATIO);
            if (pullDistance >= headerMaxHeight) {
                pullDistance = headerMaxHeight;
                headerView.setVisibility(View.VISIBLE);
                headerReadyToRefresh = true;
            }

            // Upward drags give the header a negative distance, and stretches of 1 px or less
            // leave the 1 px resting height alone.
            if (pullDistance > 1) {
                ViewGroup.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pullDistance);
                headerView.setLayoutParams(lp);
            }

        }

        if (footerCanRefresh && footerPulling) {
            pullDistance = (int) (startY - currY);
            pullDistance = (int)(pullDistance / DRAG_RATIO);
            if (pullDistance >= footerMaxHeight) {
                pullDistance = footerMaxHeight;
                footerView.setVisibility(View.VISIBLE);
                footerReadyToLoad = true;
            }

            if (pullDistance > 1) {
                ViewGroup.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pullDistance);
                footerView.setLayoutParams(lp);
            }
        }
    }

    /**
     * Header and footer start 1 px tall so they sit in the list without taking visible space; as
     * header and footer they become the first and last positions, which onScroll's checks rely on.
     */
    private void initViews() {
        footerCanRefresh = true;
        headerCanRefresh = true;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.refresh_header, null);
        footerView = inflater.inflate(R.layout.refresh_footer, null);

        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        LayoutParams lp2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);

        headerView.setLayoutParams(lp);
        footerView.setLayoutParams(lp2);

        addHeaderView(headerView);
        addFooterView(footerView);
        setOnScrollListener(this);

    }

    /**
     * Releasing at full height starts the refresh and leaves the view expanded until the matching
     * complete method runs; releasing short of it shrinks the view back to 1 px.
     */
    private void handleActionUp(){

        if (headerRefreshing || footerRefreshing) {
            return;
        }

        if (headerCanRefresh && headerPulling) {
            headerPulling = false;
            startY = 0;
            if (headerCanRefresh && listener != null && headerReadyToRefresh) {
                headerReadyToRefresh = false;
                headerRefreshing = true;
                listener.onRefresh(this);
            }

            if(pullDistance < headerMaxHeight && pullDistance > 0){

                ViewGroup.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                headerView.setLayoutParams(lp);
                headerView.setVisibility(View.INVISIBLE);
                // Position 1 is the first adapter item, so the list scrolls past the collapsed
                // header.
                setSelection(1);
            }
        }


        // Skipped once the header has just started refreshing, so one release never fires both
        // callbacks.
        if (footerCanRefresh) {
            if (headerRefreshing) {
                return;
            }
            if (footerPulling) {
                footerPulling = false;
                startY = 0;
                if (footerCanRefresh && listener != null && footerReadyToLoad) {
                    footerReadyToLoad = false;
                    footerRefreshing = true;
                    listener.onLoadMore(this);
                }

                if(pullDistance < footerMaxHeight && pullDistance > 0){
                    ViewGroup.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    footerView.setLayoutParams(lp);
                    footerView.setVisibility(View.INVISIBLE);
                    // The last position is the footer, so the list stays scrolled to its end.
                    setSelection(getCount() - 1);
                }

            }

        }
    }

    /**
     * Until this is called after onRefresh, the down, move and up handlers return without doing
     * anything.
     */
    public void headerRefreshComplete() {
        headerRefreshing = false;
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        headerView.setLayoutParams(lp);
        headerView.setVisibility(View.INVISIBLE);
    }

    public void footerRefreshComplete() {
        footerRefreshing = false;
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        footerView.setLayoutParams(lp);
        footerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Each touch is only inspected, never consumed here, so the list keeps scrolling normally
     * while a pull is tracked.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleActionMove(event);
                break;
            case MotionEvent.ACTION_UP:
                handleActionUp();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // Position 0 is the header row itself, so the list counts as at the top only while that
        // row is on screen.
        if (firstVisibleItem == 0) {
            isAtTop = true;
        } else {
            isAtTop = false;
        }

        // totalItemCount includes the footer row, so this holds while the footer is visible.
        if (getLastVisiblePosition() == (totalItemCount - 1)) {
            isAtBottom = true;
        } else {
            isAtBottom = false;
        }

    }

    public interface RefreshListener {
        void onRefresh(PullRefreshListView view);
        void onLoadMore(PullRefreshListView view);

    }

    public void setOnActionListener(RefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Scales the dp constants by screen density: at density 3 the header needs 108 px and the
     * footer 96 px of stretch.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        float density = CommonUtils.getScreenDensity(this.activity);
        headerMaxHeight = (int) (HEADER_HEIGHT_DP * density);
        footerMaxHeight = (int) (FOOTER_HEIGHT_DP * density);
    }

    /**
     * While false, that end is never armed, stretched or fired.
     */
    public void setFooterCanRefresh(boolean canRefresh){

        this.footerCanRefresh = canRefresh;
    }

    public void setHeaderCanRefresh(boolean canRefresh){
        this.headerCanRefresh = canRefresh;
    }
}
