/*
 * Runs a shop screen where the player buys items, equipment or materials from a numbered shop and
 * sells goods from the bag. A `state` value moves through five steps: shop button, shop grid, bag
 * button, bag category column and bag grid. `keypressed` drives those changes, and `paint` draws
 * both panels, filling each ScrollPan lazily whenever it is empty. Shop stock comes from
 * /bin/shop.txt, parsed into static tables keyed by shop number, and `tradeType` picks which table
 * and price arrays apply. A quantity dialog capped by `checkCanAdd` feeds `business`, which
 * updates money and the bag and then rebuilds the bag panel.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Shop extends UI{
	
	/**
	 * Picks the stock table, price array and lookup used for buying; `tradeType` and `shopNum` are
	 * public and never assigned in this class, so the opener must set both before the first paint,
	 * since `drawShop` builds the stock list from them.
	 */
	public static final byte TRADE_BUYITEM = 1; 
	public static final byte TRADE_BUYEQUIP = 2;
	public static final byte TRADE_BUYMAT = 3;
	public byte tradeType;
	
	/**
	 * The numeric order of these states matters: the button drawing tests `<= CHOOSE_SHOPLIST` for
	 * the shop side and `>= CHOOSE_GOODS` for the bag side.
	 */
	private final byte CHOOSE_SHOP = 1;
	private final byte CHOOSE_SHOPLIST = 2;
	private final byte CHOOSE_GOODS = 3;
	private final byte CHOOSE_GOODSPAN = 4;
	private final byte CHOOSE_GOODSLIST = 5;

	private Image titleWord;
	public byte shopNum;		// 商店的编号
	public String title;
	/**
	 * Index into `goodsTopList` (0 items, 1 equipment, 2 materials); it decides what
	 * `initGoodsPans` loads and which sell path `business` takes.
	 */
	private byte choosePanIndex;
	private String[] goodsTopList;
	
	private byte shRows;
	private byte shY;			// 商店格子y
	private short shH;			// 商店格子高度
	private short snH;			// 商店简介高度
	private short snY;			// 商店简介y
	private byte shbgY;			// 商店背景y
	private short shbgH;		// 商店背景高度
	
	private short boY;		// 按钮y
	private byte boH;		// 按钮高
	private short goSpace;  // 包裹的间距
	private short goMoney;  // 包裹中的金额
	
	private byte boX;		// 按钮x
	private byte boW;		// 按钮宽
	private short bgX;		// 背景x
	private short bgW;		// 背景宽
	
	/**
	 * Static, so every Shop shares these tables; in each row, [0] holds the shop number list,
	 * whose first value is the lookup key, and [1] holds the goods numbers sold there.
	 */
	private static short[][][] allItemShopData;		// 所有的道具商店数据
	private static short[][][] allEquipShopData;	// 所有的装备商店数据
	private static short[][][] allMatShopData;		// 所有的材料商店数据
	
	private ScrollPan shopPans;		// 商店中出售的物品
	private ScrollPan goodsPans;		// 包中的物品
	
	private byte state;	// 当前操作的状态
	
	public Shop(){
		if(Config.isClearPool){
			Pool.clearAll();
		}
		
		// 初始化变量
		this.titleWord = MyTools.loadImage(this.titleWord, "/sys/uitoptitle08.png");
		readShopData();
		this.goodsTopList = new String[]{"道具", "装备", "材料"};
		
		// Layout: each shop row is 20 px high, so 3 rows give shH 60; shbgH spans the grid, the
		// note, two gaps of spHei(4)+6 and a hei(4) bottom margin.
		this.shRows = (byte)hei(2);
		this.shY = (byte)(T_H + this.spHei(6) + 6 + this.spHei(4));
		this.shH = (short)(this.shRows * 20);
		this.snH = (short)hei(45);
		this.snY = (short)(this.shY + this.shH + 6 + this.spHei(4));
		this.shbgY = (byte)(T_H + this.spHei(6));
		this.shbgH = (short)(this.shH + this.snH + (this.spHei(4) + 6) * 2 + (hei(4)));
		
		this.boY = (short)(this.shbgY + hei(4));
		this.boH = (byte)UI.heiReal(24, Tools.FONT_ROW_SPACE);
		// Vertical offset of the bag panel from the shop panel: the shop panel height plus half
		// the screen height left after the shop panel, the bottom bar `B_H` and the taller bag
		// panel (`shbgH + moneyH_1`). Every bag element is drawn at its shop counterpart's y plus
		// this offset.
		this.goSpace = (short)(this.shbgH + (SceneCanvas.self.height - (this.shbgY + this.shbgH) - B_H - (this.shbgH + moneyH_1)) / 2);
		// Places the money bar just below the bag note, which sits at `snY + goSpace`.
		this.goMoney = (short)(this.snY + this.goSpace + this.snH + this.spHei(3));
		
		this.boX = (byte)wid(7);
		this.boW = (byte)botRealW(56, Tools.FONT_W * 2);
		// The background starts 5 px inside the button column, so buttons overlap its edge; `bgW`
		// then runs to the right, leaving a margin equal to `boX`.
		this.bgX = (short)(this.boX + this.boW - 5);
		this.bgW = (short)(SceneCanvas.self.width - this.bgX - this.boX);
		
		this.state = CHOOSE_SHOP;
	}
	
	// 可交易的最大数量
	private int checkCanAdd(){
		short temp = 0;
		if(state == CHOOSE_SHOPLIST){
			// 钱最多能买多少个
			temp = 0;
			short maxByNull = 0;		// 空间允许添加多少个
			short maxByMoney = 0;		// 钱允许购买多少个
			if(this.tradeType == TRADE_BUYITEM){
				// 买道具
				temp = Item.getItemNumberIndex(this.shopPans.getSelectedItemNum());
				maxByMoney = (short)(money / Item.itemBuyPrice[temp]);
				// maxByNull is 0 only when the bag does not hold this number yet and `curBoxSum`
				// is at most `Item.getItemSum()`; otherwise it is set to maxByMoney+1 so money
				// becomes the limit. Example: money 100, price 30 gives maxByMoney 3; if the item
				// is already held, maxByNull is 4, so the result is 3.
				maxByNull = (short)(!haveGoods((byte)0, this.shopPans.getSelectedItemNum()) && 
						curBoxSum <= Item.getItemSum() ?
					0 : maxByMoney + 1);
			}else if(this.tradeType == TRADE_BUYEQUIP){
			
				// 买装备
				temp = Equip.getEqNumberIndex(this.shopPans.getSelectedItemNum());
				maxByMoney = (short)(money / Equip.eqBuyPriceArr[temp]);
				// Each equipment piece needs its own cell, so the space limit is `curBoxSum` minus
				// `Equip.getEquipSum()`.
				maxByNull = (short)(curBoxSum - Equip.getEquipSum());
			}else if(this.tradeType == TRADE_BUYMAT){
				// 买材料
				temp = Mat.getMatNumberIndex(this.shopPans.getSelectedItemNum());
				maxByMoney = (short)(money / Mat.matBuyPrice[temp]);
				maxByNull = (short)(!haveGoods((byte)2, this.shopPans.getSelectedItemNum()) && 
						curBoxSum <= Mat.getMatSum() ? 
					0 : maxByMoney + 1);
			}
			
			DebugCenter.println("银两可购买的最大数量 : " + maxByMoney);
			DebugCenter.println("空间可购买的最大数量 : " + maxByNull);
			
			// Takes the smaller of the two limits; on a tie both values are equal.
			temp = (maxByMoney >= maxByNull) ? maxByNull : maxByMoney;
		}else if(state == CHOOSE_GOODSLIST){
			// 包中能出售的物品数量
			if(this.choosePanIndex == 0){
				// 道具
				temp = Item.getItemCount(this.goodsPans.getSelectedItemNum());
			}else if(this.choosePanIndex == 2){
				// 材料
				temp = Mat.getMatCount(this.goodsPans.getSelectedItemNum());
			}
			
			DebugCenter.println("当前选中物品数量 : " + temp);
		}
		return temp;
	}
	
	/**
	 * Detaches this shop from the game, restarts NPC auto walking and returns to the scene. It
	 * always returns true, so the callers' `nextScript` calls always run.
	 */
	private boolean close(){
		SceneCanvas.self.game.shop = null;
		SceneCanvas.self.game.startAllNpcAutoWalk();
		SceneCanvas.self.game.returnScene();
		if(Config.isClearPool){
			Pool.clearAll();
		}
		return true;
	}
	
	private void drawBotton_shop(Graphics g, int x, int y, int w, int h){
		// The active side is drawn at x; the inactive one is shifted right by 5 px.
		bigBotton(g, "商店", x + (this.state <= CHOOSE_SHOPLIST ? 0 : 5), y, w, h, this.state <= CHOOSE_SHOPLIST);
	}
	
	private void drawBotton_goods(Graphics g, int x, int y, int w, int h){
		bigBotton(g, "包裹", x + (this.state >= CHOOSE_GOODS ? 0 : 5), y, w, h, this.state >= CHOOSE_GOODS);
		// Category buttons are 4/5 of the button width and right-aligned; for example, w 50 gives
		// listW 40 and shifts x by 10. They are stacked under the bag button at steps of
		// spHei(2)+h.
		int listW = (w * 4 / 5);
		x = x + (w - listW);
		for(byte i = 0; this.goodsTopList != null && i < this.goodsTopList.length; i++){
			// The chosen category is highlighted only once focus has entered the category column
			// or the bag grid.
			if(this.state >= CHOOSE_GOODSPAN && i == this.choosePanIndex){
				// 当前选中的类别
				bigBotton(g, this.goodsTopList[i], x, y + (this.spHei(2) + h) * (i + 1), listW, h, true);
			}else{
				bigBotton(g, this.goodsTopList[i], x + 5, y + (this.spHei(2) + h) * (i + 1), listW, h, false);
			}
		}
	}
	
	private void drawShop(Graphics g, int x, int y, int w, byte rows){
		// The pan is created once and refilled whenever it has no data, such as after its items
		// are cleared.
		if(this.shopPans == null || this.shopPans.noData()){
			if(this.shopPans == null){
				this.shopPans = new ScrollPan(x + 15, y, rows, wid(6), 8, 16, true);
				this.shopPans.setBgRect(2);
				this.shopPans.showListBg = false;
			}
			
			initShopPan();
		}
		this.shopPans.setSelectState(this.state == CHOOSE_SHOPLIST);
		this.shopPans.paint(g);
	}
	
	private void drawShopNote(Graphics g, int x, int y, int w, int h){
		StringBuffer sb = new StringBuffer();
		int index = 0;
		// The text is built as '|'-separated lines: name, price, then description. It is built
		// only while the shop grid has focus and a real (positive-numbered) cell is selected, so
		// empty padding cells show nothing.
		if(this.state == CHOOSE_SHOPLIST && this.shopPans.getSelectedItemNum() > 0){
			sb.append(this.shopPans.getSelectedItemName() + "|");
			if(this.tradeType == TRADE_BUYITEM){
				index = Item.getItemNumberIndex(this.shopPans.getSelectedItemNum());
				if(index >= 0){
					sb.append("售价：" + (int)Item.itemBuyPrice[index] + "两|");
					sb.append(Item.getItemFunctionNote(this.shopPans.getSelectedItemNum(), true, true));
				}
			}else if(this.tradeType == TRADE_BUYEQUIP){
				index = Equip.getEqNumberIndex(this.shopPans.getSelectedItemNum());
				if(index >= 0){
					sb.append("售价：" + Equip.eqBuyPriceArr[index] + "两|");
					sb.append(Equip.getEqTypeInfo(index));
				}
			}else if(this.tradeType == TRADE_BUYMAT){
				index = Mat.getMatNumberIndex(this.shopPans.getSelectedItemNum());
				if(index >= 0){
					sb.append("售价：" + (int)Mat.matBuyPrice[index] + "两|");
					sb.append(Mat.matNotes[index]);
				}
			}
		}
		
		MyTools.fillRoundRectForTran(g, x + 12, y, w - 24, h, 9534027, 50);
		
		// The ScrollText is filled only when it holds no data, so the built text is used only
		// until `st` has content; an empty buffer leaves it blank.
		if(this.shopPans.st == null || this.shopPans.st.noData()){
			if(this.shopPans.st == null){
				this.shopPans.st = new ScrollText(x + 12, y, w - 24, h, 3, (byte)2, (byte)1);
			}
			
			if(sb.length() != 0){
				this.shopPans.st.addStrClip(sb.toString(), "|", 20, 16777215);
			}
		}
		this.shopPans.st.paint(g);
	}
	
	private void drawGoods(Graphics g, int x, int y, int w, byte rows){
		// Same lazy create-and-refill as `drawShop`; the bag panel is refilled after
		// `panClearItem` runs in `business` or on a category change.
		if(this.goodsPans == null || this.goodsPans.noData()){
			if(this.goodsPans == null){
				this.goodsPans = new ScrollPan(x + 15, y, rows, wid(6), 8, 16, true);
			}
			
			initGoodsPans();
		}
		this.goodsPans.setSelectState(this.state == CHOOSE_GOODSLIST);
		this.goodsPans.paint(g);
	}
	
	private void drawGoodsNote(Graphics g, int x, int y, int w, int h){
		StringBuffer sb = new StringBuffer();
		int index = 0;
		int c = -1;
		if(this.state == CHOOSE_GOODSLIST && this.goodsPans.getSelectedItemNum() > 0){
			if(this.choosePanIndex == 0){
				// 道具
				sb.append(this.goodsPans.getSelectedItemName() + "x" + this.goodsPans.getSelectedItemCount() + "|");
				index = Item.getItemNumberIndex(this.goodsPans.getSelectedItemNum());
				if(index >= 0){
					sb.append("出售单价：" + (int)Item.itemSellPrice[index] + "两|");
					sb.append(Item.getItemFunctionNote(this.goodsPans.getSelectedItemNum(), true, true));
				}
			}else if(this.choosePanIndex == 1){
				// 装备
				sb.append(this.goodsPans.getSelectedItemName() + "|");
				index = Equip.getEqNumberIndex(this.goodsPans.getSelectedItemNum());
				if(index >= 0){
					// 包中对应的位置
					for(int i = 0; teamsEquipsBag != null && teamsEquipsBag[Equip.eqPosArr[index]] != null && i < teamsEquipsBag[Equip.eqPosArr[index]].length; i++){
						if(teamsEquipsBag[Equip.eqPosArr[index]][i] != null && teamsEquipsBag[Equip.eqPosArr[index]][i].id == this.goodsPans.getSelectedItemId()){
							c = i;
							break;
						}
					}
					
					sb.append("出售单价：" + Equip.eqSellPriceArr[index] + "两|");
					sb.append(this.teamsEquipsBag[Equip.eqPosArr[index]][c].getEqInfo(null));
				}
			}else if(this.choosePanIndex == 2){
				// 材料
				sb.append(this.goodsPans.getSelectedItemName() + "x" + this.goodsPans.getSelectedItemCount() + "|");
				index = Mat.getMatNumberIndex(this.goodsPans.getSelectedItemNum());
				if(index >= 0){
					sb.append("出售单价：" + (int)Mat.matSellPrice[index] + "两|");
					sb.append(Mat.matNotes[index]);
				}
			}
		}
		
		if(this.goodsPans.st == null || this.goodsPans.st.noData()){
			if(this.goodsPans.st == null){
				this.goodsPans.st = new ScrollText(x + 12, y, w - 24, h, 3, (byte)2, (byte)1);
			}
			
			if(sb.length() != 0){
				this.goodsPans.st.addStrClip(sb.toString(), "|", 20, 16777215);
			}
		}
		this.goodsPans.st.paint(g);
	}
	
	public void business(){
		int total = 0;
		if(this.state == CHOOSE_SHOPLIST){
			// 购买
			if(this.tradeType == TRADE_BUYITEM){
				// 道具
				int index = Item.getItemNumberIndex(this.shopPans.getSelectedItemNum());
				// Buying charges unit price times `MyTools.count`, the quantity picked in the
				// count dialog.
				total = Item.itemBuyPrice[index] * MyTools.count;
				
				Item.addItem(this.shopPans.getSelectedItemNum(), MyTools.count);
			}else if(this.tradeType == TRADE_BUYEQUIP){
				// 装备
				int index = Equip.getEqNumberIndex(this.shopPans.getSelectedItemNum());
				total = Equip.eqBuyPriceArr[index] * 	MyTools.count;
				
				// Equipment is added one piece at a time, since each piece occupies its own bag
				// cell.
				for(int i = 0; i < MyTools.count; i++){
					Equip.addEquipToBag(this.shopPans.getSelectedItemNum());
				}
			}else if(this.tradeType == TRADE_BUYMAT){
				// 材料
				int index = Mat.getMatNumberIndex(this.shopPans.getSelectedItemNum());
				total = Mat.matBuyPrice[index] * MyTools.count;
				
				Mat.addMat(this.shopPans.getSelectedItemNum(), MyTools.count);
			}
			money -= total;
			SceneCanvas.self.showInfoMeg("购买成功,消费" + total + "两，获得" + this.shopPans.getSelectedItemName() + "x" + MyTools.count);
		}else if(this.state == CHOOSE_GOODSLIST){
			// 卖出
			if(this.choosePanIndex == 0){
				// 道具
				int index = Item.getItemNumberIndex(this.goodsPans.getSelectedItemNum());
				total = Item.itemSellPrice[index] * MyTools.count;
				Item.removeItem(this.goodsPans.getSelectedItemNum(), MyTools.count);
			}else if(this.choosePanIndex == 1){
				// 装备
				int c = -1, index = Equip.getEqNumberIndex(this.goodsPans.getSelectedItemNum());
				// Equipment is sold one piece per trade at its sell price, whatever
				// `MyTools.count` holds.
				total = Equip.eqSellPriceArr[index];
				
				if(index >= 0){
					// 包中对应的位置
					for(int i = 0; teamsEquipsBag != null && teamsEquipsBag[Equip.eqPosArr[index]] != null && i < teamsEquipsBag[Equip.eqPosArr[index]].length; i++){
						if(teamsEquipsBag[Equip.eqPosArr[index]][i] != null && teamsEquipsBag[Equip.eqPosArr[index]][i].id == this.goodsPans.getSelectedItemId()){
							c = i;
							break;
						}
					}
					teamsEquipsBag[Equip.eqPosArr[index]] = Equip.removeOneFromEquipArr(teamsEquipsBag[Equip.eqPosArr[index]], c);
				}
				
			}else if(this.choosePanIndex == 2){
				// 材料
				int index = Mat.getMatNumberIndex(this.goodsPans.getSelectedItemNum());
				total = Mat.matSellPrice[index] * MyTools.count;
				Mat.removeMat(this.goodsPans.getSelectedItemNum(), MyTools.count);
			}
			money += total;
			SceneCanvas.self.showInfoMeg("出售成功,银两+" + total);
		}
		// The bag panel is rebuilt after every trade, buying included, because bought goods also
		// appear in the bag view.
		MyTools.panClearItem(this.goodsPans);
		// 刷新包裹
		this.initGoodsPans();
		
		// If selling emptied the current category, focus drops back to the category column so the
		// grid is never left with nothing to select.
		if(!this.goodsPans.haveItem() && this.state == CHOOSE_GOODSLIST){
			// 退回到之前的选项
			this.state = CHOOSE_GOODSPAN;
		}
	}
	
	/**
	 * Loads the current shop's stock for `tradeType`, then pads the grid with empty cells.
	 */
	private void initShopPan(){			
		int index = getShopNumberIndex(this.shopNum);
		if(this.tradeType == TRADE_BUYITEM){
			// 初始化道具，将商店中的道具都加载进去
			for(byte i = 0; this.allItemShopData[index][1] != null && i < this.allItemShopData[index][1].length; i++){
				int temp = Item.getItemNumberIndex(this.allItemShopData[index][1][i]);
				this.shopPans.addItem(Item.itemName[temp], Item.itemIcon[temp], Item.itemNumbers[temp], 1, 16315630);
			}
		}else if(this.tradeType == TRADE_BUYEQUIP){
			// 初始化装备
			for(byte i = 0; this.allEquipShopData[index][1] != null && i < this.allEquipShopData[index][1].length; i++){
				int temp = Equip.getEqNumberIndex(this.allEquipShopData[index][1][i]);
				this.shopPans.addItem(Equip.eqNameArr[temp], Equip.eqIconArr[temp], Equip.eqNumArr[temp], 1, 16315630);
			}
		}else if(this.tradeType == TRADE_BUYMAT){
			// 材料
			for(byte i = 0; this.allMatShopData[index][1] != null && i < this.allMatShopData[index][1].length; i++){
				int temp = Mat.getMatNumberIndex(this.allMatShopData[index][1][i]);
				this.shopPans.addItem(Mat.matNames[temp], Mat.matIcons[temp], Mat.matNum[temp], 1, 16315630);
			}
		}

		// 是不是需要自动补齐最后一行
		int temp = (this.shopPans.getSize() / this.shopPans.lines + 1);		// 当前可填补整行数
		int t = (this.shopPans.lines - this.shopPans.getSize() % this.shopPans.lines);
		if(temp < this.shopPans.rows){
			temp = (this.shopPans.rows - temp) * this.shopPans.lines + t;
		}else{
			// 已经满行
			temp = t;
		}
		DebugCenter.println("当前可填补整行数 : " + (this.shopPans.getSize() / this.shopPans.lines + 1));
		DebugCenter.println("组后一行缺少项数量 : " + t);
		DebugCenter.println("添加数量 : " + temp);
		this.shopPans.addNullImgItem(temp, 16315630);
		this.shopPans.initIndex();
	}
	
	/**
	 * Lists the bag contents of the chosen category. It rereads the matching data table first,
	 * then pads to `curBoxSum` cells; for example, 24 cells with 10 entries adds 14 blanks.
	 */
	private void initGoodsPans(){
		if(this.choosePanIndex == 0){
			// 道具
			Item.readItemData();
			for(short i = 0; this.teamItems != null && i < this.teamItems.length; i++){
				int temp = Item.getItemNumberIndex(this.teamItems[i][0]);
				// Unknown numbers and items of type 3 are left out of the sell list.
				if(temp < 0 || Item.itemType[temp] == 3){
					continue;
				}
				this.goodsPans.addItem(Item.itemName[temp], Item.itemIcon[temp], this.teamItems[i][0], this.teamItems[i][1], 16777215);
			}
		}else if(this.choosePanIndex == 1){
			// 装备
			Equip.readEquipData();
			for(short i = 0; this.teamsEquipsBag != null && i < this.teamsEquipsBag.length; i++){
				for(short j = 0; this.teamsEquipsBag[i] != null && j < this.teamsEquipsBag[i].length; j++){
					int temp = this.teamsEquipsBag[i][j] == null ? -1 : Equip.getEqNumberIndex(this.teamsEquipsBag[i][j].number);
					if(temp < 0){
						continue;
					}
					// Equipment cells carry the piece id, which the note and the sale later use to
					// locate the exact bag slot.
					this.goodsPans.addItem(Equip.eqNameArr[temp], Equip.eqIconArr[temp], this.teamsEquipsBag[i][j].number, 1, 16777215, this.teamsEquipsBag[i][j].id);
				}
			}
		}else if(this.choosePanIndex == 2){
			// 材料
			Mat.readMatData();
			for(short i = 0; this.teamMats != null && i < this.teamMats.length; i++){
				short number = this.teamMats[i][0];
				int index = Mat.getMatNumberIndex(number);
				this.goodsPans.addItem(Mat.matNames[index], Mat.matIcons[index], number, this.teamMats[i][1], 16777215);
			}
		}
		// 用空格子补满包裹
		int size = this.goodsPans.getSize();
		DebugCenter.println("总格子数 : " + curBoxSum);
		DebugCenter.println("已占用格子数 : " + size);
		this.goodsPans.addNullImgItem(curBoxSum - size, 16777215);
		this.goodsPans.initIndex();
	}
	
	/**
	 * Skips parsing when all three tables are already loaded. Each section runs from its "item:",
	 * "equip:" or "mat:" tag to "end", with tab-separated columns: column 0 is a comma list of
	 * shop numbers and column 1 a comma list of goods numbers.
	 */
	private void readShopData(){
		if(this.allItemShopData != null && this.allEquipShopData != null && this.allMatShopData != null){
			return;
		}
		
		String data = Tools.readUTFFile("/bin/shop.txt");
		// 道具
		String[][] temp = Tools.getStrLineArrEx2(data, "item:", "end", null, "\t");
		if(temp != null){
			this.allItemShopData = new short[temp.length][2][];
			for(int i = 0; i < temp.length; i++){
				this.allItemShopData[i][0] = Tools.splitStrToShortArr(temp[i][0], ",");	// 商店
				this.allItemShopData[i][1] = Tools.splitStrToShortArr(temp[i][1], ",");	// 道具编号集合;
			}
		}
		
		// 装备
		temp = Tools.getStrLineArrEx2(data, "equip:", "end", null, "\t");
		if(temp != null){
			this.allEquipShopData = new short[temp.length][2][];
			for(int i = 0; i < temp.length; i++){
				this.allEquipShopData[i][0] = Tools.splitStrToShortArr(temp[i][0], ",");	// 商店
				this.allEquipShopData[i][1] = Tools.splitStrToShortArr(temp[i][1], ",");	// 装备编号集合
			}
		}
		
		// 材料
		temp = Tools.getStrLineArrEx2(data, "mat:", "end", null, "\t");
		if(temp != null){
			this.allMatShopData = new short[temp.length][2][];
			for(int i = 0; i < temp.length; i++){
				this.allMatShopData[i][0] = Tools.splitStrToShortArr(temp[i][0], ",");	// 商店
				this.allMatShopData[i][1] = Tools.splitStrToShortArr(temp[i][1], ",");	// 材料编号集合
			}
		}
	}
	
	/**
	 * Returns the row whose first shop number equals num, in the table for `tradeType`; it returns
	 * -1 when num is not positive or no row matches.
	 */
	private short getShopNumberIndex(int num){
		short index = -1;
		if(this.tradeType == TRADE_BUYITEM){
			for(int i = 0; num > 0 && this.allItemShopData != null && i < this.allItemShopData.length; i++){
				if(this.allItemShopData[i][0][0] == num){
					index = (short)i;
					break;
				}
			}
		}else if(this.tradeType == TRADE_BUYEQUIP){
			for(int i = 0; num > 0 && this.allEquipShopData != null && i < this.allEquipShopData.length; i++){
				if(this.allEquipShopData[i][0][0] == num){
					index = (short)i;
					break;
				}
			}
		}else if(this.tradeType == TRADE_BUYMAT){
			for(int i = 0; num > 0 && this.allMatShopData != null && i < this.allMatShopData.length; i++){
				if(this.allMatShopData[i][0][0] == num){
					index = (short)i;
					break;
				}
			}
		}
		return index;
	}
	
	@Override
	public void keypressed(int keycode) {
		// While the count dialog is open, it takes every key, with `checkCanAdd` as the upper
		// bound.
		if(MyTools.chooseCountState){
			MyTools.logicOfChooseCount(keycode, this.checkCanAdd(), "是否交易?", (byte)5);
		}else if(this.state == CHOOSE_SHOP){
			// Code 8 confirms just as the left soft key does, code 6 switches to the bag and the
			// right soft key closes.
			if(keycode == Key.LEFT_SOFT || keycode == 8){
				// 切换店铺选项
				this.state = CHOOSE_SHOPLIST;
			}else if(keycode == Key.RIGHT_SOFT){
				// 关闭商店面板
				if(this.close()){
					SceneCanvas.self.game.eventManager.nextScript(0, 19);
				}
			}else if(keycode == 6){
				// 切换到包裹
				this.state = CHOOSE_GOODS;
			}
		}else if(this.state == CHOOSE_SHOPLIST){
			// 选择商铺的次级选项
			if(keycode == 2 || keycode == 5 || keycode == 1 || keycode == 6){
				this.shopPans.itemAction(keycode, false);
			}else if(keycode == Key.RIGHT_SOFT){
				// 回到店铺选项
				this.state = CHOOSE_SHOP;
			}else if(keycode == Key.LEFT_SOFT || keycode == 8){
				// Only real goods open the dialog; padding cells are ignored.
				if(this.shopPans.getSelectedItemNum() > 0){
					// 选择上面的物品可以进行购买
					// 打开输入对话框，选择购买数量
					short price = 0;
					if(this.tradeType == TRADE_BUYITEM){
						price = Item.itemBuyPrice[Item.getItemNumberIndex(this.shopPans.getSelectedItemNum())];
					}else if(this.tradeType == TRADE_BUYEQUIP){
						price = Equip.eqBuyPriceArr[Equip.getEqNumberIndex(this.shopPans.getSelectedItemNum())];
					}else if(this.tradeType == TRADE_BUYMAT){
						price = Mat.matBuyPrice[Mat.getMatNumberIndex(this.shopPans.getSelectedItemNum())];
					}
					System.out.println("购买 : " + price);
					
					// The unit price is handed to `MyTools` before the dialog opens.
					MyTools.setPrice(price);
					// 打开购买数量选择框
					MyTools.openChooseCount();
				}
			}
		}else if(this.state == CHOOSE_GOODS){
			if(keycode == Key.LEFT_SOFT || keycode == 8){
				// 切换到包裹中的选项
				this.state = CHOOSE_GOODSPAN;
			}else if(keycode == Key.RIGHT_SOFT){
				// 关闭商店面板
				if(this.close()){
					SceneCanvas.self.game.eventManager.nextScript(0, 19);
				}
			}else if(keycode == 1){
				// 切换到商店
				this.state = CHOOSE_SHOP;
			}
		}else if(this.state == CHOOSE_GOODSPAN){
			// 选择了包裹中的哪一个项目
			if(keycode == Key.LEFT_SOFT || keycode == 8){
				if(this.goodsPans.haveItem()){
					// 添加到详细操作
					this.state = CHOOSE_GOODSLIST;
				}else{
					SceneCanvas.self.showPromptMeg("包中无" + this.goodsTopList[this.choosePanIndex], 500);
				}
			}else if(keycode == Key.RIGHT_SOFT){
				// 回到包裹选项
				this.state = CHOOSE_GOODS;
			}else if(keycode == 1 || keycode == 6){
				// 清空对应的界面数据
				MyTools.panClearItem(this.goodsPans);
				
				// The bag is cleared first so that `drawGoods` finds no data and reloads it for
				// the new category index.
				this.choosePanIndex = (byte)MyTools.itemAction(this.choosePanIndex, this.goodsTopList.length - 1, keycode);
			}
		}else if(this.state == CHOOSE_GOODSLIST){
			// 对包裹中的物品进行操作
			if(keycode == Key.LEFT_SOFT || keycode == 8){
				if(this.goodsPans.getSelectedItemNum() > 0){
					if(this.choosePanIndex == 0 || this.choosePanIndex == 2){
						short price = 0;
						if(this.choosePanIndex == 0){
							price = Item.itemSellPrice[Item.getItemNumberIndex(this.goodsPans.getSelectedItemNum())];
						}else if(this.choosePanIndex == 2){
							price = Mat.matSellPrice[Mat.getMatNumberIndex(this.goodsPans.getSelectedItemNum())];
						}
						System.out.println("购买 : " + price);
						
						MyTools.setPrice(price);
						MyTools.openChooseCount();
					}else if(this.choosePanIndex == 1){
						// Equipment is sold one piece at a time, so a yes/no prompt replaces the
						// count dialog.
						SceneCanvas.self.showOperMeg("是否交易?", (byte)5);
					}
				}
			}else if(keycode == Key.RIGHT_SOFT){
				// 回到包裹类别选项
				this.state = CHOOSE_GOODSPAN;
			}else if(keycode == 2 || keycode == 5 || keycode == 1 || keycode == 6){
				this.goodsPans.itemAction(keycode, false);
			}
		}
	}
	
	
	@Override
	public void paint(Graphics g) {	
		// Drawing order: the frame, the shop panel, then the bag panel offset by `goSpace`, then
		// money and the hint line. The count dialog is drawn last so it sits on top.
		uiBase(g, this.titleWord);
		
		// 商店上部分 *************************************************
		this.drawBotton_shop(g, this.boX, this.boY, this.boW, this.boH);
		this.drawFlowerRect(g, this.bgX, this.shbgY, this.bgW, this.shbgH, 0x510300, false);
		
		// 商店格子
		this.drawShop(g, this.bgX, this.shY, 173, this.shRows);
		// 商店简介
		this.drawShopNote(g, this.bgX, this.snY, this.bgW, this.snH);
		
		// 包裹上部分 ***********************************************
		this.drawBotton_goods(g, this.boX, this.boY + this.goSpace, this.boW, this.boH);
		this.drawFlowerRect(g, this.bgX, this.shbgY + this.goSpace, this.bgW, this.shbgH + this.moneyH_1, 0x695233, true);
		
		// 包裹格子
		this.drawGoods(g, this.bgX, this.shY + this.goSpace, this.bgW, this.shRows);
		// 包裹简介
		this.drawGoodsNote(g, this.bgX, this.snY + this.goSpace, this.bgW, this.snH);
		
		// 钱币
		drawAdvancedRect(g, this.bgX + 6, this.goMoney, this.bgW - 12, new int[]{1});
		
		this.drawOperateString(g, "上、下（或2、8键）选择类别，按左软键或中键进行操作");
		// 最后是数量选择框
		if(MyTools.chooseCountState){
			// The dialog title is the selected name from whichever grid has focus.
			if(this.state == CHOOSE_SHOPLIST){
				MyTools.drawChooseCount(g, this.shopPans.getSelectedItemName());
			}else if(this.state == CHOOSE_GOODSLIST){
				MyTools.drawChooseCount(g, this.goodsPans.getSelectedItemName());
			}
		}
	}
}
