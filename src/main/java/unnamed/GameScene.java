/*
 * Hosts five screens and switches between them by state number (0 to 4), forwarding painting,
 * keys, ticks and pause and resume calls to whichever one is active. On top of that screen it
 * draws pictures, effects and a message box. It runs event scripts from a queue of string-array
 * commands, one at a time, and stops whenever a command raises sceneDepth, opens text or starts an
 * effect. It also loads maps from /mapN.bin, starts battles, and saves or loads the game in record
 * stores. init must run first, since it creates the screens that setState indexes.
 */
package unnamed;

import Engine.Midlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game itself as one widget: it hosts the title (state 0), the pet menu (1), the shop (2), the
 * battle (3) and the map (4), and on top of them the pictures, the effects and the message box.
 * Event scripts are queued here and run one command at a time while nothing blocks them.
 */
public final class GameScene extends Widget {
    /**
     * Loaded once by startLoading, before the data loader is started.
     */
    public static Image tokenImage;
    public static Image ceImage;
    // True while DataLoader is still reading the static data.
    public static boolean loadingData;

    /**
     * While this box is not idle, it takes the keys away from the screen, holds the command queue,
     * and is paged by tick.
     */
    public MessageBox textBox;
    /**
     * While effects.active is true, flush runs no further commands.
     */
    public Transition effects;
    /**
     * Holds ScanState entries: type 1 is a sprite, type 2 is a scrolling window onto an image, and
     * type 3 is a panel with a number.
     */
    public ItemList pictures;
    public ConditionChecker checker;
    /**
     * The party. A "pet" command adds a pet only while there are fewer than three, and startBattle
     * takes at most the first three.
     */
    public Vector pets = new Vector();
    public int gold;
    /**
     * Script memory. A "mem[N]" argument reads slot N through GameUtil.parseInt, and saveGame
     * writes all 32 slots.
     */
    public int[] memory = new int[32];
    /**
     * The 1-based number of the choice taken when a text with choices closes. It stays -1 until
     * then.
     */
    public int lastResult = -1;
    /**
     * Counts the things that must finish before the queue may go on. "camera" raises it,
     * releasePicture lowers it, and flush runs only at 0.
     */
    public int sceneDepth;
    public int activeEffectCount;
    /**
     * Stays -1 until the first setState. previousState then keeps the state that was left.
     */
    public int currentState = -1;
    public int previousState = -1;
    public int battleKind;
    public int lossEndsGame;
    /**
     * Map scripts read by loadMap into slots 1 to n; slot 0 stays empty. "trigger" with id -k runs
     * slot k.
     */
    public Object[] scriptVars;
    /**
     * Recomputed at the end of every tick. It is true while commands are queued, text is showing
     * or sceneDepth is above 0.
     */
    public boolean actionBusy;
    /**
     * Ticks left after a text closes before FIRE can talk on the map again.
     */
    public int textDelay;

    /**
     * Commands as String[], with the head run first. Scripts can be put in front of it or
     * appended.
     */
    private Vector queue = new Vector();
    private Widget screen;
    /**
     * The last map loaded, written first by saveGame.
     */
    private int mapId;
    /**
     * Percent chance per rollRandomBattle call, with encounters holding the enemy types to pick
     * from. Both are set by loadMap.
     */
    private int encounterRate;
    private short[] encounters;

    public static void startLoading() {
        // The flag is raised before the loader is created, so it is already set when the loader
        // runs.
        loadingData = true;
        tokenImage = GameCanvas.loadImage("/token.png");
        ceImage = GameCanvas.loadImage("/c.png");
        new DataLoader().start();
    }

