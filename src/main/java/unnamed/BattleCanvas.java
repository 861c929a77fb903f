/*
 * Runs a turn-based battle between the player's active pet and one enemy monster, driven by the
 * integer turnState: update() advances it from key input and paint() advances it as animations
 * finish. startBattle or startCatchBattle snapshot the pet list into petArray, pick the first
 * living pet among the first six and call initBattle to build the enemy, price and music, while
 * loadResources builds the sprite sheets, layout rects and item list that both update() and
 * paint() read. Attacks run through attackPhase, which applies damage on hit frames and queues
 * FloatText numbers in effectList; update() does nothing while any of those are alive. Each
 * outcome passes through state 22 into onBattleEnd, which uses resultType to pay rewards, record a
 * capture or leave for the world, and releaseResources drops the loaded assets.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance holds every piece of battle state between ticks, while the static isFixedBattle is
 * shared with the static playBattleMusic.
 */
public final class BattleCanvas implements Screen {

    /**
     * Selected battle-menu button as dispatched in update state 2: 0 capture, 1 items, 2 skill
     * list, 3 pet switch, 4 escape; paint uses it to pick menuButtons[menuIndex] and UI sequence
     * 11 + menuIndex, and initBattle and the end of an enemy turn both reset it to 2.
     */
    public int menuIndex;
    private GameController controller;
    private Monster currentPet;
    private Monster enemyMonster;
    private SpriteSheet uiSprite;
    /**
     * FloatText entries for damage and item numbers; paint moves each up 2 px per frame and
     * removes it when its life reaches 0.
     */
    private Vector effectList = new Vector();
    /**
     * Both start methods clear this; while false, menu option 4 only queues a refusal dialog.
     */
    public boolean canEscape;
    /**
     * Static and set by the start methods: true for startBattle, false for startCatchBattle; it
     * changes capture rules, enemy action choice, the damage override in attackPhase and the music
     * mode in playBattleMusic.
     */
    public static boolean isFixedBattle;
    /**
     * Only consulted in fixed battles: with it off, capture is refused, a pet loss ends the battle
     * at once and enemy hits deal full max HP.
     */
    private boolean canCapture;
    /**
     * In a fixed battle with capture allowed, this sends the capture button to the paid-feature
     * dialog instead of the gold price.
     */
    private boolean canBuy;
    /**
     * Ticks spent in state 22 before onBattleEnd: counting up from 0, the 16th tick resets it and
     * ends the battle.
     */
    private int animCounter;
    /**
     * How the battle ended, read by onBattleEnd: 0 when checkPetDeath found a fallen pet or enemy,
     * 1 after a capture, 2 after a successful escape.
     */
    private int resultType;

    /**
     * Species index of the enemy; ids 37 to 43 raise the capture price, and id 43 suppresses the
     * final-boss hint in onBattleEnd.
     */
    private int monsterId;
    /**
     * Species ids that checkRequiredPets needs to find all of among the player's pets.
     */
    private int[] requiredPetIds = new int[]{31, 32, 33, 34, 35, 14};
    /**
     * Scratch flags parallel to requiredPetIds, filled and then cleared within each
     * checkRequiredPets call.
     */
    private boolean[] requiredPetFound = new boolean[]{false, false, false, false, false, false};
    /**
     * Cursor for the item-target picker in state 21, compared against currentPetIndex to decide
     * whether the item went to the fighting pet.
     */
    private int targetPet;
    /**
     * Index into petArray of the fighting pet, kept alongside currentPet; on a win or capture it
     * is written back to PetList.activeIndex.
     */
    private int currentPetIndex;
    /**
     * Snapshot of PetList.pets taken at battle start; Vector.copyInto copies references, so HP, MP
     * and experience changes land on the list's own pets, while a pet captured mid-battle is not
     * added here.
     */
    private Monster[] petArray;
    /**
     * One digit per petArray index that has fought, in order of first entry, with no repeats;
     * onBattleEnd splits experience by its length, which works because pet selection never goes
     * past index 5.
     */
    private String petOrderString;
    /**
     * Null until capture is confirmed; once set, state 23 plays it and paintPriceDialog draws it
     * in place of the price box.
     */
    private SpriteSheet captureAnim;
    /**
     * Gold charged for a capture: 10000 for monster ids 37 to 43, 200 for all others.
     */
    private int price;
    /**
     * Capture-price text wrapped to the width of dialogRects[0]; line i is drawn centred in
     * dialogRects[i + 1].
     */
    private String[] priceLines;
    public boolean showPriceDialog;
    /**
     * Which side's attack is playing; it selects the damage formula, the side that takes damage
     * and the anchor used for animations and numbers.
     */
    private boolean playerAttacking;
    /**
     * Magic of the current attack, written both by the player's skill pick in state 5 and by
     * enemyChooseMagic.
     */
    private Magic selectedMagic;
    /**
     * Absolute index into itemList; itemScroll is the highlighted row within the visible window,
     * so the first visible item is itemCursor - itemScroll.
     */
    private int itemCursor;
    private int itemScroll;
    /**
     * Rows shown at once in the item list; itemScroll never goes past visibleItems - 1.
     */
    private int visibleItems;
    /**
     * Battle-usable items, rebuilt by loadResources from GameState.items entries with a positive
     * count and category below 3; an item is removed here once its count reaches 0.
     */
    private Vector itemList;
    private Item selectedItem;
    /**
     * True while an item's "+N" text floats: the item list is hidden, and when that text expires
     * paint hands the turn to the enemy via state 18.
     */
    private boolean itemUsed;
    /**
     * Taken from the pet after an item applies: [0] selects the text style in paint (1 blink, 2
     * warning) and [1] is the amount shown.
     */
    private int[] selectedItemEffect;
    /**
     * Cursor in the pet-switch grid; moveSelectPet keeps it within the first six pets and on
     * living ones where it can.
     */
    private int selectedPet;
    /**
     * Ticks the enemy waits in state 18: it starts at 7, so the first enemy turn starts at once; a
     * voluntary switch sets it to 0, giving a 6-tick pause, after which it stays at 6.
     */
    private int thinkDelay;
    /**
     * Set when checkPetDeath forces a switch, so choosing the new pet returns to the menu instead
     * of giving the enemy a free turn.
     */
    private boolean returnToMenu;
    /**
     * Last FloatText handled by paint's effect loop; state 15 waits for its life to reach 0 so the
     * final damage number is gone before checkPetDeath runs.
     */
    private FloatText currentFloatText;
    /**
     * Animation of the attack in progress; each new attack releases the previous sheet before
     * loading its own, and state 15 releases it when the turn ends.
     */
    private SpriteSheet attackAnim;
    /**
     * Set when a hit gets the 3/2 critical multiplier, which triggers a sound in attackPhase; a
     * dodge clears it, and state 15 clears it every tick.
     */
    private boolean isCritical;
    /**
     * Ticks spent in state 15 after a non-lethal attack; counting to maxWait of 20 gives a pause
     * of 21 ticks before the turn moves on.
     */
    private int waitCounter;
    private int maxWait;
    /**
     * Enemy's chosen slot in its species' magicIds, where -1 means a plain attack; in non-fixed
     * battles it is set to 0 while a plain attack is still used.
     */
    private int magicIndex;
    /**
     * True when the enemy's current attack is a magic; attackPhase then uses that magic's
     * animation sequence and magic damage.
     */
    private boolean enemyUsesMagic;
    /**
     * Horizontal offset accumulated from shiftSteps; FloatTexts are created with it added to x and
     * drawn with it subtracted again, so each number stays where it was first placed on screen.
     */
    private int textOffsetX;
    /**
     * Per-tick additions to textOffsetX, consumed by shiftIndex; states 8, 10, 13, 19 and the
     * enemy's turn all wait until shiftIndex reaches its length.
     */
    private int[] shiftSteps;
    private int shiftIndex;
    /**
     * Six rects built from the odd frames of UI sequence 6 (the enemy's come from the even
     * frames); paint uses index 0 for the name, 1 level, 2 HP text, 3 HP bar, 4 MP text and 5 MP
     * bar.
     */
    private Rect[] petStatBars;
    private Rect[] enemyStatBars;
    private Rect[] menuButtons;
    /**
     * [0] and [1] are body positions for the two groups of species ids split in paint, and [2] is
     * where attack and intro animations play.
     */
    private Rect[] enemyAnchors;
    private Rect[] petAnchors;
    /**
     * While true, paint plays deathSprite sequence 3 where the pet stands and hides the battle
     * menu; it clears when that animation finishes.
     */
    private boolean introActive;
    /**
     * Shared by the intro (sequence 3) and the defeat animation in state 15 (sequence 0);
     * checkPetDeath resets it before a forced switch so it can play again.
     */
    private SpriteSheet deathSprite;
    private Image backgroundImage;
    /**
     * Rects from UI sequence 7: index 0 also sizes the shared box behind the skill list and price
     * dialog, the skill list uses one rect per slot, and price line i uses index i + 1.
     */
    private Rect[] dialogRects;
    /**
     * Skill-list cursor in a 2x2 layout: 0 is the plain attack and 1 to 3 map to
     * magicIds[skillCursor - 1].
     */
    private int skillCursor;
    private Rect[] itemRects;
    private Rect itemDescRect;
    private Rect scrollBar;
    /**
     * Vertical scroll of the item description in pixels; negative values place the text below the
     * top of its clip box.
     */
    private int descScroll;
    private SpriteSheet effectSprite;
    private Rect[] targetRects;
    private Rect[] bagRects;
    /**
     * Six rows of six slot rects built in loadResources; paintPetGrid only lays pets out on row 0.
     */
    private Rect[][] petGrid;
    private SpriteSheet bagSprite;

    /**
     * Battle phase. update() handles 0, 2, 5, 6, 7, 18, 19, 21, 22, 23 and 24, and paint() handles
     * 2, 5, 6, 7, 8, 9, 10, 13, 14, 15, 21, 23 and 24, so states 8 to 15 advance only while frames
     * are painted.
     */
    public int turnState;

    /**
     * Only sets the cursor and timing defaults; no battle can run until a start method and
     * loadResources have both been called.
     */
    public BattleCanvas(GameController controller) {
        menuIndex = 0;
        visibleItems = 4;
        thinkDelay = 7;
        maxWait = 20;
        this.controller = controller;
    }

