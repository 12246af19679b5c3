/*
 * Simulates one stage object each tick. update counts its timers, advances its sprite and runs the
 * behaviour its kind's class selects. move applies speed and gravity against the tile map one
 * pixel at a time. The current action's row supplies the body and attack boxes that contact, hits
 * and movement all measure against, so setAction changes both what is drawn and where the actor
 * collides. Stats live in props, copied from the kind's table at spawn. The hero is reached
 * through GameCanvas.hero for touch damage, experience and the status bar.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * An object of the stage: the hero and every other kind (see Resources). Positions and speeds
 * carry 8 fractional bits; boxes are {x0, y0, x1, y1} in world pixels, edges included.
 */
public class Actor {
    /** Flag 0x80000001: facing left. 0x80000008: the hero's attacks can hit it. */
    public static final int FACING_LEFT = -2147483647, HITTABLE = -2147483640;
    /** Flags the hero sets on what it hits: a pending hit, and a hit by the hero's attack. */
    public static final int PENDING_HIT = 1074790400, HIT_BY_HERO = 1082130432;
    /**
     * Tile values from Stage.map.getTile: 1 blocks every way; 17 blocks only from above, and only
     * while clipPlatforms is on.
     */
    static final int SOLID = 1, PLATFORM = 17;

    /**
     * With 8 fractional bits, posX 0x1280 is pixel 18.5 and >> 8 gives 18; a velX of 256 moves one
     * pixel per tick.
     */
    public int posX, posY, velX, velY, accelX, accelY;
    /**
     * stateTicks restarts on setState; update adds to it while airborne, and classes 100 and 500
     * also use it as their own tick counter.
     */
    public int action, state, stateTicks;
    public Animation sprite;
    public int spriteId;
    /**
     * Copied from the kind at spawn; the code here reads 0 hit points, 1 their maximum, 2
     * experience given on death, 4 attack, 5 defence, 7 dodge chance in percent and 19 level.
     */
    public short[] props = new short[40];
    public int[] params = new int[9];
    public int kindId;
    public int invincibleTicks;
    public int layer;
    public int typeFlags, collisionMask;
    public Actor standingOn;
    public int contactSides, carryVelX;
    public boolean airborne, onGround, blockedAbove;
    /** Off while dropping through a platform tile (17). */
    public boolean clipPlatforms = true;
    public boolean killed, dodged;
    /**
     * stunValue counts down one per tick in update, and the kind's behaviour is skipped until it
     * reaches 0.
     */
    public short statusValue, stunValue;
    public boolean hintVisible;
    public Animation hintSprite;
    public Vector childList = new Vector();
    public int[] tmpRect = new int[4], tmpRect2 = new int[4];
    /**
     * Flags with the 0x40000000 bit live in flagsLow and the rest in flagsHigh; the top two bits
     * only choose the group.
     */
    private int flagsLow, flagsHigh;
    String tipText;
    int tipTicks, tipColor;

    /** Makes an actor of a kind id at x, y and adds it to the stage, behind the others or in front. */
    public static Actor spawn(int kind, int x, int y, boolean behind) {
        Actor a = new Actor();
        a.kindId = kind;
        a.spriteId = kind;
        a.posX = x;
        a.posY = y;
        a.layer = behind ? 0 : 1;
        // Copies as many entries as the kind has, so later props stay 0; a kind with more than 40
        // entries does not fit.
        System.arraycopy(Resources.kindProps[kind], 0, a.props, 0, Resources.kindProps[kind].length);
        if (a.hasTrait(1)) {
            a.setFlag(HITTABLE);
        }
        // The sprite must exist before setAction, which reads it; it takes the position in whole
        // pixels.
        a.sprite = new Animation(Resources.animData[kind], x >> 8, y >> 8);
        a.setAction(0);
        // add pushes it at the list's head, so a loop already walking the list does not reach it;
        // it is first updated on the next tick.
        GameCanvas.add(a);
        return a;
    }

    /* ── flags: 0x40xxxxxx and 0x80xxxxxx are two groups of bits ─ */

    private static int bits(int flag) {
        // FACING_LEFT keeps bit 1, HITTABLE bit 8, PENDING_HIT 0x100000 and HIT_BY_HERO 0x800000.
        return flag & 0x3FFFFFFF;
    }

