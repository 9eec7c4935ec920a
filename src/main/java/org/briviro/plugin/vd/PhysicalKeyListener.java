package org.briviro.plugin.vd;

import android.util.Log;
import android.view.KeyEvent;

import org.briviro.core.DeviceManager;
import org.briviro.plugin.VirtualDevice;

/**
 * Keeps a pressed flag per key so the system's repeated DOWN events become repeats instead of new
 * presses.
 */
class PhysicalKeyListener implements VirtualDevice.KeyEventListener {

	/**
	 * Hold time in milliseconds. KeyStateDaemon polls at a third of this.
	 */
	public static final int	LONGPRESS_INTERVAL	= 120;

	private final Thread			keyStateDaemon			= new KeyStateDaemon(this);

	int  lastReleaseKeycode = 0;

	 long lastReleaseTime = 0;

	@Override
	public boolean onKey(final KeyEvent ev) {
		final int action = ev.getAction();
		final int keycode = DeviceManager.device.transNativeKeyCode(ev.getKeyCode());
		ev.getEventTime();
		final int kc = Math.abs(keycode);
		boolean r = false;
		// A translated code of 0 means the key has no mapping. Such keys, and codes whose absolute
		// value is 64 or more, are not consumed.
		if (keycode != 0 && kc < DefaultVirtualDevice.PHYSICAL_KEY_STATES.length) {
			switch (action) {
			case KeyEvent.ACTION_DOWN:
				// A repeated DOWN for a key already held sends keyRepeated only if the device
				// supports repeats. Either way the event is consumed. A first DOWN is always a new
				// press: the UP of the last one may have gone to a native screen (a Form).
				if (DefaultVirtualDevice.PHYSICAL_KEY_STATES[kc] && ev.getRepeatCount() > 0) {
					if (DeviceManager.device.hasRepeatEvents()) {
						DeviceManager.device.keyRepeated(keycode);
						Log.d(DefaultVirtualDevice.LOG_TAG, "Dispatch physical key event type: REPEAT [" + keycode
								+ "]");
					}
				} else {
					DefaultVirtualDevice.PHYSICAL_KEY_STATES[kc] = true;
					DeviceManager.device.keyPressed(keycode);
					Log.d(DefaultVirtualDevice.LOG_TAG, "Dispatch physical key event type: DOWN [" + keycode
							+ "]");
				}
				r = true;
				break;
			case KeyEvent.ACTION_UP:
				// The release is sent even if the key was never marked pressed.
				DefaultVirtualDevice.PHYSICAL_KEY_STATES[Math.abs(keycode)] = false;
				DeviceManager.device.keyReleased(keycode);
				Log.d(DefaultVirtualDevice.LOG_TAG, "Dispatch physical key event type: UP [" + keycode
						+ "]");
				r = true;
				break;
			default:
				Log.d(DefaultVirtualDevice.LOG_TAG, "Unkown key event type:" + action + "[" + keycode + "]");
				break;
			}
		}
		return r;
	}

}
