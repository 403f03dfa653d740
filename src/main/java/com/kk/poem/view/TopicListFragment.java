/*
 * Shows one paged list of topics fetched from a configurable URL, with pull-down refresh,
 * load-more, re-edit prompts and deletion. loadTopics builds the request, and the listener classes
 * write back into the shared topics list, adapter, listView and pageNo. The first load starts
 * once, when the fragment both has a view and is visible. The url, user id and list type are
 * stored in the arguments so they survive recreation. When the device uses Traditional Chinese,
 * shown strings are converted.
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
import com.kk.poem.activity.BBSTopicDetailActivity;
import com.kk.poem.activity.BBSViewPoetryActivity;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.net.netbean.Topic;
import com.kk.poem.net.request.BasicRespRequest;
import com.kk.poem.net.request.TopicListRequest;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;

import java.io.IOException;
import java.util.ArrayList;

public class TopicListFragment extends BaseFragment {
	private static final String LOG_TAG = "TopicListFragment";
	/** 删除话题 */
	private static final String deleteTopicPath = "api/topic/delete.do";
	/** 获取话题列表 */
	private final String urlArgKey = "paramUrl";
	/**
	 * These argument keys are shared by the setters and loadArguments.
	 */
	private final String userIdArgKey = "paramUserId";
	private String url;
	/** 如果用户id不为空，添加key为fuid，值为用户id */
	private String userId;
	private final String listTypeArgKey = "paramListType";
	/**
	 * 0 means unset. 10 and 20 come from TopicFragment, 30 and 40 also pick an empty-list text,
	 * and only 20 shows review status on rows.
	 */
	private int listType;
	/**
	 * Topic列表
	 */
	ArrayList<Topic> topics = new ArrayList<Topic>();
	TopicListAdapter adapter;//列表适配器
	/**
	 * Built once by showEmptyView and reused for later empty results.
	 */
	View emptyView;
	
	MultiListView listView;
	
	/**
	 * Decided in onCreateView and read by the dialogs and the adapter.
	 */
	private boolean useTraditionalChinese;
	private FontConverter chineseConverter;
	
	
	
	/** Initial load has occurred or not */
	private boolean pendingInitialLoad = true;
	
	
	
	/**
	 * Fills only fields that are still empty or 0, from the arguments the setters stored; with no
	 * arguments it does nothing.
	 */
	private void loadArguments() {
		Bundle args = getArguments();
		if (args == null) {
			return;
		}
		
		if (TextUtils.isEmpty(url)) {
			url = args.getString(urlArgKey);
		}
		
		if(TextUtils.isEmpty(userId)) {
			userId = args.getString(userIdArgKey);
		}
		
		if(listType == 0) {
			listType = args.getInt(listTypeArgKey, 0);
		}
	}
	
	/**
	 * 分页加载话题列表
	 */
	private void loadTopics(int page,boolean loadMore){
		// For example, with userId "u1" and page 2 the URL gains fuid=u1, type=0, pageNo=2 and
		// pageSize=10, then passes through StringUtil.appendRandom.
		String tmpurl = url;
		if (!TextUtils.isEmpty(userId)) {
			tmpurl = StringUtil.setUrlParam(tmpurl, "fuid", userId);
		}
		tmpurl = StringUtil.setUrlParam(tmpurl, "type", "0");
		tmpurl = StringUtil.setUrlParam(tmpurl, "pageNo", ""+page);
		tmpurl = StringUtil.setUrlParam(tmpurl, "pageSize", "10");
		tmpurl = StringUtil.appendRandom(tmpurl);
		TopicListRequest gosRequest = new TopicListRequest(tmpurl, new TopicListResponseListener3(this,loadMore,page), new TopicListPageErrorListener(this,page));
		// The listeners receive the page and the mode so they know whether to replace or append
		// and whether to report errors.
		gosRequest.setTag(requestTag);
		gosRequest.enqueue();
	}
	
	
	
	
	/**
	 * 提示用户重新编辑审核未通过的话题
	 */
	void showEditDialog(Topic topic) {
		// The positive button opens the editor through EditTopicClickListener; the negative button
		// only dismisses the dialog.
		ConfirmDialog2 dialog = new ConfirmDialog2(getActivity());
		String hint = getString(R.string.bbs_topic_reedit);
		if (useTraditionalChinese) {
			hint = chineseConverter.unmapString(hint);
		}
		dialog.setMessage(hint);
		dialog.setPositiveButton(R.string.yes);
		dialog.setNegativeButton(R.string.no);
		dialog.setPositiveListener(new EditTopicClickListener(this,topic));
		dialog.setNegativeListener(new DialogDismissListener(this,dialog));
		dialog.show();
	}
	
	
	/**
	 * 加载话题列表
	 */
	final void refreshTopics() {
		// Page 1 makes the response replace the list and makes the next load-more ask for page 2.
		// A successful delete also comes through here.
		pageNo = 1;
		loadTopics(pageNo,false);
	}
	/**
	 * 加载更多话题列表
	 */
	final void loadMoreTopics() {
		// The page number is raised before the request. A failed load-more steps it back
		// (TopicListPageErrorListener), so the next attempt asks for the same page.
		pageNo++;
		// Passing true as loadMore makes the response append to the list instead of clearing it.
		loadTopics(pageNo,true);
	}
	
	/**
	 * 删除
	 * @param topicId
	 */
	final void deleteTopic(String topicId) {
		String montageurl = "http://forum.example/" + deleteTopicPath;
		montageurl = StringUtil.setUrlParam(montageurl, "topicId", topicId);
		
		BasicRespRequest propsRequest = new BasicRespRequest(montageurl,
				new DeleteTopicResponseListener(this),
				new TopicListErrorListener3(this));
		// The delete reply is not cached. Success reloads the list, and failure shows a toast.
		propsRequest.setShouldCache(false);
		propsRequest.setTag(requestTag);
		propsRequest.enqueue();
	}
	final void showEmptyView(){
		// The view is created only while the fragment is attached, and only once.
		if (emptyView == null && isAdded()) {
			emptyView = getActivity().getLayoutInflater().inflate(R.layout.item_nodata_view, null);
			TextView textView = (TextView) emptyView.findViewById(R.id.item_nodata_text);
			TypefaceManager.applyTypeface(getActivity(), textView);
			if (listType == TopicFragment.TYPE_FOLLOW) {
				String text = getString(R.string.mine_no_focus_topic);
				if (useTraditionalChinese) {
					text = chineseConverter.unmapString(text);
				}
				textView.setText(text);
			} else if (listType == TopicFragment.TYPE_PUBLISH) {
				String text = getString(R.string.mine_no_create_topic);
				if (useTraditionalChinese) {
					text = chineseConverter.unmapString(text);
				}
				textView.setText(text);
			}else if (listType == 30) {
				String text = getString(R.string.netuser_no_focus_topic);
				if (useTraditionalChinese) {
					text = chineseConverter.unmapString(text);
				}
				textView.setText(text);
			} else if (listType == 40) {
				String text = getString(R.string.netuser_no_create_topic);
				if (useTraditionalChinese) {
					text = chineseConverter.unmapString(text);
				}
				textView.setText(text);
			}
		}
		// The topic adapter is replaced here; the next first-page response that has data puts it
		// back.
		listView.setAdapter(new NoDataAdapter(emptyView));
	}
	
	/**
	 * 重新编辑话题
	 * @param topic
	 */
	void openCreateTopic(Topic topic) {
		Intent intent = new Intent(getActivity(), BBSCreateTopicActivity.class);
		Bundle bundle = new Bundle();
		// The three open methods pass the topic under the same "bbs_param_topic" key.
		bundle.putParcelable("bbs_param_topic", topic);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * 打开对应话题详情,有两类话题：one pome和话题，区别依赖于 type ,1->One Poem; 0-->topic discussion
	 * @param topic
	 */
	void openTopicDetail(Topic topic) {
		Intent intent = new Intent(getActivity(),BBSTopicDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("bbs_param_topic", topic);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * 打开作品
	 * @param topic
	 */
	void openPoetryView(Topic topic){
		Intent intent = new Intent(getActivity(), BBSViewPoetryActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("bbs_param_topic", topic);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	
	
	
	
	
	void confirmDelete(String topicId) {
		// A null or empty id shows no dialog.
		if (!TextUtils.isEmpty(topicId)) {
			ConfirmDialog2 dialog = new ConfirmDialog2(getActivity());
			dialog.setMessage(R.string.bbs_delete_confirm);
			dialog.setPositiveButton(R.string.yes);
			dialog.setNegativeButton(R.string.no);
			dialog.setPositiveListener(new DeleteTopicClickListener(this,topicId));
			dialog.setNegativeListener(new DeleteDialogCancelListener(this,dialog));
			dialog.show();
		}
	}
	
	
	public void setListType(int listType) {
		this.listType = listType;
		// Reuses an existing bundle, so the three setters accumulate their values. setArguments
		// must run before the fragment's state is saved.
		Bundle args = getArguments();
		if (args == null) {
			args = new Bundle();
		}
		args.putInt(listTypeArgKey, listType);
		setArguments(args);
	}
	public void setUrl(String url){
		this.url = url;
		Bundle args = getArguments();
		if(args == null){
			args = new Bundle();
		}
		args.putString(urlArgKey, url);
		setArguments(args);
	}
	public void setUserId(String userId){
		this.userId = userId;
		Bundle args = getArguments();
		if(args == null){
			args = new Bundle();
		}
		args.putString(userIdArgKey, userId);
		setArguments(args);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a fresh start the setters have already set the fields on this instance, so the
		// arguments are read back only after recreation.
		if (savedInstanceState != null) {
			loadArguments();
		}
		
		chineseConverter = FontConverter.getInstance(getActivity().getApplicationContext());
		try {
			chineseConverter.loadTable();
		} catch (IOException e) {
			// Frame 0 of a new Throwable is this method, so the key is "file:line" of this spot.
			// After logging, the fragment continues and still calls unmapString later.
			StackTraceElement element = new Throwable().getStackTrace()[0];
			String errorKey = element.getFileName() 
					+ ":" + element.getLineNumber();
			ErrorLogger.logError(errorKey, 
					e.toString());
		}
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_topic_list, null);
		listView = (MultiListView) root.findViewById(R.id.bbs_topic_list);
		listView.setOnItemClickListener(new TopicItemClickListener4(this));
		listView.setOnItemLongClickListener(new TopicItemLongClickListener(this));
		listView.setOnRefreshListener(new TopicListRefreshListener2(this));
		adapter = new TopicListAdapter();
		listView.setAdapter(adapter);
		
		// The setting is rechecked each time the view is built.
		if (NetworkUtils2.isTraditionalChinese(getActivity())) {
			useTraditionalChinese = true;
		}else {
			useTraditionalChinese = false;
		}
		return root;
	}
	@Override
	public void onResume() {
		super.onResume();
		ErrorLogger.recordEvent(getActivity().getApplicationContext(), "bbs_usercenter_topic");
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This check and the one in setUserVisibleHint cover both orders. A hint given before the
		// view exists is caught here, and a view built while hidden is caught when it turns
		// visible. The flag ensures only one autoRefresh.
		if (getUserVisibleHint() && pendingInitialLoad  && listView != null) {
			pendingInitialLoad = false;
			listView.autoRefresh();
		}
	}
	@Override
	  public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    if (isVisibleToUser && pendingInitialLoad && listView != null) {
	    	pendingInitialLoad = false;
			listView.autoRefresh();
    	}
	}
	
	
	/**
	 * Reads the fragment's topics list directly, so changes to that list must be followed by
	 * notifyDataSetChanged or by setting the adapter again.
	 */
	class TopicListAdapter extends BaseAdapter{
		
		private TopicListAdapter() {
		}
		
		public Topic getTopic(int pos){
			return topics.get(pos);
		}
		
		@Override
		public int getCount() {
			return topics.size();
		}
		
		@Override
		public Object getItem(int pos) {
			return getTopic(pos);
		}
		
		@Override
		public long getItemId(int pos) {
			// Row position serves as the id.
			return pos;
		}
		
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			TopicViewHolder viewHolder = null;
			// A new row is inflated only when no recycled view is given; a recycled view carries
			// its holder in the tag.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.topic_list_item, null);
				
				viewHolder = new TopicViewHolder();
				viewHolder.name = (TextView) convertView.findViewById(R.id.topic_list_item_name);
				viewHolder.viewCount = (TextView) convertView.findViewById(R.id.topic_list_item_view_count);
				viewHolder.status = (TextView) convertView.findViewById(R.id.topic_list_item_status);
				viewHolder.newMsgCount = (TextView) convertView.findViewById(R.id.topic_list_item_new_msg_count_text);
				viewHolder.countLayout = convertView.findViewById(R.id.topic_list_item_count_layout);
				
				TypefaceManager.applyTypeface(getActivity(), viewHolder.name,
						viewHolder.viewCount, viewHolder.status,viewHolder.newMsgCount);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (TopicViewHolder) convertView.getTag();
			}
			Topic topic = getTopic(pos);
			
			// 2. 填充内容
			String name = topic.getTitle();
			if (useTraditionalChinese) {
				name = chineseConverter.unmapString(name);
			}
			viewHolder.name.setText(name);
			
			// bbs_topic_view_count is a format string filled with the topic's view count, then
			// converted if needed.
			String text = String.format(getString(R.string.bbs_topic_view_count), topic.getView());
			if (useTraditionalChinese) {
				text = chineseConverter.unmapString(text);
			}
			viewHolder.viewCount.setText(text);
			
			// This adapter always hides the new-item counter.
			viewHolder.newMsgCount.setVisibility(View.GONE);
			
				
				// Status 1 and status 4 show their review labels, and other statuses hide the
				// label. For other list types the status view is not changed here.
				if (listType == TopicFragment.TYPE_PUBLISH) {
					viewHolder.status.setVisibility(View.VISIBLE);
					if (topic.getStatus() == 1) {
						viewHolder.status.setText(R.string.bbs_topic_oncheck);
					}else if(topic.getStatus() == 4){
						viewHolder.status.setText(R.string.bbs_topic_check_not_pass);
					}else {
						viewHolder.status.setVisibility(View.GONE);
					}
				}
			
			return convertView;
		}
	}



	private class TopicViewHolder{
		TextView name;//话题名
		TextView viewCount;//查看数量
		TextView status;//状态-审核中、审核未通过
		View countLayout;//新笔记的容器layout
		TextView newMsgCount;//新笔记数量
	}
}
