/*
 * Repaints the Displayable's view, when one exists, via a queued invalidate.
 */
package javax.microedition.lcdui;

import android.view.View;

public abstract class Screen extends Displayable {

	public Screen(String title) {
		super(title);
	}

	void invalidate() {
		final View v = getView();
		if (v != null) {
			v.postInvalidate();
		}
	}

}
