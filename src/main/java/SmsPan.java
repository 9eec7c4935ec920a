/*
 * A shop and purchase panel that either runs as a seven-tab in-game store or, through the int
 * constructor, asks the player to confirm one purchase by number. Item and list data come once
 * from two tab-separated resource files into parallel arrays, and all lookups go by purchase
 * number through getSmsListNumberIndex. SMS purchases flow send → pay call → chargeResult →
 * sendSuccess or sendFail, and those two branch on whether the number is one of businessNum. Paid
 * total, owned numbers, multiple and treasure persist through savePayData and loadPayData, while
 * claimed gifts travel in the game save through save and load.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SmsPan extends UI implements PayListener{
	/**
	 * Sum of SMS prices charged successfully, raised by curprice in chargeResult; it gates price
	 * kind 2 gifts and is shown on the query tab.
	 */
	private static int payedTotal;	
	/**
	 * Purchase numbers owned for good, searched by checkSmsBuyState and buySmsItem; number 2 is
	 * added only once multiple reaches maxMultiple.
	 */
	public static short[]alreadyBuySms;	
	public static String[]smsName,smsNote;
	/**
	 * Parallel with smsName, smsNote and smsIcon, filled by readSmsItemData and searched by
	 * getSmsItemNumberIndex.
	 */
	public static byte[]smsNum;
	public static byte[][]smsIcon;
	public static final byte lvLimit		= 50;				
	public static final byte eqLimitNum	= 1;					
	/**
	 * Purchase numbers that match the first column of the list file; send picks a fixed pay code
	 * and count for each of them.
	 */
	public static final byte buyFlyNum	= 1,					
													buyMultipleNum= 2,					
													buyLvLimitNum	=	3,							
													buyRevive= 4,								 
													buyTranNum= 5,							
													buyKillNum= 6,			
													buyCopyRightNum= 7;									
	/**
	 * Cap for multiple: the purchase that lifts it to 4 marks number 2 as owned, so the shop
	 * refuses further buys.
	 */
	public static final byte maxMultiple 	= 4;									
	public static final byte buyOpenBoxNum= 8;					
	/**
	 * 1 browses the tab column, 2 works inside a tab, 3 confirms an SMS charge opened from
	 * outside, 4 confirms a silver purchase.
	 */
	private final byte State_BusinessCity	= 1,			
										 State_ChooseItem	= 2,			
										 State_External 	= 3,			
										 State_moneyBuy		= 4;
	/**
	 * These double as indexes into bottonStrArr and as listType values; Buy_GameMoney is also
	 * compared with price kind 5 and reward kind 5.
	 */
	private final byte Buy_Function		= 0,							
										 Buy_Gift				= 1,							
										 Buy_Goods			= 2,								
										 Buy_Equip			= 3,							
										 Buy_Treasure		= 4,							
										 Buy_GameMoney	= 5,							
										 Buy_Select			= 6;
	/**
	 * Treasure granted per unit of SMS price; a price of 2 gives 10 treasure.
	 */
	private static final byte tranmonScale		= 5;					
	// purchase numbers that are bought inside the shop itself
	private static final byte[] businessNum = {1, 2, 5};
	private String[]bottonStrArr={"消费","礼包","道具","装备","元宝","兑换","查询"};
	private Image titleWord,moneyImg;
	private byte smsY,boH,boSp,boX,boW;
	private short smsH,conX,conW;	
	/**
	 * state selects the paint and key branch; bottonIndex is the highlighted tab, 0 to 6.
	 */
	private byte state,bottonIndex;
	private Image titleExternalWord;
	/**
	 * Purchase number of the pending charge, read again by sendSuccess and sendFail after the pay
	 * callback returns.
	 */
	public int inBuyNum;
	// opened by an event line 发送 N, whose script goes on when the panel closes
	public boolean byEvent;
	private ScrollText buyFunSt;
	private int monBuyFunNeedCount;	
	private static short[]freeGift;	
	private ScrollPan menuPan;						
	public static byte multiple=1;			
	/**
	 * Treasure picked for exchange, kept between 0 and treasure by keys 2 and 5 and reset when
	 * leaving tab 5.
	 */
	private short changeAmo;		
	/**
	 * Starts at 5 until loadPayData reads a saved value.
	 */
	public static int treasure=5;				
	private short[]listNum;
	/**
	 * Price of the charge last started by send; chargeResult adds it to payedTotal and sendSuccess
	 * multiplies it for treasure.
	 */
	private short curprice;	
	private String[]listName,listNote;
	private byte[]listType;
	private byte[][]listIcon;
	// listPrice[i][0]: 1 treasure, 2 gift by paid total, 3 free gift, 4 SMS charge, 5 silver
	private short[][]listPrice;
	/**
	 * listHave[i][j] is {kind, number, count}; kind 1 item, 2 equipment, 3 material, 4 sms item, 5
	 * silver-bought function, as addGoods reads it.
	 */
	private short[][][]listHave;
	private static String smssave="ShenMa_sms_Sms";			
	/**
	 * Builds the store view; both reads return at once when their data is already loaded.
	 */
	public SmsPan(){
		titleWord	=MyTools.loadImage(titleWord,"/sys/uitoptitle12.png");
		moneyImg	=MyTools.loadImage(moneyImg,"/sys/uititlep01.png");
		readSmsItemData();
		readSmsListData();
		smsY		=(byte)(T_H+spHei(6));
		smsH		=(short)hei(243);
		boH			=(byte)heiReal(24, Tools.FONT_ROW_SPACE);
		boSp		=(byte)hei(4);
		boX			=(byte)wid(7);
		boW			=(byte)botRealW(56,Tools.FONT_W);
		// The content pane starts wid(5) left of the buttons' right edge so the two overlap, and
		// it leaves a right margin equal to boX.
		conX		=(short)(boX+boW-wid(5));
		conW		=(short)(SceneCanvas.self.width-conX-boX);
		state		=State_BusinessCity;
		bottonIndex	=0;
	}
	/**
	 * Builds a confirmation screen for one purchase number; only price kinds 4 and 5 set a state
	 * here.
	 */
	public SmsPan(int buyNum){
		readSmsItemData();
		readSmsListData();
		titleExternalWord	=MyTools.loadImage(titleExternalWord,"/sys/uitoptitle13.png");
		short index=getSmsListNumberIndex(buyNum);
		inBuyNum			=buyNum;
		// Text fills the space between title and bottom bar, leaving room for the scroll bar.
		buyFunSt=new ScrollText(0,T_H+spHei(9),SceneCanvas.self.width-MyTools.scrollBarW-2,SceneCanvas.self.height-(T_H+spHei(9))-B_H,5,(byte)1,(byte)0);
		buyFunSt.addString(listNote[getSmsListNumberIndex(inBuyNum)],20,3618615);
		buyFunSt.addString(" ", 20,3618615);
		if(listPrice[index][0]==4){
			buyFunSt.addString("是否立即进入信息发送界面？",20,3618615);
			state = State_External;
		}else if(listPrice[index][0]==Buy_GameMoney){
			// Kind 5 rows keep the silver price in the second price column.
			monBuyFunNeedCount= listPrice[index][1];	
			buyFunSt.addString("需花费银两"+monBuyFunNeedCount, 20, 3618615);
			buyFunSt.addString("是否立即购买此功能？", 20, 3618615);
			state = State_moneyBuy;
		}
		// Cleared again in closeForExternal when the purchase ends either way.
		SceneCanvas.self.game.openExternal=true;		
	}
	public void paint(Graphics g){
		// Both confirmation states share one layout; every other state draws the tab column and
		// content pane.
		if(state==State_moneyBuy || state==State_External){
			uiBase(g, titleExternalWord);
			buyFunSt.paint(g);
			MyTools.drawOkAndReturn(g);
		}else{
			uiBase(g, titleWord);
			drawBotton(g, boX, smsY+boSp, boW, boH, boSp);
			darwContent(g,conX,smsY,conW,smsH);
			drawOperateString(g, "上、下（或2、8键）选择类别，按左软键进行操作");
		}
	}
	// key codes: 1 up, 6 down, 2 left, 5 right, 8 ok
	public void keypressed(int keyCode){
		if(state==State_BusinessCity){				
			if(keyCode==1 || keyCode==6){
				// Leaving the exchange tab drops the chosen amount so it starts at 0 next time.
				if(bottonIndex==5)	{changeAmo=0;}
				bottonIndex=(byte)MyTools.itemAction(bottonIndex, bottonStrArr.length-1, keyCode);
				// Emptying the list makes darwContent rebuild it for the newly selected tab.
				MyTools.panClearItem(menuPan);			
			}else if(keyCode==8 || keyCode==Key.LEFT_SOFT){
				// The treasure tab has no list; ok starts the SMS charge for treasure at once.
				if(bottonIndex==4){					
					send(buyTranNum);
				}else if(bottonIndex!=6){
					state=State_ChooseItem;
					// Clearing the text makes darwContent rebuild it with the selected item's
					// price and note.
					menuPan.st.clearData();
				}
			}else if(keyCode==Key.RIGHT_SOFT){
				closeForBusiness();
			}
		}else if(state==State_ChooseItem){		
			if(bottonIndex>=0 && bottonIndex<=3){			
				if(keyCode==8 || keyCode==Key.LEFT_SOFT){
					buySmsItem();
				}else if(keyCode==Key.RIGHT_SOFT)				{ state=State_BusinessCity; }					
				else if(keyCode==1 || keyCode==2 || keyCode==6 || keyCode==5){
					// Function and gift tabs are single-column lists, so left and right only move
					// the grid of the goods and equipment tabs.
					if(!((keyCode==2 || keyCode==5) && (bottonIndex==0 || bottonIndex==1)))
					{
						menuPan.itemAction(keyCode,false);
					}
				}						}else if(bottonIndex==5){				
					if(keyCode==2)							{ if(changeAmo>0){ changeAmo--; }}
					else if(keyCode==5){
						// With treasure 5 and changeAmo 5, a further right press does nothing;
						// dialog 7 appears only when treasure is 0.
						if(changeAmo<treasure)					{ changeAmo++; }
						else if(treasure==0){
							SceneCanvas.self.showOperMeg("当前没有元宝，是否立即购买元宝？",(byte)7);
						}
					}else if(keyCode==8 || keyCode==Key.LEFT_SOFT){
						// Example: treasure 5 and changeAmo 3 give money +3000 and treasure 2,
						// saved through updTreasure.
						if(changeAmo>0 && treasure>=(changeAmo)){
							money+=changeAmo*1000;
							updTreasure(changeAmo);	
							SceneCanvas.self.showInfoMeg("兑换成功，银两+"+(changeAmo*1000)+"！已为您保存到自动档！");
							changeAmo=0;
						}else if(changeAmo<=0){
							changeAmo=0;
							SceneCanvas.self.showInfoMeg("请选择兑换数量！");
						}
					}else if(keyCode==Key.RIGHT_SOFT)				{ state=State_BusinessCity; menuPan.st.clearData(); }					
				}						}else if(state==State_External){
		if(keyCode==8 || keyCode==Key.LEFT_SOFT){
			this.send(inBuyNum);
		}else if(keyCode==Key.RIGHT_SOFT){
			sendFail();
		}else if(keyCode==1 || keyCode==6){
			buyFunSt.keyPage(keyCode);
		}
	}else if(state==State_moneyBuy){
		if(keyCode==8 || keyCode==Key.LEFT_SOFT){
			// Silver goes out only if checkUseMoney allows it; sendSuccess then runs its non-shop
			// branch and closes the panel.
			if( MyTools.checkUseMoney(monBuyFunNeedCount)){
				Team.money-=monBuyFunNeedCount;
				sendSuccess();
			}else{
				sendFail();
			}
		}else if(keyCode==Key.RIGHT_SOFT){
			sendFail();
		}else if(keyCode==1 || keyCode==6){
			buyFunSt.keyPage(keyCode);
		}
	}
}
/**
 * Nothing happens on an empty cell, whose number is not above 0. Bag space is checked first for
 * every kind; kinds 1 and 5 then only ask through dialog 9 and take no currency here.
 */
