/*
 * Reads one map table into a grid size, a start point, an encounter percentage, wild {species,
 * level} rows and fixed-battle rows, then switches the controller to the world. Each update either
 * saves, on the start key, or moves the player one tile. step turns a move onto a fixed tile into
 * that battle, and otherwise rolls the percentage for a random wild row. paint draws the grid
 * centred, with fixed tiles in red, the player's disc, the lead pet's status, the money and the
 * save label.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The map (screen 2): the player walks its tiles; a step may meet a wild monster, and a marked
 * tile starts its fixed battle. The left soft key saves the game.
 */
public final class World implements Screen {

    private static final int TILE = 20;

    // the map's name to show
    public String title;
    int columns;
    int rows;
    int startX;
    int startY;
    // percent of steps that meet a wild monster
    int chance;
    // {species, level} each
    int[][] wild;
    // {x, y, species, level, capture, buy} each
    int[][] fixed;
    private GameController controller;

    public World(GameController controller) {
        this.controller = controller;
    }

    // loads the map and opens the world
    public void reset() {
        // The name is stored in the session before the table is read from it.
        controller.gameState.session.mapName = "guiyu_baiguidong.map";
        String[][] lines = StringUtil.readTable("/" + controller.gameState.session.mapName);
        // A first pass counts the wild and fixed lines, so both arrays can be sized before the
        // second pass fills them.
        int wildCount = 0;
        int fixedCount = 0;
        for (int i = 0; i < lines.length; ++i) {
            wildCount += lines[i][0].equals("wild") ? 1 : 0;
            fixedCount += lines[i][0].equals("fixed") ? 1 : 0;
        }
        wild = new int[wildCount][];
        fixed = new int[fixedCount][];
        for (int i = 0; i < lines.length; ++i) {
            String[] t = lines[i];
            if (t[0].equals("title")) {
                title = t[1];
                // continue keeps a title line's text away from parseInt below; every other line,
                // whatever its keyword, must hold numbers only after the keyword.
                continue;
            }
            int[] values = new int[t.length - 1];
            for (int j = 0; j < values.length; ++j) {
                values[j] = Integer.parseInt(t[j + 1]);
            }
            if (t[0].equals("size")) {
                columns = values[0];
                rows = values[1];
            } else if (t[0].equals("start")) {
                startX = values[0];
                startY = values[1];
            } else if (t[0].equals("chance")) {
                chance = values[0];
            } else if (t[0].equals("wild")) {
                // The count runs down as rows are stored, so rows fill from index 0 in file order:
                // with 3 wild lines the first goes to 3 - 3 = 0 and the next to 3 - 2 = 1.
                wild[wild.length - wildCount--] = values;
            } else if (t[0].equals("fixed")) {
                fixed[fixed.length - fixedCount--] = values;
            }
        }
        controller.switchState(GameController.WORLD, -1);
    }

    public void update() {
        // Saving takes the whole tick: a dialog is queued and no step is taken. Any exception from
        // the save becomes the failure dialog instead of leaving update.
        if (GameState.start()) {
            try {
                ArchiveLoader.save(controller, MenuScreen.selectedArchive);
                GameState.dialogs.addElement(new Dialog("保存成功！", true));
            } catch (Exception ex) {
                GameState.dialogs.addElement(new Dialog("保存失败！", true));
            }
            return;
        }
        // Left wins over right and up over down; the two axes are read separately, so both
        // coordinates can change in one tick.
        int x = controller.player.x + (GameState.left() ? -1 : GameState.right() ? 1 : 0);
        int y = controller.player.y + (GameState.up() ? -1 : GameState.down() ? 1 : 0);
        // step runs only when the position really changes and stays inside the grid, so pressing
        // no key or pushing against an edge never rolls an encounter.
        if ((x != controller.player.x || y != controller.player.y) && x >= 0 && y >= 0 && x < columns && y < rows) {
            controller.player.x = x;
            controller.player.y = y;
            step(x, y);
        }
    }

    private void step(int x, int y) {
        BattleCanvas battle = controller.battle;
        // Fixed tiles are checked first and return, so a fixed tile never also rolls a wild
        // meeting.
        for (int i = 0; i < fixed.length; ++i) {
            int[] f = fixed[i];
            if (f[0] == x && f[1] == y) {
                // Columns 4 and 5 become booleans by equality with 1; any other value counts as
                // false.
                battle.startBattle(f[2], f[3], f[4] == 1, f[5] == 1, 0);
                GameState.battleActive = true;
                controller.switchState(GameController.BATTLE, -1);
                return;
            }
        }
        // True when randomInt(100) is below chance: 100 always meets a monster, 0 never. With no
        // wild lines and a non-zero chance, randomInt(0) throws ArithmeticException.
        if (StringUtil.chance(chance, 100)) {
            int[] w = wild[StringUtil.randomInt(wild.length)];
            battle.startCatchBattle(w[0], w[1], 0);
            // Set after startCatchBattle, so wild battles can be escaped whatever that call left
            // in the field.
            battle.canEscape = true;
            GameState.battleActive = true;
            controller.switchState(GameController.BATTLE, -1);
        }
    }

    public void paint(Graphics g) {
        g.setColor(0x203020);
        g.fillRect(0, 0, GameState.width, GameState.height);
        // Centres the grid horizontally: a 240-pixel screen with 8 columns gives (240 - 160) / 2 =
        // 40. The top 48 pixels are left for the two status lines.
        int left = (GameState.width - columns * TILE) / 2;
        int top = 48;
        for (int y = 0; y < rows; ++y) {
            for (int x = 0; x < columns; ++x) {
                g.setColor(0x406030);
                for (int i = 0; i < fixed.length; ++i) {
                    if (fixed[i][0] == x && fixed[i][1] == y) {
                        g.setColor(0x902020);
                    }
                }
                // Each tile is inset by one pixel, so it is an 18-pixel square with a 2-pixel gap
                // between tiles.
                g.fillRect(left + x * TILE + 1, top + y * TILE + 1, TILE - 2, TILE - 2);
            }
        }
        g.setColor(0xFFE040);
        // The player is a 14-pixel disc inset 3 pixels into its tile.
        g.fillArc(left + controller.player.x * TILE + 3, top + controller.player.y * TILE + 3, TILE - 6, TILE - 6, 0, 360);
        // The status line reads the pet at PetList.activeIndex, so the pet list must not be empty
        // when the world is painted.
        Monster lead = (Monster) PetList.pets.elementAt(PetList.activeIndex);
        g.setFont(GameState.font);
        g.setColor(0xFFFFFF);
        g.drawString(title, 4, 2, Graphics.TOP | Graphics.LEFT);
        g.drawString(lead.species.name + " Lv" + lead.level + " HP" + lead.hp + "/" + lead.maxHp(), 4, 2 + GameState.lineHeight, Graphics.TOP | Graphics.LEFT);
        g.drawImage(MenuScreen.moneyIcon, GameState.width - 4, 4, Graphics.TOP | Graphics.RIGHT);
        // The amount ends 20 pixels from the right edge, left of the icon anchored 4 pixels from
        // that edge.
        g.drawString("" + GameState.money, GameState.width - 20, 2, Graphics.TOP | Graphics.RIGHT);
        g.drawString("保存", 0, GameState.height, Graphics.BOTTOM | Graphics.LEFT);
    }
}
