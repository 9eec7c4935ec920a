/*
 * A full-screen canvas that forwards key, pointer and paint events to a PayServer and, while
 * running, repaints on its own thread about every 30 ms.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 支付画面
 */
public class PayCanvas extends Canvas implements Runnable {
	private boolean isRun;
	private PayServer server;
	
	public PayCanvas(PayServer server){
		setFullScreenMode(true);
		this.server = server;
	}
	
	@Override
	public void keyPressed(int keyCode){
		int gameKey = Key.getGameKey(keyCode);
		server.keyPressed(gameKey);
	}
	
	@Override
	public void paint(Graphics g){
		server.paint(g);
	}
	
	@Override
	public void pointerDragged(int x, int y){
		server.pointerDragged(x, y);
	}
	
	@Override
	public void pointerPressed(int x, int y){
		server.pointerPressed(x, y);
	}
	
	@Override
	public void run(){
		while(isRun){
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(30);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 开启线程
	 */
	public void start(){
		// The flag check stops a second call from starting another repaint thread.
		if(!isRun){
			isRun = true;
			new Thread(this).start();
		}
	}
	
	/***
	 * 停止线程
	 */
	public void stop(){
		// The loop ends after its current pass once it sees the cleared flag.
		isRun = false;
	}
}
