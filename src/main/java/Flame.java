/*
 * Renders an animated fire with drifting sparks. Each paint seeds the bottom row of flameMatrix
 * with random heat and sets every cell from four cells beneath it, with wraparound, minus a
 * cooling factor. The heat is mapped through the gradientColor palette into flameRGB, which is
 * drawn with drawRGB and tiled repeatAmount times. init must run before paint, since it allocates
 * the buffers, and the Random is shared by all instances.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Flame {
	public Flame() {
		if (ran == null) {
			ran = new Random();
		}
	}

	private static Random ran = null;

	/**
	 * Heat per cell, 0 to 255, used as an index into gradientColor.
	 */
	private int[][] flameMatrix;

	private int[] flameRGB;

	private int[] gradientColor;// 火苗颜色

	private short flameX;

	private short flameY;

	private short flameWidth = 80;// 火苗宽

	private byte flameHeight = 75;// 火苗高

	private byte flameFactor = 5;// 火焰因子

	private byte repeatAmount = 1;// 火苗源重复次数

	private short sparkAmount = 15;// 火花个数

	/**
	 * Per spark: [0] x, [1] y relative to the flame, [2] colour kind 0 to 3, [3] dx, [4] dy.
	 */
	private short[][] sparkPosArray;

	private byte sparkHeight = 60;// 火花在y轴方向的最大位移

	private byte sparkYOffset = -20;// 偏离火苗的原点的距离

	/**
	 * Packs the channels into 0xAARRGGBB by addition, so a channel over 255 carries into the next
	 * one.
	 */
	private static int argb2int(int alpha, int red, int green, int blue) {
		int argb = 0;
		argb += (alpha << 24);
		argb += (red << 16);
		argb += (green << 8);
		argb += blue;
		return argb;
	}

	private void drawSpark(Graphics g, int i) {
		int sparkY = sparkPosArray[i][1];
		// Sparks rise because y decreases, and colour follows height. With flameHeight 75 and
		// sparkHeight 60, y below 15 respawns, below 30 is red, below 45 is yellow or orange, and
		// below 60 is centre or yellow. At 60 or more the spark keeps its kind.
		if (sparkY < ((flameHeight) - sparkHeight)) {
			updateSpark(i);
		} else if (sparkY < (flameHeight - sparkHeight * 3 / 4)) {
			sparkPosArray[i][2] = 3;
		} else if (sparkY < (flameHeight - sparkHeight * 2 / 4)) {
			if (getRandomValue(2) == 0) {
				sparkPosArray[i][2] = 1;
			} else {
				sparkPosArray[i][2] = 2;
			}
		} else if (sparkY < (flameHeight - sparkHeight / 4)) {
			if (getRandomValue(2) == 0) {
				sparkPosArray[i][2] = 0;
			} else {
				sparkPosArray[i][2] = 1;
			}
		}

		// A 1-in-8 draw (0 to 7) multiplies dx by 0 or 1, which can stop the sideways drift.
		if (getRandomValue(7) == 0) {
			sparkPosArray[i][3] *= getRangeRandomValue(0, 1);
		}

		sparkPosArray[i][0] += sparkPosArray[i][3];
		sparkPosArray[i][1] += sparkPosArray[i][4];

		if (sparkPosArray[i][2] == 0) {
			// 中心火花
			g.setColor(0xff9800);
			g.drawLine(sparkPosArray[i][0] + 1, (flameY + sparkYOffset + sparkPosArray[i][1] + 1), sparkPosArray[i][0] + 1, (flameY + sparkYOffset + sparkPosArray[i][1] + 1));
			g.setColor(0xff4800);
			g.drawLine(sparkPosArray[i][0] + 1, (flameY + sparkYOffset + sparkPosArray[i][1]), sparkPosArray[i][0] + 1, (flameY + sparkYOffset + sparkPosArray[i][1]));
			g.drawLine(sparkPosArray[i][0] + 1, (flameY + sparkYOffset + sparkPosArray[i][1] + 2), sparkPosArray[i][0] + 1, (flameY + sparkYOffset + sparkPosArray[i][1] + 2));
			g.drawLine(sparkPosArray[i][0], (flameY + sparkYOffset + sparkPosArray[i][1] + 1), sparkPosArray[i][0], (flameY + sparkYOffset + sparkPosArray[i][1] + 1));
			g.drawLine(sparkPosArray[i][0] + 2, (flameY + sparkYOffset + sparkPosArray[i][1] + 1), sparkPosArray[i][0] + 2, (flameY + sparkYOffset + sparkPosArray[i][1] + 1));
		} else if (sparkPosArray[i][2] == 1) {
			// 黄火花
			g.setColor(0xff8000);
			g.fillRect(sparkPosArray[i][0], (flameY + sparkYOffset + sparkPosArray[i][1] + 1), 2, 2);
		} else if (sparkPosArray[i][2] == 2) {
			// 橙火花
			g.setColor(0xff4800);
			g.drawLine(sparkPosArray[i][0] + 1, (flameY + sparkYOffset + sparkPosArray[i][1] + 1), sparkPosArray[i][0] + 1, (flameY + sparkYOffset + sparkPosArray[i][1] + 1));
		} else if (sparkPosArray[i][2] == 3) {
			// 红火花
			g.setColor(0x600000);
			g.drawLine(sparkPosArray[i][0] + 1, (flameY + sparkYOffset + sparkPosArray[i][1] + 1), sparkPosArray[i][0] + 1, (flameY + sparkYOffset + sparkPosArray[i][1] + 1));
		}
	}

	// 0~bound
	private static int getRandomValue(int bound) {
		return Math.abs(ran.nextInt()) % (bound + 1);
	}

	/**
	 * An XOR swap puts the bounds in order; the result includes both ends.
	 */
	private static int getRangeRandomValue(int min, int max) {
		if (max < min) {
			min = min ^ max;
			max = min ^ max;
			min = min ^ max;
		}
		return Math.abs(ran.nextInt()) % (max - min + 1) + min;
	}

	/**
	 * Respawns at a random x across all repeats, with y 55 to 75 for the defaults, centre colour,
	 * dx from -1 to 1, and dy -1 on two of three draws, otherwise -2.
	 */
	private void updateSpark(int i) {
		sparkPosArray[i][0] = (short) getRangeRandomValue(flameX, flameX
				+ flameWidth * repeatAmount);
		sparkPosArray[i][1] = (short) (flameHeight - getRandomValue(20));
		sparkPosArray[i][2] = 0;
		sparkPosArray[i][3] = (short) getRangeRandomValue(-1, 1);
		sparkPosArray[i][4] = (short) (getRandomValue(2) != 0 ? -1 : -2);
	}

	/**
	 * The matrix is re-allocated and cleared on every call. Sparks and palette are built only
	 * once, so setSparkAmount after the first init has no effect.
	 */
	public void init() {
		flameMatrix = new int[flameWidth][flameHeight];
		flameRGB = new int[flameWidth * flameHeight];
		if (sparkPosArray == null) {
			sparkPosArray = new short[sparkAmount][5];
			for (int i = 0; i < sparkPosArray.length; i++) {
				updateSpark(i);
			}
		}
		if (gradientColor == null) {
			gradientColor = new int[256];

			// Indices 0 to 9 stay 0, which is transparent. 10 to 44 ramp dark red with rising
			// alpha, 45 to 73 go red to yellow (green 16 to 240), 74 to 105 go yellow to white
			// (blue 0 to 248), and 106 and up are opaque white.
			for (int i = 10; i < 45; i++) {
				gradientColor[i] = argb2int(5 * (i - 10), 7 * (i - 10), 0, 0);
			}

			for (int i = 45; i < 74; i++) {
				gradientColor[i] = argb2int(170 + i, 255, (i - 43) * 8, 0);
			}

			for (int i = 74; i < 106; i++) {
				gradientColor[i] = argb2int(245, 255, 255, (i - 74) * 8);
			}

			for (int i = 106; i < 256; i++) {
				gradientColor[i] = argb2int(255, 255, 255, 255);
			}
		}
	}


	public void paint(Graphics g) {
		for (int x = 0; x < flameWidth; x++) {
			// Random heat 0 to 255 for the source row.
			flameMatrix[x][flameHeight - 1] = getRandomValue(gradientColor.length - 1);
		}

		for (int y = 0; y < flameHeight; y++) {
			for (int x = 0; x < flameWidth; x++) {
				// The top rows read wrapped rows near the bottom. Subtracting flameFactor and then
				// shifting right by 2 cools the flame: a sum of 400 becomes 395 >> 2 = 98.
				int average = flameMatrix[(x - 1 + flameWidth) % flameWidth][(y + 1)
						% flameHeight]
						+ flameMatrix[x % flameWidth][(y + 2) % flameHeight]
						+ flameMatrix[(x + 1) % flameWidth][(y + 1)
								% flameHeight]
						+ flameMatrix[x % flameWidth][(y + 3) % flameHeight];
				if (average > flameFactor) {
					average -= flameFactor;
				}
				flameMatrix[x][y] = average >> 2;
				// The bottom 6 rows are not copied, which hides the noisy seed row. drawRGB shifts
				// the image down 6 to match.
				if (y < flameHeight - 6)
					flameRGB[flameWidth * y + x] = gradientColor[flameMatrix[x][y]];
			}
		}
		for (int i = 0; i < repeatAmount; i++) {
			g.drawRGB(flameRGB, 0, flameWidth, flameX + flameWidth * i, flameY + 6, flameWidth, flameHeight, true);
		}
		for (int i = 0; i < sparkPosArray.length; i++) {
			drawSpark(g, i);
		}
	}

	/**
	 * 设置火焰位置
	 */
	public void setPosition(int x, int y) {
		this.flameX = (short) x;
		// y is the flame's base, so flameY stores its top.
		this.flameY = (short) (y - flameHeight);
	}

	/**
	 * 设置火苗宽
	 */
	public void setFlameWidth(int fw) {
		// Takes effect at the next init.
		this.flameWidth = (short) fw;
	}

	/**
	 * 设置火花最大的运动距离
	 */
	public void setSparkHeight(int sh) {
		// Sets the height bands used by drawSpark for respawn and colour.
		this.sparkHeight = (byte) sh;
	}

	/**
	 * 设置火焰延伸的次数
	 */
	public void setRepeat(int r) {
		// Number of side-by-side copies of the flame image. Sparks spawn across all of them.
		this.repeatAmount = (byte) r;
	}

	/**
	 * 设置火花数量
	 */
	public void setSparkAmount(int sa) {
		// Read only while sparkPosArray is still null in init.
		this.sparkAmount = (short) sa;
	}

	/**
	 * 设置火花偏移量
	 */
	public void setSparkYOffset(int offset) {
		this.sparkYOffset = (byte) offset;
	}

}
