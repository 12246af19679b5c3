/*
 * Wraps one row of Tables.items together with its name. create finds the row by its type and id,
 * and the getters read fixed columns of that row.
 */
package unnamed;

/** One row of Tables.items: a piece of equipment or a skill. */
public final class Equipment {
    private final short[] row;
    private final String name;

    private Equipment(short[] row, String name) {
        this.row = row;
        this.name = name;
    }

    /** The item of that type and id, or null. */
    public static Equipment create(short type, short id) {
        // A linear search: the first row matching both values wins, and no match gives null, which
        // callers must check.
        for (int i = 0; i < Tables.items.length; i++) {
            if (Tables.items[i][0] == type && Tables.items[i][1] == id) {
                return new Equipment(Tables.items[i], Tables.itemNames[i]);
            }
        }
        return null;
    }

    public int getId() {
        return row[1];
    }

    /** Entry i of the row; 2 is the level it needs. */
    public short getAttr(int i) {
        return row[i];
    }

    /** The effect's number as a string, or empty. */
    public String getEffect() {
        return row[6] == 0 ? "" : String.valueOf(row[6]);
    }

    public short getKind() {
        return row[4];
    }

    public String getName() {
        return name;
    }

    /** 0 the weapon, 1 to 4 the other slots. */
    public int getSlot() {
        return row[3];
    }

    /** The stats added to props, from props[0]. */
    public short[] getStats() {
        // Entries from column 7 on are the stats. A row of 12 entries yields 5, in a fresh copy on
        // each call.
        short[] stats = new short[row.length - 7];
        System.arraycopy(row, 7, stats, 0, stats.length);
        return stats;
    }

    public short getLevel() {
        return row[5];
    }
}
