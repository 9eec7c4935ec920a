import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * 游戏主菜单
 * The first paint starts a Loading thread, which calls loading(); until it is over the loading
 * screen is drawn and keys are ignored. Sub-screens follow System_Sys: record slots, settings,
 * help list and note, and the about text.
 */
public final class Menu extends UI {

	// 场景参数定义
	private Image bg;// 背景图片
	private Loading loading;// 加载
	private boolean isLoadOver;// 加载完毕

	private final byte State_main = 1;// 主状态
	private final byte State_Load = 2;// 读取记录状态
	private final byte State_GameSet = 3;// 游戏设置状态
	private final byte State_HelpList = 4;// 游戏帮助选择状态
	private final byte State_HelpNote = 5;// 游戏帮助详细状态
	private final byte State_About = 6;// 关于状态
	private byte state;// 菜单状态index

	private String menu_new = "新游戏";// 菜单名称
	private String menu_continue = "继续游戏";// 菜单名称
	private String menu_set = "游戏设置";// 菜单名称
	private String menu_help = "游戏帮助";// 菜单名称
	private String menu_about = "关于";// 菜单名称
	private String menu_tuijian = "精品推荐";// 菜单名称
	private String menu_exit = "退出游戏";// 菜单名称
	/** 精品推荐列表文件 */
	private final String tuijianFile = "/tuijian/tuijian.txt";

	private ScrollPan menuPan;// 主菜单面板
	private ScrollPan helpItemPan;// 帮助菜单面板
	private ScrollText helpNoteSt;// 帮助详细面板
	private ScrollText aboutSt;// 关于面板
	private String[] helpNoteArr;// 游戏帮助说明记录字符数组
	private byte saveIndex;// 存档选择index

	public Menu() {
		state = State_main;
	}

	/**
	 * Runs on the Loading thread. The role tables must be read before any game starts: the team
	 * and the loading tips come from them.
	 */
	public void loading() {
		loading.loadingPercent = 10;
		Role.readMySpriteData();
		loading.loadingPercent = 50;
		Recode.updateRmsInfo();
		loading.loadingPercent = 70;
		bg = MyTools.loadImage(bg, "/sys/uibg03.jpg");
		// drawOperateString measures the soft-key buttons, so they must be there before the
		// first paint.
		MyTools.imgOkAndReturn = MyTools.loadImage(MyTools.imgOkAndReturn, "/sys/uibutton02.png");
		menuPan = createPan(initMenuPan());
		helpItemPan = createPan(initHelpPan());
		short y2 = (short) (hei(55) + hei(3 * Tools.FONT_ROW_SPACE / 2));
		helpNoteSt = new ScrollText(20, y2, SceneCanvas.self.width - 40, SceneCanvas.self.height - y2 - B_H
				- hei(Tools.FONT_ROW_SPACE), 5, (byte) 1, (byte) 0);
		short y1 = (short) (T_H + 10);
		aboutSt = new ScrollText(20, y1, SceneCanvas.self.width - 40, SceneCanvas.self.height - y1 - B_H
				- hei(Tools.FONT_ROW_SPACE), 5, (byte) 1, (byte) 0);
		// The about text keeps its own line breaks; each line is wrapped to the width.
		String[] lines = Tools.splitStr(SmsConfig.aboutus, "\r\n");
		for (int i = 0; lines != null && i < lines.length; i++) {
			aboutSt.addString(lines[i], 20, 0xF8F4EE);
		}
		loading.loadingPercent = 100;
		isLoadOver = true;
	}

	/**
	 * 初始化主菜单面板选项名称列表
	 * The extension link shows only when sms.txt names both its label and its link, and the
	 * recommended games only when their list file exists.
	 */
	private String[] initMenuPan() {
		Vector vt = new Vector();
		vt.addElement(menu_new);
		vt.addElement(menu_continue);
		vt.addElement(menu_set);
		vt.addElement(menu_help);
		vt.addElement(menu_about);
		if (SmsConfig.addMenu != null && !SmsConfig.addMenu.equals("") && SmsConfig.addMenuLink != null
				&& !SmsConfig.addMenuLink.equals("")) {
			vt.addElement(SmsConfig.addMenu);
		}
		if (Tools.readUTFFile(tuijianFile) != null) {
			vt.addElement(menu_tuijian);
		}
		vt.addElement(menu_exit);
		String[] menuStrs = new String[vt.size()];
		vt.copyInto(menuStrs);
		return menuStrs;
	}

	/**
	 * help.txt entries lie between "help:" and "end", split on tabs: name, then note.
	 */
	private String[] initHelpPan() {
		Vector vt = new Vector();
		String[][] strArrs = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/help.txt"), "help:", "end", null, "\t");
		for (int i = 0; strArrs != null && i < strArrs.length; i++) {
			vt.addElement(strArrs[i][0]);
			helpNoteArr = Tools.addToStrArr(helpNoteArr, strArrs[i][1]);
		}
		String[] helpNameStrs = new String[vt.size()];
		vt.copyInto(helpNameStrs);
		return helpNameStrs;
	}

	/**
	 * A list panel between the title and the footer, shrunk to its rows when they fit and then
	 * centred vertically, as System_Sys builds its panels.
	 */
	private ScrollPan createPan(String[] ss) {
		int ph = SceneCanvas.self.height - T_H - B_H - 10 * 2;// 面板高度
		if (ss.length * (10 + Tools.FONT_ROW_SPACE) <= ph) {
			ph = ss.length * (10 + Tools.FONT_ROW_SPACE);
		}
		ScrollPan pan = new ScrollPan(5, (SceneCanvas.self.height - ph) / 2, SceneCanvas.self.width - 10, ph, 10, true);
		pan.addNameItemArr(ss, 0xF8F4EE);
		return pan;
	}

