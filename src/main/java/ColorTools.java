/*
 * Recolors the palette of PNG image bytes and returns the result as a new array; the input array
 * is not modified. findPalette locates the PLTE chunk. alphaBlend, changeBright, changePalette
 * (through changeColor) and toGray then rewrite its RGB triples in place. Each of them then runs
 * updateCRC over the chunk type and data, so that the stored checksum matches the edited chunk.
 * crcTable is filled by the static initializer before any of these methods can run.
 * getColorsFromImage reads one row of an Image, which can supply the colour lists that these
 * methods take.
 */
import javax.microedition.lcdui.Image;

public final class ColorTools {

	/**
	 * color is ARGB packed in a long, and its alpha byte is the blend weight. Each selected
	 * channel becomes ((255 - a) * s + c * a) >> 8. For a = 128, s = 200 and c = 0, that is 127 *
	 * 200 >> 8 = 99. A null rgbArr blends every palette entry; otherwise only entries that exactly
	 * match a listed RGB are blended.
	 */
	public static byte[] alphaBlend(byte[] bytes, int[] rgbArr, long color) {
		byte[] newBytes = null;
		if (bytes != null) {
			newBytes = new byte[bytes.length];
			System.arraycopy(bytes, 0, newBytes, 0, bytes.length);
			int[] posArr = findPalette(newBytes);// 获取PLTE域的起始点

			if (posArr != null) {
				short ca = (short) ((color >>>24) & 0xff);
				short cr = (short) ((color >>16) & 0xff);
				short cg = (short) ((color >>8) & 0xff);
				short cb = (short) (color & 0xff);

				for (int i = posArr[0]; i < posArr[0] + posArr[1]; i += 3) {
					short rS = (short) (newBytes[i] & 0xff);
					short gS = (short) (newBytes[i + 1] & 0xff);
					short bS = (short) (newBytes[i + 2] & 0xff);

					if (rgbArr != null) {
						for (int j = 0; j < rgbArr.length; j++) {
							short rD = (short) ((rgbArr[j] & 0xff0000) >> 16);
							short gD = (short) ((rgbArr[j] & 0xff00) >> 8);
							short bD = (short) (rgbArr[j] & 0xff);
							if (rD == rS && gD == gS && bD == bS) {
								newBytes[i] = (byte) (((255 - ca) * rS + cr * ca) >> 8);
								newBytes[i + 1] = (byte) (((255 - ca) * gS + cg * ca) >> 8);
								newBytes[i + 2] = (byte) ((bS * (255 - ca) + cb * ca) >> 8);
								break;
							}

						}
					}
					else {
						newBytes[i] = (byte) (((255 - ca) * rS + cr * ca) >> 8);
						newBytes[i + 1] = (byte) (((255 - ca) * gS + cg * ca) >> 8);
						newBytes[i + 2] = (byte) ((bS * (255 - ca) + cb * ca) >> 8);
					}

				}

				// The CRC covers the 4-byte type plus the data, and is stored big-endian in the 4
				// bytes right after the data.
				int chunkLength = posArr[1] + 4;
				int start = posArr[0] - 4;
				int crc = updateCRC(newBytes, start, chunkLength);

				newBytes[posArr[0] + posArr[1] + 3] = (byte) (crc >>>0);
				newBytes[posArr[0] + posArr[1] + 2] = (byte) (crc >>>8);
				newBytes[posArr[0] + posArr[1] + 1] = (byte) (crc >>> 16);
				newBytes[posArr[0] + posArr[1]] = (byte) (crc >>> 24);

			}
		}

		return newBytes;
	}

