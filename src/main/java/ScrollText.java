/*
 * Keeps a list of rows and paints those that fall inside a clipped view box, shifted vertically by
 * a scroll offset. Each row is two entries at the same index: its content (a String, short array
 * or Image) in vcStuff, and an int array in vcData whose first element is the row kind and whose
 * last element is the row height. The add methods append rows and sum their heights into maxInfoH.
 * paint draws the background, the rows, then a scroll bar, an auto-scroll step or a chat marker,
 * depending on drawType. Key handlers and setBottom only set a distance, speed and direction;
 * textMove, run on each paint, applies them to offInfoY.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollText
{
    /**
     * Leaves the view at zero size, so setAll, or setPos and setSize, must run before text is
     * added: wrapping uses viewW, and addStrClip adds nothing while viewW <= 0.
     */
    public ScrollText(int space, byte drawType, byte bgType)
    {
        totalRow = 0;
        vcData = new Vector();
        vcStuff = new Vector();
        this.space = (byte)space;
        viewX = 0;
        viewY = 0;
        viewW = 0;
        viewH = 0;
        this.drawType = drawType;
        this.bgType = bgType;
    }

    public ScrollText(int x, int y, int w, int h, byte drawType)
    {
        totalRow = 0;
        vcData = new Vector();
        vcStuff = new Vector();
        infoPanX = x;
        infoPanY = y;
        infoPanW = w;
        infoPanH = h;
        space = 5;
        viewX = x + 4 + space;
        // Geometry leaves a title band and a border inside the panel. With FONT_ROW_SPACE 16 and
        // space 5: viewX = x + 9, viewY = y + 29, viewW = w - 18, viewH = h - 37.
        viewY = y + (Tools.FONT_ROW_SPACE + 5 + 3) + space;
        viewW = w - 8 - space * 2;
        viewH = h - (Tools.FONT_ROW_SPACE + 5 + 6) - space * 2;
        this.drawType = drawType;
        // paint draws the page scroll bar at viewX + viewW, so its width is taken off the text
        // area here.
        if(drawType == Type_Page)
            viewW -= MyTools.scrollBarW;
        bgType = Bg_InfoPan;
    }

    /**
     * Insets the view by space on every side: x 10, w 100, space 5 gives viewX 15 and viewW 90.
     * The Bg_FillRect background adds the margin back.
     */
    public ScrollText(int x, int y, int w, int h, int space, byte drawType, byte bgType)
    {
        totalRow = 0;
        vcData = new Vector();
        vcStuff = new Vector();
        this.space = (byte)space;
        viewX = x + this.space;
        viewY = y + this.space;
        viewW = w - this.space * 2;
        viewH = h - this.space * 2;
        this.drawType = drawType;
        this.bgType = bgType;
    }

    /**
     * Appends to both vectors together so they stay index-aligned, and adds the row height (the
     * last element of rowData) to maxInfoH. A null text adds nothing.
     */
    private void addStringBase(String text, int rowData[])
    {
        if(text != null)
        {
            if(vcStuff != null)
                vcStuff.addElement(text);
            if(vcData != null)
                vcData.addElement(rowData);
            maxInfoH += rowData[rowData.length - 1];
            totalRow++;
        }
    }

    /**
     * The clip is a full-width band viewH tall at viewY. Rows shift by offInfoY, which is 0 or
     * negative, only when the content is taller than the view.
     */
    private void basePaint(Graphics g)
    {
        DebugCenter.deBugRect(g, viewX, viewY, viewW, viewH);
        // Applies this frame's scroll step before drawing, so the offset used below is already
        // updated.
        textMove();
        g.setClip(0, viewY, SceneCanvas.self.width, viewH);
        if(maxInfoH > viewH)
            g.translate(0, offInfoY);
        int rowY = 0;
        for(int j = 0; j < vcData.size(); j++)
        {
            int rowData[] = (int[])vcData.elementAt(j);
            // A row is drawn only when it lies within one FONT_ROW_SPACE of the view on either
            // side, so rows cut by an edge still appear. In chat mode every row is drawn as a
            // shadowed string, with rowData[1] and rowData[2] as its extra arguments, whatever its
            // kind.
            if(offInfoY + rowY + Tools.FONT_ROW_SPACE >= 0 && viewH - (offInfoY + rowY - Tools.FONT_ROW_SPACE) >= 0)
                if(drawType == Type_Chat)
                    MyTools.drawShadowString(g, (String)vcStuff.elementAt(j), viewX, viewY + rowY, rowData[1], rowData[2]);
                else
                if(rowData[0] == Item_String)
                {
                    g.setColor(rowData[2]);
                    // A 5-element text row carries its own x in rowData[3]. A 4-element row takes x
                    // from its anchor: 20 (TOP|LEFT) draws at viewX, 17 (TOP|HCENTER) at the
                    // view's centre, and any other anchor draws nothing.
                    if(rowData.length == 5)
                        g.drawString((String)vcStuff.elementAt(j), rowData[3], viewY + rowY, rowData[1]);
                    else
                    if(rowData.length == 4)
                        if(rowData[1] == 20)
                            g.drawString((String)vcStuff.elementAt(j), viewX, viewY + rowY, rowData[1]);
                        else
                        if(rowData[1] == 17)
                            g.drawString((String)vcStuff.elementAt(j), viewX + viewW / 2, viewY + rowY, rowData[1]);
                } else
                if(rowData[0] == Item_Change)
                    MyTools.drawNextLvChange(g, rowData[1], rowData[2], viewX, viewY + rowY, viewW, (short[])vcStuff.elementAt(j), null, rowData[3], rowData[4] == 1);
                else
                if(rowData[0] == Item_Font)
                {
                    // Same scheme for kind 3: 6 elements carry x in rowData[4], and 5 elements
                    // choose x from anchor rowData[3].
                    if(rowData.length == 6)
                        Tools.drawFontWithShadow(g, (String)vcStuff.elementAt(j), rowData[4], viewY + rowY, rowData[1], rowData[2], rowData[3]);
                    else
                    if(rowData.length == 5)
                        if(rowData[3] == 17)
                            Tools.drawFontWithShadow(g, (String)vcStuff.elementAt(j), viewX + viewW / 2, viewY + rowY, rowData[1], rowData[2], rowData[3]);
                        else
                        if(rowData[3] == 20)
                            Tools.drawFontWithShadow(g, (String)vcStuff.elementAt(j), viewX, viewY + rowY, rowData[1], rowData[2], rowData[3]);
                } else
                if(rowData[0] == Item_Icon)
                    Tools.drawClipImg(g, (Image)vcStuff.elementAt(j), rowData[1], rowData[2], rowData[3], viewX, viewY + (Tools.FONT_ROW_SPACE - rowData[2]) / 2 + rowY, rowData[4], 0);
            rowY += rowData[rowData.length - 1];
        }

        // Undoes the shift under the same condition, then sets the clip to the whole canvas rather
        // than to any clip set before the call.
        if(maxInfoH > viewH)
            g.translate(0, -offInfoY);
        g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
    }

    /**
     * The public overloads pass null for the other argument, so only one title is held at a time;
     * paint prefers str.
     */
    private void setInfoObj(String str, short arr[])
    {
        this.str = str;
        this.arr = arr;
    }

    /**
     * moveDir true raises offInfoY toward 0, showing earlier rows. false lowers it toward
     * -(maxInfoH - viewH), where the last row meets the view bottom. Each call moves speed pixels
     * and spends speed from moveValue: moveValue 50 at speed 3 takes 17 calls and moves 51 pixels.
     * Reaching either end zeroes moveValue at once.
     */
    private void textMove()
    {
        if(moveValue > 0)
        {
            if(moveDir)
            {
                offInfoY += speed;
                if(offInfoY > 0)
                {
                    offInfoY = 0;
                    moveValue = 0;
                    return;
                }
            } else
            {
                offInfoY -= speed;
                if(offInfoY < -(maxInfoH - viewH))
                {
                    offInfoY = -(maxInfoH - viewH);
                    moveValue = 0;
                    return;
                }
            }
            moveValue -= speed;
            moveValue = moveValue > 0 ? moveValue : 0;
        }
    }

    /**
     * The row height is the font height (fontLibSize + 2 when the font library image is loaded,
     * otherwise FONT_ROW_SPACE), raised to the chaImg height when that is taller. basePaint passes
     * elements 1 to 4 to MyTools.drawNextLvChange, with 1 meaning up.
     */
    public void addChange(short arr[], int curLevel, int nextLevel, int curNumAmount, boolean up)
    {
        byte height = (byte)Tools.FONT_ROW_SPACE;
        if(MyTools.fontLibImg != null)
            height = (byte)(MyTools.fontLibSize + 2);
        if(MyTools.chaImg != null && height < MyTools.chaImg.getHeight())
            height = (byte)MyTools.chaImg.getHeight();
        if(vcStuff != null)
            vcStuff.addElement(arr);
        if(vcData != null)
            vcData.addElement(new int[] {
                Item_Change, curLevel, nextLevel, curNumAmount, up ? 1 : 0, height
            });
        maxInfoH += height;
        totalRow++;
    }

    public void addDouble(String text, int fontColor, int shadowColor, int anchor)
    {
        addStringBase(text, new int[] {
            Item_Font, fontColor, shadowColor, anchor, Tools.FONT_ROW_SPACE
        });
    }

    /**
     * The explicit x comes before the anchor here, hence the swapped order in the array.
     */
    public void addDouble(String text, int fontColor, int shadowColor, int x, int anchor)
    {
        addStringBase(text, new int[] {
            Item_Font, fontColor, shadowColor, anchor, x, Tools.FONT_ROW_SPACE
        });
    }

    /**
     * icon[0] selects the icon and icon[1] is a 1-based frame, stored 0-based. The text starts
     * icon width + 2 right of viewX, and the row is as tall as the larger of icon and font.
     * Example: a 12x20 icon with FONT_ROW_SPACE 16 gives text at viewX + 14 and height 20.
     */
    public void addDoubleIcon(byte icon[], int anchor, String text, int fontColor, int shadowColor)
    {
        Image image = MyTools.getIconImg(icon[0]);
        byte iconWH[] = MyTools.getIconClipWH(icon[0]);
        if(vcStuff != null)
            vcStuff.addElement(image);
        // the icon row adds no height of its own; the text row after it carries the height
        if(vcData != null)
            vcData.addElement(new int[] {
                Item_Icon, iconWH[0], iconWH[1], icon[1] - 1, anchor, 0
            });
        // x is taken from viewX now, so a later setPos does not move this text.
        addStringBase(text, new int[] {
            Item_Font, fontColor, shadowColor, anchor, viewX + (iconWH[0] + 2), Tools.FONT_ROW_SPACE <= iconWH[1] ? iconWH[1] : Tools.FONT_ROW_SPACE
        });
    }

    /**
     * Each string is wrapped to viewW on its own, so every element starts a new row; a null array
     * adds nothing.
     */
    public void addStrArr(String texts[], int anchor, int color)
    {
        for(byte i = 0; texts != null && i < texts.length; i++)
        {
            String lines[] = Tools.splitStringByWidth(texts[i], viewW);
            for(byte j = 0; j < lines.length; j++)
                addStringBase(lines[j], new int[] {
                    Item_String, anchor, color, Tools.FONT_ROW_SPACE
                });

        }

    }

    /**
     * Nothing is added for null or empty text, a null separator or a view width of 0 or less.
     * Otherwise each piece that Tools.splitStr returns becomes one text row.
     */
    public void addStrClip(String text, String separator, int anchor, int color)
    {
        if(text == null || text.equals("") || separator == null || viewW <= 0)
            return;
        String lines[] = Tools.splitStr(text, separator, viewW);
        for(byte i = 0; i < lines.length; i++)
            addStringBase(lines[i], new int[] {
                Item_String, anchor, color, Tools.FONT_ROW_SPACE
            });

    }

    /**
     * Adds one text row per wrapped line; null or empty text, or a null split result, adds
     * nothing.
     */
    public void addString(String text, int anchor, int color)
    {
        if(text == null || text.equals(""))
            return;
        String lines[] = Tools.splitStringByWidth(text, viewW);
        for(byte i = 0; lines != null && i < lines.length; i++)
            addStringBase(lines[i], new int[] {
                Item_String, anchor, color, Tools.FONT_ROW_SPACE
            });

    }

    /**
     * Works like addDoubleIcon, but the text is a plain coloured string row of 5 elements.
     * basePaint therefore draws it at the stored x, viewX + icon width + 2.
     */
    public void addStringIcon(byte icon[], int anchor, String text, int color)
    {
        Image image = MyTools.getIconImg(icon[0]);
        byte iconWH[] = MyTools.getIconClipWH(icon[0]);
        if(vcStuff != null)
            vcStuff.addElement(image);
        // the icon row adds no height of its own; the text row after it carries the height
        if(vcData != null)
            vcData.addElement(new int[] {
                Item_Icon, iconWH[0], iconWH[1], icon[1] - 1, anchor, 0
            });
        addStringBase(text, new int[] {
            Item_String, anchor, color, viewX + (iconWH[0] + 2), Tools.FONT_ROW_SPACE <= iconWH[1] ? iconWH[1] : Tools.FONT_ROW_SPACE
        });
    }

    /**
     * Returns to the top and stops any scroll or auto-scroll pause. Geometry, drawType and the
     * panel title are kept.
     */
    public void clearData()
    {
        vcStuff.removeAllElements();
        vcData.removeAllElements();
        totalRow = 0;
        maxInfoH = 0;
        speed = 0;
        moveValue = 0;
        waitTime = 0;
        offInfoY = 0;
    }

    public byte getTotalRow()
    {
        return totalRow;
    }

    /**
     * Also true whenever the content fits the view, including when empty, since the limit is then
     * 0 or positive.
     */
    public boolean isBottom()
    {
        return offInfoY <= -(maxInfoH - viewH);
    }

    /**
     * Key 1 scrolls toward the top, and 6, 8 or the left soft key scroll toward the bottom, each
     * by half the view height (50 pixels for viewH 100). From rest the speed is 3. Pressing the
     * same direction while moving restarts the half page and adds 2 to speed; the opposite
     * direction turns around at speed 3.
     */
    public void keyPage(int key)
    {
        if(moveValue <= 0)
        {
            if(key == 1)
            {
                speed = 3;
                moveValue = (short)(viewH / 2);
                moveDir = true;
            } else
            if(key == 6 || key == 8 || key == Key.LEFT_SOFT)
            {
                speed = 3;
                moveValue = (short)(viewH / 2);
                moveDir = false;
            }
        } else
        if(key == 1)
        {
            if(moveDir)
            {
                moveValue = (short)(viewH / 2);
                speed += 2;
            } else
            {
                moveValue = (short)(viewH / 2);
                speed = 3;
                moveDir = true;
            }
        } else
        if(key == 6 || key == 8 || key == Key.LEFT_SOFT)
            if(moveDir)
            {
                moveValue = (short)(viewH / 2);
                speed = 3;
                moveDir = false;
            } else
            {
                moveValue = (short)(viewH / 2);
                speed += 2;
            }
    }

    /**
     * Moves one FONT_ROW_SPACE at speed 2, with key 1 up and 6 down; presses are ignored until the
     * previous move ends.
     */
    public void keyRows(int key)
    {
        if(moveValue == 0)
            if(key == 1)
            {
                speed = 2;
                moveValue = (short)Tools.FONT_ROW_SPACE;
                moveDir = true;
            } else
            if(key == 6)
            {
                speed = 2;
                moveValue = (short)Tools.FONT_ROW_SPACE;
                moveDir = false;
            }
    }

    public boolean noData()
    {
        return vcStuff.isEmpty() || vcData.isEmpty();
    }

    /**
     * Draws the background first so rows paint over it. Bg_FillRect fills the view plus its space
     * margin; Bg_InfoPan draws the panel at the infoPan rectangle. Nothing else is drawn while
     * maxInfoH is 0.
     */
    public void paint(Graphics g)
    {
        if(bgType == Bg_FillRect)
            MyTools.fillRoundRectForTran(g, viewX - space, viewY - space, viewW + space * 2, viewH + space * 2, 0x917a4b, 50);
        else
        if(bgType == Bg_InfoPan)
            if(str != null)
                MyTools.drawInfoPan(g, infoPanX, infoPanY, infoPanW, infoPanH, str);
            else
            if(arr != null)
                MyTools.drawInfoPan(g, infoPanX, infoPanY, infoPanW, infoPanH, arr);
        if(maxInfoH > 0)
        {
            basePaint(g);
            if(drawType == Type_Page)
            {
                // Thumb length and position are percentages: maxInfoH 400, viewH 100 and offInfoY
                // -150 give length 25 at position 50.
                if(maxInfoH > viewH)
                    MyTools.drawScrollBar(g, viewX + viewW, viewY, viewH, viewH * 100 / maxInfoH, (Math.abs(offInfoY) * 100) / (maxInfoH - viewH));
            } else
            if(drawType == Type_Scroll)
            {
                // At the top it waits 20 paints, then scrolls down at speed 1 over maxInfoH
                // pixels, which the bottom clamp cuts short. At the bottom waitTime counts back
                // from 20 to 0, then the view jumps to the top, so both ends pause 20 paints.
                if(maxInfoH > viewH && moveValue == 0)
                    if(offInfoY == 0)
                    {
                        if(waitTime < 20)
                            waitTime++;
                        else
                        {
                            moveValue = (short)maxInfoH;
                            speed = 1;
                            moveDir = false;
                        }
                    } else
                    if(offInfoY <= -(maxInfoH - viewH))
                        if(waitTime > 0)
                            waitTime--;
                        else
                            offInfoY = 0;
            } else
            if(drawType == Type_Chat)
                MyTools.drawRegion(g, MyTools.array, 0, 0, MyTools.array.getWidth() / 2, MyTools.array.getHeight(), 7, (viewX + viewW) - MyTools.array.getWidth() / 2, SceneCanvas.self.height + SceneCanvas.self.shock, 33);
        }
    }

    /**
     * Rows already added keep their old wrapping and any x stored when they were added.
     */
    public void setAll(int x, int y, int w, int h, int space)
    {
        this.space = (byte)space;
        viewX = x + this.space;
        viewY = y + this.space;
        viewW = w - this.space * 2;
        viewH = h - this.space * 2;
    }

    /**
     * Covers one view height per call, so reaching the bottom may take more than one call.
     */
    public void setBottom()
    {
        speed = 3;
        moveValue = (short)viewH;
        moveDir = false;
    }

    public void setInfoObj(String s)
    {
        setInfoObj(s, null);
    }

    public void setInfoObj(short arr[])
    {
        setInfoObj(null, arr);
    }

    public void setPos(int x, int y)
    {
        viewX = x + space;
        viewY = y + space;
    }

    /**
     * maxInfoH and existing wrapping are not recomputed.
     */
    public void setSize(int w, int h)
    {
        viewW = w - space * 2;
        viewH = h - space * 2;
    }

    public static final byte Bg_None = 0;
    public static final byte Bg_FillRect = 1;
    private static final byte Bg_Info = 2;
    public static final byte Type_Page = 1;
    public static final byte Type_Scroll = 2;
    public static final byte Type_Chat = 3;
    private static final byte Data_Change = 2;
    private static final byte Item_Font = 3;
    private static final byte Item_Icon = 4;
    public byte space;
    public int viewX;
    public int viewY;
    public int viewW;
    public int viewH;
    private byte totalRow;
    private boolean moveDir;
    /**
     * int descriptors, index-aligned with vcStuff.
     */
    private Vector vcData;
    /**
     * String for text rows, short[] for change rows, Image for icon rows.
     */
    private Vector vcStuff;
    private String str;
    private short arr[];
    private byte bgType;
    private int infoPanX;
    private int infoPanY;
    private int infoPanW;
    private int infoPanH;
    public int maxInfoH;
    /**
     * 0 at the top, negative when scrolled down.
     */
    private int offInfoY;
    /**
     * Pixels left in the current move; 0 means at rest.
     */
    private short moveValue;
    private byte waitTime;
    private byte speed;
    private byte drawType;
    private static final byte Item_Scroll = 1;
    private static final byte Item_String = 1;
    private static final byte Item_Change = 2;
    private static final byte Bg_InfoPan = 2;
    private static final byte Item_Page = 3;
}
