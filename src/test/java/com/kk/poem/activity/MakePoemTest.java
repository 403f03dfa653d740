/*
 * Robolectric tests cover the poem-picture maker, with WeChat's request capture and a fake server
 * rule. Three tests walk whole flows: text from the content editor reaches the template picture,
 * the couplet guide leads to a chosen couplet, and the share screen saves and shares the image. A
 * fourth pins how insertLineBreaks splits text. applyEdit hands an editor's result back to the
 * maker and returns the redrawn bitmap. sharedInfo taps confirm and reads back the JSON
 * description that the maker passes to the share screen.
 */
package com.kk.poem.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.bean.PoemPictureInfo;
import com.kk.poem.dao.SearchRepository;
import com.kk.poem.util.AppState;
import com.kk.poem.view.HorizontalListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static com.kk.poem.AppTestSupport.next;
import static com.kk.poem.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Make a poem picture from a template, make a Spring-Festival couplet, save and share
 * the made picture; then the rule the makers' text rests on: line breaks after punctuation.
 */
@RunWith(RobolectricTestRunner.class)
public class MakePoemTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void drawerEntryMakesAPictureWithTheUsersText() throws Exception {
        MakePoemTemplateActivity maker = openMaker();
        // The maker opened from the drawer starts on the love template.
        assertEquals(MakePoemTemplateActivity.TYPE_LOVE, maker.currentType);

        // Tapping the preview opens the content editor.
        maker.findViewById(R.id.bg_layout).performClick();
        MakePoemContentActivity editor = next(MakePoemContentActivity.class);
        ListView lines = editor.findViewById(R.id.poems_lsw);
        waitFor(() -> lines.getCount() > 0);
        // The first suggested line belongs to the love type, matching the template.
        SearchRepository.SearchItem line = (SearchRepository.SearchItem) lines.getItemAtPosition(0);
        assertEquals("爱情", line.type);
        // Choosing the line copies its title into the title field.
        lines.performItemClick(null, 0, 0);
        assertEquals(line.title, text(editor, R.id.edit_title));
        ((EditText) editor.findViewById(R.id.edit_title)).setText("寄远");
        editor.findViewById(R.id.confirm_button_id).performClick();

