/*
 * Models one piece of equipment together with the static equipment and suit tables it is built
 * from. readEquipData and readSuitData fill parallel arrays from /bin/equip.txt and /bin/suit.txt
 * on first use, and getEqNumberIndex and getSuitIndex map config numbers to indexes in them.
 * Equip(int) rolls a rank and scales the base stats. The inherited teamsEquipsBag holds owned
 * items in rows keyed by slot position; putOnEquip and getOffEquip move items between a row and
 * the same slot of a sprite, then call updateSuit to refresh suit flags. checkUseEquip must record
 * needClearEquip before clearEquipLimit runs, and save and load must keep the same field order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * teamsEquipsBag, teamRoles and LvColor are not declared here, so they come from TeamData or its
 * ancestors.
 */
public final class Equip extends TeamData {
	/** 装备配置数据(名称、位置、描述、买价、卖价、人物限定、等级需求、所属套装) */
	public static String[] eqNameArr;
	/**
	 * Parallel to eqNameArr and the other eq* arrays: readEquipData appends one entry per config
	 * row, so a single index from getEqNumberIndex addresses all of them.
	 */
	public static short[] eqNumArr;
	public static byte[] eqPosArr;
	public static short[] eqBuyPriceArr;
	public static short[] eqSellPriceArr;
	public static short[] eqNeedRoleArr;
	public static byte[] eqNeedLvArr;
	public static short[] eqSuitArr;
	public static short[][][] eqBaseArr;// 每条为 属性类型,基数
	public static byte[][] eqIconArr;
	public static String[] eqNoteArr;
	/** 套装参数 */
	private static Equip needClearEquip;// 等待解除等级限制的装备
	/**
	 * Parallel to suitName, suitNote, suitHave and suitEveryPro, all indexed by the result of
	 * getSuitIndex.
	 */
	public static short[] suitNum;
	public static String[] suitName;
	public static String[] suitNote;
	/**
	 * Equip numbers of each suit's pieces; getEqInfo compares entry j with the sprite's slot j +
	 * 1.
	 */
	public static short[][] suitHave;
	/**
	 * suitEveryPro[suit][eqPos - 1] holds {property type, value}, which createEquip copies into
	 * suitType and suitValue.
	 */
	public static short[][][] suitEveryPro;
	/** 品阶概率(百分比)：一般、优秀、杰出、完美 */
	public static final byte[] eqPro = { 45, 30, 20, 5 };
	public static final String[] equipType = { "武器", "衣服", "帽子", "鞋子", "项链", "戒指", "护手",
			"腰饰" };

	/**
	 * Filled only when Config.pansShowType > 1, in step with iconNameArr.
	 */
	public static byte[][] iconWH;

	public static String[] iconNameArr;

	public static final short noRemoveID = 145;
	/**
	 * Next runtime id. getMaxId post-increments it, so the first id handed out is 1.
	 */
	public static int maxId = 1;
	public static byte MaxupdateNum = 5;

	// 品阶数值倍率(百分比)的区间边界
	private static final short RANK_BASE = 100;
	/**
	 * A rank uses a range between adjacent bounds: rank 1 uses 100–105, rank 2 105–120, rank 3
	 * 120–135, rank 4 135–140 percent.
	 */
	private static final short RANK_COMMAN = 105;
	private static final short RANK_EXCELLENT = 120;
	private static final short RANK_OUTSTANDING = 135;
	private static final short RANK_PREFECT = 140;
	/**
	 * Slot position. It indexes both the bag row and the sprite's equip array.
	 */
	public byte eqPos;
	// 强化等级
	public byte UpLevel;
	// 装备自身的ID
	public int id;
	// 装备编号
	public short number;
	// 强化属性
	public short upAddType;
	public short upAddValue;
	// 套装属性
	public short suitType;
	public short suitValue;
	/**
	 * Set only by updateSuit, and cleared when the item leaves a sprite.
	 */
	public boolean useSuitPro;

	/**
	 * Adds the upgrade bonus only for the upgraded property. For example, eqProData[t] = 50 and
	 * upAddValue = 12 give 62 when t == upAddType, and 50 for any other t.
	 */
	public int getEquipBase(byte ProId) {
		return upAddType == ProId ? eqProData[ProId] + upAddValue
				: eqProData[ProId];
	}

	/**
	 * Adds suitValue only while the suit flag is on and the property is the suit's. For example,
	 * base 50, upgrade 12 and suit 8 on the same property give 70.
	 */
	public int getEquipTotalPro(byte ProId) {
		return useSuitPro && (suitType == ProId) ? (upAddType == ProId ? eqProData[ProId]
				+ upAddValue + suitValue
				: eqProData[ProId] + suitValue) : getEquipBase(ProId);
	}

	/**
	 * Position codes accepted by costOfEqUpdate.
	 */
	public static final byte UP_Arms = 0x01;

