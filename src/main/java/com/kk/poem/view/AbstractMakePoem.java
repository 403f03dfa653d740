/*
 * Renders a poem picture into one bitmap: createPoemBitmap decodes the background, then calls
 * drawBase, drawTitle, drawImages, drawExtra, drawContent and drawDate in that order, each drawing
 * onto the same bitmap through its own Canvas. Positions, fonts, colours and pictures come from
 * the PoemPictureInfo given to setDrawInfo, which has to be called before drawing. The value
 * drawTitle returns is passed to drawImages as an image height. Text is drawn one character per
 * drawText call, stepping by a cell size measured from a single sample glyph. Today's date is
 * turned into Chinese numerals by formatYear, formatMonth and formatDay.
 */
package com.kk.poem.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;

import com.kk.poem.bean.PoemPictureInfo;
import com.kk.poem.util.FontManager;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.ResourceIdFinder;
import com.kk.poem.util.TypefaceManager;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * drawBase and drawExtra are empty hooks, and every draw step is public and non-final, so a
 * subclass can replace any stage of the pipeline.
 */
public abstract class AbstractMakePoem {
    private static final String TAG = "AbstractMakePoem";

    protected Resources resources;
    protected PoemPictureInfo drawInfo;
    protected ResourceIdFinder resourceHelper;

    protected Typeface typeface;

    /**
     * Indexed directly by Calendar.MONTH, which counts from zero, so index 0 is the first month.
     */
    private String[] monthNames = {"正", "二", "三", "四", "五", "六", "七",
            "八", "九", "十", "十一", "十二",};

    /**
     * Indexed by day - 10, so it covers days 10 to 19 only.
     */
    private String[] tenNames = {"十", "十一", "十二", "十三", "十四", "十五", "十六",
            "十七", "十八", "十九",};

    /**
     * Static, so every instance decodes its background into the same pixel buffer when it can be
     * reused.
     */
    private static Bitmap sharedBitmap;

    /**
     * When true, drawTitle and drawContent also stroke a dashed box around the text they drew.
     */
    protected boolean editLineEnabled;

    public AbstractMakePoem(Resources resources,
            ResourceIdFinder resourceHelper) {
        super();
        this.resources = resources;
        this.resourceHelper = resourceHelper;
        if (this.resources == null || this.resourceHelper == null) {
            Logger3.log("AbstractMakePoem constructor params error");
        }
        if (typeface == null) {
            typeface = TypefaceManager.getTypeface();
            if (typeface == null) {
                // Asset font used only when TypefaceManager has no typeface.
                typeface = FontManager.loadAssetTypeface(resources.getAssets(), "fonts/font_hwzs.ttf");
            }
        }
    }

    /**
     * Only drops the static reference without recycling it, so the next background load allocates
     * a new shared bitmap.
     */
    public static void clearCache() {
        if (sharedBitmap != null) {
            sharedBitmap = null;
        }
    }

