package org.briviro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.briviro.core.BriviroActivity;
import org.briviro.core.JavaApplicationManager;
import org.briviro.plugin.vd.DefaultVirtualDevice;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part for tests and the start: boots the launcher activity, lets the game's threads run
 * while the main looper is idled, and hands keys and touches to the activity's own dispatch.
 * The process exit that BriviroActivity.safeExit asks for is turned into an {@link Exit}.
 */
public final class Host {
	/** Thrown in place of System.exit. */
	public static final class Exit extends SecurityException {
	}

	public static volatile boolean exited;
	public static ActivityController<BriviroActivity> controller;

	private Host() {
	}

	public static BriviroActivity start() {
		exited = false;
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exited = true;
				throw new Exit();
			}
		});
		controller = Robolectric.buildActivity(BriviroActivity.class).setup();
		return controller.get();
	}

	/**
	 * Ends the app as the exit dialog's "yes" does (the MIDlet and its threads, then the devices and
	 * menus), without the process exit, unless it has ended already.
	 */
	public static void stop() {
		try {
			if (!exited) {
				JavaApplicationManager.getInstance().notifyDestroyed();
				controller.get().safeExit();
			}
		} catch (Exit e) {
			// the process exit that ends safeExit
		} finally {
			System.setSecurityManager(null);
		}
	}

	/**
	 * A restart of the app in the same process: ends the MIDlet, destroys the activity and boots a
	 * new one. The app's files (the record stores) stay, as on a phone.
	 */
	public static BriviroActivity restart() {
		stop();
		controller.pause().stop().destroy();
		return start();
	}

	/** Runs the main looper for ms while the game's threads go on. */
	public static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			step();
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles until the condition holds; false if it did not within timeoutMs. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			step();
		}
		return true;
	}

	private static void step() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Presses and releases an Android key through the activity's key dispatch. */
	public static void key(int keyCode, long holdMs) {
		long now = SystemClock.uptimeMillis();
		controller.get().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
		try {
			idle(Math.max(holdMs, 80));
		} finally {
			// released even when the press ends the app, as the game keeps held keys in statics
			controller.get().dispatchKeyEvent(
					new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0));
		}
		idle(80);
	}

	/** Taps x, y of the 480x320 game screen, turned into window coordinates, on the current view. */
	public static void tap(int x, int y) {
		float wx = DefaultVirtualDevice.screenX + (x + 0.5f) * DefaultVirtualDevice.scaleX;
		float wy = DefaultVirtualDevice.screenY + (y + 0.5f) * DefaultVirtualDevice.scaleY;
		View view = controller.get().getCurrentView();
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, wx, wy, 0));
		idle(80);
		view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, wx, wy, 0));
		idle(80);
	}
}
