package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class GameScreenDemoTest {
    // UNITYDEMOMODE, set in demo.jad and left out of motogp.jad, turns the community off and sends
    // the title straight into a race instead of the main menu.
    @Test
    public void demoModeSkipsTheCommunityAndTheMainMenu() throws Exception {
        GameScreenUser user = GameScreenUser.start("com.ixtatec.motogp.MotoGpMidlet", "src/test/resources/demo.jad");
        assertFalse(user.screen.hasHint());
        user.choose(0);
        user.waitFor(1);
        user.tap(GameScreenUser.SELECT);
        user.waitFor(3);
        user.tap(GameScreenUser.SELECT);
        user.waitUntil(() -> user.action() == 6);
    }
}
