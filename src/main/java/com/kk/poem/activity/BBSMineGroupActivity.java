package com.kk.poem.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.MineGroupListFragment;
import com.kk.poem.view.TextViewBottomLine;

import java.io.IOException;

/**
 * Two tabs, joined groups and own groups, shown as pages of a ViewPager with matching header
 * buttons.
 */
public class BBSMineGroupActivity extends BaseFragmentActivity implements View.OnClickListener{
    private TextViewBottomLine joinButton;
    private TextViewBottomLine createdButton;

    private ViewPager viewPager;
    private FontConverter converter;

    private GroupPagerAdapter pagerAdapter;

    private static final String TAG = "BBSMineGroupActivity";

    private static final String JOIN_GROUP_LIST_PATH = "api/group/joinGroupList.do";
    private static final String OWN_GROUP_LIST_PATH = "api/group/ownGroupList.do";

    public class PageChangeListener implements ViewPager.OnPageChangeListener{
        /**
         * This method will be invoked when the current page is scrolled, either as part
         * of a programmatically initiated smooth scroll or a user initiated touch scroll.
         *
         * @param position             Position index of the first page currently being displayed.
         *                             Page position+1 will be visible if positionOffset is nonzero.
         * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
         * @param positionOffsetPixels Value in pixels indicating the offset from position.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * This method will be invoked when a new page becomes selected. Animation is not
         * necessarily complete.
         *
         * @param position Position index of the new selected page.
         */
        @Override
        public void onPageSelected(int position) {
            // Keeps the header buttons in step with swipes: page 0 selects the join button, any
            // other page selects the created button.
            if(position ==0){
                switchTab(joinButton ,createdButton);
            }else{
                switchTab(createdButton , joinButton);
            }
        }

        /**
         * Called when the scroll state changes. Useful for discovering when the user
         * begins dragging, when the pager is automatically settling to the current page,
         * or when it is fully stopped/idle.
         *
         * @param state The new scroll state.
         * @see ViewPager#SCROLL_STATE_IDLE
         * @see ViewPager#SCROLL_STATE_DRAGGING
         * @see ViewPager#SCROLL_STATE_SETTLING
         */
        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when a page's fragment does not exist yet, so the
     * URL and list type are set once per fragment.
     */
    private class GroupPagerAdapter extends FragmentPagerAdapter{

        public GroupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must match the two branches in getItem and the two buttons handled in onClick.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            if(position ==0){
                MineGroupListFragment allGroup = new MineGroupListFragment();
                allGroup.setRequestUrl("http://forum.example/"+JOIN_GROUP_LIST_PATH);
                // The list types 100 and 200 tell the two pages apart inside
                // MineGroupListFragment.
                allGroup.setListType(100);
                f = allGroup;
            }else{
                MineGroupListFragment myGroups = new MineGroupListFragment();
                myGroups.setRequestUrl("http://forum.example/"+OWN_GROUP_LIST_PATH);
                myGroups.setListType(200);
                f = myGroups;
            }
            return f;
        }
    }

    /**
     * The first argument becomes selected and the second deselected; the order matters.
     */
    private void switchTab(TextViewBottomLine ray1 , TextViewBottomLine ray2) {
        ray1.select();
        ray2.deselect();
    }


    private void setupViews() {
        findViewById(R.id.image_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title_only_bar_name);
        joinButton = (TextViewBottomLine) findViewById(R.id.my_group_join_btn);
        createdButton = (TextViewBottomLine) findViewById(R.id.my_group_created_btn);

        joinButton.setOnClickListener(this);
        createdButton.setOnClickListener(this);

        // Matches the pager's starting page 0, since onPageSelected does not fire for the first
        // page.
        joinButton.select();
        createdButton.deselect();

        viewPager = (ViewPager)findViewById(R.id.group_viewPager);
        pagerAdapter = new GroupPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());

        // converter must already be set, so setupViews has to run after onCreate assigns it.
        if(NetworkUtils2.isTraditionalEnabled(getApplicationContext())){
            String titletext = getString(R.string.bbs_mine_group);
            title.setText(converter.unmapString(titletext));

            String button = getString(R.string.bbs_mine_group_in);
            String joinButtontext = converter.unmapString(button);
            joinButton.setText(joinButtontext);

            String button2 = getString(R.string.bbs_mine_topic_created);
            String createbuttontext = converter.unmapString(button2);
            createdButton.setText(createbuttontext);
        }else{
            // Only the title is set here; the buttons keep their text from the layout.
            title.setText(R.string.bbs_mine_group);
        }

        TypefaceManager.applyTypeface(getApplicationContext(), title, joinButton.getTextView(),
                createdButton.getTextView());

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.image_back:
                finish();
                break;
            case R.id.my_group_join_btn:
                // switchTab is also called directly so the header updates at once, before the
                // smooth scroll ends.
                viewPager.setCurrentItem(0 , true);
                switchTab(joinButton , createdButton);
                break;
            case R.id.my_group_created_btn:
                viewPager.setCurrentItem(1, true);
                switchTab(createdButton , joinButton);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_bbs_mine_group);
        converter = FontConverter.getInstance(getApplicationContext());
        try {
            converter.loadTable();
        } catch (IOException e) {
            // Element 0 of a new Throwable's trace is this method, giving this file and line as
            // the log key.
            StackTraceElement traceElement = ((new Throwable()).getStackTrace())[0];
            ErrorLogger.log(traceElement.getFileName() + ":" + traceElement.getLineNumber(), e.toString());
        }
        // Must come after the converter is created, because setupViews uses it for traditional
        // text.
        setupViews();
        ScreenBrightness.applySavedBrightness(this);

        
    }
}
