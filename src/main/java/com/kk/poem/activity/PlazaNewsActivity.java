/*
 * Shows a screen with two tabs, topic news and friend news, backed by a two-page ViewPager, and
 * keeps the tab highlight, the pager page and the tip icons in step whether the user taps a tab or
 * swipes. Tip icons start visible when the launching intent carries positive counts, and each is
 * hidden once its page is chosen. While the user is logged in, a message-count request is sent at
 * start and on each new-message broadcast, tagged with requestTag so onDestroy can cancel it. The
 * activity also observes SettingsNotifier and, on each event, reapplies the typeface and resets
 * the three labels; the observer, like the broadcast receiver, is added during onCreate and
 * removed in onDestroy.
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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.net.DataCache;
import com.kk.poem.net.request.MessageCountRequest;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.image.RequestQueueHolder;
import com.kk.poem.view.PlazaNewsFragment;
import com.kk.poem.view.PlazaTopicNewsFragment;
import com.kk.poem.view.TextViewBottomLine;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

public class PlazaNewsActivity extends BaseFragmentActivity implements View.OnClickListener, Observer{
    private static final String TAG="PlazaNewsActivity";
    private ViewPager viewPager;
    private PlazaPagerAdapter pagerAdapter;
    private TextView titleView;
    private TextViewBottomLine topicTab;
    private TextViewBottomLine friendTab;
    ImageView topicTips;
    ImageView friendTips;
    private AccountManager loginManager;
    private int topicNewsCount;
    private int friendNewsCount;
    private FontConverter textConverter;
    private NewMessageReceiver newMessageReceiver;

    /**
     * One tag shared by every request this activity enqueues, so onDestroy can cancel them all
     * with a single cancelAll call.
     */
    private DataCache requestTag=new DataCache();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_plaza_news);
        // A missing extra defaults to 0, which leaves the matching tip icon hidden in initViews.
        topicNewsCount = getIntent().getIntExtra("bbs_param_msg_topic_news_count", 0);
        friendNewsCount = getIntent().getIntExtra("bbs_param_msg_friend_news_count", 0);
        textConverter=FontConverter.getInstance(getApplicationContext());
        // The table is loaded before initViews runs, because initViews calls updateTexts, which
        // may use textConverter. A load failure is only logged, and startup continues.
        try {
            textConverter.loadTable();
        } catch (IOException e) {
            // The first frame of a fresh Throwable is this method, so the logged key is this
            // source file and line.
            StackTraceElement[] ste = new Throwable().getStackTrace();
            ErrorLogger.logError(ste[0].getFileName() + ":" + ste[0].getLineNumber(), e.toString());
        }

        // initViews reads topicNewsCount and friendNewsCount, so it must run after they are set
        // above.
        initViews();

        loginManager= AccountManager.getInstance(getApplicationContext());
        // A logged-out user gets no count request here; the receiver registered next makes the
        // same check before each reload.
        if (loginManager.isLoggedIn()) {
            this.loadMsgInfo();
        }
        this.registerNewMessageReceiver();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling by the shared tag drops this screen's pending count requests, so Volley does
        // not deliver their responses after the activity is gone.
        RequestQueue mainQueue = RequestQueueHolder.getMainQueue();
        if (mainQueue != null) {
            mainQueue.cancelAll(requestTag.tag);
        }
        this.unregisterNewMessageReceiver();
        // Removes the observer added in initViews; without this, the notifier would keep a
        // reference to this activity, and update could run against its views after destruction.
        SettingsNotifier.getInstance().deleteObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ScreenBrightness.applySavedBrightness(this);
    }

    private void initViews(){
        findViewById(R.id.image_back).setOnClickListener(this);
        titleView= (TextView) findViewById(R.id.title_only_bar_name);
        // updateTexts, called later in this method, replaces this text with the final title.
        titleView.setText(R.string.bbs_plaza_news);

        topicTab= (TextViewBottomLine) findViewById(R.id.bbs_plaza_topic_news);
        friendTab= (TextViewBottomLine) findViewById(R.id.bbs_plaza_friend_news);

        topicTab.setOnClickListener(this);
        friendTab.setOnClickListener(this);

        // Tab 0 starts selected to match the pager's default first page.
        topicTab.setSelectedState();
        friendTab.setUnselectedState();

        topicTips = (ImageView) findViewById(R.id.bbs_plaza_topic_news_tips);
        friendTips = (ImageView) findViewById(R.id.bbs_plaza_friend_news_tips);

        if (topicNewsCount > 0) {
            topicTips.setVisibility(View.VISIBLE);
        }
        if (friendNewsCount > 0) {
            friendTips.setVisibility(View.VISIBLE);
        }

        viewPager= (ViewPager) findViewById(R.id.bbs_plaza_news_viewpager);
        pagerAdapter=new PlazaPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());

        //register for simple chinese settings changes
        SettingsNotifier.getInstance().addObserver(this);
        // Sets the labels once for the current setting; later changes arrive through update.
        if (NetworkUtils2.isTraditionalChinese(getApplicationContext())) {
            this.updateTexts(true);
        } else {
            this.updateTexts(false);
        }

        TypefaceManager.applyTypeface(getApplicationContext(),titleView,topicTab.getTextView(),friendTab.getTextView());
    }

    private void updateTexts(boolean traditional){
        String plazaNewsName = getString(R.string.bbs_plaza_news);
        // Each label is read from resources and, only when traditional is true, passed through
        // textConverter.unmapString before it is set.
        if (traditional == true) {
            plazaNewsName = textConverter.unmapString(plazaNewsName);
        }
        titleView.setText(plazaNewsName);

        String topicString =getString(R.string.bbs_plaza_topic_news);
        if (traditional == true) {
            topicString = textConverter.unmapString(topicString);
        }
        topicTab.setText(topicString);

        String friendString=getString(R.string.bbs_plaza_friend_news);
        if (traditional == true) {
            friendString = textConverter.unmapString(friendString);
        }
        friendTab.setText(friendString);
    }

    private void loadMsgInfo() {
        MessageCountRequest msgCntReq = new MessageCountRequest("http://forum.example/" + MSG_INFO_PATH,
                new MessageCountListener(this), new PlazaNewsSilentErrorListener(this));
        // The tag ties this request to the cancelAll call in onDestroy.
        msgCntReq.setTag(requestTag.tag);
        msgCntReq.enqueue();
    }

    private void registerNewMessageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.kk.poem.action.broadcast_bbs_new_message");

        newMessageReceiver = new NewMessageReceiver();
        this.registerReceiver(newMessageReceiver, intentFilter);
    }

    private void unregisterNewMessageReceiver() {
        // The null check skips the call if registration never ran; unregisterReceiver throws
        // IllegalArgumentException for a receiver that was not registered.
        if (newMessageReceiver != null) {
            this.unregisterReceiver(newMessageReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.image_back:
                finish();
                break;
            case R.id.bbs_plaza_topic_news:
                switchTab(topicTab,friendTab);
                // When the page actually changes, ViewPager also calls onPageSelected, which
                // repeats the tab switch and tip hiding and logs the analytics event.
                viewPager.setCurrentItem(0,true);
                topicTips.setVisibility(View.GONE);
                break;
            case R.id.bbs_plaza_friend_news:
                switchTab(friendTab, topicTab);
                viewPager.setCurrentItem(1,true);
                friendTips.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * Highlights ac and clears unac; callers pass the tab to select first.
     */
    private void switchTab(TextViewBottomLine ac,TextViewBottomLine unac){
        ac.setSelectedState();
        unac.setUnselectedState();
    }

    private class NewMessageReceiver extends  BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getAction().equals("com.kk.poem.action.broadcast_bbs_new_message"))
            {
                // Broadcasts that arrive while logged out are ignored, so no count request is made
                // without a login.
                if (loginManager != null && loginManager.isLoggedIn()) {
                    loadMsgInfo();
                }
            }
        }
    }


    /**
     * FragmentPagerAdapter to adapter topicFragment and plazaFragment.
     */
    private class PlazaPagerAdapter extends FragmentPagerAdapter {

        public PlazaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must stay 2, because onClick and onPageSelected handle only positions 0 and 1.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 yields the friend-news fragment. FragmentPagerAdapter
            // calls getItem only when it holds no fragment for that position, and reuses the
            // stored one after that.
            if (position == 0) {
                return new PlazaTopicNewsFragment();
            }
            return new PlazaNewsFragment();

        }
    }

    /**
     * Page change Listener triggered when view paging.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // Runs for both taps and swipes, so tip hiding and the analytics event happen here on
            // either path; any non-zero position is treated as the friend tab.
            if (position == 0) {
                switchTab(topicTab, friendTab);
                topicTips.setVisibility(View.GONE);
                ErrorLogger.logEvent(getApplicationContext(), "bbs_main_plaza_topic_news");
            } else {
                switchTab(friendTab, topicTab);
                friendTips.setVisibility(View.GONE);
                ErrorLogger.logEvent(getApplicationContext(), "bbs_main_plaza_friend_news");
            }
        }
    }

    private static final String MSG_INFO_PATH = "api/message/getMsgInfo.do";

    @Override
    public void update(Observable observable, Object data) {
        TypefaceManager.applyTypeface(getApplicationContext(), titleView,topicTab.getTextView(),friendTab.getTextView());
        // The cast requires every notification to carry a SettingsEvent, or it throws
        // ClassCastException; a type equal to 1 selects the traditional branch of updateTexts.
        this.updateTexts(((SettingsNotifier.SettingsEvent) data).getType() == 1);
    }
}
