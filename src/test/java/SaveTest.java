/*
 * Checks saving and loading the game through Recode, the save-slot menus and the board script's
 * auto-save, with the app booted and driven by keys. Tests set or damage static game state
 * directly in TeamData and GameData, then read it back after Recode.load or after Host.restart.
 * That way the values seen after a load can only have come from the record. Records are .rms files
 * under the app's files directory, and a save made before a restart is shown to load after it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.File;
import java.util.Arrays;

import org.briviro.Host;
import org.briviro.MidpTestRunner;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Continue, save on the system page and auto-save, saves kept across a restart.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class SaveTest {
	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void aSaveReadBackRestoresSceneSpotAndMoney() throws Exception {
		GameSteps.bootToMenu();
		GameSteps.newGameToWalk();
		GameSteps.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> GameSteps.lead().xPosition >= 260);
		short x = GameSteps.lead().xPosition;
		Host.key(KeyEvent.KEYCODE_ENTER, 0);// the status menu: walking stops
		assertTrue(SceneCanvas.self.game.systemPan != null);
		// A value unlike the new-game 500 shows that the loaded money comes from this save.
		TeamData.money = 1234;
		Recode.save(0);
		assertArrayEquals(new String[] { Recode.rmsInfo[0][0], "青石村" }, Recode.getRmsInfo(0));

		// Scrambling money, scene and team first lets the effect of the load be told apart from
		// what was already in memory.
		TeamData.money = 1;
		GameData.sceneNum = 2;
		TeamData.roleDatas = null;
		assertTrue(Recode.load(0));
		assertEquals(1234, TeamData.money);
		assertEquals(1, GameData.sceneNum);
		assertEquals(1, TeamData.roleDatas[0].id);
		assertEquals(x, TeamData.roleDatas[0].xPosition);
		assertEquals(400, TeamData.roleDatas[0].yPosition);

		byte[] record = Recode.readDataFromRms(Recode.rmsStoreNames[0]);
		// The record is written back one byte short, and load must then return false.
		Recode.writeDataToRms(Recode.rmsStoreNames[0], Arrays.copyOf(record, record.length - 1));
		assertFalse("a cut record does not load", Recode.load(0));
	}

	@Test
	public void aSaveOnTheSystemPageSurvivesARestartAndContinues() throws Exception {
		GameSteps.bootToMenu();
		GameSteps.newGameToWalk();
		GameSteps.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> GameSteps.lead().xPosition >= 300);
		short x = GameSteps.lead().xPosition;
		short y = GameSteps.lead().yPosition;
		Host.key(KeyEvent.KEYCODE_ENTER, 0);// status menu
		Host.key(KeyEvent.KEYCODE_DPAD_UP, 0);// its last page: system
		Host.key(GameSteps.FIRE, 0);
		assertTrue(SceneCanvas.self.game.systemPan.ui instanceof System_Sys);
		Host.key(GameSteps.FIRE, 0);// save
		Host.key(GameSteps.FIRE, 0);// slot 1
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "rms/ShenMa_sms_Chit1.rms").isFile());
		// Changed after the save and before the restart, so the 500 seen after continuing has to
		// be the saved amount.
		TeamData.money = 9999;

		Host.restart();
		GameSteps.toMenu();
		Host.key(KeyEvent.KEYCODE_DPAD_DOWN, 0);// continue
		Host.key(GameSteps.FIRE, 0);
		Host.key(GameSteps.FIRE, 0);// slot 1
		GameSteps.waitWalking();
		assertEquals(1, GameData.sceneNum);
		assertEquals(x, GameSteps.lead().xPosition);
		assertEquals(y, GameSteps.lead().yPosition);
		assertEquals(500, TeamData.money);
	}

	@Test
	public void continueRefusesAnEmptySlotAndTheBoardScriptAutoSavesToTheLastSlot() throws Exception {
		GameSteps.bootToMenu();
		Host.key(KeyEvent.KEYCODE_DPAD_DOWN, 0);// continue
		Host.key(GameSteps.FIRE, 0);
		Host.key(GameSteps.FIRE, 0);// slot 1, empty
		// An empty slot creates no game and leaves the canvas in the menu state.
		assertNull(SceneCanvas.self.game);
		assertEquals(SceneCanvas.STATE_MENU, SceneCanvas.state);
		assertTrue(SceneCanvas.self.showMeg);// "没有存档数据", for a moment
		assertTrue(Host.waitFor(() -> !SceneCanvas.self.showMeg, 5000));

		Host.key(KeyEvent.KEYCODE_BACK, 0);
		Host.key(KeyEvent.KEYCODE_DPAD_UP, 0);// new game
		GameSteps.newGameToWalk();
		// The notice board (s1e event 2, area 400,424,48,56) ends in 储存进度.
		GameSteps.hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> GameSteps.lead().xPosition >= 415);
		GameSteps.hold(KeyEvent.KEYCODE_DPAD_DOWN, () -> SceneCanvas.self.game.eventManager.inManualEvent);
		Host.key(GameSteps.FIRE, 0);
		// Index 2 is the third slot; the auto-save leaves the first two empty.
		GameSteps.waitWalking(() -> Recode.rmsInfo[2] != null);
		assertEquals("青石村", Recode.rmsInfo[2][1]);
		assertNull(Recode.rmsInfo[0]);
		assertNull(Recode.rmsInfo[1]);
	}
}
