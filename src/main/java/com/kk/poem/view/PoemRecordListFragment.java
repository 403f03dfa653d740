/*
 * Shows a list of recitation recordings as articles, loaded page by page from a configured server
 * URL or first built from the user's local recordings, and plays their audio through the shared
 * PoemPlayController. For a refresh in local mode, the list is cleared and the database is
 * queried; onResult appends the local rows and then calls reloadData, which requests the server
 * pages. ArticleAdapter draws each row from the articles list and the shared playState.
 * syncPlayingItem and the floating-player methods redraw only the row and float views affected by
 * a player state change. A local broadcast removes deleted articles, and all network requests
 * share one tag so that onDestroyView can cancel them together.
 */
package com.kk.poem.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.data.AsyncUserDatabase;
import com.kk.poem.data.BaseTaskExecutor;
import com.kk.poem.dao.PoemDao.PoemRecord;
import com.kk.poem.activity.MineInfoActivity;
import com.kk.poem.activity.NetUserInfoActivity;
import com.kk.poem.activity.PoemArticleDetailActivity;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.bean.LocalRecordInfo;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.history.cache.PoemCache;
import com.kk.poem.history.cache.PushTokenHolder;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.image.RequestQueueHolder;
import com.kk.poem.media.MediaItem;
import com.kk.poem.media.PlayStateListener;
import com.kk.poem.media.PoemPlayController;
import com.kk.poem.net.DataCache;
import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.net.netbean.RelatedUser;
import com.kk.poem.net.request.FocusUserListRequest;
import com.kk.poem.net.request.PoemArticleListRequest;
import com.kk.poem.presenter.PraiseCallback;
import com.kk.poem.presenter.PraisePresenter;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.ShareManager;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.util.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/*
 *
 * 所有古诗跟读消息列表界面，包含精彩推荐和全部
 */

public class PoemRecordListFragment extends BaseFragment implements View.OnClickListener, BaseTaskExecutor.ResultListener, PraiseCallback, RecordUploadDialog.UploadListener, Observer{
	private static final String TAG = "PoemRecordListFragment";
	// 模式定义，默认为网络数据列表
	public static final int MODE_LOCAL = 1;
	public static final int MODE_NET = 2;
	public static final int MODE_MINE = 3;
	private UserInfoStore userInfo;
	private DeleteReceiver deleteReceiver;
	/**
	 * Set through setMode. MODE_MINE shows the author row and timestamp in each item, while
	 * MODE_NET and local mode hide them. With any other value, getView leaves that visibility as
	 * the recycled view had it.
	 */
	public int mode;
	public String baseUrl;
	/**
	 * Each entry is written into the request URL by loadArticles, in the map's insertion order,
	 * before the uuid and paging parameters are added.
	 */
	private LinkedHashMap<String, String> extraParams;
	/**
	 * Only setMode(MODE_LOCAL) sets this to true; nothing in this class sets it back to false.
	 */
	boolean isLocal;//是否是本地跟读记录
	
	/**
	 * When true, article content, poem titles and the praise-failure toast pass through
	 * textConverter.unmapString. onCreate and update can set it either way, while onCreateView can
	 * only switch it on.
	 */
	boolean convertText;
	FontConverter textConverter;
	
	MultiListView listView;
	ArticleAdapter articleAdapter;
	TextView emptyView;
	private boolean showRecommend;
	
	//用于跟读记录删除操作
	private final String deleteUrl = "api/article/delete.do";	
	private final String recommendUrl = "api/reciterecom/list.do";	
		
	//数据相关
	ShareManager resultHandler;
	PraisePresenter dataHelper;
	
	//精彩认读相关
 	private TextView headerUserText;
	private TextView headerHotText;
	private ScrollableGridView headerGridView;
	AuthorAdapter relatedUserAdapter;
	/**
	 * Backing list for AuthorAdapter in the recommendation header; the header exists only when
	 * showRecommend was set before initViews ran.
	 */
	ArrayList<RelatedUser> relatedUsers = new ArrayList<RelatedUser>();
	
	PoemPlayController mediaPlayer;

	/**
	 * Backing list for ArticleAdapter. ViewTag.position, playState.position and the praise and
	 * delete callbacks all index into it, so removing an item shifts every later index.
	 */
	ArrayList<PoemArticle> articles = new ArrayList<PoemArticle>();
	/**
	 * loadArticles checks its loadedPages to skip a page it already holds, and reloadData clears
	 * it. Its tag is set on every request so onDestroyView can cancel them in one call.
	 */
	DataCache requestState = new DataCache();
	/**
	 * Page number that loadMore requests next; reloadData resets it to 1.
	 */
	int pageNo2 = 1;
	
	/**
	 * Resolves a poemId to a PoemRecord, whose title fills the poem name in rows and in queued
	 * media items.
	 */
	PoemCache localRecordLoader;
	
	/**
	 * Shared by getView, startPlayback, resetPlayState and syncPlayingItem to decide which row
	 * shows the pause icon or loading bar.
	 */
	PlayState playState = new PlayState();
	FloatPlayerHolder floatHolder;
		
	/**
	 * view tag
	 */
	class ViewTag {
		/**
		 * Attached to each clickable view in a row so the shared itemClickListener can read which
		 * action was hit and for which list position.
		 */
		public static final int TAG_PLAY = 10;
		public static final int TAG_SHARE = 11;
		public static final int TAG_PRAISE = 12;
		public static final int TAG_COMMENT = 13;
		public static final int TAG_UPLOAD = 14;
		
