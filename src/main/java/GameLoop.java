/*
 * Runs a four-seat mahjong game on its own thread. Each tick either drains a queue of posted
 * messages that drive a round (discards and win, pong, kong or chow claims) or steps the canvas's
 * screen state machine, then sleeps 1000 / frameRate ms and repaints. A round is built over
 * several ticks on screen 44, then startRound gives play to the dealer. Seat 1 is the player
 * acting through MJGame, seats 2 to 4 play through HandPlanner objects, and per-seat arrays use
 * index seat - 1. Claims on a discard gather in actions and pendingGroups until resolveClaims
 * settles them.
 */
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public final class GameLoop extends Thread {
    /**
     * Set by scoreRound when a computer seat wins: 4 for a self-drawn win, 8 when that self-draw
     * follows a kong. A win on a discard leaves the previous value in place.
     */
    public static int selfDrawIcon;
    private MJGame game;
    /**
     * Indexed seat - 1 and rebuilt in startRound with one HandPlanner per seat, including the
     * player's, which also receives the player's own discards through recordDiscard.
     */
    public HandPlanner[] seats;
    /**
     * Seat (1 to 4) whose turn it is. A claim moves it to the claimer, and a discard nobody claims
     * moves it to previousSeat of the discarder.
     */
    private int currentSeat;
    /**
     * Seat taken from data[0] of the message being handled. Messages without data keep the
     * previous value, and resolveClaims reads it to find who discarded.
     */
    public static int actingSeat;
    /**
     * Most recent discard, set by message 828 and passed to the pong, kong and chow calls in
     * resolveClaims.
     */
    private MahjongTile lastTile;
    private TileList wall;
    /**
     * Count of tiles at the end of the wall held back from drawing: 8 after setup step 0, plus 2
     * for every kong message.
     */
    private int drawnCount;
    public TileList[] hands;
    /**
     * At the deal each seat's flower tiles go here instead of into its hand.
     */
    public TileList[] melds;
    /**
     * Per-seat claim code on the current discard, read by resolveClaims: 6 leads to scoreRound, 2
     * to claimPong, 1 to claimKong, 3 to claimChow, 0 means none. Cleared after every resolution.
     */
    public int[] actions;
    /**
     * Per-seat tiles that go with the claim code in actions, handed on to the claim and apply
     * calls.
     */
    private TileList[] pendingGroups;
    /**
     * Seat chosen by the latest search in resolveClaims, or the self-drawing winner from message
     * 816; 0 when no seat claimed. scoreRound treats it as the winner.
     */
    private static int turnSeat;
    private MahjongCanvas view;
    /**
     * Filled by postMessage and emptied by run; each entry is a Hashtable with an Integer under
     * "code" and an optional Object[] under "data".
     */
    private Vector messageQueue;
    private int[] seatFlags;
    /**
     * Ticks per second. Each pass of run sleeps 1000 / frameRate ms, so 10 gives 100 ms per tick.
     */
    public static int frameRate = 10;

    private int tickCounter;
    private static Random random;
    /**
     * Counts screen-1 ticks while no pause menu, prompt or skill panel is open; set back to 0 when
     * the player discards.
     */
    private int waitTicks;
    /**
     * Position 0 to 3 moved by left and right on screen 101.
     */
    private int cursor;
    /**
     * Set by main menu item 1. It makes scoreRound grade the player's score against 12000 and 0,
     * and makes screen 100 put all four scores back to 10000.
     */
    public boolean challengeMode;
    public boolean showingMenu;
    /**
     * Row 0 to 4 of the pause menu on screen 1.
     */
    public int menuIndex;
    public boolean menuConfirmed;
    public boolean skillPanelOpen;
    /**
     * Position in the chosen opponent's hand for the swap item, kept below that hand's size.
     */
    public int tileCursor;
    public boolean skillEnabled;
    /**
     * Opponent picked for the swap item, 0 to 2, which maps to hands[targetIndex + 1], that is
     * seats 2 to 4.
     */
    public int targetIndex;
    /**
     * Item 0 to 4 of the skill panel; each item has its own price on screen 1.
     */
    public int skillIndex;
    public boolean skillHintShown;
    /**
     * Set when skill item 0 is applied; cleared on the result screen and by the teardown branches.
     */
    public boolean bonusPending;
    public boolean skillMode;
    static boolean exitLogoShown = false;

    /**
     * Picks a random dealer before any round exists: Math.abs of a random int modulo 4 gives 0 to
     * 3, plus 1 gives seats 1 to 4. The static random created here later picks the loading-tip
     * index 0 to 5.
     */
    public GameLoop(MJGame game, MahjongCanvas view) {
        this.showingMenu = false;
        this.game = game;
        MJGame.dealer = Math.abs(new Random().nextInt()) % 4 + 1;
        this.view = view;
        random = new Random();
    }

    /**
     * Fills the wall with 136 tiles numbered 1 to 136 in order, then shuffles them through an
     * index array in Fisher–Yates style: each pass picks a slot among the still unshuffled front
     * part and swaps it into the last unshuffled slot. Expects wall to be the empty TileList made
     * in setup step 0.
     */
    private void buildWall() {
        int i = 0;
        do {
            MahjongTile tile = new MahjongTile(i + 1);
            wall.addElement(tile);
        } while (++i < 136);
        Random rnd = new Random();
        int[] order = new int[136];
        int pos = 0;
        do {
            order[pos] = pos;
        } while (++pos < 136);
        int shuffle = 0;
        do {
            // With shuffle = 0 the pick lies in 0..135 and is swapped into slot 135; with shuffle
            // = 134 it lies in 0..1 and goes to slot 1, and slot 0 keeps what remains.
            int swap = Math.abs(rnd.nextInt()) % (136 - shuffle);
            int tmp = order[136 - shuffle - 1];
            order[136 - shuffle - 1] = order[swap];
            order[swap] = tmp;
        } while (++shuffle < 135);
        // The shuffled list is built from the original by the permuted indexes and then replaces
        // wall.
        TileList shuffled = new TileList();
        int n = 0;
        do {
            shuffled.addElement(wall.elementAt(order[n]));
        } while (++n < 136);
        wall = shuffled;
    }

    /**
     * Sleeps on the calling thread and drops any exception, an interrupt included, so the caller
     * simply continues if woken early.
     */
    protected static void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception exception) {
        }
    }

    /**
     * Runs once the deal is done. It clears the hand-pattern flags that scoreRound reads for its
     * bonuses, makes the dealer the first to act and builds a HandPlanner per seat over its hand.
     * It then checks whether the dealer's 14 dealt tiles already win. For the player this sets the
     * heavenly-win flag and offers action 0; for a computer dealer it only marks winBySelfDraw.
     * The first turn then starts through advanceTurn.
     */
    private void startRound() {
        MahjongCanvas.roundWindTriplet = false;
        MahjongCanvas.seatWindTriplet = false;
        MahjongCanvas.dragonTriplet = false;
        MahjongCanvas.plainHand = false;
        view.discardCount = 0;
        MahjongCanvas.dragonTripletCount = 0;
        currentSeat = MJGame.dealer;
        int index = 0;
        do {
            seats[index] = new HandPlanner(this, index + 1, hands[index]);
        } while (++index < 4);
        // The player's hand goes to MJGame before the win check, because that check runs on
        // game.state.
        this.game.setHand(hands[0]);
        if (MJGame.dealer == 1) {
            // canWinWith(null) tests the hand as it stands, with no added tile; only the dealer is
            // tested since only the dealer holds 14 tiles at this point.
            if (this.game.state.canWinWith(null)) {
                MahjongCanvas.heavenlyWin = true;
                this.game.state.winBySelfDraw = true;
                this.game.offerAction(0);
            } else {
                this.game.state.winBySelfDraw = false;
                MahjongCanvas.heavenlyWin = false;
            }
        } else if (seats[MJGame.dealer - 1].canCompleteWith(null)) {
            seats[MJGame.dealer - 1].winBySelfDraw = true;
        } else {
            seats[MJGame.dealer - 1].winBySelfDraw = false;
        }
        // A computer dealer moves after a 500 ms pause instead of straight after the deal.
        if (currentSeat != 1) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException interruptedException) {
            }
        }
        advanceTurn();
    }

    /**
     * Never returns. view.visible chooses the path each pass: while it is false a round is in play
     * and every queued message is handled in order; otherwise the splash screen and the screen-44
     * setup steps run. Both paths end with a sleep of 1000 / frameRate ms, updateScreen for key
     * handling and a synchronous repaint.
     */
    public final void run() {
        while (true) {
            if (!view.visible) {
                // Messages are handled head first and removed only after their handler returns, so
                // one posted while handling is appended and handled in the same drain.
                while (messageQueue.size() > 0) {
                    Hashtable message = (Hashtable) messageQueue.firstElement();
                    int code = ((Integer) message.get("code")).intValue();
                    Object[] data = (Object[]) message.get("data");
                    if (data != null) {
                        // Any message with data is expected to carry the acting seat as an Integer
                        // in data[0]; it is stored even for codes that do not use it.
                        actingSeat = ((Integer) data[0]).intValue();
                    }

                    switch (code) {
                        // Code 508 brings no claim of its own and settles whatever claims are
                        // stored for the current discard.
                        case 508:
                            resolveClaims();
                            break;
                        // Code 816 is a win with its group in data[1]. When the declarer is the
                        // seat in turn, the win is a self-draw and is scored at once; otherwise it
                        // is a claim on the discard and goes through resolveClaims, where it
                        // outranks every other claim.
                        case 816:
                            actions[(actingSeat - 1)] = 6;
                            pendingGroups[(actingSeat - 1)] = (TileList) data[1];
                            if (currentSeat == actingSeat) {
                                turnSeat = actingSeat;
                                scoreRound();
                                break;
                            }
                            resolveClaims();
                            break;
                        // Code 818 stores a pong claim (code 2) with its tiles.
                        case 818:
                            actions[(actingSeat - 1)] = 2;
                            pendingGroups[(actingSeat - 1)] = (TileList) data[1];
                            resolveClaims();
                            break;
                        // Code 820 is a kong: data[1] gives its kind and data[2] its tiles, and
                        // every kind holds two more tiles back at the wall's end. Kind 1 claims
                        // the discard and waits for resolveClaims. Kind 2 is concealed, and any
                        // other kind adds a fourth tile to an existing pong; both of these update
                        // MJGame and the seat's planner and draw a replacement at once.
                        case 820: {
                            int kongType = ((Integer) data[1]).intValue();
                            TileList group = (TileList) data[2];
                            drawnCount += 2;
                            if (kongType == 1) {
                                actions[(actingSeat - 1)] = 1;
                                pendingGroups[(actingSeat - 1)] = group;
                                resolveClaims();
                                break;
                            }
                            if (kongType == 2) {
                                game.applyConcealedKong(actingSeat, group);
                                seats[(actingSeat - 1)].declareConcealedKong(group);
                            } else {
                                game.applyAddedKong(actingSeat, group);
                                seats[(actingSeat - 1)].extendPong((MahjongTile) group.elementAt(0));
                            }
                            // The replacement is drawn for currentSeat, the seat whose turn it is.
                            drawAndDeal();
                            break;
                        }
                        // Code 822 stores a chow claim (code 3) with its tiles.
                        case 822:
                            actions[(actingSeat - 1)] = 3;
                            pendingGroups[(actingSeat - 1)] = (TileList) data[1];
                            resolveClaims();
                            break;
                        // Code 828 is a discard in data[1]. Computer seats other than the
                        // discarder are asked for any claim. Only when none claims does the seat
                        // after the discarder get its own chow check.
                        case 828: {
                            lastTile = (MahjongTile) data[1];
                            boolean claimed = false;
                            int seat = 1;
                            // seat walks array indexes 1 to 3, seats 2 to 4; index 0, the player,
                            // is not asked here. Example: when seat 3 discards, indexes 1 and 3
                            // are asked and index 2 is skipped.
                            do {
                                if (seat + 1 != actingSeat) {
                                    actions[seat] = seats[seat].evaluateDiscard(lastTile);
                                    pendingGroups[seat] = seats[seat].getMeld();
                                    if (actions[seat] != 0) {
                                        claimed = true;
                                    }
                                }
                            } while (++seat < 4);
                            int nextSeat;
                            // previousSeat gives the next seat in turn order; when that is the
                            // player (seat 1) no check is made. Example: seat 2 discards, nextSeat
                            // is 1, so the chow check is skipped.
                            if (!claimed && (nextSeat = previousSeat(actingSeat)) != 1) {
                                actions[(nextSeat - 1)] = seats[(nextSeat - 1)].canChowWith(lastTile) ? 3 : 0;
                                pendingGroups[(nextSeat - 1)] = seats[(nextSeat - 1)].getMeld();
                            }
                            if (actingSeat == 1) {
                                seats[0].recordDiscard(lastTile);
                            }
                            // When handleDiscard returns false the claims are settled here after a
                            // pause that shrinks as view.animTimer grows, e.g. 1200 - 200 * 2 =
                            // 800 ms.
                            if (!game.handleDiscard(actingSeat, lastTile, claimed)) {
                                sleepMillis(1200 - 200 * view.animTimer);
                                resolveClaims();
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    messageQueue.removeElementAt(0);
                }
                sleepMillis(1000 / frameRate);
                updateScreen();
                view.repaint();
                view.serviceRepaints();
                continue;
            }
            // tickCounter wraps to 0 after 99999.
            tickCounter++;
            if (tickCounter > 99999) {
                tickCounter = 0;
            }
            // Screen 400: a confirm on fire or the left soft key, or key code -7, goes to the main
            // menu (screen 13), copies savedSoundOn back into MJGame.soundOn and restarts
            // MJGame.settings when that value is 1.
            if (view.screenId == 400) {
                view.repaint();
                view.serviceRepaints();
                if ((view.fireState == 1) || (view.softLeftKey == 1)) {
                    exitLogoShown = false;
                    view.lastKeyCode = 0;
                    if (MahjongCanvas.savedSoundOn == 1) {
                        MJGame.soundOn = MahjongCanvas.savedSoundOn;
                        MJGame.settings.start();
                    } else {
                        MJGame.soundOn = MahjongCanvas.savedSoundOn;
                    }
                    view.screenId = 13;
                }
                if (view.lastKeyCode == -7) {
                    exitLogoShown = false;
                    view.lastKeyCode = 0;
                    if (MahjongCanvas.savedSoundOn == 1) {
                        MJGame.soundOn = MahjongCanvas.savedSoundOn;
                        MJGame.settings.start();
                    } else {
                        MJGame.soundOn = MahjongCanvas.savedSoundOn;
                    }
                    view.screenId = 13;
                }
            } else if (view.screenId != 13 && view.screenId == 44) {
                switch (view.setupStep) {
                    case 0:
                        seats = new HandPlanner[4];
                        currentSeat = 1;
                        wall = new TileList();
                        // Kongs raise this reserve by 2 each during the round.
                        drawnCount = 8;
                        hands = new TileList[4];
                        melds = new TileList[4];
                        actions = new int[4];
                        pendingGroups = new TileList[4];
                        messageQueue = new Vector();
                        break;
                    case 1:
                        buildWall();
                        break;
                    case 2:
                        break;
                    case 3:
                        dealHands();
                }
                // setupStep goes to 0 here and to 1 just below; screen 44 is not reached again
                // until a reset sets visible true and setupStep 0.
                if (view.setupStep > 25) {
                    view.setupStep = 0;
                    view.visible = false;
                    startRound();
                    view.fanTotal = 0;
                }
                view.setupStep += 1;
            }
            sleepMillis(1000 / frameRate);
            updateScreen();
            view.repaint();
            view.serviceRepaints();
        }
    }

    /**
     * Deals from the front of the wall: the dealer gets 14 non-flower tiles and every other seat
     * 13, each flower drawn on the way going into that seat's melds, and each hand is then sorted.
     * Clears game.state.active first. Relies on the wall and per-seat arrays from setup steps 0
     * and 1.
     */
    private void dealHands() {
        game.state.active = false;
        seatFlags = new int[4];
        seatFlags[0] = 0;
        seatFlags[1] = 0;
        seatFlags[2] = 0;
        seatFlags[3] = 0;
        int i = 0;
        do {
            hands[i] = new TileList();
            melds[i] = new TileList();
            // Example: with dealer 3, i = 2 gives k = 14 and the other indexes get 13.
            int k = i + 1 == MJGame.dealer ? 14 : 13;
            int j = 0;
            MahjongTile tile;
            do {
                // Flower tiles are set aside and do not count toward the hand
                if ((tile = drawTile()).isFlower()) {
                    melds[i].addElement(tile);
                } else {
                    j++;
                    hands[i].addElement(tile);
                }
            } while (j < k);
            // Only the hand is sorted; the flowers in melds stay in draw order.
            HandState.sortTiles(hands[i]);
        } while (++i < 4);
    }

    /**
     * Removes and returns the first tile of the wall, or null once what is left is no more than
     * the reserve. Example: with drawnCount 10 and 10 tiles left, null comes back.
     */
    private MahjongTile drawTile() {
        // The last drawnCount tiles of the wall are never drawn
        if (wall.size() <= drawnCount) {
            return null;
        }
        MahjongTile tile = (MahjongTile) wall.elementAt(0);
        wall.removeElementAt(0);
        return tile;
    }

    /**
     * A computer seat plays its turn through its HandPlanner, while for seat 1 MJGame starts the
     * player's turn. Callers set currentSeat before calling.
     */
    private void advanceTurn() {
        if (currentSeat != 1) {
            seats[(currentSeat - 1)].playTurn();
            return;
        }
        game.startTurn();
    }

    /**
     * Settles a won round for turnSeat. For a computer winner it picks the win icon, reads the
     * hand score from the first entry of getWinResult, turns it into per-seat gains and scales
     * them by 500; for the player the stored winning group is used instead. endRound gets the
     * winner, whether the winner is the seat in turn, and the result. The challenge grade and
     * view.fanTotal follow. Any exception is printed and the remaining steps skipped.
     */
    private void scoreRound() {
        try {
            TileList result;
            if (turnSeat != 1) {
                // Only the first two flags can be set; lastFlag is the highest true index, so a
                // self-draw gives 1 and an icon of 1 + 3 = 4, while a discard win alone gives 0
                // and leaves selfDrawIcon as it was.
                boolean[] flags = new boolean[5];
                flags[0] = seats[(turnSeat - 1)].winByDiscard;
                flags[1] = seats[(turnSeat - 1)].winBySelfDraw;
                flags[2] = false;
                flags[3] = false;
                flags[4] = false;
                int lastFlag = -1;
                for (int i = 0; i < 5; i++) {
                    if (flags[i]) {
                        lastFlag = i;
                    }
                }
                if ((lastFlag > 0) && (lastFlag <= 4)) {
                    selfDrawIcon = lastFlag + 3;
                }
                if ((lastFlag == 1) && (seats[(turnSeat - 1)].afterKong)) {
                    selfDrawIcon = 8;
                }
                result = seats[(turnSeat - 1)].getWinResult();
                Hashtable summary = (Hashtable) result.elementAt(0);
                int handScore = ((Integer) summary.get("score")).intValue();

                // Gains come per seat from computeGains. With the no-pay item active a loss for
                // the player (index 0) is cancelled before scaling. Example: a gain of -3 becomes
                // 0 under no-pay, or -1500 without it.
                game.gains = game.computeGains(handScore);
                if ((game.gains[0] < 0) && (view.noPayActive)) {
                    game.gains[0] = 0;
                }
                for (int m = 0; m < game.gains.length; m++) {
                    game.gains[m] = game.gains[m] * 500;
                }
            } else {
                // When the player won, the group stored with the win message stands as the result.
                result = pendingGroups[(turnSeat - 1)];
            }
            game.endRound(turnSeat, turnSeat == currentSeat, result);
            // Challenge grade on the player's score after endRound: 12000 or more gives resultMode
            // 1, below 0 gives 2, anything between gives 0. Outside challenge mode it is 0.
            if (challengeMode) {
                if (game.scores[0] >= 12000) {
                    view.resultMode = 1;
                } else {
                    if (game.scores[0] < 0) {
                        view.resultMode = 2;
                    } else {
                        view.resultMode = 0;
                    }
                }
            } else {
                view.resultMode = 0;
            }
            // fanTotal is rebuilt from scratch: the name of the first record in view.resultRecords
            // picks one base value from the chain below, from 1 to 8, and a name not in the chain
            // adds nothing. The heavenly and earthly flags then add 6 each.
            view.fanTotal = 0;
            Hashtable record = (Hashtable) view.resultRecords.elementAt(0);
            String str;
            if ((str = (String) record.get("name")).equals("平胡")) {
                view.fanTotal += 1;
            } else if (str.equals("碰碰胡")) {
                view.fanTotal += 2;
            } else if (str.equals("混一色")) {
                view.fanTotal += 2;
            } else if (str.equals("杠开")) {
                view.fanTotal += 8;
            } else if (str.equals("清一色")) {
                view.fanTotal += 4;
            } else if (str.equals("混碰")) {
                view.fanTotal += 4;
            } else if (str.equals("清碰")) {
                view.fanTotal += 5;
            } else if (str.equals("混幺九")) {
                view.fanTotal += 5;
            } else if (str.equals("小三元")) {
                view.fanTotal += 5;
            } else if (str.equals("小四喜")) {
                view.fanTotal += 5;
            } else if (str.equals("字一色")) {
                view.fanTotal += 6;
            } else if (str.equals("清幺九")) {
                view.fanTotal += 6;
            } else if (str.equals("大三元")) {
                view.fanTotal += 6;
            } else if (str.equals("大四喜")) {
                view.fanTotal += 6;
            } else if (str.equals("十三幺")) {
                view.fanTotal += 6;
            }
            if (MahjongCanvas.heavenlyWin) {
                view.fanTotal += 6;
            }
            if (MahjongCanvas.earthlyWin) {
                view.fanTotal += 6;
            }
            // The remaining bonuses count only for a hand flagged plainHand: 1 for a self-drawn
            // win by MJGame.winnerSeat (read from game.state for the player and from the
            // HandPlanner otherwise), 2 for a dragon triplet, 1 each for seat and round wind
            // triplets. Example: a base of 1 with a self-draw and a dragon triplet totals 1 + 1 +
            // 2 = 4.
            if ((((MJGame.winnerSeat == 1) && (game.state.winBySelfDraw)) || ((MJGame.winnerSeat != 1) && (seats[(MJGame.winnerSeat - 1)].winBySelfDraw))) && (MahjongCanvas.plainHand)) {
                view.fanTotal += 1;
            }
            if ((MahjongCanvas.dragonTriplet) && (MahjongCanvas.plainHand)) {
                view.fanTotal += 2;
            }
            if ((MahjongCanvas.seatWindTriplet) && (MahjongCanvas.plainHand)) {
                view.fanTotal += 1;
            }
            if ((MahjongCanvas.roundWindTriplet) && (MahjongCanvas.plainHand)) {
                view.fanTotal += 1;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Tiles still drawable: wall size less the reserve. Example: 30 tiles with drawnCount 10
     * leaves 20.
     */
    final int remainingTiles() {
        return wall.size() - drawnCount;
    }

    /**
     * Settles the stored claims on lastTile by kind first, then by seat. Each search starts at the
     * seat after currentSeat and walks three seats in turn order, so currentSeat is never picked
     * and a nearer seat wins a tie. A win goes to scoreRound; a pong or chow moves the turn to the
     * claimer, who plays without drawing; a kong also draws a replacement. With no claim the seat
     * after actingSeat draws.
     */
    private void resolveClaims() {
        // Claims are resolved in order: win (6), then 2, then 1, then 3
        int winner = 0;
        // Example: currentSeat 2 gives the order 1, 4, 3, so if seats 4 and 3 both claim a win,
        // seat 4 takes it.
        int j = previousSeat(currentSeat);
        int i = 0;
        do {
            if (actions[(j - 1)] == 6) {
                winner = j;
                break;
            }
            j = previousSeat(j);
        } while (++i < 3);
        turnSeat = winner;

        int outcome;
        if (winner == 0) {
            int claimer = 0;
            j = previousSeat(currentSeat);
            i = 0;
            do {
                if (actions[(j - 1)] == 2) {
                    claimer = j;
                    break;
                }
                j = previousSeat(j);
            } while (++i < 3);
            turnSeat = claimer;

            if (claimer != 0) {
                // Each claim pauses 300 ms, then both the seat's HandPlanner and MJGame take the
                // claimed tile and group.
                sleepMillis(300L);
                seats[(turnSeat - 1)].claimPong(lastTile, pendingGroups[(turnSeat - 1)]);
                game.applyPong(turnSeat, lastTile, pendingGroups[(turnSeat - 1)]);
                // The claimer becomes the seat in turn; having taken the discard, it plays without
                // a draw.
                currentSeat = turnSeat;
                advanceTurn();
                outcome = 2;
            } else {
                j = previousSeat(currentSeat);
                i = 0;
                do {
                    if (actions[(j - 1)] == 1) {
                        claimer = j;
                        break;
                    }
                    j = previousSeat(j);
                } while (++i < 3);
                turnSeat = claimer;

                if (claimer != 0) {
                    sleepMillis(300L);
                    seats[(turnSeat - 1)].claimKong(lastTile, pendingGroups[(turnSeat - 1)]);
                    game.applyKong(turnSeat, lastTile, pendingGroups[(turnSeat - 1)]);
                    currentSeat = turnSeat;
                    // A claimed kong still needs a replacement tile, so the claimer draws before
                    // playing.
                    drawAndDeal();
                    outcome = 1;
                } else {
                    j = previousSeat(currentSeat);
                    i = 0;
                    do {
                        if (actions[(j - 1)] == 3) {
                            claimer = j;
                            break;
                        }
                        j = previousSeat(j);
                    } while (++i < 3);
                    turnSeat = claimer;

                    if (claimer != 0) {
                        sleepMillis(300L);
                        seats[(turnSeat - 1)].claimChow(lastTile, pendingGroups[(turnSeat - 1)]);
                        game.applyChow(turnSeat, lastTile, pendingGroups[(turnSeat - 1)]);
                        currentSeat = turnSeat;
                        advanceTurn();
                        outcome = 3;
                    } else {
                        outcome = 0;
                    }
                }
            }
        } else {
            sleepMillis(300L);
            scoreRound();
            outcome = 6;
        }
        // Claims are cleared before any queued message is handled, so none carries over to the
        // next discard.
        int k = 0;
        do {
            actions[k] = 0;
        } while (++k < 4);
        if (outcome != 0) {
            return;
        }
        // No claim: the seat after the discarder in actingSeat takes the turn and draws. Example:
        // actingSeat 1 gives currentSeat 4.
        currentSeat = actingSeat;
        currentSeat = previousSeat(currentSeat);
        drawAndDeal();
    }

    /**
     * Releases every HandPlanner, empties and drops the wall and drops the MJGame reference.
     * Synchronized on this object, like postMessage. Expects seats and wall to exist from setup.
     */
    public final synchronized void dispose() {
        int index = 0;
        do {
            if (seats[index] != null) {
                seats[index].release();
            }
        } while (++index < 4);
        wall.removeAllElements();
        wall = null;
        game = null;
    }

    /**
     * Queues one message for run: code goes in as an Integer and data, when given, under its own
     * key, where run expects the acting seat in data[0]. notifyAll wakes any thread waiting on
     * this object's monitor; run itself polls the queue once per tick.
     */
    public final synchronized void postMessage(int code, Object[] data) {
        Hashtable message;
        (message = new Hashtable()).put("code", new Integer(code));
        if (data != null) {
            message.put("data", data);
        }
        messageQueue.addElement(message);
        notifyAll();
    }

    /**
     * Next seat in turn order, counting down and wrapping: 4, 3, 2, 1, 4. Example: 1 gives 4, 3
     * gives 2.
     */
    private static int previousSeat(int seat) {
        if (seat == 1) {
            return 4;
        }
        return seat - 1;
    }

    /**
     * Gives currentSeat one tile from the wall, passing it to both MJGame and the seat's
     * HandPlanner; a flower is passed on too before the next draw. If the wall reaches the reserve
     * first, the round ends drawn: endRound gets seat 0, false and an empty result, and no turn
     * follows.
     */
    private void drawAndDeal() {
        boolean drawn = false;
        boolean wallEmpty = false;
        while (!drawn) {
            MahjongTile tile;
            if ((tile = drawTile()) == null) {
                wallEmpty = true;
                break;
            }
            game.drawTile(currentSeat, tile);
            seats[(currentSeat - 1)].drawTile(tile);
            // Flower tiles are replaced by another draw
            if (!tile.isFlower()) {
                drawn = true;
            }
        }
        if (wallEmpty) {
            game.endRound(0, false, new TileList());
            return;
        }
        advanceTurn();
    }

    /**
     * Reads the view's key-state fields for the current screen and switches view.screenId. Every
     * exception is dropped, so a failing branch leaves the screen as it is for the next tick, and
     * the key reset at the end is skipped as well.
     */
    private void updateScreen() {
        try {
            // Screen 300, the exit prompt: a confirm moves on to screen 111, while key code -7
            // goes back to the main menu with the saved sound setting restored.
            if (view.screenId == 300) {
                if ((view.fireState == 1) || (view.softLeftKey == 1)) {
                    exitLogoShown = false;
                    view.lastKeyCode = 0;
                    view.screenId = 111;
                }
                if (view.lastKeyCode == -7) {
                    exitLogoShown = false;
                    view.lastKeyCode = 0;
                    if (MahjongCanvas.savedSoundOn == 1) {
                        MJGame.soundOn = MahjongCanvas.savedSoundOn;
                        MJGame.settings.start();
                    } else {
                        MJGame.soundOn = MahjongCanvas.savedSoundOn;
                    }
                    view.screenId = 13;
                }
            } else if (view.screenId == 111) {
                if ((view.fireState != 1) && (view.softLeftKey != 1)) {
                    if (view.lastKeyCode == -7) {
                        view.softLeftKey = 0;
                        view.fireState = 0;
                        game.exitGame();
                        view.lastKeyCode = 0;
                    }
                } else {
                    try {
                        MJGame.instance.platformRequest("http://portal.example/go/more");
                    } catch (Exception exception) {
                    }
                    view.softLeftKey = 0;
                    view.fireState = 0;
                    view.lastKeyCode = 0;
                    game.exitGame();
                }
            } else if ((view.screenId != 10) && (view.screenId != 11)) {
                // Screen 12 goes to the main menu on any key press.
                if (view.screenId == 12) {
                    if (view.keyState == 1) {
                        view.screenId = 13;
                    }
                    view.resetKeys();
                } else if (view.screenId == 103) {
                    if ((view.fireState != 1) && (view.softLeftKey != 1)) {
                        if (view.softRightKey == 1) {
                            MahjongCanvas.releaseSplashImage();
                            MJGame.soundOn = 0;
                            MahjongCanvas.savedSoundOn = 0;
                            view.loadTarget = 13;
                            frameRate = 10;
                            MJGame.settings.stop();
                            view.tipIndex = (Math.abs(random.nextInt()) % 6);
                            view.screenId = 104;
                        }
                    } else {
                        MahjongCanvas.releaseSplashImage();
                        MJGame.soundOn = 1;
                        MahjongCanvas.savedSoundOn = 1;
                        view.loadTarget = 13;
                        view.blinkCount = 0;
                        frameRate = 10;
                        MJGame.settings.start();
                        view.tipIndex = (Math.abs(random.nextInt()) % 6);
                        view.screenId = 104;
                    }
                } else if (view.screenId == 104) {
                    if (view.loadPercent == 3) {
                        if (view.loadTarget == 44) {
                            view.loadTableImages();
                            view.loadPauseAndSkillImages();
                            if (challengeMode) {
                                view.loadBannerImage();
                            }
                        } else if (view.loadTarget == 13) {
                            frameRate = 10;
                            view.tipIndex = (Math.abs(random.nextInt()) % 6);
                            if (MJGame.soundOn == 1) {
                                MJGame.settings.start();
                            }
                            view.loadMenuImages();
                        } else if ((view.loadTarget != 101) && (view.loadTarget == 102)) {
                            view.loadEndImage();
                        }
                    }
                } else if (view.screenId == 106) {
                    if (MahjongCanvas.paintCounter > 40) {
                        view.screenId = 103;
                    }
                } else if (view.screenId != 105) {
                    // Screen 100 picks view.seatChoice, kept within 1 to 4. A confirm with a
                    // choice loads the table (target 44) from setup step 0, and in challenge mode
                    // also sets all four scores to 10000, so the 12000 goal means a 2000 gain. The
                    // right soft key drops challenge mode and returns to the main menu.
                    if (view.screenId == 100) {
                        if (view.leftState == 1) {
                            if (view.seatChoice > 1) {
                                view.seatChoice -= 1;
                            }
                        } else if (view.rightState == 1) {
                            if (view.seatChoice < 4) {
                                view.seatChoice += 1;
                            }
                        } else if ((view.fireState != 1) && (view.softLeftKey != 1)) {
                            if (view.softRightKey == 1) {
                                view.loadTarget = 13;
                                view.screenId = 104;
                                MahjongCanvas.releaseCharacterSelectImages();
                                view.mainMenuIndex = 1;
                                challengeMode = false;
                            }
                        } else {
                            System.out.println("give money");
                            MahjongCanvas.digitsImage = MahjongCanvas.loadImage("32.png");
                            if (view.seatChoice != 0) {
                                view.loadTarget = 44;
                                view.setupStep = 0;
                                MahjongCanvas.helpFromPause = false;
                                view.screenId = 104;
                                view.fireState = 0;
                                view.softLeftKey = 0;
                                MahjongCanvas.releaseCharacterSelectImages();
                            }
                            if ((challengeMode) && (view.seatChoice != 0)) {
                                game.scores[0] = 10000;
                                game.scores[1] = 10000;
                                game.scores[2] = 10000;
                                game.scores[3] = 10000;
                            }
                        }
                    } else if (view.screenId == 200) {
                        if ((view.fireState != 1) && (view.softLeftKey != 1)) {
                            if (view.softRightKey == 1) {
                                MJGame.soundOn = 0;
                                MahjongCanvas.savedSoundOn = 0;
                                MJGame.settings.stop();
                                view.screenId = 1;
                                showingMenu = true;
                            }
                        } else {
                            MJGame.soundOn = 1;
                            MahjongCanvas.savedSoundOn = 1;
                            view.screenId = 1;
                            showingMenu = true;
                        }
                    } else if (view.screenId == 101) {
                        if (((view.leftState == 1) | (view.key4State == 1)) && (cursor > 0)) {
                            cursor -= 1;
                        }
                        if (((view.rightState == 1) | (view.key2State == 1)) && (cursor < 3)) {
                            cursor += 1;
                        }
                        if ((view.fireState != 1) && (view.softLeftKey != 1) && (view.softRightKey == 1)) {
                            view.loadTarget = 13;
                            view.screenId = 104;
                            MahjongCanvas.runGc();
                            view.mainMenuIndex = 5;
                        }
                    } else if (view.screenId == 102) {
                        if ((view.fireState == 1) || (view.softLeftKey == 1)) {
                            view.mainMenuIndex = 9;
                            view.screenId = 105;
                            MahjongCanvas.releaseEndImage();
                        }
                    } else if (view.screenId == 13) {
                        if (view.leftState == 1) {
                            if (view.mainMenuIndex == 4) {
                                view.mainMenuIndex = 3;
                            }
                            view.mainMenuIndex -= 1;
                            if (view.mainMenuIndex < 0) {
                                view.mainMenuIndex = 9;
                            }
                            if (view.mainMenuIndex == 4) {
                                if (MJGame.soundOn == 1) {
                                    view.mainMenuIndex = 4;
                                } else if (MJGame.soundOn == 0) {
                                    view.mainMenuIndex = 3;
                                }
                            }
                            view.leftState = 0;
                        } else if (view.rightState == 1) {
                            if (view.mainMenuIndex == 3) {
                                view.mainMenuIndex = 4;
                            }
                            view.mainMenuIndex += 1;
                            if (view.mainMenuIndex > 9) {
                                view.mainMenuIndex = 0;
                            }
                            if (view.mainMenuIndex == 3) {
                                if (MJGame.soundOn == 1) {
                                    view.mainMenuIndex = 4;
                                } else if (MJGame.soundOn == 0) {
                                    view.mainMenuIndex = 3;
                                }
                            }
                            view.rightState = 0;
                        } else if ((view.fireState == 1) || (view.softLeftKey == 1)) {
                            // Item 0 starts a normal game: the four scores come from the saved
                            // records, with 10000 as the default handed to loadRecord, and the
                            // table loads from setup step 0.
                            if (view.mainMenuIndex == 0) {
                                view.setupStep = 0;
                                MahjongCanvas.helpFromPause = false;
                                view.mainMenuIndex = 8;
                                view.fireState = 0;
                                view.softLeftKey = 0;
                                view.loadTarget = 44;
                                game.scores[0] = Integer.parseInt(MJGame.loadRecord("score0", "10000", false));
                                game.scores[1] = Integer.parseInt(MJGame.loadRecord("score1", "10000", false));
                                game.scores[2] = Integer.parseInt(MJGame.loadRecord("score2", "10000", false));
                                game.scores[3] = Integer.parseInt(MJGame.loadRecord("score3", "10000", false));
                                view.releaseBackground();
                                view.tipIndex = (Math.abs(random.nextInt()) % 6);
                                view.screenId = 104;
                            } else if (view.mainMenuIndex == 1) {
                                challengeMode = true;
                                view.tipIndex = (Math.abs(random.nextInt()) % 6);
                                view.loadTarget = 102;
                                view.releaseSceneImages();
                                view.releaseBackground();
                                view.seatChoice = 1;
                            } else if (view.mainMenuIndex == -2) {
                                new Thread(new LinkLauncher(this)).start();
                                try {
                                    Thread.sleep(100L);
                                } catch (InterruptedException interruptedException) {
                                    interruptedException.printStackTrace();
                                }
                            } else if (view.mainMenuIndex == 2) {
                                try {
                                    MJGame.instance.platformRequest("http://portal.example/go/more");
                                } catch (Exception exception) {
                                }
                                game.exitGame();
                            } else if (view.mainMenuIndex == 3) {
                                view.mainMenuIndex = 4;
                                MJGame.soundOn = 1;
                                MJGame.settings.start();
                            } else if (view.mainMenuIndex == 4) {
                                view.mainMenuIndex = 3;
                                MJGame.soundOn = 0;
                                MJGame.settings.stop();
                            } else if (view.mainMenuIndex == 5) {
                                view.releaseSceneImages();
                            } else if (view.mainMenuIndex == -5) {
                                view.loadTarget = 101;
                                view.releaseSceneImages();
                                view.tipIndex = (Math.abs(random.nextInt()) % 6);
                            } else if (view.mainMenuIndex == 6) {
                                view.releaseSceneImages();
                                view.clearTextLines();
                                view.setTextSource(view.operationGuide);
                                view.layoutText(110, 160);
                                view.pageIndex = 0;
                                view.textCol = 0;
                                view.textRow = 0;
                            } else if (view.mainMenuIndex == 7) {
                                view.releaseSceneImages();
                                view.clearTextLines();
                                view.setTextSource(view.rulesText);
                                view.layoutText(110, 160);
                                view.pageIndex = 0;
                                view.textCol = 0;
                                view.textRow = 0;
                            } else if (view.mainMenuIndex == 8) {
                                view.releaseSceneImages();
                                view.clearTextLines();
                                view.setTextSource(view.operationGuide);
                                view.layoutText(110, 160);
                                view.pageIndex = 0;
                                view.textCol = 0;
                                view.textRow = 0;
                            } else if (view.mainMenuIndex == 9) {
                                exitLogoShown = true;
                                MahjongCanvas.savedSoundOn = MJGame.soundOn;
                                MJGame.soundOn = 0;
                                MJGame.settings.stop();
                                view.screenId = 300;
                            }
                        }
                    } else if (view.screenId == 16) {
                        if (view.softRightKey == 1) {
                            if (MahjongCanvas.helpFromPause) {
                                view.screenId = 1;
                                showingMenu = true;
                                MahjongCanvas.helpFromPause = false;
                                view.releaseOverlayImages();
                            } else {
                                view.screenId = 104;
                                showingMenu = false;
                                view.releaseOverlayImages();
                            }
                        } else if (view.upState == 1) {
                            view.scrollUp();
                        } else if (view.downState == 1) {
                            view.scrollDown();
                        }
                    } else if (view.screenId == 107) {
                        if (view.softRightKey == 1) {
                            view.screenId = 104;
                            showingMenu = false;
                            view.releaseOverlayImages();
                        }
                    } else if (view.screenId == 17) {
                        if (view.softRightKey == 1) {
                            if (MahjongCanvas.helpFromPause) {
                                view.screenId = 1;
                                showingMenu = true;
                                MahjongCanvas.helpFromPause = false;
                                view.releaseOverlayImages();
                            } else {
                                view.screenId = 104;
                                showingMenu = false;
                                view.releaseOverlayImages();
                            }
                        } else if (view.upState == 1) {
                            view.scrollUp();
                        } else if (view.downState == 1) {
                            view.scrollDown();
                        }
                    } else if (view.screenId == 18) {
                        if (view.softRightKey == 1) {
                            view.screenId = 104;
                            view.releaseOverlayImages();
                        }
                    } else if (view.screenId == 2) {
                        if ((view.fireState != 1) && (view.softLeftKey != 1)) {
                            if (view.softRightKey == 1) {
                                view.screenId = 37;
                            }
                        } else {
                            view.animPhase = 0;
                            view.animFrame = 0;
                            view.fanTotal = 0;
                            view.showMoveHint = false;
                            bonusPending = false;
                            view.noPayActive = false;
                            if ((view.resultMode == 1) && (challengeMode)) {
                                if (view.seatChoice == 1) {
                                    // Example: seatChoice 2 sets opponentBeaten[1] and saves
                                    // record "mm2" as "1".
                                    MJGame.saveRecord("mm1", "1", false);
                                    game.opponentBeaten[0] = 1;
                                } else if (view.seatChoice == 2) {
                                    game.opponentBeaten[1] = 1;
                                    MJGame.saveRecord("mm2", "1", false);
                                } else if (view.seatChoice == 3) {
                                    game.opponentBeaten[2] = 1;
                                    MJGame.saveRecord("mm3", "1", false);
                                } else if (view.seatChoice == 4) {
                                    game.opponentBeaten[3] = 1;
                                    MJGame.saveRecord("mm4", "1", false);
                                }
                                view.loadTarget = 13;
                                view.screenId = 104;
                                challengeMode = false;
                                view.visible = true;
                                view.overviewFromResult = false;
                                view.ready = false;
                                view.setupStep = 0;
                                // The teardown matches resetRound's, but goes to the loading
                                // screen instead of screen 44 and requests no garbage collection.
                                for (int i2 = 0; i2 < 4; i2++) {
                                    if (seats[i2] != null) {
                                        seats[i2].release();
                                    }
                                }
                                wall.removeAllElements();
                                wall = null;
                                hands = null;
                                melds = null;
                                actions = null;
                                pendingGroups = null;
                                messageQueue = null;
                                game.state = new RoundState();
                                for (int i3 = 0; i3 < 4; i3++) {
                                    game.gains[i3] = 0;
                                }
                                bonusPending = false;
                                view.noPayActive = false;
                            } else if ((view.resultMode == 2) && (challengeMode)) {
                                challengeMode = false;
                                view.loadTarget = 13;
                                view.screenId = 104;
                                view.visible = true;
                                view.overviewFromResult = false;
                                view.ready = false;
                                view.setupStep = 0;
                                for (int i4 = 0; i4 < 4; i4++) {
                                    if (seats[i4] != null) {
                                        seats[i4].release();
                                    }
                                }
                                wall.removeAllElements();
                                wall = null;
                                hands = null;
                                melds = null;
                                actions = null;
                                pendingGroups = null;
                                messageQueue = null;
                                game.state = new RoundState();
                                for (int i5 = 0; i5 < 4; i5++) {
                                    game.gains[i5] = 0;
                                }
                                bonusPending = false;
                                view.noPayActive = false;
                            }
                            // Whether or not view.ready is set, the next round is set up the same
                            // way; the not-ready branch also calls view.markReady, and the ready
                            // one also clears waitingInput.
                            if (view.resultMode == 0) {
                                if (view.ready) {
                                    view.bubbleIcon = -1;
                                    view.fanTotal = 0;
                                    MahjongCanvas.displayTile = null;
                                    if (!game.dealerStays) {
                                        // RoundState.nextSeat picks the next dealer; dealerChanges
                                        // counts each move.
                                        MJGame.dealer = RoundState.nextSeat(MJGame.dealer);
                                        MJGame.dealerChanges += 1;
                                    }
                                    view.overviewFromResult = false;
                                    resetRound();
                                    view.screenId = 44;
                                    view.setupStep = 0;
                                    view.ready = false;
                                    view.waitingInput = false;
                                } else {
                                    view.markReady();
                                    view.bubbleIcon = -1;
                                    MahjongCanvas.displayTile = null;
                                    if (!game.dealerStays) {
                                        MJGame.dealer = RoundState.nextSeat(MJGame.dealer);
                                        MJGame.dealerChanges += 1;
                                    }
                                    view.overviewFromResult = false;
                                    view.ready = false;
                                    resetRound();
                                    view.screenId = 44;
                                    view.setupStep = 0;
                                }
                            }
                        }
                    } else if (view.screenId == 4) {
                        if (view.key9State == 1) {
                            if (!view.overviewFromResult) {
                                view.screenId = 1;
                            } else {
                                view.screenId = 37;
                            }
                            view.key9State = 0;
                        }
                    } else if (view.screenId == 37) {
                        if ((view.fireState != 1) && (view.softLeftKey != 1)) {
                            if (view.key9State == 1) {
                                view.overviewFromResult = true;
                                view.screenId = 4;
                                view.bubbleIcon = -1;
                                view.key9State = 0;
                            }
                        } else {
                            if (view.hasWinner) {
                                if (MahjongCanvas.tileFacesImage == null) {
                                    MahjongCanvas.tileFacesImage = MahjongCanvas.loadImage("23.png");
                                }
                                view.screenId = 2;
                            } else {
                                view.bubbleIcon = -1;
                                MahjongCanvas.displayTile = null;
                                if (!game.dealerStays) {
                                    MJGame.dealer = RoundState.nextSeat(MJGame.dealer);
                                    MJGame.dealerChanges += 1;
                                }
                                view.overviewFromResult = false;
                                resetRound();
                                view.screenId = 44;
                                view.setupStep = 0;
                            }
                            view.bubbleIcon = -1;
                        }
                    } else if (view.screenId == 301) {
                        if (view.softLeftKey == 2) {
                            view.loadTarget = 13;
                            MahjongCanvas.pendingRedraw = false;
                            view.mainMenuIndex = 0;
                            showingMenu = false;
                            challengeMode = false;
                            view.visible = true;
                            view.overviewFromResult = false;
                            view.ready = false;
                            view.setupStep = 0;
                            for (int k = 0; k < 4; k++) {
                                if (seats[k] != null) {
                                    seats[k].release();
                                }
                            }
                            wall.removeAllElements();
                            wall = null;
                            hands = null;
                            melds = null;
                            actions = null;
                            pendingGroups = null;
                            messageQueue = null;
                            game.state = new RoundState();
                            for (int k = 0; k < 4; k++) {
                                game.gains[k] = 0;
                            }
                            view.screenId = 104;
                            MahjongCanvas.releaseTableImages();
                            MahjongCanvas.releaseBannerImage();
                            bonusPending = false;
                            view.noPayActive = false;
                        } else if (view.softRightKey == 2) {
                            view.screenId = 1;
                        }
                    } else if (view.screenId == 1) {
                        if ((!showingMenu) && (view.promptState == 0) && (!skillPanelOpen)) {
                            waitTicks += 1;
                        }

                        // Opening the pause menu mutes the game, keeping the setting in
                        // savedSoundOn for pause rows 0 and 4 to restore, and ends this tick's
                        // handling.
                        if (view.softLeftKey == 1) {
                            showingMenu = true;
                            view.softLeftKey = 0;
                            menuConfirmed = false;
                            MahjongCanvas.savedSoundOn = MJGame.soundOn;
                            MJGame.soundOn = 0;
                            MJGame.settings.stop();
                            return;
                        }
                        // Right soft key state 3 clears an enabled item and, when the panel is
                        // open, closes it and resets all skill fields.
                        if (view.softRightKey == 3) {
                            if (skillEnabled) {
                                skillHintShown = true;
                                tileCursor = 0;
                                skillEnabled = false;
                            }
                            if (skillPanelOpen) {
                                skillPanelOpen = false;
                                skillEnabled = false;
                                skillHintShown = false;
                                skillMode = false;
                                skillIndex = 0;
                                tileCursor = 0;
                            }
                        } else {
                            if (view.key9State == 1) {
                                view.screenId = 4;
                                view.bubbleIcon = -1;
                                view.key9State = 0;
                                return;
                            }
                            // Key 7 opens the skill panel unless the pause menu or a prompt is
                            // showing.
                            if ((view.key7State == 1) && (!showingMenu) && (!view.promptShown)) {
                                skillPanelOpen = true;
                                skillHintShown = true;
                                return;
                            }
                            // Left and right with state 3 move through items 0 to 4 only while
                            // none is enabled; with state 4 they move tileCursor through the
                            // target hand; with state 5 they pick targetIndex 0 to 2.
                            if (((view.leftState == 3) | (view.key4State == 3))) {
                                if (skillPanelOpen && !skillEnabled && skillIndex > 0) {
                                    skillIndex -= 1;
                                }
                            } else if (((view.leftState == 4) | (view.key4State == 4))) {
                                if (tileCursor > 0) {
                                    tileCursor -= 1;
                                }
                            } else if (((view.rightState == 3) | (view.key2State == 3))) {
                                if (skillPanelOpen && !skillEnabled && skillIndex < 4) {
                                    skillIndex += 1;
                                }
                            } else if (((view.rightState == 4) | (view.key2State == 4))) {
                                if (tileCursor < hands[(targetIndex + 1)].size() - 1) {
                                    tileCursor += 1;
                                }
                            } else if (((view.downState == 2) | (view.key8State == 2))) {
                                if (menuIndex < 4) {
                                    menuIndex += 1;
                                }
                            } else if (((view.upState == 2) | (view.key6State == 2))) {
                                if (menuIndex > 0) {
                                    menuIndex -= 1;
                                }
                            } else if (((view.fireState == 2) | (view.key5State == 2) | (view.softLeftKey == 2))) {
                                // Pause menu rows: 0 resumes play and restores sound, 1 opens the
                                // sound choice, 2 and 3 open the guide or the rules as help from
                                // the pause menu, 4 opens the leave prompt.
                                if (menuIndex == 0) {
                                    showingMenu = false;
                                    view.visible = false;
                                    menuConfirmed = true;
                                    MJGame.soundOn = MahjongCanvas.savedSoundOn;
                                    if (MJGame.soundOn == 1) {
                                        MJGame.settings.start();
                                    }
                                } else if (menuIndex == 1) {
                                    view.screenId = 200;
                                    showingMenu = false;
                                } else if (menuIndex == 2) {
                                    MahjongCanvas.helpFromPause = true;
                                    MahjongCanvas.pendingRedraw = false;
                                    view.clearTextLines();
                                    view.setTextSource(view.operationGuide);
                                    view.layoutText(110, 160);
                                    view.pageIndex = 0;
                                    view.textCol = 0;
                                    view.textRow = 0;
                                    view.mainMenuIndex = 6;
                                    view.screenId = 105;
                                    showingMenu = false;
                                } else if (menuIndex == 3) {
                                    MahjongCanvas.pendingRedraw = false;
                                    view.clearTextLines();
                                    view.setTextSource(view.rulesText);
                                    view.layoutText(110, 160);
                                    view.pageIndex = 0;
                                    view.textCol = 0;
                                    view.textRow = 0;
                                    view.mainMenuIndex = 7;
                                    view.screenId = 105;
                                    MahjongCanvas.helpFromPause = true;
                                    showingMenu = false;
                                } else if (menuIndex == 4) {
                                    view.screenId = 301;
                                    MJGame.soundOn = MahjongCanvas.savedSoundOn;
                                    if (MJGame.soundOn == 1) {
                                        MJGame.settings.start();
                                    }
                                }
                            } else if (((view.fireState == 4) | (view.key5State == 4))) {
                                // State 4 applies the enabled item and deducts its price: 0 sets
                                // bonusPending (1000), 1 passes tileCursor to view.chooseTile
                                // (1700), 2 deals the round again (800), 3 reveals all three
                                // opponents' hands (1500), 4 sets no-pay for this round's scoring
                                // (800). The skill fields then reset and all four scores are
                                // saved, whether or not an item was applied.
                                if (skillEnabled) {
                                    if (skillIndex == 1) {
                                        view.chooseTile(tileCursor);
                                        game.scores[0] -= 1700;
                                        view.promptShown = false;
                                    } else if (skillIndex == 0) {
                                        bonusPending = true;
                                        game.scores[0] -= 1000;
                                        view.promptShown = false;
                                    } else if (skillIndex == 2) {
                                        view.screenId = 44;
                                        view.setupStep = 0;
                                        view.ready = false;
                                        view.bubbleIcon = -1;
                                        MahjongCanvas.displayTile = null;
                                        view.overviewFromResult = false;
                                        resetRound();
                                        game.scores[0] -= 800;
                                        view.promptShown = false;
                                    } else if (skillIndex == 3) {
                                        view.revealRightHand = true;
                                        view.revealLeftHand = true;
                                        view.revealTopHand = true;
                                        game.scores[0] -= 1500;
                                        view.promptShown = false;
                                    } else if (skillIndex == 4) {
                                        view.noPayActive = true;
                                        game.scores[0] -= 800;
                                        view.promptShown = false;
                                    }
                                }
                                skillHintShown = false;
                                skillEnabled = false;
                                skillPanelOpen = false;
                                skillIndex = 0;
                                tileCursor = 0;
                                MJGame.saveRecord("score0", "" + game.scores[0], false);
                                MJGame.saveRecord("score1", "" + game.scores[1], false);
                                MJGame.saveRecord("score2", "" + game.scores[2], false);
                                MJGame.saveRecord("score3", "" + game.scores[3], false);
                            } else if (((view.fireState == 5) | (view.key5State == 5))) {
                                skillEnabled = true;
                                skillMode = false;
                            } else if (((view.leftState == 5) | (view.key4State == 5))) {
                                if (targetIndex > 0) {
                                    targetIndex -= 1;
                                }
                            } else if (((view.rightState == 5) | (view.key2State == 5))) {
                                if (targetIndex < 2) {
                                    targetIndex += 1;
                                }
                            } else if (((view.fireState == 3) | (view.key5State == 3) | (view.softLeftKey == 3))) {
                                // Each item has its own price, paid from the player's score
                                if ((((skillIndex == 0) && (game.scores[0] > 1000)) | ((skillIndex == 1) && (game.scores[0] > 1700)) | ((skillIndex == 2) && (game.scores[0] > 800)) | ((skillIndex == 3) && (game.scores[0] > 1500)) | ((skillIndex == 4) && (game.scores[0] > 800)))) {
                                    if (!skillEnabled) {
                                        if (skillIndex != 1) {
                                            skillEnabled = true;
                                        } else {
                                            skillMode = true;
                                        }
                                        skillHintShown = false;
                                    }
                                } else {
                                    view.notEnoughScore = true;
                                }
                            }
                        }

                        // promptState 0 moves the raised discard cursor with the direction keys
                        // and discards the raised tile on fire; with no tile raised the rest of
                        // the tick is skipped.
                        if (view.promptState == 0) {
                            view.bubbleIcon = -1;
                            if (view.leftState == 1) {
                                moveTileCursor(4);
                            } else if (view.rightState == 1) {
                                moveTileCursor(6);
                            } else if (view.upState == 1) {
                                moveTileCursor(2);
                            } else if (view.downState == 1) {
                                moveTileCursor(8);
                            } else if (view.fireState == 1) {
                                if (view.cursorTile == null) {
                                    return;
                                }
                                view.awaitingDiscard = false;
                                view.needsRefresh = false;
                                game.sendDiscard(view.cursorTile);
                                view.cursorTile = null;
                                view.fireState = 0;
                                waitTicks = 0;
                                view.promptShown = false;
                            }
                        } else if (view.promptState == 1) {
                            if (view.leftState == 1) {
                                scrollSelection(-1);
                            } else if (view.rightState == 1) {
                                scrollSelection(1);
                            } else if (view.fireState == 1) {
                                view.resetRequests();
                                int choice = view.promptCursor;
                                view.promptCursor = 0;

                                switch (choice) {
                                    case 0:
                                        game.declareWin();
                                        break;
                                    case 1:
                                        // A single kong candidate is sent at once as kong 1;
                                        // several move to promptState 3, starting from candidate
                                        // 0.
                                        if (view.candidateTiles.size() == 1) {
                                            view.candidateTiles.removeAllElements();
                                            game.sendKong(1);
                                            if (view.cursorTile != null) {
                                                view.cursorTile.raised = false;
                                                view.cursorTile = null;
                                            }
                                            MahjongCanvas.displayTile = null;
                                            break;
                                        }
                                        view.promptState = 3;
                                        moveSlot(0);
                                        break;
                                    case 2:
                                        game.sendPong();
                                        MahjongCanvas.displayTile = null;
                                        break;
                                    case 3:
                                        // A single chow option is sent at once. Otherwise
                                        // promptState 2 starts on option 0, or on option 1 when 0
                                        // is absent, and raises its second and third tiles to show
                                        // it.
                                        if (view.chowOptionCount == 1) {
                                            game.sendChow(view.chowOptions[view.lastChowOption]);
                                            MahjongCanvas.displayTile = null;
                                            break;
                                        }
                                        view.promptState = 2;
                                        if (view.chowOptions[0] != null) {
                                            view.promptCursor = 0;
                                        } else {
                                            view.promptCursor = 1;
                                        }
                                        view.chowOptions[view.promptCursor][1].raised = true;
                                        view.chowOptions[view.promptCursor][2].raised = true;
                                        break;
                                    case 4:
                                        view.promptState = 0;
                                        game.sendPass();
                                        break;
                                    default:
                                        break;
                                }
                                view.fireState = 0;
                                view.showMoveHint = false;
                                view.promptShown = false;
                            }
                        } else if (view.promptState == 2) {
                            if (view.leftState == 1) {
                                moveTargetPair(-1);
                            } else if (view.rightState == 1) {
                                moveTargetPair(1);
                            } else if (view.fireState == 1) {
                                view.promptState = 0;
                                view.lastChowOption = 0;
                                game.sendChow(view.chowOptions[view.promptCursor]);
                                MahjongCanvas.displayTile = null;
                                view.promptCursor = 0;
                                view.fireState = 0;
                                view.showMoveHint = false;
                                view.promptShown = false;
                            }
                        } else if (view.promptState == 3) {
                            if (view.leftState == 1) {
                                moveSlot(-1);
                            } else if (view.rightState == 1) {
                                moveSlot(1);
                            } else if (view.fireState == 1) {
                                view.promptState = 0;
                                view.candidateTiles.removeAllElements();
                                game.sendKong(view.promptCursor + 1);
                                MahjongCanvas.displayTile = null;
                                view.promptCursor = 0;
                                view.fireState = 0;
                                view.showMoveHint = false;
                                view.promptShown = false;
                            }
                        }
                    }
                }
            } else if (view.keyState == 1) {
                view.resetKeys();
            }
            if (view.keyDown) {
                view.resetKeys();
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Moves view.promptCursor by delta over 0 to 4, wrapping, and stops only on an entry that is
     * true in view.actionOffered, so at least one action must be offered. Example: at 4 with delta
     * 1 and only 0 and 2 offered, the cursor lands on 0.
     */
    private void scrollSelection(int delta) {
        do {
            view.promptCursor += delta;
            if (view.promptCursor >= 5) {
                view.promptCursor = 0;
            }
            if (view.promptCursor < 0) {
                view.promptCursor = 4;
            }
        } while (!view.actionOffered[view.promptCursor]);
    }

    /**
     * Moves the raised tile in the player's hand by keypad direction: 4 steps back, 6 forward, 8
     * down a row and 2 up. i3 counts tiles already in melds, 3 per group in
     * RoundState.meldGroups[0]. Below 7 the hand is walked as two rows that shorten as i3 grows;
     * from 7 on, left and right wrap over the whole hand and up and down do nothing.
     */
    private void moveTileCursor(int dir) {
        int i3 = RoundState.meldGroups[0].size() * 3;
        Vector handTiles = game.state.hand;
        int k = handTiles.size();
        int i = handTiles.indexOf(view.cursorTile);
        if (i3 < 7) {
            // Example with no melds (i3 = 0) and 14 tiles: left from 0 goes to 6, right from 5
            // goes to 6, down from 3 goes to 9.
            if (i3 + i < 6) {
                if (dir == 4) {
                    i = i == 0 ? 6 - i3 : i - 1;
                } else if (dir == 6) {
                    i = i == 6 - i3 ? 0 : i + 1;
                } else if (dir == 8 && i + 6 < k) {
                    i = i + 6;
                }
            } else if (i3 + i >= 6) {
                // Second row, example with i3 = 0: left from 6 goes to 13 and from 7 back to 6;
                // right from 12 goes to 13 and from 13 to 6; up from 10 gives 2, and from an index
                // below 8 it gives 0.
                if (dir == 4) {
                    if (i3 + i == 6) {
                        i = 13 - i3;
                    } else {
                        if (i3 + i == 7) {
                            i = 6 - i3;
                        } else {
                            i = i == 7 - i3 ? k - 1 : i - 1;
                        }
                    }
                } else if (dir == 6) {
                    if (i3 + i == 12) {
                        i = 13 - i3;
                    } else {
                        if (i3 + i == 13) {
                            i = 6 - i3;
                        } else {
                            i = i == k - 1 ? 7 - i3 : i + 1;
                        }
                    }
                } else if (dir == 2) {
                    if (i - 8 >= 0) {
                        i = i - 8;
                    } else if ((i3 < 8) && (i - 8 < 0)) {
                        i = 0;
                    }
                }
            }
        } else if (i3 >= 7) {
            // Example with three melds (i3 = 9) and 5 tiles: right from 4 wraps to 0, left from 0
            // wraps to 4.
            if (dir == 4) {
                i = i == 0 ? k - 1 : i - 1;
            } else if (dir == 6) {
                i = i == k - 1 ? 0 : i + 1;
            }
        }
        // The previous cursor tile is lowered and the new one raised; this expects view.cursorTile
        // to be set and found in the hand.
        view.cursorTile.raised = false;
        view.cursorTile = ((MahjongTile) handTiles.elementAt(i));
        view.cursorTile.raised = true;
    }

    /**
     * Swaps the player's raised tile with the tile at position target in the opponent hand
     * hands[targetIndex + 1]. source takes the raised tile's place in both player lists,
     * game.state.hand and hands[0], the raised tile goes to the opponent, and source becomes the
     * raised cursor tile. Both player lists are then sorted, and if the hand now wins with no
     * added tile, a self-draw win is offered as action 0.
     */
    public final void replaceTile(MahjongTile source, int target) {
        game.state.hand.setElementAt(source, game.state.hand.indexOf(view.cursorTile));
        hands[0].setElementAt(source, hands[0].indexOf(view.cursorTile));
        hands[(targetIndex + 1)].setElementAt(view.cursorTile, target);
        view.cursorTile = source;
        view.cursorTile.raised = true;
        HandState.sortTiles(game.state.hand);
        HandState.sortTiles(hands[0]);
        if (game.state.canWinWith(null)) {
            game.state.winBySelfDraw = true;
            game.offerAction(0);
        }
    }

    /**
     * Steps view.promptCursor over view.candidateTiles with wrap-around; a delta of 0 only pulls
     * an out-of-range cursor back in. Example: with 2 candidates, 1 + 1 wraps to 0 and 0 - 1 to 1.
     */
    private void moveSlot(int delta) {
        view.promptCursor += delta;
        if (view.promptCursor >= view.candidateTiles.size()) {
            view.promptCursor = 0;
        }
        if (view.promptCursor < 0) {
            view.promptCursor = (view.candidateTiles.size() - 1);
        }
    }

    /**
     * Moves the chow choice among slots 0 to 2 of view.chowOptions, skipping a slot that is null,
     * and moves the raised pair of tiles with it. Example: from slot 0, left with slot 2 null
     * lands on 1, and right with slot 1 null lands on 2.
     */
    private void moveTargetPair(int dir) {
        view.chowOptions[view.promptCursor][1].raised = false;
        view.chowOptions[view.promptCursor][2].raised = false;
        if (dir == -1) {
            if (view.promptCursor == 0) {
                if (view.chowOptions[2] != null) {
                    view.promptCursor = 2;
                } else {
                    view.promptCursor = 1;
                }
            } else if (view.promptCursor == 1) {
                if (view.chowOptions[0] != null) {
                    view.promptCursor = 0;
                } else {
                    view.promptCursor = 2;
                }
            } else if (view.promptCursor == 2) {
                if (view.chowOptions[1] == null) {
                    view.promptCursor = 0;
                } else {
                    view.promptCursor = 1;
                }
            }
        } else if (dir == 1) {
            if (view.promptCursor == 0) {
                if (view.chowOptions[1] == null) {
                    view.promptCursor = 2;
                } else {
                    view.promptCursor = 1;
                }
            } else if (view.promptCursor == 1) {
                if (view.chowOptions[2] != null) {
                    view.promptCursor = 2;
                } else {
                    view.promptCursor = 0;
                }
            } else if (view.promptCursor == 2) {
                if (view.chowOptions[0] != null) {
                    view.promptCursor = 0;
                } else {
                    view.promptCursor = 1;
                }
            }
        }
        view.chowOptions[view.promptCursor][1].raised = true;
        view.chowOptions[view.promptCursor][2].raised = true;
    }

    /**
     * Releases every HandPlanner and drops all per-round state, gives MJGame a fresh RoundState,
     * zeroes the gains and sends run back to screen 44 with visible set, so the round is rebuilt
     * from setupStep, which callers set to 0. System.gc then requests collection of the freed
     * objects.
     */
    private void resetRound() {
        int index = 0;
        do {
            if (seats[index] != null) {
                seats[index].release();
            }
        } while (++index < 4);
        wall.removeAllElements();
        wall = null;
        hands = null;
        melds = null;
        actions = null;
        pendingGroups = null;
        messageQueue = null;
        game.state = new RoundState();
        index = 0;
        do {
            game.gains[index] = 0;
        } while (++index < 4);
        view.visible = true;
        view.screenId = 44;
        System.gc();
    }

    /**
     * Returns the MJGame held by loop, which is null after dispose.
     */
    static MJGame getGame(GameLoop loop) {
        return loop.game;
    }
}
