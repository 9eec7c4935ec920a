/**
 * Turns key presses during play into actions, but only when game state is 2. An open chat board
 * takes every key. Otherwise keys work only when gameState is 0 and no auto-played event or fade
 * is running. Key code 8 does one of three things: starts a pending manual event, opens the
 * treasure box in range, or builds a dialogue event for the sprite in chat range from the scene's
 * role script. The soft keys open the status board or the purchase panel, key 57 makes the lead
 * role take off or land, and key 55 turns on free scrolling. Everything goes through the shared
 * SceneCanvas.self.game object and the unqualified team fields money, openedBoxs, teamRoles and
 * curBoxSum.
 */
public final class GameController extends TeamData {

	public static void keyPressed(int keyCode) {
		if (SceneCanvas.self.game.state == 2) {
			if (SceneCanvas.self.game.inChating && SceneCanvas.self.game.chatBoard != null) {
				// Returning here means none of the key handling below runs while a chat board is
				// open.
				SceneCanvas.self.game.chatBoard.keyPressed(keyCode);
				return;
			} else if (SceneCanvas.self.game.gameState == 0
					&& (SceneCanvas.self.game.eventManager == null || !SceneCanvas.self.game.eventManager.inEventAutoPlay)
					&& (SceneCanvas.self.game.fadeeffect == null || !SceneCanvas.self.game.fadeeffect.inFading())) {
				// 不处于自动剧情和渐变中时，处理按键
				if (keyCode == 8) {
					// A pending manual event takes priority, so this press only starts it and does
					// not open a box or start a chat.
					if (SceneCanvas.self.game.eventManager != null && SceneCanvas.self.game.eventManager.inManualEvent) {
						SceneCanvas.self.game.eventManager.startEvent(SceneCanvas.self.game.eventManager.manualEvent);
						return;
					}
					if (SceneCanvas.self.game.inTreasureBoxArea) {
						boolean canOpen = false;
						Box box = SceneCanvas.self.game.treasureBox;
						// Type 0 boxes open freely. Type 1 needs purchase state 8, and without it
						// a purchase panel opens instead of a message. Any other type leaves
						// canOpen false and shows the "locked" message.
						if (box.type == 0) {
							canOpen = true;
						} else if (box.type == 1) {
							canOpen = SmsPan.checkSmsBuyState(8);
							if (!canOpen) {
								SceneCanvas.self.game.smsPan = new SmsPan(8);
								return;
							}
						}
						StringBuffer buff = new StringBuffer();
						if(!canOpen) {
							SceneCanvas.self.showInfoMeg("锁住了");
							return;
						}
						// Items and materials only check that the bag count is below curBoxSum,
						// while equipment counts every piece. For example, with curBoxSum 30, 27
						// equips held and a box of 2 and 2 pieces, 4 + 27 = 31 > 30, so the
						// message reports 3 slots left.
						if (box.items != null && Item.getItemSum() >= curBoxSum) {
							SceneCanvas.self.showInfoMeg("包裹中道具格子已满，无法开启宝箱，请及时清理");
							return;
						}
						if (box.mats != null && Mat.getMatSum() >= curBoxSum) {
							SceneCanvas.self.showInfoMeg("包裹中材料格子已满，无法开启宝箱，请及时清理");
							return;
						}
						if (box.equips != null) {
							int num = 0;
							for (int i = 0; box.equips != null && i < box.equips.length; i++) {
								num += box.equips[i][1];

							}
							if (num + Equip.getEquipSum() > curBoxSum) {
								buff.append("包裹中装备容量");
								if (curBoxSum - Equip.getEquipSum() > 0) {
									buff.append("剩").append(curBoxSum - Equip.getEquipSum());
								} else {
									buff.append("已满");
								}
								buff.append("，无法开启宝箱，请及时清理！");
								SceneCanvas.self.showInfoMeg(buff.toString());
								return;
							}
						}
						// The box's boxVisible entry picks the new state: nonzero rewinds the
						// animation and uses state 2, zero uses state 1.
						if (Box.boxVisible[box.boxIndex(box.id)] != 0) {
							box.ani.setFrame(0);
							box.setState(2);
						} else {
							box.setState(1);
						}
						// Each id is stored once, so the unopened count at the end, boxId.length
						// minus openedBoxs.length, stays right when a box is opened again.
						if (!Tools.intArrContain(openedBoxs, box.id)) {
							openedBoxs = Tools.addToShortArr(openedBoxs, box.id);
						}

						// Money, items, mats and equips are each cleared after being granted, so
						// reopening the box finds nothing and reports an empty box.
						if (box.money > 0) {
							buff.append("获得银两" + box.money + "|");
							money += box.money;
							box.money = 0;
						}
						if (box.items != null) {
							Item.readItemData();
							for (int i = 0; i < box.items.length; i++) {
								// Ids with no name index are skipped entirely, so they are neither
								// announced nor added to the bag.
								short index = Item.getItemNumberIndex(box.items[i][0]);
								if (index >= 0) {
									buff.append("获得" + Item.itemName[index] + box.items[i][1] + "个|");
								} else {
									continue;
								}
								Item.addItem(box.items[i][0], box.items[i][1]);
							}
							box.items = null;
						}
						if (box.mats != null) {
							Mat.readMatData();
							for (int i = 0; i < box.mats.length; i++) {
								short index = Mat.getMatNumberIndex(box.mats[i][0]);
								if (index >= 0) {
									buff.append("获得" + Mat.matNames[index] + box.mats[i][1] + "个|");
								} else {
									continue;
								}
								Mat.addMat(box.mats[i][0], box.mats[i][1]);
							}
							box.mats = null;
						}
						if (box.equips != null) {
							Equip.readEquipData();
							for (int i = 0; i < box.equips.length; i++) {
								short index = Equip.getEqNumberIndex(box.equips[i][0]);
								if (index >= 0) {
									buff.append("获得" + Equip.eqNameArr[index] + box.equips[i][1] + "件|");
								} else {
									continue;
								}
								// addEquipToBag adds one piece per call, so the count from the box
								// drives the loop.
								for (int j = 0; j < box.equips[i][1]; j++) {
									Equip.addEquipToBag(box.equips[i][0]);
								}
							}
							box.equips = null;
						}
						if (buff.length() == 0) {
							buff.append("空箱子|");
						}
						// Message parts are separated by '|', ending with the number of boxes
						// still unopened.
						buff.append("未开启宝箱数量" + (Box.boxId.length - openedBoxs.length) + "|");

						SceneCanvas.self.showInfoMeg(buff.toString());
					} else if (SceneCanvas.self.game.inChatArea) {
						MySprite sprite = SceneCanvas.self.game.chatSprite;
						boolean inTeam = false;
						for (int i = 0; teamRoles != null && i < teamRoles.length; i++) {
							// A sprite that is one of the team's own roles, or has an id of 0 or
							// less, gets no dialogue.
							if (sprite == teamRoles[i]) {
								inTeam = true;
							}
						}
						if (!inTeam && sprite.id > 0) {
							if (Config.isClearPool) {
								Pool.clearAll();
							}

							// The path comes from the scene number; for example, scene 12 reads
							// /bin/s12c.txt. The role block is then cut out between "roleN:" and
							// "roleNEnd".
							String temp = Tools.readUTFFile("/bin/s" + GameData.sceneNum + "c.txt");
							if (temp == null) {
								return;
							}
							String roleScript = Tools.getSubString(temp, "role" + sprite.id + ":", "role" + sprite.id + "End");
							byte groupCount =

							Tools.getByteProperty(roleScript, "amount");
							String[][] init = null;
							// The first pass keeps a fallback script from the first group that has
							// no phase list or whose list is only 0.
							for (byte k = 0; k < groupCount; k++) {
								String groupScript = Tools.getSubString(roleScript, "group" + (k + 1) + ":", "group" + (k + 1) + "End");
								byte[] pha = Tools.getByteArrProperty(groupScript, "phase");
								if ((pha == null || (pha != null && pha.length == 1) && pha[0] == 0)) {
									init = Tools.getStrLineArrEx2(groupScript, "script:", "scriptEnd", null);
									break;
								}
							}
							String[][] strLineArr = null;
							boolean suc = false;
							// The second pass takes the first group whose phase list contains
							// GameData.phase. For example, phase 3 matches a group listing 1 and
							// 3. If no group matches, the fallback is used.
							for (byte k = 0; k < groupCount; k++) {
								String groupScript = Tools.getSubString(roleScript, "group" + (k + 1) + ":", "group" + (k + 1) + "End");
								byte[] pha = Tools.getByteArrProperty(groupScript, "phase");
								if (Tools.intArrContain(pha, GameData.phase)) {
									strLineArr = Tools.getStrLineArrEx2(groupScript, "script:", "scriptEnd", null);
									suc = true;
									break;
								}
							}
							if (!suc) {
								if (init != null) {
									strLineArr = init;
									suc = true;
								}
							}
							// The event starts only if an event manager exists, and it carries the
							// chatting sprite.
							if (suc && strLineArr != null && SceneCanvas.self.game.eventManager != null) {
								Event event = new Event();
								event.script = strLineArr;
								event.chatSprite = sprite;
								SceneCanvas.self.game.eventManager.startEvent(event);
							}
						}
					}
				} else if (keyCode == Key.LEFT_SOFT) {
					// The soft keys check the message box and chat state again before opening the
					// status board.
					if (!SceneCanvas.self.showMeg && !SceneCanvas.self.game.inChating && (SceneCanvas.self.game.fadeeffect == null || !SceneCanvas.self.game.fadeeffect.inFading())
							&& (SceneCanvas.self.game.eventManager == null || !SceneCanvas.self.game.eventManager.inEventAutoPlay)) {
						showStatusBoard();

					}

				} else if (keyCode == Key.RIGHT_SOFT) {
					if (!SceneCanvas.self.showMeg && !SceneCanvas.self.game.inChating && (SceneCanvas.self.game.fadeeffect == null || !SceneCanvas.self.game.fadeeffect.inFading())
							&& (SceneCanvas.self.game.eventManager == null || !SceneCanvas.self.game.eventManager.inEventAutoPlay)) {
						// Only with movieSms set does this clear map images and resources, reuse
						// or create a purchase panel, and switch to gameState 5.
						if (StartConfig.movieSms) {
							SceneCanvas.self.game.isClearMapImage = true;
							SceneCanvas.self.game.clearRes();
							if (SceneCanvas.self.game.smsPan == null) {
								SceneCanvas.self.game.smsPan = new SmsPan();
							}
							SceneCanvas.self.game.gameState = 5;
						}
					}
				} else if (keyCode == 57  && !Game.isChange) {
					// Flight is allowed with purchase state 1, in debug mode, or with movieFly
					// set.
					boolean canUse = SmsPan.checkSmsBuyState(1);
					if (canUse || Config.debug || StartConfig.movieFly) {
						if (Game.inSky) {
							// Landing needs checkEndFly to pass, and the lead role then plays act
							// 9.
							if (!SceneCanvas.self.game.checkEndFly()) {
								SceneCanvas.self.showInfoMeg("抱歉，此处不可降落，请换一个位置!");
								return;
							}

							((MySprite) teamRoles[firstRoleIndex]).ani.setAct(9);
						} else {

							// Taking off needs checkStartFly to pass; act 8 plays only if startFly
							// actually left Game.inSky true.
							if (!SceneCanvas.self.game.checkStartFly()) {
								SceneCanvas.self.showInfoMeg("抱歉，该场景不可使用“展翅天翔”");
								return;
							}
							teamRoles[firstRoleIndex].startFly(teamRoles[firstRoleIndex].xPosition,
									teamRoles[firstRoleIndex].yPosition, teamRoles[firstRoleIndex].currentDirect);

							if (Game.inSky) {
									((MySprite) teamRoles[firstRoleIndex]).ani.setAct(8);
							}

						}

						((MySprite) teamRoles[firstRoleIndex]).ani.setFrame(0);
						// Setting isChange keeps key 57 from acting again while it stays true.
						Game.isChange = true;
				
					} else {
						String msg = "您现在还没有“展翅天翔”功能，请到商城中购买后使用。";
						SceneCanvas.self.showInfoMeg(msg);
						return;

					}
				} else if (keyCode == 55) {
					// Free scrolling is turned on, and customFocusComplete is reset to false.
					Config.freeScroll = true;
					SceneCanvas.self.game.customFocusComplete = false;
				}
			}
		}
	}

	/**
	 * show detail status board.
	 */
	private static void showStatusBoard() {
		// The board opens only outside battle. Unlike the purchase path it keeps map images, with
		// isClearMapImage false. When moreSleep is set it calls gc and pauses for 200 ms before
		// building a SystemPan for the battle team and switching to gameState 1.
		if (SceneCanvas.self.game.battle == null) {
			SceneCanvas.self.game.isClearMapImage = false;
			SceneCanvas.self.game.clearRes();
			if (Config.isClearPool) {
				Pool.clearAll();
			}
			if (Config.moreSleep) {
				try {
					System.gc();
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			SceneCanvas.self.game.systemPan = new SystemPan(Team.getBattleTeam());
			SceneCanvas.self.game.gameState = 1;
		}
	}

}
