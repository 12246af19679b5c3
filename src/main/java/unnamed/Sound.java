/*
 * Keeps the two level-up sound ids; play takes an id and does nothing with it.
 */
package unnamed;

/**
 * Stand-in for the game's sound: the sound files are missing, so play is silent. The ids are
 * those the hero plays at a level-up.
 */
public final class Sound {
    public static final int levelUpStart = 21, levelUpEnd = 22;

    public static void play(int id) {
    }
}
