/*
 * Shows the recorded readings of one poem in a list, plays them one at a time and keeps the rows
 * in step with the player. List requests tagged with netClient.tag go to separate callback
 * classes, and the data they produce lives in pagedArticles: one list that mixes section headers
 * (group types 1 and 2) with article rows. ArticleAdapter renders that list by index, and row
 * positions, playState and a MediaItem's last position all refer to those same indexes. Playback
 * goes through the shared PoemPlayController: playArticle and startPlayback record the row in
 * playState, and refreshPlayingItem later redraws that row when a player state arrives. Praise
 * results and a local delete broadcast edit pagedArticles in place and then refresh the adapter.
 * onCreate needs a positive "_id" extra, or the screen closes before views are bound or any
 * request is sent.
 */
package com.kk.poem.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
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

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.dao.PoemDao;
import com.kk.poem.history.cache.PoemCache;
import com.kk.poem.history.cache.PushTokenHolder;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.image.RequestQueueHolder;
import com.kk.poem.media.MediaItem;
import com.kk.poem.media.PlayStateListener;
import com.kk.poem.media.PoemPlayController;
import com.kk.poem.net.DataCache;
import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.net.request.PoemArticleListRequest;
import com.kk.poem.presenter.PraiseCallback;
import com.kk.poem.presenter.PraisePresenter;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.ShareManager;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.CircleImageView;
import com.kk.poem.view.MultiListView;
import com.kk.poem.view.ShareDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 诗词朗读音频列表页
 */
public class PoemRecordArticleListActivity extends BaseActivity implements View.OnClickListener, PraiseCallback {

    private static final String TAG = "PoemRecordArticleList";
    
    /**
     * Message code that ArticleHandler answers by calling resetAndReload, which stops playback and
     * requests page 1 again; ArticleHandler ignores any other code.
     */
    private static final int MSG_RELOAD = 100;
    private Button startButton;
    
    private TextView firstText;
    //为了开始朗读能正确打开录制页，保存进页面的诗词参数{
    int poemId;
    String poemName;
    private String poemAuthor;
    private String poemContent;
    //}
    View startLayout;
    TextView emptyTextView;
    MultiListView listView;
    private ImageButton backButton;
    private TextView titleView;
    /**
     * Both loadTopArticles and loadPage append this path to the same host, so the top-two request
     * and the paged request differ only in their sort, pageNo and pageSize parameters.
     */
    private final String audioListPath = "api/audio/list.do";
    //分组headerView类型
    int groupTypeFirst = 1;
    int groupTypeSecond = 2;
    //itemView类型：分组headerView
    private final int itemTypeGroup = 0;
    private final int itemTypeArticle = 1;
    private final int spareTypeOne = 2;
    private final int spareTypeTwo = 3;
    List<PoemArticle> articleItems;
    ArticleAdapter adapter;
    ArticleHandler handler;
    FloatPlayerViews floatViews;
    ShareManager shareManager;
    /**
     * Page number passed to loadPage. resetAndReload sets it to 1, and loadNextPage requests
     * whatever value it holds at that moment.
     */
    int currentPage;
    /**
     * Sent as the sort parameter on paged requests, while loadTopArticles hard-codes sort 1 for
     * its two-row request.
     */
    private int sortOrder = 2;

    //朗读音频列表缓存集合
    LinkedList<PoemArticle> pagedArticles = new LinkedList<PoemArticle>();
    /**
     * Supplies the tag set on every list request and the loadedPages collection that
     * resetAndReload clears. onDestroy cancels queued requests by this same tag.
     */
    DataCache netClient = new DataCache();
	private DeleteArticleReceiver deleteReceiver;
	/**
	 * Taken from the "param_poem_open_flag" extra. When it is true, the start button only closes
	 * this screen instead of first opening the recording page.
	 */
	private boolean poemOpenFlag;

    //操作播放器变量的处理类
    private PoemPlayController player;
    /**
     * Set once in onCreate and not changed elsewhere in this class. When true, toasts, group
     * names, content and poem titles pass through textConverter.unmapString before display.
     */
    boolean traditionalMode;
    FontConverter textConverter;
    PraisePresenter textPresenter;

    /**
     * Looks up local poem records by id, both for the title fallback in onCreate and for each
     * row's poem name in getView. Its listener is fetchListener.
     */
    private PoemCache articleFetcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before initViews so the title can be shown, and the font table is
        // loaded before anything calls unmapString. initViews must run before
        // applyFitsSystemWindows, because that method writes titleView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_poem_record_article_list);

        poemId = getIntent().getIntExtra("_id", 0);
        // Without a valid poem id none of the requests can be built. The method returns before the
        // receiver is registered, which is why unregisterDeleteReceiver checks for null.
        if (poemId <= 0) {
            Logger3.debug();
            finish();
            return;
        }

        // The same four extra keys are sent onward by openRecordPage, so the recording page
        // receives the poem exactly as this screen did.
        poemName = getIntent().getStringExtra("pick_background_param_poem_mingcheng");
        poemAuthor = getIntent().getStringExtra("pick_background_param_poem_author");
        poemContent = getIntent().getStringExtra("pick_background_param_poem_content");
        poemOpenFlag = getIntent().getBooleanExtra("param_poem_open_flag", false);
        
