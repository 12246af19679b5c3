/*
 * Covers touch input, riding the moving platform, tutorial progress, the hint and HUD icon, and
 * the hero's public entry points, all run on the stage that GameTest sets up. Touches are checked
 * through the Keys bit set. The platform tests find the platform by its trait and place the hero
 * over it. Tests that change global settings, the tutorial step or the emulator device save the
 * old values and put them back, so the order in which tests run does not change results.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** Touches, riding, the tutorial, the hint and HUD icon, and the hero's public calls. */
public class TouchTest extends GameTest {
    /**
     * JUnit builds a new instance for each test, so this captures the step before every test and
     * restoreTutorial puts it back.
     */
    private final int savedStep = Tutorial.step;

    @After
    public void restoreTutorial() {
        Tutorial.step = savedStep;
    }

    /** Holds a key for n frames, lets it go, then gives the hero rest frames to settle. */
    static void hold(int keyCode, int frames, int rest) {
        game.keyPressed(keyCode);
        tick(frames);
        game.keyReleased(keyCode);
        tick(rest);
    }

    static Actor platform() {
        // Walks the actor list from firstActor through nextActor until the -1 end marker and
        // returns the first actor with trait 32.
        for (int i = GameCanvas.firstActor; i != -1; i = GameCanvas.nextActor[i]) {
            if (GameCanvas.actors[i].hasTrait(32)) return GameCanvas.actors[i];
        }
        throw new AssertionError("no moving platform on the stage");
    }

    /** Drops the hero from 24 px over the moving platform and lets it land there. */
    static Actor dropOnPlatform() {
        Actor p = platform();
        hero.posX = p.posX;
        // 24 << 8 is 24 px in the fixed-point scale, and the 8 ticks give the hero time to fall
        // and settle on top of the platform.
        hero.posY = p.posY - (24 << 8);
        tick(8);
        return p;
    }

    @Test
    public void touchesPressTheirKeysUntilTheFingerLifts() {
        place(26, 33); // on the '=' tiles, where the view has scrolled both ways
        assertTrue(Camera.x > 0 && Camera.y > 0);
        int[] box = new int[4];
        hero.getBox(1, box);
        // Box entries 0 and 2 are averaged for the horizontal centre, 1 is the top and 3 the feet,
        // each moved into screen space by subtracting the camera.
        int x = (box[0] + box[2]) / 2 - Camera.x, top = box[1] - Camera.y, feet = box[3] - Camera.y;
        int mid = (top + feet) / 2;
        int[][] touches = { // screen x, y, the key bit it holds (0: none)
            {10, 310, 0}, {220, 310, 0}, {100, 310, 16}, {20, 20, 256}, {150, 310, 2048},
            {80, 310, 1024}, {130, 310, 512}, {x, mid, 16384}, {x + 40, mid, 8}, {x - 40, mid, 4},
            {x, top - 30, 1}, {x, feet + 10, 2}, {x + 60, top - 30, 64}, {x - 60, top - 30, 32},
            {x + 60, feet + 10, 0}};
        for (int[] t : touches) {
            String at = "touch at " + t[0] + "," + t[1];
            game.pointerPressed(t[0], t[1]);
            // -1 has every bit set, so these calls ask whether any key at all is held or pressed.
            if (t[2] == 0) assertFalse(at, Keys.isHeld(-1) || Keys.isPressed(-1));
            else assertTrue(at, Keys.isHeld(t[2]) && Keys.isPressed(t[2]));
            game.pointerReleased(t[0], t[1]);
            assertFalse(at + " lifted", Keys.isHeld(-1));
            // Clearing after each touch stops one touch's key from being counted in the next
            // check.
            Keys.clear();
        }
    }

    @Test
    public void landsOnTheMovingPlatformRidesItAndLeavesWhereTheBoxesPart() {
        Actor p = dropOnPlatform();
        assertSame(p, hero.standingOn);
        assertEquals(p.posY >> 8, hero.posY >> 8);
        int offset = hero.posX - p.posX, from = p.posX;
        tick(20);
        // The shift binds looser than the minus, so this is the platform's travel in pixels: 40 px
        // over 20 ticks.
        assertEquals(40, p.posX - from >> 8);
        assertEquals(offset, hero.posX - p.posX);
        int[] heroBox = new int[4], pBox = new int[4];
        game.keyPressed('6');
        for (int i = 0; i < 20 && hero.standingOn != null; i++) {
            tick(1);
            hero.getBox(1, heroBox);
            p.getBox(1, pBox);
            // On every frame of the walk off, the hero counts as riding exactly while its box
            // still overlaps the platform's.
            assertEquals(Util.intersects(heroBox, pBox), hero.standingOn == p);
        }
        game.keyReleased('6');
        assertNull(hero.standingOn);
        tick(4);
        // Once it is no longer riding, the hero falls, so within 4 ticks its feet are more than 8
        // px below the platform.
        assertTrue(hero.posY > p.posY + (8 << 8));
    }

