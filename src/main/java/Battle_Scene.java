/*
 * Loads and draws a battle backdrop from paths held in SceneCanvas.self.game. These are one
 * background image plus either looping animations or static ornament images, placed at
 * bBgAvImgPos. init runs once from the constructor. drawScene paints the background, then the
 * animations, then the ornaments. In debug builds, logicOfScene lets a key cycle the background
 * through the battle map table.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Battle_Scene {
	private Image bgImg;
	private Image[] ornamentImg;
	private Animate[] bgAni;
	private byte curSceneImgIndex = 0;

	public Battle_Scene() {
		init();
	}

	private void init() {
		if (SceneCanvas.self.game.bBgPath != null
				&& !SceneCanvas.self.game.bBgPath.equals("")) {
			// Paths ending in .map are loaded through Tools.getImageByMap; any other path is
			// loaded as a plain image.
			if (SceneCanvas.self.game.bBgPath.endsWith(".map")) {
				bgImg = Tools.getImageByMap(SceneCanvas.self.game.bBgPath);
			} else {
				bgImg = MyTools.loadImage(bgImg,
						SceneCanvas.self.game.bBgPath, -1);
			}
		}
		if (SceneCanvas.self.game.bBgAvImgPath == null) {
			return;
		}
		// Only the first path's extension is checked, so the whole list is treated either as all
		// animations or as all images.
		if (SceneCanvas.self.game.bBgAvImgPath[0].endsWith(".av")) {
			bgAni = new Animate[SceneCanvas.self.game.bBgAvImgPath.length];
			for (int i = 0; i < SceneCanvas.self.game.bBgAvImgPath.length; i++) {
				bgAni[i] = new Animate();
				bgAni[i].readFile(SceneCanvas.self.game.bBgAvImgPath[i],
						1);
				bgAni[i].setPosition(SceneCanvas.self.game.bBgAvImgPos[i][0],
						SceneCanvas.self.game.bBgAvImgPos[i][1]);
				bgAni[i].visible = true;
			}

		} else {
			ornamentImg = new Image[SceneCanvas.self.game.bBgAvImgPath.length];
			for (int i = 0; i < SceneCanvas.self.game.bBgAvImgPath.length; i++) {
				ornamentImg[i] = Pool.getImageFromPool(
						SceneCanvas.self.game.bBgAvImgPath[i],
						1);
			}
		}
	}

	public void close() {

	}

	public void drawScene(Graphics g) {
		// 画背景图
		if (bgImg != null) {

			// A background at least as wide as the screen is centred. A narrower one is
			// right-anchored at the screen centre, so the copy drawn from the centre meets it edge
			// to edge.
			if (bgImg.getWidth() >= SceneCanvas.self.width) {
				g.drawImage(bgImg, SceneCanvas.self.width / 2, 0,
						Graphics.TOP | Graphics.HCENTER);
			} else {
				g.drawImage(bgImg, SceneCanvas.self.width / 2, 0,
						Graphics.RIGHT | Graphics.TOP);
				// mirrored copy fills the right half
				MyTools.drawRegion(g, bgImg, 0, 0, bgImg.getWidth(), bgImg
						.getHeight(), 2, SceneCanvas.self.width / 2,
						0, Graphics.TOP | Graphics.LEFT);
			}
		}
		if (bgAni != null) {
			for (byte i = 0; i < bgAni.length; i++) {
				if (bgAni[i] != null) {
					bgAni[i].paint(g);
					// Frames advance only on even thread steps, so the animations run at half the
					// tick rate.
					if (SceneCanvas.self.threadStep % 2 == 0) {
						bgAni[i].nextFrame(true);
					}
				}
			}
		}
		if (ornamentImg != null) {
			for (byte i = 0; i < ornamentImg.length; i++) {
				if (ornamentImg[i] != null) {
					g.drawImage(ornamentImg[i],
							SceneCanvas.self.game.bBgAvImgPos[i][0],
							SceneCanvas.self.game.bBgAvImgPos[i][1],
							Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}

	public void logicOfScene(int keyState) {
		// In debug builds, key code 57 loads the background at curSceneImgIndex, then advances the
		// index with MyTools.itemAction over the table's last index.
		if (Config.debug && keyState == 57) {
			bgImg = Pool.getImageFromPool(
					GameData.allBattleMap[curSceneImgIndex][1], 0);
			DebugCenter.println("切换背景：" + GameData.allBattleMap[curSceneImgIndex][1]);
			curSceneImgIndex = (byte) MyTools.itemAction(curSceneImgIndex,
					GameData.allBattleMap.length - 1, 5);
		}
	}
}
