import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.media.Player;

import org.briviro.Host;
import org.briviro.plugin.vd.DefaultVirtualDevice;

/**
 * Steps of play for the game tests, by keys and touches as a player gives them, and what they
 * wait for.
 */
final class GameSteps {
	static final int FIRE = KeyEvent.KEYCODE_DPAD_CENTER;

	private GameSteps() {
	}

	/** Starts the app and boots it by keys to the menu. */
	static void bootToMenu() {
		Host.start();
		toMenu();
	}

	/** From a start of the app: the logos, "yes" to music, the menu once loaded. */
	static void toMenu() {
		assertTrue(Host.waitFor(() -> SceneCanvas.state == SceneCanvas.STATE_SOUND, 30000));
		Host.key(FIRE, 0);
		assertTrue(Host.waitFor(() -> menuLoaded(), 30000));
	}

	/** From the menu: new game, skip the chapter card, click through the start event (s1e event 1). */
	static void newGameToWalk() {
		Host.key(FIRE, 0);
		// The start event begins a few steps into the scene: walking before it is not enough.
		waitWalking(() -> Event.isFinishedEvent(1));
	}

	static void waitWalking() {
		waitWalking(() -> true);
	}

	/** Waits for walking, skipping a chapter card and clicking fire through messages and talk. */
	static void waitWalking(BooleanSupplier done) {
		assertTrue(Host.waitFor(() -> {
			Game game = SceneCanvas.self.game;
			if (game != null && game.state == Game.STATE_CHAPTER) {
				Host.key(KeyEvent.KEYCODE_BACK, 0);
				return false;
			}
			if (game == null || game.state != Game.STATE_GAMEING || game.gameState != Game.GAME_WALK
					|| game.fadeeffect.inFading()) {
				return false;
			}
			if (SceneCanvas.self.showMeg || game.inChating
					|| game.eventManager != null && game.eventManager.inEventAutoPlay) {
				Host.key(FIRE, 0);
				return false;
			}
			return done.getAsBoolean();
		}, 30000));
	}

	static MySprite lead() {
		return TeamData.teamRoles[TeamData.firstRoleIndex];
	}

	/** Holds an Android key until the condition holds. */
	static void hold(int keyCode, BooleanSupplier until) {
		long t = SystemClock.uptimeMillis();
		Host.controller.get().dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, keyCode, 0));
		boolean reached = Host.waitFor(until, 20000);
		Host.controller.get().dispatchKeyEvent(
				new KeyEvent(t, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0));
		Host.idle(100);
		assertTrue("held key " + keyCode, reached);
	}

	/** Holds a finger on x, y of the game screen until the condition holds. */
	static void touchHold(int x, int y, BooleanSupplier until) {
		float wx = DefaultVirtualDevice.screenX + (x + 0.5f) * DefaultVirtualDevice.scaleX;
		float wy = DefaultVirtualDevice.screenY + (y + 0.5f) * DefaultVirtualDevice.scaleY;
		long t = SystemClock.uptimeMillis();
		Host.controller.get().getCurrentView()
				.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wx, wy, 0));
		boolean reached = Host.waitFor(until, 20000);
		Host.controller.get().getCurrentView().dispatchTouchEvent(
				MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, wx, wy, 0));
		Host.idle(100);
		assertTrue("touch held", reached);
	}

	static boolean menuLoaded() {
		try {
			return SceneCanvas.self.menu != null && (Boolean) field(SceneCanvas.self.menu, "isLoadOver");
		} catch (Exception e) {
			return false;
		}
	}

	/** The music playing: the MIDP Player started on a playing MediaPlayer, from path. */
	static boolean playing(String path) {
		Music music = Main.musicMaster;
		try {
			if (music == null || !path.equals(music.musicURL)) {
				return false;
			}
			Object player = field(music, "player");
			return ((Integer) field(player, "state")) == Player.STARTED
					&& ((MediaPlayer) field(player, "mediaPlayer")).isPlaying();
		} catch (Exception e) {
			return false;
		}
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