    @Test
    public void standingStillRidesThePlatformThroughItsTurn() {
        Actor p = dropOnPlatform();
        int offset = hero.posX - p.posX;
        for (int i = 0; i < 60; i++) { // the platform turns back every 48 frames
            tick(1);
            assertSame("frame " + i, p, hero.standingOn);
            assertEquals("frame " + i, offset, hero.posX - p.posX);
        }
    }

    @Test
    public void tutorialStepsAdvanceAsThePlayerDoesEachLesson() {
        // The lesson flags outlive a stage restart: a first round of each lesson spends what
        // earlier tests left half-done, and a landed jump lifts the air-jump lock.
        Tutorial.step = 0;
        hold('2', 1, 30);
        hold('6', 3, 12);
        hold('4', 3, 12);
        // The opening jump, then walks right and left, move the step from 0 to 1.
        assertEquals(1, Tutorial.step);
        Tutorial.step = 0;
        hold('6', 3, 12);
        // A walk in one direction alone does not finish the lesson; the step moves only after the
        // walk to the left as well.
        assertEquals(0, Tutorial.step);
        hold('4', 3, 12);
        assertEquals(1, Tutorial.step);
        hold('2', 2, 0);
        // After 2 held frames and no rest the jump has not landed yet, so the step stays at 1; the
        // jump that lands within 40 frames moves it to 2.
        assertEquals(1, Tutorial.step);
        hold('2', 1, 40);
        assertEquals(2, Tutorial.step);
        hold('3', 1, 40);
        hold('1', 1, 40);
        // Both diagonal jumps are needed, and the second round below shows the order does not
        // matter: after '1' alone the step stays at 2 until '3' follows.
        assertEquals(3, Tutorial.step);
        Tutorial.step = 2;
        hold('1', 1, 40);
        assertEquals(2, Tutorial.step);
        hold('3', 1, 40);
        assertEquals(3, Tutorial.step);

        Tutorial.step = 4;
        hold('8', 1, 6);
        // A crouch by itself leaves step 4; the '2' that follows it moves the step to 5.
        assertEquals(4, Tutorial.step);
        hold('2', 1, 10);
        assertEquals(5, Tutorial.step);

        Tutorial.step = 6;
        GameCanvas.skillPoints = 1;
        hold('9', 1, 12);
        // With one skill point to spend, '9' moves step 6 to 7, and 20 more ticks let that action
        // finish before the next lesson.
        assertEquals(7, Tutorial.step);
        tick(20);

        Tutorial.step = 8;
        Inventory.potions.insertElementAt(new Item(0, 1, null), 0); // used up, so the list is as it was
        // attrs[0] is set 60 below attrs[1], and after '*' it is 10 below, a rise of 50; for
        // example 100 and 40 become 100 and 90.
        hero.attrs[0] = hero.attrs[1] - 60;
        hold('*', 1, 1);
        assertEquals(hero.attrs[1] - 10, hero.attrs[0]);
        assertEquals(9, Tutorial.step);
    }

    @Test
    public void hintAndHudIconShowUntilTheirAnimationsEnd() {
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        int[] box = new int[4], pixel = new int[1];
        hero.getBox(1, box);
        synchronized (game) { // the emulator's own paints would play the sprites too
            hero.hintVisible = hero.hudVisible = true;
            for (int i = 1; i < 8; i++) { // 4 frames of 2 ticks each
                hero.render(g);
                // The flags and the icon stay on through the first 7 renders because each
                // animation lasts 8.
                assertTrue("render " + i, hero.hintVisible && hero.hudVisible && Hud.iconActive);
            }
            // the hint's outline over the hero's head, the icon's at its feet
            image.getRGB(pixel, 0, 1, (hero.posX >> 8) - Camera.x, box[1] - 6 - Camera.y, 1, 1);
            assertEquals(0xFFFF80, pixel[0] & 0xFFFFFF);
            image.getRGB(pixel, 0, 1, (hero.posX >> 8) - Camera.x, (hero.posY >> 8) + 6 - Camera.y, 1, 1);
            assertEquals(0xFFFF80, pixel[0] & 0xFFFFFF);
            // The 8th render ends both animations, but the HUD icon flag clears only after the
            // next tick and render.
            hero.render(g);
            assertFalse(hero.hintVisible || hero.hudVisible);
            tick(1);
            hero.render(g);
            assertFalse(Hud.iconActive);
        }
    }