    public boolean hasFlag(int flag) {
        // True only when every bit of the flag is set in its group.
        return (((flag & 0x40000000) != 0 ? flagsLow : flagsHigh) & bits(flag)) == bits(flag);
    }

    public void setFlag(int flag) {
        if ((flag & 0x40000000) != 0) flagsLow |= bits(flag);
        else flagsHigh |= bits(flag);
    }

    public void clearFlag(int flag) {
        if ((flag & 0x40000000) != 0) flagsLow &= ~bits(flag);
        else flagsHigh &= ~bits(flag);
    }

    public boolean hasTrait(int trait) {
        return (Resources.kindFlags[kindId] & trait) != 0;
    }

    /* ── state and action ─────────────────────────────────────── */

    public boolean setState(int newState) {
        state = newState;
        stateTicks = 0;
        return true;
    }

    /** Plays an action from its start; its row may set the speed it starts with. */
    public void setAction(int newAction) {
        action = newAction;
        sprite.setSequence(newAction);
        // The sprite takes direction 1 for facing left.
        sprite.setDirection(getFacing() < 0 ? 1 : 0);
        short[] row = sprite.data.row(newAction);
        // The row's speed runs along the facing: a row velX of 384 gives -384 (1.5 pixels a tick
        // leftwards) when facing left.
        if ((row[3] & AnimationData.VX) != 0) velX = row[6] * getFacing();
        if ((row[3] & AnimationData.VY) != 0) velY = row[7];
        if ((row[3] & AnimationData.AY) != 0) accelY = row[8];
    }

    public void restartAction() {
        sprite.setSequence(action);
    }

    /** An action handed in from outside: played unless the actor is dead. */
    public boolean onAction(int newAction) {
        // State 4 is death in the hero's state table, so a dying actor ignores outside actions.
        if (killed || state == 4) {
            return false;
        }
        setAction(newAction);
        return true;
    }

    public int getFacing() {
        return hasFlag(FACING_LEFT) ? -1 : 1;
    }

    public void turnAround() {
        if (hasFlag(FACING_LEFT)) clearFlag(FACING_LEFT);
        else setFlag(FACING_LEFT);
        // The speed flips with the facing, so the actor keeps moving the way it now faces.
        velX = -velX;
        sprite.setDirection(getFacing() < 0 ? 1 : 0);
    }

    public int getMode() {
        return sprite.mode;
    }

    /* ── boxes and contact ────────────────────────────────────── */

    /** Box 1 (body) or 2 (attack) of the action shown. */
    public void getBox(int type, int[] rect) {
        // The box comes from the action's row, placed at the whole-pixel position and mirrored
        // when facing left.
        sprite.data.box(action, type, posX >> 8, posY >> 8, getFacing() < 0, rect);
    }

    /** True on the tick a hitting frame begins. */
    public boolean isAttackFrame() {
        // Flag 8 lasts one tick, so this is true once per hitting frame, not on every tick that
        // frame shows.
        return sprite.hasFlag(8) && sprite.isHitFrame();
    }

    /** This actor's attack box against the other's body. */
    public boolean hits(Actor other) {
        getBox(2, tmpRect);
        other.getBox(1, tmpRect2);
        return Util.intersects(tmpRect, tmpRect2);
    }

    /** Whether the other stands behind this actor's back. */
    public boolean isBehind(Actor other) {
        // Facing right at 100 with the other at 80: (80 - 100) * 1 is negative, so the other is
        // behind.
        return (other.posX - posX) * getFacing() < 0;
    }

