/*
 * Renders a poem picture in which the title follows the poem body, framed by stroked chevrons
 * above and below it, with no date. The title's place in drawInfo is overwritten, so it lands
 * below the tallest poem column and, when given, at the horizontal position that drawContent
 * returned.
 */
package com.kk.poem.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;

import com.kk.poem.bean.PoemPictureInfo;
import com.kk.poem.util.ResourceIdFinder;

public class RealityPoemMaker extends AbstractMakePoem {

	private static final String TAG = "MakePoemReality";

	@Override
	public void drawDate(Bitmap bitmap) {
	}

	public RealityPoemMaker(Resources r, ResourceIdFinder rif) {
		super(r, rif);
	}

	@Override
	public Bitmap createPoemBitmap() {
		// The order matters: the content's returned value places the title, and the title's length
		// is handed to drawImages.
		Bitmap backgroundBmp = loadBackgroundBitmap();

		int y = drawContent(backgroundBmp);

		y = drawTitle(backgroundBmp, y);

		drawImages(backgroundBmp, y);

		drawDate(backgroundBmp);

		return backgroundBmp;
	}

	/**
	 * titleX overrides the title's x only when positive. The return value is the drawn title
	 * length, or 0 when nothing is drawn.
	 */
	public int drawTitle(Bitmap bitmap, int titleX) {
		PoemPictureInfo.Title poemTitle = drawInfo.getTitle();
		int titleLen = 0;
		if (bitmap != null && !bitmap.isRecycled() && poemTitle != null) {

			String title = poemTitle.getTitle();
			if (!TextUtils.isEmpty(title)) {
				Canvas canvas = new Canvas(bitmap);

				Paint p = new Paint();
				p.setAntiAlias(true);

				p.setTypeface(typeface);

				int fontSize = poemTitle.getFontInfo().getFontSize();
				p.setTextSize(fontSize);

				p.setColor(Color.BLACK);
				if (poemTitle.getFontInfo().getBold() == 1) {
					p.setFakeBoldText(true);
				}

				// Black is the default; a parsed colour of 0 keeps black.
				int titleColor = parseColor(poemTitle.getFontInfo().getFontColor());
				if (titleColor != 0)
					p.setColor(titleColor);
				int titleWidth = measureTextWidth("\u96f7", p);
				int titleHeight = measureTextHeight("\u96f7", p);
				int drawY = 0;

				int wordSpacing = poemTitle.getWordSpacing();
				// A word spacing of zero or less falls back to 15.
				if (wordSpacing <= 0)
					wordSpacing = 15;
				String[] posmContents = drawInfo.getContent().getContent().split("\n");
				int lineHeigt = 0;
				for (String posmContent : posmContents) {
					if (posmContent == null || posmContent.length() <= 0) {
						continue;
					}

					char cs[] = posmContent.toCharArray();
					int cl = cs.length;

					// 每一行单独计算高度
					drawY = 0;
					// Each non-empty poem line is measured at the title's character step.
					// lineHeigt keeps the longest one, so the title goes below the tallest column.
					for (int i = 0; i < cl; i++) {
						drawY = drawY + (titleHeight + wordSpacing);
						if (drawY > lineHeigt) {
							lineHeigt = drawY;
						}
					}
				}

				// 标题放在最长一行诗句的下方
				if (lineHeigt > 0) {
					poemTitle.getPlace().setY(lineHeigt + drawInfo.getContent().getPlace().getY());
				}
				if (titleX > 0) {
					poemTitle.getPlace().setX(titleX);
				}

				// The upper frame is two upward chevrons 5 px apart, spanning one character width
				// and ending wordSpacing above the title start. A vertical stroke runs from 20 to
				// 70 px above the peak.
				int lx1 = poemTitle.getPlace().getX() + 5;
				int ly1 = poemTitle.getPlace().getY() - wordSpacing;
				int lx2 = poemTitle.getPlace().getX() + 5 + titleWidth / 2;
				int ly2 = poemTitle.getPlace().getY() - wordSpacing - 5;
				int lx3 = poemTitle.getPlace().getX() + 5 + titleWidth;
				int ly3 = poemTitle.getPlace().getY() - wordSpacing;

				Path pathLT1 = new Path();
				pathLT1.moveTo(lx1, ly1);
				pathLT1.lineTo(lx2, ly2);
				pathLT1.lineTo(lx3, ly3);
				p.setStyle(Paint.Style.STROKE);

				canvas.drawPath(pathLT1, p);

				Path path1 = new Path();
				path1.moveTo(lx1, ly1 - 5);
				path1.lineTo(lx2, ly2 - 5);
				path1.lineTo(lx3, ly3 - 5);
				canvas.drawPath(path1, p);

				canvas.drawLine(lx2, ly2 - 5 - 20, lx2, ly2 - 5 - 70, p);

				int y1 = poemTitle.getPlace().getY() + titleHeight;
				p.setStyle(Paint.Style.FILL);
				char cs[] = title.toCharArray();
				int cl = cs.length;

				// Example: character height 30, spacing 15 and 4 title characters give 30 + 4 × 45
				// = 210.
				titleLen = titleHeight;
				for (int i = 0; i < cl; i++) {
					String c = String.valueOf(cs[i]);
					canvas.drawText(c, poemTitle.getPlace().getX(), y1, p);
					titleLen = titleLen + (titleHeight + wordSpacing);
					y1 = y1 + (titleHeight + wordSpacing);
				}
				// The lower frame mirrors the upper one, with downward chevrons just below the
				// last character.
				lx1 = poemTitle.getPlace().getX() + 5;
				ly1 = y1 - titleHeight;
				lx2 = poemTitle.getPlace().getX() + 5 + titleWidth / 2;
				ly2 = y1 - titleHeight + 5;
				lx3 = poemTitle.getPlace().getX() + 5 + titleWidth;
				ly3 = y1 - titleHeight;

				Path pathLB1 = new Path();
				pathLB1.moveTo(lx1, ly1);
				pathLB1.lineTo(lx2, ly2);
				pathLB1.lineTo(lx3, ly3);
				p.setStyle(Paint.Style.STROKE);
				canvas.drawPath(pathLB1, p);

				Path path2 = new Path();
				path2.moveTo(lx1, ly1 + 5);
				path2.lineTo(lx2, ly2 + 5);
				path2.lineTo(lx3, ly3 + 5);
				canvas.drawPath(path2, p);

				// The dashed edit box encloses the title from its start to the last character,
				// with 6 px margins.
				if (editLineEnabled) {
					int x1 = poemTitle.getPlace().getX();
					int y2 = poemTitle.getPlace().getY();
					Path editLinePath = new Path();
					editLinePath.moveTo(x1, y2 - 6);
					editLinePath.lineTo(x1, y1 - titleHeight - wordSpacing + 6);
					editLinePath.lineTo(x1 + titleWidth + 6 + 10, y1 - titleHeight - wordSpacing + 6);
					editLinePath.lineTo(x1 + titleWidth + 6 + 10, y2 - 6);
					editLinePath.lineTo(x1 - 6, y2 - 6);

					p.setPathEffect(new DashPathEffect(new float[] { 10, 10, 10, 10 }, 1));
					p.setStyle(Paint.Style.STROKE);

					// The box keeps the title colour unless drawInfo names a non-zero edit line
					// colour.
					int editLineColor = parseColor(drawInfo.getEditline_color());
					if (editLineColor != 0) {
						p.setColor(editLineColor);
					}
					canvas.drawPath(editLinePath, p);
				}
			}
		}

		return titleLen;
	}
}
