package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * A piece of music or a sound, /sound<id>.wav. One piece of music plays at a time, and only while
 * music is on.
 */
public final class Music {

    // the music playing now, or null
    static Music current;
    int id;
    private Player player;

    Music(int id) {
        this.id = id;
    }

    // plays loops times; 0 or less plays on until stopped
    public void play(int loops) {
        stop();
        if (GameState.musicEnabled) {
            current = this;
            player = start(id, loops);
        }
    }

    // starts sound id, or returns null while music is off or the device has no sound
    static Player start(int id, int loops) {
        if (!GameState.musicEnabled) {
            return null;
        }
        try {
            Player player = Manager.createPlayer(Music.class.getResourceAsStream("/sound" + id + ".wav"), "audio/x-wav");
            player.setLoopCount(loops > 0 ? loops : -1);
            player.start();
            return player;
        } catch (Exception ex) {
            System.out.println("no sound: " + ex.getMessage());
            return null;
        }
    }

    public static void stop() {
        if (current != null) {
            if (current.player != null) {
                current.player.close();
            }
            current = null;
        }
    }
}
