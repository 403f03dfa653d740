package com.kk.poem.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.server.Article;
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

import static com.kk.poem.AppTestSupport.next;
import static com.kk.poem.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forum server's refusals and what the app makes of them. */
@RunWith(RobolectricTestRunner.class)
public class ForumRulesTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** -549: the same comment twice in a row on one reply is refused. */
    @Test
    public void sameCommentTwiceIsRefused() throws Exception {
        Store store = server.store();
        User poet = ForumSteps.addUser(store, "李白");
        Topic topic = ForumSteps.addTopic(store, poet, "将进酒", Topic.NORMAL);
        ForumSteps.addReply(store, topic, poet, "君不见黄河之水天上来");
        MainActivity main = AppTestSupport.launchMain();
        ForumSteps.signIn(store);
        BBSTopicDetailActivity detail = ForumArticleTest.openTopic(main, "将进酒");
        ForumSteps.tapRow(detail.findViewById(R.id.bbs_topic_detail_list), "君不见黄河之水天上来");
        BBSArticleDetailActivity page = next(BBSArticleDetailActivity.class);
        ForumSteps.type(page, R.id.bbs_article_reply_edit, "好诗");
        page.findViewById(R.id.bbs_article_reply_btn).performClick();
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        ForumSteps.type(page, R.id.bbs_article_reply_edit, "好诗");
        page.findViewById(R.id.bbs_article_reply_btn).performClick();
        waitFor(() -> "请勿重复评论".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, store.comments.size());
    }

    /** -552: a topic deleted since the list was loaded is reported, and its screen closes. */
    @Test
    public void deletedTopicIsReported() throws Exception {
        Store store = server.store();
        User poet = ForumSteps.addUser(store, "李白");
        Topic topic = ForumSteps.addTopic(store, poet, "将进酒", Topic.NORMAL);
        MainActivity main = AppTestSupport.launchMain();
        View plaza = ForumSteps.openForum(main, 1);
        MultiListView list = plaza.findViewById(R.id.bbs_funny_topic_list);
        ForumSteps.row(list, "将进酒");
        store.topics.remove(topic.topicId);
        ForumSteps.tapRow(list, "将进酒");
        BBSTopicDetailActivity detail = next(BBSTopicDetailActivity.class);
        waitFor(detail::isFinishing);
        assertEquals("话题不存在或已删除", ShadowToast.getTextOfLatestToast());
    }

    /** -551: a reply deleted since the user's list was loaded is reported on its page. */
    @Test
    public void deletedReplyIsReported() throws Exception {
        Store store = server.store();
        User poet = ForumSteps.addUser(store, "李白");
        Topic topic = ForumSteps.addTopic(store, poet, "将进酒", Topic.NORMAL);
        MainActivity main = AppTestSupport.launchMain();
        User me = ForumSteps.signIn(store);
        Article mine = ForumSteps.addReply(store, topic, me, "君不见黄河之水天上来");
        main.findViewById(R.id.side_bar_nickname).performClick();
        next(MineInfoActivity.class).findViewById(R.id.mine_topic_btn).performClick();
        BBSMineTopicActivity topics = next(BBSMineTopicActivity.class);
        topics.findViewById(R.id.publish_article_btn).performClick();
        ListView replies = (ListView) ForumSteps.pageList(topics, R.id.topic_viewPager, 2, R.id.bbs_topic_list);
        View row = ForumSteps.row(replies, "君不见黄河之水天上来");
        store.articles.remove(mine.articleId);
        row.findViewById(R.id.bbs_article_item_comment_btn).performClick();
        next(BBSArticleDetailActivity.class);
        waitFor(() -> "帖子不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** -597: when the session has expired, replying opens the login screen. */
    @Test
    public void expiredSessionOpensLogin() throws Exception {
        Store store = server.store();
        User poet = ForumSteps.addUser(store, "李白");
        ForumSteps.addTopic(store, poet, "将进酒", Topic.NORMAL);
        MainActivity main = AppTestSupport.launchMain();
        ForumSteps.signIn(store);
        BBSTopicDetailActivity detail = ForumArticleTest.openTopic(main, "将进酒");
        store.sessions.clear();
        ForumSteps.type(detail, R.id.bbs_topic_reply_edit, "烹羊宰牛且为乐");
        detail.findViewById(R.id.bbs_topic_reply_btn).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(store.articles.isEmpty());
    }

    /** -548: a user whose rank the forum has taken back cannot create a topic. */
    @Test
    public void userWithoutRankCannotCreateATopic() throws Exception {
        Store store = server.store();
        MainActivity main = AppTestSupport.launchMain();
        User me = ForumSteps.signIn(store);
        ForumSteps.grant(me, 2, 0);
        ForumSteps.openForum(main, 1);
        main.findViewById(R.id.create_topic_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.create_topic_btn).performClick();
        BBSCreateTopicActivity create = next(BBSCreateTopicActivity.class);
        me.type = 1;
        ForumSteps.type(create, R.id.bbs_create_topic_title_edit, "春日");
        ForumSteps.type(create, R.id.bbs_create_topic_content_edit, "说说写春天的诗");
        create.findViewById(R.id.create_topic_submit_text).performClick();
        waitFor(() -> "你没有发起话题的权限".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(store.topics.isEmpty());
    }
}
