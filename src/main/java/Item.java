/**
 * Keeps the item catalogue in parallel static arrays. They are loaded once from a tab-separated
 * resource, and one index across every array describes one item; getItemNumberIndex turns an item
 * number into that index. The team inventory is the inherited teamItems table of [item number,
 * count] rows, which addItem and both removeItem overloads grow, merge and shrink. checkUseItem
 * predicts whether a consumable would work on a sprite without changing anything. useItem applies
 * the effect through addHP, addMP, experience, bag swapping or skill learning, then consumes one
 * unit if the item is marked as used up.
 */
public class Item extends TeamData {
    
    
    //道具图鉴列表
    
    public static short[] itemNumbers;    //道具编号列表
    public static String[] itemName;  //道具名称列表
    public static byte[][] itemIcon;  //道具图标列表
    public static byte[] itemType;    //道具类别列表：1=消耗品，3=偷窃物品
    /**
     * One row per item, parsed from comma-separated column 4; useItem reads element 0 as the
     * function code and elements 1 and 2 as amounts, percentages, a role number or a skill number
     * depending on that code.
     */
    public static short[][] itemTypePra;   //道具类别数字参数列表
                    //当道具类别=1时，第一个数字为消耗品功能种类，其后为该功能的参数
    
    public static byte[] battleItem;          //是否可用于战斗
    public static byte[] itemRange;          //道具使用范围
    /**
     * Only the value 1 makes useItem remove one unit after a successful use.
     */
    public static byte[] itemRunOut;          //道具使用后是否用完：1=用完
    public static short[] itemBuyPrice;   //收购价
    public static short[] itemSellPrice;  //出售价
    public static String[] itemNote;  //道具备注
    
    
    
    /**
    * 返回道具是否可以使用的信息，若可用则返回null，否则返回错误原因
    */
    public static String checkUseItem(MySprite sprite, int itemNumber){
        // Loads the catalogue on first use so the index lookup has data to search.
        readItemData();
        short index = getItemNumberIndex(itemNumber);
        
        // Only consumables are checked; every other type, and consumable functions 8 to 10, fall
        // through to null and so count as usable.
        if (itemType[index] == 1) {    //消耗品
            byte itemFunction = (byte) itemTypePra[index][0];
            DebugCenter.println("道具类型："+itemFunction);
            // Fixed (1-3) and percentage (5-7) restores all need a living target, tested as
            // statusData[3] above zero; useItem applies the same tests, so this predicts its
            // outcome.
            if (itemFunction == 1 || itemFunction == 5)    //回复生命
            {
                if (sprite.statusData[3] <= 0) 
                    return "无效，目标为死亡状态";
            }
            else if (itemFunction == 2 || itemFunction == 6)   //回复气力
            {
                if (sprite.statusData[3] <= 0) 
                    return "无效，目标为死亡状态";
            }
            else if (itemFunction == 3 || itemFunction == 7)   //回复生命+气力
            {
                if (sprite.statusData[3] <= 0) 
                    return "无效，目标为死亡状态";
            }
            else if (itemFunction == 4)   //死亡复生
            {
                // Revival is the reverse case and is refused while statusData[3] is above zero.
                if (sprite.statusData[3] > 0) 
                    return "无效，目标为正常状态";
            }
        }
        return null;
    }
    
    
    /**
    * 查看队伍背包中包含的指定编号道具的数量之和
    */
    public static short getItemCount(int itemNumber) {
        short count = 0;
        // Adds the count column of every row with this number, not just the first; returns 0 when
        // the team has no items, and null rows are skipped.
        for (short i=0; teamItems != null && i<teamItems.length; i++) {
            if (teamItems[i] != null && teamItems[i][0] == itemNumber) {
                count += teamItems[i][1];
            }
        }
        return count;
    }
    
    
    /**
    * 获取道具功能说明。containItemNote为true时附加道具备注，showFlag为true时在说明与备注之间加"|"。
    */
    public static String getItemFunctionNote(int itemNumber, boolean containItemNote, boolean showFlag) {
        short index = getItemNumberIndex(itemNumber);
        // The function code is read for every type but only used for consumables; other types keep
        // note null and yield just the item note or an empty string.
        byte itemFunction = (byte) itemTypePra[index][0];
        String note = null;
        if (itemType[index] == 1) {    //消耗品
            if (itemFunction == 1)    //回复固定生命
            {
                note = "回复" + itemTypePra[index][1] + "点生命值";
            } else if (itemFunction == 2)    //回复固定气力
            {
                note = "回复" + itemTypePra[index][1] + "点气力值";
            } else if (itemFunction == 3)   //回复固定生命+气力
            {
                note = "回复"+itemTypePra[index][1] + "点生命值和 " + itemTypePra[index][2] + "点气力值";
            } 
            else if (itemFunction == 4) {   //死亡复生
                note = "复活，并回复 " + itemTypePra[index][1] + "% 生命值";
            } 
            else if (itemFunction == 5)    //回复生命百分比
            {
                note = "回复" + itemTypePra[index][1] + "%生命值";
            } 
            else if (itemFunction == 6)    //回复气力百分比
            {
                note = "回复" + itemTypePra[index][1] + "%气力值";
            }
            else if (itemFunction == 7)   //回复生命和气力百分比
            {
                note = "回复"+itemTypePra[index][1] + "%生命值和 " + itemTypePra[index][2] + "%气力值";
            }
            else if (itemFunction == 8)    //增加经验
            {
                note = "增加" + itemTypePra[index][1] + "经验值";
            } 
            else if (itemFunction == 9)    //增加包裹空间
            {
                note = "增加" + itemTypePra[index][1] + "个包裹空间";
            } else if (itemFunction == 10)    //学习心法
            {
                // Parameter 1 is looked up as a role number and parameter 2 as a skill number,
                // naming who learns which skill.
                note = "使用此心法秘籍，可让" + Role.roleNames[Role.getRoleNumberIndex(itemTypePra[index][1])] + "习得心法“" + Heart.heartName[Heart.getHeartNumberIndex(itemTypePra[index][2])]+"”";
            }
        }
        // With containItemNote the effect text (empty if none) is followed by an optional "|" and
        // the item note, otherwise only the effect text is returned. Example: function 1, amount
        // 50, showFlag true and note N give the heal text for 50, then "|", then N.
        return (containItemNote ? ((note != null ? note : "") + (showFlag ? "|" : "") + itemNote[index]) : (note != null ? note : ""));
    }
    

