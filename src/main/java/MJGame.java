import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class MJGame extends MIDlet {
    public static MJGame instance;

    public boolean dealerStays = false;

    public static Settings settings = null;

    public int[] gains = new int[4];
	
	public static int winnerSeat;
	public static Display display;
	public GameLoop gameLoop;
    public static int dealerChanges;
    public static int passCount;

    public static int dealer;
    public int[] scores = new int[] {10000 , 10000, 10000, 10000};
    public MahjongCanvas view;
    public RoundState state;

    /**
     * Copied once when the class is initialised; later changes to StartScreen.soundOn are not
     * seen here.
     */
    public static int soundOn = StartScreen.soundOn;
    public int[] opponentBeaten = new int[] { 0 ,0, 0, 0};
    private StartScreen canvas;


    /**
     * view is still null when it is passed to StartScreen.
     */
    public MJGame() {
        instance = this;
		if (display == null)
			display = Display.getDisplay(this);
        this.canvas = new StartScreen(this, view);
        display.setCurrent(canvas);
    }

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
    
	final TileList[] getHands() {
		return gameLoop.hands;
	}
	
    /**
     * Sends only entries 1 and 2 of the chow option, its two hand tiles.
     */
    public final void sendChow(MahjongTile[] option) {
        TileList pair = new TileList();
        pair.addElement(option[1]);
        pair.addElement(option[2]);
        sendMessage(822, 
                new Object[] { new Integer(1),
                pair });
    }
	
	final TileList[] getMelds() {
		return gameLoop.melds;
	}
	
	final int getCardCount() {
		return gameLoop.remainingTiles();
	}
	
	/**
	 * notifyDestroyed does not call destroyApp, so nothing else runs before the MIDlet ends.
	 */
	public final void exitGame() {
		System.gc();
		notifyDestroyed();
	}
	
   /**
    * Each store keeps one value in record 1: the first save adds it and later saves overwrite it.
    * loadRecord decodes the raw bytes with the default charset, which matches only the form saved
    * with useUtf false.
    */
   public static void saveRecord(String r, String s, boolean useUtf) {
        RecordStore db = null;
        try {
            db = RecordStore.openRecordStore(r, true);
            byte[] bs;
            if (!useUtf) {
                bs = s.getBytes();
            } else {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(output);
                out.writeUTF(s);
                bs = output.toByteArray();
            }
            if (db.getNumRecords() != 0) {
                db.setRecord(1, bs, 0, bs.length);
            } else {
                db.addRecord(bs, 0, bs.length);
            }
            db.closeRecordStore();
        } catch (Exception e) {
            // storage errors are ignored; a store left open by a failed write is closed
            try {
                db.closeRecordStore();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Returns s when the store is empty, after saving s as the first record. Also returns s when
     * any storage call throws.
     */
    public static String loadRecord(String r, String s, boolean useUtf) {
        String s1 = s;
        try {
            RecordStore db = RecordStore.openRecordStore(r, true);
            if (db.getNumRecords() != 0) {
                byte[] bstore = db.getRecord(1);
                s1 = new String(bstore);
            } else {
                saveRecord(r, s1, false);
            }
            db.closeRecordStore();
        } catch (Exception e) {
            // storage errors fall back to the given default
        }
        return s1;
    }

    public final void applyPong(int seat, MahjongTile card,
            TileList others) {
        countAction(seat);
        state.applyPong(seat, card, others);

        view.setHighlight(seat, 2);
    }

    /**
     * Seat 1 counts on the player's own state and seats 2 to 4 on gameLoop.seats; any other value
     * is ignored. Both index by the view's current playedTileSeat.
     */
    private void countAction(int seat) {
        if (seat == 1) {
            state.actionCounts[view.playedTileSeat]++;
        } else if (seat == 2 || seat == 3 || seat == 4) {
            gameLoop.seats[seat - 1].actionCounts[view.playedTileSeat]++;
        }
    }

    public final void declareWin() {
        // lastFlag ends as the index of the last true flag. Only the first two flags are ever set,
        // so lastFlag is 1 for a self-drawn win, which sets selfDrawIcon 4. A discard-only win
        // gives 0 and leaves GameLoop.selfDrawIcon unchanged.
        int lastFlag = -1;
        winnerSeat = 1;
        boolean[] flags = new boolean[5];
        flags[0] = state.winByDiscard;
        flags[1] = state.winBySelfDraw;
        flags[2] = flags[3] = flags[4] = false;
        for (int a = 0; a < flags.length; a++) {
            if (flags[a]) {
                lastFlag = a;
            }
        }
        if (lastFlag > 0 && lastFlag <= 4) {
            GameLoop.selfDrawIcon = lastFlag + 3;
        }
        if (lastFlag == 1 && state.afterKong) {
            GameLoop.selfDrawIcon = 8;
        }

        TileList result = state.evaluateWin(state.winBySelfDraw, state.winByDiscard);
        // The first element of the evaluateWin result must be a Hashtable holding an Integer under
        // "score".
        gains = computeGains(((Integer) ((Hashtable) result.elementAt(0))
                .get("score")).intValue());
        // Only seat 1's entry is doubled, and this happens before the scaling by 500.
        if (gameLoop.bonusPending) {
            gains[0] = gains[0] << 1;
        }
        for (int a = 0; a < gains.length; a++) {
            gains[a] = gains[a] * 500;
        }

        Object[] info = new Object[] { new Integer(1),
                result };
        // These saved totals do not yet include this round's gains; endRound adds them.
        saveRecord("score0", "" + scores[0], false);
        saveRecord("score1", "" + scores[1], false);
        saveRecord("score2", "" + scores[2], false);
        saveRecord("score3", "" + scores[3], false);
        sendMessage(816, info);
    }

    public final void applyKong(int seat, MahjongTile card,
            TileList others) {
        countAction(seat);
        state.applyKong(seat, card, others);

        view.setHighlight(seat, 1);
    }
    
    public final void applyConcealedKong(int seat, TileList out) {
        if (seat == 1) {
            state.applyConcealedKong(seat, out);
        } else {
            Vector meld = out.copy();
            for (int i = 0; i < meld.size(); i++) {
                ((MahjongTile) meld.elementAt(i)).faceDown = true;
            }
            RoundState.meldGroups[seat - 1].addElement(meld);
        }
        view.setHighlight(seat, 1);
        GameLoop.sleepMillis(300);
    }
    
    /**
     * Returns true when the human was offered any response to this discard: a win, a kong, a meld
     * or a chow. Seat 1's own discards offer nothing. The tile is recorded and shown as discarded
     * in every case.
     */
    public final boolean handleDiscard(int seat, MahjongTile card, boolean claimed) {
        boolean offered = false;
        if (seat != 1) {
            boolean canWin = state.canWinWith(card);
            // No win on this discard is offered in two cases: actingSeat is 3 and actions[1] is 6,
            // or actingSeat is 4 and actions[1] or actions[2] is 6. 6 is the value evaluateDiscard
            // returns for a completed hand.
            if (canWin
                    && !(GameLoop.actingSeat == 3
                            && gameLoop.actions[1] == 6)
                            && !(GameLoop.actingSeat == 4
                                    && (gameLoop.actions[1] == 6 || gameLoop.actions[2] == 6))) {
                state.winByDiscard = true;
                state.winBySelfDraw = false;
                offerAction(0);
                offered = true;
            }

            if (state.canPongWith(card)) {
                offerAction(2);
                offered = true;
            }

            if (state.canKongWith(card)) {
                view.setCandidates(state.getCandidates());
                offered = true;
            }
            
            MahjongTile[][] options;
            // Chow choices are offered only when no other seat claimed the tile and the discarding
            // seat is relative seat 1. Short-circuiting assigns options before options[1] and
            // options[2] are read.
            if (!claimed && RoundState.relativeSeat(seat) == 1
                    && ((options = state.findChowOptions(card))[0] != null
                        || options[1] != null
                        || options[2] != null)) {
                view.setChowOptions(options);
                offered = true;
            }
        }

        state.discardTile(seat, card);
        view.playTile(seat, card);
        return offered;

    }

    public final void offerAction(int code) {
        view.setRequestFlag(code);
    }

    /**
     * Overwrites GameLoop.selfDrawIcon with 8. The candidateTypes entry at candidate - 1 must be a
     * Hashtable holding an Integer under "type".
     */
    public final void sendKong(int candidate) {
        GameLoop.selfDrawIcon = 8;
        Object[] info = new Object[] {
                new Integer(1),
                new Integer(((Integer) ((Hashtable) state.candidateTypes
                        .elementAt(candidate - 1)).get("type")).intValue()),
                state.getCandidateGroup(candidate - 1)
        };
        sendMessage(820, info);
    }

    public final void applyAddedKong(int seat, TileList out) {
        state.applyAddedKong(seat, out);
        view.setHighlight(seat, 1);
        GameLoop.sleepMillis(300);
    }

    public final void sendPass() {
        if (!view.awaitingDiscard) {
            sendMessage(508, null);
        }
    }

    public final void applyChow(int seat, MahjongTile card,
            TileList others) {
        countAction(seat);
        state.applyChow(seat, card, others);

        view.setHighlight(seat, 3);
    }

    public final void sendDiscard(MahjongTile card) {
        sendMessage(828, new Object[] { new Integer(1), card });
    }

    public final void drawTile(int seat, MahjongTile card) {
        state.drawTile(seat, card);
        if (!card.isFlower()) {
            view.showOverlay(seat);
        }
        // Flowers skip both the overlay and the self-draw check. canWinWith(null) tests the hand
        // as it stands after the draw.
        if (seat == 1 && !card.isFlower()) {
            if (state.canWinWith(null)) {
                state.winBySelfDraw = true;
                offerAction(0);
            }
        }
    }

    /**
     * Moves on one wind every four dealer changes and cycles through 1 to 4. Changes 0 to 3 give
     * 1, changes 4 to 7 give 2, and 16 gives 1 again.
     */
    public static int getRoundWind() {
        return (dealerChanges / 4) % 4 + 1;
    }

    public final void startTurn() {
        if (state.hasCandidates()) {
            view.setCandidates(state.getCandidates());
        }
        view.selectLastTile();
    }

    public final void setHand(TileList hand) {
        state.hand = hand.copy();
        view.startRound(state);
    }

    /**
     * Every payload posted from this class starts with Integer 1 as the seat. HandPlanner posts
     * the same codes with its own seat.
     */
    private void sendMessage(int i, Object[] objs) {
        gameLoop.postMessage(i, objs);
    }

    public final void endRound(int winner, boolean selfDraw, TileList result) {
        // The tile moves only when the hand holds 3n+2 tiles, for example 14.
        if (winnerSeat != 1 && (winnerSeat == 2 || winnerSeat == 3 || winnerSeat == 4)) {
            // move the last drawn tile to the end of the winner's hand
            if (gameLoop.seats[winnerSeat - 1].hand.size() % 3 == 2) {
                final MahjongTile last = gameLoop.seats[winnerSeat - 1].drawnTile;
                gameLoop.seats[winnerSeat - 1].hand.removeElement(last);
                gameLoop.seats[winnerSeat - 1].hand.addElement(last);
            }
        }
        int a = 0;
        // The left-hand index is evaluated before a++, so each seat gets its own gain: scores[0]
        // += gains[0] through scores[3] += gains[3].
        do {
            scores[a] += gains[a++];
        } while (a < 4);

        if (!gameLoop.challengeMode) {
            saveRecord("score0", "" + scores[0], false);
            saveRecord("score1", "" + scores[1], false);
            saveRecord("score2", "" + scores[2], false);
            saveRecord("score3", "" + scores[3], false);
        }
        view.showResultScreen(winner, selfDraw, result, gains);
        // A drawn game (winner 0) or a dealer win raises passCount; any other winner resets it to
        // 0.
        if (winner == 0 || winner == dealer) {
            dealerStays = true;
            passCount++;
        } else {
            dealerStays = false;
            passCount = 0;
        }
    }
    
    public final void sendPong() {
        sendMessage(818,
                new Object[] { new Integer(1),
                state.getPongTiles()});
    }

    /**
     * Returns each seat's change in points, indexed by seat minus one. With winnerSeat 2, right
     * is 1, front is 4 and left is 3. If neither win branch matches, all four entries stay zero.
     */
    public final int[] computeGains(int sum) {
        int right = nextSeat(winnerSeat);
        int front = nextSeat(right);
        int left = nextSeat(front);
        int[] deltas = new int[4];

        if (winnerSeat == 1 && state.winBySelfDraw || winnerSeat != 1
                && gameLoop.seats[winnerSeat - 1].winBySelfDraw) {
            // heavenlyWin forces 64 and skips the cap of 8. In the plainHand branch each flag
            // doubles sum, and dragonTriplet also multiplies by dragonTripletCount first. Example:
            // sum 1 with plainHand, seatWindTriplet and roundWindTriplet gives 2, 4, 8.
            if (MahjongCanvas.heavenlyWin) {
                sum = 64;
            } else if (MahjongCanvas.plainHand) {
                sum = sum << 1;
                if (MahjongCanvas.seatWindTriplet) {
                    sum = sum << 1;
                }
                if (MahjongCanvas.dragonTriplet) {
                    sum = (sum * MahjongCanvas.dragonTripletCount) << 1;
                }
                if (MahjongCanvas.roundWindTriplet) {
                    sum = sum << 1;
                }
                if (sum > 8) {
                    sum = 8;
                }
            }
            // self-drawn win: every other seat pays
            deltas[winnerSeat - 1] = sum * 3;
            deltas[right - 1] = -sum;
            deltas[front - 1] = -sum;
            deltas[left - 1] = -sum;
        } else if (winnerSeat == 1 && state.winByDiscard || winnerSeat != 1
                && gameLoop.seats[winnerSeat - 1].winByDiscard) {
            // firstDiscard also sets humanWin and gives 64 with no cap. Unlike the self-draw
            // branch, plainHand on its own does not double sum here.
            if (MahjongCanvas.firstDiscard) {
                MahjongCanvas.humanWin = true;
                sum = 64;
            } else if (MahjongCanvas.plainHand) {
                if (MahjongCanvas.seatWindTriplet) {
                    sum = sum << 1;
                }
                if (MahjongCanvas.dragonTriplet) {
                    sum = (sum * MahjongCanvas.dragonTripletCount) << 1;
                }
                if (MahjongCanvas.roundWindTriplet) {
                    sum = sum << 1;
                }
                if (sum > 8) {
                    sum = 8;
                }

            }
            // win on a discard: only the acting seat pays
            deltas[winnerSeat - 1]  = sum;
            deltas[right - 1] = right == GameLoop.actingSeat ? -sum
                    : 0;
            deltas[front - 1] = front == GameLoop.actingSeat ? -sum
                    : 0;
            deltas[left - 1] = left == GameLoop.actingSeat ? -sum
                    : 0;
        } else {
            return deltas;
        }
        return deltas;
    }
    
    /**
     * Seats run 1 to 4 and step downward with wraparound: 4 to 3, 3 to 2, 2 to 1, 1 to 4.
     */
    private static int nextSeat(int i) {
        return i == 1
                ? 4
                : i - 1;
    }
}
