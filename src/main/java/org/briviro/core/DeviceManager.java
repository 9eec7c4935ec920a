package org.briviro.core;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.briviro.plugin.Device;
import org.briviro.plugin.device.MIDPDevice;

/**
 * Holds the device that the MIDP classes use.
 * 
 */
public class DeviceManager {
	public static final String LOG_TAG = "DeviceManager";
	/**
	 * The device properties asset.
	 */
	public static final String DEVICE_PROPERTIES = "device.properties";

	public static Device device;

	/**
	 * Creates the device and starts it with the properties of the asset device.properties.
	 * 
	 * @return the device
	 */
	public static Device loadDevice(Activity activity) {
		// Set before onCreate, so that code run by onCreate already finds the device.
		device = new MIDPDevice();
		Properties properties = new Properties();
		try {
			InputStream in = activity.getAssets().open(DEVICE_PROPERTIES);
			properties.load(in);
			in.close();
		} catch (IOException e) {
			Log.w(LOG_TAG, "Can't load " + DEVICE_PROPERTIES + ". " + e.getMessage());
		}
		device.onCreate(properties);
		Log.d(LOG_TAG, device.getName() + " loaded.");
		return device;
	}
}
