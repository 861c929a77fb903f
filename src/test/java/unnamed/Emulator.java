package unnamed;

import cat.platform.j2me.MainLet;

import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's Headless mode, once a JVM, and presses its keys.
 */
final class Emulator {

    static GameController start() throws Exception {
        return start("memory");
    }

    // rms: "memory", or "file" for record stores that outlive the MIDlet
    static GameController start(String rms) throws Exception {
        if (MainLet.instance == null) {
            Headless.main(new String[]{"--device", "device/device.xml", "--propertiesjad", "game.jad", "--rms", rms,
                "--appclassloader", "system", "cat.platform.j2me.MainLet"});
        }
        waitFor("the game starts", () -> MainLet.instance != null && MainLet.instance.controller != null);
        return MainLet.instance.controller;
    }

    // presses a key and returns once a tick has handled it
    static void press(int keyCode) throws InterruptedException {
        GameController controller = MainLet.instance.controller;
        controller.canvas.keyPressed(keyCode);
        while (GameState.pendingKeys != 0) {
            Thread.sleep(2);
        }
        synchronized (controller) {
            // the tick that took the key has ended
        }
    }

    static void pressAction(int gameAction) throws InterruptedException {
        press(MainLet.instance.controller.canvas.getKeyCode(gameAction));
    }

    static void fire() throws InterruptedException {
        pressAction(Canvas.FIRE);
    }

    static void leftSoft() throws InterruptedException {
        press(MainCanvas.SOFT_LEFT);
    }

    static void rightSoft() throws InterruptedException {
        press(MainCanvas.SOFT_RIGHT);
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what);
            }
            Thread.sleep(10);
        }
    }

    // a private field of the game's code, read as the screen holds it
    static int field(Object owner, String name) throws Exception {
        return ((Integer) get(owner, name)).intValue();
    }

    static Object get(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    // from now on StringUtil.random() gives this value: randomInt(n) is value % n, and
    // chance(n, 100) holds where value % 100 < n
    static void dice(int value) {
        synchronized (MainLet.instance.controller) {
            StringUtil.rand = new Random() {
                public int nextInt() {
                    return value << 1;
                }
            };
        }
    }

    // the title menu on its first item, from wherever the game is
    static MenuScreen menu() throws Exception {
        GameController controller = start();
        if (controller.menu.state == 0) {
            return toMenu();
        }
        synchronized (controller) {
            GameState.dialogs.removeAllElements();
            controller.switchState(GameController.MENU, 2);
        }
        return controller.menu;
    }

    // a new game from wherever the game is, with the world open and dice(50): no escape, critical
    // hit, miss or drop
    static GameController newGame() throws Exception {
        menu();
        GameController controller = MainLet.instance.controller;
        dice(50);
        fire();
        waitFor("the world", () -> controller.current == controller.world);
        return controller;
    }

    // waits until the battle shows its command menu
    static BattleCanvas commands() throws Exception {
        BattleCanvas battle = MainLet.instance.controller.battle;
        waitFor("the command menu", () -> {
            try {
                return battle.turnState == 2 && !((Boolean) get(battle, "introActive")) && GameState.dialogs.size() == 0
                    && ((java.util.Vector) get(battle, "effectList")).size() == 0;
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        return battle;
    }

    // walks with the arrow keys into a battle and waits for its command menu
    static BattleCanvas walkInto(int... gameActions) throws Exception {
        for (int i = 0; i < gameActions.length; ++i) {
            pressAction(gameActions[i]);
        }
        waitFor("the battle", () -> MainLet.instance.controller.current == MainLet.instance.controller.battle);
        return commands();
    }

    // moves the command cursor to index and confirms
    static void command(int index) throws InterruptedException {
        BattleCanvas battle = MainLet.instance.controller.battle;
        while (battle.menuIndex != index) {
            int at = battle.menuIndex;
            pressAction(index == 0 ? Canvas.LEFT : index == 4 ? Canvas.RIGHT : index == 1 ? Canvas.UP : index == 3 ? Canvas.DOWN
                : at == 0 ? Canvas.RIGHT : at == 4 ? Canvas.LEFT : at == 1 ? Canvas.DOWN : Canvas.UP);
        }
        fire();
    }

    // the text of the dialog on top, or null
    static String dialogText() throws Exception {
        return GameState.dialogs.size() == 0 ? null : (String) get(GameState.dialogs.elementAt(0), "text");
    }

    // closes every dialog
    static void closeDialogs() throws InterruptedException {
        while (GameState.dialogs.size() > 0) {
            fire();
        }
    }

    // from the start to the title menu with music off
    static MenuScreen toMenu() throws Exception {
        GameController controller = start();
        MenuScreen menu = controller.menu;
        waitFor("the music question", () -> menu.state == 14);
        rightSoft();
        waitFor("the menu", () -> menu.state == 2);
        return menu;
    }
}