	/**
	 * 强化装备，强化只提升upAddType对应的属性
	 * 
	 * @param es 所用材料编号
	 * @return 强化结果信息
	 */
	public String update(short[] es) {
		StringBuffer bufferStr = new StringBuffer("装备强化成功！");
		// Uses the same material percentage formula as costOfEqUpdate, so the quoted price and the
		// applied boost use the same materials.
		int costMatNumTotal = 0;
		// A third of the running total is read as the material percentage.
		for (byte es1 = 0; es1 < es.length; es1++) {
			costMatNumTotal += (byte) Mat.matTypeData[Mat
					.getMatNumberIndex(es[es1])];
		}
		short costMatPecent = (short) (costMatNumTotal / 3);
		DebugCenter.println("-----------基本数据-----------");
		DebugCenter.println("武器基础攻击值：" + eqProData[upAddType]);
		DebugCenter.println("本次强化前已强化加成值：" + upAddValue);
		DebugCenter.println("材料提升百分比:" + costMatPecent);
		DebugCenter.println("-----------强化数据-----------");
		DebugCenter.println("基础攻击值 * 5% : " + eqProData[upAddType] / 20);
		DebugCenter
				.println("总攻击值 * 材料百分比 : " + (eqProData[upAddType] + upAddValue)
						* costMatPecent / 100);
		DebugCenter.println("基础 : " + (UpLevel + 1));
		// Worked example: base 60, upAddValue 0, percent 10, UpLevel 0 gives 3 + 6 + 1 = 10. The
		// next upgrade with the same materials gives 3 + 70 * 10 / 100 + 2 = 12, so boosts grow
		// with the accumulated value and the level.
		short LVBoost = (short) (
		// 按装备属性（最重要体现于攻击值）
				(eqProData[upAddType] / 20)
						+
						// 所加材料的属性级别（影响程度）
						((eqProData[upAddType] + upAddValue) * costMatPecent / 100)
						+
						// 最后为升级前基础
						(UpLevel + 1));
		// eqProData itself stays unchanged; getEquipBase adds upAddValue on read.
		upAddValue += LVBoost;
		bufferStr.append(MySprite.Font_Name[upAddType] + " +" + LVBoost + "，");
		UpLevel++;
		DebugCenter.println("本次强化后总属性加成：" + upAddValue);
		DebugCenter.println("-----------------------------");
		bufferStr.append("装备强化到 " + UpLevel + "！");
		return bufferStr.toString();
	}

	public static final byte UP_Fence = 0x02;
	public static final byte UP_Ornaments = 0x03;

	/**
	 * 统计角色身上与此装备同属一个套装的其他装备数，用于设置套装效果标记
	 * 
	 * @param hero 英雄
	 * @param en 检测的装备
	 * @return 同套装的其他装备数
	 */
	public static byte checkHaveSameSuit(MySprite hero, Equip en) {
		// Items with a suit number of 0 or below never count as suit pieces.
		if (en.belongSuitNum > 0) {
			byte suitNumCount = 0;
			for (byte e1 = 0; e1 < hero.equip.length; e1++) {
				// Comparing ids excludes the item itself. With three pieces of one suit worn, each
				// piece gets 2.
				if (hero.equip[e1] != null && hero.equip[e1].belongSuitNum > 0
						&& en.id != hero.equip[e1].id
						&& en.belongSuitNum == (hero.equip[e1].belongSuitNum)) {
					suitNumCount++;
				}
			}
			return suitNumCount;
		}
		return 0;
	}

	/**
	 * 检测英雄能否穿戴此装备
	 * 
	 * @param hero 穿戴装备的英雄
	 * @param equip 穿戴的装备
	 * @param remove 不满足条件时是否显示提示
	 * @return 是否能穿戴
	 */
	public static boolean checkUseEquip(MySprite hero, Equip equip,
			boolean remove) {
		// The role check runs first, so a role mismatch is reported even when the level is also
		// too low.
		byte errorNo = 0;// 0:可穿戴 1:等级不足 2:人物不符
		short equipIndex = Equip.getEqNumberIndex(equip.number);

		// A required role of 0 or below accepts any hero.
		if (Equip.eqNeedRoleArr[equipIndex] > 0
				&& (Equip.eqNeedRoleArr[equipIndex]) != hero.id) {
			errorNo = 2;
		} else if (hero.statusData[0] < Equip.eqNeedLvArr[equipIndex]
				&& !equip.limit) {
			errorNo = 1;
		}

		switch (errorNo) {
		case 0:
			return true;
		case 1:
			if (remove) {
				needClearEquip = equip;// 记录待解除限制的装备，供clearEquipLimit使用
				String smsItemName = SmsPan.smsName[SmsPan.getSmsItemNumberIndex((short) 1)];
				SceneCanvas.self.showOperMeg("不满足此装备“等级限制”条件，是否解除此装备限制？(需消耗"
						+ smsItemName + "1个)", (byte) 10);
			}
			return false;
		case 2:
			if (remove) {
				SceneCanvas.self.showInfoMeg("不满足装备“人物限制”条件");
			}
			return false;
		default:
			return false;
		}
	}

