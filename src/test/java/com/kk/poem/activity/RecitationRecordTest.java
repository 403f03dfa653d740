/*
 * Tests recording a recitation from a poem's detail screen with a synthetic microphone, then
 * publishing it to the test server. Setup releases the player singleton, clears stored local
 * recordings, makes every media source 3000 ms long and installs Voice as Robolectric's
 * AudioRecord source; teardown removes it again. record() drives the recording screen for three
 * real seconds and leaves the upload dialog showing. finishedFile waits for the recorder's
 * background thread to stop writing before the bytes are checked. The publish test follows one
 * recording through sign-in, upload, sharing and three lists, while the others cover a session the
 * server dropped and leaving mid-recording.
 */
package com.kk.poem.activity;

import android.app.Application;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.bean.LocalRecordInfo;
import com.kk.poem.media.PoemPlayController;
import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.provider.LocalRecordDao;
import com.kk.poem.server.Article;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A recitation recorded from a poem's detail screen, then published. */
@RunWith(RobolectricTestRunner.class)
public class RecitationRecordTest {
    /**
     * The rate Voice generates its samples for; it also converts the length of a read into real
     * time.
     */
    private static final int SAMPLE_RATE = 44100;

    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private DetailActivity detail;
    private int poemId;

    @Before
    public void openPoem() throws Exception {
        // The player is one per process: drop one that an earlier test left behind.
        PoemPlayController.getInstance(app).release();
        // Removes recordings left by earlier tests, since the tests count the local records of a
        // poem.
        AppTestSupport.clearLocalRecordings();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowAudioRecord.setSource(new Voice());
        main = AppTestSupport.launchMain();
        detail = AppTestSupport.openFirstPoem(main);
        // The poem id that local records and published articles are matched against; 0 if the
        // extra is absent.
        poemId = detail.getIntent().getIntExtra("_id", 0);
    }

    @After
    public void releasePlayerAndMicrophone() {
        PoemPlayController.getInstance(app).release();
        // Without this the tone source would stay installed for later tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordRecitation_writesAnMp3AndOffersToUploadIt() throws Exception {
        record();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        List<LocalRecordInfo> records = LocalRecordDao.findByPoemId(app, poemId);
        assertEquals(1, records.size());
        // finishedFile blocks until the encoder thread stops writing, so the header and size
        // checks see the whole file.
        byte[] mp3 = finishedFile(new File(records.get(0).localFile));
        // MPEG audio frames, at 32 kbit/s for about three seconds
        assertEquals(0xFF, mp3[0] & 0xFF);
        // The first byte is all ones and the top three bits of the second byte are set, which
        // together form the 11-bit MPEG frame sync.
        assertEquals(0xE0, mp3[1] & 0xE0);
        // 32 kbit/s for three seconds is 96000 bits, or 12000 bytes, and the 8000-byte floor
        // leaves room for a shorter capture.
        assertTrue(String.valueOf(mp3.length), mp3.length > 8000);
    }

    @Test
    public void publishRecording_uploadsItAndItListsUnderThePoemOnTheHotPageAndMine() throws Exception {
        PoemRecordActivity recorder = record();
        Dialog upload = ShadowDialog.getLatestDialog();
        byte[] mp3 = finishedFile(new File(LocalRecordDao.findByPoemId(app, poemId).get(0).localFile));

        // Not signed in yet: the app asks for it first.
        upload.findViewById(R.id.upload_start_btn).performClick();
        LoginActivity login = AppTestSupport.next(LoginActivity.class);
        login.findViewById(R.id.qq_login_btn).performClick();
        AppTestSupport.waitFor(login::isFinishing);
        upload.findViewById(R.id.upload_start_btn).performClick();
        AppTestSupport.waitFor(() -> !upload.isShowing());

        // Takes the first stored article as the upload, which holds only while the store has no
        // other article.
        Article published = server.store().articles.values().iterator().next();
        assertEquals(poemId, published.poemId);
        // The server must hold exactly the local file's bytes under the new article id, and the
        // local record must be gone after the upload.
        assertArrayEquals(mp3, server.store().recordings.get(published.articleId));
        assertTrue(LocalRecordDao.findByPoemId(app, poemId).isEmpty());
        // then shared to QQ, with its link
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.relative_qq).performClick();
        // Tencent.lastParams holds what the share call passed, and its text must contain the
        // article id in the link.
        assertTrue(String.valueOf(Tencent.lastParams), String.valueOf(Tencent.lastParams)
                .contains("articleId=" + published.articleId));

        // under the poem
        recorder.findViewById(R.id.poem_record_list_btn).performClick();
        PoemRecordArticleListActivity ofPoem = AppTestSupport.next(PoemRecordArticleListActivity.class);
        ListView poemList = ofPoem.findViewById(R.id.poem_record_article_list);
        // Each list loads asynchronously, so membership is polled through shows().
        AppTestSupport.waitFor(() -> shows(poemList, published.articleId));

        // on the hot page, among the latest recitations
        main.findViewById(R.id.poem_main_yishou_btn).performClick();
        // The refresh button reloads the hot list so that it can include the new recitation.
        main.findViewById(R.id.net_refresh_btn).performClick();
        ListView hot = main.findViewById(R.id.poem_hot_list);
        AppTestSupport.waitFor(() -> shows(hot, published.articleId));

