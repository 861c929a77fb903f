/*
 * Checks that the exit entry asks before ending the MIDlet: backing out and opening the question
 * again leaves the MIDlet current, and only the left soft key ends it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import cat.platform.j2me.MainLet;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuExitTest {

    @Test
    public void exitAsksThenEndsTheMidlet() throws Exception {
        MenuScreen menu = Emulator.toMenu();
        // Up from the first item, state 2, wraps to the last, state 8.
        Emulator.pressAction(Canvas.UP);
        Emulator.fire();
        assertEquals(12, menu.state);
        Emulator.rightSoft();
        assertEquals(8, menu.state);
        Emulator.fire();
        // The second fire only reopens the question in state 12, so the MIDlet must still be the
        // current one here.
        assertSame(MainLet.instance, MIDletBridge.getCurrentMIDlet());
        Emulator.leftSoft();
        Emulator.waitFor("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != MainLet.instance);
        assertNotSame(MainLet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
