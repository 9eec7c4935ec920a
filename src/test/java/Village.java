import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;

import java.util.function.BooleanSupplier;

import org.briviro.Host;

/**
 * Steps the village job tests share: boot to a new game, the start event, walking and talking in
 * scene 1 (positions in /tmp/brief/H6-report.md: the NPCs stand in one row at y=320, the hero
 * starts at 160,400).
 */
final class Village {
	static final int FIRE = KeyEvent.KEYCODE_DPAD_CENTER;
	static final int BACK = KeyEvent.KEYCODE_BACK;
	static final int UP = KeyEvent.KEYCODE_DPAD_UP;
	static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
	static final int LEFT = KeyEvent.KEYCODE_DPAD_LEFT;
	static final int RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;

	private Village() {
	}

	static Game game() {
		return SceneCanvas.self.game;
	}

	static MySprite hero() {
		return TeamData.teamRoles[TeamData.firstRoleIndex];
	}

	static void waitFor(String what, BooleanSupplier condition, long timeoutMs) {
		boolean ok = Host.waitFor(condition, timeoutMs);
		assertTrue("timed out waiting for " + what + " (" + where() + ")", ok);
	}

	/** The game's state, for failure messages. */
	static String where() {
		Game g = game();
		if (g == null) {
			return "canvas state " + SceneCanvas.state;
		}
		return "state " + g.state + "/" + g.gameState + ", scene " + GameData.sceneNum
				+ (TeamData.teamRoles != null ? ", hero at " + hero().xPosition + "," + hero().yPosition : "")
				+ ", event " + (g.eventManager != null && g.eventManager.toExecuteEvent) + ", message "
				+ SceneCanvas.self.showMeg + ", talk " + g.inChating;
	}

	static void idle(long ms) {
		Host.idle(ms);
	}

	static void press(int keyCode) {
		Host.key(keyCode, 0);
	}

	/** Holds a key until the condition holds (or the timeout), then releases it; false on timeout. */
	static boolean hold(int keyCode, BooleanSupplier condition, long timeoutMs) {
		long now = SystemClock.uptimeMillis();
		Host.controller.get().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
		boolean ok = Host.waitFor(condition, timeoutMs);
		Host.controller.get().dispatchKeyEvent(
				new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0));
		Host.idle(80);
		return ok;
	}

	static void holdUntil(int keyCode, BooleanSupplier condition, long timeoutMs) {
		assertTrue("key " + keyCode + " held without reaching the goal (" + where() + ")",
				hold(keyCode, condition, timeoutMs));
	}

	/** Boots the app, turns the music on and picks 新游戏; returns with the game loading. */
	static void newGame() {
		Host.start();
		waitFor("the sound choice", () -> SceneCanvas.state == SceneCanvas.STATE_SOUND, 20000);
		press(FIRE);
		waitFor("the menu", () -> SceneCanvas.state == SceneCanvas.STATE_MENU, 5000);
		// The menu ignores keys until its loading is over.
		waitFor("a new game", () -> {
			if (SceneCanvas.self.game == null) {
				press(FIRE);
			}
			return SceneCanvas.self.game != null;
		}, 10000);
	}

	/** A new game, its chapter card skipped and its start event played through. */
	static void newGameInVillage() {
		newGame();
		waitFor("the chapter card", () -> game().state == Game.STATE_CHAPTER && game().chapter != null, 10000);
		skipChapter();
		waitFor("the start event", () -> game().state == Game.STATE_GAMEING && game().eventManager != null
				&& game().eventManager.toExecuteEvent, 10000);
		finishEvent();
	}

	/** Skips the chapter card on show with the right soft key, once its fade is over. */
	static void skipChapter() {
		waitFor("the card's fade", () -> game().fadeeffect == null || !game().fadeeffect.inFading(), 5000);
		press(BACK);
	}

	/** Presses fire on each message and talk line until the running event is over. */
	static void finishEvent() {
		waitFor("the event to end", () -> {
			Game g = game();
			if (g.state == Game.STATE_GAMEING && g.eventManager != null && !g.eventManager.toExecuteEvent
					&& !SceneCanvas.self.showMeg && !g.inChating) {
				return true;
			}
			if (SceneCanvas.self.showMeg || g.inChating) {
				press(FIRE);
			}
			return false;
		}, 30000);
	}

	/** Waits for the next talk line or message of the running event. */
	static void waitTalk() {
		waitFor("a talk line", () -> game().inChating || SceneCanvas.self.showMeg, 10000);
		// A box takes its closing key only once it has been drawn.
		Host.idle(300);
	}

	/** Presses fire, again every half second while nothing happens, until the condition holds. */
	static void fireUntil(String what, BooleanSupplier condition, long timeoutMs) {
		waitFor(what, () -> {
			press(FIRE);
			return Host.waitFor(condition, 500);
		}, timeoutMs);
	}

	/** Walks along the start row (y=400) to x, then up against the NPC standing there. */
	static void walkToNpc(int x) {
		walkX(x);
		holdUntil(UP, () -> hero().yPosition <= 335, 3000);
	}

	static void walkX(int x) {
		if (hero().xPosition > x + 4) {
			holdUntil(LEFT, () -> hero().xPosition <= x + 4, 5000);
		} else if (hero().xPosition < x - 4) {
			holdUntil(RIGHT, () -> hero().xPosition >= x - 4, 5000);
		}
	}

	/** Walks to the NPC at x and starts its talk. */
	static void talkTo(int x) {
		walkToNpc(x);
		press(FIRE);
		waitTalk();
	}

	/** Back from an NPC to the start row. */
	static void backToRow() {
		holdUntil(DOWN, () -> hero().yPosition >= 395, 3000);
	}
}
