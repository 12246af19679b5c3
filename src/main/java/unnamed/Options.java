/*
 * Holds the player's settings as static fields and keeps GameText's music entry in step with the
 * music flag. reset restores a new game's values, and trigger uses the running midlet's display to
 * vibrate.
 */
package unnamed;

import game.CMIDlet;

import javax.microedition.lcdui.Display;

/** The player's settings: the music (GameText.musicOptions names it), and 12 to 14 are on-off settings. */
public final class Options {
    public static boolean music = true, flag12, flag13, flag14;

    public static void setMusic(boolean on) {
        music = on;
        // Index 0 when on and 1 when off picks the musicOptions entry, so the shown text always
        // follows the flag.
        GameText.currentIndex = on ? 0 : 1;
        GameText.currentText = GameText.musicOptions[GameText.currentIndex];
    }

    /** Kind 2 vibrates the phone for millis. */
    public static void trigger(int kind, int millis) {
        // Every other kind does nothing.
        if (kind == 2) Display.getDisplay(CMIDlet.midlet).vibrate(millis);
    }

    /** Every setting back as a new game has it. */
    public static void reset() {
        setMusic(true);
        flag12 = flag13 = flag14 = false;
    }
}
