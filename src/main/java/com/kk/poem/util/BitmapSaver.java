/*
 * Writes a bitmap to a file as JPEG and returns the result as a boolean rather than throwing. Any
 * exception is logged with this source file and line and becomes false; saveBitmap and saveJpeg
 * both pass straight through to save.
 */
package com.kk.poem.util;

import android.graphics.Bitmap;

import com.kk.poem.analytics.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes bitmaps as JPEG files, creating the folder first.
 */
public class BitmapSaver {

    public static boolean save(Bitmap bitmap, File file, int quality) {
        File dir = file.getParentFile();
        // The result of mkdirs is not checked; if the folder still does not exist, opening the
        // stream throws and the method returns false.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress takes a quality from 0 to 100 and returns false if encoding fails.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.log(element.getFileName() + ":" + element.getLineNumber(), e.toString());
            return false;
        } finally {
            try {
                // Closed in finally on every path; an exception from close is swallowed.
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, File file, int quality) {
        return save(bitmap, file, quality);
    }

    public static boolean saveJpeg(Bitmap bitmap, File file, int quality) {
        return save(bitmap, file, quality);
    }
}
