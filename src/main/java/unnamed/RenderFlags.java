package unnamed;

/**
 * Set while the battle shows one of its boxes (skills, capture price).
 */
public final class RenderFlags {

    public static boolean isDraw;
}
