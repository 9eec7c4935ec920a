/*
 * Base for MIDP form items. It holds the label, the layout flags and a command list that
 * addCommand keeps ordered by priority. Changes that affect display call invalidate, which reaches
 * the owning Screen only after setOwner has given one. Size queries read the Android View stored
 * by setView. notifyStateChanged forwards to the ItemStateListener of a Form owner.
 */
package javax.microedition.lcdui;

import android.view.View;

import java.util.ArrayList;

public abstract class Item {
	public final static int BUTTON = 2;
	public final static int HYPERLINK = 1;
	public final static int LAYOUT_2 = 16384;
	public final static int LAYOUT_BOTTOM = 32;
	public final static int LAYOUT_CENTER = 3;
	public final static int LAYOUT_DEFAULT = 0;
	public final static int LAYOUT_EXPAND = 2048;
	public final static int LAYOUT_LEFT = 1;
	public final static int LAYOUT_NEWLINE_AFTER = 512;
	public final static int LAYOUT_NEWLINE_BEFORE = 256;
	public final static int LAYOUT_RIGHT = 2;
	public final static int LAYOUT_SHRINK = 1024;
	public final static int LAYOUT_TOP = 16;
	public final static int LAYOUT_VCENTER = 48;
	public final static int LAYOUT_VEXPAND = 8192;
	public final static int LAYOUT_VSHRINK = 4096;
	public final static int OUTOFITEM = 2147483647;
	public final static int PLAIN = 0;
	/**
	 * Kept in the commands list as well: setDefaultCommand adds it if absent, and removeCommand
	 * clears it.
	 */
	Command defaultCommand;
	ArrayList<Command> commands;
	ItemCommandListener commandListener;
	private String label;
	private int layout;
	private Screen owner = null;
	private View view;

	public Item(String label) {
		commands = new ArrayList<Command>();

		// No owner is set yet, so the invalidate inside is a no-op here.
		this.setPreferredSize(-1, -1);
		this.label = label;
	}

	public void addCommand(Command command) {
		if (command == null)
			throw new NullPointerException();
		// Duplicates, judged by equals, are ignored and trigger no repaint.
		if (!commands.contains(command)) {
			boolean isAdded = false;
			// The new command goes before the first entry with a strictly greater priority, so
			// equal priorities keep insertion order. For example, with priorities [1, 3], adding
			// priority 2 gives [1, 2, 3], while adding 3 gives [1, 3, 3].
			for (int i = 0; i < commands.size(); i++) {
				// 0代表最高优先级
				if (command.getPriority() < ((Command) (commands.get(i)))
						.getPriority()) {
					commands.add(i, command);
					isAdded = true;
					break;
				}
			}
			if (!isAdded) {
				commands.add(command);
			}
			invalidate();
		}

	}

	public int getHeight() {
		// Measured from the field set by setView, so this is 0 until setView is called with a
		// view.
		return view != null ? view.getHeight() : 0;
	}

	public ItemCommandListener getItemCommandListener() {
		return commandListener;
	}

	public String getLabel() {
		return label;
	}

	public int getLayout() {
		return layout;
	}

	public int getMaximumHeight() {
		return getHeight();
	}

	public int getMaximumWidth() {
		return getWidth();
	}

	public int getMinimumHeight() {
		return getHeight();
	}

	public int getMinimumWidth() {
		return getWidth();
	}

	Screen getOwner() {
		return owner;
	}

	public int getPreferredHeight() {
		return getHeight();
	}

	public int getPreferredWidth() {
		return getWidth();
	}

	public View getView() {
		return view;
	}

	public int getWidth() {
		return view != null ? view.getWidth() : 0;
	}

	final void invalidate() {
		if (owner != null) {
			owner.getView().postInvalidate();
		}
	}

	public boolean isFocusable() {
		return true;
	}

	public void notifyStateChanged() {
		Screen s = getOwner();
		if (s != null) {
			// Only Form owners are notified. Other screens, and items with no owner, make this a
			// no-op.
			if (s instanceof Form) {
				ItemStateListener l = ((Form) s).getItemStateListener();
				l.itemStateChanged(this);
			}
		}
	}

	public void removeCommand(Command command) {
		commands.remove(command);
		if (defaultCommand == command) {
			defaultCommand = null;
		}
		invalidate();
	}

	public void setDefaultCommand(Command command) {
		defaultCommand = command;
		if (defaultCommand != null) {
			// addCommand already invalidates, so the else branch repaints only when the list is
			// unchanged.
			if (!commands.contains(command))
				addCommand(command);
			else
				invalidate();
		} else {
			invalidate();
		}
	}

	public void setItemCommandListener(ItemCommandListener iCmdListener) {
		this.commandListener = iCmdListener;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setLayout(int layout) {

		// Shrink and expand are exclusive on each axis. For example, LAYOUT_SHRINK|LAYOUT_EXPAND
		// (1024|2048) throws, and the stored layout is left unchanged.
		if ((layout & LAYOUT_SHRINK) != 0 && (layout & LAYOUT_EXPAND) != 0
				|| (layout & LAYOUT_VSHRINK) != 0
				&& (layout & LAYOUT_VEXPAND) != 0) {
			throw new IllegalArgumentException(
					"Bad combination of layout policies");
		}

		this.layout = layout;
		invalidate();

	}

	void setOwner(Screen owner) {
		this.owner = owner;
	}

	public void setPreferredSize(int width, int height) {
		// -1 is the lowest accepted value for each dimension, which the constructor itself passes.
		if (width < -1 || height < -1) {
			throw new IllegalArgumentException();
		}
		invalidate();
	}

	public void setView(View view) {
		this.view = view;
	}

}
