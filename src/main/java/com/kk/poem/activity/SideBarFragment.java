/*
 * Drives the app's navigation drawer: menu buttons that switch the host's tabs or open screens, a
 * night-mode toggle, and a user header with portrait, nickname, fans and focus counts.
 * onCreateView finds the views, wires clicks to onClick, registers two broadcast receivers and a
 * settings observer, and sets the label text. onViewCreated then fills the header and starts the
 * profile and message-count requests. Their listener classes write back into the package-visible
 * fields messageButton, messageCount, userSession and the three header text views. Login, logout
 * and refresh broadcasts re-run these steps, and onDestroyView undoes the registrations.
 */
package com.kk.poem.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.kk.sync.core.DataListenerRegistry;
import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.history.cache.PushTokenHolder;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.net.netbean.MessageCountRet;
import com.kk.poem.net.request.MessageCountRequest;
import com.kk.poem.net.request.LowPriorityBasicRequest;
import com.kk.poem.net.request.MineInfoRequest;
import com.kk.poem.provider.CacheDirProvider;
import com.kk.poem.util.AppState;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.util.UiModeUtils;
import com.kk.poem.view.BaseFragment;
import com.kk.poem.view.CircleImageView;
import com.kk.poem.view.SelectableTextButton;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class SideBarFragment extends BaseFragment implements View.OnClickListener, Observer {
    private static final String TAG = "SideBarFragment";

    /**
     * Tab ids passed to SideBarCallback.onTabSelected by the shici and chashe buttons.
     */
    public static final int TAB_SHICI = 1;
    public static final int TAB_CHASHE = 2;

    /**
     * Relative paths appended to the forum base URL in fetchMyInfo, fetchMessageCount and
     * uploadUmengToken.
     */
    private static final String MY_INFO_PATH = "api/profile/myInfo.do";
    private static final String MSG_INFO_PATH = "api/message/getMsgInfo.do";
    private static final String UMENG_TOKEN_PATH = "api/profile/setUmengToken.do";

    private View mainLayout;
    private DrawerLayout drawerLayout;
    private View userInfoLayout;
    private SelectableTextButton readListButton;
    private SelectableTextButton downloadButton;
    /**
     * Package-visible so MessageCountListener2 can show or hide its tip.
     */
    SelectableTextButton messageButton;
    private SelectableTextButton shiciButton;
    private SelectableTextButton chasheButton;
    private SelectableTextButton tishiButton;
    private SelectableTextButton eventButton;
    private SelectableTextButton settingButton;
    /**
     * Set by scheduleChasheClick and consumed in onActivityCreated, and only if a callback is
     * attached by then.
     */
    private boolean pendingChasheClick;

    private SelectableTextButton nightButton;
    private ToggleButton nightToggle;

    /**
     * Assigned in onCreateView, so it is null before the view exists. MineInfoListener reads it
     * and logs out through it.
     */
    AccountManager userSession;

    private UserInfoReceiver userInfoReceiver;
    private BbsMessageReceiver bbsMessageReceiver;
    /**
     * The latest count stored by MessageCountListener2. A message click hands it to
     * MineMessageActivity and then clears it, so it is null until the next response.
     */
    MessageCountRet.MessageCount messageCount;

    /**
     * Read in loadEventConfig. An empty or null value hides the event button; otherwise it becomes
     * the url extra for EventActivity.
     */
    private String eventUrl;

    /**
     * Package-visible so MineInfoListener and onLogout can write the nickname and the formatted
     * counts.
     */
    TextView fansView, focusView, nicknameView;
    private CircleImageView portraitView;


    private FontConverter translator;
    /**
     * Filled in onCreateView with the eight menu buttons; selectTab uses it to keep one selected.
     */
    private ArrayList<SelectableTextButton> tabButtons = new ArrayList<SelectableTextButton>();

    private void selectTab(final SelectableTextButton button) {
        // The given button is selected even if it is not in tabButtons; every listed button not
        // equal to it is then cleared.
        button.setSelect(true);

        for(final SelectableTextButton tabBtn : tabButtons) {
            if (!tabBtn.equals(button)) {
                tabBtn.setSelect(false);
            }
        }
    }

    /**
     * The host activity, when it implements SideBarCallback, set in onAttach. While it is null,
     * tab clicks change only the selection.
     */
    private SideBarCallback callback;

    public interface SideBarCallback {
        void onTabSelected(int tabId);
    }

    private void loadPortrait(String path) {
        // Used for the portrait-refresh broadcast; it shows the image for the given key through
        // the loader's cache path instead of the stored portrait.
        ImageLoaderHelper.getInstance(getActivity().getApplicationContext()).displayCircleImageFromCache(path, portraitView, R.drawable.ic_launcher);
    }

    /**
     * 设置用户头像
     *
     * @param isLogin
     */
    private void refreshPortrait(boolean isLogin) {
        if (isLogin) {
            // Logged in, the stored portrait path goes through appendThumbnailSuffix before
            // display; logged out, the launcher icon is set directly without the loader.
            String cache = userSession.getUserInfo().getPortrait();
                cache = ImageLoaderHelper.appendThumbnailSuffix(cache);

            ImageLoaderHelper.getInstance(getActivity().getApplicationContext()).displayCircleImage(cache, portraitView, R.drawable.ic_launcher);
        } else {
            portraitView.setImageResource(R.drawable.ic_launcher);
        }
    }

    private void loadEventConfig() {
        // The config key is "event_" plus the channel name, so a channel "abc" looks up
        // "event_abc"; the value becomes eventUrl.
        String channelName = CommonUtils.getChannelName(getContext());
        String keyName = "event_" + channelName;
        eventUrl = OnlineConfigAgent.getInstance().getConfigParams(getContext(), keyName);
    }

    /**
     * Loads the eight menu labels from resources and, when traditional is true, passes each
     * through the converter's unmapString before setting it. The night button's label is not set
     * here.
     */
    private void updateMenuText(boolean traditional) {
        String readListTxt = getString(R.string.slid_fav);
        String downloadTxt = getString(R.string.user_download);
        String messageTxt = getString(R.string.bbs_mine_message);
        String shiciTxt = getString(R.string.poem_shici);
        String chasheTxt = getString(R.string.chashe);
        String tishiTxt = getString(R.string.slide_make_poem);
        String eventTxt = getString(R.string.slide_event);
        String settingTxt = getString(R.string.system_setting);

        if (traditional) {
            readListTxt = translator.unmapString(readListTxt);
            downloadTxt = translator.unmapString(downloadTxt);
            messageTxt = translator.unmapString(messageTxt);
            shiciTxt = translator.unmapString(shiciTxt);
            chasheTxt = translator.unmapString(chasheTxt);
            tishiTxt = translator.unmapString(tishiTxt);
            eventTxt = translator.unmapString(eventTxt);
            settingTxt = translator.unmapString(settingTxt);
        }
        readListButton.setText(readListTxt);
        downloadButton.setText(downloadTxt);
        messageButton.setText(messageTxt);
        shiciButton.setText(shiciTxt);
        chasheButton.setText(chasheTxt);
        tishiButton.setText(tishiTxt);
        eventButton.setText(eventTxt);
        settingButton.setText(settingTxt);
    }

    private void updateEventButtonVisibility() {
        // The button shows only when the config lookup returned a non-empty value.
        if (!TextUtils.isEmpty(eventUrl)) {
            eventButton.setVisibility(View.VISIBLE);
        } else {
            eventButton.setVisibility(View.GONE);
        }
    }

    private void updateUserInfo() {
        // The portrait is displayed from the stored user info whether or not a user is logged in,
        // while the nickname is set only when logged in. This runs on view creation and on the
        // refresh broadcast.
        ImageLoaderHelper.getInstance(getActivity().getApplicationContext()).displayCircleImage(userSession.getUserInfo().getPortrait(), portraitView, R.drawable.ic_launcher);
        if (userSession.isLoggedIn()) {
            nicknameView.setText(userSession.getUserInfo().getNickname());
        }
    }

    private void uploadUmengToken() {
        final String registrationId2 = PushTokenHolder.getRegistrationId2(getActivity().getApplicationContext());
        // Without a push registration id nothing is sent.
        if (TextUtils.isEmpty(registrationId2)) {
            return;
        }
        String path = "http://forum.example/" + UMENG_TOKEN_PATH;
        // The registration id goes out as the umengToken parameter along with type=android; both
        // listeners ignore the outcome.
        path = StringUtil.setUrlParam(path, "umengToken", registrationId2);
        path = StringUtil.setUrlParam(path, "type", "android");
        LowPriorityBasicRequest request = new LowPriorityBasicRequest(path, new UmengTokenListener(this), new UmengTokenErrorListener(this));
        // All three requests of this fragment carry the same requestTag.
        request.setTag(requestTag);
        request.enqueue();
    }

    private void fetchMyInfo() {
        // The profile is requested only when a user is logged in.
        if (userSession.isLoggedIn()) {
            String path = "http://forum.example/" + MY_INFO_PATH;
            MineInfoRequest request = new MineInfoRequest(path, new MineInfoListener(this), new MineInfoErrorListener2(this));
            // With Volley's cache off, each call asks the server instead of returning a cached
            // profile.
            request.setShouldCache(false);
            request.setTag(requestTag);
            request.enqueue();
        }
    }

    /**
     * Unlike fetchMyInfo, this does not check login itself. The new-message receiver checks before
     * calling, while onViewCreated and onLoginSuccess call it directly.
     */
    private void fetchMessageCount() {
        String path = "http://forum.example/" + MSG_INFO_PATH;
        MessageCountRequest request = new MessageCountRequest(path, new MessageCountListener2(this), new MessageCountErrorListener2(this));
        request.setTag(requestTag);
        request.enqueue();
    }

    private void onLoginSuccess() {
        // The header is updated from local data first, with the portrait and a non-empty nickname,
        // and then both server requests refresh it.
        refreshPortrait(true);
        UserInfoStore userInfo = userSession.getUserInfo();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getNickname())) {
            nicknameView.setText(userInfo.getNickname());
        }
        fetchMyInfo();
        fetchMessageCount();
    }

    /**
     * Package-visible for MineInfoListener. It resets the header to the launcher icon, the
     * edit-nickname prompt and both counts formatted with 0, e.g. the fans template with 0.
     * messageCount and the message tip are not touched.
     */
    final void onLogout() {
        refreshPortrait(false);
        nicknameView.setText(R.string.bbs_edit_nickname);
        String fansTemplate = getString(R.string.bbs_mine_info_fans);
        String fansText = String.format(fansTemplate, 0);
        fansView.setText(fansText);
        String focusTemplate = getString(R.string.bbs_mine_info_focus);
        String focusText = String.format(focusTemplate, 0);
        focusView.setText(focusText);
    }

    private void registerReceivers() {
        // The user-session actions go through LocalBroadcastManager, while the message and
        // authority actions use the activity's own registration, so each group must be sent on its
        // matching channel.
        IntentFilter userIntent = new IntentFilter();
        userIntent.addAction("com.kk.poem.action.broadcast_bbs_login_success");
        userIntent.addAction("com.kk.poem.action.broadcast_bbs_logout");
        userIntent.addAction("com.kk.poem.action.broadcast_refresh_user_info");
        userIntent.addAction("com.kk.poem.action.broadcast_refresh_user_info_portrait");
        userInfoReceiver = new UserInfoReceiver();
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(userInfoReceiver, userIntent);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.kk.poem.action.broadcast_bbs_new_message");
        intentFilter.addAction("com.kk.poem.action.broadcast_bbs_user_with_authority");
        intentFilter.addAction("com.kk.poem.action.broadcast_bbs_user_without_authority");
        bbsMessageReceiver = new BbsMessageReceiver();
        getActivity().registerReceiver(bbsMessageReceiver, intentFilter);
    }

    private void unregisterReceivers() {
        // Each receiver is unregistered from the same manager it was registered with; the null
        // checks skip a receiver that was never created.
        if (userInfoReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(userInfoReceiver);
        }
        if (bbsMessageReceiver != null) {
            getActivity().unregisterReceiver(bbsMessageReceiver);
        }
    }

    private void openLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // Unlike the header's login path, this intent sets bbs_param_login_close_flag to true.
        intent.putExtra("bbs_param_login_close_flag", true);
        getActivity().startActivity(intent);
    }

    public void scheduleChasheClick() {
        // Only a flag: the click itself is performed later in onActivityCreated.
        pendingChasheClick = true;
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        uploadUmengToken();

        // performClick goes through onClick, so the tab is selected, the callback receives
        // TAB_CHASHE, the event is logged and the drawer closes. The flag is then cleared so the
        // click happens only once; without a callback the flag stays set.
        if (pendingChasheClick && callback != null) {
            chasheButton.performClick();
            pendingChasheClick = false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a host that implements SideBarCallback receives tab changes.
        if (activity instanceof SideBarCallback) {
            callback = (SideBarCallback) activity;
        }
    }


    @Override
    public void onClick(final View v) {
        // Dispatches by view id. Cases that break fall through to closing the drawer below, while
        // the logged-out message case returns early and leaves the drawer open.
        switch (v.getId()) {
            // The header, portrait and nickname share one target: the profile screen when logged
            // in, otherwise login.
            case R.id.userinfo_layout:
            case R.id.side_bar_portrait:
            case R.id.side_bar_nickname:
                if (userSession.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), MineInfoActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                ErrorLogger.logEvent(getContext(), "bbs_main_portrait");
                break;

            case R.id.side_bar_fans:
                //我的粉丝
                if (userSession.isLoggedIn()) {
                    Intent i = new Intent(getActivity(), BBSFriendRelateActivity.class);
                    // Fans and focus open the same activity, told apart by bbs_param_list_type 10
                    // or 11.
                    i.putExtra("bbs_param_list_type", 10);
                    startActivity(i);
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;

            case R.id.side_bar_focus:
                //我的关注
                if (userSession.isLoggedIn()) {
                    Intent i = new Intent(getActivity(), BBSFriendRelateActivity.class);
                    i.putExtra("bbs_param_list_type", 11);
                    startActivity(i);
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;

            case R.id.side_bar_read_list_btn:
                ErrorLogger.logEvent(getContext(), "sidebar_readlist_click");
                // The read list is refused while a sync upload or download is running; the toast
                // is shown and the drawer still closes.
                if (DataListenerRegistry.getInstance(getContext()).isUploading() ||
                    DataListenerRegistry.getInstance(getContext()).isDownloading()) {
                    Toast.makeText(getContext(), R.string.sync_sync_is_doing, Toast.LENGTH_SHORT).show();
                    break;
                }
                startActivity(new Intent(getActivity(), PoemReadListActivity.class));
                break;

            case R.id.side_bar_download_btn:
                ErrorLogger.logEvent(getActivity().getApplicationContext(), "sidebar_audio_download_click");
                startActivity(new Intent(getActivity(), AudioDownloadActivity.class));
                break;

            case R.id.side_bar_message_btn:
                //我的消息
                if (!userSession.isLoggedIn()) {
                    openLogin();
                    return;
                }
                // The tip is hidden and the count handed over. Clearing messageCount after the
                // start means a later click without a fresh response sends no count.
                messageButton.hideTips();
                ErrorLogger.logEvent(getActivity(), "bbs_user_center_message_item");
                Intent intent = new Intent(getActivity(), MineMessageActivity.class);
                if (messageCount != null) {
                    final Bundle bundle = new Bundle();
                    bundle.putParcelable("bbs_param_parcel_msg_count", messageCount);
                    intent.putExtras(bundle);
                }
                startActivity(intent);
                messageCount = null;
                break;

            case R.id.side_bar_shici_btn:
                ErrorLogger.logEvent(getActivity(), "sidebar_shici_click");
                // selectTab clears the other menu buttons before the host is told to switch.
                selectTab(shiciButton);
                if (callback != null) {
                    callback.onTabSelected(TAB_SHICI);
                }
                break;

            case R.id.side_bar_chashe_btn:
                selectTab(chasheButton);
                if (callback != null) {
                    callback.onTabSelected(TAB_CHASHE);
                }
                ErrorLogger.logEvent(getActivity().getApplicationContext(), "side_entrance_bbs");

                break;

            case R.id.side_bar_tishi_btn:
                ErrorLogger.logEvent(getActivity().getApplicationContext(), "make_poem_click");
                startActivity(new Intent(getActivity(), MakePoemTemplateActivity.class));
                break;

            case R.id.side_bar_event_btn:
                final Intent i = new Intent(getActivity(), EventActivity.class);
                // The button is only visible when eventUrl is non-empty.
                i.putExtra("url", eventUrl);
                startActivity(i);
                break;

            case R.id.side_bar_setting_btn:
                final Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if a settings screen already runs in the task, the
                // activities above it are closed instead of stacking a new one.
                settingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(settingIntent);
                break;

            case R.id.side_bar_night_togglebutton:
                // The stored night flag is flipped first and the UI mode second. A failure in
                // either step leaves resultFlag false and the screen stays. For example, with
                // night on (true), setOnNightMode(false) succeeding and setLightMode returning
                // true leads to the animation screen receiving true.
                boolean originFlag = CacheDirProvider.loadNightMode(getActivity());
                boolean resultFlag = true;

                if (originFlag) {
                    if (CacheDirProvider.setOnNightMode(getActivity(), false))
                    {
                        resultFlag = UiModeUtils.setLightMode();
                    } else
                    {
                        resultFlag = false;
                    }
                } else {
                    if (CacheDirProvider.setOnNightMode(getActivity(), true))
                    {
                        resultFlag = UiModeUtils.setDarkMode();
                    } else
                    {
                        resultFlag = false;
                    }
                }

                if (resultFlag)
                {
                    // popup night mode animation activity
                    Intent intent2 = new Intent(getActivity(), NightModeAnimationActivity.class);
                    intent2.putExtra("param_poem_night_mode", originFlag);
                    startActivity(intent2);
                    // overridePendingTransition follows startActivity and finish, so the slide
                    // applies to this switch.
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }

                ErrorLogger.logEvent(getContext(), "sidebar_night_mode_click");
                break;

            default:
                break;
        }

        // drawerLayout comes only from setDrawerLayout; without it the click still acts, but
        // nothing closes.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = getActivity().getApplicationContext();
        translator = FontConverter.getInstance(context);
        try {
            // The converter table is loaded on each fragment creation. On IOException the failure
            // is only logged, and updateMenuText still calls unmapString later.
            translator.loadTable();
        } catch (IOException e) {
            // Index 0 of a fresh Throwable's stack trace is this method, which gives the file:line
            // location string for the log.
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_side_bar, container, false);
        mainLayout = view.findViewById(R.id.sidebar_main_layout);
        // The top padding of AppState.themeIndex is applied only in debug mode, on the device
        // check in CommonUtils or on API 23 and above, and then only when the value is positive.
        if (AppState.debugMode || CommonUtils.isMeizuKitKatOrLater() || (android.os.Build.VERSION.SDK_INT >= 23))
        {
            if (AppState.themeIndex > 0)
            {
                mainLayout.setPadding(0, AppState.themeIndex, 0, 0);
            }
        }
        userInfoLayout = view.findViewById(R.id.userinfo_layout);
        readListButton = (SelectableTextButton) view.findViewById(R.id.side_bar_read_list_btn);
        downloadButton = (SelectableTextButton) view.findViewById(R.id.side_bar_download_btn);
        messageButton = (SelectableTextButton) view.findViewById(R.id.side_bar_message_btn);
        shiciButton = (SelectableTextButton) view.findViewById(R.id.side_bar_shici_btn);
        chasheButton = (SelectableTextButton) view.findViewById(R.id.side_bar_chashe_btn);
        tishiButton = (SelectableTextButton) view.findViewById(R.id.side_bar_tishi_btn);
        eventButton = (SelectableTextButton) view.findViewById(R.id.side_bar_event_btn);
        settingButton = (SelectableTextButton) view.findViewById(R.id.side_bar_setting_btn);
        nightButton = (SelectableTextButton) view.findViewById(R.id.side_bar_night_btn);
        nightToggle = (ToggleButton) view.findViewById(R.id.side_bar_night_togglebutton);

        userInfoLayout.setOnClickListener(this);
        readListButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        shiciButton.setOnClickListener(this);
        chasheButton.setOnClickListener(this);
        tishiButton.setOnClickListener(this);
        eventButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);

        // The night row itself takes no clicks; only the toggle inside it reaches onClick.
        nightButton.setClickable(false);
        nightToggle.setOnClickListener(this);

        // Shici is the selected tab whenever the view is created.
        shiciButton.setSelect(true);

        // The toggle state and row icon come from the stored night flag, the same value onClick
        // reads before flipping it.
        if (CacheDirProvider.loadNightMode(getActivity())) {
            nightToggle.setChecked(true);
            nightButton.setDrawableLeft(getActivity().getResources().getDrawable(R.drawable.night_theme_icon));
        } else {
            nightToggle.setChecked(false);
            nightButton.setDrawableLeft(getActivity().getResources().getDrawable(R.drawable.day_theme_icon));
        }

        // The eight menu buttons, in the order selectTab iterates them; the night row is not
        // included.
        tabButtons.add(readListButton);
        tabButtons.add(downloadButton);
        tabButtons.add(messageButton);
        tabButtons.add(shiciButton);
        tabButtons.add(chasheButton);
        tabButtons.add(tishiButton);
        tabButtons.add(eventButton);
        tabButtons.add(settingButton);

        portraitView = (CircleImageView) view.findViewById(R.id.side_bar_portrait);
        portraitView.setOnClickListener(this);
        nicknameView = (TextView) view.findViewById(R.id.side_bar_nickname);
        nicknameView.setOnClickListener(this);
        fansView = (TextView) view.findViewById(R.id.side_bar_fans);
        focusView = (TextView) view.findViewById(R.id.side_bar_focus);
        fansView.setOnClickListener(this);
        focusView.setOnClickListener(this);

        // userSession must be set before registerReceivers and before onViewCreated's fetches,
        // because both read it.
        userSession = AccountManager.getInstance(getActivity().getApplicationContext());
        registerReceivers();

        // The observer is added here and removed in onDestroyView, so update runs only while these
        // views exist.
        SettingsNotifier.getInstance().addObserver(this);

        // The same twelve views are given the typeface again in update when settings change.
        final TextView[] textViews = new TextView[] {
                readListButton.getSelectableTextView(), downloadButton.getSelectableTextView(),
                messageButton.getSelectableTextView(), shiciButton.getSelectableTextView(),
                chasheButton.getSelectableTextView(), tishiButton.getSelectableTextView(),
                eventButton.getSelectableTextView(), settingButton.getSelectableTextView(),
                nightButton.getSelectableTextView(), nicknameView, fansView, focusView};
        TypefaceManager.applyTypeface(getActivity(), textViews);

        // The traditional labels are chosen here by the traditional-script setting (NetworkUtils2);
        // settings changes later choose by event type.
        if (NetworkUtils2.isTraditionalChinese(getActivity())) {
            updateMenuText(true);
        } else {
            updateMenuText(false);
        }

        // The event button's visibility depends on the config value loaded just before it.
        loadEventConfig();
        updateEventButtonVisibility();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This undoes the receiver and observer registration from onCreateView.
        unregisterReceivers();
        SettingsNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has set userSession and the header views these calls use.
        // fetchMyInfo skips when logged out, while fetchMessageCount always sends.
        updateUserInfo();
        fetchMyInfo();
        fetchMessageCount();
    }

    @Override
    public void update(Observable observable, final Object data) {
        final TextView[] textViews = new TextView[] {
                readListButton.getSelectableTextView(), downloadButton.getSelectableTextView(),
                messageButton.getSelectableTextView(), shiciButton.getSelectableTextView(),
                chasheButton.getSelectableTextView(), tishiButton.getSelectableTextView(),
                eventButton.getSelectableTextView(), settingButton.getSelectableTextView(),
                nightButton.getSelectableTextView(), nicknameView, fansView, focusView};
        TypefaceManager.applyTypeface(getActivity(), textViews);

        // Every notification must carry a SettingsEvent; event type 1 selects traditional labels
        // and any other type selects simplified ones.
        SettingsNotifier.SettingsEvent settingChangeEvent = (SettingsNotifier.SettingsEvent) data;
        updateMenuText(settingChangeEvent.getType() == 1);
    }



    private class UserInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Handles the local user-session broadcasts; each action maps to one header update.
            if (action.equals("com.kk.poem.action.broadcast_bbs_login_success")) {
                onLoginSuccess();
            } else if (action.equals("com.kk.poem.action.broadcast_bbs_logout")) {
                onLogout();
            } else if (action.equals("com.kk.poem.action.broadcast_refresh_user_info_portrait")) {
                // The portrait refresh needs a non-empty bbs_param_image_key extra; otherwise the
                // broadcast is ignored.
                final String key = intent.getStringExtra("bbs_param_image_key");
                if (!TextUtils.isEmpty(key)) {
                    loadPortrait(key);
                }
            } else if (action.equals("com.kk.poem.action.broadcast_refresh_user_info")) {
                updateUserInfo();
            }
        }
    }

    private class BbsMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.kk.poem.action.broadcast_bbs_new_message")) {
                // New-message broadcasts refetch the count only when a session exists and is
                // logged in.
                if (userSession == null || !userSession.isLoggedIn()) {
                    return;
                }
                fetchMessageCount();
            } else if (action.equals("com.kk.poem.action.broadcast_bbs_user_with_authority") || action.equals("com.kk.poem.action.broadcast_bbs_user_without_authority")) {
                // Either authority broadcast refetches the profile, which fetchMyInfo itself skips
                // when logged out.
                fetchMyInfo();
            }
        }
    }
}
