package unnamed;

/** State of the head-up display shared with the hero. */
public final class Hud {
    /** True while the hero's HUD icon is playing this frame. */
    public static boolean iconActive;
}
