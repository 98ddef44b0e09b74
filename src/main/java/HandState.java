import java.util.Hashtable;
import java.util.Vector;

/**
 * One seat's hand and the rules that read it. HandPlanner plays a computer seat through it and
 * RoundState the player. Hands are kept sorted by imageIndex, except that the player's drawn tile
 * stays last until the next discard.
 */
public class HandState {
    public int seat;
    public TileList hand = new TileList();
    /**
     * The tiles a claim or an added kong takes from the hand.
     */
    public TileList meld = new TileList();
    public MahjongTile drawnTile;
    /**
     * Set by a pong or a chow: the seat discards next, whatever its hand.
     */
    public boolean skipWin;
    /**
     * Set by a kong: the next draw is the replacement tile, and a win on it is 杠开.
     */
    public boolean afterKong;
    public int[] actionCounts = new int[4];

    public static void sortTiles(TileList list) {
        for (int i = 1; i < list.size(); i++) {
            MahjongTile t = (MahjongTile) list.elementAt(i);
            int j = i;
            while (j > 0 && ((MahjongTile) list.elementAt(j - 1)).imageIndex > t.imageIndex) {
                list.setElementAt(list.elementAt(j - 1), j);
                j--;
            }
            list.setElementAt(t, j);
        }
    }

    public static void insertTile(TileList list, MahjongTile tile) {
        int i = 0;
        while (i < list.size() && ((MahjongTile) list.elementAt(i)).imageIndex <= tile.imageIndex) {
            i++;
        }
        list.insertElementAt(tile, i);
    }

    public static TileList withTile(TileList list, MahjongTile tile) {
        TileList copy = list.copy();
        insertTile(copy, tile);
        return copy;
    }

    /**
     * One list a suit: 0 to 2 the number suits, 3 to 9 the honours.
     */
    public static TileList[] splitBySuit(TileList list) {
        TileList[] set = new TileList[10];
        for (int i = 0; i < 10; i++) {
            set[i] = new TileList();
        }
        for (int i = 0; i < list.size(); i++) {
            MahjongTile t = (MahjongTile) list.elementAt(i);
            set[t.suit - 1].addElement(t);
        }
        return set;
    }

    /**
     * A copy of the sorted list less a triplet of its first tile, or the whole copy if there is
     * none.
     */
    public static TileList removeTriplet(TileList tiles) {
        TileList rest = tiles.copy();
        TileList match = RoundState.findMatches(tiles, (MahjongTile) tiles.firstElement(), 0);
        if (match.size() >= 3) {
            match.setSize(3);
            rest.without(match);
        }
        return rest;
    }

    /**
     * A copy of the sorted list less a run that starts at its first tile, or the whole copy if
     * there is none.
     */
    public static TileList removeRun(TileList tiles) {
        TileList rest = tiles.copy();
        MahjongTile first = (MahjongTile) tiles.firstElement();
        MahjongTile second = find(tiles, first.suit, first.rank + 1);
        MahjongTile third = find(tiles, first.suit, first.rank + 2);
        if (first.suit <= 3 && second != null && third != null) {
            rest.removeElement(first);
            rest.removeElement(second);
            rest.removeElement(third);
        }
        return rest;
    }

    public static MahjongTile find(Vector list, int suit, int rank) {
        for (int i = 0; i < list.size(); i++) {
            MahjongTile t = (MahjongTile) list.elementAt(i);
            if (t.suit == suit && t.rank == rank) {
                return t;
            }
        }
        return null;
    }

    /**
     * A draw: the tile joins the hand and is remembered as drawnTile.
     */
    public void addDrawnTile(MahjongTile tile) {
        hand.addElement(tile);
        drawnTile = tile;
    }

    public void recordDiscard(MahjongTile tile) {
        hand.removeElement(tile);
    }

    /**
     * A pong of tile with the two hand tiles of list.
     */
    protected void claimPong(MahjongTile tile, TileList list) {
        hand.without(list);
        skipWin = true;
    }

    /**
     * A kong of the discarded tile with the three hand tiles of list.
     */
    protected void claimKong(MahjongTile tile, TileList list) {
        hand.without(list);
        afterKong = true;
    }

    /**
     * A chow of tile with the two hand tiles of list.
     */
    protected void claimChow(MahjongTile tile, TileList list) {
        hand.without(list);
        skipWin = true;
    }

    /**
     * A concealed kong of the four tiles of group.
     */
    protected void declareConcealedKong(TileList group) {
        hand.without(group);
        afterKong = true;
    }

    /**
     * The fourth tile added to an exposed pong.
     */
    public void extendPong(MahjongTile tile) {
        hand.removeElement(tile);
        afterKong = true;
    }

