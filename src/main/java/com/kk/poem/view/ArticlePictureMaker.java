/*
 * Renders an article share picture: a background drawable is decoded into a mutable bitmap, then a
 * bracketed heading with title rows, wrapped body text, a right-aligned author line with a dash,
 * and decorative images are painted onto it in that order. Layout, fonts and colors come from a
 * JSON description parsed with Gson into drawInfo, which setDrawInfo must supply before
 * createBitmap runs; setTexts then overwrites its title, content and author text. The typeface is
 * chosen once in the constructor and shared by every draw step. createBitmap returns null when
 * there is no description or the background cannot be decoded.
 */
package com.kk.poem.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.kk.poem.bean.ArticlePictureInfo;
import com.kk.poem.util.AppState;
import com.kk.poem.util.FontManager;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.ResourceIdFinder;
import com.kk.poem.util.TypefaceManager;

import java.util.List;

public class ArticlePictureMaker {

    protected ResourceIdFinder source;

    protected Typeface typeface;

    protected Resources resources;

    private ArticlePictureInfo drawInfo;

    private static final String TAG = "MakeArticlePicture";

    private String defaultTitle = "\u8336\u793e\u8bdd\u9898";

    private String defaultName = "\u8bd7\u8bcd\u540d\u79f0";

    /**
     * Selects which default label fills the bracketed heading: MODE_ONE uses defaultTitle and
     * MODE_TWO uses defaultName.
     */
    private int titleMode = 0;

    public static final int MODE_ONE = 0;
    public static final int MODE_TWO = 1;


    public ArticlePictureMaker(ResourceIdFinder source, Resources resources) {
        this.source = source;
        this.resources = resources;

        if (this.resources == null || this.source == null) {
            Logger3.error("MakeArticlePicture constructor params error");
        }

        // The shared typeface prefers TypefaceManager's current face and loads the bundled asset
        // font only when that returns null.
        if (typeface == null) {
            typeface = TypefaceManager.getTypeface();
            if (typeface == null) {
                typeface = FontManager.loadAssetTypeface(resources.getAssets(), "fonts/font_hwzs.ttf");
            }
        }
    }

    /**
     * Draws a bracketed default label on the first baseline at place, then each non-empty title
     * row below it, indented 20px and cut to 15 characters, stepping down by the sample glyph
     * height plus lineSpacing. The brackets use a fixed accent color while the label and rows use
     * the configured color or black.
     */
    private void drawTitle(Bitmap bitmap) {
        ArticlePictureInfo.Title title = drawInfo.getTitle();

        if (bitmap == null || bitmap.isRecycled() || title == null) {
            return;
        }
        String text = title.getTitle();
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // Each draw step wraps the same bitmap in its own Canvas, so the steps share only the
        // pixels already painted.
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        paint.setTextSize(title.getFontInfo().getFontSize());
        paint.setColor(Color.BLACK);
        if (title.getFontInfo().getBold() == 1) {
            paint.setFakeBoldText(true);
        }

        // parseColor yields 0 for a missing or unparsable color, so 0 is treated as no override
        // and the paint stays black.
        int color = parseColor(title.getFontInfo().getFontColor());
        if (color != 0) {
            paint.setColor(color);
        }

        // The row step comes from the ink bounds of one sample character rather than font metrics,
        // so every row advances by the same amount.
        int fontHeight = measureTextHeight("\u96f7", paint);
        int lineSpacing = title.getLineSpacing();
        ArticlePictureInfo.Place place = title.getPlace();

        String[] rows = text.split("\n");
        int curX = place.getX();
        int curY = place.getY();
        //书名号
        int defaultColor = parseColor("cead53");
        if (defaultColor != 0) {
            paint.setColor(defaultColor);
        }
        canvas.drawText("\u300e", curX, curY, paint);
        curX += paint.measureText("\u300e");

        //默认名字
        if (color != 0) {
            paint.setColor(color);
        } else {
            paint.setColor(Color.BLACK);
        }

        String temp = defaultTitle;
        if (titleMode == MODE_TWO) {
            //默认名字采用诗词名称
            temp = defaultName;
        }

        canvas.drawText(temp, curX, curY, paint);
        curX += paint.measureText(defaultTitle);
        //书名号
        if (defaultColor != 0) {
            paint.setColor(defaultColor);
        }
        canvas.drawText("\u300f", curX, curY, paint);

        //接着用原来的颜色
        if (color != 0) {
            paint.setColor(color);
        } else {
            paint.setColor(Color.BLACK);
        }

        // Title rows restart 20px right of place.x, one step below the heading; e.g. place
        // (40,100), glyph height 30 and lineSpacing 10 put the first row's baseline at (60,140).
        curX = place.getX() + 20;//加20意为文字向里缩进
        curY += fontHeight + lineSpacing;
        for (String aRow : rows) {
            if (TextUtils.isEmpty(aRow)) {
                continue;
            }
            if (aRow.length() > 15) {
                aRow = aRow.substring(0, 15); // 最多15个字
            }
            canvas.drawText(aRow, curX, curY, paint);
            curY += fontHeight + lineSpacing;
        }
    }

