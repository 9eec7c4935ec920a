/*
 * Maps an MIDP List onto an Android ListView. A String ArrayAdapter supplies the rows, and a
 * parallel Image ArrayAdapter holds images that are stored but never shown. The list type fixes
 * both the row layout and the ListView choice mode. Selection state is read back from the
 * ListView's checked items. IMPLICIT lists instead record the clicked row and send SELECT_COMMAND
 * to the Displayable's command listener.
 */
package javax.microedition.lcdui;

import android.app.Activity;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.briviro.core.JavaApplicationManager;

public class List extends Screen implements Choice, AdapterView.OnItemClickListener {

	/**
	 * Static, so every List shares one value. Each constructor and each setSelectCommand call
	 * replaces it for all lists.
	 */
	public static Command SELECT_COMMAND;
	private ArrayAdapter<String> stringAdapter;
	/**
	 * Never set on the ListView. It only keeps the images reachable through getImage.
	 */
	private ArrayAdapter<Image> imageAdapter;
	private ListView listView;
	private int listType;
	/**
	 * Defaults to 0, so an IMPLICIT list reports index 0 before any click.
	 */
	private int select;// select类型时选择的item.

	public List(String title, int listType) {
		this(title, listType, null, null);
	}

	public List(String title, int listType, String[] stringElements,
			Image[] imageElements) {
		super(title);
		setDisplayableType(Displayable.LIST);
		this.listType = listType;
		if (stringElements == null) {
			stringElements = new String[0];
		}
		if (imageElements == null) {
			imageElements = new Image[0];
		}
		SELECT_COMMAND = new Command("", 1, 0);
		Activity activity = JavaApplicationManager.getInstance().getAndroidActivityProxy().getActivity();
		java.util.List<String> sl = new ArrayList<String>();
		sl.addAll(Arrays.asList(stringElements));
		java.util.List<Image> il = new ArrayList<Image>();
		il.addAll(Arrays.asList(imageElements));
		stringAdapter = new ArrayAdapter<String>(activity,
				transListStyle(listType), sl);
		// Keeps the ListView refreshed on each add, insert, remove and clear made through the
		// adapter.
		stringAdapter.setNotifyOnChange(true);
		imageAdapter = new ArrayAdapter<Image>(activity,
				transListStyle(listType), il);
		listView = new ListView(activity);
		listView.setAdapter(stringAdapter);
		listView.setBackgroundColor(Color.BLACK);
		// Throws IllegalArgumentException for any type other than EXCLUSIVE, IMPLICIT or MULTIPLE.
		// transListStyle would only have fallen back to the plain row layout.
		listView.setChoiceMode(transListType(listType));
		listView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Consuming the BACK key-down stops the ListView from passing it on while the list
				// has focus.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		listView.setOnItemClickListener(this);
	}

	private int transListStyle(int listType) {
		int style = android.R.layout.simple_list_item_1;
		switch (listType) {
		case Choice.EXCLUSIVE:
			style = android.R.layout.simple_list_item_single_choice;
			break;
		case Choice.IMPLICIT:
			style = android.R.layout.simple_list_item_1;
			break;
		case Choice.MULTIPLE:
			style = android.R.layout.simple_list_item_multiple_choice;
			break;
		}
		return style;
	}

	private int transListType(int listType) {
		int type = ListView.CHOICE_MODE_NONE;
		switch (listType) {
		case Choice.EXCLUSIVE:
			type = ListView.CHOICE_MODE_SINGLE;
			break;
		case Choice.IMPLICIT:
			type = ListView.CHOICE_MODE_NONE;
			break;
		case Choice.MULTIPLE:
			type = ListView.CHOICE_MODE_MULTIPLE;
			break;
		default:
			throw new IllegalArgumentException("Invalid listType.");
		}
		return type;
	}

	public int append(String stringPart, Image imagePart) {
		if (stringPart != null) {
			stringAdapter.add(stringPart);
		}
		if (imagePart != null) {
			imageAdapter.add(imagePart);
		}
		// Returns the index of the new string element. A null string with a
		// non-null image adds only to the image adapter, so the two adapters can differ in length.
		return stringAdapter.getCount() - 1;
	}

