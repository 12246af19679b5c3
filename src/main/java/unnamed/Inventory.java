/*
 * Holds the player's gear in static fields filled when the class loads. The first weapon starts
 * equipped, with its stats copied into bonus, and three potion kinds start with 3, 2 and 1 uses.
 * usePotion reads and changes GameCanvas.hero, so a game must have started.
 */
package unnamed;

import java.util.Vector;

/** What the player carries: the two weapons, their stat bonus, the potions and the items. */
public final class Inventory {
    /** A weapon of kind 0 (it strikes) and one of kind 2 (it shoots); stats as props indices 0 to 13. */
    public static final Item[] weapons = {
        new Item(0, 1, new int[] {0, 0, 0, 0, 6, 0, 0, 20, 10, 0, 0, 0, 0, 0}),
        new Item(2, 1, new int[] {0, 0, 0, 0, 4, 0, 0, 0, 0, 20, 0, 0, 0, 0})
    };
    /** The bonus of the weapon equipped. */
    public static final int[] bonus = new int[14];
    public static final Vector potions = new Vector(), items = new Vector();

    static {
        weapons[0].equipped = true;
        System.arraycopy(weapons[0].stats, 0, bonus, 0, bonus.length);
        for (int kind = 0; kind < 3; kind++) {
            potions.addElement(new Item(kind, 3 - kind, null));
        }
    }

    /** The hero drinks the potion: hit points rise by its size, and an empty one goes. */
    public static void usePotion(int index) {
        Item potion = (Item) potions.elementAt(index);
        int[] attrs = GameCanvas.hero.attrs;
        // Heals by the kind's amount, capped at maximum hit points: 50 of 60 plus 30 gives 60.
        attrs[0] = Math.min(attrs[1], attrs[0] + Tables.potionHeal[potion.kind]);
        // The index must be valid; removing an empty potion shifts the later ones down by one.
        if (--potion.count <= 0) {
            potions.removeElementAt(index);
        }
    }
}
