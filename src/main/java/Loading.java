/*
 * Shows a loading screen while a background thread runs the loading routine of whichever screen is
 * active: the menu, the game when no battle is open, or the battle. The draw side fills the screen
 * black, draws one randomly chosen tip wrapped to the screen width, and draws a looping animation.
 * start() runs run() on its own thread. When loading ends, run() resets the progress and the tip
 * so the next load starts at zero with a fresh tip. The object pool is cleared around loading when
 * Config.isClearPool is set.
 */
import javax.microedition.lcdui.Graphics;

final class Loading implements Runnable{
    public boolean isLoadOver;
    public byte loadingPercent; //加载的进度百分比
    private byte showLoadingPercent;//显示的进度百分比
    private Animate loadingAni;//加载动画
    private String[] tipArr;
    private Thread innerThread;

    public Loading(){
        if(Config.isClearPool) Pool.clearAll();
        isLoadOver=false;
        if(loadingAni==null){
            loadingAni=new Animate();
            loadingAni.readFile("/sys/loading.av","/sys/pics",0);
        }
        isLoadOver=true;
        if(Config.isClearPool) Pool.clearAll();
    }
    public void drawLoading(Graphics g){
        // A tip is chosen only once per load, because run() sets tipArr back to null when loading
        // ends.
        if(GameData.tips!=null&&tipArr==null){
            // The modulo keeps the index inside the tips array, for example 17 % 5 gives 2.
            int i=Math.abs(SceneCanvas.ran.nextInt())%GameData.tips.length;
            String s=GameData.tips[i];
            DebugCenter.println("提示语："+GameData.tips[i]);
            // The wrap width is the screen width minus 20 pixels, which leaves room at the sides.
            tipArr=Tools.splitStringByWidth(s,(SceneCanvas.self.width-20));
        }
        g.setColor(0);
        g.fillRect(0,0,SceneCanvas.self.width,SceneCanvas.self.height);
        // When the display value falls behind, it jumps straight to the real value (40 after 10,
        // say). Otherwise it creeps up by 3 on even ticks and stops at 100.
        if(this.showLoadingPercent>=this.loadingPercent){
            if(SceneCanvas.self.threadStep%2==0){
                this.showLoadingPercent+=3;
                if(this.showLoadingPercent>100)this.showLoadingPercent=100;
            }
        }else{
            this.showLoadingPercent=this.loadingPercent;
        }
        // The first tip row starts at 1/32 of the screen height. Each following row is
        // FONT_ROW_SPACE+2 pixels lower.
        int sY=SceneCanvas.self.height/32;
        String[] tips=tipArr;
        if(tips!=null){
            g.setColor(0xf8f4ee);
            for(int i=0;i<tips.length;i++){
                g.drawString((tips[i]),(SceneCanvas.self.width/2),(sY+(i*(Tools.FONT_ROW_SPACE+2))),Graphics.HCENTER|Graphics.TOP);
            }
        }

        if(this.loadingAni!=null){
            loadingAni.setPosition(SceneCanvas.self.width,SceneCanvas.self.height);
            this.loadingAni.paint(g);
            if(SceneCanvas.self.threadStep%2==0){
                // The animation advances only on even threadStep values, so it runs at half the
                // canvas tick rate.
                this.loadingAni.nextFrame(true);
            }
        }
    }
    public void run(){
        if(SceneCanvas.self.menu!=null){
            SceneCanvas.self.menu.loading();
        }else if(SceneCanvas.self.game!=null&&SceneCanvas.self.game.battle==null){
            SceneCanvas.self.game.loading();
        }else if(SceneCanvas.self.game!=null&&SceneCanvas.self.game.battle!=null){
            SceneCanvas.self.game.battle.loading();
        }
        // These resets let the same instance be reused for the next load.
        this.loadingPercent=0;
        this.showLoadingPercent=0;
        this.tipArr=null;
        if(Config.isClearPool) Pool.clearAll();
    }
    public void start(){
        innerThread=new Thread(this);
        innerThread.start();
    }
}
