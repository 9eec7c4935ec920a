/*
 * Shows a chapter intro screen built from a sectioned text file. readFromFile takes the block
 * between "chapter<state>:" and "chapter<state>End", fills the fields, sets the weather, loads the
 * animation, starts the music and, outside slideshow mode, wraps the text into rows. Each frame,
 * paint fills the background, scrolls an optional left-moving image, steps the animation and moves
 * the text upward. keyPressed decides when the player may leave, and gotoNextState reads nextState
 * to either change scene or load another chapter. All game access goes through the shared
 * SceneCanvas.self.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**章节介绍
 *
 */
public final class Chapter {

	//标题
	private int bgColor=0;
	private String title;
	private Image titleImg;
	private byte[] titleImgBytes;
	private short titleY;
	private String subTitle;
	private short subtitleY;
	private int titleCor;
	private int subtitleCor;
	//介绍图片
    private Image contentImg;
    //图片位置
    private short[] ImgaePos;
    //图片移动
    private byte move;				// 0和null不移动，1水平左移
    /**
     * Horizontal offset of the scrolling background. It only decreases, by 2 every other frame
     * while move is 1, and paint wraps it with a modulo.
     */
    private int bg2X;
    //天气效果类型
    private byte otherMoveType;
    //动画
    private Animate av;
    private short[] avPos;
    //内容
    private String[] contentArr;
    /**
     * Stored as x, y, width, height; readFromFile fills it in every mode except 2.
     */
    private short[] contentXYWH;   //内容区域
    private int contentColor;      //内容颜色
    private byte contentShowType;  //内容显示类型 1-休闲模式(滚动) 2-幻灯片模式
    /**
     * Y of the first text row. It starts at the region's bottom edge and decreases as the text
     * scrolls up.
     */
    private short contentY;
    private byte contentSpeed=1;	//默认最慢
    /**
     * Extra scroll step added to contentSpeed; input sets it to 5 while key 6 or 8 is held.
     */
    private byte addSpeed;
    private int color =0x9CDAF9;
    private int outerCor=0x1A3F53;	//镶边
    //转场到下一关
    private short[] nextState;

    private boolean fadeIn=true;
    private short alpha=0xff;

    /**
     * The scene changes only when nextState has at least three entries, using entry 1 as the scene
     * and entry 2 as its byte argument. The event manager's script step runs in every case, so a
     * null nextState still advances the script.
     */
    private void gotoNextScene() {
    	if(nextState != null && nextState.length >= 3) {
			SceneCanvas.self.game.isChapterChangeSence = true;
    		Scene.changeScene(nextState[1],(byte)nextState[2]);
    	}
    	if(SceneCanvas.self.game.eventManager != null) {
    		SceneCanvas.self.game.eventManager.nextScript(0,23);
    	}
    }
    /**
     * Entry 0 of nextState picks the exit: 1 changes scene and removes this chapter from the game,
     * 2 loads the start chapter numbered by entry 1, and any other value only clears the pool.
     * With no nextState the scene change is skipped, but the script still advances.
     */
    private void gotoNextState() {
    	if(nextState != null) {
    		if(nextState[0] == 1) {	//到下个场景屏
    			gotoNextScene();
        		SceneCanvas.self.game.chapter = null;
    		} else if(nextState[0] == 2) {	//直接到下关
				SceneCanvas.self.game.loadStartChapter((byte)nextState[1]);
			}
    	} else {
			gotoNextScene();
    	}
		if(Config.isClearPool) {Pool.clearAll();}
    }
    
    /**
     * Called on every scroll-mode paint, so the boost lasts only while key 6 or 8 is in the
     * pressed list.
     */
    private void input(){
		if(Tools.intArrContain(SceneCanvas.self.pressedKey, 6) ||
			Tools.intArrContain(SceneCanvas.self.pressedKey, 8)) {
			addSpeed = 5;
		} else {
			addSpeed = 0;
		}		
	}

	public void keyPressed(int key){
		if(SceneCanvas.self.game.chapter != null) {
	        if(contentShowType == 2) { //幻灯片模式
	    	   if(key != 8) {
	    		   if(key == Key.RIGHT_SOFT) {
	    			   gotoNextState();
	    		   }
	    	   }
	        } else if(contentShowType == 1) { //休闲模式
	        	if(contentArr != null && contentXYWH != null) {
		        	if(key==8) {
			        	// Confirm leaves only once the scroll has finished, meaning the first row
			        	// sits a whole block height above the region top. For example, with top 10
			        	// and 20 rows of 16 pixels, this needs contentY below -310.
			        	if (contentY < contentXYWH[1] -contentArr.length * (Tools.FONT_ROW_SPACE + 2)) {
			        		gotoNextState();
			        	}
		        	}else if(key==Key.RIGHT_SOFT) {
		        		gotoNextState();
		        	}
	        	}
	        } else {
	    		if(key == Key.RIGHT_SOFT) {
     			   gotoNextState();
     		   }
	        }
		}
   }
    
