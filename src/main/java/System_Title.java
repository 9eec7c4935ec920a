/*
 * Runs the title screen: a category list that switches to the titles of the chosen category, a
 * note pane beside it, and the worn title shown above both. Title data is loaded once from
 * /bin/title.txt into parallel static arrays that share a row index, and getTitleNumberIndex maps
 * a title number to that row. isFill and getConditionNote test each title's condition rows against
 * shared game state, and getAwardAndTitle records a claimed title and applies its award rows.
 * keypressed switches between the two view states, and paint calls drawList before drawNote
 * because drawNote uses the panels that drawList creates.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *称号系统 
 */
public class System_Title extends UI {
	/**
	 * 称号编号 
	 */
	public  static short[] titleNumArr ;
	/**
	 * 称号 
	 */
	public static String[] titleNameArr;
	/**
	 * 描述 
	 */
	public static String[] titleNoteArr;
	/**
	 * 称号条件
	 */
	public static int[][][] titleTypeArr;
	/**
	 * 称号奖励
	 */
	public static int[][][] titleAwardArr;
	/**
	 * 称号等级
	 */
	public static byte[] titleLvArr;
	
	/**
	 * State value for the category list. It matches the initial state set in the constructor.
	 */
	private final byte view_type = 1;
	/**
	 * State value for the list of titles in one category.
	 */
	private final byte view_content = 2;
	private SystemPan pan;
	/**
	 * 特效标题 
	 */
	private Image titleWord;
	/**
	 * 木条图标 
	 */
	private Image titleListIcon;
	/**
	 * 木条编号
	 */
	private static final byte[] titleTypeNum = new byte[]{7,1,2,3,4,5,6,8,9};
	/**
	 * 木条名
	 */
	private static final String[] titleTypeStr = new String[]{"威望称号","剧情称号","能力称号","金钱称号","历练称号","心法称号","采集称号","合成称号","宝箱称号"};
	/**
	 * 选择类型面板
	 */
	private ScrollPan typePan ;
	/**
	 * 列表面板
	 */
	private ScrollPan contentPan ;
	/**
	 * 记录各类别是否有可领取的新称号
	 */
	private boolean[] newTitle ;

