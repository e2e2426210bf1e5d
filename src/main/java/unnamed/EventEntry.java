/*
 * Event record whose equality and hash depend on the id alone, so two entries with the same id
 * match as keys or in lookups even when their flags or scripts differ.
 */
package unnamed;

public final class EventEntry
{
    public EventEntry(int id, boolean toggle, boolean active, Object[] script)
    {
        this.id = id;
        this.toggle = toggle;
        this.active = active;
        this.script = script;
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
    public boolean toggle;
    public boolean active;
    public Object[] script;
}