		int action;
		int position;
		
		public ViewTag(int action, int position) {
			super();
			this.action = action;
			this.position = position;
		}
		
	}
	
	/**
	 * State 101 draws the pause icon, 100 the loading bar, and any other value the play icon.
	 * position starts at 0, so row 0 matches until resetPlayState sets -1, but the default state 0
	 * still draws the plain play icon.
	 */
	class PlayState {
		int position; // 播放位置
		int state; // 播放状态
		PoemArticle article; // 文章

		private PlayState() {
		}
	}
	
	/**
	 * Views of the floating player bar, found once in initViews; its play and stop buttons route
	 * to onClick.
	 */
	class FloatPlayerHolder {
		View floatLayout;
		TextView floatTitle;
		TextView floatAuthor;
		ImageButton floatPlayBtn;
		ImageButton floatStopBtn;
		ImageView floatPlayingImg;

		private FloatPlayerHolder() {
		}
	}
	
	/**
	 * article view holder
	 */
	private class ArticleViewHolder {
		View userInfoLayout;
		CircleImageView portrait;
		TextView nickname;
		TextView timeText;
		View spaceView;
		
		TextView contentText;
		TextView poemNameText;
		TextView uploadButton;
		
		ImageView playButton;
		ProgressBar loadingBar;
		TextView playCountText;
		ImageView shareButton;
		TextView praiseCountText;
		TextView commentCountButton;
	}
	
	/**
	 *  article adapter
	 *
	 */
	class ArticleAdapter extends BaseAdapter {

		private ArticleAdapter() {
		}

		/**
		 * Makes a new tag per view, so each of the five buttons in a row owns a separate mutable
		 * ViewTag that getView can rewrite in place.
		 */
		private ViewTag createTag(int action, int position) {
			ViewTag tag = new ViewTag(action, position);
			return tag;
		}
		
		public PoemArticle getArticle(int position) {
			return articles.get(position);
		}
		
		@Override
		public int getCount() {
			return articles.size();
		}

