/*
 * Records visited cells under a "col,row" string key; a repeat visit only replaces the same entry,
 * so each cell appears once.
 */
package unnamed;

import java.util.Hashtable;

/** The world map: the 240x320 cells the hero has been in. */
public final class WorldMap {
    public static final Hashtable visited = new Hashtable();

    public static void visit(int col, int row) {
        visited.put(col + "," + row, Boolean.TRUE);
    }
}
