package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// One session of MotoGpMidlet from its first start; the last test leaves the game.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameScreenStartTest {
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
        assertArrayEquals(new Object[] {true, 0, true}, GameScreenUser.settings());
        user.toTitle();
        user.tapUntil(GameScreenUser.SELECT, () -> user.on(4));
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

    // GameScreen lists the lobby item (3) only for the community names its hidden literals hold, so
    // this test puts the item on screen 50 itself and checks the handler behind it.
    @Test
    public void c_communityLobbyLinkOpensTheLobbyUrl() throws Exception {
        user.choose(50);
        user.waitFor(50);
        GameScreen screen = user.screen;
        AnimSprite font = (AnimSprite) user.get("smallFont");
        screen.beginMenu(50, 1, null, -2, 4, (char[]) user.get("labelSelect"), null, font);
        screen.addItem(50, 3, "LOBBY".toCharArray(), null, -1, font);
        screen.finishMenu();
        user.tap(GameScreenUser.SELECT);
        user.waitUntil(() -> !user.requests.isEmpty());
        assertEquals("http://localhost:8080/lobby/motogp", user.requests.get(0));
    }
}
