/*
 * Draws red outline rectangles and prints console text only while Config.debug is set, and does
 * nothing otherwise.
 */
import javax.microedition.lcdui.Graphics;

public class DebugCenter {
	public static void deBugRect(Graphics g, int x, int y, int width, int height) {
		if (Config.debug) {
			g.setColor(0xff0000);
			MyTools.drawRect(g, x, y, width, height);
		}

	}

	public static void print(String s) {
		if (Config.debug) {
			System.out.print(s);
		}

	}

	public static void println(String s) {
		if (Config.debug) {
			System.out.println(s);
		}

	}
}
