import java.util.Hashtable;
import java.util.Vector;

/**
 * The player's side of a round (seat 1) and the table that every seat shares: the discard pile
 * and the exposed groups, both made anew with each RoundState. It also works out the claims the
 * player may make on a discard or on the own turn.
 */
public final class RoundState extends HandState {
    /**
     * One list of exposed groups a seat, indexed by seat - 1.
     */
    public static Vector[] meldGroups;
    /**
     * The discard pile, in the order the tiles were discarded.
     */
    public static TileList discardPile;
    public boolean winByDiscard;
    public boolean winBySelfDraw;
    public boolean active;
    public boolean busy;
    public Vector queue = new Vector();
    /**
     * The kong candidates: the tile, a Hashtable with the Integer "type" (1 on a discard, 2
     * concealed, 3 added to a pong) and the group to post with it, at the same index.
     */
    private Vector candidates = new Vector();
    public Vector candidateTypes = new Vector();
    private Vector candidateGroups = new Vector();
    private TileList pongTiles;

    public RoundState() {
        seat = 1;
        discardPile = new TileList();
        meldGroups = new Vector[4];
        for (int i = 0; i < 4; i++) {
            meldGroups[i] = new Vector();
        }
    }

    /**
     * The tiles of list from index from on that match tile.
     */
    public static TileList findMatches(TileList list, MahjongTile tile, int from) {
        TileList match = new TileList();
        for (int i = from; i < list.size(); i++) {
            if (tile.sameAs((MahjongTile) list.elementAt(i))) {
                match.addElement(list.elementAt(i));
            }
        }
        return match;
    }

    /**
     * The dealer passes in turn order, 1 to 4 to 3 to 2.
     */
    public static int nextSeat(int seat) {
        return seat == 1 ? 4 : seat - 1;
    }

    /**
     * How many turns after seat the player plays: 1 for seat 2, whose discards alone can be
     * chowed.
     */
    public static int relativeSeat(int seat) {
        return seat - 1;
    }

    /**
     * The player's draw goes last in the hand, and the kongs it allows become the candidates.
     */
    public final void drawTile(int seat, MahjongTile card) {
        if (seat != 1) {
            return;
        }
        hand.addElement(card);
        clearCandidates();
        for (int i = 0; i < hand.size(); i++) {
            MahjongTile t = (MahjongTile) hand.elementAt(i);
            TileList four = findMatches(hand, t, 0);
            if (four.size() == 4 && four.firstElement() == t) {
                addCandidate(t, 2, four);
            } else if (canExtendPong(t)) {
                TileList one = new TileList();
                one.addElement(t);
                addCandidate(t, 3, one);
            }
        }
    }

    public final void discardTile(int seat, MahjongTile card) {
        discardPile.addElement(card);
        if (seat == 1) {
            hand.removeElement(card);
            sortTiles(hand);
        }
    }

    /**
     * With card null, whether the hand as it stands is complete; else the hand with card.
     */
    public final boolean canWinWith(MahjongTile card) {
        return canCompleteWith(card);
    }

    /**
     * True when the hand holds two tiles to pong card with; getPongTiles returns them.
     */
    public final boolean canPongWith(MahjongTile card) {
        pongTiles = findMatches(hand, card, 0);
        pongTiles.setSize(Math.min(pongTiles.size(), 2));
        return pongTiles.size() == 2;
    }

    public final TileList getPongTiles() {
        return pongTiles;
    }

    /**
     * True when the hand holds three tiles to kong card with; they become the only candidate.
     */
    public final boolean canKongWith(MahjongTile card) {
        clearCandidates();
        TileList three = findMatches(hand, card, 0);
        if (three.size() == 3) {
            addCandidate(card, 1, three);
        }
        return three.size() == 3;
    }

    public final boolean hasCandidates() {
        return candidates.size() > 0;
    }

    public final Vector getCandidates() {
        return candidates;
    }

    public final TileList getCandidateGroup(int i) {
        return (TileList) candidateGroups.elementAt(i);
    }

    private void addCandidate(MahjongTile tile, int type, TileList group) {
        Hashtable info = new Hashtable();
        info.put("type", new Integer(type));
        candidates.addElement(tile);
        candidateTypes.addElement(info);
        candidateGroups.addElement(group);
    }

    private void clearCandidates() {
        candidates.removeAllElements();
        candidateTypes.removeAllElements();
        candidateGroups.removeAllElements();
    }

    /**
     * A pong by any seat.
     */
    public final void applyPong(int seat, MahjongTile card, TileList others) {
        claim(seat, card, others);
    }

    /**
     * A kong on a discard by any seat.
     */
    public final void applyKong(int seat, MahjongTile card, TileList others) {
        claim(seat, card, others);
    }

    /**
     * A chow by any seat.
     */
    public final void applyChow(int seat, MahjongTile card, TileList others) {
        claim(seat, card, others);
    }

    /**
     * The discard leaves the pile and is exposed with the claiming tiles. The player's hand loses
     * them, and its kong candidates lapse.
     */
    private void claim(int seat, MahjongTile card, TileList others) {
        TileList group = withTile(others, card);
        discardPile.removeElement(card);
        meldGroups[seat - 1].addElement(group);
        if (seat == 1) {
            hand.without(others);
            clearCandidates();
        }
    }

    /**
     * The player's concealed kong, laid face down.
     */
    public final void applyConcealedKong(int seat, TileList group) {
        TileList meld = group.copy();
        for (int i = 0; i < meld.size(); i++) {
            ((MahjongTile) meld.elementAt(i)).faceDown = true;
        }
        meldGroups[seat - 1].addElement(meld);
        hand.without(group);
    }

    /**
     * The tile of group is added to the seat's exposed pong of its kind.
     */
    public final void applyAddedKong(int seat, TileList group) {
        MahjongTile tile = (MahjongTile) group.elementAt(0);
        findPong(seat, tile).addElement(tile);
        if (seat == 1) {
            hand.removeElement(tile);
        }
    }
}
