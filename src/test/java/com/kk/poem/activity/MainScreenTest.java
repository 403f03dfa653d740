/*
 * Robolectric tests drive the main activity against the fake server rule. The first test launches
 * into the poem tab and switches to the poem list. It checks that the list shows the same titles
 * as the database the app installed, and that the forum intro button leads on to MainActivity. The
 * other tests use the side drawer: its forum entry closes the drawer and brings the bbs fragment
 * to the front, and its poem entry leaves the poem fragment showing. Small helpers find fragments
 * by tag and read a tab's label.
 */
package com.kk.poem.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.dao.PoemDao;
import com.kk.poem.dao.PoemRepository;
import com.kk.poem.view.TextViewBottomLine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start from the launcher, the main screen's drawer and its two tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void launcherOpensThePoemTabWithTheBundledPoems() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        // At launch the fragment tagged poem_content is visible.
        assertTrue(fragment(main, "poem_content").isVisible());
        assertEquals("诗词", ((TextView) main.findViewById(R.id.poem_main_text)).getText().toString());
        assertEquals("一首", tab(main, R.id.poem_main_yishou_btn));

        // This tap moves the pager to page 1, which the assertion below confirms.
        main.findViewById(R.id.poem_main_shici_btn).performClick();
        ListView list = main.findViewById(R.id.poem_collect_list);
        AppTestSupport.waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        AppTestSupport.idle(500);

        assertEquals(1, ((ViewPager) main.findViewById(R.id.poem_main_viewpager)).getCurrentItem());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Only PoemRecord items are collected, so header and footer rows do not appear among
            // the titles.
            if (list.getItemAtPosition(i) instanceof PoemDao.PoemRecord) {
                shown.add(((PoemDao.PoemRecord) list.getItemAtPosition(i)).title);
            }
        }
        // The first drawn child must show the first record's title, tying the adapter order to
        // what is on screen.
        TextView firstRow = list.getChildAt(0).findViewById(R.id.item_mingcheng);
        assertEquals(shown.get(0), firstRow.getText().toString());
        // Sorting both lists makes the comparison ignore display order. It still requires the same
        // titles with the same repeats as the database.
        Collections.sort(shown);
        assertEquals(bundledTitles(), shown);

        // The forum's intro fills the screen, and a tap on it goes on to the main screen.
        ChasheActivity intro = Robolectric.buildActivity(ChasheActivity.class).setup().get();
        // A height above zero shows the button was laid out with real size.
        assertTrue(intro.findViewById(R.id.bbs_btn).getHeight() > 0);
        intro.findViewById(R.id.bbs_btn).performClick();
        // The intro's tap must have started MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerOpensAndSwitchesToTheForumTab() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        DrawerLayout drawer = main.findViewById(R.id.lotMainDrawer);

        main.findViewById(R.id.poem_main_drawer_menu).performClick();
        // The open is animated by the drawer, so it must be stepped before isDrawerOpen reports
        // true.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Signed out, the drawer asks for a sign-in rather than showing a user.
        assertEquals(main.getString(R.string.bbs_edit_nickname),
                ((TextView) main.findViewById(R.id.side_bar_nickname)).getText().toString());

        // This entry is expected both to close the drawer and to swap the visible fragment.
        main.findViewById(R.id.side_bar_chashe_btn).performClick();
        settle(drawer);

        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(fragment(main, "bbs_content").isVisible());
        assertFalse(fragment(main, "poem_content").isVisible());
        assertEquals("茶社", ((TextView) main.findViewById(R.id.bbs_main_title)).getText().toString());
        assertEquals("驿站", tab(main, R.id.bbs_main_title_yizhan));
    }

    @Test
    public void drawersPoemEntryKeepsThePoemTabInFront() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        // Tapped without opening the drawer; the idle lets any fragment change run before the
        // checks.
        main.findViewById(R.id.side_bar_shici_btn).performClick();
        AppTestSupport.idle(500);
        assertTrue(fragment(main, "poem_content").isVisible());
        assertFalse(fragment(main, "bbs_content").isVisible());
    }

    /** Lets the drawer slide to its end, as the frames that draw the screen would. */
    private static void settle(DrawerLayout drawer) {
        // 50 steps of 16 ms each give about 800 ms of frames. Each computeScroll call advances the
        // drawer's slide by one step.
        for (int i = 0; i < 50; i++) {
            drawer.computeScroll();
            AppTestSupport.idle(16);
        }
    }

    private static Fragment fragment(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String tab(MainActivity main, int id) {
        // The tab is a TextViewBottomLine, and its label is read from the inner text view.
        return ((TextViewBottomLine) main.findViewById(id)).getTextView().getText().toString();
    }

    /** The titles of the poems in the database that the app put in place, sorted. */
    private static List<String> bundledTitles() {
        // Opens read-only the database file whose path the repository reports, and reads the
        // mingcheng column of every poem row.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(PoemRepository.getInstance().getLiteDbPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        List<String> titles = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT mingcheng FROM poem", null)) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(0));
            }
        } finally {
            // The cursor is closed by try-with-resources, and the database is then closed even if
            // the query throws.
            db.close();
        }
        Collections.sort(titles);
        return titles;
    }
}
