/*
 * Shows a paged, two-column grid of forum poetry topics and lets the owner add new ones. onCreate
 * decides isSelf from the intent's user id, prepares the script converter and cover helpers,
 * builds the views, registers a local broadcast receiver and calls refresh, which clears the list
 * and requests page 1 through loadPage. A ViewFlipper switches between the content, loading and
 * error panels through setDisplayedState. The shared topics list backs PoetryAdapter.
 * onActivityResult inserts new topics into it, and the receiver updates reply counts in it. Every
 * list request carries requestConfig.tag, so onDestroy can cancel any that are still pending.
 */
package com.kk.poem.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.RequestQueue;
import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.data2.PoetryCoverManager;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.image.RequestQueueHolder;
import com.kk.poem.net.DataCache;
import com.kk.poem.net.netbean.Topic;
import com.kk.poem.net.request.TopicListRequest;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.ResourceIdFinder;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.ConfirmDialog;
import com.kk.poem.view.DragGridView;

import java.io.IOException;
import java.util.ArrayList;

public class BBSPoetryManagerActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These must stay 0 and 1, because getViewTypeCount returns 2 and BaseAdapter expects each
	 * view type to lie in 0 to count-1.
	 */
	private final int VIEW_TYPE_TOPIC = 0;
	private final int VIEW_TYPE_CREATE = 1;

	private final int POETRY_CREATE_EDIT_REQUEST_CODE_CREATE_NEW = 100;
	/**
	 * These three codes are only keys for setDisplayedState. The first happens to equal the
	 * request code value, but the two are never compared.
	 */
	private final int contentState = 100;
	private final int loadingState = 200;
	private final int errorState = 300;

	/**
	 * Its tag is set on each list request so that onDestroy can cancel them all in one call.
	 */
	DataCache requestConfig = new DataCache();

	private ViewFlipper viewFlipper;

	PoetryAdapter adapter;

	ArrayList<Topic> topics = new ArrayList<Topic>();

	boolean isSelf;

	private String userId;

	private DragGridView gridView;

	private TopicInfoReceiver topicInfoReceiver;

	private FontConverter chineseConverter;

	private PoetryCoverManager coverHelper;
	private ResourceIdFinder drawableResolver;

	/**
	 * These sizes are computed lazily in getView. A value of zero or less means not yet measured,
	 * and after the first computation every item reuses them.
	 */
	private int screenWidth, itemWidth, itemHeight;

	private boolean isTraditional;
	
	TextView trashDeleteView;

	private static final String PUB_LIST_PATH = "api/topic/pubList.do";
	private static final String USER_PUB_LIST_PATH = "api/topic/userPubList.do";
	private static final String DELETE_PATH = "api/topic/delete.do";

	/**
	 * refresh resets this to 1 before loading.
	 */
	int currentPage = 1;

	/**
	 * With isSelf, the request goes to the pub list path with no user filter. Otherwise it goes to
	 * the user pub list path with fuid set to userId. Both get type=1, the page number and a page
	 * size of 10. For example, loadPage(2) for another user asks the user list for fuid, type 1,
	 * page 2, size 10. The response listener and the error listener both receive this activity,
	 * and the error listener also gets the page number.
	 */
	void loadPage(final int pageNo) {

		String url = "";
		if (isSelf) {
			url = "http://bbs.example/" + PUB_LIST_PATH;
		} else {
			url = "http://bbs.example/" + USER_PUB_LIST_PATH;
			url = StringUtil.setUrlParam(url, "fuid", userId);
		}

		// The loading panel is shown before the request is queued, so it is visible while the call
		// is in flight.
		setDisplayedState(loadingState);

		url = StringUtil.setUrlParam(url, "type", "1");
		url = StringUtil.setUrlParam(url, "pageNo", pageNo + "");
		url = StringUtil.setUrlParam(url, "pageSize", "10");

		TopicListRequest req = new TopicListRequest(url,
				new TopicListResponseListener(this),
				new TopicListErrorListener(this, pageNo));
		req.setTag(requestConfig.tag);
		req.enqueue();
	}

	/**
	 * The topic is passed under the same key that onActivityResult reads back from the create
	 * screen.
	 */
	void openTopicDetail(Topic topic) {
		Intent intent = new Intent(this, BBSViewPoetryActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("bbs_param_topic", topic);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Nothing is deleted until the user confirms. The listener receives only the topic id and this
	 * activity.
	 */
	void confirmDelete(final String topicId) {
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage(R.string.bbs_mine_poetry_delete_confirm);
		dialog.setConfirmText(R.string.text_delete);
		dialog.setCancelText(R.string.cancel);
		dialog.setOnConfirmListener(new TopicDeleteClickListener(this, topicId));
		dialog.show();
	}

	private void initViews() {
		findViewById(R.id.image_back).setOnClickListener(this);

		Button addNewBtn = (Button) findViewById(R.id.poetry_manager_add_new_btn);
		addNewBtn.setOnClickListener(this);
		// Only the owner of the list can create topics, so the add button is hidden otherwise.
		if (!isSelf) {
			addNewBtn.setVisibility(View.GONE);
		}

		viewFlipper = (ViewFlipper) findViewById(R.id.poetry_manager_view_flipper);
		gridView = (DragGridView) findViewById(R.id.poetry_manager_gridview);

		gridView.setOnItemClickListener(new PoetryManagerItemClickListener(
				this));

		// Dragging, and with it the trash bin target, is enabled only for the owner's own grid.
		if (isSelf) {
			gridView.setCanDrag(true);
			gridView.setOnDragListener(dragListener);
		} else {
			gridView.setCanDrag(false);
		}

		adapter = new PoetryAdapter();
		gridView.setAdapter(adapter);

		findViewById(R.id.image_back).setOnClickListener(this);

		TextView titleV = (TextView) findViewById(R.id.title_only_bar_name);
		titleV.setText(R.string.bbs_mine_poetry_manage);

		findViewById(R.id.title_only_bar_divider).setVisibility(View.VISIBLE);

		View errorV = findViewById(R.id.poetry_net_refresh_view_id);

		TextView textErrorHit = (TextView) errorV
				.findViewById(R.id.poetry_net_refresh_text);
		Button btnError = (Button) errorV
				.findViewById(R.id.poetry_net_refresh_btn);
		btnError.setOnClickListener(this);

		TextView loadingHitV = (TextView) findViewById(R.id.poetry_manager_loading_text);
		
		
		// Its measured height later positions the drag trash bin in updateTrashBinPosition.
		trashDeleteView = (TextView) findViewById(R.id.trash_delete_btn);

		TypefaceManager.applyTypeface(getApplicationContext(), titleV, addNewBtn,
				textErrorHit, btnError, loadingHitV, trashDeleteView);
	}
	
	
	
	/**
	 * The bin's top edge is the screen height minus the measured height of the trash view; for
	 * example, 1920 minus 160 gives 1760. The measured height is zero before layout, which is why
	 * this runs when the window gains focus.
	 */
	private void updateTrashBinPosition() {
		if ((gridView != null) && (trashDeleteView != null)) {
			gridView.setTrashBinTopY(CommonUtils.getScreenHeight(this) - trashDeleteView.getMeasuredHeight());
		}
	}
	
	
	

	/**
	 * Child indices 0, 1 and 2 must match the order of the flipper's children in the layout. An
	 * unknown state leaves the current panel as it is.
	 */
	final void setDisplayedState(int state) {
		switch (state) {
		case errorState:
			viewFlipper.setDisplayedChild(2);
			break;
		case loadingState:
			viewFlipper.setDisplayedChild(1);
			break;
		case contentState:
			viewFlipper.setDisplayedChild(0);
			break;

		default:
			break;
		}
	}

	/**
	 * The list is emptied and the grid notified before loading, so stale items are not shown while
	 * page 1 is fetched.
	 */
	private void refresh() {
		topics.clear();
		adapter.notifyDataSetChanged();
		currentPage = 1;
		loadPage(currentPage);
	}

	private void registerTopicReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_update_topic_info");
		topicInfoReceiver = new TopicInfoReceiver();
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(topicInfoReceiver, filter);
	}

	private void unregisterTopicReceiver() {
		// The null check covers an activity destroyed before the receiver was ever registered.
		if (topicInfoReceiver != null) {
			LocalBroadcastManager.getInstance(getApplicationContext())
					.unregisterReceiver(topicInfoReceiver);
		}
	}

	final void openCreateTopic() {
		Intent intent = new Intent(this, BBSCreatePoetryEditTopicActivity.class);
		startActivityForResult(intent,
				POETRY_CREATE_EDIT_REQUEST_CODE_CREATE_NEW);
	}

	/**
	 * A result is used only for the create request, with RESULT_OK and a non-null intent. The new
	 * topic goes to index 0, so it appears first.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == POETRY_CREATE_EDIT_REQUEST_CODE_CREATE_NEW
				&& resultCode == RESULT_OK && data != null) {
			Topic topic = (Topic) data.getParcelableExtra("bbs_param_topic");
			if (topic != null) {
				topics.add(0, topic);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.poetry_net_refresh_btn:
			refresh();
			break;
		case R.id.poetry_manager_add_new_btn:
			openCreateTopic();
			break;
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
		setContentView(R.layout.ac_bbs_mine_poetry);

		// A missing or empty id means the viewer's own list. Otherwise isSelf holds only when the
		// id equals the current account's user id.
		userId = getIntent().getStringExtra("bbs_param_user_id");

		if (TextUtils.isEmpty(userId)) {
			isSelf = true;
		} else {
			UserInfoStore userInfo = AccountManager.getInstance(
					getApplicationContext()).getUserInfo();
			isSelf = userId.equals(userInfo.getUserId());
		}

		chineseConverter = FontConverter.getInstance(getApplicationContext());
		// If the conversion table fails to load, the error is logged and the screen still opens.
		// The location comes from the top frame of a fresh Throwable, which is this method.
		try {
			chineseConverter.loadTable();
		} catch (IOException e) {
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			String loc = ste.getFileName() + ":"
					+ ste.getLineNumber();
			ErrorLogger.log(loc, e.toString());
		}

		// This flag decides in getView whether each title is passed through chineseConverter.
		if (NetworkUtils2.isTraditionalChinese(getApplicationContext())) {
			isTraditional = true;
		} else {
			isTraditional = false;
		}

		coverHelper = new PoetryCoverManager();
		drawableResolver = new ResourceIdFinder(getResources(),
				getApplicationContext());

		// initViews must run before refresh, because refresh uses the adapter and loadPage uses
		// the flipper that initViews creates.
		initViews();
		registerTopicReceiver();
		refresh();
		ScreenBrightness.applySavedBrightness(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterTopicReceiver();
		// Pending list requests are cancelled by the shared tag, so their listeners do not run
		// after the activity is gone.
		RequestQueue queueHolder = RequestQueueHolder.getMainQueue();
		if (queueHolder != null) {
			queueHolder.cancelAll(requestConfig.tag);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ScreenBrightness.applySavedBrightness(this);
	}

	/**
	 * This field initializer runs when the activity is constructed, so the listener already exists
	 * when initViews attaches it.
	 */
	private DragGridView.DragListener dragListener = new DragGridListener(this);

	class PoetryAdapter extends BaseAdapter {
		final BBSPoetryManagerActivity activity = BBSPoetryManagerActivity.this;

		private PoetryAdapter() {
		}

		public Topic getTopic(int position) {
			return topics.get(position);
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
			// The id is simply the position, so it changes when topics are inserted at the front.
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// group type 1 marks the "create new poetry" item
			int type = topics.get(position).getGroupType();
			if (type == 1) {
				return VIEW_TYPE_CREATE;
			}
			return VIEW_TYPE_TOPIC;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * A new view is inflated only when convertView is null, and its holder is stored as the
		 * tag. Recycled views supply their holder through getTag, and the list view only hands
		 * back a view of the same type. The item is then bound according to its type.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			TopicItemHolder holder = null;
			CreateItemHolder createHolder = null;
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case VIEW_TYPE_TOPIC:
					convertView = getLayoutInflater().inflate(
							R.layout.item_poetry_manager_layout, parent, false);
					holder = new TopicItemHolder();

					holder.coverImage = (ImageView) convertView
							.findViewById(R.id.poetry_manager_item_cover);

					holder.titleView = (TextView) convertView
							.findViewById(R.id.poetry_manager_item_name);
					holder.authorView = (TextView) convertView
							.findViewById(R.id.poetry_manager_item_nickname);

					TypefaceManager.applyTypeface(getApplicationContext(), holder.titleView,
							holder.authorView);

					convertView.setTag(holder);
					break;
				case VIEW_TYPE_CREATE:
					createHolder = new CreateItemHolder();
					convertView = getLayoutInflater().inflate(
							R.layout.item_poetry_create_layout, parent, false);
					createHolder.coverView = convertView
							.findViewById(R.id.poetry_create_item_cover);

					createHolder.createButton = (ImageView) convertView
							.findViewById(R.id.create_btn);
					createHolder.titleView = (TextView) convertView
							.findViewById(R.id.poetry_create_text_1);
					createHolder.subtitleView = (TextView) convertView
							.findViewById(R.id.poetry_create_text_2);

					TypefaceManager.applyTypeface(getApplicationContext(),
							createHolder.titleView, createHolder.subtitleView);

					convertView.setTag(createHolder);
					break;
				default:
					break;
				}
			} else {
				switch (type) {
				case VIEW_TYPE_TOPIC:
					holder = (TopicItemHolder) convertView.getTag();
					break;
				case VIEW_TYPE_CREATE:
					createHolder = (CreateItemHolder) convertView.getTag();
					break;
				default:
					break;
				}
			}
			final Topic topic = getTopic(position);
			switch (type) {
			case VIEW_TYPE_TOPIC:
				String title = topic.getTitle();

				if (isTraditional) {
					title = chineseConverter.convert(title);
				}
				holder.titleView.setText(title);
				holder.authorView.setText(topic.getCreatedNickname());

				// A topic with no cover gets a random one written into the Topic itself, so later
				// bindings of that topic show the same cover.
				if (TextUtils.isEmpty(topic.getCover())) {
					topic.setCover(coverHelper.randomCover().getServerName());
				}

				holder.coverImage.setBackgroundResource(drawableResolver
						.getDrawableId(coverHelper.getLocalCoverName(topic.getCover())));

				if (screenWidth <= 0) {
					screenWidth = CommonUtils
							.getScreenWidth(BBSPoetryManagerActivity.this);
				}

				// two columns, cover keeps a 162:137 aspect ratio
				if ((itemWidth <= 0) && (itemHeight <= 0)) {
					int itemMargin = (int) CommonUtils.dipToPx(
							BBSPoetryManagerActivity.this, 40.0F);

					// With a 1080 px screen and 40 dp equal to 120 px, the width is (1080 - 240) /
					// 2 = 420 and the height is 420 * 137 / 162 = 355 after integer division.
					itemWidth = (screenWidth - itemMargin - itemMargin) / 2;
					itemHeight = (itemWidth * 137) / 162;
				}

				LinearLayout.LayoutParams coverParams = (LinearLayout.LayoutParams) holder.coverImage
						.getLayoutParams();
				// A fresh params object is created only when the view has none. Either way, the
				// width and height are then overwritten with the cached sizes.
				if (coverParams == null) {
					coverParams = new LinearLayout.LayoutParams(itemWidth,
							itemHeight);
				}
				coverParams.width = itemWidth;
				coverParams.height = itemHeight;

				holder.coverImage.setLayoutParams(coverParams);

				break;
			case VIEW_TYPE_CREATE:

				if (screenWidth <= 0) {
					screenWidth = CommonUtils
							.getScreenWidth(BBSPoetryManagerActivity.this);
				}

				// The create item uses the same cached sizes, so it lines up with the topic cells.
				if ((itemWidth <= 0) && (itemHeight <= 0)) {
					int itemMargin = (int) CommonUtils.dipToPx(
							BBSPoetryManagerActivity.this, 40.0F);
					itemWidth = (screenWidth - itemMargin - itemMargin) / 2;
					itemHeight = (itemWidth * 137) / 162;
				}

				LinearLayout.LayoutParams createParams = (LinearLayout.LayoutParams) createHolder.coverView
						.getLayoutParams();
				if (createParams == null) {
					createParams = new LinearLayout.LayoutParams(itemWidth,
							itemHeight);
				}
				createParams.width = itemWidth;
				createParams.height = itemHeight;

				createHolder.coverView.setLayoutParams(createParams);

				// A new listener is attached on every bind of the create item.
				createHolder.createButton
						.setOnClickListener(new ManagerClickListener(this));
				break;
			default:
				break;
			}
			return convertView;
		}

	}

	private class TopicItemHolder {
		ImageView coverImage;
		TextView titleView;
		TextView authorView;
	}

	private class CreateItemHolder {
		View coverView;
		ImageView createButton;
		TextView titleView;
		TextView subtitleView;
	}

	/**
	 * The receiver finds the first topic whose id matches the broadcast and stores the reply
	 * count. A missing count defaults to 0. The adapter is not notified here.
	 */
	private class TopicInfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"broadcast_update_topic_info")) {
				String topicId = intent
						.getStringExtra("bbs_param_topic_id");
				if (!TextUtils.isEmpty(topicId)) {
					for (Topic topic : topics) {
						if (topicId.equals(topic.getTopicId())) {
							int replyCount = intent.getIntExtra(
									"bbs_param_topic_reply_count", 0);
							// A negative count is skipped, and the loop then keeps looking at any
							// later topic with the same id.
							if (replyCount >= 0) {
								topic.setReply(replyCount);
								break;
							}
						}
					}
				}
			}
		}
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    // The trash bin position is recomputed each time the window regains focus, because views
	    // have been measured by then.
	    if (hasFocus) {
	    	updateTrashBinPosition();
	    }
    }
}