    public final void init() {
        // Every screen gets its owner set before any of them is used by setState.
        owner.title = new Sound();
        owner.petMenu = new PetMenu();
        owner.shop = new ShopScreen();
        owner.battle = new BattleScreen();
        owner.map = new MapScreen();
        owner.title.owner = owner;
        owner.petMenu.owner = owner;
        owner.shop.owner = owner;
        owner.battle.owner = owner;
        owner.map.owner = owner;
        textBox = new MessageBox(this);
        effects = new Transition(owner);
        pictures = new ItemList(owner);
        checker = new ConditionChecker(owner);
        GameData.addBehavior("serial", new MoveController(this));
        // Each key is registered under itself. loadMap later looks up an actor's shape table by
        // the third string of its record.
        String[] shapes = {"0*0*0", "0*0*1", "1*1*1", "4*1*1", "4*2*2", "4*2*3", "4*2*4"};
        for (int i = 0; i < shapes.length; i++) {
            GameData.addShapeTable(shapes[i], new ShapeTable(shapes[i]));
        }
        // The message box icon is taken from "system_9" by showText. "system_11" holds the digits
        // 0-9 and frame 10 for drawNumber, and "system_12" the kind icons.
        GameData.loadSprite("system_9");
        GameData.loadSpriteFrames("system_11", 11);
        GameData.loadSpriteFrames("system_12", 4);
        // The event table must be loaded before state 0 is entered, because scripts started from
        // there trigger events.
        loadEvents();
        setState(0, 0);
    }

    /**
     * The event table is read anew for every game, since a restart clears it.
     */
    private void loadEvents() {
        GameUtil.loadResource("/event.bin");
        GameData.loadEventTable(GameUtil.stream);
        // The reference is cleared once the table is read, so the next loadResource starts from
        // null.
        GameUtil.stream = null;
    }

    public final void release() {
        if (screen != null) {
            screen.release();
        }
    }

    /**
     * Leaves the current screen through its update and enters the new one through its init, with
     * the canvas paused in between.
     */
    public final void setState(int state, int arg) {
        owner.setPaused(true);
        // On the first call there is no screen yet, so only init runs.
        previousState = currentState;
        currentState = state;
        if (screen != null) {
            screen.release();
        }
        // The array order must match the state numbers 0-4. Any other state number throws
        // ArrayIndexOutOfBoundsException after the old screen has already been released.
        Widget[] screens = {owner.title, owner.petMenu, owner.shop, owner.battle, owner.map};
        screen = screens[state];
        screen.init();
        // Clears the key flags so that a key pressed on the old screen does not reach the new one.
        KeyFlags.reset();
        owner.setPaused(false);
    }

    public final void paint(Graphics g) {
        // Later draws go on top: the screen first, then the pictures in list order, then the
        // effects, then the text panel and its text.
        screen.paint(g);
        // Restores the full 240x320 clip, in case the screen has left a smaller one.
        g.setClip(0, 0, 240, 320);
        for (int i = 0; i < pictures.items.size(); i++) {
            ScanState p = (ScanState) pictures.items.elementAt(i);
            int[] v = p.values;
            if (p.type == 1) {
                p.sprite.draw(g, v[0], v[1]);
            } else if (p.type == 2) {
                // The window shows the picture shifted by the scroll position along its direction.
                g.setClip(v[0], v[1], v[3], v[4]);
                // Directions 0 and 1 scroll vertically and 2 and 3 horizontally. v[3] by v[4] is
                // the window and v[5] the offset. For example, v[2]=0 and v[5]=30 draw the image
                // 30 pixels higher. Anchor 20 is TOP|LEFT.
                if (v[2] < 2) {
                    g.drawImage(p.sprite.image, v[0], v[1] - v[5], 20);
                } else {
                    g.drawImage(p.sprite.image, v[0] - v[5], v[1], 20);
                }
                g.setClip(0, 0, 240, 320);
            } else if (p.type == 3) {
                // The panel is v[0] wide, 20 high and centred at y v[2], and v[4] is drawn
                // right-aligned inside it. For v[0]=100 the panel starts at x 70 and the number
                // ends at x 160.
                GameUtil.drawPanel(g, (240 - v[0]) / 2, v[2], v[0], 20, GameUtil.gradientColors);
                GameUtil.drawNumber(g, "system_11", (240 + v[0]) / 2 - 10, v[2] + 5, v[4], false, false);
            }
        }
        effects.paint(g);
        // Only bottom boxes get a panel here. A centred system box has no panel drawn for it by
        // this method.
        if (!textBox.isIdle() && !textBox.centered) {
            GameUtil.drawPanel(g, textBox.left, textBox.top, textBox.width, textBox.height, GameUtil.gradientColors);
        }
        textBox.paint(g);
    }

