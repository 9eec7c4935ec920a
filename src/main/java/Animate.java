import javax.microedition.lcdui.Graphics;

/**
 * Plays one act of an Av at a time and tracks the current act and frame. Most accessors return
 * null or 0 while no Av is loaded.
 */
public class Animate extends MyLayer {
	public Av av;
	private short actID;
	private short frame;
	boolean vMirror;
	boolean hMirror;
	/**
	 * set when the last frame has been passed without looping
	 */
	boolean afterLast;
	/**
	 * Filled once by getFirstFrameBlock; setAv and readFile leave it as it is.
	 */
	short[] firstFrameBlock;//第一帧的矩形

	/**
	 * get act id
	 * 
	 * @return the act id
	 */
	public int getActID() {
		return actID;
	}

	/**
	 * into this act return max act number
	 */
	public int getActLength() {
		return av != null ? av.getActLength() : 0;
	}

	/**
	 * get block (矩形集合)
	 * 
	 * @param mode
	 *            1:碰撞矩形, 2:攻击矩形, 3:防御矩形, Other:其他
	 */
	@Override
	public short[] getBlock(int mode) {
		return getBlock(actID, frame, mode, xPosition, yPosition);
	}

	public short[] getBlock(int mode, int x, int y) {
		return getBlock(actID, frame, mode, x, y);
	}

	/**
	 * 
	 * @param actID
	 *            动作编号
	 * @param frame
	 *            当前帧
	 * @param mode
	 *            动作矩形模式
	 * @param x
	 *            要取矩形的x坐标
	 * @param y
	 *            要取矩形的y坐标
	 * @return short[] 矩形数组
	 */
	public short[] getBlock(int actID, int frame, int mode, int x, int y) {
		if (av != null) {
			return av.getRectBox(actID, frame, x, y, mode, hMirror);
		}
		return null;
	}

	/**
	 * get multi block by a act and multi fram(矩形集合)
	 * 
	 * @param act
	 * @param frame
	 * @param mode
	 * @return
	 */
	public short[] getBlockByActFrame(int act, int frame, int mode) {
		if (av != null) {
			return av.getRectBox(act, frame, xPosition, yPosition, mode,
					hMirror);
		}
		return null;
	}

	/**
	 * get multi block by a frame
	 * 
	 * @param frame
	 * @param mode
	 *            1:碰撞矩形, 2:攻击矩形, 3:防御矩形, Other:其他
	 * @return short[]
	 */
	public short[] getBlockByFrame(int frame, int mode) {
		if (av != null) {
			return av.getRectBox(frame, xPosition, yPosition, mode, hMirror);
		}
		return null;
	}
	/**
	 * get multi block by a frame at a given position
	 * 
	 * @param frame frame
	 * @param mode
	 *            1:碰撞矩形, 2:攻击矩形, 3:防御矩形, Other:其他
	 * @param x 给定位置X
	 * @param y 给定位置y
	 * @return  short[]
	 */
	public short[] getBlockByFrameEx(int frame, int mode,int x,int y) {
		if (av != null) {
			return av.getRectBox(frame, x, y, mode, hMirror);
		}
		return null;
	}
	/**
	 * get current size(x0,y0,w,h)
	 */
	public short[] getCurrentSize() {
		return av != null ? av.getCurrentSize(actID, frame) : null;
	}

	public short[] getCurrentSize(int actID, int frame) {
		return av != null ? av.getCurrentSize(actID, frame) : null;
	}

	/**
	 * get filepath
	 */
	public String getFilepath() {
		return av != null ? av.filepath : null;
	}
	/**
	 * 得到第一帧的矩形
	 * 
	 * @return short[] ss
	 */
	public short[] getFirstFrameBlock() {
		// Frame 0 at the origin with mode 0. A null result is not kept, so the lookup repeats
		// until an Av is loaded.
		if (firstFrameBlock == null) {
			firstFrameBlock = getBlockByFrameEx(0, 0,0,0);
		}
		return firstFrameBlock;
	}
	/**
	 * get frame
	 * 
	 * @return the frame
	 */
	public int getFrame() {
		return frame;
	}

	/**
	 * into this frame return max frame number
	 */
	public int getFrameLength() {
		return actID >= 0 && av != null ? av.getFrameLength(actID) : 0;
	}

	/**
	 * into this frame return max frame number
	 */
	public int getFrameLength(int actID) {
		return this.actID >= 0 && av != null ? av.getFrameLength(actID) : 0;
	}

