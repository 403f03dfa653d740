/*
 * Drives the audio download flow end to end under Robolectric, with a ServerRule in place. The
 * test starts from fresh storage with Wi-Fi on and opens the download page from the main screen.
 * It finds a poem in the all-audio tab, opens that poem's detail page and taps its download
 * button. It then polls until the downloaded tab holds exactly that poem, its voice file exists,
 * and the all-audio tab no longer shows it. listOf finds each tab's list by its fragment tag, and
 * positionOf finds a row by its title.
 */
package com.kk.poem.activity;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.dao.PoemDao;
import com.kk.poem.download.VoiceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A poem's recitation is downloaded for offline use and then listed as downloaded. */
@RunWith(RobolectricTestRunner.class)
public class AudioDownloadTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void audioDownload_aDownloadedRecitationIsListedAsDownloaded() throws Exception {
        AppTestSupport.mountFreshStorage();
        AppTestSupport.connectWifi();
        MainActivity main = AppTestSupport.launchMain();
        main.findViewById(R.id.side_bar_download_btn).performClick();
        AudioDownloadActivity audio = AppTestSupport.next(AudioDownloadActivity.class);
        ListView downloaded = listOf(audio, 0, R.id.download_lsw);
        // The downloaded tab must start empty, so the later count of 1 can only come from this
        // download.
        assertEquals(0, downloaded.getAdapter().getCount());

        audio.findViewById(R.id.all_audio_btn).performClick();
        // Idling after the tab switch gives the pager time to attach the second tab before listOf
        // looks up its fragment.
        AppTestSupport.idle(500);
        ListView all = listOf(audio, 1, R.id.poem_audio_lsw);
        // The list fills in the background, so this polls for the row. The position is computed
        // again afterwards because waitFor's lambda only yields a boolean.
        AppTestSupport.waitFor(() -> positionOf(all, "静夜思") >= 0);
        int position = positionOf(all, "静夜思");
        all.performItemClick(all.getChildAt(position), position, position);
        DetailActivity detail = AppTestSupport.next(DetailActivity.class);
        detail.findViewById(R.id.bar_poem_download_btn).performClick();

        // The same downloaded ListView found at the start is polled, so this passes once its
        // adapter refreshes in place after the background download.
        AppTestSupport.waitFor(() -> downloaded.getAdapter().getCount() == 1);
        PoemDao.PoemRecord poem = (PoemDao.PoemRecord) downloaded.getAdapter().getItem(0);
        assertEquals("静夜思", poem.title);
        assertTrue(VoiceManager.hasVoiceFile(poem.id));
        // A downloaded poem leaves the all-audio list, so its lookup falls to -1.
        AppTestSupport.waitFor(() -> positionOf(all, "静夜思") < 0);
    }

    /** The list of the audio page's tab (0 downloaded, 1 all audio). */
    private static ListView listOf(AudioDownloadActivity audio, int page, int listId) {
        // The tag joins the pager id and the page index, so page 1 ends in ":1".
        Fragment tab = audio.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.audio_viewPager + ":" + page);
        return tab.getView().findViewById(listId);
    }

    /** Where the all-audio list shows the poem, or -1. */
    private static int positionOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null to getView makes the adapter build a fresh row for each position, so
            // rows off screen are checked too. Rows without the title view are skipped.
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.item_mingcheng);
            if (name != null && title.equals(name.getText().toString())) {
                return i;
            }
        }
        return -1;
    }
}