    /** The other's sides this body touches: 1 its bottom, 2 its top (landing), 4 its left, 8 its right. */
    public int checkContact(Actor other, int mask) {
        getBox(1, tmpRect);
        other.getBox(1, tmpRect2);
        int sides = 0;
        // Top and bottom contacts need the boxes to overlap across.
        if (tmpRect[0] <= tmpRect2[2] && tmpRect2[0] <= tmpRect[2]) {
            // Side 2: this bottom has reached the other's top and was at most one pixel below it
            // before this tick's fall. Bottom 52, top 50 and velY 768 (3 pixels) give 49, which is
            // within 51, so it lands.
            if (velY >= 0 && tmpRect[3] >= tmpRect2[1] && tmpRect[3] - (velY >> 8) <= tmpRect2[1] + 1) sides |= 2;
            // Side 1 mirrors this for a rising body meeting the other's bottom.
            if (velY <= 0 && tmpRect[1] <= tmpRect2[3] && tmpRect[1] - (velY >> 8) >= tmpRect2[3] - 1) sides |= 1;
        }
        // Side contacts need the boxes to overlap in height; edges that only touch do not count.
        if (tmpRect[1] < tmpRect2[3] && tmpRect2[1] < tmpRect[3]) {
            // Side 4: this box spans the other's left edge from the left. Side 8: it spans the
            // other's right edge from the right.
            if (tmpRect[2] >= tmpRect2[0] && tmpRect[0] < tmpRect2[0]) sides |= 4;
            if (tmpRect[0] <= tmpRect2[2] && tmpRect[2] > tmpRect2[2]) sides |= 8;
        }
        // The mask keeps only the sides the caller asks about.
        return sides & mask;
    }

    /** Stands on standingOn's top, if any, and moves with it. */
    public void attachToPlatform() {
        if (standingOn == null) return;
        standingOn.getBox(1, tmpRect);
        // The feet go to the carrier's top pixel, and any fraction is dropped.
        posY = tmpRect[1] << 8;
        carryVelX = standingOn.velX;
        // The actor moves by the carrier's speed this tick, on top of its own movement.
        posX += carryVelX;
        velY = 0;
        onGround = true;
    }

    /** Whether the box, taken facing dir and moved dy down, meets a solid tile: kept in blockedAbove. */
    public void alignToBox(int[] box, int dir, int dy) {
        blockedAbove = solid(box[0], box[1] + dy, box[2], box[3] + dy, false);
    }

    /** A solid tile in the pixel rectangle; with platforms, a platform tile whose top row it holds. */
    private boolean solid(int x0, int y0, int x1, int y1, boolean platforms) {
        // Tiles are 16 pixels: x >> 4 gives the column and y >> 4 the row.
        for (int r = y0 >> 4; r <= y1 >> 4; r++) {
            for (int c = x0 >> 4; c <= x1 >> 4; c++) {
                int t = Stage.map.getTile(c, r);
                // A platform counts only when the rectangle's bottom is the tile's top row. Row 2
                // starts at pixel 32, so y1 = 32 meets it and y1 = 33 does not.
                if (t == SOLID || platforms && t == PLATFORM && y1 == r << 4) return true;
            }
        }
        return false;
    }

    /** Speed, gravity and the tiles, a pixel at a time; sets onGround and blockedAbove. */
    public void move() {
        // A grounded actor restarts from zero downward speed, so gravity cannot pile up while it
        // stands.
        if (onGround && velY > 0) velY = 0;
        velX += accelX;
        velY += accelY;
        carryVelX = standingOn == null ? 0 : standingOn.velX;
        getBox(1, tmpRect);
        // dx is in whole pixels: posX 0x1080 (16.5) plus velX 0x180 (1.5) gives 18 - 16 = 2. A
        // speed below one pixel yields 0 until the fraction carries over.
        int dx = ((posX + velX) >> 8) - (posX >> 8), step = dx < 0 ? -1 : 1, i = 0;
        while (i != dx && !solid(tmpRect[0] + i + step, tmpRect[1], tmpRect[2] + i + step, tmpRect[3], false)) i += step;
        // A free path keeps the fractional part of the move too.
        if (i == dx) posX += velX;
        else {
            // + binds before <<, so this is the last free pixel shifted back into fixed point with
            // its fraction dropped; the horizontal speed stops.
            posX = (posX >> 8) + i << 8;
            velX = 0;
        }
        getBox(1, tmpRect);
        int dy = ((posY + velY) >> 8) - (posY >> 8);
        step = dy < 0 ? -1 : 1;
        // Up, the row over the head; down, the row under the feet, where a platform's top holds too.
        for (i = 0; i != dy; i += step) {
            // Rising checks the row above the box's top; falling checks the row below its bottom.
            int row = step < 0 ? tmpRect[1] + i + step : tmpRect[3] + i + step;
            // Platforms hold only while falling, and only while clipPlatforms is on.
            if (solid(tmpRect[0], row, tmpRect[2], row, step > 0 && clipPlatforms)) break;
        }
        // Set only when an upward move stopped early.
        blockedAbove = i != dy && step < 0;
        if (i == dy) posY += velY;
        else {
            // A landing keeps its speed for a tick, so that the landing can tell a hard one.
            posY = (posY >> 8) + i << 8;
            if (blockedAbove) velY = 0;
        }
        getBox(1, tmpRect);
        // The actor stands when the row just under its feet holds a solid tile, or a platform
        // while clipping.
        onGround = solid(tmpRect[0], tmpRect[3] + 1, tmpRect[2], tmpRect[3] + 1, clipPlatforms);
        // Dropping through ends once the tile at the position (pixels >> 4, hence posX >> 12) is
        // not a platform.
        if (!clipPlatforms && Stage.map.getTile(posX >> 12, posY >> 12) != PLATFORM) clipPlatforms = true;
    }