	/**
	 * 当前称号框
	 */
	private byte curY;
	/**
	 * 当前称号高度
	 */
	private byte curH;
	/**
	 * 列表面板Y坐标
	 */
	private short listY;
	/**
	 * 列表面板高度
	 */
	private short listH;
	/**
	 * X坐标
	 */
	private byte tiX;
	/**
	 * 宽度
	 */
	private short tiW;
	/**
	 * 列表宽度
	 */
	private short listW;
	/**
	 * 说明X坐标
	 */
	private short noteX;
	private short noteW;
	/**
	 * 1选择类型，2选择种类
	 */
	private byte state ;
	/**
	 * Loads the title data first, then lays out three areas. The worn-title bar sits just under
	 * the top bar. The list and the note pane share one row below it, and that row stretches down
	 * to the bottom bar.
	 */
	public System_Title(SystemPan pan) {
		super();
		this.pan = pan;
		readTitleData();
		titleWord = MyTools.loadImage(titleWord, "/sys/uitoptitle05.png");
		titleListIcon = MyTools.loadImage(titleListIcon, "/sys/uibutton04.png");
		
		// The worn-title bar is placed 5 scaled pixels below the top bar and is one 28-unit row
		// tall (heiReal). The list starts 2 scaled pixels under that bar.
		curY = (byte) (T_H+spHei(5));
		curH = (byte) (heiReal(28, Tools.FONT_ROW_SPACE));
		listY = (short) (curY+curH+spHei(2));
		listH = (short) (SceneCanvas.self.height-listY-B_H-spHei(3));
		
		tiX = (byte) (wid(7));
		tiW = (short) (wid(226));
		listW = (short) (wid(124));
		// The note pane starts 3 pixels to the right of the list's right edge.
		noteX = (short) (tiX+listW+3);
		noteW = (short) (wid(100));
		
		// The screen opens on the category list.
		state = 1;
	}
	/**
	 * Leaves the title screen by asking the owning SystemPan to switch to UI 9.
	 */
	private void clearData() {
		pan.changeUi((byte) 9);
	}
	/**
	 * 绘制当前显示的称号
	 * @param g 画笔
	 * @param x 左上角x坐标
	 * @param y 左上角y坐标
	 * @param w 画布宽度
	 * @param h 画布高度
	 */
	private void drawCur(Graphics g, int x, int y, int w, int h) {
		// The inner name box is inset by 3 scaled pixels at the top and at the bottom, and is
		// centred vertically in the bar.
		byte curTiH = (byte) (h-spHei(3)*2);
		// The name box begins after the five label glyphs drawn from the font library: an 8-pixel
		// margin, plus five glyph widths, plus 2 pixels.
		short curTiX = (short) (x+8+MyTools.fontLibSize*5+2);
		g.setColor(0x8b7c5b);
		MyTools.fillRoundRect(g, x, y, w, h);
		MyTools.drawWordLib(g, new short[]{13,14,15,16,30}, x+8, y+h/2, 6);
		g.setColor(0x6a563d);
		MyTools.fillRoundRect(g, curTiX, y+(h-curTiH)/2, x+w-curTiX-2, curTiH);
		g.setColor(0xffffff);
		// An empty curTitle means no title is worn, so "无" is shown instead.
		String showName = curTitle.equals("")?"无":curTitle;
		// Anchor 0x11 is Graphics.HCENTER|TOP. The x value is the middle of the name box, and the
		// y value puts one font row at the box's vertical centre.
		Tools.drawFontWithShadow(g, showName, curTiX+(x+w-curTiX-2)/2, y+(h-curTiH)/2+(curTiH-Tools.FONT_ROW_SPACE)/2, curTiColor, 0xffffff, 0x11);
	}
	/**
	 * 画列表，如果选择处于木条时，画木条。如果是选择称号时，画选择称号
	 * @param g
	 */
	private void drawList(Graphics g,int x,int y,int w,int h) {
		drawFlowerRect(g, x, y, w, h, 0x695233, true);
		//木条
		if (state == view_type) {
			// A panel is filled only when it is first created or when noData() reports it empty.
			// Clearing a panel elsewhere therefore makes the next paint rebuild its labels from
			// the current game state.
			if (typePan==null||typePan.noData()) {
				if (typePan==null) {
					// Created lazily because the panel size depends on the x, y, w and h that
					// paint passes in.
					typePan = new ScrollPan(x+3, y+3, w-6, h-6,0x11);
					typePan.setSelectType(2);
				}
				typePan.setBgRect(0);
				// initTypePan recomputes the "新" flags, so every refill shows which categories
				// currently have claimable titles.
				initTypePan();
				typePan.initIndex();
			}
			typePan.paint(g);
		} else if (state == view_content) {
			if (contentPan==null||contentPan.noData()) {
				if (contentPan==null) {
					contentPan = new ScrollPan(x+3, y+3, w-6, h-6, 0, false);
					contentPan.setSelectType(2);
				}
				// initContentPan lists the titles whose first condition kind matches the selected
				// category.
				initContentPan();
				contentPan.initIndex();
			}
			contentPan.paint(g);
		}
	}
	/**
	 * 画说明 
	 * @param g
	 */
	private void drawNote(Graphics g,int x,int y,int w,int h) {
		// typePan and contentPan must already exist, and drawList creates them earlier in the same
		// paint.
		if (state == view_type) {
			//木条说明
			if (typePan.st==null||typePan.st.noData()) {
				if (typePan.st==null) {
					typePan.st = new ScrollText(x, y, w, h, (byte)2);
				}
			}
			typePan.st.setInfoObj(new short[]{17,18});
			typePan.st.paint(g);
		} else if (state == view_content) {
			//称号说明
			if (contentPan.st==null||contentPan.st.noData()) {
				if (contentPan.st==null) {
					contentPan.st = new ScrollText(x, y, w, h, (byte)2);
				}
				// The note lines are built only when the note text is created or empty. The pos >=
				// 0 check skips the note when the selected number is not a listed title.
				short pos = getTitleNumberIndex( contentPan.getSelectedItemNum());
				if(pos >=0){
					StringBuffer sb= new StringBuffer();
					sb.append("称号状态：");
					//判断是可领取，无能力，已领取还是已装备
					if(!Tools.intArrContain(haveTitleArr, titleNumArr[pos])){
						if(isFill(titleNumArr[pos])){sb.append("可领取");}else{sb.append("无能力");};
					}else{
						// This compares object identity. It matches because equipping assigns the
						// same String object from titleNameArr to curTitle.
						if (titleNameArr[pos] != curTitle) {
							sb.append("已领取");
						}else{
							sb.append("已装备");
						}
					}
					contentPan.st.addString(sb.toString(),20, 0xffffff);
					
					//称号说明
					contentPan.st.addString(titleNoteArr[pos],20, 0xffffff);
					//取得等级跟属性
					getConditionNote(contentPan.getSelectedItemNum(), contentPan.st);
					getAwardNote(contentPan.getSelectedItemNum(), contentPan.st);
				}
			}
			contentPan.st.setInfoObj(new short[]{17,18});
			
			contentPan.st.paint(g);
		}
	}
	/**
	 * 领取称号
	 * @param num
	 */
	public static void  getAwardAndTitle(short num){
		//领取称号，奖励
		readTitleData();
		// The title is recorded as owned before its awards are applied. Each award row's first
		// value selects what it grants.
		haveTitleArr = Tools.addToShortArr(haveTitleArr, num);
		short pos = getTitleNumberIndex(num);
		for (byte i = 0; i < titleAwardArr[pos].length; i++) {
			//属性
			if(titleAwardArr[pos][i][0] == 1){
				// A kind 1 row adds its third value to statusData at slot (second value + 5). For
				// example, the row 1,2,10 adds 10 to statusData[7] of the first team role.
				teamRoles[firstRoleIndex].statusData[titleAwardArr[pos][i][1]+5]+=titleAwardArr[pos][i][2];
				}
			//银两
			else if(titleAwardArr[pos][i][0] == 2){
				money+=titleAwardArr[pos][i][1];
			}else if(titleAwardArr[pos][i][0] == 3){
				//道具
				Item.addItem(titleAwardArr[pos][i][1], titleAwardArr[pos][i][2]);
			}else if(titleAwardArr[pos][i][0] == 4){
				//装备
				Equip.addEquipToBag(titleAwardArr[pos][i][1]);
			}else if(titleAwardArr[pos][i][0] == 5){
				Mat.addMat(titleAwardArr[pos][i][1], titleAwardArr[pos][i][2]);
				//药材
			}else if(titleAwardArr[pos][i][0] == 6){//威望
				prestige+=titleAwardArr[pos][i][1];
			}else if(titleAwardArr[pos][i][0] == 7){//经验
				// Kind 7 adds its second value to statusData[1] of the first team role.
				teamRoles[firstRoleIndex].statusData[1]+=titleAwardArr[pos][i][1];
			}
		}
	}
	/**
	 * 获得奖励说明
	 * @param num
	 * @param st
	 */
	private void getAwardNote(short num,ScrollText st){
		// Builds one line per award row, using the same kind codes as getAwardAndTitle. Rows for
		// items, equipment and materials also get their icon.
		short pos = getTitleNumberIndex(num);
		String note = "";
		st.addString("奖励：", 20, 0xffffff);
		byte[] infoIcon = null;
		for (byte i = 0; i < titleAwardArr[pos].length; i++) {
			// The icon is reset for each row, so a text-only award never reuses the icon of an
			// earlier row.
			infoIcon = null;
			//属性
			if(titleAwardArr[pos][i][0] == 1){
				// For kind 1, the stat name comes from Font_Name at the row's second value. The
				// bonus shown is the row's third value.
				note = MySprite.Font_Name[titleAwardArr[pos][i][1]]+"+"+titleAwardArr[pos][i][2];
			}
			//银两
			else if(titleAwardArr[pos][i][0] == 2){
				note = "银两+"+titleAwardArr[pos][i][1];
			}
			//道具
			else if(titleAwardArr[pos][i][0] == 3){
				// The item number is turned into a row index so that its name and icon can be
				// read. Equipment and materials below follow the same pattern.
				short itemIndex = Item.getItemNumberIndex(titleAwardArr[pos][i][1]);
				note=Item.itemName[itemIndex]+"x"+titleAwardArr[pos][i][2];
				infoIcon = Item.itemIcon[itemIndex];
			}
			//装备
			else if(titleAwardArr[pos][i][0] == 4){
				short itemIndex = Equip.getEqNumberIndex(titleAwardArr[pos][i][1]);
				note=Equip.eqNameArr[itemIndex];
				infoIcon = Equip.eqIconArr[itemIndex];
			}
			else if(titleAwardArr[pos][i][0] == 5){
				//药材
				short matIndex = Mat.getMatNumberIndex(titleAwardArr[pos][i][1]);
				note=Mat.matNames[matIndex]+"x"+titleAwardArr[pos][i][2];
				infoIcon = Mat.matIcons[matIndex];
			}else if(titleAwardArr[pos][i][0] == 6){//威望
				note = "威望+"+titleAwardArr[pos][i][1];
			}else if(titleAwardArr[pos][i][0] == 7){//经验
				note = "经验+"+titleAwardArr[pos][i][1];
			}
			if (infoIcon!=null) {
				st.addStringIcon(infoIcon, 20, note, 0xffffff);
			} else {
				st.addString(note,20, 0xffffff);
			}
		}
	}
	/**
	 * 达成称号条件说明
	 * @param num
	 * @param st
	 */
	private void getConditionNote(short num,ScrollText st) {
		//读取称号说明
		short pos = getTitleNumberIndex(num);
		String note = "";
		// Makes one line per condition row, using the same checks as isFill. isOk marks whether
		// this row alone is met.
		for (byte i = 0; i < titleTypeArr[pos].length; i++) {
			boolean isOk = true;
			if(titleTypeArr[pos][i][0] == 1){
				//事件
				if (!Tools.intArrContain(overEvents, titleTypeArr[pos][i][1])) {
					isOk = false;
				}
				// Each note holds the requirement and the current value, separated by "|".
				// addStrClip later splits the note at that character.
				note = "要求：完成事件"+titleTypeArr[pos][i][1]+"|当前："+(isOk?"已完成":"未完成");
			} else if(titleTypeArr[pos][i][0] == 2){
				//属性
				if (titleTypeArr[pos][i][1] == 1) {
					//等级
					if (teamRoles[firstRoleIndex].statusData[0] < titleTypeArr[pos][i][2]) {
						isOk = false;
					}
					note = "等级要求："+titleTypeArr[pos][i][2]+"|当前等级："+teamRoles[firstRoleIndex].statusData[0];
				} else if (titleTypeArr[pos][i][1] == 2) {
					//血上限
					if (teamRoles[firstRoleIndex].getRoleTotalPro((byte)(0)) < titleTypeArr[pos][i][2]) {
						isOk = false;
					}
					note = "血上限要求："+titleTypeArr[pos][i][2]+"|当前血上限："+teamRoles[firstRoleIndex].getRoleTotalPro((byte)(0));
				}else if (titleTypeArr[pos][i][1] == 3) {
					//攻击力
					if (teamRoles[firstRoleIndex].getRoleTotalPro((byte)(2)) < titleTypeArr[pos][i][2]) {
						isOk = false;
					}
					note = "攻击力要求："+titleTypeArr[pos][i][2]+"|当前攻击力："+teamRoles[firstRoleIndex].getRoleTotalPro((byte)(2));
				}else if (titleTypeArr[pos][i][1] == 4) {
					//防御力
					if (teamRoles[firstRoleIndex].getRoleTotalPro((byte)(3)) < titleTypeArr[pos][i][2]) {
						isOk = false;
					}
					note = "防御力要求："+titleTypeArr[pos][i][2]+"|当前防御力："+teamRoles[firstRoleIndex].getRoleTotalPro((byte)(3));
				}
			}else if(titleTypeArr[pos][i][0] == 3){
				//银两
				if (money < titleTypeArr[pos][i][1]) {
					isOk = false;
				}
				note = "银两要求："+titleTypeArr[pos][i][1]+"|当前银两："+money;
			}else if(titleTypeArr[pos][i][0] == 4){
				//任务
				short count = 0;
				// The task count is the completion count stored at the first matching position in
				// finishedTaskNums. The count stays 0 when the task was never finished.
				if (Task.finishedTaskNums!=null&&Tools.intArrContain(Task.finishedTaskNums, titleTypeArr[pos][i][1])) {
					for (short j = 0; j < Task.finishedTaskNums.length; j++) {
						if (titleTypeArr[pos][i][1] == Task.finishedTaskNums[j]) {
							count = Task.finishedTaskNumsTime[j];
							break;
						}
					}
				}
				if (count < titleTypeArr[pos][i][2]) {
					isOk = false;
				}

				short taskIndex = Task.getTaskNumberIndex(titleTypeArr[pos][i][1]);
				// For example, a row 4,12,3 whose task has been finished twice shows
				// "要求：完成任务<name>3次|已完成：2次" and is drawn in grey.
				note = "要求：完成任务"+Task.names[taskIndex]+titleTypeArr[pos][i][2]+"次|已完成："+count+"次";
			}else if(titleTypeArr[pos][i][0] == 5){
				//心法
				short count=Heart.getHeartLv(teamRoles[firstRoleIndex], titleTypeArr[pos][i][1]);
				if (count < titleTypeArr[pos][i][2]) {
					isOk = false;
				}
				short heartIndex = Heart.getHeartNumberIndex(titleTypeArr[pos][i][1]);
				note = Heart.heartName[heartIndex]+"心法等级要求："+titleTypeArr[pos][i][2]+"|当前心法等级："+count;
			}else if(titleTypeArr[pos][i][0] == 6){
				//历练
				if (titleTypeArr[pos][i][1] == 1) {
					//挖矿
					if (DigExp < titleTypeArr[pos][i][2]) {
						isOk = false;
					}
					note = "挖矿经验要求："+titleTypeArr[pos][i][2]+"|当前挖矿经验："+DigExp;
				} else if (titleTypeArr[pos][i][1] == 2) {
					//打猎
					if (HuntingExp < titleTypeArr[pos][i][2]) {
						isOk = false;
					}
					note = "打猎经验要求："+titleTypeArr[pos][i][2]+"|当前打猎经验："+HuntingExp;
				}else if (titleTypeArr[pos][i][1] == 3) {
					//采集
					if (GatherExp < titleTypeArr[pos][i][2]) {
						isOk = false;
					}
					note = "采集经验要求："+titleTypeArr[pos][i][2]+"|当前采集经验："+GatherExp;
				}
			}else if(titleTypeArr[pos][i][0] == 7){
				//威望
				if (prestige < titleTypeArr[pos][i][1]) {
					isOk = false;
				}
				note = "威望要求："+titleTypeArr[pos][i][1]+"|当前威望："+prestige;
			}else if(titleTypeArr[pos][i][0] == 8){
				//合成经验
				if (pillExp < titleTypeArr[pos][i][1]) {
					isOk = false;
				}
				note = "合成经验要求："+titleTypeArr[pos][i][1]+"|当前合成经验："+pillExp;
			}else if(titleTypeArr[pos][i][0] == 9){
				//开宝箱
				short open = 0;
				if (openedBoxs!=null) {
					// The number of opened boxes is the length of openedBoxs. A null array counts
					// as 0.
					open= (short) openedBoxs.length;
				}

				if (open < titleTypeArr[pos][i][1]) {
					isOk = false;
				}
				note = "要求：已开宝箱数达"+titleTypeArr[pos][i][1]+"个|当前已开宝箱："+open+"个";

			}
			// note keeps its previous value when a row's kind is not recognised. It is empty only
			// before the first recognised row.
			if (note!=null&&!note.equals("")) {
				int color = 0xffffff;
				if (!isOk) {
					// Conditions that are not yet met are drawn in grey 0x4d4d4d. Met conditions
					// stay white.
					color = 0x4d4d4d;
				}
				st.addStrClip(note, "|", 20, color);
			}
		}

	}
	/**
	 * Does a linear search and returns the last row whose number equals num. It returns -1 when
	 * num is 0 or less, or when the data is missing. Most callers use the result directly as an
	 * array index, so they expect num to be a listed title.
	 */
	public static short getTitleNumberIndex(short num){
		readTitleData();
		short pos = -1;
		for (int i = 0; num>0&&titleNumArr!=null&&i < titleNumArr.length; i++) {
			if (titleNumArr[i]==num) {
				pos =(short) i;
			}
		}
		return pos;
	}
	/**
	 * 木条
	 * @param num
	 * @return
	 */
	private byte getTypeNumIndex(short num){
		short pos = getTitleNumberIndex(num);
		// A title's category is the kind code of its first condition row. The loop below finds
		// that code's position in titleTypeNum, which is also the position in titleTypeStr and in
		// newTitle.
		int typeNum = titleTypeArr[pos][0][0];
		byte typePos = -1;
		for (byte i = 0; i < titleTypeNum.length; i++) {
			if (typeNum == titleTypeNum[i]) {
				typePos = i;
			}
		}
		return typePos;
	}
	private void initContentPan() {
		for (byte i = 0; titleNumArr!=null&&i < titleNumArr.length; i++) {
			short pos = getTitleNumberIndex(titleNumArr[i]);
			//符合类型加
			if (titleTypeArr[i][0][0]==typePan.getSelectedItemNum()) {
				StringBuffer sb = new StringBuffer();
				if (!Tools.intArrContain(haveTitleArr, titleNumArr[i])) {
					// Titles that are not owned are hidden as "?????" until every condition is
					// met. They then show their name with "(领)".
					if(isFill(titleNumArr[pos])){
						sb.append(titleNameArr[pos]);
						sb.append("(领)");
					}else{
						sb.append("?????");
					}
				} else {
					//已装备
					sb.append(titleNameArr[pos]);
					if (titleNameArr[pos] == curTitle) {
						sb.append("(装)");
					}
				}
				contentPan.addItem( sb.toString(),titleNumArr[i], 0xf8f4ee);
			}
		}
	}
	
