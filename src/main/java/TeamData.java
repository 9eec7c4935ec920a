/**
 * Holds the static party state used by Team: member ids, sprites, saved RoleData, money, skill
 * points, titles, bags and progress flags. It also provides capacity checks that compare the
 * counts from Item, Equip, Mat and SmsItem against curBoxSum. The goods kinds are coded 0 item, 1
 * equipment, 2 material and 3 carried item. clear resets the player fields, and readTeamBagData
 * refills the item bag, the materials, the equipment bag and the money from /bin/teamItem.txt.
 */
public class TeamData{

	public static byte[] teamIds;//游戏队伍的人物Id
	public static MySprite[] teamRoles;//游戏人物Array
	public static RoleData[] roleDatas;//已经获得的人物数据
	public static final byte teamMaxRoleCount = 3;//游戏队伍的最大数量
	public static byte firstRoleIndex;//队伍第一位人物的队伍下标
	
	public static byte frameStep = 3;//精灵绘制帧间隔
	public static byte teamSpace = 20;//队伍人物间隔
	/**
	 * Set by Team.updateTeamArrSpace and used as the follower stride in updateTeamPosition.
	 */
	public static byte teamArrSpace = 0;//队伍人物间隔对应的移动坐标数组间隔
	
	public static int money;//金钱
	
	public static int[] overEvents;//已经完成的主线标志
	public static Task[] doTasks;//正在进行的任务、记录任务

	public static short pillExp;//灵丹点数
	public static short prestige;//声望点数
	public static short DigExp;//挖掘点数
	public static short HuntingExp;//狩猎点数
	public static short GatherExp;//采集点数
	
	public static short[] haveTitleArr;//已获头衔集合
	public static String curTitle = ""; //当前头衔
	public static int curTiColor = 0x000000;//头衔颜色级别
	
	public static short[][] teamItems;//游戏里的队伍物品包裹数据
	public static Equip[][] teamsEquipsBag;//游戏里拥有的装备数据
	public static short[][] teamMats;//游戏里拥有的材料数据
	public static short[][] smsItems;//游戏里的随身物品包裹数据
	public static byte curBoxSum = 20;//当前上限格子数
	public static short curItemBoxNum;//当前已经开启的包裹格子数目
	
	public static short[] killedBossRoleId;//玩家杀死boss的人物的id,
	public static short[] openedBoxs;//已经打开的宝箱
	
	public static final byte Goods_Item = 0;
	public static final byte Goods_Equip = 1;
	public static final byte Goods_Mat = 2;
	public static final byte Goods_Sms = 3;
	
	public static final int[] LvColor = new int[]{0,0xb324,0x2baaa9,0x8f00b3};
	
	/*
	 * gkind:物品种类（0:普通道具;1:装备;2:材料;3:随身物品）
	 * gid:要放入的物品数量
	 * 
	 * return:是否超出格子上限，如果为true则不超出，反之，超出。
	 */	
	public static boolean checkQzone(byte gkind,int gid){
		// Fails only when the current count plus gid exceeds curBoxSum. For example, 18 items plus
		// 2 reaches 20 and passes, while 18 plus 3 fails. An unknown kind passes.
		boolean ok = true;
		if(gkind == Goods_Item){
			if(Item.getItemSum()+gid > curBoxSum){
				ok = false;
			}
		}
		else if(gkind == Goods_Equip){
			if(Equip.getEquipSum()+gid > curBoxSum){
				ok = false;
			}
		}
		else if(gkind == Goods_Mat){
			if(Mat.getMatSum()+gid > curBoxSum){
				ok = false;
			}
		}
		else if(gkind == Goods_Sms){
			if(SmsItem.getSmsItemSum()+gid > curBoxSum){
				ok = false;
			}
		}
		return ok;
	}
	
	/*
	 * 检测再放入一个物品是否超出格子上限
	 * key:物品种类（0:普通道具;1:装备;2:材料;3:随身物品）
	 * 
	 *return:为true则不超出格子上限
	 */ 
	public static boolean checkDefaultQzone(byte key){
		return checkQzone(key,1);
	}

