/*
 * Loads a binary tile map, holds its picture resources, tile layers and collision blocks, and
 * paints the part of the map seen through a view window. readFile fetches the bytes and getData
 * parses them into parallel resource arrays, per-layer sparse tile lists and block arrays, and may
 * turn whole groups of layers into dense row-by-column grids. Pictures come from loadImages, or
 * from loadImageBytes followed by createImageByBytes, and cutImages may split them into one Image
 * per resource depending on Config.cutMapImg. Layers before frontLayerIndex (every layer when it
 * is negative) are painted by paintBackLayers, either directly or through a wrap-around cache
 * image that scroll, scrollCenterWindow and setViewWindow keep current through updateBuffer; the
 * rest are painted by paintFrontLayers. Image loading does nothing until a parsed file has set
 * picPath.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Map {
	/**
	 * Fill colour, read only from version 2 files; it clears the cache image and, when the cache
	 * or Config.fillMapBackColor is on, each painted background area.
	 */
	private int bgColor;
	/**
	 * Collision blocks are parallel arrays indexed by block number: x, y, width, height and a type
	 * byte, all filled by getData.
	 */
	private short[] blockHeight;
	private byte[] blockType;
	private short[] blockWidth;
	private short[] blockX;
	private short[] blockY;
	/**
	 * Extra margin of two tiles added to each cache dimension; updateBuffer repaints to the right
	 * or down only once the view has moved this far past cacheViewX or cacheViewY.
	 */
	private short cacheAddSize;
	private Graphics cacheG;
	/**
	 * Cache size in whole tiles (cacheHeight / tileHeight, cacheWidth / tileWidth); a map tile is
	 * stored at its tile coordinate modulo these, which makes the cache wrap around.
	 */
	private short cacheGridHeight;
	private short cacheGridWidth;
	private short cacheHeight;
	private Image cacheImage;
	/**
	 * Tile-aligned map position that the cache contents were last brought in line with.
	 */
	private short cacheViewX;
	private short cacheViewY;
	private short cacheWidth;
	public String filepath;
	/**
	 * First layer painted as foreground; layers before it are background, and a negative value
	 * makes every layer background. clear sets it to -1.
	 */
	private byte frontLayerIndex;
	/**
	 * Dense grids indexed [layer][row][col] holding resource index plus one, with 0 for an empty
	 * cell; matrixData holds background layers, this holds front layers counted from
	 * frontLayerIndex.
	 */
	private short[][][] frontMatrixData;
	private boolean haveInitCache;
	/**
	 * Raw picture file bytes indexed like picPath, filled by loadImageBytes and released by
	 * createImageByBytes.
	 */
	public byte[][] imageBytes;
	private short mapHeight;
	private String mapPicPath;
	private short mapWidth;
	private short[][][] matrixData;
	/**
	 * Decoded pictures indexed like picPath; resources refer to them through resPicIndex.
	 */
	private Image[] picImage;
	private String[] picPath;
	/**
	 * Resources are parallel arrays: picture index, source rectangle and transform, as passed to
	 * drawRegion or Image.createImage.
	 */
	private short[] resHeight;
	/**
	 * Per-resource images made by cutImages; every painter prefers these and falls back to
	 * drawRegion on picImage.
	 */
	private Image[] resImage;
	private byte[] resPicIndex;
	private byte[] resTrans;
	private short[] resWidth;
	private short[] resX;
	private short[] resY;
	private byte tileHeight;
	/**
	 * Sparse layers: for each layer, tile column, row and resource index at matching positions.
	 * Column and row are signed bytes that painters turn back into 0..255 by adding 256 to
	 * negatives.
	 */
	private short[][] tileResIndex;
	/**
	 * Layer kind per layer, set only for version 2 files.
	 */
	byte[] tileType;
	private byte tileWidth;
	private byte[][] tileX;
	private byte[][] tileY;
	private byte version;
	/**
	 * View window in map pixels; scroll and setViewWindow keep viewX and viewY inside the map.
	 */
	private short viewHeight;
	private short viewWidth;
	private short viewX;
	private short viewY;
	/**
	 * Per-map switch; the cache is used only when Config.useCarmarkCache is also set.
	 */
	private boolean useCarmarkCache = true;
	/**
	 * Read by getData, so it must be set before readFile to have any effect.
	 */
	private boolean useMatrix = true;

	/**
	 * Returns false as soon as one resource used on the layer differs from the tile size in either
	 * dimension, true otherwise, including for a layer with no tile list. Example: 16x16 tiles
	 * with one 32x16 resource on the layer gives false.
	 */
	private boolean checkResSize(int index) {
		boolean result;
		for (int k = 0; tileResIndex != null && tileResIndex[index] != null
				&& k < tileResIndex[index].length; k++) {
			if (resWidth[tileResIndex[index][k]] != tileWidth) {
				result = false;
				return result;
			}
			if (resHeight[tileResIndex[index][k]] != tileHeight) {
				result = false;
				return result;
			}
		}
		result = true;
		return result;
	}

	/**
	 * Repaints whole tile columns tileXStart..tileXEnd into the wrap-around cache, each in up to
	 * two pieces: the first rowCount tiles from tileYStart go from its cache row down to the cache
	 * bottom, the rest wrap to cache row 0. With cacheGridHeight 12 and tileYStart 15, rowCount is
	 * 12 - 3 = 9, so map rows 15..23 land on cache rows 3..11 and rows 24..26 on cache rows 0..2.
	 */
	private void copyBufferX(int tileXStart, int tileXEnd, int rowCount,
			int tileYStart) {
		for (; tileXStart <= tileXEnd; tileXStart++) {
			if (rowCount > 0) {
				paintBackLayersOrg(cacheG, tileWidth * tileXStart % cacheWidth,
						tileHeight * tileYStart % cacheHeight, new short[] {
								(short) (tileWidth * tileXStart),
								(short) (tileHeight * tileYStart), tileWidth,
								(short) (tileHeight * rowCount) });
			}
			// Skipped when rowCount equals cacheGridHeight, which happens when tileYStart is a
			// multiple of the grid height and nothing wraps.
			if (rowCount < cacheGridHeight) {
				paintBackLayersOrg(cacheG, tileWidth * tileXStart % cacheWidth,
						0, new short[] {
								(short) (tileWidth * tileXStart),
								(short) ((tileYStart + rowCount) * tileHeight),
								tileWidth,
								(short) ((cacheGridHeight - rowCount) * tileHeight) });
			}
		}
	}

	/**
	 * Row counterpart of copyBufferX: repaints tile rows tileYStart..tileYEnd, the first colCount
	 * tiles from tileXStart's cache column to the right edge and the remainder wrapping to cache
	 * column 0, so each row covers cacheGridWidth tiles.
	 */
	private void copyBufferY(int tileYStart, int tileYEnd, int colCount,
			int tileXStart) {
		for (; tileYStart <= tileYEnd; tileYStart++) {
			if (colCount > 0) {
				paintBackLayersOrg(cacheG, tileWidth * tileXStart % cacheWidth,
						tileHeight * tileYStart % cacheHeight, new short[] {
								(short) (tileWidth * tileXStart),
								(short) (tileHeight * tileYStart),
								(short) (tileWidth * colCount), tileHeight });
			}
			if (colCount < cacheGridWidth) {
				paintBackLayersOrg(cacheG,
						(tileXStart + colCount) * tileWidth % cacheWidth,
						tileHeight * tileYStart % cacheHeight, new short[] {
								(short) ((tileXStart + colCount) * tileWidth),
								(short) (tileHeight * tileYStart),
								(short) ((cacheGridWidth - colCount) * tileWidth),
								tileHeight });
			}
		}
	}

	/**
	 * Mode 1 cuts only resources with a positive transform and keeps picImage, so the others are
	 * drawn with drawRegion; mode 2 cuts every resource whose picture loaded and then drops
	 * picImage, so painting relies on resImage alone; any other mode keeps whole pictures only.
	 */
	private void cutImages() {
		if (Config.cutMapImg == 1) {
			resImage = new Image[resX.length];
			for (int i = 0; i < resX.length; i++) {
				// A picture that failed to load leaves its resources' entries null, and painters
				// skip them.
				if (picImage[resPicIndex[i]] != null && resTrans[i] > 0) {
					resImage[i] = Image.createImage(
							picImage[resPicIndex[i]], resX[i], resY[i],
							resWidth[i], resHeight[i], resTrans[i]);
				}
			}
			return;
		} else if (Config.cutMapImg == 2) {
			resImage = new Image[resX.length];
			for (int i = 0; i < resX.length; i++) {
				if (picImage[resPicIndex[i]] != null) {
					resImage[i] = Image.createImage(
							picImage[resPicIndex[i]], resX[i], resY[i],
							resWidth[i], resHeight[i], resTrans[i]);
				}
			}
			picImage = null;
			return;
		} else {
			return;
		}
	}

	/**
	 * Sets mapPicPath, the directory picture names are resolved in, ending with '/'. A null
	 * argument keeps an existing value or, if there is none, takes the directory part of filepath;
	 * a value starting with '/' is used as it is; any other is appended to filepath's directory.
	 * Example: filepath "/map/a.map" and "pic" give "/map/pic/".
	 */
	private void genRealImgPath(String mapPicPath) {
		if (mapPicPath == null) {
			if (this.mapPicPath == null) {
				// Character code 47 is '/'; without one lastIndexOf gives -1 and the prefix is
				// empty.
				int lastIndexOf = filepath.lastIndexOf(47);
				this.mapPicPath = filepath.substring(0, lastIndexOf + 1);
			}
		} else if (mapPicPath.startsWith("/")) {
			this.mapPicPath = mapPicPath;
		} else {
			int lastIndexOf = filepath.lastIndexOf(47);
			this.mapPicPath = new StringBuilder(String.valueOf(filepath
					.substring(0, lastIndexOf + 1))).append(mapPicPath)
					.toString();
		}
		if (!this.mapPicPath.endsWith("/")) {
			this.mapPicPath = new StringBuilder(String.valueOf(this.mapPicPath))
					.append("/").toString();
		}
	}

	/**
	 * Reads the map strictly in stream order, so the field order must match the file. Returns
	 * false for null input or an IOException and true otherwise; when the resource count is zero
	 * or less it stops there, reading no layers, colour or blocks.
	 */
	private boolean getData(byte[] bytes) {
		boolean result;
		if (bytes == null) {
			result = false;
		} else {
			ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
			DataInputStream dataIn = new DataInputStream(byteStream);
			try {
				// The first three bytes are skipped; the version byte follows them.
				dataIn.read(new byte[3]);
				version = dataIn.readByte();
				mapWidth = dataIn.readShort();
				mapHeight = dataIn.readShort();
				tileWidth = dataIn.readByte();
				tileHeight = dataIn.readByte();
				// The picture count is read unsigned (0..255); zero leaves picPath null, so image
				// loading later does nothing.
				short picCount = (short) (dataIn.readByte() & 255);
				if (picCount > 0) {
					picPath = new String[picCount];
					for (int i = 0; i < picCount; i++) {
						picPath[i] = dataIn.readUTF();
					}
				}
				short resCount = dataIn.readShort();
				if (resCount > 0) {
					resPicIndex = new byte[resCount];
					resX = new short[resCount];
					resY = new short[resCount];
					resWidth = new short[resCount];
					resHeight = new short[resCount];
					resTrans = new byte[resCount];
					// each flag selects short (1) or unsigned byte storage for x, y, width, height
					byte[] resFlags = new byte[4];
					dataIn.read(resFlags);
					for (int i = 0; i < resCount; i++) {
						resPicIndex[i] = dataIn.readByte();
						if (resFlags[0] == 1) {
							resX[i] = dataIn.readShort();
						} else {
							resX[i] = (short) (dataIn.readByte() & 255);
						}
						if (resFlags[1] == 1) {
							resY[i] = dataIn.readShort();
						} else {
							resY[i] = (short) (dataIn.readByte() & 255);
						}
						if (resFlags[2] == 1) {
							resWidth[i] = dataIn.readShort();
						} else {
							resWidth[i] = (short) (dataIn.readByte() & 255);
						}
						if (resFlags[3] == 1) {
							resHeight[i] = dataIn.readShort();
						} else {
							resHeight[i] = (short) (dataIn.readByte() & 255);
						}
						resTrans[i] = dataIn.readByte();
					}
					// Version 1 has only sparse layers and no background colour; a version other
					// than 1 or 2 reads no layers at all.
					if (version == 1) {
						byte layerCount = dataIn.readByte();
						if (layerCount > 0) {
							tileX = new byte[layerCount][];
							tileY = new byte[layerCount][];
							tileResIndex = new short[layerCount][];
							for (int i = 0; i < layerCount; i++) {
								short tileCount = dataIn.readShort();
								if (tileCount > 0) {
									tileX[i] = new byte[tileCount];
									tileY[i] = new byte[tileCount];
									tileResIndex[i] = new short[tileCount];
									for (int j = 0; j < tileCount; j++) {
										// Column and row take one byte each, limiting a sparse
										// layer to 256 tiles in each direction.
										tileX[i][j] = dataIn.readByte();
										tileY[i][j] = dataIn.readByte();
										// Resource indices take two bytes only when there are more
										// than 255 resources.
										if (resCount > 255) {
											tileResIndex[i][j] = dataIn
													.readShort();
										} else {
											tileResIndex[i][j] = (short) (dataIn
													.readByte() & 255);
										}
									}
								}
							}
						}
					} else if (version == 2) {
						byte layerCount = dataIn.readByte();
						if (layerCount > 0 && layerCount > 0) {
							tileX = new byte[layerCount][];
							tileY = new byte[layerCount][];
							tileResIndex = new short[layerCount][];
							tileType = new byte[layerCount];
							for (int i = 0; i < layerCount; i++) {
								// 0: sparse tile list, 1: full grid, 2: one resource repeated over the map
								byte layerKind = dataIn.readByte();
								tileType[i] = layerKind;
								if (layerKind == 0) {
									short tileCount = dataIn
											.readShort();
									if (tileCount > 0) {
										tileX[i] = new byte[tileCount];
										tileY[i] = new byte[tileCount];
										tileResIndex[i] = new short[tileCount];
										for (int j = 0; j < tileCount; j++) {
											tileX[i][j] = dataIn
													.readByte();
											tileY[i][j] = dataIn
													.readByte();
											if (resCount > 255) {
												tileResIndex[i][j] = dataIn.readShort();
											} else {
												tileResIndex[i][j] = (short) (dataIn.readByte() & 255);
											}
										}
									}
								} else if (layerKind == 1) {
									// Partial tiles count as a whole column or row: a 100-pixel
									// map with 16-pixel tiles has 6 + 1 = 7 columns.
									int cols = mapWidth / tileWidth
											+ (mapWidth % tileWidth != 0 ? 1
													: 0);
									int rows = mapHeight / tileHeight
											+ (mapHeight % tileHeight != 0 ? 1
													: 0);
									// Each cell holds resource index plus one, read row by row;
									// zero cells are skipped, and each other cell is handed with
									// its column, row and index minus one to the Tools add
									// helpers, whose results replace the layer arrays, giving the
									// same sparse form as kind 0.
									if (resPicIndex.length > 255) {
										for (int row = 0; row < rows; row++) {
											for (int col = 0; col < cols; col++) {
												short resIndex = dataIn
														.readShort();
												if (resIndex > 0) {
													tileX[i] = Tools
															.addToByteArr(
																	tileX[i],
																	col);
													tileY[i] = Tools
															.addToByteArr(
																	tileY[i],
																	row);
													tileResIndex[i] = Tools
															.addToShortArr(
																	tileResIndex[i],
																	resIndex - 1);
												}
											}
										}
									} else {
										for (int row = 0; row < rows; row++) {
											for (int col = 0; col < cols; col++) {
												short resIndex = (short) (dataIn
														.readByte() & 255);
												if (resIndex > 0) {
													tileX[i] = Tools
															.addToByteArr(
																	tileX[i],
																	col);
													tileY[i] = Tools
															.addToByteArr(
																	tileY[i],
																	row);
													tileResIndex[i] = Tools
															.addToShortArr(
																	tileResIndex[i],
																	resIndex - 1);
												}
											}
										}
									}
								} else if (layerKind == 2) {
									int cols = mapWidth / tileWidth
											+ (mapWidth % tileWidth != 0 ? 1
													: 0);
									int rows = mapHeight / tileHeight
											+ (mapHeight % tileHeight != 0 ? 1
													: 0);
									// Kind 2 reads one resource index, stored without the plus-one
									// offset of kind 1, and places it across the grid stepping by
									// the resource's size in tiles; a 32x32 resource on 16x16
									// tiles is placed every 2 columns and 2 rows.
									short resIndex;
									if (resPicIndex.length > 255) {
										resIndex = dataIn.readShort();
									} else {
										resIndex = (short) (dataIn
												.readByte() & 255);
									}
									int stepCols = resWidth[resIndex]
											/ tileWidth;
									int stepRows = resHeight[resIndex]
											/ tileHeight;
									for (int row = 0; row < rows; row += stepRows) {
										for (int col = 0; col < cols; col += stepCols) {
											tileX[i] = Tools
													.addToByteArr(
															tileX[i],
															col);
											tileY[i] = Tools
													.addToByteArr(
															tileY[i],
															row);
											tileResIndex[i] = Tools
													.addToShortArr(
															tileResIndex[i],
															resIndex);
										}
									}
								}
							}
						}
						// Without version 2 bgColor keeps its earlier value, 0 for a new Map.
						bgColor = dataIn.readInt();
					}
					// Signed byte; a negative value leaves every layer in the background group.
					frontLayerIndex = dataIn.readByte();
					short blockCount = dataIn.readShort();
					if (blockCount > 0) {
						// Same size flags as for resources: 1 selects a short, anything else one
						// byte.
						byte[] blockFlags = new byte[4];
						dataIn.read(blockFlags);
						blockX = new short[blockCount];
						blockY = new short[blockCount];
						blockWidth = new short[blockCount];
						blockHeight = new short[blockCount];
						blockType = new byte[blockCount];
						for (int i = 0; i < blockCount; i++) {
							if (blockFlags[0] == 1) {
								blockX[i] = dataIn.readShort();
							} else {
								// One-byte block x and y are sign-extended (-128..127), while
								// one-byte width and height are read unsigned (0..255).
								blockX[i] = dataIn.readByte();
							}
							if (blockFlags[1] == 1) {
								blockY[i] = dataIn.readShort();
							} else {
								blockY[i] = dataIn.readByte();
							}
							if (blockFlags[2] == 1) {
								blockWidth[i] = dataIn.readShort();
							} else {
								blockWidth[i] = (short) (dataIn
										.readByte() & 255);
							}
							if (blockFlags[3] == 1) {
								blockHeight[i] = dataIn.readShort();
							} else {
								blockHeight[i] = (short) (dataIn
										.readByte() & 255);
							}
							blockType[i] = dataIn.readByte();
						}
					}
					// layers whose resources all match the tile size are converted to dense grids
					if (useMatrix && tileX != null) {
						// Each flag drops to 0 at the first layer of its group that fails
						// checkResSize, and then no layer of that group is converted.
						int bgMatrixOk = 1;
						int frontMatrixOk = 1;
						// With a non-negative index, layers before it are checked for the
						// background grid and layers from it onward for the front grid.
						if (frontLayerIndex >= 0) {
							for (int layer = 0; layer < frontLayerIndex; layer++) {
								if (!checkResSize(layer)) {
									bgMatrixOk = 0;
									System.out.println(new StringBuilder("地图")
											.append(layer)
											.append("层图块不合标准，背景不能使用矩阵加速")
											.toString());
									break;
								}
							}
							for (int frontLayerIndex = this.frontLayerIndex; frontLayerIndex < tileX.length; frontLayerIndex++) {
								if (!checkResSize(frontLayerIndex)) {
									frontMatrixOk = 0;
									System.out.println(new StringBuilder("地图")
											.append(frontLayerIndex)
											.append("层图块不合标准，前景不能使用矩阵加速")
											.toString());
									break;
								}
							}
						} else if (frontLayerIndex < 0) {
							for (int layer = 0; layer < tileX.length; layer++) {
								if (!checkResSize(layer)) {
									bgMatrixOk = 0;
									System.out.println(new StringBuilder("地图")
											.append(layer)
											.append("层图块不合标准，背景不能使用矩阵加速")
											.toString());
									break;
								}
							}
							frontMatrixOk = 0;
						}
						// With frontLayerIndex 0 there are no background layers, so only the front
						// grid can be allocated.
						if (frontLayerIndex > 0) {
							if (bgMatrixOk != 0) {
								matrixData = new short[frontLayerIndex][][];
							}
							if (frontMatrixOk != 0) {
								frontMatrixData = new short[tileX.length
										- frontLayerIndex][][];
							}
						} else if (frontLayerIndex == 0) {
							if (frontMatrixOk != 0) {
								frontMatrixData = new short[tileX.length
										- frontLayerIndex][][];
							}
						} else if (bgMatrixOk != 0) {
							matrixData = new short[tileX.length][][];
						}
						// Each converted layer gets a rows x cols grid and its sparse arrays are
						// nulled afterwards, which is why the painters test the grids before
						// tileX.
						for (int layer = 0; matrixData != null
								&& layer < matrixData.length; layer++) {
							int rows = mapHeight / tileHeight
									+ (mapHeight % tileHeight != 0 ? 1 : 0);
							int cols = mapWidth / tileWidth
									+ (mapWidth % tileWidth != 0 ? 1 : 0);
							matrixData[layer] = new short[rows][cols];
							for (int j = 0; tileX[layer] != null
									&& j < tileX[layer].length; j++) {
								int tx = tileX[layer][j];
								int ty = tileY[layer][j];
								// Adding 256 turns negative signed bytes back into columns and
								// rows 128..255.
								if (tx < 0) {
									tx += 256;
								}
								if (ty < 0) {
									ty += 256;
								}
								// Stored as index plus one so that 0 marks an empty cell; a later
								// tile at the same cell overwrites an earlier one.
								matrixData[layer][ty][tx] = (short) (tileResIndex[layer][j] + 1);
							}
							tileX[layer] = null;
							tileY[layer] = null;
							tileResIndex[layer] = null;
						}
						for (int layer = 0; frontMatrixData != null
								&& layer < frontMatrixData.length; layer++) {
							int rows = mapHeight / tileHeight
									+ (mapHeight % tileHeight != 0 ? 1 : 0);
							int cols = mapWidth / tileWidth
									+ (mapWidth % tileWidth != 0 ? 1 : 0);
							frontMatrixData[layer] = new short[rows][cols];
							// Front grid layer k comes from sparse layer frontLayerIndex + k.
							for (int j = 0; tileX[frontLayerIndex + layer] != null
									&& j < tileX[frontLayerIndex + layer].length; j++) {
								int tx = tileX[frontLayerIndex + layer][j];
								int ty = tileY[frontLayerIndex + layer][j];
								if (tx < 0) {
									tx += 256;
								}
								if (ty < 0) {
									ty += 256;
								}
								frontMatrixData[layer][ty][tx] = (short) (tileResIndex[frontLayerIndex
										+ layer][j] + 1);
							}
							tileX[frontLayerIndex + layer] = null;
							tileY[frontLayerIndex + layer] = null;
							tileResIndex[frontLayerIndex + layer] = null;
						}
						if (bgMatrixOk != 0 && matrixData != null) {
							System.out.println("背景使用矩阵加速");
						}
						if (frontMatrixOk != 0 && frontMatrixData != null) {
							System.out.println("前景使用矩阵加速");
						}
					}
					return true;
				} else {
					result = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	/**
	 * Paints background layers for the map rectangle rect {x, y, width, height} so that its
	 * top-left lands at destX, destY. Uses the background grids when present, otherwise the sparse
	 * lists of layers before frontLayerIndex, or of every layer when that index is negative; with
	 * index 0 and no grid it paints nothing.
	 */
	private void paintBackLayersOrg(Graphics graphics, int destX, int destY,
			short[] rect) {
		if (matrixData != null) {
			short rectX = rect[0];
			short rectRight = (short) (rect[2] + rectX);
			short rectY = rect[1];
			short rectBottom = (short) (rect[3] + rectY);
			short startTileX = (short) (rectX / tileWidth);
			// The end tile is exclusive and rounded up: x 8 and width 30 give right edge 38, so
			// columns 0 up to 38 / 16 + 1 = 3 are drawn with 16-pixel tiles.
			short endTileX = (short) (rectRight / tileWidth + (rectRight
					% tileWidth != 0 ? 1 : 0));
			short startTileY = (short) (rectY / tileHeight);
			short endTileY = (short) (rectBottom / tileHeight + (rectBottom
					% tileHeight != 0 ? 1 : 0));
			if (startTileX < 0) {
				startTileX = 0;
			}
			if (startTileY < 0) {
				startTileY = 0;
			}
			// Shifting the origin by dest minus rect origin lets tiles be drawn at map
			// coordinates; the opposite translate at the end restores the caller's origin.
			graphics.translate(destX - rectX, destY - rectY);
			// Clearing to bgColor first keeps empty cells from showing what the cache or target
			// held before.
			if ((useCarmarkCache && Config.useCarmarkCache)
					|| Config.fillMapBackColor) {
				graphics.setColor(bgColor);
				graphics.fillRect(rectX, rectY, rectRight - rectX, rectBottom
						- rectY);
			}
			// drawX and drawY track the pixel position of the current cell and are reset to the
			// start for every row and layer.
			short drawX = (short) (tileWidth * startTileX);
			short startDrawX = drawX;
			short drawY = (short) (tileHeight * startTileY);
			short startDrawY = drawY;
			int count = 0;
			for (int layer = 0; layer < matrixData.length; layer++) {
				for (int tileRow = startTileY; tileRow < endTileY
						&& tileRow < matrixData[layer].length; tileRow++) {
					for (int tileCol = startTileX; tileCol < endTileX
							&& tileCol < matrixData[layer][tileRow].length; tileCol++) {
						// Subtracting one undoes the plus-one storage, so empty cells become -1
						// and are skipped.
						short resIndex = (short) (matrixData[layer][tileRow][tileCol] - 1);
						if (resIndex >= 0) {
							if (resImage != null
									&& resImage[resIndex] != null) {
								graphics.drawImage(resImage[resIndex],
										drawX, drawY, 20);
							} else if (picImage != null
									&& picImage[resPicIndex[resIndex]] != null) {
								graphics.drawRegion(
										picImage[resPicIndex[resIndex]],
										resX[resIndex], resY[resIndex],
										resWidth[resIndex], resHeight[resIndex],
										resTrans[resIndex], drawX, drawY, 20);
							}
							count++;
						}
						drawX = (short) (tileWidth + drawX);
					}
					drawY = (short) (tileHeight + drawY);
					drawX = startDrawX;
				}
				drawY = startDrawY;
			}
			graphics.translate(-destX + rectX, -destY + rectY);
			return;
		} else if (frontLayerIndex > 0) {
			// Layers 0 .. frontLayerIndex - 1 form the background group.
			short[] layers = new short[frontLayerIndex];
			for (int i = 0; i < frontLayerIndex; i++) {
				layers[i] = (short) i;
			}
			if ((useCarmarkCache && Config.useCarmarkCache)
					|| Config.fillMapBackColor) {
				graphics.setColor(bgColor);
				// The fill uses the same origin shift as the grid branch, undone straight after.
				graphics.translate(destX - rect[0], destY - rect[1]);
				graphics.fillRect(rect[0], rect[1], rect[2], rect[3]);
				graphics.translate(-destX + rect[0], -destY + rect[1]);
			}
			paintLayer(graphics, layers, destX, destY, rect);
			return;
		} else if (frontLayerIndex < 0) {
			short[] layers = new short[tileX.length];
			for (int i = 0; i < tileX.length; i++) {
				layers[i] = (short) i;
			}
			if ((useCarmarkCache && Config.useCarmarkCache)
					|| Config.fillMapBackColor) {
				graphics.setColor(bgColor);
				graphics.translate(destX - rect[0], destY - rect[1]);
				graphics.fillRect(rect[0], rect[1], rect[2], rect[3]);
				graphics.translate(-destX + rect[0], -destY + rect[1]);
			}
			paintLayer(graphics, layers, destX, destY, rect);
			return;
		} else {
			return;
		}
	}

	/**
	 * Draws the sparse tiles of the listed layers that meet rect, mapping rect's top-left to
	 * destX, destY. The clip is set to the destination rectangle before the origin is shifted, so
	 * it is in destination coordinates, and both the caller's clip and origin are restored at the
	 * end.
	 */
	private void paintLayer(Graphics graphics, short[] layers, int destX,
			int destY, short[] rect) {
		if (layers != null) {
			short rectX = rect[0];
			int rectRight = rectX + rect[2];
			short rectY = rect[1];
			int rectBottom = rectY + rect[3];
			int clipX = graphics.getClipX();
			int clipY = graphics.getClipY();
			int clipWidth = graphics.getClipWidth();
			int clipHeight = graphics.getClipHeight();
			graphics.setClip(destX, destY, rect[2], rect[3]);
			graphics.translate(destX - rect[0], destY - rect[1]);
			short startTileX = (short) (rectX / tileWidth);
			short startTileY = (short) (rectY / tileHeight);
			short endTileX = (short) (rectRight / tileWidth + (rectRight
					% tileWidth != 0 ? 1 : 0));
			short endTileY = (short) (rectBottom / tileHeight + (rectBottom
					% tileHeight != 0 ? 1 : 0));
			if (startTileX < 0) {
				startTileX = 0;
			}
			if (startTileY < 0) {
				startTileY = 0;
			}
			int drawnCount = 0;
			for (int layerIndex = 0; layerIndex < layers.length; layerIndex++) {
				for (int tileIndex = 0; tileX[layers[layerIndex]] != null
						&& tileIndex < tileX[layers[layerIndex]].length; tileIndex++) {
					int tx = tileX[layers[layerIndex]][tileIndex];
					int ty = tileY[layers[layerIndex]][tileIndex];
					if (tx < 0) {
						tx += 256;
					}
					if (ty < 0) {
						ty += 256;
					}
					int px = tx * tileWidth;
					int py = ty * tileHeight;
					// tiles no larger than a grid cell use the tile range test, larger ones a box intersection
					if (resWidth[tileResIndex[layers[layerIndex]][tileIndex]] <= tileWidth
							&& resHeight[tileResIndex[layers[layerIndex]][tileIndex]] <= tileHeight) {
						// A tile no bigger than a cell is drawn when its tile coordinates fall
						// within the tile range, bounds included; the clip hides what lies outside
						// rect.
						if (tx >= startTileX && tx <= endTileX && ty >= startTileY
								&& ty <= endTileY) {
							if (resImage != null
									&& resImage[tileResIndex[layers[layerIndex]][tileIndex]] != null) {
								graphics.drawImage(
										resImage[tileResIndex[layers[layerIndex]][tileIndex]],
										px, py, 20);
								drawnCount++;
							} else {
								if (picImage != null && picImage[resPicIndex[tileResIndex[layers[layerIndex]][tileIndex]]] != null) {
									graphics.drawRegion(picImage[resPicIndex[tileResIndex[layers[layerIndex]][tileIndex]]], resX[tileResIndex[layers[layerIndex]][tileIndex]], resY[tileResIndex[layers[layerIndex]][tileIndex]], resWidth[tileResIndex[layers[layerIndex]][tileIndex]], resHeight[tileResIndex[layers[layerIndex]][tileIndex]], resTrans[tileResIndex[layers[layerIndex]][tileIndex]], px, py, 20);
								}
								drawnCount++;
							}
						}
					} else if (Tools.checkBoxInter(rect[0], rect[1], rect[2],
							rect[3], px, py,
							resWidth[tileResIndex[layers[layerIndex]][tileIndex]],
							resHeight[tileResIndex[layers[layerIndex]][tileIndex]])) {
						if (resImage != null
								&& resImage[tileResIndex[layers[layerIndex]][tileIndex]] != null) {
							graphics.drawImage(
									resImage[tileResIndex[layers[layerIndex]][tileIndex]],
									px, py, 20);
							drawnCount++;
						} else if (picImage != null
								&& picImage[resPicIndex[tileResIndex[layers[layerIndex]][tileIndex]]] != null) {
							graphics.drawRegion(
									picImage[resPicIndex[tileResIndex[layers[layerIndex]][tileIndex]]],
									resX[tileResIndex[layers[layerIndex]][tileIndex]],
									resY[tileResIndex[layers[layerIndex]][tileIndex]],
									resWidth[tileResIndex[layers[layerIndex]][tileIndex]],
									resHeight[tileResIndex[layers[layerIndex]][tileIndex]],
									resTrans[tileResIndex[layers[layerIndex]][tileIndex]],
									px, py, 20);
							drawnCount++;
						}
					}
				}
			}
			graphics.translate(-(destX - rect[0]), -(destY - rect[1]));
			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			return;
		} else {
			return;
		}
	}

	/**
	 * Keeps the wrap-around cache in line with the view; it does nothing before the cache exists.
	 * When the view has moved right by cacheAddSize or more, or left of cacheViewX, the newly
	 * exposed tile columns are repainted and cacheViewX is snapped to the view's tile boundary;
	 * rows follow the same way. Smaller moves right or down are covered by the cache's extra
	 * margin.
	 */
	private void updateBuffer() {
		if (cacheImage != null) {
			if (viewX - cacheViewX >= cacheAddSize) {
				// Despite the names, the first value is the first column beyond the cached area
				// and the second the last column to paint. Example: 16-pixel tiles, cacheViewX 0,
				// cacheWidth 272, viewX 40: columns 17..18 are painted and cacheViewX becomes 32.
				int endTileX = (int) ((cacheViewX + cacheWidth) / tileWidth);
				int startTileX = (int) ((viewX - cacheViewX) / tileWidth + endTileX - 1);
				int tileRow = (int) (cacheViewY / tileHeight);
				copyBufferX(endTileX, startTileX, (int) (cacheGridHeight
						- (tileRow % cacheGridHeight)), tileRow);
				cacheViewX = (short) (viewX / tileWidth * tileWidth);
			}
			if (viewX < cacheViewX) {
				// Moving left repaints from the view's tile column up to the column just before
				// cacheViewX.
				int endTileX = (int) (cacheViewX / tileWidth - 1);
				int startTileX = (int) (viewX / tileWidth);
				int tileRow = (int) (cacheViewY / tileHeight);
				copyBufferX(startTileX, endTileX, (int) (cacheGridHeight
						- (tileRow % cacheGridHeight)), tileRow);
				cacheViewX = (short) (viewX / tileWidth * tileWidth);
			}
			// Runs after the horizontal steps, so tileCol already uses the updated cacheViewX.
			if (viewY - cacheViewY >= cacheAddSize) {
				int endTileY = (int) ((cacheViewY + cacheHeight) / tileHeight);
				int startTileY = (int) ((viewY - cacheViewY) / tileHeight + endTileY - 1);
				int tileCol = (int) (cacheViewX / tileWidth);
				copyBufferY(endTileY, startTileY, (int) (cacheGridWidth - (tileCol % cacheGridWidth)), tileCol);
				cacheViewY = (short) (viewY / tileHeight * tileHeight);
			}
			if (viewY < cacheViewY) {
				int endTileY = (int) (cacheViewY / tileHeight - 1);
				int startTileY = (int) (viewY / tileHeight);
				int tileCol = (int) (cacheViewX / tileWidth);
				copyBufferY(startTileY, endTileY, (int) (cacheGridWidth - (tileCol % cacheGridWidth)), tileCol);
				cacheViewY = (short) (viewY / tileHeight * tileHeight);
			}
		}
	}

	/**
	 * Recolours the raw bytes of the first picture whose name equals name through
	 * ColorTools.changePalette; it works on imageBytes, so it has effect only between
	 * loadImageBytes and createImageByBytes.
	 */
	public void changeImageColor(String name, int[] fromColors, int[] toColors) {
		for (int i = 0; picPath != null && i < picPath.length; i++) {
			if (picPath[i].equals(name)) {
				imageBytes[i] = ColorTools.changePalette(imageBytes[i],
						fromColors, toColors);
				return;
			}
		}
	}

	/**
	 * Checks only blocks of type 1.
	 */
	public boolean checkBlock(short[] rects) {
		return checkBlock(rects, 1);
	}

	/**
	 * rects holds rectangles as groups of four shorts {x, y, w, h}; returns true at the first pair
	 * for which Tools.checkBoxInter reports overlap with a block of the given type, where a type
	 * of 0 or less matches any block. Null rects or no blocks give false.
	 */
	public boolean checkBlock(short[] rects, int type) {
		for (int rectIndex = 0; rects != null && rectIndex < rects.length; rectIndex += 4) {
			for (int blockIndex = 0; blockX != null
					&& blockIndex < blockX.length; blockIndex++) {
				if ((type <= 0 || type == blockType[blockIndex])
						&& Tools.checkBoxInter(rects[rectIndex],
								rects[rectIndex + 1], rects[rectIndex + 2],
								rects[rectIndex + 3], blockX[blockIndex],
								blockY[blockIndex], blockWidth[blockIndex],
								blockHeight[blockIndex])) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Drops the parsed data, images and cache so another file can be read; picPath, filepath,
	 * mapPicPath, bgColor and the view window are kept.
	 */
	public void clear() {
		mapWidth = 0;
		mapHeight = 0;
		tileWidth = 0;
		tileHeight = 0;
		picImage = null;
		resPicIndex = null;
		resX = null;
		resY = null;
		resWidth = null;
		resHeight = null;
		resTrans = null;
		resImage = null;
		tileX = null;
		tileY = null;
		tileResIndex = null;
		matrixData = null;
		frontMatrixData = null;
		frontLayerIndex = -1;
		blockX = null;
		blockY = null;
		blockWidth = null;
		blockHeight = null;
		blockType = null;
		imageBytes = null;
		cacheImage = null;
		cacheG = null;
		haveInitCache = false;
	}

	/**
	 * The next paintBackLayers builds the cache again from scratch.
	 */
	public void clearCarmarkCache() {
		cacheImage = null;
		cacheG = null;
		haveInitCache = false;
	}

	/**
	 * Keeps picImage, so painting falls back to drawRegion on whole pictures where they remain.
	 */
	public void clearCutImages() {
		resImage = null;
		imageBytes = null;
		clearCarmarkCache();
	}

	public void clearImages() {
		picImage = null;
		resImage = null;
		imageBytes = null;
		clearCarmarkCache();
	}

	/**
	 * Decodes each entry of imageBytes with Tools.getImageByBytes into picImage, releases the
	 * bytes and then cuts resources as cutImages decides; imageBytes must have been filled by
	 * loadImageBytes for the same picPath.
	 */
	public void createImageByBytes() {
		if (picPath != null) {
			picImage = new Image[picPath.length];
			for (int i = 0; i < picImage.length; i++) {
				picImage[i] = Tools.getImageByBytes(imageBytes[i]);
			}
			imageBytes = null;
			cutImages();
			return;
		}
	}

	/**
	 * Returns the matching blocks (any type when type is 0 or less) flattened into groups of x, y,
	 * w, h, or null when none match; the array grows by four per match, so two matches give length
	 * 8.
	 */
	public short[] getBlockArr(int type) {
		short[] result = (short[]) null;
		for (int index = 0; blockX != null && index < blockX.length; index++) {
			if (type <= 0 || type == blockType[index]) {
				if (result == null) {
					result = new short[4];
				} else {
					short[] grown = new short[result.length + 4];
					System.arraycopy(result, 0, grown, 0, result.length);
					result = grown;
				}
				result[result.length - 4] = blockX[index];
				result[result.length - 3] = blockY[index];
				result[result.length - 2] = blockWidth[index];
				result[result.length - 1] = blockHeight[index];
			}
		}
		return result;
	}

	/**
	 * Like getBlockArr but one five-element row per matching block, the fifth entry being its
	 * type; null when none match.
	 */
	public short[][] getBlockArr2(int type) {
		short[][] result = (short[][]) null;
		for (int index = 0; blockX != null && index < blockX.length; index++) {
			if (type <= 0 || type == blockType[index]) {
				if (result == null) {
					result = new short[1][];
				} else {
					short[][] grown = new short[result.length + 1][];
					System.arraycopy(result, 0, grown, 0, result.length);
					result = grown;
				}
				result[result.length - 1] = new short[5];
				result[result.length - 1][0] = blockX[index];
				result[result.length - 1][1] = blockY[index];
				result[result.length - 1][2] = blockWidth[index];
				result[result.length - 1][3] = blockHeight[index];
				result[result.length - 1][4] = blockType[index];
			}
		}
		return result;
	}

	public short getMapHeight() {
		return mapHeight;
	}

	public short getMapWidth() {
		return mapWidth;
	}

	public String[] getPicFileNames() {
		return picPath;
	}

	/**
	 * Returns a fresh array, so changing it does not move the view.
	 */
	public short[] getViewWindow() {
		return new short[] { viewX, viewY, viewWidth, viewHeight };
	}

	public boolean isUseCarmarkCache() {
		return useCarmarkCache && Config.useCarmarkCache;
	}

	public boolean isUseMatrix() {
		return useMatrix;
	}

	/**
	 * Fetches the raw bytes of every picture from Pool under the directory resolved from dir; a
	 * name found in srcNames is replaced by the dstNames entry at the same position. Pairs with
	 * createImageByBytes when the bytes need editing before decoding.
	 */
	public void loadImageBytes(String[] srcNames, String[] dstNames,
			String dir, int group) {
		if (picPath != null) {
			genRealImgPath(dir);
			imageBytes = new byte[picPath.length][];
			for (int index = 0; index < picPath.length; index++) {
				String fileName = picPath[index];
				if (srcNames != null && dstNames != null) {
					for (int j = 0; srcNames != null
							&& j < srcNames.length; j++) {
						if (srcNames[j].equals(picPath[index])) {
							fileName = dstNames[j];
							break;
						}
					}
				}
				imageBytes[index] = Pool
						.getFileBytesFromPool(new StringBuilder(String
								.valueOf(mapPicPath)).append(fileName)
								.toString(), group);
			}
		}
	}

	/**
	 * Null colours and brightness -1 select the plain pooled-image path with the default picture
	 * directory.
	 */
	public void loadImages() {
		loadImages(null, null, null, null, null, -1, 0);
	}

	public void loadImages(String dir) {
		loadImages(dir, null, null, null, null, -1, 0);
	}

	public void loadImages(String dir, int group) {
		loadImages(dir, null, null, null, null, -1, group);
	}

	/**
	 * Resolves each picture's file name, then loads it from Pool either as an Image or, when
	 * recolouring or a brightness is requested, as bytes edited by ColorTools and decoded, and
	 * finally runs cutImages. With both srcNames and dstNames a matching srcNames entry picks the
	 * dstNames entry at the same position; with only dstNames a non-null entry at the picture's
	 * own index replaces its name.
	 */
	public void loadImages(String dir, String[] srcNames, String[] dstNames,
			int[] fromColors, int[] toColors, int brightness, int group) {
		if (picPath != null) {
			picImage = new Image[picPath.length];
			genRealImgPath(dir);
			for (int index = 0; index < picPath.length; index++) {
				String fileName = picPath[index];
				if (srcNames != null && dstNames != null) {
					for (int j = 0; srcNames != null
							&& j < srcNames.length; j++) {
						if (srcNames[j].equals(picPath[index])) {
							fileName = dstNames[j];
							break;
						}
					}
				} else if (dstNames != null && index < dstNames.length
						&& dstNames[index] != null) {
					fileName = dstNames[index];
				}
				// Brightness below zero means unchanged; fromColors without toColors has no
				// effect.
				if (toColors == null && brightness < 0) {
					picImage[index] = Pool
							.getImageFromPool(new StringBuilder(String
									.valueOf(mapPicPath)).append(fileName)
									.toString(), group);
				} else {
					byte[] fileBytes = Pool
							.getFileBytesFromPool(
									new StringBuilder(String
											.valueOf(mapPicPath))
											.append(fileName).toString(), group);
					if (toColors != null) {
						fileBytes = ColorTools.changePalette(fileBytes,
								fromColors, toColors);
					}
					if (brightness >= 0) {
						fileBytes = ColorTools.changeBright(fileBytes,
								brightness);
					}
					picImage[index] = Tools.getImageByBytes(fileBytes);
				}
			}
			cutImages();
			return;
		}
	}

	/**
	 * Background first so that front layers draw over it.
	 */
	public void paintAllLayers(Graphics graphics, int destX, int destY) {
		paintBackLayers(graphics, destX, destY);
		paintFrontLayers(graphics, destX, destY);
	}

	/**
	 * With the cache on, the first call builds cacheImage, paints the view's tiles into it and
	 * recurses to draw it; later calls only copy from it. With the cache off the view rectangle is
	 * painted straight to graphics.
	 */
	public void paintBackLayers(Graphics graphics, int destX, int destY) {
		if (useCarmarkCache && Config.useCarmarkCache) {
			if (haveInitCache) {
				// the cache wraps around, so it is drawn as four quadrants
				int offX = viewX % cacheWidth;
				int offY = viewY % cacheHeight;
				graphics.drawRegion(cacheImage, offX, offY, cacheWidth - offX,
						cacheHeight - offY, 0, destX, destY, 20);
				graphics.drawRegion(cacheImage, 0, offY, offX, cacheHeight
						- offY, 0, cacheWidth + destX - offX, destY, 20);
				graphics.drawRegion(cacheImage, 0, 0, offX, offY, 0, cacheWidth
						+ destX - offX, cacheHeight + destY - offY, 20);
				graphics.drawRegion(cacheImage, offX, 0, cacheWidth - offX, offY, 0,
						destX, cacheHeight + destY - offY, 20);
			} else {
				// The cache is the view rounded up to whole tiles plus two tiles each way: a
				// 240-pixel view on 16-pixel tiles gives 240 + 0 + 32 = 272 pixels, 17 tiles.
				cacheAddSize = (short) (tileWidth * 2);
				cacheWidth = (short) (viewWidth / tileWidth * tileWidth
						+ (viewWidth % tileWidth != 0 ? tileWidth : (byte) 0) + cacheAddSize);
				cacheHeight = (short) (viewHeight / tileHeight * tileHeight
						+ (viewHeight % tileHeight != 0 ? tileHeight : (byte) 0) + cacheAddSize);
				cacheGridWidth = (short) (cacheWidth / tileWidth);
				cacheGridHeight = (short) (cacheHeight / tileHeight);
				cacheViewX = (short) (viewX / tileWidth * tileWidth);
				cacheViewY = (short) (viewY / tileHeight * tileHeight);
				cacheImage = Image.createImage(cacheWidth, cacheHeight);
				cacheG = cacheImage.getGraphics();
				cacheG.setColor(bgColor);
				cacheG.fillRect(0, 0, cacheWidth, cacheHeight);
				// The view's tile is placed at its modulo position in the cache and the fill is
				// split into up to four rectangles at the wrap lines. Example: startTileX 20 and
				// grid width 17 give cache column 3 and colsToEdge 14, so the next 3 columns wrap
				// to cache column 0.
				int startTileX = viewX / tileWidth;
				int startTileY = viewY / tileHeight;
				int colsToEdge = cacheGridWidth - (startTileX % cacheGridWidth);
				int rowsToEdge = cacheGridHeight - (startTileY % cacheGridHeight);
				paintBackLayersOrg(cacheG, (startTileX % cacheGridWidth) * tileWidth, (startTileY % cacheGridHeight) * tileHeight,
						new short[] { (short) (tileWidth * startTileX), (short) (tileHeight * startTileY), (short) (tileWidth * colsToEdge), (short) (tileHeight * rowsToEdge) });
				if (cacheGridWidth > colsToEdge) {
					paintBackLayersOrg(cacheG, 0, ((startTileY % cacheGridHeight)) * tileHeight, new short[] {
						(short) ((startTileX + colsToEdge) * tileWidth), (short) (tileHeight * startTileY), (short) ((cacheGridWidth - colsToEdge) * tileWidth), (short) (tileHeight * rowsToEdge)
					});
				}
				if (cacheGridHeight > rowsToEdge) {
					paintBackLayersOrg(cacheG, ((startTileX % cacheGridWidth)) * tileWidth, 0, new short[] {
					    (short) (tileWidth * startTileX), (short) ((startTileY + rowsToEdge) * tileHeight), (short) (tileWidth * colsToEdge), (short) ((cacheGridHeight - rowsToEdge) * tileHeight)
					});
				}
				if (cacheGridWidth > colsToEdge && cacheGridHeight > rowsToEdge) {
				    paintBackLayersOrg(cacheG, 0, 0, new short[] {
					(short) ((startTileX + colsToEdge) * tileWidth), (short) ((startTileY + rowsToEdge) * tileHeight), (short) ((cacheGridWidth - colsToEdge) * tileWidth), (short) ((cacheGridHeight - rowsToEdge) * tileHeight)
				    });
				}
				// Set before recursing so the recursive call copies the cache instead of building
				// it again.
				haveInitCache = true;
				paintBackLayers(graphics, destX, destY);
			}
		} else {
			paintBackLayersOrg(graphics, destX, destY, new short[] { viewX,
					viewY, viewWidth, viewHeight });
		}
	}

	/**
	 * Outlines every block with a colour chosen by type 1, type 2 or any other type, drawn at raw
	 * map coordinates without the view offset the layer painters apply.
	 */
	public void paintBlock(Graphics graphics) {
		for (int i = 0; blockX != null && i < blockX.length; i++) {
			if (blockType[i] == 1) {
				graphics.setColor(16711680);
			} else if (blockType[i] == 2) {
				graphics.setColor(255);
			} else {
				graphics.setColor(16711935);
			}
			graphics.drawRect(blockX[i], blockY[i], blockWidth[i],
					blockHeight[i]);
		}
	}

	/**
	 * Paints the front layers for the view at destX, destY: from frontMatrixData when the front
	 * group was converted, otherwise from the sparse lists of layers from frontLayerIndex onward
	 * through paintLayer, and nothing when frontLayerIndex is negative or there are no layers.
	 */
	public void paintFrontLayers(Graphics graphics, int destX, int destY) {
		if (frontMatrixData != null) {
			short viewX = this.viewX;
			short viewRight = (short) (viewWidth + viewX);
			short viewY = this.viewY;
			short viewBottom = (short) (viewHeight + viewY);
			short startTileX = (short) (viewX / tileWidth);
			// End tiles here are inclusive and limited to the last whole-tile column and row,
			// mapWidth / tileWidth - 1 and mapHeight / tileHeight - 1.
			short endTileX = (short) (viewRight / tileWidth);
			short startTileY = (short) (viewY / tileHeight);
			short endTileY = (short) (viewBottom / tileHeight);
			if (startTileX < 0) {
				startTileX = 0;
			}
			if (startTileY < 0) {
				startTileY = 0;
			}
			if (endTileX > mapWidth / tileWidth - 1) {
				endTileX = (short) (mapWidth / tileWidth - 1);
			}
			if (endTileY > mapHeight / tileHeight - 1) {
				endTileY = (short) (mapHeight / tileHeight - 1);
			}
			graphics.translate(destX - viewX, destY - viewY);
			short drawX = (short) (tileWidth * startTileX);
			short startDrawX = drawX;
			short drawY = (short) (tileHeight * startTileY);
			short startDrawY = drawY;
			int count = 0;
			for (int layer = 0; layer < frontMatrixData.length; layer++) {
				for (int tileRow = startTileY; tileRow <= endTileY; tileRow++) {
					for (int tileCol = startTileX; tileCol <= endTileX; tileCol++) {
						short resIndex = (short) (frontMatrixData[layer][tileRow][tileCol] - 1);
						if (resIndex >= 0) {
							if (resImage != null
									&& resImage[resIndex] != null) {
								graphics.drawImage(resImage[resIndex],
										drawX, drawY, 20);
							} else if (picImage != null
									&& picImage[resPicIndex[resIndex]] != null) {
								graphics.drawRegion(
										picImage[resPicIndex[resIndex]],
										resX[resIndex], resY[resIndex],
										resWidth[resIndex], resHeight[resIndex],
										resTrans[resIndex], drawX, drawY, 20);
							}
							count++;
						}
						drawX = (short) (tileWidth + drawX);
					}
					drawY = (short) (tileHeight + drawY);
					drawX = startDrawX;
				}
				drawY = startDrawY;
			}
			graphics.translate(-destX + viewX, -destY + viewY);
			return;
		} else if (tileX != null && frontLayerIndex >= 0) {
			short[] layers = new short[tileX.length - frontLayerIndex];
			for (int i = 0; i < layers.length; i++) {
				layers[i] = (short) (frontLayerIndex + i);
			}
			paintLayer(graphics, layers, destX, destY, new short[] { viewX,
					viewY, viewWidth, viewHeight });
			return;
		} else {
			return;
		}
	}

	/**
	 * Stores filepath, takes the bytes from Pool when Config.cacheMap is set or reads the file
	 * otherwise, resolves the picture directory and parses. Returns false when the bytes are
	 * missing or parsing fails; a picture directory already set on this object is kept.
	 */
	public boolean readFile(String filepath) {
		this.filepath = filepath;
		byte[] fileBytes;
		if (Config.cacheMap) {
			fileBytes = Pool.getFileBytesFromPool(filepath,
					Config.cacheMapGroup);
		} else {
			fileBytes = Tools.getBytesFromFileEx(filepath);
		}
		genRealImgPath(null);
		boolean loaded;
		if (fileBytes != null) {
			loaded = getData(fileBytes);
		} else {
			System.out.println(new StringBuilder(String.valueOf(filepath)).append("文件找不到").toString());
			loaded = false;
		}
		return loaded;
	}

	/**
	 * Works only on uncut pictures (Config.cutMapImg 0). Names match pictures by the part before
	 * the last dot, so a different extension still matches, and every matching picture is
	 * replaced; a path containing '/' is used as given, any other is resolved under mapPicPath.
	 */
	public void replacePic(String[] names, String[] paths) {
		if (Config.cutMapImg == 0 && picImage != null && picPath != null
				&& names != null && paths != null) {
			for (int i = 0; i < names.length; i++) {
				for (int j = 0; j < picPath.length; j++) {
					if (names[i].substring(0, names[i].lastIndexOf(46)).equals(
							picPath[j].substring(0,
									picPath[j].lastIndexOf(46)))) {
						if (paths[i].indexOf(47) >= 0) {
							picImage[j] = Pool.getImageFromPool(paths[i]);
						} else {
							picImage[j] = Pool
									.getImageFromPool(new StringBuilder(String
											.valueOf(mapPicPath)).append(
											paths[i]).toString());
						}
					}
				}
			}
			return;
		}
	}

	/**
	 * Same name matching as the path variant, but the given images are stored directly.
	 */
	public void replacePic(String[] names, Image[] images) {
		if (Config.cutMapImg == 0 && picImage != null && picPath != null
				&& names != null && images != null) {
			for (int i = 0; i < names.length; i++) {
				for (int j = 0; j < picPath.length; j++) {
					if (names[i].substring(0, names[i].lastIndexOf(46)).equals(
							picPath[j].substring(0,
									picPath[j].lastIndexOf(46)))) {
						picImage[j] = images[i];
					}
				}
			}
			return;
		}
	}

	/**
	 * Moves the view and keeps it in the map; the right and bottom limits are applied first, so a
	 * view larger than the map ends at 0. The cache is then updated.
	 */
	public void scroll(int dx, int dy) {
		viewX += dx;
		viewY += dy;
		if (viewX + viewWidth > mapWidth) {
			viewX = (short) (mapWidth - viewWidth);
		}
		if (viewY + viewHeight > mapHeight) {
			viewY = (short) (mapHeight - viewHeight);
		}
		if (viewX < 0) {
			viewX = 0;
		}
		if (viewY < 0) {
			viewY = 0;
		}
		if (useCarmarkCache) {
			updateBuffer();
		}
	}

	/**
	 * Moves the view toward centring on (centerX, centerY), by at most speed pixels per axis per
	 * call, and sets the view size to width and height capped at the map size. A speed of 0 or
	 * less jumps straight to the target. Returns true only on a call where neither axis moved;
	 * with target 100, viewX 90 and speed 4 the calls give 94, 98, 100, then true.
	 */
	public boolean scrollCenterWindow(int width, int height, int centerX,
			int centerY, int speed) {
		// The target is kept inside the map: centerX 40 with width 240 gives -80, raised to 0.
		short targetX = (short) (centerX - width / 2);
		short targetY = (short) (centerY - height / 2);
		if (targetX < 0) {
			targetX = 0;
		} else if (targetX > mapWidth - width) {
			targetX = (short) (mapWidth - width);
			if (targetX < 0) {
				targetX = 0;
			}
		}
		if (targetY < 0) {
			targetY = 0;
		} else if (targetY > mapHeight - height) {
			targetY = (short) (mapHeight - height);
			if (targetY < 0) {
				targetY = 0;
			}
		}
		viewWidth = (short) (width <= mapWidth ? width : mapWidth);
		viewHeight = (short) (height <= mapHeight ? height : mapHeight);
		int reachedX = 0;
		int reachedY = 0;
		if (speed > 0) {
			// Stepping right also stops once the view touches the right edge of the map.
			if (viewX < targetX && viewX < mapWidth - width) {
				viewX += speed;
				if (viewX > targetX) {
					viewX = targetX;
				}
			} else if (viewX > targetX && viewX > 0) {
				viewX -= speed;
				if (viewX < targetX) {
					viewX = targetX;
				}
			} else {
				reachedX = 1;
			}
			if (viewY < targetY && viewY < mapHeight - height) {
				viewY += speed;
				if (viewY > targetY) {
					viewY = targetY;
				}
			} else if (viewY > targetY && viewY > 0) {
				viewY -= speed;
				if (viewY < targetY) {
					viewY = targetY;
				}
			} else {
				reachedY = 1;
			}
		} else {
			viewX = targetX;
			viewY = targetY;
			reachedX = 1;
			reachedY = 1;
		}
		if (useCarmarkCache) {
			updateBuffer();
		}
		return reachedX != 0 && reachedY != 0;
	}

	/**
	 * Enabling needs Config.useCarmarkCache as well; disabling drops the cache image, so a later
	 * enable builds it again.
	 */
	public void setUseCarmarkCache(boolean enabled) {
		if (enabled && Config.useCarmarkCache) {
			useCarmarkCache = true;
		} else {
			useCarmarkCache = false;
			cacheImage = null;
			haveInitCache = false;
		}
	}

	/**
	 * Takes effect on the next readFile only.
	 */
	public void setUseMatrix(boolean useMatrix) {
		this.useMatrix = useMatrix;
	}

	/**
	 * Sets the view and keeps its position in the map, with the low limit applied last so a view
	 * wider or taller than the map sits at 0; width and height are not capped.
	 */
	public void setViewWindow(int x, int y, int width, int height) {
		viewX = (short) x;
		viewY = (short) y;
		viewWidth = (short) width;
		viewHeight = (short) height;
		if (viewX > mapWidth - width) {
			viewX = (short) (mapWidth - width);
		}
		if (viewX < 0) {
			viewX = 0;
		}
		if (viewY > mapHeight - height) {
			viewY = (short) (mapHeight - height);
		}
		if (viewY < 0) {
			viewY = 0;
		}
		if (useCarmarkCache) {
			updateBuffer();
		}
	}

	/**
	 * rect is {x, y, width, height}.
	 */
	public void setViewWindow(short[] rect) {
		setViewWindow(rect[0], rect[1], rect[2], rect[3]);
	}
}
