import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.briviro.Host;
import org.briviro.MidpTestRunner;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Battle: the merchant's scripted battle is won by attacking and pays experience, silver, the
 * wolf's item and material drops, then the script's win line; the wolf king's battle in scene 2
 * refuses the unpaid moment kill (purchase 6) and goes on, is lost, offers the revive (purchase 4)
 * and, unpaid, sends the hero back to the village entry.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class BattleTest {
	@After
	public void tearDown() {
		Host.stop();
	}

	private static Battle battle() {
		return Village.game().battle;
	}

	private static boolean inBattle() {
		return Village.game().gameState == Game.GAME_BATTLE;
	}

	/** Waits until the battle's menu takes commands. */
	private static void waitMenu() {
		Village.waitFor("the battle menu", () -> battle() != null && battle().battleState == battle().STATE_COMMAND, 20000);
		Village.idle(500);
	}

	/** Talks to the merchant, picks 切磋武艺 (战斗,1) and attacks until the wolf falls. */
	private static void merchantBattle() {
		Village.talkTo(160);
		Village.press(Village.FIRE);
		Village.idle(500);
		for (int i = 0; i < 4; i++) {
			Village.press(Village.DOWN);
		}
		Village.press(Village.FIRE);
		waitMenu();
		Village.fireUntil("the win", () -> battle().battleState == battle().STATE_WIN, 30000);
	}

	/** Closes the result; the script's 战斗结果,1 line follows. */
	private static void winLine() {
		Village.fireUntil("the script's win line", () -> Village.game().gameState == Game.GAME_WALK
				&& Village.game().inChating, 10000);
		Village.finishEvent();
	}

	@Test
	public void winDropsAndExperienceThenLoseWithReviveOfferAndRespawn() {
		Village.newGameInVillage();
		MySprite hero = Village.hero();
		int exp = hero.statusData[1];
		int money = TeamData.money;
		int herbs = Item.getItemCount(1);
		int leather = Mat.getMatCount(2);

		// The merchant's 切磋武艺 runs 战斗,1; attack and target until the wolf falls.
		merchantBattle();
		Village.waitFor("the rewards", () -> hero.statusData[1] > exp, 5000);
		int gained = hero.statusData[1] - exp;
		// The wolf is level 1 or 2 (the table's level varies by one): 30 or 60 experience and 20 or
		// 40 silver, each give or take a tenth.
		int level = gained > 45 ? 2 : 1;
		assertTrue("experience " + gained, Math.abs(gained - 30 * level) <= 3 * level);
		assertTrue("silver", Math.abs(TeamData.money - money - 20 * level) <= 2 * level);
		assertEquals("the wolf's 药草", herbs + 1, Item.getItemCount(1));
		assertEquals("the wolf's 兽皮", leather + 1, Mat.getMatCount(2));
		winLine();

		// A full bag (every slot in use) takes no more of a drop already held.
		synchronized (SceneCanvas.self) {
			TeamData.curBoxSum = (byte) Math.min(Item.getItemSum(), Mat.getMatSum());
		}
		Village.backToRow();
		int exp2 = hero.statusData[1];
		merchantBattle();
		Village.waitFor("the rewards", () -> hero.statusData[1] > exp2, 5000);
		assertEquals("no 药草 into a full bag", herbs + 1, Item.getItemCount(1));
		assertEquals("no 兽皮 into a full bag", leather + 1, Mat.getMatCount(2));
		TeamData.curBoxSum = 20;
		winLine();

		// To scene 2 through 17's 出发 and the chapter 2 card.
		Village.backToRow();
		Village.talkTo(96);
		Village.press(Village.FIRE);
		Village.idle(500);
		Village.press(Village.FIRE);
		Village.waitFor("the chapter 2 card", () -> Village.game().state == Game.STATE_CHAPTER, 10000);
		Village.skipChapter();
		Village.waitFor("scene 2", () -> GameData.sceneNum == 2 && Village.game().state == Game.STATE_GAMEING
				&& Village.hero().yPosition == 240, 15000);
		Village.finishEvent();

		// Round the visible wolf, then down into the wolf king's ground: he chases.
		Village.holdUntil(Village.UP, () -> Village.hero().yPosition <= 140, 3000);
		Village.holdUntil(Village.RIGHT, () -> Village.hero().xPosition >= 520, 5000);
		Village.waitFor("the wolf king", () -> Village.hold(Village.DOWN, () -> inBattle() || Village.hero().yPosition >= 440, 3000)
				&& inBattle() || Village.hold(Village.UP, () -> inBattle() || Village.hero().yPosition <= 330, 3000)
				&& inBattle(), 30000);
		waitMenu();

		// 秒杀 asks for purchase 6; unpaid, the battle goes on.
		Village.press(Village.UP);
		Village.press(Village.FIRE);
		Village.waitFor("the purchase 6 prompt", () -> Village.game().openExternal
				&& Village.game().smsPan.inBuyNum == 6, 5000);
		Village.idle(300);
		Village.press(Village.FIRE);
		Village.waitFor("back in battle", () -> !Village.game().openExternal, 3000);
		assertTrue(battle().battleState != battle().STATE_WIN && battle().battleState != battle().STATE_LOSE);
		waitMenu();

		// 自动 until the hero falls: the revive offer is purchase 4.
		Village.press(Village.DOWN);
		for (int i = 0; i < 3; i++) {
			Village.press(Village.LEFT);
		}
		Village.press(Village.FIRE);
		Village.waitFor("the purchase 4 prompt", () -> Village.game().openExternal
				&& Village.game().smsPan.inBuyNum == 4, 60000);
		int before = TeamData.money;
		Village.idle(300);
		Village.press(Village.FIRE);
		Village.waitFor("the loss", () -> !Village.game().openExternal && battle().battleState == battle().STATE_LOSE, 3000);
		Village.fireUntil("the village entry", () -> GameData.sceneNum == 1 && Village.game().gameState == Game.GAME_WALK
				&& Village.hero().xPosition == 160 && Village.hero().yPosition == 400, 20000);
		assertEquals("a level 1 hero loses 10 silver", before - 10, TeamData.money);
		assertFalse(SmsPan.checkSmsBuyState(4));
	}
}
