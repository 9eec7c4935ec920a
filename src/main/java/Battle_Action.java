/*
 * Runs the turn-based combat loop for one battle: init builds a speed-sorted action queue of party
 * members and enemies, and nextAction walks it, choosing targets, loading the step scripts that
 * drive each action's animation and arming a per-frame timer. drawAction calls turnTimer on every
 * other thread step, and turnTimer advances attackStep until canNextAction lets the next queue row
 * start. At the script's hitting steps the create*HeadNum methods settle attacks, skills, items or
 * the kill action and queue floating numbers, while hit flashes and death fades play from shared
 * arrays. When the enemies fall or a required loss occurs, win or lose fills the result scroll
 * text and logicOfAction closes the battle.
 */
import javax.microedition.lcdui.Graphics;

public class Battle_Action extends TeamData {
	// 此处标记为战斗作用区，依次为行动顺序队列，战斗管理类对象，人物数组，敌人数值，正在进行行动的索引值
	public short[][] actionQueue;
	private Battle battle;
	private MySprite[] roles, enemys;
	/**
	 * Indexes into roles and enemys of the actor taking its turn, set by nextAction and read by
	 * the resource loaders, the start methods and createEnemyHeadNum.
	 */
	private byte actionRoleIndex, actionEnemyIndex;
	/**
	 * Position of the current row in actionQueue; once it reaches the queue length nextAction asks
	 * the battle for a new turn.
	 */
	public byte battleIndex;
	// 此处标记为定义战斗信息数据区，依次为人物的动作帧数据，人物效果的动作帧数据，执行动作时的一些命中步，最大执行步，执行步
	private short [][] actStep, effectStep;
	/**
	 * Steps at which the hit is settled; its length also divides the total damage, so each step
	 * deals an equal share.
	 */
	private byte[] hittingStep;
	/**
	 * Last step of the current action, taken from the final rows of actStep and effectStep;
	 * attackStep must pass it before the next actor may move.
	 */
	private short maxStep;
	/**
	 * Tick counter of the running action, reset to 0 when an action starts and incremented by
	 * turnTimer.
	 */
	private byte attackStep;
	// 此处标记为定义文字提示信息区，依次为回合制滚动条，是否使用MP的布尔值，人物文件字符串，敌人文件字符串，回合制计时器生效的布尔值
	private ScrollText battleScr;
	/**
	 * usedMP makes a skill's MP cost be paid once even when the skill hits at several steps;
	 * turnTimerOn gates turnTimer so attackStep only counts while an action is playing.
	 */
	private boolean usedMP, turnTimerOn;
	/**
	 * Whole contents of the role and enemy step files, read once in init and cut into per-action
	 * sections by the resource loaders.
	 */
	private String roleStepString, enemyStepString;

	// 此处标记为动画播放区，依次为技能特效动画，数字效果动画，清除死亡精灵动画，被攻击动画
	private Animate effectAni;
	/**
	 * Grown by one per addHeadNum call and set back to null by drawNumEffect once every entry has
	 * finished, which canNextAction waits for.
	 */
	private NumberEffects[] numEffect;
	/**
	 * Same length and order as enemys, so slot i animates the fade of enemys[i]; a null array
	 * means no fade is running.
	 */
	private Animate[] disappearAni;
	/**
	 * Hit flash animations, added by addbeAtkAniToAniArr and removed by drawBeAtkAni when their
	 * last frame is reached.
	 */
	private Animate[] beAtkAniArr;

	/**
	 * 执行具体行动顺序
	 */
	public void nextAction() {
		int i;
		int j;

		SceneCanvas.self.game.inBattleLoading = false;
		// Clearing usedMP here lets the coming skill pay its MP cost once, at its first hitting
		// step.
		usedMP = false;
		// Snapshot current HP and MP into hpLast and mpLast for every sprite so createHeadNum
		// shows only what this action changes, and clear the previous action's dodge and crit
		// flags.
		for (i = 0; i < enemys.length; i++) {
			enemys[i].hpLast = enemys[i].enemy.enProData[10];
			enemys[i].mpLast = enemys[i].enemy.enProData[11];
			enemys[i].dodgeSuccess = false;
			enemys[i].critSuccess = false;
		}
		for (i = 0; i < roles.length; i++) {
			roles[i].hpLast = roles[i].statusData[3];
			roles[i].mpLast = roles[i].statusData[4];
			roles[i].dodgeSuccess = false;
			roles[i].critSuccess = false;
		}
		// isBattleOver also sets the win or lose state, so nothing further is queued once either
		// side is gone.
		if (!isBattleOver()) {
			if (battleIndex < actionQueue.length) {
				// Ids below 10 are party members; the else branch handles enemies stored at id -
				// 10.
				if (actionQueue[battleIndex][0] < 10) {
					actionRoleIndex = (byte) actionQueue[battleIndex][0];
					// A dead member's row is passed by nextMover, which recurses into nextAction
					// with the next row.
					if (roles[actionRoleIndex].statusData[3] > 0) {
						// Action 5 is a run attempt: on success runResult has already ended the
						// battle, so bool stays false and nothing else runs; on failure runResult
						// resets the action to 0 and the member attacks.
						boolean bool = true;
						// 逃跑失败时照常行动
						if (roles[actionRoleIndex].nextBattleAct == 5) {
							bool = !runResult();
						}
						if (bool) {
							// A member with no chosen target falls back to a plain attack on enemy
							// id 10; action 3 needs no target and goes straight to nextMover
							// below.
							if (roles[actionRoleIndex].targetIndex == null && roles[actionRoleIndex].nextBattleAct != 3) {
								roles[actionRoleIndex].nextBattleAct = 0;
								roles[actionRoleIndex].targetIndex = new byte[] { 10 };
							}
							if (roles[actionRoleIndex].nextBattleAct != 3) {
								// If the single target enemy is already dead, the loop retargets
								// to a living one; with no break the last living enemy wins, e.g.
								// with enemy 0 dead and 1 and 2 alive the target becomes 12.
								if (roles[actionRoleIndex].targetIndex.length == 1 && roles[actionRoleIndex].targetIndex[0] >= 10
										&& enemys[roles[actionRoleIndex].targetIndex[0] - 10].enemy.enProData[10] <= 0) {
									for (j = 0; j < battle.enemyCount; j++) {
										if (enemys[j].enemy.enProData[10] > 0) {
											roles[actionRoleIndex].targetIndex[0] = (byte) (j + 10);
										}
									}
								}
								// Enemy target lists are rebuilt to hold only living enemies, so
								// {10, 11} with 10 dead becomes {11}; if every listed enemy is
								// dead the list becomes null.
								if (roles[actionRoleIndex].targetIndex.length >= 1 && roles[actionRoleIndex].targetIndex[0] >= 10) {
									byte[] liveTargets = (byte[]) null;
									for (int k = 0; k < roles[actionRoleIndex].targetIndex.length; k++) {
										if (enemys[roles[actionRoleIndex].targetIndex[k] - 10].enemy.enProData[10] > 0) {
											liveTargets = Tools.addToByteArr(liveTargets, roles[actionRoleIndex].targetIndex[k]);
										}
									}
									roles[actionRoleIndex].targetIndex = liveTargets;
								}
								boolean canAct = true;
								// A skill is refused before any animation loads when current MP is
								// below its cost, and the turn passes on.
								if (roles[actionRoleIndex].nextBattleAct == 1) {
									int mpOfUse = Skill.getMpOfUse(roles[actionRoleIndex],
											roles[actionRoleIndex].chooseNum);
									if (roles[actionRoleIndex].statusData[4] < mpOfUse) {
										SceneCanvas.self.showPromptMeg("气不足，使用技能失败", 500);
										canAct = false;
									}
								}
								// startPlayerAct resets attackStep and arms the timer; state 2
								// makes drawAction run turnTimer and the hit effects.
								if (canAct) {
									loadRoleResource();
									startPlayerAct();
									battle.battleState = 2;
								} else {
									nextMover();
								}
							} else {
								nextMover();
							}
						}
					} else {
						nextMover();
					}
				} else {
					actionEnemyIndex = (byte) (actionQueue[battleIndex][0] - 10);
					if (enemys[actionEnemyIndex].enemy.enProData[10] > 0) {
						// The enemy picks a party member at random through
						// getRandowmNumber(roles.length - 1); if that member is dead, the first
						// living member scanning from index 0 is taken instead.
						byte target = (byte) SceneCanvas.getRandowmNumber(roles.length - 1);
						if (roles[target].statusData[3] <= 0) {
							for (j = 0; j < roles.length; j++) {
								if (roles[j].statusData[3] > 0) {
									target = (byte) j;
									break;
								}
							}
						}
						enemys[actionEnemyIndex].targetIndex = new byte[] { target };
						enemys[actionEnemyIndex].nextBattleAct = 0;
						// With a skill list, one entry is drawn at random and its second column is
						// the chance against getRandowmNumber(100); it is used only if the enemy's
						// MP covers the cost, otherwise the plain attack set above stays.
						if (enemys[actionEnemyIndex].enemy.enSk != null) {
							byte skillIdx = (byte) SceneCanvas
									.getRandowmNumber(enemys[actionEnemyIndex].enemy.enSk.length - 1);
							if ((byte) SceneCanvas.getRandowmNumber(100) <= enemys[actionEnemyIndex].enemy.enSk[skillIdx][1]) {
								enemys[actionEnemyIndex].chooseNum = (byte) enemys[actionEnemyIndex].enemy.enSk[skillIdx][0];
								if (enemys[actionEnemyIndex].enemy.enProData[11] >= Skill.getMpOfUse(enemys[actionEnemyIndex],
										enemys[actionEnemyIndex].chooseNum)) {
									j = Skill.getSkNumberIndex(enemys[actionEnemyIndex].chooseNum);
									// Range 2 skills hit every living party member, so the target
									// list is replaced by all living role indexes.
									if (Skill.skRangeArr[j] == 2) {
										enemys[actionEnemyIndex].targetIndex = battle
												.getLiveSpritesIndexArr(roles);
									}
									enemys[actionEnemyIndex].nextBattleAct = 1;
								}
							}
						}
						loadEnemyResource();
						startEnemyAct();
						battle.battleState = 3;
					} else {
						nextMover();
					}
				}
			} else {
				// Every row has been played, so the battle starts a new turn.
				battle.newTurn();
			}
		}
	}

