/*
 * Keeps one process-wide cached Typeface and applies it to TextViews. applyTypeface asks
 * loadTypeface for every view, and loadTypeface resolves the saved font path from NetworkUtils2
 * only while the cache is null. The saved path can be the system key, the bundled asset path or a
 * file on disk. A missing file or a load exception falls back to the asset and rewrites the saved
 * path. applyFont replaces the cache for a newly chosen path, and getFontDisplayName turns any
 * path into a long or short Chinese label.
 */
package com.kk.poem.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import com.kk.poem.analytics.ErrorLogger;

import java.io.File;

public class TypefaceManager {

    public static final String SYSTEM_FONT_KEY = "system";
    public static final String HWZS_ASSET_PATH = "fonts/font_hwzs.ttf";

    public static final String HWZS_FILE_NAME = "font_hwzs.ttf";
    public static final String KSJ_FILE_NAME = "font_ksj.ttf";
    public static final String SENTY_ZHAO_FILE_NAME = "font_SentyZHAO.ttf";
    public static final String RUIFS_FILE_NAME = "font_ruifs.ttf";
    public static final String RUIKT_FILE_NAME = "font_ruikt.ttf";
    public static final String RUINB_FILE_NAME = "font_ruinb.ttf";
    public static final String RUIYT_FILE_NAME = "font_ruiyt.ttf";

    public static final String SYSTEM_DEFAULT_FONT_NAME = "系统默认字体";
    public static final String HUAWEN_ZHONGSONG_NAME = "华文中宋";
    public static final String QUANXIN_YINGBI_KAI_NAME = "全新硬笔楷书";
    public static final String XINTI_ZHAO_BILINGUAL_NAME = "新蒂赵孟頫字体(简/繁)";
    public static final String RUI_FANG_SONG_BILINGUAL_NAME = "锐字云字库仿宋体(简/繁)";
    public static final String RUI_KAI_BILINGUAL_NAME = "锐字云字库楷体(简/繁)";
    public static final String RUI_LI_BILINGUAL_NAME = "锐字云字库隶变体(简/繁)";
    public static final String RUI_YOU_YUAN_BILINGUAL_NAME = "锐字云字库姚体(简/繁)";
    public static final String XINTI_ZHAO_PLAIN_NAME = "新蒂赵孟頫字体";
    public static final String RUI_FANG_SONG_PLAIN_NAME = "锐字云字库仿宋体";
    public static final String RUI_KAI_PLAIN_NAME = "锐字云字库楷体";
    public static final String RUI_LI_PLAIN_NAME = "锐字云字库隶变体";
    public static final String RUI_YOU_YUAN_PLAIN_NAME = "锐字云字库姚体";

    public static final String SYSTEM_DEFAULT_NAME = "系统默认";
    public static final String HUAWEN_ZHONGSONG_SHORT_NAME = "华文中宋";
    public static final String YINGBI_KAI_NAME = "硬笔楷书";
    public static final String ZHAO_MENGFU_NAME = "赵孟頫";
    public static final String FANG_SONG_NAME = "仿宋体";
    public static final String KAI_TI_NAME = "楷体";
    public static final String LI_SHU_NAME = "隶变体";
    public static final String YOU_YUAN_NAME = "姚体";

    /**
     * Shared by every method here; null until loadTypeface or applyFont assigns it, so getTypeface
     * can return null before either has run.
     */
    private static Typeface currentTypeface;

    public static Typeface getTypeface() {
        return currentTypeface;
    }

    // 首次调用时按已保存的字体路径加载，失败时回退到内置字体
    private static Typeface loadTypeface(Context context) {
        // After the first successful assignment the cached value is returned as is, so a later
        // change of the saved path takes effect only through applyFont.
        if (currentTypeface == null) {
            final Context appContext = context.getApplicationContext();
            String path = NetworkUtils2.getFontPath(appContext);

            // Only a non-empty path that is not the bundled asset reaches the system and file
            // cases; the asset path and an empty path share the asset branch below.
            if (!TextUtils.isEmpty(path) && !HWZS_ASSET_PATH.equals(path)) {
                if (SYSTEM_FONT_KEY.equals(path)) {
                    currentTypeface = FontManager.getSystemTypeface();
                } else {
                    try {
                        File file = new File(path);
                        if (file.exists()) {
                            currentTypeface = FontManager.loadFileTypeface(path);
                        } else {
                            // A vanished font file resets the saved path to the bundled font and
                            // turns off the fanti flag, so later starts stop looking for the
                            // missing file.
                            NetworkUtils2.setFontPath(appContext, HWZS_ASSET_PATH);
                            currentTypeface = FontManager.loadAssetTypeface(appContext.getAssets(), HWZS_ASSET_PATH);
                            NetworkUtils2.setFantiEnabled(appContext, false);
                        }
                    } catch (Exception e) {
                        // Same fallback as a missing file: the saved path is reset, the asset font
                        // is loaded and the fanti flag is turned off, then the exception is
                        // logged.
                        NetworkUtils2.setFontPath(appContext, HWZS_ASSET_PATH);
                        currentTypeface = FontManager.loadAssetTypeface(appContext.getAssets(), HWZS_ASSET_PATH);
                        NetworkUtils2.setFantiEnabled(context, false);
                        // Element 0 is the frame of this method, so the logged location is this
                        // file and the line where the Throwable is created.
                        StackTraceElement trace = new Throwable().getStackTrace()[0];
                        ErrorLogger.logError(trace.getFileName() + ":" + trace.getLineNumber(),
                                e.toString());
                    }
                }
            } else {
                // An empty saved path means no font was chosen yet; for example "" becomes
                // fonts/font_hwzs.ttf and is loaded from assets.
                if (TextUtils.isEmpty(path)) {
                    path = HWZS_ASSET_PATH;
                }
                currentTypeface = FontManager.loadAssetTypeface(appContext.getAssets(), path);
            }
        }
        return currentTypeface;
    }

