/*
 * Robolectric tests of the poem-article screens. Each test seeds the store held by the ServerRule
 * directly, then drives the real activities by clicks and checks both what the screens show and
 * what the store recorded. Each test gets the store first, adds users and articles through
 * addPoemArticle, launches the main screen and signs in before it touches any forum view. Screens
 * reached by a click are fetched with next, and popups and dialogs through Robolectric's
 * latest-shown lookups. Activities started from them are read from the application's next started
 * intent.
 */
package com.kk.poem.activity;

import android.app.Dialog;
import android.content.Intent;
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
import com.kk.poem.server.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.kk.poem.AppTestSupport.next;
import static com.kk.poem.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What readers write about poems (与君语): the feed, a poem's articles, one article's page. */
@RunWith(RobolectricTestRunner.class)
public class PoemArticleTest {
    /**
     * JUnit makes a new test instance, and so a new ServerRule, for each test method.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /** The 与君语 tab lists writings on all poems; praise one, open it, go to its poem. */
    @Test
    public void allPoemArticlesFeed() throws Exception {
        Store store = server.store();
        User reader = ForumSteps.addUser(store, "陶渊明");
        // Poem 2 is the poem the source menu must open later, and the intent's _id assertion
        // checks this same number.
        Article article = addPoemArticle(store, reader, 2, "伊人可望而不可即");
        MainActivity main = AppTestSupport.launchMain();
        User me = ForumSteps.signIn(store);
        main.findViewById(R.id.poem_main_yujunyu_btn).performClick();
        ListView feed = main.findViewById(R.id.poem_comment_list);
        View row = ForumSteps.row(feed, "伊人可望而不可即");
        // The row carries 蒹葭 though the article's text does not, so the feed shows which poem an
        // article is about, here poem 2.
        assertTrue(ForumSteps.find(row, "蒹葭") != null);

        row.findViewById(R.id.main_poem_article_praise_count).performClick();
        // The first wait checks the store and the second checks the row's counter, so the praise
        // must both reach the server and redraw the count as 1 on an article seeded with no
        // praise.
        waitFor(() -> article.praisedBy.contains(me.userId));
        waitFor(() -> "1".equals(((TextView) row.findViewById(R.id.main_poem_article_praise_count)).getText().toString()));

        ForumSteps.tapRow(feed, "伊人可望而不可即");
        PoemArticleDetailActivity page = next(PoemArticleDetailActivity.class);
        page.findViewById(R.id.poem_article_detail_more_btn).performClick();
        // The popup is looked up only after the click, because the more button is what shows it;
        // its source button then starts the poem's detail screen.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.visit_source_btn).performClick();
        Intent poem = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), poem.getComponent().getClassName());
        // The default 0 would mean the _id extra is missing; 2 shows that the article's poemId was
        // passed on.
        assertEquals(2, poem.getIntExtra("_id", 0));
    }

    /** A poem's articles, the most praised ones first; the reader writes one. */
    @Test
    public void discussAPoem() throws Exception {
        Store store = server.store();
        MainActivity main = AppTestSupport.launchMain();
        ForumSteps.signIn(store);
        DetailActivity detail = AppTestSupport.openFirstPoem(main);
        // The poem id comes from the opened screen, so the seeded article belongs to whichever
        // poem is listed first.
        int poemId = detail.getIntent().getIntExtra("_id", 0);
        User reader = ForumSteps.addUser(store, "陶渊明");
        Article praised = addPoemArticle(store, reader, poemId, "起句便有兴味");
        // The article's one praise is set before the list screen opens, so the screen's first
        // answer already counts it.
        praised.praisedBy.add(reader.userId);

        detail.findViewById(R.id.detail_bar_comment_layout).performClick();
        PoemArticleActivity articles = next(PoemArticleActivity.class);
        ListView list = articles.findViewById(R.id.poem_article_list);
        ForumSteps.row(list, "热门赏析");
        ForumSteps.row(list, "起句便有兴味");
        // A new article goes under the full list's header, which comes in its own answer.
        ForumSteps.row(list, "全部赏析");

        articles.findViewById(R.id.poem_article_add_btn).performClick();
        Dialog write = ShadowDialog.getLatestDialog();
        ForumSteps.type(write.getWindow().getDecorView(), R.id.dialog_article_edit_text, "此诗写尽思乡之情");
        write.findViewById(R.id.dialog_article_add_btn).performClick();
        // Two articles means the seeded one plus the new one; waiting for the dialog to close as
        // well keeps the checks below from running while it is still open.
        waitFor(() -> store.articles.size() == 2 && !write.isShowing());
        // The loop leaves mine as the last value iterated, so the checks rely on the store
        // yielding the newest article last.
        Article mine = null;
        for (Article article : store.articles.values()) {
            mine = article;
        }
        assertEquals("此诗写尽思乡之情", mine.content);
        assertEquals(poemId, mine.poemId);
        // The same list object is checked again, so the new article must show on the open screen
        // without reopening it.
        ForumSteps.row(list, "此诗写尽思乡之情");
    }

    /** An article's page: comment, praise and report it; its author deletes it. */
    @Test
    public void readCommentPraiseReportAndDeleteAPoemArticle() throws Exception {
        Store store = server.store();
        MainActivity main = AppTestSupport.launchMain();
        User me = ForumSteps.signIn(store);
        Article mine = addPoemArticle(store, me, 2, "蒹葭苍苍，如见其人");
        main.findViewById(R.id.poem_main_yujunyu_btn).performClick();
        ForumSteps.tapRow((ListView) main.findViewById(R.id.poem_comment_list), "蒹葭苍苍，如见其人");
        PoemArticleDetailActivity page = next(PoemArticleDetailActivity.class);
        // The store holds no comments yet, so the page's empty-state text is the first thing to
        // wait for.
        waitFor(() -> ForumSteps.shows(page, "还没有评论"));

        page.findViewById(R.id.poem_article_comment_add_btn).performClick();
        Dialog write = ShadowDialog.getLatestDialog();
        ForumSteps.type(write.getWindow().getDecorView(), R.id.dialog_article_edit_text, "在水一方");
        write.findViewById(R.id.dialog_article_add_btn).performClick();
        waitFor(() -> store.comments.size() == 1);
        // With exactly one comment in the store, its first value is the one just written, and its
        // articleId ties it to this page's article.
        Comment comment = store.comments.values().iterator().next();
        assertEquals(mine.articleId, comment.articleId);
        ForumSteps.row(page.findViewById(R.id.poem_article_detail_list), "在水一方");
        // The comment opens its author, here my own profile.
        ForumSteps.tapRow(page.findViewById(R.id.poem_article_detail_list), "在水一方");
        assertEquals(MineInfoActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // This praise goes through the header's count on the detail page, not through the feed
        // row's counter used in the first test.
        page.findViewById(R.id.article_detail_head_praise_count).performClick();
        waitFor(() -> mine.praisedBy.contains(me.userId));

        page.findViewById(R.id.poem_article_detail_more_btn).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.report_article_btn).performClick();
        waitFor(() -> store.reports.size() == 1);
        // Report records are maps, and sourceId holds the id of the reported article.
        assertEquals(mine.articleId, store.reports.get(0).get("sourceId"));

        page.findViewById(R.id.poem_article_detail_more_btn).performClick();
        // The menu is looked up again after the second click, since the earlier reference points
        // at the first popup.
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.delete_article_btn).performClick();
        // Deletion asks for confirmation first; its OK button sends the delete, after which the
        // store loses the article and the page closes.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        waitFor(() -> !store.articles.containsKey(mine.articleId));
        waitFor(page::isFinishing);
    }

    /** An article that user wrote about the poem, as the server keeps it. */
    private static Article addPoemArticle(Store store, User user, int poemId, String content) {
        Article article = new Article();
        article.articleId = store.newId();
        article.poemId = poemId;
        article.content = content;
        article.createdUserId = user.userId;
        article.createdTime = System.currentTimeMillis();
        // The article is keyed by its new id, which is the key the tests later pass to containsKey
        // and compare with a report's sourceId.
        store.articles.put(article.articleId, article);
        // Tests keep this object and read its praisedBy after clicks, so they depend on the store
        // holding this same instance.
        return article;
    }
}