	/**
	 * 解除needClearEquip的等级限制
	 */
	public static void clearEquipLimit() {
		// Only valid after checkUseEquip has hit the level failure with remove set; otherwise
		// needClearEquip is null. The field is cleared so one prompt unlocks one item.
		needClearEquip.limit = true;
		needClearEquip = null;
	}

	/**
	 * Indexed by property type. Only the types listed in the item's eqBaseArr row are filled.
	 */
	public short[] eqProData = new short[MySprite.ProDataLen];
	public byte lv;
	public short belongSuitNum;// 所属套装Num
	/**
	 * 1 to 4 in rank order, as rolled by Equip(int) or restored by load.
	 */
	public byte eqRank;// 品阶

	/**
	 * Assigns only an id and leaves every stat at its default.
	 */
	public Equip() {
		this.id = getMaxId();
	}

	public String name;

	/**
	 * 按编号创建装备，品阶随机
	 * 
	 * @param eqNumber
	 */
	public Equip(int eqNumber) {
		readEquipData();
		this.number = (short) eqNumber;
		this.id = getMaxId();
		// Example: a roll of 80 is above 75 and at most 95, so it gives rank 3.
		int small = MyTools.getRandInt(1, 100);
		if (small <= eqPro[0]) {
			this.eqRank = 1;
		} else if (small <= (eqPro[0] + eqPro[1])) {
			this.eqRank = 2;
		} else if (small <= (eqPro[0] + eqPro[1] + eqPro[2])) {
			this.eqRank = 3;
		} else {
			this.eqRank = 4;
		}
		createEquip();// 创建，写入Number型配置
	}

	/**
	 * 向背包添加一件指定编号的装备
	 * 
	 * @param eqNumber
	 */
	public static void addEquipToBag(int eqNumber) {
		// Unknown numbers are ignored. Otherwise the bag is created on demand with eight rows, and
		// the new item is appended to the row given by its position.
		readEquipData();
		short thisEquipIndex = getEqNumberIndex(eqNumber);
		if (thisEquipIndex >= 0) {
			if (teamsEquipsBag == null) {
				teamsEquipsBag = new Equip[8][];
			}
			Equip addEquip = new Equip(eqNumber);
			teamsEquipsBag[(eqPosArr[thisEquipIndex])] = addToEquipArr(
					teamsEquipsBag[(eqPosArr[thisEquipIndex])], addEquip);
		}
	}

	/**
	 * 追加
	 * 
	 * @param eqArr
	 * @param en
	 * @return
	 */
	public static Equip[] addToEquipArr(Equip[] eqArr, Equip en) {
		// Always returns a new array one longer than the input, with en last; a null input acts as
		// empty.
		Equip[] newArr = null;
		if (eqArr == null) {
			newArr = new Equip[1];
			newArr[0] = en;
		} else {
			newArr = new Equip[eqArr.length + 1];
			System.arraycopy(eqArr, 0, newArr, 0, eqArr.length);
			newArr[newArr.length - 1] = en;
		}
		return newArr;
	}

	/**
	 * 在生成阶段调用
	 */
	private void createEquip() {
		short index = Equip.getEqNumberIndex(number);
		this.name = (Equip.eqNameArr[index]);
		this.eqPos = (Equip.eqPosArr[index]);
		if (index >= 0) {
			// 根据装备品阶计算数值倍率
			short prBase2 = eqRank == 1 ? (short) MyTools.getRandInt(RANK_BASE,
					RANK_COMMAN)
					: eqRank == 2 ? (short) MyTools.getRandInt(RANK_COMMAN,
							RANK_EXCELLENT)
							: eqRank == 3 ? (short) MyTools.getRandInt(
									RANK_EXCELLENT, RANK_OUTSTANDING)
									: (short) MyTools.getRandInt(
											RANK_OUTSTANDING, RANK_PREFECT);
			// 生成属性
			for (byte j = 0; j < eqBaseArr[index].length; j++) {
				// The first listed property becomes the upgrade target.
				if (j == 0) {
					upAddType = eqBaseArr[index][j][0];
				}
				eqProData[eqBaseArr[index][j][0]] = (short) ((eqBaseArr[index][j][1]) * prBase2 / 100);
			}
			this.belongSuitNum = (Equip.eqSuitArr[index]);
			if (Equip.eqSuitArr[index] > 0) {
				short suitIndex = Equip.getSuitIndex(Equip.eqSuitArr[index]);
				suitType = Equip.suitEveryPro[suitIndex][eqPosArr[index] - 1][0];
				suitValue = Equip.suitEveryPro[suitIndex][eqPosArr[index] - 1][1];
				// The suit bonus stays off until updateSuit finds a matching worn piece.
				useSuitPro = false;
			} else {
				// -1 matches no property index, so getEquipTotalPro never adds a suit value.
				suitType = -1;
			}
			lv = Equip.eqNeedLvArr[index];
			this.UpLevel = 0;
		}
	}

