/*
 * Plans a computer seat's mahjong moves and posts them to the GameLoop listener as numbered
 * messages. playTurn checks for four of a kind, then a self-drawn win, and otherwise asks
 * pickDiscard for a tile. pickDiscard scores each of the three suits with scoreHand and its
 * recursive searchSets over triplets and runs. Per-suit results stay cached until drawTile or a
 * claim marks that suit dirty. evaluateDiscard and canChowWith judge other seats' discards through
 * isBetter and leave the tiles to claim in meld.
 */
import java.util.Vector;

public final class HandPlanner extends HandState {

    /**
     * Set by evaluateDiscard and playTurn respectively and reset only in the constructor;
     * getWinResult passes both to evaluateWin.
     */
    public boolean winByDiscard;
    public boolean winBySelfDraw;

    /**
     * The tile pickDiscard chose; playTurn posts it with message 828 and then removes it from
     * hand.
     */
    private MahjongTile chosenCard;
    private MahjongTile quadTile;
    private GameLoop listener;
    private int[] handScores;
    /**
     * For each suit, indexed by suit minus one, the tile whose removal gave the largest gain;
     * nulled once that tile is used.
     */
    private MahjongTile[] candidates = new MahjongTile[3];
    /**
     * Smallest leftover list found by searchSets; null until a search reaches its base case.
     */
    private TileList bestGroups;
    /**
     * Tiles set aside as leftovers along the current searchSets path.
     */
    private TileList workGroups;
    private int[] bestGains = new int[3];
    /**
     * Suits whose cached candidate is stale; pickDiscard rescores only these.
     */
    private boolean[] dirty = new boolean[3];
    /**
     * The hand's own tile objects matching quadTile, reused across turns and sent with the kong
     * message.
     */
    private TileList quadTiles;


    public HandPlanner(GameLoop listener, int seat, TileList hand) {
        this.listener = listener;
        this.seat = seat;
        this.hand = hand;
        quadTiles = new TileList();
        winBySelfDraw = false;
        winByDiscard = false;
    }

    /**
     * Each pass tries setting the first tile aside, then removing a triplet, then removing a run;
     * the run branch continues the loop instead of recursing. Every tile pushed onto workGroups is
     * popped again, so it is unchanged on return.
     */
    private void searchSets(TileList tiles) {
        while (true) {
            int i;
            TileList others;

            if (tiles.size() < 3) {
                for (i = 0; i < tiles.size(); i++) {
                    workGroups.addElement(tiles.elementAt(i));
                }

                if (bestGroups == null) {
                    bestGroups = workGroups.copy();
                } else if (workGroups.size() < bestGroups.size()) {
                    bestGroups = workGroups.copy();
                }

                for (i = 0; i < tiles.size(); i++) {
                    workGroups.removeElement(workGroups
                            .lastElement());
                }

                return;
            }

            TileList left = tiles.copy();
            workGroups.addElement(left.firstElement());
            left.removeElementAt(0);
            searchSets(left);
            workGroups.removeElementAt(workGroups.size() - 1);
            others = HandState.removeTriplet(tiles);

            // A size drop of exactly three is the only sign that removeTriplet found a triplet;
            // otherwise that branch is skipped.
            if (others.size() == tiles.size() - 3) {
                searchSets(others);
            }

            others = HandState.removeRun(tiles);

            // With no run to remove there is no further branch, so the search from this list ends.
            if (others.size() == tiles.size() - 3) {
                tiles = others;
            } else {
                return;
            }
        }
    }

    /**
     * Returns any honour kind held as a single tile first, otherwise the candidate of the suit
     * with the greatest gain, otherwise the hand's last tile.
     */
    private MahjongTile pickDiscard() {
        TileList set[] = HandState.splitBySuit(hand);
        MahjongTile discard = null;
        int i;

        // a lone honour tile is discarded first
        for (i = 3; i < 10; i++) {
            if (set[i].size() == 1) {
                return (MahjongTile) set[i].firstElement();
            }
        }

        if (handScores == null) {
            handScores = new int[3];

            for (i = 0; i < 3; i++) {
                handScores[i] = scoreHand(set[i], true);
                dirty[i] = true;
            }
        }

        for (i = 0; i < 3; i++) {
            if (dirty[i]) {
                dirty[i] = false;
                handScores[i] = scoreHand(set[i], true);
                // The -10000 start lets the first tile tried become the candidate; an empty suit
                // keeps it and loses to any suit holding tiles.
                bestGains[i] = -10000;

                for (int j = 0; j < set[i].size(); j++) {
                    TileList reduced = set[i].copy();
                    reduced.removeElementAt(j);

                    // Gain is the drop in weighted score from removing tile j. Example: suit 4,5,9
                    // scores 300 - 120 = 180; dropping 9 leaves 4,5 at 80, gain 100, while
                    // dropping 4 or 5 leaves 200, gain -20, so 9 becomes the candidate.
                    int gain = handScores[i] - scoreHand(reduced, true);

                    if (gain > bestGains[i]) {
                        bestGains[i] = gain;
                        candidates[i] = (MahjongTile) set[i]
                                .elementAt(j);
                    }
                }
            }
        }

        int maxGain = -10000;
        int bestSuit = -1;

        for (i = 0; i < 3; i++) {
            // Strict comparison gives ties to the lower suit index.
            if (bestGains[i] > maxGain) {
                maxGain = bestGains[i];
                bestSuit = i;
            }
        }

        if (bestSuit != -1) {
            discard = candidates[bestSuit];
            candidates[bestSuit] = null;
            dirty[bestSuit] = true;
        }

        if (discard == null) {
            // Reached when no suit produced a candidate.
            discard = (MahjongTile) hand.lastElement();
        }

        return discard;
    }

