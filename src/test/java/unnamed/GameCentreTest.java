/*
 * Drives the title menu to its third item and checks that confirming it asks a question before
 * acting: the right soft key backs out of the question and the left soft key accepts, which ends
 * the MIDlet and passes the game centre address to MicroEmulator's message listener.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import cat.platform.j2me.MainLet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

public class GameCentreTest {

    @Test
    public void gameCentreAsksThenOpensTheUrlAndExits() throws Exception {
        Vector messages = new Vector();
        // The listener goes in before any key press, so a message sent as the MIDlet ends is still
        // collected; messages.toString() then searches every collected text at once.
        Message.addListener((level, title, text, error) -> messages.addElement(text));
        MenuScreen menu = Emulator.toMenu();
        // Two downs move the menu from state 2 to state 4; fire opens the question in state 17,
        // and the right soft key returns to state 4 so the second fire can open it again.
        Emulator.pressAction(Canvas.DOWN);
        Emulator.pressAction(Canvas.DOWN);
        Emulator.fire();
        assertEquals(17, menu.state);
        Emulator.rightSoft();
        assertEquals(4, menu.state);
        Emulator.fire();
        Emulator.leftSoft();
        Emulator.waitFor("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != MainLet.instance);
        Emulator.waitFor("the URL is handed on", () -> messages.toString().contains("http://localhost:8080/gamecenter"));
    }
}
