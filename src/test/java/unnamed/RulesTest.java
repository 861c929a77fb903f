/*
 * Checks game rules that need no key presses by calling the game's classes directly: text
 * wrapping, sprite-sheet actions, monster stats and experience, items, and the agreement between
 * the species, magic, map and item tables. The emulator is started first, so static state the game
 * sets up at start, such as GameState.font, is in place.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the screens rest on: text wrapping, sheet actions, monsters' stats, items and data.
 */
public class RulesTest {

    @BeforeClass
    public static void startHost() throws Exception {
        // If another test has already started the MIDlet, this call only waits for it, so the
        // order in which test classes run doesn't matter here.
        Emulator.start();
    }

    @Test
    public void wrapKeepsEveryLineWithinTheWidthAndLosesNoText() {
        // The text has no spaces, so wrap must break between characters; the loop checks each
        // line's width, and joining the lines must give back the text exactly, with nothing
        // dropped or added.
        String text = "星辰是致力于手机AAA质量游戏的开发和运营，在游戏中向用户提供更多情感和吸引力。";
        String[] lines = StringUtil.wrap(GameState.font, text, 150);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; ++i) {
            assertTrue(GameState.font.stringWidth(lines[i]) <= 150);
            joined.append(lines[i]);
        }
        assertTrue(lines.length > 1);
        assertEquals(text, joined.toString());
        // A string narrower than the width comes back as one line, unchanged.
        assertArrayEquals(new String[]{"V1.0"}, StringUtil.wrap(GameState.font, "V1.0", 150));
    }

    @Test
    public void actionTicksHitFramesAndFinish() {
        // TXgongji1 action 2 is frames 0 0 1 0 0; frame 1 holds the hit rect
        SpriteSheet sheet = new SpriteSheet("/TXgongji1");
        // Each play(2, 1) advances one tick: only tick 2 lands on frame 1, so only hits[2] is
        // true, and isFinished stays false through all five ticks.
        boolean[] hits = new boolean[5];
        for (int tick = 0; tick < 5; ++tick) {
            sheet.play(2, 1);
            hits[tick] = sheet.isHitFrame();
            assertFalse(sheet.isFinished());
        }
        assertArrayEquals(new boolean[]{false, false, true, false, false}, hits);
        // The sixth tick runs past the last frame and finishes the action; a further tick keeps it
        // finished and reports no hit, until reset() starts it over.
        sheet.play(2, 1);
        assertTrue(sheet.isFinished());
        sheet.play(2, 1);
        assertTrue(sheet.isFinished());
        assertFalse(sheet.isHitFrame());
        sheet.reset();
        sheet.play(2, 1);
        assertFalse(sheet.isFinished());
        // This sheet has 3 actions, so action 2 is its last.
        assertEquals(3, sheet.actionCount());

        SpriteSheet petal = new SpriteSheet("/Sprite_huaban");
        for (int tick = 0; tick < 50; ++tick) {
            // With -1 as its second argument the action keeps running: 50 ticks never finish it,
            // unlike the run with 1 above.
            petal.play(0, -1);
        }
        assertFalse(petal.isFinished());
    }

    @Test
    public void statsGrowWithLevelAndDamageFollowsThem() {
        Species species = Species.all[0];
        // A new monster has its species' base hp and attack; setLevel(6) doubles hp and defense
        // and fills hp to the new maximum.
        Monster monster = new Monster(species, 0);
        assertEquals(species.hp, monster.maxHp());
        assertEquals(species.attack, monster.attack());
        monster.setLevel(6);
        assertEquals(species.hp * 2, monster.maxHp());
        assertEquals(species.defense * 2, monster.defense());
        assertEquals(monster.maxHp(), monster.hp);
        Magic magic = MagicTable.all[species.magicIds[0]];
        // magicDamage is attack times the magic's power as a percentage, with integer division:
        // for example, attack 30 and power 150 give 45.
        assertEquals(monster.attack() * magic.power / 100, monster.magicDamage(magic));
        Monster enemy = new Monster(Species.all[5], 1);
        enemy.setLevel(4);
        // expFrom gives exactly 48 for a species-5 enemy at level 4.
        assertEquals(48, monster.expFrom(enemy));
    }

    @Test
    public void experienceRaisesLevelsAndStats() {
        Monster pet = new Monster(Species.all[0], 0);
        // Hp is lowered first, so the check after levelling can show whether a level-up adds to hp
        // or refills it.
        pet.changeHp(-10);
        // 19 exp leaves the pet at level 1; the next 46 cross both thresholds, and exp then holds
        // only the 5 left over, not a running total.
        pet.addExp(19);
        assertEquals(1, pet.level);
        int hpBefore = pet.hp;
        int maxBefore = pet.maxHp();
        // 20 makes level 2, 40 more level 3, and 5 is left
        pet.addExp(1 + 40 + 5);
        assertEquals(3, pet.level);
        assertEquals(5, pet.exp);
        // A level-up raises hp by exactly as much as the maximum grew, so the 10 missing points
        // stay missing.
        assertEquals(hpBefore + pet.maxHp() - maxBefore, pet.hp);
    }

    @Test
    public void hpStaysWithinItsBoundsAndRestoreFillsBoth() {
        Monster pet = new Monster(Species.all[3], 0);
        // changeHp keeps hp between 0 and maxHp, even for changes far outside that range.
        pet.changeHp(-10000);
        assertEquals(0, pet.hp);
        pet.changeHp(10000);
        assertEquals(pet.maxHp(), pet.hp);
        pet.hp = 1;
        pet.mp = 0;
        // restore brings both hp and mp up to their maxima.
        pet.restore();
        assertEquals(pet.maxHp(), pet.hp);
        assertEquals(pet.maxMp(), pet.mp);
    }

    @Test
    public void anItemTakesEffectOnlyWhereItIsNeeded() {
        Item[] items = Item.loadAll();
        Item herb = items[0];
        Item mushroom = items[1];
        herb.count = 2;
        mushroom.count = 1;
        Monster pet = new Monster(Species.all[0], 0);
        // itemApplied is static and keeps its value between calls, so it is cleared before each
        // use that checks it.
        Monster.itemApplied = false;
        // At full hp the herb has no effect: the flag stays false and its count is not spent.
        pet.useItem(herb);
        assertFalse(Monster.itemApplied);
        assertEquals(2, herb.count);

        pet.changeHp(-60);
        pet.useItem(herb);
        assertTrue(Monster.itemApplied);
        assertEquals(1, herb.count);
        // itemEffect records effect 1 and the amount restored, and hp rises from maxHp - 60 by
        // herb.amount.
        assertArrayEquals(new int[]{1, herb.amount}, pet.itemEffect);
        assertEquals(pet.maxHp() - 60 + herb.amount, pet.hp);

        Monster.itemApplied = false;
        pet.mp = 0;
        // With mp at 0 the mushroom restores mp by its amount, and its count drops from 1 to 0.
        pet.useItem(mushroom);
        assertTrue(Monster.itemApplied);
        assertEquals(0, mushroom.count);
        assertEquals(mushroom.amount, pet.mp);
    }

    @Test
    public void dataKeepsTheBattleLoopsWhole() {
        assertTrue(Species.all.length >= 44);
        for (int i = 0; i < Species.all.length; ++i) {
            boolean rerollable = false;
            for (int slot = 0; slot < 3; ++slot) {
                int id = Species.all[i].magicIds[slot];
                assertTrue(id >= 0 && id < MagicTable.all.length);
                // At least one of the three magic ids must not leave 2 when divided by 3; ids 2, 5
                // and 8, for example, would all leave 2 and fail the species by name.
                rerollable |= id % 3 != 2;
            }
            assertTrue(Species.all[i].name, rerollable);
            for (int j = 0; j < Species.all[i].dropItems.length; ++j) {
                // Only an upper bound is checked: each drop id must be below the number of items.
                assertTrue(Species.all[i].dropItems[j] < Item.loadAll().length);
            }
        }
        // every monster of a fixed battle has a magic above its level
        String[][] map = StringUtil.readTable("/guiyu_baiguidong.map");
        for (int i = 0; i < map.length; ++i) {
            // Rows whose first column is "fixed" give the species id in column 3 and the battle
            // level in column 4.
            if (map[i][0].equals("fixed")) {
                Species species = Species.all[Integer.parseInt(map[i][3])];
                int level = Integer.parseInt(map[i][4]);
                boolean above = false;
                for (int slot = 0; slot < 3; ++slot) {
                    // For example, a level-3 battle whose species' magics need levels 1, 2 and 3
                    // would fail, since none needs more than 3.
                    above |= MagicTable.all[species.magicIds[slot]].requiredLevel > level;
                }
                assertTrue(species.name, above);
            }
        }
        boolean hp = false;
        boolean mp = false;
        boolean notInBattle = false;
        Item[] items = Item.loadAll();
        for (int i = 0; i < items.length; ++i) {
            // Items in categories below 3 count toward the hp (effect 1) and mp (effect 2) checks;
            // categories 3 and above count as not for battle.
            hp |= items[i].category < 3 && items[i].effect == 1;
            mp |= items[i].category < 3 && items[i].effect == 2;
            notInBattle |= items[i].category >= 3;
        }
        assertTrue(hp && mp && notInBattle);
    }
}
