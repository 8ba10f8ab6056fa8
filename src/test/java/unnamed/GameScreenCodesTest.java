package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class GameScreenCodesTest {

    static void type(GameScreenUser user, String code) throws InterruptedException {
        for (char key : code.toCharArray()) {
            user.tap(key);
        }
    }

    // Codes registered with addLine act in the loop: #6736 ends the career's run of races, #8463
    // moves the race clock on to 5:59 and #1983 ends a running race.
    @Test
    public void typedCodesActAsTheLoopSays() throws Exception {
        GameScreenUser user = GameScreenUser.startToMenu(0);
        GameScreen screen = user.screen;
        type(user, "#6736");
        user.waitUntil(() -> screen.actionCount == 17);

        user.choose(1);
        user.waitFor(19);
        user.choose(3);
        user.waitUntil(() -> user.action() == 6);
        user.tapUntil(GameScreenUser.SELECT, () -> user.action() == 5);
        user.waitUntil(() -> screen.currentState == 9);
        type(user, "#8463");
        user.waitUntil(() -> screen.tickCount >= 359000);
        type(user, "#1983");
        user.waitUntil(() -> screen.currentState == 10);
        assertNotNull(user.get("dialogText"));
        assertEquals(5, user.action());
    }
}
