/*
 * Shows a paged list of the user's groups. The base URL, extra query parameters and list type come
 * from setters that also copy them into the fragment arguments, and onCreate rebuilds them from
 * there after recreation. Each load adds the parameters, pageNo and pageSize to the URL and
 * enqueues a GroupListRequest. GroupListResponseListener appends the page, advances pageNo and
 * records the page in counters, so loadPage skips fetched pages until refresh clears them. Rows
 * show a cover, name, topic count and, in the review list, a status line; taps and the re-edit
 * dialog route through the open methods.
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

import com.android.volley.toolbox.NetworkImageView;
import com.kk.poem.R;
import com.kk.poem.activity.BBSCreateGroupActivity;
import com.kk.poem.activity.BBSViewGroupActivity;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.net.netbean.Group;
import com.kk.poem.net.request.GroupListRequest;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MineGroupListFragment extends BaseFragment {
    private static final String TAG = "MineGroupFragment";

    /**
     * listType values. Only LIST_TYPE_REVIEW is tested here and in GroupItemClickListener2, where
     * it enables the status line and the re-edit dialog.
     */
    public static final int LIST_TYPE_MINE = 100;
    public static final int LIST_TYPE_REVIEW = 200;
    public static final int LIST_TYPE_CHECKED = 300;
    public static final int LIST_TYPE_DRAFT = 400;

    /**
     * Argument bundle keys written by the setters and read back by restoreArguments.
     */
    private final String requestUrlKey = "requestUrlTag";
    private final String requestParamKey = "requestUrlParamTag";
    private final String listTypeKey = "listTypeTag";

    private String requestUrl;
    /**
     * Insertion order is kept, so query parameters are added to the URL in the order given.
     */
    private LinkedHashMap<String, String> requestParams;
    public int listType;

    MultiListView listView;
    GroupAdapter adapter;
    ArrayList<Group> groups = new ArrayList<Group>();
    private FontConverter textConverter;
    private boolean needsConversion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields are rebuilt from arguments only when the fragment is recreated from saved state.
        // On a first creation, the setters have already filled them.
        if (savedInstanceState != null) {
            restoreArguments();
        }

        textConverter = FontConverter.getInstance(getActivity().getApplicationContext());
        try {
            textConverter.loadTable();
        } catch (IOException e) {
            StackTraceElement stack[] = (new Throwable()).getStackTrace();
            // stack[0] is the frame that created the Throwable, which is this method, so the log
            // key is this file and line.
            ErrorLogger.log(stack[0].getFileName() + ":" + stack[0].getLineNumber(), e.toString());
        }

        if (NetworkUtils2.isTraditionalLocale(getActivity())) {
            needsConversion = true;
        } else {
            needsConversion = false;
        }
    }

    /**
     * Fills each field only while it is still unset (empty URL, listType 0, null or empty params),
     * so values already set on this instance win over the bundle.
     */
    private void restoreArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (TextUtils.isEmpty(requestUrl)) {
                requestUrl = bundle.getString(requestUrlKey);
            }
            if (listType == 0) {
                listType = bundle.getInt(listTypeKey);
            }
            if (requestParams == null || requestParams.isEmpty()) {
                ArrayList<String> params = bundle.getStringArrayList(requestParamKey);
                if (params != null && !params.isEmpty()) {
                    LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
                    for (String paramStr : params) {
                        // setRequestParams stored each entry as key,value, and splitting at the
                        // first comma lets values contain commas but not keys. For example,
                        // "uid,5,6" gives key uid and value "5,6".
                        int index = paramStr.indexOf(",");
                        param.put(paramStr.substring(0, index), paramStr.substring(index + 1));
                    }
                    requestParams = param;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_mine_group_list, null);

        listView = (MultiListView) fragment.findViewById(R.id.mine_group_list);
        listView.setOnItemClickListener(new GroupItemClickListener2(this));
        listView.setOnRefreshListener(new GroupRefreshListener2(this));

        adapter = new GroupAdapter();
        listView.setAdapter(adapter);
        // Every new view starts a refresh, so the list reloads from page 1 each time the view is
        // recreated.
        listView.startRefresh();

        return fragment;
    }

    /**
     * Stored both in the field and in the arguments bundle, reusing any existing bundle so earlier
     * keys survive.
     */
    public void setListType(int listType) {
        this.listType = listType;
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt(listTypeKey, listType);
        setArguments(bundle);
    }

    public void setRequestUrl(String requestUrl) {
        // An empty URL is ignored and any previous one is kept.
        if (!TextUtils.isEmpty(requestUrl)) {
            this.requestUrl = requestUrl;
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString(requestUrlKey, requestUrl);
            setArguments(bundle);
        }
    }

    public void setRequestParams(LinkedHashMap<String, String> requestParams) {
        // A null or empty map is ignored. Each entry is flattened to a "key,value" string because
        // the bundle holds a string list, and restoreArguments splits them back.
        if (requestParams != null && !requestParams.isEmpty()) {
            this.requestParams = requestParams;
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            ArrayList<String> params = new ArrayList<String>();
            for (Map.Entry<String, String> param : this.requestParams.entrySet()) {
                StringBuilder paramStr = new StringBuilder();
                paramStr.append(param.getKey());
                paramStr.append(",");
                paramStr.append(param.getValue());
                params.add(paramStr.toString());
            }
            bundle.putStringArrayList(requestParamKey, params);
            setArguments(bundle);
        }
    }

    final void refresh() {
        // Clearing counters first is required, because otherwise page 1, recorded by the previous
        // load, would be skipped by loadPage.
        counters.clear();
        pageNo = 1;
        loadPage(pageNo, false);
    }

    /**
     * load becomes the response listener's loadMore flag, and false clears groups before the page
     * is added. For example, params {uid=5} and page 2 add uid=5, pageNo=2 and pageSize=10 to
     * requestUrl. A page already in counters sends nothing.
     */
    private void loadPage(final int page, final boolean load) {
        if (counters.indexOfKey(page) < 0) {
            String url = requestUrl;
            if (requestParams != null && !requestParams.isEmpty()) {
                for (Map.Entry<String, String> param : requestParams.entrySet()) {
                    String key = param.getKey();
                    String value = param.getValue();
                    url = StringUtil.setUrlParam(url, key, value);
                }
            }
            url = StringUtil.setUrlParam(url, "pageNo", "" + page);
            url = StringUtil.setUrlParam(url, "pageSize", "" + 10);
            GroupListRequest request = new GroupListRequest(url, new GroupListResponseListener(this, load, page),
                    new GroupListErrorListener(this));
            request.setTag(requestTag);
            request.enqueue();
        }
    }

    /**
     * Cached child views of one group row, kept as the row's tag so a recycled row skips
     * findViewById.
     */
    private class GroupViewHolder {
        View coverLayout;
        NetworkImageView coverImage;
        View dimView;
        TextView nameView;

        View topicLayout;
        TextView topicCountView;

        TextView statusView;
    }

    void openGroupDetail(Group group) {
        Intent intent = new Intent(getActivity(), BBSViewGroupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bbs_param_group", group);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Does not advance pageNo itself, because the response listener already moved it past the last
     * loaded page. Once a page has loaded, counters stops it from being fetched again.
     */
    final void loadNextPage() {
        loadPage(pageNo, true);
    }

    /**
     * "Yes" opens the editor for this group through GroupEditClickListener; "No" only dismisses
     * the dialog.
     */
    void showEditDialog(Group group) {
        ConfirmDialog2 dialog = new ConfirmDialog2(getActivity());
        dialog.setMessage(R.string.bbs_group_reedit);
        dialog.setPositiveText(R.string.yes);
        dialog.setNegativeText(R.string.no);
        dialog.setPositiveListener(new GroupEditClickListener(this, group));
        dialog.setNegativeListener(new EditDialogDismissListener(this, dialog));
        dialog.show();
    }

    final void openEditGroup(Group group) {
        Intent intent = new Intent(getActivity(), BBSCreateGroupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bbs_param_group", group);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    class GroupAdapter extends BaseAdapter {
        /**
         * Screen width, cached on the first bind that gets a positive value and reused for every
         * cover size and thumbnail width.
         */
        private int itemWidth;

        public Group getGroup(int position) {
            return groups.get(position);
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int i) {
            return getGroup(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            GroupViewHolder holder;
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.mine_group_list_item, viewGroup, false);
                holder = new GroupViewHolder();

                holder.coverLayout = view.findViewById(R.id.group_list_item_cover_layout);
                holder.coverImage = (NetworkImageView) view.findViewById(R.id.group_list_item_cover);
                holder.dimView = view.findViewById(R.id.group_list_item_bg_dim);

                holder.nameView = (TextView) view.findViewById(R.id.group_list_item_name);

                holder.topicLayout = view.findViewById(R.id.group_list_item_topic_layout);
                holder.topicCountView = (TextView) view.findViewById(R.id.group_list_item_topic_count);

                holder.statusView = (TextView) view.findViewById(R.id.group_list_item_status);

                TypefaceManager.applyTypeface(getActivity(), holder.nameView, holder.topicCountView,
                        holder.statusView);

                view.setTag(holder);
            } else {
                holder = (GroupViewHolder) view.getTag();
            }

            Group group = getGroup(position);

            String displayName = group.getName();
            if (needsConversion) {
                displayName = textConverter.unmapString(displayName);
            }
            holder.nameView.setText(displayName);

            // Cover image
            if (itemWidth <= 0) {
                itemWidth = CommonUtils.getScreenWidth(getActivity());
            }
            ViewGroup.LayoutParams coverParams = holder.coverLayout.getLayoutParams();
            if (itemWidth > 0) {
                // A new AbsListView.LayoutParams is made only when the cover layout has none.
                if (coverParams == null) {
                    coverParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                coverParams.width = (int) (itemWidth - CommonUtils.dpToPx(getActivity(), 40.0F));
                coverParams.height = coverParams.width * 3 / 4;
                holder.coverLayout.setLayoutParams(coverParams);
            }
            holder.dimView.setVisibility(View.VISIBLE);
            // The thumbnail is requested at itemWidth, the full screen width, not at the reduced
            // cover width.
            String thumbUri = ImageLoaderHelper.appendThumbnailWidth(group.getImg(), itemWidth);
            ImageLoaderHelper.getInstance(getActivity().getApplicationContext()).displayNetworkImage(thumbUri, holder.coverImage,
                    R.drawable.bbs_loading_img_shanzi);

            // Status 4 hides the topic count; any other status shows the formatted count.
            int status = group.getStatus();
            if (status == 4) {
                holder.topicLayout.setVisibility(View.GONE);
                holder.topicCountView.setVisibility(View.GONE);
            } else {
                holder.topicLayout.setVisibility(View.VISIBLE);
                holder.topicCountView.setVisibility(View.VISIBLE);
                String countStr = String.format(getString(R.string.bbs_topic_count), group.getTopicCount());
                if (needsConversion) {
                    countStr = textConverter.unmapString(countStr);
                }
                holder.topicCountView.setText(countStr);
            }

            // Only the review list sets statusView. Status 4 shows the not-passed text and turns
            // topicLayout back on, and other statuses hide statusView.
            if (listType == LIST_TYPE_REVIEW) {
                if (group.getStatus() == 4) {
                    holder.topicLayout.setVisibility(View.VISIBLE);
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.statusView.setText(R.string.bbs_topic_check_not_pass);
                } else {
                    holder.topicLayout.setVisibility(View.VISIBLE);
                    holder.statusView.setVisibility(View.GONE);
                }
            }

            return view;
        }
    }
}
