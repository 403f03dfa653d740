/*
 * Shows a feed screen made of a banner header, a date header and one list that mixes hot group
 * chats with topics. A flipper switches between the list, a loading message and a no-network
 * panel. Loading runs refresh, which clears the feed, asks for banners when none are held, then
 * asks for hot group chats; a handler holding the fragment weakly starts the topic request on
 * MSG_REFRESH. FeedAdapter binds each FeedEntry with one of two recycled row layouts and converts
 * text when traditional Chinese is on. The Observer callback and a local broadcast receiver
 * respond to settings, chat membership and login changes by re-rendering or reloading.
 */
package com.kk.poem.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.kk.poem.R;
import com.kk.poem.activity.BBSTopicDetailActivity;
import com.kk.poem.activity.BBSViewGroupActivity;
import com.kk.poem.activity.BBSViewPoetryActivity;
import com.kk.poem.activity.ImGroupChatDetailActivity;
import com.kk.poem.activity.MineInfoActivity;
import com.kk.poem.activity.NetUserInfoActivity;
import com.kk.poem.activity.PoemHotFragment;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.bean.OnBannerClickListener;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.net.netbean.Group;
import com.kk.poem.net.netbean.GroupChat;
import com.kk.poem.net.netbean.Topic;
import com.kk.poem.net.netbean.TopicBannerRet;
import com.kk.poem.net.request.GroupChatListRequest;
import com.kk.poem.net.request.TopicBannerRequest;
import com.kk.poem.net.request.TopicListRequest;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FunnyTopicFragment extends BaseFragment implements Observer {
    /**
     * Message code that RefreshHandler turns into a topic list request; it ignores any other code.
     */
    private static final int MSG_REFRESH = 101;

    /**
     * Relative paths that the request builders below join to the forum host.
     */
    private static final String TOPIC_LIST_PATH = "api/topic/list.do";
    private static final String RECOMMEND_LIST_PATH = "api/recommend/list.do";
    private static final String HOT_GROUP_LIST_PATH = "api/im/getHotGroupList.do";

    /**
     * Cached child views of one topic row, kept as the row's tag so a recycled row skips
     * findViewById.
     */
    private class TopicViewHolder {
        View lineOne;
        View lineTopic;
        TextView typeText;
        TextView titleText;
        TextView contentText;
        CircleImageView portrait;
        TextView authorText;
        TextView replyCountText;
        TextView viewCountText;
        TextView lineGroupText;
    }

    /**
     * Cached child views of one group chat row; moreLayout is shown only for chats whose group
     * type equals groupChatMoreType.
     */
    private class GroupChatViewHolder {
        View lineOne;
        View lineGroupChat;
        CircleImageView portrait;
        TextView nameText;
        TextView timeText;
        TextView latestMsgText;
        TextView countText;
        TextView lineGroupChatText;
        View moreLayout;
        TextView moreButton;
    }

    /**
     * One feed row. type is topicViewType or groupViewType and decides whether topic or groupChat
     * is read when the row is bound.
     */
    class FeedEntry {
        int type;
        Topic topic;
        GroupChat groupChat;
    }


    /**
     * Shared by the adapter, the broadcast receiver and refresh; refresh empties it before each
     * reload.
     */
    ArrayList<FeedEntry> feedItems = new ArrayList<FeedEntry>();
    MultiListView listView;

    private ViewFlipper stateFlipper;
    private Button refreshButton;
    private TextView loadingText;
    private TextView networkDisableText;
    private TextView bottomText;
    FeedAdapter adapter;
    RefreshHandler refreshHandler;
    TopicBannerView bannerView;
    /**
     * When this is null or empty, refresh requests banners again; a filled list skips that
     * request.
     */
    List<TopicBannerRet.TopicBannerInfo> bannerList; 
    private FontConverter converter;
    /**
     * Current script mode; when true, titles, names and interface strings pass through
     * converter.unmapString before they are shown.
     */
    private boolean traditionalChinese;
    
    private TextView todayText;
    private TextView chineseDayText;
    
    private OnBannerClickListener bannerClickListener = new BannerItemClickListener(this);
    
    private GroupChatReceiver groupChatReceiver;
    /**
     * Latest message per group id; when an entry exists, it replaces the chat's description and
     * reply time in that chat's row.
     */
    private HashMap<String, LastMessage> lastMessages;

    /**
     * Chooses the pull-down text in updateRefreshTexts: 100 uses the topic text, 200 the group
     * text, and any other value leaves the current texts in place.
     */
    public int listType = 100;
    
    /**
     * Each state maps to a child index of stateFlipper in showState. As final fields with constant
     * values, they can serve as switch case labels.
     */
    private final int STATE_LIST = 1;
    private final int STATE_LOADING = 2;
    private final int STATE_NO_NETWORK = 3;
    
    /**
     * Values of FeedEntry.type; getItemViewType treats only 11 as a topic and every other value as
     * a group chat.
     */
    int topicViewType = 11;
    int groupViewType = 12;
    
    /**
     * Group type codes read from the network beans: 101 on a topic and 103 on a chat show the
     * alternative separator line, and 104 on a chat shows the more button.
     */
    int topicGroupType = 101;
    int unusedType = 102;
    int groupChatMemberType = 103;
    int groupChatMoreType = 104;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        converter =  FontConverter.getInstance(getActivity().getApplicationContext());
        // A failed table load is only logged and the fragment carries on; the logged location
        // comes from the top frame of a Throwable created in this method.
        try {
			converter.loadTable();
		} catch (IOException e) {
			StackTraceElement el = new Throwable().getStackTrace()[0];
			ErrorLogger.logError(el.getFileName() + ":" + el.getLineNumber(), e.toString());
		}
        // The handler and the message cache are built here so they exist before onViewCreated
        // starts the first load.
        refreshHandler = new RefreshHandler(this);
        lastMessages = new HashMap<String, LastMessage>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_funny_topic, null);
        stateFlipper = (ViewFlipper) rootView.findViewById(R.id.funny_topic_view_flipper);

        listView = (MultiListView) rootView.findViewById(R.id.bbs_funny_topic_list);
        listView.setOnRefreshListener(new TopicRefreshListener(this));
        // These first texts are replaced further down by updateRefreshTexts, which also takes
        // listType and the script mode into account.
        listView.setPullDownRefreshText(getString(R.string.bbs_list_refresh_yizhan));
        listView.setPullDownReleaseRefreshText(getString(R.string.bbs_list_refresh_yizhan));
        listView.setPullDownRefreshLoadingText(getString(R.string.bbs_list_refresh_yizhan));
        View bottomLayout = inflater.inflate(R.layout.bbs_funny_topic_bottom_layout, null);
        bottomText = (TextView) bottomLayout.findViewById(R.id.bottom_text);
        listView.addFooterView(bottomLayout);
        // The footer shows a hint text, but footer loading is switched off, in line with the
        // refresh listener's onLoadMore having no body.
        listView.setFooterAble(false);
        
        View noDataLayout = rootView.findViewById(R.id.funny_topic_list_nodata_view);
        refreshButton = (Button) noDataLayout.findViewById(R.id.net_refresh_btn);
        refreshButton.setOnClickListener(new FeedRefreshClickListener(this));
        networkDisableText = (TextView) noDataLayout.findViewById(R.id.net_refresh_text);
        loadingText = (TextView) rootView.findViewById(R.id.funny_topic_loading_text);

        adapter = new FeedAdapter();
        listView.setOnItemClickListener(new TopicItemClickListener2(this));
        
        // The banner and the date labels sit in a list header, so they scroll with the feed.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.bbs_funny_head, null);
        bannerView = (TopicBannerView) headerView.findViewById(R.id.bbs_banner_view);
        bannerView.setOnBannerClickListener(bannerClickListener);
        listView.addHeaderView(headerView);
        
        todayText = (TextView) headerView.findViewById(R.id.today_text);
        chineseDayText = (TextView) headerView.findViewById(R.id.chinese_day_text);
        PoemHotFragment.showDate(getActivity(), todayText, chineseDayText);
        
        
        listView.setAdapter(adapter);
        
        // Undone in onDestroyView; from this point update receives settings events.
        SettingsNotifier.getInstance().register(this);
		// The field is set before the call because updateRefreshTexts reads
		// this.traditionalChinese in some checks and its parameter in another.
		if (NetworkUtils2.isTraditionalMode(getActivity())) {
		    traditionalChinese = true;
		    updateRefreshTexts(true);
		} else {
		    traditionalChinese = false;
		    updateRefreshTexts(false);
		}

		// Applies the app typeface to the status and header labels once per view creation; update
		// applies it again after a settings change.
		TypefaceManager.applyTypeface(getActivity(), 
				loadingText, networkDisableText, refreshButton, networkDisableText, 
				bottomText, todayText, chineseDayText);

		// The receiver registered here is removed in onDestroyView through unregisterReceivers.
		registerReceivers();
        return rootView;
    }

    /**
     * Rewrites every status text and pull-down text for the current mode. It reads the field in
     * two checks and the parameter in one; every caller stores the same value in the field first,
     * so the two agree.
     */
    private void updateRefreshTexts(boolean traditionalChinese) {
		String topic_list_refresh_text = getString(R.string.bbs_list_refresh_yizhan);
		String group_list_refresh_text = getString(R.string.bbs_list_refresh_qingcha);	    
	    
	    if (this.traditionalChinese) {
	    	topic_list_refresh_text = converter.unmapString(topic_list_refresh_text);
	    	group_list_refresh_text = converter.unmapString(group_list_refresh_text);
	    }
	    
        // Example: with listType 200 and traditional mode on, the converted group refresh text
        // goes to all three pull-down states.
        if (listType == 100) {
            listView.setPullDownRefreshText(topic_list_refresh_text);
            listView.setPullDownReleaseRefreshText(topic_list_refresh_text);
            listView.setPullDownRefreshLoadingText(topic_list_refresh_text);
        } else if (listType == 200) {
            listView.setPullDownRefreshText(group_list_refresh_text);
            listView.setPullDownReleaseRefreshText(group_list_refresh_text);
            listView.setPullDownRefreshLoadingText(group_list_refresh_text);
        }
        
        String loading_text = getString(R.string.bbs_loading);
        String network_disable = getString(R.string.network_disable_text);
        String network_refresh = getString(R.string.network_refresh);
        
        if (traditionalChinese) {
        	loading_text = converter.unmapString(loading_text);
        	network_disable = converter.unmapString(network_disable);
        	network_refresh = converter.unmapString(network_refresh);
        }
        loadingText.setText(loading_text);
        networkDisableText.setText(network_disable);
        refreshButton.setText(network_refresh);
        
        if (bottomText != null) {
        	String bottom_text = getString(R.string.multilistview_funny_topic_bottom_hint);
        	if (this.traditionalChinese) {
                bottom_text = converter.unmapString(bottom_text);
            }
        	bottomText.setText(bottom_text);
        }
	}

	@Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops banner scrolling and removes both registrations made in onCreateView, so a
        // recreated view can register again without duplicates.
        if (bannerView != null) {
            bannerView.stopAutoScroll();
        }
        unregisterReceivers();
        SettingsNotifier.getInstance().unregister(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
			ErrorLogger.logEvent(getActivity().getApplicationContext(), "bbs_topic_main");
		}
        // On each resume, group info is requested again for the chats currently in the feed.
        loadGroupChatInfos();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a connection no request is sent and only the no-network panel is shown.
        if (NetworkUtils.isConnected(getActivity())) {
            refresh();
        } else {
        	showState(STATE_NO_NETWORK);
        }
    }

    /**
     * Full reload. It keeps banners already loaded, empties the feed and notifies the adapter at
     * once so stale rows disappear, resets paging, then starts the hot chat request. It runs on
     * the first view, on pull-down and on login or logout broadcasts.
     */
    final void refresh() {
        if (bannerList == null || bannerList.isEmpty()) {
            requestRecommendList();
        }

        feedItems.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Paging state returns to the first page along with the emptied feed.
        counters.clear();
        pageNo = 1;
        // The hot chats come first; their answer asks for the topics (MSG_REFRESH).
        requestHotGroups();
    }

    /**
     * Banner request. Caching is off for it, and it carries the same requestTag as the fragment's
     * other requests.
     */
    private void requestRecommendList() {
        String path = "http://forum.example/" + RECOMMEND_LIST_PATH;
        TopicBannerRequest request = new TopicBannerRequest(path, new BannerResponseListener(this),
                new BannerErrorListener(this));
        request.setShouldCache(false);
        request.setRequestTag(requestTag);
        request.enqueue();
    }

    /**
     * Asks for the first page of top topics: the url gets top=1, pageNo=1 and pageSize=20, and
     * then StringUtil.appendRandom is applied to it.
     */
    private void requestTopicList() {
        String url = "http://forum.example/" + TOPIC_LIST_PATH;
        url = StringUtil.setUrlParam(url, "top", "1");
        url = StringUtil.setUrlParam(url, "pageNo", "1");
        url = StringUtil.setUrlParam(url, "pageSize", "20");
        url = StringUtil.appendRandom(url);

        // The loading panel appears only when nothing is listed yet, so a reload over existing
        // rows keeps the list in view.
        if (feedItems.isEmpty()) {
        	showState(STATE_LOADING);
        }

        TopicListRequest tr = new TopicListRequest(url, new TopicListResponseListener2(this),
                new TopicListErrorListener2(this));
        tr.setRequestTag(requestTag);
        tr.enqueue();
    }
    
    /**
     * Asks for three hot group chats through the size parameter and always switches to the loading
     * panel, even while rows are listed.
     */
    private void requestHotGroups() {
        String url = "http://forum.example/" + HOT_GROUP_LIST_PATH;
        int size = 3;
        url = StringUtil.setUrlParam(url, "size", String.valueOf(size));
        
        showState(this.STATE_LOADING);

        GroupChatListRequest tr = new GroupChatListRequest(url, new GroupChatListResponseListener(this),
                 new GroupChatListErrorListener(this));

        tr.setRequestTag(requestTag);
        tr.enqueue();
    }

    /**
     * Maps a state to a flipper child: STATE_LIST to 0, STATE_LOADING to 1, STATE_NO_NETWORK to 2.
     * Any other value leaves the flipper unchanged.
     */
    void showState(int state) {
    	switch (state) {
		case STATE_LIST:
			stateFlipper.setDisplayedChild(0);
			break;
		case STATE_LOADING:
			stateFlipper.setDisplayedChild(1);
			break;
		case STATE_NO_NETWORK:
			stateFlipper.setDisplayedChild(2);
			break;
		}
    }

    @Override
    public void update(Observable observable, Object data) {

		TypefaceManager.applyTypeface(getActivity(), 
					loadingText, networkDisableText, refreshButton, networkDisableText,
					todayText, chineseDayText);
		if (bottomText != null) {
            TypefaceManager.applyTypeface(getActivity(), bottomText);
		}
		
		SettingsNotifier.SettingsEvent event = (SettingsNotifier.SettingsEvent) data;
		if (event != null) {
    		if (event.getState() == 1) {
    		    traditionalChinese = true;
    		} else {
    		    traditionalChinese = false;
    		}
		}
		
        updateRefreshTexts(traditionalChinese);
        // reattach the adapter so every row is rebuilt, keeping the scroll position
        int pos = listView.getFirstVisiblePosition();
        listView.setAdapter(null);
        listView.setAdapter(adapter);
        // setSelection is skipped at the top, since position 0 is already shown after reattaching.
        if (pos > 0) {
        	listView.setSelection(pos);
        }
    }
    
    /**
     * Holds the fragment weakly so a queued message does not keep it in memory; once the fragment
     * has been collected, messages are dropped.
     */
    static class RefreshHandler extends Handler {
    	private WeakReference<FunnyTopicFragment> fragmentRef;
		
    	public RefreshHandler(FunnyTopicFragment fragment) {
			fragmentRef = new WeakReference<FunnyTopicFragment>(fragment);
		}

    	@Override
    	public void handleMessage(Message msg) {
    		FunnyTopicFragment fragment = fragmentRef.get();
    		if (fragment != null) {
    			switch (msg.what) {
    			case MSG_REFRESH:
    				fragment.requestTopicList();
    				break;
    			
    			}
    		}
    	}
    }
    
    /**
     * Cached last message of a chat; a time of 0 or less keeps the reply time already shown in the
     * row.
     */
    private class LastMessage {
        String message;
        long time;
        
        public LastMessage(String msg, long time) {
            message = msg;
            this.time = time;
        }
    }
    
    /**
     * Listens for joining and quitting group chats and for login and logout; GroupChatReceiver
     * handles each of these actions.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_user_join_group_chat");
        filter.addAction("broadcast_user_quit_group_chat");
        filter.addAction("com.kk.poem.action.broadcast_bbs_login_success");
        filter.addAction("com.kk.poem.action.broadcast_bbs_logout");
        groupChatReceiver = new GroupChatReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(groupChatReceiver, filter);
    }

    private void unregisterReceivers() {
        // Null when registerReceivers never ran.
        if (groupChatReceiver != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(groupChatReceiver);
    }
    
    /**
     * Binds feedItems to two row layouts. Rows are recycled per view type, so every bind sets all
     * visibilities and texts again.
     */
    class FeedAdapter extends BaseAdapter {
        final FunnyTopicFragment fragment = FunnyTopicFragment.this;
        /**
         * Adapter view types must lie between 0 and getViewTypeCount minus one. These two are 0
         * and 1, and as constants they also serve as case labels.
         */
        private final int viewTypeTopic = 0;
        private final int viewTypeGroup = 1;
        
        private FeedAdapter() {
        }

        public FeedEntry itemAt(int position) {
            return feedItems.get(position);
        }

        @Override
        public int getCount() {
            return feedItems.size();
        }

        @Override
        public Object getItem(int position) {
            return itemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so after a reload the same id names a different entry.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Example: an entry of type 12, or of any type other than 11, is bound as a group chat
            // row.
            FeedEntry e = feedItems.get(position);
            if (e.type == topicViewType) {
                return viewTypeTopic;
            } else {
                return viewTypeGroup;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            TopicViewHolder topicViewHolder = null;
            GroupChatViewHolder groupViewHolder = null;
            int viewType = getItemViewType(position);
            // A fresh row gets its holder stored as its tag; a recycled row of the same view type
            // already carries one.
            if (convertView == null) {
                switch (viewType) {
                case viewTypeTopic:
                    topicViewHolder = new TopicViewHolder();
                    view = getActivity().getLayoutInflater().inflate(R.layout.bbs_topic_item, parent, false);
                    topicViewHolder.lineOne = view.findViewById(R.id.line_1);
                    topicViewHolder.lineTopic = view.findViewById(R.id.line_topic);
                    topicViewHolder.typeText = (TextView) view.findViewById(R.id.bbs_topic_item_type_text);
                    topicViewHolder.titleText = (TextView) view.findViewById(R.id.bbs_topic_item_title_text);
                    topicViewHolder.contentText = (TextView) view.findViewById(R.id.bbs_topic_item_content_text);
                    topicViewHolder.portrait = (CircleImageView) view.findViewById(R.id.bbs_topic_item_portrait);
                    topicViewHolder.authorText = (TextView) view.findViewById(R.id.bbs_topic_item_author_text);
                    topicViewHolder.replyCountText = (TextView) view.findViewById(R.id.bbs_topic_item_replycount_text);
                    topicViewHolder.viewCountText = (TextView) view.findViewById(R.id.bbs_topic_item_viewcount_text);
                    topicViewHolder.lineGroupText = (TextView) view.findViewById(R.id.line_group_text);

                    TypefaceManager.applyTypeface(getActivity(), 
                    		topicViewHolder.typeText, topicViewHolder.titleText, 
                    		topicViewHolder.contentText, topicViewHolder.authorText, 
                    		topicViewHolder.replyCountText, topicViewHolder.viewCountText,
                    		topicViewHolder.lineGroupText);
                    
                    view.setTag(topicViewHolder);
                    break;
                case viewTypeGroup:
                	groupViewHolder = new GroupChatViewHolder();
                    view = getActivity().getLayoutInflater().inflate(R.layout.item_hot_group_chat, parent, false);
                    groupViewHolder.lineOne = view.findViewById(R.id.line_1);
                    groupViewHolder.lineGroupChat = view.findViewById(R.id.line_group_chat);
                    groupViewHolder.portrait = (CircleImageView) view.findViewById(R.id.recm_group_chat_img);
                    groupViewHolder.nameText = (TextView) view.findViewById(R.id.recm_group_chat_name);
                    groupViewHolder.timeText = (TextView) view.findViewById(R.id.recm_group_chat_time);
                    groupViewHolder.latestMsgText = (TextView) view.findViewById(R.id.recm_group_chat_latest_msg);
                    groupViewHolder.countText = (TextView) view.findViewById(R.id.recm_group_chat_count);
                    groupViewHolder.lineGroupChatText = (TextView) view.findViewById(R.id.line_group_chat_text);
                    groupViewHolder.moreLayout = view.findViewById(R.id.item_more_layout);
                    groupViewHolder.moreButton = (TextView) view.findViewById(R.id.item_more_btn);

                    TypefaceManager.applyTypeface(getActivity(), 
                            groupViewHolder.nameText, groupViewHolder.timeText, 
                            groupViewHolder.latestMsgText, groupViewHolder.lineGroupChatText,
                            groupViewHolder.countText, groupViewHolder.moreButton);
                    
                    view.setTag(groupViewHolder);
                    break;
                // getItemViewType returns only 0 or 1, so the default branches are not reached.
                default:
                    Logger3.logUnexpected();
                }
            } else {
                view = convertView;
                switch (viewType) {
                case viewTypeTopic:
                    topicViewHolder = (TopicViewHolder) view.getTag();
                    break;
                case viewTypeGroup:
                    groupViewHolder = (GroupChatViewHolder) view.getTag();
                    break;
                default:
                    Logger3.logUnexpected();
                }
            }

            FeedEntry entry = itemAt(position);
            switch (viewType) {
            case viewTypeTopic:
                Topic topic = entry.topic;
                // Both branches set both separators because a recycled row keeps the visibility of
                // the entry it showed before.
                if (topic.getGroupType() == topicGroupType) {
                    topicViewHolder.lineOne.setVisibility(View.GONE);
                    topicViewHolder.lineTopic.setVisibility(View.VISIBLE);
                } else {
                    topicViewHolder.lineOne.setVisibility(View.VISIBLE);
                    topicViewHolder.lineTopic.setVisibility(View.GONE);
                }

                String titleText = topic.getTitle();
                if (traditionalChinese) {
                    titleText = converter.unmapString(titleText);
                }
                
                topicViewHolder.titleText.setText(titleText);
                titleText = topic.getDescription();
                if (traditionalChinese) {
                    titleText = converter.unmapString(titleText);
                }

                topicViewHolder.contentText.setText(titleText);
                // The author nickname is shown as received, with no script conversion.
                topicViewHolder.authorText.setText(topic.getCreatedNickname());
                topicViewHolder.portrait.setOnClickListener(new TopicCreatorClickListener(this, topic));
                topicViewHolder.authorText.setOnClickListener(new TopicCreatorAvatarClickListener(this, topic));
                String portraitUrl;
                // Uses the small portrait url first; when it is empty, the full portrait url with
                // a thumbnail suffix is used instead.
                if (!TextUtils.isEmpty(topic.getCreatedSportrait())) {
                    portraitUrl = topic.getCreatedSportrait();
                } else {
                    portraitUrl = ImageLoaderHelper.appendThumbnailSuffix(topic.getCreatedPortrait());
                }
                ImageLoaderHelper.getInstance(getActivity().getApplicationContext()).
                    displayCircleImage(portraitUrl, topicViewHolder.portrait, R.drawable.ic_launcher);

                topicViewHolder.replyCountText.setText(String.valueOf(topic.getReply()));
                topicViewHolder.viewCountText.setText(String.valueOf(topic.getView()));

                // The order sets priority: a pinned topic (top 1) shows the top label even when
                // its type is 1 or 2. Only the poetry label is converted for traditional mode.
                if (topic.getTop() == 1) {
                    topicViewHolder.typeText.setText(R.string.bbs_topic_type_top);
                } else if (topic.getType() == 1) {
                	String typeStr = (getString(R.string.bbs_topic_type_poetry));
                	if (traditionalChinese) {
                		typeStr = converter.unmapString(typeStr);
                	}
                    topicViewHolder.typeText.setText(typeStr);
                } else if (topic.getType() == 2) {
                    topicViewHolder.typeText.setText(R.string.bbs_topic_type_group);
                } else {
                    topicViewHolder.typeText.setText(R.string.bbs_topic_type_normal);
                }
                break;
            case viewTypeGroup:
                GroupChat groupChat = entry.groupChat;
                if (groupChat.getGroupType() == groupChatMemberType) {
                    groupViewHolder.lineOne.setVisibility(View.GONE);
                    groupViewHolder.lineGroupChat.setVisibility(View.VISIBLE);
                } else {
                    groupViewHolder.lineOne.setVisibility(View.VISIBLE);
                    groupViewHolder.lineGroupChat.setVisibility(View.GONE);
                }
                
                // Chats with group type 104 show the more button; the listener below is attached
                // on every group row.
                if (groupChat.getGroupType() == groupChatMoreType) {
                    groupViewHolder.moreLayout.setVisibility(View.VISIBLE);
                } else {
                    groupViewHolder.moreLayout.setVisibility(View.GONE);
                }

                String headUrl = ImageLoaderHelper.appendThumbnailSuffix(groupChat.getImg());

                ImageLoaderHelper.getInstance(getActivity()).displayCircleImage(headUrl,
                        groupViewHolder.portrait, R.drawable.ic_launcher);

                String name = groupChat.getName();
                if (traditionalChinese) {
                	name = converter.unmapString(name);
                }
                
                groupViewHolder.nameText.setText(name);

                // A reply time of zero or less clears the time text instead of formatting it.
                if (groupChat.getLastReplyTime() > 0)
                    groupViewHolder.timeText.setText(CommonUtils.formatRelativeTime(groupChat.getLastReplyTime(), getActivity()));
                else {
                    groupViewHolder.timeText.setText("");
                }

                LastMessage lm = lastMessages.get(groupChat.getGroupId());

                // A cached last message wins over the description, and its time, when positive,
                // overwrites the reply time set above.
                if (lm != null) {
                    groupViewHolder.latestMsgText.setText(lm.message);
                    if (lm.time > 0)
                        groupViewHolder.timeText.setText(CommonUtils.formatRelativeTime(lm.time, getActivity()));
                } else {
                    if (!TextUtils.isEmpty(groupChat.getDescription())) {
                        groupViewHolder.latestMsgText.setText(groupChat.getDescription());
                    } else {
                        groupViewHolder.latestMsgText.setText("");
                    }

                    // With no cached message, chats whose role is 0 or 1 call loadGroupInfo. The
                    // receiver sets role 0 on join and -1 on quit, so a chat the user has quit
                    // makes no such call.
                    if (groupChat.getRole() == 0
                            || groupChat.getRole() == 1) {
                        loadGroupInfo(groupChat.getGroupId());
                    }
                }
                int count = groupChat.getMemberCount();
                // The member count fills the group_chat_count_1 format string; for example, a
                // count of 25 inserts the text 25.
                String countText = String.format(getString(R.string.group_chat_count_1), Integer.toString(count));
                groupViewHolder.countText.setText(countText);
                
                groupViewHolder.moreButton.setOnClickListener(new HotGroupChatMoreClickListener(this));
                break;
            default:
                Logger3.logUnexpected();
            }

            return view;
        }
    }
    
    /**
     * Updates the first feed chat whose id matches the broadcast group id and redraws the list;
     * login or logout reloads the whole feed.
     */
    private class GroupChatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("broadcast_user_join_group_chat")
                    || action.equals("broadcast_user_quit_group_chat")) {
                String groupId = intent.getStringExtra("bbs_param_group_id");
                // A missing or empty group id leaves the feed untouched.
                if (!TextUtils.isEmpty(groupId)) {
                    for (FeedEntry entry : feedItems) {
                        if (entry.type == groupViewType) {
                            GroupChat c = entry.groupChat;
                            if (c != null && groupId.equals(c.getGroupId())) {
                                if (action.equals("broadcast_user_join_group_chat")) {
                                    c.setRole(0);
                                } else if (action.equals("broadcast_user_quit_group_chat")) {
                                    c.setRole(-1);
                                }

                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                // Only the first matching entry is updated.
                                break;
                            }
                        }
                    }
                }
            } else if (action.equals("com.kk.poem.action.broadcast_bbs_login_success")
                    || action.equals("com.kk.poem.action.broadcast_bbs_logout")) {
                refresh();
            }
        }
    }
    
    private void loadGroupInfo(String groupId) {
    }
    
    /**
     * Calls loadGroupInfo once for each group chat entry with a non-empty group id; topic entries
     * are skipped.
     */
    private void loadGroupChatInfos() {
        for (FeedEntry e : feedItems) {
            if (e.type == groupViewType) {
                GroupChat c = e.groupChat;
                if (c != null && !TextUtils.isEmpty(c.getGroupId())) {
                    loadGroupInfo(c.getGroupId());
                }
            }
        }
    }
    
    /**
     * Opens the poetry viewer with the topic as a parcelable extra under bbs_param_topic.
     */
    void openPoetryTopic(Topic topic) {
        Intent intent = new Intent(getActivity(), BBSViewPoetryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bbs_param_topic", topic);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    /**
     * Uses the same extra key as openPoetryTopic but opens the general topic detail screen.
     */
    void openTopicDetail(Topic topic) {
        Intent intent = new Intent(getActivity(), BBSTopicDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bbs_param_topic", topic);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    void openGroup(Group group) {
        Intent intent = new Intent(getActivity(), BBSViewGroupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bbs_param_group", group);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Empty ids are ignored. The signed-in user's own id opens the local profile screen with no
     * network check. Any other id needs a connection, or a toast is shown instead, and the
     * nickname extra is added only when it is non-empty.
     */
    void openUserInfo(String userId, String userNickName) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        UserInfoStore userStore =
                AccountManager.getInstance(getActivity().getApplicationContext()).getUserInfo();

        if (userStore != null && userId.equals(userStore.getUserId())) {
            Intent intent = new Intent(getActivity(), MineInfoActivity.class);
            startActivity(intent);
        } else {
            if (!NetworkUtils.isConnected(getActivity())) {
                Toast.makeText(getActivity(), R.string.network_disabled, Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(getActivity(), NetUserInfoActivity.class);

            intent.putExtra("bbs_param_user_id", userId);

            if (!TextUtils.isEmpty(userNickName)) {
                intent.putExtra("bbs_param_user_nickname", userNickName);
            }

            startActivity(intent);
        }
    }
    
    /**
     * joinFlag is passed through unchanged. The caller's own group object is flagged to load from
     * the network before it goes into the bundle.
     */
    void openGroupChat(Group group, int joinFlag) {
        Intent intent = new Intent(getActivity(), ImGroupChatDetailActivity.class);
        intent.putExtra("bbs_param_join_group_chat_flag", joinFlag);
        Bundle bundle = new Bundle();
        group.setShouldLoadFromNetwork(1);
        bundle.putParcelable("bbs_param_group", group);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
