package unnamed;

/**
 * Sound ids: 0 the title music, 1 the battle music.
 */
public final class SoundIds {

    public static int[] ids = new int[]{0, 1};
}