	/*
	 * 检测所有物品应和格子数量
	 * qzone:各种类要放入的物品数量
	 * return:为true则都不超出格子上限
	 */ 
	public static boolean checkAllQzone(byte[] qzone){
		// Checks kinds 0 to 3, so qzone needs at least 4 entries. It stops at the first kind that
		// overflows.
		for(byte i=0;i<=3;i++){
			System.out.println("数量："+qzone[i]);
			if(!checkQzone(i,qzone[i])){
				return false;
			}
		}
		return true;
	}
	
	/*
	 * 检测格子数量,针对所有
	 * qzone:需要的格子数量
	 *
	 * return:是否可用
	 */
	public static boolean checkQzoneToChagneAll(short qzone){
		boolean ok = true;
		// Carried items (kind 3) are not checked here.
		for(byte i=0;i<3;i++){
			if(!checkQzoneToChange(i,qzone)){
				ok = false;
				break;
			}
		}
		return ok;
	}
	
	/*
	 * 检测物品数量是否小于格子数量
	 * key:类型（0:普通道具;1:装备;2:材料）
	 * qzone:需要的格子数量
	 *
	 * return:是否可用
	 */
	public static boolean checkQzoneToChange(byte key,short qzone){
		boolean ok = true;
		if(key == Goods_Item){
			// The comparison is strict, so a count equal to qzone fails. An unknown key passes.
			ok = Item.getItemSum()<qzone;
		}
		else if(key == Goods_Equip){
			ok = Equip.getEquipSum()<qzone;
		}
		else if(key == Goods_Mat){
			ok = Mat.getMatSum()<qzone;
		}
		return ok;
	}
	
	/*
	 * 已拥有该物品时检测再放入一个是否超出格子上限
	 * key:类型（0:普通道具;1:装备;2:材料;3:随身物品）
	 * num:物品id
	 *
	 * return:是否可用
	 */
	public static boolean checkQzoneToNum(byte key,int num){
		if(haveGoods(key,num)){
			return checkDefaultQzone(key);
		}
		return true;
	}
	
	public static boolean haveGoods(byte key,int num){
		// Equipment (kind 1) and unknown kinds report true without any lookup.
		boolean have = true;
		if(key == Goods_Item){
			have = Item.getItemCount(num)>0?true:false;
		}
		else if(key == Goods_Mat){
			have = Mat.getMatCount(num)>0?true:false;
		}
		else if(key == Goods_Sms){
			have = SmsItem.getSmsCount(num)>0?true:false;
		}
		return have;
	}
	
	//清空所有关于玩家数据
	public static void clear(){
		teamItems = null;
		teamsEquipsBag = null;
		teamMats = null;
		smsItems = null;
		// Restores the default capacity of 20 slots.
		curBoxSum = 20;
		curItemBoxNum = 0;
		
		money = 0;
		pillExp = 0;
		prestige = 0;
		DigExp = 0;
		HuntingExp = 0;
		GatherExp = 0;
		haveTitleArr = null;
		curTitle = "";
		curTiColor = 0;
		
		teamIds = null;
		teamRoles = null;
		roleDatas = null;
		
		killedBossRoleId = null;
		openedBoxs = null;
		overEvents = null;
		doTasks = null;
	}
	
	
	
	public static void readTeamBagData(){
		String str = Tools.readUTFFile("/bin/teamItem.txt");
		// When the file cannot be read, nothing is changed. Each material row is passed to
		// Mat.addMat as its two values. Without an equipBag block, the bag becomes 8 empty rows.
		if(str!=null){
			teamItems = Tools.getShortLineArrEx2(str,"itemBag:","end","=");
			short[][] mats = Tools.getShortLineArrEx2(str,"stuffBag:","end","=");
			if(mats != null){
				for(int i=0;i<mats.length;i++){
					Mat.addMat(mats[i][0],mats[i][1]);
				}
			}
			short[][] equips = Tools.getShortLineArrEx2(str,"equipBag:","end","=");
			
			if(equips != null){
				teamsEquipsBag = Equip.createRealEquipInBag(equips);
			}
			else {
				teamsEquipsBag = new Equip[8][];
			}
			money = Tools.getIntProperty(str,"money");
		}
	}
}
