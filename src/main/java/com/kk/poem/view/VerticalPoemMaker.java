/*
 * Vertical long-poem maker on MakePoemCoupletView that disables edit lines and overrides
 * drawContent to write each poem line as a top-to-bottom column, moving leftward from the content
 * place one column at a time. Punctuation is pulled up one glyph height, and commas are also
 * nudged right, to sit beside the preceding character.
 */
package com.kk.poem.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.kk.poem.bean.PoemPictureInfo;
import com.kk.poem.util.ResourceIdFinder;

/**
 * 竖排诗词图片
 */
public class VerticalPoemMaker extends MakePoemCoupletView {

    public VerticalPoemMaker(Resources resources, ResourceIdFinder source) {
        super(resources, source);
    }

    @Override
    public void setEditLineEnabled(boolean enabled) {
        // 竖长诗没有编辑线
    }

    @Override
    public boolean isEditLineEnabled() {
        return false;
    }

    /**
     * Returns 0 in every case, so callers get no layout position from this override.
     */
    @Override
    public int drawContent(Bitmap bitmap) {
        int maxLeft = 0;
        PoemPictureInfo.Content content = drawInfo.getContent();

        if (bitmap == null || bitmap.isRecycled() || content == null) {
            return maxLeft;
        }

        String text = content.getContent();
        if (TextUtils.isEmpty(text)) { //诗词内容为空，不画直接返回
            return maxLeft;
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        String[] rows = text.split("\n");
        int maxCount = 0;
        for (String aSentence : rows) {
            maxCount = Math.max(maxCount, aSentence.length()); //得到最长的一句的字数
        }

        paint.setTypeface(typeface);
        paint.setTextSize(content.getFontInfo().getFontSize());
        paint.setColor(Color.BLACK);
        if (content.getFontInfo().getBold() == 1) {
            paint.setFakeBoldText(true);
        }

        int color = parseColor(content.getFontInfo().getFontColor());
        if (color != 0) {
            paint.setColor(color);
        }

        int lineSpacing = content.getLineSpacing();
        int wordSpacing = content.getWordSpacing();
        if (wordSpacing <= 0) {
            wordSpacing = 15; //默认间距
        }

        PoemPictureInfo.Place place = content.getPlace();

        int x = place.getX();
        int y = place.getY();
        int fontWidth = measureTextWidth("\u96f7", paint);
        int fontHeight = measureTextHeight("\u96f7", paint);
        // Baselines start one glyph height below place.y so the first character's top sits at the
        // configured place.
        y += fontHeight;

        int maxHeight = 0;
        for (int i = 0; i < rows.length; i++) {

            if (rows[i] == null || rows[i].length() <= 0) {
                continue;
            }
            char[] chars = rows[i].toCharArray();
            //标点上移一个字高，逗号再右移一个字宽
            for (char c : chars) {
                if (c == '\uff0c' || c == '\u3002' || c == ',' || c == '.') {
                    y -= fontHeight;
                }
                if (c == '\uff0c' || c == ',') {
                    x += fontWidth;
                }
                canvas.drawText(String.valueOf(c), x, y, paint);
                if (c == '\uff0c' || c == ',') {
                    x -= fontWidth;
                }
                y += fontHeight + wordSpacing; //下一个字：字高加字间距
            }
            maxHeight = Math.max(maxHeight, y); //得到该首诗词最高的字体距离顶端的高度
            // The next column moves left by lineSpacing plus one glyph width; e.g. lineSpacing 20
            // and glyph width 40 shift x by 60.
            x -= lineSpacing + fontWidth;
            // Later columns restart two glyph heights below place.y, one glyph lower than where
            // the first column began.
            y = place.getY() + fontHeight * 2;
        }

        return maxLeft;
    }
}