		@Override
		public Object getItem(int position) {
			return getArticle(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates and wires a row only when no recycled view is given; otherwise it reuses the
		 * holder stored in the view's tag. Every visible field is then reset from the article,
		 * because a recycled row still shows the previous item's values.
		 */
		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			ArticleViewHolder holder = null;
			if (contentView == null) {
				holder = new ArticleViewHolder();
				contentView = getActivity().getLayoutInflater().inflate(R.layout.item_poem_record_article, parent, false);
				holder.userInfoLayout = contentView.findViewById(R.id.userInfoLayout);
				holder.portrait = (CircleImageView) contentView.findViewById(R.id.record_article_portrait);
				holder.nickname = (TextView) contentView.findViewById(R.id.record_article_nickname);
				holder.timeText = (TextView) contentView.findViewById(R.id.record_article_time);
				holder.spaceView = contentView.findViewById(R.id.spaceVew);
				holder.playButton = (ImageView) contentView.findViewById(R.id.record_play_btn);
				holder.loadingBar = (ProgressBar) contentView.findViewById(R.id.record_play_loading_progressbar);
				holder.contentText = (TextView) contentView.findViewById(R.id.record_article_content);
				holder.poemNameText = (TextView) contentView.findViewById(R.id.record_article_poem_name);
				holder.uploadButton = (TextView) contentView.findViewById(R.id.record_article_upload_btn);
				holder.playCountText = (TextView) contentView.findViewById(R.id.record_article_play_count_text);
				holder.shareButton = (ImageView) contentView.findViewById(R.id.record_article_share_btn);
				holder.praiseCountText = (TextView) contentView.findViewById(R.id.record_article_praise_count_text);
				holder.commentCountButton = (TextView) contentView.findViewById(R.id.record_article_comment_count_btn);
				contentView.setTag(holder);
		
				// These tags record the position at inflation time only; the block at the end of
				// getView rewrites them on every bind.
				ViewTag tag = createTag(ViewTag.TAG_PLAY, position);
				holder.playButton.setTag(tag);
				tag = createTag(ViewTag.TAG_SHARE, position);
				holder.shareButton.setTag(tag);
				tag = createTag(ViewTag.TAG_PRAISE, position);
				holder.praiseCountText.setTag(tag);
				tag = createTag(ViewTag.TAG_COMMENT, position);
				holder.commentCountButton.setTag(tag);
				tag = createTag(ViewTag.TAG_UPLOAD, position);
				holder.uploadButton.setTag(tag);
				
				// One listener serves all rows; it tells buttons apart by the ViewTag action, not
				// by view id.
				holder.playButton.setOnClickListener(itemClickListener);
				holder.shareButton.setOnClickListener(itemClickListener);				
				holder.praiseCountText.setOnClickListener(itemClickListener);
				holder.commentCountButton.setOnClickListener(itemClickListener);
				holder.uploadButton.setOnClickListener(itemClickListener);
				
				TypefaceManager.applyTypeface(getActivity(), holder.nickname, holder.timeText, holder.contentText,
						holder.poemNameText, holder.playCountText, holder.praiseCountText, 
						holder.commentCountButton, holder.uploadButton);
			} else {
				holder = (ArticleViewHolder)contentView.getTag();
			}
			
			PoemArticle item = getArticle(position);
			// Local records and network lists hide the author row and spacer, while MODE_MINE
			// shows them.
			if(isLocal || mode == MODE_NET){
				holder.userInfoLayout.setVisibility(View.GONE);
				holder.spaceView.setVisibility(View.GONE);
			}else if(mode == MODE_MINE){
				holder.userInfoLayout.setVisibility(View.VISIBLE);
				holder.spaceView.setVisibility(View.VISIBLE);
			}

			String text = item.getContent();
			if (convertText) {
				text = textConverter.unmapString(text);
			}
			holder.contentText.setText(text);
			
			//get poem name
			PoemRecord itemData = localRecordLoader.getPoem(item.getPoemId());
			// A missing record or an empty title clears the name, so a recycled row never keeps
			// another poem's title.
			if (itemData != null) {
				String t = itemData.title;
				if (!TextUtils.isEmpty(t)) {
					if (convertText) {
						t = textConverter.unmapString(t);
					}
					holder.poemNameText.setText(t);
				} else {
					holder.poemNameText.setText("");
				}
			} else {
				holder.poemNameText.setText("");
			}
			
			//根据是否是本地语音设置上传按钮
			if(item.isLocalRecord()){
				holder.uploadButton.setVisibility(View.VISIBLE);
			}else{
				holder.uploadButton.setVisibility(View.GONE);
			}
			
			//播放区域设置
			String playCount = String.format(getString(R.string.record_play_count), Integer.toString(item.getView()));
			holder.playCountText.setText(playCount);

			holder.praiseCountText.setText(String.valueOf(item.getPraise()));
			Drawable drawable;
			// A praise status of 1 shows the pressed icon; any other value shows the normal one.
			if (item.getPraiseStatus() == 1) {
				drawable = getResources().getDrawable(R.drawable.poem_like_pressed);
			} else {
				drawable = getResources().getDrawable(R.drawable.poem_like_normal);
			}
			// setCompoundDrawables draws only within the drawable's bounds, so bounds are set to
			// its intrinsic minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.praiseCountText.setCompoundDrawables(drawable, null, null, null);


			holder.commentCountButton.setText(String.valueOf(item.getComment()));

			//处理当前播放的内容
			if (position == playState.position) {
				// Same state-to-icon mapping as updatePlayIcon, applied here when a row is rebound
				// so the playing row survives scrolling.
				if (playState.state == 101) {
					holder.playButton.setVisibility(View.VISIBLE);
					holder.playButton.setImageResource(R.drawable.record_article_list_pause_slt);
					holder.loadingBar.setVisibility(View.GONE);
				} else if (playState.state == 100) {
					holder.playButton.setVisibility(View.GONE);
					holder.loadingBar.setVisibility(View.VISIBLE);
				} else {
					holder.playButton.setVisibility(View.VISIBLE);
					holder.playButton.setImageResource(R.drawable.record_article_list_play_slt);
					holder.loadingBar.setVisibility(View.GONE);
				}
			} else {
				holder.playButton.setVisibility(View.VISIBLE);
				holder.playButton.setImageResource(R.drawable.record_article_list_play_slt);
				holder.loadingBar.setVisibility(View.GONE);
			}
			
			//根据是否是本地语音设置分享和评论按钮
			if(item.isLocalRecord()){
				// Local recordings have no server article, so share, praise and comment are
				// disabled until the upload button replaces them.
				holder.shareButton.setEnabled(false);
				holder.praiseCountText.setEnabled(false);
				holder.commentCountButton.setEnabled(false);
			}else{
				holder.shareButton.setEnabled(true);
				holder.praiseCountText.setEnabled(true);
				holder.commentCountButton.setEnabled(true);
			}
			
			if(mode == MODE_MINE){
				holder.nickname.setText(item.getCreatedNickname());
				
				// The small portrait is preferred. Without one, the full portrait URL gets the
				// thumbnail suffix from ImageLoaderHelper.
				String url = !TextUtils.isEmpty(item.getCreatedSportrait()) ? item.getCreatedSportrait() : ImageLoaderHelper.appendThumbnailSuffix(item.getCreatedPortrait());
				ImageLoaderHelper.getInstance(getActivity().getApplicationContext()).displayCircleImage(url, holder.portrait, R.drawable.ic_launcher);
				String timeText = CommonUtils.formatRelativeTime(item.getCreatedTime(), getActivity());
				holder.timeText.setText(timeText);
			}
			
			// Recycled views keep tags from whatever position they last showed. Without this
			// rebind, a click would act on the wrong article; for example, a view first made for
			// row 0 and reused for row 12 would still report 0.
			ViewTag tag = (ViewTag) holder.playButton.getTag();
			tag.action = ViewTag.TAG_PLAY;
			tag.position = position;
			tag = (ViewTag) holder.shareButton.getTag();
			tag.action = ViewTag.TAG_SHARE;
			tag.position = position;			
			tag = (ViewTag) holder.praiseCountText.getTag();
			tag.action = ViewTag.TAG_PRAISE;
			tag.position = position;
			tag = (ViewTag) holder.commentCountButton.getTag();
			tag.action = ViewTag.TAG_COMMENT;
			tag.position = position;
			tag = (ViewTag) holder.uploadButton.getTag();
			tag.action = ViewTag.TAG_UPLOAD;
			tag.position = position;
			
			return contentView;
		}
	}

