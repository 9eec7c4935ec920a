import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.game189.sms.SMS;

import org.briviro.Host;
import org.briviro.MidpTestRunner;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * NPC talk with choices, NPC shops, equipment upgrade: the merchant's menu leads to
 * the item shop (buy and sell), the material shop and the upgrade; the hunter's choice accepts a
 * task and the blacksmith takes his back for its reward; the Taoist's 发送,7 goes on exactly once
 * after the purchase prompt, unpaid and paid.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class TalkShopTest {
	private static final int MERCHANT = 160;

	@After
	public void tearDown() {
		SMS.setAnswerPaid(false);
		Host.stop();
	}

	/** Talks to the merchant and picks the menu entry at index (0 item shop ... 3 upgrade). */
	private static void merchantMenu(int index, int gameState) {
		Village.talkTo(MERCHANT);
		Village.press(Village.FIRE);
		Village.idle(500);
		for (int i = 0; i < index; i++) {
			Village.press(Village.DOWN);
		}
		Village.press(Village.FIRE);
		Village.waitFor("the merchant's panel", () -> Village.game().gameState == gameState, 10000);
		Village.idle(500);
	}

	/** In a shop list: picks the entry right of the cursor steps times, one piece, confirms. */
	private static void trade(int steps) {
		Village.press(Village.FIRE);
		for (int i = 0; i < steps; i++) {
			Village.press(Village.RIGHT);
		}
		Village.press(Village.FIRE); // count chooser
		Village.press(Village.RIGHT); // one piece
		Village.press(Village.FIRE); // 是否交易?
		Village.waitFor("the question", () -> SceneCanvas.self.showMeg, 3000);
		Village.press(Village.FIRE);
	}

	private static void closeMessage() {
		Village.waitFor("the result", () -> SceneCanvas.self.showMeg, 3000);
		Village.idle(200);
		Village.press(Village.FIRE);
	}

	private static void leave() {
		Village.waitFor("back to walking", () -> {
			if (Village.game().gameState != Game.GAME_WALK) {
				Village.press(Village.BACK);
			}
			return Village.game().gameState == Game.GAME_WALK;
		}, 10000);
		Village.finishEvent();
		Village.backToRow();
	}

	@Test
	public void shopsUpgradeTaskAndPurchaseSeven() {
		Village.newGameInVillage();
		int money = TeamData.money;
		int herbs = Item.getItemCount(1);
		int lingzhi = Item.getItemCount(2);

		// Item shop: buy one 灵芝 (20), sell one 药草 (5).
		merchantMenu(0, Game.GAME_SHOP);
		trade(1);
		Village.waitFor("the purchase", () -> Item.getItemCount(2) == lingzhi + 1, 3000);
		assertEquals(money - 20, TeamData.money);
		closeMessage();
		Village.press(Village.BACK); // to the shop tab
		Village.press(Village.DOWN); // the bag tab
		Village.press(Village.FIRE); // its item page
		trade(0);
		Village.waitFor("the sale", () -> Item.getItemCount(1) == herbs - 1, 3000);
		assertEquals(money - 20 + 5, TeamData.money);
		closeMessage();
		leave();

		// Material shop: buy one 铁矿 (20), the third the upgrade needs.
		int ore = Mat.getMatCount(1);
		merchantMenu(2, Game.GAME_SHOP);
		trade(0);
		Village.waitFor("the ore", () -> Mat.getMatCount(1) == ore + 1, 3000);
		closeMessage();
		leave();

		// The 铁剑 with three 铁矿 and a 强化符 goes to +1 for 36 silver.
		int charms = Mat.getMatCount(4);
		int before = TeamData.money;
		merchantMenu(3, Game.GAME_UP_EQUIP);
		Village.press(Village.FIRE); // the equipment slot
		Village.press(Village.FIRE); // 铁剑, the first piece
		for (int i = 0; i < 3; i++) {
			Village.press(Village.FIRE); // material slot i
			Village.press(Village.FIRE); // 铁矿
		}
		Village.press(Village.FIRE); // the charm slot
		Village.press(Village.FIRE); // 强化符
		assertEquals("the materials are placed", 0, Mat.getMatCount(1));
		Village.press(Village.FIRE); // 强化
		Village.waitFor("the cost question", () -> SceneCanvas.self.showMeg, 3000);
		Village.idle(200);
		Village.press(Village.FIRE);
		Village.waitFor("the upgrade", () -> TeamData.money == before - 36, 15000);
		assertEquals(charms - 1, Mat.getMatCount(4));
		Village.press(Village.FIRE); // closes the progress box
		leave();
		Equip sword = null;
		for (Equip e : TeamData.teamsEquipsBag[0]) {
			if (e.number == 4) {
				sword = e;
			}
		}
		assertEquals("铁剑 +1", 1, sword.UpLevel);

		// The hunter's choice 接受 adds task 1.
		Village.talkTo(224);
		Village.fireUntil("the choice", () -> Village.game().inChating, 3000);
		Village.idle(500);
		Village.press(Village.FIRE); // 接受
		Village.finishEvent();
		assertTrue(Task.isHaveTask(TeamData.doTasks, 1) >= 0);
		Village.backToRow();

		// 发送,7 unpaid: the prompt, the failure, then exactly the not-bought line.
		int silver = TeamData.money;
		seven();
		assertEquals(silver, TeamData.money);
		assertFalse(SmsPan.checkSmsBuyState(7));
		Village.backToRow();

		// Paid (a test's own answer): 3000 silver, then exactly the bought line.
		SMS.setAnswerPaid(true);
		seven();
		assertEquals(silver + 3000, TeamData.money);
		assertTrue(SmsPan.checkSmsBuyState(7));
	}

	/** The blacksmith gives task 2; with three ore he takes them and pays the reward, once. */
	@Test
	public void blacksmithTaskHandedIn() {
		Village.newGameInVillage();
		Village.talkTo(288);
		Village.fireUntil("the choice", () -> Village.game().inChating, 3000);
		Village.idle(500);
		Village.press(Village.FIRE); // 接受
		Village.finishEvent();
		assertTrue(Task.isHaveTask(TeamData.doTasks, 2) >= 0);
		assertFalse("two ore are not enough", Task.checkCompleteTask(2));
		Village.backToRow();

		Mat.addMat(1, 3 - Mat.getMatCount(1)); // the third ore (buying and digging are tested elsewhere)
		int exp = Village.hero().statusData[1];
		int steel = Mat.getMatCount(3);
		// The walking loop notices the full task: 有任务完成! comes up and takes the keys.
		Village.waitFor("the task-complete note", () -> SceneCanvas.self.showMeg, 3000);
		Village.finishEvent();
		Village.talkTo(288);
		Village.finishEvent();
		assertTrue("the task is gone", Task.isHaveTask(TeamData.doTasks, 2) < 0);
		assertTrue(Tools.intArrContain(Task.finishedTaskNums, 2));
		assertEquals("the ore is taken", 0, Mat.getMatCount(1));
		assertEquals(exp + 30, Village.hero().statusData[1]);
		assertEquals(steel + 1, Mat.getMatCount(3));

		// A later talk is only his thanks: no second reward.
		Village.backToRow();
		Village.talkTo(288);
		Village.finishEvent();
		assertEquals(exp + 30, Village.hero().statusData[1]);
		assertEquals(steel + 1, Mat.getMatCount(3));
	}

	/** Talks to the Taoist, answers his purchase prompt and checks that one line follows. */
	private static void seven() {
		Village.talkTo(352);
		Village.press(Village.FIRE);
		Village.waitFor("the purchase 7 prompt", () -> Village.game().openExternal
				&& Village.game().smsPan != null && Village.game().smsPan.inBuyNum == 7, 5000);
		Village.idle(300);
		Village.press(Village.FIRE); // send: the stand-in answers at once
		Village.waitFor("the answer", () -> !Village.game().openExternal && SceneCanvas.self.showMeg, 3000);
		Village.idle(500);
		assertFalse("the script waits for the answer's message", Village.game().inChating);
		Village.press(Village.FIRE);
		Village.waitFor("the line after the answer", () -> Village.game().inChating, 3000);
		Village.idle(300);
		Village.press(Village.FIRE);
		Village.waitFor("the end of the talk", () -> !Village.game().eventManager.toExecuteEvent
				&& !Village.game().inChating && !SceneCanvas.self.showMeg, 3000);
	}
}
