/*
 * Boots the real activity through Host before each test, waits for the game's own Canvas, and ends
 * the app after each test so no MIDlet or exit-catching security manager outlives it. Tests that
 * watch events swap in the Probe canvas, clear its list, drive input through Host or the
 * activity's dispatch methods, and compare the recorded strings. Menu tests build a RoboMenu and
 * call the activity's options-menu callbacks in the order Android would. Host.idle runs the main
 * looper between steps while the game's threads go on.
 */
package org.briviro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.TextView;

import com.moonic.shenma_dx.R;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.briviro.Host;
import org.briviro.MidpTestRunner;
import org.briviro.plugin.vd.DefaultVirtualDevice;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * The runtime core through the real activity: start, keys, touch, options menu, pause, volume keys
 * and platformRequest. The window is twice the 480x320 game screen, so touches are scaled. Events
 * are watched on a small Canvas made current through Display, as a MIDlet would.
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
public class BriviroActivityTest {
	/** A MIDP Canvas that records what reaches it. */
	static class Probe extends Canvas {
		/**
		 * A copy-on-write list lets callbacks add entries while the test thread compares or
		 * indexes it, without locking.
		 */
		final List<String> events = new CopyOnWriteArrayList<String>();

		protected void paint(Graphics g) {
		}

		protected void keyPressed(int keyCode) {
			events.add("pressed " + keyCode);
		}

		protected void keyReleased(int keyCode) {
			events.add("released " + keyCode);
		}

		protected void pointerPressed(int x, int y) {
			events.add("pointer " + x + "," + y);
		}

		protected void pointerReleased(int x, int y) {
			events.add("pointer up " + x + "," + y);
		}

		protected void hideNotify() {
			events.add("hide");
		}

		protected void showNotify() {
			events.add("show");
		}
	}

	private BriviroActivity activity;
	private JavaApplicationManager jam;
	private Probe probe;

	/**
	 * Fails the test unless within 20 seconds a Canvas is current and the activity has a view;
	 * every later step relies on both.
	 */
	@Before
	public void boot() {
		activity = Host.start();
		jam = JavaApplicationManager.getInstance();
		assertTrue("the game's canvas is current",
				Host.waitFor(() -> Display.getCurrentDisplayAccess().getCurrent() instanceof Canvas
						&& activity.getCurrentView() != null, 20000));
	}

	/**
	 * Runs after failed tests too; Host.stop skips the shutdown when the app has already exited
	 * and always removes the security manager.
	 */
	@After
	public void exit() {
		Host.stop();
	}

	private MIDlet midlet() {
		return jam.getCurrentMIDlet().midlet;
	}

	/**
	 * Clearing after the idle drops what setCurrent itself triggers, so each test sees only the
	 * events its own input causes.
	 */
	private Probe showProbe() {
		probe = new Probe();
		Display.getDisplay(midlet()).setCurrent(probe);
		Host.idle(50);
		probe.events.clear();
		return probe;
	}

