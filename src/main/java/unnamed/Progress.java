/*
 * Static arrays of saved progress, 32 entries each, shared by all code that reads or sets them.
 */
package unnamed;

/** The saved story progress: unlocked features and story flags. */
public final class Progress {
    /** 1 marks an unlocked feature; [22] is the hero switch. */
    public static byte[] unlocked = new byte[32];
    public static short[] storyFlags = new short[32];
}
