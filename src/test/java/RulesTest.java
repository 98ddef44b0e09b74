/*
 * Unit checks of the tile and rule classes without the game running. A text notation builds sorted
 * tile lists, and each test drives RoundState, HandState or HandPlanner directly. It then reads
 * back hands, claim candidates, meld groups and the flags MahjongCanvas holds after a win. @Before
 * resets the round state, the per-kind copy counters and the static dealer fields. Static data
 * such as RoundState.discardPile is not reset there, so tests that depend on it clear or fill it
 * themselves.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The tiles and the rules as GameLoop uses them: win detection, the claims, and the naming and
 * scoring of a winning hand.
 */
public class RulesTest {
    private RoundState state;
    /**
     * How many tiles of each of the 34 kinds tiles() has made so far; it picks which of the four
     * ids of a kind the next tile gets.
     */
    private int[] copies;

    @Before
    public void newRound() {
        state = new RoundState();
        copies = new int[34];
        // Dealer seat 1 with no dealer changes is what the scoring tests expect, and
        // extraFansAndFirstDraws changes both.
        MJGame.dealer = 1;
        MJGame.dealerChanges = 0;
    }

    /**
     * Tiles written as "123m 55p 789s EEE RGB": m, p and s are the number suits; E S W N the winds
     * and R G B the red, green and white dragons. Each tile is a new object.
     */
    private TileList tiles(String text) {
        TileList list = new TileList();
        String[] words = text.split(" ");
        for (int w = 0; w < words.length; w++) {
            String word = words[w];
            char suit = word.charAt(word.length() - 1);
            // Number suits take kinds 0–8, 9–17 and 18–26; -1 marks a word of honours, where every
            // character is a tile instead of the last one being a suit letter.
            int base = suit == 'm' ? 0 : suit == 'p' ? 9 : suit == 's' ? 18 : -1;
            for (int i = 0; i < (base < 0 ? word.length() : word.length() - 1); i++) {
                int kind = base < 0 ? 27 + "ESWNRGB".indexOf(word.charAt(i)) : base + word.charAt(i) - '1';
                // Each kind owns ids 4*kind+1 to 4*kind+4, so the first 5m (kind 4) is 17 and the
                // second is 18; a fifth copy of one kind wraps back to the first id.
                list.addElement(new MahjongTile(4 * kind + copies[kind]++ % 4 + 1));
            }
        }
        // Sorting fixes the order that win() relies on when it takes the first tile as the
        // discard.
        HandState.sortTiles(list);
        return list;
    }

    private MahjongTile tile(String text) {
        return (MahjongTile) tiles(text).firstElement();
    }

    /**
     * Scores the fourteen tiles as a self-draw, or else as a win on the first of them, discarded.
     */
    private Hashtable win(String hand, boolean selfDraw) {
        state.hand = tiles(hand);
        if (!selfDraw) {
            // After sorting, the discarded winning tile is the lowest one, for example 1m for
            // "123m 456m 789p 111s EE", which leaves thirteen in hand.
            RoundState.discardPile.addElement(state.hand.firstElement());
            state.hand.removeElementAt(0);
        }
        // Only the first result record is checked.
        return (Hashtable) state.evaluateWin(selfDraw, !selfDraw).elementAt(0);
    }

    private void assertHand(String name, int score, boolean plain, Hashtable result) {
        assertEquals(name, result.get("name"));
        assertEquals(new Integer(score), result.get("score"));
        assertEquals(plain, MahjongCanvas.plainHand);
    }

    @Test
    public void tilesHaveTheirSuitRankAndFace() {
        // Id 36 is the fourth copy of kind 8, the 9m in tiles() numbering, and 136 is the last
        // copy of kind 33, the white dragon; 133 is the first copy of that kind, so sameAs matches
        // kinds and not ids.
        MahjongTile nine = new MahjongTile(36);
        assertEquals(1, nine.suit);
        assertEquals(9, nine.rank);
        assertEquals(8, nine.imageIndex);
        MahjongTile white = new MahjongTile(136);
        assertEquals(10, white.suit);
        assertEquals(33, white.imageIndex);
        assertTrue(white.sameAs(new MahjongTile(133)));
        assertFalse(white.isFlower());
        // The five tiles split into ten groups, and group 9 holds exactly one of them.
        assertEquals(10, HandState.splitBySuit(tiles("1m 1p 9s E B")).length);
        assertEquals(1, HandState.splitBySuit(tiles("1m 1p 9s E B"))[9].size());
    }

