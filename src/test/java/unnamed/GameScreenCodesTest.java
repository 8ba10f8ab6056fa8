package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// One session on the main menu's typed codes.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameScreenCodesTest {
    static GameScreenUser user;

    @BeforeClass
    public static void start() throws Exception {
        user = GameScreenUser.startToMenu(0);
    }

    static void type(GameScreenUser user, String code) throws InterruptedException {
        for (char key : code.toCharArray()) {
            user.tap(key);
        }
    }

    // #9668 sends single race to the rider screen instead of the track screen; typed again, back.
    @Test
    public void a_nameCodeTogglesWhereSingleRaceStarts() throws Exception {
        type(user, "#9668");
        user.choose(1);
        user.waitFor(17);
        user.back(4);
        type(user, "#9668");
        user.choose(1);
        user.waitFor(19);
        user.back(4);
    }

    // Codes registered with addLine act in the loop: #6736 ends the career's run of races, #7469
    // adds the debug times to the pause menu, #8463 moves the race clock on to 5:59 and #1983 ends
    // a running race.
    @Test
    public void b_typedCodesActAsTheLoopSays() throws Exception {
        GameScreen screen = user.screen;
        type(user, "#6736");
        user.waitUntil(() -> screen.seasonRace == 17);
        type(user, "#7469");

        user.choose(1);
        user.waitFor(19);
        user.choose(3);
        user.waitUntil(() -> user.action() == 6);
        user.tapUntil(GameScreenUser.SELECT, () -> user.action() == 5);
        user.waitUntil(() -> screen.currentState == 9);
        user.tap(GameScreenUser.LEFT_SOFT);
        user.waitFor(25);
        assertEquals("DEBUG TIMES", user.item(12));
        user.choose(4);
        user.waitUntil(() -> user.action() == 5);
        type(user, "#8463");
        user.waitUntil(() -> screen.tickCount >= 359000);
        type(user, "#1983");
        user.waitUntil(() -> screen.currentState == 10);
        assertNotNull(user.get("dialogText"));
        assertEquals(5, user.action());
    }
}
