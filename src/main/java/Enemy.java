/**
 * Loads enemy definitions from /bin/enemy.txt into static tables, one row per enemy, all sharing
 * the same row index. The row is found from an enemy number with getEnNumberIndex. readEnemyData
 * fills the tables only while enNameArr is null, and clearEnemyData nulls them so the next read
 * reloads. Instances keep one enemy's own item, equipment, state and skill lists, its properties
 * and its number.
 */
public final class Enemy {
	//敌人身上的武功怪物身体数据文件
	public static short[] enNumArr;//编号
	public static String[] enNameArr;//名称
	public static String[] enBodyPathArr;//身体路径
	public static byte[] enActionType;//动作类型	
	public static short[][] enItArr;//物品
	public static short[][] enItRndArr;//物品概率
	public static short[][] enEqArr;//装备
	public static short[][] enEqRndArr;//装备概率
	public static short[][] enStArr;//状态
	public static short[][] enStRndArr;//状态概率
	public static short[][][] enSkArr;//技能
	/**
	 * Each row holds enDataLen values read from columns 11 onward, indexed by the EN_ constants
	 * below.
	 */
	public static short[][] enBaseDataArr;
	public static final byte EN_LV=0;
	public static final byte EN_HPMAX=1;
	public static final byte EN_MPMAX=2;
	public static final byte EN_ATK=3;
	public static final byte EN_DEF=4;
	public static final byte EN_DODGE=5;
	public static final byte EN_Crit=6;
	public static final byte EN_SPEED=7;
	public static final byte EN_EXP=8;
	public static final byte EN_MONEY=9;
	public static final byte EN_HP=10;
	public static final byte EN_MP=11;
	/**
	 * Display labels in the same order as the EN_ indices.
	 */
	public static final String[] enProName={
		"等级",
		"最大血量",
		"最大魔量",
		"攻击",
		"防御",
		"回避",
		"暴击",
		"速度",
		"经验",
		"金钱",
		"血量",
		"魔量"};
	/**
	 * Must equal the count of EN_ indices (12), since readEnemyData reads this many columns per
	 * row.
	 */
	public static byte enDataLen=12;
	
	public short[] enIt;//物品
	public short[] enItRnd;//物品概率
	public short[] enEq;//装备
	public short[] enEqRnd;//装备概率
	public short[] enSt;//状态
	public short[] enStRnd;//状态概率
	public short[][] enSk;//技能
	public int[] enProData;//属性
	public String enBodyPath;//身体
	public short num;//编号
	boolean isDie;
	
	public static void clearEnemyData(){
		enNumArr =null;//编号
		enNameArr =null;//名称
		enBodyPathArr =null;//身体路径
		enActionType =null;//动作类型	
		enItArr =null;//物品
		enItRndArr =null;//物品概率
		enEqArr =null;//装备
		enEqRndArr =null;//装备概率
		enStArr =null;//状态
		enStRndArr =null;//状态概率
		enSkArr =null;//技能
		enBaseDataArr =null;
		
	}
	
	public Enemy(short num){
		this.num=num;
	}
	
	/**
	 * Linear scan that returns the first matching row. It returns -1 when num is zero or less,
	 * when the table is not loaded, or when nothing matches. For example, with enNumArr {101,102},
	 * num 102 gives 1.
	 */
	public static short getEnNumberIndex(int num){
		short enIndex=-1;
		for(short i=0;num>0 && enNumArr!=null && i<enNumArr.length;i++){
			if(enNumArr[i]==num){
				enIndex=i;
				break;
			}
		}		
		return enIndex;
	}
			
	public static void readEnemyData() {
		if (enNameArr == null) {
			String[][] mapInfo = Tools.getStrLineArrEx2(
					Tools.readUTFFile("/bin/enemy.txt"), "enemy:", "end", null, "	");

			if (mapInfo != null) {				
				int len=mapInfo.length;
				// The nested tables are sized to the row count up front and filled by index. The
				// flat arrays grow by one element per row through the Tools.addTo helpers.
				enItArr = new short[len][];
				enItRndArr = new short[len][];
				enEqArr = new short[len][];
				enEqRndArr = new short[len][];
				enStArr = new short[len][];
				enStRndArr = new short[len][];
				enSkArr = new short[len][][];
				enBaseDataArr = new short[len][];				
				for (short i = 0; i < mapInfo.length; i++) {
					enNumArr = Tools.addToShortArr(enNumArr, Tools.str2short(mapInfo[i][0]));//编号
					enNameArr = Tools.addToStrArr(enNameArr, mapInfo[i][1]);//名称
					enBodyPathArr = Tools.addToStrArr(enBodyPathArr, mapInfo[i][2]);//身体路径
					enActionType = Tools.addToByteArr(enActionType, Tools.str2byte(mapInfo[i][3]));//动作类型
					//物品
					if (!mapInfo[i][4].equals("-1") && !mapInfo[i][4].equals("0")) {
						enItArr[i] = Tools.splitStrToShortArr(mapInfo[i][4], ",");
						enItRndArr[i] = Tools.splitStrToShortArr(mapInfo[i][5],",");
					}
					//装备
					if (!mapInfo[i][6].equals("-1") && !mapInfo[i][6].equals("0")) {
						enEqArr[i] = Tools.splitStrToShortArr(mapInfo[i][6], ",");
						enEqRndArr[i] = Tools.splitStrToShortArr(mapInfo[i][7],",");
					}
					//状态
					if (!mapInfo[i][8].equals("-1") && !mapInfo[i][8].equals("0")) {
						enStArr[i] = Tools.splitStrToShortArr(mapInfo[i][8], ",");
						enStRndArr[i] = Tools.splitStrToShortArr(mapInfo[i][9],",");
					}
					//技能
					if (!mapInfo[i][10].equals("-1") && !mapInfo[i][10].equals("0")) {		
						// Skills split twice: "|" separates groups and "," separates values within
						// a group.
						enSkArr[i]=Tools.splitStrToShortArr2(mapInfo[i][10], "|",",");
					}					
					// Columns 11 to 22 map in order onto EN_LV through EN_MP.
					enBaseDataArr[i]=new short[Enemy.enDataLen];
					for(byte j=0;j<Enemy.enDataLen;j++){
						enBaseDataArr[i][j]=Tools.str2short(mapInfo[i][j+11]);
					}
				}																
			}
		}
	}
	
	
}
