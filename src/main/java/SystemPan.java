/*
 * Runs the in-game system menu: it holds the current page in ui, forwards key presses and painting
 * to it, and swaps pages by opState code. changeUi replaces ui with a new page built around this
 * panel, and the menu page is told which page was open before. drawXj paints the two arrow halves
 * and records their touch boxes, which pointerPressed maps to the star and pound keys. close
 * detaches the panel from the game, restarts NPC walking and returns to the scene.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SystemPan {
	
	/**浅米色*/
	public static final int WORD_1=0xF8F4EE;	
	/**白色*/
	public static final int WORD_2=0xFFFFFF;
	/**深灰色*/
	public static final int WORD_3=0x373737;
	/**浅青色*/
	public static final int WORD_4=0xAFF5FF;
	
	/**
	 * Page codes for changeUi; any other code changes opState but leaves ui as it was.
	 */
	private final byte OP_Pro=0;
	private final byte OP_Pet=1;
	private final byte OP_Skill=2;
	private final byte OP_Equip=3;
	private final byte OP_Goods=4;
	private final byte OP_Title=5;
	private final byte OP_Task=6;
	private final byte OP_Pill=7;
	public final byte OP_System=8;
	public final byte OP_Menu=9;
	
	
	private boolean visible;
	
	public Image xj;
	public UI ui;
	public byte opState;
	public MySprite[] roles;
	
	//-------左右箭头的触摸区域
	private short[] jingArea;	//右箭头
	private short[] xingArea;	//左箭头
	
	public SystemPan(MySprite[] roles){
		this.roles=roles;
		if(Config.moreSleep){
			try{
				System.gc();
				Thread.sleep(200);
			}catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// opState is still 0 here, so the menu page receives 0 as its previous page.
		changeUi(OP_Menu );
		if(Config.isClearPool){
			Pool.clearAll();
		}
		visible=true;
	}
	
	public void changeUi(byte opState){
		byte last=this.opState;
		// Code 5 is the title page, refused with a prompt while StartConfig.movieTitleUI is false,
		// as openMovie sets it.
		if(opState==5&&!StartConfig.movieTitleUI){
			SceneCanvas.self.showPromptMeg("抱歉，此功能尚未开启！", 500);
			return;
		}
		this.opState=opState;
		if(this.opState==OP_Pro){
			ui=new System_Pro(this);
		}else if (this.opState==OP_Pet){
			ui=new System_Pet(this);	
			
		}else if (this.opState==OP_Skill){
			ui=new System_Skill(this);
		}else if (this.opState==OP_Equip){
			ui=new System_Equip(this);
		}else if (this.opState==OP_Goods){
			ui=new System_Goods(this);
		}else if (this.opState==OP_Title){
			ui=new System_Title(this);
		}else if (this.opState==OP_Task){
			ui=new System_Task(this);
		}else if (this.opState==OP_Pill){
			ui=new System_Pill(this);
		}else if (this.opState==OP_System){
			ui=new System_Sys(this);
		}else if (this.opState==OP_Menu){
			ui=new System_Menu(this);
			((System_Menu)ui).chooseState=last;
		}
	}
	
	
	
	public boolean close(){
		SceneCanvas.self.game.systemPan=null;
		SceneCanvas.self.game.startAllNpcAutoWalk();
		SceneCanvas.self.game.returnScene();
		if(Config.isClearPool){
			Pool.clearAll();
		}
		return true;
	}
	
	public void drawXj(Graphics g,int offx,int offx1,int y,int attr){
		
			xj=MyTools.loadImage(xj,"/sys/uitoparrow01.png");
		
		if(xj!=null){
			// Each arrow is half the image width, offset by the canvas shock value; the left half
			// is left-anchored at offx and the right half right-anchored at offx1.
			MyTools.drawRegion(g, xj, 0, 0, xj.getWidth()/2, xj.getHeight(), 0, offx+SceneCanvas.self.shock, y, attr|Graphics.LEFT);
			MyTools.drawRegion(g, xj, xj.getWidth()/2, 0, xj.getWidth()/2, xj.getHeight(), 0, offx1-SceneCanvas.self.shock, y, attr|Graphics.RIGHT);
			
			// oy turns the anchor y into the arrows' top edge for the touch boxes; e.g. VCENTER, y
			// 100 and a 20-pixel-high image give oy 90. Any other anchor leaves oy at 0.
			short oy=0;
			if(attr==Graphics.TOP){
				oy=(short)y;
			}else if(attr==Graphics.VCENTER){
				oy=(short)(y-xj.getHeight()/2);
			}else if(attr==Graphics.BOTTOM){
				oy=(short)(y-xj.getHeight());
			}
			
			xingArea=new short[]{(short)offx,oy,(short)(xj.getWidth()/2),(short)xj.getHeight()}; 
			jingArea=new short[]{(short)(offx1-(xj.getWidth()/2)),oy,(short)(xj.getWidth()/2),(short)xj.getHeight()}; 
			
			DebugCenter.deBugRect(g, xingArea[0], xingArea[1], xingArea[2], xingArea[3]);
			DebugCenter.deBugRect(g, jingArea[0], jingArea[1], jingArea[2], jingArea[3]);
		}
	}
	
	public void keyPressed(int key){
		if(visible)
			ui.keypressed(key);
	}
	
	public void paint(Graphics g){
		if(visible){
			ui.paint(g);
			DebugCenter.deBugRect(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		}
	}
	
	
	public void pointerPressed(int x,int y){
		// Taps do nothing until drawXj has set both boxes; each tap is tested as a 1x1 box.
		if(xingArea!=null&&jingArea!=null){
			if(Tools.checkBoxInter(xingArea, new short[]{(short)x,(short)y,1,1})){
				keyPressed(Canvas.KEY_STAR);
			}else if(Tools.checkBoxInter(jingArea, new short[]{(short)x,(short)y,1,1})){
				keyPressed(Canvas.KEY_POUND);
			}
		}
	}
}
