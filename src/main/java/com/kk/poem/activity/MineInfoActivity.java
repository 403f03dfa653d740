/*
 * Shows the signed-in user's profile page. onCreate loads the conversion table, decides whether
 * labels are converted, binds the views, fills them from AccountManager's stored UserInfoStore and
 * then enqueues a MineInfoRequest for fresh data. A local broadcast receiver is registered in
 * onCreate and unregistered in onDestroy. It finishes the screen on logout and re-runs
 * refreshUserInfo or loadPortrait when a profile or portrait update is announced. Clicks go
 * through a single onClick switch that opens the related screens, and onDestroy cancels any
 * request still carrying this instance's requestTag.
 */
package com.kk.poem.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.image.RequestQueueHolder;
import com.kk.poem.net.request.MineInfoRequest;
import com.kk.poem.util.AppState;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.view.CircleImageView;
import com.kk.poem.view.MineInfoItemView;

import java.io.IOException;

public class MineInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

    private View mineInfoLayout;

    private static final String TAG = "MineInfoActivity";

    /**
     * Key for a boolean intent extra; an absent extra reads as false.
     */
    public static final String EXTRA_NEW_LOGIN = "new_login_flag";

    private TextView titleView;
    private CircleImageView portraitView;
    private TextView nicknameView;
    private TextView userDescView;
    TextView userTagView;
    // 粉丝
    TextView fansButton;
    // 关注
    TextView focusButton;
    private MineInfoItemView topicButton;
    private MineInfoItemView groupButton;
    private MineInfoItemView poetryButton;
    private MineInfoItemView recordButton;

    /**
     * Kept so onDestroy can unregister the same instance; it stays null until
     * registerUserInfoReceiver runs.
     */
    private UserInfoReceiver userInfoReceiver;

    /**
     * 简繁转换工具类
     */
    com.kk.poem.util.FontConverter textConverter;
    /**
     * 是否开启简繁切换功能
     */
    boolean translateEnabled;

    /**
     * Relative endpoint path joined to the fixed host prefix in requestMyInfo.
     */
    private static final String MY_INFO_API = "api/profile/myInfo.do";
    // Request tag
    private Object requestTag = new Object();

    @Override
    protected void refreshStatusBar() {
        super.setStatusBarFlag(false);
    }

    @Override
    protected boolean shouldFitSystemWindows() {
        // Returning false opts out of the base class fitting content to system windows, which is
        // why initViews may push the layout down with top padding.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_info);

        // Keeps the display on while this window is showing; the flag belongs to this activity's
        // window, so it goes away with the activity.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The converter is a shared instance. loadTable is attempted on every onCreate, and an
        // IOException is only logged, so setup continues and later unmapString calls run on
        // whatever table state the converter has.
        textConverter = com.kk.poem.util.FontConverter.getInstance(getApplicationContext());
        try {
			textConverter.loadTable();
		} catch (IOException e) {
			// The logged location comes from a fresh Throwable created here. It therefore records
			// this catch block's file and line in onCreate, not the place where the IOException
			// was thrown.
			StackTraceElement[] stes = new Throwable().getStackTrace();
			StackTraceElement ste = stes[0];
			com.kk.poem.analytics.ErrorLogger.logError(ste.getFileName()+":"+ste.getLineNumber(), e.toString());
		}
        // translateEnabled must be set before initViews and refreshUserInfo, because both read it
        // to decide whether label text goes through unmapString.
        if (com.kk.poem.util.NetworkUtils2.isTraditionalChinese(getApplicationContext())) {
            translateEnabled = true;
        } else {
            translateEnabled = false;
        }

        // initViews must run before refreshUserInfo, which writes into the views it binds.
        initViews();
        com.kk.poem.util.ScreenBrightness.applySavedBrightness(this);

        registerUserInfoReceiver();
        // Shows the locally stored profile at once, before requestMyInfo's network response
        // arrives.
        refreshUserInfo();
        requestMyInfo();

        Intent callerIntent = getIntent() ;
        if (callerIntent != null) {
            boolean new_login = callerIntent.getBooleanExtra(EXTRA_NEW_LOGIN, false) ;
            if (new_login) {

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver cannot call finish or touch
        // views of a destroyed activity.
        unregisterUserInfoReceiver();
        // getMainQueue may return null, hence the check. cancelAll with requestTag removes only
        // requests tagged by this instance, since each activity creates its own tag object.
        RequestQueue requestQueue = RequestQueueHolder.getMainQueue();
        if (requestQueue != null) {
            requestQueue.cancelAll(requestTag);
        }
    }

    private void initViews() {
        mineInfoLayout = findViewById(R.id.mine_info_layout);
        // Top padding equal to AppState.themeIndex is applied only when one of these conditions
        // holds and the value is positive; zero or negative keeps the layout's own padding.
        if (AppState.debugMode || CommonUtils.isMeizuKitKatOrLater() || android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (AppState.themeIndex > 0) {
                mineInfoLayout.setPadding(0, AppState.themeIndex, 0, 0);
            }
        }
        titleView = (TextView) findViewById(R.id.mine_info_title);

        portraitView = (CircleImageView) findViewById(R.id.mine_info_portrait);
        nicknameView = (TextView) findViewById(R.id.mine_info_nickname);
        userDescView = (TextView) findViewById(R.id.mine_info_user_desc);
        userTagView = (TextView) findViewById(R.id.mine_info_user_tag);
        nicknameView.setOnClickListener(this);
        portraitView.setOnClickListener(this);

        topicButton = (MineInfoItemView) findViewById(R.id.mine_topic_btn);
        groupButton = (MineInfoItemView) findViewById(R.id.mine_group_btn);
        poetryButton = (MineInfoItemView) findViewById(R.id.mine_poetry_btn);
        recordButton = (MineInfoItemView) findViewById(R.id.mine_record_btn);
        topicButton.setOnClickListener(this);
        groupButton.setOnClickListener(this);
        poetryButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        // When translateEnabled, each item label is read from resources, passed through
        // unmapString and set again; otherwise the labels keep the text from the layout.
        if (translateEnabled) {
            String topic = getString(R.string.bbs_mine_topic);
            String group = getString(R.string.bbs_mine_group);
            String poetry = getString(R.string.bbs_mine_poetry);
            String record = getString(R.string.mine_record_text);
            topic = textConverter.unmapString(topic);
            group = textConverter.unmapString(group);
            poetry = textConverter.unmapString(poetry);
            record = textConverter.unmapString(record);
            topicButton.setText(topic);
            groupButton.setText(group);
            poetryButton.setText(poetry);
            recordButton.setText(record);
        }
        fansButton = (TextView) findViewById(R.id.mine_info_fans_btn);
        focusButton = (TextView) findViewById(R.id.mine_info_focus_btn);
        fansButton.setOnClickListener(this);
        focusButton.setOnClickListener(this);
        // Counts start at 0: the resource format gets the string "0" for its placeholder, and the
        // whole formatted result is converted when translateEnabled.
        String fansText = String.format(getString(R.string.bbs_mine_info_fans), Integer.toString(0));
        fansText = translateEnabled ? textConverter.unmapString(fansText) : fansText;
        fansButton.setText(fansText);
        String focusText = String.format(getString(R.string.bbs_mine_info_focus), Integer.toString(0));
        focusText = translateEnabled ? textConverter.unmapString(focusText) : focusText;
        focusButton.setText(focusText);
        findViewById(R.id.mine_info_edit_btn).setOnClickListener(this);
        findViewById(R.id.image_back).setOnClickListener(this);

        // The title, the profile texts, both counter buttons and the text view inside each item
        // view all get the shared typeface in one call.
        com.kk.poem.util.TypefaceManager.applyTypeface(
                getApplicationContext(), titleView
                , nicknameView, userDescView, userTagView, fansButton, focusButton
                , topicButton.getItemTextView(), groupButton.getItemTextView(), poetryButton.getItemTextView()
                , recordButton.getItemTextView());
    }

    /**
     * Reads the cached UserInfoStore and writes nickname, description, tags and portrait into the
     * views. It runs from onCreate and again on each refresh broadcast.
     */
    private void refreshUserInfo() {
        com.kk.poem.data2.AccountManager am = com.kk.poem.data2.AccountManager.getInstance(getApplicationContext());
        UserInfoStore store = am.getUserInfo();
        nicknameView.setText(store.getNickname());

        // The description is decided in two steps: approveAuth equal to 2 shows the approval
        // label, then a positive group count overrides it. Example: approveAuth 2 with groupCount
        // 3 gives approval label + "/" + group label; approveAuth 0 with groupCount 3 gives the
        // group label alone.
        if (store.getApproveAuth() == 2) {
            // Visibility here and for the tag view is only ever switched on, so a view shown once
            // stays shown through later refreshes of this activity.
            userDescView.setVisibility(View.VISIBLE);
            String desc = getString(R.string.bbs_mine_approve_auth);
            desc = translateEnabled ? textConverter.unmapString(desc) : desc;
            userDescView.setText(desc);
        }

        if (store.getGroupCount() > 0) {
            userDescView.setVisibility(View.VISIBLE);
            if (store.getApproveAuth() == 2) {
                String desc = getString(R.string.bbs_mine_approve_auth) + "/" + getString(R.string.bbs_mine_group_auth);
                desc = translateEnabled ? textConverter.unmapString(desc) : desc;
                userDescView.setText(desc);
            } else {
                userDescView.setText(R.string.bbs_mine_group_auth);
            }
        }

        // Tags are shown only when non-empty, and the text is used as stored, without conversion.
        if (!TextUtils.isEmpty(store.getTags())) {
            userTagView.setVisibility(View.VISIBLE);
            userTagView.setText(store.getTags());
        }

        // A null key makes loadPortrait use the stored portrait URL.
        loadPortrait(null);
    }

    /**
     * An empty or null key loads the stored portrait with the thumbnail suffix added, falling back
     * to the launcher icon. A non-empty key comes from a portrait broadcast and is shown from the
     * image loader's cache.
     */
    private void loadPortrait(String imageKey) {
        if (TextUtils.isEmpty(imageKey)) {
            com.kk.poem.data2.AccountManager am = com.kk.poem.data2.AccountManager.getInstance(getApplicationContext());
            UserInfoStore store = am.getUserInfo();
            String portrait = ImageLoaderHelper.appendThumbnailSuffix(store.getPortrait());
            ImageLoaderHelper.getInstance(getApplicationContext()).displayCircleImage(portrait, portraitView, R.drawable.ic_launcher);
        } else {
            ImageLoaderHelper.getInstance(getApplicationContext()).displayCircleImageFromCache(imageKey, portraitView, R.drawable.ic_launcher);
        }
    }

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach the
     * receiver.
     */
    private void registerUserInfoReceiver() {
        IntentFilter filters = new IntentFilter();
        filters.addAction("com.kk.poem.action.broadcast_bbs_logout");
        filters.addAction("com.kk.poem.action.broadcast_refresh_user_info");
        filters.addAction("com.kk.poem.action.broadcast_refresh_user_info_portrait");
        userInfoReceiver = new UserInfoReceiver();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(userInfoReceiver, filters);
    }

    private void unregisterUserInfoReceiver() {
        if (userInfoReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(userInfoReceiver);
        }
    }

    /**
     * Dispatches on the action. Logout finishes the screen, a portrait broadcast reloads from its
     * cache key only when one is supplied, and a refresh broadcast re-reads the whole stored
     * profile.
     */
    private class UserInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.kk.poem.action.broadcast_bbs_logout")) {
                finish();
            } else if (action.equals("com.kk.poem.action.broadcast_refresh_user_info_portrait")) {
                String imageKey = intent.getStringExtra("bbs_param_image_key");
                // A portrait broadcast without a key is ignored rather than falling back to the
                // stored URL.
                if (!TextUtils.isEmpty(imageKey)) {
                    loadPortrait(imageKey);
                }
            } else if (action.equals("com.kk.poem.action.broadcast_refresh_user_info")) {
                refreshUserInfo();
            }
        }
    }

    /**
     * Builds the request with listeners bound to this activity and turns off Volley's response
     * cache so stored responses are not replayed. It is tagged with requestTag so onDestroy can
     * cancel it.
     */
    private void requestMyInfo() {
        MineInfoRequest request = new MineInfoRequest("http://forum.example/" + MY_INFO_API,
                new MineInfoLoadListener(this), new MineInfoErrorListener(this));
        request.setShouldCache(false);
        request.setTag(requestTag);
        request.enqueue();
    }

    /**
     * Opens the full-size viewer with the stored portrait URL as is, without the thumbnail suffix
     * used for the small avatar.
     */
    private void openPortraitPreview() {
        Intent intent = new Intent(this, ScaleImageViewActivity.class);
        com.kk.poem.data2.AccountManager am = com.kk.poem.data2.AccountManager.getInstance(getApplicationContext());
        UserInfoStore store = am.getUserInfo();
        intent.putExtra("bbs_param_user_portrait_url", store.getPortrait());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The edit button and a tap on the nickname open the same editor and log the same event.
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.mine_info_edit_btn:
            case R.id.mine_info_nickname:
                com.kk.poem.analytics.ErrorLogger.logEvent(getApplicationContext(), "bbs_user_center_edit_info");
                startActivity(new Intent(this, MineInfoEditActivity.class));
                break;
            case R.id.mine_info_portrait:
                openPortraitPreview();
                break;
            case R.id.mine_info_fans_btn:
                // Fans and focus open the same list screen and differ only in the list type extra
                // (LIST_TYPE_FANS is 10, LIST_TYPE_FOCUS is 11).
                Intent friend = new Intent(MineInfoActivity.this, BBSFriendRelateActivity.class);
                friend.putExtra("bbs_param_list_type", MineInfoActivity.LIST_TYPE_FANS);
                startActivity(friend);
                break;
            case R.id.mine_info_focus_btn:
                Intent focus = new Intent(MineInfoActivity.this, BBSFriendRelateActivity.class);
                focus.putExtra("bbs_param_list_type", MineInfoActivity.LIST_TYPE_FOCUS);
                startActivity(focus);
                break;
            case R.id.mine_topic_btn:
                com.kk.poem.analytics.ErrorLogger.logEvent(getApplicationContext(), "bbs_user_center_topic_item");
                startActivity(new Intent(this, BBSMineTopicActivity.class));
                break;
            case R.id.mine_group_btn:
                com.kk.poem.analytics.ErrorLogger.logEvent(getApplicationContext(), "bbs_user_center_group_item");
                startActivity(new Intent(this, BBSMineGroupActivity.class));
                break;
            case R.id.mine_poetry_btn:
                com.kk.poem.analytics.ErrorLogger.logEvent(getApplicationContext(), "bbs_user_center_poetry_item");
                startActivity(new Intent(this, BBSPoetryManagerActivity.class));
                break;
            case R.id.mine_record_btn:
                com.kk.poem.analytics.ErrorLogger.logEvent(getApplicationContext(), "bbs_user_center_record_item");
                startActivity(new Intent(this, MinePoemRecordListActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so coming back from any child screen counts again.
        ErrorLogger.logEvent(getApplicationContext(), "bbs_usercenter");
    }

    /**
     * Values for the bbs_param_list_type extra; only the fans and focus values are sent from this
     * class.
     */
    public static final int LIST_TYPE_FANS = 10;
    public static final int LIST_TYPE_FOCUS = 11;
    public static final int LIST_TYPE_TOPIC = 12;
    public static final int LIST_TYPE_GROUP = 13;
    public static final int LIST_TYPE_POETRY = 14;

}
