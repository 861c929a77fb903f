package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a string, plain or with a one-pixel outline.
 */
public final class TextDraw {

    public static void draw(Graphics g, String s, int x, int y, int anchor) {
        g.drawString(s, x, y, anchor);
    }

    // the outline first, at the four neighbours, then the text in its colour
    public static void draw(Graphics g, String s, int x, int y, int anchor, int outline, int colour) {
        g.setColor(outline);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(colour);
        g.drawString(s, x, y, anchor);
    }
}
