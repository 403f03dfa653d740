/*
 * Asks the server for five hot group chats and lists them under a topic header in a
 * pull-to-refresh list. requestHotGroups enqueues a GroupChatListRequest whose listeners fill
 * groupChats, notify the adapter and stop the list indicators; GroupChatAdapter renders rows
 * straight from groupChats and the lastMessages map. A local broadcast receiver, registered with
 * the view and unregistered when it is destroyed, updates a row's role on join or quit and reloads
 * everything on login or logout. Tapping a row goes through GroupChatItemClickListener to
 * openGroupDetail.
 */
package com.kk.poem.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.activity.ImGroupChatDetailActivity;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.net.netbean.Group;
import com.kk.poem.net.netbean.GroupChat;
import com.kk.poem.net.request.GroupChatListRequest;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class HotGroupChatFragment extends BaseFragment {

    /**
     * Package-visible because GroupChatListListener replaces its contents; the adapter reads it
     * directly, so every change must be followed by notifyDataSetChanged.
     */
    ArrayList<GroupChat> groupChats = new ArrayList<GroupChat>();

    /**
     * Keyed by group id; when a row has an entry, its message replaces the description and its
     * positive reply time replaces the group's own time in getView.
     */
    private HashMap<String, LastReplyInfo> lastMessages;

    private FontConverter converter;

    /**
     * Set from NetworkUtils2.isTraditionalChinese; when true, the header and group names pass
     * through converter.unmapString before display.
     */
    private boolean loggedIn;

    /**
     * Appended to the server base in requestHotGroups.
     */
    private final String hotGroupPath = "api/im/getHotGroupList.do";

    MultiListView listView;

    GroupChatAdapter adapter;

    private GroupChatReceiver receiver;

    public HotGroupChatFragment() {
    }

    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent within the app reach it.
     * Called from onCreateView and paired with unregisterReceiver8 in onDestroyView, so each
     * recreated view registers a fresh receiver.
     */
    private void registerReceiver8() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_user_join_group_chat");
        filter.addAction("broadcast_user_quit_group_chat");
        filter.addAction("com.kk.poem.action.broadcast_bbs_login_success");
        filter.addAction("com.kk.poem.action.broadcast_bbs_logout");
        receiver = new GroupChatReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    private class GroupChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // For join or quit, only the first row with a matching group id changes role (0 on
            // join, -1 on quit) and the list is redrawn; a missing or empty id is ignored. Login
            // or logout reloads the whole list.
            if (action.equals("broadcast_user_join_group_chat") ||
                    action.equals("broadcast_user_quit_group_chat")) {
                String groupId = intent.getStringExtra("bbs_param_group_id");
                if (!TextUtils.isEmpty(groupId)) {
                    for (GroupChat group : groupChats) {
                        if (group != null && groupId.equals(group.getGroupId())) {
                            if (action.equals("broadcast_user_join_group_chat")) {
                                group.setRole(0);
                            } else if (action.equals("broadcast_user_quit_group_chat")) {
                                group.setRole(-1);
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            } else if (action.equals("com.kk.poem.action.broadcast_bbs_login_success")
                    || action.equals("com.kk.poem.action.broadcast_bbs_logout")){
                reload();
            }
        }
    }

    final void openGroupDetail(Group group, int role) {
        Intent intent = new Intent(getActivity(), ImGroupChatDetailActivity.class);
        intent.putExtra("bbs_param_join_group_chat_flag", role);

        Bundle bundle = new Bundle();
        // The caller's own Group object is changed by setShouldLoadFromNetwork(1) before it is
        // parcelled; the role travels as a separate extra.
        group.setShouldLoadFromNetwork(1);
        bundle.putParcelable("bbs_param_group", group);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private class LastReplyInfo {
        String lastMessage;
        long lastReplyTime;

        public LastReplyInfo(String msg, long lastReplyT) {
            lastMessage = msg;
            lastReplyTime = lastReplyT;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastMessages = new HashMap<String, LastReplyInfo>();
        converter = FontConverter.getInstance(getActivity().getApplicationContext());
        try {
            // A table that fails to load is only logged, with the location read from a new
            // Throwable's top frame, which is onCreate itself; the fragment carries on and later
            // unmapString calls still run.
            converter.loadTable();
        } catch (IOException e) {
            StackTraceElement[] strace = new Throwable().getStackTrace();
            ErrorLogger.logError(strace[0].getFileName() + ":" + strace[0].getLineNumber(),
                    e.toString());
        }
        loggedIn = NetworkUtils2.isTraditionalChinese(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot_group_chat, null);
        listView = (MultiListView) view.findViewById(R.id.recommend_group_chat_list);
        View header = inflater.inflate(R.layout.item_group_topic, null);
        TextView headerText = (TextView) header.findViewById(R.id.item_group_topic_text);
        String recommendChat = getString(R.string.hot_group_chat);
        recommendChat = loggedIn ? converter.unmapString(recommendChat) : recommendChat;
        headerText.setText(recommendChat);

        TypefaceManager.applyTypeface(getActivity(), headerText);

        listView.addHeaderView(header);

        adapter = new GroupChatAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new GroupChatItemClickListener(this));

        listView.setOnRefreshListener(new GroupListRefreshListener(this));

        listView.setFooterAble(false);

        registerReceiver8();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceiver8();
    }

    private void unregisterReceiver8() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume over the current rows, skipping null rows and rows without a group
        // id.
        loadAllLastMessages();
    }



    private void loadLastMessage(final String groupId) {

    }

    private void loadAllLastMessages() {
        for (GroupChat group : groupChats) {
            if (group != null && !TextUtils.isEmpty(group.getGroupId())) {
                loadLastMessage(group.getGroupId());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first request waits for the view, because the listeners write to listView and
        // adapter, which are only created in onCreateView.
        requestHotGroups();
    }

    /**
     * Rows are cleared and redrawn before re-requesting, so the list stays empty until a reply
     * arrives; after a failed request it stays empty, since the error listener only stops the
     * indicators.
     */
    final void reload() {
        groupChats.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        requestHotGroups();
    }

    private void requestHotGroups() {
        String searchHotGroupUrl = "http://bbs-server.example/" + hotGroupPath;
        // The page size of 5 is added as a query parameter by StringUtil.setUrlParam.
        String url = StringUtil.setUrlParam(searchHotGroupUrl, "size", "5");
        GroupChatListRequest request = new GroupChatListRequest(url, new GroupChatListListener(this), new GroupChatErrorListener(this));
        request.enqueue();
    }

    /**
     * Reads groupChats directly; item ids are positions, so an id does not follow a group across
     * reloads.
     */
    class GroupChatAdapter extends BaseAdapter {

        private GroupChatAdapter() {
        }

        public GroupChat getGroupChat(int pos) {
            return groupChats.get(pos);
        }

        @Override
        public int getCount() {
            return groupChats.size();
        }

        @Override
        public Object getItem(int position) {
            return getGroupChat(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupChatViewHolder holder;
            // Views are looked up and typefaces applied once per inflated row, then kept in the
            // tag and reused when the list recycles the row; the divider visibility is also fixed
            // only here.
            if (convertView == null) {
                holder = new GroupChatViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_hot_group_chat, parent, false);

                holder.topDivider = convertView.findViewById(R.id.line_1);
                holder.bottomDivider = convertView.findViewById(R.id.line_2);
                holder.topDivider.setVisibility(View.GONE);
                holder.bottomDivider.setVisibility(View.VISIBLE);

                holder.avatar = (CircleImageView) convertView.findViewById(R.id.recm_group_chat_img);
                holder.nameText = (TextView) convertView.findViewById(R.id.recm_group_chat_name);
                holder.timeText = (TextView) convertView.findViewById(R.id.recm_group_chat_time);
                holder.lastMessageText = (TextView) convertView.findViewById(R.id.recm_group_chat_latest_msg);
                holder.countText = (TextView) convertView.findViewById(R.id.recm_group_chat_count);

                TypefaceManager.applyTypeface(getActivity(), holder.nameText,
                        holder.timeText,
                        holder.lastMessageText,
                        holder.countText);

                convertView.setTag(holder);
            } else {
                holder = (GroupChatViewHolder) convertView.getTag();
            }

            GroupChat lastGroupChat = getGroupChat(position);

            String avaImageUrl = lastGroupChat.getImg();
            // The thumbnail suffix is added before loading, and the launcher icon serves as
            // placeholder.
            avaImageUrl = ImageLoaderHelper.appendThumbnailSuffix(avaImageUrl);

            ImageLoaderHelper.getInstance(getActivity()).displayCircleImage(avaImageUrl, holder.avatar,
                    R.drawable.ic_launcher);

            String nameOrigin = lastGroupChat.getName();
            String name = loggedIn ? converter.unmapString(nameOrigin) : nameOrigin;
            holder.nameText.setText(name);

            // The group's own reply time is shown when positive and blanked otherwise; a
            // lastMessages entry below may replace it.
            if (lastGroupChat.getLastReplyTime() > 0) {
                String when = CommonUtils.formatRelativeTime(lastGroupChat.getLastReplyTime(), getActivity());
                holder.timeText.setText(when);
            } else {
                holder.timeText.setText("");
            }

            // Example: an entry ("hi", 0) shows "hi" but keeps the group's time, since 0 is not
            // above zero; with no entry the description or a blank is shown, and rows with role 0
            // or 1 call loadLastMessage each time they are bound.
            LastReplyInfo info = lastMessages.get(lastGroupChat.getGroupId());
                if (info != null) {
                    holder.lastMessageText.setText(info.lastMessage);
                    if (info.lastReplyTime > 0) {
                        String when = CommonUtils.formatRelativeTime(info.lastReplyTime, getActivity());
                        holder.timeText.setText(when);
                    }
                } else {
                    if (!TextUtils.isEmpty(lastGroupChat.getDescription())) {
                        holder.lastMessageText.setText(lastGroupChat.getDescription());
                    } else {
                        holder.lastMessageText.setText("");
                    }
                    // 已加入或创建的群组才加载最后一条消息
                    if (lastGroupChat.getRole() == 0
                        || lastGroupChat.getRole() == 1) {
                        loadLastMessage(lastGroupChat.getGroupId());
                    }
                }

            String count = Integer.toString(lastGroupChat.getMemberCount());
            // The member count is turned into decimal text and placed into the group_chat_count_1
            // format string.
            count = String.format(getString(R.string.group_chat_count_1), count);
            holder.countText.setText(count);

            return convertView;
        }

    }

    private class GroupChatViewHolder {
        View topDivider, bottomDivider;
        CircleImageView avatar;
        TextView nameText;
        TextView timeText;
        TextView lastMessageText;
        TextView countText;
    }
}
