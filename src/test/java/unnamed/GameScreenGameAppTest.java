package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameScreenGameAppTest {
    // GameApp extends AppMidlet as MotoGpMidlet does and starts GameScreen to its first menu.
    @Test
    public void gameAppStartsTheGame() throws Exception {
        GameScreenUser user = GameScreenUser.start("com.ixtatec.motogp.GameApp");
        assertTrue(AppMidlet.instance instanceof com.ixtatec.motogp.GameApp);
        assertSame(user.screen, AppMidlet.screen);
    }
}
