/*
 * Mutable holder pairing an object with an int index; the empty form starts at null and 0.
 */
package unnamed;

public final class ObjectIntPair {

    public Object value;
    public int index;

    public ObjectIntPair(Object obj, int i) {
        index = i;
        value = obj;
    }

    public ObjectIntPair() {
        index = 0;
        value = null;
    }
}
