/*
 * Shows a 16:9 carousel of TextImageView pages in a ViewPager that scrolls by itself and loops.
 * setBannerData hands the list to the adapter, which wraps it with copies of the last and first
 * banners and starts a single-thread scheduler. Each tick posts a message to BannerHandler, which
 * moves the pager on the handler's thread. When a copy page is selected, PageChangeListener queues
 * a silent jump to the matching real page. A touch pauses the auto-scroll and release restarts it.
 * Page clicks reach the OnBannerClickListener as the banner's stored position.
 */
package com.kk.poem.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.kk.poem.R;
import com.kk.poem.bean.OnBannerClickListener;
import com.kk.poem.bean.OnTextImageClickListener;
import com.kk.poem.bean.TextBannerInfo;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.util.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 图文列表View控件，类似于网站的Banner Slideshow<br>
 * 类初始化后，需手动设置图片信息
 * 
 */
public class TopicBannerView extends RelativeLayout implements OnTextImageClickListener {
    @SuppressWarnings("unused")
    private static final String TAG = "TopicBannerView";

    private BannerHandler handler;

    private Context context;
    /**
     * One page view per entry of bannerInfos, in the same order, so page i shows
     * bannerInfos.get(i).
     */
    private ArrayList<TextImageView> imageViews = new ArrayList<TextImageView>();
    /**
     * The wrapped list the pages are built from. Its size, not the size of the caller's list,
     * decides whether auto-scroll, touch restart and copy jumps apply.
     */
    private LinkedList<TextBannerInfo> bannerInfos = new LinkedList<TextBannerInfo>();

    /**
     * Null while auto-scroll is stopped. A new executor is made on each start.
     */
    private ScheduledExecutorService autoScheduler;

    private OnBannerClickListener bannerClickListener;
    private ViewPager viewPager;
    private BannerPagerAdapter adapter;

    public TopicBannerView(Context context) {
        this(context, null);
    }

