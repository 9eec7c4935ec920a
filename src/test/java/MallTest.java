import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.lang.reflect.Field;

import cn.game189.sms.SMS;

import org.briviro.Host;
import org.briviro.MidpTestRunner;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The SMS mall: SMS goods answered unpaid change nothing; a paid answer is saved and read back
 * at the next start; the 元宝 -> silver exchange; the gift-pack rules. The mall is opened with the
 * right soft key on the map of a new game (play/mall.txt shows the same by keys from the boot).
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MallTest {
	private static final int FIRE = KeyEvent.KEYCODE_DPAD_CENTER;
	private static final int BACK = KeyEvent.KEYCODE_BACK;
	private static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
	private static final int RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;
	private static final String STORE = "ShenMa_sms_Sms";

	@After
	public void stop() throws Exception {
		SMS.setAnswerPaid(false);
		Host.stop();
		// The mall's pay data is static and outlives a start within one test JVM.
		clearPayData();
	}

	@Test
	public void unpaidSmsLeavesFlagsMoneyAndStoreAsTheyWere() {
		openMall();
		int money = TeamData.money;
		key(FIRE); // 消费
		key(FIRE); // 展翅天翔 by SMS
		assertTrue(Host.waitFor(() -> SceneCanvas.self.showMeg, 3000));
		key(FIRE);
		for (int i = 0; i < 4; i++) {
			key(DOWN);
		}
		key(FIRE); // 元宝 by SMS
		assertTrue(Host.waitFor(() -> SceneCanvas.self.showMeg, 3000));
		assertFalse(SmsPan.checkSmsBuyState(1));
		assertEquals(5, SmsPan.treasure);
		assertEquals(money, TeamData.money);
		assertNull(Recode.readDataFromRms(STORE));
	}

	@Test
	public void paidAnswerIsSavedAndReadBackAtTheNextStart() throws Exception {
		SMS.setAnswerPaid(true);
		openMall();
		key(FIRE);
		key(FIRE); // 展翅天翔
		key(FIRE);
		for (int i = 0; i < 4; i++) {
			key(DOWN);
		}
		key(FIRE); // 元宝: 2元 give 10
		assertTrue(SmsPan.checkSmsBuyState(1));
		assertEquals(15, SmsPan.treasure);
		assertNotNull(Recode.readDataFromRms(STORE));

		Host.stop();
		Host.controller.pause().stop().destroy();
		clearPayData();
		Host.start();
		assertTrue(Host.waitFor(() -> SmsPan.checkSmsBuyState(1) && SmsPan.treasure == 15, 10000));
		assertEquals(4, getStatic("payedTotal"));
	}

	@Test
	public void exchangeGivesThousandSilverPerYuanbaoUpToWhatIsHeld() {
		openMall();
		int money = TeamData.money;
		for (int i = 0; i < 5; i++) {
			key(DOWN);
		}
		key(FIRE); // 兑换
		for (int i = 0; i < 6; i++) {
			key(RIGHT); // the amount stops at the 5 held
		}
		key(FIRE);
		assertEquals(money + 5000, TeamData.money);
		assertEquals(0, SmsPan.treasure);
	}

	@Test
	public void freePackOnceAndPaidPackFromTenYuanPaid() throws Exception {
		openMall();
		setStatic("payedTotal", 8);
		key(DOWN);
		key(FIRE); // 礼包
		int herbs = Item.getItemCount(1);
		key(FIRE); // 新手礼包: 药草 x1, 铁矿 x1
		assertEquals(herbs + 1, Item.getItemCount(1));
		key(FIRE);
		key(FIRE); // once only
		assertEquals(herbs + 1, Item.getItemCount(1));
		key(DOWN);
		int pills = Item.getItemCount(3);
		key(FIRE); // 贵宾礼包 needs 10元 paid
		assertTrue(Host.waitFor(() -> SceneCanvas.self.showMeg, 3000));
		key(FIRE);
		assertEquals(pills, Item.getItemCount(3));

		SMS.setAnswerPaid(true);
		key(BACK);
		key(DOWN);
		key(DOWN);
		key(DOWN);
		key(FIRE); // 元宝 for 2元, paid
		key(FIRE);
		assertEquals(10, getStatic("payedTotal"));
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(FIRE);
		key(DOWN);
		key(FIRE);
		assertEquals(pills + 1, Item.getItemCount(3));
	}

	/**
	 * Boots to the title menu (without the logos' wait), starts a new game, skips the opening and
	 * talks it through, then opens the mall.
	 */
	private static void openMall() {
		SceneCanvas old = SceneCanvas.self;
		Host.start();
		assertTrue(Host.waitFor(() -> SceneCanvas.self != old && SceneCanvas.state == SceneCanvas.STATE_LOGO, 20000));
		synchronized (SceneCanvas.self) {
			Main.self.showMenu();
		}
		assertTrue(Host.waitFor(() -> Boolean.TRUE.equals(get(Menu.class, SceneCanvas.self.menu, "isLoadOver")), 20000));
		key(FIRE); // 新游戏
		assertTrue(Host.waitFor(() -> {
			Game g = SceneCanvas.self.game;
			if (g.state == Game.STATE_CHAPTER) {
				key(BACK);
			} else if (g.state == Game.STATE_GAMEING) {
				if (g.gameState == Game.GAME_WALK && !SceneCanvas.self.showMeg && !g.inChating
						&& g.eventManager.eventObj == null && !g.fadeeffect.inFading()) {
					return true;
				}
				key(FIRE);
			}
			return false;
		}, 60000));
		key(BACK);
		// keys need the page its first paint builds
		assertTrue(Host.waitFor(() -> SceneCanvas.self.game.gameState == Game.GAME_SMS
				&& get(SmsPan.class, SceneCanvas.self.game.smsPan, "menuPan") != null, 5000));
	}

	/** The start values of the mall's static pay data. */
	private static void clearPayData() throws Exception {
		SmsPan.alreadyBuySms = null;
		SmsPan.treasure = 5;
		SmsPan.multiple = 1;
		setStatic("payedTotal", 0);
		setStatic("freeGift", null);
	}

	private static void key(int code) {
		Host.key(code, 0);
	}

	private static void setStatic(String name, Object value) throws Exception {
		Field f = SmsPan.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static Object getStatic(String name) {
		return get(SmsPan.class, null, name);
	}

	private static Object get(Class<?> c, Object o, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
