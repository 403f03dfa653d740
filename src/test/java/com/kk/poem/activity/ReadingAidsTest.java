/*
 * Robolectric tests of the reading aids on the poem detail screen: text size and brightness,
 * simplified or traditional script, the font face, the page background and night mode. Before each
 * test, setUp resets the stored reading settings, because they are persisted beyond a single test.
 * Each test launches the main screen and opens the first poem through openPoem. openPanel must
 * come after openPoem, because it clicks the detail screen's more button to open the settings
 * panel. Some tests finish the detail screen or rebuild the main screen and check again, so a
 * setting must be saved, not just applied. position, row and text find font rows by their visible
 * name and script tag.
 */
package com.kk.poem.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kk.poem.AppTestSupport;
import com.kk.poem.R;
import com.kk.poem.ServerRule;
import com.kk.poem.download.PoemResourceManager;
import com.kk.poem.provider.CacheDirProvider;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.view.HorizontalListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading aids: the reading-settings panel (text size, brightness), the font and the
 * traditional script, the reading background and night mode, each reached as a reader reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingAidsTest {
    /**
     * JUnit makes a new test instance, and so a new rule, for each test method.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void setUp() {
        // This runs before any test launches an activity, so every test starts from freshly
        // mounted storage and a connected Wi-Fi state.
        AppTestSupport.mountFreshStorage();
        AppTestSupport.connectWifi();
        // Poem.db (text size, night mode) and the brightness outlive a test in this JVM.
        Application app = RuntimeEnvironment.getApplication();
        // Values are set back to their defaults rather than cleared, so every test's first poem
        // opens at default size, in day mode, with no saved brightness.
        CacheDirProvider.setTextSize(app, CacheDirProvider.DEFAULT_TEXT_SIZE);
        CacheDirProvider.setOnNightMode(app, false);
        ScreenBrightness.resetSavedBrightness();
    }

    /** The panel's large size and a brightness apply at once and to the next poem opened. */
    @Test
    public void readSettings_textSizeAndBrightnessChangeAndPersist() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        DetailActivity detail = openPoem(main);
        TextView content = detail.findViewById(R.id.poem_content_tv);
        // The expected size is read from the text_size_big resource instead of being fixed in
        // pixels, so the check does not depend on the screen density the test runs with.
        float large = detail.getResources().getDimension(R.dimen.text_size_big);
        Dialog panel = openPanel(detail);
        panel.findViewById(R.id.read_setting_font_large_btn).performClick();
        assertEquals(large, content.getTextSize(), 0.01);
        SeekBar brightness = panel.findViewById(R.id.read_setting_bright_seekbar);
        // The listener is called by hand in a drag's order (start, change with fromUser true,
        // stop), because setProgress alone reports the change with fromUser false.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(brightness).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(brightness);
        brightness.setProgress(30);
        drag.onProgressChanged(brightness, 30, true);
        drag.onStopTrackingTouch(brightness);
        // Progress 30 gives a window brightness of 0.3f, so the bar's progress is read as
        // hundredths of full brightness.
        assertEquals(0.3f, detail.getWindow().getAttributes().screenBrightness, 0.001);

        detail.finish();
        // A new detail screen has to read both values back from storage, the size from Poem.db and
        // the brightness from the saved value that setUp resets.
        DetailActivity again = openPoem(main);
        assertEquals(large, ((TextView) again.findViewById(R.id.poem_content_tv)).getTextSize(), 0.01);
        assertEquals(0.3f, again.getWindow().getAttributes().screenBrightness, 0.001);
        Dialog panelAgain = openPanel(again);
        SeekBar brightnessAgain = panelAgain.findViewById(R.id.read_setting_bright_seekbar);
        assertEquals(30, brightnessAgain.getProgress());
        // A touch that lets go without moving keeps it.
        shadowOf(brightnessAgain).getOnSeekBarChangeListener().onStopTrackingTouch(brightnessAgain);
        assertEquals(30, ScreenBrightness.getSavedBrightness(again));

        // 纠错 closes the panel and hands the report on the poem to a mail app.
        panelAgain.findViewById(R.id.read_setting_correct_text).performClick();
        assertFalse(panelAgain.isShowing());
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail subject ends with a space and the poem's _id, for example " 2" for a poem whose
        // _id is 2, which ties the report to this poem.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" " + again.getIntent().getIntExtra("_id", 0)));
    }

    /** The panel's font picker switches a poem to traditional script and back. */
    @Test
    public void script_aPoemShowsInTraditionalAfterTheSwitchAndBack() throws Exception {
        // The font package is put in the store before launch, and the picker later offers it as
        // one simplified row and one traditional row under the same name.
        AppTestSupport.installPackage(server.store(), "font_ruifs.ttf");
        DetailActivity detail = openPoem(AppTestSupport.launchMain());
        TextView content = detail.findViewById(R.id.poem_content_tv);
        // The first poem is identified by one of its lines in simplified characters, so the switch
        // below shows up as the traditional form of that same line.
        assertTrue(content.getText().toString().contains("举头望明月，低头思故乡。"));

        pickFont(detail, "锐字云字库仿宋体", "(繁体)");
        assertTrue(content.getText().toString().contains("舉頭望明月，低頭思故鄉。"));
        assertEquals("靜夜思", ((TextView) detail.findViewById(R.id.poem_name_tv)).getText().toString());
        // The panel labels the font with a short name plus its script, and the label itself is
        // written in traditional characters.
        assertEquals("仿宋體(繁)", ((TextView) openPanel(detail).findViewById(R.id.read_setting_font_name))
                .getText().toString());
        // This closes the panel that was opened only to read the label, so the next pickFont
        // starts from the bare detail screen.
        ShadowDialog.getLatestDialog().dismiss();

        // Switching back uses the simplified row of the same font, and both the text and the title
        // return to their first form.
        pickFont(detail, "锐字云字库仿宋体", "(简体)");
        assertTrue(content.getText().toString().contains("举头望明月，低头思故乡。"));
        assertEquals("静夜思", ((TextView) detail.findViewById(R.id.poem_name_tv)).getText().toString());
    }

    /**
     * A font downloaded on the settings' font screen and saved there is the face of the poem
     * text.
     */
    @Test
    public void font_theChosenFontAppliesToTheDetailText() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        main.findViewById(R.id.side_bar_setting_btn).performClick();
        AppTestSupport.next(SettingActivity.class).findViewById(R.id.setting_font_select_button_id).performClick();
        FontSettingActivity fonts = AppTestSupport.next(FontSettingActivity.class);
        ListView list = fonts.findViewById(R.id.font_content_lsw);
        // A font that is not yet downloaded appears as one row with both scripts in its name and
        // no visible tag, so its script argument is empty.
        row(list, "锐字云字库楷体(简/繁)", "").findViewById(R.id.font_button_layout).performClick();
        // This waits until the font_ruikt download stops and the list shows the per-script rows;
        // row returns null until then, which keeps the condition false instead of throwing.
        AppTestSupport.waitFor(() -> !PoemResourceManager.isDownloadRunning("font_ruikt")
                && row(list, "锐字云字库楷体", "(简体)") != null);
        assertEquals("已下载", text(row(list, "锐字云字库楷体", "(简体)"), R.id.font_set_downloaded_text));

        shadowOf(list).performItemClick(position(list, "锐字云字库楷体", "(简体)"));
        fonts.findViewById(R.id.font_select_save_btn).performClick();
        assertTrue(fonts.isFinishing());

        // The host's typefaces keep the font file's name.
        TextView content = openPoem(main).findViewById(R.id.poem_content_tv);
        assertEquals("font_ruikt.ttf", shadowOf(content.getTypeface()).getFontDescription().getFamilyName());
    }

    /** A background picked from the panel shows behind the poem and again when it reopens. */
    @Test
    public void background_aPickedBackgroundStaysAfterReopening() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        DetailActivity detail = openPoem(main);
        openPanel(detail).findViewById(R.id.read_setting_readbg_btn).performClick();
        // The panel starts the picker for a result, so the intent is taken from the detail screen
        // and the picker is built from it by hand.
        Intent pickIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        PickBackgroundActivity pick = Robolectric.buildActivity(PickBackgroundActivity.class, pickIntent).setup().get();
        AppTestSupport.idle(500);
        assertEquals("静夜思", ((TextView) pick.findViewById(R.id.poem_name_tv)).getText().toString());
        HorizontalListView backgrounds = pick.findViewById(R.id.background_lsw);
        // Eight backgrounds are shown; index 7 is the last one, and it is tied to the expected
        // drawable and to the panel's name 荷塘月色.
        assertEquals(8, backgrounds.getChildCount());
        backgrounds.performItemClick(backgrounds.getChildAt(7), 7, 7);
        pick.findViewById(R.id.pick_confirm_btn).performClick();
        assertTrue(pick.isFinishing());
        // The result of a hand-built activity does not reach its caller on its own, so its code
        // and intent are delivered to detail here.
        shadowOf(detail).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals(R.drawable.pick_background_hetangyuese, backgroundOf(detail));

        detail.finish();
        DetailActivity again = openPoem(main);
        // Reopening the poem must read the choice back from storage, and the panel must name it as
        // well.
        assertEquals(R.drawable.pick_background_hetangyuese, backgroundOf(again));
        assertEquals("荷塘月色", ((TextView) openPanel(again).findViewById(R.id.read_bg_curr_name)).getText().toString());
    }

    /** The drawer's toggle turns night mode on through the animation screen, and it stays on. */
    @Test
    public void nightMode_switchesTheThemeAndPersists() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        int day = main.getResources().getColor(R.color.main_bg_color);
        // The toggle finishes the main screen and goes through the animation screen before a new
        // main screen starts.
        main.findViewById(R.id.side_bar_night_togglebutton).performClick();
        assertTrue(main.isFinishing());
        NightModeAnimationActivity animation = AppTestSupport.next(NightModeAnimationActivity.class);
        // Idling four seconds lets the animation screen run to its end and start the next main
        // screen.
        AppTestSupport.idle(4000);
        assertTrue(animation.isFinishing());
        MainActivity night = AppTestSupport.next(MainActivity.class);
        // The new main screen's resources must be in night mode, which also changes the
        // main_bg_color resolved from them.
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                night.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        int dark = night.getResources().getColor(R.color.main_bg_color);
        assertTrue(dark != day);

        DetailActivity detail = openPoem(night);
        // In night mode the panel hides the background button, so no background can be picked.
        assertEquals(View.GONE, openPanel(detail).findViewById(R.id.read_setting_readbg_btn).getVisibility());
        assertTrue(CacheDirProvider.loadNightMode(RuntimeEnvironment.getApplication()));
        // A main screen built from scratch, rather than reached through the toggle, must read the
        // saved flag, so its toggle is checked and it uses the dark color.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((android.widget.ToggleButton) restarted.findViewById(R.id.side_bar_night_togglebutton)).isChecked());
        assertEquals(dark, restarted.getResources().getColor(R.color.main_bg_color));
    }

    /** The first poem of the main screen's list, its first-use guide closed. */
    private static DetailActivity openPoem(MainActivity main) {
        // This switches to the poem-list tab first, because the main screen may be showing another
        // tab after earlier steps.
        main.findViewById(R.id.poem_main_shici_btn).performClick();
        ListView list = main.findViewById(R.id.poem_collect_list);
        // Waiting for more than one entry makes sure the list has loaded before its first poem is
        // opened.
        AppTestSupport.waitFor(() -> list.getCount() > 1);
        DetailActivity detail = AppTestSupport.openFirstPoem(main);
        // Idling lets a delayed dialog such as the first-use guide show before the latest dialog
        // is looked up; the lookup gives null when no dialog has been shown.
        AppTestSupport.idle(600);
        Dialog guide = ShadowDialog.getLatestDialog();
        if (guide != null) {
            guide.dismiss();
        }
        return detail;
    }

    /** The reading-settings panel of the bottom bar's "more". */
    private static Dialog openPanel(DetailActivity detail) {
        detail.findViewById(R.id.bar_more_btn).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        // This fails at once if the click opened no dialog, instead of returning an older,
        // dismissed dialog that is still the latest one.
        assertTrue(panel.isShowing());
        return panel;
    }

    /** Chooses a font row (name and script) in the panel's font picker and confirms. */
    private static void pickFont(DetailActivity detail, String name, String script) {
        openPanel(detail).findViewById(R.id.read_setting_font_select_btn).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.font_select_lsw);
        // A position of -1 means that no row matched both the name and the tag.
        shadowOf(list).performItemClick(position(list, name, script));
        picker.findViewById(R.id.font_select_confirm_btn).performClick();
        assertFalse(picker.isShowing());
    }

    /** The position of the font row of that name and script tag, or -1. */
    private static int position(ListView list, String name, String script) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view, so rows that are off
            // screen are still checked.
            View row = list.getAdapter().getView(i, null, list);
            TextView tag = row.findViewById(R.id.font_jianfan_tag_text);
            // A hidden tag counts as empty, so a not-yet-downloaded row that covers both scripts
            // matches the script "".
            String shownTag = tag.getVisibility() == View.VISIBLE ? tag.getText().toString() : "";
            if (name.equals(text(row, R.id.font_set_name_txt)) && script.equals(shownTag)) {
                return i;
            }
        }
        return -1;
    }

    private static View row(ListView list, String name, String script) {
        int i = position(list, name, script);
        // Returns null when no row matches, which the download wait treats as not ready yet.
        return i < 0 ? null : list.getAdapter().getView(i, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The drawable resource behind the detail screen's page. */
    private static int backgroundOf(DetailActivity detail) {
        // The shadow gives the resource id the background drawable was created from, so it can be
        // compared directly with R.drawable ids.
        return shadowOf(detail.findViewById(R.id.detail_layout).getBackground()).getCreatedFromResId();
    }
}
