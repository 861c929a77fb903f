/*
 * Shows the controller's off-screen image over the whole screen and turns each key press into a
 * bit in GameState's pending keys, which the game loop latches once per tick. Number and soft keys
 * are matched by code first; other keys go through the device's game actions. Hiding and showing
 * the canvas set and clear GameController.paused.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one full-screen canvas: shows the controller's off-screen image and hands key presses to
 * GameState.
 */
public final class MainCanvas extends Canvas {

    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    // the game loop ends the MIDlet once this is set
    public boolean exitRequested;
    private GameController controller;

    MainCanvas(GameController controller) {
        this.controller = controller;
        setFullScreenMode(true);
    }

    protected void paint(Graphics g) {
        g.drawImage(controller.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public void keyPressed(int keyCode) {
        GameState.press(keyBit(keyCode));
    }

    /**
     * Keys 2, 4, 5, 6, 8 and the soft keys are matched by code first, so 2 yields KEY_2 rather
     * than the UP game action; GameState.up() checks both bits.
     */
    private int keyBit(int keyCode) {
        switch (keyCode) {
            case KEY_NUM2:
                return GameState.KEY_2;
            case KEY_NUM4:
                return GameState.KEY_4;
            case KEY_NUM5:
                return GameState.KEY_FIRE;
            case KEY_NUM6:
                return GameState.KEY_6;
            case KEY_NUM8:
                return GameState.KEY_8;
            case SOFT_LEFT:
                return GameState.KEY_SOFT_LEFT;
            case SOFT_RIGHT:
                return GameState.KEY_SOFT_RIGHT;
            default:
                break;
        }
        // getGameAction throws IllegalArgumentException for a code that is not a key; that and any
        // unmapped key give 0, which press ORs in as no key at all.
        try {
            switch (getGameAction(keyCode)) {
                case UP:
                    return GameState.KEY_UP;
                case DOWN:
                    return GameState.KEY_DOWN;
                case LEFT:
                    return GameState.KEY_LEFT;
                case RIGHT:
                    return GameState.KEY_RIGHT;
                case FIRE:
                    return GameState.KEY_FIRE;
                default:
                    return 0;
            }
        } catch (IllegalArgumentException ex) {
            return 0;
        }
    }

    protected void hideNotify() {
        GameController.paused = true;
    }

    protected void showNotify() {
        GameController.paused = false;
    }
}
