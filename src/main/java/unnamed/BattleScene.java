/*
 * Drives the player hero actor each frame. update() runs the base Actor update, handles death and
 * level-up, resolves a pending hit through handleHit, then calls handleKeyInput, which dispatches
 * on the state number to one handler per state. Those handlers read Keys through boolean try
 * methods that return true when they take the input, and they move between states with changeState
 * or setState and pick animations with setAction. Equipment handling adds or removes item stats in
 * props and writes weapon parts into suitInfo, and refreshStats rebuilds attrs from props plus
 * Inventory.bonus. Static fields hold tutorial progress and skill flags that persist across hero
 * instances, and render draws the body sprite with several overlay sprites.
 */
package unnamed;

import game.CMIDlet;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Positions are fixed point with 8 fraction bits, so posX >> 8 is a pixel coordinate and 4096 is
 * 16 pixels. Action numbers come either from ActionTable.ACTIONS[state][variant] or from
 * per-weapon offsets: attacks use 18 + 2 * weaponType, skill attacks 19 + 2 * weaponType, and air
 * attacks 34 + weaponType.
 */
public final class BattleScene extends Actor implements ActionTable {

    public static final int[][] colorTable  = new int[][] {
        {16384, 16384, 16384},
        {16384, 16384, 16384},
        {16384, 16384, 16384}
    };

    /* ── flags / timers ─────────────────────────────────────── */
    public static boolean paused       = false;
    /**
     * Counts frames of state 13 in updateSkill. It is cleared on entering state 0, by
     * trySkillInput, and when the skill animation ends.
     */
    public static int     skillTicks    = 0;
    /**
     * Set by updateSkillStart when the skill attack begins, and cleared by the same resets as
     * skillTicks.
     */
    public static boolean skillAttacking = false;

    /* ── combat constants ───────────────────────────────────── */
    public static int  weaponType  = 0;
    /**
     * Read by changeState for state 10: a fall longer than 16 * attackRange pixels, which is 112
     * at the default 7, picks the heavier landing action ACTIONS[10][1].
     */
    public static byte attackRange = 7;

    /* ── sprite holders ─────────────────────────────────────── */
    public static int    loadedIndex = 0;
    /**
     * A two-entry queue of snapshot animations rotated by swapSprites. initSprites fills it, and
     * exit calls initSprites, so swapSprites needs one of those calls first.
     */
    public static Animation[] sprites     = new Animation[2];
    /**
     * Painted and advanced by drawEffect on each render until its animation finishes, then
     * disposed and set to null.
     */
    private static Animation      effectSprite;

    /* ── tutorial progress flags ────────────────────────────── */
    private static boolean crouchRequested  = false;
    /**
     * Allows one mid-air jump or air dash per airborne period. Only tryLand clears it.
     */
    private static boolean secondJumpUsed    = false;
    private static boolean stoodUp    = false;
    private static boolean secondJumped   = false;
    /**
     * Set by the potion key in handleKeyInput. Being static, it keeps its value across hero
     * instances until the tutorial step 8 check uses it.
     */
    private static boolean potionUsed      = false;
    private static boolean potionFound      = false;
    private static boolean skillUsed  = false;
    /**
     * Cleared at the start of every update and set by updateDeath on the frame the death animation
     * ends, so other code sees it true only for that frame.
     */
    public static boolean deathFinished      = false;

    /* ── game object data ───────────────────────────────────── */
    public Hashtable     itemTable  = new Hashtable();
    /**
     * Owned equipment keyed by the decimal string of its id, the form putOnEquip, takeOffEquip and
     * switchHero build with String.valueOf.
     */
    public Hashtable     skillTable = new Hashtable();
    /**
     * Holds the two default entries made in resetStats. switchHero exchanges the whole array with
     * SpareHero.slots when the hero type changes.
     */
    public Equipment[] equipSlots     = new Equipment[2];
    /**
     * handleTouch sends its synthesized key presses through this canvas.
     */
    public GameCanvas     gameMain;
    /**
     * Derived stats rebuilt by refreshStats. Level-up copies index 1 into 0 and index 3 into 2,
     * and the potion key treats attrs[0] equal to attrs[1] as full.
     */
    public int[]  attrs      = new int[40];
    /**
     * Packed per-slot values passed to sprite.paint. setSuitSlot creates it lazily, and switchHero
     * replaces it.
     */
    public short[] suitInfo;

    /* ── tutorial input flags ───────────────────────────────── */
    private boolean walkedRight  = false;
    /**
     * walkedLeft and walkedRight record, for tutorial step 0, which backward key value was seen
     * while walking. Both must be set before step 1 begins.
     */
    private boolean walkedLeft = false;
    /**
     * Set by a straight jump from the ground; tutorial step 1 needs it together with a second
     * jump.
     */
    private boolean jumpedFromGround     = false;
    private boolean jumpedRight     = false;
    private boolean jumpedLeft    = false;

    /* ── decoration / HUD overlays ──────────────────────────── */
    public Animation tempSprite;
    public int    swingCounter;
    public int    coins;
    /**
     * posY captured when state 6 is entered, used by changeState to measure fall distance on
     * landing.
     */
    public int    baseY;
    public Animation hudSprite;
    /**
     * While true, drawMenuIcon plays its animation once and then clears this flag.
     */
    public boolean hudVisible;

    /* ─────────────────────────────────────────────────────────
     * Constructor / housekeeping
     * ───────────────────────────────────────────────────────── */

    public BattleScene() {
        // The canvas is taken from CMIDlet at construction, so the instance must be created after
        // that canvas exists.
        gameMain = CMIDlet.canvas;
    }

    /* ── gravity ramp and held-key adjustments while in the air ─ */
    private void updateAirSpeed() {
        // velY is positive while falling, which is why tryLand treats a value above 11776 as a
        // hard landing. During descent accelY grows by 256 per frame and stops changing once it
        // equals exactly 768; starting from 0 it goes 256, 512, 768.
        if (velY > 0) {
            if (accelY == 768) accelY = 768;
            else          accelY += 256;
        }
        // While rising and within the first 4 * Timing.scale() ticks of the state, holding the
        // jump input subtracts 256 from velY each frame. Releasing it adds half of accelY instead,
        // so a short tap gives a lower arc.
        if (velY <= 0 && stateTicks < 4 * Timing.scale()) {
            // ACTIONS[6][1] is the straight jump that tryJump starts with key 1.
            if (action == ActionTable.ACTIONS[6][1]) {
                if (Keys.isHeld(1)) velY -= 256;
                else         velY += accelY >> 1;
            } else if (action == ActionTable.ACTIONS[6][3]) {
                // For the directional jump ACTIONS[6][3], lift continues while the forward move
                // key is held, or while both the forward direction key and key 1 are held.
                // Otherwise the jump is damped.
                if (!Keys.isHeld(getMoveKey(true)) &&
                    (!Keys.isHeld(getDirectionKey(true)) || !Keys.isHeld(1))) {
                    velY += accelY >> 1;
                } else {
                    velY -= 256;
                }
            }
        }
    }

    /* ── second jump while airborne ─────────────────────────── */
    private void trySecondJump() {
        // Key 1 in the air gives one extra jump per airborne period, and only in the base suit,
        // where props[37] is 0. secondJumpUsed blocks a repeat until tryLand clears it.
        if (Keys.isPressed(1) && isBaseSuit() && !secondJumpUsed) {
            secondJumpUsed = true;
            secondJumped = true;
            // changeState with withAction false keeps the current action, so the setAction that
            // follows chooses the double-jump variant.
            changeState(6, -1, false);
            setAction(ActionTable.ACTIONS[6][6]);
            // Each mid-air jump variant spawns an actor from getProperty(16399) at the hero
            // position, the same source attackNearbyTargets uses for its hit sparks.
            Actor.spawn(getProperty(16399), posX, posY, true).setAction(14);
            // Tutorial step 1 advances to 2 only when a jump was started from the ground and then
            // this second jump was made.
            if (jumpedFromGround && secondJumped && Tutorial.step == 1) {
                Tutorial.step = 2;
                jumpedFromGround = false;
                secondJumped = false;
            }
        } else if (!secondJumpUsed && airborne) {
            if (Keys.isPressed(getMoveKey(true)) && isBaseSuit()) {
                secondJumpUsed = true;
                changeState(6, -1, false);
                setAction(ActionTable.ACTIONS[6][5]);
                Actor.spawn(getProperty(16399), posX, posY, true).setAction(14);
            } else if (Keys.isPressed(getMoveKey(false)) && isBaseSuit()) {
                secondJumpUsed = true;
                changeState(6, -1, false);
                setAction(ActionTable.ACTIONS[6][5]);
                Actor.spawn(getProperty(16399), posX, posY, true).setAction(14);
                turnAround();
            }
        }
    }

    /* ── enter a weapon-specific air attack ─────────────────── */
    private boolean tryAirAttack() {
        // Actions 34 to 41 are the air attacks, one per weaponType 0 to 7, so another press of key
        // 16384 does not restart an air attack already running.
        if ((action < 34 || action > 41) && Keys.isPressed(16384)) {
            GameCanvas.acknowledgeInput();
            clearFlag(1077936128);
            setAction(34 + weaponType);
            return true;
        }
        return false;
    }

    /* ── flip facing direction based on input ────────────────── */
    private void updateFacing() {
        // The backward key turns the hero unless the current action is ACTIONS[3][3].
        if (Keys.isPressed(getDirectionKey(false)) &&
            action != ActionTable.ACTIONS[3][3]) {
            turnAround();
        }
        // Pressing or holding forward sets a fixed horizontal speed of getFacing() times 2048.
        if (Keys.isPressed(getDirectionKey(true)) || Keys.isHeld(getDirectionKey(true))) {
            velX = getFacing() * 2048;
        }
    }

