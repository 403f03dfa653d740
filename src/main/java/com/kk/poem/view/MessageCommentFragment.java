/*
 * Shows a paged list of comment messages, either on forum articles or on poem articles, depending
 * on messageType, which is read when the view is created and on each page load. The list's pull
 * and load-more gestures call refresh and loadNextPage, which build a paged URL and enqueue a
 * request whose listener fills comments and redraws CommentAdapter. For poem topics a row's
 * reference title comes from a PoemCache whose load callback redraws the list. Row taps open the
 * article or poem detail screen, and portrait taps lead to openUserInfo.
 */
package com.kk.poem.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.activity.BBSArticleDetailActivity;
import com.kk.poem.activity.MineInfoActivity;
import com.kk.poem.activity.NetUserInfoActivity;
import com.kk.poem.activity.PoemArticleDetailActivity;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.data2.UserInfoStore;
import com.kk.poem.history.cache.PoemCache;
import com.kk.poem.dao.PoemDao;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.net.netbean.Article;
import com.kk.poem.net.netbean.MessageCommentRet;
import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.net.request.MessageCommentRequest;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;

import java.io.IOException;
import java.util.ArrayList;

public class MessageCommentFragment extends BaseFragment {
    /**
     * messageType values. They pick the request URL, which detail screen a tap opens, and whether
     * the first refresh waits for visibility.
     */
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_POEM_COMMENT = 2;

    private static final String COMMENT_LIST_URL = "api/message/commentMsgList.do";
    private static final String POEM_COMMENT_LIST_URL = "api/message/poemCommentMsgList.do";

    /**
     * Set through setMessageType. Any value other than the two constants leaves loadPage with an
     * empty base URL.
     */
    int messageType;
    /**
     * Backing list of CommentAdapter; CommentResponseListener clears it on a refresh and appends
     * each page.
     */
    ArrayList<MessageCommentRet.MessageComment> comments = new ArrayList<MessageCommentRet.MessageComment>();
    MultiListView listView;
    CommentAdapter adapter;
    private FontConverter textConverter;
    /**
     * Set in onCreate from NetworkUtils2.isTraditionalLocale. When true, comment text, reference
     * titles and built strings pass through textConverter.unmapString before display.
     */
    private boolean needsConversion;
    private PoemCache dataManager;
    /**
     * Guards against starting the initial refresh twice across onViewCreated and
     * setUserVisibleHint.
     */
    private boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        textConverter = FontConverter.getInstance(getActivity().getApplicationContext());
        // A table load failure is only logged, and the converter is still used afterwards.
        try {
            textConverter.loadTable();
        } catch (IOException e) {
            // stack[0] is the frame that created the Throwable, which is this method, so the log
            // key is this file and line.
            StackTraceElement stack[] = (new Throwable()).getStackTrace();
            ErrorLogger.log(stack[0].getFileName() + ":" + stack[0].getLineNumber(), e.toString());
        }

        if (NetworkUtils2.isTraditionalLocale(getActivity())) {
            needsConversion = true;
        } else {
            needsConversion = false;
        }

