/*
 * Shows a paged, pull-to-refresh list of forum topics with an optional banner header. In the list,
 * each new calendar day starts with a date header row. onCreateView builds the views,
 * onViewCreated calls refresh(), and refresh() and loadMore() go through loadPage(), which builds
 * the request URL and queues a TopicListRequest. Topic rows and date-header pseudo-topics share
 * the topics list, which the adapter reads and NewDataReceiver rewrites when pending topics must
 * be removed. The URL, params, list type and banner flag are mirrored into the fragment arguments
 * so loadArguments() can restore them when the fragment is recreated. Settings changes arrive
 * through update() and rebind all rows in simplified or traditional script.
 */
package com.kk.poem.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import com.kk.poem.activity.MineInfoActivity;
import com.kk.poem.activity.NetUserInfoActivity;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.bean.OnBannerClickListener;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.net.netbean.Group;
import com.kk.poem.net.netbean.Topic;
import com.kk.poem.net.netbean.TopicBannerRet;
import com.kk.poem.net.request.TopicBannerRequest;
import com.kk.poem.net.request.TopicListRequest;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class BbsTopicFragment extends BaseFragment implements Observer {

    /**
     * Selects the timestamp used for day grouping and the page size. For LIST_TYPE_TOP_TIME that
     * is the top time with 20 per page; for LIST_TYPE_UPDATED_TIME it is the updated time, or the
     * created time when updated is not positive, with 10 per page.
     */
    public static final int LIST_TYPE_TOP_TIME = 100;
    public static final int LIST_TYPE_UPDATED_TIME = 200;

    private static final String TAG = "FunnyTopicFragment";

    //获取轮播列表
    private static final String RECOMMEND_LIST_PATH = "api/recommend/list.do";

    MultiListView listView;
    private TextView networkText;
    TopicAdapter adapter;
    public int listType;// 0：无效 ， 100：热门话题 ; 200:最新话题
    private NewDataReceiver receiver;

    private Button refreshButton;

    private FontConverter chineseConverter;
    private boolean traditionalMode;
    private TextView loadingText;

    private TextView bottomText;

    private String requestUrl;
    /**
     * Insertion order is kept, so parameters are written into the URL and into the arguments
     * bundle in the order they were put.
     */
    private LinkedHashMap<String, String> requestParams;

    /**
     * Bundle keys used by the setters to save values and by loadArguments() to read them back.
     */
    private final String REQUEST_URL_KEY = "requestUrlTag";
    private final String REQUEST_PARAMS_KEY = "requestUrlParamTag";

    private ViewFlipper pageFlipper;

    /**
     * Holds real topics and header rows together; header rows are Topic objects with groupType 1
     * whose top time carries the day they label.
     */
    ArrayList<Topic> topics = new ArrayList<Topic>();

    TopicBannerView bannerView;
    List<TopicBannerRet.TopicBannerInfo> banners;
    private boolean bannerEnabled;
    /**
     * The same formatter drives both isSameDay() and the header labels, so days are split in the
     * device's default time zone.
     */
    private static String DATE_PATTERN = "yyyy-MM-dd";
    private SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);

    /**
     * Walks topics in order and keeps startDate as the time of the current day group. When a topic
     * falls on a different day, a header row is added before it and startDate moves to that
     * topic's time. Passing 0 as startDate makes the first topic with a positive time get a
     * header. Null or empty input gives an empty list.
     */
    LinkedList<Topic> insertGroupHeaders(long startDate, List<Topic> topics) {
        LinkedList<Topic> resultList;
        if (topics == null || topics.isEmpty()) {
            resultList = new LinkedList<Topic>();
            return resultList;
        }

        resultList = new LinkedList<Topic>();

        // 每开始新的一天，先插入一个日期分组项
        for (Topic topic : topics) {
            // Picks the grouping time by list type; any other list type compares against 0.
            if (isSameDay(startDate, listType == LIST_TYPE_TOP_TIME ? topic.getTopTime()
                    : listType == LIST_TYPE_UPDATED_TIME ? (topic.getUpdatedTime() > 0 ? topic
                            .getUpdatedTime() : topic.getCreatedTime()) : 0)) {
                resultList.add(topic);
            } else {
                // The header copies the grouping time into topTime for both list types, because
                // the adapter reads only getTopTime() for header labels.
                Topic headerTopic = new Topic();
                headerTopic.setTopTime(listType == LIST_TYPE_TOP_TIME ? topic.getTopTime()
                        : listType == LIST_TYPE_UPDATED_TIME ? (topic.getUpdatedTime() > 0 ? topic
                                .getUpdatedTime() : topic.getCreatedTime()) : 0);
                headerTopic.setGroupType(1);
                resultList.add(headerTopic);
                resultList.add(topic);

                // startDate is only updated when a header is inserted, so later topics are
                // compared against the first topic of the current group.
                if (listType == LIST_TYPE_TOP_TIME) {
                    startDate = topic.getTopTime();
                } else if (listType == LIST_TYPE_UPDATED_TIME) {
                    startDate = topic.getUpdatedTime() > 0 ? topic.getUpdatedTime() : topic
                            .getCreatedTime();
                }
            }
        }
        return resultList;
    }

    /**
     * Fills only fields that are still unset (empty URL, listType 0, null or empty params), so
     * values already given through the setters on this instance are kept. bannerEnabled is always
     * taken from the bundle.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            //如果没有URL，则读取
            //这块主要是用于从保存的状态中初始化
            //否则使用指定的
            if (TextUtils.isEmpty(requestUrl)) {
                requestUrl = bundle.getString(REQUEST_URL_KEY);
            }
            //如果没有listtype，则使用bundle中的
            if (listType == 0) {
                listType = bundle.getInt(LIST_TYPE_KEY);
            }
            bannerEnabled = bundle.getBoolean(BANNER_ENABLED_KEY);

            // Params are stored as "key,value" strings. For example, "groupId,12" becomes key
            // "groupId" with value "12".
            if (requestParams == null || requestParams.isEmpty()) {
                ArrayList<String> list = bundle.getStringArrayList(REQUEST_PARAMS_KEY);
                if (list != null && !list.isEmpty()) {
                    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                    for (String string : list) {
                        // Splits at the first comma only, so "a,b,c" gives key "a" and value
                        // "b,c"; a comma inside a key would move the split.
                        int index = string.indexOf(",");
                        map.put(string.substring(0, index), string.substring(index + 1));
                    }
                    requestParams = map;
                }
            }
        }
    }

    /**
     * Returns at once when counters already has an entry for this page, which keeps the same page
     * from being requested twice. Otherwise it adds each stored param, then pageNo and pageSize,
     * passes the URL through StringUtil.appendRandom, and queues the request with listeners that
     * know the page number and whether this is a load-more.
     */
    private void loadPage(final int pageNo, boolean isLoadingMore) {
        if (counters.indexOfKey(pageNo) >= 0) {
            return;
        }
        String requestUrlWithParam = requestUrl;
        if (requestParams != null && !requestParams.isEmpty()) {
            Iterator<Map.Entry<String, String>> it = requestParams.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                requestUrlWithParam = StringUtil.setUrlParam(requestUrlWithParam, entry.getKey(),
                        entry.getValue());
            }
        }
        requestUrlWithParam = StringUtil.setUrlParam(requestUrlWithParam, "pageNo", pageNo + "");
        // 20 topics per page for the top-time list, 10 for every other list type.
        if (listType == LIST_TYPE_TOP_TIME) {
            requestUrlWithParam = StringUtil.setUrlParam(requestUrlWithParam, "pageSize", "20");
        } else {
            requestUrlWithParam = StringUtil.setUrlParam(requestUrlWithParam, "pageSize", "10");
        }
        requestUrlWithParam = StringUtil.appendRandom(requestUrlWithParam);
        // Only the first page switches to the loading screen; later pages leave the current list
        // on screen.
        if (pageNo == 1) {
            showPage(PAGE_LOADING);
        }
        TopicListRequest request = new TopicListRequest(requestUrlWithParam,
                new TopicListResponseListener(this, isLoadingMore, pageNo),
                new TopicListErrorListener(this, pageNo));
        request.setTag(requestTag);
        request.enqueue();
    }

    /**
     * Maps the page constants onto flipper children 0, 1 and 2 (content, loading, network error);
     * any other value leaves the shown child unchanged.
     */
    final void showPage(int page) {
        switch (page) {
            case PAGE_CONTENT:
                pageFlipper.setDisplayedChild(0);
                break;
            case PAGE_LOADING:
                pageFlipper.setDisplayedChild(1);
                break;
            case PAGE_NETWORK_ERROR:
                pageFlipper.setDisplayedChild(2);
                break;

            default:
                break;
        }
    }

    void openPoetry(Topic topic) {
        Intent intent = new Intent(getActivity(), BBSViewPoetryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bbs_param_topic", topic);// 话题
        intent.putExtras(bundle);
        startActivity(intent);
    }

    void openGroup(Group g) {
        Intent intent = new Intent(getActivity(), BBSViewGroupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bbs_param_group", g);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    void openTopicDetail(Topic topic) {
        // 打开话题详情
        Intent intent = new Intent(getActivity(), BBSTopicDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bbs_param_topic", topic);// 话题
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Does nothing for an empty user id. The signed-in user's own id opens the personal page
     * without a network check. Any other user needs a connection, else a toast is shown; the
     * nickname extra is added only when it is not empty.
     */
    void openUserInfo(String userid, String nickname) {
        if (!TextUtils.isEmpty(userid)) {
            UserInfoStore user = AccountManager.getInstance(
                    getActivity().getApplicationContext()).getUserInfo();
            if (user != null && userid.equals(user.getUserId())) {
                // 如果用户就是自己，打开个人中心界面
                Intent intent = new Intent(getActivity(), MineInfoActivity.class);
                startActivity(intent);
            } else {
                if (!NetworkUtils.isConnected(getActivity())) {
                    Toast.makeText(getActivity(), R.string.network_disabled, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Intent intent = new Intent(getActivity(), NetUserInfoActivity.class);
                    intent.putExtra("bbs_param_user_id", userid);
                    if (!TextUtils.isEmpty(nickname)) {
                        intent.putExtra("bbs_param_user_nickname", nickname);
                    }
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Static, so one list is shared by every fragment instance; NewDataReceiver removes these
     * topics from the list shown on screen. Changes go through class-level synchronized methods.
     */
    public static class PendingTopics {

        public static ArrayList<Topic> pendingTopics = new ArrayList<Topic>();

        public static synchronized boolean isPendingEmpty() {
            return pendingTopics.isEmpty();
        }

        public static synchronized boolean addPending(List<Topic> topics) {
            return pendingTopics.addAll(topics);
        }

        public static synchronized void clearPending() {
            pendingTopics.clear();
        }

        /**
         * Returns the shared list itself, not a copy.
         */
        public static List<Topic> getPending() {
            return pendingTopics;
        }
    }

    /**
     * Decides whether two millisecond timestamps belong to the same display day.
     */
    private boolean isSameDay(long date1, long date2) {
        // Equal non-negative times always match, so two zero times also count as the same day.
        if (date1 >= 0 && date2 >= 0 && date1 == date2) {
            return true;
        } else if (date1 <= 0 && date2 > 0) {
            return false;
        } else {
            // The times must be less than 24 hours apart and format to the same yyyy-MM-dd. For
            // example, 23:30 and 00:10 the next morning are 40 minutes apart but give different
            // dates, so they are not the same day.
            return Math.abs(date1 - date2) < 60 * 60 * 24 * 1000
                    && dateFormat.format(Long.valueOf(date1)).equals
                            (dateFormat.format(Long.valueOf(date2)));
        }
    }

    /**
     * Fetches banners only when they are enabled and none are loaded yet.
     */
    final void refresh() {
        if (bannerEnabled && (banners == null || banners.isEmpty())) {
            requestRecommendList();
        }
        // Clearing counters first is needed because loadPage() skips any page that already has an
        // entry there.
        counters.clear();
        pageNo = 1;
        loadPage(pageNo, false);
    }

    /**
     * Requests whichever page pageNo holds now; refresh() is the only place here that resets it to
     * 1.
     */
    final void loadMore() {
        loadPage(pageNo, true);
    }

    /**
     * Like the other setters, this writes the value both to the field and into the arguments
     * bundle so loadArguments() can restore it after recreation.
     */
    public void setListType(int listType) {
        this.listType = listType;
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt(LIST_TYPE_KEY, listType);
        setArguments(bundle);
    }

    public void setRequestUrl(String requestUrl) {
        if (TextUtils.isEmpty(requestUrl)) {
            return;
        }
        this.requestUrl = requestUrl;
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString(REQUEST_URL_KEY, requestUrl);
        setArguments(bundle);
    }

    /**
     * Null or empty maps are ignored and leave earlier params in place. Each entry is flattened to
     * "key,value" in map order, which is the format loadArguments() splits back.
     */
    public void setRequestParams(LinkedHashMap<String, String> requestParams) {
        if (requestParams == null || requestParams.isEmpty()) {
            return;
        }
        this.requestParams = requestParams;
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        ArrayList<String> list = new ArrayList<String>();
        Iterator<Map.Entry<String, String>> iterator = this.requestParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            list.add(entry.getKey() + "," + entry.getValue());
        }
        bundle.putStringArrayList(REQUEST_PARAMS_KEY, list);
        setArguments(bundle);
    }

    public void setBannerEnabled(boolean bannerEnabled) {
        this.bannerEnabled = bannerEnabled;
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean(BANNER_ENABLED_KEY, bannerEnabled);
        setArguments(bundle);
    }

    /**
     * Sets the pull-down texts for the current list type, the loading and no-network texts, and,
     * for the top-time list only, the footer hint. Each string is run through
     * chineseConverter.unmapString when traditional script is on.
     */
    private void updateTexts(boolean traditial) {
        //pull refresh text
        String text = getString(R.string.bbs_list_refresh_yizhan);
        String newText = getString(R.string.bbs_list_refresh_qingcha);
        if (traditionalMode) {
            text = chineseConverter.unmapString(text);
            newText = chineseConverter.unmapString(newText);
        }
        // Only the two known list types get pull-down texts; any other type keeps whatever the
        // list view already has.
        if (listType == LIST_TYPE_TOP_TIME) {
            listView.setPullDownRefreshText(text);
            listView.setPullDownReleaseRefreshText(text);
            listView.setPullDownRefreshLoadingText(text);
        } else if (listType == LIST_TYPE_UPDATED_TIME) {
            listView.setPullDownRefreshText(newText);
            listView.setPullDownReleaseRefreshText(newText);
            listView.setPullDownRefreshLoadingText(newText);
        }

        //loading text, network refresh text

        text = getString(R.string.bbs_loading);
        String nodataText = getString(R.string.network_disable_text);
        String networkRefreshText = getString(R.string.network_refresh);

        if (traditial) {
            text = chineseConverter.unmapString(text);
            nodataText = chineseConverter.unmapString(nodataText);
            networkRefreshText = chineseConverter.unmapString(networkRefreshText);
        }

        loadingText.setText(text);
        networkText.setText(nodataText);
        refreshButton.setText(networkRefreshText);

        // 底部文字
        if (bottomText != null) {
            text = getString(R.string.multilistview_funny_topic_bottom_hint);
            if (traditionalMode) {
                text = chineseConverter.unmapString(text);
            }
            bottomText.setText(text);
        }
    }

    /**
     * Turns caching off for the banner request and tags it with the same requestTag as the topic
     * list requests.
     */
    private void requestRecommendList() {
        String url = "http://forum.example/" + RECOMMEND_LIST_PATH;
        TopicBannerRequest bannerRequest = new TopicBannerRequest(url,
                new TopicBannerResponseListener(this), new TopicBannerErrorListener(this));
        bannerRequest.setShouldCache(false);
        bannerRequest.setTag(requestTag);
        bannerRequest.enqueue();
    }

    private class TopicHolder {

        TextView typeText;
        TextView titleText;
        TextView contentText;
        CircleImageView portraitView;
        TextView authorText;
        TextView replyCountText;
        TextView viewCountText;
    }

    private class TextGroupHolder {

        TextView titleView;
    }

    /**
     * Adapter over the fragment's topics list with two row layouts: a date header for groupType 1
     * and a topic card for every other row.
     */
    class TopicAdapter extends BaseAdapter {
        final BbsTopicFragment fragment = BbsTopicFragment.this;

        private final int groupViewType = 0;
        private final int topicViewType = 1;

        /**
         * Cached yyyy-MM-dd of today, compared with header dates to pick the "today" label. It is
         * refreshed on each notifyDataSetChanged().
         */
        private String todayDate;

        public TopicAdapter() {
            todayDate = todayString();
        }

        private String todayString() {
            return dateFormat.format(new Date());
        }

        private String formatDate(long date) {
            return dateFormat.format(Long.valueOf(date));
        }

        /**
         * Returns 0 or 1. These must stay below getViewTypeCount(), because ListView recycles
         * views by this value.
         */
        @Override
        public int getItemViewType(int position) {

            Topic topic = topics.get(position);

            return topic.getGroupType() == 1 ? groupViewType : topicViewType;
        }

        @Override
        public int getCount() {
            return topics.size();
        }

        /**
         * Two view types, so a recycled convertView always comes from the same layout and its tag
         * holds the matching holder type.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        public Topic getTopic(int position) {
            return topics.get(position);
        }

        @Override
        public Object getItem(int posiion) {
            return getTopic(posiion);
        }

        @Override
        public long getItemId(int posiion) {
            return posiion;
        }

        /**
         * Inflates and tags a holder on first use, or reuses the holder from a recycled view, then
         * binds the topic or the header at this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int itemViewType = getItemViewType(position);
            TopicHolder holder = null;
            TextGroupHolder groupHolder = null;
            if (convertView == null) {
                switch (itemViewType) {
                    case topicViewType:

                        holder = new TopicHolder();

                        convertView = getActivity().getLayoutInflater().inflate(
                                R.layout.bbs_topic_item, parent, false);
                        holder.typeText = (TextView) convertView
                                .findViewById(R.id.bbs_topic_item_type_text);
                        holder.titleText = (TextView) convertView
                                .findViewById(R.id.bbs_topic_item_title_text);
                        holder.contentText = (TextView) convertView
                                .findViewById(R.id.bbs_topic_item_content_text);
                        holder.portraitView = (CircleImageView) convertView
                                .findViewById(R.id.bbs_topic_item_portrait);
                        holder.authorText = (TextView) convertView
                                .findViewById(R.id.bbs_topic_item_author_text);
                        holder.replyCountText = (TextView) convertView
                                .findViewById(R.id.bbs_topic_item_replycount_text);
                        holder.viewCountText = (TextView) convertView
                                .findViewById(R.id.bbs_topic_item_viewcount_text);

                        TypefaceManager.applyTypeface(getActivity(), holder.typeText,
                                holder.titleText, holder.contentText, holder.authorText,
                                holder.replyCountText, holder.viewCountText);

                        convertView.setTag(holder);
                        break;
                    case groupViewType:
                        groupHolder = new TextGroupHolder();
                        convertView = getActivity().getLayoutInflater().inflate(
                                R.layout.item_group_topic, parent, false);
                        groupHolder.titleView = (TextView) convertView
                                .findViewById(R.id.item_group_topic_text);
                        convertView.setTag(groupHolder);
                        TypefaceManager.applyTypeface(getActivity(), groupHolder.titleView);
                        break;

                    default:
                        Logger3.logUnexpected();
                        break;
                }

            } else {
                switch (itemViewType) {
                    case topicViewType:
                        holder = (TopicHolder) convertView.getTag();
                        break;
                    case groupViewType:
                        groupHolder = (TextGroupHolder) convertView.getTag();
                        break;
                    default:
                        Logger3.logUnexpected();
                        break;
                }
            }

            Topic topic = getTopic(position);

            switch (itemViewType) {
                case topicViewType:
                    //title text
                    String titleText = topic.getTitle();
                    String convertedTitle = traditionalMode ? chineseConverter
                            .unmapString(titleText) : titleText;
                    holder.titleText.setText(convertedTitle);

                    //content text
                    String contentText = topic.getDescription();
                    String convertedContent = traditionalMode ? chineseConverter
                            .unmapString(contentText) : contentText;
                    holder.contentText.setText(convertedContent);

                    // author and author portrait
                    holder.authorText.setText(topic.getCreatedNickname());

                    // New listeners are created on every bind so a recycled row always points at
                    // the topic it now shows.
                    holder.portraitView.setOnClickListener(new TopicAuthorClickListener(this,
                            topic));
                    holder.authorText.setOnClickListener(new TopicAuthorNameClickListener(this,
                            topic));

                    // Uses the small portrait URL when there is one; otherwise it appends the
                    // thumbnail suffix to the full portrait URL.
                    String pUrl = !TextUtils.isEmpty(topic.getCreatedSportrait()) ? topic
                            .getCreatedSportrait() : ImageLoaderHelper.appendThumbnailSuffix(topic
                            .getCreatedPortrait());
                    ImageLoaderHelper.getInstance(getActivity().getApplicationContext())
                            .displayCircleImage(pUrl, holder.portraitView, R.drawable.ic_launcher);

                    // count
                    holder.replyCountText.setText(String.valueOf(topic.getReply()));
                    holder.viewCountText.setText(String.valueOf(topic.getView()));

                    // tags
                    if (topic.getTop() == 1) {

                        holder.typeText.setText(R.string.bbs_topic_type_top);

                    } else if (topic.getType() == 1) {
                        String poetryText = getString(R.string.bbs_topic_type_poetry);
                        String convertedPoetryText = traditionalMode ? chineseConverter
                                .unmapString(poetryText) : poetryText;

                        holder.typeText.setText(convertedPoetryText);

                    } else if (topic.getType() == 2) {
                        holder.typeText.setText(R.string.bbs_topic_type_group);

                    } else {
                        holder.typeText.setText(R.string.bbs_topic_type_normal);
                    }
                    break;

                // Header rows carry their day in topTime. A date equal to todayDate shows the
                // "today" string; any other day shows the yyyy-MM-dd text.
                case groupViewType:
                    long date = topic.getTopTime();
                    String dateString = formatDate(date);
                    if (dateString.equals(todayDate)) {
                        String todayText = getString(R.string.bbs_today_new_tea);
                        todayText = traditionalMode ? chineseConverter.unmapString(todayText)
                                : todayText;
                        groupHolder.titleView.setText(todayText);
                    } else {
                        groupHolder.titleView.setText(dateString);
                    }
                    break;
                default:
                    Logger3.logUnexpected();
                    break;
            }
            return convertView;
        }

        /**
         * Recomputes todayDate after each data change, so the "today" label follows the date when
         * the list is refreshed across midnight.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // 动态更新 today's date;
            todayDate = todayString();
        }

    }

    /**
     * Restores saved arguments only when the fragment is being recreated, then loads the script
     * conversion table.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            loadArguments();
        }

        chineseConverter = FontConverter.getInstance(getActivity().getApplicationContext());
        // A failed table load is logged with the file and line taken from the top frame of a new
        // Throwable, and is not rethrown.
        try {
            chineseConverter.loadTable();
        } catch (IOException e) {
            StackTraceElement stackTrace = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(
                    stackTrace.getFileName() + ":" + stackTrace.getLineNumber(), e.toString());
        }
    }

    /**
     * Builds the flipper with its content, loading and error pages, sets the list texts and footer
     * by list type, and adds the banner header when enabled. It then registers for settings
     * changes, applies the current script mode and registers the new-data receiver. bannerEnabled
     * and listType must already be set, because they decide which views are added here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_funny_topic, null);
        pageFlipper = (ViewFlipper) v.findViewById(R.id.funny_topic_view_flipper);
        listView = (MultiListView) v.findViewById(R.id.bbs_funny_topic_list);
        listView.setOnRefreshListener(new TopicListRefreshListener(this));
        // Only the top-time list gets the bottom hint footer.
        if (listType == LIST_TYPE_TOP_TIME) {
            listView.setPullDownRefreshText(getString(R.string.bbs_list_refresh_yizhan));
            listView.setPullDownReleaseRefreshText(getString(R.string.bbs_list_refresh_yizhan));
            listView.setPullDownRefreshLoadingText(getString(R.string.bbs_list_refresh_yizhan));
            // 设置底部文字
            View bottomView = inflater.inflate(R.layout.bbs_funny_topic_bottom_layout, null);
            bottomText = (TextView) bottomView.findViewById(R.id.bottom_text);
            TypefaceManager.applyTypeface(getActivity(), bottomText);
            listView.addFooterView(bottomView);
        } else if (listType == LIST_TYPE_UPDATED_TIME) {
            listView.setPullDownRefreshText(getString(R.string.bbs_list_refresh_qingcha));
            listView.setPullDownReleaseRefreshText(getString(R.string.bbs_list_refresh_qingcha));
            listView.setPullDownRefreshLoadingText(getString(R.string.bbs_list_refresh_qingcha));
        }
        if (listType == LIST_TYPE_TOP_TIME) {
            listView.setFooterAble(false);
        }

        View nodataView = v.findViewById(R.id.funny_topic_list_nodata_view);

        refreshButton = (Button) nodataView.findViewById(R.id.net_refresh_btn);
        refreshButton.setOnClickListener(new RetryClickListener(this));
        networkText = (TextView) nodataView.findViewById(R.id.net_refresh_text);
        loadingText = (TextView) v.findViewById(R.id.funny_topic_loading_text);

        adapter = new TopicAdapter();

        listView.setOnItemClickListener(new TopicItemClickListener(this));

        // bannerView stays null when banners are off; onDestroyView checks for this.
        if (bannerEnabled) {
            View headView = LayoutInflater.from(getActivity()).inflate(R.layout.bbs_funny_head,
                    null);

            bannerView = (TopicBannerView) headView.findViewById(R.id.bbs_banner_view);
            bannerView.setOnBannerClickListener(bannerClickListener);
            listView.addHeaderView(headView);
        }

        // Paired with unregister in onDestroyView, so each created view is registered once.
        SettingsNotifier.getInstance().register(this);

        if (NetworkUtils2.isTraditionalMode(getActivity())) {
            traditionalMode = true;
            updateTexts(true);
        } else {
            traditionalMode = false;
            updateTexts(false);
        }

        TypefaceManager.applyTypeface(getActivity(), loadingText, networkText, refreshButton,
                networkText);
        if (bottomText != null) {
            TypefaceManager.applyTypeface(getActivity(), bottomText);
        }

        registerReceiver7();
        return v;
    }

    /**
     * Stops banner auto-scroll and undoes the two registrations made in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bannerView != null) {
            bannerView.stopAutoScroll();
        }

        unregisterReceiver7();
        SettingsNotifier.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            ErrorLogger.onEvent(getActivity().getApplicationContext(),
                    "bbs_topic_main");
        }
    }

    /**
     * Only the updated-time list listens for the new-data broadcast; for other lists receiver
     * stays null and unregisterReceiver7() skips it.
     */
    private void registerReceiver7() {
        if (listType == LIST_TYPE_UPDATED_TIME) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.kk.poem.action.broadcast_funny_new_data_refresh");
            receiver = new NewDataReceiver();
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                    .registerReceiver(receiver, filter);
        }
    }

    private void unregisterReceiver7() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                    .unregisterReceiver(receiver);
        }
    }

    /**
     * On the new-data broadcast, removes the pending topics from the shown list and rebuilds the
     * day headers.
     */
    private class NewDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.kk.poem.action.broadcast_funny_new_data_refresh")) {
                // 动态添加 处理
                //判断是否有数据
                if (!topics.isEmpty()) {
                    // Does nothing when either the shown list or the pending list is empty.
                    if (!PendingTopics.isPendingEmpty()) {
                        // removeAll compares with Topic.equals. The list is regrouped only when at
                        // least one topic was actually removed.
                        if (topics.removeAll(PendingTopics.getPending())) {
                            Iterator<Topic> iterator = topics.iterator();
                            while (iterator.hasNext()) {
                                if (iterator.next().getGroupType() == 1) {
                                    iterator.remove();
                                }
                            }
                            // All old header rows were stripped above. Regrouping from 0 gives the
                            // first dated topic a fresh header, so days that are now empty lose
                            // theirs.
                            LinkedList<Topic> newTopics = insertGroupHeaders(0, topics);
                            topics.clear();
                            topics.addAll(newTopics);
                            // 刷新资讯列表
                            adapter.notifyDataSetChanged();

                        }
                    }
                }

            }
        }
    }

    /**
     * Values passed to showPage().
     */
    private final int PAGE_CONTENT = 1;
    private final int PAGE_LOADING = 2;
    private final int PAGE_NETWORK_ERROR = 3;

    private final String BANNER_ENABLED_KEY = "bannerParamTag";
    private final String LIST_TYPE_KEY = "listTypeTag";

    /**
     * Loads the first page when online; otherwise it shows the error page, whose retry button
     * calls refresh().
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (NetworkUtils.isConnected(getActivity())) {
            refresh();
        } else {
            showPage(PAGE_NETWORK_ERROR);
        }

    }

    private OnBannerClickListener bannerClickListener = new BannerClickHandler(this);

    /**
     * Runs on settings changes: it reapplies typefaces, updates the script mode and texts, and
     * then rebinds every row.
     */
    @Override
    public void update(Observable observable, Object data) {

        TypefaceManager.applyTypeface(getActivity(), loadingText, networkText, refreshButton,
                networkText);
        if (bottomText != null) {
            TypefaceManager.applyTypeface(getActivity(), bottomText);
        }

        SettingsNotifier.SettingsEvent event = (SettingsNotifier.SettingsEvent) data;
        // Event type 1 turns traditional script on and any other type turns it off; a null event
        // keeps the current mode.
        if (event != null) {
            if (event.getType() == 1) {
                traditionalMode = true;
            } else {
                traditionalMode = false;
            }
        }
        updateTexts(traditionalMode);

        //refresh list view
        int firstVisible = listView.getFirstVisiblePosition();
        listView.setAdapter(null);
        listView.setAdapter(adapter);

        if (firstVisible > 0) {
            listView.setSelection(firstVisible);
        }

    }
}
