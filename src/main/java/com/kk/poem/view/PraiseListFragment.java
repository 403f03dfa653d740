/*
 * Shows a paged list of praise messages, fetched from one of two endpoints chosen by type, and
 * opens articles or user screens from it. A refresh resets to page 1 and replaces the list;
 * load-more raises the page and appends. PraiseResponseListener fills the shared praises list, and
 * PraiseErrorListener undoes a failed page step. PraiseAdapter draws each row from praises,
 * swapping in a cached poem title for poem topics and converting text when enabled. TYPE_PRAISE
 * refreshes as soon as its view exists; either type also refreshes the first time it becomes
 * visible to the user.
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
import com.kk.poem.activity.BBSArticleDetailActivity;
import com.kk.poem.activity.MineInfoActivity;
import com.kk.poem.activity.NetUserInfoActivity;
import com.kk.poem.activity.PoemArticleDetailActivity;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.dao.PoemDao;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.history.cache.PoemCache;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.net.netbean.Article;
import com.kk.poem.net.netbean.MessagePraiseRet;
import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.net.request.MessagePraiseRequest;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;

import java.io.IOException;
import java.util.ArrayList;

public class PraiseListFragment extends BaseFragment {

	private static final String PRAISE_LIST_PATH = "api/message/praiseMsgList.do";

	private static final String POEM_PRAISE_LIST_PATH = "api/message/poemPraiseMsgList.do";

	public static final int TYPE_PRAISE = 1;

	public static final int TYPE_POEM_PRAISE = 2;

	MultiListView listView;

	PraiseAdapter adapter;

	/**
	 * Backing list for PraiseAdapter; PraiseResponseListener clears it on a refresh and adds each
	 * returned page to its end.
	 */
	ArrayList<MessagePraiseRet.MessagePraise> praises = new ArrayList<MessagePraiseRet.MessagePraise>();

	/**
	 * TYPE_PRAISE or TYPE_POEM_PRAISE, set through setType before the view loads; it picks the
	 * endpoint and the kind of detail screen opened on a click.
	 */
	int type;

	/**
	 * Cleared the first time the fragment becomes visible, so setUserVisibleHint starts at most
	 * one refresh.
	 */
	private boolean needsLoad = true;

	public PraiseListFragment() {

	}

	/**
	 * Pull-to-refresh entry: restarts at page 1 with append off, so the response replaces the
	 * whole list.
	 */
	final void reload() {
		pageNo = 1;
		loadPage(pageNo, false);
	}

	/**
	 * Adds pageNo and a fixed page size of 10 to the endpoint for the current type; for example, a
	 * load-more after page 2 sends pageNo 3 with pageSize 10. The append flag travels to the
	 * response listener, which uses it to add to praises or replace it.
	 */
	private void loadPage(int currentPage, boolean append) {
		String fullPath = "";
		if (type == TYPE_PRAISE) {
			fullPath = "http://forum.example/" + PRAISE_LIST_PATH;
		} else if (type == TYPE_POEM_PRAISE) {
			fullPath = "http://forum.example/" + POEM_PRAISE_LIST_PATH;
		}
		fullPath = StringUtil.setUrlParam(fullPath, "pageNo",
				currentPage + "");
		fullPath = StringUtil.setUrlParam(fullPath, "pageSize", "10");

		MessagePraiseRequest req = new MessagePraiseRequest(fullPath,
				new PraiseResponseListener(this, append),
				new PraiseErrorListener(this));
		req.setRequestTag(this.requestTag);
		req.enqueue();
	}

	/**
	 * Calls back into the adapter whenever poemCache reports a poem, so getView runs again and can
	 * pick up that poem's title.
	 */
	private PoemCache.PoemLoadListener cacheListener = new CacheUpdateListener(
			this);
	private PoemCache poemCache;

	private FontConverter dbHelper;

	/**
	 * Fixed in onCreate; when true, getView passes each row's title text through
	 * dbHelper.unmapString.
	 */
	private boolean convertEnabled;

	/**
	 * Must run before any refresh, since the response and error listeners use listView and
	 * adapter.
	 */
	private void initViews(View v) {
		listView = (MultiListView) v
				.findViewById(R.id.bbs_message_praise_list);
		listView.setOnItemClickListener(new PraiseItemClickListener(this));
		listView.setOnRefreshListener(new PraiseRefreshListener(this));
		adapter = new PraiseAdapter();
		listView.setAdapter(adapter);

		TextView titleView = (TextView) v
				.findViewById(R.id.bbs_message_praise_title);
		TypefaceManager.applyTypeface(getActivity(), titleView);
	}

	void openArticleDetail(Article article) {
		Intent i = new Intent(this.getActivity(), BBSArticleDetailActivity.class);
		Bundle params = new Bundle();
		params.putBoolean("bbs_param_topic_open_flag", true);
		params.putParcelable("bbs_param_article", article);
		i.putExtras(params);
		this.startActivity(i);
	}

	void openPoemArticleDetail(PoemArticle article) {
		Intent i = new Intent(this.getActivity(), PoemArticleDetailActivity.class);
		Bundle params = new Bundle();
		params.putParcelable("param_poem_article", article);
		i.putExtras(params);
		this.startActivity(i);
	}

	/**
	 * An empty user id does nothing. The signed-in user's own id opens MineInfoActivity with no
	 * extras; any other id opens NetUserInfoActivity with the id and, when present, the nickname
	 * and portrait.
	 */
	final void openUserInfo(String user, String name, String portrait) {
		if (!TextUtils.isEmpty(user)) {

			UserInfoStore store = AccountManager.getInstance(
					getActivity()).getUserInfo();
			if (store != null && user.equals(store.getUserId())) {
				Intent intent = new Intent(getActivity(),
						MineInfoActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(),
						NetUserInfoActivity.class);
				intent.putExtra("bbs_param_user_id", user);
				if (!TextUtils.isEmpty(name)) {
					intent.putExtra("bbs_param_user_nickname", name);
				}
				if (!TextUtils.isEmpty(portrait)) {
					intent.putExtra("bbs_param_user_portrait", portrait);
				}
				startActivity(intent);
			}
		}

	}

	/**
	 * The page number goes up before the request is sent; PraiseErrorListener steps it back if it
	 * fails.
	 */
	final void loadNextPage() {
		pageNo++;
		loadPage(pageNo, true);
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbHelper = FontConverter.getInstance(getActivity().getApplicationContext());
		try {
			dbHelper.loadTable();
		} catch (IOException e) {
			// The failure is only logged, tagged with this method's source position, and onCreate
			// carries on.
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			ErrorLogger.log(ste.getFileName() + ":" + ste.getLineNumber(),
					e.toString());
		}
		// Conversion is turned on only when the traditional-script setting (NetworkUtils2) is on at
		// creation time, and it is not checked again later.
		if (NetworkUtils2.isTraditionalChinese(getActivity())) {
			convertEnabled = true;
		} else {
			convertEnabled = false;
		}

		// Created before any row is drawn, since getView reads it for poem topics.
		poemCache = new PoemCache(getActivity());
		poemCache.setListener(cacheListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mine_message_praise_fragment, null);
		initViews(v);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Only the TYPE_PRAISE page loads as soon as its view exists; the poem page waits for
		// setUserVisibleHint.
		if (type == TYPE_PRAISE && listView != null) {
			listView.startRefresh();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// needsLoad is cleared even when listView is still null, so this path starts at most one
		// refresh.
		if (isVisibleToUser && needsLoad) {
			needsLoad = false;
			if (listView != null) {
				listView.startRefresh();
			}
		}
	}

	/**
	 * Views of one list row, cached in the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	private class ViewHolder {
		CircleImageView avatar;

		TextView nameView;

		TextView timeView;

		TextView titleView;
	}

	/**
	 * Reads straight from praises, so each change to that list needs notifyDataSetChanged before
	 * the list shows it.
	 */
	class PraiseAdapter extends BaseAdapter {

		// enclosing fragment, reached by the per-item click listeners
		final PraiseListFragment owner = PraiseListFragment.this;

		public MessagePraiseRet.MessagePraise getPraise(int position) {
			return praises.get(position);
		}

		@Override
		public int getCount() {
			return praises.size();
		}

		@Override
		public Object getItem(int position) {
			return getPraise(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its views cached once, with the typeface applied only
			// then; a recycled row reuses the holder stored in its tag.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.praise_list_item, null);
				holder = new ViewHolder();
				holder.avatar = (CircleImageView) convertView
						.findViewById(R.id.bbs_praise_item_portrait);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.bbs_praise_item_name);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.bbs_praise_item_time);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.bbs_praise_item_ref_title);
				convertView.setTag(holder);
				TypefaceManager.applyTypeface(getActivity(), holder.nameView,
						holder.timeView, holder.titleView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MessagePraiseRet.MessagePraise praise = getPraise(position);
			holder.nameView.setText(praise.getCreatedNickname());
			String timeString = CommonUtils.formatRelativeTime(
					praise.getCreatedTime(), getActivity());
			holder.timeView.setText(timeString);
			// The avatar uses the small portrait URL when there is one; otherwise it uses the full
			// portrait with ImageLoaderHelper's thumbnail suffix appended.
			String imgUrl = praise.getCreatedSportrait();
			if (!TextUtils.isEmpty(imgUrl)) {
				imgUrl = praise.getCreatedSportrait();
			} else {
				imgUrl = ImageLoaderHelper.appendThumbnailSuffix(praise
						.getCreatedPortrait());
			}
			ImageLoaderHelper.getInstance(getActivity()).displayCircleImage(
					imgUrl, holder.avatar, R.drawable.ic_launcher);
			String eaged = praise.getContent();
			// For topic type 4 with a positive poem id, the cached poem's title replaces the
			// content, but only when the cache returns a record with a non-empty title; otherwise
			// the content stays.
			if (praise.getTopicType() == 4
					&& praise.getPoemId() > 0) {
				PoemDao.PoemRecord record = poemCache.getPoem(praise.getPoemId());
				if (record != null && !TextUtils.isEmpty(record.title)) {
					eaged = record.title;
				}
			}
			// Conversion runs after the title is chosen, so a cached poem title is converted too.
			String first = convertEnabled ? dbHelper
					.unmapString(eaged) : eaged;
			holder.titleView.setText(first);
			// A new listener is set on each bind, so a recycled row's avatar opens the user of the
			// praise it shows now.
			holder.avatar.setOnClickListener(new PraiseUserClickListener(this,
					praise));
			return convertView;
		}
	}

}
