/*
 * Shows the group list. A signed-in user sees pages of joined groups under a joined header and,
 * once a short page arrives, a small hot-groups section; others see only the hot section. refresh
 * clears the rows and the record of loaded pages, then requests page one or the hot list. The
 * response listeners append to the shared groups list, advance pageNo and notify the adapter; a
 * short joined page posts a message that starts the hot load. A settings observer switches names
 * and refresh texts between character forms and rebinds every row.
 */
package com.kk.poem.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.kk.poem.R;
import com.kk.poem.activity.AllGroupListActivity;
import com.kk.poem.activity.BBSViewGroupActivity;
import com.kk.poem.activity.MineInfoActivity;
import com.kk.poem.activity.NetUserInfoActivity;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.net.netbean.Group;
import com.kk.poem.net.request.GroupListRequest;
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
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

public class GroupListFragment extends BaseFragment implements View.OnClickListener, Observer {
    /**
     * The message code that GroupHandler answers with loadHotGroups; JoinedGroupSuccessListener
     * posts the same number.
     */
    private static final int MSG_LOAD_HOT_GROUPS = 99;

    private static final String GROUP_LIST_PATH = "api/group/list.do";
    private static final String JOIN_GROUP_LIST_PATH = "api/group/joinGroupList.do";

    MultiListView listView;
    GroupAdapter adapter;

    /**
     * Holds header rows and groups in display order; the adapter reads it by position and the
     * response listeners append to it.
     */
    ArrayList<Group> groups = new ArrayList<Group>();
    /**
     * Local type values that mark the two header rows; rows with either value are drawn as plain
     * text and ignore taps.
     */
    int mineGroupType = 1;
    int hotGroupType = 2;

    GroupHandler handler;
    
    private ImageButton foundGroupButton;
    
    private FontConverter converter;

    private boolean useTraditional;
    
    /**
     * Makes the automatic refresh run once per fragment instance, whichever of onViewCreated or
     * setUserVisibleHint first finds the fragment visible with a list.
     */
    private boolean firstLoad = true;
    
    // Picks three consecutive groups (wrapping around) starting at a random index.
    List<Group> pickThreeGroups(List<Group> goodGroups) {
        // Null input yields a new empty list; a list of three or fewer is returned as is, not
        // copied.
        if (goodGroups == null) {
            goodGroups = new ArrayList<Group>(0);
            return goodGroups;
        }
        List<Group> ret = goodGroups;
        if (goodGroups.size() > 3) {
            ret = new ArrayList<Group>();
            int size = goodGroups.size();
            int firstIdx = new Random().nextInt(size);
            int secondIdx = firstIdx + 1;
            // Example: size 5 and first index 4 give second index 0 and third index 1, so items 4,
            // 0 and 1 are kept. Each step adds one, so comparing with size is enough to wrap.
            if (secondIdx == size) {
                secondIdx = 0;
            }
            int thirdIdx = secondIdx + 1;
            if (thirdIdx == size) {
                thirdIdx = 0;
            }
            ret.add(goodGroups.get(firstIdx));
            ret.add(goodGroups.get(secondIdx));
            ret.add(goodGroups.get(thirdIdx));
        }

        return ret;
    }
    
    final void refresh() {
        // Forgetting loaded pages lets loadPage request page 1 again; clearing and notifying
        // empties the list until the new response arrives.
        counters.clear();
        pageNo = 1;
        groups.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        
        AccountManager mgr = AccountManager.getInstance(getActivity());
        // Signed-in users start with joined groups and get the hot section after their last page;
        // others get only the hot section.
        if (mgr.isLoggedIn()) {
            loadPage(pageNo, false);
        } else {
            loadHotGroups();
        }
    }
    
    private void loadPage(int page, boolean isMore) {
        int tmpPage = page;
        // A page already recorded in counters is skipped so it is not appended twice; only a
        // successful response records a page.
        if (counters.indexOfKey(tmpPage) < 0) {
            String url = JOIN_GROUP_LIST_PATH;
            url = "http://forum.example/" + url;
            url = StringUtil.setUrlParam(url, "pageNo", "" + tmpPage);
            // Ten matches the check in JoinedGroupSuccessListener, which treats fewer than ten
            // results as the last page.
            url = StringUtil.setUrlParam(url, "pageSize", "10");
            
            GroupListRequest req = new GroupListRequest(url, 
                    new JoinedGroupSuccessListener(this, isMore, tmpPage), 
                    new JoinedGroupErrorListener(this));
            req.setTag(requestTag);
            req.enqueue();
        }
    }
    
