/*
 * Runs the pet team menu: a right bar with four entries, an item list, equipment slots and
 * choices, a pet info card with its skill list, and a system menu with save, load and volume
 * screens. onKeyPressed maps keys and, for the right bar, info card and volume screen, acts on
 * them directly by filling the shared ScrollList and calling setState. tick polls that list in the
 * list states and applies items, equipment, skills and saves. paint draws the colour bands, the
 * pet slot strip and the panel for the current state, and ScrollList calls back into drawList,
 * drawItem and drawText. init must run first, because it creates the vectors, the stack and the
 * pet slots that every other method reads, and release frees them again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Pet menu widget driven by a state number. setState pushes the previous state on stateStack and
 * popState restores it, so every sub-screen returns to whichever screen opened it. The states used
 * here are 0 (right bar), 1 to 5, 6 to 8 (system menu and progress slots), 9 (waiting on an effect
 * dialog) and 255 (volume).
 */
public final class PetMenu extends Widget implements InputHandler {

	/**
	 * While true, tick discards pending key flags and does nothing else.
	 */
	public boolean busy = false;

	/**
	 * Item kinds gathered into the item list when right bar entry 0 is confirmed; the same filter
	 * rebuilds the list after each use.
	 */
	private static final short[] goodsKinds = { 
		0, 1, 2, 3, 4, 5, 30, 31, 10, 11, 12, 13, 14
	};

	/**
	 * One single-kind filter per equipment slot, indexed by equipSlot, which is the row chosen in
	 * the equipment list.
	 */
	private static final short[][] equipKinds = { 
		new short[] { 10}, new short[] { 11}, new short[] { 12 }, new short[] { 13 }, new short[] { 14 }
	};

	/**
	 * Height of the token image plus one, or 0 without one; init adds it to bottomHeight and takes
	 * it from contentHeight.
	 */
	private static int bannerHeight = 0;
	private static int width = 240;
	private static int bottomHeight = 42;

	/**
	 * Without a token image this is 320 - 42 - 40 - 20 = 218 px; list drawing receives it minus
	 * 10.
	 */
	private static int contentHeight = 320 - bottomHeight - 40 - 20;

	/**
	 * Icon id for each of up to three pet slots, or -1 for an empty slot; release and paint both
	 * test for -1.
	 */
	private int[] petIconIds = null;
	/**
	 * Sprite keys that fillSlots registers, built as "system_4_" plus the icon id.
	 */
	private String[] petIconKeys = null;
	/**
	 * Incremented by each paint; tick takes it modulo 5, so both cursor offsets cycle through 0 to
	 * 4 px.
	 */
	private int tick = 0;
	private int state = 0;
	/**
	 * Right bar entry 0 to 3; it decides whether the shared states 1 and 2 behave as the item list
	 * (0) or the equipment list (1).
	 */
	private int menuIndex = 0;
	private int petIndex = 0;
	private int equipSlot = 0;
	private boolean targetsAllPets = false;
	/**
	 * 0 while the progress list saves, 1 while it loads, and -1 otherwise.
	 */
	private int progressMode = -1;
	private int petCount = 0;
	private int bob = 0;
	private int cursorBob = 0;
	private int statIconHeight;
	private int statIconWidth;
	private boolean exitRequested = false;
	private int labelX;
	private int labelY;
	private Vector pets;
	private Vector choices;
	private Vector equipList;
	private Vector skillList;
	private Vector mainMenu;
	private Vector progressMenu;
	private ScrollList menu;
	private IntList stateStack;
	private Item emptyItem;
	private Item backItem;
	private int savedTrackId = -1;
	private int savedLoopCount = -1;
	/**
	 * Stats shown in drawDetail in grid order: stat 6 top left, 8 top right, 7 bottom left, 9
	 * bottom right.
	 */
	private int[] statValues = new int[] { 0, 0, 0, 0 };
	/**
	 * Maps a stat id minus 6 to its index in statValues; for example stat 8 gives statOrder[2] =
	 * 1, the top right cell.
	 */
	private int[] statOrder = new int[] { 0, 2, 1, 3 };

