/*
 * Lists the topics awaiting review one per screen in a horizontal, snapping list, and sends the
 * reviewer's pass, refuse or ignore for the topic shown. Pages of ten come from the audit list
 * through TopicListRequest, whose listeners are given the activity and a mode; the package methods
 * addTopics, showTopicList, showEndOfList and scrollToNextTopic update the list and the menu.
 * selectedTopic is the shared cursor: approve acts on it and scrollToNextTopic moves it on,
 * restarting from page one when the list runs out. Every request carries requestConfig's tag, so
 * onDestroy can cancel the pending ones.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.kk.poem.R;
import com.kk.poem.image.RequestQueueHolder;
import com.kk.poem.net.DataCache;
import com.kk.poem.net.netbean.Topic;
import com.kk.poem.net.request.BasicRespRequest;
import com.kk.poem.net.request.TopicListRequest;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 审核话题：待审核的话题一张一张横向排开，对当前这张选择通过、拒绝或忽略。
 */
public class BBSApproveTopicActivity extends BaseActivity implements View.OnClickListener {

    /** 审核类别：1 通过，2 拒绝，3 忽略 */
    private static final int APPROVE_PASS = 1;
    private static final int APPROVE_REFUSE = 2;
    private static final int APPROVE_IGNORE = 3;

