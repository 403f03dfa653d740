package com.kk.poem.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.kk.poem.AppTestSupport.next;
import static com.kk.poem.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The forum's topics: the feeds, creating and reviewing topics, a user's topics, the news. */
@RunWith(RobolectricTestRunner.class)
public class ForumTopicTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** 驿站 lists the recommended topics under the banner; both open the topic. */
    @Test
    public void homeFeedListsRecommendedTopicsUnderTheBanner() throws Exception {
        Store store = server.store();
        User poet = ForumSteps.addUser(store, "李白");
        Topic recommended = ForumSteps.addTopic(store, poet, "月下独酌", Topic.NORMAL);
        recommended.top = 1;
        recommended.topTime = recommended.createdTime;
        ForumSteps.addTopic(store, poet, "未入选的话题", Topic.NORMAL);
        Store.Banner banner = new Store.Banner();
        banner.title = "花间一壶酒";
        banner.target = recommended.topicId;
        banner.targetType = 1;
        store.banners.add(banner);
        // With two, the pager starts on the copy of the last banner, which opens that banner.
        Store.Banner last = new Store.Banner();
        last.title = "举杯邀明月";
        last.target = recommended.topicId;
        last.targetType = 1;
        store.banners.add(last);

        MainActivity main = AppTestSupport.launchMain();
        View home = ForumSteps.openForum(main, 0);
        ListView list = home.findViewById(R.id.bbs_funny_topic_list);
        View row = ForumSteps.row(list, "月下独酌");
        assertTrue(ForumSteps.find(row, "李白") != null);
        assertTrue(ForumSteps.find(home, "未入选的话题") == null);

        ForumSteps.tap(home.findViewById(R.id.bbs_banner_view), "举杯邀明月");
        BBSTopicDetailActivity fromBanner = next(BBSTopicDetailActivity.class);
        waitFor(() -> ForumSteps.shows(fromBanner, "月下独酌，诸君以为如何？"));

        ForumSteps.tapRow(list, "月下独酌");
        BBSTopicDetailActivity fromList = next(BBSTopicDetailActivity.class);
        assertEquals("月下独酌", ((TextView) fromList.findViewById(R.id.bbs_topic_detail_bar_title)).getText().toString());
        waitFor(() -> ForumSteps.shows(fromList, "月下独酌，诸君以为如何？"));
        assertTrue(ForumSteps.shows(fromList, "分钟前"));
    }

    /** 清茶 lists the latest topics under the day's header; a special lists its own topics. */
    @Test
    public void plazaListsLatestTopicsAndASpecialItsOwn() throws Exception {
        Store store = server.store();
        User poet = ForumSteps.addUser(store, "杜甫");
        Topic spring = ForumSteps.addTopic(store, poet, "春望", Topic.NORMAL);
        ForumSteps.addTopic(store, poet, "秋兴", Topic.NORMAL);
        Topic recommended = ForumSteps.addTopic(store, poet, "登高", Topic.NORMAL);
        recommended.top = 1;
        store.specials.put("s1", Arrays.asList(spring.topicId));
        Store.Banner banner = new Store.Banner();
        banner.title = "专题：春";
        banner.target = "s1";
        banner.targetType = 2;
        store.banners.add(banner);

        MainActivity main = AppTestSupport.launchMain();
        View home = ForumSteps.openForum(main, 0);
        ForumSteps.tap(home.findViewById(R.id.bbs_banner_view), "专题：春");
        BbsSpecialTopicActivity special = next(BbsSpecialTopicActivity.class);
        ListView specialList = special.findViewById(R.id.bbs_special_topic_list);
        ForumSteps.row(specialList, "春望");
        assertTrue(!ForumSteps.shows(special, "秋兴"));

        View plaza = ForumSteps.openForum(main, 1);
        MultiListView list = plaza.findViewById(R.id.bbs_funny_topic_list);
        ForumSteps.row(list, "今日新茶");
        ForumSteps.row(list, "春望");
        ForumSteps.tapRow(list, "秋兴");
        BBSTopicDetailActivity detail = next(BBSTopicDetailActivity.class);
        waitFor(() -> ForumSteps.shows(detail, "秋兴，诸君以为如何？"));
    }

    /**
     * A user without the rank is told how to get it; a master's new topic waits for review,
     * and a refused one is edited from the user's own list and goes back to review.
     */
    @Test
    public void masterCreatesATopicAndEditsItAfterRefusal() throws Exception {
        Store store = server.store();
        MainActivity main = AppTestSupport.launchMain();
        User me = ForumSteps.signIn(store);
        ForumSteps.openForum(main, 1);
        main.findViewById(R.id.create_topic_btn).performClick();
        BBSCreateTopicDescActivity desc = next(BBSCreateTopicDescActivity.class);
        assertTrue(ForumSteps.shows(desc, "你没有发起话题的权限"));

        ForumSteps.grant(me, 2, 0);
        main.findViewById(R.id.create_topic_btn).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.create_topic_btn).performClick();
        BBSCreateTopicActivity create = next(BBSCreateTopicActivity.class);
        create.findViewById(R.id.create_topic_submit_text).performClick();
        assertTrue(ForumSteps.shows(ShadowDialog.getLatestDialog(), "请输入话题标题"));
        ForumSteps.type(create, R.id.bbs_create_topic_title_edit, "春日");
        ForumSteps.type(create, R.id.bbs_create_topic_content_edit, "说说写春天的诗");
        create.findViewById(R.id.create_topic_submit_text).performClick();
        waitFor(() -> store.topics.size() == 1);
        Topic topic = store.topics.values().iterator().next();
        assertEquals(Topic.IN_REVIEW, topic.status);
        assertEquals(me.userId, topic.createdUserId);
        waitFor(() -> ForumSteps.shows(ShadowDialog.getLatestDialog(), "话题已提交，等待审核"));

        topic.status = Topic.REJECTED;
        main.findViewById(R.id.side_bar_nickname).performClick();
        MineInfoActivity mine = next(MineInfoActivity.class);
        mine.findViewById(R.id.mine_topic_btn).performClick();
        BBSMineTopicActivity mineTopics = next(BBSMineTopicActivity.class);
        mineTopics.findViewById(R.id.create_topic_btn).performClick();
        AppTestSupport.idle(500);
        ListView created = (ListView) ForumSteps.pageList(mineTopics, R.id.topic_viewPager, 1, R.id.bbs_topic_list);
        View row = ForumSteps.row(created, "春日");
        assertTrue(ForumSteps.find(row, "未通过") != null);
        ForumSteps.tapRow(created, "春日");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        BBSCreateTopicActivity edit = next(BBSCreateTopicActivity.class);
        assertEquals("春日", ((TextView) edit.findViewById(R.id.bbs_create_topic_title_edit)).getText().toString());
        ForumSteps.type(edit, R.id.bbs_create_topic_content_edit, "说说写春天的好诗");
        edit.findViewById(R.id.create_topic_submit_text).performClick();
        waitFor(() -> "说说写春天的好诗".equals(topic.description) && topic.status == Topic.IN_REVIEW);
    }

    /** A reviewer passes, refuses and leaves topics to others, one after the other. */
    @Test
    public void reviewerPassesRefusesAndIgnoresTopics() throws Exception {
        Store store = server.store();
        User poet = ForumSteps.addUser(store, "王维");
        // Eight more wait first, so that the three below come after a full page of ten.
        List<Topic> waiting = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            waiting.add(ForumSteps.addTopic(store, poet, "辋川集" + i, Topic.NORMAL));
        }
        Topic passed = ForumSteps.addTopic(store, poet, "山居秋暝", Topic.NORMAL);
        Topic refused = ForumSteps.addTopic(store, poet, "鸟鸣涧", Topic.NORMAL);
        Topic ignored = ForumSteps.addTopic(store, poet, "竹里馆", Topic.NORMAL);
        waiting.addAll(Arrays.asList(passed, refused, ignored));
        for (Topic topic : waiting) {
            topic.status = Topic.IN_REVIEW;
        }
        MainActivity main = AppTestSupport.launchMain();
        User me = ForumSteps.signIn(store);
        ForumSteps.grant(me, 1, 2);
        View plaza = ForumSteps.openForum(main, 1);
        main.findViewById(R.id.create_topic_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.approve_topic_btn).performClick();
        BBSApproveTopicDescActivity desc = next(BBSApproveTopicDescActivity.class);
        desc.findViewById(R.id.approve_topic_start_btn).performClick();
        BBSApproveTopicActivity review = next(BBSApproveTopicActivity.class);
        for (Topic topic : waiting.subList(0, 9)) {
            waitFor(() -> selected(review, topic));
            if (topic != passed) {
                review.findViewById(R.id.ignore_topic_btn).performClick();
            }
        }
        assertTrue(ForumSteps.shows(review, "山居秋暝"));
        review.findViewById(R.id.pass_topic_btn).performClick();
        waitFor(() -> "审核通过".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Topic.PUBLISHED, passed.status);
        review.findViewById(R.id.refuse_topic_btn).performClick();
        waitFor(() -> "已拒绝该话题".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Topic.REJECTED, refused.status);
        // The eleventh comes from the list loaded again.
        waitFor(() -> selected(review, ignored));
        review.findViewById(R.id.ignore_topic_btn).performClick();
        waitFor(() -> ForumSteps.shows(review, "暂时没有待审核的话题"));
        assertTrue(ignored.ignoredBy.contains(me.userId));
        assertEquals(Topic.IN_REVIEW, ignored.status);

        MultiListView list = plaza.findViewById(R.id.bbs_funny_topic_list);
        list.startRefresh();
        ForumSteps.row(list, "山居秋暝");
        assertTrue(ForumSteps.find(list, "鸟鸣涧") == null);
    }

    /**
     * The user's followed and created topics and own replies (praise, delete), and another
     * user's topics and replies from that user's page.
     */
    @Test
    public void myTopicsAndAnotherUsersTopics() throws Exception {
        Store store = server.store();
        User poet = ForumSteps.addUser(store, "李白");
        Topic followed = ForumSteps.addTopic(store, poet, "将进酒", Topic.NORMAL);
        ForumSteps.addTopic(store, poet, "蜀道难", Topic.NORMAL);
        ForumSteps.addReply(store, followed, poet, "天生我材必有用");
        MainActivity main = AppTestSupport.launchMain();
        User me = ForumSteps.signIn(store);
        followed.followers.add(me.userId);
        ForumSteps.addTopic(store, me, "春日", Topic.NORMAL);
        Article mine = ForumSteps.addReply(store, followed, me, "君不见黄河之水天上来");

        main.findViewById(R.id.side_bar_nickname).performClick();
        next(MineInfoActivity.class).findViewById(R.id.mine_topic_btn).performClick();
        BBSMineTopicActivity topics = next(BBSMineTopicActivity.class);
        ListView followedList = (ListView) ForumSteps.pageList(topics, R.id.topic_viewPager, 0, R.id.bbs_topic_list);
        ForumSteps.row(followedList, "将进酒");
        topics.findViewById(R.id.create_topic_btn).performClick();
        ForumSteps.row((ListView) ForumSteps.pageList(topics, R.id.topic_viewPager, 1, R.id.bbs_topic_list), "春日");
        topics.findViewById(R.id.publish_article_btn).performClick();
        ListView replies = (ListView) ForumSteps.pageList(topics, R.id.topic_viewPager, 2, R.id.bbs_topic_list);
        View row = ForumSteps.row(replies, "君不见黄河之水天上来");
        row.findViewById(R.id.bbs_article_item_praise_btn).performClick();
        waitFor(() -> mine.praisedBy.contains(me.userId));
        row.findViewById(R.id.bbs_article_item_delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        waitFor(() -> !store.articles.containsKey(mine.articleId) && ForumSteps.find(replies, "君不见") == null);

        ForumSteps.tapRow(followedList, "将进酒");
        BBSTopicDetailActivity detail = next(BBSTopicDetailActivity.class);
        waitFor(() -> ForumSteps.shows(detail, "将进酒，诸君以为如何？"));
        detail.findViewById(R.id.article_head_portrait).performClick();
        NetUserInfoActivity user = next(NetUserInfoActivity.class);
        user.findViewById(R.id.netuser_topic_btn).performClick();
        BBSNetUserTopicActivity theirs = next(BBSNetUserTopicActivity.class);
        theirs.findViewById(R.id.create_topic_btn).performClick();
        ListView created = (ListView) ForumSteps.pageList(theirs, R.id.topic_viewPager, 1, R.id.bbs_topic_list);
        ForumSteps.row(created, "将进酒");
        ForumSteps.row(created, "蜀道难");
        theirs.findViewById(R.id.publish_article_btn).performClick();
        ForumSteps.row((ListView) ForumSteps.pageList(theirs, R.id.topic_viewPager, 2, R.id.bbs_topic_list), "天生我材必有用");
    }

    /** Replies by others in followed topics, and what followed users did. */
    @Test
    public void newsOfFollowedTopicsAndFriends() throws Exception {
        Store store = server.store();
        User poet = ForumSteps.addUser(store, "李白");
        User friend = ForumSteps.addUser(store, "杜甫");
        Topic followed = ForumSteps.addTopic(store, poet, "将进酒", Topic.NORMAL);
        MainActivity main = AppTestSupport.launchMain();
        User me = ForumSteps.signIn(store);
        followed.followers.add(me.userId);
        ForumSteps.addReply(store, followed, friend, "与尔同销万古愁");
        me.following.add(poet.userId);
        ForumSteps.addTopic(store, poet, "蜀道难", Topic.NORMAL);

        ForumSteps.openForum(main, 0);
        main.findViewById(R.id.bbs_message_btn).performClick();
        PlazaNewsActivity news = next(PlazaNewsActivity.class);
        ListView topicNews = (ListView) ForumSteps.pageList(news, R.id.bbs_plaza_news_viewpager, 0, R.id.bbs_plaza_news_topic);
        View row = ForumSteps.row(topicNews, "将进酒");
        assertTrue(ForumSteps.find(row, "杜甫") != null);
        assertTrue(ForumSteps.find(row, "参与了话题") != null);

        news.findViewById(R.id.bbs_plaza_friend_news).performClick();
        ListView friendNews = (ListView) ForumSteps.pageList(news, R.id.bbs_plaza_news_viewpager, 1, R.id.bbs_plaza_friend_news);
        ForumSteps.row(friendNews, "李白 发起了话题");
        ForumSteps.tapRow(friendNews, "蜀道难");
        BBSTopicDetailActivity detail = next(BBSTopicDetailActivity.class);
        waitFor(() -> ForumSteps.shows(detail, "蜀道难，诸君以为如何？"));
    }

    /** Whether the review screen has the topic selected. */
    private static boolean selected(BBSApproveTopicActivity review, Topic topic) {
        return review.selectedTopic != null && topic.topicId.equals(review.selectedTopic.getTopicId());
    }
}