	/**
	 * 创建装备背包
	 * 
	 * @param equips 装备编号数据
	 * @return
	 */
	public static Equip[][] createRealEquipInBag(short[][] equips) {
		// Each item is built anew from its number, so rank and stats are rolled again. Unknown
		// numbers leave null slots, and null rows stay null.
		if (equips != null) {
			byte pos1 = (byte) equips.length, pos2;
			Equip[][] equips0 = new Equip[pos1][];
			for (byte p0 = 0; p0 < pos1; p0++) {
				if (equips[p0] != null) {
					pos2 = (byte) equips[p0].length;
					equips0[p0] = new Equip[pos2];
					for (byte p1 = 0; p1 < pos2; p1++) {
						if (Equip.getEqNumberIndex(equips[p0][p1]) >= 0) {
							equips0[p0][p1] = new Equip(equips[p0][p1]);
						}
					}
				}
			}
			return equips0;
		}
		return null;
	}

	/**
	 * 根据是否套装及等级需求获得装备颜色
	 * 
	 * @param eNum
	 * @return
	 */
	public static int getEqColor(short eNum) {
		// Items with no suit use LvColor[0]; suit items are tiered by level. Example: a suit item
		// needing level 45 uses LvColor[2].
		short index = Equip.getEqNumberIndex(eNum);
		return Equip.eqSuitArr[index] <= 0 ? LvColor[0]
				: Equip.eqNeedLvArr[index] <= 20 ? LvColor[1]
						: Equip.eqNeedLvArr[index] <= 60 ? LvColor[2]
								: LvColor[3];
	}

	/**
	 * 获得装备编号对应的配置索引，找不到返回-1
	 * 
	 * @param equipNum
	 * @return
	 */
	public static short getEqNumberIndex(int equipNum) {
		// Loads the tables lazily. Numbers of 0 or below return -1 without a scan, and on
		// duplicate numbers the first entry wins.
		if (Equip.eqNumArr == null) {
			readEquipData();
		}
		short index = -1;
		for (short a1 = 0; equipNum > 0 && (Equip.eqNumArr != null)
				&& a1 < (Equip.eqNumArr.length); a1++) {
			if (Equip.eqNumArr[a1] == equipNum) {
				index = a1;
				break;
			}
		}
		return index;
	}

	/**
	 * 得到某类装备的配置信息(属性范围、等级、武器类型、描述)
	 * 
	 * @param index 配置索引
	 * @return
	 */
	public static String getEqTypeInfo(int index) {
		StringBuffer typeInfo = new StringBuffer();
		// Shows the full range a base value can reach across ranks, 100% to 140%. Example: a base
		// of 40 shows "40-56".
		for (byte j = 0; j < eqBaseArr[index].length; j++) {
			typeInfo.append("|" + MySprite.Font_Name[eqBaseArr[index][j][0]]
					+ eqBaseArr[index][j][1] * 100 / 100 + "-"
					+ eqBaseArr[index][j][1] * 140 / 100);
		}
		if (index >= 0) {
			typeInfo.append("|等级：" + Equip.eqNeedLvArr[index]);
		}
		// Position 0 is the weapon slot. The required role, 1 to 3, picks the weapon name.
		if (Equip.eqPosArr[index] == 0) {
			String[] roleName = new String[] { "剑", "鞭", "刃" };
			String equipFitRole = "|武器类型：" + roleName[(Equip.eqNeedRoleArr[index] - 1)];
			typeInfo.append(" " + equipFitRole);
		}
		return typeInfo.append("|" + Equip.eqNoteArr[index]).toString();
	}

	public static byte getEqTypePos(int eqNumber) {
		short index = getEqNumberIndex(eqNumber);
		// Unknown numbers return 0, the same value as the weapon position.
		return index >= 0 ? eqPosArr[index] : (byte) 0;
	}