private void buySmsItem(){
	if(menuPan.getSelectedItemNum()>0){
		short index=getSmsListNumberIndex(menuPan.getSelectedItemNum());
		byte[]tmp;
		tmp=getNeedQzone(menuPan.getSelectedItemNum());
		if(!checkAllQzone(tmp)){
			SceneCanvas.self.showInfoMeg("当前背包空间不足，请保证有足够的背包空间后操作！");
		}else{
			if(listPrice[index][0]==1){		
		if(treasure>=listPrice[index][1]){
			SceneCanvas.self.showOperMeg("需消费 "+listPrice[index][1]+"个元宝，是否购买？",(byte)9);
		}else{
			SceneCanvas.self.showInfoMeg("元宝不够!");
		}
	}else if(listPrice[index][0]==2){
		// A kind 2 gift is claimed once and only when payedTotal reaches its price value, for
		// example payedTotal 10 against a value of 10.
		if(!Tools.intArrContain(freeGift,listNum[index]) && payedTotal>=listPrice[index][1]){			
			business();
		}else if(!Tools.intArrContain(freeGift, listNum[index])){
			SceneCanvas.self.showInfoMeg("不满足领取条件!");
		}else{
			SceneCanvas.self.showInfoMeg("您已领取过此礼包!");
		}
	}else if(listPrice[index][0]==3){	
		// A kind 3 gift is free and claimed once; a second press shows nothing.
		if(!Tools.intArrContain(freeGift,listNum[index]))
			business();
	}else if(listPrice[index][0]==4){
		// Kind 4 functions are bought by SMS once; owned numbers are refused.
		if(!Tools.intArrContain(alreadyBuySms,menuPan.getSelectedItemNum()))
			send(menuPan.getSelectedItemNum());
		else
			SceneCanvas.self.showInfoMeg("您已购买了此功能，不需要再买了。");
	}else if(listPrice[index][0]==Buy_GameMoney){			
		// A silver function counts as owned only when its first reward entry is kind 5 and its
		// number is in alreadyBuySms.
		if( listHave[index][0][0]==Buy_GameMoney && Tools.intArrContain(alreadyBuySms,menuPan.getSelectedItemNum()) ){
			SceneCanvas.self.showInfoMeg("您已购买了此功能，不需要再买了。");
		}else if(MyTools.checkUseMoney((int)listPrice[index][1])){
			SceneCanvas.self.showOperMeg("需消耗银两 "+listPrice[index][1]+"，是否购买？",(byte)9);
		}
	}
}
}
}
/**
 * Lays out and draws the content pane for the current tab; the list and its text box are rebuilt
 * lazily whenever they have been emptied.
 */
