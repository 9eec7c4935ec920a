/*
 * Draws and drives the dialog box at the bottom of the screen in one of two modes. One mode shows
 * a dialogue line whose speaker, portrait and bubble come from a leading role id; the other shows
 * a list of choices. Both constructors compute the shared box layout in setBoardRows, then build
 * either a ScrollText or a ScrollPan, and chatType routes keyPressed and paint to the matching
 * branch. Leaving goes through the game's closeChat, with a confirmed choice pushed to the event
 * manager's choose stack first. close hides the box and bubble and advances the script.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Chat
{
	/**
	 * Compared with the values from Role.roleAnchor: 1 draws the portrait at the left edge, and 2
	 * draws it at the right through drawRegion with transform 2.
	 */
	private final byte anchor_left=1;
	private final byte anchor_right=2;
	
	private Image faceImg;   //头像图片
	private byte faceanchor;
	private String name;     //对话角色名字	
	private boolean visible;
	private short id;  //角色ID

	//运行数据
	private short bgX, bgY, bgW, bgH;//UI上边框
	//-------------------------姓名                                        
	private byte scrollSpW;
	private byte scrollSpH;    //等于一行的高度
	/**
	 * Width of the text column, which is the box width minus the left indent and the right margin.
	 */
	private short scrollW;
	private short scrollH;    //等于两行的高度
	private short nameX;
	private short nameY;
	private short scrollX; //对话内容
	private short scrollY;
	private ScrollText chatScr;
    private String chatCou;
    private MySprite chatSprite;
    private ScrollPan charSp;
	//-----------------------------
	private final byte stSp;   	//边距

	private String[] chooseStr;
	private byte chatType;
	/**
	 * The chatType values; they select which branch of keyPressed and paint runs.
	 */
	private byte Type_Chat=0;
	private byte Type_Choose=1;
	
    public Chat(String s,MySprite sp) {
       	// stSp must be set before setBoardRows, because every offset is built from it.
       	stSp = (byte)(UI.spHei(7)+2);
		if(Config.isClearPool) {Pool.clearAll();}
		setBoardRows();
		chatCou=s;
		chatSprite=sp;
		initChat();
		visible = true;
	}
//******************************************************选择***************************************************************	
    public Chat(String[] s) {
       	stSp = (byte)(UI.spHei(7)+2);
       	if(Config.isClearPool) {Pool.clearAll();}
		setBoardRows();
		chooseStr=s;
		initChoose();
		visible = true;
	}
