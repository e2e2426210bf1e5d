/*
 * Holds two parallel object arrays, keys and values, as given.
 */
package unnamed;

public final class ArrayPair
{

    Object keys[];
    Object values[];

    public ArrayPair(Object key[], Object values[])
    {
        keys = key;
        this.values = values;
    }
}
