/*
 * Plays battles through Emulator to their ends. It checks the victory rewards and the task texts,
 * the loss of a fixed battle with capture off, and the game-over path when every pet falls. Each
 * test walks from a new game into a battle, sets HP so that fighters fall on the intended turn,
 * and waits for the controller's current screen to change. Dialog texts are then compared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Victory, the scripted loss, a fainted pet and a wiped-out party.
 */
public class BattleEndTest {

    @Test
    public void victorySplitsExperienceOverTheLivingFightersAndPays() throws Exception {
        GameController controller = Emulator.newGame();
        Monster first = (Monster) PetList.pets.elementAt(0);
        Monster second = new Monster(Species.all[1], 0);
        PetList.pets.addElement(second);
        // Task bits 3 and 5 are set so that the victory also shows the two task texts asserted at
        // the end.
        Session.tasks = 1 << 3 | 1 << 5;
        controller.world.chance = 100;
        BattleCanvas battle = Emulator.walkInto(Canvas.DOWN);
        Monster enemy = (Monster) Emulator.get(battle, "enemyMonster");
        enemy.setLevel(6);
        // the first pet falls to the enemy's answer; the second one is forced in
        first.hp = 1;
        Emulator.command(2);
        Emulator.fire();
        Emulator.waitFor("the faint", () -> battle.turnState == 7 && first.hp == 0);
        Emulator.closeDialogs();
        // DOWN moves the cursor from the fallen first pet to the second.
        Emulator.pressAction(Canvas.DOWN);
        Emulator.fire();
        Emulator.commands();

        // One HP makes the next plain attack finish the enemy.
        enemy.hp = 1;
        int money = GameState.money;
        int herbs = GameState.items[1].count;
        Emulator.command(2);
        Emulator.fire();
        Emulator.waitFor("the enemy falls", () -> enemy.hp == 0);
        // The roll is fixed only after the enemy falls, for the draws the victory makes; the
        // asserts then expect one extra items[1].
        Emulator.dice(0);
        Emulator.waitFor("the world", () -> controller.current == controller.world);
        Vector texts = new Vector();
        for (int i = 0; i < GameState.dialogs.size(); ++i) {
            // Dialog texts are read by field name, so their order in the queue does not matter to
            // the checks.
            texts.addElement(Emulator.get(GameState.dialogs.elementAt(i), "text"));
        }
        // 72 experience over two fighters: the fallen one gets none, the living one 36 (level 2 and 16)
        assertEquals(0, first.exp);
        // The fallen pet gets no experience and comes back with 1 HP.
        assertEquals(1, first.hp);
        assertEquals(2, second.level);
        assertEquals(16, second.exp);
        assertEquals(herbs + 1, GameState.items[1].count);
        assertEquals(money + 48, GameState.money);
        assertTrue(texts.toString(), texts.contains("得到灵芝"));
        assertTrue(texts.contains("获得金币Y48"));
        assertTrue(texts.contains("看来捉鬼也不难，回村找道长吧。"));
        assertTrue(texts.contains("按莫遥说的捕捉R长青蛇D和R血鸟D进行灵交吧。"));
        // The battle flag is cleared on the way back to the world.
        assertFalse(GameState.battleActive);
    }

    @Test
    public void aFixedBattleWithCaptureOffIsLostAndThePetRestored() throws Exception {
        GameController controller = Emulator.newGame();
        controller.world.chance = 0;
        Monster pet = (Monster) PetList.pets.elementAt(0);
        // RIGHT, RIGHT ends on the fixed tile with capture off. One attack is enough to get back
        // to the world, where the pet is at full HP.
        Emulator.walkInto(Canvas.RIGHT, Canvas.RIGHT);
        Emulator.command(2);
        Emulator.fire();
        Emulator.waitFor("the world", () -> controller.current == controller.world);
        assertEquals(pet.maxHp(), pet.hp);
        assertFalse(GameState.battleActive);
    }

    @Test
    public void aWipedOutPartyEndsTheGame() throws Exception {
        GameController controller = Emulator.newGame();
        controller.world.chance = 100;
        ((Monster) PetList.pets.elementAt(0)).hp = 1;
        // the second pet, forced in when the first falls, falls too
        Monster second = new Monster(Species.all[1], 0);
        // Both pets have 1 HP, so each one falls to a single enemy answer.
        second.hp = 1;
        PetList.pets.addElement(second);
        BattleCanvas battle = Emulator.walkInto(Canvas.DOWN);
        ((Monster) Emulator.get(battle, "enemyMonster")).setLevel(6);
        Emulator.command(2);
        Emulator.fire();
        Emulator.waitFor("the faint", () -> battle.turnState == 7);
        Emulator.closeDialogs();
        Emulator.pressAction(Canvas.DOWN);
        Emulator.fire();
        Emulator.commands();
        Emulator.command(2);
        Emulator.fire();
        // The menu's state 13 is the one reached here when no pet is left standing.
        Emulator.waitFor("game over", () -> controller.current == controller.menu && controller.menu.state == 13);
        assertEquals("全部阵亡！", Emulator.dialogText());
        Emulator.closeDialogs();
        Emulator.leftSoft();
        // The left soft key takes the menu from there to state 2.
        assertEquals(2, controller.menu.state);

        // a catch battle met with the whole party down ends at once
        Emulator.newGame();
        ((Monster) PetList.pets.elementAt(0)).hp = 0;
        controller.world.chance = 100;
        // One step with a chance of 100 meets a wild monster while the only pet is at 0 HP. The
        // battle ends at once, and that pet is back at 1 HP.
        Emulator.pressAction(Canvas.DOWN);
        Emulator.waitFor("game over", () -> controller.current == controller.menu && controller.menu.state == 13);
        assertEquals("全部阵亡！", Emulator.dialogText());
        assertEquals(1, ((Monster) PetList.pets.elementAt(0)).hp);
    }
}
