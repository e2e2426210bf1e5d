/*
 * Holds one placed object: a position in sixteenths of a pixel with derived tile coordinates, a
 * byte grid of cells, and a mode/subMode pair that feeds a timer key. The constructor picks raw or
 * table-mapped modes from the shape table key, then calls setMode, setSubMode and setState, so the
 * timer is computed from the final mode values. setData must follow construction and needs a
 * non-null listener, since it passes the actor to listener.initPosition; writeCell needs the cells
 * that setData supplies.
 */
package unnamed;

public final class Actor {
    public boolean visible = true;
    // positions are stored in sixteenths of a pixel
    public int pixelX;
    public int pixelY;
    public int frameIndex;
    public int frameCount;
    public int cols;
    public int rows;
    public byte[] cells;
    public Object[] attachments;
    public int kind;
    public String label;
    public byte baseMode;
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
    public short anchorX;
    public short anchorY;
    public short boundX;
    public short boundY;
    public boolean flipped;
    public short speed;
    public short delay;
    public byte hAlign;
    public byte sourceIndex;
    public boolean hasData;
    public byte dataValue;
    public byte dataBase;
    public boolean loaded;
    public boolean ended;
    public boolean active;
    ShapeTable state;
    public String title;
    byte mode;
    private byte subMode;
    public byte sourceMode;
    public byte tick;
    public boolean removed;
    public byte ticks;
    public byte repeat;
    public byte outputType;
    public byte pendingAction;
    public byte lastAction;
    public byte stopCode;
    IntKey timer;

    public Actor(int kind, String label, int pixelX, int pixelY, byte sourceIndex, byte subMode, byte baseMode,
            byte sourceMode, ShapeTable states, String title, MoveController listener, ObjectQueue frameSource,
            byte layer, Object[] attachments, int frameCount, int frameIndex) {
        timer = new IntKey();
        repeat = 1;
        outputType = 0;
        pendingAction = -1;
        lastAction = -1;
        stopCode = -1;
        try {
            ended = false;
            active = true;
            this.kind = kind;
            this.label = label;
            // Stored shifted left by four, so a pixel x of 10 becomes 160.
            this.pixelX = pixelX << 4;
            this.pixelY = pixelY << 4;
            this.sourceIndex = sourceIndex;
            pendingAction = -1;
            // A key of "1*1*1" keeps the given modes unchanged with outputType 0; any other key
            // maps them through LookupTables with outputType 1, and "4*1*1" then raises it to 2.
            if (states.key == "1*1*1") {
                this.baseMode = baseMode;
                this.sourceMode = sourceMode;
                outputType = 0;

            } else {
                this.baseMode = LookupTables.values[baseMode];
                this.sourceMode = LookupTables.flags[sourceMode];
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
            lastAction = -1;
            removed = false;
        } catch (Exception ex) {
            GameCanvas.Fake(ex);
        }
    }

    public final void setData(int cols, int rows, byte[] cells) {
        this.cols = cols;
        this.rows = rows;
        this.cells = cells;
        this.listener.initPosition(this);
    }

    public final void setListener(MoveController listener) {
        this.listener = listener;
        // Because pixelX is in sixteenths, dividing by 16 gives back the whole-pixel value: 160
        // gives a tileX of 10.
        this.tileX = (short) (this.pixelX / 16);
        this.tileY = (short) (this.pixelY / 16);
        this.hAlign = 0;
    }

    public final void setFrameSource(ObjectQueue frameSource) {
        this.frameSource = frameSource;
        this.skipDraw = false;
        this.flipped = false;
        this.speed = 0;
    }

    public final void setState(ShapeTable states) {
        this.state = states;
        this.updateTimer();
    }

    public final void setDataValue(int value) {
        hasData = true;
        dataValue = (byte) value;
        dataBase = sourceIndex;
    }

    public final void writeCell() {
        // Row-major index: with 8 cols and anchor (3, 2) the cell is 2 * 8 + 3 = 19; delay is cut
        // to a byte.
        this.cells[anchorY * this.cols + anchorX] = (byte) this.delay;
    }

    private void updateTimer() {
        // The key is written only when outputType is 1, or 2 with subMode 0; mode 2 and subMode 1
        // give 201. tick and repeat are reset on every call.
        if (this.outputType != 0 && (this.outputType < 2 || this.outputType == 2 && this.subMode != 1)) {
            timer.value = this.mode * 100 + this.subMode;
        }
        this.tick = 0;
        this.repeat = 1;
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
