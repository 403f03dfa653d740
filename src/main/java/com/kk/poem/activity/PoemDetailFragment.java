/*
 * Shows one view of a poem, chosen by the type argument: original text, annotation, translation,
 * appreciation or author intro. Loads run through async loaders that call back into onResult with
 * a request serial, and each result is cached and rendered, optionally converted to traditional
 * characters, so onFontSettingChanged can redraw it from the cache. For the original-text view, a
 * record with empty text triggers a signed network request whose listeners either fill the views
 * or offer the full-package download; a local broadcast sent when that download finishes reloads
 * the poem. Helper listener classes read and write package-private fields such as yuanwen, title,
 * traditional and the views.
 */
package com.kk.poem.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.kk.poem.R;
import com.kk.poem.data.BaseTaskExecutor;
import com.kk.poem.data.DataLoader;
import com.kk.poem.data.PoemLoader;
import com.kk.poem.data.SecondaryLoader;
import com.kk.poem.data.SourceLookupH;
import com.kk.poem.data.SourceLookupI;
import com.kk.poem.author.AuthorQuery.Author;
import com.kk.poem.dao.PoemDao.PoemRecord;
import com.kk.poem.shangxidb.ShangxiDao.ShangxiRow;
import com.kk.poem.a.yiwen.YiwenRecords.YiwenRecord;
import com.kk.poem.a.zhujie.ZhujieRecords.ZhujieRecord;
import com.kk.poem.download.PoemResourceManager;
import com.kk.poem.image.RequestQueueHolder;
import com.kk.poem.net.request.PoemYuanwenRequest;
import com.kk.poem.provider.CacheDirProvider;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.ClickerTextView;
import com.kk.poem.view.ConfirmDialog;
import com.kk.poem.view.HanziDialog;
import com.kk.poem.view.MyScrollView;

public class PoemDetailFragment extends Fragment implements View.OnClickListener, BaseTaskExecutor.ResultListener {
    private static final String TAG = PoemDetailFragment.class.getSimpleName();

    private static final String ARG_POEM_ID = "poem_id";

    private static final String ARG_POEM_TYPE = "poem_type";

    private static final String POEM_GET_PATH = "api/poem/get.do";

    /**
     * -1 means no id was supplied; onCreateView then starts no load at all.
     */
    int poemId = -1;

    /**
     * Host callbacks; stays null when the host does not implement the interface, and every use
     * checks for null.
     */
    OnDetailFragmentListener detailListener;

    ClickerTextView titleView;

    ClickerTextView authorView;

    private ClickerTextView contentView;

    /**
     * Last title, kept unconverted so it can be shown again in either script after a font change.
     */
    String title;

    private String poemType;

    /**
     * When true, every text shown is passed through chineseConverter.unmapString first.
     */
    boolean traditional;

    com.kk.poem.util.FontConverter chineseConverter;

    /**
     * Filled from the poem record by the serial-52 callback, so a later recreated view can query
     * the author directly.
     */
    private String author;//作者

    private DownloadFinishReceiver downloadReceiver;

    /**
     * Shared tag on original-text network requests, so onDestroy can cancel all of them in one
     * call.
     */
    private Object requestTag = new Object();

