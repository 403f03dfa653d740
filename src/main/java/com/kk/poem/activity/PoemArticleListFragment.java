/*
 * Shows a pageable list of poem articles fetched from the forum server, and lets the user open an
 * article or its poem, praise an article, and share it as a rendered picture. loadArticles sends a
 * page request whose listeners update articles, pageNo and counters and then notify the adapter;
 * refresh() restarts at page 1, while loadMore() asks for the next page. The adapter reads
 * articles and the poem cache on every bind, and the per-row click listeners call back into this
 * fragment. Settings events switch the Chinese conversion applied to displayed text and force
 * every row to rebind.
 */
package com.kk.poem.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.bean.ShareBitmapInfo;
import com.kk.poem.dao.PoemDao;
import com.kk.poem.history.cache.PoemCache;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.net.request.PoemArticleListRequest;
import com.kk.poem.presenter.PraiseCallback;
import com.kk.poem.presenter.PraisePresenter;
import com.kk.poem.presenter.SharePresenter;
import com.kk.poem.presenter.ShareResultListener;
import com.kk.poem.util.AppState;
import com.kk.poem.util.BitmapSaver;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.SettingsNotifier;
import com.kk.poem.util.ShareManager;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.ArticlePictureMaker;
import com.kk.poem.view.BaseFragment;
import com.kk.poem.view.CircleImageView;
import com.kk.poem.view.MultiListView;
import com.kk.poem.view.ShareDialog;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Observable;
import java.util.Observer;

public class PoemArticleListFragment extends BaseFragment implements PraiseCallback, Observer {
    private static final String TAG = "PoemCommentFragment";
    MultiListView listView;
    ArticleListAdapter adapter;
    /**
     * Created on the first praise tap and reused for later ones.
     */
    PraisePresenter praiseService;
    private FontConverter chineseConverter;
    /**
     * When true, article content and poem titles pass through chineseConverter.unmapString before
     * display; it is set from the locale in onCreateView and from settings events in update().
     */
    private boolean useChineseConversion;
    /**
     * Built in onCreateView, so getView and openDetail depend on the view having been created.
     */
    private PoemCache poemCache;

    private static final String ARTICLE_LIST_URL_PATH = "api/article/poemAllArticleList.do";

    private String lastRequestUrl;
    /**
     * Shared by ShareBitmapTask and ShareUploadCallback, which both show and dismiss it.
     */
    ProgressDialog progressDialog;
    SharePresenter shareService;
    ShareResultListener shareListener = new ShareUploadCallback(this);
    /**
     * Created on the first share and reused afterwards; each share overwrites its texts before a
     * bitmap is drawn, so one template serves every share.
     */
    ArticlePictureMaker shareTemplate;

    /**
     * Builds the page URL from the push registration id (added only when non-empty), the page
     * number and a fixed page size of 10, then queues the request. ArticleLoadListener handles the
     * response and ArticleLoadErrorListener handles failures.
     */
    private void loadArticles(int page, final boolean isRefresh) {

        String url = "http://forum.example/" + ARTICLE_LIST_URL_PATH;

        String uuid = PushAgent.getInstance(getActivity().getApplicationContext()).getRegistrationId();
        if (!TextUtils.isEmpty(uuid)) {
            url = StringUtil.setUrlParam(url, "uuid", uuid);
        }

        url = StringUtil.setUrlParam(url, "pageNo", "" + page);
        url = StringUtil.setUrlParam(url, "pageSize", "10");
        PoemArticleListRequest request = new PoemArticleListRequest(url, new ArticleLoadListener(this, isRefresh, page), new ArticleLoadErrorListener(this));
        request.setRequestTag(requestTag);
        request.enqueue();
    }

    /**
     * Without a network connection this stops with a toast. Otherwise it opens the channel
     * chooser, whose listener renders and shares the picture using these three strings.
     */
    void showShareDialog(String poemName, String modifiedSentence, String author) {
        if (!NetworkUtils.isConnected(getActivity())) {
            Toast.makeText(getActivity(), R.string.network_disabled, Toast.LENGTH_SHORT).show();
            return;
        }
        ShareDialog shareDialog = new ShareDialog(getActivity());
        shareDialog.setListener(new ShareChooserListener(this, poemName, modifiedSentence, author));
        shareDialog.show();
    }

