/*
 * Static helpers for a MIDP game, in four groups. Array helpers grow or shrink primitive and
 * string arrays by copying. Parsers pull numbers and strings out of CRLF-separated text, using
 * start/end markers, "key=value" lines and separator characters. Geometry and drawing helpers
 * handle box and segment tests, angles and speed vectors, sprite-sheet frames, digit strips,
 * outlined text and translucent shapes. Resource loaders resolve a name across .png/.gf and
 * .txt/.bin variants, a "/pub/" folder and the Package store, undo a byte key on the result, and
 * record existence lookups in two shared static vectors. Typical text flow is readUTFFile, then
 * getSubString and splitStr, then str2int and its relatives.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.briviro.core.DeviceManager;

/**
 * Holds no instance state; every member is static, so the caches and fonts below are shared by all
 * callers.
 */
public class Tools {
	/**
	 * Names that fileExist has confirmed as readable resources. The vector is created lazily on
	 * first use and is never cleared, so a later change to resources is not seen.
	 */
	public static Vector	existFileNameVC;
	/**
	 * Names that fileExist found missing. Like the positive list, it is filled lazily and
	 * consulted before any new resource lookup.
	 */
	public static Vector	notExistFileNameVC;
	public static Object	obj				= new Object();
	/**
	 * Small plain system font; splitStringByWidth measures line widths with it, so wrapping
	 * follows this font and not whatever font a Graphics currently uses.
	 */
	public final static Font	myFont			= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public final static Font	myLargeFont		= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	/**
	 * Pixel width of one sample glyph in myFont, narrowed to short, for laying out fixed-width
	 * text.
	 */
	public final static short	FONT_W				= (short) myFont.stringWidth("宲");
	/**
	 * Line height of myFont; it is not final, so callers may adjust row spacing at run time.
	 */
	public static short			FONT_ROW_SPACE	= (short) myFont.getHeight();
	/**
	 * Key bytes that decryptBinBytes subtracts, cycling through the array, from .bin text data.
	 */
	public final static byte[]	binkey			= { 0 };
	private static Hashtable imgHashtable = new Hashtable();
	/**
	 * Key bytes that getEncryptImageBytes adds to every tenth byte of .gf image data, cycling
	 * through the array.
	 */
	private final static byte[] gfkey = new byte[] { 0 };

	/**
	 * Fixed 16-byte prefix that getEncryptImageBytes writes in front of the stored .gf body before
	 * the bytes reach Image.createImage; its length must stay 16 to match the offset used there.
	 */
	private final static byte[] PNGHEAD = new byte[]
	                                               { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n', 0, 0, 0, 0x0D, 'I', 'H', 'D', 'R' };

	/**
	 * Pads on the left by repeating prefix length times and keeping the rightmost length
	 * characters; addPrefix("7","0",3) builds "0007" and returns "007".
	 */
	public final static String addPrefix(String s, String prefix, int length) {
		String str = copy(prefix, length);
		return right(str + s, length);
	}

	/**
	 * Each addTo* method returns a new array one element longer with add at the end. A null input
	 * yields a one-element array, and the old array is never modified.
	 */
	public final static boolean[] addToBooleanArr(boolean[] oldarr, boolean add) {
		boolean[] newarr;
		if (oldarr == null) {
			newarr = new boolean[] { add };
		} else {
			newarr = new boolean[oldarr.length + 1];
			System.arraycopy(oldarr, 0, newarr, 0, oldarr.length);
			newarr[newarr.length - 1] = add;
		}
		return newarr;
	}

	/**
	 * Stores add narrowed to a byte, so 300 is kept as 44.
	 */
	public final static byte[] addToByteArr(byte[] oldarr, int add) {
		byte[] newarr;
		if (oldarr == null) {
			newarr = new byte[] { (byte) add };
		} else {
			newarr = new byte[oldarr.length + 1];
			System.arraycopy(oldarr, 0, newarr, 0, oldarr.length);
			newarr[newarr.length - 1] = (byte) add;
		}
		return newarr;
	}

	/**
	 * Only the outer array is copied; the inner arrays, including add, are shared by reference.
	 */
	public final static byte[][] addToByteArr2(byte[][] oldarr, byte[] add) {
		byte[][] newarr;
		if (oldarr == null) {
			newarr = new byte[][] { add };
		} else {
			newarr = new byte[oldarr.length + 1][];
			System.arraycopy(oldarr, 0, newarr, 0, oldarr.length);
			newarr[newarr.length - 1] = add;
		}
		return newarr;
	}

	public final static int[] addToIntArr(int[] oldarr, int add) {
		int[] newarr;
		if (oldarr == null) {
			newarr = new int[] { add };
		} else {
			newarr = new int[oldarr.length + 1];
			System.arraycopy(oldarr, 0, newarr, 0, oldarr.length);
			newarr[newarr.length - 1] = add;
		}
		return newarr;
	}

	public final static int[][] addToIntArr2(int[][] oldarr, int[] add) {
		int[][] newarr;
		if (oldarr == null) {
			newarr = new int[][] { add };
		} else {
			newarr = new int[oldarr.length + 1][];
			System.arraycopy(oldarr, 0, newarr, 0, oldarr.length);
			newarr[newarr.length - 1] = add;
		}
		return newarr;
	}

	public final static long[][] addToLongArr2(long[][] oldarr, long[] add) {
		long[][] newarr;
		if (oldarr == null) {
			newarr = new long[][] { add };
		} else {
			newarr = new long[oldarr.length + 1][];
			System.arraycopy(oldarr, 0, newarr, 0, oldarr.length);
			newarr[newarr.length - 1] = add;
		}

		return newarr;
	}

	/**
	 * The int argument is narrowed to short before being stored.
	 */
	public final static short[] addToShortArr(short[] oldarr, int add) {
		short[] newarr;
		if (oldarr == null) {
			newarr = new short[] { (short) add };
		} else {
			newarr = new short[oldarr.length + 1];
			System.arraycopy(oldarr, 0, newarr, 0, oldarr.length);
			newarr[newarr.length - 1] = (short) add;
		}
		return newarr;
	}

	/**
	 * Concatenates two arrays. A null add returns oldarr itself, not a copy, while a null oldarr
	 * returns a fresh copy of add.
	 */
	public static short[] addToShortArr(short[] oldarr, short[] add) {
		short[] newarr;
		if (add != null) {
			if (oldarr == null) {
				newarr = new short[add.length];
				System.arraycopy(add, 0, newarr, 0, add.length);
			} else {
				newarr = new short[oldarr.length + add.length];
				System.arraycopy(oldarr, 0, newarr, 0, oldarr.length);
				System.arraycopy(add, 0, newarr, oldarr.length, add.length);
			}
		} else {
			newarr = oldarr;
		}
		return newarr;
	}

	public final static short[][] addToShortArr2(short[][] oldarr, short[] add) {
		short[][] newarr;
		if (oldarr == null) {
			newarr = new short[][] { add };
		} else {
			newarr = new short[oldarr.length + 1][];
			System.arraycopy(oldarr, 0, newarr, 0, oldarr.length);
			newarr[newarr.length - 1] = add;
		}
		return newarr;
	}

	public final static String[] addToStrArr(String[] oldarr, String add) {
		String[] newarr;
		if (oldarr == null) {
			newarr = new String[] { add };
		} else {
			newarr = new String[oldarr.length + 1];
			System.arraycopy(oldarr, 0, newarr, 0, oldarr.length);
			newarr[newarr.length - 1] = add;
		}
		return newarr;
	}

	public final static String[][] addToStrArr2(String[][] oldarr, String[] add) {
		String[][] newarr;
		if (oldarr == null) {
			newarr = new String[][] { add };
		} else {
			newarr = new String[oldarr.length + 1][];
			System.arraycopy(oldarr, 0, newarr, 0, oldarr.length);
			newarr[newarr.length - 1] = add;
		}
		return newarr;
	}

	/**
	 * Joins the byte values with commas, e.g. {1,-2} becomes "1,-2"; a null or empty array gives
	 * "".
	 */
	public final static String byteArr2Str(byte[] b) {
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; b != null && i < b.length; i++) {
			if (i > 0)
				sb.append(",");
			sb.append(b[i]);
		}
		return sb.toString();
	}

	/**
	 * Boxes are x, y, width, height. The inequalities are strict, so boxes that only share an edge
	 * do not count: (0,0,10,10) and (10,0,5,5) fail at 10 < 10.
	 */
	public final static boolean checkBoxInter(int box1X, int box1Y, int box1W, int box1H, int box2X, int box2Y, int box2W, int box2H) {
		return (box2X < box1X + box1W && box2Y < box1Y + box1H && box2X + box2W > box1X && box2Y + box2H > box1Y);
	}

	/**
	 * Each array holds boxes as flat groups of x,y,w,h. The method returns true as soon as any box
	 * of box1 overlaps any box of box2 under the same strict test as above.
	 */
	public final static boolean checkBoxInter(short[] box1, short[] box2) {
		if (box1 == null || box2 == null) {
			return false;
		}
		// The length-3 bound stops before a trailing group of fewer than four values, so an
		// incomplete box is ignored.
		for (int j = 0; j < box1.length - 3; j += 4) {
			for (int k = 0; k < box2.length - 3; k += 4) {
				if (box2[k] < box1[j] + box1[j + 2] && box2[k + 1] < box1[j + 1] + box1[j + 3] && box2[k] + box2[k + 2] > box1[j]
				                                                                               && box2[k + 1] + box2[k + 3] > box1[j + 1])
					return true;
			}
		}
		return false;
	}

	/**
	 * 检测线段(ax,ay)-(bx,by)是否和线段(cx,cy)-(dx,dy)相交
	 */
	public static boolean checkLineInter(int ax, int ay, int bx, int by, int cx, int cy, int dx, int dy) {
		// Test whether segment a-b intersects segment c-d.
		int ab1 = direction(cx, cy, dx, dy, ax, ay);
		// Each direction value is a cross product whose sign tells on which side of the other
		// segment's line a point lies; zero means the point is collinear with that line.
		int ab2 = direction(cx, cy, dx, dy, bx, by);
		int cd1 = direction(ax, ay, bx, by, cx, cy);
		int cd2 = direction(ax, ay, bx, by, dx, dy);
		// Opposite signs on both pairs mean a proper crossing. For a(0,0) b(4,4) c(0,4) d(4,0) the
		// pairs are 16 and -16, then -16 and 16, both products negative, so the segments cross at
		// (2,2).
		if (ab1 * ab2 < 0 && cd1 * cd2 < 0)
			return true;
		else if (ab1 == 0 && onSegment(cx, cy, dx, dy, ax, ay)) // a on c-d
			return true;
		else if (ab2 == 0 && onSegment(cx, cy, dx, dy, bx, by)) // b on c-d
			return true;
		else if (cd1 == 0 && onSegment(ax, ay, bx, by, cx, cy)) // c on a-b
			return true;
		else if (cd2 == 0 && onSegment(ax, ay, bx, by, dx, dy)) // d on a-b
			return true;
		return false;
	}

