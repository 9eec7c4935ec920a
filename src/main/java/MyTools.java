/*
 * Static drawing and state helpers for a MIDP game UI: framed panels with title bars, image-tiled
 * bars, scroll bars, digit-strip numbers, corner frames and translucent fills. It also drives
 * three modal widgets kept in static fields: an operate menu, a quantity chooser and a progress
 * box. Each widget is opened once, then drawn and fed keys every frame until a key clears its
 * state flag. Images are fetched lazily through Pool and cached in static fields. loadToolsRes and
 * loadNumberImg must run before helpers that use fontLibImg, chaImg, array or numImg without a
 * null check. Helpers that set a clip reset it to the full SceneCanvas.self size afterwards, so
 * any clip the caller had set is lost.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Has only static members and is never instantiated; all widget state is shared across the whole
 * program.
 */
public final class MyTools {
	
	/** 设备类型 MIDP1.0-MIDP2.0 */
	public static final byte MIDP10 = 0, MIDP20 = 1;
	/** 设备类型-诺基亚系列特殊 */
	public static final byte NOKIA = 2;
	/** 区域绘制类型配置 */
	public static final byte NONE = 0;
	/** 确定/返回按钮的显示类型 */
	public static final byte OK = 1, RETURN = 2, OK_and_RETURN = 3;
	
	/**
	 * drawRegion draws only while this equals MIDP20; any other value makes it, and every helper
	 * built on it, draw nothing.
	 */
	public static byte regionType = MIDP20;
	
	/** 操作栏状态 */
	public static boolean operateState;
	/** 数量选择状态 */
	public static boolean chooseCountState;
	/** 满(信息)栏次级栏高度 */
	public static final byte NullBarHeight = 9;
	/** 满(信息)栏 */
	static Image msgTopBar;
	/** 满(信息)栏 */
	static Image cant;
	/** 滚动条 横宽规定为13 */
	static short scrollBarW = 13;
	/**
	 * Loaded on the first drawScrollBar call and reused after that.
	 */
	private static Image scrollBarImg;
	/**
	 * Glyph width and height, in pixels, passed to Tools.drawWord for the fontLibImg glyph sheet.
	 */
	public static byte fontLibSize = 12;
	public static Image fontLibImg;
	/**
	 * Width and height of one cell of the digit strip, set by loadNumberImg; the width is the
	 * strip width divided by 13.
	 */
	static byte numW, numH;
	static Image numImg;
	public static Image chaImg;
	public static Image array;

	/**
	 * Bounds of the operate menu body, centred on screen by openOperate.
	 */
	private static int operX, operY, operW, operH;
	private static String[] operateItemArr;
	/**
	 * Highlighted row of the operate menu; it wraps through itemAction and is reset to 0 by
	 * operateClear.
	 */
	public static byte operateIndex;

	/**
	 * Layout of the progress box and the quantity chooser, computed by openProcess and
	 * openChooseCount.
	 */
	private static short proX, proY, proWidth, proHeight, countY, totalY,
			choX, choY, choW, choH;
		/**
		 * barLength grows toward maxLength, which is the progress box width minus 2.
		 */
		private static short barLength, maxLength;

	private static Animate proAni;

	private static ScrollText proNote;

	/**
	 * tranArgu, tranPrecent and tranImg form a parallel cache: entry i holds a colour, its
	 * percentage and the 16x16 translucent tile made from them.
	 */
	public static int[] tranArgu;

	public static byte[] tranPrecent;

	public static Image[] tranImg;

	/**
	 * Return codes of drawProcess: still filling, just reached full, or jumped to full because a
	 * stop was requested.
	 */
	public static final byte Result_Over = 2, Result_Ing = 1, Result_Stop = 3;
	public static boolean processState;
	/**
	 * Stop request for the progress box; it is set by the first confirm key or by a non-auto
	 * nextProcess call.
	 */
	private static boolean over;
	/**
	 * Quantity currently chosen; openChooseCount resets it to 0.
	 */
	public static short count;
	/**
	 * Unit price shown by drawChooseCount; the total row appears only while it is above 0, and it
	 * is reset to 0 whenever the chooser closes.
	 */
	private static short price;

	/**
	 * Draws a dark outer rectangle, a lighter rounded one 1px inside, then the four corner pieces
	 * of cant. cant is loaded only by drawMessageBg, so that must have run at least once before
	 * this method is used.
	 */
	public static void addFlowerRect(Graphics g, int x, int y, int w, int h) {
		g.setColor(0x2b0b02);
		drawRect(g, x, y, w, h);
		g.setColor(0xb39653);
		drawRoundRect(g, x + 1, y + 1, w - 2, h - 2);
		fourNook(g, MyTools.cant, x, y, w, h, true);
	}

	/**
	 * Always returns a new array one longer with ani last; a null array gives a one-element array.
	 * The input array is left unchanged.
	 */
	public static Animate[] addToAniArr(Animate[] aniArr, Animate ani) {
		Animate[] temp = null;
		if (aniArr == null) {
			temp = new Animate[] { ani };
		} else {
			temp = new Animate[aniArr.length + 1];
			System.arraycopy(aniArr, 0, temp, 0, aniArr.length);
			temp[temp.length - 1] = ani;
		}
		return temp;
	}

	public static Image[] addToImageArr(Image[] imgArr, Image addImg) {
		Image[] temp = null;
		if (imgArr == null) {
			temp = new Image[] { addImg };
		} else {
			temp = new Image[imgArr.length + 1];
			System.arraycopy(imgArr, 0, temp, 0, imgArr.length);
			temp[temp.length - 1] = addImg;
		}
		return temp;
	}

