/*
 * Fragment that shows one pull-to-refresh list of topics under a 16:9 header image, loaded page by
 * page from a configurable URL. Callers set the request URL, extra query parameters and header
 * image URL; the setters also copy them into the fragment arguments. Loading starts with page 1 in
 * onActivityCreated. loadPage builds the URL and enqueues a TopicListRequest. TopicListCallback
 * then fills topics, advances pageNo and records the page in counters so it is not fetched twice;
 * TopicListErrorCallback only reports the failure. Clicks come back through openTopicDetail,
 * openPoetryActivity and openUserProfile, and the shown text is converted when the device uses
 * traditional Chinese.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.kk.poem.R;
import com.kk.poem.activity.BBSTopicDetailActivity;
import com.kk.poem.activity.BBSViewPoetryActivity;
import com.kk.poem.activity.MineInfoActivity;
import com.kk.poem.activity.NetUserInfoActivity;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.net.netbean.Topic;
import com.kk.poem.net.request.TopicListRequest;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Include only one listview to show topics below it gather together
 *
 */
public class SpecialTopicFragment extends BaseFragment {

    private static final String TAG = "SpecialTopicFragment";

    /**
     * Bundle keys for the three settings; readArguments reads them back under the same names.
     */
    private final String REQUEST_URL_KEY = "requestUrlTag";
    private final String REQUEST_PARAMS_KEY = "requestUrlParamTag";
    private final String HEADER_URL_KEY = "headerUrlTag";

    private String requestUrl;
    /**
     * Insertion-ordered, so parameters are added to the URL in the order they were given.
     */
    private LinkedHashMap<String, String> requestParams;
    private String headerUrl;

    /**
     * Set only in onCreate when NetworkUtils2 reports traditional Chinese. While set, titles,
     * descriptions and the poetry label go through converter.unmapString.
     */
    private boolean chineseConverterEnabled;
    private FontConverter converter;

    /**
     * Package-visible so the callbacks can stop refresh and load-more and reset the adapter.
     */
    MultiListView listView;

    /**
     * Backing list for TopicAdapter; only TopicListCallback clears or extends it.
     */
    ArrayList<Topic> topics = new ArrayList<Topic>();
    // Adapter to feed the view
    TopicAdapter adapter;

    /**
     * Creates the fragment; set its url and url parameters with the setters
     */
    public static SpecialTopicFragment newInstance() {
        SpecialTopicFragment fragment = new SpecialTopicFragment();

        return fragment;
    }

