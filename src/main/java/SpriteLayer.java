/*
 * Keeps one scene's map and sprites: buildings loaded from a binary .dat or a text file, three
 * building layers (floor, scene, ceiling) placed by {buildingIndex, x, y} rows, and three growable
 * sprite arrays (floor, normal, flying), seen through a view window in world coordinates. A load
 * fills table fields, then createBuildingByData turns each sprite path into a Building and drops
 * the path and block tables. Layer visibility switches are derived lazily from finished events and
 * the current phase. Per frame, paint, paintFlyLayer and paintFrontLayer draw y-sorted sprites and
 * buildings shifted by the view origin, and collision queries test x, y, w, h quads against scene
 * buildings and normal sprites.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 内容管理器，地图和精灵管理器，可创建移动的地图
 */

public final class SpriteLayer {
    /**
     * Set by the constructor to the most recently constructed instance, so other code can reach
     * the current layer without holding a reference; constructing a second instance replaces it.
     */
    static SpriteLayer self = null;
    // 地图的大小
    private short mapWidth;
    private short mapHeight;
    // 可视窗口的坐标，左上角
    private short viewX;
    private short viewY;
    // 可视窗口的大小
    private short viewWidth;
    private short viewHeight;
    /**
     * lastFile, laseAvPath and lastImgPath remember the last load so reloadBuildings can read the
     * same file again; lastImgPath is also the directory that .av animations resolve their
     * pictures against.
     */
    private String lastFile;
    private String lastImgPath;
    private String laseAvPath;
    /**
     * spritePath and block only live between a load and createBuildingByData, which nulls both.
     * Entry i of spritePath names the graphic of buildings[i], and block[i] is the short list
     * handed to that Building.
     */
    private String[] spritePath;
    short[][] block;
    /**
     * Each row of spLayer, floorLayer and ceilLayer is {buildingIndex, x, y}: which entry of
     * buildings to draw and its world position. Scene-layer row numbers are also the indices used
     * by isVisibleBuilding and spLayerSwitch.
     */
    public short[][] spLayer;
    private short[][] floorLayer;
    private short[][] ceilLayer;
    /**
     * One flag per row of the matching layer table; null means not yet computed, and
     * updateViewSwitch rebuilds a table only while its flag array is null.
     */
    boolean[] spLayerSwitch;
    boolean[] floorLayerSwitch;
    boolean[] ceilLayerSwitch;
    public Building[] buildings;
    /**
     * Each row is {layerRowIndex, cond1, cond2, ...}: a positive cond requires that event id in
     * finishedEvent, a negative one requires its negated id to be absent, and any failed cond
     * hides that layer row.
     */
    private int[][] scenePreEvent;
    private int[][] floorPreEvent;
    private int[][] ceilPreEvent;
    /**
     * Each row is {layerRowIndex, phase1, phase2, ...}: the layer row is shown only while phase
     * equals one of the listed values.
     */
    private short[][] scenePrePhase;
    private short[][] floorPrePhase;
    private short[][] ceilPrePhase;
    /**
     * Event ids the caller reports as finished, kept by reference; setFinishedEvent also nulls the
     * switch arrays so the next check recomputes them.
     */
    private int[] finishedEvent;
    /**
     * Current phase, compared by updateViewSwitch against the PrePhase rows; setting it does not
     * null the switches, so it only takes effect when they are next rebuilt.
     */
    private int phase;
    // 所有精灵
    public MyLayer[] sprites;
    // 所有地面层精灵
    public MyLayer[] floorSprites;
    // 所有飞行层精灵
    public MyLayer[] flySprites;
    // 队伍角色
    MyLayer[] teamRoles;
    //获取镜像动作时，某个源动作对应余下的动作值，做一一对应
    private static int[] sourceAct = {0, 1, 4, 5};
    /**
     * Paired by index with sourceAct: getMirrorAct returns mirrorAct[i] for act equal to
     * sourceAct[i], so with these defaults 0 and 1 swap, 4 and 5 swap, and any other action is
     * returned unchanged.
     */
    private static int[] mirrorAct = {1, 0, 5, 4};
    public static byte mirrorBlockType = 10;

    /**
     * Registers itself in the static self field; map size and view window stay zero until
     * setMapWidth, setMapHeight and setViewWindow or scrollCenterWindow are called.
     */
    public SpriteLayer() {
        super();
        self = this;
    }

    /**
     * Builds buildings[i] for each spritePath entry: .gf and .png become single-image buildings,
     * .av becomes an animated one, and other or empty entries leave buildings[i] null. Picture
     * names are renamed by lookup (path1[j] equal to the entry gives path2[j]) or, when path1 is
     * null, positionally by path2[i]. One srcColor/dstColor palette swap and a brightness change,
     * skipped when brightness is negative, apply to every picture file; .av files are passed the
     * colours but not the brightness. block needs an entry for every index that gets a building.
     */
    private void createBuildingByData(String[] path1, String[] path2, int[] srcColor, int[] dstColor, int brightness, int cacheGroup) {
        if (spritePath != null && spritePath.length > 0) {
            buildings = new Building[spritePath.length];
            for (int i = 0; spritePath != null && i < spritePath.length; i++) {
                // Null or empty entries leave a null slot in buildings at that index.
                if (spritePath[i] == null || spritePath[i].equals("")) {
                    continue;
                }
                String imgPath = spritePath[i];
                // The extension test is case-insensitive, so A.PNG and a.png both load as images.
                if (spritePath[i].toLowerCase().endsWith(".gf") ||
                        spritePath[i].toLowerCase().endsWith(".png")) {
                    Image img = null;
                    // 是否替换文件名
                    if (path1 != null) {
                        // Lookup rename: the first path1 entry equal to the original name picks
                        // the path2 entry at the same index, so path2 must be at least as long as
                        // path1. With path1 {"a.png"} and path2 {"b.png"}, an entry a.png loads
                        // laseAvPath + b.png.
                        for (int j = 0; path1 != null && j < path1.length; j++) {
                            if (path1[j].equals(spritePath[i])) {
                                imgPath = path2[j];
                                break;
                            }
                        }
                    } else if (path2 != null && i < path2.length && path2[i] != null) {
                        // Positional rename, used only when path1 is null: entry i loads path2[i]
                        // when that slot exists and is non-null.
                        imgPath = path2[i];
                    }
                    // 需要替换颜色或调整亮度时读取文件内容处理
                    if (dstColor != null || brightness >= 0) {
                        // 读文件内容
                        byte[] data = Pool.getFileBytesFromPool(laseAvPath + imgPath, cacheGroup);
                        // When the pool has no bytes, img stays null and the Building below is
                        // still created with it. The palette swap runs before the brightness
                        // change, so brightness applies to the recoloured data.
                        if (data != null) {
                            // 替换背景颜色
                            if (dstColor != null) {
                                data = ColorTools.changePalette(data, srcColor, dstColor);
                            }
                            // 改变背景亮度
                            if (brightness >= 0) {
                                data = ColorTools.changeBright(data, brightness);
                            }
                            // 从文件内容创建Image
                            img = Tools.getImageByBytes(data);
                        }
                    } else {
                        // No recolouring needed, so the decoded image comes straight from the pool
                        // under cacheGroup.
                        img = Pool.getImageFromPool(laseAvPath + imgPath, cacheGroup);
                    }
                    // 创建Building
                    buildings[i] = new Building(img, block[i]);
                } else if (spritePath[i].toLowerCase().endsWith(".av")) {
                    // 根据路径创建动画
                    Animate ani = new Animate();
                    // The .av path itself is not renamed here; path1 and path2 are handed to the
                    // animation together with lastImgPath as its picture directory.
                    ani.readFile(laseAvPath + spritePath[i], lastImgPath, path1, path2, srcColor, dstColor, cacheGroup);
                    // 创建Building
                    buildings[i] = new Building(ani, block[i]);
                }
            }
        }
        // 清空成员变量
        spritePath = null;
        // Both tables are dropped after the build, so building again needs a fresh load, which is
        // what reloadBuildings does.
        block = null;
    }

