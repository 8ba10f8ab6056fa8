/*
 * Runs one session of MotoGpMidlet with nothing answering at first on Emulator.PORT, the JAD's
 * community port. The tests run in name order, each starting from a menu the previous one left.
 * First the nickname request fails and leads to its failure screen. Next, four community items
 * each reach their own failure screen. Last, a server that accepts connections but never replies
 * keeps the game on the wait screen (37), where leaving it or a timeout stops the request queue
 * and puts a new one in its place.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// One session with no community server running.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameScreenCommunityOfflineTest {
    /**
     * Shared by the three tests and set once before the first.
     */
    static GameScreenUser user;

    @BeforeClass
    public static void start() throws Exception {
        user = GameScreenUser.start("com.ixtatec.motogp.MotoGpMidlet");
    }

    @Test
    public void a_theNicknameRequestFails() throws Exception {
        user.choose(0);
        user.waitFor(1);
        user.tap(GameScreenUser.SELECT);
        user.waitFor(43);
        // The failure screen's first item is the canvas's own text for that id.
        assertEquals(new String(user.screen.text(65771)), user.item(0));
        user.tapUntil(GameScreenUser.SELECT, () -> user.on(3));
        user.tapUntil(GameScreenUser.SELECT, () -> user.on(4));
    }

    @Test
    public void b_rankingsRatingAndRecommendReachTheirFailureScreens() throws Exception {
        // Item 50 opens the community menu (screen 50), where each pair below is an item id and
        // the screen it must reach.
        user.choose(50);
        user.waitFor(50);
        int[][] items = {{0, 48}, {2, 45}, {7, 47}, {4, 53}};
        for (int[] item : items) {
            user.choose(item[0]);
            user.waitFor(item[1]);
            // After screen 45 no taps are made before the next item is chosen.
            if (item[1] != 45) {
                user.tapUntil(GameScreenUser.SELECT, () -> user.on(50));
            }
        }
    }

    @Test
    public void c_onTheWaitScreenExitAndTimeoutRestartTheQueue() throws Exception {
        List<Socket> held = new Vector<>();
        // The socket listens on loopback only, on the game's community port, so requests connect
        // and then wait with no reply.
        try (ServerSocket silent = new ServerSocket(Emulator.PORT, 5, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try {
                    while (true) {
                        // Accepted sockets are kept open in a Vector, which the test thread reads
                        // later. The loop ends when accept throws as the try block closes the
                        // server socket.
                        held.add(silent.accept());
                    }
                } catch (Exception closed) {
                }
            }).start();
            // The old queue is kept so the test can check it was stopped and swapped for a new
            // one.
            RequestQueue queue = user.screen.requestQueue;
            user.choose(0);
            user.waitFor(37);
            // The right soft key leaves the wait screen for screen 48.
            user.tap(GameScreenUser.RIGHT_SOFT);
            user.waitFor(48);
            assertTrue(queue.stopped);
            assertNotSame(queue, user.screen.requestQueue);

            user.tapUntil(GameScreenUser.SELECT, () -> user.on(50));
            queue = user.screen.requestQueue;
            user.choose(0);
            user.waitFor(37);
            // A 500 ms timer on the wait menu takes the timeout path without waiting out the
            // normal delay.
            user.screen.activeMenu.setTimer(500);
            user.waitFor(48);
            assertTrue(queue.stopped);
            assertNotSame(queue, user.screen.requestQueue);
        }
        // The accepted sockets are closed from a copied array, after the server socket has stopped
        // accepting.
        for (Socket socket : held.toArray(new Socket[0])) {
            socket.close();
        }
    }
}
