/*
 * Static tables of hero and item data. Example: level 1 asks for 1 * 50 experience, as the combat
 * test computes with level * heroData[0][6]. In items, stats start at index 7, which maps to
 * props[0]. Item 101's 8 at index 11 therefore adds to props[4], attack, and 102's 12 replaces it
 * on a weapon change. Ring 301's 20 at index 8 adds to props[1] and needs level 5.
 */
package unnamed;

/** The hero's and the items' tables. */
public final class Tables {
    /**
     * The hero: -, hit points, attack and defence gained per level at [1], [2] and [4], its two
     * starting pieces at [3] and [5], the experience each level asks for at [6].
     */
    public static final short[][] heroData = {{0, 100, 10, 101, 2, 201, 50}};

    /**
     * Items {type, id, level needed, slot, kind, level, effect, then the stats added to props from
     * props[0]}. Type 2 is equipment, type 1 a skill.
     */
    public static final short[][] items = {
        {2, 101, 1, 0, 0, 0, 5006, 0, 0, 0, 0, 8},
        {2, 102, 1, 0, 2, 0, 7, 0, 0, 0, 0, 12},
        {2, 201, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 3},
        {2, 301, 5, 2, 0, 0, 0, 0, 20},
        {1, 4097, 0, 0, 0, 10, 0}
    };
    /**
     * One name per row of items, in the same order.
     */
    public static final String[] itemNames = {"Pedang", "\u53CC\u7BA1\u67AA", "Baju Zirah", "Cincin", "Tebasan"};

    /** Hit points a potion of kind 0, 1 or 2 gives back. */
    public static final short[] potionHeal = {50, 100, 200};
}