    /**
     * Null or empty URLs are ignored, so any earlier value stays. Otherwise the URL goes into the
     * field and into the existing bundle, or a new one, so other keys survive. Call this before
     * the fragment is added, since setArguments can throw IllegalStateException on an active
     * fragment.
     */
    public void setRequestUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.requestUrl = url;
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putString(REQUEST_URL_KEY, url);
            setArguments(args);
        }
    }

    /**
     * Null or empty maps are ignored. Each entry is flattened to "key,value" for the bundle, so
     * {type=3, uid=7} becomes ["type,3", "uid,7"]. readArguments splits at the first comma, so
     * keys must not contain commas, while values may.
     */
    public void setRequestParams(LinkedHashMap<String, String> params) {
        if (params != null && !params.isEmpty()) {
            this.requestParams = params;
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
            }

            ArrayList<String> paramList = new ArrayList<String>();
            for (Map.Entry<String, String> entry : requestParams.entrySet()) {
                paramList.add(entry.getKey() + "," + entry.getValue());
            }
            args.putStringArrayList(REQUEST_PARAMS_KEY, paramList);

            setArguments(args);
        }
    }

    /**
     * Same rules as setRequestUrl, applied to the header image URL.
     */
    public void setHeaderUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.headerUrl = url;
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putString(HEADER_URL_KEY, url);
            setArguments(args);
        }
    }


    public SpecialTopicFragment() {
        super();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restarts from page 1 whenever the activity is created; loadPage sends nothing if
        // counters already holds page 1.
        pageNo = 1;
        loadPage(pageNo, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fields are restored from the arguments only when the fragment is re-created. On first
        // creation the setters have already filled them.
        if (savedInstanceState != null) {
            readArguments();
        }

        // The conversion table is loaded right away. A failed load is logged, and the fragment
        // carries on without stopping.
        converter = FontConverter.getInstance(getActivity());
        try {
            converter.loadTable();
        } catch (IOException e) {
            // Frame 0 of a new Throwable is this method, which gives the file name and line for
            // the log entry.
            StackTraceElement element = (new Throwable()).getStackTrace()[0];
            ErrorLogger.log(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        }

        if (NetworkUtils2.isTraditionalChinese(getActivity())) {
            chineseConverterEnabled = true;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_special_topic_list, null);

        // addHeaderImage uses listView, so it must run after this lookup.
        listView = (MultiListView)v.findViewById(R.id.bbs_special_topic_list);
        addHeaderImage();
        adapter = new TopicAdapter();
        // TopicListCallback sets the adapter again when page 1 arrives.
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new SpecialTopicRefreshListener(this));
        listView.setOnItemClickListener(new TopicItemClickListener3(this));

        return v;

    }

    /**
     * Child views of one bbs_topic_item row, kept in the row's tag so that recycled rows skip
     * findViewById.
     */
    private class ViewHolder {
        TextView typeView;
        TextView titleView;
        TextView contentView;
        CircleImageView portraitView;
        TextView authorView;
        TextView replyCountView;
        TextView viewCountView;
    }



    /**
     * Adapter over the fragment's topics list; getView binds title, description, author, portrait,
     * counts and a type label.
     */
    class TopicAdapter extends BaseAdapter {

        // outer fragment, used by the item click listeners
        final SpecialTopicFragment fragment = SpecialTopicFragment.this;

        private TopicAdapter() {
        }

        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public Object getItem(int position) {
            return getTopic(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids do not stay stable across refreshes.
            return position;
        }

        public Topic getTopic(int position) {
            return topics.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated, bound to a ViewHolder and given the typeface once; a recycled
            // row reuses the holder from its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.bbs_topic_item, parent, false);

                holder.typeView = (TextView) convertView.findViewById(R.id.bbs_topic_item_type_text);
                holder.titleView = (TextView) convertView.findViewById(R.id.bbs_topic_item_title_text);
                holder.contentView = (TextView) convertView.findViewById(R.id.bbs_topic_item_content_text);
                holder.portraitView = (CircleImageView) convertView.findViewById(R.id.bbs_topic_item_portrait);
                holder.authorView = (TextView) convertView.findViewById(R.id.bbs_topic_item_author_text);
                holder.replyCountView = (TextView) convertView.findViewById(R.id.bbs_topic_item_replycount_text);
                holder.viewCountView = (TextView) convertView.findViewById(R.id.bbs_topic_item_viewcount_text);

                TypefaceManager.applyTypeface(getActivity(), holder.typeView, holder.titleView, holder.contentView,
                        holder.authorView, holder.replyCountView, holder.viewCountView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }


            Topic topic = getTopic(position);
            String title = topic.getTitle();
            // Title and description are converted separately, each only while
            // chineseConverterEnabled is set.
            if (chineseConverterEnabled) {
                title = converter.unmapString(title);
            }
            holder.titleView.setText(title);
            String desc = topic.getDescription();
            if (chineseConverterEnabled) {
                desc = converter.unmapString(desc);
            }
            holder.contentView.setText(desc);
            holder.authorView.setText(topic.getCreatedNickname());
            // Click listeners are recreated on every bind so that a recycled row always points at
            // its current topic.
            holder.portraitView.setOnClickListener(new CreatorClickListener(this, topic));
            holder.authorView.setOnClickListener(new TopicAuthorClickListener2(this, topic));

            // prefer the small portrait, else a thumbnail of the full portrait
            String portraitUrl = !TextUtils.isEmpty(topic.getCreatedSportrait()) ?
                    topic.getCreatedSportrait() :
                    ImageLoaderHelper.appendThumbnailSuffix(topic.getCreatedPortrait());

            ImageLoaderHelper.getInstance(getActivity().getApplicationContext()).displayCircleImage(
                    portraitUrl, holder.portraitView, R.drawable.ic_launcher);

            // Reply and view counts are shown as plain decimal strings.
            holder.replyCountView.setText(String.valueOf(topic.getReply()));
            holder.viewCountView.setText(String.valueOf(topic.getView()));

            // set the right topic type
            if (topic.getTop() == 1) { // first sticked topic
                // A pinned topic takes priority over its type, so a pinned poetry topic still
                // shows the top label.
                holder.typeView.setText(R.string.bbs_topic_type_top);
            } else if (topic.getType() == 1) {
                // topic contains a poetry
                String txt = getString(R.string.bbs_topic_type_poetry);
                if (chineseConverterEnabled) {
                    txt = converter.unmapString(txt);
                }
                // Only the poetry label goes through the converter; the other labels come straight
                // from resources.
                holder.typeView.setText(txt);
            } else if (topic.getType() == 2) { // group topic
                holder.typeView.setText(R.string.bbs_topic_type_group);
            } else { // normal topic
                holder.typeView.setText(R.string.bbs_topic_type_normal);
            }

            return convertView;

        }

    }

    /**
     * Clears the record of loaded pages so page 1 can be fetched again. pageNo restarts at 1, and
     * the false flag makes the callback clear the list before adding the new page.
     */
    final void refresh() {
        counters.clear();

        pageNo = 1;
        loadPage(pageNo, false);
    }

    /**
     * Requests pageNo, which TopicListCallback has already moved past the last page it loaded;
     * true tells the callback to append rather than clear.
     */
    final void loadMore() {
        loadPage(pageNo, true);
    }

    /**
     * Does nothing when counters already holds the page or no request URL is set. Otherwise it
     * adds each extra parameter in order, then pageNo and pageSize=10, through
     * StringUtil.setUrlParam. For page 2 the request carries pageNo=2 and pageSize=10 alongside
     * the extra parameters.
     */
    private void loadPage(final int page, final boolean loadMore) {
        if (counters.indexOfKey(page) < 0) {

            // Step 1, we need check whether url is defined
            String url = requestUrl;
            if (TextUtils.isEmpty(url)) {
                return;
            }


            // Step 2: url is valid, get all parameters
            if (requestParams != null && !requestParams.isEmpty()) {
                for (Map.Entry<String, String> entry : requestParams.entrySet()) {
                    url = StringUtil.setUrlParam(url, entry.getKey(), entry.getValue());
                }
            }

            // Step 3: create the corresponding topic list request using the url
            String actualUrl = StringUtil.setUrlParam(url, "pageNo", "" + page);
            actualUrl = StringUtil.setUrlParam(actualUrl, "pageSize", "10");


            TopicListRequest request = new TopicListRequest(actualUrl,
                    new TopicListCallback(this, loadMore, page), new TopicListErrorCallback(this));
            request.setTag(requestTag);

            request.enqueue();
        }
    }

    /**
     * Passes the topic as a Parcelable under bbs_param_topic, the same key openPoetryActivity
     * uses.
     */
    void openTopicDetail(Topic topic) {
        Intent intent = new Intent(getActivity(), BBSTopicDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bbs_param_topic", topic);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * An empty id does nothing. The signed-in user's own id opens MineInfoActivity without a
     * network check. Any other id opens NetUserInfoActivity only when connected, adding the
     * nickname only if it is non-empty; with no connection the network-disabled toast is shown
     * instead.
     */
    void openUserProfile(String userId, String nickname) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        AccountManager manager = AccountManager.getInstance(getActivity().getApplicationContext());
        UserInfoStore info = manager.getUserInfo();
        if (info != null && userId.equals(info.getUserId())) {
            Intent intent = new Intent(getActivity(), MineInfoActivity.class);
            startActivity(intent);
            return;
        }

        boolean isConnected = NetworkUtils.isConnected(getActivity());
        if (isConnected) {
            Intent intent = new Intent(getActivity(), NetUserInfoActivity.class);
            intent.putExtra("bbs_param_user_id", userId);
            if (!TextUtils.isEmpty(nickname)) {
                intent.putExtra("bbs_param_user_nickname", nickname);
            }
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), R.string.network_disabled, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills only fields that are still empty, so values from the setters win over the bundle.
     * Parameters are rebuilt by splitting each "key,value" string at its first comma, so "q,a,b"
     * gives key q and value "a,b". Each entry must contain a comma, as setRequestParams writes it.
     */
    private void readArguments() {
        Bundle args = getArguments();

        if (args != null) {
            if (TextUtils.isEmpty(requestUrl)) {
                requestUrl = args.getString(REQUEST_URL_KEY);
            }

            if (TextUtils.isEmpty(headerUrl)) {
                headerUrl = args.getString(HEADER_URL_KEY);
            }

            if (requestParams == null || requestParams.isEmpty()) {
                ArrayList<String> params = args.getStringArrayList(REQUEST_PARAMS_KEY);
                if (params != null && !params.isEmpty()) {
                    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                    for (String param : params) {
                        int index = param.indexOf(",");
                        map.put(param.substring(0, index), param.substring(index + 1));
                    }

                    requestParams = map;
                }
            }

        }

    }

    /**
     * Opens the poetry viewer with the topic parceled under bbs_param_topic.
     */
    void openPoetryActivity(Topic topic) {
        Intent intent = new Intent(getActivity(), BBSViewPoetryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bbs_param_topic", topic);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The header spans the screen width at a 16:9 ratio; 1080 px wide gives a height of 1080 * 9 /
     * 16 = 607 px after integer division. When the width is positive, the image URL asks for a
     * thumbnail of that width; otherwise the plain headerUrl is loaded.
     */
    private void addHeaderImage() {
        NetworkImageView header = new NetworkImageView(getActivity());
        header.setScaleType(ImageView.ScaleType.FIT_XY);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        int screenWidth = CommonUtils.getScreenWidth(getActivity());
        params.width = screenWidth;
        params.height = screenWidth * 9 / 16;
        header.setLayoutParams(params);
        listView.addHeaderView(header);

        String imgUrl = headerUrl;
        if (getActivity() != null) {
            screenWidth = CommonUtils.getScreenWidth(getActivity());
            if (screenWidth > 0) {
                imgUrl = ImageLoaderHelper.appendThumbnailWidth(headerUrl, screenWidth);
            }
        }
        ImageLoaderHelper.getInstance(getActivity()).displayNetworkImage(imgUrl, header, R.drawable.bbs_loading_img_shanzi);
    }


}