    /* ── stats ────────────────────────────────────────────────── */

    /** getProperty(16384 + i) is entry i of the kind's props. */
    public int getProperty(int id) {
        short[] p = Resources.kindProps[kindId];
        // Ids outside 16384 up to the table's length give 0. This reads the kind's table, not this
        // actor's props.
        return id - 16384 >= 0 && id - 16384 < p.length ? p[id - 16384] : 0;
    }

    /** Keeps hit points within their maximum after props change. */
    public void recalcStats() {
        // Only the upper bound is kept; hit points may be 0 or less.
        if (props[0] > props[1]) props[0] = props[1];
    }

    /** Takes the level's gains from the hero's table (hit points, attack, defence per level) and refills. */
    public void setLevel(int level) {
        short[] hero = Tables.heroData[0];
        // Gains scale with the levels gained: going from level 1 to 3 with 10 hit points a level
        // adds 20 to the maximum. A lower level subtracts.
        int gained = level - props[19];
        props[1] += (short) (hero[1] * gained);
        props[4] += (short) (hero[2] * gained);
        props[5] += (short) (hero[4] * gained);
        props[19] = (short) level;
        // Refills hit points to the new maximum.
        props[0] = props[1];
    }

    /** The hero has the experience its level asks for. */
    public boolean checkLevelUp() {
        // Needs experience of at least level times the table's step: level 2 with a step of 100
        // needs 200. No experience is spent here.
        return this == GameCanvas.hero && GameCanvas.hero.attrs[35] >= props[19] * Tables.heroData[0][6];
    }

    /** A status (2: damage) or stun (1: stops) effect landing on this actor. */
    public void applyEffect(int kind, int value) {
        // Any kind but 2 only stops the horizontal speed.
        if (kind == 2) props[0] -= value;
        else velX = 0;
    }

    /** The attack landed: each hit that lands earns a skill point. */
    public void onHitTarget() {
        GameCanvas.skillPoints++;
    }

    /* ── each frame ───────────────────────────────────────────── */

    /** Runs one tick; false while stunned, when the actor does nothing more this tick. */
    public boolean update() {
        // These timers run even while stunned.
        if (invincibleTicks > 0) invincibleTicks--;
        if (tipTicks > 0) tipTicks--;
        if (airborne) stateTicks++;
        // The sprite advances before the stun check, so a stunned actor still animates.
        sprite.advance();
        if (stunValue > 0) {
            stunValue--;
            return false;
        }
        // The kind's class picks the behaviour; classes not listed do nothing more this tick.
        switch (Resources.kinds[kindId]) {
            case 100:
                updateEnemy();
                break;
            case 200:
                // Class 200 ends when its animation has played out.
                killed = sprite.hasFlag(4);
                break;
            case 300:
                Projectiles.fly(this);
                break;
            case 500:
                // Class 500 turns around every 48 ticks and moves by velX each tick, without
                // checking tiles.
                if (++stateTicks % 48 == 0) velX = -velX;
                posX += velX;
                break;
            case 503:
                if (hasFlag(PENDING_HIT)) {
                    clearFlag(PENDING_HIT);
                    // Class 503 plays action 1 when hit and is gone once that action has ended.
                    setAction(1);
                }
                killed = action == 1 && sprite.hasFlag(4);
        }
        return true;
    }

