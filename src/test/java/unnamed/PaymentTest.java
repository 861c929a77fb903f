/*
 * Checks the store entry, the revive offer after a lost battle, and a capture without enough gold,
 * against billing.Billing, whose default openStore and pay both answer false. setPaid puts in a
 * service whose pay answers true. The @After method puts back a default service and clears
 * Session.autoPay, so the next test starts unpaid again. wipeOut brings an open battle to the
 * revive offer, turnState 24.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import billing.Billing;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/**
 * The store, the payment dialog and the revive offer, through the billing stand-in.
 */
public class PaymentTest {

    @After
    public void unpaid() {
        // Billing.service and Session.autoPay are static and the emulator stays up for the whole
        // JVM, so a paid service would otherwise carry into later tests.
        Billing.service = new Billing();
        Session.autoPay = false;
    }

    private static void setPaid() {
        Billing.service = new Billing() {
            public boolean pay(int gold) {
                return true;
            }
        };
    }

    @Test
    public void theStoreHasNothingToSellAndTheMenuReturns() throws Exception {
        // The right soft key on the menu opens the store; with nothing to sell only a dialog
        // shows, and closing it leaves the menu on state 2.
        MenuScreen menu = Emulator.menu();
        Emulator.rightSoft();
        assertEquals("商城暂无商品！", Emulator.dialogText());
        Emulator.closeDialogs();
        assertEquals(2, menu.state);
    }

    // the only pet falls to the enemy's answer
    private static void wipeOut(BattleCanvas battle, Monster pet) throws Exception {
        Emulator.commands();
        // Hp is set only once the command menu shows, so the pet stands until command 2 runs and
        // the enemy's answer can then bring it down.
        pet.hp = 1;
        Emulator.command(2);
        Emulator.fire();
        Emulator.waitFor("the revive offer", () -> battle.turnState == 24);
    }

    @Test
    public void theReviveOfferAnswersByGoldPaymentOrCancel() throws Exception {
        GameController controller = Emulator.newGame();
        Session.autoPay = true;
        controller.world.chance = 100;
        BattleCanvas battle = Emulator.walkInto(Canvas.DOWN);
        ((Monster) Emulator.get(battle, "enemyMonster")).setLevel(8);
        Monster pet = (Monster) PetList.pets.elementAt(0);

        // too little gold: the payment dialog, which the stand-in leaves unpaid
        wipeOut(battle, pet);
        // 100 gold is too little for the revive, so fire opens the payment; the unpaid answer
        // leaves the offer open, the gold at 100 and pendingAction at -1.
        GameState.money = 100;
        Emulator.fire();
        assertEquals("支付未完成！", Emulator.dialogText());
        Emulator.closeDialogs();
        assertEquals(24, battle.turnState);
        assertEquals(100, GameState.money);
        assertEquals(-1, GameController.pendingAction);

        // paid: the gold comes and payAndRevive finishes the revive
        setPaid();
        Emulator.fire();
        assertEquals(2, battle.turnState);
        // After the paid revive the money is still 100 and pendingAction is back to -1, so nothing
        // stays queued for a later tick.
        assertEquals(100, GameState.money);
        assertEquals(pet.maxHp(), pet.hp);
        assertEquals(-1, GameController.pendingAction);
        Emulator.closeDialogs();

        // enough gold: 40000 revives
        wipeOut(battle, pet);
        // 50000 covers the cost, so the left soft key takes it straight from the gold: 50000 -
        // 40000 = 10000, and the pet returns at full hp to the command menu, turnState 2.
        GameState.money = 50000;
        Emulator.leftSoft();
        assertEquals(10000, GameState.money);
        assertEquals(pet.maxHp(), pet.hp);
        assertEquals(2, battle.turnState);

        // cancel ends the game
        wipeOut(battle, pet);
        // The right soft key declines the offer, and the battle gives way to menu state 13.
        Emulator.rightSoft();
        Emulator.waitFor("game over", () -> controller.current == controller.menu && controller.menu.state == 13);
    }

    @Test
    public void captureWithoutTheGoldOpensThePaymentDialog() throws Exception {
        GameController controller = Emulator.newGame();
        Session.autoPay = true;
        controller.world.chance = 100;
        BattleCanvas battle = Emulator.walkInto(Canvas.DOWN);
        // Command 0 is the capture; with 100 gold its confirming fire opens the payment, and the
        // unpaid answer leaves the gold at 100.
        Emulator.command(0);
        GameState.money = 100;
        Emulator.fire();
        assertEquals("支付未完成！", Emulator.dialogText());
        Emulator.closeDialogs();
        assertEquals(100, GameState.money);
        setPaid();
        Emulator.fire();
        // Once paid, GOLD_PACK is added to the 100 gold, and the battle goes on to turnState 23
        // instead of returning to the command menu.
        assertEquals(100 + GameController.GOLD_PACK, GameState.money);
        assertEquals(23, battle.turnState);
    }
}