    public final boolean paintOverlay(Graphics g) {
        return screen != null && screen.paintOverlay(g);
    }

    public final void onPause() {
        if (screen != null) {
            screen.onPause();
        }
    }

    public final void onResume() {
        if (screen != null) {
            screen.onResume();
        }
    }

    public final void onKeyPressed(int keyCode) {
        // The key state is always recorded, because pageText reads these flags. The screen itself
        // only sees the key when no text is showing.
        KeyFlags.setKeyState(true, mapKey(keyCode));
        if (textBox.isIdle()) {
            screen.onKeyPressed(keyCode);
        }
    }

    public final void onKeyReleased(int keyCode) {
        KeyFlags.setKeyState(false, mapKey(keyCode));
        if (textBox.isIdle()) {
            screen.onKeyReleased(keyCode);
        }
    }

    public final void tick() {
        // Each tick, in order: count down textDelay, page the text, update effects, scroll
        // pictures, tick the screen, check for talking, run the queue, then set actionBusy.
        if (textDelay > 0) {
            textDelay--;
        }
        if (!textBox.isIdle()) {
            pageText();
        }
        effects.update();
        scrollPictures();
        screen.tick();
        // The key press is tested last, so the && short-circuit leaves it unconsumed unless the
        // map is active, nothing was busy at the end of the last tick, and the text delay has run
        // out.
        if (currentState == 4 && !actionBusy && textDelay == 0 && KeyFlags.consumeKeyPress(4, false)) {
            talk();
        }
        flush();
        // Uses the state left after flush, so the next tick's talk check sees what this tick left
        // over.
        actionBusy = queue.size() > 0 || !textBox.isIdle() || sceneDepth > 0;
    }

    /**
     * Runs queued commands until one of them starts something that has to finish first.
     */
    public final void flush() {
        // Each command can raise sceneDepth, show text or start an effect, and the check stops the
        // loop before the next command.
        while (queue.size() > 0 && sceneDepth == 0 && textBox.isIdle() && !effects.active) {
            String[] command = (String[]) queue.elementAt(0);
            // The command is removed before it runs, so commands that "trigger" puts in front land
            // at the head of the queue.
            queue.removeElementAt(0);
            execute(command);
        }
    }

    /**
     * A String[] is one command; any other array holds commands or nested blocks. In front, the
     * commands go before the queued ones, in their own order.
     */
    public final void runScript(Object[] commands, boolean front) {
        if (commands == null) {
            return;
        }
        // Flattening first keeps the order when inserting in front. With queue [X] and script [A,
        // B], inserting at 0 and then 1 gives [A, B, X].
        Vector list = new Vector();
        addCommands(list, commands);
        for (int i = 0; i < list.size(); i++) {
            if (front) {
                queue.insertElementAt(list.elementAt(i), i);
            } else {
                queue.addElement(list.elementAt(i));
            }
        }
    }

    private void addCommands(Vector list, Object[] commands) {
        // String[] ends the recursion. Any other element must itself be an Object[].
        if (commands instanceof String[]) {
            list.addElement(commands);
            return;
        }
        for (int i = 0; i < commands.length; i++) {
            addCommands(list, (Object[]) commands[i]);
        }
    }

    public final void runEvent(int id, boolean front) {
        runScript(GameData.triggerEvent(id), front);
    }

    private int arg(String[] c, int i) {
        // A non-numeric argument gives 0, and "mem[N]" gives memory slot N.
        return GameUtil.parseInt(c[i]);
    }

