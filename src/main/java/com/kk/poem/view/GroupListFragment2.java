/*
 * Shows a pull-to-refresh list of discussion groups, fetched page by page from the forum service,
 * with each row showing a cover, a name, a creator portrait and nickname, and topic and member
 * counts. The fragment starts the first refresh once, when it is both visible and has its list
 * view. It registers as an observer of settings changes; each change re-renders the rows and the
 * refresh text in simplified or traditional characters. Tapping a row, portrait or nickname leads
 * to openGroup or openUserInfo. The loadPage requests feed results back through GroupListListener,
 * and counters keeps a page from being requested twice.
 */
package com.kk.poem.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.kk.poem.R;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.activity.BBSViewGroupActivity;
import com.kk.poem.activity.MineInfoActivity;
import com.kk.poem.activity.NetUserInfoActivity;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.analytics.ErrorLogger;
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
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 群列表 Fragment
 */
public class GroupListFragment2 extends BaseFragment implements Observer {

    private static final String GROUP_LIST_PATH = "api/group/list.do";

    /**
     * These are the row kinds. An inflated row keeps its matching holder in its tag, so a recycled
     * view is cast back according to this value.
     */
    private static final int VIEW_TYPE_TOPIC = 0;

    private static final int VIEW_TYPE_GROUP = 1;

    MultiListView listView;

    GroupListAdapter groupAdapter;

    /**
     * This list backs GroupListAdapter: getCount and getGroup read it directly, so list positions
     * index straight into it.
     */
    ArrayList<Group> groups = new ArrayList<Group>();

    private FontConverter textConverter;

    /**
     * Set from the traditional-mode setting in onCreateView and in update. It is read when binding
     * group names and refresh text, so those are converted only while it is true.
     */
    private boolean useTraditionalChinese;

