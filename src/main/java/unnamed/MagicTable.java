package unnamed;

/**
 * All magics, read from /magic.txt: name, required level, MP cost, power, sheet and action.
 */
public final class MagicTable {

    public static Magic[] all;

    static {
        String[][] rows = StringUtil.readTable("/magic.txt");
        all = new Magic[rows.length];
        for (int i = 0; i < rows.length; ++i) {
            Magic m = new Magic();
            m.name = rows[i][0];
            m.requiredLevel = Integer.parseInt(rows[i][1]);
            m.mpCost = Integer.parseInt(rows[i][2]);
            m.power = Integer.parseInt(rows[i][3]);
            m.animName = rows[i][4];
            m.animSeq = Integer.parseInt(rows[i][5]);
            all[i] = m;
        }
    }
}
