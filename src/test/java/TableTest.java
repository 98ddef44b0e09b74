/*
 * Plays whole rounds at the table through the running game's keys, with one game shared by all the
 * tests in name order. finishRound checks each ended round and moves on to the next: gains summing
 * to zero, the saved score, the result screen and the next dealer. winBySelfDraw plants a chosen
 * hand in both the game loop and the round state to force a player win. Later tests use it to
 * check scoring, fan totals and where tiles are painted. The drawn-game test empties the wall by
 * reflection on GameLoop's private fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Rounds at the table, played through the running MIDlet and its keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TableTest extends Emulator {

    @BeforeClass
    public static void open() throws Exception {
        start(false);
        startGame();
    }

    /**
     * Checks the round's result, saved totals and the next dealer, and goes on to the next round.
     * Returns the winner, 0 for a drawn game.
     */
    private static int finishRound() throws Exception {
        awaitScreen(37);
        int dealer = MJGame.dealer;
        // The winner is a seat from 1 to 4, or 0 when the round ended without one.
        int winner = view.hasWinner ? MJGame.winnerSeat : 0;
        int[] before = new int[4];
        int sum = 0;
        for (int i = 0; i < 4; i++) {
            sum += game.gains[i];
            before[i] = game.scores[i] - game.gains[i];
        }
        // A round's gains must cancel out across the four seats.
        assertEquals(0, sum);
        // By the time the end screen shows, the player's total is already saved under "score0".
        assertEquals("" + game.scores[0], MJGame.loadRecord("score0", "", false));
        if (winner != 0) {
            assertTrue(game.gains[winner - 1] > 0);
            key(FIRE);
            awaitScreen(2);
            assertTrue(((Hashtable) view.resultRecords.elementAt(0)).get("name") instanceof String);
        }
        key(FIRE);
        awaitScreen(44);
        // The dealer keeps the seat after a drawn round or its own win, and otherwise the seat
        // passes on: with dealer 1 and seat 3 winning, nextSeat(1) makes seat 4 the dealer.
        assertEquals(winner == 0 || winner == dealer ? dealer : RoundState.nextSeat(dealer), MJGame.dealer);
        awaitPlayerTurn();
        return winner;
    }

    @Test
    public void a_discardAndPassUntilAComputerWins() throws Exception {
        // RIGHT raises a different tile, and FIRE then discards it from both the round state's
        // hand and the loop's hand.
        MahjongTile raised = view.cursorTile;
        key(RIGHT);
        assertNotSame(raised, view.cursorTile);
        assertTrue(view.cursorTile.raised);
        MahjongTile discard = view.cursorTile;
        key(FIRE);
        await(() -> !game.state.hand.contains(discard));
        assertFalse(game.gameLoop.hands[0].contains(discard));
        int winner = 1;
        // winner starts at 1 so the loop runs at least once; it stops when a computer seat (2 to
        // 4) wins, after at most six rounds.
        for (int round = 0; round < 6 && (winner == 0 || winner == 1); round++) {
            playRound(false);
            winner = finishRound();
        }
        assertTrue(winner > 1);
    }

    @Test
    public void b_keyNineShowsAllDiscards() throws Exception {
        key('9');
        awaitScreen(4);
        key('9');
        awaitScreen(1);
    }

    @Test
    public void c_claimsExposeTheDiscard() throws Exception {
        // Steps through each round until seat 1 gets a meld or the round ends, answering any claim
        // prompt with FIRE, for at most four rounds.
        for (int round = 0; round < 4 && RoundState.meldGroups[0].size() == 0; round++) {
            while (view.screenId != 37 && RoundState.meldGroups[0].size() == 0) {
                if (view.promptState == 0) {
                    playRoundStep();
                } else {
                    key(FIRE);
                }
            }
            if (view.screenId == 37) {
                finishRound();
            }
        }
        assertTrue(RoundState.meldGroups[0].size() > 0);
        awaitPlayerTurn();
        // Each claimed meld accounts for three of the fourteen tiles, so one pong leaves 11 in
        // hand.
        assertEquals(14, game.gameLoop.hands[0].size() + 3 * RoundState.meldGroups[0].size());
        playRound(false);
        finishRound();
    }

    private static void playRoundStep() throws Exception {
        // Discards only on the player's turn, with a tile picked and a hand of 3n+2 tiles such as
        // 14 (or 11 after one meld); otherwise it waits 50 ms for the game to move.
        if (view.screenId == 1 && view.awaitingDiscard && view.cursorTile != null && game.state.hand.size() % 3 == 2) {
            key(FIRE);
        } else {
            Thread.sleep(50);
        }
    }

    @Test
    public void d_playerWinsBySelfDraw() throws Exception {
        key(FIRE);
        awaitPlayerTurn();
        // With kind (id − 1) / 4 as in RulesTest's tile numbering, this is 123456m, 789p, 234s and
        // a 5s pair, all runs. It scores 平胡, with seat 1 gaining 6000 and seat 4 paying 2000.
        winBySelfDraw(new int[] {1, 6, 9, 14, 17, 22, 61, 66, 69, 78, 81, 86, 89, 90});
        assertEquals(1, MJGame.winnerSeat);
        assertEquals("平胡", ((Hashtable) view.resultRecords.elementAt(0)).get("name"));
        assertEquals(6000, game.gains[0]);
        assertEquals(-2000, game.gains[3]);
        finishRound();
    }

    @Test
    public void e_emptyWallIsADrawnGame() throws Exception {
        Field wall = GameLoop.class.getDeclaredField("wall");
        wall.setAccessible(true);
        Field drawn = GameLoop.class.getDeclaredField("drawnCount");
        drawn.setAccessible(true);
        ((TileList) wall.get(game.gameLoop)).setSize(drawn.getInt(game.gameLoop));
        assertEquals(0, game.getCardCount());
        key(FIRE);
        awaitScreen(37);
        assertFalse(view.hasWinner);
        assertEquals(0, finishRound());
    }

    /**
     * Puts the tiles of ids, a complete hand, in the player's hand and wins with it by self-draw.
     * Returns at the round-end screen.
     */
    private static void winBySelfDraw(int[] ids) throws Exception {
        TileList hand = new TileList();
        for (int i = 0; i < ids.length; i++) {
            hand.addElement(new MahjongTile(ids[i]));
        }
        game.gameLoop.hands[0].removeAllElements();
        game.gameLoop.hands[0].addAll(hand);
        // The round state gets its own copy of the list, and offerAction(0) followed by FIRE takes
        // the win.
        game.state.hand = hand.copy();
        game.state.winBySelfDraw = true;
        game.offerAction(0);
        key(FIRE);
        awaitScreen(37);
    }

    @Test
    public void f_fourExposedMeldsShowInTwoRowsOnTheResult() throws Exception {
        // Kinds 0, 8, 10 and 20 give seat 1 pongs of 1m, 9m, 2p and 3s; ids 21 and 22 then add a
        // pair of 6m to complete the hand.
        int[] kinds = {0, 8, 10, 20};
        for (int i = 0; i < kinds.length; i++) {
            Vector group = new Vector();
            for (int j = 1; j <= 3; j++) {
                group.addElement(new MahjongTile(4 * kinds[i] + j));
            }
            RoundState.meldGroups[0].addElement(group);
        }
        winBySelfDraw(new int[] {21, 22});
        key(FIRE);
        awaitScreen(2);
        Vector cells = paintCells();
        assertTrue(cells.contains("35,144:17"));
        assertTrue(cells.contains("69,167:17"));
        assertTrue(cells.contains("113,167:17"));
        key(FIRE);
        awaitScreen(44);
        awaitPlayerTurn();
    }

    @Test
    public void g_firstDrawWinShowsItsTenFans() throws Exception {
        // Keeps playing rounds, at most six, while any computer seat still has an exposed meld.
        for (int round = 0; round < 6 && RoundState.meldGroups[1].size() + RoundState.meldGroups[2].size()
                + RoundState.meldGroups[3].size() > 0; round++) {
            playRound(false);
            finishRound();
        }
        // 清一色 on the first draw: four fans and six for the first draw
        winBySelfDraw(new int[] {1, 2, 3, 5, 9, 13, 17, 21, 25, 29, 30, 31, 33, 34});
        assertEquals(10, view.fanTotal);
        key(FIRE);
        awaitScreen(2);
        assertTrue(paintCells().contains("174,235:16"));
    }
}