	public void delete(int elementNum) {
		// Removal is by value, so with duplicate strings the earliest equal element is the one
		// removed. The image is removed only if the image adapter reaches this index.
		stringAdapter.remove(stringAdapter.getItem(elementNum));
		if (elementNum < imageAdapter.getCount()) {
			imageAdapter.remove(imageAdapter.getItem(elementNum));
		}
	}

	public void deleteAll() {
		stringAdapter.clear();
		imageAdapter.clear();
	}

	// 自适应的类型
	public int getFitPolicy() {
		return 0;
	}

	public Font getFont(int elementNum) {
		return Font.getDefaultFont();
	}

	public Image getImage(int elementNum) {
		return imageAdapter.getItem(elementNum);
	}

	/**
	 * Throws IllegalArgumentException when out is longer than the list.
	 */
	public int getSelectedFlags(boolean[] out) {
		// out may be shorter than the list. Only the first out.length flags are filled, and the
		// number of those that are selected is returned.
		if (out.length > stringAdapter.getCount()) {
			throw new IllegalArgumentException();
		}
		int count = 0;
		for (int i = 0; i < out.length; i++) {
			out[i] = listView.isItemChecked(i);
			if (out[i]) {
				count++;
			}
		}
		return count;
	}

	public int getSelectedIndex() {
		if (listType == Choice.MULTIPLE)
			return -1;
		if (listType == Choice.IMPLICIT) {
			return select;
		}
		// For EXCLUSIVE lists, this returns the first checked row, or -1 when none is checked.
		for (int i = 0; i < listView.getCount(); i++) {
			if (listView.isItemChecked(i))
				return i;
		}
		return -1;
	}

	public String getString(int elementNum) {
		return stringAdapter.getItem(elementNum);
	}

	public ListView getView() {
		return listView;
	}

	public void insert(int elementNum, String stringPart, Image imagePart) {
		stringAdapter.insert(stringPart, elementNum);
		// Images are inserted only while the index is within or just past the image adapter, so a
		// shorter image list is not padded.
		if (elementNum <= imageAdapter.getCount()) {
			imageAdapter.insert(imagePart, elementNum);
		}
	}

	public boolean isSelected(int elementNum) {
		return listView.isItemChecked(elementNum);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only IMPLICIT lists fire the select command on a click. Nothing is fired when no command
		// listener is set.
		if (listType == Choice.IMPLICIT) {
			// Stored before the listener runs, so getSelectedIndex inside commandAction returns
			// the clicked row.
			select = position;
			CommandListener listener = getCommandListener();
			if (listener != null) {
				listener.commandAction(SELECT_COMMAND, this);
			}
		}
	}

	/**
	 * Inserts the new element, then deletes the old one, which has shifted one place later. For
	 * example, with [a, b, c], set(1, x) goes to [a, x, b, c] and then to [a, x, c]. Because
	 * delete removes by value, an earlier string equal to the old one would be removed instead.
	 */
	public void set(int elementNum, String stringPart, Image imagePart) {
		this.insert(elementNum, stringPart, imagePart);
		this.delete(elementNum + 1);
	}

	public void setFitPolicy(int fitPolicy) {
	}

	public void setFont(int elementNum, Font font) {
	}

	public void setSelectCommand(Command command) {
		SELECT_COMMAND = command;
	}

	public void setSelectedFlags(boolean[] selectedArray) {
		// Like getSelectedFlags, this accepts an array shorter than the list and changes only the
		// first selectedArray.length rows.
		if (selectedArray.length > stringAdapter.getCount()) {
			throw new IllegalArgumentException();
		}
		for (int i = 0; i < selectedArray.length; i++) {
			listView.setItemChecked(i, selectedArray[i]);
		}
	}

	public void setSelectedIndex(int elementNum, boolean selected) {
		listView.setItemChecked(elementNum, selected);
	}

	public int size() {
		return stringAdapter.getCount();
	}

}
