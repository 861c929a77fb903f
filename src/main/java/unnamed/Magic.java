package unnamed;

/**
 * A magic: power is the percent of the caster's attack it deals; animName names its sheet and
 * animSeq the action in it.
 */
public final class Magic {

    public String name;
    public int requiredLevel;
    public int mpCost;
    public int power;
    public String animName;
    public int animSeq;
}
