package org.briviro.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.media.AudioManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

/**
 * The part of the hosting activity that the MIDP classes and the device reach through
 * JavaApplicationManager.getAndroidActivityProxy().
 */
public interface AndroidActivityProxy {

	public Activity getActivity();

	public AudioManager getAudioManager();

	public NotificationManager getNotificationManager();

	public TelephonyManager getTelephonyManager();

	/**
	 * A handler on the main thread.
	 */
	public Handler getHandler();

	/**
	 * The view last set through changeContentView, or null.
	 */
	public View getCurrentView();

	/**
	 * Shows the view as the only content. May be called from any thread.
	 */
	public void changeContentView(View view);

	/**
	 * Registers a text field whose soft keyboard is hidden when the content view changes.
	 */
	public void registerEditText(EditText editText);
}
