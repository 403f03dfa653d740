/*
 * Hosts a RelatedUserListFragment that lists followers or followed users, either without a user id
 * or for another user given by id. onCreate reads the list type and user id from the intent and
 * finishes at once when the type is missing. Otherwise it sets up the title bar and calls
 * showFriendList, which sets the title and gives the fragment its endpoint, type and query
 * parameters before placing it.
 */
package com.kk.poem.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.RelatedUserListFragment;

import java.util.LinkedHashMap;

public class BBSFriendRelateActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String FANS_LIST_PATH = "api/profile/fansList.do";
    private static final String FOLLOW_LIST_PATH = "api/profile/followList.do";
    private static final String USER_FANS_LIST_PATH = "api/profile/userFansList.do";
    private static final String USER_FOLLOW_LIST_PATH = "api/profile/userFollowList.do";

    private static final String FRAGMENT_TAG = "friend_content";
    /**
     * Type codes handled by showFriendList: 10 and 11 need no user id, while 13 and 14 send userId
     * as fuid.
     */
    private int listType;
    private String userId;
    private TextView titleView;

    private void showFriendList() {
        FragmentManager mgr = getSupportFragmentManager();
        FragmentTransaction transaction = mgr.beginTransaction();
        // Reuses a fragment already attached under the tag, such as one restored with the
        // activity, so that fragment is configured again instead of a second instance being
        // created.
        RelatedUserListFragment listFragment = (RelatedUserListFragment) mgr.findFragmentByTag(FRAGMENT_TAG);
        if (listFragment == null) {
            listFragment = new RelatedUserListFragment();
        }
        if (listType == 10) {
            titleView.setText(R.string.bbs_mine_friend_focus_on_me);
            listFragment.setBaseUrl("http://bbs.example/" + FANS_LIST_PATH);
            listFragment.setType(listType);
        } else if (listType == 11) {
            titleView.setText(R.string.bbs_mine_focus_friend);
            listFragment.setBaseUrl("http://bbs.example/" + FOLLOW_LIST_PATH);
            listFragment.setType(listType);
        } else if (listType == 13) {
            titleView.setText(R.string.bbs_friend_focus_on_user);
            // With an empty userId the title is still set, but the fragment gets no URL, type or
            // parameters. The same holds for any type other than the four handled here.
            if (!TextUtils.isEmpty(userId)) {
                listFragment.setBaseUrl("http://bbs.example/" + USER_FANS_LIST_PATH);
                listFragment.setType(listType);
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("fuid", userId);
                listFragment.setQueryParams(params);
            }
        } else if (listType == 14) {
            titleView.setText(R.string.bbs_user_focus_friend);
            if (!TextUtils.isEmpty(userId)) {
                listFragment.setBaseUrl("http://bbs.example/" + USER_FOLLOW_LIST_PATH);
                listFragment.setType(listType);
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("fuid", userId);
                listFragment.setQueryParams(params);
            }
        }
        transaction.replace(R.id.friend_content_layout, listFragment, FRAGMENT_TAG);
        // Commits even after the state has been saved, accepting that the change may be lost on
        // restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.image_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_bbs_friend_relate);
        listType = getIntent().getIntExtra("bbs_param_list_type", 0);
        userId = getIntent().getStringExtra("bbs_param_user_id");
        // 0 is the default when the extra is absent, so the screen closes without showing a list.
        if (listType == 0) {
            finish();
        } else {
            findViewById(R.id.image_back).setOnClickListener(this);
            titleView = (TextView) findViewById(R.id.title_only_bar_name);
            findViewById(R.id.title_only_bar_divider).setVisibility(View.VISIBLE);
            TypefaceManager.applyTypeface(getApplicationContext(), titleView);
            ScreenBrightness.apply(this);
            showFriendList();
        }
    }
}
