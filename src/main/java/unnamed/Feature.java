package unnamed;

/**
 * A feature of the game the player unlocks; level 0 is off.
 */
public final class Feature {

    public int level;
}
