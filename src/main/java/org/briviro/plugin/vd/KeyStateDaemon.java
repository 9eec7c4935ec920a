/*
 * Loops forever, sending a key release for the listener's last recorded key. It does so when that
 * key is still marked held in PHYSICAL_KEY_STATES and at least LONGPRESS_INTERVAL ms have passed
 * since the recorded time.
 */
package org.briviro.plugin.vd;

import android.os.SystemClock;
import android.util.Log;

import org.briviro.core.DeviceManager;

class KeyStateDaemon extends Thread {
	final PhysicalKeyListener	listener;

	KeyStateDaemon(final PhysicalKeyListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void run() {
		while (true) {
			if(DefaultVirtualDevice.PHYSICAL_KEY_STATES[Math.abs(listener.lastReleaseKeycode)])
				if (listener.lastReleaseKeycode != 0
						&& SystemClock.uptimeMillis() - listener.lastReleaseTime >= PhysicalKeyListener.LONGPRESS_INTERVAL) {
					DeviceManager.device.keyReleased(listener.lastReleaseKeycode);
					Log.d(DefaultVirtualDevice.LOG_TAG, "Dispatch physical key event type: UP ["
							+ listener.lastReleaseKeycode + "]");
					DefaultVirtualDevice.PHYSICAL_KEY_STATES[Math.abs(listener.lastReleaseKeycode)] = false;
				}
			// Polls every 40 ms (120 / 3).
			SystemClock.sleep(PhysicalKeyListener.LONGPRESS_INTERVAL / 3);
		}
	}
}
