/*
 * Runs the equipment upgrade screen. The player puts one equipment item from the team bag in the
 * top slot, three materials of the type its slot position requires in the middle row, and a rune
 * in the bottom slot, then confirms and pays money. keypressed switches between the main slot grid
 * and three picker states that share one ScrollPan. choose() takes the picked item out of the bag
 * or the Mat stock, and clearCurChoose puts every held item back. paint draws the screen and,
 * while a process dialog is active, passes its result to upEquipConsume, which charges the money
 * and applies the upgrade.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UpEquip extends UI{

	private ScrollPan upEquipPan;
	/**
	 * In state_main the slot grid has focus. The other three states show the picker list filtered
	 * to equipment, materials of upType, or runes.
	 */
	private final byte state_main=1,state_equip=2,state_mat=3,state_symbol=4;
	/**
	 * Cursor positions: 0 is the equipment slot, 1 to 3 are the material slots (slot index = value
	 * - 1), 4 is the rune slot and 5 is the upgrade button.
	 */
	private final byte choose_Equip=0,choose_Mat_1=1,choose_Mat_3=3,choose_other=4,enter_Up=5;
	/**
	 * upKeyTable is tried first. The other two tables are used only when it gives a negative
	 * result. They differ only in whether position 5 can be reached, so the button is reachable
	 * only when checkCanUp holds.
	 */
	private byte[][] upKeyTable,upKeyCanUpTable,upKeyCanNotUpTable;
	/**
	 * Indexed by upType - 1 to build the empty-bag prompt: 1 ore, 2 leather, 3 gem.
	 */
	private final String[] upEuipTypeStr={"矿石","皮革","宝石"};
	/**
	 * While held here the equipment has been removed from teamsEquipsBag, so it must go back
	 * through clearCurChoose or upEquipConsume.
	 */
	private Equip updateEquip;
	/**
	 * Material ids per slot, where 0 means empty. Each nonzero id has had one unit taken from the
	 * Mat stock.
	 */
	private short[] chooseMatNum;
	private short chooseOther;
	/**
	 * Material type the equipment needs. It is set in choose() from the equipment's slot position.
	 */
	private byte upType;
	private Image titleWord,whiteRect;
	private byte stY,bgX,bgY,boH,boW,state,chooseIndex;
	private short bgW,bgH,boY;

	public UpEquip(){
		chooseMatNum=new short[3];
		if(Config.isClearPool)
			Pool.clearAll();
		Item.readItemData();
		titleWord=MyTools.loadImage(titleWord, "/sys/uitoptitle11.png");
		whiteRect=MyTools.loadImage(whiteRect, "/sys/uiK03.png");
		stY=(byte)spHei(36);
		bgY=(byte)(T_H+spHei(6));
		//三行22高的图标框加两段18高的间隔
		bgH=(short) (stY*2+moneyH_1+2+3*22+2*18);
		boH=(byte)heiReal(24, Tools.FONT_ROW_SPACE);
		// Centres the upgrade button vertically in the space between the panel bottom and the
		// bottom bar of height B_H.
		boY=(short) (bgY+bgH+(SceneCanvas.self.height-bgY-bgH-B_H-boH)/2);
		
		bgX=(byte)wid(8);
		bgW=(short) (SceneCanvas.self.width-2*bgX);
		boW=(byte)botRealW(56, Tools.FONT_W*2);
		
		state=state_main;
		chooseIndex=0;
		//每行为{当前选择, 按键, 目标选择}
		upKeyTable=new byte[][]{{1,1,0},{2,1,0},{3,1,0},{4,1,1},{0,6,1},
				{1,6,4},{2,6,4},{3,6,4},{1,5,2},{2,5,3},{2,2,1},{3,2,2}};
		upKeyCanUpTable=new byte[][]{{0,1,5},{5,1,4},{4,6,5},{5,6,0}};
		upKeyCanNotUpTable=new byte[][]{{0,1,4},{4,6,0}};
	}
	
	/**
	 * @param x 左上角x
	 * @param y 左上角y
	 * @param w 宽
	 * @param h 高
	 */
	private void drawCur(Graphics g,int x,int y,int w,int h,byte stPy){
		byte icoBoxBd_left_1=(byte) wid(12);
		byte icoBoxLength=22;
		byte icoBoxSpa_v_1=(byte) wid(9);
		byte fstH_1=(byte) wid(12);
		byte fstH_2 = 18;
		
		// Each row starts 22 + 18 = 40 pixels below the previous one. The 18-pixel gap holds the
		// plus sign drawn between rows.
		short sx=(short) (x+icoBoxBd_left_1);
		short ty=(short) (y+stPy);
		short sy=(short) (ty+icoBoxLength+fstH_2);
		short sy_1=(short) (sy+icoBoxLength+fstH_2);
		
		String mess_equip="请放入需要强化的装备";
		String mess_mat="需要的材料";
		String mess_other;
		
		drawFlowerRect(g, x, y, w, h, 0x7B654D, false);
		
		g.setColor(0x50462A);
		MyTools.fillRoundRect(g, sx, ty, icoBoxLength, icoBoxLength);
		g.setColor(0x000000);
		MyTools.drawRoundRect(g, sx+2, ty+2, icoBoxLength-4, icoBoxLength-4);
		// Draws the plus sign in the middle of the gap under the equipment slot, at ty + 22 + 9.
		drawAdd(g, sx+icoBoxLength/2, ty+icoBoxLength+fstH_2/2);
		
		if(updateEquip!=null){
			short eqIndex=Equip.getEqNumberIndex(updateEquip.number);
			if(eqIndex>=0){
				byte is=Equip.eqIconArr[eqIndex][0];
				Image img=MyTools.getIconImg(is);
				if(img!=null)
					Tools.drawClipImg(g,img, MyTools.getIconClipWH(is)[0], MyTools.getIconClipWH(is)[1], (short)(Equip.eqIconArr[eqIndex][1]-1), sx+icoBoxLength/2, ty+icoBoxLength/2, Graphics.HCENTER|Graphics.VCENTER, 0);
				// Shows the name with its level, for example "+2". If the number lookup fails, the
				// default prompt is kept.
				mess_equip=Equip.eqNameArr[eqIndex]+"+"+updateEquip.UpLevel;
			}
		}
		Tools.drawFontWithShadow(g, mess_equip,sx+icoBoxLength+fstH_1, ty+(icoBoxLength-Tools.FONT_ROW_SPACE)/2, 0xffffff, 0, 20);
		
		int t=sx;
		byte maxNum=3;
		// Three material boxes, each 22 + wid(9) apart. The orange connector is drawn only between
		// neighbouring boxes, so there are two connectors.
		for(byte i=0;i<maxNum;i++){
			drawWhiteRect(g, t+i*(icoBoxLength+icoBoxSpa_v_1), sy);
			if(i<(maxNum-1)){
				drawColorLine(g, sx+icoBoxLength+i*(icoBoxLength+icoBoxSpa_v_1), sy+(icoBoxLength-4)/2, icoBoxSpa_v_1);
			}
		}
		drawAdd(g, sx+icoBoxLength/2, sy+icoBoxLength+fstH_2/2);
		for(byte i=0;i<chooseMatNum.length;i++){
			if(chooseMatNum[i]>0){
				short matIndex=Mat.getMatNumberIndex(chooseMatNum[i]);
				if(matIndex>=0){
					byte is=Mat.matIcons[matIndex][0];
					Image img=MyTools.getIconImg(is);
					if(img!=null)
						Tools.drawClipImg(g,img, MyTools.getIconClipWH(is)[0], MyTools.getIconClipWH(is)[1], (short)(Mat.matIcons[matIndex][1]-1), sx+icoBoxLength/2+i*(icoBoxLength+icoBoxSpa_v_1), sy+icoBoxLength/2, Graphics.HCENTER|Graphics.VCENTER, 0);
					// The text changes to "materials sufficient" only when no slot holds 0,
					// meaning all three are filled.
					if(!Tools.intArrContain(chooseMatNum, (short)0))
						mess_mat="材料充足";
				}
			}
		}
		// Places the material text to the right of the third box.
		Tools.drawFontWithShadow(g, mess_mat,sx+icoBoxLength+(maxNum-1)*(icoBoxLength+icoBoxSpa_v_1)+fstH_1, sy+(icoBoxLength-Tools.FONT_ROW_SPACE)/2, 0xffffff,0, 20);
		
		g.setColor(0x403225);
		MyTools.fillRoundRect(g, sx, sy_1, icoBoxLength, icoBoxLength);
		
		short matIndex;
		if(chooseOther>0&&(matIndex=Mat.getMatNumberIndex(chooseOther))>=0){
			byte is=Mat.matIcons[matIndex][0];
			Image img=MyTools.getIconImg(is);
			if(img!=null)
				Tools.drawClipImg(g,img, MyTools.getIconClipWH(is)[0], MyTools.getIconClipWH(is)[1], (short)(Mat.matIcons[matIndex][1]-1), sx+icoBoxLength/2, sy_1+icoBoxLength/2, Graphics.HCENTER|Graphics.VCENTER, 0);
			mess_other=Mat.matNames[matIndex];
		}else{
			mess_other="需要的强化符";
		}
		Tools.drawFontWithShadow(g, mess_other,sx+icoBoxLength+fstH_1, sy_1+(icoBoxLength-Tools.FONT_ROW_SPACE)/2, 0xffffff,0, 20);
		
		int xx=0;
		short yy=0;
		// No frame is drawn when the cursor is on the button, because bigBotton highlights the
		// button itself.
		if(chooseIndex!=enter_Up){
			if(chooseIndex==choose_Equip){
				xx=sx;
				yy=(short) ty;
			}else if(chooseIndex>=choose_Mat_1&&chooseIndex<=choose_Mat_3){
				// Example: chooseIndex 3 gives xx = sx + 2 * (22 + wid(9)), which is the third
				// box.
				xx=sx+(chooseIndex-1)*(icoBoxLength+icoBoxSpa_v_1);
				yy=(short) sy;
			}else if(chooseIndex==choose_other){
				xx=sx;
				yy=(short) sy_1;
			}
			MyTools.drawSelectedFrame(g, xx, yy, icoBoxLength, icoBoxLength);
		}
		
		// Draws the money strip along the panel's bottom edge, inset 6 pixels on each side.
		drawAdvancedRect(g,x+6, y+h-moneyH_1, w-12,new int[]{1});
	}
	
	/**
	 * Draws a 4-pixel-high connector bar: a dark outline with two orange lines on the inner rows.
	 */
	private void drawColorLine(Graphics g,int x,int y,int length) {
		byte h=4;
		
		g.setColor(0x1B0000);
		MyTools.drawRect(g, x, y, length, h);
		
		g.setColor(0xFFAE00);
		g.drawLine(x, y+1, x-1+length, y+1);
		
		g.setColor(0xE87000);
		g.drawLine(x, y+2, x-1+length, y+2);
	}
	
	private void drawUpBotton(Graphics g,int y,int sw,int sh){
		bigBotton(g, "强化", SceneCanvas.self.width/2-sw/2, y, sw, sh,(chooseIndex==enter_Up));
	}
	
	/**
	 * Draws a 22-pixel framed box, then the whiteRect image at the top-left and a second copy
	 * anchored at x + 22.
	 */
	private void drawWhiteRect(Graphics g,int x,int y){
		byte r=2;
		byte boxWH=18;
		
		g.setColor(0x3E1C03);
		MyTools.drawRect(g, x+r, y+r, boxWH, boxWH);
		g.setColor(0xFAF1E2);
		MyTools.drawRect(g, x+r-1, y+r-1, boxWH+2, boxWH+1);
		g.setColor(0xA98D7C);
		g.drawLine(x, y+boxWH+2, x+boxWH+2, y+boxWH+2);
		
		g.setColor(0x4B3810);
		MyTools.drawRoundRect(g, x, y, boxWH+2*r, boxWH+2*r);
		
		// Anchor 20 is TOP|LEFT.
		g.drawImage(whiteRect, x, y, 20);
		MyTools.drawRegion(g, whiteRect, 0, 0, whiteRect.getWidth(), whiteRect.getHeight(), 2,x+22, y,24);
	}
	
	/**
	 * Draws a 9 x 9 plus sign centred on (x, y): orange bars with lighter centre lines.
	 */
	private void drawAdd(Graphics g,int x,int y){
		g.setColor(0xE87000);
		MyTools.drawRect(g, x-4, y-1, 9, 3);
		MyTools.drawRect(g, x-1, y-4, 3, 9);
		
		g.setColor(0xFFAE00);
		g.drawLine(x-3, y, x+3, y);
		g.drawLine(x, y-3, x, y+3);
	}
	
	@Override
	public void keypressed(int key){
		// While a process dialog is active, every key goes to that dialog and the screen ignores
		// it.
		if(MyTools.processState){
			MyTools.processKey(key);
			return;
		}
		
		if(state==state_main){
			// Key 8 is handled the same as the left soft key, matching the on-screen hint.
			if(key==Key.LEFT_SOFT||key==8){
				if(chooseIndex==enter_Up){//点击强化确认键
					// At Equip.MaxupdateNum the key does nothing. Otherwise a confirmation showing
					// the cost appears, or a message if money is short.
					if(updateEquip.UpLevel<Equip.MaxupdateNum){
						short costMoney=updateEquip.costOfEqUpdate(upType, chooseMatNum);
						if(money>=costMoney){
							SceneCanvas.self.showOperMeg("强化该装备需花费银两"+costMoney+"，是否强化？", (byte)4);
						}else{
							SceneCanvas.self.showInfoMeg("银两不足");
						}
					}
				}else{
					// The equipment slot always opens its picker. The material and rune pickers
					// open only once an equipment item is held.
					if(chooseIndex==choose_Equip){//选择强化装备
						state=state_equip;
					}else if(updateEquip!=null){
						if(chooseIndex >= choose_Mat_1 && chooseIndex <= choose_Mat_3){//选择强化材料
							state=state_mat;
						}else if(chooseIndex == choose_other){//选择其他材料
							state=state_symbol;
						}
					}else{
						SceneCanvas.self.showPromptMeg("请先选择要强化的装备！", 500);
					}
					// Emptying the pan makes the next drawChoosePan call rebuild the list for the
					// new state through initPan.
					MyTools.panClearItem(upEquipPan);
				}
			}else if(key==Key.RIGHT_SOFT){
				// close() returns all held items before the scene's event script resumes.
				if(close()){
					SceneCanvas.self.game.eventManager.nextScript(0, 15);
				}
			}else if(key==1||key==6||key==2||key==5){//方向键
				if(MyTools.getNextAct(upKeyTable, chooseIndex, key)>=0){
					chooseIndex=(byte) MyTools.getNextAct(upKeyTable, chooseIndex, key);
				}else{
					if(checkCanUp()){
						if(MyTools.getNextAct(upKeyCanUpTable, chooseIndex, key)>=0){
							chooseIndex=(byte) MyTools.getNextAct(upKeyCanUpTable, chooseIndex, key);
						}
					}else{
						if(MyTools.getNextAct(upKeyCanNotUpTable, chooseIndex, key)>=0){
							chooseIndex=(byte) MyTools.getNextAct(upKeyCanNotUpTable, chooseIndex, key);
						}
					}
				}
			}
		}else{
			// In picker states, confirm acts only when the selected entry has a positive item
			// number. Cancel drops the list and leaves the slots unchanged.
			if(upEquipPan!=null){
				if(key==Key.LEFT_SOFT||key==8){
					if(upEquipPan.getSelectedItemNum()>0){
						choose();
					}
				}else if(key==Key.RIGHT_SOFT){
					MyTools.panClearItem(upEquipPan);
					state=state_main;
				}else if(key==1||key==6||key==2||key==5){
					upEquipPan.itemAction(key,false);
				}
			}
		}
	}
	
	/**
	 * 检查当前装备是否可以强化
	 */
	private boolean checkCanUp(){
		// The upgrade needs equipment, all three materials and a rune.
		return updateEquip!=null&&chooseMatNum[0]!=0&&chooseMatNum[1]!=0
				&&chooseMatNum[2]!=0&&chooseOther!=0;
	}

	/**
	 * 清空当前选择
	 */
	public void clearCurChoose(){
		// Returns the held equipment to the bag row for its slot position and one unit of each
		// slot's material to the stock, then empties every slot.
		if(updateEquip!=null){
			teamsEquipsBag[Equip.getEqTypePos(updateEquip.number)]=Equip.addToEquipArr(teamsEquipsBag[Equip.getEqTypePos(updateEquip.number)], updateEquip);
			updateEquip=null;
		}
		for(byte i=0;chooseMatNum!=null&&i<chooseMatNum.length;i++){
			Mat.addMat(chooseMatNum[i], 1);
			chooseMatNum[i]=0;
		}
		if(chooseOther>0){
			Mat.addMat(chooseOther, 1);
			chooseOther=0;
		}
	}
	
	/**
	 * Clearing comes first so that nothing held is lost when the game drops this screen and
	 * returns to the scene.
	 */
	private boolean close(){
		clearCurChoose();
		SceneCanvas.self.game.upequip=null;
		SceneCanvas.self.game.startAllNpcAutoWalk();
		SceneCanvas.self.game.returnScene();
		if(Config.isClearPool)
			Pool.clearAll();
		return true;
	}
	
	/**
	 * Lazily builds a picker of fixed size 158 x 154 centred on screen. It refills the list
	 * whenever it is empty, and refills the description text whenever that is empty, using "|" as
	 * the line separator.
	 */
	private void drawChoosePan(Graphics g){
		short bgWidth=158;
		short bgHeight=154;
		
		short sX=(short) ((SceneCanvas.self.width-bgWidth)/2);
		short sY=(short) ((SceneCanvas.self.height-bgHeight)/2);
		if(upEquipPan==null||upEquipPan.noData()){
			if(upEquipPan==null){
				upEquipPan=new ScrollPan(sX+15, sY+3+7, 2, 5, 8, 16,true);
				upEquipPan.st=new ScrollText(sX+10, sY+65, bgWidth-20, 80, 5, (byte)2, (byte)1);
			}
			initPan();
		}
		
		if(upEquipPan.st==null||upEquipPan.st.noData()){
			if(upEquipPan.getSelectedItemNum()>0){
				StringBuffer sb=new StringBuffer();
				if(state==state_equip){
					Equip eq=Equip.getEquipWithID(upEquipPan.getSelectedItemId());
					sb.append(eq.name+"|");
					sb.append(eq.getEqInfo(null));
				}else if(state==state_mat){
					short matIndex=Mat.getMatNumberIndex(upEquipPan.getSelectedItemNum());
					sb.append(upEquipPan.getSelectedItemName()+"|");
					// For materials, matTypeData is the upgrade bonus percentage. For runes, the
					// same field is the level limit checked in initPan.
					sb.append("强化加成"+Mat.matTypeData[matIndex]+"%|");
					sb.append(Mat.matNotes[matIndex]);
				}else if(state==state_symbol){
					short matIndex=Mat.getMatNumberIndex(upEquipPan.getSelectedItemNum());
					sb.append(upEquipPan.getSelectedItemName()+"|");
					sb.append(Mat.matNotes[matIndex]);
				}
				upEquipPan.st.addStrClip(sb.toString(), "|", 20, 0xF8F4EE);
			}
		}
		
		// initPan may return to state_main with an empty list, and then nothing is drawn.
		if(upEquipPan.haveItem()){
			String mess="";
			if(state==state_equip){
				mess="请选择装备";
			}else if(state==state_mat)
				mess="请选择材料";
			else if(state==state_symbol)
				mess="请选择强化符";
			MyTools.drawMessageBg(g, sX, sY, bgWidth, bgHeight, mess);
			upEquipPan.paint(g);
			upEquipPan.st.paint(g);
		}
	}
	
	/**
	 * 添加当前选择的物品
	 */
	public void choose(){
		// Picking new equipment first calls clearCurChoose, which returns the old equipment and
		// any materials. It then finds the bag entry by id and removes it.
		if(state==state_equip){
			short num=upEquipPan.getSelectedItemNum();
			byte type=Equip.getEqTypePos(num);
			if(teamsEquipsBag!=null&&teamsEquipsBag[type]!=null){
				clearCurChoose();
				for(int i=0;i<teamsEquipsBag[type].length;i++){
					if(teamsEquipsBag[type][i]!=null&&teamsEquipsBag[type][i].id==upEquipPan.getSelectedItemId()){
						updateEquip=teamsEquipsBag[type][i];
						teamsEquipsBag[type]=Equip.removeOneFromEquipArr(teamsEquipsBag[type], i);
						break;
					}
				}
				if(updateEquip!=null){
					//按装备位置决定所需材料类型
					if(Equip.getEqTypePos(num)==0){
						upType=1;
					}else if(Equip.getEqTypePos(num)>=1 &&Equip.getEqTypePos(num)<=3
							|| Equip.getEqTypePos(num)==6){
						upType=2;
					}else if(Equip.getEqTypePos(num)>=4 &&Equip.getEqTypePos(num)<=7
							&&Equip.getEqTypePos(num)!=6){
						upType=3;
					}
				}
			}
		}else if(state==state_mat){
			// Cursor positions 1 to 3 map to slot indexes 0 to 2.
			byte matIndex=(byte) (chooseIndex-1);
			if(chooseMatNum[matIndex]<=0){
				chooseMatNum[matIndex]=upEquipPan.getSelectedItemNum();
				Mat.removeMat(chooseMatNum[matIndex], 1);
			}else{
				// Swapping takes one unit of the new material and returns one unit of the old one.
				if(teamMats!=null){
					short oldMat=chooseMatNum[matIndex];
					chooseMatNum[matIndex]=upEquipPan.getSelectedItemNum();
					Mat.removeMat(chooseMatNum[matIndex], 1);
					Mat.addMat(oldMat, 1);
				}
			}
		}else if(state==state_symbol){
			if(chooseOther<=0){
				chooseOther=upEquipPan.getSelectedItemNum();
				Mat.removeMat(chooseOther, 1);
			}else{
				short oldMat=chooseOther;
				chooseOther=upEquipPan.getSelectedItemNum();
				Mat.removeMat(chooseOther, 1);
				Mat.addMat(oldMat, 1);
			}
		}
		MyTools.panClearItem(upEquipPan);
		state=state_main;
		// After a pick the cursor moves on: 0 to 1, or 3 to 4. On the rune slot it moves to the
		// button (5) only when checkCanUp holds, so an incomplete setup keeps it on 4.
		if(chooseIndex != choose_other || (chooseIndex == choose_other && checkCanUp())){
			chooseIndex++;
		}
	}
	
	public void initPan(){
		String mess="";
		if(state==state_equip){
			for(short j=0;teamsEquipsBag!=null&&j<teamsEquipsBag.length;j++){
				for(short k=0;teamsEquipsBag[j]!=null&&k<teamsEquipsBag[j].length;k++){
					short eqNumIndex=teamsEquipsBag[j][k]==null?-1:Equip.getEqNumberIndex(teamsEquipsBag[j][k].number);
					// Only equipment below upgrade level 5 is listed.
					if(eqNumIndex>=0&&teamsEquipsBag[j][k].UpLevel<5){
						upEquipPan.addItem(teamsEquipsBag[j][k].name+"+"
								+teamsEquipsBag[j][k].UpLevel,
								Equip.eqIconArr[eqNumIndex], teamsEquipsBag[j][k].number, (short)1,0xffffff, teamsEquipsBag[j][k].id);
					}
				}
			}
			mess="包中无可强化装备";
		}else if(state==state_mat){
			for(byte j=0;teamMats!=null&&j<teamMats.length;j++){
				// teamMats rows are {material id, count}.
				short matIndex=Mat.getMatNumberIndex(teamMats[j][0]);
				if(Mat.matTypes[matIndex]==upType)
					upEquipPan.addItem(Mat.matNames[matIndex]+"x"+teamMats[j][1], Mat.matIcons[matIndex], teamMats[j][0], teamMats[j][1],0xffffff);
			}
			mess="包中无"+upEuipTypeStr[upType-1];
		}else if(state==state_symbol){
			for(byte j=0;teamMats!=null&&j<teamMats.length;j++){
				short matIndex=Mat.getMatNumberIndex(teamMats[j][0]);
				// A rune is listed only if its limit is above the current level. Example:
				// equipment at +2 accepts runes whose matTypeData is 3 or more.
				if(Mat.matTypes[matIndex]==4 && Mat.matTypeData[matIndex] > updateEquip.UpLevel){
					DebugCenter.println("强化符强化等级限制 : "+Mat.matTypeData[matIndex]);
					DebugCenter.println("装备当前强化等级 : "+updateEquip.UpLevel);
					upEquipPan.addItem(Mat.matNames[matIndex]+"x"+teamMats[j][1], Mat.matIcons[matIndex], teamMats[j][0], teamMats[j][1],0xffffff);
				}
			}
			mess="包中无可用強化符";
		}
		int sum=upEquipPan.getSize();
		DebugCenter.println("总格子数 : "+curBoxSum);
		DebugCenter.println("已占用格子数 : "+sum);
		// Pads the list with empty cells up to curBoxSum so the grid stays full.
		upEquipPan.addNullImgItem(curBoxSum-sum,0xffffff);
		if(upEquipPan.haveItem())
			upEquipPan.initIndex();
		else{
			SceneCanvas.self.showPromptMeg(mess, 500);
			state=state_main;
		}
	}

	@Override
	public void paint(Graphics g) {
		// Drawing order puts the process dialog above the screen and the picker on top of
		// everything.
		uiBase(g,titleWord);
		drawCur(g, bgX,bgY, bgW, bgH, stY);
		drawUpBotton(g, boY, boW, boH);
		drawOperateString(g, "按左软键或中键进行操作");
		
		if(MyTools.processState)
			upEquipConsume(MyTools.drawProcess(g));
		
		if(state!=state_main)
			drawChoosePan(g);
	}

	public void upEquipConsume(byte chooseMes) {
		// Result 2 means confirmed. The cost is taken before update() runs and before the slots
		// are cleared, so it uses the same upType and material ids as the shown price. The
		// consumed materials are not returned.
		if(chooseMes==2){
			money-=updateEquip.costOfEqUpdate(upType, chooseMatNum);
			String mess=updateEquip.update(chooseMatNum);
			chooseMatNum[0]=chooseMatNum[1]=chooseMatNum[2]=0;
			chooseOther=0;
			// At level 5 or above the equipment goes back to the bag and the cursor returns to the
			// equipment slot. Otherwise the equipment stays for another round and the cursor moves
			// to the first material slot.
			if(updateEquip.UpLevel>=5){
				teamsEquipsBag[Equip.getEqTypePos(updateEquip.number)]=Equip.addToEquipArr(teamsEquipsBag[Equip.getEqTypePos(updateEquip.number)], updateEquip);
				updateEquip=null;
				chooseIndex=choose_Equip;
			}else{
				chooseIndex=choose_Mat_1;
			}
			MyTools.nextProcess(mess,false);
		}else if(chooseMes==3){
			chooseIndex = enter_Up;
			MyTools.nextProcess("进度终止",false);
		}
	}
}
