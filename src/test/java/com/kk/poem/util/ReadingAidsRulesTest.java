package com.kk.poem.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.kk.poem.R;
import com.kk.poem.view.PoemReadSettingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The rules the reading aids rest on: the script table and its two directions, and brightness. */
@RunWith(RobolectricTestRunner.class)
public class ReadingAidsRulesTest {

    /** The table holds traditional-simplified pairs: unmapString gives traditional, mapString simplified. */
    @Test
    public void fontConverter_mapsBothWaysAndKeepsWhatTheTableLacks() throws Exception {
        // The bundled table is read before any conversion, so the results below rest on its pairs.
        FontConverter converter = FontConverter.getInstance(RuntimeEnvironment.getApplication());
        converter.loadTable();
        // Characters the table lacks, such as the full-width comma and stop, pass through
        // unchanged in both directions.
        assertEquals("舉頭望明月，低頭思故鄉。", converter.unmapString("举头望明月，低头思故乡。"));
        assertEquals("举头望明月，低头思故乡。", converter.mapString("舉頭望明月，低頭思故鄉。"));
        // A null input gives an empty string, not null.
        assertEquals("", converter.unmapString(null));
    }

    /** A table of odd length is damaged: loading it fails instead of pairing the wrong characters. */
    @Test
    public void fontConverter_aTableOfOddLengthIsRejected() throws Exception {
        // The test table travels in a throwaway apk whose assets hold only this entry;
        // deleteOnExit removes it when the JVM ends.
        File apk = File.createTempFile("table", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/fonts/fanti.table"));
            // Three characters: one pair and a leftover, which makes the length odd.
            zip.write("舉举頭".getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        Application app = RuntimeEnvironment.getApplication();
        // Metrics and configuration come from the app, so only the assets differ from the real
        // resources.
        Resources resources = new Resources(assets, app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration());
        // Both overrides lead to the test table: a lookup through the application context gets
        // this wrapper, not the app.
        Context context = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public Resources getResources() {
                return resources;
            }
        };
        // A converter of its own: the app's one is a singleton over the bundled table.
        Constructor<FontConverter> create = FontConverter.class.getDeclaredConstructor(Context.class);
        // The constructor is not reachable from here without setAccessible.
        create.setAccessible(true);
        try {
            create.newInstance(context).loadTable();
            // Reached only if loadTable returned without throwing.
            fail("an odd table was loaded");
        } catch (RuntimeException expected) {
            // The message is compared word for word, so rewording it in FontConverter breaks this
            // test.
            assertEquals("The conversion table may be damaged or not exists", expected.getMessage());
        }
    }

    /**
     * A saved brightness of 0 means none: the panel starts from the system's brightness and leaves
     * the window's own; a drag to the bottom is kept as 1, never as 0.
     */
    @Test
    public void brightness_zeroIsUnsetAndTheLowestChoiceIsOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 153 on the system's 0–255 scale is 60%, the progress the bar must show below.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 153);
        // Clears a value an earlier test may have saved, so the panel takes the unset path.
        ScreenBrightness.resetSavedBrightness();
        ScreenBrightness.applySavedBrightness(activity);
        new PoemReadSettingDialog(activity).show();
        SeekBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.read_setting_bright_seekbar);
        assertEquals(60, bar.getProgress());
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                activity.getWindow().getAttributes().screenBrightness, 0.001);

        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Progress 0 with fromUser true: a drag to the very bottom.
        drag.onProgressChanged(bar, 0, true);
        drag.onStopTrackingTouch(bar);
        assertEquals(1, ScreenBrightness.getSavedBrightness(activity));
        // A saved 1 becomes a window brightness of 1 / 100 = 0.01.
        assertEquals(0.01f, activity.getWindow().getAttributes().screenBrightness, 0.001);
    }
}
