/*
 * Runs one turn-based battle. The battle team is taken when the object is built. start() shows a
 * loading screen, and loading() calls init(), which reads positions from /bin/bpos.txt, creates
 * the scene, command and action helpers and builds the enemies. After that, paint() and
 * keyPressed() branch on battleState, and newTurn() ticks buffs and then either opens the command
 * menu or, under auto battle, gives every role action 0 against the first enemy. The roles and
 * enemys arrays are shared with Battle_Command and Battle_Action, which refer to an actor by its
 * role index or by its enemy index plus 10.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Battle
{
	public Battle_Scene batScene;
	/**
	 * batCommand and batAction receive this battle and the shared roles and enemys arrays in
	 * init(), once initEnemy has filled enemys.
	 */
	public Battle_Command batCommand;
	public Battle_Action batAction; 

	/**
	 * Built by initEnemy with slot i matching enemyIds[i]; a slot stays null when its id is not
	 * found in the enemy table.
	 */
	private MySprite[] enemys;
	/**
	 * Taken once from Team.getBattleTeam() in the constructor and set to null by close(); its
	 * length selects the team position block.
	 */
	private MySprite[] roles;
	/**
	 * Maps draw slot j to a role index and is read from the drawOrder property of the team block,
	 * so drawRole paints roles in that order rather than in array order.
	 */
	byte[] drawOrder; //绘制顺序(前中后排)

	public boolean autoBattle;
	public boolean bossBattle;
	/**
	 * When already set before init, initEnemy uses these ids as given and enemyCount becomes their
	 * length; otherwise initEnemy fills it from the scene tables.
	 */
	public short[] enemyIds;
	//----------------------------------------------------------
	private Loading loading;
	/**
	 * Stays ST_LOADING until loading() succeeds; until then keyPressed ignores keys and paint only
	 * shows the loading screen.
	 */
	private byte state;// 线程的状态
	private final byte ST_LOADING = 0;// 线程正在加载图片
	private final byte ST_GAMEING = 1;// 可以用键盘操作游戏界面
	// -----------------------------------------------------------
	public final byte STATE_COMMAND = 1; //选择指令状态
	public final byte STATE_PLAYERACT = 2; //我方行动状态
	public final byte STATE_ENEMYACT= 3; //敌方行动状态
	public final byte STATE_WIN= 4; //获胜结束状态
	public final byte STATE_LOSE= 5; //失败结束状态
	/**
	 * Chooses both the input handler in keyPressed and the overlay in paint; init and the non-auto
	 * branch of newTurn set it to STATE_COMMAND.
	 */
	public byte battleState; //战斗进行状态
	public boolean visible = false;
	public Image battleInfoRect;
	public Battle()
	{
		roles=Team.getBattleTeam();
	}

	//------------------------------------------------------------------------------------------------------------
	public byte enemyCount = 0;

	private void drawEnemy(Graphics g)
	{
		for (byte i = 0; enemys != null && i < enemys.length; i++)
		{
			if(enemys[i] != null && enemys[i].ani != null)
			{
				enemys[i].paint(g);
				// Animations advance only on even thread steps, at half the paint rate.
				if (SceneCanvas.self.threadStep % 2 == 0)
				{
					enemys[i].nextFrame(true);
				}
				
				// Bars appear only in the two action states; enProData[10] and [1] are passed as
				// current and maximum HP, and [11] and [2] as current and maximum MP.
				if((battleState == STATE_PLAYERACT || battleState == STATE_ENEMYACT) && enemys[i].visible)
				{
					//绘制敌人血条/蓝条
					drawHandHPMPBar(g, enemys[i].enemy.enProData[10], enemys[i].enemy.enProData[1], enemys[i].enemy.enProData[11], enemys[i].enemy.enProData[2], Math_width, (short)(enemys[i].battleX + enemys[i].xoff - Math_width / 2), (short)(enemys[i].battleY + enemys[i].yoff - enemys[i].battleHeight - Math_line));
					if (Config.debug)
					{
						enemys[i].paintBlock(g);
					}
				}
			}
		  
			/**
			 * 处理敌人被攻击的位置的代码处理
			 * 敌人行动位置矫正
			 */
			if (battleState == STATE_ENEMYACT && i == batAction.actionQueue[batAction.battleIndex][0] - 10 && enemys[i].targetIndex != null)
			{
				// The acting enemy is the one whose index plus 10 equals the actor code in
				// actionQueue[battleIndex][0]; its move, effect and head numbers are handled every
				// frame while it still has targets.
				batAction.setEnemyAction(enemys[i]);
				batAction.drawEnemyAction(g, enemys[i]);
				batAction.createEnemyHeadNum(enemys[i]);
			}
			else//敌人被攻击位置矫正
			{
				// Any other enemy keeps an Attacked animation until its last frame and is then
				// reset to standing; with 4 frames, frames 0 to 2 are kept and frame 3 triggers
				// setEnemyStand.
				boolean bAni = enemys[i].ani != null && (enemys[i].ani.getActID() == MySprite.Action_Attacked && (enemys[i].ani.getFrame() < enemys[i].ani.getFrameLength() - 1));
				if (!bAni)
				{
					setEnemyStand(enemys[i]);
				}
			}
		}
	}
	
	/**
	 * Bar width and the pixel gap between the top of a sprite's block and its bar.
	 */
	private final byte Math_width = 32;
	private final byte Math_line = 6;
	/**
	 * Draws a 6-pixel-tall bar centred above a sprite: a light border, then a dark inside barWidth
	 * wide, then two red rows at y+1 and y+2 for HP and two blue rows at y+3 and y+4 for MP. With
	 * width 32 the inside is 30 pixels, and each fill length comes from MyTools.getPercent of the
	 * current value over the maximum, scaled to 30.
	 */
	private void drawHandHPMPBar(Graphics g, int curHp, int maxHp, int curMp, int maxMp, int width, int x, int y)
	{
		final int Line_height = 6;
		byte barWidth = (byte)(width - 2); //绘制血量条时候,左右两边各空一个像素
		byte HP_Width = (byte)MyTools.getPercent(curHp, maxHp, barWidth); //血条宽度
		byte MP_Width = (byte)MyTools.getPercent(curMp, maxMp, barWidth); //蓝条宽度
		//绘制边框
		g.setColor(0xf8ede9);
		g.fillRect(x, y, width, Line_height);
		//绘制背景
		g.setColor(0x323234);
		g.fillRect(x + 1, y + 1, barWidth, Line_height - 2);
		//绘制血条
		if (HP_Width > 0)
		{
			// A fill width of 0 skips the rows; otherwise a line from x+1 to x+HP_Width covers
			// exactly HP_Width pixels.
			g.setColor(0xd5512e);
			g.drawLine(x + 1, y + 1, x + HP_Width, y + 1);
			g.setColor(0xbd3624);
			g.drawLine(x + 1, y + 2, x + HP_Width, y + 2);
		}
		//绘制蓝条
		if (MP_Width > 0)
		{
			g.setColor(0x597cc1);
			g.drawLine(x + 1, y + 3, x + MP_Width, y + 3);
			g.setColor(0x3d4c89);
			g.drawLine(x + 1, y + 4, x + MP_Width, y + 4);
		}
	}

	/**
	 * Walks drawOrder rather than the roles array, so drawOrder needs at least roles.length
	 * entries, each a valid role index.
	 */
	private void drawRole(Graphics g)
	{
		for (byte j = 0; roles != null && j < roles.length; j++)
		{
			byte i = drawOrder[j];
			if(roles[i] != null && roles[i].battleani != null)
			{
				//绘制人物
				roles[i].paint(g);
				
				if (SceneCanvas.self.threadStep % 2 == 0)
				{
					if(roles[i].battleani.getActID() != MySprite.Action_Death)
					{
						roles[i].battleani.nextFrame(true);
					}
					else
					{
						roles[i].battleani.nextFrame(false);
					}
				}
                
				// A role whose current action is Death gets no bar; its maximum HP and MP come
				// from getRoleTotalPro(0) and getRoleTotalPro(1).
				if((battleState == STATE_PLAYERACT || battleState == STATE_ENEMYACT) && roles[i].battleani.getActID() != MySprite.Action_Death)
				{
					drawHandHPMPBar(g, roles[i].statusData[3], roles[i].getRoleTotalPro((byte) 0), roles[i].statusData[4], roles[i].getRoleTotalPro((byte) 1), Math_width, (short)(roles[i].battleX + roles[i].xoff - Math_width / 2), (short)(roles[i].battleY + roles[i].yoff - roles[i].battleHeight - Math_line));
					if (Config.debug)
					{
						roles[i].paintBlock(g);
					}
				}
			} 
			
			/**
			 * 处理我方指令执行位置问题的代码
			 */
			if (battleState == STATE_PLAYERACT && batAction.actionQueue[batAction.battleIndex][0] == i && roles[i].targetIndex != null)
			{
				// A role is matched by its plain index at actionQueue[battleIndex][0], with no +10
				// offset; clearDieEnemy runs after its effect on every frame of its action.
				batAction.setPlayerAction(roles[i]);
				batAction.drawPlayerEffect(g, roles[i]);
				batAction.createPlayerHeadNum(roles[i]);
				batAction.clearDieEnemy(g); //人物攻击位置矫正
			}
			else //此处进行行动位置矫正
			{

				// Same hold as for enemies, but setPlayerStand also chooses Hurt or Death from the
				// role's HP.
				boolean bAni = roles[i].battleani.getActID() == MySprite.Action_Attacked && roles[i].battleani.getFrame() < (roles[i].battleani.getFrameLength() - 1);
				if (!bAni)
				{
					setPlayerStand(roles[i]);
				}
			}
		}
	}

	/**
	 * Chooses the enemy ids and their count, then builds each enemy sprite with its stats, drops,
	 * steals, skills and position. bpos is the enemy section of the position file.
	 */
	private void initEnemy(String bpos)
	{
		short[] enemyArr = null;
		short[] enemyRateArr = null;
		if (enemyIds == null)
		{
			// A special scene list takes priority; otherwise the lists for the current area index
			// are used, if that area has a list.
			if(SceneCanvas.self.game.sceneEnemySp != null)
			{
				// 特殊场景地图敌人列表
				enemyArr = SceneCanvas.self.game.sceneEnemySp.enemyNums; 
				enemyRateArr = SceneCanvas.self.game.sceneEnemySp.enemyRnd; 
			}
			else
			{
				//	每个区域都有独立的列表
				byte areaIndex = SceneCanvas.self.game.sceneEnemyAreaIndex; //此时,场景地图中的区域索引
				if(SceneCanvas.self.game.sceneEnemyArea != null && SceneCanvas.self.game.sceneEnemyArea[areaIndex] != null)
				{
					enemyArr = SceneCanvas.self.game.sceneEnemys[areaIndex]; 
					enemyRateArr = SceneCanvas.self.game.sceneEnemyRnd[areaIndex]; 
				}
			}
			/********************************************************************************************************/
			int ranValue = SceneCanvas.getRandowmNumber(100); //随机值100
			// The thresholds shrink with team size: with 2 roles they are 50/4=12 and 200/4=50, so
			// values below 12 give 1 enemy, values below 50 give 2 and higher values give 3. With
			// 3 roles they are 5 and 22.
			if(ranValue < 50/(roles.length*roles.length)) //最多3个敌人
			{
				enemyCount = 1; 
			}
			else if(ranValue < 200/(roles.length*roles.length))
			{
				enemyCount = 2; 
			}
			else
			{
				enemyCount = 3; 
			}
			
			DebugCenter.println("敌人数量为 1 概率：0~" + 50/(roles.length*roles.length));
			DebugCenter.println("敌人数量为 2 概率：" + 50/(roles.length*roles.length) + "~" + 200/(roles.length*roles.length));
			DebugCenter.println("敌人数量为 3 概率：" + 200/(roles.length*roles.length) + "~100");
			DebugCenter.println("随机值：" + ranValue);
			DebugCenter.println("敌人人数 : " + enemyCount);
			
			
			if(Config.debug)
			{
				// Debug builds replace the rolled count with a fixed one.
				enemyCount = GameData.debugEnemyCount;
			}
			
			/********************************************************************************************************/

			if (enemyArr != null)
			{
				if (enemyRateArr != null)
				{
					short[] temp = null;
					// Keeps every id whose rate is at least r; for rates {80,30} and r 50, only
					// the first id is kept.
					int r = SceneCanvas.getRandowmNumber(100);
					for (byte i = 0; i < enemyRateArr.length; i++)
					{
						if (r <= enemyRateArr[i])
						{
							temp = Tools.addToShortArr(temp, enemyArr[i]);
						}
					}
					if (temp != null)
					{
						// Adjusts the kept list toward enemyCount using ids taken from the end of
						// enemyArr. With 1 kept id and a count of 3, the offset is -2, so
						// enemyArr[last] and enemyArr[last-1] are appended; a positive offset
						// removes those values instead.
						int offset = temp.length - enemyCount;
						if (offset < 0)
						{
							for (byte i = 0; i < Math.abs(offset); i++)
							{
								if (enemyArr.length - 1 - i >= 0 && enemyArr.length - 1 - i < enemyArr.length)
								{
									temp = Tools.addToShortArr(temp, enemyArr[enemyArr.length - 1 - i]);
								}
							}
						}
						else if (offset > 0)
						{
							for (byte i = 0; i < Math.abs(offset); i++)
							{
								if (enemyArr.length - 1 - i >= 0 && enemyArr.length - 1 - i < enemyArr.length)
								{
									temp = Tools.removeOneFromShortArr(temp, enemyArr[enemyArr.length - 1 - i]);
								}
							}
						}
						enemyIds = temp;
					}
				}
				if (enemyIds == null)
				{
					// Fallback when there are no rates or none matched: enemyCount ids are drawn
					// by index from getRandowmNumber(enemyArr.length - 1).
					for (byte i = 0; i < enemyCount; i++)
					{
						byte index = (byte) SceneCanvas.getRandowmNumber(enemyArr.length - 1);
						enemyIds = Tools.addToShortArr(enemyIds, enemyArr[index]);
					}
				}
			}
		}
		else
		{
			// Preset ids, such as those a caller fills in before init, fix the count.
			enemyCount = (byte) enemyIds.length;
		}
		
		//--------------------------------------------------------------------------------
		String temp = bpos;
		// Positions come from the text between "amountN:" and "amountNEnd"; the x and y lists are
		// indexed by enemy slot, so each needs at least enemyIds.length entries.
		temp = Tools.getSubString(temp, "amount" + enemyCount + ":", "amount" + enemyCount + "End");
		short[] xlist = Tools.getShortArrProperty(temp, "x");
		short[] ylist = Tools.getShortArrProperty(temp, "y");

		//--------初始化敌人文件
		Enemy.readEnemyData();
		//--------初始化敌人
		enemys = new MySprite[enemyIds.length];
		for (byte i = 0; i < enemyIds.length; i++)
		{
			enemys[i] = null;
			short enIndex = Enemy.getEnNumberIndex(enemyIds[i]);
			// An id missing from the enemy table leaves this slot null and skips all setup below.
			if (enIndex >= 0)
			{
				String bPath = "/enemy/" + Enemy.enBodyPathArr[enIndex];
				// A ".av" path is loaded as an Animate whose images sit in a pics/ folder beside
				// it; any other path is loaded as a single pooled image.
				if (bPath.endsWith(".av"))
				{
					Animate ani = new Animate();
					String filePath = bPath.substring(0, bPath.lastIndexOf('/') + 1);
					ani.readFile(bPath, filePath + "pics/", 1);
					enemys[i] = new MySprite(ani);
					enemys[i].battleani = enemys[i].ani;
					// The enemy starts on a random frame, and its battle size comes from entries
					// [2] and [3] of the block on frame 0.
					int gg = SceneCanvas.getRandowmNumber(enemys[i].ani.getFrameLength() - 1);
					gg = Math.abs(gg);
					enemys[i].setFrame(gg);
					enemys[i].id = enemyIds[i];
					short[] bl = enemys[i].ani.getBlockByFrame(0, 1);
					if (bl != null)
					{
						enemys[i].battleWidth = bl[2];
						enemys[i].battleHeight = bl[3];
					}
				}
				else
				{
					enemys[i] = new MySprite(Pool.getImageFromPool(bPath, 1));
					enemys[i].battleWidth = (short) enemys[i].roleImg.getWidth();
					enemys[i].battleHeight = (short) enemys[i].roleImg.getHeight();
				}
				enemys[i].name = Enemy.enNameArr[enIndex];
				enemys[i].enemy = new Enemy(enemyIds[i]);
				enemys[i].enemy.enBodyPath = bPath; //此路径代入Enemy类保存
				enemys[i].enemy.enProData = new int[Enemy.enDataLen];
				for (byte j = 0; j < Enemy.enDataLen; j++)
				{
					if (j == 0)//等级
					{
						// Fixed-level enemies get their base level plus an offset from
						// getRandomNumber(-1,1), clamped to at least 1; a base of 1 with offset -1
						// becomes 1.
						if (Enemy.enBaseDataArr[enIndex][j] > 0)//此敌人等级
						{
							//计算敌人等级,不能小于1
							byte enRnd;
							enRnd = (byte) SceneCanvas.getRandomNumber(-1,1); //取随机值,
							enemys[i].enemy.enProData[j] = Enemy.enBaseDataArr[enIndex][j] + enRnd;
							DebugCenter.println("敌人等级浮动随机值:" + enRnd);
							if (enemys[i].enemy.enProData[j] <= 0)
							{
								enemys[i].enemy.enProData[j] = 1;
							}
						}
						else//按我方等级计算
						{
							// A base level of 0 follows the lead role: its level is rounded down
							// to a multiple of 5 and then 5 is added, so level 13 gives 15.
							enemys[i].enemy.enProData[j] = (roles[Team.firstRoleIndex].statusData[0] / 5) * 5 + 5; //敌人等级值
						}
					}
					else if (j == Enemy.enDataLen - 2)
					{
						// The last two entries are percentages of entries 1 and 2; a value of 40
						// for entry 1 at 50 percent gives 20.
						enemys[i].enemy.enProData[j] = (enemys[i].enemy.enProData[1] * Enemy.enBaseDataArr[enIndex][j]) / 100;
					}
					else if (j == Enemy.enDataLen - 1)
					{
						enemys[i].enemy.enProData[j] = (enemys[i].enemy.enProData[2] * Enemy.enBaseDataArr[enIndex][j]) / 100;
					}
					else//enProData数组其余的属性值
					{
						//由等级得出的统一基值
						int avDat = (enemys[i].enemy.enProData[0] + ((enemys[i].enemy.enProData[0] / 5) * 2));
						
						// Other stats are the base value times level plus two for every full 5
						// levels; level 15 gives 15+6=21, so a base of 3 gives 63.
						enemys[i].enemy.enProData[j] = (avDat * Enemy.enBaseDataArr[enIndex][j]);
					}
					DebugCenter.println("敌人" + Enemy.enProName[j] + " : " + enemys[i].enemy.enProData[j]);
				} //初始化敌人属性end
				
				// hpLast and mpLast start from entries 10 and 11, the values the bar draws as
				// current.
				enemys[i].hpLast = enemys[i].enemy.enProData[10];
				enemys[i].mpLast = enemys[i].enemy.enProData[11];

				if (Enemy.enItArr[enIndex] != null)//敌人爆道具
				{
					// Drop, steal and skill tables are copied element by element into this Enemy's
					// own arrays.
					int length = Enemy.enItArr[enIndex].length;
					enemys[i].enemy.enIt = new short[length];
					enemys[i].enemy.enItRnd = new short[length];
					for (byte j = 0; j < length; j++)
					{
						enemys[i].enemy.enIt[j] = Enemy.enItArr[enIndex][j];
						enemys[i].enemy.enItRnd[j] = Enemy.enItRndArr[enIndex][j];
					}
				}

				if (Enemy.enEqArr[enIndex] != null)//敌人爆装备参数
				{
					if (Enemy.enBaseDataArr[enIndex][0] == 0)//等级随我方等级时
					{
						//按等级确定套装序列下标
						byte con = (byte) ((enemys[i].enemy.enProData[0] + 9) / 20);
						DebugCenter.print("敌人等级：" + enemys[i].enemy.enProData[0] + " 序列下标(0-5)：" + con);
						if (con > 5)
							con = 5;
						short suitNum = Equip.getSuitIndex(Enemy.enEqArr[enIndex][con]);
						DebugCenter.println("套装编号：" + Equip.suitNum[suitNum]);
						DebugCenter.print("装备编号:");
						enemys[i].enemy.enEq = new short[Equip.suitHave[suitNum].length];
						enemys[i].enemy.enEqRnd = new short[Equip.suitHave[suitNum].length];
						for (byte j = 0; j < Equip.suitHave[suitNum].length; j++)
						{
							DebugCenter.print(Equip.suitHave[suitNum][j] + ",");
							enemys[i].enemy.enEq[j] = Equip.suitHave[suitNum][j];
							enemys[i].enemy.enEqRnd[j] = Enemy.enEqRndArr[enIndex][con];
						}
						DebugCenter.println("");
						DebugCenter.println("套装爆率：" + enemys[i].enemy.enEqRnd[0]);
					}
					else
					{
						int length = Enemy.enEqArr[enIndex].length;
						DebugCenter.println("普通怪爆装备类型总数：" + length);
						enemys[i].enemy.enEq = new short[length];
						enemys[i].enemy.enEqRnd = new short[length];
						for (byte j = 0; j < length; j++)
						{
							// Entries that are 0 or less are skipped, so their slots keep the
							// default 0.
							if(Enemy.enEqArr[enIndex][j] > 0)
							{
								enemys[i].enemy.enEq[j] = Enemy.enEqArr[enIndex][j];
								enemys[i].enemy.enEqRnd[j] = Enemy.enEqRndArr[enIndex][j];
								DebugCenter.print("普通怪爆装备编号：" + enemys[i].enemy.enEq[j] + " ");
							}
						}
					}
				}

				if (Enemy.enStArr[enIndex] != null)//敌人偷取道具
				{
					int length = Enemy.enStArr[enIndex].length;
					enemys[i].enemy.enSt = new short[length];
					enemys[i].enemy.enStRnd = new short[length];
					for (byte j = 0; j < length; j++)
					{
						enemys[i].enemy.enSt[j] = Enemy.enStArr[enIndex][j];
						enemys[i].enemy.enStRnd[j] = Enemy.enStRndArr[enIndex][j];
					}
				}

				if (Enemy.enSkArr[enIndex] != null)//敌人技能
				{
					int length = Enemy.enSkArr[enIndex].length;
					enemys[i].enemy.enSk = new short[length][];
					for (byte j = 0; j < length; j++)
					{
						int length2 = Enemy.enSkArr[enIndex][j].length;
						enemys[i].enemy.enSk[j] = new short[length2];
						for (byte k = 0; k < length2; k++)
						{
							enemys[i].enemy.enSk[j][k] = Enemy.enSkArr[enIndex][j][k];
						}
					}
				}

				//设置敌人的X Y坐标
				enemys[i].battleX = xlist[i];
				// Each enemy takes the x and y at its own slot index and becomes visible.
				enemys[i].battleY = ylist[i];
				enemys[i].visible = true;
			}//根据编号
		}//循环敌人列表
	}

	/**
	 * Counts down every active buff once per turn. When a count reaches 0, that buff's battleData
	 * entry is zeroed. For example, counts {2,1} become {1,0}, leaving one live buff.
	 */
	private void updateBoutCount()
	{
		for (byte i = 0; i < roles.length; i++)
		{
			if (roles[i].battleBoutCount != null)
			{
				byte count = 0;
				for (byte j = 0; j < roles[i].battleBoutCount.length; j++)
				{
					if (roles[i].battleBoutCount[j] > 0)
					{
						roles[i].battleBoutCount[j]--;
						if (roles[i].battleBoutCount[j] == 0)
						{
							roles[i].battleData[j] = 0;
							DebugCenter.println(roles[i].name + "加--" + MySprite.Font_Name[j] + "--buff状态结束");
						}
						else
						{
							count++;
							DebugCenter.println(roles[i].name + "加--" + MySprite.Font_Name[j] + "--buff状态 剩余--" + roles[i].battleBoutCount[j] + "--回合");
						}
					}
				}
				// Once no buff remains, both arrays are set to null, which is the "no buff" state
				// checked above.
				if (count <= 0)
				{
					roles[i].battleBoutCount = null;
					roles[i].battleData = null;
					DebugCenter.println(roles[i].name + "所有buff状态结束");
				}
			}
			else
			{
				DebugCenter.println(roles[i].name + "无buff状态");
			}
		}
	}

	/**
	 * Ends the battle. It resets every per-battle role field, drops the roles and enemys arrays
	 * and closes the three helpers; draw and key methods must not run again before a new init.
	 */
	public void close()
	{
		visible = false;
		NumberEffects.clearNumberEffectImage();
		for (byte i = 0; roles != null && i < roles.length; i++)
		{
			roles[i].battleBoutCount = null;
			roles[i].battleData = null;
			roles[i].battleani = null;
			roles[i].nextBattleAct = 0;
			roles[i].targetIndex = null;
			roles[i].chooseNum = 0;
            // Only the first team role stays visible outside battle; Team.teamRoles is indexed
            // here by the battle index.
            if(i != Team.firstRoleIndex)
            {
            	Team.teamRoles[i].visible = false;
            }
			//-----------------------------------------------------------------------不能再这里释放图片
		}
		roles = null;
		enemys = null;
		batScene.close();
		batCommand.close();
		batAction.close();

		if (Config.debug)
		{
			//清空敌人信息
			Enemy.clearEnemyData();
		}

		if (Config.isClearPool)
		{
			//清空图片池
			Pool.clearAll();
		}
		if(Config.moreSleep)
		{
			try
			{
				System.gc();
				Thread.sleep(200);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Draws four nested one-pixel frames, each inset one pixel more than the last, then fills the
	 * inside and adds battleInfoRect corners. height is the frame height at the outer edge.
	 */
	public void drawBattleRect(Graphics g, int height)
	{
		// 绘制大战斗区域大背景框
		g.setColor(0x000000);
		MyTools.drawRect(g, 2, 1, SceneCanvas.self.width - 4, height);
		MyTools.drawRect(g, 2, 1, SceneCanvas.self.width - 4, height + 1);

		g.setColor(0xffcf82);
		MyTools.drawRect(g, 3, 2, SceneCanvas.self.width - 4 - 2, height - 2);

		g.setColor(0x5e8002);
		MyTools.drawRect(g, 4, 3, SceneCanvas.self.width - 4 - 4, height - 4);

		g.setColor(0x715f47);
		MyTools.drawRect(g, 5, 4, SceneCanvas.self.width - 4 - 6, height - 6);

		MyTools.fillRect(g, 6, 5, SceneCanvas.self.width - 4 - 8, height - 8, 0x231909, 80);
		
		//四角
		MyTools.fourNook(g, battleInfoRect, 3, 2, SceneCanvas.self.width - 6, height - 2, false);
	}

	/**
	 * Returns the indices of living sprites, with enemies offset by 10, using two passes: one to
	 * size the array and one to fill it. Enemies 0 and 2 alive with enemy 1 dead give {10, 12}.
	 * Roles count as alive when statusData[3] is above 0.
	 */
	public byte[] getLiveSpritesIndexArr(MySprite[] sprites)
	{
		// 返回存活序列数组,敌人下标加10
		byte count = 0;
		for (byte i = 0; i < sprites.length; i++)
		{
			if (sprites[i].enemy == null)
			{
				if (sprites[i].statusData[3] > 0)
				{
					count++;
				}
			}
			else if (sprites[i].enemy.enProData[10] > 0)
			{
				count++;
			}
		}
		byte[] index = new byte[count];
		byte j = 0;
		for (byte i = 0; i < sprites.length; i++)
		{
			if (sprites[i].enemy == null)
			{
				if (sprites[i].statusData[3] > 0)
				{
					index[j] = i;
					j++;
				}
			}
			else if (sprites[i].enemy.enProData[10] > 0)
			{
				index[j] = (byte) (i + 10);
				j++;
			}
		}
		return index;
	}

	/**
	 * Builds the whole battle and reports false on any exception. loading must already be set by
	 * start(), since loadingPercent is written here. initEnemy must come before the two helper
	 * inits, because they receive enemys.
	 */
	public boolean init()
	{
		boolean ok;
		try
		{
			// Optionally empties the image pool and pauses after a garbage collection before the
			// battle assets are loaded.
			if (Config.isClearPool)
			{
				//清空图片池
				Pool.clearAll();
			}
			if(Config.moreSleep)
			{
				try
				{
					System.gc();
					Thread.sleep(200);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			
			battleInfoRect = MyTools.loadImage(battleInfoRect, "/sys/uiK5.png");
			
			/* 初始化数字图片资源 */
			NumberEffects.loadNumberEffectsImage();

			loading.loadingPercent = 5;

			//加载战斗坐标文件
			String bpos = Tools.readUTFFile("/bin/bpos.txt");
			//我方和敌方坐标
			String posTeam;
			String posEnemy;
			posTeam = Tools.getSubString(bpos, "team:", "teamEnd");
			posEnemy = Tools.getSubString(bpos, "enemy:", "enemyEnd");
			
			// 初始化我方人数坐标
			short[] roleXlist = new short[roles.length];
			short[] roleYlist = new short[roles.length];
			drawOrder = new byte[roles.length];

			// 按我方人数读取坐标
			String temp3 = posTeam;
			// Picks the "amountN" block for the current team size, which supplies x, y and
			// drawOrder.
			String temp2 = Tools.getSubString(temp3, "amount" + roles.length + ":", "amount" + roles.length + "End");

			roleXlist = Tools.getShortArrProperty(temp2, "x");
			roleYlist = Tools.getShortArrProperty(temp2, "y");
			DebugCenter.println("我方人数 : " + roles.length);

			drawOrder = Tools.getByteArrProperty(temp2, "drawOrder");

			loading.loadingPercent = 20;

			//初始化逻辑
			batScene = new Battle_Scene();
			batCommand = new Battle_Command();
			batAction = new Battle_Action();

			//初始化敌人
			initEnemy(posEnemy);

			loading.loadingPercent = 50;
			//初始化具体逻辑
			batCommand.init(this, roles, enemys);
			batAction.init(this, roles, enemys);

			loading.loadingPercent = 70;

			/* 为我方初始化坐标等 */
			for (byte i = 0; i < roles.length; i++)
			{
				// Each role pauses 200 ms before its battle animation is read from its
				// battleAniPath and the pics folder beside it.
				try
				{
					Thread.sleep(200);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				
				roles[i].type = 1;
				roles[i].battleani = new Animate();
				String path = roles[i].battleAniPath;
				String t = path.substring(0, path.lastIndexOf('/') + 1);
				roles[i].battleani.readFile(path, t + "pics", 0);
				roles[i].battleX = roleXlist[i];
				roles[i].battleY = roleYlist[i];
				//人物低血量状态
				if(roles[i].statusData[3] <= roles[i].getRoleTotalPro((byte) 0) / 2)
				{
					// A role starts Hurt at or below half its maximum HP, so 50 of 100 is Hurt;
					// setPlayerStand later uses a one-fifth threshold instead.
					roles[i].battleani.setAct(MySprite.Action_Hurt);
				}//正常状态
				else
				{
					roles[i].battleani.setAct(MySprite.Action_Stand);
				}
				// Battle width and height come from entries [2] and [3] of the animation's block
				// 1, when it has one.
				short[] block = roles[i].battleani.getBlock(1);
				if (block != null)
				{
					roles[i].battleWidth = block[2];
					roles[i].battleHeight = block[3];
				}

				roles[i].visible = true;
			}

			loading.loadingPercent = 95;
			/* 战斗系统初始化完成 */
			autoBattle = false;
			DebugCenter.println("战斗初始化完成");
			//-----------------不在此处触发指令命令--->让newturn触发
			battleState = STATE_COMMAND;

			Main.self.playMusic(GameData.BATTLE_MUSIC, -1, Config.musicVolumn);

			loading.loadingPercent = 100;
			
			if (Config.isClearPool)
			{
				//清空图片池
				Pool.clearAll();
			}
			
			ok = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ok = false;
		}
		return ok;
	}
	
	/**
	 * Keys are ignored unless this is the game's current battle, loading has finished and the
	 * battle is visible. batScene.logicOfScene receives every accepted key after the
	 * state-specific handler.
	 */
	public void keyPressed(int key)
	{
		if (SceneCanvas.self.game.battle != null && state == ST_GAMEING && visible)
		{
			if (battleState == STATE_COMMAND)
			{
				batCommand.logicOfCommand(key);
			}
			else if (battleState == STATE_PLAYERACT || battleState == STATE_ENEMYACT)
			{
				// Any key during an action phase turns auto battle off, so the next turn opens the
				// command menu.
				if(autoBattle)
				{
					autoBattle = false;
				}
			}
			else if (battleState == STATE_WIN || battleState == STATE_LOSE)
			{
				batAction.logicOfAction(key);
			}
			//键盘操作
			batScene.logicOfScene(key);
		}
	}
	
	/**
	 * On failure, state stays ST_LOADING and loading is kept, so the loading screen remains.
	 */
	public void loading()
	{
		if (!init())
		{
			return;
		}

		// 改变游戏状态机
		state = ST_GAMEING;
		//同步
		visible = true;
		loading = null;//---------------------释放内存
	}
	
	/**
	 * Ticks buffs, restarts the action queue at index 0 and refreshes the usable commands before
	 * it branches on autoBattle.
	 */
	public void newTurn()
	{
		//身上有buff属性的，剩余回合数减1
		updateBoutCount();
		//更新行动序列
		batAction.battleIndex = 0;
		//更新我方可以使用的指令
		batCommand.updateCanUsedItems();

		//开启自动战斗处理
		if(autoBattle)
		{
			for(int i = 0;i < roles.length;i++)
			{
				roles[i].nextBattleAct = 0;
				// Target code 10 is enemy slot 0 in the +10 encoding.
				roles[i].targetIndex = new byte[]{10};
			}
			batAction.nextAction();
		}
		else
		{
			batCommand.newTureComandInit();
			battleState = STATE_COMMAND;
		}
	}

	/**
	 * During the enemy phase, roles are drawn first so enemies appear on top; in other states
	 * enemies are drawn first. The command menu shows only in STATE_COMMAND, and the action
	 * overlay shows in every other state.
	 */
	public void paint(Graphics g)
	{
		if (state == ST_LOADING)
		{
			if (loading != null && loading.isLoadOver)
			{
				// 绘制加载界面
				loading.drawLoading(g);
			}
		}
		else if (state == ST_GAMEING)
		{
			if (visible)
			{
				batScene.drawScene(g);
				/* 先绘制我方或敌方 */
				if (battleState == STATE_ENEMYACT)
				{
					drawRole(g);
					drawEnemy(g);
				}
				else
				{
					drawEnemy(g);
					drawRole(g);
				}
				/* 后绘制指令或行动选择 */
				if (battleState == STATE_COMMAND)
				{
					batCommand.drawCommand(g);
				}
				else
				{
					batAction.drawAction(g);
				}
			}
		}
	}
	
	public void sendKillSms()
	{
		SceneCanvas.self.game.smsPan = new SmsPan(6);
	}

	/**
	 * Shows the revive panel, turns auto battle off and returns to the command state.
	 */
	public void sendReviveSms()
	{
		SceneCanvas.self.game.smsPan = new SmsPan(4);
		autoBattle = false;//显示载入界面时,先将自动战斗取消
		battleState = STATE_COMMAND;
	}

	public void setEnemyStand(MySprite enemy)
	{
		if (enemy.ani != null)
		{
			byte id = MySprite.Action_Stand;
			if (enemy.ani.getActID() != id)//处于非stand状态
			{
				enemy.ani.setAct(id);//场景动作切换
				enemy.ani.setFrame(0);//动作第1帧
			}
		}
	}

	/**
	 * Picks the action from HP: at least one fifth of the maximum is Stand (20 of 100 stands, 19
	 * is Hurt), any HP above 0 is Hurt, and 0 is Death. The animation, frame and battle size
	 * change only when the action differs from the current one.
	 */
	public void setPlayerStand(MySprite role)
	{
		if (role.battleani != null)
		{
			byte id;
			if(role.statusData[3] * 5 >= role.getRoleTotalPro((byte)0))//玩家血量较高
			{
				id = MySprite.Action_Stand;
			}
			else if(role.statusData[3] > 0)//玩家血量低
			{
				id = MySprite.Action_Hurt;
			}
			else
			{
				id = MySprite.Action_Death;
			}
			
			if (role.battleani.getActID() != id)
			{
				role.battleani.setAct(id);
				if(id == MySprite.Action_Death)
				{
					// A dead role loses its pending action and targets; the value -1 marks it for
					// the check below.
					role.nextBattleAct=-1;
					role.targetIndex=null;
				}
				role.battleani.setFrame(0);

				short[] block = role.battleani.getBlock(1);

				if (block != null)
				{
					role.battleWidth = block[2];
					role.battleHeight = block[3];
				}
				//设置普通攻击指令
				if(role.statusData[3] > 0)
				{
					// A role whose action is -1 but who has HP again, such as after a revive, is
					// given action 3.
					if(role.nextBattleAct == -1)
					{
						//设置采取下一步普通攻击
						role.nextBattleAct = 3;
					}
				}
			}
		}
	}

	/**
	 * Must run before loading(), which reads and writes the Loading object created here.
	 */
	public void start()
	{
		loading = new Loading();
		state = ST_LOADING;
		loading.start();
	}

	public void useKillSms()
	{
		batAction.menoryKill();
	}

	

	/**
	 * A revive restores full HP and MP to every team role flagged battleRole and starts a fresh
	 * turn; declining ends the battle as a loss.
	 */
	public void useSmsRevive(boolean isRevive)
	{
		if (isRevive)
		{
			for (byte i = 0; roles != null && i < roles.length; i++)
			{
				if(Team.teamRoles[i].battleRole)
				{
					roles[i].statusData[3] = roles[i].getRoleTotalPro((byte) 0);
					roles[i].statusData[4] = roles[i].getRoleTotalPro((byte) 1);
			        roles[i].hpLast = roles[i].statusData[3];
			        roles[i].mpLast = roles[i].statusData[4];
				}
			}
			
			newTurn();
		}
		else
		{
			battleState = STATE_LOSE;
		}
	}
}