    private void execute(String[] c) {
        String name = c[0];
        if (name.equals("trigger")) {
            int id = arg(c, 1);
            // For example, -2 runs scriptVars[2]. Either script goes in front, so it finishes
            // before the rest of the current one.
            runScript(id < 0 ? (Object[]) scriptVars[-id] : GameData.triggerEvent(id), true);
        } else if (name.equals("info")) {
            showText(-1, c[1], null, true);
        } else if (name.equals("say")) {
            // c[3] is optional. Its '|'-separated choices set lastResult when the text closes.
            showText(arg(c, 1), c[2], c.length > 3 ? c[3] : null, false);
        } else if (name.equals("list")) {
            effects.start(20, 0, 0, c);
        } else if (name.equals("stage")) {
            // The second argument is optional and defaults to 0.
            setState(arg(c, 1), c.length > 2 ? arg(c, 2) : 0);
        } else if (name.equals("reset")) {
            owner.restartGame();
        } else if (name.equals("if")) {
            // A false condition skips to the matching "else" or "end". A true one runs on until
            // "else", which then skips to "end".
            if (!checker.evaluateCondition(c[1])) {
                skipBlock(true);
            }
        } else if (name.equals("else")) {
            skipBlock(false);
        } else if (name.equals("set")) {
            checker.assignMemory(c[1]);
        } else if (name.equals("gold")) {
            gold += arg(c, 1);
        } else if (name.equals("goods")) {
            GameData.addGoods(arg(c, 1), arg(c, 2));
        } else if (name.equals("pet") && pets.size() < 3) {
            pets.addElement(new GameObject(arg(c, 1), false));
        } else if (name.equals("map")) {
            loadMap(arg(c, 1), arg(c, 2), arg(c, 3), arg(c, 4));
        } else if (name.equals("shop")) {
            // c[1] is the buying flag and every later argument is an item id.
            ShopScreen.buying = arg(c, 1) != 0;
            short[] ids = new short[c.length - 2];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = (short) arg(c, i + 2);
            }
            GameData.collectItems(ids, owner.shop.items, 2);
            setState(2, 0);
        } else if (name.equals("battle")) {
            // c[1] is the battle kind, c[2] the lossEndsGame value, and every argument from c[3]
            // on is an enemy type.
            short[] types = new short[c.length - 3];
            for (int i = 0; i < types.length; i++) {
                types[i] = (short) arg(c, i + 3);
            }
            startBattle(arg(c, 1), arg(c, 2), types);
        } else if (name.equals("effect")) {
            effects.start(arg(c, 1), arg(c, 2), arg(c, 3), null);
        } else if (name.equals("picture")) {
            // Picture types below 3 need the sprite file "/s" + c[4] + ".png" loaded before the
            // picture is added.
            if (arg(c, 1) < 3) {
                GameData.loadSprite("/s" + c[4] + ".png");
            }
            pictures.addPicture(arg(c, 1), arg(c, 2), arg(c, 3), arg(c, 4), c);
        } else if (name.equals("unpicture")) {
            removePicture(arg(c, 1));
        } else if (name.equals("camera")) {
            MapScreen map = owner.map;
            Actor a = map.findActor(arg(c, 1));
            // Adding 8 aims the camera at the actor's centre rather than its corner.
            map.focusX = a.x + 8;
            map.focusY = a.y + 8;
            map.cameraSpeed = arg(c, 2);
            map.cameraMoving = true;
            // Raises sceneDepth so flush stops after this command.
            sceneDepth++;
        } else if (name.equals("spotlight")) {
            MapScreen map = owner.map;
            map.spotRadius = arg(c, 1);
            // A radius of 0 or less switches the spotlight off, though the sheet is still loaded.
            map.spotlight = map.spotRadius > 0;
            map.spotSheet = new SpriteSheet("/spot.png");
        } else if (name.equals("music")) {
            owner.music.play(arg(c, 1), arg(c, 2));
        }
    }

    /**
     * Drops the queued commands of a block up to its "else" (when asked) or its "end", counting
     * nested blocks.
     */
    private void skipBlock(boolean toElse) {
        // depth counts nested "if" blocks so that their own "else" and "end" are passed over. From
        // [if, a, end, else, b, end] with toElse, it stops after the outer "else" and leaves b
        // queued. An empty queue simply ends the skip.
        int depth = 0;
        while (queue.size() > 0) {
            String name = ((String[]) queue.elementAt(0))[0];
            queue.removeElementAt(0);
            if (name.equals("if")) {
                depth++;
            } else if (name.equals("end")) {
                // The comparison uses depth before it is decremented, so the "end" of the
                // outermost block ends the skip.
                if (depth-- == 0) {
                    return;
                }
            } else if (name.equals("else") && depth == 0 && toElse) {
                return;
            }
        }
    }

    /**
     * speaker -1 has no name; choices are separated by '|'. A system text is a centred panel that
     * is shown whole, any other text a box at the bottom that pages by three lines.
     */
    public final void showText(int speaker, String text, String choices, boolean system) {
        MessageBox box = textBox;
        box.text = text;
        // A speaker number outside nameTable shows no name.
        box.speakerName = speaker >= 0 && speaker < GameUtil.nameTable.length ? GameUtil.nameTable[speaker] : null;
        box.options = choices;
        box.choiceCount = 1;
        // "Yes|No" gives 2. With no choices the count stays 1, but options is null, so no choice
        // is shown.
        for (int i = 0; choices != null && i < choices.length(); i++) {
            if (choices.charAt(i) == '|') {
                box.choiceCount++;
            }
        }
        box.selectedChoice = 0;
        box.icon = GameData.getSprite("system_9");
        box.pageStart = 0;
        box.pageEnd = text.length();
        box.finished = false;
        box.centered = system;
        box.selected = true;
        box.maxLines = 3;
        box.width = system ? 200 : 240;
        // A system box allows 18 pixels per estimated 190-pixel line plus 6. Text 400 wide gives 3
        // lines, a height of 60 and a top of 130. A bottom box is always 64 high with its top at
        // 256.
        box.height = system ? (Widget.stringWidth(text) / 190 + 1) * 18 + 6 : 64;
        box.left = (240 - box.width) / 2;
        box.top = system ? (320 - box.height) / 2 : 320 - box.height;
        box.showing = true;
        // Clears the keys so the press that started the text does not close it at once.
        KeyFlags.reset();
    }

    /**
     * FIRE or the left soft key shows the next page, or closes the text; left and right move the
     * choice, whose 1-based number becomes lastResult.
     */
    private void pageText() {
        MessageBox box = textBox;
        box.animTick++;
        // The choice can only be moved once the last page is reached.
        if (box.options != null && box.pageEnd >= box.text.length()) {
            if (KeyFlags.consumeKeyPress(3, false) && box.selectedChoice > 0) {
                box.selectedChoice--;
            }
            if (KeyFlags.consumeKeyPress(1, false) && box.selectedChoice < box.choiceCount - 1) {
                box.selectedChoice++;
            }
        }
        // If key 4 was pressed, the || short-circuit leaves key 5 unconsumed.
        if (KeyFlags.consumeKeyPress(4, false) || KeyFlags.consumeKeyPress(5, false)) {
            KeyFlags.reset();
            // A pageEnd below the text length means text remains. The next page starts one
            // character before the old end and is allowed to run to the end of the text.
            if (box.pageEnd < box.text.length()) {
                box.pageStart = box.pageEnd - 1;
                box.pageEnd = box.text.length();
                return;
            }
            if (box.options != null) {
                lastResult = box.selectedChoice + 1;
            }
            box.showing = false;
            // The three-tick delay keeps the closing press from starting a talk on the map.
            textDelay = 3;
        }
    }

    private void scrollPictures() {
        for (int i = 0; i < pictures.items.size(); i++) {
            ScanState p = (ScanState) pictures.items.elementAt(i);
            int[] v = p.values;
            // The counter only advances for unreleased type-2 pictures, and a step happens once
            // v[9] has reached v[6]. With v[6]=2, that is every third tick.
            if (p.type != 2 || p.released != 0 || v[9]++ < v[6]) {
                continue;
            }
            v[9] = 0;
            // end is the image length v[7] minus the window size along the direction of the
            // scroll.
            int end = v[7] - (v[2] < 2 ? v[4] : v[3]);
            // Directions 0 and 2 add the step v[8], and directions 1 and 3 subtract it. With
            // v[7]=200, v[4]=80 and v[8]=5 in direction 0, end is 120 and the scroll stops after
            // 24 steps.
            v[5] += (v[2] == 0 || v[2] == 2) ? v[8] : -v[8];
            if (v[5] <= 0 || v[5] >= end) {
                // The offset is clamped to 0 or end before the picture lets the queue go.
                v[5] = v[5] <= 0 ? 0 : end;
                releasePicture(p);
            }
        }
    }

    /**
     * A scrolling picture holds the queue until it stops or is removed; this lets it go once.
     */
    private void releasePicture(ScanState p) {
        // The released flag keeps a picture that first stops and is later removed from lowering
        // the counters twice.
        if (p.type == 2 && p.released == 0) {
            p.released = 1;
            sceneDepth--;
            activeEffectCount--;
        }
    }

    /**
     * Removes every picture for -1, otherwise the first one with that id, as ItemList does.
     */
    private void removePicture(int id) {
        for (int i = 0; i < pictures.items.size(); i++) {
            ScanState p = (ScanState) pictures.items.elementAt(i);
            // Pictures are released before they are removed, so a scroll still running cannot
            // leave sceneDepth raised.
            if (id == -1 || p.id == id) {
                releasePicture(p);
                if (id != -1) {
                    break;
                }
            }
        }
        pictures.removePictures(id);
    }

    /**
     * FIRE on the map talks to the actor on the tile the player faces.
     */
    private void talk() {
        MapScreen map = owner.map;
        Actor p = map.player;
        // Direction 0 is up, 1 right, 2 down and 3 left.
        int x = p.curX + (p.direction == 1 ? 1 : p.direction == 3 ? -1 : 0);
        int y = p.curY + (p.direction == 2 ? 1 : p.direction == 0 ? -1 : 0);
        if (x >= 0 && y >= 0 && x < map.widthTiles && y < map.heightTiles) {
            int cell = map.collisionTiles[y * map.widthTiles + x] & 0xff;
            // Collision values of 10 and above mark actor cell - 10. (direction + 2) % 4 is the
            // opposite way, so the actor turns back toward the player: a player facing right makes
            // it face left.
            if (cell >= 10) {
                triggerAction(cell - 10, (p.direction + 2) % 4);
            }
        }
    }

    public final void resetKeys() {
        KeyFlags.reset();
    }

    /**
     * The actor turns toward the player on its next step and then runs its event.
     */
    public final void triggerAction(int actorId, int dirToPlayer) {
        Actor a = owner.map.findActor(actorId);
        // An id with no actor does nothing.
        if (a != null) {
            a.requestEvent(dirToPlayer);
        }
    }

    public final boolean checkTrigger(int tileX, int tileY) {
        MapScreen map = owner.map;
        // Only the first trigger on the tile runs, appended behind the queue. The result tells the
        // caller whether one matched, and a map without triggers gives false.
        for (int i = 0; map.triggerEvents != null && i < map.triggerEvents.length; i++) {
            if (map.triggerX[i] == tileX && map.triggerY[i] == tileY) {
                runEvent(map.triggerEvents[i], false);
                return true;
            }
        }
        return false;
    }

    public final void rollRandomBattle() {
        // A rate of 20 passes for 20 of the 100 values of random(100).
        if (encounterRate > 0 && GameUtil.random(100) < encounterRate) {
            // One to min(3, n) enemies are drawn from the table with repeats allowed.
            short[] types = new short[GameUtil.random(Math.min(3, encounters.length)) + 1];
            for (int i = 0; i < types.length; i++) {
                types[i] = encounters[GameUtil.random(encounters.length)];
            }
            // Random encounters are always kind 1 with lossEndsGame 1.
            startBattle(1, 1, types);
        }
    }

    /**
     * kind 1 is a random encounter, where both sides may flee; a non-zero lossEndsGame makes a lost
     * battle end the game.
     */
    private void startBattle(int kind, int lossEndsGame, short[] types) {
        BattleScreen battle = owner.battle;
        battleKind = kind;
        this.lossEndsGame = lossEndsGame;
        for (int i = 0; i < pets.size() && i < 3; i++) {
            battle.addUnit((GameObject) pets.elementAt(i));
        }
        for (int i = 0; i < types.length; i++) {
            // Enemies are created with the flag true, and pets use false.
            battle.addUnit(new GameObject(types[i], true));
        }
        setState(3, 0);
    }

    /**
     * Applies the level-up that the experience has earned: the level rises by one, and the maximum
     * health and magic and the five stats grow by a tenth of the type's base values.
     */
    public final boolean levelUp(GameObject pet, int r) {
        // A pet at or above GameUtil.maxLevel gets nothing, and the method returns false.
        if (pet.getStat(0, 0) >= GameUtil.maxLevel) {
            return false;
        }
        Animation type = GameData.getProperty(pet.typeIndex);
        // Type data with 15 base values starts the stat block at index 3, and other type data at
        // index 2.
        int first = type.baseValues.length == 15 ? 3 : 2;
        int[] grown = {2, 4, 6, 7, 8, 9, 10};
        pet.setStat(0, 0, 1, false);
        for (int i = 0; i < grown.length; i++) {
            // For example, a base value of 45 gives 45 / 10 + 1 = 5.
            int grow = type.baseValues[first + grown[i]] / 10 + 1;
            pet.setStat(grown[i], 0, grow, false);
            // Stats 2 and 4 also grow in column 3, which healFully copies into stats 3 and 5.
            if (grown[i] < 6) {
                pet.setStat(grown[i], 3, grow, false);
            }
        }
        return true;
    }

    /**
     * A pet that levelled up in battle comes back with full health and magic.
     */
    public final void healFully(GameObject pet) {
        pet.setStat(3, 0, pet.getStat(2, 3), true);
        pet.setStat(5, 0, pet.getStat(4, 3), true);
    }

    public final void exitGame() {
        // The music is stopped before the MIDlet is shut down.
        owner.music.stopAll();
        Midlet.shutdown();
    }

    /**
     * Map file: tileset key, encounter rate and enemy types, music, actors, trigger tiles and
     * map scripts, then the tiles in MapScreen.readMap's layout. Actor 0 is the player, placed at
     * (x, y) facing dir.
     */
    private void loadMap(int id, int x, int y, int dir) {
        MapScreen map = owner.map;
        int music = -1;
        try {
            // The previous map's tileset is dropped before the new key is read.
            GameData.removeSprite(map.tilesetName);
            // A missing or short file ends in the catch, which logs it. The scene still enters
            // state 4.
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/map" + id + ".bin"));
            mapId = id;
            map.tilesetName = in.readUTF();
            encounterRate = in.readByte();
            encounters = new short[in.readByte()];
            for (int i = 0; i < encounters.length; i++) {
                encounters[i] = in.readShort();
            }
            music = in.readShort();
            Object[][] actors = new Object[in.readByte()][];
            for (int i = 0; i < actors.length; i++) {
                // Each actor record is seven bytes (id, x, y, dir, mover kind, [5], [6]), a short
                // event id, a byte script index, then the sprite key and the shape key.
                actors[i] = new Object[] {new int[] {in.readByte(), in.readByte(), in.readByte(), in.readByte(), in.readByte(), in.readByte(), in.readByte(), in.readShort(), in.readByte()}, in.readUTF(), in.readUTF()};
            }
            int n = in.readByte();
            map.triggerX = new short[n];
            map.triggerY = new short[n];
            map.triggerEvents = new short[n];
            for (int i = 0; i < n; i++) {
                map.triggerX[i] = in.readByte();
                map.triggerY[i] = in.readByte();
                map.triggerEvents[i] = in.readShort();
            }
            // Slot 0 is skipped so that trigger ids -1 to -n reach scripts 1 to n.
            scriptVars = new Object[in.readByte() + 1];
            for (int i = 1; i < scriptVars.length; i++) {
                scriptVars[i] = GameUtil.readScript(in);
            }
            // The tiles are read before actors are placed, since placeOnMap needs the size and the
            // collision tiles.
            map.readMap(in);
            map.actors.removeAllElements();
            for (int i = 0; i < actors.length; i++) {
                int[] a = (int[]) actors[i][0];
                String sprite = (String) actors[i][1];
                // Mover kind 3 gets a ScriptRunner, 2 an ActionHandler, 1 a RandomMoveAi, and
                // anything else a plain MoveController.
                MoveController mover = a[4] == 3 ? new ScriptRunner(this) : a[4] == 2 ? new ActionHandler(this) : a[4] == 1 ? new RandomMoveAi(this) : new MoveController(this);
                // The kind-2 actor is the player. Its file position and facing are replaced by the
                // x, y and dir passed in.
                boolean player = a[4] == 2;
                GameData.loadSpriteFrames(sprite, 12);
                Actor actor = new Actor(a[0], null, player ? x : a[1], player ? y : a[2], (byte) (player ? dir : a[3]), (byte) 0, (byte) a[6], (byte) a[5],
                        GameData.getShapeTable((String) actors[i][2]), sprite, mover, a[4] == 3 ? new ObjectQueue((Object[]) scriptVars[a[8]]) : null, (byte) 0, null, 0, 0);
                actor.eventId = a[7];
                actor.range = a[8];
                actor.width = GameData.getSprite(sprite).getFrameWidth();
                actor.height = GameData.getSprite(sprite).getFrameHeight();
                map.actors.addElement(actor);
                actor.placeOnMap(map.widthTiles, map.heightTiles, map.collisionTiles);
                if (player) {
                    map.player = actor;
                }
            }
            map.redrawAll = true;
        } catch (Exception e) {
            GameUtil.log("loadMap:" + e);
        }
        // Entered even when reading failed.
        setState(4, 0);
        // The music restarts only when the track changes, so a map with the same track keeps
        // playing.
        if (music != owner.music.trackId) {
            owner.music.play(music, -1);
        }
    }

    private static String slotName(int slot) {
        return "save" + slot;
    }

    public final boolean hasSave(int slot) {
        // listRecordStores gives null when the MIDlet has no record stores, and the null check
        // covers that.
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(slotName(slot))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the map and the player's tile and facing, the money, the memory, the party, the
     * goods, the event states, the pictures and the music into record store "save<slot>".
     */
    public final boolean saveGame(int slot, boolean quiet) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            Actor player = owner.map.player;
            out.writeInt(mapId);
            out.writeInt(player.curX);
            out.writeInt(player.curY);
            out.writeInt(player.direction);
            out.writeInt(gold);
            for (int i = 0; i < memory.length; i++) {
                out.writeInt(memory[i]);
            }
            out.writeInt(pets.size());
            for (int i = 0; i < pets.size(); i++) {
                GameObject pet = (GameObject) pets.elementAt(i);
                out.writeInt(pet.typeIndex);
                pet.save(out);
            }
            GameData.saveGoods(out);
            GameData.saveEvents(out);
            pictures.writeItem(out);
            out.writeInt(owner.music.trackId);
            out.writeInt(owner.music.loopCount);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(slotName(slot), true);
            // The save is kept as record 1. The first save adds it, since the first record id in a
            // new store is 1, and later saves overwrite it.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            GameUtil.log("saveGame:" + e);
            return false;
        }
    }

    /**
     * Reads a save back in saveGame's order into a fresh scene and returns to its map.
     */
    public final boolean loadGame(int slot) {
        if (!hasSave(slot)) {
            return false;
        }
        try {
            RecordStore store = RecordStore.openRecordStore(slotName(slot), false);
            // The record is read whole before the store is closed.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            store.closeRecordStore();
            // The queue, the pictures and the event table are cleared first so nothing from the
            // running game mixes in.
            queue.removeAllElements();
            removePicture(-1);
            loadEvents();
            int map = in.readInt();
            int x = in.readInt();
            int y = in.readInt();
            int dir = in.readInt();
            gold = in.readInt();
            for (int i = 0; i < memory.length; i++) {
                memory[i] = in.readInt();
            }
            pets.removeAllElements();
            for (int i = in.readInt(); i > 0; i--) {
                GameObject pet = new GameObject(in.readInt(), false);
                pet.load(in);
                pets.addElement(pet);
            }
            GameData.loadGoods(in);
            GameData.loadEventStates(in);
            int[] band = pictures.readItem(in);
            if (band != null) {
                // A saved band is rebuilt as a type-3 picture from the saved band's fields 2 and
                // 4.
                pictures.addPicture(3, 2147483646, band[2], band[4], null);
            }
            int track = in.readInt();
            // The music starts before loadMap, so loadMap finds the track already playing and
            // leaves it alone.
            owner.music.play(track, in.readInt());
            // Puts the player at the saved tile and facing and enters the map state.
            loadMap(map, x, y, dir);
            return true;
        } catch (Exception e) {
            GameUtil.log("loadGame:" + e);
            return false;
        }
    }
}
