/*
 * Lists users from a fans message endpoint in pages of ten inside a MultiListView. onCreate builds
 * the views and requests the first page; the list's refresh and paging listeners lead back to
 * refresh and loadNextPage, which set currentPage and call loadFans. Responses go to
 * MineMessageNewFansLoadListener with an append flag and failures go to
 * MineMessageNewFansErrorListener, while FansAdapter renders the shared fans list directly. All
 * requests carry requestTag, so onDestroy can cancel them together.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.kk.poem.R;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.image.RequestQueueHolder;
import com.kk.poem.net.netbean.RelatedUser;
import com.kk.poem.net.request.FocusUserListRequest;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.CircleImageView;
import com.kk.poem.view.MultiListView;

import java.util.ArrayList;

public class MineMessageNewFansActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "MineMessageNewFansActivity";

    private static final String FANS_LIST_PATH = "api/message/fansMsgList.do";

    /**
     * Pages start at 1; loadNextPage advances currentPage before the request, so page 2 is asked
     * for after the first load, and MineMessageNewFansErrorListener steps it back if that fails.
     */
    private final int firstPage = 1;

    /**
     * Sent as the pageSize parameter of every request.
     */
    private final int pageSize = 10;

    int currentPage = firstPage;

    /**
     * One tag object shared by every request of this activity, so a single cancelAll in onDestroy
     * reaches all of them.
     */
    private Object requestTag = new Object();

    // list view
    MultiListView listView;
    // adapter
    FansAdapter adapter;

    // new fans
    ArrayList<RelatedUser> fans = new ArrayList<RelatedUser>();

    /**
     * load fans
     *
     * @param page
     * @param append
     */
    private void loadFans(int page, final boolean append) {

        String hostUrl = "http://forum.example/" + FANS_LIST_PATH;

        String url = StringUtil.setUrlParam(hostUrl, "pageNo", "" + page);
        url = StringUtil.setUrlParam(url, "pageSize", "" + pageSize);

        FocusUserListRequest request = new FocusUserListRequest(url,
                new MineMessageNewFansLoadListener(this, append),
                new MineMessageNewFansErrorListener(this));
        // With Volley caching off, each page is fetched from the server rather than served from a
        // stored response.
        request.setShouldCache(false);
        request.setTag(requestTag);
        request.enqueue();
    }

    /**
     * open user info
     *
     * @param userId
     * @param nick
     */
    final void openUserInfo(final String userId, String nick, String portrati) {
        Intent i = new Intent(this, NetUserInfoActivity.class);
        i.putExtra("bbs_param_user_id", userId);
        if (!TextUtils.isEmpty(nick)) {
            i.putExtra("bbs_param_user_nickname", nick);
        }
        if (!TextUtils.isEmpty(portrati)) {
            i.putExtra("bbs_param_user_portrait", portrati);
        }
        startActivity(i);
    }


    /**
     * init views
     */
    private void initViews() {
        findViewById(R.id.image_back).setOnClickListener(this);

        listView = (MultiListView) findViewById(R.id.bbs_mine_message_newfans_list);
        // Pull-to-refresh and paging events are handled by separate helper classes that receive
        // this activity.
        listView.setOnRefreshListener(new MineMessageNewFansPagingListener(this));
        listView.setOnItemClickListener(new MineMessageNewFansItemClickListener(this));
        adapter = new FansAdapter();
        listView.setAdapter(adapter);

        TextView tv = (TextView) findViewById(R.id.bbs_mine_message_newfans_title);
        TypefaceManager.applyTypeface(getApplicationContext(), tv);
    }

    /**
     * refresh
     */
    final void refresh() {
        // Resetting to the first page with append false asks the load listener to start the list
        // over rather than add to it.
        currentPage = firstPage;
        loadFans(currentPage, false);
    }

    /**
     * load next page
     */
    final void loadNextPage() {
        // currentPage is raised before the response arrives; a failed load steps it back.
        currentPage += 1;
        loadFans(currentPage, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_mine_message_newfans);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initViews();
        ScreenBrightness.applySavedBrightness(MineMessageNewFansActivity.this);
        // currentPage still equals firstPage here, so the initial load is page 1 without
        // appending.
        loadFans(currentPage, false);
    }
    
    /**
     * cancel http request
     */
    @Override
    protected void onDestroy() {
        // Cancelling by tag stops pending responses from reaching listeners that hold this
        // destroyed activity; the queue may be null, hence the check.
        RequestQueue queue = RequestQueueHolder.getMainQueue();
        if (queue != null) {
            queue.cancelAll(requestTag);
        }

        super.onDestroy();
    }

    /**
     * Reads the activity's fans list directly, so whoever changes that list must notify the
     * adapter for getCount and getView to reflect it.
     */
    class FansAdapter extends BaseAdapter {

        private FansAdapter() {
        }

        public RelatedUser getFan(int position) {
            return fans.get(position);
        }

        @Override
        public int getCount() {
            return fans.size();
        }

        @Override
        public Object getItem(int position) {
            return getFan(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {

            FansViewHolder holder;
            // A recycled row already holds its FansViewHolder in its tag, so the lookups happen
            // once per inflated row.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.related_user_list_item, null);
                holder = new FansViewHolder();
                holder.portrait = (CircleImageView) convertView.findViewById(
                        R.id.related_user_item_portrait);
                holder.nameView = (TextView) convertView.findViewById(
                        R.id.related_user_item_name);
                holder.focusButton = (ImageButton) convertView.findViewById(
                        R.id.related_user_item_focus_btn);
                convertView.setTag(holder);
            } else {
                holder = (FansViewHolder) convertView.getTag();
            }

            RelatedUser fan = getFan(position);

            holder.nameView.setText(fan.getNickname());

            // The portrait URL gets the thumbnail suffix before loading, with the launcher icon
            // passed as the image to show in its place.
            String thumbnailUrl = ImageLoaderHelper.appendThumbnailSuffix(
                    fan.getPortrait());
            ImageLoaderHelper.getInstance(getApplicationContext()).displayImage(
                    thumbnailUrl, holder.portrait, R.drawable.ic_launcher);

            // The follow button in the shared row layout is hidden for every fan on this screen.
            holder.focusButton.setVisibility(View.GONE);

            return convertView;
        }
    }

    private class FansViewHolder {

        CircleImageView portrait;

        TextView nameView;

        ImageButton focusButton;
    }

}