    /**
     * Backs TopicAdapter directly; scrollToNextTopic empties it before reloading from page one.
     */
    List<Topic> topics = new ArrayList<Topic>();
    /**
     * Sent as pageNo; set back to 1 whenever the list restarts.
     */
    int currentPage = 1;
    TopicAdapter topicAdapter;
    /** 当前显示的话题 */
    Topic selectedTopic;
    /**
     * Its show and hide run as posted animators, and only when its visibility would change.
     */
    View approveMenu;
    private RecyclerView listView;
    private TextView emptyText;
    /**
     * Only its tag is used here, to group this screen's requests so they can be cancelled
     * together.
     */
    private DataCache requestConfig = new DataCache();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_bbs_approve_topic);
        findViewById(R.id.image_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_only_bar_name)).setText(R.string.bbs_approve_topic);
        approveMenu = findViewById(R.id.approve_topic_menu);
        findViewById(R.id.pass_topic_btn).setOnClickListener(this);
        findViewById(R.id.refuse_topic_btn).setOnClickListener(this);
        findViewById(R.id.ignore_topic_btn).setOnClickListener(this);
        emptyText = (TextView) findViewById(R.id.approve_topic_empty_text);
        listView = (RecyclerView) findViewById(R.id.approve_topic_list);
        // A horizontal layout together with PagerSnapHelper makes each topic card settle as a
        // whole page, so one topic at a time is on screen.
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(listView);
        topicAdapter = new TopicAdapter();
        listView.setAdapter(topicAdapter);
        // ScrollLoadListener is given the activity so further pages can be requested while the
        // list is swiped.
        listView.addOnScrollListener(new ScrollLoadListener(this));
        ScreenBrightness.applySavedBrightness(this);
        loadTopics(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The main queue may be null; when it exists, every request tagged with requestConfig.tag
        // is cancelled so no answer is delivered to a destroyed activity.
        RequestQueue queue = RequestQueueHolder.getMainQueue();
        if (queue != null) {
            queue.cancelAll(requestConfig.tag);
        }
    }

    /**
     * mode 1: 没有取到话题时显示已审核完
     */
    private void loadTopics(int mode) {
        // Requests page currentPage with ten topics per page; mode goes to both the success
        // listener and the error listener.
        String url = StringUtil.setUrlParam("http://bbs.example/api/topic/auditList.do", "pageNo", String.valueOf(currentPage));
        url = StringUtil.setUrlParam(url, "pageSize", "10");
        url = StringUtil.appendRandom(url);
        TopicListRequest request = new TopicListRequest(url, new ApproveTopicListListener(this, mode),
                new ApproveTopicErrorListener(this, mode));
        request.setRequestTag(requestConfig.tag);
        request.enqueue();
    }

    /** 滑到最后一张时加载下一页 */
    final void reloadTopics() {
        // Mode 1 is used only while the list is empty; once topics are shown, the listeners get
        // mode 2.
        loadTopics(topics.isEmpty() ? 1 : 2);
    }

    final void addTopics(List<Topic> list) {
        topics.addAll(list);
        // Puts the view back on selectedTopic's card after appending; when selectedTopic is null
        // or not in the list, indexOf gives -1 and nothing scrolls.
        int index = topics.indexOf(selectedTopic);
        if (index >= 0) {
            listView.scrollToPosition(index);
        }
    }

    final void showTopicList() {
        emptyText.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // Posted only when the menu is not yet visible, so repeated calls do not replay the show
        // animation.
        if (approveMenu.getVisibility() != View.VISIBLE) {
            approveMenu.post(new BBSApproveShowAnimator(this));
        }
    }

    final void showEndOfList() {
        listView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        // The hide animation is likewise posted only while the menu is still visible.
        if (approveMenu.getVisibility() == View.VISIBLE) {
            approveMenu.post(new BBSApproveHideAnimator(this));
        }
    }

    /** 审核完一张，翻到下一张；已是最后一张时从第一页重新加载（审核过的话题已不在列表里） */
    final void scrollToNextTopic() {
        // indexOf gives -1 when selectedTopic is null or gone, which makes next 0 and takes the
        // reload branch. With three topics and the second one selected, next is 2 and the list
        // scrolls to the third; with the third selected, next is 3, which equals the size, so the
        // list restarts.
        int next = topics.indexOf(selectedTopic) + 1;
        if (next > 0 && next < topics.size()) {
            selectedTopic = topics.get(next);
            listView.smoothScrollToPosition(next);
        } else {
            selectedTopic = null;
            // The list is emptied and the adapter notified before the reload, so no reviewed card
            // stays on screen while page one loads.
            topics.clear();
            topicAdapter.notifyDataSetChanged();
            currentPage = 1;
            loadTopics(1);
        }
    }

    private void approve(int approveType) {
        // Until a topic is selected, the three buttons do nothing.
        if (selectedTopic == null) {
            return;
        }
        // The review type (1, 2 or 3) is sent with the topic id; ApproveTopicListener gets the
        // same type, and failures go to BBSApproveErrorListener.
        String url = StringUtil.setUrlParam("http://bbs.example/api/topic/audit.do", "topicId", selectedTopic.getTopicId());
        url = StringUtil.setUrlParam(url, "type", String.valueOf(approveType));
        BasicRespRequest request = new BasicRespRequest(url, new ApproveTopicListener(this, approveType),
                new BBSApproveErrorListener(this));
        request.setRequestTag(requestConfig.tag);
        request.enqueue();
    }

    final void openUserInfo(String userId, String nickname) {
        Intent intent = new Intent(this, NetUserInfoActivity.class);
        intent.putExtra("bbs_param_user_id", userId);
        intent.putExtra("bbs_param_user_nickname", nickname);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.pass_topic_btn:
                approve(APPROVE_PASS);
                break;
            case R.id.refuse_topic_btn:
                approve(APPROVE_REFUSE);
                break;
            case R.id.ignore_topic_btn:
                approve(APPROVE_IGNORE);
                break;
        }
    }

    class TopicHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView descText;
        TextView nicknameText;

        TopicHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.approve_topic_item_title);
            descText = (TextView) itemView.findViewById(R.id.approve_topic_item_desc);
            nicknameText = (TextView) itemView.findViewById(R.id.approve_topic_item_nickname);
        }
    }

    class TopicAdapter extends RecyclerView.Adapter<TopicHolder> {
        /**
         * Gives listeners that receive only this adapter a way back to the activity.
         */
        final BBSApproveTopicActivity activity = BBSApproveTopicActivity.this;

        @Override
        public int getItemCount() {
            return topics.size();
        }

        @Override
        public TopicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TopicHolder holder = new TopicHolder(getLayoutInflater().inflate(R.layout.item_approve_topic, parent, false));
            // One nickname listener per holder, attached when the holder is created rather than on
            // each bind.
            holder.nicknameText.setOnClickListener(new ApproveTopicAuthorClickListener(this));
            return holder;
        }

        @Override
        public void onBindViewHolder(TopicHolder holder, int position) {
            // Binds from topics by position; getItemCount reads the same list, so both stay in
            // step.
            Topic topic = topics.get(position);
            holder.titleText.setText(topic.getTitle());
            holder.descText.setText(topic.getDescription());
            holder.nicknameText.setText(topic.getCreatedNickname());
        }
    }
}
