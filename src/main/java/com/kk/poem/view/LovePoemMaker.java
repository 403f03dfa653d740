/*
 * Love-themed poem maker that lays poem lines out as vertical columns running right to left,
 * decorates them with a repeated type-3 image, and optionally frames the text with a dashed edit
 * box; drawDate is overridden to draw nothing. It reads drawInfo, typeface, resourceHelper and
 * editLineEnabled from its superclass.
 */
package com.kk.poem.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.text.TextUtils;

import com.kk.poem.bean.PoemPictureInfo;
import com.kk.poem.util.ResourceIdFinder;

/**
 * 爱情类诗词图片
 */
public class LovePoemMaker extends AbstractMakePoem {
    private static final String TAG = "MakePoemLove";

    public LovePoemMaker(Resources resources, ResourceIdFinder source) {
        super(resources, source);
    }

    /**
     * Returns x after the last column, the position one lineSpacing left of the final column, or 0
     * when nothing is drawn.
     */
    @Override
    public int drawContent(Bitmap bitmap) {
        int resultY = 0;
        PoemPictureInfo.Content content = drawInfo.getContent();

        if (bitmap == null || bitmap.isRecycled() || content == null) {
            return resultY;
        }

        String text = content.getContent();
        if (TextUtils.isEmpty(text)) { //诗词内容为空，不画直接返回
            return resultY;
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        String[] lines = text.split("\n");

        paint.setTypeface(typeface);
        paint.setTextSize(content.getFontInfo().getFontSize());
        paint.setColor(Color.BLACK);
        int color = parseColor(content.getFontInfo().getFontColor());
        if (color != 0) {
            paint.setColor(color);
        }

        PoemPictureInfo.Place place = content.getPlace();
        int lineSpacing = content.getLineSpacing();
        int wordSpacing = content.getWordSpacing();
        if (wordSpacing <= 0) {
            wordSpacing = 10; //默认行内字体间距10px
        }
        int fontWidth = measureTextWidth("\u96f7", paint);
        int fontHeight = measureTextHeight("\u96f7", paint);

        // The first column is centered in a lineSpacing-wide slot ending at place.x: e.g. place.x
        // 600, lineSpacing 60 and glyph width 40 give x = 600 - 10 - 40 = 550.
        int x = place.getX() - (lineSpacing - fontWidth) / 2 - fontWidth;
        int y = place.getY() + fontHeight;
        int maxHeight = 0;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] == null || lines[i].length() <= 0) {
                continue;
            }
            char[] chars = lines[i].toCharArray();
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
            maxHeight = Math.max(maxHeight, y);
            // Each new column moves left by lineSpacing and restarts at the top baseline, one
            // glyph height below place.y.
            x -= lineSpacing;
            y = place.getY() + fontHeight;
        }

        //绘制类型为3的图片，每行一个
        PoemPictureInfo.Images images = null;
        // Only the first image of type 3 is used; it is repeated lines.length + 1 times, stepping
        // left by lineSpacing, so there is one more copy than lines.
        for (PoemPictureInfo.Images image : drawInfo.getImages()) {
            if (image.getType() == 3) {
                images = image;
                break;
            }
        }
        if (images != null) {
            int left = images.getPlace().getX();
            int top = images.getPlace().getY();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            opts.inScaled = false;
            int resId = resourceHelper.getDrawableId(images.getPic());
            Bitmap tempBitmap = null;
            try {
                tempBitmap = BitmapFactory.decodeResource(resources, resId, opts);
            } catch (OutOfMemoryError e) {
                // 内存不足时不绘制
            }

            if (tempBitmap != null) {
                int x1 = left;
                int y1 = top;
                for (int i = 0; i < lines.length + 1; i++) {
                    canvas.drawBitmap(tempBitmap, x1, y1, paint);
                    x1 -= lineSpacing;
                }
            }
        }

        // 开启编辑线时，绘制虚线框
        if (editLineEnabled) {
            // The box runs from 5px left of the final x to 20px right of place.x, and from 35px
            // above place.y down to a fixed bottom at 566px.
            int startX = x - 5;
            int startY = place.getY() - 30 - 5;

            Path path = new Path();
            path.moveTo(startX, startY);
            path.lineTo(startX, 556 + 10);
            path.lineTo(place.getX() + 20, 556 + 10);
            path.lineTo(place.getX() + 20, startY);
            path.lineTo(startX, startY);
            // Dashes and gaps of 10px; the paint is switched to stroke here, so this must come
            // after all text drawing.
            PathEffect effects = new DashPathEffect(new float[]{10, 10, 10, 10}, 1);
            paint.setPathEffect(effects);
            paint.setStyle(Paint.Style.STROKE);
            int editLineColor = parseColor(drawInfo.getEditline_color());
            if (editLineColor != 0) {
                paint.setColor(editLineColor);
            }
            canvas.drawPath(path, paint);
        }

        return x;
    }

    /**
     * Draws nothing, so pictures from this maker carry no date.
     */
    @Override
    public void drawDate(Bitmap bitmap) {
    }
}