	/**
	 * get local rect box (矩形集合)
	 * 
	 * @param mode
	 *            1:碰撞矩形, 2:攻击矩形, 3:防御矩形, Other:其他
	 * @return (local rect box)
	 */
	public short[] getLocalRectBox(int mode) {
		return av != null ? av.getRectBox(actID, frame, 0, 0, mode, hMirror)
				: null;
	}

	@Override
	public short[] getMaxSize() {
		// Requires a loaded Av, since av is used without a null check.
		if (!hMirror) {
			return av.getMaxSize();
		} else {
			short[] size = av.getMaxSize();
			// Mirroring flips the box around x = 0, so the new x0 is -(x0 + w). For example x0 =
			// -10, w = 30 gives -20, which spans -20..10 instead of -10..20.
			return new short[]{(short) -(size[0] + size[2]), size[1], size[2], size[3]};
		}
	}

	/**
	 * set to next act
	 * 
	 * @param isLoop
	 *            is loop
	 */
	public void nextAct(boolean isLoop) {
		// Past the last act this wraps to act 0 only when isLoop is set; otherwise it stays.
		// Moving to another act always restarts at frame 0.
		if (actID < getActLength() - 1) {
			++actID;
			frame = 0;
		} else if (isLoop) {
			actID = 0;
			frame = 0;
		}
	}

	/**
	 * set to next frame
	 * 
	 * @param isLoop
	 *            is loop
	 */
	public void nextFrame(boolean isLoop) {
		// At the last frame it either wraps to 0 or holds and sets afterLast. With no Av the
		// length is 0, so afterLast is set at once.
		if (frame < getFrameLength(actID) - 1) {
			++frame;
		} else if (isLoop) {
			frame = 0;
		} else {
			afterLast = true;
		}
	}

	/**
	 * paint animate
	 * 
	 * @param g
	 *            Graphics object
	 */
	@Override
	public void paint(Graphics g) {
		if (visible && av != null) {
			av.paint(g, actID, frame, xPosition, yPosition, hMirror);
		}
	}

	public void paint(Graphics g, int x, int y) {
		if (visible && av != null) {
			av.paint(g, actID, frame, (short) x, (short) y, hMirror);
		}
	}

	/**
	 * The argument shadows the field and applies to this draw only; vMirror is false.
	 */
	public void paint(Graphics g, boolean hMirror) {
		paint(g, hMirror, false);
	}

	public void paint(Graphics g, boolean hMirror, boolean vMirror) {
		if (visible && av != null) {
			av.paint(g, actID, frame, xPosition, yPosition, hMirror, vMirror);
		}
	}

	@Override
	public void paintBlock(Graphics g) {
		// 碰撞矩形
		short[] block = getBlockByActFrame(getActID(), getFrame(), 1);
		// Colours by mode: collision red, attack blue, defence magenta. Rects come in groups of
		// four (x, y, w, h).
		g.setColor(0xff0000);
		if (block != null) {
			for (int i = 0; i < block.length; i += 4) {
				g.drawRect(block[i], block[i + 1], block[i + 2], block[i + 3]);
			}
		}
		// 攻击矩形
		block = getBlockByActFrame(getActID(), getFrame(), 2);
		g.setColor(0x0000ff);
		if (block != null) {
			for (int i = 0; i < block.length; i += 4) {
				g.drawRect(block[i], block[i + 1], block[i + 2], block[i + 3]);
			}
		}
		// 防御矩形
		block = getBlockByActFrame(getActID(), getFrame(), 3);
		g.setColor(0xff00ff);
		if (block != null) {
			for (int i = 0; i < block.length; i += 4) {
				g.drawRect(block[i], block[i + 1], block[i + 2], block[i + 3]);
			}
		}

	}

	/**
	 * Moves one step of dirBit toward the target frame and stops once frame equals direct. It
	 * wraps last→0 going forward and 0→last going back. A dirBit of 0 does nothing.
	 */
	public void playTo(int direct, byte dirBit) {
		if (frame != direct) {
			if (dirBit > 0) {
				if (frame < getFrameLength(getActID()) - 1) {
					frame += dirBit;
				} else {
					frame = 0;
				}
			} else if (dirBit < 0) {
				if (frame > 0) {
					frame += dirBit;
				} else {
					frame = (short) (getFrameLength(getActID()) - 1);
				}
			}
		}
	}

