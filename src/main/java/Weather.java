/*
 * Draws one weather effect over the game scene each frame, with a dark overlay added at night.
 * changeWeather releases the previous effect's objects and sets particleAmount from the ground
 * area. The particle buffer and its images are built lazily on the first paint through
 * drawParticle and initParticle. Each particle is six shorts in one flat array, which drawParticle
 * moves, respawns when it leaves the area, then draws shifted by the offset stored by setWindow.
 * Thunder rain reuses rain particles and adds timed white flashes, and weather or time changes
 * apply only while UI.SetWeather is true.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Weather
{
	/**
	 * Indexed by the weatherType values 0 to 8, in the same order as the WEATHER_ constants below.
	 */
	public static String[] weatherStr =
	{ "无天气效果", "云", "雪", "阳光", "雨", "灰尘", "枯叶", "雷雨", "梦魇" };

	private Av cloud;
	private Av leaf;
	private Image[] snow;
	private Animate sun;
	/**
	 * Six slots per particle: [0] variant or animation action, [1] second argument to leaf.paint
	 * (set to 0), [2] x, [3] y, [4] x step and [5] y step per frame.
	 */
	private short[] leafPos;
	/**
	 * Set by changeWeather and read only when initParticle sizes the buffer, so it must be set
	 * before the first paint.
	 */
	private short particleAmount;
	/**
	 * Extra strip past the right ground edge where particles may spawn, so slanted particles can
	 * drift into view.
	 */
	private short beyondWidth;
	/**
	 * Start of the current flash cycle; flashSpace is the quiet time in milliseconds before its
	 * three flashes.
	 */
	private long lastFlashTime;
	private int flashSpace;
	private long currentTime;
	private int x, y;

	private final byte WEATHER_NONE = 0;
	private final byte WEATHER_CLOUD = 1;
	private final byte WEATHER_SNOW = 2;
	private final byte WEATHER_SUNSHINE = 3;
	private final byte WEATHER_RAIN = 4;
	private final byte WEATHER_DUST = 5;
	private final byte WEATHER_LEAF = 6;
	private final byte WEATHER_THUNDERRAIN = 7;
	private final byte WEATHER_DREAM = 8;

	public final byte TIME_DAY = 0;
	public final byte TIME_NIGHT = 1;

	private final byte CloudWidth = 80;

	public byte weatherType = 0;
	private byte timeType = 0;

	public Weather()
	{
	}

	// 绘制多个粒子

	private void drawParticle(Graphics g, int weatherType)
	{
		// changeWeather nulls leafPos, so the first paint after a change rebuilds the buffer for
		// the new type.
		if (leafPos == null)
		{
			initParticle(weatherType);
		}
		for (int i = 0; i < leafPos.length; i += 6)
		{
			leafPos[i + 2] += leafPos[i + 4];
			leafPos[i + 3] += leafPos[i + 5];
			// A particle respawns once it is more than CloudWidth past the left edge or 20 below
			// the ground bottom.
			if (leafPos[i + 2] < -CloudWidth
					|| leafPos[i + 3] > SceneCanvas.self.game.groundHeight + 20)
			{
				setParticleSpeed(i, weatherType);
				// The type of motion picks the respawn x: no horizontal step goes at the right
				// edge, and horizontal-only motion (clouds) goes into the strip beyond it.
				// Anything else lands anywhere in width plus strip.
				if (leafPos[i + 4] == 0)
				{
					leafPos[i + 2] = (short) Math
							.abs(SceneCanvas.self.game.groundWidth);
				} else if (leafPos[i + 5] == 0)
				{
					leafPos[i + 2] = (short) (SceneCanvas.self.game.groundWidth + Math
							.abs(SceneCanvas.ran.nextInt() % beyondWidth));
				} else
				{
					leafPos[i + 2] = (short) Math
							.abs(SceneCanvas.ran.nextInt()
									% (SceneCanvas.self.game.groundWidth + beyondWidth));
				}

				// A particle inside the ground starts at the top, and one in the strip gets a
				// random height. For example, with groundWidth 240 and beyondWidth 96, x 300 gets
				// a random y, so diagonal particles fill the whole area.
				if (leafPos[i + 2] <= SceneCanvas.self.game.groundWidth)
				{
					leafPos[i + 3] = 0;
				} else
				{
					leafPos[i + 3] = (short) Math.abs(SceneCanvas.ran.nextInt()
							% SceneCanvas.self.game.groundHeight);
				}
			}

		}
		// 偏移坐标
		g.translate(-x, -y);
		for (int i = 0; i < leafPos.length; i += 6)
		{
			// 画单个粒子
			if (weatherType == WEATHER_LEAF)
			{
				leaf.paint(g, leafPos[i], leafPos[i + 1], leafPos[i + 2],
						leafPos[i + 3], false);
			} else if (weatherType == WEATHER_RAIN
					|| weatherType == WEATHER_THUNDERRAIN)
			{
				// Slot 0 is 0 or 1 here and picks the colour of the streak.
				if (leafPos[i] == 0)
				{
					g.setColor(0xffffff);
				} else if (leafPos[i] == 1)
				{
					g.setColor(0xb8b8b8);
				}
				g.drawLine(leafPos[i + 2], leafPos[i + 3], leafPos[i + 2] - 2,
						leafPos[i + 3] + 5);
			} else if (weatherType == WEATHER_DUST)
			{
				if (leafPos[i] == 0)
				{
					g.setColor(0x453f09);
					g.drawLine(leafPos[i + 2], leafPos[i + 3], leafPos[i + 2],
							leafPos[i + 3]);
				} else if (leafPos[i] == 1)
				{
					g.setColor(0xae9d0a);
					g.fillRect(leafPos[i + 2], leafPos[i + 3], 2, 2);
				}
			} else if (weatherType == WEATHER_SNOW)
			{
				// Slot 0 is 0 or 1 and chooses one of the two snow images loaded in initParticle.
				g.drawImage(snow[leafPos[i]], leafPos[i + 2], leafPos[i + 3],
						Graphics.HCENTER | Graphics.VCENTER);
			} else if (weatherType == WEATHER_CLOUD)
			{
				cloud.paint(g, 0, 0, leafPos[i + 2], leafPos[i + 3], false);
			}
		}
		g.translate(x, y);
	}

	private void flash(Graphics g)
	{
		currentTime = System.currentTimeMillis();
		// Three 100 ms white frames fall at flashSpace, flashSpace+200 and flashSpace+400 after
		// lastFlashTime; after flashSpace+500 the cycle restarts with a new 10 to 20 second gap.
		// While lastFlashTime is still 0, the first call only lands in the restart branch.
		if (currentTime - lastFlashTime > flashSpace
				&& currentTime - lastFlashTime < flashSpace + 100)
		{
			g.setColor(0xffffff);
			g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		} else if (currentTime - lastFlashTime >= flashSpace + 200
				&& currentTime - lastFlashTime < flashSpace + 300)
		{
			g.setColor(0xffffff);
			g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		} else if (currentTime - lastFlashTime >= flashSpace + 400
				&& currentTime - lastFlashTime < flashSpace + 500)
		{
			g.setColor(0xffffff);
			g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		} else if (currentTime - lastFlashTime >= flashSpace + 500)
		{
			lastFlashTime = currentTime;
			flashSpace = MyTools.getRandInt(10000, 20000);
		}

	}

	private void initParticle(int weatherType)
	{
		if (weatherType == WEATHER_LEAF)
		{
			leaf = new Av();
			leaf.readFile("/sys/kuye.av");
			leaf.loadImages(1);
		} else if (weatherType == WEATHER_THUNDERRAIN
				|| weatherType == WEATHER_RAIN || weatherType == WEATHER_DUST)
		{

		} else if (weatherType == WEATHER_SNOW)
		{
			snow = new Image[2];
			snow[0] = Pool.getImageFromPool("/sys/guangqiu1.png", 0);
			snow[1] = Pool.getImageFromPool("/sys/guangqiu2.png", 0);
		} else if (weatherType == WEATHER_CLOUD)
		{
			cloud = new Av();
			cloud.readFile("/sys/yun01.av");
			cloud.loadImages(1);
		}
		// The first random x and y set in the loop are replaced at the loop's end, once
		// beyondWidth is known.
		leafPos = new short[particleAmount * 6];
		for (int i = 0; i < leafPos.length; i += 6)
		{
			leafPos[i + 2] = (short) Math.abs(SceneCanvas.ran.nextInt()
					% SceneCanvas.self.game.groundWidth);
			leafPos[i + 3] = (short) Math.abs(SceneCanvas.ran.nextInt()
					% SceneCanvas.self.game.groundHeight);
			setParticleSpeed(i, weatherType);

			// beyondWidth comes only from the first particle's steps. For rain with height 320,
			// 320 / 10 * -3 = -96 gives 96, and the division runs before the multiplication.
			if (i == 0)
			{
				if (leafPos[i + 4] == 0)
				{
					beyondWidth = 0;
				} else if (leafPos[i + 5] == 0)
				{
					beyondWidth = CloudWidth;
				} else
				{
					beyondWidth = (short) Math.abs(SceneCanvas.self.height
							/ leafPos[i + 5] * leafPos[i + 4]);
					DebugCenter.println("超出长度 : " + beyondWidth);
				}
			}
			leafPos[i + 2] = (short) Math.abs(SceneCanvas.ran.nextInt()
					% (SceneCanvas.self.game.groundWidth + beyondWidth));
			leafPos[i + 3] = (short) Math.abs(SceneCanvas.ran.nextInt()
					% SceneCanvas.self.game.groundHeight);

		}
	}

	private void setParticleSpeed(int i, int weatherType)
	{
		if (weatherType == WEATHER_LEAF)
		{
			// Needs leaf already loaded, which initParticle does before calling this, so the
			// action index stays within leaf's action count.
			leafPos[i] = (short) Math.abs(SceneCanvas.ran.nextInt()
					% leaf.getActLength());
			leafPos[i + 1] = 0;
			leafPos[i + 4] = (short) MyTools.getRandInt(-3, -1);
			leafPos[i + 5] = (short) MyTools.getRandInt(1, 3);
		} else if (weatherType == WEATHER_RAIN
				|| weatherType == WEATHER_THUNDERRAIN)
		{
			leafPos[i] = (short) Math.abs(SceneCanvas.ran.nextInt() % 2);
			leafPos[i + 4] = -3;
			leafPos[i + 5] = 10;
		} else if (weatherType == WEATHER_DUST)
		{
			leafPos[i] = (short) Math.abs(SceneCanvas.ran.nextInt() % 2);
			leafPos[i + 4] = (short) MyTools.getRandInt(-10, -5);
			leafPos[i + 5] = 1;
		} else if (weatherType == WEATHER_SNOW)
		{
			leafPos[i] = (short) Math.abs(SceneCanvas.ran.nextInt() % 2);
			leafPos[i + 4] = (short) MyTools.getRandInt(-3, -1);
			leafPos[i + 5] = (short) MyTools.getRandInt(1, 3);
		} else if (weatherType == WEATHER_CLOUD)
		{
			// Clouds drift left one pixel per frame with no vertical motion, which drawParticle's
			// respawn relies on.
			leafPos[i + 4] = (short) (-1);
			leafPos[i + 5] = 0;
		}
	}

	public void changeTime(int timeType)
	{
		// Only stores timeType; paint reads it to add the night overlay.
		if (UI.SetWeather)
		{
			this.timeType = (byte) timeType;
			if (this.timeType != TIME_DAY)
			{

			} else
			{
			}
		}

	}

	// 改变天气
	public void changeWeather(int weatherType)
	{
		if (UI.SetWeather)
		{
			// Frees the current type's objects and nulls leafPos, so the next paint rebuilds
			// particles for the new type.
			if (this.weatherType == WEATHER_CLOUD)
			{
				particleAmount = 0;
				leafPos = null;
				cloud = null;
			} else if (this.weatherType == WEATHER_SNOW)
			{
				particleAmount = 0;
				leafPos = null;
				snow = null;
			} else if (this.weatherType == WEATHER_SUNSHINE)
			{
				sun = null;
			} else if (this.weatherType == WEATHER_RAIN
					|| this.weatherType == WEATHER_THUNDERRAIN)
			{
				particleAmount = 0;
				leafPos = null;
			} else if (this.weatherType == WEATHER_DUST)
			{
				particleAmount = 0;
				leafPos = null;
			} else if (this.weatherType == WEATHER_LEAF)
			{
				particleAmount = 0;
				leafPos = null;
				leaf = null;
			}
			this.weatherType = (byte) weatherType;
			if (this.weatherType == WEATHER_CLOUD)
			{
				// Counts scale with ground area. A 480 by 320 ground gives 3 clouds, 125 snow, 96
				// rain, 1536 dust or 24 leaves.
				particleAmount = (short) (SceneCanvas.self.game.groundWidth
						* SceneCanvas.self.game.groundHeight / 40000);
			} else if (this.weatherType == WEATHER_SNOW)
			{
				particleAmount = (short) (SceneCanvas.self.game.groundWidth
						* SceneCanvas.self.game.groundHeight / (35 * 35));
			} else if (this.weatherType == WEATHER_SUNSHINE)
			{
				sun = MyTools.loadAni(sun, "/sys/sunshine01.av");
				sun.setPosition(0, 0);
			} else if (this.weatherType == WEATHER_RAIN
					|| this.weatherType == WEATHER_THUNDERRAIN)
			{
				particleAmount = (short) (SceneCanvas.self.game.groundWidth
						* SceneCanvas.self.game.groundHeight / (40 * 40));
				if (this.weatherType == WEATHER_THUNDERRAIN)
				{
					// The first flash call while lastFlashTime is 0 replaces this value.
					flashSpace = MyTools.getRandInt(5000, 10000);
				}
			} else if (this.weatherType == WEATHER_DUST)
			{
				particleAmount = (short) (SceneCanvas.self.game.groundWidth
						* SceneCanvas.self.game.groundHeight / (10 * 10));
			} else if (this.weatherType == WEATHER_LEAF)
			{
				particleAmount = (short) (SceneCanvas.self.game.groundWidth
						* SceneCanvas.self.game.groundHeight / (80 * 80));
			}
		}
	}

	public void paint(Graphics g)
	{
		if (weatherType == WEATHER_CLOUD)
		{
			drawParticle(g, WEATHER_CLOUD);
		} else if (weatherType == WEATHER_SNOW)
		{
			drawParticle(g, WEATHER_SNOW);
		} else if (weatherType == WEATHER_SUNSHINE)
		{
			if (sun != null)
			{
				sun.paint(g);
				// The sun animation advances once every three thread steps, not every paint.
				if (SceneCanvas.self.threadStep % 3 == 0)
				{
					sun.nextFrame(true);
				}
			}
		} else if (weatherType == WEATHER_RAIN)
		{
			drawParticle(g, WEATHER_RAIN);
		} else if (weatherType == WEATHER_DUST)
		{
			drawParticle(g, WEATHER_DUST);
		} else if (weatherType == WEATHER_LEAF)
		{
			drawParticle(g, WEATHER_LEAF);
		} else if (weatherType == WEATHER_THUNDERRAIN)
		{
			// Thunder rain draws ordinary rain particles, then the flash on top.
			drawParticle(g, WEATHER_RAIN);
			flash(g);
		} else if (weatherType == WEATHER_DREAM)
		{
			// Uses the same dark fill call and arguments as the night overlay below.
			MyTools.fillRect(g, 0, 0, SceneCanvas.self.width,
					SceneCanvas.self.height, 0x1a1a18, 50);
		}
		if (timeType == TIME_DAY)
		{
		} else if (timeType == TIME_NIGHT)
		{
			MyTools.fillRect(g, 0, 0, SceneCanvas.self.width,
					SceneCanvas.self.height, 0x1a1a18, 50);
		}

	}

	/**
	 * Only x and y are kept, as the offset drawParticle subtracts before drawing.
	 */
	public void setWindow(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
	}

}
