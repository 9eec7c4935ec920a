/*
 * Maps raw key codes to MIDP Canvas action and key constants through small tables, one per action,
 * each of which may hold several codes. The tables start with defaults, and readKeyConfig can
 * replace any of them from a text resource, so it has to run before input is handled for a
 * configured mapping to apply. getGameAction checks the tables in a fixed order and returns the
 * first match, or 0.
 */
import javax.microedition.lcdui.Canvas;

public final class Key {

    public static short KEY_UP[] = {-1}; //上方向键键值
    public static short KEY_DOWN[] = {-2}; //下方向键键值
    public static short KEY_LEFT[] = {-3}; //左方向键键值
    public static short KEY_RIGHT[] = {-4}; //右方向键键值
    public static short KEY_FIRE[] = {-5}; //确定键键值
    /**
     * Any code listed for a soft key matches, so one mapping can cover devices that report
     * different values.
     */
    public static short KEY_LEFT_SOFT[] = {-6,-21,21}; //左软键键值
    public static short KEY_RIGHT_SOFT[] = {-7,-22,22}; //右软键键值

    //0到9的数值是和ascii编码表中一致的
    public static short KEY_NUMS[][] = 
            {{48},{49},{50},{51},{52},{53},{54},{55},{56},{57}};
    
    public static short KEY_STAR[] = {42}; //"*"键值
    public static short KEY_POUND[] = {35}; //"#"键值
    
    /**
     * Returned by getGameAction for soft keys, which have no Canvas constant; callers compare
     * against these values.
     */
    public static short LEFT_SOFT = 998; // getGameAction()List之外的一个左软键代号
    public static short RIGHT_SOFT = 999; // getGameAction()List之外的一个右软键代号

    /**
    * 获取上、下、左、右、确定键等方向键的代号
    * 若不是其中的按键则返回 0
    */ 
    public static int getGameAction(int keyCode){
        // Merges digits into directions by default, so keys 2, 4, 5, 6 and 8 arrive as UP, LEFT,
        // FIRE, RIGHT and DOWN.
        return getGameAction(keyCode,true);
    }

    /**
    * 获取上、下、左、右、确定键等方向键的代号
    * 若不是其中的按键则返回 0
    * separateNumAndDir：为true时数字键2、4、5、6、8返回对应的方向键和确定键代号，
    * 为false时返回数字键代号，例如“2”返回为“50”
    */ 
    public static int getGameAction(int keyCode,boolean separateNumAndDir){

        // Tables are tried in this order and the first hit wins, so a code configured for both
        // fire and a digit resolves to fire.
        for(int i=0;i<KEY_FIRE.length;i++){
            if(keyCode == KEY_FIRE[i]){
                return Canvas.FIRE;
            }
        }
        for(int i=0;i<KEY_UP.length;i++){
            if(keyCode == KEY_UP[i]){
                return Canvas.UP;
            }
        }
        for(int i=0;i<KEY_DOWN.length;i++){
            if(keyCode == KEY_DOWN[i]){
                return Canvas.DOWN;
            }
        }
        for(int i=0;i<KEY_LEFT.length;i++){
            if(keyCode == KEY_LEFT[i]){
                return Canvas.LEFT;
            }
        }
        for(int i=0;i<KEY_RIGHT.length;i++){
            if(keyCode == KEY_RIGHT[i]){
                return Canvas.RIGHT;
            }
        }
        for(int i=0;i<KEY_LEFT_SOFT.length;i++){
            if(keyCode == KEY_LEFT_SOFT[i]){
                return LEFT_SOFT;
            }
        }
        for(int i=0;i<KEY_RIGHT_SOFT.length;i++){
            if(keyCode == KEY_RIGHT_SOFT[i]){
                return RIGHT_SOFT;
            }
        }
        for(int i=0;i<KEY_STAR.length;i++){
            if(keyCode == KEY_STAR[i]){
                return Canvas.KEY_STAR;
            }
        }
        for(int i=0;i<KEY_POUND.length;i++){
            if(keyCode == KEY_POUND[i]){
                return Canvas.KEY_POUND;
            }
        }
        
        // Row i of KEY_NUMS stands for digit i. Example with defaults: 56 is found in row 8,
        // giving Canvas.DOWN when separating and Canvas.KEY_NUM8 otherwise, while 49 gives
        // KEY_NUM1 either way.
        for(int i=0;i<KEY_NUMS.length;i++){
            for(int j=0;j<KEY_NUMS[i].length;j++){
                if(KEY_NUMS[i][j]==keyCode){
                    if(i==0){
                        return Canvas.KEY_NUM0;
                    }
                    if(i==1){
                        return Canvas.KEY_NUM1;
                    }
                    if(i==2){
                        return separateNumAndDir?Canvas.UP:Canvas.KEY_NUM2;
                    }
                    if(i==3){
                        return Canvas.KEY_NUM3;
                    }
                    if(i==4){
                        return separateNumAndDir?Canvas.LEFT:Canvas.KEY_NUM4;
                    }
                    if(i==5){
                        return separateNumAndDir?Canvas.FIRE:Canvas.KEY_NUM5;
                    }
                    if(i==6){
                        return separateNumAndDir?Canvas.RIGHT:Canvas.KEY_NUM6;
                    }
                    if(i==7){
                        return Canvas.KEY_NUM7;
                    }
                    if(i==8){
                        return separateNumAndDir?Canvas.DOWN:Canvas.KEY_NUM8;
                    }
                    if(i==9){
                        return Canvas.KEY_NUM9;
                    }
                }
            }
        }
        // Codes found in no table fall through to 0.
        return 0;
    }
    