    /* ── airborne state update ──────────────────────────────── */
    private void updateAir() {
        // moveInAir handles landing, air attacks, second jumps and steering. It returns true only
        // after landing has changed the state, and then nothing else runs this frame.
        if (moveInAir()) {
            return;
        }
        // Branches on the current action: anything but the straight jump is checked against the
        // directional jumps and air dash, then against the air attacks, and then against the
        // airborne hurt action ACTIONS[6][9].
        if (action != ActionTable.ACTIONS[6][1]) {
            if ((action == ActionTable.ACTIONS[6][3] || action == ActionTable.ACTIONS[6][6]) ||
                action == ActionTable.ACTIONS[6][5]) {
                if (action != ActionTable.ACTIONS[6][0]) {
                    airborne = true;
                }
                // velY >= 0 marks the top of the arc, where the directional jumps and the dash
                // hand over to the descending action ACTIONS[6][4].
                if (velY >= 0) {
                    clearFlag(1077936128);
                    sprite.clearFlag(8);
                    setAction(ActionTable.ACTIONS[6][4]);
                }
                return;
            }
            // Outside the air-attack range, only the hurt action ACTIONS[6][9] is handled here;
            // handleHit sets it when the hero is hit in state 6. Other actions just keep falling
            // under the move() call in update.
            if (action < 34 || action > 41) {
                // velX is zeroed both before and after move(), so the hit reaction drops straight
                // down. When its animation ends, tryFall resumes normal falling if the hero is
                // still off the ground, and tryLand checks for ground.
                if (action == ActionTable.ACTIONS[6][9]) {
                    velX = 0;
                    move();
                    velX = 0;
                    if (sprite.hasFlag(4)) {
                        tryFall();
                    }
                    tryLand();
                }
                return;
            }
            // During an air attack the hero hangs in place: accelY, velX and accelX are all zeroed
            // each frame.
            accelY = 0;
            velX = 0;
            accelX = 0;
            // Weapon types 2 and 3 fire a projectile from the corner of hit box 2 on attack
            // frames, passing attrs[4]. Every other type hits overlapping targets directly.
            if (weaponType < 2 || weaponType > 3) {
                attackNearbyTargets();
            } else if (isAttackFrame()) {
                getBox(2, tmpRect);
                Projectiles.fire(tmpRect[0] << 8, tmpRect[1] << 8, getMode(), getFacing(),
                        attrs[4]);
            }
            // When the air-attack animation ends, the hero falls with ACTIONS[6][2] restarted from
            // its first frame.
            if (sprite.hasFlag(4)) {
                clearFlag(1077936128);
                setAction(ActionTable.ACTIONS[6][2]);
                restartAction();
                return;
            }
        } else {
            if (action != ActionTable.ACTIONS[6][0]) {
                airborne = true;
            }
            // For the straight jump, reaching the apex switches to the falling action
            // ACTIONS[6][2].
            if (velY >= 0) {
                clearFlag(1077936128);
                setAction(ActionTable.ACTIONS[6][2]);
                return;
            }
        }
    }

    /* ── land when touching the ground ──────────────────────── */
    private boolean tryLand() {
        // Landing clears the second-jump lock and the airborne flag. A landing speed above 11776
        // goes to state 10, where changeState picks the landing action by fall distance; slower
        // landings go straight back to idle.
        if (onGround) {
            secondJumpUsed = false;
            airborne = false;
            if (velY > 11776) {
                changeState(10, -1, true);
                return true;
            }
            changeState(0, -1, true);
            return true;
        }
        return false;
    }

    /* ── airborne movement; true once landed ────────────────── */
    private boolean moveInAir() {
        // Order matters: landing is tested first, and an air attack started this frame skips
        // second jumps, steering and the lift adjustment. Rising into a ceiling (blockedAbove)
        // zeroes upward speed. The result is false here, so updateAir goes on to its action
        // checks.
        if (airborne) {
            if (tryLand()) return true;
            if (!tryAirAttack()) {
                trySecondJump();
                updateFacing();
                updateAirSpeed();
            }
            if (velY <= 0 && blockedAbove) velY = 0;
        }
        return false;
    }

    /* ── landing recovery ───────────────────────────────────── */
    private void updateLanding() {
        // State 10 waits for the landing animation to end. The hero may then turn, and walks if a
        // forward key is active; otherwise it returns to idle.
        if (sprite.hasFlag(4)) {
            tryTurn();
            if (!tryWalk()) {
                changeState(0, -1, true);
            }
        }
    }

    private void updateStrike() {
        // Pressing or holding attack during the first third of the strike animation chains into
        // the weapon's attack. With 12 frames, 12 / 3 gives 4, so frames 0 to 4 accept the input.
        // Keys.clear is called once the chain has started.
        int strikeIdle  = ActionTable.ACTIONS[12][0];
        int strikeAttack= 18 + weaponType * 2;
        if ((Keys.isPressed(16384) || Keys.isHeld(16384))
                && sprite.frame <= sprite.frameCount(action) / 3) {
            GameCanvas.acknowledgeInput();
            setState(3);
            setAction(strikeAttack);
            Keys.clear();
        }
        // Either strike action returns to idle when its animation ends.
        if (action == strikeAttack || action == strikeIdle) {
            if (sprite.hasFlag(4)) {
                changeState(0, -1, true);
            }
        }
    }

    /* ── apply direct and splash damage to nearby targets ───── */
    private void attackNearbyTargets() {
        // Box 2 is the weapon hit box. A box with zero width or height means the current frame has
        // no reach, and isAttackFrame further limits hits to the active frames.
        getBox(2, tmpRect);
        if (tmpRect[0] == tmpRect[2] || tmpRect[1] == tmpRect[3]) {
            return;
        }
        if (!isAttackFrame()) {
            return;
        }
        // Walks the canvas actor list: firstActor is the head, nextActor[idx] is the link, and -1
        // ends the list.
        int idx = GameCanvas.firstActor;
        while (idx != -1) {
            Actor other = GameCanvas.actors[idx];
            // Kinds 9, 503, 507 and 508 receive PENDING_HIT when the hit box overlaps them: kind
            // 507 on any of its actions, the others only while at action 0. The spark goes to the
            // hit-box center, computed as (left + right) << 7, the midpoint already in fixed
            // point. A box from 100 to 140 gives 240 << 7 = 30720, which is 120 << 8.
            if (Resources.kinds[other.kindId] == 9
                    || Resources.kinds[other.kindId] == 503
                    || Resources.kinds[other.kindId] == 507
                    || Resources.kinds[other.kindId] == 508) {
                if (Resources.kinds[other.kindId] == 507 && hits(other)) {
                    CombatCalc.roll();
                    Actor.spawn(getProperty(16399),
                            tmpRect[0] + tmpRect[2] << 7,
                            tmpRect[3] + tmpRect[1] << 7, false).setAction(0);
                    other.setFlag(PENDING_HIT);
                }
                if (other.action == 0 && hits(other)) {
                    if (Resources.kinds[other.kindId] == 503
                            || Resources.kinds[other.kindId] == 508
                            || Resources.kinds[other.kindId] == 9) {
                        Actor.spawn(getProperty(16399),
                                tmpRect[0] + tmpRect[2] << 7,
                                tmpRect[3] + tmpRect[1] << 7, false).setAction(0);
                    }
                    other.setFlag(PENDING_HIT);
                }
            }
            // Actors whose kindFlags bit 0 is set take damage only while props[0] is positive,
            // their invincibleTicks has run out, they carry HITTABLE, and hits(other) reports an
            // overlap.
            if ((Resources.kindFlags[other.kindId] & 1) != 0) {
                if (other.props[0] > 0
                        && other.invincibleTicks <= 0
                        && other.hasFlag(HITTABLE) && hits(other)) {
                    // playerLevel is the kind of whichever Inventory weapon is equipped, checking
                    // weapon 0 first. It stays 0 if neither weapon is equipped.
                    int playerLevel = 0;
                    if (Inventory.weapons[0].equipped) {
                        playerLevel = Inventory.weapons[0].kind;
                    } else if (Inventory.weapons[1].equipped) {
                        playerLevel = Inventory.weapons[1].kind;
                    }
                    // params[6] becomes 0 when the target's params[8] is 1 and the weapon kind is
                    // 0 to 3, or when params[8] is 0 and the kind is 4 to 7. Any other pairing
                    // gives 1, and the hero being in state 22 also forces 1. A value of 1 selects
                    // hurt-effect action 0 below.
                    if (other.params[8] == 1 && playerLevel <= 3
                            || other.params[8] == 0
                            && (playerLevel <= 7 && playerLevel >= 4)) {
                        other.params[6] = 0;
                    } else {
                        other.params[6] = 1;
                    }
                    if (GameCanvas.hero.state == 22) {
                        other.params[6] = 1;
                    }
                    // CombatCalc.roll fills statusValue and stunValue, which are read after the
                    // effect is placed. The hero also gets flag 1073807360, which
                    // updateAttackState clears on returning to idle.
                    CombatCalc.roll();
                    setFlag(1073807360);
                    onHitTarget();
                    other.setFlag(HIT_BY_HERO);
                    // When isBehind(this) holds for the target, the effect is placed 120 and 160
                    // pixels from the camera origin, shifted into fixed point, and plays an action
                    // from Util.random(8, 9). Otherwise it sits at the center of the target's box
                    // 1.
                    boolean facingAway = other.isBehind(this);
                    other.getBox(1, tmpRect);
                    Actor hurtEffect = null;
                    if (getProperty(16399) >= 0) {
                        if (facingAway) {
                            hurtEffect = Actor.spawn(getProperty(16399),
                                    Camera.x + 120 << 8,
                                    Camera.y + 160 << 8, false);
                        } else {
                            hurtEffect = Actor.spawn(getProperty(16399),
                                    tmpRect[0] + tmpRect[2] << 7,
                                    tmpRect[3] + tmpRect[1] << 7, false);
                        }
                    }
                    if (hurtEffect != null) {
                        hurtEffect.layer = 100;
                        if (facingAway) {
                            hurtEffect.setAction(Util.random(8, 9));
                        } else if (other.dodged) {
                            hurtEffect.setAction(0);
                        } else if (other.params[6] == 1) {
                            hurtEffect.setAction(0);
                        } else {
                            hurtEffect.setAction(1);
                        }
                    }
                    // Positive status or stun values from the roll apply unless the target dodged.
                    // Status uses applyEffect type 2, action 24 and flag 1090519040; stun uses
                    // type 1, resets the target to state 0 and sets flag 1107296256. Both values
                    // are narrowed to short.
                    if (CombatCalc.statusValue > 0 && !other.dodged) {
                        other.applyEffect(2, CombatCalc.statusValue);
                        other.statusValue = (short) CombatCalc.statusValue;
                        other.setAction(24);
                        other.setFlag(1090519040);
                    }
                    if (CombatCalc.stunValue > 0 && !other.dodged) {
                        other.applyEffect(1, CombatCalc.stunValue);
                        other.stunValue = (short) CombatCalc.stunValue;
                        other.setState(0);
                        other.setFlag(1107296256);
                    }
                }
            }
            idx = GameCanvas.nextActor[idx];
        }
    }

