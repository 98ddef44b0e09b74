/**
 * Asks the platform to open a fixed web address, then exits the host's game; an exception skips
 * the exit.
 */
final class LinkLauncher implements Runnable {

    private final GameLoop host;

    LinkLauncher(GameLoop host) {
        this.host = host;
    }

    public final void run() {
        try {
            MJGame.instance.platformRequest("http://portal.example/gamecms/go/jpgd");
            GameLoop.getGame(host).exitGame();
        } catch (Exception ex) {
            // a failed request is ignored
        }
    }
}
