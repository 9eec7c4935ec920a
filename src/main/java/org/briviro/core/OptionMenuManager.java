package org.briviro.core;

import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.briviro.util.OptionMenuItem;

/**
 * Builds the activity's options menu: the registered items, then the Commands of the current
 * displayable, so that a Form's commands can be chosen.
 * 
 */
public class OptionMenuManager {
	/**
	 * Menu item id of the first Command; the n-th Command has COMMAND_ID_BASE + n.
	 */
	public static final int COMMAND_ID_BASE = 0x0000FB00;

	private static final ArrayList<OptionMenuItem> items = new ArrayList<OptionMenuItem>();
	/**
	 * The Commands in the menu as last built.
	 */
	private static final ArrayList<Command> commands = new ArrayList<Command>();

	public static boolean isEmpty() {
		return items.isEmpty();
	}

	public static void addOptionMenuItem(OptionMenuItem item) {
		items.add(item);
	}

	/**
	 * Rebuilds the menu each time, since labels may change.
	 */
	public static void onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		for (int i = 0; i < items.size(); i++) {
			OptionMenuItem item = items.get(i);
			menu.add(0, item.getId(), i, item.getStringId());
		}
		commands.clear();
		Displayable current = DeviceManager.device.getCurrentDisplayable();
		if (current != null) {
			commands.addAll(current.getCommands());
		}
		for (int i = 0; i < commands.size(); i++) {
			menu.add(0, COMMAND_ID_BASE + i, items.size() + i, commands.get(i)
					.getLabel());
		}
	}

	public static void onOptionsItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();
		if (id >= COMMAND_ID_BASE && id < COMMAND_ID_BASE + commands.size()) {
			DeviceManager.device.commandAction(commands.get(id - COMMAND_ID_BASE));
			return;
		}
		for (OptionMenuItem item : items) {
			if (item.getId() == id) {
				item.onSelect();
				return;
			}
		}
	}

	public static void onDestory() {
		items.clear();
		commands.clear();
	}
}
