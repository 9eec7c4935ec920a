/*
 * Runs the system menu screen, where a state byte chooses between the main list and the save,
 * load, settings, help list and help text views. keypressed moves between these states and paint
 * redraws the active one every frame. The panels are built lazily inside drawCenter the first time
 * a state is painted, and refilled whenever they report no data. So paint must run before
 * keypressed uses setupPan or helpItemPan. Saving and loading act on saveIndex through Recode, and
 * a load resets scene flags and hands control to Main.continueGame.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class System_Sys extends UI {

	// 场景参数定义
	private Image titleWord;// 标题图片
	private Image bg;// 背景图片

	private SystemPan pan;// 游戏系统对象

	/**
	 * Each state value selects one branch in drawCenter and keypressed; the constructor starts in
	 * State_main, and the right soft key returns to it from save, load and settings.
	 */
	private final byte State_main = 1;// 主状态
	private final byte State_Save = 2;// 存储记录状态
	private final byte State_Load = 3;// 读取记录状态
	private final byte State_GameSet = 4;// 游戏设置状态
	private final byte State_HelpList = 5;// 游戏帮助选择状态
	private final byte State_HelpNote = 6;// 游戏帮助详细状态
	private byte state;// 系统场景状态index

	/**
	 * 初始化UI对象
	 */
	public System_Sys(SystemPan pan) {
		this.pan = pan;
		titleWord = MyTools.loadImage(titleWord, "/sys/uitoptitle09.png");
		bg = MyTools.loadImage(bg, "/sys/uibg03.jpg");
		state = State_main;
	}

	/**
	 * 主状态选择菜单面板
	 */
	private ScrollPan setupPan;
	/**
	 * These labels fill the main panel and are also compared by equals in keypressed, so a label's
	 * text decides which action it triggers.
	 */
	private String menu_save = "储存记录";// 系统菜单名称(二级菜单)
	private String menu_load = "读取记录";// 系统菜单名称
	private String menu_set = "游戏设置";// 系统菜单名称
	private String menu_help = "游戏帮助";// 系统菜单名称
	private String menu_exit = "离开游戏";// 系统菜单名称

	/**
	 * 初始化系统主菜单面板选项名称列表
	 * 
	 * @return
	 */
	private String[] initSetupPan() {
		String[] setupStrs;// 系统菜单项名称

		// 添加面板项
		Vector vt = new Vector();
		// Insertion order is the order shown on screen.
		vt.addElement(menu_save);
		vt.addElement(menu_load);
		vt.addElement(menu_set);
		vt.addElement(menu_help);
		vt.addElement(menu_exit);
		// 转换为字符串数组
		setupStrs = new String[vt.size()];
		for (byte i = 0; i < setupStrs.length; i++) {
			setupStrs[i] = vt.elementAt(i).toString();
		}

		return setupStrs;
	}

	/**
	 * 切换系统面板界面
	 */
	private void clearData() {
		pan.changeUi((byte) 9);
	}

	/**
	 * 绘制UI中间部分信息
	 * 
	 * @param g
	 */
	private void drawCenter(Graphics g) {
		if (state == State_main) {
			uiTitle(g, titleWord);// 绘制标题图标
			// 初始化面板与内容
			if (setupPan == null || setupPan.noData()) {
				String[] ss = initSetupPan();
				if (setupPan == null) {
					// The panel gets the space between the top and bottom bars minus a 10 pixel
					// margin on each side, and shrinks to fit the rows. For example, with height
					// 320 and both bars 40, ph starts at 220; five rows of 10 + 16 give 130, so ph
					// becomes 130 and the panel top is (320 - 130) / 2 = 95, centred vertically.
					int ph = SceneCanvas.self.height - T_H - B_H - 10 * 2;// 面板高度
					// 根据要绘制的字符串的数量初始化面板
					if (ss.length * (10 + Tools.FONT_ROW_SPACE) <= ph) {
						ph = ss.length * (10 + Tools.FONT_ROW_SPACE);// 面板高度
					}
					setupPan = new ScrollPan(5,
							(SceneCanvas.self.height - ph) / 2,
							SceneCanvas.self.width - 10, ph, 10, true);
				}
				// This also runs when an existing panel has been emptied, refilling it with the
				// same labels without re-creating it.
				setupPan.addNameItemArr(ss, 0xF8F4EE);
			}
			setupPan.paint(g);// 绘制系统菜单面板
		} else {
			// In sub-states the title is the main-menu item that opened the state, because
			// setupPan keeps that selection.
			uiTitle(g, setupPan.getSelectedItemName());// 绘制标题
			if (state == State_Save || state == State_Load) {
				// saveIndex chooses which record slot is shown as selected.
				drawRmsRecord(g, saveIndex);// 绘制存档信息面板
			} else if (state == State_HelpList) {
				// 初始化帮助面板与内容
				if (helpItemPan == null || helpItemPan.noData()) {
					String[] ss = initHelpPan();
					if (helpItemPan == null) {
						int ph = SceneCanvas.self.height - T_H - B_H - 10 * 2;
						// 根据要绘制的字符串的数量初始化面板
						if (ss.length * (10 + Tools.FONT_ROW_SPACE) <= ph) {
							ph = ss.length * (10 + Tools.FONT_ROW_SPACE);// 面板高度
						}
						helpItemPan = new ScrollPan(5, (SceneCanvas.self.height - ph) / 2,
								SceneCanvas.self.width - 10, ph, 10, true);
					}
					helpItemPan.addNameItemArr(ss, 0xF8F4EE);
				}

				// 绘制帮助菜单面板
				helpItemPan.paint(g);
			} else if (state == State_HelpNote) {
				// 帮助详细
				short y1 = (short) hei(55);
				// The text area starts one and a half rows below the help heading.
				short y2 = (short) (y1 + hei(3 * Tools.FONT_ROW_SPACE / 2));
				Tools.drawFontWithShadow(g, helpItemPan.getSelectedItemName(),
						SceneCanvas.self.width / 2, y1, 0xB51707, 0xFFFEF0,
						Graphics.TOP | Graphics.HCENTER);
				// 初始化帮助信息面板
				if (helpNoteSt == null || helpNoteSt.noData()) {
					if (helpNoteSt == null) {
						helpNoteSt = new ScrollText(
								20,
								y2,
								SceneCanvas.self.width - 40,
								SceneCanvas.self.height
										- y2
										- B_H
										- hei(Tools.FONT_ROW_SPACE), 5,
								(byte) 1, (byte) 0);
					}
					// helpNoteArr runs parallel to the help panel's rows, so the selected row's
					// index picks its text. The leading spaces indent the first line.
					helpNoteSt.addString("        "
							+ helpNoteArr[helpItemPan.selectedIndex], 20,
							0xF8F4EE);
				}
				// 绘制帮助信息面板
				helpNoteSt.paint(g);
			} else if (state == State_GameSet) {
				drawSet(g);
			}
		}
	}

	// 存档选择index
	private byte saveIndex;

	public void keypressed(int keyCode) {
		if (state == State_main) {
			if (keyCode == Key.LEFT_SOFT || keyCode == 8) {
				if (setupPan.getSelectedItemName().equals(menu_save)) {
					saveIndex = 0;
					state = State_Save;
				} else if (setupPan.getSelectedItemName().equals(menu_load)) {
					saveIndex = 0;
					state = State_Load;
				} else if (setupPan.getSelectedItemName().equals(menu_set)) {
					state = State_GameSet;
				} else if (setupPan.getSelectedItemName().equals(menu_help)) {
					state = State_HelpList;
				} else if (setupPan.getSelectedItemName().equals(menu_exit)) {
					// The exit sequence resets the game state, drops the system panel reference
					// and returns to the main menu.
					SceneCanvas.self.game.gameState = 0;
					SceneCanvas.self.game.systemPan = null;// 清除游戏系统面板
					// 当计算机处理能力不足时的延迟
					if (Config.moreSleep) {
						try {
							System.gc();
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					Main.self.stopMusic();
					Main.self.showMenu();
					Game.inSky = false;
					GameData.clearAllData();
				}
			} else if (keyCode == Key.RIGHT_SOFT) {
				clearData();
			} else if (keyCode == 6 || keyCode == 1) {
				setupPan.itemAction(keyCode, true);
			}
		} else if (state == State_Save || state == State_Load) {
			if (keyCode == Key.LEFT_SOFT || keyCode == 8) {
				byte i = saveIndex;
				if (state == State_Save) {
					// The message shows the slot as 1-based: saveIndex 0 reports record 1.
					Recode.save(i);
					String msg = "存储完成，已保存到第 " + (i + 1) + " 个记录!";
					SceneCanvas.self.showInfoMeg(msg);
				} else if (Recode.rmsInfo == null || Recode.rmsInfo[i] == null) {
					SceneCanvas.self.showPromptMeg("没有存档数据", 500);
				}
				// 读取第i个存档
				else {
					// The leading role's sky and crossing flags are cleared before reloading, so
					// the restored game does not start with them set.
					teamRoles[firstRoleIndex].inSky = false;
					teamRoles[firstRoleIndex].canCrossBlock = false;
					teamRoles[firstRoleIndex].canCrossEvent = false;
					Game.inSky = false;
					GameData.clearAllData();
					SceneCanvas.self.game.lastSceneFilepath = null;
					Main.self.iscontinueGame = true;
					Main.self.loadIndex = i;
					Main.self.continueGame();
				}
			} else if (keyCode == Key.RIGHT_SOFT) {
				state = State_main;
			} else if (keyCode == 1 || keyCode == 6) {
				if (state == State_Save) {
					// Saving passes rmsStoreNames.length - 2 as the selection bound, one less than
					// loading uses.
					saveIndex = (byte) MyTools.itemAction(saveIndex, Recode.rmsStoreNames.length
							- 2, keyCode);
				} else {// 读档
					saveIndex = (byte) MyTools.itemAction(saveIndex, Recode.rmsStoreNames.length
							- 1, keyCode);
				}
			}
		}
		 else if (state == State_HelpList) {
			if (keyCode == Key.LEFT_SOFT || keyCode == 8) {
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
				// The text is cleared so that choosing another help item refills the panel with
				// that item's note.
				helpNoteSt.clearData();
				state = State_HelpList;
			}
		}
		else if(state==State_GameSet)
		{
			// In settings only the right soft key is handled here; every other key goes to
			// logicOfSet.
			if (keyCode == Key.RIGHT_SOFT)
				state = State_main;
			else logicOfSet(keyCode);
		}
	}

	public void paint(Graphics g) {
		uiBg(g);// 绘制背景
		g.drawImage(bg, SceneCanvas.self.width / 2, SceneCanvas.self.height / 2,
				Graphics.HCENTER | Graphics.VCENTER);
		uiBottom(g);
		// 绘制中间状态信息
		drawCenter(g);
		drawOperateString(g, "上、下（或2、8键）进行选择，按左软键或中键进行操作");
		// The help text and settings views pass variant 2 of the confirm and return labels; the
		// other views use the default.
		if(state==State_HelpNote||state==State_GameSet)
			MyTools.drawOkAndReturn(g, (byte) 2);
		else MyTools.drawOkAndReturn(g);
	}

	private ScrollPan helpItemPan;// 帮助菜单面板
	private ScrollText helpNoteSt;// 帮助详细面板

	private String[] helpNoteArr;// 游戏帮助说明记录字符数组
	
	private String[] initHelpPan() {
		String[] helpNameStrs;// 帮助项名称
		Vector vt = new Vector();

		// help.txt is read between the "help:" and "end" markers and split on tabs. Column 0 is
		// the item name and column 1 is its note text.
		String[][] strArrs = Tools.getStrLineArrEx2(Tools
				.readUTFFile("/bin/help.txt"), "help:", "end", null, "\t");
		// If parsing yields null, the loop is skipped and an empty name array is returned.
		for (int i = 0; strArrs != null && i < strArrs.length; i++) {
			vt.addElement(strArrs[i][0]);
			helpNoteArr = Tools.addToStrArr(helpNoteArr, strArrs[i][1]);
		}
		// 转换为字符串数组
		helpNameStrs = new String[vt.size()];
		for (byte i = 0; i < helpNameStrs.length; i++) {
			helpNameStrs[i] = vt.elementAt(i).toString();
		}
		return helpNameStrs;
	}
}