	private class AuthorViewHolder {
		CircleImageView portrait;
		TextView nickname;
	}

	/**
	 * Grid adapter for the recommendation header; it reads relatedUsers directly, so callers must
	 * notify it after changing that list.
	 */
	class AuthorAdapter extends BaseAdapter {

		private AuthorAdapter() {
		}

		public RelatedUser getUser(int position) {
			return relatedUsers.get(position);
		}

		@Override
		public int getCount() {
			return relatedUsers.size();
		}

		@Override
		public Object getItem(int position) {
			return getUser(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			AuthorViewHolder holder;
			if (contentView == null) {
				holder = new AuthorViewHolder();
				contentView = getActivity().getLayoutInflater().inflate(R.layout.item_recomm_author_layout, parent, false);
				holder.portrait = (CircleImageView) contentView.findViewById(R.id.record_author_portrait);
				holder.nickname = (TextView) contentView.findViewById(R.id.record_author_nickname_text);
				TypefaceManager.applyTypeface(getActivity(), holder.nickname);
				contentView.setTag(holder);
			} else {
				holder = (AuthorViewHolder) contentView.getTag();
			}
			RelatedUser user = getUser(position);
			holder.nickname.setText(user.getNickname());
			// Same portrait rule as article rows: small portrait first, otherwise the full
			// portrait with the thumbnail suffix.
			String url = !TextUtils.isEmpty(user.getSportrait()) ? user.getSportrait() : ImageLoaderHelper.appendThumbnailSuffix(user.getPortrait());
			ImageLoaderHelper.getInstance(getActivity()).displayCircleImage(url, holder.portrait, R.drawable.ic_launcher);
			return contentView;
		}
	}

	/**
	 * Field initializers run when the fragment is constructed, so this listener exists before any
	 * row is inflated.
	 */
	private View.OnClickListener itemClickListener = new ArticleActionClickListener(this); 
	
	/**
	 * Registered with the player in onResume and cleared in onDestroyView or releasePlayer.
	 */
	private PlayStateListener playerListener = new MediaPlayStatusListener(this);
	