    private boolean isBlocked() {
        return false;
    }

    /* ── stand up from a crouch, staying down if blocked above ─ */
    private void standUp() {
        // The idle action is set before box 1 is read, so alignToBox uses the idle frame's box. If
        // blockedAbove then reports a ceiling, the hero stays crouched in state 19; otherwise
        // state 14 plays the rise.
        setAction(ActionTable.ACTIONS[0][0]);
        getBox(1, tmpRect);
        alignToBox(tmpRect, getFacing(), 0);
        if (blockedAbove) {
            changeState(19, -1, true);
        } else {
            changeState(14, -1, true);
        }
    }

    /* ─────────────────────────────────────────────────────────
     * Main per-frame input dispatcher
     * ───────────────────────────────────────────────────────── */

    private void handleKeyInput() {
        // The hero's pixel position is divided into 240 by 320 cells, so a posX of 500 pixels
        // gives column 2. In game state 4 the cell is reported to WorldMap.visit every frame.
        int tileCol = (posX >> 8) / 240;
        int tileRow = (posY >> 8) / 320;
        if (GameCanvas.gameState == 4) {
            WorldMap.visit(tileCol, tileRow);
        }

        // Key 256 swaps the two Inventory weapons outside states 4, 13 and 3. In states 21 and 22
        // a tip is shown and the method returns, which also skips the state dispatch for that
        // frame.
        if (state != 4 && Keys.isPressed(256) && state != 13 && state != 3) {
            GameCanvas.acknowledgeInput();
            if (state == 13 || state == 3
                    || state == 21 || state == 22) {
                showTip(0, "\u63D0\u793A\u4E0D\u53EF\u5207\u6362\u6B66\u5668\uFF01", (byte) 0);
                return;
            }
            int i1;
            // The swap moves 14 bonus entries from the outgoing weapon's stats to the incoming
            // weapon's. refreshStats then rebuilds attrs, and weaponType takes the new kind, which
            // changes every weapon-based action number. If neither weapon is marked equipped
            // nothing is swapped, but the hero still returns to idle.
            if (Inventory.weapons[0].equipped) {
                for (i1 = 0; i1 < 14; i1++) {
                    Inventory.bonus[i1] -= Inventory.weapons[0].stats[i1];
                    Inventory.bonus[i1] += Inventory.weapons[1].stats[i1];
                }
                GameCanvas.hero.refreshStats();
                weaponType = Inventory.weapons[1].kind;
                Inventory.weapons[0].equipped = false;
                Inventory.weapons[1].equipped = true;
                showTip(0, "\u63D0\u793A\u88C5\u5907\u6253\u7C7B\u6B66\u5668\uFF01", (byte) 0);
            } else if (Inventory.weapons[1].equipped) {
                for (i1 = 0; i1 < 14; i1++) {
                    Inventory.bonus[i1] -= Inventory.weapons[1].stats[i1];
                    Inventory.bonus[i1] += Inventory.weapons[0].stats[i1];
                }
                GameCanvas.hero.refreshStats();
                weaponType = Inventory.weapons[0].kind;
                Inventory.weapons[0].equipped = true;
                Inventory.weapons[1].equipped = false;
                showTip(0, "\u63D0\u793A\u88C5\u5907\u65A9\u7C7B\u6B66\u5668\uFF01", (byte) 0);
            }
            changeState(0, -1, true);
        }

        // Key 1024 uses the first potion of kind 0, 1 or 2 in list order. If attrs[0] already
        // equals attrs[1], the loop stops with a tip before anything is used. With an empty list
        // nothing happens beyond setting potionUsed.
        if (state != 4 && Keys.isPressed(1024)) {
            Item potion;
            GameCanvas.acknowledgeInput();
            potionUsed = true;
            for (int i1 = 0; i1 < Inventory.potions.size(); i1++) {
                if (GameCanvas.hero.attrs[0]
                        == GameCanvas.hero.attrs[1]) {
                    showTip(0, "\u63D0\u793A\u751F\u547D\u503C\u5DF2\u6EE1\uFF01", (byte) 0);
                    break;
                }
                potion = (Item) Inventory.potions
                    .elementAt(i1);
                if (potion.kind <= 2) potionFound = true;
                if (potion.kind == 0) {
                    Inventory.usePotion(i1);
                    showTip(0, "\u63D0\u793A\u4F7F\u7528\u4E86\u5C0F\u8840\u74F6", (byte) 0);
                    break;
                }
                if (potion.kind == 1) {
                    Inventory.usePotion(i1);
                    showTip(0, "\u63D0\u793A\u4F7F\u7528\u4E86\u4E2D\u8840\u74F6", (byte) 0);
                    break;
                }
                if (potion.kind == 2) {
                    Inventory.usePotion(i1);
                    showTip(0, "\u63D0\u793A\u4F7F\u7528\u4E86\u5927\u8840\u74F6", (byte) 0);
                    break;
                }
            }
        }

        // Tutorial step 8 advances only once a potion has been used and potionFound is also set.
        if (potionUsed && potionFound && Tutorial.step == 8) {
            Tutorial.step = 9;
        }

        // Runs every frame with getMode(); only the values 8, 9 and 12 to 15 change anything.
        applySetting(getMode());
        // States 9 and 19 share updateCrouch. States without a case here, such as 1 or 11, get no
        // input handling.
        switch (state) {
            case 0:
                updateIdle();
                break;
            case 2:
                updateMove();
                break;
            case 3:
                updateAttackState();
                break;
            case 4:
                updateDeath();
                break;
            case 5:
                updateKnockBack();
                break;
            case 6:
                updateAir();
                break;
            case 9:
                updateCrouch();
                break;
            case 10:
                updateLanding();
                break;
            case 12:
                updateStrike();
                break;
            case 13:
                // States 13, 21 and 22 refresh invincibleTicks to 2 on every frame, which keeps it
                // positive for as long as these states last.
                invincibleTicks = 2;
                updateSkill();
                break;
            case 14:
                updateStandUpOrSwitch();
                break;
            case 17:
                updateFreeMove();
                break;
            case 18:
                updateCrouchWalk();
                break;
            case 19:
                updateCrouch();
                break;
            case 20:
                updateCrouchGuard();
                break;
            case 21:
                invincibleTicks = 2;
                updateSkillStart();
                break;
            case 22:
                invincibleTicks = 2;
                updateAwakening();
                break;
            case 23:
                updateBackStep();
        }
    }

    /* ── return to idle when the animation ends ─────────────── */
    private void updateBackStep() {
        // State 23, entered by tryBackStep with 4 invincible ticks, ends when its animation
        // finishes.
        if (sprite.hasFlag(4)) {
            changeState(0, -1, true);
        }
    }

    /* ── awakening attack: hits targets until the animation ends ─ */
    private void updateAwakening() {
        // Targets are checked on every frame of state 22's animation, including the last one,
        // because attackNearbyTargets runs after the state change.
        if (sprite.hasFlag(4)) {
            changeState(0, -1, true);
        }
        attackNearbyTargets();
    }

    /* ── skill start: chain into the skill attack ───────────── */
    private void updateSkillStart() {
        // When the wind-up action 63 ends, the matching skill attack 19 + 2 * weaponType starts in
        // state 13; weaponType 3 gives action 25.
        if (sprite.hasFlag(4)) {
            skillAttacking = true;
            setState(13);
            setAction(19 + weaponType * 2);
        }
    }

    private void updateCrouchGuard() {
        // ACTIONS[9][4] is the action handleHit plays when the hero is hit while crouched; at its
        // end the hero returns to crouching in state 19.
        if (sprite.hasFlag(4)) {
            changeState(19, -1, true);
        }
    }

