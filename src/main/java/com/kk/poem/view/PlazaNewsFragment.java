/*
 * Shows a paged feed of forum events in a pull-to-refresh list and opens the matching group, topic
 * or poetry screen when a row is tapped. A refresh requests page 1, and a load-more requests the
 * current pageNo. The request's listeners receive this fragment, and NewsAdapter renders whatever
 * newsList holds. onCreate loads the FontConverter table that later calls to unmapString rely on
 * whenever isLoggedIn is set. The automatic first refresh runs once, from whichever of
 * setUserVisibleHint or onCreateView first sees the fragment visible with its list view created.
 */
package com.kk.poem.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.activity.BBSTopicDetailActivity;
import com.kk.poem.activity.BBSViewGroupActivity;
import com.kk.poem.activity.BBSViewPoetryActivity;
import com.kk.poem.activity.LoginActivity;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.net.netbean.FriendNewsResp;
import com.kk.poem.net.netbean.Group;
import com.kk.poem.net.netbean.Topic;
import com.kk.poem.net.request.FriendNewsRequest;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;

import java.io.IOException;
import java.util.ArrayList;

public class PlazaNewsFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "PlazaNewsFragment";

	/**
	 * Path appended to the forum host in loadNews, where pageNo and pageSize are added as query
	 * parameters.
	 */
	private static final String EVENT_LIST_URL = "api/event/list.do";

	/**
	 * Created in onCreateView and null before that; setUserVisibleHint checks for null before
	 * refreshing.
	 */
	MultiListView listView;

	View emptyView;

	NewsAdapter adapter;

	/** 是否需要转换显示文字  */
	boolean isLoggedIn;

	/** 文字转换器  */
	FontConverter dataManager;

	/**
	 * Backing list for NewsAdapter; a row's position is its index here, and the list order is the
	 * row order.
	 */
	ArrayList<FriendNewsResp.FriendNewsInfo> newsList = new ArrayList<FriendNewsResp.FriendNewsInfo>();

	/**
	 * Cleared by the first automatic refresh, so later visibility changes do not refresh again.
	 */
	private boolean firstVisible = true;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The list auto-refreshes only the first time the page becomes visible. If the view does
		// not exist yet, the refresh waits until the view is created.
		if (isVisibleToUser && firstVisible && listView != null) {
			firstVisible = false;
			listView.autoRefresh();
		}
	}

	/**
	 * Reads newsList from the enclosing fragment directly, so a change to that list shows only
	 * after the adapter is notified or set again.
	 */
	class NewsAdapter extends BaseAdapter {
		private NewsAdapter() {
		}

		public FriendNewsResp.FriendNewsInfo getNews(int position) {
			return newsList.get(position);
		}

		@Override
		public int getCount() {
			return newsList.size();
		}

		@Override
		public Object getItem(int position) {
			return getNews(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position itself, so an id does not follow an item when the list is
			// reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewsViewHolder holder = null;
			// A row is inflated only when no recycled view is passed in. The one-time setup (event
			// layout shown, reply description hidden, typeface applied) is done here and kept with
			// the holder in the view's tag.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.bbs_topic_item, parent, false);
				holder = new NewsViewHolder();
				holder.typeText = (TextView) convertView.findViewById(R.id.bbs_topic_item_type_text);
				holder.titleText = (TextView) convertView.findViewById(R.id.bbs_topic_item_title_text);
				holder.contentText = (TextView) convertView.findViewById(R.id.bbs_topic_item_content_text);
				holder.eventLayout = (View) convertView.findViewById(R.id.bbs_topic_item_event_layout);
				holder.replyNamesText = (TextView) convertView.findViewById(R.id.bbs_topic_item_event_reply_names_text);
				holder.replyNamesDesc = (TextView) convertView.findViewById(R.id.bbs_topic_item_event_reply_names_desc);
				holder.replyCountText = (TextView) convertView.findViewById(R.id.bbs_topic_item_replycount_text);
				holder.viewCountText = (TextView) convertView.findViewById(R.id.bbs_topic_item_viewcount_text);
				holder.portrait = (CircleImageView) convertView.findViewById(R.id.bbs_topic_item_portrait);
				holder.authorText = (TextView) convertView.findViewById(R.id.bbs_topic_item_author_text);

				holder.eventLayout.setVisibility(View.VISIBLE);
				holder.replyNamesDesc.setVisibility(View.GONE);
				TypefaceManager.applyTypeface(getActivity(), holder.typeText, holder.titleText,
						holder.contentText, holder.replyNamesText, holder.replyNamesDesc, holder.replyCountText,
						holder.viewCountText, holder.authorText);
				convertView.setTag(holder);
			} else {
				holder = (NewsViewHolder) convertView.getTag();
			}
			// Every view below is set on each call, because a recycled row still shows the values
			// of the item it displayed last.
			FriendNewsResp.FriendNewsInfo info = getNews(position);

			// 事件类型：1创建话题 2创建译诗 3创建圈子帖子 4回复话题 5更新译诗 6回复圈子帖子 7加入圈子
			int event = info.getEvent();

			// The topic title is shown first. For events 6 and 7 with a non-empty group name, the
			// group name replaces it.
			String title = info.getTopicTitle();
			if (isLoggedIn) {
				title = dataManager.unmapString(title);
			}
			holder.titleText.setText(title);// topic标题

			if ((event == 6 || event == 7)
					&& !TextUtils.isEmpty(info.getGroupName())) {
				String groupTitle = info.getGroupName();
				if (isLoggedIn) {
					groupTitle = dataManager.unmapString(groupTitle);
				}
				holder.titleText.setText(groupTitle);// 如果是回复圈子帖子或者加入圈子，显示圈子名称
			}

			// Starts as the unknown-event text, so any event outside 1 to 7 keeps it.
			String replyNamesTextString = getString(R.string.bbs_friend_news_unknown);

			// Cleared first so a recycled row does not keep old content when a branch below sets
			// nothing, for example event 4 with empty article content.
			holder.contentText.setText("");
			if (event == 1) {
				replyNamesTextString = getString(R.string.bbs_friend_news_create_topic);
				holder.contentText.setText(info.getTopicDesc());
			} else if (event == 2) {
				replyNamesTextString = getString(R.string.bbs_friend_news_create_poetry);
				// When the content is empty, contentText keeps the empty text set above.
				if (!TextUtils.isEmpty(info.getArticleContent())) {
					holder.contentText.setText(info.getArticleContent());
				}
			} else if (event == 3) {
				replyNamesTextString = getString(R.string.bbs_friend_news_create_group_topic);
				holder.contentText.setText(info.getTopicDesc());
			} else if (event == 4) {
				replyNamesTextString = getString(R.string.bbs_friend_news_reply_topic);
				if (!TextUtils.isEmpty(info.getArticleContent())) {
					holder.contentText.setText(info.getArticleContent());
				}
			} else if (event == 5) {
				replyNamesTextString = getString(R.string.bbs_friend_news_update_poetry);
				if (!TextUtils.isEmpty(info.getArticleContent())) {
					holder.contentText.setText(info.getArticleContent());
				}
			} else if (event == 6) {
				replyNamesTextString = getString(R.string.bbs_friend_news_reply_group_topic);
				if (!TextUtils.isEmpty(info.getArticleContent())) {
					holder.contentText.setText(info.getArticleContent());
				}
			} else if (event == 7) {
				replyNamesTextString = getString(R.string.bbs_friend_news_join_group);
				if (!TextUtils.isEmpty(info.getGroupDesc())) {
					holder.contentText.setText(info.getGroupDesc());
				}
			} else {// 未知event
				holder.contentText.setText("");
			}

			// Conversion runs before formatting, so only the template passes through unmapString
			// and the nickname goes in unchanged.
			if (isLoggedIn) {
				replyNamesTextString = dataManager.unmapString(replyNamesTextString);
			}

			// String.format puts the nickname into the template; if the template has no format
			// specifier, the extra argument is ignored.
			replyNamesTextString = String.format(replyNamesTextString, info.getNickname());

			holder.replyNamesText.setText(replyNamesTextString);
			// Events above 7 also show the formatted unknown-event text as content. For example,
			// event 9 shows the same text in both views, while an event of 0 or below keeps empty
			// content.
			if (event > 7) {
				holder.contentText.setText(replyNamesTextString);
			}

			// 头像
			String portrait = !TextUtils.isEmpty(info.getCreatedSportrait()) ? info.getCreatedSportrait() : info
					.getCreatedPortrait();
			// Prefers getCreatedSportrait and falls back to getCreatedPortrait when it is empty;
			// ic_launcher is the placeholder.
			ImageLoaderHelper.getInstance(getActivity()).displayCircleImage(portrait, holder.portrait,
					R.drawable.ic_launcher);

			holder.authorText.setText(info.getCreatedNickname()); // 作者名字
			holder.replyCountText.setText(String.valueOf(info.getTopicReply())); // 更新评论数
			holder.viewCountText.setText(String.valueOf(info.getTopicView())); // 更新浏览数

			// Made visible on every call, because an earlier row with an unknown event may have
			// hidden it in this recycled view.
			holder.typeText.setVisibility(View.VISIBLE);
			// 根据事件类型显示话题类型
			if (event == 1
					|| event == 4) {
				// The normal and group labels are set by resource id and are not passed through
				// unmapString; only the poetry label below is.
				holder.typeText.setText(R.string.bbs_topic_type_normal);
			} else if (event == 2 ||
					event == 5) {
				String topicTypeText = getString(R.string.bbs_topic_type_poetry);
				if (isLoggedIn) {
					topicTypeText = dataManager.unmapString(topicTypeText);
				}
				holder.typeText.setText(topicTypeText);
			} else if (event == 3 ||
					event == 6 ||
					event == 7) {
				holder.typeText.setText(R.string.bbs_topic_type_group);
			} else {
				holder.typeText.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * 加载动态列表
	 */
	private void loadNews(int pageNo, final boolean isLoadMore) {
		// Builds the URL with the page number and a fixed page size of 10. It then enqueues a
		// request whose listeners get this fragment, the append flag and the page.
		String url = "http://forum.example/" + EVENT_LIST_URL;
		url = StringUtil.setUrlParam(url, "pageNo", pageNo + "");
		url = StringUtil.setUrlParam(url, "pageSize", "10");
		FriendNewsRequest request = new FriendNewsRequest(
				url,
				new FriendNewsResponseListener(this, isLoadMore, pageNo),
				new FriendNewsErrorListener(this));
		request.enqueue();

	}

	/**
	 * Sends the group to BBSViewGroupActivity as a Parcelable under bbs_param_group. openTopic and
	 * openPoetry do the same under bbs_param_topic.
	 */
	void openGroup(Group group) {
		Intent intent = new Intent(getActivity(), BBSViewGroupActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("bbs_param_group", group);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	void openTopic(Topic topic) {
		Intent intent = new Intent(getActivity(), BBSTopicDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("bbs_param_topic", topic);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * True only when the fragment is added and has an activity; when it is false, calls such as
	 * getString are not usable.
	 */
	final boolean isViewAttached() {
		return isAdded() && getActivity() != null;
	}

	/**
	 * Clears counters and resets pageNo to 1 before loading, so the request fetches the first page
	 * with append off.
	 */
	final void refresh() {
		counters.clear();
		pageNo = 1;
		loadNews(pageNo, false);
	}

	void openPoetry(Topic topic) {
		Intent intent = new Intent(getActivity(), BBSViewPoetryActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("bbs_param_topic", topic);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Requests the page currently in pageNo with append on; pageNo itself is not changed here.
	 */
	final void loadMore() {
		loadNews(pageNo, true);
	}

	/**
	 * Holds a row's child views in its tag, so getView looks them up only once for each inflated
	 * row.
	 */
	private class NewsViewHolder {
		TextView typeText;
		TextView titleText;
		TextView contentText;
		TextView replyNamesText;
		TextView replyNamesDesc;
		View eventLayout;
		CircleImageView portrait;
		TextView authorText;
		TextView replyCountText;
		TextView viewCountText;
	}

	/**
	 * The login screen is started from the host activity, with the close flag extra set to true.
	 */
	private void openLogin() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		intent.putExtra("bbs_param_login_close_flag", true);
		getActivity().startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.emptyView_login_btn) {
			openLogin();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载字体
		dataManager = FontConverter.getInstance(getActivity().getApplicationContext());
		// The table is loaded here, before onCreateView and getView call unmapString. A failed
		// load is logged with the file and line of this method and does not stop creation.
		try {
			dataManager.loadTable();
		} catch (IOException e) {
			StackTraceElement[] el = new Throwable().getStackTrace();
			ErrorLogger.log(el[0].getFileName() + ":" + el[0].getLineNumber(), e.toString());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout parameters are not resolved against a
		// container.
		View view = inflater.inflate(R.layout.fragment_plaza_news_friend, null);

		listView = (MultiListView) view.findViewById(R.id.bbs_plaza_friend_news);
		// A pull-down calls refresh and a pull-up calls loadMore, both through
		// PlazaRefreshListener.
		listView.setOnRefreshListener(new PlazaRefreshListener(this));
		listView.setOnItemClickListener(new PlazaItemClickListener(this));

		emptyView = view.findViewById(R.id.emptyView);
		TextView emptyText = (TextView) emptyView.findViewById(R.id.emptyView_text);
		TypefaceManager.applyTypeface(getActivity(), emptyText);
		ImageButton emptyBtn = (ImageButton) emptyView.findViewById(R.id.emptyView_login_btn);
		emptyBtn.setOnClickListener(this);

		// isLoggedIn follows NetworkUtils2.useTraditional. When it is true, the shown strings pass
		// through dataManager.unmapString.
		if (NetworkUtils2.useTraditional(getActivity())) {
			isLoggedIn = true;
		} else {
			isLoggedIn = false;
		}

		TypefaceManager.applyTypeface(getActivity(), emptyText);
		if (isLoggedIn) {
			String emptyTextString = getString(R.string.bbs_not_login_tips);
			emptyText.setText(dataManager.unmapString(emptyTextString));
		}

		adapter = new NewsAdapter();
		listView.setAdapter(adapter);
		// Covers a fragment that became visible before its view existed, when setUserVisibleHint
		// could not yet refresh.
		if (getUserVisibleHint() && firstVisible) {
			firstVisible = false;
			listView.autoRefresh();
		}

		return view;
	}
}
