/*
 * Runs one emulated session through the main menu, with JUnit running the tests in name order.
 * Each test starts and ends on the main menu (screenId 4), so the next one can rely on it. The
 * tests cover, in turn: the menu's items and soft-key labels, the two option toggles, the help and
 * about pages with their way back, and exit. Exit must run last because it stops the game thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// One session: each test starts and ends on the main menu, the last one leaves the game.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameCanvasMenuTest {
    /**
     * Shared by every test in the session and set once before the first.
     */
    static GameCanvasUser user;

    @BeforeClass
    public static void start() throws Exception {
        // The left soft key is the answer that leaves sound on, as the first test asserts.
        user = GameCanvasUser.startToMenu(GameCanvasUser.LEFT_SOFT);
    }

    @Test
    public void a_startReachesTheMainMenu() {
        // 3 on top of the action stack is the menu action.
        assertEquals(3, user.action());
        assertEquals("EN158", user.item(1));
        assertEquals("EN32", user.item(10));
        assertTrue(user.canvas.soundEnabled);
        // The soft keys' labels stand whole in the bottom corners.
        AnimSprite font = (AnimSprite) user.get("fontSet");
        // The real frame is painted into a 128 by 128 image, as large as the emulated screen.
        Image screen = Image.createImage(128, 128);
        user.canvas.paint(screen.getGraphics());
        Image labels = Image.createImage(128, 128);
        // The reference image is filled with the initial colour of a new Graphics, which is black
        // in MIDP, so only the glyphs drawn next can add white pixels.
        labels.getGraphics().fillRect(0, 0, 128, 128);
        font.drawText(labels.getGraphics(), user.canvas.leftSoftLabel, 0, 128, 36);
        font.drawText(labels.getGraphics(), user.canvas.rightSoftLabel, 128, 128, 40);
        // Equal white counts in the bottom font-height rows mean the painted labels lost no pixels
        // to clipping at the corners.
        assertEquals(white(labels, font.getHeight()), white(screen, font.getHeight()));
    }

    /** The white pixels of the bottom rows. */
    static int white(Image image, int rows) {
        // For example, rows = 8 reads 1024 pixels, the rows from y 120 to 127. This assumes an
        // image 128 pixels wide.
        int[] pixels = new int[128 * rows];
        image.getRGB(pixels, 0, 128, 0, 128 - rows, 128, rows);
        int count = 0;
        for (int pixel : pixels) {
            // The mask drops the alpha byte, so only the colour decides whether a pixel is white.
            count += (pixel & 0xffffff) == 0xffffff ? 1 : 0;
        }
        return count;
    }

    @Test
    public void b_optionsToggleSoundAndUnits() throws Exception {
        // Item 4 opens the options screen (screenId 5). Its first item pairs the sound label with
        // its current value.
        user.choose(4);
        user.waitUntil(() -> user.canvas.screenId == 5);
        assertEquals("EN51 EN49", user.selected());
        // Right changes the sound value. Taps repeat until item 1's text shows the new value,
        // because one tap can go unread.
        user.tapUntil(GameCanvasUser.RIGHT, () -> "EN51 EN50".equals(user.item(1)));
        assertFalse(user.canvas.soundEnabled);
        // Down moves the cursor to the units item (item 4).
        user.tap(GameCanvasUser.DOWN);
        assertEquals("EN198 EN199", user.selected());
        user.tapUntil(GameCanvasUser.LEFT, () -> "EN198 EN200".equals(user.item(4)));
        assertFalse(user.canvas.metricUnits);
        // The right soft key goes back, leaving the main menu for the next test.
        user.tapUntil(GameCanvasUser.RIGHT_SOFT, () -> user.canvas.screenId == 4);
    }

    @Test
    public void c_helpAndAboutOpenAndGoBack() throws Exception {
        user.choose(8);
        user.waitUntil(() -> user.canvas.screenId == 8);
        user.choose(0);
        user.waitUntil(() -> user.canvas.screenId == 9);
        // The help page runs over several screens: down scrolls it to its end.
        assertTrue(user.selected().startsWith("EN47 EN47"));
        // Down is tapped until the canvas reports the end of the scroll, so the positive scroll
        // position below proves the page actually moved.
        user.tapUntil(GameCanvasUser.DOWN, () -> user.canvas.atScrollEnd());
        assertTrue(user.canvas.getScrollPos() > 0);
        user.tapUntil(GameCanvasUser.RIGHT_SOFT, () -> user.canvas.screenId == 8);
        user.choose(9);
        user.waitUntil(() -> user.canvas.screenId == 11);
        // Item 9 opens the about screen (screenId 11), whose selected text is checked whole.
        assertEquals("EN155 MotoGP 1.0.0/Ixtatec", user.selected());
        user.tapUntil(GameCanvasUser.RIGHT_SOFT, () -> user.canvas.screenId == 8);
        user.tapUntil(GameCanvasUser.RIGHT_SOFT, () -> user.canvas.screenId == 4);
    }

    @Test
    public void d_exitSavesAndEndsTheMidlet() throws Exception {
        // Item 10 opens the exit confirmation (screenId 12), and the left soft key confirms it.
        user.choose(10);
        user.waitUntil(() -> user.canvas.screenId == 12);
        user.tap(GameCanvasUser.LEFT_SOFT);
        user.waitUntil(() -> !((Thread) user.get("gameThread")).isAlive());
        // Once the game thread has ended, the bridge no longer reports the game's MIDlet as
        // current.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
        // The exit leaves two record stores behind.
        assertEquals(2, RecordStore.listRecordStores().length);
    }
}
