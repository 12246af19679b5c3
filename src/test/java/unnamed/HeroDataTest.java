/*
 * Checks the hero's data handling: weapon swap, potions and hero switch by key, then direct calls
 * for equipment, refresh and reset, sprites, switching, item amounts, coins and the story flag.
 * The field initializers snapshot shared static state. newGame starts every test from a fixed new
 * game. restore writes the snapshots back and starts a new game again, so later tests find the
 * earlier state.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The hero's data jobs: weapon swap (7), potion (*), hero switch (0) and the public calls. */
public class HeroDataTest extends GameTest {
    /**
     * JUnit 4 makes a new instance per test, so these copies are taken just before each test's
     * Before method.
     */
    private final int[] savedBonus = Inventory.bonus.clone();
    private final Vector savedPotions = (Vector) Inventory.potions.clone(), savedItems = (Vector) Inventory.items.clone();
    private final boolean savedFirstWeapon = Inventory.weapons[0].equipped;
    private final int savedWeaponType = BattleScene.weaponType;
    private final short savedSpareWeapon = SpareHero.weaponId, savedFlag = Progress.storyFlags[15];
    private final Equipment[] savedSpareSlots = SpareHero.slots;
    private final byte savedUnlocked = Progress.unlocked[22];

    /** Starts from a new game: the first weapon in hand, the spare hero with weapon 102. */
    @Before
    public void newGame() {
        Inventory.weapons[0].equipped = true;
        Inventory.weapons[1].equipped = false;
        System.arraycopy(Inventory.weapons[0].stats, 0, Inventory.bonus, 0, 14);
        BattleScene.weaponType = 0;
        SpareHero.weaponId = 102;
        SpareHero.slots = new Equipment[2];
        Progress.unlocked[22] = 0;
        // The hero is read after newGame, so the field refers to the hero it leaves in play.
        game.newGame();
        hero = GameCanvas.hero;
        tick(2);
    }

    /** Puts back the shared state (the potions used here are the tests' own items). */
    @After
    public void restore() {
        System.arraycopy(savedBonus, 0, Inventory.bonus, 0, 14);
        // Contents are replaced rather than the Vector objects, so every holder of these lists
        // sees the restored items.
        Inventory.potions.removeAllElements();
        Inventory.potions.addAll(savedPotions);
        Inventory.items.removeAllElements();
        Inventory.items.addAll(savedItems);
        Inventory.weapons[0].equipped = savedFirstWeapon;
        // Exactly one of the two weapons ends up equipped.
        Inventory.weapons[1].equipped = !savedFirstWeapon;
        BattleScene.weaponType = savedWeaponType;
        SpareHero.weaponId = savedSpareWeapon;
        SpareHero.slots = savedSpareSlots;
        Progress.unlocked[22] = savedUnlocked;
        Progress.storyFlags[15] = savedFlag;
        game.newGame();
    }

    private static void setPotions(Item... potions) {
        Inventory.potions.removeAllElements();
        for (int i = 0; i < potions.length; i++) Inventory.potions.addElement(potions[i]);
    }

    @Test
    public void sevenSwapsTheWeaponAndBack() {
        // 7 equips the second weapon and bonus becomes its stats. Attack moves from the first
        // weapon's 6 to its 4, so 30 becomes 28. The weapon type becomes 2 and a tip shows; a
        // second 7 undoes it all.
        int attack = hero.attrs[4];
        tap(55);
        assertTrue(Inventory.weapons[1].equipped);
        assertArrayEquals(Inventory.weapons[1].stats, Inventory.bonus);
        assertEquals(attack - 6 + 4, hero.attrs[4]);
        assertEquals(2, BattleScene.weaponType);
        assertEquals("\u63D0\u793A\u88C5\u5907\u6253\u7C7B\u6B66\u5668\uFF01", hero.tipText);
        assertTrue(hero.tipTicks > 0);
        tap(55);
        assertTrue(Inventory.weapons[0].equipped);
        assertArrayEquals(Inventory.weapons[0].stats, Inventory.bonus);
        assertEquals(attack, hero.attrs[4]);
        assertEquals(0, BattleScene.weaponType);
        assertEquals("\u63D0\u793A\u88C5\u5907\u65A9\u7C7B\u6B66\u5668\uFF01", hero.tipText);
    }

