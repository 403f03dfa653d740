/*
 * Shows the details of one chat group passed in through the intent, and lets the user join or quit
 * it or open its creator's profile or its BBS page. onCreate first renders what the parcelled
 * Group already holds, with joinState choosing which title and buttons appear. It then sends
 * network requests for the group chat info, for the first six members and, when the group is
 * flagged, for a fresh copy of the group. Each request carries requestTag and gets a listener
 * object built with this activity, and onDestroy cancels whatever is still queued under that tag.
 * Many fields and the final methods are package-private, so other classes in the package can
 * change state and redraw through updateActionButtons and bindGroupInfo.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.RequestQueue;
import com.kk.poem.R;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.image.RequestQueueHolder;
import com.kk.poem.net.netbean.Group;
import com.kk.poem.net.request.BasicRespRequest;
import com.kk.poem.net.request.FocusUserListRequest;
import com.kk.poem.net.request.GroupChatInfoRequest;
import com.kk.poem.net.request.GroupInfoRequest;
import com.kk.poem.net.request.NetUserInfoRequest;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.CircleImageView;
import com.kk.poem.view.ConfirmDialog;

import java.io.IOException;

public class ImGroupChatDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Paths appended to the BBS host; each request adds groupId, or fuid for the user lookup, as a
     * query parameter through StringUtil.setUrlParam.
     */
    private static final String GROUP_GET_PATH = "api/group/get.do";
    private static final String USER_INFO_PATH = "api/profile/userInfo.do";
    private static final String GROUP_INFO_PATH = "api/im/getGroupInfo.do";
    private static final String JOIN_GROUP_PATH = "api/im/joinGroup.do";
    private static final String GROUP_MEMBERS_PATH = "api/im/getGroupMembers.do";
    private static final String QUIT_GROUP_PATH = "api/im/quitGroup.do";
    // -2 unknown, -1 not joined, 0 and 1 joined (quitting is offered only for 0)
    int joinState = -2;
    private TextView titleText;
    private CircleImageView portrait;
    private TextView nickname;
    TextView userDesc;
    private ImageButton moreButton;
    private TextView groupName;
    private TextView topicCount;
    private TextView createTime;
    private TextView descContent;
    private TextView memberCountText;
    LinearLayout memberList;
    View joinLayout;
    Button confirmJoinButton;
    Button cancelJoinButton;
    Button quitButton;
    View forbiddenLayout;
    private TextView forbiddenText;
    private TextView toBbsGroupText;
    private ToggleButton notifyToggle;
    private View chatToBbsLayout;
    /**
     * Parcelled group from the intent. onCreate finishes before any view work when it is null or
     * has no id, so later code can rely on it being non-null.
     */
    Group group;
    /**
     * Converter for traditional Chinese display, used only when useTraditionalChinese is set.
     */
    private FontConverter textConverter;
    private boolean useTraditionalChinese;
    boolean fromConversation;
    /**
     * One tag per activity instance marks every request sent from here, so onDestroy can cancel
     * them together. It is created with the object, so it exists even when onCreate returned
     * early.
     */
    private Object requestTag = new Object();
    /**
     * Shown through the bbs_group_chat_members format. It starts at 0 and this class never assigns
     * it.
     */
    int memberCount;
    private boolean pendingFlag;
    /**
     * Request code matched in onActivityResult to recognise the return from LoginActivity.
     */
    private final int REQUEST_LOGIN = 100;

    /**
     * The group travels in a Bundle as a Parcelable under the same key this activity reads, and
     * the boolean extra marks the launch as coming from group chat.
     */
    private void openBbsGroup(Group group) {
        Intent intent = new Intent(this, BBSViewGroupActivity.class);
        intent.putExtra("bbs_param_from_group_chat_flag", true);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bbs_param_group", group);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void fetchGroup(String groupId) {
        String url = StringUtil.setUrlParam("http://bbs.example/" + GROUP_GET_PATH,
                "groupId", groupId);
        GroupInfoRequest request = new GroupInfoRequest(url, new GroupInfoSuccessListener(this),  new GroupMemberErrorListener(this));
        request.setTag(requestTag);
        request.enqueue();
    }

    /**
     * An empty userId does nothing. The signed-in user's own id opens MineInfoActivity with no
     * network check. Any other id, or any id when no user info is stored, needs a connection and
     * opens NetUserInfoActivity with the nickname and portrait passed along.
     */
    private void openUserInfo(String userId, String nick, String portrait) {
        if (!TextUtils.isEmpty(userId)) {
            UserInfoStore userInfoStore = AccountManager.getInstance(getApplicationContext()).getUserInfo();
            if (userInfoStore != null && userId.equals(userInfoStore.getUserId())) {
                Intent intent = new Intent(this, MineInfoActivity.class);
                startActivity(intent);
            } else {
                if (!NetworkUtils.isConnected(this)) {
                    showToast(R.string.network_disabled);
                    return;
                }
                Intent intent = new Intent(this, NetUserInfoActivity.class);
                intent.putExtra("bbs_param_user_id", userId);
                intent.putExtra("bbs_param_user_nickname", nick);
                intent.putExtra("bbs_param_user_portrait", portrait);
                startActivity(intent);
            }
        }
    }

    /**
     * Binds each view field and click handler. updateActionButtons and bindGroupInfo use these
     * fields, so this must run before them.
     */
    private void initViews() {
        findViewById(R.id.image_back).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_only_bar_name);
        titleText.setText(R.string.bbs_group_chat_detail);
        findViewById(R.id.title_only_bar_divider).setVisibility(View.VISIBLE);
        TextView ownerTitleText = (TextView) findViewById(R.id.group_chat_user_info_owner_text);
        TextView groupInfoText = (TextView) findViewById(R.id.group_info_text);
        portrait = (CircleImageView) findViewById(R.id.group_user_info_portrait);
        nickname = (TextView) findViewById(R.id.group_user_info_nickname);
        userDesc = (TextView) findViewById(R.id.group_user_info_user_desc);
        moreButton = (ImageButton) findViewById(R.id.group_user_info_btn);
        moreButton.setOnClickListener(this);
        groupName = (TextView) findViewById(R.id.group_name);
        topicCount = (TextView) findViewById(R.id.group_topic_count);
        createTime = (TextView) findViewById(R.id.group_create_time);
        descContent = (TextView) findViewById(R.id.group_desc_content);
        memberCountText = (TextView) findViewById(R.id.group_chat_member_count);
        memberList = (LinearLayout) findViewById(R.id.group_chat_member_list);
        findViewById(R.id.group_chat_member_list_btn).setOnClickListener(this);
        joinLayout = findViewById(R.id.join_group_chat_layout);
        confirmJoinButton = (Button) findViewById(R.id.confirm_join_group_chat_btn);
        cancelJoinButton = (Button) findViewById(R.id.cancel_join_group_chat_btn);
        quitButton = (Button) findViewById(R.id.quit_group_chat_btn);
        confirmJoinButton.setOnClickListener(this);
        cancelJoinButton.setOnClickListener(this);
        quitButton.setOnClickListener(this);
        forbiddenLayout = findViewById(R.id.group_chat_ntf_forbidden_layout);
        forbiddenText = (TextView) findViewById(R.id.group_chat_ntf_forbidden_text);
        notifyToggle = (ToggleButton) findViewById(R.id.group_chat_ntf_togglebutton);
        notifyToggle.setOnClickListener(this);
        chatToBbsLayout = findViewById(R.id.chat_to_bbs_group_btn);
        toBbsGroupText = (TextView) findViewById(R.id.to_bbs_group_text);
        chatToBbsLayout.setOnClickListener(this);
        TypefaceManager.applyTypeface(getApplicationContext(), titleText, ownerTitleText,
                groupInfoText, nickname, userDesc,
                groupName, topicCount, createTime, descContent, memberCountText,
                confirmJoinButton, cancelJoinButton, quitButton, toBbsGroupText, forbiddenText);
    }

    /**
     * Maps joinState to the title and buttons. -2 shows the generic title and hides every action;
     * -1 offers join and cancel; 0 shows the group name, quit and the forbidden layout; 1 shows
     * the group name and the forbidden layout only. Any other value leaves them as they were. The
     * member count line is rewritten in every case, e.g. memberCount 12 fills the format with
     * "12".
     */
    final void updateActionButtons() {
        if (joinState == -2) {
            titleText.setText(R.string.bbs_group_chat_detail);
            confirmJoinButton.setVisibility(View.GONE);
            cancelJoinButton.setVisibility(View.GONE);
            quitButton.setVisibility(View.GONE);
            forbiddenLayout.setVisibility(View.GONE);
        } else if (joinState == -1) {
            titleText.setText(R.string.join_group_chat);
            confirmJoinButton.setVisibility(View.VISIBLE);
            cancelJoinButton.setVisibility(View.VISIBLE);
            quitButton.setVisibility(View.GONE);
            forbiddenLayout.setVisibility(View.GONE);
        } else if (joinState == 0) {
            String grpName = group.getName();
            if (useTraditionalChinese) {
                grpName = textConverter.unmapString(grpName);
            }
            titleText.setText(grpName);
            confirmJoinButton.setVisibility(View.GONE);
            cancelJoinButton.setVisibility(View.GONE);
            quitButton.setVisibility(View.VISIBLE);
            forbiddenLayout.setVisibility(View.VISIBLE);
        } else if (joinState == 1) {
            titleText.setText(group.getName());
            confirmJoinButton.setVisibility(View.GONE);
            cancelJoinButton.setVisibility(View.GONE);
            quitButton.setVisibility(View.GONE);
            forbiddenLayout.setVisibility(View.VISIBLE);
        }
        final String membersCountShow = String.format(getString(R.string.bbs_group_chat_members), Integer.toString(memberCount));
        memberCountText.setText(membersCountShow);
    }

    /**
     * Results go to GroupChatInfoListener built with this activity; the same call runs again after
     * returning from login.
     */
    private void fetchGroupInfo(String groupId) {
        String url = StringUtil.setUrlParam("http://bbs.example/" + GROUP_INFO_PATH,
                "groupId", groupId);
        GroupChatInfoRequest request = new GroupChatInfoRequest(url,
                new GroupChatInfoListener(this), new GroupChatIgnoreErrorListener2(this));
        request.setTag(requestTag);
        request.enqueue();
    }

    /**
     * Asks only for page 1 with a page size of 6, so at most six members are requested.
     */
    private void fetchMembers(String groupId) {
        String url = StringUtil.setUrlParam("http://bbs.example/" + GROUP_MEMBERS_PATH,
                "groupId", groupId);
        url = StringUtil.setUrlParam(url, "pageNo", "1");
        url = StringUtil.setUrlParam(url, "pageSize", "6");
        FocusUserListRequest request = new FocusUserListRequest(url,
                new FocusUsersListener(this), new GroupChatNoopErrorListener(this));
        request.setTag(requestTag);
        request.enqueue();
    }

    /**
     * Fills the creator and group views from group. The small portrait is preferred: when
     * getCreatedSportrait is empty, getCreatedPortrait is used. Each text that may be converted is
     * formatted first and converted afterwards, so the template words are converted along with the
     * data.
     */
    final void bindGroupInfo() {
        String crtProtrait = "";
        if (!TextUtils.isEmpty(group.getCreatedSportrait())) {
            crtProtrait = group.getCreatedSportrait();
        } else {
            crtProtrait = group.getCreatedPortrait();
        }
        ImageLoaderHelper.getInstance(getApplicationContext()).displayCircleImage(
                crtProtrait, portrait, R.drawable.ic_launcher);
        String crtName = group.getCreatedNickname();
        nickname.setText(crtName);
        String gpName = group.getName();
        if (useTraditionalChinese) {
            gpName = textConverter.unmapString(gpName);
        }
        groupName.setText(gpName);
        // Appending "" turns the count into text for the format, e.g. 7 becomes "7".
        String topicCountShow = String.format(getString(R.string.bbs_group_topic_count),
                group.getTopicCount() + "");
        if (useTraditionalChinese) {
            topicCountShow = textConverter.unmapString(topicCountShow);
        }
        topicCount.setText(topicCountShow);
        long createdTime = group.getCreatedTime();
        // A createdTime of 0 is treated as unknown and leaves the time view untouched.
        if (createdTime != 0) {
            String createdTimeShow = String.format(getString(R.string.bbs_group_create_time),
                    CommonUtils.formatDate(createdTime));
            if (useTraditionalChinese) {
                createdTimeShow = textConverter.unmapString(createdTimeShow);
            }
            createTime.setText(createdTimeShow);
        }
        String desc = group.getDescription();
        if (useTraditionalChinese) {
            desc = textConverter.unmapString(desc);
        }
        descContent.setText(desc);
        final String membersCountShow = String.format(getString(R.string.bbs_group_chat_members), Integer.toString(memberCount));
        memberCountText.setText(membersCountShow);
    }

    private void joinGroup(String groupId) {
        String url = StringUtil.setUrlParam("http://bbs.example/"
                + JOIN_GROUP_PATH, "groupId", groupId);
        BasicRespRequest request = new BasicRespRequest(url, new JoinGroupResponseListener(this, groupId),
                new GroupInfoErrorListener(this));
        request.setTag(requestTag);
        request.enqueue();
    }

    /**
     * Looks up the creator, passing getCreatedUserId as fuid. Caching is turned off so Volley asks
     * the server each time instead of answering from its cache.
     */
    final void fetchCreatorInfo() {
        String url = StringUtil.setUrlParam("http://bbs.example/"
                + USER_INFO_PATH, "fuid", group.getCreatedUserId());
        NetUserInfoRequest request = new NetUserInfoRequest(url,
                new GroupUserApproveAuthListener(this), new GroupChatSilentErrorListener(this));
        request.setShouldCache(false);
        request.setTag(requestTag);
        request.enqueue();
    }

    /**
     * Sends the quit request; QuitGroupSuccessListener receives this activity and the group id.
     */
    final void quitGroup(String groupId) {
        String url = StringUtil.setUrlParam("http://bbs.example/"
                + QUIT_GROUP_PATH, "groupId", groupId);
        BasicRespRequest request = new BasicRespRequest(url, new QuitGroupSuccessListener(this, groupId),
                new GroupQuitErrorListener2(this));
        request.setTag(requestTag);
        request.enqueue();
    }

    final void onGroupUpdated() {
    }

    /**
     * Only the positive button gets a listener here, ShowGroupClickListener built with this
     * activity; nothing is attached to No or to cancellation.
     */
    private void confirmQuitGroup() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.confirm_quit_group_chat);
        dialog.setCancelable(true);
        dialog.setPositiveText(R.string.yes);
        dialog.setNegativeText(R.string.no);
        dialog.setPositiveListener(new ShowGroupClickListener(this));
        dialog.show();
    }

    /**
     * Started for a result with REQUEST_LOGIN so onActivityResult can refresh once login returns.
     */
    private void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("bbs_param_login_close_flag", true);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the refresh also runs when login was abandoned. After
        // logging in, the user still has to tap join again.
        if (requestCode == REQUEST_LOGIN) {
            fetchGroupInfo(group.getGroupId()); // group有变化 刷新下详情
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.image_back:
                finish();
                break;
            case R.id.group_user_info_btn:
                // 跳转到用户详情页
                openUserInfo(group.getCreatedUserId(), group.getCreatedNickname(),
                        group.getCreatedPortrait());
                break;
            case R.id.chat_to_bbs_group_btn:
                // The flag is set on this activity's own group before it is parcelled, so both the
                // BBS screen's copy and this screen's group carry 1 afterwards.
                group.setShouldLoadFromNetwork(1);
                openBbsGroup(group);
                break;
            case R.id.confirm_join_group_chat_btn:
                // Signed-out users go to login first; the join click is logged only when the join
                // request is actually sent.
                if (!AccountManager.getInstance(getApplicationContext()).isLoggedIn()) {
                    openLogin();
                } else {
                    joinGroup(group.getGroupId());
                    ErrorLogger.logEvent(getApplicationContext(), "group_chat_join_click");
                }
                break;
            case R.id.cancel_join_group_chat_btn:
                finish();
                break;
            case R.id.quit_group_chat_btn:
                confirmQuitGroup();
                // Logged when the confirmation dialog opens, not when the quit is confirmed.
                ErrorLogger.logEvent(getApplicationContext(), "group_chat_quit_click");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_im_group_chat_detail);
        // Without a group id no request could be built, so the screen finishes here before any
        // views or requests are set up.
        group = getIntent().getParcelableExtra("bbs_param_group");
        if (group == null || TextUtils.isEmpty(group.getGroupId())) {
            Logger3.logUnexpected();
            finish();
            return;
        }
        // A missing flag defaults to -2, the unknown state.
        joinState = getIntent().getIntExtra("bbs_param_join_group_chat_flag",
                -2);
        fromConversation = getIntent().getBooleanExtra("bbs_param_from_conversation", false);
        textConverter = FontConverter.getInstance(getApplicationContext());
        // A failed table load is logged with this method's file and line, taken from the first
        // stack frame of a fresh Throwable, and the screen still opens.
        try {
            textConverter.loadTable();
        } catch (IOException e) {
            StackTraceElement stack = (new Throwable()).getStackTrace()[0];
            ErrorLogger.logError(
                    stack.getFileName() + ":" + stack.getLineNumber(),
                    e.toString());
        }
        // Decided once here; already shown texts do not follow a later language change while the
        // screen is open.
        if (NetworkUtils2.isTraditionalChinese(getApplicationContext())) {
            useTraditionalChinese = true;
        } else {
            useTraditionalChinese = false;
        }
        ScreenBrightness.applySavedBrightness(this);
        // Views come first, then the join state, then the group's own data, and only after that
        // the requests. Network answers therefore land on views that already show the intent's
        // values.
        initViews();
        updateActionButtons();
        bindGroupInfo();
        // A value of 1 asks for the whole group to be fetched again by id; any other value keeps
        // the parcelled copy.
        if (group.getShouldLoadFromNetwork() == 1) {
            fetchGroup(group.getGroupId());
        }
        fetchGroupInfo(group.getGroupId());
        fetchMembers(group.getGroupId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag stops pending responses from reaching listeners that hold this
        // destroyed activity. When the holder returns null, nothing is cancelled.
        RequestQueue queue = RequestQueueHolder.getMainQueue();
        if (queue != null) {
            queue.cancelAll(requestTag);
        }
    }

}