    /* ── crouched movement state ────────────────────────────── */
    private void updateCrouchWalk() {
        // stateTicks counts frames in state 18. Releasing the forward key after more than 8 frames
        // plays crouchIdle first, while a quicker release goes straight back to state 19.
        stateTicks++;
        int crouchStep    = ActionTable.ACTIONS[9][3];
        int crouchIdle      = ActionTable.ACTIONS[9][0];

        // A fall or a crouch attack ends the frame here.
        if (tryFall() || tryCrouchAttack()) {
            return;
        }

        if (action == crouchStep) {
            if (!Keys.isHeld(getDirectionKey(true))) {
                if (stateTicks > 8) {
                    stateTicks = 0;
                    setAction(crouchIdle);
                } else {
                    changeState(19, -1, true);
                }
            } else {
                tryStandUp();
            }
        } else if (action == crouchIdle) {
            // Any turn input also returns to state 19; otherwise the handler waits for the
            // animation to end.
            if (!tryTurn()) {
                if (sprite.hasFlag(4)) {
                    changeState(19, -1, true);
                }
            } else {
                changeState(19, -1, true);
            }
        }
    }

    /* ── crouching attack ───────────────────────────────────── */
    private boolean tryCrouchAttack() {
        // Attack while crouch-walking returns to state 19 with action 43.
        if (Keys.isPressed(16384) || Keys.isHeld(16384)) {
            GameCanvas.acknowledgeInput();
            setState(19);
            setAction(43);
            return true;
        }
        return false;
    }

    /* ── flag the end of the death animation ────────────────── */
    private void updateDeath() {
        // Only the end of ACTIONS[4][0] raises deathFinished; other actions in state 4, such as 57
        // set in update, do not.
        if (action == ActionTable.ACTIONS[4][0] && sprite.hasFlag(4)) {
            deathFinished = true;
        }
    }

    /* ── move freely with the direction keys ────────────────── */
    private void updateFreeMove() {
        // Each held key sets a speed of 1280, which is 5 pixels in fixed point: 1 and 2 set
        // negative and positive velY, 4 and 8 negative and positive velX. Keys checked later win,
        // so holding 1 and 2 together gives positive velY. Both speeds are zeroed first, so
        // releasing every key stops the hero.
        tryTurn();
        velX = 0;
        velY = 0;
        if (Keys.isHeld(1)) velY = -1280;
        if (Keys.isHeld(2)) velY = 1280;
        if (Keys.isHeld(4)) velX = -1280;
        if (Keys.isHeld(8)) velX = 1280;
    }

    /* ── start walking ──────────────────────────────────────── */
    private boolean tryWalk() {
        // While walking forward with 8 as the forward key, the backward key is 4 and sets
        // walkedRight; the mirror case sets walkedLeft. Once both are set during step 0, step 1
        // begins and the flags reset.
        if (Keys.isHeld(getDirectionKey(true))
                || Keys.isPressed(getDirectionKey(true))) {
            if (getDirectionKey(false) == 8 && Tutorial.step == 0) {
                walkedLeft = true;
            } else if (getDirectionKey(false) == 4 && Tutorial.step == 0) {
                walkedRight = true;
            }
            if (walkedLeft && walkedRight) {
                Tutorial.step = 1;
                walkedLeft = false;
                walkedRight  = false;
            }
            changeState(2, -1, true);
            return true;
        }
        return false;
    }

    private boolean tryTurn() {
        // Returns true after turning, so callers treat a turn as input that has been used.
        if (Keys.isHeld(getDirectionKey(false))
                || Keys.isPressed(getDirectionKey(false))) {
            turnAround();
            return true;
        }
        return false;
    }

    /* ── jump input ─────────────────────────────────────────── */
    private void tryJump() {
        // Without key 1, a forward move key starts a directional jump and a backward one turns
        // around first. Each records which move key value (32 or 64) was used, because tutorial
        // step 2 needs both. Key 1 instead starts a straight jump through changeState(6), which
        // sets ACTIONS[6][1], and marks jumpedFromGround.
        if (!Keys.isPressed(1) && !Keys.isHeld(1)) {
            if (!Keys.isPressed(getMoveKey(true))
                    && !Keys.isHeld(getMoveKey(true))) {
                if (Keys.isPressed(getMoveKey(false))
                        || Keys.isHeld(getMoveKey(false))) {
                    if (getMoveKey(false) == 32) {
                        jumpedLeft = true;
                    } else {
                        jumpedRight = true;
                    }
                    turnAround();
                    changeState(6, -1, false);
                    setAction(ActionTable.ACTIONS[6][3]);
                }
            } else {
                if (getMoveKey(true) == 32) {
                    jumpedLeft = true;
                } else {
                    jumpedRight = true;
                }
                changeState(6, -1, false);
                setAction(ActionTable.ACTIONS[6][3]);
            }

            if (jumpedRight && jumpedLeft && Tutorial.step == 2) {
                Tutorial.step = 3;
                jumpedRight = false;
                jumpedLeft = false;
            }
        } else {
            jumpedFromGround = true;
            changeState(6, -1, true);
        }
    }

    /* ════════════════════════════════════════════════════════
     * Action-input sub-routines (each returns true if consumed)
     * ════════════════════════════════════════════════════════ */

    private boolean tryCrouch() {
        // The down key (2) enters state 9, whose action ACTIONS[9][2] is the crouching-down
        // animation. crouchRequested feeds tutorial step 4.
        if (Keys.isPressed(2) || Keys.isHeld(2)) {
            crouchRequested = true;
            changeState(9, -1, true);
            return true;
        }
        return false;
    }

    /* ── start falling when off the ground or dropping through tile 17 ─ */
    private boolean tryFall() {
        // Off the ground the hero falls with ACTIONS[6][2]. setState is used rather than
        // changeState because changeState would clear airborne again.
        if (!onGround) {
            airborne = true;
            setState(6);
            setAction(ActionTable.ACTIONS[6][2]);
            return true;
        }
        // The tile is read one pixel below posY in 16-pixel tiles, so feet at 95 pixels give tileY
        // 96 / 16 = 6.
        int tileX = (posX >> 8) / 16;
        int tileY = ((posY >> 8) + 1) / 16;
        // Dropping through needs a crouch state (9 or 19), a PLATFORM tile below and a fresh down
        // press. clipPlatforms is turned off and the hero moves down 4096, which is 16 pixels or
        // one tile.
        if (state != 19 && state != 9
                || Stage.map.getTile(tileX, tileY) != PLATFORM
                || !Keys.isPressed(2)) {
            return false;
        }
        clipPlatforms = false;
        posY += 4096;
        airborne = true;
        setState(6);
        setAction(ActionTable.ACTIONS[6][2]);
        return true;
    }

    private boolean tryAwakening() {
        // Key 2048 starts state 22 only when awakenPoints has reached GameCanvas.hero's
        // getProperty(16403). The points reset to 0 and 18 invincible ticks are given; otherwise a
        // tip is shown and false lets other input run.
        if (Keys.isPressed(2048)) {
            GameCanvas.acknowledgeInput();
            if (GameCanvas.awakenPoints == GameCanvas.hero.getProperty(16403)) {
                GameCanvas.awakenPoints = 0;
                invincibleTicks = 18;
                setState(22);
                setAction(59);
                return true;
            }
            showTip(0, "\u63d0\u793a\u89c9\u9192\u672a\u5f00\u542f\uff01", (byte) 0);
        }
        return false;
    }

    private boolean trySkillInput() {
        // Key 512 spends one skill point and adds one awakening point, clamped to the same
        // getProperty(16403) cap. With no points left a tip is shown and false is returned;
        // skillTicks and skillAttacking are reset even then.
        if (Keys.isPressed(512)) {
            GameCanvas.acknowledgeInput();
            skillTicks = 0;
            skillAttacking = false;
            if (GameCanvas.skillPoints <= 0) {
                showTip(0, "\u63d0\u793a\u6280\u80fd\u70b9\u6570\u4e0d\u8db3\uff01", (byte) 0);
            } else {
                GameCanvas.skillPoints--;
                GameCanvas.awakenPoints++;
                skillUsed = true;
                if (GameCanvas.awakenPoints > GameCanvas.hero.getProperty(16403)) {
                    GameCanvas.awakenPoints = GameCanvas.hero.getProperty(16403);
                }
                setState(21);
                setAction(63);
                return true;
            }
        }
        return false;
    }

    private boolean tryStandUp() {
        // stoodUp is set just before the check, so step 4 depends only on crouchRequested, which
        // tryCrouch set earlier.
        if (Keys.isPressed(1)) {
            stoodUp = true;
            standUp();
            // Tutorial step 4 advances only after a crouch and then a stand-up.
            if (stoodUp && crouchRequested && Tutorial.step == 4) {
                stoodUp  = false;
                crouchRequested = false;
                Tutorial.step = 5;
            }
            Keys.clear();
            return true;
        }
        return false;
    }

    private boolean tryBackStep() {
        // A double tap of the forward direction key starts state 23 with 4 invincible ticks.
        if (Keys.isDoubleTapped(getDirectionKey(true))) {
            invincibleTicks = 4;
            changeState(23, -1, true);
            return true;
        }
        return false;
    }

    private boolean tryAttack() {
        // Attack pressed or held starts state 3 with the weapon's attack; weaponType 2 gives
        // action 22.
        if (Keys.isPressed(16384) || Keys.isHeld(16384)) {
            GameCanvas.acknowledgeInput();
            setState(3);
            setAction(18 + weaponType * 2);
            return true;
        }
        return false;
    }

    /* ════════════════════════════════════════════════════════
     * Per-state update handlers
     * ════════════════════════════════════════════════════════ */

