package javax.microedition.lcdui;

/**
 * The device compares alert types by identity.
 */
public class AlertType {

	public static final AlertType ALARM = new AlertType();
	public static final AlertType CONFIRMATION = new AlertType();
	public static final AlertType WARNING = new AlertType();

	protected AlertType() {
	}

}
