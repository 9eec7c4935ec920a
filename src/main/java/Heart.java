/*
 * Tracks a character's heart entries. Static tables describe each heart type: name, icon, note,
 * per-level attribute gains, granted skills and cost coefficients. They are parsed once from
 * /bin/heart.txt by readHeartData, and every lookup by type number needs that to have run first.
 * Each instance holds one entry's type number and level. Level changes go through updateHeartData,
 * which moves the entry level, grants or revokes skills via updateHaveSkill and applies per-level
 * attribute deltas to role.heartData.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Heart extends TeamData
{
	public static short[] heartNum;
	public static String[] heartName;
	public static byte[][] heartIcon;
	private static String[] heartNote;
	/**
	 * Per heart type, a list of [attribute index, gain per level] pairs parsed from text like
	 * "a,b|c,d".
	 */
	private static short[][][] heartAblity;
	public static short[][] heartHave;		//心法所掌握的技能
	/**
	 * Row is [a, b] and the experience cost is a*lv*lv + b; with a=10, b=50 and current level 3
	 * the cost is 10*9+50 = 140.
	 */
	private static short[][] heartNeedExp;
	/**
	 * Row is [a, b] and the money cost is a*lv + b; with a=20, b=100 and level 3 the cost is 160.
	 */
	private static short[][] heartNeedMoney;
	
	private static short[] innerNum;
	private static String[] innerName;
	public static String[] innerNote;
	private static short[][] innerHave;
	
	private short id;		//该对象的唯一标识
	public byte number;		//心法种类
	public short lv;		//等级
	public String name;
	
	public Heart()
	{
		// Only the id is set here, so number and lv stay 0 and name stays null until load fills
		// them.
		this.id = Equip.getMaxId();
	}
	public Heart(int heartNum)
	{
		this.number = (byte)heartNum;
		this.id = Equip.getMaxId();
		this.lv = 0;
		readHeartData();
		short index = getHeartNumberIndex(this.number);
		if(index >= 0) this.name = heartName[index];
	}
	
	public static short getHeartLv(MySprite role, int heartNum)
	{
		// Returns 0 when the role has no entry of this type; if several match, the last one wins.
		short lv = 0;
		for(byte i = 0; i < role.heart.length; i++)
			if(role.heart[i].number == heartNum) lv = role.heart[i].lv;
		return lv;
	}
	
	//取得心法升级所需经验
	public static int getHeartLvUpNeedExp(MySprite role, short heartNum)
	{
		short index = getHeartNumberIndex(heartNum);
		short lv = getHeartLv(role, heartNum);
		// Uses the current level, so this is the cost of going from lv to lv+1.
		return heartNeedExp[index][0] * lv * lv + heartNeedExp[index][1];
	}
	
	//取得心法升级所需银两
	public static int getHeartLvUpNeedMoney(MySprite role, short heartNum)
	{
		short index = getHeartNumberIndex(heartNum);
		short lv = getHeartLv(role, heartNum);
		return heartNeedMoney[index][0] * lv + heartNeedMoney[index][1];
	}
	
	public static void getHeartInfo(MySprite role, short heartNum, ScrollText txt, int color)
	{
		int needExp = getHeartLvUpNeedExp(role, heartNum);
		int needMoney = getHeartLvUpNeedMoney(role, heartNum);
		short index = getHeartNumberIndex(heartNum);
		txt.addString(heartName[index], 20, color);
		txt.addString("当前经验 : " + role.statusData[1], 20, color);
		txt.addString("所需经验 : " + needExp, 20, color);
		// money is a static field from TeamData, so one purse is shared by every role.
		txt.addString("当前银两 : " + money, 20, color);
		txt.addString("所需银两 : " + needMoney, 20, color);
		txt.addString(heartNote[index], 20, color);
	}
	
	public static void addHeart(MySprite role, int heartNum)
	{
		// A duplicate type is ignored, so a role holds at most one entry per type. The new entry
		// starts at level 0 without updateHeartData, so no skills or attributes are applied yet.
		if(getIndexForRoleHeartArr(role, heartNum) < 0)
		{
			Heart h = new Heart(heartNum);
			role.heart = addToHeartArr(role.heart, h);
		}
	}
	
	public static Heart[] addToHeartArr(Heart[] arr, Heart m)
	{
		// Builds an array one longer than the input; a null input gives a one-element array.
		Heart[] _arr = null;
		if(arr == null)
		{
			_arr = new Heart[1];
			_arr[0] = m;
		}
		else
		{
			_arr = new Heart[arr.length+1];
			System.arraycopy(arr, 0, _arr, 0, arr.length);
			_arr[_arr.length-1] = m;
		}
		return _arr;
	}
	
	public static void setHeartLv(MySprite role, short heartNum, int lv)
	{
		for(byte i = 0; i < role.heart.length; i++)
		{
			if(role.heart[i] != null && role.heart[i].number == heartNum)
			{
				// Turns the absolute target level into a delta so attributes move by the
				// difference; current 0 and target 4 gives lvChg 4.
				updateHeartData(role, heartNum, lv - role.heart[i].lv);
				break;
			}
		}
	}
	
	//role心法等级升级，统一方法
	//heartNum：心法编号
	public static void heartLvUp(MySprite role, short heartNum)
	{
		int upNeedExp = getHeartLvUpNeedExp(role, heartNum);
		int upNeedMoney = getHeartLvUpNeedMoney(role, heartNum);
		
		// With role level 10, a heart at level 14 may still rise to 15, but one at 15 is refused.
		if(getHeartLv(role, heartNum) < role.statusData[0] + 5)	//心法等级不超过当前角色等级的上限(不超过人物等级5级)
		{
			// Both costs are checked before anything is deducted, so a failed attempt spends
			// nothing; when both fall short, the experience message is shown.
			if(role.statusData[1] >= upNeedExp && money >= upNeedMoney)
			{
				role.statusData[1] -= upNeedExp;		//经验
				money -= upNeedMoney;			//银两
				
				//角色心法属性数据更新
				Heart.updateHeartData(role, heartNum, 1);
				SceneCanvas.self.showInfoMeg("心法升级成功！");
			}
			else
			{
				if(role.statusData[1] < upNeedExp)
				{
					SceneCanvas.self.showPromptMeg("经验不足", 500);
				}
				else SceneCanvas.self.showPromptMeg("银两不足", 500);
			}
		}
		else SceneCanvas.self.showInfoMeg("此心法等级已达当前人物等级的上限(不超过人物等级5级)！");
	}

	public static void updateHeartData(MySprite role, short heartNum, int lvChg)
	{
		//心法等级数据更新
		for(byte i = 0; i < role.heart.length; i++)
		{
			if(role.heart[i] != null && role.heart[i].number == heartNum)
			{
				// lvChg may be negative, which lowers the level and can revoke skills below.
				role.heart[i].lv += lvChg;
				
				//角色心法ID中的具体心法技能状态更新
				Heart.updateHaveSkill(role, heartNum, role.heart[i].lv);
				break;
			}
		}
		
		// The attribute loop runs even when the role has no entry of this type.
		short index = Heart.getHeartNumberIndex(heartNum);
		//更新心法属性
		for(byte i = 0; i < Heart.heartAblity[index].length; i++)
		{
			//更新心法属性值
			role.heartData[Heart.heartAblity[index][i][0]] += Heart.heartAblity[index][i][1] * lvChg;
			//降级时，属性序号不大于1则重新计算statusData[3]
			if(lvChg < 0
			&& Heart.heartAblity[index][i][0] <= 1)
			{
				// Only on a level drop for attribute index 0 or 1, statusData[3] is recomputed
				// from the role total; if several such pairs exist, the last one sets it.
				role.statusData[3] = role.getRoleTotalPro((byte)Heart.heartAblity[index][i][0]);
			}
		}
	}
	
	//角色心法ID中的具体心法技能状态更新
	public static void updateHaveSkill(MySprite role, short heartNum, short lv)
	{
		short hIndex = getHeartNumberIndex(heartNum);
		// A null skill row for the type means it grants no skills.
		for(byte i = 0; Heart.heartHave[hIndex] != null && i < Heart.heartHave[hIndex].length; i++)
		{
			//取得可习得的技能序号
			short index = Skill.getSkNumberIndex(Heart.heartHave[hIndex][i]);
			if(index < 0) continue;		//未配置此技能则跳过
			
			// skLvNeedArr[index][1] is the heart level a skill needs. The skill is granted once
			// that level is reached and revoked when the level falls below it; if it is already in
			// the matching state, nothing changes.
			if(lv >= Skill.skLvNeedArr[index][1]
			&& Skill.getIndexForRoleSkillArr(role, Skill.skNumArr[index]) == -1)
			{
				//当心法等级所需习得技能时，且技能ID中未添加，则增加
				DebugCenter.println("技能激活：" + Skill.skNameArr[index]);
				Skill.addSkill(role, Skill.skNumArr[index]);
			}
			//当心法等级不足所需习得技能时，且技能ID中已有，则删除
			else if(lv < Skill.skLvNeedArr[index][1]
			&& Skill.getIndexForRoleSkillArr(role, Skill.skNumArr[index]) >= 0)
			{
				DebugCenter.println("取消技能：" + Skill.skNameArr[index]);
				Skill.removeSkill(role, Skill.skNumArr[index]);
			}
		}
	}
	
	public static void removeHeart(MySprite role, int heartNum)
	{
		short index = getIndexForRoleHeartArr(role, heartNum);
		if(index >= 0)
		{
			short cIndex = getHeartNumberIndex(heartNum);
			//删除当前技能
			for(byte i = 0; cIndex >= 0 && Heart.heartHave[cIndex] != null && i < Heart.heartHave[cIndex].length; i++)
				Skill.removeSkill(role, Heart.heartHave[cIndex][i]);
			role.heart = removeOneFromHeartArr(role.heart, index);
		}
	}
	
	//删除心法arr中的一个心法对象（注：没有优化）
	public static Heart[] removeOneFromHeartArr(Heart[] arr, int index)
	{
		// A single-element array yields null rather than an empty array.
		if(arr == null || arr.length == 1) return null;
		else
		{
			// Shifts the caller's array in place before copying: removing index 1 from [A,B,C]
			// leaves the input as [A,C,C] and returns [A,C].
			for(int i = index; i < arr.length-1; i++)
				arr[i] = arr[i+1];
			Heart[] newArr = new Heart[arr.length-1];
			System.arraycopy(arr, 0, newArr, 0, arr.length-1);
			return newArr;
		}
	}
	
	public static short getIndexForRoleHeartArr(MySprite role, int heartNum)
	{
		// A null heart array gives -1.
		for(short i = 0; role.heart != null && i < role.heart.length; i++)
			if(role.heart[i].number == heartNum) return i;
		return -1;
	}
	
	public static short getInnerNumberIndex(short number)
	{
		for(byte i = 0; i < Heart.innerNum.length; i++)
			if(Heart.innerNum[i] == number) return i;
		return -1;
	}
	
	public static short getHeartNumberIndex(int number)
	{
		for(byte i = 0; i < Heart.heartNum.length; i++)
			if(Heart.heartNum[i] == number) return i;
		return -1;
	}
	
	//读取心法信息数据
	public static void readHeartData()
	{
		// heartNum doubles as the loaded flag, so the file is parsed only once.
		if(heartNum == null)
		{
			String path = "/bin/heart.txt";
			String part = Tools.readUTFFile(path);

			// Rows sit between "inner:" and "end" with tab-separated columns: number, name, note
			// and a comma list.
			String[][] dt = Tools.getStrLineArrEx2(part, "inner:", "end", null, "\t");
			for(byte i = 0; dt != null && i < dt.length; i++)
			{
				innerNum = Tools.addToShortArr(innerNum, Tools.str2short(dt[i][0]));
				innerName = Tools.addToStrArr(innerName, dt[i][1]);
				innerNote = Tools.addToStrArr(innerNote, dt[i][2]);
				
				innerHave = Tools.addToShortArr2(innerHave,
					Tools.splitStrToShortArr(dt[i][3], ","));
			}
			
			String[][] dt2 = Tools.getStrLineArrEx2(part, "heart:", "end", null, "\t");
			// heartAblity is sized up front while the other tables grow by appending, so row i
			// lines up across all tables.
			heartAblity = new short[dt2.length][][];
			// Columns are number, name, icon bytes, note, attribute pairs, granted skills,
			// experience coefficients and money coefficients.
			for(byte i = 0; dt2 != null && i < dt2.length; i++)
			{
				heartNum = Tools.addToShortArr(heartNum, Tools.str2short(dt2[i][0]));
				heartName = Tools.addToStrArr(heartName, dt2[i][1]);
				
				heartIcon = Tools.addToByteArr2(heartIcon,
					Tools.splitStrToByteArr(dt2[i][2], ","));
				heartNote = Tools.addToStrArr(heartNote, dt2[i][3]);
				heartAblity[i] = Tools.splitStrToShortArr2(dt2[i][4], "|", ",");
				
				heartHave = Tools.addToShortArr2(heartHave,
					Tools.splitStrToShortArr(dt2[i][5], ","));
				heartNeedExp = Tools.addToShortArr2(heartNeedExp,
					Tools.splitStrToShortArr(dt2[i][6], ","));
				heartNeedMoney = Tools.addToShortArr2(heartNeedMoney,
					Tools.splitStrToShortArr(dt2[i][7], ","));
			}
		}
	}
	
	public static void loadSpriteHearts(MySprite role, short[][] arr)
	{
		if(arr != null)
		{
			role.heart = new Heart[arr.length];
			for(byte i = 0; i < arr.length; i++)
			{
				// Each row is [type number, level]. Entries start at level 0 so that setHeartLv
				// applies the saved level as a delta, which re-grants skills and re-adds
				// attributes.
				role.heart[i] = new Heart(arr[i][0]);
				
				//设置心法等级，并更新人物属性
				Heart.setHeartLv(role, arr[i][0], arr[i][1]);
			}
		}
	}
	
	//加载数据
	public void load(DataInputStream dis)
	{
		try
		{
			// The read order of a byte then a short must match save.
			this.number = dis.readByte();
			Heart.readHeartData();
			short index = Heart.getHeartNumberIndex(this.number);
			if(index >= 0) this.name = Heart.heartName[index];
			// Unlike loadSpriteHearts, this sets the level directly, with no skill or attribute
			// update.
			this.lv = dis.readShort();
		} catch(Exception e){e.printStackTrace();}
	}
	
	//保存数据
	public void save(DataOutputStream dos)
	{
		try
		{
			// Writes number then lv, in the order load reads them.
			dos.writeByte(this.number);
			dos.writeShort(this.lv);
		} catch(Exception e){e.printStackTrace();}
	}
}
