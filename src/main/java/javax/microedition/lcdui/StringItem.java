/*
 * Shows an MIDP string item as a vertical LinearLayout. An optional label TextView comes first,
 * followed by one view chosen by appearance mode: a plain TextView, a tel: hyperlink TextView, or
 * a Button. Clicking that view sends this class's own defaultCommand to the item's command
 * listener. setText updates both the TextView and the Button, so it works whichever mode was
 * chosen.
 */
package javax.microedition.lcdui;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.briviro.core.JavaApplicationManager;

public class StringItem extends Item {
	private final Activity activity = JavaApplicationManager.getInstance().getAndroidActivityProxy().getActivity();

	private LinearLayout linearLayout;
	private TextView textView, textView2;
	private Button button;
	private String text;
	private Font font;
	private int appearanceMode;
	/**
	 * Shadows Item.defaultCommand. The click handlers and the override of setDefaultCommand use
	 * only this field, so the inherited command list is not updated.
	 */
	private Command defaultCommand = new Command("", 8, 0);

	private String url;

	public StringItem(String label, String text) {
		this(label, text, PLAIN);
	}

	public StringItem(String label, String text, int aAppearanceMode) {
		super(label);
		this.text = text;
		linearLayout = new LinearLayout(activity);
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		textView = new TextView(activity);
		button = new Button(activity);
		textView2 = new TextView(activity);

		// The label view is added only when a label is given at construction. setLabel later does
		// not create or change it.
		if (label != null) {
			textView2.setText(label);
			textView2.setTextSize(20);
			linearLayout.addView(textView2, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// An appearance mode other than PLAIN, HYPERLINK or BUTTON adds no content view, leaving
		// at most the label.
		switch (aAppearanceMode) {

		case PLAIN:

			// The constructor stores text, so getText returns it before setText is called.
			if (text != null) {
				textView.setText(text);
			}

			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both the command and the listener are read at click time, so later calls to
					// setDefaultCommand and setItemCommandListener take effect.
					if(defaultCommand!=null)
					if (getItemCommandListener() != null) {
						getItemCommandListener().commandAction(defaultCommand,
								StringItem.this);
					}
				}
			});
			linearLayout.addView(textView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			linearLayout.postInvalidate();
			break;

		case HYPERLINK:
			if (text != null) {
				// The text becomes both the tel: target and the visible link text. For example,
				// text 12345 gives <a href=tel:12345>12345</a>.
				url = "<a href=" + "tel:" + text + ">" + text + "</a>";
			}
			textView.setText(Html.fromHtml(url));
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(defaultCommand!=null)
					if(getItemCommandListener()!=null)
					getItemCommandListener().commandAction(defaultCommand,
							StringItem.this);
				}
			});
			linearLayout.addView(textView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			linearLayout.postInvalidate();
			break;

		case BUTTON:
			// Only the Button is added in this mode. The TextView is still updated by setText but
			// is never attached.
			button.setText(text);
			linearLayout.addView(button, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(defaultCommand!=null)
					if (getItemCommandListener() != null) {
						getItemCommandListener().commandAction(defaultCommand,
								StringItem.this);
					}
				}
			});
			linearLayout.postInvalidate();
			break;
		}

		setAppearanceMode(aAppearanceMode);
	}

	public int getAppearanceMode() {
		return appearanceMode;
	}

	public Font getFont() {
		return font;
	}

	public String getText() {
		return text;
	}

	@Override
	public LinearLayout getView() {
		return linearLayout;
	}

	public void setAppearanceMode(int appearanceMode) {
		this.appearanceMode = appearanceMode;
	}

	@Override
	public void setDefaultCommand(Command cmd) {
		defaultCommand = cmd;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	/**
	 * The Button update is posted to the UI thread through runOnUiThread. The TextView update and
	 * its postInvalidate run on the caller's thread.
	 */
	public void setText(final String text) {
		this.text = text;
		textView.setText(text);
		textView.postInvalidate();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				button.setText(text);
			}
		});
	}

}
