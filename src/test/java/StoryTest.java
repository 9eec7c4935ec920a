import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.briviro.Host;
import org.briviro.MidpTestRunner;
import org.briviro.plugin.device.MIDPDevice;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Chapter cards, story events, emotion bubbles, weather and day/night, music
 * changes: the new game's card and start event, the chief's special event, NPC 17's way to the
 * chapter 2 card and scene 2, and a script line that hands out a title.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class StoryTest {
	@After
	public void tearDown() {
		Host.stop();
	}

	private static String music() {
		return Main.musicMaster == null ? null : Main.musicMaster.musicURL;
	}

	/**
	 * Mean brightness of a strip of map above the talk box (no buttons, no titles there); -1 when
	 * the copy caught a frame whose strip is not drawn yet (each frame starts black).
	 */
	private static int brightness() {
		Bitmap screen = MIDPDevice.screenBuffer.copy(Bitmap.Config.ARGB_8888, false);
		long sum = 0;
		int n = 0;
		for (int y = 150; y < 200; y += 5) {
			for (int x = 120; x < 320; x += 5) {
				int c = screen.getPixel(x, y) & 0xffffff;
				if (c == 0) {
					return -1;
				}
				sum += (c >> 16) + ((c >> 8) & 0xff) + (c & 0xff);
				n++;
			}
		}
		return (int) (sum / n);
	}

	private static boolean emotionOn(int npcId) {
		MyLayerManager layer = Village.game().emotionLayer;
		for (int i = 0; layer != null && layer.layers != null && i < layer.layers.length; i++) {
			Emotion e = (Emotion) layer.layers[i];
			if (e != null && !e.deleted && ((MySprite) e.owner).id == npcId) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void cardsEventsEmotionWeatherAndMusic() {
		// The new game's card, then the start event.
		Village.newGame();
		Village.waitFor("the chapter 1 card", () -> Village.game().state == Game.STATE_CHAPTER
				&& Village.game().chapter != null, 10000);
		Village.waitFor("the card's music", () -> "/music/s1.wav".equals(music()), 5000);
		Village.skipChapter();
		Village.waitFor("scene 1", () -> Village.game().state == Game.STATE_GAMEING && GameData.sceneNum == 1, 10000);
		EventManager em = Village.game().eventManager;
		Village.waitFor("the start event", () -> em.toExecuteEvent && SceneCanvas.self.showMeg, 10000);
		Village.press(Village.FIRE); // 提示
		Village.waitTalk();
		int[] seen = { -1 };
		Village.waitFor("a drawn frame", () -> (seen[0] = brightness()) > 0, 3000);
		int day = seen[0];
		// 17's first line, then 表情,17,1
		Village.fireUntil("17's emotion bubble", () -> emotionOn(17), 5000);
		Village.waitFor("the hero's line at night", () -> Village.game().inChating, 10000);
		assertEquals("rain", 4, Village.game().weather.weatherType);
		Village.waitFor("night to darken the map", () -> {
			int b = brightness();
			return b > 0 && b < day * 3 / 4;
		}, 3000);
		Village.press(Village.FIRE);
		Village.waitFor("17's line with the new music", () -> Village.game().inChating
				&& "/music/s2.wav".equals(music()), 10000);
		assertEquals("clear again", 0, Village.game().weather.weatherType);
		Village.press(Village.FIRE);
		Village.finishEvent();
		assertEquals("the scene music is back", "/music/s1.wav", music());
		Village.waitFor("day again", () -> brightness() > day * 3 / 4, 3000);

		// A script line that hands out a title goes on after its message.
		int money = TeamData.money;
		Event event = new Event();
		event.script = new String[][] { { "获取称号", "1" }, { "对话", "17.恭喜。" } };
		synchronized (SceneCanvas.self) {
			Village.game().eventManager.startEvent(event);
		}
		Village.waitFor("the title message", () -> SceneCanvas.self.showMeg, 5000);
		assertTrue(Tools.intArrContain(TeamData.haveTitleArr, 1));
		assertEquals("title 1 pays 50 silver", money + 50, TeamData.money);
		Village.press(Village.FIRE);
		Village.waitFor("the line after 获取称号", () -> Village.game().inChating, 5000);
		Village.finishEvent();

		// The chief's special event ends at the entry of scene 1.
		Village.talkTo(480); // 11 村长: talk, then 自动事件,1 (night, emotion on 17, day, 换场景,1,1)
		Village.fireUntil("the entry of scene 1", () -> Village.hero().xPosition == 160
				&& Village.hero().yPosition == 400 && GameData.sceneNum == 1, 20000);
		Village.finishEvent();

		// 17's choice 出发 shows the chapter 2 card and leads to scene 2.
		Village.talkTo(96);
		Village.press(Village.FIRE);
		Village.waitFor("the choice", () -> Village.game().inChating, 5000);
		Village.press(Village.FIRE); // 出发 -> 章节,2
		Village.waitFor("the chapter 2 card", () -> Village.game().state == Game.STATE_CHAPTER
				&& Village.game().chapter != null, 10000);
		Village.skipChapter();
		Village.waitFor("scene 2", () -> GameData.sceneNum == 2 && Village.game().state == Game.STATE_GAMEING
				&& Village.hero().xPosition == 96 && Village.hero().yPosition == 240, 15000);
	}
}
