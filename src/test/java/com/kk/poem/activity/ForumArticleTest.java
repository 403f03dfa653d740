/*
 * Exercises a forum topic's replies against the test server's Store. Each test seeds users, a
 * topic and replies straight into the store, launches the main activity and signs in. It then
 * reaches the topic page through openTopic and drives the screens from there. Server effects are
 * read back as store fields such as articles, comments, praisedBy, followers and reports. Screen
 * effects are awaited with waitFor, since the app's answers arrive asynchronously. ForumSteps
 * supplies the seeding, typing and row lookups, and replyOrder reads the detail list's reply beans
 * so that sort order can be compared.
 */
package com.kk.poem.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.server.Article;
import com.kk.poem.server.Comment;
import com.kk.poem.server.Store;
import com.kk.poem.server.Topic;
import com.kk.poem.server.User;
import com.kk.poem.view.MultiListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.kk.poem.AppTestSupport.next;
import static com.kk.poem.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A forum topic's replies (articles): reading, following, sharing, posting, commenting. */
@RunWith(RobolectricTestRunner.class)
public class ForumArticleTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** A topic's replies, newest or most praised first; follow the topic; share it. */
    @Test
    public void readTopicSortFollowAndShare() throws Exception {
        Store store = server.store();
        User poet = ForumSteps.addUser(store, "李白");
        User friend = ForumSteps.addUser(store, "杜甫");
        Topic topic = ForumSteps.addTopic(store, poet, "将进酒", Topic.NORMAL);
        Article praised = ForumSteps.addReply(store, topic, friend, "白日放歌须纵酒");
        // One praise on the first reply gives the hot sort something to rank by.
        praised.praisedBy.add(friend.userId);
        ForumSteps.addReply(store, topic, poet, "烹羊宰牛且为乐");
        MainActivity main = AppTestSupport.launchMain();
        User me = ForumSteps.signIn(store);
        BBSTopicDetailActivity detail = openTopic(main, "将进酒");

        ListView replies = detail.findViewById(R.id.bbs_topic_detail_list);
        // By default the reply added later leads. After the hot tab is tapped, the praised reply
        // "白日放歌须纵酒" moves to the top and the two entries swap.
        waitFor(() -> replyOrder(replies).equals(Arrays.asList("烹羊宰牛且为乐", "白日放歌须纵酒")));
        detail.findViewById(R.id.article_head_hot_view).performClick();
        waitFor(() -> replyOrder(replies).equals(Arrays.asList("白日放歌须纵酒", "烹羊宰牛且为乐")));

        detail.findViewById(R.id.bbs_topic_detail_follow_btn).performClick();
        // Following is checked on both sides: the store's follower set gains my id, and the page
        // shows its followed label.
        waitFor(() -> topic.followers.contains(me.userId) && ForumSteps.shows(detail, "已关注话题"));

        detail.findViewById(R.id.bbs_topic_detail_share_btn).performClick();
        // The share dialog's QQ entry is used, and success is observed only through the toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.relative_qq).performClick();
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A reply with a picture from the gallery is posted and listed; its author deletes it. */
    @Test
    public void postReplyWithPictureAndDeleteIt() throws Exception {
        Store store = server.store();
        User poet = ForumSteps.addUser(store, "李白");
        ForumSteps.addTopic(store, poet, "月下独酌", Topic.NORMAL);
        MainActivity main = AppTestSupport.launchMain();
        ForumSteps.signIn(store);
        BBSTopicDetailActivity detail = openTopic(main, "月下独酌");

        detail.findViewById(R.id.bbs_topic_select_pic_btn).performClick();
        AppTestSupport.pickPicture(detail);

        ForumSteps.type(detail, R.id.bbs_topic_reply_edit, "举杯邀明月");
        detail.findViewById(R.id.bbs_topic_reply_btn).performClick();
        // The store started with no articles, so once it holds one, that one is the posted reply.
        waitFor(() -> store.articles.size() == 1);
        Article reply = store.articles.values().iterator().next();
        assertEquals("举杯邀明月", reply.content);
        assertNotNull(reply.img);
        // The image key is the last path segment of the reply's URL. For example, ".../img/42.jpg"
        // gives "42.jpg", and that key must be in store.images, which proves the picture was
        // uploaded.
        assertTrue(store.images.containsKey(reply.img.substring(reply.img.lastIndexOf('/') + 1)));
        ListView replies = detail.findViewById(R.id.bbs_topic_detail_list);
        View row = ForumSteps.row(replies, "举杯邀明月");
        assertEquals(View.VISIBLE, row.findViewById(R.id.bbs_article_item_img).getVisibility());

        // Pressing the row's focus button opens a dialog whose OK deletes the author's own reply.
        // The list then falls back to its empty label and the store holds no articles.
        row.findViewById(R.id.bbs_article_item_focus_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        waitFor(() -> store.articles.isEmpty() && ForumSteps.shows(detail, "还没有帖子"));
    }

    /**
     * A reply's page: comment on it, answer a comment, praise it and see who praised it,
     * report it.
     */
    @Test
    public void commentAnswerPraiseAndReportAReply() throws Exception {
        Store store = server.store();
        User poet = ForumSteps.addUser(store, "李白");
        User friend = ForumSteps.addUser(store, "杜甫");
        Topic topic = ForumSteps.addTopic(store, poet, "将进酒", Topic.NORMAL);
        Article reply = ForumSteps.addReply(store, topic, poet, "君不见黄河之水天上来");
        // A comment by the friend is placed in the store before the page opens, so there is
        // something to answer. Its id comes from store.newId like the other records.
        Comment earlier = new Comment();
        earlier.commentId = store.newId();
        earlier.articleId = reply.articleId;
        earlier.content = "奔流到海不复回";
        earlier.createdUserId = friend.userId;
        earlier.createdTime = System.currentTimeMillis();
        store.comments.put(earlier.commentId, earlier);
        MainActivity main = AppTestSupport.launchMain();
        User me = ForumSteps.signIn(store);
        BBSTopicDetailActivity detail = openTopic(main, "将进酒");
        ListView replies = detail.findViewById(R.id.bbs_topic_detail_list);
        ForumSteps.tapRow(replies, "君不见黄河之水天上来");
        BBSArticleDetailActivity page = next(BBSArticleDetailActivity.class);
        MultiListView comments = page.findViewById(R.id.bbs_article_detail_list);

        ForumSteps.type(page, R.id.bbs_article_reply_edit, "好诗");
        page.findViewById(R.id.bbs_article_reply_btn).performClick();
        // The store held only the seeded comment, so a count of 2 means the new comment arrived.
        waitFor(() -> store.comments.size() == 2);
        ForumSteps.row(comments, "好诗");

        ForumSteps.tapRow(comments, "奔流到海不复回");
        // Tapping a comment turns the input into an answer to that comment's author, which shows
        // as the hint "回复 杜甫".
        assertEquals("回复 杜甫", ((TextView) page.findViewById(R.id.bbs_article_reply_edit)).getHint().toString());
        ForumSteps.type(page, R.id.bbs_article_reply_edit, "同意");
        page.findViewById(R.id.bbs_article_reply_btn).performClick();
        waitFor(() -> store.comments.size() == 3);
        // The answer is taken as the last value in the comments map's iteration order.
        Comment answer = null;
        for (Comment comment : store.comments.values()) {
            answer = comment;
        }
        // refCommentId links the answer to the comment it replies to.
        assertEquals(earlier.commentId, answer.refCommentId);

        page.findViewById(R.id.bbs_article_comment_praise_count).performClick();
        // The praise is awaited in the store and on the count label, which moves from 0 to 1.
        waitFor(() -> reply.praisedBy.contains(me.userId)
                && "1".equals(((TextView) page.findViewById(R.id.bbs_article_comment_praise_count)).getText().toString()));
        // Reloading the page shows the entry to the praisers' list, which is awaited before it is
        // tapped.
        comments.startRefresh();
        waitFor(() -> page.findViewById(R.id.bbs_article_comment_focus_bg).isShown());
        page.findViewById(R.id.bbs_article_comment_focus_bg).performClick();
        ArticlePraiseListActivity praisers = next(ArticlePraiseListActivity.class);
        ForumSteps.row(praisers.findViewById(R.id.bbs_article_praise_list), me.nickname);

        page.findViewById(R.id.report_topic_btn).performClick();
        // The report menu is a PopupWindow, taken from the application shadow as the latest one
        // shown.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.report_btn).performClick();
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, store.reports.size());
        // Each stored report is a map, with the reported article under "sourceId" and the
        // reporting user under "reporter".
        assertEquals(reply.articleId, store.reports.get(0).get("sourceId"));
        assertEquals(me.userId, store.reports.get(0).get("reporter"));

        page.findViewById(R.id.bbs_article_comment_head_portrait).performClick();
        // The portrait opens the profile of the reply's author, the poet, whose id is passed in
        // the "bbs_param_user_id" extra.
        assertEquals(poet.userId, next(NetUserInfoActivity.class).getIntent().getStringExtra("bbs_param_user_id"));
    }

    /** Opens the topic from the forum's 清茶 list. */
    static BBSTopicDetailActivity openTopic(MainActivity main, String title) {
        View plaza = ForumSteps.openForum(main, 1);
        // The topic list is refreshed before tapRow searches it, since it loads from the server.
        MultiListView list = plaza.findViewById(R.id.bbs_funny_topic_list);
        list.startRefresh();
        ForumSteps.tapRow(list, title);
        BBSTopicDetailActivity detail = next(BBSTopicDetailActivity.class);
        // The wait lasts until the page shows its loaded text, the title followed by "，诸君以为如何？",
        // so callers start on a filled page.
        waitFor(() -> ForumSteps.shows(detail, title + "，诸君以为如何？"));
        return detail;
    }

    /** The replies that the topic's list holds, in order. */
    private static List<String> replyOrder(ListView list) {
        List<String> replies = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // The list can hold items that are not replies, such as header rows, and only Article
            // beans are collected.
            if (list.getItemAtPosition(i) instanceof com.kk.poem.net.netbean.Article) {
                replies.add(((com.kk.poem.net.netbean.Article) list.getItemAtPosition(i)).getContent());
            }
        }
        return replies;
    }
}