	/**
	 * Resets the per-visit fields, recomputes the layout heights, loads the system sprites and
	 * builds the fixed menus and pet slots. Any exception is logged and init stops at that point.
	 */
	public final void init() {
		try {
			this.tick = 0;
			this.state = 0;
			this.menuIndex = 0;
			this.petIndex = 0;
			this.targetsAllPets = false;
			this.petCount = 0;
			this.bob = 0;
			this.cursorBob = 0;
			this.progressMode = -1;
			// Three entries because the slot strip shows at most three pets.
			this.petIconIds = new int[3];
			this.petIconKeys = new String[3];
			// These heights are static, so they go back to their base values before the banner
			// height is added again.
			bottomHeight = 42;
			contentHeight = 320 - bottomHeight - 40 - 20;
			if (GameScene.tokenImage != null) {
				// For example, a 19 px token image gives bannerHeight 20, bottomHeight 62 and
				// contentHeight 198.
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
			// The stat icon size places and vertically centres the numbers in drawDetail.
			this.statIconWidth = GameData.getSprite("system_21").getFrameWidth();
			this.statIconHeight = GameData.getSprite("system_21").getFrameHeight();
			this.pets = new Vector();
			this.choices = new Vector();
			this.equipList = new Vector();
			this.skillList = new Vector();
			this.mainMenu = new Vector();
			this.progressMenu = new Vector();
			this.menu = new ScrollList();
			new ScrollList();
			this.stateStack = new IntList(20);
			// The first push stores the starting state 0, so popping back from any sub-screen ends
			// at the right bar.
			this.setState(0);
			// Six entries whose order matches the menu.selected cases 0 to 5 that tick handles in
			// state 6.
			GameUtil.fillItems(this.mainMenu, 
					new String[] {"继续游戏", 
							"游戏帮助", 
							GameUtil.strings[21], 
							GameUtil.strings[22], 
							GameUtil.strings[23], 
							GameUtil.strings[24]
							}, null, null);
			// Three save slots; tick passes menu.selected + 1, so the slot numbers run from 1 to
			// 3.
			GameUtil.fillItems(this.progressMenu, new String[] {"进度 1", "进度 2", "进度 3"}, null, null);
			// emptyItem stands for an empty equipment slot. backItem is put at index 0 of the
			// equipment choice list, where state 3 treats it as unequip.
			this.emptyItem = new Item(0, (byte)0, "无", "", 0, null, null);
			this.backItem = new Item(0, (byte)0, GameUtil.strings[20], "", 0, null, null);
			// At most three pets get a slot, matching the three icon entries.
			this.petCount = Math.min(3, this.owner.gameModel.pets.size());
			this.fillSlots(this.pets, 0);
		} catch (Exception ex) {
			GameCanvas.ignore(ex);
			GameUtil.log(new StringBuffer().append("S_Menu err:").append(ex).toString());
		}
	}

	/**
	 * Removes the icon sprite of each filled pet slot, then the shared system sprites, then drops
	 * the lists. It indexes petIconIds, so it needs a completed init.
	 */
	public final void release() {
		for (int i = 0; i < 3; ++i) {
			if (this.petIconIds[i] != -1) {
				GameData.removeSprite(this.petIconKeys[i]);
			}
		}

		this.petIconIds = null;
		this.petIconKeys = null;
		GameData.removeSprite("system_1");
		GameData.removeSprite("system_5");
		GameData.removeSprite("system_20");
		GameData.removeSprite("system_21");
		GameData.removeSprite("system_14");
		GameData.removeSprite("system_15");
		this.pets = null;
		this.choices = null;
		this.equipList = null;
		this.menu = null;
		this.stateStack = null;
		this.progressMenu = null;
		this.emptyItem = null;
		this.backItem = null;
		System.gc();
	}

	/**
	 * Each call pushes exactly one entry, so each sub-screen needs exactly one popState to return
	 * to its opener.
	 */
	private void setState(int newState) {
		this.stateStack.push(this.state);
		this.state = newState;
		// The system menu and the equipment list are drawn without item icons.
		if (newState == 6 || newState == 2) {
			this.menu.showIcons = false;
		}

	}

	private void popState() {
		this.state = this.stateStack.pop();
	}

	/**
	 * Builds one entry per equipment slot. Empty slots all share emptyItem, so resetting category also
	 * touches that single shared instance.
	 */
	private void fillEquipment(Vector list, GameObject pet, int mode) {
		list.removeAllElements();
		for (int i = 0; i < GameUtil.slotCount; i++) {
			Item item = this.emptyItem;
			// Ids above 0 are looked up as items, and 0 or less leaves the slot empty. The list
			// index equals the slot index, and tick and drawItem rely on that.
			if (pet.equippedIds[i] > 0)
				item = GameData.getItem(pet.equippedIds[i]);
			item.category = 0;
			list.addElement(item);
		}
	}

	/**
	 * Clears the slot vector and icon arrays, then adds up to three pets from the game model,
	 * loading each pet's icon image from "/system/4_<id>.png" under its slot key.
	 */
	private void fillSlots(Vector slots, int mode) {
		slots.removeAllElements();

		int cap;
		for (cap = 0; cap < 3; ++cap) {
			this.petIconIds[cap] = -1;
			this.petIconKeys[cap] = null;
		}

		// cap is the smaller of 3 and the pet count; for example, two pets give cap 2 and leave
		// slot 2 at -1, which ends the loop in paint.
		cap = 3;
		if (3 > this.owner.gameModel.pets.size()) {
			cap = this.owner.gameModel.pets.size();
		}

		for (int i = 0; i < cap; ++i) {
			GameObject obj = (GameObject)this.owner.gameModel.pets.elementAt(i);
			// Each pet added here starts with a targetCount of 0.
			obj.targetCount = 0;
			slots.addElement(obj);
			Animation info = GameData.getProperty(obj.typeIndex);
			this.petIconIds[i] = info.baseValues[0];
			this.petIconKeys[i] = (new StringBuffer()).append("system_4_").append(this.petIconIds[i]).toString();
			GameData.addImage(GameCanvas.loadImage((new StringBuffer()).append("/system/4_").append(this.petIconIds[i]).append(".png").toString()), this.petIconKeys[i]);
		}
	}

	public final void onKeyPressed(int keyCode) {
		// The rest of the method switches on the mapped key. In states 1 and 2, confirm and cancel
		// come from ScrollList.pollInput in tick, not from here.
		int key = this.mapKey(keyCode);
		switch (this.state) {
		case 0:
			// With a token image present, key -6 works as confirm (8).
			if (key == -6 && GameScene.tokenImage != null) {
				key = 8;
			}

			switch (key) {
			case 1:
				// The right bar has four entries, 0 to 3, and moving past either end wraps around.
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
					// Each right bar entry fills the shared menu with its own list before the
					// state changes, so the new state draws the right items.
					GameData.collectGoods(goodsKinds, this.choices, 0);
					this.menu.setItems(this.choices);
					this.setState(1);
				} else if (this.menuIndex == 1) {
					this.fillEquipment(this.equipList, (GameObject)this.pets.elementAt(this.petIndex), 0);
					this.menu.setItems(this.equipList);
					this.setState(2);
				} else if (this.menuIndex == 2) {
					// The info card always opens on the first pet.
					this.petIndex = 0;
					this.menu.reset();
					this.setState(4);
				} else if (this.menuIndex == 3) {
					this.menu.setItems(this.mainMenu);
					this.setState(6);
				}
				break;
			case -7:
				// The exit happens on the next tick, which checks this flag.
				this.exitRequested = true;
			}
			// Key flags are cleared after every key in state 0 so that tick does not handle the
			// same press again.
			KeyFlags.reset();
			return;
		case 4:
			// keyCode 48 is the '0' key. It opens the skill list for the selected pet regardless
			// of the mapped key.
			if (keyCode == 48) {
				GameData.collectItems(((GameObject)this.pets.elementAt(this.petIndex)).skillIds, this.skillList, 0);
				this.menu.setItems(this.skillList);
				this.setState(5);
				return;
			}

			// Cancel on the info card resets the pet and the skill list and returns to the right
			// bar.
			if (key == -7) {
				this.petIndex = 0;
				this.skillList.removeAllElements();
				this.popState();
				return;
			}
			// other keys switch the selected pet like in states 1 and 2
		case 1:
		case 2:
			// While the text box shows a message, keys are dropped.
			if (!this.owner.gameModel.textBox.isIdle()) {
				KeyFlags.reset();
				return;
			}
			// While targetsAllPets is set, the selected item applies to every pet, so switching the
			// selected pet is blocked.
			if (this.targetsAllPets) {
				break;
			}
			switch (key) {
			case 2:
				if (this.petIndex - 1 >= 0) {
					--this.petIndex;
				} else {
					// The selected pet index wraps within 0..petCount-1.
					this.petIndex = this.petCount - 1;
				}

				// Only the equipment list depends on the pet; the item list shows shared inventory
				// and is not rebuilt.
				GameObject obj = (GameObject)this.pets.elementAt(this.petIndex);
				if (this.menuIndex == 1) {
					this.fillEquipment(this.equipList, obj, 0);
				}
				break;
			case 5:
				// With petCount 3, pressing right on pet 2 wraps to pet 0.
				if (this.petIndex + 1 < this.petCount) {
					++this.petIndex;
				} else {
					this.petIndex = 0;
				}

				GameObject obj2 = (GameObject)this.pets.elementAt(this.petIndex);
				if (this.menuIndex == 1) {
					this.fillEquipment(this.equipList, obj2, 0);
				}
				break;
			default:
				break;
			}
			break;
		case 5:
			// Both cancel and the '0' key return from the skill list to the info card.
			if (key == -7 || keyCode == 48) {
				this.popState();
			}
			break;
		case 255:
			switch (key) {
			case -6:
			case 8:
				// Confirm calls applyVolume with 0 when the level is 0 or below and 1 otherwise,
				// then returns to the system menu.
				if (GameUtil.volumeLevel <= 0) {
					GameUtil.applyVolume(true, this.owner, 0);
				} else {
					GameUtil.applyVolume(true, this.owner, 1);
				}

				KeyFlags.reset();
				this.popState();
				break;
			case 2:
				if (GameUtil.volumeLevel > 0) {
					--GameUtil.volumeLevel;
					// Levels run from 0 to 9, and the player volume is the level times 10, so it
					// ranges from 0 to 90.
					this.owner.music.setVolume(GameUtil.volumeLevel * 10);
				}

				// The isMuted test makes muting and stopping happen only once, when the level
				// reaches 0.
				if (GameUtil.volumeLevel <= 0 && !this.owner.music.isMuted()) {
					this.owner.music.setMuted(true);
					this.owner.music.stopAll();
				}
				break;
			case 5:
				if (GameUtil.volumeLevel < 9) {
					++GameUtil.volumeLevel;
					this.owner.music.setVolume(GameUtil.volumeLevel * 10);
				}

				if (this.owner.music.isMuted()) {
					this.owner.music.setMuted(false);
					// When playback resumes, it replays the track that was playing when the volume
					// screen was opened.
					this.owner.music.play(this.savedTrackId, this.savedLoopCount);
				}
				break;
			case -7:
				// cancel restores the level stored when the volume screen was opened
				GameUtil.volumeLevel = GameUtil.savedVolumeLevel;
				this.owner.music.setVolume(GameUtil.savedVolumeLevel * 10);
				// If the saved level is audible, the saved track resumes; otherwise a restored
				// level of 0 mutes and stops playback.
				if (this.owner.music.isMuted() && GameUtil.savedVolumeLevel > 0) {
					this.owner.music.setMuted(false);
					this.owner.music.play(this.savedTrackId, this.savedLoopCount);
				} else if (GameUtil.volumeLevel <= 0) {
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
	 * Checks run in priority order: busy, then a pending exit, then an open text box, and only
	 * then the handling for the current state.
	 */
	public final void tick() {
		if (this.busy) {
			KeyFlags.reset();
		} else if (this.exitRequested) {
			this.exitRequested = false;
			// The exit request is consumed once here and handed to the game model.
			this.owner.gameModel.setState(4, 0);
		} else if (!this.owner.gameModel.textBox.isIdle()) {
			KeyFlags.reset();
		} else {
			int action;
			Item item;
			GameObject pet;
			switch (this.state) {
			case 0:
				this.bob = this.tick % 5;
				break;
			case 1:
			case 2:
				this.cursorBob = this.tick % 5;
				// The code below treats action 2 as confirm and action 3 as back.
				action = this.menu.pollInput();
				if (this.menuIndex == 0) {
					if (this.menu.currentItem instanceof Item) {
						item = (Item)this.menu.currentItem;
						// This is re-evaluated on every tick, so the slot strip in paint marks
						// every pet as soon as an odd-kind item is highlighted.
						if (item.kind % 2 > 0) {
							this.targetsAllPets = true;
						} else {
							this.targetsAllPets = false;
						}
					}

					if (action == 2) {
						Object target = this.pets.elementAt(this.petIndex);
						item = (Item)this.menu.currentItem;
						// Kinds 4 and above, except 31, only show message 11. Kinds 0 to 3 and 31
						// are used up; for example kind 3 (odd) affects every pet and kind 2
						// affects the selected one.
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

							// One unit is removed and the list rebuilt, so counts update and
							// used-up goods disappear.
							GameData.addGoods(item.id, -1);
							if (this.choices != null) {
								GameData.collectGoods(goodsKinds, this.choices, 0);
								this.menu.setItems(this.choices);
							}
						}
					}
				}

				if (this.menuIndex == 1 && action == 2) {
					// fillEquipment builds the list in slot order, so the selected row is the slot
					// index.
					this.equipSlot = this.menu.selected;
					GameData.collectGoods(equipKinds[this.equipSlot], this.choices, 0);
					pet = (GameObject)this.pets.elementAt(this.petIndex);

					for (int i = 0; i < this.choices.size(); ++i) {
						Item choice = (Item)this.choices.elementAt(i);
						// params[1] holds the pet type the item fits.
						short typeId = choice.params[1];
						// An item is kept only if it fits any type (0) or this pet's type, and
						// only if not all of its copies are equipped. The i-- compensates for the
						// element that was just removed.
						if ((typeId == 0 || typeId == pet.typeIndex) && choice.count != choice.equippedCount) {
							continue;
						}

						this.choices.removeElementAt(i--);
					}

					// Inserting backItem shifts every choice down by one row, which is why state 3
					// checks selected > 0.
					this.choices.insertElementAt(this.backItem, 0);
					this.menu.setItems(this.choices);
					this.setState(3);
				}

				if (action == 3) {
					// Back leaves the list with the all-pets mark cleared and the first pet
					// selected.
					this.targetsAllPets = false;
					this.petIndex = 0;
					this.popState();
				}
				break;
			case 3:
				if ((action = this.menu.pollInput()) == 2) {
					item = (Item)this.menu.currentItem;
					pet = (GameObject)this.pets.elementAt(this.petIndex);
					// Row 0 (backItem) calls applyItem with false on the item now in the slot; any
					// other row calls it with true on the chosen item.
					if (this.menu.selected > 0) {
						pet.applyItem(item, true);
					} else {
						pet.applyItem(GameData.getItem(pet.equippedIds[this.equipSlot]), false);
					}

					this.fillEquipment(this.equipList, pet, 0);
					// Setting action to 3 makes the block below rebuild the equipment list and
					// return to state 2, both after a change and after a plain cancel.
					action = 3;
				}

				if (action == 3) {
					this.fillEquipment(this.equipList, (GameObject)this.pets.elementAt(this.petIndex), 0);
					// The menu still holds the choice list, so the slot list must be restored
					// before popping.
					this.menu.setItems(this.equipList);
					this.popState();
				}
				break;
			case 4:
				this.cursorBob = this.tick % 5;
				break;
			case 5:
				if (this.menu.pollInput() == 2) {
					item = (Item)this.menu.currentItem;
					pet = (GameObject)this.pets.elementAt(this.petIndex);
					// Stat 5 is the point pool: it must cover the cost in params[2], and state 9
					// deducts that cost. For example, 10 points against a cost of 12 gives -2 and
					// shows message 9 instead.
					short points = pet.getStat(5, 0);
					if (item.params[3] > 0) {
						if (points - item.params[2] < 0) {
							this.owner.gameModel.runScript(new String[] {"info", GameUtil.strings[9]}, true);
						} else {
							int count = this.pets.size();
							// Two header entries followed by one display name per pet are passed
							// to the effect dialog.
							String[] lines = new String[count + 2];
							lines[0] = "list";
							lines[1] = "1";

							for (int i = 0; i < count; ++i) {
								lines[i + 2] = ((GameObject)this.pets.elementAt(i)).displayName;
							}

							// Kinds above 20 are reduced by 20; for example, 23 becomes 3. An odd
							// result means the skill applies to all pets.
							int group = item.kind > 20 ? item.kind - 20 : item.kind;
							// highlightAll carries the all-pets choice into state 9.
							this.menu.highlightAll = group % 2 == 1;
							this.owner.gameModel.effects.start(20, group % 2, 0, lines);
							// State 9 waits for the effect dialog to finish before applying the
							// skill.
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
						// Save and load share the progress list; states 7 and 8 share one handler,
						// and progressMode tells them apart.
						this.progressMode = 0;
						this.menu.setItems(this.progressMenu);
						this.setState(7);
						break;
					case 3:
						this.progressMode = 1;
						this.menu.setItems(this.progressMenu);
						this.setState(8);
						break;
					case 4:
						// Saves the playing track and level so that cancelling the volume
						// screen can restore them.
						this.savedTrackId = this.owner.music.trackId;
						this.savedLoopCount = this.owner.music.loopCount;
						GameUtil.savedVolumeLevel = GameUtil.volumeLevel;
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
					// Back restores the main menu items that the progress list replaced.
					this.menu.setItems(this.mainMenu);
					this.popState();
					break;
				} else if (action == 2) {
					if (this.progressMode == 0) {
						// A successful save shows message 26 and returns to the system menu; a
						// failure shows message 27 and leaves the slot list open.
						if (this.owner.gameModel.saveGame(this.menu.selected + 1, false)) {
							this.owner.gameModel.showText(-1, GameUtil.strings[26], null, true);
							this.progressMode = -1;
							this.menu.setItems(this.mainMenu);
							this.popState();
						} else {
							this.owner.gameModel.showText(-1, GameUtil.strings[27], null, true);
						}
					} else if (this.progressMode == 1) {
						// A failed load shows message 25; a successful one only clears
						// progressMode.
						if (!this.owner.gameModel.loadGame(this.menu.selected + 1)) {
							this.owner.gameModel.showText(-1, GameUtil.strings[25], null, true);
						} else {
							this.progressMode = -1;
						}
					}
				}
				break;
			case 9:
				// Nothing happens until the effect dialog has finished.
				if (this.owner.gameModel.effects.active) {
					return;
				}

				// A lastResult of -1 applies nothing. Otherwise it is a 1-based pet number, so 2
				// targets the second pet.
				if (this.owner.gameModel.lastResult != -1) {
					item = (Item)this.menu.currentItem;
					pet = (GameObject)this.pets.elementAt(this.petIndex);
					if (this.menu.highlightAll) {
						this.menu.highlightAll = false;
						// Every pet receives the skill, with the selected pet passed as the first
						// argument.
						for (int i = 0; i < this.pets.size(); ++i) {
							((GameObject)this.pets.elementAt(i)).applySkill(pet, item);
						}
					} else {
						((GameObject)this.pets.elementAt(this.owner.gameModel.lastResult - 1)).applySkill(pet, item);
					}

					// The cost is deducted once, even when the skill applies to every pet.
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

	/**
	 * Draws the 2x2 stat panel in the bottom band. Without a preview item each cell shows stat
	 * index 3 plus index 0; with one it shows index 0 alone, followed by the item's changes.
	 */
	private void drawDetail(Graphics graphics, Item preview) {
		this.statValues[0] = 0;
		this.statValues[1] = 0;
		this.statValues[2] = 0;
		this.statValues[3] = 0;
		SpriteSheet iconSheet = GameData.getSprite("system_21");
		int top = 320 - bottomHeight;
		// With bottomHeight 42 and no banner, rowHeight is 21 and colWidth is (240 - 50) / 2 = 95.
		int rowHeight = (bottomHeight - bannerHeight) / 2;
		int rowOffset = (rowHeight - iconSheet.getFrameHeight()) / 2;
		int colWidth = (width - 50) / 2;
		GameObject pet = (GameObject)this.pets.elementAt(this.petIndex);
		this.drawBands(graphics, 4);

		for (int row = 0; row < 2; ++row) {
			for (int col = 0; col < 2; ++col) {
				// Frame col + row * 2 takes icon frames 0 to 3 in reading order.
				iconSheet.drawFrame(graphics, col + (row << 1), 1 + colWidth * col, top + rowOffset + rowHeight * row);
			}
		}

		this.statValues[0] = preview == null ? pet.getStat(6, 3) + pet.getStat(6, 0) : pet.getStat(6, 0);
		this.statValues[1] = preview == null ? pet.getStat(8, 3) + pet.getStat(8, 0) : pet.getStat(8, 0);
		this.statValues[2] = preview == null ? pet.getStat(7, 3) + pet.getStat(7, 0) : pet.getStat(7, 0);
		this.statValues[3] = preview == null ? pet.getStat(9, 3) + pet.getStat(9, 0) : pet.getStat(9, 0);
		graphics.setClip(0, 0, 240, 320);
		// Numbers begin 22 px after the icon, and the (statIconHeight - 11) / 2 term centres
		// digits 11 px tall.
		GameUtil.drawNumber(graphics, "system_11", 0 + this.statIconWidth + 1 + 21, top + rowOffset + (this.statIconHeight - 11) / 2, this.statValues[0], false, false);
		GameUtil.drawNumber(graphics, "system_11", colWidth + this.statIconWidth + 1 + 21, top + rowOffset + (this.statIconHeight - 11) / 2, this.statValues[1], false, false);
		GameUtil.drawNumber(graphics, "system_11", 0 + this.statIconWidth + 1 + 21, rowHeight + top + rowOffset + (this.statIconHeight - 11) / 2, this.statValues[2], false, false);
		GameUtil.drawNumber(graphics, "system_11", colWidth + this.statIconWidth + 1 + 21, rowHeight + top + rowOffset + (this.statIconHeight - 11) / 2, this.statValues[3], false, false);
		// Row 0 is backItem, so it shows no changes.
		if (this.menu.selected > 0 && preview != null) {
			// params hold triples of (stat, amount, mode) after the first two entries
			int effectCount = (preview.params.length - 2) / 3;

			for (int k = 0; k < effectCount; ++k) {
				short statId = preview.params[2 + k * 3];
				int amount = preview.params[3 + k * 3];
				if (preview.params[4 + k * 3] == 2 && statId >= 6 && statId <= 9) {
					// Mode 2 is a percentage of the shown stat; for example a shown value of 40
					// with an amount of 25 gives 40 * 25 / 100 = 10.
					amount = this.statValues[this.statOrder[statId - 6]] * amount / 100;
				}

				if (statId == 6) {
					GameUtil.drawNumber(graphics, "system_5", 0 + this.statIconWidth + 1 + 21 + 15 + 2, top + rowOffset + (this.statIconHeight - 11) / 2, amount, false, false);
					// Frame 2 of system_12 marks the change next to its number.
					GameData.getSprite("system_12").drawFrame(graphics, 2, 0 + this.statIconWidth + 1 + 21 + 1, top + rowOffset - 1);
				} else if (statId == 8) {
					GameUtil.drawNumber(graphics, "system_5", colWidth + this.statIconWidth + 1 + 21 + 15 + 2, top + rowOffset + (this.statIconHeight - 11) / 2, amount, false, false);
					GameData.getSprite("system_12").drawFrame(graphics, 2, colWidth + this.statIconWidth + 1 + 21 + 1, top + rowOffset - 1);
				} else if (statId == 7) {
					GameUtil.drawNumber(graphics, "system_5", 0 + this.statIconWidth + 1 + 21 + 15 + 2, rowHeight + top + rowOffset + (this.statIconHeight - 11) / 2, amount, false, false);
					GameData.getSprite("system_12").drawFrame(graphics, 2, 0 + this.statIconWidth + 1 + 21 + 1, rowHeight + top + rowOffset - 1);
				} else if (statId == 9) {
					GameUtil.drawNumber(graphics, "system_5", colWidth + this.statIconWidth + 1 + 21 + 15 + 2, rowHeight + top + rowOffset + (this.statIconHeight - 11) / 2, amount, false, false);
					GameData.getSprite("system_12").drawFrame(graphics, 2, colWidth + this.statIconWidth + 1 + 21 + 1, rowHeight + top + rowOffset - 1);
				}
			}
		}

	}

	/**
	 * Draws one frame and advances tick, which drives the cursor motion in tick. Exceptions are
	 * logged so the frame fails quietly.
	 */
	public final void paint(Graphics graphics) {
		try {
			++this.tick;
			graphics.setClip(0, 0, 240, 320);
			// The info card uses -2, which leaves out the bottom band and its separator line.
			if (this.state == 4) {
				this.drawBands(graphics, -2);
			} else {
				this.drawBands(graphics, -1);
			}

			SpriteSheet cursorSprite = GameData.getSprite("system_9");
			int numberWidth = GameData.getSprite("system_5").getFrameWidth();
			int numberHeight = GameData.getSprite("system_5").getFrameHeight();
			int arrowWidth = GameData.getSprite("system_1").getFrameWidth();
			// Centres the number group in a 63 px column. For example, an arrow 8 px wide and
			// digits 6 px wide give 18 + 18 = 36, and maxX = 36 + 24 - 2 = 58.
			int currentX = (63 - arrowWidth - numberWidth * 3) / 2 + numberWidth * 3;
			int maxX = currentX + (numberWidth << 2) - 2;

			// The loop stops at petCount or at the first empty slot.
			for (int slot = 0; slot < this.petCount && this.petIconIds[slot] != -1; ++slot) {
				SpriteSheet slotIcon = GameData.getSprite(this.petIconKeys[slot]);
				slotIcon.draw(graphics, (63 - slotIcon.getFrameWidth()) / 2 + slot * 63 + 4, (40 - slotIcon.getFrameHeight()) / 2);
				GameObject obj = (GameObject)this.pets.elementAt(slot);
				// Each slot is 63 px wide. The top row shows stat 3 against stat (2,3) and the
				// lower row stat 5 against stat (4,3), each pair split by frame 10 of system_5.
				GameData.getSprite("system_1").draw(graphics, currentX - numberWidth * 3 - arrowWidth + slot * 63, 42);
				GameUtil.drawNumber(graphics, "system_5", currentX + 1 + slot * 63, 43, obj.getStat(3, 0), false, false);
				GameData.getSprite("system_5").drawFrame(graphics, 10, currentX + 1 + slot * 63, 43);
				GameUtil.drawNumber(graphics, "system_5", maxX + 1 + slot * 63, 43, obj.getStat(2, 3), false, false);
				GameUtil.drawNumber(graphics, "system_5", currentX + 1 + slot * 63, numberHeight + 43 + 5, obj.getStat(5, 0), false, false);
				GameData.getSprite("system_5").drawFrame(graphics, 10, currentX + 1 + slot * 63, numberHeight + 43 + 5);
				GameUtil.drawNumber(graphics, "system_5", maxX + 1 + slot * 63, numberHeight + 43 + 5, obj.getStat(4, 3), false, false);
				// The cursor marks the selected pet, or every pet while targetsAllPets is set.
				if (this.petIndex == slot || this.targetsAllPets) {
					cursorSprite.draw(graphics, (63 - slotIcon.getFrameWidth()) / 2 + slot * 63 + 4 + this.cursorBob - cursorSprite.getFrameWidth() / 2, (40 - slotIcon.getFrameHeight()) / 2 + (slotIcon.getFrameHeight() - cursorSprite.getFrameHeight()) / 2);
				}
			}

			SpriteSheet barSprite = GameData.getSprite("system_20");
			barSprite.draw(graphics, 240 - barSprite.getFrameWidth(), 0);
			// Right bar entries are 30 px apart from y 15; for example menuIndex 2 puts the cursor
			// at y 75.
			cursorSprite.draw(graphics, 240 - barSprite.getFrameWidth() + 2 + this.bob, this.menuIndex * 30 + 15);
			switch (this.state) {
			case 0:
				break;
			case 1:
			case 3:
			case 6:
			case 7:
			case 8:
				// menu.draw calls back into drawList, drawItem and drawText.
				this.menu.draw(this, graphics, 9, 4, 65, 181, contentHeight - 10);
				break;
			case 2:
				// The equipment list shows the base stat panel. State 3 gets its preview panel
				// from drawList instead.
				this.drawDetail(graphics, null);
				this.menu.draw(this, graphics, 9, 4, 65, 181, contentHeight - 10);
				break;
			case 4:
				SpriteSheet petIcon = GameData.getSprite("system_15");
				SpriteSheet idCard = GameData.getSprite("system_14");
				SpriteSheet icon = GameData.getSprite(this.petIconKeys[this.petIndex]);
				GameObject pet = (GameObject)this.pets.elementAt(this.petIndex);
				// The card is centred in the 190 x 260 area below y 60.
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
				// At or above the maximum level, both experience and the amount to the next level
				// show 0.
				if (pet.getStat(0, 0) >= GameUtil.maxLevel) {
					experience = 0;
				}

				GameUtil.drawNumber(graphics, "system_5", cardX + idCard.getFrameWidth(), cardY + 66, experience, false, false);
				// The amount left is the table value for the next level minus current experience;
				// for example 500 - 320 = 180.
				int toNextLevel = LookupTables.expTable[pet.getStat(0, 0) + 1] - pet.getStat(1, 0);
				if (pet.getStat(0, 0) >= GameUtil.maxLevel) {
					toNextLevel = 0;
				}

				GameUtil.drawNumber(graphics, "system_5", cardX + idCard.getFrameWidth(), cardY + 84, toNextLevel, false, false);
				petIcon.draw(graphics, this.labelX, this.labelY);
				break;
			case 5:
				this.menu.draw(this, graphics, 8, 4, 65, 181, contentHeight - 10);
				break;
			case 255:
				GameUtil.drawVolumeScreen(graphics);
				break;
			default:
				break;
			}

			// The overlay images are drawn last so they sit above every panel.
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
	 * band -1 paints every band. -2 skips the bottom band unless the state is 0, and also skips
	 * the bottom separator line. A value from 0 to 5 selects a single band.
	 */
	private void drawBands(Graphics graphics, int band) {
		graphics.setClip(0, 0, 240, 320);
		// Bands: 0 is the 40 px header, 1 the 20 px strip, 2 the 260 px body, 3 the right bar from
		// x 190, 4 the bottom area, and 5 the gold count.
		if (band == 0 || band == -1 || band == -2) {
			graphics.setColor(GameUtil.colors[0]);
			graphics.fillRect(0, 0, 190, 40);
		}

		if (band == 1 || band == -1 || band == -2) {
			graphics.setColor(GameUtil.colors[1]);
			graphics.fillRect(0, 40, 190, 20);
		}

		if (band == 2 || band == -1 || band == -2) {
			graphics.setColor(GameUtil.colors[2]);
			graphics.fillRect(0, 60, 190, 260);
		}

		if (band == 3 || band == -1 || band == -2) {
			graphics.setColor(GameUtil.colors[3]);
			graphics.fillRect(190, 0, width - 190, 320);
		}

		// In state 0 the bottom band is always drawn, whatever band was asked for.
		if (band == 4 || band == -1 || this.state == 0) {
			graphics.setColor(GameUtil.colors[4]);
			graphics.fillRect(0, 320 - bottomHeight, width - 50, bottomHeight);
		}

		graphics.setColor(GameUtil.colors[5]);
		graphics.drawLine(0, 40, 190, 40);
		graphics.drawLine(0, 60, 190, 60);
		if (band != -2) {
			graphics.drawLine(0, 320 - bottomHeight, width - 50, 320 - bottomHeight);
		}

		graphics.drawLine(190, 0, 190, 319);
		// Gold is shown only on the right bar screen, next to the system_12 sprite.
		if ((band == 5 || band == -1 || band == -2) && this.state == 0) {
			SpriteSheet ledSprite = GameData.getSprite("system_11");
			GameUtil.drawNumber(graphics, "system_11", width - 13, 320 - bottomHeight - ledSprite.getFrameHeight() - 2, this.owner.gameModel.gold, false, false);
			SpriteSheet sheet = GameData.getSprite("system_12");
			sheet.draw(graphics, width - 12, 320 - bottomHeight - ledSprite.getFrameHeight() - 2);
		}

	}

	/**
	 * Prints the description one character at a time in the bottom area and wraps to a new 19 px
	 * line when the next character would end past x 185. It always returns true.
	 */
	public final boolean drawText(Graphics graphics, String msg) {
		int x = 0;
		int y = 0;
		int nextWidth = 0;
		// The description text is drawn only in the item menu (menuIndex 0) or in the skill list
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
					nextWidth = Widget.charWidth(msg.charAt(i + 1));
				} else {
					nextWidth = 0;
				}
				if (x + 4 + nextWidth > 240 - 50 - 5) {
					x = 0;
					y += 19;
				}
			}
			return true;
		}
	}

	/**
	 * ScrollList callback that draws the rows and the scrollbar; in state 3 it also previews the
	 * highlighted choice in the stat panel.
	 */
	public final boolean drawList(Graphics graphics, Vector list) {
		graphics.setClip(0, 0, 240, 320);
		this.menu.drawItems(this, graphics, list, this.menu.originX, this.menu.originY, -1);
		this.menu.drawScrollbar(graphics, this.menu.originX, this.menu.originY, -1, contentHeight - 10);
		if (this.state == 3) {
			Item item = (Item)list.elementAt(this.menu.selected);
			graphics.setClip(0, 0, 240, 320);
			this.drawDetail(graphics, item);
		}

		return true;
	}

	/**
	 * Draws one row in the way its state needs. It always returns true.
	 */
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
				// Each equipment row shows its slot name and, after a 36 px column, the item name
				// centred in 150 px.
				if (index < GameUtil.slotNames.length) {
					Widget.drawString(graphics, GameUtil.slotNames[index], x, y, 20);
					String label = ((Item)this.equipList.elementAt(index)).name;
					Widget.drawString(graphics, label, x + 36 + (150 - Widget.stringWidth(label)) / 2, y, 20);
				}
			} else {
				// A count below 1 is shown as 1.
				int count = entry.count;
				if (count <= 0) {
					count = 1;
				}
				this.menu.drawItemLabel(graphics, entry, entry.name, x, y, 164);
				if (this.menuIndex == 0) {
					// Math.abs(14 - 7) / 2 is 3, which lowers the count 3 px within the row.
					GameUtil.drawNumber(graphics, "system_11", 164 + 14 - this.menu.getScrollbarWidth(), y + Math.abs(14 - 7) / 2, count, false, false);
				}
			}
			break;
		case 3:
			if (item instanceof Item) {
				entry = (Item)item;
			}
			// The number shown is the copies not yet equipped, at least 1. Row 0 is backItem,
			// which gets the wider 186 px label and no number.
			int remaining = entry.count - entry.equippedCount;
			if (remaining <= 0) {
				remaining = 1;
			}

			if (index > 0) {
				this.menu.drawItemLabel(graphics, entry, entry.name, x, y, 164);
			} else {
				this.menu.drawItemLabel(graphics, entry, entry.name, x, y, 186);
			}

			if (index > 0) {
				GameUtil.drawNumber(graphics, "system_11", 164 + 14 - this.menu.getScrollbarWidth(), y + Math.abs(14 - 7) / 2, remaining, false, false);
			}
			break;
		case 5:
		case 6:
		case 7:
		case 8:
			if (item instanceof Item) {
				entry = (Item)item;
			}
			// System, progress and skill rows are drawn without icons.
			this.menu.showIcons = false;
			this.menu.drawItemLabel(graphics, entry, entry.name, x, y, 186);
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * This ScrollList callback draws nothing and always returns true.
	 */
	public final boolean paintOverlay(Graphics graphics) {
		return true;
	}

}
