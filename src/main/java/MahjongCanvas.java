/*
 * Draws every screen of the mahjong game on a fixed 240x320 layout, and turns key events into
 * state fields; paint picks what to draw from the integer screenId. Round events arrive through
 * public methods such as startRound, playTile, setCandidates, selectLastTile, setRequestFlag,
 * setChowOptions, setHighlight and showResultScreen. Most of them store their data in fields and
 * then call repaint and serviceRepaints, so the frame is drawn before the call returns. keyPressed
 * records each key as a small code in a per-key field, which keyReleased or resetKeys later sets
 * back to 0. Images live mostly in static fields that are loaded and dropped in scene groups, and
 * the loading screens 104 and 105 count paints before switching screenId to the next scene.
 */
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 麻将游戏主画布
 * 负责所有界面渲染、事件入口以及状态机管理。
 */
public final class MahjongCanvas extends Canvas {

    // ---- 选中的麻将牌 ----
    private MahjongTile selectedTile = null;
    // ---- 骰子点数 ----
    private int dice1 = 1;
    /**
     * dice1 and dice2 hold faces 1 to 6. While setupStep is 13, paint draws new values for both on
     * every frame, and from step 14 on it keeps drawing the last values rolled. Each face picks
     * the 15 px cell at 15 * (face - 1), so a 4 shows the cell at sx 45.
     */
    private int dice2 = 1;
    // ---- 按键当前是否按下 ----
    public boolean keyDown = false;
    // ---- 文本分页 ----
    int pageIndex = 0;
    /**
     * The last page index is lastLine / linesPerPage; for example, 20 / 8 gives page 2.
     */
    private int linesPerPage = 8;
    // ---- 文本缓冲与布局 ----
    private String[] textLines = new String[120];
    /**
     * layoutText consumes textSource from textCol onward. textLines holds at most 120 laid-out
     * lines, so the text must wrap into fewer than 120 lines.
     */
    private String textSource = "";
    /**
     * layoutText ends a line at each '\n', so the breaks in this text and in rulesText become hard
     * line breaks once the text is passed through setTextSource and layoutText.
     */
    String operationGuide = "*操作指南*\n按上下左右键选择；\n按确定键选定操作；\n按9键看所有桌面牌，\n再按9键返回游戏；\n游戏中按左软键暂停。\n按7键打开技能菜单，使用时注意是否足够积分。" +
            "一共有5个技能，分别为好事成双，偷天换日，焕然一新，尽收眼底，一毛不拔；若不使用技能可按右键退出；" +
            "使用偷天换日技能时需要选择对手来使用，在对手头像上有箭头指示，点确定键后再用左右键选择对方的牌，只能换对手没吃没碰没杠的牌；" +
            "好事成双技能是在玩家胡了以后使赢得的积分翻倍；一毛不拔技能是玩家被对手胡了该扣分时而不被扣分。";
    /**
     * clearTextLines fills every slot with a single space before layout, so a blank line made by
     * "\n\n" holds " ", and each laid-out line starts with that space.
     */
    String rulesText = "\n 本款麻将的游戏规则为广东鸡平胡,特色在于除了特殊牌型按规定的番数计算,普通牌型和附加番数相加以3番封顶。" +
            "\n\n*普通牌形*\n鸡胡:\n什么牌都可以胡,可吃碰杠,0番；\n平胡:\n全部都是顺子,1番;\n碰碰胡:\n全部都是刻子,2番;\n混一色:\n由字牌及另外单一花色组成,2番;\n" +
            "\n*附加番数*\n自摸:1番;\n风位:\n拿到本盘门风的刻子1番;\n三元牌:\n拿到中,发,白一个刻子1番；两个刻子,2番；\n" +
            "\n*特殊牌型*\n清一色:\n由同一花色组成,4番;\n混碰:\n混一色+碰碰胡,4番;\n清碰:\n清一色+碰碰胡,5番;\n混么九:\n由么九刻子和字牌组成,5番;\n小三元:\n拿齐中、发、白两组刻子,一组对子,5番;\n" +
            "小四喜:\n拿齐东、南、西、北三组刻子,一组对子,5番;\n字一色:\n由字牌组组成的刻子牌型,6番;\n清么九:\n只由么九两种牌组成的刻子牌型,6番;\n" +
            "大三元:\n拿齐中、发、白三组刻子,6番;\n大四喜:\n拿齐东、南、西、北四组刻子,6番;\n十三么:\n么九万筒索、东、南、西、北、中、发、白各一张,再摸到其中任意一张牌作将,6番.\n" +
            "天胡:\n庄家起手胡牌,6番\n地胡:\n起牌后,第一圈里闲家自摸的第一张牌胡牌,6番\n人胡:\n起牌后,庄家打出的第一张牌,闲家吃胡,6番";
    /**
     * drawAboutScreen prints one entry per row, 20 px apart from y 100, so the seven entries run
     * from y 100 to y 220.
     */
    private String[] aboutInfo = {"发行商：", "示例网络", "科技公司", "客服电话：", "000－00000000", "客服邮箱：", "service@publisher.example"};
    // ---- 载入界面提示语 ----
    private static String[] tipTexts = {
        "按7能快速查看并使用技能", "游戏帮助可以使你更容易上手",
        "合理运用技能能反败为胜", "换牌时按左右键可选择牌",
        "使用技能时要注意选择对手", "使用技能需消耗积分"
    };
    // ---- 技能说明 ----
    private static String[] skillDescriptions = {
        "使赢取的积分翻倍,1000积分", "换取对手一张牌，1700积分",
        "重新洗牌，800积分", "透视对方的牌,1500积分",
        "避免被扣分，800积分"
    };
    // ---- 文本游标 ----
    int textRow = 0;
    /**
     * Index of the next character of textSource that layoutText reads. layoutText starts from here
     * and leaves it at the end of the text, so a second call adds nothing until setTextSource
     * resets it.
     */
    int textCol = 0;
    /**
     * This is the index of the line being filled, not a count. A laid-out text has lastLine + 1
     * lines.
     */
    private int lastLine = 0;
    // ---- 结算界面标志 ----
    public static boolean dragonTriplet;
    /**
     * These static flags are set outside this class. drawResultScreen shows the seat-wind,
     * round-wind and dragon labels only while plainHand is also true.
     */
    public static boolean seatWindTriplet;
    public static boolean roundWindTriplet;
    public static boolean plainHand;
    /**
     * heavenlyWin and humanWin make drawResultScreen show a fixed extra-fan label in place of the
     * hand name. playTile clears heavenlyWin on every play and humanWin from the second discard
     * on.
     */
    public static boolean heavenlyWin;
    public static boolean firstDiscard;
    public static boolean humanWin;
    public static boolean earthlyWin;
    /**
     * playTile counts plays here. It is never reset in the shown code, so firstDiscard turns true
     * only on the very first play after the field was created.
     */
    public int discardCount = 0;
    public static int dragonTripletCount = 0;
    /**
     * hideNotify copies MJGame.soundOn here before clearing it, and the * key in keyPressed writes
     * it back.
     */
    public static int savedSoundOn = 0;
    /**
     * Steps the deal animation on screen 44: above 1 draws the left wall, above 2 the top wall,
     * above 3 the right wall, and above 4 the bottom wall. Steps 5 to 12 are dice tumble frames,
     * 13 rolls the dice and 14 or more holds them. The dealer mark shows only up to step 4.
     */
    public int setupStep = 0;
    /**
     * Drawn by drawChipScore at the lower right of the result screen.
     */
    public int fanTotal;
    /**
     * Picks the 36 px button-strip row on the main menu, so index 2 shows the row at sy 72. The
     * loading screen 105 also reads it to choose the next screen. The release methods read it to
     * decide which images to keep.
     */
    public int mainMenuIndex = 0;
    public static boolean helpFromPause = false;
    public boolean waitingInput = false;
    public boolean ready = false;
    // ---- 输入状态：0=未按, 1=普通, 2=暂停菜单, 3=技能面板, 4/5=技能面板中的选择状态 ----
    public int keyState = 0;
    public int animTimer = 5;
    /**
     * softLeftKey and softRightKey take 1, 2 or 3 like the other keys, and the left one takes 4
     * when the skill panel is open, its hint is not yet shown and the skill is enabled.
     * keyReleased ignores both soft keys, so only resetKeys returns them to 0.
     */
    public int softLeftKey = 0;
    public int softRightKey = 0;
    /**
     * keyReleased sets each digit field back to 0 when that key goes up. The arrow and fire fields
     * below stay set until resetKeys runs.
     */
    public int key2State = 0;
    public int key4State = 0;
    public int key5State = 0;
    public int key6State = 0;
    public int key7State = 0;
    public int key8State = 0;
    public int key9State = 0;
    public int leftState = 0;
    public int rightState = 0;
    public int upState = 0;
    public int downState = 0;
    public int fireState = 0;
    // ---- 主菜单图片 ----
    private Image backgroundImage = null;
    private Image buttonStrip = null;
    /**
     * Selects what paint draws. The values are: 13 main menu; 44 deal animation; 1 table; 37 round
     * end on the table; 2 result sheet; 4 table overview; 16 and 17 paged text; 18 score board;
     * 107 about; 100 character select; 102 end image; 103 and 200 splash; 104 and 105 loading; 106
     * white fill; 110 exit question; 111 last logo; 0 pause notice; 301 return-to-menu question.
     */
    public int screenId;
    /**
     * Screen to return to when the * key is pressed on screen 0. hideNotify fills it.
     */
    private int savedScreen;
    /**
     * Set by hideNotify when the pause menu was open over the table. The resume path in keyPressed
     * reopens the menu and then clears this flag.
     */
    private boolean resumeAfterHide;
    public boolean visible = true;
    public boolean overviewFromResult = false;
    /**
     * showOverlay sets this only for one synchronous repaint. Values 2, 3 and 4 draw one extra
     * tile back at the left, top or right wall, and any other value draws nothing.
     */
    private int overlayPlayer = 0;
    /**
     * When set, the next selectLastTile clears game.state.busy and then clears this flag.
     */
    boolean needsRefresh = false;
    // ---- 字体 ----
    private Font smallFont;
    private MJGame game;
    private RoundState roundState;
    /**
     * 0 shows no prompt, 1 puts the cursor on the action bar, 2 shows the three meld choices and 3
     * shows one cell per candidate. On screen 1, keyPressed drops every key while this is 0 and
     * awaitingDiscard is false.
     */
    public int promptState;
    /**
     * drawResultScreen reads only element 0, a Hashtable whose "name" entry is the winning hand's
     * name.
     */
    public Vector resultRecords;
    /**
     * Index 0 is the bottom player, whose change is drawn at the foot of the result sheet, and
     * indexes 1 to 3 are the three columns above it.
     */
    private int[] scoreDeltas;
    /**
     * The hand tile currently lifted with the cursor. selectLastTile lowers it before choosing a
     * new one.
     */
    public MahjongTile cursorTile;
    /**
     * Lets table keys through keyPressed even when no prompt is open. selectLastTile sets it last,
     * and startRound clears it.
     */
    public boolean awaitingDiscard;
    public static MahjongTile displayTile;
    /**
     * Keeps the last played tile after displayTile is cleared by showOverlay or startRound. The
     * round-end drawings fall back to it for the winning tile.
     */
    public static MahjongTile lastDisplayedTile;
    /**
     * Seat of the tile in displayTile, as player - 1: 0 bottom, 1 left, 2 top, 3 right.
     */
    public int playedTileSeat;
    private int bubbleSeat;
    /**
     * -1 hides the seat bubble. paint reads the other codes only on screen 1.
     */
    public int bubbleIcon = -1;
    public boolean hasWinner;
    /**
     * Five request flags read by the prompt. resetRequests and startRound clear only indexes 0 to
     * 3, so index 4 keeps its value, which starts as true.
     */
    public boolean[] actionOffered = {false, false, false, false, true};
    public int promptCursor;
    /**
     * Three slots of possible melds. drawPrompt reads all three in state 2 and draws a null slot
     * from the lower sprite row, so the array must hold three entries.
     */
    public MahjongTile[][] chowOptions;
    public int chowOptionCount;
    public int lastChowOption;
    public Vector candidateTiles;
    public boolean allFound;
    /**
     * Suits and ranks already offered by setCandidates in this round. startRound empties it, so
     * repeated tiles are kept out only within one round.
     */
    private TileList tileBuffer;
    // ---- 资源图片 ----
    private static Image portraitImage;
    /**
     * loadImage returns null when a file cannot be read. Graphics.drawImage throws on a null
     * image, and paint's outer catch prints that error and drops the rest of the frame.
     */
    private static Image leftSoftKeyImage;
    private static Image rightSoftKeyImage;
    private static Image upArrowImage;
    private static Image downArrowImage;
    /**
     * Loaded from "12.png", the same file as chipDigitsImage. drawScoreBoardNumber reads it in
     * 16x19 cells, 16 px per digit.
     */
    private static Image largeDigitsImage;
    private static Image portraitSheetImage;
    private static Image menuRightLabelImage;
    private static Image menuLeftLabelImage;
    private static Image resultBackgroundImage;
    private static Image menuBackdropImage;
    private static Image splashImage;
    private static Image wallCounterImage;
    public static Image digitsImage;
    private static Image actionBarImage;
    private static Image meldChoiceImage;
    private static Image windImage;
    private static Image leftFacesImage;
    private static Image rightFacesImage;
    private static Image fanNamesImage;
    private static Image extraFanImage;
    private static Image cursorImage;
    public static Image tileFacesImage;
    private static Image bubbleImage;
    private static Image actionIconsImage;
    private static Image dealerMarkImage;
    private static Image tileSheetImage;
    private static Image drawnGameImage;
    /**
     * Ten slots, of which loadTableImages fills only 0 to 2. Slot 0 holds the tumbling-dice strip,
     * and slots 1 and 2 hold the face strips for the two settled dice.
     */
    private static Image[] diceImages;
    private static Image tableBackgroundImage;
    private static Image seatWindImage;
    private static Image chipDigitsImage;
    /**
     * blinkCount, blinkActive, blinkFinished and blinkWaiting drive the counter on splash screen
     * 103; the trace is beside that branch of paint.
     */
    public int blinkCount;
    private boolean blinkActive;
    private boolean blinkFinished;
    private boolean blinkWaiting;
    /**
     * 1 to 4 picks where the select mark goes on screen 100. In challenge mode it also picks the
     * single portrait cell on the table.
     */
    public int seatChoice;
    public boolean showMoveHint;
    /**
     * On screen 37, 1 slides banner row sy 0 and 2 slides banner row sy 34. Any other value shows
     * no banner.
     */
    public int resultMode = 0;
    private static Image titleImage;
    private static Image selectMarkImage;
    private static Image characterBackgroundImage;
    private static Image scoreBoardImage;
    private static Image pauseItemsImage;
    private static Image pauseBackgroundImage;
    private static Image bannerImage;
    private static Image endImage;
    private static Image pointsIconImage;
    private static Image skillIconsImage;
    private static Image skillSelectedImage;
    private static Image skillSlotImage;
    private static Image skillBarImage;
    private static Image swapAnimImage;
    /**
     * Counts banner frames on screen 37 and stops at 60. The drawn position comes from it, so the
     * banner comes to rest once it reaches 60.
     */
    public int animPhase;
    public int animFrame;
    /**
     * Set outside this class to show a seat's hand face up on screen 1. paint clears all three
     * together after the shared revealFrames counter passes 50.
     */
    public boolean revealRightHand;
    public boolean revealTopHand;
    public boolean revealLeftHand;
    private int revealFrames;
    /**
     * Cycles from 0 to 6 in drawSkillPanel while the swap skill is active.
     */
    private int swapAnimFrame;
    private Font labelFont;
    private Font textFont;
    /**
     * Picks the tipTexts line drawn on the loading screen. Values outside the switch draw no tip.
     */
    public int tipIndex;
    public int loadTarget;
    /**
     * Each step is 5 percent, and reaching 20 (100 percent) ends the loading screen.
     */
    public int loadPercent;
    private int loadTimer;
    public boolean noPayActive;
    private int noScoreNoticeFrames;
    /**
     * Set outside this class. drawSkillPanel shows the short notice while it is set, and paint
     * clears it after eleven table frames.
     */
    public boolean notEnoughScore;
    public boolean promptShown;
    static boolean pendingRedraw = false;
    private Image exitImage = null;
    /**
     * Loaded on first use by screen 111 and cleared on the main menu, so it is read again from its
     * resource the next time it is needed.
     */
    private Image lastImage = null;
    /**
     * Counts frames drawn on the white screen 106.
     */
    static int paintCounter;
    int lastKeyCode;

