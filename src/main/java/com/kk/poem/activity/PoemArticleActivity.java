/*
 * Shows a scrollable list of forum articles for one poem, taken from the "_id" extra, and lets the
 * user sort, praise, share, open, add and locally delete them. All rows live in one LinkedList
 * that mixes section header rows (group type 1 or 2) with article rows, and ArticleAdapter renders
 * them as two view types. refreshArticles only queues the wonder list request; ActivityHandler's
 * MSG_RESET_AND_LOAD runs resetAndLoad, which fetches page 1 of the main list, and every request
 * shares requestHelper.tag so onDestroy can cancel them together. Praise results return through
 * onSuccess and onFailure, script changes arrive through update, and delete broadcasts prune rows
 * in place.
 */
package com.kk.poem.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.bean.ShareBitmapInfo;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.history.cache.PushTokenHolder;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.image.RequestQueueHolder;
import com.kk.poem.net.DataCache;
import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.net.request.PoemArticleListRequest;
import com.kk.poem.presenter.ShareResultListener;
import com.kk.poem.presenter.PraiseCallback;
import com.kk.poem.presenter.PraisePresenter;
import com.kk.poem.presenter.SharePresenter;
import com.kk.poem.util.AppState;
import com.kk.poem.util.BitmapSaver;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.SettingsNotifier.SettingsEvent;
import com.kk.poem.util.ShareManager.SharePlatform;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.ArticlePictureMaker;
import com.kk.poem.view.CircleImageView;
import com.kk.poem.view.MultiListView;
import com.kk.poem.view.PoemArticleAddDialog;
import com.kk.poem.view.ShareDialog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 诗歌贴吧界面
 */
