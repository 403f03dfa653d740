/*
 * Shows the splash screen, with an update-progress area, failure texts and a channel-specific
 * bottom image, and leaves it for the next activity once three flags are all true. The timer
 * message, setUpdateComplete and markReady each set one flag and then test all three, and
 * whichever finds them all true calls jumpToNextScreen. That method starts ChasheActivity while
 * the first-time flag in GuideSettings is unset, PoemSearchActivity when search text was given, or
 * MainActivity otherwise, then finishes the hosting Activity. Detaching the view cancels the
 * pending timer.
 */
package com.kk.poem.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.activity.ChasheActivity;
import com.kk.poem.activity.MainActivity;
import com.kk.poem.activity.PoemSearchActivity;
import com.kk.poem.history.cache.AppConfig;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.GuideSettings;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.TypefaceManager;

public class SplashView extends LinearLayout {
    private static final String PREFS_NAME = "kkpoem";

    private static final int DEFAULT_DURATION_MS = 3000;

    private static final int SPLASH_DELAY_MS = 1800;

    private Context context;

    private ImageView bottomSpecImage;
    private LinearLayout updatingLayout;

    private TextView failedPromptView;
    private TextView failedReasonView;

    private String searchText;

    /**
     * Made by the no-argument Handler constructor in initViews, so it binds to the Looper of the
     * thread that builds the view; that thread must have a Looper.
     */
    private SplashTimerHandler timerHandler;
    private static final int MSG_SPLASH_TIMEOUT = 1;
    /**
     * The three gates for leaving the splash: the timer fired, the update finished, and markReady
     * was called. No shown code clears them, so the jump comes at the first call that finds all
     * three true.
     */
    private boolean splashTimeUp;
    private boolean updateComplete;
    private boolean splashReady;

    /**
     * Passed to MainActivity as the extra param_im_push_conversation_list and used only on that
     * branch of jumpToNextScreen, so it must be set before the jump can happen.
     */
    private boolean fromImPushConversationList;

