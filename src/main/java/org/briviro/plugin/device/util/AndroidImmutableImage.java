package org.briviro.plugin.device.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image that cannot be drawn into.
 */
public class AndroidImmutableImage extends Image {

	private final Bitmap bitmap;

	public AndroidImmutableImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Takes a copy, so later drawing into the mutable image does not change this one.
	 */
	public AndroidImmutableImage(AndroidMutableImage image) {
		this.bitmap = image.getBitmap().copy(Config.ARGB_8888, false);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public Graphics getGraphics() {
		throw new IllegalStateException("Image is immutable");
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
		return false;
	}

}
