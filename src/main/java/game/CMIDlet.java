/*
 * Starts the game once. The first startApp builds the canvas, starts a fresh game and runs the
 * canvas loop on its own thread. Every later startApp only shows the same canvas again.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/** The MIDlet: makes the canvas, starts a new game and its loop, and shows it. */
public class CMIDlet extends MIDlet {
    public static GameCanvas canvas;
    public static CMIDlet midlet;

    protected void startApp() {
        if (canvas == null) {
            midlet = this;
            canvas = new GameCanvas();
            canvas.newGame();
            new Thread(canvas).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
