package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class GameScreenDemoTest {
    // UNITYDEMOMODE, left out of motogp.jad, turns the community off and sends the title straight
    // into a race instead of the main menu.
    @Test
    public void demoModeSkipsTheCommunityAndTheMainMenu() throws Exception {
        GameScreenUser user = GameScreenUser.start("com.ixtatec.motogp.MotoGpMidlet");
        user.screen.demoMode = "1";
        assertFalse(user.screen.hasHint());
        user.choose(0);
        user.waitFor(1);
        user.tap(GameScreenUser.SELECT);
        user.waitFor(3);
        user.tap(GameScreenUser.SELECT);
        user.waitUntil(() -> user.action() == 6);
    }
}
