/*
 * Text input item backed by an Android EditText kept to a single line. The constructor turns the
 * MIDP constraint code into an Android input type, caps typed length at maxSize and installs the
 * widget as the item's view. getString and setString read and write the widget directly, so the
 * EditText text is the only copy of the value.
 */
package javax.microedition.lcdui;

import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import org.briviro.core.JavaApplicationManager;
import org.briviro.util.AndroidActivityProxy;

/**
 * A one-line EditText. It is registered with the activity, which hides the soft keyboard when the
 * view changes.
 */
public class TextField extends Item {

	public static final int ANY = 0;
	public static final int EMAILADDR = 1;
	public static final int NUMERIC = 2;
	public static final int PHONENUMBER = 3;
	public static final int URL = 4;
	public static final int DECIMAL = 5;
	public static final int PASSWORD = 0x10000;

	private EditText editText;
	private int maxSize;

	/**
	 * @throws IllegalArgumentException if text is longer than maxSize
	 */
	public TextField(String label, String text, int maxSize, int constraints) {
		super(label);
		// The proxy is null until an activity is bound, so a field built before that fails here.
		AndroidActivityProxy aap = JavaApplicationManager.getInstance().getAndroidActivityProxy();
		editText = new EditText(aap.getActivity());
		editText.setSingleLine(true);
		int inputType;
		// The low 16 bits choose the kind of input and the PASSWORD flag sits above them; e.g.
		// PASSWORD|NUMERIC = 0x10002 selects NUMERIC.
		switch (constraints & 0xFFFF) {
		case EMAILADDR:
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			break;
		case NUMERIC:
			inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
			break;
		case PHONENUMBER:
			inputType = InputType.TYPE_CLASS_PHONE;
			break;
		case URL:
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
			break;
		case DECIMAL:
			inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
					| InputType.TYPE_NUMBER_FLAG_DECIMAL;
			break;
		default:
			inputType = InputType.TYPE_CLASS_TEXT;
		}
		// Masking applies only to plain text: PASSWORD|ANY or an unknown code gets the password
		// variation, while PASSWORD|EMAILADDR keeps the email type.
		if ((constraints & PASSWORD) != 0 && inputType == InputType.TYPE_CLASS_TEXT) {
			inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}
		editText.setInputType(inputType);
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxSize) });
		// This must come before setString, which checks the text length against this field.
		this.maxSize = maxSize;
		setString(text);
		setView(editText);
		aap.registerEditText(editText);
	}

	public String getString() {
		return editText.getText().toString();
	}

	/**
	 * null clears the field.
	 * 
	 * @throws IllegalArgumentException if text is longer than the field's maximum size
	 */
	public void setString(String text) {
		if (text == null) {
			text = "";
		}
		if (text.length() > maxSize) {
			throw new IllegalArgumentException("Text longer than " + maxSize);
		}
		editText.setText(text);
	}

}
