/*
 * Callback told which item's state has changed.
 */
package javax.microedition.lcdui;

public interface ItemStateListener {

	public void itemStateChanged(Item item);

}
