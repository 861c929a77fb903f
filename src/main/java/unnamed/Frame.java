package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One frame of a sprite sheet: a w x h part of a picture drawn at (dx, dy) from the anchor, and
 * rects placed relative to the anchor.
 */
public final class Frame {

    Image image;
    int w;
    int h;
    int dx;
    int dy;
    Rect[] rects = new Rect[0];

    public void draw(Graphics g, int x, int y) {
        if (image != null) {
            g.drawRegion(image, 0, 0, w, h, Sprite.TRANS_NONE, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void paint(Graphics g, int x, int y) {
        draw(g, x, y);
    }

    // rects a to b, b included
    public Rect[] slice(int a, int b) {
        Rect[] result = new Rect[b - a + 1];
        System.arraycopy(rects, a, result, 0, result.length);
        return result;
    }

    public Rect frame(int i) {
        return rects[i];
    }

    // the drawn area, relative to the anchor
    public Rect bounds() {
        return new Rect(dx, dy, w, h, 0);
    }

    public Rect[] hitRects() {
        return rects;
    }
}
