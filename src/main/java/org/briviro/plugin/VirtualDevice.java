package org.briviro.plugin;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.IOException;
import java.util.Properties;

/**
 * The device as the user sees and touches it: how the virtual screen is placed in the window and
 * how Android input becomes device input. Its parts are registered with VirtualDeviceManager.
 */
public interface VirtualDevice {

	/**
	 * Gets the key events of the view. Returns true if it consumed the event.
	 */
	public interface KeyEventListener {
		public boolean onKey(KeyEvent ev);
	}

	/**
	 * Gets the touch events of the view. Returns true if it consumed the event.
	 */
	public interface MotionEventListener {
		public boolean onTouch(MotionEvent ev);
	}

	/**
	 * Gets the trackball events of the view. Returns true if it consumed the event.
	 */
	public interface TrackballEventListener {
		public boolean onTrackballEvent(MotionEvent event);
	}

	/**
	 * Something drawn on the view, in the order of registration.
	 */
	public interface Layer {
		/**
		 * @param dirty
		 *            the changed area in virtual screen pixels, or null for the whole screen
		 */
		public void onDraw(Canvas canvas, Rect dirty);
	}

	public void onCreate(Properties settings) throws IOException;

	public void onDestroy();

	public int getDeviceOrientation();

	public int getFullWidth();

	public int getFullHeight();

	public void scaleScreen(int width, int height);

	public boolean isFeatureOn(int feature);

	public void turnOnFeature(int feature);

	public void turnOffFeature(int feature);
}
