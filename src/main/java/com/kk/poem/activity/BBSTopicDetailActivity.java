/*
 * Shows one forum topic: a header row with the topic text, author, counts and a follow button,
 * then a paged list of reply posts and a reply box at the bottom. onCreate takes the topic from
 * the intent, either as a parcelable or as a push extra carrying only an id, then builds the
 * header and list and starts loading. Each network call is a request built from a URL with query
 * parameters, and its result comes back through a listener object that holds this activity. Topic
 * and article-list requests share dataCache.tag so onDestroy can cancel them together. The
 * articles list, pageNo, sortType and dataCache.loadedPages form the paging state that
 * reloadArticles resets and loadArticles reads.
 */
package com.kk.poem.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.bean.ShareBitmapInfo;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.history.cache.PushTokenHolder;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.image.RequestQueueHolder;
import com.kk.poem.net.DataCache;
import com.kk.poem.net.netbean.Article;
import com.kk.poem.net.netbean.Topic;
import com.kk.poem.net.request.ArticleListRequest;
import com.kk.poem.net.request.BasicRespRequest;
import com.kk.poem.net.request.FollowTopicRequest;
import com.kk.poem.net.request.TopicDetailRequest;
import com.kk.poem.net.upload.UploadActionImpl;
import com.kk.poem.presenter.PraiseCallback;
import com.kk.poem.presenter.PraisePresenter;
import com.kk.poem.presenter.SharePresenter;
import com.kk.poem.presenter.ShareResultListener;
import com.kk.poem.provider.CacheDirProvider;
import com.kk.poem.util.AppState;
import com.kk.poem.util.BitmapSaver;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.ContextInit;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.ShareManager;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.ArticlePictureMaker;
import com.kk.poem.view.CircleImageView;
import com.kk.poem.view.ConfirmDialog2;
import com.kk.poem.view.CopyPopWindow;
import com.kk.poem.view.MultiListView;
import com.kk.poem.view.NoDataAdapter;
import com.kk.poem.view.PhotoSelectDialog;
import com.kk.poem.view.ShareDialog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Implements OnClickListener for the toolbar, header and reply buttons, and PraiseCallback so
 * praise results arrive through onSuccess and onFailure.
 */
public class BBSTopicDetailActivity extends BaseActivity implements View.OnClickListener, PraiseCallback {

    private static final String TAG = "BBSTopicDetailActivity";
    /**
     * The only message MessageHandler acts on; it makes the list view refresh.
     */
    private static final int MSG_REFRESH_LIST = 105;
    /** 话题详情：获取话题正文接口 */
    private static final String API_TOPIC_GET = "api/topic/get.do";
    /** 帖子列表 */
    private static final String API_ARTICLE_LIST = "api/article/list.do";
    /** 回复 */
    private static final String API_ARTICLE_ADD = "api/article/add.do";
    /** 关注话题 */
    private static final String API_TOPIC_FOLLOW = "api/topic/follow.do";
    /** 取消关注 */
    private static final String API_TOPIC_UNFOLLOW = "api/topic/unfollow.do";
    /** 关注用户 */
    private static final String API_PROFILE_FOLLOW = "api/profile/follow.do";
    /** 取消关注用户 */
    private static final String API_PROFILE_UNFOLLOW = "api/profile/unfollow.do";
    /** 删除帖子 */
    private static final String API_ARTICLE_DELETE = "api/article/delete.do";

    /** 返回按钮 */
    private ImageButton backButton;
    /** 标题 */
    private TextView titleView;
    /** 分享按钮 */
    private ImageButton shareButton;
    /** 更多按钮  */
    private ImageButton moreButton;
    /** 回复框归属层 */
    private View replyInputBg;
    /** 回复内容编辑框 */
    private EditText replyEdit;
    /** 插入图片按钮 */
    ImageButton selectPicButton;
    /** 回复按钮 */
    private TextView replyButton;
    /**
     * The topic header view is added as its first row, above the adapter's article rows.
     */
    MultiListView listView;
    HeaderViews headerViews;
    ArticleAdapter adapter;
    /**
     * Hint text that showFocusHint shows and hides again after 2 seconds.
     */
    TextView focusText;
    private PhotoSelectDialog sharePopup;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, recorded in dispatchTouchEvent and used to
     * place the copy popups.
     */
    private int touchX;
    private int touchY;
    /**
     * When true, topic and article text goes through chineseConverter.unmapString before it is
     * shown, and the photo and copy popups get the same setting.
     */
    private boolean useTraditionalChinese;
    private FontConverter chineseConverter;
    /** 当前用户id */
    String currentUserId;
    /**
     * Image attached to the next reply; its path is what postReply uploads. clearReplyInput sets
     * it back to null.
     */
    Uri selectedImageUri;
    Topic topic;
    /**
     * Passed as the reply content when the reply button is tapped; the button handler does not
     * read replyEdit itself.
     */
    String replyText;
    ProgressDialog progressDialog;
    ArticlePictureMaker screenshotProvider;
    SharePresenter shareDispatcher;
    ShareManager shareHelper;
    /** 分享操作结果监听器 */
    ShareResultListener actionListener = new UploadProgressListener(this);
    View nodataView;
    /** 评论、点赞 */
    LinkedList<Article> articles = new LinkedList<Article>();
    /**
     * Value sent as the "sort" parameter: 2 for the default time order, 3 for the reversed time
     * order, 1 for hot posts.
     */
    int sortType = 2;
    /**
     * Page number sent with the next article request; reloadArticles resets it to 1.
     */
    int pageNo = 1;
    /**
     * Its tag marks the topic and article-list requests for cancelling, and loadedPages records
     * page numbers that should not be requested again.
     */
    DataCache dataCache = new DataCache();
    /** 点赞处理 */
    PraisePresenter praisePresenter;
    /** 是否正在处理取消关注 */
    boolean followPending = false;
    /** 登录管理器 */
    private AccountManager userManager;
    MessageHandler handler;

    /**
     * Holds the activity through a weak reference so that a queued message does not keep a
     * finished activity in memory.
     */
    static class MessageHandler extends Handler {

        private WeakReference<BBSTopicDetailActivity> activityRef;

