package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * What the whole game shares: screen size, font, keys, dialogs, the player's gold, items and
 * features, and the save slots' headers.
 */
public final class GameState {

    // each size has two names; both are set together
    public static int screenWidth = 240;
    public static int width = 240;
    public static int screenHeight = 320;
    public static int height = 320;
    public static Font font = Font.getDefaultFont();
    public static int lineHeight = font.getHeight() + 2;

    static final int KEY_UP = 1, KEY_DOWN = 2, KEY_LEFT = 4, KEY_RIGHT = 8, KEY_FIRE = 16,
        KEY_SOFT_LEFT = 32, KEY_SOFT_RIGHT = 64, KEY_2 = 128, KEY_4 = 256, KEY_6 = 512, KEY_8 = 1024;
    // keys pressed since the last tick, and those the current tick sees
    static int pendingKeys;
    static int keys;

    public static Vector dialogs = new Vector();
    public static boolean musicEnabled;
    public static int money;
    public static Item[] items;
    // index 3 is capture
    public static Feature[] features = new Feature[]{new Feature(), new Feature(), new Feature(), new Feature()};
    public static boolean battleActive;
    public static int activeEvent = -1;

    public static int slotCount = 3;
    public static int[] mapStates = new int[]{-1, -1, -1};
    public static boolean[] slotUsed = new boolean[slotCount];
    public static String[] slotLabels = new String[slotCount];
    public static int[] slotCreatureCounts = new int[slotCount];
    public static int[] slotClearMarks = new int[]{-1, -1, -1};
    public static int lastSlot;

    // 1 ends the game: the controller opens the menu in its game-over state
    public int nextScreen;
    public Session session = new Session();

    static void setSize(int w, int h) {
        screenWidth = width = w;
        screenHeight = height = h;
    }

    static synchronized void press(int key) {
        pendingKeys |= key;
    }

    // the keys pressed since the last tick become the ones this tick sees
    static synchronized void latchInput() {
        keys = pendingKeys;
        pendingKeys = 0;
    }

    private static boolean pressed(int key) {
        return (keys & key) != 0;
    }

    public static boolean isUpPressed() {
        return pressed(KEY_UP);
    }

    public static boolean isDownPressed() {
        return pressed(KEY_DOWN);
    }

    public static boolean isKey2Pressed() {
        return pressed(KEY_2);
    }

    public static boolean isKey8Pressed() {
        return pressed(KEY_8);
    }

    // the centre key, or 5
    public static boolean isFirePressed() {
        return pressed(KEY_FIRE);
    }

    public static boolean isLeftSoftKeyPressed() {
        return pressed(KEY_SOFT_LEFT);
    }

    public static boolean isRightSoftKeyPressed() {
        return pressed(KEY_SOFT_RIGHT);
    }

    public static boolean up() {
        return pressed(KEY_UP | KEY_2);
    }

    public static boolean down() {
        return pressed(KEY_DOWN | KEY_8);
    }

    public static boolean left() {
        return pressed(KEY_LEFT | KEY_4);
    }

    public static boolean right() {
        return pressed(KEY_RIGHT | KEY_6);
    }

    public static boolean fire() {
        return isFirePressed();
    }

    public static boolean start() {
        return isLeftSoftKeyPressed();
    }

    public static boolean cancel() {
        return isRightSoftKeyPressed();
    }

    public static boolean confirm() {
        return fire() || start();
    }
}
