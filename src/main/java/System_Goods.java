/*
 * Shows the inventory screen: a column of five category buttons on the left and, on the right, a
 * grid of goods, a description box and a money box. Keys move through two levels, held in status:
 * choosing a category, or moving inside the grid. Confirming in the grid opens a MyTools operate
 * popup to use, equip or discard the entry. Discarding may go through a count chooser and a
 * confirm prompt before discardGoods runs. The grid and its text are filled lazily during paint
 * and are rebuilt whenever they are cleared, so emptying them is how other steps force a reload.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class System_Goods extends UI {

    /**
     * Values of status: CHOOSE_PAN means keys move between category buttons, and CHOOSE_IN means
     * keys move the grid cursor and the grid shows its highlight.
     */
    private final byte CHOOSE_PAN = 1;
    private final byte CHOOSE_IN = 2;

    /**
     * Indexes into goodsTopList; choosePanIndex holds one of them and every per-category branch
     * compares against these.
     */
    private final byte choosePan_Item = 0;
    private final byte choosePan_Equip = 1;
    private final byte choosePan_mat = 2;
    private final byte choosePan_task = 3;
    private final byte choosePan_sms = 4;

    private SystemPan pan;
    private MySprite[] roles;
    private Image titleWord;

    /**
     * Created by drawList on the first paint and refilled from the inventory whenever it holds no
     * data, so clearing it with panClearItem reloads the current category on the next frame.
     */
    private ScrollPan goodsPans;

    private String[] goodsTopList = {
            "道具", "装备", "材料", "任务", "商城"
    };

    private byte choosePanIndex;
    private byte boY, boH, boX, boW;

    private byte listRows, listH;
    private short listY;

    private short noteY;
    private byte noteH;

    private short bgX, bgW;

    private short moneyY;

    private byte status;

    public System_Goods(SystemPan pan) {
        this.pan = pan;
        roles = pan.roles;

        titleWord = MyTools.loadImage(titleWord, "/sys/uitoptitle04.png");

        boY = (byte) (T_H + spHei(6));
        boH = (byte) heiReal(24, Tools.FONT_ROW_SPACE);

        listRows = (byte) hei(5);
        listH = (byte) (listRows * 22);
        listY = (byte) (boY + 6 + spHei(4));

        noteY = (short) (listY + listH + 6 + spHei(4));
        noteH = (byte) hei(60);

        // Starts at the note's bottom and adds half the height left once moneyH_2, B_H and
        // spHei(9) are taken out, which centres the money box in that gap.
        moneyY = (short) (noteY + noteH + (SceneCanvas.self.height - noteY - noteH - moneyH_2 - B_H - spHei(9))/2);

        boX = 7;
        boW = (byte) botRealW(56, Tools.FONT_W * 2);

        // The panel overlaps the buttons by 5 px and bgW leaves a right margin equal to boX: with
        // width 240, boX 7 and boW 56, bgX is 58 and bgW is 175, so the panel ends at 233.
        bgX = (short) (boX + boW - 5);
        bgW = (short) (SceneCanvas.self.width - boX - bgX);

        status = CHOOSE_PAN;
    }

    // 当前物品可选的最大数量
    private short checkCanAdd() {
        // Equipment has no branch and gets 0; the result is the upper limit handed to the count
        // chooser in keypressed.
        short maxCount = 0;
        if (choosePanIndex == choosePan_Item
                || choosePanIndex == choosePan_task) {
            maxCount = Item.getItemCount(goodsPans.getSelectedItemNum());
        } else if (choosePanIndex == choosePan_mat) {
            maxCount = Mat.getMatCount(goodsPans.getSelectedItemNum());
        } else if (choosePanIndex == choosePan_sms) {
            maxCount = SmsItem.getSmsCount(goodsPans.getSelectedItemNum());
        }
        return maxCount;
    }

    // 返回系统菜单
    private void clearData() {
        pan.changeUi((byte) 9);
    }

    private void drawBotton(Graphics g, int x, int y, int w, int h) {
        byte space = (byte) hei(4);
        int posY;
        byte posX;
        boolean chooseRe;
        // The selected button is drawn 6 px further left than the rest and highlighted. Each
        // button sits h + space below the previous one: with h 24 and space 4, button 2 starts at
        // y + 4 + 56.
        for (byte i = 0; i < goodsTopList.length; i++) {
            chooseRe = false;
            posX = (byte) (x + 6);
            if (i == choosePanIndex) {
                chooseRe = true;
                posX = (byte) x;
            }
            posY = y + 4 + (h + space) * i;
            bigBotton(g, goodsTopList[i], posX, posY, w, h,
                    chooseRe);
        }
    }

    private void drawList(Graphics g, int x, int y, int w, byte rows) {
        int iW = wid(6);
        byte space = 8;
        byte iconSize = 16;
        // The ScrollPan is reused and only refilled while empty, so any panClearItem call
        // elsewhere is enough to reload the grid.
        if (goodsPans == null || goodsPans.noData()) {
            if (goodsPans == null)
                goodsPans = new ScrollPan(x + 12, y, rows, (byte) iW, space, iconSize, true);
            initPans();
        }
        // The highlight is shown only while keys act on the grid.
        goodsPans.setSelectState(status == CHOOSE_IN);
        goodsPans.paint(g);
    }

    private void drawNote(Graphics g, int x, int y, int w, int h) {
        // 绘制介绍
        if (goodsPans.st == null || goodsPans.st.noData()) {
            // Same lazy pattern as the grid: initGoodsSt refills the text whenever it is empty. If
            // it adds nothing, it is called again on every frame.
            if (goodsPans.st == null)
                goodsPans.st = new ScrollText(x + 4, y, w - 8
                        , h, 5, (byte) 2, (byte) 1);
            initGoodsSt();
        }
        goodsPans.st.paint(g);
    }

    // 介绍文字
    private void initGoodsSt() {
        String goodsName = "";
        String goodsNote = "";
        // Text is built only while browsing the grid (status 2 is CHOOSE_IN) and the selected
        // number is above 0.
        if (status == 2 && goodsPans.getSelectedItemNum() > 0) {
            if (choosePanIndex == choosePan_Item
                    || choosePanIndex == choosePan_task) {
                goodsName = goodsPans.getSelectedItemName()
                        + "x" + goodsPans.getSelectedItemCount();
                short index = Item.getItemNumberIndex(goodsPans.getSelectedItemNum());
                if (index >= 0) {
                    goodsNote = Item.getItemFunctionNote(goodsPans.getSelectedItemNum(), true, true);
                }
            } else if (choosePanIndex == choosePan_Equip) {
                goodsName = goodsPans.getSelectedItemName();
                // Equipment entries carry an instance id. The note therefore comes from the
                // matching instance in the bag row picked by eqPosArr, so two pieces with the same
                // number each show their own info. The name has no count because each entry is one
                // piece.
                short index = Equip.getEqNumberIndex(goodsPans.getSelectedItemNum());
                if (index >= 0) {
                    for (int i = 0;
                         teamsEquipsBag != null && teamsEquipsBag[Equip.eqPosArr[index]] != null && i < teamsEquipsBag[Equip.eqPosArr[index]].length;
                         i++) {
                        if (teamsEquipsBag[Equip.eqPosArr[index]][i].id == goodsPans
                                .getSelectedItemId()) {
                            goodsNote = teamsEquipsBag[Equip.eqPosArr[index]][i].getEqInfo(null);
                            break;
                        }
                    }
                }
            } else if (choosePanIndex == choosePan_mat) {
                goodsName = goodsPans.getSelectedItemName()
                        + "x" + goodsPans.getSelectedItemCount();
                short index = Mat.getMatNumberIndex(goodsPans.getSelectedItemNum());
                if (index >= 0)
                    goodsNote = Mat.matNotes[index];
            } else if (choosePanIndex == choosePan_sms) {
                goodsName = goodsPans.getSelectedItemName()
                        + "x" + goodsPans.getSelectedItemCount();
                short index = SmsPan.getSmsItemNumberIndex(goodsPans.getSelectedItemNum());
                if (index >= 0)
                    goodsNote = SmsPan.smsNote[index];
            }
        }
        // Returning here leaves st empty, so drawNote retries on the next frame.
        if (goodsName == null || goodsName.equals(""))
            return;
        goodsPans.st.addString(goodsName, 20, 0xf8f4ee);
        goodsPans.st.addStrClip(goodsNote, "|", 20, 0xf8f4ee);
    }

    private void initPans() {
        if (choosePanIndex == choosePan_Item) {
            Item.readItemData();
            for (short i = 0; (teamItems != null) && (i < teamItems.length); i++) {
                short itemIndex = Item.getItemNumberIndex(teamItems[i][0]);
                if (itemIndex >= 0) {
                    // 任务物品(类型3)单独显示
                    if (Item.itemType[itemIndex] != 3) {
                        goodsPans.addItem(Item.itemName[itemIndex],
                                Item.itemIcon[itemIndex],
                                teamItems[i][0],
                                teamItems[i][1],
                                0xffffff);
                    }
                }
            }
        } else if (choosePanIndex == choosePan_Equip) {
            Equip.readEquipData();
            for (short i = 0; teamsEquipsBag != null && i < teamsEquipsBag.length; i++)
                for (short j = 0; teamsEquipsBag[i] != null && j < teamsEquipsBag[i].length; j++) {
                    // Null bag slots are skipped. Each piece becomes its own entry with count 1
                    // and its id, which is what the equipment branches later match on.
                    short index = teamsEquipsBag[i][j] == null ? -1 : Equip.getEqNumberIndex(teamsEquipsBag[i][j].number);
                    if (index >= 0)
                        goodsPans.addItem(Equip.eqNameArr[index], Equip.eqIconArr[index],
                                teamsEquipsBag[i][j].number, 1, 0xffffff, teamsEquipsBag[i][j].id);
                }
        } else if (choosePanIndex == choosePan_mat) {
            Item.readItemData();
            for (short i = 0; teamMats != null && i < teamMats.length; i++) {
                short matNum = teamMats[i][0];
                short index = Mat.getMatNumberIndex(matNum);
                goodsPans.addItem(Mat.matNames[index], Mat.matIcons[index],
                        matNum, teamMats[i][1], 0xffffff);
            }
        } else if (choosePanIndex == choosePan_task) {
            Item.readItemData();
            for (short i = 0; (teamItems != null) && (i < teamItems.length); i++) {
                short itemIndex = Item.getItemNumberIndex(teamItems[i][0]);
                if (itemIndex >= 0) {
                    if (Item.itemType[itemIndex] == 3) {
                        goodsPans.addItem(Item.itemName[itemIndex],
                                Item.itemIcon[itemIndex],
                                teamItems[i][0],
                                teamItems[i][1],
                                0xffffff);
                    }
                }
            }
        } else if (choosePanIndex == choosePan_sms) {
            SmsPan.readSmsItemData();
            for (short i = 0; smsItems != null && i < smsItems.length; i++) {
                short index = SmsPan.getSmsItemNumberIndex(smsItems[i][0]);
                if (index >= 0)
                    goodsPans.addItem(SmsPan.smsName[index],
                            SmsPan.smsIcon[index],
                            smsItems[i][0],
                            smsItems[i][1],
                            0xffffff);
            }
        }
        // Pads the grid with blank slots up to curBoxSum: with 40 slots and 12 entries, 28 blanks
        // are added.
        int curSize = goodsPans.getSize();
        DebugCenter.println("总格子数 : " + curBoxSum);
        DebugCenter.println("已占用格子数 : " + curSize);
        goodsPans.addNullImgItem((int) (curBoxSum - curSize), 0xffffff);
        goodsPans.initIndex();
    }

    /**
     * Runs while the operate popup is open. Confirm (LEFT_SOFT or code 8) acts on the chosen
     * option, then every key is also passed to MyTools.logicOfOperate.
     */
    private void logicOfOperateList(int keyCode) {
        if (keyCode == Key.LEFT_SOFT || keyCode == 8) {
            if (choosePanIndex == choosePan_Item) {
                if (MyTools.operateEquals("使用")) {
                    short itemIndex = Item.getItemNumberIndex(goodsPans.getSelectedItemNum());
                    // Items whose itemRange is not 2 need a target, so the popup is reopened with
                    // team names. The early return skips clearing the grid and logicOfOperate,
                    // which keeps that second popup open.
                    if (Item.itemRange[itemIndex] != 2) {
                        setTeamNameToOperate();
                        return;
                    } else {
                        String[] getUse = Item.useItem(roles[MyTools.operateIndex],
                                goodsPans.getSelectedItemNum());
                        SceneCanvas.self.showInfoMeg(getUse[1]);
                    }
                } else if (MyTools.operateEquals("丢弃")) {
                    MyTools.openChooseCount();
                } else {
                    String[] getUse = Item.useItem(roles[MyTools.operateIndex],
                            goodsPans.getSelectedItemNum());
                    SceneCanvas.self.showInfoMeg(getUse[1]);
                }
            } else if (choosePanIndex == choosePan_Equip) {
                if (MyTools.operateEquals("装备")) {
                    setTeamNameToOperate();
                    return;
                } else if (MyTools.operateEquals("丢弃")) {
                    // Equipment number 145 is refused. Other pieces go to a confirm prompt rather
                    // than a count chooser, since each entry is a single piece.
                    if (Equip.getEquipWithID(goodsPans.getSelectedItemId()).number == 145) {
                        SceneCanvas.self.showInfoMeg("无法丢弃此装备");
                    } else {
                        SceneCanvas.self.showOperMeg("是否丢弃?", (byte) 1);
                    }
                } else {
                    // Runs after a member is picked from the popup opened by 装备.
                    Equip.putOnEquip(roles[MyTools.operateIndex], goodsPans.getSelectedItemId());
                }
            } else if (choosePanIndex == choosePan_mat) {
                if (MyTools.operateEquals("丢弃")) {
                    MyTools.openChooseCount();
                }
            } else if (choosePanIndex == choosePan_sms) {
                if (MyTools.operateEquals("丢弃")) {
                    MyTools.openChooseCount();
                }
            }
            // Clearing makes the next paint rebuild the grid, so counts changed by using or
            // equipping show at once.
            MyTools.panClearItem(goodsPans);
        }
        MyTools.logicOfOperate(keyCode);
    }

    private void setTeamNameToOperate() {
        // Names follow roles order, so the popup index can be used directly as a roles index.
        String[] teamName = new String[roles.length];
        for (byte i = 0; i < roles.length; i++) {
            teamName[i] = roles[i].name;
        }
        MyTools.openOperate(teamName);
    }

    /**
     * Removes MyTools.count of the selected goods, or the one selected equipment instance, then
     * rebuilds the grid at once instead of waiting for paint.
     */
    public void discardGoods() {
        // 丢弃当前物品
        if (choosePanIndex == choosePan_Equip) {
            SceneCanvas.self.showInfoMeg("丢弃" + goodsPans.getSelectedItemName());
        } else {
            SceneCanvas.self.showInfoMeg("丢弃" + goodsPans.getSelectedItemName() +
                    "x" + MyTools.count);
        }
        if (choosePanIndex == choosePan_Item ||
                choosePanIndex == choosePan_task) {
            Item.removeItem(goodsPans.getSelectedItemNum(), MyTools.count);
        } else if (choosePanIndex == choosePan_Equip) {
            // targetIndex stays -1 if no instance in the row has the selected id. The array
            // returned by removeOneFromEquipArr replaces the row.
            int targetIndex = -1;
            short index = Equip.getEqNumberIndex(goodsPans.getSelectedItemNum());
            if (index >= 0) {
                for (int i = 0;
                     teamsEquipsBag != null && teamsEquipsBag[Equip.eqPosArr[index]] != null && i < teamsEquipsBag[Equip.eqPosArr[index]].length;
                     i++) {
                    if (teamsEquipsBag[Equip.eqPosArr[index]][i].id == goodsPans
                            .getSelectedItemId()) {
                        targetIndex = i;
                        break;
                    }
                }
                teamsEquipsBag[Equip.eqPosArr[index]] = Equip.removeOneFromEquipArr(
                        teamsEquipsBag[Equip.eqPosArr[index]], targetIndex);
            }
        } else if (choosePanIndex == choosePan_mat) {
            Mat.removeMat(goodsPans.getSelectedItemNum(), MyTools.count);
        } else if (choosePanIndex == choosePan_sms) {
            SmsItem.removeSmsItems(goodsPans.getSelectedItemNum(), MyTools.count);
        }
        MyTools.panClearItem(goodsPans);
        initPans();
        // If the cursor now rests on a blank slot, or nothing is left, focus returns to the
        // category buttons.
        if (goodsPans == null || goodsPans.getSelectedItemNum() <= 0) {
            status = CHOOSE_PAN;
        }
    }

    @Override
    public void keypressed(int keyCode) {
        // The order sets priority: the count chooser, then the operate popup, take keys before the
        // category or grid state sees them.
        if (MyTools.chooseCountState) {
            MyTools.logicOfChooseCount(keyCode, checkCanAdd(), "是否丢弃?", (byte) 1);
        } else if (MyTools.operateState) {
            logicOfOperateList(keyCode);
        } else if (status == CHOOSE_PAN) {
            if (keyCode == Key.LEFT_SOFT || keyCode == 8) {
                // goodsPans is only created in paint, so at least one frame must be drawn before a
                // key reaches here.
                if (goodsPans.haveItem()) {
                    status = CHOOSE_IN;
                } else {
                    SceneCanvas.self.showPromptMeg("包中无" + goodsTopList[choosePanIndex]
                            + "物品", 500);
                }
            } else if (keyCode == Key.RIGHT_SOFT) {
                clearData();
            } else if (keyCode == 1) {
                // Codes 1 and 6 step choosePanIndex within 0 to 4 through MyTools.itemAction.
                // Clearing first makes the next paint load the new category.
                MyTools.panClearItem(goodsPans);
                choosePanIndex = (byte) MyTools.itemAction(choosePanIndex, goodsTopList.length - 1, keyCode);
            } else if (keyCode == 6) {
                MyTools.panClearItem(goodsPans);
                choosePanIndex = (byte) MyTools.itemAction(choosePanIndex, goodsTopList.length - 1, keyCode);
            }
        } else {
            if (keyCode == Key.LEFT_SOFT || keyCode == 8) {
                if (goodsPans.getSelectedItemNum() > 0) {
                    // The task tab has no branch, so confirming on a task entry opens no popup;
                    // only itemType 1 items offer 使用.
                    if (choosePanIndex == choosePan_Item) {
                        short itemIndex = Item.getItemNumberIndex(goodsPans.getSelectedItemNum());
                        if (Item.itemType[itemIndex] == 1) {
                            MyTools.openOperate(new String[]{"使用", "丢弃"});
                        } else {
                            MyTools.openOperate(new String[]{"丢弃"});
                        }
                    } else if (choosePanIndex == choosePan_Equip) {
                        MyTools.openOperate(new String[]{"装备", "丢弃"});
                    } else if (choosePanIndex == choosePan_mat) {
                        MyTools.openOperate(new String[]{"丢弃"});
                    } else if (choosePanIndex == choosePan_sms) {
                        MyTools.openOperate(new String[]{"丢弃"});
                    }
                }
            } else if (keyCode == Key.RIGHT_SOFT) {
                MyTools.panClearItem(goodsPans);
                status = CHOOSE_PAN;
            } else if (keyCode == 1) {
                // Codes 1, 6, 2 and 5 are passed to ScrollPan.itemAction, which moves the grid
                // cursor.
                goodsPans.itemAction(keyCode, false);
            } else if (keyCode == 6) {
                goodsPans.itemAction(keyCode, false);
            } else if (keyCode == 2) {
                goodsPans.itemAction(keyCode, false);
            } else if (keyCode == 5) {
                goodsPans.itemAction(keyCode, false);
            }
        }
    }

    @Override
    public void paint(Graphics g) {
        // drawList must run before drawNote, which reads goodsPans.st and needs goodsPans to
        // exist. The popups are drawn last so they sit on top.
        uiBase(g, titleWord);
        drawBotton(g, boX, boY, boW, boH);
        drawFlowerRect(g, bgX, boY, bgW, hei(240), 0x695233, true);

        drawList(g, bgX, listY, bgW - 0, listRows);

        drawNote(g, bgX, noteY, bgW, noteH);
        drawAdvancedRect(g, bgX + 2, moneyY, bgW - 4,
                new int[]{1, 2}
        );

        drawOperateString(g, "上、下（按2、8键）选择类别，按左软键或中键进行操作");
        if (MyTools.operateState) {
            MyTools.drawOperate(g);
        }
        if (MyTools.chooseCountState) {
            MyTools.drawChooseCount(g, goodsPans.getSelectedItemName());
        }
    }
}
