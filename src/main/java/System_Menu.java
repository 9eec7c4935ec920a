/*
 * Draws the system menu as nine stacked, overlapping tabs on the right edge. The selected tab
 * slides left into view while the previously selected one slides back out. Confirm hands the
 * selected index to SystemPan. Closing advances the event script only when the pan agrees to
 * close.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class System_Menu extends UI{
	
	/**
	 * Selected entry, 0 to 8; confirm passes it to pan.changeUi.
	 */
	public  byte chooseState;
	private SystemPan pan;
	
	private short lastChoosePosX;
	
	private final byte mentItemCount = 9;
	/**
	 * Pixels a tab moves per frame. The motion is advanced inside paint, so its speed follows the
	 * frame rate.
	 */
	private final byte stepScope = 6;
	
	// 上一个选定
	private byte lastChooseIndex = -1;
	
	private Image menuBg;
	private Image menuIcon;
	private Image menuWord;
	
	private short curChoosePosX;
	
	public System_Menu(SystemPan pan){
		this.pan = pan;
		menuBg = MyTools.loadImage(menuBg, "/sys/uibutton06.png");
		menuIcon = MyTools.loadImage(menuIcon, "/sys/uiicon001.png");
		menuWord = MyTools.loadImage(menuWord, "/sys/uic24.png");
		
		// Resting x for the right-anchored background: only a strip one icon cell wide shows at
		// the screen edge, where menuIcon is split into nine columns.
		curChoosePosX = (short) (SceneCanvas.self.width + (menuBg.getWidth() - menuIcon.getWidth() / mentItemCount));
		
		lastChooseIndex = -1;
	}
	
	@Override
	public void keypressed(int keyCode) {
		if(keyCode == Key.LEFT_SOFT || keyCode == 8){
			pan.changeUi(chooseState);
		} else if(keyCode == 1 || keyCode == 6){
			// 上下选择
			lastChooseIndex = chooseState;
			// Keeps the old tab and its x so paint can slide it out while the new tab starts again
			// from rest.
			lastChoosePosX = curChoosePosX;
			chooseState = (byte) MyTools.itemAction(chooseState, mentItemCount - 1, keyCode);
			// 初始化当前坐标
			curChoosePosX = (short) (SceneCanvas.self.width + (menuBg.getWidth() - menuIcon.getWidth() / mentItemCount));
		}else if(keyCode == Key.RIGHT_SOFT){
			// 关闭菜单
			if(pan.close()){
				// The script moves on only if the pan actually closes.
				SceneCanvas.self.game.eventManager.nextScript(0, 1);
			}
		}
	}

	@Override
	public void paint(Graphics g) {
		// 绘制菜单
		// 计算每条有多少重叠
		byte space = (byte) (9 - hei(9) + 9);
		// 菜单起始纵坐标
		byte h = (byte) ((SceneCanvas.self.height - (menuBg.getHeight() * mentItemCount) + space * (mentItemCount - 1)) / 2);
		MyTools.drawOkAndReturn(g);
		// 先画最下面的
		for(byte i = (mentItemCount - 1);i >= 0;i --){
			// 动画
			if(i == chooseState){
				// Moves left 6 px per frame until x equals the screen width, with a small
				// overshoot: with width 240 and rest 310 it passes 244 and 238, reaches 232, then
				// snaps to 240 and stays.
				if(curChoosePosX > SceneCanvas.self.width){
					curChoosePosX -= stepScope;
				} else if(curChoosePosX < SceneCanvas.self.width - stepScope){
					// 过界限
					curChoosePosX = SceneCanvas.self.width;
				} else if(curChoosePosX < SceneCanvas.self.width){
					curChoosePosX -= stepScope;
				}
				// Tab i sits at i * (bgH - space) + h, so neighbours overlap by space. Drawing
				// from the last index upward lets each tab cover the top of the one below it.
				g.drawImage(menuBg, curChoosePosX,
						(i * (menuBg.getHeight() - space)) + h,
						Graphics.RIGHT | Graphics.TOP);
				Tools.drawClipImg(g, menuIcon, menuIcon.getWidth() / mentItemCount,
						menuIcon.getHeight()
						,i,
						curChoosePosX - menuBg.getWidth(),
						(i * (menuBg.getHeight() - space)) + h + menuBg.getHeight() / 2,
						Graphics.LEFT | Graphics.VCENTER, 0);
				
				// 随之移动
				Tools.drawClipImg(g, menuWord, menuWord.getWidth(),
						menuWord.getHeight() / mentItemCount
						,i,
						curChoosePosX - menuBg.getWidth() + menuIcon.getWidth() / mentItemCount,
						(i * (menuBg.getHeight() - space)) + h + menuBg.getHeight() / 2,
						Graphics.LEFT | Graphics.VCENTER, 0);
			} else if(i == lastChooseIndex){
				// 移出
				if(lastChoosePosX < SceneCanvas.self.width 
						+ (menuBg.getWidth() - menuIcon.getWidth() / mentItemCount)){
					// Moves right 6 px per frame until at least 6 past rest, then snaps to rest
					// and clears lastChooseIndex: from 240 with rest 310 it ends 306, 312, 318,
					// then 310.
					lastChoosePosX += stepScope;
				} else if(lastChoosePosX >= SceneCanvas.self.width 
						+ (menuBg.getWidth() - menuIcon.getWidth() / mentItemCount)
						+ stepScope){
					lastChoosePosX = (short) (SceneCanvas.self.width + 
							(menuBg.getWidth() - menuIcon.getWidth() / mentItemCount));
					lastChooseIndex = -1;
				} else if(lastChoosePosX >= SceneCanvas.self.width
						+ (menuBg.getWidth() - menuIcon.getWidth() / mentItemCount)){
					lastChoosePosX += stepScope;
				}
				g.drawImage(menuBg, lastChoosePosX,
						(i * (menuBg.getHeight() - space)) + h, Graphics.RIGHT | Graphics.TOP);
				Tools.drawClipImg(g, menuIcon, menuIcon.getWidth() / mentItemCount,
						menuIcon.getHeight()
						,i,
						lastChoosePosX - menuBg.getWidth(),
						(i * (menuBg.getHeight() - space)) + h + menuBg.getHeight() / 2,
						Graphics.LEFT | Graphics.VCENTER, 0);
				// 随之移动
				Tools.drawClipImg(g, menuWord, menuWord.getWidth(),
						menuWord.getHeight() / mentItemCount
						,i,
						lastChoosePosX - menuBg.getWidth() + menuIcon.getWidth() / mentItemCount,
						(i * (menuBg.getHeight() - space)) + h + menuBg.getHeight() / 2,
						Graphics.LEFT | Graphics.VCENTER, 0);
			} else {
				// 不动
				// 背景
				g.drawImage(menuBg, SceneCanvas.self.width + (menuBg.getWidth() - menuIcon.getWidth() / mentItemCount),
						(i * (menuBg.getHeight() - space)) + h, Graphics.RIGHT | Graphics.TOP);
				// Still tabs draw only the background and icon; the word strip shows only on
				// moving tabs.
				Tools.drawClipImg(g, menuIcon, menuIcon.getWidth() / mentItemCount,
						menuIcon.getHeight()
						,i,
						SceneCanvas.self.width - menuBg.getWidth() + (menuBg.getWidth() - menuIcon.getWidth() / mentItemCount),
						(i * (menuBg.getHeight() - space)) + h + menuBg.getHeight() / 2,
						Graphics.LEFT | Graphics.VCENTER, 0);
			}
		}
	}
}