    static {
        // PNG 文件头与结束标记（未使用）
        byte[] pngSignature = {-119, 80, 78, 71, 13, 10, 26, 10};
        byte[] pngEnd = {73, 69, 78, 68, -82, 66, 96, -126};
    }

    /**
     * Closes the prompt and clears request flags 0 to 3; loop bound length - 1 leaves flag 4
     * alone. No repaint is made, so the change shows on the next frame.
     */
    public final void resetRequests() {
        for (int i = 0; i < actionOffered.length - 1; i++) {
            actionOffered[i] = false;
        }
        promptState = 0;
    }

    /**
     * Full-screen mode lets the fixed 240x320 layout used everywhere cover the display. The splash
     * image is loaded here because the splash screens draw it before loadTableImages runs.
     */
    public MahjongCanvas(MJGame game, Display display) {
        setFullScreenMode(true);
        // Starting with three null slots lets drawPrompt index chowOptions 0 to 2 before
        // setChowOptions has run.
        chowOptions = new MahjongTile[3][];
        candidateTiles = new Vector();
        tileBuffer = new TileList();
        this.game = game;
        labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        // 预加载启动画面与数字图
        splashImage = loadImage("34.png");
        digitsImage = loadImage("32.png");
    }

    /**
     * 加载牌桌所需图片
     */
    public final void loadTableImages() {
        // Everything the deal animation, table and result screens draw is loaded here, so this
        // must run before screen 44 or 1 is shown. A file that fails to load leaves its field
        // null.
        meldChoiceImage = loadImage("30.png");
        dealerMarkImage = loadImage("20.png");
        chipDigitsImage = loadImage("12.png");
        leftFacesImage = loadImage("28.png");
        rightFacesImage = loadImage("27.png");
        tileFacesImage = loadImage("23.png");
        resultBackgroundImage = loadImage("35.png");
        fanNamesImage = loadImage("26.png");
        extraFanImage = loadImage("25.png");
        bubbleImage = loadImage("22.png");
        actionIconsImage = loadImage("21.png");
        cursorImage = loadImage("24.png");
        drawnGameImage = loadImage("18.png");
        seatWindImage = loadImage("13.png");
        // Slot i - 1 gets file 18 - i, so slot 0 reads "17.png", slot 1 "16.png" and slot 2
        // "15.png".
        diceImages = new Image[10];
        for (int i = 1; i <= 3; i++) {
            diceImages[i - 1] = loadImage(new StringBuffer().append(18 - i).append(".png").toString());
        }
        windImage = loadImage("29.png");
        tableBackgroundImage = loadImage("14.png");
        actionBarImage = loadImage("31.png");
        tileSheetImage = loadImage("19.png");
        wallCounterImage = loadImage("33.png");
        portraitSheetImage = loadImage("38.png");
        // Reloads the splash image, since releaseSplashImage may have dropped the one the
        // constructor loaded.
        splashImage = loadImage("34.png");
    }

    /**
     * 加载暂停菜单与技能面板图片
     */
    public final void loadPauseAndSkillImages() {
        pauseItemsImage = loadImage("9.png");
        pauseBackgroundImage = loadImage("8.png");
        loadImage("7.png");
        loadImage("6.png");
        pointsIconImage = loadImage("5.png");
        skillIconsImage = loadImage("4.png");
        skillSelectedImage = loadImage("3.png");
        skillSlotImage = loadImage("2.png");
        skillBarImage = loadImage("1.png");
        swapAnimImage = loadImage("0.png");
    }

    /**
     * Drops the images loaded by loadTableImages and loadPauseAndSkillImages. diceImages must
     * already exist, so this may only run after loadTableImages. splashImage is kept.
     */
    public static void releaseTableImages() {
        meldChoiceImage = null;
        dealerMarkImage = null;
        chipDigitsImage = null;
        leftFacesImage = null;
        rightFacesImage = null;
        tileFacesImage = null;
        resultBackgroundImage = null;
        fanNamesImage = null;
        extraFanImage = null;
        bubbleImage = null;
        actionIconsImage = null;
        cursorImage = null;
        drawnGameImage = null;
        seatWindImage = null;
        // Clears the same three slots that loadTableImages fills. The other seven slots are never
        // set in the shown code.
        for (int i = 1; i <= 3; i++) {
            diceImages[i - 1] = null;
        }
        windImage = null;
        tableBackgroundImage = null;
        actionBarImage = null;
        tileSheetImage = null;
        wallCounterImage = null;
        portraitSheetImage = null;
        pauseItemsImage = null;
        pauseBackgroundImage = null;
        pointsIconImage = null;
        skillIconsImage = null;
        skillSelectedImage = null;
        skillSlotImage = null;
        skillBarImage = null;
        swapAnimImage = null;
        System.gc();
    }

    /**
     * Keeps the menu background when mainMenuIndex is 0 or 1; mainMenuIndex 5 also drops the menu
     * backdrop. Switching to screen 105 makes the next paints run the loading screen, which then
     * picks the target screen from mainMenuIndex.
     */
    public final void releaseSceneImages() {
        if (mainMenuIndex != 1 && mainMenuIndex != 0) {
            backgroundImage = null;
            buttonStrip = null;
            if (mainMenuIndex == 5) {
                menuBackdropImage = null;
            }
        }
        screenId = 105;
    }

    /**
     * Drops the menu backdrop and the large digits. The score board is dropped too only when
     * mainMenuIndex is 4.
     */
    public final void releaseOverlayImages() {
        menuBackdropImage = null;
        if (mainMenuIndex == 4) {
            scoreBoardImage = null;
        }
        largeDigitsImage = null;
    }

    /**
     * The name is made absolute with a leading "/", so "34.png" is read from the root of the
     * application resources. On IOException the name is printed and null comes back, and callers
     * do not check for null.
     */
    public static Image loadImage(String name) {
        try {
            return Image.createImage(new StringBuffer().append("/").append(name).toString());
        } catch (IOException ex) {
            System.out.println(name);
            System.out.println("load img error");
            return null;
        }
    }

    /**
     * The title image, arrows and right soft-key label are also drawn by the text, about and
     * character-select screens, so this must run before any of them.
     */
    public final void loadMenuImages() {
        backgroundImage = loadImage("11.png");
        buttonStrip = loadImage("48.png");
        titleImage = loadImage("50.png");
        rightSoftKeyImage = loadImage("46.png");
        upArrowImage = loadImage("40.png");
        downArrowImage = loadImage("39.png");
        menuRightLabelImage = loadImage("37.png");
        menuLeftLabelImage = loadImage("36.png");
    }

    public final void releaseBackground() {
        backgroundImage = null;
        buttonStrip = null;
        System.gc();
    }

    public static void runGc() {
        System.gc();
    }

    /**
     * Screen 102 draws endImage. The loading screen calls this before it switches to that screen.
     */
    public final void loadEndImage() {
        endImage = loadImage("42.png");
    }

    public static void releaseEndImage() {
        endImage = null;
        System.gc();
    }

    /**
     * Drops the character-select images, including portraitSheetImage, which the table also draws.
     * loadTableImages loads that sheet again, so this must run before loadTableImages, not after
     * it.
     */
    public static void releaseCharacterSelectImages() {
        characterBackgroundImage = null;
        selectMarkImage = null;
        portraitSheetImage = null;
        portraitImage = null;
        leftSoftKeyImage = null;
        System.gc();
    }

    /**
     * Screen 37 slides this banner when resultMode is 1 or 2, so it must be loaded before
     * showResultScreen runs.
     */
    public final void loadBannerImage() {
        bannerImage = loadImage("51.png");
    }

    public static void releaseBannerImage() {
        bannerImage = null;
        System.gc();
    }

    /**
     * Screens 103 and 200 draw splashImage, so they must not be shown after this until
     * loadTableImages loads it again.
     */
    public static void releaseSplashImage() {
        splashImage = null;
    }

    /**
     * Runs when the canvas leaves the display. savedScreen is updated only if the current screen
     * is not already 0, so a second hide keeps the earlier screen. If the table was hidden with
     * the pause menu open, the menu is reopened on resume. Otherwise MJGame.soundOn is saved
     * here, and it is cleared in both cases until then.
     */
    protected final void hideNotify() {
        if (screenId != 0) {
            savedScreen = screenId;
            if (screenId == 1 && game.gameLoop.showingMenu) {
                resumeAfterHide = true;
            } else {
                savedSoundOn = MJGame.soundOn;
            }
        }
        // Screen 0 makes paint show the "press *" notice, and keyPressed waits for the * key to
        // bring back savedScreen.
        screenId = 0;
        MJGame.soundOn = 0;
        MJGame.settings.close();
    }

    /**
     * Nothing is restored here. The game stays on screen 0 until the * key is handled in
     * keyPressed.
     */
    protected final void showNotify() {
    }

    // 按裁剪区域绘制精灵图中的一格
    private static void drawSpriteClip(Graphics g, Image img, int x, int y, int w, int h,
            int sx, int sy) {
        // The clip is set to the target rectangle and the whole sheet is drawn shifted by (sx,
        // sy), so only the w x h cell at (sx, sy) shows. For example, w 7 and sx 21 show the
        // fourth 7 px cell. The clip is left in place, which is why callers reset it to the full
        // screen before drawing a whole image.
        g.setClip(x, y, w, h);
        g.drawImage(img, x - sx, y - sy, 0);
    }

