/*
 * Runs a turn-based battle between party and enemy units held in one circular queue. addUnit
 * registers each unit, and init then loads sprites, lays the units out in two rows and starts the
 * battle music. After that, tick and paint are called repeatedly, and release frees everything
 * once the battle is over. Each tick either picks the next actor or advances the animation
 * commands of every unit. For a party actor, updateMenu reads the CommandMenu until an action is
 * queued, and onKeyPressed moves its selection in the command and target lists. The live counts,
 * activeUnit and busy are shared by these steps and decide which phase tick runs.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The screen passes itself to menu.draw, so the CommandMenu receives this screen as the object
 * behind drawText, drawList and drawItem.
 */
public final class BattleScreen extends Widget implements InputHandler {
    public String name;

    /**
     * When non-zero, release removes the sprite named "/mappic_" followed by this id.
     */
    public int mapPicId = 0;

    byte[] stateData = null;

    SpriteSheet cursorImage;

    int slot;

    int rowCount;

    // portrait frame ids of the party slots
    private int[] slotIds = null;
    /**
     * Set only when paintPartyPanel draws the backdrop. init does that before the first paint, so
     * paint can use it as the fallback icon row.
     */
    private int baseY; // battle menu top Y

    private SpriteSheet normalIcon;
    private SpriteSheet selectedIcon;
    /**
     * Goods kinds passed to GameData.collectGoods when the goods list is filled.
     */
    private short[] goodsKinds = { 0, 1, 2, 3, 4, 5 };

    /**
     * Units in the order addUnit received them. Each unit's queueIndex equals its position here,
     * and markTargets and setAction use that index to refer to units.
     */
    private ObjectQueue units = new ObjectQueue();
    /**
     * Incremented by addUnit and kept current by tick as units drop out or rejoin. Used as the
     * layout divisor in init and as the end-of-battle test.
     */
    private int livePartyCount;
    private int liveEnemyCount;

    /**
     * These five layout values are recomputed for every party member in paintPartyPanel, so the
     * initial values are overwritten before they are read.
     */
    private int valuesX = 26;
    private int hpRowY = 43;
    private int maxValueX = 50;
    private int slashX = 0;
    private int mpRowY = 54;

    private Vector commandList = null;
    private Vector skillList = null;
    private Vector goodsList = null;
    private Vector targetList = null;
    private CommandMenu menu = null;
    /**
     * Party unit waiting for a command. While it is non-null, tick routes to updateMenu instead of
     * choosing the next actor.
     */
    private GameObject activeUnit;
    /**
     * True while an enemy action was just queued or any unit still has an active command. While
     * set, the next actor is not chosen.
     */
    private boolean busy;
    /**
     * Set by a successful escape. It changes the end-of-battle outcome and makes paintPartyPanel
     * redraw its static parts.
     */
    private boolean escaped; 
    /**
     * While true, tick skips turn selection and paint only fills the screen black. release sets it
     * during teardown and clears it again at the end.
     */
    private boolean finished;
    /**
     * Makes the end-of-battle branch in tick run once per battle.
     */
    private boolean battleEnded;
    /**
     * Reset when a new actor is chosen and counted up on each paint.
     */
    private int paintCount;
    private int animTick;
    
    /**
     * Music state saved by init and restored by release; -1 means nothing is saved.
     */
    private int savedTrackId = -1;
    private int savedLoopCount = -1;

    /**
     * Tears down the battle. It frees every sprite init loaded but system_9, the scene's own,
     * restores the music track saved on entry and clears per-battle counters. Units flagged by a
     * level-up have their sprite reset before their images are released.
     */
    public final void release() {
        animTick = 0;
        finished = true;
        commandList = null;
        skillList = null;
        goodsList = null;
        targetList = null;
        menu = null;
        normalIcon = null;
        selectedIcon = null;
        // The map must redraw fully, because the battle drew its panel into the map buffer.
        owner.map.redrawAll = true;
        owner.music.stopAll();
        owner.music.play(savedTrackId, savedLoopCount);
        stateData = null;
        savedTrackId = -1;
        savedLoopCount = -1;
        GameData.removeSprite("system_2");
        GameData.removeSprite("system_3");
        GameData.removeSprite("system_4");
        GameData.removeSprite("system_1");
        GameData.removeSprite("system_5");
        GameData.removeSprite("system_8");
        GameData.removeSprite("system_0");
        GameData.removeSprite("system_6");
        GameData.removeSprite("system_7");
        GameData.removeSprite("effect_80");
        // A unit flagged by a level-up is healed fully here before its sprites are removed.
        for (int i = 0; i < units.items.size; i++) {
            GameObject unit;
            if ((unit = (GameObject) units.get(i)).leveledUp) {
                owner.gameModel.healFully(unit);
                unit.leveledUp = false;
            }

            GameData.removeSprite(unit.spriteName);
            GameData.removeSprite(unit.effectName);
        }

        // Portrait images were only added in icon mode. A -1 slot never received one.
        if (GameUtil.iconMode) {
            for (int i = 0; i < 3; i++) {
                if (slotIds[i] != -1)
                    GameData.removeSprite("system_4_" + slotIds[i]);
            }
        }

        if (mapPicId != 0)
            GameData.removeSprite("/mappic_" + mapPicId);

        // slotIds and the queue are emptied, so the next battle needs addUnit calls and init
        // again.
        slotIds = null;
        units.clear();
        livePartyCount = 0;
        liveEnemyCount = 0;
        escaped = false;
        battleEnded = false;
        finished = false;
    }

