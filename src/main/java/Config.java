public final class Config {

	/**
	 * 载入列表图片时的分割方式
	 */
	public static byte cutImg;
	/**
	 * 游戏的机型配置,允许播放音乐
	 */
	public static boolean allowMusic;
	/**
	 * 游戏的机型配置，允许播放音乐
	 */
	public static boolean playMusic;
	public static byte musicVolumn = 80;

	public static boolean touchScreen;
	public static boolean allowUseFrameSkip = false; // 是否允许使用丢桢
	public static boolean notUseMusicClose;

	/**
	 * 是否初始化游戏Debug
	 */
	public static boolean alowDebug;
	/**
	 * 是否初始化游戏Debug
	 */
	public static boolean debug;
	/**
	 * 机型
	 */
	public static String model;
	/**
	 * 机型编号
	 */
	public static String modelNo;
	/**
	 * 屏幕尺寸
	 */
	public static short[] screenSize;
	/**
	 * RMS存储的数量
	 */
	public static byte rmsCount;
	public static String rmsName[];
	// 破解程序的相关信息
	public static String[] crack;

	//是否使用代码缓存图片和音乐
	public static boolean cacheTxt;
	public static byte cacheTxtGroup;
	public static boolean cacheMap;
	public static byte cacheMapGroup;
	public static boolean cacheAv;
	public static byte cacheAvGroup;
	public static boolean cacheMusic;
	public static byte cacheMusicGroup;
	public static boolean isClearPool = true;
	
	/**
	 * 头像图片切割
	 */
	public static byte cutAvImg;
	/**
	 * 是否校验资源文件的版权
	 */
	public static boolean needCopyRight;

	/**
	 * 是否获取Img的像素色彩进行格式化处理
	 */
	public static boolean useImgColorTable;

	/**
	 * 显示帧数
	 */
	public static boolean showFPS;

	/**
	 * 地图图片切割
	 */
	public static byte cutMapImg;
	/**
	 * 自由滚动
	 */
	public static boolean freeScroll = false;
	public static byte freeScrollSpeed = 8;
	/**
	 * logo
	 */
	public static String[] logos;
	/**
	 * logoTime
	 */
	public static short[] logoTime;
	/**
	 * logoBgcolor
	 */
	public static int[] logoBgColor;
	/**
	 * 是否使用start
	 */
	public static boolean useStart;
	/**
	 * 敌人闪烁
	 */
	public static boolean useEnemyFlash;
	/**
	 * 战斗前是否卸载
	 */
	public static boolean unloadBeforeBattle;
	/**
	 * 是否开启省电
	 */
	public static boolean moreSleep;
	/**
	 * 是否使用地图透明，清色
	 */
    public static boolean fillMapBackColor;
	/**
	 * 地图选中样式
	 */
	public static byte pansShowType = 3;

	/**
	 * 否打开镜像反射
	 */
	public static boolean useGlassMirror = true;
	public static boolean useWaterMirror = true;
	public static boolean useAlphaMirror = true;
	public static boolean useNetUpdateSms = true;
	public static boolean useMoonicNetPay = false;
	public static boolean useCarmarkCache = true;
	public static boolean outline = true;
	public static boolean alphaFill = true;
	public static boolean useSms = true;
	/**
	 * Reads the default configuration path bundled with the application.
	 */
	public static void readPhoneConfig() {
		readPhoneConfig("/bin/config.txt");
	}

	public static void readPhoneConfig(String path) {// 读取某一机型的适配值

		String UTFFile = Tools.readUTFFile(path, false);
		
		cutMapImg = Tools.getByteProperty(UTFFile, "cutMapImg");
		cutAvImg = Tools.getByteProperty(UTFFile, "cutAvImg");
		cutImg = Tools.getByteProperty(UTFFile, "cutImg");
		allowMusic = Tools.getBooleanProperty(UTFFile, "allowMusic");
		playMusic = Tools.getBooleanProperty(UTFFile, "playMusic");
		Config.notUseMusicClose = Tools.getBooleanProperty(UTFFile, "notUseMusicClose");
		touchScreen = Tools.getBooleanProperty(UTFFile, "touchScreen");

		alowDebug = Tools.getBooleanProperty(UTFFile, "alowDebug");
		debug = Tools.getBooleanProperty(UTFFile, "debug");

		model = Tools.getStrProperty(UTFFile, "model");
		allowUseFrameSkip = Tools.getBooleanProperty(UTFFile, "allowUseFrameSkip");
		useGlassMirror = Tools.getBooleanProperty(UTFFile, "useGlassMirror");
		useWaterMirror = Tools.getBooleanProperty(UTFFile, "useWaterMirror");
		useAlphaMirror = Tools.getBooleanProperty(UTFFile, "useAlphaMirror");
		useMoonicNetPay = Tools.getBooleanProperty(UTFFile, "useMoonicNetPay");
		// The same local is reused for each optional key, and each value is converted with
		// Tools.str2boolean only when present.
		String cacheCarImg = Tools.getStrProperty(UTFFile, "useCarmarkCache");
		if (cacheCarImg!=null&&!cacheCarImg.equals("")) {
			useCarmarkCache= Tools.str2boolean(cacheCarImg);
		}
		cacheCarImg = Tools.getStrProperty(UTFFile, "fillMapBackColor");
		if (cacheCarImg!=null&&!cacheCarImg.equals("")) {
			fillMapBackColor= Tools.str2boolean(cacheCarImg);
		}
		cacheCarImg = Tools.getStrProperty(UTFFile, "outline");
		if (cacheCarImg!=null&&!cacheCarImg.equals("")) {
			Config.outline= Tools.str2boolean(cacheCarImg);
		}
		
		
		cacheCarImg = Tools.getStrProperty(UTFFile, "alphaFill");
		if (cacheCarImg!=null&&!cacheCarImg.equals("")) {
			Config.alphaFill= Tools.str2boolean(cacheCarImg);
		}
		
		cacheCarImg = Tools.getStrProperty(UTFFile, "useSms");
		if (cacheCarImg!=null&&!cacheCarImg.equals("")) {
			Config.useSms= Tools.str2boolean(cacheCarImg);
		}
		// A non-null model lets later code use it without null checks.
		if (model == null) {
			model = " ";
		}
		
		modelNo = Tools.getStrProperty(UTFFile, "modelNo");
		screenSize = Tools.getShortArrProperty(UTFFile, "screenSize");
		rmsCount = Tools.getByteProperty(UTFFile, "rmsCount");
		rmsName = Tools.getStrArrProperty(UTFFile, "rmsName");
		// A missing or zero count falls back to 3 stores; rmsName is still whatever the file gave.
		if (rmsCount == 0) {
			Config.rmsCount = 3;
		}

		crack = Tools.getStrArrProperty(UTFFile, "crack");

		// Whatever playMusic the file set is discarded here, so music plays exactly when it is
		// allowed.
		if (allowMusic) {
			playMusic = true;
		}
		else {
			playMusic = false;
		}
		
		cacheTxt=Tools.getBooleanProperty(UTFFile,"cacheTxt");
		cacheTxtGroup = Tools.getByteProperty(UTFFile,"cacheTxtGroup");
        
		cacheMap=Tools.getBooleanProperty(UTFFile,"cacheMap");
		cacheMapGroup = Tools.getByteProperty(UTFFile,"cacheMapGroup");
	
		cacheAv=Tools.getBooleanProperty(UTFFile,"cacheAv");
		cacheAvGroup = Tools.getByteProperty(UTFFile,"cacheAvGroup");
	
		cacheMusic=Tools.getBooleanProperty(UTFFile,"cacheMusic");
		cacheMusicGroup = Tools.getByteProperty(UTFFile,"cacheMusicGroup");
		
		needCopyRight=Tools.getBooleanProperty(UTFFile,"needCopyRight");

		useImgColorTable=Tools.getBooleanProperty(UTFFile,"useImgColorTable");
		
		// Any enabled cache turns off pool clearing. Nothing here sets the flag back to true, so
		// it stays false on later reads.
		if (cacheTxt||cacheMap||cacheAv||cacheMusic) {
			isClearPool =false;
		}
		
		useStart= Tools.getBooleanProperty(UTFFile,"useStart");
		
		useEnemyFlash = Tools.getBooleanProperty(UTFFile,"useEnemyFlash");
		
		unloadBeforeBattle= Tools.getBooleanProperty(UTFFile,"unloadBeforeBattle");

		moreSleep= Tools.getBooleanProperty(UTFFile,"moreSleep");
		// Read unconditionally, so the initializer value 3 does not survive this call.
		pansShowType = Tools.getByteProperty(UTFFile,"pansShowType");
		
		logos= Tools.getStrArrProperty(UTFFile,"logo");
		logoTime= Tools.getShortArrProperty(UTFFile,"logoTime");
		logoBgColor= Tools.getIntArrProperty(UTFFile,"logoBgColor");
		
	}
}
