/*
 * Holds one map character: a position in pixels with derived tile coordinates, a
 * byte grid of cells, and a mode/subMode pair that feeds a timer key. The constructor picks raw or
 * table-mapped modes from the shape table key, then calls setMode, setSubMode and setState, so the
 * timer is computed from the final mode values. setData must follow construction and needs a
 * non-null listener, since it passes the actor to listener.initPosition; writeCell needs the cells
 * that setData supplies.
 */
package unnamed;

public final class Actor {
    public boolean visible = true;
    // positions are stored in pixels; the constructor takes tiles
    public int x;
    public int y;
    public int frameIndex;
    public int frameCount;
    public int mapWidth;
    public int rows;
    public byte[] map;
    public Object[] attachments;
    public int id;
    public String label;
    public byte frameDelay;
    public boolean paused;
    public boolean locked = false;
    MoveController listener;
    public ObjectQueue frameSource;
    public byte layer;
    public boolean skipDraw;
    public boolean enabled = true;
    public boolean dirty;
    public short tileX;
    public short tileY;
    public short scaleX;
    public short scaleY;
    public short stepX;
    public short stepY;
    public short offsetX;
    public short offsetY;
    public short trailX;
    public short trailY;
    public short boundX;
    public short boundY;
    public boolean following;
    public short moveTimer;
    public short savedTile;
    public byte moveSteps;
    public byte direction;
    public boolean hasData;
    public byte dataValue;
    public byte queuedDir;
    public boolean loaded;
    public boolean ended;
    public boolean active;
    ShapeTable shape;
    public String title;
    byte mode;
    byte subMode;
    public byte speed;
    public byte frameTimer;
    public boolean removed;
    public byte ticks;
    public byte frameStep;
    public byte outputType;
    public byte pendingAction;
    public byte prevMode;
    public byte stopCode;
    IntKey timer;
    // current tile, the tile before it and the tile being faced
    public short curX;
    public short curY;
    public short prevX;
    public short prevY;
    public short nextX;
    public short nextY;
    // pixel step per frame of the current move
    public short dx;
    public short dy;
    public boolean moving;
    // does not mark its own map cell
    public boolean ghost;
    // ignores blocking map cells
    public boolean ignoreWalls;
    public int spriteId;
    // ActionHandler (player) state
    public boolean reversing;
    public boolean idle;
    public int idleTicks;
    // RandomMoveAi: how far from its home tile it may wander
    public int range;
    // ScriptRunner: face the move direction
    public boolean autoMove;
    public byte defaultDirection;
    // sprite frame size in pixels
    public int width;
    public int height;
    public int iconTimer;

    public Actor(int kind, String label, int pixelX, int pixelY, byte sourceIndex, byte subMode, byte baseMode,
            byte sourceMode, ShapeTable states, String title, MoveController listener, ObjectQueue frameSource,
            byte layer, Object[] attachments, int frameCount, int frameIndex) {
        timer = new IntKey();
        frameStep = 1;
        outputType = 0;
        pendingAction = -1;
        prevMode = -1;
        stopCode = -1;
        try {
            ended = false;
            active = true;
            this.id = kind;
            this.label = label;
            // Stored shifted left by four, so a tile x of 10 becomes 160.
            this.x = pixelX << 4;
            this.y = pixelY << 4;
            this.direction = sourceIndex;
            pendingAction = -1;
            // A key of "1*1*1" keeps the given modes unchanged with outputType 0; any other key
            // maps them through LookupTables with outputType 1, and "4*1*1" then raises it to 2.
            if (states.key == "1*1*1") {
                this.frameDelay = baseMode;
                this.speed = sourceMode;
                outputType = 0;

            } else {
                this.frameDelay = LookupTables.indices[baseMode];
                this.speed = LookupTables.masks[sourceMode];
                outputType = 1;
            }
            if (states.key == "4*1*1") {
                outputType = 2;
            }
            // mode starts at 0, so passing 0 here skips updateTimer; setState below always
            // recomputes the timer anyway.
            setMode(sourceIndex);
            setSubMode(subMode);
            setState(states);
            this.title = title;
            this.frameCount = frameCount;
            this.frameIndex = frameIndex;
            setListener(listener);
            setFrameSource(frameSource);
            this.layer = layer;
            this.attachments = attachments;
            this.listener = listener;
            prevMode = -1;
            removed = false;
        } catch (Exception ex) {
            GameCanvas.ignore(ex);
        }
    }

    public final void setData(int cols, int rows, byte[] cells) {
        this.mapWidth = cols;
        this.rows = rows;
        this.map = cells;
        this.listener.initPosition(this);
    }

    public final void setListener(MoveController listener) {
        this.listener = listener;
        // Because x is in pixels and a tile is 16 pixels, dividing by 16 gives the tile: 160
        // gives a tileX of 10.
        this.tileX = (short) (this.x / 16);
        this.tileY = (short) (this.y / 16);
        this.moveSteps = 0;
    }

    public final void setFrameSource(ObjectQueue frameSource) {
        this.frameSource = frameSource;
        this.skipDraw = false;
        this.following = false;
        this.moveTimer = 0;
    }

    public final void setState(ShapeTable states) {
        this.shape = states;
        this.updateTimer();
    }

    public final void setDataValue(int value) {
        hasData = true;
        dataValue = (byte) value;
        queuedDir = direction;
    }

    public final void writeCell() {
        // Row-major index: with 8 cols and trail (3, 2) the cell is 2 * 8 + 3 = 19; savedTile is cut
        // to a byte.
        this.map[trailY * this.mapWidth + trailX] = (byte) this.savedTile;
    }

    private void updateTimer() {
        // The key is written only when outputType is 1, or 2 with subMode 0; mode 2 and subMode 1
        // give 201. frameTimer and frameStep are reset on every call.
        if (this.outputType != 0 && (this.outputType < 2 || this.outputType == 2 && this.subMode != 1)) {
            timer.value = this.mode * 100 + this.subMode;
        }
        this.frameTimer = 0;
        this.frameStep = 1;
    }

    public final void setMode(byte mode) {
        // Values outside 0 to 3, or equal to the current mode, are ignored and leave the timer
        // alone.
        if (mode != this.mode && mode >= 0 && mode < 4) {
            this.mode = mode;
            this.updateTimer();
        }
    }

    public final void setSubMode(byte subMode) {
        // Only 0 and 1 are accepted, and only a change triggers updateTimer.
        if (subMode != this.subMode && subMode >= 0 && subMode < 2) {
            this.subMode = subMode;
            this.updateTimer();
        }
    }
}
