/*
 * Receives the input and paint events that PayCanvas forwards.
 */
import javax.microedition.lcdui.Graphics;

public interface PayServer {
	public void keyPressed(int keyCode);
	public void paint(Graphics g);
	public void pointerDragged(int x, int y);
	public void pointerPressed(int x, int y);
}
