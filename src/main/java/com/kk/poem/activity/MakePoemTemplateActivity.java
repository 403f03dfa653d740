/*
 * Shows a strip of poem picture templates and renders the selected one full-screen as the
 * background. onCreate builds one TemplateItem per template, then LoadTask reads each template's
 * JSON asset and decodes its thumbnail off the UI thread. When loading finishes, touches are
 * enabled and a preview render with edit guide lines starts for the first template. Half a second
 * after each preview, MainHandler asks for a plain render of the same type, which sets currentType
 * and currentJson. Tapping the background sends these two values to an editor, and the confirm
 * button sends them to the share screen.
 */
package com.kk.poem.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.bean.Condition;
import com.kk.poem.bean.PoemPictureInfo;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.ResourceIdFinder;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.AbstractMakePoem;
import com.kk.poem.view.ChunyiangranPoemMaker;
import com.kk.poem.view.ChunyiangranPoemMaker2;
import com.kk.poem.view.ChunyiangranVariantMaker;
import com.kk.poem.view.HorizontalListView;
import com.kk.poem.view.LifePoemMaker;
import com.kk.poem.view.LovePoemMaker;
import com.kk.poem.view.RealityPoemMaker;
import com.kk.poem.view.SeasonPoemMaker;
import com.kk.poem.view.SeparatePoemMaker;
import com.kk.poem.view.VerticalPoemMaker;
import com.kk.poem.view.XuezilizhiPoemMaker;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * Owns the template list, the two rendered bitmaps (preview and current) and the handler that
 * chains preview and plain renders, all touched only on the UI thread except inside the background
 * task bodies.
 */