    public PoemDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Id and type travel in the arguments Bundle, so a fragment recreated by the system reads the
     * same values in onCreate.
     */
    public static PoemDetailFragment newInstance(int poemId, String poemType) {
        PoemDetailFragment fragment = new PoemDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POEM_ID, poemId);
        args.putString(ARG_POEM_TYPE, poemType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast is logged and swallowed, leaving detailListener null; navigation and host
        // updates then do nothing.
        try {
            detailListener = (OnDetailFragmentListener) activity;
        } catch (ClassCastException e) {
            Logger3.error("must implement OnDetailFgmListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            poemId = arguments.getInt(ARG_POEM_ID);
            poemType = arguments.getString(ARG_POEM_TYPE);
        }

        // Only the original-text view listens for the download-finished broadcast; onDestroy
        // unregisters under the same condition.
        if ("read_type_wen".equals(poemType)) {
            registerDownloadReceiver();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_poem_detail_layout, container, false);
        titleView = (ClickerTextView) v.findViewById(R.id.poem_name_tv);
        authorView = (ClickerTextView) v.findViewById(R.id.poem_author_tv);
        contentView = (ClickerTextView) v.findViewById(R.id.poem_content_tv);

        // One listener instance serves the title, author and content views.
        titleView.setOnTextClickListener(textClickListener);
        authorView.setOnTextClickListener(textClickListener);
        contentView.setOnTextClickListener(textClickListener);

        MyScrollView scoller = (MyScrollView) v.findViewById(R.id.content_layout);
        scoller.setOnGestureListener(new PoemScrollListener(this));
        // Text size is applied before any load starts.
        setTextSizeLevel(CacheDirProvider.getTextSize(getActivity()));

        // Each type starts one async load whose serial matches a case in onResult: wen uses 1, yi
        // uses 2, zhu uses 3, shang uses 4, and the author view uses 51 or 52.
        if (poemId != -1) {
            if ("read_type_wen".equals(poemType)) { //原文
                authorView.setVisibility(View.VISIBLE);
                DataLoader.getInstance().loadPoemById(1, poemId, 24615L, this);
            } else if ("read_type_zhu".equals(poemType)) { //注解
                SourceLookupI.getInstance().requestLookup(3, poemId, 2L, this);
            } else if ("read_type_yi".equals(poemType)) { //译文
                SourceLookupH.getInstance().requestLookup(2, poemId, 2L, this);
            } else if ("read_type_shang".equals(poemType)) { //赏析
                SecondaryLoader.getInstance().loadEntry(4, poemId, 2L, this);
            } else if ("read_type_zuo".equals(poemType)) {
                // On first creation author is still empty, so the poem is loaded first (serial 52)
                // to learn the name, which then chains the name query (serial 51).
                if (!TextUtils.isEmpty(author)) {
                    PoemLoader.getInstance().queryByName(51, author, 67L, this);
                } else {
                    DataLoader.getInstance().loadPoemById(52, poemId, 5L, this);
                }
            }
        }

        // Restores a title stored through setTitle before the view existed.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        TypefaceManager.applyTypeface(getActivity(), titleView, authorView, contentView);

        // When the setting is on, a mode-1 event switches the flag to traditional and redraws
        // whatever is already cached.
        boolean simp = NetworkUtils2.isTraditionalEnabled(getActivity().getApplicationContext());
        if (simp) {
            onFontSettingChanged(new SettingsNotifier.SettingsEvent(1));
        }
        return v;
    }

    /**
     * Character dialog, created on first text click by PoemTextClickListener and reused after
     * that.
     */
    HanziDialog hd;

    private ClickerTextView.OnTextClickListener textClickListener = new PoemTextClickListener(this);

    /**
     * An empty title is ignored. Otherwise the raw title is always stored, but it is converted and
     * shown only while the fragment is attached and the view exists.
     */
    public void setTitle(String title, boolean traditional) {
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
            if (isViewActive() && titleView != null) {
                if (traditional) {
                    title = chineseConverter.unmapString(title);
                }
                titleView.setText(title);
            }
        }
    }