//******************************************************************************************************************	
	
	  
	private void drawBgFrame(Graphics g, int x, int y, int w, int h) {         
        //fill border
        MyTools.fillRect(g, x + 1, y + 1, w - 2, h - 2, 0x524633, (byte)80);
        g.setColor(0x2D2824);
        MyTools.drawRoundRect(g, x + 1, y + 1, w - 2, h - 2);   
        g.setColor(0xD6AA82);
        MyTools.drawRoundRect(g, x, y, w, h);	//镶边
    }
    
	/**
	 * Box height is two margins plus one name row and two text rows; for example, margin 10 and
	 * row 16 give 68. The box sits UI.spHei(5) above the screen bottom, and the text column starts
	 * two character widths past the margin.
	 */
	private void setBoardRows(){
        //-----------------------------姓名
		scrollSpH = (byte)Tools.FONT_ROW_SPACE;
		scrollH = (short)(Tools.FONT_ROW_SPACE*2);
                               
		bgH = (short)(stSp * 2 + scrollSpH + scrollH);
		bgY = (short)(SceneCanvas.self.height - bgH - UI.spHei(5));
		nameY = (short)(bgY + stSp);
		scrollY = (short)(nameY + scrollSpH);
        
		bgX = 3;
		bgW = (short)(SceneCanvas.self.width - bgX * 2);
		scrollSpW = (byte)(stSp + Tools.FONT_W * 2);
		nameX = (short)(bgX + stSp);
		scrollX = (short)(bgX + scrollSpW);
		scrollW = (short)(bgW - scrollSpW - stSp);
    } 
	
	public void close(){
		visible = false;
		if(SceneCanvas.self.game.chatani != null) {
			SceneCanvas.self.game.chatani.visible = false;
		}
		// The script step runs on every close.
		SceneCanvas.self.game.eventManager.nextScript(3, 24);
		if(Config.isClearPool) {Pool.clearAll();}
	}
	public short getId() {
		return id;
	}

	public void initChat() {
		chatScr = new ScrollText(scrollX, scrollY, scrollW, scrollH, 0, (byte)3, (byte)0);
		faceImg = null;
		String s = chatCou ;
		name = null;
    	// Text before the first '.' anywhere in the line is read as the role id. Without a '.',
    	// the speaker is the hint label and the whole line is shown.
    	int index = s.indexOf(".");
    	if (index != -1) {
    		String id_str = s.substring(0, index);
    		id = Tools.str2short(id_str);
    		s = s.substring(index + 1);
    		
    		short roleNameIndex = Role.getRoleNumberIndex(id);
    		String faceName = null;
    		faceanchor=1;
    		if(roleNameIndex >= 0){
    			name = Role.roleNames[roleNameIndex];
    			faceName = Role.roleFaces[roleNameIndex];
    			// Bare face names get the /face/ folder prefix; names that contain a slash are
    			// used as paths.
    			if (faceName != null && faceName.indexOf("/") < 0){
    				 faceName = "/face/" + faceName;
    			}
    		}
    		if (faceName != null && !faceName.equals("")) {
    			faceImg = Pool.getImageFromPool(faceName);
    			faceanchor=Role.roleAnchor[roleNameIndex];
        	}
    		MySprite sprite = SceneCanvas.self.game.getSprite(id);
    		if (sprite != null && SceneCanvas.self.game.chatani != null) {
    			// The bubble sits 6 pixels right of the sprite and chatHeight above it.
    			short x = (short)(sprite.xPosition + (short)6);
            	short y = (short)(sprite.yPosition - sprite.chatHeight);
            	SceneCanvas.self.game.chatani.setPosition(x, y);
            	SceneCanvas.self.game.chatani.visible = true;
    		}
		} else {
			name = "提示";
		}
    	
        if (s != null) {
        	chatScr.addStrClip(s, "\r\n", 20, 0xffffff);
		} 
        chatType=Type_Chat;
        
    }
	public void initChoose(){   
		// The choice list fills the box, inset by the margin on every side.
		charSp = new ScrollPan(bgX + stSp, bgY + stSp, bgW - stSp * 2, bgH - stSp * 2, 0, false);
		charSp.addNameItemArr(chooseStr, 0xAFF5FF);
		chatType=Type_Choose;
	}  
	
	public void keyPressed(int key) {
		if(chatType==Type_Chat){
			if (key == Key.LEFT_SOFT || key == 8 || key == 1 || key == 6) {
				// Confirm keys close the chat only once the text is fully shown. Otherwise they
				// page the text, as keys 1 and 6 always do.
				if(chatScr.isBottom() && (key == Key.LEFT_SOFT || key == 8)){
					SceneCanvas.self.game.closeChat();
				}else
				{
					chatScr.keyPage(key);
				}
			}
		}else if(chatType==Type_Choose){
			if (key == 6 || key == 1) {
				charSp.itemAction(key, true);
			} else if (key == 8) {
				
				if(SceneCanvas.self.game.eventManager!=null){ //选择项依次入栈
					// The selected option's text is pushed before closing, so choices pile up in
					// the order they were made.
					SceneCanvas.self.game.eventManager.addChooseStack(chooseStr[charSp.selectedIndex]);	
				}
				SceneCanvas.self.game.closeChat();
			}
		}
		
        
	}

	public void paint(Graphics g) { 
        if(!visible)return;
        if(faceImg != null && chatType== Type_Chat) {
        	if (faceanchor==anchor_left){
        		// The portrait is centered vertically on the box's top edge and drawn before the
        		// frame, which is painted over it.
        		g.drawImage(faceImg, 0, bgY, Graphics.VCENTER|Graphics.LEFT);	
        	}else if(faceanchor==anchor_right){
        		MyTools.drawRegion(g, faceImg, 0, 0, faceImg.getWidth(), faceImg.getHeight(), 2, SceneCanvas.self.width, bgY, Graphics.VCENTER| Graphics.RIGHT);	
        	}
        }   
        drawBgFrame(g, bgX, bgY, bgW, bgH);
        
        if(chatType== Type_Chat){
        	MyTools.drawShadowString(g,
    				name,
    				nameX, 
    				nameY,
    				20,
    				0x3AD3F0);
        	
        	chatScr.paint(g);
        } else  if(chatType== Type_Choose){
        	charSp.paint(g);
        }
        
        
        
    }

}
