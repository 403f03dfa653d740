/*
 * Shows a paged list of instant-message system notices, such as follow requests and group-join
 * requests, and opens the sender's profile from them. onCreate builds the views, and initViews
 * attaches a refresh listener and an item-click listener that both receive this activity. loadPage
 * sends one 10-item request per page number and skips page numbers already recorded in
 * netState.loadedPages. The response listener gets the append flag and the page number, and
 * MessageAdapter draws rows straight from the shared messages list. Every request carries
 * netState.tag, so onDestroy can cancel whatever is still pending.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.kk.poem.R;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.image.RequestQueueHolder;
import com.kk.poem.net.DataCache;
import com.kk.poem.net.netbean.RongImNewMessageRet;
import com.kk.poem.net.request.RongImNewMessageRequest;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.CircleImageView;
import com.kk.poem.view.MultiListView;

import java.util.ArrayList;

/**
 * 新消息通知
 */
public class ImSystemMessageActivity extends BaseActivity implements View.OnClickListener {
	private final String listPath = "api/message/imMsgList.do";
	/**
	 * Values of NewMessage.getTp() that getView uses to choose a row's description string.
	 */
	private final int focusRequestType = 81;
	private final int joinGroupRequestType = 82;
	MultiListView messageList;
	/**
	 * Its tag marks every list request so onDestroy can cancel them all, and loadedPages records
	 * the page numbers already fetched.
	 */
	DataCache netState = new DataCache();
	MessageAdapter adapter;
	/**
	 * Page number that loadNextPage requests; refresh resets it to 1.
	 */
	int page = 1;
	/**
	 * Backing list for MessageAdapter; its order is the row order.
	 */
	ArrayList<RongImNewMessageRet.NewMessage> messages = new ArrayList<RongImNewMessageRet.NewMessage>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_back:
				finish();
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_rongim_new_message);
		initViews();
		messageList.autoRefresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RequestQueue mainQueue = RequestQueueHolder.getMainQueue();
		if (mainQueue != null) {
			// Volley does not deliver callbacks for cancelled requests, so no listener runs
			// against this destroyed activity.
			mainQueue.cancelAll(netState.tag);
		}
	}

	/**
	 * Builds and enqueues the request for one page of 10 messages; append is passed through to the
	 * response listener, which decides how the list is updated.
	 */
	private void loadPage(int pageNum, boolean append) {
		// only request pages that have not been loaded yet
		if (netState.loadedPages.indexOfKey(pageNum) < 0) {
			String url = "https://forum.example/api/message/imMsgList.do";
			// pageNo carries pageNum and pageSize is fixed at 10, so page 2 asks for items 11 to
			// 20.
			url = StringUtil.setUrlParam(url, "pageNo", "" + pageNum);
			url = StringUtil.setUrlParam(url, "pageSize", "10");
			RongImNewMessageRequest req = new RongImNewMessageRequest(url, new NewMessagesResponseListener(this, append, pageNum), new MessagesErrorListener(this));
			req.setTag(netState.tag);
			req.enqueue();
		}



	}

	final void refresh() {
		// Without this clear, page 1 would already be recorded after the first load, and the guard
		// in loadPage would block every later refresh.
		netState.loadedPages.clear();
		page = 1;
		loadPage(page, false);

	}

	final void loadNextPage() {
		// Sends nothing if `page` is already recorded in loadedPages.
		loadPage(page, true);
	}

	private void initViews() {
		findViewById(R.id.image_back).setOnClickListener(this);
		TextView search = (TextView) findViewById(R.id.title_only_bar_name);
		search.setText(R.string.im_system_ntf);
		findViewById(R.id.title_only_bar_divider).setVisibility(View.VISIBLE);
		messageList = (MultiListView) findViewById(R.id.new_message_list);
		messageList.setOnRefreshListener(new MultiListViewListener(this));
		messageList.setOnItemClickListener(new ImSystemMessageItemClickListener(this));
		adapter = new MessageAdapter();
		messageList.setAdapter(adapter);
		TypefaceManager.applyTypeface(this, search);
	}

	/**
	 * Your own id opens MineInfoActivity without a network check. Other ids need a connection and
	 * open NetUserInfoActivity, and empty nickname or fromId extras are left out. An empty userId
	 * does nothing, and a null store treats every id as another user.
	 */
	final void openUserInfo(String userId,String nickname,String fromId) {
		if (!TextUtils.isEmpty(userId)) {
			UserInfoStore store = AccountManager.getInstance(getApplicationContext()).getUserInfo();
			if (store != null && userId.equals(store.getUserId())) {
				Intent intent = new Intent(this, MineInfoActivity.class);
				startActivity(intent);
			} else if (!NetworkUtils.isConnected(getApplicationContext())) {
				Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, NetUserInfoActivity.class);
				intent.putExtra("bbs_param_user_id", userId);
				if(!TextUtils.isEmpty(nickname)) {
					intent.putExtra("bbs_param_user_nickname", nickname);
				}
				if(!TextUtils.isEmpty(fromId)){
					intent.putExtra("bbs_param_from_group_apply_id",fromId);
				}
				startActivity(intent);
			}
		}
	}

	class MessageAdapter extends BaseAdapter {

		public RongImNewMessageRet.NewMessage getMessage(int pos) {
			return messages.get(pos);
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return getMessage(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageViewHolder holder;
			// Inflates and looks up the child views once per row, keeps them in the view's tag,
			// and reuses them when the list recycles the row.
			if (convertView == null) {
				holder = new MessageViewHolder();
				convertView = ImSystemMessageActivity.this.getLayoutInflater().inflate(R.layout.item_im_new_message, parent, false);
				holder.portraitView = (CircleImageView) convertView.findViewById(R.id.msg_portrait);
				holder.nicknameView = (TextView) convertView.findViewById(R.id.msg_nickname);
				holder.descView = (TextView) convertView.findViewById(R.id.msg_desc);
				// Applied only on creation, because recycled rows already carry the typeface.
				TypefaceManager.applyTypeface(getApplicationContext(), holder.nicknameView, holder.descView);
				convertView.setTag(holder);
			} else {
				holder = (MessageViewHolder) convertView.getTag();
			}
			RongImNewMessageRet.NewMessage message = getMessage(position);
			holder.nicknameView.setText(message.getNickname());
			// Type 81 shows a fixed follow-request text. Type 82 puts getGroupName() into the
			// join-group format string.
			if(message.getTp() == focusRequestType) {
				holder.descView.setText(R.string.msg_focus_user_request);
			}else if(message.getTp() == joinGroupRequestType){
				String format = String.format(getString(R.string.msg_join_group_request), message.getGroupName());
				holder.descView.setText(format);
			}
			String portrait;
			// Uses the small portrait when there is one. Otherwise it falls back to the full
			// portrait with the thumbnail suffix added.
			if (!TextUtils.isEmpty(message.getSportrait())) {
				portrait = message.getSportrait();
			} else {
				portrait = ImageLoaderHelper.appendThumbnailSuffix(message.getPortrait());
			}
			ImageLoaderHelper.getInstance(getApplicationContext()).displayCircleImage(portrait, holder.portraitView, R.drawable.ic_launcher);
			return convertView;
		}
	}

	private class MessageViewHolder {
		CircleImageView portraitView;
		TextView nicknameView;
		TextView descView;
	}

}