public class PoemArticleActivity extends BaseActivity implements
		View.OnClickListener, PraiseCallback, Observer {

	/**
	 * Codes dispatched by ActivityHandler.handleMessage: 100 resets paging and loads page 1, and
	 * 200 refreshes the sort label.
	 */
	private static final int MSG_RESET_AND_LOAD = 100;
	private static final int MSG_UPDATE_SORT_LABEL = 200;

	private static final String COMMENT_ACTIVITY_TAG = "PoemCommentActivity";
	private static final String WONDER_LIST_PATH = "api/article/poemArticleWonderList.do";
	private static final String ARTICLE_LIST_PATH = "api/article/poemArticleList.do";

	private final String templatePath = "template_article/template_article.json";
	/**
	 * Created in onCreate before any request is queued; it holds the activity only weakly.
	 */
	ActivityHandler handler;

	private TextView poemNameView;
	MultiListView articleListView;
	ArticleAdapter articleAdapter;

	private ImageButton sortButton;
	TextView emptyView;
	private TextView writeTextView;
	TextView sortTextView;

	/**
	 * Backing list for ArticleAdapter, so an index here is the adapter position; updatePraise and
	 * removeArticle rely on that.
	 */
	LinkedList<PoemArticle> articles = new LinkedList<PoemArticle>();
	int poemId;
	String poemName;

	/**
	 * A row whose group type equals either value is drawn as a section header; any other value is
	 * an article row.
	 */
	int wonderGroupType = 1;
	int listGroupType = 2;

	/**
	 * Page number sent by loadArticles; resetAndLoad sets it to 1, and loadNextPage sends its
	 * current value as is.
	 */
	int pageNo;

	/**
	 * Its tag marks every request from this screen so onDestroy can cancel them as a group, and
	 * its loadedPages set is cleared whenever paging restarts.
	 */
	DataCache requestHelper = new DataCache();

	/**
	 * Values sent as the "sort" query parameter; toggleSort only moves between 2 and 3.
	 */
	private final int sortDefault = 0;
	private final int sortHot = 1;
	private final int sortTime = 2;
	private final int sortAscending = 3;

	int sortOrder = sortTime;
	/**
	 * Set by toggleSort and cleared by updateSortLabel.
	 */
	boolean sortChanged;

	private PoemArticleAddDialog addArticleDialog;

	private AccountManager userManager;

	private FontConverter textConverter;

	ProgressDialog progressDialog;

	SharePresenter shareHelper;

	ArticlePictureMaker screenshotProvider;

	List<PoemArticle> pendingArticles;

	PraisePresenter articleListener;

	ShareResultListener shareListener = new PoemArticleUploadListener(this);

	private boolean useTraditional;

	private static String sPlaceholder;

	private DeleteArticleReceiver deleteReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_poem_article);

		// A missing or non-positive id finishes the activity before views, handler or receiver
		// exist, so onDestroy must cope with those being unset.
		poemId = getIntent().getIntExtra("_id", 0);
		if (poemId <= 0) {
			finish();
			return;
		}
		poemName = getIntent().getStringExtra("param_poem_name");

		handler = new ActivityHandler(this);
		userManager = AccountManager.getInstance(getApplicationContext());
		textConverter = FontConverter.getInstance(getApplicationContext());

		// A table load failure is reported but the screen carries on, and later unmapString and
		// mapString calls still use the converter.
		try {
			textConverter.loadTable();
		} catch (IOException e) {
			// Frame 0 of a fresh Throwable is this onCreate frame, so the report key reads as
			// "file:line" for this spot.
			StackTraceElement el = new Throwable().getStackTrace()[0];
			ErrorLogger.reportError(el.getFileName() + ":" + el.getLineNumber(),
					e.toString());
		}

		// initViews builds the list and adapter before refreshArticles queues the first request,
		// and the delete receiver is registered in between.
		initViews();
		registerDeleteReceiver();

		refreshArticles();
		ScreenBrightness.applySavedBrightness(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels every queued or running request carrying this screen's tag; the queue may be
		// null, so it is checked first.
		com.android.volley.RequestQueue requestQueue = RequestQueueHolder.getMainQueue();
		if (requestQueue != null) {
			requestQueue.cancelAll(requestHelper.tag);
		}
		// Matches the register call in initViews, and unregisterDeleteReceiver matches
		// registerDeleteReceiver.
		SettingsNotifier.getInstance().unregister(this);
		unregisterDeleteReceiver();
	}

	private void initViews() {

		findViewById(R.id.poem_article_back).setOnClickListener(this);
		findViewById(R.id.poem_article_add_btn).setOnClickListener(this);
		poemNameView = (TextView) findViewById(R.id.poem_article_name);
		if (!TextUtils.isEmpty(poemName)) {
			poemNameView.setText(poemName);
		}
		articleListView = (MultiListView) findViewById(R.id.poem_article_list);

		articleListView
				.setOnRefreshListener(new PoemArticleListListener(this));
		articleListView
				.setOnItemClickListener(new PoemArticleItemClickListener(this));

		// The footer is added before setAdapter, which older ListView versions require for footers
		// to be shown.
		final View footerView = getLayoutInflater().inflate(
				R.layout.poem_article_footer_view, null);
		articleListView.addFooterView(footerView);

		articleAdapter = new ArticleAdapter();
		articleListView.setAdapter(articleAdapter);

		emptyView = (TextView) findViewById(R.id.emptyView);
		// The ListView shows emptyView whenever the adapter count is 0, for example after
		// removeArticle clears the list.
		articleListView.setEmptyView(emptyView);
		writeTextView = (TextView) findViewById(R.id.poem_article_write_text);
		sortTextView = (TextView) findViewById(R.id.poem_article_list_sort_text);

		sortButton = (ImageButton) findViewById(R.id.poem_article_sort_btn);
		sortButton.setOnClickListener(this);

		// From here on, update is called for each settings change until onDestroy unregisters this
		// activity.
		SettingsNotifier.getInstance().register(this);
		// Fixes the starting script: the flag steers later text binding, and
		// applyFitsSystemWindows converts the four labels already set.
		if (NetworkUtils2.isTraditionalEnabled(getApplicationContext())) {
			useTraditional = true;
			applyFitsSystemWindows(true);
		} else {
			useTraditional = false;
			applyFitsSystemWindows(false);
		}

		// The Holo light theme constructor exists only from Honeycomb onward, so older devices get
		// the default dialog.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			progressDialog = new ProgressDialog(PoemArticleActivity.this,
					ProgressDialog.THEME_HOLO_LIGHT);
		} else {
			progressDialog = new ProgressDialog(PoemArticleActivity.this);
		}
		progressDialog.setMessage(getResources().getString(
				R.string.info_querying));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		// Back can dismiss the dialog, but a touch outside it cannot.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);

		TypefaceManager.applyTypeface(getApplicationContext(), poemNameView,
				emptyView, writeTextView, sortTextView);
	}

	/**
	 * Static and weakly linked so queued messages do not keep a finished activity alive; messages
	 * that arrive after it is collected are dropped.
	 */
	static class ActivityHandler extends Handler {

		private WeakReference<PoemArticleActivity> activityRef;

		public ActivityHandler(PoemArticleActivity activity) {
			activityRef = new WeakReference<PoemArticleActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			PoemArticleActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case MSG_RESET_AND_LOAD:
				activity.resetAndLoad();
				break;
			case MSG_UPDATE_SORT_LABEL:
				activity.updateSortLabel();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds the main list query from poemId, the uuid only when non-empty, the current sortOrder,
	 * the given page and a fixed pageSize of 10. The page and the incremental flag go to
	 * PoemArticleListListener2 so the response can be matched to its request.
	 */
	private void loadArticles(final int pageNo, final boolean incremental) {
		String requestUrl = "http://forum.example/api/article/poemArticleList.do";
		requestUrl = StringUtil.setUrlParam(requestUrl, "poemId", String.valueOf(poemId));
		String uuid = PushTokenHolder.getRegistrationId2(getApplicationContext());
		if (!TextUtils.isEmpty(uuid)) {
			requestUrl = StringUtil.setUrlParam(requestUrl, "uuid", uuid);
		}
		requestUrl = StringUtil.setUrlParam(requestUrl, "sort", String.valueOf(sortOrder));
		requestUrl = StringUtil.setUrlParam(requestUrl, "pageNo", "" + pageNo);
		requestUrl = StringUtil.setUrlParam(requestUrl, "pageSize", "10");

		PoemArticleListRequest listRequest = new PoemArticleListRequest(
				requestUrl, new PoemArticleListListener2(this, incremental, pageNo),
				new PoemArticleListErrorListener(this));
		// The shared tag lets onDestroy cancel this request.
		listRequest.setTag(requestHelper.tag);
		listRequest.enqueue();
	}

	/**
	 * Only the wonder list is requested here; the main list's first page comes from resetAndLoad
	 * when MSG_RESET_AND_LOAD is handled.
	 */
	final void refreshArticles() {
		requestWonderList();
	}

	/**
	 * Restarts paging: the loaded-page record is cleared, pageNo goes back to 1 and page 1 is
	 * requested.
	 */
	private void resetAndLoad() {
		requestHelper.loadedPages.clear();
		pageNo = 1;
		loadArticles(pageNo, true);
	}

	final void loadNextPage() {
		loadArticles(pageNo, true);
	}

	/**
	 * The wonder list query carries no sort or paging parameters, so a sort change only alters the
	 * main list that follows it.
	 */
	private void requestWonderList() {
		String requestUrl = "http://forum.example/api/article/poemArticleWonderList.do";
		requestUrl = StringUtil.setUrlParam(requestUrl, "poemId", String.valueOf(poemId));
		String uuid = PushTokenHolder.getRegistrationId2(getApplicationContext());
		if (!TextUtils.isEmpty(uuid)) {
			requestUrl = StringUtil.setUrlParam(requestUrl, "uuid", uuid);
		}
		PoemArticleListRequest listRequest = new PoemArticleListRequest(
				requestUrl, new PoemArticleHotListener(this),
				new PoemArticleErrorListener(this));
		listRequest.setTag(requestHelper.tag);
		listRequest.enqueue();
	}

	/**
	 * Switches between time order (2) and ascending order (3); any other current value also
	 * becomes 2. The whole screen is then reloaded, starting from the wonder list.
	 */
	private void toggleSort() {
		if (sortOrder == sortTime) {
			sortOrder = sortAscending;
		} else {
			sortOrder = sortTime;
		}
		sortChanged = true;
		refreshArticles();
	}

	/**
	 * Picks the icon and text for the current order, converts the text when traditional script is
	 * on, shows the label and posts HideLayoutRunnable to run after 5000 ms.
	 */
	private void updateSortLabel() {
		sortChanged = false;
		if (sortOrder == sortAscending) {
			sortButton.setImageResource(R.drawable.bar_poem_comment_sort_acs_slt);
			String text = getString(R.string.poem_article_sort_acs);
			if (useTraditional) {
				text = textConverter.unmapString(text);
			}
			sortTextView.setText(text);
		} else {
			sortButton.setImageResource(R.drawable.bar_poem_comment_sort_desc_slt);
			String text = getString(R.string.poem_article_sort_desc);
			if (useTraditional) {
				text = textConverter.unmapString(text);
			}
			sortTextView.setText(text);
		}
		sortTextView.setVisibility(View.VISIBLE);
		sortTextView.postDelayed(new HideLayoutRunnable(this), 5000);
	}

	/**
	 * A new dialog is built on each call, bound to this poem, with AddArticleCallback as its
	 * result listener.
	 */
	private void showAddDialog() {
		addArticleDialog = new PoemArticleAddDialog(PoemArticleActivity.this,
				poemId);
		addArticleDialog.setOnArticleAddedListener(new AddArticleCallback(this));
		addArticleDialog.show3();
	}

	/**
	 * The extra flag is passed to LoginActivity; the add dialog is not opened after login from
	 * here.
	 */
	private void openLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("bbs_param_login_close_flag", true);
		startActivity(intent);
	}

	/**
	 * The poem id is written into the article before it is parceled, so the detail screen receives
	 * it along with the poem name and the open-comment choice.
	 */
	void openDetail(PoemArticle article, boolean openComment) {
		article.setPoemId(poemId);

		Intent intent = new Intent(PoemArticleActivity.this,
				PoemArticleDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("param_poem_article", article);
		bundle.putString("param_poem_name", poemName);
		bundle.putBoolean("param_poem_article_open_comment", openComment);
		bundle.putBoolean("param_poem_open_flag", false);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Renders screenshotProvider's bitmap off the main thread, saves it as a JPEG at quality 100
	 * under the cache picture folder with a name taken from the current time to the second, then
	 * shares it on the main thread.
	 */
	class ShareBitmapTask extends AsyncTask<Void, Void, ShareBitmapInfo> {

		private SharePlatform platform;

		public ShareBitmapTask(SharePlatform platform) {
			super();
			this.platform = platform;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog != null) {
				progressDialog.show();
			}
		}

		@Override
		protected ShareBitmapInfo doInBackground(Void... params) {
			// screenshotProvider must be assigned before the task is executed.
			Bitmap bitmap = screenshotProvider.createBitmap();
			String filePath = AppState.cacheDir + "picture/";

			SimpleDateFormat formater = new SimpleDateFormat(
					"yyyy-MM-dd-HH-mm-ss");
			String fileName = formater.format(new Date());
			filePath = filePath + fileName + ".jpg";

			if (BitmapSaver.save(bitmap, new File(filePath), 100)) {
				ShareBitmapInfo shareInfo = new ShareBitmapInfo();
				shareInfo.bit = bitmap;
				shareInfo.filePath = filePath;
				return shareInfo;
			}
			return null;
		}

		@Override
		protected void onPostExecute(ShareBitmapInfo result) {
			super.onPostExecute(result);
			// The progress dialog stays up for QZONE and is closed for every other platform;
			// nothing is shared when saving failed and the result is null.
			if (progressDialog != null && platform != SharePlatform.QZONE) {
				progressDialog.dismiss();
			}

			if (result != null) {
				shareHelper.share(result.bit, result.filePath, this.platform);
			}
		}

	}

	/**
	 * With no connection, a toast is shown and the share dialog is not opened.
	 */
	final void showShareDialog(String content, String poem, String articleId) {
		if (!NetworkUtils.isConnected(PoemArticleActivity.this)) {
			showToast2(R.string.network_disabled);
			return;
		}

		ShareDialog dialog = new ShareDialog(PoemArticleActivity.this);
		dialog.setListener(new ShareArticleListener(this, content, poem, articleId));
		dialog.show();
	}

	/**
	 * Adapter over the articles list with two view types: header rows (type 0) and article rows
	 * (type 1).
	 */
	class ArticleAdapter extends BaseAdapter {
		final PoemArticleActivity activity = PoemArticleActivity.this;
		private final int groupViewType = 0;
		private final int articleViewType = 1;

		private ArticleAdapter() {
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		public PoemArticle getArticle(int position) {
			return articles.get(position);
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

		/**
		 * Group type 1 or 2 maps to the header type and everything else to the article type; for
		 * example, a row with group type 2 yields 0.
		 */
		@Override
		public int getItemViewType(int position) {
			PoemArticle article = getArticle(position);
			if (article.getGroupType() == wonderGroupType || article.getGroupType() == listGroupType) {
				return groupViewType;
			}
			return articleViewType;
		}

		/**
		 * Because getViewTypeCount and getItemViewType are consistent, the ListView only hands
		 * back a recycled view of the same type, so the tag cast matches the holder made for that
		 * type.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupViewHolder groupViewHolder = null;
			ArticleViewHolder articleViewHolder = null;
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case groupViewType:
					groupViewHolder = new GroupViewHolder();
					convertView = getLayoutInflater().inflate(
							R.layout.item_poem_article_group, parent, false);
					groupViewHolder.groupNameView = (TextView) convertView
							.findViewById(R.id.group_text);
					TypefaceManager.applyTypeface(getApplicationContext(),
							groupViewHolder.groupNameView);
					convertView.setTag(groupViewHolder);
					break;
				case articleViewType:
					articleViewHolder = new ArticleViewHolder();
					convertView = getLayoutInflater().inflate(
							R.layout.item_poem_article, parent, false);
					articleViewHolder.portraitView = (CircleImageView) convertView
							.findViewById(R.id.article_portrait);
					articleViewHolder.nicknameView = (TextView) convertView
							.findViewById(R.id.article_nickname);
					articleViewHolder.timeView = (TextView) convertView
							.findViewById(R.id.article_time);
					articleViewHolder.commentCountView = (TextView) convertView
							.findViewById(R.id.article_comment_count_btn);
					articleViewHolder.praiseCountView = (TextView) convertView
							.findViewById(R.id.article_praise_count_text);
					articleViewHolder.replyButton = (ImageButton) convertView
							.findViewById(R.id.article_reply_btn);
					// The reply button is hidden and the share button shown once per inflated row;
					// bind-time code does not change either.
					articleViewHolder.replyButton.setVisibility(View.GONE);
					articleViewHolder.contentView = (TextView) convertView
							.findViewById(R.id.article_content);
					articleViewHolder.shareButton = (ImageView) convertView
							.findViewById(R.id.article_share_btn);
					articleViewHolder.shareButton.setVisibility(View.VISIBLE);
					TypefaceManager.applyTypeface(getApplicationContext(),
							articleViewHolder.nicknameView,
							articleViewHolder.timeView,
							articleViewHolder.commentCountView,
							articleViewHolder.praiseCountView,
							articleViewHolder.contentView);
					convertView.setTag(articleViewHolder);
					break;
				default:
					break;
				}

			} else {
				switch (type) {
				case groupViewType:
					groupViewHolder = (GroupViewHolder) convertView.getTag();
					break;
				case articleViewType:
					articleViewHolder = (ArticleViewHolder) convertView.getTag();
					break;
				default:
					break;
				}
			}
			PoemArticle article = getArticle(position);
			switch (type) {
			case groupViewType:
				if (article.getGroupType() == wonderGroupType || article.getGroupType() == listGroupType) {
					String groupName = article.getGroupName();
					if (useTraditional) {
						groupName = textConverter.unmapString(groupName);
					}
					groupViewHolder.groupNameView.setText(groupName);
				}
				break;
			case articleViewType:
				String nickname = article.getCreatedNickname();
				if (useTraditional) {
					nickname = textConverter.unmapString(nickname);
				}
				articleViewHolder.nicknameView.setText(nickname);

				// Prefers the small portrait URL; when it is empty it falls back to the full
				// portrait with the thumbnail suffix added, and shows the app icon until the image
				// loads.
				String portraitStr = !TextUtils.isEmpty(article.getCreatedSportrait())
				                  ? article.getCreatedSportrait()
						          : ImageLoaderHelper.appendThumbnailSuffix(article.getCreatedPortrait());
				ImageLoaderHelper.getInstance(getApplicationContext()).displayCircleImage(portraitStr,
						articleViewHolder.portraitView, R.drawable.ic_launcher);
				String createdTime = CommonUtils.formatRelativeTime(article.getCreatedTime(), 
						getApplicationContext());
				articleViewHolder.timeView.setText(createdTime);

				String content = article.getContent();
				if (useTraditional) {
					content = textConverter.unmapString(content);
				}
				articleViewHolder.contentView.setText(content);

				articleViewHolder.praiseCountView.setText(String.valueOf(article.getPraise()));
				Drawable praiseDrawable = null;
				// Status 1 means the user has already praised this article; any other value shows
				// the normal icon.
				if (article.getPraiseStatus() == 1) {
					// 已经点过赞
					praiseDrawable = getResources().getDrawable(R.drawable.poem_like_pressed);
				} else {
					// 没点赞
					praiseDrawable = getResources().getDrawable(R.drawable.poem_like_normal);
				}
				// setCompoundDrawables draws nothing useful without bounds, so they are set to the
				// drawable's minimum size.
				praiseDrawable.setBounds(0, 0, praiseDrawable.getMinimumWidth(),
						praiseDrawable.getMinimumHeight());
				articleViewHolder.praiseCountView.setCompoundDrawables(praiseDrawable, null, null, null);
				// Listeners are rebuilt on each bind so a recycled row acts on its current
				// article; the position passed here is what onSuccess later hands back to
				// updatePraise.
				articleViewHolder.praiseCountView.setOnClickListener(
						new PraiseClickListener(this, article, position));

				articleViewHolder.commentCountView.setText(String.valueOf(article.getComment()));
				articleViewHolder.commentCountView.setOnClickListener(
						new ArticleActionClickListener(this, article));
				articleViewHolder.shareButton.setOnClickListener(
						new ReplyClickListener(this, article));
				break;

			default:
				break;
			}
			return convertView;
		}
	}

	private class GroupViewHolder {
		TextView groupNameView;
	}

	private class ArticleViewHolder {
		CircleImageView portraitView;
		TextView nicknameView;
		TextView timeView;
		TextView contentView;
		ImageView shareButton;
		TextView commentCountView;
		TextView praiseCountView;
		ImageButton replyButton;
	}

	/**
	 * Returns true as soon as any row is the list header; an empty list gives false.
	 */
	final boolean hasListGroup() {
		boolean result = false;
		for (PoemArticle article : articles) {
			if (article.getGroupType() == listGroupType) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Status 1 marks the article praised and adds one, after lifting a negative count to 0 (for
	 * example -3 becomes 1). Status -1 unmarks it and subtracts one with a floor of 0 (0 stays 0).
	 * Other statuses change nothing but still refresh the list; positions out of range are
	 * ignored.
	 */
	private void updatePraise(int position, int praiseStatus) {
		if (position >= 0 && position < articles.size()) {
			PoemArticle article = articles.get(position);
			if (praiseStatus == 1) {
				article.setPraiseStatus(1);
				int praise = article.getPraise();
				if (praise < 0) {
					praise = 0;
				}
				praise++;
				article.setPraise(praise);
			} else if (praiseStatus == -1) {
				article.setPraiseStatus(0);
				int praise = article.getPraise();
				praise--;
				if (praise < 0) {
					praise = 0;
				}
				article.setPraise(praise);
			}
			articleAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFailure(int errCode) {
		switch (errCode) {
		case 1:
			String message = getString(R.string.bbs_praise_failed);
			if (useTraditional) {
				message = textConverter.unmapString(message);
			}
			showToast(message);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(int status, int position) {
		updatePraise(position, status);
	}

	@Override
	public void onClick(View view) {
		// Adding an article requires a logged-in account; otherwise the login screen is opened.
		switch (view.getId()) {
		case R.id.poem_article_back:
			finish();
			break;
		case R.id.poem_article_sort_btn:
			toggleSort();
			ErrorLogger.onEvent(this, "poem_detail_article_sort_click");
			break;
		case R.id.poem_article_add_btn:
			if (!userManager.isLoggedIn()) {
				openLogin();
			} else {
				showAddDialog();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Rewrites the current text of the four labels: unmapString when traditional is on, mapString
	 * otherwise. Each call converts whatever is shown at that moment.
	 */
	private void applyFitsSystemWindows(boolean traditional) {
		String title = poemNameView.getText().toString();
		if (traditional) {
			title = textConverter.unmapString(title);
		} else {
			title = textConverter.mapString(title);
		}
		poemNameView.setText(title);

		title = emptyView.getText().toString();
		if (traditional) {
			title = textConverter.unmapString(title);
		} else {
			title = textConverter.mapString(title);
		}
		emptyView.setText(title);

		title = writeTextView.getText().toString();
		if (traditional) {
			title = textConverter.unmapString(title);
		} else {
			title = textConverter.mapString(title);
		}
		writeTextView.setText(title);

		title = sortTextView.getText().toString();
		if (traditional) {
			title = textConverter.unmapString(title);
		} else {
			title = textConverter.mapString(title);
		}
		sortTextView.setText(title);
	}

	@Override
	public void update(Observable observable, Object data) {
		TypefaceManager.applyTypeface(getApplicationContext(), poemNameView,
				emptyView, writeTextView, sortTextView);
		SettingsEvent event = (SettingsEvent) data;
		if (event != null) {
			if (event.getType() == 1) {
				useTraditional = true;
				applyFitsSystemWindows(true);
			} else {
				useTraditional = false;
				applyFitsSystemWindows(false);
			}
		}

		final int position = articleListView.getFirstVisiblePosition();
		articleListView.setAdapter(null);
		articleListView.setAdapter(articleAdapter);
		if (position > 0) {
			articleListView.setSelection(position);
		}
	}

	private class DeleteArticleReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Only the delete action is handled; intents with an empty article id are ignored.
			if (intent.getAction().equals(
					"com.kk.poem.action.broadcast_delete_poem_article")) {

				String articleId = intent
						.getStringExtra("param_poem_article_id");
				if (!TextUtils.isEmpty(articleId)) {
					removeArticle(articleId);
				}
			}
		}
	}

	/**
	 * Scans from the last index down to 1 so removals never shift indexes still to be visited,
	 * skips both header kinds and removes every article row whose id matches.
	 */
	private void removeArticle(String articleId) {
		if (TextUtils.isEmpty(articleId) || articles.isEmpty()) {
			return;
		}

		boolean hasDelete = false;
		for (int i = articles.size() - 1; i > 0; i--) {
			PoemArticle poemArticle = articles.get(i);
			if (poemArticle.getGroupType() == wonderGroupType) {
				continue;
			}
			if (poemArticle.getGroupType() == listGroupType) {
				continue;
			}

			if (poemArticle.getArticleId().equals(articleId)) {
				hasDelete = true;
				articles.remove(i);
			}
		}

		if (!hasDelete) {
			return;
		}

		// If the only row left is the list header, the list is cleared so the empty view takes
		// over.
		if (articles.size() == 1) {
			PoemArticle listPoemArticle = articles.get(0);
			if (listPoemArticle.getGroupType() == listGroupType) {
				articles.clear();
				articleAdapter.notifyDataSetChanged();
			}
		} else if (articles.size() > 1) {
			// Finds the wonder and list header indexes, stopping once both are found.
			int size = articles.size();
			int hotIndex = -1;
			int listIndex = -1;
			int curruentIndex = 0;
			for (curruentIndex = 0; curruentIndex < size; curruentIndex++) {
				PoemArticle poemArticle = articles.get(curruentIndex);
				if (poemArticle.getGroupType() == wonderGroupType) {
					hotIndex = curruentIndex;
				}
				if (poemArticle.getGroupType() == listGroupType) {
					listIndex = curruentIndex;
				}

				if (hotIndex >= 0 && listIndex >= 0) {
					break;
				}
			}

			// drop the wonder header when no wonder article is left under it
			if (hotIndex >= 0 && listIndex > 0) {
				// Example: rows [wonder header, list header, article] give hotIndex 0 and
				// listIndex 1, so the wonder header at index 0 is removed, leaving [list header,
				// article].
				if (listIndex > hotIndex) {
					if (hotIndex + 1 == listIndex) {
						articles.remove(hotIndex);
					}
				}
			}
			articleAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Local broadcasts stay inside this app's process.
	 */
	private void registerDeleteReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.kk.poem.action.broadcast_delete_poem_article");
		deleteReceiver = new DeleteArticleReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(
				deleteReceiver, intentFilter);
	}
	
	/**
	 * The null check covers the early finish in onCreate, where the receiver was never registered.
	 */
	private void unregisterDeleteReceiver() {
		if (deleteReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					deleteReceiver);
		}
	}

}
