package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import org.junit.Test;

public class GameScreenCommunityDemoTest {
    // A JAD like motogp.jad with UNITYDEMOMODE set: the community stays off and asks nothing.
    @Test
    public void demoModeFromTheJadKeepsTheCommunityOff() throws Exception {
        try (ServerSocket listener = new ServerSocket(8642, 5, InetAddress.getLoopbackAddress())) {
            Emulator.start("com.ixtatec.motogp.MotoGpMidlet", 208, "src/test/resources/demo.jad");
            Constructor<GameScreenUser> driver = GameScreenUser.class.getDeclaredConstructor(GameScreen.class);
            driver.setAccessible(true);
            GameScreenUser user = driver.newInstance(AppMidlet.screen);
            user.waitUntil(() -> user.screen.activeMenu != null && user.action() == 3 && user.on(0));
            assertEquals("1", user.screen.demoMode);
            assertFalse(user.screen.hasHint());
            user.choose(0);
            user.waitFor(1);
            user.tap(GameScreenUser.SELECT);
            user.waitFor(3);
            listener.setSoTimeout(1000);
            try {
                listener.accept().close();
                throw new AssertionError("the community was asked");
            } catch (SocketTimeoutException expected) {
            }
        }
    }
}
