package unnamed;

import java.util.Vector;

/**
 * The player's pets: the first six form the battle party.
 */
public final class PetList {

    public static Vector pets = new Vector();
    // per species: met in a battle
    public static boolean[] caught = new boolean[Species.all.length];
    // six pages of six in the pet grid
    public static int capacity = 36;
    public static int activeIndex;
}
