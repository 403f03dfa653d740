/*
 * Hosts a two-page community screen: page 0 is a group-chat page and page 1 is a
 * GroupListFragment, switched by two tab buttons or by swiping. CommunityPageListener restyles the
 * tabs when the page changes. A local broadcast receiver refreshes the pages when an IM message
 * arrives. It also flips and persists the group-chat notification flag in AppConfig when it gets
 * the finish broadcast. The pager's adapter is built in onCreateView but attached only once the
 * fragment is visible, through onViewCreated or setUserVisibleHint. The receiver lives from
 * onCreateView to onDestroyView.
 */
package com.kk.poem.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.net.request.GroupChatInfoRequest;
import com.kk.poem.history.cache.AppConfig;
import com.kk.poem.util.GuideSettings;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;

public class BbsCommunityFragment extends BaseFragment implements View.OnClickListener{
        
    private ViewPager viewPager;
    /**
     * Package-private so CommunityPageListener can restyle them directly; all three stay null
     * until onCreateView has run, so page callbacks depend on that order.
     */
    Button chatTab;
    Button groupTab; 
    ImageButton soundToggle;
    private static final String MEMBER_GROUPS_PATH = "/api/im/getMemberGroups.do";
    private static final String GROUP_INFO_PATH = "api/im/getGroupInfo.do";
 
    /**
     * Created in onCreateView but not attached to viewPager until the fragment is visible; a null
     * pager adapter means that has not happened yet.
     */
    private CommunityPagerAdapter pagerAdapter;
    /**
     * Replaced with a new instance on each registration, so unregisterReceiver5 always removes the
     * most recent one.
     */
    private ImMessageReceiver imReceiver;
    
    /**
     * Handles the two local broadcast actions registered in registerReceiver5; only those actions
     * are delivered here, so the action string is one of them.
     */
    private class ImMessageReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Combined with getItemPosition returning POSITION_NONE, this makes the pager re-run
            // instantiateItem for every page, which is where the hot-group page can be swapped.
            if (action.equals("broadcast_im_message_received"))
                pagerAdapter.notifyDataSetChanged();
            

