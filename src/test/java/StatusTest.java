/*
 * Opens the pages of the status menu from a freshly started game and checks the rules behind each
 * one. These cover levels, pet feeding, hearts and skills, equipment and suits, the bag, titles,
 * tasks, pill crafting, records and settings. Before each test, newGameToWalk boots the app,
 * answers the sound choice and starts a new game, then waits until event 1 is finished and keeps
 * the lead role in hero. The helpers painted, closeMessages, closeProcess and walking poll the
 * game's frame counter and message flags. That way each key waits on the game thread instead of a
 * fixed sleep. Private fields of pages are read by reflection through get.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.briviro.Host;
import org.briviro.MidpTestRunner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.annotation.GraphicsMode;

/**
 * The status menu (left soft key while walking) and its nine pages, from a new game, by
 * keys. The long way to the states a page needs (experience, a task, a charm) is play/status.txt;
 * here those are set through the game's data.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class StatusTest {
	/**
	 * The left soft key is enter and the right one is back, matching the host's key map used by
	 * the other tests.
	 */
	private static final int UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN,
			LEFT = KeyEvent.KEYCODE_DPAD_LEFT, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT,
			FIRE = KeyEvent.KEYCODE_DPAD_CENTER, SOFT_L = KeyEvent.KEYCODE_ENTER, SOFT_R = KeyEvent.KEYCODE_BACK;
	/**
	 * Pages in status-menu order: open(i) and the first test rely on entry i being reached by i
	 * presses of down.
	 */
	private static final Class<?>[] PAGES = { System_Pro.class, System_Pet.class, System_Skill.class,
			System_Equip.class, System_Goods.class, System_Title.class, System_Task.class, System_Pill.class,
			System_Sys.class };

	private MySprite hero;

	@Before
	public void newGameToWalk() {
		Host.start();
		assertTrue(Host.waitFor(() -> SceneCanvas.state == SceneCanvas.STATE_SOUND, 30000));
		key(FIRE);
		// The new-game key is sent only once the menu's private isLoadOver flag, read by
		// reflection, is true.
		assertTrue(Host.waitFor(() -> SceneCanvas.state == SceneCanvas.STATE_MENU && get(SceneCanvas.self.menu, "isLoadOver") == Boolean.TRUE, 30000));
		key(FIRE);// new game
		walking(() -> Event.isFinishedEvent(1));// the chapter card and the start event
		// Tests change this role's fields directly and read the rules' results back from it.
		hero = TeamData.teamRoles[TeamData.firstRoleIndex];
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void theMenuOpensEveryPageAndTheTitlePageOnlyOutsideAMovie() {
		key(SOFT_L);
		assertEquals(Game.GAME_STATUS, SceneCanvas.self.game.gameState);
		// Each pass opens entry i, checks its page class and waits two frames. It then backs out
		// with the right soft key and checks the cursor stayed on i before moving down.
		for (int i = 0; i < PAGES.length; i++) {
			key(FIRE);
			assertSame(PAGES[i], ui().getClass());
			painted();
			key(SOFT_R);
			assertEquals(i, ((System_Menu) ui()).chooseState);
			key(DOWN);
		}
		// The loop's last down wraps the cursor back to entry 0. Five more downs therefore reach
		// entry 5, the title page, which with the movie flag on stays on the menu and shows a
		// message.
		StartConfig.openMovie();// what the script 开启片头 does
		for (int i = 0; i < 5; i++) {
			key(DOWN);
		}
		key(FIRE);
		assertSame(System_Menu.class, ui().getClass());
		assertEquals(9, SceneCanvas.self.game.systemPan.opState);
		assertTrue(SceneCanvas.self.showMeg);// "此功能尚未开启"
		StartConfig.closeMovie();
		closeMessages();
		key(SOFT_R);
		assertNull(SceneCanvas.self.game.systemPan);
		assertEquals(Game.GAME_WALK, SceneCanvas.self.game.gameState);
	}

	@Test
	public void levelUpCarriesTheSurplusAndStopsAtFiftyWithoutPurchaseThree() {
		hero.statusData[1] = 130;// 100 needed at level 1
		open(0);
		key(FIRE);
		key(FIRE);// yes to "是否升级"
		// 130 experience less the 100 needed leaves 30; the next level needs 132, and HP is
		// refilled to the new maximum.
		assertEquals(2, hero.statusData[0]);
		assertEquals(30, hero.statusData[1]);
		assertEquals(132, hero.statusData[2]);
		assertEquals(hero.getRoleTotalPro(MySprite.Pro_HpMax), hero.statusData[MySprite.Status_HP]);
		assertTrue("the summary shows", SceneCanvas.self.showMeg && !((ScrollText) get(SceneCanvas.self.meg, "msgSt")).noData());
		closeMessages();
		key(FIRE);// 30 of 132: refused
		assertEquals(2, hero.statusData[0]);

		// Level 49 with ample experience reaches 50. A further level-up then opens the purchase
		// screen for item 3 instead of levelling.
		hero.statusData[0] = 49;
		hero.statusData[1] = 20000;
		closeMessages();
		key(FIRE);
		key(FIRE);
		assertEquals(50, hero.statusData[0]);
		closeMessages();
		key(FIRE);// level 50: the purchase screen for 3, unpaid here
		assertTrue(SceneCanvas.self.game.openExternal);
		assertEquals(3, ((Integer) get(SceneCanvas.self.game.smsPan, "inBuyNum")).intValue());
		key(FIRE);
		// Confirms each message until the purchase screen closes; unpaid, the level stays 50.
		assertTrue(Host.waitFor(() -> {
			if (SceneCanvas.self.showMeg) {
				key(FIRE);
			}
			return !SceneCanvas.self.game.openExternal;
		}, 20000));
		assertEquals(50, hero.statusData[0]);
	}

	@Test
	public void feedingThePetRaisesItUpToFiveLevelsAboveTheHero() {
		Pet pet = Pet.allPets[Pet.getPetNumberIndex(hero.id)];
		int petHp = pet.petProData[0], heroHp = hero.getRoleTotalPro(MySprite.Pro_HpMax);
		open(1);
		key(FIRE);
		key(FIRE);// 喂食 灵草: experience 30, life 10
		assertEquals(2, Item.getItemCount(6));
		assertEquals(2, pet.lv);
		// One feeding raises the pet from level 1 to 2. Its HP gains the herb's 10 plus one growth
		// step, and the hero's maximum HP gains the same amount.
		assertEquals(petHp + 10 + Pet.petHpGrow[0], pet.petProData[0]);
		assertEquals(heroHp + 10 + Pet.petHpGrow[0], hero.getRoleTotalPro(MySprite.Pro_HpMax));
		closeMessages();
		pet.lv = 6;// the hero's level 1 + 5
		pet.curExp = (short) (pet.nextExp - 10);
		key(FIRE);
		key(FIRE);
		assertEquals(6, pet.lv);
		// At the cap the level holds: 10 short of nextExp plus the herb's 30 leaves curExp 20
		// above nextExp.
		assertEquals(pet.nextExp + 20, pet.curExp);
	}

	@Test
	public void aHeartLevelCostsExperienceAndSilverAndTeachesItsSkill() {
		open(2);
		painted();
		key(FIRE);// experience 0 of 40: refused
		assertEquals(1, Heart.getHeartLv(hero, 1));
		closeMessages();
		// 50 experience pays the 40 for heart level 2 and leaves 10. Silver drops from 500 to 430,
		// and the level adds 3 attack and teaches skill 2.
		hero.statusData[1] = 50;
		int atk = hero.getRoleTotalPro(MySprite.Pro_Atk);
		assertTrue(Skill.getIndexForRoleSkillArr(hero, 2) < 0);
		key(FIRE);
		assertEquals(2, Heart.getHeartLv(hero, 1));
		assertEquals(10, hero.statusData[1]);
		assertEquals(430, TeamData.money);
		assertEquals(atk + 3, hero.getRoleTotalPro(MySprite.Pro_Atk));
		assertTrue("回春术 learnt", Skill.getIndexForRoleSkillArr(hero, 2) >= 0);
		closeMessages();
		// At level 6, five above the hero's level 1, another level is refused even with 10000
		// experience, and no silver is taken.
		Heart.setHeartLv(hero, (short) 1, 6);// the hero's level 1 + 5
		hero.statusData[1] = 10000;
		key(FIRE);
		assertEquals(6, Heart.getHeartLv(hero, 1));
		assertEquals(430, TeamData.money);
		closeMessages();
		// useItem's first string is "1" when the book is used up and "0" when it is kept.
		assertEquals("1", Item.useItem(hero, 5)[0]);// the book 心法秘籍 teaches 金刚诀
		assertEquals(0, Item.getItemCount(5));
		assertEquals(0, Heart.getHeartLv(hero, 2));
		assertTrue(Heart.getIndexForRoleHeartArr(hero, 2) >= 0);
		Item.addItem(5, 1);
		assertEquals("0", Item.useItem(hero, 5)[0]);// learnt already: the book is kept
		assertEquals(1, Item.getItemCount(5));
		Heart.removeHeart(hero, 1);
		// Even with no heart left at all, the book still teaches its heart.
		Heart.removeHeart(hero, 2);// no heart left at all
		assertEquals("1", Item.useItem(hero, 5)[0]);
		assertTrue(Heart.getIndexForRoleHeartArr(hero, 2) >= 0);
	}

	@Test
	public void theSwordSlotTakesOnlyASwordTheHeroMayWear() {
		Equip wood = hero.equip[0];
		int atk = hero.getRoleTotalPro(MySprite.Pro_Atk);
		open(3);
		painted();
		key(FIRE);
		key(DOWN);
		key(FIRE);// 卸下
		assertNull(hero.equip[0]);
		// Taking off the wooden sword removes exactly its attack from the total.
		assertEquals(atk - wood.getEquipTotalPro(MySprite.Pro_Atk), hero.getRoleTotalPro(MySprite.Pro_Atk));
		painted();
		key(FIRE);// the bag's swords: 铁剑 first
		painted();
		key(FIRE);
		key(FIRE);// 装备 铁剑: level 5, the hero is 1
		key(FIRE);// lift the limit: no 解封符
		assertNull(hero.equip[0]);
		closeMessages();
		// With one 解封符 in hand, the same steps spend it and lift the limit. Equipping then works,
		// and the wooden sword becomes the sword bag's only entry.
		SmsItem.addSmsItem(1, 1);
		key(FIRE);
		key(FIRE);
		key(FIRE);// the charm is spent, the limit lifted
		assertEquals(0, SmsItem.getSmsCount(1));
		closeMessages();
		key(FIRE);
		key(FIRE);
		assertEquals(4, hero.equip[0].number);
		assertEquals(1, TeamData.teamsEquipsBag[0].length);
		assertSame(wood, TeamData.teamsEquipsBag[0][0]);

		hero.id = 2;// another role may not wear a sword made for role 1
		assertFalse(Equip.checkUseEquip(hero, wood, false));
		hero.id = 1;
		assertTrue(Equip.checkUseEquip(hero, wood, false));
	}

	@Test
	public void theSuitBonusCountsOnlyWhileBothPiecesAreWorn() {
		int def = hero.getRoleTotalPro(MySprite.Pro_Def);
		Equip cloth = TeamData.teamsEquipsBag[1][0], hat = TeamData.teamsEquipsBag[2][0];
		// Each piece goes to its own slot. useSuitPro turns on for both only once both are worn.
		assertTrue(Equip.putOnEquip(hero, cloth.id));
		assertSame(cloth, hero.equip[1]);// its own slot
		assertFalse(cloth.useSuitPro);
		assertTrue(Equip.putOnEquip(hero, hat.id));
		assertSame(hat, hero.equip[2]);
		assertTrue(cloth.useSuitPro && hat.useSuitPro);
		// Defence gains both base values plus two bonuses of 5; taking off slot 2 clears the
		// cloth's flag and leaves only its base.
		assertEquals(def + cloth.getEquipBase(MySprite.Pro_Def) + hat.getEquipBase(MySprite.Pro_Def) + 5 + 5,
				hero.getRoleTotalPro(MySprite.Pro_Def));
		Equip.getOffEquip(hero, (byte) 2);
		assertFalse(cloth.useSuitPro);
		assertEquals(def + cloth.getEquipBase(MySprite.Pro_Def), hero.getRoleTotalPro(MySprite.Pro_Def));
	}

	@Test
	public void theBagUsesDiscardsAndEquipsAndListsMallItems() {
		// HP 100 leaves room for the 50 that the first item restores, giving 150.
		hero.statusData[MySprite.Status_HP] = 100;
		SmsItem.addSmsItem(1, 1);
		Item.addItem(4, 1);// the task item 信物 goes on its own tab
		open(4);
		painted();
		key(FIRE);
		key(FIRE);
		key(FIRE);// 使用
		key(FIRE);// on 云飞
		assertEquals(150, hero.statusData[MySprite.Status_HP]);
		// Using one of the five starting units of item 1 leaves 4, and discarding one more leaves
		// 3.
		assertEquals(4, Item.getItemCount(1));
		closeMessages();
		key(FIRE);
		key(DOWN);
		key(FIRE);// 丢弃
		key(RIGHT);// count 1
		key(FIRE);
		key(FIRE);
		assertEquals(3, Item.getItemCount(1));
		closeMessages();
		key(SOFT_R);
		key(DOWN);// 装备
		painted();
		key(FIRE);
		key(RIGHT);// 布衣
		key(FIRE);
		key(FIRE);// 装备
		key(FIRE);// on 云飞
		assertEquals(2, hero.equip[1].number);
		closeMessages();
		key(SOFT_R);
		key(DOWN);
		key(DOWN);// 任务
		painted();
		key(FIRE);
		key(LEFT);
		painted();
		assertEquals("信物", ((ScrollPan) get(ui(), "goodsPans")).getSelectedItemName());
		key(SOFT_R);
		key(DOWN);// 商城
		painted();
		key(FIRE);
		key(LEFT);
		painted();
		ScrollPan list = (ScrollPan) get(ui(), "goodsPans");
		assertEquals("解封符", list.getSelectedItemName());
	}

	@Test
	public void aTitleIsClaimedWhenItsConditionHoldsAndThenWorn() {
		open(5);
		painted();
		key(DOWN);
		key(DOWN);// 能力称号: level 10
		key(FIRE);
		painted();
		key(FIRE);
		// Title 2 needs level 10 and is refused at level 1. Claiming title 1, which needs silver
		// 100, adds 50 silver (500 to 550) and 20 experience.
		assertFalse(Tools.intArrContain(TeamData.haveTitleArr, 2));
		closeMessages();
		key(SOFT_R);
		key(DOWN);// 金钱称号: silver 100
		key(FIRE);
		painted();
		key(FIRE);
		assertTrue(Tools.intArrContain(TeamData.haveTitleArr, 1));
		assertEquals(550, TeamData.money);
		assertEquals(20, hero.statusData[1]);
		closeMessages();
		painted();
		key(FIRE);
		assertEquals("初出茅庐", TeamData.curTitle);
	}

	@Test
	public void theTaskPageListsHeldTasksByType() {
		// The two tasks are of different types: the first tab shows 除狼, and the side-task tab
		// holds only 采矿.
		Task.addTask(1);
		Task.addTask(2);
		open(6);
		painted();
		assertEquals("除狼", ((Task[]) get(ui(), "curShowTasks"))[0].name);
		key(FIRE);
		painted();
		assertEquals(2, ((Byte) get(ui(), "state")).intValue());// the details
		key(SOFT_R);
		key(RIGHT);// 支线任务
		painted();
		Task[] shown = (Task[]) get(ui(), "curShowTasks");
		assertEquals(1, shown.length);
		assertEquals("采矿", shown[0].name);
	}

	@Test
	public void aPillCostsItsMaterialsWhetherTheRollSucceedsOrNot() {
		open(7);
		painted();
		key(FIRE);
		key(FIRE);
		key(FIRE);// 合成 one 灵芝 (odds 100) from 铁矿 and 兽皮
		// Crafting runs over several frames, so the test waits for item 2's count to reach 4. Then
		// one 铁矿 and one 兽皮 must be spent, and crafting experience must have risen to 1.
		assertTrue(Host.waitFor(() -> Item.getItemCount(2) == 4, 30000));
		assertEquals(1, Mat.getMatCount(1));
		assertEquals(1, Mat.getMatCount(2));
		assertEquals(1, TeamData.pillExp);
		closeProcess();
		key(DOWN);// recipe 2: 玉石 from 2 铁矿 and 1 兽皮, odds 80, crafting experience 3
		Mat.addMat(1, 1);
		key(FIRE);
		assertEquals(1, ((Byte) get(ui(), "state")).intValue());// experience 1: refused
		closeMessages();
		TeamData.pillExp = 3;
		// The shared random source is swapped for one that always rolls 99, a miss at odds 80; the
		// finally restores it for later tests.
		Random ran = SceneCanvas.ran;
		SceneCanvas.ran = new Random() {
			@Override
			public int nextInt() {
				return 99;// a roll of 99 of 0-99
			}
		};
		try {
			key(FIRE);
			key(FIRE);
			key(FIRE);
			assertTrue(Host.waitFor(() -> Mat.getMatCount(1) == 0, 30000));
			closeProcess();
		} finally {
			SceneCanvas.ran = ran;
		}
		// The failed roll still spent both materials and gave no crafting experience.
		assertEquals(0, Mat.getMatCount(2));
		assertEquals(1, Mat.getMatCount(3));// none made
		assertEquals(3, TeamData.pillExp);
		key(FIRE);// no 铁矿 left: refused
		assertEquals(1, ((Byte) get(ui(), "state")).intValue());
	}

	@Test
	public void theSystemPageLoadsARecordAndLeavesToTheMenu() {
		open(8);
		painted();
		key(FIRE);
		key(FIRE);// 储存记录 1
		closeMessages();
		key(SOFT_R);
		// Changing the level after the save shows that the load brings back the saved level 1.
		hero.statusData[0] = 7;
		key(DOWN);
		key(FIRE);
		key(FIRE);// 读取记录 1
		// Only waits for the load to return to walking.
		walking(() -> true);
		assertEquals(1, TeamData.teamRoles[TeamData.firstRoleIndex].statusData[0]);
		key(SOFT_L);
		key(UP);
		key(FIRE);
		painted();
		key(UP);// 离开游戏
		key(FIRE);
		assertEquals(SceneCanvas.STATE_MENU, SceneCanvas.state);
		assertNull(SceneCanvas.self.game);
	}

	@Test
	public void settingsChangeMessageSpeedVolumeEffectsAndWeather() {
		SceneCanvas.self.game.weather.changeWeather(4);
		SceneCanvas.self.game.weatherChange = 4;
		open(8);
		painted();
		key(DOWN);
		key(DOWN);
		key(FIRE);// 游戏设置
		boolean speed = UI.SetSpeed;
		key(RIGHT);
		assertEquals(!speed, UI.SetSpeed);
		key(DOWN);
		// Each left press lowers the volume by 5.
		int volume = Config.musicVolumn;
		key(LEFT);
		assertEquals(volume - 5, Config.musicVolumn);
		key(DOWN);
		key(RIGHT);// transparency off
		assertFalse(UI.SetTran);
		key(RIGHT);
		assertTrue(UI.SetTran);
		key(DOWN);
		key(RIGHT);// weather off
		assertFalse(UI.SetWeather);
		assertEquals(0, SceneCanvas.self.game.weather.weatherType);
		key(RIGHT);
		assertTrue(UI.SetWeather);
		assertEquals(4, SceneCanvas.self.game.weather.weatherType);
		// SetSpeed is static UI state, so it is put back for later tests; the other two switches
		// end where they began.
		UI.SetSpeed = speed;
	}

	@Test
	public void helpShowsTheChosenEntry() {
		open(8);
		painted();
		key(DOWN);
		key(DOWN);
		key(DOWN);
		key(FIRE);// 游戏帮助
		painted();
		key(DOWN);
		key(FIRE);
		painted();
		ScrollPan list = (ScrollPan) get(ui(), "helpItemPan");
		assertEquals("战斗说明", list.getSelectedItemName());
		assertNotNull(get(ui(), "helpNoteSt"));
		assertFalse(((ScrollText) get(ui(), "helpNoteSt")).noData());
	}

	/** From walking: the status menu, down to entry i, open it. */
	private void open(int i) {
		key(SOFT_L);
		for (int k = 0; k < i; k++) {
			key(DOWN);
		}
		key(FIRE);
		assertSame(PAGES[i], ui().getClass());
	}

	private static UI ui() {
		return SceneCanvas.self.game.systemPan.ui;
	}

	private static void key(int code) {
		Host.key(code, 0);
	}

	/** Waits for two frames: the pages build their lists on paint. */
	private static void painted() {
		// Holds the last frame counter seen and the number of changes counted; two changes mean a
		// whole frame ran after the call.
		int[] seen = { SceneCanvas.self.threadStep, 0 };
		assertTrue(Host.waitFor(() -> {
			if (SceneCanvas.self.threadStep != seen[0]) {
				seen[0] = SceneCanvas.self.threadStep;
				seen[1]++;
			}
			return seen[1] >= 2;
		}, 10000));
	}

	/** Confirms the messages on show; a prompt (type 3) closes by itself. */
	private static void closeMessages() {
		assertTrue(Host.waitFor(() -> {
			Message meg = SceneCanvas.self.meg;
			// FIRE goes in on every poll while a message shows, so queued messages are confirmed
			// in turn.
			if (SceneCanvas.self.showMeg && meg != null && (Byte) get(meg, "showType") != 3) {
				key(FIRE);
			}
			return !SceneCanvas.self.showMeg;
		}, 10000));
	}

	private static void closeProcess() {
		assertTrue(Host.waitFor(() -> {
			// FIRE goes in on every poll until the crafting process flag clears.
			key(FIRE);
			return !MyTools.processState;
		}, 10000));
	}

	/** Waits for walking, skipping a chapter card and clicking through messages and talk. */
	private static void walking(BooleanSupplier done) {
		assertTrue(Host.waitFor(() -> {
			Game game = SceneCanvas.self.game;
			// A chapter card is skipped with the right soft key.
			if (game != null && game.state == Game.STATE_CHAPTER) {
				key(SOFT_R);
				return false;
			}
			// Not done while the game is loading, in another state or fading.
			if (game == null || game.state != Game.STATE_GAMEING || game.gameState != Game.GAME_WALK
					|| game.fadeeffect.inFading()) {
				return false;
			}
			// Messages, talk and auto-played events are advanced with FIRE; done is asked only
			// once the player is free to walk.
			if (SceneCanvas.self.showMeg || game.inChating || game.eventManager != null && game.eventManager.inEventAutoPlay) {
				key(FIRE);
				return false;
			}
			return done.getAsBoolean();
		}, 40000));
	}

	private static Object get(Object o, String name) {
		// Reads a field declared on the object's own class, not an inherited one; a missing field
		// fails the test with an AssertionError.
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
