/*
 * Checks the opening flow and each main-menu page through key presses on one emulator instance
 * that Emulator.start opens once for the class. The tests share that instance and its state, so
 * they run in name order, and each except the last ends back on the menu screen (13) that the next
 * one starts from. The last test ends the MIDlet, so it must sort last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start, the sound switch and the main menu's pages, each left back to the menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends Emulator {

    @BeforeClass
    public static void open() throws Exception {
        start(true);
    }

    @Test
    public void a_startAsksForSoundAndOpensTheMenu() {
        assertEquals(13, view.screenId);
        assertEquals(1, MJGame.soundOn);
        assertEquals(10000, game.scores[0]);
    }

    @Test
    public void b_soundItemSwitchesTheMusicOffAndOn() throws Exception {
        menuItem(4);
        assertEquals(0, MJGame.soundOn);
        assertEquals(3, view.mainMenuIndex);
        key(FIRE);
        assertEquals(1, MJGame.soundOn);
        assertEquals(4, view.mainMenuIndex);
    }

    @Test
    public void c_scoreBoardShowsAndReturns() throws Exception {
        menuItem(5);
        awaitScreen(18);
        // a score of one digit is cut from that digit's own 16 px cell
        game.scores[1] = 7;
        // Each cell reads clip x, clip y and clip x minus draw x; 112 is 7 × 16, the offset of the
        // cell for the digit 7.
        assertTrue(paintCells().contains("209,155:112"));
        // Puts back the starting total so the shared state matches what start(true) loaded.
        game.scores[1] = 10000;
        key(SOFT_RIGHT);
        awaitScreen(13);
    }

    @Test
    public void d_helpAndRulesPagesScroll() throws Exception {
        menuItem(6);
        awaitScreen(16);
        key(DOWN);
        assertEquals(1, view.pageIndex);
        key(UP);
        assertEquals(0, view.pageIndex);
        key(SOFT_RIGHT);
        awaitScreen(13);
        menuItem(7);
        awaitScreen(17);
        key(DOWN);
        key(DOWN);
        assertEquals(2, view.pageIndex);
        key(SOFT_RIGHT);
        awaitScreen(13);
        menuItem(8);
        awaitScreen(107);
        key(SOFT_RIGHT);
        awaitScreen(13);
    }

    @Test
    public void e_hidingPausesAndStarResumes() throws Exception {
        // Making another Displayable current hides the canvas, which is expected to fall to screen
        // 0 with the sound off.
        MJGame.display.setCurrent(new Form("call"));
        await(() -> view.screenId == 0);
        assertEquals(0, MJGame.soundOn);
        MJGame.display.setCurrent(view);
        key('*');
        assertEquals(13, view.screenId);
        assertEquals(1, MJGame.soundOn);
    }

    @Test
    public void z_exitAsksThenEndsTheMidlet() throws Exception {
        menuItem(9);
        awaitScreen(300);
        assertTrue(GameLoop.exitLogoShown);
        key(FIRE);
        awaitScreen(111);
        key(FIRE);
        await(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != game);
    }
}
