/*
 * Runs the field-map part of the game, one frame at a time: run(g) moves the camera, checks chat,
 * treasure and event triggers, moves scripted sprites and NPCs, reads input, advances battle entry
 * and effects, and then calls paint. Two state bytes drive everything: state picks loading,
 * playing, chapter or ending, and gameState picks the active sub-screen while playing. Scene
 * loading goes start() → loading() → loadRes() → loadScene(), which rebuilds the map, event
 * manager, sprite layer, roles, boxes, camera focus and view window. Battles are armed by
 * gotoBattle, carried out by enterBattle on later frames, and closed by endBattle and returnScene.
 * Many one-shot effects (map animations, teleports, boss effects, sleep and blank screens) resume
 * the event script through eventManager.nextScript when they finish.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Team fields such as teamRoles, firstRoleIndex, overEvents, teamIds and doTasks come from
 * TeamData. Touch-button callbacks arrive through MyTouchListener. paint also reaches this object
 * as SceneCanvas.self.game for the gather icons, weather and movie, so those calls act on the same
 * fields.
 */
public final class Game extends TeamData implements MyTouchListener {

	/**
	 * Holds which sub-screen is live while state is STATE_GAMEING; both paint and keyPressed
	 * switch on it. Only GAME_WALK gets the camera, event checks and walking input in run.
	 */
	public static final byte GAME_WALK = 0, GAME_STATUS = 1, GAME_BATTLE = 2,
			GAME_SHOP = 3, GAME_UP_EQUIP = 4, GAME_SMS = 5;

	/**
	 * Holds the top-level phase: start sets STATE_LOADING, loading sets STATE_GAMEING,
	 * loadStartChapter sets STATE_CHAPTER, and paint draws STATE_ENDING through drawGameEnd;
	 * leaving an ending of type 1 sets STATE_NONE.
	 */
	public static final byte STATE_LOADING = 1, STATE_GAMEING = 2,
			STATE_ENDING = 3, STATE_CHAPTER = 4, STATE_NONE = 0;

	public byte state;

	public byte gameState;

	/**
	 * While sleeping is true, paint covers the screen in black and shows sleepStr until sleepTime
	 * milliseconds have passed since this start time. It then resumes the script with
	 * nextScript(0, 6) and sets sleepTime to 0, so whoever starts the next sleep must set the
	 * duration again.
	 */
	public long sleepStartTime;

	public boolean sleeping;

	public long sleepTime = 1500;

	public String sleepStr;

	/**
	 * Works like the sleep fields: the black screen with blankScreenStr stays up for
	 * blankScreenTime milliseconds from this start time, then the script resumes with
	 * nextScript(0, 7) and the duration is reset to 0.
	 */
	public long blankScreenStartTime;

	public boolean blankScreen;

	public long blankScreenTime = 1500;

	public String blankScreenStr;

	/**
	 * Number of pixels the ending text moves up on each even frame; a key press during the scroll
	 * raises it to 2.
	 */
	public byte storySpeed = 1;

	public int sceneBgCor;

	/**
	 * When true, the camera follows a custom target instead of the lead role: a fixed point
	 * (customFocusType 0, customFocusX/Y) or a sprite (type 1, focusSprite found by
	 * initFocusRoleId).
	 */
	public boolean customFocus;

	public byte customFocusType;

	public short customFocusX;

	public short customFocusY;

	public MyLayer focusSprite;

	public boolean inChatArea;

	public MySprite chatSprite;

	public Chat chatBoard;

	public Animate chatani;

	public Box treasureBox;

	public boolean inTreasureBoxArea;

	public String bBgPath;

	public String[] bBgAvImgPath;

	public short[][] bBgAvImgPos;

	short debugSceneIndex;

	/**
	 * Vertical paint offset for the map and sprite layers; run sets it to 4 on every fourth frame
	 * while cityShock is on and to 0 otherwise, which makes the city shake.
	 */
	private byte mapYOffset;

	public Map map;

	public SpriteLayer spriteLayer;

	public SystemPan systemPan;

	public EventManager eventManager;

	public MyLayerManager emotionLayer;

	public byte weatherChange;

	public Battle battle;

	public boolean storyEnd;

	public byte endingType;

	public byte endingNum;

	public String endingContent;

	public String[] endingContentArr;

	public Image endingBack;

	public int endingStrX;

	public int endingStrY;

	public Chapter chapter;

	public Shop shop;

	public SmsPan smsPan;

	public Loading loading;

	public FadeEffect fadeeffect;

	public boolean inChating = false;

	/**
	 * Map size in pixels, copied from the map in loadScene. Both the camera clamping and the clip
	 * size in locateWindow use it.
	 */
	public short groundWidth = 0;

	public short groundHeight = 0;

	public boolean openExternal = false;

	public Weather weather = new Weather();

	public boolean cityShock;

	public boolean isChapterChangeSence;

	public boolean doExecBattle;

	public MySprite sceneEnemySp;

	/**
	 * This array and sceneEnemys and sceneEnemyRnd grow in step, one row per type-0 line of the
	 * scene's enemy-area table, so index i in each refers to the same area.
	 */
	public short[][] sceneEnemyArea; // 可以出现敌人的区域

	public short[][] sceneEnemys;

	public short[][] sceneEnemyRnd;

	/**
	 * Reset to -1 whenever loadScene rebuilds the event manager.
	 */
	public byte sceneEnemyAreaIndex;

	/**
	 * Counted down on even frames while showBossFlash is set; each step above zero flips flashBoss
	 * visibility, and reaching zero removes the sprite.
	 */
	public byte bossFlashCounter;

	public boolean showBossFlash;

	public MySprite flashBoss;

	/**
	 * Turns on drawTeleport's disappear / focus / appear sequence; allowAppear must also be true
	 * before anything is drawn.
	 */
	public boolean teleport;

	public boolean appearIng;

	public Animate appearAni;

	public boolean disappearIng;

	public Animate disappearAni;

	public UpEquip upequip;

	public String lastSceneFilepath;

	public boolean sceneNameInfo;

	public Animate[] mapAniArr;

	/**
	 * Runs parallel to mapAniArr and holds how many more times each animation plays; a value of 1
	 * means the current pass is the last.
	 */
	public byte[] mapAniPlayCountArr;

	public Animate loadAni;

	/**
	 * For a teleport, indexes 1 and 2 are the target point used for camera focus and the appear
	 * animation. The loadAni path in paint uses it only when it holds exactly five values.
	 */
	public short[] loadSpriteData; // 传入加载NPC数据

	boolean isClearMapImage;

	/**
	 * Set by clearRes when a battle unloads the scene. The next loadScene then keeps the current
	 * eventManager and enemy areas and skips Scene.changeTeamPos, and resets this flag to false
	 * after it has used it.
	 */
	private boolean notLoadPlayPosition;

	public EcEffect eceBoss;

	public boolean inBattleLoading;

	public boolean allowAppear;

	/**
	 * Animation act ids of the take-off and landing animations; teamStand checks the lead role's
	 * current act against them.
	 */
	static final byte upFlyIndex = 8;

	static final byte downFlyIndex = 9;

	/**
	 * Used here only by debugPaint, which draws a numbered cross at each entry's x and y.
	 */
	static short[][] firstRolePosDir;

	static Image[] point;

	public static short[] xPos;

	public static short[] yPos;

	public boolean noDrawPoint;

	/**
	 * Shift that centres a map smaller than the screen. loadScene sets it to half the leftover
	 * space, e.g. a 240-wide screen and a 200-wide map give (240 - 200) >> 1 = 20, and to 0 when
	 * the map is at least as large.
	 */
	private short offSenceX = 0;

	private short offSenceY = 0;

	public static boolean inSky;

	public static byte[] xSpeed;

	public static byte[] ySpeed;

	static byte xMaxSpeed = 2;

	static byte yMaxSpeed = 1;

	public Movie movie = new Movie();

	public boolean showTitle = true;

	/**
	 * True while the take-off or landing animation plays. Walking is blocked during that time, and
	 * teamStand advances the animation until it ends and clears the flag.
	 */
	static boolean isChange = false;

	/**
	 * Flipped on every enterBattle call while the white-flash style of battle entry runs, so paint
	 * fills the screen white on alternate steps.
	 */
	private boolean fullwhite;

	/**
	 * Remaining flash steps before a battle starts; gotoBattle sets it to 5.
	 */
	private byte battleCounter;

	/**
	 * Explicit enemy ids for the coming battle; a non-null value makes enterBattle mark the battle
	 * as a boss battle and use the flash entry instead of the encounter animation.
	 */
	private short[] battleEnemys;

	public Animate battleAni;

	/**
	 * False while the camera is still scrolling toward a new custom focus. locateWindow sets it
	 * back to true once both axes settle and then resumes the teleport or the script.
	 */
	public boolean customFocusComplete = true;

	/**
	 * Blink timer for the free-scroll label: colorIndex flips after colorTimeCount has counted ten
	 * frames, so each colour shows for 11 calls.
	 */
	int colorTimeCount, colorIndex;

	/**
	 * The mouse fields hold the press and current or release points, mostly in map coordinates;
	 * debugPaint and pointerReleased turn them into a rectangle.
	 */
	int mouseStartX;

	int mouseStartY;

	int mouseEndX;

	int mouseEndY;

	private MyTouch myTouch;

	private MyTouchImageButton menuBut;

	private MyTouchImageButton mapBut;

	private MyTouchImageButton flyBut;

	private MyTouchImageButton smsBut;

	private Image menu_a;

	private Image fly_a;

	private Image map_a;

	private Image sms_a;

	short[] initFocusData;

	short initFocusRoleId;

	/**
	 * Three gather icons indexed by gatherEvent.type - 2, so event types 2, 3 and 4 map to slots
	 * 0, 1 and 2.
	 */
	private Animate[] gatherIcons;

	private boolean inGather;

	/**
	 * Fill of the gather bar from 0 to 100; stopPointer counts how long it has stayed at 100.
	 */
	private byte gatherPercent;

	private byte stopPointer;

	/**
	 * Increments added to gatherPercent as the action key stays held. loadRes fills it with 1, 2,
	 * 3, ... until the sum reaches 100: 1 + ... + 13 = 91, and adding 14 gives 105, so it holds
	 * the 14 values 1 to 14.
	 */
	public byte[] gatherSpeed;

	public byte gatherIndex;

	/**
	 * Top-left corner of the visible area in map pixels. The map, sprite layer, emotion layer and
	 * weather all receive it through setViewWindow or setWindow.
	 */
	private short windowX;

	private short windowY;

	/**
	 * Builds the touch buttons straight away, so SceneCanvas.self must already exist for its
	 * screen width.
	 */
	public Game() {
		initTouch();
	}

	/**
	 * Looks for an NPC within talking range of the lead role and records it in chatSprite and
	 * inChatArea. The early returns leave both fields as they were, so during auto-play, outside
	 * walking, or while the lead can cross events, the previous result remains.
	 */
	private void checkNpcChat() {
		if (eventManager != null && eventManager.inEventAutoPlay) {
			return;
		}
		if (gameState != Game.GAME_WALK) {
			return;
		}
		if (teamRoles[firstRoleIndex] == null)
			return;
		if (teamRoles[firstRoleIndex].canCrossEvent) {
			return;
		}
		chatSprite = null;
		chatSprite = getCanChatRole(teamRoles[firstRoleIndex]);
		boolean isTeamMember = false;
		// Followers share the sprite layer and can pass the NPC test in getCanChatRole, so a hit
		// on any team member is discarded.
		for (byte i = 0; teamRoles != null && i < teamRoles.length; i++) {
			if (chatSprite == teamRoles[i]) {
				isTeamMember = true;
			}
		}
		if (isTeamMember) {
			chatSprite = null;
		}
		if (chatSprite != null) {
			inChatArea = true;
		} else {
			inChatArea = false;
		}
	}

	/**
	 * Same guards as checkNpcChat; on a pass it stores the nearest closed box, or null, and sets
	 * inTreasureBoxArea to match.
	 */
	private void checkTreasureBox() {
		if (eventManager != null && eventManager.inEventAutoPlay) {
			return;
		}
		if (gameState != Game.GAME_WALK) {
			return;
		}
		if (teamRoles[firstRoleIndex] == null)
			return;
		if (teamRoles[firstRoleIndex].canCrossEvent) {
			return;
		}
		treasureBox = getTouchedTreasureBox(teamRoles[firstRoleIndex]);
		if (treasureBox != null) {
			inTreasureBoxArea = true;
		} else {
			inTreasureBoxArea = false;
		}
	}

	/**
	 * Each frame, calls actPlay on every character sprite (layer type 1) whose scripted action is
	 * still running.
	 */
	private void commandActPlay() {
		// ActPlay
		for (short i = 0; spriteLayer != null && spriteLayer.sprites != null
				&& i < spriteLayer.sprites.length; i++) {
			if (spriteLayer.sprites[i] != null
					&& spriteLayer.sprites[i].layerType == 1
					&& ((MySprite) spriteLayer.sprites[i]).inActPlaying) {
				((MySprite) spriteLayer.sprites[i]).actPlay();
			}
		}
	}

	/**
	 * Advances scripted walks for sprites on both the ground list and the flying list; sprites
	 * only take part while their inCommandWalk flag is set.
	 */
	private void commandWalk() {
		for (short i = 0; spriteLayer != null && spriteLayer.sprites != null
				&& i < spriteLayer.sprites.length; i++) {
			if (spriteLayer.sprites[i] != null
					&& spriteLayer.sprites[i].layerType == 1
					&& ((MySprite) spriteLayer.sprites[i]).inCommandWalk) {
				((MySprite) spriteLayer.sprites[i]).commandWalk();
			}
		}
		for (short i = 0; spriteLayer != null && spriteLayer.flySprites != null
				&& i < spriteLayer.flySprites.length; i++) {
			if (spriteLayer.flySprites[i] != null
					&& spriteLayer.flySprites[i].layerType == 1
					&& ((MySprite) spriteLayer.flySprites[i]).inCommandWalk) {
				((MySprite) spriteLayer.flySprites[i]).commandWalk();
			}
		}
	}

