/*
 * Couplet-style poem picture maker built on MakePoemCoupletView: it turns off edit lines, draws
 * the title's background picture in drawBase, and in drawExtra assembles a content background from
 * top, repeated middle and bottom pieces tall enough for the longest poem line. Both drawing hooks
 * read the shared drawInfo and resolve drawables by name through resourceHelper, returning quietly
 * when a piece is missing or memory runs out.
 */
package com.kk.poem.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.kk.poem.bean.PoemPictureInfo;
import com.kk.poem.util.ResourceIdFinder;

/**
 * 对联样式的诗词图片
 */
public class CoupletPoemMaker extends MakePoemCoupletView {

    private static final String TAG = "MakePoemCouplet";

    public CoupletPoemMaker(Resources resources, ResourceIdFinder source) {
        super(resources, source);
    }

    /**
     * Ignores the request; isEditLineEnabled below reports false for this style in every case.
     */
    @Override
    public void setEditLineEnabled(boolean enabled) {
        // 对联样式不支持编辑线
    }

    @Override
    public boolean isEditLineEnabled() {
        return false;
    }

    /**
     * Draws the title background picture unscaled at its configured place; nothing is drawn when
     * the title, its background or its picture name is missing.
     */
    @Override
    public void drawBase(Bitmap bitmap) {
        PoemPictureInfo.Title title = drawInfo.getTitle();

        if (bitmap == null || bitmap.isRecycled() || title == null) {
            return;
        }
        PoemPictureInfo.TitleBackground titleBackground = title.getTitleBackground();
        if (titleBackground == null || TextUtils.isEmpty(titleBackground.getPic())) {
            return;
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int resId = resourceHelper.getDrawableId(titleBackground.getPic());
        Bitmap bm;
        BitmapFactory.Options opts = new BitmapFactory.Options();

        opts.inJustDecodeBounds = false;
        opts.inScaled = false;
        try {
            bm = BitmapFactory.decodeResource(resources, resId, opts);
            if (bm == null) {
                return;
            }
        } catch (OutOfMemoryError e) {
            return;
        }

        PoemPictureInfo.Place place = titleBackground.getPlace();
        canvas.drawBitmap(bm, place.getX(), place.getY(), paint);
    }

    /**
     * Each piece is drawn twice, at x and at x minus bgSpacing, giving two side-by-side strips of
     * the same height built from top, middle and bottom pieces.
     */
    @Override
    public void drawExtra(Bitmap bitmap) {
        PoemPictureInfo.Content content = drawInfo.getContent();
        if (content == null) {
            return;
        }
        PoemPictureInfo.ContentBackground contentBackground = content.getContentBackground();
        if (bitmap == null || bitmap.isRecycled() || contentBackground == null) {
            return;
        }
        //只有类型4的内容背景需要拼接绘制
        if (contentBackground.getType() != 4) {
            return;
        }
        PoemPictureInfo.BackgroundMerge bgMerge = contentBackground.getBgMerge();

        if (bgMerge == null || bgMerge.getPicMergeOrientation() != 0) {
            return;//只处理拼接方向为0的情况
        }

        String text = content.getContent();
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        paint.setTextSize(content.getFontInfo().getFontSize());

        if (content.getFontInfo().getBold() == 1) {
            paint.setFakeBoldText(true);
        }

        String[] rows = text.split("\n");
        int maxCount = 0;
        for (String aSentence : rows) {
            maxCount = Math.max(maxCount, aSentence.length()); //得到最长的一句的字数
        }

        maxCount = maxCount >= 4 ? maxCount : 4; //合并背景的高度不能小于四个字的长度

        int fontHeight = measureTextHeight("\u96f7", paint);
        int wordSpacing = content.getWordSpacing();
        int fontHeightContentBg = fontHeight + wordSpacing;
        int spacing = contentBackground.getBgSpacing();
        // totalHeight allows one glyph height plus wordSpacing per character of the longest line;
        // e.g. 7 characters at 40 + 10 gives 350px.
        int totalHeight = fontHeightContentBg * maxCount;
        PoemPictureInfo.Place place = contentBackground.getPlace();
        int x = place.getX();
        int y = place.getY();
        int topId = resourceHelper.getDrawableId(bgMerge.getPicTop());
        Bitmap topBitmap;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inScaled = false;
        try {
            topBitmap = BitmapFactory.decodeResource(resources, topId, opts);
            if (topBitmap == null) {
                return;
            }
        } catch (OutOfMemoryError e) {
            return;
        }

        canvas.drawBitmap(topBitmap, x, y, paint);
        canvas.drawBitmap(topBitmap, x - spacing, y, paint);
        y += topBitmap.getHeight(); //绘制完顶图，y供中图绘制

        int middleId = resourceHelper.getDrawableId(bgMerge.getPicMiddle());
        Bitmap middleBitmap;
        try {
            middleBitmap = BitmapFactory.decodeResource(resources, middleId, opts);
            if (middleBitmap == null) {
                return;
            }
        } catch (OutOfMemoryError e) {
            return;
        }
        int middleHeight = middleBitmap.getHeight();
        // The middle tile repeats enough times to cover totalHeight, rounding up: 350px with a
        // 60px tile gives 5 full tiles and a remainder, so 6 tiles (360px).
        int count = totalHeight / middleHeight;
        int remainHeight = totalHeight % middleHeight;
        if (remainHeight != 0) {
            count++;
        }

        for (int i = 0; i < count; i++) {
            canvas.drawBitmap(middleBitmap, x, y, paint);
            canvas.drawBitmap(middleBitmap, x - spacing, y, paint);
            y += middleHeight;
        }

        int bottomId = resourceHelper.getDrawableId(bgMerge.getPicBottom());
        Bitmap bottomBitmap;
        try {
            bottomBitmap = BitmapFactory.decodeResource(resources, bottomId, opts);
            if (bottomBitmap == null) {
                return;
            }
        } catch (OutOfMemoryError e) {
            return;
        }

        // The bottom piece starts exactly where the last middle tile ended, since y was advanced
        // by each tile's height.
        canvas.drawBitmap(bottomBitmap, x, y, paint);
        canvas.drawBitmap(bottomBitmap, x - spacing, y, paint);
    }
}
