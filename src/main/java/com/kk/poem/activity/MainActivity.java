/*
 * Main screen hosting two tab fragments, poem and forum, in content_layout, plus a side bar
 * fragment in side_layout inside a DrawerLayout. onCreate applies locale and night mode before
 * inflating, picks the first tab from intent extras, starts the play service and registers a local
 * broadcast receiver. Tab changes come back through the SideBarFragment callback onTabSelected. A
 * recreate broadcast makes MainHandler finish this activity, then poll isForeground until
 * onDestroy clears it, and start a fresh instance from the application context. A forced-offline
 * broadcast logs out, notifies the forum screens, reconnects sync and shows a dialog.
 */
package com.kk.poem.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.WindowManager;
import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.bean.Condition;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.data2.TopicReadIndicator;
import com.kk.poem.history.cache.AppConfig;
import com.kk.poem.data.poem.SyncHelper;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.media.PoemPlayController;
import com.kk.poem.provider.CacheDirProvider;
import com.kk.poem.service.PlayService;
import com.kk.poem.util.AppState;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.FontManager;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.LinkOpener;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.view.BbsTopicFragment;
import com.kk.poem.view.ForcedLogoutDialog;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class MainActivity extends BaseFragmentActivity implements SideBarFragment.SideBarCallback {
	private static final int MSG_RESTART_APP = 1001;
	private static final int MSG_FINISH_FOR_RECREATE = 1002;
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Set true at the end of onCreate and false in onDestroy. MainHandler waits for it to become
	 * false before starting a new instance.
	 */
	public static boolean isForeground = false;
	private final String poemFragmentTag = "poem_content";
	private final String bbsFragmentTag = "bbs_content";
	private final String sideFragmentTag = "side";
	/**
	 * Time of the last back press that showed the exit toast; used for the double-press exit.
	 */
	private long lastBackPressTime;
	private DrawerLayout drawerLayout;
	private TopicReadIndicator sessionManager;
	private MainHandler handler;
	private ActionReceiver actionReceiver;

	@Override
	protected boolean shouldFitSystemWindows() {
		return false;
	}

	@Override
	public void onTabSelected(int tabId) {
		// Showing the poem tab also adds its fragment the first time; each tab switch shows one
		// fragment and hides the other.
		if (tabId == 1) {// tab 1：诗词。Tab interaction 1, Poem Tab
			showPoemFragment(true);
			showBbsFragment(false);
		} else if (tabId == 2) {//tab 2： 诗圈。 Tab interaction 2, BBS Tab.
			showPoemFragment(false);
			showBbsFragment(true);
		}
	}

	/**
	 * Shows or hides the poem fragment, creating and adding it on first use. The drawer is set
	 * again every time, because a fragment restored by the manager has lost it.
	 */
	private void showPoemFragment(boolean show) {
		Fragment poemFragment = getSupportFragmentManager().findFragmentByTag(poemFragmentTag);
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		if (poemFragment == null) {
			poemFragment = new PoemMainFragment();
			((PoemMainFragment) poemFragment).setDrawerLayout(drawerLayout);
			// Added under its tag so later findFragmentByTag calls find it, including after the
			// manager restores it.
			trans.add(R.id.content_layout, poemFragment, poemFragmentTag);
			if (show) {
				trans.show(poemFragment);
			} else {
				trans.hide(poemFragment);
			}
		} else {
			((PoemMainFragment) poemFragment).setDrawerLayout(drawerLayout);
			if (show) {
				trans.show(poemFragment);
			} else {
				trans.hide(poemFragment);
			}
		}
		// commitAllowingStateLoss avoids an exception when a switch happens after state is saved,
		// at the cost that such a change may not survive a restore.
		trans.commitAllowingStateLoss();
	}

	/**
	 * The font path decides the locale: a path containing font_ksj.ttf selects Locale.FRENCH,
	 * otherwise the traditional-Chinese setting chooses between traditional and simplified. The
	 * saved night flag selects night or day resources.
	 */
	private void applyLocaleAndTheme() {
		Configuration config = getResources().getConfiguration();
		if (NetworkUtils2.getFontPath(getApplicationContext()).contains("font_ksj.ttf")) {
			config.locale = Locale.FRENCH;
		} else {
			boolean isTraditionChinese = NetworkUtils2.isTraditionalChinese(getApplicationContext());
			if (isTraditionChinese) {
				config.locale = Locale.TRADITIONAL_CHINESE;
			} else {
				config.locale = Locale.SIMPLIFIED_CHINESE;
			}
		}
		boolean isEatMode = CacheDirProvider.loadNightMode(getApplicationContext());
		if (isEatMode) {
			// Clears only the night bits of uiMode before setting them, so the other UI mode bits
			// stay as they were.
			config.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
			config.uiMode |= Configuration.UI_MODE_NIGHT_YES;
		} else {
			config.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
			config.uiMode |= Configuration.UI_MODE_NIGHT_NO;
		}
		// Runs before setContentView in onCreate, so the layout and strings inflate with this
		// locale and night mode.
		getResources().updateConfiguration(config,
				getResources().getDisplayMetrics());
	}

	private void showBbsFragment(boolean show) {
		Fragment bbsFragment = getSupportFragmentManager().findFragmentByTag(bbsFragmentTag);
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		if (bbsFragment == null) {
			bbsFragment = new BBSMainFragment();
			((BBSMainFragment) bbsFragment).setDrawerLayout(drawerLayout);
			trans.add(R.id.content_layout, bbsFragment, bbsFragmentTag);
			if (show) {
				trans.show(bbsFragment);
			} else {
				trans.hide(bbsFragment);
			}
		} else {
			((BBSMainFragment) bbsFragment).setDrawerLayout(drawerLayout);
			if (show) {
				trans.show(bbsFragment);
			} else {
				trans.hide(bbsFragment);
			}
		}
		// Same commit rule as the poem fragment; the two methods are called in pairs so one tab is
		// shown and the other hidden.
		trans.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		// First press, or a press more than 2000 ms after the last toast, records the time and
		// shows the exit toast. A press within 2 s clears the font cache, resets brightness and
		// exits. Presses at t=0 and t=1500 exit; a press at t=2500 shows the toast again.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			lastBackPressTime = System.currentTimeMillis();
			Toast.makeText(MainActivity.this, getString(R.string.exitApp), Toast.LENGTH_SHORT).show();
		} else {
			FontManager.clearCache();
			ScreenBrightness.resetSavedBrightness();
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyLocaleAndTheme();
		setContentView(R.layout.activity_main);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		AppState.themeIndex = CommonUtils.getStatusBarHeight(this);

		drawerLayout = (DrawerLayout) findViewById(R.id.lotMainDrawer);
		// A zero scrim colour is fully transparent, so the content is not dimmed while the drawer
		// is open.
		drawerLayout.setScrimColor(0);

		findViewById(R.id.content_layout);
		drawerLayout.setDrawerListener(new MainDrawerListener(this));

		sessionManager = TopicReadIndicator.getInstance(getApplicationContext());
		handler = new MainHandler(this);
		registerActionReceiver();

		// This transaction carries only the side bar; showPoemFragment commits its own.
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		//引导到BBS页面，那就bbs fragment显示、其它不显示给你看.
		boolean goToBbs = getIntent().getIntExtra("param_guide_from", 0) == 1;
		if (!goToBbs) {
			//是否跳转到消息列表
			boolean after = getIntent().getBooleanExtra("param_im_push_conversation_list", false);
			if (!after) {
				showPoemFragment(true);
			} else {
				AppConfig.openGroupChatTab = true;
				goToBbs = true;
			}
		}
		// Reuses the side bar the manager restored, if any, so replace does not stack a second
		// copy.
		Fragment sideFragment = getSupportFragmentManager().findFragmentByTag(sideFragmentTag);
		if (sideFragment == null) {
			sideFragment = new SideBarFragment();
		}
		((SideBarFragment) sideFragment).setDrawerLayout(drawerLayout);
		if (goToBbs) {
			((SideBarFragment) sideFragment).scheduleChasheClick();
		}
		trans.replace(R.id.side_layout, sideFragment, sideFragmentTag);
		trans.commitAllowingStateLoss();

		// Started unconditionally; onDestroy decides whether to stop it.
		startPlayService();
		isForeground = true;

		LinkOpener.init(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PoemPlayController controller = PoemPlayController.getInstance(getApplicationContext());
		// Keeps the play service alive while audio is loading or the player is active, so playback
		// can outlive this activity.
		boolean showPlayController = controller.isLoading() || controller.isPlayerActive();
		if (!showPlayController) {
			stopPlayService();
		}
		SettingsNotifier.getInstance().release();
		ImageLoaderHelper.getInstance(getApplicationContext()).clearMemoryCache();
		BbsTopicFragment.PendingTopics.clearPending();
		if (sessionManager != null) {
			// Shut down once and nulled, so a second onDestroy pass cannot repeat it.
			sessionManager.shutdown();
			sessionManager = null;
		}
		LinkOpener.cleanup();
		// Unregistered here, so the broadcasts no longer reach a destroyed activity.
		unregisterActionReceiver();
		isForeground = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Fragment poemFragment = getSupportFragmentManager().findFragmentByTag(poemFragmentTag);
		if (poemFragment != null) {
			Condition cond = null;
			try {
				// A failure while reading the parcel is logged and treated like a missing
				// condition.
				cond = intent.getParcelableExtra("condition");
			} catch (Exception e) {
				// Element 0 of a new Throwable is this method's own frame, so the log names where
				// the error was caught, not where it was thrown.
				StackTraceElement elt = new Throwable().getStackTrace()[0];
				ErrorLogger.logError(elt.getFileName() + ":" + elt.getLineNumber(), e.toString());
			}
			// A present condition sets the drawer on the existing poem fragment again.
			if (cond != null) {
				//更新抽屉
				((PoemMainFragment) poemFragment).setDrawerLayout(drawerLayout);
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		ErrorLogger.logPageView(this, "main_resume");
		// Brightness is reapplied on every resume.
		ScreenBrightness.applySavedBrightness(this);
	}

	private void startPlayService() {
		startService(new Intent(MainActivity.this, PlayService.class));
	}

	private void stopPlayService() {
		LocalBroadcastManager broadManager = LocalBroadcastManager.getInstance(this);
		// Sends a local broadcast instead of calling stopService; stopping is left to whatever
		// receives the broadcast.
		broadManager.sendBroadcast(new Intent("com.kk.poem.action.broadcast_stop_play_service"));
	}

	private void registerActionReceiver() {
		// The recreate action and the forced-offline action are both handled by ActionReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kk.poem.action.broadcast_main_activity_recreate");
		filter.addAction("broadcast_forced_offline");
		actionReceiver = new ActionReceiver();
		LocalBroadcastManager broadManager = LocalBroadcastManager.getInstance(this);
		broadManager.registerReceiver(actionReceiver, filter);
	}

	private void unregisterActionReceiver() {
		// Guarded for the case where registration never ran.
		if (actionReceiver != null) {
			LocalBroadcastManager broadManager = LocalBroadcastManager.getInstance(this);
			broadManager.unregisterReceiver(actionReceiver);
		}
	}

	/**
	 * Static with a weak reference, so the delayed messages it posts do not keep the old activity
	 * alive.
	 */
	private static class MainHandler extends Handler {
		private WeakReference<MainActivity> activityRef;


		public MainHandler(MainActivity activity) {
			this.activityRef = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity activity = this.activityRef.get();
			switch (msg.what) {
				// Does not use the activity reference, so it still works after the old instance
				// has been collected.
				case MSG_RESTART_APP: {
					// wait until the old instance is gone before starting a new one
					if (!isForeground) {
						if (AppState.application != null) {
							Intent intent = new Intent(AppState.application, MainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// NEW_TASK is required because the intent is started from the
							// application context rather than an activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							AppState.application.startActivity(intent);
						} else {
							// Without the application context there is nothing to start from, so
							// the restart is only logged.
							Logger3.log();
						}
					} else {
						// Checks again every 100 ms until onDestroy has cleared isForeground.
						// Example: finish at t, first check at t+200, and if still foreground,
						// again at t+300, t+400 and so on.
						this.sendEmptyMessageDelayed(MSG_RESTART_APP, 100);
					}
				}
				break;
				case MSG_FINISH_FOR_RECREATE:
					// Skips a missing or already finishing activity, so two recreate broadcasts
					// cause only one finish and one restart chain.
					if (activity != null && !activity.isFinishing()) {
						SettingsNotifier.getInstance().release();
						((MainActivity) activity).finish();
						// The 200 ms delay gives onDestroy a chance to run before the first
						// isForeground check.
						this.sendEmptyMessageDelayed(MSG_RESTART_APP, 200);
					}
					break;
				default:
					break;
			}
		}
	}

	private class ActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.kk.poem.action.broadcast_main_activity_recreate")) {
				// Only posts a message; the finish and restart run later on the handler.
				handler.sendEmptyMessage(MSG_FINISH_FOR_RECREATE);
			} else if (action.equals("broadcast_forced_offline")) {
				// Order: log out, tell the forum screens through their logout broadcast, reconnect
				// sync with both flags false, then show the forced-logout dialog over this
				// activity.
				AccountManager.getInstance(getApplicationContext()).logout();
				LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
				broadcastManager.sendBroadcast(new Intent("com.kk.poem.action.broadcast_bbs_logout"));
				SyncHelper.getInstance(getApplicationContext()).connect(false, false);
				ForcedLogoutDialog.showForcedLogoutDialog(MainActivity.this);
			}
		}
	}
}
