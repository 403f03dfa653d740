/*
 * Draws two stretched nine-patch backdrops behind adjacent poem columns on an already rendered
 * poem bitmap. It reads the content and background settings from drawInfo, sizes each backdrop to
 * the tallest column at the current font, and stretches the named top picture into two rectangles
 * one column apart.
 */
package com.kk.poem.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.kk.poem.bean.PoemPictureInfo;
import com.kk.poem.util.ResourceIdFinder;

public class ChunyiangranPoemMaker2 extends CoupletPoemMaker {

	private static final String TAG = "MakePoemChunyiangran";

	public ChunyiangranPoemMaker2(Resources r, ResourceIdFinder rif) {
		super(r, rif);
	}

	@Override
	public void drawExtra(Bitmap bitmap) {

		PoemPictureInfo.Content c = drawInfo.getContent();
		if (c == null) {
			return;
		}

		PoemPictureInfo.ContentBackground cb = c.getContentBackground();

		// Only background type 1 with merge orientation 0 and a named top picture gets a backdrop;
		// every other setting leaves the bitmap untouched.
		if (bitmap == null || bitmap.isRecycled() || cb == null) {
			return;
		}
		if (cb.getType() != 1) {
			return;
		}

		PoemPictureInfo.BackgroundMerge merge = cb.getBgMerge();

		if (merge == null || merge.getPicMergeOrientation() != 0 || TextUtils.isEmpty(merge.getPicTop())) {
			return;
		}

		String text = c.getContent();
		Canvas canvas = new Canvas(bitmap);

		Paint p = new Paint();
		p.setAntiAlias(true);

		p.setTypeface(typeface);
		int fontSize = c.getFontInfo().getFontSize();
		p.setTextSize(fontSize);
		if (c.getFontInfo().getBold() == 1) {
			p.setFakeBoldText(true);
		}

		String posmContents[] = text.split("\n");
		int maxLineNum = 0;
		for (String contentLine : posmContents) {
			maxLineNum = Math.max(maxLineNum, contentLine.length());
		}
		// 至少按 4 个字的高度绘制
		int poemLineLength = 4;
		if (maxLineNum < poemLineLength)
			maxLineNum = poemLineLength;

		int lineCharsHeight = maxLineNum;

		// One sample character sets the metrics: its width plus line spacing is the offset between
		// the two columns, and its height plus word spacing is the step per character.
		int lineCharWidth = measureTextWidth("\u96f7", p);
		int citySpacing = measureTextHeight("\u96f7", p) + c.getWordSpacing();
		int lineSpacing = lineCharWidth + c.getLineSpacing();
		// Example: character height 40 plus word spacing 10 gives 50; a longest line of 3 is
		// raised to 4, so lineHeight is 200.
		int lineHeight = citySpacing * lineCharsHeight;

		PoemPictureInfo.Place pl = cb.getPlace();

		int x = pl.getX();
		int y = pl.getY();

		int drawbleId = resourceHelper.getDrawableId(merge.getPicTop());

		Bitmap mBitmap;

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = false;

		opt.inScaled = false;

		// With scaling off and equal densities, the picture keeps its stored pixel size. A null or
		// out-of-memory decode skips the backdrop.
		opt.inDensity = DisplayMetrics.DENSITY_HIGH;
		opt.inTargetDensity = DisplayMetrics.DENSITY_HIGH;

		try {
			mBitmap = BitmapFactory.decodeResource(resources, drawbleId, opt);
			if (mBitmap == null) {
				return;
			}
		} catch (OutOfMemoryError e) {
			return;
		}
		NinePatch np = new NinePatch(mBitmap, mBitmap.getNinePatchChunk(), null);

		// Both rectangles reach lineHeight plus two thirds of the picture height below y; the
		// second sits lineSpacing further left.
		np.draw(canvas, new Rect(x, y, mBitmap.getWidth() + x, y + lineHeight + mBitmap.getHeight() * 2 / 3));
		np.draw(canvas, new Rect(x - lineSpacing, y, (mBitmap.getWidth() + x - lineSpacing), y + lineHeight + mBitmap.getHeight() * 2 / 3));

	}
}
