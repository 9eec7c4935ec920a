/*
 * Plays the start-up splash logos in order. The logo paths, per-logo background colours and hold
 * times in milliseconds come from SmsConfig when it defines logos, otherwise from Config. paint()
 * loads each logo on its first frame: .av files become animations, and .gf or .png files are
 * images taken from Pool. An image is held for its logoTime. An animation plays sequence 0 to its
 * last frame and then is held through the same timer. After the last logo, control goes to the
 * sound settings screen if music is allowed, otherwise to the menu.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Logo {
	private String[] LOGOS;//logo的资源路径

	private short[] logoTime;//logo的暂定滞留时间

	private long startTime;

	private byte logoIndex;//logo的下标
	private int[] logoBgColor;
	private Image logo;
	private Animate logoSp;
	/**
	 * One flag per logo, so each logo's resource is loaded only once.
	 */
	private boolean[] haveLoad;
	private boolean timerOn;


    public Logo(){
        if(SmsConfig.logos!=null){
            this.LOGOS=SmsConfig.logos;
            this.logoTime=SmsConfig.logoTime;
            this.logoBgColor=SmsConfig.logoBgColor;
        }else{
		this.LOGOS=Config.logos;
		this.logoTime=Config.logoTime;
		this.logoBgColor=Config.logoBgColor;
        }
		if(LOGOS!=null){
			haveLoad=new boolean[LOGOS.length];
		}
	}
	/**
	 * Keys skip the logos only when Config.alowDebug is set.
	 */
	protected void keyPressed(int KeyCode){
		if(Config.alowDebug){
			if(Config.allowMusic){
				Main.self.showSoundSet();
			}else{
				Main.self.showMenu();
			}
		}
	}
    /**
     * The first call arms the timer. Later calls advance once the elapsed time passes
     * logoTime[logoIndex]. For example, with a 2000 ms hold armed at T, a call at T+2100 moves on.
     * Advancing clears timerOn so the next logo's hold is timed afresh.
     */
    public void nextLogo(){
        if(!this.timerOn){
            this.startTime=System.currentTimeMillis();
            this.timerOn=true;
        }else if(System.currentTimeMillis()-this.startTime>this.logoTime[this.logoIndex]){           
            if(this.logoIndex<this.LOGOS.length-1){
                this.logoIndex=(byte)(this.logoIndex+1);
                this.timerOn=false;
            }else{
            	 if(Config.allowMusic){
            		 Main.self.showSoundSet();
            	 }else{
            		 Main.self.showMenu();
            	 }
            }
        }
    }
	public void paint(Graphics g){
		if(this.logoBgColor!=null){
			g.setColor(this.logoBgColor[this.logoIndex]);
		}else{
			// Orange is the fallback when no colour table is configured.
			g.setColor(0xff9000);
		}
		g.setClip(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
		g.fillRect(0, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
		if(!this.haveLoad[logoIndex]){
			// Extensions are compared in lower case, so ".AV" and ".av" both match.
			if(this.LOGOS[this.logoIndex].toLowerCase().endsWith(".av")){
				this.logoSp=new Animate();
				this.logoSp.readFile(this.LOGOS[this.logoIndex],1);
				this.logoSp.setPosition(SceneCanvas.self.getWidth()/2,SceneCanvas.self.getHeight()/2);
			}else if(this.LOGOS[this.logoIndex].toLowerCase().endsWith(".gf")||LOGOS[this.logoIndex].toLowerCase().endsWith(".png")){
				this.logo=Pool.getImageFromPool(LOGOS[logoIndex],1);
				this.startTime=System.currentTimeMillis();
			}
			this.haveLoad[logoIndex]=true;
		}
		
		if(this.LOGOS[logoIndex].toLowerCase().endsWith(".gf")||this.LOGOS[logoIndex].toLowerCase().endsWith(".png")){
			if(this.logo!=null){
				g.drawImage(this.logo,SceneCanvas.self.getWidth()/2,SceneCanvas.self.getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
			}
			this.nextLogo();
		}else if(this.LOGOS[this.logoIndex].toLowerCase().endsWith(".av") && this.logoSp!=null){
			this.logoSp.paint(g);
			// Frames advance every third tick until the last frame of sequence 0. From then on
			// nextLogo() runs on each paint, so the hold time counts from the final frame.
			if(this.logoSp.getFrame()<this.logoSp.getFrameLength(0)-1){
				if(SceneCanvas.self.threadStep%3==0){
					this.logoSp.nextFrame(false);
				}
			}else{
				this.nextLogo();
			}
		}
	}
}