	/** 得到装备的信息 */
	public String getEqInfo(MySprite sprite) {
		StringBuffer eqInfo = new StringBuffer();
		short index0 = Equip.getEqNumberIndex(this.number);
		// Segments are joined with "|". Upgrade lines appear only after the item's first upgrade.
		if (this.UpLevel > 0) {
			eqInfo.append("|强化 +" + this.UpLevel);
			eqInfo.append("|" + MySprite.Font_Name[upAddType] + "+" + upAddValue);
		}
		// 显示等级需要
		if (index0 >= 0) {
			eqInfo.append("|等级："
					+ Equip.eqNeedLvArr[index0]);
		}
		if ((Equip.eqPosArr)[index0] == 0) {
			String[] roleName = new String[] { "剑", "鞭", "刃" };// 按人物ID排列
			eqInfo.append("|武器类型：" + roleName[(Equip.eqNeedRoleArr[index0] - 1)]);
		}
		// 显示属性
		for (byte j = 0; j < eqProData.length; j++) {
			if (eqProData[j] > 0) {
				eqInfo.append("|" + MySprite.Font_Name[j] + "+" + eqProData[j]);
			}
		}
		// 品阶
		eqInfo.append("|品质：");
		if (eqRank == 1) {
			eqInfo.append("一般");
		} else if (eqRank == 2) {
			eqInfo.append("优秀");
		} else if (eqRank == 3) {
			eqInfo.append("杰出");
		} else {
			eqInfo.append("完美");
		}
		// 备注
		if (!Equip.eqNoteArr[index0].equals("0")) {
			eqInfo.append("|" + Equip.eqNoteArr[index0]);
		}
		// 套装
		if (Equip.eqSuitArr[index0] > 0) {
			Equip.readSuitData();
			short equipIndex = Equip.getSuitIndex(Equip.eqSuitArr[index0]);
			eqInfo.append("|" + Equip.suitName[equipIndex]);
			if (sprite != null) {
				// Assumes suit pieces are listed in slot order starting at slot 1, because entry j
				// is checked against equip[j + 1].
				for (byte j = 0; j < Equip.suitHave[equipIndex].length; j++) {
					short inEqIndex = Equip
							.getEqNumberIndex(Equip.suitHave[equipIndex][(j)]);
					if ((sprite.equip)[(j + 1)] != null
							&& (sprite.equip)[(j + 1)].number == Equip.suitHave[equipIndex][(j)]) {
						eqInfo.append("|"
								+ Equip.eqNameArr[inEqIndex]
								+ "(已装备)");
					} else {
						eqInfo.append("|"
								+ Equip.eqNameArr[inEqIndex]
								+ "(未装备)");
					}
				}
				// Suit bonuses are listed only while this item's flag is on and the matching slot
				// holds that exact piece.
				for (byte j = 0; (Equip.suitEveryPro[equipIndex] != null)
						&& j < (Equip.suitEveryPro[equipIndex].length); j++) {
					if (((sprite.equip)[(j + 1)]) != null
							&& (sprite.equip)[(j + 1)].number == Equip.suitHave[equipIndex][(j)]
							&& (this.useSuitPro)) {// 显示已启用的套装属性
						eqInfo.append("|"
								+ MySprite.Font_Name[(Equip.suitEveryPro[equipIndex][j][0])]
								+ "+"
								+ (Equip.suitEveryPro[equipIndex][j][1])
								+ "(套装属性)");
					}
				}
			}
			eqInfo.append("|" + Equip.suitNote[equipIndex]);
		}
		return eqInfo.toString();
	}

	/** 统计背包中指定编号装备的数量 */
	public static int getEquipCount(int equipNumber) {
		int result = 0;
		// Null rows and null entries are skipped.
		for (int a = 0; (teamsEquipsBag != null)
				&& (a < teamsEquipsBag.length); a++) {
			for (int b = 0; (teamsEquipsBag[a] != null)
					&& (b < teamsEquipsBag[a].length); b++) {
				if ((teamsEquipsBag[a][b] != null)
						&& (teamsEquipsBag[a][b].number == equipNumber)) {
					result++;
				}
			}
		}
		return result;
	}

	/**
	 * 得到装备总数
	 * 
	 * @return
	 */
	public static short getEquipSum() {
		// Counts row lengths, so any null entries inside a row are included; the result is cast to
		// short.
		int sum = 0;
		for (int a = 0; (teamsEquipsBag != null)
				&& (a < teamsEquipsBag.length); a++) {
			if (teamsEquipsBag[a] != null) {
				sum += teamsEquipsBag[a].length;
			}
		}
		return (short) sum;
	}

	public static Equip getEquipWithID(int id) {
		// Returns the first item whose runtime id matches, or null.
		for (int i = 0; (teamsEquipsBag != null) && i < teamsEquipsBag.length; i++) {
			for (int j = 0; (teamsEquipsBag[i] != null)
					&& j < (teamsEquipsBag[i].length); j++) {
				if ((teamsEquipsBag[i][j]) != null
						&& (teamsEquipsBag[i][j].id == id)) {
					return (teamsEquipsBag[i][j]);
				}
			}
		}
		return null;
	}

	public static short getMaxId() {
		// The cast keeps only the low 16 bits while maxId keeps counting.
		return (short) maxId++;
	}

