/*
 * Record of an item's id, kind, name, description, cost, (status id, amount) pairs and numeric
 * parameters. No constructor sets count, equippedCount or category, so they stay 0 until
 * assigned; CommandMenu reads category as the list to open.
 */
package unnamed;

public final class Item {
    public int id;
    public byte kind;
    public String name;
    public String description;
    public int cost;
    public short[] statusPairs;
    public short[] params;
    public byte count;
    public byte equippedCount;
    public byte category;

    public Item(int id, byte kind, String name, String description, int cost, short[] statusPairs, short[] params) {
        this.id = id;
        this.kind = kind;
        this.name = name;
        this.description = description;
        this.cost = cost;
        this.statusPairs = statusPairs;
        this.params = params;
    }

    /**
     * Shares the other item's arrays and leaves count, equippedCount and category at 0.
     */
    public Item(Item other) {
        id = other.id;
        kind = other.kind;
        name = other.name;
        description = other.description;
        cost = other.cost;
        statusPairs = other.statusPairs;
        params = other.params;
    }

    public Item() {
        id = 0;
        kind = 0;
        name = null;
        description = null;
        cost = 0;
        statusPairs = null;
        params = null;
    }
}
