/*
 * Declares the device services that the rest of the program calls: resources and connections, the
 * screen buffer with its Graphics and repaint calls, image and sound factories, and key and
 * pointer handling. The options menu lists the Commands of the Displayable returned by
 * getCurrentDisplayable and hands the one the user picks back through commandAction.
 * VirtualDeviceManager.loadVirtualDevice expects this device to be loaded before the virtual
 * device is created, so the device must be set up first.
 */
package org.briviro.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.briviro.util.SurfaceUpdater;

/**
 * A MIDP device: screen, keys, pointer, images, sound and connections. The MIDP classes reach it
 * through DeviceManager.device.
 */
public interface Device {

	/**
	 * Called once after the device is created, with the device properties.
	 */
	public void onCreate(Properties properties);

	public void onDestroy();

	public void onGC();

	public String getName();

	/**
	 * Declared to throw IOException, so callers must handle a resource that cannot be read.
	 */
	public InputStream getResourceAsStream(String name) throws IOException;

	public Connection open(String name, int mode, boolean timeouts)
			throws IOException;

	// screen

	public int getWidth();

	public int getHeight();

	public boolean isColor();

	public int numColors();

	public int numAlphaLevels();

	public boolean isFullScreenMode();

	public Graphics getGraphics();

	public SurfaceUpdater getSurfaceUpdater();

	/**
	 * OptionMenuManager calls this each time the menu is prepared and adds the returned
	 * Displayable's Commands after the registered items; a null result leaves only the registered
	 * items.
	 */
	public Displayable getCurrentDisplayable();

	public void updateDisplayable(Displayable displayable);

	public void refreshScreenBuffer();

	public void repaint();

	public void repaintClip(int x, int y, int w, int h);

	public void serviceRepaints();

	public void flushGraphics();

	public void flushGraphics(int x, int y, int width, int height);

	public void callSerially(Runnable r);

	public void showNotify();

	public void hideNotify();

	/**
	 * Receives the Command picked from the options menu. OptionMenuManager finds it by its
	 * position in the list it built when it last prepared the menu.
	 */
	public void commandAction(Command c);

	public boolean vibrate(int duration);

	// images

	public Image createImage(int width, int height, boolean alpha, int format);

	public Image createImage(InputStream stream) throws IOException;

	public Image createImage(String name) throws IOException;

	public Image createImage(Image image);

	public Image createImage(Image source, int x, int y, int width,
			int height, int transform);

	public Image createImage(byte[] imageData, int imageOffset, int imageLength);

	public Image createRGBImage(int[] rgb, int width, int height,
			boolean processAlpha);

	// sound

	public Player createPlayer(InputStream inputStream, String type)
			throws IOException;

	public Player createPlayer(String locator) throws IOException;

	public int getDeviceVolume();

	public void setDeviceVolume(int percentage);

	public void mute();

	public void unmute();

	// keys and pointer

	/**
	 * Turns an Android key code into a MIDP key code, or 0 if the key has no mapping.
	 */
	public int transNativeKeyCode(int keyCode);

	public int getGameAction(int keyCode);

	public int getKeyCode(int gameAction);

	public int getKeyCode(String keyName);

	/**
	 * Declared to throw IllegalArgumentException, so callers must allow for a key code that has no
	 * name.
	 */
	public String getKeyName(int keyCode) throws IllegalArgumentException;

	public int getSoftKeyCode(int softKeyLabel);

	public int getKeyInterval();

	public int getActualKeyState();

	public boolean hasRepeatEvents();

	public boolean hasPointerEvents();

	public boolean hasPointerMotionEvents();

	public void keyPressed(int keyCode);

	public void keyReleased(int keyCode);

	public void keyRepeated(int keyCode);

	public void pointerPressed(int x, int y);

	public void pointerDragged(int x, int y);

	public void pointerReleased(int x, int y);
}
