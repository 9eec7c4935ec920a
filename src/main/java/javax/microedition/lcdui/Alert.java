package javax.microedition.lcdui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import org.briviro.core.JavaApplicationManager;
import org.briviro.plugin.device.util.AndroidImmutableImage;
import org.briviro.plugin.device.util.AndroidMutableImage;

/**
 * The device shows an alert as a dialog whose view is the alert's text, with the image above it.
 * The dialog only appears when the alert has a title.
 */
public class Alert extends Screen {

	public static final int FOREVER = -2;

	private static final int DEFAULT_TIMEOUT = 2000;

	private TextView textView;
	private AlertType type;
	private int timeout = DEFAULT_TIMEOUT;

	public Alert(String title, String alertText, Image alertImage, AlertType alertType) {
		super(title);
		setDisplayableType(Displayable.ALERT);
		this.type = alertType;
		Activity activity = JavaApplicationManager.getInstance().getAndroidActivityProxy().getActivity();
		textView = new TextView(activity);
		textView.setText(alertText);
		if (alertImage != null) {
			textView.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(activity.getResources(),
					alertImage.isMutable() ? ((AndroidMutableImage) alertImage).getBitmap()
							: ((AndroidImmutableImage) alertImage).getBitmap()), null, null);
		}
	}

	/**
	 * @return the time in milliseconds an alert stays up by default
	 */
	public int getDefaultTimeout() {
		return DEFAULT_TIMEOUT;
	}

	/**
	 * @return the time in milliseconds this alert stays up, or {@link #FOREVER}
	 */
	public int getTimeout() {
		return timeout;
	}

	public AlertType getType() {
		return type;
	}

	@Override
	public TextView getView() {
		return textView;
	}

}