	/**
	 * Debug overlay shown only when Config.debug is on. Each pair of translate calls moves the
	 * origin into map coordinates (minus the window, plus the centring offset) and the matching
	 * pair undoes it, so the rest of paint keeps a screen origin.
	 */
	private void debugPaint(Graphics g) {
		try {
			if (Config.debug) {
				g.translate(-windowX, -windowY);
				g.translate(offSenceX, offSenceY);
				if (map != null) {
					map.paintBlock(g);
				}
				if (spriteLayer != null) {
					spriteLayer.paintBlock(g);
				}
				if (eventManager != null) {
					eventManager.paintEventBlock(g);
				}
				if (firstRolePosDir != null) {
					g.setColor(0x00ff00);
					for (int i = 0; i < firstRolePosDir.length; i++) {
						if (firstRolePosDir[i] != null) {
							g.drawLine(firstRolePosDir[i][0] - 10,
									firstRolePosDir[i][1],
									firstRolePosDir[i][0] + 10,
									firstRolePosDir[i][1]);
							g.drawLine(firstRolePosDir[i][0],
									firstRolePosDir[i][1] - 10,
									firstRolePosDir[i][0],
									firstRolePosDir[i][1] + 10);
							g.drawString(String.valueOf(i + 1),
									firstRolePosDir[i][0] + 1,
									firstRolePosDir[i][1] - 1,
									Graphics.BOTTOM | Graphics.LEFT);

						}
					}
				}

				if (sceneEnemyArea != null) {
					g.setColor(0x0000ff);
					for (int i = 0; i < sceneEnemyArea.length; i++) {
						if (sceneEnemyArea[i] == null)
							continue;
						g.drawRect(sceneEnemyArea[i][0], sceneEnemyArea[i][1],
								sceneEnemyArea[i][2], sceneEnemyArea[i][3]);
					}
				}
				g.translate(-offSenceX, -offSenceY);
				g.translate(windowX, windowY);

				g.setColor(0xffffff);
				// The press and drag points are put in order to get the top-left corner (x, y) and
				// the bottom-right corner (w, h). For example, start (50, 80) and end (20, 100)
				// give x 20, y 80, w 50, h 100, and the drawn rectangle is 30 by 20.
				int x = mouseStartX < mouseEndX ? mouseStartX : mouseEndX;
				int y = mouseStartY < mouseEndY ? mouseStartY : mouseEndY;
				int w = mouseEndX > mouseStartX ? mouseEndX : mouseStartX;
				int h = mouseEndY > mouseStartY ? mouseEndY : mouseStartY;

				g.translate(-windowX, -windowY);
				g.translate(offSenceX, offSenceY);
				g.drawRect(x, y, w - x, h - y);
				g.setColor(0x000000);
				// The label is drawn in black one pixel down and right, then in white at the true
				// spot, to give it a shadow.
				g.drawString("(" + x + "," + y + "," + (w - x) + ","
						+ (h - y) + ")", x + 1, h + 1, Graphics.LEFT
						| Graphics.TOP);
				g.setColor(0xffffff);
				g.drawString("(" + x + "," + y + "," + (w - x) + ","
						+ (h - y) + ")", x, h, Graphics.LEFT | Graphics.TOP);
				g.translate(-offSenceX, -offSenceY);
				g.translate(windowX, windowY);

				g.setColor(0x0000ff);
				String sceneNum = "场景" + GameData.sceneNum;

				g.drawString(sceneNum, SceneCanvas.self.width / 2,
						SceneCanvas.self.height / 2, Graphics.BOTTOM
								| Graphics.HCENTER);
				g.setColor(0xff0000);

				String phase = "阶段：" + GameData.phase;
				g.drawString(phase, 5, SceneCanvas.self.height / 2,
						Graphics.TOP | Graphics.LEFT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only in free-scroll map viewing: draws the event manager's entry and exit notes in map
	 * coordinates, then a centred blinking label whose text colour alternates through colorIndex.
	 */
	private void drawComeAndGoNote(Graphics g) {
		if (Config.freeScroll) {
			if (eventManager != null) {
				g.translate(offSenceX, offSenceY);
				g.translate(-windowX, -windowY);
				eventManager.paintComeAndGoNote(g);
				g.translate(windowX, windowY);
				g.translate(-offSenceX, -offSenceY);
			}
			int textColor = (colorIndex == 0 ? 0xF9963E : 0x000000);
			if (colorTimeCount < 10) {
				colorTimeCount++;
			} else {
				colorTimeCount = 0;
				colorIndex++;
				if (colorIndex >= 2) {
					colorIndex = 0;
				}
			}
			Tools.drawFontWithShadow(g, "查看地图中", SceneCanvas.self.width / 2,
					SceneCanvas.self.height / 2, 0xB51707, textColor,
					Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Draws the ending: an optional background at the top, and below it the text lines clipped to
	 * the space left over. While storyEnd is false, the text moves up by storySpeed every even
	 * frame. Once storyEnd is true, the return prompt is shown instead.
	 */
	private void drawGameEnd(Graphics g) {
		int topH = 0;
		int useH = SceneCanvas.self.height;
		if (endingBack != null) {
			g
					.drawImage(endingBack, SceneCanvas.self.width / 2, 0,
							Graphics.TOP | Graphics.HCENTER);
			topH = endingBack.getHeight();
			useH = SceneCanvas.self.height - endingBack.getHeight();
		}
		g.setClip(0, topH + 10, SceneCanvas.self.width, useH);

		for (int i = 0; endingContentArr != null && i < endingContentArr.length; i++) {
			g.setColor(0xffffff);
			g.drawString(endingContentArr[i], endingStrX, endingStrY + i
					* Tools.FONT_ROW_SPACE, Graphics.LEFT | Graphics.BOTTOM);
		}

		g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		if (!storyEnd) {
			if (SceneCanvas.self.threadStep % 2 == 0) {
				// Scrolling stops once the bottom of the last line rises above 10 pixels under the
				// background's bottom edge. With no background, topH is 0, so the text must move
				// fully above y = -10; storyEnd is then set and the lines are dropped.
				if (endingStrY + endingContentArr.length * Tools.FONT_ROW_SPACE > topH - 10) {
					endingStrY -= storySpeed;
				} else {
					storyEnd = true;
					endingContentArr = null;
				}
			}
		} else {
			Tools.drawFontWithShadow(g, "按任意键返回", SceneCanvas.self.width / 2,
					SceneCanvas.self.height - Tools.FONT_ROW_SPACE, 0xFFE951,
					0x212121, Graphics.HCENTER | Graphics.BOTTOM);
		}
	}

	/**
	 * Plays every queued map animation on even frames. On its last frame, an animation with a play
	 * count above 1 restarts from frame 0 and the count drops by one, so a count of 2 plays it
	 * twice; otherwise its slot is cleared and the script resumes with nextScript(2, 3).
	 */
	private void drawMapEffect(Graphics g) {
		boolean showAni = false;
		for (byte i = 0; mapAniArr != null && i < mapAniArr.length; i++) {
			if (mapAniArr[i] != null) {
				mapAniArr[i].paint(g);
				if (SceneCanvas.self.threadStep % 2 == 0) {
					if (mapAniArr[i].getFrame() < mapAniArr[i].getFrameLength() - 1) {
						mapAniArr[i].nextFrame(false);

					} else {
						if (mapAniPlayCountArr[i] > 1) {
							mapAniPlayCountArr[i]--;
							mapAniArr[i].setFrame(0);
						} else {
							mapAniArr[i].visible = false;
							mapAniArr[i] = null;
							eventManager.nextScript(2, 3);
						}
					}
				}
				showAni = true;
			}
		}
		// Once no slot holds an animation, both parallel arrays are dropped so that later frames
		// skip the loop.
		if (mapAniArr != null && !showAni) {
			mapAniPlayCountArr = null;
			mapAniArr = null;
		}
	}

	/**
	 * Shows the current scene name at the top left and, while an NPC is in talking range, that
	 * NPC's name at the top right. An empty name in either table draws nothing.
	 */
	private void drawSceneNameEtc(Graphics g) {
		short i = Scene.getSceneNumberIndex(GameData.sceneNum);
		if (i >= 0) {
			String sName = Scene.sceneName[i];

			if (!"".equals(sName)) {
				Tools.drawFontWithShadow(g, sName, 10, 10, 0xFFEB8B, 0xDB5A0C,
						Graphics.LEFT | Graphics.TOP);
			}
		}
		if (inChatArea && chatSprite != null) {
			short k = Role.getRoleNumberIndex(chatSprite.id);
			if (k >= 0) {
				String rName = Role.roleNames[k];
				if (!"".equals(rName)) {
					Tools.drawFontWithShadow(g, rName, SceneCanvas.self.width
							- 10, 10, 0x245E83, 0xE5F6FF, Graphics.RIGHT
							| Graphics.TOP);
				}
			}
		}
	}

	/**
	 * The teleport runs in steps. First the disappear animation plays; when it ends, the camera is
	 * pointed at the target from loadSpriteData and the appear animation is created there.
	 * locateWindow sets appearIng once the camera arrives. The appear animation then plays, and at
	 * its end appearSpriteOfTeleport places the sprite and the data is cleared.
	 */
	private void drawTeleport(Graphics g) {
		if (teleport) {
			// 传出画面
			if (allowAppear) {
				if (disappearIng && disappearAni != null) {

					disappearAni.paint(g);
					if (SceneCanvas.self.threadStep % 2 == 0) {

						if (disappearAni.getFrame() < disappearAni
								.getFrameLength() - 1) {

							disappearAni.nextFrame(false);
						} else {

							disappearIng = false;
							disappearAni = null;
							if (loadSpriteData != null) {

								customFocusX = loadSpriteData[1];
								customFocusY = loadSpriteData[2];
								customFocusType = 0;
								customFocusComplete = false;
								customFocus = true;

								appearAni = new Animate();
								appearAni.readFile("/sys/appear.av", "/sys/pics", 1);
								appearAni.setPosition(loadSpriteData[1],
										loadSpriteData[2]);
							}
						}
					}

				} else if (appearIng && appearAni != null) {
					appearAni.paint(g);
					if (SceneCanvas.self.threadStep % 2 == 0) {
						if (appearAni.getFrame() < appearAni
								.getFrameLength() - 1) {
							appearAni.nextFrame(false);
						} else {
							appearIng = false;
							appearAni = null;
							if (loadSpriteData != null) {
								eventManager.appearSpriteOfTeleport(
										loadSpriteData[0], loadSpriteData[1],
										loadSpriteData[2], loadSpriteData[3]);
								loadSpriteData = null;
							}
						}
					}
				} else {

					customFocusX = loadSpriteData[1];
					customFocusY = loadSpriteData[2];
					customFocusType = 0;
					customFocusComplete = false;
					customFocus = true;

				}
			}
		}
	}

	/**
	 * Called from run on even frames while doExecBattle is set. If battles keep the scene loaded
	 * and no explicit enemies were given, the encounter animation plays at the lead role until its
	 * last frame. Otherwise the screen flashes white for battleCounter calls (5 by default, so 10
	 * frames). Either way, it then tears the scene down and starts a new Battle in GAME_BATTLE.
	 */
	private void enterBattle() {
		if (doExecBattle) {
			boolean next = false;
			boolean isBossBattle = false;
			SceneCanvas.self.pressedKey = null;
			// Clearing pressedKey keeps a key held on the map from carrying over into the battle.
			if (!Config.unloadBeforeBattle && battleEnemys == null) {
				if (battleAni == null) {
					battleAni = new Animate();
					battleAni.readFile("/sys/yudi.av", "/sys/pics", 1);
					battleAni.setPosition(
							teamRoles[firstRoleIndex].xPosition,
							teamRoles[firstRoleIndex].yPosition);
				} else {
					battleAni.nextFrame(true);

					if (battleAni.getFrame() == battleAni.getFrameLength() - 1) {
						next = true;
					}
				}
			} else {

				fullwhite = !fullwhite;
				battleCounter--;
				if (battleCounter <= 0) {
					next = true;
				}
			}
			if (next) {
				doExecBattle = false;
				fullwhite = false;
				battleAni = null;
				battle = null;
				// isClearMapImage makes returnScene reload the map images later; clearRes only
				// frees resources when battles unload the scene.
				isClearMapImage = true;
				clearRes();
				if (Config.isClearPool) {
					Pool.clearAll();
				}
				Main.self.stopMusic();
				if (Config.moreSleep) {
					try {
						System.gc();
						Thread.sleep(200);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}
				battle = new Battle();
				battle.enemyIds = battleEnemys;
				if (battleEnemys != null) {
					isBossBattle = true;
				}

				if (isBossBattle) {

					battle.bossBattle = true;
				}
				gameState = GAME_BATTLE;
				battle.start();
				inBattleLoading = false;
			}
		}
	}

	/**
	 * 角色范围碰撞有NPC则对话
	 */
	private MySprite getCanChatRole(MySprite role) {
		try {
			short[] rectRole = role.getChatArea();
			for (short i = 0; rectRole != null && spriteLayer.sprites != null
					&& i < spriteLayer.sprites.length; i++) {
				if (spriteLayer.sprites[i] != null
						&& role != spriteLayer.sprites[i]
						&& spriteLayer.sprites[i].layerType == 1
						&& ((MySprite) spriteLayer.sprites[i]).spriteType == 2) {
					short[] rectBlock = spriteLayer.sprites[i].getBlock(1);
					if (rectBlock != null) {
						rectBlock[0] -= role.speed;
						rectBlock[1] -= role.speed;
						rectBlock[2] += 2 * role.speed;
						rectBlock[3] += 2 * role.speed;
						if (Tools.checkBoxInter(rectRole[0], rectRole[1],
								rectRole[2], rectRole[3], rectBlock[0],
								rectBlock[1], rectBlock[2], rectBlock[3])) {
							return (MySprite) spriteLayer.sprites[i];
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Resets the battle background, background overlays and scene music, then fills them from the
	 * Scene tables for GameData.sceneNum (not the parameter). A battle map number of 0 or less, or
	 * a scene missing from the table, leaves them null and the background colour black.
	 */
	private void getSceneData(int sceneNum) {
		try {
			sceneBgCor = 0x000000;
			bBgPath = null;
			bBgAvImgPath = null;
			bBgAvImgPos = null;
			GameData.gameMusic = null;

			short sceneIndex = Scene.getSceneNumberIndex(GameData.sceneNum);
			if (sceneIndex >= 0) {
				sceneBgCor = Scene.sceneBgCor[sceneIndex];
				if (GameData.allBattleMap != null
						&& Scene.battleBgNo != null
						&& Scene.battleBgNo[sceneIndex] > 0) {
					// battleBgNo is 1-based into allBattleMap. Column 1 is a comma list whose
					// first entry is the background path, and column 2 holds overlays unless it is
					// "-1" or "0".
					int pos = Scene.battleBgNo[sceneIndex] - 1;
					bBgPath = Tools.splitStr(GameData.allBattleMap[pos][1],
							",")[0];

					if (!GameData.allBattleMap[pos][2].equals("-1")
							&& !GameData.allBattleMap[pos][2].equals("0")) {
						// Overlays are "|"-separated entries of the form path,x,y; for example
						// "a.png,10,20|b.png,30,40" gives two paths with positions (10, 20) and
						// (30, 40).
						String[] avImgPrm = Tools.splitStr(
								GameData.allBattleMap[pos][2], "|");
						if (avImgPrm != null) {
							bBgAvImgPath = new String[avImgPrm.length];
							bBgAvImgPos = new short[avImgPrm.length][];
							for (int i = 0; i < avImgPrm.length; i++) {
								String[] val = Tools.splitStr(avImgPrm[i], ",");
								bBgAvImgPath[i] = val[0];
								bBgAvImgPos[i] = new short[2];
								bBgAvImgPos[i][0] = Tools.str2short(val[1]);
								bBgAvImgPos[i][1] = Tools.str2short(val[2]);
							}
						}
					}
				}
				if (GameData.allSceneMusic != null
						&& Scene.musicNo != null) {
					// musicNo is also 1-based into allSceneMusic.
					GameData.gameMusic = GameData.allSceneMusic[Scene.musicNo[sceneIndex] - 1];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 角色范围碰撞宝箱
	 */
	private Box getTouchedTreasureBox(MySprite role) {
		try {
			short[] rectRole = role.getChatArea();
			for (int i = 0; rectRole != null && spriteLayer.sprites != null
					&& i < spriteLayer.sprites.length; i++) {
				if (spriteLayer.sprites[i] != null
						&& role != spriteLayer.sprites[i]
						&& spriteLayer.sprites[i].layerType == 12) {
					short[] rectBlock = spriteLayer.sprites[i].getBlock(1);
					if (rectBlock != null) {
						rectBlock[0] -= role.speed;
						rectBlock[1] -= role.speed;
						rectBlock[2] += 2 * role.speed;
						rectBlock[3] += 2 * role.speed;
						if (Tools.checkBoxInter(rectRole[0], rectRole[1],
								rectRole[2], rectRole[3], rectBlock[0],
								rectBlock[1], rectBlock[2], rectBlock[3])) {

							if (((Box) spriteLayer.sprites[i]).state == 0) {
								return (Box) spriteLayer.sprites[i];
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Only arms the battle entry: inBattleLoading blocks input and key presses, and enterBattle
	 * performs the switch on later even frames. A null enemy list selects the encounter-animation
	 * path.
	 */
	private void gotoBattle(short[] enmeys) {
		inBattleLoading = true;
		battleEnemys = enmeys;
		battleCounter = 5;
		doExecBattle = true;
	}

	/**
	 * 设置锁定屏幕
	 */
	private void initFocus() {

		if (initFocusData != null) {
			byte focusType = (byte) initFocusData[0];
			if (focusType == 0) {
				customFocusX = initFocusData[1];
				customFocusY = initFocusData[2];
				customFocusType = 0;
			} else if (focusType == 1) {
				initFocusRoleId = initFocusData[1];
				customFocusType = 1;
			}
			customFocus = true;

			initFocusData = null;

		} else if (GameData.autoEventNo > 0) {
			if (EventManager.specialAutoEvents == null) {
				EventManager.readSpecialAutoEvents();
			}
			short focusType = EventManager.specialAutoEvents[GameData.autoEventNo - 1].focus[1];
			if (focusType == 0) {
				customFocusX = EventManager.specialAutoEvents[GameData.autoEventNo - 1].focus[2];
				customFocusY = EventManager.specialAutoEvents[GameData.autoEventNo - 1].focus[3];
				customFocusType = 0;
			} else if (focusType == 1) {
				initFocusRoleId = EventManager.specialAutoEvents[GameData.autoEventNo - 1].focus[2];
				customFocusType = 1;
			}
			customFocus = true;

		}

	}

	/**
	 * Places the menu, map, fly and message buttons in a row, spaced by the fly image's width plus
	 * 10. For example, a 240-wide screen and 40-pixel buttons give touchX 125 and x positions 25,
	 * 75, 125 and 175, at y = 40 / 2 + 10 = 30.
	 */
	private void initTouch() {
		menu_a = SceneCanvas.loadImage(null, "/touch/menu_a.png", -1, false);

		map_a = SceneCanvas.loadImage(null, "/touch/map_a.png", -1, false);

		fly_a = SceneCanvas.loadImage(null, "/touch/fly_a.png", -1, false);

		sms_a = SceneCanvas.loadImage(null, "/touch/sms_a.png", -1, false);

		int touchX = SceneCanvas.self.width / 2 + 5;
		int touchY = fly_a.getHeight() / 2 + 10;

		int menuX = touchX - (fly_a.getWidth() + 10) * 2;
		int mapX = touchX - (fly_a.getWidth() + 10);
		int flyX = touchX;
		int smsX = touchX + fly_a.getWidth() + 10;

		myTouch = new MyTouch();
		myTouch.setMyTouchListener(this);
		menuBut = new MyTouchImageButton(menuX, touchY, Graphics.TOP, menu_a,
				null);
		mapBut = new MyTouchImageButton(mapX, touchY, Graphics.TOP, map_a,
				null);
		flyBut = new MyTouchImageButton(flyX, touchY, Graphics.TOP, fly_a,
				null);
		smsBut = new MyTouchImageButton(smsX, touchY, Graphics.TOP, sms_a,
				null);
		myTouch.addButton(menuBut);
		myTouch.addButton(mapBut);
		myTouch.addButton(flyBut);
		myTouch.addButton(smsBut);
	}

	/**
	 * Moves the camera at once, with no scrolling, so that the focus target is centred, then
	 * clamps it to between 0 and the map size minus the screen size. A map smaller than the screen
	 * pins it at 0. For example, ground 800, screen 240 and role x 780 give 660, which is clamped
	 * to 560.
	 */
	private void initViewWindow() {
		// 搜索窗口
		if (customFocus) {
			if (customFocusType == 0) {

				windowX = (short) (customFocusX - SceneCanvas.self.width / 2);
				windowY = (short) (customFocusY - SceneCanvas.self.height / 2);
			} else if (customFocusType == 1) {

				focusSprite = getSprite(initFocusRoleId);
				if (focusSprite != null) {
					windowX = (short) (focusSprite.xPosition - SceneCanvas.self.width / 2);
					windowY = (short) (focusSprite.yPosition - SceneCanvas.self.height / 2);
				}
			}
		} else {
			if (teamRoles[firstRoleIndex] != null) {

				windowX = (short) (teamRoles[firstRoleIndex].xPosition - SceneCanvas.self.width / 2);
				windowY = (short) (teamRoles[firstRoleIndex].yPosition - SceneCanvas.self.height / 2);
			}
		}
		if (windowX < 0) {
			windowX = 0;
		} else if (windowX > groundWidth - SceneCanvas.self.width) {
			windowX = (short) (groundWidth - SceneCanvas.self.width);
			if (windowX < 0) {
				windowX = 0;
			}
		}
		if (windowY < 0) {
			windowY = 0;
		} else if (windowY > groundHeight - SceneCanvas.self.height) {
			windowY = (short) (groundHeight - SceneCanvas.self.height);
			if (windowY < 0) {
				windowY = 0;
			}
		}

		weather.setWindow(windowX, windowY, SceneCanvas.self.width,
				SceneCanvas.self.height);
	}

	/**
	 * Per-frame input for the field map. It ignores keys during battle entry, messages and fades.
	 * In free-scroll mode, keys 2, 5, 1 and 6 pan the window by freeScrollSpeed. Otherwise, while
	 * walking, it handles gathering and moves the lead role.
	 */
	private void input() {
		if (doExecBattle) {
			return;
		}
		if (inBattleLoading)
			return;
		if (SceneCanvas.self.showMeg) {
			return;
		}
		if (fadeeffect != null && fadeeffect.inFading()) {
			return;
		}
		if (Config.freeScroll) {
			// Each step is only taken while the window is still inside the map, so a step can
			// carry it up to one speed past the edge; the next call then snaps it back to that
			// edge.
			if (map.getMapWidth() >= SceneCanvas.self.width) {
				if (windowX > 0) {
					if (Tools.intArrContain(SceneCanvas.self.pressedKey, 2)) {
						windowX -= Config.freeScrollSpeed;
					}
				} else {
					windowX = 0;
				}
			}
			if (map.getMapWidth() >= SceneCanvas.self.width) {
				if (windowX < map.getMapWidth() - SceneCanvas.self.width) {
					if (Tools.intArrContain(SceneCanvas.self.pressedKey, 5)) {
						windowX += Config.freeScrollSpeed;
					}
				} else {
					windowX = (short) (map.getMapWidth() - SceneCanvas.self.width);
				}
			}
			if (map.getMapHeight() >= SceneCanvas.self.height) {
				if (windowY > 0) {
					if (Tools.intArrContain(SceneCanvas.self.pressedKey, 1)) {
						windowY -= Config.freeScrollSpeed;
					}
				} else {
					windowY = 0;
				}
			}
			if (map.getMapHeight() >= SceneCanvas.self.height) {
				if (windowY < map.getMapHeight() - SceneCanvas.self.height) {
					if (Tools.intArrContain(SceneCanvas.self.pressedKey, 6)) {
						windowY += Config.freeScrollSpeed;
					}
				} else {
					windowY = (short) (map.getMapHeight() - SceneCanvas.self.height);
				}
			}
			teamStand();

		} else {
			if (state != STATE_GAMEING) {
				return;
			}
			switch (gameState) {
			case GAME_WALK: {
				// Holding key 8 fills the gather bar. Each call adds gatherSpeed[gatherIndex], and
				// the index advances every third frame, so the fill speeds up 1, 2, 3, ... until
				// it reaches 100. It stays at 100 for six calls while stopPointer counts 0 to 5,
				// then drops to 0 and starts again.
				if (inGather || isChange) {
					if (Tools.intArrContain(SceneCanvas.self.pressedKey, 8)) {
						if (gatherIndex < gatherSpeed.length) {
							gatherPercent += gatherSpeed[gatherIndex];
						}
						if (gatherPercent > 100) {
							gatherPercent = 100;
						}
						if (gatherPercent == 100) {
							if (stopPointer == 5) {
								gatherPercent = 0;
								stopPointer = 0;
							} else {
								stopPointer++;
							}
						}
						if (gatherIndex < gatherSpeed.length
								&& gatherPercent != 100) {
							if (SceneCanvas.self.threadStep % 3 == 0) {
								gatherIndex++;
							}
						} else {
							gatherIndex = 0;
						}
					} else {
						// Releasing the key ends the gather. Only a bar at 90 or more rolls for a
						// reward, and the bar is emptied whatever the result.
						inGather = false;
						if (gatherPercent >= 90) {
							short[] gatherNums = Tools.splitStrToShortArr(
									eventManager.gatherEvent.script[0][0], ",");
							byte[] gatherProbabilitys = Tools
									.splitStrToByteArr(
											eventManager.gatherEvent.script[0][1],
											",");

							// One material from the event's comma list is chosen at random, and
							// its base chance is raised by the matching gather skill. For example,
							// chance 40 and skill 25 give 40 * 125 / 100 = 50, so the roll must be
							// below 50.
							int matIndex = SceneCanvas
									.getRandowmNumber(gatherNums.length - 1);
							int ran = SceneCanvas.getRandomNumber(0, 100);
							short matNum = 0;
							short expLv = 0;

							if (eventManager.gatherEvent.type == 2) {

								expLv = DigExp;

							} else if (eventManager.gatherEvent.type == 3) {

								expLv = HuntingExp;

							} else if (eventManager.gatherEvent.type == 4) {

								expLv = GatherExp;

							}

							DebugCenter.println("收集的目标材料："
									+ gatherNums[matIndex]);
							DebugCenter.println("收集材料原始几率："
									+ gatherProbabilitys[matIndex]);
							DebugCenter.println("受影响后的几率："
									+ (gatherProbabilitys[matIndex]
											* (expLv + 100) / 100));
							DebugCenter.println("随机数：" + ran);
							if (ran < gatherProbabilitys[matIndex]
									* (expLv + 100) / 100) {

								matNum = gatherNums[matIndex];

							}
							StringBuffer sb = new StringBuffer();

							if (matNum > 0) {
								short matIndex1 = Mat
										.getMatNumberIndex(matNum);

								sb.append("获得" + Mat.matNames[matIndex1]);

								Mat.addMat(matNum, (byte) 1);

								DebugCenter.println("此物品经验上限："
										+ Mat.matTypeData[matIndex1]);

								// The matching skill goes up by one only while it is below the
								// material's limit in Mat.matTypeData, so skill stops growing on
								// low-level materials.
								if (expLv < Mat.matTypeData[matIndex1]) {
									if (eventManager.gatherEvent.type == 2) {
										DigExp++;
										sb.append("，挖矿经验+1");
									} else if (eventManager.gatherEvent.type == 3) {
										HuntingExp++;
										sb.append("，打猎经验+1");
									} else if (eventManager.gatherEvent.type == 4) {
										GatherExp++;
										sb.append("，采集经验+1");
									}
								}

							} else {
								sb.append("没有收获");
							}

							SceneCanvas.self.showPromptMeg(sb.toString(), 500);

						}
						gatherPercent = 0;
					}
					teamStand();
					return;
				}
				// Walking is refused during event auto-play, scripted walks, camera focus moves,
				// take-off or landing, and message display. The action key and idle paths still
				// run so the team can stand.
				boolean canWalk = true;
				if ((eventManager != null && eventManager.inEventAutoPlay)
						|| teamRoles[firstRoleIndex].inCommandWalk
						|| customFocus
						|| !customFocusComplete
						|| isChange
						|| SceneCanvas.self.showMeg) {

					canWalk = false;
				}

				// Direction codes come from the key: key 2 gives 2 (left), 5 gives 3 (right), 1
				// gives 1 (up) and 6 gives 0 (down). stopChatSprite uses the same codes to turn
				// NPCs.
				if (Tools.intArrContain(SceneCanvas.self.pressedKey, 2)
						&& canWalk) {
					teamRoles[firstRoleIndex].changeDirect(2);
					teamRoles[firstRoleIndex].move();

				} else if (Tools.intArrContain(SceneCanvas.self.pressedKey, 5)
						&& canWalk) {
					teamRoles[firstRoleIndex].changeDirect(3);
					teamRoles[firstRoleIndex].move();

				} else if (Tools.intArrContain(SceneCanvas.self.pressedKey, 1)
						&& canWalk) {
					teamRoles[firstRoleIndex].changeDirect(1);
					teamRoles[firstRoleIndex].move();

				} else if (Tools.intArrContain(SceneCanvas.self.pressedKey, 6)
						&& canWalk) {
					teamRoles[firstRoleIndex].changeDirect(0);
					teamRoles[firstRoleIndex].move();

				} else if (Tools.intArrContain(SceneCanvas.self.pressedKey, 8)) {
					// The action key only starts a gather inside a gather area, and only resets
					// the bar when no gather is already under way.
					if (eventManager.inGatherArea) {
						if (!inGather) {
							gatherPercent = 0;
							gatherIndex = 0;
							stopPointer = 0;
							inGather = true;
						}
					}
					canWalk = teamRoles[firstRoleIndex].inCommandWalk ? false
							: true;
					if (canWalk) {
						teamStand();
					}
				} else {
					canWalk = teamRoles[firstRoleIndex].inCommandWalk ? false
							: true;
					if (canWalk) {
						teamStand();
					}
				}
			}
				break;
			}
		}
	}

	/**
	 * Prepares a scene load and reports progress to the loading screen. It stops music that
	 * differs from the new scene's track. A new game reads starting data and then picks the start
	 * scene from either the default auto event or the default scene, whose entries from index 2
	 * become initFocusData; a continued game loads its save slot. It then builds the shared gather
	 * assets once and calls loadScene.
	 */
	private void loadRes() {
		try {

			if (Main.musicMaster != null
					&& Main.musicMaster.musicURL != null
					&& GameData.gameMusic != null
					&& !Main.musicMaster.musicURL.endsWith(GameData.gameMusic)) {
				Main.self.stopMusic();
			}
			loading.loadingPercent = 8;

			if (Main.self.isnewGame) {
				// 写入人物初始数据
				Team.readNewGameData();

				if (!isChapterChangeSence && GameData.defaultScene != null) {

					GameData.sceneNum = GameData.defaultScene[0];
				}

				if (GameData.defaultAutoEvent > 0) {
					GameData.autoEventNo = GameData.defaultAutoEvent;
					if (EventManager.specialAutoEvents == null) {
						EventManager.readSpecialAutoEvents();
					}
					// For the default auto event, the scene comes from the event's focus[0], and
					// loadAutoEventScene makes loadTeamRoles skip placing the team.
					GameData.sceneNum = EventManager.specialAutoEvents[GameData.autoEventNo - 1].focus[0];
					EventManager.loadAutoEventScene = true;
					GameData.defaultAutoEvent = 0;
				} else if (GameData.defaultScene != null
						&& GameData.defaultScene.length >= 3) {
					for (byte i = 2; i < GameData.defaultScene.length; i++) {
						initFocusData = Tools.addToShortArr(initFocusData,
								GameData.defaultScene[i]);
					}
				}

				Main.self.isnewGame = false;
			} else if (Main.self.iscontinueGame) {
				// 导入数据
				Team.continueGame(Main.self.loadIndex);
				Main.self.iscontinueGame = false;
			}
			// 加载图组动画
			getSceneData(GameData.sceneNum);
			if (gatherIcons == null) {
				gatherIcons = new Animate[3];
				gatherIcons[0] = new Animate();
				gatherIcons[0].av = Pool.getAvFromPool("/av/caikuang.av",
						"/av/pics/", 0);
				gatherIcons[1] = new Animate();
				gatherIcons[1].av = Pool.getAvFromPool("/av/dalie.av",
						"/av/pics/", 0);
				gatherIcons[2] = new Animate();
				gatherIcons[2].av = Pool.getAvFromPool("/av/caiji.av",
						"/av/pics/", 0);
			}
			// gatherSpeed is built only once and kept across scene loads.
			if (gatherSpeed == null) {
				byte maxGatherIndex = 0;
				byte index = 1;
				stopPointer = 0;
				while (maxGatherIndex < 100) {
					gatherSpeed = Tools.addToByteArr(gatherSpeed, index);
					maxGatherIndex += index;
					index++;
				}
			}
			loading.loadingPercent = 20;

			loadScene();
			isChapterChangeSence = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the scene in a fixed order. Old resources are freed first; the map comes before the
	 * centring offsets that need its size; sprites are added before NPC walking, focus and task
	 * signs look them up; and initFocus runs before initViewWindow, which reads its result. It
	 * ends with music, a fade-in, a random weather pick and the scene-name prompt.
	 */
	private void loadScene() {
		try {
			clearResource();

			customFocus = false;
			focusSprite = null;
			if (GameData.emotions != null) {
				if (chatani == null) {
					chatani = new Animate();
					chatani.readFile("/emotion/em.av", "/emotion/pics", 0);
					chatani.visible = false;
				}
			}

			windowX = 0;
			windowY = 0;
			DebugCenter.println("开始载入");

			short index = Scene.getSceneNumberIndex(GameData.sceneNum);
			if (index >= 0) {

				String sceneFilepath = "/map/" + Scene.sceneFilepath[index];

				if (map == null) {

					map = new Map();
				} else {
					map.clear();

					if (Config.moreSleep) {
						try {
							System.gc();
							Thread.sleep(200);
						} catch (InterruptedException e) {

							e.printStackTrace();
						}
					}
				}

				map.readFile(sceneFilepath);

				map.loadImages("/map/pics");

				lastSceneFilepath = Scene.sceneFilepath[index];

				loading.loadingPercent = 40;

				groundWidth = (short) map.getMapWidth();
				groundHeight = (short) map.getMapHeight();

				offSenceX = 0;
				if (groundWidth < SceneCanvas.self.width) {
					offSenceX = (short) ((SceneCanvas.self.width - groundWidth) >> 1);
				}

				offSenceY = 0;
				if (groundHeight < SceneCanvas.self.height) {
					offSenceY = (short) ((SceneCanvas.self.height - groundHeight) >> 1);
				}

				// After a battle that unloaded the scene, the existing event manager and enemy
				// areas are kept; otherwise the scene's event and scene-change files are read
				// again and the enemy-area arrays are cleared, to be refilled by loadSceneRoles.
				if (!notLoadPlayPosition) {
					eventManager = new EventManager();

					eventManager.readFile("/bin/s" + GameData.sceneNum
							+ "e.txt", GameData.phase);
					eventManager.readSceneChangeFile(GameData.sceneNum);

					sceneEnemyArea = null;
					sceneEnemys = null;
					sceneEnemyRnd = null;
					sceneEnemyAreaIndex = -1;

				}
				loading.loadingPercent = 60;

				spriteLayer = new SpriteLayer();

				// An empty building name means the scene has no buildings. Otherwise the finished
				// events and phase are handed over first, before the building file is read.
				if (!"".equals(Scene.sceneBuilding[index])) {

					spriteLayer.setFinishedEvent(overEvents);
					spriteLayer.setCurrentPhase(GameData.phase);

					if (Config.useImgColorTable) {
						// With palette swapping on, the listed building image is passed with
						// colour table 1; scenes 0x10, 0x1f and 0x3a also pass a scene-specific
						// second table, and other scenes pass null.
						String[] changeSprites = { "fangzi01.gf" };

						int[][] colorTable1 = { { 0xF9DE72, 0xF7C95A, 0xF4A431,
								0xDC9630, 0xC27D1A, 0x8E5313, 0x462C11 } };
						int[][] colorTable2 = null;

						if (GameData.sceneNum == 0x10 || GameData.sceneNum == 0x1f) {

							colorTable2 = new int[][] { { 0x9EEEFF, 0x73E7FF,
									0x48CEEE, 0x3BBCDF, 0x279DC3, 0x066C8F,
									0x013543 } };
						} else if (GameData.sceneNum == 0x3a) {

							colorTable2 = new int[][] { { 0xFFEF72, 0xFFE815,
									0xEED601, 0xE3CB01, 0xCEB401, 0x9D8501,
									0x564701 } };
						}

						spriteLayer.getBuildingFromDatFile("/building/"
								+ Scene.sceneBuilding[index]
								+ ".dat", "/sprite/", "/sprite/pics", null,
								null, changeSprites, colorTable1,
								colorTable2, -1, 0);
					} else {
						spriteLayer
								.getBuildingFromDatFile("/building/"
										+ Scene.sceneBuilding[index]
										+ ".dat", "/sprite/", "/sprite/pics");
					}

				}

				loading.loadingPercent = 70;

				MySprite[] roles = loadSceneRoles();

				DebugCenter.println("场景人员数量:" + (roles == null ? 0 : roles.length));
				for (short i = 0; roles != null && i < roles.length; i++) {
					spriteLayer.addSprite(roles[i]);
				}

				// setTeamRoles is called after the NPCs and team members have been added, and
				// before the boxes are.
				spriteLayer.setTeamRoles(teamRoles);

				Box[] boxs = loadSceneBox();
				for (short i = 0; boxs != null && i < boxs.length; i++) {
					spriteLayer.addSprite(boxs[i]);
				}

				loading.loadingPercent = 90;

				startAllNpcAutoWalk();
				initFocus();
				initViewWindow();

				boolean isEmResources = false;

				if (GameData.emotions != null) {

					isEmResources = true;
				}

				if (isEmResources) {
					emotionLayer = new MyLayerManager();
				}
				// nextRolePos is set back to -1 once the team has been placed for this scene.
				Scene.nextRolePos = -1;
				updataBonusTask();

				// Signs are refreshed for held tasks as well as for ones that can be accepted, so
				// every task-giving NPC shows its current state.
				for (short i = 0; doTasks != null && i < doTasks.length; i++) {
					updataTaskSign(doTasks[i].number);
				}

				if ((Main.musicMaster != null
						&& Main.musicMaster.musicURL != null
						&& GameData.gameMusic != null && !Main.musicMaster.musicURL
						.endsWith(GameData.gameMusic))
						|| Main.musicMaster == null) {
					Main.self.playMusic(GameData.gameMusic, -1,
							Config.musicVolumn);
				}
				setFadeEffect((byte) 0);
				if (Config.moreSleep) {
					try {
						System.gc();
						Thread.sleep(200);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}

				notLoadPlayPosition = false;
				// Weather is one random entry from the scene's list, or 0 when the scene has none;
				// it is only applied when UI.SetWeather is on.
				if (Scene.sceneWeather[index] != null) {
					byte pos = (byte) MyTools.getRandInt(0,
							Scene.sceneWeather[index].length - 1);
					weatherChange = Scene.sceneWeather[index][pos];

				} else {
					weatherChange = 0;
				}
				if (UI.SetWeather) {
					SceneCanvas.self.game.weather.changeWeather(weatherChange);
				}
				DebugCenter.println("当前天气 ： " + Weather.weatherStr[weather.weatherType]);
				loading.loadingPercent = 100;

				sceneNameInfo = true;
				DebugCenter.println("载入完毕");
				if (Config.isClearPool) {
					Pool.clearAll();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取宝箱信息
	 */
	private Box[] loadSceneBox() {
		Box[] boxArr = null;
		// 读取宝箱数据
		Box.readBoxData();
		if (Box.boxSceneNo == null) {
			return null;
		}
		Vector vtBox = new Vector();
		for (short i = 0; i < Box.boxSceneNo.length; i++) {
			if (Box.boxSceneNo[i] != GameData.sceneNum) {
				continue;
			}
			byte[] phase = null;
			if (Box.boxPhases != null) {
				phase = Box.boxPhases[i];
			}

			if (phase != null && phase.length == 1 && phase[0] == 0) {
				phase = null;
			}
			boolean isPhaseOK = true;
			if (phase != null && !Tools.intArrContain(phase, GameData.phase)) {

				isPhaseOK = false;
			}

			int[] preEvent = null;
			if (Box.boxPreEvent != null) {
				preEvent = Box.boxPreEvent[i];
			}

			if (preEvent != null && preEvent.length == 1 && preEvent[0] == 0) {
				preEvent = null;
			}
			if (isPhaseOK && preEvent != null) {
				for (int j = 0; j < preEvent.length; j++) {
					if (!Tools.intArrContain(overEvents, preEvent[j])) {
						isPhaseOK = false;
						break;
					}
				}
			}
			if (!isPhaseOK) {
				continue;
			}

			short boxId = Box.boxId[i];
			byte boxType = Box.boxType[i];
			short[] boxPos = Box.boxPos[i];
			boolean boxVisible = Box.boxVisible[i] == 1;

			short gold = 0;
			short[][] boxItems = null;
			short[][] boxEquips = null;
			short[][] boxMats = null;
			for (byte j = 0; j < Box.boxContent[i].length; j++) {
				if (Box.boxContent[i][j][0] == 1) {
					gold = Box.boxContent[i][j][1];
				} else if (Box.boxContent[i][j][0] == 2) {
					boxItems = Tools.addToShortArr2(boxItems,
							new short[] { Box.boxContent[i][j][1],
									Box.boxContent[i][j][2] });
				} else if (Box.boxContent[i][j][0] == 3) {
					boxEquips = Tools.addToShortArr2(boxEquips,
							new short[] { Box.boxContent[i][j][1],
									Box.boxContent[i][j][2] });
				} else if (Box.boxContent[i][j][0] == 4) {
					boxMats = Tools.addToShortArr2(boxMats,
							new short[] { Box.boxContent[i][j][1],
									Box.boxContent[i][j][2] });
				}
			}
			// Visible boxes use the box01 or box02 animation according to box type, while hidden
			// ones get a plain 16 by 16 box.
			Box box;
			if (boxVisible) {
				String boxImg = null;
				if (boxType == 0) {
					boxImg = "/sys/box01.av";
				} else if (boxType == 1) {
					boxImg = "/sys/box02.av";
				}

				if (boxImg.endsWith("av")) {
					Animate boxAni = new Animate();
					boxAni.readFile(boxImg, "/sys/pics", 0);
					box = new Box(boxAni);
				} else {
					box = new Box(Pool.getImageFromPool(boxImg, 0));
				}
			} else {
				box = new Box(16, 16);
			}

			box.type = boxType;
			box.visible = boxVisible;
			box.id = boxId;
			// A box whose id is already in openedBoxs is created in state 1 with no contents;
			// getTouchedTreasureBox then ignores it.
			if (Tools.intArrContain(openedBoxs, boxId)) {
				box.setState(1);
			} else {
				box.setState(0);

				box.money = gold;
				box.items = boxItems;
				box.equips = boxEquips;
				box.mats = boxMats;
			}

			box.setPosition(boxPos[0], boxPos[1]);
			// Layer type 12 is how getTouchedTreasureBox tells boxes apart from other sprites.
			box.layerType = 12;
			vtBox.addElement(box);
		}

		if (vtBox.size() > 0) {
			boxArr = new Box[vtBox.size()];
			vtBox.copyInto(boxArr);
		}
		return boxArr;
	}

	/**
	 * 读取角色信息
	 */
	private MySprite[] loadSceneRoles() {
		Vector vtRole = new Vector();
		vtRole = loadTeamRoles(vtRole);

		String rs = Tools.readUTFFile("/bin/s" + GameData.sceneNum + "r.txt");
		short[] roleNos = Tools.getShortArrProperty(rs, "roles");
		// Each role's block holds numbered groups. The first group whose phase and prerequisite
		// events both pass supplies the position [x, y, direction] and walk data [flag, speed].
		// autoPlay and the movement range are read from the role block itself, not from the group.
		for (byte i = 0; roleNos != null && i < roleNos.length; i++) {
			String roleData = Tools.getSubString(rs, "role" + roleNos[i] + ":",
					"role" + roleNos[i] + "End");
			if (roleData == null) {
				continue;
			}
			short id = roleNos[i];
			boolean isCanload = false;
			short[] orgPos = null;
			byte[] walk = new byte[] { -1 };
			byte autoPlay = 0;

			short[] nextStartRole = null;
			final byte amount = Tools.getByteProperty(roleData, "amount");
			for (byte j = 0; j < amount; j++) {
				String roleGroup = Tools.getSubString(roleData,
						"group" + (j + 1) + ":", "group" + (j + 1) + "End");
				if (roleGroup == null) {
					continue;
				}
				short[] phase = EventManager.getShortArrPropertyEx(roleGroup,
						"phase");
				int[] preEvent = Tools.getIntArrProperty(roleGroup, "preEvent");

				if (phase != null && phase.length == 1 && phase[0] == 0) {
					phase = null;
				}
				boolean isPhaseOK = true;
				if (phase != null && !Tools.intArrContain(phase, GameData.phase)) {

					isPhaseOK = false;
				}

				if (preEvent != null && preEvent.length == 1 && preEvent[0] == 0) {
					preEvent = null;
				}
				if (isPhaseOK && preEvent != null) {
					for (int para = 0; para < preEvent.length; para++) {
						if (!Tools.intArrContain(overEvents, preEvent[para])) {
							isPhaseOK = false;
							break;
						}
					}
				}
				if (isPhaseOK) {

					isCanload = true;
					orgPos = Tools.getShortArrProperty(roleGroup, "pos");
					byte[] walkArr = Tools.getByteArrProperty(roleGroup, "walk");
					if (walkArr != null) {
						walk = walkArr;
					}

					autoPlay = Tools.getByteProperty(roleData, "autoPlay");

					nextStartRole = Tools.getShortArrProperty(roleData, "range");

					break;
				}
			}

			if (!isCanload) {
				continue;
			}
			// Team members are already in the list, and killed bosses must not come back, so both
			// are skipped.
			if (Tools.intArrContain(teamIds, id)) {
				continue;
			}
			if (Tools.intArrContain(killedBossRoleId, id)) {
				continue;
			}
			MySprite role = null;
			/**
			 * 贴图或图组
			 */
			short k = Role.getRoleNumberIndex(id);
			if (k >= 0) {
				String body = Role.roleBodys[k];
				if (body == null) {
					continue;
				}

				// A body name without a slash is looked up under /role/; a full path takes its
				// image folder from the same directory plus "pics".
				if (body.toLowerCase().endsWith(".av")) {
					Animate roleAni = new Animate();
					if (body != null && body.indexOf("/") < 0) {
						roleAni.readFile("/role/" + body, "/role/pics", 1);
					} else {
						String filepath = body.substring(0, body
								.lastIndexOf('/') + 1);
						roleAni.readFile(body, filepath + "pics", 1);
					}

					role = new MySprite(roleAni);
				} else {
					if (body != null && body.indexOf("/") < 0) {
						body = "/role/" + body;
					}
					role = new MySprite(Pool.getImageFromPool(body));
				}
				role.id = id;
				role.layerType = 1;
				role.spriteType = 2;

				role.name = Role.roleNames[k];
				role.setPosition(orgPos[0], orgPos[1]);
				role.changeDirect(orgPos[2]);
				if (walk[0] == 1) {
					role.canMove = true;
					role.range = nextStartRole;
				} else {
					role.canMove = false;
				}

				role.autoPlay = autoPlay == 1;
				// A saved act in GameData.spriteAct replaces the default animation act for a role
				// with that id.
				for (int j = 0; GameData.spriteAct != null
						&& j < GameData.spriteAct.length; j++) {
					if (GameData.spriteAct[j] == null) {
						continue;
					}
					if (GameData.spriteAct[j][0] == id) {
						role.ani.setAct(GameData.spriteAct[j][1]);
						break;
					}
				}
				// The default speed is 2; a second walk value overrides it.
				role.speed = 2;
				if (walk.length > 1) {
					role.speed = walk[1];
				}

				role.canCrossBlock = false;
				vtRole.addElement(role);
			}
		}
		String sa = Tools.readUTFFile("/bin/enemyarea.txt");
		String[][] allSa = Tools.getStrLineArrEx2(sa, "scene"
				+ GameData.sceneNum + ":", "scene" + GameData.sceneNum + "End",
				null, "\t");
		for (byte i = 0; allSa != null && i < allSa.length; i++) {

			byte sType = Tools.str2byte(allSa[i][0]);
			byte mType = Tools.str2byte(allSa[i][1]); // 明雷
			short[] enemynums = Tools.splitStrToShortArr(allSa[i][2], ",");
			short[] enemynumRnd = Tools.splitStrToShortArr(allSa[i][3], ",");
			if (enemynumRnd != null && enemynumRnd.length == 1
					&& enemynumRnd[0] == 0) {
				enemynumRnd = null;
			}
			short[] area = Tools.splitStrToShortArr(allSa[i][4], ",");
			// Type 0 lines only record an invisible encounter area with its enemy list and random
			// list. Other lines create a visible enemy unit, but only for unit type 1, and only if
			// it passes the phase and event filters.
			if (sType == 0) {
				sceneEnemys = Tools.addToShortArr2(sceneEnemys, enemynums);
				sceneEnemyRnd = Tools.addToShortArr2(sceneEnemyRnd,
						enemynumRnd);
				sceneEnemyArea = Tools.addToShortArr2(sceneEnemyArea, area);
			} else {
				String unitImg = null;
				if (mType == 1) {

					unitImg = "/sys/mingguai.av";
				}
				if (unitImg == null) {
					continue;
				}

				byte direct = Tools.str2byte(allSa[i][5]);
				short[] phase = Tools.splitStrToShortArr(
						allSa[i][6], ",");
				if ((phase != null && phase.length == 1 && phase[0] == 0)) {
					phase = null;
				}
				boolean isPass = true;

				if (phase != null
						&& !Tools.intArrContain(phase, GameData.phase)) {

					isPass = false;
				}
				int[] events = Tools.splitStrToIntArr(
						allSa[i][7], ",");
				if (events != null && events.length == 1 && events[0] == 0) {
					events = null;
				}

				if (isPass && events != null) {
					for (int j = 0; j < events.length; j++) {
						if (!Tools.intArrContain(overEvents, events[j])) {
							isPass = false;
							break;
						}
					}

				}
				if (!isPass) {
					continue;
				}
				// The unit starts at the centre of its area and remembers that spot; for example,
				// area (100, 40, 60, 20) gives (130, 50). Its id is the line index plus 1, and its
				// movement range is the whole area.
				short[] pos = new short[] { (short) (area[0] + area[2] / 2),
						(short) (area[1] + area[3] / 2) };
				Animate unitAni = new Animate();
				unitAni.readFile(unitImg, "/sys/pics", 1);
				MySprite unit = new MySprite(unitAni);
				unit.id = (short) (i + 1);
				unit.layerType = 1;
				unit.spriteType = 3;
				unit.setPosition(pos[0], pos[1]);
				unit.srcPos = new short[] { pos[0], pos[1] };
				unit.changeDirect((byte) (Math.abs(SceneCanvas.ran.nextInt()) % 4));
				unit.speed = 1;
				unit.canCrossBlock = false;
				unit.range = area;
				unit.canMove = direct == 1;
				unit.enemyNums = enemynums;
				unit.enemyRnd = enemynumRnd;
				vtRole.addElement(unit);
			}
		}

		MySprite[] roles = null;
		if (vtRole.size() > 0) {
			roles = new MySprite[vtRole.size()];
			vtRole.copyInto(roles);
		}
		return roles;
	}

	/**
	 * Puts the team in place and adds it to the list: it repositions the team unless reusing the
	 * pre-battle positions, then gives the lead its flying or ground body. A scene loaded for an
	 * auto event adds no team members and only clears that one-shot flag.
	 */
	private Vector loadTeamRoles(Vector vtRole) {
		if (!EventManager.loadAutoEventScene) {
			if (!notLoadPlayPosition) {
				Scene.changeTeamPos();
			}

			if (inSky) {
				if (inSky) {
					teamRoles[firstRoleIndex].inSky = true;
				}

				teamRoles[firstRoleIndex].startFly(
						teamRoles[firstRoleIndex].xPosition,
						teamRoles[firstRoleIndex].yPosition,
						teamRoles[firstRoleIndex].currentDirect);
			} else {
				changeBody(teamRoles[firstRoleIndex].xPosition,
						teamRoles[firstRoleIndex].yPosition,
						teamRoles[firstRoleIndex].currentDirect);
			}

			for (byte i = 0; i < teamRoles.length; i++) {
				vtRole.addElement(teamRoles[i]);
			}
			DebugCenter.println("实际队伍人员数量：" + vtRole.size());

			isChange = false;
			return vtRole;
		} else {
			EventManager.loadAutoEventScene = false;
			return vtRole;
		}
	}

	/**
	 * Moves the camera a step each frame toward the lead role or the custom focus, clamped to the
	 * map, by at most freeScrollSpeed (set to the lead role's speed). For example, from 0 toward
	 * 13 at speed 5 it goes 5, 10, 13. When both axes have settled after a focus change, it either
	 * starts the teleport appearance or resumes the script with nextScript(0, 8).
	 */
	private void locateWindow() {
		if (!Config.freeScroll) {

			short nextX = 0;
			short nextY = 0;

			Config.freeScrollSpeed = ((MySprite) teamRoles[firstRoleIndex]).speed;
			if (customFocus) {
				if (customFocusType == 0) {
					nextX = (short) (customFocusX - SceneCanvas.self.width / 2);
					nextY = (short) (customFocusY - SceneCanvas.self.height / 2);
				} else if (customFocusType == 1) {
					nextX = (short) (focusSprite.xPosition - SceneCanvas.self.width / 2);
					nextY = (short) (focusSprite.yPosition - SceneCanvas.self.height / 2);
				}
			} else {
				nextX = (short) (teamRoles[firstRoleIndex].xPosition - SceneCanvas.self.width / 2);
				nextY = (short) (teamRoles[firstRoleIndex].yPosition - SceneCanvas.self.height / 2);
			}

			if (nextX < 0) {
				nextX = 0;
			} else if (nextX > groundWidth - SceneCanvas.self.width) {
				nextX = (short) (groundWidth - SceneCanvas.self.width);
				if (nextX < 0) {
					nextX = 0;
				}
			}
			if (nextY < 0) {
				nextY = 0;
			} else if (nextY > groundHeight - SceneCanvas.self.height) {
				nextY = (short) (groundHeight - SceneCanvas.self.height);
				if (nextY < 0) {
					nextY = 0;
				}
			}
			boolean xSettled = false;
			boolean ySettled = false;
			if (windowX < nextX
					&& (windowX < groundWidth - SceneCanvas.self.width)) {
				windowX += Config.freeScrollSpeed;

				if (windowX > nextX) {
					windowX = nextX;
				}
			} else if (windowX > nextX && windowX > 0) {
				windowX -= Config.freeScrollSpeed;

				if (windowX < nextX) {
					windowX = nextX;
				}
			} else {
				xSettled = true;
			}

			if (windowY < nextY
					&& (windowY < groundHeight - SceneCanvas.self.height)) {
				windowY += Config.freeScrollSpeed;

				if (windowY > nextY) {
					windowY = nextY;
				}
			} else if (windowY > nextY && windowY > 0) {
				windowY -= Config.freeScrollSpeed;
				if (windowY < nextY) {
					windowY = nextY;
				}
			} else {
				ySettled = true;
			}
			if (xSettled && ySettled && !customFocusComplete) {
				customFocusComplete = true;
				if (teleport) {

					if (allowAppear) {
						if (appearAni != null) {

							appearIng = true;
						} else if (loadSpriteData != null) {
							eventManager.appearSpriteOfTeleport(
									loadSpriteData[0], loadSpriteData[1],
									loadSpriteData[2], loadSpriteData[3]);
							loadSpriteData = null;
						}
					}

				} else {
					eventManager.nextScript(0, 8);

				}

			}
		}
		// The clip is the screen size, or the map size when the map is smaller, so nothing is
		// drawn outside a small centred map.
		short clipWidth = (SceneCanvas.self.width <= groundWidth) ? SceneCanvas.self.width
				: groundWidth;
		short clipHeigth = (SceneCanvas.self.height <= groundHeight) ? SceneCanvas.self.height
				: groundHeight;
		if (map != null) {
			map.setViewWindow(windowX, windowY, clipWidth, clipHeigth);
		}

		if (spriteLayer != null) {

			spriteLayer.setViewWindow(windowX, windowY, clipWidth, clipHeigth);
		}

		if (emotionLayer != null) {

			emotionLayer.setViewWindow(windowX, windowY,
					SceneCanvas.self.width, SceneCanvas.self.height);
		}

		weather.setWindow(windowX, windowY, clipWidth, clipHeigth);
	}

	/**
	 * Moves NPCs (type 2) that are not in the team and runs AI for enemy units (type 3). Units
	 * pause during event auto-play, and a unit in its death act is removed from the sprite array
	 * here.
	 */
	private void npcWalk() {
		for (short i = 0; spriteLayer != null && spriteLayer.sprites != null
				&& i < spriteLayer.sprites.length; i++) {
			if (spriteLayer.sprites[i] != null
					&& spriteLayer.sprites[i].layerType == 1) {
				if (((MySprite) spriteLayer.sprites[i]).spriteType == 2) {
					if (!Team.roleInTeam(spriteLayer.sprites[i])) {
						((MySprite) spriteLayer.sprites[i]).autoMove();
					}

				} else if (((MySprite) spriteLayer.sprites[i]).spriteType == 3) {
					if (eventManager == null || eventManager.inEventAutoPlay) {
						continue;
					}
					if (((MySprite) spriteLayer.sprites[i]).actState == MySprite.ACT_DIE) {
						spriteLayer.sprites[i] = null;

					} else {
						((MySprite) spriteLayer.sprites[i]).enemyAI();
					}

				}
			}
		}
	}

	/**
	 * Draws the frame for the current state. While playing, it draws either the active sub-screen
	 * or the field map. The map is drawn as back layers, sprites, front layers and front sprites,
	 * then the overlays in map coordinates, then screen-space extras such as notes, debug, names,
	 * touch buttons, weather and movie. The panels, chat, fade, sleep, battle flash and blank
	 * screen come last.
	 */
	private void paint(Graphics g) {
		if (openExternal) {
			smsPan.paint(g);

			return;
		}
		switch (state) {
		case STATE_LOADING:
			if (loading != null && loading.isLoadOver) {
				loading.drawLoading(g);
			}

			break;
		case STATE_GAMEING:
			if (Config.allowUseFrameSkip) {
				SceneCanvas.self.time = 2;
			}
			// With frame skipping allowed, time is forced to 2, so the whole game picture is
			// redrawn only on every second thread step.
			if (SceneCanvas.self.threadStep % SceneCanvas.self.time == 0) {
				short[] bossParams = null;
				g.setClip(0, 0, SceneCanvas.self.width,
						SceneCanvas.self.height);
				g.setColor(sceneBgCor);
				g.fillRect(0, 0, SceneCanvas.self.width,
						SceneCanvas.self.height);
				// The map is drawn while walking, and also under the status panel when its opState
				// is 9 and battles keep the scene loaded; every other sub-screen replaces the map
				// entirely.
				if (gameState != GAME_WALK
						&& (gameState != GAME_STATUS
								|| systemPan == null
								|| systemPan.opState != 9 || Config.unloadBeforeBattle)) {
					switch (gameState) {
					case GAME_BATTLE:
						if (battle != null) {
							battle.paint(g);
						}
						break;
					case GAME_SMS:
						if (smsPan != null) {
							smsPan.paint(g);
						}
						break;
					case GAME_SHOP:
						if (shop != null) {
							shop.paint(g);
						}
						break;
					case GAME_UP_EQUIP:
						if (upequip != null) {
							upequip.paint(g);
						}
						break;
					}
				} else {

					// Map and sprite layers paint from the centring offset, because their view
					// window is already set in locateWindow. The following translate(-windowX,
					// -windowY) switches to raw map coordinates for the title, icons and effects.
					g.translate(offSenceX, offSenceY);
					if (map != null) {

						map.paintBackLayers(g, 0, mapYOffset);
					}

					if (spriteLayer != null) {

						spriteLayer.paint(g, 0, mapYOffset);
					}
					if (map != null) {

						map.paintFrontLayers(g, 0, mapYOffset);
					}
					if (spriteLayer != null) {

						spriteLayer.paintFrontLayer(g, 0, mapYOffset);
					}

					g.translate(-windowX, -windowY);

					if (bossParams != null) {
						for (short i = 0; Config.debug
								&& i < bossParams.length - 3; i += 4) {
							g.setColor(0x000000);
							g.drawRect(bossParams[i], bossParams[i + 1],
									bossParams[i + 2], bossParams[i + 3]);
						}
					}
					// The lead role's title is drawn above its head at y minus the sprite height.
					short teamX = teamRoles[firstRoleIndex].xPosition;
					short teamY = teamRoles[firstRoleIndex].yPosition;
					short teamH = teamRoles[firstRoleIndex].height;
					if (teamRoles[firstRoleIndex].visible && !curTitle.equals("")
							&& showTitle) {

						Tools.drawFontWithShadow(g, curTitle, teamX, teamY - teamH,
								curTiColor, 0xffffff, Graphics.BOTTOM
										| Graphics.HCENTER);
					}
					if (chatani != null) {
						if (chatBoard != null) {
							// The chat animation is hidden while the speaker already shows an
							// emotion bubble.
							if (!spriteShowEmotion(chatBoard.getId())) {
								chatani.paint(g);
								if (SceneCanvas.self.threadStep % 2 == 0) {
									chatani.nextFrame(true);
								}
							}
						}
					}
					if (eventManager != null && !eventManager.inEventAutoPlay
							&& eventManager.inGatherArea) {
						if (eventManager.gatherEvent != null) {
							// Only event types 2 to 4 have an icon; the icon is drawn above the
							// lead role and advances every fourth frame.
							if ((eventManager.gatherEvent.type - 2) >= 0
									&& (eventManager.gatherEvent.type - 2) < SceneCanvas.self.game.gatherIcons.length) {
								SceneCanvas.self.game.gatherIcons[eventManager.gatherEvent.type
										- 2].paint(g, teamX,
										teamY - teamH - 1);

								if (SceneCanvas.self.threadStep % 4 == 0) {

									SceneCanvas.self.game.gatherIcons[eventManager.gatherEvent.type
											- 2].nextFrame(true);
								}
							}
						}

						if (inGather) {
							g.setColor(0xffffff);
							// The gather bar is 70 by 4 pixels just above the head, with a 9-pixel
							// segment at its right end that blinks on even frames. The red fill is
							// 70 * gatherPercent / 100 pixels wide, so 45% gives 31.
							g.fillRect(teamX - 70 / 2, teamY - teamH - 4 + 5, 70, 4);
							if (SceneCanvas.self.threadStep % 2 == 0) {
								g.setColor(0xffb909);
								g.fillRect(teamX + 70 / 2 - 9, teamY - teamH - 4
										+ 5, 9, 4);
							}
							g.setColor(0xff0000);
							g.fillRect(teamX - 70 / 2, teamY - teamH - 4 + 5,
									70 * gatherPercent / 100, 4);
							g.setColor(0x000000);
							g.drawRect(teamX - 70 / 2, teamY - teamH - 4 + 5, 70, 4);
						}
					}

					g.translate(windowX, windowY);
					if (emotionLayer != null) {
						emotionLayer.paint(g, 0, 0);
					}
					g.translate(-windowX, -windowY);

					drawMapEffect(g);

					if (loadAni != null) {
						loadAni.paint(g);
						if (SceneCanvas.self.threadStep % 2 == 0) {
							if (loadAni.getFrame() < loadAni.getFrameLength() - 1) {
								loadAni.nextFrame(false);
							} else {
								loadAni = null;
								// When the load animation ends, a five-value loadSpriteData spawns
								// the sprite through loadSpriteByOrder, and the script always
								// resumes with nextScript(0, 4).
								if (loadSpriteData != null
										&& loadSpriteData.length == 5) {
									eventManager.loadSpriteByOrder(
											loadSpriteData[0], loadSpriteData[1],
											loadSpriteData[2], loadSpriteData[3],
											loadSpriteData[4]);
									loadSpriteData = null;
								}
								eventManager.nextScript(0, 4);
							}
						}
					}

					// The boss-removal effect runs until it turns itself invisible, then the
					// script resumes with nextScript(0, 5).
					if (eceBoss != null) {
						eceBoss.paint(g);
						eceBoss.move();
						if (!eceBoss.visible) {
							eceBoss = null;
							eventManager.nextScript(0, 5);
							if (Config.isClearPool) {
								Pool.clearAll();
							}
						}
					}
					drawTeleport(g);
					g.translate(windowX, windowY);
					if (spriteLayer != null) {
						spriteLayer.paintFlyLayer(g, 0, 0);
					}
					// This undoes the remaining centring offset, so the origin is back at screen
					// (0, 0) for the overlays drawn next.
					g.translate(-offSenceX, -offSenceY);
					drawComeAndGoNote(g);

					debugPaint(g);
					drawSceneNameEtc(g);

					if (!SceneCanvas.self.showMeg && !inChating
							&& (fadeeffect == null || !fadeeffect.inFading())
							&& (eventManager == null || !eventManager.inEventAutoPlay)
							&& gameState != GAME_STATUS) {

						myTouch.paint(g);
					}

					SceneCanvas.self.game.weather.paint(g);
					if (SceneCanvas.self.game.movie.openMovie) {
						SceneCanvas.self.game.movie.paint(g);
					}
				}
				if (gameState == GAME_STATUS && systemPan != null) {

					systemPan.paint(g);
				}
				if (inChating && chatBoard != null) {

					chatBoard.paint(g);
				}

				if (fadeeffect != null) {
					if (fadeeffect.inFading()) {
						fadeeffect.paint(g);
					}

				}

				// The scene name prompt is shown once per load, only after the fade-in has
				// finished.
				if (!fadeeffect.inFading()) {
					if (sceneNameInfo) {
						short nameIndex = Scene
								.getSceneNumberIndex(GameData.sceneNum);
						SceneCanvas.self
								.showPromptMeg(Scene.sceneName[nameIndex], 1000);
						sceneNameInfo = false;
					}
				}

				/* 休眠 */
				if (sleeping) {
					g.setColor(0x000000);
					g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
					g.setColor(0xffffff);
					// Text is wrapped to the screen width minus 40 and centred vertically: the
					// first line starts at half the screen height minus half the total line
					// height.
					String[] sleepStrArr = Tools.splitStringByWidth(sleepStr,
							SceneCanvas.self.width - 40);
					if (sleepStrArr != null) {
						int starty = SceneCanvas.self.height / 2 - sleepStrArr.length
								* Tools.FONT_ROW_SPACE / 2;
						for (byte i = 0; i < sleepStrArr.length; i++) {
							g.drawString(sleepStrArr[i], SceneCanvas.self.width / 2, starty
									+ i * Tools.FONT_ROW_SPACE, Graphics.TOP
									| Graphics.HCENTER);
						}
					}
					long nowTime = System.currentTimeMillis() - sleepStartTime;
					if (nowTime >= sleepTime) {
						sleeping = false;
						eventManager.nextScript(0, 6);
						sleepStartTime = 0;
						sleepTime = 0;
						sleepStr = null;
					}
				}
				// During battle entry, the encounter animation is drawn in map coordinates;
				// without it, the screen is filled white on the steps where fullwhite is set.
				if (doExecBattle) {
					if (battleAni != null) {
						g.translate(offSenceX, offSenceY);
						g.translate(-windowX, -windowY);
						battleAni.paint(g);
						g.translate(windowX, windowY);
						g.translate(-offSenceX, -offSenceY);
					} else {
						if (fullwhite) {
							g.setColor(0xffffff);
							g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
						}
					}
				}
				if (blankScreen && blankScreenStr != null) {
					g.setColor(0x000000);
					g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
					g.setColor(0xffffff);
					String[] blankscreenStrArr = Tools.splitStringByWidth(
							blankScreenStr, SceneCanvas.self.width - 40);
					if (blankscreenStrArr != null) {
						int starty = SceneCanvas.self.height / 2 - blankscreenStrArr.length
								* Tools.FONT_ROW_SPACE / 2;
						for (byte i = 0; i < blankscreenStrArr.length; i++) {
							g.drawString(blankscreenStrArr[i], SceneCanvas.self.width / 2,
									starty + i * Tools.FONT_ROW_SPACE, Graphics.TOP
											| Graphics.HCENTER);
						}
					}
					long nowTime = System.currentTimeMillis() - blankScreenStartTime;
					if (nowTime >= blankScreenTime) {
						blankScreen = false;
						blankScreenStartTime = 0;
						blankScreenTime = 0;
						blankScreenStr = null;
						eventManager.nextScript(0, 7);
					}
				}

				g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			}

			break;
		case STATE_ENDING:
			g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			drawGameEnd(g);
			break;
		case STATE_CHAPTER:

			if (chapter != null) {

				chapter.paint(g);
			}
			if (fadeeffect != null) {

				fadeeffect.paint(g);
			}
			break;
		}
	}

	/**
	 * Replaces each occurrence of oldString by searching again from the start of the rebuilt
	 * string every time; for example, replace("a-b-c", "-", "+") gives "a+b+c".
	 */
	public static String replace(String source, String oldString,
			String newString) {
		int index;
		while ((index = source.indexOf(oldString, 0)) != -1) {
			String before = source.substring(0, index);
			String after = source.substring(index + oldString.length(), source
					.length());
			source = before + newString + after;
		}
		return source;
	}

	/**
	 * True when any emotion bubble in emotionLayer belongs to a sprite with this id; false when
	 * there is no emotion layer.
	 */
	private boolean spriteShowEmotion(int id) {
		boolean result = false;
		if (emotionLayer != null) {

			for (int i = 0; emotionLayer.layers != null
					&& i < emotionLayer.layers.length; i++) {
				if (((MyLayer) ((Emotion) emotionLayer.layers[i]).owner).id == id) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Stops the automatic walking of every NPC and enemy unit; clearResource calls it before
	 * dropping the sprite layer.
	 */
	private void stopAllNpcAutoWalk() {
		for (int i = 0; spriteLayer != null && spriteLayer.sprites != null
				&& i < spriteLayer.sprites.length; i++) {
			if (spriteLayer.sprites[i] != null
					&& spriteLayer.sprites[i].layerType == 1) {
				if (((MySprite) spriteLayer.sprites[i]).spriteType == 2) {
					((MySprite) spriteLayer.sprites[i]).stopAutoMove();
				} else if (((MySprite) spriteLayer.sprites[i]).spriteType == 3) {
					((MySprite) spriteLayer.sprites[i]).stopAutoMove();
				}
			}
		}
	}

	/**
	 * Runs every frame that the team is not walking. During take-off or landing, it plays the lead
	 * role's fly animation on even frames to the end, then faces direction 0, rebuilds the follow
	 * path and clears isChange; landing also calls endFly. Otherwise, members with at most four
	 * acts freeze on frame 0, and the rest switch from walk act d to idle act d + 4 and loop it.
	 */
	private void teamStand() {
		if (isChange) {
			if (((MySprite) teamRoles[firstRoleIndex]).ani.getActID() == upFlyIndex) {
				if (((MySprite) teamRoles[firstRoleIndex]).ani.getFrame() < ((MySprite) teamRoles[firstRoleIndex]).ani
						.getFrameLength() - 1) {
					if (SceneCanvas.self.threadStep % 2 == 0) {
						((MySprite) teamRoles[firstRoleIndex]).ani.nextFrame(false);
					}
				} else {
					teamRoles[firstRoleIndex].changeDirect(0);
					((MySprite) teamRoles[firstRoleIndex]).ani.setFrame(0);
					teamRoles[firstRoleIndex].initFollowCoord();
					Team.updateTeamPosition();
					isChange = false;
				}
			} else if (((MySprite) teamRoles[firstRoleIndex]).ani.getActID() == downFlyIndex) {
				if (((MySprite) teamRoles[firstRoleIndex]).ani.getFrame() < ((MySprite) teamRoles[firstRoleIndex]).ani
						.getFrameLength() - 1) {
					if (SceneCanvas.self.threadStep % 2 == 0) {
						((MySprite) teamRoles[firstRoleIndex]).ani.nextFrame(false);
					}
				} else {
					teamRoles[firstRoleIndex].endFly(
							teamRoles[firstRoleIndex].xPosition,
							teamRoles[firstRoleIndex].yPosition,
							teamRoles[firstRoleIndex].currentDirect);
					teamRoles[firstRoleIndex].changeDirect(0);

					teamRoles[firstRoleIndex].initFollowCoord();
					Team.updateTeamPosition();
					isChange = false;
				}
			}
		} else {
			for (byte i = 0; teamRoles != null && i < teamRoles.length; i++) {
				if (((MySprite) teamRoles[i]).ani.getActLength() <= 4) {
					teamRoles[i].setFrame(0);
				} else {
					if (teamRoles[i].currentDirect == 0) {
						teamRoles[i].changeDirect(4);
					} else if (teamRoles[i].currentDirect == 1) {
						teamRoles[i].changeDirect(5);
					} else if (teamRoles[i].currentDirect == 2) {
						teamRoles[i].changeDirect(6);
					} else if (teamRoles[i].currentDirect == 3) {
						teamRoles[i].changeDirect(7);
					}

					if (SceneCanvas.self.threadStep % frameStep == 0) {
						teamRoles[i].nextFrame(true);
					}
				}
			}

		}
	}

	/**
	 * Adds the boss to killedBossRoleId once, so loadSceneRoles never brings it back. It then
	 * swaps the sprite for a removal effect that paint plays out. If the sprite is not in the
	 * scene, the script resumes at once with nextScript(0, 9).
	 */
	public void bossFlash(short roleId, int effectNum) {
		if (!Tools.intArrContain(killedBossRoleId, roleId)) {
			// 写入已杀Boss
			killedBossRoleId = Tools.addToShortArr(killedBossRoleId,
					roleId);
		}
		MySprite boss = getSprite(roleId);
		if (boss != null) {
			eceBoss = new EcEffect(boss, true);
			spriteLayer.removeSprite(boss);
			spriteLayer.sortSprite(spriteLayer.sprites);
			spriteLayer.clearDeleted();
			if (Config.isClearPool) {
				Pool.clearAll();
			}
		} else {
			eventManager.nextScript(0, 9);
		}
	}

	/**
	 * Gives the lead role its flying body (GameData.changeBody, speed 6) or its normal body from
	 * the role table (speed 5). It places the lead at x, y facing dir, hides every other team
	 * member, and rebuilds the follow positions. An empty or null path changes nothing except the
	 * speed.
	 */
	public void changeBody(int x, int y, int dir) {
		DebugCenter.println("Game changeBody() 开始变身，加载精灵资源");

		if (Config.isClearPool) {
			Pool.clearAll();
		}
		MySprite round = teamRoles[firstRoleIndex];
		String path = "";
		if (inSky) {
			if (GameData.changeBody != null) {
				path = GameData.changeBody;
				round.speed = 6;
			}
		} else {
			if (round != null) {
				short k = Role.getRoleNumberIndex(round.id);
				path = Role.roleBodys[k];
				if (path != null && path.indexOf("/") < 0) {
					path = "/role/" + path;
				}
				round.speed = 5;
			}
		}
		if (path != null && !path.equals("")) {
			DebugCenter.println("切换身体路径：" + path);
			round.ani = MyTools.loadAniAtAll(round.ani, path);
			round.setPosition(x, y);
			round.changeDirect(dir);
			round.setFrame(0);
			round.updateSize();

			for (byte i = 0; i < teamRoles.length; i++) {
				if (i == firstRoleIndex) {
					continue;
				}
				teamRoles[i].visible = false;
			}
			round.initFollowCoord();
			Team.updateTeamPosition();

		}
		if (Config.isClearPool) {
			Pool.clearAll();
		}
	}

	/**
	 * Landing is allowed only where the lead role's block touches no obstacle.
	 */
	public boolean checkEndFly() {
		boolean returnFlag = false;
		returnFlag = !teamRoles[firstRoleIndex].checkBoxCollision(teamRoles[firstRoleIndex]
				.getBlock(1));
		return returnFlag;
	}

	/**
	 * Flying is allowed everywhere when there is no allowFly table; otherwise only in listed
	 * scenes whose flag is 1.
	 */
	public boolean checkStartFly() {
		boolean returnFlag = true;
		if (Scene.allowFly == null) {
			returnFlag = true;
		} else {
			short index = Scene.getSceneNumberIndex(GameData.sceneNum);
			if (index < 0) {
				returnFlag = false;
			} else {
				returnFlag = Scene.allowFly[index] == 1;
			}
		}
		return returnFlag;
	}

	/**
	 * Does anything only when battles unload the scene. It returns gameState to GAME_WALK (0),
	 * frees the scene and the team images, and flags the next load to reuse the team's position
	 * and events.
	 */
	public void clearRes() {
		if (Config.unloadBeforeBattle) {
			gameState = 0;
			clearResource();
			clearTeamRolesImg();
			notLoadPlayPosition = true;
		}
	}

	/**
	 * Stops NPC walking and the lead's scripted walk before dropping the sprite layer, battle,
	 * chat, status panel and map, so the next loadScene starts from nothing.
	 */
	public void clearResource() {
		DebugCenter.println("清除资源clearResource()");
		stopAllNpcAutoWalk();
		if (teamRoles != null && teamRoles[firstRoleIndex] != null) {
			teamRoles[firstRoleIndex].inCommandWalk = false;
		}
		spriteLayer = null;
		battle = null;
		chatBoard = null;
		systemPan = null;
		if (map != null) {
			map.clear();
			map = null;
		}

		if (Config.isClearPool) {
			Pool.clearAll();
		}
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}
		DebugCenter.println("清除资源结束");
	}

	public void clearTeamRolesImg() {
		for (byte i = 0; i < teamRoles.length; i++) {
			((MySprite) teamRoles[i]).ani.av = null;
		}
	}

	/**
	 * Closes the chat window and clears every chat flag, so checkNpcChat looks for a new speaker
	 * on the next frame.
	 */
	public void closeChat() {
		if (chatBoard != null) {
			chatBoard.close();
			chatBoard = null;
		}
		chatSprite = null;
		inChatArea = false;
		inChating = false;
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns the script arguments from index start onward into enemy ids; for example, p = {"x",
	 * "12", "15"} with start 1 gives {12, 15}.
	 */
	public void doBattle(String[] p, int start) {
		short[] enemys = new short[p.length - start];
		for (int i = 0; i < enemys.length; i++) {
			enemys[i] = Tools.str2short(p[i + start]);
		}
		gotoBattle(enemys);
	}

	/**
	 * Reuses an open chat board, so the first text shown is the one passed when the board was
	 * created. The speaker is then stopped and turned toward the player.
	 */
	public void doChat(String[] p, int start) {
		if (chatBoard == null) {
			chatBoard = new Chat(p[start], eventManager.eventObj.chatSprite);
		}
		stopChatSprite();
		inChating = true;
	}

	/**
	 * A battle result of -1 lands the team. After a story or must-lose battle, statusData[3] and
	 * [4] are refilled to the totals from getRoleTotalPro. Any battle member left at 0 or below in
	 * statusData[3] gets a fifth of its total, and at least 1; for example, a total of 23 gives 4
	 * and a total of 4 gives 1.
	 */
	public void endBattle() {
		SceneCanvas.self.pressedKey = null;
		if (eventManager.battleResult == -1) {
			teamRoles[firstRoleIndex].inSky = false;
			teamRoles[firstRoleIndex].canCrossBlock = false;
			teamRoles[firstRoleIndex].canCrossEvent = false;
			inSky = false;
		}
		if (eventManager.storyBattle || eventManager.mustLose) {
			for (byte i = 0; i < teamRoles.length; i++) {
				if (teamRoles[i].battleRole) {
					teamRoles[i].statusData[3] = teamRoles[i]
							.getRoleTotalPro((byte) 0);
					teamRoles[i].statusData[4] = teamRoles[i]
							.getRoleTotalPro((byte) 1);
				}
			}
			if (eventManager.storyBattle) {
				eventManager.storyBattle = false;
			}
			if (eventManager.mustLose) {
				eventManager.mustLose = false;
			}
		}
		for (byte i = 0; i < teamRoles.length; i++) {
			if (teamRoles[i].battleRole && teamRoles[i].statusData[3] <= 0) {
				teamRoles[i].statusData[3] = teamRoles[i]
						.getRoleTotalPro((byte) 0) / 5;
				if (teamRoles[i].statusData[3] <= 0) {
					teamRoles[i].statusData[3] = 1;
				}
			}
		}
		Main.self.stopMusic();
		battle.close();
		battle = null;
		returnScene();
	}

	/**
	 * The trade text picks trade type 1, 2 or 3 and a default title; a non-empty custom title
	 * replaces that title. The scene is freed first when battles unload it.
	 */
	public void enterShop(String customTrade, int shopNum, String customTitle) {
		isClearMapImage = true;
		clearRes();
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}
		shop = new Shop();
		shop.shopNum = (byte) shopNum;
		if (customTrade.equals("买道具")) {
			shop.tradeType = 1;
			shop.title = "买道具";
		} else if (customTrade.equals("买装备")) {
			shop.tradeType = 2;
			shop.title = "买装备";
		} else if (customTrade.equals("买材料")) {
			shop.tradeType = 3;
			shop.title = "买材料";
		}
		if (customTitle != null && !customTitle.equals("")) {
			shop.title = customTitle;
		}
		gameState = GAME_SHOP;
	}

	public void enterUpEQUIP() {
		isClearMapImage = true;
		clearRes();
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}
		upequip = new UpEquip();
		gameState = GAME_UP_EQUIP;

	}

	/**
	 * Returns the first team member whose sprite type is 1, or null.
	 */
	public MySprite getMainRole() {
		MySprite role = null;
		for (byte i = 0; teamRoles != null && i < teamRoles.length; i++) {
			if (teamRoles[i].spriteType == 1) {
				role = teamRoles[i];
				break;
			}
		}
		return role;
	}

	/**
	 * Finds a player or NPC sprite (type 1 or 2) by id. The loop does not stop early, so the last
	 * match in the ground list wins, and flying sprites are searched only when the ground list has
	 * none.
	 */
	public MySprite getSprite(short target) {
		MySprite sprite = null;
		for (short i = 0; spriteLayer != null && spriteLayer.sprites != null
				&& i < spriteLayer.sprites.length; i++) {
			if (spriteLayer.sprites[i] != null
					&& spriteLayer.sprites[i].layerType == 1
					&& (((MySprite) spriteLayer.sprites[i]).spriteType == 1 || ((MySprite) spriteLayer.sprites[i]).spriteType == 2)
					&& ((MySprite) spriteLayer.sprites[i]).id == target) {
				sprite = (MySprite) spriteLayer.sprites[i];
			}
		}
		if (sprite == null) {
			for (short i = 0; spriteLayer != null
					&& spriteLayer.flySprites != null
					&& i < spriteLayer.flySprites.length; i++) {
				if (spriteLayer.flySprites[i] != null
						&& spriteLayer.flySprites[i].layerType == 1
						&& (((MySprite) spriteLayer.flySprites[i]).spriteType == 1 || ((MySprite) spriteLayer.flySprites[i]).spriteType == 2)
						&& ((MySprite) spriteLayer.flySprites[i]).id == target) {
					sprite = (MySprite) spriteLayer.flySprites[i];
				}
			}
		}
		return sprite;
	}

	public MySprite getTeamMemberRole(short roleId) {
		MySprite sprite = null;
		for (byte i = 0; teamRoles != null && i < teamRoles.length; i++) {
			if (((MySprite) teamRoles[i]).id == roleId) {
				sprite = teamRoles[i];
				break;
			}
		}
		return sprite;
	}

	public void gotoBattle() {
		gotoBattle(null);
	}

	/**
	 * Key presses are ignored during battle loading, fades and gathering. In free scroll, key 55
	 * ends map viewing and any non-direction key shows a hint. In the ending, a key first speeds
	 * up the scroll and, once the scroll has ended, returns to the menu (type 1) or back to
	 * walking (type 2). While playing, the key goes to the active sub-screen, or to GameController
	 * on the map.
	 */
	public void keyPressed(int keyCode) {
		if (inBattleLoading) {
			return;
		}
		if (fadeeffect != null && fadeeffect.inFading()) {
			return;
		}
		if (inGather) {
			return;
		}
		if (openExternal) {
			smsPan.keypressed(keyCode);
		} else {
			if (Config.freeScroll) {
				if (keyCode == 55) {
					Config.freeScroll = false;
				} else if (keyCode != 2 && keyCode != 5
						&& keyCode != 1 && keyCode != 6) {
					SceneCanvas.self.showInfoMeg("点7标志 取消查看地图状态");
				}
			} else {
				if (state != STATE_GAMEING) {
					if (state == STATE_ENDING) {
						if (storyEnd) {
							if (endingType == 1) {
								SceneCanvas.state = 0;
								endingBack = null;
								state = STATE_NONE;
								GameData.clearAllData();
								Main.self.showMenu();
							} else if (endingType == 2) {
								SceneCanvas.state = 5;
								state = STATE_GAMEING;
								gameState = GAME_WALK;
								endingBack = null;
							}
						} else {
							storySpeed = 2;
						}
					} else if (state == STATE_CHAPTER && chapter != null) {
						chapter.keyPressed(keyCode);
					}
				} else {
					if (Config.alowDebug) {
						// Debug keys on the map: 49 reloads the current scene, and 48 moves to the
						// next scene in Scene.sceneNumbers, wrapping to the first.
						if (keyCode == 49) {
							if (gameState == GAME_WALK) {
								Scene.nextRolePos = -1;
								lastSceneFilepath = null;
								inChating = false;

								Pool.clearAll();
								start();
								return;
							}
						} else if (keyCode == 51) {
							if (gameState == GAME_WALK) {
								return;
							}
						} else if (keyCode == 48) {
							if (gameState == GAME_WALK) {

								Scene.nextRolePos = -1;
								if (debugSceneIndex < Scene.sceneNumbers.length - 1) {

									debugSceneIndex++;
								} else {
									debugSceneIndex = 0;
								}
								GameData.sceneNum = (byte) Scene.sceneNumbers[debugSceneIndex];
								Scene.changeScene(GameData.sceneNum, (byte) 1);
								inChating = false;
								return;
							}
						}
					}
					switch (gameState) {
					case GAME_STATUS:
						if (systemPan != null) {
							systemPan.keyPressed(keyCode);
						}
						break;
					case GAME_BATTLE:
						if (battle != null) {
							battle.keyPressed(keyCode);
						}
						break;
					case GAME_SHOP:
						if (shop != null) {
							shop.keypressed(keyCode);
						}
						break;
					case GAME_UP_EQUIP:
						if (upequip != null) {
							upequip.keypressed(keyCode);
						}
						break;
					case GAME_SMS:
						if (smsPan != null) {
							smsPan.keypressed(keyCode);
						}
						break;
					default:
						GameController.keyPressed(keyCode);
						break;
					}
				}
			}

		}
	}

	/**
	 * Reads the text and background for endingNum from the story file and wraps the text to the
	 * screen width minus 30. It starts the text 5 pixels below the bottom of the screen so that
	 * drawGameEnd scrolls it up into view.
	 */
	public void loadGameWinRes() {
		// 游戏结束：
		String story = Tools.readUTFFile("/bin/story.txt");
		endingContent = Tools.getSubString(story, "end" + endingNum
				+ "Story:", "end" + endingNum + "StoryEnd");
		String endBack = Tools.getStrProperty(story, "end" + endingNum
				+ "Back");
		if (endBack != null && !endBack.equals("")) {
			endingBack = Pool.getImageFromPool(endBack);
		}
		endingStrX = 15;
		endingContentArr = Tools.splitStr(endingContent, "\r\n",
				SceneCanvas.self.width - endingStrX * 2);
		endingContent = null;
		endingStrY = SceneCanvas.self.height + 5;

	}

	/**
	 * Shows the chapter screen with a fade-in only if the chapter is found in the file; otherwise
	 * the state stays as it was.
	 */
	public void loadStartChapter(byte chapterNum) {
		chapter = new Chapter();
		if (chapter.readFromFile("/bin/chapter.txt", chapterNum)) {
			setFadeEffect((byte) 0);
			state = STATE_CHAPTER;
		} else {
			chapter = null;
		}
	}

	/**
	 * Does the load work behind the loading screen. A new game with a default chapter shows that
	 * chapter and clears the number, so the following load builds the scene. Otherwise it loads
	 * the scene and enters walking mode. The loading object is dropped afterwards, so loadRes must
	 * finish its progress updates first.
	 */
	public void loading() {
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		SceneCanvas.self.pressedKey = null;

		if (fadeeffect == null) {
			fadeeffect = new FadeEffect();
		}
		GameData.readSceneData();
		if (Main.self.isnewGame && GameData.defaultChapter > 0) {
			loading.loadingPercent = 20;
			loadStartChapter(GameData.defaultChapter);
			loading.loadingPercent = 60;
			GameData.defaultChapter = 0;
			loading.loadingPercent = 100;
		} else {
			loadRes();
			state = STATE_GAMEING;
			gameState = GAME_WALK;
		}
		loading = null;
		if (Config.isClearPool) {
			Pool.clearAll();
		}
	}

	public void myTouchDraggedPressed(MyTouchButton button) {
	}

	public void myTouchDraggedReleased(MyTouchButton button) {
	}

	/**
	 * Each touch button acts like a key press: menu sends the left soft key, map sends 55, fly
	 * sends 57, and messages send the right soft key.
	 */
	public void myTouchPressed(MyTouchButton button) {
		if (myTouch.getTouch().equals(menuBut)) {
			keyPressed(Key.LEFT_SOFT);
		} else if (myTouch.getTouch().equals(mapBut)) {
			keyPressed(55);
		} else if (myTouch.getTouch().equals(flyBut)) {
			keyPressed(57);
		} else if (myTouch.getTouch().equals(smsBut)) {
			keyPressed(Key.RIGHT_SOFT);
		}
	}

	public void myTouchReleased(MyTouchButton button) {
	}

	/**
	 * Screen points become map points by adding the window and removing the centring offset.
	 */
	public void pointerDragged(int x, int y) {
		mouseEndX = windowX + (x - offSenceX);
		mouseEndY = windowY + (y - offSenceY);
		myTouch.pointerDragged(x, y);
	}

	/**
	 * In the status and battle screens, the press point is kept in screen coordinates and passed
	 * on to the panel. On the map, touch buttons get it first and it is stored in map coordinates.
	 */
	public void pointerPressed(int x, int y) {
		if (gameState == GAME_STATUS) {
			mouseStartX = x;
			mouseStartY = y;
			systemPan.pointerPressed(x, y);

		} else if (gameState == Game.GAME_BATTLE) {
			mouseStartX = x;
			mouseStartY = y;
			battle.batCommand.pointerPressed(x, y);
		} else {
			myTouch.pointerPressed(x, y);
			mouseStartX = windowX + (x - offSenceX);
			mouseStartY = windowY + (y - offSenceY);

		}
		mouseEndX = mouseStartX;
		mouseEndY = mouseStartY;
		DebugCenter.println("按下(" + mouseStartX + "," + mouseStartY + ")");
	}

	public void pointerReleased(int x, int y) {
		mouseEndX = windowX + (x - offSenceX);
		mouseEndY = windowY + (y - offSenceY);
		myTouch.pointerReleased(x, y);
		int xx = mouseStartX < mouseEndX ? mouseStartX : mouseEndX;
		int yy = mouseStartY < mouseEndY ? mouseStartY : mouseEndY;
		int ww = mouseEndX > mouseStartX ? mouseEndX : mouseStartX;
		int hh = mouseEndY > mouseStartY ? mouseEndY : mouseStartY;
		DebugCenter.println("复位(" + xx + "," + yy + "," + (ww - xx) + ","
				+ (hh - yy) + ")");
	}

	/**
	 * Removes the id from the killed-boss list so the role can load again, then resumes the script
	 * with nextScript(0, 10).
	 */
	public void reliveRoleId(int id) {

		killedBossRoleId = Tools.removeNumberFromShortArr(
				killedBossRoleId, id);

		eventManager.nextScript(0, 10);

	}

	/**
	 * When battles unload the scene, a full reload is started. Otherwise it reloads cleared map
	 * images (skipped on two device models), restarts the scene music if a different track was
	 * playing, and goes back to walking. A fixed 400 ms pause follows in both cases.
	 */
	public void returnScene() {
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}
		if (Config.unloadBeforeBattle) {
			start();
		} else {
			if (isClearMapImage) {
				if (!Config.model.equals("N7610")
						&& !Config.model.equals("X800")) {
					map.loadImages("/map/pics/");
					isClearMapImage = false;
				}
			}
			if ((Main.musicMaster != null
					&& Main.musicMaster.musicURL != null
					&& GameData.gameMusic != null && !Main.musicMaster.musicURL
					.endsWith(GameData.gameMusic))
					|| Main.musicMaster == null) {
				Main.self.playMusic(GameData.gameMusic, -1,
						Config.musicVolumn);
			}
			gameState = GAME_WALK;
		}
		try {
			Thread.sleep(400);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
	}

	/**
	 * One game tick. While walking, it moves the camera and, outside fades, runs triggers, tasks,
	 * animations, scripted walks, NPCs, events (every fourth frame) and input. It then advances
	 * battle entry, shaking and the boss flash, and paints. Exceptions are caught so one bad frame
	 * does not stop the loop.
	 */
	public final void run(Graphics g) {
		try {
			if (state == STATE_GAMEING) {
				if (gameState == GAME_WALK) {
					locateWindow();
					if (fadeeffect == null || !fadeeffect.inFading()) {

						// Triggers are checked only when no event is waiting to execute and no
						// battle entry is in progress, so an event cannot fire twice.
						if (eventManager != null && !eventManager.toExecuteEvent
								&& !doExecBattle) {
							checkNpcChat();
							checkTreasureBox();
							if (GameData.autoEventNo > 0) {
								eventManager
										.checkSpecialAutoEvent(GameData.autoEventNo);
								GameData.autoEventNo = 0;
							}
							eventManager
									.checkAutoEvent(teamRoles[firstRoleIndex]
											.getBlock(1));
							eventManager
									.checkManualEvent(teamRoles[firstRoleIndex]
											.getBlock(1));
							eventManager
									.checkSceneChangeEvent(teamRoles[firstRoleIndex]
											.getBlock(1));
							eventManager
									.checkSpecialArea(teamRoles[firstRoleIndex]
											.getBlock(1));

							// 悬挂任务
							if (doTasks != null) {
								for (short i = 0; i < doTasks.length; i++) {
									doTasks[i].updateTaskState();
								}
							}
							updataBonusTask();
						}

						if (spriteLayer != null) {
							// 播放人物动画
							spriteLayer.playAnimate();
							// 自动播放
							for (short i = 0; spriteLayer.sprites != null
									&& i < spriteLayer.sprites.length; i++) {
								if (spriteLayer.sprites[i] != null
										&& spriteLayer.sprites[i].layerType == 1
										&& ((MySprite) spriteLayer.sprites[i]).type == 1
										&& ((MySprite) spriteLayer.sprites[i]).autoPlay) {
									if (SceneCanvas.self.threadStep % frameStep == 0) {
										// autoPlayData[0] equal to 1 loops the animation.
										// Otherwise it plays to the end and restarts while
										// autoPlayData[1] counts down above 1, then stays on the
										// last frame.
										if (((MySprite) spriteLayer.sprites[i]).autoPlayData[0] == 1) {
											((MySprite) spriteLayer.sprites[i]).nextFrame(true);
										} else {
											if (((MySprite) spriteLayer.sprites[i]).ani.getFrame() < ((MySprite) spriteLayer.sprites[i]).ani
													.getFrameLength(((MySprite) spriteLayer.sprites[i]).ani
															.getActID()) - 1) {
												((MySprite) spriteLayer.sprites[i]).ani
														.nextFrame(false);
											} else {
												if (((MySprite) spriteLayer.sprites[i]).autoPlayData[1] > 1) {
													((MySprite) spriteLayer.sprites[i]).autoPlayData[1]--;
													((MySprite) spriteLayer.sprites[i]).ani
															.setFrame(0);
												}
											}
										}
									}
								}
							}
						}
						commandWalk();
						commandActPlay();
						npcWalk();

						if (eventManager != null
								&& SceneCanvas.self.threadStep % 4 == 0) {
							// 事件

							eventManager.executeEvent();
						}
						input();
					}
				}
				if (SceneCanvas.self.threadStep % 2 == 0) {
					enterBattle();
				}

				if (cityShock) { // 城市震动
					if (SceneCanvas.self.threadStep % 4 == 0) {
						mapYOffset = 4;
					} else {
						mapYOffset = 0;
					}
				} else {
					mapYOffset = 0;
				}
				// The boss sprite flips visibility on each even frame while the counter stays
				// above zero; for example, a counter of 6 gives five flips, then removal and
				// nextScript(0, 2).
				if (showBossFlash && SceneCanvas.self.threadStep % 2 == 0) {
					bossFlashCounter--;
					if (bossFlashCounter > 0) {
						flashBoss.visible = !flashBoss.visible;
					} else {
						flashBoss.visible = false;

						if (spriteLayer != null) {
							spriteLayer.removeSprite(flashBoss);
							spriteLayer.sortSprite(spriteLayer.sprites);
							spriteLayer.clearDeleted();
						}

						flashBoss = null;
						showBossFlash = false;
						eventManager.nextScript(0, 2);
					}
				}
			}
			paint(g);

			if (emotionLayer != null) {
				emotionLayer.clearDeleted();

			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Picks a random effect style from 0 to FadeEffect.COUNT - 1, then fades in for type 0 or
	 * fades out for type 1; other types, or no fade object, do nothing.
	 */
	public void setFadeEffect(byte type) {
		if (fadeeffect != null) {
			int typ = Math.abs(SceneCanvas.ran.nextInt()) % FadeEffect.COUNT;
			if (type == 0) {
				fadeeffect.setType(typ);
				fadeeffect.setFadeIn();
			} else if (type == 1) {
				fadeeffect.setType(typ);
				fadeeffect.setFadeOut();
			}
		}
	}

	/**
	 * Starts a load by switching to the loading state with a new Loading object.
	 */
	public void start() {
		loading = new Loading();
		state = STATE_LOADING;
		loading.start();
	}

	/**
	 * Restarts walking for NPCs that are not in the team and for every enemy unit; loadScene calls
	 * it once all sprites are added.
	 */
	public void startAllNpcAutoWalk() {
		for (int i = 0; spriteLayer != null && spriteLayer.sprites != null
				&& i < spriteLayer.sprites.length; i++) {

			if (spriteLayer.sprites[i] != null
					&& spriteLayer.sprites[i].layerType == 1) {
				if (((MySprite) spriteLayer.sprites[i]).spriteType == 2) {
					if (!Tools.intArrContain(teamIds,
							((MySprite) spriteLayer.sprites[i]).id)) {
						((MySprite) spriteLayer.sprites[i]).startAutoMove();
					}
				} else if (((MySprite) spriteLayer.sprites[i]).spriteType == 3) {
					((MySprite) spriteLayer.sprites[i]).startAutoMove();
				}
			}
		}
	}

	/**
	 * Freezes the event's speaker, marks it as in an event, and saves its facing once, only when
	 * prevDirect is still negative. It then turns the speaker toward the lead along the larger
	 * distance. For example, lead (100, 50) and NPC (90, 120) give ty -70 and tx 10, so it faces
	 * direction 1; equal distances use the horizontal axis.
	 */
	public void stopChatSprite() {

		if (eventManager.eventObj != null
				&& eventManager.eventObj.chatSprite != null) {
			eventManager.eventObj.chatSprite.stopAutoMove();
			eventManager.eventObj.chatSprite.inEvent = true;
			if (eventManager.eventObj.chatSprite.spriteType <= 2) {
				if (eventManager.eventObj.chatSprite.prevDirect < 0) {
					eventManager.eventObj.chatSprite.prevDirect = eventManager.eventObj.chatSprite.currentDirect;
				}
				int ty = teamRoles[firstRoleIndex].yPosition - eventManager.eventObj.chatSprite.yPosition;
				int tx = teamRoles[firstRoleIndex].xPosition - eventManager.eventObj.chatSprite.xPosition;
				if (Math.abs(ty) > Math.abs(tx)) {
					if (ty < 0) {
						eventManager.eventObj.chatSprite
								.changeDirect(1);
					} else {
						eventManager.eventObj.chatSprite
								.changeDirect(0);
					}
				} else {
					if (tx < 0) {
						eventManager.eventObj.chatSprite
								.changeDirect(2);
					} else {
						eventManager.eventObj.chatSprite
								.changeDirect(3);
					}
				}
			}
		}
	}

	/**
	 * Refreshes signs for tasks of type 1 that can be accepted. A task whose third type value is
	 * missing or 0 is skipped once finished, while other tasks keep their sign.
	 */
	public void updataBonusTask() {
		Task.readInitData();
		for (short i = 0; Task.numbers != null && i < Task.numbers.length; i++) {
			if (Task.types != null && Task.types[i] != null
					&& Task.types[i][0] == 1) {
				if (Task.types[i].length < 3
						|| (Task.types[i].length >= 3 && Task.types[i][2] == 0)) {
					if (Tools.intArrContain(Task.finishedTaskNums,
							Task.numbers[i])) {
						continue;
					}
				}

				if (!Task.isAllowAccept(Task.numbers[i])) {
					continue;
				}

				updataTaskSign(Task.numbers[i]);
			}
		}
	}

	/**
	 * Shows the task's state on its giver NPC, taken from the second type value: the sign's
	 * animation act becomes the held task's state, or 0 when the team does not hold the task. The
	 * sign animation is loaded only the first time it is needed.
	 */
	public void updataTaskSign(int taskNo) {
		Task.readInitData();

		short k = Task.getTaskNumberIndex(taskNo);

		if (k < 0) {
			return;
		}
		if (Task.types == null) {
			return;
		}

		if (Task.types[k] == null || Task.types[k].length < 2) {
			return;
		}

		short npcNo = Task.types[k][1];
		MySprite npc;

		if (npcNo > 0) {
			npc = getSprite(npcNo);

			if (npc != null) {

				byte state = 0;

				short p = Task.isHaveTask(doTasks, taskNo);
				if (p >= 0) {
					state = doTasks[p].state;
				}

				if (npc.taskSignAni == null) {
					npc.taskSignAni = new Animate();
					npc.taskSignAni.readFile("/av/renwu01.av", "/av/pics", 1);
				}
				if (npc.taskSignAni != null) {
					npc.taskSignAni.setAct(state);
				}
			}
		}
	}

}
