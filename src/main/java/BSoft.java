/*
 * A soft-key label drawn in a bottom corner of the browser, left or right by softType. setBrowser
 * sets a 64x32 area in that corner and the text anchor, and paint draws the title there in black.
 */
import javax.microedition.lcdui.Graphics;

public class BSoft extends BComponent {
	private String title;
	private int anchor;
	private byte softType;
	private short softX;
	private short softY;

	public static final byte LEFT_SOFT = 0;

	public static final byte RIGHT_SOFT = 1;

	public BSoft(String title, byte softType) {
		super(false);
		this.title = title;
		this.softType = softType;
	}

	@Override
	public void paint(Graphics g) {
		g.setColor(0x000000);
		g.drawString(title, softX, softY, anchor);
	}

	@Override
	public void setBrowser(Browser browser) {
		this.browser = browser;
		if (softType == LEFT_SOFT) {
			x = 0;
			softX = 4;
			anchor = Graphics.LEFT | Graphics.BOTTOM;
		} else if (softType == RIGHT_SOFT) {
			x = (short) (browser.getWidth() - 64);
			softX = (short) (browser.getWidth() - 4);
			anchor = Graphics.RIGHT | Graphics.BOTTOM;
		}
		y = (short) (browser.getHeight() - 32);
		w = 64;
		h = 32;
		// Centres the text row within the bottom bar. For example, with bar height 32 and row
		// space 16, the bottom-anchored text sits 8 pixels above the screen bottom.
		softY = (short) (browser.getHeight() - (browser.getBarH() - Tools.FONT_ROW_SPACE) / 2);
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
	}
}