    /**
     * Same building pass as the other overload, but recolouring is per file: path3 lists picture
     * names, compared after renaming, and srcColor[j]/dstColor[j] is the palette swap for
     * path3[j]. A picture only goes through the byte path when it matches a path3 entry and both
     * colour tables reach index j; otherwise it is loaded plain from the pool, so brightness alone
     * changes nothing for unlisted pictures. For .av files each path3 entry is applied to the
     * animation's own pictures and brightness is not used.
     */
    private void createBuildingByData(String[] path1, String[] path2, String[] path3, int[][] srcColor, int[][] dstColor, int brightness, int cacheGroup) {
        if (spritePath != null && spritePath.length > 0) {
            buildings = new Building[spritePath.length];
            for (int i = 0; spritePath != null && i < spritePath.length; i++) {
                if (spritePath[i] == null || spritePath[i].equals("")) {
                    continue;
                }
                String imgPath = spritePath[i];
                if (spritePath[i].toLowerCase().endsWith(".gf") ||
                        spritePath[i].toLowerCase().endsWith(".png")) {
                    Image img = null;
                    // 是否替换文件名
                    if (path1 != null) {
                        for (int j = 0; path1 != null && j < path1.length; j++) {
                            if (path1[j].equals(spritePath[i])) {
                                imgPath = path2[j];
                                break;
                            }
                        }
                    } else if (path2 != null && i < path2.length && path2[i] != null) {
                        imgPath = path2[i];
                    }
                    // 是否替换背景颜色
                    if (path3 != null && (dstColor != null || brightness >= 0)) {
                        // hasGet becomes true once a matching path3 entry with both colour tables
                        // in range is found; if none is, the image falls back to a plain pool load
                        // below. When several path3 entries match, each re-reads and recolours the
                        // file and the last one wins.
                        boolean hasGet = false;
                        for (int j = 0; path3 != null && j < path3.length; j++) {
                            // 如果背景色需替换
                            if (imgPath.equals(path3[j])) {
                                // Example: path3 {"tree.png"} and imgPath tree.png match at j 0,
                                // so the swap uses srcColor[0] and dstColor[0]; a match whose j
                                // lies past either colour table counts as no match.
                                if (srcColor != null && dstColor != null && j < srcColor.length && j < dstColor.length) {
                                    hasGet = true;
                                    // 读文件内容
                                    byte[] data = Pool.getFileBytesFromPool(laseAvPath + imgPath, cacheGroup);
                                    if (data != null) {
                                        if (dstColor != null) {
                                            data = ColorTools.changePalette(data, srcColor[j], dstColor[j]);
                                        }
                                        // 是否调亮度
                                        if (brightness >= 0) {
                                            data = ColorTools.changeBright(data, brightness);
                                        }
                                        // 从文件内容创建Image
                                        img = Tools.getImageByBytes(data);
                                    }
                                }
                            }
                        }
                        if (!hasGet) {
                            img = Pool.getImageFromPool(laseAvPath + imgPath, cacheGroup);
                        }
                    } else {
                        img = Pool.getImageFromPool(laseAvPath + imgPath, cacheGroup);
                    }
                    // 创建Building
                    buildings[i] = new Building(img, block[i]);
                } else if (spritePath[i].toLowerCase().endsWith(".av")) {
                    // 根据路径创建动画
                    Animate ani = new Animate();
                    // Animated buildings are recoloured through an Av built step by step: read the
                    // .av, point it at lastImgPath, load the picture bytes with the same renaming,
                    // swap palettes for each path3 entry that has colours, then create the images
                    // and give the Av to the Animate. The colour changes sit between loading bytes
                    // and creating images, the same order the still-image branch uses.
                    if (path3 != null && (dstColor != null || brightness >= 0)) {
                        // 记录图片字节
                        Av av = new Av();
                        av.readFile(laseAvPath + spritePath[i]);
                        av.avPicPath = lastImgPath;
                        // 读取图片
                        av.loadImageBytes(path1, path2, cacheGroup);
                        for (int j = 0; j < path3.length; j++) {
                            if (j < srcColor.length && j < dstColor.length) {
                                av.changeImageColor(path3[j], srcColor[j], dstColor[j]);
                            }
                        }
                        // 创建图片
                        av.createImageByBytes();
                        ani.av = av;
                    } else {
                        // No per-file colours: the animation loads its own pictures with the
                        // renaming tables only.
                        ani.readFile(laseAvPath + spritePath[i], lastImgPath, path1, path2, cacheGroup);
                    }
                    // 创建Building
                    buildings[i] = new Building(ani, block[i]);
                }
            }
        }
        // 清空成员变量
        spritePath = null;
        block = null;
    }

    /**
     * Resolves the picture directory into lastImgPath from laseAvPath, so laseAvPath must be set
     * first. Null keeps an existing lastImgPath or else uses the .av file's directory; a leading
     * slash is taken as absolute; anything else is relative to the .av directory. A trailing slash
     * is always ensured. Example: avPath /map/a.av gives /map/ for null, /map/img/ for img and
     * /pic/ for /pic.
     */
    private void genRealImgPath(String imgPath) {
        if (imgPath == null) {
            if (lastImgPath == null) {
                int index = laseAvPath.lastIndexOf('/');
                lastImgPath = laseAvPath.substring(0, index + 1);
            }
        } else {
            // 如果是全路径
            if (imgPath.startsWith("/")) {
                lastImgPath = imgPath;
            } else {
                // *.dat和av同目录
                int index = laseAvPath.lastIndexOf('/');
                lastImgPath = laseAvPath.substring(0, index + 1) + imgPath;
            }
        }
        if (!lastImgPath.endsWith("/")) {
            lastImgPath += "/";
        }
    }