    void openGroup(Group g) {
        Intent intent = new Intent(getActivity(), BBSViewGroupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bbs_param_group", g);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    
    /**
     * Binds the groups list to two row layouts: header rows with a single text, and group cards
     * with name, creator, counts and a cover sized from the screen width.
     */
    class GroupAdapter extends BaseAdapter {
        /**
         * Screen width in pixels, read on the first bound card and then reused; it stays 0 until a
         * positive width is read.
         */
        private int itemWidth;
        private final int TYPE_TOPIC = 0;
        private final int TYPE_GROUP = 1;

        private GroupAdapter() {
        }

        GroupListFragment getFragment() {
            return GroupListFragment.this;
        }
        
        public Group getGroup(int position) {
            return groups.get(position);
        }
        
        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return getGroup(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // ListView needs getItemViewType to return values from 0 to this count minus one;
            // TYPE_TOPIC and TYPE_GROUP are 0 and 1.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            Group g = groups.get(position);
            if(g.getLocalGroupType()==hotGroupType || g.getLocalGroupType()==mineGroupType){
                return TYPE_TOPIC;
            } else {
                return TYPE_GROUP;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupViewHolder holder = null;
            TopicViewHolder topicHolder = null;
            int type = getItemViewType(position);
            if (convertView == null) {
                switch(type){
                case TYPE_TOPIC:
                    topicHolder = new TopicViewHolder();
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.item_group_topic, parent, false);
                    topicHolder.topicText = (TextView) convertView.findViewById(R.id.item_group_topic_text);
                    convertView.setTag(topicHolder);
                    TypefaceManager.applyTypeface(getActivity(), topicHolder.topicText);
                    break;
                case TYPE_GROUP:
                    holder = new GroupViewHolder();
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.group_list_item, parent, false);
                    holder.titleText = (TextView) convertView.findViewById(R.id.bbs_group_item_name_text);
                    holder.coverLayout = convertView.findViewById(R.id.bbs_group_item_cover_layout);
                    holder.coverImage = (NetworkImageView) convertView.findViewById(R.id.bbs_group_item_cover);
                    holder.coverDim = convertView.findViewById(R.id.bbs_group_item_bg_dim);
                    holder.portrait = (CircleImageView) convertView.findViewById(R.id.bbs_group_item_portrait);
                    holder.nicknameText = (TextView) convertView.findViewById(R.id.bbs_group_item_nickname_text);
                    holder.topicCountText = (TextView) convertView.findViewById(R.id.bbs_group_item_topic_count_text);
                    holder.memberCountText = (TextView) convertView.findViewById(R.id.bbs_group_item_member_count_text);
                    
                    TypefaceManager.applyTypeface(getActivity(), holder.titleText, 
                            holder.nicknameText, holder.topicCountText, 
                            holder.memberCountText);
                    
                    convertView.setTag(holder);
                    break;
                default:
                    Logger3.logUnexpected();
                    break;
              
                }
                
            } else {
               // ListView recycles views per view type, so the tag holds the holder created for
               // this same row type.
               switch(type){
                   case TYPE_TOPIC:
                       topicHolder = (TopicViewHolder)convertView.getTag();
                       break;
                   case TYPE_GROUP:
                       holder = (GroupViewHolder) convertView.getTag();
                       break;
                   default:
                       Logger3.logUnexpected();
                       break;
               }
            }
            
            Group g = getGroup(position);
            switch(type){
                case TYPE_GROUP:
                    String groupName = g.getName();
                    if (useTraditional) {
                        groupName = converter.unmapString(groupName);
                    }
                    holder.titleText.setText(groupName);

                    holder.nicknameText.setText(g.getCreatedNickname());

                    // Prefers the small portrait URL; when it is empty, falls back to the full
                    // portrait with the thumbnail suffix appended.
                    String url = g.getCreatedSportrait();
                    if (TextUtils.isEmpty(url)) {
                        url = g.getCreatedPortrait();
                        url = ImageLoaderHelper.appendThumbnailSuffix(url);
                    }
                    ImageLoaderHelper imageloader = ImageLoaderHelper
                            .getInstance(getActivity().getApplicationContext());
                    imageloader.displayCircleImage(url, holder.portrait,
                            R.drawable.ic_launcher);

                    // Listeners are created on each bind, so a recycled row opens the creator of
                    // the group it now shows.
                    holder.portrait.setOnClickListener(new GroupCreatorClickListener(this, g));

                    holder.nicknameText.setOnClickListener(new GroupNicknameClickListener(this, g));

                    holder.topicCountText.setText(String.valueOf(g.getTopicCount()));
                    holder.memberCountText.setText(String.valueOf(g.getMemberCount()));

                    // If the screen width is still not positive, the cover keeps its layout size
                    // and the thumbnail width requested below is 0.
                    if (itemWidth <= 0) {
                        itemWidth = CommonUtils.getScreenWidth(getActivity());
                    }
                    if (itemWidth > 0) {
                        // Example: a 1080 px screen at 3 px per dp gives width 1080 - 120 = 960
                        // and height 960 * 3 / 4 = 720 for the cover area.
                        int width = (int) (itemWidth
                                - CommonUtils.dpToPx(getActivity(), 40.0F));
                        int height = width * 3 / 4;
                        ViewGroup.LayoutParams params = holder.coverLayout
                                .getLayoutParams();
                        // A cover layout without layout params gets new ones so the width and
                        // height can be set.
                        if (params == null) {
                            params = new AbsListView.LayoutParams(
                                    AbsListView.LayoutParams.MATCH_PARENT,
                                    AbsListView.LayoutParams.WRAP_CONTENT);
                        }
                        params.width = width;
                        params.height = height;
                        holder.coverLayout.setLayoutParams(params);
                    }
                    holder.coverDim.setVisibility(View.VISIBLE);

                    url = g.getImg();
                    int w = itemWidth;
                    // The cover thumbnail is requested at the full screen width, not the reduced
                    // cover width.
                    url = ImageLoaderHelper.appendThumbnailWidth(url, w);
                    ImageLoaderHelper.getInstance(
                            getActivity().getApplicationContext())
                            .displayNetworkImage(url, holder.coverImage,
                                    R.drawable.bbs_loading_img_shanzi);
                    break;
                case TYPE_TOPIC:
                    String groupTopicName = g.getLocalGroupName();
                    if (useTraditional) {
                        groupTopicName = converter.unmapString(groupTopicName);
                    }
                    topicHolder.topicText.setText(groupTopicName);
                    break;
                default:
                    Logger3.logUnexpected();
                    break;
            }

            return convertView;
        }
    }
    
    /**
     * Linear scan; the joined response listener uses it so the joined header is added only once
     * per list.
     */
    final boolean hasMineGroup() {
        boolean found = false;
        for (Group g : groups) {
            if (g.getLocalGroupType() == mineGroupType) {
                found = true;
                break;
            }
        }
        return found;
    }
    
    /**
     * Linear scan; the hot response listener uses it so the hot header is added only once per
     * list.
     */
    final boolean hasHotGroup() {
        boolean found = false;
        for (Group g : groups) {
            if (g.getLocalGroupType() == hotGroupType) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Asks for the first page of ten groups with sort=1; the success listener keeps at most three
     * of them.
     */
    private void loadHotGroups() {
        String url = GROUP_LIST_PATH;
        url = "http://forum.example/" + url;
        url = StringUtil.setUrlParam(url, "sort", "1");
        url = StringUtil.setUrlParam(url, "pageNo", "1");
        url = StringUtil.setUrlParam(url, "pageSize", "10");
        GroupListRequest req = new GroupListRequest(url, 
                new HotGroupSuccessListener(this),
                new HotGroupErrorListener(this));
        req.setTag(requestTag);
        req.enqueue();
    }

    private void openAllGroups() {
        Intent intent = new Intent(getActivity(), AllGroupListActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(foundGroupButton)) {
            openAllGroups();
        } 
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The handler exists from onCreate, before refresh can send any request, so the joined
        // listener can post to it.
        handler = new GroupHandler(this);

        converter = FontConverter.getInstance(getActivity().getApplicationContext());
        try {
            converter.loadTable();
        } catch (IOException e) {
            // The key names the file and line of the top frame of this new Throwable; the failure
            // is only logged and creation continues.
            StackTraceElement stack = new Throwable().getStackTrace()[0];
            String key = stack.getFileName() + ":" + stack.getLineNumber();
            ErrorLogger.log(key, e.toString());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addObserver in onCreateView, so a recreated view registers again while the
        // destroyed one no longer listens.
        SettingsNotifier.getInstance().removeObserver(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Either this callback or setUserVisibleHint may come first, so both check visibility and
        // an existing list before the one-time refresh.
        if (!getUserVisibleHint()) {
            return;
        }
        if (firstLoad && listView != null) {
            firstLoad = false;
            listView.startRefreshing();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            return;
        }
        if (firstLoad && listView != null) {
            firstLoad = false;
            listView.startRefreshing();
        }
    }
    
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_list, null);
        listView = (MultiListView) rootView.findViewById(R.id.bbs_group_list);
        // These texts are set again by updateRefreshTexts below, converted when traditional
        // display is on.
        listView.setPullDownRefreshText(getString(R.string.bbs_list_refresh_mizhiyin));
        listView.setPullDownReleaseRefreshText(getString(R.string.bbs_list_refresh_mizhiyin));
        listView.setPullDownRefreshLoadingText(getString(R.string.bbs_list_refresh_mizhiyin));
        foundGroupButton = (ImageButton) rootView.findViewById(R.id.bbs_found_group_btn);
        foundGroupButton.setVisibility(View.VISIBLE);
        foundGroupButton.setOnClickListener(this);

        adapter = new GroupAdapter();
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new GroupItemClickListener(this));

        listView.setOnRefreshListener(new GroupRefreshListener(this));
        
        SettingsNotifier.getInstance().addObserver(this);

        // The flag must be set before updateRefreshTexts, whose conversion follows useTraditional.
        if (NetworkUtils2.isTraditionalChinese(getActivity())) {
            useTraditional = true;
            updateRefreshTexts(true);
        } else {
            useTraditional = false;
            updateRefreshTexts(false);
        }

        return rootView;
    }

    private void updateRefreshTexts(boolean isUseTraditional) {
        String text = getString(R.string.bbs_list_refresh_mizhiyin);
        if (useTraditional) {
            text = converter.unmapString(text);
        }
        listView.setPullDownRefreshText(text);
        listView.setPullDownReleaseRefreshText(text);
        listView.setPullDownRefreshLoadingText(text);
    }

    /**
     * Logged-in users get the page held in pageNo, which each successful joined response has
     * advanced; others have no further pages, so only the indicators are ended.
     */
    final void loadMore() {
        AccountManager mgr = AccountManager.getInstance(getActivity());
        if (mgr.isLoggedIn()) {
            loadPage(pageNo, true);
        } else {
            listView.onRefreshComplete();
            listView.onLoadMoreComplete();
        }
    }

    /**
     * An empty id does nothing. The signed-in user's own id opens their own info screen without a
     * network check; any other id needs a network, else a short toast is shown.
     */
    final void openUserInfo(String userId, String userNickname, String portrait) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        AccountManager mgr = AccountManager.getInstance(getActivity().getApplicationContext());
        UserInfoStore info = mgr.getUserInfo();
        if (info != null && userId.equals(info.getUserId())) {
            Intent intent = new Intent(getActivity(), MineInfoActivity.class);
            startActivity(intent);
        } else {
            boolean available = NetworkUtils.isNetworkAvailable(getActivity());
            if (!available) {
                Toast.makeText(getActivity(), R.string.network_disabled, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(getActivity(), NetUserInfoActivity.class);
                intent.putExtra("bbs_param_user_id", userId);
                if (!TextUtils.isEmpty(userNickname)) {
                    intent.putExtra("bbs_param_user_nickname", userNickname);
                }
                if (!TextUtils.isEmpty(portrait)) {
                    intent.putExtra("bbs_param_user_portrait", portrait);
                }
                startActivity(intent);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // A non-null event of any type other than 1 turns traditional display off; a null event
        // leaves the flag unchanged.
        SettingsNotifier.SettingsEvent event = (SettingsNotifier.SettingsEvent) data;
        if (event != null) {
            // type 1: traditional characters switched on
            if (event.getType() == 1) {
                useTraditional = true;
                updateRefreshTexts(true);
            } else {
                useTraditional = false;
                updateRefreshTexts(false);
            }
        }

        // Setting the adapter again rebinds every row with the new character form; the first
        // visible position is restored afterward, and position 0 needs no scroll.
        int position = listView.getFirstVisiblePosition();
        listView.setAdapter(null);
        listView.setAdapter(adapter);
        if (position > 0) {
            listView.setSelection(position);
        }
    }

    /**
     * Holds the fragment weakly so a queued message does not keep a destroyed fragment alive; once
     * the reference is cleared, messages are dropped.
     */
    static class GroupHandler extends Handler {
        private WeakReference<GroupListFragment> fragmentRef;
        public GroupHandler(GroupListFragment fragment) {
            this.fragmentRef = new WeakReference<GroupListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch(msg.what) {
                case MSG_LOAD_HOT_GROUPS: {
                    fragment.loadHotGroups();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    private class TopicViewHolder {
        TextView topicText;
    }
    
    private class GroupViewHolder {
        TextView infoText;
        TextView titleText;
        View coverLayout;
        NetworkImageView coverImage;
        View coverDim;
        CircleImageView portrait;
        TextView nicknameText;
        TextView topicCountText;
        TextView memberCountText;
    }
}
