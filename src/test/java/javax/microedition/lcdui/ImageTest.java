/*
 * Each test gets a fresh MIDPDevice, then makes Images with createRGBImage or createImage and
 * reads pixels with getRGB. The tests check that alpha is kept only when asked for and is made
 * opaque otherwise. They also check blending onto white, how getRGB uses offset and scanlength,
 * and how createImage cuts a region and turns it a quarter.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;

import org.briviro.MidpTestRunner;
import org.briviro.core.DeviceManager;
import org.briviro.plugin.device.MIDPDevice;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Images as the device makes them: ARGB pixels in and out, alpha kept or dropped, regions cut and
 * turned.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {
	private static final int W = 0xFFFFFFFF, R = 0xFFFF0000, G = 0xFF00FF00, B = 0xFF0000FF, K = 0xFF000000;

	@Before
	public void device() {
		DeviceManager.device = new MIDPDevice();
	}

	@Test
	public void rgbImageKeepsAlphaOnlyWhenAsked() {
		// The pixels are half-transparent red, fully transparent black and opaque green.
		int[] argb = { 0x80FF0000, 0x00000000, 0xFF00FF00 };
		int[] out = new int[3];
		Image.createRGBImage(argb, 3, 1, true).getRGB(out, 0, 3, 0, 0, 3, 1);
		assertArrayEquals(argb, out);
		Image opaque = Image.createRGBImage(argb, 3, 1, false);
		opaque.getRGB(out, 0, 3, 0, 0, 3, 1);
		// Without alpha each top byte becomes FF, so 0x80FF0000 reads as R and 0x00000000 as K.
		assertArrayEquals(new int[] { R, K, G }, out);

		// Drawn on white, half-transparent red turns pink and the transparent pixel leaves white.
		Image img = Image.createImage(3, 1);
		img.getGraphics().drawImage(Image.createRGBImage(argb, 3, 1, true), 0, 0, Graphics.TOP | Graphics.LEFT);
		img.getRGB(out, 0, 3, 0, 0, 3, 1);
		// Red stays at FF, and green and blue fall to about 0x7F, half of white's FF at alpha
		// 0x80; the tolerance of 2 allows for rounding.
		assertEquals(0xFF, out[0] >>> 16 & 0xFF);
		assertTrue(Integer.toHexString(out[0]), Math.abs((out[0] >> 8 & 0xFF) - 0x7F) <= 2);
		assertEquals(W, out[1]);
		assertEquals(G, out[2]);
	}

	@Test
	public void getRGBReturnsWhatWasDrawn() {
		Image img = Image.createImage(4, 3);
		Graphics g = img.getGraphics();
		g.setColor(0xFF0000);
		g.fillRect(1, 1, 2, 1);
		g.setColor(0x0000FF);
		g.drawLine(0, 2, 3, 2);
		// Two rows of three from (1, 1), after one slot, four apart.
		int[] out = new int[9];
		// With offset 1 and scanlength 4, the rows from (1,1) go into slots 1 to 3 and 5 to 7;
		// slots 0, 4 and 8 keep their 0.
		img.getRGB(out, 1, 4, 1, 1, 3, 2);
		assertArrayEquals(new int[] { 0, R, R, W, 0, B, B, B, 0 }, out);
	}

	@Test
	public void createImageCutsAndTurnsARegion() {
		// A B C
		// D E F
		int a = R, b = G, c = B, d = K, e = 0xFFFFFF00, f = 0xFF00FFFF;
		Image src = Image.createRGBImage(new int[] { W, a, b, c, W, d, e, f }, 4, 2, false);
		// Turning the 3x2 region a quarter swaps its size to 2 wide by 3 high.
		Image turned = Image.createImage(src, 1, 0, 3, 2, Sprite.TRANS_ROT90);
		assertEquals(2, turned.getWidth());
		assertEquals(3, turned.getHeight());
		int[] out = new int[6];
		turned.getRGB(out, 0, 2, 0, 0, 2, 3);
		assertArrayEquals(new int[] { d, a, e, b, f, c }, out);
		// Mirroring and then turning puts the same cells in the opposite order: f c, e b, d a.
		Image mirrored = Image.createImage(src, 1, 0, 3, 2, Sprite.TRANS_MIRROR_ROT90);
		mirrored.getRGB(out, 0, 2, 0, 0, 2, 3);
		assertArrayEquals(new int[] { f, c, e, b, d, a }, out);
	}
}
