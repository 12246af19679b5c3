/*
 * A single static counter of the tutorial step; it starts at 0, and the combat tests save and
 * restore it.
 */
package unnamed;

/** The tutorial's progress: the step the player has reached. */
public final class Tutorial {
    public static int step = 0;
}
