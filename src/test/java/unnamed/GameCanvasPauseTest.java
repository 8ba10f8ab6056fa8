package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameCanvasPauseTest {

    @Test
    public void pauseResumesRestartsAndQuitsTheRace() throws Exception {
        GameCanvasUser user = GameCanvasUser.startToMenu(GameCanvasUser.RIGHT_SOFT);
        GameCanvas canvas = user.canvas;
        user.startQuickRace(4);
        user.waitUntil(() -> canvas.mode == 9);

        // The left soft key pauses: the race clock stands still until resume.
        user.tapUntil(GameCanvasUser.LEFT_SOFT, () -> user.action() == 4 && canvas.screenId == 25);
        int time = canvas.raceTime;
        Thread.sleep(500);
        assertEquals(time, canvas.raceTime);
        user.tap(GameCanvasUser.SELECT);
        user.waitUntil(() -> user.action() == 5 && canvas.raceTime > time);

        // Restart asks first, then counts down again from the grid.
        user.tapUntil(GameCanvasUser.LEFT_SOFT, () -> user.action() == 4);
        user.choose(5);
        user.waitUntil(() -> canvas.screenId == 27);
        user.tap(GameCanvasUser.LEFT_SOFT);
        user.waitUntil(() -> user.action() == 5 && canvas.mode < 9 && canvas.raceTime == 0);

        // Hiding the canvas parks the loop in the pause menu; showing it runs the loop again there.
        user.waitUntil(() -> canvas.mode == 9);
        canvas.hideNotify();
        user.waitUntil(() -> canvas.pauseState == 2 && user.action() == 4);
        int frames = canvas.blinkCounter;
        Thread.sleep(400);
        assertEquals(frames, canvas.blinkCounter);
        canvas.showNotify();
        user.waitUntil(() -> canvas.blinkCounter > frames);
        assertEquals(4, user.action());

        // Quit asks first, then goes back to the main menu.
        user.choose(9);
        user.waitUntil(() -> canvas.screenId == 26);
        user.tap(GameCanvasUser.LEFT_SOFT);
        user.waitUntil(() -> user.action() == 3 && canvas.screenId == 4);
        assertTrue(canvas.carSprites[0] == null);
    }
}
