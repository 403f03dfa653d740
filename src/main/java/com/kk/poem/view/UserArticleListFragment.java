/*
 * Shows one user's published articles in a pull-to-refresh MultiListView and lets the reader
 * praise or unpraise them. ArticleRefreshListener calls refresh or loadMore; both go through
 * loadPage, which requests pageSize articles for userId and passes the page index to
 * ArticleListResponseListener and ArticleListErrorListener. ArticleAdapter renders articles,
 * converting text with FontConverter when the device uses Traditional Chinese, and tags each row's
 * praise and comment buttons for the shared clickListener. togglePraise sends a praise or unpraise
 * request whose listener receives good and position, and updatePraise applies such a change to the
 * local article and redraws.
 */
package com.kk.poem.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.kk.poem.R;
import com.kk.poem.activity.BBSArticleDetailActivity;
import com.kk.poem.activity.BBSTopicDetailActivity;
import com.kk.poem.activity.BBSViewPoetryActivity;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.history.cache.PushTokenHolder;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.net.netbean.Article;
import com.kk.poem.net.netbean.Topic;
import com.kk.poem.net.request.ArticleListRequest;
import com.kk.poem.net.request.BasicRespRequest;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;

import java.io.IOException;
import java.util.ArrayList;

public class UserArticleListFragment extends BaseFragment {
    private static final String TAG = "NetUserArticleListFragment";
    
    /**
     * Relative paths appended to the forum host; togglePraise chooses between the praise and
     * unpraise ones.
     */
    private static final String USER_PUB_LIST_PATH = "api/article/userPubList.do";
    private static final String PRAISE_PATH = "api/article/praise.do";
    private static final String UNPRAISE_PATH = "api/article/unpraise.do";

    /**
     * Inflated lazily by showNoDataView and reused on later calls.
     */
    View noDataView;
    /**
     * Read by ArticleAdapter and updatePraise; its indices are the list positions stored in the
     * buttons' action tags.
     */
    ArrayList<Article> articles = new ArrayList<Article>();
    private String userId;
    MultiListView listView;
    ArticleAdapter adapter;
    private boolean firstLoad = true;
    private static String sharedUid;

    /**
     * Set once in onCreate; when true, titles, content and view-count text pass through
     * converter.unmapString.
     */
    private boolean shouldConvert;

    private FontConverter converter;

    /**
     * A single instance is shared by every praise and comment button; the ArticleActionTag on each
     * button tells which action and row was tapped.
     */
    private View.OnClickListener clickListener = new ArticleClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        converter = FontConverter.getInstance(getActivity()
                .getApplicationContext());
        try {
            // A failed table load is logged with the file and line of onCreate's own stack frame
            // (index 0 of a new Throwable's trace) and not rethrown, so onCreate goes on.
            converter.loadTable();
        } catch (IOException e) {
            StackTraceElement[] steArray = new Throwable().getStackTrace();
            ErrorLogger.log(steArray[0].getFileName() + ":"
                    + steArray[0].getLineNumber(), e.toString());
        }
        if (NetworkUtils2.isTraditionalChinese(getActivity())) {
            shouldConvert = true;
        } else {
            shouldConvert = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = null;
        root = inflater.inflate(R.layout.fragment_topic_list, null);

        listView = (MultiListView) root.findViewById(R.id.bbs_topic_list);
        listView.setOnRefreshListener(new ArticleRefreshListener(this));
        adapter = new ArticleAdapter();
        listView.setAdapter(adapter);
        // The same one-time first load as in setUserVisibleHint, used when the page is already
        // visible at view creation.
        if (getUserVisibleHint() && firstLoad) {
            firstLoad = false;
            listView.setRefreshing();
        }

        return root;
    }

    /**
     * Tag object set on the praise and comment buttons; action is ACTION_PRAISE (11) or
     * ACTION_COMMENT (12), and position is the row it was last bound to.
     */
    class ArticleActionTag {
        public static final int ACTION_PRAISE = 11;
        public static final int ACTION_COMMENT = 12;
        
        public ArticleActionTag(int action, int position) {
            this.action = action;
            this.position = position;
        }

        int action;
        int position;
    }

    class ArticleAdapter extends BaseAdapter {
        /**
         * Screen width, looked up on the first bind that shows an image and kept once positive.
         */
        private int imageWidth;

        private ArticleAdapter() {
        }

        /**
         * Returns the enclosing fragment instance; getView hands the adapter, not the fragment, to
         * TopicClickListener.
         */
        UserArticleListFragment getFragment() {
            return UserArticleListFragment.this;
        }
        
        private ArticleActionTag createActionTag(int action, int pos) {
            ArticleActionTag tag = new ArticleActionTag(action, pos);
            return tag;
        }

        public Article getArticle(int index) {
            return articles.get(index);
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ArticleViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.article_list_item, null);
                holder = new ArticleViewHolder();
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.bbs_article_item_topic_title);