	private void updatePlayIcon(int state, ArticleViewHolder holder) {
		if (state == 101) {
			holder.playButton.setVisibility(View.VISIBLE);
			holder.playButton.setImageResource(R.drawable.record_article_list_pause_slt);
			holder.loadingBar.setVisibility(View.GONE);
		} else if (state == 100) {
			holder.playButton.setVisibility(View.GONE);
			holder.loadingBar.setVisibility(View.VISIBLE);
		} else {
			holder.playButton.setVisibility(View.VISIBLE);
			holder.playButton.setImageResource(R.drawable.record_article_list_play_slt);
			holder.loadingBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Redraws only the on-screen row of the item whose state changed, without a full
	 * notifyDataSetChanged. playState.state is stored before the visibility check, so an
	 * off-screen row picks up the state when getView binds it later.
	 */
	void syncPlayingItem(MediaItem item, int state) {
		if (item == null || TextUtils.isEmpty(item.getUrl())) {
			return;
		}
		int pos = item.getLastPosition();
		// A last position of -1 means none was stored, so the first article whose audio URL equals
		// the item's URL is used.
		if (pos == -1) {
			int count = articles.size();
			for (int i = 0; i < count; i++) {
				PoemArticle article = articles.get(i);
				if (item.getUrl().equals(article.getAudio())) {
					pos = i;
					break;
				}
			}
		}
		// Returns when no article matches or the stored position no longer fits the list, for
		// example after the list was reloaded and shrank.
		if (pos < 0 || pos >= articles.size()) {
			return;
		}
		playState.state = state;
		// Visible positions count header views, so subtracting them gives adapter indices. With
		// one header and first visible position 3, the first visible article is 2, and article 4
		// is child 4 - 2 = 2.
		int fistVisiblePos = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
		int lastVisiblePos = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
		if (pos >= fistVisiblePos && pos <= lastVisiblePos) {
			View view = listView.getChildAt(pos - fistVisiblePos);
			ArticleViewHolder holder = (ArticleViewHolder) view.getTag();
			if (holder != null) {
				updatePlayIcon(state, holder);
			} else {
				// A child without an ArticleViewHolder tag is only traced, and no icon is changed.
				Logger3.trace();
			}
		}
	}
	
	/**
	 * Starts the frame animation only while the image is hidden, so repeated calls do not restart
	 * it. The image's drawable must be an AnimationDrawable, or the cast throws.
	 */
	void startFloatAnimation() {
		if (floatHolder.floatPlayingImg != null && floatHolder.floatPlayingImg.getVisibility() == View.GONE) {
			AnimationDrawable animation = (AnimationDrawable)floatHolder.floatPlayingImg.getDrawable();
			animation.start();
			floatHolder.floatPlayingImg.setVisibility(View.VISIBLE);
		}
	}
	
	void stopFloatAnimation() {
		if (floatHolder.floatPlayingImg != null && floatHolder.floatPlayingImg.getVisibility() == View.VISIBLE) {
			AnimationDrawable animation = (AnimationDrawable)floatHolder.floatPlayingImg.getDrawable();
			animation.stop();
			floatHolder.floatPlayingImg.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 101 shows the pause icon and every other state the play icon. States 104 and 99 also hide a
	 * visible float bar with the scale-out animation.
	 */
	void updateFloatPlayState(int state) {
		if (state == 101) {
			floatHolder.floatPlayBtn.setImageResource(R.drawable.record_article_list_float_pause_slt);
		} else {
			floatHolder.floatPlayBtn.setImageResource(R.drawable.record_article_list_float_play_slt);
			if ((state == 104 || state == 99) && floatHolder.floatLayout.getVisibility() == View.VISIBLE) {
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scaleimage_out);
				floatHolder.floatLayout.setAnimation(animation);
				floatHolder.floatLayout.setVisibility(View.GONE);
				animation.startNow();
			}
		}
	}
	
	/**
	 * 更新article数据
	 * @param audioUrl
	 * @param article
	 */
	@Override
	public void onUploadSuccess(String audioUrl, PoemArticle article){
		int count = articles.size();
		for (int i = 0; i < count; i++) {
			if(articles.get(i).getAudio().equals(audioUrl)){
				articles.set(i, article);
				break;
			}
		}
		articleAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Status 1 marks the article praised and adds one, after first lifting a negative count to 0,
	 * so -3 becomes 1. Status -1 unmarks it and subtracts one, clamped at 0, so 0 stays 0. Other
	 * statuses and out-of-range positions change no count.
	 */
	private void changePraise(int position, int status) {
		
		if (position >= 0 && position < articles.size()) {
			PoemArticle article = articles.get(position);
			if (status == 1) {
				article.setPraiseStatus(1);
				int count = article.getPraise();
				if (count < 0) {
					count = 0;
				}
				article.setPraise(++count);
			} else if (status == -1) {
				article.setPraiseStatus(0);
				int count = article.getPraise() - 1;
				if (count < 0) {
					count = 0;
				}
				article.setPraise(count);
			}
			articleAdapter.notifyDataSetChanged();	
		}
	}
	
	/**
	 * Empties the playlist so that only the queued item plays. The list position stored in the
	 * MediaItem lets syncPlayingItem find the row without a URL search. playState is set before
	 * queuePlay so rows redrawn in between already see this article as current.
	 */
	private void startPlayback(PoemArticle item, int position) {
		if (item == null || TextUtils.isEmpty(item.getAudio())) {
			return;
		}
		
		mediaPlayer.setPlaylist(new ArrayList(0));
		PoemRecord data = localRecordLoader.getPoem(item.getPoemId());
		String poemName = "";
		if (data != null && !TextUtils.isEmpty(data.title)) {
			poemName = data.title;
		}
		MediaItem mediaItem = new MediaItem(item.getPoemId(), poemName, item.getAudio());
		mediaItem.setLastPosition(position);
		playState.article = item;
		playState.state = 99;
		playState.position = position;
		mediaPlayer.queuePlay(mediaItem);
	}
	
	private void pausePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	private void resumePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.resume();
		}
	}

	final void stopPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}
	
	/**
	 * Position -1 matches no row, so every row returns to the play icon on its next bind.
	 */
	final void resetPlayState() {
		playState.position = -1;
		playState.state = 99;
		playState.article = null;
	}

	/**
	 * On the item already loaded, states 101 and 102 pause, 103 resumes, and any other state falls
	 * through to restart it. A different item resets playState and stops the player before the new
	 * one starts. While the player is inactive and in state 100, the click is ignored.
	 */
	void onArticlePlayClick(PoemArticle article, int position) {
		if (article == null || TextUtils.isEmpty(article.getAudio())) {
			return;
		}
		
		if (mediaPlayer.isActive()) {
			MediaItem item = mediaPlayer.getCurrentItem();
			if (item != null) {
				if (item.getUrl().equals(article.getAudio())) {
					if (mediaPlayer.getState() == 101||
							mediaPlayer.getState() == 102) {
						pausePlayer();
						return;
					} else if (mediaPlayer.getState() == 103) {
						resumePlayer();
						return;
					}
				} else {
					resetPlayState();
					stopPlayer();
				}
			}
		} else {
			if (mediaPlayer.getState() == 100) {
				return;
			}
		}
		
		// The float bar is hidden before a new row starts, so it does not show stale playback.
		stopFloatAnimation();
		floatHolder.floatLayout.setVisibility(View.GONE);
		if (NetworkUtils.isConnected(getActivity())) {
			startPlayback(article, position);
		} else {
			showToast(R.string.network_disabled);
		}
	}
	
	/**
	 * Stops playback first so audio does not continue behind the detail screen. The article and
	 * the flag to open comments travel in a Bundle under the keys PoemArticleDetailActivity reads.
	 */
	void openArticleDetail(PoemArticle item, boolean openCommentView) {
		stopPlayer();
		Intent intent = new Intent(getActivity(), PoemArticleDetailActivity.class);
		Bundle b = new Bundle();
		b.putParcelable("param_poem_article", item);
		b.putBoolean("param_poem_article_open_comment",
				openCommentView);
		intent.putExtras(b);
		startActivity(intent);
		//olog topic comment view
		ErrorLogger.onEvent(getActivity(), "poem_record_comment_click");
	}
	
	/**
	 * An empty uid does nothing. The signed-in user's own uid opens MineInfoActivity; any other
	 * uid opens NetUserInfoActivity, with the nickname and portrait added only when non-empty.
	 */
	final void openUserProfile(String uid, String nickname, String portrait) {
		if (!TextUtils.isEmpty(uid)) {
			UserInfoStore userInfo = AccountManager.getInstance(
					getActivity().getApplicationContext()).getUserInfo();
			if (userInfo != null && uid.equals(userInfo.getUserId())) {
				startActivity(new Intent(getActivity(), MineInfoActivity.class));
			} else {
				Intent intent = new Intent(getActivity(),
						NetUserInfoActivity.class);
				intent.putExtra("bbs_param_user_id", uid);
				if (!TextUtils.isEmpty(nickname)) {
					intent.putExtra("bbs_param_user_nickname",
							nickname);
				}
				if (!TextUtils.isEmpty(portrait)) {
					intent.putExtra("bbs_param_user_portrait",
							portrait);
				}
				startActivity(intent);
			}
		}
	}
	//添加分享
	void reportArticle(int position) {
		if (!NetworkUtils.isConnected(getActivity())) {
			showToast(R.string.network_disabled);
		} else {
			PoemArticle article = null;
			if (position >= 0 && position < articles.size()) {
				article = articles.get(position);
			}
			if(article != null) {
				final int poemId = article.getPoemId();
				final String articleId = article.getArticleId();
				
				ShareDialog dialog = new ShareDialog(getActivity());
				dialog.setListener(new ShareActionListener(PoemRecordListFragment.this, poemId, articleId));
				dialog.show();
			}
		} 
	}
	/**
	 * 移除文章
	 * @param articleId
	 */
	private void removeArticle(String articleId){
		if(!TextUtils.isEmpty(articleId)){
			int count = articles.size();
			for (int i = 0; i < count; i++) {
				if(TextUtils.equals(articleId, articles.get(i).getArticleId() )){
					articles.remove(i);
					articleAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
	
	/**
	 * The positive button hands the article, its position and the dialog to
	 * DeleteRecordClickListener.
	 */
	final void showDeleteConfirm(PoemArticle item, int position) {
		ConfirmDialog2 dialog = new ConfirmDialog2(getActivity());
		dialog.setMessage(R.string.bbs_delete_confirm);
		dialog.setPositiveText(R.string.yes);
		dialog.setNegativeText(R.string.no);
		dialog.setOnPositiveClickListener(new DeleteRecordClickListener(this, item, position, dialog));
		dialog.show();
	}
	//提示删除对话框
	void showDeleteConfirmById(String articleId) {
		ConfirmDialog2 dialog = new ConfirmDialog2(getActivity());
		dialog.setMessage(R.string.bbs_delete_confirm);
		dialog.setPositiveText(R.string.yes);
		dialog.setNegativeText(R.string.no);
		dialog.setOnPositiveClickListener(new DeleteArticleClickListener(this, articleId));
		dialog.show();
	}
	
	/**
	 * Stops any playback first. Local mode clears the list and queries the database, and onResult
	 * later calls reloadData for server pages. Network mode reloads directly, after the
	 * recommended users when the header is shown.
	 */
	final void refresh() {
		if (mediaPlayer != null) {
			stopPlayer();
		}
		if (isLocal) {
			articles.clear();
			loadLocalRecords();
		} else {
			if (showRecommend) {
				loadRecommendUsers();
			}
			reloadData();
		}
	}
	
	private void loadLocalRecords() {
		// 16 为本地跟读记录查询的标识，onResult 中据此区分结果
		AsyncUserDatabase.getInstance().queryRecords(16, getActivity(), this);
	}

	/**
	 * The header is added before setAdapter, which older ListView versions require for headers to
	 * appear.
	 */
	private void initViews(LayoutInflater infl, View root) {
		listView = (MultiListView) root.findViewById(R.id.poem_record_list);
		listView.setOnItemClickListener(new ArticleItemClickListener(this));
		listView.setOnItemLongClickListener(new ArticleLongClickListener(this));
		listView.setOnRefreshListener(new MultiListViewListener(this));
		listView.setUserOnScrollListener(new ScrollPositionListener(this));

		if(showRecommend){
			View headView = infl.inflate(R.layout.recommend_record_headview, null);
			headerUserText = (TextView) headView.findViewById(R.id.recommend_record_user_text);
			headerHotText = (TextView) headView.findViewById(R.id.recommend_record_hot_text);
			
			headerGridView = (ScrollableGridView) headView.findViewById(R.id.recommend_record_gridview);
			headerGridView.setOnItemClickListener(new RelatedUserClickListener(this));
			relatedUserAdapter = new AuthorAdapter();
			headerGridView.setAdapter(relatedUserAdapter);
			listView.addHeaderView(headView);
		}
		articleAdapter = new ArticleAdapter();
		listView.setAdapter(articleAdapter);
		emptyView = (TextView) root.findViewById(R.id.emptyView);
		listView.setEmptyView(emptyView);
		
		floatHolder = new FloatPlayerHolder();
		floatHolder.floatLayout = root.findViewById(R.id.record_float_layout);
		floatHolder.floatTitle = (TextView) root.findViewById(R.id.record_float_title);
		floatHolder.floatAuthor = (TextView) root.findViewById(R.id.record_float_author);
		floatHolder.floatPlayingImg = (ImageView) root.findViewById(R.id.record_float_playing_img);
		floatHolder.floatPlayBtn = (ImageButton) root.findViewById(R.id.record_float_play_btn);
		floatHolder.floatStopBtn = (ImageButton) root.findViewById(R.id.record_float_stop_btn);
		floatHolder.floatPlayBtn.setOnClickListener(this);
		floatHolder.floatStopBtn.setOnClickListener(this);
		
		TypefaceManager.applyTypeface(getActivity(), emptyView, floatHolder.floatTitle,
				floatHolder.floatAuthor);
		if(headerUserText != null){
			TypefaceManager.applyTypeface(getActivity(), headerUserText);
		}
		if(headerHotText != null){
			TypefaceManager.applyTypeface(getActivity(), headerHotText);
		}
	}
	
	/**
	 * Forgets the loaded pages and starts again at page 1. The reset flag passed is true in local
	 * mode and false otherwise.
	 */
	private void reloadData() {
		requestState.loadedPages.clear();
		pageNo2 = 1;
		if (isLocal) {
			loadArticles(pageNo2, true);
		} else {
			loadArticles(pageNo2, false);
		}
	}
	
	/**
	 * Requests pageNo2 with the reset flag true; a page already in loadedPages is skipped.
	 */
	final void loadMore() {
		loadArticles(pageNo2, true);
	}
	

	/**
	 * For example, page 2 with one extra parameter builds baseUrl plus that parameter, the uuid
	 * when one exists, pageNo=2 and pageSize=10, then passes it through StringUtil.appendRandom.
	 * The callback carries the page number and reset flag back with the response.
	 */
	private void loadArticles(int pageNo, boolean reset) {
		if (requestState.loadedPages.indexOfKey(pageNo) >= 0) {
			return;
		}
		
		String requestUrl = this.baseUrl;
		if (extraParams != null && !extraParams.isEmpty()) {
			for (Map.Entry<String, String> item : extraParams.entrySet()) {
				requestUrl = StringUtil.setUrlParam(requestUrl, item.getKey(), item.getValue());
			}
		}

		String uuid = PushTokenHolder.getRegistrationId2(getActivity().getApplicationContext());
		if (!TextUtils.isEmpty(uuid)) {
			requestUrl = StringUtil.setUrlParam(requestUrl, "uuid", uuid);
		}

		requestUrl = StringUtil.setUrlParam(requestUrl, "pageNo", (pageNo + ""));
		requestUrl = StringUtil.setUrlParam(requestUrl, "pageSize", "10");
		requestUrl = StringUtil.appendRandom(requestUrl);
		ArticleLoadCallback callback = new ArticleLoadCallback(this, reset, pageNo);
		PoemArticleListRequest request = new PoemArticleListRequest(requestUrl,
				callback, new ArticleLoadErrorListener(this));
		request.setTag(requestState.tag);
		request.send();
	}
	
	
	/**
	 * Requests six recommended users from a fixed URL; the shared tag makes it cancellable with
	 * the article requests.
	 */
	private void loadRecommendUsers(){
		String url = StringUtil.setUrlParam("http://forum.example/api/reciterecom/list.do", "pageSize", "6");
		url = StringUtil.appendRandom(url);
		FocusUserListCallback callback = new FocusUserListCallback(this);
		FocusUserListRequest request = new FocusUserListRequest(url, callback, new NetworkErrorListener2(this));
		request.setTag(requestState.tag);
		request.send();
	}
	
	public void setBaseUrl(String url) {
		this.baseUrl = url;
	}
	
	public void setExtraParams(LinkedHashMap<String, String> params) {
		extraParams = params;
	}

	public void setShowRecommend(boolean show) {
		showRecommend = show;
	}

	/**
	 * Must run before the view loads data, since refresh, reloadData and getView read isLocal and
	 * mode. Switching away from MODE_LOCAL later leaves isLocal true.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		if(mode == MODE_LOCAL){
			isLocal = true;
		}
	}

	/**
	 * Forwards results to ShareManager so that share flows started from this fragment can finish.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		resultHandler.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The stop button also resets playState and hides the float bar. The play button pauses in
	 * states 101 and 102, resumes in 103, and does nothing while the player is inactive.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.record_float_stop_btn:
			stopPlayer();
			resetPlayState();
			floatHolder.floatLayout.setVisibility(View.GONE);
			break;
		case R.id.record_float_play_btn:
			if (mediaPlayer.isActive()) {
				if (mediaPlayer.getState() == 101 ||
						mediaPlayer.getState() == 102) {
					pausePlayer();
				} else if (mediaPlayer.getState() == 103) {
					resumePlayer();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A failure in loadTable is reported with the file and line of the Throwable built here, and
	 * does not stop creation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		textConverter = FontConverter.getInstance(getActivity().getApplicationContext());
		try {
			textConverter.loadTable();
		} catch (IOException e) {
			StackTraceElement stack = new Throwable().getStackTrace()[0];
			ErrorLogger.reportError(stack.getFileName() + ":" + stack.getLineNumber(), e.toString());
		}
		
		resultHandler = new ShareManager(getActivity());
		
		if(NetworkUtils2.isTraditionalChinese(getActivity())) {
			convertText = true;
		}else {
			convertText = false;
		}
		
		mediaPlayer = PoemPlayController.getInstance(getActivity());
		// The player is the shared instance, so this setting and the listener set in onResume
		// affect it for every user.
		mediaPlayer.setSilent(true);
		//加载本地跟读记录信息
		localRecordLoader = new PoemCache(getActivity());
		localRecordLoader.setListener(localRecordListener);
		userInfo = AccountManager.getInstance(getActivity().getApplicationContext()).getUserInfo();
	}
	
	/**
	 * Initialized at construction, so it is already set when onCreate passes it to
	 * localRecordLoader.
	 */
	private PoemCache.PoemLoadListener localRecordListener = new AdapterDataListener(this);

	/**
	 * The delete receiver registered here is paired with the unregister in onDestroyView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_poem_record_list, null);
		initViews(inflater, root);
		SettingsNotifier.getInstance().addListener(this);
		
		if(NetworkUtils2.isTraditionalChinese(getActivity().getApplicationContext())) {
			convertText = true;
		}
		
		registerDeleteReceiver();
		
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Triggers the list's refresh when the view is ready; the data load runs through the
		// listener set in initViews.
		listView.beginRefresh();
	}

	/**
	 * Cancels every tagged request so their callbacks do not touch views that are gone. The player
	 * listener is cleared only when the player is active; otherwise it stays until releasePlayer
	 * or the next onResume.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		unregisterDeleteReceiver();
		com.android.volley.RequestQueue queue = RequestQueueHolder.getMainQueue();
		if (queue != null) {
			queue.cancelAll(requestState.tag);
		}

		SettingsNotifier.getInstance().removeListener(this);
		if (mediaPlayer != null && mediaPlayer.isActive()) {
			stopPlayer();
			mediaPlayer.setPlayStateListener((PlayStateListener) null);
		}
	}

	/**
	 * Registers the listener on each resume, because onDestroyView or releasePlayer may have
	 * cleared it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if (mediaPlayer != null) {
			mediaPlayer.setPlayStateListener(playerListener);
		}
	}

	/**
	 * Only status 1 shows the praise-failure toast, converted the same way as list text; other
	 * statuses are silent.
	 */
	@Override
	public void onFailure(int status) {
		if (status == 1) {
			String text = getString(R.string.bbs_praise_failed);
			if (convertText) {
				text = textConverter.unmapString(text);
			}
			showToast(text);
		}
	}

	@Override
	public void onSuccess(int status, int position) {
		changePraise(position, status);
	}

	/**
	 * Only the query tagged 16 by loadLocalRecords is handled. Each local record becomes a
	 * PoemArticle marked local, owned by the cached userInfo, which must be non-null here. A
	 * recordTime that is not a number leaves the created time unset, and reloadData then adds the
	 * server pages after the local rows.
	 */
	@Override
	public void onResult(int what, Object param) {
		if (what != 16) {
			Logger3.trace();
			return;
		}
		
		List<LocalRecordInfo> records = (List<LocalRecordInfo>) param;
		for (LocalRecordInfo record : records) {
			PoemArticle article = new PoemArticle();
			article.setLocalRecordId(record.mId);
			article.setPoemId(record.poemId);
			article.setContent(record.rename);
			article.setAudio(record.localFile);
			article.setCreatedUserId(userInfo.getUserId());
			article.setCreatedNickname(userInfo.getNickname());
			article.setCreatedSportrait(userInfo.getPortrait());
			try{
				article.setCreatedTime(Long.parseLong(record.recordTime));
			} catch(NumberFormatException e) {
				
			}
			article.setTopicType(4);
			article.setLocalRecord(true);
			articles.add(article);
		}
		articleAdapter.notifyDataSetChanged();
		
		reloadData();
	}

	/**
	 * A type 1 event turns conversion on and any other type turns it off, while a null event keeps
	 * the flag. Detaching and reattaching the adapter rebuilds every row with the new text, and
	 * the first visible position is then restored.
	 */
	@Override
	public void update(Observable observable, Object data) {
		SettingsNotifier.SettingsEvent notifier = (SettingsNotifier.SettingsEvent) data;
		if (notifier != null) {
			if (notifier.getType() == 1) {
				convertText = true;
			} else {
				convertText = false;
			}
		}
		int firstPos = listView.getFirstVisiblePosition();
		listView.setAdapter(null);
		listView.setAdapter(articleAdapter);
		if (firstPos > 0) {
			listView.setSelection(firstPos);
		}
	}
	
	/**
	 * Stops playback and detaches this fragment's listener from the shared player.
	 */
	public void releasePlayer() {
		if (mediaPlayer != null) {
			stopPlayer();
			mediaPlayer.setPlayStateListener((PlayStateListener) null);
		}
	}

	/**
	 * Removes an article when another screen broadcasts its deletion locally with a non-empty id.
	 */
	private class DeleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.kk.poem.action.broadcast_delete_poem_article")){
				String articleId = intent.getStringExtra("param_poem_article_id");
				if(!TextUtils.isEmpty(articleId)){
					removeArticle(articleId);
				}
			}
		}
		
	}
	
	private void registerDeleteReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kk.poem.action.broadcast_delete_poem_article");
		deleteReceiver = new DeleteReceiver();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(deleteReceiver, filter);
	}
	
	/**
	 * Unregisters only when registration happened, so a view destroyed before onCreateView
	 * finished does not throw.
	 */
	private void unregisterDeleteReceiver(){
		if(deleteReceiver != null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deleteReceiver);
		}
	}

}
