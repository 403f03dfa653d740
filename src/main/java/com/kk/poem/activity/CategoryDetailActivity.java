/*
 * Lists poems that match a filter Condition with dynasty, author, category, collection and
 * textbook fields plus an "all" marker. Poems load in pages of ten through DataLoader task 5 into
 * a load-more list that has a read-list button on each row. The condition arrives as a parcelable
 * intent extra or, for push launches, as an author key, and loadCondition resets paging and starts
 * the first query. onResult merges each page, rebuilds resultItems and asks DataListenerRegistry
 * for their read-list state. FontConverter can map text to traditional characters, and
 * SettingsNotifier changes rebuild the list.
 */
package com.kk.poem.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.kk.sync.core.DataListener;
import com.kk.sync.core.DataListenerRegistry;
import com.kk.b.a.store.SyncKeyPair;
import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.bean.Condition;
import com.kk.poem.data.BaseTaskExecutor;
import com.kk.poem.data.DataLoader;
import com.kk.poem.dao.PoemDao;
import com.kk.poem.dao.PoemDao.PoemRecord;
import com.kk.poem.presenter.ReadListPresenterImpl;
import com.kk.poem.provider.CacheDirProvider;
import com.kk.poem.data.poem.FavoriteRecord;
import com.kk.poem.util.ConditionStore;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.GuideSettings;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.GuideDialog;
import com.kk.poem.view.MultiListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class CategoryDetailActivity extends BaseActivity implements
		View.OnClickListener, BaseTaskExecutor.ResultListener, Observer {

	/**
	 * Rows per page, used for the query limit and as the threshold onResult checks before
	 * advancing page.
	 */
	private final int PAGE_SIZE = 10;
	Context appContext;
	MultiListView listView;
	PoemAdapter adapter;
	private TextView titleView;
	private TextView emptyView;
	private ImageButton backButton;
	Condition condition;
	boolean updateReadStatus = true;
	/**
	 * When true, the condition is neither saved to ConditionStore nor broadcast back on exit.
	 */
	boolean classifiedViewMode = false;
	List<PoemDao.PoemRecord> poems;
	private String conditionText;
	private boolean useTraditional;
	private FontConverter converter;
	private ReadListPresenterImpl dataLoader;
	/**
	 * Holds one FavoriteRecord per loaded poem and is rebuilt on each result. findItemById scans
	 * it, so it must exist before any row binds.
	 */
	private ArrayList<SyncKeyPair> resultItems;
	/**
	 * One-based page number used by the next query.
	 */
	int page = 1;

	/**
	 * These ids are derived from this instance's hashCode so they differ between activity
	 * instances; saveResults passes requestIdBase.
	 */
	int requestIdBase;
	int requestIdNext;
	int requestIdLast;

	private GuideDialog guideView;

	/**
	 * Builds an "offset, count" limit and clamps negative offsets to zero. For example, page 1
	 * gives "0, 10", page 3 gives "20, 10", and page 0 gives "0, 10".
	 */
	String buildLimitClause(int page) {
		int offset = (page - 1) * PAGE_SIZE;
		offset = offset < 0 ? 0 : offset;
		return offset + ", " + PAGE_SIZE;
	}

	/**
	 * Joins the non-empty parts with '/' in a fixed order, so parts "Tang" and "Li Bai" give
	 * "Tang/Li Bai". The all-poems label is added when mAll is "all_poems" and is used alone when
	 * every part is empty. conditionText keeps the unconverted text for later re-rendering, and
	 * nothing happens before initViews has set titleView.
	 */
	private void updateConditionText(Condition condition) {
		if (titleView != null) {
			StringBuilder sb = new StringBuilder();
			appendPart(sb, condition.mChaodai);
			appendPart(sb, condition.mZuozhe);
			appendPart(sb, condition.mFenlei);
			appendPart(sb, condition.mCongshu);
			appendPart(sb, condition.mKeben);
			if ("all_poems".equals(condition.mAll)) {
				appendPart(sb, getString(R.string.radiao_all));
			}
			if (!TextUtils.isEmpty(sb)) {
				conditionText = sb.toString();
				String title = conditionText;
				if (useTraditional) {
					title = converter.unmapString(title);
				}
				titleView.setText(title);
			} else {
				conditionText = getString(R.string.radiao_all);
				String title = conditionText;
				if (useTraditional) {
					title = converter.unmapString(title);
				}
				titleView.setText(title);
			}
		}
	}

	/**
	 * Mode 1 switches to traditional text. The title and empty view are redrawn here, while list
	 * rows pick up the change when update resets the adapter.
	 */
	private void onSettingsChanged(SettingsNotifier.SettingsEvent settings) {
		TypefaceManager.applyTypeface(appContext, titleView, emptyView);
		if (settings.getMode() == 1) {
			useTraditional = true;
			applyFitsSystemWindows(true);
		} else {
			useTraditional = false;
			applyFitsSystemWindows(false);
		}
	}

	/**
	 * Adds '/' only between parts, never before the first one.
	 */
	private void appendPart(StringBuilder sb, String part) {
		if (!TextUtils.isEmpty(part)) {
			if (!TextUtils.isEmpty(sb)) {
				sb.append('/');
			}
			sb.append(part);
		}
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title_only_bar_name);
		findViewById(R.id.title_only_bar_divider).setVisibility(View.VISIBLE);
		listView = (MultiListView) findViewById(R.id.poems_lsw);
		emptyView = (TextView) findViewById(R.id.emptyView);
		backButton = (ImageButton) findViewById(R.id.image_back);
		backButton.setOnClickListener(this);
		TypefaceManager.applyTypeface(appContext, titleView, emptyView);
		adapter = new PoemAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new CategoryItemClickListener(this));
		listView.setHeaderAble(false);
		listView.setOnRefreshListener(new CategoryLoadMoreListener(this));
	}

	SparseIntArray indexCache = new SparseIntArray();
	private int selectedPosition = -1;
	FavoriteRecord currentRecord = null;
	FavoriteRecord previousRecord = null;

	/**
	 * Starting a new condition resets page to 1 and clears the index cache before querying, so
	 * onResult treats the reply as a first page and replaces poems. The scroll task is posted 200
	 * ms later.
	 */
	private void loadCondition(Condition newCondition) {
		condition = newCondition;
		page = 1;
		indexCache.clear();
		if (classifiedViewMode == false) {
			ConditionStore.saveCondition(this, condition);
		}
		updateConditionText(newCondition);
		// onResult matches on task id 5, and the reply comes back through this activity's
		// ResultListener.
		DataLoader.getInstance().loadFilteredPoems(5,
				condition.mChaodai, condition.mZuozhe, condition.mFenlei,
				condition.mCongshu, condition.mKeben,
				buildLimitClause(page), 20519L, condition.mAll, this);
		if (listView != null) {
			listView.postDelayed(new CategoryScrollToTopTask(this), 200);
		}
	}

	/**
	 * Re-renders text. The title comes from the unconverted conditionText, mapped when isEnable is
	 * true and left untouched when that text is empty. The empty view gets the querying message,
	 * mapped the same way.
	 */
	private void applyFitsSystemWindows(boolean isEnable) {
		String temp = conditionText;
		if (isEnable && !TextUtils.isEmpty(temp)) {
			temp = converter.unmapString(temp);
		}
		if (!TextUtils.isEmpty(temp)) {
			titleView.setText(temp);
		}
		temp = getString(R.string.info_querying);
		if (isEnable) {
			temp = converter.unmapString(temp);
		}
		emptyView.setText(temp);
	}

	private DataListener dataListener = null;

	/**
	 * The same listener instance is kept so onDestroy can unregister it.
	 */
	private void registerDataListener() {
		dataListener = new CategoryRequestListener(this);
		DataListenerRegistry.getInstance(this).register(dataListener);
	}

	/**
	 * A poem counts as added only when a record for it exists and that record's version is
	 * non-zero.
	 */
	private boolean isPoemAdded(int poemId) {
		FavoriteRecord record = findItemById(poemId);
		return record != null && record.getVersion() != 0;
	}

	/**
	 * Linear scan that returns the first record with this poem id, or null when the id is not
	 * among the loaded poems.
	 */
	final FavoriteRecord findItemById(int poemId) {
		for (SyncKeyPair item : resultItems) {
			if (item != null && poemId == ((FavoriteRecord) item).poemId) {
				return (FavoriteRecord) item;
			}
		}
		return null;
	}

	private void saveResults() {
		// Nothing is looked up for an empty list; otherwise each item's read-list state is loaded.
		if (resultItems == null || resultItems.isEmpty()) {
			return;
		}
		DataListenerRegistry.getInstance(this).loadEntries(requestIdBase,
				resultItems);
	}

	/**
	 * A stored font name containing font_ksj.ttf selects French, and otherwise a traditional or
	 * simplified Chinese locale is chosen. The night bits are cleared before one value is set, so
	 * exactly one night value remains.
	 */
	private void applyLocale() {
		Configuration config = getResources().getConfiguration();
		String fontName = NetworkUtils2
				.getFontName(getApplicationContext());
		if (fontName.contains("font_ksj.ttf")) {
			config.locale = Locale.FRENCH;
		} else if (NetworkUtils2.isTraditionalLocale(getApplicationContext())) {
			config.locale = Locale.TRADITIONAL_CHINESE;
		} else {
			config.locale = Locale.SIMPLIFIED_CHINESE;
		}
		boolean isNightMode = CacheDirProvider
				.loadNightMode(getApplicationContext());
		if (isNightMode) {
			config.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
			config.uiMode |= Configuration.UI_MODE_NIGHT_YES;
		} else {
			config.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
			config.uiMode |= Configuration.UI_MODE_NIGHT_NO;
		}
		getResources().updateConfiguration(config,
				getResources().getDisplayMetrics());
	}

	private void showGuide() {
		guideView = new GuideDialog(this);
		guideView.setBackgroundRes(R.drawable.guide_poem_add_readlist);
		guideView.setGuideType(2);
		guideView.show();
	}

	/**
	 * Prefers the parcelable condition. Otherwise the first non-empty push author value is used,
	 * which also turns on classified mode (no saving or broadcasting) and clears updateReadStatus.
	 * With neither, no query runs and the list only gets its empty view.
	 */
	private void handleIntentCondition() {
		Condition condition = getIntent().getParcelableExtra("condition");
		if (condition != null) {
			loadCondition(condition);
		} else {
			Condition newCondition = new Condition();
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				Set<String> keys = bundle.keySet();
				Iterator<String> it = keys.iterator();
				while (it.hasNext()) {
					String key = it.next();
					if ("push_poem_zuozhe".equals(key)) {
						String val = bundle.getString(key);
						if (!TextUtils.isEmpty(val)) {
							newCondition.mZuozhe = val;
							classifiedViewMode = true;
							updateReadStatus = false;
							break;
						}
					}
				}
			}
			if (!TextUtils.isEmpty(newCondition.mZuozhe)) {
				loadCondition(newCondition);
			} else {
				listView.setEmptyView(emptyView);
			}
		}
	}

	private void initLoader() {
		dataLoader = ReadListPresenterImpl.getInstance(this);
		dataLoader.loadReadList();
	}

	class PoemAdapter extends BaseAdapter {
		final CategoryDetailActivity activity = CategoryDetailActivity.this;
		class ViewHolder {
			TextView titleView;
			TextView authorView;
			TextView summaryView;
			ImageButton addButton;
		}

		private PoemAdapter() {
		}

		public PoemDao.PoemRecord getPoemInfo(int position) {
			return (poems != null && (position >= 0 && position <= poems
					.size())) ? poems.get(position) : null;
		}

		@Override
		public int getCount() {
			// poems stays null until the first result arrives, which gives an empty list.
			return poems == null ? 0 : poems.size();
		}

		@Override
		public Object getItem(int position) {
			return getPoemInfo(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			// View-holder reuse means inflation, view lookups and typeface setup happen only for
			// newly created rows.
			if (convertView == null) {
				view = getLayoutInflater().inflate(
						R.layout.poem_collect_item, parent, false);
				holder = new ViewHolder();
				holder.titleView = (TextView) view
						.findViewById(R.id.item_mingcheng);
				holder.authorView = (TextView) view
						.findViewById(R.id.item_zuozhe);
				holder.summaryView = (TextView) view
						.findViewById(R.id.item_zhaiyao);
				holder.addButton = (ImageButton) view
						.findViewById(R.id.item_readlist_add_btn);
				holder.addButton.setVisibility(View.VISIBLE);
				view.setTag(holder);
				TypefaceManager.applyTypeface(appContext, holder.titleView,
						holder.authorView, holder.summaryView);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			PoemRecord poemInfo = getPoemInfo(position);
			View retView = view;
			// Traditional mapping is applied on every bind from the stored text, so changing the
			// mode needs only a redraw.
			String title = poemInfo.title;
			if (useTraditional && !TextUtils.isEmpty(title)) {
				title = converter.unmapString(title);
			}
			holder.titleView.setText(title);
			// voice 1 adds a trailing icon; the else branch removes it because a recycled row may
			// still carry one.
			if (poemInfo.voice == 1) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.poem_play_exist_icon);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				holder.titleView.setCompoundDrawables(null, null, drawable,
						null);
				holder.titleView.setCompoundDrawablePadding(10);
			} else {
				holder.titleView.setCompoundDrawables(null, null, null, null);
			}
			String zuozhe = String.format(
					getResources().getString(
							R.string.poems_item_zuozhe_formater),
					poemInfo.dynasty, poemInfo.author);
			if (useTraditional && !TextUtils.isEmpty(zuozhe)) {
				zuozhe = converter.unmapString(zuozhe);
			}
			holder.authorView.setText(zuozhe);
			String summary = poemInfo.summary;
			if (useTraditional && !TextUtils.isEmpty(summary)) {
				summary = converter.unmapString(summary);
			}
			if (!TextUtils.isEmpty(summary)) {
				holder.summaryView.setText(summary);
			}
			// Button state comes from resultItems, and a new listener is set on each bind so it
			// points at this row's poem.
			if (isPoemAdded(poemInfo.id)) {
				holder.addButton
						.setImageResource(R.drawable.search_item_added_normal);
			} else {
				holder.addButton.setImageResource(R.drawable.item_search_add_slt);
			}
			holder.addButton.setOnClickListener(new CategoryFavoriteClickListener(this, poemInfo));
			return retView;
		}
	}

	@Override
	public void onResult(int taskId, Object result) {
		switch (taskId) {
		case 5:
			if (result == null) {
				String text = getString(R.string.poems_no_result);
				if (useTraditional)
					text = converter.unmapString(text);
				emptyView.setText(text);
				listView.onLoadMoreComplete();
			} else {
				if (page == 1) {
					poems = (List<PoemDao.PoemRecord>) result;
					if (poems.size() == 0) {
						String text = getString(R.string.poems_no_result);
						if (useTraditional)
							text = converter.unmapString(text);
						listView.onLoadMoreComplete();
						emptyView.setText(text);
						emptyView.setVisibility(View.VISIBLE);
						break;
					}
				} else {
					List<PoemDao.PoemRecord> next = (List<PoemDao.PoemRecord>) result;
					poems.addAll(next);
				}
				if (poems.size() >= PAGE_SIZE) {
					page++;
				}
				// Rebuilt from every loaded poem, not only the new page, then sent for read-list
				// lookup before the adapter refreshes.
				resultItems.clear();
				for (PoemRecord record : poems) {
					resultItems.add(FavoriteRecord.ofPoem(record.id));
				}
				saveResults();
				listView.onLoadMoreComplete();
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Routes the system back key through onClick, so both paths broadcast and animate the same
		// way.
		backButton.performClick();
	}

	@Override
	public void onClick(View v) {
		// Unless in classified view mode, the current condition is sent as a local broadcast under
		// the condition action before the activity closes.
		if (v.equals(backButton)) {
			if (classifiedViewMode == false) {
				Intent intent = new Intent("com.kk.poem.action.broadcast_condition_param");
				Bundle bundle = new Bundle();
				bundle.putParcelable("condition", condition);
				intent.putExtras(bundle);
				LocalBroadcastManager.getInstance(getApplicationContext())
						.sendBroadcast(intent);
			}
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}

	// Opened from a push message (no condition, but a poet key) so the locale has to be set up here
	private boolean needSetLocale() {
		// Returns true only when there is no condition extra and the extras contain the push
		// author key, whatever that key's value is.
		Condition condition = getIntent().getParcelableExtra("condition");
		if (condition != null) {
			return false;
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			return false;
		}
		Set<String> keys = bundle.keySet();
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			String key = it.next();
			if ("push_poem_zuozhe".equals(key)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The locale must be changed before setContentView so the layout inflates with the updated
		// resources.
		if (needSetLocale()) {
			applyLocale();
		}
		setContentView(R.layout.ac_poem_classified_detail);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		updateReadStatus = getIntent().getBooleanExtra(
				"poem_param_update_read", true);
		classifiedViewMode = getIntent().getBooleanExtra(
				"poem_param_classified_view_mode", false);
		appContext = getApplicationContext();
		SettingsNotifier.getInstance().addObserver(this);
		converter = FontConverter.getInstance(getApplicationContext());
		// A failed table load is only logged, and the activity carries on.
		try {
			converter.loadTable();
		} catch (IOException e) {
			StackTraceElement[] ses = new Throwable().getStackTrace();
			StackTraceElement thisses = ses[ses.length - ses.length];
			String file = thisses.getFileName();
			int line = thisses.getLineNumber();
			String where = file + ":" + line;
			String error = e.toString();
			ErrorLogger.logError(where, error);
		}
		initViews();
		if (GuideSettings.isAddReadlistShown(this) == false) {
			showGuide();
		}
		if (NetworkUtils2
				.isTraditionalLocale(getApplicationContext())) {
			useTraditional = true;
			applyFitsSystemWindows(true);
		}
		initLoader();
		// resultItems and the data listener must be ready before handleIntentCondition starts the
		// first query whose result fills them.
		resultItems = new ArrayList<>();
		int hashCode = hashCode();
		requestIdBase = hashCode;
		requestIdNext = hashCode + 1;
		requestIdLast = hashCode + 2;
		registerDataListener();
		handleIntentCondition();
	}

	@Override
	protected void onDestroy() {
		// The settings observer and data listener are removed so neither calls into this destroyed
		// activity.
		SettingsNotifier.getInstance().deleteObserver(this);
		super.onDestroy();
		if (guideView != null) {
			guideView.dismiss();
		}
		DataListenerRegistry.getInstance(this).unregister(dataListener);
		resultItems.clear();
		if (poems != null) {
			poems.clear();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ScreenBrightness.applySavedBrightness(this);
		// Read-list state is requested again on every resume, so the add buttons reflect changes
		// made while the activity was away.
		saveResults();
	}

	@Override
	public void update(Observable observable, Object data) {
		onSettingsChanged((SettingsNotifier.SettingsEvent) data);
		int position = listView.getFirstVisiblePosition();
		listView.setAdapter(null);
		listView.setAdapter(adapter);
		if (position > 0) {
			listView.setSelection(position);
		}
	}

}
