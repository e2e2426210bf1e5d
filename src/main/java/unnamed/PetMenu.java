package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Pet menu widget driven by a state number. setState pushes the previous state on stateStack and
 * popState restores it, so every sub-screen returns to whichever screen opened it. The states used
 * here are 0 (top bar), 1 to 5, 6 to 8 (system menu and progress slots), 9 (waiting on an effect
 * dialog) and 255 (volume).
 */
public final class PetMenu extends Widget implements InputHandler {

	public boolean busy = false;

	private static final short[] slotOrder = { 
		0, 1, 2, 3, 4, 5, 30, 31, 10, 11, 12, 13, 14
	};

	private static final short[][] slotTypes = { 
		new short[] { 10}, new short[] { 11}, new short[] { 12 }, new short[] { 13 }, new short[] { 14 }
	};

	private static int bannerHeight = 0;
	private static int width = 240;
	private static int bottomHeight = 42;

	/**
	 * Default is 320 - 42 - 40 - 20 = 218. init recomputes it because a token image enlarges the
	 * bottom area.
	 */
	private static int contentHeight = 320 - bottomHeight - 40 - 20;

	private int[] slotIds = null;
	private String[] slotKeys = null;
	private int tick = 0;
	private int state = 0;
	private int menuIndex = 0;
	private int itemIndex = 0;
	private int equipSlot = 0;
	private boolean showCursor = false;
	private int pendingAction = -1;
	private int itemCount = 0;
	private int bob = 0;
	private int cursorBob = 0;
	private int lineHeight;
	private int charWidth;
	private boolean exitRequested = false;
	private int labelX;
	private int labelY;
	private Vector items;
	private Vector choices;
	private Vector itemList;
	private Vector tradeList;
	private Vector mainMenu;
	private Vector progressMenu;
	private ScrollList menu;
	private IntList stateStack;
	private Item emptyItem;
	private Item backItem;
	private int savedX = -1;
	private int savedY = -1;
	private int[] statValues = new int[] { 0, 0, 0, 0 };
	private int[] statOrder = new int[] { 0, 2, 1, 3 };

	public final void init() {
		try {
			this.tick = 0;
			this.state = 0;
			this.menuIndex = 0;
			this.itemIndex = 0;
			this.showCursor = false;
			this.itemCount = 0;
			this.bob = 0;
			this.cursorBob = 0;
			this.pendingAction = -1;
			// At most three pets get a slot. fillSlots writes -1 into unused slot ids, and update
			// and paint rely on that value.
			this.slotIds = new int[3];
			this.slotKeys = new String[3];
			bottomHeight = 42;
			// These statics must be reset before the banner is added, otherwise each init would
			// stack another banner height on top of the last.
			contentHeight = 320 - bottomHeight - 40 - 20;
			if (GameScene.tokenImage != null) {
				// The extra 1 pixel leaves room for a separator. For example, a 20 px token gives
				// a bannerHeight of 21, a bottomHeight of 63 and a contentHeight of 197.
				bannerHeight = GameScene.tokenImage.getHeight() + 1;
				bottomHeight += bannerHeight;
				contentHeight -= bannerHeight;
			}
			GameData.loadSprite("system_1");
			GameData.loadSpriteFrames("system_5", 11);
			GameData.loadSprite("system_9");
			GameData.loadSpriteFrames("system_11", 11);
			GameData.loadSprite("system_14");
			GameData.loadSprite("system_15");
			GameData.loadSpriteFrames("system_12", 4);
			GameData.loadSprite("system_20");
			GameData.loadSpriteFrames("system_21", 4);
			this.charWidth = GameData.getSprite("system_21").getFrameWidth();
			this.lineHeight = GameData.getSprite("system_21").getFrameHeight();
			this.items = new Vector();
			this.choices = new Vector();
			this.itemList = new Vector();
			this.tradeList = new Vector();
			this.mainMenu = new Vector();
			this.progressMenu = new Vector();
			this.menu = new ScrollList();
			new ScrollList();
			this.stateStack = new IntList(20);
			this.setState(0);
			GameUtil.fillItems(this.mainMenu, 
					new String[] {"继续游戏", 
							"游戏帮助", 
							GameUtil.strings[21], 
							GameUtil.strings[22], 
							GameUtil.strings[23], 
							GameUtil.strings[24]
							}, null, null);
			GameUtil.fillItems(this.progressMenu, new String[] {"进度 1", "进度 2", "进度 3"}, null, null);
			this.emptyItem = new Item(0, (byte)0, "无", "", 0, null, null);
			this.backItem = new Item(0, (byte)0, GameUtil.strings[20], "", 0, null, null);
			this.itemCount = Math.min(3, this.owner.gameModel.pets.size());
			this.fillSlots(this.items, 0);
		} catch (Exception ex) {
			GameCanvas.ignore(ex);
			GameUtil.log(new StringBuffer().append("S_Menu err:").append(ex).toString());
		}
	}