    private void updateIdle() {
        // Priority order: falling, skill, awakening, back-step and attack each end the frame when
        // taken. Turning, crouching, jumping and walking are read only while the action is plain
        // idle.
        int idle  = ActionTable.ACTIONS[0][0];

        if (!tryFall()
                && !trySkillInput()
                && !tryAwakening()
                && !tryBackStep()
                && !tryAttack()) {
            if (action == idle) {
                if (!tryTurn()
                        && !tryCrouch()) {
                    tryJump();
                    tryWalk();
                }
            }
            // Key 16 switches hero once Progress.unlocked[22] is 1 and GameCanvas.canSwitchHero
            // allows it. The switch enters state 14 with ACTIONS[14][0]; otherwise a tip is shown.
            if ((Progress.unlocked[22] == 1) && Keys.isPressed(16)) {
                if (GameCanvas.canSwitchHero((byte) 1)) {
                    changeState(14, -1, true);
                    setAction(ActionTable.ACTIONS[14][0]);
                } else {
                    showTip(0, "\u4E0D\u80FD\u5728\u6B64\u5207\u6362\u4E3B\u89D2", (byte) 1);
                }
            }
        }
    }

    private void updateStandUpOrSwitch() {
        // Stage.redraw and Hud.iconActive are reset here each frame, as they are in update.
        Stage.redraw  = true;
        Hud.iconActive = false;
        boolean confirm = sprite.hasFlag(4);
        int heroSwitch    = ActionTable.ACTIONS[14][0];
        int heroEnters  = ActionTable.ACTIONS[15][0];
        int crouchIdle     = ActionTable.ACTIONS[9][0];
        int standingUp  = ActionTable.ACTIONS[9][1];

        // State 14 covers four actions, each advancing when its animation ends. The switch action
        // calls switchHero, which replaces the sprite and sets the next action; the entry action
        // and the rise ACTIONS[9][1] return to idle; and ACTIONS[9][0] moves on to the rise.
        if (action == heroSwitch) {
            if (confirm) {
                // (props[37] + 1) % 2 toggles between 0 and 1 when the hero-switch animation ends.
                switchHero((props[37] + 1) % 2, true);
            }
        } else if (action == heroEnters) {
            if (confirm) {
                changeState(0, -1, true);
            }
        } else if (action == crouchIdle) {
            if (confirm) {
                setAction(ActionTable.ACTIONS[9][1]);
            }
        } else if (action == standingUp && confirm) {
            changeState(0, -1, true);
        }
    }

    private void updateMove() {
        // The release timing matches the crouch walk: after more than 8 walking frames, releasing
        // forward plays walkStop, and before that the hero stops at once. Jumps are read only
        // while forward is held.
        stateTicks++;
        int walking    = ActionTable.ACTIONS[2][0];
        int walkStop    = ActionTable.ACTIONS[2][1];
        if (!tryFall()
                && !trySkillInput()
                && !tryAwakening()
                && !tryAttack()
                && !tryCrouch()) {
            if (action == walking) {
                if (!Keys.isHeld(getDirectionKey(true))) {
                    if (stateTicks > 8) {
                        stateTicks = 0;
                        setAction(walkStop);
                    } else {
                        changeState(0, -1, true);
                    }
                } else {
                    tryJump();
                }
            } else if (action == walkStop) {
                // During walkStop, a turn input cuts straight to idle.
                if (!tryTurn()) {
                    if (sprite.hasFlag(4)) {
                        changeState(0, -1, true);
                    }
                } else {
                    changeState(0, -1, true);
                }
            }
        }
    }

    private void updateCrouch() {
        int crouchIdle       = ActionTable.ACTIONS[9][0];
        int standingUp     = ActionTable.ACTIONS[9][1];
        int crouchingDown       = ActionTable.ACTIONS[9][2];
        int crouchStep    = ActionTable.ACTIONS[9][3];
        int crouchGuard      = ActionTable.ACTIONS[9][4];
        int crouchAttack       = ActionTable.ACTIONS[9][5];
        if (!tryFall() && !tryStandUp()) {
            if (action == crouchingDown) {
                if (sprite.hasFlag(4)) {
                    setAction(crouchIdle);
                }
            } else if (action == standingUp) {
                if (sprite.hasFlag(4)) {
                    changeState(0, -1, true);
                }
            } else if (action == crouchIdle) {
                // From crouchIdle, attack picks crouchAttack + weaponType, one of eight actions
                // from ACTIONS[9][5] to ACTIONS[9][5] + 7, which the later range branch
                // recognizes.
                if (Keys.isPressed(16384) || Keys.isHeld(16384)) {
                    GameCanvas.acknowledgeInput();
                    setAction(crouchAttack + weaponType);
                }
                if (!tryStandUp()) {
                    // A forward press starts the crouch step, and a backward press or hold turns
                    // first. Both keep the current state.
                    if (Keys.isPressed(getDirectionKey(true))) {
                        setAction(crouchStep);
                    } else if (Keys.isPressed(getDirectionKey(false))
                            || Keys.isHeld(getDirectionKey(false))) {
                        turnAround();
                        setAction(crouchStep);
                    }
                }
            } else if (action == crouchStep) {
                if (sprite.hasFlag(4)) {
                    setAction(crouchIdle);
                }
            } else if (action == crouchGuard) {
                if (sprite.hasFlag(4)) {
                    setAction(crouchIdle);
                }
            } else if (action >= crouchAttack && action <= crouchAttack + 7) {
                if (sprite.hasFlag(4)) {
                    setAction(crouchIdle);
                }
                if (weaponType < 2 || weaponType > 3) {
                    attackNearbyTargets();
                } else if (isAttackFrame()) {
                    getBox(2, tmpRect);
                    Projectiles.fire(tmpRect[0] << 8, tmpRect[1] << 8,
                            getMode(), getFacing(),
                            attrs[4]);
                }
            }
        }
    }

    private void updateAttackState() {
        // At the end of the attack animation, holding attack restarts state 3 because changeState
        // sets the attack action again. A release returns to idle and clears flag 1073807360,
        // which is set on a landed hit. Hits are checked on every frame, including the frame the
        // state changes.
        if (!tryFall() && !trySkillInput()) {
            if (sprite.hasFlag(4)) {
                if (!Keys.isHeld(16384)) {
                    changeState(0, -1, true);
                    clearFlag(1073807360);
                } else {
                    changeState(3, -1, true);
                }
            }
            if (weaponType < 2 || weaponType > 3) {
                attackNearbyTargets();
            } else if (isAttackFrame()) {
                getBox(2, tmpRect);
                Projectiles.fire(tmpRect[0] << 8, tmpRect[1] << 8,
                        getMode(), getFacing(),
                        attrs[4]);
            }
        }
    }

    private void updateSkill() {
        if (!tryFall() && !trySkillInput()) {
            // When the skill animation ends, the counters reset, the hero idles and
            // invincibleTicks drops to 0 right away.
            skillTicks++;
            if (sprite.hasFlag(4)) {
                skillTicks = 0;
                skillAttacking = false;
                changeState(0, -1, true);
                invincibleTicks = 0;
            }
            tryTurn();
            if (weaponType < 2 || weaponType > 3) {
                attackNearbyTargets();
            } else if (isAttackFrame()) {
                getBox(2, tmpRect);
                // Skill projectile damage is attrs[4] times 1.5, scaled by 100 +
                // Inventory.bonus[9] percent, with integer steps left to right. attrs[4] of 40 and
                // a bonus of 20 give 40 * 3 / 2 = 60, then 60 * 120 / 100 = 72.
                int splashDmg = GameCanvas.hero.attrs[4] * 3 / 2 * (100 + Inventory.bonus[9]) / 100;
                Projectiles.fire(tmpRect[0] << 8, tmpRect[1] << 8,
                        getMode(), getFacing(), splashDmg);
            }
            // Tutorial step 6 advances only if skillUsed was set.
            if (skillUsed && Tutorial.step == 6) {
                Tutorial.step = 7;
                skillUsed = false;
            }
        }
    }

    private void updateKnockBack() {
        // State 5 is entered from handleHit and returns to idle when the knockback animation ends.
        move();
        if (sprite.hasFlag(4)) {
            changeState(0, -1, true);
        }
    }

    /* ════════════════════════════════════════════════════════
     * Static utilities
     * ════════════════════════════════════════════════════════ */

    public static final void applySetting(int id) {
        // Ids 10, 11 and any value not listed do nothing. Case 15 comes last, so it needs no
        // break.
        switch (id) {
            case 8:
                Options.trigger(2, 150);
                break;
            case 9:
                Options.setMusic(!Options.music);
                break;
            case 10:
            case 11:
            default:
                break;
            case 12:
                Options.flag12 = !Options.flag12;
                break;
            case 13:
                Options.flag13 = !Options.flag13;
                break;
            case 14:
                Options.flag14 = !Options.flag14;
                break;
            case 15:
                Options.reset();
        }
    }

    /* ════════════════════════════════════════════════════════
     * Rendering helpers
     * ═══════════════════════════════════════════════════════ */

    private void drawEffect(Graphics g) {
        // The effect is drawn at the hero's pixel position and advanced one step per render, and
        // it is released once its animation ends.
        if (effectSprite != null) {
            effectSprite.setPosition(posX >> 8, posY >> 8);
            effectSprite.mode = 1;
            effectSprite.paint(g, null);
            effectSprite.advance();
            if (effectSprite.hasFlag(4)) {
                effectSprite.dispose();
                effectSprite = null;
            }
        }
    }

