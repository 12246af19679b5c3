/*
 * Drives fights through key presses and ticks on a fresh stage and checks states, actions, hit
 * points, points and spawned actors. setUpTheFight snapshots the hero's attrs, props and the
 * tutorial step, then picks the enemy and turns off dodging, status and stun so hits are exact.
 * restoreTheHero writes the snapshots, weapon choice and bonus back. Assertions count ticks, so
 * changing action lengths or hit frames shifts them.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Fights on the stage's floor (row 37) by the first enemy, at column 38; the crate is at column 32. */
public class CombatTest extends GameTest {
    /**
     * The ASCII codes of '2', '5', '6', '7', '8', '9' and '#'.
     */
    static final int KEY_2 = 50, KEY_5 = 53, KEY_6 = 54, KEY_7 = 55, KEY_8 = 56, KEY_9 = 57, KEY_POUND = 35;
    /**
     * The tip the skill key must show with no skill point, compared exactly.
     */
    static final String NO_SKILL_POINTS = "\u63d0\u793a\u6280\u80fd\u70b9\u6570\u4e0d\u8db3\uff01";
    int[] attrs;
    short[] props;
    int step;
    Actor enemy;

    @Before
    public void setUpTheFight() {
        // Copies are needed because tests change these arrays in place and the After method copies
        // back into the same arrays.
        attrs = hero.attrs.clone();
        props = hero.props.clone();
        step = Tutorial.step;
        // The stage holds two enemies; the one with the smallest posX is the one the fights are
        // placed by.
        for (int i = GameCanvas.firstActor; i != -1; i = GameCanvas.nextActor[i]) {
            Actor a = GameCanvas.actors[i];
            if (a.kindId == 1 && (enemy == null || a.posX < enemy.posX)) enemy = a;
        }
        enemy.props[7] = 0; // it never dodges unless a test says so
        hero.attrs[7] = hero.attrs[8] = 0; // nor do hits bring status or stun
    }

    @After
    public void restoreTheHero() {
        System.arraycopy(attrs, 0, hero.attrs, 0, attrs.length);
        System.arraycopy(props, 0, hero.props, 0, props.length);
        Tutorial.step = step;
        // Weapon tests change the weapon type, the equipped flags and bonus; this puts the first
        // weapon back, with bonus taken from its stats.
        BattleScene.weaponType = 0;
        Inventory.weapons[0].equipped = true;
        Inventory.weapons[1].equipped = false;
        System.arraycopy(Inventory.weapons[0].stats, 0, Inventory.bonus, 0, Inventory.bonus.length);
        GameCanvas.flash(0);
    }

    static int count(int kindId) {
        int n = 0;
        for (int i = GameCanvas.firstActor; i != -1; i = GameCanvas.nextActor[i]) {
            if (GameCanvas.actors[i].kindId == kindId) n++;
        }
        return n;
    }

    /** The hero steps onto the enemy on the frame its strike is due. */
    void strike() {
        // Standing on the enemy's x puts the hero in reach. Each test then sees exactly one enemy
        // hit from the one tick.
        hero.posX = enemy.posX;
        enemy.stateTicks = 20;
        tick(1);
    }

