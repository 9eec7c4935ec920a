/**
 * 材料图鉴
 * Every static table below is parallel: index i in each array describes the same material, in
 * the order the rows were read from /bin/mat.txt. The team's materials are TeamData.teamMats,
 * rows of {number, count}.
 */
public class Mat extends TeamData {

	public static short[] matNum;// 材料编号列表
	public static String[] matNames;// 材料名称列表
	public static byte[][] matIcons;// 材料图标列表 {图标组, 帧(从1开始)}
	public static byte[] matTypes;// 材料类别列表：1=矿石，2=皮革，3=宝石，4=强化符
	/**
	 * 类别参数: upgrade bonus percent for types 1-3, highest upgrade level for a charm (type 4).
	 * Gathering also reads it as the experience cap of the material.
	 */
	public static short[] matTypeData;
	public static short[] matBuyPrice;// 收购价
	public static short[] matSellPrice;// 出售价
	public static String[] matNotes;// 材料备注

	/**
	 * 读取材料图鉴列表
	 * Reads once: later calls do nothing while the names are loaded. Row cells, tab separated:
	 * number, name, icon "sheet,frame", type, type data, buy price, sell price, note.
	 */
	public static void readMatData() {
		if (matNames == null) {
			String[][] strarr = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/mat.txt"), "mat:", "end", null, "\t");
			for (int i = 0; strarr != null && i < strarr.length; i++) {
				matNum = Tools.addToShortArr(matNum, Tools.str2short(strarr[i][0]));
				matNames = Tools.addToStrArr(matNames, strarr[i][1]);
				matIcons = Tools.addToByteArr2(matIcons, Tools.splitStrToByteArr(strarr[i][2], ","));
				matTypes = Tools.addToByteArr(matTypes, Tools.str2byte(strarr[i][3]));
				matTypeData = Tools.addToShortArr(matTypeData, Tools.str2short(strarr[i][4]));
				matBuyPrice = Tools.addToShortArr(matBuyPrice, Tools.str2short(strarr[i][5]));
				matSellPrice = Tools.addToShortArr(matSellPrice, Tools.str2short(strarr[i][6]));
				matNotes = Tools.addToStrArr(matNotes, strarr[i][7]);
			}
		}
	}

	/**
	 * 返回指定编号的材料在图鉴中的索引
	 * 未找到则返回-1. A number of 0 or below, or a table that is not loaded, returns -1. The first
	 * match wins.
	 */
	public static short getMatNumberIndex(int number) {
		short index = -1;
		for (short i = 0; number > 0 && matNum != null && i < matNum.length; i++) {
			if (matNum[i] == number) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 查看队伍中指定编号材料的数量之和
	 */
	public static short getMatCount(int number) {
		short count = 0;
		for (short i = 0; teamMats != null && i < teamMats.length; i++) {
			if (teamMats[i] != null && teamMats[i][0] == number) {
				count += teamMats[i][1];
			}
		}
		return count;
	}

	/**
	 * 获取队伍材料种类数量 (rows in teamMats), compared with the bag capacity curBoxSum.
	 */
	public static short getMatSum() {
		short sum = 0;
		if (teamMats != null) {
			sum += teamMats.length;
		}
		return sum;
	}

	/**
	 * 向当前队伍中添加指定编号和数量的材料
	 * Numbers of 0 or below are ignored. An existing row is merged into; otherwise a new row is
	 * appended at the end.
	 */
	public static void addMat(int number, int count) {
		if (number > 0) {
			if (teamMats == null) {
				teamMats = new short[1][2];
				teamMats[0][0] = (short) number;
				teamMats[0][1] = (short) count;
			} else {
				boolean haveOne = false;
				for (int j = 0; j < teamMats.length; j++) {
					if (teamMats[j][0] == number) {
						teamMats[j][1] += count;
						haveOne = true;
						break;
					}
				}
				if (!haveOne) {
					short[][] temp = new short[teamMats.length + 1][2];
					System.arraycopy(teamMats, 0, temp, 0, teamMats.length);
					temp[temp.length - 1][0] = (short) number;
					temp[temp.length - 1][1] = (short) count;
					teamMats = temp;
				}
			}
		}
	}

	/**
	 * 从当前队伍中删除指定数量的材料，数量减为0的条目会被移除
	 * Drains matching rows in list order; more than the total held empties them all and the rest
	 * is ignored.
	 */
	public static void removeMat(int number, int count) {
		if (teamMats != null) {
			for (short i = 0; count > 0 && i < teamMats.length; i++) {
				if (teamMats[i][0] == number) {
					if (teamMats[i][1] >= count) {
						teamMats[i][1] -= count;
						count = 0;
					} else {
						count -= teamMats[i][1];
						teamMats[i][1] = 0;
					}
				}
			}
			// Walks backwards so removing a row does not shift rows not yet visited.
			for (int i = teamMats.length - 1; i >= 0; i--) {
				if (teamMats[i][1] <= 0) {
					teamMats = Tools.removeOneFromShortArr2(teamMats, i);
				}
			}
		}
	}
}
