/*
 * Shared base for screen classes that draws their frames, title bar, bottom bar, buttons, info
 * boxes, save-slot list and settings page. Layout sizes are designed for a reference screen and
 * converted into pixels for the current canvas by the scaling helpers. Static layout values are
 * computed from SceneCanvas.self when the class initializes and are recomputed by upadte. The
 * settings page is painted by drawSet and driven by logicOfSet, which change the static flags and
 * Config music values that save and load persist in a fixed order. Subclasses supply paint and
 * keypressed.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class UI extends TeamData{
	/** 备注高度 */
    public static final short T_Note_H = 28;
	/**
	 * Maps widths 176..240 onto 0..100 percent for spWid; e.g. width 208 gives 32*100/64 = 50.
	 * Widths below 176 give a negative percent, which spWid turns into 1.
	 */
	private static short spWid_percent = (short) ((SceneCanvas.self.width - 176) * 100 / 64);
	/**
	 * Maps heights 200..320 onto 0..100 percent for spHei; e.g. height 260 gives 60*100/120 = 50.
	 */
	private static short spHei_percent = (short) ((SceneCanvas.self.height - 200) * 100 / 120);
	/**
	 * Scales against the full 320-pixel height for hei; e.g. height 240 gives 75.
	 */
	private static short height_percent = (short) (SceneCanvas.self.height * 100 / 320);
	/**
	 * Scales against the full 240-pixel width for wid and widReal.
	 */
	private static short width_percent = (short) (SceneCanvas.self.width * 100 / 240);
	/** 下备注高度 */
	private static short B_Note_H = SceneCanvas.self.height * 3 / 32 >= Tools.FONT_ROW_SPACE ? (short) (SceneCanvas.self.height * 3 / 32)
			: Tools.FONT_ROW_SPACE;
	/**
	 * Matches uiTitle's outer rectangle, which starts at y=3 and is 28 tall, so content placed at
	 * T_H begins just below the title bar.
	 */
	public static byte T_H = 31;
	/**
	 * Bottom bar height plus the 2-pixel gap uiBottom leaves below it.
	 */
	public static byte B_H = (byte) (B_Note_H + 2);
	/** 计费框的属性 */
	public static byte sp1 = (byte) (spHei(4) + 3), sp2 = (byte) spHei(5);
	/**
	 * Heights of the advanced box for one or two rows: sp1 padding above and below plus one glyph
	 * row, and for two rows a second glyph row and an sp2 gap; e.g. fontLibSize 12, sp1 5, sp2 2
	 * gives 22 and 36.
	 */
	public static short moneyH_1 = (short) (sp1 * 2 + MyTools.fontLibSize), moneyH_2 = (short) (sp1 * 2 + MyTools.fontLibSize * 2 + sp2);
 private static Image titleBgVeins;
	/**
	 * Persisted by save and load and toggled by logicOfSet.
	 */
	public static boolean SetSpeed = false, SetTran = true, SetWeather = true;
	/**
	 * Number of slots drawRmsRecord lists; the last one is labelled as the automatic slot.
	 */
	public static byte saveAmount;
	private static Image bgFlower;
	private int onColor = 0xffd13b, offColor = 0xc6c0a8, borderColor = 0x623b27;
	private byte spaceY = (byte) (spHei(24) + 2);
	/**
	 * buW keeps room for four characters and scales only the surplus over that width through
	 * widReal.
	 */
	private byte buX = (byte) wid(30), buY = (byte) (spaceY + T_H), buW = (byte) widReal(56, 4 * Tools.FONT_W);
	private byte buH = (byte) heiReal(24, Tools.FONT_ROW_SPACE), buSpace = (byte) hei(25),
			buChoSpace = (byte) wid(25);
	/**
	 * Index of the highlighted settings row, matching Set_Speed..Set_Weather.
	 */
	private byte state;
	private final byte Set_Speed = 0, Set_Music = 1, Set_Tran = 2, Set_Weather = 3;
	private ScrollString ss;
	private ScrollString sStr;
	private Image corner;

	/**
	 * 框内绘制文字与信息（滚动文字或数值加图片）
	 */
	private void drawInfoInRect(Graphics g, int x, int y, int w, int h, short[] str, String info, Image img, int moneyNum) {
		// The label is right-aligned so it ends two glyph widths plus a margin inside the box,
		// leaving the area to its right for the scrolling text or the number and image.
		g.setColor(0x665740);
		MyTools.fillRoundRect(g, x, y, w, h);
		MyTools.drawWordLib(g, str, x + wid(3) + MyTools.fontLibSize * 2, y + h / 2, Graphics.VCENTER
				| Graphics.RIGHT);
		// Text takes precedence over the image; with both null only the label is drawn. The public
		// overloads pass null for one of the two.
		if (info != null) {
			if (sStr == null)
				sStr = new ScrollString();
			sStr.paint(g, info, moneyNum, x + MyTools.fontLibSize * 2 + wid(3) * 2, y
					+ (h - Tools.FONT_ROW_SPACE) / 2, w - (MyTools.fontLibSize * 2 + wid(3) * 3), 20);
		} else if (img != null) {
			MyTools.drawValueNumberLib(g, moneyNum, x + wid(3) + MyTools.fontLibSize * 2 + 2, y + h / 2, Graphics.VCENTER
					| Graphics.LEFT);
			g.drawImage(img, x + w - wid(3), y + h / 2, Graphics.VCENTER | Graphics.RIGHT);
		}
	}

	/**
	 * The frame and tinted fill are drawn only on screens at least 320 tall; smaller screens get
	 * the centred number alone.
	 */
	private void drawMoneyArea(Graphics g, int x, int y, int w, int h, int money) {
		if (SceneCanvas.self.height >= 320) {
			g.setColor(0x4B2205);
			MyTools.drawRect(g, x - 1, y - 1, w + 2, h + 2);
			MyTools.drawRoundRect(g, x - 1, y - 2, w + 2, h + 4);
			MyTools.fillRect(g, x, y, w, h, 0x857243, 50);
		}
		MyTools.drawValueNumberLib(g, money, x + w / 2, y + h / 2, Graphics.HCENTER | Graphics.VCENTER);
	}

	private void drawSetWord(Graphics g, int x, int y, String s1, String s2, boolean isLeft) {
		// s2 sits two font widths after s1; isLeft true draws s1 in the highlight colour and s2
		// dimmed, false the reverse.
		Tools.drawFontWithShadow(g, s1, x, y, isLeft ? onColor : offColor, borderColor, Graphics.LEFT
				| Graphics.TOP);
		Tools.drawFontWithShadow(g, s2, x + 2 * Tools.FONT_W, y, isLeft ? offColor : onColor, borderColor, Graphics.LEFT
				| Graphics.TOP);
	}

	/** 经过计算的真实长度 */
	public static int heiReal(int a, int b) {
		// Keeps the minimum b and scales only the half-difference, doubled so both sides grow
		// equally; e.g. a=24, b=16 at 50 percent gives 16 + spHei(4)*2 = 16 + 2*2 = 20.
		return b + spHei((a - b) / 2) * 2;
}

	/**
	 * Reads fields in exactly the order save writes them: boolean, byte, byte, boolean, boolean.
	 * An IOException part way leaves the remaining fields at their current values.
	 */
	public static void load(DataInputStream dis) {
		try {
			SetSpeed = dis.readBoolean();
			// A stored byte of 1 means music on; anything else means off.
			Config.playMusic = dis.readByte() == 1;
			Config.musicVolumn = dis.readByte();
			SetTran = dis.readBoolean();
			SetWeather = dis.readBoolean();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void save(DataOutputStream dos) {
		try {
			dos.writeBoolean(SetSpeed);
			dos.writeByte(Config.playMusic ? 1 : 0);
			// Volume is written as 0 when music is off, so loading such a record also gives volume
			// 0.
			dos.writeByte(Config.playMusic ? Config.musicVolumn : 0);
			dos.writeBoolean(SetTran);
			dos.writeBoolean(SetWeather);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按屏幕高度缩放的间距，最小为1
	 */
	public static int spHei(int number) {
		// Scaled spacing with a floor of 1; e.g. percent 50 and number 5 gives 2, and at height
		// 200 the percent is 0 so every call returns 1.
		return spHei_percent * number / 100 <= 0 ? 1 : spHei_percent * number / 100;
	}

	/**
	 * Draws four nested 1-pixel rectangles shrinking inward from a 28-pixel band at y=3, then
	 * tiles the vein image inside; a title string wins over the image when both are given.
	 */
	private void uiTitle(Graphics g, String title, Image topShow) {
		g.setColor(0xbb9f66);
		MyTools.drawRect(g, 3, 3, SceneCanvas.self.width - 6, 28);
		MyTools.drawRect(g, 3+1, 3+1, SceneCanvas.self.width - 8, 26);
		g.setColor(0x0);
		MyTools.drawRect(g, 3+2, 3+2, SceneCanvas.self.width - 10, 24);
		g.setColor(0x6E2D16);
		MyTools.drawRect(g, 3+3, 3+3, SceneCanvas.self.width - 12, 22);
		g.setColor(0x944123);
		MyTools.drawRect(g, 3+4, 3+4, SceneCanvas.self.width - 14, 20);
		// Loaded on first use and kept in a static field shared by every UI instance.
		if(titleBgVeins == null)
			titleBgVeins = MyTools.loadImage(titleBgVeins, "/sys/uitoptitleback01.png");
		MyTools.fillImageBar(g, 3+5, 3+3, SceneCanvas.self.width - 16, titleBgVeins, 20);
		if(title != null || topShow != null){
			if(title != null){
				Tools.drawFontWithShadow(g, title, SceneCanvas.self.width/2, 3+(28 - Tools.FONT_ROW_SPACE)/2, 0xfff077, 0x371005, Graphics.HCENTER | Graphics.TOP);
			}else if(topShow != null){
				g.drawImage(topShow, SceneCanvas.self.width/2, 3+5, Graphics.HCENTER | Graphics.TOP);
			}
			
		}
	}

	/**
	 * Repeats the initializer formulas for every screen-derived static. The percents must be set
	 * first because spHei reads spHei_percent, and sp1 and sp2 must be set before the moneyH
	 * values that use them.
	 */
	public static void upadte() {
		B_Note_H = SceneCanvas.self.height * 3 / 32 >= Tools.FONT_ROW_SPACE ? (short) (SceneCanvas.self.height
				* 3 / 32) : Tools.FONT_ROW_SPACE;
		B_H = (byte) (B_Note_H + 2);
		spHei_percent = (short) ((SceneCanvas.self.height - 200) * 100 / 120);
		spWid_percent = (short) ((SceneCanvas.self.width - 176) * 100 / 64);
		height_percent = (short) (SceneCanvas.self.height * 100 / 320);
		width_percent = (short) (SceneCanvas.self.width * 100 / 240);
		sp1 = (byte) (spHei(4) + 3);
		sp2 = (byte) spHei(5);
		moneyH_1 = (short) (sp1 * 2 + MyTools.fontLibSize);
		moneyH_2 = (short) (sp1 * 2 + MyTools.fontLibSize * 2 + sp2);
	}

	/**
	 * 画一个大按钮
	 * 
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param isAction
	 */
	public void bigBotton(Graphics g, String str, int x, int y, int w, int h, boolean isAction) {
		int outlineColor, frameColor, fillColor, shadeColor, textColor;
		// Active buttons use a bright orange palette and inactive ones a muted brown palette; the
		// shade colour also serves as the text shadow.
		if (isAction) {
			outlineColor = 0xC15604;
			frameColor = 0xF9AE1D;
			fillColor = 0xE99A02;
			shadeColor = 0xCC630F;
			textColor = 0xFCF5F0;
		} else {
			outlineColor = 0x71533C;
			frameColor = 0x907956;
			fillColor = 0x7B654D;
			shadeColor = 0x6B5236;
			textColor = 0xC0AFA3;
		}
		// 边框
		g.setColor(outlineColor);
		MyTools.drawRoundRect(g, x, y, w, h);
		g.setColor(frameColor);
		MyTools.drawRect(g, x + 1, y + 1, w - 2, h - 2);
		MyTools.drawRect(g, x + 2, y + 2, w - 4, h - 4);
		// 填充
		g.setColor(fillColor);
		g.fillRect(x + 3, y + 3, w - 6, h - 6);
		g.setColor(shadeColor);
		// The shade band covers the lower part of the interior, starting 11/18 down and 7/18 tall;
		// e.g. h=30 gives an interior of 24, a start at 14 and a height of 9.
		g.fillRect(x + 3, y + 3 + (h - 6) * 11 / 18, w - 6, (h - 6) * 7 / 18);
		Tools.drawFontWithShadow(g, str, x + w / 2, y + (h - Tools.FONT_ROW_SPACE) / 2, textColor, shadeColor,
				Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Like widReal but capped at the design size x, so screens wider than 240 do not widen the
	 * result past it.
	 */
	public int botRealW(int x, int y) {
		int x_real = widReal(x, y);
		if (x_real > x)
			x_real = x;
		return x_real;
	}

	/**
	 * 计费框
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param infoCol
	 */
	public void drawAdvancedRect(Graphics g, int x, int y, int w, int[] infoCol) {
		short h = 0;
		// Height comes from the row count: one or two rows use moneyH_1 or moneyH_2, and other
		// lengths leave h at 0.
		switch (infoCol.length) {
		case 1:
			h = moneyH_1;
			break;
		case 2:
			h = moneyH_2;
			break;
		}
		g.setColor(0x5b2206);
		MyTools.drawRect(g, x, y, w, h);// 外框
		// 线
		g.setColor(0xad9553);
		g.fillRect(x + 1, y + 1, w - 2, h - 2);
		g.setColor(0x9f4511);
		MyTools.drawRect(g, x + 2, y + 1, w - 4, h - 2);
		g.setColor(0xffad3d);
		MyTools.drawRect(g, x + 3, y + 1, w - 6, h - 2);
		g.setColor(0x5b2206);
		MyTools.drawRect(g, x + 4, y + 1, w - 8, h - 2);
		g.setColor(0xe2870b);
		MyTools.drawRect(g, x + 1, y + 1, w - 2, h - 2);
		// 边
		g.setColor(0x6a5a30);
		MyTools.drawRoundRect(g, x + 6, y + 2, w - 12, h - 4);
		g.setColor(0x85713e);
		MyTools.drawRoundRect(g, x + 7, y + 2, w - 14, h - 4);
		g.setColor(0xbb5618);
		MyTools.drawRoundRect(g, x + 5, y + 2, w - 10, h - 4);
		if (corner == null)
			corner = MyTools.loadImage(corner, "/sys/uiK02.png");
		MyTools.fourNook(g, corner, x, y, w, h, false);
		// 字

		for (byte i = 0; infoCol != null && i < infoCol.length; i++) {
			short[] s_tree = null;
			int value = 0;
			if (infoCol[i] == 1) {// 钱
				s_tree = new short[] { 25, 26 };
				value = money;
			} else if (infoCol[i] == 2) {// 宝物
				s_tree = new short[] { 27, 28 };
				value = SmsPan.treasure;
			}
			int x1 = x + 20;
			int y1 = y + sp1 + (sp2 + MyTools.fontLibSize) * i;
			MyTools.drawWordLib(g, s_tree, x1, y1, Graphics.LEFT | Graphics.TOP);
			// The number box starts a third of the way across, is half the width and 11 tall; its
			// row step is one pixel larger than the label's.
			drawMoneyArea(g, x + w/3, y + sp1 + (sp2 + MyTools.fontLibSize + 1) * i, w / 2, 11, value);
		}
	}

	/**
	 * 花边画框
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param color
	 * @param isFill
	 */
	public void drawFlowerRect(Graphics g, int x, int y, int w, int h, int color, boolean isFill) {
		// 外边
		g.setColor(0x4b3924);
		// A dark border one pixel larger is drawn first and the light border over it, leaving a
		// dark edge on the right and bottom.
		MyTools.drawRoundRect(g, x, y, w + 1, h + 1);
		g.setColor(0xd8b684);
		MyTools.drawRoundRect(g, x, y, w, h);
		// 中边
		g.setColor(color);
		MyTools.fillRoundRect(g, x + 1, y + 1, w - 2, h - 2);
		// 填充
		if (isFill) {
			// The flower image tiles the area inside the 2-pixel border.
			bgFlower = MyTools.loadImage(bgFlower, "/sys/uibg01.png");
			MyTools.fillImage(g, x + 2, y + 2, w - 4, h - 4, bgFlower);
		}
	}

	public void drawInfoInRect(Graphics g, int x, int y, int w, int h, short[] str, String info, int moneyNum) {
		drawInfoInRect(g, x, y, w, h, str, info, null, moneyNum);
	}

	public void drawInfoInRect(Graphics g, int x, int y, int w, int h, short[] str, Image img, int moneyNum) {
		drawInfoInRect(g, x, y, w, h, str, null, img, moneyNum);
	}

	public abstract void keypressed(int key);

	public void drawOperateString(Graphics g, String s) {
		if (ss == null)
			ss = new ScrollString();
		// The scrolling hint sits in the bottom bar, with a margin of half the OK/return image
		// width plus 3 on each side so it avoids the corner icons.
		ss.paint(g, s, 0xf8f4ee, MyTools.imgOkAndReturn.getWidth() / 2 + 3, SceneCanvas.self.height - B_H
				+ (B_H - Tools.FONT_ROW_SPACE) / 2, SceneCanvas.self.width - (MyTools.imgOkAndReturn.getWidth() / 2 + 3)
				* 2, Graphics.HCENTER | Graphics.TOP);
	}

	public void drawRmsRecord(Graphics g, int index) {
		byte space = (byte) spHei(5);
		// The slot block is centred vertically: each slot takes three text rows with a spHei(5)
		// gap between slots; e.g. height 320, row 16, three slots, gap 2 gives (320 - 144 - 4) / 2
		// = 86.
		short y_start = (short) ((SceneCanvas.self.height - 3 * Tools.FONT_ROW_SPACE * saveAmount - (saveAmount - 1)
				* space) / 2);
		for (byte i = 0; i < saveAmount; i++) {
			String timeStr = "游戏时间：";
			// Without gameTime only the prefix is shown.
			if (Recode.gameTime != null)
				timeStr += MyTools.getHourMinuteSecond(Recode.gameTime[i]);
			g.setColor(index == i ? 0xffd13b : 0xf9f1cf);
			short y = (short) (y_start + 3 * Tools.FONT_ROW_SPACE * i + i * space);
			// A filled slot shows a header with rmsInfo[i][1], the play time and rmsInfo[i][0] on
			// three rows; an empty slot shows one label on its third row.
			if (Recode.rmsInfo != null && Recode.rmsInfo[i] != null) {
				if (i == saveAmount - 1)
					g.drawString("自动档:" + Recode.rmsInfo[i][1], SceneCanvas.self.width / 2, y, Graphics.HCENTER
							| Graphics.TOP);
				else
					g.drawString("记录" + (i + 1) + " :" + Recode.rmsInfo[i][1], SceneCanvas.self.width / 2, y,
							Graphics.HCENTER | Graphics.TOP);
				g.drawString(timeStr, SceneCanvas.self.width / 2, y + Tools.FONT_ROW_SPACE, Graphics.HCENTER
						| Graphics.TOP);
				g.drawString(Recode.rmsInfo[i][0], SceneCanvas.self.width / 2, y + 2 * Tools.FONT_ROW_SPACE,
						Graphics.HCENTER | Graphics.TOP);
			} else {
				if (i == saveAmount - 1)
					g.drawString("自动档", SceneCanvas.self.width / 2, y + 2 * Tools.FONT_ROW_SPACE, Graphics.HCENTER
							| Graphics.TOP);
				else
					g.drawString("空记录", SceneCanvas.self.width / 2, y + 2 * Tools.FONT_ROW_SPACE, Graphics.HCENTER
							| Graphics.TOP);
			}
		}
	}

	/**
	 * 设置界面
	 * 
	 * @param g
	 */
	public void drawSet(Graphics g) {
		// The four buttons are spaced buH + buSpace apart; option words sit to their right,
		// vertically centred on each button.
		bigBotton(g, "信息速度", buX, buY, buW, buH, state == Set_Speed);
		bigBotton(g, "游戏音量", buX, buY + buH + buSpace, buW, buH, state == Set_Music);
		bigBotton(g, "透明效果", buX, buY + (buH + buSpace) * 2, buW, buH, state == Set_Tran);
		bigBotton(g, "天气效果", buX, buY + (buH + buSpace) * 3, buW, buH, state == Set_Weather);
		drawSetWord(g, buX + buW + buChoSpace, buY + (buH - Tools.FONT_ROW_SPACE) / 2, "快", "慢", SetSpeed);
		drawSetWord(g, buX + buW + buChoSpace, buY + (buH + buSpace) * 2 + (buH - Tools.FONT_ROW_SPACE) / 2,
				"开", "关", SetTran);
		drawSetWord(g, buX + buW + buChoSpace, buY + (buH + buSpace) * 3 + (buH - Tools.FONT_ROW_SPACE) / 2,
				"开", "关", SetWeather);
		// The volume row shows the numeric value instead of two option words, centred one font
		// width right of the word column.
		String str = Config.musicVolumn + "";
		Tools.drawFontWithShadow(g, str, buX + buW + buChoSpace + Tools.FONT_W, buY + buH + buSpace,
				state == Set_Music ? onColor : offColor, borderColor, Graphics.HCENTER | Graphics.TOP);
		if (MyTools.array != null) {
			byte shock = 0;
			if (state == Set_Music)
				shock = SceneCanvas.self.shock;
			// Frame 0 of the arrow strip is drawn left of the value and frame 1 right of it; while
			// the volume row is focused, shock pushes them apart.
			Tools.drawClipImg(g, MyTools.array, MyTools.array.getWidth() / 2, MyTools.array.getHeight(), 0, buX
					+ buW + buChoSpace - shock, buY + buH + buSpace + Tools.FONT_ROW_SPACE / 2,
					Graphics.RIGHT | Graphics.VCENTER, 0);
			Tools.drawClipImg(g, MyTools.array, MyTools.array.getWidth() / 2, MyTools.array.getHeight(), 1, buX
					+ buW + buChoSpace + 2 * Tools.FONT_W + shock, buY + buH + buSpace + Tools.FONT_ROW_SPACE / 2,
					Graphics.LEFT | Graphics.VCENTER, 0);
		}
	}

	public int hei(int number) {
		// Scaled against the full height with a floor of 1; e.g. height 240 gives hei(25) =
		// 75*25/100 = 18.
		return height_percent * number / 100 <= 0 ? 1 : height_percent * number / 100;
	}

	public abstract void paint(Graphics g);

	public void logicOfSet(int ekey) {
		// Keys 1 and 6 move the highlight through the four rows via itemAction, bounded by
		// Set_Weather; keys 2 and 5 change the highlighted option.
		switch (ekey) {
		// 切换选项
		case 1:
		case 6:
			state = (byte) MyTools.itemAction(state, Set_Weather, ekey);
			break;
		// 调整当前选项
		case 2:
		case 5:
			if (state == Set_Speed)
				SetSpeed = !SetSpeed;
			else if (state == Set_Music) {
				if (ekey == 2) {
					// Volume moves in steps of 5 and is clamped to 0..100, then the new level is
					// pushed through Main.self.updateMusicVolume.
					Config.musicVolumn -= 5;
					if (Config.musicVolumn < 0)
						Config.musicVolumn = 0;
					Main.self.updateMusicVolume();
				} else if (ekey == 5) {
					Config.musicVolumn += 5;
					if (Config.musicVolumn > 100)
						Config.musicVolumn = 100;
					if (Config.musicVolumn > 0)
						Main.self.updateMusicVolume();
				}
			} else if (state == Set_Tran) {
				if (SetTran) {
					SetTran = false;
					// Turning transparency off also drops the cached transparency data in MyTools.
					MyTools.tranArgu = null;
					MyTools.tranPrecent = null;
					MyTools.tranImg = null;
				} else
					SetTran = true;
			} else if (state == Set_Weather) {
				if (SetWeather) {
					// Turning weather off resets a running game's time and weather to 0; turning
					// it on reapplies the game's weatherChange.
					if (SceneCanvas.self.game != null) {
						SceneCanvas.self.game.weather.changeTime(0);
						SceneCanvas.self.game.weather.changeWeather(0);
					}
					SetWeather = false;
				} else {
					SetWeather = true;
					if (SceneCanvas.self.game != null)
						SceneCanvas.self.game.weather.changeWeather(SceneCanvas.self.game.weatherChange);
				}
			}
			break;
		}
	}

	public int spWid(int number) {
		// Same floor-of-1 rule as spHei, but using the width band 176..240.
		return spWid_percent * number / 100 <= 0 ? 1 : spWid_percent * number / 100;
	}

	/**
	 * 基础框
	 * 
	 * @param g
	 * @param topShow
	 */
	public void uiBase(Graphics g, Image topShow) {
		uiBase(g, topShow, true);
	}

	public void uiBase(Graphics g, Image topShow, boolean isCancel) {
		// Background first, then title and bottom bar, with the OK/return icons drawn last so they
		// sit on top.
		uiBg(g);
		uiTitle(g, topShow);
		uiBottom(g);
		if (isCancel)
			MyTools.drawOkAndReturn(g);
	}

	/**
	 * ui 背景
	 */
	public void uiBg(Graphics g) {
		// A black 1-pixel edge, a lighter inner edge, then a fill inside both.
		g.setColor(0);
		MyTools.drawRect(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		g.setColor(0xc78558);
		MyTools.drawRect(g, 1, 1, SceneCanvas.self.width - 2, SceneCanvas.self.height - 2);
		g.setColor(0xdac778);
		g.fillRect(2, 2, SceneCanvas.self.width - 4, SceneCanvas.self.height - 4);
	}

	/**
	 * 下边框
	 */
	public void uiBottom(Graphics g) {
		g.setColor(0x923631);
		// The darker bar is drawn first and a lighter bar inset 3 pixels on each side over it,
		// ending 2 pixels above the screen bottom.
		MyTools.fillRoundRect(g, 2, SceneCanvas.self.height - B_Note_H-2, SceneCanvas.self.width - 4, B_Note_H);
		
		g.setColor(0x9d5d3b);
		MyTools.fillRoundRect(g, 2+3, SceneCanvas.self.height - B_Note_H-2, SceneCanvas.self.width - 4 - 6, B_Note_H);
	}

	public void uiTitle(Graphics g, String title) {
		uiTitle(g, title, null);
	}

	public void uiTitle(Graphics g, Image img) {
		uiTitle(g, null, img);
	}

	public int wid(int number) {
		// e.g. width 240 makes wid(30) = 30, while width 176 gives a 73 percent scale and wid(30)
		// = 21.
		return width_percent * number / 100 <= 0 ? 1 : width_percent * number / 100;
	}

	/** 经过计算的真实长度 */
	public int widReal(int a, int b) {
		// Width counterpart of heiReal: b is kept and only the surplus is scaled through wid.
		return b + wid((a - b) / 2) * 2;
	}
}
