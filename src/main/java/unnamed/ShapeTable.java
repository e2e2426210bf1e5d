/*
 * Holds rows of seven shorts for a shape key written as "A*B*C". Two keys set a special mode and
 * drop the table, five preset keys fill fixed rows, and any other key leaves the table empty in
 * mode 0.
 */
package unnamed;

import java.util.Hashtable;

public final class ShapeTable
{

    public ShapeTable(String key)
    {
        table = new Hashtable();
        this.key = key;
        mode = 0;
        // == compares references, so only a key that is the same String object as the literal
        // matches. Literals and interned strings do; an equal string built at run time does not.
        if(key == "0*0*0" || key == "0*0*1")
        {
            table = null;
            if(key == "0*0*0")
                mode = 1;
            else
                mode = 2;
        }
        if(key == "1*1*1"){
            addEntry(new short[]{0, 0, 1, 0, 0, 0, 0});
            addEntry(new short[]{1, 0, 1, 0, 0, 0, 0});
            addEntry(new short[]{2, 0, 1, 0, 0, 0, 0});
            addEntry(new short[]{3, 0, 1, 0, 0, 0, 0});
            return;
        }
        if(key == "4*1*1"){
            addEntry(new short[]{0, 0, 1, 0, 0, 0, 0});
            addEntry(new short[]{1, 0, 1, 1, 0, 0, 0});
            addEntry(new short[]{2, 0, 1, 2, 0, 0, 0});
            addEntry(new short[]{3, 0, 1, 3, 0, 0, 0});
            return;
        }
        if(key == "4*2*2"){
            addEntry(new short[]{0, 0, 2, 0, 0, 0, 0});
            addEntry(new short[]{1, 0, 2, 2, 0, 0, 0});
            addEntry(new short[]{2, 0, 2, 4, 0, 0, 0});
            addEntry(new short[]{3, 0, 2, 6, 0, 0, 0});
            addEntry(new short[]{0, 1, 2, 0, 0, 0, 0});
            addEntry(new short[]{1, 1, 2, 2, 0, 0, 0});
            addEntry(new short[]{2, 1, 2, 4, 0, 0, 0});
            addEntry(new short[]{3, 1, 2, 6, 0, 0, 0});
            return;
        }
        // In each preset the fourth value steps by the key's last number as the first value rises:
        // here 0, 3, 6, 9, and 1, 4, 7, 10 for the second rows.
        if(key == "4*2*3"){
            addEntry(new short[]{0, 0, 1, 0, 0, 0, 0});
            addEntry(new short[]{1, 0, 1, 3, 0, 0, 0});
            addEntry(new short[]{2, 0, 1, 6, 0, 0, 0});
            addEntry(new short[]{3, 0, 1, 9, 0, 0, 0});
            addEntry(new short[]{0, 1, 2, 1, 0, 0, 0});
            addEntry(new short[]{1, 1, 2, 4, 0, 0, 0});
            addEntry(new short[]{2, 1, 2, 7, 0, 0, 0});
            addEntry(new short[]{3, 1, 2, 10, 0, 0, 0});
            return;
        }
        if(key == "4*2*4"){
            addEntry(new short[]{0, 0, 1, 0, 0, 0, 0});
            addEntry(new short[]{1, 0, 1, 4, 0, 0, 0});
            addEntry(new short[]{2, 0, 1, 8, 0, 0, 0});
            addEntry(new short[]{3, 0, 1, 12, 0, 0, 0});
            addEntry(new short[]{0, 1, 4, 0, 0, 0, 0});
            addEntry(new short[]{1, 1, 4, 4, 0, 0, 0});
            addEntry(new short[]{2, 1, 4, 8, 0, 0, 0});
            addEntry(new short[]{3, 1, 4, 12, 0, 0, 0});
            return;
        }
    }

    private void addEntry(short row[])
    {
        // The key is row[0] * 100 + row[1], so {3, 1, ...} is stored under 301. Keys stay distinct
        // while row[1] is below 100, and a repeated pair replaces the earlier row.
        IntKey key = new IntKey(row[0] * 100 + row[1]);
        table.put(key, row);
    }

    /**
     * Null for the two mode keys "0*0*0" and "0*0*1".
     */
    Hashtable table;
    public String key;
    /**
     * 0 for table-driven keys, 1 for "0*0*0" and 2 for "0*0*1".
     */
    int mode;
}
