package unnamed;

/**
 * Something the player carries, with how many of it.
 */
public class BaseItem {

    public String name;
    public int count;
    public String description;
}
