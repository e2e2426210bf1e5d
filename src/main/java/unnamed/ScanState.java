/*
 * Holds ten zeroed values, a type, an id, a released counter and a sprite reference, each set to
 * its starting value by the constructor.
 */
package unnamed;

final class ScanState {
    public int[] values;
    public int type;
    public int id;
    public int released;
    public SpriteSheet sprite;

    public ScanState(ItemList source) {
        values = new int[10];
        for (int i = 0; i < values.length; ++i) {
            values[i] = 0;
        }
        type = 0;
        // Set to -1 until an id is assigned.
        id = -1;
        released = 0;
        sprite = null;
    }
}