	private void initNew() {
			// Each category is flagged when at least one title in it is not owned but already
			// meets all its conditions.
			newTitle = new boolean[titleTypeNum.length];
			for (byte i = 0; titleNumArr != null && i < titleNumArr.length; i++) {
				short pos = getTitleNumberIndex(titleNumArr[i]);
				byte typeNum = getTypeNumIndex(titleNumArr[i]);
				// Once a category is flagged, its other titles need not be checked.
				if (newTitle[typeNum]) {
					continue;
				}
				if (!Tools.intArrContain(haveTitleArr, titleNumArr[i]) && isFill(titleNumArr[pos])) {
					DebugCenter.println("类型：" + titleTypeStr[typeNum] + " 新");
					newTitle[typeNum] = true;
				}
			}
		}
	
	private void initTypePan() {
		initNew();
		for (byte i = 0; i < titleTypeNum.length; i++) {
			StringBuffer sb = new StringBuffer();
			sb.append(titleTypeStr[i]);
			if (newTitle[i]) {
				sb.append("  新");
			}
			// Each category item uses its kind code from titleTypeNum as its item number. The
			// content list later filters titles by that number.
			typePan.addItem(sb.toString(),titleListIcon ,titleTypeNum[i], 0xefd378);
		}
	}
	//是否全部填完
	private boolean isFill(short num){
		boolean isFillCondition = true;
		//检测条件
		short pos = getTitleNumberIndex(num);
		for (byte i = 0; i < titleTypeArr[pos].length; i++) {
			if (titleTypeArr[pos][i][0]==1) {
				//事件
				if(!Tools.intArrContain(overEvents, titleTypeArr[pos][i][1])){
					isFillCondition = false;
					break;
				}
			}else if (titleTypeArr[pos][i][0]==2) {
				//属性
				if (titleTypeArr[pos][i][1] == 1) {
					//等级
					if (teamRoles[firstRoleIndex].statusData[0] < titleTypeArr[pos][i][2]) {
						isFillCondition = false;
						break;
					}
				} else if (titleTypeArr[pos][i][1] == 2) {
					//血上限
					if (teamRoles[firstRoleIndex].getRoleTotalPro((byte)(0)) < titleTypeArr[pos][i][2]) {
						isFillCondition = false;
						break;
					}
				}else if (titleTypeArr[pos][i][1] == 3) {
					//攻击力
					if (teamRoles[firstRoleIndex].getRoleTotalPro((byte)(2)) < titleTypeArr[pos][i][2]) {
						isFillCondition = false;
						break;
					}
				}else if (titleTypeArr[pos][i][1] == 4) {
					//防御力
					if (teamRoles[firstRoleIndex].getRoleTotalPro((byte)(3)) < titleTypeArr[pos][i][2]) {
						isFillCondition = false;
						break;
					}
				}
			}else if (titleTypeArr[pos][i][0]==3) {
				//银两
				if (money < titleTypeArr[pos][i][1]) {
					isFillCondition = false;
					break;
				}
			}else if (titleTypeArr[pos][i][0]==4) {
				//任务
				short count = 0;
				if (Task.finishedTaskNums!=null&&Tools.intArrContain(Task.finishedTaskNums, titleTypeArr[pos][i][1])) {
					// The loop has no break, so if the task number appears more than once, the
					// last match gives the count.
					for (short j = 0; j < Task.finishedTaskNums.length; j++) {
						if (titleTypeArr[pos][i][1] == Task.finishedTaskNums[j]) {
							count = Task.finishedTaskNumsTime[j];
						}
					}
				}
				if (count < titleTypeArr[pos][i][2]) {
					isFillCondition = false;
					break;
				}
			}else if (titleTypeArr[pos][i][0]==5) {
				//心法
				short count=Heart.getHeartLv(teamRoles[firstRoleIndex], titleTypeArr[pos][i][1]);
				if (count < titleTypeArr[pos][i][2]) {
					isFillCondition = false;
					break;
				}
			}else if (titleTypeArr[pos][i][0]==6) {
				//历练
				if (titleTypeArr[pos][i][1] == 1) {
					//挖矿
					if (DigExp < titleTypeArr[pos][i][2]) {
						isFillCondition = false;
						break;
					}
				} else if (titleTypeArr[pos][i][1] == 2) {
					//打猎
					if (HuntingExp < titleTypeArr[pos][i][2]) {
						isFillCondition = false;
						break;
					}
				}else if (titleTypeArr[pos][i][1] == 3) {
					//采集
					if (GatherExp < titleTypeArr[pos][i][2]) {
						isFillCondition = false;
						break;
					}
				}
			}else if (titleTypeArr[pos][i][0]==7) {
				//威望
				if (prestige < titleTypeArr[pos][i][1]) {
					isFillCondition = false;
					break;
				}
			}else if (titleTypeArr[pos][i][0]==8) {
				//合成经验
				if (pillExp < titleTypeArr[pos][i][1]) {
					isFillCondition = false;
					break;
				}
			}else if (titleTypeArr[pos][i][0]==9) {
				//开宝箱
				if (openedBoxs==null||openedBoxs.length < titleTypeArr[pos][i][1]) {
					isFillCondition = false;
					break;
				}
			}
		}
		return isFillCondition;
	}
	@Override
	public void keypressed(int keyCode) {
		if (state == view_type) {
			// Keys 1 and 6 are passed to the panel to move the selection. In both states, the left
			// soft key or key 8 performs the action.
			if(keyCode == 1||keyCode == 6){
				typePan.itemAction(keyCode, true);
			}
			else if(keyCode == Key.LEFT_SOFT ||keyCode == 8){
				state = view_content;
			}else if(keyCode == Key.RIGHT_SOFT){
				clearData();
			}
		} else if (state == view_content) {
			if (keyCode == 1 || keyCode == 6) {
				contentPan.itemAction(keyCode, true);
			}else if(keyCode == Key.RIGHT_SOFT){
				// Both panels are emptied when returning to the categories. That makes drawList
				// rebuild the category list with fresh "新" flags, and rebuild the title list for
				// whichever category is chosen next.
				MyTools.panClearItem(contentPan);
				contentPan.initIndexToZero();
				MyTools.panClearItem(typePan);
				state = view_type;
			}
			else if (keyCode == Key.LEFT_SOFT ||keyCode==8) {
				short titlePos = getTitleNumberIndex(contentPan.getSelectedItemNum());
				//判断是否已领取，未领取就领取
				if(!Tools.intArrContain(haveTitleArr, contentPan.getSelectedItemNum())){
					//领取，加奖励
					if(isFill(titleNumArr[titlePos])){
						getAwardAndTitle(contentPan.getSelectedItemNum());
						SceneCanvas.self.showInfoMeg("领取成功，获得称号："+ titleNameArr[titlePos]);
						// Emptying the list makes the next paint rebuild the labels and the note,
						// so "(领)" and "(装)" show the new state.
						MyTools.panClearItem(contentPan);
					}else{
						SceneCanvas.self.showInfoMeg("未达到领取条件，请继续努力！");
					}
				}else{
					if (titleNameArr[titlePos] != curTitle) {
						//装备，属性不变
						curTitle = titleNameArr[titlePos];
						// The name colour comes from LvColor at the title's level in titleLvArr.
						curTiColor = LvColor[titleLvArr[titlePos]];
						SceneCanvas.self.showInfoMeg("装备成功");
						DebugCenter.println("称号 ： "+curTitle);
					} else {
						//卸装
						curTitle = "";
						// An empty title with colour 0 is read by drawCur as no title worn.
						curTiColor = 0;
						SceneCanvas.self.showInfoMeg("卸下成功");
					}
					MyTools.panClearItem(contentPan);
				}
			}
		}
	}
	@Override
	public void paint(Graphics g) {
		// The draw order matters: drawList creates the panels that drawNote then uses.
		uiBase(g, titleWord);
		
		drawCur(g, tiX, curY, tiW, curH);
		drawList(g, tiX, listY, listW, listH);
		drawNote(g, noteX, listY+1, noteW,listH-1);
		drawOperateString(g, "上、下（或2、8键）选择类别，按左软键或中键进行操作");
		
	}

