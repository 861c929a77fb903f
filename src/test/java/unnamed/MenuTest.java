/*
 * Follows the title screen from the logo through the music question into the menu, then checks
 * wrapping and the music, help and about entries. The number keys 2 and 8 move the menu just as
 * the UP and DOWN game actions do. The select helper presses down until the menu shows a wanted
 * state, so each entry it is asked for must be reachable by repeated downs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest {

    @Test
    public void logoThenMusicQuestionThenMenuWrapsBothWays() throws Exception {
        // Emulator.start launches the MIDlet only once per JVM, so state 0 holds only while no
        // earlier test in the same JVM has moved the menu on.
        MenuScreen menu = Emulator.start().menu;
        assertEquals(0, menu.state);
        Emulator.waitFor("the music question", () -> menu.state == 14);
        // Fire answers the music question with music on, which starts track 0 and opens the menu
        // on its first item, state 2.
        Emulator.fire();
        assertEquals(2, menu.state);
        assertTrue(GameState.musicEnabled);
        assertEquals(0, Music.current.id);
        Emulator.pressAction(Canvas.UP);
        assertEquals(8, menu.state);
        // KEY_NUM8 steps down like DOWN: from the last item, state 8, it wraps to the first, state
        // 2.
        Emulator.press(Canvas.KEY_NUM8);
        assertEquals(2, menu.state);
        Emulator.pressAction(Canvas.DOWN);
        Emulator.press(Canvas.KEY_NUM8);
        assertEquals(4, menu.state);
        // Two KEY_NUM2 presses step up from state 4 back to state 2.
        Emulator.press(Canvas.KEY_NUM2);
        Emulator.press(Canvas.KEY_NUM2);
        assertEquals(2, menu.state);

        // the music item turns the title music off and on again
        select(menu, 5);
        // Fire on the music entry turns music off and stops the current track; the left soft key
        // turns music on again and starts a track.
        Emulator.fire();
        assertEquals(false, GameState.musicEnabled);
        assertNull(Music.current);
        Emulator.leftSoft();
        assertTrue(GameState.musicEnabled);
        assertNotNull(Music.current);

        // help pages turn with up and down; a soft key returns
        select(menu, 6);
        Emulator.fire();
        assertEquals(10, menu.state);
        // More than one help page is needed, or the page moves below would have nothing to show.
        assertTrue(MenuScreen.helpPageCount > 1);
        Emulator.pressAction(Canvas.DOWN);
        assertEquals(1, Emulator.field(menu, "helpPage"));
        // Two ups from page 1 stop at page 0, so help pages stop at the first page rather than
        // wrapping.
        Emulator.pressAction(Canvas.UP);
        Emulator.pressAction(Canvas.UP);
        assertEquals(0, Emulator.field(menu, "helpPage"));
        Emulator.rightSoft();
        assertEquals(6, menu.state);

        // about scrolls up from the bottom, and starts there again on the next visit
        select(menu, 7);
        Emulator.fire();
        // The value read just after opening is the bottom start position; the screen scrolls by
        // itself on its ticks, and the wait needs it to climb more than 20 from there.
        int bottom = Emulator.field(menu, "scrollY");
        Emulator.waitFor("the text scrolls", () -> {
            try {
                return Emulator.field(menu, "scrollY") < bottom - 20;
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        Emulator.leftSoft();
        assertEquals(7, menu.state);
        // Leaving sets scrollY back to screenHeight - 10 - lineHeight, the bottom position the
        // next visit starts from.
        assertEquals(GameState.screenHeight - 10 - GameState.lineHeight, Emulator.field(menu, "scrollY"));
    }

    /**
     * Presses down until the menu shows the given state; the loop has no limit of its own.
     */
    private static void select(MenuScreen menu, int state) throws InterruptedException {
        while (menu.state != state) {
            Emulator.pressAction(Canvas.DOWN);
        }
    }
}