        // under my recordings
        main.findViewById(R.id.userinfo_layout).performClick();
        AppTestSupport.next(MineInfoActivity.class).findViewById(R.id.mine_record_btn).performClick();
        MinePoemRecordListActivity mine = AppTestSupport.next(MinePoemRecordListActivity.class);
        ListView mineList = mine.findViewById(R.id.poem_record_list);
        AppTestSupport.waitFor(() -> shows(mineList, published.articleId));
    }

    @Test
    public void publishing_afterTheServerEndedTheSession_showsItsAnswerAndKeepsTheRecording() throws Exception {
        AppTestSupport.signInWithQQ();
        record();
        Dialog upload = ShadowDialog.getLatestDialog();

        // Dropping every server session invalidates the signed-in client's session, so the upload
        // is rejected.
        server.store().sessions.clear();
        upload.findViewById(R.id.upload_start_btn).performClick();
        // The toast must show the server's answer. The dialog stays open, no article is stored and
        // the local record is kept.
        AppTestSupport.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(upload.isShowing());
        assertTrue(server.store().articles.isEmpty());
        assertEquals(1, LocalRecordDao.findByPoemId(app, poemId).size());
    }

    @Test
    public void leavingWhileRecording_asksFirstAndDiscardsTheRecording() {
        detail.findViewById(R.id.detail_function_record_btn).performClick();
        PoemRecordActivity recorder = AppTestSupport.next(PoemRecordActivity.class);
        recorder.findViewById(R.id.poem_record_start_btn).performClick();
        // 3300 ms of looper time gets the recorder into its recording state before the back tap.
        AppTestSupport.idle(3300);

        recorder.findViewById(R.id.image_back).performClick();
        // Back while recording must not finish the screen but must ask first. OK on that dialog
        // discards the recording.
        assertFalse(recorder.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        AppTestSupport.idle(100);
        assertTrue(LocalRecordDao.findByPoemId(app, poemId).isEmpty());
    }

    /** Whether the list shows the recitation (a hot page row holds a poem or a recitation). */
    private static boolean shows(ListView list, String articleId) {
        // Hot page rows may wrap an article in a ListItem, which is unwrapped before the id check;
        // rows of any other type are skipped.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof PoemHotFragment.ListItem) {
                item = ((PoemHotFragment.ListItem) item).article;
            }
            if (item instanceof PoemArticle && articleId.equals(((PoemArticle) item).getArticleId())) {
                return true;
            }
        }
        return false;
    }

    /** Records for three seconds from the poem's detail screen and taps "done". */
    private PoemRecordActivity record() throws InterruptedException {
        detail.findViewById(R.id.detail_function_record_btn).performClick();
        PoemRecordActivity recorder = AppTestSupport.next(PoemRecordActivity.class);
        recorder.findViewById(R.id.poem_record_start_btn).performClick();
        // 3300 ms of looper time must bring the flipper to child 2 before the timed part starts.
        AppTestSupport.idle(3300);
        assertEquals(2, ((ViewFlipper) recorder.findViewById(R.id.record_viewflipper)).getDisplayedChild());
        // The recorder thread and Voice run in real time. Thirty steps of 100 ms of real sleep
        // plus 100 ms of looper time give three real seconds of audio, and let the duration text
        // reach "00:03".
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            AppTestSupport.idle(100);
        }
        assertEquals("00:03", ((TextView) recorder.findViewById(R.id.poem_record_duration_text)).getText().toString());
        // Finishing stores the local record and opens the upload dialog that the callers then read
        // back.
        recorder.findViewById(R.id.poem_record_finish_btn).performClick();
        AppTestSupport.idle(100);
        return recorder;
    }

    /**
     * The recording's bytes once the recorder's thread has flushed the encoder: the file stays the
     * same for longer than the thread's last read of the microphone, which takes half a second.
     */
    private static byte[] finishedFile(File file) throws Exception {
        // Starting at -1 forces at least two measurements a second apart. The loop ends only when
        // the length held still for a full second, which is longer than the recorder's half-second
        // read. A missing file reads as length 0, which ends the loop and leaves readAllBytes to
        // throw.
        long length = -1;
        while (length != file.length()) {
            length = file.length();
            Thread.sleep(1000);
        }
        return Files.readAllBytes(file.toPath());
    }

    /** The microphone: a 440 Hz tone, delivered as fast as it is spoken. */
    private static class Voice implements ShadowAudioRecord.AudioRecordSource {
        /**
         * A running sample count kept across calls, so each read continues the wave without a
         * phase jump.
         */
        private long sample;

        @Override
        public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            for (int i = 0; i < sizeInShorts; i++, sample++) {
                // Sample n is 8000 times sin(2π·440·n/44100), well inside the 16-bit range.
                audioData[offsetInShorts + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / SAMPLE_RATE));
            }
            try {
                // Sleeping for the length of audio returned keeps the recorder thread paced like a
                // real microphone, for example 4410 shorts take 100 ms. An interrupt is re-flagged
                // so it is not lost.
                Thread.sleep(sizeInShorts * 1000L / SAMPLE_RATE);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Every read reports the buffer as filled in full.
            return sizeInShorts;
        }
    }
}
