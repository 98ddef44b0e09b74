/*
 * Drives the running game through the Emulator key helpers: the pause menu and its screens, buying
 * each skill from the skill panel at its point cost, and playing the challenge mode to a win and
 * to a loss. All tests share one game started in open(), so the name-ordered methods depend on
 * each earlier one leaving the game where the next expects it. Each test ends by getting back to
 * screen 13, through the menu or through the end of a challenge.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The pause menu, the five skills and the challenge mode, through the running MIDlet's keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SkillsTest extends Emulator {

    @BeforeClass
    public static void open() throws Exception {
        start(true);
    }

    /**
     * Opens the skill panel, moves to skill and buys it.
     */
    private static void buy(int skill) throws Exception {
        key('7');
        assertTrue(game.gameLoop.skillPanelOpen);
        for (int i = 0; i < skill; i++) {
            // Each RIGHT moves the selection one skill along from skill 0.
            key(RIGHT);
        }
        assertEquals(skill, game.gameLoop.skillIndex);
        key(FIRE);
    }

    @Test
    public void a_pauseMenu() throws Exception {
        startGame();
        key(SOFT_LEFT);
        assertTrue(game.gameLoop.showingMenu);
        assertEquals(0, MJGame.soundOn);
        key(DOWN);
        key(FIRE);
        awaitScreen(200);
        key(SOFT_RIGHT);
        awaitScreen(1);
        // Visiting screen 200 and backing out leaves the sound setting at 0.
        assertEquals(0, MJGame.soundOn);
        key(DOWN);
        key(FIRE);
        awaitScreen(16);
        key(SOFT_RIGHT);
        awaitScreen(1);
        assertTrue(game.gameLoop.showingMenu);
        key(UP);
        key(UP);
        key(FIRE);
        assertFalse(game.gameLoop.showingMenu);
        key(SOFT_LEFT);
        // The fifth menu item leads to screen 301, and soft-left from there reaches screen 13.
        for (int i = 0; i < 4; i++) {
            key(DOWN);
        }
        key(FIRE);
        awaitScreen(301);
        key(SOFT_LEFT);
        awaitScreen(13);
    }

    @Test
    public void b_skillsCostTheirPoints() throws Exception {
        startGame();
        int points = game.scores[0];
        buy(0);
        key(FIRE);
        assertTrue(game.gameLoop.bonusPending);
        // Running costs: skill 0 costs 1000, skill 3 costs 1500 (2500 − 1000) and skill 4 costs
        // 800 (3300 − 2500).
        assertEquals(points - 1000, game.scores[0]);
        buy(3);
        key(FIRE);
        assertTrue(view.revealTopHand);
        assertEquals(points - 2500, game.scores[0]);
        buy(4);
        key(FIRE);
        assertTrue(view.noPayActive);
        assertEquals(points - 3300, game.scores[0]);

        buy(1);
        key(RIGHT);
        assertEquals(1, game.gameLoop.targetIndex);
        key(FIRE);
        // After target index 1 is picked, the first FIRE chooses the first tile of hands[2], and
        // the second FIRE swaps it with the cursor tile, for 1700 more points (5000 − 3300).
        MahjongTile taken = (MahjongTile) game.gameLoop.hands[2].elementAt(0);
        MahjongTile given = view.cursorTile;
        key(FIRE);
        assertTrue(game.state.hand.contains(taken));
        assertTrue(game.gameLoop.hands[2].contains(given));
        assertEquals(points - 5000, game.scores[0]);

        // At 500 points skill 2 is refused and soft-right closes the panel; at 1000 it is bought
        // and leaves 200, so it costs 800.
        game.scores[0] = 500;
        buy(2);
        assertTrue(view.notEnoughScore);
        key(SOFT_RIGHT);
        assertFalse(game.gameLoop.skillPanelOpen);
        game.scores[0] = 1000;
        buy(2);
        key(FIRE);
        awaitScreen(44);
        assertEquals(200, game.scores[0]);
        awaitPlayerTurn();
        key(SOFT_LEFT);
        for (int i = 0; i < 4; i++) {
            key(DOWN);
        }
        key(FIRE);
        key(SOFT_LEFT);
        awaitScreen(13);
    }

    /**
     * Plays the challenge against opponent until it is won or lost, with the player's points set.
     */
    private static void challenge(int opponent, int points) throws Exception {
        menuItem(1);
        awaitScreen(102);
        key(FIRE);
        awaitScreen(100);
        // seatChoice starts at 1, so opponent − 1 presses of RIGHT select that opponent.
        for (int i = 1; i < opponent; i++) {
            key(RIGHT);
        }
        assertEquals(opponent, view.seatChoice);
        key(FIRE);
        awaitPlayerTurn();
        assertTrue(game.gameLoop.challengeMode);
        // The points are set only after the challenge has begun, so 20000 or -100 decides how it
        // ends.
        game.scores[0] = points;
        while (view.screenId != 13) {
            playRound(false);
            // A round leads either straight to screen 44 or first to screen 2, and from 2 the
            // challenge may finish on screen 13.
            key(FIRE);
            await(() -> view.screenId == 2 || view.screenId == 44);
            if (view.screenId == 2) {
                key(FIRE);
                await(() -> view.screenId == 13 || view.screenId == 44);
            }
            if (view.screenId == 44) {
                awaitPlayerTurn();
            }
        }
    }

    @Test
    public void c_challengeWonMarksTheOpponent() throws Exception {
        challenge(2, 20000);
        // Opponent 2 is marked at index 1 and saved as "1" under record "mm2".
        assertEquals(1, game.opponentBeaten[1]);
        assertEquals("1", MJGame.loadRecord("mm2", "0", false));
        assertFalse(game.gameLoop.challengeMode);
    }

    @Test
    public void d_challengeLostLeavesNoMark() throws Exception {
        challenge(3, -100);
        assertEquals(0, game.opponentBeaten[2]);
        assertEquals("0", MJGame.loadRecord("mm3", "0", false));
    }
}