    /**
     * Loads the battle resources and places every unit. Units must already have been added with
     * addUnit, because the counts and slotIds come from them. Any failure is passed to
     * GameCanvas.ignore.
     */
    public final void init() {
        try {
            // slotIds has three entries, so init expects at most three party units.
            slotIds = new int[3];
            commandList = new Vector(4);
            skillList = new Vector();
            goodsList = new Vector();
            targetList = new Vector(6);
            // The menu's lists are indexed as listIndex: 1 commands, 2 skills, 3 goods, 4 targets.
            // The code throughout this class branches on these numbers.
            menu = new CommandMenu(new Vector[] { null, commandList, skillList, goodsList, targetList });

            // The four root commands are attack, skill, goods and escape, in that order. Positions
            // 0 to 3 are what updateMenu reads as menu.selected and what paint uses as icon frame
            // numbers.
            GameUtil.fillItems(
                    commandList, new String[] { "攻击", GameUtil.skillLabel, "物品", "逃跑" }, null,
                    new int[] { 4, 2, 3, 0 });
            
            // The current track is saved so release can resume it after the battle music.
            savedTrackId = owner.music.trackId;
            savedLoopCount = owner.music.loopCount;
            if (owner.music.isPlaying())
                owner.music.stopAll();
            
            GameData.loadSpriteFrames("system_2", -4);
            GameData.loadSpriteFrames("system_3", -4);
            // system_2 and system_3 hold the normal and selected command icons that paint draws.
            normalIcon = GameData.getSprite("system_2");
            selectedIcon = GameData.getSprite("system_3");
            GameData.loadSprite("system_0");
            GameData.loadSprite("system_1");
            GameData.loadSpriteFrames("system_5", 11);
            GameData.loadSpriteFrames("system_6", 12);
            GameData.loadSpriteFrames("system_7", 12);
            GameData.loadSpriteFrames("effect_80", 2);
            GameData.loadSprite("system_8");
            GameData.loadSprite("system_9");

            GameUtil.damageDigitWidth = GameData.getSprite("system_6").getFrameWidth();

            int partySlot = 0;
            // -1 marks a portrait slot with no party member, which release then skips.
            if (GameUtil.iconMode) {
                for (int i = 0; i < 3; i++)
                    slotIds[i] = -1;
            }

            for (int i = 0; i < units.items.size; i++) {
                GameObject unit = (GameObject) units.get(i);
                Animation type = GameData.getProperty(unit.typeIndex);
                if (unit.enemy) {
                    // Enemy type records with fewer than 15 entries get a one-frame sheet loaded.
                    if (type.baseValues.length < 15)
                        GameData.loadSpriteFrames(unit.spriteName, 1);
                } else {
                    GameData.loadSpriteFrames(unit.spriteName, 7);
                    // The first base value of a party unit's type record is used as its portrait
                    // id, for both slotIds and the icon-mode image name.
                    int id = type.baseValues[0];
                    slotIds[partySlot++] = id;
                    if (GameUtil.iconMode) {
                        String bi = "system_4_" + id;
                        GameData.addImage(GameCanvas.loadImage("/system/4_" + id + ".png"), bi);
                    }
                }
            }

            // tick decrements sceneDepth once, in its end-of-battle branch.
            owner.gameModel.sceneDepth++;
            // -1 means no row was configured. The party default sits 5 pixels above the bottom
            // panel: with a 60-pixel panel, 320 - 60 - 5 = 255.
            if (GameUtil.enemyRowY == -1)
                GameUtil.enemyRowY = 55;
            if (GameUtil.partyRowY == -1)
                GameUtil.partyRowY = 320 - GameData.getSprite("system_0").getFrameHeight() - 5;
            
            int enemyCol = 0;
            int partyCol = 0;
            for (int k = 0; k < units.items.size; k++) {
                GameObject unit = (GameObject) units.get(k);
                SpriteSheet sprite = GameData.getSprite(unit.spriteName);
                int width = sprite.getFrameWidth();
                if (unit.enemy) {
                    int y = GameUtil.enemyRowY;
                    // With exactly three units on a side, the middle one is staggered: down by
                    // rowStagger for enemies, up for the party.
                    if (liveEnemyCount == 3 && enemyCol == 1)
                        y += GameUtil.rowStagger;
                    // Enemies are spread across a 208-pixel band starting at x=16, one equal
                    // column per enemy, each centred in its column. With liveEnemyCount 3 and a
                    // 40-pixel sprite the column is 69, the offset is (69-40)/2 = 14, and the
                    // second enemy lands at 16+69+14 = 99.
                    int offset = (208 / liveEnemyCount - width) / 2;
                    unit.posX = 16 + enemyCol * (208 / liveEnemyCount) + offset;
                    unit.posY = y;
                    enemyCol++;
                } else {
                    int y = GameUtil.partyRowY;
                    if (livePartyCount == 3 && partyCol == 1)
                        y -= GameUtil.rowStagger;
                    // Party members use the same 208-pixel layout but divide by livePartyCount.
                    int offset = (208 / livePartyCount - width) / 2;
                    // For example, two party members with 30-pixel sprites get 104-pixel columns
                    // and an offset of 37, which places them at x = 53 and x = 157.
                    unit.posX = 16 + partyCol * (208 / livePartyCount) + offset;
                    unit.posY = y;

                    partyCol++;
                }
            }
            // Badges are set from the map's current[0] value, using markTargets's target codes.
            markTargets(owner.map.current[0], false);
            // The bar and the party's fixed values go onto the map buffer that backs the battle.
            paintPartyPanel(owner.map.bufferGraphics[0], false);
            // Track 1 is started with -1 as its loop count.
            owner.music.play(1, -1);
        } catch (Exception partySlot) {
            GameCanvas.ignore(partySlot);
        }
    }

