/*
 * Drives a new game in the booted app and checks three things: what the first scene loads, how
 * keys and the touch pad move the lead sprite, and how walking off an edge swaps scenes. It also
 * checks that free-look moves the map view without the hero. Each test reaches walking through
 * GameSteps. It then polls shared static game state with Host.waitFor or GameSteps.hold until a
 * condition holds.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.briviro.Host;
import org.briviro.MidpTestRunner;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * New game, walking and scene changes, free-look map, scene music: booted and
 * played by keys and the touch pad.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class NewGameTest {
	@After
	public void tearDown() {
		// freeScroll is static, so a test that fails between its two toggles would otherwise pass
		// free-look on to the next test.
		Config.freeScroll = false;
		Host.stop();
	}

	@Test
	public void newGameLoadsSceneTeamAndSceneMusicFromTheData() throws Exception {
		GameSteps.bootToMenu();
		GameSteps.newGameToWalk();
		assertEquals(1, GameData.sceneNum);
		MySprite lead = GameSteps.lead();
		assertEquals(1, lead.id);
		assertEquals("云飞", lead.name);
		assertEquals(160, lead.xPosition);
		assertEquals(400, lead.yPosition);
		assertArrayEquals(new byte[] { 1 }, TeamData.teamIds);
		assertEquals(500, TeamData.money);
		assertEquals(5, Item.getItemCount(1));
		// The auto event played other music; walking on gives the scene's own back.
		assertTrue(Host.waitFor(() -> GameSteps.playing("/music/s1.wav"), 5000));
	}

	@Test
	public void keysAndPadWalkAndTheExitsChangeScenes() throws Exception {
		GameSteps.bootToMenu();
		GameSteps.newGameToWalk();
		MySprite lead = GameSteps.lead();
		short y = lead.yPosition;
		// hold keeps the key down until the condition holds, so the stopping x depends on frame
		// timing; only the unchanged y is asserted exactly.
		GameSteps.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> lead.xPosition >= 200);
		assertEquals(y, lead.yPosition);
		short x = lead.xPosition;
		GameSteps.touchHold(50, 205, () -> lead.yPosition <= y - 20);// the pad's up quarter
		assertEquals(x, lead.xPosition);

		// Walking right and then up reaches the exit to scene 2. The arrival spot 96,240 and the
		// return spot 544,240 come from the scene data. waitWalking lets each scene change finish
		// before positions are read.
		GameSteps.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> lead.xPosition >= 600);
		GameSteps.hold(KeyEvent.KEYCODE_DPAD_UP, () -> GameData.sceneNum == 2);
		GameSteps.waitWalking();
		assertEquals(96, GameSteps.lead().xPosition);
		assertEquals(240, GameSteps.lead().yPosition);
		assertTrue(Host.waitFor(() -> GameSteps.playing("/music/s2.wav"), 5000));

		GameSteps.hold(KeyEvent.KEYCODE_DPAD_LEFT, () -> GameData.sceneNum == 1);
		GameSteps.waitWalking();
		assertEquals(544, GameSteps.lead().xPosition);
		assertEquals(240, GameSteps.lead().yPosition);
		assertTrue(Host.waitFor(() -> GameSteps.playing("/music/s1.wav"), 5000));
	}

	@Test
	public void key7AndTheMapButtonLetTheMapScrollWithoutTheHero() throws Exception {
		GameSteps.bootToMenu();
		GameSteps.newGameToWalk();
		MySprite lead = GameSteps.lead();
		Map map = SceneCanvas.self.game.map;
		short viewY = map.getViewWindow()[1];
		Host.key(KeyEvent.KEYCODE_7, 0);
		assertTrue(Config.freeScroll);
		// With free scroll on, up moves the view window 40 units while the lead stays at its start
		// y of 400.
		GameSteps.hold(KeyEvent.KEYCODE_DPAD_UP, () -> map.getViewWindow()[1] <= viewY - 40);
		assertEquals(400, lead.yPosition);
		Host.tap(203, 26);// the map button does the same
		assertFalse(Config.freeScroll);
		assertTrue(Host.waitFor(() -> map.getViewWindow()[1] == viewY, 5000));
	}
}
