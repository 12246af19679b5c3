/*
 * One global switch, off unless set to true.
 */
package unnamed;

/** Switches the engine's console traces on. */
public final class Debug {
    public static boolean enabled = false;
}