	/**
	 * n is a percentage; for example, a channel of 200 at n = 50 gives 100. When n is above 100,
	 * the copy is returned unchanged and its CRC is not rewritten.
	 */
	public static byte[] changeBright(byte[] bytes, int n) {

		byte[] newBytes = null;
		if (bytes != null) {
			newBytes = new byte[bytes.length];
			System.arraycopy(bytes, 0, newBytes, 0, bytes.length);
			int[] posArr = findPalette(newBytes);// 获取PLTE域的起始点

			if (posArr != null) {

				for (int i = posArr[0]; i < posArr[0] + posArr[1]; i += 3) {
					short rS = (short) (newBytes[i] & 0xff);
					short gS = (short) (newBytes[i + 1] & 0xff);
					short bS = (short) (newBytes[i + 2] & 0xff);

					if (n <= 100) {
						newBytes[i] = (byte) (rS * n / 100);
						newBytes[i + 1] = (byte) (gS * n / 100);
						newBytes[i + 2] = (byte) (bS * n / 100);
					}
				}

				if (n <= 100) {
					int chunkLength = posArr[1] + 4;
					int start = posArr[0] - 4;
					int crc = updateCRC(newBytes, start, chunkLength);
					newBytes[posArr[0] - 1 + posArr[1] + 4] = (byte) (crc >>>0);
					newBytes[posArr[0] - 1 + posArr[1] + 3] = (byte) (crc >>>8);
					newBytes[posArr[0] - 1 + posArr[1] + 2] = (byte) (crc >>>16);
					newBytes[posArr[0] - 1 + posArr[1] + 1] = (byte) (crc >>>24);
				}
			}
		}

		return newBytes;

	}

	/**
	 * 颜色变换，替换style
	 * 
	 * @param bytes
	 *            为png图像资源
	 * @param formRGBArr
	 *            为原始的rgb例如 new int[]{0xcc00,0x999900,0x66cc00}
	 * @param toRgbArr
	 *            为准备变成的rgb corlorFrom为空是，新的颜色style
	 */
	private static void changeColor(byte[] bytes, int start, int len, int[] formRGBArr, int[] toRgbArr) {

		// Both the palette bytes and the target colours are compared as signed bytes, so a channel
		// such as 0xcc still matches.
		byte rD;
		byte gD;
		byte bD;
		byte rT;
		byte gT;
		byte bT;
		for (int i = start; i < start + len; i += 3) {

			if (formRGBArr != null) {
				for (int j = 0; j < formRGBArr.length; j++) {

					rD = (byte) ((formRGBArr[j] & 0xff0000) >> 16);
					gD = (byte) ((formRGBArr[j] & 0xff00) >> 8);
					bD = (byte) (formRGBArr[j] & 0xff);

					// When toRgbArr is shorter than formRGBArr, its last colour is reused: from
					// {A,B,C} to {X,Y}, C becomes Y.
					if (j < toRgbArr.length) {
						rT = (byte) ((toRgbArr[j] & 0xff0000) >> 16);
						gT = (byte) ((toRgbArr[j] & 0xff00) >> 8);
						bT = (byte) (toRgbArr[j] & 0xff);
					}
					else {

						rT = (byte) ((toRgbArr[toRgbArr.length - 1] & 0xff0000) >> 16);
						gT = (byte) ((toRgbArr[toRgbArr.length - 1] & 0xff00) >> 8);
						bT = (byte) (toRgbArr[toRgbArr.length - 1] & 0xff);
					}
					if (bytes[i] == rD && bytes[i + 1] == gD && bytes[i + 2] == bD) {
						bytes[i] = rT;
						bytes[i + 1] = gT;
						bytes[i + 2] = bT;
						// Only the first matching source colour is applied to each entry, so
						// duplicates later in formRGBArr have no effect.
						break;
					}

				}

			}
			else {
				// 直接替换style

				byte r = (byte) ((toRgbArr[0] >>16) & 0xff);
				byte g = (byte) ((toRgbArr[0] >>8) & 0xff);
				byte b = (byte) (toRgbArr[0] & 0xff);
				bytes[i] = r;
				bytes[i + 1] = g;
				bytes[i + 2] = b;

			}

		}
	}

	/**
	 * 帮助函数
	 */
	public static byte[] changePalette(byte[] bytes, int[] formRGBArr, int newRgb) {

		// Wraps one target colour in an array, so every matched source colour maps to it.
		return changePalette(bytes, formRGBArr, new int[] { newRgb });

	}

