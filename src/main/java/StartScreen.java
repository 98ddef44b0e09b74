import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The first screen. It makes the table canvas; when it is shown it sets the game up: the round
 * state, the sound switch and the game loop, and the saved totals and challenge marks. Then it
 * starts the loop and hands the display to the canvas, which opens on its white screen (106).
 */
public final class StartScreen extends Canvas {
    /**
     * 1 when the sound is on; the splash screen asks.
     */
    public static int soundOn = 0;
    private final MJGame game;
    private MahjongCanvas view;

    public StartScreen(MJGame game, MahjongCanvas view) {
        this.game = game;
        // The canvas loads its first images, so it is made here, where the MIDlet is current.
        if (view == null) {
            view = new MahjongCanvas(game, MJGame.display);
        }
        this.view = view;
    }

    protected final void showNotify() {
        if (game.gameLoop != null) {
            return;
        }
        game.view = view;
        game.state = new RoundState();
        MJGame.settings = new Settings();
        for (int i = 0; i < 4; i++) {
            game.scores[i] = Integer.parseInt(MJGame.loadRecord("score" + i, "10000", false));
            game.opponentBeaten[i] = Integer.parseInt(MJGame.loadRecord("mm" + (i + 1), "0", false));
        }
        game.gameLoop = new GameLoop(game, view);
        view.screenId = 106;
        game.gameLoop.start();
        MJGame.display.setCurrent(view);
    }

    protected final void paint(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
