/*
 * A plain holder: callers read and change its fields directly, as Inventory does with count and
 * equipped.
 */
package unnamed;

/** An item held in the inventory: a potion, an item or a weapon with its stat bonus. */
public final class Item {
    public int kind;
    public int count;
    public boolean equipped;
    public int[] stats;

    public Item(int kind, int count, int[] stats) {
        this.kind = kind;
        this.count = count;
        this.stats = stats;
    }
}
