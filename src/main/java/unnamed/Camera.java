/*
 * View state shared by drawing code and set each tick from the hero's position.
 */
package unnamed;

/** The view's top-left corner in world pixels, and a state a scene may force on the hero. */
public final class Camera {
    public static int x, y;
    public static boolean stateForced;
    public static int forcedState;
}