        handler = new ArticleHandler(this);
        textConverter = FontConverter.getInstance(getApplicationContext());
        try {
            // A failed table load is only reported and the screen still opens. Later unmapString
            // calls then depend on whatever state FontConverter is left in.
            textConverter.loadTable();
        } catch (IOException e) {
            // The top frame of a fresh Throwable is this method, so the report names the file and
            // position where the load failed.
            StackTraceElement stackElement = new Throwable().getStackTrace()[0];
            ErrorLogger.reportError(stackElement.getFileName()+":"+stackElement.getLineNumber(), e.toString());
        }

        initViews();
        // traditionalMode follows the traditional-script setting (NetworkUtils2), and in that mode
        // strings are passed through unmapString before display.
        if (NetworkUtils2.isWifi(this.getApplicationContext())) {
            traditionalMode = true;
            applyFitsSystemWindows(true);
        } else {
            traditionalMode = false;
            applyFitsSystemWindows(false);
        }
        shareManager = new ShareManager(this);
        player = PoemPlayController.getInstance(getApplicationContext());
        player.setSilent(true);
        // Created before the fallback below, because getPoem is called on it there.
        articleFetcher = new PoemCache(this);
        articleFetcher.setListener(fetchListener);

        // When no name was passed, the title of the local poem record is used instead. This is the
        // name later given to MediaItem, the detail page and the recording page; titleView already
        // holds the text set by applyFitsSystemWindows above.
        if (TextUtils.isEmpty(poemName)) {
            PoemDao.PoemRecord poemModel = articleFetcher.getPoem(poemId);
            if (poemModel != null && !TextUtils.isEmpty(poemModel.title))
                poemName = poemModel.title;
        }

        // Paired with unregisterDeleteReceiver in onDestroy.
        registerDeleteReceiver();	
        
