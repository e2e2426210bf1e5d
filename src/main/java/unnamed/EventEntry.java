package unnamed;

/**
 * Equality and hash depend on id alone, so entries with the same id are treated as one key.
 */
public final class EventEntry
{
    public EventEntry(int id, boolean toggle, boolean active, Object[] action)
    {
        this.id = id;
        flag = toggle;
        this.active = active;
        args = action;
    }

    public final int hashCode()
    {
        return id;
    }

    public final boolean equals(Object obj)
    {
        if(obj instanceof EventEntry)
            return ((EventEntry)obj).id == id;
        else
            return false;
    }

    public int id;
    public boolean flag;
    public boolean active;
    public Object[] args;
}
