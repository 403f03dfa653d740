/*
 * Builds and memoizes HTML and text pieces for the user's current text size. Each getter reads the
 * size from CacheDirProvider and returns its own cached string when that string is non-empty and
 * was built for the same size. Otherwise it fetches fresh text for that size from one source
 * database and stores it. The four HTML getters append the shared font style tag. The cache lives
 * in static fields, one string and one size per getter, and nothing here clears it.
 */
package com.kk.poem.data;

import android.content.Context;
import android.text.TextUtils;

import com.kk.poem.dao.PoemRepository;
import com.kk.poem.shangxidb.ShangxiDatabase;
import com.kk.poem.a.yiwen.YiwenDatabase;
import com.kk.poem.a.zhujie.ZhujieDatabase;
import com.kk.poem.a.zidian.ZidianDatabase;
import com.kk.poem.provider.CacheDirProvider;

/**
 * The Class StyledHtmlCache.
 *
 */
public class StyledHtmlCache {

    /** The font style tag. */
    private static final String FONT_STYLE_TAG = "<style type=\"text/css\">@font-face { font-family: 'simkai'; src: url('file:///android_asset/fonts/simkai.ttf'); } body { font-family: 'simkai'; }</style>";

    /** The cached header html. */
    private static String cachedHeaderHtml;

    /** The cached body html. */
    private static String cachedBodyHtml;

    /** The cached footer html. */
    private static String cachedFooterHtml;

    /** The cached content html. */
    private static String cachedContentHtml;

    /**
     * Cached result of getPlainText. It is returned only while cachedSizePlain equals the current
     * text size.
     */
    private static String cachedPlainText;

    /** The text size of the cached header. */
    private static int cachedSizeHeader;

    /** The text size of the cached body. */
    private static int cachedSizeBody;

    /** The cached size footer. */
    private static int cachedSizeFooter;

    /** The cached size content. */
    private static int cachedSizeContent;

    /**
     * The text size that cachedPlainText was built for. It is zero until the first call.
     */
    private static int cachedSizePlain;

    public static String getFontStyleTag() {
        return FONT_STYLE_TAG;
    }

    public static String getHeaderHtml(Context ctx) {
        int fontSize = CacheDirProvider.getTextSize(ctx);
        // The size is stored before the rebuild, and the pair becomes consistent once
        // cachedHeaderHtml is reassigned below. Because there is only one slot, switching the size
        // from 18 to 20 and back to 18 rebuilds twice.
        if (!TextUtils.isEmpty(cachedHeaderHtml) && cachedSizeHeader == fontSize) {
            return cachedHeaderHtml;
        } else {
            cachedSizeHeader = fontSize;
        }
        StringBuilder stringBuilder = new StringBuilder();

        // The dictionary text for this size comes first, and the font style tag follows it.
        String headerImageFileName = PoemRepository.getInstance().getDictText(fontSize);
        stringBuilder.append(headerImageFileName);

        String style = getFontStyleTag();
        stringBuilder.append(style);

        cachedHeaderHtml = stringBuilder.toString();

        return cachedHeaderHtml;
    }

    public static String getBodyHtml(Context ctx) {
        int fontSize = CacheDirProvider.getTextSize(ctx);
        // Because the style tag is always appended, a rebuilt body string is never empty, so it
        // stays cached even when ZhujieDatabase returns empty text.
        if (!TextUtils.isEmpty(cachedBodyHtml) && cachedSizeBody == fontSize) {
            return cachedBodyHtml;
        } else {
            cachedSizeBody = fontSize;
        }

        StringBuilder stringBuilder = new StringBuilder();

        String bodyHtml = ZhujieDatabase.getInstance().getText(fontSize);
        stringBuilder.append(bodyHtml);
        String style = getFontStyleTag();
        stringBuilder.append(style);

        cachedBodyHtml = stringBuilder.toString();

        return cachedBodyHtml;
    }

    public static String getFooterHtml(Context ctx) {
        int fontSize = CacheDirProvider.getTextSize(ctx);
        if (!TextUtils.isEmpty(cachedFooterHtml) && cachedSizeFooter == fontSize) {
            return cachedFooterHtml;
        } else {
            cachedSizeFooter = fontSize;
        }

        StringBuilder stringBuilder = new StringBuilder();

        String footerHtml = YiwenDatabase.getInstance().getText(fontSize);
        stringBuilder.append(footerHtml);
        String style = getFontStyleTag();
        stringBuilder.append(style);

        cachedFooterHtml = stringBuilder.toString();

        return cachedFooterHtml;
    }

    public static String getContentHtml(Context ctx) {
        int fontSize = CacheDirProvider.getTextSize(ctx);
        if (!TextUtils.isEmpty(cachedContentHtml) && cachedSizeContent == fontSize) {
            return cachedContentHtml;
        } else {
            cachedSizeContent = fontSize;
        }

        StringBuilder stringBuilder = new StringBuilder();

        String mainContentHtml = ShangxiDatabase.getInstance().getText(fontSize);
        stringBuilder.append(mainContentHtml);
        String style = getFontStyleTag();
        stringBuilder.append(style);

        cachedContentHtml = stringBuilder.toString();

        return cachedContentHtml;
    }

    // Unlike the other getters, no font style tag is appended here.
    public static String getPlainText(Context ctx) {
        int fontSize = CacheDirProvider.getTextSize(ctx);
        // Nothing is appended here, so if ZidianDatabase returns null or empty text, this check
        // fails and the next call queries again.
        if (!TextUtils.isEmpty(cachedPlainText) && cachedSizePlain == fontSize) {
            return cachedPlainText;
        } else {
            cachedSizePlain = fontSize;
        }

        cachedPlainText = ZidianDatabase.getInstance().getText(fontSize);

        return cachedPlainText;
    }
}
