import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.briviro.Host;
import org.briviro.MidpTestRunner;
import org.briviro.plugin.device.util.AndroidDisplayGraphics;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Start-up, the main menu and its items: help, about and the extension link, recommended games,
 * exit; the piracy screen.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMenuTest {
	private static final String[] ITEMS = { "新游戏", "继续游戏", "游戏设置", "游戏帮助", "关于", "更多游戏", "精品推荐", "退出游戏" };
	/** The menu's cursor, as a line of the painted menu. */
	private static int cursor;

	@Before
	public void clear() {
		SceneCanvas.state = SceneCanvas.STATE_NONE;
	}

	@After
	public void stop() {
		Host.stop();
	}

	@Test
	public void bootGoesFromTheLogosToTheSoundChoiceToTheMenuWithAllItems() throws InterruptedException {
		final List<Byte> states = Collections.synchronizedList(new ArrayList<Byte>());
		Thread watch = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				byte s = SceneCanvas.state;
				if (s != SceneCanvas.STATE_NONE && (states.isEmpty() || states.get(states.size() - 1) != s)) {
					states.add(s);
				}
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		watch.start();
		Host.start();
		assertTrue(Host.waitFor(() -> painted().contains("是否开启音乐？"), 20000));
		Host.key(KeyEvent.KEYCODE_DPAD_CENTER, 0);
		assertTrue(Host.waitFor(() -> painted().contains("退出游戏"), 20000));
		watch.interrupt();
		watch.join();
		assertEquals(Arrays.asList(SceneCanvas.STATE_LOGO, SceneCanvas.STATE_SOUND, SceneCanvas.STATE_MENU), states);
		assertEquals(100, Config.musicVolumn);
		List<String> lines = Arrays.asList(painted().split("\n"));
		for (int i = 1; i < ITEMS.length; i++) {
			assertTrue(ITEMS[i], lines.indexOf(ITEMS[i]) > lines.indexOf(ITEMS[i - 1]));
		}
	}

	/** The check runs at start as shipped; only the crack list it reads is this test's own. */
	@Test
	public void failingCopyRightCheckShowsThePiracyScreenAndAnyKeyEndsTheApp() {
		final SceneCanvas old = SceneCanvas.self;
		// startApp opens the pay record store after reading the config and before the check.
		synchronized (RecordStore.class) {
			Host.start();
			assertTrue(Host.waitFor(() -> SceneCanvas.self != old, 20000));
			Config.crack = new String[] { "com.example.NotThere", "Main" };
			assertEquals(SceneCanvas.STATE_NONE, SceneCanvas.state);
		}
		assertTrue(Host.waitFor(() -> painted().contains("支持正版!\n请在手机上\n进行游戏"), 20000));
		assertEquals(SceneCanvas.STATE_CHECK_PC, SceneCanvas.state);
		// Keys reach the game once its view, put on show after the check, takes the focus.
		assertTrue(Host.waitFor(() -> Host.controller.get().getCurrentView() != null, 5000));
		assertEndsTheApp(KeyEvent.KEYCODE_STAR);
	}

	@Test
	public void helpAndAboutShowTheirText() {
		bootToMenu();
		choose("游戏帮助");
		assertTrue(Host.waitFor(() -> painted().contains("操作说明\n战斗说明\n存档说明"), 5000));
		Host.key(KeyEvent.KEYCODE_DPAD_CENTER, 0);
		assertTrue(Host.waitFor(() -> painted().contains("操作说明\n        方向键或数字键2、4、6、8行走"), 5000));
		Host.key(KeyEvent.KEYCODE_BACK, 0);
		Host.key(KeyEvent.KEYCODE_BACK, 0);
		choose("关于");
		assertTrue(Host.waitFor(() -> {
			String text = painted().replace("\n", "");
			for (String line : SmsConfig.aboutus.split("\r\n")) {
				if (!text.contains(line)) {
					return false;
				}
			}
			return text.contains("版本号：1.01");
		}, 5000));
	}

	@Test
	public void extensionLinkOpensItsPageInAViewIntent() {
		bootToMenu();
		choose(SmsConfig.addMenu);
		Intent intent = shadowOf(Host.controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(SmsConfig.addMenuLink, intent.getDataString());
	}

	@Test
	public void recommendedGamesShowTheListFromTheFirstAndTheLinkOpensAViewIntent() {
		bootToMenu();
		choose("精品推荐");
		// The first game shows first, not after the first frame has skipped it.
		assertTrue(Host.waitFor(() -> painted().contains("示例游戏一\n"), 3000));
		assertTrue(painted().contains("1 / 2"));
		Host.key(KeyEvent.KEYCODE_DPAD_RIGHT, 0);
		assertTrue(painted().contains("示例游戏二\n"));
		Host.key(KeyEvent.KEYCODE_ENTER, 0);
		Intent intent = shadowOf(Host.controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1/game2", intent.getDataString());
		Host.key(KeyEvent.KEYCODE_BACK, 0);
		assertTrue(Display.getDisplay(Main.self).getCurrent() == SceneCanvas.self);
		assertFalse(SceneCanvas.self.isPause);
	}

	@Test
	public void menuExitEndsTheApp() {
		bootToMenu();
		select("退出游戏");
		assertEndsTheApp(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	private static void bootToMenu() {
		Host.start();
		assertTrue(Host.waitFor(() -> SceneCanvas.state == SceneCanvas.STATE_SOUND, 20000));
		Host.key(KeyEvent.KEYCODE_DPAD_CENTER, 0);
		assertTrue(Host.waitFor(() -> painted().contains("退出游戏"), 20000));
		cursor = Arrays.asList(painted().split("\n")).indexOf(ITEMS[0]);
	}

	private static void choose(String item) {
		select(item);
		Host.key(KeyEvent.KEYCODE_DPAD_CENTER, 0);
	}

	/** Moves the menu cursor down from where the last choice left it to the named item. */
	private static void select(String item) {
		List<String> lines = Arrays.asList(painted().split("\n"));
		assertTrue(item, lines.indexOf(item) >= cursor);
		for (; cursor < lines.indexOf(item); cursor++) {
			Host.key(KeyEvent.KEYCODE_DPAD_DOWN, 0);
		}
	}

	/**
	 * Presses and releases the key before the looper runs the exit the press posts: the host keeps
	 * the virtual device's key states across tests, and a release after the exit never arrives.
	 */
	private static void assertEndsTheApp(int keyCode) {
		long now = SystemClock.uptimeMillis();
		try {
			Host.controller.get().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
			Host.controller.get().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
			Host.waitFor(() -> Host.exited, 5000);
		} catch (Host.Exit e) {
			// the process exit, as the host turns it
		}
		assertTrue(Host.exited);
	}

	/** The strings the current screen draws in one paint, one a line; shadow repeats drawn once. */
	private static String painted() {
		final StringBuilder text = new StringBuilder();
		AndroidDisplayGraphics g = new AndroidDisplayGraphics(Bitmap.createBitmap(480, 320, Bitmap.Config.RGB_565)) {
			private String last;

			@Override
			public void drawString(String str, int x, int y, int anchor) {
				if (!str.equals(last)) {
					text.append(str).append('\n');
				}
				last = str;
				super.drawString(str, x, y, anchor);
			}
		};
		Displayable current = Main.self == null ? null : Display.getDisplay(Main.self).getCurrent();
		if (current instanceof GameTuiJian) {
			((GameTuiJian) current).paint(g);
		} else if (current == SceneCanvas.self && current != null) {
			SceneCanvas.self.paint(g);
		}
		return text.toString();
	}
}
