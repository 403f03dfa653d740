/*
 * Hosts one PoemRecordListFragment listing audio records, either the current account's or those of
 * the user given by bbs_param_user_id. onCreate decides ownRecords, sets the title, registers with
 * SettingsNotifier and then loadRecordFragment gives the fragment its URL, mode and extra
 * parameters. update rebuilds the title text on settings events, and the back key is routed
 * through the back button so the fragment's player is released before finishing. The observer
 * added in onCreate is removed in onDestroy.
 */
package com.kk.poem.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.PoemRecordListFragment;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Observer;

public class MinePoemRecordListActivity extends BaseFragmentActivity
        implements View.OnClickListener, Observer {

    private static final String TAG = "MyRecordListActivity";

    private final String PUBLIC_LIST_PATH = "api/audio/pubList.do";

    private final String USER_LIST_PATH = "api/audio/userPubList.do";

    private final String FRAGMENT_TAG = "mine_content_tag";

    private ImageButton backButton;

    private TextView titleView;

    /** font converter */
    private FontConverter textConverter;

    /**
     * True when no user id was passed or when it matches the stored account's id; it picks the
     * title, URL and mode.
     */
    private boolean ownRecords;

    /**
     * user identifier
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_mine_poem_record);

        userId = getIntent().getStringExtra("bbs_param_user_id");
        // Missing or empty id means the current account, e.g. an intent with no extra shows the
        // own-records title.
        if (TextUtils.isEmpty(userId)) {
            ownRecords = true;
        } else {
            UserInfoStore store = AccountManager.getInstance(getApplicationContext())
                    .getUserInfo();
            // A stored id of null makes equals return false, so the screen treats the records as
            // another user's.
            ownRecords = userId.equals(store.getUserId());
        }

        textConverter = FontConverter.getInstance(getApplicationContext());
        try {
            // A failed load is only logged; the title is still set.
            textConverter.loadTable();
        } catch (IOException e) {
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            ErrorLogger.log(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
        }

        backButton = (ImageButton) findViewById(R.id.image_back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.title_only_bar_name);

        // The resource text set here is replaced below when NetworkUtils2.isOnline is true.
        if (ownRecords) {
            titleView.setText(R.string.mine_record_text);
        } else {
            titleView.setText(R.string.netuser_record_text);
        }

        View bottomDividerLine = findViewById(R.id.title_only_bar_divider);
        bottomDividerLine.setVisibility(View.VISIBLE);

        TypefaceManager.applyTypeface(this, titleView);

        // Registered after titleView and textConverter exist, since update uses both.
        SettingsNotifier.getInstance().addObserver(this);

        // With the traditional-script setting (NetworkUtils2) the title goes through the font
        // converter; otherwise it keeps the plain resource text set above.
        if (NetworkUtils2.isOnline(getApplicationContext())) {
            if (ownRecords) {
                String content = getString(R.string.mine_record_text);
                content = textConverter.unmapString(content);
                titleView.setText(content);
            } else {
                String content = getString(R.string.netuser_record_text);
                content = textConverter.unmapString(content);
                titleView.setText(content);
            }
        }

        loadRecordFragment();
        ScreenBrightness.applySavedBrightness(MinePoemRecordListActivity.this);
    }

    /**
     * Reuses a fragment already registered under FRAGMENT_TAG, as after recreation, and sets its
     * URL and mode again before replacing it into content_layout.
     */
    private void loadRecordFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        String url;
        PoemRecordListFragment recordListFragment = (PoemRecordListFragment) fm
                .findFragmentByTag(FRAGMENT_TAG);
        if (recordListFragment == null) {
            recordListFragment = new PoemRecordListFragment();
        }

        // Own records use PUBLIC_LIST_PATH with mode 1 and no extra parameters; another user's use
        // USER_LIST_PATH with mode 2 and fuid set to that id.
        if (ownRecords) {
            url = "http://forum.example/" + PUBLIC_LIST_PATH;
            recordListFragment.setMode(1);
        } else {
            url = "http://forum.example/" + USER_LIST_PATH;

            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("fuid", userId);
            recordListFragment.setExtraParams(params);

            recordListFragment.setMode(2);
        }

        recordListFragment.setBaseUrl(url);

        ft.replace(R.id.content_layout, recordListFragment, FRAGMENT_TAG);
        // Unlike commit, this does not throw if the state was already saved, at the cost of the
        // transaction possibly being lost.
        ft.commitAllowingStateLoss();
    }

    private void stopRecordFragment() {
        FragmentManager fm = getSupportFragmentManager();

        PoemRecordListFragment recordListFragment = (PoemRecordListFragment) fm
                .findFragmentByTag(FRAGMENT_TAG);
        if (recordListFragment != null) {
            // Lets the fragment release its player before the activity finishes; nothing happens
            // if no fragment was found.
            recordListFragment.releasePlayer();
        }
    }

    /**
     * deal with back pressed
     */
    @Override
    public void onBackPressed() {
        // backButton is set in onCreate, so the back key normally goes through onClick, which
        // releases the player and finishes.
        if (backButton != null) {
            backButton.performClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            stopRecordFragment();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        SettingsNotifier.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        // data is cast directly, so a non-SettingsEvent payload throws ClassCastException, while
        // null is ignored.
        SettingsNotifier.SettingsEvent settingsEvent = (SettingsNotifier.SettingsEvent) data;
        if (settingsEvent != null) {
            // Type 1 shows the converted text; any other type restores the plain resource string.
            if (settingsEvent.getType() == 1) {
                if (ownRecords) {
                    String content = getString(R.string.mine_record_text);
                    content = textConverter.unmapString(content);
                    titleView.setText(content);
                } else {
                    String content = getString(R.string.netuser_record_text);
                    content = textConverter.unmapString(content);
                    titleView.setText(content);
                }
            } else {
                if (ownRecords) {
                    titleView.setText(R.string.mine_record_text);
                } else {
                    titleView.setText(R.string.netuser_record_text);
                }
            }
        }
    }
}