    public final int getItemAmount(int itemId, int listId) {
        // listId 1 searches Inventory.potions and 0 searches Inventory.items; any other list gives
        // 0. The result is the count of the last entry whose kind matches, not a sum, and 0 when
        // none matches.
        int total = 0;
        int i;
        Item item;
        if (listId == 1) {
            for (i = 0; i < Inventory.potions.size(); i++) {
                item = (Item)
                    Inventory.potions.elementAt(i);
                if (item.kind == itemId) {
                    total = item.count;
                }
            }
            return total;
        }
        if (listId == 0) {
            for (i = 0; i < Inventory.items.size(); i++) {
                item = (Item)
                    Inventory.items.elementAt(i);
                if (item.kind == itemId) {
                    total = item.count;
                }
            }
        }
        return total;
    }

    public final int getDirectionKey(boolean positive) {
        // The result is the forward key (8) for the current facing when positive is true, and the
        // backward key (4) when it is false. When FACING_LEFT is set, the two are swapped.
        return positive ^ hasFlag(FACING_LEFT)
                ? 8 : 4;
    }

    public final void refreshStats() {
        // The current values at indices 0 and 2 and the value at 35 are saved, attrs is reloaded
        // from the first 40 props, and the saved values are put back. A saved 0 counts as unset
        // and keeps the fresh props value, which is how resetStats, after zeroing attrs, starts
        // from props.
        int hp = attrs[0];
        int mp = attrs[2];
        int experience = attrs[35];
        for (int i = 0; i < 40; i++) {
            attrs[i] = props[i];
        }
        // Bonuses 1 and 3 are added before recalcStats, and bonuses 4 to 8 after it, with attrs[6]
        // capped at 100.
        attrs[1] += Inventory.bonus[1];
        attrs[3] += Inventory.bonus[3];
        attrs[0] = hp != 0 ? hp : attrs[0];
        attrs[2] = mp != 0 ? mp : attrs[2];
        attrs[35] = experience;
        recalcStats();
        attrs[4] += Inventory.bonus[4];
        System.out.println("攻击力" + attrs[4]);
        attrs[5] += Inventory.bonus[5];
        attrs[6] += Inventory.bonus[6];
        if (attrs[6] >= 100) {
            attrs[6] = 100;
        }
        attrs[7] += Inventory.bonus[7];
        attrs[8] += Inventory.bonus[8];
    }

    public final void setSuitSlot(int idx, int high, int low) {
        // suitInfo is created on first use if a sprite id is set. Each entry packs high into the
        // upper byte and the low 8 bits of low into the lower byte, so high 3 and low 5 give
        // 0x0305, which is 773. Without suitInfo the call only logs and returns.
        if (suitInfo == null && spriteId != -1) {
            suitInfo = sprite.data.createSuit();
        }
        if (suitInfo == null) {
            if (Debug.enabled) System.out.println("setSuit() -> suitInfo = null!!");
            return;
        }
        suitInfo[idx] = (short) ((high << 8) | (low & 255));
    }

    public final void switchHero(int type, boolean animate) {

        // Type 0 forces sprite id 0, and any other type keeps the current spriteId. A fresh
        // Animation and suit replace the old ones, so the weapon suit slots must be written again
        // afterwards.
        spriteId = type == 0 ? 0 : spriteId;
        sprite  = new Animation(Resources.animData[spriteId], posX >> 8, posY >> 8);
        suitInfo = sprite.data.createSuit();
        // With animate, state 14 plays ACTIONS[9][0] for type 0 and the entry action
        // ACTIONS[15][0] otherwise, and updateStandUpOrSwitch carries on from there; without
        // animate the hero idles.
        if (animate) {
            changeState(14, -1, false);
            if (type == 0) setAction(ActionTable.ACTIONS[9][0]);
            else           setAction(ActionTable.ACTIONS[15][0]);
        } else changeState(0, -1, true);

        // Changing type swaps the held weapon with SpareHero: the current weapon is unequipped,
        // the spare one is equipped, and the two weapon ids and the equipSlots arrays trade
        // places, so each hero type keeps its own.
        if (props[37] != type) {
            props[37] = (short) type;
            int heldWeaponId = props[20];
            unequipItemObj((Equipment) itemTable.get(String.valueOf(heldWeaponId)));
            equipItemObj((Equipment) itemTable.get(String.valueOf(SpareHero.weaponId)));
            props[20] = SpareHero.weaponId;
            SpareHero.weaponId = (short) heldWeaponId;
            Equipment heldSlots[] = equipSlots;
            equipSlots = SpareHero.slots;
            SpareHero.slots = heldSlots;
        }
        // Equipping props[20] again writes its weapon suit slots into the new suitInfo. putOnEquip
        // first takes off the item already in that slot, so its stats are removed and added back
        // rather than doubled.
        equipItemObj((Equipment) itemTable.get(String.valueOf(props[20])));
    }

    public final void copyFrom(BattleScene other) {
        // Assigns references, so both objects then share the same tables, arrays and slots, and
        // later changes through either show in the other. coins is an int and is copied by value.
        itemTable   = other.itemTable;
        skillTable  = other.skillTable;
        equipSlots  = other.equipSlots;
        props      = other.props;
        attrs      = other.attrs;
        coins = other.coins;
    }

    @Override
    public final void render(Graphics g) {
        // Drawing order: the overhead display 48 pixels above the hero, status, hint, the body
        // with suitInfo, the effect sprite, the menu icon and, when shown, the companion at the
        // hero's position. Only the overhead call subtracts the camera here; the others get world
        // pixels from >> 8.
        if (sprite != null) {
            drawOverhead(g, (posX >> 8) - Camera.x, (posY >> 8) - Camera.y - 48);
            drawStatus(g);
            drawHint(g);
            sprite.setPosition(posX >> 8, posY >> 8);
            sprite.paint(g, suitInfo);
            drawEffect(g);
            drawMenuIcon(g);
            if (GameCanvas.companionVisible) {
                CombatCalc.companion.sprite.setPosition(posX >> 8, posY >> 8);
                CombatCalc.companion.sprite.paint(g, null);
                CombatCalc.companion.sprite.advance();
            }
        }
    }

    @Override
    public final boolean setState(int newState) {
        // Entering the air state records baseY so changeState(10) can measure the fall. Bit 0 of
        // typeFlags is set in states 0, 1 and 2 when the hero is not standing on another actor and
        // cleared otherwise, since -2 masks it off. collisionMask is reset to 1548 on every call.
        if (newState == 6) baseY = posY;
        super.setState(newState);
        if ((newState == 1 || newState == 0 || newState == 2) && standingOn == null) {
            typeFlags |= 1;
        } else {
            typeFlags &= -2;
        }
        collisionMask = 1548;
        return true;
    }

    public final boolean changeState(int stateID, int dir, boolean withAction) {
        // Every state change clears airborne, and entering state 0 also resets skillTicks and
        // skillAttacking.
        setState(stateID);
        if (stateID == 0) {
            skillTicks      = 0;
            skillAttacking = false;
        }
        airborne = false;
        // withAction false leaves the action to the caller, as tryJump and trySecondJump do, and
        // dir -1 keeps the sprite direction. States without a case, such as 4 and 17, keep their
        // current action.
        if (withAction) {
            if (dir != -1) {
                sprite.setDirection(dir);
            }
            switch (stateID) {
                case 0:
                    setAction(ActionTable.ACTIONS[0][0]);
                    break;
                case 2:
                    setAction(ActionTable.ACTIONS[2][0]);
                    break;
                case 3:
                    setAction(18 + weaponType * 2);
                    break;
                case 5:
                    setAction(ActionTable.ACTIONS[5][0]);
                    break;
                case 6:
                    setAction(ActionTable.ACTIONS[6][1]);
                    break;
                case 9:
                    setAction(ActionTable.ACTIONS[9][2]);
                    break;
                case 10:
                    // A fall from baseY longer than 16 * attackRange pixels, in fixed point, picks
                    // the heavy landing. The shift binds after the multiply, so with attackRange 7
                    // the limit is 112 << 8 = 28672, and a 120-pixel fall (30720) exceeds it.
                    setAction(posY - baseY > 16 * attackRange << 8 ? ActionTable.ACTIONS[10][1]
                            : ActionTable.ACTIONS[10][0]);
                    break;
                case 11:
                    setAction(ActionTable.ACTIONS[11][0]);
                    break;
                case 12:
                    setAction(ActionTable.ACTIONS[12][0]);
                    break;
                case 13:
                    setAction(ActionTable.ACTIONS[13][0]);
                    break;
                case 14:
                    setAction(ActionTable.ACTIONS[9][1]);
                    break;
                case 18:
                    setAction(ActionTable.ACTIONS[9][3]);
                    break;
                case 19:
                    setAction(ActionTable.ACTIONS[9][0]);
                    break;
                case 20:
                    setAction(ActionTable.ACTIONS[9][4]);
                    break;
                case 21:
                    setAction(63);
                    break;
                case 22:
                    setAction(59);
                    break;
                case 23:
                    setAction(64);
            }
        }
        return true;
    }

    public final boolean equipItemObj(Equipment equip) {
        // A null entry, for example from an id missing in itemTable, gives false without touching
        // props.
        return equip == null ? false : putOnEquip(equip.getId());
    }

