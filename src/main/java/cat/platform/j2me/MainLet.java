/*
 * Starts the game once and shows its canvas; a later startApp reuses the same controller, and exit
 * ends the MIDlet through destroyApp, which stops the music.
 */
package cat.platform.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameController;

/**
 * The MIDlet: creates the game on its first start and shows its canvas.
 */
public class MainLet extends MIDlet {

    public static MainLet instance;
    public GameController controller;
    private boolean destroyed;

    protected void startApp() {
        if (controller == null) {
            // Set before the controller is built, since GameController reads MainLet.instance when
            // its fields are initialised.
            instance = this;
            controller = new GameController();
        }
        Display.getDisplay(this).setCurrent(controller.canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        controller.stopMusic();
    }

    // ends the MIDlet, once
    public void exit() {
        if (!destroyed) {
            // The flag makes any later call do nothing.
            destroyed = true;
            controller.canvas.exitRequested = true;
            destroyApp(true);
            notifyDestroyed();
        }
    }
}