	/**
	 * 读取敌人行为
	 */
	private void loadEnemyResource() {
		// Dropping the previous effect means an action without an .av effect draws none.
		effectAni = null;
		String str = null;
		// With Config.moreSleep set, garbage collection is requested and the thread pauses 200 ms
		// before new resources are read.
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Plain attacks take their script from the enemy step file section named by the enemy's
		// action type, from "actionType<n>" to "actionType<n>End".
		if (enemys[actionEnemyIndex].nextBattleAct == 0) {
			short enNumberIndex = Enemy.getEnNumberIndex(enemys[actionEnemyIndex].enemy.num);
			DebugCenter.println("敌人使用的攻击动作序列：" + Enemy.enActionType[enNumberIndex]);
			str = Tools.getSubString(enemyStepString,
					new StringBuilder("actionType").append(Enemy.enActionType[enNumberIndex]).toString(),
					new StringBuilder("actionType").append(Enemy.enActionType[enNumberIndex]).append("End").toString());
		} else if (enemys[actionEnemyIndex].nextBattleAct == 1) {
			short skNumberIndex = Skill.getSkNumberIndex(enemys[actionEnemyIndex].chooseNum);
			if (skNumberIndex >= 0) {
				str = Tools.readUTFFile(new StringBuilder("/bin/sk").append(Skill.skFileArr[skNumberIndex]).append(".txt")
						.toString());
				str = Tools.getSubString(str,
						new StringBuilder("skill").append(Skill.skFileArr[skNumberIndex]).append(":").toString(),
						new StringBuilder("skill").append(Skill.skFileArr[skNumberIndex]).append("End").toString());
			}
		}
		// Only an actEffect value ending in .av, in any letter case, creates an effect animation.
		String effectFile = Tools.getStrProperty(str, "actEffect");
		if (effectFile != null && effectFile.toLowerCase().endsWith(".av")) {
			effectAni = new Animate();
			if (enemys[actionEnemyIndex].nextBattleAct == 0) {
				effectAni.hMirror = false;
			} else if (enemys[actionEnemyIndex].nextBattleAct == 1) {
				short skNumberIndex = Skill
						.getSkNumberIndex(enemys[actionEnemyIndex].chooseNum);
				if (skNumberIndex >= 0) {
					// Skill direction 2 mirrors the enemy effect, whereas the role loader mirrors
					// for any direction other than 1, so the two sides read the flag differently.
					if (Skill.skDirArr[skNumberIndex] == 2) {
						effectAni.hMirror = true;
					} else {
						effectAni.hMirror = false;
					}
				}
			}
			// A bare file name is read from /skill/ with images in /skill/pics; a path is read as
			// given with images in a pics folder beside it, found by the last '/' (character 47).
			if (effectFile != null && effectFile.indexOf("/") < 0) {
				effectAni.readFile(new StringBuilder("/skill/").append(effectFile).toString(), "/skill/pics", -1);
			} else {
				String effectDir = effectFile.substring(0,
						effectFile.lastIndexOf(47) + 1);
				effectAni.readFile(effectFile, new StringBuilder(String.valueOf(effectDir)).append("pics").toString(),
						0);
			}
			// The effect starts at the first target's x and half its battleWidth above its y;
			// drawEnemyAction repositions it at each effect step.
			effectAni.xPosition = roles[enemys[actionEnemyIndex].targetIndex[0]].battleX;
			effectAni.yPosition = (short) (roles[enemys[actionEnemyIndex].targetIndex[0]].battleY
					- roles[enemys[actionEnemyIndex].targetIndex[0]].battleWidth / 2);
		}
		if (str != null) {
			// The three step tables are replaced together, but maxStep is updated only when the
			// script has hitting steps.
			actStep = Tools.getShortLineArrEx2(str, "actStep:", "actStepEnd", "=");
			effectStep = Tools.getShortLineArrEx2(str, "effectStep:", "effectStepEnd", "=");
			hittingStep = Tools.getByteArrProperty(str, "moveBloodDisappear");
			if (hittingStep != null) {
				// maxStep is the larger last-row step of the two tables, e.g. actStep ending at 12
				// and effectStep at 15 give 15; with neither table it defaults to 10.
				if (actStep != null && effectStep != null) {
					maxStep = actStep[actStep.length - 1][0] < effectStep[effectStep.length - 1][0]
							? effectStep[effectStep.length - 1][0]
							: actStep[actStep.length - 1][0];
				} else if (actStep != null) {
					maxStep = actStep[actStep.length - 1][0];
				} else if (effectStep != null) {
					maxStep = effectStep[effectStep.length - 1][0];
				} else {
					maxStep = 10;
				}
			}
		}
	}

