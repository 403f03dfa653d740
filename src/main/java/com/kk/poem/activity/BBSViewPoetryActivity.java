/*
 * Shows one poetry topic: a head row with cover, title and author, then its articles in writing
 * order, then a loading footer. All of these rows live in the articles list, which PoetryAdapter
 * binds by group type. Pages of ten come from the article list service through request listeners
 * built here, each given the activity and a page number or mode. loadedArticles and
 * pageState.loadedPages track page progress, and currentPage is the page to fetch. Follow, share
 * and praise are on the same screen, and the topic's author can also add and delete articles.
 * Every request is tagged with pageState.tag, and onDestroy cancels the pending ones.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.RequestQueue;
import com.kk.poem.R;
import com.kk.poem.bean.OnRecyclerItemClickListener;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.data2.PoetryCoverManager;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.image.RequestQueueHolder;
import com.kk.poem.net.DataCache;
import com.kk.poem.net.netbean.Article;
import com.kk.poem.net.netbean.Topic;
import com.kk.poem.net.request.ArticleListRequest;
import com.kk.poem.net.request.ArticlePageRequest;
import com.kk.poem.net.request.FollowTopicRequest;
import com.kk.poem.net.request.TopicDetailRequest;
import com.kk.poem.presenter.PraiseCallback;
import com.kk.poem.presenter.PraisePresenter;
import com.kk.poem.util.ResourceIdFinder;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.ShareManager;
import com.kk.poem.util.StringUtil;
import com.kk.poem.view.ConfirmDialog2;
import com.kk.poem.view.ShareDialog;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * 诗作浏览：封面和标题，下面按顺序列出诗作里的每一篇，可关注、分享、点赞；作者可以续写和删除。
 */
public class BBSViewPoetryActivity extends BaseActivity implements View.OnClickListener, PraiseCallback {

    /**
     * UiHandler acts only on this message code and ignores any other.
     */
    private static final int MSG_SCROLL_TO_END = 101;
    /**
     * Request code for the article editor; onActivityResult reloads only when this code comes back
     * with RESULT_OK.
     */
    private static final int REQUEST_ADD_ARTICLE = 100;

    /** 列表项类型：诗作头（封面标题）、诗作尾（加载中） */
    final int headType = 1;
    /**
     * Rows whose group type is neither 1 nor 2 are articles: getItemViewType returns the group
     * type, and onCreateViewHolder builds an article row for any other value.
     */
    final int footerType = 2;

    /**
     * Comes from the intent and is required: every request uses its topic id, so onCreate finishes
     * when it is missing.
     */
    Topic topic;
    /** 列表：头、各篇、尾 */
    LinkedList<Article> articles = new LinkedList<Article>();
    /** 逐页加载到最后一页前先放在这里 */
    LinkedList<Article> loadedArticles = new LinkedList<Article>();
    /**
     * Page to request next; reloadFromStart and the add button both set it back to 1.
     */
    int currentPage = 1;
    /**
     * Holds loadedPages, which is cleared whenever loading restarts, and the tag shared by all of
     * this screen's requests.
     */
    DataCache pageState = new DataCache();
    PoetryAdapter adapter;
    ImageButton followButton;
    /**
     * toggleFollow sets it before an unfollow request only, never before a follow.
     */
    boolean followPending = false;
    /** 已加载到最后一页，可以续写 */
    boolean editFirst;
    UiHandler uiHandler;
    ShareManager resultHandler;
    PraisePresenter pageLoader;

    private TextView titleView;
    private Button addButton;
    private ViewFlipper viewFlipper;
    private RecyclerView recyclerView;
    private PoetryCoverManager coverManager;
    private ResourceIdFinder resourceFinder;

    static class UiHandler extends Handler {

        /**
         * Weak, so a pending message does not keep a finished activity in memory; once the
         * activity is collected, the message is dropped.
         */
        private WeakReference<BBSViewPoetryActivity> activityRef;