	/** 装备所需的数据维护 */
	public static void readEquipData() {
		try {
			// A non-null eqNameArr marks the tables as loaded, so the file is parsed only once.
			if (eqNameArr == null) {
				String dataStrAll = Tools.readUTFFile("/bin/equip.txt");
				// Tab-separated columns: number, name, position, base properties as
				// "type,value|...", icons, note, buy price, sell price, level, role and suit
				// number.
				String[][] equipItems = Tools.getStrLineArrEx2(dataStrAll,
						"equip:", "end", null, "\t");
				// Each "=" entry gives an icon name, width and height.
				String[][] equipIconNeed = Tools.getStrLineArrEx2(dataStrAll,
						"iconPath:", "end", "=");
				// ICON数据：名称、宽、高
				if (equipIconNeed != null) {
					for (int j = 0; j < equipIconNeed.length; j++) {
						if (Config.pansShowType > 1) {
							iconNameArr = Tools.addToStrArr(iconNameArr,
									equipIconNeed[j][0]);
							byte[] whByte = { Tools.str2byte(equipIconNeed[j][1]),
									Tools.str2byte(equipIconNeed[j][2]) };
							iconWH = Tools.addToByteArr2(iconWH, whByte);
						}
					}
				}
				if (equipItems != null) {
					eqBaseArr = new short[equipItems.length][][];
					for (short i = 0; i < equipItems.length; i++) {
						eqNumArr = Tools.addToShortArr(eqNumArr,
								Tools.str2short(equipItems[i][0]));
						eqNameArr = Tools.addToStrArr(eqNameArr, equipItems[i][1]);
						eqPosArr = Tools.addToByteArr(eqPosArr,
								Tools.str2byte(equipItems[i][2]));
						eqBaseArr[i] = Tools.splitStrToShortArr2(equipItems[i][3],
								"|", ",");
						eqIconArr = Tools.addToByteArr2(eqIconArr,
								Tools.splitStrToByteArr(equipItems[i][4], ","));
						eqNoteArr = Tools.addToStrArr(eqNoteArr, equipItems[i][5]);
						eqBuyPriceArr = Tools.addToShortArr(eqBuyPriceArr,
								Tools.str2short(equipItems[i][6]));
						eqSellPriceArr = Tools.addToShortArr(eqSellPriceArr,
								Tools.str2short(equipItems[i][7]));
						eqNeedLvArr = Tools.addToByteArr(eqNeedLvArr,
								Tools.str2byte(equipItems[i][8]));
						eqNeedRoleArr = Tools.addToShortArr(eqNeedRoleArr,
								Tools.str2short(equipItems[i][9]));
						eqSuitArr = Tools.addToShortArr(eqSuitArr,
								Tools.str2short(equipItems[i][10]));
					}
				}
			}
		} catch (Exception ex) {
			// Errors are printed and swallowed, so rows appended before a failure remain.
			ex.printStackTrace();
		}
	}

