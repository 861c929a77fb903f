/*
 * Checks that the right soft key on the game-over screen ends the MIDlet.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameOverExitTest {

    @Test
    public void rightSoftOnGameOverEndsTheMidlet() throws Exception {
        GameController controller = Emulator.newGame();
        ((Monster) PetList.pets.elementAt(0)).hp = 0;
        // With chance 100 the step down starts a battle, and with the only pet already at 0 hp the
        // game ends up on menu state 13.
        controller.world.chance = 100;
        Emulator.pressAction(Canvas.DOWN);
        Emulator.waitFor("game over", () -> controller.current == controller.menu && controller.menu.state == 13);
        // Dialogs left by the battle are closed first, so the right soft key is the next key the
        // game-over screen handles.
        Emulator.closeDialogs();
        Emulator.rightSoft();
        Emulator.waitFor("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != MainLet.instance);
    }
}