private void darwContent(Graphics g,int x,int y,int w,int h){
	short equipListY=(short)(y+6+spHei(4));
	// List height is 32 per hei(3) unit when that is at least 2, otherwise 64.
	short equipListH=(short)(hei(3)>=2?hei(3)*32:64);
	byte  eqPanRowCount=(byte)hei(5);
	if(bottonIndex==Buy_Goods || bottonIndex==Buy_Equip)
	{
		// Grid tabs size the list from their row count at 22 pixels a row.
		equipListH=(short)(eqPanRowCount*22);
	}
	short moneyY_2=(short)(y+h-(moneyH_1+2));			
	short conStringY=(short)(equipListY+equipListH+6+spHei(4));
	short conStringH=(short)(h-equipListH-(spHei(4)+6)*2-moneyH_1-2-2);
	byte bor=(byte)hei(8);
	short moneyY_1=(short)(hei(20)+y);
	short moneyY_3=(short)(moneyY_1 + moneyImg.getHeight() + hei(20));
	short moneyY_4=(short)(moneyY_3 + moneyImg.getHeight() +	hei(20));
	short moneyY_5=(short)(y+h-moneyH_2-2);
	short conS_H=(short)(h-(moneyY_4-y)-(moneyH_2+2)-2);
	short moneyX_1=(short)(spWid(18)+x+2);
	short moneyX_2=(short)(moneyImg.getWidth()/2 + moneyX_1 + wid(5));
	short moneyX_3=(short)(moneyImg.getWidth()/2 + moneyX_1 + wid(5) + Tools.FONT_W*3 +wid(Tools.FONT_W*3/2) + MyTools.array.getWidth()/2);
	short moneyX_5=(short)(moneyImg.getWidth()/2 + moneyX_1 + wid(5) + Tools.FONT_W*3);
	short moneyX_6=(short)(moneyX_3-wid(Tools.FONT_W*3/2));
	short moneyX_7=(short)(moneyX_3+wid(Tools.FONT_W*3/2));
	drawFlowerRect(g, x, y, w, h, 6902323,true);
	
	if( bottonIndex>=Buy_Function && bottonIndex<=Buy_Equip ){
		// A cleared or missing list is rebuilt as a single-column list for tabs 0 and 1 or as a
		// grid for tabs 2 and 3.
		if(menuPan==null || menuPan.noData()){
			if(bottonIndex==Buy_Gift || bottonIndex==Buy_Function){		
				menuPan=new ScrollPan(x+15, equipListY,w-30,equipListH,24);					
				menuPan.showListBg=true;
			}else if(bottonIndex==Buy_Goods || bottonIndex==Buy_Equip){	
				menuPan=new ScrollPan(x+10, equipListY,(byte)eqPanRowCount,wid(6),8, 16, true);
			}
			initSmsPan();
		}
		// Selection is drawn only while the player is inside the tab.
		menuPan.setSelectState(state==State_ChooseItem);
		menuPan.paint(g);
		drawAdvancedRect(g, x+2, moneyY_2, w-4, new int[]{2});
	}else if(bottonIndex==Buy_GameMoney){
		Tools.drawClipImg(g,moneyImg,moneyImg.getWidth()/2,moneyImg.getHeight(),0, moneyX_1, moneyY_1, 20, 0);
		Tools.drawClipImg(g,moneyImg,moneyImg.getWidth()/2,moneyImg.getHeight(),1, moneyX_1, moneyY_3, 20, 0);
		g.setColor(16777215);
		g.drawString("元宝：", moneyX_2, moneyY_1 + (moneyImg.getHeight() - Tools.FONT_ROW_SPACE)/2, 20);
		g.drawString("银两：", moneyX_2, moneyY_3 + (moneyImg.getHeight() - Tools.FONT_ROW_SPACE)/2, 20);
		g.setColor(16766215);
		// Amount and silver equivalent side by side, for example 3 and 3000.
		g.drawString(String.valueOf(changeAmo),moneyX_3,moneyY_1 + (moneyImg.getHeight() - Tools.FONT_ROW_SPACE)/2,17);
		g.drawString(String.valueOf(changeAmo*1000),moneyX_5,moneyY_3 + (moneyImg.getHeight() - Tools.FONT_ROW_SPACE)/2,20);
		byte numScroll=0;
		// While choosing, the arrows move outward by the shock offset to show the amount can be
		// changed.
		if(state==State_ChooseItem){					
			numScroll=SceneCanvas.self.shock;
		}
		Tools.drawClipImg(g,MyTools.array,MyTools.array.getWidth()/2,MyTools.array.getHeight(),0,moneyX_6-numScroll, moneyY_1 + (moneyImg.getHeight() - Tools.FONT_ROW_SPACE)/2, 24, 0);
		Tools.drawClipImg(g,MyTools.array,MyTools.array.getWidth()/2,MyTools.array.getHeight(),1,moneyX_7+numScroll, moneyY_1 + (moneyImg.getHeight() - Tools.FONT_ROW_SPACE)/2, 20, 0);
		drawAdvancedRect(g, x+8, moneyY_5, w-16, new int[]{1,2});
	}
	// The text box is rebuilt only after something cleared it, so clearData calls elsewhere decide
	// when the description changes.
	if(menuPan.st==null || menuPan.st.noData()){
		if(bottonIndex>=Buy_Function && bottonIndex<=Buy_Equip){
			menuPan.st=new ScrollText(x+4, conStringY,w-8,conStringH,hei(5),(byte)2, (byte)1);
			if(state==State_ChooseItem){
				short index=getSmsListNumberIndex(menuPan.getSelectedItemNum());
				// Index is -1 for empty grid cells, leaving only a blank box.
				if(index>=0){
					String actName= menuPan.getSelectedItemName();
					if(menuPan.getSelectedItemNum()==buyMultipleNum){	
						// The multiple function shows the current multiple next to its name.
						actName+="(当前"+multiple+"倍)";
					}
					menuPan.st.addString(actName,20,16777215);
					if(listPrice[index][0]==4){
						menuPan.st.addString("价格：信息费"+listPrice[index][1]+"元",20,15269165);
					}else if(listPrice[index][0]==1){
						menuPan.st.addString("价格："+listPrice[index][1]+"元宝",20,15269165);
					}else if(listPrice[index][0]==Buy_GameMoney){
						menuPan.st.addString("价格："+listPrice[index][1]+"两",20,15269165);
					}
					menuPan.st.addString(listNote[index],20,16777215);
				}
			}
		}else if(bottonIndex==Buy_Treasure){				
			short index=getSmsListNumberIndex(buyTranNum);
			menuPan.st=new ScrollText(x+bor,y+bor,w-bor*2,h-bor*2,hei(5),(byte)1, (byte)1);
			menuPan.st.addString("价格：信息费"+listPrice[index][1]+"元",20,15269165);
			// Example: a price of 2 shows 10 treasure.
			menuPan.st.addString("购买后您将获得元宝"+(listPrice[index][1]*tranmonScale)+"个",20,16777215);
			menuPan.st.addString("是否购买元宝？",20,16777215);
		}else if(bottonIndex==Buy_GameMoney){
			menuPan.st=new ScrollText(x+8,moneyY_4, w-16, conS_H,hei(5),(byte)2, (byte)1);
			if(state==State_BusinessCity){
				menuPan.st.addString("按“确认键”开始选择兑换数量。",20,16777215);
			}else if(state==State_ChooseItem){
				menuPan.st.addString("兑换比例：",20,16777215);
				menuPan.st.addString("1元宝=1000银两",20,16777215);
			}
		}else if(bottonIndex==Buy_Select){				
			menuPan.st=new ScrollText(x+bor,y+bor,w-bor*2,h-bor*2,hei(5),(byte)1, (byte)1);
			menuPan.st.addString("您当前已消费"+payedTotal+"元",20,16777215);
		}
	}
	menuPan.st.paint(g);
}
/**
 * Adds each list row whose type matches the tab; claimed gifts and owned functions get a different
 * colour.
 */
