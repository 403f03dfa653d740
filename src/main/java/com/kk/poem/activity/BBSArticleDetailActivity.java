/*
 * Shows one forum article with its comments. The article arrives as a Parcelable intent extra, is
 * bound into a list header, and is fetched again from the server when its load flag is 1. Comments
 * are paged ten at a time into the shared comments list that CommentAdapter reads, and pageNo
 * tracks the last page requested. Posting, reporting, loading praisers and sharing each go through
 * a request or presenter whose results come back to helper listener classes that hold this
 * activity. Every request built here carries the requestTag tag, so onDestroy can cancel them
 * together. onCreate must set the text converter and the traditional-text flag before initViews
 * and bindArticle, because both read them.
 */
package com.kk.poem.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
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

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.kk.poem.R;
import com.kk.poem.bean.ShareBitmapInfo;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.image.RequestQueueHolder;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.net.DataCache;
import com.kk.poem.net.netbean.Article;
import com.kk.poem.net.netbean.Comment;
import com.kk.poem.net.netbean.Topic;
import com.kk.poem.net.request.ArticleCommentListRequest;
import com.kk.poem.net.request.ArticleCommentPostRequest;
import com.kk.poem.net.request.ArticleDetailRequest;
import com.kk.poem.net.request.BasicRespRequest;
import com.kk.poem.net.request.FocusUserListRequest;
import com.kk.poem.presenter.PraiseCallback;
import com.kk.poem.presenter.PraisePresenter;
import com.kk.poem.presenter.ShareResultListener;
import com.kk.poem.presenter.SharePresenter;
import com.kk.poem.util.AppState;
import com.kk.poem.util.BitmapSaver;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.ShareManager.SharePlatform;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.ArticlePictureMaker;
import com.kk.poem.view.CircleImageView;
import com.kk.poem.view.MultiListView;
import com.kk.poem.view.NoDataAdapter;
import com.kk.poem.view.ReportPopupWindow;
import com.kk.poem.view.ShareDialog;
import com.kk.poem.view.SoftInputLinearLayout;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

/**
 * 文章详情页
 */
