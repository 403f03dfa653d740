/*
 * Shows a recommendation screen: a header with the date, a lunar-calendar line and a one-item
 * banner, then a list of hot poems and audio recitation rows, plus a floating panel that controls
 * playback. When the view is created, loadData either enqueues banner and hot-list network
 * requests or, when offline, restores both from private cache files through BannerCacheLoadTask;
 * those reads and CacheSaveTask writes share cacheLock. HotAdapter renders the items list as two
 * row types, and each row control carries a TagInfo with a control type and position that the
 * shared click listeners read. Playback goes through the shared PoemPlayController: playArticle
 * starts, pauses or resumes, playState remembers the active row, and updatePlayState repaints that
 * row when the player reports a new state. When the local poem cache loads a poem, messageHandler
 * schedules loadAudioList, and SettingsNotifier events toggle loggedIn, which routes shown text
 * through textConverter, and rebuild the list.
 */
package com.kk.poem.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.bean.OnBannerClickListener;
import com.kk.poem.bean.TextBannerInfo;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.history.cache.PoemCache;
import com.kk.poem.history.cache.PushTokenHolder;
import com.kk.poem.dao.PoemDao;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.media.MediaItem;
import com.kk.poem.media.PlayStateListener;
import com.kk.poem.media.PoemPlayController;
import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.net.netbean.PoemHotBannerRet;
import com.kk.poem.net.netbean.PoemHotRet;
import com.kk.poem.net.netbean.PoemHotRet.PoemHot;
import com.kk.poem.net.request.PoemArticleListRequest;
import com.kk.poem.net.request.PoemHotBannerRequest;
import com.kk.poem.net.request.PoemHotRequest;
import com.kk.poem.presenter.PraiseCallback;
import com.kk.poem.presenter.PraisePresenter;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.LunarCalendar;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.BaseFragment;
import com.kk.poem.view.CircleImageView;
import com.kk.poem.view.MultiListView;
import com.kk.poem.view.TopicBannerView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements View.OnClickListener for the two float-panel buttons, PraiseCallback for praise
 * results keyed by list position, and Observer for SettingsNotifier events; the observer is added
 * in onCreateView and removed in onDestroyView.
 */
public class PoemHotFragment extends BaseFragment implements View.OnClickListener, PraiseCallback, Observer {

    private static final String listPath = "api/recommend/list.do";
    private static final String coverPath = "api/recommend/cover.do";
    private static final int requestPlay = 1;
    private static final int requestPause = 2;
    /**
     * Used both as the player state that means playing and as the Message.what that
     * HotMessageHandler turns into loadAudioList, so the two uses share one value.
     */
    private static final int statePlaying = 101;
    private TextView loadingText;
    /**
     * When true, every string this fragment puts on screen goes through textConverter.unmapString
     * first; it is set from NetworkUtils2.isTraditionalChinese in onCreateView and from the event
     * state in update.
     */
    boolean loggedIn;
    FontConverter textConverter;

    /**
     * Static nested class holding only a WeakReference, so queued messages never keep the fragment
     * reachable; a message that arrives after the fragment has been collected is dropped.
     */
    static class HotMessageHandler extends Handler {
        private WeakReference<PoemHotFragment> fragment;
        public HotMessageHandler( PoemHotFragment poemHotFragment) {
            this.fragment = new WeakReference<PoemHotFragment>( poemHotFragment);
        }
        @Override
        public void handleMessage(Message msg) {
            PoemHotFragment poemHotFragment = fragment.get();
            if( null == poemHotFragment)
                return;
            // Only statePlaying is acted on; any other what value is ignored.
            switch( msg.what){
                case statePlaying:
                    poemHotFragment.loadAudioList();
                    break;
            }
        }
    }

    HotMessageHandler messageHandler;

    // Top banner
    PoemHotBannerRet.PoemHotBanner bannerData;
    private OnBannerClickListener bannerClickListener;

    /**
     * File names inside the app's private storage; the same name is passed to CacheSaveTask for
     * writing and to BannerCacheLoadTask for reading.
     */
    private String bannerCacheName;
    private String hotCacheName;
    /**
     * Held by BannerCacheLoadTask while it reads and by CacheSaveTask while it writes, so a read
     * never sees a file that a write has only half filled.
     */
    private final Object cacheLock;
    /**
     * Static, so the formatted strings are shared by every instance and are built at most once per
     * process; an empty string means not yet built.
     */
    private static String cachedDate = "";
    private static String cachedLunarDate = "";
    /**
     * These values match the cases in showState: 1 selects flipper child 0, 2 selects child 1 and
     * 3 selects child 2.
     */
    private final int stateContent;
    private final int stateError;
    private final int stateEmpty;

    // Float Panel
    PraisePresenter praisePresenter;
    /**
     * Views of the floating playback panel, found once in onCreateView; the panel is shown or
     * hidden while the list's top padding is reset to topPadding.
     */
    class FloatViewHolder {
        View layout;
        TextView titleView;
        TextView authorView;
        ImageView playingImg;
        ImageButton stopButton;
        ImageButton playButton;

        private FloatViewHolder() {
        }
    }
    private PoemPlayController mediaPlayer;
    FloatViewHolder floatHolder;

    private View.OnClickListener itemClickListener;
    private PlayStateListener playCallback;

    private final String audioListPath;
    /**
     * topPadding is 10dp converted to pixels and headerHeight is 40dp plus that padding; at a
     * density of 2, topPadding is 20 and headerHeight is 100.
     */
    int topPadding;
    int headerHeight;

    /**
     * Rows that back HotAdapter, with one ListItem per row; a position here is a list position
     * that does not include the header view.
     */
    List<ListItem> items = new ArrayList<ListItem>();
    /**
     * Holds every hot poem from the last cache load, while items keeps at most pageSize2 of them;
     * openHotList passes the full list on.
     */
    ArrayList<PoemHot> hotList = new ArrayList<PoemHot>();
    /**
     * Row type markers kept in ListItem.type: articleViewType rows carry a PoemHot and
     * recordViewType rows carry a PoemArticle.
     */
    int articleViewType = 11;
    int recordViewType = 12;
    /**
     * Group markers placed on the data objects: a first-of-group row shows the group header
     * instead of the thin divider, and a last-of-group row shows the more link.
     */
    int groupFirstType = 101;  //每组的第一个
    int groupLastType = 102;  //每组的最后一个
    int groupRecordFirstType = 103;
    int groupRecordLastType = 104;
    /**
     * Limits both the number of hot poems copied into items and the pageSize sent with the audio
     * list request.
     */
    private final int pageSize2 = 5;

