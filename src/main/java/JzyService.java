/*
 * Runs a payment module on its own canvas for the game. pay shows that canvas and starts a request
 * with this object as the callback; key, pointer and paint events from the canvas are passed on to
 * the module. chargeResult reports the outcome to the game's listener and brings back the screen
 * saved at construction.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/** 接入中心对游戏开发者提供的服务类 */
public class JzyService implements PayServer,PayListener{

    /** 游戏程序主类 */
    private MIDlet main;

    /** 游戏程序界面 */
    private Displayable gameDisp;

    /** 显示计费界面的canvas */
    private PayCanvas payCanvas;

    /** 支付模块 */
    private PayCenter payCenter;

    /** 接口查询结果的监听器 */
    private PayListener listener;


/** 构造方法 */
public JzyService(MIDlet main, short cpIndex, short channelIndex,
        boolean isSwap, PayListener listener){
    this.main = main;
    // Captures whatever is on screen now, which chargeResult later restores, so the service should
    // be built while the game screen is shown.
    this.gameDisp = Display.getDisplay(main).getCurrent();//保存主程序界面
    this.payCanvas = new PayCanvas(this);
    this.payCenter = new PayCenter(main,payCanvas.getWidth(),payCanvas.getHeight());
    //向支付中心告知是否进行软按键交换的设置
    this.payCenter.setSwapSoftButton(isSwap);
    this.listener = listener;
}

/** 计费结果回调：通知监听器并切回游戏界面 */
public void chargeResult(int resultCode, String result) {
    // The listener hears the result first; then the canvas stops and the saved screen returns.
    listener.chargeResult(resultCode, result);
    payCanvas.stop();
    Display.getDisplay(main).setCurrent(gameDisp);
}
/** 转交支付模块处理 */
public void keyPressed(int keyState) {
    payCenter.keyPressed(keyState);
}
/** 转交支付模块处理 */
public void paint(Graphics g) {
    payCenter.paint(g);
}
/** 显示计费界面并向支付模块发起请求 */
public void pay(int psType,String requestData,String bak1,String bak2){
    payCanvas.start();
    Display.getDisplay(main).setCurrent(payCanvas);
    payCenter.pay(psType,requestData,bak1,bak2,this);
}
/** 转交支付模块处理 */
public void pointerDragged(int x, int y) {
    payCenter.pointerDragged(x,y);
}
/** 转交支付模块处理 */
public void pointerPressed(int x, int y) {
    payCenter.pointerPressed(x,y);
}
/** 保存充值信息 */
public void saveBuyInfo(String str) {
    listener.saveBuyInfo(str);
}


}
