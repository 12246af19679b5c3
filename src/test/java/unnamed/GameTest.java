/*
 * Shared base for the game tests. The first test class to run boots the game headless with
 * in-memory record stores and waits for gameState 4. It then sets BattleScene.paused and keeps the
 * canvas in game. Before each test it starts a fresh stage and clears keys and points. Tests
 * advance only through tick, tap and place, which call the canvas's tick directly, so frames are
 * counted exactly.
 */
package unnamed;

import game.CMIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.app.Headless;

/** Starts the game once in the emulator, then drives its frames from the tests. */
public abstract class GameTest {
    static GameCanvas game;
    static BattleScene hero;

    @BeforeClass
    public static void startGame() throws InterruptedException {
        // CMIDlet.canvas is static, so later test classes in the same run reuse the running game.
        if (CMIDlet.canvas == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "game.CMIDlet"});
            while (GameCanvas.gameState != 4) Thread.sleep(20);
            BattleScene.paused = true;
            // Waits three ticks after setting paused, before the tests start ticking the canvas
            // themselves.
            Thread.sleep(3 * Timing.TICK_MILLIS);
        }
        game = CMIDlet.canvas;
    }

    @Before
    public void newStage() {
        game.startStage();
        hero = GameCanvas.hero;
        Keys.press(0); // no double tap of the last test's last key
        Keys.clear();
        GameCanvas.skillPoints = GameCanvas.awakenPoints = 0;
        // Two ticks let the new stage settle before a test acts.
        tick(2);
    }

    static void tick(int frames) {
        for (int i = 0; i < frames; i++) game.tick();
    }

    /** Presses a key for one frame, then lets it go. */
    static void tap(int keyCode) {
        // Taps close together count as a double tap, which the back-step test relies on.
        game.keyPressed(keyCode);
        game.tick();
        game.keyReleased(keyCode);
    }

    /** Puts the hero standing at a tile's bottom in column col, row row. */
    static void place(int col, int row) {
        // The same fixed-point position Stage.load gives a tile: the tile's centre x and bottom
        // pixel y, shifted left 8. Two ticks let the hero settle there.
        hero.posX = col * 16 + 8 << 8;
        hero.posY = row * 16 + 15 << 8;
        tick(2);
    }
}
