/*
 * Caches loaded resources in static, group-tagged parallel arrays: Av objects with their mirror
 * flags, Images with a running pixel total, raw file bytes, and decoded text. Each get...FromPool
 * method searches its cache first. On a miss it loads through Tools, or through a new Av, and
 * appends the result with its path and group only when the group is 0 or more (and, for Av, when
 * Config.useImgColorTable is off). Index i in every array of one kind describes the same entry, so
 * appends and compactions update all of that kind's arrays together. clear(group), delImg and
 * delTxt null the matching slots and rebuild the arrays at the survivor count, while delAv only
 * nulls slots, which the next clear removes.
 */
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Image;

public final class Pool {

	/**
	 * Cached Av entries; avlibPath, hMirrors, vMirrors and avLibGroup run parallel to this array,
	 * and the mirror flags record how each entry was loaded.
	 */
	private static Av[] avlibs = null;
	private static String[] avlibPath = null;
	private static boolean[] hMirrors = null;
	private static boolean[] vMirrors = null;
	private static byte[] avLibGroup = null;

	/**
	 * Cached images, with imgPath and imgGroup parallel to them.
	 */
	private static Image[] images = null;
	private static String[] imgPath = null;
	private static byte[] imgGroup = null;

	/**
	 * Sum of width*height over cached images: a 64x32 image adds 2048 when stored and subtracts it
	 * again when deleted or cleared.
	 */
	private static int pixelAmount = 0;

	private static byte[][] fileBytes = null;
	private static String[] fileBytesPath = null;
	private static byte[] fileBytesGroup = null;

	/**
	 * Text contents, keyed in txtfilePath by the caller's original path, not the .bin or .txt
	 * alternative that was actually read.
	 */
	private static String[] txtfiles = null;
	private static String[] txtfilePath = null;
	private static byte[] txtfileGroup = null;

	/**
	 * The loaders store an entry only for a group of 0 or more, so NOCACHE loads without caching;
	 * SHORTCACHE is the group used by the overloads that take no group.
	 */
	public static final byte NOCACHE    = -1;
	public static final byte SHORTCACHE = 0;
	public static final byte LONGCACHE  = 1;

	// 清除该group中的数据
	public static synchronized void clear(int _group) {
		// Handles the four kinds in turn: it nulls slots whose group equals _group, counts
		// survivors, then rebuilds. For example, five images with two in _group leave
		// three-element arrays, and zero survivors sets all of that kind's arrays to null.
		int count = 0;
		for (int i = 0; avlibs != null && i < avlibs.length; i++) {
			// A failure on one Av slot is printed and the loop goes on to the next slot.
			try {
				if (avLibGroup[i] == _group) {
					avlibs[i] = null;
					avlibPath[i] = null;
					hMirrors[i] = false;
					vMirrors[i] = false;
				}
				// Slots already nulled by delAv are not counted, so they also drop out in the
				// rebuild below.
				if (avlibs[i] != null) {
					count++;
				}
			} catch (Exception e) { e.printStackTrace(); }
		}

		if (avlibs != null && count < avlibs.length) {
			if (count == 0) {
				avlibs = null;
				avlibPath = null;
				hMirrors = null;
				vMirrors = null;
				avLibGroup = null;
			} else {
				// Survivors are copied in their original order, keeping every array of the kind
				// aligned by index.
				Av[] newAvlibs = new Av[count];
				String[] newAvPath = new String[count];
				byte[] newAvGroup = new byte[count];
				boolean[] newAvHMir = new boolean[count];
				boolean[] newAvVMir = new boolean[count];
				count = 0;
				for (int i = 0; avlibs != null && i < avlibs.length; i++) {
					if (avlibs[i] != null) {
						newAvlibs[count] = avlibs[i];
						newAvPath[count] = avlibPath[i];
						newAvGroup[count] = avLibGroup[i];
						newAvHMir[count] = hMirrors[i];
						newAvVMir[count] = vMirrors[i];
						count++;
					}
				}
				avlibs = newAvlibs;
				avlibPath = newAvPath;
				avLibGroup = newAvGroup;
				hMirrors = newAvHMir;
				vMirrors = newAvVMir;
			}
		}

		// 图片
		count = 0;
		for (int i = 0; images != null && i < images.length; i++) {
			if (imgGroup[i] == _group) {
				if (images[i] != null) {
					// The pixel total is reduced before the image reference is dropped.
					pixelAmount -= images[i].getWidth() * images[i].getHeight();
					images[i] = null;
				}
				imgPath[i] = null;
			}
			if (images[i] != null) {
				count++;
			}
		}
		// Compaction is shared with delImg, which passes its own survivor count.
		clearNullImg(count);

		// 二进制文件字节流
		count = 0;
		// Same null-count-rebuild pass for raw byte entries.
		for (int i = 0; fileBytes != null && i < fileBytes.length; i++) {
			if (fileBytesGroup[i] == _group) {
				fileBytes[i] = null;
				fileBytesPath[i] = null;
			}
			if (fileBytes[i] != null) {
				count++;
			}
		}
		if (fileBytes != null && count < fileBytes.length) {
			if (count == 0) {
				fileBytes = null;
				fileBytesPath = null;
				fileBytesGroup = null;
			} else {
				byte[][] newfileBytes = new byte[count][];
				String[] newfileBytesPath = new String[count];
				byte[] newfileBytesGroup = new byte[count];
				count = 0;
				for (int i = 0; fileBytes != null && i < fileBytes.length; i++) {
					if (fileBytes[i] != null) {
						newfileBytes[count] = fileBytes[i];
						newfileBytesPath[count] = fileBytesPath[i];
						newfileBytesGroup[count] = fileBytesGroup[i];
						count++;
					}
				}
				fileBytes = newfileBytes;
				fileBytesPath = newfileBytesPath;
				fileBytesGroup = newfileBytesGroup;
			}
		}
		
		count = 0;
		// Same pass for text entries, compacted through clearNullTxt.
		for (int i = 0; txtfiles != null && i < txtfiles.length; i++) {
			if (txtfileGroup[i] == _group) {
				txtfiles[i] = null;
				txtfilePath[i] = null;
			}
			if (txtfiles[i] != null) {
				count++;
			}
		}
		clearNullTxt(count);
	}

