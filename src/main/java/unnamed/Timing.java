/*
 * scale is integer division, here 100 / 50 = 2, so each animation frame lasts two game ticks, and
 * changing either constant changes it.
 */
package unnamed;

/** Frame timing: the loop runs faster than the animations were drawn for. */
public final class Timing {
    /** Milliseconds of one game tick, and of one animation frame. */
    public static final int TICK_MILLIS = 50, FRAME_MILLIS = 100;

    /** Game ticks in one animation frame. */
    public static int scale() {
        return FRAME_MILLIS / TICK_MILLIS;
    }
}
