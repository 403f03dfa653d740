/*
 * Shows a group's details: its creator, name, topic count, creation date, description, member
 * count and members, plus entry points to the group chat and to deleting or leaving the group.
 * onCreate requires a Group with an id in the intent and binds it at once from the parcel. It then
 * sends up to four requests, all tagged with requestTag: a fresh copy of the group when the parcel
 * asks for one, the creator's profile, the group chat info, and the first page of members.
 * Listeners built with this activity receive the results, and onDestroy cancels whatever is still
 * pending.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.net.netbean.Group;
import com.kk.poem.net.request.GroupChatInfoRequest;
import com.kk.poem.net.request.GroupInfoRequest;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.CircleImageView;
import com.kk.poem.view.ConfirmDialog2;

import java.io.IOException;

public class BBSGroupDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "GroupDetailActivity";
    private static final String GET_GROUP_PATH = "api/group/get.do";
    private static final String MEMBER_LIST_PATH = "api/group/memberList.do";
    private static final String USER_INFO_PATH = "api/profile/userInfo.do";
    private static final String DELETE_GROUP_PATH = "api/group/delete.do";
    private static final String QUIT_GROUP_PATH = "api/group/quit.do";
    private static final String GROUP_INFO_PATH = "api/im/getGroupInfo.do";
    /**
     * The group parceled in the intent. It is non-null once onCreate gets past its check, and
     * onClick relies on that.
     */
    Group group;
    private CircleImageView portraitView;
    private TextView nicknameView;
    TextView userDescView;
    private ImageButton userInfoButton;
    private TextView groupNameView;
    private TextView topicCountView;
    private TextView createTimeView;
    private TextView descView;
    private TextView memberCountView;
    LinearLayout memberListLayout;
    TextView deleteButton;
    private TextView chatText;
    TextView chatMemberCountView;
    private View chatLayout;
    /**
     * True when this screen was opened from a group chat; the chat row and its divider are then
     * hidden.
     */
    private boolean fromGroupChat;
    private boolean isTraditionalFlag;
    private FontConverter converter;

    /**
     * Starts at -2. The chat row opens only while the value is neither 0 nor 1, and the current
     * value is passed to the chat screen as an extra.
     */
    int joinGroupChatFlag = -2;
    /**
     * Shared tag on every request sent from here, so onDestroy can cancel them together.
     */
    Object requestTag = new Object();

    /**
     * Marks the group for a network load before writing it into the bundle. The flag is also set
     * on this activity's own Group object.
     */
    private void openGroupChat(Group group) {
        Intent intent = new Intent(this, ImGroupChatDetailActivity.class);
        intent.putExtra("bbs_param_join_group_chat_flag", joinGroupChatFlag);
        Bundle bundle = new Bundle();
        group.setShouldLoadFromNetwork(1);
        bundle.putParcelable("bbs_param_group", group);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 从网络端获取圈子信息以刷新界面
     */
    private void loadGroup(String groupId) {
        String url = "http://bbs.example/" + GET_GROUP_PATH;
        url = StringUtil.appendQueryParam(url, "groupId", groupId);
        GroupInfoRequest request = new GroupInfoRequest(url, new GroupDetailInfoCallback(this),
                new GroupDetailErrorListener(this));
        request.setTag(requestTag);
        request.enqueue();
    }

    /**
     * Does nothing for an empty id. The current user's own id opens MineInfoActivity without any
     * network check. Other users need a connection and get their id, nickname and portrait URL
     * passed as extras.
     */
    private void openUserInfo(String userId, String nickname, String portraitUrl) {
        if (!TextUtils.isEmpty(userId)) {
            UserInfoStore infoStore = AccountManager.getInstance(getApplicationContext()).getUserInfo();
            if (infoStore != null && userId.equals(infoStore.getUserId())) {
                Intent intent = new Intent(this, MineInfoActivity.class);
                startActivity(intent);
            } else if (!NetworkUtils.isNetworkAvailable(BBSGroupDetailActivity.this)) {
                showToast2(R.string.network_disabled);
            } else {
                Intent intent = new Intent(BBSGroupDetailActivity.this, NetUserInfoActivity.class);
                intent.putExtra("bbs_param_user_id", userId);
                intent.putExtra("bbs_param_user_nickname", nickname);
                intent.putExtra("bbs_param_user_portrait", portraitUrl);
                startActivity(intent);
            }
        }
    }

    private void initViews() {
        findViewById(R.id.image_back).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.title_only_bar_name);
        titleView.setText(R.string.bbs_group_detail);
        findViewById(R.id.title_only_bar_divider).setVisibility(View.VISIBLE);

        TextView ownerTextView = (TextView) findViewById(R.id.group_user_info_owner_text);
        TextView groupInfoTextView = (TextView) findViewById(R.id.group_info_text);
        portraitView = (CircleImageView) findViewById(R.id.group_user_info_portrait);
        nicknameView = (TextView) findViewById(R.id.group_user_info_nickname);
        userDescView = (TextView) findViewById(R.id.group_user_info_user_desc);
        userInfoButton = (ImageButton) findViewById(R.id.group_user_info_btn);
        userInfoButton.setOnClickListener(this);
        groupNameView = (TextView) findViewById(R.id.group_name);
        topicCountView = (TextView) findViewById(R.id.group_topic_count);
        createTimeView = (TextView) findViewById(R.id.group_create_time);
        descView = (TextView) findViewById(R.id.group_desc_content);
        memberCountView = (TextView) findViewById(R.id.group_member_count);
        memberListLayout = (LinearLayout) findViewById(R.id.group_member_list);
        deleteButton = (TextView) findViewById(R.id.group_delete_btn);
        deleteButton.setOnClickListener(this);
        findViewById(R.id.group_member_list_btn).setOnClickListener(this);
        chatText = (TextView) findViewById(R.id.group_chat_text);
        chatMemberCountView = (TextView) findViewById(R.id.group_chat_member_count_text);
        // Shows a chat member count of 0 at first, passed to the format as a string.
        String chatMemberCount = getString(R.string.bbs_group_chat_members);
        chatMemberCount = String.format(chatMemberCount, Integer.toString(0));
        chatMemberCountView.setText(chatMemberCount);
        chatLayout = findViewById(R.id.group_chat_layout_btn);
        chatLayout.setOnClickListener(this);

        // Opened from a group chat, so the link back into the chat is hidden.
        if (fromGroupChat) {
            chatText.setVisibility(View.GONE);
            chatLayout.setVisibility(View.GONE);
            findViewById(R.id.group_chat_bottom_line).setVisibility(View.GONE);
        }

        TypefaceManager.applyTypeface(getApplicationContext(), titleView, ownerTextView, groupInfoTextView, nicknameView,
                userDescView, groupNameView, topicCountView, createTimeView, descView, memberCountView,
                deleteButton, chatText, chatMemberCountView);
    }

    /**
     * Fills the views from group. It reads several of its fields, so group must be non-null before
     * this is called.
     */
    final void bindGroupData() {
        // Prefers the small portrait and falls back to the full one when it is empty.
        String url = group.getCreatedSportrait();
        if (TextUtils.isEmpty(url)) {
            url = group.getCreatedPortrait();
        }
        ImageLoaderHelper.getInstance(getApplicationContext()).displayImage(url, portraitView, R.drawable.ic_launcher);

        nicknameView.setText(group.getCreatedNickname());

        String string = group.getName();
        string = isTraditionalFlag ? converter.convert(string) : string;
        groupNameView.setText(string);

        string = getString(R.string.bbs_group_topic_count);
        // The count is appended to an empty string so the format receives a string; a count of 12
        // becomes "12".
        string = String.format(string, group.getTopicCount() + "");
        string = isTraditionalFlag ? converter.convert(string) : string;
        topicCountView.setText(string);

        // A creation time of 0 leaves the layout's text in place.
        if (group.getCreatedTime() != 0) {
            String time = CommonUtils.formatDate(group.getCreatedTime());
            string = getString(R.string.bbs_group_create_time);
            string = String.format(string, time);
            string = isTraditionalFlag ? converter.convert(string) : string;
            createTimeView.setText(string);
        }

        String desc = group.getDescription();
        desc = isTraditionalFlag ? converter.convert(desc) : desc;
        descView.setText(desc);

        // Unlike the other strings here, the member count label is not converted.
        string = getString(R.string.bbs_group_members);
        string = String.format(string, group.getMemberCount() + "");
        memberCountView.setText(string);

        // The creator sees delete and a member with join status 1 sees quit. Join status 0 hides
        // the button, and any other status keeps the layout's label.
        if (isGroupCreator()) {
            deleteButton.setText(R.string.bbs_group_delete);
        } else if (group.getJoinStatus() == 0) {
            deleteButton.setVisibility(View.GONE);
        } else if (group.getJoinStatus() == 1) {
            deleteButton.setText(R.string.bbs_group_out);
        }

    }

    /**
     * Requests only the first page of 6 members. The full list is a separate screen, opened by
     * openMemberList.
     */
    private void loadMembers(String groupId) {
        String url = "http://bbs.example/" + MEMBER_LIST_PATH;
        url = StringUtil.appendQueryParam(url, "groupId", groupId);
        url = StringUtil.appendQueryParam(url, "pageNo", "" + 1);
        url = StringUtil.appendQueryParam(url, "pageSize", "" + 6);
        com.kk.poem.net.request.FocusUserListRequest request
                = new com.kk.poem.net.request.FocusUserListRequest(url, new GroupDetailRelatedUsersListener(this),
                new GroupDetailErrorListener2(this));
        request.setTag(requestTag);
        request.enqueue();
    }

    /**
     * Skips empty ids. The yes listener is built with this activity and the group id, and the no
     * listener with the dialog.
     */
    private void confirmDeleteGroup(final String groupId) {
        if (!TextUtils.isEmpty(groupId)) {
            final ConfirmDialog2 dialog = new ConfirmDialog2(this);
            dialog.setMessage(R.string.bbs_group_delete_confirm);
            dialog.setOkText(R.string.yes);
            dialog.setCancelText(R.string.no);

            dialog.setOkClickListener(new GroupDeleteClickListener(this, groupId));
            dialog.setCancelClickListener(new GroupDetailDialogListener(this, dialog));

            dialog.show();
        }
    }

    /**
     * Reads the id from group directly, so group must already be set.
     */
    private void loadGroupChatInfo() {
        String url = "http://bbs.example/" + GROUP_INFO_PATH;
        url = StringUtil.appendQueryParam(url, "groupId", group.getGroupId());
        GroupChatInfoRequest request = new GroupChatInfoRequest(url, new GroupChatInfoCallback(this),
                new GroupDetailErrorListener2(this));
        request.setTag(requestTag);
        request.enqueue();
    }

    private void confirmQuitGroup(final String groupId) {
        if (!TextUtils.isEmpty(groupId)) {
            final ConfirmDialog2 dialog = new ConfirmDialog2(this);
            dialog.setMessage(R.string.bbs_group_out_confirm);
            dialog.setOkText(R.string.yes);
            dialog.setCancelText(R.string.no);

            dialog.setOkClickListener(new GroupQuitClickListener(this, groupId));
            dialog.setCancelClickListener(new GroupDetailDialogDismissListener(this, dialog));

            dialog.show();
        }
    }

    /**
     * Looks up the creator by fuid. Caching is turned off for this request, unlike the other loads
     * here.
     */
    private void loadCreatorInfo() {
        String url = "http://bbs.example/" + USER_INFO_PATH;
        url = StringUtil.appendQueryParam(url, "fuid", group.getCreatedUserId());
        com.kk.poem.net.request.NetUserInfoRequest request = new com.kk.poem.net.request.NetUserInfoRequest(url,
                new GroupDetailUserInfoListener(this), new GroupDetailErrorListener2(this));
        request.setShouldCache(false);
        request.setTag(requestTag);
        request.enqueue();
    }

    private void openMemberList(String groupId) {
        if (!TextUtils.isEmpty(groupId)) {
            Intent intent = new Intent(BBSGroupDetailActivity.this, BBSGroupMemberListActivity.class);
            intent.putExtra("bbs_param_group_id", groupId);
            startActivity(intent);
        }
    }

    /**
     * True only when a user is logged in, group has a creator id, and that id equals the logged-in
     * user's id. Any null along the way gives false.
     */
    private boolean isGroupCreator() {
        UserInfoStore store = AccountManager.getInstance(getApplicationContext()).getUserInfo();
        return store != null && group != null && !TextUtils.isEmpty(group.getCreatedUserId())
                && group.getCreatedUserId().equals(store.getUserId());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.image_back:
                finish();
                break;
            case R.id.group_user_info_btn:
                openUserInfo(group.getCreatedUserId(), group.getCreatedNickname(), group.getCreatedPortrait());
                break;
            case R.id.group_member_list_btn:
                openMemberList(group.getGroupId());
                break;
            case R.id.group_chat_layout_btn:
                // Values 0 and 1 block opening, and every other value, including the starting -2,
                // lets it through.
                if (joinGroupChatFlag != 0 && joinGroupChatFlag != 1) {
                    openGroupChat(group);
                }
                break;
            // The creator is offered deletion and a member with join status 1 is offered to leave.
            // For anyone else the tap does nothing.
            case R.id.group_delete_btn:
                if (isGroupCreator()) {
                    confirmDeleteGroup(group.getGroupId());
                } else {
                    if (group.getJoinStatus() == 1) {
                        confirmQuitGroup(group.getGroupId());
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_group_detail_main);

        group = getIntent().getParcelableExtra("bbs_param_group");
        // A missing group or group id ends the screen before any view is bound or any request is
        // sent.
        if (group == null || TextUtils.isEmpty(group.getGroupId())) {
            Logger3.log();
            finish();
        } else {
            fromGroupChat = getIntent().getBooleanExtra("bbs_param_from_group_chat_flag", false);
            converter = FontConverter.getInstance(getApplicationContext());
            try {
                converter.loadTable();
            } catch (IOException e) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                String desc = element.getFileName() + ":" + element.getLineNumber();
                ErrorLogger.log(desc, e.toString());
            }
            // Set explicitly either way, because it decides whether bindGroupData converts text.
            if (NetworkUtils2.isTraditionalEnabled(getApplicationContext())) {
                isTraditionalFlag = true;
            } else {
                isTraditionalFlag = false;
            }
            ScreenBrightness.apply(this);
            // The views must exist before bindGroupData writes into them. The fields it reads come
            // from the parcel, so the screen fills before any network reply arrives.
            initViews();
            bindGroupData();
            // Only a parcel flagged with 1 triggers a reload of the group itself. The creator,
            // chat and member loads always run.
            if (group.getShouldLoadFromNetwork() == 1) {
                loadGroup(group.getGroupId());
            }
            loadCreatorInfo();
            loadGroupChatInfo();
            loadMembers(group.getGroupId());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request sent under requestTag; here this happens after the superclass
        // teardown.
        com.android.volley.RequestQueue queue = com.kk.poem.image.RequestQueueHolder.getMainQueue();
        if (queue != null) {
            queue.cancelAll(requestTag);
        }
    }
}
