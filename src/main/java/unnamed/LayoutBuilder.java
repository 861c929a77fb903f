package unnamed;

/**
 * Moves frame rects, which are relative to a frame's anchor, to a place on the screen.
 */
public final class LayoutBuilder {

    // copies of the rects moved by cx, cy
    public static Rect[] layout(Rect[] rects, int cx, int cy) {
        Rect[] moved = new Rect[rects.length];
        for (int i = 0; i < rects.length; ++i) {
            moved[i] = layoutSingle(rects[i], cx, cy);
        }
        return moved;
    }

    public static Rect layoutSingle(Rect rect, int cx, int cy) {
        return new Rect(rect.x + cx, rect.y + cy, rect.w, rect.h, rect.type);
    }
}
