/*
 * Pairs a bitmap with a file path in two public, unchecked fields.
 */
package com.kk.poem.bean;

import android.graphics.Bitmap;

public class ShareBitmapInfo {

	public Bitmap bit;
	public String filePath;
}
