/*
 * Login screen offering QQ, Weixin, Weibo and phone login. Each third-party helper reports back
 * through the shared loginListener, and the QQ and Weibo helpers also call onLoginStart/onLoginEnd
 * through ShareStateListener. UI effects, meaning toasts and the progress bar, are posted as
 * message codes to LoginHandler, which runs them on the main thread and holds the activity only
 * weakly. loginWithThirdParty sends the server login request. The handler's success code shows a
 * toast and goes to handleSyncData, which may ask whether to keep local data before finishLogin
 * closes the stack. onDestroy clears the Weibo static hook, releases the helpers and cancels
 * tagged requests.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.data2.login.LocalDataCleaner;
import com.kk.poem.data2.login.ThirdPartyLoginBase;
import com.kk.poem.data2.login.WeiboLoginHelper;
import com.kk.poem.data2.login.WeixinLoginHelper;
import com.kk.poem.history.cache.PushTokenHolder;
import com.kk.poem.data.poem.SyncHelper;
import com.kk.poem.image.RequestQueueHolder;
import com.kk.poem.net.request.LowPriorityBasicRequest;
import com.kk.poem.net.request.ThirdPartyLoginRequest;
import com.kk.poem.presenter.ShareStateListener;
import com.kk.poem.util.ActivityStack;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.ConfirmDialog;

import java.lang.ref.WeakReference;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,ShareStateListener {
	private static final String TAG = "LoginActivity";
	/**
	 * Message codes read by LoginHandler.handleMessage; each failure or cancel code selects its
	 * own toast string.
	 */
	private static final int MSG_LOGIN_SUCCESS = 100;
	private static final int MSG_LOGIN_FAILED = 101;
	private static final int MSG_QQ_LOGIN_FAILED = 102;
	private static final int MSG_WEIBO_LOGIN_FAILED = 103;
	private static final int MSG_WEIXIN_LOGIN_FAILED = 104;
	private static final int MSG_QQ_LOGIN_CANCELLED = 105;
	private static final int MSG_WEIBO_LOGIN_CANCELLED = 106;
	private static final int MSG_WEIXIN_LOGIN_CANCELLED = 107;
	private static final int MSG_BBS_LOGIN_FAILED = 108;
	private static final int MSG_SHOW_PROGRESS = 109;
	private static final int MSG_HIDE_PROGRESS = 110;
	private static final int MSG_SYNC_DONE = 111;
	private final String loginByThirdPath = "api/profile/loginByThird.do";
	private final String umengTokenPath = "api/profile/setUmengToken.do";
	private ImageButton qqLoginButton;
	private ImageButton weixinLoginButton;
	private ImageButton sinaLoginButton;
	private ImageButton phoneLoginButton;
	private ProgressBar progressBar;
	/**
	 * Tag for the server login request, so onDestroy's cancelAll can drop it.
	 */
	private Object requestTag = new Object();
	/**
	 * Read from the launching intent (default false) and passed on to the phone login screen. When
	 * true, finishLogin just closes instead of opening the user's profile.
	 */
	private boolean closeOnLogin;
	LoginHandler handler;
	String cookieKey = "cookie";
	String statusKey = "status";
	String networkKey = "network";
	String thirdPartyKey = "thirdparty";
	AccountManager accountManager;
	/**
	 * Built at field initialisation with this activity; the same callback object is given to the
	 * QQ, Weixin and Weibo helpers.
	 */
	ThirdPartyLoginBase.LoginCallback loginListener = new LoginPlatformListener(this);



	@Override
	public void onLoginStart() {
		// The handler is created on the main thread in onCreate, so the progress bar changes there
		// no matter which thread calls this.
		handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
	}

	@Override
	public void onLoginEnd() {
		handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Weibo login result arrives through onActivityResult and is forwarded to the static
		// active helper. onDestroy clears it, after which results are ignored.
		if(WeiboLoginHelper.activeHelper!=null) {
			WeiboLoginHelper.activeHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	final void loginWithThirdParty(String type, String userId, String openId) {
		// Logs the current account out before the new third-party identity is sent, then shows
		// progress until a handler message hides it.
		accountManager.logout();
		handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
		String path = "https://forum.example/" + loginByThirdPath;
		path = StringUtil.setUrlParam(path, "thirdType", type);
		path = StringUtil.setUrlParam(path, "thirdUserId", userId);
		// The third-party open id is sent under the accessToken parameter.
		path = StringUtil.setUrlParam(path, "accessToken", openId);
		path = StringUtil.appendRandom(path);
		ThirdPartyLoginRequest request = new ThirdPartyLoginRequest(path, new ThirdPartyLoginSuccessListener(this), new LoginErrorListener(this));
		// Tagged so a pending login is cancelled if the screen is destroyed.
		request.setTag(requestTag);
		request.enqueue();
	}



	private void initViews() {
		TextView tip1View = (TextView) findViewById(R.id.bbs_login_app_desc);
		TextView tip2View = (TextView) findViewById(R.id.bbs_login_third_party_desc);
		qqLoginButton = (ImageButton) findViewById(R.id.qq_login_btn);
		weixinLoginButton = (ImageButton) findViewById(R.id.weixin_login_btn);
		sinaLoginButton = (ImageButton) findViewById(R.id.sina_login_btn);
		phoneLoginButton = (ImageButton) findViewById(R.id.phone_login_btn);
		qqLoginButton.setOnClickListener(this);
		weixinLoginButton.setOnClickListener(this);
		sinaLoginButton.setOnClickListener(this);
		phoneLoginButton.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.bbs_loading_progress);
		TypefaceManager.applyTypeface(getApplicationContext(), tip1View, tip2View);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_back:
				finish();
				break;
			case R.id.qq_login_btn:
				loginByQq();
				break;
			case R.id.weixin_login_btn:
				loginByWeixin();
				break;
			case R.id.sina_login_btn:
				loginBySina();
				break;
			case R.id.phone_login_btn:
				loginByPhone();
				break;
		}

	}

	private void loginByQq() {
		// Every login entry point checks the connection first and only shows a toast when offline.
		if (!NetworkUtils.isConnected(LoginActivity.this)) {
			Toast.makeText(LoginActivity.this, R.string.network_not_connect, Toast.LENGTH_SHORT).show();
		} else {
			// The QQ path works through a fresh LocalDataCleaner per tap, with this activity as
			// its state listener for progress.
			LocalDataCleaner tencentLogin = new LocalDataCleaner(LoginActivity.this.getApplicationContext());
			tencentLogin.setLoginCallback(loginListener);
			tencentLogin.setStateListener(LoginActivity.this);
			tencentLogin.login(LoginActivity.this);
		}
	}

	private void loginByWeixin() {
		if (!NetworkUtils.isConnected(LoginActivity.this)) {
			Toast.makeText(LoginActivity.this, R.string.network_not_connect, Toast.LENGTH_SHORT).show();
		} else {
			// Weixin uses a singleton whose callback is replaced on every tap. No state listener
			// is set, so onLoginStart/onLoginEnd are not wired for this path here.
			WeixinLoginHelper.getInstance().setLoginCallback(loginListener);
			WeixinLoginHelper.getInstance().login(getApplicationContext());
		}
	}

	private void loginBySina() {
		if (!NetworkUtils.isConnected(LoginActivity.this)) {
			Toast.makeText(LoginActivity.this, R.string.network_not_connect, Toast.LENGTH_SHORT).show();
		} else {
			WeiboLoginHelper sinaLogin = new WeiboLoginHelper();
			sinaLogin.setLoginCallback(loginListener);
			sinaLogin.setStateListener(LoginActivity.this);
			sinaLogin.login(LoginActivity.this);
		}
	}

	private void loginByPhone() {
		if (!NetworkUtils.isConnected(LoginActivity.this)) {
			Toast.makeText(LoginActivity.this, R.string.network_not_connect, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, PhoneLoginActivity.class);
			// Passes closeOnLogin on, then closes this screen so the phone screen takes its place.
			intent.putExtra("bbs_param_login_close_flag", closeOnLogin);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		closeOnLogin = getIntent().getBooleanExtra("bbs_param_login_close_flag", false);
		// The handler is only created after initViews, so the progress bar exists before any
		// message can reach it.
		accountManager = AccountManager.getInstance(getApplicationContext());
		initViews();
		handler = new LoginHandler(this);
		ScreenBrightness.applySavedBrightness(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears the static hook so the Weibo helper is not reached from a later onActivityResult.
		WeiboLoginHelper.activeHelper=null;

		releaseLoginResources();
		RequestQueue mainQueue = RequestQueueHolder.getMainQueue();
		if (mainQueue != null) {
			mainQueue.cancelAll(requestTag);
		}
	}

	/**
	 * Sends the push registration id with type=android. It does nothing when the id is empty.
	 */
	final void uploadUmengToken() {
		String umengToken = PushTokenHolder.getRegistrationId2(getApplicationContext());
		if (!TextUtils.isEmpty(umengToken)) {
			String path = "https://forum.example/" + umengTokenPath;
			path = StringUtil.setUrlParam(path, "umengToken", umengToken);
			path = StringUtil.setUrlParam(path, "type", "android");
			LowPriorityBasicRequest request = new LowPriorityBasicRequest(path, new LoginSuccessListener(this), new LoginErrorListener2(this));
			// Left untagged, so the cancelAll in onDestroy does not stop it.
			request.enqueue();
		}
	}

	private void handleSyncData() {
		// If sync is already connected, a dialog asks whether to keep or discard existing data,
		// and its listeners receive both the activity and the dialog. Otherwise sync connects with
		// both flags false and login finishes at once.
		if (SyncHelper.getInstance(this).isConnected()) {
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setMessageRes(R.string.sync_keep_old_data);
			dialog.setNegativeRes(R.string.discard);
			dialog.setPositiveRes(R.string.keep);
			dialog.setOnCancelClickListener(new LoginDialogDeclineListener(this, dialog));
			dialog.setOnOkClickListener(new LoginDialogAcceptListener(this, dialog));
			dialog.setOnCancelListener(new LoginCancelListener(this));
			dialog.show();
		} else {
			SyncHelper.getInstance(this).connect(false, false);
			finishLogin();
		}
	}

	final void finishLogin() {
		// Closes every activity tracked by ActivityStack first. The profile screen is then opened
		// only when closeOnLogin is false.
		ActivityStack.getInstance().finishAll();
		if (closeOnLogin) {
			finish();
		} else {
			openMineInfo();
			finish();
		}
	}

	private void openMineInfo() {
		Intent intent = new Intent(this, MineInfoActivity.class);
		startActivity(intent);
	}

	/**
	 * Releases both the QQ-path LocalDataCleaner state and the Weixin singleton.
	 */
	private void releaseLoginResources() {
		new LocalDataCleaner(getApplicationContext()).clean();
		WeixinLoginHelper.getInstance().release();
	}

	/**
	 * Static and weakly referenced, so queued messages do not keep a finished activity alive.
	 * Messages arriving after the activity is collected are dropped.
	 */
	static class LoginHandler extends Handler {
		private WeakReference<LoginActivity> activityRef;

		public LoginHandler(LoginActivity activity) {
			this.activityRef = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LoginActivity activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
					case MSG_LOGIN_SUCCESS:
						activity.showToast(R.string.login_success);
						activity.handleSyncData();
						break;
					case MSG_LOGIN_FAILED:
						activity.showToast(R.string.login_fail);
						break;
					case MSG_QQ_LOGIN_FAILED:
						activity.showToast(R.string.login_qq_fail);
						break;
					case MSG_WEIBO_LOGIN_FAILED:
						activity.showToast(R.string.login_weibo_fail);
						break;
					case MSG_WEIXIN_LOGIN_FAILED:
						activity.showToast(R.string.login_weixin_fail);
						break;
					case MSG_QQ_LOGIN_CANCELLED:
						activity.showToast(R.string.login_qq_cancle);
						break;
					case MSG_WEIBO_LOGIN_CANCELLED:
						activity.showToast(R.string.login_weibo_cancle);
						break;
					case MSG_WEIXIN_LOGIN_CANCELLED:
						activity.showToast(R.string.login_weixin_cancle);
						break;
					case MSG_BBS_LOGIN_FAILED:
						activity.showToast(R.string.login_bbs_fail);
						break;
					case MSG_SHOW_PROGRESS:
						if (activity.progressBar != null) {
							activity.progressBar.setVisibility(View.VISIBLE);
						}
						break;
					case MSG_HIDE_PROGRESS:
						if (activity.progressBar != null) {
							activity.progressBar.setVisibility(View.GONE);
						}
						break;
				}
				// Called after each message the activity receives, whatever its code.
				activity.releaseLoginResources();
			}
		}
	}

	@Override
	protected void updateStatusBarStyle() {
		// Turns status bar tinting off for this screen.
		super.setStatusBarTinted(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ErrorLogger.logPageView(getApplicationContext(), "bbs_login_main");
	}
}
