/*
 * Backs an MIDP TextBox with a full-size Android EditText. The EditText's text is the only store
 * of the string, so all edit methods rebuild the whole string and write it back with setString.
 * The constructor maps the constraints value to an input type or password masking. setMaxSize
 * installs the length limit as the EditText's filter. getView registers the EditText with the
 * activity proxy each time it is fetched.
 */
package javax.microedition.lcdui;

import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.briviro.core.JavaApplicationManager;

public class TextBox extends Screen {
	private Screen owner = null;

	private EditText editText;
	private int maxSize;
	private int constraints;

	public TextBox(String title, String text, int maxSize, int constraints) {
		super(title);
		setDisplayableType(Displayable.TEXTBOX);
		this.constraints = constraints;
		editText = new EditText(JavaApplicationManager.getInstance().getAndroidActivityProxy().getActivity());
		editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// A null initial text becomes an empty field.
		setString(text == null ? "" : text);

		// Only exact matches are handled. A constraints value combined with other flags matches no
		// case and keeps the EditText defaults.
		switch (constraints) {
		case TextField.ANY:
			editText.setSingleLine(true);
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case TextField.EMAILADDR:
			editText.setSingleLine(true);
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		case TextField.NUMERIC:
			editText.setSingleLine(true);
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case TextField.PHONENUMBER:
			editText.setSingleLine(true);
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case TextField.URL:
			editText.setSingleLine(true);
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			break;
		case TextField.DECIMAL:
			editText.setSingleLine(true);
			editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			break;
		case TextField.PASSWORD:
			// PASSWORD masks the characters and uses a monospace font. Unlike the other cases, it
			// does not set single-line mode or an input type.
			editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			editText.setTypeface(Typeface.MONOSPACE);
		}

		setMaxSize(maxSize);
	}

	public void delete(int offset, int length) {
		StringBuffer sb = new StringBuffer(getString());
		// Removes the range [offset, offset + length). For example, "hello" with delete(1, 3)
		// becomes "ho".
		sb.delete(offset, offset + length);
		setString(sb.toString());
	}

	public int getCaretPosition() {
		return 0;
	}

	public int getChars(char[] arrayChar) {
		char[] a = getString().toCharArray();
		// arrayChar must hold at least size() characters, since the whole string is copied from
		// index 0.
		System.arraycopy(a, 0, arrayChar, 0, a.length);
		return a.length;
	}

	public int getConstraints() {
		return this.constraints;
	}

	public int getMaxSize() {
		return this.maxSize;
	}

	public String getString() {
		return editText.getText().toString();
	}

	public EditText getView() {
		JavaApplicationManager.getInstance().getAndroidActivityProxy().registerEditText(editText);
		editText.postInvalidate();
		return editText;
	}

	public void insert(String src, int position) {
		StringBuffer s = new StringBuffer();
		// Splits the text at position and puts src between the halves. For example, "hello" with
		// insert("XY", 2) becomes "heXYllo".
		s.append(getString().substring(0, position)).append(src)
				.append(getString().substring(position));
		setString(s.toString());
	}

	public void insert(char[] src, int offset, int length, int position) {
		insert(new String(src, offset, length), position);
	}

	public void invalidate() {
		// Repaints only when owner is set. This class's owner field shadows nothing from Screen
		// and starts out null.
		if (owner != null) {
			View tv = getView();
			tv.postInvalidate();
		}
	}

	public void setChars(char[] data, int offset, int length) {
		setString(new String(data, offset, length));
	}

	public void setConstraints(int constraints) {
		this.constraints = constraints;
	}

	public void setInitialInputMode(String characterSubset) {
	}

	public int setMaxSize(int maxSize) {
		// Replaces every filter on the EditText with this single length limit.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxSize) });
		this.maxSize = maxSize;
		return maxSize;
	}

	public void setString(String text) {
		editText.setText(text);
	}

	public int size() {
		return getString().length();
	}

}
