import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * 游戏MIDlet
 * The runtime builds it by name from the descriptor and calls startApp on its own thread. The
 * first startApp reads the settings, builds the canvas and picks the first screen through
 * SceneCanvas.state: piracy check, logos, sound choice, then the menu.
 */
public class Main extends MIDlet {
	public static Main self;
	public static Music musicMaster;// 当前音乐

	public boolean isnewGame;// 新游戏
	public boolean iscontinueGame;// 读取记录进入游戏
	public byte loadIndex;// 读取的记录下标
	public long startGameTime;// 本次计时开始的时间
	public long endGameTime;// 本次计时结束的时间

	private SceneCanvas canvas;
	private boolean started;// startApp已执行过

	public Main() {
		self = this;
	}

	/**
	 * Only the first call sets the game up. Later calls are resumes: the canvas picks up again in
	 * its own showNotify.
	 */
	protected void startApp() throws MIDletStateChangeException {
		if (started) {
			return;
		}
		started = true;
		// config.txt comes first: the canvas, the logos and the file readers depend on it.
		Config.readPhoneConfig();
		Key.readKeyConfig();
		SmsConfig.readConfig();
		canvas = new SceneCanvas();
		// SmsPan is a UI, whose layout needs the canvas.
		SmsPan.loadPayData();
		// UI's layout was computed before the canvas fixed its size at 480x320.
		UI.upadte();
		// One save slot per slot drawn; the last one is the auto save.
		Recode.createRmsNames(UI.saveAmount);
		Recode.updateRmsInfo();
		Display.getDisplay(this).setCurrent(canvas);
		if (!CopyRight.check()) {
			SceneCanvas.state = SceneCanvas.STATE_CHECK_PC;
		} else if (SmsConfig.logos != null || Config.logos != null) {
			canvas.logo = new Logo();
			SceneCanvas.state = SceneCanvas.STATE_LOGO;
		} else if (Config.allowMusic) {
			showSoundSet();
		} else {
			showMenu();
		}
		canvas.start();
	}

	protected void pauseApp() {
		stopMusic();
	}

	/**
	 * Stops the music and the canvas loop, then tells the runtime the application has ended.
	 */
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		stopMusic();
		if (canvas != null) {
			canvas.stop();
		}
		notifyDestroyed();
	}

	/**
	 * 声音设置界面
	 */
	public void showSoundSet() {
		SceneCanvas.self.logo = null;
		SceneCanvas.self.musicIcon = MyTools.loadImage(SceneCanvas.self.musicIcon, "/sys/musicicon.png");
		SceneCanvas.state = SceneCanvas.STATE_SOUND;
	}

	/**
	 * 进入主菜单
	 * The game and the logo are dropped. The menu starts its own loading when first painted.
	 */
	public void showMenu() {
		SceneCanvas.self.logo = null;
		SceneCanvas.self.game = null;
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		SceneCanvas.self.menu = new Menu();
		SceneCanvas.state = SceneCanvas.STATE_MENU;
	}

	/**
	 * 开始新游戏
	 */
	public void newGame() {
		isnewGame = true;
		iscontinueGame = false;
		Game.inSky = false;
		GameData.clearAllData();
		Recode.curGameTime = 0;
		startGame();
	}

	/**
	 * 读取记录进入游戏
	 * The caller sets iscontinueGame and loadIndex first.
	 */
	public void continueGame() {
		isnewGame = false;
		startGame();
	}

	/**
	 * The menu is cleared before the game starts loading: Loading serves the menu first while it
	 * is set.
	 */
	private void startGame() {
		stopMusic();
		SceneCanvas.self.menu = null;
		SceneCanvas.self.game = new Game();
		// Play time is counted from here until the next save.
		startGameTime = System.currentTimeMillis();
		SceneCanvas.self.game.start();
		SceneCanvas.state = SceneCanvas.STATE_PLAY;
	}

	/**
	 * 播放音乐
	 * Nothing plays without a path, with music turned off, or at volume 0.
	 * 
	 * @param loopCount
	 *            -1 loops forever, 1 plays once
	 */
	public void playMusic(String path, int loopCount, int volume) {
		if (path == null || !Config.allowMusic || !Config.playMusic || volume <= 0) {
			return;
		}
		stopMusic();
		musicMaster = new Music();
		musicMaster.setSound(path);
		musicMaster.setLoopCount(loopCount);
		musicMaster.setVolume(volume);
		musicMaster.playSound();
	}

	/**
	 * 停止音乐
	 * musicMaster becomes null, which makes the game start its scene music again when it next
	 * checks.
	 */
	public void stopMusic() {
		if (musicMaster != null) {
			musicMaster.stopSound();
			musicMaster.close();
			musicMaster = null;
		}
	}

	/**
	 * 应用Config.musicVolumn
	 * Volume 0 stops the music. Raised from 0 with nothing playing, the scene music starts again
	 * while walking in a game.
	 */
	public void updateMusicVolume() {
		if (Config.musicVolumn <= 0) {
			stopMusic();
		} else if (musicMaster != null) {
			musicMaster.setVolume(Config.musicVolumn);
		} else if (SceneCanvas.self != null && SceneCanvas.self.game != null
				&& SceneCanvas.self.game.battle == null) {
			playMusic(GameData.gameMusic, -1, Config.musicVolumn);
		}
	}

	/**
	 * The runtime's volume keys, as a percent 0-100.
	 */
	public void updateMusicVolume(int percent) {
		Config.musicVolumn = (byte) percent;
		updateMusicVolume();
	}
}