public class MakePoemTemplateActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MakePoemTemplate";

	/**
	 * Handler message codes: MSG_RENDER carries a template type in arg1, MSG_REFRESH starts a
	 * preview of currentType, MSG_ENABLE_TOUCH unblocks touch input.
	 */
	private static final int MSG_ENABLE_TOUCH = 200;
	public static final int MSG_RENDER = 100;
	public static final int MSG_REFRESH = 101;

	/**
	 * Template type ids, used as RenderTask keys, as the editor's "make_poem_param_type" extra and
	 * as the type read back from its result.
	 */
	public static final int TYPE_LOVE = 100;
	public static final int TYPE_SEPARATE = 101;
	public static final int TYPE_LIFE = 102;
	public static final int TYPE_REALITY = 103;
	public static final int TYPE_SEASON = 104;
	
	public static final int TYPE_CHUNYIANGRAN = 110;
	public static final int TYPE_JINHOUXIANRUI = 111;
	public static final int TYPE_XUEZILIZHI = 112;
	public static final int TYPE_ZHUFUMANMAN = 113;
	public static final int TYPE_FUQICHUNJIE = 114;

	/**
	 * Asset paths of the template layout JSON, read by CommonUtils.readAssetFile in LoadTask.
	 */
	private static final String PATH_CHUNYIANGRAN = "template/template_chunyiangran.json";
	private static final String PATH_JINHOUXIANRUI = "template/template_jinhouxianrui.json";
	private static final String PATH_XUEZILIZHI = "template/template_xuezilizhi.json";
	private static final String PATH_ZHUFUMANMAN = "template/template_zhufumanman.json";
	private static final String PATH_FUQICHUNJIE = "template/template_fuqichunjie.json";
	private static final String PATH_LOVE = "template/template_love.json";
	private static final String PATH_SEPARATE = "template/template_separate.json";
	private static final String PATH_LIFE = "template/template_life.json";
	private static final String PATH_REALITY = "template/template_reality.json";
	private static final String PATH_SEASON = "template/template_season.json";

	private ImageButton closeButton;
	private TextView confirmButton;
	private ImageButton unfoldButton;
	private View templateBg;
	private View bgLayout;
	private ProgressBar loadingProgress;

	private HorizontalListView templateList;

	/**
	 * typeIds, templatePaths and thumbResIds are parallel arrays: index i of each describes the
	 * same template, and onCreate loops over templatePaths.length while indexing the other two, so
	 * all three must keep the same length and order (ten entries each here).
	 */
	private int[] typeIds = { TYPE_LOVE, TYPE_SEPARATE, TYPE_LIFE,
			TYPE_REALITY, TYPE_SEASON ,TYPE_CHUNYIANGRAN,TYPE_JINHOUXIANRUI ,TYPE_XUEZILIZHI ,TYPE_ZHUFUMANMAN ,TYPE_FUQICHUNJIE };

	/**
	 * False until MSG_ENABLE_TOUCH arrives after LoadTask finishes; dispatchTouchEvent swallows
	 * every touch while it is false.
	 */
	private boolean touchEnabled = false;

	String[] templatePaths = { PATH_LOVE, PATH_SEPARATE, PATH_LIFE,
			PATH_REALITY, PATH_SEASON  ,PATH_CHUNYIANGRAN ,PATH_JINHOUXIANRUI,PATH_XUEZILIZHI,PATH_ZHUFUMANMAN,PATH_FUQICHUNJIE};

	private int[] thumbResIds = { R.drawable.make_poem_love_thumb,
			R.drawable.make_poem_separate_thumb, R.drawable.make_poem_life_thumb,
			R.drawable.make_poem_reality_thumb, R.drawable.make_poem_season_thumb ,R.drawable.make_poem_chunyiangran_thumb,R.drawable.make_poem_jinhouxianrui_thumb,R.drawable.make_poem_xuezhilizhi_thumb,R.drawable.make_poem_zhufumanman_thumb,R.drawable.make_poem_fuqichunjie_thumb};

	/**
	 * Filled in onCreate in typeIds order, so index 0 is TYPE_LOVE, which onAssetsLoaded relies on
	 * when it selects index 0 and sets currentType to TYPE_LOVE.
	 */
	List<TemplateItem> templates = new LinkedList<TemplateItem>();

	/**
	 * Type and JSON passed to the editor and the share screen; set after loading and after each
	 * non-preview render.
	 */
	int currentType;
	TemplateAdapter adapter;
	private String currentJson;
	/**
	 * Weak references, so a bitmap the system clears is simply rendered again; showTemplate and
	 * onRenderFinished check get() and isBitmapUsable before reuse.
	 */
	WeakReference<Bitmap> currentBitmapRef;
	private WeakReference<Bitmap> previewBitmapRef;

	private Resources resources;
	private ResourceIdFinder renderHelper;
	private MainHandler handler;

	private  class TemplateViewHolder {
		private ImageView thumbView;
		private ImageView edgeView;
		private View itemLayout;
	}

	/**
	 * Holds the activity weakly so a queued message, such as the 500 ms delayed MSG_RENDER, does
	 * not keep a finished activity reachable.
	 */
	private static class MainHandler extends Handler {
		private WeakReference<MakePoemTemplateActivity> activityRef;

		public MainHandler(MakePoemTemplateActivity activity) {
			activityRef = new WeakReference<MakePoemTemplateActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has already been collected, the message is dropped without effect.
			MakePoemTemplateActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case MSG_RENDER:
				activity.showTemplate(msg.arg1);
				break;
			case MSG_REFRESH:
				activity.renderPreview();
				break;
			case MSG_ENABLE_TOUCH:
				activity.touchEnabled = true;
				break;
			}
		}

	}

	/**
	 * Adapter over templates; selectedIndex marks the enlarged, edged thumbnail, and -1 means none
	 * is selected.
	 */
	class TemplateAdapter extends BaseAdapter {

		private int selectedIndex = -1;

		private TemplateAdapter() {
		}

		public void setSelectedIndex(int index) {
			this.selectedIndex = index;
		}

		@Override
		public int getCount() {
			return templates.size();
		}

		@Override
		public Object getItem(int position) {
			return getTemplate(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public TemplateItem getTemplate(int position) {
			return templates.get(position);
		}

		/**
		 * Reuses the view holder stored in the tag of a recycled row, then resizes the thumbnail
		 * frame on every call, because a recycled row may carry the previous row's selected size.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TemplateViewHolder holder;
			View convertViewOld = convertView;
			if (convertViewOld == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.make_poem_template_item, null);
				holder = new TemplateViewHolder();
				
				holder.itemLayout = convertView.findViewById(R.id.template_img_layout);
				holder.thumbView = (ImageView) convertView
						.findViewById(R.id.template_img);
				holder.edgeView = (ImageView)convertView.findViewById(R.id.template_img_edge);
				
				convertView.setTag(holder);
			} else {
				convertView = convertViewOld;
				holder = (TemplateViewHolder) convertView.getTag();
			}
			
			// The selected item is 60x100 dip with its edge image visible; all other items are
			// 47x83 dip with the edge hidden. A new MATCH_PARENT params object is created only
			// when the layout has none yet.
			if(position == selectedIndex){
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.itemLayout.getLayoutParams();
				if(params == null){
					params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				}
				params.width = (int)CommonUtils.dipToPx(getApplicationContext(), 60);
				params.height = (int)CommonUtils.dipToPx(getApplicationContext(), 100);
				holder.itemLayout.setLayoutParams(params);
				holder.edgeView.setVisibility(View.VISIBLE);
			}else{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.itemLayout.getLayoutParams();
				if(params == null){
					params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				}
				params.width = (int)CommonUtils.dipToPx(getApplicationContext(), 47);
				params.height = (int)CommonUtils.dipToPx(getApplicationContext(), 83);
				holder.itemLayout.setLayoutParams(params);
				holder.edgeView.setVisibility(View.GONE);
			}
			
			// Until LoadTask has finished, thumbnail is null and the image view shows nothing.
			holder.thumbView.setImageBitmap(getTemplate(position).thumbnail);

			return convertView;
		}

	}

	/**
	 * State for one template: the asset path and thumbnail resource set in onCreate, the JSON and
	 * parsed info set by LoadTask and replaced by edits, and loaded set after its first preview
	 * render.
	 */
	class TemplateItem {
		public boolean loaded;
		public int type;
		public PoemPictureInfo info;
		public String path;
		public String json;
		public Bitmap thumbnail;
		private int thumbResId;

		private TemplateItem() {
		}
	}

	/**
	 * Parses template JSON with Gson, returning null if parsing throws. When the selected font
	 * name contains font_ksj.ttf, it raises the title and content font sizes by 6 once.
	 */
	private PoemPictureInfo parseTemplateInfo(String templateJson) {
		PoemPictureInfo info = null;
		try {
			com.google.gson.Gson gson = new com.google.gson.Gson();
			info = gson.fromJson(templateJson, PoemPictureInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The larger-font flag stops repeated enlargement: a size of 20 becomes 26 and sets the
		// flag, and when the info is serialized and parsed again it stays at 26.
		if (info != null && !info.isLargerFontSize()) {
			String typeName = NetworkUtils2.getFontName(getApplicationContext());
			if (typeName.contains("font_ksj.ttf")) {

				if (info.getTitle() != null) {
					int fontSize = info.getTitle().getFontInfo().getFontSize();
					info.getTitle().getFontInfo().setFontSize(fontSize + 6);
				}

				if (info.getContent() != null) {

					int fontSize = info.getContent().getFontInfo().getFontSize();
					info.getContent().getFontInfo().setFontSize(fontSize + 6);
				}

				info.setLargerFontSize(true);

			}
		}

		return info;
	}

	/**
	 * Serializes info back to JSON with Gson, returning null if that throws; it is used to rebuild
	 * an item's JSON after its title and content change.
	 */
	private String toJson(PoemPictureInfo info) {
		String infoJson = null;
		try {
			com.google.gson.Gson gson = new com.google.gson.Gson();
			infoJson = gson.toJson(info);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return infoJson;
	}
	
	/**
	 * Consumes the event and returns true, so no view receives touches before loading completes.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(!touchEnabled){
			//ignore touches until the templates are loaded
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Handles the editor result for any request code; it needs both the edited JSON and a type
	 * other than -1 before applying anything.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			String json = data
					.getStringExtra("make_poem_param_result_json");
			int type = data.getIntExtra("make_poem_param_result_type", -1);

			if (type != -1 && !TextUtils.isEmpty(json)) {
				new ApplyTextTask(type).execute(json);
			}
		}
	}

	/**
	 * Copies the edited title and content into every template in the background, then re-renders
	 * the template of the edited type on the UI thread.
	 */
	private class ApplyTextTask extends AsyncTask<String, Void, Void> {
		private int type;

		public ApplyTextTask(int type) {
			this.type = type;
		}

		/**
		 * Only the edited title and content text are taken from the editor's JSON, so each
		 * template keeps its own layout and fonts.
		 */
		protected Void applyEditedText(String... params) {
			final String editedJson = params[0];

			PoemPictureInfo editedInfo = parseTemplateInfo(editedJson);
			String title = editedInfo.getTitle().getTitle();
			String content = editedInfo.getContent().getContent();

			for (TemplateItem item : templates) {
				item.info.getTitle().setTitle(title);
				item.info.getContent().setContent(content);
				// Serializing and parsing again gives each item a JSON string that matches its
				// updated info, which is the string later passed to RenderTask.
				String itemJson = toJson(item.info);
				PoemPictureInfo itemInfo = parseTemplateInfo(itemJson);
				item.json = itemJson;
				item.info = itemInfo;
			}
			return null;
		}

		/**
		 * Renders the first template whose type matches the editor's type as a plain render, which
		 * updates currentType, currentJson and the background.
		 */
		protected void onTextApplied(Void result) {
			super.onPostExecute(result);
			for (TemplateItem item : templates) {
				if (item.type == type) {
					new RenderTask(item.type, false, templates).execute(item.json);
					break;
				}
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			return applyEditedText(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onTextApplied(result);
		};
	}

	/**
	 * Loads every template's JSON and thumbnail off the UI thread, then starts the first preview
	 * on the UI thread.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Thumbnails are decoded at full resource size with no density scaling and in RGB_565,
		 * which uses two bytes per pixel.
		 */
		protected Void loadTemplateAssets(Void... params) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inScaled = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			for (TemplateItem item : templates) {
				String json = CommonUtils.readAssetFile(
						MakePoemTemplateActivity.this, item.path);
				item.info = parseTemplateInfo(json);
				item.json = json;
				Bitmap bitmap = BitmapFactory.decodeResource(resources,
						item.thumbResId, options);
				item.thumbnail = bitmap;
			}
			return null;

		}

		/**
		 * Runs on the UI thread after loading: hides the spinner, enables touch, selects the first
		 * template and queues MSG_REFRESH to preview it.
		 */
		protected void onAssetsLoaded(Void result) {
			loadingProgress.setVisibility(View.GONE);
			handler.sendEmptyMessage(MSG_ENABLE_TOUCH);
			currentType = TYPE_LOVE;
			currentJson = templates.get(0).json;
			if (adapter != null) {
				adapter.setSelectedIndex(0);
			}

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			handler.sendEmptyMessage(MSG_REFRESH);
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			return loadTemplateAssets(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onAssetsLoaded(result);
		}
	}

	/**
	 * Renders one template type into a bitmap in the background and shows it as the background,
	 * either as an edit preview or as the current picture.
	 */
	class RenderTask extends AsyncTask<String, Void, Bitmap> {

		private int type;
		private boolean preview;
		private List<TemplateItem> list;
		private String renderedJson;

		/**
		 * Copies the item references into a new list, so changes to the list passed in do not
		 * affect the loop in renderTemplate; the TemplateItem objects themselves are shared.
		 */
		public RenderTask(int type, boolean preview, List<TemplateItem> list) {
			this.type = type;
			this.preview = preview;
			this.list = new LinkedList<TemplateItem>();
			for (TemplateItem i : list) {
				this.list.add(i);
			}
		}

		/**
		 * Uses the first item whose type matches, parses the JSON passed to execute rather than
		 * the item's stored JSON, picks the maker class for that type and draws it. If no item
		 * matches, or the type has no maker, the result is null.
		 */
		protected Bitmap renderTemplate(String... params) {
			String tplJson = params[0];
			Bitmap bitmap = null;
			for (TemplateItem item : list) {
				if (item.type != type) {
					continue;
				}
				// The new info replaces the item's info only when a maker exists for the type.
				PoemPictureInfo info = parseTemplateInfo(tplJson);
				AbstractMakePoem maker = null;
				switch (type) {
				case TYPE_LOVE:
					maker = new LovePoemMaker(resources, renderHelper);
					break;
				case TYPE_SEPARATE:
					maker = new SeparatePoemMaker(resources, renderHelper);
					break;
				case TYPE_LIFE:
					maker = new LifePoemMaker(resources, renderHelper);
					break;
				case TYPE_REALITY:
					maker = new RealityPoemMaker(resources, renderHelper);
					break;
				case TYPE_SEASON:
					maker = new SeasonPoemMaker(resources, renderHelper);
					break;
				case TYPE_CHUNYIANGRAN:
					maker = new ChunyiangranPoemMaker(resources, renderHelper);
					break;
				case TYPE_JINHOUXIANRUI:
					maker = new ChunyiangranVariantMaker(resources, renderHelper);
					break;
				case TYPE_XUEZILIZHI:
					maker = new XuezilizhiPoemMaker(resources, renderHelper);
					break;
				case TYPE_ZHUFUMANMAN:
					maker = new ChunyiangranPoemMaker2(resources, renderHelper);
					break;
				case TYPE_FUQICHUNJIE:
					maker = new VerticalPoemMaker(resources, renderHelper);
					break;
				}

				if (maker != null) {
					item.info = info;
					maker.setDrawInfo(info);

					// A preview draws editing guide lines. Only a non-preview render updates
					// currentJson, which is assigned on the UI thread together with currentType.
					if (preview) {
						maker.setEditLineEnabled(true);
						bitmap = maker.createPoemBitmap();
					} else {
						renderedJson = tplJson;
						bitmap = maker.createPoemBitmap();
					}
				}

				// Stops after the first matching item whether or not it was drawn.
				break;
			}

			return bitmap;

		}

		/**
		 * A null or recycled result leaves the background unchanged. A replaced bitmap is recycled
		 * only before Honeycomb; later versions leave it to the garbage collector.
		 */
		protected void onRenderFinished(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			loadingProgress.setVisibility(View.GONE);
			if (preview) {
				Bitmap old = null;
				if (previewBitmapRef != null && previewBitmapRef.get() != null) {
					old = previewBitmapRef.get();
				}

				if (isBitmapUsable(bitmap)) {
					previewBitmapRef = new WeakReference<Bitmap>(bitmap);

					bgLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}

				if (isBitmapUsable(old) && !isHoneycombOrLater()) {
					old.recycle();
				}
				
				// Marks the previewed template as loaded, then queues MSG_RENDER with the type in
				// arg1 after 500 ms, which leads to showTemplate and a plain render.
				for(TemplateItem item : templates){
					if(item.type == type){
						item.loaded = true;
						break;
					}
				}
				
				Message msg = handler.obtainMessage(MSG_RENDER, type, 0);
				handler.sendMessageDelayed(msg, 500);
			} else {
				// currentType changes even when the render produced no bitmap, but currentJson
				// changes only when renderTemplate reached a maker.
				currentType = type;// currentType are accurate
				if (renderedJson != null) {
					currentJson = renderedJson;// currentJson are accurate
				}
				Bitmap old = null;
				if (currentBitmapRef != null && currentBitmapRef.get() != null) {
					old = currentBitmapRef.get();
				}

				if (isBitmapUsable(bitmap)) {
					currentBitmapRef = new WeakReference<Bitmap>(bitmap);

					bgLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}

				
				
				if (isBitmapUsable(old) && !isHoneycombOrLater()) {
					old.recycle();
				}
			}

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return renderTemplate(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			onRenderFinished(result);
		}

		/**
		 * Only plain renders show the spinner; previews run without it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!preview) {
				loadingProgress.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Wires the views and listeners, builds the template items from the parallel arrays and starts
	 * LoadTask. touchEnabled stays false until that task finishes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_poem_template);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		resources = getResources();
		renderHelper = new ResourceIdFinder(getResources(),
				getApplicationContext());
		handler = new MainHandler(this);

		closeButton = (ImageButton) findViewById(R.id.close_button_id);
		confirmButton = (TextView) findViewById(R.id.confirm_button_id);
		unfoldButton = (ImageButton) findViewById(R.id.unfold_button_id);
		templateBg = findViewById(R.id.template_lsw_bg);

		bgLayout = findViewById(R.id.bg_layout);
		loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
		closeButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		unfoldButton.setOnClickListener(this);

		templateList = (HorizontalListView) findViewById(R.id.template_lsw);
		adapter = new TemplateAdapter();

		templateList.setAdapter(adapter);
		
		bgLayout.setOnClickListener(this);
		
		templateList
				.setOnItemClickListener(new MakePoemTemplateItemClickListener(
						this));

		TypefaceManager.applyTypeface(this, confirmButton);

		// Items get only path, type and thumbnail resource here; JSON, info and thumbnail bitmap
		// come from LoadTask.
		for (int i = 0; i < templatePaths.length; i++) {
			TemplateItem t = new TemplateItem();
			t.path = templatePaths[i];
			t.type = typeIds[i];
			t.thumbResId = thumbResIds[i];

			templates.add(t);
		}
		new LoadTask().execute();
		
		ScreenBrightness.applySavedBrightness(this);
	}

	/**
	 * A bitmap can be drawn only if it is not null and has not been recycled; every reuse and
	 * recycle in this class checks this first.
	 */
	boolean isBitmapUsable(Bitmap bitmap) {
		return bitmap != null && !bitmap.isRecycled();
	}

	/**
	 * Recycles the current, preview and thumbnail bitmaps before the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		recycleBitmaps();

		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ErrorLogger.logEvent(getApplicationContext(), "make_poem_main");
	}
	
	/**
	 * Starts a preview render of currentType from currentJson; this runs only from MSG_REFRESH.
	 */
	private void renderPreview() {
		new RenderTask(currentType, true, templates).execute(currentJson);
	}

	/**
	 * Reuses the current bitmap when the type is unchanged and its bitmap is still reachable and
	 * not recycled; otherwise it starts a plain render from that template's stored JSON.
	 */
	private void showTemplate(int type) {
		boolean needRender = true;
		if (currentType == type) {
			Bitmap old = null;
			if (currentBitmapRef != null && currentBitmapRef.get() != null) {
				old = currentBitmapRef.get();
			}

			if (isBitmapUsable(old)) {
				needRender = false;

				bgLayout.setBackgroundDrawable(new BitmapDrawable(old));
			}
		}

		if (needRender) {
			for (TemplateItem item : templates) {
				if (item.type == type) {
					new RenderTask(type, false, templates).execute(item.json);
					break;
				}
			}
		}
	}

	/**
	 * Close finishes the activity, confirm opens sharing, the unfold button toggles the template
	 * strip, and tapping the background opens the editor.
	 */
	@Override
	public void onClick(View view) {

		if (view.equals(closeButton)) {
			finish();
		} else if (view.equals(confirmButton)) {
			openShare(currentType, currentJson);
			ErrorLogger.logEvent(getApplicationContext(),
					"make_poem_share_click");
		} else if (view.equals(unfoldButton)) {
			// If the strip is visible it slides out to the bottom and the button shows the unfold
			// image; otherwise it slides in and the button shows the fold image.
			if (templateBg.isShown()) {
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.out_to_bottom);
				templateBg.setAnimation(anim);
				templateBg.setVisibility(View.GONE);
				anim.startNow();
				unfoldButton.setBackgroundResource(R.drawable.button_unfold_selector);
			} else {
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.in_from_bottom);
				templateBg.setAnimation(anim);
				templateBg.setVisibility(View.VISIBLE);
				anim.startNow();
				unfoldButton.setBackgroundResource(R.drawable.button_fold_selector);
			}
		} else if (view.equals(bgLayout)) {
			openEditor(currentType, currentJson);
		}
	}

	/**
	 * The last five template types open the couplet editor and the others open the poem editor.
	 * Both receive the type, the JSON and a Condition, and results return through onActivityResult
	 * with request code 100.
	 */
	private void openEditor(int type, String json) {
		Intent intent = new Intent(this, MakePoemContentActivity.class);
		if (type == TYPE_CHUNYIANGRAN 
				|| type == TYPE_JINHOUXIANRUI
				|| type == TYPE_XUEZILIZHI
				|| type == TYPE_ZHUFUMANMAN
				|| type == TYPE_FUQICHUNJIE) {
			intent = new Intent(this, MakeCoupletContentActivity.class);
		}
		Condition condition = new Condition();

		// Starts with the category string for the love type and replaces it for each other type; a
		// type not listed here keeps that first value.
		condition.mFenlei = "\u7231\u60c5";
		if (type == TYPE_LIFE) {
			condition.mFenlei = "\u4eba\u751f";
		} else if (type == TYPE_SEPARATE) {
			condition.mFenlei = "\u79bb\u522b";
		} else if (type == TYPE_REALITY) {
			condition.mFenlei = "\u751f\u6d3b";
		} else if (type == TYPE_SEASON) {
			condition.mFenlei = "\u56db\u5b63";
		}else if(type == TYPE_CHUNYIANGRAN){
			condition.mFenlei = "\u6625\u610f\u76ce\u7136";
		}else if(type == TYPE_JINHOUXIANRUI){
			condition.mFenlei = "\u91d1\u7334\u732e\u745e";
		}else if(type == TYPE_XUEZILIZHI){
			condition.mFenlei = "\u5b66\u5b50\u52b1\u5fd7";
		}else if(type == TYPE_ZHUFUMANMAN){
			condition.mFenlei = "\u795d\u798f\u6ee1\u6ee1";
		}else if(type == TYPE_FUQICHUNJIE){
			condition.mFenlei = "\u798f\u6c14\u6625\u8282";
		}

		Bundle bundle = new Bundle();
		bundle.putInt("make_poem_param_type", type);
		bundle.putString("make_poem_param_json", json);
		bundle.putParcelable("condition", condition);
		intent.putExtras(bundle);

		startActivityForResult(intent, 100);
	}

	/**
	 * Passes the current type and JSON to the share screen; no result is expected.
	 */
	private void openShare(int type, String json) {
		Intent shareIntent = new Intent(this, MakePoemShareActivity.class);
		shareIntent.putExtra("make_poem_param_type", type);
		shareIntent.putExtra("make_poem_param_json", json);

		startActivity(shareIntent);
	}

	private boolean isHoneycombOrLater() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Unlike the replacements in onRenderFinished, this recycles on every Android version, and
	 * skips any bitmap that is null, already collected or already recycled.
	 */
	private void recycleBitmaps() {
		Bitmap old = null;
		if (currentBitmapRef != null && currentBitmapRef.get() != null) {
			old = currentBitmapRef.get();
		}

		if (isBitmapUsable(old)) {
			old.recycle();
		}

		Bitmap oldPreview = null;
		if (previewBitmapRef != null && previewBitmapRef.get() != null) {
			oldPreview = previewBitmapRef.get();
		}

		if (isBitmapUsable(oldPreview)) {
			oldPreview.recycle();
		}
		
		for(TemplateItem item : templates){
			if(isBitmapUsable(item.thumbnail)){
				item.thumbnail.recycle();
			}
		}
	}

}