    public final void onKeyPressed(int key) {
        // Keys are ignored while a text box is showing or no party unit is waiting for a command.
        if (!this.owner.gameModel.textBox.isIdle())
            return;

        if (activeUnit == null)
            return;
        
        // Only in the command list and the target list does this handler move the selection:
        // mapKey code 2 steps up and code 5 steps down.
        if (menu.listIndex == 1 || menu.listIndex == 4) {
            int r;
            if ((r = mapKey(key)) == 2)
                menu.moveSelection(-1);
            else if (r == 5)
                menu.moveSelection(1);
        }
    }

    public final void addUnit(GameObject unit) {
        unit.inBattle = true;
        // The index is taken before the add, so it equals the unit's position in units.
        unit.queueIndex = units.items.size;

        if (unit.enemy) {
            liveEnemyCount++;
        } else {
            livePartyCount++;
        }

        unit.tickStatus(true);
        unit.inBattle = true;
        unit.fled = false;
        units.add(unit);
    }

    /**
     * Refills targets with the units on the wanted side whose defeated state matches wantDead,
     * skipping fled units, and resets each unit's targetCount. updateMenu treats a false return as
     * "no valid target".
     */
    private boolean collectUnits(Vector targets, boolean wantEnemy, boolean wantDead) {
        targets.removeAllElements();
        for (int i = 0; i < units.items.size; i++) {
            GameObject unit;
            if ((unit = (GameObject) units.get(i)).enemy == wantEnemy && unit.defeated == wantDead && !unit.fled) {
                unit.targetCount = 0;
                targets.addElement(unit);
            }
        }

        return (targets.size() > 0);
    }

    private int findTargetIndex(boolean wantEnemy) {
        // Picks a random live party member. The roll is taken over livePartyCount,
        // and the loop counts down past that many non-defeated party units. It returns -1 only if
        // fewer eligible units exist than the roll.
        int rnd = GameUtil.random(livePartyCount);
        // For example, with livePartyCount 3 and a roll of 1, the first live member fails the test
        // and drops rnd to 0, so the second live member is returned.
        for (int i = 0; i < units.items.size; i++) {
            GameObject unit;
            if (!(unit = (GameObject) units.get(i)).enemy && !unit.defeated && rnd-- <= 0) {
                return unit.queueIndex;
            }
        }

        return -1;
    }

    /**
     * target -1 marks the party, -2 marks all enemies, and any other value marks the unit with that
     * queue index. Selected units are flagged only if their defeated state equals wantDefeated.
     */
    private void markTargets(int target, boolean wantDefeated) {
        for (int k = 0; k < units.items.size; k++) {
            GameObject unit = (GameObject) units.get(k);
            // A unit inside the selection whose defeated state does not match keeps its previous
            // badge. Only units outside the selection are cleared.
            if (target == -1 && !unit.enemy || target == -2 && unit.enemy || target == unit.queueIndex) {
                if (unit.defeated == wantDefeated) {
                    unit.showBadge = true;
                }
            } else {
                unit.showBadge = false;
            }
        }
    }

