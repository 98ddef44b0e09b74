import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Assert;
import org.microemu.device.j2se.J2SEDisplayGraphics;

/**
 * Starts MJGame in MicroEmulator without a window, as the emulator starts it, once a test JVM,
 * and presses its keys as a user would.
 */
class Emulator {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static MJGame game;
    static MahjongCanvas view;

    interface Condition {
        boolean holds();
    }

    /**
     * Starts the MIDlet and answers the splash question: sound on or off. Returns at the main menu.
     */
    static MJGame start(boolean sound) throws Exception {
        if (game == null) {
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MJGame"});
            await(() -> MJGame.instance != null && MJGame.instance.view != null);
            game = MJGame.instance;
            view = game.view;
            awaitScreen(103);
            key(sound ? FIRE : SOFT_RIGHT);
            awaitScreen(13);
        }
        return game;
    }

    static void key(int code) throws InterruptedException {
        view.keyPressed(code);
        Thread.sleep(250);
        view.keyReleased(code);
        Thread.sleep(150);
    }

    static void await(Condition c) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!c.holds()) {
            Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    static void awaitScreen(int id) throws InterruptedException {
        await(() -> view.screenId == id);
    }

    /**
     * Paints the current screen and returns each image cell drawn, as "x,y:sx": the clip's corner
     * and the source offset that the cell is cut from.
     */
    static Vector paintCells() {
        final Vector cells = new Vector();
        Graphics2D screen = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB).createGraphics();
        screen.setClip(0, 0, 240, 320);
        view.paint(new J2SEDisplayGraphics(screen, null) {
            public void drawImage(Image img, int x, int y, int anchor) {
                cells.addElement(getClipX() + "," + getClipY() + ":" + (getClipX() - x));
                super.drawImage(img, x, y, anchor);
            }
        });
        return cells;
    }

    /**
     * Moves the main-menu cursor to item and chooses it.
     */
    static void menuItem(int item) throws InterruptedException {
        for (int i = 0; view.mainMenuIndex != item; i++) {
            Assert.assertTrue("menu item " + item + " not reached on screen " + view.screenId, i < 12);
            key(item > view.mainMenuIndex ? RIGHT : LEFT);
        }
        key(FIRE);
    }

    /**
     * From the main menu, starts a game and waits for the player's first turn.
     */
    static void startGame() throws InterruptedException {
        menuItem(0);
        awaitPlayerTurn();
    }

    /**
     * Waits for the player's turn, answering every prompt before it with 过.
     */
    static void awaitPlayerTurn() throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!(view.screenId == 1 && view.promptState == 0 && view.awaitingDiscard && view.cursorTile != null
                && game.state.hand.size() % 3 == 2)) {
            Assert.assertTrue("no turn for the player", System.currentTimeMillis() < end);
            if (view.promptState == 1) {
                choose(4);
            } else {
                Thread.sleep(50);
            }
        }
    }

    /**
     * Moves the action-bar cursor to choice and chooses it.
     */
    static void choose(int choice) throws InterruptedException {
        while (view.promptCursor != choice) {
            key(RIGHT);
        }
        key(FIRE);
    }

    /**
     * Plays the round with keys until it ends: discards the raised tile, and answers each prompt
     * with its first choice when claim is set, else with 过. Returns at the round-end screen.
     */
    static void playRound(boolean claim) throws InterruptedException {
        long end = System.currentTimeMillis() + 120000;
        while (view.screenId != 37) {
            Assert.assertTrue("round did not end", System.currentTimeMillis() < end);
            if (view.promptState == 1) {
                choose(view.actionOffered[0] ? 0 : claim ? view.promptCursor : 4);
            } else if (view.promptState > 1) {
                key(FIRE);
            } else if (view.screenId == 1 && view.awaitingDiscard && view.cursorTile != null
                    && game.state.hand.size() % 3 == 2) {
                key(FIRE);
            } else {
                Thread.sleep(50);
            }
        }
    }
}
