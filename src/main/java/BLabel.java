/*
 * A non-selectable block of white text. setBrowser wraps the stored string into rows that fit the
 * page width, and paint draws one row per font line.
 */
import javax.microedition.lcdui.Graphics;

public class BLabel extends BComponent {
	private String con;
	private String splitStr;
	private String[] content;

	public BLabel(String str, String splitStr) {
		super(false);
		con = str;
		this.splitStr = splitStr;
	}

	@Override
	public void paint(Graphics g) {
		g.setColor(0xffffff);
		for (int k = 0; content != null && k < content.length; k++) {
			g.drawString(content[k], x, y + Tools.FONT_ROW_SPACE * k,
					Graphics.LEFT | Graphics.TOP);
		}
	}

	@Override
	public void setBrowser(Browser browser) {
		this.browser = browser;
		x = browser.getContentX();
		y = (short) (browser.getContentY() + browser.getCurContentH());
		w = (short) (browser.getWidth() - browser.getContentX() * 2);
		content = Tools.splitStr(con, splitStr, w);
		h = (short) (content.length * Tools.FONT_ROW_SPACE);
		// The raw text and separator are released once split, so a later setBrowser call has no
		// source text left to wrap.
		con = null;
		splitStr = null;
	}
}
