/*
 * Shows two pager pages of groups for the user given by bbs_param_user_id: groups joined and
 * groups created. Each page is a MineGroupListFragment given its own URL, a list type of 300 or
 * 400, and fuid set to the user id. A tab tap moves the pager and calls selectTab, and a swipe
 * reaches selectTab through GroupPageChangeListener, so the two tabs follow the pager. A missing
 * or empty id finishes the activity before any view is wired.
 */
package com.kk.poem.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.MineGroupListFragment;
import com.kk.poem.view.TextViewBottomLine;

import java.io.IOException;
import java.util.LinkedHashMap;

public class NetUserGroupActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = "NetUserGroupActivity";

    private final static String JOIN_GROUP_PATH = "api/group/joinGroupList.do";

    private final static String OWN_GROUP_PATH = "api/group/ownGroupList.do";

    /**
     * user id
     */
    private String userId;

    /** join button */
    private TextViewBottomLine joinButton;
    /** created button */
    private TextViewBottomLine createdButton;

    /** viewPager */
    private ViewPager viewPager;

    private GroupPagerAdapter pagerAdapter;

    /** font converter */
    private FontConverter textConverter;

    /**
     * select tab
     *
     * @param tab
     */
    private void selectTab(TextViewBottomLine tab, TextViewBottomLine theOther) {
        tab.setSelectedState();
        theOther.setUnselectedState();
    }

    /**
     * init views
     */
    private void initViews() {
        findViewById(R.id.image_back).setOnClickListener(this);
        TextView barTitle = (TextView) findViewById(R.id.title_only_bar_name);

        joinButton = (TextViewBottomLine) findViewById(R.id.my_group_join_btn);
        createdButton = (TextViewBottomLine) findViewById(R.id.my_group_created_btn);

        joinButton.setOnClickListener(this);
        createdButton.setOnClickListener(this);

        // The joined tab starts selected to match the pager's initial page 0.
        joinButton.setSelectedState();
        createdButton.setUnselectedState();

        barTitle.setText(R.string.bbs_netuser_group);

        joinButton.setText(R.string.bbs_netuser_group_join);
        createdButton.setText(R.string.bbs_netuser_group_created);

        viewPager = (ViewPager) findViewById(R.id.group_viewPager);
        pagerAdapter = new GroupPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new GroupPageChangeListener());

        TypefaceManager.applyTypeface(getApplicationContext(), barTitle,
                joinButton.getTextView(), createdButton.getTextView());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.my_group_join_btn:
                // setCurrentItem without a flag scrolls smoothly; onPageSelected then repeats the
                // same selectTab call, which leaves the state unchanged.
                viewPager.setCurrentItem(0);
                selectTab(joinButton, createdButton);
                break;
            case R.id.my_group_created_btn:
                viewPager.setCurrentItem(1);
                selectTab(createdButton, joinButton);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_bbs_mine_group);

        userId = getIntent().getStringExtra("bbs_param_user_id");
        // On an empty id the activity finishes before initViews, so no listener is wired and no
        // fragment is created.
        if (TextUtils.isEmpty(userId)) {
            Logger3.log();
            finish();
        } else {
            textConverter = FontConverter.getInstance(getApplicationContext());
            try {
                textConverter.loadTable();
            } catch (IOException e) {
                StackTraceElement ste = new Throwable().getStackTrace()[0];
                ErrorLogger.log(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
            }

            // Built only after userId is known, because the adapter's getItem puts it into each
            // page's fuid parameter.
            initViews();

            ScreenBrightness.applySavedBrightness(NetUserGroupActivity.this);
        }

    }

    private class GroupPagerAdapter extends FragmentPagerAdapter {

        public GroupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {

            // Position 0 builds the joined list; getCount is 2, so the else branch serves position
            // 1 only.
            MineGroupListFragment fragment = null;
            if (position == 0) {
                // join
                fragment = new MineGroupListFragment();
                // Each page gets its own map holding only fuid, so the two fragments share no
                // parameter state.
                LinkedHashMap<String, String> params =
                        new LinkedHashMap<String, String>();
                params.put("fuid", userId);

                fragment.setRequestUrl("http://forum.example/" + JOIN_GROUP_PATH);
                fragment.setRequestParams(params);
                // The joined page uses list type 300 and the created page 400;
                // MineGroupListFragment receives the value through setListType.
                fragment.setListType(300);
            } else {
                // created
                fragment = new MineGroupListFragment();
                LinkedHashMap<String, String> params =
                        new LinkedHashMap<String, String>();
                params.put("fuid", userId);

                fragment.setRequestUrl("http://forum.example/" + OWN_GROUP_PATH);
                fragment.setRequestParams(params);
                fragment.setListType(400);
            }

            return fragment;
        }
    }

    public class GroupPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Any position other than 0, in practice 1, selects the created tab.
            if (position == 0) {
                selectTab(joinButton, createdButton);
            } else {
                selectTab(createdButton, joinButton);
            }
        }
    }
}
