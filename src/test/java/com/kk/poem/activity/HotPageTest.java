/*
 * A Robolectric test drives the main activity against a fake server rule. It checks that the hot
 * page starts on its refresh view. It then opens one poem once and another twice from the poem
 * list, refreshes the hot page, and expects the rows ordered by read count. read() watches the
 * server store's read total so that each open is known to have been reported before the next one
 * starts. Two helpers read the hot titles, one from the adapter's items and one from the row views
 * on screen.
 */
package com.kk.poem.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.dao.PoemDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The hot page (一首) shows the poems read most, as the server counts the app's reads. */
@RunWith(RobolectricTestRunner.class)
public class HotPageTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void hotPageShowsTheMostReadPoemsFirst() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        // Nothing read yet: the page offers to try again.
        ViewFlipper states = main.findViewById(R.id.poem_hot_view_flipper);
        // Before any read is reported, the flipper's current child is the refresh view rather than
        // the hot list.
        assertEquals(R.id.net_refresh_view_id, states.getCurrentView().getId());

        main.findViewById(R.id.poem_main_shici_btn).performClick();
        ListView poems = main.findViewById(R.id.poem_collect_list);
        // Waits until the list holds rows beyond its headers and footers, meaning the poem records
        // have loaded; the idle that follows lets the rows lay out.
        AppTestSupport.waitFor(() -> poems.getCount() > poems.getHeaderViewsCount() + poems.getFooterViewsCount());
        AppTestSupport.idle(500);
        read(main, "春晓");
        read(main, "静夜思");
        // Opened twice, so it counts 2 reads against 1 for the other poem, which the order check
        // below relies on.
        read(main, "静夜思");

        main.findViewById(R.id.poem_main_yishou_btn).performClick();
        // The hot page is not reloaded on its own here: the refresh tap fetches the counts, and
        // the flipper then switches to the list.
        main.findViewById(R.id.net_refresh_btn).performClick();
        AppTestSupport.waitFor(() -> states.getCurrentView().getId() == R.id.poem_hot_list);

        // Expected order by reads: 2 for the first title, then 1 for the second.
        assertEquals(Arrays.asList("静夜思", "春晓"), hotTitles(main));
        // Checks the drawn row as well as the adapter, so the view shows the same top poem.
        assertEquals("静夜思", firstRowTitle(main));
    }

    /** Opens the poem from the poem list, as a reader does; the poem screen reports the read. */
    private void read(MainActivity main, String title) {
        // Sums every poem's count before the tap, so the wait for exactly one more below works
        // whichever poem's entry grows.
        int reads = server.store().poemReads.values().stream().mapToInt(Integer::intValue).sum();
        ListView list = main.findViewById(R.id.poem_collect_list);
        for (int i = 0; i < list.getCount(); i++) {
            // Taps the first row whose record title matches, then stops searching.
            if (title.equals(((PoemDao.PoemRecord) list.getItemAtPosition(i)).title)) {
                shadowOf(list).performItemClick(i);
                break;
            }
        }
        // The detail screen that the tap started.
        DetailActivity detail = AppTestSupport.next(DetailActivity.class);
        AppTestSupport.waitFor(() -> server.store().poemReads.values().stream().mapToInt(Integer::intValue).sum()
                == reads + 1);
        // Finishing it returns the main screen to the front for the next read.
        detail.finish();
    }

    /** The titles of the hot page's poem rows, top down. */
    private static List<String> hotTitles(MainActivity main) {
        ListView list = main.findViewById(R.id.poem_hot_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Rows that are not ListItem, or that carry no hot poem, are skipped, so only poem
            // rows are counted.
            if (item instanceof PoemHotFragment.ListItem && ((PoemHotFragment.ListItem) item).hot != null) {
                titles.add(((PoemHotFragment.ListItem) item).hot.getMingcheng());
            }
        }
        return titles;
    }

    /** The title that the first poem row on the screen shows. */
    private static String firstRowTitle(MainActivity main) {
        ListView list = main.findViewById(R.id.poem_hot_list);
        // Walks the children actually drawn, not the adapter; returns the first that contains a
        // title view, or null when none does.
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.item_mingcheng);
            if (title != null) {
                return ((TextView) title).getText().toString();
            }
        }
        return null;
    }
}
