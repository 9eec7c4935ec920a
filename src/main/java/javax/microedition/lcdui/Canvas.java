package javax.microedition.lcdui;

import org.briviro.core.DeviceManager;

/**
 * Base of the game's screens. Events arrive through Display.DisplayAccessor; a repaint runs paint at
 * once on the calling thread through the Display that shows this canvas.
 */
public abstract class Canvas extends Displayable {

	public static final int UP = 1;
	public static final int DOWN = 6;
	public static final int LEFT = 2;
	public static final int RIGHT = 5;
	public static final int FIRE = 8;
	public static final int GAME_A = 9;
	public static final int GAME_B = 10;
	public static final int GAME_C = 11;
	public static final int GAME_D = 12;

	public static final int KEY_NUM0 = 48;
	public static final int KEY_NUM1 = 49;
	public static final int KEY_NUM2 = 50;
	public static final int KEY_NUM3 = 51;
	public static final int KEY_NUM4 = 52;
	public static final int KEY_NUM5 = 53;
	public static final int KEY_NUM6 = 54;
	public static final int KEY_NUM7 = 55;
	public static final int KEY_NUM8 = 56;
	public static final int KEY_NUM9 = 57;
	public static final int KEY_STAR = 42;
	public static final int KEY_POUND = 35;

	protected Canvas() {
		super(null);
	}

	public int getGameAction(int keyCode) {
		return DeviceManager.device.getGameAction(keyCode);
	}

	public int getKeyCode(int gameAction) {
		return DeviceManager.device.getKeyCode(gameAction);
	}

	public String getKeyName(int keyCode) {
		return DeviceManager.device.getKeyName(keyCode);
	}

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void keyRepeated(int keyCode) {
	}

	protected abstract void paint(Graphics g);

	protected void pointerDragged(int x, int y) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	/**
	 * Paints the whole canvas and pushes it to the screen before returning. Does nothing while the
	 * canvas is not shown.
	 */
	public final void repaint() {
		Display d = currentDisplay;
		if (d != null) {
			d.repaint(this);
		}
	}

	/**
	 * The canvas still paints in full; only the given rectangle is pushed to the screen.
	 */
	public final void repaint(int x, int y, int width, int height) {
		Display d = currentDisplay;
		if (d != null) {
			d.repaint(this, x, y, width, height);
		}
	}

	/**
	 * repaint has already painted, so there is nothing left to wait for.
	 */
	public final void serviceRepaints() {
		Display d = currentDisplay;
		if (d != null) {
			d.serviceRepaints();
		}
	}

	public void setFullScreenMode(boolean mode) {
		fullScreenMode = mode;
	}

}