    @Test
    public void winDetection() {
        assertTrue(HandState.isComplete(tiles("123m 456m 789p 111s EE")));
        // Thirteen orphans plus a pair and a single-suit run of pongs and a pair are complete,
        // while the orphans without G and seven pairs are not.
        assertTrue(HandState.isComplete(tiles("19m 19p 19s ESWNRGB B")));
        assertTrue(HandState.isComplete(tiles("11122233344455m")));
        assertFalse(HandState.isComplete(tiles("19m 19p 19s ESWNRR BB")));
        assertFalse(HandState.isComplete(tiles("123m 456m 789p 112s EE")));
        assertFalse(HandState.isComplete(tiles("11m 22m 33p 44p 55s 66s EE")));
        // With thirteen tiles waiting on E, only that tile completes the hand, and a null tile
        // gives false.
        state.hand = tiles("123m 456m 789p 111s E");
        assertTrue(state.canWinWith(tile("E")));
        assertFalse(state.canWinWith(tile("S")));
        assertFalse(state.canWinWith(null));
    }

    @Test
    public void claimsOnADiscard() {
        state.hand = tiles("555m 68m 3p EE");
        assertTrue(state.canPongWith(tile("5m")));
        assertEquals(2, state.getPongTiles().size());
        assertTrue(state.canKongWith(tile("5m")));
        // A kong on a discard gives a single candidate of type 1, made of the three matching hand
        // tiles.
        assertEquals(1, state.getCandidates().size());
        assertEquals(new Integer(1), ((Hashtable) state.candidateTypes.elementAt(0)).get("type"));
        assertEquals(3, state.getCandidateGroup(0).size());
        // The failed kong check leaves no candidates behind, so hasCandidates is false after it.
        assertFalse(state.canKongWith(tile("6m")));
        assertFalse(state.hasCandidates());

        // 7m could chow as 789 (no 9m, so null), as 678 with 6m and 8m, or as 567 with 5m and 6m;
        // slots 1 and 2 of each option hold the hand tiles.
        MahjongTile[][] chow = state.findChowOptions(tile("7m"));
        assertNull(chow[0]);
        assertEquals(6, chow[1][1].rank);
        assertEquals(8, chow[1][2].rank);
        assertEquals(5, chow[2][1].rank);
        assertEquals(6, chow[2][2].rank);
        // An honour tile gives no chow options at all.
        MahjongTile[][] none = state.findChowOptions(tile("E"));
        assertArrayEquals(new Object[3], none);

        MahjongTile discard = tile("E");
        assertTrue(state.canPongWith(discard));
        // Seat 2 discards E and seat 1 pongs it: the tile leaves the discard pile, seat 1's meld
        // list (index 0) gets a group of three, and two E leave the eight-tile hand.
        state.discardTile(2, discard);
        state.applyPong(1, discard, state.getPongTiles());
        assertEquals(0, RoundState.discardPile.size());
        assertEquals(1, RoundState.meldGroups[0].size());
        assertEquals(3, ((Vector) RoundState.meldGroups[0].elementAt(0)).size());
        assertEquals(6, state.hand.size());
    }

    @Test
    public void kongsOnTheOwnTurn() {
        state.hand = tiles("555m 68m 3p EE");
        MahjongTile discard = tile("E");
        state.canPongWith(discard);
        state.applyPong(1, discard, state.getPongTiles());
        // After the pong the hand is 555m 68m 3p. Drawing a fourth 5m and the fourth E gives two
        // candidates: a concealed kong (type 2) of four tiles and an added kong (type 3) on the E
        // pong.
        state.drawTile(1, tile("5m"));
        state.drawTile(1, tile("E"));
        assertEquals(2, state.getCandidates().size());
        assertEquals(new Integer(2), ((Hashtable) state.candidateTypes.elementAt(0)).get("type"));
        assertEquals(4, state.getCandidateGroup(0).size());
        assertEquals(new Integer(3), ((Hashtable) state.candidateTypes.elementAt(1)).get("type"));
        MahjongTile fourth = (MahjongTile) state.getCandidateGroup(1).firstElement();
        assertTrue(state.canExtendPong(fourth));
        // The added kong grows the exposed pong to four tiles and takes the drawn E out of the
        // hand.
        state.applyAddedKong(1, state.getCandidateGroup(1));
        assertEquals(4, ((Vector) RoundState.meldGroups[0].elementAt(0)).size());
        assertFalse(state.hand.contains(fourth));
    }