    /**
     * Checks run in order using contains, so the first match wins. For example
     * "/sdcard/fonts/font_ruikt.ttf" with shortName true yields 楷体. Any path containing "system"
     * gets the system labels, even a file path. An empty path, the asset path or an unmatched path
     * all get the 华文中宋 labels.
     */
    public static String getFontDisplayName(String path, boolean shortName) {
        if (TextUtils.isEmpty(path) || path.contains(HWZS_ASSET_PATH)) {
            if (shortName) {
                return HUAWEN_ZHONGSONG_SHORT_NAME;
            }
            return HUAWEN_ZHONGSONG_NAME;
        }

        if (path.contains(SYSTEM_FONT_KEY)) {
            if (shortName) {
                return SYSTEM_DEFAULT_NAME;
            }
            return SYSTEM_DEFAULT_FONT_NAME;
        }

        if (path.contains(KSJ_FILE_NAME)) {
            if (shortName) {
                return YINGBI_KAI_NAME;
            }
            return QUANXIN_YINGBI_KAI_NAME;
        }

        if (path.contains(SENTY_ZHAO_FILE_NAME)) {
            if (shortName) {
                return ZHAO_MENGFU_NAME;
            }
            return XINTI_ZHAO_BILINGUAL_NAME;
        }

        if (path.contains(RUIFS_FILE_NAME)) {
            if (shortName) {
                return FANG_SONG_NAME;
            }
            return RUI_FANG_SONG_BILINGUAL_NAME;
        }

        if (path.contains(RUIKT_FILE_NAME)) {
            if (shortName) {
                return KAI_TI_NAME;
            }
            return RUI_KAI_BILINGUAL_NAME;
        }

        if (path.contains(RUINB_FILE_NAME)) {
            if (shortName) {
                return LI_SHU_NAME;
            }
            return RUI_LI_BILINGUAL_NAME;
        }

        if (path.contains(RUIYT_FILE_NAME)) {
            if (shortName) {
                return YOU_YUAN_NAME;
            }
            return RUI_YOU_YUAN_BILINGUAL_NAME;
        }

        // An unrecognised path is labelled as the bundled font, the same one the loaders fall back
        // to.
        if (shortName) {
            return HUAWEN_ZHONGSONG_SHORT_NAME;
        }
        return HUAWEN_ZHONGSONG_NAME;
    }

    /**
     * Replaces the cached typeface without persisting path, except that on failure the saved path
     * falls back to the bundled asset. Unlike loadTypeface, it leaves the fanti flag
     * unchanged.
     */
    public static void applyFont(Context context, String path) {
        // The system key returns before the File check, so it is never treated as a file path and
        // the saved path is not touched.
        if (SYSTEM_FONT_KEY.equals(path)) {
            currentTypeface = FontManager.getSystemTypeface();
            return;
        }
        // The bundled asset is loaded from the given context's assets without writing the saved
        // path.
        if (HWZS_ASSET_PATH.equals(path)) {
            currentTypeface = FontManager.loadAssetTypeface(context.getAssets(), path);
        } else {
            try {
                File file = new File(path);
                if (file.exists()) {
                    currentTypeface = FontManager.loadFileTypeface(path);
                } else {
                    // A missing file rewrites the saved path to the asset so later loads stop
                    // looking for it, but the fanti flag stays as it was.
                    NetworkUtils2.setFontPath(context, HWZS_ASSET_PATH);
                    currentTypeface = FontManager.loadAssetTypeface(context.getAssets(), HWZS_ASSET_PATH);
                }
            } catch (Exception e) {
                NetworkUtils2.setFontPath(context, HWZS_ASSET_PATH);
                currentTypeface = FontManager.loadAssetTypeface(context.getAssets(), HWZS_ASSET_PATH);
                // Logs the file name and line of this frame together with the exception text.
                StackTraceElement trace = new Throwable().getStackTrace()[0];
                ErrorLogger.logError(trace.getFileName() + ":" + trace.getLineNumber(),
                        e.toString());
            }
        }
    }

    /**
     * Every view receives the same cached Typeface; preferences are read only on the first call
     * while the cache is empty, and an empty argument list loads nothing.
     */
    public static void applyTypeface(Context context, TextView... textViews) {
        for (TextView textView : textViews) {
            textView.setTypeface(loadTypeface(context));
        }
    }
}
