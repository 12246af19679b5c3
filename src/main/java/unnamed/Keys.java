/*
 * Tracks the keys as bit sets fed by the canvas's key events. held follows presses and releases,
 * while pressed and doubled collect presses until acknowledge clears them at the end of each tick.
 */
package unnamed;

/**
 * The keys as bits (see the table in the README): held while down, pressed from the press until
 * the press is used or the frame ends, double-tapped when the same key came twice in a short time.
 */
public final class Keys {
    private static final long DOUBLE_TAP_MILLIS = 300;
    private static int held, pressed, doubled, lastBit;
    private static long lastTime;

    public static void press(int bit) {
        long now = System.currentTimeMillis();
        // lastBit is the last key of any kind, so pressing 4, then 8, then 4 within 300 ms gives
        // no double tap.
        if (bit == lastBit && now - lastTime < DOUBLE_TAP_MILLIS) {
            doubled |= bit;
        }
        lastBit = bit;
        lastTime = now;
        held |= bit;
        pressed |= bit;
    }

    public static void release(int bit) {
        // Only held changes, so a press and release within one tick still reads as pressed.
        held &= ~bit;
    }

    public static boolean isPressed(int bit) {
        return (pressed & bit) != 0;
    }

    public static boolean isHeld(int bit) {
        return (held & bit) != 0;
    }

    public static boolean isDoubleTapped(int bit) {
        return (doubled & bit) != 0;
    }

    /** Marks the presses as used. */
    public static void acknowledge() {
        pressed = 0;
        doubled = 0;
    }

    /** Forgets every key, held ones too, until they are pressed again. */
    public static void clear() {
        acknowledge();
        held = 0;
    }
}
