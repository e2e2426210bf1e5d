/*
 * Named pet or enemy type record: base values (sprite number, speed, stats), (status id, value)
 * pairs, skill ids and the drop table, kept by reference.
 */
package unnamed;

public final class Animation {

    public String name;
    public short[] baseValues;
    public short[] statusPairs;
    public short[] skillIds;
    public short[] dropTable;

    public Animation(String name, short[] baseValues, short[] statusPairs, short[] skillIds, short[] dropTable) {
        this.name = name;
        this.baseValues = baseValues;
        this.statusPairs = statusPairs;
        this.skillIds = skillIds;
        this.dropTable = dropTable;
    }
}
