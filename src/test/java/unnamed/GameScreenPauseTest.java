/*
 * Keeps one single race of a shared session in play and pauses it four ways: the left soft key, a
 * restart from the pause menu, hideNotify followed by a key release, and the MIDlet's pauseApp and
 * startApp. Setup starts the race from the track list, holds UP and waits for state 9 with the
 * player already moving. Progress is read as the player's distance, carPos[0][1]. busy is 2 while
 * the loop is parked on the pause menu and 0 once it runs again, as the tests wait for. The last
 * test quits to the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// One session: a single race paused and resumed in every way, then left for the main menu.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameScreenPauseTest {
    static GameScreenUser user;
    static GameScreen screen;

    @BeforeClass
    public static void start() throws Exception {
        user = GameScreenUser.startToMenu(0);
        screen = user.screen;
        user.choose(1);
        user.waitFor(19);
        user.choose(3);
        user.waitUntil(() -> user.action() == 6);
        user.tapUntil(GameScreenUser.SELECT, () -> user.action() == 5);
        // UP stays pressed through the following tests until test d releases it, so the bike moves
        // whenever the race is running.
        screen.keyPressed(GameScreenUser.UP);
        user.waitUntil(() -> screen.currentState == 9 && distance() > 0);
    }

    static int distance() {
        // Row 0 is the player and column 1 the distance ridden, the same layout GameScreenRaceTest
        // reads.
        return ((int[][]) user.get("carPos"))[0][1];
    }

    static int busy() {
        return (Integer) user.get("busy");
    }

    static void midlet(String call) throws Exception {
        // pauseApp and startApp are protected in MIDlet, so they are called through reflection on
        // the running instance, the way the platform would call them.
        Method method = MIDlet.class.getDeclaredMethod(call);
        method.setAccessible(true);
        method.invoke(AppMidlet.instance);
    }

    /** The race holds still for a while. */
    static void assertHeld() throws InterruptedException {
        int at = distance();
        // Half a second with no change in distance shows the loop is not moving the bike, even
        // with UP held.
        Thread.sleep(500);
        assertEquals(at, distance());
    }

    @Test
    public void a_softKeyPausesTheRaceAndResumeGoesOn() throws Exception {
        user.tap(GameScreenUser.LEFT_SOFT);
        user.waitFor(25);
        assertEquals(4, user.action());
        assertHeld();
        user.choose(4);
        user.waitUntil(() -> user.action() == 5);
        int at = distance();
        user.waitUntil(() -> distance() > at);
    }

    @Test
    public void b_restartFromThePauseMenuStartsOverOnTheGrid() throws Exception {
        user.tap(GameScreenUser.LEFT_SOFT);
        user.waitFor(25);
        user.choose(5);
        user.waitUntil(() -> screen.screenId == 27);
        user.tap(GameScreenUser.LEFT_SOFT);
        user.waitUntil(() -> user.action() == 5);
        assertTrue(screen.currentState < 9);
        int[] grid = (int[]) user.get("intBuffer");
        // After the restart the player is back on its grid slot. intBuffer holds two values per
        // place, the second being the start distance, and cursor[0] is the player's place; place
        // 3, for example, reads index 7.
        assertEquals(grid[(screen.cursor[0] << 1) + 1], distance());
        user.waitUntil(() -> screen.currentState == 9 && distance() > grid[(screen.cursor[0] << 1) + 1]);
    }

    // Hiding the screen, or the MIDlet's pause, stops the loop on the pause menu until resumed.
    @Test
    public void c_hideNotifyAndPauseAppParkTheLoop() throws Exception {
        screen.hideNotify();
        user.waitUntil(() -> busy() == 2 && user.on(25));
        // blinkCounter serves as a frame count: it stays the same over 400 ms while parked and
        // rises again after the resume.
        int frames = screen.blinkCounter;
        Thread.sleep(400);
        assertEquals(frames, screen.blinkCounter);
        // The key release wakes the loop, but the pause menu stays open until item 4 resumes the
        // race.
        screen.keyReleased(Canvas.KEY_NUM5);
        user.waitUntil(() -> busy() == 0 && screen.blinkCounter > frames);
        user.choose(4);
        user.waitUntil(() -> user.action() == 5);

        midlet("pauseApp");
        user.waitUntil(() -> busy() == 2 && user.on(25));
        assertHeld();
        // startApp ends the park but leaves the pause menu open, so item 4 is chosen before the
        // distance is expected to grow.
        midlet("startApp");
        user.waitUntil(() -> busy() == 0);
        user.choose(4);
        int at = distance();
        user.waitUntil(() -> user.action() == 5 && distance() > at);
    }

    @Test
    public void d_quitFromThePauseMenuGoesToTheMainMenu() throws Exception {
        // UP, held since setup, is released before the race is left.
        screen.keyReleased(GameScreenUser.UP);
        user.tap(GameScreenUser.LEFT_SOFT);
        user.waitFor(25);
        user.choose(9);
        user.waitFor(26);
        user.tap(GameScreenUser.LEFT_SOFT);
        user.waitFor(4);
        assertEquals(3, user.action());
    }
}