private void initSmsPan(){
	for(byte i=0;listNum!=null && i<listNum.length;i++){
		short index=getSmsListNumberIndex(listNum[i]);
		if(index>=0 && bottonIndex==listType[index]){
			int color=16315630;
			if(bottonIndex==Buy_Gift && Tools.intArrContain(freeGift,listNum[index]))	{ color=15269165;}
			if(bottonIndex==Buy_Function && Tools.intArrContain(alreadyBuySms,listNum[index]))			{ color=15269165; }
			menuPan.addItem(listName[index],listIcon[index],listNum[index],1,color);
		}
	}
	// fill the grid with empty cells
	if(bottonIndex==Buy_Goods || bottonIndex==Buy_Equip){
		// Example with 4 per row, 3 rows and 5 items: usedRows 2, lastRowEmpty 3, addCount 1*4+3 =
		// 7, filling 12 cells.
		int usedRows=menuPan.getSize()/menuPan.lines+1;
		int lastRowEmpty=menuPan.lines-menuPan.getSize()%menuPan.lines;
		int addCount;
		if(usedRows<menuPan.rows){
			addCount=(menuPan.rows-usedRows)*menuPan.lines+lastRowEmpty;
		}else{
			addCount=lastRowEmpty;
		}
		DebugCenter.println("当前占用行数 : "+usedRows);
		DebugCenter.println("最后一行空缺数量 : "+lastRowEmpty);
		DebugCenter.println("需要添加的数量 : "+addCount);
		menuPan.addNullImgItem(addCount,16315630);
	}
	// Index is reset after the items are in place so selection starts on the filled list.
	menuPan.initIndex();
	}