    /**
     * This flag makes the automatic first refresh happen once. It is cleared only when a refresh
     * actually starts.
     */
    private boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        textConverter = FontConverter.getInstance(getActivity().getApplicationContext());
        try {
            // A failed table load is only logged; the fragment still finishes creating.
            textConverter.loadTable();
        } catch (IOException e) {
            // The top frame of a fresh Throwable gives this method's own source location for the
            // log entry.
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.log(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_list, null);

        listView = (MultiListView) rootView.findViewById(R.id.bbs_group_list);
        // These are the initial refresh labels; updateRefreshText below replaces them with the
        // converted text if needed.
        listView.setPullDownRefreshText(getString(R.string.bbs_list_refresh_mizhiyin));
        listView.setPullDownReleaseRefreshText(getString(R.string.bbs_list_refresh_mizhiyin));
        listView.setPullDownRefreshLoadingText(getString(R.string.bbs_list_refresh_mizhiyin));

        groupAdapter = new GroupListAdapter();
        listView.setAdapter(groupAdapter);

        listView.setOnItemClickListener(new GroupItemClickListener3(this));

        listView.setOnRefreshListener(new PagedRefreshListener(this));

        // Registration lasts for the view's lifetime and is undone in onDestroyView, so update
        // only runs while listView exists.
        SettingsNotifier.getInstance().register(this);
        // 根据繁体字模式显示对应文字
        if (NetworkUtils2.isTraditionalMode(getActivity())) {
            useTraditionalChinese = true;
            updateRefreshText(true);
        } else {
            useTraditionalChinese = false;
            updateRefreshText(false);
        }
        groupAdapter.notifyDataSetInvalidated();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SettingsNotifier.getInstance().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setUserVisibleHint may called before onViewCreated
        if (getUserVisibleHint() && firstLoad) {
            // If the visible hint came before the view existed, listView was null then, so the
            // refresh is started here instead.
            if (listView != null) {
                firstLoad = false;
                listView.autoRefresh();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Whichever of this and onViewCreated first sees both visibility and a list view starts
        // the refresh; the other then finds firstLoad false.
        if (isVisibleToUser && firstLoad) {
            if (listView != null) {
                firstLoad = false;
                listView.autoRefresh();
            }
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // arg must be a SettingsEvent or null. A null event leaves the character mode as it was
        // but still rebuilds the rows.
        SettingsNotifier.SettingsEvent e = (SettingsNotifier.SettingsEvent) arg;
        // 这里根据配置的变化，调整UI
        if (e != null) {
            // Type 1 switches traditional characters on; any other event type switches them off.
            if (e.getType() == 1) {
                useTraditionalChinese = true;
                updateRefreshText(true);
            } else {
                useTraditionalChinese = false;
                updateRefreshText(false);
            }
        }
        // 更新List，刷新Fontface和Fontsize等
        int first = listView.getFirstVisiblePosition();
        // Detaching and reattaching the adapter drops recycled rows, so every row is re-inflated
        // with the current typeface. The first visible position is then restored; for example, a
        // list scrolled to row 5 returns to row 5.
        listView.setAdapter(null);
        listView.setAdapter(groupAdapter);
        if (first > 0) {
            listView.setSelection(first);
        }
    }

    private void updateRefreshText(boolean usetr) {

        // The label is re-read from resources each time and mapped only in traditional mode, so
        // switching back shows the original text.
        String updateText = getString(R.string.bbs_list_refresh_mizhiyin);
        if (useTraditionalChinese) {
            updateText = textConverter.unmapString(updateText);
        }

        // 下拉刷新
        listView.setPullDownRefreshText(updateText);
        listView.setPullDownReleaseRefreshText(updateText);
        listView.setPullDownRefreshLoadingText(updateText);
    }

    final void reloadPage() {
        // This reloads the current pageNo with flush set. It still returns early if counters
        // already holds that page.
        loadPage(pageNo, true);
    }

    final void reloadFirstPage() {
        // Clearing counters lets loadPage's duplicate check pass for page 1 again; the reload
        // starts with flush off.
        counters.clear();

        pageNo = 1;
        loadPage(pageNo, false);
    }

    private void loadPage(int page, boolean flush) {

        // A page whose number is already a key in counters is not requested again.
        if (counters.indexOfKey(page) >= 0) {
            return;
        }

        String url = "http://forum.example/api/group/list.do";
        // The query asks for sort 2 and 10 groups per page; for example, page 3 adds
        // pageNo=3&pageSize=10.
        url = StringUtil.setUrlParam(url, "sort", "2");
        url = StringUtil.setUrlParam(url, "pageNo", String.valueOf(page));
        url = StringUtil.setUrlParam(url, "pageSize", "10");

        // The listener gets flush and the page number so it can handle the response for that page;
        // failures go to ReloadErrorListener.
        GroupListRequest request = new GroupListRequest(url, new GroupListListener(this, flush, page), new ReloadErrorListener(this));
        // The request carries this fragment's requestTag.
        request.setRequestTag(requestTag);
        request.enqueue();
    }

    /**
     * 打开群详情
     */
    void openGroup(Group group) {
        // The whole Group is passed as a Parcelable under "bbs_param_group".
        Intent intent = new Intent(getActivity(), BBSViewGroupActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable("bbs_param_group", group);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    final void openUserInfo(String userId, String nickname, String portrait) {
        // A missing user id opens nothing.
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        UserInfoStore userInfo = AccountManager.getInstance(getActivity().getApplicationContext()).getUserInfo();
        // The logged-in user's own id opens the local profile screen, with no network check.
        if (userInfo != null && userId.equals(userInfo.getUserId())) {
            // 是用户自己信息
            Intent intent = new Intent(getActivity(), MineInfoActivity.class);
            startActivity(intent);
        } else {
            // Other users' profiles need a connection; without one, only a short toast is shown.
            if (!NetworkUtils.isConnected(getActivity())) {
                Toast.makeText(getActivity(), R.string.network_disabled, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(getActivity(), NetUserInfoActivity.class);

                intent.putExtra("bbs_param_user_id", userId);
                // Nickname and portrait extras are added only when non-empty.
                if (!TextUtils.isEmpty(nickname)) {
                    intent.putExtra("bbs_param_user_nickname", nickname);
                }
                if (!TextUtils.isEmpty(portrait)) {
                    intent.putExtra("bbs_param_user_portrait", portrait);
                }

                startActivity(intent);
            }
        }
    }

    class GroupListAdapter extends BaseAdapter {
        final GroupListFragment2 fragment = GroupListFragment2.this;

        /**
         * Screen width is read on the first bind and kept. It stays at zero, and is retried, while
         * the lookup returns zero or less.
         */
        private int cachedWidth;

        private GroupListAdapter() {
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
            // Ids are plain positions, so they change when the list changes.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two types match the two holder classes, so each kind recycles only into its own
            // layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return VIEW_TYPE_GROUP;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);

            GroupViewHolder holder = null;
            TopicViewHolder topicHolder = null;
            // A new row is inflated, has its typeface applied once, and stores its holder in the
            // tag. A recycled row just reads that holder back.
            if (convertView == null) {

                switch (viewType) {
                    case VIEW_TYPE_TOPIC:
                        // 创建新视图
                        topicHolder = new TopicViewHolder();
                        

                        convertView = getActivity().getLayoutInflater().inflate(R.layout.item_group_topic, parent, false);

                        topicHolder.topicText = (TextView) convertView.findViewById(R.id.item_group_topic_text);

                        convertView.setTag(topicHolder);

                        TypefaceManager.applyTypeface(getActivity(), topicHolder.topicText);
                        break;
                    case VIEW_TYPE_GROUP:
                        holder = new GroupViewHolder();
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.group_list_item, parent, false);

                        holder.nameText = (TextView) convertView.findViewById(R.id.bbs_group_item_name_text);
                        
                        holder.coverLayout = convertView.findViewById(R.id.bbs_group_item_cover_layout);
                        holder.coverImage = (NetworkImageView) convertView.findViewById(R.id.bbs_group_item_cover);
                        holder.coverDimView = convertView.findViewById(R.id.bbs_group_item_bg_dim);
                        
                        holder.portraitImage = (CircleImageView) convertView.findViewById(R.id.bbs_group_item_portrait);
                        holder.nicknameText = (TextView) convertView.findViewById(R.id.bbs_group_item_nickname_text);

                        holder.topicCountText = (TextView) convertView.findViewById(R.id.bbs_group_item_topic_count_text);
                        holder.memberCountText = (TextView) convertView.findViewById(R.id.bbs_group_item_member_count_text);

                        TypefaceManager.applyTypeface(getActivity(), holder.nameText, holder.nicknameText,
                                holder.topicCountText, holder.memberCountText);
                        convertView.setTag(holder);
                        break;

                    default:
                        Logger3.logUnexpected();
                        break;
                }
            } else {
                switch (viewType) {
                    case VIEW_TYPE_TOPIC:
                        topicHolder = (TopicViewHolder) convertView.getTag();
                        break;
                    case VIEW_TYPE_GROUP:
                        holder = (GroupViewHolder) convertView.getTag();
                        break;
                    default:
                        Logger3.logUnexpected();
                        break;
                }
            }

            Group group = getGroup(position);

            switch (viewType) {
                case VIEW_TYPE_TOPIC:
                    // Topic rows show the group's local name, mapped to traditional characters
                    // when that mode is on.
                    String topic = group.getLocalGroupName();
                    if (useTraditionalChinese) {
                        topic = textConverter.unmapString(topic);
                    }
                    topicHolder.topicText.setText(topic);
                    break;
                case VIEW_TYPE_GROUP:
                    String name = group.getName();

                    if (useTraditionalChinese) {
                        name = textConverter.unmapString(name);
                    }
                    holder.nameText.setText(name);
                    holder.nicknameText.setText(group.getCreatedNickname());

                    // The small portrait URL is preferred; otherwise a thumbnail suffix is
                    // appended to the full portrait URL.
                    String sportrait = "";
                    if (!TextUtils.isEmpty(group.getCreatedSportrait())) {
                        sportrait = group.getCreatedSportrait();
                    } else {
                        sportrait = ImageLoaderHelper.appendThumbnailSuffix(group.getCreatedPortrait());
                    }
                    ImageLoaderHelper.getInstance(getActivity().getApplicationContext()).displayCircleImage(sportrait, holder.portraitImage,
                            R.drawable.ic_launcher);

                    // The listeners are rebuilt on every bind, so a recycled row points at the
                    // group it now shows.
                    holder.portraitImage.setOnClickListener(new GroupCreatorClickListener2(this, group));
                    holder.nicknameText.setOnClickListener(new GroupAuthorClickListener(this, group));

                    holder.topicCountText.setText(String.valueOf(group.getTopicCount()));
                    holder.memberCountText.setText(String.valueOf(group.getMemberCount()));
                    
                    if (cachedWidth <= 0) {
                        cachedWidth = CommonUtils.getScreenWidth(getActivity());
                    }
                    if (cachedWidth > 0) {
                        ViewGroup.LayoutParams lp = holder.coverLayout.getLayoutParams();
                        if (lp == null) {
                            lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        // The cover is screen width minus 40dp wide, at a 4:3 ratio. For example,
                        // 1080 px with 40dp = 120 px gives 960 × 720.
                        float padding = CommonUtils.dpToPx(getActivity(), 40.0F);
                        lp.width = (int) (cachedWidth - padding);
                        // 封面高度为宽度的 3/4
                        lp.height = lp.width * 3 / 4;
                        holder.coverLayout.setLayoutParams(lp);
                    }
                    holder.coverDimView.setVisibility(View.VISIBLE);
                    // The cover image is requested at a thumbnail width matching the cached screen
                    // width.
                    String coverUrl = ImageLoaderHelper.appendThumbnailWidth(group.getImg(), cachedWidth);

                    ImageLoaderHelper.getInstance(getActivity().getApplicationContext()).displayNetworkImage(coverUrl, holder.coverImage,
                            R.drawable.bbs_loading_img_shanzi);
                    break;
                default:
                    Logger3.logUnexpected();
                    break;
            }

            return convertView;
        }
    }

    /**
     * These are the child views of a group row, found once at inflation and kept in the row's tag.
     */
    private class GroupViewHolder {

        TextView nameText;

        View coverLayout;
        NetworkImageView coverImage;
        View coverDimView;

        CircleImageView portraitImage;

        TextView nicknameText;

        TextView topicCountText;
        TextView memberCountText;

        TextView unusedText;
    }
    
    /**
     * This is the child view of a topic row, kept in the row's tag.
     */
    private class TopicViewHolder {
        TextView topicText;
    }
}
