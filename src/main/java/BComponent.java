/*
 * Base for Browser page items. Subclasses fill in the bounds in setBrowser, paint reads the
 * selection flag, and canChoose marks whether the item can be selected.
 */
import javax.microedition.lcdui.Graphics;

public abstract class BComponent {
	protected short x, y, w, h;
	protected boolean state;
	protected Browser browser;
	protected boolean canChoose;

	public BComponent(boolean canChoose) {
		super();
		this.canChoose = canChoose;
	}

	/**
	 * Treats the pointer as a 1x1 box at (x, y) and tests whether it overlaps the component's
	 * bounds.
	 */
	public boolean checkPointer(int x, int y) {
		return Tools.checkBoxInter(this.x, this.y, w, h, x, y, 1, 1);
	}

	public short getH() {
		return h;
	}

	public boolean getState() {
		return state;
	}

	public short getW() {
		return w;
	}

	public short getX() {
		return x;
	}

	public short getY() {
		return y;
	}

	public boolean isCanChoose() {
		return canChoose;
	}

	public abstract void paint(Graphics g);

	public abstract void setBrowser(Browser browser);

	public void setState(boolean state) {
		this.state = state;
	}
}
