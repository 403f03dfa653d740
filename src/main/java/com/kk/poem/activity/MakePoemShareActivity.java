/*
 * Renders a poem or couplet picture in the background, saves it as a JPEG under the app cache,
 * previews it and offers share targets. onCreate reads the style code and JSON, builds resources
 * and a ResourceIdFinder, binds views and starts SaveBitmapTask. The task's doInBackground parses
 * the JSON into pictureInfo, picks a drawing class by style code, renders and saves the picture.
 * Its onPostExecute shows the picture and asks the media scanner to index the file. Share buttons
 * go to MakePoemShareClickListener, and ShareResultListener is a MakePoemShareCallback, both given
 * this activity. getShareTitle and getShareContent switch to fixed festival wording for codes 110
 * to 114.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.bean.PoemPictureInfo;
import com.kk.poem.bean.ShareBitmapInfo;
import com.kk.poem.presenter.SharePresenter;
import com.kk.poem.presenter.ShareResultListener;
import com.kk.poem.util.AppState;
import com.kk.poem.util.BitmapSaver;
import com.kk.poem.util.ResourceIdFinder;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.ShareManager;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.AbstractMakePoem;
import com.kk.poem.view.ChunyiangranPoemMaker;
import com.kk.poem.view.ChunyiangranPoemMaker2;
import com.kk.poem.view.ChunyiangranVariantMaker;
import com.kk.poem.view.LifePoemMaker;
import com.kk.poem.view.LovePoemMaker;
import com.kk.poem.view.RealityPoemMaker;
import com.kk.poem.view.SeasonPoemMaker;
import com.kk.poem.view.SeparatePoemMaker;
import com.kk.poem.view.VerticalPoemMaker;
import com.kk.poem.view.XuezilizhiPoemMaker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MakePoemShareActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "MakePoemShareActivity";

    private int paramType = -1;
    private String paramJson;

    private PoemPictureInfo pictureInfo;

    private ImageView previewImage;

    private TextView saveText;
    private TextView weixinCircleText;
    private TextView weixinText;
    private TextView sinaText;
    private TextView qqText;
    private TextView qqZoneText;
    private TextView previewText;

    /**
     * Title and body used in place of the picture's own text when sharing festival couplets, codes
     * 110 to 114.
     */
    private String defaultTitle = "送祝福";
    private String festivalContent = "春节到，祝福到，古诗词典真奇妙，贴副对联送亲友，祝您年年幸福到";

    ProgressBar loadingBar;

    ShareBitmapInfo shareInfo;

    /**
     * Shared by all five share-target views; only the close button uses this activity's own
     * onClick.
     */
    View.OnClickListener clickListener = new MakePoemShareClickListener(this);

    private PoemPictureInfo parseInfo(String json) {
        PoemPictureInfo info = null;
        try{
            com.google.gson.Gson gson = new com.google.gson.Gson();
            info = gson.fromJson(json, PoemPictureInfo.class);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return info;
    }

    /**
     * Broadcasts a scan request so the saved JPEG appears in media listings; nothing is sent if
     * the file does not exist.
     */
    private void notifyMediaScanner(File file) {
        if (file.exists()) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        }
    }


    /**
     * Must run after setContentView. The close button goes to this activity, the five share views
     * go to clickListener, and saveText is only a status label.
     */
    private void bindViews() {
        findViewById(R.id.close_button_id).setOnClickListener(this);

        previewImage = (ImageView) findViewById(R.id.share_preview_img);

        saveText = (TextView) findViewById(R.id.share_bitmap_save_text);
        previewText = (TextView) findViewById(R.id.share_preview_text);
        loadingBar = (ProgressBar) findViewById(R.id.loading_progress);

        weixinCircleText = (TextView) findViewById(R.id.share_preview_text_weixin_circle);
        weixinText = (TextView) findViewById(R.id.share_preview_text_weixin);
        sinaText = (TextView) findViewById(R.id.share_preview_text_sina);
        qqText = (TextView) findViewById(R.id.share_preview_text_qq);
        qqZoneText = (TextView) findViewById(R.id.share_preview_text_qqzone);

        weixinCircleText.setOnClickListener(clickListener);

        weixinText.setOnClickListener(clickListener);
        sinaText.setOnClickListener(clickListener);
        qqText.setOnClickListener(clickListener);
        qqZoneText.setOnClickListener(clickListener);

        TypefaceManager.applyTypeface(getApplicationContext(),
                saveText,
                previewText,
                weixinCircleText,
                weixinText,
                sinaText,
                qqText,
                qqZoneText);
    }

    /**
     * Returns the app name while pictureInfo is null, which holds until the background task has
     * parsed the JSON. Otherwise it returns the picture's title, except that codes 110 to 114
     * always give defaultTitle; for example, code 100 with title "春晓" returns "春晓".
     */
    final String getShareTitle() {
        String title = getString(R.string.app_name);

        if (pictureInfo != null) {
            title = pictureInfo.getTitle().getTitle();
            if ( paramType == 110 || paramType == 111 || paramType == 112 || paramType == 113 || paramType == 114)
                title = defaultTitle;
        }

        return title;
    }

    /**
     * Codes 110 to 114 replace the share_content string resource with festivalContent; other codes
     * use the resource as is.
     */
    final String getShareContent() {
        String template = getString(R.string.share_content);

        if (paramType == 110 || paramType == 111 || paramType == 112 || paramType == 113 || paramType == 114)
            template = festivalContent;

        return template;
    }


    SharePresenter callback;

    ShareManager.SharePlatform shareHelper;

    ShareResultListener listener = new MakePoemShareCallback(this);

    /**
     * Created in onCreate before the task starts, and handed to whichever drawing class the task
     * builds.
     */
    private Resources resources;
    private ResourceIdFinder helper;


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_button_id:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.make_poem_share);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Reads the same two extras as the content screens; a missing type or empty JSON finishes
        // the activity.
        paramType = getIntent().getIntExtra("make_poem_param_type", -1);
        paramJson = getIntent().getStringExtra("make_poem_param_json");

        if (paramType == -1 || TextUtils.isEmpty(paramJson)) {
            finish();
        }

        resources = getResources();
        helper = new ResourceIdFinder(getResources(), getApplicationContext());

        bindViews();

        TypefaceManager.applyTypeface(this,
                previewText,
                weixinCircleText,
                weixinText,
                sinaText,
                qqText,
                qqZoneText);

        // Started after bindViews because onPostExecute writes to loadingBar, previewImage and
        // saveText.
        new SaveBitmapTask(paramType).execute(paramJson);

        ScreenBrightness.applySavedBrightness(this);
    }

    private boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    Bitmap bitmap;

    @Override
    protected void onDestroy() {

        // Recycles the preview bitmap by hand only before Honeycomb; on later versions it is left
        // to the garbage collector.
        if (!isHoneycombOrLater()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        // Clears the share cache kept by ShareManager on every destroy, whether or not anything
        // was shared.
        ShareManager sm = new ShareManager(this);
        sm.clearShareCache();

        super.onDestroy();
    }

    /**
     * Written by the worker thread once a file name is chosen, then read by showBitmap to trigger
     * the media scan.
     */
    String savedPath;

    /**
     * Renders off the main thread and hands the bitmap to the UI thread; a null result means no
     * drawing class matched or rendering returned nothing.
     */
    private class SaveBitmapTask extends AsyncTask<String, Bitmap, Bitmap> {

        private int styleId;

        public SaveBitmapTask(int style) {
            styleId = style;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            String json = strings[0];
            PoemPictureInfo info = parseInfo(json);

            // Publishes the parsed info for getShareTitle; a parse failure leaves it null, so the
            // title falls back to the app name.
            pictureInfo = info;

            AbstractMakePoem poemMaker = null;
            // Codes 100 to 104 and 110 to 114 each select a drawing class. Any other code leaves
            // poemMaker null, so the task returns null and the failure text is shown.
            switch (styleId) {
                case 100:
                    poemMaker = new LovePoemMaker(resources, helper);
                    break;
                case 101:
                    poemMaker = new SeparatePoemMaker(resources, helper);
                    break;
                case 102:
                    poemMaker = new LifePoemMaker(resources, helper);
                    break;
                case 103:
                    poemMaker = new RealityPoemMaker(resources, helper);
                    break;
                case 104:
                    poemMaker = new SeasonPoemMaker(resources,helper);
                    break;
                case 110:
                    poemMaker = new ChunyiangranPoemMaker(resources, helper);
                    break;
                case 111:
                    poemMaker = new ChunyiangranVariantMaker(resources, helper);
                    break;
                case 112:
                    poemMaker = new XuezilizhiPoemMaker(resources, helper);
                    break;
                case 113:
                    poemMaker = new ChunyiangranPoemMaker2(resources, helper);
                    break;
                case 114:
                    poemMaker = new VerticalPoemMaker(resources, helper);
                    break;
                default: ;
            }

            if (poemMaker != null) {
                poemMaker.setDrawInfo(info);
                Bitmap bitmap = poemMaker.createPoemBitmap();
                if (bitmap != null) {
                    String cacheDir = AppState.cacheDir;
                    String picDir = cacheDir + "picture/";
                    // Files go to a picture folder under AppState.cacheDir with a timestamp name
                    // at one-second resolution, so two renders in the same second share a path.
                    // Quality 100 is passed to BitmapSaver.
                    String fileName = picDir + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date())+".jpg";
                    savedPath = fileName;
                    BitmapSaver.save(bitmap, new File(fileName), 100);
                    return bitmap;
                }
            }

            return null;
        }

        /**
         * Runs on the UI thread through onPostExecute. It hides the spinner in both outcomes and
         * keeps the bitmap in the activity field so onDestroy can recycle it. It then scans the
         * saved file and shows the saved or failed status.
         */
        protected void showBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            loadingBar.setVisibility(View.GONE);

            if (bitmap != null) {
                MakePoemShareActivity.this.bitmap = bitmap;
                previewImage.setImageBitmap(bitmap);

                if (!TextUtils.isEmpty(savedPath)) {
                    File file = new File(savedPath);
                    notifyMediaScanner(file);
                }
                saveText.setText(R.string.make_poem_saved);
            }else {
                saveText.setText(R.string.make_poem_fail);
            }
        }

        @Override
        protected void onPostExecute(Bitmap map) {
            showBitmap(map);
        }
    }

}
