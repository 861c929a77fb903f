package unnamed;

/**
 * An item, read from /items.txt: name, category (below 3 usable in battle), effect (1 HP, 2 MP,
 * 0 none), amount, drop rate in percent and description.
 */
public final class Item extends BaseItem {

    // percent by item id
    public static int[] dropRates;

    public int category;
    public int effect;
    public int amount;

    // a new set of all items, none in stock
    static Item[] loadAll() {
        String[][] rows = StringUtil.readTable("/items.txt");
        Item[] items = new Item[rows.length];
        dropRates = new int[rows.length];
        for (int i = 0; i < rows.length; ++i) {
            Item item = new Item();
            item.name = rows[i][0];
            item.category = Integer.parseInt(rows[i][1]);
            item.effect = Integer.parseInt(rows[i][2]);
            item.amount = Integer.parseInt(rows[i][3]);
            dropRates[i] = Integer.parseInt(rows[i][4]);
            item.description = rows[i][5];
            items[i] = item;
        }
        return items;
    }

    public void add(int n) {
        count += n;
    }
}