        //加载首页朗读音频列表
        refreshData();
        ScreenBrightness.applySavedBrightness(this);
    }

    /**
     * The list's refresh, item-click and scroll listeners are separate classes that each hold this
     * activity and call back into its package-private methods.
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.image_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.poem_record_list_title);
        // poemName may still be empty here. applyFitsSystemWindows overwrites this text shortly
        // after in onCreate.
        if (!TextUtils.isEmpty(poemName)) {
            titleView.setText(poemName);
        }
        listView = (MultiListView) findViewById(R.id.poem_record_article_list);
        listView.setOnRefreshListener(new RecordArticleListRefreshListener(this));
        listView.setOnItemClickListener(new RecordArticleItemClickListener(this));
        listView.setUserOnScrollListener(new RecordArticleScrollListener(this));
        adapter = new ArticleAdapter();
        listView.setAdapter(adapter);

        emptyTextView = (TextView) findViewById(R.id.emptyView);
        // With the empty view attached, the ListView shows emptyTextView whenever the adapter
        // reports zero entries, for example after removeArticle clears pagedArticles.
        listView.setEmptyView(emptyTextView);
        startLayout = findViewById(R.id.record_empty_start_layout);
        firstText = (TextView) findViewById(R.id.record_first_text);
        startButton = (Button) findViewById(R.id.record_start_btn);
        startButton.setOnClickListener(this);

        // Groups the bottom playing-info layer so the play, stop and animation methods reach its
        // views through one field.
        floatViews = new FloatPlayerViews();
        floatViews.floatView = findViewById(R.id.record_float_layout);
        floatViews.floatTitle = (TextView) findViewById(R.id.record_float_title);
        floatViews.floatAuthor = (TextView) findViewById(R.id.record_float_author);
        floatViews.floatPlayingImg = (ImageView) findViewById(R.id.record_float_playing_img);
        floatViews.floatPlayButton = (ImageButton) findViewById(R.id.record_float_play_btn);
        floatViews.floatStopButton = (ImageButton) findViewById(R.id.record_float_stop_btn);
        
        floatViews.floatPlayButton.setOnClickListener(this);
        floatViews.floatStopButton.setOnClickListener(this);

        TypefaceManager.applyTypeface(this.getApplicationContext(), titleView,
                emptyTextView,  startButton, firstText, floatViews.floatTitle, floatViews.floatAuthor);
    }
    /**
     * 点赞结果回调方法
     * @param errCode 1：失败
     */
    @Override
    public void onFailure(int errCode) {
        // Only error code 1 produces a toast. Any other code is ignored without feedback.
        if (errCode == 1) {
            String text = getString(R.string.bbs_praise_failed);
            showToast(traditionalMode ? textConverter.unmapString(text): text);
        }
    }
    /**
     * 点赞状态回调方法
     * @param type 1：点赞，-1：取消点赞
     * @param clickItem 列表操作的item的位置
     */
    @Override
    public void onSuccess(int type, int clickItem) {
        // Forwards the row index and direction to updatePraise, which edits that row in place.
        updatePraise(clickItem, type);
    }
    
    /**
     * 点赞或者取消点赞时更新列表操作的item的数据
     * @param clickItem 列表操作的item的位置
     * @param type 1：点赞，-1：取消点赞
     */
    private void updatePraise(int clickItem, int type) {
        // Out-of-range indexes are ignored. Liking first clamps a negative count to 0 and then
        // adds one, so -3 becomes 1. Unliking subtracts one but never goes below 0, so 5 becomes 4
        // and 0 stays 0. Any other type value leaves the row unchanged, but the list is still
        // refreshed.
        if (clickItem >= 0 && clickItem < pagedArticles.size()) {
            PoemArticle poemArticle = pagedArticles.get(clickItem);
            if (type == 1) {
                poemArticle.setPraiseStatus(1);
                int count = poemArticle.getPraise();
                if (count < 0)
                    count = 0;
                poemArticle.setPraise(++count);
            } else if (type == -1) {
               poemArticle.setPraiseStatus(0);
               int count = poemArticle.getPraise();
               poemArticle.setPraise(--count >=0 ? count :0);
            }
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * 显示分享和删除操作对话框
     * @param clickItem 列表操作的item的位置
     */
    final void showArticleDialog(int clickItem) {
    	// Connectivity is checked first, so an offline tap shows the toast even on a header row or
    	// an out-of-range index.
    	if (!NetworkUtils.isConnected(this)) {
            showToast2(R.string.network_disabled);
            return;
        }
        PoemArticle articleItem = null;
        if (clickItem >= 0 && clickItem < pagedArticles.size()) {
            articleItem = pagedArticles.get(clickItem);
        }
        if (articleItem == null)
            return;
        //分享和删除对话框不会显示在标题item上
        if (articleItem.getGroupType() == groupTypeFirst
                || articleItem.getGroupType() == groupTypeSecond)
            return;

        // The dialog listener receives only the article id and nickname, not the row index.
        String articleId = articleItem.getArticleId();
        String nickname = articleItem.getCreatedNickname();
        ShareDialog dialog = new ShareDialog(this);
        dialog.setListener(new ShareDialogListener(this, articleId, nickname));
        dialog.show();
    }

    /**
     * 列表中是否已有第二类分组标题
     */
    final boolean containsSecondGroup() {
        // Linear scan over every entry, returning at the first second-group header.
        for (PoemArticle article : pagedArticles) {
            if (article.getGroupType() == groupTypeSecond) {
                return true;
            }
        }
        return false;
    }

    /**
     * 请求列表首页的两条数据
     */
    private void loadTopArticles() {
        // Requests page 1 with page size 2 and sort 1. The uuid parameter is added only when a
        // registration id is available. Results go to RecordHotArticleCallback and errors to
        // RecordArticleErrorListener.
        String url = StringUtil.setUrlParam("http://forum.example/" + audioListPath,"poemId",String.valueOf((poemId)));
        String uuid = PushTokenHolder.getRegistrationId2(getApplicationContext());
        if (!TextUtils.isEmpty(uuid)) {
            url = StringUtil.setUrlParam(url, "uuid", uuid);
        }
        url = StringUtil.setUrlParam(url, "sort", String.valueOf(1));
        url = StringUtil.setUrlParam(url, "pageNo", "1");
        url = StringUtil.setUrlParam(url, "pageSize", "2");
        PoemArticleListRequest request = new PoemArticleListRequest(url, new RecordHotArticleCallback(this),
                new RecordArticleErrorListener(this));
        // Every list request carries netClient.tag so onDestroy can cancel them all
        // together on the main queue.
        request.setTag(netClient.tag);
        request.enqueue();
    }
    /**
     * 重新请求列表数据
     */
    final void refreshData() {
        // Only the top-two request is issued here. The paged list comes from resetAndReload or
        // loadNextPage.
        loadTopArticles();
    }
    /**
     * 重置列表
     */
    private void resetAndReload() {
        // Playback is stopped before the list is rebuilt, so playState and the player's stored row
        // index do not point at rows that are about to change.
        if (player != null)
            stopPlayer();
        netClient.loadedPages.clear();
        currentPage = 1;
        loadPage(currentPage, true);
    }

    /**
     * 请求列表数据
     * @param page 页码
     * @param onlyMe 传给结果回调的标记
     */
    private void loadPage(int page, boolean onlyMe) {
        // Builds the same URL as loadTopArticles, but with sortOrder and a page size of 10. The
        // page number goes to both the result callback and the error listener so each knows which
        // page it is handling; onlyMe is passed through unchanged.
        String url = StringUtil.setUrlParam("http://forum.example/" + audioListPath,"poemId",String.valueOf((poemId)));
        String uuid = PushTokenHolder.getRegistrationId2(getApplicationContext());
        if (!TextUtils.isEmpty(uuid)) {
            url = StringUtil.setUrlParam(url, "uuid", uuid);
        }
        url = StringUtil.setUrlParam(url, "sort", String.valueOf(sortOrder));
        url = StringUtil.setUrlParam(url, "pageNo", "" + page);
        url = StringUtil.setUrlParam(url, "pageSize", "10");
        PoemArticleListRequest request = new PoemArticleListRequest(url, new RecordArticlePageCallback(this, onlyMe,page),
                new RecordArticlePageErrorListener(this, page));
        request.setTag(netClient.tag);
        request.enqueue();
    }

    /**
     * 加载下一页
     */
     final void loadNextPage() {
        // Requests the value currentPage holds now, with onlyMe true; this method does not change
        // currentPage itself.
        loadPage(currentPage, true);
    }

    /**
     * 暂停播放
     */
    private void pausePlayback() {
        if (player != null)
            player.pause();
    }

    /**
     * 继续播放
     */
    private void resumePlayback() {
        if (player != null)
            player.resume();
    }

    /**
     * 开启播放
     * @param articleItem 播放的诗词朗读音频item
     * @param clickItem 列表操作的item的位置
     */
    private void startPlayback(PoemArticle articleItem, int clickItem) {
        // Setting an empty playlist first means queuePlay plays only this one item. The row index
        // is stored on the MediaItem and in playState, so refreshPlayingItem and getView can find
        // the row without searching by URL. State 99 is the same value resetPlayState uses, and it
        // stays until refreshPlayingItem stores a newer state.
        if (articleItem == null || TextUtils.isEmpty(articleItem.getAudio()))
            return;
        
        player.setPlaylist(new ArrayList<MediaItem>(0));
        MediaItem mediaItem = new MediaItem(poemId, poemName, articleItem.getAudio());
        mediaItem.setLastPosition(clickItem);//保存列表item的位置
        playState.article = articleItem;
        playState.state = 99;
        playState.position = clickItem;
        player.queuePlay(mediaItem);
    }

    /**
     * 重置播放状态信息
     */
    final void resetPlayState() {
        // Position -1 matches no adapter position, so getView draws every row with the plain play
        // icon afterwards.
        playState.position = -1;
        playState.state = 99;
        playState.article = null;
    }

    private void stopPlayer() {
        if (player != null)
            player.stop();
    }

    /**
     * 播放item
     * @param articleItem 播放的诗词朗读音频item
     * @param clickItem 列表操作的item的位置
     */
    void playArticle(PoemArticle articleItem, int clickItem) {
        // Rows with no audio URL are ignored, so tapping them does nothing.
        if (articleItem == null || TextUtils.isEmpty(articleItem.getAudio()))
            return;

        // Same URL: states 101 and 102 pause and state 103 resumes, and both paths return without
        // touching the float layer. Any other state on the same URL falls through and restarts the
        // item. A different URL clears playState and stops the player first.
        if (player.isPlayerActive()) {
            MediaItem mediaItem = player.getCurrentPoem();
            if (mediaItem != null) {
                if (mediaItem.getUrl().equals(articleItem.getAudio())) {
                    //同一音频：播放中则暂停，暂停中则继续
                    if (player.getPlayState() == 101
                            || player.getPlayState() == 102) {
                        pausePlayback();
                        return;
                    } else if (player.getPlayState() == 103) {
                        resumePlayback();
                        return;
                    }
                } else {
                    resetPlayState();
                    stopPlayer();
                }
            }
        } else {
            // When the player is inactive and reports state 100, the tap is dropped and nothing
            // restarts.
            if (player.getPlayState() == 100)
                return;
        }

        // The float layer and its frame animation are hidden before a new item starts. An offline
        // device gets a toast instead of playback.
        stopFloatAnimation();
        floatViews.floatView.setVisibility(View.GONE);
        if (NetworkUtils.isConnected(this)) {
            startPlayback(articleItem, clickItem);
        } else {
            showToast2(R.string.network_disabled);
        }
    }
    /**
     * 跳转评论详情页 
     * @param article 显示评论气泡的诗词朗读音频item
     * @param openBubble 是否显示评论气泡
     */
    void openArticleDetail(PoemArticle article, boolean openBubble) {
        // Playback stops before the detail page opens. poemId is written onto the parcelled
        // article so the detail page receives it with the row, and the open flag is sent as false
        // whatever this screen received.
        stopPlayer();
        article.setPoemId(poemId);
        Intent intent = new Intent(this, PoemArticleDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("param_poem_article", article);
        bundle.putString("param_poem_name", poemName);
        bundle.putBoolean("param_poem_article_open_comment", openBubble);
        bundle.putBoolean("param_poem_open_flag", false);
        intent.putExtras(bundle);
        startActivity(intent);
        ErrorLogger.onEvent(this, "poem_record_comment_click");
    }
    /**
     * 移除删除的item
     * @param articleId 被删除的音频文章id
     */
	private void removeArticle(String articleId) {
		// Scans from the end so that removing an entry does not shift the indexes still to be
		// visited; this lets every copy of a repeated id be removed in one pass. Header entries
		// are skipped.
		if (TextUtils.isEmpty(articleId)
				|| pagedArticles.isEmpty())
			return;
		boolean hasRemove = false;
		int size = pagedArticles.size() - 1;
		for (int i = size; i > 0; i--) {
			PoemArticle item = pagedArticles.get(i);
			if (item.getGroupType() == groupTypeFirst
					|| item.getGroupType() == groupTypeSecond)
				continue;
			if (item.getArticleId().equals(articleId)) {
				//连续删除多条重复数据
				pagedArticles.remove(i);
				hasRemove = true;
			}
		}
		if (hasRemove) {
			//只剩一条并且是标题数据，需要将标题也删除
			if (pagedArticles.size() == 1) {
				if (pagedArticles.get(0).getGroupType() == groupTypeSecond) {
					pagedArticles.clear();
					adapter.notifyDataSetChanged();
				}
			} else if (pagedArticles.size() > 1) {
				//两个标题数据中间没有item数据，需要删除一个标题
				int count = pagedArticles.size();
				int indexFirst = -1;
				int indexSecond =-1;
				for (int i = 0; i < count; i++) {
					PoemArticle item = pagedArticles.get(i);
					if (item.getGroupType() == groupTypeFirst) {
						indexFirst = i;
					}
					if (item.getGroupType() == groupTypeSecond) {
						indexSecond = i;
					}
					if (indexFirst >= 0 && indexSecond >= 0)
						break;
				}
				if (indexFirst >= 0 && indexSecond > 0
						&& indexSecond > indexFirst
						&& (indexFirst + 1 == indexSecond)) {
					pagedArticles.remove(indexFirst);
				}
				adapter.notifyDataSetChanged();
			} 
		}
	}
    /**
     * 列表item播放按钮的状态
     * @param state 播放器状态
     * @param holder item view
     */
    private void updateItemPlayIcon(int state, ArticleViewHolder holder) {
        // State 101 shows the pause icon and state 100 hides the button behind the progress bar.
        // State 103, and any other state, shows the play icon.
        if (state == 101) {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.playButton.setImageResource(R.drawable.record_article_list_pause_slt);
            holder.playLoadingBar.setVisibility(View.GONE);
        } else if (state == 100) {
            holder.playButton.setVisibility(View.GONE);
            holder.playLoadingBar.setVisibility(View.VISIBLE);
        } else if (state == 103) {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.playButton.setImageResource(R.drawable.record_article_list_play_slt);
            holder.playLoadingBar.setVisibility(View.GONE);
        } else {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.playButton.setImageResource(R.drawable.record_article_list_play_slt);
            holder.playLoadingBar.setVisibility(View.GONE);
        }
    }
    /**
     * 刷新列表播放item 状态
     * @param mediaItem 当前播放的音频
     * @param state 播放器状态
     */
    void refreshPlayingItem(MediaItem mediaItem, int state) {
        // A last position of -1 means a search by audio URL that takes the first matching entry;
        // any other value is used directly as the index. The state is saved in playState even when
        // the row is off screen, so getView applies it once the row scrolls into view.
        if (mediaItem == null
                || TextUtils.isEmpty(mediaItem.getUrl())
                || pagedArticles.isEmpty())
            return;
        int t = -1;
        if (mediaItem.getLastPosition() == -1) {
            int size = pagedArticles.size();
            for (int i=0; i < size; i++) {
                PoemArticle articleItem = pagedArticles.get(i);
                if (mediaItem.getUrl().equals(articleItem.getAudio())) {
                    t = i;
                    break;
                }
            }
        } else {
            t = mediaItem.getLastPosition();
        }
        if (t < 0 || t >= pagedArticles.size())
            return;
        playState.state = state;
        //为当前列表lastVisible考虑，需要减去headerView的数量
        int firstVisiblePosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        int lastVisiblePosition = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
        if (t >= firstVisiblePosition && t<= lastVisiblePosition) {
            View v = listView.getChildAt(t - firstVisiblePosition);
            ArticleViewHolder holder = (ArticleViewHolder) v.getTag();
            if (holder != null) {
                updateItemPlayIcon(state,holder);
            } else {
                Logger3.debug();
            }
        }
    }

    class FloatPlayerViews {
        View floatView;
        TextView floatTitle;
        TextView floatAuthor;
        ImageView floatPlayingImg;
        ImageButton floatStopButton;
        ImageButton floatPlayButton;

        private FloatPlayerViews() {
        }
    }
    /**
     * 开启底部显示播放信息浮层动画
     */
     final void startFloatAnimation() {
        // Starts only while the indicator is hidden, so repeated calls do not restart the frame
        // animation. The image's drawable must be an AnimationDrawable for the cast to succeed.
        if (floatViews.floatPlayingImg != null && floatViews.floatPlayingImg.getVisibility() == View.GONE) {
            AnimationDrawable frameAnimation =
                    (AnimationDrawable) floatViews.floatPlayingImg.getDrawable();
            frameAnimation.start();
            floatViews.floatPlayingImg.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 关闭底部显示播放信息浮层动画
     */
     final void stopFloatAnimation() {
        // Mirrors startFloatAnimation: it acts only while the indicator is visible, so calling it
        // twice is harmless.
        if (floatViews.floatPlayingImg != null && floatViews.floatPlayingImg.getVisibility() == View.VISIBLE) {
            AnimationDrawable frameAnimation =
                    (AnimationDrawable) floatViews.floatPlayingImg.getDrawable();
            frameAnimation.stop();
            floatViews.floatPlayingImg.setVisibility(View.GONE);
        }
    }
    /**
     * 更新浮层播放或停止按钮状态
     */
     final void updateFloatPlayButton(int state) {
        // State 101 shows the pause icon, and every other state shows play. States 104 and 99 also
        // hide a visible float layer with the scale-out animation; other states leave the layer as
        // it is.
        if (state == 101) {
            floatViews.floatPlayButton.setImageResource(R.drawable.record_article_list_float_pause_slt);
        } else {
            floatViews.floatPlayButton.setImageResource(R.drawable.record_article_list_float_play_slt);
            if ((state == 104 || state == 99)
                    && floatViews.floatView.getVisibility() == View.VISIBLE){
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.scaleimage_out);
                floatViews.floatView.setAnimation(animation);
                floatViews.floatView.setVisibility(View.GONE);
                animation.startNow();
            }
        }
    }

    /**
     * Static, and holding only a weak reference, so queued messages do not keep a destroyed
     * activity alive. A message that arrives after collection is dropped.
     */
    static class ArticleHandler extends Handler{
        private WeakReference<PoemRecordArticleListActivity> activityRef;
        public ArticleHandler(PoemRecordArticleListActivity activity){
            activityRef = new WeakReference<PoemRecordArticleListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final PoemRecordArticleListActivity activity = activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                case MSG_RELOAD:
                    activity.resetAndReload();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Delivered through LocalBroadcastManager, so it receives only broadcasts sent inside this app
     * process, on the main thread. Broadcasts with an empty id are ignored.
     */
    private class DeleteArticleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if (intent.getAction().equals("com.kk.poem.action.broadcast_delete_poem_article")) {
        		String articleId = intent.getStringExtra("param_poem_article_id");
        		if (!TextUtils.isEmpty(articleId))
        			removeArticle(articleId);
        	}
        }
    }

    private void registerDeleteReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kk.poem.action.broadcast_delete_poem_article");
        deleteReceiver = new DeleteArticleReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteReceiver, filter);
    }

    private void unregisterDeleteReceiver() {
        // The null check covers the early-finish path in onCreate, where the receiver was never
        // created but onDestroy still runs.
        if (deleteReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteReceiver);
        }
    }
    /**
     * 列表item按钮的操作类型和位置
     */
    class ArticleTag {
        public static final int TAG_PLAY = 10;
        public static final int TAG_SHARE = 11;
        public static final int TAG_PRAISE = 12;
        public static final int TAG_COMMENT = 13;
        int tag;
        int position;

        public ArticleTag(int tag, int position) {
            this.tag = tag;
            this.position = position;
        }
    }

    private class GroupViewHolder{
        TextView groupText;
    }
    /**
     * 列表item的控件缓存
     */
    private class ArticleViewHolder {
        CircleImageView portraitView;
        TextView nicknameView;
        TextView timeView;
        ImageView playButton;
        ProgressBar playLoadingBar;
        TextView contentView;
        TextView poemNameView;
        TextView playCountView;
        ImageView shareButton;
        TextView commentCountButton;
        TextView praiseCountView;
    }

    /**
     * Uses two view types, header and article. Their ids, 0 and 1, must stay below
     * getViewTypeCount's value of 2, or the ListView cannot recycle views.
     */
    class ArticleAdapter extends BaseAdapter {
        private final int typeGroup = 0;
        private final int typeArticle = 1;

        /**
         * The constructor already sets both fields, so the two assignments after it store the same
         * values again.
         */
        private ArticleTag createTag(int tag, int position) {
            ArticleTag articleTag = new ArticleTag(tag, position);
            articleTag.tag = tag;
            articleTag.position = position;
            return articleTag;
        }

        /**
         * No bounds check is done here; callers pass positions from the ListView or from indexes
         * already range-checked.
         */
        public PoemArticle getArticle(int position) {
            return pagedArticles.get(position);
        }

        @Override
        public int getCount() {
            return pagedArticles.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return getArticle(position);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            PoemArticle article = getArticle(position);
            if (article.getGroupType() == groupTypeFirst || article.getGroupType() == groupTypeSecond)
                return typeGroup;
            else
                return typeArticle;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // New article views get a holder, ArticleTag objects on the four buttons, and the
            // shared itemClickListener. Recycled views reuse the holder and tags already stored on
            // them.
            GroupViewHolder groupViewHolder = null;
            ArticleViewHolder articleViewHolder = null;
            int type = getItemViewType(position);
            if (convertView == null) {
                switch (type) {
                    case typeGroup:
                        groupViewHolder = new GroupViewHolder();
                        convertView = getLayoutInflater().inflate(R.layout.item_poem_article_group, parent, false);
                        groupViewHolder.groupText = (TextView) convertView.findViewById(R.id.group_text);
                        TypefaceManager.applyTypeface(getApplicationContext(), groupViewHolder.groupText);
                        convertView.setTag(groupViewHolder);
                        break;

                    case typeArticle:
                        articleViewHolder = new ArticleViewHolder();
                        convertView = getLayoutInflater().inflate(R.layout.item_poem_record_article, parent, false);
                        articleViewHolder.portraitView = (CircleImageView) convertView.findViewById(R.id.record_article_portrait);
                        articleViewHolder.nicknameView = (TextView) convertView.findViewById(R.id.record_article_nickname);
                        articleViewHolder.timeView = (TextView) convertView.findViewById(R.id.record_article_time);
                        articleViewHolder.playButton = (ImageView) convertView.findViewById(R.id.record_play_btn);
                        articleViewHolder.playLoadingBar = (ProgressBar) convertView.findViewById(R.id.record_play_loading_progressbar);
                        articleViewHolder.poemNameView = (TextView) convertView.findViewById(R.id.record_article_poem_name);
                        articleViewHolder.contentView = (TextView) convertView.findViewById(R.id.record_article_content);
                        articleViewHolder.playCountView = (TextView) convertView.findViewById(R.id.record_article_play_count_text);
                        articleViewHolder.commentCountButton = (TextView) convertView.findViewById(R.id.record_article_comment_count_btn);
                        articleViewHolder.praiseCountView = (TextView) convertView.findViewById(R.id.record_article_praise_count_text);
                        articleViewHolder.shareButton = (ImageView) convertView.findViewById(R.id.record_article_share_btn);
                        ArticleTag playListener = createTag(ArticleTag.TAG_PLAY, position);
                        articleViewHolder.playButton.setTag(playListener);
                        ArticleTag shareListener = createTag(ArticleTag.TAG_SHARE, position);
                        articleViewHolder.shareButton.setTag(shareListener);
                        ArticleTag praiseListener = createTag(ArticleTag.TAG_PRAISE, position);
                        articleViewHolder.praiseCountView.setTag(praiseListener);
                        ArticleTag commentTag = createTag(ArticleTag.TAG_COMMENT, position);
						articleViewHolder.commentCountButton.setTag(commentTag);
                        

                        articleViewHolder.playButton.setOnClickListener(itemClickListener);
                        articleViewHolder.shareButton.setOnClickListener(itemClickListener);
                        articleViewHolder.praiseCountView.setOnClickListener(itemClickListener);
                        articleViewHolder.commentCountButton.setOnClickListener(itemClickListener);
                        TypefaceManager.applyTypeface(getApplicationContext(),
                                articleViewHolder.nicknameView,
                                articleViewHolder.timeView,
                                articleViewHolder.commentCountButton,
                                articleViewHolder.praiseCountView,
                                articleViewHolder.contentView,
                                articleViewHolder.poemNameView,
                                articleViewHolder.playCountView);
                        convertView.setTag(articleViewHolder);
                        break;
                }
            } else {
                switch (type) {
                    case typeGroup:
                        groupViewHolder = (GroupViewHolder) convertView.getTag();
                        break;
                    case typeArticle:
                        articleViewHolder = (ArticleViewHolder) convertView.getTag();
                        break;
                }
            }
            // Header rows set only the group name, converted when traditionalMode is on.
            String text = null;
            Drawable drawable = null;
            PoemArticle articleItem = getArticle(position);
            switch (type) {
                case typeGroup:
                    if (articleItem.getGroupType() != groupTypeFirst
                            && articleItem.getGroupType() != groupTypeSecond)
                        break;
                    text = articleItem.getGroupName();
                    if (traditionalMode)
                        text = textConverter.unmapString(text);
                    groupViewHolder.groupText.setText(text);
                    break;
                case typeArticle:
                    articleViewHolder.nicknameView.setText(articleItem.getCreatedNickname());
                    // Uses getCreatedSportrait when it is non-empty; otherwise
                    // appendThumbnailSuffix is applied to getCreatedPortrait. The launcher icon is
                    // the placeholder image.
                    String portrait = !TextUtils.isEmpty(articleItem.getCreatedSportrait())
                            ? articleItem.getCreatedSportrait()
                            : ImageLoaderHelper.appendThumbnailSuffix(articleItem.getCreatedPortrait());
                    ImageLoaderHelper.getInstance(getApplicationContext())
                            .displayCircleImage(portrait, articleViewHolder.portraitView, R.drawable.ic_launcher);
                    text = CommonUtils.formatRelativeTime(articleItem.getCreatedTime(), getApplicationContext());
                    articleViewHolder.timeView.setText(text);
                    // Only the row stored in playState reflects the player. Every other row is
                    // reset to the play icon, which clears any pause icon or spinner a recycled
                    // view still shows from another row.
                    if (position == playState.position) {//保存当前列表的播放状态
                        if (playState.state == 101) {
                            articleViewHolder.playButton.setVisibility(View.VISIBLE);
                            articleViewHolder.playButton.setImageResource(R.drawable.record_article_list_pause_slt);
                            articleViewHolder.playLoadingBar.setVisibility(View.GONE);
                        } else if (playState.state == 100) {
                            articleViewHolder.playButton.setVisibility(View.GONE);
                            articleViewHolder.playLoadingBar.setVisibility(View.VISIBLE);
                        } else {
                            articleViewHolder.playButton.setVisibility(View.VISIBLE);
                            articleViewHolder.playButton.setImageResource(R.drawable.record_article_list_play_slt);
                            articleViewHolder.playLoadingBar.setVisibility(View.GONE);
                        }
                    } else {
                        articleViewHolder.playButton.setVisibility(View.VISIBLE);
                        articleViewHolder.playButton.setImageResource(R.drawable.record_article_list_play_slt);
                        articleViewHolder.playLoadingBar.setVisibility(View.GONE);
                    }

                    String content = articleItem.getContent();
                    if (traditionalMode)
                        content = textConverter.unmapString(content);
                    articleViewHolder.contentView.setText(content);

                    // The poem name is looked up per row from local records by the row's own
                    // poemId. It is set to empty when the record or title is missing, so a
                    // recycled view does not show a stale name.
                    PoemDao.PoemRecord poemModel = articleFetcher.getPoem(articleItem.getPoemId());
                    if (poemModel != null) {
                        if (!TextUtils.isEmpty(poemModel.title)) {
                            text = poemModel.title;
                            if (traditionalMode)
                                text = textConverter.unmapString(text);
                            articleViewHolder.poemNameView.setText(text);
                        } else
                            articleViewHolder.poemNameView.setText("");
                    } else
                        articleViewHolder.poemNameView.setText("");
                    // Inserts the article's view count into the record_play_count format string.
                    text = String.format(getString(R.string.record_play_count), articleItem.getView());
                    articleViewHolder.playCountView.setText(text);
                    articleViewHolder.praiseCountView.setText(String.valueOf(articleItem.getPraise()));
                    if (articleItem.getPraiseStatus() == 1) {
                        drawable = getResources().getDrawable(R.drawable.poem_like_pressed);
                    } else {
                        drawable = getResources().getDrawable(R.drawable.poem_like_normal);
                    }
                    // setCompoundDrawables draws nothing unless the drawable has bounds, so they
                    // are set to its minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    articleViewHolder.praiseCountView.setCompoundDrawables(drawable, null, null, null);
                    articleViewHolder.commentCountButton.setText(String.valueOf(articleItem.getComment()));
                    //缓存当前列表的状态变量
                    ArticleTag playListener = (ArticleTag) articleViewHolder.playButton.getTag();
                    playListener.tag = ArticleTag.TAG_PLAY;
                    playListener.position = position;
                    ArticleTag shareListener = (ArticleTag) articleViewHolder.shareButton.getTag();
                    shareListener.tag = ArticleTag.TAG_SHARE;
                    shareListener.position = position;
                    ArticleTag praiseListener = (ArticleTag) articleViewHolder.praiseCountView.getTag();
                    praiseListener.tag = ArticleTag.TAG_PRAISE;
                    praiseListener.position = position;
                    ArticleTag commentTag = (ArticleTag) articleViewHolder.commentCountButton.getTag();
                    commentTag.tag = ArticleTag.TAG_COMMENT;
                    commentTag.position = position;
                    break;
            }

            return convertView;
        }

        private ArticleAdapter(){
            super();
        }
    }
    /**
     * 列表播放状态的缓存变量
     */
    class PlayState {
        /**
         * Fields start at Java defaults: position 0, state 0 and article null. Until startPlayback
         * or resetPlayState runs, row 0 matches and state 0 falls into getView's play-icon branch.
         */
        int position;
        int state;
        PoemArticle article;

        private PlayState() {
        }
    }

    PlayState playState = new PlayState();

    /**
     * 列表操作监听回调方法：播放按钮、分享按钮、点赞按钮、评论按钮
     */
    private View.OnClickListener itemClickListener = new RecordArticleClickListener(this);

    /**
     * Attached to articleFetcher in onCreate.
     */
    private PoemCache.PoemLoadListener fetchListener = new RecordArticleAudioListener(this);

    /**
     * Attached to the shared player in onResume and cleared when the back button closes the
     * screen.
     */
    private PlayStateListener playerListener = new RecordArticlePlayerListener(this);

    private void applyFitsSystemWindows(boolean traditional){
        // The title comes from poemName, converted when traditionalMode is on. onCreate assigns
        // traditionalMode just before each call, so the conversion matches the current mode.
        String tempTitle = poemName;
        String title = traditionalMode ? textConverter.unmapString(tempTitle) : tempTitle;
        titleView.setText(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share results that come back as activity results are forwarded to shareManager.
        shareManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reattached on every resume, because the back path sets the listener to null and the
        // controller is shared outside this screen.
        if (player != null)
            player.setPlayStateListener(playerListener);
        ErrorLogger.onEvent(this, "poem_record_audio_list_resume");
    }

    @Override
    protected void onDestroy() {
        // Cancelling by tag on the main queue keeps pending list callbacks from reaching this
        // destroyed activity.
        super.onDestroy();
        unregisterDeleteReceiver();
        final com.android.volley.RequestQueue mainQueue = RequestQueueHolder.getMainQueue();
        if (mainQueue != null) {
            mainQueue.cancelAll(netClient.tag);
        }
    }

    @Override
    public void onBackPressed() {
        // Routes hardware back through the back button's handler, so it also stops playback and
        // detaches the player listener before finishing.
        if (backButton != null) {
            backButton.performClick();
        } else {
            super.onBackPressed();
        }
    }

    private void openRecordPage(){
        // Passes on the poem id, name, author and content exactly as this screen received them.
        Intent intent = new Intent(this,PoemRecordActivity.class);
        intent.putExtra("_id", poemId);
        intent.putExtra("pick_background_param_poem_mingcheng", poemName);
        intent.putExtra("pick_background_param_poem_author", poemAuthor);
        intent.putExtra("pick_background_param_poem_content", poemContent);
        startActivity(intent);
    }
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
            case R.id.image_back:
                // The player listener is detached before finish, so the shared controller stops
                // calling into this activity.
                if (player != null) {
                    stopPlayer();
                    player.setPlayStateListener(null);
                }
                finish();
                break;

            case R.id.record_float_stop_btn:
                // Stops the player and hides the float layer at once, without the scale-out
                // animation used in updateFloatPlayButton.
                stopPlayer();
                floatViews.floatView.setVisibility(View.GONE);
                break;

            case R.id.record_float_play_btn:
                // Acts only while the player is active: states 101 and 102 pause, state 103
                // resumes, and any other state does nothing.
                if (player.isPlayerActive()) {
                    if (player.getPlayState() == 101
                            || player.getPlayState() == 102) {
                        pausePlayback();
                    } else if (player.getPlayState() == 103) {
                        resumePlayback();
                    }
                }
                break;
            
            case R.id.record_start_btn:
            	// The recording page opens only when poemOpenFlag is false, but this screen
            	// finishes in both cases.
            	if (!poemOpenFlag)
            		openRecordPage();
            	finish();
            	break;

            default:
                break;
		}
	}
}