            else if (action.equals("broadcast_group_chat_ntf_finish")) {
                // The toggle is re-enabled here whatever the flag's new value is.
                soundToggle.setEnabled(true);

                // Toggle the group chat notification setting and persist it
                if (AppConfig.groupChatNtfEnabled) {
                    AppConfig.groupChatNtfEnabled = false;
                    GuideSettings.setGroupChatNtf(context, false);
                } else {
                    AppConfig.groupChatNtfEnabled = true;
                    GuideSettings.setGroupChatNtf(context, true);
                }
                // The icon is picked from the flag's value after the flip, not before.
                if (AppConfig.groupChatNtfEnabled)
                    soundToggle.setImageResource(R.drawable.group_chat_sound_off);
                else
                    soundToggle.setImageResource(R.drawable.group_chat_sound_nofity);
            }
        }
    }
    
    /**
     * Registers on the application context's LocalBroadcastManager, so only in-process broadcasts
     * with these two actions arrive; called from onCreateView, so it needs an attached activity.
     */
    private void registerReceiver5() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("broadcast_im_message_received");
        iFilter.addAction("broadcast_group_chat_ntf_finish");
        imReceiver = new ImMessageReceiver();
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(
                imReceiver, iFilter);
    }
    
    private void unregisterReceiver5() {
        // Skips unregistering when no receiver was made or the fragment is already detached
        // (getActivity() is null).
        if (imReceiver != null && getActivity() != null)
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(
                    imReceiver);
    }
    
    private Fragment createGroupChatFragment() {
        Fragment fragment = null;
        return fragment;
    }
    
    /**
     * Backs the pager with a fixed page 0 (chat) and page 1 (group list); it keeps the manager so
     * instantiateItem can run its own transaction.
     */
    private class CommunityPagerAdapter extends FragmentPagerAdapter{

        private FragmentManager fragmentManager;
        
        public CommunityPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public int getCount() {
            return 2;
        }
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed on notifyDataSetChanged, so the pager
            // removes each item and calls instantiateItem again instead of keeping it.
            return POSITION_NONE;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already held under this position's tag, or one
            // from getItem when none exists.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Replace the restored hot group fragment once group chat is enabled
            if (AppConfig.bbsGroupChatEnabled && fragment instanceof HotGroupChatFragment) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragment);
                String tag = fragment.getTag();
                fragment = createGroupChatFragment();
                transaction.add(container.getId(), fragment, tag);
                // Commits even if the state has already been saved, since instantiateItem can run
                // during a refresh at any point in the lifecycle.
                transaction.commitAllowingStateLoss();
            }
            return fragment;
        }
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                if (!AppConfig.bbsGroupChatEnabled)
                    fragment = new HotGroupChatFragment();
                else
                    fragment = createGroupChatFragment();
            } else
                fragment = new GroupListFragment();
            return fragment;
        }
    }
    
    /**
     * Built at field initialization with this fragment; it reads the tab fields, so it only works
     * once onCreateView has set them.
     */
    private ViewPager.OnPageChangeListener pageListener = new CommunityPageListener(this);
    
    @Override
    public void onClick(View v) {
        // Maps the chat tab to page 0 and the group tab to page 1 with a smooth scroll; clicks
        // from any other view match neither branch.
        if (v.equals(chatTab)) {
            viewPager.setCurrentItem(0, true);
        } else if (v.equals(groupTab)) {
            viewPager.setCurrentItem(1, true);
        }
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Loads the persisted notification flag into AppConfig before any view exists, so the
        // receiver's toggle starts from the saved value.
        AppConfig.groupChatNtfEnabled = GuideSettings.isGroupChatNtfEnabled(getActivity());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with no parent; the fragment framework attaches the returned view.
        View contentView = inflater.inflate(R.layout.fragment_bbs_community_layout, null);
        chatTab = (Button) contentView.findViewById(R.id.tab_group_chat);
        groupTab = (Button) contentView.findViewById(R.id.tab_bbs_group);
        chatTab.setOnClickListener(this);
        groupTab.setOnClickListener(this);
        // Marks the chat tab selected at the start, to match the pager's initial page 0.
        chatTab.setSelected(true);
        
        soundToggle = (ImageButton) contentView.findViewById(R.id.all_group_chat_ntf_togglebutton);
        soundToggle.setOnClickListener(this);
        
        viewPager = (ViewPager) contentView.findViewById(R.id.viewpager_id);
        // Uses the child fragment manager so the page fragments belong to this fragment rather
        // than the activity.
        pagerAdapter = new CommunityPagerAdapter(getChildFragmentManager());
        viewPager.setOnPageChangeListener(pageListener);
        
        TypefaceManager.applyTypeface(getActivity(), chatTab, groupTab);
        // Registered here and unregistered in onDestroyView, so the receiver's lifetime matches
        // the view's.
        registerReceiver5();
        return contentView;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceiver5();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        ErrorLogger.logEvent(getActivity(), "bbs_mizhiyin_main_show");
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers the case where the fragment is already visible when its view is created; the
        // null-adapter check keeps the adapter from being attached twice.
        if (getUserVisibleHint() && viewPager.getAdapter() == null) {
            viewPager.setAdapter(pagerAdapter);
        }
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        
        // Attach the adapter lazily, only once the fragment becomes visible
        if (isVisibleToUser && viewPager != null && viewPager.getAdapter() == null) {
            viewPager.setAdapter(pagerAdapter);
        }

    }
    
    /**
     * Requests the group's info with groupId added as a URL parameter; on success
     * GroupInfoListener stores the role in AppConfig.groupRoles under the same id. The request is
     * tagged with requestTag before it is enqueued.
     */
    private void loadGroupRole(String id) {
        String url = StringUtil.setUrlParam("http://forum.example/api/im/getGroupInfo.do", "groupId", id);

        GroupChatInfoRequest request = new GroupChatInfoRequest(url, new GroupInfoListener(this,
                id), new GroupInfoErrorListener(this));
        request.setTag(requestTag);
        request.enqueue();
    }
}