	// 清除/删除所有的数据
	public static void clearAll() {
		// Drops every cache reference at once and resets the pixel total to 0.
		avlibs = null;
		hMirrors = null;
		vMirrors = null;
		avLibGroup = null;
		avlibPath = null;
		images = null;
		imgPath = null;
		imgGroup = null;
		pixelAmount = 0;
		fileBytes = null;
		fileBytesPath = null;
		fileBytesGroup = null;
		txtfiles = null;
		txtfilePath = null;
		txtfileGroup = null;
	}

	private synchronized static void clearNullImg(int count) {
		// count must be the number of non-null images; when it equals the current length, no slot
		// is empty and nothing changes.
		if (images != null && count < images.length) {
			if (count == 0) {
				images = null;
				imgPath = null;
				imgGroup = null;
			} else {
				Image[] newImages = new Image[count];
				String[] newImgPath = new String[count];
				byte[] newImgGroup = new byte[count];
				count = 0;
				for (int i = 0; images != null && i < images.length; i++) {
					if (images[i] != null) {
						newImages[count] = images[i];
						newImgPath[count] = imgPath[i];
						newImgGroup[count] = imgGroup[i];
						count++;
					}
				}
				images = newImages;
				imgPath = newImgPath;
				imgGroup = newImgGroup;
			}
		}
	}

	public synchronized static void clearNullTxt(int count) {
		// Callers must pass the number of non-null text entries, as clear and delTxt do.
		if (txtfiles != null && count < txtfiles.length) {
			if (count == 0) {
				txtfiles = null;
				txtfilePath = null;
				txtfileGroup = null;
			} else {
				String[] newTxtfiles = new String[count];
				String[] newTxtfilePath = new String[count];
				byte[] newTxtfileGroup = new byte[count];
				count = 0;
				for (int i = 0; txtfiles != null && i < txtfiles.length; i++) {
					if (txtfiles[i] != null) {
						newTxtfiles[count] = txtfiles[i];
						newTxtfilePath[count] = txtfilePath[i];
						newTxtfileGroup[count] = txtfileGroup[i];
						count++;
					}
				}
				txtfiles = newTxtfiles;
				txtfilePath = newTxtfilePath;
				txtfileGroup = newTxtfileGroup;
			}
		}
	}

