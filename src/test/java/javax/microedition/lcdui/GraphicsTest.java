/*
 * Draws on off-screen Images made by the device and reads pixels back with getRGB to check MIDP
 * drawing rules. New images read as white, so any pixel that is not white counts as ink. Most
 * tests only need DeviceManager.device, which image() sets when it is missing. The last test
 * starts the host, makes a Canvas current and polls MIDPDevice.screenBuffer directly.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;

import org.briviro.Host;
import org.briviro.MidpTestRunner;
import org.briviro.core.DeviceManager;
import org.briviro.plugin.device.MIDPDevice;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * MIDP drawing rules on the device's graphics, read back as pixels: translation and clip, anchors,
 * region transforms, the reset before each paint, and a current Canvas painting the screen buffer.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
	/**
	 * These are opaque ARGB values as getRGB returns them, while setColor takes 0xRRGGBB with no
	 * alpha.
	 */
	private static final int W = 0xFFFFFFFF, R = 0xFFFF0000, G = 0xFF00FF00, B = 0xFF0000FF, K = 0xFF000000;

	/**
	 * A MIDPDevice is created only when none is set, so a device already in place is kept.
	 */
	private static Image image(int w, int h) {
		if (DeviceManager.device == null) {
			DeviceManager.device = new MIDPDevice();
		}
		return Image.createImage(w, h);
	}

	/**
	 * Reads a single pixel: offset 0, scanlength 1, a 1x1 region at (x, y).
	 */
	private static int px(Image img, int x, int y) {
		int[] p = new int[1];
		img.getRGB(p, 0, 1, x, y, 1, 1);
		return p[0];
	}

	/** The box of the pixels that are not white: {minX, minY, maxX, maxY}. */
	private static int[] ink(Image img) {
		// The box starts inverted, so the first ink pixel sets all four values; an all-white image
		// returns it unchanged, which fails the bounds checks.
		int[] box = { Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1 };
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				if (px(img, x, y) != W) {
					box[0] = Math.min(box[0], x);
					box[1] = Math.min(box[1], y);
					box[2] = Math.max(box[2], x);
					box[3] = Math.max(box[3], y);
				}
			}
		}
		return box;
	}

	@Test
	public void fillRectIsTranslatedAndClipped() {
		Image img = image(20, 20);
		Graphics g = img.getGraphics();
		g.translate(5, 5);
		g.setClip(0, 0, 6, 6);
		// The clip is reported in translated coordinates, so it reads 0 even though it starts at
		// device x 5.
		assertEquals(0, g.getClipX());
		assertEquals(6, g.getClipWidth());
		g.setColor(0xFF0000);
		// After translating by 5 the rectangle spans device 3 to 12, and the clip cuts it to 5 to
		// 10; pixels 4 and 11 stay white.
		g.fillRect(-2, -2, 10, 10);
		assertEquals(R, px(img, 5, 5));
		assertEquals(R, px(img, 10, 10));
		assertEquals(W, px(img, 4, 5));
		assertEquals(W, px(img, 11, 10));
		assertEquals(W, px(img, 10, 11));
	}

	@Test
	public void imagesAndStringsLandAtTheirAnchor() {
		Image dot = image(4, 4);
		Graphics d = dot.getGraphics();
		d.setColor(0xFF0000);
		d.fillRect(0, 0, 4, 4);
		Image img = image(20, 20);
		// A 4x4 image centred on (10,10) gets its top left at 10-2=8, so it covers pixels 8 to 11.
		img.getGraphics().drawImage(dot, 10, 10, Graphics.HCENTER | Graphics.VCENTER);
		assertEquals(R, px(img, 8, 8));
		assertEquals(R, px(img, 11, 11));
		assertEquals(W, px(img, 7, 8));
		assertEquals(W, px(img, 12, 11));
		img = image(20, 20);
		// Anchored RIGHT|BOTTOM at (10,10), the 4x4 image gets its top left at 10-4=6 and covers 6
		// to 9.
		img.getGraphics().drawImage(dot, 10, 10, Graphics.RIGHT | Graphics.BOTTOM);
		assertEquals(R, px(img, 6, 6));
		assertEquals(R, px(img, 9, 9));
		assertEquals(W, px(img, 10, 9));
		assertEquals(W, px(img, 9, 10));

		Font f = Font.getDefaultFont();
		int w = f.stringWidth("HH"), h = f.getHeight();
		img = image(100, 60);
		img.getGraphics().drawString("HH", 60, 40, Graphics.RIGHT | Graphics.BOTTOM);
		int[] box = ink(img);
		// The RIGHT anchor puts the ink just left of x=60, within four pixels, and never further
		// left than 60 minus the text width.
		assertTrue("left of x", box[2] < 60 && box[2] >= 60 - 4 && box[0] >= 60 - w);
		// The letters stand on the baseline, one descent above the bottom.
		assertTrue("above y", box[3] < 40 && box[3] >= 40 - h / 2 && box[1] >= 40 - h);
		img = image(100, 60);
		img.getGraphics().drawString("HH", 50, 30, Graphics.HCENTER | Graphics.VCENTER);
		box = ink(img);
		// Centred on x=50, minX+maxX comes to about 100; VCENTER at y=30 gives minY+maxY of about
		// 60; the tolerance allows for rounding and glyph spacing.
		assertTrue("centred on x", Math.abs(box[0] + box[2] - 100) <= 2);
		assertTrue("centred on y", Math.abs(box[1] + box[3] - 60) <= 3);
	}

	@Test
	public void drawRegionMirrorsAndTurns() {
		// A B C
		// D E F
		int a = R, b = G, c = B, d = K, e = 0xFFFFFF00, f = 0xFF00FFFF;
		// A white column at x=0 makes the region start at source x=1, so a wrong offset would show
		// in the result.
		Image src = Image.createRGBImage(new int[] { W, a, b, c, W, d, e, f }, 4, 2, false);
		Image img = image(6, 6);
		Graphics g = img.getGraphics();
		g.translate(1, 1);
		// TRANS_MIRROR flips each row, so a b c comes out c b a, placed at translated (0,0), which
		// is device (1,1).
		g.drawRegion(src, 1, 0, 3, 2, Sprite.TRANS_MIRROR, 0, 0, Graphics.TOP | Graphics.LEFT);
		int[] row = new int[3];
		img.getRGB(row, 0, 3, 1, 1, 3, 1);
		assertArrayEquals(new int[] { c, b, a }, row);
		img.getRGB(row, 0, 3, 1, 2, 3, 1);
		assertArrayEquals(new int[] { f, e, d }, row);

		// Turned a quarter clockwise, 2 wide and 3 high: the anchor uses the turned size.
		img = image(6, 6);
		// A 3x2 region turned to 2x3 and anchored RIGHT|BOTTOM at (6,6) gets its top left at
		// (4,3); clockwise, each new row is an old column read from the bottom: d a, e b, f c.
		img.getGraphics().drawRegion(src, 1, 0, 3, 2, Sprite.TRANS_ROT90, 6, 6,
				Graphics.RIGHT | Graphics.BOTTOM);
		int[] turned = new int[6];
		img.getRGB(turned, 0, 2, 4, 3, 2, 3);
		assertArrayEquals(new int[] { d, a, e, b, f, c }, turned);
		// The pixels just left of and just above the turned region stay white.
		assertEquals(W, px(img, 3, 3));
		assertEquals(W, px(img, 4, 2));
	}

	@Test
	public void resetGraphicsRestoresOriginClipAndBlack() {
		Image img = image(10, 10);
		Graphics g = img.getGraphics();
		g.translate(3, 4);
		g.setClip(0, 0, 2, 2);
		g.setColor(0xFF0000);
		// Full-size clip, black ink at device (0,0) and (9,9) show that translation, clip and
		// colour are all reset.
		g.resetGraphics();
		assertEquals(0, g.getClipX());
		assertEquals(0, g.getClipY());
		assertEquals(10, g.getClipWidth());
		assertEquals(10, g.getClipHeight());
		g.fillRect(0, 0, 10, 10);
		assertEquals(K, px(img, 0, 0));
		assertEquals(K, px(img, 9, 9));
	}

	@Test
	public void currentCanvasPaintsTheScreenBuffer() {
		Host.start();
		try {
			assertTrue(Host.waitFor(() -> Display.getCurrentDisplayAccess().getCurrent() != null, 20000));
			final Canvas canvas = new Canvas() {
				@Override
				protected void paint(Graphics g) {
					g.translate(10, 20);
					g.setColor(0x00FF00);
					g.fillRect(0, 0, 30, 40);
				}
			};
			Display.getCurrentDisplayAccess().getDisplay().setCurrent(canvas);
			// A repaint is asked for on each poll, so a paint happens after the canvas is shown.
			assertTrue("painted into the screen buffer", Host.waitFor(() -> {
				canvas.repaint();
				// After translate(10,20) the 30x40 fill covers x 10 to 39 and y 20 to 59; the next
				// checks look one pixel past the right and bottom edges.
				return MIDPDevice.screenBuffer.getPixel(10, 20) == G
						&& MIDPDevice.screenBuffer.getPixel(39, 59) == G;
			}, 5000));
			assertTrue(MIDPDevice.screenBuffer.getPixel(40, 59) != G);
			assertTrue(MIDPDevice.screenBuffer.getPixel(39, 60) != G);
		} finally {
			// The class has no After hook, so this test stops the host itself.
			Host.stop();
		}
	}

	/**
	 * This helper hides JUnit's version, which is not imported statically here, and adds both
	 * arrays in hex to the failure message.
	 */
	private static void assertArrayEquals(int[] expected, int[] actual) {
		org.junit.Assert.assertArrayEquals(hex(expected) + " vs " + hex(actual), expected, actual);
	}

	private static String hex(int[] a) {
		StringBuilder s = new StringBuilder();
		for (int v : a) {
			s.append(Integer.toHexString(v)).append(' ');
		}
		return s.toString();
	}
}
