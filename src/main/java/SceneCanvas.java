/*
 * Game canvas that runs the whole MIDlet. A thread started by start() repaints about 35 times a
 * second. paint() clears the screen and hands the Graphics to the logo, menu or game, whichever
 * matches the static state, then draws the message layer and touch controls on top. Key events and
 * on-screen touch buttons both become game-key codes routed through keyPressedEx, which records
 * held keys and forwards each key to the message layer if one is shown, else to the current scene.
 * The constructor must run before the static helpers, since it sets self and the shared Random.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * 画布
 * 
 */
public final class SceneCanvas extends Canvas implements Runnable,
		MyTouchListener {
	public final static byte STATE_NONE = 0; // 无状态
	public final static byte STATE_SOUND = 1;
	public final static byte STATE_LOGO = 2;
	public final static byte STATE_MENU = 3;
	public final static byte STATE_PLAY = 5;
	public final static byte STATE_CHECK_PC = 6;// 平台检测
	/**
	 * Shared with the rest of the program; paint and keyPressedEx branch on it, and any value
	 * without a branch draws only the black background.
	 */
	public static byte state; // 当前场景状态
	public static SceneCanvas self; // 场景自身
	public static Random ran; // 随机数

	public Image musicIcon;// 声音图标
	public UI ui; // 交互接口
	private byte softW = 35;
	private byte softH = 20;
	byte time = 1;
	public Game game;// 游戏实例
	public Logo logo;// 显示
	public Menu menu;// 菜单实例

	public Message meg; // 信息层
	public boolean showMeg;
	/**
	 * Game-key codes currently held, kept without duplicates; null means none held.
	 */
	public int[] pressedKey;

	public Thread thread;
	/**
	 * Frame counter kept in 0..126 by paint, used to time the shock toggle.
	 */
	public short threadStep;
	public short width;// 窗口宽
	public short height;// 窗口高
	private long t1, t2, t3;
	private short delay;
	private boolean isRun;
	public boolean isPause;
	private boolean threadRunning;
	private long fps;

	protected SceneCanvas() {
		setFullScreenMode(true);
		self = this;
		// 1000 / 35 = 28 ms per frame in integer division, so at most about 35 frames a second.
		delay = 1000 / 35;
		isRun = false;
		isPause = false;
		// Seeded once and shared by all instances through the static field.
		if (ran == null) {
			ran = new Random();
			ran.setSeed(System.currentTimeMillis());
		}
		// A configured size is used once and then cleared, so a later canvas falls back to the
		// device size.
		if (Config.screenSize != null) {
			if (Config.screenSize[0] > 0) {
				width = Config.screenSize[0];
			}
			if (Config.screenSize[1] > 0) {
				height = Config.screenSize[1];
			}
			Config.screenSize = null;
		} else {
			width = (short) super.getWidth();
			height = (short) super.getHeight();
		}
		MyTools.loadToolsRes();
		// Uses the height chosen above, before it is replaced by the fixed size below.
		UI.saveAmount = (self.height >= 320) ? (byte) 3 : (byte) 2;
		// From here on width and height are fixed at 480x320 until sizeChanged, and initTouch lays
		// out the controls against this size.
		width = 480;
		height = 320;
		initTouch();
	}

	/**
	 * Draws the whole image with the given transform, passed as num to Graphics.drawRegion.
	 */
	public static void drawRegion(Graphics g, Image src, int num, int x, int y,
			int anchor) {
		g.drawRegion(src, 0, 0, src.getWidth(), src.getHeight(), num, x, y,
				anchor);
	}

	public static int getRandomNumber(int min, int max) { // 取[min,max]之间的数。
		// Inclusive range: for min 3, max 5 the modulus is 3, giving 0..2, shifted to 3..5.
		return Math.abs(ran.nextInt()) % (max - min + 1) + min;
	}

	public static int getRandowmNumber(int ceil) { // 返回一个[0,ceil]
		// 之间的数。
		return getRandomNumber(0, ceil);
	}

	public static Image loadImage(Image source, String filename,
			int group, boolean needLoad) {
		// With needLoad set, an image already loaded is returned as is; without it the file is
		// always fetched again from the pool. A null or empty filename leaves source as passed.
		if ((needLoad && source == null) || (!needLoad)) {// 需要加载且未加载，或者不需要加载
			if (filename != null && !filename.equals("")) {
				source = Pool.getImageFromPool(filename, group);
			}
		}
		return source;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	protected void hideNotify() {
		// Pausing makes run() poll every two seconds instead of repainting.
		Main.self.stopMusic();
		isPause = true;
	}

	protected void keyPressed(int keyCode) {
		// Translates the device key code before shared handling; touch input calls keyPressedEx
		// directly with codes already translated.
		keyPressedEx(Key.getGameKey(keyCode));
	}

	// 处理按键
	protected void keyPressedEx(int keyCode) {
		if (!Tools.intArrContain(pressedKey, keyCode)) {
			pressedKey = Tools.addToIntArr(pressedKey, keyCode);
		}
		if (Config.alowDebug) {
			// 42 is the MIDP key code for the star key.
			if (keyCode == 42) {
				Config.debug = !Config.debug;
			}
		}
		// Same lock as paint, so a key is never handled in the middle of a frame.
		synchronized (this) {
			// A shown message takes every key; the scene gets nothing until the message is closed.
			if (showMeg && meg != null) {
				meg.keyPressed(keyCode);
			} else {
				if (state == STATE_LOGO) {
					if (logo != null) {
						logo.keyPressed(keyCode);
					}
				} else if (state == STATE_MENU) {
					if (menu != null) {
						menu.keypressed(keyCode);
					}
				} else if (state == STATE_PLAY) {
					if (game != null) {
						game.keyPressed(keyCode);
					}
				} else if (state == STATE_SOUND) {
					// 8 matches the Canvas FIRE action, so FIRE or the left soft key turns music
					// on at full volume; the right soft key turns it off. Either choice moves on
					// to the menu and drops the icon.
					if (keyCode == 8 || keyCode == Key.LEFT_SOFT) {
						Config.musicVolumn = 100;
						Main.self.showMenu();
						musicIcon = null;
					} else if (keyCode == Key.RIGHT_SOFT) {
						Config.musicVolumn = 0;
						Main.self.showMenu();
						musicIcon = null;
					}
				} else if (state == STATE_CHECK_PC) {
					// Any key in this state ends the application.
					try {
						Main.self.destroyApp(true);
					} catch (MIDletStateChangeException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	protected void keyReleased(int keyCode) {
		// Translated to the same code keyPressed stored, so the matching entry is removed.
		keyCode = Key.getGameKey(keyCode);
		if (Tools.intArrContain(pressedKey, keyCode)) {
			pressedKey = Tools.removeNumberFromIntArr(pressedKey, keyCode);
		}
	}

	protected void keyReleasedEx(int keyCode) {
		if (Tools.intArrContain(pressedKey, keyCode)) {
			pressedKey = Tools.removeNumberFromIntArr(pressedKey, keyCode);
		}
	}

	private void initTouch() {
		// Group -1 is passed to the image pool for every touch image.
		touchDir_n = loadImage(null, "/touch/point_dir_n.png", -1, true);
		touchDir_l = loadImage(null, "/touch/point_dir_l.png", -1, true);
		touchDir_r = loadImage(null, "/touch/point_dir_r.png", -1, true);
		touchDir_u = loadImage(null, "/touch/point_dir_u.png", -1, true);
		touchDir_d = loadImage(null, "/touch/point_dir_d.png", -1, true);
		touchEnter_a = loadImage(null, "/touch/point_e_a.png", -1, true);
		touchCencel_a = loadImage(null, "/touch/point_r_a.png", -1, true);

		short dirX, dirY, dirRadius;
		short enterX, enterY, cancelX, cancelY, butRadius;
		// The pad's centre sits 20 px right of its half width, and its hit radius is 10 px smaller
		// than the image's half width.
		dirX = (short) (touchDir_n.getWidth() / 2 + 20);
		// With the fixed height of 320 the pad and the cancel button are centred at y 220.
		dirY = (short) (self.height - 100);
		dirRadius = (short) (touchDir_n.getWidth() / 2 - 10);

		// Enter sits one button width left of cancel and three quarters of a width lower; cancel's
		// right edge is 10 px from the screen edge. Both hit radii are 5 px larger than the
		// image's half width.
		enterX = (short) (self.width - touchEnter_a.getWidth() * 3 / 2 - 10);
		enterY = (short) (self.height - 100 + touchEnter_a.getWidth() * 3 / 4);
		cancelX = (short) (self.width - touchCencel_a.getWidth() / 2 - 10);
		cancelY = (short) (self.height - 100);
		butRadius = (short) (touchEnter_a.getWidth() / 2 + 5);

		myTouch = new MyTouch();
		myTouch.setMyTouchListener(this);
		// The pad picks the image for the direction currently touched, or the neutral image when
		// nothing or a non-direction button is touched.
		dirPan = new MyTouchDir(dirX, dirY, dirRadius) {

			public void paint(Graphics g) {
				Image img = touchDir_n;
				if (myTouch.getTouch() != null) {
					if (myTouch.getTouch().equals(dirPan.getDownButton())) {
						img = touchDir_d;
					} else if (myTouch.getTouch().equals(dirPan.getUpButton())) {
						img = touchDir_u;
					} else if (myTouch.getTouch()
							.equals(dirPan.getLeftButton())) {
						img = touchDir_l;
					} else if (myTouch.getTouch().equals(
							dirPan.getRightButton())) {
						img = touchDir_r;
					}
				}
				g.drawImage(img, centerX, centerY, Graphics.VCENTER
						| Graphics.HCENTER);
			}
		};
		enterBut = new MyTouchImageButton(enterX, enterY, butRadius,
				touchEnter_a, null);
		cencelBut = new MyTouchImageButton(cancelX, cancelY, butRadius,
				touchCencel_a, null);
		myTouch.setDir(dirPan);
		myTouch.addButton(enterBut);
		myTouch.addButton(cencelBut);
	}

	protected void paint(Graphics g) {
		synchronized (this) {
			g.setFont(Tools.myFont);
			// The screen is cleared to black each frame, so scenes draw on an empty background.
			g.setColor(0x000000);
			g.fillRect(0, 0, self.getWidth(), self.getHeight());

			if (state == STATE_LOGO) {
				if (logo != null) {
					logo.paint(g);
				}
			} else if (state == STATE_MENU) {
				if (menu != null) {
					menu.run(g);
				}
			} else if (state == STATE_PLAY) {
				if (game != null) {
					game.run(g);
				}
			} else if (state == STATE_SOUND) {
				g
						.drawImage(musicIcon, self.getWidth() / 2,
								self.getHeight() / 2 - Tools.FONT_ROW_SPACE
										- 3, Graphics.BOTTOM | Graphics.HCENTER);
				Tools.drawFontWithShadow(g, "是否开启音乐？",
						self.getWidth() / 2, self.getHeight() / 2, 0xffff00, 0,
						Graphics.BOTTOM | Graphics.HCENTER);
				g.setColor(0xffff00);
				g.drawString("否", self.getWidth() - 1, self.getHeight() - 1,
						Graphics.BOTTOM | Graphics.RIGHT);
				g.drawString("是", 1, self.getHeight() - 1, Graphics.BOTTOM
						| Graphics.LEFT);

			} else if (state == STATE_CHECK_PC) {
				g.setColor(0xff0000);
				g.drawString("支持正版!", self.getWidth() / 2, self.getHeight() / 2
						- Tools.FONT_ROW_SPACE, Graphics.BOTTOM
						| Graphics.HCENTER);
				g.drawString("请在手机上", self.getWidth() / 2, self.getHeight() / 2,
						Graphics.BOTTOM | Graphics.HCENTER);
				g.drawString("进行游戏", self.getWidth() / 2, self.getHeight() / 2
						+ Tools.FONT_ROW_SPACE, Graphics.BOTTOM
						| Graphics.HCENTER);
			}
			paintMeg(g);

			if (Config.debug) {
				g.setColor(0xff0000);
				// Free and total heap, shifted right by 10 to show kilobytes.
				g.drawString("内存:"
						+ (Runtime.getRuntime().freeMemory() >> 10) + "/"
						+ (Runtime.getRuntime().totalMemory() >> 10), 2,
						self.getHeight() - 2, Graphics.BOTTOM
								| Graphics.LEFT);
				g.drawString("FPS:" + self.fps, 2, self.getHeight()
						- Tools.FONT_ROW_SPACE - 2, Graphics.BOTTOM
						| Graphics.LEFT);
			}

			// Touch controls are hidden on the sound prompt and the logo.
			if (state != STATE_SOUND && state != STATE_LOGO) {
				myTouch.paint(g);
			}
			// Resets to 0 on reaching 127, which also counts as a multiple of 4, so the toggle
			// after 124 comes three frames later instead of four.
			if (++threadStep >= 127) {// 防越界
				threadStep = 0;
			}
			if (self.threadStep % 4 == 0) {
				// shock alternates between 0 and 3 on every fourth frame.
				if (shock == 0) {
					shock = 3;
				} else {
					shock = 0;
				}
			}

		}
	}

	public void paintMeg(Graphics g) {
		if (showMeg && meg != null) {
			meg.paint(g);
		}
	}

	public void pointerDragged(int x, int y) {
		if (state == STATE_PLAY && game != null) {
			game.pointerDragged(x, y);
		}
		myTouch.pointerDragged(x, y);
	}

	public void pointerPressed(int x, int y) {
		// Presses in a 50x50 box at the bottom-left or bottom-right corner act as the left or
		// right soft key and are not passed to the game or touch controls.
		if (Tools.checkBoxInter(x, y, 0, 0, 0, height - 50, 50, 50)) {
			keyPressedEx(Key.LEFT_SOFT);
		} else if (Tools.checkBoxInter(x, y, 0, 0, width - 50, height - 50, 50,
				50)) {
			keyPressedEx(Key.RIGHT_SOFT);
		} else {
			if (state == STATE_PLAY && game != null) {
				game.pointerPressed(x, y);
			}
			myTouch.pointerPressed(x, y);
		}
	}

	public void pointerReleased(int x, int y) {
		if (state == STATE_PLAY && game != null) {
			game.pointerReleased(x, y);
		}
		myTouch.pointerReleased(x, y);
	}

	public void run() {
		// Keeps looping until stop() clears isRun; the last frame finishes first.
		while (isRun) {
			if (!isPause) {
				t1 = System.currentTimeMillis();
				repaint();
				serviceRepaints();

				t2 = System.currentTimeMillis();
				if (t2 - t1 < delay) {
					try {
						Thread.sleep(delay - (t2 - t1));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				t3 = System.currentTimeMillis();
				// Frame rate from the full frame time including sleep: a 10 ms paint plus 18 ms
				// sleep gives 1000 / 28 = 35.
				if (t3 > t1) {
					fps = 1000 / (t3 - t1);
				}
			} else {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Cleared on exit so start() can launch a new thread.
		thread = null;
		threadRunning = false;
	}

	public void showEventMeg(String info) {
		meg = new Message((byte) 0);
		meg.showMessage(info, null);
		meg.openEventMsg();
		showMeg = true;
	}

	public void showInfoMeg(String info) {
		// When UI.SetSpeed is set, information messages become prompts with a show time of 500.
		if (!UI.SetSpeed) {
			meg = new Message((byte) 0);
			meg.showMessage(info, null);
			showMeg = true;
		} else {
			showPromptMeg(info, 500);
		}
	}

	protected void showNotify() {
		isPause = false;
		// Keys held while hidden would never see a release, so the held set is reset.
		pressedKey = null;
	}

	public void showOperMeg(String info, byte type) {
		meg = new Message((byte) 1);
		meg.showMessage(info, null);
		meg.setOperatetype(type);
		showMeg = true;
	}

	public void showPromptMeg(String info, int delay) {
		meg = new Message((byte) 3);
		meg.showMessage(info, null);
		meg.setShowTime(delay);
		showMeg = true;
	}

	public void showRoleNoteMeg(String info, String face) {
		meg = new Message((byte) 0);
		meg.rolePre = true;
		if (face != null && !face.equals("")) {
			meg.roleFace = MyTools.loadImage(meg.roleFace, face);
		}
		meg.openEventMsg();
		meg.showMessage(info, null);
		showMeg = true;
	}

	/**
	 * 滚动消息
	 * @param info
	 * @param text
	 */
	public void showStMeg(String info, ScrollText text) {
		meg = new Message((byte) 0);
		meg.showMessage(info, text);
		showMeg = true;
	}

	public void sizeChanged(int w, int h) {
		// Replaces the fixed 480x320 with the real size; touch controls keep the positions set in
		// initTouch.
		width = (short) w;
		height = (short) h;
		repaint();
		serviceRepaints();
	}

	public void start() {
		isRun = true;
		// If stop() was followed by start() before the loop noticed, the running thread simply
		// continues.
		if (thread == null && !threadRunning) {
			DebugCenter.println("启动新线程");
			thread = new Thread(this);
			thread.start();
			threadRunning = true;
		}
	}

	public void stop() {
		isRun = false;
	}

	private MyTouchImageButton cencelBut;

	private MyTouchDir dirPan;

	private MyTouchImageButton enterBut;

	private Image touchEnter_a;

	private Image touchDir_l;

	private Image touchDir_r;

	private Image touchDir_u;

	private Image touchDir_d;

	private Image touchDir_n;

	private Image touchCencel_a;

	private MyTouch myTouch;

	byte shock;

	/**
	 * Dragging onto a control acts like pressing it. The codes 2, 5, 1, 6 and 8 equal the Canvas
	 * LEFT, RIGHT, UP, DOWN and FIRE actions, and cancel sends the right soft key.
	 */
	public void myTouchDraggedPressed(MyTouchButton button) {
		// 处理方向和按钮
		if (button.equals(dirPan.getLeftButton())) {
			self.keyPressedEx(2);
		} else if (button.equals(dirPan.getRightButton())) {
			self.keyPressedEx(5);
		} else if (button.equals(dirPan.getUpButton())) {
			self.keyPressedEx(1);
		} else if (button.equals(dirPan.getDownButton())) {
			self.keyPressedEx(6);
		} else if (button.equals(enterBut)) {
			self.keyPressedEx(8);
		} else if (button.equals(cencelBut)) {
			self.keyPressedEx(Key.RIGHT_SOFT);
		}
	}

	/**
	 * Mirrors myTouchDraggedPressed, removing the same codes from pressedKey.
	 */
	public void myTouchDraggedReleased(MyTouchButton button) {
		// 处理方向和按钮
		if (button.equals(dirPan.getLeftButton())) {
			self.keyReleasedEx(2);
		} else if (button.equals(dirPan.getRightButton())) {
			self.keyReleasedEx(5);
		} else if (button.equals(dirPan.getUpButton())) {
			self.keyReleasedEx(1);
		} else if (button.equals(dirPan.getDownButton())) {
			self.keyReleasedEx(6);
		} else if (button.equals(enterBut)) {
			self.keyReleasedEx(8);
		} else if (button.equals(cencelBut)) {
			self.keyReleasedEx(Key.RIGHT_SOFT);
		}
	}

	/**
	 * Same mapping as a drag press; the code goes through keyPressedEx, so scenes see touch and
	 * keys alike.
	 */
	public void myTouchPressed(MyTouchButton button) {
		// 处理方向和按钮
		if (button.equals(dirPan.getLeftButton())) {
			self.keyPressedEx(2);
		} else if (button.equals(dirPan.getRightButton())) {
			self.keyPressedEx(5);
		} else if (button.equals(dirPan.getUpButton())) {
			self.keyPressedEx(1);
		} else if (button.equals(dirPan.getDownButton())) {
			self.keyPressedEx(6);
		} else if (button.equals(enterBut)) {
			self.keyPressedEx(8);
		} else if (button.equals(cencelBut)) {
			self.keyPressedEx(Key.RIGHT_SOFT);
		}
	}

	/**
	 * Releases go through keyReleasedEx, which takes the code without translating it again.
	 */
	public void myTouchReleased(MyTouchButton button) {
		// 处理方向和按钮
		if (button.equals(dirPan.getLeftButton())) {
			self.keyReleasedEx(2);
		} else if (button.equals(dirPan.getRightButton())) {
			self.keyReleasedEx(5);
		} else if (button.equals(dirPan.getUpButton())) {
			self.keyReleasedEx(1);
		} else if (button.equals(dirPan.getDownButton())) {
			self.keyReleasedEx(6);
		} else if (button.equals(enterBut)) {
			self.keyReleasedEx(8);
		} else if (button.equals(cencelBut)) {
			self.keyReleasedEx(Key.RIGHT_SOFT);
		}
	}
}