    /**
     * Clears the loaded-page record and restarts at page 1 with isRefresh false, so the response
     * replaces the whole list.
     */
    void refresh() {
        counters.clear();
        pageNo = 1;
        loadArticles(pageNo, false);
    }

    /**
     * Requests pageNo, which already points past the last loaded page because ArticleLoadListener
     * increments it on each success; isRefresh true makes that page append.
     */
    void loadMore() {
        loadArticles(pageNo, true);
    }

    /**
     * Backing data for the adapter. Only ArticleLoadListener fills it, and everything else reads
     * it by index, so row positions in praise callbacks refer to this list.
     */
    ArrayList<PoemArticle> articles = new ArrayList<PoemArticle>();

    /**
     * Makes the first automatic refresh happen only once, either at view creation or when the page
     * first becomes visible, whichever comes later.
     */
    private boolean isFirstShow = true;

    void openPoemDetail(int poemId) {
        // Ids of zero or less open nothing.
        if (poemId <= 0) {
            return;
        }
        Intent newIntent = new Intent(getActivity(), DetailActivity.class);
        // The static POEM_ID_LIST on DetailActivity is replaced with a new empty set before each
        // launch.
        DetailActivity.POEM_ID_LIST = new LinkedHashSet<Integer>();

        newIntent.putExtra("_id", poemId);
        startActivity(newIntent);
    }

    // Lets the item click listener reach the private openDetail
    static void openArticleDetail(PoemArticleListFragment fragment, PoemArticle article) {
        fragment.openDetail(article);
    }

