/*
 * Screen that names a new poetry topic and creates it with a request whose title, type "1" and
 * cover are set as URL parameters. onCreate loads the user info and a PoetryCoverManager, and
 * initViews picks a random cover, shown as the background through a drawable id found from its
 * local name. Saving checks for a non-empty title and a network, then createTopic builds the URL
 * with the cover's server name and enqueues a TopicInfoRequest tagged with requestTag. onDestroy
 * cancels every request carrying that tag on the main queue.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.data2.PoetryCoverManager;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.image.RequestQueueHolder;
import com.kk.poem.net.netbean.Topic;
import com.kk.poem.net.request.TopicInfoRequest;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.ResourceIdFinder;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;

public class BBSCreatePoetryEditTopicActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String CLASS_TAG = "BBSCreatePoetryEditTopicActivity";

	private static final String ADD_TOPIC_URL = "api/topic/add.do";

	/**
	 * Package-visible and starts empty, so saving before any text is set shows the title hint
	 * toast.
	 */
	String titleText = "";

	/**
	 * Picked in initViews when null; createTopic reads its server name, so it must be set before
	 * saving.
	 */
	PoetryCoverManager.CoverInfo cover;

	UserInfoStore currentUser;

	private PoetryCoverManager coverProvider;

	/**
	 * A per-activity tag object, so onDestroy cancels only this screen's requests.
	 */
	private Object requestTag = new Object();

	private TextWatcher contentWatcher = new TopicContentWatcher(this);

	void openPoetryView(Topic topic) {
		// Opens the poetry viewer with the topic and with bbs_param_poetry_edit_first set to true.
		Intent intent = new Intent(this, BBSViewPoetryActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("bbs_param_topic", topic);
		bundle.putBoolean("bbs_param_poetry_edit_first", true);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void submitTopic(String titleText) {
		if (TextUtils.isEmpty(titleText)) {
			showToast2(R.string.bbs_input_poetry_title_hint);
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			showToast2(R.string.network_disabled);
			return;
		}

		createTopic(titleText);
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		findViewById(R.id.image_back).setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.edit_poetry_title);
		EditText edit = (EditText) findViewById(R.id.edit_poetry_content);
		edit.addTextChangedListener(contentWatcher);
		Button submitView = (Button) findViewById(R.id.edit_poetry_name_save_btn);
		submitView.setOnClickListener(this);
		TextView nameView = (TextView) findViewById(R.id.edit_poetry_nickname);

		UserInfoStore user = AccountManager.getInstance(getApplicationContext())
				.getUserInfo();
		if (user != null && !TextUtils.isEmpty(user.getNickname())) {
			nameView.setText(user.getNickname());
		}

		// cover is null on a freshly created activity, so each new instance gets a random cover
		// here.
		if (cover == null) {
			cover = coverProvider.randomCover();
		}

		ResourceIdFinder resFinder = new ResourceIdFinder(getResources(),
				getApplicationContext());

		View coverView = findViewById(R.id.edit_poetry_cover);
		// The cover's local name is looked up as a drawable id and set as the cover view's
		// background.
		coverView.setBackgroundResource(resFinder.getDrawableId(cover
				.getLocalName()));

		TypefaceManager.applyTypeface(getApplicationContext(), titleView, edit,
				nameView, submitView);
	}

	/**
	 * 创建【首读被占】后回传结果
	 * 
	 * @param topic
	 */
	void returnResult(Topic topic) {
		// Hands the created topic back under "bbs_param_topic" with RESULT_OK, then closes.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelable("bbs_param_topic", topic);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	final void openLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("bbs_param_login_close_flag", true);
		startActivity(intent);
	}

	/**
	 * 创建首读被占
	 * 
	 * @param titleText
	 */
	private void createTopic(String titleText) {
		String url = "http://forum.example/api/topic/add.do";
		// setUrlParam returns the updated URL, so the result is reassigned after each of the three
		// parameters.
		url = StringUtil.setUrlParam(url, "title", titleText);
		url = StringUtil.setUrlParam(url, "type", "1");
		url = StringUtil.setUrlParam(url, "cover",
				cover.getServerName());

		TopicInfoRequest request = new TopicInfoRequest(url,
				new CreatePoetryTopicCallback(this),
				new CreatePoetryTopicErrorListener(this));
		request.setTag(requestTag);
		request.enqueue();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.image_back) {
			finish();
		} else if (v.getId() == R.id.edit_poetry_name_save_btn) {
			submitTopic(titleText);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_poetry_edit_topic);
		currentUser = AccountManager.getInstance(getApplicationContext())
				.getUserInfo();
		coverProvider = new PoetryCoverManager();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The queue may be null, so it is checked; cancelAll with requestTag stops pending
		// requests so their Volley listeners are not delivered to after this screen is destroyed.
		com.android.volley.RequestQueue queue = RequestQueueHolder.getMainQueue();
		if (queue != null) {
			queue.cancelAll(requestTag);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Brightness is reapplied on every resume, whereas the other two screens apply it once in
		// onCreate.
		ScreenBrightness.applySavedBrightness(this);
	}
}
