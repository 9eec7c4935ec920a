import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.briviro.core.BriviroActivity;
import org.briviro.plugin.device.MIDPDevice;
import org.briviro.plugin.vd.DefaultVirtualDevice;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.briviro.MidpTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: does the host's part, as a launcher on a phone would. It boots BriviroActivity and
 * replays a script of player actions (see README). Run with
 * {@code mvn -q test -Dtest=Play -Dplay.script=FILE [-Dplay.out=DIR]}.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class Play {
	private static final Map<String, Integer> KEYS = new HashMap<String, Integer>();
	static {
		KEYS.put("up", KeyEvent.KEYCODE_DPAD_UP);
		KEYS.put("down", KeyEvent.KEYCODE_DPAD_DOWN);
		KEYS.put("left", KeyEvent.KEYCODE_DPAD_LEFT);
		KEYS.put("right", KeyEvent.KEYCODE_DPAD_RIGHT);
		KEYS.put("fire", KeyEvent.KEYCODE_DPAD_CENTER);
		KEYS.put("softleft", KeyEvent.KEYCODE_ENTER);
		KEYS.put("softright", KeyEvent.KEYCODE_BACK);
		KEYS.put("back", KeyEvent.KEYCODE_BACK);
		KEYS.put("star", KeyEvent.KEYCODE_STAR);
		KEYS.put("pound", KeyEvent.KEYCODE_POUND);
		KEYS.put("volup", KeyEvent.KEYCODE_VOLUME_UP);
		KEYS.put("voldown", KeyEvent.KEYCODE_VOLUME_DOWN);
		for (int i = 0; i <= 9; i++) {
			KEYS.put(String.valueOf(i), KeyEvent.KEYCODE_0 + i);
		}
	}

	/** Thrown in place of the process exit that BriviroActivity.safeExit asks for. */
	static final class ExitCalled extends SecurityException {
	}

	private ActivityController<BriviroActivity> controller;
	private File out;

	@Test
	public void play() throws Exception {
		String script = System.getProperty("play.script");
		if (script == null) {
			throw new IllegalArgumentException("-Dplay.script=FILE is required");
		}
		out = new File(System.getProperty("play.out", "target/play"));
		out.mkdirs();
		ShadowLog.stream = System.out;
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitCalled();
			}
		});
		try {
			controller = Robolectric.buildActivity(BriviroActivity.class).setup();
			idle(500);
			for (String line : Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				System.out.println("play> " + line);
				run(line.split("\\s+", 2));
			}
		} catch (ExitCalled e) {
			System.out.println("play: the app exited");
		} finally {
			System.setSecurityManager(null);
		}
	}

	private void run(String[] cmd) throws Exception {
		String arg = cmd.length > 1 ? cmd[1] : "";
		switch (cmd[0]) {
		case "wait":
			idle(Integer.parseInt(arg));
			break;
		case "key":
			key(arg, 0);
			break;
		case "hold": {
			String[] a = arg.split("\\s+");
			key(a[0], Integer.parseInt(a[1]));
			break;
		}
		case "tap": {
			String[] a = arg.split("\\s+");
			tap(Integer.parseInt(a[0]), Integer.parseInt(a[1]));
			break;
		}
		case "shot":
			shot(arg);
			break;
		case "menu":
			menu(Integer.decode(arg));
			break;
		case "dialog":
			dialog(arg.equals("yes"));
			break;
		case "type":
			type(arg);
			break;
		case "pause":
			controller.pause();
			idle(100);
			break;
		case "resume":
			controller.resume();
			idle(100);
			break;
		default:
			throw new IllegalArgumentException("unknown command: " + cmd[0]);
		}
	}

	/** Lets the game's own threads run for ms, running what they post to the main looper. */
	private void idle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void key(String name, int holdMs) throws InterruptedException {
		Integer code = KEYS.get(name);
		if (code == null) {
			throw new IllegalArgumentException("unknown key: " + name + " (known: " + KEYS.keySet() + ")");
		}
		long now = SystemClock.uptimeMillis();
		BriviroActivity activity = controller.get();
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
		idle(Math.max(holdMs, 80));
		activity.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
		idle(80);
	}

	/** x, y on the 480x320 game screen, turned into window coordinates. */
	private void tap(int x, int y) throws InterruptedException {
		float wx = DefaultVirtualDevice.screenX + (x + 0.5f) * DefaultVirtualDevice.widthS;
		float wy = DefaultVirtualDevice.screenY + (y + 0.5f) * DefaultVirtualDevice.heightS;
		View view = controller.get().getCurrentView();
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, wx, wy, 0));
		idle(80);
		view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, wx, wy, 0));
		idle(80);
	}

	private void shot(String name) throws Exception {
		File file = new File(out, name + ".png");
		Bitmap screen = MIDPDevice.screenBuffer.copy(Bitmap.Config.ARGB_8888, false);
		try (FileOutputStream os = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("play: wrote " + file);
	}

	/** Opens the options menu as the system does, shows its items and selects one. */
	private void menu(int id) throws InterruptedException {
		BriviroActivity activity = controller.get();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("play: menu item " + menu.getItem(i).getItemId() + " " + menu.getItem(i).getTitle());
		}
		if (menu.findItem(id) == null) {
			throw new IllegalArgumentException("no menu item " + id);
		}
		activity.onOptionsItemSelected(menu.findItem(id));
		activity.onOptionsMenuClosed(menu);
		idle(200);
	}

	private void dialog(boolean yes) throws InterruptedException {
		Dialog d = ShadowDialog.getLatestDialog();
		if (!(d instanceof AlertDialog) || !d.isShowing()) {
			throw new IllegalStateException("no dialog on show");
		}
		AlertDialog alert = (AlertDialog) d;
		TextView message = alert.findViewById(android.R.id.message);
		System.out.println("play: dialog '" + shadowOf(alert).getTitle() + "': "
				+ (message != null ? message.getText() : ""));
		alert.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(200);
	}

	private void type(String text) throws InterruptedException {
		List<EditText> found = new java.util.ArrayList<EditText>();
		find(controller.get().getWindow().getDecorView(), found);
		if (found.isEmpty()) {
			throw new IllegalStateException("no text field on show");
		}
		for (EditText e : found) {
			if (e.hasFocus() || found.size() == 1) {
				e.setText(text);
				return;
			}
		}
		found.get(0).setText(text);
		idle(50);
	}

	private static void find(View v, List<EditText> found) {
		if (v instanceof EditText && v.isShown()) {
			found.add((EditText) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), found);
			}
		}
	}
}