    /**
     * Draws body text from place, wrapping any line wider than the bitmap width minus twice
     * place.x (a symmetric margin) through splitText, and stops after eight drawn lines with a
     * trailing ellipsis on the next baseline. Returns curY, the next free baseline or the ellipsis
     * baseline, which drawAuthor uses to pull the author line closer; returns 0 when nothing is
     * drawn.
     */
    private int drawContent(Bitmap bitmap) {
        int y = 0;
        ArticlePictureInfo.Content content = drawInfo.getContent();

        if (bitmap == null || bitmap.isRecycled() || content == null) {
            return y;
        }
        String text = content.getContent();
        if (TextUtils.isEmpty(text)) {
            return y;
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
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

        int width = bitmap.getWidth();
        int fontWidth = measureTextWidth("\u96f7", paint);
        int fontHeight = measureTextHeight("\u96f7", paint);
        int lineSpacing = content.getLineSpacing();
        ArticlePictureInfo.Place place = content.getPlace();

        int curX = place.getX();
        int curY = place.getY();
        String[] rows = text.split("\n");
        // count tracks lines drawn across all sentences, so wrapped chunks and whole sentences
        // share the same eight-line limit.
        int count = 0;
        for (String aSentence : rows) {
            int textLength = (int) paint.measureText(aSentence);
            // Example: a 720px-wide bitmap with place.x 60 leaves 600px per line, so a sentence
            // measuring 900px is split into chunks that each fit.
            if (textLength > width - curX * 2) {
                String[] tempStrings = splitText(aSentence, paint, width - curX
                        * 2);
                for (String string : tempStrings) {
                    // Slots of splitText's array that were not filled are null and are skipped
                    // here.
                    if (string == null) {
                        continue;
                    }
                    canvas.drawText(string, curX, curY, paint);
                    curY += fontHeight + lineSpacing;
                    // Checking after each chunk lets one long sentence hit the limit on its own;
                    // the check after the sentence then adds the ellipsis and stops.
                    if (++count > 7) {
                        break;
                    }

                }
            } else {
                if (aSentence == null) {
                    continue;
                }
                if (count > 7) {
                    y = curY;
                    break;
                }
                canvas.drawText(aSentence, curX, curY, paint);
                curY += fontHeight + lineSpacing;
                ++count;
            }
            if (count > 7) {//正文最多8行,超出时最后加"......"
                canvas.drawText("......", curX, curY, paint);
                y = curY;
                break;
            }
        }
        return curY;
    }

    /**
     * Right-aligns the author name so it ends at place.x and draws a 70px rule to its left, half a
     * glyph height above the baseline. The baseline is place.y unless y + 186 is smaller; e.g.
     * content ending at 500 with place.y 900 gives a baseline of 686.
     */
    private void drawAuthor(Bitmap bitmap, int y) {
        ArticlePictureInfo.Author author = drawInfo.getAuthor();

        if (bitmap == null || bitmap.isRecycled() || author == null) {
            return;
        }
        String text = author.getName();
        if (TextUtils.isEmpty(text)) {
            return;
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        paint.setTextSize(author.getFontInfo().getFontSize());
        paint.setColor(Color.BLACK);
        if (author.getFontInfo().getBold() == 1) {
            paint.setFakeBoldText(true);
        }

        int color = parseColor(author.getFontInfo().getFontColor());
        if (color != 0) {
            paint.setColor(color);
        }

        int fontWidth = measureTextWidth("\u96f7", paint);
        int fontHeight = measureTextHeight("\u96f7", paint);
        ArticlePictureInfo.Place place = author.getPlace();

        int curX = place.getX();
        int curY;

        // 作者名最多画在正文末行下方186px处
        if (y + 186 < place.getY()) {
            curY = y + 186;
        } else {
            curY = place.getY();
        }

        curX -= (int) paint.measureText(text);
        canvas.drawText(text, curX, curY, paint);
        // 作者名左侧画一条70px的短横线
        canvas.drawLine(curX - 70, curY - fontHeight / 2, curX,
                curY - fontHeight / 2, paint);
    }

    /**
     * Order matters: the background must exist first, the content's end baseline feeds drawAuthor,
     * and images are painted last so they sit above the text. Without a prior setDrawInfo,
     * loadBackground logs and this returns null.
     */
    public Bitmap createBitmap() {
        Bitmap tempBitmap = loadBackground();
        if (tempBitmap == null) {
            return null;
        }
        drawTitle(tempBitmap);
        int y = drawContent(tempBitmap);

        drawAuthor(tempBitmap, y);
        drawImages(tempBitmap);

        return tempBitmap;
    }

    /**
     * Measures only the ink bounds of the first character (range 0 to 1), so callers pass a single
     * sample character; returns 0 for null or empty text.
     */
    protected int measureTextWidth(String text, Paint paint) {
        int textWidth = 0;
        if (!TextUtils.isEmpty(text)) {
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, 1, bounds);
            textWidth = bounds.width();
        }
        return textWidth;
    }

    /**
     * Uses the same single-character bounds as measureTextWidth, returning the glyph's ink height
     * that callers use as their row step.
     */
    protected int measureTextHeight(String text, Paint paint) {
        int textHeight = 0;
        if (!TextUtils.isEmpty(text)) {
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, 1, bounds);
            textHeight = bounds.height();
        }
        return textHeight;
    }

