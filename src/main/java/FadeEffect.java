/*
 * Draws black screen-transition wipes, one step per paint call, in one of four patterns chosen by
 * type. setType should come before setFadeIn or setFadeOut, because those pick the starting fadeX
 * by type. Each paint then advances fadeX until the pattern finishes. When a fade-out finishes it
 * calls game.start(), and inFading reports whether either phase is still running.
 */
import javax.microedition.lcdui.Graphics;

public final class FadeEffect {
	
	/**
	 * Pattern codes for setType; COUNT is the number of patterns.
	 */
	private static byte TYPE_PILLAR=0;
	private static byte TYPE_blind1=1;
	private static byte TYPE_blind2=2;
	private static byte TYPE_WaveDown=3;
	public static byte COUNT=4;
	
	private boolean showFadeIn;
	private boolean showFadeOut;
	private int fadeX;
	private byte type;
	/**
	 * Cell size for the blind patterns, and the step limit (blindW+6) for blind2 and WaveDown.
	 */
	private int blindW=30;
	
	public boolean inFading(){
		return showFadeIn || showFadeOut;
	}
	
	public void paint(Graphics g) {	
		g.setColor(0);
		// The fade-in draws strips 4, 8, 12 and 16 px wide, then solid black from fadeX+80 to the
		// right. Each frame fadeX moves 20 px, so less is covered, until fadeX passes the width.
		if(type==TYPE_PILLAR){
			if (showFadeIn) {
				g.fillRect(fadeX, 0, 4, SceneCanvas.self.getHeight());
				g.fillRect(fadeX+20*1, 0, 8, SceneCanvas.self.getHeight());
				g.fillRect(fadeX+20*2, 0, 12, SceneCanvas.self.getHeight());
				g.fillRect(fadeX+20*3, 0, 16, SceneCanvas.self.getHeight());
				g.fillRect(fadeX+20*4, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());	
					
				fadeX += 20;
				if(fadeX > SceneCanvas.self.getWidth()){
					showFadeIn = false;
				}		
				
				return;
			}
			if (showFadeOut) {
				// Checked before drawing, so the frame where fadeX reaches 0 still draws full
				// cover and only then calls game.start().
				if(fadeX >= 0){
					showFadeOut = false;
					SceneCanvas.self.game.start();
				}
				g.fillRect(fadeX, 0, 4, SceneCanvas.self.getHeight());
				g.fillRect(fadeX+20*1, 0, 8, SceneCanvas.self.getHeight());
				g.fillRect(fadeX+20*2, 0, 12, SceneCanvas.self.getHeight());
				g.fillRect(fadeX+20*3, 0, 16, SceneCanvas.self.getHeight());				
				g.fillRect(fadeX, 0, SceneCanvas.self.getWidth(), SceneCanvas.self.getHeight());
				g.fillRect(fadeX+SceneCanvas.self.getWidth()+20-16, 0, 16, SceneCanvas.self.getHeight());
				g.fillRect(fadeX+SceneCanvas.self.getWidth()+20*2-12, 0, 12, SceneCanvas.self.getHeight());
				g.fillRect(fadeX+SceneCanvas.self.getWidth()+20*3-8, 0, 8, SceneCanvas.self.getHeight());
				g.fillRect(fadeX+SceneCanvas.self.getWidth()+20*4-4, 0, 4, SceneCanvas.self.getHeight());					
				// Clamps to 0 so the check above triggers. With width 240 the values are -240,
				// -220, …, -20, 0.
				if(fadeX + 20 <= 0){
					fadeX+=20;
				}else{
					fadeX = 0;
				}					
				return;
			}	
		}else if(type==TYPE_blind1){
			// The +1 covers a partial cell at the edge. A width of 240 with blindW 30 gives 9
			// columns.
			byte lineCols=(byte)(SceneCanvas.self.width/blindW+1);
			byte lineRows=(byte)(SceneCanvas.self.height/blindW+1);
			if (showFadeIn) {
				for(int j=0;j<lineCols;j++){
					for(int i=0;i<lineRows;i++){
						g.fillRect(blindW*j,blindW*i, fadeX, fadeX);
					}
				}
				// Squares shrink 3 px per frame: 30, 27, …, 0, then -3 ends the fade-in.
				fadeX-=3;
				if(fadeX<0){
					showFadeIn=false;
				}
				return;
			}else if (showFadeOut) {
				for(int j=0;j<lineCols;j++){
					for(int i=0;i<lineRows;i++){
						g.fillRect(blindW*j,blindW*i, fadeX, fadeX);
					}
				}
				fadeX+=3;
				if(fadeX>blindW){
					showFadeOut=false;
					fadeX=0;
					SceneCanvas.self.game.start();
				}
				return;
			}
		}else if(type==TYPE_blind2) {
			// Rounds up so the last partial strip is covered.
			int lines=SceneCanvas.self.width/blindW;
			if(SceneCanvas.self.width%blindW!=0){
				lines+=1;
			}
			if (showFadeIn) {
				for(int i=0;i<lines;i++){
					g.fillRect(blindW*i,0, blindW-fadeX, SceneCanvas.self.height);
				}
				fadeX+=3;
				if(fadeX>=blindW+6){
					showFadeIn=false;
				}
				return;
			}else if (showFadeOut) {
				for(int i=0;i<lines;i++){
					g.fillRect(blindW*i,0, fadeX, SceneCanvas.self.height);
				}
				fadeX+=3;
				if(fadeX>=blindW+6){
					showFadeOut=false;
					fadeX=0;
					SceneCanvas.self.game.start();
				}
				return;
			}
			
		}else if(type==TYPE_WaveDown) {
			if (showFadeIn) {
				int lines=SceneCanvas.self.height/8;
				for(int i=0;i<lines;i++){
					// Strips every 8 px, from the bottom up. Each strip is i px shorter than the
					// one below, so the bottom clears last. The clip stays set to the last strip
					// after return.
					g.setClip(0, (lines-1-i)*8, SceneCanvas.self.width, blindW-fadeX-i);
					g.fillRect(0, (lines-1-i)*8, SceneCanvas.self.width, blindW-fadeX-i);
				}
				fadeX+=3;
				if(fadeX>=blindW+6){
					showFadeIn=false;
				}
				return;
			}else if (showFadeOut) {
				int lines=SceneCanvas.self.height/8;
				for(int i=0;i<lines;i++){
					// The top strip grows first and each lower strip lags by i px. Ending at fadeX
					// 36 takes 12 frames from 0.
					g.setClip(0, i*8, SceneCanvas.self.width,fadeX-i);
					g.fillRect(0, i*8, SceneCanvas.self.width, fadeX-i);
				}
				fadeX+=3;
				if(fadeX>=blindW+6){
					showFadeOut=false;
					fadeX=0;
					SceneCanvas.self.game.start();
				}
				return;
			}
		}
	}
	
	/**
	 * Only PILLAR and blind1 reset fadeX here; the other patterns keep the current value.
	 */
	public void setFadeIn() {
		showFadeIn = true;
		showFadeOut = false;
		if(type==TYPE_PILLAR){
			fadeX = 0;	
		}else if(type==TYPE_blind1){
			fadeX = blindW;			
		}
	}

	public void setFadeOut() {
		showFadeIn = false;
		showFadeOut = true;
		if(type==TYPE_PILLAR){
			fadeX = -SceneCanvas.self.getWidth();		
		}else if(type==TYPE_blind1){
			fadeX = 0;			
		}else{
			fadeX = 0;	
		}
	}
	private short toSceneNum;
	private short toScenePos;
	public void setSceneAfterFadeOut(int num,int pos){
		toSceneNum=(short)num;
		toScenePos=(short)pos;
	}
	public void setType(int type) {
		this.type=(byte)type;
	}
	
}
