/*
 * Captures the current activity window as a bitmap and saves bitmaps as PNG files. captureScreen
 * reads the decor view's drawing cache and returns what CommonUtils.scaleBitmapToMaxSide gives for
 * it with 800. saveBitmap reports failures only to ErrorLogger.
 */
package com.kk.poem.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.kk.poem.analytics.ErrorLogger;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenCapture {
	public static Bitmap captureScreen(Activity context)
			throws NullPointerException {
		// 获取屏幕
		View decorview = context.getWindow().getDecorView();
		// The drawing cache must be enabled and built before getDrawingCache returns the window's
		// rendered contents.
		decorview.setDrawingCacheEnabled(true);
		decorview.buildDrawingCache();
		Bitmap bitmap = decorview.getDrawingCache();
		 
		Rect frame = new Rect();
		context.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		 
		System.out.println(statusBarHeight);
		int width = context.getWindowManager().getDefaultDisplay()
				.getWidth();
		int height = context.getWindowManager().getDefaultDisplay()
				.getHeight();
		
		return CommonUtils.scaleBitmapToMaxSide(bitmap, 800);
	}

	/**
	 * Overwrites any file at path. On FileNotFoundException or IOException it logs and returns
	 * without telling the caller.
	 */
	public static void saveBitmap(Bitmap bitmap, String path) {
		FileOutputStream outputStream = null;
		
		try {
			outputStream = new FileOutputStream(path);
			if (outputStream != null) {
				// PNG is lossless, so the quality argument 90 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
				outputStream.flush();
				outputStream.close();
			}
		} catch (FileNotFoundException e) {
			StackTraceElement element = new Throwable().getStackTrace()[0];
			ErrorLogger.log(element.getFileName() + ":" + element.getLineNumber(), e.toString());
		} catch (IOException e) {
			StackTraceElement element = new Throwable().getStackTrace()[0];
			ErrorLogger.log(element.getFileName() + ":" + element.getLineNumber(), e.toString());
		}
	}
}
