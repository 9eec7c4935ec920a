import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.briviro.core.BriviroActivity;
import org.briviro.plugin.device.MIDPDevice;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.briviro.Host;
import org.briviro.MidpTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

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
		try {
			Host.start();
			Host.idle(500);
			for (String line : Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				System.out.println("play> " + line);
				run(line.split("\\s+", 2));
			}
		} catch (RuntimeException e) {
			if (!Host.exited) {
				throw e;
			}
			System.out.println("play: the app exited");
		} finally {
			Host.stop();
		}
	}

	private void run(String[] cmd) throws Exception {
		String arg = cmd.length > 1 ? cmd[1] : "";
		switch (cmd[0]) {
		case "wait":
			Host.idle(Integer.parseInt(arg));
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
			Host.tap(Integer.parseInt(a[0]), Integer.parseInt(a[1]));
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
			Host.controller.pause();
			Host.idle(100);
			break;
		case "resume":
			Host.controller.resume();
			Host.idle(100);
			break;
		default:
			throw new IllegalArgumentException("unknown command: " + cmd[0]);
		}
	}

	private void key(String name, int holdMs) {
		Integer code = KEYS.get(name);
		if (code == null) {
			throw new IllegalArgumentException("unknown key: " + name + " (known: " + KEYS.keySet() + ")");
		}
		Host.key(code, holdMs);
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
	private void menu(int id) {
		BriviroActivity activity = Host.controller.get();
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
		Host.idle(200);
	}

	private void dialog(boolean yes) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (!(d instanceof AlertDialog) || !d.isShowing()) {
			throw new IllegalStateException("no dialog on show");
		}
		AlertDialog alert = (AlertDialog) d;
		TextView message = alert.findViewById(android.R.id.message);
		System.out.println("play: dialog '" + shadowOf(alert).getTitle() + "': "
				+ (message != null ? message.getText() : ""));
		alert.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle(200);
	}

	private void type(String text) {
		List<EditText> found = new ArrayList<EditText>();
		find(Host.controller.get().getWindow().getDecorView(), found);
		if (found.isEmpty()) {
			throw new IllegalStateException("no text field on show");
		}
		EditText field = found.get(0);
		for (EditText e : found) {
			if (e.hasFocus()) {
				field = e;
			}
		}
		field.setText(text);
		Host.idle(50);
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
