/*
 * Starts the host, waits until the MIDlet has a current Displayable, and drives MIDP screens
 * through the Android activity. The form test finds the EditText built for the TextField and types
 * into it, checking the text reaches TextField.getString. It then runs the activity's options-menu
 * callbacks by hand on a RoboMenu to choose the 确定 command, whose listener saves the text and
 * brings back the game screen. The alert test sets an Alert from a thread other than the main
 * thread, finds the dialog through ShadowDialog, and moves the main looper's clock forward to see
 * the dialog close.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.briviro.Host;
import org.briviro.MidpTestRunner;
import org.briviro.core.BriviroActivity;
import org.briviro.core.OptionMenuManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * MIDP screens shown as Android views: a Form with a TextField (the coin login's entry form) and an
 * Alert, which becomes a dialog.
 */
@RunWith(MidpTestRunner.class)
public class FormTest {
	@After
	public void stop() {
		Host.stop();
	}

	private static Display boot() {
		Host.start();
		// Allows up to 20 seconds for the MIDlet to set its first screen; the callers keep that
		// screen as the game screen to return to.
		assertTrue(Host.waitFor(() -> Display.getCurrentDisplayAccess().getCurrent() != null, 20000));
		return Display.getCurrentDisplayAccess().getDisplay();
	}

	/**
	 * Searches depth-first and returns the first EditText in child order, or null if the tree has
	 * none.
	 */
	private static EditText findEditText(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = findEditText(((ViewGroup) v).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	@Test
	public void formWithTextFieldShowsAsViewsAndReturnsTheTypedText() {
		Display display = boot();
		Displayable game = display.getCurrent();
		BriviroActivity activity = Host.controller.get();
		final AtomicReference<String> committed = new AtomicReference<String>();
		final Form form = new Form("账号");
		// Empty label, initial text "ab", at most 20 characters.
		final TextField field = new TextField("", "ab", 20, TextField.ANY);
		form.append(field);
		form.addCommand(new Command("返回", Command.BACK, 1));
		final Command ok = new Command("确定", Command.ITEM, 1);
		form.addCommand(ok);
		// Either command returns to the game screen; only 确定 saves the typed text.
		form.setCommandListener((c, d) -> {
			if (c == ok) {
				committed.set(field.getString());
			}
			display.setCurrent(game);
		});
		display.setCurrent(form);
		// The change of screen reaches the activity later, so the test polls until the form's view
		// is the current one.
		assertTrue(Host.waitFor(() -> activity.getCurrentView() == form.getView(), 5000));

		EditText edit = findEditText(activity.getWindow().getDecorView());
		assertEquals("ab", edit.getText().toString());
		edit.setText("hero1");
		// Setting the view's text is enough for getString to see it, with no separate commit.
		assertEquals("hero1", field.getString());

		// The form's commands are in the options menu, after the app's own items.
		RoboMenu menu = new RoboMenu(activity);
		// A RoboMenu gets none of the menu lifecycle, so create and prepare are called in the
		// order the system uses before it shows the menu.
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		MenuItem item = null;
		// Only IDs from COMMAND_ID_BASE up belong to the form's commands, so an app item with the
		// same title is not picked; if there are several matches, the last one is kept.
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getItemId() >= OptionMenuManager.COMMAND_ID_BASE
					&& "确定".equals(menu.getItem(i).getTitle().toString())) {
				item = menu.getItem(i);
			}
		}
		activity.onOptionsItemSelected(item);
		// The menu is closed after the choice, as it is after a real selection.
		activity.onOptionsMenuClosed(menu);
		assertEquals("hero1", committed.get());
		// The listener's switch back to the game screen also reaches the activity later, so it is
		// polled too.
		assertTrue(Host.waitFor(() -> activity.getCurrentView() != form.getView(), 5000));
		assertSame(game, display.getCurrent());
	}

	@Test
	public void alertShowsAsADialogFromTheGameThread() throws Exception {
		Display display = boot();
		Displayable game = display.getCurrent();
		final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		// A second thread sets the alert, so showing it has to work from a thread other than the
		// main thread; anything it throws is kept for the assertion.
		Thread t = new Thread(() -> {
			try {
				display.setCurrent(new Alert("提示", "已保存", null, null));
			} catch (Throwable e) {
				failure.set(e);
			}
		});
		t.start();
		t.join(5000);
		assertNull(failure.get());
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing(), 5000));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("提示", shadowOf((AlertDialog) dialog).getTitle().toString());
		assertTrue(findText(dialog.getWindow().getDecorView(), "已保存"));
		// An Alert shows as a dialog on top of the screen and does not replace the current
		// Displayable.
		assertSame(game, display.getCurrent());
		// A plain alert goes away after its default timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertFalse(dialog.isShowing());
	}

	/**
	 * Searches depth-first for a TextView whose text matches exactly.
	 */
	private static boolean findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (findText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
