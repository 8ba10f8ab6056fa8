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

    @Test
    public void c_anUnsentPostIsKeptAndSentBeforeTheNext() throws Exception {
        server.stop();
        GameScreenCommunityTest.post(user, 700);
        user.waitFor(55);
        // Record "a" keeps the unsent post as connectionId, labelString, gateway.
        assertEquals(700, user.screen.connectionId);
        assertEquals("", user.screen.labelString);

        server = new CommunityServer(Emulator.PORT);
        ServerProtocol.queryGames("BOB", "2", new StringBuffer());
        GameScreenCommunityTest.post(user, 900);
        user.waitFor(56);
        List<?> scores = (List<?>) GameScreenCommunityTest.field(server, "scores");
        assertEquals(2, scores.size());
        assertEquals(700, ((Object[]) scores.get(0))[1]);
        assertEquals(900, ((Object[]) scores.get(1))[1]);
        assertEquals(-1, user.screen.connectionId);
    }
}
