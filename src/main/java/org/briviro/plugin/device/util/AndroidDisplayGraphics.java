package org.briviro.plugin.device.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * MIDP Graphics on an android.graphics.Canvas over a mutable Bitmap: the device's screen buffer or
 * the bitmap of a mutable image. Translation and clip are kept here in bitmap pixels; the Canvas
 * itself is never translated. Shapes are drawn without anti-aliasing, so every pixel has exactly
 * the colour set, and with MIDP's pixel rules: fillRect covers width x height pixels, drawRect and
 * the other outlines (width + 1) x (height + 1), drawLine both end points.
 */
public class AndroidDisplayGraphics extends Graphics {

	private final Bitmap bitmap;
	private final Canvas canvas;
	/** Filled shapes, and lines drawn as runs of rectangles. */
	private final Paint fillPaint;
	/** One pixel wide outline for arcs and round rectangles, drawn half a pixel in. */
	private final Paint strokePaint;
	private final Paint textPaint;
	private final Paint imagePaint;
	private final Path path = new Path();
	private final RectF rectF = new RectF();
	private final Rect srcRect = new Rect();
	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private int transX, transY;
	/** The clip in bitmap pixels, cut to the bitmap. */
	private int clipX, clipY, clipWidth, clipHeight;
	private Font font;

	public AndroidDisplayGraphics(Bitmap bitmap) {
		this.bitmap = bitmap;
		canvas = new Canvas(bitmap);
		// This save level holds the clip; setClip restores it and sets the new one.
		canvas.save();
		fillPaint = newPaint(Paint.Style.FILL, 0);
		strokePaint = newPaint(Paint.Style.STROKE, 1);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		imagePaint = new Paint();
		imagePaint.setAntiAlias(false);
		imagePaint.setFilterBitmap(false);
		resetGraphics();
	}

	private static Paint newPaint(Paint.Style style, float strokeWidth) {
		Paint p = new Paint();
		p.setAntiAlias(false);
		p.setDither(false);
		p.setStyle(style);
		p.setStrokeWidth(strokeWidth);
		return p;
	}

	private static Bitmap bitmapOf(Image img) {
		return img.isMutable() ? ((AndroidMutableImage) img).getBitmap()
				: ((AndroidImmutableImage) img).getBitmap();
	}

	private static int alignX(int x, int width, int anchor) {
		if ((anchor & HCENTER) != 0) {
			return x - width / 2;
		} else if ((anchor & RIGHT) != 0) {
			return x - width;
		}
		return x;
	}

	private static int alignY(int y, int height, int anchor) {
		if ((anchor & VCENTER) != 0) {
			return y - height / 2;
		} else if ((anchor & BOTTOM) != 0) {
			return y - height;
		}
		return y;
	}

	/**
	 * MIDP angles run counter-clockwise from 3 o'clock, Android's clockwise. The arc is turned into
	 * one with a positive sweep, which Android draws whole from 360 degrees on.
	 */
	private void arc(int startAngle, int arcAngle, boolean useCenter, Paint paint) {
		if (arcAngle < 0) {
			startAngle += arcAngle;
			arcAngle = -arcAngle;
		}
		canvas.drawArc(rectF, -(startAngle + arcAngle), arcAngle, useCenter, paint);
	}