    /**
     * Reads only the resource's bounds, with inScaled off so the size is in raw pixels, and
     * reallocates when the shared bitmap is missing, recycled or a different size. On
     * OutOfMemoryError it stays null and loadBackgroundBitmap decodes into a fresh bitmap. Below
     * API 11 it does nothing.
     */
    private void prepareSharedBitmap(int resourceId) {
        if (isHoneycombOrLater()) {
            BitmapFactory.Options dbOpt = new BitmapFactory.Options();
            dbOpt.inJustDecodeBounds = true;
            dbOpt.inScaled = false;
            BitmapFactory.decodeResource(resources, resourceId, dbOpt);
            int width = dbOpt.outWidth;
            int height = dbOpt.outHeight;
            if (width > 0 && height > 0 && (sharedBitmap == null || sharedBitmap.isRecycled()
                    || sharedBitmap.getWidth() != width || sharedBitmap.getHeight() != height)) {
                // shared bitmap is not usable yet or has a different size
                try {
                    sharedBitmap = Bitmap.createBitmap(width, height,
                            Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    // if out of memory set shared bitmap to NULL
                    sharedBitmap = null;
                }
            }
        }
    }

    private boolean isHoneycombOrLater() {
        // API 11 is Honeycomb, the first level with BitmapFactory.Options inBitmap and inMutable.
        return Build.VERSION.SDK_INT >= 11;
    }

    public void setDrawInfo(PoemPictureInfo drawInfo) {
        this.drawInfo = drawInfo;
    }

    /**
     * Maps '0' to '9' onto Chinese numerals and returns any other character unchanged. After one
     * match the digit is no longer ASCII, so none of the later checks can match again.
     */
    public char toChineseDigit(char digit) {
        if (digit == '0') {
            digit = '零';
        }
        if (digit == '1') {
            digit = '一';
        }
        if (digit == '2') {
            digit = '二';
        }
        if (digit == '3') {
            digit = '三';
        }
        if (digit == '4') {
            digit = '四';
        }
        if (digit == '5') {
            digit = '五';
        }
        if (digit == '6') {
            digit = '六';
        }
        if (digit == '7') {
            digit = '七';
        }
        if (digit == '8') {
            digit = '八';
        }
        if (digit == '9') {
            digit = '九';
        }
        return digit;
    }

    /**
     * Prepends '#', so the input is hex without the sign, such as "FF0000". Empty or invalid input
     * yields 0, and callers read 0 as "keep the default colour", so a fully transparent "00000000"
     * is ignored as well.
     */
    protected int parseColor(String color) {
        int parsed = 0;
        if (!TextUtils.isEmpty(color)) {
            try {
                parsed = Color.parseColor("#" + color);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return parsed;
    }

    /**
     * Measures only the first character (range 0 to 1), which is why callers pass a single sample
     * glyph.
     */
    protected int measureTextHeight(String str, Paint textPaint) {
        int height = 0;
        if (!TextUtils.isEmpty(str)) {
            Rect textBounds = new Rect();
            textPaint.getTextBounds(str, 0, 1, textBounds);
            height = textBounds.height();
        }
        return height;
    }

    /**
     * Returns a mutable bitmap that Canvas can draw on, or null when drawInfo is missing, the
     * decode fails or memory runs out.
     */
    protected Bitmap loadBackgroundBitmap() {
        Bitmap bitmap = null;
        if (drawInfo == null) {
            Logger3.log(TAG + " drawInfo should NOT be null");
            return bitmap;
        }

        int backgroundId = resourceHelper.getDrawableId(drawInfo
                .getBackground_pic());

        BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
        bmpOptions.inJustDecodeBounds = false;
        bmpOptions.inScaled = false;
        bmpOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // Prepare the shared bitmap
        prepareSharedBitmap(backgroundId);

        // Try to reuse the shared bitmap first
        if (isHoneycombOrLater() && sharedBitmap != null
                && !sharedBitmap.isRecycled()) {
            // Reusing a buffer needs the decoded size to match. prepareSharedBitmap sized it from
            // this resource's bounds, and inSampleSize 1 keeps that size. The bitmap returned is
            // then the static shared instance itself, so a later call draws over an earlier
            // result.
            bmpOptions.inBitmap = sharedBitmap;
            bmpOptions.inSampleSize = 1;
        }

        if (Build.VERSION.SDK_INT >= 11) {
            // Makes the decoded bitmap writable, so it can be returned without copying.
            bmpOptions.inMutable = true;
        }
        Bitmap decoded;
        try {
            decoded = BitmapFactory.decodeResource(resources, backgroundId,
                    bmpOptions);
            if (decoded == null) {
                return null;
            }
        } catch (OutOfMemoryError e) {
            return bitmap;
        }

        // if sharedBitmap is being used it is mutable
        if (!decoded.isMutable()) {
            // Below API 11 the decode is immutable. It is copied into a mutable RGB_565 bitmap,
            // which drops alpha, and the original is recycled only when the copy succeeded.
            bitmap = decoded.copy(Bitmap.Config.RGB_565, true);
            if (bitmap == null) {
                Logger3.log("AbstractMakePoem Bitmap copy fail.");
            } else {
                if (!decoded.isRecycled()) {
                    decoded.recycle();
                }
            }
        } else {
            bitmap = decoded;
        }
        return bitmap;
    }

    /**
     * Converts each digit separately, so 2024 becomes "二零二四年". A year outside 1970 to 9999 gives
     * "", and drawDate then skips the year.
     */
    protected String formatYear(int year) {
        String yearStr = "";
        if (year < 1970 || year > 9999) {
            return yearStr;
        }
        StringBuilder sb = new StringBuilder();
        String yearNum = String.valueOf(year);
        char[] yearDigitArray = yearNum.toCharArray();
        for (char digit : yearDigitArray) {
            sb.append(toChineseDigit(digit));
        }
        sb.append("年");
        yearStr = sb.toString();
        return yearStr;
    }

    /**
     * Hook for subclasses; does nothing by default.
     * 
     * @param bitmap bitmap
     */
    public void drawBase(Bitmap bitmap) {

    }

    /**
     * Draw decoration pictures.
     * 
     * @param bitmap bitmap
     * @param titleWidth If greater than 0, it is used as the height of each image.
     */
    public void drawImages(Bitmap bitmap, int titleWidth) {
        // drawInfo and its image list must both be non-null here, because they are read before the
        // bitmap check.
        List<PoemPictureInfo.Images> images = drawInfo.getImages();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        Paint textPaint = new Paint();
        for (PoemPictureInfo.Images image : images) {
            int resId = resourceHelper.getDrawableId(image.getPic());

            int width = image.getPlace().getWidth();
            int height = image.getPlace().getHeight();
            // A positive titleWidth comes only from a vertical title, so each image takes the
            // title's length as its height, and a nine-patch frame stretches along the title.
            if (titleWidth > 0) {
                height = titleWidth;
            }
            int gravity = image.getGravity();
            int type = image.getType();
            // Images of type 3 are not drawn by this method.
            if (type == 3) {
                continue;
            }
            BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
            bmpOptions.inJustDecodeBounds = false;
            bmpOptions.inScaled = false;
            Bitmap bitmap2 = null;
            try {
                bitmap2 = BitmapFactory.decodeResource(resources, resId, bmpOptions);
            } catch (OutOfMemoryError e) {
                // Running out of memory on one image abandons all the images after it, not just
                // this one.
                return;
            }
            // Type 1 is stretched as a nine-patch into the place rectangle and needs a positive
            // width and height. Every other case draws the picture at its natural size.
            if (type == 1 && width > 0 && height > 0 && bitmap2 != null) {
                NinePatch ninePatch = new NinePatch(bitmap2, bitmap2.getNinePatchChunk(), null);
                int x = image.getPlace().getX();
                int y = image.getPlace().getY();
                Rect location = new Rect(x, y, x + width, y + height);
                ninePatch.draw(canvas, location);
            } else if (bitmap2 != null) {
                PoemPictureInfo.Place place = image.getPlace();
                int x = place.getX();
                int y = place.getY();
                // Example: canvas height 800, y 40 and picture height 100 give 800 - 40 - 100 =
                // 660, so the picture's bottom edge sits 40 px above the canvas bottom.
                if (gravity == 2) {
                    // y is measured from the bottom edge; convert it to
                    // canvas coordinates
                    y = bitmap.getHeight() - y - bitmap2.getHeight();
                }
                canvas.drawBitmap(bitmap2, x, y, textPaint);
            }
        }
    }

    public void setEditLineEnabled(boolean editLineEnabled) {
        this.editLineEnabled = editLineEnabled;
    }

    public boolean isEditLineEnabled() {
        return editLineEnabled;
    }

    /**
     * 绘制标题
     * 
     * @param bitmap bitmap
     * @return Extent of a vertical title, 0 for a horizontal one, -1 if the title background cannot be read
     */
    public int drawTitle(Bitmap bitmap) {
        int titleWidth = 0;
        PoemPictureInfo.Title title = drawInfo.getTitle();
        if (bitmap == null || bitmap.isRecycled() || title == null) {
            return titleWidth;
        }

        String titleStr = title.getTitle();
        if (TextUtils.isEmpty(titleStr)) {
            return titleWidth;
        }

        Canvas canvas = new Canvas(bitmap);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(typeface);
        textPaint.setTextSize((float) title.getFontInfo().getFontSize());
        textPaint.setColor(Color.BLACK);
        if (title.getFontInfo().getBold() == 1) {
            textPaint.setFakeBoldText(true);
        }
        // MakePoemCoupletView keeps the default left alignment. Other subclasses centre each glyph
        // on x, which the edit box's x - width / 2 relies on.
        if (!(this instanceof MakePoemCoupletView)) {
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
        int color = parseColor(title.getFontInfo().getFontColor());
        if (color != 0) {
            textPaint.setColor(color);
        }
        int wordSpacing = title.getWordSpacing();
        if (wordSpacing <= 0) {
            // Zero or negative spacing falls back to 15 px between characters.
            wordSpacing = 15;
        }
        PoemPictureInfo.Place place = title.getPlace();
        int x = place.getX();;
        int y = place.getY();
        // The sample glyph's bounds serve as the cell size for every character, and baseline = y +
        // height puts the top of the first glyph near place.y.
        int width = measureTextWidth("雷", textPaint);
        int height = measureTextHeight("雷", textPaint);
        int baseline = y + height;
        // Orientation 1 draws the whole title in one row. If the title background picture is wider
        // than the text, x becomes background x plus half the surplus, for example (300 - 200) / 2
        // = 50.
        if (title.getOrientation() == 1) {
            PoemPictureInfo.TitleBackground titleBackground = title.getTitleBackground();
            int backgroundWidth = 0;
            if (titleBackground != null && !TextUtils.isEmpty(titleBackground.getPic())) {
                BitmapFactory.Options backgroundBmpOptions = new BitmapFactory.Options();
                backgroundBmpOptions.inJustDecodeBounds = true;
                backgroundBmpOptions.inScaled = false;
                int backgroundDrawableId = resourceHelper.getDrawableId(titleBackground.getPic());
                try {
                    BitmapFactory.decodeResource(resources, backgroundDrawableId, backgroundBmpOptions);
                    backgroundWidth = backgroundBmpOptions.outWidth;
                } catch (Exception e) {
                    // A failure to read the background returns -1 without drawing. drawImages
                    // treats -1 like 0 and keeps each image's own height.
                    return -1;
                }
            }

            if (backgroundWidth > 0) {
                int textWidth = (int) textPaint.measureText(titleStr);
                if (backgroundWidth > textWidth) {
                    int offset = (backgroundWidth - textWidth) / 2;
                    x = titleBackground.getPlace().getX() + offset;
                }
            }
            canvas.drawText(titleStr, x, baseline, textPaint);
            // A horizontal title reports 0, so drawImages keeps the place heights.
            titleWidth = 0;
            // Widens the edit box to the full text. Advancing the baseline one row makes the box
            // bottom, baseline - height - wordSpacing + bailing, land back on the drawn row.
            width = (int) textPaint.measureText(titleStr);
            baseline += height + wordSpacing;
        } else {
            // Vertical layout: the extent starts at one glyph height and grows by height +
            // wordSpacing per character. Three characters at height 40 and spacing 15 give 40 + 3
            // × 55 = 205.
            titleWidth += height;
            char[] titleChars = titleStr.toCharArray();
            for (char aChar : titleChars) {
                canvas.drawText(String.valueOf(aChar), x, baseline,
                        textPaint);

                titleWidth += height + wordSpacing;
                baseline += wordSpacing + height;
            }
        }

        // draw edit line for title
        if (editLineEnabled) {
            // A 6 px padding around the box. The path goes top-left, down, right, up, and back
            // along the top edge.
            int bailing = 6;
            int startPointX = x - width / 2;
            int startPointY = place.getY();

            Path path = new Path();
            path.moveTo(startPointX, startPointY - bailing);
            path.lineTo(startPointX, baseline - height - wordSpacing + bailing);
            path.lineTo(startPointX + width + bailing + 10, baseline - height
                    - wordSpacing + bailing);
            path.lineTo(startPointX + width + bailing + 10, startPointY
                    - bailing);
            path.lineTo(startPointX - bailing, startPointY - bailing);

            textPaint.setPathEffect(new DashPathEffect(
                    new float[]{10, 10, 10, 10}, 1));

            // The same paint is switched to stroke only after the text is drawn, so only the box
            // outline uses the dashed stroke.
            textPaint.setStyle(Paint.Style.STROKE);
            int editColor = parseColor(drawInfo.getEditline_color());
            if (editColor != 0) {
                textPaint.setColor(editColor);
            }
            canvas.drawPath(path, textPaint);
        }
        return titleWidth;
    }

    /**
     * Like measureTextHeight, this measures only the first character.
     */
    protected int measureTextWidth(String str, Paint textPaint) {
        int width = 0;
        if (!TextUtils.isEmpty(str)) {
            Rect textBounds = new Rect();
            textPaint.getTextBounds(str, 0, 1, textBounds);
            width = textBounds.width();
        }
        return width;
    }

    /**
     * Draw poem with Paint object. Divide and conquer.
     * 
     * @return The poem bitmap, or null if the background cannot be loaded
     */
    public Bitmap createPoemBitmap() {
        // 画背景图片
        Bitmap bitmap = loadBackgroundBitmap();
        // 画骨架数据
        drawBase(bitmap);
        // 画标题
        int titleWidth = drawTitle(bitmap);
        // 图片要用到标题的结果，这里要在标题之后画
        drawImages(bitmap, titleWidth);
        // 画扩展信息
        drawExtra(bitmap);
        // 画诗词正文
        drawContent(bitmap);
        // 画诗词落款
        drawDate(bitmap);
        // Null when the background could not be loaded. When the shared bitmap was reused, this is
        // the static instance that the next call will redraw.
        return bitmap;
    }

    /**
     * Takes Calendar.MONTH values 0 to 11: 0 gives "正月" and 11 gives "十二月".
     */
    protected String formatMonth(int month) {
        StringBuilder sb = new StringBuilder();
        if (month >= 0 && month <= 12) {
            sb.append(monthNames[month]).append("月");
        }
        return sb.toString();
    }

    /**
     * Examples: 7 gives "七日", 15 gives tenNames[5] + "日" = "十五日", 20 gives "廿日", 23 gives "廿三日",
     * 31 gives "卅一日". The loops start at index 1, so only the units digit follows the prefix.
     */
    protected String formatDay(int day) {
        String dayStr = "";
        if (day >= 0 && day <= 32) {
            if (day >= 0 && day <= 9) {
                dayStr = "" + toChineseDigit(String.valueOf(day).charAt(0)) + "日";
            } else if (day > 9 && day < 20) {
                dayStr = tenNames[day - 10] + "日";
            } else if (day == 20) {
                dayStr = "廿日";
            } else if (day > 20 && day < 30) {
                StringBuilder sb = new StringBuilder();
                sb.append("廿");
                char[] dayChars = String.valueOf(day).toCharArray();
                for (int i = 1; i < dayChars.length; i++) {
                    sb.append(toChineseDigit(dayChars[i]));
                }
                dayStr = sb.append("日").toString();
            } else if (day == 30) {
                dayStr = "卅日";
            } else if (day > 30 && day < 40) {
                StringBuilder sb = new StringBuilder();
                sb.append("卅");
                char[] dayChars = String.valueOf(day).toCharArray();
                for (int i = 1; i < dayChars.length; i++) {
                    sb.append(toChineseDigit(dayChars[i]));
                }
                dayStr = sb.append("日").toString();
            }
        }
        return dayStr;
    }

    /**
     * 绘制扩展信息，默认不绘制
     * 
     * @param bitmap bitmap
     */
    public void drawExtra(Bitmap bitmap) {

    }

    /**
     * 绘制诗词内容
     * 
     * @param bitmap bitmap
     * @return The x position after the last line
     */
    public int drawContent(Bitmap bitmap) {
        // Lays the poem out as vertical columns. Each input line is one column that starts at
        // place and steps down by height + wordSpacing per character, and each later column sits
        // further left.
        PoemPictureInfo.Content content = drawInfo.getContent();
        int x = 0;
        if (bitmap == null || bitmap.isRecycled() || content == null) {
            return x;
        }

        String contentStr = content.getContent();
        if (TextUtils.isEmpty(contentStr)) {
            return x;
        }

        Canvas canvas = new Canvas(bitmap);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        // Lines are split on '\n'. Blank lines are skipped below without moving x, so they create
        // no empty column.
        String[] lines = contentStr.split("\n");

        int maxLine = 0;
        for (String line : lines) {
            maxLine = Math.max(maxLine, line.length());
        }
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(content.getFontInfo().getFontSize());
        textPaint.setColor(Color.BLACK);
        if (content.getFontInfo().getBold() == 1) {
            textPaint.setFakeBoldText(true);
        }
        int color = parseColor(content.getFontInfo().getFontColor());
        if (color != 0) {
            textPaint.setColor(color);
        }
        int lineSpacing = content.getLineSpacing();
        int wordSpacing = content.getWordSpacing();
        if (wordSpacing <= 0) {
            wordSpacing = 15;
        }
        PoemPictureInfo.Place place = content.getPlace();
        x = place.getX();;
        int y = place.getY();
        int width = measureTextWidth("雷", textPaint);
        int height = measureTextHeight("雷", textPaint);
        int baseline = y + height;
        // The longest column's final baseline, used as the bottom of the edit box.
        int maxBaseline = 0;
        for (int j = 0; j < lines.length; j++) {
            if (lines[j] == null || lines[j].length() <= 0) {
                continue;
            }
            char[] contents = lines[j].toCharArray();
            for (char aContent : contents) {
                // Moving up one glyph and then stepping down by height + wordSpacing leaves a net
                // advance of only wordSpacing, so punctuation tucks in beside the previous
                // character.
                if (aContent == '，' || aContent == '。' || aContent == ','
                        || aContent == '.') {
                    // 标点符号上移一个字高，逗号再右移一个字宽
                    baseline -= height;
                }
                if (aContent == '，' || aContent == ',') {
                    // A comma is also drawn one glyph width to the right, and x is restored after
                    // drawing.
                    x += width;
                }

                String contentOut = String.valueOf(aContent);
                canvas.drawText(contentOut, x, baseline,
                        textPaint);

                if (aContent == '，' || aContent == ',') {
                    x -= width;
                }
                baseline += wordSpacing + height;
            }
            maxBaseline = Math.max(maxBaseline, baseline);
            // Example: x 500, lineSpacing 20 and glyph width 40 put the next column at 440.
            x -= lineSpacing + width;
            baseline = place.getY() + height;
        }

        // draw edit line for content
        if (editLineEnabled) {
            int bailing = 6;
            int baseStartPointX = place.getX();
            int startPointY = place.getY();
            // After the loop, x is one step past the last column, so adding lineSpacing + width
            // back gives that column's x. The box then spans from there to place.x + width +
            // bailing + 5 on the right.
            int startPointX = x + lineSpacing + width - bailing;
            Path path = new Path();
            path.moveTo(startPointX, startPointY - bailing);
            path.lineTo(startPointX, maxBaseline - height - wordSpacing
                    + bailing);
            path.lineTo(baseStartPointX + width + bailing + 5, maxBaseline
                    - height - wordSpacing + bailing);
            path.lineTo(baseStartPointX + width + bailing + 5, startPointY
                    - bailing);
            path.lineTo(x + lineSpacing + width - bailing, startPointY
                    - bailing);

            textPaint.setPathEffect(new DashPathEffect(
                    new float[]{10, 10, 10, 10}, 1));

            textPaint.setStyle(Paint.Style.STROKE);
            int editColor = parseColor(drawInfo.getEditline_color());
            if (editColor != 0) {
                textPaint.setColor(editColor);
            }
            canvas.drawPath(path, textPaint);
        }
        // The x where another column would go, or 0 if nothing was drawn.
        return x;
    }

    /**
     * 绘制日期
     * 
     * @param bitmap bitmap
     */
    public void drawDate(Bitmap bitmap) {
        // Stamps today's date as one vertical column at place.x: year, month and day, each
        // character height + 5 apart, with an extra 10 px between the groups.
        PoemPictureInfo.DateMark dateMark = drawInfo.getDateMark();
        if (bitmap == null || bitmap.isRecycled() || dateMark == null) {
            return;
        }

        // Only the field values are read from this calendar, so the device's default time zone
        // decides which day is stamped.
        Calendar c = Calendar.getInstance(Locale.CHINA);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int date = c.get(Calendar.DAY_OF_MONTH);
        String yearStr = formatYear(year);
        String monthStr = formatMonth(month);
        String dateStr = formatDay(date);

        Canvas canvas = new Canvas(bitmap);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(typeface);
        textPaint.setTextSize((float) dateMark.getFontInfo().getFontSize());
        textPaint.setColor(Color.BLACK);
        int color = parseColor(dateMark.getFontInfo().getFontColor());
        if (color != 0) {
            textPaint.setColor(color);
        }
        PoemPictureInfo.Place place = dateMark.getPlace();
        int x = place.getX();;
        int y = place.getY();
        int height = measureTextHeight("年", textPaint);
        int baseline = y + height;
        if (!TextUtils.isEmpty(yearStr)) {
            char[] yearChars = yearStr.toCharArray();
            for (char aYearChar : yearChars) {
                canvas.drawText(String.valueOf(aYearChar), x,
                        baseline, textPaint);
                baseline += height + 5;
            }
        }

        baseline += 10;
        if (!TextUtils.isEmpty(monthStr)) {
            char[] monthChars = monthStr.toCharArray();
            for (char aMonthChar : monthChars) {
                canvas.drawText(String.valueOf(aMonthChar), x,
                        baseline, textPaint);
                baseline += height + 5;
            }
        }
        baseline += 10;
        if (!TextUtils.isEmpty(dateStr)) {
            char[] dateChars = dateStr.toCharArray();
            for (char aDateChar : dateChars) {
                canvas.drawText(String.valueOf(aDateChar), x,
                        baseline, textPaint);
                baseline += height + 5;
            }
        }
    }
}
