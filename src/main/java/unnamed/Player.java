package unnamed;

/**
 * The player: a tile on the map and, for a new game, the party and purse it starts with.
 */
public final class Player {

    public int x;
    public int y;
    private GameController controller;

    public Player(GameController controller) {
        this.controller = controller;
    }

    // a new game: one pet, gold, a few items and capture at level 1
    public void init() {
        PetList.pets.removeAllElements();
        Monster pet = new Monster(Species.all[0], 0);
        pet.setLevel(5);
        PetList.pets.addElement(pet);
        PetList.caught = new boolean[Species.all.length];
        PetList.activeIndex = 0;
        GameState.money = 1000;
        GameState.items = Item.loadAll();
        GameState.items[0].count = 3;
        GameState.items[1].count = 2;
        GameState.items[3].count = 1;
        for (int i = 0; i < GameState.features.length; ++i) {
            GameState.features[i].level = 0;
        }
        GameState.features[3].level = 1;
        GameState.mapStates[MenuScreen.selectedArchive] = -1;
        Session.tasks = 0;
    }

    // to the map's start tile
    public void reset() {
        x = controller.world.startX;
        y = controller.world.startY;
    }
}