    /**
    * 返回指定序列号的道具在队列中的索引
    * 未找到则返回-1
    */
    public static short getItemNumberIndex (int itemNumber)
    {
        short index = -1;
        // Linear scan returning the first matching position; a number of zero or less, or an
        // unloaded catalogue, skips the loop and returns -1. Callers use the result directly as an
        // index into the parallel arrays.
        for (short i=0; itemNumber > 0 && itemNumbers != null && i<itemNumbers.length; i++) {
            if (itemNumbers[i] == itemNumber) {
                index = i;
                break;
            }
        }
        return index;
    }
    
    
    /**
    * 获取队伍道具种类数量和(不含偷窃物品)
    */
    public static short getItemSum() {
        short sum = 0;
        for (short i=0; teamItems != null && i<teamItems.length; i++) {
            // Counts inventory rows, not units: a row of 5 potions adds 1. Rows whose number is
            // absent from the catalogue, or whose type is 3, are skipped.
            short index = Item.getItemNumberIndex(teamItems[i][0]);
            if (index < 0 || Item.itemType[index] == 3)
                continue;
            sum++;
        }
        return sum;
    }
    
    
    /**
    * 读取道具图鉴列表
    */
    public static void readItemData () {
        // Loads only while itemName is still null, so repeated calls do nothing and the tables are
        // never appended twice.
        if (Item.itemName == null)
        {
            // Takes the lines between the "item:" and "end" markers and splits each on tabs;
            // columns 0 to 10 feed the eleven tables below in order, so every row needs all eleven
            // columns.
            String[][] strarr = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/item.txt"), "item:", "end", null, "\t");
            for (int i=0; strarr != null && i<strarr.length; i++) {
                // Appending to every table for every row keeps the arrays equal in length and
                // aligned by index.
                itemNumbers = Tools.addToShortArr(itemNumbers, Tools.str2short(strarr[i][0]));
                itemName = Tools.addToStrArr(itemName, strarr[i][1]);
                itemIcon = Tools.addToByteArr2(itemIcon, Tools.splitStrToByteArr(strarr[i][2], ","));
                itemType = Tools.addToByteArr(itemType, Tools.str2byte(strarr[i][3]));
                itemTypePra = Tools.addToShortArr2(itemTypePra, Tools.splitStrToShortArr(strarr[i][4], ","));
                battleItem = Tools.addToByteArr(battleItem, Tools.str2byte(strarr[i][5]));
                itemRange = Tools.addToByteArr(itemRange, Tools.str2byte(strarr[i][6]));
                itemRunOut = Tools.addToByteArr(itemRunOut, Tools.str2byte(strarr[i][7]));
                itemBuyPrice = Tools.addToShortArr(itemBuyPrice, Tools.str2short(strarr[i][8]));
                itemSellPrice = Tools.addToShortArr(itemSellPrice, Tools.str2short(strarr[i][9]));
                itemNote = Tools.addToStrArr(itemNote, strarr[i][10]);
            }
        }
    }


