/*
 * Hosts the main screen: a three-page ViewPager of hot poems, collection and article list, with
 * three tab views that track it both ways. Tab clicks move the pager, and page changes highlight
 * the matching tab. An animated icon shows while audio plays, driven by local start and stop
 * broadcasts and by a check of the play controller when the view is created. Settings
 * notifications reapply the typeface and switch the tab and title texts between plain and
 * unmapString forms. Header buttons open the drawer, the category and search screens, and the
 * detail screen of the poem now playing.
 */
package com.kk.poem.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.media.MediaItem;
import com.kk.poem.media.PoemPlayController;
import com.kk.poem.util.AppState;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.GuideSettings;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.GuideDialog;
import com.kk.poem.view.TextViewBottomLine;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

public class PoemMainFragment extends Fragment implements View.OnClickListener, Observer {
    private static final String TAG = "PoemMainFragment";
    private View rootView;
    private TextView titleText;
    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    /**
     * Filled in onCreateView in pager order (yishou, shici, yujunyu), so index i matches page i;
     * highlightTab walks this array.
     */
    private TextViewBottomLine[] tabs = new TextViewBottomLine[3];
    private TextViewBottomLine yishouTab;
    private TextViewBottomLine shiciTab;
    private TextViewBottomLine yujunyuTab;
    private ImageView audioIcon;
    /**
     * Registered in onCreate, before any view exists, so its show and hide calls rely on the null
     * checks on audioIcon.
     */
    private AudioBroadcastReceiver audioReceiver;
    private DrawerLayout drawerLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The converter's table is loaded before the view exists; a load failure is only logged,
        // and creation goes on.
        dataManager = FontConverter.getInstance(getActivity().getApplicationContext());
        try {
            dataManager.loadTable();
        } catch (IOException e) {
            // Element 0 of a fresh Throwable's stack trace is this method's own frame, so the log
            // key names this file and line.
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            ErrorLogger.log(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
        }
        registerAudioReceiver();
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_poem_main, container, false);
        rootView = view.findViewById(R.id.poem_main_layout);
        // The top padding, in pixels, is taken from AppState.themeIndex. It is applied only in
        // debug mode, on devices that pass the Meizu check, or on API 23 and later, and only when
        // the value is positive.
        if (AppState.debugMode || CommonUtils.isMeizuKitKatOrLater() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AppState.themeIndex > 0) {
                rootView.setPadding(0, AppState.themeIndex, 0, 0);
            }
        }

        titleText = (TextView) view.findViewById(R.id.poem_main_text);
        viewPager = (ViewPager) view.findViewById(R.id.poem_main_viewpager);
        // With three pages, a limit of 2 keeps every page fragment alive, so switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PagerChangeListener());
        view.findViewById(R.id.poem_main_drawer_menu).setOnClickListener(this);
        view.findViewById(R.id.poem_main_category_menu).setOnClickListener(this);
        view.findViewById(R.id.poem_main_search_menu).setOnClickListener(this);
        yishouTab = (TextViewBottomLine) view.findViewById(R.id.poem_main_yishou_btn);
        shiciTab = (TextViewBottomLine) view.findViewById(R.id.poem_main_shici_btn);
        yujunyuTab = (TextViewBottomLine) view.findViewById(R.id.poem_main_yujunyu_btn);
        yishouTab.setOnClickListener(this);
        shiciTab.setOnClickListener(this);
        yujunyuTab.setOnClickListener(this);

        tabs[0] = yishouTab;
        tabs[1] = shiciTab;
        tabs[2] = yujunyuTab;
        // Page 0 is shown first, so its tab starts highlighted.
        highlightTab(yishouTab);
        audioIcon = (ImageView) view.findViewById(R.id.poem_main_audio_playing_menu);
        audioIcon.setOnClickListener(this);
        // The observer added here is removed in onDestroyView, pairing registration with each
        // created view.
        SettingsNotifier.getInstance().addObserver(this);
        // The initial text form comes from NetworkUtils2.useTraditional; later changes arrive
        // through update().
        if (NetworkUtils2.useTraditional(getActivity())) {
            updateTabTexts(true);
        } else {
            updateTabTexts(false);
        }
        TypefaceManager.applyTypeface(getActivity(), titleText, yishouTab.getTextView(), shiciTab.getTextView(), yujunyuTab.getTextView());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterAudioReceiver();
        if (guideView != null) {
            guideView.dismiss();
        }
        SettingsNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guide dialog opens whenever GuideSettings reports the main guide as not yet shown.
        if (!GuideSettings.isMainBbsShown(getContext())) {
            showGuide();
        }
        // Broadcasts that arrived before audioIcon existed were dropped by the null checks, so the
        // icon is set here from the controller's current state.
        checkAudioState();
    }

    private void updateTabTexts(boolean useTraditional) {
        // The title shows the same text as the second tab.
        String textOne = this.getString(R.string.poem_yizhou);
        String textTwo = this.getString(R.string.poem_shici);
        String textThree = this.getString(R.string.poem_yujunyu);
        if (useTraditional) {
            // In traditional mode every string goes through unmapString; otherwise the resource
            // strings are used unchanged.
            textOne = dataManager.unmapString(textOne);
            textTwo = dataManager.unmapString(textTwo);
            textThree = dataManager.unmapString(textThree);
        }
        titleText.setText(textTwo);
        yishouTab.setText(textOne);
        shiciTab.setText(textTwo);
        yujunyuTab.setText(textThree);
    }

    private void registerAudioReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only these two actions reach the receiver, through the app-local broadcast manager.
        filter.addAction("com.kk.poem.action.broadcast_main_audio_start");
        filter.addAction("com.kk.poem.action.broadcast_main_audio_stop");
        audioReceiver = new AudioBroadcastReceiver();
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(audioReceiver, filter);
    }

    private void unregisterAudioReceiver() {
        if (audioReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(audioReceiver);
        }
    }

    private void checkAudioState() {
        PoemPlayController controller = PoemPlayController.getInstance(getContext().getApplicationContext());
        int state = controller.getPlayState();
        // States 100 to 103 show the icon; any other state hides it.
        if (state == 101 || state == 102
                || state == 100 || state == 103) {
            showAudioAnimation();
        } else {
            hideAudioAnimation();
        }
    }

    private void showAudioAnimation() {
        if (audioIcon != null) {
            // The icon's drawable must be an AnimationDrawable or this cast fails; the animation
            // starts before the icon is made visible.
            AnimationDrawable animationDrawable = (AnimationDrawable) audioIcon.getDrawable();
            animationDrawable.start();
            audioIcon.setVisibility(View.VISIBLE);
        }
    }

    private void hideAudioAnimation() {
        if (audioIcon != null) {
            // The animation is stopped as well as hidden.
            AnimationDrawable animationDrawable = (AnimationDrawable) audioIcon.getDrawable();
            animationDrawable.stop();
            audioIcon.setVisibility(View.GONE);
        }
    }

    private class AudioBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any other action is ignored.
            if (action.equals("com.kk.poem.action.broadcast_main_audio_start")) {
                showAudioAnimation();
            } else if (action.equals("com.kk.poem.action.broadcast_main_audio_stop")) {
                hideAudioAnimation();
            }
        }
    }

    private void showGuide() {
        guideView = new GuideDialog(getActivity());
        guideView.setBackgroundRes(R.drawable.guide_bbs_main);
        // The dialog is kept in guideView so that onDestroyView can dismiss it along with the
        // view.
        guideView.setGuideType(1);
        guideView.show();
    }

    private GuideDialog guideView;
    private FontConverter dataManager;

    @Override
    public void onClick(View view) {
        // Tab buttons highlight their tab and scroll the pager to the matching page with
        // animation; if the page changes, the page listener highlights the same tab again.
        switch (view.getId()) {
            case R.id.poem_main_drawer_menu:
                // The drawer opens only once setDrawerLayout has supplied one.
                if (drawerLayout != null) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
                break;
            case R.id.poem_main_category_menu:
                ErrorLogger.log(getContext(), "main_category_click");
                Intent classifiedIntent = new Intent(getActivity(), PoemClassifiedActivity.class);
                startActivity(classifiedIntent);
                break;
            case R.id.poem_main_search_menu:
                ErrorLogger.log(getContext(), "main_search_click");
                Intent searchIntent = new Intent(getActivity(), PoemSearchActivity.class);
                startActivity(searchIntent);
                break;
            case R.id.poem_main_audio_playing_menu:
                openAudioPlaying();
                break;
            case R.id.poem_main_yishou_btn:
                highlightTab(yishouTab);
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.poem_main_shici_btn:
                highlightTab(shiciTab);
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.poem_main_yujunyu_btn:
                highlightTab(yujunyuTab);
                viewPager.setCurrentItem(2, true);
                break;
            default:
                break;
        }
    }

    private void highlightTab(TextViewBottomLine tab) {
        tab.setSelectedState();
        for (TextViewBottomLine other : tabs) {
            // Every other tab in the array is set unselected, so only the given tab stays
            // selected.
            if (!other.equals(tab)) {
                other.setUnselectedState();
            }
        }
    }

    private void openAudioPlaying() {
        PoemPlayController controller = PoemPlayController.getInstance(getContext().getApplicationContext());
        MediaItem item = controller.getCurrentPoem();
        // Nothing opens when nothing is playing or when the item's id is not positive.
        if (item != null && item.getId() > 0) {
            Intent intent = new Intent(getActivity(), DetailActivity.class);
            intent.putExtra("_id", item.getId());
            startActivity(intent);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Every notification reapplies the typeface, whatever its event.
        TypefaceManager.applyTypeface(getActivity(), titleText, yishouTab.getTextView(), shiciTab.getTextView(), yujunyuTab.getTextView());
        // The data must be a SettingsNotifier.SettingsEvent; a mode of 1 selects the traditional
        // texts, and any other mode selects the plain ones.
        SettingsNotifier.SettingsEvent event = (SettingsNotifier.SettingsEvent) data;
        boolean trad = event.getMode() == 1;
        updateTabTexts(trad);
    }

    /**
     * FragmentPagerAdapter calls getItem only for a page not yet held by the child fragment
     * manager, and each call builds a new page fragment.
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
        public Fragment getItem(int i) {
            // Index 0 is the hot list, index 1 the collection, and any other index the article
            // list.
            return i == 0 ?
                    new PoemHotFragment() : (i == 1 ?
                    new PoemCollectionFragment() :
                    new PoemArticleListFragment());
        }

    }

    public class PagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Each selected page highlights its tab and logs a page-specific event, whether the
            // change came from a swipe or a tab click.
            if (position == 0) {
                highlightTab(yishouTab);
                ErrorLogger.log(PoemMainFragment.this.getActivity(), "poem_main_yishou_click");
            } else if (position == 1) {
                highlightTab(shiciTab);
                ErrorLogger.log(PoemMainFragment.this.getActivity(), "poem_main_shici_click");
            } else if (position == 2) {
                highlightTab(yujunyuTab);
                ErrorLogger.log(PoemMainFragment.this.getActivity(), "poem_main_yujunyu_click");
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