	/**
	 * 帮助函数
	 */
	public static byte[] changePalette(byte[] bytes, int[] formRGBArr, int[] toRgbArr) {

		// Returns null if bytes or toRgbArr is null. If the image has no PLTE chunk, an unmodified
		// copy is returned.
		byte[] newBytes = null;
		if (bytes != null) {
			if (toRgbArr == null) { // 新的rgb数组
			}
			else {
				if (bytes != null) {
					newBytes = new byte[bytes.length];
					System.arraycopy(bytes, 0, newBytes, 0, bytes.length);
					int[] posArr = findPalette(newBytes);// 获取PLTE域的起始点

					if (posArr != null) {
						changeColor(newBytes, posArr[0], posArr[1], formRGBArr, toRgbArr);
						int chunkLength = posArr[1] + 4;
						int start = posArr[0] - 4;
						int crc = updateCRC(newBytes, start, chunkLength);
						newBytes[posArr[0] - 1 + posArr[1] + 4] = (byte) (crc >>>0);
						newBytes[posArr[0] - 1 + posArr[1] + 3] = (byte) (crc >>>8);
						newBytes[posArr[0] - 1 + posArr[1] + 2] = (byte) (crc >>>16);
						newBytes[posArr[0] - 1 + posArr[1] + 1] = (byte) (crc >>>24);

					}
				}

			}
		}
		return newBytes;
	}

	/**
	 * 查找PLTE域的起始点
	 * 
	 * @param bytes
	 *            PNG文件的字节流
	 * @return PLTE域的起始点
	 */
	private static int[] findPalette(byte[] bytes) {
		// Returns {offset of the palette data, its length} or null. k counts the bytes of the name
		// matched so far.
		String[] str = { "50", "4c", "54", "45" };// PLTE域的十六进制

		// IDAT域的十六进制
		String[] idat = { "49", "44", "41", "54" };
		int k = 0;
		if (bytes != null) {
			for (int i = 0; i < bytes.length; i++) {
				if (Integer.toHexString(bytes[i]).equals(str[k])) {// 若'PLTE'出现
																	// 则下次比较'L'
					k++;
					if (k >= 4) {
						int[] posArr = new int[2];
						// i is the index of the last byte of the type name, so the data starts at
						// i + 1. The big-endian length field sits in the four bytes i-7 to i-4,
						// just before the name.
						posArr[0] = i + 1;
						posArr[1] = ((bytes[i - 3 - 4] & 0x000000ff) << 24) + ((bytes[i - 3 - 3] & 0x000000ff) << 16) + ((bytes[i - 3 - 2] & 0x000000ff) << 8) + (bytes[i - 3 - 1] & 0x000000ff);
						return posArr;
					}
				}
				else {// 若先出现'IDAT' 则没有PLTE域
					if (Integer.toHexString(bytes[i]).equals(idat[k])) {
						k++;
						if (k >= 4) {
							return null;
						}
					}
					else {
						// 复位 并重新匹配
						if (k != 0) {
							k = 0;
							// On a mismatch after a partial match, the byte is examined again as
							// the possible first byte of a name.
							i--;
						}
					}
				}
			}

		}
		return null;

	}

	/**
	 * 获取指定高度的那一行的所有颜色
	 * 
	 * @param img
	 *            用图像的某行来取得颜色inventory
	 * @param line
	 *            为了取得某一行的所有颜色值，因为从1开始计数,所以依次传入1，2，3
	 * @return 的颜色值，为rgb数值
	 */
	public static int[] getColorsFromImage(Image img, int line) {
		// line counts from 1. The row is trimmed after its last pixel with nonzero alpha. For a
		// width of 5 where that pixel is at index 2, 3 colours are returned. A fully transparent
		// row still yields one element.
		int[] rgbTemp = (int[]) null;
		if (img != null) {
			int[] lineRgb = new int[img.getWidth()];
			img.getRGB(lineRgb, 0, img.getWidth(), 0, line - 1, img.getWidth(), 1);
			// 去除全0，为透明色
			int len = 0;
			for (int i = lineRgb.length - 1; i >= 0; i--) {
				if ((lineRgb[i] & 0xff000000) != 0) {
					len = i;
					break;

				}

			}
			rgbTemp = new int[len + 1];
			System.arraycopy(lineRgb, 0, rgbTemp, 0, rgbTemp.length);
		}

		return rgbTemp;

	}

