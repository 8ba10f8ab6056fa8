package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameCanvasCodesTest {

    private static void type(GameCanvasUser user, String code) throws InterruptedException {
        for (char c : code.toCharArray()) {
            user.tap(c);
        }
    }

    @Test
    public void typedCodesActAsTheLoopSays() throws Exception {
        GameCanvasUser user = GameCanvasUser.startToMenu(GameCanvasUser.RIGHT_SOFT);
        GameCanvas canvas = user.canvas;

        // #2345, typed in the countdown, turns the bike's own throttle off: it waits for the
        // accelerate key.
        user.startQuickRace(4);
        type(user, "#2345");
        user.waitUntil(() -> canvas.mode == 9);
        Thread.sleep(600);
        assertEquals(0, canvas.carSpeeds[0]);
        canvas.keyPressed(GameCanvasUser.UP);
        user.waitUntil(() -> canvas.carSpeeds[0] > 0);
        canvas.keyReleased(GameCanvasUser.UP);

        // #1983 ends the race at once.
        type(user, "#1983");
        user.waitUntil(() -> canvas.mode == 10);
        user.tapUntil(GameCanvasUser.SELECT, () -> canvas.screenId == 33);
        user.tapUntil(GameCanvasUser.SELECT, () -> canvas.screenId == 19);
        user.tapUntil(GameCanvasUser.RIGHT_SOFT, () -> canvas.screenId == 4);

        // #9668 sends the quick race through the rider choice first.
        type(user, "#9668");
        user.choose(1);
        user.waitUntil(() -> canvas.screenId == 17);
    }
}
