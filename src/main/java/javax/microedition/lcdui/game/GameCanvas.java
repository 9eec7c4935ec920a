package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.briviro.core.DeviceManager;

/**
 * A canvas that draws straight into the device's screen buffer and pushes it with flushGraphics.
 * The device keeps the key states and hands them over with {@link #setKeyStates(int)}.
 */
public abstract class GameCanvas extends Canvas {

	private int keyStates;

	protected GameCanvas(boolean suppressKeyEvents) {
		setDisplayableType(Displayable.GAMECANVAS);
	}

	public void flushGraphics() {
		DeviceManager.device.flushGraphics();
	}

	/**
	 * Bit (1 << gameAction) is set while that game action's key is held.
	 */
	public int getKeyStates() {
		return keyStates;
	}

	/**
	 * Not in MIDP: called by the device on every key press and release.
	 */
	public void setKeyStates(int keyStates) {
		this.keyStates = keyStates;
	}

}
