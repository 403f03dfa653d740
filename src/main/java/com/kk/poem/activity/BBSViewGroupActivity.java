/*
 * Shows one forum group: a header with the group's image, description, owner and topic count,
 * above a paged list of the group's topics. The group arrives as a parcelable extra in onCreate,
 * and a missing group or group id closes the screen at once. Each network call adds query
 * parameters to a fixed path, tags the request with requestState.tag and enqueues it, so onDestroy
 * can cancel them all. Package-visible methods such as refreshHeader, removeTopic and
 * updateTopTopicState change the shared group and topics fields and then redraw. Local broadcasts
 * about login, group membership and group chat update that same state.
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.image.RequestQueueHolder;
import com.kk.poem.net.DataCache;
import com.kk.poem.net.netbean.Group;
import com.kk.poem.net.netbean.Topic;
import com.kk.poem.net.request.BasicRespRequest;
import com.kk.poem.net.request.GroupChatInfoRequest;
import com.kk.poem.net.request.GroupInfoRequest;
import com.kk.poem.net.request.TopicListRequest;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.CircleImageView;
import com.kk.poem.view.GroupActionPopup;
import com.kk.poem.view.MultiListView;
import com.kk.poem.view.TopicActionDialog;

import java.io.IOException;
import java.util.ArrayList;

public class BBSViewGroupActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "BBSViewGroupActivity";
    private static final String BASE_URL = "http://forum.example/";
    private static final String GET_GROUP_PATH = "api/group/get.do";
    private static final String TOPIC_LIST_PATH = "api/group/topicList.do";
    private static final String JOIN_GROUP_PATH = "api/group/join.do";
    private static final String TOP_TOPIC_PATH = "api/group/top.do";
    private static final String DELETE_TOPIC_PATH = "api/topic/delete.do";

    private static final String GROUP_INFO_PATH = "api/im/getGroupInfo.do";

    /**
     * The group on screen, taken from the launching intent. reload, loadTopics and showMorePopup
     * dereference it without a null check, so they rely on onCreate having finished with a valid
     * group.
     */
    Group group;
    private TextView titleView;
    MultiListView listView;
    HeadViewHolder headHolder = new HeadViewHolder();
    TopicAdapter adapter;

    /**
     * Starts at -2 until a join or quit group-chat broadcast for this group sets it to 0 or -1. It
     * is also passed to the chat detail screen as an extra.
     */
    int joinChatStatus = -2; // 0 加入了 -1未加入
    /**
     * Backing list for TopicAdapter. removeTopic and updateTopTopicState change it in place and
     * then notify the adapter.
     */
    ArrayList<Topic> topics = new ArrayList<Topic>();

    /**
     * Supplies the tag that every request here carries, and the loadedPages map that loadTopics
     * checks and reload clears.
     */
    DataCache requestState = new DataCache();
    private TopicActionDialog menuDialog;
    private GroupActionPopup morePopup;

    private GroupBroadcastReceiver receiver;
    /**
     * Page number sent by loadTopics. In this class only reload assigns it, resetting it to 1.
     */
    int pageNo = 1;

    private boolean fromGroupChat;

    /**
     * Decided once in onCreate. When true, topic titles and descriptions and the group name and
     * description pass through chineseConverter.unmapString before display.
     */
    private boolean traditionalChinese;
    private FontConverter chineseConverter;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.image_back:
            finish();
            break;
        case R.id.view_group_more_btn:
            showMorePopup(v);
            break;
        case R.id.view_group_create_topic_btn:
            // For a missing group this only logs the event. Otherwise login is checked before
            // membership, so a logged-out user goes to the login screen and never sees the
            // not-joined toast.
            ErrorLogger.onEvent(getApplicationContext(), "bbs_main_group_detail_create_topic");
            if (group != null) {
                if (!AccountManager.getInstance(getApplicationContext()).isLoggedIn()) {
                    openLogin();
                    return;
                }
                if (isJoined()) {
                    openCreateTopic(group.getGroupId());
                } else {
                    showToastRes(R.string.bbs_group_not_join);
                }
            }
            break;
        case R.id.group_join_chat_btn:
            if (NetworkUtils.isConnected(this)) {
                // Opens the chat detail only while the status is neither 0 nor 1. The initial -2
                // and the quit value -1 both pass; after a join broadcast sets 0, the tap does
                // nothing.
                if (joinChatStatus != 0 && joinChatStatus != 1) {
                    openGroupChatDetail(group);
                }
            } else {
                showToastRes(R.string.network_disabled);
            }
            break;
        }
    }

    /**
     * True only when user info exists, the group exists and its creator id is non-empty and equals
     * the current user's id. Because the user is read on every call, the result follows login and
     * logout without any cached state.
     */
    final boolean isGroupOwner() {
        UserInfoStore info = AccountManager.getInstance(getApplicationContext()).getUserInfo();
        return info != null && group != null && !TextUtils.isEmpty(group.getCreatedUserId())
                && group.getCreatedUserId().equals(info.getUserId());
    }

    /**
     * Join status 1 means joined. Any other value counts as not joined, including the 0 that the
     * quit broadcast sets.
     */
    private boolean isJoined() {
        return group != null && group.getJoinStatus() == 1;
    }

    final void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("bbs_param_login_close_flag", true);
        startActivity(intent);
    }

    /**
     * An empty group id starts nothing. Otherwise it passes edit type 2 together with the group id
     * in a bundle.
     */
    private void openCreateTopic(String groupId) {
        if (!TextUtils.isEmpty(groupId)) {
            Intent intent = new Intent(this, BBSCreateTopicActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("bbs_param_topic_edit_type", 2);
            bundle.putString("bbs_param_group_id", groupId);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Refetches the group, forgets the recorded pages, and asks again for page 1 with append
     * false. The clear must come before loadTopics; otherwise page 1 could still be recorded and
     * the check there would skip the request.
     */
    final void reload() {
        loadGroup(group.getGroupId());
        requestState.loadedPages.clear();
        pageNo = 1;
        loadTopics(pageNo, false);
    }

    /**
     * Asks for the page in pageNo with append set to true.
     */
    final void loadMore() {
        loadTopics(pageNo, true);
    }

    /**
     * With group id g1 and pageNo 1, the list path gains groupId=g1, pageNo=1 and pageSize=10. The
     * pageNo query value comes from the field, while page and append go to the listener. Errors go
     * to a separate listener.
     */
    private void loadTopics(int page, boolean append) {
        // skip pages that already have a request recorded
        if (requestState.loadedPages.indexOfKey(page) < 0) {
            String url = StringUtil.setUrlParam(
                    BASE_URL + TOPIC_LIST_PATH, "groupId",
                    group.getGroupId());
            url = StringUtil.setUrlParam(url, "pageNo", pageNo + "");
            url = StringUtil.setUrlParam(url, "pageSize", "10");
            TopicListRequest request = new TopicListRequest(url, new TopicListListener(this,
                    append, page), new GroupListErrorListener(this));
            request.setTag(requestState.tag);
            request.enqueue();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ErrorLogger.onEvent(getApplicationContext(), "bbs_main_group_detail_main");
    }

    /**
     * Removes only the first topic whose id matches. Breaking right after remove also avoids
     * walking the shifted indices. An empty id changes nothing, but a non-empty id with no match
     * still notifies the adapter.
     */
    final void removeTopic(String topicId) {
        if (!TextUtils.isEmpty(topicId)) {
            for (int i = 0; i < topics.size(); i++) {
                Topic item = topics.get(i);
                if (item.getTopicId().equals(topicId)) {
                    topics.remove(i);
                    break;
                }
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets the flag on the first matching topic in place. getView shows the top label only when
     * this value is 1, so the label appears once the list redraws.
     */
    final void updateTopTopicState(final String topicId, final int top) {
        if (!TextUtils.isEmpty(topicId)) {
            for (int i = 0; i < topics.size(); i++) {
                Topic item = topics.get(i);
                if (item.getTopicId().equals(topicId)) {
                    item.setTop(top);
                    break;
                }
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The popup is built once with the first anchor and reused. The join entry shows only for a
     * non-member who is not the owner: an owner with join status 0 is first made visible and then
     * hidden by the owner check. The listener is replaced on each show.
     */
    private void showMorePopup(View anchor) {
        if (morePopup == null) {
            morePopup = new GroupActionPopup(this, anchor);
        }
        if (group.getJoinStatus() == 1) {
            morePopup.setJoinVisible(false);
        } else {
            morePopup.setJoinVisible(true);
        }
        if (isGroupOwner()) {
            morePopup.setJoinVisible(false);
        }
        morePopup.setListener(new GroupDetailActionListener(this));
        morePopup.show();
    }

    /**
     * An empty id sends nothing. The request carries the same tag, so leaving the screen cancels
     * it.
     */
    final void joinGroup(final String groupId) {
        if (!TextUtils.isEmpty(groupId)) {
            String url = StringUtil
                    .setUrlParam(BASE_URL + JOIN_GROUP_PATH,
                            "groupId", groupId);
            BasicRespRequest request = new BasicRespRequest(url,
                    new JoinGroupListener(this), new JoinGroupErrorListener(
                            this));
            request.setTag(requestState.tag);
            request.enqueue();
        }
    }

    /**
     * The topic id goes to the success listener as well as into the URL.
     */
    final void deleteTopic(final String topicId) {
        String url = StringUtil
                .setUrlParam(BASE_URL + DELETE_TOPIC_PATH, "topicId", topicId);
        BasicRespRequest request = new BasicRespRequest(url,
                new DeleteTopicListener(this, topicId),
                new DeleteTopicErrorListener(this));
        request.setTag(requestState.tag);
        request.enqueue();
    }

    /**
     * Marks the passed group to load from the network before parceling it, so this changes the
     * caller's object too. The from-group-chat flag is forwarded.
     */
    void openGroupDetail(Group group) {
        Intent intent = new Intent(this, BBSGroupDetailActivity.class);
        intent.putExtra("bbs_param_from_group_chat_flag", fromGroupChat);
        Bundle bundle = new Bundle();
        group.setShouldLoadFromNetwork(1);
        bundle.putParcelable("bbs_param_group", group);
        intent.putExtras(bundle);
        startActivity(intent);
    };

    void openTopicDetail(Topic topic) {
        Intent intent = new Intent(this, BBSTopicDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bbs_param_topic", topic);
        intent.putExtras(bundle);
        startActivity(intent);
    };

    /**
     * Marks the group the same way as openGroupDetail and passes the current chat status as an
     * extra.
     */
    private void openGroupChatDetail(Group group) {
        Intent intent = new Intent(this, ImGroupChatDetailActivity.class);
        intent.putExtra("bbs_param_join_group_chat_flag", joinChatStatus);
        Bundle bundle = new Bundle();
        group.setShouldLoadFromNetwork(1);
        bundle.putParcelable("bbs_param_group", group);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The logged-in user's own id opens their own profile screen. Any other id opens the public
     * profile, and nickname and portrait are added only when non-empty. An empty id does nothing.
     */
    final void openUserInfo(String userId, String nickname, String sPortrait) {
        if (!TextUtils.isEmpty(userId)) {
            UserInfoStore info = AccountManager.getInstance(getApplicationContext()).getUserInfo();
            if (info != null && userId.equals(info.getUserId())) {
                Intent intent = new Intent(this, MineInfoActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, NetUserInfoActivity.class);
                intent.putExtra("bbs_param_user_id", userId);
                if (!TextUtils.isEmpty(nickname)) {
                    intent.putExtra("bbs_param_user_nickname", nickname);
                }
                if (!TextUtils.isEmpty(sPortrait)) {
                    intent.putExtra("bbs_param_user_portrait", sPortrait);
                }

                startActivity(intent);
            }
        }
    }

    /**
     * The dialog is created once. Type 1 shows only the down buttons and type 0 only the up
     * buttons. Any other type keeps whatever visibility the previous call left. The listener is
     * replaced before each show.
     */
    final void showDialog(String topicId, int type) {
        if (menuDialog == null) {
            menuDialog = new TopicActionDialog(this);
        }

        if (type == 1) {
            menuDialog.hideUpButtons();
            menuDialog.showDownButtons();
        } else if (type == 0) {
            menuDialog.showUpButtons();
            menuDialog.hideDownButtons();
        }
        menuDialog.setListener(new GroupActionCallback(this));
        menuDialog.show(topicId);
    }

    /**
     * Reads the activity's topics list directly, so the list and the adapter must change together
     * and then call notifyDataSetChanged. Item ids are just positions.
     */
    class TopicAdapter extends BaseAdapter {
        final BBSViewGroupActivity activity = BBSViewGroupActivity.this;

        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public Object getItem(int position) {
            return getTopic(position);
        }

        public Topic getTopic(int position) {
            Topic topic = topics.get(position);
            return topic;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles rows through a holder stored in the view's tag. Typefaces are applied only when
         * a row is inflated, while text, listeners and visibility are rebound on every call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TopicItemHolder holder = null;
            if (convertView == null) {
                holder = new TopicItemHolder();
                convertView = getLayoutInflater().inflate(R.layout.bbs_topic_item, parent, false);
                holder.typeText = (TextView) convertView.findViewById(R.id.bbs_topic_item_type_text);
                holder.titleText = (TextView) convertView.findViewById(R.id.bbs_topic_item_title_text);
                holder.itemContentText = (TextView) convertView.findViewById(R.id.bbs_topic_item_content_text);
                holder.portrait = (CircleImageView) convertView.findViewById(R.id.bbs_topic_item_portrait);
                holder.authorText = (TextView) convertView.findViewById(R.id.bbs_topic_item_author_text);
                holder.replyCountText = (TextView) convertView.findViewById(R.id.bbs_topic_item_replycount_text);
                holder.viewCountText = (TextView) convertView.findViewById(R.id.bbs_topic_item_viewcount_text);
                holder.moreButton = (ImageButton) convertView.findViewById(R.id.bbs_topic_item_more_btn);
                TypefaceManager.applyTypeface(getApplicationContext(), holder.typeText, holder.titleText, holder.itemContentText,
                        holder.authorText, holder.replyCountText, holder.viewCountText);
                convertView.setTag(holder);
            } else {
                holder = (TopicItemHolder) convertView.getTag();
            }
            Topic item = getTopic(position);
            String title = item.getTitle();
            if (traditionalChinese) {
                title = chineseConverter.unmapString(title);
            }
            holder.titleText.setText(title);
            String content = item.getDescription();
            if (traditionalChinese) {
                content = chineseConverter.unmapString(content);
            }
            holder.itemContentText.setText(content);
            holder.authorText.setText(item.getCreatedNickname());
            holder.authorText.setOnClickListener(new TopicAuthorClickListener(this, item));
            holder.portrait.setOnClickListener(new TopicAuthorAvatarClickListener(this, item));
            // Uses the small portrait when present; otherwise it adds the thumbnail suffix to the
            // full portrait.
            String avatar = !TextUtils.isEmpty(item.getCreatedSportrait()) ? item
                    .getCreatedSportrait() : ImageLoaderHelper
                    .appendThumbnailSuffix(item.getCreatedPortrait());
            ImageLoaderHelper.getInstance(getApplicationContext()).displayImage(
                    avatar, holder.portrait, R.drawable.ic_launcher);
            holder.replyCountText.setText(String.valueOf(item.getReply()));
            holder.viewCountText.setText(String.valueOf(item.getView()));
            // Both branches must set visibility, because recycled rows keep the last state.
            // Checking the owner per row means a login change shows up on the next redraw.
            if (isGroupOwner()) {
                holder.moreButton.setVisibility(View.VISIBLE);
            } else {
                holder.moreButton.setVisibility(View.GONE);
            }
            holder.moreButton.setOnClickListener(new TopicMoreClickListener(this, item));
            // INVISIBLE rather than GONE keeps the label's space, so rows with and without the top
            // label lay out alike.
            if (item.getTop() == 1) {
                holder.typeText.setVisibility(View.VISIBLE);
                holder.typeText.setText(R.string.bbs_topic_type_top);
            } else {
                holder.typeText.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    private class TopicItemHolder {
        TextView typeText;
        TextView titleText;
        TextView itemContentText;
        CircleImageView portrait;
        TextView authorText;
        TextView replyCountText;
        TextView viewCountText;
        ImageButton moreButton;
    }

    /**
     * Wires the title bar and header, then the list. The header is added before the adapter is
     * set. refreshHeader runs here with the group already set by onCreate, so the header is filled
     * before the first load.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.view_group_title);
        titleView.setOnClickListener(this);
        findViewById(R.id.image_back).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.view_group_more_btn)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.view_group_create_topic_btn)).setOnClickListener(this);

        listView = (MultiListView) findViewById(R.id.view_group_list);
        View headView = getLayoutInflater().inflate(R.layout.bbs_group_detail_headview, null);
        headHolder.headLayout = headView.findViewById(R.id.group_head_img_layout);
        headHolder.headImage = (NetworkImageView) headView.findViewById(R.id.group_head_img);
        headHolder.headDim = headView.findViewById(R.id.group_head_img_dim);
        headHolder.contentText = (TextView) headView.findViewById(R.id.group_head_content);
        headHolder.topicCountText = (TextView) headView.findViewById(R.id.group_head_topic_count);
        headHolder.ownerText = (TextView) headView.findViewById(R.id.group_head_owner);
        headHolder.joinChatButton = (TextView) headView.findViewById(R.id.group_join_chat_btn);
        headHolder.joinChatButton.setOnClickListener(this);
        // Hides the join-chat button when opened from a group chat.
        if (fromGroupChat) {
            headHolder.joinChatButton.setVisibility(View.GONE);
        }
        refreshHeader();

        listView.addHeaderView(headView);
        listView.setOnItemClickListener(new GroupTopicItemClickListener(this));
        listView.setOnRefreshListener(new GroupListScrollListener(this));
        adapter = new TopicAdapter();
        listView.setAdapter(adapter);
        TypefaceManager.applyTypeface(this.getApplicationContext(), titleView, headHolder.contentText, headHolder.topicCountText, headHolder.ownerText);
    }

    class HeadViewHolder {
        View headLayout;
        NetworkImageView headImage;
        View headDim;
        TextView contentText;
        TextView topicCountText;
        TextView ownerText;
        TextView joinChatButton;
        TextView memberCountText;
    }

    /**
     * Does nothing without a group. The header image area takes the full screen width at a 4:3
     * ratio; for width 1080, height = 1080 * 3 / 4 = 810. When the layout has no params yet,
     * list-view params are created, because the header sits inside a list. Name and description
     * are set only when non-empty, so earlier text stays otherwise.
     */
    final void refreshHeader() {
        if (group != null) {
            if (!TextUtils.isEmpty(group.getName())) {
                String text = group.getName();
                if (traditionalChinese) {
                    text = chineseConverter.unmapString(text);
                }
                titleView.setText(text);
            }
            int screenWidth = CommonUtils.getScreenWidth(this);
            if (screenWidth > 0) {
                ViewGroup.LayoutParams params = headHolder.headLayout.getLayoutParams();
                if (params == null) {
                    params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT);
                }
                params.width = screenWidth;
                params.height = screenWidth * 3 / 4;
                headHolder.headLayout.setLayoutParams(params);
            }
            // The width is added to the image address even when it was not positive and the resize
            // was skipped.
            String avatar = ImageLoaderHelper.appendThumbnailWidth(group.getImg(), screenWidth);
            ImageLoaderHelper.getInstance(getApplicationContext()).displayImage(
                    avatar, headHolder.headImage, R.drawable.bbs_loading_img_shanzi);
            headHolder.headDim.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(group.getDescription())) {
                String text = group.getDescription();
                if (traditionalChinese) {
                    text = chineseConverter.unmapString(text);
                }
                headHolder.contentText.setText(text);
            }
            headHolder.ownerText.setText(String.format(getString(R.string.bbs_group_detail_owner),
                    group.getCreatedNickname()));
            headHolder.topicCountText.setText(String.format(
                    getString(R.string.bbs_group_topic_count), String.valueOf(group.getTopicCount())));
        }
    }

    /**
     * Login or logout refetches the group, because the join state and ownership depend on the
     * user. Quitting this group resets the join status and redraws the header. Dismissing this
     * group closes the screen. Chat join and quit only update joinChatStatus. Broadcasts for other
     * group ids are ignored.
     */
    private class GroupBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.kk.poem.action.broadcast_bbs_login_success")
                    || action.equals("com.kk.poem.action.broadcast_bbs_logout")) {
                if (group != null) {
                    loadGroup(group.getGroupId());
                }
            } else if (action.equals("com.kk.poem.action.broadcast_quit_group")) {
                String groupId = intent.getStringExtra("bbs_param_group_id");
                if (!TextUtils.isEmpty(groupId) && group != null
                        && groupId.equals(group.getGroupId())) {
                    group.setJoinStatus(0);
                    refreshHeader();
                }
            } else if (action.equals("com.kk.poem.action.broadcast_dismiss_group")) {
                String groupId = intent.getStringExtra("bbs_param_group_id");
                if (!TextUtils.isEmpty(groupId) && group != null
                        && groupId.equals(group.getGroupId())) {
                    finish();
                }
            } else if (action.equals("broadcast_user_join_group_chat")
                    || action.equals("broadcast_user_quit_group_chat")) {
                String groupId = intent.getStringExtra("bbs_param_group_id");
                if (!TextUtils.isEmpty(groupId) && groupId.equals(group.getGroupId())) {
                    if (action.equals("broadcast_user_join_group_chat")) {
                        joinChatStatus = 0;
                    } else {
                        joinChatStatus = -1;
                    }
                }
            }
        }
    }

    /**
     * Registers through the local broadcast manager, so only in-process broadcasts arrive. The
     * receiver kept here is what unregisterReceivers removes.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kk.poem.action.broadcast_bbs_login_success");
        filter.addAction("com.kk.poem.action.broadcast_bbs_logout");
        filter.addAction("com.kk.poem.action.broadcast_quit_group");
        filter.addAction("com.kk.poem.action.broadcast_dismiss_group");
        filter.addAction("broadcast_user_join_group_chat");
        filter.addAction("broadcast_user_quit_group_chat");
        receiver = new GroupBroadcastReceiver();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver,
                filter);
    }

    private void unregisterReceivers() {
        if (receiver != null) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
            lbm.unregisterReceiver(receiver);
        }
    }

    /**
     * Errors go to a listener that receives this activity.
     */
    private void loadGroup(String groupId) {
        String url = StringUtil.setUrlParam(BASE_URL + GET_GROUP_PATH,
                "groupId", groupId);
        GroupInfoRequest request = new GroupInfoRequest(url, new GroupInfoListener(this),
                new GroupInfoIgnoreErrorListener(this));
        request.setTag(requestState.tag);
        request.enqueue();
    }

    private void loadGroupInfo(String groupId) {
        String url = StringUtil.setUrlParam(BASE_URL + GROUP_INFO_PATH,
                "groupId", groupId);
        GroupChatInfoRequest request = new GroupChatInfoRequest(url, 
                new GroupChatCountListener(this),
                new GroupChatIgnoreErrorListener(this));
        request.setTag(requestState.tag);
        request.enqueue();
    }

    /**
     * Sends the topic id and the new top value, for example top=1. The listener gets both,
     * together with this activity.
     */
    void setTopTopic(String topicId, int top) {
        String url = StringUtil
                .setUrlParam(BASE_URL + TOP_TOPIC_PATH, "topicId", topicId);
        url = StringUtil.setUrlParam(url, "top", String.valueOf(top));
        BasicRespRequest request = new BasicRespRequest(url, new TopicTopListener(this, top, topicId),
                new GroupTopicErrorListener(this));
        request.setTag(requestState.tag);
        request.enqueue();
    }

    /**
     * The converter table must load before initViews, because refreshHeader inside it may convert
     * text. A load failure is only reported, and the screen goes on. The list view must exist
     * before startRefresh, so that call comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_bbs_view_group_main);
        group = getIntent().getParcelableExtra("bbs_param_group");
        if (group != null && !TextUtils.isEmpty(group.getGroupId())) {
            fromGroupChat = getIntent().getBooleanExtra("bbs_param_from_group_chat_flag", false);
            chineseConverter = FontConverter.getInstance(getApplicationContext());
            try {
                chineseConverter.loadTable();
            } catch (IOException e) {
                // Builds a "file:line" label for this point from a fresh Throwable to attach to
                // the error report.
                StackTraceElement ste = new Throwable().getStackTrace()[0];
                String msg = ste.getFileName() + ":" + ste.getLineNumber();
                ErrorLogger.reportError(msg, e.toString());
            }
            if (NetworkUtils2.isTraditionalChinese(getApplicationContext())) {
                traditionalChinese = true;
            } else {
                traditionalChinese = false;
            }
            initViews();
            registerReceivers();
            ScreenBrightness.applySavedBrightness(this);
            listView.startRefresh();
        } else {
            Logger3.log();
            finish();
        }
    }

    /**
     * Cancelling every request with the shared tag keeps responses from reaching this destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
        RequestQueue queue = RequestQueueHolder.getMainQueue();
        if (queue != null) {
            queue.cancelAll(requestState.tag);
        }
    }
}