	@Override
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		if (width < 0 || height < 0) {
			return;
		}
		x += transX;
		y += transY;
		rectF.set(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f);
		arc(startAngle, arcAngle, false, strokePaint);
	}

	@Override
	public void drawImage(Image img, int x, int y, int anchor) {
		Bitmap b = bitmapOf(img);
		canvas.drawBitmap(b, alignX(x + transX, b.getWidth(), anchor),
				alignY(y + transY, b.getHeight(), anchor), imagePaint);
	}

	/**
	 * A line through the pixel centres. Android may leave out either end point; MIDP draws both.
	 */
	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		float fx1 = x1 + transX + 0.5f, fy1 = y1 + transY + 0.5f;
		float fx2 = x2 + transX + 0.5f, fy2 = y2 + transY + 0.5f;
		canvas.drawLine(fx1, fy1, fx2, fy2, strokePaint);
		canvas.drawPoint(fx1, fy1, strokePaint);
		canvas.drawPoint(fx2, fy2, strokePaint);
	}

	@Override
	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width,
			int height, boolean processAlpha) {
		if (width <= 0 || height <= 0) {
			return;
		}
		if (!processAlpha) {
			int[] opaque = new int[width * height];
			for (int row = 0; row < height; row++) {
				for (int col = 0; col < width; col++) {
					opaque[row * width + col] = rgbData[offset + row * scanlength + col] | 0xFF000000;
				}
			}
			rgbData = opaque;
			offset = 0;
			scanlength = width;
		}
		Bitmap b = Bitmap.createBitmap(rgbData, offset, scanlength, width, height,
				Config.ARGB_8888);
		canvas.drawBitmap(b, x + transX, y + transY, imagePaint);
	}

	@Override
	public void drawRect(int x, int y, int width, int height) {
		if (width < 0 || height < 0) {
			return;
		}
		x += transX;
		y += transY;
		canvas.drawRect(x, y, x + width + 1, y + 1, fillPaint);
		canvas.drawRect(x, y + height, x + width + 1, y + height + 1, fillPaint);
		canvas.drawRect(x, y, x + 1, y + height + 1, fillPaint);
		canvas.drawRect(x + width, y, x + width + 1, y + height + 1, fillPaint);
	}

	/**
	 * Transforms 4 to 7 turn the region a quarter, so its width and height swap before the anchor
	 * is applied.
	 * 
	 * @throws IllegalArgumentException if the region is not inside src, or for an unknown transform
	 */
	@Override
	public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform,
			int x_dest, int y_dest, int anchor) {
		if (x_src < 0 || y_src < 0 || width < 0 || height < 0 || x_src + width > src.getWidth()
				|| y_src + height > src.getHeight()) {
			throw new IllegalArgumentException("Area out of Image");
		}
		// Each row maps a point (u, v) of the region to (a*u + b*v + e, c*u + d*v + f) in the
		// turned region: {a, b, e, c, d, f}.
		float a = 0, b = 0, e = 0, c = 0, d = 0, f = 0;
		switch (transform) {
		case 0:// TRANS_NONE
			a = 1;
			d = 1;
			break;
		case 1:// TRANS_MIRROR_ROT180: (u, h - v)
			a = 1;
			d = -1;
			f = height;
			break;
		case 2:// TRANS_MIRROR: (w - u, v)
			a = -1;
			e = width;
			d = 1;
			break;
		case 3:// TRANS_ROT180: (w - u, h - v)
			a = -1;
			e = width;
			d = -1;
			f = height;
			break;
		case 4:// TRANS_MIRROR_ROT270: (v, u)
			b = 1;
			c = 1;
			break;
		case 5:// TRANS_ROT90: (h - v, u)
			b = -1;
			e = height;
			c = 1;
			break;
		case 6:// TRANS_ROT270: (v, w - u)
			b = 1;
			c = -1;
			f = width;
			break;
		case 7:// TRANS_MIRROR_ROT90: (h - v, w - u)
			b = -1;
			e = height;
			c = -1;
			f = width;
			break;
		default:
			throw new IllegalArgumentException("Bad transform");
		}
		int dx = alignX(x_dest + transX, transform >= 4 ? height : width, anchor);
		int dy = alignY(y_dest + transY, transform >= 4 ? width : height, anchor);
		values[Matrix.MSCALE_X] = a;
		values[Matrix.MSKEW_X] = b;
		values[Matrix.MTRANS_X] = dx + e;
		values[Matrix.MSKEW_Y] = c;
		values[Matrix.MSCALE_Y] = d;
		values[Matrix.MTRANS_Y] = dy + f;
		values[Matrix.MPERSP_0] = 0;
		values[Matrix.MPERSP_1] = 0;
		values[Matrix.MPERSP_2] = 1;
		matrix.setValues(values);
		srcRect.set(x_src, y_src, x_src + width, y_src + height);
		rectF.set(0, 0, width, height);
		canvas.save();
		canvas.concat(matrix);
		canvas.drawBitmap(bitmapOf(src), srcRect, rectF, imagePaint);
		canvas.restore();
	}

	@Override
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		if (width < 0 || height < 0) {
			return;
		}
		x += transX;
		y += transY;
		rectF.set(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f);
		canvas.drawRoundRect(rectF, arcWidth / 2f, arcHeight / 2f, strokePaint);
	}

	@Override
	public void drawString(String str, int x, int y, int anchor) {
		x = alignX(x + transX, font.stringWidth(str), anchor);
		y += transY;
		int baseline;
		if ((anchor & BOTTOM) != 0) {
			baseline = y - font.getHeight() + font.getBaselinePosition();
		} else if ((anchor & VCENTER) != 0) {
			baseline = y - font.getHeight() / 2 + font.getBaselinePosition();
		} else if ((anchor & BASELINE) != 0) {
			baseline = y;
		} else {
			baseline = y + font.getBaselinePosition();
		}
		canvas.drawText(str, x, baseline, textPaint);
	}

	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		if (width <= 0 || height <= 0) {
			return;
		}
		x += transX;
		y += transY;
		rectF.set(x, y, x + width, y + height);
		arc(startAngle, arcAngle, true, fillPaint);
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		x += transX;
		y += transY;
		canvas.drawRect(x, y, x + width, y + height, fillPaint);
	}

	@Override
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		if (width <= 0 || height <= 0) {
			return;
		}
		x += transX;
		y += transY;
		rectF.set(x, y, x + width, y + height);
		canvas.drawRoundRect(rectF, arcWidth / 2f, arcHeight / 2f, fillPaint);
	}

	@Override
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		path.reset();
		path.moveTo(x1 + transX, y1 + transY);
		path.lineTo(x2 + transX, y2 + transY);
		path.lineTo(x3 + transX, y3 + transY);
		path.close();
		canvas.drawPath(path, fillPaint);
	}

	@Override
	public int getClipHeight() {
		return clipHeight;
	}

	@Override
	public int getClipWidth() {
		return clipWidth;
	}

	@Override
	public int getClipX() {
		return clipX - transX;
	}

	@Override
	public int getClipY() {
		return clipY - transY;
	}

	@Override
	public void resetGraphics() {
		transX = 0;
		transY = 0;
		setClip(0, 0, bitmap.getWidth(), bitmap.getHeight());
		setColor(0x000000);
		setFont(Font.getDefaultFont());
	}

	@Override
	public void setClip(int x, int y, int width, int height) {
		int x1 = Math.max(x + transX, 0);
		int y1 = Math.max(y + transY, 0);
		int x2 = Math.min(x + transX + width, bitmap.getWidth());
		int y2 = Math.min(y + transY + height, bitmap.getHeight());
		clipX = x1;
		clipY = y1;
		clipWidth = Math.max(x2 - x1, 0);
		clipHeight = Math.max(y2 - y1, 0);
		canvas.restore();
		canvas.save();
		canvas.clipRect(clipX, clipY, clipX + clipWidth, clipY + clipHeight);
	}

	/**
	 * The top byte is ignored: MIDP colours are always opaque.
	 */
	@Override
	public void setColor(int RGB) {
		int color = 0xFF000000 | RGB;
		fillPaint.setColor(color);
		strokePaint.setColor(color);
		textPaint.setColor(color);
	}

	/**
	 * null selects the default font.
	 */
	@Override
	public void setFont(Font font) {
		this.font = font == null ? Font.getDefaultFont() : font;
		textPaint.setTypeface(this.font.getPaint().getTypeface());
		textPaint.setTextSize(this.font.getPaint().getTextSize());
	}

	@Override
	public void translate(int x, int y) {
		transX += x;
		transY += y;
	}

}
