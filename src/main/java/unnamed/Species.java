package unnamed;

/**
 * A kind of ghost, read from /species.txt: name, HP, MP, attack and defence at level 1, three
 * magic ids, attack sprite and the items it may drop.
 */
public final class Species {

    public static Species[] all;

    public int id;
    public String name;
    public int hp;
    public int mp;
    public int attack;
    public int defense;
    public int[] magicIds = new int[3];
    public int attackSprite;
    public int[] dropItems;

    static {
        String[][] rows = StringUtil.readTable("/species.txt");
        all = new Species[rows.length];
        for (int i = 0; i < rows.length; ++i) {
            String[] t = rows[i];
            Species s = new Species();
            s.id = i;
            s.name = t[0];
            s.hp = Integer.parseInt(t[1]);
            s.mp = Integer.parseInt(t[2]);
            s.attack = Integer.parseInt(t[3]);
            s.defense = Integer.parseInt(t[4]);
            for (int j = 0; j < 3; ++j) {
                s.magicIds[j] = Integer.parseInt(t[5 + j]);
            }
            s.attackSprite = Integer.parseInt(t[8]);
            s.dropItems = new int[t.length - 9];
            for (int j = 0; j < s.dropItems.length; ++j) {
                s.dropItems[j] = Integer.parseInt(t[9 + j]);
            }
            all[i] = s;
        }
    }
}