    public TopicBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.bbs_topic_banner, this);

        handler = new BannerHandler(this);

        viewPager = (ViewPager) findViewById(R.id.banner_viewpager);
        // Sizing runs only for an Activity context; otherwise the XML sizes stay. The height uses
        // integer division, so a 1080 px width gives 1080*9/16 = 607 px.
        if (this.context instanceof Activity) {
            int width = CommonUtils.getScreenWidth((Activity) this.context);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            if(lp == null)
                lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.width = width;
            // 宽:高=16:9
            lp.height = width*9/16;
            viewPager.setLayoutParams(lp);
        }
        viewPager.setOnPageChangeListener(new PageChangeListener());
        adapter = new BannerPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    private static final int MSG_SCROLL_SMOOTH = 1;
    private static final int MSG_JUMP_TO_ITEM = 2;
    /**
     * Static, with a weak reference, so queued scroll and jump messages do not keep a discarded
     * view alive; messages that arrive after it is collected are dropped. Being created in the
     * constructor, it runs on that thread's Looper.
     */
    private static class BannerHandler extends Handler {

        private WeakReference<TopicBannerView> viewRef;

        public BannerHandler(TopicBannerView view) {
            viewRef = new WeakReference<TopicBannerView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            TopicBannerView view = viewRef.get();
            if (view != null) {
                switch (msg.what) {
                    // Auto-scroll uses the animated move. The copy-to-real jump uses the move
                    // without animation so the swap cannot be seen.
                    case MSG_SCROLL_SMOOTH:
                        view.viewPager.setCurrentItem(msg.arg1, true);
                        break;
                    case MSG_JUMP_TO_ITEM:
                        view.viewPager.setCurrentItem(msg.arg1, false);
                        break;

                    default:
                        break;
                }
            }
        }

    }

    private class BannerPagerAdapter extends PagerAdapter {

        public BannerPagerAdapter() {
        }

        /**
         * With more than one banner, the list is wrapped for endless scrolling. For real items A B
         * C (positions 0,1,2), the pages become [C' A B C A'], where C' has position 2 and A' has
         * position 0, those of the banners they copy. When a copy is selected, onPageSelected jumps
         * without animation to that banner's real page, one after its position. A single banner is
         * shown with no copies and no auto-scroll. An empty list shows nothing.
         */
        public void setBanners(List<TextBannerInfo> banners) {
            bannerInfos.clear();
            imageViews.clear();

            if (banners.size() == 1) {  // 只有一个广告
                bannerInfos.add(banners.get(0));
            } else if (banners.size() > 1) {    // 多个广告
                bannerInfos.clear();
                int i = 0;
                for (TextBannerInfo info : banners) {
                    info.setPosition(i++);
                }
                bannerInfos.addAll(banners);

                TextBannerInfo firstInfo = bannerInfos.getFirst();
                TextBannerInfo lastInfo = bannerInfos.getLast();
                TextBannerInfo lastInfoTmp = new TextBannerInfo();
                lastInfoTmp.setTitle(lastInfo.getTitle());
                lastInfoTmp.setImg(lastInfo.getImg());
                lastInfoTmp.setPosition(banners.size() - 1);
                TextBannerInfo firstInfoTmp = new TextBannerInfo();
                firstInfoTmp.setTitle(firstInfo.getTitle());
                firstInfoTmp.setImg(firstInfo.getImg());
                firstInfoTmp.setPosition(0);

                bannerInfos.addFirst(lastInfoTmp);
                bannerInfos.addLast(firstInfoTmp);
            }

            for (TextBannerInfo info : bannerInfos) {
                TextImageView imageView = new TextImageView(context);
                imageView.setBannerInfo(info);
                imageView.setOnBannerClickListener(TopicBannerView.this);
                imageViews.add(imageView);
            }

            if (imageViews.size() > 1) {
                startAutoScroll();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view. It stays in imageViews and is added again by instantiateItem
            // when the page comes back.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged rebuild all pages from the
            // new imageViews after setBanners.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(imageViews.get(position));
            return imageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is its own view, so identity decides the match.
            return arg0 == arg1;
        }

    }

    /**
     * Stopping first keeps at most one scheduler ticking. Because stop leaves the field null, a
     * fresh executor is created here. The first tick comes after 8 s, then one every 6 s.
     */
    private void startAutoScroll() {
        stopAutoScroll();
        if (autoScheduler == null) {
            autoScheduler = Executors.newSingleThreadScheduledExecutor();
        }
        autoScheduler.scheduleAtFixedRate(new AutoScrollTask(), 8, 6, TimeUnit.SECONDS);
    }

    private class AutoScrollTask implements Runnable {
        @Override
        public void run() {
            // Wraps past the last page to 0; for example, 5 pages at item 4 gives (4+1)%5 = 0.
            // Normally the silent jump moves the pager off a copy first, so from the real last
            // banner at page 3 the step goes to the copy at page 4, which then jumps to page 1.
            int currentPosition = (viewPager.getCurrentItem() + 1) % imageViews.size();
            Message msg = handler.obtainMessage();
            msg.what = MSG_SCROLL_SMOOTH;
            msg.arg1 = currentPosition;
            // Posted to BannerHandler, so the pager is changed on the handler's thread, not on
            // this scheduler thread.
            msg.sendToTarget();
        }
    }

    public void stopAutoScroll() {
        if (autoScheduler != null) {
            // shutdown stops later periodic runs, but a message already posted to the handler is
            // still delivered.
            autoScheduler.shutdown();
            autoScheduler = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking removes the pointer-index bits before the action is compared. Pausing on press
        // and restarting on release makes the 8 s first delay count from the release, so a swipe
        // is not followed at once by an automatic step. The event always goes on to super, so the
        // pager still handles the swipe.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                stopAutoScroll();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (bannerInfos.size() > 1) {
                    startAutoScroll();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onWhichTextImageClick(TextBannerInfo info) {
    	// Logged on every click, even when no listener is set or the click is not forwarded.
    	ErrorLogger.onEvent(context, "bbs_main_recommend");
        if (bannerClickListener != null) {
            if (info.position >= 0 && bannerInfos != null && !bannerInfos.isEmpty()) {
                // A copy page stores the position of the banner it copies, so the listener gets
                // the same index for a copy and its real page. setBanners assigns no position when
                // there is only one banner, so that value is whatever the caller's object holds.
                bannerClickListener.onWhichBannerClick(info.getPosition());
            }
        }
    }

    public void setBannerData(List<TextBannerInfo> bannerInfos) {
        if (adapter != null) {
            // setBanners rebuilds the page views. notifyDataSetChanged then makes the pager drop
            // and re-create its pages.
            adapter.setBanners(bannerInfos);
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.bannerClickListener = listener;
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * 用户切换指定的图片
         */
        @Override
        public void onPageSelected(int position) {
            if (bannerInfos.size() > 1) {
                int tempPosition;
                // Only the two end pages are copies; the real page of a copy's banner is its
                // position plus one. The 300 ms delay lets the smooth scroll finish before the
                // pager jumps silently to the real page.
                if (position == 0) {
                    TextBannerInfo info = bannerInfos.getFirst();
                    if (info.getPosition() >= 0) {
                        tempPosition = info.getPosition() + 1;
                    } else {
                        tempPosition = position;
                    }
                } else if (position == bannerInfos.size() - 1) {
                    TextBannerInfo info = bannerInfos.getLast();
                    if (info.getPosition() >= 0) {
                        tempPosition = info.getPosition() + 1;
                    } else {
                        tempPosition = position;
                    }
                } else {
                    tempPosition = position;
                }
                // Example for [C' A B C A']: page 4 (A', position 0) queues a jump to page 1, and
                // page 0 (C', position 2) queues a jump to page 3. A middle page, or a copy with a
                // negative position, leaves tempPosition equal and sends nothing.
                if (tempPosition != position) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_JUMP_TO_ITEM;
                    msg.arg1 = tempPosition;
                    handler.sendMessageDelayed(msg, 300);
                }
            }
        }

    }

}