    /**
     * Starts a scripted battle. If index 0 has no HP, the first living pet among the first six
     * fights; with HP [0, 0, 15] it picks index 2 and seeds petOrderString with "2". When none are
     * alive, index 0 stays selected, and unlike startCatchBattle there is no all-dead check.
     */
    public final void startBattle(int monsterId, int level, boolean canCapture, boolean canBuy, int extra) {
        isFixedBattle = true;
        canEscape = false;
        this.canCapture = canCapture;
        this.canBuy = canBuy;
        // petArray is a fresh array each battle, sized to the current pet list.
        petArray = new Monster[PetList.pets.size()];
        PetList.pets.copyInto(petArray);
        currentPetIndex = 0;
        currentPet = petArray[currentPetIndex];
        if (currentPet.hp <= 0) {
            // Living-pet scans here and elsewhere look only at the first six entries, capped by
            // the array length.
            for (int i = 0; i < (petArray.length < 6 ? petArray.length : 6); ++i) {
                if (petArray[i].hp > 0) {
                    currentPetIndex = i;
                    currentPet = petArray[currentPetIndex];
                    break;
                }
            }
        }
        // The starting pet counts as having fought, so it shares experience if the enemy falls.
        petOrderString = "" + currentPetIndex;
        initBattle(monsterId, level);
    }

    /**
     * Starts a wild battle: pet selection matches startBattle, but after initBattle it runs
     * checkAllPetsDead, which can send the player straight back to the menu.
     */
    public final void startCatchBattle(int monsterId, int level, int extra) {
        isFixedBattle = false;
        canEscape = false;
        petArray = new Monster[PetList.pets.size()];
        PetList.pets.copyInto(petArray);
        currentPetIndex = 0;
        currentPet = petArray[currentPetIndex];
        if (currentPet.hp <= 0) {
            for (int i = 0; i < (petArray.length < 6 ? petArray.length : 6); ++i) {
                if (petArray[i].hp > 0) {
                    currentPetIndex = i;
                    currentPet = petArray[currentPetIndex];
                    break;
                }
            }
        }
        petOrderString = "" + currentPetIndex;
        initBattle(monsterId, level);
        // Runs after initBattle, so the enemy and battle music are already set up when the
        // all-dead exit fires.
        checkAllPetsDead();
    }

    /**
     * When none of the first six pets has HP, raises each one at exactly 0 HP to 1, queues the
     * all-dead dialog, switches music through playBattleMusic and sets the next screen to MENU.
     */
    private void checkAllPetsDead() {
        boolean allDead = true;
        for (int i = 0; i < (petArray.length < 6 ? petArray.length : 6); ++i) {
            if (petArray[i].hp > 0) {
                allDead = false;
                break;
            }
        }
        if (allDead) {
            for (int i = 0; i < (petArray.length < 6 ? petArray.length : 6); ++i) {
                if (petArray[i].hp == 0) {
                    petArray[i].hp = 1;
                }
            }
            GameState.dialogs.addElement(new Dialog("全部阵亡！", true));
            playBattleMusic();
            controller.gameState.nextScreen = GameController.MENU;
        }
    }

    /**
     * Resets per-battle state and builds the enemy; both start methods call it after choosing the
     * pet, and it leaves the player at the menu with the skill button selected and the intro
     * animation running.
     */
    private void initBattle(int monsterId, int level) {
        this.monsterId = monsterId;
        if (this.monsterId == 37 || this.monsterId == 38 || this.monsterId == 39
            || this.monsterId == 40 || this.monsterId == 41 || this.monsterId == 42
            || this.monsterId == 43) {
            price = 10000;
        } else {
            price = 200;
        }
        textOffsetX = 0;
        itemCursor = 0;
        itemScroll = 0;
        // A single zero step means the first tick only consumes the shift; shiftIndex itself is
        // reset only by loadResources.
        shiftSteps = new int[]{0};
        // Marks the species as met in the shared caught table before the battle begins.
        PetList.caught[monsterId] = true;
        enemyMonster = new Monster(Species.all[monsterId], 1);
        // The enemy is created first and then set to the requested level, so its stats come from
        // setLevel.
        enemyMonster.setLevel(level);
        turnState = 2;
        menuIndex = 2;
        backgroundImage = StringUtil.loadImage("/bg0.png");
        // Music track 1 starts with mode 0 here; refreshBattleDone and playBattleMusic play the
        // same track with mode 1 or 2.
        Music music = ArchiveLoader.loadMusic(SoundIds.ids[1]);
        music.play(0);
        introActive = true;
    }