    /** Takes the hero's hits, walks at the hero when near and hurts it on touch. */
    private void updateEnemy() {
        BattleScene hero = GameCanvas.hero;
        if (hasFlag(HIT_BY_HERO)) {
            clearFlag(HIT_BY_HERO);
            // Damage is skipped when the previous roll dodged; the roll below decides the next
            // hit. A new actor has dodged false, so its first hit lands.
            if (!dodged) props[0] -= CombatCalc.damage;
            dodged = Util.random(1, 100) <= props[7];
            // Six ticks of invincibility, and the recoil action 1.
            invincibleTicks = 6;
            setAction(1);
        }
        if (props[0] <= 0) {
            // The hero gains this kind's experience.
            hero.attrs[35] += props[2];
            killed = true;
            return;
        }
        // Any action but idle, such as the recoil, returns to idle when it ends.
        if (action != 0 && sprite.hasFlag(4)) setAction(0);
        // - binds before >>, so dx is the gap in whole pixels.
        int dx = hero.posX - posX >> 8;
        velX = 0;
        // Within 160 pixels, an idle enemy turns to the hero and walks one pixel a tick; out of
        // range it stands still.
        if (action == 0 && dx > -160 && dx < 160) {
            if (dx * getFacing() < 0) turnAround();
            velX = getFacing() * 256;
        }
        move();
        getBox(1, tmpRect);
        hero.getBox(1, tmpRect2);
        // Touch damage comes at most every 21 ticks, and not while the hero is invincible or dead.
        // Attack 12 against defence 5 takes 7, and never less than 1.
        if (++stateTicks > 20 && hero.invincibleTicks <= 0 && hero.state != 4 && Util.intersects(tmpRect, tmpRect2)) {
            stateTicks = 0;
            hero.attrs[0] -= Math.max(1, props[4] - hero.attrs[5]);
            // Marks the hit for the hero's own handling.
            hero.setFlag(PENDING_HIT);
        }
    }

    public void applyAuras() {
    }

    public void render(Graphics g) {
        // The drawn position is taken from the fixed-point one just before painting.
        sprite.setPosition(posX >> 8, posY >> 8);
        sprite.paint(g, null);
    }

    /** Leaves the stage: the loop drops it. */
    public void exit() {
        killed = true;
    }

    /** Back to its starting run state. */
    public void reset() {
        // Clears motion, flags and counters but keeps props, action and position.
        velX = velY = accelX = accelY = carryVelX = 0;
        flagsLow = flagsHigh = 0;
        invincibleTicks = 0;
        statusValue = stunValue = 0;
        killed = airborne = dodged = false;
        clipPlatforms = true;
        standingOn = null;
    }

    /* ── texts ────────────────────────────────────────────────── */

    /** Shows a tip over the actor for ticks (0: 40), in red when color is 1. */
    public void showTip(int ticks, String text, byte color) {
        tipText = text;
        // 0 or less gives 40 ticks.
        tipTicks = ticks > 0 ? ticks : 40;
        tipColor = color == 1 ? 0xFF4040 : 0xFFFFFF;
    }

    /** The tip, centred on x, y in screen pixels. */
    public void drawOverhead(Graphics g, int x, int y) {
        if (tipTicks > 0) {
            g.setColor(tipColor);
            g.drawString(tipText, x, y, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    /** The hero's hit points, level and points at the top of the screen. */
    public void drawStatus(Graphics g) {
        BattleScene hero = GameCanvas.hero;
        g.setColor(0x602020);
        g.fillRect(4, 4, 80, 6);
        g.setColor(0xFF3030);
        // The bar is 80 pixels when full: 30 of 60 hit points give 40. Negative hit points give 0,
        // and a maximum of 0 is taken as 1.
        g.fillRect(4, 4, 80 * Math.max(0, hero.attrs[0]) / Math.max(1, hero.attrs[1]), 6);
        g.setColor(0xFFFFFF);
        g.drawString("Lv " + hero.props[19] + "  SP " + GameCanvas.skillPoints + "  AP "
                + GameCanvas.awakenPoints, 4, 12, Graphics.TOP | Graphics.LEFT);
    }
}
