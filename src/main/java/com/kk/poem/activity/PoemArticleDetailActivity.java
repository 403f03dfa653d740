/*
 * Shows one poem article as a header (author, time, content, poem name, praise and comment counts,
 * and a play control for audio articles) above a paged list of comments, with actions to reply,
 * praise, share, report and delete. onCreate reads the article from the Intent, fills poemName
 * from PoemCache when none is passed, builds the views in initViews, attaches to the shared
 * PoemPlayController and starts the comment list with reloadComments. Every network request
 * carries pageState.tag and hands its result to a listener object constructed with this activity.
 * Text shown in the title bar, header and comment rows is converted through chineseConverter
 * according to the traditionalChinese flag, which update changes when settings notifications
 * arrive.
 */
package com.kk.poem.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.bean.ShareBitmapInfo;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.history.cache.PoemCache;
import com.kk.poem.dao.PoemDao;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.media.MediaItem;
import com.kk.poem.media.PlayStateListener;
import com.kk.poem.media.PoemPlayController;
import com.kk.poem.net.DataCache;
import com.kk.poem.net.netbean.Comment;
import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.net.request.ArticleDetailRequest;
import com.kk.poem.net.request.BasicRespRequest;
import com.kk.poem.net.request.PoemArticleCommentRequest;
import com.kk.poem.net.upload.AudioDotReporter;
import com.kk.poem.presenter.PraiseCallback;
import com.kk.poem.presenter.PraisePresenter;
import com.kk.poem.presenter.SharePresenter;
import com.kk.poem.presenter.ShareResultListener;
import com.kk.poem.util.AppState;
import com.kk.poem.util.BitmapSaver;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.ShareManager;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.ArticleActionPopup;
import com.kk.poem.view.ArticlePictureMaker;
import com.kk.poem.view.CircleImageView;
import com.kk.poem.view.ConfirmDialog2;
import com.kk.poem.view.MultiListView;
import com.kk.poem.view.NoDataAdapter;
import com.kk.poem.view.PoemArticleAddDialog2;
import com.kk.poem.view.ShareDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

/**
 * One onClick switch serves the title-bar and header buttons. PraiseCallback receives praise
 * results, and the Observer registration made in initViews is removed again in onDestroy.
 */
public class PoemArticleDetailActivity extends BaseActivity implements View.OnClickListener, PraiseCallback, Observer {

    private static final String TAG = "PArticleDetailActivity";

    /**
     * Relative endpoint paths. Each request method prefixes them with the same base URL and adds
     * query parameters through StringUtil.appendParam.
     */
    private static final String COMMENT_LIST_API = "api/comment/list.do";
    private static final String REPORT_ADD_API = "api/report/add.do";
    private static final String ARTICLE_DELETE_API = "api/article/delete.do";
    private static final String ARTICLE_GET_API = "api/article/get.do";

    /**
     * Created on first use by showArticleDialog and then reused for the life of the activity;
     * onBackPressed dismisses it before doing anything else.
     */
    private PoemArticleAddDialog2 articleDialog;

    TextView writeCommentText;

    PoemCache poemCache;
    private PraisePresenter praiseManager;
    MultiListView listView;
    CommentAdapter commentAdapter;
    ProgressDialog progressDialog;
    private ArticleActionPopup moreMenu;
    View noDataView;
    SharePresenter shareManager;
    ArticlePictureMaker shareBitmapView;

    /**
     * Read from the Intent in onCreate; when true, the first window focus gain clicks the
     * add-comment button after a 500 ms delay.
     */
    private boolean openCommentOnStart;
    /**
     * Defaults to true when the extra is absent; when false, showMoreMenu hides the popup's source
     * button.
     */
    private boolean openPoemFlag;
    /**
     * The page that loadComments requests next. reloadComments resets it to 1, and nothing in this
     * class increments it.
     */
    int currentPage;

    /**
     * Assigned only at the end of onCreate; onClick and reportArticle call isLoggedIn on it.
     */
    AccountManager userManager;

    PoemArticle article;

    /**
     * Shared converter instance whose table onCreate loads before any text is converted.
     */
    private FontConverter chineseConverter;
    private boolean traditionalChinese;

    /**
     * Backing list for CommentAdapter; rows read it by position, so its order is the display
     * order.
     */
    LinkedList<Comment> comments = new LinkedList<Comment>();

    // request tag and the pages already loaded
    DataCache pageState = new DataCache();

    private ImageButton backButton;
    private TextView nameText;
    private ImageButton moreButton;
    View commentAddButton;