	/**
	 * 绘制UI中间部分信息
	 */
	private void drawCenter(Graphics g) {
		if (state == State_main) {
			uiTitle(g, "游戏菜单");
			menuPan.paint(g);
		} else {
			// Sub-screens take their title from the main menu item still selected.
			uiTitle(g, menuPan.getSelectedItemName());
			if (state == State_Load) {
				drawRmsRecord(g, saveIndex);
			} else if (state == State_GameSet) {
				drawSet(g);
			} else if (state == State_HelpList) {
				helpItemPan.paint(g);
			} else if (state == State_HelpNote) {
				Tools.drawFontWithShadow(g, helpItemPan.getSelectedItemName(), SceneCanvas.self.width / 2, hei(55),
						0xB51707, 0xFFFEF0, Graphics.TOP | Graphics.HCENTER);
				helpNoteSt.paint(g);
			} else if (state == State_About) {
				aboutSt.paint(g);
			}
		}
	}

	public void keypressed(int keyCode) {
		if (!isLoadOver) {
			return;
		}
		if (state == State_main) {
			if (keyCode == Key.LEFT_SOFT || keyCode == 8) {
				String name = menuPan.getSelectedItemName();
				if (name.equals(menu_new)) {
					Main.self.newGame();
				} else if (name.equals(menu_continue)) {
					saveIndex = 0;
					state = State_Load;
				} else if (name.equals(menu_set)) {
					state = State_GameSet;
				} else if (name.equals(menu_help)) {
					state = State_HelpList;
				} else if (name.equals(menu_about)) {
					state = State_About;
				} else if (name.equals(menu_tuijian)) {
					GameTuiJian.startGameTuiJian(Main.self, SceneCanvas.self.width, SceneCanvas.self.height, tuijianFile);
				} else if (name.equals(menu_exit)) {
					try {
						Main.self.destroyApp(true);
					} catch (MIDletStateChangeException e) {
						e.printStackTrace();
					}
				} else if (name.equals(SmsConfig.addMenu)) {
					try {
						Main.self.platformRequest(SmsConfig.addMenuLink);
					} catch (ConnectionNotFoundException e) {
						e.printStackTrace();
					}
				}
			} else if (keyCode == 6 || keyCode == 1) {
				menuPan.itemAction(keyCode, true);
			}
		} else if (state == State_Load) {
			if (keyCode == Key.LEFT_SOFT || keyCode == 8) {
				byte i = saveIndex;
				if (Recode.rmsInfo == null || Recode.rmsInfo[i] == null) {
					SceneCanvas.self.showPromptMeg("没有存档数据", 500);
				} else {
					// 读取第i个存档, from cleared data as System_Sys does.
					Game.inSky = false;
					GameData.clearAllData();
					Main.self.iscontinueGame = true;
					Main.self.loadIndex = i;
					Main.self.continueGame();
				}
			} else if (keyCode == Key.RIGHT_SOFT) {
				state = State_main;
			} else if (keyCode == 1 || keyCode == 6) {
				// Every slot can be loaded, the auto save (the last) included.
				saveIndex = (byte) MyTools.itemAction(saveIndex, Recode.rmsStoreNames.length - 1, keyCode);
			}
		} else if (state == State_GameSet) {
			if (keyCode == Key.RIGHT_SOFT) {
				state = State_main;
			} else {
				logicOfSet(keyCode);
			}
		} else if (state == State_HelpList) {
			if ((keyCode == Key.LEFT_SOFT || keyCode == 8) && helpItemPan.getSelectedItemName() != null) {
				// The leading spaces indent the first line. helpNoteArr follows the help names.
				helpNoteSt.clearData();
				helpNoteSt.addString("        " + helpNoteArr[helpItemPan.selectedIndex], 20, 0xF8F4EE);
				state = State_HelpNote;
			} else if (keyCode == Key.RIGHT_SOFT) {
				state = State_main;
			} else if (keyCode == 6 || keyCode == 1) {
				helpItemPan.itemAction(keyCode, true);
			}
		} else if (state == State_HelpNote) {
			if (keyCode == 1 || keyCode == 6) {
				helpNoteSt.keyPage(keyCode);
			} else if (keyCode == Key.RIGHT_SOFT) {
				state = State_HelpList;
			}
		} else if (state == State_About) {
			if (keyCode == 1 || keyCode == 6) {
				aboutSt.keyPage(keyCode);
			} else if (keyCode == Key.RIGHT_SOFT) {
				state = State_main;
			}
		}
	}

	public void paint(Graphics g) {
		uiBg(g);// 绘制背景
		if (bg != null) {
			g.drawImage(bg, SceneCanvas.self.width / 2, SceneCanvas.self.height / 2, Graphics.HCENTER
					| Graphics.VCENTER);
		}
		uiBottom(g);
		drawCenter(g);
		drawOperateString(g, "上、下（或2、8键）进行选择，按左软键或中键进行操作");
		// The main list has nothing to go back to; the text pages have nothing to confirm.
		if (state == State_main) {
			MyTools.drawOkAndReturn(g, MyTools.OK);
		} else if (state == State_HelpNote || state == State_GameSet || state == State_About) {
			MyTools.drawOkAndReturn(g, MyTools.RETURN);
		} else {
			MyTools.drawOkAndReturn(g);
		}
	}

	/**
	 * Called every frame under the canvas lock. The loading thread is started here rather than in
	 * the constructor, so SceneCanvas.menu is already this menu when Loading.run looks for it.
	 */
	public void run(Graphics g) {
		if (!isLoadOver) {
			if (loading == null) {
				loading = new Loading();
				loading.start();
			}
			loading.drawLoading(g);
		} else {
			paint(g);
		}
	}
}
