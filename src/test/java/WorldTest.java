import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;

import cn.game189.sms.SMS;

import org.briviro.Host;
import org.briviro.MidpTestRunner;
import org.briviro.core.DeviceManager;
import org.briviro.plugin.Device;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Treasure boxes, gathering, flying: the free box pays out once; the locked box asks
 * for purchase 8 and stays shut while unpaid; the dig spot gives ore; flying (key 9) is refused
 * while purchase 1 is unpaid in the mall, and works once it is paid.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class WorldTest {
	@After
	public void tearDown() {
		SMS.setAnswerPaid(false);
		Host.stop();
	}

	private static void closeMessage() {
		Village.waitFor("a message", () -> SceneCanvas.self.showMeg, 3000);
		Village.idle(200);
		Village.press(Village.FIRE);
		Village.waitFor("the message to close", () -> !SceneCanvas.self.showMeg, 3000);
	}

	/** Opens the mall, buys its first 消费 row (展翅天翔, purchase 1) and closes the mall. */
	private static void buyFlying() {
		Village.press(Village.BACK);
		Village.waitFor("the mall", () -> Village.game().gameState == Game.GAME_SMS && Village.game().smsPan != null, 5000);
		Village.idle(500);
		Village.press(Village.FIRE); // the 消费 row list
		Village.idle(300);
		Village.press(Village.FIRE); // 展翅天翔: the stand-in answers at once
		closeMessage();
		Village.waitFor("the mall closed", () -> {
			if (Village.game().gameState != Game.GAME_WALK) {
				Village.press(Village.BACK);
			}
			return Village.game().gameState == Game.GAME_WALK;
		}, 5000);
		Village.idle(500);
	}

	@Test
	public void boxesGatheringAndFlying() throws Exception {
		// A scene row without the optional columns keeps the next row's fly flag in line.
		byte[] scenes = "data:\r\n7\tA\t0\ts1.bin\t0\r\n8\tB\t0\ts2.bin\t0\t0\t1\t1\t0\r\ndataEnd\r\n".getBytes("UTF-8");
		Device device = DeviceManager.device;
		DeviceManager.device = (Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[] { Device.class },
				(proxy, method, args) -> "/bin/scene.txt".equals(args[0]) ? new ByteArrayInputStream(scenes) : null);
		Scene.clear();
		Scene.readSceneData();
		DeviceManager.device = device;
		assertEquals(0, Scene.allowFly[Scene.getSceneNumberIndex(8)]);
		Scene.clear();

		Village.newGameInVillage();
		int money = TeamData.money;
		int herbs = Item.getItemCount(1);
		int leather = Mat.getMatCount(2);

		// The free box at x=224: 100 silver and two 药草, once.
		Village.walkX(224);
		Village.holdUntil(Village.DOWN, () -> Village.game().inTreasureBoxArea, 3000);
		Village.press(Village.FIRE);
		Village.waitFor("the box's message", () -> SceneCanvas.self.showMeg, 3000);
		assertEquals(money + 100, TeamData.money);
		assertEquals(herbs + 2, Item.getItemCount(1));
		closeMessage();

		// The locked box at x=288 asks for purchase 8; unpaid it stays shut and the hero walks on.
		Village.walkX(288);
		Village.holdUntil(Village.DOWN, () -> Village.game().inTreasureBoxArea
				&& Village.game().treasureBox.type == 1, 3000);
		Village.press(Village.FIRE);
		Village.waitFor("the purchase 8 prompt", () -> Village.game().openExternal
				&& Village.game().smsPan.inBuyNum == 8, 3000);
		Village.idle(300);
		Village.press(Village.FIRE);
		closeMessage();
		assertFalse(Village.game().openExternal);
		assertEquals("shut", leather, Mat.getMatCount(2));
		assertFalse(SmsPan.checkSmsBuyState(8));

		// Paid (a test's own answer), the same box opens: 铁剑 and a 兽皮.
		SMS.setAnswerPaid(true);
		Village.press(Village.FIRE);
		Village.waitFor("the prompt again", () -> Village.game().openExternal, 3000);
		Village.idle(300);
		Village.press(Village.FIRE);
		closeMessage();
		assertTrue(SmsPan.checkSmsBuyState(8));
		Village.press(Village.FIRE);
		Village.waitFor("the box's message", () -> SceneCanvas.self.showMeg, 3000);
		assertEquals(leather + 1, Mat.getMatCount(2));
		closeMessage();
		SMS.setAnswerPaid(false);

		// The dig spot (x 336-384): hold fire and let go with the bar at 90% or more.
		Village.walkX(360);
		int ore = Mat.getMatCount(1);
		Village.waitFor("ore from the dig spot", () -> {
			// The bar's timing follows the frame rate: hold longer by a twentieth each try.
			for (int t = 400; t < 4000 && Mat.getMatCount(1) == ore; t += t / 20) {
				Village.hold(Village.FIRE, () -> false, t);
				Host.waitFor(() -> Mat.getMatCount(1) > ore, 300);
			}
			return Mat.getMatCount(1) == ore + 1;
		}, 180000);
		Village.waitFor("the dig's prompt to go", () -> !SceneCanvas.self.showMeg, 3000);

		// Key 9 without purchase 1: no flight; the mall's 展翅天翔 answered unpaid changes nothing.
		Village.press(KeyEvent.KEYCODE_9);
		closeMessage();
		assertFalse(Game.inSky);
		buyFlying();
		assertFalse(SmsPan.checkSmsBuyState(1));
		Village.press(KeyEvent.KEYCODE_9);
		closeMessage();
		assertFalse(Game.inSky);

		// Paid, key 9 takes off.
		SMS.setAnswerPaid(true);
		buyFlying();
		assertTrue(SmsPan.checkSmsBuyState(1));
		Village.press(KeyEvent.KEYCODE_9);
		Village.waitFor("the flight", () -> Game.inSky, 5000);
	}
}
