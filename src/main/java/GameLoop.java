import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public final class GameLoop extends Thread {
    public static int score;
    private MJGame game;
    public HandPlanner[] seats;
    private int dealer;
    public static int actingSeat;
    private MahjongTile lastTile;
    private TileList wall;
    private int drawnCount;
    public TileList[] hands;
    public TileList[] melds;
    public int[] actions;
    private TileList[] pendingGroups;
    private static int turnSeat;
    private MahjongCanvas gameState;
    private Vector messageQueue;
    private int[] seatFlags;
    public static int frameRate = 10;

    private int tickCounter;
    private static Random random;
    private int waitTicks;
    private int cursor;
    public boolean playerMode;
    public boolean showingMenu;
    public int selection;
    public boolean rulesOpen;
    public boolean claimPending;
    public int tileCursor;
    public boolean confirmPending;
    public int groupCursor;
    public int actionCursor;
    public boolean armed;
    public boolean bonusPending;
    public boolean confirmed;
    static boolean fromSavedGame = false;

    public GameLoop(MJGame game, MahjongCanvas gameState) {
        this.showingMenu = false;
        this.game = game;
        MJGame.dealer = Math.abs(new Random().nextInt()) % 4 + 1;
        this.gameState = gameState;
        random = new Random();
    }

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
            int swap = Math.abs(rnd.nextInt()) % (136 - shuffle);
            int tmp = order[136 - shuffle - 1];
            order[136 - shuffle - 1] = order[swap];
            order[swap] = tmp;
        } while (++shuffle < 135);
        TileList shuffled = new TileList();
        int n = 0;
        do {
            shuffled.addElement(wall.elementAt(order[n]));
        } while (++n < 136);
        wall = shuffled;
    }

    protected static void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception exception) {
        }
    }

    private void startRound() {
        MahjongCanvas.canWin = false;
        MahjongCanvas.canChow = false;
        MahjongCanvas.canKong = false;
        MahjongCanvas.canAction = false;
        gameState.roundCount = 0;
        MahjongCanvas.extraFlag = 0;
        dealer = MJGame.dealer;
        int index = 0;
        do {
            seats[index] = new HandPlanner(this, index + 1, hands[index]);
        } while (++index < 4);
        this.game.selectGroup(hands[0]);
        if (MJGame.dealer == 1) {
            if (this.game.state.canWinWith(null)) {
                MahjongCanvas.roundEnded = true;
                this.game.state.winBySelfDraw = true;
                this.game.refreshView(0);
            } else {
                this.game.state.winBySelfDraw = false;
                MahjongCanvas.roundEnded = false;
            }
        } else if (seats[MJGame.dealer - 1].canCompleteWith(null)) {
            seats[MJGame.dealer - 1].finished = true;
        } else {
            seats[MJGame.dealer - 1].finished = false;
        }
        if (dealer != 1) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException interruptedException) {
            }
        }
        advanceTurn();
    }

    public final void run() {
        while (true) {
            if (!gameState.visible) {
                while (messageQueue.size() > 0) {
                    Hashtable message = (Hashtable) messageQueue.firstElement();
                    int code = ((Integer) message.get("code")).intValue();
                    Object[] data = (Object[]) message.get("data");
                    if (data != null) {
                        actingSeat = ((Integer) data[0]).intValue();
                    }

                    switch (code) {
                        case 508:
                            resolveClaims();
                            break;
                        case 816:
                            actions[(actingSeat - 1)] = 6;
                            pendingGroups[(actingSeat - 1)] = (TileList) data[1];
                            if (dealer == actingSeat) {
                                turnSeat = actingSeat;
                                scoreRound();
                                break;
                            }
                            resolveClaims();
                            break;
                        case 818:
                            actions[(actingSeat - 1)] = 2;
                            pendingGroups[(actingSeat - 1)] = (TileList) data[1];
                            resolveClaims();
                            break;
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
                                game.applyGroups(actingSeat, group);
                                seats[(actingSeat - 1)].groupRemoved(group);
                            } else {
                                game.applyGroupsTo(actingSeat, group);
                                seats[(actingSeat - 1)].extendMeld((MahjongTile) group.elementAt(0));
                            }
                            drawAndDeal();
                            break;
                        }
                        case 822:
                            actions[(actingSeat - 1)] = 3;
                            pendingGroups[(actingSeat - 1)] = (TileList) data[1];
                            resolveClaims();
                            break;
                        case 828: {
                            lastTile = (MahjongTile) data[1];
                            boolean claimed = false;
                            int seat = 1;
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
                            if (!claimed && (nextSeat = previousSeat(actingSeat)) != 1) {
                                actions[(nextSeat - 1)] = seats[(nextSeat - 1)].canMeldWith(lastTile) ? 3 : 0;
                                pendingGroups[(nextSeat - 1)] = seats[(nextSeat - 1)].getMeld();
                            }
                            if (actingSeat == 1) {
                                seats[0].recordDiscard(lastTile);
                            }
                            if (!game.handleAction(actingSeat, lastTile, claimed)) {
                                sleepMillis(1200 - 200 * gameState.animTimer);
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
                gameState.repaint();
                gameState.serviceRepaints();
                continue;
            }
            tickCounter++;
            if (tickCounter > 99999) {
                tickCounter = 0;
            }
            if (gameState.screenId == 400) {
                gameState.repaint();
                gameState.serviceRepaints();
                if ((gameState.fireState == 1) || (gameState.softLeftKey == 1)) {
                    fromSavedGame = false;
                    gameState.lastKeyCode = 0;
                    if (MahjongCanvas.savedGameState == 1) {
                        MJGame.startPlayer = MahjongCanvas.savedGameState;
                        MJGame.settings.start();
                    } else {
                        MJGame.startPlayer = MahjongCanvas.savedGameState;
                    }
                    gameState.screenId = 13;
                }
                if (gameState.lastKeyCode == -7) {
                    fromSavedGame = false;
                    gameState.lastKeyCode = 0;
                    if (MahjongCanvas.savedGameState == 1) {
                        MJGame.startPlayer = MahjongCanvas.savedGameState;
                        MJGame.settings.start();
                    } else {
                        MJGame.startPlayer = MahjongCanvas.savedGameState;
                    }
                    gameState.screenId = 13;
                }
            } else if (gameState.screenId != 13 && gameState.screenId == 44) {
                switch (gameState.tutorialStep) {
                    case 0:
                        seats = new HandPlanner[4];
                        dealer = 1;
                        wall = new TileList();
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
                if (gameState.tutorialStep > 25) {
                    gameState.tutorialStep = 0;
                    gameState.visible = false;
                    startRound();
                    gameState.currentScore = 0;
                }
                gameState.tutorialStep += 1;
            }
            sleepMillis(1000 / frameRate);
            updateScreen();
            gameState.repaint();
            gameState.serviceRepaints();
        }
    }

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
            HandState.sortTiles(hands[i]);
        } while (++i < 4);
    }

    private MahjongTile drawTile() {
        // The last drawnCount tiles of the wall are never drawn
        if (wall.size() <= drawnCount) {
            return null;
        }
        MahjongTile tile = (MahjongTile) wall.elementAt(0);
        wall.removeElementAt(0);
        return tile;
    }

    private void advanceTurn() {
        if (dealer != 1) {
            seats[(dealer - 1)].playTurn();
            return;
        }
        game.endTurn();
    }

    private void scoreRound() {
        try {
            TileList result;
            if (turnSeat != 1) {
                boolean[] flags;
                flags = new boolean[5];
                flags[0] = seats[(turnSeat - 1)].turnEnded;
                flags[1] = seats[(turnSeat - 1)].finished;
                flags[2] = false;
                flags[3] = false;
                flags[4] = false;
                int j = -1;
                for (int i = 0; i < 5; i++) {
                    if (flags[i]) {
                        j = i;
                    }
                }
                if ((j > 0) && (j <= 4)) {
                    score = j + 3;
                }
                if ((j == 1) && (seats[(turnSeat - 1)].bonusWin)) {
                    score = 8;
                }
                result = seats[(turnSeat - 1)].getHint(actingSeat);
                Hashtable summary = (Hashtable) result.elementAt(0);
                int k = ((Integer) summary.get("score")).intValue();

                game.gains = game.computeGains(k);
                if ((game.gains[0] < 0) && (gameState.frozen)) {
                    game.gains[0] = 0;
                }
                for (int m = 0; m < game.gains.length; m++) {
                    game.gains[m] = game.gains[m] * 500;
                }
            } else {
                result = pendingGroups[(turnSeat - 1)];
            }
            game.finishTurn(turnSeat, turnSeat == dealer, result);
            if (playerMode) {
                if (game.scores[0] >= 12000) {
                    gameState.resultMode = 1;
                } else {
                    if (game.scores[0] < 0) {
                        gameState.resultMode = 2;
                    } else {
                        gameState.resultMode = 0;
                    }
                }
            } else {
                gameState.resultMode = 0;
            }
            gameState.currentScore = 0;
            Hashtable record = (Hashtable) gameState.resultRecords.elementAt(0);
            String str;
            if ((str = (String) record.get("name")).equals("平胡")) {
                gameState.currentScore += 1;
            } else if (str.equals("碰碰胡")) {
                gameState.currentScore += 2;
            } else if (str.equals("混一色")) {
                gameState.currentScore += 2;
            } else if (str.equals("杠开")) {
                gameState.currentScore += 8;
            } else if (str.equals("清一色")) {
                gameState.currentScore += 4;
            } else if (str.equals("混碰")) {
                gameState.currentScore += 4;
            } else if (str.equals("清碰")) {
                gameState.currentScore += 5;
            } else if (str.equals("混幺九")) {
                gameState.currentScore += 5;
            } else if (str.equals("小三元")) {
                gameState.currentScore += 5;
            } else if (str.equals("小四喜")) {
                gameState.currentScore += 5;
            } else if (str.equals("字一色")) {
                gameState.currentScore += 6;
            } else if (str.equals("清幺九")) {
                gameState.currentScore += 6;
            } else if (str.equals("大三元")) {
                gameState.currentScore += 6;
            } else if (str.equals("大四喜")) {
                gameState.currentScore += 6;
            } else if (str.equals("十三幺")) {
                gameState.currentScore += 6;
            }
            if (MahjongCanvas.roundEnded) {
                gameState.currentScore += 6;
            }
            if (MahjongCanvas.earlyWin) {
                gameState.currentScore += 6;
            }
            if ((((MJGame.currentPlayer == 1) && (game.state.winBySelfDraw)) || ((MJGame.currentPlayer != 1) && (seats[(MJGame.currentPlayer - 1)].finished))) && (MahjongCanvas.canAction)) {
                gameState.currentScore += 1;
            }
            if ((MahjongCanvas.canKong) && (MahjongCanvas.canAction)) {
                gameState.currentScore += 2;
            }
            if ((MahjongCanvas.canChow) && (MahjongCanvas.canAction)) {
                gameState.currentScore += 1;
            }
            if ((MahjongCanvas.canWin) && (MahjongCanvas.canAction)) {
                gameState.currentScore += 1;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    final int remainingTiles() {
        return wall.size() - drawnCount;
    }

    private void resolveClaims() {
        // Claims are resolved in order: win (6), then 2, then 1, then 3
        int winner = 0;
        int j = previousSeat(dealer);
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
            j = previousSeat(dealer);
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
                sleepMillis(300L);
                seats[(turnSeat - 1)].cardAdded(lastTile, pendingGroups[(turnSeat - 1)]);
                game.applyDiscard(turnSeat, lastTile, pendingGroups[(turnSeat - 1)]);
                dealer = turnSeat;
                advanceTurn();
                outcome = 2;
            } else {
                j = previousSeat(dealer);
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
                    seats[(turnSeat - 1)].cardRemoved(lastTile, pendingGroups[(turnSeat - 1)]);
                    game.applyMeld(turnSeat, lastTile, pendingGroups[(turnSeat - 1)]);
                    dealer = turnSeat;
                    drawAndDeal();
                    outcome = 1;
                } else {
                    j = previousSeat(dealer);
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
                        seats[(turnSeat - 1)].cardChanged(lastTile, pendingGroups[(turnSeat - 1)]);
                        game.applyClaim(turnSeat, lastTile, pendingGroups[(turnSeat - 1)]);
                        dealer = turnSeat;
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
        int k = 0;
        do {
            actions[k] = 0;
        } while (++k < 4);
        if (outcome != 0) {
            return;
        }
        dealer = actingSeat;
        dealer = previousSeat(dealer);
        drawAndDeal();
    }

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

    public final synchronized void postMessage(int code, Object[] data) {
        Hashtable message;
        (message = new Hashtable()).put("code", new Integer(code));
        if (data != null) {
            message.put("data", data);
        }
        messageQueue.addElement(message);
        notifyAll();
    }

    private static int previousSeat(int seat) {
        if (seat == 1) {
            return 4;
        }
        return seat - 1;
    }

    private void drawAndDeal() {
        boolean drawn = false;
        boolean wallEmpty = false;
        while (!drawn) {
            MahjongTile tile;
            if ((tile = drawTile()) == null) {
                wallEmpty = true;
                break;
            }
            game.playCard(dealer, tile);
            seats[(dealer - 1)].discard(tile);
            // Flower tiles are replaced by another draw
            if (!tile.isFlower()) {
                drawn = true;
            }
        }
        if (wallEmpty) {
            game.finishTurn(0, false, new TileList());
            return;
        }
        advanceTurn();
    }

    private void updateScreen() {
        try {
            if (gameState.screenId == 300) {
                if ((gameState.fireState == 1) || (gameState.softLeftKey == 1)) {
                    fromSavedGame = false;
                    gameState.lastKeyCode = 0;
                    gameState.screenId = 111;
                }
                if (gameState.lastKeyCode == -7) {
                    fromSavedGame = false;
                    gameState.lastKeyCode = 0;
                    if (MahjongCanvas.savedGameState == 1) {
                        MJGame.startPlayer = MahjongCanvas.savedGameState;
                        MJGame.settings.start();
                    } else {
                        MJGame.startPlayer = MahjongCanvas.savedGameState;
                    }
                    gameState.screenId = 13;
                }
            } else if (gameState.screenId == 111) {
                if ((gameState.fireState != 1) && (gameState.softLeftKey != 1)) {
                    if (gameState.lastKeyCode == -7) {
                        gameState.softLeftKey = 0;
                        gameState.fireState = 0;
                        game.exitGame();
                        gameState.lastKeyCode = 0;
                    }
                } else {
                    try {
                        MJGame.instance.platformRequest("http://portal.example/go/more");
                    } catch (Exception exception) {
                    }
                    gameState.softLeftKey = 0;
                    gameState.fireState = 0;
                    gameState.lastKeyCode = 0;
                    game.exitGame();
                }
            } else if ((gameState.screenId != 10) && (gameState.screenId != 11)) {
                if (gameState.screenId == 12) {
                    if (gameState.keyState == 1) {
                        gameState.screenId = 13;
                    }
                    gameState.resetKeys();
                } else if (gameState.screenId == 103) {
                    if ((gameState.fireState != 1) && (gameState.softLeftKey != 1)) {
                        if (gameState.softRightKey == 1) {
                            MahjongCanvas.releaseSplashImage();
                            MJGame.startPlayer = 0;
                            MahjongCanvas.savedGameState = 0;
                            gameState.loadingStep = 13;
                            frameRate = 10;
                            MJGame.settings.stop();
                            gameState.tipIndex = (Math.abs(random.nextInt()) % 6);
                            gameState.screenId = 104;
                        }
                    } else {
                        MahjongCanvas.releaseSplashImage();
                        MJGame.startPlayer = 1;
                        MahjongCanvas.savedGameState = 1;
                        gameState.loadingStep = 13;
                        gameState.blinkCount = 0;
                        frameRate = 10;
                        MJGame.settings.start();
                        gameState.tipIndex = (Math.abs(random.nextInt()) % 6);
                        gameState.screenId = 104;
                    }
                } else if (gameState.screenId == 104) {
                    if (gameState.loadPercent == 3) {
                        if (gameState.loadingStep == 44) {
                            gameState.loadImagesA();
                            gameState.loadImagesB();
                            if (playerMode) {
                                gameState.loadResultImage();
                            }
                        } else if (gameState.loadingStep == 13) {
                            frameRate = 10;
                            gameState.tipIndex = (Math.abs(random.nextInt()) % 6);
                            if (MJGame.startPlayer == 1) {
                                MJGame.settings.start();
                            }
                            gameState.loadMenuImages();
                        } else if ((gameState.loadingStep != 101) && (gameState.loadingStep == 102)) {
                            gameState.loadEndImage();
                        }
                    }
                } else if (gameState.screenId == 106) {
                    if (MahjongCanvas.paintCounter > 40) {
                        gameState.screenId = 103;
                    }
                } else if (gameState.screenId != 105) {
                    if (gameState.screenId == 100) {
                        if (gameState.upState == 1) {
                            if (gameState.seatChoice > 1) {
                                gameState.seatChoice -= 1;
                            }
                        } else if (gameState.rightState == 1) {
                            if (gameState.seatChoice < 4) {
                                gameState.seatChoice += 1;
                            }
                        } else if ((gameState.fireState != 1) && (gameState.softLeftKey != 1)) {
                            if (gameState.softRightKey == 1) {
                                gameState.loadingStep = 13;
                                gameState.screenId = 104;
                                MahjongCanvas.releaseTileImages();
                                gameState.nextAction = 1;
                                playerMode = false;
                            }
                        } else {
                            System.out.println("give money");
                            MahjongCanvas.digitsImage = MahjongCanvas.loadImage("32.png");
                            if (gameState.seatChoice != 0) {
                                gameState.loadingStep = 44;
                                gameState.tutorialStep = 0;
                                MahjongCanvas.showingExit = false;
                                gameState.screenId = 104;
                                gameState.fireState = 0;
                                gameState.softLeftKey = 0;
                                MahjongCanvas.releaseTileImages();
                            }
                            if ((playerMode) && (gameState.seatChoice != 0)) {
                                game.scores[0] = 10000;
                                game.scores[1] = 10000;
                                game.scores[2] = 10000;
                                game.scores[3] = 10000;
                            }
                        }
                    } else if (gameState.screenId == 200) {
                        if ((gameState.fireState != 1) && (gameState.softLeftKey != 1)) {
                            if (gameState.softRightKey == 1) {
                                MJGame.startPlayer = 0;
                                MahjongCanvas.savedGameState = 0;
                                MJGame.settings.stop();
                                gameState.screenId = 1;
                                showingMenu = true;
                            }
                        } else {
                            MJGame.startPlayer = 1;
                            MahjongCanvas.savedGameState = 1;
                            gameState.screenId = 1;
                            showingMenu = true;
                        }
                    } else if (gameState.screenId == 101) {
                        if (((gameState.upState == 1) | (gameState.key4State == 1)) && (cursor > 0)) {
                            cursor -= 1;
                        }
                        if (((gameState.rightState == 1) | (gameState.key2State == 1)) && (cursor < 3)) {
                            cursor += 1;
                        }
                        if ((gameState.fireState != 1) && (gameState.softLeftKey != 1) && (gameState.softRightKey == 1)) {
                            gameState.loadingStep = 13;
                            gameState.screenId = 104;
                            MahjongCanvas.runGc();
                            gameState.nextAction = 5;
                        }
                    } else if (gameState.screenId == 102) {
                        if ((gameState.fireState == 1) || (gameState.softLeftKey == 1)) {
                            gameState.nextAction = 9;
                            gameState.screenId = 105;
                            MahjongCanvas.releaseEndImage();
                        }
                    } else if (gameState.screenId == 13) {
                        if (gameState.upState == 1) {
                            if (gameState.nextAction == 4) {
                                gameState.nextAction = 3;
                            }
                            gameState.nextAction -= 1;
                            if (gameState.nextAction < 0) {
                                gameState.nextAction = 9;
                            }
                            if (gameState.nextAction == 4) {
                                if (MJGame.startPlayer == 1) {
                                    gameState.nextAction = 4;
                                } else if (MJGame.startPlayer == 0) {
                                    gameState.nextAction = 3;
                                }
                            }
                            gameState.upState = 0;
                        } else if (gameState.rightState == 1) {
                            if (gameState.nextAction == 3) {
                                gameState.nextAction = 4;
                            }
                            gameState.nextAction += 1;
                            if (gameState.nextAction > 9) {
                                gameState.nextAction = 0;
                            }
                            if (gameState.nextAction == 3) {
                                if (MJGame.startPlayer == 1) {
                                    gameState.nextAction = 4;
                                } else if (MJGame.startPlayer == 0) {
                                    gameState.nextAction = 3;
                                }
                            }
                            gameState.rightState = 0;
                        } else if ((gameState.fireState == 1) || (gameState.softLeftKey == 1)) {
                            if (gameState.nextAction == 0) {
                                gameState.tutorialStep = 0;
                                MahjongCanvas.showingExit = false;
                                gameState.nextAction = 8;
                                gameState.fireState = 0;
                                gameState.softLeftKey = 0;
                                gameState.loadingStep = 44;
                                game.scores[0] = Integer.parseInt(MJGame.loadRecord("score0", "10000", false));
                                game.scores[1] = Integer.parseInt(MJGame.loadRecord("score1", "10000", false));
                                game.scores[2] = Integer.parseInt(MJGame.loadRecord("score2", "10000", false));
                                game.scores[3] = Integer.parseInt(MJGame.loadRecord("score3", "10000", false));
                                gameState.releaseBackground();
                                gameState.tipIndex = (Math.abs(random.nextInt()) % 6);
                                gameState.screenId = 104;
                            } else if (gameState.nextAction == 1) {
                                playerMode = true;
                                gameState.tipIndex = (Math.abs(random.nextInt()) % 6);
                                gameState.loadingStep = 102;
                                gameState.releaseSceneImages();
                                gameState.releaseBackground();
                                gameState.seatChoice = 1;
                            } else if (gameState.nextAction == -2) {
                                new Thread(new LinkLauncher(this)).start();
                                try {
                                    Thread.sleep(100L);
                                } catch (InterruptedException interruptedException) {
                                    interruptedException.printStackTrace();
                                }
                            } else if (gameState.nextAction == 2) {
                                try {
                                    MJGame.instance.platformRequest("http://portal.example/go/more");
                                } catch (Exception exception) {
                                }
                                game.exitGame();
                            } else if (gameState.nextAction == 3) {
                                gameState.nextAction = 4;
                                MJGame.startPlayer = 1;
                                MJGame.settings.start();
                            } else if (gameState.nextAction == 4) {
                                gameState.nextAction = 3;
                                MJGame.startPlayer = 0;
                                MJGame.settings.stop();
                            } else if (gameState.nextAction == 5) {
                                gameState.releaseSceneImages();
                            } else if (gameState.nextAction == -5) {
                                gameState.loadingStep = 101;
                                gameState.releaseSceneImages();
                                gameState.tipIndex = (Math.abs(random.nextInt()) % 6);
                            } else if (gameState.nextAction == 6) {
                                gameState.releaseSceneImages();
                                gameState.clearTextLines();
                                gameState.setTextSource(gameState.operationGuide);
                                gameState.layoutText(110, 160);
                                gameState.pageIndex = 0;
                                gameState.textCol = 0;
                                gameState.textRow = 0;
                            } else if (gameState.nextAction == 7) {
                                gameState.releaseSceneImages();
                                gameState.clearTextLines();
                                gameState.setTextSource(gameState.rulesText);
                                gameState.layoutText(110, 160);
                                gameState.pageIndex = 0;
                                gameState.textCol = 0;
                                gameState.textRow = 0;
                            } else if (gameState.nextAction == 8) {
                                gameState.releaseSceneImages();
                                gameState.clearTextLines();
                                gameState.setTextSource(gameState.operationGuide);
                                gameState.layoutText(110, 160);
                                gameState.pageIndex = 0;
                                gameState.textCol = 0;
                                gameState.textRow = 0;
                            } else if (gameState.nextAction == 9) {
                                fromSavedGame = true;
                                MahjongCanvas.savedGameState = MJGame.startPlayer;
                                MJGame.startPlayer = 0;
                                MJGame.settings.stop();
                                gameState.screenId = 300;
                            }
                        }
                    } else if (gameState.screenId == 16) {
                        if (gameState.softRightKey == 1) {
                            if (MahjongCanvas.showingExit) {
                                gameState.screenId = 1;
                                showingMenu = true;
                                MahjongCanvas.showingExit = false;
                                gameState.releaseOverlayImages();
                            } else {
                                gameState.screenId = 104;
                                showingMenu = false;
                                gameState.releaseOverlayImages();
                            }
                        } else if (gameState.leftState == 1) {
                            gameState.scrollUp();
                        } else if (gameState.downState == 1) {
                            gameState.scrollDown();
                        }
                    } else if (gameState.screenId == 107) {
                        if (gameState.softRightKey == 1) {
                            gameState.screenId = 104;
                            showingMenu = false;
                            gameState.releaseOverlayImages();
                        }
                    } else if (gameState.screenId == 17) {
                        if (gameState.softRightKey == 1) {
                            if (MahjongCanvas.showingExit) {
                                gameState.screenId = 1;
                                showingMenu = true;
                                MahjongCanvas.showingExit = false;
                                gameState.releaseOverlayImages();
                            } else {
                                gameState.screenId = 104;
                                showingMenu = false;
                                gameState.releaseOverlayImages();
                            }
                        } else if (gameState.leftState == 1) {
                            gameState.scrollUp();
                        } else if (gameState.downState == 1) {
                            gameState.scrollDown();
                        }
                    } else if (gameState.screenId == 18) {
                        if (gameState.softRightKey == 1) {
                            gameState.screenId = 104;
                            gameState.releaseOverlayImages();
                        }
                    } else if (gameState.screenId == 2) {
                        if ((gameState.fireState != 1) && (gameState.softLeftKey != 1)) {
                            if (gameState.softRightKey == 1) {
                                gameState.screenId = 37;
                            }
                        } else {
                            gameState.animPhase = 0;
                            gameState.animFrame = 0;
                            gameState.currentScore = 0;
                            gameState.showMoveHint = false;
                            bonusPending = false;
                            gameState.frozen = false;
                            if ((gameState.resultMode == 1) && (playerMode)) {
                                if (gameState.seatChoice == 1) {
                                    MJGame.saveRecord("mm1", "1", false);
                                    game.roundScores[0] = 1;
                                } else if (gameState.seatChoice == 2) {
                                    game.roundScores[1] = 1;
                                    MJGame.saveRecord("mm2", "1", false);
                                } else if (gameState.seatChoice == 3) {
                                    game.roundScores[2] = 1;
                                    MJGame.saveRecord("mm3", "1", false);
                                } else if (gameState.seatChoice == 4) {
                                    game.roundScores[3] = 1;
                                    MJGame.saveRecord("mm4", "1", false);
                                }
                                gameState.loadingStep = 13;
                                gameState.screenId = 104;
                                playerMode = false;
                                gameState.visible = true;
                                gameState.dirty = false;
                                gameState.ready = false;
                                gameState.tutorialStep = 0;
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
                                gameState.frozen = false;
                            } else if ((gameState.resultMode == 2) && (playerMode)) {
                                playerMode = false;
                                gameState.loadingStep = 13;
                                gameState.screenId = 104;
                                gameState.visible = true;
                                gameState.dirty = false;
                                gameState.ready = false;
                                gameState.tutorialStep = 0;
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
                                gameState.frozen = false;
                            }
                            if (gameState.resultMode == 0) {
                                if (gameState.ready) {
                                    gameState.highlightTile = -1;
                                    gameState.currentScore = 0;
                                    MahjongCanvas.displayTile = null;
                                    if (!game.turnEnded) {
                                        MJGame.dealer = RoundState.nextSeat(MJGame.dealer);
                                        MJGame.tick += 1;
                                    }
                                    gameState.dirty = false;
                                    resetRound();
                                    gameState.screenId = 44;
                                    gameState.tutorialStep = 0;
                                    gameState.ready = false;
                                    gameState.waitingInput = false;
                                } else {
                                    gameState.markReady();
                                    gameState.highlightTile = -1;
                                    MahjongCanvas.displayTile = null;
                                    if (!game.turnEnded) {
                                        MJGame.dealer = RoundState.nextSeat(MJGame.dealer);
                                        MJGame.tick += 1;
                                    }
                                    gameState.dirty = false;
                                    gameState.ready = false;
                                    resetRound();
                                    gameState.screenId = 44;
                                    gameState.tutorialStep = 0;
                                }
                            }
                        }
                    } else if (gameState.screenId == 4) {
                        if (gameState.key9State == 1) {
                            if (!gameState.dirty) {
                                gameState.screenId = 1;
                            } else {
                                gameState.screenId = 37;
                            }
                            gameState.key9State = 0;
                        }
                    } else if (gameState.screenId == 37) {
                        if ((gameState.fireState != 1) && (gameState.softLeftKey != 1)) {
                            if (gameState.key9State == 1) {
                                gameState.dirty = true;
                                gameState.screenId = 4;
                                gameState.highlightTile = -1;
                                gameState.key9State = 0;
                            }
                        } else {
                            if (gameState.showResultOverlay) {
                                if (MahjongCanvas.tileFacesImage == null) {
                                    MahjongCanvas.tileFacesImage = MahjongCanvas.loadImage("23.png");
                                }
                                gameState.screenId = 2;
                            } else {
                                gameState.highlightTile = -1;
                                MahjongCanvas.displayTile = null;
                                if (!game.turnEnded) {
                                    MJGame.dealer = RoundState.nextSeat(MJGame.dealer);
                                    MJGame.tick += 1;
                                }
                                gameState.dirty = false;
                                resetRound();
                                gameState.screenId = 44;
                                gameState.tutorialStep = 0;
                            }
                            gameState.highlightTile = -1;
                        }
                    } else if (gameState.screenId == 301) {
                        if (gameState.softLeftKey == 2) {
                            gameState.loadingStep = 13;
                            MahjongCanvas.pendingRedraw = false;
                            gameState.nextAction = 0;
                            showingMenu = false;
                            playerMode = false;
                            gameState.visible = true;
                            gameState.dirty = false;
                            gameState.ready = false;
                            gameState.tutorialStep = 0;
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
                            gameState.screenId = 104;
                            MahjongCanvas.releaseImages();
                            MahjongCanvas.releaseResultImage();
                            bonusPending = false;
                            gameState.frozen = false;
                        } else if (gameState.softRightKey == 2) {
                            gameState.screenId = 1;
                        }
                    } else if (gameState.screenId == 1) {
                        if ((!showingMenu) && (gameState.promptState == 0) && (!claimPending)) {
                            waitTicks += 1;
                        }

                        if (gameState.softLeftKey == 1) {
                            showingMenu = true;
                            gameState.softLeftKey = 0;
                            rulesOpen = false;
                            MahjongCanvas.savedGameState = MJGame.startPlayer;
                            MJGame.startPlayer = 0;
                            MJGame.settings.stop();
                            return;
                        }
                        if (gameState.softRightKey == 3) {
                            if (confirmPending) {
                                armed = true;
                                tileCursor = 0;
                                confirmPending = false;
                            }
                            if (claimPending) {
                                claimPending = false;
                                confirmPending = false;
                                armed = false;
                                confirmed = false;
                                actionCursor = 0;
                                tileCursor = 0;
                            }
                        } else {
                            if (gameState.key9State == 1) {
                                gameState.screenId = 4;
                                gameState.highlightTile = -1;
                                gameState.key9State = 0;
                                return;
                            }
                            if ((gameState.key7State == 1) && (!showingMenu) && (!gameState.menuShown)) {
                                claimPending = true;
                                armed = true;
                                return;
                            }
                            if (((gameState.upState == 3) | (gameState.key4State == 3))) {
                                if (claimPending && !confirmPending && actionCursor > 0) {
                                    actionCursor -= 1;
                                }
                            } else if (((gameState.upState == 4) | (gameState.key4State == 4))) {
                                if (tileCursor > 0) {
                                    tileCursor -= 1;
                                }
                            } else if (((gameState.rightState == 3) | (gameState.key2State == 3))) {
                                if (claimPending && !confirmPending && actionCursor < 4) {
                                    actionCursor += 1;
                                }
                            } else if (((gameState.rightState == 4) | (gameState.key2State == 4))) {
                                if (tileCursor < hands[(groupCursor + 1)].size() - 1) {
                                    tileCursor += 1;
                                }
                            } else if (((gameState.downState == 2) | (gameState.key8State == 2))) {
                                if (selection < 4) {
                                    selection += 1;
                                }
                            } else if (((gameState.leftState == 2) | (gameState.key6State == 2))) {
                                if (selection > 0) {
                                    selection -= 1;
                                }
                            } else if (((gameState.fireState == 2) | (gameState.key5State == 2) | (gameState.softLeftKey == 2))) {
                                if (selection == 0) {
                                    showingMenu = false;
                                    gameState.visible = false;
                                    rulesOpen = true;
                                    MJGame.startPlayer = MahjongCanvas.savedGameState;
                                    if (MJGame.startPlayer == 1) {
                                        MJGame.settings.start();
                                    }
                                } else if (selection == 1) {
                                    gameState.screenId = 200;
                                    showingMenu = false;
                                } else if (selection == 2) {
                                    MahjongCanvas.showingExit = true;
                                    MahjongCanvas.pendingRedraw = false;
                                    gameState.clearTextLines();
                                    gameState.setTextSource(gameState.operationGuide);
                                    gameState.layoutText(110, 160);
                                    gameState.pageIndex = 0;
                                    gameState.textCol = 0;
                                    gameState.textRow = 0;
                                    gameState.nextAction = 6;
                                    gameState.screenId = 105;
                                    showingMenu = false;
                                } else if (selection == 3) {
                                    MahjongCanvas.pendingRedraw = false;
                                    gameState.clearTextLines();
                                    gameState.setTextSource(gameState.rulesText);
                                    gameState.layoutText(110, 160);
                                    gameState.pageIndex = 0;
                                    gameState.textCol = 0;
                                    gameState.textRow = 0;
                                    gameState.nextAction = 7;
                                    gameState.screenId = 105;
                                    MahjongCanvas.showingExit = true;
                                    showingMenu = false;
                                } else if (selection == 4) {
                                    gameState.screenId = 301;
                                    MJGame.startPlayer = MahjongCanvas.savedGameState;
                                    if (MJGame.startPlayer == 1) {
                                        MJGame.settings.start();
                                    }
                                }
                            } else if (((gameState.fireState == 4) | (gameState.key5State == 4))) {
                                if (confirmPending) {
                                    if (actionCursor == 1) {
                                        gameState.chooseTile(tileCursor);
                                        game.scores[0] -= 1700;
                                        gameState.menuShown = false;
                                    } else if (actionCursor == 0) {
                                        bonusPending = true;
                                        game.scores[0] -= 1000;
                                        gameState.menuShown = false;
                                    } else if (actionCursor == 2) {
                                        gameState.screenId = 44;
                                        gameState.tutorialStep = 0;
                                        gameState.ready = false;
                                        gameState.highlightTile = -1;
                                        MahjongCanvas.displayTile = null;
                                        gameState.dirty = false;
                                        resetRound();
                                        game.scores[0] -= 800;
                                        gameState.menuShown = false;
                                    } else if (actionCursor == 3) {
                                        gameState.showingAction = true;
                                        gameState.showingDiscard = true;
                                        gameState.showingHint = true;
                                        game.scores[0] -= 1500;
                                        gameState.menuShown = false;
                                    } else if (actionCursor == 4) {
                                        gameState.frozen = true;
                                        game.scores[0] -= 800;
                                        gameState.menuShown = false;
                                    }
                                }
                                armed = false;
                                confirmPending = false;
                                claimPending = false;
                                actionCursor = 0;
                                tileCursor = 0;
                                MJGame.saveRecord("score0", "" + game.scores[0], false);
                                MJGame.saveRecord("score1", "" + game.scores[1], false);
                                MJGame.saveRecord("score2", "" + game.scores[2], false);
                                MJGame.saveRecord("score3", "" + game.scores[3], false);
                            } else if (((gameState.fireState == 5) | (gameState.key5State == 5))) {
                                confirmPending = true;
                                confirmed = false;
                            } else if (((gameState.upState == 5) | (gameState.key4State == 5))) {
                                if (groupCursor > 0) {
                                    groupCursor -= 1;
                                }
                            } else if (((gameState.rightState == 5) | (gameState.key2State == 5))) {
                                if (groupCursor < 2) {
                                    groupCursor += 1;
                                }
                            } else if (((gameState.fireState == 3) | (gameState.key5State == 3) | (gameState.softLeftKey == 3))) {
                                // Each item has its own price, paid from the player's score
                                if ((((actionCursor == 0) && (game.scores[0] > 1000)) | ((actionCursor == 1) && (game.scores[0] > 1700)) | ((actionCursor == 2) && (game.scores[0] > 800)) | ((actionCursor == 3) && (game.scores[0] > 1500)) | ((actionCursor == 4) && (game.scores[0] > 800)))) {
                                    if (!confirmPending) {
                                        if (actionCursor != 1) {
                                            confirmPending = true;
                                        } else {
                                            confirmed = true;
                                        }
                                        armed = false;
                                    }
                                } else {
                                    gameState.notEnoughScore = true;
                                }
                            }
                        }

                        if (gameState.promptState == 0) {
                            gameState.highlightTile = -1;
                            if (gameState.upState == 1) {
                                moveTileCursor(4);
                            } else if (gameState.rightState == 1) {
                                moveTileCursor(6);
                            } else if (gameState.leftState == 1) {
                                moveTileCursor(2);
                            } else if (gameState.downState == 1) {
                                moveTileCursor(8);
                            } else if (gameState.fireState == 1) {
                                if (gameState.lastTile == null) {
                                    return;
                                }
                                gameState.scoreRequested = false;
                                gameState.needsRefresh = false;
                                game.sendDiscard(gameState.lastTile);
                                gameState.lastTile = null;
                                gameState.fireState = 0;
                                waitTicks = 0;
                                gameState.menuShown = false;
                            }
                        } else if (gameState.promptState == 1) {
                            if (gameState.upState == 1) {
                                scrollSelection(-1);
                            } else if (gameState.rightState == 1) {
                                scrollSelection(1);
                            } else if (gameState.fireState == 1) {
                                gameState.resetRequests();
                                int choice = gameState.requestType;
                                gameState.requestType = 0;

                                switch (choice) {
                                    case 0:
                                        game.finishRound();
                                        break;
                                    case 1:
                                        if (gameState.candidateTiles.size() == 1) {
                                            gameState.candidateTiles.removeAllElements();
                                            game.showPlayerInfo(1);
                                            if (gameState.lastTile != null) {
                                                gameState.lastTile.raised = false;
                                                gameState.lastTile = null;
                                            }
                                            MahjongCanvas.displayTile = null;
                                            break;
                                        }
                                        gameState.promptState = 3;
                                        moveSlot(0);
                                        break;
                                    case 2:
                                        game.sendHand();
                                        MahjongCanvas.displayTile = null;
                                        break;
                                    case 3:
                                        if (gameState.groupCount == 1) {
                                            game.sendPair(gameState.melds[gameState.lastGroup]);
                                            MahjongCanvas.displayTile = null;
                                            break;
                                        }
                                        gameState.promptState = 2;
                                        if (gameState.melds[0] != null) {
                                            gameState.requestType = 0;
                                        } else {
                                            gameState.requestType = 1;
                                        }
                                        gameState.melds[gameState.requestType][1].raised = true;
                                        gameState.melds[gameState.requestType][2].raised = true;
                                        break;
                                    case 4:
                                        gameState.promptState = 0;
                                        game.checkNewRound();
                                        break;
                                    default:
                                        break;
                                }
                                gameState.fireState = 0;
                                gameState.showMoveHint = false;
                                gameState.menuShown = false;
                            }
                        } else if (gameState.promptState == 2) {
                            if (gameState.upState == 1) {
                                moveTargetPair(-1);
                            } else if (gameState.rightState == 1) {
                                moveTargetPair(1);
                            } else if (gameState.fireState == 1) {
                                gameState.promptState = 0;
                                gameState.lastGroup = 0;
                                game.sendPair(gameState.melds[gameState.requestType]);
                                MahjongCanvas.displayTile = null;
                                gameState.requestType = 0;
                                gameState.fireState = 0;
                                gameState.showMoveHint = false;
                                gameState.menuShown = false;
                            }
                        } else if (gameState.promptState == 3) {
                            if (gameState.upState == 1) {
                                moveSlot(-1);
                            } else if (gameState.rightState == 1) {
                                moveSlot(1);
                            } else if (gameState.fireState == 1) {
                                gameState.promptState = 0;
                                gameState.candidateTiles.removeAllElements();
                                game.showPlayerInfo(gameState.requestType + 1);
                                MahjongCanvas.displayTile = null;
                                gameState.requestType = 0;
                                gameState.fireState = 0;
                                gameState.showMoveHint = false;
                                gameState.menuShown = false;
                            }
                        }
                    }
                }
            } else if (gameState.keyState == 1) {
                gameState.resetKeys();
            }
            if (gameState.keyDown) {
                gameState.resetKeys();
            }
        } catch (Exception exception) {
        }
    }

    private void scrollSelection(int delta) {
        do {
            gameState.requestType += delta;
            if (gameState.requestType >= 5) {
                gameState.requestType = 0;
            }
            if (gameState.requestType < 0) {
                gameState.requestType = 4;
            }
        } while (!gameState.requestFlags[gameState.requestType]);
    }

    private void moveTileCursor(int dir) {
        int i3 = RoundState.meldGroups[0].size() * 3;
        Vector handTiles = game.state.hand;
        int k = handTiles.size();
        int i = handTiles.indexOf(gameState.lastTile);
        if (i3 < 7) {
            if (i3 + i < 6) {
                if (dir == 4) {
                    i = i == 0 ? 6 - i3 : i - 1;
                } else if (dir == 6) {
                    i = i == 6 - i3 ? 0 : i + 1;
                } else if (dir == 8 && i + 6 < k) {
                    i = i + 6;
                }
            } else if (i3 + i >= 6) {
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
            if (dir == 4) {
                i = i == 0 ? k - 1 : i - 1;
            } else if (dir == 6) {
                i = i == k - 1 ? 0 : i + 1;
            }
        }
        gameState.lastTile.raised = false;
        gameState.lastTile = ((MahjongTile) handTiles.elementAt(i));
        gameState.lastTile.raised = true;
    }

    public final void replaceTile(MahjongTile source, int target) {
        game.state.hand.setElementAt(source, game.state.hand.indexOf(gameState.lastTile));
        hands[0].setElementAt(source, hands[0].indexOf(gameState.lastTile));
        hands[(groupCursor + 1)].setElementAt(gameState.lastTile, target);
        gameState.lastTile = source;
        gameState.lastTile.raised = true;
        HandState.sortTiles(game.state.hand);
        HandState.sortTiles(hands[0]);
        if (game.state.canWinWith(null)) {
            game.state.winBySelfDraw = true;
            game.refreshView(0);
        }
    }

    private void moveSlot(int delta) {
        gameState.requestType += delta;
        if (gameState.requestType >= gameState.candidateTiles.size()) {
            gameState.requestType = 0;
        }
        if (gameState.requestType < 0) {
            gameState.requestType = (gameState.candidateTiles.size() - 1);
        }
    }

    private void moveTargetPair(int dir) {
        gameState.melds[gameState.requestType][1].raised = false;
        gameState.melds[gameState.requestType][2].raised = false;
        if (dir == -1) {
            if (gameState.requestType == 0) {
                if (gameState.melds[2] != null) {
                    gameState.requestType = 2;
                } else {
                    gameState.requestType = 1;
                }
            } else if (gameState.requestType == 1) {
                if (gameState.melds[0] != null) {
                    gameState.requestType = 0;
                } else {
                    gameState.requestType = 2;
                }
            } else if (gameState.requestType == 2) {
                if (gameState.melds[1] == null) {
                    gameState.requestType = 0;
                } else {
                    gameState.requestType = 1;
                }
            }
        } else if (dir == 1) {
            if (gameState.requestType == 0) {
                if (gameState.melds[1] == null) {
                    gameState.requestType = 2;
                } else {
                    gameState.requestType = 1;
                }
            } else if (gameState.requestType == 1) {
                if (gameState.melds[2] != null) {
                    gameState.requestType = 2;
                } else {
                    gameState.requestType = 0;
                }
            } else if (gameState.requestType == 2) {
                if (gameState.melds[0] != null) {
                    gameState.requestType = 0;
                } else {
                    gameState.requestType = 1;
                }
            }
        }
        gameState.melds[gameState.requestType][1].raised = true;
        gameState.melds[gameState.requestType][2].raised = true;
    }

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
        gameState.visible = true;
        gameState.screenId = 44;
        System.gc();
    }

    static MJGame getGame(GameLoop loop) {
        return loop.game;
    }
}
