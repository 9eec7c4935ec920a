import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.briviro.Host;
import org.briviro.MidpTestRunner;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Ending and credits: the fairy's choice 结束旅程 runs 结局,1; the credits roll (a key speeds
 * them) and, once over, a key clears the game and returns to the title menu.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class EndingTest {
	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void endingRollsCreditsThenBackToTheMenu() {
		Village.newGameInVillage();
		Village.talkTo(416);
		Village.press(Village.FIRE);
		Village.idle(500);
		Village.press(Village.FIRE); // 结束旅程
		Village.waitFor("the credits", () -> Village.game().state == Game.STATE_ENDING, 10000);
		Game game = Village.game();
		Village.idle(500);
		Village.press(Village.FIRE); // speeds the scroll
		Village.waitFor("the end of the credits", () -> game.storyEnd, 60000);
		Village.press(Village.FIRE);
		Village.waitFor("the title menu", () -> SceneCanvas.state == SceneCanvas.STATE_MENU, 10000);
		assertNull(SceneCanvas.self.game);
		assertEquals(0, TeamData.money);
	}
}
