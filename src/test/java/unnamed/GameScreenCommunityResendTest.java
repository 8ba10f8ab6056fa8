/*
 * Runs one ordered session against a local CommunityServer on the emulator's port, with two
 * players registered before the game first asks, so the first start finds a nickname. Tests run in
 * name order and share the static server and user, and each one leaves the game on the screen the
 * next one expects. The last test stops the server during the session so that a score post fails.
 * It then starts a new server and checks that the kept score is sent before the new one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import community.CommunityServer;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// One session whose player the stand-in already knows, beside another player.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameScreenCommunityResendTest {
    static CommunityServer server;
    static GameScreenUser user;

    @BeforeClass
    public static void start() throws Exception {
        server = new CommunityServer(Emulator.PORT);
        user = GameScreenUser.start("com.ixtatec.motogp.MotoGpMidlet");
        // Both players are registered before the game makes its first request, so test a gets the
        // nickname BOB back instead of being sent to the account screens.
        ServerProtocol.queryGames("ANN", "1", new StringBuffer());
        ServerProtocol.queryGames("BOB", "2", new StringBuffer());
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void a_theNicknameIsFetchedAndShown() throws Exception {
        user.choose(0);
        user.waitFor(1);
        user.tap(GameScreenUser.SELECT);
        user.waitFor(38);
        assertEquals("BOB", user.item(0));
        user.tapUntil(GameScreenUser.SELECT, () -> user.on(3));
    }

    @Test
    public void b_recommendAnswersWithTheOtherPlayers() throws Exception {
        user.tapUntil(GameScreenUser.SELECT, () -> user.on(4));
        user.choose(50);
        user.waitFor(50);
        user.choose(4);
        user.waitFor(51);
    }

    // A post that fails is kept (record "a" holds it as connectionId) and sent before the next.
    @Test
    public void c_anUnsentPostIsKeptAndSentBeforeTheNext() throws Exception {
        user.tapUntil(GameScreenUser.SELECT, () -> user.on(50));
        user.back(4);
        // With the server stopped, the career race's score post fails and the game keeps that
        // score in connectionId, as the assertion below checks.
        server.stop();
        GameScreenCommunityTest.careerRaceWon(user);
        user.waitFor(55);
        int first = user.screen.score;
        assertEquals(first, user.screen.connectionId);
        user.tapUntil(GameScreenUser.SELECT, () -> user.on(18));

        // A new server starts with no scores, so the size of two asserted below counts only the
        // kept post and the new one. BOB is registered again because this server knows no one.
        server = new CommunityServer(Emulator.PORT);
        ServerProtocol.queryGames("BOB", "2", new StringBuffer());
        user.careerRace();
        user.tapUntil(GameScreenUser.SELECT, () -> user.screen.screenId >= 37);
        user.waitFor(56);
        List<?> scores = (List<?>) GameScreenCommunityTest.field(server, "scores");
        assertEquals(2, scores.size());
        assertEquals(first, ((Object[]) scores.get(0))[1]);
        assertEquals(user.screen.score, ((Object[]) scores.get(1))[1]);
        // connectionId holds -1 once nothing is left to send.
        assertEquals(-1, user.screen.connectionId);
    }
}
