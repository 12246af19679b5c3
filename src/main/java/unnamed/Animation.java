/*
 * Plays one action of an AnimationData over time and draws it as boxes. advance steps frames at
 * the Timing pace and raises flags the actor reads. paint places the data's boxes at the stored
 * world position, shifted by the camera. The owner must set the position before painting, as
 * Actor.render does each frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite playing one action of its data. Flag 4: the action has played to its end; flag 8: a
 * new frame began this tick.
 */
public final class Animation {
    public AnimationData data;
    public int frame;
    /** 0 draws the frame filled, 1 in outline (effects and overlays). */
    public int mode;
    private int x, y, direction, sequence, ticks, flags;
    private final int[] rect = new int[4];

    public Animation(AnimationData data, int x, int y) {
        this(data, x, y, 0);
    }

    public Animation(AnimationData data, int x, int y, int sequence) {
        this.data = data;
        setPosition(x, y);
        setSequence(sequence);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
        frame = 0;
        ticks = 0;
        // Flags restart at 8 alone: a new action counts as a frame beginning this tick, and the
        // end flag 4 of the old action is cleared.
        flags = 8;
    }

    /** 0 faces right, 1 left. */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int frameCount(int action) {
        return data.row(action)[2];
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public void clearFlag(int flag) {
        flags &= ~flag;
    }

    /** Whether the frame shown is one that hits. */
    public boolean isHitFrame() {
        // Bit number frame of the mask tells whether that frame hits; a mask of 6 marks frames 1
        // and 2.
        return (data.row(sequence)[5] >> frame & 1) != 0;
    }

    /** One tick: the frame moves on every Timing.scale() ticks; a looping action starts over. */
    public void advance() {
        // The new-frame flag is cleared first, so it holds for a single tick.
        flags &= ~8;
        if (++ticks < Timing.scale()) {
            return;
        }
        ticks = 0;
        short[] row = data.row(sequence);
        if (frame + 1 < row[2]) {
            frame++;
            flags |= 8;
        } else {
            // Flag 4 stays set until the next setSequence. An action that does not loop keeps
            // showing its last frame.
            flags |= 4;
            if ((row[3] & AnimationData.LOOP) != 0) {
                frame = 0;
                flags |= 8;
            }
        }
    }

    public void dispose() {
        data = null;
    }

    /** The placeholder art: the body box in the data's colour, the attack box on hit frames. */
    public void paint(Graphics g, short[] suit) {
        if (data == null) {
            return;
        }
        data.box(sequence, 1, x - Camera.x, y - Camera.y, direction == 1, rect);
        g.setColor(data.color);
        if (mode == 0) {
            // fillRect covers width pixels while drawRect covers width + 1, hence the + 1 only
            // here, since both box edges are included.
            g.fillRect(rect[0], rect[1], rect[2] - rect[0] + 1, rect[3] - rect[1] + 1);
        } else {
            g.drawRect(rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1]);
        }
        if (suit != null && (suit[3] | suit[4] | suit[5] | suit[6]) != 0) {
            // A weapon in the suit: a bar at the front hand.
            g.setColor(0xFFFFFF);
            g.fillRect(direction == 1 ? rect[0] - 6 : rect[2], (rect[1] + rect[3]) / 2, 6, 2);
        }
        if (isHitFrame()) {
            data.box(sequence, 2, x - Camera.x, y - Camera.y, direction == 1, rect);
            g.setColor(0xFFFFFF);
            g.drawRect(rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1]);
        }
    }
}