/**
 * Drops the panel, resumes NPC walking and returns to the scene with gameState 0.
 */
private void closeForBusiness(){
	SceneCanvas.self.game.smsPan=null;
	SceneCanvas.self.game.startAllNpcAutoWalk();
	SceneCanvas.self.game.returnScene();
	SceneCanvas.self.game.gameState=0;
	if(Config.isClearPool)
		Pool.clearAll();
}
private void closeForExternal(){
	SceneCanvas.self.game.openExternal=false;
	SceneCanvas.self.game.smsPan=null;
	// 7 answers with an event message, whose close moves the script on
	if(byEvent && inBuyNum!=buyCopyRightNum){ SceneCanvas.self.game.eventManager.nextScript(0, 136); }
}
/**
 * Linear search that keeps the last matching index; -1 when num is not above 0, data is not loaded
 * or nothing matches.
 */
public static short getSmsItemNumberIndex(short num){
	short index=-1;
	for(int i=0;num>0 && smsNum!=null &&  i<smsNum.length;i++){
		if(smsNum[i]==num){ index=(short)i;}
	}
	return index;
}
private short getSmsListNumberIndex(int num){
	short index=-1;
	for(int i=0;num>0 && listNum!=null && i<listNum.length;i++){
		if(listNum[i]==num){ index=(short)i;}
	}
	return index;
}
/**
 * Reads the lines between "smsitem:" and "end"; tab columns are number, name, comma-separated icon
 * bytes and note.
 */
public static void readSmsItemData(){
	if(smsNum==null){
		String filePath="/bin/smsitem.txt";
		String fileStr=Tools.readUTFFile(filePath);
		String[] prefix={"smsitem:","end"};
		String[][]info=Tools.getStrLineArrEx2(fileStr,prefix[0],prefix[1],null,"\t");
		for(byte i=0;info!=null && i<info.length;i++){
			smsNum		=Tools.addToByteArr(smsNum,Tools.str2byte(info[i][0]));
			smsName		=Tools.addToStrArr(smsName,info[i][1]);
			smsIcon		=Tools.addToByteArr2(smsIcon,Tools.splitStrToByteArr(info[i][2],","));
			smsNote		=Tools.addToStrArr(smsNote,info[i][3]);
		}
	}}
/**
 * Tab columns are number, name, icon, type, "kind,value" price, "|"-separated reward groups of
 * comma values, and note.
 */
