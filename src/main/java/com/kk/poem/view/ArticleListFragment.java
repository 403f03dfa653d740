/*
 * Lists articles from the forum's publish-list endpoint in a pull-to-refresh, load-more
 * MultiListView, and lets the user open an article or its topic, praise or unpraise it, or delete
 * it. loadPage fetches ten items per page into the shared articles list, which ArticleAdapter
 * renders; refresh and loadNextPage move the inherited pageNo counter. Row buttons carry ActionTag
 * objects that itemClickListener turns into navigation, a praise request or a delete confirmation.
 * Successful responses patch articles in place and notify the adapter. Text goes through
 * FontConverter when the locale is traditional, and the first load runs once, when the page is
 * both visible and its view exists.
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
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.kk.poem.R;
import com.kk.poem.activity.BBSArticleDetailActivity;
import com.kk.poem.activity.BBSTopicDetailActivity;
import com.kk.poem.activity.BBSViewPoetryActivity;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.history.cache.PushTokenHolder;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.net.netbean.Article;
import com.kk.poem.net.netbean.ArticleListRet;
import com.kk.poem.net.netbean.BasicResp;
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

public class ArticleListFragment extends BaseFragment {
    private static final String TAG = "ArticleListFragment";
    private static final String PUBLISH_LIST_URL = "api/article/pubList.do";
    private static final String PRAISE_URL = "api/article/praise.do";
    private static final String UNPRAISE_URL = "api/article/unpraise.do";
    private static final String DELETE_URL = "api/article/delete.do";
    MultiListView listView;
    ArticleAdapter adapter;
    /**
     * Shared row data: the adapter renders it, loadPage clears or appends to it, and ActionTag
     * positions, updatePraise and the delete callback all address entries by index.
     */
    ArrayList<Article> articles = new ArrayList<Article>();
    View emptyView;
    /**
     * Set once in onCreate from the device locale; when true, topic titles, contents and the empty
     * message pass through converter.unmapString.
     */
    private boolean traditional;
    private FontConverter converter;
    /**
     * Cleared when the first visible autoRefresh runs so it runs once per fragment instance.
     */
    private boolean needRefresh = true;

    /**
     * Renders one article per row straight from articles, with each item id equal to its position.
     */
    class ArticleAdapter extends BaseAdapter {
        public Article getArticle(int position) {
            return articles.get(position);
        }

        private ActionTag newTagInternal(int action, int position) {
            return new ActionTag(action, position);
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
            ViewHolder holder;
            // A new row view gets its holder and one ActionTag per button here; the tags and the
            // shared click listener stay with the view for as long as it is recycled.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.article_list_item, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.bbs_article_item_topic_title);
                holder.contentView = (TextView) convertView.findViewById(R.id.bbs_article_item_content);
                holder.imageView = (NetworkImageView) convertView.findViewById(R.id.bbs_article_item_img);
                holder.viewCountView = (TextView) convertView.findViewById(R.id.bbs_article_item_view_count);
                holder.praiseCountView = (TextView) convertView.findViewById(R.id.bbs_article_item_praise_count);
                holder.praiseButton = (ImageButton) convertView.findViewById(R.id.bbs_article_item_praise_btn);
                holder.commentCountView = (TextView) convertView.findViewById(R.id.bbs_article_item_comment_count);
                holder.commentButton = (ImageButton) convertView.findViewById(R.id.bbs_article_item_comment_btn);
                holder.deleteButton = (ImageButton) convertView.findViewById(R.id.bbs_article_item_delete_btn);

                TypefaceManager.applyTypeface(getActivity(), holder.titleView, holder.contentView, holder.viewCountView, holder.praiseCountView, holder.commentCountView);

                convertView.setTag(holder);
                ActionTag tag = newTagInternal(ActionTag.ACTION_DETAIL, position);
                holder.commentButton.setTag(tag);
                tag = newTagInternal(ActionTag.ACTION_PRAISE, position);
                holder.praiseButton.setTag(tag);
                tag = newTagInternal(ActionTag.ACTION_DELETE, position);
                holder.deleteButton.setTag(tag);
                holder.commentButton.setOnClickListener(itemClickListener);
                holder.praiseButton.setOnClickListener(itemClickListener);
                holder.deleteButton.setOnClickListener(itemClickListener);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Article article = getArticle(position);
            String topicTitle = article.getTopicTitle();
            // Converted only for traditional locales; otherwise the server text is shown as
            // received.
            topicTitle = traditional ? converter.unmapString(topicTitle) : topicTitle;
            holder.titleView.setText(topicTitle);
            // A fresh listener is attached on every bind so it captures this row's article. Topic
            // type 1 opens the poetry viewer and any other type opens the topic detail; both ask
            // the screen to load from the network.
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Topic topic = new Topic();
                    topic.setTopicId(article.getTopicId());
                    topic.setTitle(article.getTopicTitle());
                    topic.setType(article.getTopicType());
                    topic.setShouldLoadFromNetwork(1);
                    if (article.getTopicType() == 1) {
                        openPoetryView(topic);
                    } else {
                        openTopicDetail(topic);
                    }
                }
            });
            String content = article.getContent();
            content = traditional ? converter.unmapString(content) : content;
            holder.contentView.setText(content);

            String viewString = String.format(getString(R.string.bbs_topic_view_count), article.getView());
            holder.viewCountView.setText(viewString);
            holder.praiseCountView.setText(String.valueOf(article.getPraise()));
            holder.commentCountView.setText(String.valueOf(article.getComment()));

            // Praise status 1 shows the pressed icon; any other value shows the normal one.
            if (article.getPraiseStatus() == 1) {
                holder.praiseButton.setImageResource(R.drawable.poem_like_pressed);
            } else {
                holder.praiseButton.setImageResource(R.drawable.poem_like_normal);
            }
            // Every row shows the delete button.
            holder.deleteButton.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(article.getImg())) {
                holder.imageView.setVisibility(View.GONE);
            } else {
                holder.imageView.setVisibility(View.VISIBLE);
                // imageWidth caches the screen width from the first row with an image; while it is
                // 0 or less, the screen width is requested again.
                if (imageWidth <= 0) {
                    imageWidth = CommonUtils.getScreenWidth(getActivity());
                }
                if (imageWidth > 0) {
                    // The image is the screen width minus CommonUtils.dpToPx of 40, with a 4:3
                    // height. For example, a 1080 px screen with dpToPx returning 120 gives 960 by
                    // 720. Existing LinearLayout params are reused and only created when the view
                    // has none.
                    int imgWidth = (int) (imageWidth - CommonUtils.dpToPx(getActivity().getApplicationContext(), 40.0F));
                    int imgHeight = imgWidth * 3 / 4;
                    if (imgWidth > 0 && imgHeight > 0) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
                        if (lp == null) {
                            lp = new LinearLayout.LayoutParams(imgWidth, imgHeight);
                        }
                        lp.width = imgWidth;
                        lp.height = imgHeight;
                        holder.imageView.setLayoutParams(lp);
                    }
                }

                // The thumbnail width requested is the full cached screen width, not the smaller
                // displayed width.
                String imgUrl = ImageLoaderHelper.appendThumbnailWidth(article.getImg(), imageWidth);
                ImageLoaderHelper.getInstance(getActivity().getApplicationContext()).displayNetworkImage(imgUrl, holder.imageView, R.drawable.bbs_loading_img_shanzi);
            }
            // Re-point the reused tags at this position; otherwise a recycled row's buttons would
            // act on the article it showed before.
            ActionTag tag = (ActionTag) holder.commentButton.getTag();
            tag.action = ActionTag.ACTION_DETAIL;
            tag.position = position;

            tag = (ActionTag) holder.praiseButton.getTag();
            tag.action = ActionTag.ACTION_PRAISE;
            tag.position = position;

            tag = (ActionTag) holder.deleteButton.getTag();
            tag.action = ActionTag.ACTION_DELETE;
            tag.position = position;
            return convertView;
        }

        /**
         * Cached screen width in pixels; stays 0 until a row with an image is bound.
         */
        private int imageWidth;
    }

    /**
     * Holds a row's child views in the row's tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView titleView, contentView;
        NetworkImageView imageView;
        TextView viewCountView, praiseCountView;
        ImageButton praiseButton;
        TextView commentCountView;
        ImageButton commentButton, deleteButton;
    }

    /**
     * Dispatches a row button tap by the ActionTag on the clicked view. Detail opens the article
     * screen with network loading requested. Praise sends -1 when the article is already praised
     * (status 1) and 1 otherwise. Delete asks for confirmation first.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActionTag tag = (ActionTag) v.getTag();
            if (tag != null) {
                Article article = articles.get(tag.position);
                if (article != null) {
                    if (tag.action == ActionTag.ACTION_DETAIL) {
                        article.setShouldLoadFromNetwork(1);
                        openArticleDetail(article);
                    } else if (tag.action == ActionTag.ACTION_PRAISE) {
                        if(article.getPraiseStatus() == 1){
                            sendPraise(tag.position, article.getArticleId(), -1);
                        }else{
                            sendPraise(tag.position, article.getArticleId(), 1);
                        }
                    } else if (tag.action == ActionTag.ACTION_DELETE) {
                        showDeleteDialog(tag.position, article.getArticleId());
                    }
                }
            }
        }
    };

    /**
     * Fields are mutable so one instance per button can be retargeted as its row is reused; the
     * action codes are only compared by itemClickListener.
     */
    class ActionTag {
        public static final int ACTION_PRAISE = 11;
        public static final int ACTION_DETAIL = 12;
        public static final int ACTION_DELETE = 13;
        int action;
        int position;

        public ActionTag(int action, int position) {
            this.action = action;
            this.position = position;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The conversion table is loaded once per fragment. An IOException is only logged, keyed
        // by the file and line of this frame taken from a fresh Throwable, and the fragment
        // carries on without it.
        converter = FontConverter.getInstance(getActivity().getApplicationContext());
        try {
            converter.loadTable();
        } catch (IOException e) {
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
        }
        // The locale is read only here, so a locale change takes effect only when the fragment is
        // recreated.
        if (NetworkUtils2.isTraditionalLocale(getActivity())) {
            traditional = true;
        } else {
            traditional = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_list, null);
        listView = (MultiListView) view.findViewById(R.id.bbs_topic_list);
        // Pull-to-refresh restarts at page 1; load-more asks for the next page.
        listView.setOnRefreshListener(new MultiListView.PullRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        adapter = new ArticleAdapter();
        listView.setAdapter(adapter);
        // Covers the case where the page became visible before its view existed.
        // setUserVisibleHint covers the opposite order, and needRefresh lets only one of them
        // fire.
        if (getUserVisibleHint() && needRefresh) {
            needRefresh = false;
            listView.autoRefresh();
        }
        return view;
    }

    /**
     * Resets paging; with append false, the list is cleared only when the response arrives, so the
     * old rows stay until then.
     */
    final void refresh() {
        pageNo = 1;
        loadPage(pageNo, false);
    }

    /**
     * Applies a confirmed praise change locally. Status 1 marks the article praised and adds one.
     * Status -1 unmarks it and subtracts one, clamped at zero, so a count of 0 stays 0. Other
     * values change nothing but still refresh the list, and out-of-range positions are ignored.
     */
    private void updatePraise(int position, int status) {
        if (position >= 0 && position < articles.size()) {
            Article article = articles.get(position);
            if (status == 1) {
                article.setPraiseStatus(1);
                article.setPraise(article.getPraise() + 1);
            } else if (status == -1) {
                article.setPraiseStatus(0);
                int praise = article.getPraise() - 1;
                praise = praise >= 0 ? praise : 0;
                article.setPraise(praise);
            }
            adapter.notifyDataSetChanged();
        }
    }

    final void loadNextPage() {
        // pageNo is advanced before the request; a failed load steps it back, so the next attempt
        // asks for that page again.
        pageNo++;
        loadPage(pageNo, true);
    }

    /**
     * Picks the unpraise endpoint when status is -1 and the praise endpoint otherwise, then adds
     * the device registration id as uuid and the article id. The row is updated only when the
     * response status is 200. A non-200 reply leaves it unchanged with no message, and a network
     * error shows a toast.
     */
    final void sendPraise(final int position, String articleId, final int status) {
        String url = "http://forum.example/api/article/praise.do";
        if(status == -1) {
            url = "http://forum.example/api/article/unpraise.do";
        }
        url = StringUtil.setUrlParam(url, "uuid", PushTokenHolder.getRegistrationId2(getActivity().getApplicationContext()));
        url = StringUtil.setUrlParam(url, "articleId", articleId);
        final BasicRespRequest request = new BasicRespRequest(url, new Response.Listener<BasicResp>() {
            @Override
            public void onResponse(BasicResp response) {
                if (response.getStatus() == 200) {
                    if(status == 1) {
                        updatePraise(position, 1);
                    }else if(status == -1){
                        updatePraise(position, -1);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.network_disabled, Toast.LENGTH_SHORT).show();
                }
            }
        });
        request.enqueue();
    }

    /**
     * Fetches one page of ten articles. On success, append decides whether existing rows are kept.
     */
    private void loadPage(final int page, final boolean append) {
        String url = "http://forum.example/" + PUBLISH_LIST_URL;
        url = StringUtil.setUrlParam(url, "pageNo", "" + page);
        url = StringUtil.setUrlParam(url, "pageSize", "10");
        url = StringUtil.appendRandom(url);
        ArticleListRequest request = new ArticleListRequest(url, new Response.Listener<ArticleListRet>() {
            @Override
            public void onResponse(ArticleListRet articleListRet) {
                // Clearing happens in the response, not before the request, so a failed refresh
                // keeps the old rows.
                if (!append) {
                    articles.clear();
                }

                // An empty first page switches the list to the zero-row adapter. An empty later
                // page only ends the loading state and leaves articles unchanged.
                if (page == 1 && articleListRet != null && (articleListRet.getData() == null || articleListRet.getData().isEmpty())) {
                    listView.refreshComplete();
                    listView.loadMoreComplete();
                    updateEmptyView();
                } else {
                    if (articleListRet != null && articleListRet.getData() != null && !articleListRet.getData().isEmpty()) {
                        articles.addAll(articleListRet.getData());
                    }
                    // Page 1 reattaches the real adapter, which replaces any empty-state adapter
                    // set earlier; later pages only notify.
                    if (page == 1) {
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    listView.refreshComplete();
                    listView.loadMoreComplete();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // Only a first-page failure shows a toast; load-more failures are silent.
                if (page == 1 && getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.network_disabled, Toast.LENGTH_SHORT).show();
                }
                listView.refreshComplete();
                listView.loadMoreComplete();
                // Steps back the field, not page. For example, if loadNextPage raised pageNo from
                // 2 to 3, the failure returns it to 2; pageNo never drops below 1 here.
                if (pageNo > 1) {
                    pageNo--;
                }
            }
        });
        request.setTag(requestTag);
        request.enqueue();
    }

    /**
     * Shows the empty state by swapping in an adapter with zero rows; loadPage restores the real
     * adapter on the next non-empty first page. The message view is built at most once, only while
     * the fragment is attached, with its text converted for traditional locales.
     */
    final void updateEmptyView() {
        if (emptyView == null && isAdded()) {
            emptyView = getActivity().getLayoutInflater().inflate(R.layout.item_nodata_view, null);
            TextView textView = (TextView) emptyView.findViewById(R.id.item_nodata_text);
            TypefaceManager.applyTypeface(getActivity(), textView);
            String emptyMsg = getString(R.string.mine_no_publish_article);
            emptyMsg = traditional ? converter.unmapString(emptyMsg) : emptyMsg;
            textView.setText(emptyMsg);
        }
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        });
    }

    /**
     * Asks for confirmation, then deletes by article id. On status 200 the row at the captured
     * position is removed if the list still has that index. Any other status shows a delete-failed
     * toast, and a network error shows the network toast. Cancel only dismisses the dialog.
     */
    private void showDeleteDialog(final int position, final String articleId) {
        final ConfirmDialog2 dialog = new ConfirmDialog2(getActivity());
        dialog.setTitle(R.string.bbs_delete_confirm);
        dialog.setPositiveText(R.string.yes);
        dialog.setNegativeText(R.string.no);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://forum.example/" + DELETE_URL;
                url = StringUtil.setUrlParam(url, "articleId", articleId);
                final BasicRespRequest request = new BasicRespRequest(url, new Response.Listener<BasicResp>() {
                    @Override
                    public void onResponse(BasicResp response) {
                        int status = response.getStatus();
                        if (status == 200) {
                            if (articles.size() > position) {
                                articles.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // Like the error path, this checks getActivity for null.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.bbs_delete_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.network_disabled, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                request.enqueue();
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void openPoetryView(Topic topic) {
        Intent intent = new Intent(getActivity(), BBSViewPoetryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bbs_param_topic", topic);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openTopicDetail(Topic topic) {
        Intent intent = new Intent(getActivity(), BBSTopicDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bbs_param_topic", topic);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openArticleDetail(Article article) {
        Intent intent = new Intent(getActivity(), BBSArticleDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("bbs_param_topic_open_flag", true);
        bundle.putParcelable("bbs_param_article", article);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a bbs_usercenter_publish event every time the fragment resumes.
        ErrorLogger.logEvent(getActivity().getApplicationContext(), "bbs_usercenter_publish");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first time the page becomes visible triggers a refresh; if the view is not yet
        // created, that first refresh is deferred until onCreateView.
        if(isVisibleToUser && needRefresh){
            if(listView != null) {
                needRefresh = false;
                listView.autoRefresh();
            }
        }
    }
}
