/*
 * Lays out a vertical list of components between a fixed top bar and bottom bar, scrolls it, and
 * draws it. Key and pointer input moves focus or passes the chosen component, or a soft key, to
 * the BrowserListener. add stacks component heights into curContentH, and contScrollH shifts that
 * content under the bars. A wrapped message box and an animated one-line tip can be shown over
 * everything. While the tip is up, all input is ignored; while the message is up, input only
 * closes it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Browser {
	private MIDlet midlet;
	private BrowserListener browserListener;
	private Vector compVc;
	/**
	 * Only a component whose isCanChoose is true is stored here; the previous one is set back with
	 * setState(false) whenever focus moves.
	 */
	private BComponent focusComp;//获得输入焦点的元件
	//画布宽和高
	private short width,height; 
	//bar高度 上下bar的高度（为了可以设置内容显示区域）
	private short barH;
	//====内容部分====== -----
	//内容显示区域x,Y 和宽 高 
	private short contentX , contentY , contentH ;
	//滚动距离，当前运行时内容总高度
	private short contScrollH, curContentH;
	/**
	 * Pointer Y from the last press or drag, so each drag scrolls by the distance moved since the
	 * previous event.
	 */
	private int draggedY;//滚动时指针Y坐标记住

	/**
	 * Once set by showTip, this stays true until endTip; keyPressed and the pointer handlers do
	 * nothing while it is true.
	 */
	private boolean inTip;
	private String tipStr;
	/**
	 * Animated dots after the tip, grown by one character on each paint.
	 */
	private StringBuffer tipSb;
	//是否在支付说明界面
	private boolean inMessage;
	//支付说明内容
	private String[] messageCont;
	//moonic的URL地址是否显示
	private boolean showMoonicUrl = true;
	private boolean showTitleImg;
	private BSoft okSoft,returnSoft;
	//支付说明显示灰色背景区域位置，宽和高
	private short msgBgX , msgBgY , msgBgW , msgBgH;
	
	/**
	 * Images are loaded once per instance and may be null; drawBar falls back to filled rectangles
	 * or text in that case.
	 */
	private Image topbarLogoImg = Tools.getImageByPath("/ui/topbar_logo.gf"),
	      topbarTitleImg = Tools.getImageByPath("/ui/topbar_logo_title.gf"),
	      topbarBackImg = Tools.getImageByPath("/ui/topbar_back.gf"),
	      topbarUrlImg = Tools.getImageByPath("/ui/topbar_url.gf"),
	      bottomBackImg = Tools.getImageByPath("/ui/bottom_back.gf");
	
	public Browser(MIDlet midlet, int cw , int ch){
		width = (short)cw ;
		height = (short)ch;
		tipSb = new StringBuffer("");
		this.midlet = midlet;
		compVc = new Vector();
		//高度
		barH = (short)29;
		//内容显示区域
		contentX = 5; contentY = (short)(barH+5);
		// Content sits between the two bars with a 5 pixel margin; with height 320, contentY is 34
		// and contentH is 320-68=252.
		contentH = (short)(height-(barH+5)*2);
		//底部软键
		okSoft = new BSoft("确定",(byte)0);
		returnSoft = new BSoft("返回",(byte)1);
		
		//browser指向本类
		okSoft.setBrowser(this);
		returnSoft.setBrowser(this);
	}

	//----- 以下是组建部分
	public void add(BComponent comp){
		// Components are stacked in the order they are added, and curContentH grows by each height
		// plus a 5 pixel gap; clear must be called before building a new page.
		compVc.addElement(comp);
		comp.setBrowser(this);
		curContentH += comp.getH();
		curContentH += 5;//间距5像素
		// The first selectable component added gets focus automatically, so a page opens with
		// something highlighted.
		if (focusComp==null && comp.isCanChoose()){
			setFocusComp(comp);
		}
	}

	public void clear(){
		curContentH = 0;
		contScrollH = 0;
		compVc.removeAllElements();
		focusComp = null;
	}
	//----- 以下是绘图部分
	public void paint(Graphics g){
		g.setFont(Tools.myFont);
		// 最底层背景
		g.setClip(0, 0, width, height);
		g.setColor(0x3e3830);
		g.fillRect(0, 0, width, height);
		
		//------绘制内容----------内容内容-----------
		g.translate(0, -contScrollH);
		// Components paint in content coordinates; the translate by -contScrollH scrolls them, and
		// the reverse translate keeps the bars and soft keys fixed.
		for (byte i=0;i<compVc.size();i++){
			((BComponent)compVc.elementAt(i)).paint(g);
		}
		g.translate(0, contScrollH);
		//------以下是各种bar和对于工具------bar和工具-------
		//白色bar
		drawBar(g);

		//---------- 按钮 ----------
		okSoft.paint(g);
		returnSoft.paint(g);
		//最后绘制支付说明，防止被遮盖
		drawMessage(g);
		drawTip(g);
	}

	private void drawBar(Graphics g){
		if (topbarBackImg != null) {
		  // Tiles the top bar image across the full width, anchored TOP|LEFT (20).
		  for (int i = 0; i < width; i += topbarBackImg.getWidth()) {
		    g.drawImage(topbarBackImg, i, 0, 20);
		  }
		} else {
		  g.setColor(0xefebe7);
	     g.fillRect(0,0,width,barH);
		}

		if (showMoonicUrl && topbarLogoImg != null) {
		  g.drawImage(topbarLogoImg, 4, 0, 20);
		}
		if (showTitleImg) {
		  if (topbarTitleImg != null) {
		    g.drawImage(topbarTitleImg, (topbarLogoImg != null ? topbarLogoImg.getWidth() : 0) + 4, 0, 20);
		  } else {
        Tools.drawFontWithShadow(g, "支付信息", width/2, (barH-Tools.FONT_ROW_SPACE)/2 , 0xe04812,
             0xffffff, Graphics.TOP|Graphics.HCENTER);
		  }
		}
		
		if (showMoonicUrl && width > 128 && topbarUrlImg != null) {
		  g.drawImage(topbarUrlImg, width - 4, 0, Graphics.TOP | Graphics.RIGHT);
		}
		
		if (bottomBackImg != null) {
        for (int i = 0; i < width; i += bottomBackImg.getWidth()) {
          // Anchor 36 is BOTTOM|LEFT, so each tile ends at the bottom edge of the canvas.
          g.drawImage(bottomBackImg, i, height, 36);
        }
      } else {
        g.setColor(0xefebe7);
        g.fillRect(0,height-barH,width,barH);
      }
		drawArrow(g,width/2, height-barH/2);
	}

	private void contentScroll(int sh){
		// Scrolling only applies when content is taller than the view, and it is clamped to
		// 0..curContentH-contentH; for example, 400 of content in a 252 high area allows at most
		// 148.
		if (curContentH > contentH) {
			contScrollH += sh;
			if (contScrollH<0){
				contScrollH = 0;
			} else
			if (contScrollH >(curContentH-contentH)){
				contScrollH = (short)(curContentH-contentH);
			}
		}
	}
	private void drawArrow(Graphics g, int xx, int yy){
		//绘制上下三角形
		if (curContentH>contentH){
			// Each arrow is grey when scrolling in its direction is no longer possible and black
			// otherwise.
			if (contScrollH==0){
				g.setColor(0x707070);//灰色
			} else {
				g.setColor(0x0);//黑色
			}
			g.fillTriangle(xx, yy-5, xx-5, yy, xx+5, yy);
			if (contScrollH>=(curContentH-contentH)){
				g.setColor(0x707070);//灰色
			} else {
				g.setColor(0x0);//黑色
			}
			g.fillTriangle(xx, yy+5, xx+4, yy+1, xx-4, yy+1);
		}
	}
	//----- 弹出框部分
	//显示支付说明
	public void setMessage(String cont){
		// A null text leaves the current message state untouched.
		if (cont != null) {
			msgBgX = 20;
			// With width 240, the box is 200 wide and its lines wrap at 190 pixels.
			msgBgW = (short)(width-msgBgX*2);
			messageCont = Tools.splitStr(cont,"|",msgBgW-10);
			// Adds two extra rows to the text lines; the bottom one holds the 确定 band drawn by
			// drawMessage.
			msgBgH =(short)(Tools.FONT_ROW_SPACE*(messageCont.length+2)+5); 
			msgBgY = (short)((height-msgBgH)/2);

			inMessage = true;
		}
	}

	//绘制支付说明的浮动层
	private void drawMessage(Graphics g){
		if (inMessage) {
			//外框
			g.setColor(0);
			g.fillRect(msgBgX-1, msgBgY-1, msgBgW+2, msgBgH+2);
			//内容区域
			g.setColor(0xf0e57d);
			g.fillRect(msgBgX, msgBgY, msgBgW, msgBgH);
			//显示内容
			g.setColor(0x0);//黑色
			// Draws the text lines one row apart, starting 5 pixels inside the box.
			for (byte i=0;i<messageCont.length;i++){
				g.drawString(messageCont[i],msgBgX+5, msgBgY+5+i*Tools.FONT_ROW_SPACE, Graphics.TOP|Graphics.LEFT);
			}
			//底部确定栏
			g.setColor(0xffbd43);
			g.fillRect(msgBgX, msgBgY+msgBgH-Tools.FONT_ROW_SPACE, msgBgW, Tools.FONT_ROW_SPACE);
			g.setColor(0);
			g.drawString("确定", width/2, msgBgY+msgBgH, Graphics.BOTTOM|Graphics.HCENTER);
		}
	}
	private void drawTip(Graphics g){
		if (inTip){
			//显示内容
			short ww = width;
			short hh = Tools.FONT_ROW_SPACE;
			short xx = 0;
			// The tip strip sits just above the bottom bar.
			short yy = (short)(height-barH-Tools.FONT_ROW_SPACE-2);//-2是上面加白线
			g.setColor(0xffffff);
			g.fillRect(xx, yy, ww, hh);
			g.setColor(0xab0000);
			g.drawString(tipStr, width/2, yy, Graphics.TOP|Graphics.HCENTER);
			g.drawString(tipSb.toString(),width/2+Tools.myFont.stringWidth(tipStr)/2, yy, Graphics.TOP|Graphics.LEFT);
			// The dots cycle from none to four; on the paint after the fourth, the buffer is reset
			// and starts again.
			if (tipSb.length()<4){
				tipSb.append(".");
			} else {
				tipSb = new StringBuffer("");
			}
		}
	}

	public void showTip(String tip){
		inTip = true;
		tipStr = tip;
	}
	//----- 按键部分
	public void keyPressed(int p){
		//优先级 提示 ,支付说明 ，普通
		if (!inTip) {
			if (inMessage){//inMessage
				// While the message is showing, only the left soft key or code 8 closes it; every
				// other key is swallowed.
				if (p==Key.LEFT_SOFT || p==8){//按确定键
					inMessage = false;
				}
			} else {
				//上键
				if (p==1) {
						// The view scrolls one text row first, so the focus search below tests
						// visibility against the new scroll position.
						contentScroll(-Tools.FONT_ROW_SPACE);
						int index = getFocusIndex();
						// Walks backwards from the focused index to the nearest selectable
						// component that is fully on screen; if none is found, focus stays put.
						for (int i = index - 1; i >= 0; i--) {// 上箭头，向前寻找可选焦点
							BComponent comp = (BComponent) compVc.elementAt(i);
							if (comp.isCanChoose() && checkInScreen(comp)) {
								setFocusComp(comp);
								return;
							}
						}
						//没有可选焦点
					}
					else
						//下键
					if (p==6) {// 向下箭头
						contentScroll(Tools.FONT_ROW_SPACE);
						int index = getFocusIndex();
						// Starts at index+1; with no focus, getFocusIndex returns -1, so the
						// search begins at the first component.
						for (int i = index + 1; i <= compVc.size() - 1; i++) {// 下箭头，向后寻找可选焦点
							BComponent comp = (BComponent) compVc.elementAt(i);
							if (comp.isCanChoose() && checkInScreen(comp)) {
								setFocusComp(comp);
								return;
							}
						}
						//没有可选焦点
					} else if (p==Key.LEFT_SOFT){//左软健
							// The left soft key confirms the focused component, or reports okSoft
							// when nothing is focused; setBrowserListener must have been called
							// first.
							if (focusComp!=null)	 {
								browserListener.compBack(focusComp);	
							} else {
								browserListener.compBack(okSoft);	
							}
					} else if (p==Key.RIGHT_SOFT){
						browserListener.compBack(returnSoft);
					}
			}
		}
	}

	private boolean checkInScreen(BComponent comp){
		// Tests a component in content coordinates against the visible window; with contentY 34,
		// contentH 252 and scroll 30, it must lie wholly within y 64..316.
		return comp != null && comp.getY()>= contentY+contScrollH && comp.getY()+comp.getH()<= contentY+contentH+contScrollH ;
	}

	//----- 以下是指针部分
	public void pointerDragged(int cx,int cy){
		if (!inTip && !inMessage) {
			// Moving the pointer up makes cy smaller, so the content scrolls down; for example,
			// draggedY 200 and cy 180 scroll by +20.
			contentScroll(draggedY-cy);
			draggedY = cy;
		}
	}
	//按下键
	public void pointerPressed(int cx,int cy){
		if (!inTip) {
			if (inMessage) {//正在显示支付说明
				// Any tap closes the message, wherever it lands.
				inMessage = false;
			} else {
				draggedY = cy;
				//按确定键
				if (okSoft.checkPointer(cx, cy)){
					if (focusComp!=null)	 {
						browserListener.compBack(focusComp);	
					} else {
						browserListener.compBack(okSoft);	
					}				
				} else 
					//按返回键
					if (returnSoft.checkPointer(cx, cy)){
					browserListener.compBack(returnSoft);
				} else {
					for (byte i=0;i<compVc.size();i++){
						BComponent comp = (BComponent)compVc.elementAt(i);
						// Soft keys are hit-tested in screen coordinates, components in content
						// coordinates, hence cy+contScrollH.
						if (comp.checkPointer(cx, cy+contScrollH)){
							if (comp.isCanChoose()){
								// On a selectable component, the first tap moves focus and a
								// second tap on the same one reports it; a component that is not
								// selectable is reported at once; only the first hit counts.
								if (comp.equals(focusComp)){
									browserListener.compBack(focusComp);	
								} else {
									setFocusComp(comp);
								}
							} else {
								browserListener.compBack(comp);
							}
							break;
						}
					}
				}
			}
		}
	}

	//----- 以下是get/set
	public void setOkReturnStr(String ok, String ret){
	   okSoft.setTitle(ok);
	   returnSoft.setTitle(ret);
	}
	
	public BSoft getOkSoft() {
	   return okSoft;
	}
	
	public BSoft getReturnSoft() {
	   return returnSoft;
	}
	
  public MIDlet getMIDlet() {
	   return midlet;
	}
	
	public int getFocusIndex(){
		return compVc.indexOf(focusComp);
	}
	public short getWidth() {
		return width;
	}

	public short getHeight() {
		return height;
	}


	public short getBarH() {
		return barH;
	}

	public boolean getShowMoonicUrl() {
		return showMoonicUrl;
	}

	public void setShowMoonicUrl(boolean show) {
		this.showMoonicUrl = show;
	}
	
	public void setShowTitle(boolean show) {
		this.showTitleImg = show;
	}
	public short getContentX() {
		return contentX;
	}

	public short getContentY() {
		return contentY;
	}

	public short getCurContentH() {
		return curContentH;
	}

	public BComponent getFocusComp() {
		return focusComp;
	}

	public void setFocusComp(BComponent focusComp) {
		// A component that cannot be chosen is only logged, and the current focus is kept.
		if (focusComp.isCanChoose()) {
			if (this.focusComp!=null){
				this.focusComp.setState(false);//清除原有可选的回复显示
			}
			focusComp.setState(true);
			this.focusComp = focusComp;
		} else {
			System.out.println("要设置为焦点的组件不可被操作");
		}
	}
	public void setFocusComp(int compIndex) {
		// Out-of-range indices, including -1, are logged and ignored.
		if (compIndex>=0 && compIndex<=compVc.size()-1 ){
			setFocusComp((BComponent)compVc.elementAt(compIndex));
		} else {
			System.out.println("设置焦点的参考下标不存在 错误码："+compIndex);
		}
	}

	public void setBrowserListener(BrowserListener browserListener) {
		this.browserListener = browserListener;
	}
	public void setSwapSoftButton(boolean swap){
		if (!swap){
			// Builds new soft key objects, so titles set earlier with setOkReturnStr are replaced
			// by the defaults; only the byte each key is built with differs between the two
			// branches.
			okSoft = new BSoft("确定",(byte)0);
			returnSoft = new BSoft("返回",(byte)1);
		} else {
			okSoft = new BSoft("确定",(byte)1);
			returnSoft = new BSoft("返回",(byte)0);
		}
		okSoft.setBrowser(this);
		returnSoft.setBrowser(this);
	}
	public boolean isBrowseOver(){
		// Also true when the content fits the view, because curContentH-contentH is then zero or
		// negative.
		return contScrollH>=(curContentH-contentH);
	}
	public void endTip() {
		inTip = false;
		tipStr = "";
	}
}
