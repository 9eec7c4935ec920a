/*
 * A selectable one-row button on a Browser page. setBrowser places it under the content already
 * laid out, across the content width. paint draws a grey face, or a black-bordered orange face
 * when selected, with the title centred at the top.
 */
import javax.microedition.lcdui.Graphics;

public class BButton extends BComponent {
	private String title;

	public BButton(String title) {
		super(true);
		this.title = title == null ? "" : title;
	}

	@Override
	public void paint(Graphics g) {
		g.setColor(0xA9A9A9);
		g.fillRect(x + 1, y + 1, w - 2, h - 2);
		if (state) {
			g.setColor(0x0);
			g.fillRect(x, y, w, h);
			g.setColor(0xFFBD43);
			g.fillRect(x + 1, y + 1, w - 2, h - 2);
		}
		g.setColor(0x3E3830);
		g.drawString(title, x + w / 2, y, Graphics.HCENTER | Graphics.TOP);
	}

	@Override
	public void setBrowser(Browser browser) {
		this.browser = browser;
		x = browser.getContentX();
		// Stacks the button directly beneath the browser's current content height.
		y = (short) (browser.getContentY() + browser.getCurContentH());
		w = (short) (browser.getWidth() - browser.getContentX() * 2);
		h = Tools.FONT_ROW_SPACE;
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
	}
}
