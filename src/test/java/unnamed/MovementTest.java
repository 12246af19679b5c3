package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MovementTest extends GameTest {
    @Test
    public void opensStandingOnTheStage() {
        assertEquals(4, GameCanvas.gameState);
        assertTrue(hero.onGround);
        assertEquals(0, hero.state);
        assertEquals(143, hero.posY >> 8);
    }
}
