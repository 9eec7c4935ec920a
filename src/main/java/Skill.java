/*
 * Loads a skill table from a resource file into static parallel arrays on first use, and keeps
 * per-sprite skill lists. Lookups go through getSkNumberIndex, which loads the table if needed and
 * maps a skill number to its row position. Damage and MP cost are a base plus a per-level amount
 * times a level, taken from the sprite's heart or, for enemies, from enProData. Role skill lists
 * are plain arrays, replaced by a new array on each add or remove. Instances store only number and
 * scope, as two bytes.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Skill
{

    public Skill()
    {
        id = Equip.getMaxId();
    }

    /**
     * For a number not in the table, name stays null and scope 0.
     */
    public Skill(int skNumber)
    {
        number = (byte)skNumber;
        id = Equip.getMaxId();
        readSkillData();
        short index = getSkNumberIndex(number);
        if(index >= 0)
        {
            name = skNameArr[index];
            scope = skRangeArr[index];
        }
    }

    /**
     * Skips numbers the role already has, so each number appears at most once in role.skill.
     */
    public static void addSkill(MySprite role, int skNumber)
    {
        if(getIndexForRoleSkillArr(role, skNumber) >= 0)
            return;
        Skill sk = new Skill(skNumber);
        role.skill = addToSkillArr(role.skill, sk);
    }

    /**
     * A null source gives a one-element array; otherwise a new array one longer with obj last.
     */
    public static Skill[] addToSkillArr(Skill srcArr[], Skill obj)
    {
        Skill dstArr[];
        if(srcArr == null)
            dstArr = (new Skill[] {
                obj
            });
        else
        {
            dstArr = new Skill[srcArr.length + 1];
            System.arraycopy(srcArr, 0, dstArr, 0, srcArr.length);
            dstArr[dstArr.length - 1] = obj;
        }
        return dstArr;
    }

    /**
     * Returns the first match by number, or -1, including when role.skill is null.
     */
    public static short getIndexForRoleSkillArr(MySprite role, int skNumber)
    {
        short i;
        for(i = 0; role.skill != null && i < role.skill.length; i++)
            if(role.skill[i].number == skNumber)
                return i;

        return -1;
    }

    /**
     * The skill number must be in the table, since the index is used without a check. Players use
     * their level in the heart skLvNeedArr[index][0]; enemies use enProData[0] / 10. Row {10, 2}
     * at level 3 costs 10 + 2 * 3 = 16.
     */
    public static int getMpOfUse(MySprite sprite, short skNumber)
    {
        short index = getSkNumberIndex(skNumber);
        short lv;
        if(sprite.enemy == null)
            lv = Heart.getHeartLv(sprite, skLvNeedArr[index][0]);
        else
            lv = (short)(sprite.enemy.enProData[0] / 10);
        return skMPArr[index][0] + skMPArr[index][1] * lv;
    }

    /**
     * Player path only, one level above the current heart level.
     */
    public static int getNextSkDamage(MySprite sprite, short skNumber)
    {
        short index = getSkNumberIndex(skNumber);
        short lv = (short)(Heart.getHeartLv(sprite, skLvNeedArr[index][0]) + 1);
        int force = sprite.getRoleTotalPro((byte)2);
        return ((skDamageArr[index][0] + skDamageArr[index][1] * lv) * force) / 100;
    }

    /**
     * Row {50, 10} at level 3 with force 120 gives (50 + 30) * 120 / 100 = 96. Enemies take force
     * from enProData[3].
     */
    public static int getSkDamage(MySprite sprite, short skNumber)
    {
        short index;
        short lv;
        int force;
        index = getSkNumberIndex(skNumber);
        if(sprite.enemy == null)
        {
            lv = Heart.getHeartLv(sprite, skLvNeedArr[index][0]);
            force = sprite.getRoleTotalPro((byte)2);
        }else
        {
            lv = (short)(sprite.enemy.enProData[0] / 10);
            force = sprite.enemy.enProData[3];
        }
        return ((skDamageArr[index][0] + skDamageArr[index][1] * lv) * force) / 100;
    }

    /**
     * Builds one comma-separated line: the name, a range tag for range 1 or 2, then a damage
     * figure for type 1. For type 2 it adds an amount for effect 1, 2 or 3, and effects 2 and 3
     * also add a fixed suffix. The MP cost always ends the line. An unknown number gives an empty
     * string.
     */
    public static String getSkInfo(MySprite sprite, short skNumber)
    {
        StringBuffer tempInfo = new StringBuffer();
        short index = getSkNumberIndex(skNumber);
        if(index < 0)
            return tempInfo.toString();
        tempInfo.append(skNameArr[index]);
        if(skRangeArr[index] == 1)
            tempInfo.append(",\u5355\u4F53");
        else
        if(skRangeArr[index] == 2)
            tempInfo.append(",\u5168\u4F53");
        if(index < 0){
        	return tempInfo.toString();
        }else{
            byte type = getSkillType(skNumber)[0];
            if(type == 1)
            {
                tempInfo.append(", " + MySprite.Font_Name[2] + getSkDamage(sprite, skNumber));
            } else
            if(type == 2)
            {
                byte effectType = getSkillType(skNumber)[1];
                if(effectType == 1)
                {
                    tempInfo.append(",\u52A0 " + MySprite.Font_Name[0] + getSkDamage(sprite, skNumber));
                } else
                if(effectType == 2)
                {
                    tempInfo.append(",\u52A0 " + MySprite.Font_Name[2] + getSkDamage(sprite, skNumber));
                    tempInfo.append(",\u6301\u7EED3\u56DE\u5408");
                } else
                if(effectType == 3)
                {
                    tempInfo.append(",\u52A0 " + MySprite.Font_Name[3] + getSkDamage(sprite, skNumber));
                    tempInfo.append(",\u6301\u7EED3\u56DE\u5408");
                }
            }
            tempInfo.append(",\u6D88\u8017 " + MySprite.Font_Name[1] + getMpOfUse(sprite, skNumber));
            return tempInfo.toString();
        }
    }
    
    /**
     * The requirement row is red when the sprite's heart with the given number is below
     * skLvNeedArr[index][1], uses color when it meets it, and stays 0 when the sprite has no such
     * heart.
     */
    public static void getSkInfo(MySprite sprite, short number, short skNumber, ScrollText theBox, int color)
    {
        short index = getSkNumberIndex(skNumber);
        if(index < 0)
            return;
        int type = Heart.getHeartNumberIndex(number);
        String name = Heart.heartName[type];
        short needLv = skLvNeedArr[index][1];
        int lvColor = 0;
        for(byte i = 0; i < sprite.heart.length; i++)
            if(number == sprite.heart[i].number)
                lvColor = sprite.heart[i].lv < needLv ? 0xff0000 : color;

        theBox.addString(skNameArr[index], 20, color);
        theBox.addString((new StringBuilder()).append("\u9700\u6C42\uFF1A\u5FC3\u6CD5").append(name).append("\u7B49\u7EA7\u8FBE\u5230").append(needLv).toString(), 20, lvColor);
        theBox.addString(getSkInfo(sprite, skNumber), 20, color);
        theBox.addString(skNoteArr[index], 20, color);
    }

    
    /**
     * Loading here lets every static lookup work without a separate load call; numbers of 0 or
     * below return -1.
     */
    public static short getSkNumberIndex(short sk)
    {
        readSkillData();
        short key = -1;
        if(sk > 0 && skNumArr != null)
        {
            for(byte counter = 0; counter < skNumArr.length; counter++)
                if(skNumArr[counter] == sk)
                {
                    key = counter;
                    break;
                }

        }
        return key;
    }

    /**
     * Type 2 returns the table's own row, so writing to the result changes the table. Type 1 gives
     * {1, 0}; other types and unknown numbers give {0, 0}.
     */
    public static byte[] getSkillType(short sk)
    {
        byte result[] = new byte[2];
        short key = getSkNumberIndex(sk);
        byte type;
        if(key >= 0)
        {
            type = skTypeArr[key][0];
            if(type == 1)
            {
                result = new byte[2];
                result[0] = type;
            } else
            if(type == 2)
                result = skTypeArr[key];
        }
        return result;
    }

    /**
     * Runs only while skNameArr is null, so the file is read once; if no row is read, the read
     * repeats on the next call. The tab-separated columns of each row fill, at one shared index:
     * number, name, icon list, skFileArr, skDirArr, type list, range, damage pair, MP pair, note
     * and level-need pair.
     */
    public static void readSkillData()
    {
        if(skNameArr == null)
        {
            String skTemp[][] = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/sk.txt"), "skill:", "end", null, "\t");
            for(byte counter = 0; skTemp != null && counter < skTemp.length; counter++)
            {
                skNumArr = Tools.addToShortArr(skNumArr, Tools.str2short(skTemp[counter][0]));
                skNameArr = Tools.addToStrArr(skNameArr, skTemp[counter][1]);
                skIconArr = Tools.addToByteArr2(skIconArr, Tools.splitStrToByteArr(skTemp[counter][2], ","));
                skFileArr = Tools.addToByteArr(skFileArr, Tools.str2byte(skTemp[counter][3]));
                skDirArr = Tools.addToByteArr(skDirArr, Tools.str2byte(skTemp[counter][4]));
                skTypeArr = Tools.addToByteArr2(skTypeArr, Tools.splitStrToByteArr(skTemp[counter][5], ","));
                skRangeArr = Tools.addToByteArr(skRangeArr, Tools.str2byte(skTemp[counter][6]));
                skDamageArr = Tools.addToShortArr2(skDamageArr, Tools.splitStrToShortArr(skTemp[counter][7], ","));
                skMPArr = Tools.addToShortArr2(skMPArr, Tools.splitStrToShortArr(skTemp[counter][8], ","));
                skNoteArr = Tools.addToStrArr(skNoteArr, skTemp[counter][9]);
                skLvNeedArr = Tools.addToShortArr2(skLvNeedArr, Tools.splitStrToShortArr(skTemp[counter][10], ","));
            }

        }
    }

    /**
     * Shifts later entries down inside srcArr itself, then copies all but the last: [A, B, C] with
     * index 1 leaves srcArr as [A, C, C] and returns [A, C]. A null or one-element source returns
     * null whatever the index.
     */
    public static Skill[] removeOneFromSkillArr(Skill srcArr[], int index)
    {
        Skill dstArr[];
        if(srcArr == null || srcArr.length == 1)
            dstArr = null;
        else
        {
            for(int i = index; i < srcArr.length - 1; i++)
                srcArr[i] = srcArr[i + 1];

            dstArr = new Skill[srcArr.length - 1];
            System.arraycopy(srcArr, 0, dstArr, 0, srcArr.length - 1);
        }
        return dstArr;
    }

    /**
     * Removing the last skill sets sprite.skill to null.
     */
    public static void removeSkill(MySprite sprite, int skNumber)
    {
        short index = getIndexForRoleSkillArr(sprite, skNumber);
        if(index >= 0)
            sprite.skill = removeOneFromSkillArr(sprite.skill, index);
    }

    /**
     * Reads number and then scope, the order save writes them; name comes from the table. A read
     * error is printed and can leave fields partly set.
     */
    public void load(DataInputStream dis)
    {
        try
        {
            number = dis.readByte();
            readSkillData();
            short index = getSkNumberIndex(number);
            if(index >= 0)
                name = skNameArr[index];
            scope = dis.readByte();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * id and name are not written.
     */
    public void save(DataOutputStream dos)
    {
        try
        {
            dos.writeByte(number);
            dos.writeByte(scope);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static short skNumArr[];
    public static String skNameArr[];
    public static byte skIconArr[][];
    public static byte skFileArr[];
    public static byte skDirArr[];
    public static byte skTypeArr[][];
    public static byte skRangeArr[];
    public static short skDamageArr[][];
    public static short skMPArr[][];
    public static String skNoteArr[];
    public static short skLvNeedArr[][];
    public byte number;
    public String name;
    byte scope;
    private int id;
}