	/**
	 * 读取玩家行为
	 */
	private void loadRoleResource() {
		effectAni = null;
		// With Config.isClearPool set, Pool is emptied before the member's resources load.
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		short chooseNum = 0;
		String str = null;
		if (Config.moreSleep) {
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Actions map to script sections: 0 uses "role<id>:" to "role<id>end" in the role step
		// file, 1 the skill file, 2 the shared "itemDefaultAni" section and 4 the "kill" section;
		// other actions leave str null and keep the previous tables.
		if (roles[actionRoleIndex].nextBattleAct == 0) {
			str = Tools.getSubString(roleStepString,
					new StringBuilder("role").append((int) roles[actionRoleIndex].id).append(":").toString(),
					new StringBuilder("role").append((int) roles[actionRoleIndex].id).append("end").toString());
		} else if (roles[actionRoleIndex].nextBattleAct == 1) {
			chooseNum = roles[actionRoleIndex].chooseNum;
			short skNumberIndex = Skill.getSkNumberIndex(chooseNum);
			if (skNumberIndex >= 0) {
				str = Tools.readUTFFile(new StringBuilder("/bin/sk").append(Skill.skFileArr[skNumberIndex]).append(".txt")
						.toString());
				str = Tools.getSubString(str,
						new StringBuilder("skill").append(Skill.skFileArr[skNumberIndex]).append(":").toString(),
						new StringBuilder("skill").append(Skill.skFileArr[skNumberIndex]).append("End").toString());
			}
		} else if (roles[actionRoleIndex].nextBattleAct == 2) {
			chooseNum = roles[actionRoleIndex].chooseNum;
			str = Tools.getSubString(roleStepString, "itemDefaultAni:", "itemDefaultAniEnd");
		} else if (roles[actionRoleIndex].nextBattleAct == 4) {
			str = Tools.getSubString(roleStepString, "kill:", "killEnd");
		}
		String effectFile = Tools.getStrProperty(str, "actEffect");
		if (effectFile != null && effectFile.toLowerCase().endsWith(".av")) {
			effectAni = new Animate();
			// Only skills set the mirror flag: direction 1 keeps it off and any other direction
			// turns it on; attacks, items and the kill keep the Animate default.
			if (roles[actionRoleIndex].nextBattleAct == 1) {
				short skNumberIndex = Skill.getSkNumberIndex(chooseNum);
				if (skNumberIndex >= 0) {
					if (Skill.skDirArr[skNumberIndex] == 1) {
						effectAni.hMirror = false;
					} else {
						effectAni.hMirror = true;
					}
				}
			}
			if (effectFile != null && effectFile.indexOf("/") < 0) {
				effectAni.readFile(new StringBuilder("/skill/").append(effectFile).toString(), "/skill/pics", 0);
			} else {
				String effectDir = effectFile.substring(0,
						effectFile.lastIndexOf(47) + 1);
				effectAni.readFile(effectFile, new StringBuilder(String.valueOf(effectDir)).append("pics").toString(),
						-1);
			}
		}
		// Same table and maxStep rule as in loadEnemyResource.
		if (str != null) {
			actStep = Tools.getShortLineArrEx2(str, "actStep:", "actStepEnd", "=");
			effectStep = Tools.getShortLineArrEx2(str, "effectStep:", "effectStepEnd", "=");
			hittingStep = Tools.getByteArrProperty(str, "moveBloodDisappear");
			if (hittingStep != null) {
				if (actStep != null && effectStep != null) {
					maxStep = actStep[actStep.length - 1][0] < effectStep[effectStep.length - 1][0]
							? effectStep[effectStep.length - 1][0]
							: actStep[actStep.length - 1][0];
				} else if (actStep != null) {
					maxStep = actStep[actStep.length - 1][0];
				} else if (effectStep != null) {
					maxStep = effectStep[effectStep.length - 1][0];
				} else {
					maxStep = 10;
				}
			}
		}
	}

	/**
	 * 下个人物动作
	 */
	private void nextMover() {
		// Skips the current row and re-enters nextAction at once, so runs of dead or idle actors
		// are passed through recursively within one call.
		battleIndex++;
		attackStep = (short) 0;
		nextAction();
	}

	// --------------------------------------------------------------------------------------------------------
	/**
	 * 判断接下来是否能够行动
	 * 
	 * @return (布尔)能够行动则返回真，否则返回假
	 */
	private boolean canNextAction() {
		// The next actor may start only after attackStep exceeds maxStep, no member is still
		// playing its attacked action, and all number and fade effects have finished; otherwise
		// turnTimer keeps counting.
		if (attackStep > maxStep) {
			for (int i = 0; i < roles.length; i++) {
				if (roles[i].battleani != null
						&& roles[i].battleani.getActID() == MySprite.Action_Attacked) {
					return false;
				}
			}
			if (numEffect == null && disappearAni == null) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * 计算暴击后的伤害数值
	 * 
	 * @param sprite (精灵)动作精灵
	 * @param i      (整形)攻击造成的伤害
	 * @return (整形)计算暴击伤害后的最终值
	 */
	private int countCritValue(MySprite sprite, int i) {
		// Crit value comes from getRoleTotalPro(5) for party members and from enProData[6] for
		// enemies.
		int critValue = 0;
		if (sprite.enemy == null) {
			critValue = sprite.getRoleTotalPro((byte) 5);
		} else {
			critValue = sprite.enemy.enProData[6];
		}
		// Damage scales by (crit / 2 + 480) / 400, so crit 0 gives 1.2 times and crit 40 turns 100
		// into (20 + 480) * 100 / 400 = 125.
		int critDamage = (critValue / 2 + 480) * i / 400;
		DebugCenter.println("--------------暴击计算--------------");
		DebugCenter.println(new StringBuilder("暴击前伤害：").append(i).toString());
		DebugCenter
				.println(new StringBuilder(String.valueOf(sprite.name)).append("暴击值：").append(critValue).toString());
		DebugCenter.println(new StringBuilder("暴击后伤害：").append(critDamage).toString());
		return critDamage;
	}

	/**
	 * 创建数字显示效果类，一般是伤害值显示
	 * 
	 * @param sprite (精灵)行动执行精灵，传入它的原因是为了判断是否是暴击，如果是则数字显示效果类的type成员数值以3传入构造函数
	 */
	private void createHeadNum(MySprite sprite) {
		// sprite is the actor; its crit flag marks only the first changed HP found, because it is
		// cleared after that use.
		int index = 0;
		for (index = 0; index < roles.length; index++) {
			short x = roles[index].battleX;
			short y = (short) (roles[index].battleY - roles[index].battleHeight);
			// A living member that dodged shows type 4 with 0 and no HP change; a dead one falls
			// through to the change checks.
			if (roles[index].dodgeSuccess && roles[index].statusData[3] > 0) {
				addHeadNum(x, y, (byte) 4, 0);
				roles[index].dodgeSuccess = false;
			} else {
				// Change since the last snapshot, negative for damage and positive for healing,
				// e.g. hpLast 80 and HP 65 give -15.
				int hpChange = roles[index].statusData[3] - roles[index].hpLast;
				if (hpChange != 0) {
					if (sprite.critSuccess) {
						addHeadNum(x, y, (byte) 3, hpChange);
						sprite.critSuccess = false;
					} else {
						addHeadNum(x, y, (byte) 1, hpChange);
					}
				}
				int mpChange = roles[index].statusData[4] - roles[index].mpLast;
				// MP changes are not shown during a skill action, so the caster's own MP cost does
				// not pop up.
				if (mpChange != 0 && sprite.nextBattleAct != 1) {
					addHeadNum(x, y, (byte) 2, mpChange);
				}
			}
			// Refreshing the snapshot after each hitting step makes a multi-hit action show each
			// hit's share separately instead of a running total.
			roles[index].hpLast = roles[index].statusData[3];
			roles[index].mpLast = roles[index].statusData[4];
		}

		// The enemy loop mirrors the member loop, with enProData[10] and [11] in place of
		// statusData[3] and [4].
		for (index = 0; index < enemys.length; index++) {
			short x = enemys[index].battleX;
			short y = (short) (enemys[index].battleY - enemys[index].battleHeight);
			if (enemys[index].dodgeSuccess && enemys[index].enemy.enProData[10] > 0) {
				addHeadNum(x, y, (byte) 4, 0);
				enemys[index].dodgeSuccess = false;
			} else {
				int hpChange = enemys[index].enemy.enProData[10] - enemys[index].hpLast;
				if (hpChange != 0) {
					if (sprite.critSuccess) {
						addHeadNum(x, y, (byte) 3, hpChange);
						sprite.critSuccess = false;
					} else {
						addHeadNum(x, y, (byte) 1, hpChange);
					}
				}
				int mpChange = enemys[index].enemy.enProData[11] - enemys[index].mpLast;
				if (mpChange != 0 && sprite.nextBattleAct != 1) {
					addHeadNum(x, y, (byte) 2, mpChange);
				}
			}
			enemys[index].hpLast = enemys[index].enemy.enProData[10];
			enemys[index].mpLast = enemys[index].enemy.enProData[11];
		}
	}

	/**
	 * 计算是否暴击
	 * 
	 * @param sprite (精灵)行动执行精灵
	 * @return (布尔)如果暴击返回真否则返回假
	 */
	private boolean critResult(MySprite sprite) {
		int critValue = 0;
		if (sprite.enemy == null) {
			critValue = sprite.getRoleTotalPro((byte) 5);
			DebugCenter.println("---------------计算人物暴击---------------");
		} else {
			critValue = sprite.enemy.enProData[6];
			DebugCenter.println("---------------计算怪物暴击---------------");
		}
		// Chance is (crit + 200) against getRandowmNumber(1000), capped at 800, e.g. crit 40 gives
		// 240; the flag is only set here and is cleared by nextAction or createHeadNum.
		short critRate = (short) (critValue + 200);
		if (critRate > 800) {
			critRate = 800;
		}
		short random = (short) SceneCanvas.getRandowmNumber(1000);
		if (random < critRate) {
			sprite.critSuccess = true;
		}
		DebugCenter.println(new StringBuilder(String.valueOf(sprite.name)).append("暴击率：").append(critRate).toString());
		DebugCenter.println(new StringBuilder("暴击值：").append(critValue).append("，随机值").append((int) random).toString());
		DebugCenter.println(new StringBuilder("暴击结果：").append(sprite.critSuccess).toString());
		return sprite.critSuccess;
	}

	/**
	 * 闪避结果 在计算闪避值时使用
	 * 
	 * @param sprite (精灵)发动攻击的人物
	 * @param target (精灵)被攻击的人物
	 * @return (布尔)True，发动者攻击后遭遇闪避 False，发动者成功的命中对手
	 */
	private boolean dodgeResult(MySprite sprite, MySprite target) {
		int life = 0;
		int dodge = 0;
		// Both the attacker's and the defender's values come from stat 4 for members and from
		// enProData[5] for enemies.
		if (sprite.enemy == null) {
			life = sprite.getRoleTotalPro((byte) 4);
			dodge = target.enemy.enProData[5];
			DebugCenter.println("---------------计算人物命中---------------");
		} else {
			life = sprite.enemy.enProData[5];
			dodge = target.getRoleTotalPro((byte) 4);
			DebugCenter.println("---------------计算怪物命中---------------");
		}
		// Hit rate is the attacker's share left after the defender's value, plus 20, floored at
		// 20, e.g. attacker 50 and defender 100 give (500 - 100) * 100 / 500 + 20 = 100.
		short hitRate = (short) ((life * 10 - dodge) * 100 / (life * 10) + 20);
		if (hitRate < 20) {
			hitRate = 20;
		}
		byte b = (byte) SceneCanvas.getRandowmNumber(100);
		// A roll from getRandowmNumber(100) at or above the hit rate marks the target as dodging,
		// which createHeadNum shows as type 4.
		if (b >= hitRate) {
			target.dodgeSuccess = true;
		}
		DebugCenter.println(new StringBuilder(String.valueOf(sprite.name)).append("攻击命中率：").append(hitRate).toString());
		DebugCenter.println(new StringBuilder("攻击者避闪值：").append(life).append("，防御者避闪值：").append(dodge)
				.append("，随机值").append(b).toString());
		if (target.dodgeSuccess) {
			DebugCenter.println("攻击结果：闪避");
		} else {
			DebugCenter.println("攻击结果：命中");
		}
		return target.dodgeSuccess;
	}

	/**
	 * 行动结果
	 * 
	 * @param sprite (精灵)发动攻击的人物
	 * @param target (精灵)被攻击的人物
	 */
	private void actionResult(MySprite sprite, MySprite target) {
		DebugCenter.println("----------------------------------");
		DebugCenter.println("------------攻击计算开始------------");
		DebugCenter.println("----------------------------------");
		if (!dodgeResult(sprite, target)) {
			int attack = 0;
			int defense = 0;
			// Plain attacks use getRoleTotalPro(2) or enProData[3]; skills use Skill.getSkDamage;
			// any other action leaves attack at 0.
			if (sprite.enemy == null) {
				if (sprite.nextBattleAct == 0) {
					attack = sprite.getRoleTotalPro((byte) 2);
				} else if (sprite.nextBattleAct == 1) {
					attack = Skill.getSkDamage(sprite, sprite.chooseNum);
				}
				defense = target.enemy.enProData[4];
				DebugCenter.println("------------计算人物攻击伤害------------");
			} else {
				if (sprite.nextBattleAct == 0) {
					attack = sprite.enemy.enProData[3];
				} else if (sprite.nextBattleAct == 1) {
					attack = Skill.getSkDamage(sprite, sprite.chooseNum);
				}
				defense = target.getRoleTotalPro((byte) 3);
				DebugCenter.println("------------计算怪物攻击伤害------------");
			}
			DebugCenter.println(new StringBuilder("攻击者攻击值：").append(attack).toString());
			DebugCenter.println(new StringBuilder("防御者防御值：").append(defense).toString());
			// Worked case: attack 120, defense 200 and two hitting steps give a total of 120 - 20
			// = 100 and 50 per step; a crit with value 40 makes that 62, then a float from
			// getRandInt(-6, 6) is added.
			int totalDamage = attack - defense / 10;
			DebugCenter.println(new StringBuilder("总伤害值：").append(totalDamage).toString());
			int damage = totalDamage / hittingStep.length;
			DebugCenter.println(new StringBuilder("单次伤害值：").append(damage).toString());
			if (critResult(sprite)) {
				damage = countCritValue(sprite, damage);
			}
			int floatValue = MyTools.getRandInt(-damage / 10, damage / 10);
			int finalDamage = damage + floatValue;
			// A result below 1 is raised to 1, so a landed hit always costs at least 1 HP.
			if (finalDamage <= 0) {
				finalDamage = 1;
			}
			DebugCenter.println(new StringBuilder("浮动值：").append(floatValue).toString());
			// HP is clamped at 0, so the liveness checks, which test for > 0, see the target as
			// dead.
			if (sprite.enemy == null) {
				target.enemy.enProData[10] -= finalDamage;
				if (target.enemy.enProData[10] < 0) {
					target.enemy.enProData[10] = 0;
				}
			} else {
				target.statusData[3] -= finalDamage;
				if (target.statusData[3] < 0) {
					target.statusData[3] = 0;
				}
			}
			// addbeAtkAniToAniArr adds a flash only for targets still alive after the hit.
			addbeAtkAniToAniArr(target);
			DebugCenter.println(new StringBuilder("最终伤害值：").append(finalDamage).toString());
		}
		DebugCenter.println("----------------------------------");
		DebugCenter.println("------------攻击计算结束------------");
		DebugCenter.println("----------------------------------");
	}

	/**
	 * 添加数字显示效果类至数字动画类数组中去
	 * 
	 * @param x    (整型)数字显示效果类的X坐标
	 * @param y    (整型)数字显示效果类的Y坐标
	 * @param type (字节)数字显示效果类的类型成员数据
	 * @param num  (整型)数字显示效果类中要显示的数字
	 */
	private void addHeadNum(int x, int y, byte type, int num) {
		// The array grows by exactly one per call through a copy, keeping insertion order.
		if (numEffect == null) {
			numEffect = new NumberEffects[1];
			numEffect[0] = new NumberEffects(x, y, type, num);
		} else {
			NumberEffects[] numbereffects = new NumberEffects[numEffect.length + 1];
			System.arraycopy(numEffect, 0, numbereffects, 0, numEffect.length);
			numbereffects[numbereffects.length - 1] = new NumberEffects(x, y, type, num);
			numEffect = numbereffects;
		}
	}

	/**
	 * 添加被攻击动画类到动画数组中
	 * 
	 * @param mySprite (精灵)他的被攻击动画以及数字动画要显示在精灵的头顶，示例：其X = mySprite.battleX等
	 */
	private void addbeAtkAniToAniArr(MySprite mySprite) {
		// HP is read from statusData[3] for members and from enProData[10] for enemies; a killed
		// target gets no flash.
		int hp = mySprite.enemy == null ? mySprite.statusData[3] : mySprite.enemy.enProData[10];
		if (hp > 0) {
			// The flash lands at a random point within the sprite's width around battleX and from
			// battleHeight above battleY down to battleY.
			int x = MyTools.getRandInt(mySprite.battleX - mySprite.battleWidth / 2,
					mySprite.battleX + mySprite.battleWidth / 2);
			int y = MyTools.getRandInt(mySprite.battleY - mySprite.battleHeight, mySprite.battleY);
			Animate animate = MyTools.loadAni(null, "/battle/beAtk.av");
			animate.setPosition(x, y);
			animate.setFrame(0);
			beAtkAniArr = MyTools.addToAniArr(beAtkAniArr, animate);
		}
	}

	/**
	 * 绘制战斗动画
	 * 
	 * @param g (画板)绘图对象
	 */
	private void drawBeAtkAni(Graphics g) {
		byte index;

		// Every flash is painted each frame; on even thread steps each is painted again and
		// advanced one frame, and one on its last frame is removed from the array.
		for (index = 0; beAtkAniArr != null && index < beAtkAniArr.length; index++) {
			beAtkAniArr[index].paint(g);
		}
		if (SceneCanvas.self.threadStep % 2 == 0) {
			for (index = 0; beAtkAniArr != null && index < beAtkAniArr.length; index++) {
				beAtkAniArr[index].paint(g);
				if (beAtkAniArr[index].getFrame() < beAtkAniArr[index].getFrameLength() - 1) {
					beAtkAniArr[index].nextFrame(false);
				} else {
					beAtkAniArr = MyTools.removeOneFromAniArr(beAtkAniArr, index);
					DebugCenter.println("移除被攻击动画");
				}
			}
		}
	}

	/**
	 * 绘制人物头顶上的数字显示效果类
	 * 
	 * @param g (画板)绘图对象
	 */
	private void drawNumEffect(Graphics g) {
		int i;
		byte removed = 0;

		if (numEffect != null) {
			// Hidden entries are nulled and counted along with already null ones; when the count
			// equals the length the array is released, which lets canNextAction proceed.
			for (i = 0; i < numEffect.length; i++) {
				if (numEffect[i] != null) {
					if (numEffect[i].visible) {
						numEffect[i].paint(g);
					} else {
						numEffect[i] = null;
						removed++;
					}
				} else {
					removed++;
				}
			}
			if (removed == numEffect.length) {
				numEffect = (NumberEffects[]) null;
			}
		}
	}

	/**
	 * 判断战斗是否结束
	 * 
	 * @return (布尔)结束则返回真，否则返回假
	 */
	private boolean isBattleOver() {
		boolean bool = false;
		int total = 0;
		int i = 0;
		// Party HP is summed, and any positive total means the party still stands.
		while (i < roles.length) {
			total += roles[i].statusData[3];
			i++;
		}
		if (total > 0) {
			i = 0;
			// Dead enemies lose their image or animation, depending on type, and are hidden before
			// the enemy HP sum is checked.
			for (total = 0; i < enemys.length; i++) {
				if (enemys[i].enemy.enProData[10] <= 0) {
					if (enemys[i].type == 0) {
						enemys[i].roleImg = null;
					} else {
						enemys[i].ani = null;
					}
					enemys[i].visible = false;
				}
				total += enemys[i].enemy.enProData[10];
			}
			// No enemy HP left sets state 4, which drawAction turns into the win report.
			if (total <= 0) {
				battle.battleState = 4;
				bool = true;
			}
		} else {
			// A wiped-out party gives state 5, the lose report, when the event requires a loss;
			// otherwise battle.sendReviveSms is called, and true is returned either way so
			// nextAction stops.
			if (SceneCanvas.self.game.eventManager.mustLose) {
				battle.battleState = 5;
				bool = true;
			} else {
				battle.sendReviveSms();
				bool = true;
			}
		}
		return bool;
	}

	/**
	 * 玩家使用技能
	 * 
	 * @param mySprite (精灵)行动执行精灵
	 * @param b        (字节)技能的ID参量
	 */
	private void roleUseSkill(MySprite mySprite, byte b) {
		boolean bool = true;
		short skNumberIndex = Skill.getSkNumberIndex(b);
		// Skill type column 0 is 1 for damage skills, settled through actionResult, and 2 for
		// skills cast on a party member.
		if (Skill.getSkillType(b)[0] == 1) {
			// Range 1 hits the chosen enemy; any other range calls actionResult on each enemy in
			// order.
			if (Skill.skRangeArr[skNumberIndex] == 1) {
				actionResult(mySprite, enemys[mySprite.targetIndex[0] - 10]);
			} else {
				for (int i = 0; enemys != null && i < enemys.length; i++) {
					actionResult(mySprite, enemys[i]);
				}
			}
		} else if (Skill.getSkillType(b)[0] == 2) {
			if (Skill.skRangeArr[skNumberIndex] == 1) {
				// For support skills getSkDamage gives the amount: type column 1 equal to 1 heals
				// up to getRoleTotalPro(0), while 2 and 3 write battleData slots 2 and 3 for 3
				// rounds.
				int i = Skill.getSkDamage(mySprite, mySprite.chooseNum);
				// A dead member is left as is, and bool false also keeps the MP from being
				// charged.
				if (roles[mySprite.targetIndex[0]].statusData[3] <= 0) {
					bool = false;
					SceneCanvas.self.showPromptMeg("目标已死亡", 500);
				} else if (Skill.getSkillType(b)[1] == 1) {
					roles[mySprite.targetIndex[0]].statusData[3] += i;
					if (roles[mySprite.targetIndex[0]].statusData[3] > roles[mySprite.targetIndex[0]]
							.getRoleTotalPro((byte) 0)) {
						roles[mySprite.targetIndex[0]].statusData[3] = roles[mySprite.targetIndex[0]]
								.getRoleTotalPro((byte) 0);
					}
				} else {
					// Buff arrays are created on first use with MySprite.ProDataLen entries.
					if (roles[mySprite.targetIndex[0]].battleData == null) {
						roles[mySprite.targetIndex[0]].battleBoutCount = new byte[MySprite.ProDataLen];
						roles[mySprite.targetIndex[0]].battleData = new int[MySprite.ProDataLen];
					}
					if (Skill.getSkillType(b)[1] == 2) {
						roles[mySprite.targetIndex[0]].battleBoutCount[2] = 3;
						roles[mySprite.targetIndex[0]].battleData[2] = i;
						DebugCenter.println(new StringBuilder("----攻击Buff效果：").append(i).append("----").toString());
					} else if (Skill.getSkillType(b)[1] == 3) {
						roles[mySprite.targetIndex[0]].battleBoutCount[3] = 3;
						roles[mySprite.targetIndex[0]].battleData[3] = i;
						DebugCenter.println(new StringBuilder("----防御Buff效果：").append(i).append("----").toString());
					}
				}
			}
		}
		// The cost is charged once per action even though this runs at each hitting step; usedMP
		// is cleared again in nextAction.
		if (!usedMP && bool) {
			int i = Skill.getMpOfUse(mySprite, mySprite.chooseNum);
			mySprite.statusData[4] -= i;
			usedMP = true;
		}
	}

	/**
	 * 逃跑结果
	 */
	private boolean runResult() {
		int i = 0;
		int roleSpeed = 0;
		int enemySpeed = 0;
		// The rate compares the party's average speed, stat 6, with the enemies' average
		// enProData[7].
		for (i = 0; i < roles.length; i++) {
			roleSpeed += roles[i].getRoleTotalPro((byte) 6);
			DebugCenter.println(
					new StringBuilder(String.valueOf(roles[i].name)).append("速度值：").append(roles[i].getRoleTotalPro((byte) 6)).toString());
		}
		roleSpeed /= roles.length;
		for (i = 0; enemys != null && i < enemys.length; i++) {
			enemySpeed += enemys[i].enemy.enProData[7];
		}
		enemySpeed /= enemys.length;
		// Worked case: party average 60 and enemy average 40 give 60 * 100 / 100 = 60, kept within
		// 20 to 100.
		int runRate = roleSpeed * 100 / (roleSpeed + enemySpeed);
		System.out.println(new StringBuilder("我方平均速度 : ").append(roleSpeed).toString());
		System.out.println(new StringBuilder("敌方平均速度 : ").append(enemySpeed).toString());
		System.out.println(new StringBuilder("逃跑几率 : ").append(runRate).toString());
		if (runRate < 20) {
			runRate = 20;
		} else if (runRate > 100) {
			runRate = 100;
		}
		// The roll is 0 to 99 and succeeds at or below the rate; boss battles can never be fled.
		int random = Math.abs(SceneCanvas.ran.nextInt()) % 100;
		System.out.println(new StringBuilder("随机值 : ").append(random).toString());
		boolean bool = false;
		if (random <= runRate && !battle.bossBattle) {
			// On success the battle ends with result 0 and the map enemy that started it is
			// removed from the scene.
			SceneCanvas.self.game.eventManager.battleResult = 0;
			SceneCanvas.self.game.endBattle();
			if (SceneCanvas.self.game.sceneEnemySp != null) {
				SceneCanvas.self.game.sceneEnemySp.actState = MySprite.ACT_DIE;
				SceneCanvas.self.game.sceneEnemySp.visible = false;
				SceneCanvas.self.game.sceneEnemySp = null;
			}
			SceneCanvas.self.showPromptMeg("逃跑成功", 500);
			bool = true;
		} else {
			// On failure the action becomes 0, so nextAction goes on to a plain attack.
			roles[actionRoleIndex].nextBattleAct = 0;
			SceneCanvas.self.showPromptMeg("逃跑失败", 500);
		}
		return bool;
	}

	/**
	 * 敌人对玩家进行攻击
	 * 
	 * @param mySprite (精灵)执行敌人攻击动作的敌人
	 */
	public void setEnemyAction(MySprite mySprite) {
		int acted = 0;
		// Every actStep row for the current tick sets the animation act and frame; if none
		// matches, the sprite returns to its stand pose with no offset.
		for (int s = 0; actStep != null && s < actStep.length; s++) {
			if (actStep[s][0] == attackStep) {
				acted = 1;
				short act = actStep[s][1];
				short frame = actStep[s][2];
				short xRate = actStep[s][3];
				short xOff = actStep[s][4];
				short yRate = actStep[s][5];
				short yOff = actStep[s][6];
				short fromX = 0;
				short fromY = 0;
				int toX = 0;
				int toY = 0;
				// Enemies aim at battleX minus half the target member's width; range 2 skills aim
				// at the screen centre instead.
				if (mySprite.targetIndex[0] < 10) {
					fromX = mySprite.battleX;
					fromY = mySprite.battleY;
					toX = roles[mySprite.targetIndex[0]].battleX
							- roles[mySprite.targetIndex[0]].battleWidth / 2;
					toY = roles[mySprite.targetIndex[0]].battleY;
					if (mySprite.nextBattleAct == 1) {
						short skNumberIndex = Skill.getSkNumberIndex(mySprite.chooseNum);
						if (Skill.skRangeArr[skNumberIndex] == 2) {
							toX = SceneCanvas.self.width / 2;
							toY = SceneCanvas.self.height / 2;
						}
					}
				}
				if (mySprite.ani != null) {
					mySprite.ani.setAct(act);
					mySprite.ani.setFrame(frame);
					// The offset is a percentage of the distance plus a fixed shift, e.g. from 40
					// to 200 at xRate 50 with xOff -10 gives 70.
					mySprite.xoff = (short) ((toX - fromX) * xRate / 100 + xOff);
					mySprite.yoff = (short) ((toY - fromY) * yRate / 100 + yOff);
				}
			}
		}
		if (acted == 0) {
			mySprite.xoff = 0;
			mySprite.yoff = 0;
			battle.setEnemyStand(mySprite);
		}
	}

	/**
	 * 玩家进行攻击
	 * 
	 * @param mySprite (精灵)执行玩家攻击动作的玩家
	 */
	public void setPlayerAction(MySprite mySprite) {
		int acted = 0;
		for (int s = 0; actStep != null && s < actStep.length; s++) {
			if (actStep[s][0] == attackStep) {
				acted = 1;
				short act = actStep[s][1];
				short frame = actStep[s][2];
				short xRate = actStep[s][3];
				short xOff = actStep[s][4];
				short yRate = actStep[s][5];
				short yOff = actStep[s][6];
				short fromX;
				short fromY;
				short toX;
				short toY;
				// Members aim at a party member's position for ids below 10, otherwise at an
				// enemy's x plus half its width; range 2 skills on enemies aim at the screen
				// centre.
				if (mySprite.targetIndex[0] < 10) {
					fromX = mySprite.battleX;
					fromY = mySprite.battleY;
					toX = roles[mySprite.targetIndex[0]].battleX;
					toY = roles[mySprite.targetIndex[0]].battleY;
				} else {
					fromX = mySprite.battleX;
					fromY = mySprite.battleY;
					toX = (short) (enemys[mySprite.targetIndex[0] - 10].battleX
							+ enemys[mySprite.targetIndex[0] - 10].battleWidth / 2);
					toY = enemys[mySprite.targetIndex[0] - 10].battleY;
					if (mySprite.nextBattleAct == 1) {
						short skNumberIndex = Skill.getSkNumberIndex(mySprite.chooseNum);
						if (Skill.skRangeArr[skNumberIndex] == 2) {
							toX = (short) (SceneCanvas.self.width / 2);
							toY = (short) (SceneCanvas.self.height / 2);
						}
					}
				}
				if (mySprite.battleani != null) {
					mySprite.battleani.setAct(act);
					mySprite.battleani.setFrame(frame);
					// E.g. from x 200 to x 60 at xRate 50 and xOff 0 gives xoff -70, halfway
					// toward the target.
					mySprite.xoff = (short) ((toX - fromX) * xRate / 100 + xOff);
					mySprite.yoff = (short) ((toY - fromY) * yRate / 100 + yOff);
				}
			}
		}
		if (acted == 0) {
			mySprite.xoff = 0;
			mySprite.yoff = 0;
			battle.setPlayerStand(mySprite);
		}
	}

	/**
	 * 开始敌人的动作
	 */
	public void startEnemyAct() {
		// Only a living actor resets the step counter and arms the timer; a dead one moves the
		// queue on.
		if (enemys[actionEnemyIndex].enemy.enProData[10] > 0) {
			attackStep = 0;
			turnTimerOn = true;
		} else {
			nextMover();
		}
	}

	/**
	 * 开始玩家的动作
	 */
	public void startPlayerAct() {
		if (roles[actionRoleIndex].statusData[3] > 0) {
			attackStep = 0;
			turnTimerOn = true;
		} else {
			nextMover();
		}
	}

	/**
	 * 回合制计时器，实际上就是控制回合行动
	 */
	public void turnTimer() {
		if (turnTimerOn) {
			// When the action is done the effect is dropped and the next row starts; otherwise one
			// more tick is counted, so each action takes at least maxStep + 2 calls.
			if (canNextAction()) {
				effectAni = null;
				turnTimerOn = false;
				attackStep = 0;
				battleIndex++;
				nextAction();
			} else {
				attackStep++;
			}
		}
	}
	// ----------------------------------------------------------------------------------------------------------

	/**
	 * 获取胜利界面滚动条
	 * 
	 * @param scrolltext (滚动条)绘制设置参量
	 */
	public void win(ScrollText scrolltext) {
		Main.self.playMusic(GameData.BATTLE_WIN, 1, Config.musicVolumn);
		String str = "战斗胜利";
		scrolltext.addString(str, (short) 17, 16315630);
		// Story battles show only the win line; other battles hand out experience, money and
		// drops.
		if (!SceneCanvas.self.game.eventManager.storyBattle) {
			int multip = SmsPan.multiple;
			DebugCenter.println("加倍功能倍数 : " + multip);
			int totalMoney = 0;
			for (int roleIdx = 0; roleIdx < roles.length; roleIdx++) {
				// Only living members earn experience, and the money sum grows once per living
				// member, yet it is later divided by the whole party size.
				if (roles[roleIdx].statusData[3] > 0) {
					int exp = 0;
					int roleZhan = roles[roleIdx].statusData[0];
					for (int i = 0; enemys != null && i < enemys.length; i++) {
						int enemyZhan = enemys[i].enemy.enProData[0];
						// Rewards depend on statusData[0] minus the enemy's enProData[0]: below -5
						// gives 3/2, -5 to 5 full, 6 to 10 half and above 10 a quarter, e.g. 10
						// against 18 turns 40 experience into 60.
						if (roleZhan - enemyZhan < -5) {
							exp += enemys[i].enemy.enProData[8] * 3 / 2;
							totalMoney += enemys[i].enemy.enProData[9] * 3 / 2;
						} else if (roleZhan - enemyZhan >= -5 && roleZhan - enemyZhan <= 5) {
							exp += enemys[i].enemy.enProData[8];
							totalMoney += enemys[i].enemy.enProData[9];
						} else if (roleZhan - enemyZhan > 5 && roleZhan - enemyZhan <= 10) {
							exp += enemys[i].enemy.enProData[8] / 2;
							totalMoney += enemys[i].enemy.enProData[9] / 2;
						} else if (roleZhan - enemyZhan > 10) {
							exp += enemys[i].enemy.enProData[8] / 4;
							totalMoney += enemys[i].enemy.enProData[9] / 4;
						}
					}
					DebugCenter.println(new StringBuilder(String.valueOf(roles[roleIdx].name)).append("应获得经验：").append(exp)
							.toString());
					// Experience floats by up to a tenth either way, then a positive result is
					// multiplied by SmsPan.multiple.
					int expRandom = MyTools.getRandInt(-exp / 10, exp / 10);
					DebugCenter.println(new StringBuilder(String.valueOf(roles[roleIdx].name)).append(" 的经验浮动值为：")
							.append(expRandom).toString());
					int earnExp = exp + expRandom;
					if (earnExp > 0) {
						String preMes = "";
						if (multip > 1) {
							preMes = new StringBuilder("(").append((int) multip).append("倍经验)").toString();
						}
						String expMes = new StringBuilder(String.valueOf(roles[roleIdx].name)).append("获得经验")
								.append(multip * earnExp).append(preMes).toString();
						scrolltext.addString(expMes, (short) 17, 16315630);
						roles[roleIdx].statusData[1] += multip * earnExp;
					}
				}
			}
			// E.g. two living members of three and one enemy worth 30 give 60 / 3 = 20 before the
			// float.
			int earnMoney = totalMoney / roles.length;
			DebugCenter.println(new StringBuilder("应获得银两：").append(earnMoney).toString());
			int moneyRandom = MyTools.getRandInt(-earnMoney / 10, earnMoney / 10);
			DebugCenter.println(new StringBuilder("本次战斗获得金钱的浮动值为：").append(moneyRandom).toString());
			int backMoney = earnMoney + moneyRandom;
			if (backMoney > 0) {
				String preMes = "";
				if (multip > 1) {
					preMes = new StringBuilder("(").append((int) multip).append("倍金钱)").toString();
				}
				String moneyMes = new StringBuilder("获得银两").append(multip * backMoney).append(preMes).toString();
				scrolltext.addString(moneyMes, (short) 17, 16315630);
			}
			// Money is added even when its message is skipped; for a non-negative earnMoney the
			// float keeps it at nine tenths of earnMoney or more.
			money += multip * backMoney;
			Item.readItemData();
			for (int time = 0; enemys != null && time < enemys.length; time++) {
				DebugCenter.println("-----------怪物爆装备-----------");
				// checkDefaultQzone(1) gates equipment drops for each enemy; when it fails a
				// warning line is added instead.
				boolean bool = checkDefaultQzone((byte) 1);
				if (bool) {
					if (enemys[time].enemy.enEq != null) {
						// One equipment slot is drawn at random and drops when its enEqRnd rate is
						// at least the roll from getRandowmNumber(1000); without both tables
						// nothing drops.
						byte eqIdx = (byte) SceneCanvas.getRandowmNumber(enemys[time].enemy.enEq.length - 1);
						if (enemys[time].enemy.enEq[eqIdx] > 0) {
							boolean dropped = false;
							if (enemys[time].enemy.enEq != null && enemys[time].enemy.enEqRnd != null) {
								short rate = enemys[time].enemy.enEqRnd[eqIdx];
								int random = SceneCanvas.getRandowmNumber(1000);
								if (random <= rate) {
									dropped = true;
								} else {
									dropped = false;
								}
								short eqNumberIndex = Equip.getEqNumberIndex(enemys[time].enemy.enEq[eqIdx]);
								DebugCenter.println(new StringBuilder("被随机到的装备：").append(Equip.eqNameArr[eqNumberIndex])
										.append(" 爆出几率：").append(rate).append(" 随机值：").append(random).append(" 判断结果：")
										.append(dropped).toString());
							}
							if (dropped) {
								short eqNumberIndex = Equip.getEqNumberIndex(enemys[time].enemy.enEq[eqIdx]);
								if (eqNumberIndex >= 0) {
									String eqMes = new StringBuilder("获得装备").append(Equip.eqNameArr[eqNumberIndex]).toString();
									Equip.addEquipToBag(enemys[time].enemy.enEq[eqIdx]);
									scrolltext.addString(eqMes, (short) 17, 16315630);
								}
							}
						}
					}
				} else {
					String fullMes = "包裹中装备格子不够，请及时清理";
					scrolltext.addString(fullMes, (short) 17, 15965854);
				}
				DebugCenter.println("-----------怪物爆道具-----------");
				for (byte itemIdx = 0; enemys[time].enemy.enIt != null
						&& itemIdx < enemys[time].enemy.enIt.length; itemIdx++) {
					short i = Item.getItemNumberIndex(enemys[time].enemy.enIt[itemIdx]);
					if (i >= 0) {
						boolean needed = false;
						// Type 3 items drop only while an active task (state 1) still needs more
						// of them than the bag holds; other types are always eligible.
						if (Item.itemType[i] == 3) {
							for (int taskIdx = 0; Team.doTasks != null && taskIdx < Team.doTasks.length; taskIdx++) {
								if (Team.doTasks[taskIdx].state == 1 && Team.doTasks[taskIdx].getItems != null) {
									for (int k = 0; k < Team.doTasks[taskIdx].getItems.length; k++) {
										if (Team.doTasks[taskIdx].getItems[k][0] == enemys[time].enemy.enIt[itemIdx]
												&& Item.getItemCount(
														Team.doTasks[taskIdx].getItems[k][0]) < Team.doTasks[taskIdx]
																.getItems[k][1]) {
											needed = true;
										}
									}
								}
							}
						} else {
							needed = true;
						}
						if (needed) {
							boolean dropped = false;
							if (enemys[time].enemy.enItRnd != null && itemIdx < enemys[time].enemy.enItRnd.length) {
								short rate = enemys[time].enemy.enItRnd[itemIdx];
								int random = SceneCanvas.getRandowmNumber(1000);
								if (random <= rate) {
									dropped = true;
								} else {
									dropped = false;
								}
								DebugCenter.println(new StringBuilder("随机的道具：").append(Item.itemName[i])
										.append(" 爆出几率：").append(rate).append(" 随机值：").append(random).append(" 判断结果：")
										.append(dropped).toString());
							}
							if (dropped) {
								// Type 3 items skip the checkQzoneToNum check.
								if (checkQzoneToNum((byte) 0, enemys[time].enemy.enIt[itemIdx])
										|| Item.itemType[i] == 3) {
									Item.addItem(enemys[time].enemy.enIt[itemIdx], (byte) 1);
									String itemMes = new StringBuilder("获得").append(Item.itemName[i]).toString();
									scrolltext.addString(itemMes, (short) 17, 16315630);
								}
							}
						}
					}
				}
				DebugCenter.println("-----------怪物爆材料-----------");
				if (enemys[time].enemy.enSt != null) {
					// One material per enemy is chosen at random; without a rate table it always
					// drops, subject to the checkQzoneToNum check.
					byte matIdx = (byte) (Math.abs(SceneCanvas.ran.nextInt())
							% enemys[time].enemy.enSt.length);
					boolean dropped = true;
					short i = Mat.getMatNumberIndex(enemys[time].enemy.enSt[matIdx]);
					if (enemys[time].enemy.enStRnd != null) {
						short rate = enemys[time].enemy.enStRnd[matIdx];
						int random = SceneCanvas.getRandowmNumber(1000);
						if (random <= rate) {
							dropped = true;
						} else {
							dropped = false;
						}
						DebugCenter.println(new StringBuilder("随机的材料：").append(Mat.matNames[i]).append(" 爆出几率：")
								.append(rate).append(" 随机值：").append(random).append(" 判断结果：").append(dropped)
								.toString());
					}
					if (dropped && checkQzoneToNum((byte) 2, enemys[time].enemy.enSt[matIdx])) {
						Mat.addMat(enemys[time].enemy.enSt[matIdx], (byte) 1);
						String matMes = new StringBuilder("获得").append(Mat.matNames[i]).toString();
						scrolltext.addString(matMes, (short) 17, 16315630);
					}
				}
			}
		}
		// A short report shrinks the scroll box to its text height.
		if (scrolltext.maxInfoH < SceneCanvas.self.height / 2) {
			scrolltext.setSize(SceneCanvas.self.width - 24, scrolltext.maxInfoH);
		}
	}

	/**
	 * 获取失败界面滚动条
	 * 
	 * @param scrolltext (滚动条)绘制设置参量
	 */
	public void lose(ScrollText scrolltext) {
		Main.self.playMusic(GameData.BATTLE_LOSE, 1, Config.musicVolumn);
		String str = null;
		// Boss and story battles apply no penalty and only report the ending; mustLose chooses
		// which text.
		if (battle.bossBattle || SceneCanvas.self.game.eventManager.storyBattle) {
			if (SceneCanvas.self.game.eventManager.mustLose) {
				str = "战斗结束";
			} else {
				str = "战斗失败";
			}
			scrolltext.addString(str, (short) 17, 16315630);
		} else {
			str = "战斗失败";
			// Money loss is (s + s / 5) * 10 from the first member's statusData[0], capped at the
			// money held, e.g. 10 gives 120.
			int loseMoney = (roles[0].statusData[0] + roles[0].statusData[0] / 5) * 10;
			if (money > 0) {
				if (money > loseMoney) {
					money -= loseMoney;
				} else {
					loseMoney = money;
					money = 0;
				}
			} else {
				loseMoney = 0;
			}
			scrolltext.addString(str, (short) 17, 16315630);
			str = new StringBuilder("损失金钱 ").append(loseMoney).toString();
			scrolltext.addString(str, (short) 17, 16315630);
			for (int i = 0; roles != null && i < roles.length; i++) {
				// Each member loses (s + s / 2) * 20 experience, capped at what it has, e.g. 10
				// gives 300.
				int loseExp = (roles[i].statusData[0] + roles[i].statusData[0] / 2) * 20;
				if (roles[i].statusData[1] > 0) {
					if (roles[i].statusData[1] > loseExp) {
						roles[i].statusData[1] -= loseExp;
					} else {
						loseExp = roles[i].statusData[1];
						roles[i].statusData[1] = 0;
					}
				} else {
					loseExp = 0;
				}
				str = new StringBuilder(String.valueOf(roles[i].name)).append("损失经验").append(loseExp).toString();
				scrolltext.addString(str, (short) 17, 16315630);
			}
			str = new StringBuilder("回程").toString();
			scrolltext.addString(str, (short) 17, 16315630);
		}
		if (scrolltext.maxInfoH < SceneCanvas.self.height / 2) {
			scrolltext.setSize(SceneCanvas.self.width - 24, scrolltext.maxInfoH);
		}
	}

	/**
	 * 初始化
	 */
	public void init(Battle battle, MySprite[] roles, MySprite[] enemys) {
		this.battle = battle;
		this.roles = roles;
		this.enemys = enemys;
		// The queue holds every party member plus battle.enemyCount enemies; enemys beyond
		// enemyCount get no row.
		actionQueue = new short[battle.enemyCount + roles.length][2];
		int i = 0;
		for (i = 0; i < roles.length; i++) {
			actionQueue[i][0] = (short) i;
			actionQueue[i][1] = (short) roles[i].getRoleTotalPro((byte) 6);
		}
		i = roles.length;
		// 敌人在行动队列中的编号从10开始
		for (int j = 0; j < battle.enemyCount; j++) {
			actionQueue[i + j][0] = (short) (j + 10);
			actionQueue[i + j][1] = (short) enemys[j].enemy.enProData[7];
		}
		// Sorting on column 1 puts the fastest actor first.
		sort(actionQueue, (byte) 1);
		roleStepString = Tools.readUTFFile("/bin/rolestep.txt");
		enemyStepString = Tools.readUTFFile("/bin/enemystep.txt");
	}

	/**
	 * 弹出框的逻辑程序
	 * 
	 * @param keyCode (整型)所按下的键值
	 */
	public void logicOfAction(int keyCode) {
		if (keyCode == Key.LEFT_SOFT || keyCode == 8 || keyCode == 1 || keyCode == 6) {
			if (battleScr != null) {
				// Once the report is scrolled to the end, confirming closes the battle; before
				// that the keys page the text.
				if ((keyCode == Key.LEFT_SOFT || keyCode == 8) && battleScr.isBottom()) {
					// Win: result 1, the battle ends, script (0, 25) runs and the map enemy is
					// removed.
					if (battle.battleState == 4) {
						SceneCanvas.self.game.eventManager.battleResult = 1;
						SceneCanvas.self.game.endBattle();
						SceneCanvas.self.game.eventManager.nextScript(0, 25);
						if (SceneCanvas.self.game.sceneEnemySp != null) {
							SceneCanvas.self.game.sceneEnemySp.actState = MySprite.ACT_DIE;
							SceneCanvas.self.game.sceneEnemySp.visible = false;
							SceneCanvas.self.game.sceneEnemySp = null;
						}
					} else if (battle.battleState == 5) {
						// Loss: result -1; ordinary losses send the party to
						// GameData.liveBackScene at liveBackPos and leave the map enemy walking,
						// and script (0, 26) runs in both cases.
						SceneCanvas.self.game.eventManager.battleResult = -1;
						if (battle.bossBattle || SceneCanvas.self.game.eventManager.storyBattle) {
							SceneCanvas.self.game.endBattle();
						} else {
							Scene.nextRolePos = GameData.liveBackPos;
							GameData.sceneNum = GameData.liveBackScene;
							SceneCanvas.self.game.endBattle();
							// game.start is called after ending the battle only when
							// Config.unloadBeforeBattle is off.
							if (!Config.unloadBeforeBattle) {
								SceneCanvas.self.game.start();
							}
							if (SceneCanvas.self.game.sceneEnemySp != null) {
								SceneCanvas.self.game.sceneEnemySp.actState = MySprite.ACT_WALK;
								SceneCanvas.self.game.sceneEnemySp = null;
							}
						}
						SceneCanvas.self.game.eventManager.nextScript(0, 26);
					}
				} else {
					battleScr.keyPage(keyCode);
				}
			}
		}
	}

	/**
	 * 绘制战斗回合
	 * 
	 * @param g (画板)绘图对象
	 */
	public void drawAction(Graphics g) {
		// In the action states the timer runs on every other thread step, so attackStep advances
		// at half the frame rate.
		if (battle.battleState == 3
				|| battle.battleState == 2) {
			if (SceneCanvas.self.threadStep % 2 == 0) {
				turnTimer();
			}
			drawNumEffect(g);
			drawClearDeadEnemyAni(g);
			drawBeAtkAni(g);
		} else if (battle.battleState == 4
				|| battle.battleState == 5) {
			// The report is built once: the scroll box is made on first use and filled while it
			// holds no data.
			if (battleScr == null || battleScr.noData()) {
				if (battleScr == null) {
					battleScr = new ScrollText(15, (37 - Tools.FONT_ROW_SPACE) / 2 + 1,
							SceneCanvas.self.width - 30 - MyTools.scrollBarW, SceneCanvas.self.height / 2, 0,
							(byte) 1, (byte) 0);
				}
				if (battle.battleState == 4) {
					win(battleScr);
				} else if (battle.battleState == 5) {
					lose(battleScr);
				}
			}
			// Effects keep drawing under the report so the last hits and fades finish.
			battle.drawBattleRect(g, battleScr.viewH + battleScr.viewY * 2);
			battleScr.paint(g);
			drawNumEffect(g);
			drawClearDeadEnemyAni(g);
			drawBeAtkAni(g);
		} else {
			drawNumEffect(g);
			drawClearDeadEnemyAni(g);
			drawBeAtkAni(g);
		}
	}

	/**
	 * 玩家行动到命中步时结算行动结果并创建头顶数字
	 */
	public void createPlayerHeadNum(MySprite mySprite) {
		int index;
		// Runs only on even thread steps, the same ticks turnTimer uses, and only when attackStep
		// is one of the hitting steps, so a script with three hitting steps settles three times.
		if (SceneCanvas.self.threadStep % 2 == 0 && hittingStep != null
				&& Tools.intArrContain(hittingStep, attackStep)) {
			if (mySprite.nextBattleAct == 0) {
				actionResult(mySprite, enemys[mySprite.targetIndex[0] - 10]);
			} else if (mySprite.nextBattleAct == 1) {
				roleUseSkill(mySprite, (byte) mySprite.chooseNum);
			} else if (mySprite.nextBattleAct == 2) {
				// Items apply only to party targets and only while the item is still in the bag; a
				// "0" result shows the returned message.
				if (mySprite.targetIndex[0] < 10 && battle.batCommand.canUsedItems != null) {
					if (Item.getItemCount(mySprite.chooseNum) > 0) {
						String[] str = Item.useItem(roles[mySprite.targetIndex[0]], mySprite.chooseNum);
						if (str[0].equals("0")) {
							SceneCanvas.self.showPromptMeg(str[1], 500);
						}
					}
				}
			} else if (mySprite.nextBattleAct == 4) {
				// The kill action strikes every living enemy at each hitting step for enProData[1]
				// / hits + hits, e.g. 300 and 3 steps give 103 each, 309 in total.
				for (index = 0; index < enemys.length; index++) {
					if (enemys[index].enemy.enProData[10] > 0) {
						enemys[index].enemy.enProData[10] -= enemys[index].enemy.enProData[1] / hittingStep.length
								+ hittingStep.length;
						addbeAtkAniToAniArr(enemys[index]);
					}
				}
			}
			// Hit enemies play their attacked action from frame 0; the loop runs only for enemy
			// target lists.
			for (index = 0; mySprite.targetIndex[0] >= 10 && index < mySprite.targetIndex.length; index++) {
				if (enemys[mySprite.targetIndex[index] - 10] != null
						&& enemys[mySprite.targetIndex[index] - 10].ani != null) {
					enemys[mySprite.targetIndex[index] - 10].ani
							.setAct(MySprite.Action_Attacked);
					enemys[mySprite.targetIndex[index] - 10].ani.setFrame(0);
				}
			}
			createHeadNum(mySprite);
		}
	}

	/**
	 * 敌人行动到命中步时结算行动结果并创建头顶数字
	 */
	public void createEnemyHeadNum(MySprite mySprite) {
		int index;
		if (SceneCanvas.self.threadStep % 2 == 0 && hittingStep != null
				&& Tools.intArrContain(hittingStep, attackStep)) {
			if (mySprite.nextBattleAct == 0) {
				actionResult(mySprite, roles[mySprite.targetIndex[0]]);
			} else if (mySprite.nextBattleAct == 1) {
				// The enemy's MP is charged once, at its first hitting step.
				if (!usedMP) {
					int mpOfUse = Skill.getMpOfUse(mySprite, mySprite.chooseNum);
					mySprite.enemy.enProData[11] -= mpOfUse;
					usedMP = true;
				}
				short skNumberIndex = Skill.getSkNumberIndex(mySprite.chooseNum);
				if (skNumberIndex >= 0) {
					// Only damage skills, type 1, have an effect when an enemy casts them.
					if (Skill.getSkillType(mySprite.chooseNum)[0] == 1) {
						if (Skill.skRangeArr[skNumberIndex] == 1) {
							actionResult(mySprite, roles[mySprite.targetIndex[0]]);
						} else {
							for (index = 0; mySprite.targetIndex != null
									&& index < mySprite.targetIndex.length; index++) {
								actionResult(mySprite, roles[mySprite.targetIndex[index]]);
							}
						}
					}
				}
			}
			// Every targeted member plays its attacked action, which canNextAction waits on.
			for (index = 0; index < enemys[actionEnemyIndex].targetIndex.length; index++) {
				roles[mySprite.targetIndex[index]].battleani
						.setAct(MySprite.Action_Attacked);
				roles[mySprite.targetIndex[index]].battleani.setFrame(0);
			}
			createHeadNum(mySprite);
		}
	}

	/**
	 * 敌人技能绘制
	 */
	public void drawEnemyAction(Graphics g, MySprite mySprite) {
		if (effectAni != null) {
			// Effect frame and position come from each effectStep row matching the tick, placed
			// along the line from the actor to the first target, or to the screen centre for range
			// 2 skills.
			for (short i = 0; effectStep != null && i < effectStep.length; i++) {
				if (effectStep[i][0] == attackStep) {
					short frame = effectStep[i][1];
					short xRate = effectStep[i][2];
					short xOff = effectStep[i][3];
					short yRate = effectStep[i][4];
					short yOff = effectStep[i][5];
					short fromX = mySprite.battleX;
					short fromY = mySprite.battleY;
					short toX = roles[mySprite.targetIndex[0]].battleX;
					short toY = roles[mySprite.targetIndex[0]].battleY;
					if (mySprite.nextBattleAct == 1) {
						short skNumberIndex = Skill.getSkNumberIndex(mySprite.chooseNum);
						if (skNumberIndex >= 0) {
							if (Skill.skRangeArr[skNumberIndex] == 2) {
								toX = (short) (SceneCanvas.self.width / 2);
								toY = (short) (SceneCanvas.self.height / 2);
							}
						}
					}
					effectAni.setFrame(frame);
					// E.g. from 40 to 200 at xRate 50 with xOff 0 gives 40 + 80 = 120.
					effectAni.xPosition = (short) ((toX - fromX) * xRate / 100 + fromX + xOff);
					effectAni.yPosition = (short) ((toY - fromY) * yRate / 100 + fromY + yOff);
					effectAni.paint(g);
				}
			}
		}
	}

	/**
	 * 玩家技能绘制
	 */
	public void drawPlayerEffect(Graphics g, MySprite mySprite) {
		if (effectAni != null) {
			for (short i = 0; effectStep != null && i < effectStep.length; i++) {
				if (effectStep[i][0] == attackStep) {
					short frame = effectStep[i][1];
					short xRate = effectStep[i][2];
					short xOff = effectStep[i][3];
					short yRate = effectStep[i][4];
					short yOff = effectStep[i][5];
					short fromX = mySprite.battleX;
					short fromY = mySprite.battleY;
					short toX = 0;
					short toY = 0;
					// The endpoint depends on the action: attacks aim at the enemy, skills at the
					// member, the enemy or the screen centre for range 2, items at one member or
					// at the centre for several, and the kill at the centre.
					if (mySprite.nextBattleAct == 0) {
						toX = enemys[mySprite.targetIndex[0] - 10].battleX;
						toY = enemys[mySprite.targetIndex[0] - 10].battleY;
					} else if (mySprite.nextBattleAct == 1) {
						if (mySprite.targetIndex[0] < 10) {
							toX = roles[mySprite.targetIndex[0]].battleX;
							toY = roles[mySprite.targetIndex[0]].battleY;
							short skNumberIndex = Skill.getSkNumberIndex(mySprite.chooseNum);
							if (Skill.skRangeArr[skNumberIndex] == 2) {
								toX = (short) (SceneCanvas.self.width / 2);
								toY = (short) (SceneCanvas.self.height / 2);
							}
						} else {
							toX = enemys[mySprite.targetIndex[0] - 10].battleX;
							toY = enemys[mySprite.targetIndex[0] - 10].battleY;
							short skNumberIndex = Skill.getSkNumberIndex(mySprite.chooseNum);
							if (Skill.skRangeArr[skNumberIndex] == 2) {
								toX = (short) (SceneCanvas.self.width / 2);
								toY = (short) (SceneCanvas.self.height / 2);
							}
						}
					} else if (mySprite.nextBattleAct == 2) {
						if (mySprite.targetIndex[0] < 10) {
							if (mySprite.targetIndex.length > 1) {
								toX = (short) (SceneCanvas.self.width / 2);
								// fromY 0 makes multi-target item effects travel down from the top
								// of the screen.
								fromY = 0;
								toY = (short) (SceneCanvas.self.height / 2);
							} else {
								toX = roles[mySprite.targetIndex[0]].battleX;
								toY = roles[mySprite.targetIndex[0]].battleY;
							}
						}
					} else if (mySprite.nextBattleAct == 4) {
						toX = (short) (SceneCanvas.self.width / 2);
						toY = (short) (SceneCanvas.self.height / 2);
					}
					effectAni.setFrame(frame);
					effectAni.xPosition =
							(short) ((toX - fromX) * xRate / 100 + fromX + xOff);
					effectAni.yPosition =
							(short) ((toY - fromY) * yRate / 100 + fromY + yOff);
					effectAni.paint(g);
				}
			}
		}
	}
	// --------------------------------------------------------------------------------------------------------

	/**
	 * 攻击结束后，清除死去的敌人
	 * 
	 * @param g (画板)绘图对象
	 */
	public void clearDieEnemy(Graphics g) {
		// Fades start on the tick where attackStep equals maxStep and only for enemies not yet
		// marked isDie, so each death is counted toward tasks once.
		if (hittingStep != null && attackStep == maxStep) {
			if (disappearAni == null) {
				disappearAni = new Animate[enemys.length];
			}
			for (int i = 0; i < enemys.length; i++) {
				if (enemys[i].enemy.enProData[10] <= 0 && !enemys[i].enemy.isDie) {
					disappearAni[i] = new Animate();
					disappearAni[i].readFile("/battle/disapper.av", "/battle/pics", 0);
					disappearAni[i].setPosition(enemys[i].battleX, enemys[i].battleY);
					Task.updataKillEnemyAmount(enemys[i].id);
					enemys[i].enemy.isDie = true;
				}
			}
		}
	}

	/**
	 * 绘制终点的死亡动画
	 * 
	 * @param g (画板)绘图对象
	 */
	private void drawClearDeadEnemyAni(Graphics g) {
		int i;
		byte finished = 0;

		if (disappearAni != null) {
			// While a fade runs, its enemy is hidden and stripped of its image; frames advance on
			// even thread steps, and finished slots are nulled until the whole array is released.
			for (i = 0; i < disappearAni.length; i++) {
				if (disappearAni[i] != null) {
					if (disappearAni[i].getFrame() >= disappearAni[i].getFrameLength() - 1) {
						disappearAni[i] = null;
						finished++;
					} else {
						if (enemys[i].type == 0) {
							enemys[i].roleImg = null;
						} else {
							enemys[i].ani = null;
						}
						enemys[i].visible = false;
						disappearAni[i].paint(g);
						if (SceneCanvas.self.threadStep % 2 == 0) {
							disappearAni[i].nextFrame(false);
						}
					}
				} else {
					finished++;
				}
			}
			if (finished == disappearAni.length) {
				disappearAni = (Animate[]) null;
			}
		}
	}

	/**
	 * 从大到小排序
	 * 
	 * @param array     (短整型)排序前的队列数组
	 * @param dimension (字节)作为排序依据的列
	 */
	private void sort(short[][] array, byte dimension) {
		if (array != null) {
			int size = array.length;
			// Shell sort with halving gaps (size 5 uses 2, then 1) that moves rows with a larger
			// key ahead; rows move whole, so ids stay with their speeds.
			int offset = size / 2;
			while (offset != 0) {
				for (int i = offset; i < size; i = i + 1) {
					short[] item = array[i];
					int j = i - offset;
					while (item[dimension] > array[j][dimension]) {
						array[j + offset] = array[j];
						j -= offset;
						// The break stops the inner scan before j goes below 0.
						if (j < 0 || j >= size) {
							break;
						}
					}
					array[j + offset] = item;
				}
				offset >>= 1;
			}
		}
	}

	/**
	 * 资源自动回收
	 */
	public void close() {}

	/**
	 * 秒杀：所有人物对存活的敌人发动秒杀
	 */
	public void menoryKill() {
		DebugCenter.println("秒杀功能");
		// Every member switches to action 4 against all living enemies.
		for (int i = 0; i < roles.length; i++) {
			roles[i].nextBattleAct = 4;
			roles[i].targetIndex = battle.getLiveSpritesIndexArr(enemys);
		}
		// The current queue row is overwritten with the first living member's index so nextAction
		// starts that member's kill at once.
		actionQueue[battleIndex][0] = battle.getLiveSpritesIndexArr(roles)[0];
		nextAction();
	}
}