    /**
     * Local poem lookup used to fill titles, dynasties, authors and summaries by poem id; getPoem
     * can return null, and every caller here checks for that.
     */
    PoemCache localDao;

    /**
     * Tag set on each clickable control of a record row; type names the control and position names
     * the row, and getView rewrites both each time a recycled view is bound, so a click reports
     * the row now shown.
     */
    class TagInfo {
        public static final int PLAY_BUTTON = 11;
        public static final int POEM_NAME = 12;
        public static final int PORTRAIT = 13;
        public static final int NICKNAME = 14;
        public static final int PRAISE = 15;
        public static final int REPLY = 16;
        public static final int MORE = 17;
        int type;
        int position;

        public TagInfo(int tp, int position) {
            this.type = tp;
            this.position = position;
        }
    }

    /**
     * One list row; only the field that matches type is read, hot for articleViewType and article
     * for the other types.
     */
    class ListItem {
        int type;
        PoemHot hot;
        PoemArticle article;
    }

    private ViewFlipper viewFlipper;
    MultiListView listView;
    HotAdapter adapter;
    TopicBannerView bannerView;
    private TextView todayText;
    private TextView chineseDayText;
    private Button refreshButton;
    private TextView netDisableText;

    /**
     * Remembers the row that playback was started from and the last state reported for it; a fresh
     * PlayState has position 0 and state 0, which renders the same play icon as a row that does
     * not match.
     */
    class PlayState {
        PoemArticle article;
        int position;
        int state;

        private PlayState() {
        }
    }
    PlayState playState = new PlayState();