    @Test
    public void sevenIsRefusedDuringTheSkillAndTheAwakening() {
        for (int skill = 0; skill < 2; skill++) {
            // Forty ticks let the previous action and tip run out. A skill point and the maximum
            // awakening points, read through getProperty(16403), start the skill (9, state 21) or
            // the awakening (#, state 22). During either, 7 leaves the first weapon on and shows
            // the refusal tip.
            tick(40);
            GameCanvas.skillPoints = 1;
            GameCanvas.awakenPoints = hero.getProperty(16403);
            tap(skill == 0 ? 57 : 35);
            assertEquals(21 + skill, hero.state);
            tap(55);
            assertTrue(Inventory.weapons[0].equipped);
            assertArrayEquals(Inventory.weapons[0].stats, Inventory.bonus);
            assertEquals("\u63D0\u793A\u4E0D\u53EF\u5207\u6362\u6B66\u5668\uFF01", hero.tipText);
        }
    }

    @Test
    public void starDrinksTheFirstPotion() {
        // The kind-0 potion heals potionHeal[0] = 50, so 20 becomes 70. Its count drops from 3 to
        // 2, and the second potion is untouched.
        setPotions(new Item(0, 3, null), new Item(1, 2, null));
        hero.attrs[0] = 20;
        tap(42);
        assertEquals(20 + 50, hero.attrs[0]);
        assertEquals(2, ((Item) Inventory.potions.elementAt(0)).count);
        assertEquals(2, ((Item) Inventory.potions.elementAt(1)).count);
        assertEquals("\u63D0\u793A\u4F7F\u7528\u4E86\u5C0F\u8840\u74F6", hero.tipText);
    }

    @Test
    public void starSkipsOtherKindsDropsAnEmptyOneAndStopsAtFullOrNone() {
        // other is not a potion kind and is skipped. The kind-1 potion heals 100 against a maximum
        // of 500, and at count 0 it leaves the list.
        Item other = new Item(3, 1, null), big = new Item(2, 1, null);
        setPotions(other, new Item(1, 1, null));
        hero.attrs[1] = 500;
        hero.attrs[0] = 10;
        tap(42);
        assertEquals(10 + 100, hero.attrs[0]);
        assertEquals(1, Inventory.potions.size());
        assertSame(other, Inventory.potions.elementAt(0));
        assertEquals("\u63D0\u793A\u4F7F\u7528\u4E86\u4E2D\u8840\u74F6", hero.tipText);

        // At full hit points the potion is kept and a full-health tip shows.
        setPotions(big);
        hero.attrs[0] = hero.attrs[1];
        tap(42);
        assertEquals(1, big.count);
        assertEquals("\u63D0\u793A\u751F\u547D\u503C\u5DF2\u6EE1\uFF01", hero.tipText);

        // With no potions nothing happens, not even a tip.
        setPotions();
        hero.attrs[0] = 10;
        hero.tipText = null;
        tap(42);
        assertEquals(10, hero.attrs[0]);
        assertNull(hero.tipText);
    }

    @Test
    public void zeroSwitchesHeroesAfterTheSwitchAnimation() {
        // Unlocking entry 22 allows the switch. 0 starts state 14, and the change waits for its
        // end. After 30 ticks props[37] is 1, the weapon is 102, the spare holds 101, the slot
        // arrays have traded places and attack has moved from 101's 8 to 102's 12. A second switch
        // undoes it all.
        Progress.unlocked[22] = 1;
        Equipment[] mine = hero.equipSlots, spare = SpareHero.slots;
        int attack = hero.props[4];
        tap(48);
        assertEquals(14, hero.state);
        assertEquals(ActionTable.ACTIONS[14][0], hero.action);
        assertEquals(0, hero.props[37]);
        tick(30);
        assertEquals(0, hero.state);
        assertEquals(1, hero.props[37]);
        assertEquals(102, hero.props[20]);
        assertEquals(101, SpareHero.weaponId);
        assertSame(spare, hero.equipSlots);
        assertSame(mine, SpareHero.slots);
        assertEquals(attack - 8 + 12, hero.props[4]);
        tap(48);
        tick(30);
        assertEquals(0, hero.state);
        assertEquals(0, hero.props[37]);
        assertEquals(101, hero.props[20]);
        assertEquals(102, SpareHero.weaponId);
        assertSame(mine, hero.equipSlots);
        assertEquals(attack, hero.props[4]);
    }

