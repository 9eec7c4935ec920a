/*
 * Represents a map sprite that is either a still image (type 0) or an animation (type 1), and also
 * holds a role's stats and battle state. A caller drives it each tick through autoMove,
 * commandWalk or enemyAI, and these end in move(). move() builds a box swept in the facing
 * direction and tests it with checkBoxCollision against ground bounds, the optional range, map
 * blocks and other sprites, then shifts the position by speed. When this sprite is the lead team
 * role, move also pushes each step into followCoord for the trailing members and runs a
 * random-encounter countdown. Scripted actions report completion through the event manager's
 * nextScript.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MySprite extends MyLayer {
	
	static final byte general_SPEED = 5;
	static final byte general_FLY_SPEED = 6;
	/**
	 * Codes 0–3 are moving directions and double as animation act IDs in changeDirect. Codes 4–7
	 * are the standing versions, each equal to its moving code plus 4, which matches
	 * standTremble's getActID() % 4 + 4 for eight-act animations.
	 */
	public static final byte DIR_DOWN = 0;
	public static final byte DIR_UP = 1;
	public static final byte DIR_LEFT = 2;
	public static final byte DIR_RIGHT = 3;
	public static final byte DIR_STAND_DOWN = 4;
	public static final byte DIR_STAND_UP = 5;
	public static final byte DIR_STAND_LEFT = 6;
	public static final byte DIR_STAND_RIGHT = 7; 
	
	/**
	 * Slots of statusData. The base_ slots follow at 5..11, so statusData[base_HPMAX + proIndex]
	 * maps each Pro_ index to its base value; for example Pro_Atk (2) reads slot 7, base_ATTACK.
	 */
	public static final byte Status_LV = 0;// 等级
	public static final byte Status_EXP = Status_LV + 1;// 经验值
	public static final byte Status_NEXTEXP = Status_EXP + 1;// 升级经验值
	public static final byte Status_HP = Status_NEXTEXP + 1;// 血值
	public static final byte Status_MP = Status_HP + 1;// 魔法值

	public static final byte base_HPMAX = Status_MP + 1;// 最大血值
	public static final byte base_MPMAX = base_HPMAX + 1;// 最大蓝值
	public static final byte base_ATTACK = base_MPMAX + 1;// 攻击力
	public static final byte base_DEFENCE = base_ATTACK + 1;// 防御力
	public static final byte base_DODGE = base_DEFENCE + 1;
	public static final byte base_Crit = base_DODGE + 1;
	public static final byte base_SPEED = base_Crit + 1;


	/**
	 * Total statusData slots, 12.
	 */
	static byte statusLen = base_SPEED + 1;

	/**
	 * Property indexes shared by lvUpAddData, heartData, growValue, battleData and equipment
	 * totals. Their order must match the base_ slots starting at base_HPMAX.
	 */
	public static final byte Pro_HpMax = 0;// 血值上限
	public static final byte Pro_MpMax = 1;// 蓝值上限
	public static final byte Pro_Atk = 2;// 攻击力
	public static final byte Pro_Def = 3;// 防御力
	public static final byte Pro_Dodge = 4;
	public static final byte Pro_Crit = 5;
	public static final byte Pro_Speed = 6;
	public static byte ProDataLen = Pro_Speed + 1;

	public static final String[] Font_Name = { "命", "气", "攻击", "防御", "身法",
			"暴击", "速度" };
	
	/**
	 * One glyph-id entry per Pro_ index, in the same order as Font_Name. roleLevelUp passes it to
	 * ScrollText.addChange as the label of a changed property.
	 */
	public static final short[][] Font_Lib = { { 1 }, { 2 }, { 3, 4 }, { 5, 6 },
			{ 7, 8 }, { 9, 10 }, { 35, 36 } };

	/**
	 * Labels in the same order as the Action_ codes 0–6 declared below.
	 */
	public static String[] actionStr={"待机","攻击","道具","重伤","被击中(回避)","死亡","技能"};
	public static byte Action_Stand = 0, Action_Act = (byte) (Action_Stand + 1),
			Action_UseItem = (byte) (Action_Act + 1), Action_Hurt = (byte) (Action_UseItem + 1),
			Action_Attacked = (byte) (Action_Hurt + 1), Action_Death = (byte) (Action_Attacked + 1),
			Action_Skill=(byte) (Action_Death +1);
	public static final byte Next_ATTACK = 0, Next_USESKILL = Next_ATTACK + 1,
			Next_USEITEM = Next_USESKILL + 1, Next_DEFENCE = Next_USEITEM + 1,
			Next_MEMONT_KILL = Next_DEFENCE + 1, Next_RUN = Next_MEMONT_KILL + 1;
	/**
	 * actState values read by enemyAI. WALK wanders, RUN chases the lead role inside range, Battle
	 * is set once a battle starts, DIE does nothing, and appear turns into WALK on the next call.
	 */
	public static byte ACT_WALK = 0, ACT_RUN = (byte) (ACT_WALK + 1),
			ACT_Battle = (byte) (ACT_RUN + 1), ACT_DIE = (byte) (ACT_Battle + 1),
			ACT_appear = (byte) (ACT_DIE + 1);
	/**
	 * spriteType decides how move reacts to a blocked step and which sprites checkBoxCollision
	 * tests against.
	 */
	public static final byte SPTYPE_MAINROLE = 1;// 主角
	public static final byte SPTYPE_NPC = 2;// 路人NPC
	public static final byte SPTYPE_ENEMYBOSS = 3;// 遇敌怪
	public String face;
	public Image faceImg;
	private Image alphaRoleImg;
	/**
	 * Per-property growth accumulated by each roleLevelUp call.
	 */
	public int[] lvUpAddData = new int[ProDataLen];
	public int[] growValue;
	public int[] battleData;
	public int[] statusData;
	/**
	 * Per-property bonus added into getRoleTotalPro.
	 */
	public int[] heartData = new int[ProDataLen];
	public Heart[] heart;
	public Skill[] skill;
	public Equip[] equip;
	public short xoff, yoff;
	public byte currentDirect,prevDirect=-1;
	/**
	 * Pixels moved per move() step. It is also the spacing between followCoord entries.
	 */
	public byte speed = 5;
	/** round turn data */

	public byte[] battleBoutCount;
	public short[] enemyNums;
	public short[] enemyRnd;
	public byte[] targetIndex;
	/** round turn data */
	public byte actState;
	public short battleWidth, battleHeight;
	/**
	 * When battleani is set, getBlock and paint place it at battleX/battleY instead of the map
	 * position.
	 */
	public short battleX, battleY;
	public short chooseNum;
	public String battleAniPath;
	public Animate battleani;
	Enemy enemy;
	public int hpLast;
	public int mpLast;
	public boolean critSuccess;
	public boolean dodgeSuccess;
	public boolean battleRole;
	public byte spriteType;
	public Animate taskSignAni;
	public byte nextBattleAct;
	boolean inEvent;
	boolean canCrossBlock;
	boolean canCrossEvent; // 是否能够穿过事件，事件有屏蔽和触发两种
	public String name;
	public int actPlayCount;
	/**
	 * Rectangle {x, y, w, h}. checkBoxCollision keeps the sprite inside it, and for enemies it is
	 * also the zone in which the lead role gets chased.
	 */
	public short[] range;
	boolean autoPlay;
	byte[] autoPlayData = new byte[] { 1, 0 };
	/**
	 * Bounding box {xOffset, yOffset, w, h} relative to the position, set by updateSize. Other
	 * sprites' checkBlock use it through getMaxSize as a quick pre-test.
	 */
	private short[] size;
	boolean autoMoving, autoChangeDir = true;
	/**
	 * Collision box of an image sprite, {x, y, w, h} relative to the position.
	 */
	public short[] block;
	/** 走向指定坐标 */
	short walkToX, walkToY;
	/**
	 * Facing applied when a commanded walk ends. Only the values 0–3 are applied.
	 */
	byte walkToDir;
	/**
	 * firstX chooses whether commandWalk settles x before y.
	 */
	boolean inCommandWalk, firstX = true;
	/**
	 * When set, finishing a commanded walk sends this role back to the team through the event
	 * manager.
	 */
	boolean isJoinScript;

	boolean inActPlaying;

	/**
	 * Trail of lead-role steps. Entry i is {x, y, direction}, and entry 0 is the newest. Its
	 * length is (team size − 1) × Team.teamArrSpace + 1, and Team positions members from it.
	 */
	short[][] followCoord;

	/**
	 * Encounter countdown in moves. -1 means not armed; move arms it to 100..149 and counts it
	 * down toward 0.
	 */
	int enemyCounter = -1;
	/**
	 * startTime and stopStartTimeTime are the start stamps of the wander and pause phases; 0 means
	 * the phase has not started. walkTime is 3000 ms and stopTime 500 ms.
	 */
	private long startTime;
	private long stopStartTimeTime;
	private long noVisibleTime;
	private long walkTime = 3000;
	private long stopTime = 500;
	/**
	 * Directions still allowed for the next random pick. move removes a blocked direction, and
	 * each pick refills the full set afterwards.
	 */
	private byte[] autoMoveDirArr = new byte[] { DIR_DOWN, DIR_UP, DIR_LEFT,
			DIR_RIGHT };
	short[] srcPos;
	/**
	 * Chase target taken from the lead role's position in ACT_RUN. It is null while walking.
	 */
	short[] objPos;

	/**
	 * Gates autoMove, enemyAI wandering and startAutoMove. move() keeps its own local flag of the
	 * same name and does not change this field.
	 */
	boolean canMove;
	boolean canFly;

	/**
	 * Image sprite. The block is an 8-pixel-high strip ending at the feet and centred on x; for
	 * example a 32-wide image gives {-16, -8, 32, 8}.
	 */
	public MySprite(Image roleImg) {
		this.type = 0;
		this.roleImg = roleImg;
		block = new short[] { (short) (-roleImg.getWidth()/2), -8, (short) roleImg.getWidth() ,8};
		updateSize();
	}

	/**
	 * Animated sprite. Its size and chat height come from the animation via updateSize.
	 */
	public MySprite(Animate ani) {
		this.type = 1;
		this.ani = ani;
		updateSize();
	}

	/**
	 * Returns true if any 4-short rectangle in box reaches past the ground's edges. Block data is
	 * ignored. Used when the sprite can cross blocks.
	 */
	private boolean checkSide(short[] box) {
		if (box == null) {
			return false;
		}
		for (int i = 0; i < box.length; i += 4) {
			if (box[i] < 0
					|| box[i] + box[i + 2] > SceneCanvas.self.game.groundWidth
					|| box[i + 1] < 0
					|| box[i + 1] + box[i + 3] > SceneCanvas.self.game.groundHeight) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Advances one frame of the current act. On the act's last frame it either rewinds for another
	 * loop or, when actPlayCount is 0 or 1, ends the play and advances the script. For example,
	 * actPlayCount 3 plays the act three times.
	 */
	public void actPlay() {
		if (type == 1) {
			ani.nextFrame(false);
			if (ani.getFrame() >= ani.getFrameLength(ani.getActID()) - 1) {
				if (actPlayCount <= 1) {
					inActPlaying = false;
					SceneCanvas.self.game.eventManager
							.nextScript(2, 14);
				} else {
					actPlayCount--;
					ani.setFrame(0);
				}
			}
		}
	}

	/**
	 * Wander cycle: move for walkTime ms, then stand idle for stopTime ms, then face a random
	 * allowed direction and start again. When not wandering, the sprite idles unless a commanded
	 * walk or autoPlay is driving it.
	 */
	public void autoMove() {
		if (canMove && autoMoving && !inEvent) {
			if (startTime == 0) {
				startTime = System.currentTimeMillis();
			}
			if (System.currentTimeMillis() - startTime > walkTime) {
				standTremble();
				// The pause starts on the first call after walkTime. Resetting it to 0 at the end
				// lets the next pause start fresh.
				if (stopStartTimeTime == 0) {
					stopStartTimeTime = System.currentTimeMillis();
				}
				if (System.currentTimeMillis() - stopStartTimeTime > stopTime) {
					stopStartTimeTime = 0;
					startTime = System.currentTimeMillis();
					int index = Math.abs(SceneCanvas.ran.nextInt())
							% autoMoveDirArr.length;
					changeDirect(autoMoveDirArr[index]);
					// The refill lets directions removed after a blocked step be chosen again
					// later.
					autoMoveDirArr = new byte[] { DIR_DOWN, DIR_UP, DIR_LEFT,
							DIR_RIGHT };
				}
			} else {
				move();
			}

		} else {
			if (!inCommandWalk && !autoPlay) {
				standTremble();
			}
		}
	}

	/**
	 * Only animated sprites turn. For them the act ID equals the direction code; image sprites
	 * keep their currentDirect.
	 */
	public void changeDirect(int directID) {
		if (type == 1) {
			currentDirect = (byte) directID;
			if (ani != null) {
				ani.setAct(directID);
			}
		}
	}

	/**
	 * Tests every rectangle of box against the blocks of visible buildings and then visible
	 * sprites, and returns true at the first overlap. Sprites listed in exceptionLayer, and
	 * sprites whose spriteType appears in collisionSpType, are skipped. flySpritesType is passed
	 * to each getBlock call.
	 */
	public boolean checkBlock(short[] box, MyLayer[] exceptionLayer,
			int flySpritesType, byte[] collisionSpType) {
		if (box == null) {
			return false;
		}

		for (int i = 0; SceneCanvas.self.game.spriteLayer.spLayer != null
				&& i < SceneCanvas.self.game.spriteLayer.spLayer.length; i++) {

			if (SceneCanvas.self.game.spriteLayer.spLayer[i] != null
					&& SceneCanvas.self.game.spriteLayer.isVisibleBuilding(i)) {
				if(SceneCanvas.self.game.spriteLayer.buildings[SceneCanvas.self.game.spriteLayer.spLayer[i][0]] != null){
					SceneCanvas.self.game.spriteLayer.buildings[SceneCanvas.self.game.spriteLayer.spLayer[i][0]]
					            								.getSize();
				}
				// spLayer[i][0] selects the building; [1] and [2] go to its getBlock together with
				// flySpritesType.
				short[] blockArr = SceneCanvas.self.game.spriteLayer.buildings[SceneCanvas.self.game.spriteLayer.spLayer[i][0]]
						.getBlock(
								SceneCanvas.self.game.spriteLayer.spLayer[i][1],
								SceneCanvas.self.game.spriteLayer.spLayer[i][2],
								flySpritesType);
				if (blockArr != null) {
					for (int j = 0; j < box.length; j += 4) {
						for (int k = 0; k < blockArr.length; k += 4) {
							if (Tools
									.checkBoxInter(
											box[j],
											box[j + 1],
											box[j + 2],
											box[j + 3],
											blockArr[k], blockArr[k + 1],
											blockArr[k + 2], blockArr[k + 3])) {
								return true;
							}
						}
					}
				}
			}
		}

		for (int i = 0; SceneCanvas.self.game.spriteLayer.sprites != null
				&& i < SceneCanvas.self.game.spriteLayer.sprites.length; i++) {
			// Only entries with layerType 1 are cast to MySprite for the spriteType test.
			if (SceneCanvas.self.game.spriteLayer.sprites[i] != null
					&& SceneCanvas.self.game.spriteLayer.sprites[i].layerType == 1
					&& Tools.intArrContain(collisionSpType,
							((MySprite) SceneCanvas.self.game.spriteLayer.sprites[i]).spriteType)) {
				continue;
			}
			if (SceneCanvas.self.game.spriteLayer.sprites[i] != null
					&& SceneCanvas.self.game.spriteLayer.sprites[i].visible) {
				boolean isTrue = true;
				for (int j = 0; exceptionLayer != null
						&& j < exceptionLayer.length; j++) {
					if (exceptionLayer[j] == SceneCanvas.self.game.spriteLayer.sprites[i]) {
						isTrue = false;
						break;

					}
				}
				if (isTrue) {
					// Pre-test: only the first rectangle of box is checked against the other
					// sprite's bounding box at its position. Sprites without a size are skipped
					// entirely.
					short[] size = SceneCanvas.self.game.spriteLayer.sprites[i]
							.getMaxSize();
					if (size == null
							|| !Tools
									.checkBoxInter(
											box[0],
											box[1],
											box[2],
											box[3],
											size[0]
													+ SceneCanvas.self.game.spriteLayer.sprites[i].xPosition,
											size[1]
													+ SceneCanvas.self.game.spriteLayer.sprites[i].yPosition,
											size[2], size[3])) {
						continue;
					}
					short[] blockArr = SceneCanvas.self.game.spriteLayer.sprites[i]
							.getBlock(flySpritesType);
					if (blockArr != null) {
						for (int j = 0; j < box.length; j += 4) {
							for (int k = 0; k < blockArr.length; k += 4) {
								if (Tools
										.checkBoxInter(
												box[j],
												box[j + 1],
												box[j + 2],
												box[j + 3],
												blockArr[k],
												blockArr[k + 1],
												blockArr[k + 2],
												blockArr[k + 3])) {
									return true;
								}
							}
						}

					}

				}
			}

		}

		return false;

	}

	/**
	 * Checks in order: ground edges, then range, then map blocks, then sprites. Auto-moving
	 * sprites are tested against all sprites except themselves. The main role excludes team roles,
	 * and while the lead is in the sky it also skips enemy bosses. Other sprites stop after the
	 * map test.
	 */
	public boolean checkBoxCollision(short[] box) {
		if (box == null) {
			return false;
		}

		for (int i = 0; i < box.length; i += 4) {
			if (box[i] < 0
					|| box[i] + box[i + 2] > SceneCanvas.self.game.groundWidth
					|| box[i + 1] < 0
					|| box[i + 1] + box[i + 3] > SceneCanvas.self.game.groundHeight) {
				return true;
			}

			if (range != null) {
				if (box[i] < range[0]
						|| box[i] + box[i + 2] > range[0] + range[2]
						|| box[i + 1] < range[1]
						|| box[i + 1] + box[i + 3] > range[1] + range[3]) {
					return true;
				}
			}
		}
		if (SceneCanvas.self.game.map.checkBlock(box)) {
			return true;
		}

		if (SceneCanvas.self.game.spriteLayer != null) {
			if (autoMoving) {
				if (SceneCanvas.self.game.spriteLayer.checkBlock(box, this, 1)) {
					return true;
				}
			} else {
				if (spriteType == SPTYPE_MAINROLE) {
					if (Team.teamRoles[Team.firstRoleIndex].inSky) {
						if (checkBlock(box, Team.teamRoles, 1,
								new byte[] { SPTYPE_ENEMYBOSS })) {
							return true;
						}
					} else {
						if (SceneCanvas.self.game.spriteLayer.checkBlock(box,
								Team.teamRoles, 1)) {
							return true;
						}
					}

				}
			}
		}

		return false;

	}

	/**
	 * Steps toward the walkTo target one axis at a time, settling the axis chosen by firstX first.
	 * An axis counts as reached once it is within speed. For example, with speed 5, x 100 and
	 * target 103, neither test holds, so the walk moves to the other axis.
	 */
	public void commandWalk() {
		if (inCommandWalk) {
			if (firstX) {
				if (xPosition - speed > walkToX) {
					if (autoChangeDir) {
						changeDirect(DIR_LEFT);
					}
					move();
				} else if (xPosition + speed < walkToX) {
					if (autoChangeDir) {
						changeDirect(DIR_RIGHT);
					}
					move();
				} else {
					if (yPosition - speed > walkToY) {
						if (autoChangeDir) {
							changeDirect(DIR_UP);
						}
						move();
					} else if (yPosition + speed < walkToY) {
						if (autoChangeDir) {
							changeDirect(DIR_DOWN);
						}
						move();
					} else {
						// Arrived: reset the frame, take the requested facing, re-enable automatic
						// turning, optionally rejoin the team, then advance the script.
						setFrame(0);
						inCommandWalk = false;
						if (walkToDir >= 0 && walkToDir <= 3) {
							changeDirect(walkToDir);
						}
						autoChangeDir = true;

						DebugCenter.println("移动完成后的处理");
						// 如果主角和队友一起走，则队友紧缩回去
						if (isJoinScript) {
							DebugCenter.println("成员回到队伍");
							SceneCanvas.self.game.eventManager
									.roleBackToTeam(this);
							isJoinScript = false;
						}
						SceneCanvas.self.game.eventManager
								.nextScript(2, 11);
					}
				}
			} else {

				// Same arrival steps as the x-first branch, with the y axis settled first.
				if (yPosition - speed > walkToY) {
					if (autoChangeDir) {
						changeDirect(DIR_UP);
					}
					move();
				} else if (yPosition + speed < walkToY) {
					if (autoChangeDir) {
						changeDirect(DIR_DOWN);
					}
					move();
				} else {
					if (xPosition - speed > walkToX) {
						if (autoChangeDir) {
							changeDirect(DIR_LEFT);
						}
						move();
					} else if (xPosition + speed < walkToX) {
						if (autoChangeDir) {
							changeDirect(DIR_RIGHT);
						}
						move();
					} else {
						setFrame(0);
						inCommandWalk = false;
						if (walkToDir >= 0 && walkToDir <= 3) {
							changeDirect(walkToDir);
						}
						autoChangeDir = true;

						DebugCenter.println("移动完成后的处理");
						// 如果主角和队友一起走，则队友紧缩回去
						if (isJoinScript) {
							DebugCenter.println("成员回到队伍");
							SceneCanvas.self.game.eventManager
									.roleBackToTeam(this);
							isJoinScript = false;
						}
						SceneCanvas.self.game.eventManager
								.nextScript(2, 12);
					}
				}
			}
		}
	}

	/**
	 * Draws a vertically flipped reflection, clipped to every water block (map block kind 2) the
	 * reflected box overlaps. The reflected y offset is −(size[1] + size[3]); for size {-16, -48,
	 * 32, 48} that is 0, so the reflection starts at the feet and extends downward.
	 */
	public void drawMirror(Graphics g, int xPosition, int yPosition) {
		if (Config.cutAvImg == 0 && Config.useWaterMirror
				&& !Team.teamRoles[Team.firstRoleIndex].inSky) {
			short[] block = SceneCanvas.self.game.map.getBlockArr(2);
			if (block == null) {
				return;
			}
			short[] size = { this.size[0],
					(short) -(this.size[1] + this.size[3]), this.size[2],
					this.size[3] };
			for (int i = 0; i < block.length - 3; i += 4) {
				if (Tools.checkBoxInter(block[i], block[i + 1], block[i + 2],
						block[i + 3], size[0] + xPosition, size[1] + yPosition,
						size[2], size[3])) {
					// The clip is saved here and restored after drawing so the caller's clip is
					// unchanged.
					int cx = g.getClipX();
					int cy = g.getClipY();
					int cw = g.getClipWidth();
					int ch = g.getClipHeight();
					g.setClip(block[i], block[i + 1], block[i + 2],
							block[i + 3]);
					if (type == 0) {
						if (Config.useAlphaMirror) {
							// The half-transparent copy is built once and cached. Each pixel's
							// alpha is halved, for example 255 becomes 127, and its colour is
							// kept.
							if (alphaRoleImg == null) {
								int[] rgb = new int[roleImg.getWidth()
										* roleImg.getHeight()];
								roleImg.getRGB(rgb, 0, roleImg.getWidth(), 0,
										0, roleImg.getWidth(),
										roleImg.getHeight());
								for (int j = 0; j < rgb.length; j++) {
									// Shifting then masking with 0xff yields the alpha as 0..255,
									// even though the sign bit is set for opaque pixels.
									int a = (rgb[j] & 0xff000000) >> 24 & 0xff;
									a = a * 50 / 100;
									int rgbValue = rgb[j] & 0x00ffffff;
									rgb[j] = rgbValue + (a << 24);
								}
								alphaRoleImg = Image.createRGBImage(rgb,
										roleImg.getWidth(),
										roleImg.getHeight(), true);
							}
							// Transform 1 is the MIDP mirror-plus-180 transform, which flips the
							// image vertically.
							g.drawRegion(alphaRoleImg, 0, 0,
									alphaRoleImg.getWidth(),
									alphaRoleImg.getHeight(),
									1, xPosition, yPosition,
									Graphics.HCENTER | Graphics.TOP);
						} else {
							g.drawRegion(roleImg, 0, 0, roleImg.getWidth(),
									roleImg.getHeight(), 1,
									xPosition, yPosition, Graphics.HCENTER
											| Graphics.TOP);
						}

					} else if (type == 1) {
						if (Config.useAlphaMirror) {
							// Alpha frames are built once. The image selector is then set to 1 for
							// the mirror draw and set back to 0 afterwards so the normal paint
							// uses the regular frames.
							if (ani.av.imgInWater == null) {
								ani.av.createAlphaPics(60, 1);
							}
							ani.av.useWhichImg = 1;
						}
						ani.paint(g, false, true);
						ani.av.useWhichImg = 0;
					}
					g.setClip(cx, cy, cw, ch);
				}
			}
		}
	}

	/**
	 * Landing is applied only to sprites with a role number index. It clears the crossing flags
	 * and, if the sprite was in the sky, clears both sky flags, changes the body and moves the
	 * sprite back to the ground layer.
	 */
	public void endFly(int endX, int endY, int jumpType) {

		if (Role.getRoleNumberIndex(id) >= 0) {
			canCrossBlock = false;
			canCrossEvent = false;
			if (inSky) {
				inSky = false;
				Game.inSky = false;
				SceneCanvas.self.game.changeBody(endX, endY, jumpType);

				if (SceneCanvas.self.game.spriteLayer != null) {
					SceneCanvas.self.game.spriteLayer
							.moveFlyToGroundLayer(this);
				}
			}
		}
	}

	/**
	 * Per-tick logic for map enemies. Touching the lead role starts a battle, unless another enemy
	 * has already claimed it. Touching means blocks overlap or centres are within half the enemy's
	 * size plus 10 on both axes; for example, a block 40 wide allows |dx| ≤ 30.
	 */
	public void enemyAI() {

		if (actState == ACT_WALK || actState == ACT_RUN) {
			short[] roleBlock = Team.teamRoles[Team.firstRoleIndex]
					.getBlock(1);
			short[] enemyBlock = getBlock(1);

			if (SceneCanvas.self.game.customFocusComplete && !Config.freeScroll
					&& !Game.inSky
					&& !SceneCanvas.self.game.eventManager.inEventAutoPlay
					&& !SceneCanvas.self.showMeg) {
				if (Tools.checkBoxInter(roleBlock, enemyBlock)
						|| (Math
								.abs(Team.teamRoles[Team.firstRoleIndex].xPosition
										- xPosition) <= enemyBlock[2] / 2 + 10 && Math
								.abs(Team.teamRoles[Team.firstRoleIndex].yPosition
										- yPosition) <= enemyBlock[3] / 2 + 10)) {

					if (SceneCanvas.self.game.sceneEnemySp == null) {
						actState = ACT_Battle;
						SceneCanvas.self.game.sceneEnemySp = this;
						SceneCanvas.self.game.gotoBattle();

					}
					// Returns even when another enemy already holds the battle slot, so this enemy
					// neither chases nor wanders this tick.
					return;
				}

				// When the lead role's block enters range, a walking enemy switches to RUN and
				// faces the axis with the larger gap. For example, dx −20 and dy 50 gives DOWN.
				// Leaving range returns it to WALK.
				if (range != null) {
					if (Tools.checkBoxInter(range[0], range[1], range[2],
							range[3], roleBlock[0], roleBlock[1], roleBlock[2],
							roleBlock[3])) {
						if (actState == ACT_WALK) {
							actState = ACT_RUN;
							objPos = new short[] {
									Team.teamRoles[Team.firstRoleIndex].xPosition,
									Team.teamRoles[Team.firstRoleIndex].yPosition };
							int dSY = objPos[1] - yPosition;
							int dSX = objPos[0] - xPosition;
							if (Math.abs(dSY) > Math.abs(dSX)) {
								if (dSY < 0) {
									currentDirect = DIR_UP;
								} else {
									currentDirect = DIR_DOWN;
								}
							} else {
								if (dSX < 0) {
									currentDirect = DIR_LEFT;
								} else {
									currentDirect = DIR_RIGHT;
								}
							}

						} else if (actState == ACT_RUN) {
							objPos = new short[] {
									Team.teamRoles[Team.firstRoleIndex].xPosition,
									Team.teamRoles[Team.firstRoleIndex].yPosition };
						}
					} else {
						actState = ACT_WALK;
						objPos = null;
					}
				}
			} else {
				actState = ACT_WALK;
				objPos = null;
			}

			// Wandering enemies turn to a random allowed direction every walkTime ms with no
			// pause, unlike autoMove, and step every tick.
			if (actState == ACT_WALK) {
				if (canMove && autoMoving) {

					if (startTime == 0) {
						startTime = System.currentTimeMillis();
					}
					if (System.currentTimeMillis() - startTime > walkTime) {
						startTime = System.currentTimeMillis();

						int index = Math.abs(SceneCanvas.ran.nextInt())
								% autoMoveDirArr.length;
						currentDirect = autoMoveDirArr[index];
						autoMoveDirArr = new byte[] { DIR_DOWN, DIR_UP,
								DIR_LEFT, DIR_RIGHT };
					}
					move();
				}
			} else if (actState == ACT_RUN) {
				// Chase step of 2 px per axis toward objPos, using the block read at the start of
				// the tick. If there is not a 5-px margin to the range edge, the step is reduced
				// to the remaining gap. For example, block x 103 and range x 100 moves x back by 3
				// instead of 2.
				if (objPos != null && range != null) {
					if (objPos[0] < xPosition) {
						if (enemyBlock[0] - 5 >= range[0]) {
							xPosition -= 2;
						} else {
							xPosition -= enemyBlock[0] - range[0];
						}
					} else {
						if (enemyBlock[0] + enemyBlock[2] + 5 <= range[0]
								+ range[2]) {
							xPosition += 2;
						} else {
							xPosition += (range[0] + range[2])
									- (enemyBlock[0] + enemyBlock[2]);
						}
					}
					if (objPos[1] < yPosition) {
						if (enemyBlock[1] - 5 >= range[1]) {
							yPosition -= 2;
						} else {
							yPosition -= (enemyBlock[1] - range[1]);
						}
					} else {
						if (enemyBlock[1] + enemyBlock[3] + 5 <= range[1]
								+ range[3]) {
							yPosition += 2;
						} else {
							yPosition += (range[1] + range[3])
									- (enemyBlock[1] + enemyBlock[3]);
						}
					}
				}

				// The frame advances only on ticks that are multiples of Team.frameStep, which
				// paces the animation.
				if (SceneCanvas.self.threadStep % Team.frameStep == 0) {
					nextFrame(true);
				}

			}
		} else if (actState == ACT_DIE) {

		} else if (actState == ACT_appear) {
			actState = ACT_WALK;
		}

	}

	/**
	 * Side-step probe for a blocked main role. Facing horizontally, it tries the box shifted 3 px
	 * down, then up; facing vertically, it tries right, then left. It returns the first free
	 * offset as a unit {dx, dy}, or null.
	 */
	private short[] findRoad(short[] baseBox) {
		if (baseBox == null) {
			return null;
		}
		if (currentDirect == MySprite.DIR_RIGHT
				|| currentDirect == MySprite.DIR_LEFT) {
			short[] box1 = new short[] { baseBox[0],
					(short) (baseBox[1] + 3), baseBox[2], baseBox[3] };
			short[] box2 = new short[] { baseBox[0],
					(short) (baseBox[1] - 3), baseBox[2], baseBox[3] };
			if (!checkBoxCollision(box1)) {
				return new short[] { 0, 1 };
			}

			if (!checkBoxCollision(box2)) {
				return new short[] { 0, -1 };
			}
		} else if (currentDirect == MySprite.DIR_UP
				|| currentDirect == MySprite.DIR_DOWN) {
			short[] box1 = new short[] { (short) (baseBox[0] + 3),
					baseBox[1], baseBox[2], baseBox[3] };
			short[] box2 = new short[] { (short) (baseBox[0] - 3),
					baseBox[1], baseBox[2], baseBox[3] };
			if (!checkBoxCollision(box1)) {
				return new short[] { 1, 0 };
			}
			if (!checkBoxCollision(box2)) {
				return new short[] { -1, 0 };
			}
		}

		return null;
	}

	/**
	 * Returns the block in map coordinates. For animations it first places the animation, because
	 * getBlockByFrame reads the animation's own position; battleani takes precedence over ani. Any
	 * exception is printed and null is returned.
	 */
	public short[] getBlock(int frame) {
		short[] blockArr = null;
		try {
			if (type == 0) {
				if (roleImg != null) {
					blockArr = new short[] { (short) (xPosition + block[0]),
							(short) (yPosition + block[1]), block[2], block[3] };
				}
			} else if (type == 1) {
				if (battleani != null) {
					battleani.xPosition = battleX;
					battleani.yPosition = battleY;
					blockArr = battleani.getBlockByFrame(0, frame);
				} else {
					if (ani != null) {
						ani.xPosition = xPosition;
						ani.yPosition = yPosition;
						blockArr = ani.getBlockByFrame(0, frame);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return blockArr;
	}

	/**
	 * Returns a box the same size as the block, placed next to it on the facing side. For example,
	 * block {100, 200, 20, 10} facing left gives {80, 200, 20, 10}. It returns null when there is
	 * no block or the direction is outside 0–7.
	 */
	public short[] getChatArea() {
		short[] chatArea = null;
		short[] block = getBlock(1);
		if (block == null) {
			return null;
		} else {
			if (currentDirect == MySprite.DIR_UP
					|| currentDirect == MySprite.DIR_STAND_UP) {
				chatArea = new short[] { block[0],
						(short) (block[1] - block[3]), block[2], block[3] };
			} else if (currentDirect == MySprite.DIR_DOWN
					|| currentDirect == MySprite.DIR_STAND_DOWN) {
				chatArea = new short[] { block[0],
						(short) (block[1] + block[3]), block[2], block[3] };
			} else if (currentDirect == MySprite.DIR_LEFT
					|| currentDirect == MySprite.DIR_STAND_LEFT) {
				chatArea = new short[] { (short) (block[0] - block[2]),
						block[1], block[2], block[3] };
			} else if (currentDirect == MySprite.DIR_RIGHT
					|| currentDirect == MySprite.DIR_STAND_RIGHT) {
				chatArea = new short[] { (short) (block[0] + block[2]),
						block[1], block[2], block[3] };
			}
		}

		return chatArea;
	}

	public short[] getMaxSize() {
		return this.size;
	}

	/**
	 * Sums base status, level-up growth, heart bonus, each equipment piece's bonus, the pet bonus
	 * (only for HP, MP, attack and defence), and the battle modifier when battleData has that
	 * index.
	 */
	public int getRoleTotalPro(byte proIndex) {
		int totalPro = 0;
		totalPro = statusData[base_HPMAX + proIndex]
				+ lvUpAddData[proIndex] + heartData[proIndex];
		for (int i = 0; equip != null && i < equip.length; i++) {
			if (equip[i] != null) {
				totalPro += equip[i].getEquipTotalPro(proIndex);
			}
		}

		if (Pet.allPets != null) {
			if (proIndex <= Pro_Def) {
				totalPro += Pet.allPets[Pet.getPetNumberIndex(id)].petProData[proIndex];
			}
		}

		if (battleData != null && proIndex < battleData.length) {
			totalPro += battleData[proIndex];
		}
		return totalPro;
	}

	/**
	 * Builds a straight trail behind the lead, each entry one speed further back, opposite the
	 * facing. For example, facing up at y 100 with speed 5 gives y values 100, 105, 110, and so
	 * on. With 3 roles and teamArrSpace 4 there are 9 entries.
	 */
	public void initFollowCoord() {
		followCoord = null;
		Team.updateTeamArrSpace(speed);

		followCoord = new short[(Team.teamRoles.length - 1) * Team.teamArrSpace + 1][3];
		followCoord[0][0] = xPosition;
		followCoord[0][1] = yPosition;
		followCoord[0][2] = currentDirect;
		for (byte i = 1; i < followCoord.length; i++) {
			// set followCoord position and direction
			followCoord[i][0] = followCoord[i - 1][0];
			followCoord[i][1] = followCoord[i - 1][1];
			followCoord[i][2] = followCoord[i - 1][2];
			if (currentDirect == MySprite.DIR_UP
					|| currentDirect == MySprite.DIR_STAND_UP) {
				followCoord[i][1] = (short) (followCoord[i - 1][1] + speed);
			} else if (currentDirect == MySprite.DIR_DOWN
					|| currentDirect == MySprite.DIR_STAND_DOWN) {
				followCoord[i][1] = (short) (followCoord[i - 1][1] - speed);
			} else if (currentDirect == MySprite.DIR_LEFT
					|| currentDirect == MySprite.DIR_STAND_LEFT) {
				followCoord[i][0] = (short) (followCoord[i - 1][0] + speed);
			} else if (currentDirect == MySprite.DIR_RIGHT
					|| currentDirect == MySprite.DIR_STAND_RIGHT) {
				followCoord[i][0] = (short) (followCoord[i - 1][0] - speed);
			}
		}

	}

	public void move() {
		if (type == 1 && ani != null) {

			short[] box = null;
			boolean canMove = true;

			ani.xPosition = xPosition;
			ani.yPosition = yPosition;

			// box is a fresh block at the current position and is modified in place below to form
			// the probe.
			box = ani.getBlockByFrame(0, 0);
			if (!canCrossBlock) {
				boolean overlap = false;
				if (!inCommandWalk) {

					// If the sprite already overlaps something, only the strip of depth speed just
					// past the leading edge is tested, so it can walk out of the overlap. For
					// example, facing down with box y 100 and height 20 gives the strip y 120,
					// height 5.
					if (checkBoxCollision(box)) {
						if (box != null) {
							for (int i = 0; i < box.length; i += 4) {

								// build the moving box
								if (currentDirect == 1) {
									box[i + 1] -= speed;
									box[i + 3] = speed;
								} else if (currentDirect == 0) {
									box[i + 1] += box[i + 3];
									box[i + 3] = speed;
								} else if (currentDirect == 2) {
									box[i] -= speed;
									box[i + 2] = speed;
								} else if (currentDirect == 3) {
									box[i] += box[i + 2];
									box[i + 2] = speed;
								}
							}
						}

						overlap = checkBoxCollision(box);
					} else {

						// Otherwise the box is stretched by speed toward the facing, so it covers
						// both the current and next position. For example, facing up with y 100
						// and height 20 becomes y 95, height 25.
						if (box != null) {
							for (int i = 0; i < box.length; i += 4) {

								// build the moving box
								if (currentDirect == 1) {
									box[i + 1] -= speed;
									box[i + 3] += speed;
								} else if (currentDirect == 0) {
									box[i + 3] += speed;
								} else if (currentDirect == 2) {
									box[i] -= speed;
									box[i + 2] += speed;
								} else if (currentDirect == 3) {
									box[i + 2] += speed;
								}
							}
						}

						overlap = checkBoxCollision(box);
					}

				}

				if (overlap) {

					if (spriteType == SPTYPE_MAINROLE) {
						// The main role tries to slide sideways. The slide is accepted only if the
						// new position stays inside the ground, keeping half the width from the
						// side edges, or if an event is auto-playing. renewFollowCoord runs before
						// the shift here, but after it on a normal step.
						short[] dir = findRoad(box);
						if (dir != null) {
							if ((yPosition + speed * dir[1] > box[3] + 0
									&& yPosition + speed * dir[1] < SceneCanvas.self.game.groundHeight && xPosition
									+ speed * dir[0] > width / 2 + 0 && xPosition
									+ speed * dir[0] < SceneCanvas.self.game.groundWidth
									- width / 2)
									|| SceneCanvas.self.game.eventManager.inEventAutoPlay) {

								// move road finished
								if ((speed * dir[0] != 0 || speed * dir[1] != 0)
										&& this == Team.teamRoles[Team.firstRoleIndex]) {
									renewFollowCoord();
								}
								xPosition += speed * dir[0];
								yPosition += speed * dir[1];
								canMove = true;

								// go on moving
								if (SceneCanvas.self.threadStep % Team.frameStep == 0) {
									nextFrame(true);
								}
								return;
							}

						} else {

							// Fully blocked: stand idle. A scripted walk ends and reports to the
							// script instead of waiting forever.
							canMove = false;
							standTremble();
							// 播放脚本时碰到障碍和可通过事件
							if (inCommandWalk) {
								inCommandWalk = false;
								SceneCanvas.self.game.eventManager
										.nextScript(6, 13);
								standTremble();
								return;
							}
						}
					} else if (spriteType == SPTYPE_NPC) {
						// The blocked direction is dropped so the next wander pick avoids it.
						canMove = false;
						standTremble();
						if (autoMoveDirArr != null) {
							autoMoveDirArr = Tools
									.removeNumberFromByteArr(autoMoveDirArr,
											currentDirect);
						}

					} else if (spriteType == SPTYPE_ENEMYBOSS) {
						// An enemy turns at once to a random direction among those not yet
						// blocked, then the set is refilled.
						canMove = false;
						if (autoMoveDirArr != null) {
							autoMoveDirArr = Tools
									.removeNumberFromByteArr(autoMoveDirArr,
											currentDirect);
						}
						int index = Math.abs(SceneCanvas.ran.nextInt())
								% autoMoveDirArr.length;
						changeDirect(autoMoveDirArr[index]);
						autoMoveDirArr = new byte[] { DIR_DOWN, DIR_UP,
								DIR_LEFT, DIR_RIGHT };
					}
				} else {
					canMove = true;
				}
			} else {
				// Crossing blocks (flying): only the leading strip is checked, and only against
				// the ground edges. Commanded walks skip even that check.
				if (box != null) {
					for (int i = 0; i < box.length; i += 4) {

						// build the moving box
						if (currentDirect == 1) {
							box[i + 1] -= speed;
							box[i + 3] = speed;
						} else if (currentDirect == 0) {
							box[i + 1] += box[i + 3];
							box[i + 3] = speed;
						} else if (currentDirect == 2) {
							box[i] -= speed;
							box[i + 2] = speed;
						} else if (currentDirect == 3) {
							box[i] += box[i + 2];
							box[i + 2] = speed;
						}
					}
				}
				if (checkSide(box) && !inCommandWalk) {
					canMove = false;
				} else {
					canMove = true;
				}
			}

			if (canMove) {
				if (currentDirect == 1) {
					yPosition -= speed;
				} else if (currentDirect == 0) {
					yPosition += speed;
				} else if (currentDirect == 2) {
					xPosition -= speed;
				} else if (currentDirect == 3) {
					xPosition += speed;
				}
				if (this == Team.teamRoles[Team.firstRoleIndex]) {
					renewFollowCoord();
				}
			}

			// Roles and NPCs animate only when they actually moved; enemies animate on every
			// frame-step tick.
			if (spriteType == SPTYPE_MAINROLE
					|| spriteType == SPTYPE_NPC) {
				if (canMove) {
					if (SceneCanvas.self.threadStep % Team.frameStep == 0) {
						nextFrame(true);
					}
				}
			} else if (spriteType == SPTYPE_ENEMYBOSS) {
				if (SceneCanvas.self.threadStep % Team.frameStep == 0) {
					nextFrame(true);
				}
			}

			// Random encounters apply only to the lead role, under the same quiet-map conditions
			// that enemyAI uses.
			if (this == Team.teamRoles[Team.firstRoleIndex]
					&& SceneCanvas.self.game.customFocusComplete
					&& !Config.freeScroll
					&& !Game.inSky
					&& !SceneCanvas.self.game.eventManager.inEventAutoPlay
					&& !SceneCanvas.self.showMeg) {
				if (enemyCounter == -1) {
					// Armed to 100..149 steps.
					enemyCounter = Math.abs(SceneCanvas.ran.nextInt()) % 50
							+ 100;
				} else if (enemyCounter > 0) {
					// On the listed device models the countdown drops by 3 per step, so encounters
					// come in about a third as many steps.
					if (Config.model.equals("N7610")
							|| Config.model.equals("X800")
							|| Config.model.equals("D608")
							|| Config.model.equals("E398")
							|| Config.model.equals("L6")
							|| Config.model.equals("L7")
							|| Config.model.equals("K1")
							|| Config.model.equals("N6230i")
							|| Config.model.equals("N5500")) {
						enemyCounter -= 3;
					} else {
						enemyCounter--;
					}

				} else {
					// At 0 the counter is reset to be re-armed on the next step. A battle starts
					// only in game state 2 with no script running, and only if the lead's block
					// lies in a scene enemy area; that area's index is stored first.
					enemyCounter = -1;
					if (SceneCanvas.self.game.state == 2
							&& !SceneCanvas.self.game.eventManager.inEventAutoPlay
							&& !inCommandWalk) {
						boolean isInSceneEnemyArea = false;
						for (byte i = 0; SceneCanvas.self.game.sceneEnemyArea != null
								&& i < SceneCanvas.self.game.sceneEnemyArea.length; i++) {
							if (SceneCanvas.self.game.sceneEnemyArea[i] != null) {
								short[] blockBox = Team.teamRoles[Team.firstRoleIndex]
										.getBlock(1);

								if (Tools.checkBoxInter(
										SceneCanvas.self.game.sceneEnemyArea[i],
										blockBox)) {
									SceneCanvas.self.game.sceneEnemyAreaIndex = i;
									isInSceneEnemyArea = true;
									break;
								}
							}
						}
						if (isInSceneEnemyArea) {
							SceneCanvas.self.game.gotoBattle();
						}
						return;
					}
				}
			}

		}

	}

	public void nextFrame(boolean easy) {

		if (type == 1 && ani != null) {
			ani.nextFrame(easy);
		}
	}

	/**
	 * Image sprites are anchored bottom-centre, so the position marks the feet. The reflection is
	 * drawn before the sprite so it sits underneath. A battle animation replaces the map animation
	 * and has no reflection. The task sign is placed height pixels above the position.
	 */
	public void paint(Graphics g) {
		if (!visible) {
			return;
		}
		if (type == 0) {
			if (roleImg != null) {
				drawMirror(g, xPosition + xoff, yPosition + yoff);
				g.drawImage(roleImg, xPosition + xoff, yPosition + yoff,
						Graphics.HCENTER | Graphics.BOTTOM);
			}
		} else if (type == 1) {

			if (battleani != null) {
				battleani.xPosition = (short) (battleX + xoff);
				battleani.yPosition = (short) (battleY + yoff);
				battleani.paint(g);
			} else if (ani != null) {
				ani.xPosition = (short) (xPosition + xoff);
				ani.yPosition = (short) (yPosition + yoff);
				drawMirror(g, ani.xPosition, ani.yPosition);
				ani.paint(g);
			}
		}
		if (taskSignAni != null) {
			taskSignAni.setPosition(xPosition, yPosition - height);
			taskSignAni.paint(g);
			if (SceneCanvas.self.threadStep % Team.frameStep == 0) {
				taskSignAni.nextFrame(true);
			}
		}

	}

	/**
	 * Debug outlines: blocks in red and, for animations without a battle animation, range in blue.
	 */
	public void paintBlock(Graphics g) {
		g.setColor(0xff0000);
		if (type == 1) {
			if (battleani != null) {
				battleani.paintBlock(g);
			} else if (ani != null) {
				ani.setPosition(xPosition, yPosition);
				ani.paintBlock(g);

				if (range != null) {
					g.setColor(255);
					g.drawRect(range[0], range[1], range[2], range[3]);
				}
			}

		} else if (type == 0) {
			for (int i = 0; block != null && i < block.length; i += 4) {
				g.drawRect(xPosition + block[i], yPosition + block[i + 1],
						block[i + 2], block[i + 3]);
			}
		}
	}

	/**
	 * Shifts every trail entry one place older, dropping the oldest, and records the current
	 * position as entry 0. Team then repositions the members from the updated trail.
	 */
	public void renewFollowCoord() {

		if (followCoord != null) {
			// set followCoord position and direction for team roles
			for (int i = followCoord.length - 1; i > 0; i--) {
				followCoord[i][0] = followCoord[i - 1][0];
				followCoord[i][1] = followCoord[i - 1][1];
				followCoord[i][2] = followCoord[i - 1][2];
			}

			followCoord[0][0] = xPosition;
			followCoord[0][1] = yPosition;
			followCoord[0][2] = currentDirect;

			Team.updateTeamPosition();
		}

	}

	/**
	 * 升级处理
	 */
	public void roleLevelUp(ScrollText upFinishDesText, boolean showOnce) {
		// Expects statusData[0] to already hold the new level, since it shows the change from
		// level − 1. Each property with positive growth is raised and its old→new total is shown,
		// except speed, which is raised silently. HP and MP are then refilled to the new maxima.
		upFinishDesText.addChange(new short[] { 23, 24 }, statusData[0] - 1,
				statusData[0], 3, showOnce);
		for (byte b = 0; growValue != null && b < growValue.length; b++) {
			if (growValue[b] > 0) {
				int oldPro = getRoleTotalPro(b);

				lvUpAddData[b] += growValue[b];

				int newpro = getRoleTotalPro(b);
				if (b != Pro_Speed) {
					upFinishDesText.addChange(Font_Lib[b], oldPro, newpro,
							3, showOnce);
				}
			}
		}

		statusData[Status_HP] = getRoleTotalPro(Pro_HpMax);
		statusData[Status_MP] = getRoleTotalPro(Pro_MpMax);

	}

	public void setFrame(int frame) {
		if (type == 1 && ani != null) {
			ani.setFrame(frame);
		}
	}

	/**
	 * Idle animation. Animations with one or two acts cycle the current act when it has more than
	 * one frame. Eight-act animations switch to the standing act for the current direction, for
	 * example LEFT 2 to 6, and advance on frame-step ticks.
	 */
	public void standTremble() {
		if (type == 1 && ani != null) {
			if (ani.getActLength() == 1 || ani.getActLength() == 2) {
				if (ani.getFrameLength(ani.getActID()) > 1) {
					ani.nextFrame(true);
				}
			} else if (ani.getActLength() == 8) {
				ani.setAct(ani.getActID() % 4 + 4);
				if (SceneCanvas.self.threadStep % Team.frameStep == 0) {
					ani.nextFrame(true);
				}
			}
		}
	}

	/**
	 * Starts wandering in a random direction. NPCs turn their animation through changeDirect;
	 * enemies only set currentDirect and keep their current act.
	 */
	public void startAutoMove() {
		if (canMove && !autoMoving) {

			autoMoving = true;
			byte dir = (byte) (Math.abs(SceneCanvas.ran.nextInt()) % 4);
			if (spriteType == SPTYPE_NPC) {
				changeDirect(dir);
			} else if (spriteType == SPTYPE_ENEMYBOSS) {
				currentDirect = dir;
			}

		}
	}

	/**
	 * The sprite goes airborne and ignores blocks only when one of the three fly conditions holds;
	 * otherwise the body still changes but stays grounded. scriptFly is a one-shot flag cleared on
	 * every call.
	 */
	public void startFly(int startX, int startY, int jumpType) {
		if (SmsPan.checkSmsBuyState(1) || StartConfig.movieFly
				|| EventManager.scriptFly) {
			inSky = true;
			Game.inSky = true;
			canCrossBlock = true;
		} else {
			canCrossBlock = false;
		}
		canCrossEvent = false;
		SceneCanvas.self.game.changeBody(startX, startY, jumpType);
		if (inSky && SceneCanvas.self.game.spriteLayer != null) {
			SceneCanvas.self.game.spriteLayer.moveGroundToFlyLayer(this);
		}
		EventManager.scriptFly = false;

	}

	public void stopAutoMove() {
		autoMoving = false;
		standTremble();
	}

	/**
	 * Resizes the trail after speed or team size changes. Entry 0 is kept and the rest becomes a
	 * straight line behind the current position along the facing axis. Requires followCoord to be
	 * built already.
	 */
	public void updateFollowCoord() {
		Team.updateTeamArrSpace(speed);
		short[][] tempFollowCoord = new short[(Team.teamRoles.length - 1)
				* Team.teamArrSpace + 1][3];
		tempFollowCoord[0][0] = followCoord[0][0];
		tempFollowCoord[0][1] = followCoord[0][1];
		tempFollowCoord[0][2] = followCoord[0][2];

		for (byte i = 1; i < tempFollowCoord.length; i++) {
			// set followCoord position and direction
			tempFollowCoord[i][0] = xPosition;
			tempFollowCoord[i][1] = yPosition;
			tempFollowCoord[i][2] = currentDirect;
			if (currentDirect == 1) {
				tempFollowCoord[i][1] = (short) (tempFollowCoord[i - 1][1] + speed);
			} else if (currentDirect == 0) {
				tempFollowCoord[i][1] = (short) (tempFollowCoord[i - 1][1] - speed);
			} else if (currentDirect == 2) {
				tempFollowCoord[i][0] = (short) (tempFollowCoord[i - 1][0] + speed);
			} else if (currentDirect == 3) {
				tempFollowCoord[i][0] = (short) (tempFollowCoord[i - 1][0] - speed);
			}
		}
		followCoord = null;
		followCoord = tempFollowCoord;
	}

	/**
	 * Image sprites get a box anchored bottom-centre. Animated sprites take the animation's max
	 * size, and their chat height comes from block kind 2, falling back to the full height.
	 */
	public void updateSize() {
		if (type == 0) {
			size = new short[] { (short) (-roleImg.getWidth()/2),
					(short) -roleImg.getHeight(), (short) roleImg.getWidth(),
					(short) roleImg.getHeight() };
			width = size[2];
			height = size[3];
		} else if (type == 1 && ani != null) {
			size = ani.getMaxSize();
			if (size != null) {
				width = size[2];
				height = size[3];
			}
			short[] chBlock = ani.getBlockByFrame(0, 2);
			if (chBlock != null) {
				chatHeight = chBlock[3];
			} else {
				chatHeight = height;
			}
		}
	}

	/**
	 * Arms commandWalk. The given speed stays in effect after the walk ends.
	 */
	public void walkTo(int x, int y, int toDir, byte walkSpeed) {
		walkToX = (short) x;
		walkToY = (short) y;
		walkToDir = (byte) toDir;
		inCommandWalk = true;
		this.speed = walkSpeed;
	}

	/**
	 * Targets a point step pixels ahead along the facing. Only moving directions 0–3 are handled;
	 * a standing direction starts no walk.
	 */
	public void walkToFront(int step, byte walkSpeed) {
		if (currentDirect == 1) {
			walkTo(xPosition, yPosition - step, currentDirect, walkSpeed);
		} else if (currentDirect == 0) {
			walkTo(xPosition, yPosition + step, currentDirect, walkSpeed);
		} else if (currentDirect == 2) {
			walkTo(xPosition - step, yPosition, currentDirect, walkSpeed);
		} else if (currentDirect == 3) {
			walkTo(xPosition + step, yPosition, currentDirect, walkSpeed);
		}
	}
}
