package org.briviro.core;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import org.briviro.plugin.gcf.util.SMSRecvListener;
import org.briviro.util.AndroidActivityProxy;
import org.briviro.util.PlatformRequestListener;

/**
 * The application manager ("JAM"), one per process. It holds the activity, the RMS folder and the
 * application properties, launches the MIDlet and passes the activity's life cycle on to it.
 * 
 */
public class JavaApplicationManager {
	public static final String LOG_TAG = "JAM";
	/**
	 * The descriptor asset, in JAD form ("Key: value" lines).
	 */
	public static final String DESCRIPTOR = "Main.jad";

	private static JavaApplicationManager instance;

	private BriviroActivity briviroActivity;
	private PlatformRequestListener platformRequestListener;
	private SMSRecvListener smsRecvListener;
	private File rmsRoot;
	/**
	 * Loaded from the descriptor on first use.
	 */
	private Properties appProperties;
	private volatile MIDlet.MIDletAccess currentMIDlet;
	/**
	 * Read by the game thread on every repaint.
	 */
	private volatile boolean isPaused = false, isDestroyed = false;

	private JavaApplicationManager() {
	}

	public static synchronized JavaApplicationManager getInstance() {
		if (instance == null) {
			instance = new JavaApplicationManager();
		}
		return instance;
	}

	public void setBriviroActivity(BriviroActivity activity) {
		briviroActivity = activity;
	}

	/**
	 * @return the activity, or null while no activity is bound
	 */
	public AndroidActivityProxy getAndroidActivityProxy() {
		return briviroActivity;
	}

	public void setPlatformRequestListener(PlatformRequestListener listener) {
		platformRequestListener = listener;
	}

	public PlatformRequestListener getPlatformRequestListener() {
		return platformRequestListener;
	}

	public void setSmsRecvListener(SMSRecvListener listener) {
		smsRecvListener = listener;
	}

	/**
	 * @return the listener for incoming SMS, or null when nobody listens
	 */
	public SMSRecvListener getSmsRecvListener() {
		return smsRecvListener;
	}

	/**
	 * The record stores live in the folder "rms" of the application's files folder.
	 */
	public void initRMS(Context context) {
		rmsRoot = new File(context.getFilesDir(), "rms");
		rmsRoot.mkdirs();
	}

	public File getRmsRoot() {
		return rmsRoot;
	}

	private synchronized Properties getAppProperties() {
		if (appProperties == null) {
			appProperties = new Properties();
			try {
				InputStream in = briviroActivity.getAssets().open(DESCRIPTOR);
				// Properties reads "Key: value" lines too: ':' separates, leading blanks are skipped.
				appProperties.load(new InputStreamReader(in, "UTF-8"));
				in.close();
			} catch (IOException e) {
				Log.w(LOG_TAG, "Can't load " + DESCRIPTOR + ". " + e.getMessage());
			}
		}
		return appProperties;
	}

	/**
	 * @return the value, or null if the key is not set
	 */
	public String getAppProperty(String key) {
		String value = getAppProperties().getProperty(key);
		return value == null ? null : value.trim();
	}

	/**
	 * Adds a property, or replaces one from the descriptor.
	 */
	public void addAppProperty(String key, String value) {
		getAppProperties().setProperty(key, value);
	}

	/**
	 * @return the running MIDlet, or null before the launch
	 */
	public MIDlet.MIDletAccess getCurrentMIDlet() {
		return currentMIDlet;
	}

	/**
	 * Launches the MIDlet named by "MIDlet-1: name, icon, class" in the descriptor. It is created and
	 * started on a new thread, because a MIDlet may load its resources in startApp.
	 */
	public void requestMIDletLauncher() {
		String midlet1 = getAppProperty("MIDlet-1");
		if (midlet1 == null) {
			Log.e(LOG_TAG, "No MIDlet-1 in " + DESCRIPTOR + ".");
			return;
		}
		final String className = midlet1.substring(midlet1.lastIndexOf(',') + 1)
				.trim();
		isPaused = false;
		isDestroyed = false;
		new Thread(new Runnable() {
			public void run() {
				try {
					MIDlet midlet = (MIDlet) Class.forName(className).newInstance();
					currentMIDlet = midlet.getMidletAccess();
					Log.d(LOG_TAG, "Start MIDlet " + className + ".");
					currentMIDlet.startApp();
				} catch (Exception e) {
					Log.e(LOG_TAG, "Can't launch MIDlet " + className + ".", e);
				}
			}
		}, "MIDlet").start();
	}

	/**
	 * Activity-initiated pause, on the main thread. A second call does nothing; before the launch
	 * only the flag is set.
	 */
	public void notifyPaused() {
		if (isPaused) {
			return;
		}
		isPaused = true;
		MIDlet.MIDletAccess midlet = currentMIDlet;
		if (midlet != null) {
			midlet.pauseApp();
			DeviceManager.device.hideNotify();
		}
	}

	/**
	 * Activity-initiated resume, on the main thread. It does nothing unless paused. The screen is
	 * pushed again, as the surface may have been recreated.
	 */
	public void notifyResumed() {
		if (!isPaused) {
			return;
		}
		isPaused = false;
		MIDlet.MIDletAccess midlet = currentMIDlet;
		if (midlet != null) {
			try {
				midlet.startApp();
			} catch (MIDletStateChangeException e) {
				Log.w(LOG_TAG, "startApp refused. " + e.getMessage());
			}
			DeviceManager.device.showNotify();
			DeviceManager.device.repaint();
		}
	}

	/**
	 * Activity-initiated destroy: destroyApp(true). The activity exits afterwards. A destroyed MIDlet
	 * is no longer current, so a new activity in the same process launches a new one.
	 */
	public void notifyDestroyed() {
		isDestroyed = true;
		MIDlet.MIDletAccess midlet = currentMIDlet;
		if (midlet != null) {
			try {
				midlet.destroyApp(true);
			} catch (MIDletStateChangeException e) {
				Log.w(LOG_TAG, "destroyApp refused. " + e.getMessage());
			}
		}
		currentMIDlet = null;
	}

	/**
	 * MIDlet-initiated destroy (MIDlet.notifyDestroyed): the MIDlet has cleaned up already, so
	 * destroyApp is not called. The activity exits on the main thread.
	 */
	public void notifyMIDletDestroyed() {
		if (isDestroyed) {
			// already on the way out through notifyDestroyed
			return;
		}
		isDestroyed = true;
		currentMIDlet = null;
		briviroActivity.getHandler().post(new Runnable() {
			public void run() {
				briviroActivity.safeExit();
			}
		});
	}

	public boolean isPaused() {
		return isPaused;
	}

	public boolean isDestroyed() {
		return isDestroyed;
	}
}