    /**
     * Handles one CommandMenu result per tick for activeUnit. Results below 2 refresh the target
     * highlights, 2 confirms the current entry and 3 clears the highlights. Confirming a command
     * fills the next list, confirming a skill or goods entry fills the target list, and confirming
     * a target queues the action and frees activeUnit.
     */
    private void updateMenu() {
        if (!this.owner.gameModel.textBox.isIdle()) {
            return;
        }
        int menuResult = this.menu.pollInput();
        if (this.menu.listIndex == 1 && menuResult == 2) {
            if (this.menu.selected == 0) {
                // Attack targets are the enemies that are not defeated.
                collectUnits(targetList, true, false);
            }

            if (this.menu.selected == 1 || this.menu.selected == 2) {
                if (this.menu.selected == 1) {
                    // A skill choice is refused, with a message and pendingAction set to 0, in
                    // three cases: status 12 is below zero, the unit has no skill ids, or every
                    // skill costs more than stat 5.
                    if (activeUnit.statusValues[12] < 0) {
                        this.owner.gameModel.showText(-1, GameUtil.strings[9], null, true);
                        this.menu.pendingAction = 0;
                    } else if (activeUnit.skillIds.length < 1) {
                        this.owner.gameModel.showText(-1,
                                GameUtil.strings[10] + GameUtil.skillLabel, null, true);
                        this.menu.pendingAction = 0;
                    } else {
                        GameData.collectItems(activeUnit.skillIds, skillList, 4);
                        // The i-- after a removal makes the next pass revisit the same index. For
                        // example, removing b from [a, b, c] moves c to index 1, and c is then
                        // checked at index 1.
                        for (int i = 0; i < skillList.size(); i++) {
                            if (((Item) skillList.elementAt(i)).params[2] > activeUnit.getStat(5, 0)) {
                                skillList.removeElementAt(i--);
                            }
                        }
                        if (skillList.size() < 1) {
                            this.owner.gameModel.showText(-1, GameUtil.strings[11], null, true);
                            this.menu.pendingAction = 0;
                        }
                    }
                } else {
                    GameData.collectGoods(this.goodsKinds, goodsList, 4);
                }
            }
            if (this.menu.selected == 3) {
                // Escape is possible only when battleKind is 1 and the roll is at most
                // escapeChance. On success, each living party member gets command 9, which tick
                // plays as an 8-step slide that ends with the unit marked fled. On failure, a
                // message is shown and activeUnit is released, so the unit loses its turn.
                if (this.owner.gameModel.battleKind == 1
                        && GameUtil.random(100) <= GameUtil.escapeChance) {
                    activeUnit.selected = false;
                    activeUnit = null;
                    escaped = true;
                    for (int i = 0; i < units.items.size; i++) {
                        GameObject unit;
                        if (!(unit = (GameObject) units.get(i)).enemy && !unit.defeated) {
                            unit.enqueueCommand(9, 0, 0, 0);
                            unit.nextCommand();
                        }
                    }
                } else {
                    activeUnit.selected = false;
                    activeUnit = null;
                    this.owner.gameModel.showText(-1, GameUtil.strings[12], null, true);
                }
            }
        }
        if ((this.menu.listIndex == 2 || this.menu.listIndex == 3) && menuResult == 2) {
            Item selected = (Item) this.menu.currentItem;
            // Skill kinds are stored 20 higher than goods kinds, so state 2 subtracts 20 to bring
            // both into one 0-based code. The code then decides the target side: targetCode > 3
            // means enemies, and targetCode % 4 > 1 means defeated units. For example, skill 23 becomes 3:
            // allies, defeated.
            int targetCode = (this.menu.listIndex == 2) ? selected.kind - 20 : selected.kind;
            if (!collectUnits(targetList, (targetCode > 3), (targetCode % 4 > 1))) {
                this.owner.gameModel.showText(-1, GameUtil.strings[11], null, true);
                this.menu.pendingAction = 0;
            }
        }
        if (this.menu.listIndex == 4) {
            // The entry two below the top of the menu stack is the list that opened this one: 1
            // from attack, 2 from a skill and 3 from goods. It is never 0, so attack takes the
            // branch below too, with its kind-0 entry.
            int parentList = this.menu.pathStack.items[this.menu.pathStack.size - 2];
            // While the cursor moves in the target list, the highlight previews who the action
            // would hit.
            if (menuResult < 2) {
                if (parentList == 0) {
                    markTargets(((GameObject) this.menu.currentItem).queueIndex, false);
                }
                if (parentList > 0) {
                    Item selected = (Item) this.menu.peekHistory(1);
                    int targetCode = (this.menu.listIndex == 2) ? selected.kind - 20 : selected.kind;
                    int target = ((GameObject) this.menu.currentItem).queueIndex;
                    // Codes 1 and 3, or 21 and 23, highlight the whole party. Codes 5 and 25
                    // highlight all enemies. Any other code highlights only the unit under the
                    // cursor.
                    if (targetCode == 1 || targetCode == 3 || targetCode == 21 || targetCode == 23) {
                        target = -1;
                    } else if (targetCode == 5 || targetCode == 25) {
                        target = -2;
                    }
                    markTargets(target, (targetCode % 4 > 1));
                }
            }

            // A result of 2 means a target was confirmed. Highlights are cleared with -3, which
            // matches no queue index, and the action is queued. Releasing activeUnit then lets
            // tick pick the next actor.
            if (menuResult == 2) {
                markTargets(-3, false);
                // optionAt(2) gives the root command: 0 for attack, 1 for skill, 2 for goods. The
                // action number passed to setAction is 1, 2 or 3, the same numbers that tick's
                // commandType cases use for attack, skill and item use.
                int rootChoice = this.menu.optionAt(2);
                if (rootChoice == 0) {
                    activeUnit.setAction(1, units,
                            ((GameObject) this.menu.currentItem).queueIndex, false, 0);
                }
                if (rootChoice > 0) {
                    Item selected = (Item) this.menu.peekHistory(1);
                    // For example, skill kind 21 gives code 1 and targets the whole party, and
                    // goods kind 5 targets all enemies. Codes 2 and 3 aim at defeated units.
                    int targetCode = (rootChoice == 1) ? selected.kind - 20 : selected.kind;
                    int target = ((GameObject) this.menu.currentItem).queueIndex;
                    boolean wantDefeated = false;
                    if (targetCode == 1 || targetCode == 3) {
                        target = -1;
                    } else if (targetCode == 5) {
                        target = -2;
                    }

                    if (targetCode == 2 || targetCode == 3) {
                        wantDefeated = true;
                    }

                    activeUnit.setAction(rootChoice + 1, units, target, wantDefeated, selected.id);
                }
                activeUnit.selected = false;
                activeUnit = null;
            }
            if (menuResult == 3) {
                markTargets(-3, false);
            }
        }
    }

