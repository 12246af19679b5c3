/*
 * Spawns the hero's shots as actors and moves them one tick at a time. fire sets the direction,
 * the sprite mode and the damage in props[4]. fly is called once a tick for each shot. It moves
 * the shot, ends it after 30 ticks or inside a solid tile, and otherwise deals the damage to the
 * first hurtable actor whose box meets it.
 */
package unnamed;

/** The hero's shots: they fly straight and hurt the first enemy they meet. */
public final class Projectiles {
    /**
     * SHOT is the kind index passed to Actor.spawn; RANGE_TICKS is the shot's life in ticks.
     */
    private static final int SHOT = 5, RANGE_TICKS = 30;

    public static void fire(int x, int y, int mode, int facing, int damage) {
        Actor shot = Actor.spawn(SHOT, x, y, false);
        // A shot spawns facing one way, and a negative facing turns it around.
        if (facing < 0) shot.turnAround();
        shot.sprite.mode = mode;
        shot.props[4] = (short) damage;
    }

    /** One tick of a shot; it goes at a wall, at an enemy or out of range. */
    static void fly(Actor shot) {
        shot.posX += shot.velX;
        shot.getBox(1, shot.tmpRect);
        // posX has 8 fractional bits, so >> 12 goes straight to the 16 px tile column. Example:
        // posX 0x2880 is pixel 40, which is tile 2.
        shot.killed = ++shot.stateTicks > RANGE_TICKS || Stage.map.getTile(shot.posX >> 12, shot.posY >> 12) == Actor.SOLID;
        // The loop stops once the shot is killed, so a shot hurts at most one actor.
        for (int i = GameCanvas.firstActor; i != -1 && !shot.killed; i = GameCanvas.nextActor[i]) {
            Actor other = GameCanvas.actors[i];
            other.getBox(1, shot.tmpRect2);
            // Only actors with trait 1, hit points left in props[0] and no invincibility ticks can
            // be hit.
            if (other.hasTrait(1) && other.props[0] > 0
                    && other.invincibleTicks <= 0 && Util.intersects(shot.tmpRect, shot.tmpRect2)) {
                // The damage comes straight off hit points, with no defence or evasion applied.
                other.props[0] -= shot.props[4];
                // Six invincibility ticks stop other shots from hitting the same actor on the next
                // frames.
                other.invincibleTicks = 6;
                other.setAction(1);
                shot.killed = true;
            }
        }
    }
}
