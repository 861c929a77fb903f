/*
 * Each public method passes a fixed text colour and outline colour to one private draw. That
 * method sets GameState.font, turns a VCENTER anchor into a TOP anchor moved up by half the font
 * height, and draws through TextDraw, plain or outlined. drawBlink also keeps a static counter
 * that each of its calls advances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The battle's text styles, one colour or effect each. The anchor is h | v; a v of VCENTER (2)
 * centres the text on y.
 */
public final class TextUtil {

    /**
     * Shared by every drawBlink call, so two blinking strings in one frame advance it twice per
     * frame.
     */
    private static int blinkTick;

    public static void drawPlain(Graphics g, String s, int x, int y, int h, int v) {
        draw(g, s, x, y, h, v, 0xFFFFFF, -1);
    }

    public static void drawPlainCenter(Graphics g, String s, int x, int y, int h, int v) {
        draw(g, s, x, y, h, v, 0xFFFF00, -1);
    }

    public static void drawText(Graphics g, String s, int x, int y, int h, int v) {
        // An outline of 0 is black, not "none": only -1 skips the outline.
        draw(g, s, x, y, h, v, 0xFFFFFF, 0);
    }

    public static void drawCentered(Graphics g, String s, int x, int y, int h, int v) {
        draw(g, s, x, y, h, v, 0xFFFFFF, 0x400000);
    }

    public static void drawLeft(Graphics g, String s, int x, int y, int h, int v) {
        draw(g, s, x, y, h, v, 0xFFFFFF, -1);
    }

    public static void drawRight(Graphics g, String s, int x, int y, int h, int v) {
        draw(g, s, x, y, h, v, 0xFFFF00, 0);
    }

    public static void drawTitle(Graphics g, String s, int x, int y, int h, int v) {
        draw(g, s, x, y, h, v, 0xFFCC00, 0x600000);
    }

    public static void drawName(Graphics g, String s, int x, int y, int h, int v) {
        draw(g, s, x, y, h, v, 0x00FF00, 0);
    }

    public static void drawFailed(Graphics g, String s, int x, int y, int h, int v) {
        draw(g, s, x, y, h, v, 0x808080, -1);
    }

    // shown on every other frame
    public static void drawBlink(Graphics g, String s, int x, int y, int h, int v) {
        // Traced from 0, calls 1, 4, 5, 8, 9 draw and calls 2, 3, 6, 7 skip. After the first call
        // the text is on for two calls and off for two.
        if ((++blinkTick & 2) == 0) {
            draw(g, s, x, y, h, v, 0x00FF00, 0);
        }
    }

    public static void drawWarn(Graphics g, String s, int x, int y, int h, int v) {
        draw(g, s, x, y, h, v, 0x40A0FF, 0);
    }

    public static void drawError(Graphics g, String s, int x, int y, int h, int v) {
        draw(g, s, x, y, h, v, 0xFF0000, 0xFFFFFF);
    }

    // outline -1 draws no outline
    private static void draw(Graphics g, String s, int x, int y, int h, int v, int colour, int outline) {
        g.setFont(GameState.font);
        // MIDP text anchors do not accept VCENTER, so it is emulated: with a 16-pixel font and y
        // of 100, the text's top goes at 92.
        if (v == Graphics.VCENTER) {
            y -= GameState.font.getHeight() / 2;
            v = Graphics.TOP;
        }
        if (outline == -1) {
            g.setColor(colour);
            // Only the plain path sets the colour here; the outlined TextDraw.draw sets both
            // colours itself.
            TextDraw.draw(g, s, x, y, h | v);
        } else {
            TextDraw.draw(g, s, x, y, h | v, outline, colour);
        }
    }
}
