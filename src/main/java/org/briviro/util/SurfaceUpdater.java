package org.briviro.util;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Puts the virtual screen on the real one.
 */
public interface SurfaceUpdater {

	/**
	 * The MIDP screen buffer.
	 */
	public Bitmap getVirtualScreen();

	/**
	 * The view that shows the virtual screen.
	 */
	public View getSurfaceView();

	/**
	 * True while no update is in progress.
	 */
	public boolean isFinishRepaint();

	/**
	 * Draws the virtual screen to the surface.
	 * 
	 * @param dirty
	 *            the changed area in virtual screen pixels, or null for the whole screen
	 */
	public void updateSurface(Rect dirty);
}
