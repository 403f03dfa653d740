/*
 * Shows a paged list of users related to a profile and lets the viewer follow them. A pull or
 * load-more from RelatedUserRefreshListener calls refresh or loadMore, and loadPage builds the
 * request URL from baseUrl and queryParams. FocusUserListResponseListener then fills users and
 * rebinds the adapter, while RelatedUserErrorListener stops the indicators. Callers must call
 * setBaseUrl, setType and setQueryParams before onCreateView, because onCreateView can start the
 * first refresh at once. Follow buttons reach onFollowClick, which either sends a follow request
 * or shows a confirmation dialog, depending on the user's follow status.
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
import com.kk.poem.activity.LoginActivity;
import com.kk.poem.activity.MineInfoActivity;
import com.kk.poem.activity.NetUserInfoActivity;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.net.netbean.RelatedUser;
import com.kk.poem.net.request.BasicRespRequest;
import com.kk.poem.net.request.FocusUserListRequest;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class RelatedUserListFragment extends BaseFragment {
    /**
     * Pull-to-refresh list whose adapter alternates between adapter and the NoDataAdapter
     * placeholder built by showEmptyView.
     */
    MultiListView listView;
    /**
     * Created in onCreateView and bound to users. The response listener reattaches it after each
     * first page, and FollowResponseListener redraws it after a follow.
     */
    RelatedUserListFragment.RelatedUserAdapter adapter;
    /**
     * Stored as given, not copied, so later changes to the caller's map affect later page URLs.
     * Stays null unless setQueryParams receives a non-empty map.
     */
    private LinkedHashMap<String, String> queryParams;
    private String baseUrl;
    /**
     * Set in onCreate. When true, empty-list messages pass through chineseConverter.unmapString
     * before display.
     */
    private boolean traditionalChinese;
    private FontConverter chineseConverter;
    /**
     * Chooses the empty-list message in showEmptyView (10, 11, 13, 14) and the event logged in
     * onResume (10, 11); other values select neither.
     */
    private int type;
    /**
     * Rows the adapter shows, in server order across pages. Cleared on refresh and extended with
     * each page by FocusUserListResponseListener.
     */
    ArrayList<RelatedUser> users = new ArrayList();
    /**
     * Inflated on the first empty result and reused by every later call to showEmptyView.
     */
    View emptyView;

    public RelatedUserListFragment() {
    }

    /**
     * Restarts paging at the first page; append false makes the response listener clear users
     * before adding the new rows.
     */
    final void refresh() {
        this.pageNo = 1;
        this.loadPage(this.pageNo, false);
    }

    /**
     * Builds one page URL and queues a user-list request tagged with requestTag. Each queryParams
     * entry is set first, then pageNo, pageSize and a random parameter; for example, page 2 sets
     * pageNo 2 and pageSize 20 on the base URL.
     */
    private void loadPage(int pageNo, boolean append) {
        String url = this.baseUrl;
        if(this.queryParams != null && !this.queryParams.isEmpty()) {
            Iterator iterator = this.queryParams.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                url = StringUtil.setUrlParam(url, (String)entry.getKey(), (String)entry.getValue());
            }
        }

        url = StringUtil.setUrlParam(url, "pageNo", String.valueOf(pageNo));
        url = StringUtil.setUrlParam(url, "pageSize", String.valueOf(20));
        url = StringUtil.appendRandom(url);
        // The response listener needs append and pageNo to choose between replacing rows, showing
        // the placeholder and appending.
        FocusUserListRequest request = new FocusUserListRequest(url, new FocusUserListResponseListener(this, append, pageNo), new RelatedUserErrorListener(this));
        request.setRequestTag(this.requestTag);
        request.enqueue();
    }

    /**
     * Opens the viewer's own profile screen when userId matches the logged-in account. Otherwise
     * it opens the network user screen with the id and any non-empty nickname and portrait as
     * extras. An empty userId opens nothing.
     */
    final void openUserProfile(String userId, String nickname, String portrait) {
        if(!TextUtils.isEmpty(userId)) {
            UserInfoStore userInfo = AccountManager.getInstance(this.getActivity().getApplicationContext()).getUserInfo();
            // Without stored account info, every id is treated as another user's.
            if(userInfo != null && userId.equals(userInfo.getUserId())) {
                this.startActivity(new Intent(this.getActivity(), MineInfoActivity.class));
            } else {
                Intent intent = new Intent(this.getActivity(), NetUserInfoActivity.class);
                intent.putExtra("bbs_param_user_id", userId);
                if(!TextUtils.isEmpty(nickname)) {
                    intent.putExtra("bbs_param_user_nickname", nickname);
                }

                if(!TextUtils.isEmpty(portrait)) {
                    intent.putExtra("bbs_param_user_portrait", portrait);
                }

                this.startActivity(intent);
            }

        }
    }

    /**
     * The page number goes up before the request; RelatedUserErrorListener steps it back if it
     * fails.
     */
    final void loadMore() {
        ++this.pageNo;
        this.loadPage(this.pageNo, true);
    }

    /**
     * Replaces the list adapter with a NoDataAdapter wrapping emptyView. The text is set only when
     * the view is first inflated, so changing type later does not change the message. A type other
     * than 10, 11, 13 or 14 keeps the layout's default text.
     */
    final void showEmptyView() {
        if(this.emptyView == null) {
            this.emptyView = this.getActivity().getLayoutInflater().inflate(R.layout.item_nodata_view, (ViewGroup)null);
            TextView textView = (TextView)this.emptyView.findViewById(R.id.item_nodata_text);
            TypefaceManager.applyTypeface(this.getActivity(), new TextView[]{textView});
            String text;
            if(this.type == 11) {
                text = this.getString(R.string.mine_no_focus_user);
                textView.setText(this.traditionalChinese?this.chineseConverter.unmapString(text):text);
            } else if(this.type == 10) {
                text = this.getString(R.string.mine_no_fans_user);
                textView.setText(this.traditionalChinese?this.chineseConverter.unmapString(text):text);
            } else if(this.type == 14) {
                text = this.getString(R.string.user_no_focus_user);
                textView.setText(this.traditionalChinese?this.chineseConverter.unmapString(text):text);
            } else if(this.type == 13) {
                text = this.getString(R.string.user_no_fans_user);
                textView.setText(this.traditionalChinese?this.chineseConverter.unmapString(text):text);
            }
        }

        // This runs on every call, so the placeholder is swapped back in even when emptyView
        // already exists.
        this.listView.setAdapter(new NoDataAdapter(this.emptyView));
    }

    /**
     * Called with a row position from a follow button. A logged-out viewer is sent to login with
     * nothing else done, and positions outside users are ignored.
     */
    final void onFollowClick(int position) {
        if(!AccountManager.getInstance(this.getActivity().getApplicationContext()).isLoggedIn()) {
            this.openLogin();
        } else if(position >= 0 && position < this.users.size()) {
            RelatedUser user = (RelatedUser)this.users.get(position);
            // status 1 or 3: follow right away; 2 or 4: confirm before unfollowing
            if(user.getFollowStatus() != 1 && user.getFollowStatus() != 3) {
                // Any status other than 1 to 4 falls through with no request and no dialog.
                if(user.getFollowStatus() == 2 || user.getFollowStatus() == 4) {
                    ConfirmDialog2 dialog = new ConfirmDialog2(this.getActivity());
                    dialog.setMessage(R.string.confirm_not_focus_user);
                    dialog.setConfirmText(R.string.ok);
                    dialog.setCancelText(R.string.cancel);
                    // The confirm listener gets the user, and the cancel listener gets the dialog
                    // it belongs to.
                    dialog.setOnConfirmListener(new FollowClickListener(this, user));
                    dialog.setCancelClickListener(new ActionClickListener(this, dialog));
                    dialog.show();
                }
            } else {
                String url = StringUtil.setUrlParam("http://bbs.example/api/profile/follow.do", "uid", user.getUserId());
                // Unlike loadPage, this request is not tagged with requestTag. On success the user
                // becomes status 2 and the list redraws; on failure a toast is shown.
                BasicRespRequest request = new BasicRespRequest(url, new FollowResponseListener(this, user), new FollowErrorListener(this));
                request.enqueue();
            }

        }
    }

    private void openLogin() {
        Intent intent = new Intent(this.getActivity(), LoginActivity.class);
        intent.putExtra("bbs_param_login_close_flag", true);
        this.startActivity(intent);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * A null or empty map is ignored and keeps any earlier parameters, so this setter cannot clear
     * them.
     */
    public void setQueryParams(LinkedHashMap<String, String> queryParams) {
        if(queryParams != null && !queryParams.isEmpty()) {
            this.queryParams = queryParams;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Loads the converter table and reads the traditional Chinese setting once each time the
     * fragment is created. A failed table load is logged and the fragment carries on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.chineseConverter = FontConverter.getInstance(this.getActivity());

        try {
            this.chineseConverter.loadTable();
        } catch (IOException e) {
            // The first element of a new Throwable's trace is this method, which gives a file:line
            // tag for the log entry.
            StackTraceElement element = (new Throwable()).getStackTrace()[0];
            ErrorLogger.logError(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        }

        if(NetworkUtils2.isTraditionalChinese(this.getActivity())) {
            this.traditionalChinese = true;
        } else {
            this.traditionalChinese = false;
        }

    }

    /**
     * Builds the list and attaches the still-empty adapter plus the refresh and item-click
     * listeners. It starts the first refresh only when a network is connected; offline, the list
     * stays empty until a refresh is triggered.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_relate_user_list, (ViewGroup)null);
        this.listView = (MultiListView)view.findViewById(R.id.bbs_relate_user_list);
        this.adapter = new RelatedUserListFragment.RelatedUserAdapter();
        this.listView.setAdapter(this.adapter);
        this.listView.setOnRefreshListener(new RelatedUserRefreshListener(this));
        this.listView.setOnItemClickListener(new RelatedUserItemClickListener(this));
        if(NetworkUtils.isConnected(this.getActivity())) {
            this.listView.startRefresh();
        }

        return view;
    }

    /**
     * Logs bbs_usercenter_fans for type 10 and bbs_usercenter_focus for type 11 on every resume;
     * other types log nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(this.type == 10) {
            ErrorLogger.onEvent(this.getActivity().getApplicationContext(), "bbs_usercenter_fans");
        } else if(this.type == 11) {
            ErrorLogger.onEvent(this.getActivity().getApplicationContext(), "bbs_usercenter_focus");
        }

    }

    /**
     * Cached row views, kept as the row's tag so recycled rows skip the findViewById lookups.
     */
    private class RelatedUserViewHolder {
        CircleImageView avatar;
        TextView nameView;
        ImageButton followButton;
        TextView roleView;

        private RelatedUserViewHolder() {
        }
    }

    /**
     * Reads directly from the fragment's users list, so changes to users appear after
     * notifyDataSetChanged or a new setAdapter.
     */
    class RelatedUserAdapter extends BaseAdapter {
        final RelatedUserListFragment fragment = RelatedUserListFragment.this;
        private RelatedUserAdapter() {
        }

        public RelatedUser getUser(int position) {
            return (RelatedUser)RelatedUserListFragment.this.users.get(position);
        }

        @Override
        public int getCount() {
            return RelatedUserListFragment.this.users.size();
        }

        @Override
        public Object getItem(int position) {
            return this.getUser(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so an id belongs to whichever user currently sits at that
            // index.
            return (long)position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelatedUserListFragment.RelatedUserViewHolder holder;
            // Button visibility is reset on every bind, so a recycled row hidden for status 0 is
            // shown again for other statuses.
            if(convertView == null) {
                convertView = RelatedUserListFragment.this.getActivity().getLayoutInflater().inflate(R.layout.related_user_list_item, (ViewGroup)null);
                holder = RelatedUserListFragment.this.new RelatedUserViewHolder();
                holder.avatar = (CircleImageView)convertView.findViewById(R.id.related_user_item_portrait);
                holder.nameView = (TextView)convertView.findViewById(R.id.related_user_item_name);
                holder.followButton = (ImageButton)convertView.findViewById(R.id.related_user_item_focus_btn);
                holder.roleView = (TextView)convertView.findViewById(R.id.related_user_item_role_text);
                holder.followButton.setVisibility(View.VISIBLE);
                holder.roleView.setVisibility(View.GONE);
                convertView.setTag(holder);
                TypefaceManager.applyTypeface(RelatedUserListFragment.this.getActivity(), new TextView[]{holder.nameView, holder.roleView});
            } else {
                holder = (RelatedUserListFragment.RelatedUserViewHolder)convertView.getTag();
            }

            RelatedUser user = this.getUser(position);
            holder.nameView.setText(user.getNickname());
            String portraitUrl;
            // Uses getSportrait when it is non-empty; otherwise ImageLoaderHelper appends its
            // thumbnail suffix to the full portrait.
            if(!TextUtils.isEmpty(user.getSportrait())) {
                portraitUrl = user.getSportrait();
            } else {
                portraitUrl = ImageLoaderHelper.appendThumbnailSuffix(user.getPortrait());
            }

            ImageLoaderHelper.getInstance(RelatedUserListFragment.this.getActivity().getApplicationContext()).displayCircleImage(portraitUrl, holder.avatar, R.drawable.ic_launcher);
            holder.followButton.setVisibility(View.VISIBLE);
            // Status 2 binds the already image and 4 the eachother image. Status 0 hides the
            // button, and 1, 3 and any unknown value bind the plain follow image.
            if(user.getFollowStatus() == 1) {
                holder.followButton.setImageResource(R.drawable.bbs_item_focus_user_slt);
            } else if(user.getFollowStatus() == 2) {
                holder.followButton.setImageResource(R.drawable.bbs_item_focus_user_already_slt);
            } else if(user.getFollowStatus() == 3) {
                holder.followButton.setImageResource(R.drawable.bbs_item_focus_user_slt);
            } else if(user.getFollowStatus() == 4) {
                holder.followButton.setImageResource(R.drawable.bbs_item_focus_user_eachother_slt);
            } else if(user.getFollowStatus() == 0) {
                holder.followButton.setVisibility(View.GONE);
            } else {
                holder.followButton.setImageResource(R.drawable.bbs_item_focus_user_slt);
            }

            // A new listener with the current position is bound on every call, so a recycled
            // button reports the row it now shows.
            holder.followButton.setOnClickListener(new PageClickListener(this, position));
            return convertView;
        }
    }
}