public class BBSArticleDetailActivity extends BaseActivity
		implements View.OnClickListener, PraiseCallback, SoftInputLinearLayout.SoftInputSizeChangedListener {
	private static final String TAG = "ArticleDetailActivity";
	/**
	 * Each path below is appended to the same forum host when a request URL is built, and the
	 * query parameters are then added with StringUtil.setUrlParam.
	 */
	private static final String ARTICLE_GET_PATH = "api/article/get.do";
	private static final String COMMENT_LIST_PATH = "api/comment/list.do";
	private static final String COMMENT_ADD_PATH = "api/comment/add.do";
	private static final String ARTICLE_PRAISE_LIST_PATH = "api/article/praiseList.do";
	private static final String REPORT_ADD_PATH = "api/report/add.do";
	/**
	 * Static, so it is shared by every instance of this activity. bindArticle measures it only
	 * while it is still zero or below, which happens the first time an article with an image is
	 * bound.
	 */
	private static int cachedScreenWidth = 0;

	private TextView titleView;
	private SoftInputLinearLayout softInputLayout;
	HeaderViewHolder headerHolder;// 头部的view
	private ImageButton reportButton;
	MultiListView listView;
	CommentAdapter adapter;
	EditText replyEdit;
	/**
	 * Built at field initialization and holds this activity; initViews attaches it to replyEdit.
	 */
	private TextWatcher commentWatcher = new CommentTextWatcher(this);
    private ReportPopupWindow popupMenu;
	private AccountManager accountManager;
	private PraisePresenter praiseHelper;
	private boolean useTraditionalText;
	private FontConverter textConverter;
	private boolean topicOpenFlag;
	/**
	 * onCreate replaces this default with the topic-title extra, which is null when the intent
	 * lacks it; it is passed as the share title.
	 */
	private String topicTitle = "";// 话题名称 描述
	ProgressDialog progressDialog;
	View noDataView;
	/**
	 * Backing list for CommentAdapter; each row position indexes straight into it, so it must only
	 * change together with an adapter refresh.
	 */
	LinkedList<Comment> comments = new LinkedList<Comment>();
	Article article;
	String replyCommentId;
	/**
	 * Set from the intent and used as the parent comment id when sending. onSoftInputSizeChanged
	 * clears it when the keyboard closes, unless replyCommentId is set.
	 */
	String commentId;// 带回复的id,（下次前往看他也是回复哪条评论）
	private String commentNickname;
	/**
	 * Its tag is put on every request this activity enqueues, so onDestroy can cancel them all
	 * with one call.
	 */
	private DataCache requestTag = new DataCache();
	/**
	 * One-based number of the last comment page requested; refreshComments resets it to 1.
	 */
	int pageNo = 1;
	
	/**
	 * Built at field initialization and holds this activity.
	 */
	ShareResultListener shareListener = new ArticleShareProgressListener(this);
	SharePresenter shareHelper;
	ArticlePictureMaker screenshotHelper;

	/**
	 * Renders the article into a bitmap off the main thread, saves it as a JPEG, then hands the
	 * bitmap and file to shareHelper for the chosen platform. onPreExecute shows progressDialog
	 * and onPostExecute dismisses it.
	 */
	class ShareTask extends AsyncTask<Void, Void, ShareBitmapInfo> {
		private SharePlatform platform;

		public ShareTask(SharePlatform platform) {
			this.platform = platform;
		}

		/**
		 * Saves at quality 100 under the picture folder of the app cache, with a name made from
		 * the current time to the second, e.g. 2024-01-05-09-30-12.jpg. Returns null when the save
		 * fails, so nothing is shared.
		 */
		protected ShareBitmapInfo generateShareBitmap(Void... params) {
			Bitmap bitmap = screenshotHelper.createBitmap();

			String path = AppState.cacheDir + "picture/";
			String filePath = path
					+ new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
							.format(new Date()) + ".jpg";
			boolean success = BitmapSaver.saveBitmap(bitmap, new File(filePath),
					100);
			if (success) {
				ShareBitmapInfo bmp = new ShareBitmapInfo();
				bmp.bit = bitmap;
				bmp.filePath = filePath;
				return bmp;
			}
			return null;
		}

		protected void onShareBitmapReady(ShareBitmapInfo totalBitmap) {
			super.onPostExecute(totalBitmap);
			if (progressDialog != null
					&& platform != SharePlatform.QZONE) {// while share to Qzone,
															// don't close
															// progress bar
				progressDialog.dismiss();
			}

			// A null result means the save failed, and the share is skipped without a message.
			if (totalBitmap != null) {
				shareHelper.share(totalBitmap.bit, totalBitmap.filePath,
						platform);
			}
		}

		@Override
		protected ShareBitmapInfo doInBackground(Void... params) {
			return generateShareBitmap(params);
		}

		@Override
		protected void onPostExecute(ShareBitmapInfo result) {
			onShareBitmapReady(result);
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
	 * Caches the row's child views in the row's tag, so a recycled row skips findViewById.
	 */
	private class CommentViewHolder {
		CircleImageView portraitView;
		TextView nameView;
		TextView timeView;
		TextView contentView;
	}


	class HeaderViewHolder {
		CircleImageView portraitView;
		TextView nicknameView;
		TextView timeView;
		NetworkImageView imageView;
		TextView contentView;
		TextView commentCountView;
		TextView praiseCountView;
		ImageView shareButton;
		LinearLayout focusBackground;
		LinearLayout focusList;

		private HeaderViewHolder() {
		}
	}

	/**
	 * Reads the activity's comments list directly, so rows always reflect its current contents and
	 * order; item ids are just positions.
	 */
	class CommentAdapter extends BaseAdapter {
		final BBSArticleDetailActivity activity = BBSArticleDetailActivity.this;

		private CommentAdapter() {
		}

		public Comment getComment(int position) {
			return comments.get(position);
		}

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
			// A new row is inflated only when no recycled view is given, and the typeface is
			// applied only then; recycled rows keep the typeface from their first inflation.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.bbs_article_comment_item_2, null);
				holder = new CommentViewHolder();
				holder.portraitView = (CircleImageView) convertView
						.findViewById(R.id.bbs_article_comment_item_portrait);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.bbs_article_comment_item_name);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.bbs_article_comment_item_time);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.bbs_article_comment_item_content);

				convertView.setTag(holder);

				TypefaceManager.applyTypeface(getApplicationContext(),
						holder.nameView, holder.timeView, holder.contentView);
			} else {
				holder = (CommentViewHolder) convertView.getTag();
			}

			Comment comment = getComment(position);
			holder.nameView.setText(comment.getCreatedNickname());
			String relativeTime = CommonUtils.formatRelativeTime(
					comment.getCreatedTime(), getApplicationContext());
			holder.timeView.setText(relativeTime);

			// A comment that references another user is shown through the reference_comment
			// format, filled with the referenced nickname and the content.
			if (!TextUtils.isEmpty(comment.getRefNickname())) {
				String format = getString(R.string.reference_comment);
				String text = String.format(format, comment.getRefNickname(),
						comment.getContent());

				// Colors the first nickname-length-plus-four characters of the formatted text. For
				// a two-character nickname spanEnd is 6, so characters 0 to 5 are gray.
				int spanEnd = comment.getRefNickname().length() + 3 + 1;
				if (spanEnd > 0 && 0 < spanEnd) {
					SpannableStringBuilder style = new SpannableStringBuilder(
							text);
					style.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.text_gray_3d3d3d)), 0, spanEnd,
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.contentView.setText(style);
				} else {
					holder.contentView.setText(text);
				}
			} else {
				// Only this plain branch goes through the traditional-text converter; reference
				// comments are shown as formatted.
				String rawText = comment.getContent();
				String val = useTraditionalText ? textConverter
						.unmapString(rawText) : rawText;
				holder.contentView.setText(val);
			}

			// Uses the small portrait URL when the comment has one; otherwise it uses the full
			// portrait URL with the thumbnail suffix appended.
			String portraitUrl = (!TextUtils.isEmpty(comment
					.getCreatedSportrait())) ? comment.getCreatedSportrait()
					: ImageLoaderHelper.appendThumbnailSuffix(comment
							.getCreatedPortrait());
			ImageLoaderHelper.getInstance(getApplicationContext())
					.displayCircleImage(portraitUrl, holder.portraitView,
							R.drawable.ic_launcher);

			// A new listener is built on each bind, so a recycled row always opens the comment now
			// at its position.
			holder.portraitView.setOnClickListener(new CommentClickListener(
					this, comment));

			return convertView;
		}
	}

	/**
	 * Requests one page of ten comments for the current article, with caching turned off.
	 * appendFlag and pageNumber go to the response listener, which decides whether to replace or
	 * extend the list.
	 */
	private void loadComments(int pageNumber, boolean appendFlag) {

		String url = "https://bbs.forum.example/" + COMMENT_LIST_PATH;
		url = StringUtil.setUrlParam(
				url,
				"articleId",
				article.getArticleId());
		url = StringUtil.setUrlParam(
				url,
				"pageNo",
				pageNumber + "");
		url = StringUtil.setUrlParam(url,
				"pageSize", "10");// 固定10条
		ArticleCommentListRequest request = new ArticleCommentListRequest(url,
				new ArticleCommentListListener(this, appendFlag, pageNumber),
				new ArticleCommentErrorListener(this));
		request.setShouldCache(false);
		request.setTag(requestTag.tag);
		request.enqueue();
	}

	/**
	 * The popup is created once, anchored to the first view passed in, and reused. Its report
	 * entry is shown only when the topic-open flag from the intent is true, and a fresh action
	 * listener is set before each show.
	 */
	private void showPopupMenu(View view) {
		if (popupMenu == null) {
			popupMenu = new ReportPopupWindow(this, view);
		}

		if (topicOpenFlag) {
			popupMenu.setReportVisible(true);
		} else {
			popupMenu.setReportVisible(false);
		}
		popupMenu.setReportListener(new ArticleDetailActionListener(this));
		popupMenu.show();
	}

	/**
	 * Does nothing for a null topic or one with an empty id. Otherwise it opens the topic screen
	 * with the topic under the bbs_param_topic key.
	 */
	private void openTopicDetail(Topic topic) {
		if (topic != null && !TextUtils.isEmpty(topic.getTopicId())) {
			Intent intent = new Intent(this, BBSTopicDetailActivity.class);
			Bundle arguments = new Bundle();
			arguments.putParcelable("bbs_param_topic", topic);
			intent.putExtras(arguments);
			startActivity(intent);
		}

	}

	/**
	 * Fetches the article by id without caching; ArticleDetailResponseListener2 receives the
	 * result.
	 */
	private void loadArticle(String articleId) {
		String url = "https://bbs.forum.example/" + ARTICLE_GET_PATH;
		url = StringUtil.setUrlParam(url,
				"articleId", articleId);
		ArticleDetailRequest request = new ArticleDetailRequest(url,
				new ArticleDetailResponseListener2(this),
				new ArticleDetailErrorListener(this));
		request.setShouldCache(false);
		request.setTag(requestTag.tag);
		request.enqueue();
	}

	/**
	 * Checks run in this order: empty content does nothing, no network shows a toast, a logged-out
	 * user is sent to login, and only then is the comment posted.
	 */
	private void sendComment(String commentId, String content) {
		if (!TextUtils.isEmpty(content)) {
			if (!NetworkUtils.isConnected(getApplicationContext())) {
				showToast(R.string.network_disabled);
			} else {
				if (!accountManager.isLoggedIn()) {
					openLogin();
				} else {
					// A missing parent id is sent as an empty commentId parameter, so the post is
					// a top-level comment.
					String cId = TextUtils.isEmpty(commentId) ? "" : commentId;
					String path = "https://bbs.forum.example/" + COMMENT_ADD_PATH;
					String url = StringUtil.setUrlParam(path,
							"articleId",
							article.getArticleId());
					url = StringUtil
							.setUrlParam(
									url,
									"commentId",
									cId);
					// The comment text travels as a URL query parameter, encoded by whatever
					// setUrlParam does.
					url = StringUtil.setUrlParam(url,
							"content",
							content);
					ArticleCommentPostRequest request = new ArticleCommentPostRequest(
							url, new ArticleCommentCallback(this),
							new ArticleDetailErrorListener3(this));
					request.setTag(requestTag.tag);
					request.enqueue();
				}
			}
		}
	}

	/**
	 * Shows the share dialog only when a network is connected. The three strings go unchanged to
	 * ArticleShareListener, which acts on the chosen platform.
	 */
	private void showShareDialog(String title, String target, String content) {
		if (!NetworkUtils.isConnected(this)) {
			showToast(R.string.network_disabled);
		} else {
			ShareDialog shareDialog = new ShareDialog(this);
			shareDialog.setListener(new ArticleShareListener(this, title,
					target, content));
			shareDialog.show();
		}
	}

	/**
	 * Needs article to be non-null, since it reads topic type, time, image, counts and praise
	 * status. It builds the list header, the adapter, the reply box and the progress dialog.
	 */
	private void initViews() {
		findViewById(R.id.image_back).setOnClickListener(this);
		softInputLayout = (SoftInputLinearLayout) this
				.findViewById(R.id.softInput_linearLayout);
		softInputLayout.setOnSoftInputSizeChangedListener(this);
		titleView = (TextView) findViewById(R.id.bbs_topic_title);

		listView = (MultiListView) this
				.findViewById(R.id.bbs_article_detail_list);
		listView.setOnItemClickListener(new BbsCommentItemClickListener(this));
		listView.setOnRefreshListener(new ArticleListListener2(this));

		headerHolder = new HeaderViewHolder();
		// 添加listview Header
		View headerView = getLayoutInflater().inflate(
				R.layout.bbs_article_comment_headview, null);
		headerHolder.portraitView = (CircleImageView) headerView
				.findViewById(R.id.bbs_article_comment_head_portrait);
		headerHolder.portraitView.setOnClickListener(this);
		headerHolder.nicknameView = (TextView) headerView
				.findViewById(R.id.bbs_article_comment_head_nickname);
		headerHolder.timeView = (TextView) headerView
				.findViewById(R.id.bbs_article_comment_head_time);
		headerHolder.imageView = (NetworkImageView) headerView
				.findViewById(R.id.bbs_article_comment_head_img);
		headerHolder.contentView = (TextView) headerView
				.findViewById(R.id.bbs_article_comment_head_content);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			headerHolder.contentView.setTextIsSelectable(true);// selectable
		}
		headerHolder.commentCountView = (TextView) headerView
				.findViewById(R.id.bbs_article_comment_comment_count);
		headerHolder.praiseCountView = (TextView) headerView
				.findViewById(R.id.bbs_article_comment_praise_count);
		headerHolder.shareButton = (ImageView) headerView
				.findViewById(R.id.bbs_article_comment_share_btn);
		headerHolder.focusBackground = (LinearLayout) headerView
				.findViewById(R.id.bbs_article_comment_focus_bg);
		headerHolder.focusBackground.setOnClickListener(this);
		headerHolder.focusList = (LinearLayout) headerView
				.findViewById(R.id.bbs_article_comment_focus_list);

		headerHolder.praiseCountView.setOnClickListener(this);
		headerHolder.shareButton.setOnClickListener(this);
		
		// Topic type 1 is the type that openTopic sends to the poetry screen; articles of that
		// type get no share button.
		if(article.getTopicType() == 1){
			headerHolder.shareButton.setVisibility(View.GONE);
		}

		// A creation time of zero or less leaves the time view empty instead of showing a relative
		// time.
		if (article.getCreatedTime() > 0) {
			String relativeTime = CommonUtils.formatRelativeTime(
					article.getCreatedTime(), getApplicationContext());
			headerHolder.timeView.setText(relativeTime);
		}
		if (TextUtils.isEmpty(article.getImg())) {
			headerHolder.imageView.setVisibility(View.GONE);
		}

		headerHolder.commentCountView.setText(String.valueOf(article
				.getComment()));
		Drawable drawable;
		if (article.getPraiseStatus() == 1) {// 已赞
			drawable = getResources().getDrawable(R.drawable.poem_like_pressed);
		} else {
			drawable = getResources().getDrawable(R.drawable.poem_like_normal);
		}

		// setCompoundDrawables does not size the drawable itself, so its bounds are set to its
		// minimum size first; without that the icon would not show.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());// 设置边界

		headerHolder.praiseCountView.setCompoundDrawables(drawable, null, null,
				null);
		headerHolder.praiseCountView.setText(String.valueOf(article.getPraise()));

		// The header is added before the adapter is set, so it sits above the comment rows and
		// shifts row positions by one.
		listView.addHeaderView(headerView);

		adapter = new CommentAdapter();
		listView.setAdapter(adapter);

		replyEdit = (EditText) this
				.findViewById(R.id.bbs_article_reply_edit);
		replyEdit.addTextChangedListener(commentWatcher);
		TextView replyBtn = (TextView) this
				.findViewById(R.id.bbs_article_reply_btn);
		replyBtn.setOnClickListener(this);

		// Opening this screen to reply to a given comment needs both the id and the nickname
		// extras. The hint then names that user and the keyboard opens.
		if (!TextUtils.isEmpty(commentId)
				&& !TextUtils.isEmpty(commentNickname)) {
			String s = String.format(getString(R.string.reply_comment),
					commentNickname);
			replyEdit.setHint(s);
			showKeyboard();
		}

		reportButton = (ImageButton) findViewById(R.id.report_topic_btn);
		reportButton.setOnClickListener(this);

		// Uses the light holo dialog theme where the SDK supports it. The dialog can be closed
		// with back but not by touching outside it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			progressDialog = new ProgressDialog(this,
					ProgressDialog.THEME_HOLO_LIGHT);
		} else {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(getResources().getString(
				R.string.info_querying));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);

		TypefaceManager.applyTypeface(getApplicationContext(), titleView,
				headerHolder.nicknameView, headerHolder.timeView,
				headerHolder.contentView, headerHolder.commentCountView,
				headerHolder.praiseCountView, replyEdit, replyBtn);
	}

	/**
	 * Same guard as openTopicDetail, but it opens the poetry view with the topic.
	 */
	private void openPoetryDetail(Topic topic) {
		if (topic != null && !TextUtils.isEmpty(topic.getTopicId())) {
			Intent intent = new Intent(this, BBSViewPoetryActivity.class);
			Bundle arguments = new Bundle();
			arguments.putParcelable("bbs_param_topic", topic);
			intent.putExtras(arguments);
			startActivity(intent);
		}
	}

    /**
     * Empty userId does nothing. The signed-in user's own id opens their own profile screen. Any
     * other user opens the network profile with the id, and with the nickname and portrait only
     * when they are non-empty.
     */
    final void openUserInfo(String userId,String nickname,String portrait) {
        if (!TextUtils.isEmpty(userId)) {
            AccountManager am = AccountManager.getInstance(getApplicationContext());
            UserInfoStore user = am.getUserInfo();
            if (user != null && userId.equals(user.getUserId())) {
                Intent intent = new Intent(this,MineInfoActivity.class);
                startActivity(intent);
            } else {
                Intent i = new Intent(this,NetUserInfoActivity.class);
                i.putExtra("bbs_param_user_id", userId);
                if(!TextUtils.isEmpty(nickname)){
                	i.putExtra("bbs_param_user_nickname", nickname);
                }
                if(!TextUtils.isEmpty(portrait)){
                	i.putExtra("bbs_param_user_portrait", portrait);
                }
                startActivity(i);
            }
        }
    }

	/**
	 * Copies the article fields into the header views. onCreate runs it once, and it can run again
	 * after fresh article data arrives, because it overwrites every header field it sets.
	 */
	final void bindArticle() {
		if (!TextUtils.isEmpty(article.getCreatedNickname())) {
			String sub;
			// Type 1 uses the poetry subtitle and other types use the comment subtitle; the title
			// is set only when the nickname is non-empty.
			if(article.getTopicType() == 1){
				sub = getString(R.string.bbs_poetry_article_sub);
			}else{
				sub = getString(R.string.bbs_article_comment_sub);
			}
			titleView.setText(article.getCreatedNickname() + sub);
		}
		headerHolder.nicknameView.setText(article
				.getCreatedNickname());

		if (article.getCreatedTime() > 0) {
			String relativeTime = CommonUtils.formatRelativeTime(
					article.getCreatedTime(), getApplicationContext());
			headerHolder.timeView.setText(relativeTime);
		}
		
		String rawText = article.getContent();
		String val = useTraditionalText ? textConverter.unmapString(rawText) : rawText;
		headerHolder.contentView.setText(val);
		headerHolder.commentCountView.setText(String.valueOf(article
				.getComment()));
		Drawable drawable;
		if (article.getPraiseStatus() == 1) {// 已赞
			drawable = getResources().getDrawable(R.drawable.poem_like_pressed);
		} else {
			drawable = getResources().getDrawable(R.drawable.poem_like_normal);
		}

		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());// 设置边界

		headerHolder.praiseCountView.setCompoundDrawables(drawable, null, null,
				null);
		headerHolder.praiseCountView.setText(String.valueOf(article.getPraise()));

		String portraitUrl = ImageLoaderHelper.appendThumbnailSuffix(article
				.getCreatedPortrait());
		ImageLoaderHelper.getInstance(getApplicationContext())
				.displayCircleImage(portraitUrl, headerHolder.portraitView,
						R.drawable.ic_launcher);
		// 正文图片比例4:3,宽为屏幕宽度
		if (!TextUtils.isEmpty(article.getImg())) {
			headerHolder.imageView.setVisibility(View.VISIBLE);
			// A width of zero or less means the measurement has not yet succeeded, so it is tried
			// again here.
			if (cachedScreenWidth <= 0) {
				cachedScreenWidth = CommonUtils
						.getScreenWidth(BBSArticleDetailActivity.this);
			}
			if (cachedScreenWidth > 0) {
				// The image spans the screen minus 40dp and keeps a 4:3 shape. For a 1080px screen
				// at density 3, 40dp is 120px, so it is 960 by 720.
				int width = (int) (cachedScreenWidth - CommonUtils.dpToPx(
						getApplicationContext(), 40.0F));
				int height = (width * 3) / 4;
				if (width > 0 && height > 0) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerHolder.imageView
							.getLayoutParams();
					// New layout params are made only when the view has none; in both cases the
					// width and height are overwritten just after.
					if (params == null) {
						params = new LinearLayout.LayoutParams(width, height);
					}
					params.width = width;
					params.height = height;
					headerHolder.imageView.setLayoutParams(params);
				}
			}

			// The image URL asks for a thumbnail as wide as the cached screen width, which is the
			// unadjusted width and not the 40dp-narrower view width.
			String thumbnailUrl = ImageLoaderHelper.appendThumbnailWidth(
					article.getImg(), cachedScreenWidth);
			ImageLoaderHelper
					.getInstance(getApplicationContext())
					.displayNetworkImage(thumbnailUrl, headerHolder.imageView,
							R.drawable.bbs_loading_img_shanzi);
		} else {
			headerHolder.imageView.setVisibility(View.GONE);
		}

	}

	/**
	 * Hides the keyboard using the reply box's window token, so replyEdit must already be set by
	 * initViews.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(replyEdit.getWindowToken(), 0);
	}

	/**
	 * toggleSoftInput flips the keyboard's state instead of forcing it open, and focus then moves
	 * to the reply box.
	 */
	final void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		replyEdit.requestFocus();
	}

	/**
	 * Builds a minimal Topic from the article's topic fields and marks it to load from the
	 * network. Type 1 goes to the poetry screen and others go to the topic screen.
	 */
	final void openTopic() {
		if (article != null) {
			Topic topic = new Topic();
			topic.setTopicId(article.getTopicId());
			topic.setTitle(article.getTopicTitle());
			topic.setType(article.getTopicType());
			topic.setShouldLoadFromNetwork(1);
			
			if(article.getTopicType() == 1){
				openPoetryDetail(topic);
			}else{
				openTopicDetail(topic);
			}
		}
	}

	/**
	 * The extra flag is passed to the login screen, which acts on it.
	 */
	final void openLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("bbs_param_login_close_flag", true);
		startActivity(intent);
	}

	/**
	 * Only error code 1 shows the praise-failed toast; other codes are ignored.
	 */
	@Override
	public void onFailure(int errCode) {
		if (errCode == 1) {
			showToast(R.string.bbs_praise_failed);
		}
	}

	/**
	 * A value of 1 marks the article praised and adds one, clamping a negative count to 0 first,
	 * so -3 becomes 1. A value of -1 unmarks it and subtracts one, not going below 0, so 0 stays
	 * 0. Any other value leaves the icon and count as they were.
	 */
	private void updatePraise(int praiseVal) {
		int praiseCount = article.getPraise();
		Drawable drawable = null;
		if (praiseVal == 1) {
			article.setPraiseStatus(1);
			drawable = getResources().getDrawable(R.drawable.poem_like_pressed);
			if (praiseCount < 0) {
				praiseCount = 0;
			}
			praiseCount++;
		} else if (praiseVal == -1) {
			article.setPraiseStatus(0);
			drawable = getResources().getDrawable(R.drawable.poem_like_normal);
			if (--praiseCount < 0) {
				praiseCount = 0;
			}
		}
		if (drawable != null) {
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());// 设置边界
			headerHolder.praiseCountView.setCompoundDrawables(drawable, null,
					null, null);
		}
		article.setPraise(praiseCount);
		headerHolder.praiseCountView.setText(String.valueOf(praiseCount));

		// Updates the article and the header directly; the comment list is refreshed too.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The id argument is not used; only the praise value changes the header.
	 */
	@Override
	public void onSuccess(int praiseVal, int id) {
		updatePraise(praiseVal);
	}

	private void openPraiseList(String articleId) {
		Intent intent = new Intent(this, ArticlePraiseListActivity.class);
		intent.putExtra("bbs_param_article_id", articleId);
		startActivity(intent);
	}

	/**
	 * Requests only the first page of up to ten praising users; the full list is opened separately
	 * through openPraiseList.
	 */
	private void loadPraiseList() {
		String url = "https://bbs.forum.example/" + ARTICLE_PRAISE_LIST_PATH;
		url = StringUtil.setUrlParam(url,
				"articleId",
				article.getArticleId());
		url = StringUtil.setUrlParam(url,
				"pageNo",
				"1");
		url = StringUtil
				.setUrlParam(url,
						"pageSize",
						"10");

		FocusUserListRequest request = new FocusUserListRequest(url,
				new ArticleFocusUsersListener(this),
				new ArticleFocusErrorListener(this));
		request.setTag(requestTag.tag);
		request.enqueue();

	}

	/**
	 * Sends a report with type 1 and the article id as the source id.
	 * ArticleReportResponseListener and ArticleNetworkErrorListener handle the outcome.
	 */
	final void reportArticle() {
		String reportUrl = "https://bbs.forum.example/" + REPORT_ADD_PATH;
		reportUrl = StringUtil.setUrlParam(reportUrl,
				"type",
				"1");
		reportUrl = StringUtil.setUrlParam(reportUrl,
				"sourceId",
				article.getArticleId());
		BasicRespRequest reportTask = new BasicRespRequest(reportUrl,
                new ArticleReportResponseListener(this),
                new ArticleNetworkErrorListener(this));
		reportTask.setTag(requestTag.tag);
		reportTask.enqueue();
	}

    /**
     * Reloads the praisers and resets paging to the first page, with appendFlag false so the
     * response replaces the list instead of extending it.
     */
    final void refreshComments() {
        loadPraiseList();
        pageNo = 1;
        loadComments(pageNo, false);
    }

    /**
     * pageNo is raised before the request; ArticleCommentErrorListener steps it back if the request
     * fails.
     */
    final void loadMoreComments() {
        pageNo += 1;
        loadComments(pageNo, true);
    }

    /**
     * The empty view is inflated and styled only once, then reused by each later call.
     */
    final void showEmptyComments() {
        if (noDataView == null) {
            noDataView = getLayoutInflater().inflate(
                    R.layout.poem_article_nodata_view, null);
            TextView noDataText = (TextView) noDataView
                    .findViewById(R.id.nodata_text);
            TypefaceManager.applyTypeface(this, noDataText);
            noDataText.setText(R.string.bbs_article_comment_empty);
        }
        // The list shows NoDataAdapter in place of CommentAdapter; the comment adapter must
        // be set again before comments can show.
        listView.setAdapter(new NoDataAdapter(noDataView));
    }

	/**
	 * A taller layout, with both old dimensions known, is read as the keyboard closing. When there
	 * is no replyCommentId, the reply target is then dropped and the default hint returns.
	 */
	@Override
	public void onSoftInputSizeChanged(int w, int h, int oldw, int oldh) {
		if (h > oldh && oldw > 0 && oldh > 0) {// 键盘隐藏，清除replyTag
			if (TextUtils.isEmpty(replyCommentId)) {
				commentId = "";
				if (replyEdit != null) {
					replyEdit.setHint(R.string.bbs_input_comment_hint);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;

		case R.id.report_topic_btn:
			showPopupMenu(v);
			break;

		case R.id.bbs_article_reply_btn:
			hideKeyboard();
			// The keyboard is hidden before the post starts.
			sendComment(commentId, replyCommentId);
			break;

		case R.id.bbs_article_comment_praise_count:
			// The presenter is created lazily and reused. Its listener is set on each click, so
			// results always return to this activity's onSuccess and onFailure.
			if (praiseHelper == null) {
				praiseHelper = new PraisePresenter(
						getApplicationContext());
			}
			praiseHelper.setListener(this);
			// Status 1 means already praised, so the click sends -1 to undo the praise; any other
			// status sends 1. The third argument is -1 in both cases.
			if (article.getPraiseStatus() == 1) {// 取消赞
				praiseHelper.praise(article.getArticleId(),
						-1, -1);
			} else {// 点赞
				praiseHelper.praise(article.getArticleId(),
						1, -1);
			}
			break;

		// 分享
		case R.id.bbs_article_comment_share_btn:

			// The arguments map to share title, target and content as topic title, article text
			// and author nickname.
			showShareDialog(topicTitle, article.getContent(),
					article.getCreatedNickname());
			break;

		// 点赞列表
		case R.id.bbs_article_comment_focus_bg:
			openPraiseList(article.getArticleId());
			break;

		case R.id.bbs_article_comment_head_portrait:
			openUserInfo(article.getCreatedUserId(),article.getCreatedNickname(),article.getCreatedPortrait());
			break;
		}
	}


	/**
	 * Finishes at once, without building views, when the article extra is missing or has an empty
	 * id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_bbs_article_detail);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		commentId = getIntent().getStringExtra("bbs_param_comment_id");
		commentNickname = getIntent().getStringExtra("bbs_param_comment_nickname");
		topicOpenFlag = getIntent().getBooleanExtra("bbs_param_topic_open_flag",
				false);
		topicTitle = getIntent().getStringExtra("bbs_param_topic_title");

		article = getIntent().getParcelableExtra("bbs_param_article");
		boolean argError = true;
		if (article != null && !TextUtils.isEmpty(article.getArticleId())) {
			argError = false;
		}
		if (argError) {
			finish();
		} else {
			textConverter = FontConverter
					.getInstance(getApplicationContext());
			// A failure to load the conversion table is logged with the caller's file and line and
			// then ignored, so the screen still opens.
			try {
				textConverter.loadTable();
			} catch (IOException e1) {
				StackTraceElement[] elems = (new Throwable())
						.getStackTrace();
				ErrorLogger.logError(elems[0].getFileName() + ":"
						+ elems[0].getLineNumber(), e1.toString());
			}

			if (NetworkUtils2.isTraditionalChinese(getApplicationContext())) {
				useTraditionalText = true;
			} else {
				useTraditionalText = false;
			}

			accountManager = AccountManager
					.getInstance(getApplicationContext());
			initViews();
			ScreenBrightness.applySavedBrightness(this);
			bindArticle();

			// A load flag of 1 makes the activity fetch fresh article data, even though the header
			// has just been filled from the extra.
			if (article.getShouldLoadFromNetwork() == 1) {
				loadArticle(article.getArticleId());
			}
			// Starts the list's refresh, whose listener is the ArticleListListener2 set in
			// initViews.
			listView.startRefresh();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels every request on the main queue that carries this activity's tag; the main queue
		// can be null, and then there is nothing to cancel.
		RequestQueue mainQueue = RequestQueueHolder.getMainQueue();
		if (mainQueue != null) {
			mainQueue.cancelAll(requestTag.tag);
		}
		super.onDestroy();
	}

}
