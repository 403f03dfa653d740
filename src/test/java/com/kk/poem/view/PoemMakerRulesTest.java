/*
 * Lays out poem pictures with real makers and the bundled JSON templates under Robolectric. The
 * date tests call one maker's formatters directly. The other tests load a template through Gson,
 * set the poem text and call createPoemBitmap. They then read either the positions the maker
 * writes back into the template info, or the shadow bitmap's description, which lists each
 * resource bitmap drawn with its coordinates.
 */
package com.kk.poem.view;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.gson.Gson;
import com.kk.poem.bean.PoemPictureInfo;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.ResourceIdFinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the poem makers lay a picture out by: the date in Chinese numerals, the title that the
 * reality template puts under the poem, and the decorations drawn per column or per couplet line.
 */
@RunWith(RobolectricTestRunner.class)
public class PoemMakerRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The resolver over the app's own resources and context, shared by every maker built here.
     */
    private final ResourceIdFinder finder = new ResourceIdFinder(app.getResources(), app);

    @Test
    public void dateIsWrittenInChineseNumerals() {
        AbstractMakePoem maker = new LifePoemMaker(app.getResources(), finder);
        // Each digit of the year is written on its own, with 零 for 0.
        assertEquals("二零二四年", maker.formatYear(2024));
        // The test expects an empty string for 1969, not numerals.
        assertEquals("", maker.formatYear(1969));
        // Months count from 0, as Calendar.MONTH does: 0 is 正月 and 11 is 十二月.
        assertEquals("正月", maker.formatMonth(0));
        assertEquals("十二月", maker.formatMonth(11));
        assertEquals("五日", maker.formatDay(5));
        // Days 10 to 19 use 十, the 20s use 廿 and the 30s use 卅, with no unit digit for a round
        // number: 20 is 廿日, 23 is 廿三日.
        assertEquals("十四日", maker.formatDay(14));
        assertEquals("廿日", maker.formatDay(20));
        assertEquals("廿三日", maker.formatDay(23));
        assertEquals("卅日", maker.formatDay(30));
        assertEquals("卅一日", maker.formatDay(31));
    }

    @Test
    public void realityTitleStandsUnderTheLongestLineLeftOfThePoem() {
        RealityPoemMaker maker = new RealityPoemMaker(app.getResources(), finder);
        PoemPictureInfo info = template("reality");
        // Three lines. The middle one, 汗滴禾下土，谁知, is the longest at 8 characters, comma included,
        // and sets the title's height.
        info.getContent().setContent("锄禾日当午\n汗滴禾下土，谁知\n粒粒皆辛苦");
        maker.setDrawInfo(info);
        maker.createPoemBitmap();

        // Measured with the maker's typeface at the content font size, so the expected step
        // matches the maker's own measure.
        Rect glyph = glyph(maker, info.getContent().getFontInfo().getFontSize());
        PoemPictureInfo.Place content = info.getContent().getPlace();
        // One column per line, each a glyph width plus lineSpacing apart. Three lines put the
        // title 3 steps left of the content's x.
        int step = glyph.width() + info.getContent().getLineSpacing();
        assertEquals(content.getX() - 3 * step, info.getTitle().getPlace().getX());
        // 8 characters down from the content's y, each a glyph height plus wordSpacing, so the
        // title sits under the longest line.
        assertEquals(content.getY() + 8 * (glyph.height() + info.getContent().getWordSpacing()),
                info.getTitle().getPlace().getY());
    }

    @Test
    public void loveRulesEveryColumnAndCoupletPaperBacksBothLines() {
        LovePoemMaker love = new LovePoemMaker(app.getResources(), finder);
        PoemPictureInfo info = template("love");
        info.getContent().setContent("红豆生南国\n春来发几枝");
        love.setDrawInfo(info);
        String drawn = shadowOf(love.createPoemBitmap()).getDescription();
        // one rule per column edge, lineSpacing (90) apart
        assertTrue(drawn, drawn.contains("make_poem_love_line at (582,180)\n"
                + "Bitmap for resource:com.kk.poem:drawable/make_poem_love_line at (492,180)\n"
                + "Bitmap for resource:com.kk.poem:drawable/make_poem_love_line at (402,180)"));
        // Two lines give two columns and three edges, at 582, 492 and 402. A fourth rule at 312,
        // the next step of 90, must not be drawn.
        assertFalse(drawn, drawn.contains("(312,180)"));

        CoupletPoemMaker couplet = new ChunyiangranPoemMaker(app.getResources(), finder);
        couplet.setDrawInfo(template("chunyiangran"));
        Bitmap picture = couplet.createPoemBitmap();
        drawn = shadowOf(picture).getDescription();
        // the paper's top, middle and bottom pieces, each twice: bgSpacing (480) apart
        assertTrue(drawn, drawn.contains("make_poem_couplet_banner at (160,60)"));
        // The two top pieces stand at 560 and 80, 480 apart: 560 − 480 = 80.
        assertTrue(drawn, drawn.contains("make_poem_couplet_top at (560,200)\n"
                + "Bitmap for resource:com.kk.poem:drawable/make_poem_couplet_top at (80,200)"));
        assertTrue(drawn, drawn.contains("make_poem_couplet_middle at (80,240)"));
        assertTrue(drawn, drawn.contains("make_poem_couplet_bottom at (80,"));
    }

    private PoemPictureInfo template(String name) {
        // Templates come from the assets at template/template_<name>.json.
        String json = CommonUtils.readAssetFile(app, "template/template_" + name + ".json");
        return new Gson().fromJson(json, PoemPictureInfo.class);
    }

    /** The bounds of one character as the maker measures it. */
    private static Rect glyph(AbstractMakePoem maker, int size) {
        Paint paint = new Paint();
        paint.setTypeface(maker.typeface);
        paint.setTextSize(size);
        Rect bounds = new Rect();
        // The test measures one character and expects every character of the poem to be laid out
        // with these bounds.
        paint.getTextBounds("雷", 0, 1, bounds);
        return bounds;
    }
}