	/**
	 * set to previous act
	 * 
	 * @param isLoop
	 */
	public void prevAct(boolean isLoop) {
		if (actID > 0) {
			--actID;
			frame = 0;
		} else if (isLoop) {
			actID = (short) (getActLength() - 1);
			frame = 0;
		}
	}

	/**
	 * set to previous frame
	 * 
	 * @param isLoop
	 *            is loop
	 */
	public void prevFrame(boolean isLoop) {
		if (frame > 0) {
			--frame;
		} else if (isLoop) {
			frame = (short) (getFrameLength(actID) - 1);
		}
	}

	/**
	 * read av file
	 * 
	 * @param filepath
	 *            String object of av filepath
	 */
	public boolean readFile(String filepath) {
		// The current hMirror is passed to the pool, so set it before loading.
		av = Pool.getAvFromPool(filepath, hMirror);
		return av != null;
	}

	public boolean readFile(String filepath, int group) {
		av = Pool.getAvFromPool(filepath, hMirror, group);
		return av != null;
	}

	public boolean readFile(String filepath, String imageDir) {
		av = Pool.getAvFromPool(filepath, imageDir, hMirror);
		return av != null;
	}

	/**
	 * read av file
	 * 
	 * @param filepath
	 *            av filepath
	 * @param imageDir
	 *            image dirpath
	 */
	public boolean readFile(String filepath, String imageDir, int group) {
		av = Pool.getAvFromPool(filepath, imageDir, hMirror, group);
		return av != null;
	}
	/**
	 * read av file
	 * 
	 * @param filepath
	 *            av filepath
	 * @param imageDir
	 *            image dirpath
	 */
	public boolean readFile(String filepath, String imageDir,
			String[] findPicName, String[] replaceToPicName, int group) {
		return readFile(filepath, imageDir, findPicName, replaceToPicName, null, null, group);
	}

	/**
	 * read av file
	 * 
	 * @param filepath
	 *            av filepath
	 * @param imageDir
	 *            image dirpath
	 * @param findPicName
	 * @param replaceToPicName
	 * @param findColor
	 * @param toColor
	 * @return
	 */
	public boolean readFile(String filepath, String imageDir,
			String[] findPicName, String[] replaceToPicName,
			int[] findColor, int[] toColor, int group) {
		boolean b = false;
		// Only a call with no colour change goes through the pool. Otherwise a separate Av is built
		// with its colours changed.
		if(findColor == null && toColor == null){
			av = Pool.getAvFromPool(filepath, imageDir, findPicName,
					replaceToPicName, null, null, -1,false,false, group);
			b = av != null;
		}else{
			av = new Av();
			if (av.readFile(filepath)) {
				av.loadImages(imageDir, findPicName, replaceToPicName,
						findColor, toColor, hMirror, group);
				b = true;
			} else {
				av = null;
			}
		}
		return b;
	}

	/**
	 * read av file
	 * 
	 * @param filepath
	 *            av filepath
	 * @param findPicName
	 */
	public boolean readFile(String filepath, String[] findPicName,
			String[] replaceToPicName, int group) {
		// The image dir is the path up to and including the last slash, e.g. "/res/a.av" gives
		// "/res/". With no slash, or only a leading one, it is null.
		String imageDir = null;
		int index = filepath.lastIndexOf('/');
		if (index != -1 && index > 0) {
			imageDir = filepath.substring(0, index + 1);
		}
		return readFile(filepath, imageDir, findPicName,
				replaceToPicName, null, null, group);
	}

	/**
	 * Negative or too-large ids keep the current act. The frame is kept but clamped to the new
	 * act's last frame, unless that act has no frames.
	 */
	public void setAct(int actID) {
		afterLast = false;
		if (actID >= 0) {
			this.actID = (short) (actID <= getActLength() - 1 ? actID : this.actID);
			if (frame > getFrameLength(this.actID) - 1
					&& getFrameLength(this.actID) - 1 >= 0) {
				frame = (short) (getFrameLength(this.actID) - 1);
			}
		}
	}

	/**
	 * 
	 * @param av
	 */
	public void setAv(Av av) {
		afterLast = false;
		this.av = av;
	}

	/**
	 * set action the frame number
	 * 
	 * @param frame
	 */
	public void setFrame(int frame) {
		afterLast = false;
		// An out-of-range frame is ignored and the current frame stays.
		this.frame = (short) (frame >= 0 && frame <= getFrameLength(actID) - 1 ? frame
				: this.frame);
	}

}