    public final void update() {
        // No input or turn logic runs while floating texts are alive or the screen-shift sequence
        // is playing. Each tick applies one shiftSteps entry to textOffsetX; with the initial
        // {0}, that is one tick with no shift.
        if (effectList.size() == 0) {
            if (shiftIndex < shiftSteps.length) {
                textOffsetX += shiftSteps[shiftIndex];
                ++shiftIndex;
            } else if (!GameController.paused) {
                switch (turnState) {
                    case 0:
                        // State 0 moves the active index left or right without touching
                        // currentPet; fire or start hands over to state 19.
                        if (GameState.left()) {
                            currentPetIndex = (currentPetIndex - 1) % petArray.length;
                        } else if (GameState.right()) {
                            currentPetIndex = (currentPetIndex + 1) % petArray.length;
                        } else if (!GameState.up() && !GameState.down() && (GameState.fire() || GameState.start())) {
                            turnState = 19;
                        }
                        break;
                    case 2:
                        // A fallen pet or enemy is handled before any menu input, so no action can
                        // start after a lethal hit.
                        if (!checkPetDeath()) {
                            if (GameState.left()) {
                                moveMenuCursor(0);
                            } else if (GameState.right()) {
                                moveMenuCursor(1);
                            } else if (GameState.up()) {
                                moveMenuCursor(2);
                            } else if (GameState.down()) {
                                moveMenuCursor(3);
                            } else if (GameState.fire() || GameState.start()) {
                                switch (menuIndex) {
                                    case 0:
                                        // Capture is refused in fixed battles with capture off
                                        // and while features[3]
                                        // has level 0. With canBuy on, the paid path is shown
                                        // instead of the gold price.
                                        if (isFixedBattle && !canCapture) {
                                            GameState.dialogs.addElement(new Dialog("不能使用此功能", true));
                                        } else if (GameState.features[3].level == 0) {
                                            GameState.dialogs.addElement(new Dialog("功能未开启", true));
                                        } else if (isFixedBattle && canBuy) {
                                            GameState.dialogs.addElement(new Dialog("付费！", true));
                                        } else {
                                            showPriceDialog = true;
                                            // The text is built from price, so the 10000 figure
                                            // shows for the costly monster ids.
                                            priceLines = StringUtil.wrap(
                                                GameState.font, "驯服这只鬼魅需要耗费" + price + "金币", dialogRects[0].w);
                                            // State 23 shows this dialog until confirm starts
                                            // captureAnim or cancel returns to state 2;
                                            // RenderFlags.isDraw is set while an overlay is up and
                                            // cleared when it closes or an attack starts.
                                            turnState = 23;
                                            RenderFlags.isDraw = true;
                                            System.out.println("RenderFlags.isDraw: " + RenderFlags.isDraw);
                                        }
                                        break;
                                    case 1:
                                        // With an empty list the item view never opens, so
                                        // paintItemList is not asked to show zero items.
                                        if (itemList.size() > 0) {
                                            itemCursor = 0;
                                            itemScroll = 0;
                                            turnState = 6;
                                        } else {
                                            GameState.dialogs.addElement(new Dialog("没有物品！", true));
                                        }
                                        break;
                                    case 2:
                                        skillCursor = 0;
                                        turnState = 5;
                                        RenderFlags.isDraw = true;
                                        break;
                                    case 3:
                                        // The grid cursor starts on the first living pet;
                                        // selectFirstAlivePet also moves currentPetIndex there,
                                        // while currentPet changes only when a pet is confirmed.
                                        selectedPet = 0;
                                        selectFirstAlivePet();
                                        controller.petScreen.setPet(petArray[selectedPet]);
                                        turnState = 7;
                                        break;
                                    case 4:
                                        if (canEscape) {
                                            // 40 percent escape chance; success ends through state
                                            // 22 with resultType 2, and failure costs the turn by
                                            // handing it to the enemy in state 18.
                                            boolean escaped = StringUtil.chance(40, 100);
                                            if (escaped) {
                                                GameState.dialogs.addElement(new Dialog("逃跑成功！", true));
                                                resultType = 2;
                                                GameState.battleActive = false;
                                                turnState = 22;
                                            } else {
                                                GameState.dialogs.addElement(new Dialog("逃跑失败！", true));
                                                turnState = 18;
                                            }
                                        } else {
                                            GameState.dialogs.addElement(new Dialog("不能逃跑！", true));
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break;
                    case 5:
                        if (GameState.left()) {
                            // Moves on a 2x2 grid kept in 0..3: left adds 3 (back one), right adds
                            // 5 (forward one), and up and down both add 2, jumping between rows;
                            // from 1, left gives 0, right 2, and up or down 3.
                            skillCursor = (skillCursor + 3) % 4;
                        } else if (GameState.right()) {
                            skillCursor = (skillCursor + 5) % 4;
                        } else if (GameState.up()) {
                            skillCursor = (skillCursor + 2) % 4;
                        } else if (GameState.down()) {
                            skillCursor = (skillCursor + 6) % 4;
                        } else if (GameState.fire() || GameState.start()) {
                            if (skillCursor > 0) {
                                // Slot 1 is the first magic of the pet's species, so skillCursor -
                                // 1 indexes magicIds.
                                selectedMagic = MagicTable.all[currentPet.species.magicIds[skillCursor - 1]];
                                if (selectedMagic.requiredLevel > currentPet.level) {
                                    GameState.dialogs.addElement(new Dialog("技能未领悟！", true));
                                    // Both refusals break out of the switch and stay in state 5,
                                    // so the player can pick another skill.
                                    break;
                                }
                                if (selectedMagic.mpCost > currentPet.mp) {
                                    GameState.dialogs.addElement(new Dialog("灵力不足！", true));
                                    break;
                                }
                                // MP is spent at selection, before the animation plays.
                                currentPet.mp -= selectedMagic.mpCost;
                                playerAttacking = true;
                                if (attackAnim != null) {
                                    attackAnim.release();
                                    attackAnim = null;
                                }
                                attackAnim = new SpriteSheet(attackAnim, "/" + selectedMagic.animName);
                                // The player's attack goes straight to state 14, where attackPhase
                                // plays the animation and applies the damage.
                                turnState = 14;
                                RenderFlags.isDraw = false;
                                currentPet.attackFlag = 1;
                            } else {
                                playerAttacking = true;
                                if (attackAnim != null) {
                                    attackAnim.release();
                                    attackAnim = null;
                                }
                                attackAnim = new SpriteSheet(attackAnim,
                                    "/TXgongji" + (currentPet.species.attackSprite + 1));
                                turnState = 14;
                                currentPet.attackFlag = 1;
                                RenderFlags.isDraw = false;
                            }
                        } else if (GameState.cancel()) {
                            turnState = 2;
                            RenderFlags.isDraw = false;
                        }
                        break;
                    case 6:
                        if (GameState.left()) {
                            // The highlight row moves with the cursor until it reaches the window
                            // edge; with 6 items, pressing right five times from the top gives
                            // cursor 5, row 3 and first visible item 2.
                            if (itemCursor > 0) {
                                --itemCursor;
                                if (itemScroll > 0) {
                                    --itemScroll;
                                }
                            }
                        } else if (GameState.right()) {
                            if (itemCursor < itemList.size() - 1) {
                                ++itemCursor;
                                if (itemScroll < visibleItems - 1) {
                                    ++itemScroll;
                                }
                            }
                        } else if (!GameState.up() && !GameState.down()) {
                            if (!GameState.fire() && !GameState.start()) {
                                if (GameState.cancel()) {
                                    turnState = 2;
                                }
                            } else if (itemCursor < itemList.size()) {
                                // Items chosen here go straight to the fighting pet; the target
                                // picker in state 21 is a separate path.
                                selectedItem = (Item) itemList.elementAt(itemCursor);
                                petArray[currentPetIndex].useItem(selectedItem);
                                // Once a stack is used up it leaves the list and the cursor goes
                                // back to the top.
                                if (selectedItem.count == 0) {
                                    itemList.removeElement(selectedItem);
                                    itemCursor = 0;
                                }
                                // useItem raises the static Monster.itemApplied flag when the item
                                // took effect; it is cleared here so the next use starts from
                                // false. If it stays down, the menu returns with the turn unspent.
                                if (Monster.itemApplied) {
                                    Monster.itemApplied = false;
                                    itemUsed = true;
                                    selectedItemEffect = petArray[currentPetIndex].itemEffect;
                                    // With textOffsetX 0 and width 240, tx is 0 - 60 + 240 = 180;
                                    // paint subtracts textOffsetX again, so the "+N" text starts
                                    // at x 180 and three fifths of the screen height.
                                    int tx = textOffsetX - (GameState.width >> 2) + GameState.width;
                                    int ty = GameState.height * 3 / 5;
                                    String text = "+" + selectedItemEffect[1];
                                    effectList.addElement(new FloatText(tx + textOffsetX, ty, false, text));
                                    // The state stays 6 while the text floats; paint moves the
                                    // turn to state 18 once it expires.
                                    break;
                                }
                                turnState = 2;
                            }
                        }
                        break;
                    case 7:
                        // Left and right do nothing in the grid; up and down walk living pets, and
                        // each move refreshes the preview in petScreen.
                        if (!GameState.left() && !GameState.right()) {
                            if (GameState.up()) {
                                if (selectedPet > 0) {
                                    moveSelectPet(0);
                                }
                                controller.petScreen.setPet(petArray[selectedPet]);
                            } else if (GameState.down()) {
                                // The lowest reachable row is index 5, or the last pet when there
                                // are fewer than six.
                                int maxPetIndex = 5;
                                if (maxPetIndex > petArray.length - 1) {
                                    maxPetIndex = petArray.length - 1;
                                }
                                if (selectedPet < maxPetIndex) {
                                    moveSelectPet(1);
                                }
                                controller.petScreen.setPet(petArray[selectedPet]);
                            } else if (GameState.confirm()) {
                                if (petArray[selectedPet].hp > 0) {
                                    if (currentPet.equals(petArray[selectedPet])) {
                                        GameState.dialogs.addElement(new Dialog("此守护兽已经参战！", true));
                                    } else {
                                        currentPet = petArray[selectedPet];
                                        currentPetIndex = selectedPet;
                                        // Each index is recorded once, so returning to an earlier
                                        // pet does not give it a second share of experience.
                                        if (petOrderString.indexOf("" + selectedPet) == -1) {
                                            petOrderString = petOrderString + "" + selectedPet;
                                        }
                                        // A forced switch after a death goes back to the menu; a
                                        // voluntary one costs the turn, and thinkDelay 0 gives the
                                        // enemy a 6-tick pause first.
                                        if (returnToMenu) {
                                            turnState = 2;
                                            returnToMenu = false;
                                        } else {
                                            turnState = 18;
                                            thinkDelay = 0;
                                        }
                                    }
                                } else {
                                    GameState.dialogs.addElement(new Dialog("该守护兽已经阵亡！", true));
                                }
                            } else if (GameState.cancel() && currentPet.hp > 0) {
                                turnState = 2;
                            }
                        }
                        break;
                    case 18:
                        enemyChooseMagic();
                        break;
                    case 19:
                        // State 19 waits for the screen-shift steps to run out and then returns to
                        // the menu.
                        if (shiftSteps.length == shiftIndex) {
                            turnState = 2;
                        }
                        break;
                    case 21:
                        // Target picker for an item: using it on the fighting pet goes through
                        // state 8, which waits for the shift, and using it on another living pet
                        // hands over directly to state 18; both cost the turn.
                        if (GameState.left()) {
                            targetPet = (targetPet - 1) % petArray.length;
                        } else if (GameState.right()) {
                            targetPet = (targetPet + 1) % petArray.length;
                        } else if (!GameState.up() && !GameState.down()) {
                            if (!GameState.fire() && !GameState.start()) {
                                if (GameState.cancel()) {
                                    turnState = 6;
                                }
                            } else if (targetPet == currentPetIndex) {
                                petArray[targetPet].useItem(selectedItem);
                                if (selectedItem.count == 0) {
                                    itemList.removeElement(selectedItem);
                                }
                                turnState = 8;
                            } else if (petArray[targetPet].hp > 0) {
                                petArray[targetPet].useItem(selectedItem);
                                if (selectedItem.count == 0) {
                                    itemList.removeElement(selectedItem);
                                }
                                turnState = 18;
                            } else {
                                GameState.dialogs.addElement(new Dialog("阵亡守护兽不可使用药品！", true));
                            }
                        }
                        break;
                    case 22:
                        // Gives the last animation 16 ticks on screen before onBattleEnd reads
                        // resultType.
                        if (animCounter < 15) {
                            ++animCounter;
                        } else {
                            animCounter = 0;
                            onBattleEnd();
                        }
                        break;
                    case 23:
                        // State 23 has two phases: while captureAnim is null it is the price
                        // dialog waiting for input; once set, the animation plays each tick and
                        // the capture completes when it finishes.
                        if (captureAnim != null) {
                            captureAnim.play(3, 1);
                            if (captureAnim.isFinished()) {
                                GameState.dialogs.addElement(new Dialog("抓捕成功！", true));
                                Monster newPet;
                                // The new pet's species is looked up by name; if the first species
                                // with that name has a different index, that one is used, so an
                                // enemy of id 40 sharing a name with id 12 yields a pet of species
                                // 12.
                                if (findPetIndex(enemyMonster.species.name) == enemyMonster.species.id) {
                                    newPet = new Monster(enemyMonster.species, 0);
                                } else {
                                    newPet = new Monster(Species.all[findPetIndex(enemyMonster.species.name)], 0);
                                }
                                newPet.setLevel(enemyMonster.level);
                                // Only pets caught at level 1 get the captured flag.
                                if (newPet.level == 1) {
                                    newPet.captured = true;
                                }
                                PetList.pets.addElement(newPet);
                                // Gold is taken only after the animation completes, so
                                // startCaptureAnim also ends up charging the price here.
                                GameState.money -= price;
                                // Setting the enemy's HP to 0 keeps it from being drawn during the
                                // 16-tick wait in state 22.
                                enemyMonster.hp = 0;
                                resultType = 1;
                                turnState = 22;
                                GameState.battleActive = false;
                                captureAnim.release();
                                captureAnim = null;
                            }
                        } else if (GameState.confirm()) {
                            // Capacity is checked before gold, so a full bag is reported even when
                            // the player cannot afford the price.
                            if (PetList.pets.size() == PetList.capacity) {
                                GameState.dialogs.addElement(new Dialog("包裹已满！", true));
                            } else if (GameState.money < price) {
                                if (Session.autoPay) {
                                    controller.openDialog(1);
                                } else {
                                    GameState.dialogs.addElement(new Dialog("金钱不足！", true));
                                }
                            } else {
                                // Hiding the dialog makes paintPriceDialog draw the animation, and
                                // the non-null captureAnim moves state 23 into its playing phase.
                                showPriceDialog = false;
                                captureAnim = new SpriteSheet("/TXpixiu");
                                RenderFlags.isDraw = false;
                            }
                        } else if (GameState.cancel()) {
                            showPriceDialog = false;
                            turnState = 2;
                            RenderFlags.isDraw = false;
                        }
                        break;
                    case 24:
                        // Revival offer reached from onBattleEnd: paying 40000 restores the first
                        // six pets and the battle goes on from the menu, and cancel leaves for the
                        // world with the menu screen queued.
                        if (GameState.confirm()) {
                            if (GameState.money >= 40000) {
                                GameState.money -= 40000;
                                for (int i = 0; i < (petArray.length > 6 ? 6 : petArray.length); ++i) {
                                    petArray[i].restore();
                                }
                                turnState = 2;
                            } else if (Session.autoPay) {
                                // pendingAction 0 marks the revival as what the payment dialog is
                                // for; payAndRevive clears it back to -1.
                                GameController.pendingAction = 0;
                                controller.openDialog(1);
                            } else {
                                GameState.dialogs.addElement(new Dialog("金钱不足！", true));
                            }
                        } else if (GameState.cancel()) {
                            playBattleMusic();
                            controller.switchState(GameController.WORLD, -1);
                            controller.gameState.nextScreen = GameController.MENU;
                        }
                        break;
                    default:
                        break;
                }
                // Input is cleared after each handled tick, so a held key acts only once.
                GameController.clearInput();
            }
        }
    }

    /**
     * Performs the paid branch of state 24 without its balance check, so callers must make sure
     * the gold is there.
     */
    public final void payAndRevive() {
        GameState.money -= 40000;
        for (int i = 0; i < (petArray.length > 6 ? 6 : petArray.length); ++i) {
            petArray[i].restore();
        }
        turnState = 2;
        GameController.pendingAction = -1;
    }

    /**
     * Settles the battle according to resultType. For 0 it checks the fighting pet first, so a
     * fallen pet is treated as a loss even if the enemy also has no HP.
     */
    private void onBattleEnd() {
        int i;
        if (resultType == 0) {
            if (petArray[currentPetIndex].hp <= 0) {
                // Scripted loss: return to the world and refill the pet's HP to its maximum, so it
                // is not left dead.
                if (isFixedBattle && !canCapture) {
                    controller.switchState(GameController.WORLD, -1);
                    GameState.battleActive = false;
                    petArray[currentPetIndex].hp = petArray[currentPetIndex].maxHp();
                } else {
                    boolean allDead = true;
                    for (i = 0; i < (petArray.length > 6 ? 6 : petArray.length); ++i) {
                        if (petArray[i].hp > 0) {
                            allDead = false;
                            break;
                        }
                    }
                    if (allDead) {
                        // With Session.autoPay on, the all-dead case becomes the revival offer in
                        // state 24 instead of ending the battle.
                        if (Session.autoPay) {
                            turnState = 24;
                        } else {
                            GameState.dialogs.addElement(new Dialog("全部阵亡！", true));
                            playBattleMusic();
                            controller.switchState(GameController.WORLD, -1);
                            controller.gameState.nextScreen = GameController.MENU;
                        }
                    } else {
                        GameState.dialogs.addElement(new Dialog("守护兽阵亡，请更换守护兽！", true));
                        // This path leaves returnToMenu unset, so confirming a new pet hands the
                        // turn to the enemy.
                        selectFirstAlivePet();
                        turnState = 7;
                    }
                }
            } else if (enemyMonster.hp <= 0) {
                char[] chars = petOrderString.toCharArray();
                int exp;
                // Experience is split evenly over petOrderString's length with a floor of 1: 100
                // over "02" gives 50 each, and 1 over three pets gives 0, raised to 1. The total
                // comes from currentPet even when other pets share it.
                if (currentPet.expFrom(enemyMonster) / chars.length > 0) {
                    exp = currentPet.expFrom(enemyMonster) / chars.length;
                } else {
                    exp = 1;
                }
                System.out.println("经验 : " + currentPet.expFrom(enemyMonster) + " | " + chars.length + " | " + exp);
                // the order string holds the indices of every pet that fought, as digits
                for (i = 0; i < chars.length; ++i) {
                    // Subtracting 48, the code of '0', turns each digit back into a petArray
                    // index; pets that fell get no experience.
                    if (petArray[chars[i] - 48].hp > 0) {
                        // Session.doubleExp doubles each share with a left shift.
                        petArray[chars[i] - 48].addExp(Session.doubleExp ? exp << 1 : exp);
                    }
                }
                for (i = 0; i < enemyMonster.species.dropItems.length; ++i) {
                    // Each drop item rolls its own chance from Item.dropRates, so one win can give
                    // several items, each announced with a one-second dialog.
                    if (StringUtil.chance(Item.dropRates[enemyMonster.species.dropItems[i]], 100)) {
                        GameState.items[enemyMonster.species.dropItems[i]].add(1);
                        GameState.dialogs.addElement(new Dialog("得到" + GameState.items[enemyMonster.species.dropItems[i]].name, 1000, true));
                    }
                }
                // Gold reward is level times 8; a level 12 enemy gives 96.
                GameState.money += enemyMonster.level << 3;
                GameState.dialogs.addElement(new Dialog("获得金币Y" + (enemyMonster.level << 3), 1000, true));
                // After a win, pets among the first six at 0 HP or below come back with 1 HP.
                for (i = 0; i < (petArray.length > 6 ? 6 : petArray.length); ++i) {
                    if (petArray[i].hp <= 0) {
                        petArray[i].hp = 1;
                    }
                }
                controller.switchState(GameController.WORLD, -1);
                refreshBattleDone();
                GameState.battleActive = false;
                // Story hints gated by Session.isOn flags; the second hint is skipped once
                // petScreen reports species 26.
                if (Session.isOn(3)) {
                    if (PetList.pets.size() < 2) {
                        GameState.dialogs.addElement(new Dialog("还是抓紧时间捉一个鬼回去复命吧。", -1, true));
                    } else {
                        GameState.dialogs.addElement(new Dialog("看来捉鬼也不难，回村找道长吧。", -1, true));
                    }
                }
                if (Session.isOn(5) && !controller.petScreen.has(26)) {
                    GameState.dialogs.addElement(new Dialog("按莫遥说的捕捉R长青蛇D和R血鸟D进行灵交吧。", -1, true));
                }
                // The final-boss hint needs this map, an enemy other than id 43, all required pets
                // owned and a map state of -1 for the selected archive.
                if (controller.gameState.session.mapName.equals("guiyu_baiguidong.map") && monsterId != 43 && checkRequiredPets() && GameState.mapStates[MenuScreen.selectedArchive] == -1) {
                    GameState.dialogs.addElement(new Dialog("R您已经可以挑战最终boss，回到下方八卦阵内召唤烛龙。D", true));
                }
            }
        } else if (resultType == 1) {
            // Capture result; battleActive and the gold were already handled in state 23, so only
            // the return, music and hints remain. Here the second hint is not gated by species 26.
            controller.switchState(GameController.WORLD, -1);
            refreshBattleDone();
            if (Session.isOn(3)) {
                if (PetList.pets.size() < 2) {
                    GameState.dialogs.addElement(new Dialog("还是抓紧时间捉一个鬼回去复命吧。", -1, true));
                } else {
                    GameState.dialogs.addElement(new Dialog("看来捉鬼也不难，回村找道长吧。", -1, true));
                }
            }
            if (Session.isOn(5)) {
                GameState.dialogs.addElement(new Dialog("按莫遥说的捕捉R长青蛇D和R血鸟D进行灵交吧。", -1, true));
            }
            if (controller.gameState.session.mapName.equals("guiyu_baiguidong.map") && monsterId != 43 && checkRequiredPets() && GameState.mapStates[MenuScreen.selectedArchive] == -1) {
                GameState.dialogs.addElement(new Dialog("R您已经可以挑战最终boss，回到下方八卦阵内召唤烛龙。D", true));
            }
        } else if (resultType == 2) {
            // Escape result: back to the world, with music chosen by playBattleMusic.
            controller.switchState(GameController.WORLD, -1);
            playBattleMusic();
        }
    }

    /**
     * True only when every id in requiredPetIds matches some pet's species; duplicates do no harm
     * and an empty pet list gives false. The flags are reset on both return paths, so each call
     * starts from all false.
     */
    private boolean checkRequiredPets() {
        for (int i = 0; i < PetList.pets.size(); ++i) {
            for (int j = 0; j < requiredPetIds.length; ++j) {
                if (((Monster) PetList.pets.elementAt(i)).species.id == requiredPetIds[j]) {
                    requiredPetFound[j] = true;
                }
            }
        }

        for (int i = 0; i < requiredPetIds.length; ++i) {
            if (!requiredPetFound[i]) {
                resetRequiredPets();
                return false;
            }
        }

        resetRequiredPets();
        return true;
    }

    private void resetRequiredPets() {
        for (int i = 0; i < requiredPetFound.length; ++i) {
            requiredPetFound[i] = false;
        }

    }

    /**
     * Starts the capture animation without the checks in state 23; it only plays while turnState
     * is 23, and the gold is charged when it finishes.
     */
    public final void startCaptureAnim() {
        showPriceDialog = false;
        captureAnim = new SpriteSheet("/TXpixiu");
    }

    /**
     * Rewraps the capture text with a fixed 200-gold figure, unlike update, which builds it from
     * price.
     */
    public final void refreshPriceLines() {
        priceLines = StringUtil.wrap(GameState.font, "驯服这只鬼魅需要耗费200金币", dialogRects[0].w);
    }

    /**
     * Returns the index of the first species whose name equals the argument, or -1 when none
     * matches.
     */
    private static int findPetIndex(String name) {
        for (int i = 0; i < Species.all.length; ++i) {
            if (Species.all[i].name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Draws the price box and its wrapped lines while showPriceDialog is set, and otherwise the
     * capture animation.
     */
    private void paintPriceDialog(Graphics g) {
        if (showPriceDialog) {
            g.setColor(158, 59, 31);
            // The box is as wide as dialogRects[0] and four times its height.
            g.fillRect(dialogRects[0].x, dialogRects[0].y, dialogRects[0].w, dialogRects[0].h << 2);
            // Each wrapped line sits centred on the bottom of its
            // rect. Line i uses dialogRects[i + 1].
            uiSprite.getSequence(7).draw(g, GameState.width >> 1, GameState.height >> 1);
            g.setColor(0xFFFF00);
            for (int i = 0; i < priceLines.length; ++i) {
                Rect rect = dialogRects[i + 1];
                g.drawString(priceLines[i], getCenter(rect)[0], getCenter(rect)[1], Graphics.BOTTOM | Graphics.HCENTER);
            }
        } else {
            // x is textOffsetX + width/4 - textOffsetX/2; with offset 0 and width 240 the
            // animation sits at x 60, three fifths of the way down the screen.
            captureAnim.draw(g, textOffsetX + ((GameState.width >> 2) - (textOffsetX / 2)), GameState.height * 3 / 5);
        }

    }

    /**
     * Integer centre of a rect; x 10 and w 31 give 10 + 15 = 25.
     */
    private static int[] getCenter(Rect rect) {
        int[] c = new int[2];
        c[0] = rect.x + rect.w / 2;
        c[1] = rect.y + rect.h / 2;
        return c;
    }

    /**
     * Arrow moves between the five buttons, with dir 0 left, 1 right, 2 up and 3 down as called
     * from update. Left from 1, 2 or 3 goes to 0 and right goes to 4, while 0 and 4 swap to the
     * other end; up cycles 2, 1, 3 and down cycles 2, 3, 1.
     */
    private void moveMenuCursor(int dir) {
        switch (menuIndex) {
            case 0:
                switch (dir) {
                    case 0:
                        menuIndex = 4;
                        break;
                    case 1:
                        menuIndex = 2;
                        break;
                    case 2:
                        menuIndex = 1;
                        break;
                    case 3:
                        menuIndex = 3;
                }
                break;
            case 1:
                switch (dir) {
                    case 0:
                        menuIndex = 0;
                        break;
                    case 1:
                        menuIndex = 4;
                        break;
                    case 2:
                        menuIndex = 3;
                        break;
                    case 3:
                        menuIndex = 2;
                }
                break;
            case 2:
                switch (dir) {
                    case 0:
                        menuIndex = 0;
                        break;
                    case 1:
                        menuIndex = 4;
                        break;
                    case 2:
                        menuIndex = 1;
                        break;
                    case 3:
                        menuIndex = 3;
                }
                break;
            case 3:
                switch (dir) {
                    case 0:
                        menuIndex = 0;
                        break;
                    case 1:
                        menuIndex = 4;
                        break;
                    case 2:
                        menuIndex = 2;
                        break;
                    case 3:
                        menuIndex = 1;
                }
                break;
            case 4:
                switch (dir) {
                    case 0:
                        menuIndex = 2;
                        break;
                    case 1:
                        menuIndex = 0;
                        break;
                    case 2:
                        menuIndex = 1;
                        break;
                    case 3:
                        menuIndex = 3;
                }
        }

    }

    /**
     * Moves selectedPet to the nearest living pet in the given direction (0 up, 1 down) within the
     * first six; if there is none, the cursor stays where it is.
     */
    private void moveSelectPet(int dir) {
        int petCount = 6;
        int i;
        if (dir == 0) {
            i = selectedPet - 1;

            while (i > -1) {
                if (petArray[i].hp > 0) {
                    selectedPet = i;
                    return;
                }

                --i;
            }
        } else if (dir == 1) {
            i = selectedPet + 1;

            while (i < (petArray.length > petCount ? petCount : petArray.length)) {
                if (i >= (petArray.length > petCount ? petCount : petArray.length)) {
                    return;
                }

                if (petArray[i].hp > 0) {
                    selectedPet = i;
                    return;
                }

                ++i;
            }
        }

    }

    /**
     * Puts both the grid cursor and currentPetIndex on the first living pet among the first six,
     * leaving currentPet unchanged; with none alive, neither changes.
     */
    private void selectFirstAlivePet() {
        for (int i = 0; i < (petArray.length > 6 ? 6 : petArray.length); ++i) {
            if (petArray[i].hp > 0) {
                selectedPet = i;
                currentPetIndex = i;
                return;
            }
        }
    }

    /**
     * Draws the scene, then runs the per-state drawing that also advances the animation states,
     * then draws and ages floating texts.
     */
    public final void paint(Graphics g) {
        g.setColor(0);
        // A fixed 360x360 black fill clears the frame before the background is centred.
        g.fillRect(0, 0, 360, 360);
        g.drawImage(backgroundImage, GameState.width / 2, GameState.height / 2, Graphics.VCENTER | Graphics.HCENTER);
        // UI sequence 6 is drawn both before and after the monsters, so its second pass overlays
        // them.
        uiSprite.getSequence(6).draw(g, GameState.width >> 1, GameState.height >> 1);
        // Monsters are hidden while the controller is transitioning; the stat bars are still
        // drawn.
        if (!controller.transitioning) {
            if (enemyMonster.hp > 0) {
                // Species ids below 30, plus 34, 37 and 38, stand at anchor 0 and all others at
                // anchor 1; the same rule places the pet.
                if (enemyMonster.species.id < 30 || enemyMonster.species.id == 34 || enemyMonster.species.id == 37 || enemyMonster.species.id == 38) {
                    enemyMonster.draw(g, getCenter(enemyAnchors[0])[0], getCenter(enemyAnchors[0])[1]);
                } else {
                    enemyMonster.draw(g, getCenter(enemyAnchors[1])[0], getCenter(enemyAnchors[1])[1]);
                }
            }

            if (introActive) {
                g.setClip(0, 0, GameState.width, GameState.height);
                deathSprite.play(3, 1);
                deathSprite.draw(g, getCenter(petAnchors[2])[0], getCenter(petAnchors[2])[1]);
                if (deathSprite.isFinished()) {
                    introActive = false;
                }
            } else if (currentPet.hp > 0) {
                if (currentPet.species.id < 30 || currentPet.species.id == 34 || currentPet.species.id == 37 || currentPet.species.id == 38) {
                    currentPet.draw(g, getCenter(petAnchors[0])[0], getCenter(petAnchors[0])[1]);
                } else {
                    currentPet.draw(g, getCenter(petAnchors[1])[0], getCenter(petAnchors[1])[1]);
                }
            }

            uiSprite.getSequence(6).draw(g, GameState.width >> 1, GameState.height >> 1);
        }

        g.setClip(0, 0, GameState.width, GameState.height);
        TextUtil.drawText(g, enemyMonster.species.name, enemyStatBars[0].x + (enemyStatBars[0].w >> 1), enemyStatBars[0].y, Graphics.HCENTER, Graphics.TOP);
        TextUtil.drawText(g, currentPet.species.name, petStatBars[0].x + (petStatBars[0].w >> 1), petStatBars[0].y, Graphics.HCENTER, Graphics.TOP);
        TextUtil.drawCentered(g, "" + enemyMonster.hp + "/" + enemyMonster.maxHp(),
            enemyStatBars[2].x + enemyStatBars[2].w / 2, enemyStatBars[2].y + enemyStatBars[2].h / 2, Graphics.HCENTER, Graphics.VCENTER);

        g.setColor(0);
        // Black backings one pixel wider on each side frame the HP and MP bars.
        g.fillRect(enemyStatBars[3].x - 1, enemyStatBars[3].y, enemyStatBars[3].w + 2, enemyStatBars[3].h);
        g.fillRect(petStatBars[3].x - 1, petStatBars[3].y, petStatBars[3].w + 2, petStatBars[3].h);
        g.fillRect(enemyStatBars[5].x - 1, enemyStatBars[5].y - 1, enemyStatBars[5].w + 2, enemyStatBars[5].h + 2);
        g.fillRect(petStatBars[5].x - 1, petStatBars[5].y - 1, petStatBars[5].w + 2, petStatBars[5].h + 2);
        g.setColor(0xFF0000);
        // Fill width is hp * barWidth / maxHp, capped at the bar width; 30 of 120 HP on an 80 px
        // bar fills 20 px.
        int enemyFill = enemyMonster.hp * enemyStatBars[3].w / enemyMonster.maxHp();
        int petFill = currentPet.hp * petStatBars[3].w / currentPet.maxHp();
        g.fillRect(enemyStatBars[3].x, enemyStatBars[3].y + 1, enemyFill >= enemyStatBars[3].w ? enemyStatBars[3].w : enemyFill,
            enemyStatBars[3].h - 2);
        g.fillRect(petStatBars[3].x, petStatBars[3].y + 1, petFill >= petStatBars[3].w ? petStatBars[3].w : petFill,
            petStatBars[3].h - 2);
        g.setColor(121, 21, 224);
        enemyFill = enemyMonster.mp * enemyStatBars[5].w / enemyMonster.maxMp();
        petFill = currentPet.mp * petStatBars[5].w / currentPet.maxMp();
        g.fillRect(enemyStatBars[5].x, enemyStatBars[5].y, enemyFill >= enemyStatBars[5].w ? enemyStatBars[5].w : enemyFill,
            enemyStatBars[5].h);
        g.fillRect(petStatBars[5].x, petStatBars[5].y, petFill >= petStatBars[5].w ? petStatBars[5].w : petFill,
            petStatBars[5].h);
        TextUtil.drawCentered(g, "" + currentPet.hp + "/" + currentPet.maxHp(),
            petStatBars[2].x + petStatBars[2].w / 2, petStatBars[2].y + petStatBars[2].h / 2, Graphics.HCENTER, Graphics.VCENTER);
        TextUtil.drawRight(g, "" + enemyMonster.level, enemyStatBars[1].x + enemyStatBars[1].w / 2,
            enemyStatBars[1].y + enemyStatBars[1].h / 2, Graphics.HCENTER, Graphics.VCENTER);
        TextUtil.drawRight(g, "" + currentPet.level, petStatBars[1].x + petStatBars[1].w / 2,
            petStatBars[1].y + petStatBars[1].h / 2, Graphics.HCENTER, Graphics.VCENTER);
        TextUtil.drawCentered(g, "" + enemyMonster.mp + "/" + enemyMonster.maxMp(),
            enemyStatBars[4].x + enemyStatBars[4].w / 2, enemyStatBars[4].y + enemyStatBars[4].h / 2, Graphics.HCENTER, Graphics.VCENTER);
        TextUtil.drawCentered(g, "" + currentPet.mp + "/" + currentPet.maxMp(),
            petStatBars[4].x + petStatBars[4].w / 2, petStatBars[4].y + petStatBars[4].h / 2, Graphics.HCENTER, Graphics.VCENTER);
        switch (turnState) {
            case 2:
                // The menu is hidden until the intro animation finishes.
                if (!introActive) {
                    uiSprite.play(1, -1);
                    uiSprite.getSequence(10).draw(g, GameState.width >> 1, GameState.height >> 1);
                    // The cursor sprite is skipped for button 0, though button 0's own highlight
                    // sequence is still drawn.
                    if (menuIndex != 0) {
                        uiSprite.draw(g, getCenter(menuButtons[menuIndex])[0], getCenter(menuButtons[menuIndex])[1]);
                    }

                    uiSprite.getSequence(11 + menuIndex).draw(g, menuButtons[menuIndex].x + menuButtons[menuIndex].w / 2,
                        menuButtons[menuIndex].y + menuButtons[menuIndex].h / 2);
                }
                break;
            case 5:
                drawSkills(g);
                break;
            case 6:
                paintItemList(g);
                break;
            case 7:
                paintPetGrid(g);
                break;
            case 8:
                // State 8 follows an item given to the fighting pet and passes the turn to the
                // enemy once the shift finishes.
                if (shiftSteps.length == shiftIndex) {
                    turnState = 18;
                }
                break;
            case 9:
                effectSprite.play(0, 1);
                effectSprite.draw(g, GameState.width >> 1, GameState.height >> 1);
                if (effectSprite.isFinished()) {
                    effectSprite.release();
                    effectSprite = null;
                    turnState = 10;
                }
                break;
            case 10:
                if (shiftSteps.length == shiftIndex) {
                    turnState = 18;
                }
                break;
            // State 13 waits for the shift, plays sequence 1 at the target's effect anchor, then
            // moves on to the hit phase.
            case 13:
                if (shiftSteps.length == shiftIndex) {
                    if (playerAttacking) {
                        attackAnim.play(1, 1);
                        attackAnim.draw(g, getCenter(enemyAnchors[2])[0], getCenter(enemyAnchors[2])[1]);
                    } else {
                        attackAnim.play(1, 1);
                        attackAnim.draw(g, getCenter(petAnchors[2])[0], getCenter(petAnchors[2])[1]);
                    }

                    if (attackAnim.isFinished()) {
                        turnState = 14;
                    }
                }
                break;
            case 14:
                attackPhase(g);
                break;
            case 15:
                // If either side is down, the defeat animation plays where the enemy stands on the
                // player's turn and where the pet stands on the enemy's; checkPetDeath runs once
                // it and the last damage number have both finished.
                if (petArray[currentPetIndex].hp <= 0 || enemyMonster.hp <= 0) {
                    if (playerAttacking) {
                        deathSprite.play(0, 1);
                        deathSprite.draw(g, getCenter(enemyAnchors[0])[0], getCenter(enemyAnchors[0])[1]);
                    } else {
                        deathSprite.play(0, 1);
                        deathSprite.draw(g, getCenter(petAnchors[0])[0], getCenter(petAnchors[0])[1]);
                    }
                    if (deathSprite.isFinished() && currentFloatText.life == 0) {
                        checkPetDeath();
                    }
                    break;
                }
                // After the pause, a player attack passes the turn to the enemy, and an enemy
                // attack returns to the menu with the skill button selected.
                if (playerAttacking) {
                    if (waitCounter < maxWait) {
                        ++waitCounter;
                    } else {
                        waitCounter = 0;
                        attackAnim.release();
                        attackAnim = null;
                        turnState = 18;
                    }
                } else if (waitCounter < maxWait) {
                    ++waitCounter;
                } else {
                    enemyUsesMagic = false;
                    attackAnim.release();
                    attackAnim = null;
                    menuIndex = 2;
                    turnState = 2;
                }
                isCritical = false;
                break;
            case 21:
                paintItemTargets(g);
                break;
            case 23:
                paintPriceDialog(g);
                break;
            case 24:
                g.setColor(0);
                g.fillRect(0, 0, GameState.width, GameState.height);
                g.setFont(GameState.font);
                // Revival prompt: confirm in update pays, cancel leaves the battle.
                TextDraw.draw(g, "是否复活！花费金币40000", GameState.width / 2, GameState.height / 2, Graphics.BASELINE | Graphics.HCENTER, 0, 0xFF0000);
                g.setFont(GameState.font);
                TextDraw.draw(g, "是", 20, GameState.height - 10, Graphics.BASELINE | Graphics.HCENTER, 0, 0xFF0000);
                TextDraw.draw(g, "否", GameState.width - 20, GameState.height - 10, Graphics.BASELINE | Graphics.HCENTER, 0, 0xFF0000);
                break;
            default:
                break;
        }

        for (int i = 0; i < effectList.size(); ++i) {
            currentFloatText = (FloatText) effectList.elementAt(i);
            int tx = currentFloatText.x - textOffsetX;
            int ty = currentFloatText.y;
            // Item texts are styled by the item's effect type; other texts use the error style
            // when bold, which addDamageText never sets, so damage numbers use the plain style.
            int effectType = selectedItemEffect == null ? 0 : selectedItemEffect[0];
            if (itemUsed) {
                if (effectType == 1) {
                    TextUtil.drawBlink(g, currentFloatText.text, tx, ty, Graphics.HCENTER, Graphics.VCENTER);
                } else if (effectType == 2) {
                    TextUtil.drawWarn(g, currentFloatText.text, tx, ty, Graphics.HCENTER, Graphics.VCENTER);
                }
            } else if (currentFloatText.bold) {
                TextUtil.drawError(g, currentFloatText.text, tx, ty, Graphics.HCENTER, Graphics.VCENTER);
            } else {
                TextUtil.drawPlain(g, currentFloatText.text, tx, ty, Graphics.HCENTER, Graphics.VCENTER);
            }

            currentFloatText.y -= 2;
            --currentFloatText.life;
            if (currentFloatText.life == 0) {
                // Stepping i back after a removal keeps the next entry from being skipped.
                effectList.removeElementAt(i);
                --i;
                // When the item's text expires the enemy gets its turn, which ends the item action
                // begun in state 6.
                if (itemUsed) {
                    itemUsed = false;
                    turnState = 18;
                }
            }
        }

    }

    /**
     * Draws the target panel with the highlight sequence 25 + targetPet and names every pet in
     * petArray over targetRects.
     */
    private void paintItemTargets(Graphics g) {
        uiSprite.getSequence(24).draw(g, GameState.width >> 1, GameState.height >> 1);
        uiSprite.getSequence(25 + targetPet).draw(g, GameState.width >> 1, GameState.height >> 1);
        for (int i = 0; i < petArray.length; ++i) {
            TextUtil.drawName(g, petArray[i].species.name, targetRects[i].x + (targetRects[i].w >> 1),
                targetRects[i].y + (targetRects[i].h >> 1), Graphics.HCENTER, Graphics.VCENTER);
        }
    }

    /**
     * Returns true when it diverted the battle. A fallen pet is checked first: fixed battles
     * without capture and all-dead cases end through state 22, otherwise a forced switch opens
     * with returnToMenu set. A fallen enemy also ends through state 22; all these use resultType 0
     * and onBattleEnd tells them apart by HP.
     */
    private boolean checkPetDeath() {
        if (petArray[currentPetIndex].hp <= 0) {
            System.out.println("没血currPet : " + currentPetIndex);
            if (isFixedBattle && !canCapture) {
                resultType = 0;
                turnState = 22;
                return true;
            }
            boolean allDead = true;
            for (int i = 0; i < (petArray.length < 6 ? petArray.length : 6); ++i) {
                if (petArray[i].hp > 0) {
                    allDead = false;
                    break;
                }
            }
            if (allDead) {
                resultType = 0;
                turnState = 22;
                return true;
            }
            // Resetting lets the defeat animation play again on the next death.
            deathSprite.reset();
            GameState.dialogs.addElement(new Dialog("守护兽阵亡，请更换守护兽！", true));
            selectFirstAlivePet();
            controller.petScreen.setPet(petArray[selectedPet]);
            returnToMenu = true;
            turnState = 7;
            return true;
        }
        if (enemyMonster.hp <= 0) {
            resultType = 0;
            turnState = 22;
            return true;
        }
        return false;
    }

    /**
     * Writes the fighting pet back as the active one and plays track 1 in mode 1.
     */
    private void refreshBattleDone() {
        PetList.activeIndex = currentPetIndex;
        Music music = ArchiveLoader.loadMusic(SoundIds.ids[1]);
        music.play(1);
    }

    /**
     * Static because it reads only the static isFixedBattle: fixed battles play track 1 with mode
     * 1, and others with mode 2.
     */
    private static void playBattleMusic() {
        if (isFixedBattle) {
            Music music = ArchiveLoader.loadMusic(SoundIds.ids[1]);
            music.play(1);
            return;
        }
        Music music = ArchiveLoader.loadMusic(SoundIds.ids[1]);
        music.play(2);
    }

    /**
     * Plays the current attack and applies damage on each hit frame, then moves to state 15 when
     * the animation ends.
     */
    private void attackPhase(Graphics g) {
        if (playerAttacking) {
            // Skills use the magic's own sequence and plain player attacks use the sheet's last
            // action; enemy plain attacks use action 0.
            if (skillCursor > 0) {
                attackAnim.play(selectedMagic.animSeq, 1);
            } else {
                attackAnim.play(attackAnim.actionCount() - 1, 1);
            }
            attackAnim.draw(g, getCenter(enemyAnchors[2])[0], getCenter(enemyAnchors[2])[1]);
        } else {
            if (enemyUsesMagic) {
                attackAnim.play(MagicTable.all[enemyMonster.species.magicIds[magicIndex]].animSeq, 1);
            } else {
                attackAnim.play(0, 1);
            }
            attackAnim.draw(g, getCenter(petAnchors[2])[0], getCenter(petAnchors[2])[1]);
        }
        if (attackAnim.isHitFrame()) {
            Rect[] hitRects = attackAnim.currentFrame().hitRects();
            for (int i = 0; i < hitRects.length; ++i) {
                // Damage is applied once per hit rect of type 1 on a hit frame, so a frame with
                // two such rects hits twice.
                if (hitRects[i].type == 1) {
                    int damage;
                    if (playerAttacking) {
                        if (skillCursor > 0) {
                            // Magic damage is the magic's damage minus defence, with a 20 percent
                            // chance of times 3/2 and no dodge roll.
                            damage = currentPet.magicDamage(MagicTable.all[currentPet.species.magicIds[skillCursor - 1]]) - enemyMonster.defense();
                            if (StringUtil.chance(20, 100)) {
                                damage = damage * 3 / 2;
                                isCritical = true;
                            }
                        } else {
                            // Plain damage is attack minus defence minus randomInt(10); with
                            // attack 50, defence 20 and a roll of 4 it is 26, or 39 on a critical.
                            // A separate 5 percent roll then turns it into a dodge of 0.
                            damage = currentPet.attack() - enemyMonster.defense() - StringUtil.randomInt(10);
                            if (StringUtil.chance(20, 100)) {
                                damage = damage * 3 / 2;
                                isCritical = true;
                            }
                            if (StringUtil.chance(5, 100)) {
                                damage = 0;
                                isCritical = false;
                            }
                        }
                        // Negative results become 1, while a dodge keeps 0, which addDamageText
                        // shows as a dodge label.
                        if (damage < 0) {
                            damage = 1;
                        }
                        enemyMonster.changeHp(-damage);
                    } else {
                        if (enemyUsesMagic) {
                            damage = enemyMonster.magicDamage(MagicTable.all[enemyMonster.species.magicIds[magicIndex]]) - currentPet.defense();
                            if (StringUtil.chance(20, 100)) {
                                damage = damage * 3 / 2;
                                isCritical = true;
                            }
                        } else {
                            damage = enemyMonster.attack() - currentPet.defense() - StringUtil.randomInt(10);
                            if (StringUtil.chance(20, 100)) {
                                damage = damage * 3 / 2;
                                isCritical = true;
                            }
                            if (StringUtil.chance(5, 100)) {
                                damage = 0;
                                isCritical = false;
                            }
                        }
                        // In a fixed battle with capture off, every
                        // enemy hit deals the pet's full max HP. The active pet always falls to
                        // the first hit that lands, and onBattleEnd then handles the loss as a
                        // scripted one.
                        if (isFixedBattle && !canCapture) {
                            damage = currentPet.maxHp();
                        }
                        if (damage < 0) {
                            damage = 1;
                        }
                        currentPet.changeHp(-damage);
                    }
                    // Numbers appear where the target stands, with textOffsetX folded in by
                    // addDamageText.
                    if (playerAttacking) {
                        addDamageText(getCenter(enemyAnchors[0])[0], getCenter(enemyAnchors[0])[1], false, damage);
                    } else {
                        addDamageText(getCenter(petAnchors[0])[0], getCenter(petAnchors[0])[1], false, damage);
                    }
                    if (isCritical) {
                        ArchiveLoader.playSound(10, 1);
                    }
                }
            }
        }
        if (attackAnim.isFinished()) {
            turnState = 15;
        }
    }

    // picks the enemy's action (plain attack or one of its magics) and starts its animation
    private void enemyChooseMagic() {
        // Counts thinkDelay up to 6 first; from 0 that takes six calls before the enemy acts.
        if (thinkDelay < 6) {
            ++thinkDelay;
            return;
        }
        // The enemy waits until the screen-shift sequence in shiftSteps has played out.
        if (shiftSteps.length == shiftIndex) {
            // Only fixed battles choose among magics. Otherwise the enemy
            // always does the plain attack.
            if (isFixedBattle) {
                // Above half HP the enemy attacks plainly 80 percent of the time; otherwise
                // subtracting 1 from the roll leaves -1 as a plain attack too.
                if (enemyMonster.hp > enemyMonster.maxHp() / 2) {
                    if (StringUtil.chance(80, 100)) {
                        magicIndex = -1;
                    } else {
                        magicIndex = StringUtil.randomRange(0, 3) - 1;
                        System.out.println("monsSelectedMagic AAAA: " + magicIndex);
                        if (magicIndex >= 0) {
                            // Above half HP, slots whose magic id leaves remainder 2 when divided
                            // by 3 are rerolled until a different slot is drawn.
                            while (enemyMonster.species.magicIds[magicIndex] % 3 == 2) {
                                magicIndex = StringUtil.randomRange(0, 2);
                            }
                            // A magic above the enemy's level falls back to a plain attack.
                            if (MagicTable.all[enemyMonster.species.magicIds[magicIndex]].requiredLevel > enemyMonster.level) {
                                magicIndex = -1;
                            }
                        }
                        System.out.println("monsSelectedMagic 000 : " + magicIndex);
                    }
                } else if (StringUtil.chance(60, 100)) {
                    magicIndex = -1;
                } else {
                    magicIndex = StringUtil.randomRange(0, 3) - 1;
                    System.out.println("monsSelectedMagic BBB : " + magicIndex);
                    if (magicIndex >= 0 && MagicTable.all[enemyMonster.species.magicIds[magicIndex]].requiredLevel > enemyMonster.level) {
                        magicIndex = -1;
                    }
                    System.out.println("monsSelectedMagic 111 : " + magicIndex);
                }
                if (magicIndex == -1) {
                    enemyUsesMagic = false;
                    if (attackAnim != null) {
                        attackAnim.release();
                        attackAnim = null;
                    }
                    attackAnim = new SpriteSheet("/TXgongji" + (enemyMonster.species.attackSprite + 1));
                } else {
                    selectedMagic = MagicTable.all[enemyMonster.species.magicIds[magicIndex]];
                    // When MP is short, slots are tried in turn (mod 3), skipping empty ids (-1)
                    // and unaffordable ones. Reaching a slot above the enemy's level, or coming
                    // back round to the first slot tried, ends the search with a plain attack.
                    if (enemyMonster.mp < selectedMagic.mpCost) {
                        // Counts slots tried so the search stops after three.
                        int tried = 0;
                        while (enemyMonster.species.magicIds[magicIndex] == -1
                            || enemyMonster.mp < MagicTable.all[enemyMonster.species.magicIds[magicIndex]].mpCost) {
                            magicIndex = (magicIndex + 1) % 3;
                            if (++tried == 3 || MagicTable.all[enemyMonster.species.magicIds[magicIndex]].requiredLevel > enemyMonster.level) {
                                magicIndex = -1;
                                break;
                            }
                        }
                        System.out.println("monsSelectedMagic 222 : " + magicIndex);
                        if (magicIndex != -1) {
                            // enemyUsesMagic marks that the enemy chose a magic; attackPhase
                            // reads it on the enemy's side.
                            enemyUsesMagic = true;
                            selectedMagic = MagicTable.all[enemyMonster.species.magicIds[magicIndex]];
                            enemyMonster.mp -= selectedMagic.mpCost;
                            if (attackAnim != null) {
                                attackAnim.release();
                                attackAnim = null;
                            }
                            attackAnim = new SpriteSheet("/" + selectedMagic.animName);
                        } else {
                            enemyUsesMagic = false;
                            if (attackAnim != null) {
                                attackAnim.release();
                                attackAnim = null;
                            }
                            attackAnim = new SpriteSheet("/TXgongji" + (enemyMonster.species.attackSprite + 1));
                        }
                    } else {
                        // Affordable on the first try: MP is spent and the magic's animation is
                        // loaded.
                        enemyMonster.mp -= selectedMagic.mpCost;
                        enemyUsesMagic = true;
                        if (attackAnim != null) {
                            attackAnim.release();
                            attackAnim = null;
                        }
                        attackAnim = new SpriteSheet("/" + selectedMagic.animName);
                    }
                }
            } else {
                // In non-fixed battles this branch leaves enemyUsesMagic as it is and loads the
                // plain-attack animation.
                magicIndex = 0;
                if (attackAnim != null) {
                    attackAnim.release();
                    attackAnim = null;
                }
                attackAnim = new SpriteSheet("/TXgongji" + (enemyMonster.species.attackSprite + 1));
            }
            // The enemy's attack runs through the same state 14 as the player's, with
            // playerAttacking cleared to select the enemy's formulas.
            playerAttacking = false;
            turnState = 14;
            enemyMonster.attackFlag = 1;
        }
    }

    /**
     * Queues a damage number whose x includes textOffsetX, which paint subtracts again; 0 becomes
     * the dodge label and is never bold.
     */
    private void addDamageText(int x, int y, boolean bold, int damage) {
        effectList.addElement(new FloatText(x + textOffsetX, y, damage == 0 ? false : bold,
            damage == 0 ? "闪避" : damage + ""));
    }

    /**
     * Draws the skill list: slot 0 is the plain attack and slot i shows magicIds[i - 1]'s name,
     * drawn in the failed style while above the pet's level; there is one slot per dialogRects
     * entry.
     */
    private void drawSkills(Graphics g) {
        g.setColor(158, 59, 31);
        g.fillRect(dialogRects[0].x, dialogRects[0].y, dialogRects[0].w, dialogRects[0].h << 2);
        uiSprite.getSequence(16).draw(g, dialogRects[skillCursor].x + dialogRects[skillCursor].w / 2,
            dialogRects[skillCursor].y + dialogRects[skillCursor].h / 2);
        uiSprite.getSequence(7).draw(g, GameState.width >> 1, GameState.height >> 1);
        g.setColor(0xFFFF00);
        for (int i = 0; i < dialogRects.length; ++i) {
            Rect rect = dialogRects[i];
            if (i == 0) {
                TextUtil.drawPlainCenter(g, "攻击", rect.x + (rect.w >> 1), rect.y, Graphics.HCENTER, Graphics.TOP);
            } else if (MagicTable.all[currentPet.species.magicIds[i - 1]].requiredLevel > currentPet.level) {
                TextUtil.drawFailed(g, MagicTable.all[currentPet.species.magicIds[i - 1]].name, rect.x + (rect.w >> 1), rect.y, Graphics.HCENTER, Graphics.TOP);
            } else {
                TextUtil.drawPlainCenter(g, MagicTable.all[currentPet.species.magicIds[i - 1]].name, rect.x + (rect.w >> 1), rect.y, Graphics.HCENTER, Graphics.TOP);
            }
        }

    }

    /**
     * Draws the item list, scroll thumb and a description that scrolls inside its own clip;
     * nothing is drawn while an item's text is floating.
     */
    private void paintItemList(Graphics g) {
        if (itemUsed) {
            return;
        }
        // Clamps the cursor after removals shrink the list.
        if (itemCursor > itemList.size() - 1) {
            itemCursor = itemList.size() - 1;
        }
        uiSprite.getSequence(0).draw(g, GameState.width >> 1, GameState.height >> 1);
        uiSprite.getSequence(16).draw(g, getCenter(itemRects[itemScroll])[0], getCenter(itemRects[itemScroll])[1]);
        // Thumb offset is bar height * cursor / (size - 1); with a 60 px bar, 4 items and cursor 2
        // it is 40. With one item or none it stays at the top, avoiding division by zero.
        int barOffset = itemList.size() <= 1 ? 0 : scrollBar.h * itemCursor / (itemList.size() - 1);
        uiSprite.getSequence(17).draw(g, scrollBar.x + scrollBar.w / 2, scrollBar.y + barOffset);
        if (itemList.size() == 0) {
            return;
        }
        int first = itemCursor - itemScroll;
        g.setColor(0);
        for (int i = first; i < itemList.size() && i < first + visibleItems; ++i) {
            Rect rect = itemRects[i - first];
            // Rows are centred vertically as (rect.h - fontHeight) >> 1, since the shift binds
            // after the minus; a 30 px row with a 16 px font gives 7.
            int ty = rect.y + (rect.h - g.getFont().getHeight() >> 1);
            TextUtil.drawLeft(g, ((BaseItem) itemList.elementAt(i)).name, rect.x + 20, ty, Graphics.LEFT, Graphics.TOP);
            TextUtil.drawRight(g, "" + ((BaseItem) itemList.elementAt(i)).count, rect.x + rect.w - 20, ty, Graphics.RIGHT, Graphics.TOP);
        }
        g.setClip(itemDescRect.x, itemDescRect.y, itemDescRect.w, itemDescRect.h);
        String[] lines = StringUtil.wrap(g.getFont(), ((BaseItem) itemList.elementAt(itemCursor)).description, itemDescRect.w);
        int textHeight = lines.length * g.getFont().getHeight();
        // the description scrolls upward and restarts below the box
        if (descScroll < textHeight) {
            ++descScroll;
        } else {
            descScroll = -itemDescRect.h;
        }
        for (int i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], itemDescRect.x, itemDescRect.y - descScroll + g.getFont().getHeight() * i, Graphics.TOP | Graphics.LEFT);
        }
        // The clip is restored so later drawing is not limited to the description box.
        g.setClip(0, 0, GameState.width, GameState.height);
    }

    /**
     * Draws the pet-switch panel from the pet screen's sprites: portrait and name of the pet given
     * to petScreen.setPet, one pager tab per page and the slot grid for the first page only.
     */
    private void paintPetGrid(Graphics g) {
        bagSprite.getSequence(10).draw(g, GameState.width >> 1, GameState.height >> 1);
        g.setColor(158, 59, 31);
        g.fillRect(bagSprite.getSequence(37).bounds().x + GameState.width / 2,
            bagSprite.getSequence(37).bounds().y + GameState.height / 2,
            bagSprite.getSequence(37).bounds().w, bagSprite.getSequence(37).bounds().h);
        bagSprite.getSequence(37).draw(g, GameState.width >> 1, GameState.height >> 1);
        controller.petScreen.portrait.play(0, -1);
        controller.petScreen.portrait.draw(g, getCenter(bagRects[0])[0], getCenter(bagRects[0])[1]);
        TextUtil.drawTitle(g, controller.petScreen.petName, getCenter(bagRects[1])[0], bagRects[1].y, Graphics.HCENTER, Graphics.TOP);
        for (int page = 0; page < 6; ++page) {
            // Only page 0 with at least one pet gets the open tab and slot grid; every other page
            // is drawn with the closed-tab sequence 13.
            if (petArray.length > page * 6 && page == 0) {
                bagSprite.getSequence(11).draw(g, getCenter(bagRects[page + 2])[0], getCenter(bagRects[page + 2])[1]);
                for (int slot = 0; slot < 6; ++slot) {
                    if (slot < petArray.length - page * 6) {
                        // The selected slot is raised 3 px; slots with living pets use sequence
                        // 12, while empty slots and pets at exactly 0 HP use sequence 14.
                        if (page * 6 + slot == selectedPet) {
                            if (petArray[page * 6 + slot].hp == 0) {
                                bagSprite.getSequence(14).draw(g, getCenter(petGrid[page][slot])[0], getCenter(petGrid[page][slot])[1] - 3);
                                continue;
                            }
                            bagSprite.getSequence(12).draw(g, getCenter(petGrid[page][slot])[0], getCenter(petGrid[page][slot])[1] - 3);
                            continue;
                        }
                        if (petArray[page * 6 + slot].hp != 0) {
                            bagSprite.getSequence(12).draw(g, getCenter(petGrid[page][slot])[0], getCenter(petGrid[page][slot])[1]);
                            continue;
                        }
                    }
                    bagSprite.getSequence(14).draw(g, getCenter(petGrid[page][slot])[0], getCenter(petGrid[page][slot])[1]);
                }
            } else {
                bagSprite.getSequence(13).draw(g, getCenter(bagRects[page + 2])[0], getCenter(bagRects[page + 2])[1]);
            }
        }
        g.setClip(0, 0, GameState.width, GameState.height);
        // The footer sequence follows whether the fighting pet is alive, matching update state 7,
        // where cancel works only then.
        if (currentPet.hp > 0) {
            uiSprite.getSequence(18).draw(g, GameState.width >> 1, GameState.height >> 1);
            return;
        }
        uiSprite.getSequence(19).draw(g, GameState.width >> 1, GameState.height >> 1);
    }

    /**
     * Releases sprite sheets this screen loaded and drops references to layouts and battle
     * objects; the effect list is emptied so no texts carry over.
     */
    public final void releaseResources() {
        if (uiSprite != null) {
            uiSprite.release();
            uiSprite = null;
        }
        if (deathSprite != null) {
            deathSprite.release();
            deathSprite = null;
        }
        if (attackAnim != null) {
            attackAnim.release();
            attackAnim = null;
        }
        if (enemyMonster != null) {
            enemyMonster.release();
            enemyMonster = null;
        }
        currentPet = null;
        petStatBars = null;
        enemyStatBars = null;
        enemyAnchors = null;
        petAnchors = null;
        backgroundImage = null;
        dialogRects = null;
        itemList = null;
        petGrid = null;
        targetRects = null;
        effectList.removeAllElements();
        bagRects = null;
        petGrid = null;
        // Also releases the pet screen's portrait, which paintPetGrid animated during the battle.
        if (controller.petScreen.portrait != null) {
            controller.petScreen.portrait.release();
            controller.petScreen.portrait = null;
        }
        // bagSprite is the pet screen's own sheet, so it is only dropped here, not released.
        if (bagSprite != null) {
            bagSprite = null;
        }
    }

    /**
     * Loads the battle sprites and builds every layout rect relative to the screen centre; update
     * and paint read these, so this must run before the first tick or frame.
     */
    public final void loadResources() {
        // Resetting shiftIndex lets the shift sequence that initBattle set up play from the start.
        shiftIndex = 0;
        uiSprite = new SpriteSheet("/UI_zhandou");
        dialogRects = LayoutBuilder.layout(uiSprite.getSequence(7).slice(0, 3), GameState.width >> 1, GameState.height >> 1);
        LayoutBuilder.layout(uiSprite.getSequence(8).slice(0, 4), GameState.width >> 1, GameState.height >> 1);
        menuButtons = LayoutBuilder.layout(uiSprite.getSequence(10).slice(0, 4), GameState.width >> 1, GameState.height >> 1);
        // The pet grid borrows the pet screen's sprite sheet rather than loading its own.
        bagSprite = controller.petScreen.sprites;
        petGrid = new Rect[6][6];
        bagRects = LayoutBuilder.layout(bagSprite.getSequence(10).slice(0, 7), GameState.width >> 1, GameState.height >> 1);
        // Grid rows come from separate frame ranges of sequence 10: rows 0 to 2 from 8-13, 20-25
        // and 32-37, and rows 3 to 5 from 14-19, 26-31 and 38-43.
        petGrid[0] = LayoutBuilder.layout(bagSprite.getSequence(10).slice(8, 13), GameState.width >> 1, GameState.height >> 1);
        petGrid[1] = LayoutBuilder.layout(bagSprite.getSequence(10).slice(20, 25), GameState.width >> 1, GameState.height >> 1);
        petGrid[2] = LayoutBuilder.layout(bagSprite.getSequence(10).slice(32, 37), GameState.width >> 1, GameState.height >> 1);
        petGrid[3] = LayoutBuilder.layout(bagSprite.getSequence(10).slice(14, 19), GameState.width >> 1, GameState.height >> 1);
        petGrid[4] = LayoutBuilder.layout(bagSprite.getSequence(10).slice(26, 31), GameState.width >> 1, GameState.height >> 1);
        petGrid[5] = LayoutBuilder.layout(bagSprite.getSequence(10).slice(38, 43), GameState.width >> 1, GameState.height >> 1);
        deathSprite = new SpriteSheet("/TXsiwang");
        itemList = new Vector();

        // Only items with a positive count and category below 3 can be used in battle.
        for (int i = 0; i < GameState.items.length; ++i) {
            if (GameState.items[i].count > 0 && GameState.items[i].category < 3) {
                itemList.addElement(GameState.items[i]);
            }
        }

        petStatBars = new Rect[6];
        enemyStatBars = new Rect[6];
        for (int i = 0; i < 6; ++i) {
            // Stat frames alternate sides: frame i*2 is the enemy's and i*2 + 1 the pet's, so for
            // i = 3 frames 6 and 7 are the HP bars.
            enemyStatBars[i] = LayoutBuilder.layoutSingle(uiSprite.getSequence(6).frame(i << 1), GameState.width >> 1, GameState.height >> 1);
            petStatBars[i] = LayoutBuilder.layoutSingle(uiSprite.getSequence(6).frame((i << 1) + 1), GameState.width >> 1, GameState.height >> 1);
        }
        enemyAnchors = LayoutBuilder.layout(uiSprite.getSequence(6).slice(12, 14), GameState.width >> 1, GameState.height >> 1);
        petAnchors = LayoutBuilder.layout(uiSprite.getSequence(6).slice(15, 17), GameState.width >> 1, GameState.height >> 1);

        itemRects = LayoutBuilder.layout(uiSprite.getSequence(0).slice(0, 3), GameState.width >> 1, GameState.height >> 1);
        itemDescRect = LayoutBuilder.layoutSingle(uiSprite.getSequence(0).frame(4), GameState.width >> 1, GameState.height >> 1);
        // Unary minus binds before the shift, so a 40 px box starts the description at -20,
        // halfway down the box.
        descScroll = -itemDescRect.h >> 1;
        scrollBar = LayoutBuilder.layoutSingle(uiSprite.getSequence(0).frame(5), GameState.width >> 1, GameState.height >> 1);
    }

    /**
     * Left empty; battle input is polled from GameState inside update.
     */
    public final void setListener(Event event) {
    }

    /**
     * Left empty; battle state is not read from a stream here.
     */
    public final void readData(DataInputStream stream) {
    }
}
