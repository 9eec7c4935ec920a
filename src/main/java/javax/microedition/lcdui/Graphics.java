package javax.microedition.lcdui;

/**
 * MIDP drawing context. Coordinates are relative to the current translation, and so is the clip.
 * The device's implementation is org.briviro.plugin.device.util.AndroidDisplayGraphics.
 */
public abstract class Graphics {

	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	public abstract void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle);

	public abstract void drawImage(Image img, int x, int y, int anchor);

	public abstract void drawLine(int x1, int y1, int x2, int y2);

	public abstract void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width,
			int height, boolean processAlpha);

	public abstract void drawRect(int x, int y, int width, int height);

	public abstract void drawRegion(Image src, int x_src, int y_src, int width, int height,
			int transform, int x_dest, int y_dest, int anchor);

	public abstract void drawRoundRect(int x, int y, int width, int height, int arcWidth,
			int arcHeight);

	public abstract void drawString(String str, int x, int y, int anchor);

	public abstract void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle);

	public abstract void fillRect(int x, int y, int width, int height);

	public abstract void fillRoundRect(int x, int y, int width, int height, int arcWidth,
			int arcHeight);

	public abstract void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);

	public abstract int getClipHeight();

	public abstract int getClipWidth();

	public abstract int getClipX();

	public abstract int getClipY();

	/**
	 * Not in MIDP: restores the start state (no translation, clip over the whole target, black, the
	 * default font). Display calls it before every paint.
	 */
	public abstract void resetGraphics();

	public abstract void setClip(int x, int y, int width, int height);

	public abstract void setColor(int RGB);

	public abstract void setFont(Font font);

	public abstract void translate(int x, int y);

}
