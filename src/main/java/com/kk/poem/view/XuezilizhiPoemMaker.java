/*
 * Draws the couplet layout with no title, no date and edit lines turned off, plus a nine-patch
 * backdrop behind two columns. The backdrop is drawn only for background type 1 with merge
 * orientation 0 and a named top picture.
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

/**
 * 学字立志的渲染器
 * */
public class XuezilizhiPoemMaker extends MakePoemCoupletView {

	private static final String TAG = "MakePoemXuezilizhi";

	public XuezilizhiPoemMaker(Resources r, ResourceIdFinder rif) {
		super(r, rif);
	}

	@Override
	public int drawTitle(Bitmap bitmap) {
		return 0;
	}
	
	@Override
	public void setEditLineEnabled(boolean b) {
		//do nothing		
	}
	

	@Override
	public void drawExtra(Bitmap bitmap) {

		PoemPictureInfo.Content c = drawInfo.getContent();
		if (c == null) {
			return;
		}

		PoemPictureInfo.ContentBackground cb = c.getContentBackground();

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
		int citySpacing = measureTextHeight("\u96f7", p) + c.getWordSpacing();
		// One extra character step is added to the longest line; for example, a step of 50 and a
		// longest line of 7 give 400.
		int lineHeight = citySpacing + maxLineNum * citySpacing;

		// The second backdrop is shifted left by the background spacing, not by the character
		// width.
		int lineSpace = cb.getBgSpacing();

		PoemPictureInfo.Place pl = cb.getPlace();

		int x = pl.getX();
		int y = pl.getY();

		int drawbleId = resourceHelper.getDrawableId(merge.getPicTop());

		Bitmap mBitmap;

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = false;

		opt.inScaled = false;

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

		// The height is at least 816. For example, 400 plus a 100 px picture gives 500, so 816 is
		// used.
		int height = Math.max(816,  lineHeight + mBitmap.getHeight());
		np.draw(canvas, new Rect(x, y, mBitmap.getWidth() + x, y + height));
		np.draw(canvas, new Rect(x - lineSpace, y, (mBitmap.getWidth() + x - lineSpace), y + height));

	}

	@Override
	public boolean shouldDrawDate() {
		return false;
	}
}
