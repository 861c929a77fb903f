/*
 * Runs a save and a load across two MIDlet lifetimes using MicroEmulator's file record stores. It
 * clears old store files, checks the load list on an empty slot, starts a game, wins a battle,
 * takes a step and saves to slot 0. It then ends the MIDlet, resets the static state a new JVM
 * would not have, and starts the game again. The second start must read the slot summary from the
 * store, and loading the slot must bring back the pet, money, item count and player position.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import cat.platform.j2me.MainLet;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SaveTest {

    @Test
    public void aSavedGameContinuesAfterANewStart() throws Exception {
        // MicroEmulator's file record stores, left by an earlier run
        File stores = new File(System.getProperty("user.home"), ".microemulator/suite-null");
        // Files left by an earlier run would mark slot 0 as used from the start; listFiles gives
        // null when the folder is missing, which the loop condition allows for.
        File[] old = stores.listFiles();
        for (int i = 0; old != null && i < old.length; ++i) {
            old[i].delete();
        }
        GameController controller = Emulator.start("file");
        MenuScreen menu = Emulator.toMenu();
        // an empty slot stays on the list
        Emulator.pressAction(Canvas.DOWN);
        Emulator.fire();
        assertEquals(9, menu.state);
        assertFalse(GameState.slotUsed[0]);
        Emulator.fire();
        assertEquals("无存档！", Emulator.dialogText());
        Emulator.closeDialogs();
        assertEquals(9, menu.state);
        Emulator.rightSoft();
        assertEquals(3, menu.state);

        // a new game, a battle won, a step and a save
        Emulator.pressAction(Canvas.UP);
        Emulator.fire();
        // With chance 100 the step down starts a battle, and dice(50) fixes every roll in it.
        controller.world.chance = 100;
        Emulator.dice(50);
        BattleCanvas battle = Emulator.walkInto(Canvas.DOWN);
        ((Monster) Emulator.get(battle, "enemyMonster")).hp = 1;
        // The enemy was set to 1 hp, so command 2 wins the battle and play returns to the world.
        Emulator.command(2);
        Emulator.fire();
        Emulator.waitFor("the world", () -> controller.current == controller.world);
        Emulator.closeDialogs();
        // Chance 0 keeps the step right from starting another battle, so the saved position is the
        // one checked after the load, x 2 and y 2.
        controller.world.chance = 0;
        Emulator.pressAction(Canvas.RIGHT);
        Monster pet = (Monster) PetList.pets.elementAt(0);
        // The item count is set to 7, which differs from the 3 a new game gives, so the reload can
        // only match it by reading the save.
        GameState.items[0].count = 7;
        int money = GameState.money;
        // The left soft key in the world saves to slot 0, which the dialog and lastSlot 0 confirm.
        Emulator.leftSoft();
        assertEquals("保存成功！", Emulator.dialogText());
        assertEquals(0, GameState.lastSlot);

        // the MIDlet ends and starts again with the same store
        MainLet first = MainLet.instance;
        // exit() ends the first MIDlet; the wait lasts until MIDletBridge reports a different
        // current MIDlet.
        first.exit();
        Emulator.waitFor("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != first);
        // what a new VM would not hold
        GameState.dialogs.removeAllElements();
        PetList.pets.removeAllElements();
        GameState.money = 0;
        GameState.items = null;
        GameState.slotUsed = new boolean[3];
        GameState.slotLabels = new String[3];
        // Emulator.start launches only when instance is null, so it is cleared here to get a
        // second launch.
        MainLet.instance = null;
        GameController second = Emulator.start("file");
        assertNotSame(controller, second);
        // The slot summary is read at start, before any load: slot 0 is used, with one creature
        // and the label saved with it, while slot 1 stays empty.
        assertTrue(GameState.slotUsed[0]);
        assertEquals(1, GameState.slotCreatureCounts[0]);
        assertEquals("鬼域·百鬼洞", GameState.slotLabels[0]);
        assertFalse(GameState.slotUsed[1]);

        menu = Emulator.toMenu();
        Emulator.pressAction(Canvas.DOWN);
        // Down and fire open the load list, and the second fire loads slot 0.
        Emulator.fire();
        Emulator.fire();
        Emulator.waitFor("the world", () -> second.current == second.world);
        Monster loaded = (Monster) PetList.pets.elementAt(0);
        // The loaded pet is a new object, compared field by field with the one held from before
        // the exit.
        assertEquals(pet.species, loaded.species);
        assertEquals(pet.level, loaded.level);
        assertEquals(pet.exp, loaded.exp);
        assertEquals(pet.hp, loaded.hp);
        assertEquals(money, GameState.money);
        assertEquals(7, GameState.items[0].count);
        assertEquals(2, second.player.x);
        assertEquals(2, second.player.y);
    }
}