	/**
	 * Removes every cached image whose path Tools.compareFilename matches and subtracts its
	 * pixels. The survivor count is gathered in the same pass, and compaction runs only when at
	 * least one slot was removed.
	 */
	public static synchronized void delImg(String _filePath) {
		if (_filePath == null) {
			return;
		}
		try {
			int count = 0;
			boolean needClear = false;
			for (int j = 0; imgPath != null && j < imgPath.length; j++) {
				if (imgPath[j] != null && Tools.compareFilename(imgPath[j], _filePath)) {
					if (images[j] != null) {
						pixelAmount -= images[j].getWidth() * images[j].getHeight();
					}
					images[j] = null;
					imgPath[j] = null;
					needClear = true;
				}
				if (images[j] != null) {
					count++;
				}
			}
			if (needClear) {
				clearNullImg(count);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches by object identity, so an equal but separately loaded image is left in place.
	 */
	public static synchronized void delImg(Image _image) {
		if (_image == null) return;
		int count = 0;
		boolean needClear = false;
		for (int j = 0; images != null && j < images.length; j++) {
			if (images[j] != null && images[j] == _image) {
				images[j] = null;
				imgPath[j] = null;
				pixelAmount -= _image.getWidth() * _image.getHeight();
				needClear = true;
			}
			if (images[j] != null) {
				count++;
			}
		}
		if (needClear) {
			clearNullImg(count);
		}
	}

	/**
	 * Removal matches through Tools.compareFilename, while getTxtFileFromPool looks entries up
	 * with exact equals.
	 */
	public static synchronized void delTxt(String _filePath) {
		if (_filePath == null) {
			return;
		}
		try {
			int count = 0;
			boolean needClear = false;
			for (int j = 0; txtfilePath != null && j < txtfilePath.length; j++) {
				if (txtfilePath[j] != null && Tools.compareFilename(txtfilePath[j], _filePath)) {
					txtfiles[j] = null;
					txtfilePath[j] = null;
					needClear = true;
				}
				if (txtfiles[j] != null) {
					count++;
				}
			}
			if (needClear) {
				clearNullTxt(count);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overloads fill in the full form's defaults: no readPath or replacement and colour arrays,
	 * toBright -1, no mirroring unless given, and group 0.
	 */
	public static Av getAvFromPool(String filepath) {
		return getAvFromPool(filepath, null, null, null, null, null, -1, false, false, 0);
	}

	public static Av getAvFromPool(String filepath, int _group) {
		return getAvFromPool(filepath, null, null, null, null, null, -1, false, false, _group);
	}

	public static Av getAvFromPool(String filepath, String readPath) {
		return getAvFromPool(filepath, readPath, null, null, null, null, -1, false, false, 0);
	}

	public static Av getAvFromPool(String filepath, String readPath, int _group) {
		return getAvFromPool(filepath, readPath, null, null, null, null, -1, false, false, _group);
	}

	public static Av getAvFromPool(String filepath, String readPath, boolean _isHorizontalMirror) {
		return getAvFromPool(filepath, readPath, null, null, null, null, -1, _isHorizontalMirror, false, 0);
	}

	public static Av getAvFromPool(String filepath, String readPath, boolean _isHorizontalMirror, int _group) {
		return getAvFromPool(filepath, readPath, null, null, null, null, -1, _isHorizontalMirror, false, _group);
	}

	public static Av getAvFromPool(String filepath, String readPath, String[] findPicName, String[] replaceToPicName, int[] findColor, int[] toColor, int toBright, boolean _isHorizontalMirror, boolean _isVerticalMirror, int _group) {
		Av av = null;
		boolean success = false;

		// When Tools.fileExistEx reports the given path missing, the name from Tools.getFilename
		// under /pub/ is used, and that substituted path is the one matched, read and cached.
		String newfilepath = "/pub/" + Tools.getFilename(filepath);
		if (!Tools.fileExistEx(filepath)) {
			filepath = newfilepath;
		}

		// Reuse needs group 0 or more and Config.useImgColorTable off; entries in the caller's
		// group are searched before entries in any other group.
		if (!Config.useImgColorTable && _group >= 0) {
			for (int i = 0; avlibs != null && i < avlibs.length; i++) {
				// A match needs an equal filepath, a true compareAv and, when Config.cutAvImg is
				// above 0, equal mirror flags. With cutAvImg 0 the flags are ignored, and a
				// negative value matches nothing; findColor, toColor and toBright are never
				// compared.
				if (avLibGroup[i] == _group && avlibs[i] != null && avlibs[i].filepath.equals(filepath) && ((Config.cutAvImg > 0 && _isHorizontalMirror == hMirrors[i] && _isVerticalMirror == vMirrors[i]) || Config.cutAvImg == 0) && avlibs[i].compareAv(filepath, findPicName, replaceToPicName)) {
					av = avlibs[i];
					success = true;
					break;
				}
			}
			if (!success) {
				for (int i = 0; avlibs != null && i < avlibs.length; i++) {
					if (avLibGroup[i] != _group && avlibs[i] != null && avlibs[i].filepath.equals(filepath) && ((Config.cutAvImg > 0 && _isHorizontalMirror == hMirrors[i] && _isVerticalMirror == vMirrors[i]) || Config.cutAvImg == 0) && avlibs[i].compareAv(filepath, findPicName, replaceToPicName)) {
						av = avlibs[i];
						success = true;
						break;
					}
				}
			}
		}

		if (!success) {
			// If readFile fails, the new Av is still returned, but it is neither loaded nor
			// cached.
			av = new Av();
			success = av.readFile(filepath);
			if (success) {
				av.loadImages(readPath, findPicName, replaceToPicName, findColor, toColor, toBright, _isHorizontalMirror, _isVerticalMirror, _group);
				// Storing uses the same group and color-table conditions as reuse, so every stored
				// entry can be found again.
				if (_group >= 0 && !Config.useImgColorTable) {
					if (avlibs == null) {
						avlibs = new Av[1];
					} else {
						Av[] avlibsBuf = new Av[avlibs.length + 1];
						System.arraycopy(avlibs, 0, avlibsBuf, 0, avlibs.length);
						avlibs = avlibsBuf;
					}
					avlibs[avlibs.length - 1] = av;
					avlibPath = Tools.addToStrArr(avlibPath, filepath);
					hMirrors = Tools.addToBooleanArr(hMirrors, _isHorizontalMirror);
					vMirrors = Tools.addToBooleanArr(vMirrors, _isVerticalMirror);
					avLibGroup = Tools.addToByteArr(avLibGroup, _group);
				}
			}
		}

		return av;
	}

	public static Av getAvFromPool(String _filepath, boolean _isHorizontalMirror) {
		return getAvFromPool(_filepath, null, null, null, null, null, -1, _isHorizontalMirror, false, 0);
	}

	public static Av getAvFromPool(String _filepath, boolean _isHorizontalMirror, int _group) {
		return getAvFromPool(_filepath, null, null, null, null, null, -1, _isHorizontalMirror, false, _group);
	}

	/**
	 * Lookup ignores _group and returns a copy of the cached array, so changes by the caller do
	 * not reach the cache; a freshly read array is stored and returned as the same object.
	 */
	public static byte[] getFileBytesFromPool(String _filePath, int _group) {
		boolean success = false;
		byte[] imgbytes = null;
		for (int i = 0; fileBytesPath != null && i < fileBytesPath.length; i++) {
			if (fileBytesPath[i] != null && Tools.compareFilename(fileBytesPath[i], _filePath)) {
				imgbytes = new byte[fileBytes[i].length];
				System.arraycopy(fileBytes[i], 0, imgbytes, 0, fileBytes[i].length);
				success = true;
				break;
			}
		}
		if (!success) {
			// The extension test ignores case, so .PNG and .png both go through
			// Tools.getImgBytesFromFile.
			if (_filePath.toLowerCase().endsWith(".gf") || _filePath.toLowerCase().endsWith(".png") || _filePath.toLowerCase().endsWith(".jpg")) {
				imgbytes = Tools.getImgBytesFromFile(_filePath);
			} else {
				imgbytes = Tools.getBytesFromFileEx(_filePath);
			}
			// A failed read returns null and stores nothing.
			if (imgbytes == null) {
				return null;
			}
			if (_group >= 0) {

				if (fileBytes == null) {
					fileBytes = new byte[1][];
				} else {
					byte[][] fileBytesBuf = new byte[fileBytes.length + 1][];
					System.arraycopy(fileBytes, 0, fileBytesBuf, 0, fileBytes.length);
					fileBytes = fileBytesBuf;
				}
				fileBytes[fileBytes.length - 1] = imgbytes;
				fileBytesPath = Tools.addToStrArr(fileBytesPath, _filePath);
				fileBytesGroup = Tools.addToByteArr(fileBytesGroup, _group);

			}
		}
		return imgbytes;
	}

	public static Image getImageByBytesFromPool(String filepath) {
		return getImageByBytesFromPool(filepath, 0);
	}

	/**
	 * The bytes come from the byte cache under _group, so repeated calls decode a new Image each
	 * time rather than reusing one.
	 */
	public static Image getImageByBytesFromPool(String filepath, int _group) {
		byte[] imgbytes = getFileBytesFromPool(filepath, _group);
		return Tools.getImageByBytes(imgbytes);
	}

	public static Image getImageFromPool(String _filepath) {
		return getImageFromPool(_filepath, 0);
	}

	public static Image getImageFromPool(String _filepath, int _group) {
		Image image = null;
		// Same /pub/ fallback as the Av loader; the substituted path is what gets cached.
		String filepath = "/pub/" + Tools.getFilename(_filepath);
		if (!Tools.fileExistEx(_filepath)) {
			_filepath = filepath;
		}
		boolean success = false;

		// A negative group skips the cache entirely; otherwise the caller's group is searched
		// first, then the others.
		if (_group >= 0) {
			for (int i = 0; imgPath != null && i < imgPath.length; i++) {
				if (imgGroup[i] == _group && imgPath[i] != null && Tools.compareFilename(imgPath[i], _filepath)) {
					image = images[i];
					success = true;
					break;
				}
			}
			if (!success) {
				for (int i = 0; imgPath != null && i < imgPath.length; i++) {
					if (imgGroup[i] != _group && imgPath[i] != null && Tools.compareFilename(imgPath[i], _filepath)) {
						image = images[i];
						success = true;
						break;
					}
				}
			}
		}
		if (!success) {
			// On a miss the image is loaded by path, and a null result is returned without being
			// cached.
			image = Tools.getImageByPath(_filepath);
			if (image == null) {
				image = null;
			} else {
				if (_group >= 0) {

					if (images == null) {
						images = new Image[1];
					} else {
						Image[] imagesBuf = new Image[images.length + 1];
						System.arraycopy(images, 0, imagesBuf, 0, images.length);
						images = imagesBuf;
					}
					images[images.length - 1] = image;
					imgPath = Tools.addToStrArr(imgPath, _filepath);
					imgGroup = Tools.addToByteArr(imgGroup, _group);
					// Keeps pixelAmount in step with every image appended to the cache.
					pixelAmount += image.getWidth() * image.getHeight();
				}
			}
		}
		return image;
	}

	public static String getTxtFileFromPool(String _filePath, boolean _isTransCode, int _group) {
		
		String str = null;
		boolean success = false;
		String _filePath_o = _filePath;
		// Lookup ignores _group and compares paths exactly, so a differently written path for the
		// same file is read again.
		for (int i = 0; txtfilePath != null && i < txtfilePath.length; i++) {
			if (txtfilePath[i] != null && txtfilePath[i].equals(_filePath)) {
				str = txtfiles[i];
				success = true;
				break;
			}
		}
		if (!success) {
			if (_filePath == null || _filePath.equals("")) {
				return null;
			}
			byte[] bytes;
			// With _isTransCode, "a.txt" is tried first as "a.bin".
			if (_isTransCode && _filePath.endsWith(".txt")) {
				_filePath = _filePath.substring(0, _filePath.length() - 4);
				_filePath += ".bin";
			}
			bytes = Tools.getBytesFromFileEx(_filePath);
			// On a failed read, a .bin name is retried as .txt and any other name as .bin. For
			// example, "a.txt" without transcoding falls back to "a.bin", while "a.txt" with
			// transcoding falls back from "a.bin" to "a.txt".
			if (bytes == null) {
				if (!_filePath.toLowerCase().endsWith(".bin")) {
					int dotPos = _filePath.lastIndexOf('.');
					// A name with no dot past the first character is retried unchanged.
					if (dotPos > 0) {
						_filePath = _filePath.substring(0, dotPos);
						_filePath += ".bin";
					}
					bytes = Tools.getBytesFromFileEx(_filePath);
				} else if (_filePath.toLowerCase().endsWith(".bin")) {
					int dotPos = _filePath.lastIndexOf('.');
					if (dotPos > 0) {
						_filePath = _filePath.substring(0, dotPos);
						_filePath += ".txt";
					}
					bytes = Tools.getBytesFromFileEx(_filePath);
				} else {
					return null;
				}
				if (bytes == null) {
					return null;
				}
			}
			
			// 非txt文件需先解码
			if (!_filePath.toLowerCase().endsWith(".txt")) {
				// Decoding depends on the path actually read. Each byte has the key byte at its
				// position modulo the key length subtracted; with a 3-byte key, byte 4 uses key
				// index 1.
				if (Tools.binkey != null) {
					short j = 0;
					for (int k = 0; k < bytes.length; k++) {
						bytes[k] -= Tools.binkey[j];
						if (j < Tools.binkey.length - 1) {
							j++;
						} else {
							j = 0;
						}
					}
				} else {
					// Without a key, each byte is raised by 10, wrapping within byte range.
					for (int k = 0; k < bytes.length; k++) {
						bytes[k] += 10;
					}
				}
			}
			
			try {
				// If decoding as UTF-8 throws, str stays null, and that null is still cached and
				// returned.
				String charset = "UTF-8";
				str = new String(bytes, charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (_group >= 0) {
				if (txtfiles == null) {
					txtfiles = new String[1];
				} else {
					String[] txtfilesBuf = new String[txtfiles.length + 1];
					System.arraycopy(txtfiles, 0, txtfilesBuf, 0, txtfiles.length);
					txtfiles = txtfilesBuf;
				}
				txtfiles[txtfiles.length - 1] = str;
				// The original argument is the key, so a later call with the same argument hits
				// the cache, whichever file was read.
				txtfilePath = Tools.addToStrArr(txtfilePath, _filePath_o);
				txtfileGroup = Tools.addToByteArr(txtfileGroup, _group);

			}

		}

		return str;

	}

	public static void printAllAvPath() {
		System.out.println("已缓存av路径清单：");
		for (int i = 0; avlibPath != null && i < avlibPath.length; i++) {
			// Prints each cached Av path with its group, one per line.
			System.out.println(avlibPath[i] + "," + avLibGroup[i]);
		}
		System.out.println("--------------------");
	}

	public static void printAllImgPath() {
		System.out.println("已缓存图路径清单：");
		for (int i = 0; imgPath != null && i < imgPath.length; i++) {
			// Prints each cached image path with its group.
			System.out.println(imgPath[i] + "," + imgGroup[i]);
		}
		System.out.println("--------------------");
	}

	/**
	 * These instance overloads default both mirror flags to false.
	 */
	public synchronized void delAv(Av av) {
		delAv(av, false);
	}
	public synchronized void delAv(Av av, boolean _isHorizontalMirror) {
		delAv(av, _isHorizontalMirror, false);
	}
	public synchronized void delAv(Av av, boolean _isHorizontalMirror, boolean _isVerticalMirror) {
		// Nulls matching avlibs and avlibPath slots in place without shrinking the arrays. With
		// Config.cutAvImg 0, any entry holding av matches; otherwise the mirror flags must also
		// match.
		for (int i = 0; avlibs != null && i < avlibs.length; i++) {
			if (Config.cutAvImg == 0) {
				if (avlibs[i] == av) {
					avlibs[i] = null;
					avlibPath[i] = null;
				}
			} else {
				if (avlibs[i] == av && hMirrors[i] == _isHorizontalMirror && vMirrors[i] == _isVerticalMirror) {
					avlibs[i] = null;
					avlibPath[i] = null;
				}
			}
		}
	}

	public synchronized void delAv(String _filepath) {
		delAv(_filepath, false);
	}
	public synchronized void delAv(String _filepath, boolean _isHorizontalMirror) {
		delAv(_filepath, _isHorizontalMirror, false);
	}
	public synchronized void delAv(String _filepath, boolean _isHorizontalMirror, boolean _isVerticalMirror) {
		// Same in-place removal as the Av overload, but matched on avlibPath with exact equals.
		for (int i = 0; avlibs != null && i < avlibs.length; i++) {
			if (Config.cutAvImg == 0) {
				if (avlibPath[i] != null && avlibPath[i].equals(_filepath)) {
					avlibs[i] = null;
					avlibPath[i] = null;
				}
			} else {
				if (avlibPath[i] != null && avlibPath[i].equals(_filepath) && hMirrors[i] == _isHorizontalMirror && vMirrors[i] == _isVerticalMirror) {
					avlibs[i] = null;
					avlibPath[i] = null;
				}
			}
		}
	}
	
}