    /** The screen painted now, 240 pixels a row. */
    static int[] screen() {
        // Uses a fresh image each call, so the pixels come from this paint alone. getRGB fills row
        // by row, so pixel (x, y) is rgb[y * 240 + x].
        Image screen = Image.createImage(240, 320);
        game.paint(screen.getGraphics());
        int[] rgb = new int[240 * 320];
        screen.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    /** Light pixels in the band over the hero's head where a tip is written. */
    static int tipPixels() {
        int[] rgb = screen();
        // Screen position of the hero's feet, raised 48 px. The band is the 20 rows above that and
        // 80 px to each side, clipped to the screen. Example: feet at (120, 200) scan rows 132 to
        // 151 and columns 40 to 199.
        int x = (hero.posX >> 8) - Camera.x, y = (hero.posY >> 8) - Camera.y - 48, n = 0;
        for (int j = Math.max(0, y - 20); j < y; j++) {
            for (int i = Math.max(0, x - 80); i < Math.min(240, x + 80); i++) {
                // A pixel counts when its red channel is over 128.
                if ((rgb[j * 240 + i] >> 16 & 255) > 128) n++;
            }
        }
        return n;
    }

    @Test
    public void attacksOnTheGroundWhileHeldInTheAirAndCrouched() {
        // Holding 5 keeps the ground attack going. After one tick the hero is in state 3 with
        // action 18, and ten ticks in it is on an early frame again. Eight ticks after release it
        // stands in state 0.
        game.keyPressed(KEY_5);
        tick(1);
        assertEquals(3, hero.state);
        assertEquals(18, hero.action);
        tick(9);
        assertEquals("held, the attack starts over", 3, hero.state);
        assertTrue(hero.sprite.frame < 2);
        game.keyReleased(KEY_5);
        tick(8);
        assertEquals(0, hero.state);

        // 2 leaves the ground; two ticks later 5 gives the air attack, action 34. The loop waits
        // up to 60 ticks for the landing.
        tap(KEY_2);
        tick(2);
        tap(KEY_5);
        assertEquals(34, hero.action);
        for (int i = 0; i < 60 && hero.state != 0; i++) tick(1);

        // 8 crouches into state 9. The crouched attack is column 5 of that state's ActionTable
        // row, and eight ticks later the hero is back on column 0.
        tap(KEY_8);
        tick(4);
        tap(KEY_5);
        assertEquals(9, hero.state);
        assertEquals(ActionTable.ACTIONS[9][5], hero.action);
        tick(8);
        assertEquals(ActionTable.ACTIONS[9][0], hero.action);
    }

    @Test
    public void aHeldStrikeHurtsThenDefeatsAnEnemyForExperience() {
        // Two columns left of the enemy. Experience is zeroed so the defeat's gain is the whole
        // value.
        place(36, 37);
        hero.attrs[35] = 0;
        game.keyPressed(KEY_5);
        // By the fifth tick the strike has landed, giving one hit effect (kind 2) and one skill
        // point.
        tick(5);
        assertEquals("the hurt effect", 1, count(2));
        assertEquals("a hit that lands earns a skill point", 1, GameCanvas.skillPoints);
        // The damage shows a tick after the effect: the enemy's starting 60 hit points less
        // CombatCalc.damage.
        tick(1);
        assertEquals(60 - CombatCalc.damage, enemy.props[0]);
        // Held, the attack keeps striking for up to 40 ticks until the enemy dies. One of the two
        // enemies is left, and the hero gains its 20 experience.
        for (int i = 0; i < 40 && !enemy.killed; i++) tick(1);
        game.keyReleased(KEY_5);
        assertEquals(1, count(1));
        assertEquals(20, hero.attrs[35]);
    }

    @Test
    public void theShooterFiresShotsThatFlyAndHit() {
        // Five columns from the enemy. 7 changes to the second weapon, type 2, which fires instead
        // of swinging.
        place(33, 37);
        tap(KEY_7);
        assertEquals(2, BattleScene.weaponType);
        tap(KEY_5);
        tick(4);
        assertEquals(1, count(5));
        // fly takes the shot's damage straight from hit points. With dodging off, the enemy loses
        // exactly the hero's attack, attrs[4].
        for (int i = 0; i < 20 && count(5) > 0; i++) tick(1);
        assertEquals(60 - hero.attrs[4], enemy.props[0]);
    }

    @Test
    public void aStruckCrateBreaks() {
        // Two columns left of the crate. The strike leaves one hit effect, and eight ticks later
        // there is no crate (kind 3).
        place(30, 37);
        tap(KEY_5);
        tick(5);
        assertEquals(1, count(2));
        tick(8);
        assertEquals(0, count(3));
    }

    @Test
    public void statusAndStunLandOnlyOnATargetThatDidNotDodge() {
        place(36, 37);
        // Status and stun at 100 make both land on this hit.
        hero.attrs[7] = hero.attrs[8] = 100;
        tap(KEY_5);
        tick(4);
        // Status damage lands first and is the only loss so far: a quarter of the hit's damage,
        // along with 8 stun. Example: damage 20 gives status 5, leaving 55 hit points.
        int status = CombatCalc.statusValue, x = enemy.posX;
        assertEquals(CombatCalc.damage / 4, status);
        assertEquals(60 - status, enemy.props[0]);
        assertEquals(8, enemy.stunValue);
        // While stunned the enemy neither moves nor takes the main damage, which arrives on the
        // ninth tick.
        tick(8);
        assertEquals("stunned, it stands and takes the hit later", x, enemy.posX);
        assertEquals(60 - status, enemy.props[0]);
        tick(1);
        assertEquals(60 - status - CombatCalc.damage, enemy.props[0]);

        int hp = enemy.props[0];
        // A dodged target gets no stun and no damage from the next strike. The six ticks let the
        // first attack end before 5 is tapped again.
        enemy.dodged = true;
        tick(6);
        tap(KEY_5);
        tick(4);
        assertEquals(0, enemy.stunValue);
        tick(1);
        assertEquals(hp, enemy.props[0]);
    }

    @Test
    public void aDoubleTapForwardStepsBackUnhurt() {
        place(36, 37);
        // The first 6 and a tick start a step forward. The second tap, as a double tap, gives the
        // back step: state 23, action 64, moving left.
        tap(KEY_6);
        tick(1);
        int x = hero.posX, hp = hero.attrs[0];
        tap(KEY_6);
        assertEquals(23, hero.state);
        assertEquals(64, hero.action);
        assertTrue(hero.posX < x);
        // An enemy strike during the back step costs nothing, and three ticks later the hero
        // stands.
        strike();
        assertEquals(hp, hero.attrs[0]);
        tick(3);
        assertEquals(0, hero.state);
    }

    @Test
    public void theSkillSpendsAPointEarnedByAHitAndStrikes() {
        place(36, 37);
        // A landed hit earns the one skill point the skill key needs.
        tap(KEY_5);
        tick(8);
        assertEquals(1, GameCanvas.skillPoints);
        int hp = enemy.props[0];
        // 9 spends the point at once for state 21, action 63, adding one awakening point. Eight
        // ticks on it continues as state 13, action 19. That hurts the enemy within five ticks and
        // ends three ticks later.
        tap(KEY_9);
        assertEquals(21, hero.state);
        assertEquals(63, hero.action);
        assertEquals("spent", 0, GameCanvas.skillPoints);
        assertEquals(1, GameCanvas.awakenPoints);
        tick(8);
        assertEquals(13, hero.state);
        assertEquals(19, hero.action);
        tick(5);
        assertTrue(enemy.props[0] < hp);
        tick(3);
        assertEquals(0, hero.state);
    }

    @Test
    public void awakeningNeedsFullPointsThenStrikes() {
        place(36, 37);
        // Two points are below the hero's awakening maximum of 3, so # only shows a tip. At 3 it
        // starts state 22, action 59, and uses all the points.
        GameCanvas.awakenPoints = 2;
        tap(KEY_POUND);
        assertEquals(0, hero.state);
        assertEquals("\u63d0\u793a\u89c9\u9192\u672a\u5f00\u542f\uff01", hero.tipText);
        GameCanvas.awakenPoints = 3;
        tap(KEY_POUND);
        assertEquals(22, hero.state);
        assertEquals(59, hero.action);
        assertEquals(0, GameCanvas.awakenPoints);
        tick(3);
        assertTrue(enemy.props[0] < 60);
        tick(9);
        assertEquals(0, hero.state);
    }

    @Test
    public void aHitRecoilsInTheAirIsGuardedCrouchedAndKnocksBackOnTheGround() {
        place(36, 37);
        // Each enemy hit costs its attack, props[4], less the hero's defence, attrs[5]. Example:
        // 12 attack against 2 defence costs 10.
        int hp = hero.attrs[0], hurt = enemy.props[4] - hero.attrs[5];
        // A hit in the air gives state 6 with column 9 of its action row. The loop waits up to 60
        // ticks for the landing.
        tap(KEY_2);
        tick(1);
        strike();
        assertEquals(6, hero.state);
        assertEquals(ActionTable.ACTIONS[6][9], hero.action);
        assertEquals(hp -= hurt, hero.attrs[0]);
        for (int i = 0; i < 60 && hero.state != 0; i++) tick(1);

        // Crouched, a hit gives column 4 of state 9's row and still costs the full amount. After
        // six ticks, 2 stands the hero up.
        tap(KEY_8);
        tick(4);
        strike();
        assertEquals(9, hero.state);
        assertEquals(ActionTable.ACTIONS[9][4], hero.action);
        assertEquals(hp -= hurt, hero.attrs[0]);
        tick(6);
        tap(KEY_2);
        for (int i = 0; i < 20 && hero.state != 0; i++) tick(1);

        // On the ground a hit gives state 5, and two ticks later the hero has moved left. A strike
        // meanwhile costs nothing.
        strike();
        assertEquals(5, hero.state);
        assertEquals(hp -= hurt, hero.attrs[0]);
        int x = hero.posX;
        tick(2);
        assertTrue("knocked back", hero.posX < x);
        strike();
        assertEquals("invincible meanwhile", hp, hero.attrs[0]);
    }

    @Test
    public void deathAtNoHitPointsStartsTheStageOver() {
        place(36, 37);
        // With one hit point the next enemy hit kills. State 4 lasts six ticks, then the stage
        // restarts: the hero is back at its start (bottom pixel 143, row 8) with full hit points,
        // and there are two enemies again.
        hero.attrs[0] = 1;
        strike();
        assertEquals(4, hero.state);
        assertEquals(ActionTable.ACTIONS[4][0], hero.action);
        tick(5);
        assertEquals("the death action plays", 4, hero.state);
        tick(1);
        assertEquals(0, hero.state);
        assertEquals(143, hero.posY >> 8);
        assertEquals(hero.attrs[1], hero.attrs[0]);
        assertEquals(2, count(1));

        // Setting killed directly also enters state 4, this time with action 57.
        hero.killed = true;
        tick(1);
        assertEquals(4, hero.state);
        assertEquals(57, hero.action);
    }

    @Test
    public void experienceFromADefeatRaisesTheLevel() {
        place(36, 37);
        // need is level * heroData[0][6]. Starting 20 short, the enemy's 20 experience reaches it
        // exactly. Example: level 1 needs 50, so experience starts at 30 and reaches 50.
        int level = hero.props[19], maxHp = hero.attrs[1], need = level * Tables.heroData[0][6];
        hero.attrs[35] = need - enemy.props[2];
        // Swapping the weapon there and back refreshes the stats without losing experience.
        tap(KEY_7);
        tap(KEY_7);
        assertEquals("a stats refresh keeps the experience", need - enemy.props[2], hero.attrs[35]);
        hero.attrs[7] = hero.attrs[8] = 0; // the refresh brought the weapon's status and stun back
        // With low hit points against a one-point enemy, one strike kills it. The level rises,
        // experience goes to 0, and maximum hit points grow by heroData[0][1] and refill. The
        // screen flashes white.
        hero.attrs[0] = 10;
        enemy.props[0] = 1;
        tap(KEY_5);
        tick(5);
        assertTrue(enemy.killed);
        assertEquals(level + 1, hero.props[19]);
        assertEquals(0, hero.attrs[35]);
        assertEquals(maxHp + Tables.heroData[0][1], hero.attrs[1]);
        assertEquals(hero.attrs[1], hero.attrs[0]);
        assertEquals("the flash", 0xFFFFFF, screen()[150 * 240 + 150] & 0xFFFFFF);
    }

    @Test
    public void withoutPointsTheSkillKeyShowsATipForAWhile() {
        // With no skill point, 9 only shows the tip. It is still drawn 31 ticks after the tap and
        // gone by 41.
        tap(KEY_9);
        assertEquals(0, hero.state);
        assertEquals(NO_SKILL_POINTS, hero.tipText);
        assertTrue(tipPixels() > 0);
        tick(30);
        assertTrue(tipPixels() > 0);
        tick(10);
        assertEquals(0, tipPixels());
    }

    @Test
    public void onlyWeaponKindsTwoAndThreeShoot() {
        // Types 1, 4 and 3 start actions 20, 26 and 24, and only type 3 puts a shot out. Type 3
        // comes last, so no shot from an earlier pass is counted.
        int[] kinds = {1, 4, 3};
        for (int i = 0; i < kinds.length; i++) {
            BattleScene.weaponType = kinds[i];
            tap(KEY_5);
            assertEquals(18 + 2 * kinds[i], hero.action);
            tick(4);
            assertEquals("kind " + kinds[i], kinds[i] == 3 ? 1 : 0, count(5));
            tick(4);
        }
    }

    @Test
    public void skillPointsComeFromLandedHitsAndAwakeningPointsStopAtTheirMaximum() {
        // A swing that hits nothing earns no skill point.
        tap(KEY_5);
        tick(8);
        assertEquals("a swing at nothing", 0, GameCanvas.skillPoints);
        // At the maximum of 3 awakening points the skill still starts, and the count stays at 3.
        GameCanvas.skillPoints = 1;
        GameCanvas.awakenPoints = 3;
        tap(KEY_9);
        assertEquals(21, hero.state);
        assertEquals(3, GameCanvas.awakenPoints);
    }
}
