/*
 * Parses a binary animation table of picture file names, cut regions, frames built from placed
 * tiles, typed rectangles per frame and actions (lists of frame numbers), then loads the pictures
 * and draws any frame of any action. The usual order is readFile, which sets filepath and fills
 * the tables through getData, then one of the loadImages overloads, or loadImageBytes, optional
 * recolouring and createImageByBytes, and finally paint. Picture paths are built from avPicPath,
 * which genRealImgPath derives from filepath. Config.cutAvImg selects how pictures are kept: 0
 * keeps whole pictures, 1 pre-cuts only transformed regions, 2 pre-cuts every region and drops the
 * pictures, and cutImage, replaceImages and paint all branch on it.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Av {
	/**
	 * getData compares the file's version byte with this value and rejects any other version.
	 */
	private byte avVersion = 1;
	/**
	 * Transform bit added when horizontal mirroring is on; cutImage and mirrorTrans XOR it with
	 * each region's own transform.
	 */
	private static final byte  TRANS_MIRROR = 2;
	/**
	 * Transform bit added when vertical mirroring is on, so both mirrors together give 3.
	 */
	private static final byte  TRANS_MIRROR_ROT180 = 1;
	private String[] picFileName;//导出的文件名
	
	/**
	 * Parallel arrays indexed by resource number: source picture, cut rectangle and transform of
	 * each region.
	 */
	private short[] resPicIndex;//采用的文件序号
	private short[] resX;
	private short[] resY;
	private short[] resWidth;
	private short[] resHeight;
	private byte[] resTrans;
	
	/**
	 * Indexed [frame][tile]: tile offset from the draw point and the resource it shows.
	 */
	private short[][] frameTileX;
	private short[][] frameTileY;
	private short[][] frameTileResIndex;
	
	/**
	 * Indexed [frame][box]: typed rectangles relative to the draw point, read by getRectBox.
	 */
	short[][] blockX;
	short[][] blockY;
	short[][] blockWidth;
	short[][] blockHeight;
	byte[][] blockType;
	
	/**
	 * Indexed [action][step]: each value is a frame number into the frame and box tables.
	 */
	private short[][] films;
	
	public String filepath;

	/**
	 * One decoded picture per entry of picFileName, or null when loading failed.
	 */
	private Image[] picImage;
	/**
	 * Pre-cut regions parallel to the resource arrays; null entries make paint fall back to
	 * picImage in mode 1.
	 */
	private Image[] resImage;
	String picName;//记录当前的图片名称，当前av中的哪个文件
	/**
	 * Settings of the last loadImages call, replayed by reloadImages.
	 */
	int lastGroup;
	/**
	 * Directory prefix ending in '/', prepended to every picture name when loading.
	 */
	String avPicPath;
	private boolean useHMirror;
	private boolean useVMirror;
	private String[] findPicName;//要替换的文件名
	private String[] replaceToPicName;//以前替换成的文件名
	/**
	 * Filled by loadImageBytes, edited in place by the colour methods, then released by
	 * createImageByBytes.
	 */
	private byte[][] imageBytes;//直接读取的图片内容
	private boolean showDataRange;
	/**
	 * Mode in force when resImage was last built; 0 after a reset.
	 */
	byte cutImgState;//是否缓存切图
	/**
	 * Bounding box cached by the first getMaxSize call.
	 */
	private short[] size;
	/**
	 * Colour and brightness arguments kept so reloadImages can apply them again.
	 */
	int[] lastFindColor;
	int[] lastToColor;
	int lastBrightness;
	
	/**
	 * Alpha-scaled copies of picImage made by createAlphaPics, selected in paint by useWhichImg.
	 */
	public Image[] imgInWater;		
	public Image[] imgInMirror;
	/**
	 * 0 draws picImage, 1 draws imgInWater, 2 draws imgInMirror; only read in mode 0.
	 */
	public byte useWhichImg;
	
	//按资源区域预先切出图片
	private void cutImage(){
		// Mode 0 keeps only whole pictures, so nothing is cut.
		if(Config.cutAvImg > 0){
			cutImgState = Config.cutAvImg;
			// Rebuilt from scratch, so earlier cuts are discarded.
			resImage = new Image[resX.length];
			for(int i = 0;i < resX.length;i ++){
				// A picture that failed to load leaves its regions null.
				if(picImage[resPicIndex[i]] != null){
					// The mirror flags form a transform: horizontal gives 2, vertical adds 1, both
					// give 3.
					int trans = 0;
					if(useHMirror){
						trans = TRANS_MIRROR;
					}
					if(useVMirror){
						trans++;
					}
					try{
						if(Config.cutAvImg == 1){
							// Mode 1 cuts a region only when its combined transform is nonzero;
							// for example resTrans 2 with horizontal mirroring gives 2^2 = 0, so
							// that region stays uncut and paint draws it straight from picImage.
							if((resTrans[i] ^ trans) > 0){
								resImage[i] = Image.createImage(
										picImage[resPicIndex[i]],resX[i],resY[i],resWidth[i],resHeight[i],resTrans[i] ^ trans
										); 
							}
						}else if(Config.cutAvImg == 2){
								// Mode 2 cuts every region, including untransformed ones, because
								// picImage is dropped below.
								resImage[i] = Image.createImage(
														picImage[resPicIndex[i]],resX[i],resY[i],resWidth[i],resHeight[i],resTrans[i] ^ trans
														); 
						}
					}catch(Exception e){
						// When names were replaced, the log reports the replacement file that was
						// actually cut.
						if(findPicName != null){
							for(int findIndex = 0;findIndex < findPicName.length;findIndex ++){
								if(Tools.compareFilename(findPicName[findIndex], picFileName[resPicIndex[i]])){
									System.out.println(findPicName[findIndex] + "替换成的" + replaceToPicName[findIndex] + "切图错误,切图范围" + resX[i] + "," + resY[i] + "," + resWidth[i] + "," +  resHeight[i] + "超过图宽高" + picImage[resPicIndex[i]].getWidth() + "," + picImage[resPicIndex[i]].getHeight());
								}
							}
						}else{
							System.out.println(picFileName[resPicIndex[i]] + "切图错误,切图范围" + resX[i] + "," + resY[i] + "," + resWidth[i] + "," +  resHeight[i] + "超过图宽高" + picImage[resPicIndex[i]].getWidth() + "," + picImage[resPicIndex[i]].getHeight());
						}
						e.printStackTrace();
					}
				}
			}
			// From here on only resImage can be drawn; createAlphaPics also needs picImage and
			// does nothing.
			if(Config.cutAvImg == 2){//把原始图片去除
				picImage = null;
			}
		}
	}
	
	//生成可用的图片路径
	private void genRealImgPath(String readPath){
		// With no path given, an avPicPath set earlier is kept; otherwise the directory part of
		// filepath is used.
		if(readPath == null){
			if(avPicPath == null){
				int pos = filepath.lastIndexOf('/');
				avPicPath = filepath.substring(0, pos + 1);
			}
		}else{
			// An absolute path replaces the prefix; a relative one goes under the directory of
			// filepath, for example "/res/a/x.av" with "img" gives "/res/a/img/".
			if(readPath.startsWith("/")){
				avPicPath =	readPath;
			}else{
				int pos = filepath.lastIndexOf('/');
				avPicPath = filepath.substring(0, pos + 1) + readPath;
			}
		}
		// The trailing slash lets callers simply append a file name.
		if(!avPicPath.endsWith("/")){
			avPicPath += "/";
		}
	}
	
	/**
	 * Reads in order: a version byte, then picture names, regions, frames, boxes and actions, each
	 * as a short count followed by entries. A count of zero or less skips the section and leaves
	 * its arrays as they were.
	 */
	private boolean getData(byte[] tempBuf) {
			boolean res = true;
			ByteArrayInputStream bais = new ByteArrayInputStream(
					tempBuf);
			DataInputStream dis = new DataInputStream( bais );
				try {
					byte tempBuf1[] = new byte[2];
					// The first two bytes are skipped unchecked before the version.
					dis.read( tempBuf1 );

					short len = 0;
					byte version = dis.readByte();// 版本号
					// On a version mismatch nothing else is read and the tables stay as they were.
					if(version != this.avVersion){
						res =  false;
					}else{
						len = dis.readShort();// 文件列表
						if (len > 0) {
							picFileName = new String[len];
							for (int i = 0; i < len; i++) {
								picFileName[i] =  dis.readUTF();
							}
						}
						// The picture count chooses the width of each region's picture index
						// below.
						short fileCount = len;
						
						len = dis.readShort();// 资源列表
						byte type = 1;//坐标数据存储格式，1是short类型，0是byte类型
						if (len > 0) {
							resPicIndex = new short[len];
							resX = new short[len];
							resY = new short[len];
							resWidth = new short[len];
							resHeight = new short[len];
							resTrans = new byte[len];
							// Four width flags, for x, y, width and height: 1 means a short,
							// anything else an unsigned byte, so 200 stays 200 instead of -56.
							byte []types = new byte[4];
							dis.read(types);
							for (short i = 0; i < len; i++) {
								// More than 255 pictures do not fit in one unsigned byte, so a
								// short index is stored.
								if(fileCount > 255){
									resPicIndex[i] = dis.readShort();// 文件序号
								}else{
									resPicIndex[i] = (short)(0xff & dis.readByte());// 文件序号
								}
								if(types[0] == 1){
									resX[i] = dis.readShort();
								}else{
									resX[i] = (short)(0xff & dis.readByte());
								}
								if(types[1] == 1){
									resY[i] = dis.readShort();
								}else{
									resY[i] = (short)(0xff & dis.readByte());
								}

								if(types[2] == 1){
									resWidth[i] = dis.readShort();
								}else{
									resWidth[i] = (short)(0xff & dis.readByte());
								}
								if(types[3] == 1){
									resHeight[i] = dis.readShort();
								}else{
									resHeight[i] = (short)(0xff & dis.readByte());
								}
								// The transform byte is XORed with mirror bits when cutting and
								// drawing.
								resTrans[i] = dis.readByte();
							}
						}
	
						len = dis.readShort();// 帧列表
						if (len > 0) {
							// Three width flags for tile x, tile y and resource index; byte
							// offsets are signed so tiles can sit left of or above the origin,
							// while the index is unsigned.
							byte []types = new byte[3];
							dis.read(types);
							frameTileX = new short[len][];
							frameTileY = new short[len][];
							frameTileResIndex = new short[len][];
							
							for (int i = 0; i < len; i++) {
								short tmplen = dis.readShort();
								// A frame with zero tiles keeps a null row, which the drawing and
								// size loops test for.
								if (tmplen > 0) {
									frameTileX[i] = new short[tmplen];
									frameTileY[i] = new short[tmplen];
									frameTileResIndex[i] = new short[tmplen];
									for (int j = 0; j < tmplen; j++) {
										if(types[0] == 1){
											frameTileX[i][j] = dis.readShort();
										}else{
											frameTileX[i][j] = dis.readByte();
										}
										if(types[1] == 1){
											frameTileY[i][j] = dis.readShort();
										}else{
											frameTileY[i][j] = dis.readByte();
										}
										if(types[2] == 1){
											frameTileResIndex[i][j] = dis.readShort();
										}else{
											frameTileResIndex[i][j] =  (short)(0xff & dis.readByte());
										}
									}
								}
							}
						}
	
						len = dis.readShort();// 区域列表
						if (len > 0) {
							blockX = new short[len][];
							blockY = new short[len][];
							blockWidth = new short[len][];
							blockHeight = new short[len][];
							blockType = new byte[len][];
							byte []types = new byte[4];
							dis.read(types);
							for (int i = 0; i < blockX.length; i++) {
								short tmplen = dis.readShort();
								if (tmplen > 0) {
									blockX[i] = new short[tmplen];
									blockY[i] = new short[tmplen];
									blockWidth[i] = new short[tmplen];
									blockHeight[i] = new short[tmplen];
									blockType[i] = new byte[tmplen];
									for (int j = 0; j < tmplen; j++) {
										if(types[0] == 1){
											blockX[i][j] = dis.readShort();
										}else{
											// Box positions are signed like tile offsets, while
											// widths and heights below are unsigned.
											blockX[i][j] = dis.readByte();
										}

										if(types[1] == 1){
											blockY[i][j] = dis.readShort();
										}else{
											blockY[i][j] = dis.readByte();
										}
										if(types[2] == 1){
											blockWidth[i][j] = dis.readShort();
										}else{
											blockWidth[i][j] = (short)(0xff &dis.readByte());
										}
										if(types[3] == 1){
											blockHeight[i][j] = dis.readShort();
										}else{
											blockHeight[i][j] = (short)(0xff & dis.readByte());
										}
										blockType[i][j] = dis.readByte();
									}
								}
							}
						}
						
						len = dis.readShort();// 动作列表
	
						if (len > 0) {
							films = new short[len][];
							// A single width flag covers every frame number in every action.
							type = dis.readByte();
							
							for (int i = 0; i < len; i++) {
								short tmplen = dis.readShort();
								if (tmplen > 0) {
									films[i] = new short[tmplen];
									for (int j = 0; j < tmplen; j++) {
										if(type == 1){
											films[i][j] = dis.readShort();
										}else{
											films[i][j] = (short)(0xff & dis.readByte());
										}
									}								
								}
							}
							
	
						}
						res =  true;
					}
				} catch (IOException e) {
					// An EOFException from truncated data also lands here; sections read before
					// the failure stay filled in.
					e.printStackTrace();
					res = false;
				}

			return res;
		
	}
	/**
	 * 修改一张图片的颜色
	 */
	public void changeImageColor(String picName,int[] fromColors,int[] toColors){
		// Requires imageBytes from loadImageBytes; only the first picture with that exact name is
		// recoloured.
		for(int i = 0;i < picFileName.length;i ++){
			if(picFileName[i].equals(picName)){
				imageBytes[i] = ColorTools.changePalette(imageBytes[i], fromColors, toColors);
				break;
			}
		}
	}
	/**
	 * 当前图片批量改颜色
	 */
	public void changeAllImageToColor(int color){
		// Recolours every loaded byte array to the one colour; this only affects images if done
		// before createImageByBytes.
		for(int i = 0;i < picFileName.length;i ++){
			imageBytes[i] = ColorTools.changePalette(imageBytes[i], null, color);
		}
	}
	/**
	 * 变灰图片
	 */
	public void changeAllImageToGrayColor(){
		// Works on the raw bytes, so it must run between loadImageBytes and createImageByBytes.
		for(int i = 0;i < picFileName.length;i ++){
			imageBytes[i] = ColorTools.toGray(imageBytes[i], null);
		}
	}

	/**
	 * 比较文件名和替换的图片名是否与当前av相同
	 */
	public boolean compareAv(String filename,String[] findNames,String[] replaceNames){
		// Only the name part of each path is compared, so one name under different directories
		// still counts as the same.
		if(!Tools.getFilename(filename).equals(Tools.getFilename(filepath))){
			return false;
		}
		boolean sameFind;
		if(findNames == null){
			sameFind = findPicName == null;
		}else if(findPicName == null){
			sameFind = false;
		}else{
			sameFind = true;
			try{
				// The loop runs over the argument's length, so a longer argument overruns the
				// stored array and the exception marks it as different.
				for(int i = 0;i < findNames.length;i ++){
					if(!findNames[i].equals(findPicName[i])){
						sameFind = false;
						break;
					}
				}
			}catch(Exception e){//长度不同或有空名
				sameFind = false;
			}
		}
		if(!sameFind){
			return false;
		}
		boolean sameReplace;
		if(replaceNames == null){
			sameReplace = replaceToPicName == null;
		}else if(replaceToPicName == null){
			sameReplace = false;
		}else{
			sameReplace = true;
			try{
				for(int i = 0;i < replaceNames.length;i ++){
					if(!replaceNames[i].equals(replaceToPicName[i])){
						sameReplace = false;
						break;
					}
				}
			}catch(Exception e){//长度不同或有空名
				sameReplace = false;
			}
		}
		return sameFind && sameReplace;
	}

	/**
	 * 按百分比透明度生成水中(which为1)或镜中(which为2)的图片
	 */
	public void createAlphaPics(int alpha,int which){
		// Needs whole pictures, so it does nothing in modes 1 and 2 or before loading.
		if(Config.cutAvImg == 0 && picImage != null){
			if(which == 1){
				imgInWater = new Image[picImage.length];
				for(int i = 0;i < picImage.length;i ++){
					int[] rgb = new int[picImage[i].getWidth() * picImage[i].getHeight()];
					picImage[i].getRGB(rgb, 0, picImage[i].getWidth(), 0, 0, picImage[i].getWidth(), picImage[i].getHeight());
					for(int j = 0;j < rgb.length;j ++){
						int a = (rgb[j] >> 24) & 0xff;
						int color = rgb[j] & 0xffffff;
						// Each pixel keeps its colour and gets its alpha scaled by percent, for
						// example 255 with alpha 40 gives 255*40/100 = 102.
						rgb[j] = (a * alpha / 100 << 24) + color;
					}
					imgInWater[i] = Image.createRGBImage(rgb, picImage[i].getWidth(), picImage[i].getHeight(), true);
				}
				return;
			}
			if(which == 2){
				imgInMirror = new Image[picImage.length];
				for(int i = 0;i < picImage.length;i ++){
					int[] rgb = new int[picImage[i].getWidth() * picImage[i].getHeight()];
					picImage[i].getRGB(rgb, 0, picImage[i].getWidth(), 0, 0, picImage[i].getWidth(), picImage[i].getHeight());
					for(int j = 0;j < rgb.length;j ++){
						int a = (rgb[j] >> 24) & 0xff;
						int color = rgb[j] & 0xffffff;
						rgb[j] = (a * alpha / 100 << 24) + color;
					}
					imgInMirror[i] = Image.createRGBImage(rgb, picImage[i].getWidth(), picImage[i].getHeight(), true);
				}
			}
		}
	}
	
	/**
	 * Reads with no explicit picture directory, so pictures are looked for next to the file.
	 */
	public boolean readFile(String filename) {
		return readFile(filename, null);
	}
	
	public boolean readFile(String filename,String readPath) {
			// Set first because genRealImgPath derives the picture directory from it.
			this.filepath = filename;
			byte[] b = null;
			// With caching on, the bytes come from the shared pool group; otherwise straight from
			// the file.
			if(Config.cacheAv){
				b = Pool.getFileBytesFromPool(filename, Config.cacheAvGroup);
			}else{
				b = Tools.getBytesFromFileEx(filename);
			}
			if(b == null){
				System.out.println(filename + "不存在");
				return false;
			}
			
			boolean res = false;
			this.genRealImgPath(readPath);
			if (b != null) {
				res = getData(b);
			} else {
				System.out.println(filename + "文件找不到");
			}
		
		return res;
	}

	/**
	 * 取动作中某帧的区域框，flag为0时取全部类型
	 */
	public short[] getRectBox(int actIndex,int index,int x,int y,int flag){
		return getRectBox(actIndex, index, x, y, flag,false);
	}
	
	/**
	 * Collects matching boxes of the frame shown at this step into one flat array of x, y, width
	 * and height groups, grown by four per match; returns null when nothing matches or the indices
	 * are out of range.
	 */
	public short[] getRectBox(int actIndex,int index,int x,int y,int flag,boolean mirror){
		short[] res = null;
		if (films != null && actIndex < films.length 
				&& actIndex >= 0 && films[actIndex] != null) {
			if (index < films[actIndex].length&& index >= 0) {
				short curFrame = films[actIndex][index];
				if (blockX != null && curFrame < blockX.length&& blockX[curFrame] != null) {
					for(int i = 0;i < blockX[curFrame].length;i ++){
						boolean b = false;
						// Flag 0 accepts every box type; any other value needs an exact type
						// match.
						if(flag == 0){
							b = true;
						}else if(flag == blockType[curFrame][i]){
							b = true;
						}
						if(b){
							if(res == null){
								res = new short[4];
							}else{
								short[] res2 = new short[res.length  + 4];
								System.arraycopy(res, 0, res2, 0, res.length);
								res = res2;
							}
							// Mirroring reflects the box about x: a box at 10 with width 20 drawn
							// at x=100 starts at 100-(10+20)=70 instead of 110.
							if(mirror){
								res[res.length  - 4] = (short)(-(blockX[curFrame][i] + blockWidth[curFrame][i]) + x);
							}else{
								res[res.length  - 4] = (short)(blockX[curFrame][i] + x);
							}
							 
							res[res.length  - 3] = (short)(blockY[curFrame][i] + y);
							res[res.length  - 2] = blockWidth[curFrame][i];
							res[res.length  - 1] = blockHeight[curFrame][i];
						}
					}
				}
			}
		}
		
		return res;
	}

	/**
	 * Same as the action form, but index names a frame directly rather than a step of an action.
	 */
	public short[] getRectBox(int index,int x,int y,int flag,boolean mirror){
		short[] res = null;
		if (blockX != null && index < blockX.length && blockX[index] != null) {
			for(int i = 0;i < blockX[index].length;i ++){
				boolean b = false;
				if(flag == 0){
					b = true;
				}else if(flag == blockType[index][i]){
					b = true;
				}
				if(b){
					if(res == null){
						res = new short[4];
					}else{
						short[] res2 = new short[res.length  + 4];
						System.arraycopy(res, 0, res2, 0, res.length);
						res = res2;
					}
					if(mirror){
						res[res.length  - 4] = (short)(-(blockX[index][i] + blockWidth[index][i]) + x);
					}else{
						res[res.length  - 4] = (short)(blockX[index][i] + x);
					}
					 
					res[res.length  - 3] = (short)(blockY[index][i] + y);
					res[res.length  - 2] = blockWidth[index][i];
					res[res.length  - 1] = blockHeight[index][i];
				}
			}
		}
		
		return res;
	}

	
	//只计算动画帧内最大的区域尺寸
	public short[] getMaxSize(){
		// Computed once over all frames and reused; the result is left, top, width and height.
		if(size == null){
			short[] res = null;
			// Bounds start at zero, so the origin is always inside; tiles at x -10 width 30 and x
			// 5 width 40 give left -10, right 45 and width 55.
			short left = 0,right = 0,top = 0,bottom = 0;
			for (int i = 0; frameTileX != null && i < frameTileX.length; i++) {
				for (int j = 0; frameTileX[i] != null && j < frameTileX[i].length; j++) {
					if(left > frameTileX[i][j]){
						left = frameTileX[i][j];
					}
					// A tile's right edge is its offset plus the width of the region it shows.
					if(right < frameTileX[i][j] + resWidth[this.frameTileResIndex[i][j]]){
						right = (short)(frameTileX[i][j] + resWidth[this.frameTileResIndex[i][j]]);
					}
				}
				for (int j = 0; frameTileY[i] != null && j < frameTileY[i].length; j++) {
					if(top > frameTileY[i][j]){
						top = frameTileY[i][j];
					}
					if(bottom < frameTileY[i][j] +  resHeight[this.frameTileResIndex[i][j]]){
						bottom = (short)(frameTileY[i][j] +  resHeight[this.frameTileResIndex[i][j]]);
					}
				}
			}
			res = new short[4];
			res[0] = left;
			res[1] = top;
			res[2] = (short)(right - left);
			res[3] = (short)(bottom - top);
			size = res;
		}
		return size;
	}
	
	//获得当前动画帧的尺寸
	public short[] getCurrentSize(int actIndex,int frame){
		// Same bounds as getMaxSize but for the single frame at this step; null when the action or
		// step is out of range.
		short[] res = null;
		if (films != null && actIndex < films.length 
				&& actIndex >= 0 && films[actIndex] != null) {
			if (frame < films[actIndex].length&& frame >= 0) {
				short left = 0,right = 0,top = 0,bottom = 0;
				short curFrame = films[actIndex][frame];
				for (int j = 0; frameTileX[curFrame] != null && j < frameTileX[curFrame].length; j++) {
					if(left > frameTileX[curFrame][j]){
						left = frameTileX[curFrame][j];
					}
					if(right < frameTileX[curFrame][j] + resWidth[this.frameTileResIndex[curFrame][j]]){
						right = (short)(frameTileX[curFrame][j] + resWidth[this.frameTileResIndex[curFrame][j]]);
					}
				}
				for (int j = 0; frameTileY[curFrame] != null && j < frameTileY[curFrame].length; j++) {
					if(top > frameTileY[curFrame][j]){
						top = frameTileY[curFrame][j];
					}
					if(bottom < frameTileY[curFrame][j] +  resHeight[this.frameTileResIndex[curFrame][j]]){
						bottom = (short)(frameTileY[curFrame][j] +  resHeight[this.frameTileResIndex[curFrame][j]]);
					}
				}
				res = new short[4];
				res[0] = left;
				res[1] = top;
				res[2] = (short)(right - left);
				res[3] = (short)(bottom - top);
			}
		}
		return res;
	}
	
	public int getActLength() {
		return films != null ? films.length : 0;
	}

	public int getFrameLength(int actIndex) {
		// Returns 0 for a missing action or one with no steps.
		return films != null && actIndex < films.length ? (films[actIndex] != null ? films[actIndex].length : 0) : 0;
	}

	public String[] getPicFileNameArr(){
		return picFileName;
	}
	
	public void createImageByBytes(){
		// Decodes the byte arrays kept by loadImageBytes, including any recolouring done since.
		picImage = new Image[picFileName.length];
		for(int i = 0;i < picImage.length;i ++){
			picImage[i] = Tools.getImageByBytes(imageBytes[i]);
		}
		// The arrays are dropped, so colour methods called after this have nothing to work on.
		imageBytes =  null;//完成后不再需要
		cutImage();
	}
	
	public void loadImageBytes(String[] findPicName,String[] replaceToPicName,int group){
		// Loads raw bytes instead of images, so colour methods can edit them before
		// createImageByBytes decodes them.
		imageBytes = new byte[picFileName.length][];
		for(int i = 0;i < picFileName.length;i ++){
			String pngFilename = picFileName[i];
			// Names are swapped only when both arrays are given; the first matching find name
			// wins.
			if(findPicName != null && replaceToPicName != null){
				for(int j = 0;findPicName != null && j < findPicName.length;j ++){
					if(findPicName[j].equals(picFileName[i])){
						pngFilename = replaceToPicName[j];
						break;
					}
				}
			}
			imageBytes[i] = Pool.getFileBytesFromPool(avPicPath + pngFilename,group);
			// A missing file leaves a null entry, which createImageByBytes passes to
			// Tools.getImageByBytes.
			if(imageBytes[i] == null){
				System.out.println(avPicPath + pngFilename + "找不到");
			}
		}
	}

	public void loadImages(){
		// Overloads fill the rest with defaults: no path change, no replacement, no colour change,
		// brightness -1 (none), no mirroring, group 0 unless given.
		loadImages(null, null, null, null, null,-1,false,false,0);
	}

	public void loadImages(int group){
		loadImages(null, null, null, null, null,-1,false,false,group);
	}

	public void loadImages(int toBright,boolean useHMirror,int group){
		loadImages(null, null, null, null, null,toBright,useHMirror,false,group);
	}

	public void loadImages(String readPath){
		loadImages(readPath, null, null, null, null,-1,false,false,0);
	}

	public void loadImages(String readPath,int group){
		loadImages(readPath, null, null, null, null,-1,false,false,group);
	}

	public void loadImages(String readPath,boolean useHMirror,int group){
		loadImages(readPath, null, null, null, null,-1,useHMirror,false,group);
	}
	
	public void loadImages(boolean useHMirror,int group){
		loadImages(null, null, null, null, null,-1,useHMirror,false,group);
	}

	public void loadImages(String[] findPicName,String[] replaceToPicName,boolean useHMirror,int group){
		loadImages(null, findPicName, replaceToPicName, null, null,-1,useHMirror,false,group);
	}

	public void loadImages(String readPath,String[] findPicName,String[] replaceToPicName,int[] findColor,int[] toColor,boolean useHMirror,int group){
		loadImages(readPath, findPicName, replaceToPicName, findColor, toColor,-1,useHMirror,false,group);
	}

	public void loadImages(String readPath,String[] findPicName,String[] replaceToPicName
			,int[] findColor,int[] toColor,int toBright,boolean useHMirror,boolean useVMirror,int group) {
		// Cut regions from earlier loads are dropped before any picture is fetched.
		resImage = null;
		cutImgState = 0;
		if(picFileName != null){
			genRealImgPath(readPath);
			this.findPicName = findPicName;
			this.replaceToPicName = replaceToPicName;
			this.useHMirror = useHMirror;
			this.useVMirror = useVMirror;
			this.picImage = new Image[picFileName.length];
			// Stored so reloadImages can rebuild the same pictures.
			lastFindColor = findColor;
			lastToColor = toColor;
			lastBrightness = toBright;
			lastGroup =group;
			for(int i = 0;i < picFileName.length;i ++){
				String pngFilename = picFileName[i];
				// With find names, replacement goes by name; without them replaceToPicName is
				// positional, so {null,"b.png"} replaces only the second picture.
				if(findPicName != null){
					for(int j = 0;findPicName != null && j < findPicName.length;j ++){						
						if(findPicName[j].equals(picFileName[i])){
							pngFilename = replaceToPicName[j];
							break;
						}
					}
				}else{
					if(replaceToPicName != null && i < replaceToPicName.length && replaceToPicName[i] != null){
						pngFilename = replaceToPicName[i];
					}
				}
				// With no colour change and brightness outside 0 to 99, the decoded image comes
				// straight from the pool; otherwise raw bytes are fetched so they can be edited.
				if(lastToColor == null && (toBright < 0 || toBright >= 100)){
					picImage[i] = Pool.getImageFromPool(avPicPath + pngFilename,group);
				}else{
					byte[] bytes = Pool.getFileBytesFromPool(avPicPath + pngFilename,group);
					if(bytes != null){
						// Palette change runs before brightness, and brightness applies to any
						// non-negative value, 100 included.
						if(lastToColor != null){
							bytes = ColorTools.changePalette(bytes, lastFindColor, lastToColor);
						}
						if(lastBrightness >= 0){
							bytes = ColorTools.changeBright(bytes,lastBrightness);
						}
						picImage[i] = Tools.getImageByBytes(bytes);
					}
				}
	
				
				if(picImage[i] == null){
					System.out.println("Av loadImages未找到图片：" + avPicPath + pngFilename);
				}
			}
			// Cutting must follow loading, since it reads picImage and the mirror flags set above.
			cutImage();
		}
	}
	
	/**
	 * 重新载入图片
	 */
	public void reloadImages(){
		System.out.println("重载av的图");
		resImage = null;
		cutImgState = 0;
		if(picFileName != null){
			// Reuses the stored names, path, colours, brightness and group, so it depends on an
			// earlier loadImages; the path is not recomputed.
			this.picImage = new Image[picFileName.length];
			for(int i = 0;i < picFileName.length;i ++){
				String pngFilename = picFileName[i];
				if(findPicName != null){
					for(int j = 0;findPicName != null && j < findPicName.length;j ++){						
						if(findPicName[j].equals(picFileName[i])){
							pngFilename = replaceToPicName[j];
							break;
						}
					}
				}else{
					if(replaceToPicName != null && i < replaceToPicName.length && replaceToPicName[i] != null){
						pngFilename = replaceToPicName[i];
					}
				}
				if(lastToColor == null && (lastBrightness < 0 || lastBrightness >= 100)){
					picImage[i] = Pool.getImageFromPool(avPicPath + pngFilename,lastGroup);
				}else{
					byte[] bytes = Pool.getFileBytesFromPool(avPicPath + pngFilename,lastGroup);
					if(bytes != null){
						if(lastToColor != null){
							bytes = ColorTools.changePalette(bytes, lastFindColor, lastToColor);
						}
						if(lastBrightness >= 0){
							bytes = ColorTools.changeBright(bytes,lastBrightness);
						}
						picImage[i] = Tools.getImageByBytes(bytes);
					}
				}
	
				if(picImage[i] == null){
					System.out.println("Av loadImages未找到图片：" + avPicPath + pngFilename);
				}
			}
			// Redone so cut regions match the reloaded pictures.
			cutImage();
		}
	}

	/**
	 * 释放图片。
	 */
	public void clearImages(){
		System.out.println("清除av的图");
		// cutImgState is left as it was; picture-based drawing is skipped until images are loaded
		// again.
		picImage = null;
		resImage = null;
	}
	
	// Same mirror transform that cutImage applies.
	private int mirrorTrans(){
		// Horizontal gives 2, vertical 1, both 3; XORed with each region's transform.
		return (useHMirror ? TRANS_MIRROR : 0) + (useVMirror ? TRANS_MIRROR_ROT180 : 0);
	}
	
	/**
	 * Needs resImage from an earlier cutImage when Config.cutAvImg is 1 or 2. In mode 2
	 * picImage is left unchanged. Names match by Tools.compareFilename here but by equals in the
	 * Image overload.
	 */
	public void replaceImages(String[] findPicName,String[] replacePicName){
		if(findPicName != null && replacePicName != null){
			for(int i = 0;i < findPicName.length;i ++){
				boolean find = false;
				int picIndex = -1;
				for(int j = 0;j < picFileName.length;j ++){						
					// Only the first picture whose name matches is replaced.
					if(Tools.compareFilename(picFileName[j], findPicName[i])){
							picIndex = j;
						find = true;
						break;
					}
				}
				if(find){
					// The new picture is stored and only regions with a nonzero combined transform
					// are recut, matching what cutImage keeps in mode 1.
					if(Config.cutAvImg == 1){//只加必要的切图资源
						Image img = Pool.getImageFromPool(avPicPath + replacePicName[i]);
						this.cutImgState = Config.cutAvImg;
						picImage[picIndex] = img;
						for(int j = 0;j < resPicIndex.length;j ++){
							if(resPicIndex[j] == picIndex){
								if(useHMirror){
									if((resTrans[j] ^ mirrorTrans()) > 0){
										resImage[j] = 
												Image.createImage(img,resX[j],resY[j],resWidth[j],resHeight[j],resTrans[j] ^ mirrorTrans()); 
									}
								}else{
									if((resTrans[j] ^ mirrorTrans()) > 0){
										resImage[j] = 
												Image.createImage(img,resX[j],resY[j],resWidth[j],resHeight[j],resTrans[j] ^ mirrorTrans()); 
									}
								}
							}
						}
					}else if(Config.cutAvImg == 2){//全部切图
						Image img = Pool.getImageFromPool(avPicPath + replacePicName[i]);
							this.cutImgState = Config.cutAvImg;
							for(int j = 0;j < resPicIndex.length;j ++){
								if(resPicIndex[j] == picIndex){
									if(useHMirror){
										resImage[j] = 
												Image.createImage(img,resX[j],resY[j],resWidth[j],resHeight[j],resTrans[j]^mirrorTrans()); 
									}else{
										resImage[j] = 
													Image.createImage(img,resX[j],resY[j],resWidth[j],resHeight[j],resTrans[j]^mirrorTrans()); 
									}
								}
							}
					}else if(Config.cutAvImg == 0){//不使用资源切图，就是原图
						// Whole pictures are swapped, so regions are redrawn from the new one on
						// the next paint.
						picImage[picIndex] =  Pool.getImageFromPool(avPicPath + replacePicName[i]);
					}
				}else{
					System.out.println("没找到要替换的" + findPicName[i]);
				}
			}
		}
	}

	/**
	 * Same as the name overload, but takes ready images matched by position to findPicName and
	 * names matched by exact equality.
	 */
	public void replaceImages(String[] findPicName,Image[] img){
		if(findPicName != null && img != null){
			for(int i = 0;i < findPicName.length;i ++){
				boolean find = false;
				int picIndex = -1;
				for(int j = 0;j < picFileName.length;j ++){						
					if(picFileName[j].equals(findPicName[i])){
							picIndex = j;
						find = true;
						break;
					}
				}
				if(find){
					if(Config.cutAvImg == 1){//只加必要的切图资源
						Image temp = img[i];
						this.cutImgState = Config.cutAvImg;
						picImage[picIndex] = temp;
						for(int j = 0;j < resPicIndex.length;j ++){
							if(resPicIndex[j] == picIndex){
								if(useHMirror){
									if((resTrans[j] ^ mirrorTrans()) > 0){
										resImage[j] = 
												Image.createImage(temp,resX[j],resY[j],resWidth[j],resHeight[j],resTrans[j] ^ mirrorTrans()); 
									}
								}else{
									if((resTrans[j] ^ mirrorTrans()) > 0){
										resImage[j] = 
												Image.createImage(temp,resX[j],resY[j],resWidth[j],resHeight[j],resTrans[j] ^ mirrorTrans()); 
									}
								}
							}
						}
					}else if(Config.cutAvImg == 2){//全部切图
						Image temp = img[i];
							this.cutImgState = Config.cutAvImg;
							for(int j = 0;j < resPicIndex.length;j ++){
								if(resPicIndex[j] == picIndex){
									if(useHMirror){
										resImage[j] = 
												Image.createImage(temp,resX[j],resY[j],resWidth[j],resHeight[j],resTrans[j]^mirrorTrans()); 
									}else{
										resImage[j] = 
													Image.createImage(temp,resX[j],resY[j],resWidth[j],resHeight[j],resTrans[j]^mirrorTrans()); 
									}
								}
							}
					}else if(Config.cutAvImg == 0){//不使用资源切图，就是原图
						picImage[picIndex] =  img[i];
					}
				}else{
					System.out.println("没找到要替换的" + findPicName[i]);
				}
			}
		}
	}
	
	public void paint(Graphics g,int actIndex,int index,int x,int y,boolean isAttEnemy){
		paint(g, actIndex, index, x, y, isAttEnemy,false);
	}
	/**
	 * Maps action and step to a frame, then draws each of its tiles at its offset from x and y,
	 * mirrored about x when isAttEnemy is set and about y when vMirror is set.
	 */
	public void paint(Graphics g,int actIndex,int index,int x,int y,boolean isAttEnemy,boolean vMirror) {
		if (films != null && frameTileX != null) {
			if (actIndex < films.length && films[actIndex] != null && index < films[actIndex].length) {
					short curFrame = films[actIndex][index];
					short curIndex = 0;
					try{
						for (int i = 0; frameTileX[curFrame] != null && i < frameTileX[curFrame].length;i ++){
							short tempX;
							short tempY;
							// Negating the offset and anchoring on the right reflects the tile:
							// offset 10 width 20 at x=100 spans 110 to 130 normally and 70 to 90
							// mirrored.
							if(isAttEnemy){
								tempX = (short)(-frameTileX[curFrame][i] + x);
							}else{
								tempX = (short)(frameTileX[curFrame][i] + x);
							}
							if(vMirror){
								tempY = (short)(-frameTileY[curFrame][i] + y);
							}else{
								tempY = (short)(frameTileY[curFrame][i] + y);
							}
							curIndex = frameTileResIndex[curFrame][i];
							int style = 0;
							int anchor = 0;
							// Mirror bits are XORed into the region's own transform, so a region
							// already stored mirrored flips back.
							if(isAttEnemy){
								style += 2;
								anchor = Graphics.RIGHT;
							}else{
								anchor = Graphics.LEFT;
							}
							if(vMirror){
								style += 1;
								anchor |= Graphics.BOTTOM;
							}else{
								anchor |= Graphics.TOP;
							}
							// Kept so the error log below can name the picture in use.
							picName = picFileName[resPicIndex[curIndex]];//记录当前的图片名称，当前av中的哪个文件
							if(Config.cutAvImg == 0){//不使用资源切图，就是原图
								if(picImage != null){
									if(useWhichImg == 0){
										if(picImage[resPicIndex[curIndex]] != null){
											g.drawRegion(picImage[resPicIndex[curIndex]],resX[curIndex],resY[curIndex]
										          ,resWidth[curIndex],resHeight[curIndex],resTrans[curIndex] ^ style,tempX,tempY
										          ,anchor);
										}
									}else if(useWhichImg == 1){
										if(imgInWater != null ){
											g.drawRegion(imgInWater[resPicIndex[curIndex]],resX[curIndex],resY[curIndex]
										          ,resWidth[curIndex],resHeight[curIndex],resTrans[curIndex] ^ style,tempX,tempY
										          ,anchor);
										}
									}else if(useWhichImg == 2){
										if(imgInMirror != null){
											g.drawRegion(imgInMirror[resPicIndex[curIndex]],resX[curIndex],resY[curIndex]
										          ,resWidth[curIndex],resHeight[curIndex],resTrans[curIndex] ^ style,tempX,tempY
										          ,anchor);
										}
									}
								}
							}else if(Config.cutAvImg == 1){//只加必要的切图资源
								if(resImage != null && resImage[curIndex] != null){
									// Pre-cut images already carry the transform set by cutImage,
									// so this call's mirror bits change only the anchor here.
									g.drawImage(resImage[curIndex], tempX, tempY, anchor);
								}else{
									if(picImage[resPicIndex[curIndex]] != null){
										g.drawRegion(picImage[resPicIndex[curIndex]],resX[curIndex],resY[curIndex]
									          ,resWidth[curIndex],resHeight[curIndex],resTrans[curIndex] ^ style,tempX,tempY
									          ,anchor);
									}
								}
							}else if(Config.cutAvImg == 2){//全部切图
								if(resImage != null && resImage[curIndex] != null){
									g.drawImage(resImage[curIndex], tempX, tempY, anchor);
								}
							}
						}
					}catch(Exception e){//出错时打印出错的帧和切图范围
						e.printStackTrace();
						System.out.println(filepath + "的" + index + "帧错误");
						System.out.println(filepath + "的" + index + "帧切割错误图片名=" + picName);
						System.out.println(filepath + "的" + index + "帧错误切割范围x=" + resX[curIndex] + ",y=" + resY[curIndex]
						                                          + ",w=" + resWidth[curIndex] + ",h=" + resHeight[curIndex]);
					}

			}else{
				// Reports which index was out of range instead of drawing.
				if(films != null){
					if(actIndex >= films.length){
						System.out.println("动作号" + actIndex + "越界超过了" + (films.length-1));
					}else if(films[actIndex] != null){
						if(index >= films[actIndex].length){
							System.out.println("帧编号" + index + "越界超过了" + (films[actIndex].length-1));
						}
					}else{
						System.out.println("动作号" + actIndex + "没有帧");
					}
				}else{
					System.out.println("没有动作可播");
				}
			}
		}
	}

}
