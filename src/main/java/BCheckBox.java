import javax.microedition.lcdui.Graphics;

/**
 * A tick box with a title on its right. The owner toggles it: Browser passes the fire key to
 * BrowserListener.compBack, which calls setChoose.
 */
public class BCheckBox extends BComponent {
	private String title;
	private boolean choose;// 是否选中

	/**
	 * A null title becomes "" so drawString always gets a string.
	 */
	public BCheckBox(String title) {
		super(true);
		this.title = title == null ? "" : title;
	}

	@Override
	public void paint(Graphics g) {
		// The box is a square of the row height less 4 px, 2 px in from the top-left corner.
		int side = h - 4;
		int textColor = 0xffffff;
		if (state) {
			g.setColor(0x0);
			g.fillRect(x, y, w, h);
			g.setColor(0xFFBD43);
			g.fillRect(x + 1, y + 1, w - 2, h - 2);
			textColor = 0x3E3830;
		}
		g.setColor(0xffffff);
		g.fillRect(x + 2, y + 2, side, side);
		g.setColor(0x0);
		g.drawRect(x + 2, y + 2, side, side);
		if (choose) {
			// 对勾
			g.setColor(0x3E3830);
			g.drawLine(x + 4, y + 2 + side / 2, x + 2 + side / 2, y + side);
			g.drawLine(x + 2 + side / 2, y + side, x + side, y + 4);
		}
		g.setColor(textColor);
		g.drawString(title, x + side + 6, y, Graphics.LEFT | Graphics.TOP);
	}

	@Override
	public void setBrowser(Browser browser) {
		this.browser = browser;
		// Laid out like BButton: one row under the content so far, with equal side margins.
		x = browser.getContentX();
		y = (short) (browser.getContentY() + browser.getCurContentH());
		w = (short) (browser.getWidth() - browser.getContentX() * 2);
		h = Tools.FONT_ROW_SPACE;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}
}
