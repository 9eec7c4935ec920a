/*
 * Callback that receives a command invoked on a particular item.
 */
package javax.microedition.lcdui;

public interface ItemCommandListener {

	public void commandAction(Command c, Item item);

}
