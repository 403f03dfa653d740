/*
 * Runs the app's first-launch screen inside one LinearLayout, moving through four stages: logo,
 * swipeable guide, updating and update-failed. SplashStateHandler is the only place that switches
 * which container is visible and sets state. The logo stage posts the guide stage after a fixed
 * delay. The guide ends by tapping or swiping on the last page, or by pressing the enter button.
 * At that point the pendingEnter and pendingUpdate flags, set earlier through setUpdateComplete,
 * decide whether to leave for another activity, show the failed screen or show the updating
 * screen. The host context must be an Activity, because it is cast to one to read the screen
 * density, to start activities and to finish itself.
 */
package com.kk.poem.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.activity.ChasheActivity;
import com.kk.poem.activity.MainActivity;
import com.kk.poem.activity.PoemSearchActivity;
import com.kk.poem.bean.Linklist;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.GuideSettings;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.TypefaceManager;

import java.util.ArrayList;
import java.util.List;

public class SplashGuideView extends LinearLayout implements View.OnClickListener{
	private static final String TAG = SplashGuideView.class.getSimpleName();
	private static final int STATE_LOGO = 1;
	private static final int STATE_GUIDE = 2;
	private static final int STATE_UPDATING = 3;
	private static final int STATE_UPDATE_FAILED = 4;

	private static final int MSG_SHOW_LOGO = 1;
	private static final int MSG_SHOW_GUIDE = 2;
	private static final int MSG_SHOW_UPDATING = 3;
	private static final int MSG_SHOW_UPDATE_FAILED = 4;

	/**
	 * Time in milliseconds that the logo stage stays up before the handler switches to the guide
	 * pages.
	 */
	private static final int DELAY_MILLIS = 1800;
	/**
	 * Swipe distance in density-independent pixels; it becomes swipeThreshold once scaled by the
	 * screen density.
	 */
	private static final int SWIPE_DISTANCE_DP = 6;
	private Context context;
	private SplashStateHandler stateHandler;
	private int state; // 1 logo, 2 guide, 3 updating, 4 update failed
	/**
	 * Set when an exit was requested before the updating screen showed, so the exit is deferred
	 * until the guide finishes.
	 */
	private boolean pendingEnter;
	/**
	 * Once true it is never cleared, so every later guide exit or enter press goes to the failed
	 * screen.
	 */
	private boolean pendingUpdate;
	private MediaPlayer musicPlayer;
	private boolean musicPlaying = false;
	private String searchText;
	/**
	 * String resource ids for the failed screen; 0, the default, keeps whatever text the layout
	 * already holds.
	 */
	private int failedReason;
	private int failedPrompt;
	/**
	 * Threshold in pixels, e.g. density 2.0 × 6 = 12 px; PageSwipeListener treats a shorter
	 * horizontal move as a tap.
	 */
	private float swipeThreshold;

	private GuidePagerAdapter pagerAdapter;
	private LinearLayout delayContainer;
	private ImageView delayBottomSpec;
	private View viewPagerLayout;
	private ViewPager guidePager;
	private LinearLayout updateContainer;
	private LinearLayout updatingLayout;
	private TextView updateFailedPrompt;
	private TextView updateFailedReason;
	private ImageView updateBottomSpec;

	private ImageButton musicSwitcher;
	private Button enterButton;
	private LinearLayout indicatorLayout;
	
	
	
	/**
	 * Holds the four guide pages in order: three built from one shared layout, then the final
	 * enter page. The adapter serves these same view instances.
	 */
	List<View> guidePages;

	public SplashGuideView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public SplashGuideView(Context c, AttributeSet attrs) {
		super(c, attrs);
		this.context = c;
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the inflated layout to this view, so the findViewById calls below search the
		// newly added children.
		inflater.inflate(R.layout.splash_first_from_poem, this, true);

		delayContainer = (LinearLayout) findViewById(R.id.linear_delay_container);
		delayBottomSpec = (ImageView) findViewById(R.id.image_delay_bottom_spec);
		viewPagerLayout = findViewById(R.id.splash_viewpager_layout);
		guidePager = (ViewPager) findViewById(R.id.splash_viewpager_id);
		updateContainer = (LinearLayout) findViewById(R.id.linear_update_container);
		updatingLayout = (LinearLayout) findViewById(R.id.linear_updating);
		updateFailedPrompt = (TextView) findViewById(R.id.text_update_failed_prompt);
		updateFailedReason = (TextView) findViewById(R.id.text_update_failed_reason);
		updateBottomSpec = (ImageView) findViewById(R.id.image_update_bottom_spec);
		setBottomSpecImages();
		stateHandler = new SplashStateHandler();

		// Starts the state machine through the handler instead of setting visibility directly, so
		// the logo stage also schedules its delayed switch to the guide.
		stateHandler.sendEmptyMessage(MSG_SHOW_LOGO);
		// The cast fails unless this view was created with an Activity context.
		swipeThreshold = CommonUtils.getScreenDensity((Activity)context) * SWIPE_DISTANCE_DP;
	}
	
