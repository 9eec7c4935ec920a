package javax.microedition.lcdui;

import org.briviro.core.DeviceManager;

/**
 * The device makes every image: AndroidMutableImage when isMutable() is true, otherwise
 * AndroidImmutableImage. The runtime casts by isMutable(), so no other subclass may exist.
 */
public abstract class Image {

	public static Image createImage(int width, int height) {
		// A new mutable image is opaque white. The format argument is not used by the device.
		return DeviceManager.device.createImage(width, height, false, 0);
	}

	public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
		return DeviceManager.device.createImage(imageData, imageOffset, imageLength);
	}

	public static Image createImage(Image image, int x, int y, int width, int height,
			int transform) {
		return DeviceManager.device.createImage(image, x, y, width, height, transform);
	}

	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		return DeviceManager.device.createRGBImage(rgb, width, height, processAlpha);
	}

	/**
	 * Each call returns a new Graphics in the start state that draws into this image.
	 * 
	 * @throws IllegalStateException for an immutable image
	 */
	public abstract Graphics getGraphics();

	public abstract int getHeight();

	/**
	 * Copies ARGB pixels of the area (x, y, width, height) into rgbData, row by row from offset,
	 * scanlength apart.
	 */
	public abstract void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width,
			int height);

	public abstract int getWidth();

	public abstract boolean isMutable();

}