    /**
     * Runs one of two phases. When no command is pending and nothing is animating, it updates the
     * live counts, picks the next actor and either queues an enemy action or hands the turn to the
     * menu; once a side is empty it settles the battle. Otherwise it runs updateMenu and advances
     * each unit's current animation command by one step.
     */
    public final void tick() {
        if (!finished && activeUnit == null && !busy) {
            for (int iter = 0; iter < units.items.size; iter++) {
                GameObject unit = (GameObject) units.get(iter);
                // A unit that went down or fled leaves the battle and the live count for its side
                // drops. Enemies are hidden, and party members switch to pose 6. A unit that is no
                // longer defeated but is out of battle rejoins and is counted again.
                if (unit.inBattle && (unit.defeated || unit.fled)) {
                    unit.inBattle = false;
                    unit.tickStatus(true);
                    if (unit.enemy) {
                        unit.visible = false;
                        liveEnemyCount--;
                    } else {
                        unit.pose = 6;
                        livePartyCount--;
                    }
                }

                if (!unit.defeated && !unit.inBattle && !unit.fled) {
                    unit.inBattle = true;
                    if (unit.enemy) {
                        unit.visible = true;
                        liveEnemyCount++;
                    } else {
                        livePartyCount++;
                    }
                }
            }
            // The loop only runs while both sides still have active units. Otherwise it falls
            // through to the end-of-battle branch, which runs once because battleEnded guards it.
            if (livePartyCount > 0 && liveEnemyCount > 0) {
                GameObject unit;
                // Advance through the circular queue to the next unit that can act. Each time the
                // queue wraps back to its first entry, every unit's turn flag is cleared and a new
                // round starts. If every unit were defeated, dead or had status 11 below zero,
                // this would never exit. The check above only guarantees that some units are still
                // in battle.
                do {
                    if ((unit = (GameObject) units.next()) == units.get(0)) {
                        for (int l = 0; l < units.items.size; l++) {
                            ((GameObject) units.get(l)).tickStatus(false);
                        }
                    }
                } while (unit.defeated || unit.fled || unit.statusValues[11] < 0);

                if (unit.enemy) {
                    if (owner.gameModel.battleKind == 1
                            && GameUtil.random(100) < GameUtil.enemyFleeChance) {
                        unit.enqueueCommand(9, 0, 0, 0);
                        unit.nextCommand();
                    } else {
                        // Enemies cycle through their skill list in order. Skill id 0, or a skill
                        // that is missing, costs more than stat 5, or is blocked when status 12 is
                        // below zero, falls back to a plain attack (action 1).
                        short skillId = unit.skillIds[unit.skillCursor];
                        int action = skillId == 0 ? 1 : 2;
                        int targetIndex = this.findTargetIndex(false);
                        if (action == 2) {
                            Item item;
                            if ((item = GameData.getItem(skillId)) == null
                                    || item.params[2] > unit.getStat(5, 0)
                                    || unit.statusValues[12] < 0) {
                                action = 1;
                            } else if (item.kind > 21) {
                                targetIndex = item.kind % 2 == 0 ? this
                                        .findTargetIndex(false) : -1;
                            } else {
                                targetIndex = item.kind % 2 == 0 ? unit.queueIndex : -2;
                            }
                        }
                        // The cursor wraps around: with three skill ids, cursor 2 becomes 3 % 3 =
                        // 0.
                        unit.skillCursor = ++unit.skillCursor % unit.skillIds.length;
                        unit.setAction(action, this.units, targetIndex, false, skillId);
                    }
                    // Setting busy sends the next tick to the animation branch until this action
                    // finishes.
                    this.busy = true;
                } else {
                    // A party unit's turn waits for input. The menu restarts at its root, and the
                    // unit is flagged as selected.
                    this.menu.resetMenu();
                    activeUnit = unit;
                    activeUnit.selected = true;
                }
                this.paintCount = 0;

            } else if (!battleEnded) {
                battleEnded = true;
                --owner.gameModel.sceneDepth;
                
                // Zero in livePartyCount here means the party was
                // wiped out. When lossEndsGame is non-zero, that outcome resets the game through the
                // "reset" script. Every other outcome returns to stage 4.
                if (!this.escaped && this.livePartyCount <= 0
                        && this.owner.gameModel.lossEndsGame != 0) {
                    if (!this.escaped && this.livePartyCount == 0) {
                        this.owner.music.stopAll();
                        this.owner.gameModel.runScript(new String[] { "reset" }, true);
                    }
                } else {
                    this.owner.gameModel.runScript(new String[] {
                            "stage", String.valueOf(4), "0" }, true);
                }

                if (this.escaped) {
                    // lastResult is 0 after an escape or a loss and 1 after a win.
                    this.owner.gameModel.lastResult = 0;
                    this.owner.gameModel.runScript(
                            new String[] { "info", GameUtil.strings[1] }, true);
                } else if (this.livePartyCount > 0) {
                    this.owner.gameModel.lastResult = 1;
                    int totalExp = 0;
                    int totalGold = 0;
                    IntList itemIds = new IntList(20);
                    int expFactor = 1;
                    int goldFactor = 1;

                    // Levels and experience are recorded for at most three enemies. Unused slots
                    // stay at level 0 with 0 experience, so they add nothing to a gain.
                    int levels[] = new int[3];
                    int exps[] = new int[3];
                    levels[0] = 0;
                    levels[1] = 0;
                    levels[2] = 0;
                    exps[0] = 0;
                    exps[1] = 0;
                    exps[2] = 0;
                    int enemyCount = 0;

                    for (int i = 0; i < this.units.items.size; i++) {
                        GameObject unit;
                        if ((unit = (GameObject) this.units.get(i)).enemy && !unit.fled) {
                            enemyCount++;
                            levels[enemyCount - 1] = unit.getStat(0, 0);
                            totalExp += unit.getStat(1, 0);
                            exps[enemyCount - 1] = unit.getStat(1, 0);

                            totalGold += unit.getStat(11, 0);
                            // dropTable holds pairs of item id and percent chance. For example,
                            // {7, 30} adds item 7 when the roll is below 30.
                            for (int d = 0; unit.dropTable != null && d < unit.dropTable.length; d += 2) {
                                if (GameUtil.random(100) < unit.dropTable[d + 1]) {
                                    itemIds.push(unit.dropTable[d]);
                                }
                            }
                        }
                        // If any surviving party member has status 50 or 51 above zero,
                        // experience or gold doubles for everyone. The factor is 2 no matter how
                        // many members qualify.
                        if (!unit.enemy && !unit.defeated) {
                            if (unit.statusValues[50] > 0) {
                                expFactor = 2;
                            }
                            if (unit.statusValues[51] > 0) {
                                goldFactor = 2;
                            }
                        }
                    }

                    // Duplicate drops are merged into id/count pairs, added to the goods and
                    // listed in one script call. For example, drops 7, 7, 9 give counts (7,2) and
                    // (9,1) and the arguments list, -1, strings[2], 7, 2, 9, 1.
                    if (itemIds.size > 0) {
                        final int[][] counts = new int[itemIds.size][2];
                        int distinct = 0;
                        for (int i = 0; i < itemIds.size; i++) {
                            boolean found = false;
                            for (int c = 0; c < distinct; c++) {
                                if (counts[c][0] == itemIds.items[i]) {
                                    counts[c][1]++;
                                    found = true;
                                }
                            }
                            if (!found) {
                                counts[distinct][0] = itemIds.items[i];
                                counts[distinct][1] = 1;
                                distinct++;
                            }
                        }
                        final String[] args = new String[3 + (distinct << 1)];
                        args[0] = "list";
                        args[1] = "-1";
                        args[2] = GameUtil.strings[2];
                        for (int i = 0; i < distinct; i++) {
                            GameData.addGoods(counts[i][0], counts[i][1]);
                            args[3 + (i << 1)] = counts[i][0] + "";
                            args[3 + (i << 1) + 1] = counts[i][1] + "";
                        }
                        this.owner.gameModel.runScript(args, true);
                    }

                    int gold = totalGold * goldFactor;
                    this.owner.gameModel.gold += gold;
                    if (gold > 0) {
                        this.owner.gameModel.runScript(
                                new String[] {
                                        "info",
                                        GameUtil.strings[3]
                                                + gold
                                                + "\\d" }, true);
                    }

                    int exp = totalExp * expFactor;
                    for (int i = 0; i < this.units.items.size; i++) {
                        GameObject member;
                        if (!(member = (GameObject) this.units.get(i)).enemy && exp > 0
                                && !member.defeated) {
                            int gain = exp;
                            // With a positive levelRange, each member gains only the experience of
                            // enemies whose level is within range of its own, and at least 1. For
                            // example, with range 2, a level-5 member and enemies at levels 4 and
                            // 9 worth 10 and 30, the gain is 10. expFactor is not applied on this
                            // path.
                            if (GameUtil.levelRange > 0) {
                                gain = 0;
                                for (int i1 = 0; i1 < levels.length; i1++) {
                                    if (Math.abs(member.getStat(0, 0) - levels[i1]) <= GameUtil.levelRange)
                                        gain += exps[i1];
                                }
                                if (gain == 0)
                                    gain = 1;
                            }

                            member.setStat(1, 0, gain, false);

                            int expToNext;
                            // A member whose experience to the next level is zero or less, and
                            // whose levelUp call succeeds, is flagged so that release heals it
                            // fully.
                            if ((expToNext = GameUtil.expToNextLevel(member)) <= 0
                                    && this.owner.gameModel.levelUp(member, expToNext)) {
                                member.leveledUp = true;
                                this.owner.gameModel.runScript(new String[] {
                                        "info", member.displayName + GameUtil.strings[6] }, true);
                            }
                            this.owner.gameModel.runScript(new String[] {
                                    "info", member.displayName + GameUtil.strings[7] + gain }, true);
                        }
                    }
                } else {
                    this.owner.gameModel.lastResult = 0;

                    this.owner.gameModel.runScript(new String[] {
                            "info",
                            GameUtil.strings[8] }, true);

                }
            }
        } else {
            if (activeUnit != null) {
                updateMenu();
            }

            // busy is recomputed every tick from the units that still have an active command.
            busy = false;
            for (int i = 0; i < units.items.size; i++) {
                GameObject unit = (GameObject) units.get(i);
                // unit.tick counts the steps of the current command and is compared with each
                // case's limit below.
                unit.tick++;
                // If the unit is idle and nextCommand queues no follow-up, it falls back to its base
                // frame: 0 while still in battle, 6 when knocked out.
                if (!unit.active && !unit.nextCommand()) {
                    unit.pose = (unit.inBattle ? 0 : 6);
                }
                if (unit.active) {

                    switch (unit.commandType) {
                    case 1: {
                        if (unit.updateAttack(unit.targets)) {
                            unit.nextCommand();
                        }
                        break;
                    }
                    case 2: {
                        if (unit.updateSkill(unit.targets, GameData.getItem(unit.commandValue))) {
                            unit.nextCommand();
                        }
                        break;
                    }
                    case 3: {
                        if (unit.updateItemUse(unit.targets, GameData.getItem(unit.commandValue))) {
                            unit.nextCommand();
                        }
                        break;
                    }
                    case 4: {

                        // 68 / 4 = 17 ticks with the number shown.
                        if (unit.tick < 68 / 4) {
                            unit.pose = 0;
                            unit.showNumber = true;
                        } else {
                            unit.showNumber = false;
                            unit.nextCommand();
                        }
                        break;
                    }
                    case 5: {
                        // Five steps of 4 × commandValue pixels each. Party units move left and
                        // enemies move right, so commandValue 1 gives 20 pixels in total.
                        if (unit.tick < 20 / 4) {
                            unit.posX -= 4 * (unit.enemy ? -1 : 1) * unit.commandValue;
                            unit.pose = 0;
                        } else {
                            unit.nextCommand();
                        }
                        break;
                    }
                    case 6: {
                        if (unit.tick < 5) {
                            // Same pattern vertically: up for party units and down for enemies, 4
                            // × commandValue pixels per step over 5 steps.
                            unit.posY -= 4 * (unit.enemy ? -1 : 1) * unit.commandValue;
                            unit.pose = 0;
                        } else {
                            unit.nextCommand();
                        }
                        break;
                    }
                    case 7: {
                        if (unit.tick < 24 / 4) {
                            // recoilOffsets is indexed by tick, which stays below 6 in this
                            // branch, so the table needs at least 6 entries.
                            unit.posX += unit.recoilOffsets[unit.tick]
                                    * (unit.enemy ? -1 : 1);
                            unit.pose = 4;
                        } else {
                            unit.nextCommand();
                        }
                        break;
                    }
                    case 8: {
                        // A jump of 20 pixels toward the other side on tick 1, then a step back of
                        // 4 pixels on every other tick below 6.
                        if (unit.tick < 24 / 4) {
                            if (unit.tick == 1) {
                                unit.posX += 20 * (unit.enemy ? -1 : 1);
                                unit.pose = 0;
                            } else {
                                unit.posX -= 4 * (unit.enemy ? -1 : 1);
                            }
                        } else {
                            unit.nextCommand();
                        }
                        break;
                    }
                    case 9: {
                        // Eight steps of 12 pixels, 96 pixels in all, away from the other side.
                        // After that the unit is marked fled, and the next turn-selection pass
                        // removes it from the live count.
                        if (unit.tick < 32 / 4) {
                            unit.posY += 48 / 4 * (unit.enemy ? -1 : 1);
                            unit.pose = 0;
                        } else {
                            unit.fled = true;
                            unit.nextCommand();
                        }
                        break;
                    }
                    default:
                        break;

                    }
                }

                if (unit.active) {
                    busy = true;
                }
            }
        }
    }

