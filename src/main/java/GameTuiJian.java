/*
 * Shows a full-screen carousel of recommended games, with the entries read from a text file. An
 * icon drawn inside the game by drawTuiJianIcon records its hit box, and a touch inside that box
 * reaches startGameTuiJian. startGameTuiJian pauses SceneCanvas, then gotoGameTuiJian loads the
 * lists, saves the current screen, shows this canvas and starts a thread that repaints every 30
 * ms. Each paint redraws the soft keys, the counter and arrows, the image, the name and the
 * scrolling note, advances auto-play and records the touch areas that pointerPressed routes into
 * keyPressedEx. The return soft key restores the saved screen, resumes the game and clears the
 * static state, so the next call builds a fresh instance.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameTuiJian extends Canvas implements Runnable {
	/**
	 * The single live instance; gotoGameTuiJian does nothing while it is non-null.
	 */
	private static GameTuiJian self;

	private static MIDlet midlet;
	/**
	 * The screen that was current before this canvas was shown; keyPressedEx puts it back on exit.
	 */
	private static Displayable gameDisp;
	private static int screenWidth;
	private static int screenHeight;
	/**
	 * These four arrays are read in parallel by indexShow, each filled from its own section of the
	 * file.
	 */
	private static String[] gameName;
	private static String[] gameNote;
	private static String[] gameUrl;// 游戏的下载地址
	private static String[] gameimgAvPath;

	private static Animate av_tuiJianIcon;
	/**
	 * Hit box as {x, y, width, height}; all the area_ arrays use this layout.
	 */
	private static int[] area_tuiJianIcon;
	private static boolean isRun;
	private static Thread thread;
	/**
	 * When true, the left and right soft keys swap both their labels in paint and their meaning in
	 * keyPressedEx.
	 */
	private static boolean isChange_LR_SoftButton;

	private byte indexShow;// 显示游戏的索引
	/**
	 * Reset on manual navigation, so auto-play waits a full 5 seconds after a key press.
	 */
	private static long showTime;// 显示游戏时开始的时间

	private byte w_Triangle = 18;
	private byte h_Triangle = 12;
	/**
	 * Alternates between 0 and 3 to make the arrows jiggle.
	 */
	private byte shock;
	private int[] area_L;
	private int[] area_R;
	private int[] area_LS;
	private int[] area_RS;
	/**
	 * Frame counter; paint wraps it at 127.
	 */
	private short threadStep;
	private short scrollDelay;
	private short scrollYOffset;
	private short maxScrollDelay = 8;

	// 将动画显示在指定位置并且计算中心点的Area坐标
	public static void drawTuiJianIcon(Graphics g, MIDlet midlet, int x, int y, int maxX, int maxY) {
		if (av_tuiJianIcon == null) {
			av_tuiJianIcon = new Animate();
			av_tuiJianIcon.readFile("/tuijian/starstar.av", 0);
		}
		if (av_tuiJianIcon != null) {
			// The animation is treated as a 50x50 box centred on (x, y); clamping keeps its right
			// and bottom halves inside the limits, e.g. x=230, maxX=240 gives 230+25>240, so x
			// becomes 215.
			int w_av = 50;
			int h_av = 50;
			if (x + w_av / 2 > maxX)
				x = maxX - w_av / 2;
			if (y + h_av / 2 > maxY)
				y = maxY - h_av / 2;
			av_tuiJianIcon.xPosition = (short) (x);
			av_tuiJianIcon.yPosition = (short) (y);
			av_tuiJianIcon.paint(g);
			int index_S = SceneCanvas.self.threadStep % 2;
			// Stored as the box's top-left corner and size for pointerPressedGotoGameTuiJian.
			area_tuiJianIcon = new int[] { x - w_av / 2, y - h_av / 2, w_av, h_av };
		} else {
			int w = Tools.myFont.stringWidth("精品推荐");
			if (x + w > maxX) {
				x = maxX - w;
			}
			if ((y + Tools.FONT_ROW_SPACE) > maxY) {
				y = maxY - Tools.FONT_ROW_SPACE;
			}
			g.setColor(0xff0000);
			g.drawString("精品推荐", x, y, Graphics.TOP | Graphics.LEFT);
			area_tuiJianIcon = new int[] { x, y, Tools.myFont.stringWidth("精品推荐"), Tools.FONT_ROW_SPACE };
		}
		if (Config.debug) {
			g.setColor(0x0000ff);
			if (area_tuiJianIcon != null) {
				g.drawRect(area_tuiJianIcon[0], area_tuiJianIcon[1], area_tuiJianIcon[2],
						area_tuiJianIcon[3]);
			}
		}
	}

	public static void pointerPressedGotoGameTuiJian(int px, int py, MIDlet midlet,
			int screenWidth, int screenHeight, String gameFilePath) {
		// The area stays null until drawTuiJianIcon has run once, so touches before that are
		// ignored.
		if (area_tuiJianIcon != null) {
			if (Tools.checkBoxInter(area_tuiJianIcon[0], area_tuiJianIcon[1],
					area_tuiJianIcon[2], area_tuiJianIcon[3], px, py, 0, 0)) {
				startGameTuiJian(midlet, screenWidth, screenHeight, gameFilePath);
			}

		}
	}

	public static void gotoGameTuiJian(MIDlet midlet_, int width, int height,
			String gameFilePath, boolean isChange_LR_SoftButton) {
		if (self == null) {
			if (self == null) {
				self = new GameTuiJian();
				screenWidth = width;
				screenHeight = height;
			}
			// midlet must be set before loading, because loadGameNameUrl reads JAD properties
			// through it.
			midlet = midlet_;
			loadGameNameUrl(gameFilePath);
			// When there are no names, self is dropped so the caller can tell that nothing was
			// shown.
			if (gameName == null) {
				self = null;
				midlet = null;
			} else {
				// The current screen is saved before it is replaced, so exit can return to it.
				gameDisp = Display.getDisplay(midlet).getCurrent();
				showTime = System.currentTimeMillis();
				Display.getDisplay(midlet).setCurrent(self);
				GameTuiJian.isChange_LR_SoftButton = isChange_LR_SoftButton;
				start();
			}
		}
	}

	public static void startGameTuiJian(MIDlet midlet, int screenWidth, int screenHeight,
			String gameFilePath) {
		// The game is paused first and resumed only when gotoGameTuiJian left self null.
		SceneCanvas.self.hideNotify();// 通知游戏画面暂停
		GameTuiJian.gotoGameTuiJian(midlet, screenWidth, screenHeight, gameFilePath, false);
		if (self == null) {
			SceneCanvas.self.showNotify();// 没有可显示的游戏时恢复游戏画面
		}
	}

	public GameTuiJian() {
		setFullScreenMode(true);
		self = this;
	}

	private static void start() {
		// Guards against starting a second repaint thread.
		if (thread == null && !isRun) {
			isRun = true;
			thread = new Thread(self);
			thread.start();
		}
	}

	private void stop() {
		// Only clears the flag; run leaves its loop after its current sleep.
		isRun = false;
	}

	public void run() {
		while (isRun) {
			repaint();
			// serviceRepaints waits until paint has finished, so each frame is drawn before the 30
			// ms sleep.
			serviceRepaints();
			try {
				Thread.sleep(30);
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}

	public void keyPressed(int keyCode_) {
		int keyCode = Key.getGameKey(keyCode_);
		keyPressedEx(keyCode);
	}

	private void keyPressedEx(int keyCode) {
		if (Config.alowDebug) {
			if (keyCode == Canvas.KEY_STAR) {// 开启或者关闭调试模式
				Config.debug = !Config.debug;
			}
		}
		// The swap is applied before dispatch, so the action matches the label drawn on that side.
		if (isChange_LR_SoftButton) {
			if (keyCode == Key.LEFT_SOFT) {
				keyCode = Key.RIGHT_SOFT;
			} else if (keyCode == Key.RIGHT_SOFT) {
				keyCode = Key.LEFT_SOFT;
			}
		}
		if (keyCode == Key.LEFT_SOFT) {
			// The left soft key opens the download URL of the entry on show.
			if (gameUrl != null && indexShow < gameUrl.length) {
				openURL(gameUrl[indexShow]);
			}
		} else if (keyCode == Key.RIGHT_SOFT) {
			// Exit path: restore the saved screen, resume the scene, then clear every static so
			// the next visit reloads from the file.
			if (midlet != null && gameDisp != null) {
				Display.getDisplay(midlet).setCurrent(gameDisp);
				SceneCanvas.self.showNotify();
			}
			stop();
			self = null;
			midlet = null;
			gameDisp = null;
			gameName = null;
			gameNote = null;
			gameUrl = null;
			gameimgAvPath = null;
			av_tuiJianIcon = null;

			area_R = null;
			area_L = null;
			area_RS = null;
			area_LS = null;
			thread = null;
		} else if (keyCode == Canvas.LEFT) {
			indexShow--;
			// Wraps below zero to the last entry; with 3 games, 0 becomes -1 and then 2.
			if (gameName != null && indexShow < 0) {
				indexShow = (byte) (gameName.length - 1);
			}
			showTime = System.currentTimeMillis();
		} else if (keyCode == Canvas.RIGHT) {
			indexShow++;
			// Wraps past the last entry back to 0.
			if (gameName != null && indexShow > gameName.length - 1) {
				indexShow = 0;
			}
			showTime = System.currentTimeMillis();
		}

	}

	private static void loadGameNameUrl(String gameFilePath) {
		// Each list comes from a section marked by name:, note:, url: or imgavpath:, ending at
		// "end", with "=" passed as the separator.
		String s = Tools.readUTFFile(gameFilePath);
		gameName = Tools.getStrLineArrEx(s, "name:", "end", "=");
		gameNote = Tools.getStrLineArrEx(s, "note:", "end", "=");
		gameUrl = Tools.getStrLineArrEx(s, "url:", "end", "=");
		gameimgAvPath = Tools.getStrLineArrEx(s, "imgavpath:", "end", "=");
		if (gameName != null) {
			for (byte i = 0; i < gameName.length; i++) {// 如果JAD文件内指定了游戏的URL就使用指定的
				// JAD properties Tj1Url, Tj2Url and so on replace the file URL at the matching
				// index; i+1 makes the numbering start at 1.
				String tempUrl = midlet.getAppProperty("Tj" + (i + 1) + "Url");
				if (tempUrl != null && !tempUrl.equals("")) {
					gameUrl[i] = tempUrl;
				}
			}
		}
	}

	private void openURL(String url) {
		try {
			if (url != null && !url.equals("")) {
				// Failures of platformRequest are caught and only printed.
				midlet.platformRequest(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void paint(Graphics g) {
		g.setColor(0);
		// The whole screen is cleared every frame.
		g.fillRect(0, 0, screenWidth, screenHeight);

		g.setColor(0xff0000);
		// Labels sit on the bottom row; their hit areas are rebuilt on each paint from the
		// measured text width.
		if (!isChange_LR_SoftButton) {
			g.drawString("免费下载", 0, screenHeight - Tools.FONT_ROW_SPACE,
					Graphics.TOP | Graphics.LEFT);
			area_LS = new int[] { 0, screenHeight - Tools.FONT_ROW_SPACE,
					Tools.myFont.stringWidth("免费下载"), Tools.FONT_ROW_SPACE };
			g.setColor(0xffffff);
			g.drawString("返回", screenWidth, screenHeight - Tools.FONT_ROW_SPACE,
					Graphics.TOP | Graphics.RIGHT);
			area_RS = new int[] { screenWidth - Tools.myFont.stringWidth("返回"),
					screenHeight - Tools.FONT_ROW_SPACE, Tools.myFont.stringWidth("返回"),
					Tools.FONT_ROW_SPACE };
		} else {
			g.drawString("返回", 0, screenHeight - Tools.FONT_ROW_SPACE,
					Graphics.TOP | Graphics.LEFT);
			area_LS = new int[] { 0, screenHeight - Tools.FONT_ROW_SPACE,
					Tools.myFont.stringWidth("返回"), Tools.FONT_ROW_SPACE };
			g.setColor(0xffffff);
			g.drawString("免费下载", screenWidth, screenHeight - Tools.FONT_ROW_SPACE,
					Graphics.TOP | Graphics.RIGHT);
			area_RS = new int[] { screenWidth - Tools.myFont.stringWidth("免费下载"),
					screenHeight - Tools.FONT_ROW_SPACE, Tools.myFont.stringWidth("免费下载"),
					Tools.FONT_ROW_SPACE };
		}

		int y = 5;
		if (gameName != null) {
			// The counter row is two rows above the bottom, just over the soft keys, and the
			// arrows are centred half a row lower.
			int y_temp = screenHeight - Tools.FONT_ROW_SPACE * 2;
			// 显示游戏个数文本与闪烁的触摸箭头
			String tempStr = (indexShow + 1) + " / " + gameName.length;
			y = y_temp + Tools.FONT_ROW_SPACE / 2;
			// With a 240-wide screen and counter text 30 wide, x = 120-15-8-18 = 79, the tip of
			// the left arrow.
			int x = screenWidth / 2 - Tools.myFont.stringWidth(tempStr) / 2 - 8 - w_Triangle;
			paintLeftTriangle(g, x, y);
			x = screenWidth / 2 + Tools.myFont.stringWidth(tempStr) / 2 + 8 + w_Triangle;
			paintRightTriangle(g, x, y);
			g.drawString(tempStr, screenWidth / 2, y_temp, Graphics.TOP | Graphics.HCENTER);
			// 显示标题文本
			y = y_temp - Tools.FONT_ROW_SPACE;
			Tools.drawFontWithShadow2(g, "免费下载（不含通信费）", screenWidth / 2, y, 0xf4f736, 0xe16123,
					Graphics.TOP | Graphics.HCENTER);
		}

		// 显示图片或者动画
		y = 5;
		if (gameimgAvPath != null && indexShow < gameimgAvPath.length) {
			String tempStr = gameimgAvPath[indexShow];
			if (tempStr.toLowerCase().endsWith(".gf") || tempStr.toLowerCase().endsWith(".png")
					|| tempStr.toLowerCase().endsWith(".jpg")) {
				// When the image loads, the name moves down by its height plus 2.
				Image tempImg = Pool.getImageFromPool(tempStr, 0);
				if (tempImg != null) {
					g.drawImage(tempImg, screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
					y += tempImg.getHeight() + 2;
				}
			} else if (tempStr.toLowerCase().endsWith(".av")) {

			}
		}
		// 显示游戏名称与游戏简介
		if (gameName != null && indexShow < gameName.length) {
			g.setColor(0xff0000);
			g.drawString(gameName[indexShow], screenWidth / 2, y, Graphics.TOP
					| Graphics.HCENTER);
			y += Tools.FONT_ROW_SPACE + 2;
		}
		if (gameNote != null && indexShow < gameNote.length) {
			// The note box has 15 px side margins and leaves three rows at the bottom for the
			// title, counter and soft keys.
			int w = screenWidth - 15 * 2;
			int h = screenHeight - y - Tools.FONT_ROW_SPACE * 3 - 2;
			drawScrollText(g, gameNote[indexShow], 15, y, w, h, 1, 0x529df5, 0, true);
		}
		// 处理中心触摸箭头
		threadStep++;
		// shock flips on every second frame, so the arrows move every two repaints.
		if (threadStep >= 127) {
			threadStep = 0;
		}
		if (threadStep % 2 == 0) {
			if (shock == 0) {
				shock = 3;
			} else {
				shock = 0;
			}
		}
		// 自动播放
		if (System.currentTimeMillis() - showTime > 1000 * 5) {
			indexShow++;
			if (gameName != null && indexShow > gameName.length - 1) {
				indexShow = 0;
			}
			showTime = System.currentTimeMillis();
		}

		if (Config.debug) {
			g.setColor(0x0000ff);
			if (area_LS != null) {
				g.drawRect(area_LS[0], area_LS[1], area_LS[2], area_LS[3]);
			}
			if (area_RS != null) {
				g.drawRect(area_RS[0], area_RS[1], area_RS[2], area_RS[3]);
			}
			if (area_L != null) {
				g.drawRect(area_L[0], area_L[1], area_L[2], area_L[3]);
			}
			if (area_R != null) {
				g.drawRect(area_R[0], area_R[1], area_R[2], area_R[3]);
			}
		}
	}

	/**
	 * x is the arrow's tip; the shape extends w_Triangle to the right, and the hit area is its
	 * bounding box.
	 */
	private void paintLeftTriangle(Graphics g, int x, int y) {
		x -= shock;
		g
				.fillTriangle(x, y, x + w_Triangle, y - h_Triangle / 2, x + w_Triangle, y + h_Triangle
						/ 2);
		area_L = new int[] { x, y - h_Triangle / 2, w_Triangle, h_Triangle };
	}

	private void paintRightTriangle(Graphics g, int x, int y) {
		x += shock;
		g
				.fillTriangle(x, y, x - w_Triangle, y - h_Triangle / 2, x - w_Triangle, y + h_Triangle
						/ 2);
		area_R = new int[] { x - w_Triangle, y - h_Triangle / 2, w_Triangle, h_Triangle };
	}

	/**
	 * Clips to the box, splits the text on "|" and by width, draws only the lines within one row
	 * of the visible area, then updates the shared scroll state.
	 */
	private void drawScrollText(Graphics g, String text, int x, int y, int areaWidth,
			int areaHeight, int color_mod, int textColor, int shadowColor, boolean centerHorizontal) {
		int fontHeight = (byte) Tools.FONT_ROW_SPACE;
		int orix = g.getClipX();
		int oriy = g.getClipY();
		int oriw = g.getClipWidth();
		int orih = g.getClipHeight();
		if (Config.debug) {
			g.setColor(0xff0000);
			g.drawRect(x, y, areaWidth, areaHeight);
		}

		// The caller's clip is saved above and restored at the end.
		g.setClip(x, y, areaWidth, areaHeight);
		// Mode 1 draws shadowed text, inset 2 px on each side.
		if (color_mod == 1) {
			x = x + 2;
			areaWidth -= 4;
		}
		// 显示说明文字
		String[] temp = Tools.splitStr(text, "|", areaWidth);
		short show_y = 0;
		for (int i = 0; i < temp.length; i++) {
			// A line's position is show_y, which equals i*fontHeight, shifted by the current
			// scroll offset.
			if (scrollYOffset + show_y > -fontHeight
					&& scrollYOffset + show_y < areaHeight + fontHeight) {
				short textX = (short) x;
				int strWidth = Tools.myFont.stringWidth(temp[i]);
				if (centerHorizontal) {
					textX += (areaWidth - strWidth) / 2;
				}
				if (color_mod == 0) {
					g.setColor(textColor);
					g.drawString(temp[i], textX, scrollYOffset + y + i * fontHeight,
							Graphics.TOP | Graphics.LEFT);
				} else if (color_mod == 1) {// 显示描边与阴影边
					Tools.drawFontWithShadow(g, temp[i], textX, scrollYOffset + y + i * fontHeight,
							textColor, shadowColor, Graphics.TOP | Graphics.LEFT);
				}
			}
			show_y += fontHeight;
		}
		// When the text overflows, it waits maxScrollDelay frames and then rises 2 px per frame.
		// For 10 rows of 16 in a height of 100, it stops at -60, where 160-60 ≤ 100, and 8 frames
		// later the else branch snaps it back to 0.
		if (scrollYOffset + temp.length * fontHeight > areaHeight) {
			if (scrollDelay < maxScrollDelay) {
				scrollDelay++;
			} else {
				scrollYOffset -= 2;
				if (scrollYOffset + temp.length * fontHeight <= areaHeight) {
					scrollDelay = 0;
				}
			}
		} else {
			if (scrollDelay < maxScrollDelay) {
				scrollDelay++;
			} else {
				if (scrollYOffset < 0) {
					scrollYOffset = 0;
					scrollDelay = 0;
				}
			}
		}
		g.setClip(orix, oriy, oriw, orih);
		
	}

	public void pointerPressed(int px, int py) {
		// Soft keys are checked before the arrows, and each hit goes through keyPressedEx, so the
		// soft-key swap applies to touches too.
		if (area_LS != null
				&& Tools.checkBoxInter(area_LS[0], area_LS[1], area_LS[2], area_LS[3], px,
						py, 0, 0)) {
			keyPressedEx(Key.LEFT_SOFT);
		} else if (area_RS != null
				&& Tools.checkBoxInter(area_RS[0], area_RS[1], area_RS[2], area_RS[3], px,
						py, 0, 0)) {
			keyPressedEx(Key.RIGHT_SOFT);
		} else if (area_L != null
				&& Tools.checkBoxInter(area_L[0], area_L[1], area_L[2], area_L[3], px, py,
						0, 0)) {
			keyPressedEx(Canvas.LEFT);
		} else if (area_R != null
				&& Tools.checkBoxInter(area_R[0], area_R[1], area_R[2], area_R[3], px, py, 0,
						0)) {
			keyPressedEx(Canvas.RIGHT);
		}
	}

	/**
	 * Drags are ignored.
	 */
	public void pointerDragged(int px, int py) {
	}

}
