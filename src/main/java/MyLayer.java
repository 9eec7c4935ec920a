/*
 * Abstract base for objects placed on the map or screen. It holds the name, id, size, position,
 * direction, layer-type and draw-type codes, an Animate or an Image, and flags for visibility,
 * deletion, collision and screen fixing. Subclasses supply painting and the block and size
 * queries. setPosition() writes both the current coordinates and the Re copies, so the two pairs
 * start out equal. setarea() builds a fixed-size collision box around a point.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MyLayer {
	/**
	 * The draw type tells whether the layer uses ani or roleImg.
	 */
	public static final byte TYPE_ANI=1;//动画
	public static final byte TYPE_IMG=0;//图片
	/**
	 * The transform codes 0 to 7 follow the order of the javax.microedition.lcdui.game.Sprite
	 * TRANS constants.
	 */
	public static final byte TRANS_NONE=0;//正面显示
	public static final byte TRANS_MIRROR_ROT180=1;//水平翻转
	public static final byte TRANS_MIRROR=2;//仅仅在y轴翻转
	public static final byte TRANS_ROT180=3;//旋转180度
	public static final byte TRANS_MIRROR_ROT270=4;//旋转270+水平翻转
	public static final byte TRANS_ROT90=5;//顺时针围绕镜像轴旋转90度
	public static final byte TRANS_ROT270=6;//顺时针围绕镜像轴旋转270度
	public static final byte TRANS_MIRROR_ROT90=7;//顺时针围绕镜像轴旋转90度+Y轴翻转
	/**
	 * The layer-type codes say what kind of map object this layer is.
	 */
	public static final byte LAYERTYPE_ROLE=1;//显示在角色层上面的
	public static final byte LAYERTYPE_TREASURE=2;//宝箱
	public static final byte LAYERTYPE_ROCK=3;//石头或大门
	public static final byte LAYERTYPE_SWITCH=4;//开关
	public static final byte LAYERTYPE_DOOR=5;//门
	public static final byte LAYERTYPE_CANDLE=6;//蜡烛
	public static final byte LAYERTYPE_MOVFLOOR=7;//机关、移动地板
	public static final byte LAYERTYPE_THROW=8;//投掷物
	public static final byte LAYERTYPE_ANI=9;//显示在角色层下面的动画
	public static final byte LAYERTYPE_RAIN=10;//雨
	public static final byte LAYERTYPE_WALL=11;//墙
	public static final byte LAYERTYPE_TREASUREBOX=12;//宝箱
	public static final byte LAYERTYPE_BATTLEBOX=13;//入侵宝箱
	
	public String name;
	public boolean fixtoscreen;//跟随屏幕移动
	public boolean deleted;
	public boolean visible=true;
	public boolean checkCollison=true;
	public short id;
	public short width;
	public short height;
	public short chatHeight;//对话标志、表情距坐标的高度
	public short xPosition; /*保存进行比较*/
    public short yPosition;
    public short RexPosition; /*保存进行比较*/
    public short ReyPosition;
    public byte layerType;
	public byte type;
	public byte currentDirect;//当前方向
	public Animate ani;//动画
	public String imgPath;//保存的图片路径
	public Image roleImg;//人物图片
	public abstract void paintBlock(Graphics g);
	public abstract void paint(Graphics g);
	public abstract short[] getMaxSize();
	public abstract short[] getBlock(int i);
	public MyLayer(){
	}
	/**
	 * The width and height are narrowed to short, so the values must stay within the short range.
	 */
	public MyLayer(int width,int height){
		this.width=(short)width;
	    this.height=(short) height;
	}
	public void setPosition(int x,int y){
        this.xPosition=(short)x;
        this.yPosition=(short)y;
        /*保存进行比较*/
        this.RexPosition=(short)x;
        this.ReyPosition=(short)y;
	}
	 public short[] EnemyArea; /*加速碰撞识别*/
	  public void setarea(int x,int y){
		  // Builds a 70 by 70 box centred on the point. For example, (100, 50) gives {65, 15, 70,
		  // 70}.
		  EnemyArea=new short[]{(short)(x-35),(short)(y-35),(short)70,(short)70};
	   }
	  short noBodyAttackTimer; /*无body人娃子在障碍物里面状态加速脱离障碍*/
	  short noWeaponAttackTimer;//武器攻击限制时间
	  boolean inSky;//角色是否在空中
}
