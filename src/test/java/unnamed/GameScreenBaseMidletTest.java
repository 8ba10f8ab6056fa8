package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameScreenBaseMidletTest {
    // M extends BaseMidlet; the canvas reads its MIDlet and itself through AppMidlet.
    @Test
    public void mStartsTheGameThroughTheSameHolder() throws Exception {
        GameScreenUser user = GameScreenUser.start("com.ixtatec.motogp.M");
        assertTrue(AppMidlet.instance instanceof com.ixtatec.motogp.M);
        assertSame(BaseMidlet.canvas, user.screen);
        assertSame(user.screen, AppMidlet.screen);
    }
}