    /**
     * Runs on the display thread. Besides drawing, several branches step counters and clear flags,
     * so how often it runs affects animations, the splash and the loading progress.
     */
    public final void paint(Graphics g) {
        try {
            // With exitLogoShown set, only the exit logo is shown. It is loaded once and kept in
            // exitImage.
            if (GameLoop.exitLogoShown) {
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(-1);
                if (exitImage == null) {
                    exitImage = Image.createImage("/logo/exit.png");
                }
                g.drawImage(exitImage, 0, 0, 0);
                return;
            }
            // When less than 250000 bytes are free, garbage is collected before this frame's
            // images are drawn.
            if (Runtime.getRuntime().freeMemory() < 250000L) {
                System.gc();
            }
            // Anchor 20 is TOP | LEFT. The table-based screens, including screen 9, start from the
            // full table background.
            if (screenId == 44 | screenId == 1 | screenId == 37 | screenId == 9 | screenId == 4) {
                g.drawImage(tableBackgroundImage, 0, 0, 20);
            }
            if (screenId == 44) {
                g.setClip(0, 0, 240, 320);
                g.drawImage(tableBackgroundImage, 0, 0, 20);
                // All later drawing on this screen, clips included, is offset by (32, 56).
                g.translate(32, 56);
                // Entries 0 to 7 place the first die of each tumble frame. Entries 8 and 9 place
                // the two settled dice.
                int[][] dicePositions = {{39, 71}, {68, 72}, {62, 75}, {56, 76}, {53, 80}, {50, 83}, {52, 87}, {50, 92}, {51, 93}, {102, 102}};
                if (setupStep > 4 && setupStep < 13) {
                    int[][] secondOffsets = {{12, 7}, {14, 8}, {18, 9}, {23, 11}, {29, 11}, {36, 11}, {44, 11}, {49, 10}};
                    int[][] frameSizes = {
                        {15, 14}, {15, 14}, {15, 13}, {15, 14}, {15, 14}, {16, 15},
                        {16, 16}, {18, 17}, {16, 16}, {17, 18}, {17, 14}, {18, 16},
                        {16, 16}, {15, 18}, {16, 18}, {16, 18}
                    };
                    // frame runs 0 to 7, and each frame owns two entries in frameSizes, at 2 *
                    // frame and 2 * frame + 1. offsetX sums the widths of all earlier entries,
                    // giving the x of this frame's first cell in the strip. For frame 1, offsetX =
                    // 15 + 15 = 30, so the first die is the 15x13 cell at sx 30 and the second die
                    // is the 15x14 cell at sx 45.
                    int frame = setupStep - 5;
                    int offsetX = 0;
                    for (int i = 0; i < frame << 1; i++) {
                        offsetX += frameSizes[i][0];
                    }
                    drawSpriteClip(g, diceImages[0], dicePositions[frame][0], dicePositions[frame][1],
                            frameSizes[frame << 1][0], frameSizes[frame << 1][1], offsetX, 0);
                    drawSpriteClip(g, diceImages[0], dicePositions[frame][0] + secondOffsets[frame][0],
                            dicePositions[frame][1] + secondOffsets[frame][1],
                            frameSizes[(frame << 1) + 1][0], frameSizes[(frame << 1) + 1][1],
                            offsetX + frameSizes[frame << 1][0], 0);
                } else if (setupStep == 13) {
                    // A new Random is made on each frame of step 13, so the dice change on every
                    // paint until setupStep moves on, and the last pair drawn is what steps 14 and
                    // later show.
                    Random random = new Random();
                    dice1 = Math.abs(random.nextInt()) % 6 + 1;
                    dice2 = Math.abs(random.nextInt()) % 6 + 1;
                    drawSpriteClip(g, diceImages[1], dicePositions[8][0], dicePositions[8][1], 15, 18, 15 * (dice1 - 1), 0);
                    drawSpriteClip(g, diceImages[2], dicePositions[9][0], dicePositions[9][1], 15, 18, 15 * (dice2 - 1), 0);
                } else if (setupStep >= 14) {
                    drawSpriteClip(g, diceImages[1], dicePositions[8][0], dicePositions[8][1], 15, 18, 15 * (dice1 - 1), 0);
                    drawSpriteClip(g, diceImages[2], dicePositions[9][0], dicePositions[9][1], 15, 18, 15 * (dice2 - 1), 0);
                }
                // The walls are drawn in two layers of six tiles each, one per loop, with the
                // second layer 15 px further from the first at the sides and 10 px at the top and
                // bottom. The bottom wall uses the 17x23 face-down cell at sx 119, the same cell
                // as drawTileByType type 11.
                for (int i = 0; i < 6; i++) {
                    if (setupStep > 1) {
                        drawTileByType(g, 2, 47 + i * 15, 3, 0);
                    }
                    if (setupStep > 2) {
                        drawTileByType(g, 40 + i * 17, 2, 2, 0);
                    }
                    if (setupStep > 3) {
                        g.setClip(149, 49, 10, 12);
                        drawTileByType(g, 149, 47 + i * 15, 4, 0);
                    }
                    if (setupStep > 4) {
                        drawSpriteClip(g, tileSheetImage, 40 + i * 17, 163, 17, 23, 119, 0);
                    }
                }
                for (int i = 0; i < 6; i++) {
                    if (setupStep > 1) {
                        drawTileByType(g, 17, 47 + i * 15, 3, 0);
                    }
                    if (setupStep > 2) {
                        drawTileByType(g, 40 + i * 17, 12, 2, 0);
                    }
                    if (setupStep > 3) {
                        drawTileByType(g, 164, 47 + i * 15, 4, 0);
                    }
                    if (setupStep > 4) {
                        drawSpriteClip(g, tileSheetImage, 40 + i * 17, 173, 17, 23, 119, 0);
                    }
                }
                // MJGame.dealer 1 to 4 picks the corner for the dealer mark. Any other value
                // leaves the mark at (0, 0).
                if (setupStep <= 4) {
                    int cx = 0;
                    int cy = 0;
                    switch (MJGame.dealer) {
                        case 1:
                            cx = 212;
                            cy = 261;
                            break;
                        case 2:
                            cx = 17;
                            cy = 255;
                            break;
                        case 3:
                            cx = 18;
                            cy = 23;
                            break;
                        case 4:
                            cx = 212;
                            cy = 30;
                            break;
                        default:
                            break;
                    }
                    g.setClip(0, 0, 240, 320);
                    g.drawImage(dealerMarkImage, cx, cy, 20);
                }
            } else if (screenId == 1) {
                // revealFrames counts frames while any hand is shown face up, and after 51 frames
                // all three reveal flags drop together. noScoreNoticeFrames clears the
                // not-enough-score notice the same way after 11 frames.
                if (revealTopHand | revealRightHand | revealLeftHand) {
                    revealFrames++;
                }
                if (revealFrames > 50) {
                    revealTopHand = false;
                    revealRightHand = false;
                    revealLeftHand = false;
                    revealFrames = 0;
                }
                if (notEnoughScore) {
                    noScoreNoticeFrames++;
                }
                if (noScoreNoticeFrames > 10) {
                    notEnoughScore = false;
                    noScoreNoticeFrames = 0;
                }
                // The order sets the layering: table and discards first, then hands, the action
                // bar, overlays, the played-tile bubble, the skill panel and finally the pause
                // menu on top.
                drawDiscardsAndWind(g);
                drawPlayerHands(g);
                drawPrompt(g);
                // Only nonzero during the repaint that showOverlay forces, so the extra back shows
                // for one frame.
                if (overlayPlayer == 2 || overlayPlayer == 3 || overlayPlayer == 4) {
                    if (overlayPlayer == 2) {
                        drawTileByType(g, 2, 140, 3, 0);
                    } else if (overlayPlayer == 3) {
                        drawTileByType(g, 20, 2, 2, 0);
                    } else if (overlayPlayer == 4) {
                        drawTileByType(g, 164, 21, 4, 0);
                    }
                }
                if (displayTile != null) {
                    g.setClip(0, 0, 240, 320);
                    g.setClip(0, 0, 240, 320);
                    // playedTileSeat is player - 1: 0 bottom, 1 left, 2 top, 3 right. The tile face
                    // sits 17 or 18 px right of the bubble corner and 13 px below it.
                    if (playedTileSeat == 0) {
                        g.setClip(0, 0, 240, 320);
                        g.drawImage(bubbleImage, 118, 231, 20);
                        drawTileByType(g, 135, 244, 1, displayTile.imageIndex);
                    } else if (playedTileSeat == 1) {
                        g.setClip(0, 0, 240, 320);
                        g.drawImage(bubbleImage, 21, 155, 20);
                        drawTileByType(g, 39, 168, 1, displayTile.imageIndex);
                    } else if (playedTileSeat == 2) {
                        g.setClip(0, 0, 240, 320);
                        g.drawImage(bubbleImage, 111, 22, 20);
                        drawTileByType(g, 128, 35, 1, displayTile.imageIndex);
                    } else if (playedTileSeat == 3) {
                        g.setClip(0, 0, 240, 320);
                        g.drawImage(bubbleImage, 180, 165, 20);
                        drawTileByType(g, 197, 178, 1, displayTile.imageIndex);
                    }
                }
                if (game.gameLoop.skillPanelOpen) {
                    drawSkillPanel(g);
                }
                // When menuConfirmed is set, showingMenu is cleared but the menu is still drawn on
                // this frame. pauseItemsImage holds one 36 px row per item, chosen by menuIndex 0
                // to 4.
                if (game.gameLoop.showingMenu) {
                    if (game.gameLoop.menuConfirmed) {
                        game.gameLoop.showingMenu = false;
                    }
                    g.setClip(0, 0, 240, 320);
                    g.drawImage(pauseBackgroundImage, 0, 0, 0);
                    if (game.gameLoop.menuIndex == 0) {
                        drawSpriteClip(g, pauseItemsImage, 54, 73, 133, 36, 0, 0);
                    } else if (game.gameLoop.menuIndex == 1) {
                        drawSpriteClip(g, pauseItemsImage, 55, 110, 133, 36, 0, 36);
                    } else if (game.gameLoop.menuIndex == 2) {
                        drawSpriteClip(g, pauseItemsImage, 54, 142, 133, 36, 0, 72);
                    } else if (game.gameLoop.menuIndex == 3) {
                        drawSpriteClip(g, pauseItemsImage, 54, 180, 133, 36, 0, 108);
                    } else if (game.gameLoop.menuIndex == 4) {
                        drawSpriteClip(g, pauseItemsImage, 54, 212, 133, 36, 0, 144);
                    }
                }
            } else if (screenId == 4) {
                drawTableOverview(g);
            } else if (screenId != 5) {
                if (screenId == 2) {
                    waitingInput = false;
                    drawResultScreen(g);
                } else if (screenId == 37) {
                    try {
                        drawPlayerHands(g);
                        drawDiscardsAndWind(g);
                        // The prompt is drawn four times in the dark colour, each 1 px off the
                        // centre in one direction, and then once in the light colour at the
                        // centre.
                        if (hasWinner) {
                            g.setClip(0, 0, 240, 320);
                            g.setColor(13773459);
                            g.setFont(textFont);
                            // 描边文字
                            g.drawString("按确定键继续！", 80, 160, 20);
                            g.drawString("按确定键继续！", 78, 160, 20);
                            g.drawString("按确定键继续！", 79, 161, 20);
                            g.drawString("按确定键继续！", 79, 159, 20);
                            g.setColor(16643609);
                            g.drawString("按确定键继续！", 79, 160, 20);
                            // Shows a bubble with action icon row 0 beside the seat whose turn it
                            // is (MJGame.winnerSeat 1 to 4).
                            int turn = MJGame.winnerSeat;
                            if (turn == 1) {
                                g.setClip(0, 0, 240, 320);
                                g.drawImage(bubbleImage, 100, 240, 20);
                                drawSpriteClip(g, actionIconsImage, 119, 259, 19, 19, 0, 0);
                            } else if (turn == 2) {
                                g.setClip(0, 0, 240, 320);
                                g.drawImage(bubbleImage, 26, 92, 20);
                                drawSpriteClip(g, actionIconsImage, 45, 111, 19, 19, 0, 0);
                            } else if (turn == 3) {
                                g.setClip(0, 0, 240, 320);
                                g.drawImage(bubbleImage, 93, 18, 20);
                                drawSpriteClip(g, actionIconsImage, 112, 37, 19, 19, 0, 0);
                            } else if (turn == 4) {
                                g.setClip(0, 0, 240, 320);
                                g.drawImage(bubbleImage, 185, 220, 20);
                                drawSpriteClip(g, actionIconsImage, 204, 239, 19, 19, 0, 0);
                            }
                            // Trace for the banner: for phases 0 to 19, bx = 10 * phase and by = 5
                            // * phase. From 20 to 30 both hold at 200 and 100. From 31 on, bx = 7
                            // * phase and by = 3 * (50 - phase), which goes below zero after phase
                            // 50. The banner is drawn at (bx - 111, by + 28), so phase 10 puts it
                            // at (-11, 78).
                            if (resultMode == 1 | resultMode == 2) {
                                if (animPhase < 60) {
                                    animPhase++;
                                }
                                animFrame++;
                                int bx;
                                if (animPhase < 20) {
                                    bx = animPhase * 10;
                                } else if (animPhase > 30) {
                                    bx = animPhase * 7;
                                } else {
                                    bx = 200;
                                }
                                int by;
                                if (animPhase < 20) {
                                    by = animPhase * 5;
                                } else if (animPhase > 30) {
                                    by = (50 - animPhase) * 3;
                                } else {
                                    by = 100;
                                }
                                if (resultMode == 1) {
                                    drawSpriteClip(g, bannerImage, bx - 111, by + 28, 125, 34, 0, 0);
                                } else if (resultMode == 2) {
                                    drawSpriteClip(g, bannerImage, bx - 111, by + 28, 125, 35, 0, 34);
                                }
                            }
                        } else if (!hasWinner) {
                            g.setClip(0, 0, 240, 320);
                            for (int row = 0; row < 4; row++) {
                                for (int col = 0; col < 4; col++) {
                                    g.drawImage(drawnGameImage, 65, 131, 20);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (screenId == 200) {
                    g.setClip(0, 0, 240, 320);
                    g.drawImage(splashImage, 0, 0, 0);
                }
            }
            // Drawn after the screen body so it sits on top. bubbleSeat picks the seat bubble (0
            // bottom, 1 left, 2 top, 3 right). bubbleIcon 0 to 3 picks a 19 px action icon row;
            // 4 to 8 picks a fan-name row at sy = (index - 2) * 24, so 4 gives 48. Any other value
            // draws only the bubble.
            if (bubbleIcon != -1 && screenId == 1) {
                int type = bubbleSeat;
                int index = bubbleIcon;
                if (type == 0) {
                    g.setClip(0, 0, 240, 320);
                    g.drawImage(bubbleImage, 100, 220, 20);
                    if (index >= 0 && index <= 3) {
                        drawSpriteClip(g, actionIconsImage, 119, 239, 19, 19, 0, index * 19);
                    } else if (index >= 4 && index <= 8) {
                        drawSpriteClip(g, fanNamesImage, 98, 234, 63, 22, 0, (index - 4 + 2) * 24);
                    }
                } else if (type == 1) {
                    g.setClip(0, 0, 240, 320);
                    g.drawImage(bubbleImage, 26, 92, 20);
                    if (index >= 0 && index <= 3) {
                        drawSpriteClip(g, actionIconsImage, 45, 111, 19, 19, 0, index * 19);
                    } else if (index >= 4 && index <= 8) {
                        drawSpriteClip(g, fanNamesImage, 31, 106, 63, 22, 0, (index - 4 + 2) * 24);
                    }
                } else if (type == 2) {
                    g.setClip(0, 0, 240, 320);
                    g.drawImage(bubbleImage, 93, 18, 20);
                    if (index >= 0 && index <= 3) {
                        drawSpriteClip(g, actionIconsImage, 112, 37, 19, 19, 0, index * 19);
                    } else if (index >= 4 && index <= 8) {
                        drawSpriteClip(g, fanNamesImage, 98, 32, 63, 22, 0, (index - 4 + 2) * 24);
                    }
                } else if (type == 3) {
                    g.setClip(0, 0, 240, 320);
                    g.drawImage(bubbleImage, 185, 220, 20);
                    if (index >= 0 && index <= 3) {
                        drawSpriteClip(g, actionIconsImage, 204, 239, 19, 19, 0, index * 19);
                    } else if (index >= 4 && index <= 8) {
                        drawSpriteClip(g, fanNamesImage, 190, 234, 63, 22, 0, (index - 4 + 2) * 24);
                    }
                }
            }
            // smallFont is assigned only here, and layoutText measures with it, so at least one
            // paint must pass this line before layoutText runs.
            smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(smallFont);
            // Screens 14 to 21 and 107 share the backdrop. Screens 15 to 21 then shift the origin
            // by (32, 56), which is (240 - 176) / 2 and (320 - 208) / 2, centring a 176x208 area;
            // drawScoreBoard undoes the shift.
            if ((screenId > 13 && screenId <= 21) || screenId == 107) {
                g.setClip(0, 0, 240, 320);
                g.setClip(0, 0, 240, 320);
                g.drawImage(menuBackdropImage, 0, 0, 0);
                if (screenId == 15 || screenId == 16 || screenId == 17 || screenId == 18 || screenId == 19 || screenId == 20 || screenId == 21) {
                    g.setClip(0, 0, 240, 320);
                    g.translate(32, 56);
                }
            }
            // Main menu. buttonStrip has one 36 px row per entry, chosen by mainMenuIndex. Clearing
            // exitImage and lastImage frees them; they are reloaded on their next use.
            if (screenId == 13) {
                exitImage = null;
                lastImage = null;
                g.setClip(0, 0, 240, 320);
                g.drawImage(backgroundImage, 0, 0, 0);
                // The clip makes a 151x36 window, so mainMenuIndex 3 shows the strip row at sy
                // 108.
                drawSpriteClip(g, buttonStrip, 46, 250, 151, 36, 0, 36 * mainMenuIndex);
                g.setClip(0, 0, 240, 320);
                g.drawImage(menuRightLabelImage, 185, 255, 0);
                g.drawImage(menuLeftLabelImage, 10, 255, 0);
                return;
            }
            if (screenId == 16) {
                drawSpriteClip(g, titleImage, 10, -19, 124, 36, 0, 0);
                drawTextLines(g, 30, 54);
                g.drawImage(rightSoftKeyImage, 205, 262, 40);
                // The down arrow shows on every page but the last and the up arrow on every page
                // but the first. The last page index is lastLine / linesPerPage.
                if (pageIndex == 0) {
                    g.drawImage(downArrowImage, 160, 172, 0);
                } else {
                    if (pageIndex != lastLine / linesPerPage) {
                        g.drawImage(downArrowImage, 160, 172, 0);
                        g.drawImage(upArrowImage, 160, 67, 0);
                        return;
                    }
                    g.drawImage(upArrowImage, 160, 67, 0);
                }
            } else if (screenId == 17) {
                drawSpriteClip(g, titleImage, 10, -19, 124, 36, 0, 36);
                drawTextLines(g, 27, 60);
                g.drawImage(rightSoftKeyImage, 205, 262, 40);
                if (pageIndex == 0) {
                    g.drawImage(downArrowImage, 160, 172, 0);
                } else {
                    if (pageIndex != lastLine / linesPerPage) {
                        g.drawImage(downArrowImage, 160, 172, 0);
                        g.drawImage(upArrowImage, 160, 67, 0);
                        return;
                    }
                    g.drawImage(upArrowImage, 160, 67, 0);
                }
            } else {
                if (screenId == 18) {
                    drawScoreBoard(g);
                    return;
                }
                if (screenId == 107) {
                    drawAboutScreen(g);
                    return;
                }
                // Screen 101 draws nothing beyond the shared backdrop.
                if (screenId != 101) {
                    // The portrait sheet is a 2x2 grid: left cells are 42 px wide at sx 0, right
                    // cells are 52 px wide at sx 42, and rows are 60 px tall. When
                    // opponentBeaten[k] is nonzero, portraitImage is drawn in that slot.
                    if (screenId == 100) {
                        g.setClip(0, 0, 240, 320);
                        g.drawImage(characterBackgroundImage, 0, 0, 0);
                        if (game.opponentBeaten[0] == 0) {
                            drawSpriteClip(g, portraitSheetImage, 43, 85, 42, 60, 0, 0);
                        } else {
                            g.setClip(0, 0, 240, 320);
                            g.drawImage(portraitImage, 43, 85, 0);
                        }
                        if (game.opponentBeaten[1] == 0) {
                            drawSpriteClip(g, portraitSheetImage, 150, 85, 52, 60, 42, 0);
                        } else {
                            g.setClip(0, 0, 240, 320);
                            g.drawImage(portraitImage, 150, 85, 0);
                        }
                        if (game.opponentBeaten[2] == 0) {
                            drawSpriteClip(g, portraitSheetImage, 43, 187, 42, 60, 0, 60);
                        } else {
                            g.setClip(0, 0, 240, 320);
                            g.drawImage(portraitImage, 43, 187, 0);
                        }
                        if (game.opponentBeaten[3] == 0) {
                            drawSpriteClip(g, portraitSheetImage, 150, 187, 52, 60, 42, 60);
                        } else {
                            g.setClip(0, 0, 240, 320);
                            g.drawImage(portraitImage, 150, 187, 0);
                        }
                        g.setClip(0, 0, 240, 320);
                        // seatChoice 1 to 4 places the mark beside the matching portrait. Any
                        // other value shows no mark.
                        if (seatChoice == 1) {
                            g.drawImage(selectMarkImage, 84, 144, 0);
                        } else if (seatChoice == 2) {
                            g.drawImage(selectMarkImage, 206, 144, 0);
                        } else if (seatChoice == 3) {
                            g.drawImage(selectMarkImage, 84, 240, 0);
                        } else if (seatChoice == 4) {
                            g.drawImage(selectMarkImage, 206, 240, 0);
                        }
                        // Anchor 36 is BOTTOM | LEFT and 40 is BOTTOM | RIGHT, pinning the
                        // soft-key labels to the lower corners.
                        g.drawImage(leftSoftKeyImage, 0, 320, 36);
                        g.drawImage(rightSoftKeyImage, 240, 320, 40);
                        return;
                    }
                    if (screenId == 102) {
                        g.drawImage(endImage, 0, 0, 0);
                        return;
                    }
                    // blinkCount goes up by one per frame until it reaches 110, where blinkActive
                    // and blinkWaiting are set. From there it counts down to 105, clears
                    // blinkActive, and counts up again, so it swings between 105 and 110.
                    // blinkFinished is set once the count reaches 72. The frame rate stays 30
                    // until blinkWaiting is first set, and then drops to 5.
                    if (screenId == 103) {
                        if (!blinkFinished) {
                            GameLoop.frameRate = 30;
                        }
                        if (blinkFinished && blinkWaiting) {
                            GameLoop.frameRate = 5;
                        } else if (blinkFinished && !blinkWaiting) {
                            GameLoop.frameRate = 30;
                        }
                        if (!blinkActive) {
                            blinkCount++;
                        }
                        if (blinkActive) {
                            blinkCount--;
                        }
                        int slide = blinkCount;
                        g.setClip(0, 0, 240, 320);
                        g.drawImage(splashImage, 0, 0, 0);
                        if (blinkCount >= 72) {
                            blinkFinished = true;
                        }
                        if (260 - slide == 150 && !blinkActive) {
                            blinkActive = true;
                            blinkWaiting = true;
                        }
                        if (260 - slide == 155 && blinkActive) {
                            blinkActive = false;
                        }
                        return;
                    }
                    // Screen 104 goes straight to loadTarget when loading ends, while screen 105
                    // first loads images for the target picked by mainMenuIndex.
                    if (screenId == 104) {
                        drawLoadingScreen(g);
                        return;
                    }
                    if (screenId == 105) {
                        drawLoadingScreen(g);
                        return;
                    }
                    // Only fills white and counts frames.
                    if (screenId == 106) {
                        g.setColor(16777215);
                        g.fillRect(0, 0, 240, 320);
                        paintCounter++;
                        return;
                    }
                    // The question is centred in both directions, and the two answer labels sit at
                    // the lower left and lower right corners.
                    if (screenId == 110) {
                        String question = "是否退出";
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        g.setColor(16777215);
                        g.setFont(labelFont);
                        g.drawString(question, (240 - labelFont.stringWidth(question)) / 2, (320 - (labelFont.getHeight() + 5)) / 2, 0);
                        g.drawString("是", 0, 320 - labelFont.getHeight(), 0);
                        g.drawString("否", 240 - labelFont.stringWidth("是"), 320 - labelFont.getHeight(), 0);
                        return;
                    }
                    // The logo is read once. If reading fails, lastImage stays null, the draw
                    // throws into the outer catch, and the load is tried again on the next frame.
                    if (screenId == 111) {
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        g.setColor(16777215);
                        g.setFont(labelFont);
                        if (lastImage == null) {
                            try {
                                lastImage = Image.createImage("/logo/last.png");
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                        g.drawImage(lastImage, 0, 0, 0);
                        return;
                    }
                    if (screenId != 112) {
                        // Shown after hideNotify while paused. keyPressed resumes on the * key.
                        if (screenId == 0) {
                            g.setColor(0);
                            g.fillRect(0, 0, 240, 320);
                            g.setColor(16777215);
                            g.drawString("按*键继续", 120, 140, 17);
                            return;
                        }
                        // Anchor 17 is TOP | HCENTER, so the question is centred on x 120. The two
                        // labels are pinned to the bottom corners.
                        if (screenId == 301) {
                            g.setColor(0);
                            g.fillRect(0, 0, 240, 320);
                            g.setColor(16777215);
                            g.drawString("是否回主菜单", 120, 160, 17);
                            g.drawString("确定", 1, 319, 36);
                            g.drawString("返回", 239, 319, 40);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * titleImage row sy 72 is centred using the whole image width, and the soft-key label is
     * anchored BOTTOM | RIGHT at (237, 317). Screen 107 is not shifted by paint, so these are
     * screen coordinates.
     */
    private void drawAboutScreen(Graphics g) {
        drawSpriteClip(g, titleImage, (240 - titleImage.getWidth()) / 2, 29, 124, 36, 0, 72);
        for (int i = 0; i < aboutInfo.length; i++) {
            g.setColor(0);
            g.setClip(0, 0, 240, 320);
            g.drawString(aboutInfo[i], 10, 100 + i * 20, 0);
        }
        g.drawImage(rightSoftKeyImage, 237, 317, 40);
    }

    /**
     * No screen logic runs here. The key is only recorded as codes in the fields, apart from the
     * resume path on screen 0.
     */
    public final void keyPressed(int keyCode) {
        // On the table with no prompt open and no discard expected, the key is dropped without
        // touching keyDown or any state field.
        if (promptState == 0 && screenId == 1 && !awaitingDiscard) {
            return;
        }
        keyDown = true;
        lastKeyCode = keyCode;
        keyState = 1;
        // Codes -6 and -7 are stored only in softLeftKey and softRightKey. Every other code goes
        // through both the digit switch and the game-action switch.
        if (lastKeyCode == -6) {
            if (game.gameLoop.showingMenu) {
                softLeftKey = 2;
            } else if (game.gameLoop.skillPanelOpen) {
                softLeftKey = 3;
                if (!game.gameLoop.skillHintShown && game.gameLoop.skillEnabled) {
                    softLeftKey = 4;
                }
            } else {
                softLeftKey = 1;
            }
        } else if (lastKeyCode == -7) {
            if (game.gameLoop.showingMenu) {
                softRightKey = 2;
            } else if (game.gameLoop.skillPanelOpen) {
                softRightKey = 3;
            } else {
                softRightKey = 1;
            }
        } else {
            // Key 7 always gets 1, and key 9 only ever gets 1 or 2. For keys 2, 5, 6, 8 and fire,
            // the unshown hint (4) takes precedence over skillMode (5); for key 4 and the arrows,
            // skillMode is tested first.
            switch (lastKeyCode) {
                case KEY_NUM2:
                    if (game.gameLoop.showingMenu) {
                        key2State = 2;
                    } else if (game.gameLoop.skillPanelOpen) {
                        key2State = 3;
                        if (!game.gameLoop.skillHintShown && game.gameLoop.skillEnabled) {
                            key2State = 4;
                        } else if (game.gameLoop.skillMode) {
                            key2State = 5;
                        }
                    } else {
                        key2State = 1;
                    }
                    break;
                case KEY_NUM4:
                    if (game.gameLoop.showingMenu) {
                        key4State = 2;
                    } else if (game.gameLoop.skillPanelOpen) {
                        key4State = 3;
                        if (game.gameLoop.skillMode) {
                            key4State = 5;
                        } else if (!game.gameLoop.skillHintShown && game.gameLoop.skillEnabled) {
                            key4State = 4;
                        }
                    } else {
                        key4State = 1;
                    }
                    break;
                case KEY_NUM5:
                    if (game.gameLoop.showingMenu) {
                        key5State = 2;
                    } else if (game.gameLoop.skillPanelOpen) {
                        key5State = 3;
                        if (!game.gameLoop.skillHintShown && game.gameLoop.skillEnabled) {
                            key5State = 4;
                        } else if (game.gameLoop.skillMode) {
                            key5State = 5;
                        }
                    } else {
                        key5State = 1;
                    }
                    break;
                case KEY_NUM6:
                    if (game.gameLoop.showingMenu) {
                        key6State = 2;
                    } else if (game.gameLoop.skillPanelOpen) {
                        key6State = 3;
                        if (!game.gameLoop.skillHintShown && game.gameLoop.skillEnabled) {
                            key6State = 4;
                        } else if (game.gameLoop.skillMode) {
                            key6State = 5;
                        }
                    } else {
                        key6State = 1;
                    }
                    break;
                case KEY_NUM7:
                    key7State = 1;
                    break;
                case KEY_NUM8:
                    if (game.gameLoop.showingMenu) {
                        key8State = 2;
                    } else if (game.gameLoop.skillPanelOpen) {
                        key8State = 3;
                        if (!game.gameLoop.skillHintShown && game.gameLoop.skillEnabled) {
                            key8State = 4;
                        } else if (game.gameLoop.skillMode) {
                            key8State = 5;
                        }
                    } else {
                        key8State = 1;
                    }
                    break;
                case KEY_NUM9:
                    if (game.gameLoop.showingMenu) {
                        key9State = 2;
                    } else {
                        key9State = 1;
                    }
                    break;
                default:
                    break;
            }
            // The game action is tested for every non-soft key, so a key that is both a digit and
            // an action sets both fields.
            switch (getGameAction(lastKeyCode)) {
                case UP:
                    if (game.gameLoop.showingMenu) {
                        upState = 2;
                    } else if (game.gameLoop.skillPanelOpen) {
                        upState = 3;
                        if (game.gameLoop.skillMode) {
                            upState = 5;
                        } else if (!game.gameLoop.skillHintShown && game.gameLoop.skillEnabled) {
                            upState = 4;
                        }
                    } else {
                        upState = 1;
                    }
                    break;
                case LEFT:
                    if (game.gameLoop.showingMenu) {
                        leftState = 2;
                    } else if (game.gameLoop.skillPanelOpen) {
                        leftState = 3;
                        if (game.gameLoop.skillMode) {
                            leftState = 5;
                        } else if (!game.gameLoop.skillHintShown && game.gameLoop.skillEnabled) {
                            leftState = 4;
                        }
                    } else {
                        leftState = 1;
                    }
                    break;
                case RIGHT:
                    if (game.gameLoop.showingMenu) {
                        rightState = 2;
                    } else if (game.gameLoop.skillPanelOpen) {
                        rightState = 3;
                        if (game.gameLoop.skillMode) {
                            rightState = 5;
                        } else if (!game.gameLoop.skillHintShown && game.gameLoop.skillEnabled) {
                            rightState = 4;
                        }
                    } else {
                        rightState = 1;
                    }
                    break;
                case DOWN:
                    if (game.gameLoop.showingMenu) {
                        downState = 2;
                    } else if (game.gameLoop.skillPanelOpen) {
                        downState = 3;
                        if (game.gameLoop.skillMode) {
                            downState = 5;
                        } else if (!game.gameLoop.skillHintShown && game.gameLoop.skillEnabled) {
                            downState = 4;
                        }
                    } else {
                        downState = 1;
                    }
                    break;
                case FIRE:
                    if (game.gameLoop.showingMenu) {
                        fireState = 2;
                    } else if (game.gameLoop.skillPanelOpen) {
                        fireState = 3;
                        if (!game.gameLoop.skillHintShown && game.gameLoop.skillEnabled) {
                            fireState = 4;
                        } else if (game.gameLoop.skillMode) {
                            fireState = 5;
                        }
                    } else {
                        fireState = 1;
                    }
                    break;
                default:
                    break;
            }
        }
        if (screenId == 0) {
            // 按 * 键从暂停画面恢复
            if (lastKeyCode == KEY_STAR) {
                System.gc();
                // Restores the screen saved by hideNotify. If the pause menu was open, soundOn
                // stays 0 through the save check, is restored afterwards, and the menu reopens.
                // Otherwise soundOn is restored first and the menu stays closed.
                screenId = savedScreen;
                if (!resumeAfterHide) {
                    MJGame.soundOn = savedSoundOn;
                }
                if (MJGame.soundOn == 1) {
                    MJGame.settings.resume();
                }
                // The menu reopens only if the table was hidden with it open. In every other case
                // the menu is forced closed.
                if (resumeAfterHide) {
                    game.gameLoop.showingMenu = true;
                    MJGame.soundOn = savedSoundOn;
                    resumeAfterHide = false;
                } else {
                    game.gameLoop.showingMenu = false;
                }
                // serviceRepaints waits for the restored screen to be drawn before keyPressed
                // returns.
                pendingRedraw = false;
                repaint();
                serviceRepaints();
            }
        }
    }

    /**
     * Only digit keys are reset here, including key 7, which resetKeys leaves alone. keyDown,
     * keyState, the soft keys, the arrows and fire stay set until resetKeys.
     */
    protected final void keyReleased(int keyCode) {
        if (keyCode != -6 && keyCode != -7) {
            switch (keyCode) {
                case KEY_NUM2:
                    key2State = 0;
                    break;
                case KEY_NUM4:
                    key4State = 0;
                    break;
                case KEY_NUM5:
                    key5State = 0;
                    break;
                case KEY_NUM6:
                    key6State = 0;
                    break;
                case KEY_NUM7:
                    key7State = 0;
                    break;
                case KEY_NUM8:
                    key8State = 0;
                    break;
                case KEY_NUM9:
                    key9State = 0;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * displayTile is cleared, so the played-tile bubble disappears, while lastDisplayedTile keeps
     * the tile. overlayPlayer is reset right after serviceRepaints returns, so only that one frame
     * shows the extra back.
     */
    public final void showOverlay(int player) {
        displayTile = null;
        overlayPlayer = player;
        repaint();
        serviceRepaints();
        overlayPlayer = 0;
    }

    /**
     * winner 0 means no win and keeps the overlay off. Otherwise winner - 1 picks the seat bubble
     * and, on a self-draw, GameLoop.selfDrawIcon becomes bubbleIcon. The icon is painted while
     * still on screen 1 and held for one second by sleeping on the calling thread. Then screen 37
     * is shown, and the records and deltas are stored for the result screen.
     */
    public final void showResultScreen(int winner, boolean selfDraw, Vector records, int[] gains) {
        if (winner != 0) {
            bubbleIcon = selfDraw ? GameLoop.selfDrawIcon : 0;
            bubbleSeat = winner - 1;
            hasWinner = true;
        } else {
            hasWinner = false;
        }
        repaint();
        serviceRepaints();
        try {
            // The sleep blocks the calling thread for the whole second, and any interruption is
            // ignored.
            Thread.sleep(1000L);
        } catch (Exception ex) {
        }
        screenId = 37;
        resultRecords = records;
        scoreDeltas = gains;
        repaint();
        serviceRepaints();
    }

    /**
     * A raised, visible tile is drawn 3 px higher, with the cursor 6 px above it, so a tile at y
     * 276 is drawn at 273 with the cursor at (x + 3, 267). hidden only stops the lift and the
     * cursor. A null tile draws nothing, and a tile with tileKind 5 gets no face.
     */
    private void drawTileSlot(Graphics g, MahjongTile tile, int x, int y, boolean hidden, int tileType) {
        if (tile != null && !hidden && tile.raised) {
            y -= 3;
            g.setClip(0, 0, 240, 320);
            g.drawImage(cursorImage, x + 3, y - 6, 20);
        }
        if (tile != null) {
            int idx = tile.imageIndex;
            if (tile.tileKind != 5) {
                drawTileByType(g, x, y, tileType, idx);
            }
        }
    }

    /**
     * There is no null check, so the tile must not be null. Callers that use lastDisplayedTile
     * need a tile to have been played in this session.
     */
    private void drawTile(Graphics g, MahjongTile tile, int x, int y, int tileType) {
        drawTileByType(g, x, y, tileType, tile.imageIndex);
    }

    /**
     * Shows the tile a player just played in that seat's bubble. startRound does not reset
     * discardCount, so firstDiscard is true only while discardCount is 1.
     */
    public final void playTile(int player, MahjongTile tile) {
        discardCount++;
        if (heavenlyWin) {
            heavenlyWin = false;
        }
        if (discardCount == 1) {
            firstDiscard = true;
        } else {
            firstDiscard = false;
            humanWin = false;
        }
        // Clearing the action icon leaves only the played-tile bubble on screen.
        bubbleIcon = -1;
        playedTileSeat = player - 1;
        displayTile = tile;
        lastDisplayedTile = tile;
        overlayPlayer = 0;
        repaint();
        serviceRepaints();
    }

    /**
     * Adds each candidate whose suit and rank are not already in tileBuffer, so tiles with equal
     * suit and rank are kept once. The prompt opens only if at least one tile was new. An empty
     * vector leaves allFound true and opens no prompt, though actionOffered[1] is still set.
     * startRound empties tileBuffer.
     */
    public final void setCandidates(Vector candidates) {
        candidateTiles = candidates;
        allFound = true;
        for (int i = 0; i < candidates.size(); i++) {
            MahjongTile tile = (MahjongTile) candidates.elementAt(i);
            if (HandState.find(tileBuffer, tile.suit, tile.rank) == null) {
                allFound = false;
                tileBuffer.addElement(tile);
            }
        }
        actionOffered[1] = true;
        if (!allFound) {
            promptState = 1;
            promptCursor = 1;
        }
        repaint();
        serviceRepaints();
    }

    /**
     * Raises the last tile of the hand and lowers the previously raised one. roundState must be a
     * HandState with at least one tile, since Vector.lastElement throws on an empty vector.
     * Setting awaitingDiscard last lets keyPressed accept table input without a prompt.
     */
    public final void selectLastTile() {
        if (cursorTile != null) {
            cursorTile.raised = false;
        }
        cursorTile = (MahjongTile) roundState.hand.lastElement();
        cursorTile.raised = true;
        if (needsRefresh) {
            game.state.busy = false;
            needsRefresh = false;
        }
        if (game.state.queue.size() > 0) {
            actionOffered[1] = true;
            promptState = 1;
            promptCursor = 1;
        }
        repaint();
        serviceRepaints();
        awaitingDiscard = true;
    }

    /**
     * Resets the per-round prompt state, but request flag 4 and discardCount keep their values.
     * Emptying tileBuffer means setCandidates treats every tile as new again.
     */
    public final void startRound(RoundState state) {
        roundState = state;
        screenId = 1;
        promptState = 0;
        awaitingDiscard = false;
        displayTile = null;
        bubbleIcon = -1;
        int i = 0;
        do {
            actionOffered[i] = false;
        } while (++i < 4);
        tileBuffer.removeAllElements();
        repaint();
        serviceRepaints();
    }

    /**
     * type must be 0 to 4. If flag 0 was already pending, promptCursor stays as it was; otherwise
     * the cursor moves to this type.
     */
    public final void setRequestFlag(int type) {
        boolean first = actionOffered[0];
        actionOffered[type] = true;
        promptState = 1;
        if (!first) {
            promptCursor = type;
        }
    }

    /**
     * options needs at least three entries. chowOptionCount counts the non-null ones, and
     * lastChowOption ends at the highest non-null index, or is left unchanged if all are null. The
     * cursor moves to 3 unless flag 0 or 2 is already pending.
     */
    public final void setChowOptions(MahjongTile[][] options) {
        chowOptionCount = 0;
        int i = 0;
        do {
            if (options[i] != null) {
                lastChowOption = i;
                chowOptionCount++;
            }
        } while (++i < 3);
        chowOptions = options;
        actionOffered[3] = true;
        promptState = 1;
        if (!actionOffered[0] && !actionOffered[2]) {
            promptCursor = 3;
        }
    }

    /**
     * player 1 to 4 becomes bubbleSeat 0 to 3. index uses the bubbleIcon codes described in paint.
     */
    public final void setHighlight(int player, int index) {
        bubbleIcon = index;
        bubbleSeat = player - 1;
        repaint();
        serviceRepaints();
    }

    /**
     * Bottom seat first, then hands[1] on the left, then drawRightHand for hands[3] and
     * drawTopHand for hands[2]. Meld tiles have their raised flag cleared so they never show the
     * cursor.
     */
    private void drawPlayerHands(Graphics g) {
        // The bottom seat's melds come from RoundState.meldGroups[0] and its hand from
        // roundState.hand. The other seats read game.getHands() and meldGroups 1 to 3. Each
        // section has its own catch, so a failure in the bottom melds still lets the hand and the
        // other seats draw.
        try {
            for (int i = 0; i < RoundState.meldGroups[0].size(); i++) {
                Vector group = (Vector) RoundState.meldGroups[0].elementAt(i);
                for (int j = 0; j < 3; j++) {
                    MahjongTile tile = (MahjongTile) group.elementAt(j);
                    boolean faceDown = tile.faceDown;
                    if (tile.raised) {
                        tile.raised = false;
                    }
                    // Meld slot n = i * 3 + j fills rows of six 17 px cells starting at x 60, with
                    // the second row 23 px below y 276. For example, the second group's first
                    // tile, n 3, lands at (111, 276). Only elements 0 to 2 are read, so every
                    // group needs at least three tiles.
                    int cx = (i * 3 + j) % 6 * 17 + 60;
                    int cy = (i * 3 + j) / 6 * 23 + 259 + 17;
                    // A group whose size is a multiple of three is drawn face up. A group whose
                    // size leaves remainder 1, such as four tiles, shows face-down tiles as plain
                    // backs and draws element 1 a second time, 2 px higher, to stand for the extra
                    // tile.
                    if (group.size() % 3 == 0) {
                        drawTileSlot(g, tile, cx, cy, false, 1);
                    } else if (group.size() % 3 == 1) {
                        if (faceDown) {
                            drawTileByType(g, cx, cy, 11, -1);
                        } else {
                            drawTileSlot(g, tile, cx, cy, false, 1);
                        }
                        if (j == 1) {
                            drawTileSlot(g, tile, cx, cy - 2, false, 1);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // With m melds, hand tile i takes position p = i + 3m. For p below 6, cx = 17p + 88; p
            // 6 gives 78; higher p gives 78 + 17 * (p % 7) + 17. cy is 276 for i below 6 - 3m and
            // 296 otherwise, so with no melds tile 2 sits at (122, 276) and tile 7 at (95, 296).
            int handSize = roundState.hand.size();
            for (int i = 0; i < handSize; i++) {
                MahjongTile tile = (MahjongTile) roundState.hand.elementAt(i);
                int cy;
                if (RoundState.meldGroups[0].size() < 3) {
                    cy = i < 6 - RoundState.meldGroups[0].size() * 3 ? 276 : 296;
                } else {
                    cy = 296;
                }
                int cx;
                if ((i + RoundState.meldGroups[0].size() * 3) / 6 == 0) {
                    cx = (i + RoundState.meldGroups[0].size() * 3) % 6 * 17 + 78 + 10;
                } else if ((i + RoundState.meldGroups[0].size() * 3) / 7 == 0) {
                    cx = 78;
                } else {
                    cx = 78 + (i + RoundState.meldGroups[0].size() * 3) % 7 * 17 + 17;
                }
                // 刚摸的牌单独放在右侧
                if (handSize % 3 == 2 && i + 1 == handSize) {
                    cx = 209;
                    cy = 297;
                }
                // Screen 1 uses type 0, with the face 5 px down. Screen 37 uses type 1, with the
                // face 2 px down. On screen 37, a 3n + 1 hand of the winning bottom seat also
                // shows the winning tile at (209, 297).
                if (screenId == 1) {
                    drawTileSlot(g, tile, cx, cy, false, 0);
                } else if (screenId == 37) {
                    drawTileSlot(g, tile, cx, cy, false, 1);
                    if (MJGame.winnerSeat == 1 && i + 1 == handSize && handSize % 3 == 1) {
                        MahjongTile dt;
                        if (displayTile != null) {
                            dt = displayTile;
                        } else {
                            dt = lastDisplayedTile;
                        }
                        drawTileSlot(g, dt, 209, 297, false, 1);
                    }
                }
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        TileList[] hands = game.getHands();
        int meldCount;
        // Left melds run in columns of six: n = i * 3 + j gives cx 44 for n below 6 and 23 after,
        // and cy = 201 - 15 * (n % 6). Drawing runs from the highest n down, so lower tiles are
        // drawn last and cover the ones above.
        for (int i = (meldCount = RoundState.meldGroups[1].size()) - 1; i >= 0; i--) {
            Vector group = (Vector) RoundState.meldGroups[1].elementAt(i);
            for (int j = 2; j >= 0; j--) {
                MahjongTile tile = (MahjongTile) group.elementAt(j);
                if (tile.raised) {
                    tile.raised = false;
                }
                boolean faceDown = tile.faceDown;
                // A face-down group shows backs on screen 1 only. On screen 37 it is drawn face
                // up.
                int cx = 17 - (i * 3 + j) / 6 * 21 + 17 + 10;
                int cy = 206 - (i * 3 + j) % 6 * 15 - 5;
                if (group.size() % 3 == 0) {
                    drawTile(g, tile, cx, cy, 5);
                } else if (group.size() % 3 == 1) {
                    if (faceDown && screenId == 1) {
                        drawTileByType(g, cx, cy, 12, -1);
                        if (j == 1) {
                            drawTileByType(g, cx, cy - 5, 12, -1);
                        }
                    } else {
                        drawTileSlot(g, tile, cx, cy, false, 5);
                        if (j == 1) {
                            drawTileSlot(g, tile, cx, cy - 5, false, 5);
                        }
                    }
                }
            }
        }
        // For p = i + 3m: p below 6 gives cy = 191 - 15p, p 6 gives 196, and higher p gives cy =
        // 196 - 15 * ((p + 1) % 7). So p 0 sits at 191 and p 7 at 181. Unrevealed backs use cx 34
        // for the first column and 10 for the second.
        for (int i = hands[1].size() - 1; i >= 0; i--) {
            int cx = 0;
            int cy;
            if ((i + meldCount * 3) / 6 == 0) {
                cy = 186 - (i + meldCount * 3) % 6 * 15 + 15 - 10;
            } else if ((i + meldCount * 3) / 7 == 0) {
                cy = 196;
            } else {
                cy = 186 - (i + meldCount * 3 + 1) % 7 * 15 + 15 - 5;
            }
            // The back column for i below 6 - 3m is x 34 and the rest use x 10. With three or more
            // melds every back is at x 10.
            if (screenId == 1 && !revealLeftHand) {
                if (meldCount < 3) {
                    cx = i < 6 - meldCount * 3 ? 34 : 10;
                } else if (meldCount >= 2) {
                    cx = 10;
                }
                drawTileByType(g, cx, cy, 3, 0);
            }
            // revealLeftHand shows this seat's hand face up. Positions 15 and beyond appear only
            // on seat 2's turn, when the tile of a 3n+2 hand moves to (44, 230).
            if (screenId == 1 && revealLeftHand) {
                if (i + meldCount * 3 >= 15 && MJGame.winnerSeat != 2) {
                    continue;
                }
                MahjongTile tile = (MahjongTile) hands[1].elementAt(i);
                if (meldCount < 3) {
                    cx = i < 6 - meldCount * 3 ? 37 : 17;
                } else if (meldCount >= 2) {
                    cx = 17;
                }
                if (MJGame.winnerSeat == 2 && hands[1].size() % 3 == 2 && i + 1 == hands[1].size()) {
                    cx = 44;
                    cy = 230;
                }
                drawTile(g, tile, cx, cy, 5);
                if (MJGame.winnerSeat == 2 && i + 1 == hands[1].size() && hands[1].size() % 3 == 1) {
                    cx = 44;
                    cy = 230;
                    if (displayTile != null) {
                        drawTile(g, displayTile, 44, 230, 5);
                    } else {
                        drawTile(g, lastDisplayedTile, 44, 230, 5);
                    }
                }
            }
            // Same layout as the revealed hand, but the first column is at x 39 and the winning
            // tile of a 3n + 1 hand always goes to (44, 230).
            if (screenId == 37 && (i + meldCount * 3 < 15 || MJGame.winnerSeat == 2)) {
                MahjongTile tile = (MahjongTile) hands[1].elementAt(i);
                if (meldCount < 3) {
                    cx = i < 6 - meldCount * 3 ? 39 : 17;
                } else if (meldCount >= 2) {
                    cx = 17;
                }
                if (MJGame.winnerSeat == 2 && hands[1].size() % 3 == 2 && i + 1 == hands[1].size()) {
                    cx = 44;
                    cy = 230;
                }
                drawTile(g, tile, cx, cy, 5);
                if (MJGame.winnerSeat == 2 && i + 1 == hands[1].size() && hands[1].size() % 3 == 1) {
                    if (displayTile != null) {
                        drawTile(g, displayTile, 44, 230, 5);
                    } else {
                        drawTile(g, lastDisplayedTile, 44, 230, 5);
                    }
                }
            }
        }
        drawRightHand(g);
        drawTopHand(g);
    }

    /**
     * type picks a cell from tileSheetImage and, for some types, a face drawn over it. Types 1 and
     * 7 are identical, 9 and 10 draw only a face, 5 or 2 px down, and 13 draws the hand-tile cell
     * with no face. Types not listed draw nothing. The clip is reset to the full screen
     * afterwards, so callers do not inherit the tile clip.
     */
    private void drawTileByType(Graphics g, int x, int y, int type, int imageIndex) {
        switch (type) {
            case 0: // 本家手牌
                drawSpriteClip(g, tileSheetImage, x, y, 17, 23, 0, 0);
                drawSpriteClip(g, tileFacesImage, x + 2, y + 5, 13, 16, imageIndex * 13, 0);
                break;
            case 1: // 本家亮出的牌
                drawSpriteClip(g, tileSheetImage, x, y, 17, 23, 17, 0);
                drawSpriteClip(g, tileFacesImage, x + 2, y + 2, 13, 16, imageIndex * 13, 0);
                break;
            case 2: // 对家牌背
                drawSpriteClip(g, tileSheetImage, x, y, 17, 23, 34, 0);
                break;
            case 3: // 左家牌背
                drawSpriteClip(g, tileSheetImage, x, y, 14, 25, 51, 0);
                break;
            case 4: // 右家牌背
                drawSpriteClip(g, tileSheetImage, x, y, 14, 25, 65, 0);
                break;
            case 5: // 左家亮出的牌
                drawSpriteClip(g, tileSheetImage, x, y, 20, 20, 79, 0);
                // leftFacesImage is a vertical strip with one 13 px row per face index, so index 3
                // reads the row at sy 39.
                drawSpriteClip(g, leftFacesImage, x + 2, y + 1, 16, 13, 0, imageIndex * 13);
                break;
            case 7:
                drawSpriteClip(g, tileSheetImage, x, y, 17, 23, 17, 0);
                drawSpriteClip(g, tileFacesImage, x + 2, y + 2, 13, 16, imageIndex * 13, 0);
                break;
            case 8: // 右家亮出的牌
                drawSpriteClip(g, tileSheetImage, x, y, 20, 20, 79, 0);
                // rightFacesImage runs the other way, with sy = 429 - 13 * index: index 0 is at
                // 429, index 3 at 390, and index 33 at the top row.
                drawSpriteClip(g, rightFacesImage, x + 2, y + 1, 16, 13, 0, 429 - imageIndex * 13);
                break;
            case 9: // 仅牌面
                drawSpriteClip(g, tileFacesImage, x + 2, y + 5, 13, 16, imageIndex * 13, 0);
                break;
            case 10:
                drawSpriteClip(g, tileFacesImage, x + 2, y + 2, 13, 16, imageIndex * 13, 0);
                break;
            case 11: // 扣下的牌（横排）
                drawSpriteClip(g, tileSheetImage, x, y, 17, 23, 119, 0);
                break;
            case 12: // 扣下的牌（竖排）
                drawSpriteClip(g, tileSheetImage, x, y, 20, 20, 99, 0);
                break;
            case 13:
                drawSpriteClip(g, tileSheetImage, x, y, 17, 23, 0, 0);
                break;
            default:
                break;
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Draws the right seat from hands[3] and meldGroups[3] with the same position numbering as the
     * left seat. Meld columns sit at cx 185 for n below 6 and 206 after, using type 8 faces.
     */
    private void drawRightHand(Graphics g) {
        TileList[] hands = game.getHands();
        int meldCount;
        for (int i = (meldCount = RoundState.meldGroups[3].size()) - 1; i >= 0; i--) {
            Vector group = (Vector) RoundState.meldGroups[3].elementAt(i);
            for (int j = 2; j >= 0; j--) {
                MahjongTile tile = (MahjongTile) group.elementAt(j);
                if (tile.raised) {
                    tile.raised = false;
                }
                boolean faceDown = tile.faceDown;
                // For n 0, cx = 203 - 12 - 6 = 185. Each further group of six slots moves 21 px
                // right.
                int cx = 203 + (i * 3 + j) / 6 * 21 - 12 - 6;
                int cy = 206 - (i * 3 + j) % 6 * 15 - 5;
                if (group.size() % 3 == 0) {
                    drawTile(g, tile, cx, cy, 8);
                } else if (group.size() % 3 == 1) {
                    if (faceDown && screenId == 1) {
                        drawTileByType(g, cx, cy, 12, -1);
                        if (j == 1) {
                            drawTileByType(g, cx, cy - 5, 12, -1);
                        }
                    } else {
                        drawTileSlot(g, tile, cx, cy, false, 8);
                        if (j == 1) {
                            drawTileSlot(g, tile, cx, cy - 5, false, 8);
                        }
                    }
                }
            }
        }
        // For p = i + 3m: p below 6 gives cy = 181 - 15p, p 6 gives 186, and higher p gives 186 -
        // 15 * ((p + 1) % 7).
        for (int i = hands[3].size() - 1; i >= 0; i--) {
            int cx = 0;
            int cy;
            if ((i + meldCount * 3) / 6 == 0) {
                cy = 186 - (i + meldCount * 3) % 6 * 15 + 15 - 20;
            } else if ((i + meldCount * 3) / 7 == 0) {
                cy = 186;
            } else {
                cy = 186 - (i + meldCount * 3 + 1) % 7 * 15 + 15 - 15;
            }
            // Backs at position 15 or higher are skipped here. Visible backs use cx 194 for the
            // first column and 217 for the second.
            if (screenId == 1 && !revealRightHand) {
                if (i + meldCount * 3 >= 15) {
                    continue;
                }
                if (meldCount < 3) {
                    cx = i < 6 - meldCount * 3 ? 194 : 217;
                } else if (meldCount >= 2) {
                    cx = 217;
                }
                drawTileByType(g, cx, cy, 4, 0);
            }
            if (screenId == 1 && revealRightHand) {
                if (i + meldCount * 3 >= 15 && MJGame.winnerSeat != 4) {
                    continue;
                }
                MahjongTile tile = (MahjongTile) hands[3].elementAt(i);
                if (meldCount < 3) {
                    cx = i < 6 - meldCount * 3 ? 184 : 206;
                } else if (meldCount >= 2) {
                    cx = 206;
                }
                if (MJGame.winnerSeat == 4 && hands[3].size() % 3 == 2 && i + 1 == hands[3].size()) {
                    cx = 207;
                    cy = 62;
                }
                drawTile(g, tile, cx, cy, 8);
                // On screen 1 the winning tile of a 3n + 1 hand goes to (207, 82), while on screen
                // 37 it goes to (207, 62).
                if (MJGame.winnerSeat == 4 && i + 1 == hands[3].size() && hands[3].size() % 3 == 1) {
                    cx = 207;
                    cy = 82;
                    if (displayTile != null) {
                        drawTile(g, displayTile, 207, 82, 8);
                    } else {
                        drawTile(g, lastDisplayedTile, 207, 82, 8);
                    }
                }
            }
            if (screenId == 37 && (i + meldCount * 3 < 15 || MJGame.winnerSeat == 4)) {
                MahjongTile tile = (MahjongTile) hands[3].elementAt(i);
                if (meldCount < 3) {
                    cx = i < 6 - meldCount * 3 ? 184 : 206;
                } else if (meldCount >= 2) {
                    cx = 206;
                }
                if (MJGame.winnerSeat == 4 && hands[3].size() % 3 == 2 && i + 1 == hands[3].size()) {
                    cx = 207;
                    cy = 62;
                }
                drawTile(g, tile, cx, cy, 8);
                if (MJGame.winnerSeat == 4 && i + 1 == hands[3].size() && hands[3].size() % 3 == 1) {
                    if (displayTile != null) {
                        drawTile(g, displayTile, 207, 62, 8);
                    } else {
                        drawTile(g, lastDisplayedTile, 207, 62, 8);
                    }
                }
            }
        }
    }

    /**
     * Unlike the other seats, the top seat's hand is drawn before its melds, so the melds cover
     * overlapping hand tiles.
     */
    private void drawTopHand(Graphics g) {
        TileList[] hands = game.getHands();
        int meldCount = RoundState.meldGroups[2].size();
        for (int i = hands[2].size() - 1; i >= 0; i--) {
            int cy = 0;
            int cx;
            // p below 6 gives cx = 138 - 17p, p 6 gives 145, and higher p gives 128 - 17 * (p %
            // 7). So p 2 sits at x 104.
            if ((i + meldCount * 3) / 6 == 0) {
                cx = 155 - (i + meldCount * 3) % 6 * 17 - 17;
            } else if ((i + meldCount * 3) / 7 == 0) {
                cx = 145;
            } else {
                cx = 155 - (i + meldCount * 3) % 7 * 17 - 7 - 20;
            }
            if (screenId == 1 && !revealTopHand) {
                if (meldCount < 3) {
                    cy = i < 6 - meldCount * 3 ? 20 : 7;
                } else if (meldCount >= 2) {
                    cy = 7;
                }
                drawTileByType(g, cx, cy, 2, 0);
            }
            if (screenId == 1 && revealTopHand) {
                MahjongTile tile = (MahjongTile) hands[2].elementAt(i);
                if (meldCount < 3) {
                    cy = i < 6 - meldCount * 3 ? 27 : 7;
                } else if (meldCount >= 2) {
                    cy = 12;
                }
                if (MJGame.winnerSeat == 3 && hands[2].size() % 3 == 2 && i + 1 == hands[2].size()) {
                    cx = 20;
                    cy = 11;
                }
                drawTile(g, tile, cx, cy, 7);
                if (MJGame.winnerSeat == 3 && i + 1 == hands[2].size() && hands[2].size() % 3 == 1) {
                    cx = 20;
                    cy = 11;
                    if (displayTile != null) {
                        drawTile(g, displayTile, 20, 11, 7);
                    } else {
                        drawTile(g, lastDisplayedTile, 20, 11, 7);
                    }
                }
            }
            if (screenId == 37) {
                MahjongTile tile = (MahjongTile) hands[2].elementAt(i);
                if (meldCount < 3) {
                    cy = i < 6 - meldCount * 3 ? 27 : 7;
                } else if (meldCount >= 2) {
                    cy = 12;
                }
                if (MJGame.winnerSeat == 3 && hands[2].size() % 3 == 2 && i + 1 == hands[2].size()) {
                    cx = 20;
                    cy = 11;
                }
                drawTile(g, tile, cx, cy, 7);
                if (MJGame.winnerSeat == 3 && i + 1 == hands[2].size() && hands[2].size() % 3 == 1) {
                    if (displayTile != null) {
                        drawTile(g, displayTile, 20, 11, 7);
                    } else {
                        drawTile(g, lastDisplayedTile, 20, 11, 7);
                    }
                }
            }
        }
        // Top melds fill rows of six from x 166 leftwards in 17 px steps: slots 0 to 5 at y 32 and
        // slots 6 onward at y 9.
        for (int i = meldCount - 1; i >= 0; i--) {
            Vector group = (Vector) RoundState.meldGroups[2].elementAt(i);
            for (int j = 2; j >= 0; j--) {
                MahjongTile tile = (MahjongTile) group.elementAt(j);
                if (tile.raised) {
                    tile.raised = false;
                }
                boolean faceDown = tile.faceDown;
                // For n 7, cx = 166 - 17 = 149 and cy = 32 - 23 = 9.
                int cx = 166 - (i * 3 + j) % 6 * 17;
                int cy = 20 - (i * 3 + j) / 6 * 23 + 12;
                if (group.size() % 3 == 0) {
                    drawTile(g, tile, cx, cy, 7);
                } else if (group.size() % 3 == 1) {
                    if (faceDown && screenId == 1) {
                        drawTileByType(g, cx, cy, 11, -1);
                        if (j == 1) {
                            drawTileByType(g, cx, cy - 2, 11, -1);
                        }
                    } else {
                        drawTileSlot(g, tile, cx, cy, false, 7);
                        if (j == 1) {
                            drawTileSlot(g, tile, cx, cy - 2, false, 7);
                        }
                    }
                }
            }
        }
    }

    /**
     * Discards from RoundState.discardPile go in rows of seven 17x20 cells from (65, 64). Index 49
     * and above wraps back to slot idx - 49, so the 50th discard reuses the first cell. For
     * example, idx 51 gives slot 2 at (99, 64).
     */
    private void drawDiscardsAndWind(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(16776960);
        for (int idx = 0; idx < RoundState.discardPile.size(); idx++) {
            MahjongTile tile = (MahjongTile) RoundState.discardPile.elementAt(idx);
            int slot = idx > 48 ? idx - 49 : idx;
            drawTileByType(g, 60 + slot % 7 * 17 + 5, 64 + slot / 7 * 20, 7, tile.imageIndex);
        }
        g.setClip(0, 0, 240, 320);
        // The wind plate uses 18 px cells, picking the one for MJGame.getRoundWind() (1 to 4).
        drawSpriteClip(g, windImage, 15, 230, 18, 51, (MJGame.getRoundWind() - 1) * 18, 0);
        // With challengeMode, only the portrait for seatChoice is drawn, top right. Otherwise three
        // opponent portraits go top right, left and bottom right.
        if (game.gameLoop.challengeMode) {
            if (seatChoice == 1) {
                drawSpriteClip(g, portraitSheetImage, 184, 21, 42, 60, 0, 0);
            } else if (seatChoice == 2) {
                drawSpriteClip(g, portraitSheetImage, 184, 21, 42, 60, 52, 0);
            } else if (seatChoice == 3) {
                drawSpriteClip(g, portraitSheetImage, 184, 21, 42, 60, 0, 60);
            } else if (seatChoice == 4) {
                drawSpriteClip(g, portraitSheetImage, 184, 21, 42, 60, 52, 60);
            }
        } else {
            drawSpriteClip(g, portraitSheetImage, 184, 21, 42, 60, 0, 60);
            drawSpriteClip(g, portraitSheetImage, 10, 57, 42, 60, 0, 0);
            drawSpriteClip(g, portraitSheetImage, 190, 228, 42, 60, 52, 0);
        }
        g.setClip(0, 0, 240, 320);
        // The cell at sx 72, the fifth 18 px cell, always sits at (40, 257) behind the wall
        // counter.
        drawSpriteClip(g, windImage, 40, 257, 18, 51, 72, 0);
        g.drawImage(wallCounterImage, 43, 267, 0);
        // The count is drawn as two 7 px digit cells. For 83, the tens cell is at sx 56 and the
        // ones cell at sx 21.
        int cardCount = game.getCardCount();
        int tens = cardCount / 10;
        int ones = cardCount % 10;
        drawSpriteClip(g, digitsImage, 42, 282, 7, 13, tens * 7, 0);
        drawSpriteClip(g, digitsImage, 49, 282, 7, 13, ones * 7, 0);
        int cx = 0;
        int cy = 0;
        // MJGame.dealer 1 to 4 maps to the bottom, left, top and right corners. The dealer's
        // corner shows the first 21 px cell of seatWindImage.
        switch (MJGame.dealer) {
            case 1:
                cx = 15;
                cy = 286;
                break;
            case 2:
                cx = 1;
                cy = 42;
                break;
            case 3:
                cx = 219;
                cy = 4;
                break;
            case 4:
                cx = 219;
                cy = 213;
                break;
            default:
                break;
        }
        // 各家门风标记
        g.setClip(cx, cy, 21, 21);
        g.drawImage(seatWindImage, cx, cy, 0);
        // Going from the dealer through bottom, right, top, left and back to bottom, the k-th seat
        // after the dealer shows cell k. The image is drawn at corner x - 21k, so with dealer 1
        // the top corner at x 219 draws the image at 177, showing cell 2.
        if (MJGame.dealer == 1) {
            g.setClip(219, 213, 21, 21);
            g.drawImage(seatWindImage, 198, 213, 0);
            g.setClip(219, 4, 21, 21);
            g.drawImage(seatWindImage, 177, 4, 0);
            g.setClip(1, 42, 21, 21);
            g.drawImage(seatWindImage, -62, 42, 0);
            return;
        }
        if (MJGame.dealer == 2) {
            g.setClip(15, 286, 21, 21);
            g.drawImage(seatWindImage, -6, 286, 0);
            g.setClip(219, 213, 21, 21);
            g.drawImage(seatWindImage, 177, 213, 0);
            g.setClip(219, 4, 21, 21);
            g.drawImage(seatWindImage, 156, 4, 0);
            return;
        }
        if (MJGame.dealer == 3) {
            g.setClip(1, 42, 21, 21);
            g.drawImage(seatWindImage, -20, 42, 0);
            g.setClip(15, 286, 21, 21);
            g.drawImage(seatWindImage, -27, 286, 0);
            g.setClip(219, 213, 21, 21);
            g.drawImage(seatWindImage, 156, 213, 0);
            return;
        }
        if (MJGame.dealer == 4) {
            g.setClip(219, 4, 21, 21);
            g.drawImage(seatWindImage, 198, 4, 0);
            g.setClip(1, 42, 21, 21);
            g.drawImage(seatWindImage, -41, 42, 0);
            g.setClip(15, 286, 21, 21);
            g.drawImage(seatWindImage, -48, 286, 0);
        }
    }

    /**
     * Draws the action bar and cursor. promptState 1 puts the cursor over slot promptCursor at x =
     * 70 + 29 * type, so 2 gives 128, and type 4 is nudged 3 px right to 189. promptState 2 draws
     * three meld choices, with null ones taken from the lower row at sy 17. promptState 3 draws
     * one wind cell per candidate, 22 px apart.
     */
    private void drawPrompt(Graphics g) {
        drawSpriteClip(g, actionBarImage, 62, 248, 145, 30, 0, 0);
        switch (promptState) {
            case 1:
                g.setClip(0, 0, 240, 320);
                if (promptCursor != 4) {
                    g.drawImage(cursorImage, 70 + 29 * promptCursor, 242, 20);
                }
                if (promptCursor == 4) {
                    g.drawImage(cursorImage, 78 + 29 * promptCursor - 5, 242, 20);
                }
                // These flags record that a prompt was drawn. paint only ever sets them to true.
                showMoveHint = true;
                promptShown = true;
                break;
            case 2:
                for (int i = 0; i < 3; i++) {
                    // Null choices take the lower sprite row at sy 17. The cursor uses 29 px steps
                    // from x 91, so promptCursor 1 puts it at 120.
                    int sy = chowOptions[i] == null ? 17 : 0;
                    drawSpriteClip(g, meldChoiceImage, 82 + i * 28, 231, 28, 18, i * 28, sy);
                }
                g.setClip(0, 0, 240, 320);
                g.drawImage(cursorImage, 91 + 29 * promptCursor, 225, 20);
                promptShown = true;
                break;
            // Every candidate cell shows the round-wind cell at 22 px steps from x 75, and the
            // cursor is drawn at 83 + 22 * promptCursor.
            case 3: {
                int n = candidateTiles.size();
                for (int i = 0; i < n; i++) {
                    candidateTiles.elementAt(i);
                    g.setClip(0, 0, 240, 320);
                    g.drawImage(cursorImage, 75 + promptCursor * 22 + 8, 214, 20);
                    drawSpriteClip(g, windImage, 75 + i * 22, 220, 18, 51, (MJGame.getRoundWind() - 1) * 18, 0);
                }
                promptShown = true;
                break;
            }
            default:
                break;
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * MJGame.winnerSeat must be 1 to 4, since it indexes the meld groups and hands. resultRecords
     * and scoreDeltas must have been set by showResultScreen.
     */
    private void drawResultScreen(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(resultBackgroundImage, 0, 0, 0);
        int seat = MJGame.winnerSeat;
        Hashtable record = (Hashtable) resultRecords.elementAt(0);
        String winName = (String) record.get("name");
        int comboIndex = 0;
        if (winName.equals("鸡胡")) {
            comboIndex = 0;
        } else if (winName.equals("平胡")) {
            comboIndex = 2;
        } else if (winName.equals("碰碰胡")) {
            comboIndex = 3;
        } else if (winName.equals("混一色")) {
            comboIndex = 4;
        } else if (winName.equals("杠开")) {
            comboIndex = 5;
        } else if (winName.equals("清一色")) {
            comboIndex = 6;
        } else if (winName.equals("混碰")) {
            comboIndex = 7;
        } else if (winName.equals("清碰")) {
            comboIndex = 8;
        } else if (winName.equals("混幺九")) {
            comboIndex = 9;
        } else if (winName.equals("小三元")) {
            comboIndex = 10;
        } else if (winName.equals("小四喜")) {
            comboIndex = 11;
        } else if (winName.equals("字一色")) {
            comboIndex = 12;
        } else if (winName.equals("清幺九")) {
            comboIndex = 13;
        } else if (winName.equals("大三元")) {
            comboIndex = 14;
        } else if (winName.equals("大四喜")) {
            comboIndex = 15;
        } else if (winName.equals("十三幺")) {
            comboIndex = 16;
        }
        // A name not in the list keeps comboIndex 0. Rows 0 to 10 come from fanNamesImage at 24 *
        // index, and 11 to 16 from extraFanImage at 24 * (index - 8). So 大三元, 14, reads sy 144
        // there.
        g.setClip(0, 0, 240, 320);
        if (heavenlyWin) {
            drawSpriteClip(g, extraFanImage, 203, 191, 37, 13, 0, 216);
        } else if (humanWin) {
            drawSpriteClip(g, extraFanImage, 203, 191, 37, 13, 0, 264);
        } else {
            // earthlyWin is not read here, so only the heavenly and human labels, at sy 216 and
            // 264, replace the hand name.
            if (comboIndex >= 0 && comboIndex <= 10) {
                drawSpriteClip(g, fanNamesImage, 53, 190, 63, 22, 0, comboIndex * 24);
            } else {
                drawSpriteClip(g, extraFanImage, 53, 190, 63, 22, 0, (comboIndex - 8) * 24);
            }
            // The self-draw flag comes from roundState for the bottom seat and from
            // game.gameLoop.seats[seat - 1] for the others. The label is the fanNamesImage row at
            // sy 24.
            if ((MJGame.winnerSeat == 1 && roundState.winBySelfDraw
                    || MJGame.winnerSeat != 1 && game.gameLoop.seats[seat - 1].winBySelfDraw) && plainHand) {
                drawSpriteClip(g, fanNamesImage, 103, 190, 63, 22, 0, 24);
            }
            if (dragonTriplet && plainHand) {
                drawSpriteClip(g, extraFanImage, 153, 209, 63, 22, 0, 48);
            }
            if (seatWindTriplet && plainHand) {
                drawSpriteClip(g, extraFanImage, 53, 209, 63, 22, 0, 24);
            }
            if (roundWindTriplet && plainHand) {
                drawSpriteClip(g, extraFanImage, 103, 209, 63, 22, 0, 0);
            }
        }
        // Opponent columns anchor their numbers at x 43, 131 and 219. The sign cell sits 35 px to
        // the left, at sx 77 for minus and sx 70 for plus. Deltas are drawn on y 98 and totals on
        // y 81, and a zero delta shows only its digit.
        for (int i = 1; i < 4; i++) {
            if (scoreDeltas[i] < 0) {
                drawSpriteClip(g, digitsImage, 43 + (i - 1) * 88 - 35, 98, 7, 9, 77, 0);
                drawScoreNumber(g, 43 + (i - 1) * 88, 98, -scoreDeltas[i]);
            } else if (scoreDeltas[i] > 0) {
                drawSpriteClip(g, digitsImage, 43 + (i - 1) * 88 - 35, 98, 7, 9, 70, 0);
                drawScoreNumber(g, 43 + (i - 1) * 88, 98, scoreDeltas[i]);
            } else if (scoreDeltas[i] == 0) {
                drawScoreNumber(g, 43 + (i - 1) * 88, 98, scoreDeltas[i]);
            }
            if (game.scores[i] >= 0) {
                drawScoreNumber(g, 43 + (i - 1) * 88, 81, game.scores[i]);
            } else {
                drawSpriteClip(g, digitsImage, 43 + (i - 1) * 88 - 35, 81, 7, 9, 77, 0);
                drawScoreNumber(g, 43 + (i - 1) * 88, 81, -game.scores[i]);
            }
        }
        TileList[] hands = game.getHands();
        // The winner's melds and hand are drawn in rows of perRow 17 px cells, with the extra or
        // winning tile set apart at (165, 169).
        int meldCount = RoundState.meldGroups[MJGame.winnerSeat - 1].size();
        // Rows hold eight cells with fewer than three melds and nine with three or four.
        int perRow = 0;
        if (meldCount < 3) {
            perRow = 8;
        } else if (meldCount >= 3) {
            perRow = 9;
        }
        for (int i = 0; i < RoundState.meldGroups[MJGame.winnerSeat - 1].size(); i++) {
            Vector group = (Vector) RoundState.meldGroups[MJGame.winnerSeat - 1].elementAt(i);
            for (int j = 0; j < 3; j++) {
                MahjongTile tile = (MahjongTile) group.elementAt(j);
                int cx = 0;
                int cy = 0;
                if (perRow != 0) {
                    // cx = 17 * (n % perRow) + 35 and cy = 144 + 23 * (n / perRow). With perRow 8,
                    // slot 9 lands at (52, 167).
                    cx = (i * 3 + j) % perRow * 17 + 85 - 50;
                    cy = 138 + (i * 3 + j) / perRow * 23 + 6;
                }
                if (group.size() % 3 == 0) {
                    drawTile(g, tile, cx, cy, 7);
                } else if (group.size() % 3 == 1) {
                    drawTileSlot(g, tile, cx, cy, false, 7);
                }
            }
        }
        // Hand positions continue after the meld slots: the first row starts at x 35 and later
        // rows start at x 62. A 3n + 1 hand shows its winning tile from displayTile, or from
        // lastDisplayedTile when displayTile is null.
        for (int i = hands[MJGame.winnerSeat - 1].size() - 1; i >= 0; i--) {
            int cx = 0;
            int cy = 0;
            if (perRow != 0) {
                if ((i + meldCount * 3) / perRow == 0) {
                    cx = (i + meldCount * 3) % perRow * 17 + 85 - 50;
                } else {
                    cx = (i + meldCount * 3) % perRow * 17 + 112 - 50;
                }
            }
            MahjongTile tile = (MahjongTile) hands[MJGame.winnerSeat - 1].elementAt(i);
            if (meldCount < 3) {
                cy = i < perRow - meldCount * 3 ? 144 : 167;
            } else if (meldCount >= 3) {
                cy = 167;
            }
            if (hands[MJGame.winnerSeat - 1].size() % 3 == 2 && i + 1 == hands[MJGame.winnerSeat - 1].size()) {
                cx = 165;
                cy = 169;
            }
            drawTile(g, tile, cx, cy, 7);
            if (i + 1 == hands[MJGame.winnerSeat - 1].size() && hands[MJGame.winnerSeat - 1].size() % 3 == 1) {
                if (displayTile != null) {
                    drawTile(g, displayTile, 165, 169, 7);
                } else {
                    drawTile(g, lastDisplayedTile, 165, 169, 7);
                }
            }
        }
        // The bottom player's delta is anchored at x 95 and its total at x 210, both on y 272,
        // with the same sign cells as the opponent columns.
        if (scoreDeltas[0] < 0) {
            drawSpriteClip(g, digitsImage, 60, 272, 7, 9, 77, 0);
            drawScoreNumber(g, 95, 272, -scoreDeltas[0]);
        } else if (scoreDeltas[0] > 0) {
            drawSpriteClip(g, digitsImage, 60, 272, 7, 9, 70, 0);
            drawScoreNumber(g, 95, 272, scoreDeltas[0]);
        } else if (scoreDeltas[0] == 0) {
            drawScoreNumber(g, 95, 272, scoreDeltas[0]);
        }
        if (game.scores[0] >= 0) {
            drawScoreNumber(g, 210, 272, game.scores[0]);
        } else {
            drawSpriteClip(g, digitsImage, 175, 272, 7, 9, 77, 0);
            drawScoreNumber(g, 210, 272, -game.scores[0]);
        }
        // drawChipScore draws at its own fixed place, (190, 235), whatever x and y are given.
        drawChipScore(g, 190, 235, fanTotal);
    }

    public final void markReady() {
        ready = true;
    }

    /**
     * Screen 4: discards go nine per row in 14x17 cells, then one back per element of each
     * getMelds list along the four sides. The backs are skipped when getMelds returns
     * null.
     */
    private void drawTableOverview(Graphics g) {
        g.setColor(0);
        // The frame encloses the discard grid. Discard i sits at (57 + 14 * (i % 9), 80 + 17 * (i
        // / 9)), so i 10 lands at (71, 97).
        g.drawRect(55, 78, 130, 164);
        for (int i = 0; i < RoundState.discardPile.size(); i++) {
            MahjongTile tile = (MahjongTile) RoundState.discardPile.elementAt(i);
            drawTileByType(g, 57 + i % 9 * 14, 80 + i / 9 * 17, 7, tile.imageIndex);
        }
        TileList[] list;
        if ((list = game.getMelds()) != null) {
            for (int idx = 0; idx < 4; idx++) {
                for (int j = 0; j < list[idx].size(); j++) {
                    list[idx].elementAt(j);
                    g.setClip(0, 0, 240, 320);
                    g.setColor(16776960);
                    // Sides are laid out as 0 along the bottom at y 188, 2 along the top at y 0,
                    // both in 14 px steps, and 1 and 3 as columns at x 1 and 158 in 16 px steps.
                    switch (idx) {
                        case 0:
                            drawSpriteClip(g, tileSheetImage, 30 + j * 14, 188, 15, 20, 15, 0);
                            break;
                        case 1:
                            drawSpriteClip(g, tileSheetImage, 1, 40 + (j << 4), 17, 17, 65, 0);
                            break;
                        case 2:
                            drawSpriteClip(g, tileSheetImage, 30 + j * 14, 0, 15, 20, 15, 0);
                            break;
                        case 3:
                            drawSpriteClip(g, tileSheetImage, 158, 40 + (j << 4), 17, 17, 65, 0);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    // 逐位绘制数字，最多七位
    private void drawScoreNumber(Graphics g, int x, int y, int value) {
        // 小于10直接显示
        if (value < 10) {
            // A single digit uses an 8x13 cell at 8 * value. Callers draw the sign themselves and
            // pass the magnitude.
            drawSpriteClip(g, digitsImage, x, y, 8, 13, value << 3, 0);
            return;
        }
        // Larger values are right-aligned, each digit 7 px left of the next. Leading zeros are
        // skipped, but a zero after the first nonzero digit draws cell 0. For 305: 3 goes at x -
        // 14, then 0 at x - 7, then 5 at x. Values of 10000000 or more make the first quotient
        // exceed 9.
        int digitPos = 6;
        long divisor = 1000000L;
        boolean digitStarted = false;
        do {
            if (value / divisor == 0L && digitStarted) {
                drawSpriteClip(g, digitsImage, x - digitPos * 7, y, 7, 9, 0, 0);
            } else if (value / divisor > 0L) {
                drawSpriteClip(g, digitsImage, x - digitPos * 7, y, 7, 9, (int) (value / divisor * 7L), 0);
                value = (int) (value % divisor);
                digitStarted = true;
            }
            divisor /= 10L;
            digitPos--;
        } while (divisor >= 1L);
    }

    /**
     * Same digit walk as drawScoreNumber, but with 16x19 cells at 16 px per digit and the right
     * edge fixed at x 209, whatever x is passed. For 1200, the 1 is drawn at 209 - 48 = 161.
     */
    private void drawScoreBoardNumber(Graphics g, int x, int y, int value) {
        // 小于10直接显示
        if (value < 10) {
            // A single digit is drawn at x 209, the rightmost cell position.
            drawSpriteClip(g, largeDigitsImage, 209, y, 16, 19, value << 4, 0);
            return;
        }
        int digitPos = 6;
        long divisor = 1000000L;
        boolean digitStarted = false;
        do {
            if (value / divisor == 0L && digitStarted) {
                drawSpriteClip(g, largeDigitsImage, 209 - (digitPos << 4), y, 16, 19, 0, 0);
            } else if (value / divisor > 0L) {
                drawSpriteClip(g, largeDigitsImage, 209 - (digitPos << 4), y, 16, 19, (int) (value / divisor << 4), 0);
                value = (int) (value % divisor);
                digitStarted = true;
            }
            divisor /= 10L;
            digitPos--;
        } while (divisor >= 1L);
    }

    /**
     * Uses chipDigitsImage with the same 16x19 cells and walk as drawScoreBoardNumber. The right
     * edge is fixed at x 190 and y at 235.
     */
    private void drawChipScore(Graphics g, int x, int y, int value) {
        // 小于10直接显示
        if (value < 10) {
            drawSpriteClip(g, chipDigitsImage, 190, 235, 16, 19, value << 4, 0);
            return;
        }
        int digitPos = 6;
        long divisor = 1000000L;
        boolean digitStarted = false;
        do {
            if (value / divisor == 0L && digitStarted) {
                drawSpriteClip(g, chipDigitsImage, 190 - (digitPos << 4), 235, 16, 19, 0, 0);
            } else if (value / divisor > 0L) {
                drawSpriteClip(g, chipDigitsImage, 190 - (digitPos << 4), 235, 16, 19, (int) (value / divisor << 4), 0);
                value = (int) (value % divisor);
                digitStarted = true;
            }
            divisor /= 10L;
            digitPos--;
        } while (divisor >= 1L);
    }

    /**
     * key7State is not cleared here. Only keyReleased sets it back to 0.
     */
    public final void resetKeys() {
        keyDown = false;
        keyState = 0;
        softLeftKey = 0;
        softRightKey = 0;
        key2State = 0;
        key4State = 0;
        key5State = 0;
        key6State = 0;
        key8State = 0;
        key9State = 0;
        leftState = 0;
        rightState = 0;
        upState = 0;
        downState = 0;
        fireState = 0;
    }

    /**
     * 向上翻页
     */
    public final void scrollUp() {
        // scrollUp stops at 0. scrollDown has no upper bound, and drawTextLines clamps the page
        // index when the next frame is drawn.
        if (pageIndex > 0) {
            pageIndex--;
        }
    }

    /**
     * 向下翻页
     */
    public final void scrollDown() {
        // Can push pageIndex past the last page. The down arrow on screens 16 and 17 stays until
        // the clamp in drawTextLines brings it back.
        pageIndex++;
    }

    /**
     * 清除文本
     */
    public final void clearTextLines() {
        // A single space is used in place of the empty string so that layoutText's appends start
        // from a known prefix. The slots must be filled before layoutText, since it appends to
        // them.
        for (int i = 0; i < textLines.length; i++) {
            textLines[i] = " ";
        }
        System.gc();
    }

    /**
     * 设置文本并复位
     * @param text
     */
    public final void setTextSource(String text) {
        // Resets the layout cursor but leaves textLines untouched, so clearTextLines is also needed
        // before a new layout.
        textSource = text;
        textRow = 0;
        textCol = 0;
        lastLine = 0;
        System.gc();
    }

    /**
     * 显示当前页的文本
     * @param xOffset
     * @param yOffset
     */
    private void drawTextLines(Graphics g, int xOffset, int yOffset) {
        // Clamps a page index that scrollDown has pushed past the end. Rows run up to and
        // including lastLine, 20 px apart. For example, with linesPerPage 8 and lastLine 19,
        // page 2 shows rows 16 to 19.
        if (pageIndex * linesPerPage > lastLine) {
            pageIndex = lastLine / linesPerPage;
        }
        for (int row = pageIndex * linesPerPage; row < (pageIndex + 1) * linesPerPage && row <= lastLine; row++) {
            String str = textLines[row];
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            g.drawString(str, xOffset, yOffset + (row - pageIndex * linesPerPage) * 20, 20);
        }
    }

    /**
     * 把文本按宽度拆成多行
     */
    public final void layoutText(int maxWidth, int maxHeight) {
        // The maxWidth and maxHeight arguments are not read: lines wrap at a fixed 110 px. Trace
        // for "ab\n\ncd" after clearTextLines: row 0 becomes " ab", the two newlines move to row 2
        // and leave row 1 as " ", and row 2 becomes " cd". lastLine ends at 2.
        while (textCol < textSource.length()) {
            if (textSource.charAt(textCol) == '\n') {
                lastLine++;
            } else {
                textLines[lastLine] = new StringBuffer().append(textLines[lastLine])
                        .append(textSource.charAt(textCol)).toString();
                // The character that pushes the line past 110 px stays on that line, so a finished
                // line can be a little wider than 110.
                if (smallFont.stringWidth(textLines[lastLine]) > 110) {
                    lastLine++;
                    // A '\n' right after a wrap is consumed, so a wrap and a newline together end
                    // only one line rather than leaving a blank row.
                    if (textCol + 1 < textSource.length() && textSource.charAt(textCol + 1) == '\n') {
                        textCol++;
                    }
                }
            }
            textCol++;
        }
    }

    /**
     * 显示积分榜
     */
    private void drawScoreBoard(Graphics g) {
        // Undoes the (32, 56) shift paint applies to screens 15 to 21, so the board is drawn in
        // screen coordinates. Score row i sits at y 107 + 48i, so row 2 is at 203, and a negative
        // score gets the minus cell at sx 176 at x 127.
        g.translate(-32, -56);
        g.setClip(0, 0, 240, 320);
        g.drawImage(scoreBoardImage, 0, 0, 0);
        for (int i = 0; i < 4; i++) {
            if (game.scores[i] < 0) {
                // 负号
                drawSpriteClip(g, largeDigitsImage, 127, 66 + i * 48 + 3 - 10 + 40 + 8, 16, 19, 176, 0);
                g.setClip(0, 0, 240, 320);
                drawScoreBoardNumber(g, 209, 66 + i * 48 + 3 - 10 + 40 + 8, -game.scores[i]);
            } else {
                drawScoreBoardNumber(g, 209, 66 + i * 48 + 3 - 10 + 40 + 8, game.scores[i]);
            }
        }
    }

    /**
     * targetIndex 0 to 2 selects hands 1 to 3, and cursor is an index into that hand. The tile
     * there is handed to replaceTile, and the result is drawn before this returns.
     */
    public final void chooseTile(int cursor) {
        TileList[] hands = game.getHands();
        MahjongTile picked = (MahjongTile) hands[game.gameLoop.targetIndex + 1].elementAt(cursor);
        game.gameLoop.replaceTile(picked, cursor);
        repaint();
        serviceRepaints();
    }

    /**
     * skillIndex 4 sets xOffset to the slot width plus 5, so the other icons slide left by that
     * amount and its selected icon is drawn in the slot for index 3.
     */
    private void drawSkillPanel(Graphics g) {
        int xOffset = 0;
        if (game.gameLoop.skillIndex == 4) {
            xOffset = skillSlotImage.getWidth() + 5;
        }
        g.setClip(0, 0, 240, 320);
        // 设置字体
        g.setFont(labelFont);
        g.setColor(11078825);
        // The full panel shows only while no skill is active and the hint has been shown. It has
        // four slot frames 60 px apart, the other skill icons, the description of the current
        // skill and the player's score.
        if (!game.gameLoop.skillEnabled && game.gameLoop.skillHintShown) {
            g.drawImage(skillBarImage, 0, 80 + skillSlotImage.getHeight(), 20);
            g.drawString(skillDescriptions[game.gameLoop.skillIndex], 8, 80 + skillSlotImage.getHeight() + 3, 20);
            g.drawImage(pointsIconImage, 88, 80 + skillSlotImage.getHeight() + skillBarImage.getHeight(), 20);
            g.drawString(new StringBuffer().append(game.scores[0]).append("").toString(), 106,
                    80 + skillSlotImage.getHeight() + skillBarImage.getHeight() + 24 - 8, 20);
            for (int i = 0; i < 4; i++) {
                g.drawImage(skillSlotImage, i * 60, 80, 20);
            }
            for (int i = 0; i < 5; i++) {
                if (i != game.gameLoop.skillIndex) {
                    drawSpriteClip(g, skillIconsImage, i * 60 + 21 - xOffset, 96, 23, 82, i * 23, 0);
                }
            }
            // Icons take 23 px cells at 23 * index in both sheets, so the selected icon for index
            // 2 is cut from sx 46.
            if (game.gameLoop.skillIndex != 4) {
                drawSpriteClip(g, skillSelectedImage, game.gameLoop.skillIndex * 60 + 21, 96, 23, 82, game.gameLoop.skillIndex * 23, 0);
            } else {
                drawSpriteClip(g, skillSelectedImage, (game.gameLoop.skillIndex - 1) * 60 + 21, 96, 23, 82, game.gameLoop.skillIndex * 23, 0);
            }
        }
        g.setClip(0, 0, 240, 320);
        // 选择对手时在头像上显示箭头
        if (game.gameLoop.skillMode) {
            // targetIndex 1, 0 and 2 put the arrow over the top-right, left and bottom-right
            // portraits drawn by drawDiscardsAndWind.
            if (game.gameLoop.targetIndex == 1) {
                g.drawImage(cursorImage, 201, 6, 0);
            } else if (game.gameLoop.targetIndex == 0) {
                g.drawImage(cursorImage, 15, 52, 0);
            } else if (game.gameLoop.targetIndex == 2) {
                g.drawImage(cursorImage, 202, 220, 0);
            }
        }
        // An active skill replaces the panel. Index 1 plays the swap animation, and the others
        // each show a single line of text on the skill bar.
        if (game.gameLoop.skillEnabled) {
            if (game.gameLoop.skillIndex == 1) {
                // swapAnimFrame runs 0 to 6 and each 21 px frame is held for two paints: frame =
                // swapAnimFrame / 2, from 0 to 3.
                drawSpriteClip(g, swapAnimImage, 102, 221, 21, 29, 21 * (swapAnimFrame / 2), 0);
                swapAnimFrame++;
                if (swapAnimFrame > 6) {
                    swapAnimFrame = 0;
                }
                // The tile under tileCursor in the target's hand is drawn with hidden set, so it
                // never gets the lifted offset or the cursor. tileCursor must be a valid index
                // into that hand.
                drawTileSlot(g, (MahjongTile) game.gameLoop.hands[game.gameLoop.targetIndex + 1].elementAt(game.gameLoop.tileCursor), 104, 224, true, 1);
                return;
            }
            // The return after each message means only one message is drawn per frame.
            if (game.gameLoop.skillIndex == 0) {
                g.drawImage(skillBarImage, 0, 80 + skillSlotImage.getHeight(), 20);
                g.drawString("已使用好事成双技能", (240 - labelFont.stringWidth("已使用好事成双技能")) / 2, 80 + skillSlotImage.getHeight() + 2, 20);
                return;
            }
            if (game.gameLoop.skillIndex == 2) {
                g.drawImage(skillBarImage, 0, 80 + skillSlotImage.getHeight(), 20);
                g.drawString("使用焕然一新技能", (240 - labelFont.stringWidth("使用焕然一新技能")) / 2, 80 + skillSlotImage.getHeight() + 2, 20);
                return;
            }
            if (game.gameLoop.skillIndex == 3) {
                g.drawImage(skillBarImage, 0, 80 + skillSlotImage.getHeight(), 20);
                g.drawString("使用尽收眼底技能", (240 - labelFont.stringWidth("使用尽收眼底技能")) / 2, 80 + skillSlotImage.getHeight() + 2, 20);
                return;
            }
            if (game.gameLoop.skillIndex == 4) {
                g.drawImage(skillBarImage, 0, 80 + skillSlotImage.getHeight(), 20);
                g.drawString("已使用一毛不拔技能", (240 - labelFont.stringWidth("已使用一毛不拔技能")) / 2, 80 + skillSlotImage.getHeight() + 2, 20);
                return;
            }
        } else if (notEnoughScore) {
            g.drawImage(skillBarImage, 0, 80 + skillSlotImage.getHeight(), 20);
            g.drawString("积分不足", (240 - labelFont.stringWidth("积分不足")) / 2, 80 + skillSlotImage.getHeight() + 2, 20);
        }
    }

    /**
     * For targets 15 to 21, the shift paint applies is undone, so the white fill and text use
     * screen coordinates.
     */
    private void drawLoadingScreen(Graphics g) {
        if (loadTarget == 15 || loadTarget == 16 || loadTarget == 17 ||
                loadTarget == 18 || loadTarget == 19 || loadTarget == 20 || loadTarget == 21) {
            g.translate(-32, -56);
        }
        g.setClip(0, 0, 240, 320);
        g.setColor(16777215);
        g.fillRect(0, 0, 240, 320);
        g.setClip(0, 0, 240, 320);
        // 设置字体
        g.setFont(labelFont);
        g.setColor(0);
        // The tip is centred using its own measured width at y 160.
        switch (tipIndex) {
            case 0:
                g.drawString(tipTexts[tipIndex], (240 - labelFont.stringWidth(tipTexts[tipIndex])) / 2, 160, 20);
                break;
            case 1:
                g.drawString(tipTexts[tipIndex], (240 - labelFont.stringWidth(tipTexts[tipIndex])) / 2, 160, 20);
                break;
            case 2:
                g.drawString(tipTexts[tipIndex], (240 - labelFont.stringWidth(tipTexts[tipIndex])) / 2, 160, 20);
                break;
            case 3:
                g.drawString(tipTexts[tipIndex], (240 - labelFont.stringWidth(tipTexts[tipIndex])) / 2, 160, 20);
                break;
            case 4:
                g.drawString(tipTexts[tipIndex], (240 - labelFont.stringWidth(tipTexts[tipIndex])) / 2, 160, 20);
                break;
            case 5:
                g.drawString(tipTexts[tipIndex], (240 - labelFont.stringWidth(tipTexts[tipIndex])) / 2, 160, 20);
                break;
            case 6:
                g.drawString(tipTexts[tipIndex], (240 - labelFont.stringWidth(tipTexts[tipIndex])) / 2, 160, 20);
                break;
            default:
                break;
        }
        // The first six frames only count loadTimer. After that, loadPercent goes up once per
        // frame, so 100 percent is reached on the 26th frame. The text shows loadPercent * 5, and
        // the extra dots appear when loadPercent is a multiple of 3.
        if (loadTimer > 5) {
            loadPercent++;
        }
        loadTimer++;
        g.setClip(0, 0, 240, 320);
        // The x position comes from a fixed-width sample string, so the text stays put as the dots
        // come and go.
        g.drawString(new StringBuffer().append("载入中..").append(loadPercent % 3 == 0 ? "...." : "")
                .append("  ").append(loadPercent * 5).append("%").toString(),
                (240 - labelFont.stringWidth("载入中............")) / 2, 250, 20);
        // 载入完成后切换到目标画面
        if (loadPercent == 20) {
            loadPercent = 0;
            loadTimer = 0;
            // Screen 104 jumps straight to loadTarget. Screen 105, entered from releaseSceneImages,
            // picks its target from mainMenuIndex and loads that target's images first.
            if (screenId != 105) {
                screenId = loadTarget;
                return;
            }
            // The shared backdrop is loaded for every target except mainMenuIndex 1 and 10.
            if (mainMenuIndex != 1 && mainMenuIndex != 10) {
                menuBackdropImage = loadImage("14.png");
            }
            // A mainMenuIndex not in this switch leaves screenId at 105, and the counters were
            // just reset, so loading starts over on the next frame. Index 1 uses break rather than
            // return, with the same effect.
            switch (mainMenuIndex) {
                case -6:
                    screenId = 101;
                    return;
                case 1:
                    loadEndImage();
                    screenId = 102;
                    break;
                case 5:
                    // largeDigitsImage is read from the same file as chipDigitsImage.
                    // releaseOverlayImages drops it again.
                    scoreBoardImage = loadImage("49.png");
                    largeDigitsImage = loadImage("12.png");
                    screenId = 18;
                    return;
                case 6:
                    screenId = 16;
                    return;
                case 7:
                    screenId = 17;
                    return;
                case 8:
                    screenId = 107;
                    return;
                case 9:
                    characterBackgroundImage = loadImage("43.png");
                    selectMarkImage = loadImage("52.png");
                    portraitSheetImage = loadImage("38.png");
                    portraitImage = loadImage("45.png");
                    leftSoftKeyImage = loadImage("47.png");
                    rightSoftKeyImage = loadImage("46.png");
                    screenId = 100;
                    return;
                default:
                    break;
            }
        }
    }
}
