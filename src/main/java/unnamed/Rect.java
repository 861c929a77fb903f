package unnamed;

/**
 * A rectangle of a sprite frame; type 1 marks a hit rect.
 */
public final class Rect {

    public int x;
    public int y;
    public int w;
    public int h;
    public int type;

    public Rect(int x, int y, int w, int h, int type) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.type = type;
    }
}