private void readSmsListData(){			
	if(listNum==null){
		String filePath="/bin/smslist.txt";
		String prefix[]={"smslist:","end"};
		String[][] info=Tools.getStrLineArrEx2(Tools.readUTFFile(filePath),prefix[0],prefix[1],null,"\t");
		// listHave is indexed by row, so it is sized up front; the other arrays grow by append.
		listHave		=new short[info.length][][];
		for(byte i=0;info!=null && i<info.length;i++){
			listNum=Tools.addToShortArr(listNum,		Tools.str2short(info[i][0]));
			listName=Tools.addToStrArr(listName,	info[i][1]);
			listIcon		=Tools.addToByteArr2(listIcon,	Tools.splitStrToByteArr(info[i][2],","));
			listType=Tools.addToByteArr(listType,	Tools.str2byte(info[i][3]));
			listPrice=Tools.addToShortArr2(listPrice,Tools.splitStrToShortArr(info[i][4],","));
			listHave[i]=Tools.splitStrToShortArr2(info[i][5],"|",",");			
			listNote=Tools.addToStrArr(listNote,	info[i][6]);
		}
	}}
/**
 * Reads int paid total, short count, that many shorts, byte multiple, int treasure, the exact
 * order savePayData writes; a missing record keeps the defaults.
 */
public static void loadPayData(){
	byte[]data= Recode.readDataFromRms(smssave);
	if(data!=null){
		ByteArrayInputStream bais=new ByteArrayInputStream(data);
		DataInputStream dis=new DataInputStream(bais);
		try{
			payedTotal	=dis.readInt();	
			short amo		=dis.readShort();
			if(amo>0){
				alreadyBuySms=new short[amo];
				for(byte i=0;i<amo;i++){
					alreadyBuySms[i]=dis.readShort();
				}
			}
			multiple	=dis.readByte();
			treasure	=dis.readInt();
		}catch(Exception e){e.printStackTrace();}
	}}
/**
 * Takes treasure and writes both the pay record and the auto save so the exchange survives a
 * restart.
 */
private void updTreasure(int curr){
	treasure=treasure-curr;
	savePayData();
	Recode.saveToAutoRecode();
}
/**
 * Layout must match loadPayData; an empty owned list is written as count 0 with no entries.
 */
public static void savePayData(){
	ByteArrayOutputStream baos=new ByteArrayOutputStream();
	DataOutputStream dos=new DataOutputStream(baos);
	try{
		dos.writeInt(payedTotal);
		int amo=0;
		if(alreadyBuySms!=null){ amo=alreadyBuySms.length;}					
		dos.writeShort(amo);
		if(amo>0){
			for(byte i=0;i<amo;i++){
				dos.writeShort(alreadyBuySms[i]);
			}
		}
		dos.writeByte(multiple);
		dos.writeInt(treasure);
		byte[]data=baos.toByteArray();
		Recode.writeDataToRms(smssave, data);
	}catch(Exception e){e.printStackTrace();}
}
private void drawBotton(Graphics g,int x,int y,int w,int h,byte space){
	for(byte i=0;i<bottonStrArr.length;i++){
		boolean isAction		=false;
		int tmpX	=x;
		// The selected button is drawn 3 pixels further left; buttons stack at steps of h+space.
		if(i==bottonIndex)	{ isAction=true;	tmpX=x-3; }
		bigBotton(g, bottonStrArr[i], tmpX, y+(h+space)*i, w, h, isAction);
	}}
// bag slots needed per kind: item, equip, material, sms item
private byte[]getNeedQzone(short num){		
	byte[]amo=new byte[4];
	short index=getSmsListNumberIndex(num);
	// Items, materials and sms items need a slot only when none is held yet; each equipment always
	// needs one.
	for(short i=0;i<listHave[index].length;i++){
		if(listHave[index][i][0]==1 && Item.getItemCount(listHave[index][i][1])<=0)	{ amo[0]++; }
		else if(listHave[index][i][0]==2)																{ amo[1]++; }
		else if(listHave[index][i][0]==3 && Mat.getMatCount(listHave[index][i][1])<=0)	{ amo[2]++; }
		else if(listHave[index][i][0]==4 && SmsItem.getSmsCount(listHave[index][i][1])<=0)			{ amo[3]++; }
	}
	return amo;
}
public static boolean checkSmsBuyState(int num){		
	return Tools.intArrContain(alreadyBuySms, num);
}
/**
 * Takes the price by kind or marks the gift claimed, then hands out rewards; it saves only when
 * addGoods returns text, as the kind 5 path saves through sendSuccess.
 */
public void business(){							
	short index=getSmsListNumberIndex(menuPan.getSelectedItemNum());
	String textArr="";			
	if(listPrice[index][0]==1 || listPrice[index][0]==Buy_GameMoney){
		if(listPrice[index][0]==1)		{ treasure-=listPrice[index][1]; }
		else if(listPrice[index][0]==Buy_GameMoney)	{money-=listPrice[index][1]; }
		textArr="购买成功！";
	}else if(listPrice[index][0]==2 || listPrice[index][0]==3){					
		freeGift=Tools.addToShortArr(freeGift, menuPan.getSelectedItemNum());
		textArr="恭喜您，领取成功！";
	}
	String result=addGoods();
	MyTools.panClearItem(menuPan);
	if(result!=null && !result.equals("")){
		savePayData();
		Recode.saveToAutoRecode();
		result=textArr+result;
		SceneCanvas.self.showInfoMeg(result+"已为您保存到自动档！");
	}
}
/**
 * Builds text such as "获得：A x2，B！", with commas between rewards and a final mark; a kind 5 entry
 * stops the loop and returns null.
 */
