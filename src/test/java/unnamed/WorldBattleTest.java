/*
 * Plays from a new game into both kinds of battle and checks the command cursor and escape. The
 * first test walks right twice into the starting map's fixed battle, moves the cursor around its
 * wraps and finds escape refused. The second test forces a wild battle with chance 100, then sets
 * dice so escape fails once and then succeeds. Both start through Emulator.newGame, which leaves
 * dice(50) in place until a test changes it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * New game, the walk, battles that open, the command cursor and escape.
 */
public class WorldBattleTest {

    @Test
    public void newGameWalksIntoAFixedBattleThatCannotBeEscaped() throws Exception {
        GameController controller = Emulator.newGame();
        assertEquals(1, PetList.pets.size());
        // These are a new game's starting values: one pet, 1000 gold, feature 3 at level 1 and
        // three of item 0, with the player at x 1.
        assertEquals(1000, GameState.money);
        assertEquals(1, GameState.features[3].level);
        assertEquals(3, GameState.items[0].count);
        assertEquals(1, controller.player.x);
        // Chance 0 stops random battles, so the first step right only moves the player, and the
        // second reaches the fixed battle.
        controller.world.chance = 0;
        Emulator.pressAction(Canvas.RIGHT);
        assertEquals(2, controller.player.x);
        assertSame(controller.world, controller.current);
        Emulator.pressAction(Canvas.RIGHT);
        assertSame(controller.battle, controller.current);
        BattleCanvas battle = Emulator.commands();
        Monster enemy = (Monster) Emulator.get(battle, "enemyMonster");
        // The fixed battle's enemy is species 14 at level 3, and it faces the first pet.
        assertEquals(14, enemy.species.id);
        assertEquals(3, enemy.level);
        assertSame(PetList.pets.elementAt(0), Emulator.get(battle, "currentPet"));
        assertTrue(BattleCanvas.isFixedBattle);
        assertFalse(battle.canEscape);
        assertTrue(GameState.battleActive);

        // the cursor: 2 is in a column between 1 and 3, with 0 on the left and 4 on the right
        assertEquals(2, battle.menuIndex);
        Emulator.pressAction(Canvas.UP);
        assertEquals(1, battle.menuIndex);
        // Up from 1 wraps round to 3, and left from 0 wraps round to 4, so the cursor cycles in
        // both directions.
        Emulator.pressAction(Canvas.UP);
        assertEquals(3, battle.menuIndex);
        Emulator.pressAction(Canvas.LEFT);
        assertEquals(0, battle.menuIndex);
        Emulator.pressAction(Canvas.LEFT);
        assertEquals(4, battle.menuIndex);
        // Fire on 4, escape, only shows the refusal dialog in a fixed battle, and turnState stays
        // 2, the command menu.
        Emulator.fire();
        assertEquals("不能逃跑！", Emulator.dialogText());
        Emulator.closeDialogs();
        assertEquals(2, battle.turnState);
    }

    @Test
    public void wildBattleEscapeFailsThenSucceeds() throws Exception {
        GameController controller = Emulator.newGame();
        controller.world.chance = 100;
        // dice(0) makes every roll 0, so chance(100, 100) holds and randomInt picks the wild
        // table's first row, as the species check below confirms.
        Emulator.dice(0);
        Emulator.pressAction(Canvas.DOWN);
        assertSame(controller.battle, controller.current);
        BattleCanvas battle = Emulator.commands();
        assertTrue(battle.canEscape);
        assertFalse(BattleCanvas.isFixedBattle);
        assertEquals(controller.world.wild[0][0], ((Monster) Emulator.get(battle, "enemyMonster")).species.id);

        Monster pet = (Monster) PetList.pets.elementAt(0);
        // dice(99) makes chance(n, 100) fail for any n up to 99, since 99 % 100 is not below n, so
        // the escape roll fails.
        Emulator.dice(99);
        Emulator.pressAction(Canvas.RIGHT);
        Emulator.fire();
        assertEquals("逃跑失败！", Emulator.dialogText());
        Emulator.closeDialogs();
        // After a failed escape the enemy takes its turn, which the wait detects as the pet's hp
        // falling below its maximum.
        Emulator.waitFor("the enemy's turn", () -> pet.hp < pet.maxHp());
        // the enemy's turn puts the cursor back on skills
        assertEquals(2, Emulator.commands().menuIndex);
        // dice(0) makes chance(n, 100) hold for any n of 1 or more, so this escape succeeds.
        Emulator.dice(0);
        Emulator.pressAction(Canvas.RIGHT);
        Emulator.fire();
        assertEquals("逃跑成功！", Emulator.dialogText());
        Emulator.closeDialogs();
        Emulator.waitFor("the world", () -> controller.current == controller.world);
        // A successful escape ends the battle: battleActive turns false and the battle's uiSprite
        // is set back to null.
        assertFalse(GameState.battleActive);
        assertNull(Emulator.get(battle, "uiSprite"));
    }
}
