package javax.microedition.lcdui;

/**
 * Text that a displayable shows as a notice when the ticker is set.
 */
public class Ticker {

	private String str;

	public Ticker(String str) {
		this.str = str;
	}

	public String getString() {
		return str;
	}

}
