/*
 * Keeps a growable array of items and draws them as a window of rows by columns cells that follows
 * the selected index. One of three constructors picks the layout: icon plus name in one column, an
 * icon grid, or a name-only list. Items are added by growing the array one slot at a time. The
 * navigation methods only move selectedIndex, and paint then moves curFirstRow so that the
 * selected row is visible. The selected cell is drawn through the shared ScrollString marquee,
 * which scrolls long names, and itemAction resets that marquee and st whenever the selection
 * changes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollPan {

    // 存放显示内容的数组
    public ScrollPanItem[] panItems;
    // 左上角坐标
    public short x;
    public short y;
    // 宽和高
    public short width;
    public short height;
    // 一个图标的宽度、长度
    public byte iconSize;
    // 显示的类型
    private byte showType;
    // 换行行间距：下面加空
    public byte rowSpace;
    // 滚行时，加上间距的高度
    public short totalLineSize;
    public short totalRowSize;
    // 列之间的间距 : 右边加空
    public byte lineSpace;

    // 横向显示个数
    public byte lines;
    // 竖向显示行数
    public byte rows;
    // 当前第一项显示的行数
    public short curFirstRow;
    // 选择的项索引
    public short selectedIndex;

    /**
     * Offsets for the scroll bar: X is added to its left edge and YH extends it at both the top
     * and the bottom. X is set only by the grid constructor with a scroll bar; YH is set there and
     * by setShowListBg.
     */
    private short scrollBaroffX;
    private short scrollBaroffYH;
    public boolean showScrollbar;
    public boolean showListBg;
    private boolean showSelect;
    /**
     * One-shot flag read by noData(): constructors and clearData set it, and noData() clears it
     * after reporting an empty list.
     */
    private boolean noData;

    /**
     * Values for showType, which picks the branch taken in drawSelectedItem and
     * drawNoSelectedItem.
     */
    private static final byte onlyName = 1;
    private static final byte onlyImg = 2;
    private static final byte imgAndName = 3;

    // 滚动效果
    private ScrollString sStr;

    /**
     * Values for selectType, read by drawSelectedItem; Select_None matches no branch there, so
     * only the item itself is drawn.
     */
    public static final byte Select_None = 0;
    public static final byte Select_Rect = 1;
    public static final byte Select_BgBar = 2;
    public static final byte Select_Light = 3;
    public static final byte Select_Fill = 4;
    public byte selectType;

    /**
     * Values for bgType, read by paint; Bg_None matches neither colour branch, so cells get no
     * backdrop.
     */
    public static final byte Bg_None = 0;
    public static final byte Bg_Blue = 1;
    public static final byte Bg_Red = 2;
    public byte bgType;

    // 整屏滚动
    private boolean isAllScroll;

    /**
     * Display data for one entry. clipW, clipH and clipIndex pick one frame of a strip image for
     * Tools.drawClipImg, and amount and id are returned by the selected-item getters. id stays 0
     * unless setItemID is called.
     */
    final class ScrollPanItem {

        int id;
        String name;
        short num;
        int color;
        Image img;
        int clipW;
        int clipH;
        int clipIndex;
        int amount;

        /**
         * Text-only item: img stays null and clipW and clipH stay 0, so in icon-and-name mode the
         * text starts only 4 px from the cell edge.
         */
        public ScrollPanItem(String name, int num, int color) {
            this.name = name;
            this.num = (short) num;
            this.color = color;
        }

        /**
         * Uses the whole image as a single frame, so img must not be null because its size is read
         * here.
         */
        public ScrollPanItem(String name, Image img, int num, int color) {
            this.name = name;
            this.img = img;
            this.clipW = img.getWidth();
            this.clipH = img.getHeight();
            this.clipIndex = 0;
            this.num = (short) num;
            this.amount = 1;
            this.color = color;
        }

        public ScrollPanItem(String name, Image img, int clipW, int clipH,
                int clipIndex, int num, int amount, int color) {
            this.name = name;
            this.img = img;
            this.clipW = clipW;
            this.clipH = clipH;
            this.clipIndex = clipIndex;
            this.num = (short) num;
            this.amount = amount;
            this.color = color;
        }

        /**
         * img[0] selects an icon set through MyTools and img[1] is a 1-based frame number stored
         * 0-based, so {set, 3} draws frame 2. A null array leaves the item without an image.
         */
        public ScrollPanItem(String name, byte[] img, int num, int amount,
                int color) {
            this.name = name;
            this.num = (short) num;
            this.amount = amount;
            this.color = color;
            if (img != null) {
                this.img = MyTools.getIconImg(img[0]);
                this.clipIndex = img[1] - 1;
                this.clipW = MyTools.getIconClipWH(img[0])[0];
                this.clipH = MyTools.getIconClipWH(img[0])[1];
                this.clipIndex = (byte) (img[1] - 1);
            }
        }

        private void setItemID(int id) {
            this.id = id;
        }
    }

    /**
     * Icon-and-name list in one column. The row pitch is the larger of the font row height and the
     * icon size, plus rowSpace. rows counts the whole rows that fit, and rowSpace is added to
     * height because the last row needs no gap below it. For example, with iconSize 24 and a font
     * row under 24, rowSpace is 12 and the pitch is 36, so a height of 150 gives (12 + 150) / 36 =
     * 4 rows. Icon sizes other than 16 and 24 leave rowSpace at 0.
     */
    public ScrollPan(int x, int y, int width, int height, int imgType) {
        this.x = (short) x;
        this.y = (short) y;
        this.width = (short) width;
        this.height = (short) height;
        this.iconSize = (byte) imgType;
        this.showType = imgAndName;
        if (iconSize == 16) {
            rowSpace = 5;
        } else if (iconSize == 24) {
            rowSpace = 12;
        }
        totalLineSize = (short) width;
        if (Tools.FONT_ROW_SPACE > imgType) {
            totalRowSize = (short) (Tools.FONT_ROW_SPACE + this.rowSpace);
        } else {
            totalRowSize = (short) (this.rowSpace + imgType);
        }
        lines = 1;
        rows = (byte) ((this.rowSpace + height) / totalRowSize);
        curFirstRow = 0;
        selectedIndex = 0;
        this.showScrollbar = true;
        this.showSelect = true;

        this.noData = true;

        this.bgType = Bg_Blue;
        this.selectType = Select_Rect;
        sStr = new ScrollString();
    }

    /**
     * Icon grid in which the size follows from the counts. For example, 3 rows, 4 lines, space 6
     * and iconSize 24 give width 4*24 + 3*6 = 114 and height 3*24 + 2*6 = 84. sStr is not created
     * here; the image-only drawing branches do not use it, and itemAction checks it for null.
     */
    public ScrollPan(int x, int y, int rows, int lines, int space, int iconSize,
            boolean showScrollBar) {

        this.x = (short) x;
        this.y = (short) y;
        this.width = (short) (lines * iconSize + (lines - 1) * space);
        this.height = (short) (rows * iconSize + (rows - 1) * space);

        this.lineSpace = (byte) space;
        this.rowSpace = (byte) space;

        this.iconSize = (byte) iconSize;
        this.showType = onlyImg;
        totalLineSize = (short) (this.lineSpace + iconSize);
        totalRowSize = (short) (this.rowSpace + iconSize);
        this.lines = (byte) lines;
        this.rows = (byte) rows;
        curFirstRow = 0;
        selectedIndex = 0;

        this.showSelect = true;

        this.noData = true;

        this.bgType = Bg_Blue;

        // Asking for a scroll bar also turns on the list background and frame selection; without a
        // scroll bar the whole cell is framed instead.
        if (showScrollBar) {
            this.showScrollbar = true;
            scrollBaroffX = 21;
            scrollBaroffYH = 6;
            showListBg = true;
            this.selectType = Select_Rect;
        } else {
            this.showScrollbar = false;
            this.selectType = Select_Fill;
        }

    }

    public boolean isCenter;

    /**
     * Name-only list with a row pitch of font row height plus rowSpace. Selection is shown by
     * highlighted text (Select_Light) rather than a frame, and bgType keeps its default of
     * Bg_None.
     */
    public ScrollPan(int x, int y, int width, int height, int rowSpace,
            boolean isCenter) {
        this.x = (short) x;
        this.y = (short) y;
        this.width = (short) width;
        this.height = (short) height;
        this.isCenter = isCenter;
        this.showType = onlyName;
        this.rowSpace = (byte) rowSpace;
        totalLineSize = (short) width;
        totalRowSize = (short) (Tools.FONT_ROW_SPACE + this.rowSpace);
        lines = 1;
        rows = (byte) ((this.rowSpace + height) / totalRowSize);
        curFirstRow = 0;
        selectedIndex = 0;
        this.showScrollbar = true;
        this.showSelect = true;
        this.noData = true;
        this.selectType = Select_Light;
        sStr = new ScrollString();
    }

    /**
     * Each add reallocates the array one slot longer and copies the old entries, so a new item
     * always goes at the end.
     */
    public void addItem(String name, int num, int color) {
        if (panItems == null) {
            panItems = new ScrollPanItem[1];
        } else {
            ScrollPanItem[] temp = new ScrollPanItem[panItems.length + 1];
            System.arraycopy(panItems, 0, temp, 0, panItems.length);
            panItems = temp;
        }
        panItems[panItems.length - 1] = new ScrollPanItem(name, num, color);
    }

    public void addItem(String name, Image img, int num, int color) {
        if (panItems == null) {
            panItems = new ScrollPanItem[1];
        } else {
            ScrollPanItem[] temp = new ScrollPanItem[panItems.length + 1];
            System.arraycopy(panItems, 0, temp, 0, panItems.length);
            panItems = temp;
        }
        panItems[panItems.length - 1] = new ScrollPanItem(name, img, num, color);
    }

    public void addItem(String name, Image img, int clipW, int clipH,
            int clipIndex, int num, int amount, int color) {
        if (panItems == null) {
            panItems = new ScrollPanItem[1];
        } else {
            ScrollPanItem[] temp = new ScrollPanItem[panItems.length + 1];
            System.arraycopy(panItems, 0, temp, 0, panItems.length);
            panItems = temp;
        }
        panItems[panItems.length - 1] = new ScrollPanItem(name, img, clipW,
                clipH, clipIndex, num, amount, color);
    }

    public void addItem(String name, byte[] img, int num, int amount, int color) {
        // A negative id means setItemID is skipped, so the item keeps id 0.
        addItem(name, img, num, amount, color, -1);
    }

    public void addItem(String name, byte[] img, int num, int amount,
            int color, int nId) {
        if (panItems == null) {
            panItems = new ScrollPanItem[1];
        } else {
            ScrollPanItem[] temp = new ScrollPanItem[panItems.length + 1];
            System.arraycopy(panItems, 0, temp, 0, panItems.length);
            panItems = temp;
        }
        panItems[panItems.length - 1] = new ScrollPanItem(name, img, num,
                amount, color);
        if (nId >= 0) {
            panItems[panItems.length - 1].setItemID(nId);
        }
    }

    /**
     * Each name becomes a text-only item with num 0; a null array adds nothing.
     */
    public void addNameItemArr(String[] names, int color) {
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                addItem(names[i], 0, color);
            }
        }
    }

    /**
     * Adds placeholder entries with no name and no image, and with num and amount of -1.
     */
    public void addNullImgItem(int num, int color) {
        for (int i = 0; i < num; i++) {
            addItem(null, null, -1, -1, color);
        }
    }

    /**
     * Three-layer panel: a dark outer outline, a light outline 1 px inside it, and a fill 2 px
     * inside.
     */
    private void draw2RectFill(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x5C4327);
        MyTools.drawRoundRect(g, x, y, w, h);

        g.setColor(0xDEB87D);
        MyTools.drawRoundRect(g, x + 1, y + 1, w - 2, h - 2);

        g.setColor(0x867757);
        MyTools.fillRoundRect(g, x + 2, y + 2, w - 4, h - 4);
    }

    /**
     * Fills an iconSize square and then draws three rings 1, 2 and 3 px outside it.
     */
    private void drawItemBg(Graphics g, int x, int y, int bgCorol,
            int border1Color, int border2Color) {
        g.setColor(bgCorol);
        g.fillRect(x, y, iconSize, iconSize);

        g.setColor(border1Color);
        MyTools.drawRect(g, x - 1, y - 1, iconSize + 2, iconSize + 2);

        g.setColor(border2Color);
        MyTools.drawRoundRect(g, x - 2, y - 2, iconSize + 4, iconSize + 4);

        g.setColor(0x320100);
        MyTools.drawRoundRect(g, x - 3, y - 3, iconSize + 6, iconSize + 6);
    }

    private void drawNoSelectedItem(Graphics g, ScrollPanItem item, int px,
            int py) {
        if (showType == onlyName) {
            if (isCenter) {
                // Centres the text on the cell width without its trailing lineSpace.
                int x = px + (totalLineSize - lineSpace) / 2;
                g.setColor(item.color);
                g.drawString(item.name, x, py, g.HCENTER | g.TOP);
            } else {
                // Saves the clip, narrows it to the list width minus the scroll bar and 3 px so
                // long names are cut off, then restores it so later drawing is not clipped.
                int bX = g.getClipX();
                int bY = g.getClipY();
                int bW = g.getClipWidth();
                int bH = g.getClipHeight();
                int w = width - MyTools.scrollBarW;
                g.setClip(px, g.getClipY(), w - 3, g.getClipHeight());

                g.setColor(item.color);
                g.drawString(item.name, px, py, g.LEFT | g.TOP);
                g.setClip(bX, bY, bW, bH);
            }
        } else if (showType == onlyImg) {
            if (item.img != null) {
                Tools.drawClipImg(g, item.img, item.clipW, item.clipH,
                        item.clipIndex, px, py, Graphics.TOP | Graphics.LEFT, 0);
            }
        } else if (showType == imgAndName) {
            if (item.img != null) {
                Tools.drawClipImg(g, item.img, item.clipW, item.clipH,
                        item.clipIndex, px, py, Graphics.TOP | Graphics.LEFT, 0);
            }
            int bX = g.getClipX();
            int bY = g.getClipY();
            int bW = g.getClipWidth();
            int bH = g.getClipHeight();
            // Text starts 4 px to the right of the icon. The space left for it removes the icon
            // width, 8 px of margins and the scroll bar.
            int tX = px + item.clipW + 4;
            int tW = width - item.clipW - 8 - MyTools.scrollBarW;
            g.setClip(tX, g.getClipY(), tW - 3, g.getClipHeight());
            g.setColor(item.color);
            // Centres the text vertically on the icon: a 24 px icon with a 16 px font row moves
            // the text down 4 px.
            g.drawString(item.name, tX, py + (item.clipH - Tools.FONT_ROW_SPACE) / 2,
                    Graphics.LEFT | Graphics.TOP);
            g.setClip(bX, bY, bW, bH);
            DebugCenter.deBugRect(g, tX, py, tW, Tools.FONT_ROW_SPACE);
        }
    }

    /**
     * Draws the frame chosen by selectType, unless the whole-screen scroll mode is set.
     * Select_Light draws no frame; it only switches the name to the shadowed highlight colours.
     */
    private void drawSelectedItem(Graphics g, ScrollPanItem item, int px,
            int py) {
        boolean isLight = false;
        if (!isAllScroll) {
            if (selectType == Select_Rect) {
                MyTools.drawSelectedFrame(g, px, py, iconSize, iconSize);
            } else if (selectType == Select_BgBar) {
                // The bar is moved down by the same amount as the text so the two stay aligned; an
                // item without an image has clipH 0 and no offset.
                MyTools.fillRoundRectForTran(g, px, py
                        + (item.clipH > 0 ? (item.clipH - Tools.FONT_ROW_SPACE)
                        / 2 : 0), //文字和图标的居中
                        totalLineSize - lineSpace, totalRowSize - rowSpace,
                        0x977D4B, 0x50);
            } else if (selectType == Select_Light) {
                isLight = true;
            } else if (selectType == Select_Fill) {
                MyTools.drawSelectedFrame(g, px, py,
                        totalLineSize - lineSpace, totalRowSize - rowSpace);
            }
        }

        if (showType == onlyName) {
            if (isCenter) {
                int x = px + (totalLineSize - lineSpace) / 2;
                if (isLight) {
                    Tools.drawFontWithShadow(g, item.name, x, py,
                            0xFFE25C, 0xEE7217, Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.setColor(item.color);
                    g.drawString(item.name, x, py, g.HCENTER | g.TOP);
                }
            } else {
                // Left-aligned names go through the marquee so that long names scroll. setLight
                // must come before paint because paint reads the flag.
                sStr.setLight(isLight);
                sStr.paint(g, item.name, item.color, px, py,
                        width - MyTools.scrollBarW - 3, Graphics.LEFT | Graphics.TOP);
            }
        } else if (showType == onlyImg) {
            if (item.img != null) {
                Tools.drawClipImg(g, item.img, item.clipW, item.clipH,
                        item.clipIndex, px, py, Graphics.TOP | Graphics.LEFT, 0);
            }
        } else if (showType == imgAndName) {
            if (item.img != null) {
                Tools.drawClipImg(g, item.img, item.clipW, item.clipH,
                        item.clipIndex, px, py, Graphics.TOP | Graphics.LEFT, 0);
            }
            // Uses the same text geometry as drawNoSelectedItem, so the text does not jump when
            // the selection moves onto an item.
            int tX = px + item.clipW + 4;
            int tW = width - item.clipW - 8 - MyTools.scrollBarW;
            sStr.paint(g, item.name, item.color, tX,
                    py + (item.clipH - Tools.FONT_ROW_SPACE) / 2, tW - 3,
                    Graphics.LEFT | Graphics.TOP);
            DebugCenter.deBugRect(g, tX, py, tW, Tools.FONT_ROW_SPACE);
        }
    }

    /**
     * Resets the one-shot noData flag so that the next noData() call reports again. selectedIndex
     * is left as it is, and initIndex can bring it back into range.
     */
    public void clearData() {
        panItems = null;
        curFirstRow = 0;
        this.noData = true;
        if (st != null) {
            st.clearData();
        }
    }

    /**
     * Shifts the later items down one place and then shrinks the array; removing the only item
     * sets it to null. selectedIndex is not adjusted.
     */
    public void delItem(int index) {
        if (panItems != null) {
            for (int i = index; i < panItems.length - 1; i++) {
                panItems[i] = panItems[i + 1];
            }
            if (panItems.length > 1) {
                ScrollPanItem[] temp = new ScrollPanItem[panItems.length - 1];
                System.arraycopy(panItems, 0, temp, 0, temp.length);
                panItems = temp;
            } else {
                panItems = null;
            }
        }
    }

    /**
     * Moves down a whole row when the array has an item there. Otherwise it steps forward one item
     * to reach the partial last row, and at the last item it wraps to 0 only if canRun is set.
     * With 10 items and 4 lines: index 5 goes to 9, index 7 goes to 8, and index 9 wraps.
     */
    public void downItem(boolean canRun) {
        if (panItems != null) {
            if (selectedIndex < panItems.length - lines) {
                selectedIndex += lines;
            } else if (selectedIndex + 1 <= panItems.length - 1) {
                selectedIndex++;
            } else if (canRun) {
                selectedIndex = 0;
            }
        }
    }

    /**
     * Column times pitch. The Y getter uses curFirstRow, which paint updates, so both give the
     * position from the last paint.
     */
    public short getCurItemX() {
        return (short) (x + selectedIndex % lines * totalLineSize);
    }

    public short getCurItemY() {
        return (short) (y + (selectedIndex / lines - curFirstRow) * totalRowSize);
    }

    public short getPanHeight() {
        // Adds the 6 px that the list background panel extends below the items.
        return showListBg ? (short) (height + 6) : height;
    }

    /**
     * Each selected-item getter returns a default (0, -1 or null) when the index is negative, past
     * the end, or the list is empty.
     */
    public int getSelectedItemCount() {
        if (selectedIndex >= 0 && panItems != null
                && selectedIndex < panItems.length) {
            return panItems[selectedIndex].amount;
        }
        return 0;
    }

    public int getSelectedItemId() {
        if (selectedIndex >= 0 && panItems != null
                && selectedIndex < panItems.length) {
            return panItems[selectedIndex].id;
        }
        return -1;
    }

    public String getSelectedItemName() {
        if (selectedIndex >= 0 && panItems != null
                && selectedIndex < panItems.length) {
            return panItems[selectedIndex].name;
        }
        return null;
    }

    public short getSelectedItemNum() {
        if (selectedIndex >= 0 && panItems != null
                && selectedIndex < panItems.length) {
            return panItems[selectedIndex].num;
        }
        return 0;
    }

    public int getSize() {
        return panItems != null ? panItems.length : 0;
    }

    public boolean haveItem() {
        // Only the first item's num is checked.
        if (getSize() > 0 && panItems[0].num > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clamps selectedIndex into 0 to size-1 and turns a negative index into 0; an empty list gives
     * -1.
     */
    public void initIndex() {
        if (getSize() > 0) {
            if (selectedIndex >= 0) {
                if (selectedIndex > getSize() - 1) {
                    selectedIndex = (short) (getSize() - 1);
                }
            } else {
                selectedIndex = 0;
            }
        } else {
            selectedIndex = -1;
        }
    }

    public void initIndexToZero() {
        if (getSize() > 0) {
            selectedIndex = 0;
        } else {
            selectedIndex = -1;
        }
    }

    public void itemAction(int keyState, boolean onOff) {
        // Comparing the old and new index restarts the marquee and clears st only when the
        // selection actually moved.
        short oldSelect = selectedIndex;
        // 按键状态：2 左，5 右，1 上，6 下
        if (keyState == 2) {
            leftItem(onOff);
        } else if (keyState == 5) {
            rightItem(onOff);
        } else if (keyState == 1) {
            upItem(onOff);
        } else if (keyState == 6) {
            downItem(onOff);
        }

        if (oldSelect != selectedIndex) {
            if (sStr != null) {
                sStr.reSet();
            }
            if (st != null) {
                st.clearData();
            }
        }
    }

    /**
     * Steps back one item, which in a grid can cross to the end of the row above; at 0 it wraps to
     * the last item only if canRun is set.
     */
    public void leftItem(boolean canRun) {
        if (panItems != null) {
            if (selectedIndex > 0) {
                selectedIndex--;
            } else if (canRun) {
                selectedIndex = (short) (panItems.length - 1);
            }
        }
    }

    /**
     * Returns true only on the first call made while the list is empty after construction or
     * clearData; later calls return false until clearData runs again.
     */
    public boolean noData() {
        if (panItems == null && this.noData) {
            this.noData = false;
            return true;
        }
        return false;
    }

    public void paint(Graphics g) {
        if (getSize() > 0) {
            if (showListBg) {
                draw2RectFill(g, x - 8, y - 6, width + 16, height + 12);
            }
            // Scrolls up so that the selected row becomes the first row shown.
            if (selectedIndex / lines < curFirstRow) {
                curFirstRow = (short) (selectedIndex / lines);
            }
            // Scrolls down so that the selected row becomes the last row shown. For example, with
            // 4 rows, 1 line and index 5, curFirstRow becomes 5 - 4 + 1 = 2.
            if (selectedIndex / lines > curFirstRow + rows - 1) {
                curFirstRow = (short) (selectedIndex / lines - rows + 1);
            }
            // Walks only the visible window, from curFirstRow*lines up to rows*lines items later,
            // stopping early at the end of the array.
            for (int i = curFirstRow * lines;
                    panItems != null
                    && i < panItems.length
                    && i < curFirstRow * lines + rows * lines; i++) {
                int px = x + totalLineSize * (i % lines);
                int py = y + (i - curFirstRow * lines) / lines * totalRowSize;

                if (bgType == Bg_Blue) {
                    drawItemBg(g, px, py, 0x7B9D7D, 0x2D4E2E, 0xFF8300);
                } else if (bgType == Bg_Red) {
                    drawItemBg(g, px, py, 0x864516, 0x4C2E00, 0xFFBC77);
                }
                // Parsed as (showSelect and selected) or isAllScroll.
                if (showSelect && selectedIndex == i || isAllScroll) {
                    drawSelectedItem(g, panItems[i], px, py);
                } else {
                    drawNoSelectedItem(g, panItems[i], px, py);
                }
            }
            if (showScrollbar && panItems != null) {
                // Total rows, rounded up: 10 items with 4 lines make 3 rows.
                int selectRows = panItems.length / lines;
                if (panItems.length % lines != 0) {
                    selectRows++;
                }
                if (selectRows > rows) {
                    // The bar length is the visible share in percent, and the start position is
                    // curFirstRow as a percentage of the maximum scroll. For example, 4 visible
                    // rows out of 10 give 40, and curFirstRow 3 of a maximum of 6 gives 50.
                    byte scrollbarLength = selectRows > rows ? (byte) (rows
                            * 100 / selectRows) : 100;

                    byte scrollbarBeginPos = selectRows - rows != 0 ? (byte) (curFirstRow
                            * 100 / (selectRows - rows)) : 0;
                    // The bar covers the visible rows without the last rowSpace and is extended by
                    // the vertical offset at both ends.
                    MyTools.drawScrollBar(g, x + width + scrollBaroffX
                            - MyTools.scrollBarW, y - scrollBaroffYH,
                            rows * totalRowSize - rowSpace + scrollBaroffYH * 2,
                            scrollbarLength, scrollbarBeginPos);
                }
            }
        }
        // The debug rectangle is drawn even when the list is empty.
        DebugCenter.deBugRect(g, x, y, width, height);
    }

    public void rightItem(boolean canRun) {
        if (panItems != null) {
            if (selectedIndex < panItems.length - 1) {
                selectedIndex++;
            } else if (canRun) {
                selectedIndex = 0;
            }
        }
    }

    public void setAllScroll() {
        this.isAllScroll = true;
    }

    public void setBgRect(int bgType) {
        this.bgType = (byte) bgType;
    }

    public void setSelectState(boolean isSelect) {
        // st is cleared only when the flag actually changes.
        if (showSelect != isSelect) {
            showSelect = isSelect;
            if (st != null) {
                st.clearData();
            }
        }
    }

    public void setSelectType(int selectType) {
        this.selectType = (byte) selectType;
    }

    public void setShowListBg(boolean showListBg) {
        this.showListBg = showListBg;
        if (this.showListBg) {
            // The 6 px offset matches the margin that the list background adds around the items.
            scrollBaroffYH = 6;
        } else {
            scrollBaroffYH = 0;
        }
    }

    /**
     * Moves up a whole row when possible, otherwise steps back one item; at 0 it wraps to the last
     * item only if canRun is set.
     */
    public void upItem(boolean canRun) {
        if (panItems != null) {
            if (selectedIndex >= lines) {
                selectedIndex -= lines;
            } else if (selectedIndex > 0) {
                selectedIndex--;
            } else if (canRun) {
                selectedIndex = (short) (panItems.length - 1);
            }
        }
    }
    /**
     * Cleared whenever the selection, the selection state or the data changes; it is not drawn
     * here.
     */
    public ScrollText st;
}
