/*
 * Shows an emote animation above its owner layer and runs it to the end. On each paint it sets the
 * animation 6 px right of the owner and chatHeight above it, draws it, then moves on one frame. At
 * the last frame it either replays or marks itself deleted in the game's emotionLayer and resumes
 * the event script.
 */
import javax.microedition.lcdui.Graphics;

public final class Emotion extends MyLayer {
	private Animate ani;
	private short playCount;
		
	public MyLayer owner;	
	public Emotion(MyLayer owner,Animate ani){
		this.owner=owner;
		this.ani=ani;
	}
	public short[] getBlock(int blockIndex) {
		return null;
	}
	public short[] getMaxSize() {
		return null;
	}
	public void paint(Graphics g) {
		short x=(short)(owner.xPosition+6);
		short y=(short)(owner.yPosition-owner.chatHeight);
		ani.setPosition(x, y);
		ani.paint(g);
		
		if(SceneCanvas.self.threadStep%1==0){
			if(ani.getFrame()<ani.getFrameLength()-1){
				ani.nextFrame(false);
			}else{
				// A negative playCount rewinds to frame 0 and counts up, so -2 gives two extra
				// plays. Zero or more ends the emote.
				if(playCount<0){
					playCount++;
					ani.setFrame(0);
				}else{
					//删除自己的记录					
					for(short i=0;SceneCanvas.self.game.emotionLayer!=null && SceneCanvas.self.game.emotionLayer.layers!=null && i<SceneCanvas.self.game.emotionLayer.layers.length;i++){
						if((Emotion)SceneCanvas.self.game.emotionLayer.layers[i]==this){
							((Emotion)SceneCanvas.self.game.emotionLayer.layers[i]).deleted=true;
							SceneCanvas.self.game.eventManager.nextScript(2,18);//继续执行脚本
							DebugCenter.println("移除旧表情");
						}						
					}					
				}				
			}
		}
	}

	public void paintBlock(Graphics g) {
	}
}