    /**
    * 从当前队伍中删除指定的道具种类(删除第一个匹配的道具条目)
    */
    public static void removeItem(int itemNumber) {
        // Drops the whole first matching row whatever its count, leaving any later rows with the
        // same number; teamItems must be non-null here.
        for (short i=0; i<teamItems.length; i++) {
            if (teamItems[i][0] == itemNumber) {
                Item.teamItems = Tools.removeOneFromShortArr2(Item.teamItems, i);
                break;
            }
        }
    }
    
    
    /**
    * 从当前队伍中删除指定数量的道具，数量减为0的道具条目会被移除
    */
    public static void removeItem(int itemNumber, int num) {
        if (Item.teamItems != null) {
            // Takes units from matching rows in order: a row holding enough is reduced and the
            // loop ends, otherwise it is emptied and the shortfall carries on. Example: rows of 3
            // and 4, removing 5, leave 0 and 2. If all matches hold less than num, all are emptied
            // and the rest is ignored.
            for (short i=0; num > 0 && i<Item.teamItems.length; i++) {
                if (Item.teamItems[i][0] == itemNumber) {
                    if (Item.teamItems[i][1] >= num) {
                        teamItems[i][1] -= num;
                        num = 0;
                        break;
                    } else {
                        num -= teamItems[i][1];
                        teamItems[i][1] = 0;
                    }
                }
            }
            // Walks backwards so a removal does not shift rows still to be checked; any row at
            // zero or below is removed, including rows this call did not touch.
            for (int i=teamItems.length-1; i>=0; i--) {
                if (teamItems[i][1] <= 0) {
                    Item.teamItems = Tools.removeOneFromShortArr2(Item.teamItems, i);
                }
            }
        }
    }
    
    
    /**
    * 对指定人物使用队伍道具
    * 返回String数组result，其中：result[0]为使用结果"0"或"1"，result[1]为提示信息
    */
    public static String[] useItem(MySprite toSprite, int itemNumber)
    {
        // Ensures the catalogue is loaded before the lookup, as checkUseItem does.
        readItemData();
        short index = getItemNumberIndex(itemNumber);
        String[] result = new String[2];
        if (itemType[index] == 1) {    //消耗品
            byte itemFunction = (byte) itemTypePra[index][0];
            DebugCenter.println("道具类型："+itemFunction);
            if (itemFunction == 1 || itemFunction == 5)    //回复生命
            {
                if (toSprite.statusData[3] > 0) {
                    // Function 1 adds the fixed amount; 5 takes that percentage of
                    // getRoleTotalPro(0), truncated by integer division. Example: total 333 at 15
                    // gives 333*15/100 = 49.
                    int addHP = (itemFunction == 1 ? itemTypePra[index][1] : toSprite.getRoleTotalPro((byte)0)*itemTypePra[index][1]/100);
                    Item.addHP(toSprite, addHP);
                    result[0] = "1";
                    result[1] = toSprite.name + " "+MySprite.Font_Name[0]+"+" + addHP;
                } else {
                    result[0] = "0";
                    result[1] = "无效，目标为死亡状态";
                }
            } 
            else if (itemFunction == 2 || itemFunction == 6)   //回复气力
            {
                if (toSprite.statusData[3] > 0) {
                    // Same split for energy: 2 is a fixed amount, 6 a percentage of
                    // getRoleTotalPro(1).
                    int addMP = (itemFunction == 2 ? itemTypePra[index][1] : toSprite.getRoleTotalPro((byte)1)*itemTypePra[index][1]/100);
                    Item.addMP(toSprite, addMP);
                    result[0] = "1";
                    result[1] = toSprite.name + " "+MySprite.Font_Name[1]+"+" + addMP;
                } else {
                    result[0] = "0";
                    result[1] = "无效，目标为死亡状态";
                }
            } 
            else if (itemFunction == 3 || itemFunction == 7)   //回复生命+气力
            {
                if (toSprite.statusData[3] > 0) {
                    int addHP = (itemFunction == 3 ? itemTypePra[index][1] : toSprite.getRoleTotalPro((byte)0)*itemTypePra[index][1]/100);
                    // Parameter 1 drives health and parameter 2 energy, each fixed for function 3
                    // and a percentage for 7.
                    int addMP = (itemFunction == 3 ? itemTypePra[index][2] : toSprite.getRoleTotalPro((byte)1)*itemTypePra[index][2]/100);
                    Item.addHP(toSprite, addHP);
                    Item.addMP(toSprite, addMP);
                    result[0] = "1";
                    result[1] = toSprite.name + " "+MySprite.Font_Name[0]+"+" + addHP+MySprite.Font_Name[1]+"+"+addMP;
                } else {
                    result[0] = "0";
                    result[1] = "无效，目标为死亡状态";
                }
            } 
            else if (itemFunction == 4)   //死亡复生
            {
                if (toSprite.statusData[3] <= 0) {
                    // Revival always restores a percentage of total health, never a fixed amount.
                    int addHP = toSprite.getRoleTotalPro((byte)0) * itemTypePra[index][1] / 100;
                    Item.addHP(toSprite, addHP);
                    result[0] = "1";
                    result[1] = "人物复活";
                } else {
                    result[0] = "0";
                    result[1] = "无效，目标为正常状态";
                }
            } 
            else if (itemFunction == 8)   //增加经验
            {
                // Experience goes straight into statusData[1], and no status test is made, so the
                // target may be alive or dead.
                toSprite.statusData[1] += itemTypePra[index][1];
                result[0] = "1";
                result[1] = toSprite.name+"经验+"+itemTypePra[index][1];
            } 
            else if (itemFunction == 9)   //增加包裹空间
            {
                // Bags add slots on top of a base of 20, so boxSum is the current bag's extra
                // slots and sum the new bag's. Only a smaller new bag raises sum to a full total
                // for checkQzoneToChagneAll, and a false result refuses the swap. Example:
                // curBoxSum 30 and parameter 5 give 10 > 5, so capacity 25 is checked.
                short boxSum = (short)(curBoxSum-20);
                int sum = itemTypePra[index][1];
                boolean fullFlag = true;
                //新包裹比当前包裹小时，需确认现有物品能放下
                if (boxSum > sum) {
                    sum += 20;
                    if (!checkQzoneToChagneAll((short)sum)) {
                        fullFlag = false;
                    }
                }
                if (fullFlag) {
                    // The bag in use goes back into the inventory as one unit before the new one
                    // is recorded; nothing is returned while curItemBoxNum is 0 or below.
                    if (curItemBoxNum > 0) {
                        Item.addItem(curItemBoxNum, 1);
                    }
                    curItemBoxNum = (short)itemNumber;
                    // The new capacity is stored as a byte, so 20 plus the parameter has to fit
                    // that range.
                    curBoxSum = (byte) (20+itemTypePra[index][1]);
                    result[0] = "1";
                    result[1] = "当前包裹空间为"+curBoxSum;
                } else {
                    result[0] = "0";
                    result[1] = "请确认背包有足够空间后替换！";
                }
            } 
            else if (itemFunction == 10)   //学习心法
            {
                // Only a sprite the running game returns for this role number can learn; null
                // means the role is not in the team, and its catalogue name is reported.
                MySprite sprite = SceneCanvas.self.game.getSprite(itemTypePra[index][1]);
                
                if (sprite != null) {
                    // The skill is added on the last pass, after no earlier entry has matched,
                    // or after the loop when the list is empty. Parameter 1 is a role number and
                    // parameter 2 is a skill number.
                    for (byte i=0; sprite.heart != null && i<sprite.heart.length; i++) {
                        if (sprite.heart[i].number == itemTypePra[index][2]) {
                            result[0] = "0";
                            result[1] = "已学习过此心法。";
                            break;
                        }
                        
                        if (i>=sprite.heart.length-1) {
                            Heart.addHeart(sprite, itemTypePra[index][2]);
                            short heartIndex = Heart.getHeartNumberIndex(itemTypePra[index][2]);
                            result[0] = "1";
                            result[1] = sprite.name+" 习得心法 "+Heart.heartName[heartIndex];
                            break;
                        }
                    }
                    // Still null only when the sprite's skill list is null or empty, so the loop
                    // never ran; the skill is then added as its first.
                    if (result[0] == null) {
                        Heart.addHeart(sprite, itemTypePra[index][2]);
                        short heartIndex = Heart.getHeartNumberIndex(itemTypePra[index][2]);
                        result[0] = "1";
                        result[1] = sprite.name+" 习得心法 "+Heart.heartName[heartIndex];
                    }
                } else {
                    result[0] = "0";
                    result[1] = Role.roleNames[Role.getRoleNumberIndex(itemTypePra[index][1])]+" 不在队伍中";
                }
            }
            
            // One unit is consumed only on success and only for items whose itemRunOut is 1.
            if (itemRunOut[index] == 1 && result[0].equals("1"))
            {
                Item.removeItem(itemNumber, 1);
            }
        } else {
            // Non-consumables are refused without touching the target.
            result[0] = "0";
            result[1] = "不是人物道具，不可用于人物！";
        }
        
        DebugCenter.println("使用道具结果："+result[1]);
        return result;
    }
    
    
    /** 增加人物生命值 */
    public static void addHP(MySprite sprite, int hp) {
        // Adds, then caps at getRoleTotalPro(0); there is no lower bound, so a negative amount can
        // take the value below zero.
        sprite.statusData[3] += hp;
        int totalHp = (int) sprite.getRoleTotalPro((byte)0);
        if (sprite.statusData[3] > totalHp) {
            sprite.statusData[3] = totalHp;
        }
        // The prompt shows the requested amount, not the capped gain, and only outside battle:
        // current 90, total 100 and +30 end at 100 but show +30.
        if (SceneCanvas.self.game != null && SceneCanvas.self.game.battle == null)
            SceneCanvas.self.showPromptMeg(MySprite.Font_Name[0] + "+" + hp, 500);
    }
    
    
    /** 增加人物气力值 */
    public static void addMP(MySprite sprite, int mp) {
        // Mirrors addHP on statusData[4], capped by getRoleTotalPro(1).
        sprite.statusData[4] += mp;
        int totalMp = sprite.getRoleTotalPro((byte)1);
        if (sprite.statusData[4] > totalMp) {
            sprite.statusData[4] = totalMp;
        }
        if (SceneCanvas.self.game != null && SceneCanvas.self.game.battle == null)
            SceneCanvas.self.showPromptMeg(MySprite.Font_Name[1] + "+" + mp, 500);
    }
    
    
    /** 向当前队伍中添加指定种类和数量道具 */
    public static void addItem(int itemNumber, int sum) {
        // Item numbers of zero or below are ignored, in line with getItemNumberIndex never finding
        // them.
        if (itemNumber > 0) {
            if (Item.teamItems == null) {
                Item.teamItems = new short[1][2];
                Item.teamItems[0][0] = (short)itemNumber;
                Item.teamItems[0][1] = (short) sum;
            } else {
                boolean haveOne = false;
                // An existing row for this number absorbs the amount; sum is not checked, so zero
                // or negative amounts are added as given.
                for (int j=0; teamItems != null && j<teamItems.length; j++) {
                    if (teamItems[j][0] == itemNumber) {
                        teamItems[j][1] += sum;
                        haveOne = true;
                        break;
                    }
                }
                if (!haveOne) {
                    // Otherwise the table grows by one row: arraycopy copies the row references
                    // and the new row is written last.
                    short[][] TMP_item = new short[teamItems.length+1][2];
                    System.arraycopy(teamItems, 0, TMP_item, 0, teamItems.length);
                    TMP_item[TMP_item.length-1][0] = (short)itemNumber;
                    TMP_item[TMP_item.length-1][1] = (short)sum;
                    teamItems = TMP_item;
                }
            }
        }
    }

    
    
    
    
}