    /* ── track the object stood on; false once it is left ──── */
    public final boolean trackStandingOn(Actor other) {
        // The kind groups differ in the checkContact mask and in which returned sides count. Kinds
        // 99, 107 and 400 test mask 15 but latch only on bits 12; 501 tests mask 14 and accepts
        // any of the four bits; 500, 502, 504, 505, 213 and 214 use bit 2 only; 9 tests and
        // accepts 15.
        switch (Resources.kinds[other.kindId]) {
            case 99:
            case 107:
            case 400: {
                // Once latched, the object stays in standingOn until box 1 of both no longer
                // intersects; then contactSides and standingOn are cleared and false is returned.
                if (standingOn == other && standingOn != null) {
                    standingOn.getBox(1, tmpRect);
                    getBox(1, tmpRect2);
                    if (standingOn == other && !Util.intersects(tmpRect, tmpRect2)) {
                        contactSides = 0;
                        standingOn   = null;
                        return false;
                    }
                    break;
                }
                int contact = checkContact(other, 15);
                if ((contact & 12) != 0) {
                    contactSides = contact;
                    standingOn      = other;
                    return true;
                }
                break;
            }
            case 501: {
                if (standingOn == other && standingOn != null) {
                    standingOn.getBox(1, tmpRect);
                    getBox(1, tmpRect2);
                    if (!Util.intersects(tmpRect, tmpRect2)) {
                        contactSides = 0;
                        standingOn   = null;
                        return false;
                    }
                    break;
                }
                int contact = checkContact(other, 14);
                if ((contact & 15) != 0) {
                    contactSides = contact;
                    standingOn      = other;
                    return true;
                }
                break;
            }
            case 500:
            case 502:
            case 504:
            case 505:
            case 213:
            case 214: {
                if (standingOn == other && standingOn != null) {
                    standingOn.getBox(1, tmpRect);
                    getBox(1, tmpRect2);
                    if (standingOn == other
                            && !Util.intersects(tmpRect, tmpRect2)) {
                        contactSides = 0;
                        standingOn   = null;
                        return false;
                    }
                    break;
                }
                int contact = checkContact(other, 2);
                if ((contact & 2) != 0) {
                    contactSides = contact;
                    standingOn      = other;
                    return true;
                }
                break;
            }
            case 9: {
                if (standingOn == other && standingOn != null) {
                    standingOn.getBox(1, tmpRect);
                    getBox(1, tmpRect2);
                    if (!Util.intersects(tmpRect, tmpRect2)) {
                        contactSides = 0;
                        standingOn   = null;
                        return false;
                    }
                    break;
                }
                int contact = checkContact(other, 15);
                if ((contact & 15) != 0) {
                    contactSides = contact;
                    standingOn      = other;
                    return true;
                }
            }
        }
        // Any path that has not returned earlier, including a latched object that still overlaps
        // or a kind not listed, ends here in true.
        return true;
    }

    public final int getMoveKey(boolean positive) {
        // positive gives 64 when FACING_LEFT is clear and 32 when it is set; tryJump counts a jump
        // on 32 as jumpedLeft.
        return positive != hasFlag(FACING_LEFT) ? 64 : 32;
    }

    @Override
    public final void exit() {
        // typeFlags gains 16777217, which is bits 0 and 24. The hero then returns to idle with
        // fresh snapshot sprites, and the hint and HUD sprites are dropped so their draw methods
        // rebuild them.
        super.exit();
        typeFlags |= 16777217;
        reset();
        changeState(0, -1, true);
        initSprites();
        hintSprite = null;
        hudSprite = null;
    }

    /* ── map a touch to a key press ─────────────────────────── */
    public final void handleTouch(int x, int y) {
        // In game state 4, the touch is first tested against fixed screen rectangles given to
        // Util.inRect, each mapped to a key. A touch elsewhere is converted to world coordinates
        // by adding the camera position and compared with the hero's box 1.
        if (GameCanvas.gameState == 4) {
            if (Util.inRect(x, y, new short[] { 0, 300, 26, 320 })) {
                gameMain.keyPressed(6);
            } else if (Util.inRect(x, y, new short[] { 200, 300, 240, 320 })) {
                gameMain.keyPressed(7);
            } else if (Util.inRect(x, y, new short[] { 97, 296, 120, 320 })) {
                gameMain.keyPressed(GameCanvas.KEY_NUM0);
            } else if (Util.inRect(x, y, new short[] { 0, 0, 54, 42 })) {
                gameMain.keyPressed(GameCanvas.KEY_NUM7);
            } else if (Util.inRect(x, y, new short[] { 143, 296, 170, 320 })) {
                gameMain.keyPressed(GameCanvas.KEY_POUND);
            } else if (Util.inRect(x, y, new short[] { 70, 296, 96, 320 })) {
                gameMain.keyPressed(GameCanvas.KEY_STAR);
            } else if (Util.inRect(x, y, new short[] { 119, 296, 143, 320 })) {
                gameMain.keyPressed(GameCanvas.KEY_NUM9);
            } else {
                // A touch inside the box gives key 5. One within the box's vertical span gives 4
                // or 3 depending on the side of the center, and one within its horizontal span
                // widened by 10 gives NUM2 above the center or NUM8 below. Other points above the
                // center give NUM3 on the right or NUM1 on the left. Each branch needs world x
                // above 20, and points below the center that fit no branch send nothing.
                x += Camera.x;
                y += Camera.y;
                getBox(1, tmpRect);
                int centerX = (tmpRect[0] + tmpRect[2]) / 2;
                int centerY = (tmpRect[1] + tmpRect[3]) / 2;
                if (Util.contains(tmpRect, x, y)) gameMain.keyPressed(5);
                else if (y > tmpRect[1]
                        && y < tmpRect[3]
                        && x > 20) {
                    gameMain.keyPressed(x > centerX ? 4 : 3);
                } else if (x > tmpRect[0] - 10
                        && x < tmpRect[2] + 10
                        && x > 20) {
                    gameMain.keyPressed(y < centerY ? GameCanvas.KEY_NUM2 : GameCanvas.KEY_NUM8);
                } else if (x > centerX && x > 20 && y < centerY) {
                    gameMain.keyPressed(GameCanvas.KEY_NUM3);
                } else if (x < centerX && x > 20 && y < centerY) {
                    gameMain.keyPressed(GameCanvas.KEY_NUM1);
                }
            }
        } else if (GameCanvas.gameState != 18) {
            // In every other game state except 18, any touch acts as key 5.
            gameMain.keyPressed(5);
        }
    }

    public final void drawHint(Graphics g) {
        // The hint animation, sequence 10 of the shared effect data, is built lazily and drawn at
        // the hero's x and the top of box 1. When it finishes, flag 4 is cleared and the hint is
        // hidden, so the kept sprite can play again next time.
        if (hintVisible) {
            if (hintSprite == null || hintSprite.data == null) {
                hintSprite = new Animation(Resources.animData[Resources.effectAnimId],
                        0, 0, 10);
            }
            getBox(1, tmpRect);
            hintSprite.setPosition(posX >> 8, tmpRect[1]);
            hintSprite.mode = 1;
            hintSprite.paint(g, null);
            hintSprite.advance();
            if (hintSprite.hasFlag(4)) {
                hintSprite.clearFlag(4);
                hintVisible = false;
            }
        }
    }

    @Override
    public final boolean onAction(int newAction) {
        // Every action change the base class accepts grants 12 invincible ticks; a rejected change
        // leaves them as they are.
        if (super.onAction(newAction)) {
            invincibleTicks = 12;
            return true;
        }
        return false;
    }

    public final boolean unequipItemObj(Equipment equip) {
        return equip == null ? false : takeOffEquip(equip.getId());
    }

    public final void resetStats() {
        // Clears owned items and skills and zeroes props. Slots 20, 21, 22, 24 and 27 are then
        // marked empty with -1, and 31 and 33 are set to 1, before setLevel(1). The two default
        // entries come from Tables.heroData[0][3] and [0][5]. attrs is zeroed last so that
        // refreshStats takes every value fresh from props.
        itemTable.clear();
        skillTable.clear();
        equipSlots = new Equipment[2];
        for (int i = 0; i < props.length; i++) {
            props[i] = 0;
        }
        props[21] = -1;
        props[22]   = -1;
        props[20] = -1;
        props[24] = -1;
        props[27] = -1;
        props[31] = 1;
        props[33] = 1;
        props[34]  = 0;
        setLevel(1);
        hintVisible = false;
        childList.removeAllElements();
        props[37] = 0;
        spriteId = 0;
        equipSlots[0] = Equipment.create((short) 2, Tables.heroData[0][3]);
        equipSlots[1] = Equipment.create((short) 2, Tables.heroData[0][5]);
        for (int i = 0; i < attrs.length; i++) {
            attrs[i] = 0;
        }
        refreshStats();
    }

    public final void drawMenuIcon(Graphics g) {
        // Sets Hud.iconActive while the icon plays; update and state 14 reset that flag each
        // frame. The sprite is sequence 14 of the shared effect data, placed at the corner of hit
        // box 2, and is kept for reuse after it finishes.
        if (hudVisible) {
            Hud.iconActive = true;
            if (hudSprite == null || hudSprite.data == null) {
                hudSprite = new Animation(Resources.animData[Resources.effectAnimId],
                        0, 0, 14);
            }
            getBox(2, tmpRect);
            hudSprite.setPosition(tmpRect[0], tmpRect[1]);
            hudSprite.mode = 1;
            hudSprite.paint(g, null);
            hudSprite.advance();
            if (hudSprite.hasFlag(4)) {
                hudSprite.clearFlag(4);
                hudVisible = false;
            }
        }
    }

