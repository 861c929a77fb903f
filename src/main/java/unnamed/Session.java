package unnamed;

import java.util.Vector;

/**
 * The game in play: its map, its task flags and its payment settings.
 */
public final class Session {

    // events waiting to run on the map
    public static Vector queue = new Vector();
    // app property AutoPay: payments may be offered where gold runs short
    public static boolean autoPay;
    public static boolean doubleExp;
    // one bit a task; saved with the game
    static int tasks;

    public String mapName;

    public static boolean isOn(int task) {
        return (tasks >> task & 1) != 0;
    }
}