    public final void paint(Graphics g) {
        try {
            // animTick wraps every 5 paints; nothing reads it.
            animTick++;
            if (animTick % 5 == 0) {
                animTick = 0;
            }
            g.setColor(0, 0, 0);
            g.setClip(0, 0, 240, 320);
            if (finished) {
                g.fillRect(0, 0, 240, 320);
                return;
            }

            // back drop
            g.drawImage(owner.map.buffers[0], 0, 0, 0x14);

            GameObject drawnLast = null;
            for (int i = 0; i < units.items.size; i++) {
                GameObject unit;
                // The first unit that is both isGroup and showEffect is held back and drawn after all
                // the others, so it appears on top.
                if ((unit = (GameObject) units.get(i)).isGroup && drawnLast == null
                        && unit.showEffect) {
                    drawnLast = unit;
                } else {
                    unit.draw(g);
                }
            }
            if (drawnLast != null) {
                drawnLast.draw(g);
            }

            // Only current values are drawn here. The static part of the panel is already in the
            // map buffer.
            paintPartyPanel(g, true);

            // The command icons are stacked from iconY + 5, one icon frame height apart. For
            // example, with baseY 260 and 14-pixel frames, icon 2 sits at 260 + 5 + 28 = 293. The
            // icon matching the current root choice uses the selected sheet.
            int rootChoice = this.menu.optionAt(this.menu.depth - 1);
            int iconX = GameUtil.iconX;
            int iconY = GameUtil.iconY;
            if (iconX == -1) {
                iconX = 2;
            }
            if (iconY == -1) {
                iconY = this.baseY;
            }
            for (int i = 0; i < 4; i++) {
                if (i == rootChoice) {
                    this.selectedIcon.drawFrame(g, i, iconX, iconY + 5
                            + i * this.selectedIcon.getFrameHeight());
                } else {
                    this.normalIcon.drawFrame(g, i, iconX, iconY + 5 + i
                            * this.selectedIcon.getFrameHeight());
                }
            }

            g.setClip(0, 0, 240, 320);

            if (activeUnit != null) {
                if (this.menu.listIndex == 4) {
                    Item selected = (Item) this.menu.peekHistory(1);
                    // An odd code (1, 3 or 5, after removing the 20 offset for skills) hits a
                    // group, so every entry in the target list is highlighted.
                    int targetCode = (selected.kind > 20) ? selected.kind - 20
                            : selected.kind;
                    if (targetCode % 2 == 1) {
                        this.menu.highlightAll = true;
                    }
                }
                if (this.menu.listIndex == 2 || this.menu.listIndex == 3) {
                    this.menu.draw(this, g, 5, 180);
                }
                else {
					this.menu.draw(this, g, 3, -1);
				}
            }

            // Past the command list, ceImage is drawn at the bottom right and tokenImage at the
            // bottom left. In the target list, they are drawn only when showTargetMenu is set.
            if (menu.listIndex > 1) {
                if (!GameUtil.showTargetMenu && menu.listIndex == 4) {
                    return;
                }

                if (GameScene.ceImage != null) {
                    g.setClip(0, 0, 240, 320);
                    g.drawImage(GameScene.ceImage, 240 - GameScene.ceImage.getWidth(), 320
                            - GameScene.ceImage.getHeight(), 0x14);
                }
                if (GameScene.tokenImage != null) {
                    g.drawImage(GameScene.tokenImage, 0,
                            320 - GameScene.tokenImage.getHeight(), 0x14);
                }
            }
            paintCount++;
        } catch (Exception ex) {
        }
    }

