/*
 * Draws one floating combat number or miss image at a point and moves it up over successive paint
 * calls until it hides itself. The digit strips are static images shared by all instances, loaded
 * by loadNumberEffectsImage and dropped by clearNumberEffectImage. The constructor reads their
 * widths, so they must be loaded before any changeHp, changeMp or critReduceHp effect is created.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 各种数字变化，如：增加hp、mp，减少hp、mp等等
 */
public final class NumberEffects {
	public static final byte changeHp = 1;
	public static final byte changeMp = 2;
	public static final byte critReduceHp = 3;
	public static final byte dodge = 4;
	/**
	 * One of the four constants above; any other value draws nothing but still counts down and
	 * hides.
	 */
	private byte type;
	private static Image hpNum;
	private static Image mpNum;
	private static Image bigHpNum;
	private static Image dodgeImg;
	private byte speed;
	private short x;
	private short y;
	private int num;
	private byte hitHpNumW;
	private byte hitHpNumH;
	private byte mpNumW;
	private byte mpNumH;
	private byte bigHpNumW;
	private byte bigHpNumH;
	private byte lastStopTimes = 15;
	boolean visible = true;

	public NumberEffects(int x, int y, byte type, int static_num) {
		this.x = (short) x;
		this.y = (short) y;
		this.type = type;
		this.num = static_num;
		if (type == changeHp) {
			// Each strip is split into 12 equal cells, so a 144-pixel-wide strip gives 12-pixel
			// cells; the byte cast limits a cell to 127 pixels.
			hitHpNumW = (byte) (hpNum.getWidth() / 12);
			hitHpNumH = (byte) hpNum.getHeight();
		} else if (type == changeMp) {
			mpNumW = (byte) (mpNum.getWidth() / 12);
			mpNumH = (byte) mpNum.getHeight();
		} else if (type == critReduceHp) {
			bigHpNumW = (byte) (bigHpNum.getWidth() / 12);
			bigHpNumH = (byte) bigHpNum.getHeight();
		} else if (type == dodge) {
			dodgeImg = MyTools.loadImage(dodgeImg, "/battle/miss.png");
		}

	}

	public void paint(Graphics g) {
		if (visible) {
			if (type == changeHp) {
				if (num < 0) {
					Tools.drawNumberImage(g, num, x, y, hpNum, hitHpNumW,
							hitHpNumH, Graphics.BOTTOM | Graphics.HCENTER);
				} else {
					// Non-negative values get strip cell 11 drawn just left of the digits, and the
					// digits shift right by half a cell so the pair stays centred on x.
					Tools.drawClipImg(g, hpNum, hitHpNumW, hitHpNumH, 11, x
							- (hitHpNumW * Tools.getNumberLength(num) / 2)
							+ hitHpNumW / 2, y, Graphics.BOTTOM | Graphics.RIGHT, 0);
					Tools.drawNumberImage(g, num, (x + (hitHpNumW / 2)), y,
							hpNum, hitHpNumW, hitHpNumH, Graphics.BOTTOM
									| Graphics.HCENTER);
				}
			} else if (type == changeMp) {
				if (num < 0) {
					// MP numbers are drawn one strip height above y.
					Tools.drawNumberImage(g, num, x, (y - mpNum.getHeight()),
							mpNum, mpNumW, mpNumH, Graphics.BOTTOM
									| Graphics.HCENTER);
				} else {
					Tools
							.drawClipImg(
									g,
									mpNum,
									mpNumW,
									mpNumH,
									11,
									x
											- (mpNumW
													* Tools.getNumberLength(num) / 2)
											+ mpNumW / 2,
									(y - mpNum.getHeight()), Graphics.BOTTOM | Graphics.RIGHT, 0);
					Tools.drawNumberImage(g, num, x + (mpNumW / 2), y
							- mpNum.getHeight(), mpNum, mpNumW, mpNumH,
							Graphics.BOTTOM | Graphics.HCENTER);
				}
			} else if (type == critReduceHp) {
				Tools.drawNumberImage(g, num, x, y, bigHpNum, bigHpNumW,
						bigHpNumH, Graphics.BOTTOM | Graphics.HCENTER);
			} else if (type == dodge) {
				g.drawImage(dodgeImg, x, y, Graphics.VCENTER | Graphics.HCENTER);
			}
			// Starting from 15, the first five paints rise 3 px and the next ten 1 px, 25 px in
			// all; the sixteenth paint draws at that final height and then sets visible to false.
			if (lastStopTimes <= 0) {
				visible = false;
			} else {
				//先快后慢地往上移动
				if (lastStopTimes > 10) {
					speed = 3;
				} else {
					speed = 1;
				}
				y -= speed;
				lastStopTimes--;
			}
		}
	}

	public static void clearNumberEffectImage() {
		// After this, create no further number effects until loadNumberEffectsImage runs again.
		hpNum = null;
		mpNum = null;
		bigHpNum = null;
		dodgeImg = null;
	}

	public static void loadNumberEffectsImage() {
		hpNum = MyTools.loadImage(hpNum, "/battle/hpNum1.png");

		mpNum = MyTools.loadImage(mpNum, "/battle/num08.png");

		bigHpNum = MyTools.loadImage(bigHpNum, "/battle/hpNum2.png");
		dodgeImg = MyTools.loadImage(dodgeImg, "/battle/miss.png");
	}

}
