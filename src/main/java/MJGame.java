import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class MJGame extends MIDlet {
    public static MJGame instance;

    public boolean turnEnded = false;

    public static Settings settings = null;

    public int[] gains = new int[4];
	
	public static int currentPlayer;
	public static Display display;
	public GameLoop gameLoop;
    public static int tick;
    public static int passCount;

    public static int dealer;
    public int[] scores = new int[] {10000 , 10000, 10000, 10000};
    public MahjongCanvas view;
    public RoundState state;
    private boolean moveMade;

    /**
     * Copied once when the class is initialised; later changes to StartScreen.soundOn are not
     * seen here.
     */
    public static int soundOn = StartScreen.soundOn;
    public int[] roundScores = new int[] { 0 ,0, 0, 0};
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
    
	final TileList[] getLeftMelds() {
		return gameLoop.hands;
	}
	
    /**
     * Sends only entries 1 and 2 of the chow option, the two tiles canMeldWith takes from the
     * hand.
     */
    public final void sendPair(MahjongTile[] ans) {
        TileList msg3 = new TileList();
        msg3.addElement(ans[1]);
        msg3.addElement(ans[2]);
        sendMessage(822, 
                new Object[] { new Integer(1),
                msg3 });
    }
	
	final TileList[] getRightMelds() {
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

    public final void applyDiscard(int seat, MahjongTile card,
            TileList others) {
        countAction(seat);
        state.applyDiscard(seat, card, others);

        view.setHighlight(seat, 2);
    }

    /**
     * Seat 1 counts on the player's own state and seats 2 to 4 on gameLoop.seats; any other value
     * is ignored. Both index by the view's current tilePosition.
     */
    private void countAction(int turn) {
        if (turn == 1) {
            state.actionCounts[view.tilePosition]++;
        } else if (turn == 2 || turn == 3 || turn == 4) {
            gameLoop.seats[turn - 1].actionCounts[view.tilePosition]++;
        }
    }

    public final void finishRound() {
        // sum ends as the index of the last true flag. Only the first two flags are ever set, so
        // sum is 1 for a self-drawn win, which sets score 4. A discard-only win gives 0 and leaves
        // GameLoop.score unchanged.
        int sum = -1;
        currentPlayer = 1;
        boolean[] arr = new boolean[5];
        arr[0] = state.winByDiscard;
        arr[1] = state.winBySelfDraw;
        arr[2] = arr[3] = arr[4] = false;
        for (int a = 0; a < arr.length; a++) {
            if (arr[a]) {
                sum = a;
            }
        }
        if (sum > 0 && sum <= 4) {
            GameLoop.score = sum + 3;
        }
        if (sum == 1 && state.bonusWin) {
            GameLoop.score = 8;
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
        // These saved totals do not yet include this round's gains; finishTurn adds them.
        saveRecord("score0", "" + scores[0], false);
        saveRecord("score1", "" + scores[1], false);
        saveRecord("score2", "" + scores[2], false);
        saveRecord("score3", "" + scores[3], false);
        sendMessage(816, info);
    }

    public final void applyMeld(int seat, MahjongTile card,
            TileList others) {
        countAction(seat);
        state.applyMeld(seat, card, others);

        view.setHighlight(seat, 1);
    }
    
    public final void applyGroups(int seat, TileList out) {
        if (seat == 1) {
            state.revealGroups(seat, out);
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
    public final boolean handleAction(int seat, MahjongTile card, boolean bad) {
        boolean flag1 = false;
        if (seat != 1) {
            moveMade = state.canWinWith(card);
            // No win on this discard is offered in two cases: actingSeat is 3 and actions[1] is 6,
            // or actingSeat is 4 and actions[1] or actions[2] is 6. 6 is the value evaluateDiscard
            // returns for a completed hand.
            if (moveMade
                    && !(GameLoop.actingSeat == 3
                            && gameLoop.actions[1] == 6)
                            && !(GameLoop.actingSeat == 4
                                    && (gameLoop.actions[1] == 6 || gameLoop.actions[2] == 6))) {
                state.winByDiscard = true;
                state.winBySelfDraw = false;
                refreshView(0);
                flag1 = true;
            }

            if (state.canKongWith(card)) {
                refreshView(2);
                flag1 = true;
            }

            if (state.canMeldWith(card)) {
                view.setCandidates(state.getCandidates());
                flag1 = true;
            }
            
            MahjongTile[][] ans;
            // Chow choices are offered only when bad is false and the discarding seat is relative
            // seat 1. Short-circuiting assigns ans before ans[1] and ans[2] are read.
            if (!bad && RoundState.relativeSeat(seat) == 1
                    && ((ans = state.findChowOptions(card))[0]  != null
                        || ans[1] != null
                        || ans[2] != null)) {
                view.setMelds(ans);
                flag1 = true;
            }
        }

        state.discardTile(seat, card);
        view.playTile(seat, card);
        return flag1;

    }

    public final void refreshView(int code) {
        view.setRequestFlag(code);
    }

    /**
     * Overwrites GameLoop.score with 8. The playerInfo entry at seat-1 must be a Hashtable holding
     * an Integer under "type".
     */
    public final void showPlayerInfo(int seat) {
        GameLoop.score = 8;
        Object[] info = new Object[] {
                new Integer(1),
                new Integer(((Integer) ((Hashtable) state.playerInfo
                        .elementAt(seat - 1)).get("type")).intValue()),
                state.getPlayerDetail(seat - 1)
        };
        sendMessage(820, info);
    }

    public final void applyGroupsTo(int seat, TileList out) {
        state.placeGroups(seat, out);
        view.setHighlight(seat, 1);
        GameLoop.sleepMillis(300);
    }

    public final void checkNewRound() {
        if (!view.scoreRequested) {
            sendMessage(508, null);
        }
    }

    public final void applyClaim(int seat, MahjongTile card,
            TileList others) {
        countAction(seat);
        state.applyClaim(seat, card, others);

        view.setHighlight(seat, 3);
    }

    public final void sendDiscard(MahjongTile card) {
        sendMessage(828, new Object[] { new Integer(1), card });
    }

    public final void playCard(int lastSeat, MahjongTile card) {
        state.drawTile(lastSeat, card);
        if (!card.isFlower()) {
            view.showOverlay(lastSeat);
        }
        // Flowers skip both the overlay and the self-draw check. canWinWith(null) tests the hand
        // as it stands after the draw.
        if (lastSeat == 1 && !card.isFlower()) {
            moveMade = state.canWinWith(null);
            if (moveMade) {
                state.winBySelfDraw = true;
                refreshView(0);
            }
        }
    }

    /**
     * Moves on one seat every four ticks and cycles through 1 to 4. Ticks 0 to 3 give 1, ticks 4
     * to 7 give 2, and tick 16 gives 1 again.
     */
    public static int getSeatFromTurn() {
        return (tick / 4) % 4 + 1;
    }

    public final void endTurn() {
        if (state.hasCandidates()) {
            view.setCandidates(state.getCandidates());
        }
        view.selectLastTile();
    }

    public final void selectGroup(TileList main) {
        TileList out = main.copy();

        state.hand = out;
        view.startRound(state);
    }

    /**
     * Every payload posted from this class starts with Integer 1 as the seat. HandPlanner posts
     * the same codes with its own seat.
     */
    private void sendMessage(int i, Object[] objs) {
        gameLoop.postMessage(i, objs);
    }

    public final void finishTurn(int i, boolean p, TileList r) {
        // The tile moves only when the hand holds 3n+2 tiles, for example 14.
        if (currentPlayer != 1 && (currentPlayer == 2 || currentPlayer == 3 || currentPlayer == 4)) {
            // move the last drawn tile to the end of the winner's hand
            if (gameLoop.seats[currentPlayer - 1].hand.size() % 3 == 2) {
                final MahjongTile last = gameLoop.seats[currentPlayer - 1].drawnTile;
                gameLoop.seats[currentPlayer - 1].hand.removeElement(last);
                gameLoop.seats[currentPlayer - 1].hand.addElement(last);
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
        view.showResultScreen(i, p, r, gains);
        // A result of 0 or the dealer's seat raises passCount; any other value resets it to 0.
        if (i == 0 || i == dealer) {
            turnEnded = true;
            passCount++;
        } else {
            turnEnded = false;
            passCount = 0;
        }
    }
    
    public final void sendHand() {
        sendMessage(818,
                new Object[] { new Integer(1),
                state.getHand()});
    }

    /**
     * Returns each seat's change in points, indexed by seat minus one. With currentPlayer 2, right
     * is 1, front is 4 and left is 3. If neither win branch matches, all four entries stay zero.
     */
    public final int[] computeGains(int sum) {
        int right = nextSeat(currentPlayer);
        int front = nextSeat(right);
        int left = nextSeat(front);
        int[] ans = new int[4];

        if (currentPlayer == 1 && state.winBySelfDraw || currentPlayer != 1
                && gameLoop.seats[currentPlayer - 1].finished) {
            // roundEnded forces 64 and skips the cap of 8. In the canAction branch each flag
            // doubles sum, and canKong also multiplies by extraFlag first. Example: sum 1 with
            // canAction, canChow and canWin gives 2, 4, 8.
            if (MahjongCanvas.roundEnded) {
                sum = 64;
            } else if (MahjongCanvas.canAction) {
                sum = sum << 1;
                if (MahjongCanvas.canChow) {
                    sum = sum << 1;
                }
                if (MahjongCanvas.canKong) {
                    sum = (sum * MahjongCanvas.extraFlag) << 1;
                }
                if (MahjongCanvas.canWin) {
                    sum = sum << 1;
                }
                if (sum > 8) {
                    sum = 8;
                }
            }
            // self-drawn win: every other seat pays
            ans[currentPlayer - 1] = sum * 3;
            ans[right - 1] = -sum;
            ans[front - 1] = -sum;
            ans[left - 1] = -sum;
        } else if (currentPlayer == 1 && state.winByDiscard || currentPlayer != 1
                && gameLoop.seats[currentPlayer - 1].turnEnded) {
            // firstRound also sets roundReset and gives 64 with no cap. Unlike the self-draw
            // branch, canAction on its own does not double sum here.
            if (MahjongCanvas.firstRound) {
                MahjongCanvas.roundReset = true;
                sum = 64;
            } else if (MahjongCanvas.canAction) {
                if (MahjongCanvas.canChow) {
                    sum = sum << 1;
                }
                if (MahjongCanvas.canKong) {
                    sum = (sum * MahjongCanvas.extraFlag) << 1;
                }
                if (MahjongCanvas.canWin) {
                    sum = sum << 1;
                }
                if (sum > 8) {
                    sum = 8;
                }

            }
            // win on a discard: only the acting seat pays
            ans[currentPlayer - 1]  = sum;
            ans[right - 1] = right == GameLoop.actingSeat ? -sum
                    : 0;
            ans[front - 1] = front == GameLoop.actingSeat ? -sum
                    : 0;
            ans[left - 1] = left == GameLoop.actingSeat ? -sum
                    : 0;
        } else {
            return ans;
        }
        return ans;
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
