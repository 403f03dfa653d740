/*
 * Shows a paged, pull-to-refresh list of topic events fetched over the network. The list's refresh
 * listener calls refresh() and loadMore(), which call loadTopicEvents. Its request passes the
 * reply to TopicEventResponseListener or TopicEventErrorListener, and these fill topicEvents,
 * advance pageNo, record pages in counters and update the adapter and empty view. The adapter
 * draws each event into a recycled row. A row click builds a Topic and opens either the poem view
 * or the topic detail screen.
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

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.activity.BBSTopicDetailActivity;
import com.kk.poem.activity.BBSViewPoetryActivity;
import com.kk.poem.activity.LoginActivity;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.net.netbean.Topic;
import com.kk.poem.net.netbean.TopicEventRet;
import com.kk.poem.net.netbean.TopicEventRet.TopicEvent;
import com.kk.poem.net.request.TopicEventRequest;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlazaTopicNewsFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "PlazaTopicNewsFragment";
	private static final String TOPIC_EVENT_LIST_URL = "api/event/topicEventList.do";

	/**
	 * These package-visible fields are read and written by the response, error and click
	 * listeners.
	 */
	MultiListView topicListView;
	View emptyView;
	TopicEventAdapter adapter;
	/**
	 * Backing list for the adapter; it is cleared on a non-appending reply and extended by each
	 * page that returns data.
	 */
	ArrayList<TopicEvent> topicEvents = new ArrayList<TopicEvent>();

	/**
	 * Set from isTraditionalChinese in onCreateView; when true, titles, descriptions and most
	 * resource strings pass through converter.unmapString before display.
	 */
	boolean isLoggedIn;
	FontConverter converter;

	/**
	 * Joins the event's user names with a full-width comma between entries and none after the
	 * last, so [a, b, c] gives a，b，c. A null event or a null list gives an empty string.
	 */
	private String joinUserNames(TopicEvent event) {
		String names = "";
		if (event != null) {
			List<String> list = event.getUserList();
			if (list != null) {
				int count = list.size();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < count; i++) {
					sb.append(list.get(i));
					if (i != count - 1) {
						sb.append("，");
					}
				}
				names = sb.toString();
			}
		}
		return names;
	}

	/**
	 * 网络请求去加载最新的话题事件
	 */
	private void loadTopicEvents(final int page, final boolean append) {
		// A page already in counters is skipped, so a loadMore whose pageNo is already recorded
		// sends nothing; refresh() clears counters first, so page 1 is always fetched again.
		if (counters.indexOfKey(page) < 0) { // 该页未加载，需要请求网络
			String url = "http://bbs.example/" + TOPIC_EVENT_LIST_URL;
			url = StringUtil.setUrlParam(url, "pageNo", page + "");
			url = StringUtil.setUrlParam(url, "pageSize", "10");
			url = StringUtil.appendRandom(url);
			// refresh() passes false to replace the list, loadMore() passes true to append.
			Response.Listener<TopicEventRet> listener = new TopicEventResponseListener(this, append, page);
			Response.ErrorListener errorListener = new TopicEventErrorListener(this, page);
			TopicEventRequest request = new TopicEventRequest(url, listener, errorListener);
			// All of the fragment's requests share requestTag, and Volley can cancel every request
			// with one tag together.
			request.setTag(requestTag);
			request.enqueue();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The converter is taken from the application context. If loadTable fails, the error is
		// logged with the file name and position of this method's stack frame, and onCreate
		// carries on.
		converter = FontConverter.getInstance(getActivity().getApplicationContext());
		try {
			converter.loadTable();
		} catch (IOException e) {
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			ErrorLogger.log(ste.getFileName() + ":" + ste.getLineNumber(),
					e.toString());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.fragment_plaza_news_topic, null);

		topicListView = (MultiListView) rootView
				.findViewById(R.id.bbs_plaza_news_topic);
		topicListView
				.setOnRefreshListener(new TopicNewsRefreshListener(this));
		topicListView
				.setOnItemClickListener(new TopicEventItemClickListener(this));

		emptyView = rootView.findViewById(R.id.emptyView);
		TextView emptyTextView = (TextView) emptyView
				.findViewById(R.id.emptyView_text);
		((ImageButton) emptyView.findViewById(R.id.emptyView_login_btn)).setOnClickListener(
				this);

		// isLoggedIn mirrors isTraditionalChinese here; when true, the empty view's default tip is
		// converted at once.
		if (NetworkUtils2.isTraditionalChinese(getActivity())) {
			isLoggedIn = true;
		} else {
			isLoggedIn = false;
		}
		TypefaceManager.applyTypeface(getActivity(), emptyTextView);
		if (isLoggedIn) {
			String tips = getString(R.string.bbs_not_login_tips);
			tips = converter.unmapString(tips);
			emptyTextView.setText(tips);
		}

		adapter = new TopicEventAdapter();
		topicListView.setAdapter(adapter);
		// startRefresh is called last, after the listeners, the empty view and the adapter are in
		// place.
		topicListView.startRefresh();
		return rootView;
	}
	
	private class TopicItemViewHolder {
		TextView contentText;
		TextView typeText, replyNamesDesc, replyNamesText;
		TextView titleText;
		TextView viewCountText, replyCountText;
		CircleImageView portrait;
		TextView authorText;
		View eventLayout;
	}

	class TopicEventAdapter extends BaseAdapter {
		
		public TopicEvent getTopicEvent(int pos) {
			return topicEvents.get(pos);
		}

		@Override
		public int getCount() {
			return topicEvents.size();
		}

		@Override
		public Object getItem(int position) {
			return getTopicEvent(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change when the list is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TopicItemViewHolder holder;
			// A new row is inflated and bound to a holder, with typefaces applied once per
			// inflated row; a recycled row reuses the holder stored in its tag.
			if (convertView == null) {
				holder = new TopicItemViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.bbs_topic_item, parent, false);
				holder.typeText = (TextView) convertView.findViewById(R.id.bbs_topic_item_type_text);
				holder.titleText = (TextView) convertView.findViewById(R.id.bbs_topic_item_title_text);
				holder.contentText = (TextView) convertView.findViewById(R.id.bbs_topic_item_content_text);
				holder.eventLayout = convertView.findViewById(R.id.bbs_topic_item_event_layout);
				holder.replyNamesText = (TextView) convertView.findViewById(R.id.bbs_topic_item_event_reply_names_text);
				holder.replyNamesDesc = (TextView) convertView.findViewById(R.id.bbs_topic_item_event_reply_names_desc);
				holder.replyCountText = (TextView) convertView.findViewById(R.id.bbs_topic_item_replycount_text);
				holder.viewCountText = (TextView) convertView.findViewById(R.id.bbs_topic_item_viewcount_text);
				holder.portrait = (CircleImageView) convertView.findViewById(R.id.bbs_topic_item_portrait);
				holder.authorText = (TextView) convertView.findViewById(R.id.bbs_topic_item_author_text);
				TypefaceManager.applyTypeface(getActivity(), holder.typeText, holder.titleText, holder.contentText, holder.replyNamesText, holder.replyNamesDesc, holder.replyCountText, holder.viewCountText, holder.authorText);
				convertView.setTag(holder);
			} else {
				holder = (TopicItemViewHolder) convertView.getTag();
			}

			TopicEvent item = getTopicEvent(position);

			String title = item.getTitle();
			title = isLoggedIn ? converter.unmapString(title) : title;
			holder.titleText.setText(title);

			String content = item.getDescription();
			content = isLoggedIn ? converter.unmapString(content) : content;
			holder.contentText.setText(content);

			// A recycled row has its old author and names cleared when this item's value is
			// empty.
			if (!TextUtils.isEmpty(item.getCreatedNickname())) {
				holder.authorText.setText(item.getCreatedNickname());
			} else {
				holder.authorText.setText("");
			}

			// The small portrait URL is used when present; otherwise a thumbnail suffix is added
			// to the full portrait URL.
			String portraitUrl = !TextUtils.isEmpty(item
					.getCreatedSportrait()) ? item.getCreatedSportrait()
					: ImageLoaderHelper.appendThumbnailSuffix(item
							.getCreatedPortrait());
			ImageLoaderHelper.getInstance(getActivity().getApplicationContext())
					.displayCircleImage(portraitUrl, holder.portrait,
							R.drawable.ic_launcher);

			// The event line is always shown; its description uses bbs_topic_event_names_desc_2
			// for type 1 events and bbs_topic_event_names_desc_1 for every other type.
			holder.eventLayout.setVisibility(View.VISIBLE);
			if (item.getType() == 1) { // 用户诗作
				String replyNamesDesc = getString(R.string.bbs_topic_event_names_desc_2);
				replyNamesDesc = isLoggedIn ? converter.unmapString(replyNamesDesc) : replyNamesDesc;
				holder.replyNamesDesc.setText(replyNamesDesc);
			} else {
				String replyNamesDesc = getString(R.string.bbs_topic_event_names_desc_1);
				replyNamesDesc = isLoggedIn ? converter.unmapString(replyNamesDesc) : replyNamesDesc;
				holder.replyNamesDesc.setText(replyNamesDesc);
			}
			String names = joinUserNames(item);
			if (!TextUtils.isEmpty(names)) {
				holder.replyNamesText.setText(names);
			} else {
				holder.replyNamesText.setText("");
			}
			holder.replyCountText.setText(String.valueOf(item.getReply()));
			holder.viewCountText.setText(String.valueOf(item.getView()));

			// Type 1 is labelled poetry, type 2 group and any other type normal; only the poetry
			// label goes through the converter.
			if (item.getType() == 1) {
				String typeTip = getString(R.string.bbs_topic_type_poetry);
				typeTip = isLoggedIn ? converter.unmapString(typeTip) : typeTip;
				holder.typeText.setText(typeTip);
			} else if (item.getType() == 2) {
				holder.typeText.setText(R.string.bbs_topic_type_group);
			} else {
				holder.typeText.setText(R.string.bbs_topic_type_normal);
			}
			return convertView;
		}

	}

	/**
	 * True only while the fragment is added and has an activity; the listeners check this so that
	 * replies arriving after detachment touch no views.
	 */
	final boolean isViewAttached() {
		return isAdded() && getActivity() != null;
	}

	/**
	 * 刷新
	 */
	final void refresh() {
		// Clearing counters first lets page 1 be requested again; pageNo restarts at 1, and the
		// reply replaces the list rather than appending to it.
		counters.clear();
		pageNo = 1;
		loadTopicEvents(pageNo, false);
	}

	/**
	 * 加载下一页
	 */
	final void loadMore() {
		// Asks for pageNo, which the response listener increments after each non-null reply, so
		// after pages 1 and 2 load this requests page 3.
		loadTopicEvents(pageNo, true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.emptyView_login_btn) {
			openLogin();
		}
	}

	private void openLogin() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		intent.putExtra("bbs_param_login_close_flag", true);
		getActivity().startActivity(intent);
	}
	
	/**
	 * Both openers pass the Topic as a parcelable under bbs_param_topic; the click listener
	 * chooses between them by topic type.
	 */
	void openPoemView(Topic topic) {
    	Intent intent = new Intent(getActivity(), BBSViewPoetryActivity.class);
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
    
}