    /**
    * 获取上、下、左、右、确定键和数字键等按键代号
    */ 
    public static int getGameKey(int keyCode)
    {
        //数字键和功能键
        return getGameAction(keyCode);
    }

    /**
     * Uses the bundled default configuration path.
     */
    public static void readKeyConfig() {
        readKeyConfig("/bin/key.txt");
    }
    
    public static void readKeyConfig(String path) {
        String cfgStr;
        short[] shortArr;
        // Each named property replaces its table only when present, so a missing or partial file
        // keeps the defaults for the rest.
        cfgStr = Tools.readUTFFile(path);
        shortArr = Tools.getShortArrProperty(cfgStr, "u");
        if(shortArr !=null) Key.KEY_UP = shortArr;
        shortArr = Tools.getShortArrProperty(cfgStr, "d");
        if(shortArr !=null) Key.KEY_DOWN = shortArr;
        shortArr = Tools.getShortArrProperty(cfgStr, "l");
        if(shortArr !=null) Key.KEY_LEFT = shortArr;
        shortArr = Tools.getShortArrProperty(cfgStr, "r");
        if(shortArr !=null) Key.KEY_RIGHT = shortArr;
        shortArr = Tools.getShortArrProperty(cfgStr, "ok");
        if(shortArr !=null) Key.KEY_FIRE = shortArr;
        shortArr = Tools.getShortArrProperty(cfgStr, "sl");
        if(shortArr !=null) Key.KEY_LEFT_SOFT = shortArr;
        shortArr = Tools.getShortArrProperty(cfgStr, "sr");
        if(shortArr !=null) Key.KEY_RIGHT_SOFT = shortArr;
        // Lines between "number:" and "end" are split on "=" and assigned by position: the i-th
        // line replaces the codes for digit i, and null lines keep the default.
        short[][] shortArr2 = Tools.getShortLineArrEx2(cfgStr,"number:","end","=");
        for (int i=0;shortArr2!=null && i<shortArr2.length; i++){
            if(shortArr2[i]!=null)
                Key.KEY_NUMS[i] = shortArr2[i];
        }
        shortArr = Tools.getShortArrProperty(cfgStr, "star");
        if(shortArr !=null) Key.KEY_STAR = shortArr;
        shortArr = Tools.getShortArrProperty(cfgStr, "pound");
        if(shortArr !=null) Key.KEY_POUND = shortArr;
    }
}
