/*
 * Forum main screen: a three-page ViewPager with matching title tabs, a header with drawer,
 * create-topic, message and create-group buttons, and an unread badge. onCreateView gets the
 * account manager, builds the views and registers a broadcast receiver, and onViewCreated sends
 * the message-count request. That request's listeners write topicReplyCount, friendNewsCount and
 * messageTips back into this fragment. Tab clicks and page swipes both go through selectTab so the
 * underline follows the visible page. The fragment also observes SettingsNotifier and reapplies
 * typeface and title text on each event; onDestroyView removes the receiver and the observer.
 */
package com.kk.poem.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.history.cache.AppConfig;
import com.kk.poem.net.request.MessageCountRequest;
import com.kk.poem.util.AppState;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.GuideSettings;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.BaseFragment;
import com.kk.poem.view.BbsTopicFragment;
import com.kk.poem.view.CreateTopicDialog;
import com.kk.poem.view.FunnyTopicFragment;
import com.kk.poem.view.GroupListFragment;
import com.kk.poem.view.GuideDialog;
import com.kk.poem.view.TextViewBottomLine;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Observer;

public class BBSMainFragment extends BaseFragment implements View.OnClickListener,
        CreateTopicDialog.CreateTopicListener, Observer {
    /**
     * Handles the actions registered in registerMessageReceiver: a new-message broadcast reloads
     * the count only when an account is logged in, and the group-chat broadcast jumps to the third
     * page.
     */
    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.kk.poem.action.broadcast_bbs_new_message")) {
                if (loginManager != null && loginManager.isLoggedIn()) {
                    loadMessageCount();
                }
            } else if (action
                    .equals("broadcast_visit_group_chat_conversation_list")) {
                // The underline is set here as well as by PageChangeListener, because
                // setCurrentItem on the page already shown does not trigger onPageSelected.
                selectTab(mizhiyinTab);
                viewPager.setCurrentItem(2, true);
            } else if (action
                    .equals("broadcast_im_unread_count")) {

            }
        }
    }

    /**
     * Creates each page when the pager first asks for it. Index 0 is a FunnyTopicFragment, index 1
     * a BbsTopicFragment listing topics with top=0, list type 200 and no banner, and any other
     * index a GroupListFragment. The count must stay equal to the length of tabs, because
     * onPageSelected indexes tabs by page.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int index) {
            BaseFragment fragment = null;
            if (index == 0) {
                fragment = new FunnyTopicFragment();
            } else if (index == 1) {
                // LinkedHashMap keeps the request parameters in insertion order.
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("top", "0");
                fragment = new BbsTopicFragment();
                ((BbsTopicFragment) fragment).setRequestUrl("http://forum.example/api/topic/list.do");
                ((BbsTopicFragment) fragment).setRequestParams(params);
                ((BbsTopicFragment) fragment).setListType(200);
                ((BbsTopicFragment) fragment).setBannerEnabled(false);
            } else {
                fragment = new GroupListFragment();
            }
            return fragment;
        }

    }

    /**
     * Keeps the header in step with the visible page and logs one analytics event per page.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int page) {
            // page is 0 to 2 because getCount returns 3, matching the three entries of tabs.
            selectTab(tabs[page]);
            if (page == 2) {
                // On the group page, create-topic and message are always hidden. create-group
                // shows only for a logged-in user whose group auth is 2; the short-circuit skips
                // getUserInfo when logged out.
                if (loginManager.isLoggedIn()
                        && loginManager.getUserInfo().getGroupAuth() == 2) {
                    createTopicButton.setVisibility(View.GONE);
                    messageButton.setVisibility(View.GONE);
                    createGroupButton.setVisibility(View.VISIBLE);
                } else {
                    createTopicButton.setVisibility(View.GONE);
                    messageButton.setVisibility(View.GONE);
                    createGroupButton.setVisibility(View.GONE);
                }
            } else {
                createTopicButton.setVisibility(View.VISIBLE);
                messageButton.setVisibility(View.VISIBLE);
                createGroupButton.setVisibility(View.GONE);
            }
            if (page == 0
                    && !GuideSettings.isBbsGroupChatShown(getActivity())) {
                onHotPageIdle();
            }

            if (page == 0) {
                ErrorLogger.logEvent(getActivity(), "bbs_main_hot");
            } else if (page == 1) {
                ErrorLogger.logEvent(getActivity(), "bbs_main_plaza");
            } else if (page == 2) {
                ErrorLogger.logEvent(getActivity(), "bbs_main_group");
            }
        }

    }

    private static final String TAG = "BBSMainFragment";

    private View mainLayout;
    private DrawerLayout drawerLayout;
    private ImageButton drawerMenuButton;
    private TextView titleView;
    /**
     * Package-visible so MessageCountResponseListener can toggle the badge directly.
     */
    View messageButton;
    ImageView messageTips;
    private ImageButton createTopicButton;
    private TextViewBottomLine yizhanTab;
    private TextViewBottomLine qingchaTab;
    private TextViewBottomLine mizhiyinTab;

    private CreateTopicDialog createTopicMenu;
    private FontConverter textConverter;
    private ViewPager viewPager;
    private ImageButton createGroupButton;
    private MainPagerAdapter pagerAdapter;

    private AccountManager loginManager;
    private MessageReceiver messageReceiver;

    private ImageView chatMessageImage;

    private GuideDialog timerHelper;
    /**
     * Starts from NetworkUtils2.isTraditionalChinese and is then set by each settings event. When
     * true, titles and dialog labels pass through textConverter.unmapString.
     */
    private boolean loggedIn;
    /**
     * Order matches the pager indexes 0 to 2; filled in initViews before the first selectTab call.
     */
    private TextViewBottomLine[] tabs = new TextViewBottomLine[3];

    private static final String TOPIC_LIST_PATH = "api/topic/list.do";
    private static final String MSG_INFO_PATH = "api/message/getMsgInfo.do";

    /**
     * Written by MessageCountResponseListener, handed to PlazaNewsActivity when the message button
     * is opened, then reset to zero.
     */
    int topicReplyCount, friendNewsCount;

    /**
     * Finds and wires every header view, tab and the pager. textConverter must already be loaded,
     * since updateTitles uses it here.
     */
    private void initViews(View parentView) {
        mainLayout = parentView.findViewById(R.id.bbs_main_layout);
        // Adds top padding of AppState.themeIndex pixels only when one of the three conditions
        // holds and themeIndex is positive; a themeIndex of 0 leaves the layout unpadded.
        if ((AppState.debugMode || CommonUtils.isMeizuKitKatOrLater() ||
                Build.VERSION.SDK_INT >= 23) && AppState.themeIndex > 0) {
            mainLayout.setPadding(0, AppState.themeIndex, 0, 0);
        }
        titleView = (TextView) parentView.findViewById(R.id.bbs_main_title);
        drawerMenuButton = (ImageButton) parentView.findViewById(R.id.bbs_main_drawer_menu);
        drawerMenuButton.setOnClickListener(this);

        createTopicButton = (ImageButton) parentView.findViewById(R.id.create_topic_btn);
        createTopicButton.setOnClickListener(this);
        messageButton = parentView.findViewById(R.id.bbs_message_btn);
        messageButton.setOnClickListener(this);
        messageTips = (ImageView) parentView.findViewById(R.id.bbs_message_tips);

        createGroupButton = (ImageButton) parentView.findViewById(R.id.create_group_btn);
        createGroupButton.setOnClickListener(this);

        yizhanTab = (TextViewBottomLine) parentView.findViewById(R.id.bbs_main_title_yizhan);
        qingchaTab = (TextViewBottomLine) parentView.findViewById(R.id.bbs_main_title_qingcha);
        mizhiyinTab = (TextViewBottomLine) parentView.findViewById(R.id.bbs_main_title_mizhiyin);
        yizhanTab.setOnClickListener(this);
        qingchaTab.setOnClickListener(this);
        mizhiyinTab.setOnClickListener(this);

        tabs[0] = yizhanTab;
        tabs[1] = qingchaTab;
        tabs[2] = mizhiyinTab;

        // Starts with the first tab underlined to match the pager's initial page 0.
        selectTab(yizhanTab);

        chatMessageImage = (ImageView) parentView.findViewById(R.id.bbs_main_chat_message_img);

        viewPager = (ViewPager) parentView.findViewById(R.id.bbs_main_viewpager);
        // A limit of 2 on each side keeps all three pages alive once built, so switching tabs does
        // not recreate them.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());

        // Removed again in onDestroyView, so update only runs while these views exist.
        SettingsNotifier.getInstance().addObserver(this);

        if (NetworkUtils2.isTraditionalChinese(getActivity())) {
            loggedIn = true;
            updateTitles(true);
        } else {
            loggedIn = false;
            updateTitles(false);
        }

        TypefaceManager.applyTypeface(getActivity(), titleView, yizhanTab.getTextView(),
                qingchaTab.getTextView(), mizhiyinTab.getTextView());
    }

    /**
     * Shows the underline on the given tab and hides it on the others. The comparison uses equals
     * on the views, so exactly one underline remains only when the argument is one of the three
     * tabs.
     */
    private void selectTab(TextViewBottomLine tab) {
        tab.showBottomLine();
        for (TextViewBottomLine t : tabs) {
            if (!t.equals(tab)) {
                t.hideBottomLine();
            }
        }
    }

    /**
     * Reads the four strings from resources on every call and converts them only when the flag is
     * true. Setting the flag back to false therefore restores the raw resource text.
     */
    private void updateTitles(boolean isLoggedIn) {
        String title = getString(R.string.chashe);
        String tab1 = getString(R.string.bbs_chashe_yizhan);
        String tab2 = getString(R.string.bbs_chashe_qingcha);
        String tab3 = getString(R.string.bbs_chashe_mizhiyin);
        if (isLoggedIn) {
            title = textConverter.unmapString(title);
            tab1 = textConverter.unmapString(tab1);
            tab2 = textConverter.unmapString(tab2);
            tab3 = textConverter.unmapString(tab3);
        }

        titleView.setText(title);
        yizhanTab.setText(tab1);
        qingchaTab.setText(tab2);
        mizhiyinTab.setText(tab3);
    }

    /**
     * Registered on the activity with all three actions, and kept until unregisterMessageReceiver
     * runs in onDestroyView. Each view creation stores a new receiver instance in the field.
     */
    private void registerMessageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kk.poem.action.broadcast_bbs_new_message");
        filter.addAction("broadcast_visit_group_chat_conversation_list");
        filter.addAction("broadcast_im_unread_count");
        messageReceiver = new MessageReceiver();
        getActivity().registerReceiver(messageReceiver, filter);
    }

    private void unregisterMessageReceiver() {
        // Guards against a call before any receiver was registered.
        if (messageReceiver != null) {
            getActivity().unregisterReceiver(messageReceiver);
        }
    }

    /**
     * Guests go to LoginActivity with the close flag. Logged-in users with type 2 or approve auth
     * 2 get the CreateTopicDialog; everyone else goes to BBSCreateTopicDescActivity. Example: type
     * 1 with approveAuth 2 opens the dialog with the approve option shown.
     */
    private void onCreateTopicClick(View view) {
        if (!loginManager.isLoggedIn()) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("bbs_param_login_close_flag", true);
            startActivity(intent);
        } else {
            UserInfoStore temp = loginManager.getUserInfo();
            boolean master = temp.getType() == 2 ? true
                    : false;
            boolean approved = temp.getApproveAuth() == 2;

            if (!master && !approved) {
                startActivity(new Intent(getActivity(), BBSCreateTopicDescActivity.class));
            } else {
                // The dialog is built once and reused; this fragment is its listener, so a choice
                // arrives in onOptionSelected.
                if (createTopicMenu == null) {
                    createTopicMenu = new CreateTopicDialog(getActivity());
                    createTopicMenu.setListener(this);
                }
                if (approved) {
                    createTopicMenu.showApproveTopic();
                } else {
                    createTopicMenu.hideApproveTopic();
                }
                // Labels are reapplied on every show, so a change of loggedIn since the last
                // showing is picked up.
                createTopicMenu.setLabels(loggedIn, textConverter);
                createTopicMenu.show();
            }
        }
    }

    /**
     * Sends the unread-count request tagged with requestTag. The success listener updates the
     * counts and badge on this fragment; the error listener leaves them as they are.
     */
    private void loadMessageCount() {
        MessageCountRequest request = new MessageCountRequest("http://forum.example/api/message/getMsgInfo.do",
                new MessageCountResponseListener(this), new MessageCountErrorListener(this));
        request.setTag(requestTag);
        request.enqueue();
    }

    private void onHotPageIdle() {

    }

    private void openCreateTopic() {
        // Only a logged-in type 2 account reaches the create screen; logged-out users and other
        // types get the description screen. The && stops getUserInfo from being read when logged
        // out.
        boolean master = (loginManager.isLoggedIn() && loginManager.getUserInfo().getType() == 2) ? true
                : false;
        if (master) {
            startActivity(new Intent(getActivity(), BBSCreateTopicActivity.class));
        } else {
            startActivity(new Intent(getActivity(), BBSCreateTopicDescActivity.class));
        }
    }

    private void openPoetryManager() {
        // Same check as openCreateTopic: type 2 opens the poetry manager, anyone else the
        // description screen.
        boolean master = (loginManager.isLoggedIn() && loginManager.getUserInfo().getType() == 2) ? true
                : false;
        if (master) {
            startActivity(new Intent(getActivity(), BBSPoetryManagerActivity.class));
        } else {
            startActivity(new Intent(getActivity(), BBSCreateTopicDescActivity.class));
        }
    }

    private void openApproveTopic() {
        startActivity(new Intent(getActivity(), BBSApproveTopicDescActivity.class));
    }

    private void openLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("bbs_param_login_close_flag", true);
        getActivity().startActivity(intent);
    }

    /**
     * index is the option picked in CreateTopicDialog: 0 creates a topic, 1 opens the poetry
     * manager and 2 opens approve-topic. Each opens its screen and then logs an event; any other
     * value is ignored.
     */
    @Override
    public void onOptionSelected(int index) {
        if (index == 0) {
            openCreateTopic();
            ErrorLogger.logEvent(getActivity(), "bbs_main_create_topic");
        } else if (index == 1) {
            openPoetryManager();
            ErrorLogger.logEvent(getActivity(), "bbs_main_create_poetry");
        } else if (index == 2) {
            openApproveTopic();
            ErrorLogger.logEvent(getActivity(), "bbs_main_approve_topic");
        }
    }

    /**
     * Optional; until it is set, the drawer menu button does nothing.
     */
    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bbs_main_drawer_menu:
                if (drawerLayout != null) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
                break;

            case R.id.create_topic_btn:
                ErrorLogger.logEvent(getActivity(), "bbs_main_create");
                onCreateTopicClick(v);
                break;

            case R.id.bbs_message_btn:
                // Opening news hands over the current counts and then clears them and hides the
                // badge. The next loadMessageCount sets them again if the server still reports
                // unread items.
                if (!loginManager.isLoggedIn()) {
                    openLogin();
                } else {
                    Intent intent =
                            new Intent(getActivity(), PlazaNewsActivity.class);
                    intent.putExtra("bbs_param_msg_topic_news_count", topicReplyCount);
                    intent.putExtra("bbs_param_msg_friend_news_count", friendNewsCount);
                    startActivity(intent);
                    topicReplyCount = 0;
                    friendNewsCount = 0;
                    messageTips.setVisibility(View.GONE);
                }
                break;

            case R.id.create_group_btn:
                startActivity(new Intent(getActivity(), BBSCreateGroupActivity.class));
                break;

            // Tab clicks set the underline at once and scroll the pager smoothly to the matching
            // page.
            case R.id.bbs_main_title_yizhan:
                selectTab(yizhanTab);
                viewPager.setCurrentItem(0, true);
                break;

            case R.id.bbs_main_title_qingcha:
                selectTab(qingchaTab);
                viewPager.setCurrentItem(1, true);
                break;

            case R.id.bbs_main_title_mizhiyin:
                selectTab(mizhiyinTab);
                viewPager.setCurrentItem(2, true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Loaded here, before onCreateView, because initViews needs the converter. An IOException
        // from loadTable is logged with the file and line of the first stack frame, and creation
        // continues.
        textConverter = FontConverter.getInstance(getActivity().getApplicationContext());
        try {
            textConverter.loadTable();
        } catch (IOException e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            String location = element.getFileName() + ":" + element.getLineNumber();
            ErrorLogger.logError(location, e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bbs_main, container, false);
        // Assigned before the receiver is registered and before any page change reaches
        // PageChangeListener, since both read it.
        loginManager = AccountManager.getInstance(getActivity().getApplicationContext());
        initViews(rootView);
        registerMessageReceiver();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors onCreateView and initViews by unregistering the receiver and removing the
        // settings observer.
        unregisterMessageReceiver();

        if (timerHelper != null) {
            timerHelper.dismiss();
        }

        SettingsNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public void onViewCreated(View arg0, Bundle arg1) {
        super.onViewCreated(arg0, arg1);
        // The unread count is requested each time the view is created.
        loadMessageCount();
        // One-shot flag: it is cleared before jumping to the group page, so the next creation
        // opens on the first page.
        if (AppConfig.openGroupChatTab) {
            // 打开群聊列表
            AppConfig.openGroupChatTab = false;
            viewPager.setCurrentItem(2, true);
        } else {
            if (!GuideSettings.isBbsGroupChatShown(getActivity())) {

            }
        }
    }

    @Override
    public void update(Observable observerble, Object data) {
        TypefaceManager.applyTypeface(getActivity(), titleView, yizhanTab.getTextView(),
                qingchaTab.getTextView(), mizhiyinTab.getTextView());

        SettingsNotifier.SettingsEvent event = (SettingsNotifier.SettingsEvent) data;
        if (event.getType() == 1) {
            loggedIn = true;
        } else {
            loggedIn = false;
        }

        updateTitles(loggedIn);
    }
}