    public final boolean canCompleteWith(MahjongTile extra) {
        TileList tiles = hand.copy();

        if (extra != null) {
            HandState.insertTile(tiles, extra);
            return isComplete(tiles);
        } else {
            HandState.sortTiles(tiles);
            return isComplete(tiles);
        }
    }

    /**
     * Four sets and a pair, or the thirteen orphans with one of them paired. The list must be
     * sorted.
     */
    public static boolean isComplete(TileList tiles) {
        return tiles.size() % 3 == 2 && (isThirteenOrphans(tiles) || splitHand(tiles).size() > 0);
    }

    private static boolean isThirteenOrphans(TileList tiles) {
        if (tiles.size() != 14) {
            return false;
        }
        int kinds = 0;
        for (int i = 0; i < 14; i++) {
            MahjongTile t = (MahjongTile) tiles.elementAt(i);
            if (t.suit <= 3 && t.rank != 1 && t.rank != 9) {
                return false;
            }
            if (i == 0 || !t.sameAs((MahjongTile) tiles.elementAt(i - 1))) {
                kinds++;
            }
        }
        return kinds == 13;
    }

    /**
     * Every way to split the sorted tiles into a pair and sets. Each way is a list of groups, the
     * pair first.
     */
    private static Vector splitHand(TileList tiles) {
        Vector out = new Vector();
        for (int i = 0; i < tiles.size(); i++) {
            MahjongTile t = (MahjongTile) tiles.elementAt(i);
            TileList pair = RoundState.findMatches(tiles, t, i);
            if ((i == 0 || !t.sameAs((MahjongTile) tiles.elementAt(i - 1))) && pair.size() >= 2) {
                pair.setSize(2);
                TileList groups = new TileList();
                groups.addElement(pair);
                splitSets(tiles.copy().without(pair), groups, out);
            }
        }
        return out;
    }

    private static void splitSets(TileList tiles, TileList groups, Vector out) {
        if (tiles.size() == 0) {
            out.addElement(groups.copy());
            return;
        }
        TileList[] rests = {removeTriplet(tiles), removeRun(tiles)};
        for (int i = 0; i < 2; i++) {
            if (rests[i].size() == tiles.size() - 3) {
                groups.addElement(tiles.copy().without(rests[i]));
                splitSets(rests[i], groups, out);
                groups.removeElementAt(groups.size() - 1);
            }
        }
    }

    /**
     * The three ways to chow tile: 0 as the lowest tile of the run, 1 the middle, 2 the highest.
     * Each is {tile, hand tile, hand tile}, or null where the hand lacks the tiles.
     */
    public final MahjongTile[][] findChowOptions(MahjongTile tile) {
        MahjongTile[][] options = new MahjongTile[3][];
        int[][] offsets = {{1, 2}, {-1, 1}, {-2, -1}};
        for (int i = 0; i < 3; i++) {
            MahjongTile a = find(hand, tile.suit, tile.rank + offsets[i][0]);
            MahjongTile b = find(hand, tile.suit, tile.rank + offsets[i][1]);
            if (tile.suit <= 3 && a != null && b != null) {
                options[i] = new MahjongTile[] {tile, a, b};
            }
        }
        return options;
    }

    /**
     * True when tile is the fourth of one of this seat's exposed pongs.
     */
    public final boolean canExtendPong(MahjongTile tile) {
        return findPong(seat, tile) != null;
    }

    /**
     * The seat's exposed pong of tile's kind, or null.
     */
    static Vector findPong(int seat, MahjongTile tile) {
        Vector groups = RoundState.meldGroups[seat - 1];
        for (int i = 0; i < groups.size(); i++) {
            Vector group = (Vector) groups.elementAt(i);
            if (group.size() == 3 && tile.sameAs((MahjongTile) group.elementAt(0))
                    && tile.sameAs((MahjongTile) group.elementAt(1))) {
                return group;
            }
        }
        return null;
    }