    public final void drawTile(MahjongTile card) {
        // Suits 1 to 3 have cache slots at suit minus one; honour tiles are never cached.
        if (card.suit <= 3)
            dirty[card.suit - 1] = true;

        addDrawnTile(card);
        HandState.sortTiles(hand);
    }

    /**
     * Synchronized like playTurn, so it waits for a turn in progress before dropping the listener.
     */
    protected final synchronized void release() {
        listener = null;
    }

    /**
     * Posts one move per call: 820 with type 2 and the four tiles, 820 with type 3 and one tile to
     * add to a pong, 816 for a self-drawn win, or 828 with the discard.
     */
    public final synchronized void playTurn() {
        int action = 0;
        TileList handCopy = hand.copy();
        boolean foundQuad = false;

        // look for four tiles of one kind
        for (int i = 0; i < handCopy.size(); i++) {
            MahjongTile t = (MahjongTile) handCopy.elementAt(i);
            // The search starts at i + 1, so three matches together with t make four tiles of one
            // kind.
            TileList match = RoundState.findMatches(handCopy, t, i + 1);

            if (match.size() >= 3) {
                foundQuad = true;
                quadTile = t;

                break;
            }
        }

        int move;

        // break stage skips the resets at the end of this block, so afterKong, skipWin and
        // drawnTile are cleared only on the discard paths.
        stage: {
            if (foundQuad) {
                quadTiles.removeAllElements();

                for (int i = 0; i < hand.size(); i++) {
                    MahjongTile t = (MahjongTile) hand
                            .elementAt(i);

                    if (t.sameAs(quadTile)) {
                        quadTiles.addElement(t);
                    }
                }

                move = 4;

                break stage;
            }

            // Seat 1 never takes a self-drawn win here; with skipWin set the win is passed up and
            // a discard is chosen instead.
            if (canCompleteWith(null) && seat != 1) {
                if (skipWin) {
                    chosenCard = pickDiscard();
                } else {
                    winBySelfDraw = true;
                    move = 6;

                    break stage;
                }
            } else {
                chosenCard = pickDiscard();

                // If the chosen tile can extend a pong, the move becomes adding it rather than
                // discarding it.
                if (canExtendPong(chosenCard)) {
                    meld.removeAllElements();
                    meld.addElement(chosenCard);
                    action = 5;
                }
            }

            afterKong = false;
            skipWin = false;
            drawnTile = null;
            move = action;
        }

        switch (move) {
            case 4:
                listener.postMessage(820,
                        new Object[] { new Integer(seat),
                        new Integer(2),
                        quadTiles });

                return;
            case 5:
                listener.postMessage(820,
                        new Object[] { new Integer(seat),
                        new Integer(3),
                        meld });

                return;
            case 6:
                listener.postMessage(816, 
                        new Object[] { new Integer(seat), null });

                return;
            default:
                listener.postMessage(828,
                        new Object[] { new Integer(seat),
                        chosenCard });
                hand.removeElement(chosenCard);

                return;
        }
    }

    /**
     * Lower scores are better. Without weighted it returns the leftover count. With weighted it
     * gives 100 per leftover minus the adjacency of neighbouring leftovers, counting each pair
     * twice. Example: leftovers 4,5 give 200 - 120 = 80, while 1,9 give 200. Honour groups get no
     * adjacency, and three or more honour tiles count as 0 leftovers. This overwrites bestGroups
     * and workGroups.
     */
    private int scoreHand(TileList hand, boolean weighted) {
        int leftovers = 0;

        if (hand.size() == 0) {
            return 0;
        }

        hand = hand.copy();

        MahjongTile first = (MahjongTile) hand.firstElement();
        if (first.suit <= 3) {
            bestGroups = null;
            workGroups = new TileList();
            searchSets(hand);

            if (bestGroups != null) {
                leftovers = bestGroups.size();
                hand = bestGroups.copy();
            }
        } else if (hand.size() < 3){
            leftovers = hand.size();
        }

        if (!weighted) {
            return leftovers;
        }

        int adjacency = 0;
        int score = leftovers * 100;
        if (first.suit <= 3) {
            Vector tiles = hand;

            for (int i = 0; i < tiles.size(); i++) {
                if (i != 0) {
                    adjacency += adjacencyScore((MahjongTile)
                            tiles.elementAt(i - 1),
                            (MahjongTile) tiles.elementAt(i));
                }

                if (i != tiles.size() - 1) {
                    adjacency += adjacencyScore((MahjongTile)
                            tiles.elementAt(i),
                            (MahjongTile) tiles.elementAt(i + 1));
                }
            }
            score -= adjacency;
        }
        return score;
    }