	/**
	 * 检测一条线段是否和一组矩形集合有交点
	 * 
	 * @param x
	 *             线段起点
	 * @param y
	 *             线段起点
	 * @param movex
	 *             移动后的点,用于同x,y组成线段
	 * @param movey
	 *             移动后的点,用于同x,y组成线段
	 * @param rects
	 *             矩形集合
	 * 
	 * @return true如果有交点,false如果没有交点
	 */
	public static boolean checkLineRectInter(int x, int y, int movex, int movey, short[] rects) {
		// Rectangles are flat groups of x,y,w,h. Only crossings with the four edges count, so a
		// segment lying wholly inside a rectangle without touching an edge returns false.
		for (int j = 0; rects != null && j < rects.length - 3; j += 4) {
			// Tests the top edge here, then the left, right and bottom edges, and returns on the
			// first hit.
			if (checkLineInter(x, y, movex, movey, rects[j], rects[j + 1], rects[j] + rects[j + 2], rects[j + 1]))
				return true;
			if (checkLineInter(x, y, movex, movey, rects[j], rects[j + 1], rects[j], rects[j + 1] + rects[j + 3]))
				return true;
			if (checkLineInter(x, y, movex, movey, rects[j] + rects[j + 2], rects[j + 1], rects[j] + rects[j + 2], rects[j + 1] + rects[j + 3]))
				return true;
			if (checkLineInter(x, y, movex, movey, rects[j], rects[j + 1] + rects[j + 3], rects[j] + rects[j + 2], rects[j + 1] + rects[j + 3]))
				return true;
		}
		return false;
	}

	/**
	 * 比较两个文件名是否相同，png文件当作gf文件处理，txt文件当作bin文件处理。
	 */
	public static boolean compareFilename(String fn1, String fn2) {
		// Either name null gives false, even when both are null.
		if (fn1 == null || fn2 == null)
			return false;
		// Both names are mapped onto the packed extensions before the exact, case-sensitive
		// compare, so "a/b.png" equals "a/b.gf" and "x.txt" equals "x.bin".
		if (fn1.endsWith(".png")) {
			fn1 = fn1.substring(0, fn1.lastIndexOf('.')) + ".gf";
		}
		if (fn1.endsWith(".txt")) {
			fn1 = fn1.substring(0, fn1.lastIndexOf('.')) + ".bin";
		}
		if (fn2.endsWith(".png")) {
			fn2 = fn2.substring(0, fn2.lastIndexOf('.')) + ".gf";
		}
		if (fn2.endsWith(".txt")) {
			fn2 = fn2.substring(0, fn2.lastIndexOf('.')) + ".bin";
		}
		return fn1.equals(fn2);
	}

	/**
	 * Repeats s l times; l of zero or less gives "", and a null s appends "null" each time.
	 */
	public final static String copy(String s, int l) {
		StringBuffer sb = new StringBuffer("");
		if (l >= 0) {
			for (int i = 1; i <= l; i++) {
				sb.append(s);
			}
		}
		return sb.toString();
	}

	/**
	 * 向量叉积
	 */
	private static int crossProduct(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3) {
		// Cross product of vector P0->P1 with vector P2->P3; its sign gives the turn from the
		// first vector to the second.
		return (x1 - x0) * (y3 - y2) - (x3 - x2) * (y1 - y0);
	}

	/**
	 * Decodes .bin text in place: key byte j is subtracted from data byte i, and j wraps to 0
	 * after the last key byte, so a two-byte key hits data bytes 0,2,4 with key[0] and 1,3,5 with
	 * key[1].
	 */
	public static void decryptBinBytes(byte[] obj) {
		if (binkey != null) {
			int j = 0;
			for (int i = 0; i < obj.length; i++) {
				// The byte cast wraps modulo 256, so the subtraction never fails on overflow.
				obj[i] = (byte) (obj[i] - binkey[j]);
				if (j < binkey.length - 1) {
					j++;
				} else {
					j = 0;
				}
			}
		} else {
			for (int i = 0; i < obj.length; i++) {
				obj[i] = (byte) (obj[i] + 10);
			}
		}
	}

	/**
	 * 返回向量P0P2与向量P0P1的叉积，其符号表示方向，0表示共线
	 */
	private static int direction(int x0, int y0, int x1, int y1, int x2, int y2) {
		// Passing P2 as the start of the second vector gives (P2-P0)x(P1-P2), which equals
		// (P2-P0)x(P1-P0) because the (P2-P0)x(P2-P0) term is zero.
		return crossProduct(x0, y0, x2, y2, x2, y2, x1, y1);
	}

	/**
	 * Takes a centre and two radii and converts them into the bounding box that Graphics.drawArc
	 * expects; the colour stays set on g afterwards.
	 */
	public final static void drawArc(Graphics g, int color, int x, int y, int xRadius, int yRadius, int startAngle, int arcAngle) {
		g.setColor(color);
		g.drawArc(x - xRadius, y - yRadius, xRadius * 2, yRadius * 2, startAngle, arcAngle);
	}

	public static void drawCircle(Graphics g, int x, int y, int radius) {
		// Draws a full 360-degree outline from a bounding box 2*radius wide.
		g.drawArc(x - radius - 1, y - radius - 1, 2 * radius, 2 * radius, 0, 360);
	}

	/**
	 * 将 gf 或者 png 图片按照指定帧大小切成片段。 注意方法中 i 是逐行从零递增计算。
	 */
	public final static void drawClipImg(Graphics g, javax.microedition.lcdui.Image img, int w, int h, int i, int x, int y, int anchor) {
		// Same as the full form with no transform.
		drawClipImg(g, img, w, h, i, x, y, anchor, 0);
	}

	/**
	 * 将 gf 或者 png 图片按照指定帧大小切成片段。 注意方法中 i 是逐行从零递增计算。
	 */
	public final static void drawClipImg(Graphics g, javax.microedition.lcdui.Image img, int w, int h, int i, int x, int y, int anchor,
			int transform) {
		// Frames are numbered row by row. In a 64x32 sheet of 16x16 frames there are 4 frames per
		// row and 2 rows, so i=5 gives row 1, column 1 and the source region starts at (16,16).
		try {
			int xpos = 0, ypos = 0;
			// get pixel size
			int im_width = img.getWidth();
			int im_height = img.getHeight();
			// Despite their names, num_of_row is the count of frames across one row and num_of_col
			// the count of frame rows.
			int num_of_row = im_width / w;
			int num_of_col = im_height / h;
			int r = i / num_of_row; // src row position
			int c = i % num_of_row; // src col position
			// An index past the last full frame draws nothing; i=8 in the example above gives row
			// 2 and returns.
			if (r >= num_of_col) {
				return;
			}
			if (c >= num_of_row) {
				return;
			}
			// clip image
			xpos = c * w;
			ypos = r * h;
			// Any exception is swallowed and nothing is drawn. That includes division by zero when
			// a frame is wider than the image.
			g.drawRegion(img, xpos, ypos, w, h, transform, x, y, anchor);
		} catch (Exception e) {
		}
	}

	/**
	 * 绘制图像数组中的第 i 张图像。
	 */
	private final static void drawClipImg(Graphics g, javax.microedition.lcdui.Image[] img, int i, int x, int y, int anchor) {
		// Draws img[i] whole; a bad index or null image is swallowed rather than thrown.
		try {
			g.drawImage(img[i], x, y, anchor);
		} catch (Exception e) {
		}
	}

	/**
	 * Draws the text four times in the shadow colour, shifted one pixel up, down, left and right,
	 * then once in the font colour on top. The last draw must come after the others or the outline
	 * would cover it.
	 */
	public final static void drawFontWithShadow(Graphics g, String str, int x, int y, int fontColor, int shadowColor, int anchor) {
		g.setColor(shadowColor);
		g.drawString(str, x, y - 1, anchor);
		g.drawString(str, x, y + 1, anchor);
		g.drawString(str, x - 1, y, anchor);
		g.drawString(str, x + 1, y, anchor);
		g.setColor(fontColor);
		g.drawString(str, x, y, anchor);
	}

	public final static void drawFontWithShadow2(Graphics g, String str, int x, int y, int fontColor, int shadowColor, int anchor) {
		// Behaves exactly like drawFontWithShadow.
		drawFontWithShadow(g, str, x, y, fontColor, shadowColor, anchor);
	}

	/**
	 * 绘制数字图像
	 */
	public final static void drawNumberImage(Graphics o_g, int num, int x, int y, javax.microedition.lcdui.Image img_num, int wi, int he, int anchor) {
		// Same as the full form with no character spacing and no zero padding.
		drawNumberImage(o_g, num, x, y, img_num, wi, he, 0, 0, anchor);

	}

	/**
	 * 绘制数字图像
	 * 
	 * @param char_spc
	 *             字符间距
	 * @param next_to_bit
	 *             最小位数，不足时在前面补零
	 */
	public final static void drawNumberImage(Graphics o_g, int num, int x, int y, javax.microedition.lcdui.Image img_num, int wi, int he,
			int char_spc, int next_to_bit, int anchor) {
		// The image must hold digit glyphs 0 to 9 side by side, each wi wide, with a minus glyph
		// as the eleventh cell at x = 10*wi.
		String ns = String.valueOf(num);

		// 将数字转换成字符串，根据最小位数，在前面补零。例如：1转换成001
		if (next_to_bit > 1 && ns.length() < next_to_bit) {
			// Zero padding goes before any minus sign, so -5 with a minimum of 4 digits becomes
			// "00-5".
			String mark = copy("0", next_to_bit - ns.length());
			ns = mark + ns;
		}

		int row = y;
		// For centring, x moves left by half of the digit count times the step. getNumberLength
		// counts the unpadded number, including its minus sign.
		if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
			x = x - getNumberLength(num) * (wi + char_spc) / 2;
		}