                holder.contentView = (TextView) convertView
                        .findViewById(R.id.bbs_article_item_content);
                holder.imageView = (NetworkImageView) convertView
                        .findViewById(R.id.bbs_article_item_img);
                holder.viewCountView = (TextView) convertView
                        .findViewById(R.id.bbs_article_item_view_count);

                holder.praiseCountView = (TextView) convertView
                        .findViewById(R.id.bbs_article_item_praise_count);
                holder.praiseButton = (ImageButton) convertView
                        .findViewById(R.id.bbs_article_item_praise_btn);
                holder.commentCountView = (TextView) convertView
                        .findViewById(R.id.bbs_article_item_comment_count);
                holder.commentButton = (ImageButton) convertView
                        .findViewById(R.id.bbs_article_item_comment_btn);

                TypefaceManager.applyTypeface(getActivity(), holder.titleView,
                        holder.contentView, holder.viewCountView,
                        holder.praiseCountView, holder.commentCountView);
                convertView.setTag(holder);
                
                // Tags and click listeners are attached only when a row is inflated; the position
                // given here is overwritten on every bind further down.
                final ArticleActionTag commentActionTag = createActionTag(ArticleActionTag.ACTION_COMMENT, position);
                holder.commentButton.setTag(commentActionTag);
                final ArticleActionTag praiseActionTag = createActionTag(ArticleActionTag.ACTION_PRAISE, position);
                holder.praiseButton.setTag(praiseActionTag);
                holder.commentButton.setOnClickListener(clickListener);
                holder.praiseButton.setOnClickListener(clickListener);

            } else {
                holder = (ArticleViewHolder) convertView.getTag();
            }

            Article article = getArticle(position);
            String original = article.getTopicTitle();
            // The same convert-or-pass-through choice is applied to title, content and the
            // formatted view count.
            String title = shouldConvert ? converter.unmapString(original) : original;
            holder.titleView.setText(title);
            // A new listener is made on each bind, so a recycled title view always opens the
            // article now shown in that row.
            holder.titleView.setOnClickListener(new TopicClickListener(this, article));
            original = article.getContent();
            String contentStr = shouldConvert ? converter.unmapString(original) : original;
            holder.contentView.setText(contentStr);
            original = String.format(getString(R.string.bbs_topic_view_count),
                    article.getView());
            String viewCountText = shouldConvert ? converter.unmapString(original) : original;
            holder.viewCountView.setText(viewCountText);
            // Praise and comment counts are plain numbers and skip conversion.
            holder.praiseCountView.setText(String.valueOf(article.getPraise()));
            holder.commentCountView.setText(String.valueOf(article.getComment()));
            // praiseStatus 1 shows the pressed icon; any other value shows the normal one.
            if (article.getPraiseStatus() == 1) {
                holder.praiseButton.setImageResource(R.drawable.poem_like_pressed);
            } else {
                holder.praiseButton.setImageResource(R.drawable.poem_like_normal);
            }
            // A null or empty image URL hides the image view, which is also needed to hide an
            // image left by a recycled row.
            if (TextUtils.isEmpty(article.getImg())) {
                holder.imageView.setVisibility(View.GONE);
            } else {
                holder.imageView.setVisibility(View.VISIBLE);
                if (imageWidth <= 0) {
                    imageWidth = CommonUtils.getScreenWidth(getActivity());
                }
                if (imageWidth > 0) {
                    // For a 1080 px screen where dpToPx(40) gives 120, width is 960 and height 960
                    // * 3 / 4 = 720, in integer arithmetic.
                    int width = (int) (imageWidth - CommonUtils.dpToPx(getActivity().getApplicationContext(), 40.0F));
                    int height = (int) (width * 3 / 4);
                    if(width > 0 && height > 0) {
                        // The cast expects LinearLayout parameters; when none are set yet, new
                        // ones are made with the computed size.
                        LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
                        if(lp == null) {
                            lp  = new LinearLayout.LayoutParams(width, height);
                        }
                        lp.width = width;
                        lp.height = height;
                        holder.imageView.setLayoutParams(lp);
                    }
                }
                // The loading placeholder drawable shows until the network image arrives.
                ImageLoaderHelper.getInstance(getActivity().getApplicationContext()).displayNetworkImage(
                        article.getImg(), holder.imageView,
                        R.drawable.bbs_loading_img_shanzi);
            }
            // A recycled row's tags still carry the position it was first bound to, so both are
            // reset to this position; otherwise a tap would act on another article.
            ArticleActionTag tag = (ArticleActionTag) holder.commentButton.getTag();
            tag.action = ArticleActionTag.ACTION_COMMENT;
            tag.position = position;
            tag = (ArticleActionTag) holder.praiseButton.getTag();
            tag.action = ArticleActionTag.ACTION_PRAISE;
            tag.position = position;
            
            return convertView;
        }
    }

    // good: 1 = praised, -1 = praise withdrawn
    void updatePraise(int position, int good) {
        // Positions outside articles are ignored. With good 1 a count of 5 becomes 6 and status 1;
        // with good -1 a count of 0 gives -1, clamped to 0, and status 0. Any other good changes
        // nothing but still redraws.
        if (position >= 0 && position < articles.size()) {
            Article topic = articles.get(position);
            if (good == 1) {
                topic.setPraiseStatus(1);
                topic.setPraise(topic.getPraise() + 1);
            } else if (good == -1) {
                topic.setPraiseStatus(0);
                int t = topic.getPraise() - 1;
                t = (t >= 0) ? t : 0;
                topic.setPraise(t);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * good -1 selects the unpraise path and any other value the praise path. The device
     * registration id goes in as uuid and tid as articleId; caching is off and the request carries
     * requestTag so onDestroy can cancel it.
     */
    final void togglePraise(final int position, String tid,
            int good) {
        String url = null;

        if (good == -1) {
            url = UNPRAISE_PATH;
        } else {
            url = PRAISE_PATH;
        }
        url = "http://bbs.example/" + url;

        url = StringUtil.setUrlParam(url, "uuid", PushTokenHolder.getRegistrationId2(getActivity().getApplicationContext()));
        url = StringUtil.setUrlParam(url, "articleId", tid);

        BasicRespRequest request = new BasicRespRequest(url,
                new PraiseResponseListener2(this, good, position),
                new NetworkErrorListener(this));
        request.setShouldCache(false);
        request.setTag(requestTag);
        request.enqueue();
    }

    /**
     * Resets pageNo to firstPageNo (1) and loads with loadMore false.
     */
    final void refresh() {
        pageNo = firstPageNo;
        loadPage(pageNo, false);
    }

    /**
     * A load-more from page 1 sends pageNo=2 and pageSize=10 with fuid set to userId. Both
     * listeners get the page index; caching is left at the request's default here.
     */
    private void loadPage(final int index, final boolean loadMore) {
        String url = "http://bbs.example/" + USER_PUB_LIST_PATH;

        url = StringUtil.setUrlParam(url, "fuid", userId);
        url = StringUtil.setUrlParam(url, "pageNo", "" + index);
        url = StringUtil.setUrlParam(url, "pageSize", "" + pageSize);

        ArticleListRequest request = new ArticleListRequest(url,
                new ArticleListResponseListener(this, loadMore, index),
                new ArticleListErrorListener(this, index));
        request.setTag(requestTag);
        request.enqueue();
    }

    /**
     * The article goes in under the "bbs_param_article" key.
     */
    void openArticleDetail(Article article) {
        Intent intent = new Intent(getActivity(), BBSArticleDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bbs_param_article", article);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    void openTopicDetail(Topic topic) {
        Intent intent = new Intent(getActivity(), BBSTopicDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bbs_param_topic", topic);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * pageNo is advanced before the request is sent; ArticleListErrorListener steps it back if it
     * fails.
     */
    final void loadMore() {
        pageNo++;
        loadPage(pageNo, true);
    }

    /**
     * Opens the poetry viewer with the topic under the "bbs_param_topic" key.
     */
    void openPoetryDetail(Topic topic) {
        Intent intent = new Intent(getActivity(), BBSViewPoetryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bbs_param_topic", topic);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The no-data view is built and its text converted only once; later calls just swap the list
     * to a NoDataAdapter, while the adapter field keeps the ArticleAdapter.
     */
    final void showNoDataView() {
        if (noDataView == null) {
            noDataView = getActivity().getLayoutInflater().inflate(
                    R.layout.item_nodata_view, null);
            TextView tv = ((TextView) noDataView
                    .findViewById(R.id.item_nodata_text));
            TypefaceManager.applyTypeface(getActivity(), tv);
            String originalString = getString(R.string.netuser_no_publish_article);
            String unmapped = shouldConvert ? converter.unmapString(originalString) : originalString;
            tv.setText(unmapped);

        }
        listView.setAdapter(new NoDataAdapter(noDataView));
    }

    private class ArticleViewHolder {
        TextView titleView;
        TextView contentView;
        NetworkImageView imageView;
        TextView viewCountView;
        TextView praiseCountView;
        ImageButton praiseButton;
        TextView commentCountView;
        ImageButton commentButton;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The listView null check covers a visibility hint that arrives before onCreateView. In
        // that case firstLoad stays true, and onCreateView starts the load.
        if (isVisibleToUser && firstLoad && listView != null) {
            firstLoad = false;
            listView.setRefreshing();
        }
    }

    /**
     * loadPage reads userId when each request is built, so this needs to run before the first
     * refresh for fuid to carry the user.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