    @Test
    public void zeroIsLockedRefusedWithoutASpareWeaponAndAStandUpDoesNotSwitch() {
        // Locked, 0 does nothing. Unlocked with no spare weapon (-1), it is refused with a red
        // tip.
        tap(48);
        assertEquals(0, hero.state);
        Progress.unlocked[22] = 1;
        SpareHero.weaponId = -1;
        tap(48);
        assertEquals(0, hero.state);
        assertEquals("\u4E0D\u80FD\u5728\u6B64\u5207\u6362\u4E3B\u89D2", hero.tipText);
        assertEquals(0xFF4040, hero.tipColor);
        SpareHero.weaponId = 102;
        // Standing up from a crouch also passes through state 14 but ends with no switch:
        // props[37] stays 0 and the weapon stays 101.
        tap(56);
        tick(10);
        assertEquals(9, hero.state);
        tap(50);
        assertEquals(14, hero.state);
        tick(30);
        assertEquals(0, hero.state);
        assertEquals(0, hero.props[37]);
        assertEquals(101, hero.props[20]);
    }

    @Test
    public void equipAndUnequipMoveStatsSlotsAndSuit() {
        BattleScene h = GameCanvas.hero;
        // Ring 301 needs level 5, so equipping it at the new game's level fails and its slot,
        // props[22], stays -1. At level 5 it adds 20 to props[1], and taking it off removes them.
        Equipment ring = Equipment.create((short) 2, (short) 301);
        h.itemTable.put("301", ring);
        assertFalse(h.equipItemObj(ring));
        assertEquals(-1, h.props[22]);
        h.setLevel(5);
        int life = h.props[1], attack = h.props[4];
        assertTrue(h.putOnEquip(301));
        assertEquals(301, h.props[22]);
        assertEquals(life + 20, h.props[1]);
        assertTrue(h.unequipItemObj(ring));
        assertEquals(-1, h.props[22]);
        assertEquals(life, h.props[1]);

        // Equipping 102 puts it in props[20] in place of 101 and trades 8 attack for 12. It also
        // sets props[34] to 1 and clears all seven suitInfo entries. Taking it off leaves no
        // weapon and 8 less attack.
        assertEquals(5 << 8, h.suitInfo[5]);
        assertEquals(6 << 8, h.suitInfo[6]);
        assertTrue(h.equipItemObj((Equipment) h.itemTable.get("102")));
        assertEquals(102, h.props[20]);
        assertEquals(attack - 8 + 12, h.props[4]);
        assertEquals(1, h.props[34]);
        assertArrayEquals(new short[7], h.suitInfo);
        assertTrue(h.takeOffEquip(102));
        assertEquals(-1, h.props[20]);
        assertEquals(attack - 8, h.props[4]);
        // A null item and an unknown id are both refused.
        assertFalse(h.unequipItemObj(null));
        assertFalse(h.takeOffEquip(999));
    }

    @Test
    public void refreshKeepsHitPointsAndResetGivesTheStartingHero() {
        BattleScene h = GameCanvas.hero;
        // refreshStats keeps current hit points and experience and rebuilds attrs as props plus
        // bonus. A props[6] of 120 comes out as 100.
        h.attrs[0] = 33;
        h.attrs[35] = 7;
        h.props[4] += 5;
        h.props[6] = 120;
        h.refreshStats();
        assertEquals(33, h.attrs[0]);
        assertEquals(7, h.attrs[35]);
        assertEquals(h.props[4] + Inventory.bonus[4], h.attrs[4]);
        assertEquals(h.props[7] + Inventory.bonus[7], h.attrs[7]);
        assertEquals(100, h.attrs[6]);
        // resetStats gives heroData's starting hero: level 1, pieces 101 and 201, no weapon slot,
        // 100 hit points, no experience and no items.
        h.resetStats();
        assertEquals(1, h.props[19]);
        assertEquals(101, h.equipSlots[0].getId());
        assertEquals(201, h.equipSlots[1].getId());
        assertEquals(-1, h.props[20]);
        assertEquals(Tables.heroData[0][1], h.attrs[0]);
        assertEquals(0, h.attrs[35]);
        assertTrue(h.itemTable.isEmpty());
    }

