/*
 * Before each test, fresh storage is mounted and the bundled poem_lite.db asset is copied to the
 * repository's lite database path. The filter tests go through titles, which calls
 * DataLoader.loadFilteredPoems, waits for its asynchronous callback and maps the records to their
 * titles. Each expectation lists titles in the order the query returns them. The last test saves a
 * reading position in ReadHistory and checks which Conditions take it up.
 */
package com.kk.poem.dao;

import com.kk.poem.AppTestSupport;
import com.kk.poem.bean.Condition;
import com.kk.poem.data.DataLoader;
import com.kk.poem.data2.ReadHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the reading screens rest on: the filter query that the poem list and a category's list
 * run (DataLoader.loadFilteredPoems, in the order the screens pass a Condition), and when the
 * poem list takes up the reading position it saved.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingRulesTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.mountFreshStorage();
        // The path is asked for only after the storage is mounted, since the lite database lives
        // on that storage.
        File lite = new File(PoemRepository.getInstance().getLiteDbPath());
        // On freshly mounted storage the database's parent directories may not exist yet, and the
        // copy needs them.
        lite.getParentFile().mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("poem_lite.db")) {
            Files.copy(in, lite.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Any connection the repository opened before the copy is dropped here, so the next query
        // opens the copied file.
        PoemRepository.getInstance().close();
    }

    @Test
    public void filter_eachPartNarrowsTheListBestKnownFirst() {
        Condition homesickTang = new Condition();
        homesickTang.mChaodai = "唐";
        homesickTang.mFenlei = "思乡";
        // Dynasty and category combine, so only Tang poems in the homesick category remain, in the
        // order shown.
        assertEquals(Arrays.asList("静夜思", "九月九日忆山东兄弟", "夜雨寄北"), titles(homesickTang, "0, 10"));

        Condition liBaiInAnthology = new Condition();
        liBaiInAnthology.mZuozhe = "李白";
        liBaiInAnthology.mCongshu = "唐诗三百首";
        assertEquals(Arrays.asList("静夜思", "黄鹤楼送孟浩然之广陵"), titles(liBaiInAnthology, "0, 10"));

        Condition firstGrade = new Condition();
        firstGrade.mKeben = "一年级";
        // A textbook grade alone is enough to filter.
        assertEquals(Arrays.asList("静夜思", "春晓", "江南"), titles(firstGrade, "0, 10"));
    }

    @Test
    public void filter_allPoemsPagesThroughTheWholeLibrary() {
        Condition all = new Condition();
        all.mAll = "all_poems";
        List<String> firstPage = titles(all, "0, 10");
        // The limit string is "offset, count", so "10, 10" asks for the ten titles after the first
        // ten.
        List<String> secondPage = titles(all, "10, 10");
        assertEquals(10, firstPage.size());
        assertEquals(Arrays.asList("静夜思", "春晓", "登鹳雀楼"), firstPage.subList(0, 3));
        assertEquals(10, secondPage.size());
        // removeAll returns false only when nothing was removed, so the two pages share no title.
        assertFalse(firstPage.removeAll(secondPage));
        // A limit of 100 returns 40 titles, which is every poem in the bundled database.
        assertEquals(40, titles(all, "0, 100").size());
    }

    @Test
    public void readingPosition_isTakenUpOnlyByTheListItWasSavedFrom() {
        Condition tang = new Condition();
        tang.mChaodai = "唐";
        ReadHistory history = ReadHistory.getInstance(RuntimeEnvironment.getApplication());
        // The condition is saved with the count 22 and poem 19 is recorded as current; save stores
        // both before they are read back.
        history.saveCondition(tang, 22);
        history.addPoem(19);
        history.save();

        Condition sameList = new Condition();
        sameList.mChaodai = "唐";
        assertTrue(history.matchesCondition(sameList));
        assertEquals(19, history.getPoemId());
        assertEquals(22, history.getPoemCount());

        Condition narrower = new Condition();
        narrower.mChaodai = "唐";
        narrower.mZuozhe = "李白";
        // Adding an author to the same dynasty is enough to stop the saved position from being
        // taken up, and so is the all-poems list.
        assertFalse(history.matchesCondition(narrower));
        Condition all = new Condition();
        all.mAll = "all_poems";
        assertFalse(history.matchesCondition(all));
    }

    /** The titles that the screens' filter query finds for the condition, in list order. */
    private static List<String> titles(Condition c, String limit) {
        final List<PoemDao.PoemRecord> found = new ArrayList<>();
        final boolean[] done = new boolean[1];
        // The Condition's parts are passed one by one, in the same order the screens pass them.
        DataLoader.getInstance().loadFilteredPoems(5, c.mChaodai, c.mZuozhe, c.mFenlei, c.mCongshu, c.mKeben,
                limit, 20519L, c.mAll, (code, result) -> {
                    // The callback's result arrives untyped and is cast to the list of records
                    // that the query produces.
                    found.addAll((List<PoemDao.PoemRecord>) result);
                    done[0] = true;
                });
        // The one-element array lets the lambda set the flag that waitFor polls until the callback
        // has run.
        AppTestSupport.waitFor(() -> done[0]);
        List<String> titles = new ArrayList<>();
        for (PoemDao.PoemRecord poem : found) {
            titles.add(poem.title);
        }
        return titles;
    }
}