	/**
	 * Loads the data only while titleNumArr is null, so every later call returns at once. Rows are
	 * read between the "title:" and "end" markers and split on tabs into number, name, note,
	 * conditions, awards and level.
	 */
	private static void readTitleData() {
		try {
			if (titleNumArr==null) {
				String[][] data = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/title.txt"), "title:", "end", null, "\t");
				if (data!=null) {
					// The condition and award arrays are sized up front and filled by row. The
					// other arrays start as null and grow by one entry per row through the addTo
					// calls.
					titleTypeArr = new int[data.length][][];
					titleAwardArr = new int[data.length][][];
				}
				for(int r = 0;data!=null&& r < data.length; r++){
					//编号，名称，描述，条件，奖励，等级
					titleNumArr = Tools.addToShortArr(titleNumArr, Tools.str2short(data[r][0]));
					titleNameArr = Tools.addToStrArr(titleNameArr, data[r][1]);
					titleNoteArr = Tools.addToStrArr(titleNoteArr, data[r][2]);
					//称号条件
					titleTypeArr[r] = Tools.splitStrToIntArr2(data[r][3], "|", ",");
					//称号奖励
					titleAwardArr[r] = Tools.splitStrToIntArr2(data[r][4], "|", ",");
					
					//称号等级
					titleLvArr = Tools.addToByteArr(titleLvArr, Tools.str2byte(data[r][5]));
				}
			}
		} catch (Exception e) {
			// A failure is only printed. Any rows parsed before it stay in the arrays.
			e.printStackTrace();
		}
	}

}