    public final boolean drawText(Graphics g, String name) {
        return false;
    }

    public final boolean drawList(Graphics graphics, Vector v) {
        // Returns true while a text box is showing, while the target list is hidden or at menu
        // depth 1. Otherwise it centres the list in the area above the panel: with a 60-pixel
        // panel and 3 visible rows, (320 - 60 - 10 - 60) / 2 = 95.
        if (!this.owner.gameModel.textBox.isIdle()) {
            return true;
        }
        if (!GameUtil.showTargetMenu && menu.listIndex == 4) {
            return true;
        }
        if (menu.depth == 1) {
            return true;
        }
        menu.originY = (320 - GameData.getSprite("system_0").getFrameHeight() - 10 - menu
                .getVisibleSpan() * 20) / 2;
        return false;
    }

    public final boolean drawItem(Graphics graphics, int index, Object item, int x, int y) {
        if (!GameUtil.showTargetMenu && menu.listIndex == 4) {
            return true;
        }
        // Skill and goods entries are drawn here and return true. Goods show their count and
        // skills show params[2] after frame 1 of system_12, both placed from x + 180 minus the
        // scrollbar width. Other lists return false.
        if (this.menu.listIndex == 2 || this.menu.listIndex == 3) {
            if (item instanceof Item) {
                Item selected = (Item) item;
                this.menu.drawItemLabel(graphics, selected, selected.name, x, y, 0x9f);
                if (this.menu.listIndex == 3) {
                    byte count = selected.count;
                    // The count is shown as at least 1.
                    if (count <= 0) {
                        count = 1;
                    }
                    GameUtil.drawNumber(graphics, "system_11", x + 180
                            - this.menu.getScrollbarWidth(), y + 4, count, true, false);
                } else {
                    short mpCost = selected.params[2];
                    GameData.getSprite("system_12").drawFrame(graphics, 1,
                            x + (180 - this.menu.getScrollbarWidth() - 12), y + 4);
                    GameUtil.drawNumber(graphics, "system_11", x + 180
                            - this.menu.getScrollbarWidth() - 12 - 1, y + 4,
                            mpCost, false, false);
                }
            }
            return true;
        }
        return false;
    }
  
