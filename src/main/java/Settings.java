import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The background music switch. The tune loops while the sound is on; where the device cannot
 * play it, the game goes on silent.
 */
public final class Settings {
    private Player player;

    /**
     * Sound on.
     */
    public final void start() {
        try {
            if (player == null) {
                player = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"), "audio/midi");
                player.setLoopCount(-1);
            }
            player.start();
        } catch (Exception ex) {
            player = null;
        }
    }

    /**
     * Sound off.
     */
    public final void stop() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception ex) {
            // a player that cannot stop is left as it is
        }
    }

    /**
     * The canvas is hidden: the player is let go.
     */
    public final void close() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    /**
     * The canvas is shown again with the sound on.
     */
    public final void resume() {
        start();
    }
}