        // The listener is already non-null here, because field initializers run in the
        // constructor, before onCreate.
        dataManager = new PoemCache(getActivity());
        dataManager.setListener(dataChangeListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.mine_message_comment_fragment, null);
        initListView(fragment);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only TYPE_COMMENT always loads when its view is created. Other types wait for
        // setUserVisibleHint, unless they were already made visible before the view existed.
        if (messageType == TYPE_COMMENT) {
            if (listView != null) {
                firstLoad = false;
                listView.startRefresh();
            }
        } else if (getUserVisibleHint() && firstLoad && listView != null) {
            firstLoad = false;
            listView.startRefresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && firstLoad) {
            // This can be called before the view exists. listView is then null, firstLoad stays
            // true, and onViewCreated starts the refresh instead.
            if (listView != null) {
                firstLoad = false;
                listView.startRefresh();
            }
        }
    }

    /**
     * Resets to page 1 and asks loadPage to replace the list rather than append to it (load
     * false).
     */
    final void refresh() {
        pageNo = 1;
        loadPage(pageNo, false);
    }

    /**
     * load becomes CommentResponseListener's loadMore flag, and false clears comments before the
     * page is added. For example, page 3 of poem comments sets pageNo=3 and pageSize=10 on the
     * poem URL.
     */
    private void loadPage(final int page, final boolean load) {
        String url = "";
        if (messageType == TYPE_COMMENT) {
            url = "http://forum.example/" + COMMENT_LIST_URL;
        } else if (messageType == TYPE_POEM_COMMENT) {
            url = "http://forum.example/" + POEM_COMMENT_LIST_URL;
        }
        url = StringUtil.setUrlParam(url, "pageNo", "" + page);
        url = StringUtil.setUrlParam(url, "pageSize", "" + 10);
        MessageCommentRequest request = new MessageCommentRequest(url, new CommentResponseListener(this, load),
                new ListErrorListener(this));
        request.setTag(requestTag);
        request.enqueue();
    }

    /**
     * Cached child views of one comment row, stored as the row's tag so a recycled row skips
     * findViewById.
     */
    private class CommentViewHolder {
        CircleImageView portraitView;
        TextView nameView;
        TextView timeView;
        TextView contentView;
        TextView refTitleView;
    }

    private void initListView(View view) {
        listView = (MultiListView) view.findViewById(R.id.bbs_mine_message_comment_list);
        listView.setOnRefreshListener(new CommentRefreshListener(this));
        listView.setOnItemClickListener(new CommentItemClickListener(this));
        adapter = new CommentAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Holds this fragment, so a poem load reported by dataManager redraws this fragment's adapter.
     */
    private PoemCache.PoemLoadListener dataChangeListener = new CommentDataChangeListener(this);

    /**
     * Opens the forum article screen. It passes the comment's id and nickname, the topic-open flag
     * set to true, and the article as a Parcelable.
     */
    void openArticleDetail(Article article, String commentId, String commentNickname) {
        Intent intent = new Intent(getActivity(), BBSArticleDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("bbs_param_comment_id", commentId);
        bundle.putString("bbs_param_comment_nickname", commentNickname);
        bundle.putBoolean("bbs_param_topic_open_flag", true);
        bundle.putParcelable("bbs_param_article", article);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the poem article screen; only the article is passed.
     */
    void openPoemDetail(PoemArticle article) {
        Intent intent = new Intent(getActivity(), PoemArticleDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("param_poem_article", article);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * A blank userId does nothing. The signed-in user's own id opens MineInfoActivity with no
     * extras. Any other id opens NetUserInfoActivity, adding nickname and portrait only when they
     * are non-empty.
     */
    void openUserInfo(String userId, String nickname, String portraitUri) {
        if (!TextUtils.isEmpty(userId)) {
            AccountManager accountManager = AccountManager.getInstance(getActivity());
            UserInfoStore userStore = accountManager.getUserInfo();
            if (userStore != null && userId.equals(userStore.getUserId())) {
                startActivity(new Intent(getActivity(), MineInfoActivity.class));
            } else {
                Intent intent = new Intent(getActivity(), NetUserInfoActivity.class);
                intent.putExtra("bbs_param_user_id", userId);
                if (!TextUtils.isEmpty(nickname)) {
                    intent.putExtra("bbs_param_user_nickname", nickname);
                }
                if (!TextUtils.isEmpty(portraitUri)) {
                    intent.putExtra("bbs_param_user_portrait", portraitUri);
                }
                startActivity(intent);
            }
        }
    }

    /**
     * Moves to the next page before the response arrives. A failed request steps pageNo back
     * (ListErrorListener), so that page is asked for again.
     */
    final void loadNextPage() {
        ++pageNo;
        loadPage(pageNo, true);
    }

    /**
     * Read by onViewCreated and by each loadPage call, so set it before the view is created.
     */
    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    /**
     * Binds comments to rows. Positions index straight into comments, and getItemId returns the
     * position itself.
     */
    class CommentAdapter extends BaseAdapter {
        /**
         * Lets code that holds only the adapter reach the enclosing fragment.
         */
        final MessageCommentFragment owner = MessageCommentFragment.this;

        public MessageCommentRet.MessageComment getComment(int position) {
            return comments.get(position);
        }

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int i) {
            return getComment(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            CommentViewHolder holder;
            // A new row is inflated and its holder built once, and a recycled row reuses the
            // holder from its tag. Typefaces are therefore applied only at inflation.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.bbs_article_comment_item, null);
                holder = new CommentViewHolder();
                holder.portraitView = (CircleImageView) view.findViewById(R.id.bbs_article_comment_item_portrait);
                holder.nameView = (TextView) view.findViewById(R.id.bbs_article_comment_item_name);
                holder.timeView = (TextView) view.findViewById(R.id.bbs_article_comment_item_time);
                holder.contentView = (TextView) view.findViewById(R.id.bbs_article_comment_item_content);
                holder.refTitleView = (TextView) view.findViewById(R.id.bbs_article_comment_item_ref_title);

                view.setTag(holder);
                TypefaceManager.applyTypeface(getActivity(), holder.nameView, holder.timeView, holder.contentView,
                        holder.refTitleView);
            } else {
                holder = (CommentViewHolder) view.getTag();
            }

            MessageCommentRet.MessageComment comment = getComment(position);
            holder.nameView.setText(comment.getCreatedNickname());

            String timeText = CommonUtils.formatRelativeTime(comment.getCreatedTime(), getActivity());
            holder.timeView.setText(timeText);

            // For a reply to another user, the text is built from the reference_comment format
            // with the referenced nickname and the content, and its leading part is grayed.
            if (!TextUtils.isEmpty(comment.getRefNickname())) {
                String content = String.format(getString(R.string.reference_comment), comment.getRefNickname(), comment.getContent());
                if (needsConversion) {
                    content = textConverter.unmapString(content);
                }
                // The gray span covers the nickname length plus 4 characters; for the nickname
                // "Li", refLength is 2 + 3 + 1 = 6, so characters 0 to 5 are gray.
                int refLength = comment.getRefNickname().length() + 3;
                refLength += 1;

                if (refLength > 0 && 0 < refLength) {
                    SpannableStringBuilder span = new SpannableStringBuilder(content);
                    int color = getResources().getColor(R.color.text_gray_999999);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                    // SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the span's end would also be
                    // gray.
                    span.setSpan(colorSpan, 0, refLength, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.contentView.setText(span);
                } else {
                    holder.contentView.setText(content);
                }
            } else {
                String content = comment.getContent();
                if (needsConversion) {
                    content = textConverter.unmapString(content);
                }
                holder.contentView.setText(content);
            }

            // The reference line defaults to the article content. For topicType 4 with a positive
            // poemId, a non-empty cached poem title replaces it.
            String refTitleText = comment.getArticleContent();
            if (comment.getTopicType() == 4 &&
                    comment.getPoemId() > 0) {
                // A null result keeps the article content. If the cache later reports the poem
                // loaded, CommentDataChangeListener redraws the list and this lookup runs again.
                PoemDao.PoemRecord poem = dataManager.getPoem(comment.getPoemId());
                if (poem != null && !TextUtils.isEmpty(poem.title)) {
                    refTitleText = poem.title;
                }
            }
            if (needsConversion) {
                refTitleText = textConverter.unmapString(refTitleText);
            }
            holder.refTitleView.setText(refTitleText);

            // Portrait image
            String portrait = comment.getCreatedSportrait();
            // The small portrait is preferred. Without it, the full portrait URL with the
            // thumbnail suffix is used, and the launcher icon is the placeholder.
            if (TextUtils.isEmpty(portrait)) {
                portrait = ImageLoaderHelper.appendThumbnailSuffix(comment.getCreatedPortrait());
            }
            ImageLoaderHelper.getInstance(getActivity()).displayCircleImage(portrait, holder.portraitView, R.drawable.ic_launcher);
            // Set on every bind, because a recycled row may now show a different comment.
            holder.portraitView.setOnClickListener(new CommentUserClickListener(this, comment));

            return view;
        }
    }
}
