/*
 * Shows the player's tasks with two buttons that switch between the two task types and a list of
 * tasks of the chosen type. Confirming on a row opens a scrolling text with that task's note.
 * drawinfo builds the list lazily from doTasks and keeps curShowTasks parallel to the panel rows,
 * so taskPan.selectedIndex picks the same Task. Changing the type empties the panel, so the next
 * paint rebuilds it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏任务界面
 */
public class System_Task extends UI {

	private Image titleWord;
	private SystemPan pan;// 游戏系统对象

	private byte boX;
	private byte boY;
	private short boW;
	private byte boH;

	private byte infoX;
	private short infoY;
	private short infoW;
	private short infoH;

	public System_Task(SystemPan pan) {
		this.pan = pan;
		// uitoptitle07.png 任务
		titleWord = MyTools.loadImage(titleWord, "/sys/uitoptitle07.png");
		taskTypeIndex = 0;// 默认主线选择

		// The button row sits a scaled 5 below the title bar. The info area starts 2 below the
		// buttons and ends 2 above the bottom bar.
		boY = (byte) (T_H + spHei(5));
		boH = (byte) heiReal(30, Tools.FONT_ROW_SPACE);
		infoY = (short) (boY + boH + 2);
		infoH = (short) (SceneCanvas.self.height - infoY - B_H - 2);

		boX = (byte) wid(10);
		boW = (short) wid(100);
		infoX = (byte) wid(6);
		// infoX is used as the margin on both sides.
		infoW = (short) (SceneCanvas.self.width - infoX * 2);
		state = state_taskList;
	}

	/**
	 * 左右按键进行类型选择，上下按键选择任务
	 * 
	 * @param keyCode
	 */
	public void keypressed(int keyCode) {
		if (state == state_taskList) {
			if (keyCode == Key.LEFT_SOFT || keyCode == 8) {
				// 进入任务详细
				if (taskPan.haveItem()) {
					state = state_tastNote;
				}
			} else if (keyCode == 6 || keyCode == 1) {
				// 上下选择任务
				taskPan.itemAction(keyCode, true);
			} else if (keyCode == 2 || keyCode == 5) {
				// A bound of 1 keeps the index within the two entries of tastTypeStr. Clearing the
				// panel makes drawinfo see noData and refill it for the new type.
				taskTypeIndex = (byte) MyTools.itemAction(taskTypeIndex, 1,
						keyCode);
				MyTools.panClearItem(taskPan);
			} else if (keyCode == Key.RIGHT_SOFT) {
				clearData();
			}
		} else if (state == state_tastNote) {
			if (keyCode == Key.RIGHT_SOFT) {
				// 退回至任务列表
				taskNoteSt.clearData();
				state = state_taskList;
			} else if (keyCode == 1 || keyCode == 6) {
				// 上下翻页
				taskNoteSt.keyPage(keyCode);
			}
		}
	}

	private final byte state_taskList = 1;// 任务列表状态
	private final byte state_tastNote = 2;// 任务详细状态
	private byte state;

	/**
	 * The index into this array is the value compared with Task.type in initTaskPan.
	 */
	private String[] tastTypeStr = { "主线任务", "支线任务" };
	private ScrollPan taskPan;
	private byte taskTypeIndex;// 任务类型menuPan选择index

	private void drawBotton(Graphics g, int x, int y, int w, int h) {
		bigBotton(g, tastTypeStr[0], x, y, w, h, taskTypeIndex == 0);
		// The second button is mirrored from the right edge; for example, with width 240, x 10 and
		// w 100 it starts at 130.
		bigBotton(g, tastTypeStr[1], SceneCanvas.self.width - x - w, y, w, h,
				taskTypeIndex == 1);
	}

	private ScrollText taskNoteSt;// 任务详细

	// 绘制任务列表或任务详细
	private void drawinfo(Graphics g, int x, int y, int w, int h) {
		if (state == state_taskList) {
			drawFlowerRect(g, x, y, w, h, 0x695233, true);
			if (taskPan == null || taskPan.noData()) {
				if (taskPan == null)
					taskPan = new ScrollPan(x + 10, y + 10, w - 20, h - 20, 5,
							false);
				initTaskPan();
			}
			// curShowTasks stays null when no task matched, so a "none" message replaces the list.
			if (curShowTasks != null) {
				taskPan.paint(g);
			} else {
				String str = "当前无" + tastTypeStr[taskTypeIndex];
				Tools.drawFontWithShadow(g, str, SceneCanvas.self.width / 2,
						SceneCanvas.self.height / 2 - Tools.FONT_ROW_SPACE / 2,
						0xCC630F, 0xFCF5F0, Graphics.TOP | Graphics.HCENTER);
			}
		} else if (state == state_tastNote) {
			if (taskNoteSt == null || taskNoteSt.noData()) {
				if (taskNoteSt == null)
					taskNoteSt = new ScrollText(x, y, w, h, (byte) 1);
				// The note is fetched only when the text is empty, so it is not re-added on every
				// frame.
				curShowTasks[taskPan.selectedIndex].getTaskNote(taskNoteSt);
			}
			taskNoteSt.setInfoObj(curShowTasks[taskPan.selectedIndex].name);
			taskNoteSt.paint(g);
		}
	}

	// 当前类型下显示的任务
	private Task[] curShowTasks;

	/**
	 * 初始化任务面板
	 */
	private void initTaskPan() {
		curShowTasks = null;
		for (short i = 0; doTasks != null && i < doTasks.length; i++) {
			// Only tasks with state 1 or 2 and the selected type are listed; doTasks order gives
			// the row order.
			if ((doTasks[i].state == 1 || doTasks[i].state == 2)
					&& doTasks[i].type == taskTypeIndex) {
				curShowTasks = Task.addToTaskArr(curShowTasks, doTasks[i]);
				taskPan.addItem(doTasks[i].name, doTasks[i].number, 0xFFFFFF);
			}
		}
		// After a rebuild the selection returns to the first row, so selectedIndex stays within
		// curShowTasks.
		taskPan.initIndexToZero();
	}

	public void paint(Graphics g) {
		// 绘制界面底图与标题
		uiBase(g, titleWord);
		drawBotton(g, boX, boY, boW, boH);

		// 绘制任务信息
		drawinfo(g, infoX, infoY, infoW, infoH);
		drawOperateString(g, "左、右（或4、6键）选择类别，按左软键或中键进行操作");
	}

	private void clearData() {
		pan.changeUi((byte) 9);
	}

}
