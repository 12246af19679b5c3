/*
 * Static store for the hero out of play, exchanged with the active hero's weapon id and slot array
 * on a hero switch.
 */
package unnamed;

/** The hero not in play: its weapon and its equipment slots, exchanged at a hero switch. */
public final class SpareHero {
    public static short weaponId = 102;
    public static Equipment[] slots = new Equipment[2];
}
