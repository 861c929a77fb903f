package unnamed;

import billing.Billing;
import cat.platform.j2me.MainLet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the screens and runs the game loop: each tick updates the current screen (or the dialog
 * over it), acts on gameState.nextScreen and paints into an off-screen image that the canvas shows.
 */
public final class GameController implements Runnable {

    public static final int MENU = 1, WORLD = 2, BATTLE = 3, STORE = 12;
    private static final int TICK_MILLIS = 50;
    // gold that one payment buys
    static final int GOLD_PACK = 40000;

    // set while the canvas is hidden
    public static boolean paused;
    // what a payment finishes: -1 nothing, 0 the battle's revive
    public static int pendingAction = -1;

    private MainLet midlet = MainLet.instance;
    public MainCanvas canvas;
    public World world;
    public Player player;
    public PetScreen petScreen;
    public GameState gameState = new GameState();
    public boolean transitioning;
    public MenuScreen menu;
    public BattleCanvas battle;
    Screen current;
    Image buffer;

    public GameController() {
        canvas = new MainCanvas(this);
        GameState.setSize(canvas.getWidth(), canvas.getHeight());
        buffer = Image.createImage(GameState.width, GameState.height);
        Session.autoPay = "true".equals(midlet.getAppProperty("AutoPay"));
        petScreen = new PetScreen();
        world = new World(this);
        player = new Player(this);
        battle = new BattleCanvas(this);
        menu = new MenuScreen(this);
        ArchiveLoader.readHeaders();
        switchState(MENU, -1);
        new Thread(this).start();
    }

    // one press is handled once
    public static void clearInput() {
        GameState.keys = 0;
    }

    public void run() {
        while (!canvas.exitRequested) {
            long start = System.currentTimeMillis();
            tick();
            long wait = TICK_MILLIS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException ex) {
            }
        }
        midlet.exit();
    }

    synchronized void tick() {
        GameState.latchInput();
        boolean held = false;
        if (GameState.dialogs.size() > 0) {
            Dialog dialog = (Dialog) GameState.dialogs.elementAt(0);
            held = dialog.isModal();
            if (dialog.update()) {
                GameState.dialogs.removeElementAt(0);
            }
        }
        if (!held) {
            current.update();
        }
        clearInput();
        if (gameState.nextScreen == MENU) {
            gameState.nextScreen = 0;
            // the game is over
            switchState(MENU, 13);
        }
        Graphics g = buffer.getGraphics();
        current.paint(g);
        if (GameState.dialogs.size() > 0) {
            ((Dialog) GameState.dialogs.elementAt(0)).paint(g);
        }
        canvas.repaint();
    }

    /**
     * Opens a screen: MENU (arg, when not -1, is the menu's state), WORLD or BATTLE. The screen left
     * releases what it loaded. STORE opens the store over the current screen.
     */
    public void switchState(int screen, int arg) {
        if (screen == STORE) {
            if (!Billing.service.openStore()) {
                GameState.dialogs.addElement(new Dialog("商城暂无商品！", true));
            }
            return;
        }
        if (current == battle) {
            battle.releaseResources();
        } else if (current == menu) {
            menu.release();
        }
        if (screen == MENU) {
            current = menu;
            menu.loadImages();
            if (arg != -1) {
                menu.state = arg;
            }
        } else if (screen == WORLD) {
            current = world;
        } else {
            current = battle;
            battle.loadResources();
        }
    }

    // buys GOLD_PACK gold through the billing service; a paid revive is then finished
    public void openDialog(int type) {
        if (Billing.service.pay(GOLD_PACK)) {
            GameState.money += GOLD_PACK;
            GameState.dialogs.addElement(new Dialog("支付成功！获得金币" + GOLD_PACK, true));
            if (pendingAction == 0) {
                battle.payAndRevive();
            }
        } else {
            pendingAction = -1;
            GameState.dialogs.addElement(new Dialog("支付未完成！", true));
        }
    }

    // the title music, while music is on
    public void startMusic() {
        ArchiveLoader.loadMusic(SoundIds.ids[0]).play(-1);
    }

    public void stopMusic() {
        Music.stop();
    }
}