    /**
     * The same three-way choice that getView makes for the playing row: 101 shows the pause image,
     * 100 hides the button and shows the progress bar, and any other state shows the play image.
     */
    private void updatePlayIcon(int state, RecordViewHolder holder) {
        if ( state == statePlaying) {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.playButton.setImageResource(R.drawable.recommend_article_list_pause_slt);
            holder.loadingProgress.setVisibility(View.GONE);
        } else if ( state == 100) {
            holder.playButton.setVisibility(View.GONE);
            holder.loadingProgress.setVisibility(View.VISIBLE);
        } else {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.playButton.setImageResource(R.drawable.recommend_article_list_play_slt);
            holder.loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the header date texts; either TextView may be null, in which case only the cached
     * string is built.
     */
    public static void showDate(Context context, TextView todayText, TextView chineseDayText) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to get the month a person reads.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        if (!TextUtils.isEmpty(cachedDate)) {
            if (todayText != null)
                todayText.setText(cachedDate);
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(year).append("-");
            // Pads the month and day to two digits, so a month of 3 becomes 03 while a day of 12
            // stays 12.
            if (month < 10)
                builder.append("0").append(month);
            else
                builder.append(month);
            builder.append("-");
            if (day < 10)
                builder.append("0").append(day);
            else
                builder.append(day);
            cachedDate = builder.toString();
            if (todayText != null)
                todayText.setText(builder);
        }

        if (!TextUtils.isEmpty(cachedLunarDate)) {
            if (chineseDayText != null)
                chineseDayText.setText(cachedLunarDate);
        } else {
            StringBuilder cbuilder = new StringBuilder();
            // The lunar line is the resource prefix plus the calendar name for code 889; if
            // today's day of the month equals the value the calendar returns for code 804 or 805,
            // the name for that code is appended after a middle dot.
            LunarCalendar calendar1 = new LunarCalendar();
            String yearText = calendar1.getLunarName(889);
            cbuilder.append(context.getString(R.string.chinese_calendar)).append(yearText);
            int qingming = calendar1.get(804);
            int dongzhi = calendar1.get(805);
            if (day == qingming) {
                String qingmingText = calendar1.getLunarName(804);
                cbuilder.append(" · ").append(qingmingText);
            } else if (day == dongzhi) {
                String dongzhiText = calendar1.getLunarName(805);
                cbuilder.append(" · ").append(dongzhiText);
            }
            cachedLunarDate = cbuilder.toString();
            if (chineseDayText != null)
                chineseDayText.setText(cachedLunarDate);
        }
    }

    private class PoemViewHolder {
        View line1View;
        View lineGroup;
        TextView lineGroupText;

        View moreLayout;
        TextView moreButton;

        TextView titleText;
        TextView authorText;
        TextView summaryText;
    }

    private class RecordViewHolder {
        View line1View;
        View lineGroup;
        TextView lineGroupText;

        // Play layout
        View playLayout;
        ImageView playButton;
        ProgressBar loadingProgress;
        TextView contentText;
        TextView playCountText;
        TextView poemNameText;

        CircleImageView portraitView;
        TextView nicknameText;
        TextView praiseCountText;
        TextView replyCountText;

        // More ops
        View moreLayout;
        TextView moreButton;
    }

    /**
     * Two view types are reported, so ListView only passes back a convertView of the same type,
     * and the holder cast in the recycled branch matches the holder stored in its tag.
     */
    class HotAdapter extends BaseAdapter {
        final PoemHotFragment fragment = PoemHotFragment.this;
        private final int typePoem = 0;
        private final int typeRecord = 1;
        /**
         * Record rows cycle through these five play backgrounds by position.
         */
        private int[] bgResources = new int[] { R.drawable.item_play_bg_0, R.drawable.item_play_bg_1,
                R.drawable.item_play_bg_2, R.drawable.item_play_bg_3, R.drawable.item_play_bg_4 };

        private HotAdapter(){
        }

        private TagInfo newTag(int type, int position) {
            return new TagInfo(type, position);
        }

        public ListItem getArticleItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getArticleItem( position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Any item whose type is not articleViewType is drawn as a record row.
            return items.get( position).type == articleViewType ? typePoem : typeRecord;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            PoemViewHolder poemHolder = null;
            RecordViewHolder recordHolder = null;

            int tp = getItemViewType( position);

            // A new view gets its holder and typeface once; a recycled view reuses both, and only
            // the data binding below runs for it.
            if (convertView == null) {
                switch (tp) {
                    case typePoem:
                        poemHolder = new PoemViewHolder();
                        view = LayoutInflater.from( getActivity()).inflate(R.layout.poem_hot_item, parent,
                                false);

                        poemHolder.line1View = view.findViewById( R.id.line_1);
                        poemHolder.lineGroup = view.findViewById( R.id.line_group);
                        poemHolder.lineGroupText = (TextView) view.findViewById( R.id.line_group_text);

                        poemHolder.moreLayout = view.findViewById( R.id.item_more_layout);
                        poemHolder.moreButton = (TextView) view.findViewById( R.id.item_more_btn);

                        poemHolder.titleText = (TextView) view.findViewById( R.id.item_mingcheng);
                        poemHolder.authorText = (TextView) view.findViewById( R.id.item_zuozhe);
                        poemHolder.summaryText = (TextView) view.findViewById( R.id.item_zhaiyao);

                        view.setTag(poemHolder);
                        TypefaceManager.applyTypeface(getActivity(), poemHolder.lineGroupText,
                                poemHolder.titleText, poemHolder.authorText,
                                poemHolder.summaryText, poemHolder.moreButton);
                        break;
                    case typeRecord:
                        recordHolder = new RecordViewHolder();
                        view = LayoutInflater.from( getActivity()).inflate(R.layout.item_poem_recm_record,
                                parent, false);

                        recordHolder.line1View = view.findViewById( R.id.line_1);
                        recordHolder.lineGroup = view.findViewById( R.id.line_group);
                        recordHolder.lineGroupText = (TextView) view.findViewById( R.id.line_group_text);

                        recordHolder.playLayout = view.findViewById( R.id.play_layout);
                        recordHolder.playButton = (ImageView) view.findViewById(R.id.record_play_btn);
                        recordHolder.loadingProgress = (ProgressBar) view.findViewById( R.id.record_play_loading_progressbar);
                        recordHolder.contentText = (TextView) view.findViewById(R.id.record_article_content_text);
                        recordHolder.playCountText = (TextView) view.findViewById( R.id.record_article_play_count_text);
                        recordHolder.poemNameText = (TextView) view.findViewById( R.id.record_article_poem_name_text);

                        recordHolder.portraitView = (CircleImageView) view.findViewById(R.id.record_article_portrait);
                        recordHolder.nicknameText = (TextView) view.findViewById( R.id.record_article_nickname_text);
                        recordHolder.praiseCountText = (TextView) view.findViewById( R.id.record_article_praisecount_text);
                        recordHolder.replyCountText = (TextView) view.findViewById( R.id.record_article_replycount_text);

                        recordHolder.moreLayout = view.findViewById( R.id.item_more_layout);
                        recordHolder.moreButton = (TextView) view.findViewById( R.id.item_more_btn);

                        // These TagInfo objects are created once per inflated view with the
                        // position at inflation time; the binding code below updates the same
                        // objects for later positions.
                        TagInfo playTag = newTag(TagInfo.PLAY_BUTTON, position);
                        recordHolder.playButton.setTag( playTag);

                        TagInfo poemNameTag = newTag(TagInfo.POEM_NAME, position);
                        recordHolder.poemNameText.setTag( poemNameTag);

                        TagInfo portraitTag = newTag(TagInfo.PORTRAIT, position);
                        recordHolder.portraitView.setTag( portraitTag);
                        TagInfo nicknameTag = newTag(TagInfo.NICKNAME, position);
                        recordHolder.nicknameText.setTag( nicknameTag);
                        TagInfo replyTag = newTag(TagInfo.REPLY, position);
                        recordHolder.replyCountText.setTag( replyTag);
                        TagInfo praiseTag = newTag(TagInfo.PRAISE, position);
                        recordHolder.praiseCountText.setTag( praiseTag);

                        TagInfo mTag = newTag(TagInfo.MORE, position);
                        recordHolder.moreButton.setTag( mTag);

                        // The poem name text gets a tag but no listener here, so only these six
                        // controls reach itemClickListener.
                        recordHolder.playButton.setOnClickListener( itemClickListener);
                        recordHolder.portraitView.setOnClickListener( itemClickListener);
                        recordHolder.nicknameText.setOnClickListener( itemClickListener);
                        recordHolder.replyCountText.setOnClickListener( itemClickListener);
                        recordHolder.praiseCountText.setOnClickListener( itemClickListener);
                        recordHolder.moreButton.setOnClickListener( itemClickListener);

                        view.setTag(recordHolder);
                        TypefaceManager.applyTypeface(getActivity(), recordHolder.lineGroupText,
                                recordHolder.contentText, recordHolder.playCountText, recordHolder.poemNameText,
                                recordHolder.nicknameText, recordHolder.praiseCountText,
                                recordHolder.replyCountText, recordHolder.moreButton);
                        break;
                    default:
                        Logger3.logUnexpectedState();
                }
            } else {
                switch (tp) {
                    case typePoem:
                        poemHolder = (PoemViewHolder) view.getTag();
                        break;
                    case typeRecord:
                        recordHolder = (RecordViewHolder) view.getTag();
                        break;
                    default:
                        Logger3.logUnexpectedState();
                        break;
                }
            }

            ListItem item = getArticleItem( position);
            switch (tp) {
                case typePoem: {
                    final PoemHot hot = item.hot;
                    // PoemHot objects that were not marked as first or last keep whatever group
                    // type they came with and show the divider with no more link.
                    if ( hot.getGroupType() == groupFirstType) {
                        poemHolder.line1View.setVisibility( View.GONE);
                        poemHolder.lineGroup.setVisibility( View.VISIBLE);
                    } else {
                        poemHolder.line1View.setVisibility( View.VISIBLE);
                        poemHolder.lineGroup.setVisibility( View.GONE);
                    }

                    if ( hot.getGroupType() == groupLastType) {
                        poemHolder.moreLayout.setVisibility( View.VISIBLE);
                    } else {
                        poemHolder.moreLayout.setVisibility( View.GONE);
                    }

                    String group = getString( R.string.new_rec_poem);
                    String groupName = loggedIn ? textConverter.unmapString( group) : group;
                    poemHolder.lineGroupText.setText( groupName);

                    // Rows that arrive with no title are filled from the local poem cache by poem
                    // id; the setters write into the shared PoemHot, so later binds and
                    // openHotList see the filled values. If the cache has no record, the fields
                    // stay empty.
                    if ( TextUtils.isEmpty( hot.getMingcheng())) {
                        PoemDao.PoemRecord poemRecord = localDao.getPoem(hot.getPoemId());
                        if ( poemRecord != null ) {
                            hot.setMingcheng(poemRecord.title);
                            hot.setChaodai(poemRecord.dynasty);
                            hot.setZuozhe(poemRecord.author);
                            hot.setZhaiyao(poemRecord.summary);
                        }
                    }
                    String name = hot.getMingcheng();
                    String showName = loggedIn ? textConverter.unmapString( name) : name;
                    poemHolder.titleText.setText( showName);

                    String dynasty = hot.getChaodai();
                    String author = hot.getZuozhe();
                    if ( loggedIn) {
                        dynasty = textConverter.unmapString( dynasty);
                        author = textConverter.unmapString( author);
                    }
                    // The author line is set only when both dynasty and author are present.
                    // Otherwise it is cleared.
                    if ( !TextUtils.isEmpty( dynasty) && !TextUtils.isEmpty( author)) {
                        String authorToShow = String.format( getString( R.string.chaodaizuozhe),
                                dynasty, author);
                        poemHolder.authorText.setText( authorToShow);
                    } else {
                        poemHolder.authorText.setText( "");
                    }

                    String abstractText = hot.getZhaiyao();
                    String summary = loggedIn ? textConverter.unmapString( abstractText): abstractText;
                    poemHolder.summaryText.setText( summary);

                    // A new listener is set on every bind, so a recycled view always opens the hot
                    // list and never a stale target.
                    poemHolder.moreButton.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openHotList();
                        }
                    });
                    break;
                } case typeRecord: {
                    PoemArticle article = item.article;
                    if ( article.getGroupType() == groupRecordFirstType) {
                        recordHolder.line1View.setVisibility( View.GONE);
                        recordHolder.lineGroup.setVisibility( View.VISIBLE);
                    } else {
                        recordHolder.line1View.setVisibility( View.VISIBLE);
                        recordHolder.lineGroup.setVisibility( View.GONE);
                    }

                    if ( article.getGroupType() == groupRecordLastType) {
                        recordHolder.moreLayout.setVisibility( View.VISIBLE);
                    } else {
                        recordHolder.moreLayout.setVisibility( View.GONE);
                    }

                    // The index is the position modulo five, so position 7 uses background 2; the
                    // range check only matters for a negative remainder and then falls back to 0.
                    int bgIndex = position % bgResources.length;
                    if ( bgIndex < 0 || bgIndex > bgResources.length -1 ) {
                        bgIndex = 0;
                    }
                    recordHolder.playLayout.setBackgroundResource( bgResources[ bgIndex]);

                    String group = getString( R.string.new_audio_poem);
                    String groupName = loggedIn ? textConverter.unmapString( group) : group;
                    recordHolder.lineGroupText.setText( groupName);

                    String content = article.getContent();
                    String contentText = loggedIn ? textConverter.unmapString(content) : content;
                    recordHolder.contentText.setText( contentText);
                    String playCount = String.format(getString( R.string.record_play_count),
                            article.getView() + "");
                    recordHolder.playCountText.setText( playCount);
                    PoemDao.PoemRecord record = localDao.getPoem(article.getPoemId());
                    if ( record != null) {
                        if (!TextUtils.isEmpty(record.title)) {
                            String title = record.title;
                            String name = loggedIn ? textConverter.unmapString(title) : title;
                            recordHolder.poemNameText.setText( name);
                        } else {
                            recordHolder.poemNameText.setText( "");
                        }
                    } else {
                        recordHolder.poemNameText.setText( "");
                    }
                    // The small portrait URL is preferred; if it is empty, the full portrait URL
                    // is passed through appendThumbnailSuffix instead, and the launcher icon is
                    // given as the fallback image.
                    String portraitUrl;
                    if ( !TextUtils.isEmpty( article.getCreatedSportrait())){
                        portraitUrl = article.getCreatedSportrait();
                    }else{
                        portraitUrl = ImageLoaderHelper.appendThumbnailSuffix( article.getCreatedPortrait());
                    }
                    ImageLoaderHelper.getInstance(getActivity().getApplicationContext())
                            .displayImage(portraitUrl, recordHolder.portraitView, R.drawable.ic_launcher);
                    recordHolder.nicknameText.setText( article.getCreatedNickname());
                    recordHolder.praiseCountText.setText( article.getPraise() + "");
                    Drawable leftDrawable;
                    if ( article.getPraiseStatus() == 1) {
                        leftDrawable = getResources().getDrawable( R.drawable.poem_like_pressed);
                    } else {
                        leftDrawable = getResources().getDrawable( R.drawable.poem_like_normal);
                    }
                    // setCompoundDrawables draws with the bounds the drawable already has, so they
                    // are set to its minimum size first; without them the icon would have no size.
                    leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                    recordHolder.praiseCountText.setCompoundDrawables(leftDrawable, null, null, null);
                    recordHolder.replyCountText.setText( article.getComment() + "");

                    // The row's position can differ from the one stored at inflation when the view
                    // is recycled, so the tag is rewritten before the row can be clicked.
                    TagInfo playTag = (TagInfo) recordHolder.playButton.getTag();
                    playTag.type = TagInfo.PLAY_BUTTON;
                    playTag.position = position;

                    // Only the row recorded in playState shows a state other than the play icon;
                    // every other row is reset to play, which clears a pause or spinner left on a
                    // recycled view.
                    if ( position == playState.position ) {
                        if ( playState.state == statePlaying) {
                            recordHolder.playButton.setVisibility(View.VISIBLE);
                            recordHolder.playButton.setImageResource(R.drawable.recommend_article_list_pause_slt);
                            recordHolder.loadingProgress.setVisibility(View.GONE);
                        } else if ( playState.state == 100) {
                            recordHolder.playButton.setVisibility( View.GONE);
                            recordHolder.loadingProgress.setVisibility(View.VISIBLE);
                        } else {
                            recordHolder.playButton.setVisibility( View.VISIBLE);
                            recordHolder.playButton.setImageResource(R.drawable.recommend_article_list_play_slt);
                            recordHolder.loadingProgress.setVisibility(View.GONE);
                        }
                    } else {
                        recordHolder.playButton.setVisibility( View.VISIBLE);
                        recordHolder.playButton.setImageResource(R.drawable.recommend_article_list_play_slt);
                        recordHolder.loadingProgress.setVisibility(View.GONE);
                    }
                    TagInfo portraitTag = (TagInfo) recordHolder.portraitView.getTag();
                    portraitTag.type = TagInfo.PORTRAIT;
                    portraitTag.position = position;
                    TagInfo nicknameTag = (TagInfo) recordHolder.nicknameText.getTag();
                    nicknameTag.type = TagInfo.NICKNAME;
                    nicknameTag.position = position;
                    TagInfo praiseTag = (TagInfo) recordHolder.praiseCountText.getTag();
                    praiseTag.type = TagInfo.PRAISE;
                    praiseTag.position = position;
                    TagInfo replyTag = (TagInfo) recordHolder.replyCountText.getTag();
                    replyTag.type = TagInfo.REPLY;
                    replyTag.position = position;

                    TagInfo moreTag = (TagInfo) recordHolder.moreButton.getTag();
                    moreTag.type = TagInfo.MORE;
                    moreTag.position = position;
                    break;
                } default:
                    Logger3.logUnexpectedState();
            }
            return view;
        }
    }

    /**
     * Creates the listener objects eagerly, each bound to this fragment, so they exist before
     * onCreateView hands them to views and to the player.
     */
    public PoemHotFragment() {
        items = new ArrayList<ListItem>();
        hotList = new ArrayList<PoemHot>();
        audioListPath = "api/audio/poemAllAudioList.do";
        playState = new PlayState();
        bannerClickListener = new BannerClickListener( this);
        bannerCacheName = "bannerCache.dat";
        hotCacheName = "poemHotCache.dat";
        cacheLock = new Object();
        stateContent = 1;
        stateError = 2;
        stateEmpty = 3;
        itemClickListener = new ArticleActionClickListener2( this);
        playCallback = new MediaStatusListener(PoemHotFragment.this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The conversion table is loaded before any view exists; a failure is logged with the
        // source location and the fragment continues, with unmapString then working on whatever
        // table state it has.
        textConverter = FontConverter.getInstance(getActivity().getApplicationContext());
        try {
            textConverter.loadTable();
        } catch (IOException e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName() + ":" + element.getLineNumber(),
                    e.toString());
        }
        messageHandler = new HotMessageHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poem_hot, container, false);
        viewFlipper = (ViewFlipper)view.findViewById( R.id.poem_hot_view_flipper);
        // dpToPx converts density-independent pixels to pixels for this device.
        topPadding = (int) CommonUtils.dpToPx( getActivity(), 10.0F);
        headerHeight = (int) CommonUtils.dpToPx( getActivity(), 40.0F) + topPadding;

        listView = ( MultiListView) view.findViewById( R.id.poem_hot_list);
        // With clipping off, rows scroll through the top padding instead of being cut at it.
        listView.setClipToPadding(false);
        listView.setPadding( 0, topPadding, 0, 0);
        listView.setOnItemClickListener( new HotItemClickListener( this));
        listView.setOnRefreshListener( new ListLoadMoreListener( this));
        listView.setUserOnScrollListener(new BannerScrollListener( this));
        adapter = new HotAdapter();
        // Inflated with a null parent because addHeaderView attaches it to the list.
        View headView = LayoutInflater.from( getActivity()).inflate(R.layout.poem_hot_head, null);
        bannerView = (TopicBannerView) headView.findViewById(R.id.poem_banner_view);
        bannerView.setOnBannerClickListener( bannerClickListener);
        todayText = (TextView) headView.findViewById( R.id.today_text);
        chineseDayText = (TextView) headView.findViewById(R.id.chinese_day_text);
        // Date texts are shown before the header is attached; the cached strings from an earlier
        // instance are reused here.
        PoemHotFragment.showDate(getActivity(), todayText, chineseDayText);
        // The header is added before setAdapter, and from then on list positions are one more than
        // item positions, which updatePlayState corrects for.
        listView.addHeaderView(headView);
        listView.setAdapter(adapter);
        // The footer is turned off, so the refresh listener here is reached through the list's own
        // pull handling.
        listView.setFooterAble( false);
        loadingText = (TextView) view.findViewById( R.id.poem_hot_loading_text);

        View netDisableView = view.findViewById( R.id.net_refresh_view_id);
        refreshButton = (Button) netDisableView.findViewById( R.id.net_refresh_btn);
        refreshButton.setOnClickListener( new RefreshClickListener( this));
        netDisableText = (TextView) netDisableView.findViewById( R.id.net_refresh_text);

        SettingsNotifier.getInstance().addObserver(this);

        // Traditional text is applied right away in this case; otherwise the default strings from
        // the layout stay until an event arrives.
        if (NetworkUtils2.isTraditionalChinese( getActivity().getApplicationContext())) {
            loggedIn = true;
            refreshTexts( true);
        }

        // Play panel
        localDao = new PoemCache( getActivity().getApplicationContext());
        localDao.setListener( new PoemListDataChangeListener( this));
        // The controller is shared across the app through getInstance; setSilent is applied to it
        // each time this view is created.
        mediaPlayer = PoemPlayController.getInstance(getActivity().getApplicationContext());
        mediaPlayer.setSilent(true);

        floatHolder = new FloatViewHolder();
        floatHolder.layout = view.findViewById( R.id.record_float_layout);
        floatHolder.titleView = ( TextView) view.findViewById( R.id.record_float_title);
        floatHolder.authorView = ( TextView) view.findViewById( R.id.record_float_author);
        floatHolder.playingImg = ( ImageView) view.findViewById(R.id.record_float_playing_img);
        floatHolder.playButton = ( ImageButton) view.findViewById(R.id.record_float_play_btn);
        floatHolder.stopButton = ( ImageButton) view.findViewById(R.id.record_float_stop_btn);
        floatHolder.playButton.setOnClickListener( this);
        floatHolder.stopButton.setOnClickListener(this);

        TypefaceManager.applyTypeface(getContext(), loadingText, refreshButton, netDisableText,
                todayText, chineseDayText, floatHolder.titleView,
                floatHolder.authorView);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Playback is stopped and the listener detached, so player callbacks can no longer reach
        // views that are being destroyed; the observer is removed to match the addObserver in
        // onCreateView.
        stopPlay();
        if ( mediaPlayer != null ) {
            mediaPlayer.setPlayStateListener( null);
        }
        SettingsNotifier.getInstance().removeObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mediaPlayer != null) {
            // The state listener is attached here rather than when the view is created, so
            // callbacks only begin once the fragment has resumed.
            mediaPlayer.setPlayStateListener( playCallback);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, because loadData needs viewFlipper and the list to exist before
        // any result arrives.
        loadData();
    }

    /**
     * Any state other than 101 shows the play image; for states 104 and 99 the panel is also
     * animated out and hidden and the list padding reset, but only if the panel is showing and the
     * fragment is still attached.
     */
    final void updateFloatPlay(int state) {
        if ( state == statePlaying) {
            floatHolder.playButton.setImageResource(R.drawable.record_article_list_float_pause_slt);
        } else {
            floatHolder.playButton.setImageResource(R.drawable.record_article_list_float_play_slt);
            if (( state == 104 || state == 99 )
                    && floatHolder.layout.getVisibility() == View.VISIBLE && isActivityAlive()) {
                Animation anim = AnimationUtils.loadAnimation( getActivity(), R.anim.scaleimage_out);
                floatHolder.layout.setAnimation( anim);
                floatHolder.layout.setVisibility( View.GONE);
                anim.startNow();
                listView.setPadding(0, topPadding, 0, 0);
            }
        }
    }

    /**
     * Guards work that needs the activity, such as background tasks finishing after the fragment
     * was removed.
     */
    final boolean isActivityAlive() {
        return isAdded() && getActivity() != null;
    }

    /**
     * Stops any playback first so no playing row points into a list that is about to be replaced;
     * then, with a connection, it fetches over the network, and without one it reads both caches.
     */
    final void loadData() {
        if ( mediaPlayer != null)
            stopPlay();
        if (NetworkUtils.isConnected(getActivity())) {
            loadBanner();
            loadHotList();
        } else {
            loadBannerFromCache();
            loadHotFromCache();
        }
    }

    /**
     * Sets the loading, no-network and refresh texts, converting them only when traditional is
     * true.
     */
    private void refreshTexts(boolean traditional) {
        String string1 = getString( R.string.info_querying);
        String string2 = getString( R.string.network_disable_text);
        String string3 = getString( R.string.network_refresh);
        if ( traditional) {
            string1 = textConverter.unmapString( string1);
            string2 = textConverter.unmapString( string2);
            string3 = textConverter.unmapString( string3);
        }
        loadingText.setText( string1);
        netDisableText.setText( string2);
        refreshButton.setText( string3);
    }

    private void loadHotList() {
        showState( stateError);
        // The response listener and the error listener are both built around this fragment; the
        // request carries the same requestTag as the banner and audio requests.
        PoemHotRequest request = new PoemHotRequest( "http://api.example/"
                + listPath, new HotListResponseListener(this),
                new NetworkErrorListener(this));
        request.setRequestTag(requestTag);
        request.enqueue();
    }

    /**
     * Mode 1 parses the file as a banner result and mode 2 as a hot-list result; both go through
     * the same loader class.
     */
    final void loadBannerFromCache() {
        new BannerCacheLoadTask( 1 ).execute(bannerCacheName);
    }

    final void loadHotFromCache() {
        new BannerCacheLoadTask( 2 ).execute( hotCacheName);
    }

    /**
     * Writes the raw string so a later offline start can parse it with BannerCacheLoadTask in the
     * matching mode.
     */
    void saveBannerCache(String data) {
        new CacheSaveTask( bannerCacheName).execute( data);
    }

    void saveHotCache(String data) {
        new CacheSaveTask( hotCacheName).execute( data);
    }

    private void loadBanner() {
        PoemHotBannerRequest request = new PoemHotBannerRequest( "http://api.example/"
                + coverPath, new HotBannerResponseListener(this),
                new ErrorResponseListener(this));
        request.setRequestTag(requestTag);
        request.enqueue();
    }

    private class BannerCacheLoadTask extends AsyncTask<String, Void, Object> {
        private int mode;
        public BannerCacheLoadTask(int mode) {
            this.mode = mode;
        }

        /**
         * Returns null when the fragment is detached, when the file cannot be opened or read, when
         * it is empty, or when the mode is neither 1 nor 2; a missing file raises
         * FileNotFoundException, which this catch handles as an IOException.
         */
        protected Object loadInBackground(String... params) {
            String filePath = params[0];
            Object bannerRet = null;
            if( !isActivityAlive() )
                return bannerRet;
            FileInputStream fis = null;
            BufferedInputStream bis = null;
            ByteArrayOutputStream baos = null;
            try {
                byte[] data;
                // The whole read happens under cacheLock, so it waits for any CacheSaveTask that
                // is writing a file.
                synchronized ( cacheLock) {
                    fis = getActivity().openFileInput( filePath);
                    bis = new BufferedInputStream( fis);
                    byte[] buffer = new byte[1024];
                    int readLen;
                    baos = new ByteArrayOutputStream();
                    while ( ( readLen = bis.read( buffer)) != -1) {
                        baos.write( buffer, 0, readLen);
                    }
                    data = baos.toByteArray();
                    baos.close();
                }
                if ( data != null && data.length > 0) {
                    String content;
                    try {
                        // Bytes are decoded as UTF-8; the fallback to the platform charset only
                        // runs if UTF-8 is reported as unsupported.
                        content = new String( data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        content = new String( data);
                    }
                    if ( mode == 1 ) {
                        bannerRet = new com.google.gson.Gson().fromJson( content,
                                PoemHotBannerRet.class);
                    } else if ( mode == 2 ) {
                        bannerRet = new com.google.gson.Gson().fromJson( content,
                                PoemHotRet.class);
                    }
                }
            } catch ( IOException e) {
                e.printStackTrace();
            } finally {
                if ( baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if ( bis != null ) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if ( fis != null ) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bannerRet;
        }

        @Override
        protected Object doInBackground(String... params) {
            return loadInBackground(params);
        }

        /**
         * Runs on the main thread after the read and is skipped if the fragment is no longer
         * attached.
         */
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if( !isActivityAlive() )
                return;
            if ( result == null ) {
                // An empty banner cache leaves the flipper as it is, while an empty hot cache
                // switches to the empty state.
                if ( mode == 2 ) {
                    showState( stateEmpty);
                }
            } else {
                showState( stateContent);
                if ( mode == 1) {
                    if ( result instanceof PoemHotBannerRet) {
                        // The banner view receives a list with a single entry built from the
                        // cached banner's tp and url.
                        PoemHotBannerRet.PoemHotBanner data = ((PoemHotBannerRet)result).getData();
                        PoemHotFragment.this.bannerData = data;
                        ArrayList<TextBannerInfo> bannerList = new ArrayList<TextBannerInfo>();
                        TextBannerInfo info = new TextBannerInfo();
                        info.setTitle( data.getTp());
                        info.setImg(data.getUrl());
                        bannerList.add( info);
                        PoemHotFragment.this.bannerView.setBannerData( bannerList);
                    }
                } else if ( mode == 2 ) {
                    if ( result instanceof PoemHotRet) {
                        PoemHotRet ret = (PoemHotRet)result;
                        // items is cleared entirely, so any record rows are removed too; the full
                        // cached list goes to hotList and at most pageSize2 entries become rows.
                        items.clear();
                        hotList.clear();
                        hotList.addAll( ret.getData());
                        int size = Math.min( ret.getData().size(), pageSize2);
                        for (int i = 0; i < size; i++) {
                            ListItem it = new ListItem();
                            PoemHot hot = ret.getData().get(i);
                            // The first entry is marked first and the last copied entry is marked
                            // last; with five entries, index 0 is first, 4 is last and 1 to 3 are
                            // left unchanged. With a single entry, the else-if means it is marked
                            // first only, so no more link appears.
                            if ( i == 0) {
                                hot.setGroupType( groupFirstType);
                            } else if ( i == size - 1) {
                                hot.setGroupType( groupLastType);
                            }
                            it.type = articleViewType;
                            it.hot = hot;
                            items.add( it);
                        }
                        listView.onRefreshComplete();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Builds the audio list URL from the base and audioListPath, adds uuid only when a
     * registration id exists, then pageNo 1 and pageSize pageSize2, and passes it through
     * StringUtil.appendRandom.
     */
    private void loadAudioList() {
        String url = "http://bbs.example/" + audioListPath;
        if (getActivity() != null) {
            String uuidValue = PushTokenHolder.getRegistrationId2(getActivity().getApplicationContext());
            if (!TextUtils.isEmpty(uuidValue)) {
                url = StringUtil.setUrlParam(url, "uuid", uuidValue);
            }
        }
        url = StringUtil.setUrlParam( url, "pageNo", "" + 1);
        url = StringUtil.setUrlParam( url, "pageSize", "" + pageSize2);
        url = StringUtil.appendRandom( url);
        // Failures go to IgnoreErrorListener, so a failed audio request does not change the
        // flipper state the way the hot list's error listener can.
        PoemArticleListRequest request = new PoemArticleListRequest( url,
                new ArticleResponseListener( PoemHotFragment.this),
                new IgnoreErrorListener( PoemHotFragment.this));
        request.setRequestTag(requestTag);
        request.enqueue();
    }

    private class CacheSaveTask extends AsyncTask<String, Void, Void > {
        String fileName;
        public CacheSaveTask(String fileName) {
            this.fileName = fileName;
        }

        /**
         * The attach check is inside the lock, so the activity is checked just before
         * openFileOutput; MODE_PRIVATE replaces the file's earlier contents.
         */
        @Override
        protected Void doInBackground(String... params) {
            String data = params[0];
            FileOutputStream fileOutputStream = null;
            DataOutputStream dataOutputStream = null;
            try {
                synchronized ( cacheLock) {
                    if ( !isActivityAlive() )
                        return null;
                    fileOutputStream = getActivity().openFileOutput( fileName, Context.MODE_PRIVATE);
                    dataOutputStream = new DataOutputStream( fileOutputStream);
                    // The bytes come from getBytes with the platform default charset, while the
                    // loader decodes them as UTF-8.
                    dataOutputStream.write( data.getBytes() );
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if ( dataOutputStream != null ) {
                    try {
                        dataOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if ( fileOutputStream != null ) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }

    /**
     * Values other than 1, 2 or 3 leave the flipper unchanged.
     */
    void showState(int state) {
        switch ( state) {
            case 1:
                viewFlipper.setDisplayedChild( 0);
                break;
            case 2:
                viewFlipper.setDisplayedChild( 1);
                break;
            case 3:
                viewFlipper.setDisplayedChild( 2);
                break;
        }
    }

    /**
     * type 1 marks the article praised and adds one to a count first floored at 0, so -3 becomes 1
     * and 5 becomes 6; type -1 clears the mark and subtracts one with a floor at 0, so 0 stays 0.
     * Poem rows and out-of-range positions are ignored.
     */
    private void updatePraise(int type, int position) {
        if ( position < 0 || position >= items.size()) {
            return;
        }
        ListItem item = items.get( position);
        if ( item.type == recordViewType ) {
            PoemArticle article = item.article;
            if (type == 1) {
                article.setPraiseStatus(1);
                int tp = article.getPraise();
                if ( tp < 0 ) {
                    tp = 0;
                }
                tp = tp + 1;
                article.setPraise(tp);
            } else if (type == -1) {
                article.setPraiseStatus(0);
                int tp = article.getPraise() - 1;
                if (tp < 0) {
                    tp = 0;
                }
                article.setPraise(tp);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each loaded poem removes any pending statePlaying message before sending a new one, so a
     * burst of loads leaves at most one queued loadAudioList.
     */
    class PoemListDataChangeListener implements PoemCache.PoemLoadListener{
        PoemHotFragment poemHotFragment;
        public PoemListDataChangeListener(PoemHotFragment poemHotFragment) {
            this.poemHotFragment = poemHotFragment;
        }
        @Override
        public void onPoemLoaded(int poemId, PoemDao.PoemRecord poem) {
            messageHandler.removeMessages( statePlaying);
            messageHandler.sendEmptyMessage( statePlaying);
        }
    }

    final void openHotList() {
        Intent intent = new Intent(getActivity(), PoemHotListActivity.class);
        // putParcelableArrayListExtra needs PoemHot to be Parcelable; the whole hotList is sent,
        // not only the rows on screen.
        intent.putParcelableArrayListExtra( "param_poem_list_serial", hotList);
        startActivity( intent);
    }

    final void openRecordList() {
        startActivity( new Intent(getActivity(), PoemHotRecordListActivity.class));
    }

    void openArticleDetail(PoemArticle article) {
        Intent intent = new Intent(getActivity(), PoemArticleDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("param_poem_article", article);
        // The poem title is only added when the local cache has a record with a non-empty title.
        PoemDao.PoemRecord poem = localDao.getPoem(article.getPoemId());
        if ( poem != null && !TextUtils.isEmpty( poem.title)) {
            bundle.putString("param_poem_name", poem.title);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * An empty userId does nothing; the current user's own id opens their own page, and any other
     * id opens the other-user page with the nickname and portrait attached only when they are not
     * empty.
     */
    void openUserInfo(String userId, String nickname, String portrait) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        UserInfoStore currentUser = AccountManager.getInstance(getActivity().getApplicationContext())
                .getUserInfo();
        if (currentUser != null && userId.equals(currentUser.getUserId())) {
            startActivity(new Intent(getActivity(), MineInfoActivity.class));
        } else {
            Intent intent = new Intent(getActivity(), NetUserInfoActivity.class);
            intent.putExtra("bbs_param_user_id", userId);
            if (!TextUtils.isEmpty(nickname)) {
                intent.putExtra("bbs_param_user_nickname", nickname);
            }
            if (!TextUtils.isEmpty(portrait)) {
                intent.putExtra("bbs_param_user_portrait", portrait);
            }
            startActivity(intent);
        }
    }

    /**
     * Repeated taps on the same audio toggle: 101 or 102 pauses and 103 resumes. Other states fall
     * through and restart it. A different audio clears playState and stops the player before
     * starting. When the player is not active and reports 100, the tap is ignored.
     */
    void playArticle(PoemArticle article, int position) {
        if (article == null || TextUtils.isEmpty(article.getAudio())) {
            return;
        }
        if (mediaPlayer.isPlayerActive()) {
            MediaItem item = mediaPlayer.getCurrentPoem();
            if (item != null) {
                if (item.getUrl().equals(article.getAudio())) {
                    if ( mediaPlayer.getPlayState() == 101
                            || mediaPlayer.getPlayState() == 102) {
                        pausePlay();
                        return;
                    } else if ( mediaPlayer.getPlayState() == 103 ) {
                        resumePlay();
                        return;
                    }
                } else {
                    clearPlayState();
                    stopPlay();
                }
            }
        } else if (mediaPlayer.getPlayState() == 100) {
            return;
        }
        // The panel and its animation are hidden before the new start; updateFloatPlay and the
        // player callbacks show or hide it later.
        hideFloatAnim();
        floatHolder.layout.setVisibility( View.GONE);
        if ( NetworkUtils.isConnected( getActivity())) {
            startPlay(article, position);
        } else {
            showToast(R.string.network_disabled);
        }
    }

    /****         media player             *****/
    private void startPlay(PoemArticle article, int position) {
        if ( article != null && !TextUtils.isEmpty(article.getAudio())) {
            // An empty playlist is set first, so only the queued item plays.
            mediaPlayer.setPlaylist(new ArrayList<MediaItem>( 0));
            PoemDao.PoemRecord record = localDao.getPoem(article.getPoemId());
            String poemName = "";
            if ( record != null && !TextUtils.isEmpty( record.title)) {
                poemName = record.title;
            }
            MediaItem item = new MediaItem(article.getPoemId(), poemName, article.getAudio());
            // Storing the list position in the item lets updatePlayState find the row without
            // searching by URL; playState is set to 99 before queuing, so the row starts in the
            // play-icon branch until the player reports.
            item.setLastPosition(position);
            playState.article = article;
            playState.state = 99;
            playState.position = position;
            mediaPlayer.queuePlay(item);
        }
    }

    private void pausePlay() {
        if ( mediaPlayer != null) mediaPlayer.pause();
    }

    private void resumePlay() {
        if ( mediaPlayer != null) mediaPlayer.resume();
    }

    final void stopPlay() {
        if ( mediaPlayer != null)
            mediaPlayer.stop();
    }

    /**
     * The visibility check keeps start from being called again on a running animation; the image's
     * drawable must be an AnimationDrawable or the cast throws.
     */
    final void showFloatAnim() {
        if ( floatHolder.playingImg != null) {
            if (floatHolder.playingImg.getVisibility() == View.GONE) {
                AnimationDrawable drawable = (AnimationDrawable) floatHolder.playingImg.getDrawable();
                drawable.start();
                floatHolder.playingImg.setVisibility(View.VISIBLE);
            }
        }
    }

    final void hideFloatAnim() {
        if ( floatHolder.playingImg != null) {
            if (floatHolder.playingImg.getVisibility() == View.VISIBLE) {
                AnimationDrawable drawable = (AnimationDrawable) floatHolder.playingImg.getDrawable();
                drawable.stop();
                floatHolder.playingImg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Finds the row either from the item's stored position or, when that is -1, by matching the
     * audio URL against record rows; if neither gives a row, nothing changes.
     */
    void updatePlayState(MediaItem item, int state) {
        if ( item != null && !TextUtils.isEmpty(item.getUrl())) {
            int position = -1;
            if ( item.getLastPosition() != -1) {
                position = item.getLastPosition();
            } else {
                for ( int i = 0, size = items.size(); i < size; i ++) {
                    ListItem listItem = items.get(i);
                    if ( listItem.type == recordViewType) {
                        PoemArticle article = listItem.article;
                        if ( item.getUrl().equals( article.getAudio())) {
                            position = i;
                            break;
                        }
                    }
                }
            }
            if ( position >= 0 && position < items.size()) {
                playState.state = state;
                // Visible positions are converted from list positions to item positions by
                // subtracting the header count; with one header and the header on screen, the
                // first visible value is -1, so item 0 maps to child 0 - (-1) = 1.
                int firstVisiblePosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
                int lastVisiblePosition = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
                // Update playing UI
                if ( position >= firstVisiblePosition && position <= lastVisiblePosition) {
                    View v = listView.getChildAt(position - firstVisiblePosition);
                    if (v.getTag() instanceof RecordViewHolder) {
                        RecordViewHolder holder = (RecordViewHolder) v.getTag();
                        if (holder != null) {
                            updatePlayIcon(state, holder);
                        }
                    } else {
                        Logger3.logUnexpectedState();
                    }
                }
            }
        }
    }

    /**
     * A position of -1 matches no row, so getView shows the play icon on every record row.
     */
    final void clearPlayState() {
        playState.position = -1;
        playState.state = 99;
        playState.article = null;
    }

    @Override
    public void update(Observable o, Object arg) {
        TypefaceManager.applyTypeface(getActivity(), loadingText, refreshButton, netDisableText,
                todayText, chineseDayText);
        // The argument is cast to SettingsEvent without a type check; a null event leaves loggedIn
        // and the texts unchanged, but the list is still rebuilt.
        SettingsNotifier.SettingsEvent event = ( SettingsNotifier.SettingsEvent)arg;
        if ( event != null) {
            if ( event.getState() == 1) {
                loggedIn = true;
                refreshTexts( true);
            } else {
                loggedIn = false;
                refreshTexts( false);
            }
        }

        // Force to re-render list
        int position = listView.getFirstVisiblePosition();
        listView.setAdapter( null);
        listView.setAdapter( adapter);
        if ( position > 0) {
            listView.setSelection( position);
        }
    }

    @Override
    public void onClick(View v) {
        switch ( v.getId()) {
            // Stop clears playState as well, so no row keeps a pause icon, and the panel is hidden
            // with the padding reset, as updateFloatPlay does for states 99 and 104.
            case R.id.record_float_stop_btn:
                stopPlay();
                clearPlayState();
                floatHolder.layout.setVisibility( View.GONE);
                listView.setPadding(0, topPadding, 0, 0);
                break;
            case R.id.record_float_play_btn:
                // The play button only toggles an active player: 101 or 102 pauses and 103
                // resumes; other states do nothing.
                if ( mediaPlayer.isPlayerActive()) {
                    if (mediaPlayer.getPlayState() == 101
                            || mediaPlayer.getPlayState() == 102) {
                        pausePlay();
                    } else if (mediaPlayer.getPlayState() == 103) {
                        resumePlay();
                    }
                }
                break;
        }
    }

    @Override
    public void onSuccess(int action, int position) {
        updatePraise(action, position);
    }

    @Override
    public void onFailure(int action) {
        // Only a failed action 1 shows a toast; other failed actions are silent.
        if ( action == 1) {
            Toast.makeText(getActivity(), R.string.bbs_praise_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
