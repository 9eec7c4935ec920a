package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.briviro.plugin.device.util.AndroidFontManager;

/**
 * A system font. The pixel size of SIZE_SMALL, SIZE_MEDIUM and SIZE_LARGE comes from
 * AndroidFontManager, which the device properties may set.
 */
public final class Font {

	public static final int FACE_SYSTEM = 0;

	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_BOLD = 1;

	public static final int SIZE_SMALL = 8;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_LARGE = 16;

	private static Font defaultFont;

	/**
	 * Measures text and gives the device graphics its typeface and text size.
	 */
	private final Paint paint;
	private final int height;
	private final int baseline;

	private Font(int style, int size) {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface((style & STYLE_BOLD) != 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		paint.setTextSize(size == SIZE_SMALL ? AndroidFontManager.SIZE_SMALL
				: size == SIZE_LARGE ? AndroidFontManager.SIZE_LARGE : AndroidFontManager.SIZE_MEDIUM);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		height = fm.descent - fm.ascent;
		baseline = -fm.ascent;
	}

	public static Font getDefaultFont() {
		if (defaultFont == null) {
			defaultFont = new Font(STYLE_PLAIN, SIZE_MEDIUM);
		}
		return defaultFont;
	}

	/**
	 * Only the bold bit of style is shown; every face looks the same.
	 */
	public static Font getFont(int face, int style, int size) {
		return new Font(style, size);
	}

	/**
	 * Distance in pixels from the top of the text to its baseline.
	 */
	public int getBaselinePosition() {
		return baseline;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Not in MIDP: the Paint that holds this font's typeface and text size. Do not change it.
	 */
	public Paint getPaint() {
		return paint;
	}

	public int stringWidth(String str) {
		return Math.round(paint.measureText(str));
	}

}