    /**
     * Maps level 1, 2 and 3 to the small, mid and big dimensions; any other level keeps mid. Only
     * the content view is resized.
     */
    public void setTextSizeLevel(int textSizeLevel) {
        if (isViewActive()) {
            float textSize = getResources().getDimension(R.dimen.text_size_mid);
            switch (textSizeLevel) {
                case 1:
                    textSize = getResources().getDimension(R.dimen.text_size_small);
                    break;
                case 2:
                    textSize = getResources().getDimension(R.dimen.text_size_mid);
                    break;
                case 3:
                    textSize = getResources().getDimension(R.dimen.text_size_big);
                    break;
                default:
                    break;
            }
            // getDimension returns pixels, hence the px unit here.
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * 展示诗情况的回调
     */
    @Override
    public void onResult(int requestSerial, Object result) {
        // Dispatches by serial. A result of the wrong type is dropped, and so is null, because
        // instanceof is false for null; the view then keeps whatever it showed.
        switch (requestSerial) {
            case 1: {
                if (result != null && result instanceof PoemRecord) {
                    showPoem((PoemRecord) result, traditional);
                }
            }
            break;
            case 2: {
                if (result != null && result instanceof YiwenRecord) {
                    showYiwen((YiwenRecord) result, traditional);
                }
            }
            break;
            case 3: {
                if (result != null && result instanceof ZhujieRecord) {
                    showZhujie((ZhujieRecord) result, traditional);
                }
            }
            break;
            case 4: {
                if (result != null && result instanceof ShangxiRow) {
                    showShangxi((ShangxiRow) result, traditional);
                }
            }
            break;
            case 51: {
                if (result instanceof Author) {
                    showAuthor((Author) result, traditional);
                }
            }
            break;
            // Serial 52 is only the first step of the author view: it takes the author name from
            // the poem record and chains the serial-51 lookup. An empty name ends the chain with
            // nothing shown.
            case 52: {
                if (result instanceof PoemRecord) {
                    String author = ((PoemRecord) result).author;
                    if (!TextUtils.isEmpty(author)) {
                        this.author = author;
                        PoemLoader.getInstance().queryByName(51, author, 67L, this);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * The four show methods share one pattern. Missing or empty data shows a placeholder string.
     * Otherwise the record is cached for redraws, padded with five newlines and left-aligned. A
     * null record does not clear a record cached earlier.
     */
    private void showAuthor(Author zuozhe1, boolean traditional) {
        if (isViewActive()) {
            String text = null;
            if (zuozhe1 == null || TextUtils.isEmpty(zuozhe1.intro)) {
                text = getString(R.string.empty_zuozhe);
                if (traditional) {
                    text = chineseConverter.unmapString(text);
                }
                contentView.setText(text);
            } else {
                this.zuozhe = zuozhe1;
                text = zuozhe1.intro + "\n\n\n\n\n";
                if (traditional) {
                    text = chineseConverter.unmapString(text);
                }
                contentView.setText(text);
                contentView.setGravity(Gravity.LEFT);
            }
        }
    }

    /**
     * Same pattern as showAuthor, applied to the appreciation text.
     */
    private void showShangxi(ShangxiRow shangxi1, boolean traditional) {
        if (isViewActive()) {
            String text = null;
            if (shangxi1 == null || TextUtils.isEmpty(shangxi1.text)) {
                text = getString(R.string.empty_shangxi);
                if (traditional) {
                    text = chineseConverter.unmapString(text);
                }
                contentView.setText(text);
            } else {
                this.shangxi = shangxi1;
                text = shangxi1.text + "\n\n\n\n\n";
                if (traditional) {
                    text = chineseConverter.unmapString(text);
                }
                contentView.setText(text);
                contentView.setGravity(Gravity.LEFT);
            }
        }
    }

    /**
     * Same pattern as showAuthor, applied to the translation text.
     */
    private void showYiwen(YiwenRecord yiwen2, boolean traditional) {
        if (isViewActive()) {
            String text = null;
            if (yiwen2 == null || TextUtils.isEmpty(yiwen2.text)) {
                text = getString(R.string.empty_yiwen);
                if (traditional) {
                    text = chineseConverter.unmapString(text);
                }
                contentView.setText(text);
            } else {
                this.yiwen = yiwen2;
                text = yiwen2.text + "\n\n\n\n\n";
                if (traditional) {
                    text = chineseConverter.unmapString(text);
                }
                contentView.setText(text);
                contentView.setGravity(Gravity.LEFT);
            }
        }
    }

    /**
     * Same pattern as showAuthor, applied to the annotation text.
     */
    private void showZhujie(ZhujieRecord zhujie1, boolean traditional) {
        if (isViewActive()) {
            String text = null;
            if (zhujie1 == null || TextUtils.isEmpty(zhujie1.text)) {
                text = getString(R.string.empty_zhujie);
                if (traditional) {
                    text = chineseConverter.unmapString(text);
                }
                contentView.setText(text);
            } else {
                this.zhujie = zhujie1;
                text = zhujie1.text + "\n\n\n\n\n";
                if (traditional) {
                    text = chineseConverter.unmapString(text);
                }
                contentView.setText(text);
                contentView.setGravity(Gravity.LEFT);
            }
        }
    }

    /**
     * A null record is ignored, which is what a font change does before the poem has loaded.
     */
    private void showPoem(PoemRecord ret, boolean traditional) {
        if (ret != null && isViewActive()) {
            this.yuanwen = ret;
            title = ret.title;
            String titleText = ret.title;
            if (traditional) {
                titleText = chineseConverter.unmapString(ret.title);
            }
            titleView.setText(titleText);

            // The author line is the dynasty formatted by one resource string followed by the
            // author formatted by another; this combined line is also what the host receives.
            String authorName = String.format(getString(R.string.format_chaodai), ret.dynasty)
                    + String.format(getString(R.string.format_zuozhe), ret.author);
            if (traditional) {
                authorName = chineseConverter.unmapString(authorName);
            }
            authorView.setText(authorName);

            if (!TextUtils.isEmpty(ret.originalText)) {
                String text = ret.originalText + "\n\n\n\n\n";
                if (traditional) {
                    text = chineseConverter.unmapString(text);
                }
                contentView.setText(text);
            }

            // Centred, while the other views left-align.
            contentView.setGravity(Gravity.CENTER);
            if (detailListener != null) {
                detailListener.onPoemInfoUpdated(title, authorName, ret.originalText);
                // Audio buttons are shown only when voice equals 1.
                detailListener.showAudioButtons(ret.voice == 1);
            }

            // Empty text in the local record means the original must come from the server. Its
            // listeners fill the views on success or offer the full package on failure.
            if (TextUtils.isEmpty(ret.originalText)) {
                loadYuanwen(poemId, contentView);
            }
        }
    }

    /**
     * Builds a GET URL with id and sign parameters and enqueues it under requestTag. A
     * non-positive id or a missing view sends nothing.
     */
    private void loadYuanwen(int poemId, TextView contentView) {
        if (poemId <= 0 || contentView == null) {
            return;
        }

        // The sign is the hex MD5 of the decimal id followed by a fixed suffix, so it differs for
        // each id.
        String sign = CommonUtils.md5Hex((poemId + "YOUR_SIGN_SALT").getBytes());
        final String httpPath = "http://api.example/" + POEM_GET_PATH;
        String httpUrl = StringUtil.setUrlParam(httpPath, "id", String.valueOf(poemId));
        httpUrl = StringUtil.setUrlParam(httpUrl, "sign", sign);

        PoemYuanwenRequest request = new PoemYuanwenRequest(httpUrl, new YuanwenResponseListener(this, contentView),
                new YuanwenErrorListener(this));
        request.setTag(requestTag);
        request.enqueue();
    }

    /**
     * Cached original-text record. YuanwenResponseListener also writes it and creates it when
     * null, and the download receiver reads it to decide on a reload.
     */
    PoemRecord yuanwen;

    private Author zuozhe;

    private ZhujieRecord zhujie;

    private YiwenRecord yiwen;

    private ShangxiRow shangxi;

    /**
     * Guards UI updates from async callbacks that can arrive after the fragment has been detached.
     */
    final boolean isViewActive() {
        return isAdded() && getActivity() != null;
    }

    /**
     * Same serial-1 load as onCreateView, used to reload the poem once the full package has
     * arrived.
     */
    private void requestPoemData() {
        DataLoader.getInstance().loadPoemById(1, poemId, 24615L, this);
    }

    /**
     * Offers the full package. OK goes through showDownloadDialog, which decides between asking,
     * starting, or reporting no network.
     */
    final void showWifiDownloadDialog() {
        final ConfirmDialog cd = new ConfirmDialog(getActivity());
        cd.setMessageRes(R.string.wifi_download_poem_full_package);
        cd.setOnOkClickListener(new FullPackageDownloadListener(this, cd));
        cd.show();
    }

    /**
     * Called from onCreate, so the activity is already attached; the application context gives the
     * same manager instance that unregistering uses.
     */
    private void registerDownloadReceiver() {
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction("com.kk.poem.action.broadcast_functionpackage_poem_full_download_finish");

        downloadReceiver = new DownloadFinishReceiver();

        LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                .registerReceiver(downloadReceiver, downloadFilter);
    }

    private void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                    .unregisterReceiver(downloadReceiver);
        }
    }

    /**
     * Reloads only while the cached record still lacks original text; when no record has loaded
     * yet, the broadcast is ignored.
     */
    private class DownloadFinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.kk.poem.action.broadcast_functionpackage_poem_full_download_finish")) {
                if (yuanwen != null && TextUtils.isEmpty(yuanwen.originalText)) {
                    requestPoemData();
                }
            }
        }

    }

    /**
     * Cleanup mirrors onCreate: only the original-text view registers the receiver and sends
     * tagged network requests, so only it unregisters and cancels them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if ("read_type_wen".equals(poemType)) {
            unregisterDownloadReceiver();
            RequestQueue mainQueue = RequestQueueHolder.getMainQueue();
            if (mainQueue != null) {
                mainQueue.cancelAll(requestTag);
            }
        }

    }

    /**
     * Implemented by the host activity. Poem info updates, audio button visibility, swipe
     * navigation and menu toggling all go through it.
     */
    public interface OnDetailFragmentListener {

        void onPoemInfoUpdated(String title, String author, String content);

        void showAudioButtons(boolean voice);

        void openPrevPoem();

        void openNextPoem();

        void toggleFunctionMenu();
    }

    /**
     * Every conversion call dereferences this converter, so it has to be set before traditional
     * can become true.
     */
    public void setChineseConverter(FontConverter chineseConverter) {
        this.chineseConverter = chineseConverter;
    }

    /**
     * Only changes the flag; nothing is redrawn until the next render or font event.
     */
    public void setTraditional(boolean traditional) {
        this.traditional = traditional;
    }

    /**
     * Mode 1 means traditional and any other mode simplified. After the typeface is applied again,
     * the stored title and the cached data for the current view type are redrawn from their raw
     * values.
     */
    public void onFontSettingChanged(SettingsNotifier.SettingsEvent evt) {
        if (isViewActive() && evt != null) {
            TypefaceManager.applyTypeface(getActivity(), titleView, authorView, contentView);
            if (evt.getMode() == 1) {
                traditional = true;
            } else {
                traditional = false;
            }

            setTitle(title, traditional);

            if ("read_type_wen".equals(poemType)) {
                showPoem(yuanwen, traditional);
            } else if ("read_type_zhu".equals(poemType)) {
                showZhujie(zhujie, traditional);
            } else if ("read_type_yi".equals(poemType)) {
                showYiwen(yiwen, traditional);
            } else if ("read_type_shang".equals(poemType)) {
                showShangxi(shangxi, traditional);
            } else if ("read_type_zuo".equals(poemType)) {
                showAuthor(zuozhe, traditional);
            }

        }

    }

    /**
     * Three cases. On mobile data it asks first. On another connection it starts at once unless
     * the download is already running or space is short. With no connection it only shows a toast.
     */
    void showDownloadDialog(String key, final Activity activity) {
        if (NetworkUtils.isMobile(activity)) {
            final ConfirmDialog cd = new ConfirmDialog(activity);
            cd.setMessageRes(R.string.mobiledata_download_poem_full_package_continue);
            cd.setNegativeRes(R.string.no);
            cd.setPositiveRes(R.string.yes);
            cd.setOnCancelClickListener(new DialogDismissListener(this, cd));

            cd.setOnOkClickListener(new DownloadConfirmListener(this, key, activity, cd));
            cd.show();
        } else if (NetworkUtils.isConnected(activity)) {
            if (!PoemResourceManager.isDownloadRunning(key)) {
                if (CommonUtils.ensureDownloadSpace(activity, key)) {
                    Toast.makeText(getActivity(), R.string.setting_download_download_start_text, Toast.LENGTH_SHORT)
                            .show();
                    PoemResourceManager.startDownload(activity, key, false);
                }
            }
        } else {
            Toast.makeText(activity, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View v) {
    }

}
