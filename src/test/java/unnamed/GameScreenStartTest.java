/*
 * Drives one emulated session of MotoGpMidlet from its first start. The tests run in name order
 * and share one user, so each test starts on the screen the previous one left. The first checks
 * the language menu, the second goes on to the main menu, and the third opens the community
 * screen's lobby link.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// One session of MotoGpMidlet from its first start.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameScreenStartTest {
    /**
     * Started once for the whole class, so a test run alone starts from the wrong screen.
     */
    static GameScreenUser user;

    @BeforeClass
    public static void start() throws Exception {
        user = GameScreenUser.start("com.ixtatec.motogp.MotoGpMidlet");
    }

    @Test
    public void a_firstStartAsksForOneOfTheLanguagesOfLangsUtf8() {
        assertArrayEquals("enfritdees".toCharArray(), user.screen.langCodes);
        assertEquals(5, user.screen.activeMenu.getItemCount());
        assertEquals(-1, user.screen.languageIndex);
    }

    @Test
    public void b_answersLeadToTheMainMenu() throws Exception {
        user.choose(0);
        user.waitFor(1);
        user.tap(GameScreenUser.SELECT);
        // Record "b" holds sound on, language 0 and vibration on once the sound answer is taken.
        assertArrayEquals(new Object[] {true, 0, true}, GameScreenUser.settings());
        user.toTitle();
        user.tapUntil(GameScreenUser.SELECT, () -> user.on(4));
        // State 3 is the menu state on top of the screen's history.
        assertEquals(3, user.action());
        assertSame(user.screen, AppMidlet.screen);
        assertTrue(AppMidlet.instance instanceof com.ixtatec.motogp.MotoGpMidlet);
        // No career yet: single race, new career, community, records, options, more games, help, exit.
        int[] items = {1, 2, 50, 6, 4, 5, 8, 10};
        assertEquals(items.length, user.screen.activeMenu.getItemCount());
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], user.screen.activeMenu.getItemType(i));
        }
    }

    // Under SPR the community screen lists rankings, rating, recommend and the lobby link (3).
    @Test
    public void c_communityLobbyLinkOpensTheLobbyUrl() throws Exception {
        user.choose(50);
        user.waitFor(50);
        user.choose(3);
        user.waitUntil(() -> !user.requests.isEmpty());
        // The URL is caught by GameScreenUser's platformRequest proxy, so nothing is opened.
        assertEquals("http://localhost:8080/lobby/motogp", user.requests.get(0));
    }
}
