package com.kk.poem.activity;

import android.widget.ListView;

import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.dao.PoemDao;
import com.kk.poem.data2.ReadHistory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The poem list remembers the poem last read from it and reopens there. */
@RunWith(RobolectricTestRunner.class)
public class ReadHistoryTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void readingHistory_reopeningTheListReturnsToTheLastPoemRead() throws Exception {
        ListView list = openPoemList(AppTestSupport.launchMain());
        // Item positions count the list's headers too, so this is the 13th row below them.
        int position = list.getHeaderViewsCount() + 12;
        PoemDao.PoemRecord poem = (PoemDao.PoemRecord) list.getItemAtPosition(position);
        list.performItemClick(null, position, position);
        DetailActivity detail = AppTestSupport.next(DetailActivity.class);
        // The detail screen opens the poem that was tapped.
        assertEquals(poem.id, detail.getIntent().getIntExtra("_id", 0));
        // The list's size is kept, so that reopening loads as many poems again.
        int poems = 0;
        for (int i = 0; i < list.getCount(); i++) {
            // Only rows that are poems with an id above 0 count; headers and other rows do not.
            if (list.getItemAtPosition(i) instanceof PoemDao.PoemRecord && ((PoemDao.PoemRecord) list.getItemAtPosition(i)).id > 0) {
                poems++;
            }
        }
        assertEquals(poems, ReadHistory.getInstance(detail).getPoemCount());

        // A new MainActivity stands for a fresh start of the app.
        ListView reopened = openPoemList(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The row above the poem comes first, so the poem shows with its neighbour.
        AppTestSupport.waitFor(() -> reopened.getFirstVisiblePosition() == position - 1);
    }

    /** The poem list, the main screen's second tab, once its poems have loaded. */
    private static ListView openPoemList(MainActivity main) {
        main.findViewById(R.id.poem_main_shici_btn).performClick();
        AppTestSupport.idle(500);
        ListView list = main.findViewById(R.id.poem_collect_list);
        // More than 20 items, so the row tapped at 12 past the headers has loaded.
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 20);
        return list;
    }
}
