/*
 * Static registry of game resources and state, kept in Hashtables: sprite sheets and images by
 * name, shape tables and move controllers by string key, and item, property and event records
 * under IntKey wrappers of int ids. Loaders read a count followed by records from a
 * DataInputStream; the save methods write only the changing state, the event active flags and the
 * owned goods. loadEventStates and loadGoods look records up by id, so loadEventTable and
 * loadItems must run first. goodsTable holds the same Item objects as itemTable, so counts changed
 * through the goods methods also show through getItem. Most failures are logged and swallowed,
 * which can leave a table partly filled.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameData
{

    public static SpriteSheet getSprite(String key)
    {
        // Hashtable.get throws on a null key, hence the early null return.
        if(key == null)
            return null;
        try
        {
            return (SpriteSheet)sprites.get(key);
        }
        catch(Exception e)
        {
            GameCanvas.ignore(e);
            GameUtil.log((new StringBuffer()).append("get:").append(e).append(" :").append(key).toString());
        }
        return null;
    }

    /**
     * Only the first load under a key is kept. The image index passed to GameUtil.loadImage comes
     * from parseSuffixIndex.
     */
    public static void loadSprite(String key)
    {
        if(sprites.containsKey(key))
            return;
        else
        {
            SpriteSheet sp = new SpriteSheet(GameUtil.loadImage(key, parseSuffixIndex(key)));
            sprites.put(key, sp);
            return;
        }
    }

    /**
     * Cuts the image into frames of frameWidth by frameHeight. Unlike loadSprite, it logs load
     * failures instead of letting them propagate.
     */
    public static void loadSpriteGrid(String key, int frameWidth, int frameHeight)
    {
        try
        {
            if(sprites.containsKey(key))
                return;
            sprites.put(key, new SpriteSheet(GameUtil.loadImage(key, parseSuffixIndex(key)), frameWidth, frameHeight));
            System.gc();
        }
        catch(Exception e)
        {
            GameUtil.log((new StringBuffer()).append("appendImage:").append(key).append(" ").append(e).toString());
        }
    }
    /**
     * Wraps an image already in memory as a sheet. An existing key keeps its old sheet.
     */
    public static void addImage(Image sheet, String key)
    {
        if(sprites.containsKey(key))
        {
            return;
        } else
        {
            SpriteSheet sp = new SpriteSheet(sheet, 1);
            sprites.put(key, sp);
            return;
        }
    }
    public static void loadSpriteFrames(String key, int frames)
    {
        if(sprites.containsKey(key))
            return;
        else
        {
            SpriteSheet sp = new SpriteSheet(GameUtil.loadImage(key, parseSuffixIndex(key)), frames);
            sprites.put(key, sp);
            return;
        }
    }

    public static void removeSprite(String key)
    {
        if(key == null)
            return;
        else
        {
            sprites.remove(key);
            System.gc();
            return;
        }
    }

    /**
     * For "hero_12" the underscore is at 4, so characters 5 to the end go to GameUtil.parseNumber;
     * a name with no underscore gives -1.
     */
    private static int parseSuffixIndex(String spriteName)
    {
        int start;
        if((start = spriteName.indexOf('_', 0)) < 0)
            return -1;
        else
            return GameUtil.parseNumber(spriteName, start + 1, spriteName.length());
    }

    public static ShapeTable getShapeTable(String key)
    {
        return (ShapeTable)shapeTables.get(key);
    }

    public static void addShapeTable(String key, ShapeTable table)
    {
        // Like addBehavior, the first registration under a key wins and later ones are ignored.
        if(shapeTables.containsKey(key))
        {
            return;
        } else
        {
            shapeTables.put(key, table);
            return;
        }
    }

    public static MoveController getBehavior(String key)
    {
        return (MoveController)behaviors.get(key);
    }

    public static void addBehavior(String key, MoveController b)
    {
        if(behaviors.containsKey(key))
        {
            return;
        } else
        {
            behaviors.put(key, b);
            return;
        }
    }

    public static Animation getProperty(int key)
    {
        // A fresh IntKey is built for each lookup, so these tables find records only if IntKey
        // compares by its int value.
        IntKey k = new IntKey(key);
        return (Animation)properties.get(k);
    }

    /**
     * Layout: an int count, then per record an int id, a string name and four short arrays. A
     * duplicate id replaces the earlier record. The log shows the index of the record that failed.
     */
    public static void loadProperties(DataInputStream in)
    {
        properties.clear();
        int i = 0;
        try
        {
            int count = in.readInt();
            for(i = 0; i < count; i++)
            {
                int id = in.readInt();
                IntKey k = new IntKey(id);
                String name = GameUtil.readString(in);
                short baseValues[] = GameUtil.readShorts(in);
                short statusPairs[] = GameUtil.readShorts(in);
                short skillIds[] = GameUtil.readShorts(in);
                short dropTable[] = GameUtil.readShorts(in);
                Animation property = new Animation(name, baseValues, statusPairs, skillIds, dropTable);
                properties.put(k, property);
            }

        }
        catch(Exception e)
        {
            GameUtil.log((new StringBuffer()).append("loadProperty:").append(e).append(" index=").append(i).toString());
            return;
        }
    }

    /**
     * Layout: an int count, then per event an int id, the toggle and active booleans, and a
     * script.
     */
    public static void loadEventTable(DataInputStream in)
    {
        eventTable.clear();
        try
        {
            int count = in.readInt();
            for(int i = 0; i < count; i++)
            {
                int id = in.readInt();
                IntKey k = new IntKey(id);
                boolean toggle = in.readBoolean();
                boolean active = in.readBoolean();
                Object script[] = GameUtil.readScript(in);
                eventTable.put(k, new EventEntry(id, toggle, active, script));
            }

        }
        catch(Exception e)
        {
            GameUtil.log((new StringBuffer()).append("loadEventTable:").append(e).toString());
            return;
        }
    }

    /**
     * Writes the count, then one id and active flag per event, in Hashtable order; loadEventStates
     * looks each id up, so the order does not matter.
     */
    public static void saveEvents(DataOutputStream out)
    {
        try
        {
            Enumeration e = eventTable.elements();
            out.writeInt(eventTable.size());
            while(e.hasMoreElements()) 
            {
                EventEntry entry = (EventEntry)e.nextElement();
                out.writeInt(entry.id);
                out.writeBoolean(entry.active);
            }
        }
        catch(Exception e)
        {
            GameUtil.log((new StringBuffer()).append("saveEvent:").append(e).toString());
            return;
        }
    }

    /**
     * Only active flags change and the table is not cleared. An id missing from eventTable throws
     * NullPointerException, which is logged and ends the load at that record.
     */
    public static void loadEventStates(DataInputStream din)
    {
        try
        {
            int count = din.readInt();
            for(int i = 0; i < count; i++)
            {
                IntKey k = new IntKey(din.readInt());
                ((EventEntry)eventTable.get(k)).active = din.readBoolean();
            }

        }
        catch(Exception e)
        {
            GameUtil.log((new StringBuffer()).append("loadEvent:").append(e).toString());
            return;
        }
    }

    public static Object[] triggerEvent(int id)
    {
        IntKey k = new IntKey(id);
        EventEntry entry;
        // A toggle event fires every time and flips active (false, true, false). Any other event
        // fires only while inactive and then becomes active, so its second call returns null. An
        // unknown id also returns null.
        if((entry = (EventEntry)eventTable.get(k)) != null)
            if(entry.toggle || !entry.active)
            {
                if(!entry.toggle)
                    entry.active = true;
                else
                    entry.active = !entry.active;
                return entry.script;
            }
        return null;
    }

    public static boolean isEventActive(int id)
    {
        IntKey k = new IntKey(id);
        EventEntry entry;
        if((entry = (EventEntry)eventTable.get(k)) != null)
            return entry.active;
        else
            return false;
    }

    public static Item getItem(int id)
    {
        IntKey key = new IntKey(id);
        return (Item)itemTable.get(key);
    }

    public static void collectItems(short itemIds[], Vector list, int category)
    {
        list.removeAllElements();
        // Stops at the array end or at the first id of 0 or less, so {5, 7, 0, 9} looks at 5 and 7
        // only. Unknown ids are skipped.
        for(int i = 0; i < itemIds.length && itemIds[i] > 0;)
        {
            Item item;
            if((item = getItem(itemIds[i])) != null)
            {
                // The category is stamped on the shared Item object, so it overwrites the category
                // seen by any other list that holds the item.
                item.category = (byte)category;
                list.addElement(item);
            }
            i++;
        }

    }

    /**
     * Layout: an int count, then per item an int id, a kind byte, name and info strings, a short
     * price and two short arrays.
     */
    public static void loadItems(DataInputStream in)
    {
        itemTable.clear();
        try
        {
            int count = in.readInt();
            for(int i = 0; i < count; i++)
            {
                int id = in.readInt();
                IntKey key = new IntKey(id);
                byte kind = in.readByte();
                String name = GameUtil.readString(in);
                String info = GameUtil.readString(in);
                short price = in.readShort();
                short statusPairs[] = GameUtil.readShorts(in);
                short params[] = GameUtil.readShorts(in);
                itemTable.put(key, new Item(id, kind, name, info, price, statusPairs, params));
            }

        }
        catch(Exception e)
        {
            GameUtil.log((new StringBuffer()).append("loadItem:").append(e).toString());
            return;
        }
    }

    /**
     * n may be negative. An item enters goodsTable only when n > 0, with its counts reset to 0
     * first. A count below 1, or n == 0, removes it. The count is capped at 99 and true means the
     * cap was reached: owning 95 and adding 10 gives 99 and true, while owning 3 and adding -5
     * removes the item and returns false.
     */
    public static boolean addGoods(int id, int n)
    {
        IntKey k = new IntKey(id);
        Item item;
        if((item = getItem(id)) == null)
            return false;
        if(!goodsTable.containsKey(k) && n > 0)
        {
            item.count = 0;
            item.equippedCount = 0;
            goodsTable.put(k, item);
        }
        item.count += n;
        if(item.count < 1 || n == 0)
        {
            item.count = 0;
            goodsTable.remove(k);
        }
        if(item.count >= 99)
        {
            item.count = 99;
            return true;
        } else
        {
            return false;
        }
    }

    public static boolean hasGoods(int id, int n)
    {
        IntKey k = new IntKey(id);
        // True only when the item is owned and at least n are held.
        return goodsTable.containsKey(k) && ((Item)goodsTable.get(k)).count >= n;
    }

    public static void collectGoods(short kinds[], Vector list, int category)
    {
        list.removeAllElements();
        Enumeration e = goodsTable.elements();
        do
        {
            if(!e.hasMoreElements())
                break;
            Item item = (Item)e.nextElement();
            // The break after the first matching kind keeps an item from being added twice.
            for(int i = 0; i < kinds.length; i++)
                if(item.kind == kinds[i])
                {
                    item.category = (byte)category;
                    list.addElement(item);
                    break;
                }

        } while(true);
    }

    /**
     * Per item: an int id, count and equipped count as bytes, then each array as a one-byte length
     * followed by its shorts, with a missing array written as length 0.
     */
    public static void saveGoods(DataOutputStream out)
    {
        try
        {
            out.writeInt(goodsTable.size());
            Enumeration e = goodsTable.elements();
            Item invent;
            while(e.hasMoreElements())
            {
                invent = (Item)e.nextElement();
                out.writeInt(invent.id);
                out.writeByte(invent.count);
                out.writeByte(invent.equippedCount);
                int n = 0;
                if(invent.statusPairs != null)
                    n = invent.statusPairs.length;
                out.writeByte(n);
                for(int j = 0; j < n; j++)
                    out.writeShort(invent.statusPairs[j]);

                n = 0;
                if(invent.params != null)
                    n = invent.params.length;
                out.writeByte(n);
                for(int j = 0; j < n; j++)
                    out.writeShort(invent.params[j]);

            }

        }
        catch(Exception e)
        {
            GameUtil.log((new StringBuffer()).append("saveGoods:").append(e).toString());
            return;
        }
    }

    public static void loadGoods(DataInputStream din)
    {
        goodsTable.clear();
        try
        {
            int count = din.readInt();
            for(int i = 0; i < count; i++)
            {
                // Applies the saveGoods layout to the Item object from itemTable. An unknown id
                // makes item null, throwing NullPointerException, which is logged and ends the
                // load.
                Item item = getItem(din.readInt());
                item.count = din.readByte();
                item.equippedCount = din.readByte();
                int length;
                // A stored length of 0 leaves the item's current array as it is instead of
                // clearing it.
                if((length = din.readByte()) > 0)
                {
                    item.statusPairs = null;
                    item.statusPairs = new short[length];
                    for(int j = 0; j < length; j++)
                        item.statusPairs[j] = din.readShort();

                }
                if((length = din.readByte()) > 0)
                {
                    item.params = null;
                    item.params = new short[length];
                    for(int j = 0; j < length; j++)
                        item.params[j] = din.readShort();

                }
                goodsTable.put(new IntKey(item.id), item);
            }

        }
        catch(Exception e)
        {
            GameUtil.log((new StringBuffer()).append("loadGoods:").append(e).toString());
            return;
        }
    }

    public static void clearAll(boolean full)
    {
        // Item definitions and properties stay loaded; every other table is emptied. Errors are
        // ignored.
        try
        {
            shapeTables.clear();
            behaviors.clear();
            eventTable.clear();
            goodsTable.clear();
            sprites.clear();
            images.clear();
            System.gc();
        }
        catch(Exception e) { }
    }

    /**
     * Lazy cache keyed by resource path, loaded with Image.createImage on a miss; a failed load is
     * logged and null is returned.
     */
    public static Image getImage(String key)
    {
        try
        {
            Image im = (Image)images.get(key);
            if(im == null)
            {
                String path = key;
                try
                {
                    Image image = null;
                    if(!images.containsKey(path))
                        if((image = Image.createImage(path)) != null)
                        {
                            // drop the whole cache when memory runs low
                            if(Runtime.getRuntime().freeMemory() < 204800L)
                            {
                                images.clear();
                                System.gc();
                            }
                            images.put(path, image);
                        }
                }
                catch(Exception e)
                {
                    GameUtil.log((new StringBuffer()).append("appendImageQD:").append(path).append(" ").append(e).toString());
                }
            }
            return (Image)images.get(key);
        }
        catch(Exception e)
        {
            GameUtil.log((new StringBuffer()).append("getImageEx:").append(key).append(" ").append(e).toString());
        }
        return null;
    }

    private static Hashtable sprites = new Hashtable();
    private static Hashtable images = new Hashtable();
    private static Hashtable shapeTables = new Hashtable();
    private static Hashtable behaviors = new Hashtable();
    private static Hashtable itemTable = new Hashtable();
    private static Hashtable properties = new Hashtable();
    private static Hashtable eventTable = new Hashtable();
    private static Hashtable goodsTable = new Hashtable();

}