    /**
     * Passes the article as a parcelable. The poem name is added only when the cache already holds
     * the poem with a non-empty title, so the detail screen may receive no name.
     */
    private void openDetail(PoemArticle article) {
        Intent intent = new Intent(getActivity(), PoemArticleDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("param_poem_article", article);
        PoemDao.PoemRecord poemInfo = poemCache.getPoem(article.getPoemId());
        if (poemInfo != null && !TextUtils.isEmpty(poemInfo.title)) {
            bundle.putString("param_poem_name", poemInfo.title);
        }

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Applies a praise result to the article at position locally instead of reloading the list.
     * Status 1 marks it praised and adds one, treating a negative stored count as 0 (-3 becomes
     * 1). Status -1 unmarks it and subtracts one without going below 0 (0 stays 0). Other statuses
     * change nothing but still refresh the list, and positions outside the list are ignored.
     */
    private void updatePraise(int position, int praiseStatus) {
        if (position >= 0 && position < articles.size()) {
            PoemArticle article = articles.get(position);
            if (praiseStatus == 1) {
                article.setPraiseStatus(1);
                int count = article.getPraise() >= 0 ? article.getPraise() : 0;
                count++;
                article.setPraise(count);
            } else if (praiseStatus == -1) {
                article.setPraiseStatus(0);
                int count = article.getPraise() - 1;
                count = count >= 0 ? count : 0;
                article.setPraise(count);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chineseConverter = FontConverter.getInstance(getActivity().getApplicationContext());
        // The conversion table is loaded once here. An IOException is only logged, with the
        // current file and line taken from a fresh stack trace, and creation carries on.
        try {
            chineseConverter.loadTable();
        } catch (IOException e) {
            StackTraceElement[] stackTraces = new Throwable().getStackTrace();
            ErrorLogger.logError(stackTraces[0].getFileName() + ":" + stackTraces[0].getLineNumber(), e.toString());//log error
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poem_article, container, false);
        listView = (MultiListView) view.findViewById(R.id.poem_comment_list);
        listView.setOnRefreshListener(new ListRefreshListener(this));
        listView.setOnItemClickListener(new ArticleItemClickListener2(this));
        adapter = new ArticleListAdapter();
        listView.setAdapter(adapter);
        // Registered here and removed in onDestroyView, so update() only runs while listView
        // exists.
        SettingsNotifier.getInstance().addObserver(this);

        boolean isTraditionalChinese = NetworkUtils2.isTraditionalChinese(getActivity());
        if (isTraditionalChinese) {
            useChineseConversion = true;
        } else {
            useChineseConversion = false;
        }


        poemCache = new PoemCache(getActivity().getApplicationContext());
        // This listener rebinds the list when a poem finishes loading, filling in poem names that
        // were blank on the first bind.
        poemCache.setListener(new ArticleDataChangeListener(this));

        // The holo light theme constant and the themed constructor exist only from Honeycomb on,
        // so older systems use the default dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(getResources().getString(R.string.info_querying));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        // Back can cancel the dialog, but a touch outside it cannot.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // Covers the case where the page is already visible when its view is built;
        // setUserVisibleHint covers the opposite order.
        if (isFirstShow && getUserVisibleHint()) {
            isFirstShow = false;
            listView.startRefresh();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        SettingsNotifier.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first load is put off until the page is first visible, then runs once. If the view
        // is not built yet, the load waits until the view is created.
        if (isVisibleToUser && isFirstShow && listView != null) {
            isFirstShow = false;
            listView.startRefresh();
        }
    }

    @Override
    public void onSuccess(int praiseType, int selectedIndex) {
        updatePraise(selectedIndex, praiseType);
    }

    @Override
    public void onFailure(int praiseType) {
        // Only a failed praise (type 1) is reported to the user; a failed un-praise shows nothing.
        if (praiseType == 1) {
            Toast.makeText(getActivity(), R.string.bbs_praise_failed, Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Draws the share template into a bitmap off the main thread and saves it as a JPEG named
     * after the current time, in a picture folder under the app cache directory. It then hands the
     * bitmap and file path to the share presenter. The progress dialog is shown in onPreExecute
     * and dismissed in onPostExecute.
     */
    class ShareBitmapTask extends AsyncTask<Void, Void, ShareBitmapInfo> {
        private ShareManager.SharePlatform shareChannel;

        public ShareBitmapTask(ShareManager.SharePlatform shareChannel) {
            this.shareChannel = shareChannel;
        }

        @Override
        protected ShareBitmapInfo doInBackground(Void... voids) {
            // shareTemplate must already hold this share's texts; ShareChooserListener sets them
            // before starting the task.
            Bitmap bitmap = shareTemplate.createBitmap();
            String imageFolder = AppState.cacheDir + "picture/";
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String filePath = imageFolder + df.format(new Date()) + ".jpg";
            // Saved at quality 100. If saving fails the task returns null and nothing is shared,
            // though the dialog is still dismissed.
            boolean isSaveSuccess = BitmapSaver.saveBitmap(bitmap, new File(filePath), 100);
            ShareBitmapInfo shareBitmapInfo = null;
            if (isSaveSuccess) {
                shareBitmapInfo = new ShareBitmapInfo();
                shareBitmapInfo.bit = bitmap;
                shareBitmapInfo.filePath = filePath;
            }
            return shareBitmapInfo;
        }

        @Override
        protected void onPostExecute(ShareBitmapInfo shareBitmapInfo) {
            super.onPostExecute(shareBitmapInfo);
            // For QZONE the dialog is left showing here, and its dismissal is left to the share
            // result callbacks.
            if (progressDialog != null && shareChannel != ShareManager.SharePlatform.QZONE) {
                progressDialog.dismiss();
            }
            if (shareBitmapInfo != null) {
                shareService.share(shareBitmapInfo.bit, shareBitmapInfo.filePath, shareChannel);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    /**
     * Holds a row's child views in the row's tag so recycled rows skip findViewById.
     */
    private class ArticleViewHolder {
        CircleImageView avatarView;
        TextView nicknameView;
        TextView contentView;
        TextView timeView;
        TextView poemNameView;
        TextView commentCountView;
        ImageView shareButton;
        TextView praiseCountView;
    }

    class ArticleListAdapter extends BaseAdapter {
        /**
         * Gives the row click listeners access to the owning fragment.
         */
        final PoemArticleListFragment fragment = PoemArticleListFragment.this;

        private ArticleListAdapter() {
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
            // The id is the row position, not an article id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ArticleViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_main_poem_article, parent, false);
                holder = new ArticleViewHolder();
                holder.avatarView = (CircleImageView) convertView.findViewById(R.id.main_poem_article_portrait);
                holder.nicknameView = (TextView) convertView.findViewById(R.id.main_poem_article_nickname);
                holder.timeView = (TextView) convertView.findViewById(R.id.main_poem_article_time);
                holder.contentView = (TextView) convertView.findViewById(R.id.main_poem_article_content);
                holder.poemNameView = (TextView) convertView.findViewById(R.id.main_poem_article_poem_name);
                holder.commentCountView = (TextView) convertView.findViewById(R.id.main_poem_article_comment_count);
                holder.praiseCountView = (TextView) convertView.findViewById(R.id.main_poem_article_praise_count);
                holder.shareButton = (ImageView) convertView.findViewById(R.id.article_share_btn);

                convertView.setTag(holder);

                TypefaceManager.applyTypeface(getActivity(), holder.nicknameView, holder.timeView, holder.contentView, holder.poemNameView, holder.commentCountView, holder.praiseCountView);
            } else {
                // A recycled row reuses the holder stored in its tag; only new rows inflate the
                // layout and apply the typeface.
                holder = (ArticleViewHolder) convertView.getTag();
            }
            PoemArticle article = getArticle(position);

            holder.nicknameView.setText(article.getCreatedNickname());
            // The small portrait is used when present; otherwise the full portrait URL with a
            // thumbnail suffix appended.
            String url = "";
            if (!TextUtils.isEmpty(article.getCreatedSportrait())) {
                url = article.getCreatedSportrait();
            } else {
                url = ImageLoaderHelper.appendThumbnailSuffix(article.getCreatedPortrait());
            }
            ImageLoaderHelper.getInstance(getActivity().getApplicationContext()).displayCircleImage(url, holder.avatarView, R.drawable.ic_launcher);
            String formatTime = CommonUtils.formatRelativeTime(article.getCreatedTime(), getActivity());
            holder.timeView.setText(formatTime);
            String content = article.getContent();
            if (useChineseConversion) {
                content = chineseConverter.unmapString(content);
            }
            holder.contentView.setText(content);
            // The cache may not hold the poem yet, in which case the name stays blank until
            // ArticleDataChangeListener triggers a rebind.
            PoemDao.PoemRecord poemInfo = poemCache.getPoem(article.getPoemId());
            if (poemInfo != null) {
                String format = getString(R.string.poem_name_from);
                String poemName = poemInfo.title;
                if (useChineseConversion) {
                    poemName = chineseConverter.unmapString(poemName);
                }
                poemName = String.format(format, poemName);
                holder.poemNameView.setText(poemName);
            } else {
                holder.poemNameView.setText("");
            }
            // New listeners are made on every bind, because a recycled row would otherwise keep
            // the previous article and position.
            holder.poemNameView.setOnClickListener(new PoemNameClickListener(this, article));
            holder.praiseCountView.setOnClickListener(new PraiseClickListener2(this, article, position));
            String praiseCount = String.valueOf(article.getPraise());
            int bgResId = 0;
            // Praise status 1 shows the pressed like icon; any other status shows the normal one.
            if (article.getPraiseStatus() == 1) {
                bgResId = R.drawable.poem_like_pressed;
            } else {
                bgResId = R.drawable.poem_like_normal;
            }
            Drawable drawPraise = getResources().getDrawable(bgResId);
            // setCompoundDrawables needs explicit bounds, taken here from the drawable's minimum
            // size.
            drawPraise.setBounds(0, 0, drawPraise.getMinimumWidth(), drawPraise.getMinimumHeight());
            holder.praiseCountView.setCompoundDrawables(drawPraise, null, null, null);
            holder.praiseCountView.setText(praiseCount);

            String commentCount = String.valueOf(article.getComment());
            holder.commentCountView.setText(commentCount);
            // Captures poemInfo as it stands at bind time, which may be null.
            holder.shareButton.setOnClickListener(new ShareClickListener(this, poemInfo, article));
            TypefaceManager.applyTypeface(getActivity(), holder.nicknameView, holder.timeView, holder.contentView, holder.poemNameView, holder.commentCountView, holder.praiseCountView);
            return convertView;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        SettingsNotifier.SettingsEvent settingsEvent = (SettingsNotifier.SettingsEvent) data;
        if (settingsEvent != null) {
            if (settingsEvent.getType() == 1) {
                useChineseConversion = true;
            } else {
                useChineseConversion = false;
            }
        }
        //notify list
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        listView.setAdapter(null);
        listView.setAdapter(adapter);
        // A first visible position of 0 needs no restore, so only positions above 0 are selected
        // again.
        if (firstVisiblePosition > 0) {
            listView.setSelection(firstVisiblePosition);
        }
    }
}