    /**
     * Loads one binary map file into the table fields, in DataInputStream's big-endian order: a
     * short count of UTF sprite paths; a short count of blocks, each a signed byte length then
     * that many shorts; scene, floor and ceiling layers, each a short row count of three-short
     * rows; then scene, floor and ceiling event lists of int values and the same three phase lists
     * of short values, each list a short row count where every row is a short count followed by
     * its values. Any read error prints the trace and returns false.
     */
    private boolean getDataFromDatFile(String fileName, String avPath, String imgPath) {
        // Paths are stored before reading so reloadBuildings can repeat the call, and
        // genRealImgPath needs laseAvPath already set. All tables and switches are then cleared,
        // so no rows from the previous map survive even a failed read; buildings itself is only
        // replaced by createBuildingByData.
        lastFile = fileName;
        laseAvPath = avPath;
        genRealImgPath(imgPath);
        // 初始化
        spritePath = null;
        block = null;
        spLayer = null;
        floorLayer = null;
        ceilLayer = null;
        spLayerSwitch = null;
        floorLayerSwitch = null;
        ceilLayerSwitch = null;
        scenePreEvent = null;
        floorPreEvent = null;
        ceilPreEvent = null;
        scenePrePhase = null;
        floorPrePhase = null;
        ceilPrePhase = null;
        // 读文件内容
        byte[] data = null;
        // Config.cacheMap chooses between taking the file bytes from the pool under
        // Config.cacheMapGroup or reading them directly from the file each time.
        if (Config.cacheMap) {
            data = Pool.getFileBytesFromPool(fileName, Config.cacheMapGroup);
        } else {
            data = Tools.getBytesFromFileEx(fileName);
        }
        if (data == null) {
            return false;
        }
        // 根据byte[]得到输入流
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        // 根据输入流得到数据输入流
        DataInputStream dis = new DataInputStream(bais);
        try {
            // i and j are reused shorts that swap roles between sections: first i is the path
            // count, then j the block count. A negative path or block count makes the array
            // allocation throw, which the catch turns into a false return.
            short i, j;
            // SpritePath
            spritePath = new String[i = dis.readShort()];
            for (j = 0; j < i; j++) {
                spritePath[j] = dis.readUTF();
            }
            // Block
            block = new short[j = dis.readShort()][];
            for (i = 0; i < j; i++) {
                // The per-block length is a signed byte, so a length byte of zero or with its high
                // bit set leaves block[i] null.
                byte byte1 = dis.readByte();
                if (byte1 > 0) {
                    block[i] = new short[byte1];
                    for (byte kk = 0; kk < byte1; kk++) {
                        block[i][kk] = dis.readShort();
                    }
                }
            }
            // 读取SPLayer
            i = dis.readShort();
            // Layer counts of zero or less leave the layer null, which the drawing and collision
            // loops treat as an empty layer.
            if (i > 0) {
                spLayer = new short[i][];
                for (j = 0; j < i; j++) {
                    spLayer[j] = new short[3];
                    for (byte kk = 0; kk < 3; kk++) {
                        spLayer[j][kk] = dis.readShort();
                    }
                }
            }
            // 读取floorLayer
            i = dis.readShort();
            if (i > 0) {
                floorLayer = new short[i][];
                for (j = 0; j < i; j++) {
                    floorLayer[j] = new short[3];
                    for (byte kk = 0; kk < 3; kk++) {
                        floorLayer[j][kk] = dis.readShort();
                    }
                }
            }
            // 读取ceilLayer
            i = dis.readShort();
            if (i > 0) {
                ceilLayer = new short[i][];
                for (j = 0; j < i; j++) {
                    ceilLayer[j] = new short[3];
                    for (byte kk = 0; kk < 3; kk++) {
                        ceilLayer[j][kk] = dis.readShort();
                    }
                }
            }
            // 读scenePreEvent
            i = dis.readShort();
            if (i > 0) {
                scenePreEvent = new int[i][];
                for (j = 0; j < i; j++) {
                    // Each row's values are appended one at a time through Tools.addToIntArr; the
                    // first value is the layer row index and the rest are conditions, as
                    // updateViewSwitch reads them.
                    short num1 = dis.readShort();
                    for (int kk = 0; kk < num1; kk++) {
                        scenePreEvent[j] = Tools.addToIntArr(scenePreEvent[j], dis.readInt());
                    }
                }
            }
            // 读floorPreEvent
            i = dis.readShort();
            if (i > 0) {
                floorPreEvent = new int[i][];
                for (j = 0; j < i; j++) {
                    short num1 = dis.readShort();
                    for (int kk = 0; kk < num1; kk++) {
                        floorPreEvent[j] = Tools.addToIntArr(floorPreEvent[j], dis.readInt());
                    }
                }
            }
            // 读ceilPreEvent
            i = dis.readShort();
            if (i > 0) {
                ceilPreEvent = new int[i][];
                for (j = 0; j < i; j++) {
                    short num1 = dis.readShort();
                    for (int kk = 0; kk < num1; kk++) {
                        ceilPreEvent[j] = Tools.addToIntArr(ceilPreEvent[j], dis.readInt());
                    }
                }
            }
            // 读scenePrePhase
            i = dis.readShort();
            if (i > 0) {
                scenePrePhase = new short[i][];
                for (j = 0; j < i; j++) {
                    // Phase rows are built the same way with short values: the layer row index
                    // first, then the phases in which that row is shown.
                    short num1 = dis.readShort();
                    for (int kk = 0; kk < num1; kk++) {
                        scenePrePhase[j] = Tools.addToShortArr(scenePrePhase[j], dis.readShort());
                    }
                }
            }
            // 读floorPrePhase
            i = dis.readShort();
            if (i > 0) {
                floorPrePhase = new short[i][];
                for (j = 0; j < i; j++) {
                    short num1 = dis.readShort();
                    for (int kk = 0; kk < num1; kk++) {
                        floorPrePhase[j] = Tools.addToShortArr(floorPrePhase[j], dis.readShort());
                    }
                }
            }
            // 读ceilPrePhase
            i = dis.readShort();
            if (i > 0) {
                ceilPrePhase = new short[i][];
                for (j = 0; j < i; j++) {
                    short num1 = dis.readShort();
                    for (int kk = 0; kk < num1; kk++) {
                        ceilPrePhase[j] = Tools.addToShortArr(ceilPrePhase[j], dis.readShort());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Linear search of sourceAct: the first equal entry gives the mirrored action, and an action
     * not listed is its own mirror. With the default tables getMirrorAct(4) is 5 and
     * getMirrorAct(2) is 2. The tables are static, so setMirrorAct changes the result for every
     * instance.
     */
    public static int getMirrorAct(int act) {
        // 对非镜像动作取镜像动作编号
        for (int i = 0; sourceAct != null && i < sourceAct.length; i++) {
            if (sourceAct[i] == act) {
                return mirrorAct[i];
            }
        }
        return act;
    }

    /**
     * 一旦调用，将替换为新的“源动作”和“镜像动作”对应表
     *
     * @param source
     * @param mirror
     */
    public static void setMirrorAct(int[] source, int[] mirror) {
        // The arrays are kept by reference, not copied; mirror must be at least as long as source,
        // or a match near the end of source indexes past mirror and throws.
        sourceAct = source;
        mirrorAct = mirror;
    }

    public static void setMirrorBlockType(int blockType) {
        // Narrowed to byte, so only values from -128 to 127 keep their value.
        mirrorBlockType = (byte) blockType;
    }

    /**
     * 判断场景层/地面层中建筑物是否显示
     */
    private void updateViewSwitch() {
        // 遍历场景层内建筑物
        if (spLayerSwitch == null && spLayer != null) {
            // Scene switches start all visible, and the event rows and phase rows can only turn
            // entries off, so a row stays shown only when it passes both checks.
            spLayerSwitch = new boolean[spLayer.length];
            for (int i = 0; i < spLayerSwitch.length; i++) {
                spLayerSwitch[i] = true;
            }
            // 判断事件场景显示or隐藏
            for (int i = 0; scenePreEvent != null && i < scenePreEvent.length; i++) {
                // Conditions are read from index 1, index 0 being the row to hide. A negative id
                // that is not finished passes via continue; a positive id not finished, or a
                // negative id that is finished, hides the row; a positive finished id falls
                // through as passed, and zero matches no branch. Example: row {3, 5, -7} with
                // finishedEvent {5} keeps row 3 visible, while {5, 7} hides it.
                for (int j = 1; j < scenePreEvent[i].length; j++) {
                    if (scenePreEvent[i][j] < 0 && !Tools.intArrContain(finishedEvent, -scenePreEvent[i][j])) {
                        continue;
                    }
                    if (scenePreEvent[i][j] > 0 && !Tools.intArrContain(finishedEvent, scenePreEvent[i][j])) {
                        spLayerSwitch[scenePreEvent[i][0]] = false;
                        break;
                    }
                    if (scenePreEvent[i][j] < 0 && Tools.intArrContain(finishedEvent, -scenePreEvent[i][j])) {
                        spLayerSwitch[scenePreEvent[i][0]] = false;
                        break;
                    }
                }
            }
            // 判断阶段，关闭的阶段内部所有场景层上面的建筑都要跟着关闭
            for (int i = 0; scenePrePhase != null && i < scenePrePhase.length; i++) {
                // A phase row hides its scene row unless phase appears among its values from index
                // 1. Example: row {2, 1, 3} is shown in phases 1 and 3 and hidden in phase 2.
                boolean onCurrentPhase = false;
                for (int j = 1; j < scenePrePhase[i].length; j++) {
                    if (scenePrePhase[i][j] != phase) {
                        continue;
                    }
                    onCurrentPhase = true;
                    break;
                }
                if (!onCurrentPhase) {
                    spLayerSwitch[(short) scenePrePhase[i][0]] = false;
                }
            }
        }
        // 判断地面层
        if (floorLayerSwitch == null && floorLayer != null) {
            // Floor switches follow the same rules as the scene ones; paint reads floorLayerSwitch
            // directly, so this method has to fill it before the floor loop runs.
            floorLayerSwitch = new boolean[floorLayer.length];
            for (int i = 0; i < floorLayerSwitch.length; i++) {
                floorLayerSwitch[i] = true;
            }
            // 判断事件，事件条件不满足就隐藏
            for (int i = 0; floorPreEvent != null && i < floorPreEvent.length; i++) {
                for (int j = 1; j < floorPreEvent[i].length; j++) {
                    if (floorPreEvent[i][j] < 0 && !Tools.intArrContain(finishedEvent, -floorPreEvent[i][j])) {
                        continue;
                    }
                    if (floorPreEvent[i][j] > 0 && !Tools.intArrContain(finishedEvent, floorPreEvent[i][j])) {
                        floorLayerSwitch[floorPreEvent[i][0]] = false;
                        break;
                    }
                    if (floorPreEvent[i][j] < 0 && Tools.intArrContain(finishedEvent, -floorPreEvent[i][j])) {
                        floorLayerSwitch[floorPreEvent[i][0]] = false;
                        break;
                    }
                }
            }
            // 判断波次，此处没有当前波次，是不显示的
            for (int i = 0; floorPrePhase != null && i < floorPrePhase.length; i++) {
                boolean onCurrentPhase = false;
                for (int j = 1; j < floorPrePhase[i].length; j++) {
                    if (floorPrePhase[i][j] != phase) {
                        continue;
                    }
                    onCurrentPhase = true;
                    break;
                }
                if (!onCurrentPhase) {
                    floorLayerSwitch[(short) floorPrePhase[i][0]] = false;
                }
            }
        }
        // 判断头顶层建筑物是否显示
        if (ceilLayerSwitch == null && ceilLayer != null) {
            // Ceiling switches follow the same rules; paintFrontLayer reads ceilLayerSwitch
            // without calling this method, so paint or isVisibleBuilding has to run first in the
            // frame and after each reset.
            ceilLayerSwitch = new boolean[ceilLayer.length];
            for (int i = 0; i < ceilLayerSwitch.length; i++) {
                ceilLayerSwitch[i] = true;
            }
            for (int i = 0; ceilPreEvent != null && i < ceilPreEvent.length; i++) {
                for (int j = 1; j < ceilPreEvent[i].length; j++) {
                    if (ceilPreEvent[i][j] < 0 && !Tools.intArrContain(finishedEvent, -ceilPreEvent[i][j])) {
                        continue;
                    }
                    if (ceilPreEvent[i][j] > 0 && !Tools.intArrContain(finishedEvent, ceilPreEvent[i][j])) {
                        ceilLayerSwitch[ceilPreEvent[i][0]] = false;
                        break;
                    }
                    if (ceilPreEvent[i][j] < 0 && Tools.intArrContain(finishedEvent, -ceilPreEvent[i][j])) {
                        ceilLayerSwitch[ceilPreEvent[i][0]] = false;
                        break;
                    }
                }
            }
            for (int i = 0; ceilPrePhase != null && i < ceilPrePhase.length; i++) {
                boolean isFinded = false;
                for (int j = 1; j < ceilPrePhase[i].length; j++) {
                    if (ceilPrePhase[i][j] != phase) {
                        continue;
                    }
                    isFinded = true;
                    break;
                }
                if (!isFinded) {
                    ceilLayerSwitch[ceilPrePhase[i][0]] = false;
                }
            }
        }
    }

    /**
     * 判断指定普通层精灵是否在屏幕内
     *
     * @param layerType 层类型
     * @param id        指定ID
     * @return
     */
    public boolean SpriteInScreen(int layerType, int id) {
        // True when any normal-layer sprite with the given layerType and id has its bounding box,
        // the getMaxSize offsets added to its position, overlapping the view window; every match
        // is checked, not only the first.
        boolean result = false;
        for (int i = 0; sprites != null && i < sprites.length; i++) {
            if (sprites[i] == null || sprites[i].layerType != layerType || sprites[i].id != id) {
                continue;
            }
            if (Tools.checkBoxInter(viewX, viewY,
                    viewWidth, viewHeight,
                    sprites[i].getMaxSize()[0] + sprites[i].xPosition,
                    sprites[i].getMaxSize()[1] + sprites[i].yPosition,
                    sprites[i].getMaxSize()[2],
                    sprites[i].getMaxSize()[3])) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Grows the array by one and appends, copying the old entries; the sprite is not checked for
     * null or for already being present, so adding it twice lists it twice. The array is put in y
     * order only when paint, sortSprite or clearDeleted sorts it.
     */
    public void addFloorSprite(MyLayer sprite) {
        if (floorSprites == null) {
            floorSprites = new MyLayer[1];
        } else {
            MyLayer[] sprs = new MyLayer[floorSprites.length + 1];
            System.arraycopy(floorSprites, 0, sprs, 0, floorSprites.length);
            floorSprites = sprs;
        }
        floorSprites[floorSprites.length - 1] = sprite;
    }

    /**
     * 添加一个精灵到飞行层
     *
     * @param sprite
     */
    public void addFlySprite(MyLayer sprite) {
        // Same append-by-copy as addFloorSprite; flySprites is sorted by paintFlyLayer,
        // sortSprite() or clearDeleted.
        if (flySprites == null) {
            flySprites = new MyLayer[1];
        } else {
            MyLayer[] sprs = new MyLayer[flySprites.length + 1];
            System.arraycopy(flySprites, 0, sprs, 0, flySprites.length);
            flySprites = sprs;
        }
        flySprites[flySprites.length - 1] = sprite;
    }

    // 添加一个精灵
    public void addSprite(MyLayer sprite) {
        // Same append-by-copy; the new sprite sits at the end until the next sort, and only
        // sprites in this array take part in checkBlock, getTouchSprite, getSprite and the
        // removeSprite lookups.
        if (sprites == null) {
            sprites = new MyLayer[1];
        } else {
            MyLayer[] sprs = new MyLayer[sprites.length + 1];
            System.arraycopy(sprites, 0, sprs, 0, sprites.length);
            sprites = sprs;
        }
        sprites[sprites.length - 1] = sprite;
    }

    /**
     * 检测：
     * 1、指定区域与动态场景阻挡的碰撞检测
     * 2、指定精灵与动态场景阻挡的碰撞检测
     *
     * @param blk
     * @param sprite
     * @return
     */
    public boolean checkBlock(short[] blk, MyLayer sprite, int actType) {
        // The given sprite goes into the exclusion list, so the sprite pass skips it and it never
        // collides with itself; a null sprite excludes nothing.
        return checkBlock(blk, new MyLayer[]{sprite}, actType);
    }

    /**
     * 检测：
     * 1、指定区域与动态场景阻挡的碰撞检测
     * 2、除已排除掉的精灵层精灵外，其它所有精灵阻挡的碰撞检测
     *
     * @param blk
     * @param excludeSprites 不参与检测的精灵
     * @return
     */
    public boolean checkBlock(short[] blk, MyLayer[] excludeSprites, int actType) {
        // blk and every building or sprite block are packed x, y, w, h quads in world coordinates.
        // Scene buildings come first, using each visible spLayer row's building block at that
        // row's position, and any quad overlap returns true at once. Then every visible normal
        // sprite with checkCollison set, not in excludeSprites by identity and with a non-null
        // getMaxSize, is tested with the whole-array form of Tools.checkBoxInter. Floor and flying
        // sprites and floor or ceiling buildings are not tested.
        if (blk == null) {
            return false;
        }
        // Building与地块的碰撞检测
        for (int i = 0; buildings != null && spLayer != null && i < spLayer.length; i++) {
            // Rows hidden by events or phases and buildings without a size are ignored;
            // isVisibleBuilding also builds the switches when they are null.
            if (spLayer[i] == null || !isVisibleBuilding(i) || buildings[(short) spLayer[i][0]].getSize() == null) {
                continue;
            }
            short[] blk2 = buildings[(short) spLayer[i][0]].getBlock(
                    (short) spLayer[i][1], (short) spLayer[i][2], actType);
            if (blk2 == null) {
                continue;
            }
            // Every quad of blk is paired with every quad of the building block; m + 3 is read, so
            // blk needs a length that is a multiple of four.
            for (int m = 0; m < blk.length; m += 4) {
                for (int n = 0; n < blk2.length; n += 4) {
                    if (Tools.checkBoxInter(blk[m], blk[m + 1], blk[m + 2], blk[m + 3],
                            blk2[n], blk2[n + 1], blk2[n + 2], blk2[n + 3])) {
                        return true;
                    }
                }
            }
        }
        // 兵与兵、兵与地块的碰撞检测
        for (int i = 0; sprites != null && i < sprites.length; i++) {
            if (sprites[i] == null || !sprites[i].visible || !sprites[i].checkCollison) {
                continue;
            }
            boolean hasCheck = true;
            // 指定检测除部分以外的Sprite
            for (int j = 0; excludeSprites != null && j < excludeSprites.length; j++) {
                if (excludeSprites[j] == sprites[i]) {
                    hasCheck = false;
                    break;
                }
            }
            if (!hasCheck || sprites[i].getMaxSize() == null) {
                continue;
            }
            short[] blk2 = sprites[i].getBlock(actType);
            if (blk2 == null) {
                continue;
            }
            if (Tools.checkBoxInter(blk, blk2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前区域和场景动态地块是否碰撞
     *
     * @param blk
     * @return
     */
    public boolean checkBuildingBlock(short[] blk, int actType) {
        // Building-only half of checkBlock: no sprite is tested, so a moving sprite can test
        // scenery without building an exclusion list.
        if (blk == null) {
            return false;
        }
        // Building与地块的碰撞检测
        for (int i = 0; buildings != null && spLayer != null && i < spLayer.length; i++) {
            if (spLayer[i] == null || !isVisibleBuilding(i) || buildings[(short) spLayer[i][0]].getSize() == null) {
                continue;
            }
            short[] block2 = buildings[(short) spLayer[i][0]].getBlock(
                    (short) spLayer[i][1], (short) spLayer[i][2], actType);
            if (block2 == null) {
                continue;
            }
            for (int j = 0; j < blk.length; j += 4) {
                for (int k = 0; k < block2.length; k += 4) {
                    if (Tools.checkBoxInter(blk[j], blk[j + 1], blk[j + 2], blk[j + 3],
                            block2[k], block2[k + 1], block2[k + 2], block2[k + 3])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 清除所有建筑Building
     */
    public void clearBuildings() {
        // Drops all three layer tables and the buildings, so paint then draws only sprites, in one
        // pass since spLayer is null; the sprite arrays are left as they are.
        spLayer = null;
        floorLayer = null;
        ceilLayer = null;
        buildings = null;
    }

    /**
     * 清除被删除的精灵，场景元素
     */
    public void clearDeleted() {
        // Sorting puts null slots last, because sortSprite treats null as y 32767, and the
        // backwards scan cuts the array after the last non-null entry; an array of only nulls
        // becomes null. Example: {A at y 5, null, B at y 2} sorts to {B, A, null} and is trimmed
        // to {B, A}. All three arrays are handled this way on every call, so removing from one
        // layer re-sorts the others too.
        if (floorSprites != null) {
            sortSprite(floorSprites);
            for (int i = floorSprites.length - 1; i >= 0; i--) {
                if (floorSprites[i] != null) {
                    MyLayer[] sprs = new MyLayer[i + 1];
                    System.arraycopy(floorSprites, 0, sprs, 0, sprs.length);
                    floorSprites = sprs;
                    break;
                }
                if (i == 0) {
                    floorSprites = null;
                }
            }
        }
        if (sprites != null) {
            sortSprite(sprites);
            for (int i = sprites.length - 1; i >= 0; i--) {
                if (sprites[i] != null) {
                    MyLayer[] sprs = new MyLayer[i + 1];
                    System.arraycopy(sprites, 0, sprs, 0, sprs.length);
                    sprites = sprs;
                    break;
                }
                if (i == 0) {
                    sprites = null;
                }
            }
        }
        if (flySprites != null) {
            sortSprite(flySprites);
            for (int i = flySprites.length - 1; i >= 0; i--) {
                if (flySprites[i] != null) {
                    MyLayer[] sprs = new MyLayer[i + 1];
                    System.arraycopy(flySprites, 0, sprs, 0, sprs.length);
                    flySprites = sprs;
                    break;
                }
                if (i == 0) {
                    flySprites = null;
                }
            }
        }
    }

    /**
     * 清除所有精灵
     */
    public void clearSprites() {
        sprites = null;
        flySprites = null;
        floorSprites = null;
    }

    /**
     * 清除所有精灵的载入Image
     */
    public void clearSpritesImg() {
        // Type 1 sprites release their animation pictures through av.clearImages and type 0
        // sprites drop roleImg; other types and sprites without an Av are left alone.
        // reloadSpritesImg is the counterpart that brings the pictures back.
        for (int i = 0; sprites != null && i < sprites.length; i++) {
            // 清空动画AV
            if (sprites[i] != null && sprites[i].type == 1) {
                if (sprites[i].ani != null &&
                        sprites[i].ani.av != null) {
                    sprites[i].ani.av.clearImages();
                }
            }
            // 清空单图Image
            else if (sprites[i] != null && sprites[i].type == 0) {
                sprites[i].roleImg = null;
            }
        }
        for (int i = 0; flySprites != null && i < flySprites.length; i++) {
            // 清空动画AV
            if (flySprites[i] != null && flySprites[i].type == 1) {
                if (flySprites[i].ani != null &&
                        flySprites[i].ani.av != null) {
                    flySprites[i].ani.av.clearImages();
                }
            }
            // 清空单图Image
            else if (flySprites[i] != null && flySprites[i].type == 0) {
                flySprites[i].roleImg = null;
            }
        }
        for (int i = 0; floorSprites != null && i < floorSprites.length; i++) {
            // 清空动画AV
            if (floorSprites[i] != null && floorSprites[i].type == 1) {
                if (floorSprites[i].ani != null &&
                        floorSprites[i].ani.av != null) {
                    floorSprites[i].ani.av.clearImages();
                }
            }
            // 清空单图Image
            else if (floorSprites[i] != null && floorSprites[i].type == 0) {
                floorSprites[i].roleImg = null;
            }
        }
    }

    /**
     * 获取指定区域与建筑相交部分的信息
     *
     * @param area 指定区域被检测
     * @return
     */
    public short[] getAreaBlock(short[] area) {
        // Uses action type 0 for the building blocks.
        return getAreaBlock(area, 0);
    }

    /**
     * 获取指定区域与建筑相交部分的信息
     *
     * @param area 指定区域被检测
     * @return
     */
    public short[] getAreaBlock(short[] area, int actType) {
        // For every quad of area and every visible scene building, each building quad that
        // overlaps is appended to the result as x, y, w, h, growing the array four shorts at a
        // time. A building quad touching several area quads is appended once per area quad, and
        // null is returned when nothing overlaps.
        short[] ret = null;
        for (int j = 0; area != null && j < area.length; j += 4) {
            for (int i = 0; spLayer != null && i < spLayer.length; i++) {
                if (spLayer[i] == null || !isVisibleBuilding(i) ||
                        buildings[(short) spLayer[i][0]].getSize() == null) {
                    continue;
                }
                short[] blk = buildings[(short) spLayer[i][0]].getBlock(
                        (short) spLayer[i][1], (short) spLayer[i][2], actType);
                if (blk == null) {
                    continue;
                }
                for (int m = 0; m < blk.length; m += 4) {
                    if (Tools.checkBoxInter(area[j], area[j + 1], area[j + 2], area[j + 3],
                            blk[m], blk[m + 1], blk[m + 2], blk[m + 3])) {
                        if (ret == null) {
                            ret = new short[4];
                        } else {
                            short[] tmp = new short[ret.length + 4];
                            System.arraycopy(ret, 0, tmp, 0, ret.length);
                            ret = tmp;
                        }
                        ret[(short) ret.length - 4] = blk[m];
                        ret[(short) ret.length - 3] = blk[m + 1];
                        ret[(short) ret.length - 2] = blk[m + 2];
                        ret[(short) ret.length - 1] = blk[m + 3];
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 从*.dat文件获取建筑信息
     *
     * @param fileName 文件名称
     * @param avPath   Av动画图片路径
     * @param imgPath  一般图片图片路径
     */
    public void getBuildingFromDatFile(String fileName, String avPath, String imgPath) {
        // 获取文件内容，是否存储到缓存池
        getBuildingFromDatFile(fileName, avPath, imgPath, null, null, null, null, -1, 0);
    }

    /**
     * 从*.dat文件获取建筑信息
     *
     * @param fileName 文件名称
     * @param srcPath  替换前路径
     * @param dstPath  替换后路径
     * @param srcColor 替换前颜色
     * @param dstColor 替换后颜色
     * @param brightness    亮度修改,-1不改
     * @param cacheGroup    缓存池组
     */
    public void getBuildingFromDatFile(String fileName, String avPath, String imgPath, String[] srcPath, String[] dstPath,
                                       int[] srcColor, int[] dstColor, int brightness, int cacheGroup) {
        // 获取文件内容，是否存储到缓存池
        if (getDataFromDatFile(fileName, avPath, imgPath)) {
            // 创建BuildingArr
            createBuildingByData(srcPath, dstPath, srcColor, dstColor, brightness, cacheGroup);
        }
    }

    /**
     * Per-file recolouring variant: fileNames lists pictures and fromColor[j]/toColor[j] is the
     * palette swap for fileNames[j]. When the read fails no building pass runs; the layer tables
     * are already cleared and buildings keeps its earlier contents.
     */
    public void getBuildingFromDatFile(String fileName, String avPath, String imgPath, String[] srcPath, String[] dstPath,
                                       String[] fileNames, int[][] fromColor, int[][] toColor, int brightness, int cacheGroup) {
        // 获取文件内容，是否存储到缓存池
        if (getDataFromDatFile(fileName, avPath, imgPath)) {
            // 创建BuildingArr
            createBuildingByData(srcPath, dstPath, fileNames, fromColor, toColor, brightness, cacheGroup);
        }
    }

    /**
     * 从*.txt文件获取建筑信息
     *
     * @param fileName 文件名
     * @param avPath   动画av文件路径
     * @param imgPath  动画图片路径
     */
    public void getBuildingFromTxtFile(String fileName, String avPath, String imgPath) {
        // Text variant: lastImgPath is set as given, without the directory resolution and trailing
        // slash genRealImgPath gives .dat loads. Each table is parsed from the text between its
        // start marker and end marker, only the scene event and phase tables among the condition
        // lists, and buildings are then built with no renaming, recolouring or brightness change
        // and cache group 0.
        lastFile = fileName;
        laseAvPath = avPath;
        lastImgPath = imgPath;
        // 初始化
        String source = Tools.readUTFFile(fileName);
        // An unreadable file returns before any table is touched.
        if (source == null) {
            return;
        }
        spritePath = Tools.getStrLineArrEx(source, "sprite:", "spriteEnd", "=");
        block = Tools.getShortLineArrEx2(source, "block:", "end", "=");
        spLayer = Tools.getShortLineArrEx2(source, "scene:", "end", "=");
        floorLayer = Tools.getShortLineArrEx2(source, "floor:", "end", "=");
        ceilLayer = Tools.getShortLineArrEx2(source, "ceil:", "end", "=");
        scenePreEvent = Tools.getIntLineArrEx2(source, "scenePreEvent:", "end", null);
        scenePrePhase = Tools.getShortLineArrEx2(source, "scenePrePhase:", "end", null);
        // 创建Building
        createBuildingByData(null, null, null, null, -1, 0);
    }

    public short getMapHeight() {
        return mapHeight;
    }

    public short getMapWidth() {
        return mapWidth;
    }

    /**
     * 获取在当前屏幕内的所有场景block
     *
     * @param mapW
     * @param mapH
     * @param detect
     * @return
     */
    public short[] getScreenBlock(int mapW, int mapH, int detect) {
        // Returns building block quads that overlap the view widened by detect on each side. Left
        // and top are clamped at 0; on the right and bottom, when the widened edge passes mapW or
        // mapH the unwidened view edge is used. Example: viewX 100, viewWidth 240, detect 16 and
        // mapW 1000 give x 84 and w 272; with mapW 350 the right edge stays 340, so w is 256.
        // Blocks use action type 0, and null means none overlap.
        short[] ret = null;
        short x = (short) (viewX - detect > 0 ? viewX - detect : 0);
        short y = (short) (viewY - detect > 0 ? viewY - detect : 0);
        short w = (short) (viewX + viewWidth + detect > mapW ? viewX + viewWidth : viewX + viewWidth + detect);
        short h = (short) (viewY + viewHeight + detect > mapH ? viewY + viewHeight : viewY + viewHeight + detect);
        // w and h held the right and bottom edges until here; subtracting turns them into width
        // and height.
        w -= x;
        h -= y;
        for (int i = 0; spLayer != null && i < spLayer.length; i++) {
            if (spLayer[i] == null || !isVisibleBuilding(i) ||
                    buildings[(short) spLayer[i][0]].getSize() == null) {
                continue;
            }
            short[] blk = buildings[(short) spLayer[i][0]].getBlock(
                    (short) spLayer[i][1], (short) spLayer[i][2], 0);
            if (blk == null) {
                continue;
            }
            for (int j = 0; j < blk.length; j += 4) {
                if (Tools.checkBoxInter(x, y, w, h, blk[j], blk[j + 1], blk[j + 2], blk[j + 3])) {
                    if (ret == null) {
                        ret = new short[4];
                    } else {
                        short[] tmp = new short[ret.length + 4];
                        System.arraycopy(ret, 0, tmp, 0, ret.length);
                        ret = tmp;
                    }
                    ret[(short) ret.length - 4] = blk[j];
                    ret[(short) ret.length - 3] = blk[j + 1];
                    ret[(short) ret.length - 2] = blk[j + 2];
                    ret[(short) ret.length - 1] = blk[j + 3];
                }
            }
        }
        return ret;
    }

    /**
     * 获取指定普通层精灵
     *
     * @param id 指定ID
     * @return
     */
    public MyLayer getSprite(int id) {
        // There is no break, so when several sprites share the id the last one in array order is
        // returned; right after a sort that is the one with the largest y.
        MyLayer ret = null;
        for (int i = 0; sprites != null && i < sprites.length; i++) {
            if (sprites[i] != null && sprites[i].id == id) {
                ret = sprites[i];
            }
        }
        return ret;
    }

    /**
     * 获取指定普通层精灵
     *
     * @param layerType 层类型
     * @param id        指定ID
     * @return
     */
    public MyLayer getSprite(int layerType, int id) {
        // Same last-match rule as getSprite(int), restricted to sprites of the given layerType.
        MyLayer ret = null;
        for (int i = 0; sprites != null && i < sprites.length; i++) {
            if (sprites[i] != null && (sprites[i]).layerType == layerType && sprites[i].id == id) {
                ret = sprites[i];
            }
        }
        return ret;
    }

    /**
     * 获取指定区域与部分精灵之间的相交部分
     *
     * @param area           指定区域被检测
     * @param actType        检测的动作
     * @param excludeSprites 除指定精灵外的其它精灵
     * @return
     */
    public short[] getSpritesBlock(short[] area, int actType, MyLayer[] excludeSprites) {
        // Exclusion uses Tools.objArrContain. With an area, only its first quad, area[0] to
        // area[3], is tested, and each sprite quad that overlaps it is appended four shorts at a
        // time; with a null area every sprite's full block is appended. Visibility and
        // checkCollison are not consulted, unlike checkBlock, and null is returned when nothing is
        // collected.
        short[] ret = null;
        for (int j = 0; sprites != null && j < sprites.length; j++) {
            if (Tools.objArrContain(excludeSprites, sprites[j])) {
                continue;
            }
            short[] blk = sprites[j].getBlock(actType);
            if (blk == null) {
                continue;
            }
            if (area != null) {
                // The bound blk.length - 3 stops before any trailing group of fewer than four
                // values.
                for (int i = 0; i < blk.length - 3; i += 4) {
                    if (Tools.checkBoxInter(area[0], area[1], area[2], area[3],
                            blk[i], blk[i + 1], blk[i + 2], blk[i + 3])) {
                        ret = Tools.addToShortArr(ret, blk[i]);
                        ret = Tools.addToShortArr(ret, blk[i + 1]);
                        ret = Tools.addToShortArr(ret, blk[i + 2]);
                        ret = Tools.addToShortArr(ret, blk[i + 3]);
                    }
                }
            } else {
                ret = Tools.addToShortArr(ret, blk);
            }
        }
        return ret;
    }

    /**
     * 判断指定区域内与精灵的碰撞检测
     *
     * @param area           指定区域被检测
     * @param excludeSprites 除指定精灵外的其它精灵
     * @param actType        角色执行的动作
     * @return
     */
    public MyLayer getTouchSprite(short[] area, MyLayer[] excludeSprites, int actType) {
        // Like the sprite half of checkBlock, but returns the first sprite in array order whose
        // block overlaps any quad of area, or null; buildings are not considered. Right after a
        // sort, the overlapping sprite with the smallest y is the one returned.
        if (area == null) {
            return null;
        }
        // 兵与兵、兵与地块的碰撞检测
        for (int i = 0; sprites != null && i < sprites.length; i++) {
            if (sprites[i] == null || !sprites[i].visible || !sprites[i].checkCollison) {
                continue;
            }
            boolean hasCheck = true;
            // 指定检测除部分以外的Sprite
            for (int j = 0; excludeSprites != null && j < excludeSprites.length; j++) {
                if (excludeSprites[j] == sprites[i]) {
                    hasCheck = false;
                    break;
                }
            }
            if (!hasCheck || sprites[i].getMaxSize() == null) {
                continue;
            }
            short[] blk2 = sprites[i].getBlock(actType);
            if (blk2 == null) {
                continue;
            }
            for (int m = 0; m < area.length; m += 4) {
                for (int n = 0; n < blk2.length; n += 4) {
                    if (Tools.checkBoxInter(area[m], area[m + 1], area[m + 2],
                            area[m + 3], blk2[n], blk2[n + 1],
                            blk2[n + 2], blk2[n + 3])) {
                        return sprites[i];
                    }
                }
            }
        }
        return null;
    }

    /**
     * 根据下标有效性，判断场景动态地块是否显示
     *
     * @param index
     * @return
     */
    public boolean isVisibleBuilding(int index) {
        // index is a row of spLayer, not an index into buildings. The switches are rebuilt here
        // when null, so this can be the first query after setFinishedEvent; with no scene layer
        // every index counts as visible.
        updateViewSwitch();
        return spLayerSwitch != null ? spLayerSwitch[index] : true;
    }

    /**
     * 将指定精灵从地面层移动到逻辑层
     *
     * @param sprite
     */
    public void moveFloorToGroundLayer(MyLayer sprite) {
        // Removes first, then appends; the removal runs clearDeleted, which compacts and re-sorts
        // all three layers. A sprite not found on the floor layer is still added to the normal
        // layer.
        removeFloorSprite(sprite);
        addSprite(sprite);
    }

    /**
     * 将精灵从飞行层移动到逻辑层
     *
     * @param sprite
     */
    public void moveFlyToGroundLayer(MyLayer sprite) {
        removeFlySprite(sprite);
        addSprite(sprite);
    }

    /**
     * 将指定精灵从逻辑层移动到地面层
     *
     * @param sprite
     */
    public void moveGroundToFloorLayer(MyLayer sprite) {
        // Same remove-then-append order; the sprite lands at the end of floorSprites until the
        // next sort.
        removeSprite(sprite);
        addFloorSprite(sprite);
    }

    /**
     * 将精灵从逻辑层移动到飞行层
     *
     * @param sprite
     */
    public void moveGroundToFlyLayer(MyLayer sprite) {
        removeSprite(sprite);
        addFlySprite(sprite);
    }

    public void paint(Graphics g, int offX, int offY) {
        paint(g, offX, offY, null, true);
    }

    /**
     * 绘制地图（带坐标偏移）
     *
     * @param g
     * @param offX
     * @param offY
     */
    public void paint(Graphics g, int offX, int offY, short[] viewPellet, boolean isSkipDead) {
        // Draw order is floor buildings, floor sprites, then normal sprites interleaved with scene
        // buildings by y, all in world coordinates after shifting g by the offset minus the view
        // origin. The switches are built first because the floor loop reads floorLayerSwitch
        // directly, and both sprite arrays are sorted so null slots sit at the end and y order
        // gives the depth. Flying sprites and ceiling buildings are left to paintFlyLayer and
        // paintFrontLayer.
        updateViewSwitch();
        // 按照y坐标值排序精灵层
        sortSprite(sprites);
        // 按照y坐标值排序地面层
        sortSprite(floorSprites);
        // 坐标变换
        g.translate(-viewX + offX, -viewY + offY);
        // 绘制地面的建筑物
        for (int i = 0; floorLayer != null && i < floorLayer.length; i++) {
            // A floor row is drawn only when switched on, its building exists and the building's
            // size box at the row position overlaps the view.
            if (floorLayerSwitch[i] && buildings[(short) floorLayer[i][0]] != null) {
                short[] size = buildings[(short) floorLayer[i][0]].getSize();
                if (size == null ||
                        !Tools.checkBoxInter(viewX, viewY, viewWidth, viewHeight,
                                (short) floorLayer[i][1] + size[0],
                                (short) floorLayer[i][2] + size[1],
                                size[2], size[3])) {
                    continue;
                }
                buildings[(short) floorLayer[i][0]].paint(
                        g, (short) floorLayer[i][1], (short) floorLayer[i][2]);
            }
        }
        // 绘制地面层精灵
        for (int i = 0; floorSprites != null && i < floorSprites.length; i++) {
            if (floorSprites[i] == null || !floorSprites[i].visible) {
                continue;
            }
            // Sprites without a size box are never drawn; the box offsets are added to the
            // sprite's position before culling against the view.
            short[] maxSize = floorSprites[i].getMaxSize();
            if (maxSize != null &&
                    Tools.checkBoxInter(viewX, viewY, viewWidth, viewHeight,
                            floorSprites[i].xPosition + maxSize[0],
                            floorSprites[i].yPosition + maxSize[1],
                            maxSize[2], maxSize[3])) {
                floorSprites[i].paint(g);
            }
        }

        // 绘制普通层精灵、场景精灵
        int spIndex = 0;
        // With no scene layer every visible sprite is drawn in y order; a null slot ends the loop
        // because sorting put all nulls at the end. spIndex is only read when spLayer is non-null,
        // so its value here has no effect.
        if (spLayer == null) { // 全部绘制
            for (int i = 0; sprites != null && i < sprites.length; i++) {
                if (sprites[i] == null) {
                    break;
                }
                if (!sprites[i].visible) {
                    continue;
                }
                short[] maxSize = sprites[i].getMaxSize();
                if (maxSize != null &&
                        Tools.checkBoxInter(viewX, viewY, viewWidth, viewHeight,
                                sprites[i].xPosition + maxSize[0],
                                sprites[i].yPosition + maxSize[1],
                                maxSize[2], maxSize[3])) {
                    sprites[i].paint(g);
                    spIndex = sprites.length;
                }
            }
        } else {
            // spLayer rows are taken to be in ascending y order. This pass draws sprites down to
            // and including the first row's y and leaves spIndex at the first sprite not yet
            // handled; a sprite lower than that row stops the pass.
            short spLay = spLayer[0][2]; // 场景的第一层y坐标
            // 绘制普通层精灵
            for (int i = 0; sprites != null && i < sprites.length; i++) {
                if (sprites[i] == null) {
                    break;
                }
                if (!sprites[i].visible) {
                    spIndex = i + 1;
                    continue;
                }
                short[] maxSize = sprites[i].getMaxSize();
                if (maxSize != null) {
                    if (sprites[i].yPosition > spLay) {
                        break;
                    }
                    if (Tools.checkBoxInter(viewX, viewY, viewWidth, viewHeight,
                            sprites[i].xPosition + maxSize[0],
                            sprites[i].yPosition + maxSize[1],
                            maxSize[2], maxSize[3])) {
                        sprites[i].paint(g);
                    }
                    spIndex = i + 1;
                }
            }
        }
        // 场景层逻辑
        for (int i = 0; spLayer != null && i < spLayer.length; i++) {
            // Before scene building i, sprites whose y lies above the y of row i - 1 and at most
            // the y of row i are drawn, continuing from spIndex. Example: rows at y 100 and 200
            // with sprites at 50, 150 and 250 give 50, building at 100, 150, building at 200, then
            // 250 in the final pass.
            if (i > 0 && i < spLayer.length) {
                // 先画MapSPLayer[i-1][2] < 该精灵的y坐标 <= MapSPLayer[i][2]的人
                for (int j = spIndex; /* 该句中，spIndex值可能被修改 */ sprites != null && j < sprites.length; j++) {
                    if (sprites[j] == null) {
                        break;
                    }
                    if (!sprites[j].visible) {
                        spIndex = j + 1;
                        continue;
                    }
                    short[] maxSize = sprites[j].getMaxSize();
                    // Sprites at or above the previous row's y were handled earlier and are
                    // skipped without advancing spIndex.
                    if (maxSize == null || sprites[j].yPosition <= spLayer[i - 1][2]) {
                        continue;
                    }
                    if (sprites[j].yPosition > spLayer[i][2]) {
                        break;
                    }
                    if (Tools.checkBoxInter(viewX, viewY, viewWidth, viewHeight,
                            sprites[j].xPosition + maxSize[0],
                            sprites[j].yPosition + maxSize[1],
                            maxSize[2], maxSize[3])) {
                        sprites[j].paint(g);
                    }
                    spIndex = j + 1;
                }
            }
            // A hidden row or missing building skips only the building; sprites in its y range
            // have already been drawn above.
            if (!isVisibleBuilding(i) || buildings[(short) spLayer[i][0]] == null) {
                continue;
            }
            short[] size = buildings[(short) spLayer[i][0]].getSize();
            if (size == null ||
                    !Tools.checkBoxInter(viewX, viewY, viewWidth, viewHeight,
                            (short) spLayer[i][1] + size[0],
                            (short) spLayer[i][2] + size[1],
                            size[2], size[3])) {
                continue;
            }
            buildings[(short) spLayer[i][0]].paint(g, (short) spLayer[i][1], (short) spLayer[i][2]);
        }
        if (spLayer != null) {
            // Final pass: every visible sprite lower than the last scene row is drawn, starting
            // from spIndex.
            short spLay = spLayer[spLayer.length - 1][2]; // 场景的最后一层y坐标
            for (int i = spIndex; sprites != null && i < sprites.length; i++) {
                if (sprites[i] == null) {
                    break;
                }
                if (!sprites[i].visible) {
                    continue;
                }
                short[] maxSize = sprites[i].getMaxSize();
                if (maxSize == null || sprites[i].yPosition <= spLay) {
                    continue;
                }
                if (Tools.checkBoxInter(viewX, viewY, viewWidth, viewHeight,
                        sprites[i].xPosition + maxSize[0],
                        sprites[i].yPosition + maxSize[1],
                        maxSize[2], maxSize[3])) {
                    sprites[i].paint(g);
                }
            }
        }
        // 坐标还原
        g.translate(viewX - offX, viewY - offY);
    }

    /**
     * 绘制阻挡区域
     *
     * @param g
     */
    public void paintBlock(Graphics g) {
        // Draws the block areas of visible scene buildings within the view, then the blocks of
        // every visible normal and flying sprite, using whatever translation g already has, since
        // this method does not translate; floor sprites are not drawn.
        for (int i = 0; spLayer != null && i < spLayer.length; i++) {
            if (spLayer[i] == null || !isVisibleBuilding(i) ||
                    buildings[(short) spLayer[i][0]] == null) {
                continue;
            }
            short[] size = buildings[(short) spLayer[i][0]].getSize();
            if (size == null ||
                    !Tools.checkBoxInter(viewX, viewY, viewWidth, viewHeight,
                            (short) spLayer[i][1] + size[0], (short) spLayer[i][2] + size[1],
                            size[2], size[3])) {
                continue;
            }
            buildings[(short) spLayer[i][0]].paintBlock(g,
                    (short) spLayer[i][1], (short) spLayer[i][2]);
        }
        for (int i = 0; sprites != null && i < sprites.length; i++) {
            if (sprites[i] == null || !sprites[i].visible) {
                continue;
            }
            sprites[i].paintBlock(g);
        }
        for (int i = 0; flySprites != null && i < flySprites.length; i++) {
            if (flySprites[i] == null || !flySprites[i].visible) {
                continue;
            }
            flySprites[i].paintBlock(g);
        }
    }

    /**
     * 绘制飞行层（带坐标偏移）
     *
     * @param g
     * @param offX
     * @param offY
     */
    public void paintFlyLayer(Graphics g, int offX, int offY) {
        // 按照y坐标值排序飞行层
        sortSprite(flySprites);
        // 坐标变换
        g.translate(-viewX + offX, -viewY + offY);
        // Sorted first so null slots end the loop and lower sprites draw over higher ones; when
        // called after paint, flying sprites cover everything paint drew.
        for (int i = 0; flySprites != null && i < flySprites.length; i++) {
            if (flySprites[i] == null) {
                break;
            }
            if (!flySprites[i].visible) {
                continue;
            }
            short[] maxSize = flySprites[i].getMaxSize();
            if (maxSize != null &&
                    Tools.checkBoxInter(viewX, viewY, viewWidth, viewHeight,
                            flySprites[i].xPosition + maxSize[0],
                            flySprites[i].yPosition + maxSize[1],
                            maxSize[2], maxSize[3])) {
                flySprites[i].paint(g);
            }
        }
        // 坐标还原
        g.translate(viewX - offX, viewY - offY);
    }

    /**
     * 绘制头顶层建筑物
     *
     * @param g
     * @param offX
     * @param offY
     */
    public void paintFrontLayer(Graphics g, int offX, int offY) {
        // 坐标变换
        g.translate(-viewX + offX, -viewY + offY);
        // 绘制头顶层建筑
        for (int i = 0; ceilLayer != null && i < ceilLayer.length; i++) {
            // ceilLayerSwitch must already be built by updateViewSwitch, through paint or
            // isVisibleBuilding, because this method does not build it.
            if (ceilLayerSwitch[i] && buildings[(short) ceilLayer[i][0]] != null) {
                short[] size = buildings[(short) ceilLayer[i][0]].getSize();
                if (size == null ||
                        !Tools.checkBoxInter(viewX, viewY, viewWidth, viewHeight,
                                (short) ceilLayer[i][1] + size[0],
                                (short) ceilLayer[i][2] + size[1],
                                size[2], size[3])) {
                    continue;
                }
                buildings[(short) ceilLayer[i][0]].paint(
                        g, (short) ceilLayer[i][1], (short) ceilLayer[i][2]);
            }
        }
        // 坐标还原
        g.translate(viewX - offX, viewY - offY);
    }

    /**
     * 播放场景动态动画效果
     */
    public void playAnimate() {
        // Advances every non-null building, whether or not its rows are visible or on screen.
        for (int i = 0; buildings != null && i < buildings.length; i++) {
            if (buildings[i] != null) {
                buildings[i].playAnimate();
            }
        }
    }

    /**
     * 重新加载当前地图信息
     */
    public void reloadBuildings() {
        // Re-reads lastFile as a .dat with the stored paths but with no renaming, recolouring or
        // brightness and cache group 0, whatever options the earlier load used; the read also
        // resets the visibility switches.
        if (lastFile != null) {
            getBuildingFromDatFile(lastFile, laseAvPath, lastImgPath);
        }
    }

    /**
     * 从文件重新载入所有精灵的IMG
     */
    public void reloadSpritesImg() {
        // Type 1 sprites reload their Av pictures and type 0 sprites get roleImg back from
        // imgPath. Normal sprites use Pool.getImageFromPool, and only when imgPath is set, while
        // flying and floor sprites use Pool.getImageByBytesFromPool.
        for (int i = 0; sprites != null && i < sprites.length; i++) {
            // 重载动画AV
            if (sprites[i] != null && sprites[i].type == 1) {
                if (sprites[i].ani != null &&
                        sprites[i].ani.av != null) {
                    sprites[i].ani.av.reloadImages();
                }
            }
            // 重载单图Image
            else if (sprites[i] != null && sprites[i].type == 0) {
                if (sprites[i].imgPath != null) {
                    sprites[i].roleImg = Pool.getImageFromPool(sprites[i].imgPath);
                }
            }
        }
        for (int i = 0; flySprites != null && i < flySprites.length; i++) {
            // 重载动画AV
            if (flySprites[i] != null && flySprites[i].type == 1) {
                if (flySprites[i].ani != null &&
                        flySprites[i].ani.av != null) {
                    flySprites[i].ani.av.reloadImages();
                }
            }
            // 重载单图Image
            else if (flySprites[i] != null && flySprites[i].type == 0) {
                flySprites[i].roleImg = Pool.getImageByBytesFromPool(flySprites[i].imgPath);
            }
        }
        for (int i = 0; floorSprites != null && i < floorSprites.length; i++) {
            // 重载动画AV
            if (floorSprites[i] != null && floorSprites[i].type == 1) {
                if (floorSprites[i].ani != null &&
                        floorSprites[i].ani.av != null) {
                    floorSprites[i].ani.av.reloadImages();
                }
            }
            // 重载单图Image
            else if (floorSprites[i] != null && floorSprites[i].type == 0) {
                floorSprites[i].roleImg = Pool.getImageByBytesFromPool(floorSprites[i].imgPath);
            }
        }
    }

    /**
     * Clears the first identical entry, then clearDeleted compacts and re-sorts all layers; a
     * sprite not present changes no entry but still triggers the sort.
     */
    public void removeFloorSprite(MyLayer sprite) {
        if (sprite == null || floorSprites == null) {
            return;
        }
        int index = -1;
        for (int i = 0; floorSprites != null && i < floorSprites.length; i++) {
            if (floorSprites[i] == sprite) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            floorSprites[index] = null;
        }
        // 清除被删除的精灵
        clearDeleted();
    }

    /**
     * 将指定飞行层精灵删除
     *
     * @param sprite
     */
    public void removeFlySprite(MyLayer sprite) {
        if (sprite == null || flySprites == null) {
            return;
        }
        // 查找指定的精灵，将其删除
        int index = -1;
        for (int i = 0; flySprites != null && i < flySprites.length; i++) {
            if (flySprites[i] == sprite) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            flySprites[index] = null;
        }
        // 清除被删除的精灵
        clearDeleted();
    }

    /**
     * 将指定普通层精灵删除
     *
     * @param id 指定ID
     * @return
     */
    public void removeSprite(int id) {
        // Nulls every normal sprite with this id, not just the first, then compacts once.
        if (sprites != null) {
            for (int i = 0; sprites != null && i < sprites.length; i++) {
                if (sprites != null && sprites[i] != null &&
                        sprites[i].id == id) {
                    sprites[i] = null;
                }
            }
            // 清除被删除的精灵
            clearDeleted();
        }
    }

    /**
     * 将指定普通层精灵删除
     *
     * @param layerType 层类型
     * @param id        指定ID
     * @return
     */
    public void removeSprite(int layerType, int id) {
        // Removes only the first sprite matching both layerType and id; others with the same pair
        // stay.
        if (sprites != null) {
            // 查找指定的精灵，将其删除
            int index = -1;
            for (int i = 0; sprites != null && i < sprites.length; i++) {
                if (sprites[i] == null ||
                        sprites[i].layerType != layerType) {
                    continue;
                }
                if (sprites[i].id == id) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                sprites[index] = null;
            }
            // 清除被删除的精灵
            clearDeleted();
        }
    }

    /**
     * 将指定精灵删除
     *
     * @param sprite 指定精灵
     */
    public void removeSprite(MyLayer sprite) {
        // Matches by identity and clears only the first occurrence before compacting.
        if (sprite == null || sprites == null) {
            return;
        }
        // 查找指定的精灵，将其删除
        int index = -1;
        for (int i = 0; sprites != null && i < sprites.length; i++) {
            if (sprites[i] == sprite) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            sprites[index] = null;
        }
        // 清除被删除的精灵
        clearDeleted();
    }

    /**
     * 滚动. 所有精灵跟着滚动
     *
     * @param dx
     * @param dy
     */
    public void scroll(int dx, int dy) {
        // The compound assignment narrows the sum back to short. The view is then clamped to the
        // map, left and top at 0, right and bottom at the map size. Example: mapWidth 1000,
        // viewWidth 240, viewX 700 and dx 100 give 800, clamped to 760.
        viewX += dx;
        viewY += dy;
        // 限制视窗左上角坐标不能小于0
        if (viewX < 0) {
            viewX = 0;
        }
        if (viewY < 0) {
            viewY = 0;
        }
        // 限制视窗坐标不能大于地图边缘
        if (viewX + viewWidth > mapWidth) {
            viewX = (short) (mapWidth - viewWidth);
        }
        if (viewY + viewHeight > mapHeight) {
            viewY = (short) (mapHeight - viewHeight);
        }
    }

    /**
     * 根据指定的坐标自动计算出窗口左上角要移动的坐标
     *
     * @param windowW 可视区域宽
     * @param windowH 可视区域高
     * @param x       指定坐标的x
     * @param y       指定的坐标的y
     * @param step    移动步长，<= 0立即移动,>0移动的长度
     * @return true:移动到窗口位置
     */
    public boolean scrollCenterWindow(int windowW, int windowH, int x, int y, int step) {
        // Target top-left that puts (x, y) at the window centre, clamped to 0 and to the map size
        // minus the window, and back to 0 when the map is smaller than the window. Example:
        // windowW 240, mapWidth 1000 and x 900 give 780, clamped to 760.
        short toX = (short) (x - windowW / 2);
        short toY = (short) (y - windowH / 2);
        if (toX < 0) {
            toX = 0;
        } else if (toX > mapWidth - windowW) {
            toX = (short) (mapWidth - windowW);
            if (toX < 0) {
                toX = 0;
            }
        }
        if (toY < 0) {
            toY = 0;
        } else if (toY > mapHeight - windowH) {
            toY = (short) (mapHeight - windowH);
            if (toY < 0) {
                toY = 0;
            }
        }
        // The stored view size is capped at the map size, so culling in paint never uses a window
        // larger than the map.
        viewWidth = (short) (windowW <= mapWidth ? windowW : mapWidth);
        viewHeight = (short) (windowH <= mapHeight ? windowH : mapHeight);
        int xDone = 0;// 标志x轴移动结束
        int yDone = 0;// 标志y轴移动结束
        // With a positive step each axis moves up to step toward its target without overshooting.
        // An axis counts as done only when a call starts on the target or at the map edge, so the
        // call that arrives returns false and the next one returns true. Example: viewX 0, target
        // 20, step 8 gives 8, 16, 20, then true on the fourth call if y is already done.
        if (step > 0) {
            if (viewX < toX) {
                if (viewX < mapWidth - windowW) {
                    viewX += step;
                    if (viewX > toX) {
                        viewX = toX;
                    }
                } else {
                    xDone = 1;
                }
            } else if (viewX > toX) {
                if (viewX > 0) {
                    viewX -= step;
                    if (viewX < toX) {
                        viewX = toX;
                    }
                } else {
                    xDone = 1;
                }
            } else {
                xDone = 1;
            }
            if (viewY < toY) {
                if (viewY < mapHeight - windowH) {
                    viewY += step;
                    if (viewY > toY) {
                        viewY = toY;
                    }
                } else {
                    yDone = 1;
                }
            } else if (viewY > toY) {
                if (viewY > 0) {
                    viewY -= step;
                    if (viewY < toY) {
                        viewY = toY;
                    }
                } else {
                    yDone = 1;
                }
            } else {
                yDone = 1;
            }
        } else {
            // A step of zero or less jumps straight to the target and reports both axes done.
            viewX = toX;
            viewY = toY;
            xDone = 1;
            yDone = 1;
        }
        return (xDone != 0) && (yDone != 0);
    }

    /**
     * 设置当前战斗波次
     *
     * @param curPhase
     */
    public void setCurrentPhase(int curPhase) {
        // Only stored; the phase rows are re-evaluated when the switches are next rebuilt, after
        // setFinishedEvent or a reload.
        phase = curPhase;
    }

    /**
     * 设置已完成的事件，并重置各层显示开关
     *
     * @param hasFinished
     */
    public void setFinishedEvent(int[] hasFinished) {
        // The array is kept by reference, so later changes to its contents are seen only when the
        // switches are next rebuilt.
        finishedEvent = hasFinished;
        spLayerSwitch = null;
        floorLayerSwitch = null;
        ceilLayerSwitch = null;
    }

    /**
     * 设置地图的高度
     *
     * @param mapH
     */
    public void setMapHeight(short mapH) {
        this.mapHeight = mapH;
    }

    /**
     * 设置地图的宽度
     *
     * @param mapW
     */
    public void setMapWidth(short mapW) {
        this.mapWidth = mapW;
    }

    public void setTeamRoles(MyLayer[] roles) {
        teamRoles = roles;
    }

    /**
     * 设置显示窗口
     *
     * @param x      显示窗口左上角：X坐标
     * @param y      显示窗口左上角：y坐标
     * @param width  显示窗口的宽度
     * @param height 显示窗口的高度
     */
    public void setViewWindow(int x, int y, int width, int height) {
        // Values are narrowed to short without clamping; scroll and scrollCenterWindow are the
        // calls that keep the view inside the map.
        viewX = (short) x;
        viewY = (short) y;
        viewWidth = (short) width;
        viewHeight = (short) height;
    }

    /**
     * 按照Y坐标值从小到大排序各图层的精灵，使得Y坐标大的精灵可以覆盖Y坐标小的精灵
     */
    public void sortSprite() {
        sortSprite(sprites);
        sortSprite(flySprites);
        sortSprite(floorSprites);
    }

    /**
     * 按y升序排序，空元素排在最后
     *
     * @param sprites
     */
    public void sortSprite(MyLayer[] sprites) {
        sortSprite(sprites, 0);
    }

    /**
     * 按y坐标排序（希尔排序），空元素视为最大y值
     *
     * @param sprites
     * @param type    0:按y升序排序，其它:按y降序排序
     */
    public void sortSprite(MyLayer[] sprites, int type) {
        // Shell sort with gaps len/2, len/4 and so on down to 1, each pass an insertion sort over
        // elements one gap apart. A null slot sorts as y 32767, so ascending order puts nulls last
        // and descending order puts them first. Sprites with equal y are not guaranteed to keep
        // their relative order.
        if (sprites == null) {
            return;
        }
        int len = sprites.length;
        for (int k, i = len / 2; i != 0; i /= 2) {
            for (int j = i; j < len; j++) {
                // The element at j is held in sprite and yTmp while larger entries one gap apart
                // shift up; it is written back at k + i, and a null slot stays null.
                MyLayer sprite = null;
                short yTmp;
                if (sprites[j] == null) {
                    yTmp = 32767;
                } else {
                    sprite = sprites[j];
                    yTmp = sprites[j].yPosition;
                }
                k = j - i;
                short ypre;
                if (sprites[k] == null) {
                    ypre = 32767;
                } else {
                    ypre = sprites[k].yPosition;
                }
                // Example, ascending, with y values {30, 10, null, 20}: gap 2 changes nothing, and
                // gap 1 moves 10 ahead of 30, then slides 20 past null and 30, giving {10, 20, 30,
                // null}.
                if (type == 0) {
                    // y升序排序
                    while (yTmp < ypre && k >= 0 && k < len) {
                        sprites[k + i] = sprites[k];
                        k -= i;
                        if (k >= 0 && k < len) {
                            if (sprites[k] == null) {
                                ypre = 32767;
                            } else {
                                ypre = sprites[k].yPosition;
                            }
                        } else {
                            break;
                        }
                    }
                } else {
                    // y降序排序
                    while (yTmp > ypre && k >= 0 && k < len) {
                        sprites[k + i] = sprites[k];
                        k -= i;
                        if (k >= 0 && k < len) {
                            if (sprites[k] == null) {
                                ypre = 32767;
                            } else {
                                ypre = sprites[k].yPosition;
                            }
                        } else {
                            break;
                        }
                    }
                }
                sprites[k + i] = sprite;
            }
        }
    }
}
