package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A ghost in play: an enemy (kind 1) or a party pet (kind 0). Its stats grow a fifth of the
 * species' level-1 value with each level.
 */
public final class Monster {

    // set when useItem takes effect; the battle clears it
    public static boolean itemApplied;

    public Species species;
    public int level;
    public int exp;
    public int hp;
    public int mp;
    // 1 while its attack pose plays
    public int attackFlag;
    public boolean captured;
    // the last item's effect: {1 HP or 2 MP, amount}
    public int[] itemEffect = new int[2];
    private int kind;
    private SpriteSheet sprite;

    public Monster(Species species, int kind) {
        this.species = species;
        this.kind = kind;
        setLevel(1);
    }

    public void setLevel(int level) {
        this.level = level;
        restore();
    }

    private int grow(int base) {
        return base * (4 + level) / 5;
    }

    public int maxHp() {
        return grow(species.hp);
    }

    public int maxMp() {
        return grow(species.mp);
    }

    public int attack() {
        return grow(species.attack);
    }

    public int defense() {
        return grow(species.defense);
    }

    public int magicDamage(Magic magic) {
        return attack() * magic.power / 100;
    }

    // experience for defeating the enemy
    public int expFrom(Monster enemy) {
        return enemy.level * 12;
    }

    // level * 20 experience makes a level; each new level adds its HP and MP growth
    public void addExp(int amount) {
        exp += amount;
        while (exp >= level * 20) {
            exp -= level * 20;
            int oldHp = maxHp();
            int oldMp = maxMp();
            ++level;
            hp += maxHp() - oldHp;
            mp += maxMp() - oldMp;
        }
    }

    // HP stays within 0..maxHp
    public void changeHp(int amount) {
        hp += amount;
        if (hp < 0) {
            hp = 0;
        } else if (hp > maxHp()) {
            hp = maxHp();
        }
    }

    public void restore() {
        hp = maxHp();
        mp = maxMp();
    }

    // an item takes effect only where HP or MP is short; only then is one taken from its count
    public void useItem(Item item) {
        if (item.effect == 1 && hp < maxHp()) {
            changeHp(item.amount);
        } else if (item.effect == 2 && mp < maxMp()) {
            mp = mp + item.amount > maxMp() ? maxMp() : mp + item.amount;
        } else {
            return;
        }
        itemEffect = new int[]{item.effect, item.amount};
        itemApplied = true;
        --item.count;
    }

    // idle, or the attack pose once while attackFlag is 1; enemies use the sheet's actions 2 and 3
    public void draw(Graphics g, int x, int y) {
        if (sprite == null) {
            sprite = new SpriteSheet("/guimei");
        }
        if (attackFlag == 1) {
            sprite.play(1 + 2 * kind, 1);
            if (sprite.isFinished()) {
                attackFlag = 0;
            }
        } else {
            sprite.play(2 * kind, -1);
        }
        sprite.draw(g, x, y);
    }

    public void release() {
        if (sprite != null) {
            sprite.release();
            sprite = null;
        }
    }
}
