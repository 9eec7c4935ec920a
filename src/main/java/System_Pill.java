/*
 * Shows a crafting screen where the player picks a recipe from the loaded table, sets how many
 * times to craft it, and confirms. paint draws the recipe list, then the detail panel for the
 * selected recipe, then the count selector; keypressed moves state from PILL_CHOOSE to NUM_CHOOSE
 * to ENTER_CHOOSE and back. Confirming opens MyTools' progress process, and each result it reports
 * goes to toResultant. That method spends materials, rolls for success, and repeats until
 * tradeCount crafts are done. All per-recipe tables are parallel arrays indexed by pillIndex.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class System_Pill extends UI {
	
	private static final byte PILL_CHOOSE = 1;// 合丹编号选择
	private static final byte NUM_CHOOSE = 2;// 合丹数量选择
	
	private static final byte ENTER_CHOOSE=3;//确认合丹

	/**
	 * Per recipe, a list of {material id, count per craft} pairs.
	 */
	private short[][][] pillMatArr;
	/**
	 * Parallel per-recipe tables: recipe number, crafting experience required, and the cap beyond
	 * which success no longer raises pillExp.
	 */
	private short[] pillNumArr, pillNeedExpArr,pillExpTopArr;
	/**
	 * Per recipe, {target type, target id}: type 1 is an item and type 2 is a material.
	 */
	private short[][] pillTargetArr;
	/**
	 * Success chance in percent, compared against a roll of 0 to 99.
	 */
	private byte[] pillSuccessOddsArr;
	private Image titleWord; //标题
	private ScrollPan pillPan, matPan;

	/**
	 * True when pillImg holds the coloured button and false when it holds the grey one, so the
	 * image is rebuilt only when the state changes.
	 */
	private boolean imgState_Enter;
	private short pillIndex, listH, noteH, amoY, amoH, noteX, noteW, amoX, amoW;
	/**
	 * tradeCount is how many crafts to run (at least 1); resCount counts crafts already resolved
	 * in the current run.
	 */
	private byte listX, listY, listW, state,tradeCount,resCount;

	private SystemPan pan;
	private Image pillImg;
	private static final int COLOR_CAN = 0x048201;
	private static final int COLOR_CANNOT = 0xc61818;

	public System_Pill(SystemPan pan) {
		this.pan = pan;
		titleWord=MyTools.loadImage(titleWord, "/sys/uitoptitle06.png");
		if (pillNumArr == null) {
			readPillData();
		}
		pillIndex=0;
		tradeCount=1;
		
		listH = (short) (hei(7) * 26);
		listY = (byte) (T_H + spHei(14));
		noteH = (short) hei(200);
		amoY = (short) (listY + noteH + spHei(5));
		amoH = (short) heiReal(32, Tools.FONT_ROW_SPACE);

		listX = (byte) wid(8);
		listW = 24;
		noteX = (short) (listX + listW + 2);
		noteW = (short) (SceneCanvas.self.width - noteX - listX);
		amoX = (short) (noteX + wid(10));
		amoW = (short) (noteW - wid(10));

		state = PILL_CHOOSE;
	}

	
	/**
	 * Checks each material of the selected recipe against its per-craft count multiplied by times.
	 * For example, a need of 3 with times 2 and 5 held gives 5 < 6, so false.
	 */
	private boolean canAddCount(byte times) {
		short[][] mats=pillMatArr[pillIndex];
		for(short m=0;m<mats.length&&mats!=null;m++){
			if(Mat.getMatCount(mats[m][0])<(mats[m][1]*times)){
				return false;
			}
		}
		return true;
	}
	
	private boolean canPill() {
		return pillExp >= pillNeedExpArr[pillIndex];
	}

	/**
	 * Leaves this screen by asking the owning pan to switch to another UI.
	 */
	private void clearPillData() {
		pan.changeUi((byte) 9);
	}

	//绘制数量选择
	private void drawAmount(Graphics g, int x, int y, int w, int h) {
		g.setColor(0x6e5123);
		MyTools.fillRoundRect(g, x, y, w, h);
		g.setColor(0x8d7e5d);
		MyTools.fillRoundRect(g, x + 1, y + 1, w - 2, h - 2);
		g.setColor(0x6a5637);
		MyTools.fillRoundRect(g, x + w / 4, y + 4,
				w / 2, h - 8);
		
		// The coloured button shows only in the confirm state; every other state shows a greyscale
		// copy built from the pooled image bytes.
		if(state==this.ENTER_CHOOSE){//进入合丹状态
			if (!imgState_Enter) {
				pillImg = null;
				pillImg = MyTools.loadImage(pillImg, "/sys/uibutton03.png");
				imgState_Enter=true;
			}
		}else{
			if (pillImg == null || imgState_Enter) {
				pillImg = null;
				byte[] cs=ColorTools.toGray(Pool.getFileBytesFromPool("/sys/uibutton03.png", 1), null);
				pillImg=Image.createImage(cs, 0, cs.length);
				imgState_Enter=false;
			}
		}
		g.drawImage(pillImg, x, y + h / 2, Graphics.HCENTER | Graphics.VCENTER);

		MyTools.drawValueNumberLib(g, tradeCount, x + w / 2, y + h / 2,
				Graphics.HCENTER | Graphics.VCENTER);
		// While choosing the count, arrows on both sides of the number are offset by the canvas
		// shake value.
		if(state==NUM_CHOOSE){
			Tools.drawClipImg(g, MyTools.array, MyTools.array.getWidth() / 2,
					MyTools.array.getHeight(), 0, x+w/2-MyTools.numW*3/2-SceneCanvas.self.shock,  y + h / 2, 10,
					0);
			Tools.drawClipImg(g, MyTools.array, MyTools.array.getWidth() / 2,
					MyTools.array.getHeight(), 1, x+w/2+MyTools.numW*3/2+SceneCanvas.self.shock,  y + h / 2, 6,
					0);
		}
		
		
		// Each frame while the process is active, its result code is passed to toResultant, which
		// acts only on codes 2 and 3.
		if (MyTools.processState) {
			toResultant(MyTools.drawProcess(g));
		}
	}

	private void drawList(Graphics g, int x, int y, int w, int h) {
		g.setColor(0x8b7e59);
		MyTools.fillRoundRect(g, x, y, w, h);

		// The list is built lazily and refilled whenever it has been emptied.
		if (pillPan == null || pillPan.noData()) {
			if (pillPan == null) {
				pillPan = new ScrollPan(x + 5, y + spHei(3), hei(7), 1, 11, 16,
						false);
			}
			initPillPan();
		}
		pillPan.paint(g);
	}

	
	private void drawNote(Graphics g, int x, int y, int w, int h) {
		short noteH_Title = (short) (y + 2 + spHei(2));
		byte noteTitleH_H = (byte) heiReal(30, Tools.FONT_ROW_SPACE); // 名字显示高

		short noteH_Main = (short) (noteH_Title + noteTitleH_H);
		byte noteMainH_H = (byte) hei(55);

		byte noteBtnH_H = (byte) heiReal(hei(25), Tools.FONT_ROW_SPACE);
		short noteBtnH_Y = (short) (y + h - noteBtnH_H - spHei(2) - 2);

		short matPanY = (short) (noteH_Title + noteTitleH_H + noteMainH_H);
		// Material area height is the panel height minus the title, description and footer bands
		// and the three vertical gaps.
		byte matPanH = (byte) (h - noteTitleH_H - noteMainH_H - noteBtnH_H
				- (spHei(2) + 2) - (spHei(2) + 2) - spHei(2));

		g.setColor(0x6d5339);
		MyTools.fillRoundRect(g, x, y, w, h);
		g.setColor(0xdac778);
		MyTools.fillRoundRect(g, x + 2, y + 2, w - 4, h - 4);

		g.setColor(0x8d7c5b);
		MyTools.fillRoundRect(g, x + 4, noteH_Title, w - 8, noteTitleH_H);

		g.setColor(0xffffff);
		g.drawString(pillPan.getSelectedItemName(), x + 4 + 10,
				noteH_Title
						+ (noteTitleH_H - Tools.FONT_ROW_SPACE) / 2, Graphics.LEFT | Graphics.TOP);

		
		// The description text is cached in pillPan.st and rebuilt only when empty; other target
		// types leave it blank.
		if (pillPan.st == null || pillPan.st.noData()) {
			if (pillPan.st == null) {
				pillPan.st = new ScrollText(x + 4, noteH_Main, w - 8, noteMainH_H, 2,
						(byte) 2, (byte) 0);
			}
			String txt="";
			if(pillTargetArr[pillIndex][0]==1){
				txt = Item.getItemFunctionNote(pillTargetArr[pillIndex][1], true, true);
			}else if(pillTargetArr[pillIndex][0]==2){
				txt=Mat.matNotes[Mat.getMatNumberIndex(pillTargetArr[pillIndex][1])];
			}
                                    
			pillPan.st.addStrClip(txt, "|", 20, 0x373737);
		}
		pillPan.st.paint(g);

		g.setColor(0xad965a);
		MyTools.fillRoundRect(g, x + 4, matPanY, w - 8, matPanH);
		MyTools.drawWordLib(g, new short[] { 11, 12 }, x + 4 + 4,
				matPanY + 4, Graphics.LEFT| Graphics.TOP);

		// matPan is refilled after noteChange clears it, so material colours follow the current
		// recipe and tradeCount.
		if (matPan == null || matPan.noData()) {
			if (matPan == null) {
				matPan = new ScrollPan(x + 4 + 4 + MyTools.fontLibSize * 3,
						matPanY + 4 + 2, SceneCanvas.self.width
								- (x + 4 + 4 + MyTools.fontLibSize * 3),
						matPanH - 6, 0x10);
				matPan.setAllScroll();
				matPan.setSelectState(false);
			}
			initMatPan();

		}
		matPan.paint(g);

		g.setColor(0xad965a);
		MyTools.fillRoundRect(g, x + 4, noteBtnH_Y, w - 8, noteBtnH_H);
		MyTools.drawWordLib(g, new short[] { 19, 20, 21, 22, 29, 33, 34, 21, 22 },
				x + 4 + 4, noteBtnH_Y+noteBtnH_H/2, Graphics.LEFT|Graphics.VCENTER);
		// Footer shows current experience against the requirement, green when canPill holds and
		// red otherwise.
		int color = canPill() ? COLOR_CAN : COLOR_CANNOT;
		Tools.drawFontWithShadow(g, pillExp+"/" + pillNeedExpArr[pillIndex],
				x + 4 + (w - 8) - w / 5, noteBtnH_Y
						+ (noteBtnH_H - Tools.FONT_ROW_SPACE) / 2, color, 0xf8f4ee, 0x14);
	}

	/**
	 * Linear search from recipe number to table index that keeps the last match. It returns -1
	 * when num is not positive or nothing matches.
	 */
	private short getPillNumberIndex(int num) {
		short index = -1;
		for (short p = 0; num > 0 && pillTargetArr != null
				&& p < pillTargetArr.length; p++) {
			if (pillNumArr[p] == num) {
				index = p;
			}
		}
		return index;
	}



	private void initMatPan() {
		int color;
		short[][] mats=pillMatArr[pillIndex];
		for(byte m=0;mats!=null&&m<mats.length;m++){
			short num=Mat.getMatNumberIndex(mats[m][0]);
			// Colour uses the total for all tradeCount crafts, while the text shows only the
			// per-craft need. For example, a need of 2, count 3 and 5 held shows "5/2" in red.
			color = isEnough(mats[m][0],(mats[m][1]*tradeCount) )? COLOR_CAN : COLOR_CANNOT;
			matPan.addItem(Mat.matNames[num]+"   "
					+ Mat.getMatCount(mats[m][0])+"/"+mats[m][1], Mat.matIcons[num], mats[m][0], 1, color);
		}
	}
	/**
	 * Only target types 1 and 2 add a row, so list positions need not equal table indices; rows
	 * carry the recipe number, which noteChange maps back.
	 */
	private void initPillPan(){
		for (byte p = 0; pillNumArr != null && p < pillNumArr.length; p++) {
			if (pillTargetArr[p][0] == 1) {
				int n = Item.getItemNumberIndex(pillTargetArr[p][1]);
				pillPan.addItem(Item.itemName[n],
						Item.itemIcon[n], pillNumArr[p],1,0xf8f4ee);
			} else if (pillTargetArr[p][0] == 2) {
				int n=Mat.getMatNumberIndex(pillTargetArr[p][1]);
				pillPan.addItem(Mat.matNames[n],
						Mat.matIcons[n], pillNumArr[p],1, 0xf8f4ee);
			}
		}
		pillPan.initIndex();
	}

	private boolean isEnough(short mainType, int needCount) {
		return Mat.getMatCount(mainType) >= needCount;
	}

	/**
	 * Called after any selection change or finished run. It re-resolves pillIndex, empties matPan
	 * for redrawing and resets the count to 1.
	 */
	private void noteChange() {
		pillIndex = getPillNumberIndex(pillPan.getSelectedItemNum());
		MyTools.panClearItem(matPan);
		tradeCount=1;
	}

	/**
	 * Reads rows between "pill:" and "end" of /bin/pill.txt, tab-separated: number, "type,id"
	 * target, "id,count|…" materials, needed experience, experience cap, success percent. An
	 * exception is only printed, so the tables can be left partly filled.
	 */
	private void readPillData() {
		try {
			if (pillNumArr == null) {
				String[][] str = Tools.getStrLineArrEx2(
						Tools.readUTFFile("/bin/pill.txt"), "pill:", "end",
						null, "\t");
				if (str != null) {
					pillMatArr=new short[str.length][][];
				}
				for (int i = 0; str != null && i < str.length; i++) {
					pillNumArr = Tools.addToShortArr(pillNumArr,
							Tools.str2short(str[i][0]));
					pillTargetArr=Tools.addToShortArr2(pillTargetArr, Tools.splitStrToShortArr(str[i][1], ","));
					pillMatArr[i]=Tools.splitStrToShortArr2(str[i][2],"|",",");
					pillNeedExpArr = Tools.addToShortArr(pillNeedExpArr,
							Tools.str2short(str[i][3]));
					pillExpTopArr = Tools.addToShortArr(pillExpTopArr,
							Tools.str2short(str[i][4]));
					
					pillSuccessOddsArr = Tools.addToByteArr(pillSuccessOddsArr,
							Tools.str2byte(str[i][5]));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Code 2 means one craft finished and code 3 means the run was aborted. Materials for one
	 * craft are removed before the roll, so they are lost even on failure.
	 */
	private void toResultant(byte res) {
		if(res==2){
			int roll=SceneCanvas.getRandomNumber(0, 99);
			short[][] mats=pillMatArr[pillIndex];
			for(short m=0;m<mats.length&&mats!=null;m++){
				Mat.removeMat(mats[m][0], mats[m][1]);
			}
			
			String txt="合成失败";
			// Rolls 0 to 99 against the odds; with odds 30, rolls 0 to 29 succeed, a 30% chance.
			if(roll<pillSuccessOddsArr[pillIndex]){
				String name="";
				if(pillTargetArr[pillIndex][0]==1){
					Item.addItem(pillTargetArr[pillIndex][1], 1);
					name=Item.itemName[Item.getItemNumberIndex(pillTargetArr[pillIndex][1])];
				}else if(pillTargetArr[pillIndex][0]==2){
					Mat.addMat(pillTargetArr[pillIndex][1], 1);
					name=Mat.matNames[Mat.getMatNumberIndex(pillTargetArr[pillIndex][1])];
				}
				// Success adds one experience only while below the recipe's cap.
				if(pillExp<pillExpTopArr[pillIndex]){
					pillExp++;
					txt="合成成功,合成经验+1,获得“"+name+"”";
				}else{
					txt="合成成功,"+",获得“"+name+"”";
				}
			}
			
			resCount++;
			// Keeps the process running until resCount reaches tradeCount, then returns to the
			// list with a fresh count.
			if(resCount<tradeCount){
				MyTools.nextProcess(txt,true);
			}else{
				resCount=0;
				noteChange();
				state=PILL_CHOOSE;
				MyTools.nextProcess(txt,false);
			}
		}else if(res==3){
			resCount=0;
			noteChange();
			state=PILL_CHOOSE;
			MyTools.nextProcess("进度终止",false);
		}
	}

	@Override
	public void keypressed(int key) {
		// While the progress process is active it takes every key.
		if(MyTools.processState){
			MyTools.processKey(key);
		}else{
			if (state == PILL_CHOOSE) {
				if (key == 1 || key == 6) {
					pillPan.itemAction(key, true);
					noteChange();
				} else if (key == Key.LEFT_SOFT || key == 8) {
					if (canPill()) {
						// tradeCount is 1 here because every return to PILL_CHOOSE resets it, so
						// this checks materials for a single craft.
						if(canAddCount(tradeCount)){
							state=NUM_CHOOSE;
						}else{
							SceneCanvas.self.showPromptMeg("材料不足，无法合成!",800);
						}
					} else {
						SceneCanvas.self.showPromptMeg("合成经验不足，无法合成!",800);
					}
				} else if (key == Key.RIGHT_SOFT) {
					clearPillData();
				}
			}else if(state==NUM_CHOOSE){
				if(key==Key.LEFT_SOFT||key==8){
					state=this.ENTER_CHOOSE;
				}else if(key==Key.RIGHT_SOFT){
					tradeCount=1;
					state=PILL_CHOOSE;
				}else if(key==2){
					if(tradeCount>1){
						tradeCount--;
					}
				}else if(key==5){
					// The count rises only if materials cover one more craft; the count never
					// drops below 1.
					if(canAddCount((byte)(tradeCount+1))){
						tradeCount++;
					}
				}
			}else if(state==ENTER_CHOOSE){
				if(key==Key.LEFT_SOFT||key==8){
					// Starts the progress process; crafting itself happens in toResultant when it
					// reports back.
					MyTools.openProcess(null);
				}else if(key==Key.RIGHT_SOFT){
					state=NUM_CHOOSE;
				}
			}
		}
	}

	@Override
	public void paint(Graphics g) {
		uiBase(g, titleWord);
		// The list must be drawn before the detail panel, because drawList creates pillPan, which
		// drawNote reads.
		drawList(g, listX, listY, listW, listH);

		drawNote(g, noteX, listY, noteW, noteH);

		drawAmount(g, amoX, amoY, amoW, amoH);
		drawOperateString(g, "上、下（或2、8键）选择你所要合成的材料或道具，按左软键或中键进行操作");
	}

}