        public MessageHandler(BBSTopicDetailActivity activity) {
            activityRef = new WeakReference<BBSTopicDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BBSTopicDetailActivity activity = activityRef.get();
            // The activity has already been collected, so the message is dropped.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_REFRESH_LIST:
                    activity.refreshList();
                    break;
            }
        }
    }

    /**
     * Attached to replyEdit in initViews.
     */
    private TextWatcher replyTextWatcher = new ReplyTextWatcher(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取传递进来的话题实体对象
        topic = getIntent().getParcelableExtra("bbs_param_topic");
        // True only when the topic was built from the push extra; only then are the locale and
        // night mode applied here by hand.
        boolean isFromPush = false;
        // Fallback for push launches: scan the extras for the push key and build a Topic holding
        // just the id. Marking it for network loading makes onCreate fetch the title, text and
        // author, which stay blank in the header until that request returns.
        if (topic == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    if ("push_poem_bbs_detail".equals(key)) {
                        String topicId = extras.getString(key);
                        topic = new Topic();
                        topic.setTopicId(topicId);
                        topic.setShouldLoadFromNetwork(1);
                        isFromPush = true;
                        break;
                    }
                }
            }
        }
        // Without a topic id no request can be built, so the activity closes before any layout is
        // inflated.
        if (topic == null || TextUtils.isEmpty(topic.getTopicId())) {
            finish();
            return;
        }
        if (isFromPush) {
            // Runs before setContentView so the layout is inflated with the updated locale and
            // night-mode configuration.
            applyLocaleAndTheme();
        }
        // 设置布局
        setContentView(R.layout.ac_bbs_topic_detail);
        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 初始化全局变量
        handler = new MessageHandler(this);
        // 登录管理器
        userManager = AccountManager.getInstance(getApplicationContext());
        // Read once here; getView compares it with each post's author id.
        currentUserId = userManager.getUserInfo().getUserId();
        // 分享
        shareHelper = new ShareManager(this);
        // 简繁转化
        chineseConverter = FontConverter.getInstance(getApplicationContext());
        // A failure to load the conversion table is only logged, and the activity carries on.
        try {
            chineseConverter.loadTable();
        } catch (IOException e) {
            // Frame 0 of a new Throwable is this method's own file and line, so the log key looks
            // like "file.java:line".
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
            String fileName = stackTraceElement.getFileName() + ":"
                    + stackTraceElement.getLineNumber();
            String err = e.toString();
            ErrorLogger.logError(fileName, err);
        }
        if (NetworkUtils2.isTraditionalChinese(getApplicationContext())) {
            useTraditionalChinese = true;
        } else {
            useTraditionalChinese = false;
        }
        // 初始化界面
        initViews();
        ScreenBrightness.applySavedBrightness(this);
        // 获取话题和最新回复
        if (topic.getShouldLoadFromNetwork() == 1) {
            loadTopic(topic.getTopicId());
        }
        listView.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消网络请求
        RequestQueue requestQueue = RequestQueueHolder.getMainQueue();
        if (requestQueue != null) {
            requestQueue.cancelAll(dataCache.tag);
        }
        // Starts a background thread, so onDestroy does not wait for the cleanup to finish.
        cleanupTempFiles();
        new ShareManager(this).clearShareCache();
        ContextInit.init(getApplicationContext(), nodataView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ErrorLogger.logEvent(getApplicationContext(), "bbs_topic_detail");
    }

    public static final String TEMPLATE_ARTICLE_PATH = "template_article/template_article.json";

    /**
     * 根据繁简体、护眼模式设置语言和主题
     */
    private void applyLocaleAndTheme() {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        String currentFontPath = NetworkUtils2.getFontPath(getApplicationContext());
        // A font path containing this font file name selects Locale.FRENCH. Otherwise the
        // traditional or simplified Chinese setting picks the locale.
        if (currentFontPath.contains("font_ksj.ttf")) {
            configuration.locale = Locale.FRENCH;
        } else {
            if (NetworkUtils2.isTraditionalChinese(getApplicationContext())) {
                configuration.locale = Locale.TRADITIONAL_CHINESE;
            } else {
                configuration.locale = Locale.SIMPLIFIED_CHINESE;
            }
        }
        if (CacheDirProvider.loadNightMode(getApplicationContext())) {
            // The night bits are cleared first and then set, so other uiMode bits survive.
            // Example: uiMode 0x11 (normal type, night no) & ~0x30 gives 0x01, and | 0x20 gives
            // 0x21.
            configuration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
            configuration.uiMode |= Configuration.UI_MODE_NIGHT_YES;
        } else {
            configuration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
            configuration.uiMode |= Configuration.UI_MODE_NIGHT_NO;
        }
        // Pushes the changed locale and uiMode into this activity's resources so that later
        // resource lookups use them.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.bbs_topic_detail_bar_title);
        String title = topic.getTitle();
        // The title is converted only when traditional Chinese is on; otherwise it is shown as
        // received.
        String tmpTitle = useTraditionalChinese ? chineseConverter.unmapString(title) : title;
        titleView.setText(tmpTitle);
        replyInputBg = findViewById(R.id.reply_input_bg);
        selectPicButton = (ImageButton) findViewById(R.id.bbs_topic_select_pic_btn);
        replyButton = (TextView) findViewById(R.id.bbs_topic_reply_btn);
        selectPicButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        focusText = (TextView) findViewById(R.id.bbs_topic_detail_focus_text);

        listView = (MultiListView) findViewById(R.id.bbs_topic_detail_list);
        headerViews = new HeaderViews();
        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflated without a parent because the list view takes it as a header row at the end of
        // this method.
        View topicHeaderView = layoutInflater.inflate(R.layout.bbs_article_detail_headview, null);
        // 正文
        headerViews.contentText = (TextView) topicHeaderView
                .findViewById(R.id.article_head_content);
        // 内容长按弹出复制提示
        headerViews.contentText.setOnLongClickListener(new TopicLongClickListener(this));
        headerViews.viewCountText = (TextView) topicHeaderView
                .findViewById(R.id.article_head_view_count);
        headerViews.commentCountText = (TextView) topicHeaderView
                .findViewById(R.id.article_head_comment_count);
        // 头像
        headerViews.portraitView = (CircleImageView) topicHeaderView
                .findViewById(R.id.article_head_portrait);
        // 昵称
        headerViews.nicknameText = (TextView) topicHeaderView
                .findViewById(R.id.article_head_nickname);
        // 关注
        headerViews.followButton = (ImageButton) topicHeaderView
                .findViewById(R.id.bbs_topic_detail_follow_btn);
        // 创建时间
        headerViews.timeText = (TextView) topicHeaderView.findViewById(R.id.article_head_time);
        headerViews.orderLayout = topicHeaderView.findViewById(R.id.article_order_layout);
        headerViews.orderView = topicHeaderView.findViewById(R.id.article_head_order_view);
        // 热门评论
        headerViews.hotView = topicHeaderView.findViewById(R.id.article_head_hot_view);
        // 按时间排序
        headerViews.orderText = (TextView) topicHeaderView.findViewById(R.id.article_head_order_text);
        // Starts with the time tab selected, matching the initial orderType ORDER_ASC and sortType
        // 2.
        headerViews.orderText.setSelected(true);
        headerViews.hotText = (TextView) topicHeaderView.findViewById(R.id.article_head_hot_text);
        headerViews.bottomLine = topicHeaderView.findViewById(R.id.article_order_bottom_line);
        // Prefers the small portrait URL. If it is empty, the full portrait URL is used with the
        // thumbnail suffix appended. refreshHeader and getView use the same fallback.
        String portraitUrl = topic.getCreatedSportrait();
        if (TextUtils.isEmpty(portraitUrl)) {
            portraitUrl = topic.getCreatedPortrait();
            portraitUrl = ImageLoaderHelper.appendThumbnailSuffix(portraitUrl);
        }
        ImageLoaderHelper.getInstance(getApplicationContext()).displayCircleImage(portraitUrl,
                headerViews.portraitView, R.drawable.ic_launcher);
        String nickname = topic.getCreatedNickname();
        // With no nickname the text view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(nickname)) {
            headerViews.nicknameText.setText(nickname);
        }
        long createdTime = topic.getCreatedTime();
        String createTime = "";
        // A zero or negative time leaves the time view as it was instead of formatting the epoch.
        if (createdTime > 0) {
            createTime = CommonUtils.formatRelativeTime(createdTime, getApplicationContext());
            headerViews.timeText.setText(createTime);
        }
        // 事件监听器
        headerViews.portraitView.setOnClickListener(this);
        headerViews.nicknameText.setOnClickListener(this);
        headerViews.followButton.setOnClickListener(this);
        headerViews.orderView.setOnClickListener(this);
        headerViews.hotView.setOnClickListener(this);
        // 简繁体转化
        String description = topic.getDescription();
        String tmpContent = useTraditionalChinese ? chineseConverter.unmapString(description) : description;
        headerViews.contentText.setText(tmpContent);
        // Each count is put into a string resource that has one string placeholder, so the number
        // is converted to text first.
        String view = "" + topic.getView();
        String viewCountText = String.format(getString(R.string.view_count), view);
        headerViews.viewCountText.setText(viewCountText);
        String comment = "" + topic.getReply();
        String commentCountText = String.format(getString(R.string.reply_count), comment);
        headerViews.commentCountText.setText(commentCountText);
        listView.addHeaderView(topicHeaderView);
        // 设置Adapter
        adapter = new ArticleAdapter();
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new TopicListPullListener(this));
        listView.setOnItemClickListener(new CommentItemClickListener(this));
        replyEdit = (EditText) findViewById(R.id.bbs_topic_reply_edit);
        replyEdit.addTextChangedListener(replyTextWatcher);
        // 分享按钮
        shareButton = (ImageButton) findViewById(R.id.bbs_topic_detail_share_btn);
        shareButton.setOnClickListener(this);
        // 更多按钮
        moreButton = (ImageButton) findViewById(R.id.bbs_topic_detail_more_btn);
        moreButton.setOnClickListener(this);
        // 返回按钮
        backButton = (ImageButton) findViewById(R.id.image_back);
        backButton.setOnClickListener(this);
        // A followStatus of 1 shows the already-followed icon; any other value shows the follow
        // icon.
        if (topic.getFollowStatus() == 1) {
            // 显示已关注状态
            headerViews.followButton.setImageResource(R.drawable.topic_focus_already);
        } else {
            // 显示未关注状态
            headerViews.followButton.setImageResource(R.drawable.topic_focus_normal);
        }
        // A topic with status 1 or 4 gets no share button, follow button or reply box.
        // refreshHeader repeats this check after a network load, and neither place makes these
        // views visible again.
        if (topic.getStatus() == 1 || topic.getStatus() == 4) {
            // 隐藏分享、关注和回复
            shareButton.setVisibility(View.GONE);
            headerViews.followButton.setVisibility(View.GONE);
            replyInputBg.setVisibility(View.GONE);
        }
        // 等待提示框
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        } else {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getResources().getString(R.string.info_querying));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        // The back key can cancel the wait dialog, but touches outside it cannot. ShareImageTask
        // shows and dismisses it.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        TypefaceManager.applyTypeface(getApplicationContext(),
                titleView,
                headerViews.contentText,
                headerViews.viewCountText,
                headerViews.commentCountText,
                headerViews.nicknameText,
                headerViews.timeText,
                headerViews.orderText,
                headerViews.hotText,
                replyEdit, replyButton);
    }

    /**
     * 显示帖子更多操作菜单
     * @param position
     * @param targetView
     */
    void showArticleMenu(final int position, View targetView) {
        // The popup opens at the last recorded touch point, and its callback keeps the list
        // position of the pressed post.
        CopyPopWindow copyPopWindow = new CopyPopWindow(this, targetView);
        copyPopWindow.setCallback(new CopyContentCallback(this, position));
        copyPopWindow.show(touchX, touchY);
    }

    /**
     * 显示"确认删除"对话框
     */
    void showDeleteDialog(int position, String articleId) {
        // 显示删除帖子确认
        ConfirmDialog2 confirmDialog = new ConfirmDialog2(this);
        confirmDialog.setMessage(R.string.bbs_delete_confirm);
        confirmDialog.setPositiveText(R.string.yes);
        confirmDialog.setNegativeText(R.string.no);
        // The confirm listener carries both the article id and its list position. The cancel
        // listener gets the dialog itself.
        confirmDialog.setPositiveListener(new DeleteArticleClickListener(this, articleId, position));
        confirmDialog.setNegativeListener(new DialogClickListener(this, confirmDialog));
        confirmDialog.show();
    }

    /**
     * Each clickable child in a row keeps one of these as its view tag, so the single shared
     * itemClickListener can tell which control was tapped and in which row.
     */
    class ArticleItemTag {
        public static final int TYPE_FOCUS = 10;
        public static final int TYPE_PRAISE = 11;
        public static final int TYPE_COMMENT = 12;
        public static final int TYPE_PORTRAIT = 13;
        public static final int TYPE_SHARE = 14;
        int type;
        int position;

        public ArticleItemTag(int type, int position) {
            this.type = type;
            this.position = position;
        }
    }

    /**
     * Reads straight from the activity's articles list, so every change to that list must be
     * followed by notifyDataSetChanged. The item id is simply the position.
     */
    class ArticleAdapter extends BaseAdapter {
        final BBSTopicDetailActivity activity = BBSTopicDetailActivity.this;

        public ArticleAdapter() {
        }

        @Override
        public int getCount() {
            return articles.size();
        }

        @Override
        public Object getItem(int position) {
            return getArticle(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public Article getArticle(int position) {
            return articles.get(position);
        }

        private ArticleItemTag newTag(int type, int position) {
            return new ArticleItemTag(type, position);
        }

        /**
         * 屏幕宽度缓存，用于:
         * 1、帖子缩略图占位
         * 2、加载帖子缩略图
         */
        private int cachedImageWidth;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ArticleViewHolder holder = null;

            // A new row gets its holder and one tag object per clickable view, and all of them
            // share a single click listener. A recycled row reuses its holder and tags, and the
            // tag values are overwritten further down.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.bbs_article_item, null);
                holder = new ArticleViewHolder();
                holder.portrait = (CircleImageView) convertView
                        .findViewById(R.id.bbs_article_item_portrait);
                holder.focusButton = (ImageButton) convertView
                        .findViewById(R.id.bbs_article_item_focus_btn);
                holder.nicknameText = (TextView) convertView
                        .findViewById(R.id.bbs_article_item_nickname);
                holder.imageView = (NetworkImageView) convertView
                        .findViewById(R.id.bbs_article_item_img);
                holder.contentText = (TextView) convertView
                        .findViewById(R.id.bbs_article_item_content);
                holder.createTimeText = (TextView) convertView
                        .findViewById(R.id.bbs_article_item_create_time);
                holder.praiseCountText = (TextView) convertView
                        .findViewById(R.id.bbs_article_item_praise_count);
                holder.commentCountText = (TextView) convertView
                        .findViewById(R.id.bbs_article_item_comment_count);
                holder.shareButton = (ImageView) convertView
                        .findViewById(R.id.bbs_article_item_share_btn);
                TypefaceManager.applyTypeface(getApplicationContext(), holder.nicknameText, holder.contentText, holder.createTimeText, holder.praiseCountText, holder.commentCountText);
                convertView.setTag(holder);
                // 关注、评论数、头像、点赞数、分享按钮监听器
                ArticleItemTag focusTag = newTag(ArticleItemTag.TYPE_FOCUS, position);
                holder.focusButton.setTag(focusTag);
                ArticleItemTag comTag = newTag(ArticleItemTag.TYPE_COMMENT, position);
                holder.commentCountText.setTag(comTag);
                ArticleItemTag portraitTag = newTag(ArticleItemTag.TYPE_PORTRAIT, position);
                holder.portrait.setTag(portraitTag);
                ArticleItemTag praiseTag = newTag(ArticleItemTag.TYPE_PRAISE, position);
                holder.praiseCountText.setTag(praiseTag);
                ArticleItemTag shareTag = newTag(ArticleItemTag.TYPE_SHARE, position);
                holder.shareButton.setTag(shareTag);
                holder.focusButton.setOnClickListener(itemClickListener);
                holder.commentCountText.setOnClickListener(itemClickListener);
                holder.portrait.setOnClickListener(itemClickListener);
                holder.praiseCountText.setOnClickListener(itemClickListener);
                holder.shareButton.setOnClickListener(itemClickListener);
            } else {
                holder = (ArticleViewHolder) convertView.getTag();
            }
            // 替换数据
            Article article = getArticle(position);
            holder.nicknameText.setText(article.getCreatedNickname());
            // 简繁体转化
            String content = article.getContent();
            String tmpContent = useTraditionalChinese ? chineseConverter.unmapString(content) : content;
            holder.contentText.setText(tmpContent);
            // The focus button shows only on posts written by the current user. When nobody is
            // logged in the id is empty, so the button is hidden everywhere.
            if (!TextUtils.isEmpty(currentUserId) && currentUserId.equals(article.getCreatedUserId())) {
                holder.focusButton.setVisibility(View.VISIBLE);
            } else {
                holder.focusButton.setVisibility(View.GONE);
            }
            // 是否已点赞
            Drawable selectDrawable;
            if (article.getPraiseStatus() == 1) {
                // 显示已点赞图标
                selectDrawable = getResources().getDrawable(R.drawable.poem_like_pressed);
            } else {
                // 显示未点赞状态
                selectDrawable = getResources().getDrawable(R.drawable.poem_like_normal);
            }
            // setCompoundDrawables draws a drawable at its own bounds, so bounds must be set first
            // or the icon has zero size. The praise icon is drawn at its minimum size.
            selectDrawable.setBounds(0, 0, selectDrawable.getMinimumWidth(),
                    selectDrawable.getMinimumHeight());
            holder.praiseCountText.setCompoundDrawables(selectDrawable, null, null, null);
            holder.praiseCountText.setText(String.valueOf(article.getPraise()));
            holder.commentCountText.setText(String.valueOf(article.getComment()));
            String createTime = CommonUtils.formatRelativeTime(article.getCreatedTime(), getApplicationContext());
            holder.createTimeText.setText(createTime);
            String portraitUrl = article.getCreatedSportrait();
            if (TextUtils.isEmpty(portraitUrl)) {
                portraitUrl = article.getCreatedPortrait();
                portraitUrl = ImageLoaderHelper.appendThumbnailSuffix(portraitUrl);
            }
            // 显示头像
            ImageLoaderHelper.getInstance(getApplicationContext()).displayCircleImage(portraitUrl, holder.portrait, R.drawable.ic_launcher);
            // Posts without an image hide the image view. A recycled row that showed an image
            // before must hide it again here.
            if (TextUtils.isEmpty(article.getImg())) {
                // 不显示回复图片
                holder.imageView.setVisibility(View.GONE);
            } else {
                holder.imageView.setVisibility(View.VISIBLE);
                if (cachedImageWidth <= 0) {
                    // 获取屏幕宽度
                    cachedImageWidth = CommonUtils.getScreenWidth(BBSTopicDetailActivity.this);
                }
                // The placeholder is the screen width minus 40dp, with a 4:3 ratio. Example: a
                // 1080 px screen at density 3 gives 1080 − 120 = 960 px wide and 3 × 960 / 4 = 720
                // px high.
                if (cachedImageWidth > 0) {
                    // 设置帖子缩略图宽度和高度(帖子缩略图占位)
                    // 缩略图宽度为屏幕宽度 - 40dp边距
                    int imgWidth = (int) (cachedImageWidth - CommonUtils.dpToPx(getApplicationContext(), 40.0F));
                    int imgHeight = 3 * imgWidth / 4;
                    if (imgWidth > 0 && imgHeight > 0) {
                        // The cast requires the image view's parent to be a LinearLayout. New
                        // params are created only when the view has none yet.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
                        if (layoutParams  == null) {
                            layoutParams = new LinearLayout.LayoutParams(imgWidth, imgHeight);
                        }
                        layoutParams.width = imgWidth;
                        layoutParams.height = imgHeight;
                        holder.imageView.setLayoutParams(layoutParams);
                    }
                }
                // 加载图片
                String imageUrl = ImageLoaderHelper.appendThumbnailWidth(article.getImg(), cachedImageWidth);
                ImageLoaderHelper.getInstance(getApplicationContext()).displayNetworkImage(imageUrl, holder.imageView, R.drawable.bbs_loading_img_shanzi);
            }
            // The tags created with the row are rewritten with this bind's position. Without this,
            // a recycled row would report the position it was first created for.
            ArticleItemTag focusTag = (ArticleItemTag) holder.focusButton.getTag();
            focusTag.type = ArticleItemTag.TYPE_FOCUS;
            focusTag.position = position;
            ArticleItemTag commentTag = (ArticleItemTag) holder.commentCountText.getTag();
            commentTag.type = ArticleItemTag.TYPE_COMMENT;
            commentTag.position = position;
            ArticleItemTag portraitTag = (ArticleItemTag) holder.portrait.getTag();
            portraitTag.type = ArticleItemTag.TYPE_PORTRAIT;
            portraitTag.position = position;
            ArticleItemTag praiseTag = (ArticleItemTag) holder.praiseCountText.getTag();
            praiseTag.type = ArticleItemTag.TYPE_PRAISE;
            praiseTag.position = position;
            ArticleItemTag shareTag = (ArticleItemTag) holder.shareButton.getTag();
            shareTag.type = ArticleItemTag.TYPE_SHARE;
            shareTag.position = position;
            // 内容点击
            holder.contentText.setOnClickListener(new ArticleReplyClickListener(this, article));
            // 内容长按
            holder.contentText.setOnLongClickListener(new ArticleLongClickListener(this, position));
            return convertView;
        }

    }

    /**
     * A single instance serves every row. It tells controls apart through the ArticleItemTag on
     * the clicked view.
     */
    private View.OnClickListener itemClickListener = new TopicItemClickListener(this);

    /**
     * 重新加载帖子
     */
    final void reloadArticles() {
        if (topic != null && !TextUtils.isEmpty(topic.getTopicId())) {
            // A topic that needed a network load but still has empty title, description and
            // nickname is fetched again, for example after the first topic request failed.
            if (topic.getShouldLoadFromNetwork() == 1) {
                if (TextUtils.isEmpty(topic.getTitle())
                        && TextUtils.isEmpty(topic.getDescription())
                        && TextUtils.isEmpty(topic.getCreatedNickname())) {
                    // 话题信息为空时重新拉取话题信息
                    loadTopic(topic.getTopicId());
                }
            }
        }
        // 清除页面缓存
        dataCache.loadedPages.clear();
        pageNo = 1;
        loadArticles(pageNo, false);
    }


    /**
     * 加载更多的帖子数据
     */
    final void loadMoreArticles() {
        // Requests the current pageNo and passes true so the list listener is told to advance the
        // page count.
        loadArticles(pageNo, true);
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the reply box's window token, so the keyboard hides whichever view in this window
        // has focus.
        inputMethodManager.hideSoftInputFromWindow(replyEdit.getWindowToken(), 0);
    }

    /**
     * Cached in each row's tag so recycled rows skip the findViewById lookups.
     */
    private class ArticleViewHolder {
        /** 头像 */
        CircleImageView portrait;
        /** 关注按钮 */
        ImageButton focusButton;
        /** 用户昵称 */
        TextView nicknameText;
        /** 帖子缩略图图片 */
        NetworkImageView imageView;
        /** 帖子内容 */
        TextView contentText;
        /** 创建时间 */
        TextView createTimeText;
        /** 点赞数 */
        TextView praiseCountText;
        /** 回复数 */
        TextView commentCountText;
        /** 分享按钮 */
        ImageView shareButton;
    }

    // 话题头部视图
    class HeaderViews {
        /** 话题内容 */
        TextView contentText;
        /** 话题阅读数 */
        TextView viewCountText;
        /** 话题发帖用户的昵称 */
        TextView nicknameText;
        /** 话题回复数 */
        TextView commentCountText;
        /** 关注 */
        ImageButton followButton;
        /** 用户头像 */
        CircleImageView portraitView;
        /** 创建时间 */
        TextView timeText;
        /** 热门评论、按时间排序布局 */
        View orderLayout;
        /** 按时间排序 */
        View orderView;
        /** 最热评论 */
        View hotView;
        /** 按时间排序 */
        TextView orderText;
        /** 热门评论 */
        TextView hotText;
        View bottomLine;

        private HeaderViews() {
        }
    }

    /**
     * Direction of the time order; it stays unchanged while the hot tab is active, so going back
     * to the time tab restores it.
     */
    private final int ORDER_ASC = 1001;
    private final int ORDER_DESC = 1002;
    private int orderType = ORDER_ASC;

    private final int STATE_NONE = 0;
    private final int STATE_ONE = 1;
    private final int STATE_TWO = 2;
    private final int STATE_THREE = 3;

    /** 按时间排序 */
    private final int MODE_NONE = 0;
    /** 热门评论排序 */
    private final int MODE_ONE = 1;
    /** 正在显示的排序类型 */
    private int listMode = MODE_NONE;

    /**
     * 将评论按时间排序
     */
    private void setOrder(int order) {
        orderType = order;
        // ORDER_DESC sends sort 3, and ORDER_ASC sends sort 2. Each branch also sets the tab icon
        // and label for that direction.
        if (orderType == ORDER_DESC) {
            sortType = 3;
            Drawable drawable = getResources().getDrawable(R.drawable.bbs_article_order_acs_slt);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            headerViews.orderText.setCompoundDrawables(drawable, null, null, null);
            headerViews.orderText.setText(R.string.bbs_acs_order_article);
        } else if (orderType == ORDER_ASC) {
            sortType = 2;
            Drawable drawable = getResources().getDrawable(R.drawable.bbs_article_order_desc_slt);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            headerViews.orderText.setCompoundDrawables(drawable, null, null, null);
            headerViews.orderText.setText(R.string.bbs_desc_order_article);
        }
        // Always selects the time tab and resets the list from page 1, including when the call
        // only returns from the hot tab.
        setSortTabSelected(headerViews.orderText, headerViews.hotText);
        listMode = MODE_NONE;
        reloadArticles();
    }

    /**
     * 设置顶部tab选中状态
     */
    private void setSortTabSelected(TextView selectTextView, TextView unselectTextView) {
        // The selected tab gets the dark text color and selected state, and the other tab gets the
        // light gray color.
        selectTextView.setTextColor(getResources().getColor(R.color.text_gray_3d3d3d));
        selectTextView.setSelected(true);
        unselectTextView.setTextColor(getResources().getColor(R.color.text_gray_999999));
        unselectTextView.setSelected(false);
    }

    /**
     * 切换到热门评论
     */
    private void switchToHotOrder() {
        // Sends sort 1. orderType is left as it was, so going back to the time tab uses the
        // earlier direction.
        sortType = 1;
        setSortTabSelected(headerViews.hotText, headerViews.orderText);
        listMode = MODE_ONE;
        reloadArticles();
    }

    void showPostDialog(String shareContent, String imgUrl, String shareUrl) {
        // Without a connection only a toast is shown. Otherwise the share dialog's callback
        // carries the text, image URL and link to share.
        if (!NetworkUtils.isConnected(this)) {
            showToast(R.string.network_disabled);
        } else {
            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.setListener(new ShareTaskCallback(this, shareContent, imgUrl, shareUrl));
            shareDialog.show();
        }
    }

    /**
     * 获取截屏图片
     *
     */
    class ShareImageTask extends AsyncTask<Void, Void, ShareBitmapInfo> {

        private ShareManager.SharePlatform shareType;

        public ShareImageTask(ShareManager.SharePlatform shareType) {
            this.shareType = shareType;
        }

        @Override
        protected ShareBitmapInfo doInBackground(Void... arg0) {
            Bitmap screenshot = screenshotProvider.createBitmap();
            String screenshotBasePath = AppState.cacheDir + "picture/";
            // Files are named by the current time to the second, in
            // year-month-day-hour-minute-second order, so two shares in the same second use the
            // same file name.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String fileName = dateFormat.format(new Date()) + ".jpg";
            String filePath = screenshotBasePath + fileName;
            // 将图片保存到本地缓存中
            boolean success = BitmapSaver.saveJpeg(screenshot, new File(filePath), 100);
            if (success) {
                ShareBitmapInfo bitmapInfo = new ShareBitmapInfo();
                bitmapInfo.bit = screenshot;
                bitmapInfo.filePath = filePath;
                return bitmapInfo;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ShareBitmapInfo result) {
            super.onPostExecute(result);
            // The wait dialog is dismissed here for every share type except QZONE. It is dismissed
            // even when the result is null.
            if (progressDialog != null && shareType != ShareManager.SharePlatform.QZONE) {
                progressDialog.dismiss();
            }
            if (result != null) {
                shareDispatcher.share(result.bit, result.filePath, shareType);
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog appears before the
            // picture is made.
            super.onPreExecute();
            // 弹出等待框
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // ACTION_MASK strips the pointer-index bits. Only the first finger's down event updates
        // the stored position.
        int touchAction = action & MotionEvent.ACTION_MASK;
        switch (touchAction) {
            case MotionEvent.ACTION_DOWN:
                touchX = (int) ev.getRawX();
                touchY = (int) ev.getRawY();
                break;
        }
        // The event is always passed on, so recording the position never consumes a touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.bbs_topic_detail_share_btn:
                // 分享话题
                ErrorLogger.logEvent(getApplicationContext(), "bbs_topic_share");
                // 显示分享列表
                showShareDialog();
                break;
            case R.id.bbs_topic_select_pic_btn:
                // 插图
                showSelectPicDialog();
                break;
            case R.id.bbs_topic_reply_btn:
                // 发送评论
                hideKeyboard();
                // The attached image is sent as the Uri's path, or as null when no image is
                // chosen.
                String imagePath = null;
                if (selectedImageUri != null) {
                    imagePath = selectedImageUri.getPath();
                }
                postReply(topic.getTopicId(), replyText, imagePath);
                break;
            case R.id.article_head_portrait:
            case R.id.article_head_nickname:
                // Opens the topic author's profile only when online. It passes empty nickname and
                // portrait values, so the profile screen gets the user id alone.
                if (topic != null) {
                    if (!NetworkUtils.isConnected(getApplicationContext())) {
                        Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
                    } else {
                        openUserProfile(topic.getCreatedUserId(), "", "");
                    }
                }
                break;
            case R.id.bbs_topic_detail_follow_btn:
                ErrorLogger.logEvent(getApplicationContext(), "bbs_topic_follow");
                toggleTopicFollow();
                break;
            case R.id.article_head_order_view:
                ErrorLogger.logEvent(getApplicationContext(), "bbs_topic_detail_desc_article");
                // On the time tab each tap flips the direction, for example from ASC (sort 2) to
                // DESC (sort 3). When coming from the hot tab, the last direction is kept.
                if (listMode == MODE_NONE) {
                    // 切换时间排序方向
                    if (orderType == ORDER_DESC) {
                        setOrder(ORDER_ASC);
                    } else if (orderType == ORDER_ASC) {
                        setOrder(ORDER_DESC);
                    }
                } else if (listMode == MODE_ONE) {
                    // 从热门评论切回时间排序
                    setOrder(orderType);
                }
                break;
            case R.id.article_head_hot_view:
                ErrorLogger.logEvent(getApplicationContext(), "bbs_topic_detail_hot_article");
                // Tapping the hot tab while it is already active does not reload.
                if (listMode != MODE_ONE) {
                    // 热门评论
                    switchToHotOrder();
                }
                break;
        }
    }

    /**
     * 显示提示文字，2秒后隐藏
     */
    final void showFocusHint(int resId) {
        // Zero is never a valid resource id, so it is ignored. Every shown hint schedules its own
        // hide after 2000 ms.
        if (resId > 0) {
            focusText.setVisibility(View.VISIBLE);
            focusText.setText(resId);
            focusText.postDelayed(new HideViewRunnable(this), 2000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the share helper, and also to the photo dialog once one exists.
        // Both picking a photo and the share flows report back through here.
        shareHelper.onActivityResult(requestCode, resultCode, data);
        if (sharePopup != null) {
            sharePopup.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*
     * 数据请求
     */

    /**
     * 从网络获取话题详情
     */
    private void loadTopic(String topicId) {
        String url = "http://forum.example/" + API_TOPIC_GET;
        // The random parameter keeps each request URL different. The tag lets onDestroy cancel
        // this request.
        url = StringUtil.setUrlParam(url, "topicId", topicId);
        url = StringUtil.appendRandom(url);
        TopicDetailRequest request = new TopicDetailRequest(url, new TopicDetailListener(this),
                new TopicDetailErrorListener(this));
        request.setRequestTag(dataCache.tag);
        request.enqueue();
    }

    /**
     * Fills the header again after the topic has loaded. Unlike initViews, it sets the nickname
     * even when it is empty.
     */
    final void refreshHeader() {
        if (topic != null) {
            // 刷新顶部
            String title = topic.getTitle();
            String tmpContent = useTraditionalChinese ? chineseConverter.unmapString(title) : title;
            titleView.setText(tmpContent);
            headerViews.nicknameText.setText(topic.getCreatedNickname());
            long createdTime = topic.getCreatedTime();
            String createTime = "";
            if (createdTime > 0) {
                createTime = CommonUtils.formatRelativeTime(createdTime, getApplicationContext());
                headerViews.timeText.setText(createTime);
            }
            String content = topic.getDescription();
            tmpContent = useTraditionalChinese ? chineseConverter.unmapString(content) : content;
            headerViews.contentText.setText(tmpContent);
            String imgUrl = topic.getCreatedSportrait();
            if (TextUtils.isEmpty(imgUrl)) {
                imgUrl = topic.getCreatedPortrait();
                imgUrl = ImageLoaderHelper.appendThumbnailSuffix(imgUrl);
            }
            ImageLoaderHelper.getInstance(getApplicationContext()).displayCircleImage(imgUrl, headerViews.portraitView, R.drawable.ic_launcher);
            String view = "" + topic.getView();
            String viewCountText = String.format(getString(R.string.view_count), view);
            headerViews.viewCountText.setText(viewCountText);
            String comment = "" + topic.getReply();
            String commentCountText = String.format(getString(R.string.reply_count), comment);
            headerViews.commentCountText.setText(commentCountText);
            if (topic.getFollowStatus()  == 1) {
                // 显示已关注状态
                headerViews.followButton.setImageResource(R.drawable.topic_focus_already);
            } else {
                // 显示未关注状态
                headerViews.followButton.setImageResource(R.drawable.topic_focus_normal);
            }
            if (topic.getStatus() == 1 || topic.getStatus() == 4) {
                // 隐藏分享、关注和回复
                shareButton.setVisibility(View.GONE);
                headerViews.followButton.setVisibility(View.GONE);
                replyInputBg.setVisibility(View.GONE);
            }
        }
    }

    /** 关注用户/取消关注用户 */
    void followUser(int position, String userId, int focusAction) {
        String url = "http://forum.example/" + API_PROFILE_FOLLOW;
        // An action of -1 uses the unfollow endpoint. Any other value follows, and only an action
        // of 1 logs the follow event. This request has no tag, so onDestroy does not cancel it.
        if (focusAction == -1) {
            url = "http://forum.example/" + API_PROFILE_UNFOLLOW;
        }
        if (focusAction == 1) {
            ErrorLogger.logEvent(getApplicationContext(), "bbs_topic_detail_focus_user");
        }
        url = StringUtil.setUrlParam(url, "uid", userId);
        BasicRespRequest request = new BasicRespRequest(url, new UserFocusListener(this, focusAction, position), new UserFocusErrorListener(this));
        request.enqueue();
    }

    /**
     * 更新用户关注状态
     */
    final void updateFollowStatus(int position, int followStatus) {
        // 同步更新该用户所有帖子的关注状态
        if (position >= 0 && position < articles.size()) {
            Article article = articles.get(position);
            String userId = article.getCreatedUserId();
            for (Article a : articles) {
                if (a.getCreatedUserId().equals(userId)) {
                    a.setFollowStatus(followStatus);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 关注或取消关注当前话题
     */
    private void toggleTopicFollow() {
        boolean isLogined = AccountManager.getInstance(getApplicationContext()).isLoggedIn();
        // Without a login the user is sent to the login screen and no request is made.
        if (!isLogined) {
            // 页面跳转登录界面
            openLogin();
        } else {
            String url = "http://forum.example/" + API_TOPIC_FOLLOW;
            // The current followStatus picks the endpoint. Only an unfollow sets followPending.
            if (topic.getFollowStatus() == 1) {
                // 已关注，此次行为是取消关注
                url = "http://forum.example/" + API_TOPIC_UNFOLLOW;
                followPending = true;
            }
            String topicId = topic.getTopicId();
            url = StringUtil.setUrlParam(url, "topicId", topicId);
            url = StringUtil.appendRandom(url);
            FollowTopicRequest request = new FollowTopicRequest(url, new FollowTopicListener(this), new FollowTopicErrorListener(this));
            request.enqueue();
        }
    }

    /**
     * 加载帖子
     */
    private void loadArticles(int pageNumber, boolean incrementPageNo) {
        // A negative index means the page number is not recorded as loaded, so only pages not yet
        // loaded are requested. Both callers pass pageNo, so the page checked here is the page
        // sent below.
        if (dataCache.loadedPages.indexOfKey(pageNumber) < 0) {
            String url = "http://forum.example/" + API_ARTICLE_LIST;
            url = StringUtil.setUrlParam(url, "topicId", topic.getTopicId());
            // 传设备号
            String registrationId = PushTokenHolder.getRegistrationId2(getApplicationContext());
            if (!TextUtils.isEmpty(registrationId)) {
                url = StringUtil.setUrlParam(url, "uuid", registrationId);
            }
            url = StringUtil.setUrlParam(url, "sort", String.valueOf(sortType));
            url = StringUtil.setUrlParam(url, "pageNo", pageNo + "");
            // Pages hold 10 posts. The random parameter keeps the URL from being served from a
            // cache.
            url = StringUtil.setUrlParam(url, "pageSize", 10 + "");
            url = StringUtil.appendRandom(url);
            // 加载帖子
            ArticleListRequest request = new ArticleListRequest(url, new ArticleListListener(this, incrementPageNo, pageNumber), new ArticleListErrorListener(this));
            request.setRequestTag(dataCache.tag);
            request.enqueue();
        }
    }

    final void showNoData() {
        // The empty-list view is inflated once and reused. It replaces the article adapter on the
        // list view.
        if (nodataView == null) {
            nodataView = getLayoutInflater().inflate(R.layout.poem_article_nodata_view, null);
            TextView textView = (TextView) nodataView.findViewById(R.id.nodata_text);
            textView.setText(R.string.bbs_article_empty);
        }
        listView.setAdapter(new NoDataAdapter(nodataView));
    }

    /*
     * 帖子点赞
     */

    @Override
    public void onFailure(int errorCode) {
        // Only error code 1 shows a toast; other codes fail without any message.
        if (errorCode == 1) {
            showToast(R.string.bbs_praise_failed);
        }
    }

    @Override
    public void onSuccess(int praiseStatus, int adapterViewPos) {
        // The position given to the praise call comes back here and is used as an index into
        // articles.
        updatePraise(adapterViewPos, praiseStatus);
    }

    /**
     * 更新评论点赞状态
     */
    private void updatePraise(int position, int status) {
        if (position >= 0 && position < articles.size()) {
            Article article = articles.get(position);
            // Status 1 marks the post as praised and adds one to the count, with a negative count
            // taken as 0 first, so -3 becomes 1. Status -1 clears the mark and subtracts one but
            // never goes below 0, so 0 stays 0. Other values change nothing, but the list is still
            // redrawn.
            if (status == 1) {
                article.setPraiseStatus(1);
                int praise = article.getPraise();
                praise = praise >= 0 ? praise : 0;
                article.setPraise(++praise);
            } else if (status == -1) {
                article.setPraiseStatus(0);
                int praise = article.getPraise() - 1;
                praise = praise >= 0 ? praise : 0;
                article.setPraise(praise);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /*
     * 插入图片
     */

    /**
     * 显示选择图片对话框
     */
    private void showSelectPicDialog() {
        // The dialog is created once and kept, because onActivityResult must forward the picked
        // photo to it. Its callback is replaced on each show.
        if (sharePopup == null) {
            sharePopup = new PhotoSelectDialog(this);
        }
        sharePopup.setCallback(new ImagePickedCallback(this));
        sharePopup.setAlbumText(useTraditionalChinese, chineseConverter);
        sharePopup.show();
    }

    private void cleanupTempFiles() {
        // Runs the cleanup on a new thread so the UI thread is not blocked by file work.
        new CleanupThread(this).start();
    }

    final void clearReplyInput() {
        // Also resets the picture button icon, so the reply box is back to its empty state with no
        // image attached.
        replyEdit.setText("");
        selectedImageUri = null;
        selectPicButton.setImageResource(R.drawable.bbs_select_pic_slt);
    }

    /**
     * 回复话题
     */
    private void postReply(String postId, String content, String imgUrl) {
        // Checks run in order: connection, then login, then content. Only the first two give the
        // user any feedback.
        if (!NetworkUtils.isConnected(getApplicationContext())) {
            showToast(R.string.network_disabled);
            return;
        }
        boolean isLogined = userManager.isLoggedIn();
        if (!isLogined) {
            // 跳转登录界面
            openLogin();
            return;
        }
        boolean hasText = !TextUtils.isEmpty(content);
        // The image counts only when its file still exists. A post with neither text nor an
        // existing image returns without any message.
        boolean hasImg = imgUrl != null && new File(imgUrl).exists();
        boolean canPost = hasText || hasImg;
        if (!canPost) {
            // 没有可提交的内容
            return;
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("topicId", postId);
        // A post with only an image sends a single space as its content, so the content parameter
        // is never empty.
        if (TextUtils.isEmpty(content)) {
            content = " ";
        }
        params.put("content", content);
        // These entries go to the uploader together with the topic id and content. They describe
        // how the file at imgUrl is attached, and imgUrl may be null for a text-only post.
        params.put("Content-Type", "image/jpeg");
        params.put("Key-Content-Name", "img");
        UploadActionImpl upload = new UploadActionImpl();
        upload.setListener(new CommentCallback(this));
        String url = "http://forum.example/" + API_ARTICLE_ADD;
        upload.upload(url, params, imgUrl);
    }

    // 刷新回帖列表
    private void refreshList() {
        // The check guards against a message that arrives when the views were never built, as when
        // onCreate finished early.
        if (listView != null) {
            listView.refresh();
        }
    }

    /*
     * UI
     */


    private void showShareDialog() {
        // Without a connection only a toast is shown and no dialog opens.
        if (!NetworkUtils.isConnected(this)) {
            showToast(R.string.network_disabled);
            return;
        }
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setListener(new ShareSelectCallback(this));
        shareDialog.show();
    }


    /*
     * Intent
     */

    final void openUserProfile(String userId, String nickname, String portrait) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        UserInfoStore user = AccountManager.getInstance(getApplicationContext()).getUserInfo();
        // The current user's own id opens their own page. Any other id opens the user detail page,
        // which gets only the non-empty nickname and portrait extras.
        if (user != null && userId.equals(user.getUserId())) {
            // 个人中心
            Intent mineIntent = new Intent(this, MineInfoActivity.class);
            startActivity(mineIntent);
        } else {
            // 用户详情
            Intent intent = new Intent(this, NetUserInfoActivity.class);
            intent.putExtra("bbs_param_user_id", userId);
            if (!TextUtils.isEmpty(nickname)) {
                intent.putExtra("bbs_param_user_nickname", nickname);
            }
            if (!TextUtils.isEmpty(portrait)) {
                intent.putExtra("bbs_param_user_portrait", portrait);
            }
            startActivity(intent);
        }
    }

    /**
     * 跳转登录界面
     */
    final void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // 将结束当前页面标志传递给登录界面
        intent.putExtra("bbs_param_login_close_flag", true);
        startActivity(intent);
    }

    /**
     * 跳转帖子详情界面
     */
    void openArticleDetail(String topicTitle, Article article) {
        Intent intent = new Intent(this, BBSArticleDetailActivity.class);
        // The topic title goes as a string extra, and the post goes as a parcelable in a bundle.
        intent.putExtra("bbs_param_topic_title", topicTitle);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bbs_param_article", article);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /*
     * Tip
     */

    /**
     * 显示复制文字弹出菜单
     * @param targetView
     */
    void showCopyPopWindow(View targetView) {
        // Used for the topic text. The callback copies the description, and the converter setting
        // lets the copied text match what is shown.
        CopyPopWindow copyPopWindow = new CopyPopWindow(this, targetView);
        copyPopWindow.setCallback(new CopyDescriptionCallback(this));
        copyPopWindow.setCopyText(useTraditionalChinese, chineseConverter);
        copyPopWindow.show(touchX, touchY);
    }

}
