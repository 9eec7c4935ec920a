/*
 * Draws one line of text and, when the text is wider than w, runs it as a marquee. Each paint
 * draws the text shifted left by curScrollW inside a clip and then advances the state: it waits 20
 * paints, scrolls 1 px per paint until the end is shown, waits again and starts over. Callers call
 * reSet when the text changes.
 */
import javax.microedition.lcdui.Graphics;

public class ScrollString {
	public static final byte waitTimeLong=20;
	
	private  short curScrollW = 0;
	private  byte waitTime    = 0;
	private boolean light;
	

	
	/**
	 * The anchor aa is used only when the text fits, and only LEFT and HCENTER anchors are drawn.
	 */
	public void paint(Graphics g, String name, int color, int px, int py,int w,int aa) {
		if(name!=null){
			if (Tools.myFont.stringWidth(name)> w) {
				g.setClip(px, 0, w, SceneCanvas.self.height);
				if(light){
					  Tools.drawFontWithShadow(g, name, -curScrollW+px, py, 0xFFE25C, 0xEE7217, Graphics.LEFT | Graphics.TOP);
				}else{
					g.setColor(color);
				    g.drawString(name,  -curScrollW+px, py, Graphics.LEFT | Graphics.TOP );
				}
				
	            // Resets the clip to the whole screen rather than to the caller's earlier clip.
	            g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height );
	            if (curScrollW < Tools.myFont.stringWidth(name)-w ) {
	                if (waitTime < waitTimeLong) {
	                    waitTime++;
	                } else {
	                    curScrollW++;
	                }
	            } else {
	                // waitTime counts back down here, so the end of the text stays in view before
	                // it jumps back to the start.
	                if (waitTime > 0) {
	                    waitTime--;
	                } else {
	                    curScrollW = 0; // 滚动一轮后，重新开始
	                }
	            }
	        }else{
				g.setColor(color);
                if ((aa & g.LEFT) == g.LEFT) {
                	   if(light){
   						  Tools.drawFontWithShadow(g, name, px, py, 0xFFE25C, 0xEE7217, aa);
   	   			   }else{
   	   				   g.drawString(name, px, py, aa );	
   	   			   }
                } else if ((aa & g.HCENTER) == g.HCENTER) {
                    if(light){
   						  Tools.drawFontWithShadow(g, name, px+w/2, py, 0xFFE25C, 0xEE7217, aa);
                    }else{
                    	g.drawString(name, w/2+px, py, aa);
                    }
                }
	        }
		}
    }
	
	public void reSet() {
		curScrollW = 0;
        waitTime   = 0;
	}

	public void setLight(boolean light) {
		this.light = light;
	}
}