	public void paint(Graphics g){
		//背景
		g.setColor(bgColor);
		g.setClip(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
		g.fillRect(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
        /** img background */
        if(SceneCanvas.self.threadStep % 2 == 0) {
    		// The offset moves only on even thread steps, which halves the scroll speed.
    		if (move == 1) {//水平左移
        		bg2X -= 2;
        	}
        }

    	if (contentImg != null) {
    		for (byte j = 0; j < 2; j++) {
    			g.drawImage (contentImg , ImgaePos[0], ImgaePos[1], Graphics.TOP|Graphics.LEFT);
	    		if (move == 1 ) {//水平左移
    				// Java's remainder keeps the sign of the negative offset, so bg2X % (2w) lies
    				// in (-2w, 0] and the two copies land in (-w, w] and (w, 3w]. For example, w
    				// 100 and bg2X -50 give x 50 and 250.
    				MyTools.drawRegion(g, contentImg, 0, 0, contentImg.getWidth(), contentImg.getHeight(), 0,
	    				bg2X % (contentImg.getWidth() * 2) + contentImg.getWidth() + contentImg.getWidth() * 2 * j, 0, Graphics.TOP |
	                        Graphics.LEFT);
				} 			
    		}
		} 
        if (av != null) {	//动画
        	av.paint(g);
        	// Frames advance every other thread step, the same pace as the background.
        	if(SceneCanvas.self.threadStep % 2 == 0){
        		av.nextFrame(false);
        	}
		}
        // && binds tighter than ||, so text and weather are drawn when there is no title image, or
        // when there is one and fadeIn is false.
        if(titleImgBytes != null && fadeIn==false || titleImgBytes == null){
			if(contentShowType == 2) { //幻灯片模式
				
				
			}else if(contentShowType == 1) { //休闲模式
				if(contentArr != null && contentXYWH != null) {
			        input();
					g.setClip(contentXYWH[0]-5,contentXYWH[1],contentXYWH[2] + 10,contentXYWH[3]);
					short  h = 0;
					g.setColor(contentColor);
					for (int i = 0; contentArr != null && i < contentArr.length; i ++) {
						// Only rows within one row height of the region are drawn, which skips the
						// rest of a long text.
						if (contentY + h > contentXYWH[1] -(Tools.FONT_ROW_SPACE + 2) &&
						contentY + h < contentXYWH[1] + contentXYWH[3] + (Tools.FONT_ROW_SPACE + 2)) {
							if(Config.useEnemyFlash){
								Tools.drawFontWithShadow(g, contentArr[i], contentXYWH[0], contentY +(Tools.FONT_ROW_SPACE + 2)*i,
							 	color, outerCor, 20);
							}else {
								g.drawString(contentArr[i], contentXYWH[0], contentY +(Tools.FONT_ROW_SPACE + 2)*i, 20);
							}
						}	
						h = (short) (h + Tools.FONT_ROW_SPACE + 2);
					}
					// The clip is reset to the full screen before the labels below are drawn.
					g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
					if(SceneCanvas.self.threadStep % 2 == 0){
						// The step is contentSpeed plus addSpeed every other frame, for example 1
						// normally and 6 while the key is held.
						contentY -= (contentSpeed + addSpeed);
					}
					// This uses the same end test as keyPressed: the continue prompt replaces the
					// skip label once the text has scrolled past.
					if(contentY < contentXYWH[1] -contentArr.length *(Tools.FONT_ROW_SPACE + 2) ) {
						Tools.drawFontWithShadow(g, "按确定键继续", SceneCanvas.self.getWidth()/2, SceneCanvas.self.getHeight()-2,
					 	0xff4d00,0xffffff, Graphics.BOTTOM | Graphics.HCENTER);
					} else {
						Tools.drawFontWithShadow(g, "跳过", SceneCanvas.self.getWidth()-2, SceneCanvas.self.getHeight()-2,
					 	0xff4d00,0xffffff, Graphics.BOTTOM | Graphics.RIGHT);
					}
				}
			}else {
				Tools.drawFontWithShadow(g, "跳过", SceneCanvas.self.getWidth()-2, SceneCanvas.self.getHeight()-2,
					0xff4d00,0xffffff, Graphics.BOTTOM | Graphics.RIGHT);
			}
			SceneCanvas.self.game.weather.paint(g);		
    	}
	}
	
	/**
	 * Music is stopped on entry and restarted only on success. If the section is missing, it
	 * returns false and clears the pool when pooling is enabled.
	 */
	public boolean readFromFile(String fileName, int state){
		Main.self.stopMusic();
		if(Config.isClearPool) {Pool.clearAll();}
		boolean result = false;
		String chapterStr = "chapter" + state+":";
		String chapterStr2 = "chapter" + state+"End";
		String info = Tools.getSubString(Tools.readUTFFile(fileName), chapterStr, chapterStr2);
		if(info != null){
	        /** Background */
			String bgm = Tools.getStrProperty(info,"music");
			bgColor = Tools.str2int(Tools.getStrProperty(info,"bgColor"));
			title = Tools.getStrProperty(info,"title");
			// A title ending in .png or .gf is treated as an image, and its bytes are taken from
			// the pool.
			if(title != null && (title.endsWith(".png") || title.endsWith(".gf"))) {
        		titleImgBytes = Pool.getFileBytesFromPool(title, 1);
			}
			titleY = Tools.getShortProperty(info,"titleY");
			subTitle = Tools.getStrProperty(info,"subtitle");
			subtitleY = Tools.getShortProperty(info,"subtitleY");
			titleCor = Tools.getIntProperty(info, "titleCor");
			subtitleCor = Tools.getIntProperty(info, "subtitleCor");
			
			String picPath = Tools.getStrProperty(info, "contentImg");
			ImgaePos = Tools.getShortArrProperty(info, "contentImgPos");
			move = Tools.getByteProperty(info, "move");
			
			otherMoveType = Tools.getByteProperty(info, "otherMoveType");
			SceneCanvas.self.game.weather.changeWeather(otherMoveType);
            // The background image loads only when Config.useStart is set. Paths ending in .map
            // are built through Tools.getImageByMap.
            if (picPath != null && !picPath.equals("") && Config.useStart) {
            	if(picPath.endsWith(".map")) {
        			contentImg=Tools.getImageByMap(picPath);
        		}else {
        			contentImg = Pool.getImageFromPool(picPath);
        		}
			}
            //av
			String avPath = Tools.getStrProperty(info, "av");
			avPos = Tools.getShortArrProperty(info, "avPos");
			if (avPath != null && !avPath.equals("") && avPath.endsWith(".av")){
				av = new Animate();
				String framePath = null;
            	// Frames are looked up in a pics folder beside the .av file, so /a/b.av uses
            	// /a/pics. A path with no slash passes null.
            	if (avPath.indexOf("/") >= 0) {
            		String tmp = avPath.substring(0, avPath.lastIndexOf('/') + 1);
            		framePath = tmp + "pics";
            	}
                av.readFile(avPath, framePath, 0);
                av.setPosition(avPos[0],avPos[1]);
                av.setAct(0);
            }
            //content
            String contentStr = Tools.getSubString(info, "content:", "contentEnd");
            short[] contentXYWHTmp = Tools.getShortArrProperty(info, "contentPos");
            nextState = Tools.getShortArrProperty(info, "nextScene");
            contentShowType = Tools.getByteProperty(info, "contentShowType");
            contentColor = Tools.str2int(Tools.getStrProperty(info,"contentColor"));
            // Slideshow mode skips building the text region and rows.
            if(contentShowType != 2) {
				if(contentXYWHTmp != null) {
					// Three or more entries are used as given. Two entries keep x and y, make the
					// width leave equal margins on both sides, and make the height reach one row
					// above the screen bottom; for example, screen width 240 with x 20 gives width
					// 200.
					if(contentXYWHTmp.length > 2) {
						contentXYWH = contentXYWHTmp;
					} else {
						contentXYWH = new short[] {contentXYWHTmp[0],contentXYWHTmp[1],
							(short)(SceneCanvas.self.width - contentXYWHTmp[0] * 2),
							(short)(SceneCanvas.self.height -Tools.FONT_ROW_SPACE - contentXYWHTmp[1])};
					}
				} else {
					contentXYWH = new short[] {10,10,(short)(SceneCanvas.self.width - 20),
					(short)(SceneCanvas.self.height - Tools.FONT_ROW_SPACE - 10)};
				}
				// Text starts just below the region so that it scrolls in from the bottom.
				contentY = (short)(contentXYWH[1] + contentXYWH[3]);
				contentArr = Tools.splitStr(contentStr, "\r\n", contentXYWH[2]);
            }
            //play music
			Main.self.playMusic(bgm, -1, Config.musicVolumn);
			result = true;
		}else {
			if(Config.isClearPool) {Pool.clearAll();}
		}
		return result;
	}
}