    /**
     * Greedily grows a window [begin, next) one character at a time and cuts a chunk, including
     * the character that made it too wide, once the window measures wider than width; the
     * remaining tail is emitted when next reaches the end. The array is sized ceil(total width /
     * width), and any slot not filled stays null; empty text yields an empty array.
     */
    private String[] splitText(String text, Paint p, float width) {
        int next = 1;
        int len = text.length();
        float length = p.measureText(text);
        int num = (int) Math.ceil(length / width);

        String[] subText = new String[num];
        int begin = 0;
        int end = 0;
        for (int i = 0; i < len; i++) {
            if (p.measureText(text, begin, next) > width) {
                subText[end++] = (String) text.subSequence(begin, next);
                begin = next;
            }
            if (next != len) {
                next++;
            } else {
                subText[end++] = (String) text.subSequence(begin, next);
                break;
            }
        }
        return subText;
    }


    /**
     * Prefixes '#' to a hex string such as "cead53" for Color.parseColor; empty input or a parse
     * failure returns 0, which callers read as no color given.
     */
    private int parseColor(String colorInfo) {
        int color = 0;
        if (!TextUtils.isEmpty(colorInfo)) {
            try {
                color = Color.parseColor("#" + colorInfo);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return color;
    }


    /**
     * A Gson failure is printed and yields null. When the app's selected font name contains
     * font_ksj.ttf, each present section's font size grows by 6px, e.g. 28 becomes 34, before the
     * result is stored.
     */
    private ArticlePictureInfo parseDrawInfo(final String value) {
        ArticlePictureInfo pictureInfo = null;
        try {
            Gson gs = new Gson();
            pictureInfo = gs.fromJson(value, ArticlePictureInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 使用font_ksj.ttf字体时，字号加6px
        String fontLib = NetworkUtils2.getFontName(AppState.application);
        if (pictureInfo != null && fontLib.contains("font_ksj.ttf")) {
            if (pictureInfo.getTitle() != null) {
                int fontSize = pictureInfo.getTitle().getFontInfo().getFontSize() + 6;
                pictureInfo.getTitle().getFontInfo().setFontSize(fontSize);
            }
            if (pictureInfo.getContent() != null) {
                int fontSize = pictureInfo.getContent().getFontInfo().getFontSize() + 6;
                pictureInfo.getContent().getFontInfo().setFontSize(fontSize);
            }
            if (pictureInfo.getAuthor() != null) {
                int fontSize = pictureInfo.getAuthor().getFontInfo().getFontSize() + 6;
                pictureInfo.getAuthor().getFontInfo().setFontSize(fontSize);
            }
        }

        return pictureInfo;
    }

    /**
     * 加载背景图片，返回可绘制的位图，失败时返回null
     *
     * @return 背景位图
     */
    private Bitmap loadBackground() {
        Bitmap tempBitmap = null;
        if (drawInfo == null) {
            Logger3.error("MakeArticlePicture drawInfo should NOT be null");
            return tempBitmap;
        }
        int resId = source.getDrawableId(drawInfo.getBackground_pic());

        tempBitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        // inScaled false keeps the drawable's pixel size regardless of screen density, so the
        // description's coordinates map directly to bitmap pixels.
        opts.inScaled = false;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // API 11 起可直接解码为可变位图
        if (Build.VERSION.SDK_INT >= 11) {
            opts.inMutable = true;
        }
        Bitmap bitmap;

        try {
            bitmap = BitmapFactory.decodeResource(resources, resId, opts);


            if (bitmap == null) {
                return null;
            }
        } catch (OutOfMemoryError e) {
            return tempBitmap;
        }

        // An immutable decode result cannot be drawn on, so it is copied into a mutable RGB_565
        // bitmap, which drops alpha, and the original is recycled to free its memory.
        if (!bitmap.isMutable()) {
            tempBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
            if (tempBitmap == null) {
                Logger3.error("MakeArticlePicture Bitmap copy fail.");
                return null;
            }

            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } else {
            tempBitmap = bitmap;
        }

        return tempBitmap;
    }


    /**
     * Each image is decoded at its native size and drawn with place.y measured up from the bottom
     * edge: on a 1280px-high background, y 200 puts the image's top at 1080. Running out of memory
     * stops the remaining images.
     */
    private void drawImages(Bitmap bitmap) {
        List<ArticlePictureInfo.Images> images = drawInfo.getImages();

        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Bitmap temp = null;
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        for (ArticlePictureInfo.Images image : images) {
            int resID = source.getDrawableId(image.getPic());
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            opts.inScaled = false;
            try {
                temp = BitmapFactory.decodeResource(resources, resID, opts);
            } catch (OutOfMemoryError e) {
                return;
            }

            if (temp != null) {
                ArticlePictureInfo.Place place = image.getPlace();
                canvas.drawBitmap(temp, place.getX(), bitmap.getHeight() - place.getY(), paint);
            }
        }
    }

    public void setTitleMode(int mode) {
        this.titleMode = mode;
    }

    /**
     * Only the first call takes effect; later calls are ignored once a description is held.
     */
    public void setDrawInfo(String drawInfo) {
        if (this.drawInfo == null) {
            this.drawInfo = parseDrawInfo(drawInfo);
        }
    }

    /**
     * Overwrites the texts inside the parsed description, so it must follow setDrawInfo; with no
     * description it only records a trace.
     */
    public void setTexts(String title, String content, String name) {
        if (drawInfo != null) {
            drawInfo.getTitle().setTitle(title);
            drawInfo.getContent().setContent(content);
            drawInfo.getAuthor().setName(name);
        } else {
            Logger3.trace();
        }
    }
}
