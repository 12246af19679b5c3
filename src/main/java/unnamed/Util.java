/*
 * Static helpers: three box tests that differ only in which edges count, and one shared Random for
 * every caller.
 */
package unnamed;

import java.util.Random;

/** Rectangle tests on {x0, y0, x1, y1} and random numbers. */
public final class Util {
    private static final Random rnd = new Random();

    /** Whether the point lies in r, right and bottom edges left out. */
    public static boolean inRect(int x, int y, short[] r) {
        // Example: r {0, 0, 16, 16} holds (15, 15) but not (16, 0).
        return x >= r[0] && x < r[2] && y >= r[1] && y < r[3];
    }

    /** Whether the point lies in r, edges included. */
    public static boolean contains(int[] r, int x, int y) {
        return x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3];
    }

    /** Whether the two boxes meet, touching edges included. */
    public static boolean intersects(int[] a, int[] b) {
        // Boxes that only share an edge, such as a[2] == b[0], still count as meeting.
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    /** A random number from a to b, both ends included. */
    public static int random(int a, int b) {
        // b must not be below a, or nextInt gets a bound of zero or less and throws. Example:
        // random(3, 5) is 3 + nextInt(3), giving 3, 4 or 5.
        return a + rnd.nextInt(b - a + 1);
    }
}
