/*
 * Shows a list of hot poems passed in through the intent extra param_poem_list_serial, each row
 * showing title, dynasty-author line and summary in simplified text or, through FontConverter,
 * traditional text. Rows lacking a title are filled lazily from PoemCache by poem id when first
 * drawn. useTraditional is set from NetworkUtils2 at creation and from SettingsNotifier events in
 * update, which also rebinds the whole list while keeping its scroll position. The observer is
 * added in initViews and removed in onDestroy.
 */
package com.kk.poem.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.dao.PoemDao;
import com.kk.poem.history.cache.PoemCache;
import com.kk.poem.net.netbean.PoemHotRet;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.TypefaceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 热门诗文列表
 */
public class PoemHotListActivity extends BaseActivity
		implements View.OnClickListener, Observer {

	private ImageButton backButton;
	private TextView titleView;

	private ListView listView;

	/**
	 * Backing data for HotListAdapter; filled once in onCreate before initViews attaches the
	 * adapter, and items are changed in place by getView when their title is filled from the
	 * cache.
	 */
	List<PoemHotRet.PoemHot> hotPoems = new ArrayList<PoemHotRet.PoemHot>();

	/**
	 * Read by getView for every row and by the title; set only in onCreate, initViews and update.
	 */
	private boolean useTraditional;

	/**
	 * Must run after converter is set in onCreate, since applyFitsSystemWindows reads it; it
	 * creates adapter and poemInfoLoader, which getView needs.
	 */
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.image_back);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.title_only_bar_name);
		titleView.setText(R.string.new_rec_poem);
		findViewById(R.id.title_only_bar_divider).setVisibility(View.VISIBLE);

		listView = (ListView) findViewById(R.id.poem_hot_list);
		listView.setOnItemClickListener(new HotPoemItemClickListener(this));
		adapter = new HotListAdapter();
		listView.setAdapter(adapter);

		SettingsNotifier.getInstance().addObserver(this);
		if (NetworkUtils2.isUseTraditional(getApplicationContext())) {
			useTraditional = true;
			applyFitsSystemWindows(true);
		}
		// Set before the list's first layout, which is when getView first reads it.
		poemInfoLoader = new PoemCache(getApplicationContext());
		poemInfoLoader.setListener(new HotListDataChangeListener(this));

		TypefaceManager.applyTypeface(this, titleView);
	}

	/**
	 * Sets the title from the new_rec_poem string, converted when the argument is true; with false
	 * it restores the resource text.
	 */
	private void applyFitsSystemWindows(boolean useTraditional) {
		final int textId = R.string.new_rec_poem;
		String text = getString(textId);
		if (useTraditional) {
			text = converter.unmapString(text);
		}
		titleView.setText(text);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(backButton)) {
			finish();
		}
	}

	private FontConverter converter;
	private PoemCache poemInfoLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_poem_hot_list);

		// A missing extra leaves the list empty rather than failing.
		ArrayList<PoemHotRet.PoemHot> poems =
				getIntent().getParcelableArrayListExtra("param_poem_list_serial");//热门推荐诗词
		if (poems != null) {
			hotPoems.addAll(poems);
		}

		// A failed table load is only logged with the current file and line, and startup goes on.
		converter = FontConverter.getInstance(getApplicationContext());
		try {
			converter.loadTable();
		} catch (IOException e) {
			StackTraceElement ele = new Throwable().getStackTrace()[0];
			String where = ele.getFileName() + ":" + ele.getLineNumber();
			ErrorLogger.logError(where, e.toString());
		}
		if (NetworkUtils2.isUseTraditional(getApplicationContext())) {
			useTraditional = true;
		}
		initViews();
		if (useTraditional) {
			applyFitsSystemWindows(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SettingsNotifier.getInstance().removeObserver(this);
	}

	/**
	 * Runs on each settings change; a null event keeps useTraditional as it was but still
	 * reapplies the typeface and rebinds the rows.
	 */
	@Override
	public void update(Observable observable, Object data) {
		TypefaceManager.applyTypeface(this, titleView);
		SettingsNotifier.SettingsEvent event = (SettingsNotifier.SettingsEvent) data;
		if (event != null) {
			if (event.getState() == 1) {
				useTraditional = true;
				applyFitsSystemWindows(true);
			} else {
				useTraditional = false;
				applyFitsSystemWindows(false);
			}
		}
		// Detaching and reattaching the adapter forces every visible row to be rebound through
		// getView with the new useTraditional, which resets the scroll; the first visible position
		// is restored afterwards, so if row 12 was at the top the list returns to row 12, while
		// position 0 needs no call.
		int startIndex = listView.getFirstVisiblePosition();
		listView.setAdapter(null);
		listView.setAdapter(adapter);
		if (startIndex > 0) {
			listView.setSelection(startIndex);
		}
	}

	class HotListAdapter extends BaseAdapter {

		private HotListAdapter() {
		}

		public PoemHotRet.PoemHot getPoem(int position) {
			return hotPoems.get(position);
		}

		@Override
		public int getCount() {
			return hotPoems.size();
		}

		@Override
		public Object getItem(int position) {
			return getPoem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and then reused through the holder kept in the tag; the group
			// header and the more layout are hidden at inflation and nothing here makes them
			// visible again.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.poem_hot_item, parent, false);

				holder.lineTop = convertView.findViewById(R.id.line_1);
				holder.lineGroup = convertView.findViewById(R.id.line_group);
				holder.lineGroupText = (TextView) convertView.findViewById(R.id.line_group_text);
				holder.lineGroup.setVisibility(View.GONE);

				holder.moreLayout = convertView.findViewById(R.id.item_more_layout);
				holder.moreButton = (TextView) convertView.findViewById(R.id.item_more_btn);
				holder.moreLayout.setVisibility(View.GONE);

				holder.nameView = (TextView) convertView.findViewById(R.id.item_mingcheng);
				holder.authorView = (TextView) convertView.findViewById(R.id.item_zuozhe);
				holder.summaryView = (TextView) convertView.findViewById(R.id.item_zhaiyao);

				convertView.setTag(holder);

				TypefaceManager.applyTypeface(PoemHotListActivity.this, holder.lineGroupText, holder.nameView,
						holder.authorView, holder.summaryView, holder.moreButton);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final PoemHotRet.PoemHot item = getPoem(position);
			// A row with an empty title is looked up in PoemCache by poem id and the item is
			// updated in place, so later binds of the same row skip the lookup; if the cache has
			// no record the fields stay as they were.
			if (TextUtils.isEmpty(item.getMingcheng())) {
				PoemDao.PoemRecord poemInfo = poemInfoLoader.getPoem(item.getPoemId());
				if (poemInfo != null) {
					item.setMingcheng(poemInfo.title);
					item.setChaodai(poemInfo.dynasty);
					item.setZuozhe(poemInfo.author);
					item.setZhaiyao(poemInfo.summary);
				}
			}
			// Conversion is done on every bind and not stored, so the item keeps the original text
			// and a later switch back to simplified shows it unchanged.
			final String mingcheng;
			String mc = item.getMingcheng();
			if (useTraditional) {
				mingcheng = converter.unmapString(mc);
			} else {
				mingcheng = mc;
			}
			holder.nameView.setText(mingcheng);
			String chaodai = item.getChaodai();
			String zuozhe = item.getZuozhe();
			if (useTraditional) {
				chaodai = converter.unmapString(chaodai);
				zuozhe = converter.unmapString(zuozhe);
			}
			// The author line is set only when both the dynasty and the author are present.
			// Otherwise the author line is cleared.
			if (!TextUtils.isEmpty(chaodai) && !TextUtils.isEmpty(zuozhe)) {
				String authorStr = String.format(getString(R.string.chaodaizuozhe),
						chaodai, zuozhe);
				holder.authorView.setText(authorStr);//朝代-作者
			} else {
				holder.authorView.setText("");
			}
			String zhaiyao = item.getZhaiyao();
			final String summary;
			if (useTraditional) {
				summary = converter.unmapString(zhaiyao);
			} else {
				summary = zhaiyao;
			}
			holder.summaryView.setText(summary);
			return convertView;
		}
	}

	class ViewHolder {
		View lineTop;
		View lineGroup;
		TextView lineGroupText;

		View moreLayout;
		TextView moreButton;

		TextView nameView;
		TextView authorView;
		TextView summaryView;
	}

	/**
	 * Created in initViews and reattached in update to force a full rebind.
	 */
	HotListAdapter adapter;
}
