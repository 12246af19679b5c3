/*
 * Loads a text stage into a grid of tile bytes. load reads the resource line by line and sizes the
 * grid to the longest line. It then sets solid and platform tiles, moves the hero to its start and
 * spawns the other actors, replacing the static map. getTile is the lookup used by movement and
 * shots. paint draws the tiles in view from the Camera position and clears redraw.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The stage's 16 px tiles: 0 empty, 1 solid, 17 a platform stood on from above. Its text file
 * has a character a tile: '#' solid, '=' platform, 'H' the hero's start, 'E' an enemy, 'B' a
 * crate, 'P' a moving platform, anything else empty.
 */
public final class Stage {
    public static Stage map;
    public static boolean redraw;
    /**
     * Indexed [row][col]; rows shorter than the longest line keep 0, empty, on the right.
     */
    private final byte[][] tiles;

    private Stage(int rows, int cols) {
        tiles = new byte[rows][cols];
    }

    /** Reads the stage, places the hero and adds the stage's actors. */
    public static void load(String name) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        try {
            InputStream in = Stage.class.getResourceAsStream(name);
            // Bytes are read one at a time as characters. Only a '\n' stores a line, so the last
            // row needs a line end to count. '\r' is dropped so CRLF files read the same.
            for (int c = in.read(); c != -1; c = in.read()) {
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            in.close();
        } catch (IOException e) {
            // Read failures become an unchecked exception, so load declares none.
            throw new RuntimeException(e.toString());
        }
        // The column count is the longest line, so every row array gets the same length.
        int cols = 0;
        for (int r = 0; r < lines.size(); r++) {
            cols = Math.max(cols, ((String) lines.elementAt(r)).length());
        }
        map = new Stage(lines.size(), cols);
        for (int r = 0; r < lines.size(); r++) {
            String text = (String) lines.elementAt(r);
            for (int c = 0; c < text.length(); c++) {
                char ch = text.charAt(c);
                // Positions have 8 fractional bits: x is the tile's centre and y its bottom pixel
                // row. Example: column 2, row 3 gives x 40 << 8 = 10240 and y 63 << 8 = 16128. The
                // indexOf result matches the Resources kind index: 'H' 0, 'E' 1, 'B' 3, 'P' 4,
                // other characters -1.
                int x = c * 16 + 8 << 8, y = r * 16 + 15 << 8, kind = "HE_BP".indexOf(ch);
                if (ch == '#') map.tiles[r][c] = Actor.SOLID;
                else if (ch == '=') map.tiles[r][c] = Actor.PLATFORM;
                else if (kind == 0) {
                    // The hero is moved, not spawned, so a later 'H' overrides an earlier one.
                    GameCanvas.hero.posX = x;
                    GameCanvas.hero.posY = y;
                } else if (kind > 0) Actor.spawn(kind, x, y, false);
            }
        }
    }

    /** Width in pixels. */
    public int width() {
        // Every row has the same length, so row 0 gives the width; << 4 multiplies by 16.
        return tiles[0].length << 4;
    }

    /** Height in pixels. */
    public int height() {
        return tiles.length << 4;
    }

    /** The tile; outside the stage, solid. */
    public int getTile(int col, int row) {
        // Off-grid positions read as 1, solid, so actors and shots cannot leave the stage.
        return row < 0 || col < 0 || row >= tiles.length || col >= tiles[row].length ? 1 : tiles[row][col];
    }

    public void paint(Graphics g) {
        // Covers the 240 by 320 view inclusive at the far edge, so partly shown tiles are drawn.
        // Example: Camera.x 8 gives columns 0 to (8 + 240) >> 4 = 15.
        for (int r = Camera.y >> 4; r <= Camera.y + 320 >> 4; r++) {
            for (int c = Camera.x >> 4; c <= Camera.x + 240 >> 4; c++) {
                int t = getTile(c, r);
                if (t != 0) {
                    g.setColor(t == 1 ? 0x707070 : 0xC0C0C0);
                    // Solid tiles fill their 16 px square; the other nonzero tile, the platform,
                    // draws as a 3 px strip at its top.
                    g.fillRect((c << 4) - Camera.x, (r << 4) - Camera.y, 16, t == 1 ? 16 : 3);
                }
            }
        }
        redraw = false;
    }
}