	/**
	 * Releases what init and fillSlots loaded. Only slots whose id is not -1 own a per-pet sprite.
	 */
	public final void release() {
		for (int i = 0; i < 3; ++i) {
			if (this.slotIds[i] != -1) {
				GameData.removeSprite(this.slotKeys[i]);
			}
		}

		this.slotIds = null;
		this.slotKeys = null;
		GameData.removeSprite("system_1");
		GameData.removeSprite("system_5");
		GameData.removeSprite("system_20");
		GameData.removeSprite("system_21");
		GameData.removeSprite("system_14");
		GameData.removeSprite("system_15");
		this.items = null;
		this.choices = null;
		this.itemList = null;
		this.menu = null;
		this.stateStack = null;
		this.progressMenu = null;
		this.emptyItem = null;
		this.backItem = null;
		System.gc();
	}

	private void setState(int newState) {
		this.stateStack.push(this.state);
		this.state = newState;
		// States 6 and 2 draw plain text entries, so icons are turned off before the list is
		// drawn.
		if (newState == 6 || newState == 2) {
			this.menu.showIcons = false;
		}

	}

	private void popState() {
		this.state = this.stateStack.pop();
	}

	/**
	 * Builds one entry per equipment slot. Empty slots all share emptyItem, so resetting used also
	 * touches that single shared instance.
	 */
	private void fillPets(Vector list, GameObject pet, int mode) {
		list.removeAllElements();
		for (int i = 0; i < GameUtil.slotCount; i++) {
			Item item = this.emptyItem;
			if (pet.equippedIds[i] > 0)
				item = GameData.getItem(pet.equippedIds[i]);
			item.category = 0;
			list.addElement(item);
		}
	}

	/**
	 * Clears all three slots first, then fills at most three from the pet list. Each pet's first
	 * frame id names its icon; for example, id 7 gives the key "system_4_7" and loads
	 * "/system/4_7.png".
	 */
	private void fillSlots(Vector slots, int mode) {
		slots.removeAllElements();

		int cap;
		for (cap = 0; cap < 3; ++cap) {
			this.slotIds[cap] = -1;
			this.slotKeys[cap] = null;
		}

		cap = 3;
		if (3 > this.owner.gameModel.pets.size()) {
			cap = this.owner.gameModel.pets.size();
		}

		for (int i = 0; i < cap; ++i) {
			GameObject obj = (GameObject)this.owner.gameModel.pets.elementAt(i);
			obj.targetCount = 0;
			slots.addElement(obj);
			Animation info = GameData.getProperty(obj.typeIndex);
			this.slotIds[i] = info.baseValues[0];
			this.slotKeys[i] = (new StringBuffer()).append("system_4_").append(this.slotIds[i]).toString();
			GameData.addImage(GameCanvas.loadImage((new StringBuffer()).append("/system/4_").append(this.slotIds[i]).append(".png").toString()), this.slotKeys[i]);
		}
	}

