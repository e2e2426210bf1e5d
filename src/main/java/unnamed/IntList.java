/*
 * Fixed-capacity stack of ints. pop and peek return 0 on an empty stack, so a stored 0 looks the
 * same as empty.
 */
package unnamed;

public final class IntList
{

    public IntList(int capacity)
    {
        items = new int[capacity];
    }

    public final void push(int value)
    {
        // Pushes past the capacity are dropped silently.
        if(size < items.length)
            items[size++] = value;
    }

    public final void removeAt(int index)
    {
        if(index > items.length - 1)
            return;
        if(index < 0)
            return;
        // Later values shift down one place, e.g. removeAt(0) on [4, 7, 9] leaves [7, 9] and
        // zeroes the freed slot.
        for(; index < size - 1; index++)
            items[index] = items[index + 1];

        items[size - 1] = 0;
        size--;
    }

    public final int pop()
    {
        if(size > 0)
            return items[--size];
        else
            return 0;
    }

    public final int peek()
    {
        if(size > 0)
            return items[size - 1];
        else
            return 0;
    }

    int items[];
    int size;
}
