package unnamed;

final class ScanState {
    public int[] values;
    public int count;
    public int lastIndex;
    public int flags;
    public SpriteSheet pending;

    /**
     * The source argument is not used here.
     */
    public ScanState(ItemList source) {
        values = new int[10];
        for (int i = 0; i < values.length; ++i) {
            values[i] = 0;
        }
        count = 0;
        // Set to -1 while no index has been recorded yet.
        lastIndex = -1;
        flags = 0;
        pending = null;
    }
}
