/*
 * Draws cinema-style black bars at the top and bottom of the screen. Each paint grows the bars by
 * 1 px until they reach one eighth of the screen height. After closeMovie(), each paint shrinks
 * them by 1 px, and at zero both flags are cleared.
 */
import javax.microedition.lcdui.Graphics;

public class Movie {
	private final byte barHeight= (byte) (SceneCanvas.self.height/8);
	private boolean closePlaying;
	public boolean openMovie=false;
	/**
	 * Nothing to set up here, because the bar sizes come from the field initialisers.
	 */
	public Movie(){
		
	}
	
	public void closeMovie(){
		this.closePlaying=true;
	}
	
	public void openMovie(){
		this.openMovie=true;
	}
	private short topH=0;
	/**
	 * The bottom bar starts just below the screen and moves up as the top bar grows.
	 */
	private short bottomY=(short)SceneCanvas.self.height;
	public void paint(Graphics g){
		//打开动画
		if(!this.closePlaying){
			if(this.topH<this.barHeight){
                topH+=1;
                bottomY-=1;
			}
		}else{//关闭动画
            if(this.topH>0){
                topH-=1;
                bottomY+=1;
            }else{
            	this.closePlaying=false;
				this.openMovie=false;
            }
		}
       g.setColor(0);
       g.fillRect(0,0,SceneCanvas.self.width,topH);
       g.fillRect(0,bottomY,SceneCanvas.self.width,barHeight);
	}
}