	private void setBottomSpecImages() {
		// Chooses one drawable per known distribution channel and applies it to both the logo and
		// update bottom images. A channel name with no match leaves the images from the layout
		// unchanged.
		String channalName = CommonUtils.getChannelName(context);
		if (channalName.equals("360SF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_360_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_360_sf);
		} else if (channalName.equals("360HD")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_360_hd);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_360_hd);
		} else if (channalName.equals("qqSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_qq_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_qq_sf);
		} else if (channalName.equals("wandoujiaHD")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_wandoujia_hd);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_wandoujia_hd);
		} else if (channalName.equals("91SF") || channalName.equals("hiapkSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_91_hiapk_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_91_hiapk_sf);
		} else if (channalName.equals("baiduSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_baidu_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_baidu_sf);
		} else if (channalName.equals("lenovoSF")){
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_lenovo_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_lenovo_sf);
		} else if (channalName.equals("lenovoHD")){
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_lenovo_hd);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_lenovo_hd);
		} else if (channalName.equals("nearmeHD")){
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_nearme_hd);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_nearme_hd);
		} else if (channalName.equals("meizuSF")){
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_meizu_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_meizu_sf);
		} else if (channalName.equals("taobaoSF")){
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_taobao_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_taobao_sf);
		} else if (channalName.equals("taobaoHD")){
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_taobao_hd);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_taobao_hd);
		} else if (channalName.equals("huaweiSF")){
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_huawei_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_huawei_sf);
		} else if (channalName.equals("Hzhi")){
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_hzhi);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_hzhi);
		} else if (channalName.equals("sougouSF")){
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_sougou_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_sougou_sf);
		} else if (channalName.equals("xiaomiSF")){
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_xiaomi_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_xiaomi_sf);
		} else if (channalName.equals("samsungSF")){
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_samsung_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_samsung_sf);
		}
	}

	private void setupGuidePages() {
		// Builds the pages fresh on each call, replacing any earlier list. Only the guide message
		// calls it.
		guidePages = new ArrayList<View>();
		final int[] MODULE_BACKGROUND_IDS = { R.drawable.splash_guide_bg_1,
				R.drawable.splash_guide_bg_2, R.drawable.splash_guide_bg_3 };

		/**
		 * 前三个引导页使用一个布局,R.layout.splash_guide_page_1
		 */

		for (int i = 0; i < MODULE_BACKGROUND_IDS.length; i++) {

			View page = LayoutInflater.from(context).inflate(R.layout.splash_guide_page_1, null);
			ImageView topImg = (ImageView) page.findViewById(R.id.splash_top_img);
			topImg.setBackgroundResource(MODULE_BACKGROUND_IDS[i]);

			TextView text1 = (TextView) page.findViewById(R.id.splash_txt_1);
			TextView text2 = (TextView) page.findViewById(R.id.splash_txt_2);
			TextView text3 = (TextView) page.findViewById(R.id.splash_txt_3);
			TextView text4 = (TextView) page.findViewById(R.id.splash_txt_4);
			TextView text5 = (TextView) page.findViewById(R.id.splash_txt_5);
			View textLink5Layout = page.findViewById(R.id.splash_txt_5_layout);
			TypefaceManager.applyTypeface(context, text1, text2, text3, text4, text5);

			Linklist linklist = new Linklist();
			linklist.createlink(text1, text2, text3, text4, textLink5Layout);

			// Page 0 starts its text animation at once. Pages 1 and 2 store their Linklist in the
			// view tag instead, so code that holds the page can start it later.
			if (i == 0) {
				text1.setText(context.getString(R.string.splash_text_50));
				text2.setText(context.getString(R.string.splash_text_51));
				text3.setText(context.getString(R.string.splash_text_52));
				text4.setText(context.getString(R.string.splash_text_53));
				text5.setText(context.getString(R.string.splash_text_54));
				linklist.startAnim(context);
			} else if (i == 1) {
				text1.setText(context.getString(R.string.splash_text_50));
				text2.setText(context.getString(R.string.splash_text_61));
				text3.setText(context.getString(R.string.splash_text_62));
				text4.setText(context.getString(R.string.splash_text_63));
				text5.setText(context.getString(R.string.splash_text_64));
				page.setTag(linklist);
			} else if (i == 2) {
				text1.setText(context.getString(R.string.splash_text_50));
				text2.setText(context.getString(R.string.splash_text_71));
				text3.setText(context.getString(R.string.splash_text_72));
				text4.setText(context.getString(R.string.splash_text_73));
				text5.setText(context.getString(R.string.splash_text_74));
				page.setTag(linklist);
			}

			guidePages.add(page);
		}

		/**
		 * 最后一个引导页,R.layout.splash_guide_page_2 进入首页
		 */

		View lastPage = LayoutInflater.from(context).inflate(R.layout.splash_guide_page_2, null);

		TextView p2text1 = (TextView) lastPage.findViewById(R.id.splash_guide_page2_txt_1);
		View p2text1Layout = lastPage.findViewById(R.id.splash_guide_page2_txt_1_layout);
		TextView p2text2 = (TextView) lastPage.findViewById(R.id.splash_guide_page2_txt_2);
		TextView p2text3 = (TextView) lastPage.findViewById(R.id.splash_guide_page2_txt_3);
		TextView p2text4 = (TextView) lastPage.findViewById(R.id.splash_guide_page2_txt_4);

		TypefaceManager.applyTypeface(context, p2text1, p2text2, p2text3, p2text4);
		Linklist linklist = new Linklist();
		// The last page passes its views in reverse order, fourth text first and first text's
		// layout last.
		linklist.createlink(p2text4, p2text3, p2text2, p2text1Layout);
		lastPage.setTag(linklist);

		guidePages.add(lastPage);
		pagerAdapter = new GuidePagerAdapter();
		guidePager.setAdapter(pagerAdapter);
		// The adapter is attached only after all four pages are in guidePages, because getCount
		// reads the list size.
		guidePager.setOnPageChangeListener(new SplashGuidePageListener(this));
		guidePager.setOnTouchListener(new PageSwipeListener());
		// The enter button lives on the last guide page, not in this view's own layout, so it is
		// looked up on lastPage.
		enterButton = (Button) lastPage.findViewById(R.id.enter_btn);
		enterButton.setOnClickListener(this);
		enterButton.setVisibility(View.VISIBLE);
		TypefaceManager.applyTypeface(context, enterButton);

		musicSwitcher = (ImageButton) findViewById(R.id.music_switcher_btn);
		musicSwitcher.setOnClickListener(this);

		indicatorLayout = (LinearLayout) findViewById(R.id.splash_viewpager_indicator_layout);
	}

	/**
	 * Stops music before leaving. On the first launch it records the first-time flag and opens
	 * ChasheActivity, passing any search text along. Later launches open the search screen when
	 * searchText is non-empty, else the main screen. The hosting activity is finished in every
	 * branch.
	 */
	private void enterMainScreen() {
		stopMusic();
		if (!GuideSettings.isFirstTimeBbsShown(context)) {
			GuideSettings.markFirstTimeBbsShown(context);
			Intent intent = new Intent(context, ChasheActivity.class);
			if (!TextUtils.isEmpty(searchText)) {
				intent.putExtra("input_search", searchText);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		} else {
			if (!TextUtils.isEmpty(searchText)) {
				Intent intent = new Intent(context, PoemSearchActivity.class);
				intent.putExtra("input_search", searchText);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		}
		((Activity)context).finish();
	}

	/**
	 * Created on the constructing thread, so every stage switch runs on that thread's looper. Each
	 * case sets all four container visibilities, so the result does not depend on the previous
	 * stage.
	 */
	private class SplashStateHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_LOGO:
				// Queues the guide stage 1800 ms ahead; nothing cancels it, so it fires even if
				// another stage was shown meanwhile.
				stateHandler.sendEmptyMessageDelayed(MSG_SHOW_GUIDE, DELAY_MILLIS);
				delayContainer.setVisibility(View.VISIBLE);
				viewPagerLayout.setVisibility(View.GONE);
				updateContainer.setVisibility(View.GONE);
				updatingLayout.setVisibility(View.INVISIBLE);
				state = STATE_LOGO;
				break;
			case MSG_SHOW_GUIDE:
				setupGuidePages();
				delayContainer.setVisibility(View.GONE);
				viewPagerLayout.setVisibility(View.VISIBLE);
				updateContainer.setVisibility(View.GONE);
				updatingLayout.setVisibility(View.INVISIBLE);
				state = STATE_GUIDE;
				break;

			case MSG_SHOW_UPDATING:
				delayContainer.setVisibility(View.GONE);
				viewPagerLayout.setVisibility(View.GONE);
				updateContainer.setVisibility(View.VISIBLE);
				updatingLayout.setVisibility(View.VISIBLE);
				state = STATE_UPDATING;
				break;

			case MSG_SHOW_UPDATE_FAILED:
				delayContainer.setVisibility(View.GONE);
				viewPagerLayout.setVisibility(View.GONE);
				updateContainer.setVisibility(View.VISIBLE);
				updatingLayout.setVisibility(View.INVISIBLE);
				// Only a positive id is applied, so an unset value of 0 keeps the layout's default
				// text.
				if (failedPrompt > 0) {
					updateFailedPrompt.setText(failedPrompt);
				}
				if (failedReason > 0) {
					updateFailedReason.setText(failedReason);
				}
				state = STATE_UPDATE_FAILED;
				break;

			default:
				Logger3.logUnhandledMessage(msg.what);
				break;
			}
		}
	}

	/**
	 * Each page object is the page view itself, which is why isViewFromObject compares by
	 * identity. Removed views stay in guidePages and are re-added when the pager needs them again.
	 */
	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(guidePages.get(position));
		}

		@Override
		public int getCount() {
			return guidePages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(guidePages.get(position));
			return guidePages.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Uses the same three-way choice as the enter button, but adds a slide transition when leaving
	 * for another activity.
	 */
	private void onGuideFinished() {
		if (pendingEnter) {
			enterMainScreen();
			((Activity)context).overridePendingTransition(R.anim.push_left_in_first,
					R.anim.push_left_out_first);
		} else if (pendingUpdate) {
			stateHandler.sendEmptyMessage(MSG_SHOW_UPDATE_FAILED);
		} else {
			stateHandler.sendEmptyMessage(MSG_SHOW_UPDATING);
		}
	}

	/**
	 * A position outside the indicator's child range is ignored. Otherwise all four dots are reset
	 * to off and only the one at position is lit, e.g. position 2 lights the third dot.
	 */
	final void setCurrIndicator(int position) {
		if (position < 0 || position >= indicatorLayout.getChildCount()) {
			return;
		}
		ImageView ImageView1 = (ImageView) indicatorLayout.getChildAt(0);
		ImageView ImageView2 = (ImageView) indicatorLayout.getChildAt(1);
		ImageView ImageView3 = (ImageView) indicatorLayout.getChildAt(2);
		ImageView ImageView4 = (ImageView) indicatorLayout.getChildAt(3);
		ImageView1.setBackgroundResource(R.drawable.splash_page_indicator_off);
		ImageView2.setBackgroundResource(R.drawable.splash_page_indicator_off);
		ImageView3.setBackgroundResource(R.drawable.splash_page_indicator_off);
		ImageView4.setBackgroundResource(R.drawable.splash_page_indicator_off);
		if (position == 0) {
			ImageView1.setBackgroundResource(R.drawable.splash_page_indicator_on);
		} else if (position == 1) {
			ImageView2.setBackgroundResource(R.drawable.splash_page_indicator_on);
		} else if (position == 2) {
			ImageView3.setBackgroundResource(R.drawable.splash_page_indicator_on);
		} else if (position == 3) {
			ImageView4.setBackgroundResource(R.drawable.splash_page_indicator_on);
		}
	}
	
	public boolean isMusicPlaying() {
		return musicPlaying;
	}
	
	/**
	 * Prepares the bundled asset synchronously and loops it. Any failure while opening or
	 * preparing releases the half-built player and leaves musicPlaying false. musicPlaying turns
	 * true only just before playback starts.
	 */
	public void startMusic() {
		try {
			AssetFileDescriptor afd = getResources().getAssets().openFd("music/guide.mp3");
			musicPlayer = new MediaPlayer();
			musicPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			musicPlayer.prepare();
			musicPlayer.setLooping(true);
			musicPlayer.setVolume(1f, 1f);
		} catch (Exception e) {
			musicPlaying = false;
			e.printStackTrace();
			if (musicPlayer != null) {
				musicPlayer.release();
				musicPlayer = null;
			}
			return;
		}
		musicPlaying = true;
		musicPlayer.start();
	}
	
	/**
	 * Does nothing when no player exists. Otherwise it releases the player and nulls it, so a
	 * later startMusic builds a new one.
	 */
	public void stopMusic() {
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.reset();
			musicPlayer.release();
			musicPlayer = null;
			musicPlaying = false;
		}
	}

	/**
	 * The enter button repeats onGuideFinished's choice without the transition override.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(enterButton)) {
			if (pendingEnter) {
				enterMainScreen();
			} else if (pendingUpdate) {
				stateHandler.sendEmptyMessage(MSG_SHOW_UPDATE_FAILED);
			} else {
				stateHandler.sendEmptyMessage(MSG_SHOW_UPDATING);
			}
		} else if (v.equals(musicSwitcher)) {
			// Pressing the music switch before music has started, or after it has stopped, does
			// nothing. The icon is set to the state the player will have after the toggle below.
			if (musicPlayer != null) {
				if (musicPlayer.isPlaying()) {
					musicSwitcher.setImageResource(R.drawable.musice_off_icon);
				} else {
					musicSwitcher.setImageResource(R.drawable.music_on_icon);
				}
				
				if(musicPlayer.isPlaying()){
					musicPlayer.pause();
				}else{
					musicPlayer.start();
				}
			}
		}
	}
	
	public void setFailedPrompt(int resId) {
		failedPrompt = resId;
	}
	
	public void setFailedReason(int resId) {
		failedReason = resId;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	/**
	 * A true flag records pendingUpdate, which leads to the failed screen now if the updating
	 * screen is showing, and otherwise once the guide ends. A false flag
	 * enters the main screen now if the updating screen is showing. Otherwise it defers the entry
	 * through pendingEnter until the guide ends.
	 */
	public void setUpdateComplete(boolean flag) {
		// The state checks read the stage the handler last applied, not any message still waiting
		// in the queue.
		if (flag) {
			pendingUpdate = true;
			if (state == STATE_UPDATING) {
				stateHandler.sendEmptyMessage(MSG_SHOW_UPDATE_FAILED);
			}
		} else {
			if (state != STATE_UPDATING) {
				pendingEnter = true;
			} else {
				enterMainScreen();
			}
		}
	}
	
	/**
	 * Handles taps and swipes on the guide pager. Returning false lets the ViewPager do its normal
	 * paging; returning true claims the gesture.
	 */
	public class PageSwipeListener implements OnTouchListener{
		private float downX = 0;
		private float upX = 0;
		private boolean dragging;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ViewPager pager = (ViewPager) v;
			boolean consumed = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				// On the last page, a move of more than swipeThreshold to the right marks the
				// gesture as a drag back to the previous page.
				if(pager.getCurrentItem()==pagerAdapter.getCount()-1){
					float currentX = event.getX();
					if(downX - currentX < -swipeThreshold){
						dragging = true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				upX = event.getX();
				// Positive dx means the finger moved left. For example, down at 300 and up at 200
				// gives dx = 100.
				float dx = downX - upX;
				int currentPage = pager.getCurrentItem();
				if(currentPage==pagerAdapter.getCount()-1){
					// A backward drag is handed to the pager, and dragging is cleared for the next
					// gesture.
					if(dragging){
						dragging = false;
						consumed = false;
					} else if(dx>-swipeThreshold){
						onGuideFinished();
						consumed = true;
					}
				} else if(Math.abs(dx)>swipeThreshold){
					consumed = false;
				} else {
					// A short move counts as a tap and advances one page. This branch runs only
					// before the last page, so index + 1 stays within the adapter's count.
					int index = guidePager.getCurrentItem();
					if (index < pagerAdapter.getCount()-1) {
						guidePager.setCurrentItem(index + 1);
					} else if (pendingEnter) {
							enterMainScreen();
					} else if (pendingUpdate) {
						stateHandler.sendEmptyMessage(MSG_SHOW_UPDATE_FAILED);
					} else {
						stateHandler.sendEmptyMessage(MSG_SHOW_UPDATING);
					}
					consumed = true;
				}
				break;
			}
			return consumed;
		}
		
	}
}