    /* ── react to a pending hit: die, recoil or knock back ───── */
    public final void handleHit() {
        // The pending-hit flag is consumed here. HP at 0 or below means death; in the air the
        // player recoils; in the crouch states 9, 18 and 19 the player plays the guard
        // action; otherwise knockback with 19 ticks of invincibility.
        if (hasFlag(PENDING_HIT)) {
            GameCanvas.acknowledgeInput();
            if (attrs[0] <= 0) {
                setState(4);
                setAction(ActionTable.ACTIONS[4][0]);
            } else if (state == 6) {
                setAction(ActionTable.ACTIONS[6][9]);
            } else if (state != 9 && state != 19 && state != 18) {
                changeState(5, -1, true);
                invincibleTicks = 19;
            } else {
                setAction(ActionTable.ACTIONS[9][4]);
            }
            clearFlag(PENDING_HIT);
        }
    }

    public final boolean addCoins(int n) {
        // Adds the coins to GameCanvas.hero, which may be a different instance from this one, and
        // always returns true.
        GameCanvas.hero.coins += n;
        return true;
    }

    public final boolean isBaseSuit() {
        // The base suit is hero type 0 in props[37]; second jumps, air dashes and weapon suit
        // slots depend on it.
        return props[37] == 0;
    }

    public final boolean putOnEquip(int equipID) {
        short s;
        Equipment equip = (Equipment) itemTable
                .get(String.valueOf(equipID));
        // Refused when the hero level in props[19] is below the item's attribute 2; a message is
        // printed and false returned. Item slots 0 to 4 map to props 20 to 24. For a weapon, kinds
        // 0, 1 and 2 set props[34] to 0, 2 and 1.
        if (this.props[19] < equip.getAttr(2)) {
            System.out.println("putOnEquip()->equipID=" + equipID + ", heroLevel=" + this.props[19]
                    + ", equipLevel=" + equip.getAttr(2) + ",等级不够！无法穿");
            return false;
        } else {
            s = -1;
            switch (equip.getSlot()) {
                case 0:
                    s = 20;
                    short weapType = equip.getKind();
                    if (weapType == 0) {
                        this.props[34] = 0;
                    } else if (weapType == 1) {
                        this.props[34] = 2;
                    } else if (weapType == 2) {
                        this.props[34] = 1;
                    }
                    break;
                case 1:
                    s = 21;
                    break;
                case 2:
                    s = 22;
                    break;
                case 3:
                    s = 23;
                    break;
                case 4:
                    s = 24;
                default:
                    break;
            }
            // An occupied slot is emptied through takeOffEquip first, so its stats come off before
            // the new item's non-zero stats are added to props index by index. recalcStats then
            // updates the derived values.
            if (this.props[s] != -1) {
                takeOffEquip(this.props[s]);
            }
            this.props[s] = (short) equipID;
            short[] stats = equip.getStats();
            for (int i = 0; i < stats.length; i++) {
                if (stats[i] != 0) {
                    this.props[i] = (short) (this.props[i] + stats[i]);
                }
            }
            recalcStats();
            if (s == 20) {
                // A weapon's effect string is read as a number and split at the thousands, so
                // 12034 gives 12 and 34. In the base suit, two weapons matched by name put the
                // first part into suit slot 4 only, and other weapons use slots 5 and 6; the other
                // suit uses slots 3 and 4.
                String effectStr = equip.getEffect();
                if (effectStr != null && effectStr.length() > 0) {
                    int effID = Integer.parseInt(effectStr);
                    int id0 = effID / 1000;
                    int id1 = effID - id0 * 1000;
                    if (this.props[37] == 0) {
                        if (!equip.getName().equals("\u53CC\u7BA1\u67AA")
                                && !equip.getName().equals("\u72D9\u51FB\u67AA")) {
                            setSuitSlot(5, id0, 0);
                            setSuitSlot(6, id1, 0);
                        } else {
                            setSuitSlot(4, id0, 0);
                        }
                    } else {
                        setSuitSlot(3, id0, 0);
                        setSuitSlot(4, id1, 0);
                    }
                }
            }
            return true;
        }
    }

    /* ── stand on and ride moving objects ───────────────────── */

    @Override
    public final void applyAuras() {
        // For each actor with trait 32, carryVelX is added to velX. When trackStandingOn reports
        // the hero on that actor, attachToPlatform runs and carryVelX is subtracted again.
        int idx = GameCanvas.firstActor;
        while (idx != -1) {
            Actor other = GameCanvas.actors[idx];
            if (other.hasTrait(32)) {
                if (carryVelX != 0) {
                    velX += carryVelX;
                }
                if (other != this && trackStandingOn(other)) {
                    attachToPlatform();
                    if (carryVelX != 0) {
                        velX -= carryVelX;
                    }
                }
            }
            idx = GameCanvas.nextActor[idx];
        }
    }

    public final boolean takeOffEquip(int equipID) {
        short s;
        Equipment equip = (Equipment) itemTable
                .get(String.valueOf(equipID));
        // An id missing from itemTable gives false and leaves props unchanged.
        if (equip == null) {
            return false;
        } else {
            s = -1;
            switch (equip.getSlot()) {
                case 0:
                    s = 20;
                    break;
                case 1:
                    s = 21;
                    break;
                case 2:
                    s = 22;
                    break;
                case 3:
                    s = 23;
                    break;
                case 4:
                    s = 24;
            }
            // The slot is cleared and the item's stats are subtracted, mirroring putOnEquip.
            this.props[s] = -1;
            short[] stats = equip.getStats();
            for (int i = 0; i < stats.length; i++) {
                if (stats[i] != 0) {
                    this.props[i] = (short) (this.props[i] - stats[i]);
                }
            }
            recalcStats();
            // Removing a weapon zeroes every suit slot a weapon can use in the current suit: 4, 5
            // and 6 in the base suit, and 3 and 4 otherwise.
            if (s == 20) {
                if (this.props[37] == 0) {
                    setSuitSlot(5, 0, 0);
                    setSuitSlot(6, 0, 0);
                    setSuitSlot(4, 0, 0);
                } else {
                    setSuitSlot(3, 0, 0);
                    setSuitSlot(4, 0, 0);
                }
            }
            return true;
        }
    }

    /* ── per-frame update, including level-up handling ──────── */

    @Override
    public final boolean update() {
        // deathFinished is cleared first, so it reads true only during the frame updateDeath sets
        // it. Stage.redraw and Hud.iconActive are reset each frame, and drawMenuIcon sets the icon
        // flag again while it draws.
        deathFinished = false;
        Stage.redraw  = true;
        Hud.iconActive = false;
        if (isBlocked()) return true;
        // The body runs only when Actor.update allows it. A killed hero not yet in state 4
        // switches to that state with action 57.
        if (super.update()) {
            if (killed
                    && state != 4) {
                changeState(4, -1, true);
                setAction(57);
            }

            // On level-up the level rises by one, GameCanvas.hero rebuilds its stats, and the
            // flash and sounds play. Then attrs[35] is zeroed and attrs[0] and attrs[2] are filled
            // from attrs[1] and attrs[3].
            if (checkLevelUp()) {
                Sound.play(Sound.levelUpStart);
                setLevel(props[19] + 1);
                GameCanvas.hero.refreshStats();
                Sound.play(Sound.levelUpEnd);
                GameCanvas.flash(20);
                Sound.play(20);
                attrs[35] = 0;
                attrs[0] = attrs[1];
                attrs[2] = attrs[3];
            }
            // Hits are resolved before input, so a knockback or death set here is the state
            // handleKeyInput dispatches on. Game states 2 and 23 return false before move(), so
            // the hero does not move and syncStatusFlag is skipped.
            handleHit();
            handleKeyInput();
            if (GameCanvas.gameState == 2 || GameCanvas.gameState == 23) {
                return false;
            }
            move();
            // A forced camera state overrides the state chosen by input, after movement has run.
            if (Camera.stateForced) {
                setState(Camera.forcedState);
            }
        }
        // Reached on every path through update except the early returns above.
        syncStatusFlag();
        return true;
    }

    /* ── allocate the rolling sprite queue ──────────────────── */

    public final void initSprites() {
        // Both queue entries are new animations from the current spriteId at the hero's pixel
        // position.
        sprites[0] = new Animation(
                Resources.animData[spriteId], posX >> 8, posY >> 8);
        sprites[1] = new Animation(
                Resources.animData[spriteId], posX >> 8, posY >> 8);
    }

    /* ── rotate the two-entry sprite queue, snapshotting the current frame ─ */

    public final void swapSprites() {
        // The older snapshot in sprites[0] is reused: it takes the current action, frame, pixel
        // position and mode and moves to the end. After each call sprites[1] holds the latest
        // snapshot and sprites[0] the one before.
        tempSprite = sprites[0];
        sprites[0] = sprites[1];
        tempSprite.setSequence(action);
        tempSprite.frame = sprite.frame;
        tempSprite.setPosition(posX >> 8, posY >> 8);
        tempSprite.mode = sprite.mode;
        sprites[1] = tempSprite;
    }

    /* ── keep story flag 15 at 99 or 98 depending on skill 4097's level ─ */

    public final void syncStatusFlag() {
        // Acts only while story flag 15 is between 1 and 99. A missing skill "4097" counts as
        // level 0, and when the flag is below 99 and the skill is still under level 10, nothing
        // changes.
        if (Progress.storyFlags[15] > 0 && Progress.storyFlags[15] < 100) {
            short skillLevel = 0;
            Equipment skill = (Equipment) skillTable.get("4097");
            if (skill != null) skillLevel = skill.getLevel();
            if (skillLevel >= 10 && Progress.storyFlags[15] < 99) {
                Progress.storyFlags[15] = 99;
            } else if (skillLevel < 10 && Progress.storyFlags[15] == 99) {
                Progress.storyFlags[15] = 98;
            }
        }
    }
}