    @Test
    public void applySettingChangesTheOptionsItNames() {
        // These saved options and text are written back in the finally block, so other tests see
        // the settings they had before.
        boolean[] saved = {Options.music, Options.flag12, Options.flag13, Options.flag14};
        int savedIndex = GameText.currentIndex;
        String savedText = GameText.currentText;
        final int[] vibrated = {0};
        final Device device = DeviceFactory.getDevice();
        try {
            Options.reset();
            BattleScene.applySetting(9);
            assertFalse(Options.music);
            assertEquals(GameText.musicOptions[1], GameText.currentText);
            BattleScene.applySetting(12);
            BattleScene.applySetting(13);
            BattleScene.applySetting(14);
            assertTrue(Options.flag12 && Options.flag13 && Options.flag14);
            BattleScene.applySetting(13);
            assertTrue(Options.flag12 && !Options.flag13 && Options.flag14);
            // None of these ids changes an option, so the state after id 13 stays as it was.
            for (int id : new int[] {-1, 0, 7, 10, 11, 16}) BattleScene.applySetting(id);
            assertTrue(!Options.music && Options.flag12 && !Options.flag13 && Options.flag14);
            BattleScene.applySetting(15);
            // Id 15 turns music back on, clears all three flags and sets the text to the first
            // music option.
            assertTrue(Options.music && !Options.flag12 && !Options.flag13 && !Options.flag14);
            assertEquals(GameText.musicOptions[0], GameText.currentText);
            DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                    new Class[] {Device.class}, (proxy, method, args) -> {
                        if (method.getName().equals("vibrate")) vibrated[0] = (Integer) args[0];
                        return method.invoke(device, args);
                    }));
            BattleScene.applySetting(8);
        } finally {
            DeviceFactory.setDevice(device);
            Options.music = saved[0];
            Options.flag12 = saved[1];
            Options.flag13 = saved[2];
            Options.flag14 = saved[3];
            GameText.currentIndex = savedIndex;
            GameText.currentText = savedText;
        }
        // The check comes after the finally block, so the real device is already back in place
        // when it runs, whether or not it passes.
        assertEquals(150, vibrated[0]);
    }

    @Test
    public void onActionGivesTwelveTicksOfInvincibilityUnlessTheHeroIsDead() {
        // onAction accepts the action, stores it and starts 12 ticks of invincibility.
        assertTrue(hero.onAction(52));
        assertEquals(52, hero.action);
        assertEquals(12, hero.invincibleTicks);
        hero.setState(4);
        hero.invincibleTicks = 0;
        // In state 4 the call returns false and leaves both the action and the invincibility
        // counter unchanged.
        assertFalse(hero.onAction(53));
        assertEquals(52, hero.action);
        assertEquals(0, hero.invincibleTicks);
    }

    @Test
    public void exitPutsTheHeroBackStandingWithFreshSprites() {
        hold('4', 4, 0); // walking, facing left
        hero.velY = 512;
        hero.invincibleTicks = 5;
        hero.standingOn = platform();
        hero.hintSprite = hero.hudSprite = new Animation(Resources.animData[2], 0, 0);
        Animation[] old = {BattleScene.sprites[0], BattleScene.sprites[1]};
        // Before the call the hero is walking left, moving, invincible, riding and showing
        // sprites, so each assertion below checks that exit cleared one of these.
        hero.exit();
        assertEquals(0, hero.state);
        assertEquals(0, hero.action);
        // exit turns the hero back to face right, away from the left-facing walk it had before.
        assertEquals(1, hero.getFacing());
        assertTrue(hero.velX == 0 && hero.velY == 0 && hero.invincibleTicks == 0);
        assertNull(hero.standingOn);
        assertNull(hero.hintSprite);
        assertNull(hero.hudSprite);
        // Both BattleScene sprites are replaced by new objects, not reset in place.
        assertTrue(BattleScene.sprites[0] != old[0] && BattleScene.sprites[1] != old[1]);
        assertNotNull(BattleScene.sprites[0]);
        tick(1);
        // After a frame with the fresh state the hero is neither killed nor moved out of standing.
        assertFalse(hero.killed);
        assertEquals(0, hero.state);
    }
}