	/**
	 * Only checks the balance and shows the shortage message; it does not deduct anything, unlike
	 * useMoney.
	 */
	public static boolean checkUseMoney(int money) {
		if (TeamData.money < money) {
			SceneCanvas.self.showInfoMeg("当前银两不够，请到商城兑换银两后消费。");
			return false;
		}
		return true;
	}
	/**
	 * Releases the animation and note and turns the progress box off; over is left set and is
	 * cleared by the next openProcess.
	 */
	private static void closeProcess() {
		proAni = null;
		proNote = null;
		barLength = 0;
		processState = false;
	}
	/**
	 * Draws a plain number when num is 0 or less, or when bigSym is false. Otherwise it also draws
	 * one extra digit-strip cell before the number. The cell is 13 for left and right anchors and
	 * 11 for HCENTER, and its position comes from the anchor and the digit count.
	 */
	private static void drawBaseNumberLib(Graphics g, int num, boolean bigSym,
			int x, int y, int anchor) {
		if (num <= 0 || !bigSym) {
			Tools.drawNumberImage(g, num, x, y, numImg, numW, numH, anchor);
			return;
		}

		if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
			Tools.drawClipImg(g, numImg, numW, numH, 13,
					x, y, anchor, 0);
			Tools.drawNumberImage(g, num, x + numW, y, numImg, numW, numH,
					anchor);
		} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
			int len = Tools.getNumberLength(num);
			Tools.drawClipImg(g, numImg, numW, numH, 11,
					x - len * numW / 2, y, anchor, 0);
			Tools.drawNumberImage(g, num, x + numW / 2, y, numImg, numW, numH,
					anchor);
		} else {
			Tools.drawClipImg(g, numImg, numW, numH, 13, x
					- Tools.getNumberLength(num) * numW, y, anchor, 0);
			Tools.drawNumberImage(g, num, x, y, numImg, numW, numH, anchor);
		}
	}
	/**
	 * The count sits at a fixed point 45px past the three-character label. The two halves of array
	 * flank it, 1.5 characters to each side. Both halves move outward by SceneCanvas.self.shock,
	 * so the arrows jitter as that value changes. Uses array without a null check, so loadToolsRes
	 * must have run.
	 */
	public static void drawChooseCount(Graphics g, String tip) {
		drawInfoPan(g, choX, choY, choW, choH, tip);
		g.setColor(0xffffff);
		g.drawString("数量：", choX + 10, countY, Graphics.LEFT | Graphics.TOP);
		Tools.drawFontWithShadow(g, count + "", choX + 10 + Tools.FONT_W * 3
				+ 45, countY, 0xff0000, 0xffffff, Graphics.HCENTER
				| Graphics.TOP);
		Tools.drawClipImg(g, array, array.getWidth() / 2, array.getHeight(),
				0, choX + 10 + Tools.FONT_W * 3 + 45 - Tools.FONT_W * 3 / 2
						- SceneCanvas.self.shock, countY
						+ (Tools.FONT_ROW_SPACE - array.getHeight()) / 2,
				Graphics.RIGHT | Graphics.TOP, 0);
		Tools.drawClipImg(g, array, array.getWidth() / 2, array.getHeight(),
				1, choX + 10 + Tools.FONT_W * 3 + 45
						+ Tools.FONT_W * 3 / 2 + SceneCanvas.self.shock,
				countY + (Tools.FONT_ROW_SPACE - array.getHeight()) / 2,
				Graphics.LEFT | Graphics.TOP, 0);
	
		if (price > 0) {
			g.setColor(0xffffff);
			g.drawString("总价：", choX + 10, totalY, Graphics.LEFT
					| Graphics.TOP);
			// The total is recomputed on every frame; for example, price 15 and count 4 show 60.
			g.drawString(price * count + "", choX + 10 + Tools.FONT_W * 3,
					totalY, Graphics.LEFT | Graphics.TOP);
		}
	}
	public static void drawCountNumberLib(Graphics g, int num, int x, int y,
			int anchor) {
		drawBaseNumberLib(g, num, true, x, y, anchor);
	}

	public static void drawInfoPan(Graphics g, int x, int y, int w, int h,
			String tip) {
		drawInfoPan(g, x, y, w, h, tip, null);
	}

	/**
	 * Draws the dark rounded body, then a lighter inner area below the title row, which starts at
	 * y + 5 + FONT_ROW_SPACE + 3. It then draws the title, as the tip string if one is given and
	 * otherwise as glyph codes through the font image. The flower border is drawn last, on top.
	 */
	private static void drawInfoPan(Graphics g, int x, int y, int w, int h,
			String tip, short[] arr) {
		g.setColor(0x715135);
		MyTools.fillRoundRect(g, x, y, w, h);
		g.setColor(0xb39653);
		fillRoundRect(g, x + 4, y + 5 + Tools.FONT_ROW_SPACE + 3, w - 8, 
				h - 5 - Tools.FONT_ROW_SPACE - 6);
		if (tip != null) {
			Tools.drawFontWithShadow(g, tip, x + w / 2, y + 5, 0xfff300,
					0xef6d00, Graphics.HCENTER | Graphics.TOP);
		} else if (arr != null) {
			drawWordLib(g, arr, x + w / 2, y + 5 + (Tools.FONT_ROW_SPACE - fontLibSize)/2,
					Graphics.HCENTER | Graphics.TOP);
		}
		addFlowerRect(g, x, y, w, h);
	}

	public static void drawInfoPan(Graphics g, int x, int y, int w, int h,
			short[] arr) {
		drawInfoPan(g, x, y, w, h, null, arr);
	}

	public static void drawMessageBg(Graphics g, int x, int y, int w, int h,
			String notice) {
		drawMessageBg(g, x, y, w, h, notice, null);
	}
	
	/**
	 * Draws a title bar of height nbH, which is the title image height plus 5, directly above y.
	 * The body is the rectangle x, y, w, h. The flower outline then surrounds both with a 2px
	 * margin, from y - nbH - 2 to y + h + 2. The title bar and corner images are loaded on the
	 * first call. The notice text takes priority over noticImg.
	 */
	public static void drawMessageBg(Graphics g, int x, int y, int w, int h,
			String notice, Image noticImg) {
		if (MyTools.msgTopBar == null) {
			MyTools.msgTopBar = MyTools.loadImage(MyTools.msgTopBar,
					"/sys/uitoptitleback02.png");
			MyTools.cant = MyTools.loadImage(MyTools.cant, "/sys/uiK04.png");
		}
		// Cast to byte, so a title image taller than 122px would overflow this height.
		byte nbH = (byte) (MyTools.msgTopBar.getHeight() + 5);
		g.setColor(0x5a1f07);
		drawRect(g, x, y - nbH, w, nbH - 1);
		g.setColor(0xf4ce69);
		drawRect(g, x + 1, y - nbH + 1, w - 2, nbH - 1 - 2);
		MyTools.fillImageBar(g, x + 2, y - nbH + 2, w - 4, MyTools.msgTopBar,
				Graphics.TOP | Graphics.LEFT);
		g.setColor(0xb39653);
		MyTools
				.drawRoundRect(g, x - 1, y - nbH - 1, w + 2, nbH - 1 + 2);
		if (notice != null) {
			Tools.drawFontWithShadow(g, notice, x + w / 2, y - nbH + 2
					+ (MyTools.msgTopBar.getHeight() - Tools.FONT_ROW_SPACE) / 2, 0xfff300, 
					0xef6d00, Graphics.TOP | Graphics.HCENTER);
		} else if (noticImg != null) {
			g.drawImage(noticImg, x + w / 2, y - nbH + MyTools.msgTopBar.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER );
		}
		g.setColor(0x694a2b);
		g.fillRect(x, y, w, h);
		g.setColor(0x5a1f07);
		MyTools.drawRect(g, x + 1, y + 1, w - 2, h - 2);
		g.setColor(0xb39653);
		MyTools.drawRoundRect(g, x - 1, y - 1, w + 2, h + 2);
		MyTools.addFlowerRect(g, x - 2, y - nbH - 2, w + 4, h + nbH + 4);
	}

	public static void drawMessageBg(Graphics g, int x, int y, int w, int h,
			Image noticImg) {
		drawMessageBg(g, x, y, w, h, null, noticImg);
	}
	
	/**
	 * Lays out a label, the current value right-aligned, the right half of chaImg as an arrow, and
	 * the next value left-aligned. Five times numH is reserved for the digits on each side. When
	 * up is true, the whole row is centred in w. Example with fontLibImg loaded: w 200, numH 8, 3
	 * glyphs of 12, arrow half 10 → temp = (200 - (80 + 36 + 10 + 6))/2 = 34.
	 */
	public static void drawNextLvChange(Graphics g, int curLevel, int nextLevel, int x, int y, int w, short[] arr, String string, int curNumAmount, boolean up) {
		int temp, level, y2, strW;
		if(fontLibImg != null){
			temp = up ? (w - (numH*5*2 + fontLibSize * curNumAmount + MyTools.chaImg.getWidth()/2 + 3*2))/2 : 0;
			level = x + temp;
			MyTools.drawWordLib(g, arr, level, y, Graphics.LEFT | Graphics.TOP);
			level += fontLibSize * curNumAmount;
			y2 = y + (fontLibSize - numH)/2;
			// The label height is the glyph size when fontLibImg is present and the font row
			// height otherwise. The digits and the arrow are centred vertically against it.
			y += (fontLibSize - MyTools.chaImg.getHeight())/2;
		}else{
			temp = up ? (w - (numH*5*2 + Tools.FONT_W * curNumAmount + MyTools.chaImg.getWidth()/2 + 3*2))/2 : 0;
			level = x + temp;
			
			Tools.drawFontWithShadow(g, string, level, y, 0xffe25c, 
			0xee7217, Graphics.LEFT | Graphics.TOP);
			
			level += Tools.FONT_W * curNumAmount;
			y2 = y + (Tools.FONT_ROW_SPACE - numH)/2;
			y += (Tools.FONT_ROW_SPACE - MyTools.chaImg.getHeight())/2;
		}
		
		// level is now the right edge of the current value. The arrow starts 3px after it, and
		// strW puts the next value 3px past the arrow.
		level += numH*5;
		strW = level + 3 + MyTools.chaImg.getWidth()/2 + 3;
		
		MyTools.drawValueNumberLib(g, curLevel, level, y2, Graphics.RIGHT
				| Graphics.TOP);
		MyTools.drawRegion(g, MyTools.chaImg, MyTools.chaImg.getWidth()/2, 0,
				MyTools.chaImg.getWidth()/2, MyTools.chaImg.getHeight(),
				0, level + 3, y, Graphics.TOP | Graphics.LEFT);
		MyTools.drawValueNumberLib(g, nextLevel, strW, y2, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Draws a bar filled in proportion to curV/maxV, with values shown as "curV, strip cell 11,
	 * maxV" near the right end. num 1, 2 and 3 choose the hp, mp and exp fill images; any other
	 * num draws only the empty bar. The first call only loads the four slot images and draws
	 * nothing; drawing starts on the next call.
	 */
	public static void drawNumBar(Graphics g, int num, int x, int y, int maxW,
			int curV, int maxV, Image typeImg, int anchor) {
		if (MyTools.hpBar == null) {
			MyTools.hpBar = MyTools
					.loadImage(MyTools.hpBar, "/sys/uislot01.png");
			MyTools.mpBar = MyTools
					.loadImage(MyTools.mpBar, "/sys/uislot02.png");
			MyTools.expBar = MyTools
					.loadImage(MyTools.expBar, "/sys/uislot03.png");
			MyTools.nullBar = MyTools.loadImage(MyTools.nullBar, "/sys/uislotbg01.png");
		} else {
			// Example: maxW 100, curV 30, maxV 60 gives w = 50.
			int w = maxW * curV / maxV;
			// The empty bar body fills maxW - 9 with the left half of nullBar, then the right half
			// is drawn as a 9px-wide end cap.
			fillClipImageBar(g, x, y, maxW - MyTools.NullBarHeight,
					MyTools.nullBar, Sprite.TRANS_NONE, 2, 1, Graphics.LEFT | Graphics.TOP);
			Tools.drawClipImg(g, MyTools.nullBar, MyTools.nullBar
					.getWidth() / 2, MyTools.nullBar.getHeight(),
					1, x + maxW - MyTools.NullBarHeight, y,
					Graphics.LEFT | Graphics.TOP, 0);
			if (w > 0) {
				// A non-zero fill smaller than the 8px end cap is widened to 8 so the cap still
				// fits; a fill wider than maxW is clamped to maxW.
				if (w < MyTools.NullBarHeight - 1) {
					w = MyTools.NullBarHeight - 1;
				} else if (w > maxW) {
					w = maxW;
				}
				if (num == 1) {
					fillClipImageBar(g, x, y + 2, w - MyTools.NullBarHeight + 1,
							MyTools.hpBar, Sprite.TRANS_NONE, 2, 1,
							Graphics.LEFT | Graphics.TOP);
					Tools.drawClipImg(g, MyTools.hpBar,
							MyTools.hpBar.getWidth() / 2, MyTools.hpBar
									.getHeight(), 1, x + w
									- MyTools.NullBarHeight + 1, y + 2,
							Graphics.LEFT | Graphics.TOP, 0);
				} else if (num == 2) {
					fillClipImageBar(g, x, y + 2, w - MyTools.NullBarHeight + 1,
							MyTools.mpBar, Sprite.TRANS_NONE, 2, 1,
							Graphics.LEFT | Graphics.TOP);
					Tools.drawClipImg(g, MyTools.mpBar,
							MyTools.mpBar.getWidth() / 2, MyTools.mpBar
									.getHeight(), 1, x + w
									- MyTools.NullBarHeight + 1, y + 2,
							Graphics.LEFT | Graphics.TOP, 0);
				} else if (num == 3) {
					fillClipImageBar(g, x, y + 2, w - MyTools.NullBarHeight + 1,
							MyTools.expBar, Sprite.TRANS_NONE, 2, 1,
							Graphics.LEFT | Graphics.TOP);
					Tools.drawClipImg(g, MyTools.expBar,
							MyTools.expBar.getWidth() / 2, MyTools.expBar
									.getHeight(), 1, x + w
									- MyTools.NullBarHeight + 1, y + 2,
							Graphics.LEFT | Graphics.TOP, 0);
				}
			}
			// On screens at least 320px tall the numbers sit above y, with a BOTTOM anchor; on
			// shorter screens they hang below y.
			byte fontConst;
			if (SceneCanvas.self.height >= 320) {
				fontConst = Graphics.BOTTOM;
			} else {
				fontConst = Graphics.TOP;
			}
			// Anchor 8 is Graphics.RIGHT and 4 is Graphics.LEFT. The strip cell ends numW*5 before
			// the right edge, curV ends one cell further left, and maxV starts at that same point.
			Tools.drawClipImg(g, MyTools.numImg, MyTools.numW, MyTools.numH,
					11, x + maxW - MyTools.numW * 5, y, 8
							| fontConst, 0);
			drawValueNumberLib(g, curV, x + maxW - MyTools.numW * 6, y, 8
					| fontConst);
			drawValueNumberLib(g, maxV, maxW + x - MyTools.numW * 5, y, 4
					| fontConst);
			// typeImg is drawn last, so it overlaps the left end of the bar.
			g.drawImage(typeImg, x, y, anchor);
		}
	}
	public static void drawOkAndReturn(Graphics g) {
		drawOkAndReturn(g, MyTools.OK_and_RETURN);
	}

	/**
	 * @param g
	 * @param type
	 *            <table>
	 *            <tr>
	 *            <td>static byte OK=1,RETURN=2,OK_and_RETURN=3;</td>
	 *            </tr>
	 *            </table>
	 */
	public static void drawOkAndReturn(Graphics g, byte type) {
		// Places OK 3px in from the bottom-left corner and Return 3px in from the bottom-right
		// corner.
		drawOkReturn(g, type, 3, SceneCanvas.self.height - 3, SceneCanvas.self.width - 3, SceneCanvas.self.height - 3);
	}

	/**
	 * The left half of the button image is the OK button, anchored by its bottom-left corner; the
	 * right half is Return, anchored by its bottom-right corner. When the image is not yet loaded,
	 * this call only fetches it and draws nothing.
	 */
	public static void drawOkReturn(Graphics g, byte type, int okX, int okY, int returnX, int returnY) {
		if(imgOkAndReturn != null){
			if (type == MyTools.OK || type == MyTools.OK_and_RETURN) {
				MyTools.drawRegion(g, imgOkAndReturn, 0, 0,
						imgOkAndReturn.getWidth() / 2, imgOkAndReturn.getHeight(),
						0, okX, okY, Graphics.LEFT | Graphics.BOTTOM);
			}
			if (type == MyTools.RETURN || type == MyTools.OK_and_RETURN) {
				MyTools.drawRegion(g, imgOkAndReturn, imgOkAndReturn
						.getWidth() / 2, 0, imgOkAndReturn.getWidth() / 2,
						imgOkAndReturn.getHeight(), 0, returnX, returnY,
						Graphics.BOTTOM | Graphics.RIGHT);
			}
		}else{
			imgOkAndReturn = Pool.getImageFromPool("/sys/uibutton02.png");
		}
	}

	public static Image imgOkAndReturn;

	/**
	 * Draws the menu inside a message background titled "选择". It starts at operY + 5 with one row
	 * per FONT_ROW_SPACE; the row at operateIndex is drawn with a coloured shadow and the others
	 * in white.
	 */
	public static void drawOperate(Graphics g) {
		if (operateState) {
			MyTools.drawMessageBg(g, operX, operY, operW, operH, "选择");
			for (byte i = 0; i < operateItemArr.length; i++) {
				if (i == operateIndex) {
					Tools.drawFontWithShadow(g, operateItemArr[i], operX + operW
							/ 2, 5 + operY + Tools.FONT_ROW_SPACE * i, 0xffe25c, 
							0xee7217, Graphics.HCENTER | Graphics.TOP);
				} else {
					g.setColor(0xffffff);
					g.drawString(operateItemArr[i], operX + operW / 2, 5 + operY
							+ Tools.FONT_ROW_SPACE * i, Graphics.HCENTER
							| Graphics.TOP);
				}
			}
		}
	}

	/**
	 * Call once per frame. Each call adds 4px to the bar until it reaches maxLength, and returns
	 * Result_Over on the call that fills it. If over is set before then, the bar jumps to full and
	 * Result_Stop is returned. Once full, every call returns Result_Ing. Example: screen width 240
	 * gives proWidth 226 and maxLength 224, which takes 56 calls to fill.
	 */
	public static byte drawProcess(Graphics g) {
		g.setColor(0xfbfbfb);
		MyTools.fillRoundRect(g, proX, proY + proHeight, proWidth, 15);
		g.setColor(0x3cb9dc);
		g.fillRect(proX + 1, proY + proHeight, barLength, 7);
		g.setColor(0x016684);
		g.fillRect(proX + 1, proY + proHeight + 7, barLength, 8);
		g.setColor(0xb2b2b2);
		MyTools.drawRoundRect(g, proX, proY + proHeight, proWidth, 15);
		g.setColor(0xf2f2f2);
		MyTools.drawRoundRect(g, proX + 1, proY + proHeight + 1,
				proWidth - 2, 13);
		// The note reads "continue" once the bar is full and "end" while it is still filling,
		// matching what the confirm key does in processKey.
		if (barLength >= maxLength) {
			proNote.setInfoObj("按确认键继续");
		} else {
			proNote.setInfoObj("按确认键结束");
		}
		proNote.paint(g);
		if (proAni != null) {
			proAni.paint(g);
		}
		if (barLength < maxLength) {
			if (over) {
				barLength = maxLength;
				return Result_Stop;
			}
			barLength += 4;
			if (barLength >= maxLength) {
				barLength = maxLength;
				// On completion the animation is set back to frame 0. While filling, it advances
				// only on even threadStep values.
				if (proAni != null && proAni.getFrame() != 0) {
					proAni.setFrame(0);
				}
				return Result_Over;
			}
			if (proAni != null && SceneCanvas.self.threadStep % 2 == 0) {
				proAni.nextFrame(true);
			}
		}
		return Result_Ing;
	}

	/**
	 * 在指定区域画一个矩形
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public static void drawRect(Graphics g, int x, int y, int w, int h) {
		// Graphics.drawRect covers w+1 by h+1 pixels, so subtracting 1 makes w and h the outer
		// size.
		g.drawRect(x, y, w - 1, h - 1);
	}

	/**
	 * 在指定区域绘制一个图片(仅 MIDP2.0 类型下绘制)
	 * @param g
	 * @param img
	 * @param x_src
	 * @param y_src
	 * @param width
	 * @param height
	 * @param transform
	 * @param x_dest
	 * @param y_dest
	 * @param anchor
	 */
	public static void drawRegion(Graphics g, Image img, int x_src, int y_src,
			int width, int height, int transform, int x_dest, int y_dest,
			int anchor) {
		// Any exception from drawRegion, for example a source region outside the image, is printed
		// and swallowed, so the frame carries on.
		if (MyTools.regionType == MyTools.MIDP20) {
			try {
				g.drawRegion(img, x_src, y_src, width, height, transform, x_dest,
						y_dest, anchor);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 在指定区域画一个圆角矩形
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public static void drawRoundRect(Graphics g, int x, int y, int w, int h) {
		// As with drawRect, 1 is subtracted so w and h are the outer size; the corner arcs are
		// 2px.
		g.drawRoundRect(x, y, w - 1, h - 1, 2, 2);
	}

	/**
	 * Draws a vertical track hScr tall that includes the two end-cap images, and a thumb whose
	 * length and position are percentages. tWPrecent must be 1 to 100 or nothing is drawn.
	 */
	public static void drawScrollBar(Graphics g, int x, int y, int hScr, int tWPrecent,
			int indexPrecent) {
		if (tWPrecent <= 0 || tWPrecent > 100) {
			return;
		}
		// The track is shortened by both caps and starts below the top cap. The top cap is drawn
		// with a BOTTOM anchor at the new y, and the bottom cap is drawn rotated at y + hScr.
		scrollBarImg = MyTools.loadImage(scrollBarImg, "/sys/uisb02.png");
		y += scrollBarImg.getHeight();
		hScr = hScr - scrollBarImg.getHeight() * 2;
		int wScr = MyTools.scrollBarW;
		g.setColor(0x310700);
		MyTools.drawRect(g, x, y, wScr, hScr);
		g.setColor(0xc16938);
		MyTools.drawRect(g, x + 1, y, wScr - 2, hScr);
		g.setColor(0x561400);
		MyTools.drawRect(g, x + 2, y, wScr - 4, hScr);
		g.setColor(0x771b00);
		g.fillRect(x + 3, y, wScr - 6, hScr);

		g.drawImage(scrollBarImg, x, y, Graphics.LEFT | Graphics.BOTTOM);
		MyTools.drawRegion(g, scrollBarImg, 0, 0, scrollBarImg
				.getWidth(), scrollBarImg.getHeight(), Sprite.TRANS_MIRROR_ROT180, x, y
				+ hScr, Graphics.LEFT | Graphics.TOP);

		// Example: a track of 100, tWPrecent 25 and indexPrecent 40 give h = 25 and thumbY = y +
		// 40*75/100 = y + 30. h is never less than 2.
		short h = (short) (tWPrecent * hScr / 100);
		if (h < 2) {
			h = 2;
		}
		int thumbY = (short) (indexPrecent * (short) (hScr - h) / 100) + y;

		// Seven one-pixel columns from x+3 to x+9 form the thumb's colour gradient.
		g.setColor(0xffda1a);
		g.drawLine(x + 3, thumbY, x + 3, thumbY + h);
		g.setColor(0xfccf01);
		g.drawLine(x + 4, thumbY, x + 4, thumbY + h);
		g.setColor(0xf0be00);
		g.drawLine(x + 5, thumbY, x + 5, thumbY + h);
		g.setColor(0xe3a900);
		g.drawLine(x + 6, thumbY, x + 6, thumbY + h);
		g.setColor(0xd39200);
		g.drawLine(x + 7, thumbY, x + 7, thumbY + h);
		g.setColor(0xc97e00);
		g.drawLine(x + 8, thumbY, x + 8, thumbY + h);
		g.setColor(0xc26c00);
		g.drawLine(x + 9, thumbY, x + 9, thumbY + h);
		DebugCenter.deBugRect(g, x, y - scrollBarImg.getHeight(), scrollBarImg
				.getWidth(), hScr + 2 * scrollBarImg.getHeight());
	}
	private static Image nullBar, hpBar, mpBar, expBar;
	private static Image selectFrame;

	/**
	 * Draws the four quarters of the frame image at the corners of a box 4px larger than the rect
	 * on every side. On frames where threadStep is divisible by 7, each corner moves 1px outward,
	 * giving a short pulse.
	 */
	public static void drawSelectedFrame(Graphics g, int x, int y, int w, int h) {
		selectFrame = MyTools.loadImage(selectFrame, "/sys/uif02.png");
		int num = (SceneCanvas.self.threadStep % 7 == 0) ? 1 : 0;
		int clipW = selectFrame.getWidth() / 2;
		int clipH = selectFrame.getHeight() / 2;
		int x1 = x - 4;
		int y1 = y - 4;
		x = x1 + 4 * 2 + w;
		y = y1 + 4 * 2 + h;
		MyTools.drawRegion(g, selectFrame, 0, 0, clipW, clipH, Sprite.TRANS_NONE, x1
				- num, y1 - num, Graphics.LEFT | Graphics.TOP);
		MyTools.drawRegion(g, selectFrame, clipW, 0, clipW, clipH, Sprite.TRANS_NONE, x + num,
				y1 - num, Graphics.RIGHT | Graphics.TOP);
		MyTools.drawRegion(g, selectFrame, 0, clipH, clipW, clipH, Sprite.TRANS_NONE, x1 - num,
				y + num, Graphics.LEFT | Graphics.BOTTOM);
		MyTools.drawRegion(g, selectFrame, clipW, clipH, clipW, clipH, Sprite.TRANS_NONE, x + num,
				y + num, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * 在指定位置画一个有阴影的字符串
	 * 
	 * @param g
	 *            画笔
	 * @param str
	 *            字符串
	 * @param x
	 *            指定位置的x坐标
	 * @param y
	 *            指定位置的y坐标
	 * @param anchor
	 *            中心点
	 * @param strColor
	 *            前景色
	 */
	public static void drawShadowString(Graphics g, String str, int x, int y,
			int anchor, int strColor) {
		// Two black copies shifted 1px right and 1px down are drawn first, so the coloured text
		// lands on top of its shadow.
		g.setColor(0x000000);// 阴影色
		g.drawString(str, x + 1, y, anchor);
		g.drawString(str, x, y + 1, anchor);
		g.setColor(strColor);
		g.drawString(str, x, y, anchor);
	}

	public static void drawValueNumberLib(Graphics g, int num, int x, int y,
			int anchor) {
		drawBaseNumberLib(g, num, false, x, y, anchor);
	}

	/**
	 * Draws glyph codes from the font image, with fontLibSize as both cell width and height.
	 * fontLibImg must be loaded first.
	 */
	public static void drawWordLib(Graphics g, short[] arr, int x, int y,
			int anchor) {
		Tools.drawWord(g, fontLibImg, MyTools.fontLibSize, MyTools.fontLibSize, arr, x, y,
				0, anchor);
	}

	/**
	 * 填充(一行)数组图片
	 * @param g
	 * @param x
	 * @param y
	 * @param areaW
	 * @param fillImg
	 * @param transform
	 * @param xFlipNum
	 * @param yFlipNum
	 * @param anchor
	 */
	public static void fillClipImageBar(Graphics g, int x, int y, int areaW,
			Image fillImg, int transform, int xFlipNum, int yFlipNum, int anchor) {
		// Tile count is areaW divided by one cell width (image width / xFlipNum), plus one when
		// the division leaves a remainder. The last tile is cut by the clip set below.
		int num = areaW / (fillImg.getWidth() / xFlipNum);
		if (areaW % fillImg.getWidth() != 0) {
			num++;
		}

		if ((anchor & Graphics.TOP) == Graphics.TOP) {
			// The clip is limited to one image height above or below y, depending on the vertical
			// anchor. If neither TOP nor BOTTOM is given, no clip is set and the tiles are not
			// trimmed to areaW.
			g.setClip(x, y, areaW, fillImg.getHeight());
		} else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			g.setClip(x, y - fillImg.getHeight(), areaW, fillImg.getHeight());
		}

		for (int i = 0; i < num; i++) {
			Tools.drawClipImg(g, fillImg, fillImg.getWidth() / xFlipNum,
					fillImg.getHeight() / yFlipNum, transform, x + fillImg.getWidth()
							* i / xFlipNum, y, anchor, 0);
		}
		g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
	}

	/**
	 * Tiles fillImg left-to-right and top-to-bottom over the area, with enough rows and columns
	 * (rounded up) to cover it, clipped to the area. A null image draws nothing.
	 */
	public static void fillImage(Graphics g, int x, int y, int areaW, int areaH,
			Image fillImg) {
		if(fillImg == null) {
			return;
		}
		g.setClip(x, y, areaW, areaH);
		// wNum is the row count taken from the height, and hNum is the column count taken from the
		// width. Example: area 50x20 with a 16x16 tile gives 2 rows and 4 columns.
		int wNum = areaH / fillImg.getHeight();
		if (areaH % fillImg.getHeight() != 0) {
			wNum++;
		}
		int hNum = areaW / fillImg.getWidth();
		if (areaW % fillImg.getWidth() != 0) {
			hNum++;
		}
		for (int m = 0; m < wNum; m++) {
			for (int n = 0; n < hNum; n++) {
				g.drawImage(fillImg, x + fillImg.getWidth() * n, y
						+ fillImg.getHeight() * m, Graphics.LEFT | Graphics.TOP);
			}
		}
		g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
	}

	/**
	 * 填充(一行)图片,如果一张图片填充不满,则自动添加在后面(一样的)
	 * 
	 * @param g
	 * @param x
	 *            起始X坐标
	 * @param y
	 *            起始Y坐标
	 * @param areaW
	 *            填充宽
	 * @param fillImg
	 *            填充的图
	 * @param anchor
	 *            填充的方向<br/>
	 *            Graphics.BOTTOM/TOP||Graphics.LEFT/RIGHT
	 */
	public static void fillImageBar(Graphics g, int x, int y, int areaW,
			Image fillImg, int anchor) {
		// Example: areaW 50 with a 16px image gives 3 full tiles plus one more for the remaining
		// 2px; the clip trims the overflow.
		int num = areaW / fillImg.getWidth();
		if (areaW % fillImg.getWidth() != 0) {
			num++;
		}
		if ((anchor & Graphics.TOP) == Graphics.TOP) {
			g.setClip(x, y, areaW, fillImg.getHeight());
		} else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			g.setClip(x, y - fillImg.getHeight(), areaW, fillImg.getHeight());
		}

		for (int i = 0; i < num; i++) {
			g.drawImage(fillImg, x + fillImg.getWidth() * i, y, anchor);
		}
		g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
	}

	/**
	 * 填充矩形
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public static void fillRect(Graphics g, int x, int y, int w, int h,
			int rgb, int precent) {
		// With UI.SetTran set, the area is tiled with a cached translucent 16x16 image for this
		// colour and percentage. Otherwise it is filled with solid rgb.
		if (UI.SetTran) {
			if (tranIndexOf(rgb, precent) < 0) {

				// The cache holds at most six entries; when a new pair arrives and more than five
				// exist, all three arrays are dropped before the new one is added.
				if (tranArgu != null && tranArgu.length > 5) {
					tranArgu = null;
					tranPrecent = null;
					tranImg = null;
				}

				tranArgu = Tools.addToIntArr(tranArgu, rgb);
				tranPrecent = Tools.addToByteArr(tranPrecent, precent);

				tranImg = MyTools.addToImageArr(tranImg, MyTools.initTran(
						rgb, precent));
			}
			// The tile is looked up by colour and percentage. Index i of tranArgu selects tranImg[i].
			for (byte i = 0; i < tranArgu.length; i++) {
				if (rgb == tranArgu[i] && (byte) precent == tranPrecent[i]) {
					MyTools.fillImage(g, x, y, w, h, tranImg[i]);
					break;
				}
			}
		} else {
			g.setColor(rgb);
			g.fillRect(x, y, w, h);
		}
	}

	/**
	 * 填充矩形 范围在边框内 线颜色g.drawRect
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public static void fillRoundRect(Graphics g, int x, int y, int w, int h) {
		// The fill is inset by 1px on every side so the rounded outline drawn next covers the
		// edge.
		g.fillRect(x + 1, y + 1, w - 2, h - 2);
		drawRoundRect(g, x, y, w, h);
	}

	/**
	 * 填充矩形 范围在边框内 线颜色g.drawRect
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param precent
	 */
	public static void fillRoundRectForTran(Graphics g, int x, int y, int w,
			int h, int rgb, int precent) {
		// Fills the inside with fillRect, translucent when UI.SetTran is on, then draws the
		// outline. The colour set here also serves as the outline colour.
		g.setColor(rgb);
		fillRect( g, x + 1, y + 1, w - 2, h - 2, rgb, precent);
		drawRoundRect(g, x, y, w, h);
	}

	/**
	 * 在四角上绘制图片(默认2*2) 以左上角向四个方向绘制
	 * 
	 * @param g
	 * @param img
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param flips
	 *            true: 按2*2切片绘制, false: 整图翻转绘制
	 */
	public static void fourNook(Graphics g, Image img, int x, int y, int w,
			int h, boolean flips) {
		// With flips, the image is treated as 2x2 cells 0 to 3, one per corner, from top-left to
		// bottom-right. Without flips, the whole image is drawn at each corner, mirrored or
		// rotated so it faces outward. The second mode uses drawRegion, so it shows only when
		// regionType is MIDP20.
		if (flips) {
			Tools.drawClipImg(g, img, img.getWidth() / 2, img.getHeight() / 2,
					0, x, y, Graphics.LEFT | Graphics.TOP, 0);
			Tools.drawClipImg(g, img, img.getWidth() / 2, img.getHeight() / 2,
					1, x + w, y, Graphics.RIGHT | Graphics.TOP, 0);
			Tools.drawClipImg(g, img, img.getWidth() / 2, img.getHeight() / 2,
					2, x, y + h, Graphics.LEFT | Graphics.BOTTOM, 0);
			Tools.drawClipImg(g, img, img.getWidth() / 2, img.getHeight() / 2,
					3, x + w, y + h, Graphics.RIGHT | Graphics.BOTTOM, 0);
		} else {
			MyTools.drawRegion(g, img, 0, 0, img.getWidth(),
					img.getHeight(), Sprite.TRANS_NONE, x, y,
					Graphics.LEFT | Graphics.TOP);
			MyTools.drawRegion(g, img, 0, 0, img.getWidth(),
					img.getHeight(), Sprite.TRANS_MIRROR, x + w, y,
					Graphics.RIGHT | Graphics.TOP);
			MyTools.drawRegion(g, img, 0, 0, img.getWidth(),
					img.getHeight(), Sprite.TRANS_MIRROR_ROT180, x, y + h,
					Graphics.LEFT | Graphics.BOTTOM);
			MyTools.drawRegion(g, img, 0, 0, img.getWidth(),
					img.getHeight(), Sprite.TRANS_ROT180, x + w, y + h,
					Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	/**
	 * @param colorInt
	 * @param ch
	 *            <table>
	 *            <tr>
	 *            <td>(String ch = "R" or "r")--获取颜色的红色值</td>
	 *            </tr>
	 *            <tr>
	 *            <td>(String ch = "G" or "g")--获取颜色的绿色值</td>
	 *            </tr>
	 *            <tr>
	 *            <td>(String ch = "B" or "b")--获取颜色的蓝色值</td>
	 *            </tr>
	 *            </table>
	 * @return int
	 */
	private static int getColorComponentValue(int colorInt, String ch) {
		// Example: 0xb39653 gives R 179, G 150 and B 83. Any other letter prints an error and
		// returns colorInt unchanged.
		int RedValue = 0;
		int GreenValue = 0;
		int BlueValue = 0;

		if (ch.equals("R") || ch.equals("r")) {
			RedValue = (colorInt & 0xff0000) >> 16;
			return RedValue;
		}

		if (ch.equals("G") || ch.equals("g")) {
			GreenValue = (colorInt & 0x00ff00) >> 8;
			return GreenValue;
		}

		if (ch.equals("B") || ch.equals("b")) {
			BlueValue = (colorInt & 0x0000ff);
			return BlueValue;
		}

		DebugCenter.println("------getColorComponentValue error------");
		return colorInt;
	}

	/**
	 * Milliseconds are shown as hours:minutes:seconds without zero padding. Example: 3725000 ms is
	 * 3725 s, giving "1:2:5".
	 */
	public static String getHourMinuteSecond(long time) {
		long tempTime = time / 1000;
		short hour = (short) (tempTime / (60 * 60));
		String string = "" + hour + ":";
		byte minute = (byte) (tempTime % (60 * 60) / 60);
		string += minute + ":";
		byte second = (byte) (tempTime % (60 * 60) % 60);
		string += second;
		return string;
	}

	/**
	 * iconIndex is 1-based. Returns {0, 0} when Equip.iconWH is null.
	 */
	public static byte[] getIconClipWH(int iconIndex) {
		byte[] arr = new byte[2];
		if (Equip.iconWH != null) {
			arr[0] = Equip.iconWH[iconIndex - 1][0];
			arr[1] = Equip.iconWH[iconIndex - 1][1];
		}
		return arr;
	}

	/**
	 * iconIndex is 1-based and the image is fetched from Pool group 1. Returns null when
	 * Equip.iconNameArr is null.
	 */
	public static Image getIconImg(int iconIndex) {
		Image tempImg = null;
		if (Equip.iconNameArr != null) {
			tempImg = Pool.getImageFromPool(
					Equip.iconNameArr[iconIndex - 1], 1);
		}
		return tempImg;
	}

	/**
	 * Builds width*height identical ARGB pixels, with alpha in the top byte. Example: rgb 0x102030
	 * with alpha 127 gives 0x7f102030. An alpha outside 0 to 255 returns null.
	 */
	private static int[] getLeavenClarityImgData(int width, int height,
			int rgb, int necAlpha) {
		if (necAlpha < 0 || necAlpha > 255) {
			return null;
		}
		int[] rgbArr = new int[width * height];
		int r = MyTools.getColorComponentValue(rgb, "R");
		int g = MyTools.getColorComponentValue(rgb, "G");
		int b = MyTools.getColorComponentValue(rgb, "B");
		for (int i = 0; i < rgbArr.length; i++) {
			rgbArr[i] = (necAlpha << 24) + (r << 16) + (g << 8) + b;
		}
		return rgbArr;
	}

	public static byte getNextAct(byte[][] actArr, int current, int action) {
		if (actArr != null) {
			byte act = -1;
			for (byte i = 0; i < actArr.length; i++) {
				// Each row holds the current index, the action, the next index and the spacing. The
				// first matching row wins, and -1 means no match or no table.
				if (actArr[i][0] == current && actArr[i][1] == action) {
					act = actArr[i][2];
					break;
				}
			}
			return act;
		}
		return -1;
	}

	/**
	 * Uses the same matching as getNextAct but returns column 3 of the first matching row, or -1.
	 */
	public static byte getNextActSpace(byte[][] actArr, int current, int action) {
		if (actArr != null) {
			byte space = -1;
			for (byte i = 0; i < actArr.length; i++) {
				if (actArr[i][0] == current && actArr[i][1] == action) {
					space = actArr[i][3];
					break;
				}
			}
			return space;
		}
		return -1;
	}

	/**
	 * Scales cP/tP to 0..maxV and caps it at maxV once cP reaches tP. Example: 30 of 120 with maxV
	 * 100 gives 25.
	 */
	public static int getPercent(int cP, int tP, int maxV) {
		return cP >= tP ? maxV : (cP * maxV / tP);
	}

	/**
	 * Returns a value from s to e inclusive. Example: s 3, e 5 takes a value mod 3, giving 3, 4 or
	 * 5.
	 */
	public static int getRandInt(int s, int e) {
		return s + Math.abs((SceneCanvas.ran.nextInt())) % (e - s + 1);
	}

	/**
	 * An angle above 360 is reduced by 360 once, so 450 becomes 90. The x and y offsets are r·cos
	 * and r·sin, computed through MyMath's toFP, toRadians, cos, sin and mul, then converted back
	 * with toInt and cast to short.
	 */
	public static short[] getRoundLoca(int r, int originRound) {
		int angl = (originRound > 360) ? (originRound - 360) : originRound;
		short[] temp = new short[2];
		long m = MyMath.toRadians(MyMath.toFP(angl));
		long x = MyMath.mul(MyMath.toFP(r), MyMath.cos(m));
		long y = MyMath.mul(MyMath.toFP(r), MyMath.sin(m));
		temp[0] = (short) MyMath.toInt(x);
		temp[1] = (short) MyMath.toInt(y);
		return temp;
	}

	/**
	 * Scans only up to the shorter of the two cache arrays. The percentage is compared after a
	 * byte cast, the same way fillRect compares it.
	 */
	private static int tranIndexOf(int rgb, int precent) {
		if (tranArgu != null && tranPrecent != null) {
			for (int i = 0; i < tranArgu.length && i < tranPrecent.length; i++) {
				if (rgb == tranArgu[i] && (byte) precent == tranPrecent[i]) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Maps a percentage to alpha as percent*255/100; for example, 50 gives 127. Percentages
	 * outside 0 to 100 give an alpha outside 0 to 255, so the pixel data comes back null.
	 */
	private static Image initTran(int rgb, int percent) {
		int rgbData[] = MyTools.getLeavenClarityImgData(16, 16, rgb,
				percent * 255 / 100);
		return Image.createRGBImage(rgbData, 16, 16, true);
	}

	/**
	 * 判断字符串是否包含在字符串数组中
	 * 
	 * @param strings
	 * @param string
	 * @return
	 */
	public static boolean intArrContain(String[] strings, String string) {

		// Compares by equals on each element, so a null string argument is simply never matched. A
		// null array gives false.
		if (strings != null) {
			for (int i = 0; i < strings.length; i++) {
				if (strings[i].equals(string)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * 根据按键移动选中项,越界时循环(最小项为0)
	 * 
	 * @param index
	 * @param maxIndex
	 * @param key
	 * @return
	 */
	public static int itemAction(int index, int maxIndex, int key) {
		return itemAction(index, 0, maxIndex, key);
	}

	/**
	 * 根据按键移动选中项,越界时循环
	 * 
	 * @param index
	 * @param minIndex
	 * @param maxIndex
	 * @param key
	 * @return
	 */
	public static int itemAction(int index, int minIndex, int maxIndex, int key) {

		// Keys that are not listed leave index unchanged. Example: index 0, range 0 to 3, key 1
		// wraps to 3; index 3 with key 6 wraps to 0.
		switch (key) {

		case 1: // UP
		case 2: // LEFT
		case 42: // '*'
			if (index > minIndex) {
				index--;
			} else {
				index = maxIndex;
			}
			break;

		case 6: // DOWN
		case 5: // RIGHT
		case 35: // '#'
			if (index < maxIndex) {
				index++;
			} else {
				index = minIndex;
			}
			break;
		}

		return index;
	}

	public static Animate loadAni(Animate ani, String path) {
		return loadAni(ani, path, 0);
	}

	/**
	 * Loads only when ani is null; an existing animation is returned as it is.
	 */
	public static Animate loadAni(Animate ani, String path, int group) {
		if (ani == null) {
			ani = loadAniAtAll(ani, path, group);
		}
		return ani;

	}

	public static Animate loadAniAtAll(Animate ani, String path) {
		return loadAniAtAll(ani, path, 0);
	}

	/**
	 * 加载动画,图片从动画文件所在目录下的 pics/ 中读取
	 * 
	 * @param ani
	 * @param path
	 * @param group
	 * @return
	 */
	public static Animate loadAniAtAll(Animate ani, String path, int group) {
		// The pics folder is taken from the path up to its last slash, so "/a/b/x" reads images
		// from "/a/b/pics/". For a non-empty path this always builds a new Animate, even when ani
		// was already set.
		if (path != null && !path.equals("")) {
			String tpath = path.substring(0, path.lastIndexOf('/') + 1);
			ani = new Animate();
			ani.readFile(path, tpath + "pics/", group);
		}
		if (ani == null) {
			DebugCenter.println("the Ani path : " + path + " is not found!!");
		}
		return ani;
	}

	public static Image loadImage(Image img, String path) {
		return loadImage(img, path, 0);
	}

	/**
	 * Fetches from Pool only when img is null and path is non-empty, so a field can be passed in
	 * every frame without reloading. A null result is logged, not thrown.
	 */
	public static Image loadImage(Image img, String path, int group) {
		if (img == null && path != null && !path.equals("")) {
			img = Pool.getImageFromPool(path, group);
		}
		if (img == null) {
			DebugCenter.println("the img path : " + path + " is not found!!");
		}
		return img;
	}

	/**
	 * 加载数字图片
	 */
	public static void loadNumberImg() {
		if (numImg == null) {
			numImg = MyTools.loadImage(numImg, "/sys/uinum01.png");
			if (numImg != null) {
				// The digit strip is split into 13 equal cells, and drawBaseNumberLib and
				// drawNumBar index into these cells.
				numW = (byte) (numImg.getWidth() / 13);
				numH = (byte) numImg.getHeight();
			}
		}
	}

	/**
	 * Loads the glyph sheet, the level arrow, the chooser arrows and the digit strip. Already
	 * loaded images are kept, so repeated calls are cheap.
	 */
	public static void loadToolsRes() {
		fontLibImg = MyTools.loadImage(fontLibImg, "/sys/sys_zk.png");
		chaImg = MyTools.loadImage(chaImg, "/sys/arrow05.png");
		array = loadImage(array, "/sys/uitoparrow03.png");
		MyTools.loadNumberImg();
	}

	public static void logicOfChooseCount(int key, int maxNum, String operName,
			byte index) {
		// Left and right cycle the count from 0 to maxNum, wrapping at both ends. Confirm (left
		// soft key or key 8) with a count of 0 shows a prompt and keeps the chooser open.
		// Otherwise it closes the chooser and calls showOperMeg with operName and index. The right
		// soft key closes it without acting.
		if (key == 2 || key == 5) {
			count = (short) itemAction(count, maxNum, key);
		} else if (key == Key.LEFT_SOFT || key == 8) {
			if (count <= 0) {
				SceneCanvas.self.showInfoMeg("请选择数量");
			} else {
				price = 0;
				chooseCountState = false;
				SceneCanvas.self.showOperMeg(operName, index);
			}
		} else if (key == Key.RIGHT_SOFT) {
			chooseCountState = false;
			price = 0;
		}
	}

	/**
	 * Both soft keys and key 8 close the menu and reset its index. A caller that needs the chosen
	 * item must therefore call operateEquals before passing the confirm key here, because
	 * operateEquals returns false once the menu is closed.
	 */
	public static void logicOfOperate(int key) {
		if (operateState) {
			if (key == Key.LEFT_SOFT || key == 8) {
				operateClear();
			} else if (key == Key.RIGHT_SOFT) {
				operateClear();
			} else if (key == 1 || key == 6) {
				operateIndex = (byte) itemAction(operateIndex,
						operateItemArr.length - 1, key);
			}
		}
	}

	/**
	 * Appends the message to the note and scrolls it to the bottom. With auto, the bar restarts
	 * from 0; otherwise over is set, so the next drawProcess jumps to full and returns
	 * Result_Stop.
	 */
	public static void nextProcess(String mes, boolean auto) {
		proNote.addString(mes, 20, 0xffffff);
		if (!proNote.isBottom()) {
			proNote.setBottom();
		}
		if (auto) {
			barLength = 0;
		} else {
			over = true;
		}
	}

	/**
	 * The box is 160px wide and three rows plus 28px tall, centred on screen. The count row sits
	 * below the title and the total row one row lower. price is not reset here, so setPrice can be
	 * called before or after this.
	 */
	public static void openChooseCount() {
		choW = 160;
		choH = (short) ((Tools.FONT_ROW_SPACE) * 3 + 5 + 3 + 20);
		choX = (short) ((SceneCanvas.self.width - choW) / 2);
		choY = (short) ((SceneCanvas.self.height - choH) / 2);
		countY = (short) (choY + 10 + Tools.FONT_ROW_SPACE + 6);
		totalY = (short) (countY + Tools.FONT_ROW_SPACE);
		count = 0;
		chooseCountState = true;
	}

	/**
	 * An already open menu is replaced. The box is four characters plus 4px wide and one row per
	 * item plus 10px tall, centred on screen. operateIndex is kept from before, so it can point
	 * past a shorter new list.
	 */
	public static void openOperate(String[] strings) {
		if (operateState) {
			operateItemArr = null;
			operateState = false;
		}
		operateItemArr = strings;
		operW = Tools.FONT_W * (2 * 2) + 4;
		operH = operateItemArr.length * Tools.FONT_ROW_SPACE + 10;
		operX = (SceneCanvas.self.width - operW) / 2;
		operY = (SceneCanvas.self.height - operH) / 2;
		operateState = true;
	}

	/**
	 * The box is the screen width minus 14 wide and a third of the screen tall, centred. The
	 * animation, if a path is given, is centred horizontally at the top of the bar, which is drawn
	 * just below the note area. A null path keeps any earlier proAni.
	 */
	public static void openProcess(String path) {
		proWidth = (short) (SceneCanvas.self.width - 14);
		proHeight = (short) (SceneCanvas.self.height / 3);
		proX = (short) ((SceneCanvas.self.width - proWidth) / 2);
		proY = (short) (SceneCanvas.self.height / 2 - proHeight / 2);
		if (path != null && !path.equals("")) {
			proAni = loadAni(proAni, path);
			proAni.setPosition(SceneCanvas.self.width / 2, proY + proHeight);
		}
		maxLength = (short) (proWidth - 2);
		barLength = 0;
		proNote = new ScrollText(proX, proY, proWidth, proHeight,
				(byte) 1);
		over = false;
		processState = true;
	}

	private static void operateClear() {
		operateIndex = 0;
		operateItemArr = null;
		operateState = false;
	}

	/**
	 * Compares the highlighted item with oper; returns false whenever the menu is closed.
	 */
	public static boolean operateEquals(String oper) {
		if (operateState) {
			return operateItemArr[operateIndex].equals(oper);
		}
		return false;
	}

	public static void panClearItem(ScrollPan pan) {
		if (pan != null) {
			pan.clearData();
		}
	}

	/**
	 * The first confirm sets over, which stops or ends the bar; a second confirm closes the box.
	 * Keys 1 and 6 scroll the note.
	 */
	public static void processKey(int key) {
		if (key == 8 || key == Key.LEFT_SOFT) {
			if (over) {
				closeProcess();
			} else {
				over = true;
			}
		} else if (key == 1 || key == 6) {
			proNote.keyRows(key);
		}
	}

	/**
	 * Shifts the entries after index down by one inside the caller's array, so that array is
	 * changed, then returns a copy one shorter. A one-element array gives null, and a null array
	 * returns null.
	 */
	public static Animate[] removeOneFromAniArr(Animate[] aniArr, int index) {
		Animate[] temp = null;
		if (aniArr != null) {
			if (aniArr.length == 1) {
				return null;
			}
			for (int i = index; i < aniArr.length - 1; i++) {
				aniArr[i] = aniArr[i + 1];
			}
			temp = new Animate[aniArr.length - 1];
			System.arraycopy(aniArr, 0, temp, 0, aniArr.length - 1);
		}
		return temp;
	}

	/**
	 * Works like removeOneFromAniArr: the passed array is shifted in place and a shorter copy is
	 * returned.
	 */
	public static Image[] removeOneFromImageArr(Image[] imgArr, int index) {
		Image[] temp = null;
		if (imgArr != null) {
			if (imgArr.length == 1) {
				return null;
			}
			for (int i = index; i < imgArr.length - 1; i++) {
				imgArr[i] = imgArr[i + 1];
			}
			temp = new Image[imgArr.length - 1];
			System.arraycopy(imgArr, 0, temp, 0, imgArr.length - 1);
		}
		return temp;
	}

	public static void setPrice(short price) {
		MyTools.price = price;
	}

	/**
	 * Deducts only when the balance covers the cost. Otherwise it shows the shortage message and
	 * leaves the money unchanged, with nothing returned to tell the caller.
	 */
	public static void useMoney(int money) {
		if (TeamData.money < money) {
			SceneCanvas.self.showInfoMeg("当前银两不够，请到商城兑换银两后消费。");
			return;
		}
		TeamData.money -= money;
	}

	private static final byte saveMaxCount = 5;
}
