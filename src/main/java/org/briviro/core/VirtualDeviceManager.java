package org.briviro.core;

import android.app.Activity;
import android.graphics.Canvas;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.briviro.plugin.VirtualDevice;
import org.briviro.plugin.vd.DefaultVirtualDevice;

/**
 * Holds the virtual device and the listeners and layers it registers. BriviroView hands its input
 * and drawing to them in the order of registration.
 * 
 */
public class VirtualDeviceManager {
	public static final String LOG_TAG = "VirtualDeviceManager";

	public static VirtualDevice virtualDevice;

	private static final List<VirtualDevice.KeyEventListener> keyEventListeners = new CopyOnWriteArrayList<VirtualDevice.KeyEventListener>();
	private static final List<VirtualDevice.MotionEventListener> motionEventListeners = new CopyOnWriteArrayList<VirtualDevice.MotionEventListener>();
	private static final List<VirtualDevice.TrackballEventListener> trackballEventListeners = new CopyOnWriteArrayList<VirtualDevice.TrackballEventListener>();
	private static final List<VirtualDevice.Layer> layers = new CopyOnWriteArrayList<VirtualDevice.Layer>();

	/**
	 * Creates the virtual device. DeviceManager.device must be loaded first.
	 * 
	 * @return the virtual device
	 */
	public static VirtualDevice loadVirtualDevice(Activity activity) {
		virtualDevice = new DefaultVirtualDevice();
		try {
			virtualDevice.onCreate(new Properties());
		} catch (IOException e) {
			Log.w(LOG_TAG, "Virtual device exception. " + e.getMessage());
		}
		return virtualDevice;
	}

	public static void addKeyEventListener(VirtualDevice.KeyEventListener listener) {
		keyEventListeners.add(listener);
	}

	public static void addMotionEventListener(VirtualDevice.MotionEventListener listener) {
		motionEventListeners.add(listener);
	}

	public static void addTrackballEventListener(
			VirtualDevice.TrackballEventListener listener) {
		trackballEventListeners.add(listener);
	}

	public static void addLayer(VirtualDevice.Layer layer) {
		layers.add(layer);
	}

	/**
	 * Drops every listener and layer.
	 */
	public static void recycle() {
		keyEventListeners.clear();
		motionEventListeners.clear();
		trackballEventListeners.clear();
		layers.clear();
	}

	/**
	 * @return true if a listener consumed the event; later listeners don't get it
	 */
	public static boolean onKeyEvent(KeyEvent event) {
		for (VirtualDevice.KeyEventListener listener : keyEventListeners) {
			if (listener.onKey(event)) {
				return true;
			}
		}
		return false;
	}

	public static boolean onTouchEvent(MotionEvent event) {
		for (VirtualDevice.MotionEventListener listener : motionEventListeners) {
			if (listener.onTouch(event)) {
				return true;
			}
		}
		return false;
	}

	public static boolean onTrackballEvent(MotionEvent event) {
		for (VirtualDevice.TrackballEventListener listener : trackballEventListeners) {
			if (listener.onTrackballEvent(event)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Draws every layer in order.
	 */
	public static void drawLayers(Canvas canvas, android.graphics.Rect dirty) {
		for (VirtualDevice.Layer layer : layers) {
			layer.onDraw(canvas, dirty);
		}
	}
}
