package org.briviro.util;

/**
 * An entry of the activity's options menu, kept by OptionMenuManager.
 */
public interface OptionMenuItem {

	/**
	 * The menu item id.
	 */
	public int getId();

	/**
	 * The string resource id of the label. It is read each time the menu is built.
	 */
	public int getStringId();

	public void onSelect();
}
