/*
 * Holds one map character: a position in pixels with derived tile coordinates, a
 * byte grid of cells, and a facing/pose pair that feeds a shape key. The constructor picks raw or
 * table-mapped delay and speed from the shape table key, then calls setFacing, setPose and setShape,
 * so the key is computed from the final values. placeOnMap must follow construction and needs a
 * non-null controller, since it passes the actor to controller.initPosition; writeCell needs the
 * cells that placeOnMap supplies.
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
    MoveController controller;
    public ObjectQueue script;
    public byte layer;
    public boolean scriptDone;
    public boolean enabled = true;
    public boolean dirty;
    public short homeX;
    public short homeY;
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
    public boolean eventPending;
    public byte eventFacing;
    public byte restoreFacing;
    public boolean loaded;
    public boolean ended;
    public boolean active;
    ShapeTable shape;
    public String spriteName;
    byte facing;
    byte pose;
    public byte speed;
    public byte frameTimer;
    public boolean removed;
    public byte ticks;
    public byte frameStep;
    public byte outputType;
    public byte pendingAction;
    public byte savedPose;
    public byte iconFrame;
    IntKey shapeKey;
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
    public int eventId;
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

    public Actor(int id, String label, int tileX, int tileY, byte direction, byte pose, byte frameDelay,
            byte speed, ShapeTable shape, String spriteName, MoveController controller, ObjectQueue script,
            byte layer, Object[] attachments, int frameCount, int frameIndex) {
        shapeKey = new IntKey();
        frameStep = 1;
        outputType = 0;
        pendingAction = -1;
        savedPose = -1;
        iconFrame = -1;
        try {
            ended = false;
            active = true;
            this.id = id;
            this.label = label;
            // Stored shifted left by four, so a tile x of 10 becomes 160.
            this.x = tileX << 4;
            this.y = tileY << 4;
            this.direction = direction;
            pendingAction = -1;
            // A key of "1*1*1" keeps the given delay and speed unchanged with outputType 0; any other key
            // maps them through LookupTables with outputType 1, and "4*1*1" then raises it to 2.
            if (shape.key == "1*1*1") {
                this.frameDelay = frameDelay;
                this.speed = speed;
                outputType = 0;

            } else {
                this.frameDelay = LookupTables.frameDelays[frameDelay];
                this.speed = LookupTables.moveSpeeds[speed];
                outputType = 1;
            }
            if (shape.key == "4*1*1") {
                outputType = 2;
            }
            // facing starts at 0, so passing 0 here skips updateShapeKey; setShape below always
            // recomputes the key anyway.
            setFacing(direction);
            setPose(pose);
            setShape(shape);
            this.spriteName = spriteName;
            this.frameCount = frameCount;
            this.frameIndex = frameIndex;
            setController(controller);
            setScript(script);
            this.layer = layer;
            this.attachments = attachments;
            this.controller = controller;
            savedPose = -1;
            removed = false;
        } catch (Exception ex) {
            GameCanvas.ignore(ex);
        }
    }

    public final void placeOnMap(int cols, int rows, byte[] cells) {
        this.mapWidth = cols;
        this.rows = rows;
        this.map = cells;
        this.controller.initPosition(this);
    }

    public final void setController(MoveController controller) {
        this.controller = controller;
        // Because x is in pixels and a tile is 16 pixels, dividing by 16 gives the tile: 160
        // gives a homeX of 10.
        this.homeX = (short) (this.x / 16);
        this.homeY = (short) (this.y / 16);
        this.moveSteps = 0;
    }

    public final void setScript(ObjectQueue script) {
        this.script = script;
        this.scriptDone = false;
        this.following = false;
        this.moveTimer = 0;
    }

    public final void setShape(ShapeTable shape) {
        this.shape = shape;
        this.updateShapeKey();
    }

    public final void requestEvent(int facing) {
        eventPending = true;
        eventFacing = (byte) facing;
        restoreFacing = direction;
    }

    public final void writeCell() {
        // Row-major index: with 8 cols and trail (3, 2) the cell is 2 * 8 + 3 = 19; savedTile is cut
        // to a byte.
        this.map[trailY * this.mapWidth + trailX] = (byte) this.savedTile;
    }

    private void updateShapeKey() {
        // The key is written only when outputType is 1, or 2 with pose 0; facing 2 and pose 1
        // give 201. frameTimer and frameStep are reset on every call.
        if (this.outputType != 0 && (this.outputType < 2 || this.outputType == 2 && this.pose != 1)) {
            shapeKey.value = this.facing * 100 + this.pose;
        }
        this.frameTimer = 0;
        this.frameStep = 1;
    }

    public final void setFacing(byte facing) {
        // Values outside 0 to 3, or equal to the current facing, are ignored and leave the key
        // alone.
        if (facing != this.facing && facing >= 0 && facing < 4) {
            this.facing = facing;
            this.updateShapeKey();
        }
    }

    public final void setPose(byte pose) {
        // Only 0 and 1 are accepted, and only a change triggers updateShapeKey.
        if (pose != this.pose && pose >= 0 && pose < 2) {
            this.pose = pose;
            this.updateShapeKey();
        }
    }
}