    public SplashView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Inflating must come first, because the findViewById lookups below search the inflated
     * children. The 1800 ms timer starts here, so it counts from construction, not from when the
     * view is first shown.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.splash_from_poem, this, true);

        updatingLayout = (LinearLayout) findViewById(R.id.linear_updating);
        failedPromptView = (TextView) findViewById(R.id.text_update_failed_prompt);
        failedReasonView = (TextView) findViewById(R.id.text_update_failed_reason);
        bottomSpecImage = (ImageView) findViewById(R.id.image_update_bottom_spec);

        TypefaceManager.applyTypeface(context, failedPromptView, failedReasonView);
        updateBottomSpecImage();

        AppConfig.groupChatNtfEnabled = GuideSettings.isGroupChatNtfEnabled(context);
        AppConfig.imMsgReceivedShown = GuideSettings.isImMsgReceivedShown(context);
        if (context == null) {
            Logger3.reportNullContext();
        }

        timerHandler = new SplashTimerHandler();
        timerHandler.sendEmptyMessageDelayed(MSG_SPLASH_TIMEOUT, SPLASH_DELAY_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the pending timeout means a detached splash never sets splashTimeUp, so it
        // cannot launch the next screen after it has left the window.
        timerHandler.removeMessages(MSG_SPLASH_TIMEOUT);
        super.onDetachedFromWindow();
    }

    public void setFromIMPushConversationlist(boolean isFromIMPush) {
        fromImPushConversationList = isFromIMPush;
    }

    /**
     * INVISIBLE rather than GONE keeps the updating area's space, so hiding it does not shift the
     * rest of the layout.
     */
    public void setIsUpdating(boolean isUpdating) {
        if (isUpdating) {
            updatingLayout.setVisibility(View.VISIBLE);
        } else {
            updatingLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Tests the same three-flag condition as markReady and the timer, so if both of those have
     * already happened, the next screen starts from this call.
     */
    public void setUpdateComplete(boolean isSuccess) {
        if (!isSuccess) {
            updateComplete = true;
            if (splashTimeUp && updateComplete && splashReady) {
                jumpToNextScreen();
            }
        }
    }

    public void setFailedReason(int reasonId) {
        failedReasonView.setText(reasonId);
    }

    public void setFailedPrompt(int promptId) {
        failedPromptView.setText(promptId);
    }

    /**
     * If the timer and update flags are already set, the splash is hidden and the next screen
     * starts at once; otherwise the view is made visible and waits for one of the other two
     * triggers.
     */
    public void markReady() {
        splashReady = true;
        if (splashTimeUp && updateComplete && splashReady) {
            setVisibility(GONE);
            jumpToNextScreen();
        } else {
            setVisibility(VISIBLE);
        }
    }

    /**
     * A non-empty value is sent as input_search to ChasheActivity on the first-time route, or
     * opens PoemSearchActivity on later routes.
     */
    public void setSearchText(String data) {
        searchText = data;
    }

    /**
     * Requires the view's context to be an Activity, since the last step casts it in order to
     * finish it. The first route sets the first-time flag before starting ChasheActivity, so the
     * next run takes one of the other two routes. Each route adds FLAG_ACTIVITY_CLEAR_TOP, which
     * closes the activities above an existing instance of the target in its task.
     */
    private void jumpToNextScreen() {
        if (!GuideSettings.isFirstTimeBbsShown(context)) {
            GuideSettings.markFirstTimeBbsShown(context);
            Intent startIntent = new Intent(context, ChasheActivity.class);
            if (!TextUtils.isEmpty(searchText)) {
                startIntent.putExtra("input_search", searchText);
            }
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(startIntent);
        } else {
            if (!TextUtils.isEmpty(searchText)) {
                Intent intent = new Intent(context, PoemSearchActivity.class);
                intent.putExtra("input_search", searchText);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } else {
                Intent startIntent = new Intent(context, MainActivity.class);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startIntent.putExtra("param_im_push_conversation_list",
                        fromImPushConversationList);
                context.startActivity(startIntent);
            }
        }
        ((Activity) context).finish();
    }

    /**
     * Matches the channel name exactly and case-sensitively. 91SF and hiapkSF share one drawable,
     * and any unlisted name leaves the image that the layout set.
     */
    private void updateBottomSpecImage() {
        String ch = CommonUtils.getChannelName(context);
        if (ch.equals("360SF")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_360_sf);
        } else if (ch.equals("360HD")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_360_hd);
        } else if (ch.equals("qqSF")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_qq_sf);
        } else if (ch.equals("wandoujiaHD")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_wandoujia_hd);
        } else if (ch.equals("91SF") || ch.equals("hiapkSF")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_91_hiapk_sf);
        } else if (ch.equals("baiduSF")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_baidu_sf);
        } else if (ch.equals("lenovoSF")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_lenovo_sf);
        } else if (ch.equals("lenovoHD")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_lenovo_hd);
        } else if (ch.equals("nearmeHD")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_nearme_hd);
        } else if (ch.equals("meizuSF")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_meizu_sf);
        } else if (ch.equals("taobaoSF")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_taobao_sf);
        } else if (ch.equals("taobaoHD")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_taobao_hd);
        } else if (ch.equals("huaweiSF")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_huawei_sf);
        } else if (ch.equals("Hzhi")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_hzhi);
        } else if (ch.equals("sougouSF")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_sougou_sf);
        } else if (ch.equals("xiaomiSF")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_xiaomi_sf);
        } else if (ch.equals("samsungSF")) {
            bottomSpecImage.setImageResource(R.drawable.splash_bottom_spec_samsung_sf);
        }
    }

    private class SplashTimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SPLASH_TIMEOUT:
                    // This is the only place splashTimeUp is set, and it happens once, 1800 ms
                    // after construction, unless the view is detached first.
                    splashTimeUp = true;
                    if (splashTimeUp && updateComplete && splashReady) {
                        jumpToNextScreen();
                    }
                    break;
                default:
                    // Only MSG_SPLASH_TIMEOUT is sent to this private handler in this class, so
                    // any other value is reported instead of being silently ignored.
                    Logger3.reportUnhandledMessage(msg.what);
                    break;
            }
        }
    }
}
