/*
 * Element methods for a choice list whose items are indexed strings, each with an optional image
 * and font. Selection can be read or set one index at a time or for all elements at once through a
 * boolean array.
 */
package javax.microedition.lcdui;

/**
 * The choice methods that {@link List} implements.
 */
public interface Choice {

	/**
	 * The four choice types, numbered 1 to 4.
	 */
	public static final int EXCLUSIVE = 1;
	public static final int MULTIPLE = 2;
	public static final int IMPLICIT = 3;
	public static final int POPUP = 4;

	public int append(String stringPart, Image imagePart);

	public void delete(int elementNum);

	public void deleteAll();

	public int getFitPolicy();

	public Font getFont(int elementNum);

	public Image getImage(int elementNum);

	/**
	 * The caller supplies the array, which receives one flag per element.
	 */
	public int getSelectedFlags(boolean[] selectedArray_return);

	public int getSelectedIndex();

	public String getString(int elementNum);

	public void insert(int elementNum, String stringPart, Image imagePart);

	public boolean isSelected(int elementNum);

	public void set(int elementNum, String stringPart, Image imagePart);

	public void setFitPolicy(int fitPolicy);

	public void setFont(int elementNum, Font font);

	public void setSelectedFlags(boolean[] selectedArray);

	public void setSelectedIndex(int elementNum, boolean selected);

	public int size();

}
