/*
 * Record of an item's id, kind, name, description, cost, and frame and sound index arrays. No
 * constructor sets count, flags or category, so they stay 0 until assigned; CommandMenu reads
 * category as the list to open.
 */
package unnamed;

public final class Item {
    public int id;
    public byte kind;
    public String name;
    public String description;
    public int cost;
    public short[] frames;
    public short[] sounds;
    public byte count;
    public byte flags;
    public byte category;

    public Item(int id, byte type, String name, String description, int price, short[] imageIndices, short[] soundIndices) {
        this.id = id;
        this.kind = type;
        this.name = name;
        this.description = description;
        this.cost = price;
        this.frames = imageIndices;
        this.sounds = soundIndices;
    }

    /**
     * Shares the other item's arrays and leaves count, flags and category at 0.
     */
    public Item(Item other) {
        id = other.id;
        kind = other.kind;
        name = other.name;
        description = other.description;
        cost = other.cost;
        frames = other.frames;
        sounds = other.sounds;
    }

    public Item() {
        id = 0;
        kind = 0;
        name = null;
        description = null;
        cost = 0;
        frames = null;
        sounds = null;
    }
}
