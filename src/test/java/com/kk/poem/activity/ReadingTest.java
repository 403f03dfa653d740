package com.kk.poem.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.a.yiwen.YiwenDatabase;
import com.kk.poem.dao.ChaodaiEntry;
import com.kk.poem.dao.PoemDao;
import com.kk.poem.dao.PoemRepository;
import com.kk.poem.view.MultiListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

/**
 * Reading: the hot page, the poem list of the filter, classifying, a category's poems,
 * reading a poem and paging, its other pages, and a character's dictionary entry, each reached
 * from the main screen as a reader reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void setUp() {
        // Each test starts from fresh storage and a Wi-Fi connection, so nothing one test
        // downloaded is visible to the next.
        AppTestSupport.mountFreshStorage();
        AppTestSupport.connectWifi();
    }

    /**
     * A hot poem opens from the hot page, and paging goes on to the next hot poem; "more"
     * lists them all.
     */
    @Test
    public void hotPage_aHotPoemOpensAndPagesOnThroughTheHotPoems() throws Exception {
        // Reads fall with rank: poem 30 has 10 reads, and poem 9, the sixth, has the fewest, 5.
        int[] mostRead = {30, 12, 8, 19, 23, 9};
        for (int i = 0; i < mostRead.length; i++) {
            server.store().poemReads.put(mostRead[i], 10 - i);
        }
        MainActivity main = AppTestSupport.launchMain();
        ListView hot = main.findViewById(R.id.poem_hot_list);
        AppTestSupport.waitFor(() -> position(hot, 23) >= 0);
        // The hot page shows the top five; poem 9, the sixth, appears only under "more".
        assertEquals(-1, position(hot, 9));

        shadowOf(hot).performItemClick(position(hot, 30));
        DetailActivity detail = AppTestSupport.next(DetailActivity.class);
        assertEquals("水调歌头·明月几时有", title(detail));
        // Direction -1 swipes left, which goes to the next hot poem, not the next poem by id.
        swipe(detail, -1);
        DetailActivity next = AppTestSupport.next(DetailActivity.class);
        assertEquals("春望", title(next));

        // The row must be scrolled on screen to have a view; its child index counts from the first
        // visible row.
        hot.setSelection(position(hot, 23));
        AppTestSupport.idle(500);
        View last = hot.getChildAt(position(hot, 23) - hot.getFirstVisiblePosition());
        last.findViewById(R.id.item_more_btn).performClick();
        PoemHotListActivity all = AppTestSupport.next(PoemHotListActivity.class);
        ListView list = all.findViewById(R.id.poem_hot_list);
        // "More" lists all six poems in order of reads, so position 5 is poem 9.
        assertEquals(6, list.getCount());
        shadowOf(list).performItemClick(5);
        assertEquals("望庐山瀑布", title(AppTestSupport.next(DetailActivity.class)));
    }

    /** The poem list (诗词) shows the poems of the filter chosen on the classify screen. */
    @Test
    public void poemList_showsThePoemsOfTheChosenFilter() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        main.findViewById(R.id.poem_main_shici_btn).performClick();
        ListView list = main.findViewById(R.id.poem_collect_list);
        // With no filter chosen, the list holds all 40 poems.
        AppTestSupport.waitFor(() -> poems(list).size() == 40);

        CategoryDetailActivity category = classify(main, "宋");
        // Going back from the category screen applies its dynasty as the main list's filter.
        category.onBackPressed();
        AppTestSupport.waitFor(() -> poems(list).size() == 9);
        for (PoemDao.PoemRecord poem : poems(list)) {
            assertEquals("宋", poem.dynasty);
        }
        assertEquals("上次筛选宋", ((TextView) main.findViewById(R.id.poem_collect_tips_text)).getText().toString());
    }

    /** The classify screen lists the dynasties; one of them lists its poems. */
    @Test
    public void classify_byDynastyListsThatDynastysPoems() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        main.findViewById(R.id.poem_main_category_menu).performClick();
        PoemClassifiedActivity classified = AppTestSupport.next(PoemClassifiedActivity.class);
        ListView dynasties = classified.findViewById(R.id.list_content);
        AppTestSupport.waitFor(() -> dynasties.getCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < dynasties.getCount(); i++) {
            names.add(((ChaodaiEntry.ChaodaiItem) dynasties.getItemAtPosition(i)).name);
        }
        // Dynasties are listed in time order.
        assertEquals(Arrays.asList("先秦", "汉", "晋", "唐", "宋", "元"), names);

        shadowOf(dynasties).performItemClick(names.indexOf("元"));
        CategoryDetailActivity category = AppTestSupport.next(CategoryDetailActivity.class);
        assertEquals("元", text(category, R.id.title_only_bar_name));
        ListView poems = category.findViewById(R.id.poems_lsw);
        AppTestSupport.waitFor(() -> poems(poems).size() == 2);
        assertEquals("天净沙·秋思", poems(poems).get(0).title);
    }

    /** A category's list loads its next page at the bottom and opens a poem with its neighbours. */
    @Test
    public void categoryList_loadsMoreAtTheBottomAndOpensAPoemAmongItsNeighbours() throws Exception {
        CategoryDetailActivity category = classify(AppTestSupport.launchMain(), "唐");
        MultiListView list = category.findViewById(R.id.poems_lsw);
        AppTestSupport.waitFor(() -> poems(list).size() == 10);

        // After the list is moved near its end, the idle scroll state is what triggers the next
        // page. Pages hold 10 poems, so two pages make 20.
        list.setSelection(list.getCount() - 2);
        AppTestSupport.idle(500);
        list.onScrollStateChanged(list, MultiListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppTestSupport.waitFor(() -> poems(list).size() == 20);

        // Position 14 is on the second page, so the neighbours the detail screen gets must include
        // the loaded page.
        int position = 14;
        PoemDao.PoemRecord poem = poems(list).get(position);
        shadowOf(list).performItemClick(position);
        DetailActivity detail = AppTestSupport.next(DetailActivity.class);
        assertEquals(poem.title, title(detail));
        // Direction 1 swipes right, which goes to the previous poem, the one at position 13.
        swipe(detail, 1);
        DetailActivity previous = AppTestSupport.next(DetailActivity.class);
        assertEquals(poems(list).get(position - 1).title, title(previous));
    }

    /** A poem reads from the list and pages to the next and back; the first has none before it. */
    @Test
    public void detail_pagesToTheNextPoemAndBack() throws Exception {
        CategoryDetailActivity category = classify(AppTestSupport.launchMain(), "唐");
        ListView list = category.findViewById(R.id.poems_lsw);
        AppTestSupport.waitFor(() -> poems(list).size() == 10);
        shadowOf(list).performItemClick(0);
        DetailActivity first = AppTestSupport.next(DetailActivity.class);
        assertEquals("静夜思", title(first));
        assertEquals("[唐] 李白", text(first, R.id.poem_author_tv));
        assertTrue(text(first, R.id.poem_content_tv).startsWith("床前明月光，疑是地上霜。\n举头望明月，低头思故乡。"));

        swipe(first, 1);
        // On the first poem a right swipe only shows a toast; no new screen opens.
        assertEquals("已经是第一首了", ShadowToast.getTextOfLatestToast());
        swipe(first, -1);
        DetailActivity second = AppTestSupport.next(DetailActivity.class);
        assertEquals("春晓", title(second));
        // Paging replaces the screen: the previous poem screen finishes.
        assertTrue(first.isFinishing());
        swipe(second, 1);
        assertEquals("静夜思", title(AppTestSupport.next(DetailActivity.class)));
    }

    /**
     * A poem whose text the poem database lacks gets it from the server (api/poem/get.do);
     * one the server has no text for either leads to the offer of the full library.
     */
    @Test
    public void detail_aTextMissingLocallyComesFromTheServer() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        PoemRepository repository = PoemRepository.getInstance();
        // The repository is closed before its database file is edited directly, then the text of
        // poem 8 is emptied.
        repository.close();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(repository.getLiteDbPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE poem SET yuanwen = '' WHERE _id = 8");
        db.close();
        main.findViewById(R.id.poem_main_shici_btn).performClick();
        ListView list = main.findViewById(R.id.poem_collect_list);
        AppTestSupport.waitFor(() -> poems(list).size() == 40);

        // The local text is empty before the poem opens, so the text shown afterwards can only
        // come from the server.
        assertEquals("", repository.getPoemById(8, PoemDao.FLAG_ALL).originalText);
        shadowOf(list).performItemClick(0);
        DetailActivity detail = AppTestSupport.next(DetailActivity.class);
        AppTestSupport.waitFor(() -> text(detail, R.id.poem_content_tv).startsWith("床前明月光，疑是地上霜。"));

        // Poem 1001 has no text locally or on the server.
        DetailActivity unknown = open(1001);
        String offer = unknown.getString(R.string.wifi_download_poem_full_package);
        AppTestSupport.waitFor(() -> {
            // Every shown dialog is searched, because the offer need not be the latest dialog.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && message(dialog).equals(offer)) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Without the translation package its tab prompts to download it, and the download that the
     * prompt starts brings the translation; the appreciation and author pages show theirs.
     */
    @Test
    public void readingPages_promptToDownloadAMissingPackageThenShowIt() throws Exception {
        // Appreciation and author packages are installed, but translation is not, so only that tab
        // prompts.
        AppTestSupport.installPackage(server.store(), "poem_shangxi.db");
        AppTestSupport.installPackage(server.store(), "poem_zuozhe.db");
        CategoryDetailActivity category = classify(AppTestSupport.launchMain(), "唐");
        ListView list = category.findViewById(R.id.poems_lsw);
        AppTestSupport.waitFor(() -> poems(list).size() == 10);
        shadowOf(list).performItemClick(0);
        DetailActivity detail = AppTestSupport.next(DetailActivity.class);
        dismissGuide();

        detail.findViewById(R.id.detail_function_yiwen_btn).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(detail.getString(R.string.wifi_download_yiwen_package), message(prompt));
        prompt.findViewById(R.id.button_ok).performClick();
        // Both conditions are needed: the database file exists, and its download has ended.
        AppTestSupport.waitFor(() -> YiwenDatabase.getInstance().databaseExists()
                && !com.kk.poem.download.PoemResourceManager.isDownloadRunning("poem_yiwen"));
        // Switching to the text tab and back makes the translation tab load again, now that the
        // package exists.
        detail.findViewById(R.id.detail_function_zhengwen_btn).performClick();
        detail.findViewById(R.id.detail_function_yiwen_btn).performClick();
        AppTestSupport.waitFor(() -> page(detail, DetailActivity.TYPE_YI).startsWith("明亮的月光洒在床前"));

        detail.findViewById(R.id.detail_function_shangxi_btn).performClick();
        AppTestSupport.waitFor(() -> page(detail, DetailActivity.TYPE_SHANG).startsWith("诗用平白的语言写游子思乡之情"));
        detail.findViewById(R.id.detail_function_zuozhe_btn).performClick();
        AppTestSupport.waitFor(() -> page(detail, DetailActivity.TYPE_ZUO).startsWith("李白（701—762），字太白"));
    }

    /** Tapping a character of the poem shows its entry from the bundled dictionary. */
    @Test
    public void hanzi_tappingACharacterShowsItsDictionaryEntry() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        main.findViewById(R.id.poem_main_shici_btn).performClick();
        ListView list = main.findViewById(R.id.poem_collect_list);
        AppTestSupport.waitFor(() -> poems(list).size() == 40);
        shadowOf(list).performItemClick(0);
        DetailActivity detail = AppTestSupport.next(DetailActivity.class);
        AppTestSupport.waitFor(() -> !text(detail, R.id.poem_content_tv).isEmpty());
        dismissGuide();

        // The first character: the host's text layout gives the later ones of a line no width.
        tap(detail.findViewById(R.id.poem_content_tv), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The entry comes from the dictionary on the loader's threads.
        AppTestSupport.waitFor(() -> "床".equals(((TextView) dialog.findViewById(R.id.hanzi)).getText().toString()));
        WebView entry = dialog.findViewById(R.id.web_content);
        // The entry HTML is loaded asynchronously, so the wait lasts until the view has received
        // it.
        AppTestSupport.waitFor(() -> shadowOf(entry).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(entry).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<p><b>拼音</b> chuáng</p>"));
        assertTrue(html, html.contains("床前明月光，疑是地上霜。——李白《静夜思》"));
    }

    /** From the main screen's classify button, the category of the named dynasty. */
    private static CategoryDetailActivity classify(MainActivity main, String dynasty) {
        main.findViewById(R.id.poem_main_category_menu).performClick();
        PoemClassifiedActivity classified = AppTestSupport.next(PoemClassifiedActivity.class);
        ListView dynasties = classified.findViewById(R.id.list_content);
        AppTestSupport.waitFor(() -> dynasties.getCount() > 0);
        for (int i = 0; i < dynasties.getCount(); i++) {
            if (dynasty.equals(((ChaodaiEntry.ChaodaiItem) dynasties.getItemAtPosition(i)).name)) {
                shadowOf(dynasties).performItemClick(i);
            }
        }
        return AppTestSupport.next(CategoryDetailActivity.class);
    }

    /** The poem screen of a poem id, as a search result or a pushed poem opens it. */
    private static DetailActivity open(int poemId) {
        // "_id" is the extra the poem screen reads its poem from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("_id", poemId);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        AppTestSupport.idle(500);
        return detail;
    }

    /** The poems a list holds, its header and footer rows left out. */
    private static List<PoemDao.PoemRecord> poems(ListView list) {
        List<PoemDao.PoemRecord> poems = new ArrayList<>();
        // The adapter is null until the list's first load, so the count is read only once it
        // exists.
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof PoemDao.PoemRecord) {
                poems.add((PoemDao.PoemRecord) list.getItemAtPosition(i));
            }
        }
        return poems;
    }

    /** The position of the hot page's row of the poem, or -1. */
    private static int position(ListView hot, int poemId) {
        for (int i = 0; hot.getAdapter() != null && i < hot.getCount(); i++) {
            Object item = hot.getItemAtPosition(i);
            // Rows without a hot poem, such as recitation rows, are skipped.
            if (item instanceof PoemHotFragment.ListItem && ((PoemHotFragment.ListItem) item).hot != null
                    && ((PoemHotFragment.ListItem) item).hot.getPoemId() == poemId) {
                return i;
            }
        }
        return -1;
    }

    /** The poem title that the detail screen shows once its loader's thread has read the poem. */
    private static String title(DetailActivity detail) {
        // The title is empty until the loader has read the poem, so it is polled rather than read
        // once.
        AppTestSupport.waitFor(() -> !text(detail, R.id.poem_name_tv).isEmpty());
        return text(detail, R.id.poem_name_tv);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the detail screen's page of the read type. */
    private static String page(DetailActivity detail, String readType) {
        Fragment page = detail.getSupportFragmentManager().findFragmentByTag(readType);
        // A page not yet added, without a view, or hidden gives "", so a wait keeps polling.
        if (page == null || page.getView() == null || !page.isVisible()) {
            return "";
        }
        return ((TextView) page.getView().findViewById(R.id.poem_content_tv)).getText().toString();
    }

    /** The message of a confirm dialog, or "" for another dialog. */
    private static String message(Dialog dialog) {
        TextView message = dialog.findViewById(R.id.text_content);
        return message == null ? "" : message.getText().toString();
    }

    /** Closes the first-use guide that the detail screen shows over itself. */
    private static void dismissGuide() {
        AppTestSupport.idle(600);
        Dialog guide = ShadowDialog.getLatestDialog();
        if (guide != null) {
            guide.dismiss();
        }
    }

    /** Swipes over the poem's text: direction -1 to the left (next poem), 1 to the right. */
    private static void swipe(DetailActivity detail, int direction) {
        AppTestSupport.idle(500);
        View text = detail.findViewById(R.id.content_layout);
        // For a 900 px wide view and direction -1, the swipe runs from x 750 to x 150, two thirds
        // of the width.
        float from = text.getWidth() / 2f - direction * text.getWidth() / 3f;
        float to = text.getWidth() / 2f + direction * text.getWidth() / 3f;
        float y = text.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Five moves 10 ms apart, then the release at 60 ms, so the gesture reads as a drag.
        for (int i = 1; i <= 5; i++) {
            text.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / 5, y, 0));
        }
        text.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, y, 0));
        AppTestSupport.idle(500);
    }

    /** Taps the character at the index of a text view's text. */
    private static void tap(TextView view, int index) {
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(index);
        // x is halfway between this character's left edge and the next one's, so the index must
        // leave a character after it.
        float x = view.getPaddingLeft() + (layout.getPrimaryHorizontal(index) + layout.getPrimaryHorizontal(index + 1)) / 2;
        float y = view.getPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppTestSupport.idle(500);
    }
}
