/*
 * Per-kind data read by the actor code. Every array is indexed by the same kind index, 0 to 5, so
 * a new kind needs an entry in each array at the same place. kindProps seeds an actor's props. For
 * the hero, getProperty(16403) reads entry 16403 - 16384 = 19, the awakening maximum 3. The enemy
 * row gives 60 hit points, 20 experience, 12 attack and 10 % evasion. The stage loader spawns
 * kinds 1, 3 and 4 from letters, and shots spawn kind 5.
 */
package unnamed;

/**
 * The kinds of actor and their sprites. A kind id indexes kinds (the kind's number), kindFlags
 * (1: an enemy; 32: it carries the hero), kindProps (its starting props; getProperty(16384 + i)
 * reads entry i) and animData.
 */
public final class Resources {
    /** Kind ids: 0 the hero, 1 an enemy, 2 hit and dust effects, 3 a crate, 4 a moving platform, 5 a shot. */
    public static final int[] kinds = {0, 100, 200, 503, 500, 300};
    /**
     * Only kind 1 is an enemy (flag 1), and only the moving platform, kind 4, carries the hero
     * (flag 32).
     */
    public static final int[] kindFlags = {0, 1, 0, 0, 32, 0};
    /**
     * Index of the hit and dust effects kind, both in kinds and in animData.
     */
    public static final int effectAnimId = 2;

    /** [0][15]: the hero's effect kind; [0][19]: its awakening maximum. Enemy: hit points, their maximum, experience, -, attack, -, -, evasion %. */
    public static final short[][] kindProps = {
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 3},
        {60, 60, 20, 0, 12, 0, 0, 10},
        {}, {}, {}, {}
    };

    /**
     * Short names for the AnimationData flag bits that are ORed into the fourth value of each
     * action row.
     */
    private static final int L = AnimationData.LOOP, VX = AnimationData.VX, VY = AnimationData.VY,
            AY = AnimationData.AY;

    /**
     * Each entry takes action rows, box rows and an int. In an action row the first two values are
     * the first and last frame, so the hero's row {18, 33, ...} covers 16 frames. Rows flagged VX,
     * VY or AY carry those values in the seventh, eighth and ninth places, for example VY -2048
     * with AY 256. Each box row holds two boxes of four values relative to the actor's position;
     * the second box is all zeros when unused.
     */
    public static final AnimationData[] animData = {
        new AnimationData(new short[][] {
            {0, 0, 4, L | VX | VY | AY, 0, 0, 0, 0, 0},
            {1, 1, 4, L | VX, 0, 0, 1024, 0, 0},
            {2, 4, 3, VX, 0, 0, 0, 0, 0},
            {5, 5, 4, VX, 0, 0, -1024, 0, 0},
            {6, 6, 2, 0, 0, 0, 0, 0, 0},
            {7, 7, 4, VY | AY, 0, 0, 0, -2048, 256},
            {8, 8, 2, L | AY, 0, 0, 0, 0, 256},
            {9, 9, 4, VX | VY | AY, 0, 0, 2048, -2048, 256},
            {10, 10, 2, L | AY, 0, 0, 0, 0, 256},
            {11, 11, 4, VX | VY | AY, 0, 0, 2048, -2048, 256},
            {12, 12, 4, VY | AY, 0, 0, 0, -2048, 256},
            {13, 13, 3, VX | AY, 0, 0, 0, 0, 256},
            {14, 14, 2, L | VX, 1, 0, 0, 0, 0},
            {15, 16, 2, VX, 1, 0, 0, 0, 0},
            {17, 17, 3, VX, 1, 0, 1024, 0, 0},
            {18, 33, 4, VX, 2, 4, 0, 0, 0},
            {34, 41, 4, 0, 2, 4, 0, 0, 0},
            {42, 42, 3, VX, 1, 0, 0, 0, 0},
            {43, 51, 4, VX, 3, 4, 0, 0, 0},
            {52, 53, 3, VX | VY | AY, 0, 0, 0, 0, 0},
            {54, 58, 4, VX, 0, 0, 0, 0, 0},
            {59, 59, 6, VX, 4, 30, 0, 0, 0},
            {60, 63, 4, VX, 0, 0, 0, 0, 0},
            {64, 64, 2, VX, 0, 0, -2048, 0, 0}
        }, new short[][] {
            {-7, -31, 7, 0, 0, 0, 0, 0},
            {-7, -15, 7, 0, 0, 0, 0, 0},
            {-7, -31, 7, 0, 6, -26, 30, -10},
            {-7, -15, 7, 0, 6, -14, 28, -2},
            {-7, -31, 7, 0, -64, -64, 64, 8}
        }, 0x3060FF),
        new AnimationData(new short[][] {
            {0, 0, 4, L | AY, 0, 0, 0, 0, 256},
            {1, 1, 3, 0, 0, 0, 0, 0, 0},
            {24, 24, 4, 0, 0, 0, 0, 0, 0}
        }, new short[][] {{-8, -27, 8, 0, 0, 0, 0, 0}}, 0xD03030),
        new AnimationData(new short[][] {{0, 14, 4, 0, 0, 0, 0, 0, 0}},
                new short[][] {{-6, -6, 6, 6, 0, 0, 0, 0}}, 0xFFFF80),
        new AnimationData(new short[][] {{0, 0, 1, L, 0, 0, 0, 0, 0}, {1, 1, 4, 0, 0, 0, 0, 0, 0}},
                new short[][] {{-8, -15, 7, 0, 0, 0, 0, 0}}, 0xA07030),
        new AnimationData(new short[][] {{0, 0, 1, L | VX, 0, 0, 512, 0, 0}},
                new short[][] {{-24, 0, 23, 7, 0, 0, 0, 0}}, 0x60A060),
        new AnimationData(new short[][] {{0, 0, 2, L | VX, 0, 0, 3072, 0, 0}},
                new short[][] {{-3, -2, 3, 2, 0, 0, 0, 0}}, 0xFFA000)
    };
}