private String addGoods(){
	short index=getSmsListNumberIndex(menuPan.getSelectedItemNum());
	short index_1;
	StringBuffer sb = new StringBuffer();
	sb.append("获得：");
	for(byte i=0;i<listHave[index].length;i++){
		if(listHave[index][i][0]==1){					
			Item.addItem(listHave[index][i][1],listHave[index][i][2]);
			index_1=Item.getItemNumberIndex(listHave[index][i][1]);
			sb.append(Item.itemName[index_1]+"x"+listHave[index][i][2]);
		}else if(listHave[index][i][0]==2){			
			Equip.addEquipToBag(listHave[index][i][1]);
			index_1=Equip.getEqNumberIndex(listHave[index][i][1]);
			sb.append(Equip.eqNameArr[index_1]);
		}else if(listHave[index][i][0]==3){			
			Mat.addMat(listHave[index][i][1],listHave[index][i][2]);
			index_1=Mat.getMatNumberIndex(listHave[index][i][1]);
			sb.append(Mat.matNames[index_1]+"x"+listHave[index][i][2]);
		}else if(listHave[index][i][0]==4){			
			SmsItem.addSmsItem(listHave[index][i][1],listHave[index][i][2]);
			index_1=getSmsItemNumberIndex(listHave[index][i][1]);
			sb.append(smsName[index_1]+"x"+listHave[index][i][2]);
		}else if(listHave[index][i][0]==Buy_GameMoney){		
			inBuyNum=menuPan.getSelectedItemNum();
			Team.money-=listPrice[index][1];
			sendSuccess();
			return null;
		}if(i<listHave[index].length-1) {sb.append("，");}else{sb.append("！");}
	}
	return sb.toString();
}
/**
 * Example: "abc。" with price 2 becomes "abc，价格2元"; text ending in ！, ？ or ， is kept as is and any
 * other ending gets a comma.
 */
public static String updateSendStr(String str,int price){
	StringBuffer sb=new StringBuffer();
	if(str.charAt(str.length()-1)=='！' ||str.charAt(str.length()-1)=='？' ||
			str.charAt(str.length()-1)=='，' ){
			sb.append(str);
	}else if(str.charAt(str.length()-1)=='。'){
		sb.append(str.substring(0,str.length()-1));
		sb.append("，");
	}else{
		sb.append(str);
		sb.append("，");
	}
	sb.append("价格"+price+"元");
	return sb.toString();
}

public void chargeResult(int resultCode, String resultMsg) {
	// Result code 0 counts as paid; sendSuccess then writes payedTotal through savePayData.
	if(resultCode==0){																	
		payedTotal+=curprice;
		sendSuccess();
	}else{
		sendFail();
	}}
public void saveBuyInfo(String infoDes) {}
/**
 * Claimed gifts go into the game save as a short count and that many shorts.
 */
public static void save(DataOutputStream dos){
	try{
		if(freeGift!=null){
			dos.writeShort(freeGift.length);
			for(short i=0;i<freeGift.length;i++){
				dos.writeShort(freeGift[i]);
			}
		}else{
			dos.writeShort(0);
		}
	}catch(Exception e){e.printStackTrace();}
}
public static void load(DataInputStream dis){
	try{
		short amo=dis.readShort();
		// A count of 0 leaves freeGift as it was before the load.
		if(amo>0)
		{
			freeGift=new short[amo];
			for(short i=0;i<freeGift.length;i++){
				freeGift[i]=dis.readShort();
			}
		}
	}catch(Exception e){e.printStackTrace();}
}
/**
 * Jumps to the treasure tab and clears the text so it is rebuilt for that tab.
 */
