/*
 * Drives a whole game through Emulator. Each test starts a game, sets the world's encounter chance
 * and walks into a wild or fixed battle. It then picks commands, moves the cursor, fires, fixes
 * rolls with dice and waits on conditions, checking turnState, HP, MP, item counts and dialog
 * texts. Battle fields are read by name with Emulator.get, and the asserted turnState numbers tie
 * these tests to the battle's state codes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Skills, the enemy's turn, items and the pet switch, from a battle the world starts.
 */
public class BattleCommandsTest {

    /**
     * A chance of 100 makes the first step down always meet a wild monster, since randomInt(100)
     * is always below 100.
     */
    private static BattleCanvas wildBattle() throws Exception {
        GameController controller = Emulator.newGame();
        controller.world.chance = 100;
        return Emulator.walkInto(Canvas.DOWN);
    }

    private static Monster enemy(BattleCanvas battle) throws Exception {
        return (Monster) Emulator.get(battle, "enemyMonster");
    }

    @Test
    public void skillsHitThenTheEnemyAnswers() throws Exception {
        BattleCanvas battle = wildBattle();
        Monster pet = (Monster) PetList.pets.elementAt(0);
        Monster enemy = enemy(battle);
        enemy.setLevel(8);
        Emulator.command(2);
        // Command 2 opens state 5, the list the slots below are picked from.
        assertEquals(5, battle.turnState);

        // slot 2 needs level 6, and slot 1 its MP
        Emulator.pressAction(Canvas.DOWN);
        Emulator.fire();
        assertEquals("技能未领悟！", Emulator.dialogText());
        Emulator.closeDialogs();
        Emulator.pressAction(Canvas.LEFT);
        // With MP at 0 slot 1 refuses; MP is refilled before the next fire so that the same slot
        // casts.
        pet.mp = 0;
        Emulator.fire();
        assertEquals("灵力不足！", Emulator.dialogText());
        Emulator.closeDialogs();
        pet.mp = pet.maxMp();

        // the magic: its MP is paid, its damage is the magic's power less the defence
        Magic magic = MagicTable.all[pet.species.magicIds[0]];
        // A roll of 50 is neither the critical roll (10) nor the dodge roll (0). The expected
        // enemy damage below takes its randomInt(10) term as 0 under this roll.
        Emulator.dice(50);
        Emulator.fire();
        assertEquals(pet.maxMp() - magic.mpCost, pet.mp);
        // waitFor polls until the condition holds, so damage is checked only once the battle has
        // applied it.
        Emulator.waitFor("the magic hits", () -> enemy.hp < enemy.maxHp());
        assertEquals(enemy.maxHp() - (pet.magicDamage(magic) - enemy.defense()), enemy.hp);
        // the enemy's plain attack: attack less defence less randomInt(10)
        Emulator.waitFor("the enemy's turn", () -> pet.hp < pet.maxHp());
        assertEquals(pet.maxHp() - (enemy.attack() - pet.defense() - 0), pet.hp);
        // commands() returns to the command menu, and restore refills the pet so the next enemy
        // answer shows as HP loss.
        Emulator.commands();
        pet.restore();

        // the plain attack: a critical hit deals half as much again, a miss nothing
        int hp = enemy.hp;
        Emulator.dice(10);
        Emulator.command(2);
        Emulator.fire();
        Emulator.waitFor("the critical hit", () -> enemy.hp < hp);
        // Integer arithmetic: with attack less defence of 11, the critical deals 11 * 3 / 2 = 16.
        assertEquals(hp - (pet.attack() - enemy.defense()) * 3 / 2, enemy.hp);
        Emulator.commands();
        pet.restore();
        Emulator.dice(0);
        Emulator.command(2);
        Emulator.fire();
        // State 15 comes with the enemy's HP unchanged since the critical, and the first float
        // text is the dodge label.
        Emulator.waitFor("the dodge", () -> battle.turnState == 15);
        assertEquals(hp - (pet.attack() - enemy.defense()) * 3 / 2, enemy.hp);
        assertEquals("闪避", ((FloatText) ((java.util.Vector) Emulator.get(battle, "effectList")).elementAt(0)).text);
    }

