/*
 * Robolectric tests that drive the app's recitation list screens against the fake server held by
 * ServerRule. Each test seeds the server's store through reciter and recitation, opens a screen
 * through AppTestSupport, and waits until the list's adapter holds the expected rows. The shown,
 * rows and row helpers then read those rows back as data and as views. The PoemPlayController
 * singleton is released before and after every test, so no playback carries over between tests.
 */
package com.kk.poem.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.bean.LocalRecordInfo;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.media.PoemPlayController;
import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.provider.LocalRecordDao;
import com.kk.poem.server.Article;
import com.kk.poem.server.Store;
import com.kk.poem.server.User;
import com.kk.poem.view.MultiListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lists of recitations: of one poem, hot and recommended, and a user's own. */
@RunWith(RobolectricTestRunner.class)
public class RecitationListTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private PoemPlayController player;

    @Before
    public void freshPlayer() {
        // The player is one per process: drop one that an earlier test left behind.
        PoemPlayController.getInstance(app).release();
        AppTestSupport.clearLocalRecordings();
        // Robolectric's MediaInfo takes a duration and a preparation delay, so every audio source
        // reports 30000 ms and prepares without delay, letting playback reach a playing state
        // inside waitFor.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    @After
    public void releasePlayer() {
        PoemPlayController.getInstance(app).release();
    }

    @Test
    public void poemRecitations_showTheHotAndAllAndPlayOne() throws Exception {
        DetailActivity detail = AppTestSupport.openFirstPoem(AppTestSupport.launchMain());
        // The detail screen's poem id comes from its "_id" extra, falling back to 0 if the extra
        // is missing, and both recitations are attached to that poem.
        int poemId = detail.getIntent().getIntExtra("_id", 0);
        // One praise puts this recitation in the hot group; the other has none, so it appears only
        // under all recitations.
        Article praised = recitation(reciter("李白"), poemId);
        praised.praisedBy.add("someone");
        Article latest = recitation(reciter("杜甫"), poemId);

        detail.findViewById(R.id.bar_poem_audio_list_btn).performClick();
        PoemRecordArticleListActivity screen = AppTestSupport.next(PoemRecordArticleListActivity.class);
        ListView list = screen.findViewById(R.id.poem_record_article_list);
        // Five entries: two group headers, one hot recitation and the two recitations in the full
        // group.
        AppTestSupport.waitFor(() -> shown(list).size() == 5);
        assertEquals(Arrays.asList("热门诵读", "李白", "全部诵读", "杜甫", "李白"), rows(shown(list)));

        player = PoemPlayController.getInstance(app);
        // Adapter position 3 is the first row under the second header, the later recitation, which
        // the assertion above expects to be listed first.
        row(list, 3).findViewById(R.id.record_play_btn).performClick();
        // Either of these two player states means the chosen item has been loaded, so
        // getCurrentItem is meaningful afterwards.
        AppTestSupport.waitFor(() -> player.getState() == 101 || player.getState() == 102);
        assertEquals(latest.audio, player.getCurrentItem().getUrl());
        // the play is counted
        AppTestSupport.waitFor(() -> latest.view == 1);
    }

    @Test
    public void hotRecitations_openFromTheHotPageWithTheRecommendedReciters() throws Exception {
        Store store = server.store();
        store.poemReads.put(8, 1);
        recitation(reciter("李白"), 8);
        Article second = recitation(reciter("杜甫"), 9);
        second.praisedBy.add("someone");

        MainActivity main = AppTestSupport.launchMain();
        ListView hot = main.findViewById(R.id.poem_hot_list);
        // lastRecitation stays at -1 until exactly two recitation items are in the hot list, so
        // this waits for both seeded recitations.
        AppTestSupport.waitFor(() -> lastRecitation(hot) > 0);
        // the last recitation's row, with "more" under it
        hot.setSelection(lastRecitation(hot));
        // Lets the list lay out its children after the selection, because moreButton searches only
        // the rows currently on screen.
        AppTestSupport.idle(100);
        moreButton(hot).performClick();
        PoemHotRecordListActivity hotList = AppTestSupport.next(PoemHotRecordListActivity.class);
        ListView list = hotList.findViewById(R.id.poem_record_list);
        AdapterView<?> reciters = hotList.findViewById(R.id.recommend_record_gridview);
        // Both the recitation list and the recommended reciters grid must be filled before the
        // order is checked.
        AppTestSupport.waitFor(() -> shown(list).size() == 2 && reciters.getCount() == 2);
        // newest first
        assertEquals(Arrays.asList("杜甫", "李白"), rows(shown(list)));
        // the most praised reciter comes first; a tap opens their page
        shadowOf(reciters).performItemClick(0);
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(NetUserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The praised recitation's author is the first recommended reciter, so the profile opens
        // with that user's id.
        assertEquals(second.createdUserId, profile.getStringExtra("bbs_param_user_id"));

        // Once the server has none left, a refresh empties the list.
        store.articles.clear();
        ((MultiListView) list).startRefresh();
        AppTestSupport.waitFor(() -> shown(list).isEmpty());
    }

    @Test
    public void myRecordings_listTheKeptAndThePublishedAndDeleteRemovesOne() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        AppTestSupport.signInWithQQ();
        String me = AccountManager.getInstance(app).getUserInfo().getUserId();
        // Published under the signed-in user's id; the other reciter's recitation of the same poem
        // must not appear in this user's list.
        Article published = recitation(server.store().users.get(me), 8);
        recitation(reciter("杜甫"), 8);
        LocalRecordInfo kept = new LocalRecordInfo();
        kept.poemId = 9;
        // A real temporary file, so the recording's local path points at an existing file.
        kept.localFile = File.createTempFile("kept", ".mp3").getPath();
        kept.recordTime = String.valueOf(System.currentTimeMillis());
        LocalRecordDao.insert(app, kept);

        main.findViewById(R.id.userinfo_layout).performClick();
        MineInfoActivity info = AppTestSupport.next(MineInfoActivity.class);
        info.findViewById(R.id.mine_record_btn).performClick();
        MinePoemRecordListActivity records = AppTestSupport.next(MinePoemRecordListActivity.class);
        ListView list = records.findViewById(R.id.poem_record_list);
        AppTestSupport.waitFor(() -> shown(list).size() == 2);
        // the kept recording first, with its upload button, then the published one
        assertEquals(kept.localFile, shown(list).get(0).getAudio());
        assertTrue(row(list, 0).findViewById(R.id.record_article_upload_btn).isShown());
        assertEquals(published.articleId, shown(list).get(1).getArticleId());
        assertFalse(row(list, 1).findViewById(R.id.record_article_upload_btn).isShown());

        // Adapter position 1, the published recitation, shifted by the header count because the
        // listener receives list positions; the same number is passed as the item id.
        int position = list.getHeaderViewsCount() + 1;
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), position, position);
        // Confirms the deletion in the dialog that the long press opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        AppTestSupport.waitFor(() -> shown(list).size() == 1);
        // Deletion reaches the server, not just the list.
        assertFalse(server.store().articles.containsKey(published.articleId));
    }

    /** A user of the server who recites, with the portrait that the server gives new users. */
    private User reciter(String nickname) {
        Store store = server.store();
        User user = new User();
        user.userId = store.newId();
        user.nickname = nickname;
        // Both portrait fields get the same URL.
        user.portrait = "http://upload.example/res/portrait.png";
        user.sportrait = user.portrait;
        store.users.put(user.userId, user);
        return user;
    }

    /** A recitation that the user published earlier, with its recording. */
    private Article recitation(User by, int poemId) {
        Store store = server.store();
        Article article = new Article();
        article.articleId = store.newId();
        article.poemId = poemId;
        article.content = by.nickname + "的诵读";
        // The audio URL is built from the article id, so an article with id 7 gets
        // ".../audio/7.mp3", and the recording bytes below are stored under that same id.
        article.audio = "http://upload.example/audio/" + article.articleId + ".mp3";
        article.createdUserId = by.userId;
        article.createdTime = System.currentTimeMillis();
        store.articles.put(article.articleId, article);
        store.recordings.put(article.articleId, new byte[] {(byte) 0xFF, (byte) 0xFB, 0, 0});
        return article;
    }

    /** Each row of a poem's recitation list: a group's name, or who recited. */
    private static List<String> rows(List<PoemArticle> articles) {
        List<String> rows = new ArrayList<>();
        for (PoemArticle article : articles) {
            // Group header entries carry a group name; recitation rows have none and show the
            // reciter's nickname instead.
            rows.add(article.getGroupName() != null ? article.getGroupName() : article.getCreatedNickname());
        }
        return rows;
    }

    /** The view of the adapter's row at the position, as the list shows it. */
    private static View row(ListView list, int position) {
        // Idling first lets the list lay out its children so that getChildAt finds the row.
        AppTestSupport.idle(100);
        // Child views are indexed from the first visible position and include headers; with one
        // header and the list scrolled to the top, adapter position 3 is child 4.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** The list position of the hot page's last recitation, once there are two. */
    private static int lastRecitation(ListView hot) {
        int count = 0;
        int last = -1;
        for (int i = 0; i < hot.getCount(); i++) {
            Object item = hot.getItemAtPosition(i);
            // Only hot page items that carry an article count as recitations; other items are
            // skipped.
            if (item instanceof PoemHotFragment.ListItem && ((PoemHotFragment.ListItem) item).article != null) {
                count++;
                last = i;
            }
        }
        // Any count other than exactly two gives -1, which keeps the waitFor condition false.
        return count == 2 ? last : -1;
    }

    /** The hot page's "more" under its recitations, among the rows on screen. */
    private static View moreButton(ListView hot) {
        for (int i = 0; i < hot.getChildCount(); i++) {
            View more = hot.getChildAt(i).findViewById(R.id.item_more_btn);
            View play = hot.getChildAt(i).findViewById(R.id.record_play_btn);
            // The row must contain both a play button and a visible "more" button, which marks the
            // last recitation row; with no such row on screen, null is returned.
            if (more != null && play != null && more.isShown()) {
                return more;
            }
        }
        return null;
    }

    /** The recitations (and group names) that a list shows, top down. */
    private static List<PoemArticle> shown(ListView list) {
        List<PoemArticle> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Header entries and any other non-article items fail the instanceof check and are
            // left out, so the result holds only the adapter's PoemArticle entries, in list order.
            if (list.getItemAtPosition(i) instanceof PoemArticle) {
                shown.add((PoemArticle) list.getItemAtPosition(i));
            }
        }
        return shown;
    }
}