        // The redrawn picture is 720 by 1080 pixels.
        Bitmap picture = applyEdit(maker, editor);
        assertEquals(720, picture.getWidth());
        assertEquals(1080, picture.getHeight());
        PoemPictureInfo shared = sharedInfo(maker);
        assertEquals("寄远", shared.getTitle().getTitle());
        // The shared content is the chosen line's text after insertLineBreaks, not the raw text.
        assertEquals(editor.insertLineBreaks(line.content), shared.getContent().getContent());
        // every other template takes the text too, so switching keeps it
        assertEquals("寄远", maker.templates.get(5).info.getTitle().getTitle());
    }

    @Test
    public void springGuideLeadsToACoupletChosenFromTheList() throws Exception {
        // The main activity is launched before the guide is built on its own.
        AppTestSupport.launchMain();
        SpringCoupletGuideActivity guide = Robolectric.buildActivity(SpringCoupletGuideActivity.class)
                .setup().get();
        guide.findViewById(R.id.couplet_guide_btn).performClick();
        MakePoemTemplateActivity maker = next(MakePoemTemplateActivity.class);
        // Waits for the maker's first picture before switching templates.
        waitFor(() -> maker.currentBitmapRef != null);

        HorizontalListView templates = maker.findViewById(R.id.template_lsw);
        // Position 5 is the couplet template, which the wait on currentType confirms.
        templates.performItemClick(null, 5, 5);
        waitFor(() -> maker.currentType == MakePoemTemplateActivity.TYPE_CHUNYIANGRAN);
        maker.findViewById(R.id.bg_layout).performClick();
        MakeCoupletContentActivity editor = next(MakeCoupletContentActivity.class);
        assertEquals("春意盎然", text(editor, R.id.classic_text));
        ListView couplets = editor.findViewById(R.id.poems_lsw);
        // Three couplets are offered, and row 1's summary joins its halves with a full-width
        // comma.
        assertEquals(3, couplets.getCount());
        assertEquals("爆竹声中辞旧岁，梅花香里报新春",
                text(couplets.getChildAt(1).findViewById(R.id.item_zhaiyao)));

        couplets.performItemClick(null, 1, 1);
        assertEquals("春满人间", text(editor, R.id.edit_title));
        // Picking row 1 sets its title and puts the halves on two lines, with the comma replaced
        // by a line break.
        assertEquals("爆竹声中辞旧岁\n梅花香里报新春", text(editor, R.id.edit_content));
        editor.findViewById(R.id.confirm_button_id).performClick();

        Bitmap picture = applyEdit(maker, editor);
        assertEquals(1080, picture.getHeight());
        PoemPictureInfo shared = sharedInfo(maker);
        assertEquals("春满人间", shared.getTitle().getTitle());
        assertEquals("爆竹声中辞旧岁\n梅花香里报新春", shared.getContent().getContent());
        // The background name matches the chosen couplet template.
        assertEquals("make_poem_bg_chunyiangran", shared.getBackground_pic());
    }

    @Test
    public void madePictureIsSavedToTheAppsFolderAndSharedToWeChat() throws Exception {
        // Starts with fresh external storage so the saved file can be checked.
        AppTestSupport.mountFreshStorage();
        MakePoemTemplateActivity maker = openMaker();
        maker.findViewById(R.id.confirm_button_id).performClick();
        MakePoemShareActivity share = next(MakePoemShareActivity.class);
        // Waits until the share screen reports the save result.
        waitFor(() -> text(share, R.id.share_bitmap_save_text).length() > 0);

        assertEquals(share.getString(R.string.make_poem_saved), text(share, R.id.share_bitmap_save_text));
        File saved = new File(share.savedPath);
        // The file is saved in the picture folder under AppState.cacheDir.
        assertEquals(new File(AppState.cacheDir, "picture"), saved.getParentFile());
        assertTrue(saved.length() > 0);
        boolean scanned = false;
        // Looks through all broadcasts for a media-scan of the saved file's Uri; the |= makes any
        // single match enough.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())
                    && Uri.fromFile(saved).equals(sent.getData());
        }
        assertTrue("the gallery is told of the picture", scanned);

        // With wifi connected, the WeChat tap is expected to build a session-scene request that
        // carries the saved file's path.
        AppTestSupport.connectWifi();
        share.findViewById(R.id.share_preview_text_weixin).performClick();
        // WXAPIFactory.lastReq holds the last request handed to the WeChat API.
        SendMessageToWX.Req request = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneSession, request.scene);
        assertEquals(saved.getPath(), ((WXImageObject) request.message.mediaObject).imagePath);
    }

    @Test
    public void linesBreakAfterEachPunctuationMark() {
        // Built but not set up; insertLineBreaks is called directly with no lifecycle steps.
        MakePoemContentActivity editor = Robolectric.buildActivity(MakePoemContentActivity.class).get();
        // Each mark, full-width or ASCII, is followed by a newline, including the last. For
        // example, "Long,long." becomes "Long,\nlong.\n".
        assertEquals("白日依山尽，\n黄河入海流。\n", editor.insertLineBreaks("白日依山尽，黄河入海流。"));
        assertEquals("何处是归程?\nLong,\nlong.\n", editor.insertLineBreaks("何处是归程?Long,long."));
        // Text with no punctuation comes back unchanged, with no newline added.
        assertEquals("春眠不觉晓", editor.insertLineBreaks("春眠不觉晓"));
    }

    /** Opens the maker from the drawer's entry and waits for its first picture. */
    private static MakePoemTemplateActivity openMaker() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        main.findViewById(R.id.side_bar_tishi_btn).performClick();
        MakePoemTemplateActivity maker = next(MakePoemTemplateActivity.class);
        // currentBitmapRef becomes non-null once the first template picture is drawn.
        waitFor(() -> maker.currentBitmapRef != null);
        return maker;
    }

    /** Hands the editor's result back to the maker and waits for the picture it draws again. */
    private static Bitmap applyEdit(MakePoemTemplateActivity maker, Activity editor) {
        // Confirming in the editor must have finished it before its result is used.
        assertTrue(editor.isFinishing());
        View preview = maker.findViewById(R.id.bg_layout);
        // The old background is kept so the wait below can spot the new drawable by identity.
        Drawable before = preview.getBackground();
        // Passes the editor's starting intent, result code and result intent to the maker, as the
        // system would on return.
        shadowOf(maker).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(),
                shadowOf(editor).getResultIntent());
        waitFor(() -> preview.getBackground() != before);
        return ((BitmapDrawable) preview.getBackground()).getBitmap();
    }

    /** Taps share and reads the picture's description that the share screen is given. */
    private static PoemPictureInfo sharedInfo(MakePoemTemplateActivity maker) {
        maker.findViewById(R.id.confirm_button_id).performClick();
        // The activity the confirm tap started, as recorded by the application shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MakePoemShareActivity.class.getName(), intent.getComponent().getClassName());
        // The type extra defaults to -1 when it is missing, so a missing extra fails the
        // comparison.
        assertEquals(maker.currentType, intent.getIntExtra("make_poem_param_type", -1));
        // The description travels as JSON in the intent and is parsed back with Gson.
        return new Gson().fromJson(intent.getStringExtra("make_poem_param_json"), PoemPictureInfo.class);
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