	/**
	 * Create then prepare, as Android calls them before showing a menu, so items added or retitled
	 * in either callback are present.
	 */
	private RoboMenu openMenu() {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	/**
	 * Closing the menu after the selection keeps the system's order; the idle lets work posted to
	 * the main looper finish before the test asserts.
	 */
	private void choose(RoboMenu menu, int id) {
		MenuItem item = menu.findItem(id);
		assertNotNull("menu item " + id, item);
		activity.onOptionsItemSelected(item);
		activity.onOptionsMenuClosed(menu);
		Host.idle(50);
	}

	/**
	 * Takes the most recent dialog and requires it to be showing, so an earlier, dismissed one
	 * cannot pass.
	 */
	private AlertDialog dialogOnShow() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void startLaunchesTheDescriptorsMidletOnTheDeviceSettings() {
		assertEquals("Main", midlet().getClass().getName());
		assertEquals("0", midlet().getAppProperty("net"));
		// device.properties: a 480x320 touch screen, shown stretched over the 960x640 window
		assertEquals(480, DeviceManager.device.getWidth());
		assertEquals(320, DeviceManager.device.getHeight());
		assertTrue(DeviceManager.device.hasPointerEvents());
		assertTrue(VirtualDeviceManager.virtualDevice instanceof DefaultVirtualDevice);
		// Scale 2 is the 960x640 window from @Config divided by the 480x320 device screen.
		assertEquals(2.0f, DefaultVirtualDevice.scaleX, 0f);
		assertEquals(2.0f, DefaultVirtualDevice.scaleY, 0f);
		assertSame(DeviceManager.device.getSurfaceUpdater().getSurfaceView(), activity.getCurrentView());
		assertTrue(activity.getCurrentView().hasFocus());
	}

	@Test
	public void keysReachTheCanvasWithTheGamesCodes() {
		showProbe();
		Host.key(KeyEvent.KEYCODE_DPAD_UP, 0);
		Host.key(KeyEvent.KEYCODE_5, 0);
		// Back is the right soft key; it does not open the exit dialog
		Host.key(KeyEvent.KEYCODE_BACK, 0);
		// Each Host.key gives a press and a release: UP maps to -1, the digit 5 to 53, its
		// character code, and Back to -7, the key.SOFT2 value ResourcesTest reads from
		// device.properties.
		assertEquals(Arrays.asList("pressed -1", "released -1", "pressed 53", "released 53",
				"pressed -7", "released -7"), probe.events);
		assertNull(ShadowDialog.getLatestDialog());

		// the system's repeated DOWN of a held key is no new press
		probe.events.clear();
		long now = SystemClock.uptimeMillis();
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
		// A repeat count of 1 marks the system's auto-repeat; only the first DOWN, with count 0,
		// may produce a press, and DPAD_CENTER yields -5.
		activity.dispatchKeyEvent(new KeyEvent(now, now + 500, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1));
		activity.dispatchKeyEvent(new KeyEvent(now, now + 600, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0));
		assertEquals(Arrays.asList("pressed -5", "released -5"), probe.events);
	}

	@Test
	public void touchReachesThePointerAtTheScaledPosition() {
		showProbe();
		long now = SystemClock.uptimeMillis();
		// With scale 2 and the screen filling the window, 201/2 = 100.5 and 101/2 = 50.5 drop to
		// 100,50; the window's last pixel 959,639 gives 479.5,319.5 and so the screen's last pixel
		// 479,319.
		activity.getCurrentView().dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 201f, 101f, 0));
		activity.getCurrentView().dispatchTouchEvent(
				MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 959f, 639f, 0));
		assertEquals(Arrays.asList("pointer 100,50", "pointer up 479,319"), probe.events);
	}

	@Test
	public void exitDialogNoResumesAndYesEnds() {
		showProbe();
		// 0xFAA1 is the exit item; opening its dialog pauses the MIDlet and hides the current
		// canvas before any answer.
		choose(openMenu(), 0xFAA1);
		AlertDialog dialog = dialogOnShow();
		assertEquals(activity.getString(R.string.exit_dialog),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertTrue(jam.isPaused());
		assertEquals("hide", probe.events.get(probe.events.size() - 1));
		// An activity pause and resume while the dialog is up must not resume the MIDlet; only the
		// dialog's answer does.
		Host.controller.pause();
		Host.controller.resume();
		assertTrue("still paused behind the dialog", jam.isPaused());

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle(50);
		assertFalse(dialog.isShowing());
		assertFalse(jam.isPaused());
		assertEquals("show", probe.events.get(probe.events.size() - 1));

		choose(openMenu(), 0xFAA1);
		dialogOnShow().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive answer reaches System.exit on the main looper, where Host's security
		// manager throws Host.Exit, so the exception surfaces from idle; reaching fail means no
		// exit was asked for.
		try {
			Host.idle(50);
			fail("the app did not exit");
		} catch (Host.Exit e) {
			// the process exit
		}
		// After the exit the @After's Host.stop sees exited and only drops the security manager.
		assertTrue(Host.exited);
		assertTrue(jam.isDestroyed());
		assertNull(jam.getCurrentMIDlet());
	}

	@Test
	public void aboutShowsTheAboutTextAndSmoothScaleTogglesItsLabel() {
		// 0xFAA0 is the about item.
		choose(openMenu(), 0xFAA0);
		AlertDialog about = dialogOnShow();
		assertEquals(activity.getString(R.string.about_dialog),
				((TextView) about.findViewById(android.R.id.message)).getText().toString());
		about.dismiss();

		// stretched 2x, smoothing starts on
		assertTrue(DefaultVirtualDevice.smoothScale);
		// 64162 is 0xFAA2, the smooth-scale item; its title names the action it would take, so it
		// reads disable while smoothing is on and enable after it is chosen.
		RoboMenu menu = openMenu();
		assertEquals(activity.getString(R.string.disable_smooth_scale), menu.findItem(64162).getTitle());
		choose(menu, 64162);
		assertFalse(DefaultVirtualDevice.smoothScale);
		assertEquals(activity.getString(R.string.enable_smooth_scale), openMenu().findItem(64162).getTitle());
	}

	@Test
	public void optionsMenuOffersTheFormsCommandsAndFiresTheListener() {
		final List<String> fired = new CopyOnWriteArrayList<String>();
		final Form form = new Form("form");
		Command ok = new Command("OK", Command.ITEM, 1);
		form.addCommand(ok);
		form.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				fired.add(c.getLabel() + (d == form ? " on the form" : ""));
			}
		});
		Display.getDisplay(midlet()).setCurrent(form);
		Host.idle(50);

		RoboMenu menu = openMenu();
		// The first command of the current Displayable gets COMMAND_ID_BASE as its menu id, and
		// choosing it must call the listener with the form itself.
		MenuItem item = menu.findItem(OptionMenuManager.COMMAND_ID_BASE);
		assertEquals("OK", item.getTitle());
		choose(menu, OptionMenuManager.COMMAND_ID_BASE);
		assertEquals(Arrays.asList("OK on the form"), fired);
	}

	@Test
	public void pauseAndResumeReachHideAndShowNotify() {
		showProbe();
		// An activity pause pauses the MIDlet and calls hideNotify; resume undoes both, with no
		// other events between.
		Host.controller.pause();
		assertTrue(jam.isPaused());
		assertEquals(Arrays.asList("hide"), probe.events);
		Host.controller.resume();
		assertFalse(jam.isPaused());
		assertEquals(Arrays.asList("hide", "show"), probe.events);
	}

	@Test
	public void volumeKeyHandsThePercentToTheGame() throws Exception {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The stream is set to three fifths of its maximum, so the percent expected is 60; for a
		// maximum of 15 that is 9 of 15.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 3 / 5, 0);
		// The check reads Config through the test's own class loader, the sandbox's, so the static
		// it sees is the one the running game set.
		Host.key(KeyEvent.KEYCODE_VOLUME_UP, 0);
		// Main.updateMusicVolume(int) keeps it in the game's settings
		assertEquals(60, Class.forName("Config", true, getClass().getClassLoader()).getField("musicVolumn")
				.getByte(null));
	}

	@Test
	public void platformRequestDialsOpensPagesAndRefusesOtherSchemes() throws Exception {
		midlet().platformRequest("tel:10086");
		// getNextStartedActivity takes each started intent off Robolectric's queue, so each check
		// sees only the request just made.
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());

		midlet().platformRequest("http://127.0.0.1/");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/", view.getDataString());

		try {
			// An https URL is refused with ConnectionNotFoundException and starts nothing, so the
			// queue stays empty.
			midlet().platformRequest("https://127.0.0.1/");
			fail("https: is not handled");
		} catch (ConnectionNotFoundException e) {
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
	}
}
