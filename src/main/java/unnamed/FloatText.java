package unnamed;

/**
 * A number or word that rises over a monster for a few frames.
 */
public final class FloatText {

    public int x;
    public int y;
    public boolean bold;
    public String text;
    // frames left; the battle's paint counts it down
    public int life = 20;

    public FloatText(int x, int y, boolean bold, String text) {
        this.x = x;
        this.y = y;
        this.bold = bold;
        this.text = text;
    }
}