    @Test
    public void enemyChoosesAttackOrMagicByItsHp() throws Exception {
        GameController controller = Emulator.newGame();
        controller.world.chance = 0;
        // the fixed battle with capture on, whose enemy casts
        BattleCanvas battle = Emulator.walkInto(Canvas.DOWN, Canvas.RIGHT, Canvas.RIGHT, Canvas.DOWN);
        Monster enemy = enemy(battle);
        assertEquals(31, enemy.species.id);
        Monster pet = (Monster) PetList.pets.elementAt(0);
        Magic first = MagicTable.all[enemy.species.magicIds[0]];
        // Each pair is {roll, MP the enemy should spend}: 50 gives the plain attack, and 81 the
        // first-slot magic at its cost.
        int[][] dice = {{50, 0}, {81, first.mpCost}};
        for (int half = 0; half < 2; ++half) {
            for (int i = 0; i < 2; ++i) {
                pet.restore();
                // above half HP a plain attack 80% of the time, at or below half 60%
                enemy.hp = half == 0 ? enemy.maxHp() : enemy.maxHp() / 2 - 60;
                enemy.mp = enemy.maxMp();
                // Below half HP the rolls move down by 20, to 30 and 61, which sit on the same
                // sides of the 60% threshold as 50 and 81 do of 80%.
                Emulator.dice(half == 0 ? dice[i][0] : dice[i][0] - 20);
                Emulator.command(2);
                Emulator.pressAction(Canvas.LEFT);
                Emulator.pressAction(Canvas.RIGHT);
                Emulator.fire();
                Emulator.waitFor("the enemy's turn", () -> pet.hp < pet.maxHp());
                assertEquals(enemy.maxMp() - dice[i][1], enemy.mp);
                // the magic in the first slot strikes with its power, the plain attack with attack
                assertEquals(pet.maxHp() - (i == 0 ? enemy.attack() : enemy.magicDamage(first)) + pet.defense(), pet.hp);
                Emulator.commands();
            }
        }

        // with too little MP for every magic it has learned, the enemy attacks
        enemy.setLevel(15);
        enemy.mp = 0;
        pet.restore();
        Emulator.dice(81);
        Emulator.command(2);
        Emulator.pressAction(Canvas.LEFT);
        Emulator.pressAction(Canvas.RIGHT);
        Emulator.fire();
        Emulator.waitFor("the enemy's turn", () -> pet.hp < pet.maxHp());
        assertEquals(0, enemy.mp);
    }

    @Test
    public void itemsSpendATurnOnlyWhenTheyTakeEffect() throws Exception {
        BattleCanvas battle = wildBattle();
        Monster pet = (Monster) PetList.pets.elementAt(0);
        enemy(battle).setLevel(8);
        Emulator.command(1);
        // Command 1 opens the item list, state 6.
        assertEquals(6, battle.turnState);
        // HP is full: nothing is spent and the menu returns
        Emulator.fire();
        // At full HP the first item has no effect: the count stays 3 and the state returns to 2
        // without an enemy turn.
        assertEquals(2, battle.turnState);
        assertEquals(3, GameState.items[0].count);

        pet.hp = 10;
        Emulator.command(1);
        Emulator.fire();
        assertEquals(2, GameState.items[0].count);
        assertEquals(10 + GameState.items[0].amount, pet.hp);
        assertEquals("+" + GameState.items[0].amount, ((FloatText) ((java.util.Vector) Emulator.get(battle, "effectList")).elementAt(0)).text);
        // Either 14 or 15 is accepted as the enemy's turn, because the roll is not fixed here.
        Emulator.waitFor("the enemy's turn", () -> battle.turnState == 14 || battle.turnState == 15);

        // a battle with nothing in stock
        for (int i = 0; i < GameState.items.length; ++i) {
            GameState.items[i].count = 0;
        }
        // Counts are zeroed both before and after newGame, so the stock is empty whether or not
        // newGame fills it.
        GameController controller = Emulator.newGame();
        for (int i = 0; i < GameState.items.length; ++i) {
            GameState.items[i].count = 0;
        }
        controller.world.chance = 100;
        Emulator.walkInto(Canvas.DOWN);
        Emulator.command(1);
        // With nothing in stock, the item command shows a refusal dialog instead of opening the
        // list.
        assertEquals("没有物品！", Emulator.dialogText());
    }

    @Test
    public void switchHandsTheTurnOverUnlessAFaintForcedIt() throws Exception {
        GameController controller = Emulator.newGame();
        Monster first = (Monster) PetList.pets.elementAt(0);
        // A second pet joins before the battle so that the switch list has a choice.
        Monster second = new Monster(Species.all[1], 0);
        second.setLevel(5);
        PetList.pets.addElement(second);
        controller.world.chance = 100;
        BattleCanvas battle = Emulator.walkInto(Canvas.DOWN);
        enemy(battle).setLevel(8);
        Emulator.command(3);
        assertEquals(7, battle.turnState);
        // The cursor starts on the pet already fighting, and choosing it is refused.
        Emulator.fire();
        assertEquals("此守护兽已经参战！", Emulator.dialogText());
        Emulator.closeDialogs();
        Emulator.pressAction(Canvas.DOWN);
        Emulator.fire();
        assertSame(second, Emulator.get(battle, "currentPet"));
        // A chosen switch goes to state 18, and the enemy then acts, which the second pet's HP
        // loss confirms.
        assertEquals(18, battle.turnState);
        Emulator.waitFor("the enemy's turn", () -> second.hp < second.maxHp());

        // the active pet faints: the switch is forced and costs no turn
        Emulator.commands();
        // One HP lets the enemy's answer to the attack fell the pet.
        second.hp = 1;
        Emulator.command(2);
        Emulator.fire();
        Emulator.waitFor("the faint", () -> "守护兽阵亡，请更换守护兽！".equals(dialog()));
        Emulator.closeDialogs();
        assertEquals(7, battle.turnState);
        // The right soft key does not leave the forced list: the state stays 7.
        Emulator.rightSoft();
        assertEquals(7, battle.turnState);
        Emulator.fire();
        assertSame(first, Emulator.get(battle, "currentPet"));
        // After a forced switch the state returns to 2, the command menu, with no enemy turn in
        // between.
        assertEquals(2, battle.turnState);
    }

    /**
     * Turns any exception from dialogText into an unchecked one, so a waitFor lambda can call it.
     */
    private static String dialog() {
        try {
            return Emulator.dialogText();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
