/*
 * A one-row text input for a Browser page. It keeps the entered text and a display copy that
 * starts with a space and is masked with asterisks for the password type. input swaps the screen
 * to a native Form holding a TextField. OK writes the text back through setString, and either
 * command restores the screen that was showing when the form opened.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class BTextField extends BComponent {
	private String str;
	private String showStr;
	private byte showType;
	private String title;
	public static final byte TYPE_ANY = 0;

	public static final byte TYPE_PASSWORD = 1;

	/**
	 * A new form is built on each input call. Its constructor captures the current Displayable so
	 * that commandAction can return to it.
	 */
	class TextFieldForm extends Form implements CommandListener {
		private Displayable displayable;
		private Command cancelCmd = new Command("返回", Command.BACK, 1);
		private Command okCmd = new Command("确定", Command.ITEM, 1);
		/**
		 * Holds at most 20 characters, or the length of the current text when that is longer, so
		 * TextField.setString accepts the initial string.
		 */
		private TextField input = new TextField("", "", Math.max(20, str.length()),
				showType == TYPE_PASSWORD ? (TextField.ANY | TextField.PASSWORD) : TextField.ANY);

		public TextFieldForm() {
			super(title);
			displayable = Display.getDisplay(browser.getMIDlet()).getCurrent();
			input.setString(str);
			append(input);
			addCommand(cancelCmd);
			addCommand(okCmd);
			setCommandListener(this);
		}

		@Override
		public void commandAction(Command c, Displayable d) {
			if (c == okCmd) {
				setString(input.getString());
			}
			Display.getDisplay(browser.getMIDlet()).setCurrent(displayable);
		}
	}

	/**
	 * showType must be set before setString, because setString reads it to build showStr.
	 */
	public BTextField(byte showType, String str, String title) {
		super(true);
		this.showType = showType;
		setString(str);
		this.title = title;
	}

	public String getString() {
		return str;
	}

	public void input() {
		Display.getDisplay(browser.getMIDlet()).setCurrent(new TextFieldForm());
	}

	@Override
	public void paint(Graphics g) {
		g.setColor(0x0);
		g.fillRect(x, y, w, h);
		if (state) {
			g.setColor(0xFFBD43);
		} else {
			g.setColor(0xffffff);
		}
		g.fillRect(x + 1, y + 1, w - 2, h - 2);
		g.setColor(0x3E3830);
		// showStr already begins with a space, so the drawn text has two leading spaces.
		g.drawString(" " + showStr, x, y, Graphics.LEFT | Graphics.TOP);
	}

	@Override
	public void setBrowser(Browser browser) {
		this.browser = browser;
		x = browser.getContentX();
		y = (short) (browser.getContentY() + browser.getCurContentH());
		w = (short) (browser.getWidth() - browser.getContentX() * 2);
		h = Tools.FONT_ROW_SPACE;
	}

	public void setString(String str) {
		if (str == null) {
			str = "";
		}
		this.str = str;
		StringBuffer ss = new StringBuffer();
		ss.append(" ");
		// Any other showType leaves showStr as a single space.
		if (showType == TYPE_ANY) {
			ss.append(str);
		} else if (showType == TYPE_PASSWORD) {
			// one '*' per character after the leading space
			for (; ss.length() < str.length() + 1;) {
				ss.append("*");
			}
		}
		showStr = ss.toString();
	}
}