    /**
     * With currentValuesOnly false, or after an escape, it draws the backdrop, each party
     * portrait, the bar, the stat 2 and stat 4 values with their slashes. Current stat 3 and stat
     * 5 values are drawn when currentValuesOnly is true or after an escape. Party slots are 66
     * pixels wide, starting at x = 43.
     */
    private void paintPartyPanel(Graphics g, boolean currentValuesOnly) {
        SpriteSheet backdrop = null;
        if (!currentValuesOnly || escaped) {
            backdrop = GameData.getSprite("system_0");
            this.baseY = 320 - backdrop.getFrameHeight();
            backdrop.draw(g, 0, this.baseY);
        }
        int i = 0;
        SpriteSheet hpbar = GameData.getSprite("system_1");
        SpriteSheet digits = GameData.getSprite("system_5");
         
        int slotX = 43;
        for (int k = 0; k < units.items.size; k++) {
            GameObject unit = null;
            if (!(unit = (GameObject) units.get(k)).enemy) {
                // For example, with a 30-pixel bar and 6-pixel digits, valuesX is 43 + 12 + 30 + 1
                // = 86, slashX is 104 and maxValueX is 128.
                this.valuesX = slotX + 12 + hpbar.getFrameWidth() + 1;
                this.maxValueX = valuesX + 7 * digits.getFrameWidth();
                this.slashX = valuesX + 3 * digits.getFrameWidth();

                // For example, with baseY 260, 10-pixel digits and a 16-pixel bar, hpRowY is 260 +
                // 45 - 1 = 304 and mpRowY is 260 + 45 + 8 - 1 + 2 = 314.
                this.hpRowY = baseY + 45 - (digits.getFrameHeight() - hpbar.getFrameHeight() / 2) / 2;
                this.mpRowY = baseY + 45 + hpbar.getFrameHeight() / 2 - (digits.getFrameHeight() - hpbar.getFrameHeight() / 2) / 2 + 2;

                if (!currentValuesOnly || escaped) {
                    if (!GameUtil.iconMode) {
                        g.setColor(110, 50, 24);
                        g.setClip(0, 0, 240, 320);
                        SpriteSheet battleImage;
                        (battleImage = GameData.getSprite(unit.spriteName)).drawFrame(g,
                                0, slotX + (66 - battleImage.getFrameWidth()) / 2, this.baseY + 45 - battleImage.getFrameHeight());
                    } else {
                        SpriteSheet battleImage;
                        (battleImage = GameData.getSprite("system_4_" + slotIds[i]))
                                .draw(g, slotX + (66 - battleImage.getFrameWidth()) / 2, this.baseY + 12);
                    }

                    hpbar.draw(g, slotX + 12, baseY + 45);
                    GameUtil.drawNumber(g, "system_5", this.maxValueX, this.hpRowY, unit.getStat(2, 3), false, false);
                    digits.drawFrame(g, 10, this.slashX, this.hpRowY);
                    GameUtil.drawNumber(g, "system_5", this.maxValueX, this.mpRowY, unit.getStat(4, 3), false, false);
                    digits.drawFrame(g, 10, this.slashX, this.mpRowY);
                }
                if (escaped || currentValuesOnly) {
                    // This is the same x as slashX.
                    int currentValueX = valuesX + 3 * digits.getFrameWidth();
                    GameUtil.drawNumber(g, "system_5", currentValueX, this.hpRowY, unit.getStat(3, 0), false, false);
                    GameUtil.drawNumber(g, "system_5", currentValueX, this.mpRowY, unit.getStat(5, 0), false, false);
                }
                i++;

                slotX += 66;
            }
        }
    }
    
    /**
     * Height of the system_0 backdrop, which also decides baseY in paintPartyPanel.
     */
    public final int getBarHeight() {
        return GameData.getSprite("system_0").getFrameHeight();
    }
}
