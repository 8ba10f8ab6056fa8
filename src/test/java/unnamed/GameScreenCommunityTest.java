/*
 * Drives one ordered session of the game against a local CommunityServer that knows no nickname at
 * first. The steps are the account request, sign-in with a name and a pin, a wrong pin, a career
 * score posted and read back in the rankings, a rating, and a recommend request with no other
 * player. Tests run in name order on the shared static server and user, and each one starts where
 * the previous one left the screen. The helpers field and careerRaceWon are also used by
 * GameScreenCommunityResendTest.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import community.CommunityServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// One session against the stand-in, from a first start that the server knows no nickname for.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameScreenCommunityTest {
    static CommunityServer server;
    static GameScreenUser user;

    @BeforeClass
    public static void start() throws Exception {
        server = new CommunityServer(Emulator.PORT);
        user = GameScreenUser.start("com.ixtatec.motogp.MotoGpMidlet");
    }

    /** What the stand-in keeps, read from its field. */
    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the owner's own class, so a field declared in a
        // superclass is not found and NoSuchFieldException is thrown.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        // Lets the test read the field even when it is not accessible from this package.
        field.setAccessible(true);
        return field.get(owner);
    }

    /** From the main menu: a new career whose first race ends ahead of the field, its results
     * passed (31, 32, 34) up to the wait screen (37) and the community's answer. */
    static void careerRaceWon(GameScreenUser user) throws Exception {
        user.choose(2);
        user.waitFor(17);
        user.tap(GameScreenUser.SELECT);
        user.waitFor(18);
        user.careerRace();
        user.tapUntil(GameScreenUser.SELECT, () -> user.screen.screenId >= 37);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void a_noNicknameOnTheServerAsksForAnAccount() throws Exception {
        user.choose(0);
        user.waitFor(1);
        user.tap(GameScreenUser.SELECT);
        user.waitFor(39);
    }

    @Test
    public void b_signInSendsNameAndPinAndShowsTheReply() throws Exception {
        user.choose(0);
        user.waitFor(40);
        // The name typed here and the pin below are sent after the second SELECT. The reply, AD,
        // is what the screen then shows and keeps as the nickname.
        user.tap('2');
        user.tap('3');
        user.tap(GameScreenUser.SELECT);
        user.waitFor(41);
        user.tap('1');
        user.tap('2');
        user.tap(GameScreenUser.SELECT);
        user.waitFor(44);
        assertEquals("AD", user.item(0));
        assertArrayEquals("AD".toCharArray(), user.screen.getNickname(false));
    }

    @Test
    public void c_aWrongPinShowsTheErrorScreen() throws Exception {
        user.tapUntil(GameScreenUser.SELECT, () -> user.on(3));
        // Setting screen 39 directly goes back to the screen test a reached with no nickname, so
        // sign-in can be tried again without a restart.
        user.screen.setScreen(39);
        user.choose(0);
        user.waitFor(40);
        user.tap(GameScreenUser.SELECT);
        user.waitFor(41);
        // A one-key pin is refused: serverStatus becomes -1, and the only item is the text of
        // entry 65772.
        user.tap('9');
        user.tap(GameScreenUser.SELECT);
        user.waitFor(42);
        assertEquals(-1, user.screen.serverStatus);
        assertEquals(new String(user.screen.text(65772)), user.item(0));
        user.tapUntil(GameScreenUser.SELECT, () -> user.on(3));
        user.tapUntil(GameScreenUser.SELECT, () -> user.on(4));
    }

    // The race's new best score goes to the server as the results end; the rankings read it back.
    @Test
    public void d_aCareerRaceWonPostsItsScoreAndTheRankingsReadItBack() throws Exception {
        careerRaceWon(user);
        user.waitFor(56);
        int score = user.screen.score;
        // After a post that succeeds, connectionId is -1. GameScreenCommunityResendTest shows it
        // holding the score while a post waits to be sent.
        assertEquals(-1, user.screen.connectionId);
        user.tapUntil(GameScreenUser.SELECT, () -> user.on(18));
        user.back(4);
        user.choose(50);
        user.waitFor(50);
        user.choose(0);
        user.waitFor(49);
        ServerProtocol table = user.screen.highScores;
        // There is one entry at rank 1 because this server has only the score posted above, under
        // the nickname from sign-in.
        assertEquals(1, table.entryCount);
        assertEquals("AD", table.entryNames[0]);
        assertEquals(score, table.entryScores[0]);
        assertEquals(1, table.playerRank);
    }

    @Test
    public void e_aRatingIsSent() throws Exception {
        user.tapUntil(GameScreenUser.SELECT, () -> user.on(50));
        user.choose(2);
        user.waitFor(45);
        user.choose(7);
        user.waitFor(46);
        // The server's ratings list holds the single value 3 after item 7 is chosen on screen 45.
        assertEquals("[3]", String.valueOf(field(server, "ratings")));
    }

    @Test
    public void f_recommendWithNoOtherPlayerAnswersAnEmptyList() throws Exception {
        user.tapUntil(GameScreenUser.SELECT, () -> user.on(50));
        user.choose(4);
        // No player but this one is known, so this test reaches screen 52. The resend test, where
        // BOB is known, reaches 51 from the same choice.
        user.waitFor(52);
    }
}