    @Test
    public void computerSeatWinsOrPongsWithTwoTiles() {
        // Seat 3 holds 555m, so a discarded 5m returns 2 with a meld of two hand tiles, an
        // unusable 2p returns 0, and a winning E returns 6.
        HandPlanner seat = new HandPlanner(null, 3, tiles("555m 19p 19s ESWN R"));
        assertEquals(2, seat.evaluateDiscard(tile("5m")));
        assertEquals(2, seat.getMeld().size());
        assertEquals(0, seat.evaluateDiscard(tile("2p")));
        assertEquals(6, new HandPlanner(null, 3, tiles("123m 456m 789p 111s E")).evaluateDiscard(tile("E")));
    }

    @Test
    public void plainHandTypes() {
        // Each of these wins is on a discard of the hand's lowest tile.
        assertHand("鸡胡", 1, true, win("123m 456m 789p 111s EE", false));
        assertHand("平胡", 2, true, win("123m 456m 789p 123s EE", false));
        assertHand("碰碰胡", 4, true, win("111m 444m 777p 111s EE", false));
        assertHand("混一色", 4, true, win("123m 456m 789m 111m EE", false));
        // afterKong together with a self-draw turns the same chicken-shaped hand into an 8-point
        // hand.
        state.afterKong = true;
        assertHand("杠开", 8, true, win("123m 456m 789p 111s EE", true));
    }

    @Test
    public void specialHandTypes() {
        // Every hand scoring 16 or more here leaves plainHand false, while every one in
        // plainHandTypes, at 8 or less, leaves it true.
        assertHand("清一色", 16, false, win("123m 456m 789m 111m 99m", false));
        assertHand("混碰", 16, false, win("111m 444m 777m EEE SS", false));
        assertHand("清碰", 32, false, win("111m 444m 777m 222m 99m", false));
        assertHand("混幺九", 32, false, win("111m 999m 111p EEE SS", false));
        assertHand("小三元", 32, false, win("123m 456p RRR GGG BB", false));
        assertHand("小四喜", 32, false, win("123m EEE SSS WWW NN", false));
        assertHand("字一色", 64, false, win("EEE SSS RRR GGG BB", false));
        assertHand("清幺九", 64, false, win("111m 999m 111p 999s 11s", false));
        assertHand("大三元", 64, false, win("123m RRR GGG BBB 55p", false));
        assertHand("大四喜", 64, false, win("EEE SSS WWW NNN 55p", false));
        assertHand("十三幺", 64, false, win("19m 19p 19s ESWNRGB B", false));
    }

    @Test
    public void extraFansAndFirstDraws() {
        // With dealer 4 and four dealer changes, N counts as the seat wind and S as the round
        // wind, and two dragon pongs give a dragon count of 2.
        MJGame.dealer = 4;
        MJGame.dealerChanges = 4;
        win("123m 456m RRR GGG 99s", false);
        assertTrue(MahjongCanvas.dragonTriplet);
        assertEquals(2, MahjongCanvas.dragonTripletCount);
        assertFalse(MahjongCanvas.seatWindTriplet);
        win("123m 456m 789p NNN 99s", false);
        assertTrue(MahjongCanvas.seatWindTriplet);
        assertFalse(MahjongCanvas.roundWindTriplet);
        assertFalse(MahjongCanvas.dragonTriplet);
        win("123m 456m 789p SSS 99s", false);
        assertFalse(MahjongCanvas.seatWindTriplet);
        assertTrue(MahjongCanvas.roundWindTriplet);
        assertFalse(MahjongCanvas.earthlyWin);

        // A self-draw with three tiles already discarded counts as the earthly win; with the pile
        // empty and seat 1 as dealer, the same hand is the heavenly win instead.
        RoundState.discardPile.removeAllElements();
        RoundState.discardPile.addElement(tile("1m"));
        RoundState.discardPile.addElement(tile("1m"));
        RoundState.discardPile.addElement(tile("1m"));
        win("123m 456m 789p 111s EE", true);
        assertTrue(MahjongCanvas.earthlyWin);
        assertFalse(MahjongCanvas.heavenlyWin);
        RoundState.discardPile.removeAllElements();
        MJGame.dealer = 1;
        win("123m 456m 789p 111s EE", true);
        assertTrue(MahjongCanvas.heavenlyWin);
        assertFalse(MahjongCanvas.earthlyWin);
    }

    @Test
    public void seatsTakeTurnsOneFourThreeTwo() {
        // Turns pass from 1 to 4, 3, 2 and back to 1.
        assertEquals(4, RoundState.nextSeat(1));
        assertEquals(1, RoundState.nextSeat(2));
        assertEquals(1, RoundState.relativeSeat(2));
        assertEquals(3, RoundState.relativeSeat(4));
    }
}