    @Test
    public void spritesRotateWithASnapshotAndSuitSlotsPackTwoValues() {
        BattleScene h = GameCanvas.hero;
        // initSprites makes two separate animations, the front one on the hero's animData entry.
        // swapSprites exchanges them, and the old front keeps its frame and mode. Frame 2 of
        // action 20 is a hit frame.
        h.initSprites();
        Animation front = BattleScene.sprites[0], back = BattleScene.sprites[1];
        assertNotSame(front, back);
        assertSame(Resources.animData[h.spriteId], front.data);
        h.setAction(20);
        h.sprite.frame = 2;
        h.sprite.mode = 1;
        h.swapSprites();
        assertSame(back, BattleScene.sprites[0]);
        assertSame(front, BattleScene.sprites[1]);
        assertEquals(2, front.frame);
        assertEquals(1, front.mode);
        assertTrue(front.isHitFrame());

        // setSuitSlot creates suitInfo when it is null and puts the second argument in the high
        // byte. With spriteId -1 it creates nothing.
        h.suitInfo = null;
        h.setSuitSlot(2, 4, 300);
        assertEquals((4 << 8) | 44, h.suitInfo[2]);
        h.suitInfo = null;
        h.spriteId = -1;
        h.setSuitSlot(2, 3, 300);
        assertNull(h.suitInfo);
    }

    @Test
    public void switchWeaponAmountsCoinsAndTheStoryFlag() {
        BattleScene h = GameCanvas.hero;
        int attack = h.props[4];
        // switchHero(1, false) switches at once, with no animation. A second call with 1 changes
        // nothing more.
        h.switchHero(1, false);
        assertEquals(0, h.state);
        assertEquals(1, h.props[37]);
        assertEquals(102, h.props[20]);
        h.switchHero(1, false);
        assertEquals(102, h.props[20]);
        assertEquals(attack - 8 + 12, h.props[4]);
        assertEquals(7 << 8, h.suitInfo[4]);

        // Two kind-0 potions of 3 and 5 and one kind-7 item of 4 give the amounts these pairs must
        // return.
        setPotions(new Item(0, 3, null), new Item(0, 5, null));
        Inventory.items.addElement(new Item(7, 4, null));
        assertEquals(5, h.getItemAmount(0, 1));
        assertEquals(0, h.getItemAmount(1, 1));
        assertEquals(4, h.getItemAmount(7, 0));
        assertEquals(0, h.getItemAmount(7, 2));

        int coins = h.coins;
        // Coins added through a new BattleScene land on the hero in play, h, while the new object
        // keeps 0.
        BattleScene other = new BattleScene();
        other.addCoins(5);
        assertEquals(coins + 5, h.coins);
        assertEquals(0, other.coins);

        // With skill 4097 held, flag 15 at 0 stays 0 and at 50 becomes 99. Without the skill it
        // becomes 98.
        h.skillTable.put("4097", Equipment.create((short) 1, (short) 4097));
        Progress.storyFlags[15] = 0;
        h.syncStatusFlag();
        assertEquals(0, Progress.storyFlags[15]);
        Progress.storyFlags[15] = 50;
        h.syncStatusFlag();
        assertEquals(99, Progress.storyFlags[15]);
        h.skillTable.remove("4097");
        h.syncStatusFlag();
        assertEquals(98, Progress.storyFlags[15]);
    }

    @Test
    public void gameTextsAreFilledForTheirReaders() {
        // The text arrays must have the lengths their readers index: 10 help tips and 5 story
        // texts with content.
        assertEquals(10, GameText.helpTips.length);
        assertEquals("", GameText.helpTips[7]);
        assertEquals(5, GameText.storyTexts.length);
        for (int i = 0; i < 5; i++) assertTrue(GameText.storyTexts[i].length() > 0);
    }
}
