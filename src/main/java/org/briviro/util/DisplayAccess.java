/*
 * Declares the calls through which the device reaches the MIDP Display. These cover key, pointer
 * and command events, show and hide notices, size changes, painting and repaint requests, and
 * reading or replacing the current displayable.
 */
package org.briviro.util;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The way into the Display from the device: events and paint for the current displayable.
 */
public interface DisplayAccess {

	public void commandAction(Command cmd);

	public Displayable getCurrent();

	public Display getDisplay();

	public void hideNotify();

	public boolean isFullScreenMode();

	public void keyPressed(int keyCode);

	public void keyReleased(int keyCode);

	public void keyRepeated(int keyCode);

	public void paint(Graphics g);

	public void pointerDragged(int x, int y);

	public void pointerPressed(int x, int y);

	public void pointerReleased(int x, int y);

	public void repaint();

	/**
	 * Replaces the displayable that the later event and paint calls here act on.
	 */
	public void setCurrent(Displayable next);

	public void showNotify();

	public void sizeChanged(int w, int h);
}
