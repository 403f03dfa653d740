/*
 * Lists the users who praised one article, whose id arrives as the bbs_param_article_id intent
 * extra, and shows a praise count. Pages of users come from the praise-list endpoint through
 * FocusUserListRequest, and the count comes from a separate uncached PraiseCountRequest. Both
 * requests carry requestTag so that onDestroy can cancel whatever is still pending. The listener
 * objects are built with this activity, and refreshPraiseList, loadNextPage and openUserInfo are
 * left package-visible, unlike the loading helpers. PraiseAdapter reads its rows straight from
 * praiseUsers.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.kk.poem.R;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.image.RequestQueueHolder;
import com.kk.poem.net.netbean.RelatedUser;
import com.kk.poem.net.request.FocusUserListRequest;
import com.kk.poem.net.request.PraiseCountRequest;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.CircleImageView;
import com.kk.poem.view.MultiListView;

import java.util.ArrayList;

public class ArticlePraiseListActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "ArticlePraiseListActivity";
	
	private static final String PRAISE_LIST_PATH = "api/article/praiseList.do";
	private static final String PRAISE_COUNT_PATH = "/api/article/praiseCount.do";
	
	MultiListView listView;
	
	TextView praiseCountText;
	
	/**
	 * PraiseAdapter reads its count and rows from this list by position, so the adapter must be
	 * notified after any change for the list view to show it.
	 */
	ArrayList<RelatedUser> praiseUsers = new ArrayList<RelatedUser>();
	
	PraiseAdapter adapter;
	
	private final int firstPageNo = 1;
	private final int pageSize = 10;
	//当前页码
	int pageNo = firstPageNo;
	
	/**
	 * One shared tag object lets onDestroy cancel both the list and the count requests with a
	 * single cancelAll call.
	 */
	private Object requestTag = new Object();
	
	private String articleId;
	
	/**
	 * Sets articleId, pageNo and pageSize on the URL in turn, so a request for page 2 carries
	 * pageNo=2 and pageSize=10. isScrollLoad is only handed on to the response listener.
	 */
	private void loadPage(int pageNo, boolean isScrollLoad) {
		
		String pageUrl = StringUtil.setUrlParam("http://forum.example/" + PRAISE_LIST_PATH, "articleId", this.articleId);
		pageUrl = StringUtil.setUrlParam(pageUrl, "pageNo", Integer.toString(pageNo));
    	pageUrl = StringUtil.setUrlParam(pageUrl, "pageSize", Integer.toString(pageSize));
		
    	FocusUserListRequest request = new FocusUserListRequest(pageUrl, new ArticlePraiseResponseListener(this, isScrollLoad),
    			new ArticlePraiseErrorListener(this));
		request.setTag(requestTag);
		request.send();
	}
	
	/**
	 * Null or empty ids are ignored. An id matching the signed-in user opens MineInfoActivity with
	 * no extras; any other id opens NetUserInfoActivity with the id, nickname and portrait as
	 * extras.
	 */
	final void openUserInfo(String userId, String nickname, String portrait) {
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		UserInfoStore user = AccountManager.getInstance(this.getApplicationContext()).getUserInfo();
		if (user != null && userId.equals(user.getUserId())) {
			Intent intent = new Intent(this, MineInfoActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, NetUserInfoActivity.class);
			intent.putExtra("bbs_param_user_id", userId);
			intent.putExtra("bbs_param_user_nickname", nickname);
			intent.putExtra("bbs_param_user_portrait", portrait);
			startActivity(intent);
		}
			
	}
	
    private class PraiseViewHolder {
    	CircleImageView avatarView;
    	TextView nameView;
    	TextView timeView;
    	
    }

	class PraiseAdapter extends BaseAdapter {
		
		private PraiseAdapter() {
		}
		
		public RelatedUser getRelatedUser(int position) {
			return praiseUsers.get(position);
		}

		@Override
		public int getCount() {
			return praiseUsers.size();
		}

		@Override
		public Object getItem(int position) {
			return getRelatedUser(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			PraiseViewHolder holder;
            // A recycled row keeps its PraiseViewHolder in the view tag, so the findViewById
            // lookups run only when a row is first inflated.
            if (convertView == null) {
            	convertView = getLayoutInflater().inflate(R.layout.praise_list_item, null);
            	holder = new PraiseViewHolder();
            	holder.avatarView = (CircleImageView) convertView.findViewById(R.id.bbs_praise_item_portrait);
            	holder.nameView = (TextView) convertView.findViewById(R.id.bbs_praise_item_name);
            	holder.timeView = (TextView) convertView.findViewById(R.id.bbs_praise_item_time);
                convertView.setTag(holder);
            } else {
            	holder = (PraiseViewHolder) convertView.getTag();
            }
            
            RelatedUser user = getRelatedUser(position);
            holder.nameView.setText(user.getNickname());
            
            String timeStr = CommonUtils.formatRelativeTime(user.getCreatedTime(), getApplicationContext());
            holder.timeView.setText(timeStr);
            
            // The portrait URL gets the thumbnail suffix before it is loaded, and ic_launcher is
            // passed as the fallback drawable.
            String portraitUrl = ImageLoaderHelper.appendThumbnailSuffix(user.getPortrait());
			ImageLoaderHelper.getInstance(getApplicationContext()).displayCircleImage(portraitUrl, holder.avatarView, R.drawable.ic_launcher);
            
            return convertView;
		}
	}

	private void initViews() {
		findViewById(R.id.image_back).setOnClickListener(this);
		listView = (MultiListView) findViewById(R.id.bbs_article_praise_list);
		listView.setOnItemClickListener(new ArticlePraiseItemClickListener(this));
		listView.setOnRefreshListener(new ArticlePraiseListListener(this));
		
		adapter = new PraiseAdapter();
		listView.setAdapter(adapter);
		
		praiseCountText = (TextView) findViewById(R.id.bbs_article_praise_count_text);
		
		TextView titleTextView = (TextView) findViewById(R.id.bbs_article_praise_list_title);
		TypefaceManager.applyTypeface(getApplicationContext(), titleTextView);
	}
	
	private void loadPraiseCount() {
		String url = StringUtil.setUrlParam("http://forum.example/" + PRAISE_COUNT_PATH, "articleId", this.articleId);
    	PraiseCountRequest request = new PraiseCountRequest(url, new PraiseCountResponseListener(this), new PraiseCountErrorListener(this));
    	request.setShouldCache(false);
    	request.setTag(requestTag);
    	request.send();
	}

	/**
	 * Resets paging to the first page and reloads with isScrollLoad false.
	 */
	final void refreshPraiseList() {
		pageNo = firstPageNo;
		loadPage(pageNo, false);
	}
	
	/**
	 * pageNo is advanced before the request is sent; ArticlePraiseErrorListener steps it back if it
	 * fails.
	 */
	final void loadNextPage() {
		pageNo += 1;
		loadPage(pageNo, true);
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
		setContentView(R.layout.ac_article_praise_list);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Must be read before the list and count loads, because both request builders put it into
		// their URLs.
		articleId = getIntent().getStringExtra("bbs_param_article_id");
		initViews();
		ScreenBrightness.applySavedBrightness(this);
		
		if (listView != null) {
			listView.startRefresh();
		}

		loadPraiseCount();
	}

	@Override
	protected void onDestroy() {
		// Cancels every pending request tagged with requestTag on the main queue before the
		// activity is torn down; a null queue is skipped.
		RequestQueue mainQueue = RequestQueueHolder.getMainQueue();
		if (mainQueue != null) {
			mainQueue.cancelAll(requestTag);
		}
		
		super.onDestroy();
	}
}
