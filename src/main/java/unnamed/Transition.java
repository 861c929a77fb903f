package unnamed;

/**
 * Set while the menu shows one of its confirmation dialogs.
 */
public final class Transition {

    public static boolean active;
}
