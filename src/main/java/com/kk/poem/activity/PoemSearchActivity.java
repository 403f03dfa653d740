/*
 * Runs the poem search screen: typed text drives a first-character lookup in the local poem
 * database, a submitted search fills four result pages, and a ViewFlipper switches between hot
 * tags, history, quick matches, loading and no-result views. Quick lookups run in SearchTask,
 * which reuses the last first-character result kept in searchCache, and only the latest task
 * started may apply its results. History loads separately in LoadHistoryTask. Submitted searches
 * reload every SearchResultFragment with the simplified query and, when online, send a statistics
 * request tagged with requestTag so onDestroy can cancel it. Settings changes reach update(),
 * which switches between simplified and traditional text and rebinds the lists.
 */
package com.kk.poem.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.RequestQueue;
import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.dao.PoemDao;
import com.kk.poem.dao.PoemRepository;
import com.kk.poem.dao.SummaryDao;
import com.kk.poem.image.RequestQueueHolder;
import com.kk.poem.net.request.BasicRespRequest;
import com.kk.poem.provider.CacheDirProvider;
import com.kk.poem.provider.SearchHistory;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.ConfirmDialog;
import com.kk.poem.view.SearchResultFragment;
import com.kk.poem.view.TextViewBottomLine;
import com.opensource.FlowLayout.FlowLayout;
import com.opensource.FlowLayout.TagAdapter;
import com.opensource.FlowLayout.TagFlowLayout;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class PoemSearchActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, Observer {

	/**
	 * Logical screen states. showState maps each one to a ViewFlipper child index that need not
	 * equal the constant: STATE_HISTORY 4 shows child 1, and STATE_NO_RESULT 5 shows child 4.
	 */
	private static final int STATE_HOME = 1;
	private static final int STATE_FAST_MATCH = 2;
	private static final int STATE_LOADING = 3;
	private static final int STATE_HISTORY = 4;
	private static final int STATE_NO_RESULT = 5;

	/**
	 * Caps the rows shown in the history list and in quick-match lists filled by SearchTask.
	 * One-character submissions in updateSearchResults bypass it by passing Integer.MAX_VALUE.
	 */
	private static final int MAX_HISTORY = 20;

	// 搜索输入框
	EditText searchInput;

	// 搜索按钮
	private Button searchButton;

	// 当前显示的页面状态
	ViewFlipper stateFlipper;

	// 默认状态，"热词" 列表
	String hotItems[];

	private HotTagAdapter hotTagAdapter;

	private ListView fastMatchList;

	private FastMatchAdapter fastMatchAdapter;

	private ListView historyList;

	HistoryAdapter historyAdapter;

	// 初始查询条件
	private String initialQuery;
	// 当前查询条件
	String query = "";
	// 当前搜索的缓存
	private SearchCache searchCache;
	// 最近一次启动的搜索任务
	private SearchTask lastSearchTask;

	// 快速匹配结果
	private List<SearchItem> fastMatchResults = new LinkedList<SearchItem>();

	// 历史搜索结果
	List<SearchItem> historyResults = new LinkedList<SearchItem>();

	// 搜索结果
	private ResultPagerAdapter resultPagerAdapter;

	private ViewPager resultPager;

	// 当前字体显示模式，true-繁体，false-简体
	private boolean isTraditional;

	// 简繁体转换器
	FontConverter fontConverter;

	// "搜索标签按钮"
	// 所有
	private TextViewBottomLine allButton;
	// 标题
	private TextViewBottomLine titleButton;
	// 作者
	private TextViewBottomLine authorButton;
	// 内容
	private TextViewBottomLine contentButton;

	private final static String HIGHLIGHT_FORMAT = "<font color=\"#DD3344\">%s</font>";

	// 搜索结果分类标签按钮集合
	private TextViewBottomLine[] tabButtons = new TextViewBottomLine[4];

	// 搜索结果数量文本
	private TextView resultCountText;

	// 用于监听字体大小重置的广播
	private TextSizeReceiver textSizeReceiver;

	/**
	 * String resources for the hot tags. Both loadHotItems and refreshTexts rebuild hotItems from
	 * this array in this order, so its length sets the tag count.
	 */
	private int[] hotAuthorRes = { R.string.hot_author_libai,R.string.hot_author_sushi,R.string.hot_author_liqingzhao,R.string.hot_author_dufu,R.string.hot_author_baijuyi,R.string.hot_author_wangwei,R.string.hot_author_liuyong,R.string.hot_author_menghaoran,R.string.hot_author_dumu };

	// 网络请求Tag
	final private Object requestTag = new Object();
	private static final String STAT_DOT_PATH = "api/stat/dot.do";
	
	/**
	 * Holds the most recent database lookup, keyed by its first character, so a later SearchTask
	 * with the same first character can filter in memory. It is written only by updateCache
	 * through onProgressUpdate and read in onPreExecute, and both run on the UI thread.
	 */
	private static class SearchCache {
		public String lastKey;
		public List<SearchItem> items = new LinkedList<SearchItem>();
		// 最多支持8个缓存内容
		@SuppressWarnings("unused")
		public LruCache<String, List<SearchItem>> cache = new LruCache<String, List<SearchItem>>(
				8);

		public SearchCache() {
		}
	}

	/**
	 * Row model shared by quick matches and history. History rows carry the saved search string as
	 * title, with empty author and summary.
	 */
	public static class SearchItem {
		public int id;
		public String title;
		public String author;
		public String summary;
		public int video;
		public int voice;
	}

	private TextWatcher textWatcher = new SearchTextWatcher(this);

	private TextView.OnEditorActionListener editorActionListener = new SearchEditorActionListener(this);

	/**
	 * 根据首字搜索。
	 */
	private List<SearchItem> searchPoemsByFirstChar(String key,long filterCondition) {
		// Returns null when key is empty, when no summary row exists for the first character's
		// code, when that row's id is not positive, or when the record lookup returns null.
		// Otherwise it returns one SearchItem per record in the order returned, and the list may
		// be empty.
		List<SearchItem> results = null;
		if (!TextUtils.isEmpty(key)) {
			// Only the first character is used, so keys "ab" and "ac" read the same summary row;
			// SearchTask narrows the rows by the full key afterwards.
			String firstChar = key.substring(0, 1);
			int code = CommonUtils.firstCharCode(firstChar);
			SummaryDao.SummaryRow summary = PoemRepository.getInstance().getSummary(code,
					3L);
			if (summary != null && summary.id > 0) {
				List<PoemDao.PoemRecord> pl = PoemRepository.getInstance().getPoemsByIds(
						summary.poemIds, filterCondition);
				PoemDao.PoemRecord poem;
				if (null != pl) {
					results = new LinkedList<SearchItem>();
					SearchItem item;
					
					for (int i = 0, s = pl.size(); i < s; ++i) {
						poem = pl.get(i);
						item = new SearchItem();
						item.id = poem.id;
						item.title = poem.title;
						item.author = poem.author;
						item.summary = poem.summary;
						item.video = poem.video;
						item.voice = poem.voice;
						results.add(item);
					}
				}
			}
		}
		return results;
	}

	/**
	 * Highlights btn and clears the other three buttons. Every tabButtons slot must be filled
	 * first, which bindViews does before its own call.
	 */
	private void selectTab(TextViewBottomLine btn) {
		btn.select();
		for (TextViewBottomLine b : tabButtons) {
			if (!b.equals(btn)) {
				b.deselect();
			}
		}
	}

	void showState(int stateId) {
		switch (stateId) {
		case STATE_HOME:
			stateFlipper.setDisplayedChild(0);
			break;
		case STATE_LOADING:
			stateFlipper.setDisplayedChild(3);
			break;
		case STATE_FAST_MATCH:
			stateFlipper.setDisplayedChild(2);
			break;
		case STATE_HISTORY:
			// Falls back to the home child when the adapter has no rows, so an empty history never
			// shows a blank list.
			if (historyAdapter.getCount() > 0) {
				stateFlipper.setDisplayedChild(1);
			} else {
				stateFlipper.setDisplayedChild(0);
			}
			break;
		case STATE_NO_RESULT:
			stateFlipper.setDisplayedChild(4);
			break;
		default:
			// An unknown id is logged and leaves the displayed child unchanged.
			Logger3.logUnexpected();
			return;
		}
	}

	/**
	 * Reloads every visible label from resources, converts it when isTraditional is true, and
	 * reapplies typefaces. It needs hotTagAdapter and resultCountText to be set already, which is
	 * why bindViews calls it last.
	 */
	private void refreshTexts(boolean isTraditional) {
		// 设置搜索关键字提示信息
		String hint = getString(R.string.sel_search_multi_keyword);
		if (isTraditional) {
			hint = fontConverter.toTraditional(hint);
		}
		searchInput.setHint(hint);
		TypefaceManager.applyTypeface(getApplicationContext(),searchInput);

		// " 热词" 列表
		String hotText = getString(R.string.search_hot);
		if (isTraditional) {
			hotText = fontConverter.toTraditional(hotText);
		}

		String[] sourceHot = new String[hotAuthorRes.length];
		for (int i = 0; i < sourceHot.length; ++i) {
			sourceHot[i] = getResources().getString(hotAuthorRes[i]);
			if (isTraditional) {
				sourceHot[i] = fontConverter.toTraditional(sourceHot[i]);
			}
		}
		// hotItems is replaced before notifying, because HotTagAdapter reads this field rather
		// than the array given to its constructor.
		hotItems = sourceHot;
		hotTagAdapter.notifyDataChanged();
		
		TextView hotTextView = (TextView) findViewById(R.id.search_hot_text);
		hotTextView.setText(hotText);
		TypefaceManager.applyTypeface(getApplicationContext(), hotTextView);

		String tips1 = getString(R.string.search_tips_1);
		String tips2 = getString(R.string.search_tips_2);
		String tips3 = getString(R.string.search_tips_3);
		String tips4 = getString(R.string.search_tips_4);
		
		TextView tips1View = (TextView) findViewById(R.id.search_hot_rec_text_1);
		TextView tips2View = (TextView) findViewById(R.id.search_hot_rec_text_2);
		TextView tips4View = (TextView) findViewById(R.id.classified_text);
		TextView tips5View = (TextView) findViewById(R.id.search_hot_rec_text_3);
		
		if (isTraditional) {
			tips1 = fontConverter.toTraditional(tips1);
			tips2 = fontConverter.toTraditional(tips2);
			tips3 = fontConverter.toTraditional(tips3);
			tips4 = fontConverter.toTraditional(tips4);
		}
		tips1View.setText(tips1);
		tips2View.setText(tips2);
		// The classified entry view receives search_tips_3, and the third recommendation view
		// receives search_tips_4.
		tips4View.setText(tips3);
		tips5View.setText(tips4);
		
		
		TypefaceManager.applyTypeface(getApplicationContext(), tips1View, tips2View, tips4View,tips5View);
		
		String historyText = getString(R.string.search_history);
		String clearHistoryText = getString(R.string.clear_search_history);
		if (isTraditional) {
			historyText = fontConverter.toTraditional(historyText);
			clearHistoryText = fontConverter.toTraditional(clearHistoryText);
		}

		TextView historyTextView = (TextView) findViewById(R.id.poem_search_history_text);
		TextView clearHistoryTextView = (TextView) findViewById(R.id.poem_search_clear_history_text);

		historyTextView.setText(historyText);
		clearHistoryTextView.setText(clearHistoryText);

		TypefaceManager.applyTypeface(getApplicationContext(), historyTextView, clearHistoryTextView);
		
		String fastMatchText = getString(R.string.search_fast_match);
		TextView fastMatchTextView = (TextView) findViewById(R.id.search_fast_text);
		if (isTraditional) {
			fastMatchText = fontConverter.toTraditional(fastMatchText);
		}
		fastMatchTextView.setText(fastMatchText);
		TypefaceManager.applyTypeface(getApplicationContext(), fastMatchTextView);

		String resultText = getString(R.string.search_result_text);
		if (isTraditional) {
			resultText = fontConverter.toTraditional(resultText);
		}
		resultCountText.setText(resultText);

		String noneMatchText = getString(R.string.search_none_poem);
		
		if (isTraditional) {
			noneMatchText = fontConverter.toTraditional(noneMatchText);
		}

		TextView noneMatchTextView = (TextView) findViewById(R.id.text_search_none);
		noneMatchTextView.setText(noneMatchText);

		TypefaceManager.applyTypeface(getApplicationContext(), noneMatchTextView);
	}

	final void startSearchTask() {
		// The search always uses the simplified form of the current query, so the database lookup
		// and the cache key match whatever the display mode is.
		String key = fontConverter.toSimplified(query);
		SearchTask task = new SearchTask(key);
		// Recorded before execution, so onPostExecute of any earlier task still running sees that
		// it is no longer the latest and drops its result.
		lastSearchTask = task;
		// From API 11 the default AsyncTask executor is serial, so the thread pool lets a new
		// lookup start without waiting for an older one.
		if (Build.VERSION.SDK_INT > 10) {
			// 并发执行
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * Shows results for the simplified key at once. It reports the original, unconverted text only
	 * when a network connection exists, and it always returns true.
	 */
	boolean onSearchSubmitted(String original) {
		String key = fontConverter.toSimplified(original);
		updateSearchResults(key);

		boolean connected = NetworkUtils.isConnected(this);
		if (connected) {
			reportSearchStat(original);
		}
		return true;
	}

	/**
	 * Wires listeners and adapters in an order that later steps rely on: hotItems is loaded before
	 * HotTagAdapter is built, tabButtons is filled before selectTab runs, and resultCountText is
	 * found before refreshTexts runs at the end.
	 */
	private void bindViews() {
		findViewById(R.id.poem_search_back).setOnClickListener(this);

		searchInput = (EditText) findViewById(R.id.edit_search_input);
		searchInput.setOnClickListener(this);
		searchInput.setOnEditorActionListener(editorActionListener);
		searchInput.addTextChangedListener(textWatcher);
		searchInput.setOnFocusChangeListener(new SearchFocusListener(this));

		// The text watcher added above is notified of this text, so initialQuery enters through
		// the same listener as typed input.
		if (!TextUtils.isEmpty(initialQuery)) {
			searchInput.setText(initialQuery);
		}

		searchButton = (Button) findViewById(R.id.search_btn);
		searchButton.setOnClickListener(this);
		
		//加载FlowLayout
		TagFlowLayout tagFlowLayout=(TagFlowLayout) findViewById(R.id.search_hot_flowlayout);
		loadHotItems();
		// 添加适配器
		hotTagAdapter=new HotTagAdapter(hotItems);
		tagFlowLayout.setOnTagClickListener(new SearchHotAuthorListener(this));
		
		//分类
		findViewById(R.id.classified_text).setOnClickListener(this);
		tagFlowLayout.setAdapter(hotTagAdapter);
		//刷新
		hotTagAdapter.notifyDataChanged();
		
		// 首页"热词"
		stateFlipper = (ViewFlipper) findViewById(R.id.poem_search_viewflipper);
		stateFlipper.setDisplayedChild(0);

		// 快速查询结果
		fastMatchList = (ListView) findViewById(R.id.poem_search_fast_match_list);
		fastMatchList.setOnItemClickListener(this);
		fastMatchAdapter = new FastMatchAdapter();
		fastMatchList.setAdapter(fastMatchAdapter);

		// 搜索结果分类标签
		// 全部
		allButton = (TextViewBottomLine) findViewById(R.id.search_all_btn);
		// 标题
		titleButton = (TextViewBottomLine) findViewById(R.id.search_title_btn);
		// 作者
		authorButton = (TextViewBottomLine) findViewById(R.id.search_author_btn);
		// 内容
		contentButton = (TextViewBottomLine) findViewById(R.id.search_content_btn);
		
		/** tab标签页 **/
		allButton.setOnClickListener(this);//所有
		titleButton.setOnClickListener(this);//标题
		authorButton.setOnClickListener(this);//作者
		contentButton.setOnClickListener(this);//内容

		tabButtons[0] = allButton;
		tabButtons[1] = titleButton;
		tabButtons[2] = authorButton;
		tabButtons[3] = contentButton;

		selectTab(allButton);

		// 搜索结果页面滚动视图
		resultPager = (ViewPager) findViewById(R.id.poem_search_result_viewpager);
		// 预加载4个页面
		resultPager.setOffscreenPageLimit(4);
		// With four pages and an off-screen limit of four, every SearchResultFragment stays alive
		// for refreshResultFragments to update.
		resultPagerAdapter = new ResultPagerAdapter(getSupportFragmentManager());
		resultPager.setAdapter(resultPagerAdapter);
		resultPager.setOnPageChangeListener(new PageChangeListener());

		// 搜索历史记录
		historyList = (ListView) findViewById(R.id.poem_search_history_list);
		historyList.setOnItemClickListener(this);
		historyAdapter = new HistoryAdapter();
		historyList.setAdapter(historyAdapter);

		resultCountText = (TextView) findViewById(R.id.poem_search_result_count);

		TextView clearHistoryText = (TextView) findViewById(R.id.poem_search_clear_history_text);
		clearHistoryText.setOnClickListener(this);

		TypefaceManager.applyTypeface(getApplicationContext(), searchInput, resultCountText,
				searchButton, titleButton.getTextView(),
				authorButton.getTextView(), contentButton.getTextView(),
				allButton.getTextView());

		this.refreshTexts(isTraditional);
	}

	/**
	 * A one-character key reuses fastMatchResults from the last SearchTask, shown uncapped, and
	 * switches to the no-result view when that list is empty. A longer key such as "ab" shows the
	 * loading view, moves to page 0 ("all") and reloads all four result pages.
	 */
	void updateSearchResults(String key) {
		if (key.length() == 1) {
			// 一个字，查询快速匹配结果
			fastMatchAdapter.setItems(key,fastMatchResults,Integer.MAX_VALUE);
			fastMatchAdapter.notifyDataSetChanged();
			if (fastMatchResults.size() <= 0) {
				showState(STATE_NO_RESULT);
			} else {
				showState(STATE_FAST_MATCH);
			}
		} else {
			showState(STATE_LOADING);
			resultPager.setCurrentItem(0, true);
			refreshResultFragments();
		}
	}

	/**
	 * true toggles the soft keyboard through the input method manager; false hides it for the
	 * search input's window.
	 */
	void toggleKeyboard(boolean showOrHide) {
		InputMethodManager i = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (showOrHide) {
			i.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			i.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		}
	}

	private void registerTextSizeReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.kk.poem.action.broadcast_text_size_reset_by_configuration");
		textSizeReceiver = new TextSizeReceiver();
		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(textSizeReceiver, intentFilter);
	}

	/**
	 * Builds a GET request with action, the JSON from buildStatJson as val, and the current time
	 * in milliseconds as t, so two reports of the same text still produce different URLs. Empty
	 * text sends nothing, and requestTag lets onDestroy cancel a pending report.
	 */
	final void reportSearchStat(String searchString) {
		if (!TextUtils.isEmpty(searchString)) {
			String url = "http://stats.example/api/stat/dot.do";

			url = StringUtil.setUrlParam(url, "action", "2");// 搜索埋点统计
			String stat = buildStatJson(searchString);
			url = StringUtil.setUrlParam(url, "val", stat);
			url = StringUtil.setUrlParam(url, "t", String.valueOf(System.currentTimeMillis()));// 添加t参数
			BasicRespRequest request = new BasicRespRequest(url, null, null);
			request.setRequestTag(requestTag);
			request.enqueue();
		}
	}

	// 字段名会被序列化到统计 JSON 中
	private class StatBody {
		int a;
		String b;
	}

	/**
	 * Gson serializes StatBody by its field names, giving an object with a set to 4 and b set to
	 * the search text.
	 */
	private String buildStatJson(String searchString) {
		StatBody b = new StatBody();
		b.a = 4;
		b.b = searchString;
		return new com.google.gson.Gson().toJson(b);
	}

	/**
	 * Quick lookup for one key. onPreExecute decides on the UI thread whether the cached
	 * first-character list can be reused, the background step queries or filters, onProgressUpdate
	 * stores a fresh database result in searchCache, and onPostExecute applies the result only for
	 * the latest task.
	 */
	class SearchTask extends AsyncTask<Void, List<SearchItem>, List<SearchItem>> {
		// 查询键
		private String key;
		// 缓存结果
		private List<SearchItem> cachedResults;
		// 是否从数据库搜索
		private boolean searchLocal;

		public SearchTask(String key) {
			this.key = key;
			this.cachedResults = new LinkedList<SearchItem>();
		}

		/**
		 * Example: with cache lastKey "a" and key "ab", searchLocal is false and the cached items
		 * are filtered to those whose title or author contains "ab". With key "b", the database is
		 * queried and all of its sorted rows are returned as they are.
		 */
		protected List<SearchItem> searchInBackground(Void... arg0) {
			List<SearchItem> fastResult = null;
			if (searchLocal) {
				// A fresh database result is sorted, then published even when it is null;
				// updateCache ignores a null publication.
				fastResult = searchPoemsByFirstChar(key,8207L);
				if (null != fastResult) {
					Collections.sort(fastResult, new SearchResultComparator(
							this));
				}
				// 更新缓存结果
				this.publishProgress(fastResult);
			} else {
				// 直接从内存读取结果
				fastResult = cachedResults;
			}
			List<SearchItem> result = null;
			// Null or empty input yields null, and applyResults treats that the same as an empty
			// list.
			if (null != fastResult && fastResult.size() > 0) {
				if (key.length() == 1) {
					// 同首字查询，结果集合就是快速匹配的结果
					result = fastResult;
				} else {
					List<SearchItem> matched = new LinkedList<SearchItem>();
					for (SearchItem s : fastResult) {
						if (s.title.contains(key) || s.author.contains(key)) {
							matched.add(s);
						}
					}
					Collections.sort(matched, new SearchHistoryComparator(this));
					result = matched;
				}
			}
			return result;
		}

		/**
		 * An empty result clears the shared list in place, so fastMatchResults never becomes null;
		 * a non-empty result replaces the reference. If query is empty when the result arrives,
		 * the home view is shown instead of matches. Otherwise at most MAX_HISTORY rows appear, so
		 * 35 matches display 20. onItemClick positions still line up because the adapter copies
		 * from the front of the list.
		 */
		protected void applyResults(List<SearchItem> result) {
			if (null == result || result.size() == 0) {
				fastMatchResults.clear();
			} else {
				fastMatchResults = result;
			}
			if (TextUtils.isEmpty(query)) {
				showState(STATE_HOME);
			} else {
				fastMatchAdapter.setItems(this.key,fastMatchResults,
						MAX_HISTORY);
				fastMatchAdapter.notifyDataSetChanged();
				showState(STATE_FAST_MATCH);
			}
		}

		/**
		 * Replaces the cached items with a copy of the published list and records this key's first
		 * character as lastKey. A null publication leaves the cache untouched, so the next task
		 * with that first character queries the database again.
		 */
		protected void updateCache(List<SearchItem>... values) {
			if (null != values[0]) {
				List<SearchItem> results = values[0];
				searchCache.lastKey = key.substring(0, 1);
				searchCache.items.clear();
				for (SearchItem s : results) {
					searchCache.items.add(s);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// key must be non-empty here, since its first character is taken. Copying the items
			// into cachedResults gives the background thread its own list, which another task's
			// updateCache cannot clear while this task runs.
			String lastSearch = searchCache.lastKey;
			if (TextUtils.isEmpty(lastSearch)
					|| !lastSearch.equals(key.substring(0, 1))) {
				// 空的，或者新的首字不匹配缓存的首字
				searchLocal = true;
			} else {
				searchLocal = false;
				for (SearchItem s : searchCache.items) {
					cachedResults.add(s);
				}
			}
		}

		@Override
		protected List<SearchItem> doInBackground(Void... arg0) {
			return searchInBackground(arg0);
		}

		@Override
		protected void onPostExecute(List<SearchItem> result) {
			// 只应用最近一次搜索的结果
			if (this != lastSearchTask) {
				return;
			}
			applyResults(result);
		}

		@Override
		protected void onProgressUpdate(List<SearchItem>[] values) {
			// onProgressUpdate runs on the UI thread, so the cache is written on the same thread
			// that reads it in onPreExecute.
			updateCache(values);
		}
	}

	/**
	 * Shows only each entry's title. items is a capped copy of the list passed to setItems, so its
	 * positions match the first entries of that source list.
	 */
	class HistoryAdapter extends BaseAdapter {
		private List<SearchItem> items = new LinkedList<SearchItem>();

		public HistoryAdapter() {
		}

		public SearchItem getItemAt(int position) {
			return items.get(position);
		}

		public void clearItems() {
			items.clear();
		}

		/**
		 * Copies at most MAX entries from the front of result; result must be non-null.
		 */
		public void setItems(List<SearchItem> result, int MAX) {
			items.clear();
			int count = Math.min(result.size(), MAX);
			for (int i = 0; i < count; ++i) {
				items.add(result.get(i));
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HistoryViewHolder holder;
			// Inflates a row and sets its typeface only when no view is recycled; a recycled row
			// reuses the holder stored in its tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_search_history, parent, false);
				holder = new HistoryViewHolder();
				holder.nameText = (TextView) convertView
						.findViewById(R.id.item_poem_name);
				convertView.setTag(holder);
				TypefaceManager.applyTypeface(getApplicationContext(), holder.nameText);
			} else {
				holder = (HistoryViewHolder) convertView.getTag();
			}

			SearchItem item = getItemAt(position);

			String nameText = item.title;
			holder.nameText.setText(nameText);

			return convertView;
		}

	}

	private class HistoryViewHolder {
		TextView nameText;
	}

	/**
	 * Lists the title and author of each quick match and converts both to traditional text at bind
	 * time when isTraditional is set. Because of that, a mode change needs only a rebind, which
	 * update() performs.
	 */
	private class FastMatchAdapter extends BaseAdapter {
		private List<SearchItem> items = new LinkedList<SearchItem>();
		private String key;

		private TextView titleView;
		private TextView authorView;

		public FastMatchAdapter() {
		}

		public SearchItem getItemAt(int position) {
			return items.get(position);
		}

		public void clearItems() {
			items.clear();
		}

		/**
		 * Stores key and copies at most MAX items from the front of result; Integer.MAX_VALUE
		 * copies them all.
		 */
		public void setItems(String key,List<SearchItem> result, int MAX) {
			FastMatchAdapter.this.key = key;
			items.clear();
			int count = Math.min(result.size(), MAX);
			for (int i = 0; i < count; ++i) {
				items.add(result.get(i));
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FastMatchViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_search_fast_match, parent, false);
				holder = new FastMatchViewHolder();

				holder.titleText = (TextView) convertView
						.findViewById(R.id.item_poem_name);
				holder.authorText = (TextView) convertView
						.findViewById(R.id.item_author_name);
				convertView.setTag(holder);
				TypefaceManager.applyTypeface(getApplicationContext(), holder.titleText,
						holder.authorText);
			} else {
				holder = (FastMatchViewHolder) convertView.getTag();
			}

			SearchItem item = getItemAt(position);

			String titleText = item.title;
			String authorText = item.author;
			if (isTraditional) {
				titleText = fontConverter.toTraditional(titleText);
				authorText = fontConverter.toTraditional(authorText);
			}
			holder.titleText.setText(titleText);
			holder.authorText.setText(authorText);

			return convertView;
		}
	}

	private class FastMatchViewHolder {

		TextView titleText;
		TextView authorText;
	}

	/**
	 * Counts and renders from the activity's hotItems field rather than the constructor array, so
	 * replacing hotItems and calling notifyDataChanged refreshes the tags.
	 */
	private class HotTagAdapter extends TagAdapter<String>{

		public HotTagAdapter(
				String[] names) {
			super(names);
		}

		@Override
		public int getCount() {
			return hotItems.length;
		}
		
		@Override
		public View getView(FlowLayout parent, int position, String t) {
			//流式布局标签页布局
			final View tagView = getLayoutInflater().inflate(R.layout.poem_seach_hot_item, null);
			final TextView hotTextItem = (TextView) tagView.findViewById(R.id.flow_hot_item_text);
			String item = hotItems[position];
			// Conversion happens at display time, so the same hotItems entry follows the current
			// isTraditional value.
			hotTextItem.setText(isTraditional ? fontConverter.toTraditional(item) :item);
			TypefaceManager.applyTypeface(getApplicationContext(),hotTextItem);
			return tagView;
		}
	}
	
	@Override
	public void onBackPressed() {
		// From any child other than home, back returns to the home child; only from home does it
		// leave the activity.
		if (stateFlipper.getDisplayedChild() == 0) {
			super.onBackPressed();
		} else {
			stateFlipper.setDisplayedChild(0);
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.poem_search_back:
			finish();
			break;
		case R.id.search_btn:
			// query is trimmed, so whitespace-only input counts as empty and shows a hint toast
			// instead of searching.
			String key = query.trim();
			if (TextUtils.isEmpty(key)) {
				showToast(R.string.search_hint_text);
			} else {
				toggleKeyboard(false);
				onSearchSubmitted(key);
			}
			break;
		case R.id.poem_search_clear_history_text:
			showClearHistoryConfirm();
			break;
		case R.id.search_all_btn:
			// 全部搜索结果
			selectTab(allButton);
			resultPager.setCurrentItem(0, true);
			break;
		case R.id.search_title_btn:
			// 标题
			selectTab(titleButton);
			resultPager.setCurrentItem(1, true);
			break;
		case R.id.search_author_btn:
			// 作者
			selectTab(authorButton);
			resultPager.setCurrentItem(2, true);
			break;
		case R.id.search_content_btn:
			// 内容
			selectTab(contentButton);
			resultPager.setCurrentItem(3, true);
			break;
		case R.id.edit_search_input:
			final CharSequence text = searchInput.getText();
			// Tapping an empty input loads history; when text is present, the tap does nothing
			// here.
			if (TextUtils.isEmpty(text)) {
				startHistoryLoad();
			}
			break;
			//分类
		case R.id.classified_text:
			Intent intent = new Intent(this, PoemClassifiedActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills hotItems with unconverted resource strings so HotTagAdapter has data before
	 * refreshTexts applies the display mode.
	 */
	private void loadHotItems() {
		String[] sourceHot = new String[hotAuthorRes.length];
		for (int i = 0; i < sourceHot.length; ++i) {
			sourceHot[i] = getResources().getString(hotAuthorRes[i]);
		}
		hotItems = sourceHot;
	}

	/**
	 * Four pages whose positions match the tabButtons order (all, title, author, content) and the
	 * cases in onClick and PageChangeListener. Each page gets its own search type and the shared
	 * requestTag, so onDestroy cancels its requests together with the activity's.
	 */
	private class ResultPagerAdapter extends FragmentPagerAdapter {

		public ResultPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Fragment getItem(int position) {
			SearchResultFragment f = new SearchResultFragment();
			if (position == 0) {
				f.setSearchType(104);
			} else if (position == 1) {
				f.setSearchType(101);
			} else if (position == 2) {
				f.setSearchType(102);
			} else if (position == 3) {
				f.setSearchType(103);
			}
			f.setRequestTag(requestTag);
			return f;
		}

	}

	/**
	 * instantiateItem returns the fragment the pager already holds for each position, or creates
	 * one, so all four get the current simplified query and connectivity flag before reload.
	 * useServer is read once, so every page uses the same value.
	 */
	private void refreshResultFragments() {
		boolean useServer = NetworkUtils.isConnected(getApplicationContext());
		String key = fontConverter.toSimplified(query);
		FragmentPagerAdapter adapter = ((FragmentPagerAdapter) resultPager
				.getAdapter());
		int count = adapter.getCount();
		for (int i = 0; i < count; ++i) {
			SearchResultFragment f = (SearchResultFragment) adapter
					.instantiateItem(resultPager, i);
			if (null != f) {
				f.setUseServer(useServer);
				f.setQuery(key);
				f.reload();
			}
		}
	}

	/**
	 * Keeps the tab highlight in step with swipes; positions outside 0 to 3 change nothing.
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				selectTab(allButton);
				// 全部搜索结果
			} else if (position == 1) {
				selectTab(titleButton);
				// 标题
			} else if (position == 2) {
				selectTab(authorButton);
				// 作者
			} else if (position == 3) {
				selectTab(contentButton);
				// 内容
			}
		}

	}

	/**
	 * Loads history off the UI thread. Unlike SearchTask there is no latest-task check, so
	 * overlapping loads each apply their result in completion order.
	 */
	final void startHistoryLoad() {
		LoadHistoryTask task = new LoadHistoryTask();
		if (Build.VERSION.SDK_INT > 10) {
			// 并发执行
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	private class LoadHistoryTask extends
			AsyncTask<Void, Void, List<SearchItem>> {

		@Override
		protected void onPostExecute(List<SearchItem> result) {
			super.onPostExecute(result);
			// A non-empty result replaces historyResults; otherwise the existing list is cleared,
			// so the adapter and onItemClick keep a non-null list. showState then falls back to
			// home when nothing loaded.
			if (null != result && result.size() > 0) {
				historyResults = result;
			} else {
				historyResults.clear();
			}
			historyAdapter.setItems(historyResults, MAX_HISTORY);
			historyAdapter.notifyDataSetChanged();
			showState(STATE_HISTORY);
		}

		@Override
		protected List<SearchItem> doInBackground(Void... params) {
			return loadHistory(params);
		}

		/**
		 * Turns each stored entry into a SearchItem whose id is the saved poem id and whose title
		 * is the saved search string. Returns null when there are no entries.
		 */
		protected List<SearchItem> loadHistory(Void... params) {
			List<SearchHistory.SearchHistoryEntry> historyResults = SearchHistory
					.getAll(PoemSearchActivity.this);
			List<SearchItem> result = null;
			if (null != historyResults && historyResults.size() > 0) {
				result = new LinkedList<SearchItem>();
				SearchHistory.SearchHistoryEntry entry;
				SearchItem item;
				for (int i = 0, s = historyResults.size(); i < s; ++i) {
					entry = historyResults.get(i);
					item = new SearchItem();
					item.id = entry.poemId;
					item.title = entry.searchString;
					item.author = "";
					item.summary = "";
					item.video = 0;// 历史记录没保留视频状态
					result.add(item);
				}
			}
			return result;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_poem_search);
		initialQuery = getIntent().getStringExtra(
				"input_search");

		// Both redirects forward initialQuery to SplashActivity and finish before any view is
		// bound, so the fields set in the else branch stay null on that path. onDestroy touches
		// only members that cope with that.
		if (SplashActivity.isFirstLaunch(this)) {
			Intent intent = new Intent(this, SplashActivity.class);
			if (!TextUtils.isEmpty(initialQuery)) {
				intent.putExtra("input_search",
						initialQuery);
			}
			startActivity(intent);
			finish();
		} else if (!(PoemRepository.getInstance().hasPoemDb() || PoemRepository.getInstance().hasLiteDb())) {
			Intent intent = new Intent(this, SplashActivity.class);
			if (!TextUtils.isEmpty(initialQuery)) {
				intent.putExtra("input_search",
						initialQuery);
			}
			startActivity(intent);
			finish();
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// 获取字体转换器单例
			fontConverter = FontConverter.getInstance(getApplicationContext());
			// 加载字符表
			try {
				// A failed table load is logged with the file name and line number taken from a
				// new Throwable's first stack frame, and setup continues.
				fontConverter.loadTable();
			} catch (IOException e) {
				StackTraceElement[] elements = (new Throwable()).getStackTrace();
				// 输出当前栈顶的方法
				ErrorLogger.logError(
						elements[0].getFileName() + ":"
								+ elements[0].getLineNumber(), e.toString());
			}

			SettingsNotifier.getInstance().addObserver(this);
			// Sets the starting display mode; later changes arrive through update().
			if (NetworkUtils2.isTraditionalChinese(getApplicationContext())) {
				isTraditional = true;
			} else {
				isTraditional = false;
			}
			// Must exist before any SearchTask starts, because onPreExecute reads it, and before
			// bindViews sets initialQuery into the watched input.
			searchCache = new SearchCache();
			bindViews();
			registerTextSizeReceiver();
		}
	}

	@Override
	protected void onDestroy() {
		SettingsNotifier.getInstance().deleteObserver(this);
		unregisterTextSizeReceiver();
		// Cancelling by requestTag drops pending statistics requests and the result fragments'
		// requests that carry the same tag. The receiver's null check covers the redirect path,
		// where it was never registered.
		RequestQueue l2Queue = RequestQueueHolder.getMainQueue();
		if (null != l2Queue) {
			l2Queue.cancelAll(requestTag);
		}
		super.onDestroy();
	}

	private void unregisterTextSizeReceiver() {
		if (textSizeReceiver != null) {
			LocalBroadcastManager.getInstance(getApplicationContext())
					.unregisterReceiver(textSizeReceiver);
		}
	}

	private class TextSizeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A text-size reset broadcast closes this screen instead of relaying out its views.
			if (intent.getAction().equals("com.kk.poem.action.broadcast_text_size_reset_by_configuration")) {
				finish();
			}
		}
	}

	/**
	 * Only builds and shows the dialog; the confirm and cancel actions are handled by listeners
	 * created with this activity and the dialog.
	 */
	private void showClearHistoryConfirm() {
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessageRes(R.string.clear_history_confirm);
		dialog.setNegativeRes(R.string.no);
		dialog.setPositiveRes(R.string.yes);

		dialog.setOnCancelClickListener(new SearchDialogCancelListener(this,
				dialog));
		dialog.setOnOkClickListener(new SearchClearListener(this, dialog));
		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SearchItem item;
		// History positions index historyResults directly, which works because the adapter holds
		// the first MAX_HISTORY entries of that same list.
		if (parent.equals(historyList)) {
			item = historyResults.get(position);
			if (CacheDirProvider.isRecordHistory(PoemSearchActivity.this)) {
				SearchHistory.add(this, item.id, item.title, "");
			}
			Intent intent = new Intent(this, DetailActivity.class);
			intent.putExtra("_id", item.id);
			startActivity(intent);
		} else if (parent.equals(fastMatchList)) {
			item = fastMatchResults.get(position);
			// LinkedHashSet keeps the quick-match order while dropping repeated ids, and the set
			// is stored in the static POEM_ID_LIST before the detail screen starts.
			Set<Integer> poemIds = new LinkedHashSet<Integer>();
			for (SearchItem i : fastMatchResults) {
				poemIds.add(i.id);
			}
			DetailActivity.POEM_ID_LIST = poemIds;
			if (CacheDirProvider.isRecordHistory(PoemSearchActivity.this)) {
				SearchHistory.add(this, item.id, item.title, "");
			}
			Intent intent = new Intent(this, DetailActivity.class);
			intent.putExtra("_id", item.id);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ErrorLogger.logEvent(this, "search_resume");
		ScreenBrightness.applySavedBrightness(this);
	}
	
	/**
	 * Called by SettingsNotifier. Event type 1 switches to traditional text and any other type to
	 * simplified; a null event only reapplies typefaces and rebinds. Setting each list's adapter
	 * to null and back rebuilds every row with the new font and script, and the first visible
	 * position is restored when it was past the top.
	 */
	@Override
	public void update(Observable observable, Object data) {
		TypefaceManager.applyTypeface(getApplicationContext(), resultCountText,
				searchButton, titleButton.getTextView(),
				authorButton.getTextView(), contentButton.getTextView(),
				allButton.getTextView());
		SettingsNotifier.SettingsEvent e = (SettingsNotifier.SettingsEvent) data;
		if (e != null) {
			int type = e.getType();
			if (type == 1) {
				isTraditional = true;
				refreshTexts(true);
			} else {
				isTraditional = false;
				refreshTexts(false);
			}
		}
		int position;
		position = fastMatchList.getFirstVisiblePosition();
		fastMatchList.setAdapter(null);
		fastMatchList.setAdapter(fastMatchAdapter);
		if (position > 0) {
			fastMatchList.setSelection(position);
		}

		position = historyList.getFirstVisiblePosition();
		historyList.setAdapter(null);
		historyList.setAdapter(historyAdapter);
		if (position > 0) {
			historyList.setSelection(position);
		}
		// Redraws the hot tags so they pick up the current display mode.
		hotTagAdapter.notifyDataChanged();
	}
}