    /**
     * onCreate overwrites this with the Intent extra, which may be null. Every read goes through
     * TextUtils.isEmpty, which treats null and "" alike.
     */
    String poemName = "";

    /**
     * Ensures the delayed auto-click in onWindowFocusChanged happens on the first focus gain only.
     */
    private boolean firstFocus = true;

    /**
     * True when the article has an audio URL or its topic type is 4. It is set before initViews
     * because updateNameText chooses the header layout from it.
     */
    boolean isAudioArticle;
    /**
     * Obtained through PoemPlayController.getInstance, so playback state is shared beyond this
     * screen; the back button detaches mediaListener before finishing.
     */
    PoemPlayController mediaPlayer;

    private PoemCache.PoemLoadListener cacheListener = new PoemInfoListener(this);

    ArticleHeaderHolder headerHolder = new ArticleHeaderHolder();
    ShareManager shareHelper;

    ShareResultListener actionListener = new ShareProgressListener(this);

    private PlayStateListener mediaListener = new MediaPlayerListener(this);

    /**
     * Views of the list header inflated in initViews. Every field is null until then, so
     * bindHeader, updateNameText and applyFitsSystemWindows must run after initViews.
     */
    class ArticleHeaderHolder {
        CircleImageView portraitImage;
        TextView nicknameText;
        TextView timeText;
        TextView titleText;
        TextView contentText;
        View playLayout;
        ImageView playButton;
        ProgressBar playProgress;
        TextView poemNameText;
        TextView praiseCountText;
        TextView commentCountText;
        ImageView shareButton;

        private ArticleHeaderHolder() {
        }
    }

    // 评论回复
    void showArticleDialog(String authName, String commentId) {
        // The dialog is built with the article id current at first use and is never rebuilt.
        if (articleDialog == null) {
            articleDialog = new PoemArticleAddDialog2(this, article.getArticleId());
        }
        // An empty argument skips its setter. For example, the add-comment button passes "" as
        // commentId, so only the reply name is set.
        if (!TextUtils.isEmpty(authName)) {
            articleDialog.setReplyRef(authName);
        }
        if (!TextUtils.isEmpty(commentId)) {
            articleDialog.setCommentId(commentId);
        }
        // A fresh CommentAddedListener is attached on every show.
        articleDialog.setCommentListener(new CommentAddedListener(this));
        articleDialog.show();
    }

    /**
     * Clearing loadedPages first is what lets page 1 be requested again; loadComments skips any
     * page already recorded there. Playback is stopped before the list reloads.
     */
    final void reloadComments() {
        stopAudio();
        pageState.loadedPages.clear();
        currentPage = 1;
        loadComments(currentPage, false);
    }

    /**
     * Requests whatever page currentPage holds, with showNodata true, which is the only difference
     * from reloadComments' call.
     */
    final void loadMoreComments() {
        loadComments(currentPage, true);
    }

    /**
     * The parameter shadows the field of the same name. indexOfKey returns a negative value when
     * the page is absent; after reloadComments empties loadedPages, page 1 gives a negative value
     * and is fetched, while a page already recorded sends no request.
     */
    private void loadComments(int currentPage, boolean showNodata) {
        if (pageState.loadedPages.indexOfKey(currentPage) < 0) {
            String baseUrl = "http://forum.example/" + COMMENT_LIST_API;
            baseUrl = StringUtil.appendParam(baseUrl, "articleId", article.getArticleId());
            // Ten comments per page.
            baseUrl = StringUtil.appendParam(baseUrl, "pageNo", "" + currentPage);
            baseUrl = StringUtil.appendParam(baseUrl, "pageSize", "10");
            PoemArticleCommentRequest request = new PoemArticleCommentRequest(baseUrl, new CommentLoadListener(this, showNodata,
                    currentPage), new DetailErrorListener2(this));
            // Every request here shares pageState.tag, so all of them can be found or
            // cancelled together by that one tag.
            request.setTag(pageState.tag);
            request.enqueue();
        }
    }

    /**
     * Reads the traditionalChinese field. When it is true, unmapString is applied to the title,
     * write-comment hint, header content and poem-name texts; otherwise mapString is applied.
     * Empty texts are skipped.
     */
    private void applyFitsSystemWindows(boolean traditionalVersion) {
        String text = nameText.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            if (traditionalChinese) {
                text = chineseConverter.unmapString(text);
            } else {
                text = chineseConverter.mapString(text);
            }
            nameText.setText(text);
        }

