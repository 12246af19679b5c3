/*
 * Holds one sprite's action rows and box table. row finds the row whose id range covers an action,
 * and box places that row's box at a position, mirrored when facing left.
 */
package unnamed;

/**
 * The frames of one sprite's actions. The art is missing: each action keeps only its frame
 * count, its body and attack boxes, which frames hit, and the motion it starts with.
 */
public final class AnimationData {
    /** Row bits: the action loops; it sets velX (along the facing), velY, accelY. */
    public static final int LOOP = 1, VX = 2, VY = 4, AY = 8;

    /** Rows {first action, last action, frames, bits, box, hit-frame mask, velX, velY, accelY}. */
    private final short[][] actions;
    /** Boxes {body x0, y0, x1, y1, attack x0, y0, x1, y1} in pixels around the feet, facing right. */
    private final short[][] boxes;
    public final int color;

    public AnimationData(short[][] actions, short[][] boxes, int color) {
        this.actions = actions;
        this.boxes = boxes;
        this.color = color;
    }

    /** The row of an action; an action without its own row plays the first. */
    public short[] row(int action) {
        for (int i = 0; i < actions.length; i++) {
            // The first row whose range holds the action wins.
            if (action >= actions[i][0] && action <= actions[i][1]) {
                return actions[i];
            }
        }
        return actions[0];
    }

    /** Box 1 (body) or 2 (attack) of an action placed at x, y, in r. */
    public void box(int action, int type, int x, int y, boolean left, int[] r) {
        short[] b = boxes[row(action)[4]];
        int o = type == 2 ? 4 : 0;
        // Facing left mirrors around x: a box from 2 to 10 becomes 90 to 98 at x = 100, instead of
        // 102 to 110.
        r[0] = x + (left ? -b[o + 2] : b[o]);
        r[1] = y + b[o + 1];
        r[2] = x + (left ? -b[o] : b[o + 2]);
        r[3] = y + b[o + 3];
    }

    /** A new suit: the slots 0 to 6 that equipment sets. */
    public short[] createSuit() {
        return new short[7];
    }
}