    /**
     * Names and scores the winning hand: the hand, with the last discard when the win is on a
     * discard, and the seat's exposed groups. Element 0 of the result is a Hashtable with the
     * "name" and the Integer "score", 2 to the power of the hand's fan. It also sets the flags the
     * scoring reads: plainHand for a plain hand, to which the extra fans apply; dragonTriplet and
     * dragonTripletCount for its dragon triplets; seatWindTriplet and roundWindTriplet for a
     * triplet of the seat's and the round's wind; heavenlyWin and earthlyWin for a self-draw in the
     * first go-round with nothing claimed, by the dealer and by another seat.
     */
    public final TileList evaluateWin(boolean selfDraw, boolean discard) {
        TileList tiles = hand.copy();
        if (!selfDraw && discard) {
            insertTile(tiles, (MahjongTile) RoundState.discardPile.lastElement());
        } else {
            sortTiles(tiles);
        }
        // turns from the dealer to this seat: 0 is east, the dealer's wind
        int position = (MJGame.dealer - seat + 4) % 4;
        int seatWind = 4 + position;
        int roundWind = 3 + MJGame.getRoundWind();
        String name = "鸡胡";
        int fan = 0;
        boolean plain = true;
        int[] flags = new int[3];
        Vector ways = splitHand(tiles);
        if (isThirteenOrphans(tiles)) {
            name = "十三幺";
            fan = 6;
            plain = false;
        }
        for (int w = 0; w < ways.size(); w++) {
            Vector groups = (Vector) ways.elementAt(w);
            for (int i = 0; i < RoundState.meldGroups[seat - 1].size(); i++) {
                groups.addElement(RoundState.meldGroups[seat - 1].elementAt(i));
            }
            int suits = 0;
            int runs = 0;
            int winds = 0;
            int dragons = 0;
            boolean honours = false;
            boolean terminals = true;
            int[] wayFlags = new int[3];
            for (int i = 0; i < groups.size(); i++) {
                Vector group = (Vector) groups.elementAt(i);
                MahjongTile t = (MahjongTile) group.elementAt(0);
                boolean run = !t.sameAs((MahjongTile) group.elementAt(1));
                for (int j = 0; j < group.size(); j++) {
                    MahjongTile u = (MahjongTile) group.elementAt(j);
                    suits |= u.suit <= 3 ? 1 << u.suit : 0;
                    honours |= u.suit > 3;
                    terminals &= u.suit > 3 || u.rank == 1 || u.rank == 9;
                }
                if (run) {
                    runs++;
                } else if (i > 0) {
                    winds += t.suit >= 4 && t.suit <= 7 ? 1 : 0;
                    dragons += t.suit >= 8 ? 1 : 0;
                    wayFlags[1] |= t.suit == seatWind ? 1 : 0;
                    wayFlags[2] |= t.suit == roundWind ? 1 : 0;
                }
            }
            wayFlags[0] = dragons;
            MahjongTile pair = (MahjongTile) ((Vector) groups.elementAt(0)).elementAt(0);
            boolean oneSuit = suits != 0 && (suits & (suits - 1)) == 0;
            boolean triplets = runs == 0;
            String wayName;
            int wayFan;
            boolean wayPlain = false;
            if (winds == 4) {
                wayName = "大四喜";
                wayFan = 6;
            } else if (dragons == 3) {
                wayName = "大三元";
                wayFan = 6;
            } else if (suits == 0) {
                wayName = "字一色";
                wayFan = 6;
            } else if (triplets && terminals && !honours) {
                wayName = "清幺九";
                wayFan = 6;
            } else if (winds == 3 && pair.suit >= 4 && pair.suit <= 7) {
                wayName = "小四喜";
                wayFan = 5;
            } else if (dragons == 2 && pair.suit >= 8) {
                wayName = "小三元";
                wayFan = 5;
            } else if (triplets && terminals) {
                wayName = "混幺九";
                wayFan = 5;
            } else if (oneSuit && !honours) {
                wayName = triplets ? "清碰" : "清一色";
                wayFan = triplets ? 5 : 4;
            } else if (oneSuit && triplets) {
                wayName = "混碰";
                wayFan = 4;
            } else {
                wayPlain = true;
                if (selfDraw && afterKong) {
                    wayName = "杠开";
                    wayFan = 3;
                } else if (oneSuit || triplets) {
                    wayName = oneSuit ? "混一色" : "碰碰胡";
                    wayFan = 2;
                } else if (runs == groups.size() - 1) {
                    wayName = "平胡";
                    wayFan = 1;
                } else {
                    wayName = "鸡胡";
                    wayFan = 0;
                }
            }
            if (wayFan > fan || w == 0) {
                name = wayName;
                fan = wayFan;
                plain = wayPlain;
                flags = wayFlags;
            }
        }
        MahjongCanvas.plainHand = plain;
        MahjongCanvas.dragonTriplet = flags[0] > 0;
        MahjongCanvas.dragonTripletCount = flags[0];
        MahjongCanvas.seatWindTriplet = flags[1] > 0;
        MahjongCanvas.roundWindTriplet = flags[2] > 0;
        boolean firstDraw = selfDraw && RoundState.discardPile.size() == position;
        for (int i = 0; i < 4; i++) {
            firstDraw &= RoundState.meldGroups[i].size() == 0;
        }
        MahjongCanvas.heavenlyWin = firstDraw && seat == MJGame.dealer;
        MahjongCanvas.earthlyWin = firstDraw && seat != MJGame.dealer;
        Hashtable summary = new Hashtable();
        summary.put("name", name);
        summary.put("score", new Integer(1 << fan));
        TileList result = new TileList();
        result.addElement(summary);
        return result;
    }
}