		int strInt = 0;
		for (int i = 0; i < ns.length(); i++) {
			// Subtracting '0' maps digits to 0..9, and '-' maps to -3 because its code is three
			// below '0'.
			strInt = (byte) (ns.charAt(i) - 48);
			if (strInt >= 0 && strInt <= 9) {
				if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
					// Left anchoring steps rightward; num=42, wi=8, char_spc=2, x=10 puts '4' at
					// 10 and '2' at 20.
					o_g.drawRegion(img_num, strInt * wi, 0, wi, he, 0, x + i * (wi + char_spc), row, anchor);
				} else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
					// Right anchoring keeps the anchor, so the last glyph's right edge sits on x
					// and earlier glyphs step left by wi+char_spc each.
					o_g.drawRegion(img_num, strInt * wi, 0, wi, he, 0, x - (ns.length() - i - 1) * (wi + char_spc), row, anchor);
				} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
					// After the shift for centring, each glyph is drawn left-anchored, keeping
					// only the vertical bits of the caller's anchor.
					o_g.drawRegion(img_num, strInt * wi, 0, wi, he, 0, x + i * (wi + char_spc), row,
							anchor & (Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM) | Graphics.LEFT);
				}
			} else if (strInt == -3) {
				if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
					// The minus sign uses the eleventh cell of the strip, placed by the same three
					// anchoring rules as digits.
					o_g.drawRegion(img_num, wi * 10, 0, wi, he, 0, x + i * (wi + char_spc), row, anchor);
				} else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
					o_g.drawRegion(img_num, wi * 10, 0, wi, he, 0, x - (ns.length() - i - 1) * (wi + char_spc), row, anchor);
				} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
					o_g.drawRegion(img_num, wi * 10, 0, wi, he, 0, x + i * (wi + char_spc), row,
							anchor & (Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM) | Graphics.LEFT);
				}
			}
		}
	}

	/**
	 * 绘制数字图像
	 */
	private final static void drawNumberImage(Graphics o_g, int num, int x, int y, javax.microedition.lcdui.Image[] img_num, int wi, int he,
			int anchor) {
		// Array form: img_num[0..9] are digit images and img_num[10] is the minus sign.
		drawNumberImage(o_g, num, x, y, img_num, wi, he, 0, 0, anchor);

	}

	/**
	 * 绘制数字图像
	 * 
	 * @param char_spc
	 *             字符间距
	 * @param next_to_bit
	 *             最小位数，不足时在前面补零
	 */
	private final static void drawNumberImage(Graphics o_g, int num, int x, int y, javax.microedition.lcdui.Image[] img_num, int wi, int he,
			int char_spc, int next_to_bit, int anchor) {
		String ns = String.valueOf(num);

		// 将数字转换成字符串，根据最小位数，在前面补零。例如：1转换成001
		if (next_to_bit > 1 && ns.length() < next_to_bit) {
			String mark = copy("0", next_to_bit - ns.length());
			ns = mark + ns;
		}

		int row = y;
		int strInt = 0;
		// Only the vertical part of anchor is kept; every glyph is then drawn left-anchored at a
		// computed x.
		int alignment = anchor & (Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM);

		for (int i = 0; i < ns.length(); i++) {
			strInt = (byte) (ns.charAt(i) - 48);
			if (strInt >= 0 && strInt <= 9) {
				if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
					o_g.drawImage(img_num[strInt], x + i * (wi + char_spc), row, alignment | Graphics.LEFT);
				} else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
					// With right anchoring the offset is (length - i) steps, so the last glyph
					// starts one full step left of x.
					o_g.drawImage(img_num[strInt], x - (ns.length() - i) * (wi + char_spc), row, alignment | Graphics.LEFT);
				} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
					// Centring shifts every glyph left by half the padded string's total step
					// width.
					o_g.drawImage(img_num[strInt], x + i * (wi + char_spc) - ns.length() * (wi + char_spc) / 2, row, alignment | Graphics.LEFT);
				}
			} else if (strInt == -3) {
				if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
					o_g.drawImage(img_num[10], x + i * (wi + char_spc), row, alignment | Graphics.LEFT);
				} else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
					o_g.drawImage(img_num[10], x - (ns.length() - i) * (wi + char_spc), row, alignment | Graphics.LEFT);
				} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
					o_g.drawImage(img_num[10], x + i * (wi + char_spc) - ns.length() * (wi + char_spc) / 2, row, alignment | Graphics.LEFT);
				}
			}
		}
	}

	/**
	 * 绘制字图像，字图像通过gf图片里面每个字占一帧顺序组合而成。顺序从0开始递增。
	 * 
	 * @param chars
	 *             绘制的字的编号，从1开始，对应第 chars[i]-1 帧
	 */
	public final static void drawWord(Graphics o_g, javax.microedition.lcdui.Image img, int wi, int he, short[] chars, int x, int y,
			int char_spc, int anchor) {

		// Nothing is drawn for a null chars array.
		for (int i = 0; chars != null && i < chars.length; i++) {
			if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
				drawClipImg(o_g, img, wi, he, chars[i] - 1, x + i * (wi + char_spc), y, anchor);
			} else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
				drawClipImg(o_g, img, wi, he, chars[i] - 1, x - (chars.length - 1 - i) * (wi + char_spc), y, anchor);
			} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
				// Centring takes total width n*wi + (n-1)*char_spc and starts at its left end plus
				// half a glyph. With 3 glyphs, wi=10 and spacing 2 the centres are x-12, x and
				// x+12, each drawn with the caller's anchor.
				drawClipImg(o_g, img, wi, he, chars[i] - 1, x - (chars.length * wi + (chars.length - 1) * char_spc) / 2 + wi / 2 + i
						* (wi + char_spc), y, anchor);
			}
		}

	}

	/**
	 * Null names are reported missing.
	 */
	public final static boolean fileExist(String fn) {
		if (fn == null)
			return false;
		// A hit in the Package store returns at once and is not recorded in either cache.
		if (Package.fileNameExist(fn))
			return true;
		// The caches are built on first use so they exist before contains is called on them.
		if (existFileNameVC == null) {
			existFileNameVC = new Vector();
		}
		if (notExistFileNameVC == null) {
			notExistFileNameVC = new Vector();
		}
		if (existFileNameVC.contains(fn))
			return true;
		if (notExistFileNameVC.contains(fn))
			return false;
		InputStream is = null;
		try {
			is = DeviceManager.device.getResourceAsStream(fn);
			// The first lookup records the answer for this name, so later calls skip opening the
			// resource again.
			if (is == null) {
				notExistFileNameVC.addElement(fn);
				return false;
			} else {
				existFileNameVC.addElement(fn);
				return true;
			}
		} catch (Exception e) {
			// An exception during lookup reports the file as missing but records nothing, so the
			// lookup is tried again next time.
			return false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * In debug mode both the named file and its .png/.gf twin are accepted, each checked as a
	 * resource and in Package. In release mode a .png name is first turned into .gf, because only
	 * .gf files are looked up.
	 */
	public final static boolean fileExistEx(String fn) {
		if (Config.alowDebug) {
			String fn2 = null;
			// A name ending in neither extension leaves fn2 null, and fileExist treats null as
			// missing.
			if (fn.endsWith(".png")) {
				fn2 = fn.substring(0, fn.length() - 4) + ".gf";
			}
			if (fn.endsWith(".gf")) {
				fn2 = fn.substring(0, fn.length() - 3) + ".png";
			}
			if (Tools.fileExist(fn) || Tools.fileExist(fn2)) {
				return true;
			} else if (Package.fileNameExist(fn) || Package.fileNameExist(fn2)) {
				return true;
			}
		} else {
			if (fn.endsWith(".png")) {
				fn = fn.substring(0, fn.length() - 4) + ".gf";
			}
			if (Tools.fileExist(fn))
				return true;
			else if (Package.fileNameExist(fn))
				return true;
		}
		return false;
	}

	public static void fillCircle(Graphics g, int x, int y, int radius) {
		g.fillArc(x - radius, y - radius, 2 * radius, 2 * radius, 0, 360);
	}

	/**
	 * Returns a w x h image filled with one colour. alpha is a percentage from 0 to 100; any other
	 * value prints a message and returns null.
	 */
	public static javax.microedition.lcdui.Image getAlphaRectImg(int w, int h, int color, int alpha) {
		if (alpha <= 100 && alpha >= 0) {
			// The percentage is scaled to 0..255 with integer division, so 50 becomes 127.
			alpha = alpha * 255 / 100;
		} else {
			System.out.println("透明度参数错误！ alpha=" + alpha);
			return null;
		}
		int[] rgb = new int[w * h];
		for (int i = 0; i < rgb.length; i++) {
			// With Config.alphaFill off, the pixels are fully opaque and alpha has no effect.
			if(Config.alphaFill){
				rgb[i] = (alpha << 24) + color;
			}else{
				rgb[i] = 0xff000000 + color;
			}
		}
		// processAlpha is true so the top byte of each pixel is honoured as its alpha.
		return javax.microedition.lcdui.Image.createRGBImage(rgb, w, h, true);
	}

	/**
	 * 
	 * @param r0
	 *             内圆半径
	 * @param r1
	 *             外圆半径
	 * @param color
	 * @param alpha
	 *             0---100
	 * @return
	 */
	public static javax.microedition.lcdui.Image getAlphaRingImg(int r0, int r1, int color, int alpha) {
		// Builds a 2*r1 square image with a translucent ring between radius r0 and r1 and
		// transparent pixels elsewhere. alpha follows the same 0..100 rule and scaling as
		// getAlphaRectImg.
		if (alpha <= 100 && alpha >= 0) {
			alpha = alpha * 255 / 100;
		} else {
			System.out.println("透明度参数错误！ 透明：" + alpha);
			return null;
		}
		int w = r1 * 2;
		int h = r1 * 2;
		// A new mutable image starts white, so white serves as the key colour that later becomes
		// transparent.
		javax.microedition.lcdui.Image temp = javax.microedition.lcdui.Image.createImage(w, h);
		Graphics g = temp.getGraphics();
		int littleCircColor = 0xffffff;
		// When the ring itself is white, the key changes to black and the background is repainted
		// black so ring and background can still be told apart.
		if (color == 0xffffff) {
			littleCircColor = 0x000000;
			g.setColor(0x000000);
			g.fillRect(0, 0, w, h);
		}

		g.setColor(color);
		fillCircle(g, w / 2, h / 2, r1);
		g.setColor(littleCircColor);
		fillCircle(g, w / 2, h / 2, r0);
		/** （2）alpha图像部分 创建与RGB图像相同长宽的RGB-Image */
		int[] dataA = new int[w * h];
		temp.getRGB(dataA, 0, w, 0, 0, w, h);
		// Pixels matching the key colour, background and inner disc alike, become fully
		// transparent zero; every other pixel is rewritten with the ring colour and alpha.
		for (int i = 0; i < dataA.length; i++) {
			if ((dataA[i] & 0x00ffffff) == littleCircColor)
				dataA[i] = 0;
			else {
				if(Config.alphaFill){
					dataA[i] = (alpha << 24) + color;
				}else{
					dataA[i] = 0xff000000 + color;
				}
			}
		}
		return javax.microedition.lcdui.Image.createRGBImage(dataA, w, h, true);
	}

	/**
	 * Same keying scheme as getAlphaRingImg, with a filled triangle drawn into an image the size
	 * of the points' bounding box.
	 */
	public static javax.microedition.lcdui.Image getAlphaTriangleImg(int x1, int y1, int x2, int y2, int x3, int y3, int color, int alpha) {
		if (alpha <= 100 && alpha >= 0) {
			alpha = alpha * 255 / 100;
		} else {
			System.out.println("透明度参数错误！ alpha=" + alpha);
			return null;
		}
		// Bounding box of the three points; with points (0,0), (10,0), (0,20) the image is 10 by
		// 20.
		int left = Math.min(Math.min(x1, x2), x3);
		int up = Math.min(Math.min(y1, y2), y3);
		int right = Math.max(Math.max(x1, x2), x3);
		int down = Math.max(Math.max(y1, y2), y3);
		int w = right - left;
		int h = down - up;
		javax.microedition.lcdui.Image temp = javax.microedition.lcdui.Image.createImage(w, h);
		Graphics g = temp.getGraphics();
		int littleCircColor = 0xffffff;
		if (color == 0xffffff) {
			littleCircColor = 0x000000;
			g.setColor(0x000000);
			g.fillRect(0, 0, w, h);
		}

		g.setColor(color);
		// Points are shifted by the box's top-left corner so the triangle lands inside the
		// temporary image.
		g.fillTriangle(x1 - left, y1 - up, x2 - left, y2 - up, x3 - left, y3 - up);
		/** （2）alpha图像部分 创建与RGB图像相同长宽的RGB-Image */
		int[] dataA = new int[w * h];
		temp.getRGB(dataA, 0, w, 0, 0, w, h);
		for (int i = 0; i < dataA.length; i++) {
			if ((dataA[i] & 0x00ffffff) == littleCircColor)
				dataA[i] = 0;
			else {
				if(Config.alphaFill){
					dataA[i] = (alpha << 24) + color;
				}else{
					dataA[i] = 0xff000000 + color;
				}
			}
		}
		return javax.microedition.lcdui.Image.createRGBImage(dataA, w, h, true);
	}

	public final static int getAngleByLine(int x1, int y1, int x2, int y2) {
		// The offset vector is converted through MyMath, its length taken, and acos of dx/len
		// gives the angle from the positive x axis in degrees.
		long fpx2 = MyMath.toFP(x2 - x1);
		long fpy2 = MyMath.toFP(y2 - y1);
		long len = MyMath.sqrt(MyMath.mul(fpx2, fpx2) + MyMath.mul(fpy2, fpy2));
		if (len > 0) {
			// acos alone cannot tell whether the target lies above or below, so the sign of y
			// decides that in the next step.
			int angle = MyMath.toInt(MyMath.toAngle(MyMath.acos(MyMath.div(fpx2, len))));
			int typeangle;
			// When the end point is above the start in screen coordinates, the angle is mirrored
			// to 360 minus it, covering the full circle.
			if (y2 < y1) {
				typeangle = 360 - angle;
			} else {
				typeangle = angle;
			}
			// The modulo turns a mirrored 0 from 360 back into 0. Coincident points have zero
			// length and also return 0.
			return typeangle % 360;
		} else {
			return 0;
		}
	}

	/**
	 * Lines parsed as positive numbers become true; zero, negative or unparsable lines become
	 * false.
	 */
	public final static boolean[] getBooleanLineArrEx(String data, String startMark, String endMark, String prefix) {
		boolean[] result = null;
		int[] temp = getIntLineArrEx(data, startMark, endMark, prefix);
		if (temp != null) {
			result = new boolean[temp.length];
			for (int i = 0; i < temp.length; i++) {
				result[i] = temp[i] > 0;
			}
		}
		return result;
	}

	public final static boolean getBooleanProperty(String data, String key) {
		return str2boolean(getStrProperty(data, key));
	}

	/**
	 * Returns the overlap as x, y, w, h, or null when the boxes do not overlap under the strict
	 * test. For (0,0,10,10) and (5,5,10,10) it gives {5,5,5,5}.
	 */
	public final static short[] getBoxInterArea(int box1X, int box1Y, int box1W, int box1H, int box2X, int box2Y, int box2W, int box2H) {
		if ((box2X < box1X + box1W && box2Y < box1Y + box1H && box2X + box2W > box1X && box2Y + box2H > box1Y)) {
			short x = (short) Math.max(box1X, box2X);
			short y = (short) Math.max(box1Y, box2Y);
			short w = (short) (Math.min((box1X + box1W), (box2X + box2W)) - x);
			short h = (short) (Math.min((box1Y + box1H), (box2Y + box2H)) - y);
			return new short[] { x, y, w, h };
		} else {
			return null;
		}
	}

	/**
	 * Takes the value of a "key=" line and splits it on commas into bytes; a missing key gives
	 * null.
	 */
	public final static byte[] getByteArrProperty(String data, String key) {
		return splitStrToByteArr(getStrProperty(data, key), ",");
	}

	/**
	 * 获取指定数据结构中的数字行数据 数字以整型格式保存
	 */
	public final static byte[] getByteLineArr(String data, String startMark, String endMark) {
		// Same as getByteLineArrEx with no prefix.
		return getByteLineArrEx(data, startMark, endMark, null);
	}

	/**
	 * 获取指定数据结构中的数字行数据 数字以整型格式保存
	 */
	public final static byte[] getByteLineArrEx(String data, String startMark, String endMark, String prefix) {
		// Each parsed int is narrowed to a byte, so values outside -128..127 wrap.
		byte[] result = null;
		int[] temp = getIntLineArrEx(data, startMark, endMark, prefix);
		if (temp != null) {
			result = new byte[temp.length];
			for (int i = 0; i < temp.length; i++) {
				result[i] = (byte) temp[i];
			}
		}
		return result;
	}

	/**
	 * 获取指定数据结构中的数字行数据 数字以整型格式保存
	 */
	public final static byte[][] getByteLineArrEx2(String data, String startMark, String endMark, String splitMark) {
		// Works on the UTF-8 bytes of data. It finds the first startMark, then the first endMark
		// after it, and returns one byte array per CR-terminated row of comma-separated integers
		// between them. Any exception prints a trace and returns null.
		try {
			// With no splitMark a row starts after a line feed; otherwise a row starts after that
			// separator byte.
			byte splitCode = (splitMark != null ? (byte) splitMark.charAt(0) : 0);
			byte[] dataByte = data.getBytes("UTF-8");
			int dataByteLen = dataByte.length;
			byte[] text1 = startMark.getBytes("UTF-8");
			int text1Len = text1.length;
			byte[] text2 = endMark.getBytes("UTF-8");
			int text2Len = text2.length;

			int markIndex1 = -1;
			int markIndex2 = -1;
			int markcount1 = 0;
			int markcount2 = 0;

			int rowcount = 0;

			// One pass finds both markers and counts carriage returns that fall after the start
			// marker and before the end marker is complete.
			for (int j = 0; j < dataByteLen; j++) {
				if (markIndex1 == -1) {
					// A mismatch resets the count to zero without re-testing the current byte
					// against the first marker byte.
					if (dataByte[j] == text1[markcount1]) {
						markcount1++;
						if (markcount1 == text1Len) {
							markIndex1 = j + 1;
						}
					} else {
						markcount1 = 0;
					}
				} else {
					if (markIndex1 != -1 && markIndex2 == -1) {
						if (dataByte[j] == text2[markcount2]) {
							markcount2++;
							if (markcount2 == text2Len) {
								markIndex2 = j;
							}
						} else {
							markcount2 = 0;
						}
						// For "[s]\r\n1,2\r\n3\r\n[e]" three carriage returns are counted.
						if (dataByte[j] == '\r') {
							rowcount++;
						}
					}
				}
			}

			// One is subtracted because the line ending right after the start marker holds no
			// data, so the example gets 2 rows.
			if (rowcount > 0) {
				rowcount -= 1;
			}

			// Missing either marker gives null, not an empty array.
			if (markIndex1 == -1 || markIndex2 == -1) {
				return null;
			}

			// The row array is sized from the carriage-return count, so data must follow that row
			// layout for the indices below to fit.
			byte[][] tempArray = new byte[rowcount][];

			int rowindex = 0;
			int startindex = -1;
			int colcount = -1;
			int k = markIndex1;

			while (k < markIndex2) {
				// In line-feed mode, colcount == -1 means no row is open, so only the first line
				// feed after a finished row starts a new one.
				if ((splitCode == 0 && (colcount == -1 && dataByte[k] == '\n')) || (splitCode > 0 && dataByte[k] == splitCode)) {
					colcount = 0;
					startindex = k + 1; // 记下起始索引
				} else if (dataByte[k] == ',') { // 统计列个数
					colcount++;
				} else if (dataByte[k] == '\r' && colcount != -1) {
					// At the row's carriage return, the bytes from the row start through this
					// carriage return are parsed, so the final value is closed by it.
					byte[] ab = new byte[colcount + 1];
					int nab = 0;
					int sum = 0, flagzf = 0;
					// A '-' anywhere in a field marks the whole value negative; a comma or
					// carriage return stores it and resets the state. Row "1,-2\r" yields {1,-2}.
					for (int s = startindex; s <= k; s++) {
						if (dataByte[s] == '-') {
							flagzf = 1;
						} else if (dataByte[s] == ',' || dataByte[s] == '\r') {
							if (flagzf != 0) {
								ab[nab] = (byte) (-sum);
							} else {
								ab[nab] = (byte) (sum);
							}
							sum = 0;
							nab++;
							flagzf = 0;
						} else {
							// Digits accumulate in decimal, and the result is later narrowed to a
							// byte.
							sum = sum * 10 + (dataByte[s] - '0' & 0xFF);
						}
					}
					tempArray[rowindex] = ab;
					rowindex++;
					colcount = -1;
				}
				k++;
			}
			// Rows never closed by a carriage return stay null in the result.
			return tempArray;
		} catch (Exception ee) {
			ee.printStackTrace();
			return null;
		}
	}

	public final static byte getByteProperty(String data, String key) {
		return str2byte(getStrProperty(data, key));
	}

	/**
	 * Lookup order: the resource at fn, then "/pub/" plus the bare file name, then, only when
	 * checkpub is true, the same two names in Package. Null or empty names give null.
	 */
	public static final byte[] getBytesFromFile(String fn, boolean checkpub) {
		if (fn == null || fn.equals("")) {
			return null;
		}
		// Built from getFilename, so "/img/a.gf" is also tried as "/pub/a.gf".
		String pubPath = "/pub/" + getFilename(fn);

		byte[] ret = null;
		InputStream is = null;
		try {
			is = DeviceManager.device.getResourceAsStream(fn);
			// A miss on fn falls back to the pub copy before any stream is read.
			if (is == null) {
				if (pubPath != null) {
					is = DeviceManager.device.getResourceAsStream(pubPath);
				}
				if (is == null) {
					// When neither resource exists, the Package store is the only remaining
					// source; without checkpub the result is null.
					if (checkpub) {
						ret = Package.getFileByteFromPackage(fn);
						if (ret == null && pubPath != null) {
							ret = Package.getFileByteFromPackage(pubPath);
						}
					}
					return ret;
				}
				System.out.println("读取pub下的" + pubPath);
			}
			// When available reports a size, the buffer is filled by repeated reads, since one
			// read may return fewer bytes; an early end of stream leaves the remaining bytes zero.
			int len = is.available();
			if (len > 0) {
				ret = new byte[len];
				int off = 0;
				while (off < len) {
					int n = is.read(ret, off, len - off);
					if (n == -1) {
						break;
					}
					off += n;
				}
			} else {
				// When the size is not reported, the data is copied through a 4096-byte buffer
				// until end of stream.
				ByteArrayOutputStream bout;
				bout = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				while (true) {
					int readSize = is.read(buffer);
					if (readSize == -1) {
						break;
					}
					bout.write(buffer, 0, readSize);
				}
				ret = bout.toByteArray();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed on every path; a read error prints a trace and returns whatever
			// ret holds, often null.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * 从本地文件 以及 资源包中 统一获取字节数据
	 */
	public static final byte[] getBytesFromFileEx(String fn) {
		// Reads with Package fallback switched on.
		return getBytesFromFile(fn, true);
	}

	public final static int getDistance(int x1, int y1, int x2, int y2) {
		// Converts the offset to MyMath values, takes the square root of the summed squares and
		// converts back to int.
		long x = MyMath.toFP((x2 - x1));
		long y = MyMath.toFP((y2 - y1));
		return MyMath.toInt(MyMath.sqrt(MyMath.mul(x, x) + MyMath.mul(y, y)));
	}

	/**
	 * 读取图片文件，gf文件先解密，再在前面补上PNG文件头，返回字节流
	 */
	private final static byte[] getEncryptImageBytes(String fn) {
		// A missing file gives null.
		byte[] b = Tools.getBytesFromFileEx(fn);
		if (b == null) {
			return null;
		}
		if (fn.toLowerCase().endsWith(".gf")) {
			int j = 0;
			// Only bytes 0, 10, 20 and so on are changed, each by adding the next key byte with
			// wrap-around; other bytes pass through untouched.
			for (int i = 0; i < b.length; i += 10) {
				b[i] = (byte) (b[i] + gfkey[j]);
				if (j < gfkey.length - 1) {
					j++;
				} else {

					j = 0;
				}
			}
		}
		// The stored body follows a 16-byte prefix, and the returned buffer is exactly 16 bytes
		// longer than the file.
		byte[] ret = new byte[b.length + 16];
		System.arraycopy(PNGHEAD, 0, ret, 0, PNGHEAD.length);
		System.arraycopy(b, 0, ret, 16, b.length);
		return ret;
	}

	public static String getFilename(String fn) {
		// Keeps the text after the last '/', so "/a/b.png" gives "b.png" and a name without a
		// slash is returned whole.
		return fn == null ? null : fn.substring(fn.lastIndexOf('/') + 1);
	}

	/**
	 * 根据字节流生成图片
	 */
	public final static Image getImageByBytes(byte[] bs) {
		// Decodes the whole array; a null array gives null.
		return bs == null ? null : Image.createImage(bs, 0, bs.length);
	}

	/**
	 * The calls must run in this order: readFile loads the map, loadImages pulls in its tiles, and
	 * the view window is set to the full map before every layer is painted into one new image.
	 */
	public final static Image getImageByMap(String mapFn) {
		if (mapFn == null || mapFn.equals("")) {
			return null;
		}
		Map map = new Map();
		map.readFile(mapFn); // 读取地图数据
		map.loadImages(); // 载入地图引用到的图块图像资源文件
		Image mapImage = Image.createImage(map.getMapWidth(), map.getMapHeight());
		Graphics g = mapImage.getGraphics();
		map.setViewWindow(0, 0, map.getMapWidth(), map.getMapHeight());
		map.paintAllLayers(g, 0, 0);
		return mapImage;
	}

	/**
	 * Same as the single-argument form, except tile images come from the given image file.
	 */
	public final static Image getImageByMap(String mapFn, String imageFilename) {
		if (mapFn == null || mapFn.equals("")) {
			return null;
		}
		Map map = new Map();
		map.readFile(mapFn); // 读取地图数据
		map.loadImages(imageFilename); // 载入地图引用到的图块图像资源文件
		Image mapImage = Image.createImage(map.getMapWidth(), map.getMapHeight());
		Graphics g = mapImage.getGraphics();
		map.setViewWindow(0, 0, map.getMapWidth(), map.getMapHeight());
		map.paintAllLayers(g, 0, 0);
		return mapImage;
	}

	/**
	 * 使用指定的文件名称创建图片
	 * 
	 * @param fn
	 *             文件路径
	 * @return
	 */
	public final static Image getImageByPath(String fn) {
		// A missing leading slash is added so the name matches resource paths.
		if (fn == null || fn.equals("")) {
			return null;
		}
		if (fn.startsWith("/") == false) {
			fn = "/" + fn;
		}
		byte[] bs = getImgBytesFromFile(fn);
		return bs == null ? null : Image.createImage(bs, 0, bs.length);
	}

	/**
	 * Resolves an image name to bytes ready for Image.createImage. .png and .jpg bytes are read as
	 * stored, while .gf bytes go through getEncryptImageBytes.
	 */
	public final static byte[] getImgBytesFromFile(String fn) {
		if (fn == null || fn.equals("")) {
			return null;
		}
		if (fn.startsWith("/") == false) {
			fn = "/" + fn;
		}

		// The bare file name, used to build the "/pub/" fallback path.
		String fn2 = fn.substring(fn.lastIndexOf('/') + 1);
		String pubPath = null;
		// pubPath stays null for paths already under /pub/, and fileExist treats null as missing.
		if (!fn.startsWith("/pub/")) {
			pubPath = "/pub/" + fn2;
		}
		// In debug mode the extension switches to the twin only when neither the given name nor
		// its pub copy exists, so a present .png is still used as-is.
		if (Config.alowDebug) {
			if (fn.endsWith(".png") && !fileExist(fn) && !fileExist(pubPath)) {
				fn = fn.substring(0, fn.length() - 4) + ".gf";
			} else if (fn.endsWith(".gf") && !fileExist(fn) && !fileExist(pubPath)) {
				fn = fn.substring(0, fn.length() - 3) + ".png";
			}
		} else {
			// In release mode every .png request is read as .gf.
			if (fn.endsWith(".png")) {
				fn = fn.substring(0, fn.length() - 4) + ".gf";
			}
		}
		byte[] bs = null;
		try {
			// Any other extension leaves bs null, and any exception while loading also yields
			// null.
			if (fn.toLowerCase().endsWith(".png") || fn.toLowerCase().endsWith(".jpg")) {
				bs = getBytesFromFileEx(fn);
			} else if (fn.toLowerCase().endsWith(".gf")) {
				bs = getEncryptImageBytes(fn);
			}
		} catch (Exception e) {
		}
		return bs;
	}

	/**
	 * 返回图像指定区域缩放到 dstw*dsth 后的像素数据
	 */
	public static int[] getImgResizeData(Image img, int x, int y, int w, int h, int dstw, int dsth) {
		// Reads the source region and scales it to dstw x dsth by nearest neighbour.
		int[] rgb = new int[w * h];
		img.getRGB(rgb, 0, w, x, y, w, h);
		int[] dstRgb = new int[dstw * dsth];
		for (int i = 0; i < dstw; i++) {
			for (int j = 0; j < dsth; j++) {
				// Each destination pixel takes the source pixel at the scaled position; halving
				// 100 columns to 50 makes column i read source column 2i.
				dstRgb[j * dstw + i] = rgb[i * w / dstw + (j * h / dsth) * w];
			}
		}
		return dstRgb;
	}

	/**
	 * Takes the value of a "key=" line and splits it on commas into ints.
	 */
	public final static int[] getIntArrProperty(String data, String key) {
		return splitStrToIntArr(getStrProperty(data, key), ",");
	}

	/**
	 * 获取指定数据结构中的数字行数据 数字以整型格式保存
	 */
	public final static int[] getIntLineArr(String data, String startMark, String endMark) {
		// Same as getIntLineArrEx with no prefix.
		return getIntLineArrEx(data, startMark, endMark, null);
	}

	/**
	 * 获取指定数据结构中的数字行数据 数字以整型格式保存
	 */
	public final static int[] getIntLineArrEx(String data, String startMark, String endMark, String prefix) {
		// Takes the text between the markers, splits it into non-empty CRLF lines and parses one
		// int per line. For "[a]\r\nx=1\r\nx=2\r\n[/a]" with prefix "x=" the result is {1,2}.
		int[] result = null;
		String str;
		str = getSubString(data, startMark, endMark);
		if (str != null) {
			int[] temp;
			String[] arr = splitStr(str, "\r\n");
			if (arr != null) {
				temp = new int[arr.length];
				for (int i = 0; arr != null && i < arr.length; i++) {
					int i0 = -1;
					// With a prefix, the number is read after its first occurrence; lines lacking
					// it are parsed whole, and unparsable text becomes 0 because str2int returns 0
					// on error.
					if (prefix != null) {
						i0 = arr[i].indexOf(prefix);
					}
					if (i0 != -1) {
						String s0 = arr[i].substring(i0 + prefix.length());
						try {
							temp[i] = str2int(s0);
						} catch (Exception e) {
							temp[i] = 0;
						}
					} else {
						try {
							temp[i] = str2int(arr[i]);
						} catch (Exception e) {
							temp[i] = 0;
						}
					}
				}
			} else {
				temp = null;
			}
			result = temp;
		}
		return result;
	}

	/**
	 * 将指定内容[数字集合]分割到多维数组中
	 */
	public final static int[][] getIntLineArrEx2(String data, String startMark, String endMark, String prefix) {
		// Like getIntLineArrEx, but each line becomes an int array split on commas; with or
		// without a prefix match the line is still split.
		int[][] result = null;
		String str;
		str = getSubString(data, startMark, endMark);
		if (str != null) {
			int[][] temp;
			String[] arr = splitStr(str, "\r\n");
			if (arr != null) {
				temp = new int[arr.length][];
				for (int i = 0; arr != null && i < arr.length; i++) {
					if (prefix != null) {
						int index = arr[i].indexOf(prefix);
						if (index != -1) {
							arr[i] = arr[i].substring(index + prefix.length());
							temp[i] = splitStrToIntArr(arr[i], ",");
						} else {
							temp[i] = splitStrToIntArr(arr[i], ",");
						}
					} else {
						temp[i] = splitStrToIntArr(arr[i], ",");
					}
				}
			} else {
				temp = null;
			}
			result = temp;
		}
		return result;
	}

	public final static int getIntProperty(String data, String key) {
		return str2int(getStrProperty(data, key));
	}

	/**
	 * Counts characters of the decimal form, including any minus sign.
	 */
	public final static int getNumberLength(int num) {
		return String.valueOf(num).length();
	}

	/**
	 * Same construction as getAngleByLine but the result stays in MyMath radians. The above-start
	 * case is mirrored by subtracting from the fixed constant, and zero length returns 0.
	 */
	public final static long getRadianByLine(int x1, int y1, int x2, int y2) {
		long fpx2 = MyMath.toFP(x2 - x1);
		long fpy2 = MyMath.toFP(y2 - y1);
		long result = MyMath.mul(fpx2, fpx2);
		long len = MyMath.sqrt(MyMath.mul(fpy2, fpy2) + result);
		long typeangle = 0;
		if (len > 0) {
			long angle = MyMath.acos(MyMath.div(fpx2, len));
			if (y2 < y1) {
				typeangle = 25736L - angle;
			} else {
				typeangle = angle;
			}
		}
		return typeangle;

	}

	/**
	 * Wraps getImgResizeData. If createRGBImage fails, the target size is printed and null
	 * returned.
	 */
	public static Image getResizedImg(Image orgimg, int x, int y, int w, int h, int dstw, int dsth, boolean isSetAlpha) {
		Image temp = null;
		int[] tempRgb = Tools.getImgResizeData(orgimg, x, y, w, h, dstw, dsth);
		try {
			temp = Image.createRGBImage(tempRgb, dstw, dsth, isSetAlpha);
		} catch (Exception e) {
			System.out.println(dstw + "," + dsth);
		}
		return temp;
	}

	public final static short[] getShortArrProperty(String data, String key) {
		return splitStrToShortArr(getStrProperty(data, key), ",");
	}

	/**
	 * 获取指定数据结构中的数字行数据 数字以短整型格式保存
	 */
	public final static short[] getShortLineArrEx(String data, String startMark, String endMark, String prefix) {
		// Each parsed int is narrowed to short.
		short[] result = null;
		int[] temp = getIntLineArrEx(data, startMark, endMark, prefix);
		if (temp != null) {
			result = new short[temp.length];
			for (int i = 0; i < temp.length; i++) {
				result[i] = (short) temp[i];
			}
		}
		return result;
	}

	public final static short[][] getShortLineArrEx2(String data, String startMark, String endMark, String prefix) {
		return getShortLineArrEx2(data, startMark, endMark, prefix, ",");
	}

	/**
	 * Splits each CRLF line of the marked block with splitDot, default ",", into shorts; lines
	 * with the prefix are split only after it.
	 */
	public final static short[][] getShortLineArrEx2(String data, String startMark, String endMark, String prefix, String splitDot) {
		short[][] result = null;
		if (splitDot == null) {
			splitDot = ",";
		}
		String str;
		str = getSubString(data, startMark, endMark);
		if (str != null) {
			short[][] temp;
			String[] arr = splitStr(str, "\r\n");
			if (arr != null) {
				temp = new short[arr.length][];
				for (int i = 0; arr != null && i < arr.length; i++) {
					if (prefix != null) {
						int index = arr[i].indexOf(prefix);
						if (index != -1) {
							arr[i] = arr[i].substring(index + prefix.length());
							temp[i] = splitStrToShortArr(arr[i], splitDot);
						} else {
							temp[i] = splitStrToShortArr(arr[i], splitDot);
						}
					} else {
						temp[i] = splitStrToShortArr(arr[i], splitDot);
					}
				}
			} else {
				temp = null;
			}
			result = temp;
		}
		return result;
	}

	public final static short getShortProperty(String data, String key) {
		return str2short(getStrProperty(data, key));
	}

	public final static String[] getStrArrProperty(String data, String key) {
		return splitStr(getStrProperty(data, key), ",");
	}

	/**
	 * 获取指定的数据结构中的字符行数据
	 */
	public final static String[] getStrLineArr(String data, String startMark, String endMark) {
		// Returns the non-empty CRLF lines between the markers, or null if the block is missing.
		String[] temp = null;
		String str = getSubString(data, startMark, endMark);
		if (str != null) {
			temp = splitStr(str, "\r\n");
		}
		return temp;
	}

	public final static String[] getStrLineArrEx(String data, String startMark, String endMark, String prefix) {
		return getStrLineArrEx(data, startMark, endMark, prefix, null);
	}

	/**
	 * Keeps the text after prefix and, when k2 is given, before the first k2 after it;
	 * "name=Bob;x" with "name=" and ";" gives "Bob". Lines lacking the prefix are kept unchanged.
	 */
	public final static String[] getStrLineArrEx(String data, String startMark, String endMark, String prefix, String k2) {
		String[] temp = null;
		String str = getSubString(data, startMark, endMark);
		if (str != null) {
			temp = splitStr(str, "\r\n");
			for (int i = 0; temp != null && i < temp.length; i++) {
				// Zero means that with no prefix each line is cut only at k2, starting from its
				// first character.
				int i0 = 0;
				if (prefix != null) {
					i0 = temp[i].indexOf(prefix);
				}
				if (i0 != -1) {
					if (k2 != null) {
						int i1 = temp[i].indexOf(k2, i0);
						if (i1 != -1) {
							temp[i] = temp[i].substring(i0 + (prefix != null ? prefix.length() : 0), i1);
						} else {
							temp[i] = temp[i].substring(i0 + (prefix != null ? prefix.length() : 0));
						}
					} else {
						temp[i] = temp[i].substring(i0 + (prefix != null ? prefix.length() : 0));
					}
				}
			}
		}
		return temp;
	}

	public final static String[][] getStrLineArrEx2(String data, String startMark, String endMark, String prefix) {
		return getStrLineArrEx2(data, startMark, endMark, prefix, ",");
	}

	/**
	 * Each CRLF line of the block becomes a string array split on splitDot, default ",", after the
	 * prefix when the line has one.
	 */
	public final static String[][] getStrLineArrEx2(String data, String startMark, String endMark, String prefix, String splitDot) {
		String[][] result = null;
		String[][] arr;
		if (splitDot == null) {
			splitDot = ",";
		}
		String str;
		str = getSubString(data, startMark, endMark);
		if (str != null) {
			String[] tempStrs = splitStr(str, "\r\n");
			if (tempStrs == null) {
				arr = null;
			} else {
				arr = new String[tempStrs.length][];
				for (int i = 0; tempStrs != null && i < tempStrs.length; i++) {
					if (prefix != null) {
						int index = tempStrs[i].indexOf(prefix);
						if (index != -1) {
							tempStrs[i] = tempStrs[i].substring(index + prefix.length());
							arr[i] = splitStr(tempStrs[i], splitDot);
						} else {
							arr[i] = splitStr(tempStrs[i], splitDot);
						}
					} else {
						arr[i] = splitStr(tempStrs[i], splitDot);
					}
				}
			}
			result = arr;
		}
		return result;
	}

	/**
	 * 在按行分隔的文本中查找 key= 开头的行，返回等号后面的值。
	 */
	public final static String getStrProperty(String data, String key) {
		// Null or empty data or key gives null.
		if (data != null && key != null && !data.equals("") && !key.equals("")) {
			String[] lines = splitStr(data, "\r\n");
			for (int i = 0; lines != null && i < lines.length; i++) {
				// The first line starting with "key=" wins; key "mp" matches "mp=5" but not
				// "mpx=5", because the '=' must follow the key directly.
				if (lines[i] != null && !lines[i].equals("") && lines[i].startsWith(key + "=")) {
					String value = lines[i].substring((key + "=").length());
					return value;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * 在字符串中查找startMark 到 endMark之间的内容。
	 */
	public final static String getSubString(String data, String startMark, String endMark) {
		// With a null startMark the search starts at 0; with a null endMark everything after the
		// start mark is returned.
		if (data != null && !data.equals("")) {
			int i0;
			if (startMark != null) {
				i0 = data.indexOf(startMark);
			} else {
				i0 = 0;
			}
			if (i0 > -1) {
				if (endMark == null) {
					return startMark != null ? data.substring(i0 + startMark.length()) : data;
				}
				// endMark is searched from the start of startMark, not from its end, so an end
				// marker overlapping the start marker can be found there.
				int i1 = data.indexOf(endMark, i0);
				if (i1 > -1) {
					return startMark != null ? data.substring(i0 + startMark.length(), i1) : data.substring(0, i1);
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * 在字符串中查找所有startMark 到 endMark之间的内容的数组。
	 */
	public final static String[] getSubStringArr(String data, String startMark, String endMark) {
		// Collects each startMark...endMark span in order and returns null when none is found or
		// data is empty.
		if (data != null && !data.equals("")) {
			Vector cache = new Vector();
			int i0;
			if (startMark != null) {
				i0 = data.indexOf(startMark);
			} else {
				i0 = 0;
			}
			while (i0 > -1) {
				if (endMark == null) {
					cache.addElement(startMark != null ? data.substring(i0 + startMark.length()) : data);
					break;
				}
				int i1 = data.indexOf(endMark, i0);
				if (i1 <= -1) {
					break;
				}
				cache.addElement(startMark != null ? data.substring(i0 + startMark.length(), i1) : data.substring(0, i1));
				// The next start marker is searched from the end marker's position. A null
				// startMark allows only one span.
				i0 = startMark != null ? data.indexOf(startMark, i1) : -1;
			}
			if (cache.size() > 0) {
				String[] strs = new String[cache.size()];
				cache.copyInto(strs);
				return strs;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * 获取长度为2的数组，x方向和y方向的速度值
	 * 
	 * @param angleV
	 *             角度
	 * @param v
	 *             速度
	 * @return
	 */
	public final static short[] getVectorSpeed(int angleV, int v) {
		// Converts the angle to MyMath radians, multiplies the speed by its cosine and sine, and
		// truncates each to int, then to short.
		long rotation = MyMath.toFP(angleV);
		long angle = MyMath.toRadians((int) rotation);
		long fangleCos = MyMath.cos((int) angle);
		long fangleSin = MyMath.sin((int) angle);
		long fv = MyMath.toFP(v);
		int speedX = MyMath.toInt(MyMath.mul(fv, fangleCos));
		int speedY = MyMath.toInt(MyMath.mul(fv, fangleSin));
		// Components are narrowed to short, so speeds beyond the short range wrap.
		return new short[] { (short) speedX, (short) speedY };
	}

	/**
	 * 获取长度为2的数组，x方向和y方向的速度值
	 * 
	 * 向量速度, 从x0,y0指向x1,y1
	 */
	public final static short[] getVectorSpeed(int x0, int y0, int x1, int y1, int v) {
		// dx, dy and their length carry the same MyMath scale, so v*dx/dd gives plain units. An
		// offset of (3,4) with v=10 gives {6,8}, and coincident points give {0,0}.
		long dx = MyMath.toFP(x1 - x0);
		long dy = MyMath.toFP(y1 - y0);
		long dd = MyMath.sqrt(MyMath.mul(dx, dx) + MyMath.mul(dy, dy));
		return dd != 0 ? new short[] { (short) ((v * dx) / dd), (short) ((v * dy) / dd) } :
			new short[] { 0, 0 };
	}

	/**
	 * 获取长度为2的数组，x方向和y方向的定点速度值
	 * 
	 * @param angle
	 *             弧度（定点数）
	 * @param v
	 *             速度（定点数）
	 * @return
	 */
	public final static long[] getVectorSpeedByRadians(long angle, long v) {
		// Inputs and outputs are all MyMath values; nothing is converted.
		long fangleCos = MyMath.cos(angle);
		long fangleSin = MyMath.sin(angle);
		long speedX = MyMath.mul(v, fangleCos);
		long speedY = MyMath.mul(v, fangleSin);
		return new long[] { speedX, speedY };
	}

	/**
	 * 增长数组
	 * 
	 * @param increasedPart
	 *             增长个数
	 */
	public final static short[] increaseArray(short[] oldarr, int increasedPart) {
		// The added slots are zero. When increasedPart is zero or negative the same array is
		// returned, and a null array gets a fresh one of increasedPart zeros.
		short[] newarr;
		if (increasedPart > 0) {
			if (oldarr != null) {
				newarr = new short[oldarr.length + increasedPart];
				System.arraycopy(oldarr, 0, newarr, 0, oldarr.length);
			} else {
				newarr = new short[increasedPart];
			}
		} else {
			newarr = oldarr;
		}
		return newarr;
	}

	/**
	 * The int, byte and short overloads all join values with commas and give "" for null.
	 */
	public final static String intArr2Str(byte[] b) {
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; b != null && i < b.length; i++) {
			if (i > 0)
				sb.append(",");
			sb.append(b[i]);
		}
		return sb.toString();
	}

	public final static String intArr2Str(int[] b) {
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; b != null && i < b.length; i++) {
			if (i > 0)
				sb.append(",");
			sb.append(b[i]);
		}
		return sb.toString();
	}

	public final static String intArr2Str(short[] b) {
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; b != null && i < b.length; i++) {
			if (i > 0)
				sb.append(",");
			sb.append(b[i]);
		}
		return sb.toString();
	}

	/**
	 * Linear scan; a null array contains nothing.
	 */
	public final static boolean intArrContain(byte[] intArr, int number) {
		for (int i = 0; intArr != null && i < intArr.length; i++) {
			if (intArr[i] == number) {
				return true;
			}
		}
		return false;
	}

	public final static boolean intArrContain(int[] intArr, int number) {
		for (int i = 0; intArr != null && i < intArr.length; i++) {
			if (intArr[i] == number) {
				return true;
			}
		}
		return false;
	}

	public final static boolean intArrContain(short[] shortarr, int number) {
		for (int i = 0; shortarr != null && i < shortarr.length; i++) {
			if (shortarr[i] == number) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares by reference with ==, so an equal but distinct object is not found.
	 */
	public final static boolean objArrContain(Object[] classs, Object cls) {
		for (int i = 0; classs != null && i < classs.length; i++) {
			if (classs[i] == cls) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 比较点px,py,是否完全在zx0, zy0, zx1, zy1组成的矩形中
	 */
	private static boolean onSegment(int zx0, int zy0, int zx1, int zy1, int px, int py) {
		// Used only after a zero cross product shows the point is collinear; then lying inside the
		// bounding box means lying on the segment.
		int x0 = Math.min(zx0, zx1);
		int x1 = Math.max(zx0, zx1);
		int y0 = Math.min(zy0, zy1);
		int y1 = Math.max(zy0, zy1);
		return px >= x0 && px <= x1 && py >= y0 && py <= y1;
	}

	/**
	 * 读取文本文件，该文件必须以UTF-8格式编码，若读取txt文件失败，则尝试读取bin文件。 若指定文件不存在，则返回null。
	 */
	public final static String readUTFFile(String fn) {
		// Release builds read the packed .bin form first, while debug builds try the name as
		// given.
		return readUTFFile(fn, !Config.alowDebug);
	}

	/**
	 * Returns decoded UTF-8 text or null. With Config.cacheTxt the whole lookup is handed to Pool
	 * instead.
	 */
	public final static String readUTFFile(String fn, boolean checksource) {
		if (fn == null || fn.equals(""))
			return null;
		String ret = null;
		if (Config.cacheTxt) {
			ret = Pool.getTxtFileFromPool(fn, checksource, Config.cacheTxtGroup);
		} else {
			// When checksource is true, a .txt request is read as .bin.
			if (checksource && fn.endsWith(".txt")) {
				fn = fn.substring(0, fn.length() - 4) + ".bin";
			}
			byte[] bs = getBytesFromFileEx(fn);

			// On a miss, a non-.bin name retries as .bin and a .bin name retries as .txt, so each
			// request gets one fallback.
			if (bs == null) {
				if (fn.toLowerCase().endsWith(".bin") == false) {
					int index = fn.lastIndexOf('.');
					if (index > 0) {
						fn = fn.substring(0, index) + ".bin";
					}
					bs = getBytesFromFileEx(fn);
				} else if (fn.toLowerCase().endsWith(".bin")) {
					int index = fn.lastIndexOf('.');
					if (index > 0) {
						fn = fn.substring(0, index) + ".txt";
					}
					bs = getBytesFromFileEx(fn);
				} else {
					return null;
				}
			}
			if (bs == null)
				return null;
			else {
				// Every file not ending in .txt, including .bin, passes through decryptBinBytes
				// before decoding.
				if (fn.toLowerCase().endsWith(".txt") == false) {
					decryptBinBytes(bs);
				}
				try {
					// Decoding errors print a trace and return null.
					ret = new String(bs, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return ret;
			}
		}
		return ret;
	}

	/**
	 * Removes only the first matching value. No match returns the same array, and a one-element
	 * array that matches gives null.
	 */
	public final static byte[] removeNumberFromByteArr(byte[] oldarr, int number) {
		if (oldarr != null) {
			for (int i = 0; i < oldarr.length; i++) {
				if (oldarr[i] == number) {
					return removeOneFromByteArr(oldarr, i);
				}
			}
			return oldarr;
		} else {
			return null;
		}
	}

	/**
	 * Removes only the first matching value; with no match the original array is returned.
	 */
	public final static int[] removeNumberFromIntArr(int[] oldarr, int number) {
		int[] newarr = oldarr;
		for (int i = 0; oldarr != null && i < oldarr.length; i++) {
			if (oldarr[i] == number) {
				newarr = removeOneFromIntArr(oldarr, i);
				break;
			}
		}
		return newarr;
	}

	public final static short[] removeNumberFromShortArr(short[] oldarr, int number) {
		short[] newarr = oldarr;
		for (int i = 0; oldarr != null && i < oldarr.length; i++) {
			if (oldarr[i] == number) {
				newarr = removeOneFromShortArr(oldarr, i);
				break;
			}
		}
		return newarr;
	}

	/**
	 * Each removeOneFrom* method shifts later elements left inside the caller's array, then
	 * returns a copy one shorter. A null or one-element array gives null. An index at or past the
	 * end drops the last element.
	 */
	public final static boolean[] removeOneFromBooleanArr(boolean[] oldarr, int index) {
		if (oldarr != null && oldarr.length != 1) {
			// The caller's array is changed in place, so anyone holding the old reference sees
			// shifted values and a duplicated last element.
			for (; index < oldarr.length - 1; index++) {
				oldarr[index] = oldarr[index + 1];
			}
			boolean[] newarr = new boolean[oldarr.length - 1];
			System.arraycopy(oldarr, 0, newarr, 0, oldarr.length - 1);
			return newarr;
		} else {
			return null;
		}
	}

	public final static byte[] removeOneFromByteArr(byte[] oldarr, int index) {
		if (oldarr != null && oldarr.length != 1) {
			for (; index < oldarr.length - 1; index++) {
				oldarr[index] = oldarr[index + 1];
			}
			byte[] newarr = new byte[oldarr.length - 1];
			System.arraycopy(oldarr, 0, newarr, 0, oldarr.length - 1);
			return newarr;
		} else {
			return null;
		}
	}

	public final static byte[][] removeOneFromByteArr2(byte[][] arr, int index) {
		if (arr != null && arr.length != 1) {
			for (; index < arr.length - 1; index++) {
				arr[index] = arr[index + 1];
			}
			byte[][] newarr = new byte[arr.length - 1][];
			System.arraycopy(arr, 0, newarr, 0, arr.length - 1);
			return newarr;
		} else {
			return null;
		}
	}

	public final static int[] removeOneFromIntArr(int[] oldarr, int index) {
		if (oldarr != null && oldarr.length != 1) {
			for (; index < oldarr.length - 1; index++) {
				oldarr[index] = oldarr[index + 1];
			}
			int[] newarr = new int[oldarr.length - 1];
			System.arraycopy(oldarr, 0, newarr, 0, oldarr.length - 1);
			return newarr;
		} else {
			return null;
		}
	}

	public final static int[][] removeOneFromIntArr2(int[][] oldarr, int index) {
		if (oldarr != null && oldarr.length != 1) {
			for (; index < oldarr.length - 1; index++) {
				oldarr[index] = oldarr[index + 1];
			}
			int[][] newarr = new int[oldarr.length - 1][];
			System.arraycopy(oldarr, 0, newarr, 0, oldarr.length - 1);
			return newarr;
		} else {
			return null;
		}
	}

	public final static long[] removeOneFromLongArr(long[] oldarr, int index) {
		if (oldarr != null && oldarr.length != 1) {
			for (; index < oldarr.length - 1; index++) {
				oldarr[index] = oldarr[index + 1];
			}
			long[] newarr = new long[oldarr.length - 1];
			System.arraycopy(oldarr, 0, newarr, 0, oldarr.length - 1);
			return newarr;
		} else {
			return null;
		}
	}

	public final static long[][] removeOneFromLongArr2(long[][] oldarr, int index) {
		if (oldarr != null && oldarr.length != 1) {
			for (; index < oldarr.length - 1; index++) {
				oldarr[index] = oldarr[index + 1];
			}
			long[][] newarr = new long[oldarr.length - 1][];
			System.arraycopy(oldarr, 0, newarr, 0, oldarr.length - 1);
			return newarr;
		} else {
			return null;
		}
	}

	public final static short[] removeOneFromShortArr(short[] oldarr, int index) {
		if (oldarr != null && oldarr.length != 1) {
			for (; index < oldarr.length - 1; index++) {
				oldarr[index] = oldarr[index + 1];
			}
			short[] newarr = new short[oldarr.length - 1];
			System.arraycopy(oldarr, 0, newarr, 0, oldarr.length - 1);
			return newarr;
		} else {
			return null;
		}
	}

	public final static short[][] removeOneFromShortArr2(short[][] oldarr, int index) {
		if (oldarr != null && oldarr.length != 1) {
			for (; index < oldarr.length - 1; index++) {
				oldarr[index] = oldarr[index + 1];
			}
			short[][] newarr = new short[oldarr.length - 1][];
			System.arraycopy(oldarr, 0, newarr, 0, oldarr.length - 1);
			return newarr;
		} else {
			return null;
		}
	}

	/**
	 * Unlike the other removeOne methods, this one copies around the index and leaves the caller's
	 * array unchanged.
	 */
	public final static String[] removeOneFromStrArr(String[] oldarr, int index) {
		if (oldarr != null && oldarr.length != 1) {
			String[] newarr = new String[oldarr.length - 1];
			if (index == 0) {
				System.arraycopy(oldarr, 1, newarr, 0, oldarr.length - 1);
			} else if (index == oldarr.length - 1) {
				System.arraycopy(oldarr, 0, newarr, 0, oldarr.length - 1);
			} else {
				System.arraycopy(oldarr, 0, newarr, 0, index);
				System.arraycopy(oldarr, index + 1, newarr, index, oldarr.length - index - 1);
			}
			return newarr;
		} else {
			return null;
		}
	}

	/***************************************************************************
	 * 将所有的参照串source中含有的subStrOld用subStrNew替换，然后返回替换后的新串。
	 */
	public static String replace(String source, String subStrOld, String subStrNew) {
		// Replaces every non-overlapping occurrence from left to right; replace("a-b-c","-","+")
		// gives "a+b+c". Null inputs return source unchanged.
		if (source == null) {
			return source;
		}
		if (subStrOld == null || subStrNew == null)
			return source;
		String targetString = "";
		int subStrOldLen = subStrOld.length();
		while (true) {
			// 一直尝试获取子符串的索引
			int index = source.indexOf(subStrOld);
			if (index != -1) { // 索引有效
				// 将旧字符串之前的子字符串添加到目标字符串后面。
				targetString += source.substring(0, index);
				// 将新子符串添加到目标字符串后面。
				targetString += subStrNew;
				// 保留参照字符串剩余的部分字符串，以便在下次循环中继续处理。
				source = source.substring(index + subStrOldLen);
			} else {
				// 跳出循环前，将剩余的未处理的字符串添加到目标字符串末尾。
				targetString += source;
				break;
			}
		}
		return targetString;
	}

	/**
	 * 从右边开始截取字符串
	 */
	public final static String right(String str, int wi) {
		// Keeps the last wi characters; "abcdef" with wi=3 gives "def".
		if (str == null) {
			return null;
		} else {
			int len = str.length();
			int start = 0;
			if (len > wi) {
				start = len - wi;
			}
			return str.substring(start, start + wi);
		}
	}

	/**
	 * Joins shorts with commas; null gives "".
	 */
	public final static String shortArr2Str(short[] b) {
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; b != null && i < b.length; i++) {
			if (i > 0)
				sb.append(",");
			sb.append(b[i]);
		}
		return sb.toString();
	}

	/**
	 * Splits each string into shorts; a null splitDot falls back to ",".
	 */
	public final static short[][] shortArrTo2(String[] data, String splitDot) {
		short[][] result = null;
		if (data != null) {
			result = new short[data.length][];
			for (int i = 0; data != null && i < data.length; i++) {

				if (splitDot != null) {
					result[i] = splitStrToShortArr(data[i], splitDot);
				} else {
					splitDot = ",";
					result[i] = splitStrToShortArr(data[i], ",");
				}

			}
		}
		return result;
	}

	/**
	 * Shell sort in place with gaps n/2, n/4 and so on down to 1, keyed on getSortValue; sort 0
	 * gives ascending order and any other value descending. The same array is returned.
	 */
	public static Sortable[] sort(Sortable[] arr, int sort) {
		if (arr != null) {
			int size = arr.length;
			int x1;
			// For 8 elements the gaps are 4, 2 and 1; the final gap of 1 is a plain insertion
			// sort.
			for (int i = size / 2; i != 0; i = i / 2) {
				for (int j, k = i; k < size; k++) {
					Sortable temp = null;
					// Null entries use Short.MAX_VALUE as their key, so they move to the end when
					// ascending and to the front when descending.
					if (arr[k] == null) {
						x1 = Short.MAX_VALUE;
					} else {
						temp = arr[k];
						x1 = temp.getSortValue();
					}
					j = k - i;

					int x2;
					if (arr[j] == null) {
						x2 = Short.MAX_VALUE;
					} else {
						x2 = arr[j].getSortValue();
					}
					// Shifts larger keys up by one gap until the held element's slot is found.
					if (sort == 0) {
						while (x1 < x2 && j >= 0 && j < size) {
							arr[j + i] = arr[j];
							j = j - i;
							if (j >= 0 && j < size) {
								if (arr[j] == null) {
									x2 = Short.MAX_VALUE;
								} else {
									x2 = arr[j].getSortValue();
								}
							} else {
								break;
							}
						}
					} else {
						while (x1 > x2 && j >= 0 && j < size) {
							arr[j + i] = arr[j];
							j = j - i;
							if (j >= 0 && j < size) {
								if (arr[j] == null) {
									x2 = Short.MAX_VALUE;
								} else {
									x2 = arr[j].getSortValue();
								}
							} else {
								break;
							}
						}
					}
					// Puts the held element into the gap that the shifting left open.
					arr[j + i] = temp;
				}
			}
			return arr;
		} else {
			return null;
		}
	}

	/**
	 * 有些字符串以字节数组分割。本方法对这些字符串进行分割
	 * 
	 * @param source
	 *             源字节数据
	 * @param spliter
	 *             分割字节序列
	 * @param encoding
	 *             字符编码
	 * @return
	 */
	public final static String[] splitByteArr(byte[] source, byte[] spliter, String encoding) {
		// Scans for each occurrence of the separator bytes and decodes the bytes before it with
		// encoding.
		String[] result = null;
		int position = 0;
		for (int i = 0; source != null && i < source.length; i++) {
			boolean exist = true;
			for (int j = 0; spliter != null && j < spliter.length; j++) {
				// A separator that would run past the end of the data is treated as no match.
				if (i + j > source.length - 1) {
					exist = false;
					continue;
				}
				if ((source[i + j] & 0xff) != (spliter[j] & 0xff)) {
					exist = false;
				}
			}
			if (exist) {
				if (result == null) {
					result = new String[1];
				} else {
					String[] strs = new String[result.length + 1];
					System.arraycopy(result, 0, strs, 0, result.length);
					result = strs;
				}
				try {
					// The first piece is decoded directly from the start of the data.
					if (position == 0) {
						result[result.length - 1] = new String(source, position, i - position, encoding);
					} else {
						// For UTF-16, later pieces get a little-endian byte-order mark in front so
						// each decodes on its own.
						if (encoding.toLowerCase().equals("utf-16")) {
							byte[] barr = new byte[i - position + 2];
							barr[0] = (byte) 0xff;
							barr[1] = (byte) 0xfe;
							for (int j = 2; j < barr.length; j++) {
								barr[j] = source[position + j - 2];
							}
							result[result.length - 1] = new String(barr, 0, barr.length, encoding);
						} else {
							result[result.length - 1] = new String(source, position, i - position, encoding);
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Scanning resumes right after the separator; the loop's increment cancels the
				// minus one.
				position = i + spliter.length;
				i = position - 1;
			}
		}
		// Bytes after the last separator are not returned, so data must end with a separator to
		// keep its final piece.
		return result;
	}

	/**
	 * 将sourceString以splitString分割为字符串数组
	 * 
	 * @param sourceString
	 *             将要分割的源字符串
	 * @param splitString
	 *             分割映射字符
	 * @return 子字符串数组
	 */
	public static String[] splitStr(String sourceString, String splitString) {
		// Empty pieces are dropped, so "a,,b," with "," gives {"a","b"}. A source with no
		// separator returns itself as one element, or null when empty.
		String[] arr = null;
		if (sourceString != null) {
			if (splitString == null) {
				arr = new String[1];
				arr[0] = sourceString;
			} else {
				String strSub = null;
				Vector snsVector = new Vector(10, 10);
				int firstIndex;
				int lastIndex = 0;
				firstIndex = sourceString.indexOf(splitString);
				// An empty source has no separator and gives null.
				if (firstIndex == -1) { // 一个字符串数组，该数组只含有一个源字符串
					if (!(sourceString.equals("")) && !(sourceString.length() == 0)) {
						arr = new String[1];
						arr[0] = sourceString;
					}
				} else {
					// Each piece runs from the end of the previous separator to the next one.
					while (firstIndex < sourceString.length() && firstIndex != -1) {
						strSub = sourceString.substring(lastIndex, firstIndex);
						// 将字符串加入Vector中，空串不加入
						if (strSub != null && !(strSub.equals(""))) {
							snsVector.addElement(strSub);
						}
						lastIndex = firstIndex + splitString.length();
						firstIndex = sourceString.indexOf(splitString, firstIndex + splitString.length());
					}
					// Text after the last separator is added as the final piece.
					if (lastIndex < sourceString.length()) {
						strSub = sourceString.substring(lastIndex);
						snsVector.addElement(strSub);
					}
					if (snsVector.size() > 0) {
						arr = new String[snsVector.size()];
						snsVector.copyInto(arr);
					}
				}
			}
		}
		return arr;
	}

	/**
	 * 根据指定的分割符对字符串进行分割，再按最大像素宽度 maxW 自动换行
	 */
	public final static String[] splitStr(String sourceString, String splitString, int maxW) {
		// Each separated piece is wrapped to maxW pixels, and all lines are gathered in order.
		String[] result = null;
		String[] temps = null;
		String[] temps2 = null;
		temps = splitStr(sourceString, splitString);
		Vector vc = new Vector();
		for (int i = 0; temps != null && i < temps.length; i++) {
			temps2 = splitStringByWidth(temps[i], maxW);
			for (int j = 0; temps2 != null && j < temps2.length; j++) {
				vc.addElement(temps2[j]);
			}
		}
		if (vc.size() > 0) {
			result = new String[vc.size()];
			vc.copyInto(result);
		}
		return result;
	}

	/**
	 * Ints are narrowed to bytes, so 300 becomes 44.
	 */
	public final static byte[] splitStrToByteArr(String str, String split) {
		byte[] result = null;
		int[] temp = splitStrToIntArr(str, split);
		if (temp != null) {
			result = new byte[temp.length];
			for (int i = 0; i < temp.length; i++) {
				result[i] = (byte) temp[i];
			}
		}
		return result;
	}

	/**
	 * The outer split gives rows and the inner split gives values; each row becomes its own byte
	 * array.
	 */
	public final static byte[][] splitStrToByteArr2(String str, String split1, String split2) {
		byte[][] result = null;
		if (str == null) {
			return null;
		}
		String[] arr = splitStr(str, split1);
		if (arr != null) {
			for (int i = 0; i < arr.length; i++) {
				result = addToByteArr2(result, splitStrToByteArr(arr[i], split2));
			}
		}
		return result;
	}

	/**
	 * 将字符串根据指定的分割符，将字符串里面的数字分离到整型数组 比如 "123,456",","-->{123,456};
	 */
	public final static int[] splitStrToIntArr(String str, String split) {
		// Splits on split and parses each piece with str2int, so "123,0x10" gives {123,16}; null
		// or empty input gives null.
		int[] result = null;
		if (str == null || str.equals("")) {
			return null;
		}
		String[] arr = splitStr(str, split);
		if (arr != null) {
			result = new int[arr.length];
			for (int i = 0; i < arr.length; i++) {
				result[i] = str2int(arr[i]);
			}
		}
		return result;
	}

	/**
	 * 将指定字符串中的数字根据分割符，放到二维数组中 第一分割符获取行 ，第二分割符获取 列值
	 */
	public final static int[][] splitStrToIntArr2(String str, String split1, String split2) {
		// "1,2;3" split by ";" then "," gives {{1,2},{3}}.
		int[][] result = null;
		if (str == null) {
			return null;
		}
		String[] arr = splitStr(str, split1);
		if (arr != null) {
			for (int i = 0; i < arr.length; i++) {
				result = addToIntArr2(result, splitStrToIntArr(arr[i], split2));
			}
		}
		return result;
	}

	public final static short[] splitStrToShortArr(String str, String split) {
		short[] result = null;
		int[] temp = splitStrToIntArr(str, split);
		if (temp != null) {
			result = new short[temp.length];
			for (int i = 0; i < temp.length; i++) {
				result[i] = (short) temp[i];
			}
		}
		return result;
	}

	/**
	 * Same as splitStrToIntArr2 with values narrowed to short.
	 */
	public final static short[][] splitStrToShortArr2(String str, String split1, String split2) {
		short[][] result = null;
		if (str == null) {
			return null;
		}
		String[] arr = splitStr(str, split1);
		if (arr != null) {
			for (int i = 0; i < arr.length; i++) {
				result = addToShortArr2(result, splitStrToShortArr(arr[i], split2));
			}
		}
		return result;
	}

	/**
	 * 根据指定像素宽度，自动截取字符串 指定的 maxW <=0 时返回null
	 */
	public final static String[] splitStringByWidth(String str, int maxW) {
		// Breaks text greedily into lines no wider than maxW in myFont; an empty or null string
		// gives one empty line.
		if (maxW <= 0) {
			return null;
		} else if (str == null || str.equals("")) {
			return new String[] { "" };
		} else {
			String[] result = null;
			StringBuffer sb = new StringBuffer("");
			for (int i = 0; i < str.length(); i++) {
				sb.append(str.charAt(i));
				int w = myFont.stringWidth(sb.toString());
				// A character that would overflow is removed and the line closed. The length check
				// keeps a lone over-wide character on its own line so the loop always advances.
				if (w > maxW && sb.length() > 1) { // 表示默认的前一个字符串就是刚刚好没超出指定宽度 则直接截取
					sb.deleteCharAt(sb.length() - 1);
					if (result == null) {
						result = new String[1];
					} else {
						String[] result2 = new String[result.length + 1];
						System.arraycopy(result, 0, result2, 0, result.length);
						result = result2;
					}
					result[result.length - 1] = sb.toString();
					sb.delete(0, sb.length());
					// The removed character is read again as the start of the next line.
					i--;
				}
			}
			// 将最后的内容添加到字符串结果数组
			if (sb.length() > 0) {
				// Any remaining text becomes the last line.
				if (result == null) {
					result = new String[1];
				} else {
					String[] result2 = new String[result.length + 1];
					System.arraycopy(result, 0, result2, 0, result.length);
					result = result2;
				}
				result[result.length - 1] = sb.toString();
			}
			return result;
		}
	}

	/**
	 * Accepts decimal or a 0x/0X hex prefix; bad text prints a trace and gives 0.
	 */
	public final static long str2Long(String s) {
		if (s == null || s.equals("")) {
			return 0;
		} else {
			long ret = 0;
			try {
				if (s.startsWith("0x") || s.startsWith("0X")) {
					ret = Long.parseLong(s.substring(2), 16);
				} else {
					ret = Long.parseLong(s);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}
	}

	/**
	 * 数字1 转换成布尔值为真，其余值为假
	 */
	public final static boolean str2boolean(String str) {
		// Only text that parses to 1 is true, so "1" and "0x1" are true and "true" is false.
		return str != null && !str.equals("") && str2int(str) == 1;
	}

	/**
	 * Parse errors give 0 silently; "0xFF" gives 0 because 255 exceeds the byte range.
	 */
	public final static byte str2byte(String s) {
		if (s == null || s.equals("")) {
			return 0;
		} else {
			byte ret = 0;
			try {
				if (s.startsWith("0x") || s.startsWith("0X")) {
					ret = Byte.parseByte(s.substring(2), 16);
				} else {
					ret = Byte.parseByte(s);
				}
			} catch (Exception e) {
			}
			return ret;
		}
	}

	/**
	 * Accepts decimal or a 0x/0X hex prefix; null, empty or bad text gives 0, and a bad value also
	 * prints a trace.
	 */
	public final static int str2int(String s) {
		if (s == null || s.equals("")) {
			return 0;
		} else {
			int ret = 0;
			try {
				if (s.startsWith("0x") || s.startsWith("0X")) {
					ret = Integer.parseInt(s.substring(2), 16);
				} else {
					ret = Integer.parseInt(s);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}
	}

	/**
	 * Same rules as str2byte for the short range.
	 */
	public final static short str2short(String s) {
		if (s == null || s.equals("")) {
			return 0;
		} else {
			short ret = 0;
			try {
				if (s.startsWith("0x") || s.startsWith("0X")) {
					ret = Short.parseShort(s.substring(2), 16);
				} else {
					ret = Short.parseShort(s);
				}
			} catch (Exception e) {
			}
			return ret;
		}
	}

	/**
	 * Joins with commas; null elements appear as "null".
	 */
	public final static String strArr2Str(String[] s) {
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; s != null && i < s.length; i++) {
			if (i > 0)
				sb.append(",");
			sb.append(s[i]);
		}
		return sb.toString();
	}

	/**
	 * Turns null into "" for display.
	 */
	public final static String strNull(String s) {
		return s == null ? "" : s;
	}

}
