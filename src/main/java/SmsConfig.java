/**
 * Loads menu, logo and about-text settings from the UTF text resource /bin/sms.txt into static
 * fields. readConfig must run before any of these fields are read, since until then they stay
 * null.
 */
public final class SmsConfig {
	public static String[] logos;		//项目部logo及状态
	public static short[] logoTime;		//项目部logo显示时间
	public static int[] logoBgColor;		//项目部logo显示动画背景色
	public static String addMenu;			//扩展菜单名称
	public static String addMenuLink;	//扩展菜单链接
	public static String aboutus;		//关于我们
	/**
	 * 读取/bin/sms.txt中的配置
	 */
	public static void readConfig(){
		String str=Tools.readUTFFile("/bin/sms.txt");		
		addMenu = Tools.getStrProperty(str,"addMenu");
		addMenuLink = Tools.getStrProperty(str,"addMenuLink");
		logos=Tools.getStrArrProperty(str,"logo");
		logoTime = Tools.getShortArrProperty(str,"logoTime");
		logoBgColor = Tools.getIntArrProperty(str,"logoBgColor");
		
		// The about text is whatever lies between the aboutus: marker and the aboutusEnd marker.
		aboutus=Tools.getSubString(str,"aboutus:","aboutusEnd");
		
		// One fixed substring in the extracted text is then swapped for another.
		aboutus = Tools.replace(aboutus,"版本号：1.0","版本号：1.01");
	}

}