	public static void readSuitData() {
		// If the file yields no rows, suitNum stays null and the next call tries again.
		if (suitNum == null) {
			try {
				String[][] suitItems = Tools.getStrLineArrEx2(Tools
						.readUTFFile("/bin/suit.txt"), "suit:", "end", null,
						"\t");
				if (suitItems == null) {
					return;
				}
				suitEveryPro = new short[suitItems.length][][];
				for (short j = 0; j < suitItems.length; j++) {
					suitNum = Tools.addToShortArr(suitNum,
							Tools.str2short(suitItems[j][0]));
					suitName = Tools.addToStrArr(suitName, suitItems[j][1]);
					suitNote = Tools.addToStrArr(suitNote, suitItems[j][2]);
					// Column 3 gives per-position suit properties and column 4 the member equip
					// numbers.
					suitEveryPro[j] = Tools.splitStrToShortArr2(suitItems[j][3], "|",
							",");
					suitHave = Tools.addToShortArr2(suitHave, Tools.splitStrToShortArr(
							suitItems[j][4], ","));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 卸下装备放回背包 */
	public static void getOffEquip(MySprite tar, byte pos) {
		// The sprite must have an equip array and the bag must exist. The item keeps its position
		// as the bag row.
		if (tar.equip != null && tar.equip[(pos)] != null
				&& tar.equip[pos].number > 0) {// 顺序关系不要颠倒
			tar.equip[(pos)].useSuitPro = false;
			teamsEquipsBag[(pos)] = addToEquipArr(teamsEquipsBag[(pos)],
					tar.equip[(pos)]);
			tar.equip[(pos)] = null;
			// The remaining worn pieces may have lost their partner, so their flags are
			// recalculated.
			updateSuit(tar);
		}
	}

	/**
	 * 根据套装编号获得套装索引，找不到返回-1
	 * 
	 * @param index 套装编号
	 * @return
	 */
	public static short getSuitIndex(short index) {
		// Linear search over suitNum; returns -1 when no suit has that number.
		readSuitData();
		byte getNum = -1;
		for (byte j = 0; j < suitNum.length; j++) {
			if ((index == suitNum[j])) {
				getNum = j;
				break;
			}
		}
		return getNum;
	}

	/**
	 * 检查是否拥有指定编号的装备
	 * 
	 * @param belong 0:背包和角色身上 1:角色身上 2:背包
	 * @return
	 */
	public static boolean haveEquip(int heroID, int eqNumber, byte belong) {
		// Bag rows are scanned first for belong codes 2 and 0.
		if (belong == (byte) 2 || belong == (byte) 0) {
			for (int j = 0; (teamsEquipsBag != null)
					&& j < teamsEquipsBag.length; j++) {
				for (int k = 0; (teamsEquipsBag[j] != null)
						&& k < teamsEquipsBag[j].length; k++) {
					if (teamsEquipsBag[j][k] != null
						&& teamsEquipsBag[j][k].number == eqNumber) {
						return true;
					}
				}
			}
		}
		if (belong == (byte) 1 || belong == (byte) 0) {
			// Only the team member whose id equals heroID is checked.
			for (int j = 0; teamRoles != null && j < teamRoles.length; j++) {
				if (teamRoles[j] != null
						&& ((MySprite) teamRoles[j]).id == heroID) {
					if ((teamRoles[j].equip) != null
							&& haveEquip(teamRoles[j].equip, eqNumber)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Null arrays and null slots count as not owned.
	 */
	public static boolean haveEquip(Equip[] eqUse, int eqnumber) {
		for (short i = 0; (eqUse != null) && i < eqUse.length; i++) {
			if ((eqUse[i] != null) && eqUse[i].number == eqnumber) {
				return true;
			}
		}
		return false;
	}

	public static Equip load(DataInputStream dis) {
		Equip e = null;
		try {
			// A number of 0 or below, or an unknown number, reads nothing more and returns null,
			// matching save writing only the short.
			short num = dis.readShort();
			short e_ix = Equip.getEqNumberIndex(num);
			if (num > 0 && e_ix >= 0) {
				// The constructor's random rank and stats are then overwritten with stored values.
				// The id is newly assigned.
				e = new Equip(num);
				// Reads MySprite.ProDataLen shorts, so that length must match the one used when
				// saving.
				for (byte j = 0; j < (e.eqProData).length; j++) {
					(e.eqProData)[j] = dis.readShort();
				}
				e.lv = dis.readByte();
				e.name = dis.readUTF();
				e.belongSuitNum = dis.readShort();
				e.eqRank = dis.readByte();
				e.eqPos = dis.readByte();
				e.UpLevel = dis.readByte();
				e.upAddType = dis.readShort();
				e.upAddValue = dis.readShort();
				e.suitType = dis.readShort();
				e.suitValue = dis.readShort();
				e.useSuitPro = dis.readBoolean();
				// The read order must mirror save exactly. On IOException the trace is printed and
				// e is returned as far as it was filled.
				e.limit = dis.readBoolean();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return e;
	}

	/**
	 * 根据装备编号数组创建角色身上的装备数组
	 * 
	 * @param equips_number
	 * @return
	 */
	public static Equip[] loadSpriteEquips(short[] equips_number) {
		// Each result slot lines up with its input number. Numbers of 0 or below and unknown
		// numbers give null, and each item gets freshly rolled stats.
		Equip[] dataArr = null;
		if (equips_number != null && equips_number != null) {
			dataArr = new Equip[equips_number.length];
			for (int j = 0; j < equips_number.length; j++) {
				short equipIndex = getEqNumberIndex(equips_number[j]);
				if (equips_number[j] > 0 && equipIndex >= 0) {
					dataArr[j] = new Equip(equips_number[j]);
				}
			}
		}
		return dataArr;
	}

	/**
	 * 从背包穿戴装备，背包中没有时返回false
	 * 
	 * @param tar 使用者
	 * @param puton 穿戴装备ID
	 * @return
	 */
	public static boolean putOnEquip(MySprite tar, int puton) {
		byte pos = -1;
		short equip_Pos = -1;
		// Finds the item by runtime id; the row index found becomes the wear slot.
		for (byte j = 0; teamsEquipsBag != null && j < teamsEquipsBag.length; j++) {
			for (short k = 0; (teamsEquipsBag[j] != null)
					&& k < teamsEquipsBag[j].length; k++) {
				if (teamsEquipsBag[j][k] != null
						&& puton == teamsEquipsBag[j][k].id) {
					pos = j;
					equip_Pos = k;
					break;
				}
			}
		}
		// Passing true lets checkUseEquip show the role message or the unlock prompt.
		if (pos >= 0 && equip_Pos >= 0
				&& checkUseEquip(tar, teamsEquipsBag[(pos)][(equip_Pos)], true)) {
			// 先记下原来穿着的装备，换上后再放回背包
			Equip dropEquip = null;
			if (tar.equip[(pos)] != null) {
				dropEquip = tar.equip[(pos)];
				dropEquip.useSuitPro = false;
			}
			tar.equip[(pos)] = new Equip();
			// 装上
			tar.equip[(pos)] = teamsEquipsBag[(pos)][(equip_Pos)];
			// 背包去除此件装备
			teamsEquipsBag[(pos)] = removeOneFromEquipArr(
					teamsEquipsBag[(pos)], equip_Pos);
			if (dropEquip != null)
				teamsEquipsBag[(pos)] = addToEquipArr(teamsEquipsBag[(pos)],
						dropEquip);
			// Suit flags are recalculated after the swap, since both the new and the removed piece
			// change partners.
			updateSuit(tar);
			SceneCanvas.self.showPromptMeg("装备 " + tar.equip[(pos)].name, 500);
			return true;
		}
		return false;
	}

	/**
	 * 删除某个角标的值，只剩一个元素时返回null
	 * 
	 * @param eqArr 旧有数据
	 * @param exceptPos 要舍弃的坐标
	 * @return
	 */
	public static Equip[] removeOneFromEquipArr(Equip[] eqArr, int exceptPos) {
		// Shifts entries in the passed array itself, then returns a copy one shorter. Example:
		// [A,B,C] with position 1 becomes [A,C,C] in place and [A,C] is returned. A one-element
		// array gives null for any position.
		if (eqArr == null || eqArr.length == 1)
			return null;
		for (; exceptPos < eqArr.length - 1; exceptPos++)
			eqArr[exceptPos] = eqArr[exceptPos + 1];
		Equip[] newArr = new Equip[eqArr.length - 1];
		System.arraycopy(eqArr, 0, newArr, 0, eqArr.length - 1);
		return newArr;
	}

	public static void save(DataOutputStream dos, Equip e) {
		try {

			// Null or number-0 items write only a short 0, which load reads as an empty slot.
			short e_num = 0;
			if (e != null) {
				dos.writeShort(e.number);
				e_num = e.number;
			} else {
				dos.writeShort(0);
			}
			if (e_num > 0) {
				for (byte j = 0; j < (e.eqProData).length; j++) {
					dos.writeShort(e.eqProData[j]);
				}
				dos.writeByte(e.lv);
				// Fields are written in the order load reads them. The id is not written.
				dos.writeUTF(e.name);
				dos.writeShort(e.belongSuitNum);
				dos.writeByte(e.eqRank);
				dos.writeByte(e.eqPos);
				dos.writeByte(e.UpLevel);
				dos.writeShort(e.upAddType);
				dos.writeShort(e.upAddValue);
				dos.writeShort(e.suitType);
				dos.writeShort(e.suitValue);
				dos.writeBoolean(e.useSuitPro);
				dos.writeBoolean(e.limit);
			}
		} catch (IOException exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * 刷新角色身上各装备的套装属性启用标记
	 * 
	 * @param tar
	 */
	public static void updateSuit(MySprite tar) {
		// Each worn piece is flagged when at least one other worn piece shares its suit number.
		for (byte j = 0; j < tar.equip.length; j++) {
			if (tar.equip[j] != null) {
				if (Equip.checkHaveSameSuit(tar, (tar.equip[(j)])) > 0) {
					tar.equip[(j)].useSuitPro = true;
				} else {
					tar.equip[(j)].useSuitPro = false;
				}
				DebugCenter.println("套装属性开启结果："
						+ tar.equip[(j)].useSuitPro);
			}
		}
	}

	/**
	 * 计算强化耗费
	 * 
	 * @param pos 强化类型
	 * @param es 所用材料编号
	 * @return
	 */
	public short costOfEqUpdate(byte pos, short[] es) {
		short costMoney = 0;
		int costMatNumTotal = 0;
		// Same material percentage as update, so the quoted price fits the boost that update will
		// apply.
		for (byte es1 = 0; es1 < es.length; es1++) {
			costMatNumTotal += (byte) Mat.matTypeData[Mat
					.getMatNumberIndex(es[es1])];
		}
		short costMatPecent = (short) (costMatNumTotal / 3);
		DebugCenter.println("加成百分比:" + costMatPecent);
		// Example: UpLevel 0, percent 10 and lv 10 cost 9 * 6 * 15 / 15 = 54 for arms and 4 * 6 *
		// 15 / 15 = 24 for the other two codes. A percent below 5 gives 0, and any other pos costs
		// 0.
		if (pos == UP_Arms) {
			costMoney = (short) ((UpLevel + 3) * (UpLevel + 3)
					* (costMatPecent / 5 * 3) * ((this.lv) + 5) / 15);
		} else if (pos == UP_Fence || pos == UP_Ornaments) {
			costMoney = (short) ((UpLevel + 2) * (UpLevel + 2)
					* (costMatPecent / 5 * 3) * ((this.lv) + 5) / 15);
		}
		DebugCenter.println("money : " + costMoney);
		return costMoney;
	}

	/**
	 * Set by clearEquipLimit to bypass the level check in checkUseEquip; save and load keep it.
	 */
	public boolean limit;
}
