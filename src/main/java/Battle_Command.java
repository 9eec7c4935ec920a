/*
 * Drives the player's command phase of a turn-based battle: each living role in turn picks attack,
 * skill, item, retreat, auto or the special kill option, then picks targets, and the chosen action
 * is stored on the role's sprite. Input arrives as action codes through logicOfCommand or as
 * touches through pointerPressed, and commandState picks the handler: menu, skill list, item list
 * or target choice. Each frame drawCommand paints the menu animation, the face with HP/MP bars,
 * the info strip and finger pointers, then rebuilds the info text. init must run before anything
 * else. When the last role has chosen, control passes to the battle's batAction.nextAction().
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Battle_Command {
	
	/** 战斗面板的选择位置*/
	short bgX,bgY,bgW,bgH;
	
	/**
	 * Rows are taken from TeamData.teamItems, keeping only battle-usable items; column 0 is the
	 * item number and column 1 is passed to the list as its count. Null when no item qualifies.
	 */
	public short[][] canUsedItems;
	
	private Battle battle;
	/**
	 * Target indexes stored in a sprite's targetIndex use 0 and up for roles and 10 and up for
	 * enemies, so enemy slot k is written as 10+k.
	 */
	private MySprite[] roles,enemys;

	/** 每个角色上次选择的菜单项*/
	private byte[] lastSave;
	
	private Image hpWord,mpWord;
	/** 指针*/
	private Image finger;
	/** 战斗菜单动画*/
	private Animate battleMenuAni;
	
	/** 战斗面板*/
	private ScrollPan battlePan;
	
	/** 头像*/
	private Image[] battlefaceImg;
	
	/** 当前角色的下标*/
	private byte cmdRoleIndex;
	
	/** 操作菜单选择到的动作下标*/
	private byte menuAniIndex;
	/**
	 * Role whose face and HP/MP bars drawRoleInfo shows; setBattleInfo sets it each frame, usually
	 * to cmdRoleIndex but to the target for a single-target item.
	 */
	private byte drawFaceIndex;
	
	/**
	 * Touch rectangles as {x, y, width, height}; they stay null if the OK/return image is not
	 * loaded, and pointerPressed checks for that.
	 */
	short[] okArea,returnArea;
	
	/**
	 * States 3 to 5 are target choice, where the menu animation is hidden and only fingers over
	 * targets are drawn.
	 */
	private final byte Choose_Menu = 0;
	private final byte Choose_Skill = 1;
	private final byte Choose_Item = 2;
	private final byte Choose_Atk_Target = 3;
	private final byte Choose_Skill_Target = 4;
	private final byte Choose_Item_Target = 5;

	/** 选中的指令状态 */
	private byte commandState;
	
	/**
	 * Menu positions; menuAniIndex also serves as the action number of battleMenuAni, so each
	 * value must match an action in the loaded animation.
	 */
	private final byte Item_Atk = 0;
	private final byte Item_Skill = 1;
	private final byte Item_retreat = 2;
	private final byte Item_Auto = 3;
	private final byte Item_Goods = 4;
	private final byte Item_MemontKill = 5;
	
	/** 菜单跳转表：{当前项, 按键, 目标项}*/
	private byte[][] menuTable = new byte[][]{{0,1,5},{1,1,5},{2,1,5},{3,1,5},{4,1,5},{5,6,0},{5,6,1},{5,6,2},{5,6,3},{5,6,4},{0,5,4},{4,5,3},{3,5,2},{2,5,1},{1,5,0},{0,2,1},{1,2,2},{2,2,3},{3,2,4},{4,2,0}};
	/**
	 * Rebuilt by setBattleInfo after each frame is drawn, so the strip always shows the text from
	 * the previous frame.
	 */
	private String battleInfo;
	private ScrollString scrStr;
		
	/**
	 * Only the face images are released; the other images and the animation stay loaded.
	 */
	public void close(){
		battlefaceImg = null;
	}
	public void keypressed(int _action){
		
	}
	/**
	 * 绘制命令
	 * @param g
	 */
	public void drawCommand(Graphics g){
		// The menu animation appears only in the menu and list states and moves one frame on every
		// second threadStep tick, so it runs at half the thread rate.
		if(commandState!=Choose_Atk_Target&&commandState!=Choose_Skill_Target&&commandState!=Choose_Item_Target){
			battleMenuAni.paint(g);
			if((SceneCanvas.self.threadStep)%2 == 0){
				battleMenuAni.nextFrame(true);
			}
		}
		this.drawRoleInfo(g);
		this.drawBattleInfo(g);
		this.setBattleInfo();
	}
	/**
	 * 绘制战斗信息
	 * @param g
	 */
	private void drawBattleInfo(Graphics g){
		// Strip height from UI.heiReal plus 6; text is centred in it with y = (infoH -
		// FONT_ROW_SPACE)/2 + 1.
		byte infoH = (byte) (UI.heiReal(31, Tools.FONT_ROW_SPACE)+6);
		this.battle.drawBattleRect(g, infoH);
		if(this.battleInfo!=null&&!this.battleInfo.equals("")){
			scrStr.paint(g, this.battleInfo, 0xf8f4ee, 15, (infoH-Tools.FONT_ROW_SPACE)/2+1, SceneCanvas.self.width-30, 17);
		}
		MySprite player;
		if(commandState==Choose_Menu){
			player = this.roles[this.cmdRoleIndex];
			this.drawFinger(g, player);
		}else if(commandState==Choose_Atk_Target){
			// Attack always has exactly one target, an enemy, so subtracting 10 gives the enemys
			// index.
			player = this.enemys[this.roles[this.cmdRoleIndex].targetIndex[0]-10];
			this.drawFinger(g, player);
		}else if(commandState==Choose_Skill||commandState==Choose_Item){
			// The list is built here on first draw; initBattlePan may find nothing and switch back
			// to Choose_Menu, and haveItem below is then false, so nothing is drawn this frame.
			if(this.battlePan==null||this.battlePan.noData()){
				if(commandState==Choose_Skill){
					this.battlePan = new ScrollPan(this.bgX+15, this.bgY+3+7,this.bgW-30,108,24);
					this.battlePan.showListBg = true;
				}else if(commandState==Choose_Item){
					this.battlePan = new ScrollPan(this.bgX+23, this.bgY+3+7,5,4,7,16,true);
				}
				this.initBattlePan();
			}
			if(this.battlePan.haveItem()){
				if(commandState==Choose_Skill){
					MyTools.drawMessageBg(g, this.bgX, this.bgY, this.bgW, this.bgH, "选择技能");
					
				}else if(commandState==Choose_Item){
					MyTools.drawMessageBg(g, this.bgX, this.bgY, this.bgW, this.bgH, "选择物品");
				}
				this.battlePan.paint(g);
				// Same coordinates that init passed to getButtonArea, so the touch rectangles line
				// up with the drawn buttons.
				MyTools.drawOkReturn(g, (byte) 3, this.bgX-15, this.bgY+this.bgH, this.bgX+this.bgW+15, this.bgY+this.bgH);
			}
		}else if(commandState==Choose_Skill_Target){
			// A skill can target several sprites on either side, so each index is tested against
			// 10 to choose the array.
			for(byte i=0;roles[this.cmdRoleIndex].targetIndex!=null&&i<roles[this.cmdRoleIndex].targetIndex.length;i++){
				if(this.roles[this.cmdRoleIndex].targetIndex[i]>=10){
					player = this.enemys[this.roles[this.cmdRoleIndex].targetIndex[i]-10];
				}else{
					player = this.roles[this.roles[this.cmdRoleIndex].targetIndex[i]];
				}
				this.drawFinger(g, player);
			}
		}else if(commandState==Choose_Item_Target){
			// Items only target roles, so every index is used directly on roles.
			for(byte i=0;i<this.roles[this.cmdRoleIndex].targetIndex.length;i++){
				this.drawFinger(g, this.roles[this.roles[this.cmdRoleIndex].targetIndex[i]]);
			}
		}
	}
	
	/**
	 * 初始化战斗背包
	 */
	private void initBattlePan(){
		// Skills whose number getSkNumberIndex cannot resolve are left out, as are items whose
		// number getItemNumberIndex cannot resolve. If the list ends up empty, a prompt is shown
		// and the state drops back to the menu.
		String noDataChinese = null;
		if(commandState==Choose_Skill){
			int curItemIndex;
			for(byte j=0;this.roles[this.cmdRoleIndex].skill!=null&&j<this.roles[this.cmdRoleIndex].skill.length;j++){
				curItemIndex = Skill.getSkNumberIndex(this.roles[this.cmdRoleIndex].skill[j].number);
				if(curItemIndex>=0){
					int itemColor = 0xffffff;
					int costMp = Skill.getMpOfUse(this.roles[this.cmdRoleIndex], this.roles[this.cmdRoleIndex].skill[j].number);
					// A skill still appears when the role's MP (statusData[4]) is below its cost,
					// but in red; logicOfChooseSkill rejects it on confirm.
					if(this.roles[this.cmdRoleIndex].statusData[4]<costMp){
						itemColor = 0xff0000;
					}
					this.battlePan.addItem(Skill.skNameArr[curItemIndex], Skill.skIconArr[curItemIndex], this.roles[this.cmdRoleIndex].skill[j].number, costMp, itemColor);
				}
			}
			noDataChinese = "无可用技能";
		}else if(commandState==Choose_Item){
			short curItemIndex;
			for(short i=0;this.canUsedItems!=null&&i<this.canUsedItems.length;i++){
				curItemIndex = Item.getItemNumberIndex(this.canUsedItems[i][0]);
				if(curItemIndex>=0){
					this.battlePan.addItem(Item.itemName[curItemIndex], Item.itemIcon[curItemIndex], this.canUsedItems[i][0], this.canUsedItems[i][1], 0xffffff);
				}
			}
			int usedBox = this.battlePan.getSize();
			DebugCenter.println("总格子数 : "+TeamData.curBoxSum);
			DebugCenter.println("已占用格子数 : "+usedBox);
			// Pads the grid with empty slots up to the team's slot total, e.g. curBoxSum 20 with 3
			// usable items adds 17 blanks.
			this.battlePan.addNullImgItem(TeamData.curBoxSum-usedBox, 0xffffff);
			noDataChinese = "无可用物品";
		}
		if(this.battlePan.haveItem()){
			this.battlePan.initIndex();
		}else{
			SceneCanvas.self.showPromptMeg(noDataChinese,500);
			this.commandState =Choose_Menu;
		}
	}
	
	/**
	 * 绘制角色信息
	 * @param g
	 */
	public void drawRoleInfo(Graphics g){
		// With no face image, neither bar is drawn. The HP bar shows statusData[3] against
		// getRoleTotalPro(0), and the MP bar shows statusData[4] against getRoleTotalPro(1).
		if(this.battlefaceImg[this.drawFaceIndex]!=null){
			g.drawImage(this.battlefaceImg[this.drawFaceIndex], 0, SceneCanvas.self.height+30, Graphics.BOTTOM|Graphics.LEFT);
			MyTools.drawNumBar(g, 1, 16,
				SceneCanvas.self.height-10 - 10 - UI.spHei(10),
				SceneCanvas.self.width*2/3,
				this.roles[this.drawFaceIndex].statusData[3],
				this.roles[this.drawFaceIndex].getRoleTotalPro((byte) 0),
				this.hpWord, 3);
			MyTools.drawNumBar(g, 2, 43,
				SceneCanvas.self.height-10,
				SceneCanvas.self.width*2/3,
				this.roles[this.drawFaceIndex].statusData[4],
				this.roles[this.drawFaceIndex].getRoleTotalPro((byte) 1),
				this.mpWord, 3);
		}
	}
	
	/**
	 * 绘制指针
	 * @param g
	 * @param sp
	 */
	private void drawFinger(Graphics g,MySprite sp){
		// The pointer sits at the sprite's top (battleY minus battleHeight) and moves up by twice
		// the canvas shock value. A role (no enemy data) in its death action is shifted left by
		// half its width. Only the lower half of the arrow image is drawn, anchored at bottom
		// centre.
		int fingerX,fingerY = 0;
		fingerX = sp.battleX;
		fingerY = sp.battleY-sp.battleHeight;
		
			fingerY -= SceneCanvas.self.shock*2;	
			if(sp.enemy==null&&sp.battleani!=null&&sp.battleani.getActID()==MySprite.Action_Death){
				fingerX = sp.battleX-sp.battleWidth/2;
			}
		
		MyTools.drawRegion(g, this.finger, 0, this.finger.getHeight()/2, this.finger.getWidth(), this.finger.getHeight()/2, 0, fingerX, fingerY, Graphics.BOTTOM|Graphics.HCENTER);
	}
	
	/**
	 * Must run before drawing or input. It loads the pointer, menu animation and HP/MP labels,
	 * plus one face per role keyed by role id. lastSave starts at zero, so each role's menu opens
	 * on attack. The 137x144 panel is centred: for a width of 240, bgX = (240-137)/2 = 51.
	 */
	public void init(Battle b,MySprite[] r,MySprite[] e){
		battle = b;	
		roles = r;
		enemys = e;
		
		
		finger = MyTools.loadImage(finger, "/sys/arrow02.png");
		battleMenuAni = MyTools.loadAni(battleMenuAni, "/battle/battleMenu.av");
		if(battleMenuAni!=null){
			battleMenuAni.setPosition(SceneCanvas.self.width/2,SceneCanvas.self.height/2);
			battleMenuAni.setAct(0);
			battleMenuAni.setFrame(0);
		}
		
		hpWord = MyTools.loadImage(hpWord, "/sys/uic02.png");
		mpWord = MyTools.loadImage(mpWord, "/sys/uic03.png");
		
		battlefaceImg = new Image[roles.length];
		lastSave = new byte[roles.length];
		for (byte i = 0; i < roles.length; i++) {
			battlefaceImg[i] = 
				Pool.getImageFromPool("/sys/uicha0"+roles[i].id+".png", 1);
		}
		
		cmdRoleIndex = 0;
		
		updateCanUsedItems();
		
		scrStr = new ScrollString();
		
		bgW = 137;
		bgH = 144;
		bgX = (short) ((SceneCanvas.self.width-bgW)/2);
		bgY = (short) ((SceneCanvas.self.height-bgH)/2);
		// OK sits 15 pixels left of the panel and return 15 pixels right of it, both on the bottom
		// edge.
		getButtonArea(bgX-15,bgY+bgH,bgX+bgW+15,bgY+bgH);
	}
	
	/**
	 * 获得确定及返回的位置
	 * @param okX
	 * @param okY
	 * @param returnX
	 * @param returnY
	 */
	private void getButtonArea(int okX,int okY,int returnX,int returnY){
		if(MyTools.imgOkAndReturn!=null){
			// The rectangle ends at okY, so the button sits above that line; its width is half the
			// image width.
			this.okArea = new short[]{(short)okX,(short)(okY-MyTools.imgOkAndReturn.getHeight()),(short)(MyTools.imgOkAndReturn.getWidth()/2),(short)MyTools.imgOkAndReturn.getHeight()};
		}
		if(MyTools.imgOkAndReturn!=null){
			// x is moved left by the button width so the return rectangle ends at returnX.
			this.returnArea = new short[]{(short)(returnX-MyTools.imgOkAndReturn.getWidth()/2),(short)(returnY-MyTools.imgOkAndReturn.getHeight()),(short)(MyTools.imgOkAndReturn.getWidth()/2),(short)MyTools.imgOkAndReturn.getHeight()};
		}
	}
	
	public void paint(Graphics g) {
		
	}
	
	/**
	 * 触屏
	 * @param x
	 * @param y
	 */
	public void pointerPressed(int x,int y){
		// Touch only works in the two list states and is turned into the same LEFT_SOFT/RIGHT_SOFT
		// codes the keys send, so both inputs share one path.
		if(commandState==Choose_Skill||commandState==Choose_Item){
			if(okArea!=null&&Tools.checkBoxInter(this.okArea[0], this.okArea[1], this.okArea[2], this.okArea[3], x, y, 0, 0)){
				this.logicOfCommand(Key.LEFT_SOFT);
			}
			if(returnArea!=null&&Tools.checkBoxInter(this.returnArea[0], this.returnArea[1], this.returnArea[2], this.returnArea[3], x, y, 0, 0)){
				this.logicOfCommand(Key.RIGHT_SOFT);
			}
		}
	}
	
	/**
	 * 选择指令
	 * @param _action
	 */
	public void logicOfCommand(int _action){
		// Every handler acts on the role at cmdRoleIndex.
		if(this.commandState==Choose_Menu){
			this.logicOfChooseMenu(_action, this.roles[this.cmdRoleIndex]);
		}else if(this.commandState==Choose_Skill){
			this.logicOfChooseSkill(_action, this.roles[this.cmdRoleIndex]);
		}else if(this.commandState==Choose_Item){
			this.logicOfChooseItem(_action, this.roles[this.cmdRoleIndex]);
		}else{
			this.logicOfChooseTarget(_action, this.roles[this.cmdRoleIndex], this.commandState);
		}
	}
	/**
	 * 选择指令
	 * @param _action
	 * @param player
	 */
	private void logicOfChooseMenu(int _action,MySprite player){
		// LEFT_SOFT and code 8 both confirm. The choice is saved in lastSave so readRecordAct can
		// restore it when this role acts next.
		if(_action==Key.LEFT_SOFT||_action==8){
			this.lastSave[this.cmdRoleIndex] = menuAniIndex;
			if(menuAniIndex==Item_Atk){//攻击
				// Starts on enemy slot 10; chooseTargetOperate, called with the confirm code,
				// moves off it if that enemy is already dead.
				player.targetIndex = new byte[]{10};
				this.chooseTargetOperate(player,_action);
				this.commandState =Choose_Atk_Target;
			}else if(menuAniIndex==Item_Skill){
				MyTools.panClearItem(this.battlePan);
				this.commandState=Choose_Skill;
			}else if(menuAniIndex==Item_Goods){
				MyTools.panClearItem(this.battlePan);
				this.commandState=Choose_Item;
			}else if(menuAniIndex==Item_retreat){//撤退
				
				// Retreat is refused in story or boss battles; otherwise the role gets action 5
				// and the turn passes to the next role.
				if(SceneCanvas.self.game.eventManager.storyBattle||this.battle.bossBattle){
					SceneCanvas.self.showPromptMeg("逃跑无效", 500);
				}else{
					player.nextBattleAct = 5;
					this.chooseSendCommandByTurns();
				}
			}else if(menuAniIndex==Item_Auto){
				// Auto mode sets every role from the current one onward to attack the first enemy,
				// resets the menu to attack and starts the action phase at once. The return skips
				// any further handling.
				this.battle.autoBattle = true;
				for(byte i=this.cmdRoleIndex;i<this.roles.length;i++){
					this.roles[i].nextBattleAct = 0;
					this.roles[i].targetIndex = new byte[]{10};
				}
				menuAniIndex = Item_Atk;
			
				
				this.battle.batAction.nextAction();
				return;
			}else if(menuAniIndex== Item_MemontKill){
				if(StartConfig.movieKill){
					this.battle.sendKillSms();
				}else{
					SceneCanvas.self.showPromptMeg("抱歉，此功能尚未开启！", 500);
				}
			}
		}else if(_action==1||_action==6||_action==2||_action==5){
			// Looks up {current, code, next} in menuTable. For example, position 4 with code 2
			// matches {4,2,0} and wraps to 0, and position 0 with code 5 matches {0,5,4}. A
			// negative result leaves the selection unchanged.
			byte item = MyTools.getNextAct(this.menuTable, this.menuAniIndex, _action);
			if(item>=0){
				this.menuAniIndex = item;
				this.battleMenuAni.setAct(this.menuAniIndex);
				this.battleMenuAni.setFrame(0);
			}
		}else if(_action==Key.RIGHT_SOFT){
			// Goes back to the nearest earlier living role (statusData[3] > 0) and restores its
			// saved menu position; the first role has nowhere to go back to.
			if(this.cmdRoleIndex>0){
				for(int i=this.cmdRoleIndex-1;i>=0;i--){
					if(this.roles[i].statusData[3]>0){
						this.cmdRoleIndex=(byte)i;
						break;
					}
				}
				this.menuAniIndex = this.lastSave[this.cmdRoleIndex];
				this.battleMenuAni.setAct(this.menuAniIndex);
				this.battleMenuAni.setFrame(0);
			}
		} else if (_action == 49) {
			 // Debug-only shortcuts: code 49 zeroes enProData[10] for every enemy and counts each
			 // kill for tasks, code 48 zeroes statusData[3] for every role, and both then start
			 // the action phase.
			 if (Config.debug) {
				 //测试杀敌
				 if (enemys != null) {
					 for (byte i = 0; i < enemys.length; i++) {
						 enemys[i].enemy.enProData[10] = 0;
						 Task.updataKillEnemyAmount( enemys[i].id );
					}
				 }
				 this.battle.batAction.nextAction();
	         }
			
		} else if (_action == 48) {
			if (Config.debug) {
				 //测试
				 if (roles != null) {
					 for (byte i = 0; i < roles.length; i++) {
						 roles[i].statusData[3] = 0;
					}
				 }
				 this.battle.batAction.nextAction();
	         }
		}
	}
	/**
	 * 选择技能
	 * @param _action
	 */
	private void logicOfChooseSkill(int _action,MySprite player){
		// Confirm needs MP of at least the cost and above zero, so even a zero-cost skill needs
		// some MP. Type 1 aims at enemies and type 2 at allies; range 1 means one target,
		// otherwise every living sprite on that side.
		if(player.skill!=null){
			if(_action==Key.LEFT_SOFT||_action==8){
				int costMp = Skill.getMpOfUse(player, battlePan.getSelectedItemNum());
				if(player.statusData[4]>=costMp&&player.statusData[4]>0){
					player.chooseNum = this.battlePan.getSelectedItemNum();
					short index = Skill.getSkNumberIndex(player.chooseNum);
					if(Skill.getSkillType(player.chooseNum)[0]==1){
						if(Skill.skRangeArr[index]==1){
							player.targetIndex = new byte[]{10};
							this.chooseTargetOperate(player, _action);
						}else{
							player.targetIndex = this.battle.getLiveSpritesIndexArr(this.enemys);
						}
					}else if(Skill.getSkillType(player.chooseNum)[0]==2){
						if(Skill.skRangeArr[index]==1){
							// A single-target ally skill starts on the caster; the target can then
							// be moved among roles with codes 1 and 6.
							player.targetIndex = new byte[]{this.cmdRoleIndex};
						}else{
							player.targetIndex = this.battle.getLiveSpritesIndexArr(this.roles);
						}
					}
					this.commandState = Choose_Skill_Target;
				}else{
					SceneCanvas.self.showPromptMeg(MySprite.Font_Name[1]+"不足",500);
				}
			}else if(_action==1||_action==6){
				this.battlePan.itemAction(_action,true);
			}
		}
		// Checked outside the skill test so that going back works even for a role with no skills.
		if(_action==Key.RIGHT_SOFT){
			this.commandState = Choose_Menu;
		}
	}
	/**
	 * 选择物品
	 * @param _action
	 * @param player
	 */
	private void logicOfChooseItem(int _action,MySprite player){
		// A number getItemNumberIndex cannot resolve keeps the item list open. Range 1 starts on
		// the caster; any other range targets every living role.
		if(_action==Key.LEFT_SOFT||_action==8){
			player.chooseNum = this.battlePan.getSelectedItemNum();
			int index = Item.getItemNumberIndex(player.chooseNum);
			if(index>=0){
				if(Item.itemRange[index]==1){
					player.targetIndex = new byte[]{this.cmdRoleIndex};
				}else{
					player.targetIndex = this.battle.getLiveSpritesIndexArr(this.roles);
				}
				this.commandState = Choose_Item_Target;
			}
		}else if(_action==1||_action==6||_action==2||_action==5){
			this.battlePan.itemAction(_action,true);
		}else if(_action==Key.RIGHT_SOFT){
			this.commandState = Choose_Menu;
		}
	}
	
	/**
	 * 确认或切换目标
	 * @param _action
	 * @param player
	 * @param state
	 */
	public void logicOfChooseTarget(int _action,MySprite player,byte state){
		// Confirm stores action 0, 1 or 2 for attack, skill or item. For items, checkUseItem runs
		// on the first target; a non-null message is shown and the state stays put. Going back
		// returns one step and clears chooseNum and targetIndex.
		if(_action==Key.LEFT_SOFT||_action==8){
			if(state==Choose_Atk_Target){
				player.nextBattleAct = 0;
			}else if(state==Choose_Skill_Target){
				player.nextBattleAct = 1;
			}else if(state==Choose_Item_Target){
				String result = Item.checkUseItem(this.roles[player.targetIndex[0]], player.chooseNum);
				if(result!=null){
					SceneCanvas.self.showPromptMeg(result,500);
					return;
				}
				player.nextBattleAct = 2;
			}
			this.chooseSendCommandByTurns();
		}else if(_action==1||_action==6){
			this.chooseTargetOperate(player, _action);
		}else if(_action==Key.RIGHT_SOFT){
			if(state==Choose_Atk_Target){
				this.commandState = Choose_Menu;
			}else if(state==Choose_Skill_Target){
				this.commandState = Choose_Skill;
			}else if(state==Choose_Item_Target){
				this.commandState = Choose_Item;
			}
			player.chooseNum = 0;
			player.targetIndex = null;
		}
	}
	
	/**
	 * 选择攻击目标
	 * @param _action
	 */
	private void chooseTargetOperate(MySprite player,int _action){
		// Only single targets can be moved. Roles range over 0 to roles.length-1 and enemies over
		// 10 to 10+enemyCount-1. Dead targets are stepped past, except when choosing an item
		// target, so items can still reach fallen allies. With a confirm code it does not step
		// itself but calls itself with code 6 until a living target is found.
		if(player.targetIndex.length>1){
			return;
		}else{
			boolean changePlayer;
			byte startIndex,endIndex;
			if(player.targetIndex[0]<10){
				startIndex = 0;
				endIndex = (byte) (this.roles.length-1);
			}else{
				startIndex = 10;
				endIndex = (byte) (10+this.battle.enemyCount-1);
			}
			do{
				changePlayer = false;
				if(_action==1||_action==6){
					player.targetIndex[0] = (byte) MyTools.itemAction(player.targetIndex[0], startIndex, endIndex, _action);
				}
				if(player.targetIndex[0]<10){
					if(roles[player.targetIndex[0]].statusData[3]<=0
							&&this.commandState!=Choose_Item_Target){
						changePlayer = true;
					}
				}else{
					if(enemys[player.targetIndex[0]-10].enemy.enProData[10]<=0
							&&this.commandState!=Choose_Item_Target){
						changePlayer = true;
					}
				}
				if((_action==Key.LEFT_SOFT||_action==8)&&changePlayer){
					this.chooseTargetOperate(player, 6);
				}
				
				DebugCenter.println("---选择:"+player.targetIndex[0]+"号");
				
			}while(changePlayer);
		}
	}
	
	/**
	 * 按回合选择攻击指令
	 */
	public void chooseSendCommandByTurns(){
		// After the last role, control passes to the action phase; otherwise the next role's menu
		// is set up.
		if(this.cmdRoleIndex>=this.roles.length-1){
			this.battle.batAction.nextAction();
		}else{
			this.cmdRoleIndex++;
			this.readRecordAct();
		}
	}
	
	/**
	 * 读取上次记录的动作
	 */
	private void readRecordAct(){
		// Dead roles are skipped forward. If nobody after this one is alive, the action phase
		// starts and the menu state is left as it was.
		if(this.roles[this.cmdRoleIndex].statusData[3]<=0){
			boolean isHave = false;
			for(int i=this.cmdRoleIndex+1;i<this.roles.length;i++){
				if(this.roles[i].statusData[3]>0){
					this.cmdRoleIndex = (byte)i;
					isHave=true;
					break;
				}
			}
			if(!isHave){
				this.battle.batAction.nextAction();
				return;  
			}
		}
		this.battleMenuAni.setAct(this.lastSave[this.cmdRoleIndex]);
		this.battleMenuAni.setFrame(0);
		this.commandState = Choose_Menu;
		this.menuAniIndex = this.lastSave[this.cmdRoleIndex];
		this.drawFaceIndex = this.cmdRoleIndex;
	}
	
	/**
	 * 新回合开始初始化
	 */
	public void newTureComandInit(){
		// Starts a turn at the first role; readRecordAct moves past it if it is dead.
		this.cmdRoleIndex = 0;
		this.readRecordAct(); 
	}
	
	
	/**
	 * 获得单项物品/技能的目标位置
	 * @param nextAction
	 * @return
	 */
	public MySprite[] getTargetOfItem(byte[] nextAction){
		// Maps role indexes to sprites, so every value must be a role index below 10. Returns null
		// for a null or empty array.
		MySprite[] mysp = null;  
		Vector tar = new Vector();
		for(int b =0; nextAction!=null&&b<nextAction.length;b++){
			tar.addElement(this.roles[nextAction[b]]);
		}
		if(tar.size()>0){
			mysp = new MySprite[tar.size()];
			tar.copyInto(mysp);
		}
		return mysp;
	}
	
	/**
	 * 设置战斗公告
	 */
	private void setBattleInfo(){
		// Example: in the menu, a living role at level 12 gives its name followed by " [LV:12]
		// 行动中"; a dead role gets " 死亡". Target states name the single target, or a whole-side
		// phrase when there are several. The skill list shows the selected skill's description,
		// and the item list shows name, count and effect.
		StringBuffer info = new StringBuffer();
		if(this.commandState==Choose_Menu){
			drawFaceIndex = cmdRoleIndex;
			info.append(this.roles[this.cmdRoleIndex].name);
			if(this.roles[this.cmdRoleIndex].statusData[3]>0){
				info.append(" [LV:"+this.roles[this.cmdRoleIndex].statusData[0]+"] 行动中");
			}else{
				info.append(" 死亡");
			}
		}else if(this.commandState==Choose_Atk_Target||this.commandState==Choose_Item_Target||this.commandState==Choose_Skill_Target){
			if(this.commandState==Choose_Atk_Target){
				drawFaceIndex = cmdRoleIndex;
			}else if(this.commandState==Choose_Skill_Target){
				drawFaceIndex = this.cmdRoleIndex;
			}else if(this.commandState==Choose_Item_Target){
				if(this.roles[this.cmdRoleIndex].targetIndex.length>1){
					drawFaceIndex = this.cmdRoleIndex;
				}else{
					drawFaceIndex = this.roles[this.cmdRoleIndex].targetIndex[0];
				}
			}
			if(this.roles[this.cmdRoleIndex].targetIndex[0]<10){
				if(this.roles[this.cmdRoleIndex].targetIndex.length>1){
					info.append("我方全体有效");
				}else{
					info.append(this.roles[this.roles[this.cmdRoleIndex].targetIndex[0]].name);
				}
			}else{
				if(this.roles[this.cmdRoleIndex].targetIndex.length>1){
					info.append("攻击全体");
				}else{
					info.append(this.enemys[this.roles[this.cmdRoleIndex].targetIndex[0]-10].name);
				}
			}
		}else if(this.commandState==Choose_Skill||this.commandState==Choose_Item){
			drawFaceIndex = this.cmdRoleIndex;
			if(this.commandState==Choose_Skill){
				for(byte i=0;this.roles[this.cmdRoleIndex].skill!=null&&i<this.roles[this.cmdRoleIndex].skill.length;i++){
					if(this.battlePan!=null&&this.roles[this.cmdRoleIndex].skill[i].number==this.battlePan.getSelectedItemNum()){
						info.append(Skill.getSkInfo(this.roles[this.cmdRoleIndex], this.roles[this.cmdRoleIndex].skill[i].number));
						break;
					}
				}
			}else if(this.commandState==Choose_Item){
				if(this.battlePan!=null&&this.battlePan.getSelectedItemNum()>0){
					info.append(this.battlePan.getSelectedItemName()+"  "+"剩余"+this.battlePan.getSelectedItemCount()+"个  ");
					info.append(Item.getItemFunctionNote(this.battlePan.getSelectedItemNum(), false, false));
				}else{
					// A single space keeps the buffer non-empty, so the role-name fallback below
					// is not used in the item list.
					info.append(" ");
				}
			}
		}
		// Reached when nothing was appended, e.g. in the skill list when no skill matches the
		// selected number.
		if(info.toString().equals("")){
			info.append(this.roles[this.cmdRoleIndex].name);
			if(this.roles[this.cmdRoleIndex].statusData[3]>0){
				info.append(" [LV:"+this.roles[this.cmdRoleIndex].statusData[0]+"] 行动中");
			}else{
				info.append(" 死亡");
			}
		}
		this.battleInfo = info.toString();
	}
	
	/**
	 * 更新可使用的物品
	 */
	public void updateCanUsedItems(){
		// Item data is re-read first so the battleItem flags are current. Kept entries are the
		// same row arrays held in TeamData.teamItems, not copies.
		Item.readItemData();
		
		int i,index;
		Vector v = new Vector();
		for(i=0;TeamData.teamItems!=null&&i<TeamData.teamItems.length;i++){
			index = Item.getItemNumberIndex(TeamData.teamItems[i][0]);
			if(index>=0&&Item.battleItem[index]==1){
				v.addElement(TeamData.teamItems[i]);
			}
		}
		if(v.size()>0){
			this.canUsedItems = new short[v.size()][];
			v.copyInto(this.canUsedItems);
		}else{
			this.canUsedItems = null;
		}
	}
}
