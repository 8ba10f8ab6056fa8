/*
 * Walks the main menu of one shared session, started with language choice 0, in name order. The
 * tests cover each menu item and back, the sound and vibration options, help and about, the
 * single-race track list, the stats screens with a pixel count, and then more games, which ends
 * the game. Every test except the last returns to screen 4, so the next test can choose straight
 * from the main menu.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// One session: each test starts and ends on the main menu, the last one leaves the game.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameScreenMenuTest {
    static GameScreenUser user;

    @BeforeClass
    public static void start() throws Exception {
        user = GameScreenUser.startToMenu(0);
    }

    @Test
    public void a_everyMainMenuItemOpensItsScreenAndBackReturns() throws Exception {
        user.tap(GameScreenUser.DOWN);
        // DOWN gives 2 and UP gives 1 again, so the selection rests on item 1 when this test
        // begins.
        assertEquals(2, user.screen.activeMenu.getSelection());
        user.tap(GameScreenUser.UP);
        assertEquals(1, user.screen.activeMenu.getSelection());
        // item, its screen: single race, new career, community, records, options, more games, help, exit
        int[][] items = {{1, 19}, {2, 17}, {50, 50}, {6, 21}, {4, 5}, {5, 7}, {8, 8}, {10, 12}};
        for (int[] item : items) {
            user.choose(item[0]);
            user.waitFor(item[1]);
            // Each item's screen has to lead back to the main menu, screen 4, before the next item
            // is chosen.
            user.back(4);
        }
    }

    @Test
    public void b_optionsToggleSoundAndVibrationAndShowTheChoice() throws Exception {
        user.choose(4);
        user.waitFor(5);
        assertEquals("EN51 EN49", user.item(1));
        user.tap(GameScreenUser.DOWN);
        // RIGHT is tapped until the second word of item 1 turns from EN49 to EN50. After that,
        // soundOn is false.
        user.tapUntil(GameScreenUser.RIGHT, () -> "EN51 EN50".equals(user.item(1)));
        assertFalse(user.screen.soundOn);
        user.tap(GameScreenUser.DOWN);
        assertEquals("EN340 EN341", user.item(4));
        user.tapUntil(GameScreenUser.LEFT, () -> "EN340 EN342".equals(user.item(4)));
        // The second value, 0, is the language chosen by startToMenu(0). GameScreenLanguageTest
        // reads 3 there after switching languages.
        assertArrayEquals(new Object[] {false, 0, false}, GameScreenUser.settings());
        user.back(4);
    }

    @Test
    public void c_helpPagesScrollAndAboutShowsTheMidletProperties() throws Exception {
        user.choose(8);
        user.waitFor(8);
        user.choose(0);
        user.waitFor(9);
        assertEquals(0, user.screen.firstVisibleLine());
        // The test needs only that scrolling eventually brings the first visible line to 2,
        // however many taps that takes.
        user.tapUntil(GameScreenUser.DOWN, () -> user.screen.firstVisibleLine() == 2);
        user.back(8);
        user.choose(9);
        user.waitFor(11);
        // The about item is a text entry followed by three MIDlet properties, joined with spaces.
        assertEquals("EN234 MotoGP 1.0.0 Ixtatec", user.item(0));
        user.back(8);
        user.back(4);
    }

    @Test
    public void d_singleRaceBrowsesTheTracks() throws Exception {
        user.choose(1);
        user.waitFor(19);
        assertEquals("EN68", user.item(0));
        user.tapUntil(GameScreenUser.RIGHT, () -> "EN69".equals(user.item(0)));
        // raceIndex follows the track shown: it is 1 after one step right from the first track.
        assertEquals(1, user.screen.raceIndex);
        user.back(4);
    }

    // Item 6's screens paint: 22 the value's digits, 23 the ten level slots, those reached (#8742:
    // three) marked in full, the others small.
    @Test
    public void d1_statsScreensPaintTheValueAndTheLevelSlots() throws Exception {
        user.choose(6);
        user.waitFor(21);
        user.choose(0);
        user.waitFor(22);
        // Screen 22 is painted only to run its drawing code. No pixels are checked.
        user.screen.paint(Image.createImage(208, 208).getGraphics());
        user.back(21);
        user.back(4);
        GameScreenCodesTest.type(user, "#8742");
        user.choose(6);
        user.waitFor(21);
        user.choose(1);
        user.waitFor(23);
        // Level 9 is chosen, so the line to its slot crosses none of the reached ones.
        user.tap(GameScreenUser.LEFT);
        // Waiting for rank 9 makes sure the move has been applied before the frame is painted and
        // counted.
        user.waitUntil(() -> user.screen.rank == 9);
        Image image = Image.createImage(208, 208);
        user.screen.paint(image.getGraphics());
        int[] pixels = new int[208 * 208];
        image.getRGB(pixels, 0, 208, 0, 0, 208, 208);
        int marked = 0;
        for (int pixel : pixels) {
            // Only pixels of colour 0xe0c040 count as marked. The alpha byte is masked off.
            marked += (pixel & 0xffffff) == 0xe0c040 ? 1 : 0;
        }
        // Three full marks of 100 pixels and seven small ones of 16 give 300 + 112 = 412 pixels.
        assertEquals(3 * 100 + 7 * 16, marked);
        user.back(21);
        user.back(4);
    }

    @Test
    public void e_moreGamesOpensTheCatalogUrl() throws Exception {
        user.choose(5);
        user.waitFor(7);
        user.tap(GameScreenUser.LEFT_SOFT);
        // requests collects the addresses the game asks the platform to open. The first one must
        // be the catalog address.
        user.waitUntil(() -> !user.requests.isEmpty());
        assertEquals("http://localhost:8080/catalog", user.requests.get(0));
        // Opening the catalog leaves the game and its loop stops, which is why this test comes
        // last in name order.
        user.waitUntil(() -> !user.screen.running);
    }
}