        UiHandler(BBSViewPoetryActivity activity) {
            activityRef = new WeakReference<BBSViewPoetryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BBSViewPoetryActivity activity = activityRef.get();
            // Handles only MSG_SCROLL_TO_END, and only while the activity still exists.
            if (activity != null && msg.what == MSG_SCROLL_TO_END) {
                activity.refreshAndScrollToEnd();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topic = getIntent().getParcelableExtra("bbs_param_topic");
        if (topic == null || TextUtils.isEmpty(topic.getTopicId())) {
            finish();
            return;
        }
        editFirst = getIntent().getBooleanExtra("bbs_param_poetry_edit_first", false);
        setContentView(R.layout.ac_bbs_view_poetry);
        uiHandler = new UiHandler(this);
        resultHandler = new ShareManager(this);
        // coverManager and resourceFinder are read when the head row is bound, so they are created
        // before initViews sets up the adapter.
        coverManager = new PoetryCoverManager();
        resourceFinder = new ResourceIdFinder(getResources(), getApplicationContext());
        initViews();
        ScreenBrightness.applySavedBrightness(this);
        // Until this detail request answers, the topic from the intent fills the views.
        loadTopic();
        // 新建的诗作直接去写第一篇
        if (editFirst) {
            // The editor opens before any article has loaded, so articleCount gives it a list size
            // of 0.
            openEditor();
        }
        // Shows the loading page while page one is requested; reloadFromStart also clears
        // editFirst.
        showState(2);
        reloadFromStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every pending request tagged with pageState.tag, if the main queue exists.
        RequestQueue queue = RequestQueueHolder.getMainQueue();
        if (queue != null) {
            queue.cancelAll(pageState.tag);
        }
    }

    private void initViews() {
        findViewById(R.id.image_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.view_poetry_detail_text);
        findViewById(R.id.view_poetry_share_btn).setOnClickListener(this);
        followButton = (ImageButton) findViewById(R.id.view_poetry_follow_btn);
        followButton.setOnClickListener(this);
        addButton = (Button) findViewById(R.id.view_poetry_add_new_btn);
        addButton.setOnClickListener(this);
        // Reads topic, followButton and addButton, so it must run after they are set.
        updateTopicViews();
        findViewById(R.id.poetry_net_refresh_btn).setOnClickListener(this);
        viewFlipper = (ViewFlipper) findViewById(R.id.view_poetry_view_flipper);
        recyclerView = (RecyclerView) findViewById(R.id.view_poetry_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PoetryAdapter();
        adapter.itemClickListener = new ArticleItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ArticleScrollListener(this));
    }

    /** 标题、关注状态，作者才能续写 */
    private void updateTopicViews() {
        titleView.setText(topic.getTitle());
        // Follow status 1 means followed, so the button offers unfollow; any other value offers
        // follow, matching toggleFollow's choice of service.
        if (topic.getFollowStatus() == 1) {
            followButton.setImageResource(R.drawable.bbs_bar_topic_unfollow_slt);
        } else {
            followButton.setImageResource(R.drawable.bbs_bar_topic_add_slt);
        }
        // The add button is shown only to the logged-in author, as isOwner decides.
        addButton.setVisibility(isOwner() ? View.VISIBLE : View.GONE);
    }

    /** 1 列表，2 加载中，3 加载失败 */
    final void showState(int state) {
        // Maps states 1, 2 and 3 to flipper children 0, 1 and 2; any other value leaves the
        // display unchanged.
        if (state == 1) {
            viewFlipper.setDisplayedChild(0);
        } else if (state == 2) {
            viewFlipper.setDisplayedChild(1);
        } else if (state == 3) {
            viewFlipper.setDisplayedChild(2);
        }
    }

    final boolean isOwner() {
        // Returns false when logged out, when no user info or user id is stored, or when the id
        // differs from the topic creator's.
        AccountManager accountManager = AccountManager.getInstance(getApplicationContext());
        if (!accountManager.isLoggedIn()) {
            return false;
        }
        UserInfoStore user = accountManager.getUserInfo();
        return user != null && !TextUtils.isEmpty(user.getUserId())
                && user.getUserId().equals(topic.getCreatedUserId());
    }

    final boolean hasHeadItem() {
        // The head can only be the first row, so checking the first row is enough.
        return !articles.isEmpty() && articles.getFirst().getGroupType() == headType;
    }

    final void addHeadItem() {
        // Keeps a second head from being added when this is called again after a reload.
        if (!hasHeadItem()) {
            Article head = new Article();
            head.setGroupType(headType);
            articles.addFirst(head);
        }
    }

    /** 列表里的篇数（不含头尾） */
    private int articleCount() {
        // Walks the whole list and skips the head and footer; for a head, three articles and a
        // footer it returns 3.
        int count = 0;
        for (Article article : articles) {
            if (article.getGroupType() != headType && article.getGroupType() != footerType) {
                count++;
            }
        }
        return count;
    }

    /*
     * 数据请求
     */

    private void loadTopic() {
        String url = StringUtil.setUrlParam("http://forum.example/api/topic/get.do", "topicId", topic.getTopicId());
        url = StringUtil.appendRandom(url);
        // The detail answer and any failure go to TopicDetailListener2 and
        // TopicDetailErrorListener2, both given the activity.
        TopicDetailRequest request = new TopicDetailRequest(url, new TopicDetailListener2(this),
                new TopicDetailErrorListener2(this));
        request.setRequestTag(pageState.tag);
        request.enqueue();
    }

    private String articleListUrl(int pageNo) {
        String url = StringUtil.setUrlParam("http://forum.example/api/article/list.do", "topicId", topic.getTopicId());
        // 诗作按写作先后排列
        url = StringUtil.setUrlParam(url, "sort", "3");
        // The page size of 10 must match the one loadToLastPage sends, or the last page number it
        // gets back would not line up with these pages.
        url = StringUtil.setUrlParam(url, "pageNo", String.valueOf(pageNo));
        url = StringUtil.setUrlParam(url, "pageSize", "10");
        return StringUtil.appendRandom(url);
    }

    /** 从第一页重新加载 */
    final void reloadFromStart() {
        // Page records reset before page one is requested, and editFirst clears because the list
        // no longer reaches the last page.
        pageState.loadedPages.clear();
        currentPage = 1;
        editFirst = false;
        ArticleListRequest request = new ArticleListRequest(articleListUrl(1),
                new ArticleListLoadListener(this, false, 1), new ArticleListErrorListener2(this, 1));
        request.setRequestTag(pageState.tag);
        request.enqueue();
    }

    /** 滑到底部时加载下一页 */
    final void loadNextPage() {
        // Requests currentPage as it stands; this method does not advance it.
        ArticleListRequest request = new ArticleListRequest(articleListUrl(currentPage),
                new ArticleListLoadListener(this, true, currentPage), new ArticleListErrorListener2(this, 2));
        request.setRequestTag(pageState.tag);
        request.enqueue();
    }

    /** 依次加载 pageNo 起的 pagesLeft 页，加载完滑到最后 */
    final void preloadPage(int pageNo, int pagesLeft) {
        // pageNo and the count of pages still to load travel with the listener; failures go to
        // ArticleErrorListener with mode 1, as in loadPageWithLoading.
        ArticleListRequest request = new ArticleListRequest(articleListUrl(pageNo),
                new ArticleAppendListener(this, pageNo, pagesLeft), new ArticleErrorListener(this, 1));
        request.setRequestTag(pageState.tag);
        request.enqueue();
    }

    /** 显示加载中，逐页加载到最后一页 */
    final void loadPageWithLoading(int pageNo) {
        // Switches to the loading page before the first request, hiding the list while it is
        // rebuilt.
        showState(2);
        ArticleListRequest request = new ArticleListRequest(articleListUrl(pageNo),
                new ArticlePageListener(this, pageNo), new ArticleErrorListener(this, 1));
        request.setRequestTag(pageState.tag);
        request.enqueue();
    }

    /** 先取最后一页的页码，再加载到那一页 */
    private void loadToLastPage() {
        String url = StringUtil.setUrlParam("http://forum.example/api/article/lastPage.do", "topicId", topic.getTopicId());
        url = StringUtil.setUrlParam(url, "pageSize", "10");
        url = StringUtil.appendRandom(url);
        // ArticlePageInfoListener receives the topic's last page number for the same page size.
        ArticlePageRequest request = new ArticlePageRequest(url, new ArticlePageInfoListener(this),
                new ArticlePageErrorListener(this));
        request.setRequestTag(pageState.tag);
        request.enqueue();
    }

    final void refreshAndScrollToEnd() {
        // Rebinds every row, then jumps to the last index; the jump is skipped on an empty list,
        // where the size minus one would be -1.
        adapter.notifyDataSetChanged();
        if (!articles.isEmpty()) {
            recyclerView.scrollToPosition(articles.size() - 1);
        }
    }

    /** 关注或取消关注诗作 */
    private void toggleFollow() {
        // Logged-out users are sent to the login screen, and no request is made.
        if (!AccountManager.getInstance(getApplicationContext()).isLoggedIn()) {
            openLogin();
            return;
        }
        String url = "http://forum.example/api/topic/follow.do";
        // Status 1 picks the unfollow service; any other status follows.
        if (topic.getFollowStatus() == 1) {
            url = "http://forum.example/api/topic/unfollow.do";
            followPending = true;
        }
        url = StringUtil.setUrlParam(url, "topicId", topic.getTopicId());
        url = StringUtil.appendRandom(url);
        FollowTopicRequest request = new FollowTopicRequest(url, new FollowTopicListener2(this),
                new FollowTopicErrorListener2(this));
        request.setRequestTag(pageState.tag);
        request.enqueue();
    }

    /** 通知其他界面话题的篇数变了 */
    final void broadcastTopicUpdate() {
        // Sent only within the app, with the topic id and its current reply count.
        Intent intent = new Intent("broadcast_update_topic_info");
        intent.putExtra("bbs_param_topic_id", topic.getTopicId());
        intent.putExtra("bbs_param_topic_reply_count", topic.getReply());
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /*
     * 点赞
     */

    @Override
    public void onSuccess(int action, int index) {
        // An index outside the list is ignored.
        if (index >= 0 && index < articles.size()) {
            Article article = articles.get(index);
            // Action 1 praises and -1 withdraws the praise; the count never drops below 0. For
            // example, a count of 0 that is unpraised stays 0, and a count of -1 that is praised
            // becomes 1.
            if (action == 1) {
                article.setPraiseStatus(1);
                article.setPraise(Math.max(article.getPraise(), 0) + 1);
            } else if (action == -1) {
                article.setPraiseStatus(0);
                article.setPraise(Math.max(article.getPraise() - 1, 0));
            }
            // Only the changed row is rebound.
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onFailure(int action) {
        // Both directions share one failure message, and the article is left as it was.
        showToast2(R.string.bbs_praise_failed);
    }

    /*
     * 界面跳转
     */

    final void openArticleDetail(Article article) {
        Intent intent = new Intent(this, BBSArticleDetailActivity.class);
        intent.putExtra("bbs_param_topic_title", topic.getTitle());
        Bundle bundle = new Bundle();
        // The article travels in a Bundle as a Parcelable, with the topic title as a separate
        // extra.
        bundle.putParcelable("bbs_param_article", article);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    final void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("bbs_param_login_close_flag", true);
        startActivity(intent);
    }

    /** 续写：新的一篇排在已有各篇之后 */
    private void openEditor() {
        Intent intent = new Intent(this, BBSCreatePoetryEditArticleActivity.class);
        intent.putExtra("bbs_param_topic_id", topic.getTopicId());
        // The current article count tells the editor where the new article goes, so it is only
        // right once every page is in the list.
        intent.putExtra("bbs_param_list_size", articleCount());
        startActivityForResult(intent, REQUEST_ADD_ARTICLE);
    }

    final void showDeleteConfirm(int position, String articleId) {
        ConfirmDialog2 dialog = new ConfirmDialog2(this);
        dialog.setMessage(R.string.bbs_delete_confirm);
        dialog.setOkText(R.string.yes);
        dialog.setCancelText(R.string.no);
        // Confirming passes the article id and list position to DeleteArticleClickListener2;
        // cancelling goes to DialogDismissClickListener.
        dialog.setOkClickListener(new DeleteArticleClickListener2(this, articleId, position));
        dialog.setCancelClickListener(new DialogDismissClickListener(this, dialog));
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to ShareManager first, so share results are also handled here.
        resultHandler.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_ARTICLE && resultCode == RESULT_OK) {
            // After a new article is saved, the topic is read again for its counts, and the list
            // is loaded through to the last page.
            loadTopic();
            loadToLastPage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.view_poetry_share_btn:
                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.setListener(new ShareSelectListener(this));
                shareDialog.show();
                break;
            case R.id.view_poetry_follow_btn:
                toggleFollow();
                break;
            case R.id.view_poetry_add_new_btn:
                // editFirst means the last page is already loaded, so the count is correct and the
                // editor opens at once.
                if (editFirst) {
                    openEditor();
                } else {
                    // 先把各页都加载出来，篇数才对
                    articles.clear();
                    loadedArticles.clear();
                    pageState.loadedPages.clear();
                    currentPage = 1;
                    // Loads from page 1 with the list and page records emptied, showing the
                    // loading page.
                    loadPageWithLoading(currentPage);
                }
                break;
            case R.id.poetry_net_refresh_btn:
                // Retries after a failure: shows the loading page and starts again from page one.
                showState(2);
                reloadFromStart();
                break;
        }
    }

    class DetailViewHolder extends RecyclerView.ViewHolder {
        TextView seqText;
        TextView contentText;
        TextView praiseCountText;
        TextView commentCountText;

        DetailViewHolder(View itemView) {
            super(itemView);
            seqText = (TextView) itemView.findViewById(R.id.view_poetry_seq_text);
            contentText = (TextView) itemView.findViewById(R.id.view_poetry_article_content);
            praiseCountText = (TextView) itemView.findViewById(R.id.view_poetry_item_praise_count);
            commentCountText = (TextView) itemView.findViewById(R.id.view_poetry_item_comment_count);
        }
    }

    class HeadViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView nameText;
        TextView nicknameText;

        HeadViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.view_poetry_item_cover);
            nameText = (TextView) itemView.findViewById(R.id.view_poetry_item_name);
            nicknameText = (TextView) itemView.findViewById(R.id.view_poetry_item_nickname);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    class PoetryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final BBSViewPoetryActivity activity = BBSViewPoetryActivity.this;
        OnRecyclerItemClickListener itemClickListener;

        boolean isFooterVisible() {
            // The footer can only be the last row.
            return !articles.isEmpty() && articles.getLast().getGroupType() == footerType;
        }

        void setFooterVisible(boolean visible) {
            if (visible && !isFooterVisible()) {
                Article footer = new Article();
                footer.setGroupType(footerType);
                articles.addLast(footer);
                // Added at the end, so its index is the new size minus one.
                notifyItemInserted(articles.size() - 1);
            } else if (!visible && isFooterVisible()) {
                articles.removeLast();
                // After removeLast, the size equals the removed row's index: a list of 5 rows
                // leaves 4, which was the footer's position.
                notifyItemRemoved(articles.size());
            }
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the group type itself, so the head and footer get their own holders and any
            // other value gets an article row.
            return articles.get(position).getGroupType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == headType) {
                return new HeadViewHolder(getLayoutInflater().inflate(R.layout.item_view_poetry_head, parent, false));
            } else if (viewType == footerType) {
                return new FooterViewHolder(getLayoutInflater().inflate(R.layout.item_view_poetry_footer, parent, false));
            }
            DetailViewHolder holder = new DetailViewHolder(getLayoutInflater().inflate(R.layout.item_view_poetry_article, parent, false));
            // Only article rows get click and long-click handlers, built once per holder.
            holder.itemView.setOnClickListener(new ArticleItemClickHandler(this, holder));
            holder.itemView.setOnLongClickListener(new ArticleItemLongClickHandler(this, holder));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof HeadViewHolder) {
                HeadViewHolder head = (HeadViewHolder) viewHolder;
                String localCover = coverManager.getLocalCoverName(topic.getCover());
                if (localCover == null) {
                    // When the topic's cover has no local name, the first built-in cover is used.
                    localCover = coverManager.getCovers().get(0).getLocalName();
                }
                head.coverImage.setImageResource(resourceFinder.getDrawableId(localCover));
                head.nameText.setText(topic.getTitle());
                head.nicknameText.setText(topic.getCreatedNickname());
                // 话题详情更新后，标题栏也跟着更新
                updateTopicViews();
            } else if (viewHolder instanceof DetailViewHolder) {
                DetailViewHolder holder = (DetailViewHolder) viewHolder;
                Article article = articles.get(position);
                // With a head at position 0, a row's position is already its number; without a
                // head, position 0 is article 1.
                int seq = hasHeadItem() ? position : position + 1;
                // The total is the larger of the topic's reply count and the number of articles
                // listed, so it never shows fewer than are listed: with a reply count of 3 and 5
                // articles listed, the second article shows 2/5.
                holder.seqText.setText(seq + "/" + Math.max(topic.getReply(), articleCount()));
                holder.contentText.setText(article.getContent());
                holder.praiseCountText.setText(getString(R.string.bbs_praise) + " " + article.getPraise());
                holder.praiseCountText.setSelected(article.getPraiseStatus() == 1);
                // A new praise listener is set on each bind, so it refers to this row's article
                // and not to one the holder showed before.
                holder.praiseCountText.setOnClickListener(new BbsPraiseClickListener(this, holder, article));
                holder.commentCountText.setText(getString(R.string.bbs_article_comment_sub) + " " + article.getComment());
            }
        }
    }
}
