/*
 * A treasure chest on the map, shown either as an image split into two halves or as an Animate
 * whose act follows the chest state. Static arrays, loaded once by readBoxData from
 * /bin/treasureBox.txt, hold one table row per chest, and boxIndex maps a chest id to its row.
 * Instances give MyLayer users a collision block and a size. paint moves an opening chest to the
 * open state once its last frame is reached.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Box extends MyLayer {
	public static final byte STATE_CLOSE = 0;
	public static final byte STATE_OPEN = 1;
	public static final byte STATE_OPENING = 2;
	// 以下数据用于初始化宝箱
	public static short[] boxId;// 宝箱id
	// 宝箱所处场景编号
	public static short[] boxSceneNo;
	// 宝箱的位置
	public static short[][] boxPos;
	// 宝箱类型
	public static byte[] boxType;
	// 是否可见
	public static byte[] boxVisible;
	// 宝箱内容,type-itemId,数量
	public static short[][][] boxContent;
	// 宝箱出现的阶段 以"剧本/任务编号,剧本/任务编号..."格式存储在txt中，
	public static byte[][] boxPhases;
	// 宝箱出现的前提任务。任务id,任务进度。若有多个前提,以","分隔。
	public static int[][] boxPreEvent;
	

	/**
	 * Parses the tab-separated rows between box: and end. The columns are scene, id, type,
	 * position and visibility, then optional content, phases and prerequisite events. A value of 0
	 * in an optional column leaves that entry null. boxSceneNo serves as the loaded flag, so later
	 * calls do nothing.
	 */
	public static void readBoxData() {
		if (boxSceneNo == null) {
			String data = Tools.readUTFFile("/bin/treasureBox.txt");
			String[][] arr = Tools.getStrLineArrEx2(data, "box:", "end", null,
					"\t");
			if (arr != null) {
				boxContent = new short[arr.length][][];
				boxPhases = new byte[arr.length][];
				boxPreEvent = new int[arr.length][];
				for (short i = 0; i < arr.length; i++) {
					boxSceneNo = Tools.addToShortArr(boxSceneNo, Tools
							.str2short(arr[i][0]));
					boxId = Tools.addToShortArr(boxId, Tools.str2short(arr[i][1]));
					boxType = Tools.addToByteArr(boxType, Tools
							.str2byte(arr[i][2]));
					boxPos = Tools.addToShortArr2(boxPos, Tools
							.splitStrToShortArr(arr[i][3], ","));
					boxVisible = Tools.addToByteArr(boxVisible, Tools
							.str2byte(arr[i][4]));
					if (!arr[i][5].equals("0")) {
						boxContent[i] = Tools.splitStrToShortArr2(arr[i][5],
								"|", ",");
					}
					if (arr[i].length > 6 && !arr[i][6].equals("0")) {
						boxPhases[i] = Tools.splitStrToByteArr(arr[i][6], ",");
					}
					if (arr[i].length > 7 && !arr[i][7].equals("0")) {
						boxPreEvent[i] = Tools.splitStrToIntArr(arr[i][7], ",");
					}
				}
			}
		}
	}

	/**
	 * Returns -1 when no chest has the id, and loads the table first if it is not loaded.
	 */
	public short boxIndex(short boxid) {
		short index = -1;
		if (boxId == null)
			readBoxData();
		for (short i = 0; i < boxId.length; i++) {
			if (boxId[i] == boxid) {
				index = i;
				break;
			}
		}
		return index;
	}

	public short[][] equips;
	public short id;
	public short[][] items;
	public short[][] mats;
	public short money;
	public short[] block;
	private short[] size;
	private Image boxImg;
	public Animate ani;
	public byte state;
	public byte showtype;
	public byte type;

	public Box(Animate a) {
		showtype = 1;
		ani = a;
		if (ani != null) {
			size = ani.getMaxSize();
		}
		// Requires a non-null Animate, because size is only set from it.
		width = size[2];
		height = size[3];
	}

	// 图片形宝箱
	public Box(Image i) {
		boxImg = i;
		width = (short) (i.getWidth() / 2);
		height = (short) i.getHeight();
		// Size is anchored at the bottom centre. For example, a 64x32 image gives width 32 and
		// height 32, size {-16,-32,32,32}, and a block over the lower half of {-16,-16,32,16}.
		size = new short[] { (short) -(width / 2), (short) -(height), width,
				height };
		block = new short[] { (short) (size[0]), (short) (size[1] / 2),
				(short) (width), (short) (height / 2), };
	}

	// 代码形宝箱
	public Box(int w, int h) {
		width = (short) w;
		height = (short) h;
		size = new short[] { (short) -(width / 2), (short) -(height), width,
				height };
		block = new short[] { (short) (size[0]), (short) (size[1] / 2),
				(short) (width), (short) (height / 2), };
	}

	@Override
	public short[] getBlock(int flag) {
		short[] box = null;
		// showtype 0 offsets the stored block by the position. showtype 1 moves ani to this
		// position and reads frame 0's rectangles of the given mode.
		if (showtype == 0) {
			box = new short[] { (short) (xPosition + block[0]),
					(short) (yPosition + block[1]), block[2], block[3] };
		} else if (showtype == 1) {
			if (ani != null) {
				ani.xPosition = this.xPosition;
				ani.yPosition = this.yPosition;
				box = ani.getBlockByFrame(0, flag);
			}
		}
		return box;
	}

	@Override
	public short[] getMaxSize() {
		return size;
	}

	public byte getState() {
		return state;
	}

	@Override
	public void paint(Graphics g) {
		if (visible) {
			if (showtype == 0) {
				// A chest built from width and height has no image, so nothing is drawn for it,
				// though its block still takes part in collision.
				if (boxImg != null) {
					Tools.drawClipImg(g, boxImg, width, height, state,
							xPosition, yPosition, Graphics.HCENTER | Graphics.BOTTOM,
							0);
				}

			} else if (showtype == 1) {
				// The closed and open states loop their act, because the act number equals the
				// state value.
				if (state == STATE_CLOSE || state == STATE_OPEN) {
					ani.setAct(state);
					ani.paint(g);
					if (SceneCanvas.self.threadStep % 2 == 0) {
						ani.nextFrame(true);
					}
				} else if (state == STATE_OPENING) {
					ani.setAct(state);
					ani.paint(g);
					// The opening act plays once, stepping on even thread steps. When its last
					// frame is showing, the state becomes STATE_OPEN, so the next paint switches
					// to the looping open act.
					if (ani.getFrame() < ani.getFrameLength() - 1) {
						if (SceneCanvas.self.threadStep % 2 == 0) {
							ani.nextFrame(false);
						}
					} else {
						state = STATE_OPEN;
					}
				}
			}
		}
	}

	@Override
	public void paintBlock(Graphics g) {
		if (showtype == 0) {
			g.drawRect(xPosition + block[0], yPosition + block[1], block[2],
					block[3]);
		} else if (showtype == 1) {
			if (ani != null) {
				ani.paintBlock(g);
			}
		}
	}

	public void setState(int s) {
		state = (byte) s;
	}

}
