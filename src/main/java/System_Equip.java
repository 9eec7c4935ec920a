/*
 * Runs the equipment screen for the party's roles. paint draws, in order, a stat panel with the
 * role's animation, a row of the selected role's equipped slots, a bag list of items for the
 * selected slot, and a note panel describing the highlighted item. keypressed switches between two
 * states, focus on the slot row or focus on the bag. It opens operate menus, and
 * logicOfOperateList applies the chosen menu entry. roleIndex, equipIndex and state are shared by
 * all drawing methods. After a change the panes are passed to MyTools.panClearItem, and the draw
 * methods refill any pane that is null or reports noData on the next paint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class System_Equip extends UI {

	private Animate roleAni;
	private byte roleIndex;

	/**
	 * Values for state: state_cur means the slot row has focus, and state_bag means the bag list
	 * has focus.
	 */
	private final byte state_cur = 1, state_bag = 2;
	private byte state;

	private SystemPan pan;
	private MySprite[] roles;
	private Image titleWord, eqTypeWord, roleName;

	private ScrollPan curEquipPans, bagEquipPans;

	/**
	 * Selected slot. It is also the first index into teamsEquipsBag, so the bag list always shows
	 * items for this slot.
	 */
	private byte equipIndex;

	/**
	 * Layout values below are computed once in the constructor from screen size and font size,
	 * then reused by paint and setShowAni.
	 */
	private byte infoSpH, infoY;
	private short infoH, curY, curH;
	private byte bagX, bagW, curSpH;
	private byte bagSpH;
	private short bagY;
	private short bagH;
	private short noteX, noteW;
	private short infoW;
	private byte info1H;
	private short info1W;

	public System_Equip(SystemPan p) {
		pan = p;
		roles = pan.roles;

		titleWord = MyTools.loadImage(titleWord,
				"/sys/uitoptitle03.png");
		eqTypeWord = MyTools.loadImage(eqTypeWord, "/sys/uic09.png");

		Equip.readEquipData();

		equipIndex = 0;

		// roleIndex has not been assigned yet, so this loads the name image for the first role.
		roleName = Pool.getImageFromPool("/sys/uiname0"
				+ roles[roleIndex].id + ".png", 0);

		pan.xj = MyTools.loadImage(pan.xj, "/sys/uitoparrow01.png");

		infoSpH = (byte) spHei(6);
		infoY = (byte) (T_H + spHei(5));
		// The info panel holds five gaps of infoSpH and four rows of library font.
		infoH = (short) (infoSpH * 5 + 4 * MyTools.fontLibSize);
		curSpH = (byte) spHei(2);
		curY = (short) (infoY + infoH + curSpH);
		curH = (short) heiReal(35, 16 + MyTools.fontLibSize - 5);
		bagSpH = (byte) spHei(10);
		bagH = (short) (hei(4) * 26);
		// Centres the bag block vertically in the space left below the slot row, after taking out
		// bagSpH, the bag height, the note's extra hei(14) and B_H.
		bagY = (short) (curY + curH + (SceneCanvas.self.height - curY - curH
				- bagSpH - bagH - hei(14) - B_H) / 2);
		bagX = (byte) wid(7);
		bagW = 24;
		// The note panel starts right of the bag column: 1 pixel of bag offset, the bag width,
		// then a 2 pixel gap.
		noteX = (short) (bagX + 1 + bagW + 2);
		noteW = (short) (SceneCanvas.self.width - noteX - bagX);

		infoW = (short) (SceneCanvas.self.width - bagX * 2);

		info1W = (short) wid(100);
		info1H = (byte) heiReal(30, roleName.getHeight());

		// Must run after the layout fields and pan.xj are set, because setShowAni positions the
		// animation from bagX, infoW, infoY, infoH, info1H and pan.xj's width.
		setShowAni();

		state = state_cur;

	}

	/**
	 * Leaves this screen by asking the owning pan to change to UI id 9.
	 */
	private void clearData() {
		pan.changeUi((byte) 9);
	}

	/**
	 * Adjusts p in place by suit bonuses: it adds those gained by putting on add and subtracts
	 * those lost by taking off off. A positive result from checkHaveSameSuit means the suit bonus
	 * applies. A result of 1 also counts the first other equipped piece of the same suit in a
	 * different slot. For example, add has suitType 2 and value 5, and its partner has suitType 3
	 * and value 4: then p[2] += 5 and p[3] += 4. suitType indexes p directly, so it must be below
	 * p's length.
	 */
	private short[] countEquipChangeValue(short[] p, MySprite c, Equip add,
			Equip off) {
		if (add != null && add.suitType >= 0) {
			byte type = Equip.checkHaveSameSuit(c, add);
			if (type > 0) {
				p[add.suitType] += add.suitValue;
				if (type == 1) {
					for (byte i = 0; i < c.equip.length; i++) {
						if (c.equip[i] != null
								&& c.equip[i].belongSuitNum == add.belongSuitNum
								&& c.equip[i].eqPos != add.eqPos) {
							p[c.equip[i].suitType] += c.equip[i].suitValue;
							break;
						}
					}
				}
			}
		}
		if (off != null && off.suitType >= 0) {
			byte type = Equip.checkHaveSameSuit(c, off);
			if (type > 0) {
				p[off.suitType] -= off.suitValue;
				if (type == 1) {
					for (byte i = 0; i < c.equip.length; i++) {
						if (c.equip[i] != null
								&& c.equip[i].belongSuitNum == off.belongSuitNum
								&& off.eqPos != c.equip[i].eqPos) {
							p[c.equip[i].suitType] -= c.equip[i].suitValue;
							break;
						}
					}
				}
			}
		}
		return p;
	}

	private void drawBagEquip(Graphics g, int x, int y, int w, int h) {
		g.setColor(0x8B7C5B);
		MyTools.fillRoundRect(g, x, y, w, h);

		// The bag pane is built lazily and refilled whenever it reports no data, so clearing it
		// elsewhere is enough to refresh it.
		if (bagEquipPans == null || bagEquipPans.noData()) {
			if (bagEquipPans == null)
				bagEquipPans = new ScrollPan(x + 4, y + 5, hei(4), 1, 11, 16, false);
			initBagPans();
		}

		// Highlight follows focus, so only the pane that owns keys shows a selection.
		bagEquipPans.setSelectState(state == state_bag);
		bagEquipPans.paint(g);
	}

	private void drawCurEquip(Graphics g, int x, int y, int w, int h) {
		byte spWid = (byte) wid(6);
		 byte itemW = (byte) wid(28);
		byte logoW = (byte) (itemW - 16);
		g.setColor(0x8B7C5B);
		MyTools.fillRoundRect(g, x, y, w, h);

		// Same lazy build-and-refill pattern as the bag pane. The pane is offset below the slot
		// label strip.
		if (curEquipPans == null || curEquipPans.noData()) {
			if (curEquipPans == null) {
				curEquipPans = new ScrollPan(x + spWid + 3, y + 1
						+ eqTypeWord.getHeight(), 1, 8, logoW, 16, false);
				curEquipPans.setBgRect(2);
			}
			initCurPans();
		}

		curEquipPans.setSelectState(state == state_cur);
		curEquipPans.paint(g);

		// eqTypeWord is cut into eight equal-width frames, and frame i labels slot i at a step of
		// itemW pixels.
		for (byte i = 0; i < roles[roleIndex].equip.length; i++)
			Tools.drawClipImg(g, eqTypeWord, eqTypeWord.getWidth() / 8,
					eqTypeWord.getHeight(), i, x + 1 + itemW * i,y + 1,20, 0);

	}

	private void drawInfo(Graphics g, int x, int y, int w, int h, byte spH) {
		g.setColor(0x8B7C5B);
		MyTools.fillRoundRect(g, x, y, w, h);

		equipBringChange(g, x, y, w, h, spH);
		drawInfoInRect(g, x + 3, y + h - info1H, info1W, info1H, new short[] {
				23, 24 }, roleName, roles[roleIndex].statusData[0]);

		roleAni.paint(g);
		// Advances the role animation only on even thread steps, so it plays at half the paint
		// rate.
		if (SceneCanvas.self.threadStep % 2 == 0) {
			roleAni.nextFrame(true);
		}
		pan.drawXj(g, 0, SceneCanvas.self.width, 17, 2);
	}

	/**
	 * Chooses the name, colour and description to show from state. In slot focus it uses the
	 * equipped item or a "(无)" placeholder. In bag focus it searches the slot's bag array for the
	 * entry whose id matches the selected pane item.
	 */
	private void drawNote(Graphics g, int x, int y, int w, int h) {

		String eqName = "";
		String eqInfo = "";
		int color = 0;
		if (state == state_cur) {
			if (roles[roleIndex].equip[equipIndex] != null) {
				short temp = Equip
						.getEqNumberIndex(roles[roleIndex].equip[equipIndex].number);
				eqName = Equip.eqNameArr[temp];
				color = Equip
						.getEqColor(roles[roleIndex].equip[equipIndex].number);
				eqInfo = roles[roleIndex].equip[equipIndex]
						.getEqInfo(roles[roleIndex]);
			} else {

				eqName = Equip.equipType[equipIndex] + "(无)";
				eqInfo = "未装备" + Equip.equipType[equipIndex];
			}
		} else if (state == state_bag && bagEquipPans.haveItem()) {
			int id = bagEquipPans.getSelectedItemId();

			short t = -1;
			for (short i = 0; teamsEquipsBag != null
					&& teamsEquipsBag[equipIndex] != null
					&& i < teamsEquipsBag[equipIndex].length; i++) {
				if (teamsEquipsBag[equipIndex][i] != null && teamsEquipsBag[equipIndex][i].id == id) {
					t = i;
					break;
				}
			}

			short temp = Equip.getEqNumberIndex(teamsEquipsBag[equipIndex][t].number);
			eqName = Equip.eqNameArr[temp];
			color = Equip
					.getEqColor(teamsEquipsBag[equipIndex][t].number);
			if (teamsEquipsBag[equipIndex][t] != null)
				eqInfo = teamsEquipsBag[equipIndex][t]
						.getEqInfo(roles[roleIndex]);
		}

		// Local header height, separate from the field of the same name. It sizes the title band
		// of the note box.
		byte infoSpH = (byte) heiReal(30, Tools.FONT_ROW_SPACE);

		// Three nested fills draw the border, then the body, then the title band at the top of the
		// body.
		g.setColor(0x6D5339);
		MyTools.fillRoundRect(g, x, y, w, h);
		g.setColor(0xDAC778);
		MyTools.fillRoundRect(g, x + 2, y + 2, w - 4, h - 4);
		g.setColor(0xAB9758);
		MyTools.fillRoundRect(g, x + 2 + 2, y + 2 + 2, w - 4 - 4, infoSpH);

		Tools.drawFontWithShadow(g, eqName, x + 2 + 2 + 10, y + 2 + 2
				+ (infoSpH - Tools.FONT_ROW_SPACE) / 2, color,
				0xFFFFFF, 20);

		// The description text is held by the focused pane's ScrollText. It is filled only when
		// empty, so it changes only after that pane's text is cleared.
		if (state == state_cur) {
			if (curEquipPans.st == null || curEquipPans.st.noData()) {
				if (curEquipPans.st == null)
					curEquipPans.st = new ScrollText(x + 2 + 2, y + 2 + 2
							+ infoSpH, w - 4 - 4, h - 4 - 4 - infoSpH, 2,
							(byte) 2, (byte) 0);
				curEquipPans.st.addStrClip(eqInfo, "|", 17, 0x373737);
			}
			curEquipPans.st.paint(g);
		} else if (state == state_bag) {
			if (bagEquipPans.st == null || bagEquipPans.st.noData()) {
				if (bagEquipPans.st == null)
					bagEquipPans.st = new ScrollText(x + 2 + 2, y + 2 + 2
							+ infoSpH, w - 4 - 4, h - 4 - 4 - infoSpH, 2,
							(byte) 2, (byte) 0);
				bagEquipPans.st.addStrClip(eqInfo, "|", 17, 0x373737);
			}

			bagEquipPans.st.paint(g);
		}
	}

	/**
	 * Draws the role's six shown totals with a preview delta, change = noData - old per property.
	 * In slot focus with "卸下" or "丢弃" highlighted in the menu, old is the equipped item's total
	 * per property and noData holds only the suit loss, so deltas are negative. In bag focus, when
	 * no menu is open or "装备" is chosen, old is the equipped item's base and noData is the
	 * candidate's base plus the suit change. For example, base 10 against base 15 with no suit
	 * shows +5.
	 */
	private void equipBringChange(Graphics g, int x, int y, int w, int h,
			byte spH) {
		MySprite pl = roles[roleIndex];

		short[] change = new short[MySprite.ProDataLen];
		short[] old = new short[MySprite.ProDataLen];
		short[] noData = new short[MySprite.ProDataLen];
		if (state == state_cur) {
			if (MyTools.operateState
					&& (MyTools.operateEquals("卸下") || MyTools
							.operateEquals("丢弃"))) {
				if (pl.equip[equipIndex] != null) {
					for (byte i = 0; i < old.length; i++) {
						old[i] = (short) pl.equip[equipIndex]
								.getEquipTotalPro(i);
					}
					noData = countEquipChangeValue(noData, pl, null,
							pl.equip[equipIndex]);
				}
			}
		} else if (state == state_bag
				&& (!MyTools.operateState || (MyTools.operateState && MyTools
						.operateEquals("装备")))) {
			int id = bagEquipPans.getSelectedItemId();
			short t = -1;
			if (teamsEquipsBag != null && teamsEquipsBag[equipIndex] != null) {
				for (short i = 0; i < teamsEquipsBag[equipIndex].length; i++) {
					if (teamsEquipsBag[equipIndex][i] != null && teamsEquipsBag[equipIndex][i].id == id) {
						t = i;
						break;
					}
				}
				if (t >= 0 && teamsEquipsBag[equipIndex][t] != null) {
					Equip tempOne = teamsEquipsBag[equipIndex][t];
					for (byte i = 0; i < old.length; i++) {
						if (pl.equip[equipIndex] != null)
							old[i] = (short) pl.equip[equipIndex].getEquipBase(i);
						noData[i] = (short) tempOne.getEquipBase(i);
					}

					noData = countEquipChangeValue(noData, pl, tempOne,
							pl.equip[equipIndex]);
				}
			}
		}
		for (byte i = 0; i < change.length; i++) {
			change[i] = (short) (noData[i] - old[i]);
		}

		// Left column shows properties 0 and 1. Each row is stepped down by spH plus one font
		// height.
		for (byte i = 0; i < 2; i++) {
			MyTools.drawWordLib(g, MySprite.Font_Lib[i], w / 5 + x, y + spH
					* (i + 1) + MyTools.fontLibSize / 2 + MyTools.fontLibSize
					* i, 6);
			MyTools.drawValueNumberLib(g, pl.getRoleTotalPro(i), w / 5 + x
					+ MyTools.fontLibSize + 10,
					y + spH * (i + 1) + MyTools.fontLibSize / 2
							+ MyTools.fontLibSize * i, 6);
			// A delta is drawn only when non-zero, placed right after the value by its digit count
			// times numW.
			if (change[i] != 0) {
				MyTools.drawCountNumberLib(g, change[i],
						w
								/ 5
								+ x
								+ MyTools.fontLibSize
								+ 10
								+ (Tools.getNumberLength(pl.getRoleTotalPro(i)) * MyTools.numW),
						y + spH * (i + 1) + MyTools.fontLibSize / 2
								+ MyTools.fontLibSize * i, 6);
			}
		}

		// Right column shows properties 2 to 5, using pi = i + 2.
		for (byte i = 0; i < 4; i++) {
			byte pi = (byte) (i + 2);
			MyTools.drawWordLib(g, MySprite.Font_Lib[pi], w / 2 + x + 15, y
					+ spH * (i + 1) + MyTools.fontLibSize / 2 + MyTools.fontLibSize
					* i, 6);
			MyTools.drawValueNumberLib(g, pl.getRoleTotalPro(pi), w / 2 + x
					+ 15 + MyTools.fontLibSize * 2 + 10,
					y + spH * (i + 1) + MyTools.fontLibSize / 2
							+ MyTools.fontLibSize * i, 6);
			if (change[pi] != 0) {
				MyTools.drawCountNumberLib(g, change[pi], w / 2
						+ x
						+ 15
						+ MyTools.fontLibSize * 2
						+ 10
						+ (Tools.getNumberLength(pl.getRoleTotalPro(pi)) * MyTools.numW),
						y + spH * (i + 1) + MyTools.fontLibSize / 2
								+ MyTools.fontLibSize * i, 6);
			}
		}
	}

	/**
	 * Lists the bag items for the selected slot. It skips null entries and numbers that
	 * getEqNumberIndex maps below zero. Items for which Equip.checkUseEquip(role, item, false)
	 * returns true are drawn in grey 0x666666. Each entry's id is stored so selection can be
	 * mapped back to the bag array.
	 */
	private void initBagPans() {
		for (short i = 0; teamsEquipsBag != null
				&& teamsEquipsBag[equipIndex] != null
				&& i < teamsEquipsBag[equipIndex].length; i++) {
			short temp = teamsEquipsBag[equipIndex][i] == null ? -1 : Equip.getEqNumberIndex(teamsEquipsBag[equipIndex][i].number);
			if (temp >= 0) {
				int color = 0xFFFFFF;
				if (Equip.checkUseEquip(roles[roleIndex],
						teamsEquipsBag[equipIndex][i], false))
					color = 0x666666;
				bagEquipPans.addItem(Equip.eqNameArr[temp],
						Equip.eqIconArr[temp],
						teamsEquipsBag[equipIndex][i].number, 1, color,
						teamsEquipsBag[equipIndex][i].id);
			}
		}
		bagEquipPans.initIndex();
	}

	/**
	 * Adds one row per slot. Empty slots get a "(无)" row with no icon, so row index equals slot
	 * index.
	 */
	private void initCurPans() {
		for (short i = 0; roles[roleIndex].equip != null
				&& i < roles[roleIndex].equip.length; i++) {
			if (roles[roleIndex].equip[i] != null) {
				short temp = Equip.getEqNumberIndex(roles[roleIndex].equip[i].number);

				curEquipPans.addItem(Equip.eqNameArr[temp],
						Equip.eqIconArr[temp], roles[roleIndex].equip[i].id, 1, 0xFFFFFF,
						roles[roleIndex].equip[i].id);
			} else {
				String name = Equip.equipType[i] + "(无)";
				curEquipPans.addItem(name, null, 0, 0, 0xFFFFFF);
			}
		}
		
		// Clamps the selection to the last row. With six rows and equipIndex 7, selection becomes
		// 5.
		if(equipIndex>=curEquipPans.getSize())
			equipIndex  = (byte) (curEquipPans.getSize()-1);
		
		curEquipPans.selectedIndex = equipIndex;
	}

	/**
	 * Applies the highlighted menu entry, chosen by its label, when key LEFT_SOFT or 8 is pressed.
	 * Every key is still passed to MyTools.logicOfOperate afterwards.
	 */
	private void logicOfOperateList(int key) {
		if (key == Key.LEFT_SOFT || key == 8) {
			if (state == state_cur) {
				if (MyTools.operateEquals("卸下")) {
					// Both panes are cleared because taking off changes the slot row and the bag
					// list.
					Equip.getOffEquip(roles[roleIndex], equipIndex);
					MyTools.panClearItem(curEquipPans);
					MyTools.panClearItem(bagEquipPans);
				} else if (MyTools.operateEquals("换装")) {
					if (bagEquipPans.haveItem())
						state = state_bag;
					else
						SceneCanvas.self.showPromptMeg("包中无" + Equip.equipType[equipIndex], 500);
				} else if (MyTools.operateEquals("丢弃")) {
					// Items with number 145 are refused. Any other item only opens confirmation
					// dialog 3 here, and discardEquip holds the removal.
					if (roles[roleIndex].equip[equipIndex].number == 145)
						SceneCanvas.self.showInfoMeg("无法丢弃此装备");
					else
						SceneCanvas.self.showOperMeg("是否丢弃该装备？", (byte) 3);

				}
			} else if (state == state_bag) {
				if (MyTools.operateEquals("装备")) {
					// Focus returns to the slot row only if putOnEquip reports success.
					if (Equip.putOnEquip(roles[roleIndex],
							bagEquipPans.getSelectedItemId())) {
						MyTools.panClearItem(curEquipPans);
						MyTools.panClearItem(bagEquipPans);
						state = state_cur;
					}
				} else if (MyTools.operateEquals("丢弃")) {
					if (Equip.getEquipWithID(bagEquipPans.getSelectedItemId()).number == 145)
						SceneCanvas.self.showInfoMeg("无法丢弃此装备");
					else
						SceneCanvas.self.showOperMeg("是否丢弃该装备？", (byte) 3);

				}
			}
		}
		MyTools.logicOfOperate(key);
	}

	/**
	 * Loads the role's body animation, prefixing "/role/" when the stored name has no slash. It
	 * places the animation at the bottom-left area of the info panel and starts act 4 at frame 0.
	 */
	private void setShowAni() {
		if (roleAni == null)
			roleAni = new Animate();
		String actAction = Role.roleBodys[Role
				.getRoleNumberIndex(roles[roleIndex].id)];
		if (actAction != null && actAction.indexOf("/") < 0)
			actAction = "/role/" + actAction;
		roleAni = MyTools.loadAniAtAll(roleAni, actAction);
		roleAni.setPosition((pan.xj.getWidth() / 2 + (bagX + infoW / 5 - pan.xj
				.getWidth() / 2) / 2), infoY + infoH - info1H);
		roleAni.setAct(4);
		roleAni.setFrame(0);
	}

	// 丢弃该装备
	public void discardEquip() {
		if (state == state_cur) {
			SceneCanvas.self.showInfoMeg("丢弃" + roles[roleIndex].equip[equipIndex].name);
			roles[roleIndex].equip[equipIndex] = null;

			MyTools.panClearItem(curEquipPans);

			Equip.updateSuit(roles[roleIndex]);
		} else if (state == state_bag) {
			int index = getEquipIndexAtBagArr(bagEquipPans.getSelectedItemId());
			SceneCanvas.self.showInfoMeg("丢弃"
					+ teamsEquipsBag[equipIndex][index].name);
			teamsEquipsBag[equipIndex] = Equip.removeOneFromEquipArr(
					teamsEquipsBag[equipIndex], index);
			MyTools.panClearItem(curEquipPans);
			MyTools.panClearItem(bagEquipPans);
			// Rebuilt immediately so haveItem below reflects the shortened array.
			initBagPans();
			if (!bagEquipPans.haveItem())
				state = state_cur;
			bagEquipPans.setSelectState(bagEquipPans.haveItem());
			curEquipPans.setSelectState(!bagEquipPans.haveItem());
		}
	}

	/**
	 * Linear search of the current slot's bag array for an id. It returns -1 when the id is absent
	 * or the array is null.
	 */
	public int getEquipIndexAtBagArr(int beforeID) {
		int i2 = -1;
		for (int i = 0; teamsEquipsBag != null
				&& teamsEquipsBag[equipIndex] != null
				&& i < teamsEquipsBag[equipIndex].length; i++) {
			if (teamsEquipsBag[equipIndex][i].id == beforeID) {
				i2 = i;
				break;
			}
		}
		return i2;
	}

	/**
	 * While a menu is open every key goes to the menu. Otherwise keys 2 and 5 move along the slot
	 * row, and keys 1 and 6 move in the bag list.
	 */
	@Override
	public void keypressed(int key) {
		if (MyTools.operateState) {
			logicOfOperateList(key);
		} else {

			if (state == state_cur) {
				if (key == Key.LEFT_SOFT || key == 8) {
					// The menu opens only for an occupied slot with a positive number. An empty
					// slot jumps straight to the bag, or shows a prompt if the bag has nothing for
					// this slot.
					if (roles[roleIndex].equip[equipIndex] != null && roles[roleIndex].equip[equipIndex].number > 0)
						MyTools.openOperate(new String[] { "换装", "卸下", "丢弃" });
					else {
						if (bagEquipPans.haveItem())
							state = state_bag;
						else
							SceneCanvas.self.showPromptMeg("包中无"
									+ Equip.equipType[equipIndex], 500);
					}
				} else if (key == Key.RIGHT_SOFT) {
					clearData();
				} else if (key == 2 || key == 5) {
					if (curEquipPans != null) {
						curEquipPans.itemAction(key, true);
						equipIndex = (byte) curEquipPans.selectedIndex;
					}
					// The bag list depends on the slot, so it is cleared after every slot move.
					MyTools.panClearItem(bagEquipPans);
				}
			} else if (state == state_bag) {
				if (key == Key.LEFT_SOFT || key == 8) {
					if (bagEquipPans.haveItem())
						MyTools.openOperate(new String[] { "装备", "丢弃" });
				} else if (key == Key.RIGHT_SOFT) {
					state = state_cur;
				} else if (key == 1 || key == 6) {
					bagEquipPans.itemAction(key, true);
				}
			}
			// 切换角色
			if ((key == 42 || key == 35)
					&& roles.length > 1) {
				roleIndex = (byte) MyTools.itemAction(roleIndex,
						roles.length - 1, key);
				roleName = Pool.getImageFromPool("/sys/uiname0"
						+ roles[roleIndex].id + ".png", 0);
				setShowAni();

				MyTools.panClearItem(curEquipPans);
				MyTools.panClearItem(bagEquipPans);

				equipIndex = 0;

				state = state_cur;
			}
		}
	}

	/**
	 * The operate menu is painted last so it overlays the panels.
	 */
	@Override
	public void paint(Graphics g) {
		uiBase(g, titleWord);

		drawInfo(g, bagX, infoY, infoW, infoH, infoSpH);

		drawCurEquip(g, bagX, curY, SceneCanvas.self.width - bagX * 2, curH);
		drawBagEquip(g, bagX + 1, bagY, bagW, (bagH));
		drawNote(g, noteX, bagY, noteW, (bagH + hei(14)));

		drawOperateString(g, "按左软键或中键对装备进行操作");

		if (MyTools.operateState)
			MyTools.drawOperate(g);
	}
}
