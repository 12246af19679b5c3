/*
 * Rolls the numbers of one hero hit into static fields that the targets then read, such as an
 * enemy taking its damage.
 */
package unnamed;

/** Works out the hero's hits. */
public final class CombatCalc {
    public static int damage, statusValue, stunValue;
    /** The hero's companion, drawn with it while GameCanvas.companionVisible. */
    public static Actor companion;

    /**
     * One hit: the damage from the hero's attack (attrs[4], doubled on a critical hit, attrs[6] %),
     * the status damage (attrs[7] %) and the stun ticks (attrs[8] %) it brings.
     */
    public static void roll() {
        int[] attrs = GameCanvas.hero.attrs;
        // With attack 20, damage is 20 plus up to 5 more, and a critical hit makes it 40 to 50.
        damage = attrs[4] + Util.random(0, attrs[4] / 4);
        if (Util.random(1, 100) <= attrs[6]) damage *= 2;
        statusValue = Util.random(1, 100) <= attrs[7] ? damage / 4 : 0;
        stunValue = Util.random(1, 100) <= attrs[8] ? 8 : 0;
    }
}
