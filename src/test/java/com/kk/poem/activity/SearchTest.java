/*
 * Exercises PoemSearchActivity, opened for each test from the main screen's search icon. It
 * searches against the test server, or against the poems bundled with the app once the
 * connectivity shadow reports no network. The activity's stateFlipper tracks the panel on show:
 * tests wait for child 1 before reading history, for 2 for quick matches and for 3 for results.
 * Results sit on ViewPager pages that each hold their own list, and the helpers find a page's
 * fragment by its pager tag and read its SearchItems once they have loaded. submit() mimics a user
 * by typing, waiting for quick matches, then pressing search.
 */
package com.kk.poem.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.provider.SearchHistory;
import com.kk.poem.server.PoemSearch;

import org.junit.Before;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search poems, review and clear search history, from the main screen's search icon. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private PoemSearchActivity search;

    @Before
    public void openSearch() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        main.findViewById(R.id.poem_main_search_menu).performClick();
        // Returns the activity that the click started.
        search = AppTestSupport.next(PoemSearchActivity.class);
    }

    @Test
    public void searchPoems_findsByTitleAndAuthor_andOpeningRecordsHistory() {
        submit("静夜思");
        // Page 0 lists matches on all fields, and the exact title must rank first.
        List<PoemSearchActivity.SearchItem> all = results(0);
        assertEquals("静夜思", all.get(0).title);

        submit("李白");
        search.findViewById(R.id.search_author_btn).performClick();
        // The author tab shows page 2, which must hold four poems, each by the searched author.
        List<PoemSearchActivity.SearchItem> byAuthor = results(2);
        assertEquals(4, byAuthor.size());
        for (PoemSearchActivity.SearchItem item : byAuthor) {
            assertEquals("李白", item.author);
        }

        ListView list = resultList(2);
        // Clicking row 0 must open DetailActivity for that poem and store exactly one history
        // entry with its id.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(byAuthor.get(0).id, opened.getIntExtra("_id", 0));
        List<SearchHistory.SearchHistoryEntry> history = SearchHistory.getAll(app);
        assertEquals(1, history.size());
        assertEquals(byAuthor.get(0).id, history.get(0).poemId);
    }

    @Test
    public void searchPoems_emptyQuery_showsHintAndStaysHome() {
        // Whitespace alone counts as empty: the search shows the hint toast and the flipper stays
        // at child 0.
        search.searchInput.setText("   ");
        search.findViewById(R.id.search_btn).performClick();

        assertEquals(app.getString(R.string.search_hint_text), ShadowToast.getTextOfLatestToast());
        assertEquals(0, search.stateFlipper.getDisplayedChild());
    }

    @Test
    public void searchHistory_clearEmptiesTheList() {
        SearchHistory.add(app, 8, "静夜思", "");
        SearchHistory.add(app, 19, "春晓", "");
        // Two entries are seeded directly, and clicking the input flips to child 1, whose list
        // must show both.
        search.findViewById(R.id.edit_search_input).performClick();
        AppTestSupport.waitFor(() -> search.stateFlipper.getDisplayedChild() == 1);
        ListView historyList = search.findViewById(R.id.poem_search_history_list);
        assertEquals(2, historyList.getAdapter().getCount());

        search.findViewById(R.id.poem_search_clear_history_text).performClick();
        // Clearing needs OK in the confirmation dialog. Afterwards the adapter, the flipper and
        // the stored history must all be back to empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();

        assertEquals(0, historyList.getAdapter().getCount());
        assertEquals(0, search.stateFlipper.getDisplayedChild());
        assertTrue(SearchHistory.getAll(app).isEmpty());
    }

    @Test
    public void searchPoems_onlineFindsServerPoems_offlineSearchesBundledOnes() {
        PoemSearch.Poem poem = new PoemSearch.Poem();
        poem.id = 1001;
        poem.mingcheng = "咏鹅";
        poem.zuozhe = "骆宾王";
        poem.zhaiyao = "鹅，鹅，鹅，曲项向天歌。";
        poem.yuanwen = "鹅，鹅，鹅，曲项向天歌。白毛浮绿水，红掌拨清波。";
        // This poem exists only on the server, so finding it proves that the online search ran.
        server.store().poems.add(poem);

        submit("咏鹅");
        assertEquals(1001, results(0).get(0).id);

        goOffline();
        // The input still holds the query. Offline, page 0's inner flipper must reach child 2, the
        // same child the offline author tab reaches below.
        search.findViewById(R.id.search_btn).performClick();
        ViewFlipper page = resultPage(0).findViewById(R.id.search_result_viewflipper);
        AppTestSupport.waitFor(() -> page.getDisplayedChild() == 2);
    }

    @Test
    public void searchPoems_eachTabSearchesItsField() {
        goOffline();
        submit("明月");
        // Offline results come from the bundled data, in result order: all fields and content give
        // ids 8, 30, 36 and 16, and the title tab gives only 30.
        assertEquals(Arrays.asList(8, 30, 36, 16), ids(results(0)));

        // The tab buttons map to pager pages: title is page 1, author 2 and content 3.
        search.findViewById(R.id.search_title_btn).performClick();
        assertEquals(Arrays.asList(30), ids(results(1)));

        search.findViewById(R.id.search_content_btn).performClick();
        assertEquals(Arrays.asList(8, 30, 36, 16), ids(results(3)));

        search.findViewById(R.id.search_author_btn).performClick();
        // results() waits for at least one row, so the author page is checked through its flipper
        // instead.
        ViewFlipper page = resultPage(2).findViewById(R.id.search_result_viewflipper);
        AppTestSupport.waitFor(() -> page.getDisplayedChild() == 2);
    }

    @Test
    public void fastMatch_firstCharacterListsItsPoems_longerTextNarrowsThem() {
        ListView matches = search.findViewById(R.id.poem_search_fast_match_list);
        search.searchInput.setText("李");
        // One character lists eight quick matches, and a second character narrows them to two,
        // each by the same author.
        AppTestSupport.waitFor(() -> search.stateFlipper.getDisplayedChild() == 2
                && matches.getAdapter().getCount() == 8);

        search.searchInput.setText("李商");
        AppTestSupport.waitFor(() -> matches.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            assertEquals("李商隐", ((PoemSearchActivity.SearchItem) matches.getAdapter().getItem(i)).author);
        }
    }

    private void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the shadow's active network, so lookups of the active network return null.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    private static List<Integer> ids(List<PoemSearchActivity.SearchItem> items) {
        List<Integer> ids = new ArrayList<>();
        for (PoemSearchActivity.SearchItem item : items) {
            ids.add(item.id);
        }
        return ids;
    }

    /** Types the text, waits for the quick matches and presses the search button, as the user does. */
    private void submit(String text) {
        search.searchInput.setText(text);
        AppTestSupport.waitFor(() -> search.stateFlipper.getDisplayedChild() == 2);
        search.findViewById(R.id.search_btn).performClick();
        AppTestSupport.waitFor(() -> search.stateFlipper.getDisplayedChild() == 3);
    }

    private View resultPage(int page) {
        // FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>",
        // which finds a page without reaching into the adapter.
        Fragment fragment = search.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.poem_search_result_viewpager + ":" + page);
        return fragment.getView();
    }

    private ListView resultList(int page) {
        return resultPage(page).findViewById(R.id.search_result_list);
    }

    /** The results that the page shows once its search has finished. */
    private List<PoemSearchActivity.SearchItem> results(int page) {
        ListView list = resultList(page);
        // Results arrive asynchronously, so this waits for the first row. A page expected to stay
        // empty cannot be read this way.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        List<PoemSearchActivity.SearchItem> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((PoemSearchActivity.SearchItem) list.getAdapter().getItem(i));
        }
        return items;
    }
}