public void changeBuyTreasure(){ 
	state=State_BusinessCity;
	bottonIndex=Buy_Treasure;
	menuPan.st.clearData(); 
}
// each function has its own pay code, SMS count and confirmation text
public void send(int index){
	inBuyNum	=index;
	int selItemNum=index;		
	int count	=0;
	short cou		=getSmsListNumberIndex(selItemNum);
	String payCode=null;
	String contentMsg=null;
	// Kept so chargeResult and sendSuccess can use the price after the callback.
	curprice = listPrice[cou][1];			
	String nameMsg	=listNote[cou];		
	short listContent = listHave[cou][0][1];
	String listNameStr	= Tools.getNumberLength(listContent)==1?"0":"";		
	listNameStr+=listContent;
	String selectedNumStr=(Tools.getNumberLength(selItemNum)==1?"0":"")+selItemNum;
	if(selItemNum==buyCopyRightNum){				
		count		=4;
		payCode		="PAY_CODE_COPYRIGHT";
		contentMsg	="新的旅程，“天命”李凌昊即将出世，是否为李凌昊的天命之相进行祈福？作为回赠，您将会获得三千两。本次购买需支付信息费4元，需发送1条短信，4元/条（不含通信费），是否购买？已成功发送0条，还需发送1条";
	}else if(selItemNum==buyFlyNum){
		count	=2;
		payCode		="PAY_CODE_FLY";
		contentMsg	="购买后可骑上超炫白云雕，遨游天地。骑乘时不再受地面限制，并不遇敌。本次购买需支付信息费2元，需发送1条短信，2元/条（不含通信费），是否该买？已成功发送0条，还需发送1条";
	}else if(selItemNum==buyMultipleNum){
		count	=2;
		payCode		="PAY_CODE_MULTIPLE";
		contentMsg	="购买后将提升您在战斗中的经验、金钱倍率，最高可以购买到4倍。本次购买需支付信息费2元，需发送1条短信，2元/条（不含通信费），是否购买？已成功发送0条，还需发送1条";
	}else if(selItemNum==buyLvLimitNum){
		count	=2;
		payCode		="PAY_CODE_LVLIMIT";
		contentMsg	="已达50级上限，未开启“等级上限”功能将无法再提升等级，开启此功能后，将取消此上限。本次购买需支付信息费2元，需发送1条短信，2元/条（不含通信费），是否购买？已成功发送0条，还需发送1条";
	}else if(selItemNum==buyRevive){
		count	=2;
		payCode		="PAY_CODE_REVIVE";
		contentMsg	="您的角色都已重伤无力再战，是否立刻恢复全体人物？本次购买需支付信息费2元，需发送1条短信，2元/条（不含通信费），是否购买？已成功发送0条，还需发送1条";
	}else if(selItemNum==buyKillNum){
		count	=2;
		payCode		="PAY_CODE_KILL";
		contentMsg	="天命之所依归，是否使用天命之相引动天象异变，轰杀敌人？本次购买需支付信息费2元，需发送1条短信，2元/条（不含通信费），是否购买？已成功发送0条，还需发送1条";
	}else if(selItemNum==buyTranNum){
		count	=2;
		payCode		="PAY_CODE_TREASURE";
		contentMsg	="购买后您可以获得十元宝。本次购买需支付信息费2元，需发送1条短信，2元/条（不含通信费），是否购买？已成功发送0条，还需发送1条";
	}else{
		count		=curprice;
		payCode		="PAY_CODE_"+selectedNumStr;
		contentMsg	=updateSendStr(nameMsg,curprice);
	}
	DianXinPay.payDianXin(payCode,count,contentMsg, this);
}
public void sendFail(){

	short cou=getSmsListNumberIndex(inBuyNum);
	String nameMsg=listName[cou];	
	// Shop purchases return to the tab column; any other number tells its caller and closes the
	// external panel.
	if(Tools.intArrContain(businessNum, inBuyNum)){			
		SceneCanvas.self.showInfoMeg("购买“"+nameMsg+"”功能失败！");			
		state=State_BusinessCity;										
	}else{																	
		if(inBuyNum==buyLvLimitNum	|| inBuyNum==buyOpenBoxNum){
			SceneCanvas.self.showInfoMeg("购买“"+nameMsg+"”功能失败！");
		}else if(inBuyNum==buyRevive){					
			SceneCanvas.self.game.battle.useSmsRevive(false);
		}else if(inBuyNum==buyCopyRightNum){
			SceneCanvas.self.showEventMeg("激活正版失败！");
		}
		closeForExternal();			
	}}
public void sendSuccess(){
	boolean saveState=false;
	short cou=getSmsListNumberIndex(inBuyNum);
	String nameMsg=listName[cou];	
	if(Tools.intArrContain(businessNum, inBuyNum)){
		if(inBuyNum==buyTranNum){		
			// Example: curprice 2 adds 10 treasure.
			treasure+=(curprice*tranmonScale);
			SceneCanvas.self.showInfoMeg("您已成功购买“元宝"+(int)(curprice*tranmonScale)+"个”，元宝在所有存档通用，游戏已保存到自动档！");
		}else{										
			if(inBuyNum==buyMultipleNum){	
				// Example: multiple 3 becomes 4, reaches maxMultiple and marks number 2 as owned.
				multiple++;
				if(multiple>=maxMultiple)
					alreadyBuySms=Tools.addToShortArr(alreadyBuySms, inBuyNum);	
				SceneCanvas.self.showInfoMeg("您已成功购买“"+nameMsg+"”功能，当前加倍功能为"+multiple+"倍，此功能所有存档通用，游戏已保存到自动档！");
			}else{
				alreadyBuySms=Tools.addToShortArr(alreadyBuySms, inBuyNum);	
				SceneCanvas.self.showInfoMeg("您已成功购买“"+nameMsg+"”功能，此功能所有存档通用，游戏已保存到自动档！");
			}
			MyTools.panClearItem(menuPan);
		}
		savePayData();
		state=State_BusinessCity;										
	}else{ 													
		if(inBuyNum==buyLvLimitNum){					
			saveState		=true;
			alreadyBuySms=Tools.addToShortArr(alreadyBuySms, inBuyNum);
			((System_Pro)SceneCanvas.self.game.systemPan.ui).keypressed(Key.LEFT_SOFT);
			SceneCanvas.self.showInfoMeg("您已成功购买“"+nameMsg+"”功能，此功能所有存档通用，游戏已保存到自动档！");
		}else if(inBuyNum==buyRevive){	
			SceneCanvas.self.game.battle.useSmsRevive(true);
		}else if(inBuyNum==buyOpenBoxNum){	
			saveState=true;									
			alreadyBuySms=Tools.addToShortArr(alreadyBuySms, inBuyNum);
			SceneCanvas.self.showInfoMeg("您已成功购买“"+nameMsg+"”功能，此功能所有存档通用，游戏已保存到自动档！");
		}
		else if(inBuyNum==buyKillNum){
			SceneCanvas.self.game.battle.useKillSms();
		}
		else if(inBuyNum==buyCopyRightNum){
			saveState		=true;
			alreadyBuySms=Tools.addToShortArr(alreadyBuySms, inBuyNum);
			money+=3000;
			SceneCanvas.self.showEventMeg("您已成功激活正版游戏，并附赠您3000银两，游戏已保存到自动档！");
		}
		// Only lasting unlocks write the auto save; the pay record is written for every external
		// purchase.
		if(saveState){ Recode.saveToAutoRecode();}					
		savePayData();
		closeForExternal();								
	}}
}
