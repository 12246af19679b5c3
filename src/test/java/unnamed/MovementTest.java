/*
 * Exercises the hero's ground and air movement by feeding key events to the shared game, advancing
 * it with tick, tap and place from GameTest, and then checking the hero's state number, its action
 * against ActionTable.ACTIONS, and its fixed-point position. Every test starts from the stage that
 * GameTest prepares, so the hero begins standing on the ground in state 0. jumpApex is the common
 * wait that runs a jump to its end, and several tests reuse it. The last two tests check Actor
 * flag bits and WorldMap's visited record.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MovementTest extends GameTest {
    /**
     * These equal the character codes of the digits '1' to '8' that they are named after, so they
     * can be passed to keyPressed directly.
     */
    static final int KEY_1 = 49, KEY_2 = 50, KEY_3 = 51, KEY_4 = 52, KEY_6 = 54, KEY_8 = 56;

    @Test
    public void opensStandingOnTheStageAndDrawn() {
        assertEquals(4, GameCanvas.gameState);
        assertTrue(hero.onGround);
        assertEquals(0, hero.state);
        // Positions carry 8 fraction bits, so shifting right by 8 gives pixels; the hero starts
        // with its feet on row 143.
        assertEquals(143, hero.posY >> 8);
        Image screen = Image.createImage(240, 320);
        game.paint(screen.getGraphics());
        int[] pixel = new int[1];
        // The point sampled is 10 px above the hero's position, moved into screen space by
        // subtracting the camera; the mask drops the alpha byte before the colour compare.
        screen.getRGB(pixel, 0, 1, (hero.posX >> 8) - Camera.x, (hero.posY >> 8) - Camera.y - 10, 1, 1);
        assertEquals(0x3060FF, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void walksTurnsAndStops() {
        int x = hero.posX;
        game.keyPressed(KEY_6);
        tick(12);
        assertEquals(2, hero.state);
        assertTrue(hero.posX > x);
        game.keyReleased(KEY_6);
        tick(1);
        // One frame after the key is released, the walk switches to the second action of state 2,
        // and the 8 further frames are enough to reach state 0.
        assertEquals(ActionTable.ACTIONS[2][1], hero.action);
        tick(8);
        assertEquals(0, hero.state);

        x = hero.posX;
        game.keyPressed(KEY_4);
        tick(6);
        game.keyReleased(KEY_4);
        assertEquals(-1, hero.getFacing());
        assertTrue(hero.posX < x);
    }

    /** Ticks until the hero stands again; returns the highest point reached, in pixels. */
    static int jumpApex() {
        int apex = hero.posY;
        // The i > 0 guard lets the wait go on past the first frame even if the hero still counts
        // as standing on the ground then; the 80-tick cap ends the loop if the hero never settles.
        for (int i = 0; i < 80 && !(i > 0 && hero.state == 0 && hero.onGround); i++) {
            tick(1);
            apex = Math.min(apex, hero.posY);
        }
        return apex >> 8;
    }

    @Test
    public void jumpsHigherWhileHeldForABoundedTime() {
        place(35, 37);
        tap(KEY_2);
        int tapped = jumpApex();
        game.keyPressed(KEY_2);
        // The key stays down for the whole wait, so this apex measures a held jump; a higher apex
        // is a smaller row number.
        int held = jumpApex();
        game.keyReleased(KEY_2);
        assertTrue(held < tapped);
        // A hold must still stay within 128 px of the landing row 607, so the extra rise is
        // bounded.
        assertTrue("the hold stops rising", held > 607 - 128);
        assertEquals(0, hero.state);
        assertEquals(607, hero.posY >> 8);
    }

    @Test
    public void secondJumpAndMoveKeysInTheAir() {
        tap(KEY_2);
        tick(8);
        assertEquals(6, hero.state);
        tap(KEY_2);
        assertEquals(ActionTable.ACTIONS[6][6], hero.action);
        assertTrue(hero.velY < 0);
        game.keyPressed(KEY_4);
        tick(2);
        game.keyReleased(KEY_4);
        assertEquals(-1, hero.getFacing());
        // -2048 in fixed point is -8 after the shift, a full leftward speed set within two frames
        // of the press.
        assertEquals(-2048, hero.velX);
        jumpApex();
        assertEquals(0, hero.state);
    }

    @Test
    public void diagonalJumpsForwardAndBack() {
        int x = hero.posX;
        tap(KEY_3);
        assertEquals(ActionTable.ACTIONS[6][3], hero.action);
        jumpApex();
        assertTrue(hero.posX > x);
        x = hero.posX;
        tap(KEY_1);
        assertEquals(ActionTable.ACTIONS[6][3], hero.action);
        assertEquals(-1, hero.getFacing());
        jumpApex();
        assertTrue(hero.posX < x);
    }

    @Test
    public void walkingOffTheLedgeFallsAndLandsHard() {
        place(19, 8);
        game.keyPressed(KEY_6);
        tick(6);
        game.keyReleased(KEY_6);
        assertEquals(6, hero.state);
        assertEquals(ActionTable.ACTIONS[6][2], hero.action);
        // Up to 60 single ticks run while the hero is still in state 6, so the landing state is
        // checked on the first frame that leaves the fall.
        for (int i = 0; i < 60 && hero.state == 6; i++) tick(1);
        assertEquals(10, hero.state);
        assertEquals(ActionTable.ACTIONS[10][1], hero.action);
        assertTrue(hero.onGround);
        tick(8);
        assertEquals(0, hero.state);
    }

    @Test
    public void aFastLandingTellsTheDropFromTheTakeOff() {
        place(35, 37);
        tap(KEY_2);
        tick(4);
        assertEquals(6, hero.state);
        // A forced downward speed of 12000, about 46 px per unit in fixed point, makes the landing
        // pick action 0 of state 10 rather than action 1, which the ledge walk gets.
        hero.velY = 12000;
        tick(3);
        assertEquals(10, hero.state);
        assertEquals(ActionTable.ACTIONS[10][0], hero.action);
    }

    @Test
    public void crouchWalksAndStaysDownUnderTheCeiling() {
        place(41, 37);
        tap(KEY_8);
        tick(6);
        assertEquals(ActionTable.ACTIONS[9][0], hero.action);
        int x = hero.posX;
        for (int i = 0; i < 3; i++) {
            tap(KEY_6);
            tick(8);
        }
        // 44 * 16 + 7 = 711, so three crouched steps must carry the hero past pixel 711.
        assertTrue(hero.posX >> 8 > 44 * 16 + 7);
        assertTrue(hero.posX > x);
        tap(KEY_2);
        tick(2);
        // Under the ceiling, pressing '2' gives state 19 and keeps the crouch action instead of
        // starting a jump.
        assertEquals(19, hero.state);
        assertEquals(ActionTable.ACTIONS[9][0], hero.action);

        tap(KEY_4);
        assertEquals(-1, hero.getFacing());
        assertEquals(ActionTable.ACTIONS[9][3], hero.action);
        tick(8);
        tap(KEY_4);
        tick(8);
        tap(KEY_4);
        tick(8);
        tap(KEY_2);
        // Once the hero is clear of the ceiling, '2' switches to action 1 of state 9, and 6 frames
        // later the hero stands.
        assertEquals(ActionTable.ACTIONS[9][1], hero.action);
        tick(6);
        assertEquals(0, hero.state);
    }

    @Test
    public void dropsThroughAPlatformTile() {
        place(26, 33);
        assertTrue(hero.onGround);
        tap(KEY_8);
        tick(6);
        // The second '8' while crouched on the platform tile starts the fall, and 30 ticks bring
        // the hero to rest on row 607 below.
        tap(KEY_8);
        assertEquals(6, hero.state);
        tick(30);
        assertEquals(607, hero.posY >> 8);
    }

    @Test
    public void eachFlagSetsAndClearsAlone() {
        int[] flags = {-2147483647, -2147483640, 1073807360, 1074790400, 1077936128, 1082130432,
            1090519040, 1107296256};
        Actor actor = new Actor();
        for (int i = 0; i < flags.length; i++) {
            actor.setFlag(flags[i]);
            // After flags 0..i are set, exactly those read as set, so no flag's bits overlap
            // another's; the clearing loop checks the reverse.
            for (int j = 0; j < flags.length; j++) assertEquals(j <= i, actor.hasFlag(flags[j]));
        }
        for (int i = 0; i < flags.length; i++) {
            actor.clearFlag(flags[i]);
            for (int j = 0; j < flags.length; j++) assertEquals(j > i, actor.hasFlag(flags[j]));
        }
    }

    @Test
    public void recordsTheWorldCellInPlay() {
        place(40, 37);
        assertTrue(WorldMap.visited.containsKey("2,1"));
    }
}
