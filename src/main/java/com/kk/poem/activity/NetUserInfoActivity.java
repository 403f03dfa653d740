/*
 * onCreate reads the user id and optional extras from the intent and shows the passed nickname and
 * portrait at once. It then asks the forum server for the full profile, and
 * NetUserInfoLoadListener handles the answer. Following, reporting and answering a join request
 * each build a URL from the forum base and one of the relative paths below, then enqueue a request
 * tagged with requestTag. The listener objects receive this activity, which is why several fields
 * are package-visible rather than private. onDestroy cancels every request still carrying that
 * tag.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.image.RequestQueueHolder;
import com.kk.poem.net.netbean.NetUser;
import com.kk.poem.net.request.BasicRespRequest;
import com.kk.poem.net.request.NetUserInfoRequest;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.StringUtil;
import com.kk.poem.view.CircleImageView;
import com.kk.poem.view.ConfirmDialog;

import java.io.IOException;

/**
 * 其他用户的资料页：头像、昵称、认证、标签、粉丝和关注数，关注/取消关注、举报，以及进入TA的话题、圈子、
 * 诗作和朗诵。从入群申请打开时（"bbs_param_from_group_apply_id"）显示同意和拒绝。
 */
public class NetUserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Relative paths that are appended to the forum base address to form each request URL.
     */
    private static final String USER_INFO_PATH = "api/profile/userInfo.do";
    private static final String FOLLOW_PATH = "api/profile/follow.do";
    private static final String UNFOLLOW_PATH = "api/profile/unfollow.do";
    private static final String REPORT_ADD_PATH = "api/report/add.do";
    private static final String APPROVE_JOIN_GROUP_PATH = "api/im/approveJoinGroup.do";

    /** Report type of a user; an article is 1. */
    private static final String REPORT_TYPE_USER = "2";
    /**
     * Sent as the action parameter of the join approval, and also handed to ApproveResultListener.
     */
    private static final int APPROVE_AGREE = 1;
    private static final int APPROVE_REFUSE = 2;

    private String userId;
    String nickname;
    String portraitUrl;
    private String applyId;
    /**
     * When this is null, openUserDetail passes the id, nickname and portrait extras instead of a
     * whole NetUser.
     */
    NetUser netUser;
    /** 1 not followed, 2 followed, 4 followed each other. */
    int followState;
    boolean fromConversation;

    CircleImageView portraitView;
    TextView nicknameView;
    TextView descView;
    TextView tagView;
    TextView fansButton;
    TextView focusCountButton;
    TextView focusButton;
    View followLayout;
    View chatStartButton;
    View agreeJoinGroupLayout;

    FontConverter fontConverter;
    boolean fontConvertEnabled;

    /**
     * A fresh object for each activity instance, so cancelAll in onDestroy drops only this
     * screen's requests from the shared main queue.
     */
    private Object requestTag = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_netuser_info);
        userId = getIntent().getStringExtra("bbs_param_user_id");
        // Without a user id nothing can be loaded, so the screen closes before any view or request
        // is set up; all other fields stay at their defaults.
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }
        nickname = getIntent().getStringExtra("bbs_param_user_nickname");
        portraitUrl = getIntent().getStringExtra("bbs_param_user_portrait");
        applyId = getIntent().getStringExtra("bbs_param_from_group_apply_id");
        fromConversation = getIntent().getBooleanExtra("bbs_param_from_conversation", false);

        fontConverter = FontConverter.getInstance(getApplicationContext());
        // A failed table load is only logged and the screen still opens. The Throwable created
        // here supplies this method's file name and line number as the log key.
        try {
            fontConverter.loadTable();
        } catch (IOException e) {
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            ErrorLogger.log(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
        }
        // Decides from the system language whether text should be converted to traditional
        // characters.
        fontConvertEnabled = NetworkUtils2.isTraditionalChinese(getApplicationContext());

        initViews();
        ScreenBrightness.applySavedBrightness(this);
        // This must run after initViews, because the response listeners fill in the views that
        // initViews looked up.
        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RequestQueue queue = RequestQueueHolder.getMainQueue();
        // If the holder has no queue, there is nothing to cancel.
        if (queue != null) {
            queue.cancelAll(requestTag);
        }
    }

    private void initViews() {
        findViewById(R.id.image_back).setOnClickListener(this);
        portraitView = (CircleImageView) findViewById(R.id.netuser_portrait);
        nicknameView = (TextView) findViewById(R.id.netuser_nickname);
        descView = (TextView) findViewById(R.id.netuser_desc);
        tagView = (TextView) findViewById(R.id.netuser_tag);
        fansButton = (TextView) findViewById(R.id.netuser_info_fans_btn);
        focusCountButton = (TextView) findViewById(R.id.netuser_info_focus_btn);
        focusButton = (TextView) findViewById(R.id.netuser_focus_btn);
        followLayout = findViewById(R.id.follow_user_layout);
        // The app has no chat screen to open (its IM service is not part of it), so the button
        // stays hidden.
        chatStartButton = findViewById(R.id.netuser_chat_start_btn);
        chatStartButton.setVisibility(View.GONE);
        agreeJoinGroupLayout = findViewById(R.id.agree_join_group_layout);

        // The nickname and portrait from the intent are shown before the profile request returns,
        // so the header is not blank while it loads. The portrait URL is requested with the
        // thumbnail suffix.
        nicknameView.setText(nickname);
        ImageLoaderHelper.getInstance(getApplicationContext()).displayCircleImage(
                ImageLoaderHelper.appendThumbnailSuffix(portraitUrl), portraitView, R.drawable.ic_launcher);
        // Opened from a join application: agree and refuse replace the follow controls. Otherwise
        // the follow controls show and the approval row is hidden.
        if (!TextUtils.isEmpty(applyId)) {
            agreeJoinGroupLayout.setVisibility(View.VISIBLE);
            followLayout.setVisibility(View.GONE);
        } else {
            agreeJoinGroupLayout.setVisibility(View.GONE);
            followLayout.setVisibility(View.VISIBLE);
        }

        fansButton.setOnClickListener(this);
        focusCountButton.setOnClickListener(this);
        focusButton.setOnClickListener(this);
        findViewById(R.id.netuser_info_display_btn).setOnClickListener(this);
        findViewById(R.id.netuser_report_btn).setOnClickListener(this);
        findViewById(R.id.netuser_topic_btn).setOnClickListener(this);
        findViewById(R.id.netuser_group_btn).setOnClickListener(this);
        findViewById(R.id.netuser_poetry_btn).setOnClickListener(this);
        findViewById(R.id.netuser_record_btn).setOnClickListener(this);
        findViewById(R.id.agree_join_group_chat_btn).setOnClickListener(this);
        findViewById(R.id.refuse_join_group_chat_btn).setOnClickListener(this);
    }

    private void loadUserInfo() {
        // The profile query names the viewed user with fuid, while follow, unfollow and report use
        // other parameter names.
        String url = StringUtil.setUrlParam("http://forum.example/" + USER_INFO_PATH, "fuid", userId);
        NetUserInfoRequest request = new NetUserInfoRequest(url, new NetUserInfoLoadListener(this),
                new NetUserInfoErrorListener(this));
        request.setTag(requestTag);
        request.enqueue();
    }

    /**
     * Follows the user, or unfollows when already followed; FocusToggleListener reads followState
     * to tell which one was sent.
     */
    private void toggleFollow() {
        // An anonymous user is sent to the login screen instead; confirmReport does the same,
        // while approveJoinGroup makes no such check.
        if (!AccountManager.getInstance(getApplicationContext()).isLoggedIn()) {
            gotoLogin();
            return;
        }
        // For example, followState 2 or 4 sends unfollow, and 1 or any other value sends follow.
        String path = (followState == 2 || followState == 4) ? UNFOLLOW_PATH : FOLLOW_PATH;
        String url = StringUtil.setUrlParam("http://forum.example/" + path, "uid", userId);
        BasicRespRequest request = new BasicRespRequest(url, new FocusToggleListener(this),
                new NetUserInfoNetworkErrorListener(this));
        request.setTag(requestTag);
        request.enqueue();
    }

    private void confirmReport() {
        if (!AccountManager.getInstance(getApplicationContext()).isLoggedIn()) {
            gotoLogin();
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessageRes(R.string.confirm_report_user);
        dialog.setOnOkClickListener(new NetUserInfoClickListener(this));
        dialog.show();
    }

    final void reportUser() {
        // The report URL carries type 2 (a user) and sourceId set to the viewed user's id.
        String url = StringUtil.setUrlParam("http://forum.example/" + REPORT_ADD_PATH, "type", REPORT_TYPE_USER);
        url = StringUtil.setUrlParam(url, "sourceId", userId);
        BasicRespRequest request = new BasicRespRequest(url, new ReportResultListener(this),
                new NetUserInfoOfflineErrorListener(this));
        request.setTag(requestTag);
        request.enqueue();
    }

    /**
     * Answers the request to join one of my groups that opened this screen.
     */
    private void approveJoinGroup(int action) {
        // For example, refusing builds the URL with applyId set to the intent extra and action set
        // to "2".
        String url = StringUtil.setUrlParam("http://forum.example/" + APPROVE_JOIN_GROUP_PATH, "applyId", applyId);
        url = StringUtil.setUrlParam(url, "action", String.valueOf(action));
        BasicRespRequest request = new BasicRespRequest(url, new ApproveResultListener(this, action),
                new NetUserInfoIgnoreErrorListener(this));
        request.setTag(requestTag);
        request.enqueue();
    }

    final void gotoLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // The close flag is set so that the login screen returns here after a successful login.
        intent.putExtra("bbs_param_login_close_flag", true);
        startActivity(intent);
    }

    /**
     * listType tells BBSFriendRelateActivity which list to show; onClick passes 13 for the fans
     * button and 14 for the follow-count button.
     */
    private void openRelatedUsers(int listType) {
        Intent intent = new Intent(this, BBSFriendRelateActivity.class);
        intent.putExtra("bbs_param_list_type", listType);
        intent.putExtra("bbs_param_user_id", userId);
        startActivity(intent);
    }

    private void openUserList(Class<?> activityClass) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("bbs_param_user_id", userId);
        startActivity(intent);
    }

    private void openUserDetail() {
        Intent intent = new Intent(this, NetUserDisplayActivity.class);
        // A loaded profile is handed over whole; otherwise the three intent values are passed on
        // so the detail screen still has an id, name and picture.
        if (netUser != null) {
            intent.putExtra("bbs_param_net_user", netUser);
        } else {
            intent.putExtra("bbs_param_user_id", userId);
            intent.putExtra("bbs_param_user_nickname", nickname);
            intent.putExtra("bbs_param_user_portrait", portraitUrl);
        }
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Clicks on views with any other id are ignored.
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.netuser_info_display_btn:
                openUserDetail();
                break;
            case R.id.netuser_info_fans_btn:
                openRelatedUsers(13);
                break;
            case R.id.netuser_info_focus_btn:
                openRelatedUsers(14);
                break;
            case R.id.netuser_focus_btn:
                toggleFollow();
                break;
            case R.id.netuser_report_btn:
                confirmReport();
                break;
            case R.id.netuser_topic_btn:
                openUserList(BBSNetUserTopicActivity.class);
                break;
            case R.id.netuser_group_btn:
                openUserList(NetUserGroupActivity.class);
                break;
            case R.id.netuser_poetry_btn:
                openUserList(BBSPoetryManagerActivity.class);
                break;
            case R.id.netuser_record_btn:
                openUserList(MinePoemRecordListActivity.class);
                break;
            case R.id.agree_join_group_chat_btn:
                approveJoinGroup(APPROVE_AGREE);
                break;
            case R.id.refuse_join_group_chat_btn:
                approveJoinGroup(APPROVE_REFUSE);
                break;
        }
    }
}