    protected final void claimPong(MahjongTile tile, TileList list) {
        super.claimPong(tile, list);

        // A claim changes this suit's tiles, so it is rescored on the next discard.
        if (tile.suit <= 3)
            dirty[tile.suit - 1] = true;
    }

    protected final void claimKong(MahjongTile tile, TileList list) {
        super.claimKong(tile, list);

        if (tile.suit <= 3)
            dirty[tile.suit - 1] = true;
    }

    protected final void declareConcealedKong(TileList group) {
        super.declareConcealedKong(group);

        int suit = ((MahjongTile) group.firstElement()).suit;

        if (suit <= 3) {
            dirty[suit - 1] = true;
        }
    }

    /**
     * Returns 6 to win on the discard, 2 to claim with two or more matching tiles, or 0 to pass. A
     * 6 sets winByDiscard, which computeGains treats as a discard win. A 2 stores two matching
     * tiles in meld.
     */
    public final int evaluateDiscard(MahjongTile tile) {
        boolean claim = false;
        TileList group;

        if (canCompleteWith(tile) && tile != null) {
            winByDiscard = true;

            return 6;
        }

        group = RoundState.findMatches(hand, tile, 0);

        // A pong is claimed only if setting the two matches aside from hand plus discard scores
        // better, by isBetter, than keeping them.
        if (group.size() >= 2) {
            group.setSize(2);
            TileList withDiscard = HandState.withTile(hand, tile);

            if (isBetter(withDiscard, withDiscard.copy().without(group))) {
                meld = group;
                claim = true;
            }
        }

        if (claim) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Unweighted leftover counts decide first; when the candidate does not have strictly fewer,
     * even when it has more, the weighted scores decide. Each call overwrites bestGroups and
     * workGroups.
     */
    private boolean isBetter(TileList current, TileList candidate) {
        int currentScore = scoreHand(current, false);
        int candidateScore = scoreHand(candidate, false);

        if (candidateScore < currentScore) {
            return true;
        }

        currentScore = scoreHand(current, true);
        candidateScore = scoreHand(candidate, true);

        if (candidateScore < currentScore) {
            return true;
        }

        return false;
    }

    /**
     * Expects b at or after a: 3,5 give 10, 1,2 or 8,9 give 20, 4,5 or a pair give 60, and
     * anything else, b below a included, gives 0.
     */
    private static int adjacencyScore(MahjongTile a, MahjongTile b) {
        if (b.rank == (a.rank + 2)) {
            return 10;
        } else if (b.rank == (a.rank + 1)) {
            if ((a.rank == 1) || (b.rank == 9)) {
                return 20;
            } else {
                return 60;
            }
        } else if (b.rank == a.rank) {
            return 60;
        } else {
            return 0;
        }
    }

    public final TileList getMeld() {
        return meld;
    }

    /**
     * Each option is compared with the best so far, so a later option must beat an earlier winner;
     * meld ends with the winning option's two hand tiles.
     */
    public final boolean canChowWith(MahjongTile t) {
        MahjongTile options[][] = findChowOptions(t);
        if (options[0] == null && options[1] == null && options[2] == null) {
            return false;
        }
        TileList base = HandState.withTile(hand, t);
        TileList best = base;

        for (int i = 0; i < 3; i++) {
            if (options[i] != null) {
                TileList reduced = base.copy();
                reduced.removeElement(options[i][1]);
                reduced.removeElement(options[i][2]);

                if (isBetter(best, reduced)) {
                    best = reduced;
                    meld = new TileList();
                    meld.addElement(options[i][1]);
                    meld.addElement(options[i][2]);
                }
            }
        }

        // Reference check: best leaves base only when some option improved on it.
        if (best != base) {
            return true;
        }

        return false;
    }

    protected final void claimChow(MahjongTile tile, TileList list) {
        super.claimChow(tile, list);

        if (tile.suit <= 3)
            dirty[tile.suit - 1] = true;
    }

    /**
     * Sets MJGame.winnerSeat to this seat before evaluating. winBySelfDraw and winByDiscard are
     * passed in the self-draw, discard order that MJGame uses.
     */
    public final TileList getWinResult() {
        MJGame.winnerSeat = seat;

        return evaluateWin(winBySelfDraw, winByDiscard);
    }
}
