/*
 * Shows a paged list of system notifications in a pull-to-refresh MultiListView.
 * SystemNotificationRefreshListener calls refresh or loadMore, and both go through loadPage, whose
 * SystemTopicResponseListener replaces or extends topics and redraws the adapter;
 * SystemTopicErrorListener only stops the loading indicators. The first load starts once, from
 * onCreateView or setUserVisibleHint, whichever first finds the page visible with the list built.
 * Taps go to SystemTopicClickListener, which calls back into openCreateTopic, openTopicDetail or
 * openFriendRelate.
 */
package com.kk.poem.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.activity.BBSCreateTopicActivity;
import com.kk.poem.activity.BBSFriendRelateActivity;
import com.kk.poem.activity.BBSTopicDetailActivity;
import com.kk.poem.activity.MineMessageNewFansActivity;
import com.kk.poem.net.netbean.SystemTopicRet;
import com.kk.poem.net.netbean.Topic;
import com.kk.poem.net.request.SystemTopicRequest;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;

import java.util.ArrayList;

public class SystemNotificationFragment extends BaseFragment {

    /**
     * Package-visible so the response listener can fill it; the adapter reads it directly, so
     * changes show only after notifyDataSetChanged.
     */
    ArrayList<SystemTopicRet.SystemTopic> topics = new ArrayList<SystemTopicRet.SystemTopic>();
    MultiListView listView;
    /**
     * Shared by onCreateView and setUserVisibleHint so the automatic refresh fires only once per
     * fragment instance.
     */
    private boolean firstLoad = true;
    NotificationAdapter adapter;

    /**
     * Relative path that loadPage appends to the forum host.
     */
    private static final String MESSAGE_LIST_PATH = "api/message/othersMsgList.do";

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ac_bbs_system_notification, null);
        initViews(root);
        // Starts the first load here when the page is already visible at view creation; otherwise
        // the first visible hint starts it later.
        if (getUserVisibleHint() && firstLoad) {
            firstLoad = false;
            listView.setRefreshing();
        }
        return root;
    }

    private void initViews(View root) { 
        listView = (MultiListView) root.findViewById(R.id.bbs_mine_message_system_notification_list);
        // The list must have its listeners and adapter before setRefreshing runs, which is why
        // initViews comes first in onCreateView.
        listView.setOnRefreshListener(new SystemNotificationRefreshListener(this));
        listView.setOnItemClickListener(new SystemTopicClickListener(this));
        adapter = new NotificationAdapter();
        listView.setAdapter(adapter);
        TextView title = (TextView) root.findViewById(R.id.bbs_mine_message_system_notification_title);
        TypefaceManager.applyTypeface(getActivity(), title);
    }

    /**
     * Item ids are simply positions, and getTopic throws for a position outside topics, since it
     * uses ArrayList.get.
     */
    class NotificationAdapter extends BaseAdapter {

        private NotificationAdapter() {
        }
        
        public SystemTopicRet.SystemTopic getTopic(int index) {
            return topics.get(index);
        }

        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public Object getItem(int position) {
            return getTopic(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NotificationHolder holder = null;
            // Typeface and holder are set up only on inflation; a recycled row keeps both and just
            // gets new text.
            if (convertView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.item_topic_notification, null);
                holder = new NotificationHolder();
                holder.messageText = (TextView) convertView
                        .findViewById(R.id.system_topic_msg_text);
                convertView.setTag(holder);
                TypefaceManager.applyTypeface(getActivity(), holder.messageText);
            } else {
                holder = (NotificationHolder) convertView.getTag();
            }

            SystemTopicRet.SystemTopic topic = getTopic(position);
            // Type 1 rows report a topic check result: pass 1 picks the pass message, any other
            // pass value the not-pass one, each formatted with the topic title.
            if (topic.getTp() == 1) {
                if (topic.getPass() == 1) {
                    String title = topic.getTopicTitle();
                    // A null or empty title becomes a single space before it is formatted into the
                    // message.
                    if (TextUtils.isEmpty(title)) {
                        title = " ";
                    }
                    String msg = String.format(
                            getString(R.string.bbs_topic_check_pass_system_msg),
                            title);
                    holder.messageText.setText(msg);
                } else {
                    String title = topic.getTopicTitle();
                    if (TextUtils.isEmpty(title)) {
                        title = " ";
                    }
                    String msg = String.format(
                            getString(R.string.bbs_topic_check_not_pass_system_msg),
                            title);
                    holder.messageText.setText(msg);
                }
            } else if (topic.getTp() == 2) {
                // Types 2, 4 and every other type show the server message as is; TextUtils.isEmpty
                // also catches null, which turns into empty text.
                String msg = topic.getMsg();
                if (TextUtils.isEmpty(msg)) {
                    msg = "";
                }
                holder.messageText.setText(msg);
            } else if (topic.getTp() == 4) {
                String msg = topic.getMsg();
                if (TextUtils.isEmpty(msg)) {
                    msg = "";
                }
                holder.messageText.setText(msg);
            } else {
                String msg = topic.getMsg();
                if (TextUtils.isEmpty(msg)) {
                    msg = "";
                }
                holder.messageText.setText(msg);
            }

            return convertView;
        }

    }

    private class NotificationHolder {
        TextView messageText;
    }

    /**
     * Sets firstLoad to false before triggering, so the automatic refresh runs only on the first
     * visible hint. If listView does not exist yet, onCreateView runs the first load instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && firstLoad && listView != null) {
            firstLoad = false;
            listView.setRefreshing();
        }
    }

    /**
     * Resets pageNo to firstPageNo (1) and loads with loadMore false, so the response listener
     * clears topics before adding the new page.
     */
    final void refresh() {
        pageNo = firstPageNo;
        loadPage(pageNo, false);
    }

    /**
     * For page 2 the request carries pageNo=2 and pageSize=10. Caching is turned off so each pull
     * reaches the server, and the tag lets BaseFragment.onDestroy cancel it.
     */
    private void loadPage(final int aPageNo, final boolean loadMore) {
        String url = "http://bbs.example/" + MESSAGE_LIST_PATH;

        url = StringUtil.setUrlParam(url, "pageNo", "" + aPageNo);
        url = StringUtil.setUrlParam(url, "pageSize", "" + pageSize);

        SystemTopicRequest request = new SystemTopicRequest(url, new SystemTopicResponseListener(this, loadMore),
                new SystemTopicErrorListener(this));
        request.setShouldCache(false);
        request.setTag(requestTag);
        request.enqueue();
    }

    /**
     * The topic goes in under the "bbs_param_topic" key, the same key openTopicDetail uses.
     */
    void openCreateTopic(Topic topic) {
        Intent intent = new Intent(getActivity(), BBSCreateTopicActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bbs_param_topic", topic);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    void openTopicDetail(Topic topic) {
        Intent intent = new Intent(getActivity(), BBSTopicDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bbs_param_topic", topic);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * pageNo is advanced before the request is sent, so after a refresh the first load-more asks
     * for page 2.
     */
    final void loadMore() {
        pageNo++;
        loadPage(pageNo, true);
    }

    private void openNewFans() {
        Intent intent = new Intent(getActivity(), MineMessageNewFansActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the friend relation list with list type 10; called for type 4 notifications.
     */
    final void openFriendRelate() {
        Intent intent = new Intent(getActivity(), BBSFriendRelateActivity.class);
        intent.putExtra("bbs_param_list_type", 10);
        startActivity(intent);
    }

}
