package org.briviro.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.briviro.util.Rect;
import org.briviro.util.SurfaceUpdater;

/**
 * The view of a Canvas. It draws the layers of VirtualDeviceManager on its surface and hands key,
 * touch and trackball events to VirtualDeviceManager.
 * 
 */
public class BriviroView extends SurfaceView implements SurfaceUpdater,
		SurfaceHolder.Callback {
	/**
	 * The MIDP screen buffer, set by the device.
	 */
	public static Bitmap virtualScreen;

	private final SurfaceHolder holder;
	/**
	 * Set between surfaceCreated and surfaceDestroyed.
	 */
	private boolean hasSurface = false;
	/**
	 * Polled by other threads, see MIDPDevice.callSerially.
	 */
	private volatile boolean finishRepaint = true;

	public BriviroView(Context context) {
		super(context);
		holder = getHolder();
		holder.addCallback(this);
		// changeContentView gives it the focus, so that key events come here.
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public Bitmap getVirtualScreen() {
		return virtualScreen;
	}

	public View getSurfaceView() {
		return this;
	}

	public boolean isFinishRepaint() {
		return finishRepaint;
	}

	/**
	 * Called from the game thread and the repaint daemon. Without a surface it does nothing. The
	 * whole screen is always drawn: the surface is double-buffered, so drawing only the dirty area
	 * would show stale pixels from the other buffer.
	 */
	public synchronized void updateSurface(Rect dirty) {
		if (!hasSurface) {
			return;
		}
		finishRepaint = false;
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			try {
				VirtualDeviceManager.drawLayers(canvas, null);
			} finally {
				holder.unlockCanvasAndPost(canvas);
			}
		}
		finishRepaint = true;
	}

	public synchronized void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		updateSurface(null);
	}

	/**
	 * Synchronized, so the surface does not go while it is drawn.
	 */
	public synchronized void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return VirtualDeviceManager.onKeyEvent(event)
				|| super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return VirtualDeviceManager.onKeyEvent(event)
				|| super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return VirtualDeviceManager.onTouchEvent(event)
				|| super.onTouchEvent(event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return VirtualDeviceManager.onTrackballEvent(event)
				|| super.onTrackballEvent(event);
	}
}
