/*
 * Handles a tap on a font list row; nothing happens unless the row's status is 4. For such a row
 * it records the item as pending, sets the activity's current font path and picks a preview
 * typeface. The path "system" uses the system typeface and the bundled path is loaded from assets;
 * any other path is read as a file under the activity's font directory. Traditional variants store
 * their stored name as the current path instead. Afterwards it adjusts fitsSystemWindows for the
 * variant, refreshes the adapter and hands the typeface, possibly null, to the preview.
 */
package com.kk.poem.activity;

import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.util.FontManager;

class FontItemClickListener implements AdapterView.OnItemClickListener {
    final FontSettingActivity activity;

    FontItemClickListener(FontSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FontSettingActivity.FontItem fontItem = activity.fontItems.get(position);
        boolean _traditional = fontItem.variant == FontSettingActivity.traditionalTag;
        String fontPath = fontItem.fileName;
        // a font is applied only when its item status is 4
        if (activity.getItemStatus(fontPath, position) == 4) {
            Typeface typeface = null;
            if (!fontPath.equals("system") && !fontPath.equals("fonts/font_hwzs.ttf")) {
                if (activity.getItemStatus(fontPath, position) == 4) {
                    activity.pendingFont = fontItem;
                    if (_traditional) {
                        activity.currentFontPath = fontItem.storedName;
                    } else {
                        activity.currentFontPath = fontPath;
                    }
                    // A failure while loading the file is logged with this location and leaves
                    // typeface null, so the preview is still applied, with null.
                    try {
                        typeface = FontManager.loadFileTypeface(activity.getFontDir() + fontPath);
                    } catch (Exception e) {
                        StackTraceElement st = new Throwable().getStackTrace()[0];
                        ErrorLogger.logError(st.getFileName() + ":" + st.getLineNumber(), e.toString());
                        typeface = null;
                    }
                }
            } else {
                activity.pendingFont = fontItem;
                activity.currentFontPath = fontPath;
                // For the bundled font, a traditional item records its stored name as the current
                // path, but the typeface is still loaded from the asset path.
                if (_traditional && fontPath.equals("fonts/font_hwzs.ttf")) {
                    activity.currentFontPath = fontItem.storedName;
                }
                if (fontPath.equals("system")) {
                    typeface = FontManager.getSystemTypeface();
                } else if (fontPath.equals("fonts/font_hwzs.ttf")) {
                    typeface = FontManager.loadAssetTypeface(activity.getAssets(), fontPath);
                }
            }

            activity.applyFitsSystemWindows(_traditional);

            activity.fontAdapter.notifyDataSetChanged();
            activity.applyPreviewTypeface(typeface);
        }
    }
}
