/*
 * Lets the user pick one of eight background images for a poem preview and returns the choice to
 * the caller. onCreate builds the items from parallel key and title arrays, preselects the item
 * whose key matches the incoming name, then starts background tasks: one decodes the full image
 * into the preview view, another decodes a small thumbnail per item and refreshes the horizontal
 * list. On API 11 and above, one bitmap sized to the default background is allocated up front and
 * handed to each full decode for reuse. Confirm returns the selected key and title with result
 * code 500, and onDestroy recycles the preview and thumbnail bitmaps.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.util.BitmapUtils;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.ResourceIdFinder;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.HorizontalListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PickBackgroundActivity extends BaseActivity implements View.OnClickListener {

	public static final String BACKGROUND_NAME_1 = "默认背景";
	public static final String BACKGROUND_NAME_2 = "泛舟山水";
	public static final String BACKGROUND_NAME_3 = "楼阁亭立";
	public static final String BACKGROUND_NAME_4 = "杨柳依依";
	public static final String BACKGROUND_NAME_5 = "一树寒梅";
	public static final String BACKGROUND_NAME_6 = "竹生空野";
	public static final String BACKGROUND_NAME_7 = "水墨丹青";
	public static final String BACKGROUND_NAME_8 = "荷塘月色";
	
	private static final String TAG = PickBackgroundActivity.class.getSimpleName();
	/**
	 * Target thumbnail size in pixels, passed to computeSampleSize when decoding each list
	 * thumbnail.
	 */
	private static final int THUMB_WIDTH = 72;
	private static final int THUMB_HEIGHT = 128;

	/**
	 * Must stay equal to the first entry of backgroundKeys, which is the item chosen when no name
	 * is passed in.
	 */
	public static String DEFAULT_BACKGROUND_KEY = "pick_background_default";

	BackgroundAdapter adapter;
	BackgroundItem selectedItem;

	private View backgroundView;
	private TextView poemNameText;
	private TextView poemAuthorText;
	private TextView poemContentText;

	private Bitmap reusableBitmap;

	// 背景图片
	private WeakReference<Bitmap> backgroundBitmapRef;
	private WeakReference<Bitmap> secondaryBitmapRef;

	private HorizontalListView backgroundList;
	private int selectedIndex;

	protected Resources resources;
	protected ResourceIdFinder drawableResolver;

	/**
	 * The key, drawable id and title arrays are parallel: index i of each describes the same
	 * background, and onCreate and loadBackground index them with one position, so they must keep
	 * the same length and order.
	 */
	private String[] backgroundKeys = new String[] {
			DEFAULT_BACKGROUND_KEY,
			"pick_background_fanzhoushanshui",
			"pick_background_lougetingli",
			"pick_background_yangliuyiyi",
			"pick_background_yishuhanmei",
			"pick_background_zhushengkongye",
			"pick_background_shuimodanqing",
			"pick_background_hetangyuese" };

	private int[] backgroundDrawableIds = new int[] {
			R.drawable.pick_background_default,
			R.drawable.pick_background_fanzhoushanshui,
			R.drawable.pick_background_lougetingli,
			R.drawable.pick_background_yangliuyiyi,
			R.drawable.pick_background_yishuhanmei,
			R.drawable.pick_background_zhushengkongye,
			R.drawable.pick_background_shuimodanqing,
			R.drawable.pick_background_hetangyuese };

	private String[] backgroundTitles = new String[] { 
			BACKGROUND_NAME_1, BACKGROUND_NAME_2, 
			BACKGROUND_NAME_3, BACKGROUND_NAME_4,
			BACKGROUND_NAME_5, BACKGROUND_NAME_6,
			BACKGROUND_NAME_7, BACKGROUND_NAME_8 };

	private ArrayList<BackgroundItem> backgroundItems = new ArrayList<BackgroundItem>(backgroundKeys.length);
	
	/**
	 * Returns the largest power of two not above the smaller of the width and height ratios.
	 * Example: 720x1280 into 72x128 gives ratios 10 and 10; the loop goes 1, 2, 4, 8 and stops
	 * because 16 > 10, returning 8. A source no larger than the target returns 1.
	 */
	private int computeSampleSize(int width, int height, int targetWidth, int targetHeight) {

		double widthScale = (double) width / targetWidth;
		double heightScale = (double) height / targetHeight;
		double scale = Math.min(widthScale, heightScale);

		float sampleSize = 1;
		while (sampleSize * 2 <= scale) {
			sampleSize *= 2;
		}
		return (int) sampleSize;
	}

	/**
	 * The position indexes backgroundDrawableIds, which follows the same order as backgroundItems.
	 */
	void loadBackground(int position) {
		new BackgroundImageLoader().execute(backgroundDrawableIds[position]);
	}

	/** 判断图片是否有效 */
	private boolean isBitmapValid(Bitmap bitmap) {
		return bitmap != null && !bitmap.isRecycled();
	}

	/**
	 * 获取组件
	 */
	private void bindViews() {

		ImageButton backButton = (ImageButton) findViewById(R.id.image_back);
		backButton.setOnClickListener(this);

		// 确认
		ImageButton confirmButton = (ImageButton) findViewById(R.id.pick_confirm_btn);
		confirmButton.setOnClickListener(this);

		backgroundView = findViewById(R.id.small_background_bg);
		poemNameText = (TextView) findViewById(R.id.poem_name_tv);
		poemAuthorText = (TextView) findViewById(R.id.poem_author_tv);
		poemContentText = (TextView) findViewById(R.id.poem_content_tv);

		TypefaceManager.applyTypeface(this, poemNameText,
				poemAuthorText, poemContentText);
	}

	/**
	 * 设置监听器
	 */
	private void setListeners() {
		// 选择背景
		backgroundList.setOnItemClickListener(new PickBackgroundItemClickListener(this));
	}

	private void loadPreview(int position) {
		new ResourceBitmapLoader().execute(position);
	}

	/**
	 * Reads only the raw pixel size of the default background (bounds-only, unscaled) and
	 * allocates an ARGB_8888 bitmap of that size for reuse. Needs resources to be set first. On
	 * OutOfMemoryError the field stays null, and BackgroundImageLoader then falls back to
	 * half-size decoding without reuse.
	 */
	private void prepareReusableBitmap() {
		if (!supportsBitmapReuse()) return;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inScaled = false;
		BitmapFactory.decodeResource(resources, R.drawable.pick_background_default, options);
		int width = options.outWidth;
		int height = options.outHeight;
		try {
			reusableBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			reusableBitmap = null;
			// Frame 0 of a fresh Throwable is this method, so the log key is this source file and
			// line.
			StackTraceElement element = new Throwable().getStackTrace()[0];
			ErrorLogger.logError(element.getFileName() + ":" + element.getLineNumber(), e.toString());
		}
	}

	private void loadThumbnails() {
		new ThumbnailLoader().execute();
	}

	private boolean supportsBitmapReuse() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
	}

	/**
	 * A result is set only when an item is selected; otherwise the screen finishes with no result
	 * data.
	 */
	private void confirmSelection() {
		if (selectedItem != null) {
			Intent intent = new Intent();
			intent.putExtra("pick_background_param_result_name", selectedItem.name);
			intent.putExtra("pick_background_param_result_alias", selectedItem.alias);
			setResult(500, intent);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			// 返回
			finish();
			break;
		case R.id.pick_confirm_btn:
			// 确认
			confirmSelection();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ac_pick_background);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 默认选中的背景
		String defaultBgName = getIntent().getStringExtra("pick_background_param_result_name");
		String poemName = getIntent().getStringExtra("pick_background_param_poem_mingcheng");
		String poemAuthor = getIntent().getStringExtra("pick_background_param_poem_author");
		String poemContent = getIntent().getStringExtra("pick_background_param_poem_content");

		// The list and its adapter must exist before setListeners attaches the item click listener
		// to it.
		backgroundList = (HorizontalListView) findViewById(R.id.background_lsw);
		adapter = new BackgroundAdapter();
		backgroundList.setAdapter(adapter);

		bindViews();
		setListeners();

		// Resources and the drawable resolver must be set before prepareReusableBitmap and the
		// loaders, which use both.
		resources = getResources();
		drawableResolver = new ResourceIdFinder(resources, getApplicationContext());
		for (int i = 0; i < backgroundKeys.length; i++) {
			BackgroundItem item = new BackgroundItem();
			item.name = backgroundKeys[i];
			item.alias = backgroundTitles[i];
			backgroundItems.add(item);
		}

		prepareReusableBitmap();
		
		// A name that matches no key leaves nothing highlighted (the adapter keeps -1) and loads
		// no background. selectedIndex records the match so the list can scroll to it once
		// thumbnails arrive.
		if (!TextUtils.isEmpty(defaultBgName)) {
			for (int i = 0, len = backgroundItems.size(); i < len; i++) {
				BackgroundItem item = backgroundItems.get(i);
				if (item.name.equals(defaultBgName)) {
					adapter.setSelectedPosition(i);
					loadBackground(i);
					selectedIndex = i;
					break;
				}
			}
		} else {
			// With no incoming name the first item is used; selectedIndex stays 0, so no scroll
			// happens later.
			adapter.setSelectedPosition(0);
			loadBackground(0);
		}
		
		// The preview texts are replaced only when all three extras are non-empty; otherwise the
		// layout's own text stays.
		if (!TextUtils.isEmpty(poemName) && !TextUtils.isEmpty(poemAuthor) && !TextUtils.isEmpty(poemContent)) {
			poemNameText.setText(poemName);
			poemAuthorText.setText(poemAuthor);
			poemContentText.setText(poemContent);
		}
		
		// Started after backgroundItems is filled, because the task walks that list.
		loadThumbnails();

		ScreenBrightness.apply(this);
	}

	@Override
	protected void onDestroy() {
		// Release used bitmap.
		Bitmap backgroundBitmap = null;
		if (backgroundBitmapRef != null) {
			backgroundBitmap = backgroundBitmapRef.get();
		}
		if (isBitmapValid(backgroundBitmap)) {
			backgroundBitmap.recycle();
		}

		Bitmap secondaryBitmap = null;
		if (secondaryBitmapRef != null) {
			secondaryBitmap = secondaryBitmapRef.get();
		}
		if (isBitmapValid(secondaryBitmap)) {
			secondaryBitmap.recycle();
		}

		// Thumbnails are recycled and cleared, so a later getView skips them through
		// isBitmapValid.
		for (BackgroundItem item : backgroundItems) {
			if (isBitmapValid(item.bitmap)) {
				item.bitmap.recycle();
				item.bitmap = null;
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ErrorLogger.logEvent(getApplicationContext(), "pick_background_main");
	}

	/**
	 * One list entry: its key, its display title, and a thumbnail that stays null until
	 * ThumbnailLoader fills it.
	 */
	class BackgroundItem {
		String name;
		String alias;
		Bitmap bitmap;

		private BackgroundItem() {
		}
	}
	
	private class ResourceBitmapLoader extends AsyncTask<Integer, Object, Bitmap> {

		@Override
		protected Bitmap doInBackground(Integer... params) {
			return decodeBitmap(params);
		}

		/**
		 * Decodes at a quarter of full size, unscaled, and mutable on API 11 and above, then
		 * passes the bitmap to BitmapUtils.transform with 2 and its mutability flag. The decoded
		 * source is recycled only when it was not mutable. A failed decode returns null.
		 */
		protected Bitmap decodeBitmap(Integer... params) {
			int drawableResId = params[0];
			Options options = new Options();
			options.inSampleSize = 4;
			options.inScaled = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				options.inMutable = true;
			}
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeResource(getResources(), drawableResId, options);
			} catch (OutOfMemoryError e) {
				StackTraceElement element = new Throwable().getStackTrace()[0];
				ErrorLogger.logError(element.getFileName() + ":" + element.getLineNumber(), e.toString());
			}
			if (bitmap == null) {
				return null;
			}
			boolean mutable = bitmap.isMutable();
			Bitmap result = BitmapUtils.transform(bitmap, 2, mutable);
			if (!mutable && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			deliverBitmap(bitmap);
		}

		protected void deliverBitmap(Bitmap bitmap) {
			super.onPostExecute(bitmap);
		}
	}

	private class BackgroundImageLoader extends AsyncTask<Integer, Object, Bitmap> {

		@Override
		protected Bitmap doInBackground(Integer... params) {
			return decodeBackground(params);
		}

		/**
		 * By default it decodes at half size into a new bitmap. When the reusable bitmap is
		 * available, it decodes into that buffer at sample size 1, because that buffer was
		 * allocated at the full size of the default background.
		 */
		protected Bitmap decodeBackground(Integer... params) {
			int drawableId = params[0];
			Options options = new Options();
			options.inJustDecodeBounds = false;
			options.inScaled = false;
			options.inSampleSize = 2;
			if (supportsBitmapReuse() && isBitmapValid(reusableBitmap)) {
				options.inBitmap = reusableBitmap;
				options.inMutable = true;
				options.inSampleSize = 1;
			}
			Bitmap bitmap = null;
			try {
				// Failures are logged and leave the result null, which applyBackground ignores.
				bitmap = BitmapFactory.decodeResource(resources, drawableId, options);
			} catch (Exception e) {
				StackTraceElement element = new Throwable().getStackTrace()[0];
				ErrorLogger.logError(element.getFileName() + ":" + element.getLineNumber(), e.toString());
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			applyBackground(bitmap);
		}

		/**
		 * A null bitmap, or a missing view, leaves the current background unchanged. The API 16
		 * check picks setBackground or the older setBackgroundDrawable. The previous bitmap is
		 * read before the reference is replaced, so it can be recycled afterwards.
		 */
		protected void applyBackground(Bitmap bitmap) {
			if (bitmap == null || backgroundView == null) return;
			Bitmap oldBitmap = null;
			if (backgroundBitmapRef != null) {
				oldBitmap = backgroundBitmapRef.get();
			}
			BitmapDrawable drawble = new BitmapDrawable(resources, bitmap);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				backgroundView.setBackground(drawble);
			} else {
				backgroundView.setBackgroundDrawable(drawble);
			}
			backgroundBitmapRef = new WeakReference<Bitmap>(bitmap);
			// 复用位图时旧图仍被解码复用，不能回收
			if (isBitmapValid(oldBitmap) && !supportsBitmapReuse()) {
				oldBitmap.recycle();
			}
			super.onPostExecute(bitmap);
		}
	}

	private class ThumbnailLoader extends AsyncTask<Void, Object, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return loadAllThumbnails(params);
		}

		/**
		 * For each item, the drawable id comes from drawableResolver by key name rather than from
		 * backgroundDrawableIds. A bounds-only pass reads the size, then RGB_565 decoding uses the
		 * sample size computed for 72x128. Runs off the UI thread; an OutOfMemoryError leaves that
		 * item's thumbnail null.
		 */
		protected Void loadAllThumbnails(Void... params) {
			for (BackgroundItem item : backgroundItems) {
				int drawableId = drawableResolver.getDrawableId(item.name);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(resources, drawableId, options);
				int width = options.outWidth;
				int height = options.outHeight;
				options.inJustDecodeBounds = false;
				options.inScaled = false;
				options.inPreferredConfig = Config.RGB_565;
				options.inSampleSize = computeSampleSize(width, height, THUMB_WIDTH, THUMB_HEIGHT);
				Bitmap bitmap = null;
				try {
					bitmap = BitmapFactory.decodeResource(resources, drawableId, options);
				} catch (OutOfMemoryError e) {
					StackTraceElement element = new Throwable().getStackTrace()[0];
					ErrorLogger.logError(element.getFileName() + ":" + element.getLineNumber(), e.toString());
				}
				item.bitmap = bitmap;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onThumbnailsLoaded(result);
		}

		/**
		 * Runs on the UI thread after every thumbnail is assigned, so the refresh shows them all
		 * at once. It scrolls to the preselected item once, then resets selectedIndex to 0.
		 */
		protected void onThumbnailsLoaded(Void result) {
			super.onPostExecute(result);
			if (adapter != null) adapter.notifyDataSetChanged();
			if (selectedIndex > 0) {
				backgroundList.setSelection(selectedIndex);
				selectedIndex = 0;
			}
		}
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	private class BackgroundViewHolder {
		private View layout;
		private ImageView image;
		private ImageView edgeImage;
	}
	
	class BackgroundAdapter extends BaseAdapter {

		/**
		 * -1 means nothing is highlighted until setSelectedPosition is called.
		 */
		private int selectedPosition = -1;

		private BackgroundAdapter() {
		}

		public void setSelectedPosition(int pos) {
			selectedPosition = pos;
		}	

		public BackgroundItem getBackgroundItem(int index) {
			return backgroundItems.get(index);
		}

		@Override
		public int getCount() {
			return backgroundItems.size();
		}

		@Override
		public Object getItem(int position) {
			return getBackgroundItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are reused through convertView and its holder. The selected row is sized 60x100 dp
		 * with its edge image shown; every other row is 47x83 dp with the edge hidden. Both
		 * branches set the size because a reused row may carry the other state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BackgroundViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.pick_background_item, null);
				holder = new BackgroundViewHolder();
				holder.layout = convertView.findViewById(R.id.pick_background_img_layout);
				holder.image = (ImageView) convertView.findViewById(R.id.pick_background_img);
				holder.edgeImage = (ImageView) convertView.findViewById(R.id.pick_background_img_edge);
				convertView.setTag(holder);
			} else {
				holder = (BackgroundViewHolder) convertView.getTag();
			}
			BackgroundItem item = getBackgroundItem(position);
			if (position == selectedPosition) {
				RelativeLayout.LayoutParams lp = (LayoutParams) holder.layout.getLayoutParams();
				if (lp == null) {
					lp = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				}
				int size = (int) CommonUtils.dpToPx(getApplicationContext(), 60);
				int height = (int) CommonUtils.dpToPx(getApplicationContext(), 100);
				lp.width = size;
				lp.height = height;
				holder.layout.setLayoutParams(lp);
				holder.edgeImage.setVisibility(View.VISIBLE);
			} else {
				RelativeLayout.LayoutParams lp = (LayoutParams) holder.layout.getLayoutParams();
				if (lp == null) {
					lp = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				}
				int size = (int) CommonUtils.dpToPx(getApplicationContext(), 47);
				int height = (int) CommonUtils.dpToPx(getApplicationContext(), 83);
				lp.width = size;
				lp.height = height;
				holder.layout.setLayoutParams(lp);
				holder.edgeImage.setVisibility(View.GONE);
			}
			// Before thumbnails load, or when a decode failed, the image view is left as it is.
			if (isBitmapValid(item.bitmap)) {
				holder.image.setImageBitmap(item.bitmap);
			}
			return convertView;
		}
	}
}