	public final void onKeyPressed(int keyCode) {
		int key = this.mapKey(keyCode);
		switch (this.state) {
		case 0:
			// When the token image is shown, the left soft key acts as confirm.
			if (key == -6 && GameScene.tokenImage != null) {
				key = 8;
			}

			switch (key) {
			case 1:
				// The top bar has four entries, 0 to 3, and moving past either end wraps around.
				if (this.menuIndex - 1 < 0) {
					this.menuIndex = 3;
				} else {
					--this.menuIndex;
				}
				break;
			case 6:
				if (this.menuIndex + 1 > 3) {
					this.menuIndex = 0;
				} else {
					++this.menuIndex;
				}
				break;
			case 8:
				if (this.menuIndex == 0) {
					GameData.collectGoods(slotOrder, this.choices, 0);
					this.menu.setItems(this.choices);
					this.setState(1);
				} else if (this.menuIndex == 1) {
					this.fillPets(this.itemList, (GameObject)this.items.elementAt(this.itemIndex), 0);
					this.menu.setItems(this.itemList);
					this.setState(2);
				} else if (this.menuIndex == 2) {
					this.itemIndex = 0;
					this.menu.reset();
					this.setState(4);
				} else if (this.menuIndex == 3) {
					this.menu.setItems(this.mainMenu);
					this.setState(6);
				}
				break;
			case -7:
				this.exitRequested = true;
			}
			// Key flags are cleared after every key in state 0 so that tick does not handle the
			// same press again.
			KeyFlags.reset();
			return;
		case 4:
			// keyCode 48 is the '0' key. It opens the trade list for the selected pet regardless
			// of the mapped key.
			if (keyCode == 48) {
				GameData.collectItems(((GameObject)this.items.elementAt(this.itemIndex)).skillIds, this.tradeList, 0);
				this.menu.setItems(this.tradeList);
				this.setState(5);
				return;
			}

			if (key == -7) {
				this.itemIndex = 0;
				this.tradeList.removeAllElements();
				this.popState();
				return;
			}
			// other keys switch the selected pet like in states 1 and 2
		case 1:
		case 2:
			// Input is ignored while a text box is still showing, so a message cannot be skipped
			// by switching pets.
			if (!this.owner.gameModel.textBox.isIdle()) {
				KeyFlags.reset();
				return;
			}
			// While showCursor is set, the selected item applies to every pet, so switching the
			// selected pet is blocked.
			if (this.showCursor) {
				break;
			}
			switch (key) {
			case 2:
				if (this.itemIndex - 1 >= 0) {
					--this.itemIndex;
				} else {
					// The selected pet index wraps within 0..itemCount-1.
					this.itemIndex = this.itemCount - 1;
				}

				GameObject obj = (GameObject)this.items.elementAt(this.itemIndex);
				if (this.menuIndex == 1) {
					this.fillPets(this.itemList, obj, 0);
				}
				break;
			case 5:
				if (this.itemIndex + 1 < this.itemCount) {
					++this.itemIndex;
				} else {
					this.itemIndex = 0;
				}

				GameObject obj2 = (GameObject)this.items.elementAt(this.itemIndex);
				if (this.menuIndex == 1) {
					this.fillPets(this.itemList, obj2, 0);
				}
				break;
			default:
				break;
			}
			break;
		case 5:
			if (key == -7 || keyCode == 48) {
				this.popState();
			}
			break;
		case 255:
			switch (key) {
			case -6:
			case 8:
				// Confirming the volume passes 0 when the level is zero and 1 otherwise.
				if (GameUtil.sliderValue <= 0) {
					GameUtil.applySetting(true, this.owner, 0);
				} else {
					GameUtil.applySetting(true, this.owner, 1);
				}

				KeyFlags.reset();
				this.popState();
				break;
			case 2:
				if (GameUtil.sliderValue > 0) {
					--GameUtil.sliderValue;
					// Levels run from 0 to 9, and the player volume is the level times 10, so it
					// ranges from 0 to 90.
					this.owner.music.setVolume(GameUtil.sliderValue * 10);
				}

				// At level 0, playback is muted and stopped.
				if (GameUtil.sliderValue <= 0 && !this.owner.music.isMuted()) {
					this.owner.music.setMuted(true);
					this.owner.music.stopAll();
				}
				break;
			case 5:
				if (GameUtil.sliderValue < 9) {
					++GameUtil.sliderValue;
					this.owner.music.setVolume(GameUtil.sliderValue * 10);
				}

				if (this.owner.music.isMuted()) {
					this.owner.music.setMuted(false);
					// When playback resumes, it replays the track that was playing when the volume
					// screen was opened.
					this.owner.music.play(this.savedX, this.savedY);
				}
				break;
			case -7:
				// cancel restores the level stored when the volume screen was opened
				GameUtil.sliderValue = GameUtil.savedSlider;
				this.owner.music.setVolume(GameUtil.savedSlider * 10);
				if (this.owner.music.isMuted() && GameUtil.savedSlider > 0) {
					this.owner.music.setMuted(false);
					this.owner.music.play(this.savedX, this.savedY);
				} else if (GameUtil.sliderValue <= 0) {
					this.owner.music.setMuted(true);
					this.owner.music.stopAll();
				}

				KeyFlags.reset();
				this.popState();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Per-frame logic. A busy flag, a pending exit and an open text box each take priority over
	 * the state handlers, in that order.
	 */
	public final void tick() {
		if (this.busy) {
			KeyFlags.reset();
		} else if (this.exitRequested) {
			this.exitRequested = false;
			this.owner.gameModel.setState(4, 0);
		} else if (!this.owner.gameModel.textBox.isIdle()) {
			KeyFlags.reset();
		} else {
			int action;
			Item item;
			GameObject pet;
			switch (this.state) {
			case 0:
				// bob cycles through 0..4 and makes the top-bar cursor wobble.
				this.bob = this.tick % 5;
				break;
			case 1:
			case 2:
				this.cursorBob = this.tick % 5;
				action = this.menu.pollInput();
				if (this.menuIndex == 0) {
					if (this.menu.currentItem instanceof Item) {
						item = (Item)this.menu.currentItem;
						// Odd item kinds target every pet, so the cursor is drawn on all slots.
						if (item.kind % 2 > 0) {
							this.showCursor = true;
						} else {
							this.showCursor = false;
						}
					}

					if (action == 2) {
						Object target = this.items.elementAt(this.itemIndex);
						item = (Item)this.menu.currentItem;
						// Kinds of 4 and above are refused with a message, except kind 31.
						if (item.kind >= 4 && item.kind != 31) {
							this.owner.gameModel.showText(-1, GameUtil.strings[11], null, true);
						} else {
							// odd kinds apply to every pet
							if (item.kind % 2 > 0) {
								for (int i = 0; i < this.owner.gameModel.pets.size(); ++i) {
									((GameObject)this.owner.gameModel.pets.elementAt(i)).applyEffect(item);
								}
							} else {
								((GameObject)target).applyEffect(item);
							}

							// One unit is consumed, then the list is rebuilt so that used-up goods
							// disappear from it.
							GameData.addGoods(item.id, -1);
							if (this.choices != null) {
								GameData.collectGoods(slotOrder, this.choices, 0);
								this.menu.setItems(this.choices);
							}
						}
					}
				}

				if (this.menuIndex == 1 && action == 2) {
					this.equipSlot = this.menu.selected;
					// slotIndex is the equipment slot picked in state 2 and selects which goods
					// type to list.
					GameData.collectGoods(slotTypes[this.equipSlot], this.choices, 0);
					pet = (GameObject)this.items.elementAt(this.itemIndex);

					for (int i = 0; i < this.choices.size(); ++i) {
						Item choice = (Item)this.choices.elementAt(i);
						short typeId = choice.params[1];
						// An item is kept only if it fits any type (0) or this pet's type, and
						// only if not all of its count is sold. The i-- compensates for the
						// element that was just removed.
						if ((typeId == 0 || typeId == pet.typeIndex) && choice.count != choice.equippedCount) {
							continue;
						}

						this.choices.removeElementAt(i--);
					}

					// The back item is placed at index 0. In state 3, choosing index 0 unequips
					// the slot's current item instead of equipping a new one.
					this.choices.insertElementAt(this.backItem, 0);
					this.menu.setItems(this.choices);
					this.setState(3);
				}

				if (action == 3) {
					this.showCursor = false;
					this.itemIndex = 0;
					this.popState();
				}
				break;
			case 3:
				if ((action = this.menu.pollInput()) == 2) {
					item = (Item)this.menu.currentItem;
					pet = (GameObject)this.items.elementAt(this.itemIndex);
					if (this.menu.selected > 0) {
						pet.applyItem(item, true);
					} else {
						pet.applyItem(GameData.getItem(pet.equippedIds[this.equipSlot]), false);
					}

					this.fillPets(this.itemList, pet, 0);
					// Forces the return path below, so the slot list is refreshed and the state is
					// popped after equipping.
					action = 3;
				}

				if (action == 3) {
					this.fillPets(this.itemList, (GameObject)this.items.elementAt(this.itemIndex), 0);
					this.menu.setItems(this.itemList);
					this.popState();
				}
				break;
			case 4:
				this.cursorBob = this.tick % 5;
				break;
			case 5:
				if (this.menu.pollInput() == 2) {
					item = (Item)this.menu.currentItem;
					pet = (GameObject)this.items.elementAt(this.itemIndex);
					short points = pet.getStat(5, 0);
					// Only items with a positive params[3] do anything here. Stat 5 of the pet
					// must cover the cost in params[2].
					if (item.params[3] > 0) {
						if (points - item.params[2] < 0) {
							this.owner.gameModel.runScript(new String[] {"info", GameUtil.strings[9]}, true);
						} else {
							int count = this.items.size();
							// The dialog arguments are "list", "1", followed by one display name
							// per pet.
							String[] lines = new String[count + 2];
							lines[0] = "list";
							lines[1] = "1";

							for (int i = 0; i < count; ++i) {
								lines[i + 2] = ((GameObject)this.items.elementAt(i)).displayName;
							}

							// Kinds above 20 are reduced by 20; for example, 23 becomes 3. An odd
							// result means the exchange applies to all pets.
							int group = item.kind > 20 ? item.kind - 20 : item.kind;
							this.menu.showAll = group % 2 == 1;
							this.owner.gameModel.effects.start(20, group % 2, 0, lines);
							this.setState(9);
						}
					}
				}
				break;
			case 6:
				if ((action = this.menu.pollInput()) == 2) {
					switch (this.menu.selected) {
					case 0:
						this.exitRequested = true;
						break;
					case 1:
						this.owner.showOverlay(true);
						break;
					case 2:
						this.pendingAction = 0;
						this.menu.setItems(this.progressMenu);
						this.setState(7);
						break;
					case 3:
						this.pendingAction = 1;
						this.menu.setItems(this.progressMenu);
						this.setState(8);
						break;
					case 4:
						// Saves the playing track and level so that cancelling the volume
						// screen can restore them.
						this.savedX = this.owner.music.trackId;
						this.savedY = this.owner.music.loopCount;
						GameUtil.savedSlider = GameUtil.sliderValue;
						this.setState(255);
						break;
					case 5:
						this.owner.restartGame();
						break;
					default:
						break;
					}
				}

				if (action == 3) {
					this.popState();
				}
				break;
			case 7:
			case 8:
				if ((action = this.menu.pollInput()) == 3) {
					this.menu.setItems(this.mainMenu);
					this.popState();
					break;
				} else if (action == 2) {
					if (this.pendingAction == 0) {
						// Progress slots are 1-based, so menu index 0 is save slot 1.
						if (this.owner.gameModel.saveGame(this.menu.selected + 1, false)) {
							this.owner.gameModel.showText(-1, GameUtil.strings[26], null, true);
							this.pendingAction = -1;
							this.menu.setItems(this.mainMenu);
							this.popState();
						} else {
							this.owner.gameModel.showText(-1, GameUtil.strings[27], null, true);
						}
					} else if (this.pendingAction == 1) {
						if (!this.owner.gameModel.loadGame(this.menu.selected + 1)) {
							this.owner.gameModel.showText(-1, GameUtil.strings[25], null, true);
						} else {
							this.pendingAction = -1;
						}
					}
				}
				break;
			case 9:
				// Stays in state 9 until the effect dialog closes.
				if (this.owner.gameModel.effects.active) {
					return;
				}

				// A lastResult of -1 means the dialog was cancelled. Otherwise it is the 1-based
				// pet index taken from the list lines.
				if (this.owner.gameModel.lastResult != -1) {
					item = (Item)this.menu.currentItem;
					pet = (GameObject)this.items.elementAt(this.itemIndex);
					if (this.menu.showAll) {
						this.menu.showAll = false;
						for (int i = 0; i < this.items.size(); ++i) {
							((GameObject)this.items.elementAt(i)).applySkill(pet, item);
						}
					} else {
						((GameObject)this.items.elementAt(this.owner.gameModel.lastResult - 1)).applySkill(pet, item);
					}

					// The cost is deducted once, even when the exchange applies to every pet.
					pet.setStat(5, 0, -item.params[2], false);
				}

				this.popState();
				break;
			case 10:
			default:
				break;
			}
		}
	}

	private void drawDetail(Graphics graphics, Item extra) {
		this.statValues[0] = 0;
		this.statValues[1] = 0;
		this.statValues[2] = 0;
		this.statValues[3] = 0;
		SpriteSheet iconSheet = GameData.getSprite("system_21");
		int top = 320 - bottomHeight;
		// The bottom area minus the banner is split into two rows; for example, 42 with no banner
		// gives 21 px rows.
		int rowHeight = (bottomHeight - bannerHeight) / 2;
		int rowOffset = (rowHeight - iconSheet.getFrameHeight()) / 2;
		// Two columns of (240 - 50) / 2 = 95 px each.
		int colWidth = (width - 50) / 2;
		GameObject pet = (GameObject)this.items.elementAt(this.itemIndex);
		this.drawBands(graphics, 4);

		for (int row = 0; row < 2; ++row) {
			for (int col = 0; col < 2; ++col) {
				// Icon frames 0..3 are laid out row by row, two per row.
				iconSheet.drawFrame(graphics, col + (row << 1), 1 + colWidth * col, top + rowOffset + rowHeight * row);
			}
		}

		// With no previewed item, the sum of parts 3 and 0 is shown. While previewing, only part 0
		// is shown, and the bonus is drawn beside it.
		this.statValues[0] = extra == null ? pet.getStat(6, 3) + pet.getStat(6, 0) : pet.getStat(6, 0);
		this.statValues[1] = extra == null ? pet.getStat(8, 3) + pet.getStat(8, 0) : pet.getStat(8, 0);
		this.statValues[2] = extra == null ? pet.getStat(7, 3) + pet.getStat(7, 0) : pet.getStat(7, 0);
		this.statValues[3] = extra == null ? pet.getStat(9, 3) + pet.getStat(9, 0) : pet.getStat(9, 0);
		graphics.setClip(0, 0, 240, 320);
		GameUtil.drawNumber(graphics, "system_11", 0 + this.charWidth + 1 + 21, top + rowOffset + (this.lineHeight - 11) / 2, this.statValues[0], false, false);
		GameUtil.drawNumber(graphics, "system_11", colWidth + this.charWidth + 1 + 21, top + rowOffset + (this.lineHeight - 11) / 2, this.statValues[1], false, false);
		GameUtil.drawNumber(graphics, "system_11", 0 + this.charWidth + 1 + 21, rowHeight + top + rowOffset + (this.lineHeight - 11) / 2, this.statValues[2], false, false);
		GameUtil.drawNumber(graphics, "system_11", colWidth + this.charWidth + 1 + 21, rowHeight + top + rowOffset + (this.lineHeight - 11) / 2, this.statValues[3], false, false);
		// Index 0 is the back item, so it gets no preview.
		if (this.menu.selected > 0 && extra != null) {
			// params hold triples of (stat, amount, mode) after the first two entries
			int effectCount = (extra.params.length - 2) / 3;

			for (int k = 0; k < effectCount; ++k) {
				short statId = extra.params[2 + k * 3];
				int amount = extra.params[3 + k * 3];
				if (extra.params[4 + k * 3] == 2 && statId >= 6 && statId <= 9) {
					// Mode 2 is a percentage of the shown value; for example, a value of 40 with
					// an amount of 25 gives 10. statOrder maps stat ids 6..9 to the value slots
					// filled above (6→0, 7→2, 8→1, 9→3).
					amount = this.statValues[this.statOrder[statId - 6]] * amount / 100;
				}

				if (statId == 6) {
					GameUtil.drawNumber(graphics, "system_5", 0 + this.charWidth + 1 + 21 + 15 + 2, top + rowOffset + (this.lineHeight - 11) / 2, amount, false, false);
					GameData.getSprite("system_12").drawFrame(graphics, 2, 0 + this.charWidth + 1 + 21 + 1, top + rowOffset - 1);
				} else if (statId == 8) {
					GameUtil.drawNumber(graphics, "system_5", colWidth + this.charWidth + 1 + 21 + 15 + 2, top + rowOffset + (this.lineHeight - 11) / 2, amount, false, false);
					GameData.getSprite("system_12").drawFrame(graphics, 2, colWidth + this.charWidth + 1 + 21 + 1, top + rowOffset - 1);
				} else if (statId == 7) {
					GameUtil.drawNumber(graphics, "system_5", 0 + this.charWidth + 1 + 21 + 15 + 2, rowHeight + top + rowOffset + (this.lineHeight - 11) / 2, amount, false, false);
					GameData.getSprite("system_12").drawFrame(graphics, 2, 0 + this.charWidth + 1 + 21 + 1, rowHeight + top + rowOffset - 1);
				} else if (statId == 9) {
					GameUtil.drawNumber(graphics, "system_5", colWidth + this.charWidth + 1 + 21 + 15 + 2, rowHeight + top + rowOffset + (this.lineHeight - 11) / 2, amount, false, false);
					GameData.getSprite("system_12").drawFrame(graphics, 2, colWidth + this.charWidth + 1 + 21 + 1, rowHeight + top + rowOffset - 1);
				}
			}
		}

	}

	public final void paint(Graphics graphics) {
		try {
			++this.tick;
			graphics.setClip(0, 0, 240, 320);
			if (this.state == 4) {
				this.drawBands(graphics, -2);
			} else {
				this.drawBands(graphics, -1);
			}

			SpriteSheet slotSprite = GameData.getSprite("system_9");
			int numberWidth = GameData.getSprite("system_5").getFrameWidth();
			int numberHeight = GameData.getSprite("system_5").getFrameHeight();
			int arrowWidth = GameData.getSprite("system_1").getFrameWidth();
			// Centres the number group in a 63 px column. For example, an arrow 8 px wide and
			// digits 6 px wide give 18 + 18 = 36, and psgXr = 36 + 24 - 2 = 58.
			int psgX = (63 - arrowWidth - numberWidth * 3) / 2 + numberWidth * 3;
			int psgXr = psgX + (numberWidth << 2) - 2;

			// Stops at the first empty slot, so pets beyond the three loaded icons are never
			// drawn.
			for (int slot = 0; slot < this.itemCount && this.slotIds[slot] != -1; ++slot) {
				SpriteSheet slotIcon = GameData.getSprite(this.slotKeys[slot]);
				slotIcon.draw(graphics, (63 - slotIcon.getFrameWidth()) / 2 + slot * 63 + 4, (40 - slotIcon.getFrameHeight()) / 2);
				GameObject obj = (GameObject)this.items.elementAt(slot);
				GameData.getSprite("system_1").draw(graphics, psgX - numberWidth * 3 - arrowWidth + slot * 63, 42);
				GameUtil.drawNumber(graphics, "system_5", psgX + 1 + slot * 63, 43, obj.getStat(3, 0), false, false);
				GameData.getSprite("system_5").drawFrame(graphics, 10, psgX + 1 + slot * 63, 43);
				GameUtil.drawNumber(graphics, "system_5", psgXr + 1 + slot * 63, 43, obj.getStat(2, 3), false, false);
				GameUtil.drawNumber(graphics, "system_5", psgX + 1 + slot * 63, numberHeight + 43 + 5, obj.getStat(5, 0), false, false);
				GameData.getSprite("system_5").drawFrame(graphics, 10, psgX + 1 + slot * 63, numberHeight + 43 + 5);
				GameUtil.drawNumber(graphics, "system_5", psgXr + 1 + slot * 63, numberHeight + 43 + 5, obj.getStat(4, 3), false, false);
				// The cursor is drawn on every slot when the chosen item targets all pets.
				if (this.itemIndex == slot || this.showCursor) {
					slotSprite.draw(graphics, (63 - slotIcon.getFrameWidth()) / 2 + slot * 63 + 4 + this.cursorBob - slotSprite.getFrameWidth() / 2, (40 - slotIcon.getFrameHeight()) / 2 + (slotIcon.getFrameHeight() - slotSprite.getFrameHeight()) / 2);
				}
			}

			SpriteSheet barSprite = GameData.getSprite("system_20");
			barSprite.draw(graphics, 240 - barSprite.getFrameWidth(), 0);
			// Entries on the right bar are 30 px apart, starting at 15.
			slotSprite.draw(graphics, 240 - barSprite.getFrameWidth() + 2 + this.bob, this.menuIndex * 30 + 15);
			switch (this.state) {
			case 0:
				break;
			case 1:
			case 3:
			case 6:
			case 7:
			case 8:
				this.menu.draw(this, graphics, 9, 4, 65, 181, contentHeight - 10);
				break;
			case 2:
				this.drawDetail(graphics, (Item)null);
				this.menu.draw(this, graphics, 9, 4, 65, 181, contentHeight - 10);
				break;
			case 4:
				SpriteSheet petIcon = GameData.getSprite("system_15");
				SpriteSheet idCard = GameData.getSprite("system_14");
				SpriteSheet icon = GameData.getSprite(this.slotKeys[this.itemIndex]);
				GameObject pet = (GameObject)this.items.elementAt(this.itemIndex);
				int cardX = (190 - idCard.getFrameWidth()) / 2;
				int cardY = 60 + (260 - idCard.getFrameHeight()) / 2;
				this.labelX = cardX + (idCard.getFrameWidth() - petIcon.getFrameWidth()) / 2;
				this.labelY = cardY + idCard.getFrameHeight() - petIcon.getFrameHeight();
				petIcon.getFrameWidth();
				petIcon.getFrameHeight();
				icon.draw(graphics, cardX, cardY - 10);
				idCard.draw(graphics, cardX, cardY);
				graphics.setColor(0);
				Widget.drawString(graphics, pet.displayName, cardX + 36, cardY - 18 - 1, 20);
				GameUtil.drawNumber(graphics, "system_5", cardX + 75, cardY + 3, pet.getStat(0, 0), false, false);
				GameUtil.drawNumber(graphics, "system_5", cardX + 45, cardY + 24, pet.getStat(6, 3) + pet.getStat(6, 0), false, false);
				GameUtil.drawNumber(graphics, "system_5", cardX + 100, cardY + 24, pet.getStat(7, 3) + pet.getStat(7, 0), false, false);
				GameUtil.drawNumber(graphics, "system_5", cardX + 45, cardY + 49, pet.getStat(8, 3) + pet.getStat(8, 0), false, false);
				GameUtil.drawNumber(graphics, "system_5", cardX + 100, cardY + 49, pet.getStat(9, 3) + pet.getStat(9, 0), false, false);
				short experience = pet.getStat(1, 0);
				// At the maximum level, both the experience value and the amount to the next level
				// are shown as 0.
				if (pet.getStat(0, 0) >= GameUtil.maxHealth) {
					experience = 0;
				}

				GameUtil.drawNumber(graphics, "system_5", cardX + idCard.getFrameWidth(), cardY + 66, experience, false, false);
				int toNextLevel = LookupTables.offsets[pet.getStat(0, 0) + 1] - pet.getStat(1, 0);
				if (pet.getStat(0, 0) >= GameUtil.maxHealth) {
					toNextLevel = 0;
				}

				GameUtil.drawNumber(graphics, "system_5", cardX + idCard.getFrameWidth(), cardY + 84, toNextLevel, false, false);
				petIcon.draw(graphics, this.labelX, this.labelY);
				break;
			case 5:
				this.menu.draw(this, graphics, 8, 4, 65, 181, contentHeight - 10);
				break;
			case 255:
				GameUtil.drawSettings(graphics);
				break;
			default:
				break;
			}

			if (GameScene.ceImage != null) {
				graphics.setClip(0, 0, 240, 320);
				graphics.drawImage(GameScene.ceImage, 240 - GameScene.ceImage.getWidth(), 320 - GameScene.ceImage.getHeight(), 20);
			}

			if (GameScene.tokenImage != null) {
				graphics.drawImage(GameScene.tokenImage, 0, 320 - GameScene.tokenImage.getHeight(), 20);
			}

		} catch (Exception ex) {
			GameUtil.log(new StringBuffer().append("paint:").append(ex).toString());
		}
	}

	/**
	 * flags -1 paints every band. -2 skips the bottom band unless the state is 0, and also skips
	 * the bottom separator line. A value from 0 to 5 selects a single band.
	 */
	private void drawBands(Graphics graphics, int flags) {
		graphics.setClip(0, 0, 240, 320);
		if (flags == 0 || flags == -1 || flags == -2) {
			graphics.setColor(GameUtil.colors[0]);
			graphics.fillRect(0, 0, 190, 40);
		}

		if (flags == 1 || flags == -1 || flags == -2) {
			graphics.setColor(GameUtil.colors[1]);
			graphics.fillRect(0, 40, 190, 20);
		}

		if (flags == 2 || flags == -1 || flags == -2) {
			graphics.setColor(GameUtil.colors[2]);
			graphics.fillRect(0, 60, 190, 260);
		}

		if (flags == 3 || flags == -1 || flags == -2) {
			graphics.setColor(GameUtil.colors[3]);
			graphics.fillRect(190, 0, width - 190, 320);
		}

		if (flags == 4 || flags == -1 || this.state == 0) {
			graphics.setColor(GameUtil.colors[4]);
			graphics.fillRect(0, 320 - bottomHeight, width - 50, bottomHeight);
		}

		graphics.setColor(GameUtil.colors[5]);
		graphics.drawLine(0, 40, 190, 40);
		graphics.drawLine(0, 60, 190, 60);
		if (flags != -2) {
			graphics.drawLine(0, 320 - bottomHeight, width - 50, 320 - bottomHeight);
		}

		graphics.drawLine(190, 0, 190, 319);
		if ((flags == 5 || flags == -1 || flags == -2) && this.state == 0) {
			SpriteSheet ledSprite = GameData.getSprite("system_11");
			GameUtil.drawNumber(graphics, "system_11", width - 13, 320 - bottomHeight - ledSprite.getFrameHeight() - 2, this.owner.gameModel.gold, false, false);
			SpriteSheet sheet = GameData.getSprite("system_12");
			sheet.draw(graphics, width - 12, 320 - bottomHeight - ledSprite.getFrameHeight() - 2);
		}

	}

	public final boolean drawText(Graphics graphics, String msg) {
		int x = 0;
		int y = 0;
		int width = 0;
		// The description text is drawn only in the item menu (menuIndex 0) or in the trade list
		// (state 5).
		if (this.menuIndex != 0 && this.state != 5) {
			return true;
		} else if (msg == null) {
			return true;
		} else {
			graphics.setColor(GameUtil.colorText);
			for (int i = 0; i < msg.length(); ++i) {
				char ch = msg.charAt(i);
				Widget.drawChar(graphics, ch, x + 4, 320 - bottomHeight + 2 + y, 20);
				x += Widget.charWidth(ch);
				if (i + 1 < msg.length()) {
					width = Widget.charWidth(msg.charAt(i + 1));
				} else {
					width = 0;
				}
				// Wraps when the next character would pass x = 185, moving down 19 px per line.
				if (x + 4 + width > 240 - 50 - 5) {
					x = 0;
					y += 19;
				}
			}
			return true;
		}
	}

	public final boolean drawList(Graphics graphics, Vector list) {
		graphics.setClip(0, 0, 240, 320);
		this.menu.drawItems(this, graphics, list, this.menu.originX, this.menu.originY, -1);
		this.menu.drawScrollbar(graphics, this.menu.originX, this.menu.originY, -1, contentHeight - 10);
		if (this.state == 3) {
			// In state 3, the highlighted item's stat preview is drawn under the list.
			Item item = (Item)list.elementAt(this.menu.selected);
			graphics.setClip(0, 0, 240, 320);
			this.drawDetail(graphics, item);
		}

		return true;
	}

	public final boolean drawItem(Graphics graphics, int index, Object item, int x, int y) {
		Item entry = null;
		graphics.setClip(0, 0, 240, 320);
		switch (this.state) {
		case 1:
		case 2:
			if (item instanceof Item) {
				entry = (Item)item;
			}

			if (this.menuIndex == 1 && this.state == 2) {
				if (index < GameUtil.iconNames.length) {
					Widget.drawString(graphics, GameUtil.iconNames[index], x, y, 20);
					String label = ((Item)this.itemList.elementAt(index)).name;
					Widget.drawString(graphics, label, x + 36 + (150 - Widget.stringWidth(label)) / 2, y, 20);
				}
			} else {
				int count = entry.count;
				// A count of zero or less is shown as 1.
				if (count <= 0) {
					count = 1;
				}
				this.menu.drawItemLabel(graphics, entry, entry.name, x, y, 164);
				if (this.menuIndex == 0) {
					GameUtil.drawNumber(graphics, "system_11", 164 + 14 - this.menu.getIconSpace(), y + Math.abs(14 - 7) / 2, count, false, false);
				}
			}
			break;
		case 3:
			if (item instanceof Item) {
				entry = (Item)item;
			}
			int remaining = entry.count - entry.equippedCount;
			if (remaining <= 0) {
				remaining = 1;
			}

			// The back item at index 0 uses the full 186 px width and shows no count.
			if (index > 0) {
				this.menu.drawItemLabel(graphics, entry, entry.name, x, y, 164);
			} else {
				this.menu.drawItemLabel(graphics, entry, entry.name, x, y, 186);
			}

			if (index > 0) {
				GameUtil.drawNumber(graphics, "system_11", 164 + 14 - this.menu.getIconSpace(), y + Math.abs(14 - 7) / 2, remaining, false, false);
			}
			break;
		case 5:
		case 6:
		case 7:
		case 8:
			if (item instanceof Item) {
				entry = (Item)item;
			}
			this.menu.showIcons = false;
			this.menu.drawItemLabel(graphics, entry, entry.name, x, y, 186);
			break;
		default:
			break;
		}

		return true;
	}

	public final boolean paintOverlay(Graphics graphics) {
		return true;
	}

}
