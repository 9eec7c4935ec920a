package org.briviro.plugin.device.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A mutable image over its own ARGB_8888 bitmap, so getRGB gives back exactly the colours drawn.
 */
public class AndroidMutableImage extends Image {

	private final Bitmap bitmap;

	/**
	 * Without alpha the image starts opaque white, as MIDP wants; with alpha it starts
	 * transparent. format is not used.
	 */
	public AndroidMutableImage(int width, int height, boolean alpha, int format) {
		bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		bitmap.eraseColor(alpha ? Color.TRANSPARENT : Color.WHITE);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public Graphics getGraphics() {
		return new AndroidDisplayGraphics(bitmap);
	}

	@Override
	public int getHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width,
			int height) {
		bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}

	@Override
	public int getWidth() {
		return bitmap.getWidth();
	}

	@Override
	public boolean isMutable() {
		return true;
	}

}
