/*
 * Shows a three-page message screen with received comments, praises, and a third page from
 * SystemNotificationFragment, switched either by tab buttons or by swiping a ViewPager. onCreate
 * reads a MessageCount from the intent, loads the font converter table and sets loggedIn, then
 * initViews wires the tabs, the three dot images and the pager. A tab tap moves the pager and
 * calls selectTab, and a swipe reaches selectTab through MessagePageChangeListener, so both paths
 * update the same tab state. The comment and praise fragments call back onCommentTabsReady and
 * onPraiseTabsReady to hide their dots, while the third dot is hidden when its tab is selected.
 */
package com.kk.poem.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.net.netbean.MessageCountRet;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.ReceivedCommentFragment;
import com.kk.poem.view.ReceivedPraiseFragment;
import com.kk.poem.view.SystemNotificationFragment;
import com.kk.poem.view.TextViewBottomLine;

import java.io.IOException;

public class MineMessageActivity extends BaseFragmentActivity implements View.OnClickListener,
        ReceivedCommentFragment.OnArticleCommentClickListener,
        ReceivedPraiseFragment.OnArticlePraiseClickListener {
    private final static String TAG = "MineMessageActivity";

    /** comment tips images */
    private ImageView commentTips;
    /** praise tips images */
    private ImageView praiseTips;
    /** topic tips images */
    private ImageView topicTips;

    /** comment button */
    private TextViewBottomLine commentButton;
    /** praise button */
    private TextViewBottomLine praiseButton;
    /** topic and notification button */
    private TextViewBottomLine topicButton;
    /** tab buttons */
    private TextViewBottomLine tabButtons[] = new TextViewBottomLine[3];
    /** viewPager */
    private ViewPager viewPager;

    /** pagerAdapter */
    private MessagePagerAdapter pagerAdapter;

    /** message count info */
    private MessageCountRet.MessageCount messageCount;

    /**
     * Set in onCreate from NetworkUtils2.isOnline before initViews reads it; when true, the three
     * tab labels are replaced with the strings returned by textConverter.unmapString.
     */
    private boolean loggedIn;

    /** font converter */
    private FontConverter textConverter;

    /**
     * The order matters: messageCount and the converter table must be ready before initViews,
     * which reads both for the dots, the tab labels and the fragments built by the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_mine_message);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // May be null when the extra is absent; initViews then shows no dots, and the comment and
        // praise fragments receive null through setCount.
        messageCount = getIntent().getParcelableExtra(
                "bbs_param_parcel_msg_count");

        textConverter = FontConverter.getInstance(getApplicationContext());
        // A failed table load is only logged and the screen is still built.
        try {
            textConverter.loadTable();
        } catch (IOException e) {
            // Frame 0 of a fresh Throwable is onCreate itself, so the log key is this file's name
            // plus the line where that Throwable was created.
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            ErrorLogger.log(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
        }

        // loggedIn here only reflects the traditional-script setting (NetworkUtils2), not an account
        // check; it decides whether tab labels go through the font converter.
        if (NetworkUtils2.isOnline(getApplicationContext())) {
            loggedIn = true;
        } else {
            loggedIn = false;
        }

        initViews();
        ScreenBrightness.applySavedBrightness(this);
    }

    /**
     * select tab
     *
     * @param tab
     */
    private void selectTab(TextViewBottomLine tab, TextViewBottomLine[] tabGroup) {
        tab.setSelectedState();
        for (TextViewBottomLine button : tabGroup) {
            if (!button.equals(tab)) {
                button.setUnselectedState();
            }
        }

        // Only the third dot is cleared by selection; the comment and praise dots are cleared by
        // the fragment callbacks instead.
        if (tab.equals(topicButton)) {
            topicTips.setVisibility(View.GONE);
        }
    }

    /**
     * init views
     */
    private void initViews() {
        findViewById(R.id.image_back).setOnClickListener(this);
        TextView barTitle = (TextView) findViewById(R.id.title_only_bar_name);
        barTitle.setText(R.string.bbs_mine_message);

        commentButton = (TextViewBottomLine) findViewById(R.id.message_comment_btn);
        praiseButton = (TextViewBottomLine) findViewById(R.id.message_praise_btn);
        topicButton = (TextViewBottomLine) findViewById(R.id.message_topic_notification_btn);

        commentButton.setOnClickListener(this);
        praiseButton.setOnClickListener(this);
        topicButton.setOnClickListener(this);

        commentButton.setSelectedState();
        praiseButton.setUnselectedState();
        topicButton.setUnselectedState();

        commentTips = (ImageView) findViewById(R.id.message_comment_tips);
        praiseTips = (ImageView) findViewById(R.id.message_praise_tips);
        topicTips = (ImageView) findViewById(R.id.message_topic_notification_tips);

        // Each dot sums its two counters, e.g. commentCount 0 and poemCommentCount 2 gives 2 > 0,
        // so the comment dot is shown; this method only ever turns dots visible.
        if (messageCount != null) {
            if (messageCount.getCommentCount() + messageCount.getPoemCommentCount() > 0) {
                commentTips.setVisibility(View.VISIBLE);
            }
            if (messageCount.getPraiseCount() + messageCount.getPoemPraiseCount() > 0) {
                praiseTips.setVisibility(View.VISIBLE);
            }
            if (messageCount.getFansCount() > 0 || messageCount.getTopicAudit() > 0) {
                topicTips.setVisibility(View.VISIBLE);
            }
        }

        // The array order matches pager positions 0, 1 and 2, which onClick and onPageSelected
        // both rely on.
        tabButtons[0] = commentButton;
        tabButtons[1] = praiseButton;
        tabButtons[2] = topicButton;

        viewPager = (ViewPager) findViewById(R.id.mine_message_viewPager);
        // With three pages, a limit of two keeps both other pages alive on either side, so every
        // fragment stays created while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new MessagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new MessagePageChangeListener());

        // Labels are replaced only in this case; otherwise they keep the layout's text.
        if (loggedIn) {
            String rcComment = getString(R.string.bbs_rev_comment);
            String prText = getString(R.string.bbs_praise);
            String sysText = getString(R.string.bbs_system_notification);

            rcComment = textConverter.unmapString(rcComment);
            prText = textConverter.unmapString(prText);
            sysText = textConverter.unmapString(sysText);
            commentButton.setText(rcComment);
            praiseButton.setText(prText);
            topicButton.setText(sysText);
        }
        // Applied after the labels are set so the typeface covers the final text.
        TypefaceManager.applyTypeface(getApplicationContext(), barTitle,
                commentButton.getTextView(), praiseButton.getTextView(),
                topicButton.getTextView());
    }

    @Override
    public void onCommentTabsReady() {
        // Called by ReceivedCommentFragment through OnArticleCommentClickListener.
        commentTips.setVisibility(View.GONE);
    }

    @Override
    public void onPraiseTabsReady() {
        praiseTips.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // If the page actually changes, onPageSelected runs selectTab again for the same tab,
        // which leaves the state unchanged.
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.message_comment_btn:
                viewPager.setCurrentItem(0, true);
                selectTab(commentButton, tabButtons);
                break;
            case R.id.message_praise_btn:
                viewPager.setCurrentItem(1, true);
                selectTab(praiseButton, tabButtons);
                break;
            case R.id.message_topic_notification_btn:
                // article topic
                viewPager.setCurrentItem(2, true);
                selectTab(topicButton, tabButtons);
                break;
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for a
     * position, so the setCount calls happen at creation time.
     */
    private class MessagePagerAdapter extends FragmentPagerAdapter {

        public MessagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment f = null;
            // getCount is 3, so the else branch serves position 2 only.
            if (position == 0) {
                f = new ReceivedCommentFragment();
                ((ReceivedCommentFragment)f).setCount(messageCount);
            } else if (position == 1) {
                f = new ReceivedPraiseFragment();
                ((ReceivedPraiseFragment)f).setCount(messageCount);
            } else {
                f = new SystemNotificationFragment();
            }

            return f;
        }
    }

    public class MessagePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                selectTab(commentButton, tabButtons);
            } else if (position == 1) {
                selectTab(praiseButton, tabButtons);
            } else if (position == 2) {
                selectTab(topicButton, tabButtons);
            }
        }
    }
}