	/**
	 * 颜色置为灰色
	 */
	public static byte[] toGray(byte[] bytes, int[] rgbArr) {

		byte[] newBytes = null;
		if (bytes == null) {
			return newBytes;
		}
		else {
			newBytes = new byte[bytes.length];
			System.arraycopy(bytes, 0, newBytes, 0, bytes.length);
			int[] posArr = findPalette(newBytes);// 获取PLTE域的起始点

			if (posArr != null) {

				for (int i = posArr[0]; i < posArr[0] + posArr[1]; i += 3) {
					short rD = (short) (newBytes[i] & 0xff);
					short gD = (short) (newBytes[i + 1] & 0xff);
					short bD = (short) (newBytes[i + 2] & 0xff);

					if (rgbArr != null) {
						for (int j = 0; j < rgbArr.length; j++) {
							short rS = (short) ((rgbArr[j] & 0xff0000) >> 16);
							short gS = (short) ((rgbArr[j] & 0xff00) >> 8);
							short bS = (short) (rgbArr[j] & 0xff);
							if (rS == rD && gS == gD && bS == bD) {

								// Weighted luminance: r=100, g=200, b=50 gives (300+1200+50)/10 =
								// 155.
								int gray = (rD * 3 + gD * 6 + bD) / 10;
								newBytes[i] = (byte) gray;
								newBytes[i + 1] = (byte) gray;
								newBytes[i + 2] = (byte) gray;
								break;
							}

						}
					}
					else {
						int gray = (rD * 3 + gD * 6 + bD) / 10;
						newBytes[i] = (byte) gray;
						newBytes[i + 1] = (byte) gray;
						newBytes[i + 2] = (byte) gray;
					}

				}

				int chunkLength = posArr[1] + 4;
				int start = posArr[0] - 4;
				int crc = updateCRC(newBytes, start, chunkLength);
				newBytes[posArr[0] + posArr[1] + 3] = (byte) (crc >>>0);
				newBytes[posArr[0] + posArr[1] + 2] = (byte) (crc >>>8);
				newBytes[posArr[0] + posArr[1] + 1] = (byte) (crc >>>16);
				newBytes[posArr[0] + posArr[1]] = (byte) (crc >>> 24);
			}
		}

		return newBytes;

	}

	/**
	 * Lookup table for the reflected CRC-32 polynomial 0xEDB88320 that PNG chunks use, with one
	 * entry per byte value.
	 */
	private static int[] crcTable = new int[256];
	   
	   static {
	      for (int n = 0; n < 256; n++) {
	         int c = n;
	         for (int k = 0; k < 8; k++) {
	            if ((c & 1) == 1) {
	               c = 0xedb88320 ^ (c >>> 1);
	            }
	            else {
	               c = c >>> 1;
	            }
	         }
	         crcTable[n] = c;
	      }
	   }
	   
	/**
	 * 计算CRC值
	 * 
	 * @param bytes
	 *            PNG文件的字节流
	 * @return crc 验证码
	 */
	   private static int updateCRC(byte[] bytes, int off, int len) {
	      // Starts from all ones and inverts at the end, as the PNG CRC requires. The caller
	      // passes the offset of the chunk type, not of the length field.
	      int c = 0xffffffff;
	      for (int n = 0; n < len; n++) {
	         c = crcTable[(c ^ bytes[off + n]) & 0xff] ^ (c >>> 8);
	      }
	      return c ^ 0xffffffff;
	   }

}
