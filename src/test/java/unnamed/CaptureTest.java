/*
 * Checks that the capture command refuses in a fixed order and, when allowed, charges the battle's
 * price and adds the enemy as a pet. Refusals are checked in turn against the battle's capture
 * flag, then GameState.features[3].level, then the payment. The accepted capture then checks
 * money, pet count, species and level.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CaptureTest {

    @Test
    public void refusalsComeInTheirOrder() throws Exception {
        GameController controller = Emulator.newGame();
        controller.world.chance = 0;
        // The first battle has capture off, so its refusal comes before the feature level is
        // looked at.
        GameState.features[3].level = 0;
        Emulator.walkInto(Canvas.RIGHT, Canvas.RIGHT);
        Emulator.command(0);
        assertEquals("不能使用此功能", Emulator.dialogText());

        controller = Emulator.newGame();
        controller.world.chance = 0;
        GameState.features[3].level = 0;
        // DOWN, DOWN leads to a fixed battle with capture on and a price of 10000.
        BattleCanvas battle = Emulator.walkInto(Canvas.DOWN, Canvas.DOWN);
        assertEquals(10000, Emulator.field(battle, "price"));
        Emulator.command(0);
        assertEquals("功能未开启", Emulator.dialogText());
        Emulator.closeDialogs();
        // Level 1 passes the feature check, so the next refusal is the payment prompt.
        GameState.features[3].level = 1;
        Emulator.command(0);
        assertEquals("付费！", Emulator.dialogText());
    }

    @Test
    public void captureTakesThePriceAndThePetJoins() throws Exception {
        GameController controller = Emulator.newGame();
        controller.world.chance = 100;
        BattleCanvas battle = Emulator.walkInto(Canvas.DOWN);
        Monster enemy = (Monster) Emulator.get(battle, "enemyMonster");
        // This wild battle's price is 200, and command 0 opens state 23 with the price dialog
        // shown.
        assertEquals(200, Emulator.field(battle, "price"));
        Emulator.command(0);
        assertEquals(23, battle.turnState);
        assertTrue(battle.showPriceDialog);

        Monster first = (Monster) PetList.pets.elementAt(0);
        // The party is filled to PetList.capacity with the same pet to bring on the full-party
        // refusal; setSize(1) trims it back afterwards.
        for (int i = 1; i < PetList.capacity; ++i) {
            PetList.pets.addElement(first);
        }
        Emulator.fire();
        assertEquals("包裹已满！", Emulator.dialogText());
        Emulator.closeDialogs();
        PetList.pets.setSize(1);

        // One below the price of 200 is refused.
        GameState.money = 199;
        Emulator.fire();
        assertEquals("金钱不足！", Emulator.dialogText());
        Emulator.closeDialogs();

        GameState.money = 1000;
        Emulator.fire();
        Emulator.waitFor("the capture", () -> GameState.dialogs.size() > 0);
        assertEquals("抓捕成功！", Emulator.dialogText());
        // 1000 less the price of 200 leaves 800, and the caught pet has the enemy's species and
        // level.
        assertEquals(800, GameState.money);
        assertEquals(2, PetList.pets.size());
        Monster caught = (Monster) PetList.pets.elementAt(1);
        assertSame(enemy.species, caught.species);
        assertEquals(enemy.level, caught.level);
        Emulator.closeDialogs();
        Emulator.waitFor("the world", () -> controller.current == controller.world);
    }
}
