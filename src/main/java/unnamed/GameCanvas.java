/*
 * Runs the game. A thread calls tick at a fixed pace and repaints. tick updates every live actor,
 * restarts the stage after the hero's death, drops killed actors and follows the hero with the
 * camera. Actors sit in 64 array slots, chained into a singly linked list through nextActor, and
 * add pushes new ones at the front. tick and paint are synchronized on the canvas, so a paint
 * never sees the list half changed. Key codes become bits for Keys, and presses are marked used at
 * the end of each tick.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The game's screen and loop: the hero, the stage's actors, the keys and the camera. */
public final class GameCanvas extends Canvas implements Runnable {
    public static BattleScene hero;
    /** 4: play. */
    public static int gameState;
    public static int skillPoints, awakenPoints;
    public static boolean companionVisible;
    /** The live actors: a list from firstActor through nextActor, -1 at its end. */
    public static Actor[] actors = new Actor[64];
    public static int[] nextActor = new int[64];
    /**
     * An empty list has firstActor -1.
     */
    public static int firstActor = -1;
    private static int flashTicks;
    /**
     * lastBit is the bit of the latest key press; touchBit keeps the bit a touch pressed, so the
     * lift frees that same key.
     */
    private int lastBit, touchBit;

    public GameCanvas() {
        setFullScreenMode(true);
    }

    /** A new game: the level-1 hero with its pieces and the spare hero's weapon, then the stage. */
    public void newGame() {
        hero = new BattleScene();
        hero.resetStats();
        for (int i = 0; i < 2; i++) {
            hero.itemTable.put(String.valueOf(hero.equipSlots[i].getId()), hero.equipSlots[i]);
        }
        hero.itemTable.put(String.valueOf(SpareHero.weaponId), Equipment.create((short) 2, SpareHero.weaponId));
        hero.switchHero(0, false);
        hero.equipItemObj(hero.equipSlots[0]);
        hero.equipItemObj(hero.equipSlots[1]);
        hero.refreshStats();
        CombatCalc.companion = new Actor();
        CombatCalc.companion.sprite = new Animation(Resources.animData[Resources.effectAnimId], 0, 0);
        startStage();
    }

    /** The stage from its start, with the hero standing and its hit points refilled. */
    public synchronized void startStage() {
        // A new array frees every slot; nextActor needs no reset because add writes each link it
        // uses.
        actors = new Actor[64];
        firstActor = -1;
        add(hero);
        // Calls exit on the hero just added; the removal pass in tick skips the hero, so it stays
        // listed whatever its killed flag.
        hero.exit();
        hero.attrs[0] = hero.attrs[1];
        Stage.load("/stage.txt");
        gameState = 4;
    }

    static void add(Actor actor) {
        int i = 0;
        while (actors[i] != null) i++;
        actors[i] = actor;
        nextActor[i] = firstActor;
        firstActor = i;
    }

    /** One frame: every actor, the hero's auras, the hand-on after death, the camera, the keys. */
    public synchronized void tick() {
        // All updates run before any removal, so actors killed this tick are dropped in the same
        // tick.
        for (int i = firstActor; i != -1; i = nextActor[i]) {
            actors[i].update();
        }
        hero.applyAuras();
        // A restart rebuilds the list, so the removal below then walks the new stage's actors.
        if (BattleScene.deathFinished) startStage();
        // prev follows the last kept slot, so a killed actor is unlinked from it, or from
        // firstActor when it heads the list.
        for (int i = firstActor, prev = -1; i != -1; i = nextActor[i]) {
            if (actors[i].killed && actors[i] != hero) {
                if (prev < 0) firstActor = nextActor[i];
                else nextActor[prev] = nextActor[i];
                actors[i] = null;
            } else prev = i;
        }
        // Centres the hero in a 240 by 320 view, clamped to the map. Hero at pixel 100 gives -20,
        // clamped to 0; on an 800-wide map, pixel 790 gives 670, clamped to 560. Math.max comes
        // last, so a map narrower than the view keeps 0.
        Camera.x = Math.max(0, Math.min((hero.posX >> 8) - 120, Stage.map.width() - 240));
        Camera.y = Math.max(0, Math.min((hero.posY >> 8) - 160, Stage.map.height() - 320));
        if (flashTicks > 0) flashTicks--;
        acknowledgeInput();
    }

    public void run() {
        while (true) {
            long start = System.currentTimeMillis();
            // While paused, the state stands still but the screen still repaints.
            if (!BattleScene.paused) tick();
            repaint();
            try {
                // Sleeps whatever is left of the tick, and at least 1 ms; a tick that overran
                // starts the next one right after that. An interrupt ends the loop.
                Thread.sleep(Math.max(1, Timing.TICK_MILLIS - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The stage, the actors behind (layer 0 and under) then in front, and the flash. */
    protected synchronized void paint(Graphics g) {
        g.setColor(0x101828);
        g.fillRect(0, 0, getWidth(), getHeight());
        Stage.map.paint(g);
        for (int pass = 0; pass < 2; pass++) {
            for (int i = firstActor; i != -1; i = nextActor[i]) {
                // Pass 0 draws layer 0 and below, pass 1 the rest, so front actors cover the ones
                // behind.
                if ((actors[i].layer > 0 ? 1 : 0) == pass) actors[i].render(g);
            }
        }
        // Only odd counts paint white, so flash(4) blinks white at 3 and at 1 as tick counts down.
        if (flashTicks % 2 == 1) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }

    /** The screen flashes white for n ticks. */
    public static void flash(int n) {
        flashTicks = n;
    }

    /** Marks the keys pressed as used. */
    public static void acknowledgeInput() {
        Keys.acknowledge();
    }

    public static boolean canSwitchHero(byte hero) {
        // Hero 1 is the spare one: it comes in only with a weapon to fight with.
        return hero != 1 || SpareHero.weaponId >= 0;
    }

    /** The key's bit (the README's table); 3, 4 and 5 are the left, right and attack of a touch. */
    private int keyBit(int keyCode) {
        switch (keyCode) {
            case KEY_NUM2: return 1;
            case KEY_NUM8: return 2;
            case KEY_NUM4: case 3: return 4;
            case KEY_NUM6: case 4: return 8;
            case KEY_NUM0: return 16;
            case KEY_NUM1: return 32;
            case KEY_NUM3: return 64;
            case KEY_NUM7: return 256;
            case KEY_NUM9: return 512;
            case KEY_STAR: return 1024;
            case KEY_POUND: return 2048;
            case KEY_NUM5: case 5: return 16384;
        }
        // Only negative codes go through getGameAction; numbered keys and touch codes were matched
        // first.
        switch (keyCode < 0 ? getGameAction(keyCode) : 0) {
            case UP: return 1;
            case DOWN: return 2;
            case LEFT: return 4;
            case RIGHT: return 8;
            case FIRE: return 16384;
        }
        return 0;
    }

    protected void keyPressed(int keyCode) {
        // The bit is kept so pointerPressed can learn which key handleTouch pressed.
        lastBit = keyBit(keyCode);
        Keys.press(lastBit);
    }

    protected void keyReleased(int keyCode) {
        Keys.release(keyBit(keyCode));
    }

    /** A touch presses the key the hero's handleTouch picks, until the finger lifts. */
    protected void pointerPressed(int x, int y) {
        lastBit = 0;
        hero.handleTouch(x, y);
        // It stays 0 if handleTouch pressed no key, and the release then frees nothing.
        touchBit = lastBit;
    }

    protected void pointerReleased(int x, int y) {
        Keys.release(touchBit);
    }
}