        text = writeCommentText.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            if (traditionalChinese) {
                text = chineseConverter.unmapString(text);
            } else {
                text = chineseConverter.mapString(text);
            }
            writeCommentText.setText(text);
        }

        text = headerHolder.contentText.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            if (traditionalChinese) {
                text = chineseConverter.unmapString(text);
            } else {
                text = chineseConverter.mapString(text);
            }
            headerHolder.contentText.setText(text);
        }

        text = headerHolder.poemNameText.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            if (traditionalChinese) {
                text = chineseConverter.unmapString(text);
            } else {
                text = chineseConverter.mapString(text);
            }
            headerHolder.poemNameText.setText(text);
        }
    }

    /**
     * Renders shareBitmapView into a bitmap off the UI thread, saves it as a JPEG, then hands the
     * bitmap and its path to shareManager for the chosen platform.
     */
    class ShareBitmapTask extends AsyncTask<Void, Integer, ShareBitmapInfo> {

        private ShareManager.SharePlatform platform;

        public ShareBitmapTask(ShareManager.SharePlatform sp) {
            this.platform = sp;
        }

        @Override
        protected ShareBitmapInfo doInBackground(Void... params) {
            Bitmap bm = shareBitmapView.createBitmap();
            String dir = AppState.cacheDir + "picture/";
            // The file name is the current time to the second, under the picture/ folder of
            // AppState.cacheDir.
            String file = dir + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".jpg";
            // BitmapSaver.save is called with quality 100. When it reports failure, null is
            // returned and onPostExecute shares nothing.
            if (BitmapSaver.save(bm, new File(file), 100)) {
                ShareBitmapInfo bitmapInfo = new ShareBitmapInfo();
                bitmapInfo.bit = bm;
                bitmapInfo.filePath = file;
                return bitmapInfo;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ShareBitmapInfo result) {
            super.onPostExecute(result);
            // For QZONE the progress dialog is left showing here; for any other platform it is
            // dismissed even when saving failed.
            if (progressDialog != null && platform != ShareManager.SharePlatform.QZONE) {
                progressDialog.dismiss();
            }
            if (result != null) {
                shareManager.share(result.bit, result.filePath, platform);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

    }

    /**
     * Adapter over the comments list; item ids are simply positions.
     */
    class CommentAdapter extends BaseAdapter {
        final PoemArticleDetailActivity activity = PoemArticleDetailActivity.this;

        private CommentAdapter() {
        }

        public Comment getComment(int position) {
            return comments.get(position);
        };

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return getComment(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder;

            // A new row inflates the layout and caches its views in a CommentViewHolder stored as
            // the tag. Recycled rows reuse that holder and only rebind data below.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_poem_article, parent, false);
                holder = new CommentViewHolder();
                holder.portraitImage = (CircleImageView) convertView.findViewById(R.id.article_portrait);
                holder.nicknameText = (TextView) convertView.findViewById(R.id.article_nickname);
                holder.timeText = (TextView) convertView.findViewById(R.id.article_time);

                holder.commentCountText = (TextView) convertView.findViewById(R.id.article_comment_count_btn);
                // The shared item layout also has comment-count and praise views; comment rows
                // hide both and show the reply button instead.
                holder.commentCountText.setVisibility(View.GONE);
                holder.praiseCountText = (TextView) convertView.findViewById(R.id.article_praise_count_text);
                holder.replyButton = (ImageButton) convertView.findViewById(R.id.article_reply_btn);
                holder.replyButton.setVisibility(View.VISIBLE);

                holder.contentText = (TextView) convertView.findViewById(R.id.article_content);

                holder.replyButton.setImageResource(R.drawable.item_poem_article_reply);

                TypefaceManager.applyTypeface(getApplicationContext(), holder.nicknameText, holder.timeText,
                        holder.commentCountText, holder.praiseCountText, holder.contentText);

                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }
            final Comment comment = getComment(position);

            holder.nicknameText.setText(comment.getCreatedNickname());
            // The small-portrait URL is preferred. When it is empty, the full portrait URL with
            // ImageLoaderHelper's thumbnail suffix is used.
            String url = comment.getCreatedSportrait();
            if (TextUtils.isEmpty(url)) {
                url = ImageLoaderHelper.appendThumbnailSuffix(comment.getCreatedPortrait());
            }

            ImageLoaderHelper.getInstance(getApplicationContext()).displayCircleImage(url, holder.portraitImage, R.drawable.ic_launcher);
            String relTime = CommonUtils.formatRelativeTime(comment.getCreatedTime(), getApplicationContext());
            holder.timeText.setText(relTime);

            holder.praiseCountText.setVisibility(View.GONE);

            holder.portraitImage.setOnClickListener(new CommentUserClickListener(this, comment));
            holder.nicknameText.setOnClickListener(new CommentAuthorClickListener(this, comment));

            // A comment that references another user is shown through the
            // R.string.reference_comment format with that nickname and the content. Text is
            // converted only when traditionalChinese is set.
            if (!TextUtils.isEmpty(comment.getRefNickname())) {
                String content = getString(R.string.reference_comment);
                content = String.format(content, comment.getRefNickname(), comment.getContent());
                if (traditionalChinese) {
                    content = chineseConverter.unmapString(content);
                }
                holder.contentText.setText(content);
            } else {
                String content = comment.getContent();
                if (traditionalChinese) {
                    content = chineseConverter.unmapString(content);
                }
                holder.contentText.setText(content);
            }
            // Click listeners are rebuilt on every bind, so a recycled row always acts on the
            // comment it now shows.
            holder.replyButton.setOnClickListener(new CommentReplyClickListener(this, comment));

            return convertView;
        }
    }

    private class CommentViewHolder {
        CircleImageView portraitImage;
        TextView nicknameText;
        TextView timeText;
        TextView contentText;
        ImageButton replyButton;
        TextView commentCountText;
        TextView praiseCountText;
    }

    /**
     * Result 1 marks the article praised and adds one; result -1 unmarks it and subtracts one,
     * clamped at zero. A stored negative count is first treated as 0. Examples: count 0 with
     * result -1 gives -1, clamped to 0; count -3 with result 1 gives 1. Any other result changes
     * neither icon nor status, but the count is still rewritten.
     */
    private void updatePraise(int result) {
        int praiseCount = article.getPraise();
        Drawable drawable = null;
        if (result == 1) {
            article.setPraiseStatus(1);
            drawable = getResources().getDrawable(R.drawable.poem_like_pressed);
            praiseCount = praiseCount > 0 ? praiseCount : 0;
            praiseCount = praiseCount + 1;
        } else if (result == -1) {
            article.setPraiseStatus(0);
            drawable = getResources().getDrawable(R.drawable.poem_like_normal);
            praiseCount = praiseCount > 0 ? praiseCount : 0;
            praiseCount = praiseCount - 1;
            if (praiseCount < 0) {
                praiseCount = 0;
            }
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            ((TextView) headerHolder.praiseCountText).setCompoundDrawables(drawable, null, null, null);
        }
        article.setPraise(praiseCount);
        ((TextView) headerHolder.praiseCountText).setText(String.valueOf(praiseCount));
        // Refreshes the comment rows after the header count changes.
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Used for text articles; the listener receives the poem name, content and author so the share
     * can carry them. Nothing opens without network.
     */
    private void showShareDialog(String poemName, String content, String creator) {
        if (!NetworkUtils.isAvailable(this)) {
            showToast(R.string.network_disabled);
            return;
        }
        ShareDialog dialog = new ShareDialog(this);
        dialog.setListener(new DetailShareListener2(this, poemName, content, creator));
        dialog.show();
    }

    /**
     * Used for audio articles; the listener gets only this activity. It also needs network.
     */
    private void showShareChooser() {
        if (!NetworkUtils.isAvailable(this)) {
            showToast(R.string.network_disabled);
            return;
        }
        ShareDialog dialog = new ShareDialog(this);
        dialog.setListener(new SharePlatformListener(this));
        dialog.show();
    }

    /**
     * Opens the poem's own detail page with "poem_param_update_read" set to false.
     */
    final void openPoemDetail(int id) {
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("_id", id);
        intent.putExtra("poem_param_update_read", false);
        startActivity(intent);
    }

    /**
     * With poemName set, the title bar shows it through the plain or the audio format string,
     * converted when traditionalChinese is set. With no poemName, text stays "" and the title bar
     * is left as it was. Text articles put the poem name into the header line; audio articles show
     * the play layout and title, and the header line shows the play count from getView.
     */
    final void updateNameText() {
        String text = "";
        String shortText = null;
        if (!TextUtils.isEmpty(poemName)) {
            text = poemName;
            if (traditionalChinese) {
                text = chineseConverter.unmapString(text);
            }

            String ref = getString(R.string.poem_name_article_ref);
            if (isAudioArticle) {
                ref = getString(R.string.poem_name_article_audio_ref);
            }
            shortText = String.format(ref, text);
            nameText.setText(shortText);
        }

        if (!isAudioArticle) {
            String poemRef = String.format(getString(R.string.poem_name_ref), text);
            ((TextView) headerHolder.poemNameText).setText(poemRef);
        } else {
            headerHolder.playLayout.setVisibility(View.VISIBLE);
            headerHolder.titleText.setVisibility(View.VISIBLE);
            headerHolder.titleText.setText(text);
            String poemRef = String.format(getString(R.string.record_play_count), article.getView());
            ((TextView) headerHolder.poemNameText).setText(poemRef);
        }
    }

    /**
     * The signed-in user's own id opens MineInfoActivity without a network check; any other id
     * needs network and opens NetUserInfoActivity. An empty id does nothing.
     */
    final void openUserInfo(String id, String nickname) {
        if (!TextUtils.isEmpty(id)) {
            UserInfoStore user = AccountManager.getInstance(getApplicationContext()).getUserInfo();
            if (user != null && id.equals(user.getUserId())) {
                Intent intent = new Intent(this, MineInfoActivity.class);
                startActivity(intent);
                return;
            }
            boolean netWorkEnable = NetworkUtils.isAvailable(getApplicationContext());
            if (!netWorkEnable) {
                showToast(R.string.network_disabled);
                return;
            }
            Intent intent = new Intent(this, NetUserInfoActivity.class);
            intent.putExtra("bbs_param_user_id", id);
            if(!TextUtils.isEmpty(nickname)){
                intent.putExtra("bbs_param_user_nickname", nickname);
            }
            startActivity(intent);
        }
    }

    /**
     * Caching is turned off, so the article is fetched again each time; the shared tag groups it
     * with the comment requests.
     */
    private void loadArticle(String articleId) {
        String baseUrl = "http://forum.example/" + ARTICLE_GET_API;
        baseUrl = StringUtil.appendParam(baseUrl, "articleId", articleId);
        ArticleDetailRequest request = new ArticleDetailRequest(baseUrl, new ArticleDetailResponseListener(this),
                new ArticleDetailErrorListener2(this));
        request.setShouldCache(false);
        request.setTag(pageState.tag);
        request.enqueue();
    }

    /**
     * False when no one is logged in, user info is missing or there is no article.
     */
    private boolean isArticleOwner() {
        boolean owner = false;
        AccountManager userManager = AccountManager.getInstance(getApplicationContext());
        if (userManager.isLoggedIn()) {
            UserInfoStore user = userManager.getUserInfo();
            if (user != null && article != null) {
                if (user.getUserId().equals(article.getCreatedUserId())) {
                    owner = true;
                }
            }
        }
        return owner;
    }

    /**
     * The no-data view is inflated once and reused; it replaces commentAdapter on the list until
     * update or initViews sets commentAdapter again.
     */
    final void showNoData() {
        if (noDataView == null) {
            noDataView = getLayoutInflater().inflate(R.layout.poem_article_nodata_view, null);
            TypefaceManager.applyTypeface(this, (TextView) noDataView.findViewById(R.id.nodata_text));
        }
        listView.setAdapter(new NoDataAdapter(noDataView));
    }

    /**
     * The popup is created once, tied to the first anchor. On each show the source button is
     * hidden or the delete button shown as needed; the reverse calls are never made here.
     */
    private void showMoreMenu(View anchor) {
        if (moreMenu == null) {
            moreMenu = new ArticleActionPopup(this, anchor);
        }
        moreMenu.setListener(new ArticleCommentActionListener(this));
        if (!openPoemFlag) {
            moreMenu.hideSourceButton();
        }
        if (isArticleOwner()) {
            moreMenu.showDeleteButton();
        }
        moreMenu.show();
    }

    /**
     * Audio already active with the same URL pauses when the controller state is 101 or 102 and
     * resumes when it is 103; any other state falls through and starts again. A different URL is
     * stopped before starting. When the controller is inactive and its state is 100, nothing
     * happens. Starting needs network.
     */
    private void playAudio(PoemArticle article, int position) {
        if (article == null || TextUtils.isEmpty(article.getAudio())) {
            return;
        }
        if (mediaPlayer.isActive()) {
            MediaItem item = mediaPlayer.getCurrentItem();
            if (item != null) {
                if (item.getUrl().equals(article.getAudio())) {
                    if (mediaPlayer.getState() == 101 || mediaPlayer.getState() == 102) {
                        pauseAudio();
                        return;
                    } else if (mediaPlayer.getState() == 103) {
                        resumeAudio();
                        return;
                    }
                } else {
                    stopAudio();
                }
            }
        } else if (mediaPlayer.getState() == 100) {
            return;
        }

        if (!NetworkUtils.isAvailable(this)) {
            showToast(R.string.network_disabled);
            return;
        }
        startAudio(article, position);
    }

    /**
     * Header views are looked up and bound before the header is added, and the adapter is set
     * after the header and footer.
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.image_back);
        backButton.setOnClickListener(this);

        nameText = (TextView) findViewById(R.id.poem_article_detail_name);
        nameText.setOnClickListener(this);

        commentAddButton = findViewById(R.id.poem_article_comment_add_btn);
        commentAddButton.setOnClickListener(this);
        writeCommentText = (TextView) findViewById(R.id.poem_article_comment_write_text);

        moreButton = (ImageButton) findViewById(R.id.poem_article_detail_more_btn);
        moreButton.setOnClickListener(this);

        listView = (MultiListView) findViewById(R.id.poem_article_detail_list);

        listView.setOnRefreshListener(new MultiListListener(this));
        listView.setOnItemClickListener(new CommentItemClickListener2(this));

        View headView = getLayoutInflater().inflate(R.layout.poem_article_detail_headview, null);
        headerHolder.portraitImage = (CircleImageView) headView.findViewById(R.id.article_detail_head_portrait);
        headerHolder.nicknameText = (TextView) headView.findViewById(R.id.article_detail_head_nickname);
        headerHolder.timeText = (TextView) headView.findViewById(R.id.article_detail_head_time);

        headerHolder.titleText = (TextView) headView.findViewById(R.id.article_detail_head_content_title);
        headerHolder.contentText = (TextView) headView.findViewById(R.id.article_detail_head_content);

        headerHolder.playLayout = headView.findViewById(R.id.article_detail_head_record_play_layout);
        headerHolder.playButton = (ImageView) headView.findViewById(R.id.article_detail_head_record_play_btn);
        headerHolder.playProgress = (ProgressBar) headView.findViewById(R.id.detail_record_play_loading_progressbar);

        headerHolder.poemNameText = (TextView) headView.findViewById(R.id.article_detail_head_poem_name);
        headerHolder.praiseCountText = (TextView) headView.findViewById(R.id.article_detail_head_praise_count);
        headerHolder.commentCountText = (TextView) headView.findViewById(R.id.article_detail_head_comment_count);

        headerHolder.shareButton = (ImageView) headView.findViewById(R.id.article_detail_head_share_btn);

        headerHolder.portraitImage.setOnClickListener(this);
        headerHolder.nicknameText.setOnClickListener(this);
        headerHolder.praiseCountText.setOnClickListener(this);
        headerHolder.shareButton.setOnClickListener(this);
        headerHolder.playButton.setOnClickListener(this);

        if (article != null) {
            bindHeader();
        }

        // ListView requires header and footer views to be added before setAdapter on older
        // platform versions.
        listView.addHeaderView(headView);

        View footerView = getLayoutInflater().inflate(R.layout.poem_article_footer_view, null);
        listView.addFooterView(footerView);

        commentAdapter = new CommentAdapter();
        listView.setAdapter(commentAdapter);

        SettingsNotifier.getInstance().addListener(this);

        // On API 11 and above the dialog uses the Holo light theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        } else {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getResources().getString(R.string.info_querying));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        TypefaceManager.applyTypeface(getApplicationContext(), nameText, writeCommentText, headerHolder.nicknameText,
                headerHolder.timeText, headerHolder.contentText, headerHolder.poemNameText, headerHolder.praiseCountText,
                headerHolder.commentCountText, headerHolder.titleText);

        // Converts the texts just bound so the first display already matches traditionalChinese.
        applyFitsSystemWindows(traditionalChinese);
    }

    private void pauseAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    private void resumeAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.resume();
        }
    }

    final void stopAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * The playlist is emptied so the new item is the only one queued. The item takes its poem id
     * from the field and its audio URL from the parameter. The position is stored as the item's
     * last position; the play button passes -1.
     */
    private void startAudio(PoemArticle article, int position) {
        if (article != null && !TextUtils.isEmpty(article.getAudio())) {
            mediaPlayer.setPlaylist(new ArrayList<MediaItem>(0));
            MediaItem item = new MediaItem(this.article.getPoemId(), poemName, article.getAudio());
            item.setLastPosition(position);
            mediaPlayer.queuePlay(item);
        }
    }

    /**
     * The confirm listener handles deletion, and the cancel listener is given the dialog so it can
     * close it.
     */
    final void showDeleteConfirm() {
        ConfirmDialog2 confirmDialog = new ConfirmDialog2(this);
        confirmDialog.setMessage(R.string.bbs_delete_confirm);
        confirmDialog.setConfirmText(R.string.yes);
        confirmDialog.setCancelText(R.string.no);
        confirmDialog.setConfirmListener(new DeleteArticleClickListener3(this));
        confirmDialog.setCancelListener(new DismissDialogClickListener3(this, confirmDialog));
        confirmDialog.show();
    }

    /**
     * Needs article set and the header views from initViews. A creation time of 0 or less leaves
     * the time view unchanged.
     */
    final void bindHeader() {
        headerHolder.nicknameText.setText(article.getCreatedNickname());
        ImageLoaderHelper.getInstance(getApplicationContext()).displayCircleImage(article.getCreatedPortrait(),
                headerHolder.portraitImage, R.drawable.ic_launcher);
        if (article.getCreatedTime() > 0) {
            String relTime = CommonUtils.formatRelativeTime(article.getCreatedTime(), getApplicationContext());
            headerHolder.timeText.setText(relTime);
        }

        headerHolder.contentText.setText(article.getContent());

        updateNameText();

        // comment
        ((TextView) headerHolder.commentCountText).setText(String.valueOf(article.getComment()));

        // praise
        Drawable drawable = null;
        // Praise status 1 selects the pressed icon. Bounds must be set on the drawable before
        // setCompoundDrawables, which uses them for layout.
        if (article.getPraiseStatus() == 1) {
            drawable = getResources().getDrawable(R.drawable.poem_like_pressed);
        } else {
            drawable = getResources().getDrawable(R.drawable.poem_like_normal);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ((TextView) headerHolder.praiseCountText).setCompoundDrawables(drawable, null, null, null);
        ((TextView) headerHolder.praiseCountText).setText(String.valueOf(article.getPraise()));
    }

    /**
     * Logged-out users are sent to login instead. Otherwise a report with type 1 and the article
     * id is sent under the shared tag.
     */
    final void reportArticle() {
        if (!userManager.isLoggedIn()) {
            openLogin();
        } else {
            String baseUrl = "http://forum.example/" + REPORT_ADD_API;
            baseUrl = StringUtil.appendParam(baseUrl, "type", "1");
            baseUrl = StringUtil.appendParam(baseUrl, "sourceId", article.getArticleId());
            BasicRespRequest request = new BasicRespRequest(baseUrl, new ReportResponseListener(this), new DetailNetworkErrorListener(this));
            request.setTag(pageState.tag);
            request.enqueue();
        }
    }

    /**
     * Opens LoginActivity with "bbs_param_login_close_flag" set to true.
     */
    final void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("bbs_param_login_close_flag", true);
        startActivity(intent);
    }

    /**
     * Only request code 1 shows a toast; other failures are silent.
     */
    @Override
    public void onFailure(int requestCode) {
        if (requestCode == 1) {
            showToast(R.string.bbs_praise_failed);
        }
    }

    /**
     * The position argument is ignored; only the header praise is updated.
     */
    @Override
    public void onSuccess(int result, int position) {
        updatePraise(result);
    }

    /**
     * An open comment dialog takes the back press. Otherwise the press is routed through the back
     * button so audio is stopped and its listener detached, as in onClick.
     */
    @Override
    public void onBackPressed() {
        if (articleDialog != null && articleDialog.isShowing()) {
            articleDialog.dismiss();
            return;
        }
        if (backButton != null) {
            backButton.performClick();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The back case stops playback and removes the listener from the shared controller before
     * finishing, so later play events no longer reach this activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.image_back:
            if (mediaPlayer != null) {
                stopAudio();
                mediaPlayer.setPlayStateListener((PlayStateListener) null);
            }
            finish();
            break;
        case R.id.poem_article_detail_name: // 进入诗词详情页面
            openPoemDetail(article.getPoemId());
            break;
        case R.id.poem_article_detail_more_btn:
            showMoreMenu(v);
            break;
        case R.id.poem_article_comment_add_btn:
            if (!userManager.isLoggedIn()) {
                openLogin();
            } else {
                showArticleDialog(article.getCreatedNickname(), "");
            }
            break;
        case R.id.article_detail_head_portrait: // 进入用户信息界面
        case R.id.article_detail_head_nickname:
            openUserInfo(article.getCreatedUserId(), article.getCreatedNickname());
            break;
        // The play report is sent on every tap, even when playAudio returns early.
        case R.id.article_detail_head_record_play_btn:
            playAudio(article, -1);
            AudioDotReporter.report(article.getArticleId());
            break;

        case R.id.article_detail_head_share_btn:
            if (!isAudioArticle) {
                showShareDialog(poemName, article.getContent(), article.getCreatedNickname());
            } else {
                showShareChooser();
            }
            break;

        // The praise presenter is created once. Its listener is set on each tap, and the tap sends
        // -1 when already praised and 1 otherwise; updatePraise applies the result when onSuccess
        // arrives.
        case R.id.article_detail_head_praise_count:
            if (praiseManager == null) {
                praiseManager = new PraisePresenter(getApplicationContext());
            }
            praiseManager.setListener(this);
            if (article.getPraiseStatus() == 1) {
                praiseManager.praise(article.getArticleId(), -1, -1);
            } else {
                praiseManager.praise(article.getArticleId(), 1, -1);
            }
            break;

        default:
            break;
        }
    }

    /**
     * The order matters. The article must exist; poemName and isAudioArticle are settled before
     * initViews binds the header; the controller is attached after the views exist; userManager is
     * assigned before reloadComments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_poem_article_detail);

        article = getIntent().getParcelableExtra("param_poem_article");
        // Without an article extra, nothing can be shown, so the activity traces the call and
        // closes.
        if (article == null) {
            Logger3.trace();
            finish();
            return;
        }

        openCommentOnStart = getIntent().getBooleanExtra("param_poem_article_open_comment", false);
        openPoemFlag = getIntent().getBooleanExtra("param_poem_open_flag", true);
        poemName = getIntent().getStringExtra("param_poem_name");

        shareHelper = new ShareManager(this);

        if (!TextUtils.isEmpty(article.getAudio()) || article.getTopicType() == 4) {
            isAudioArticle = true;
        }

        chineseConverter = FontConverter.getInstance(getApplicationContext());
        try {
            chineseConverter.loadTable();
        } catch (IOException e) {
            // Frame 0 of a new Throwable is this method, so the log records this file and line.
            // Startup continues even if the table failed to load.
            StackTraceElement elem = (new Throwable()).getStackTrace()[0];
            ErrorLogger.log(elem.getFileName() + ":" + elem.getLineNumber(), e.toString());
        }
        if (NetworkUtils2.isTraditionalChinese(getApplicationContext())) {
            traditionalChinese = true;
        } else {
            traditionalChinese = false;
        }

        poemCache = new PoemCache(getApplicationContext());
        poemCache.setListener(cacheListener);

        // Only a positive poem id is looked up, and a cached title replaces poemName only when it
        // is non-empty.
        if (TextUtils.isEmpty(poemName)) {
            if (article.getPoemId() > 0) {
                PoemDao.PoemRecord poem = poemCache.getPoem(article.getPoemId());
                if (poem != null) {
                    if (!TextUtils.isEmpty(poem.title)) {
                        poemName = poem.title;
                    }
                }
            }
        }
        initViews();

        mediaPlayer = PoemPlayController.getInstance(getApplicationContext());
        mediaPlayer.setSilent(true);
        mediaPlayer.setPlayStateListener(mediaListener);

        // A value of 1 refetches the article, so the Intent copy is shown first and replaced when
        // the response arrives.
        if (article.getShouldLoadFromNetwork() == 1) {
            loadArticle(article.getArticleId());
        }

        userManager = AccountManager.getInstance(getApplicationContext());
        reloadComments();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registration made in initViews.
        SettingsNotifier.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-applies the saved screen brightness each time the screen returns to the foreground.
        ScreenBrightness.applySavedBrightness(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The delay lets the window finish settling before the add-comment click opens the dialog
        // or the login screen.
        if (hasFocus && firstFocus) {
            firstFocus = false;
            if (openCommentOnStart && commentAddButton != null) {
                commentAddButton.postDelayed(new PerformClickRunnable(this), 500);
            }
        }
    }

    /**
     * Typefaces are re-applied on every notification. Event type 1 switches to traditional; any
     * other non-null event switches back, and a null event keeps the flag. Resetting the adapter
     * forces every row to rebind with the new setting; for example, if position 7 was first
     * visible, setSelection(7) restores it.
     */
    @Override
    public void update(Observable observable, Object data) {
        TypefaceManager.applyTypeface(getApplicationContext(), nameText, writeCommentText, headerHolder.nicknameText,
                headerHolder.timeText, headerHolder.contentText, headerHolder.poemNameText, headerHolder.praiseCountText,
                headerHolder.commentCountText);

        SettingsNotifier.SettingsEvent event = (SettingsNotifier.SettingsEvent) data;
        if (event != null) {
            if (event.getType() == 1) {
                traditionalChinese = true;
                applyFitsSystemWindows(true);
            } else {
                traditionalChinese = false;
                applyFitsSystemWindows(false);
            }
        }

        int first = listView.getFirstVisiblePosition();
        listView.setAdapter(null);
        listView.setAdapter(commentAdapter);
        if (first > 0) {
            listView.setSelection(first);
        }
    }

}
