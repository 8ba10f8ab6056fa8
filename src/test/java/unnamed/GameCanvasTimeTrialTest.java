package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameCanvasTimeTrialTest {

    @Test
    public void timeTrialRanksTheLapAndEndsWhenTimeIsUp() throws Exception {
        GameCanvasUser user = GameCanvasUser.startToMenu(GameCanvasUser.RIGHT_SOFT);
        GameCanvas canvas = user.canvas;
        // New career: rider, season summary, then the time trial item of the first race.
        user.choose(2);
        user.waitUntil(() -> canvas.screenId == 17);
        user.startTimeTrial();
        assertEquals(2, canvas.gameMode);
        assertEquals(1, canvas.carCount);

        // A lap well inside the reference time ranks first of ten.
        user.nearLapLine();
        user.waitUntil(() -> canvas.lapsDone == 1);
        char[][] message = (char[][]) user.get("hintLines");
        assertArrayEquals(new char[][] {"EN210 1 10".toCharArray()}, message);

        // Restart from the pause menu: a new countdown that keeps the session's best lap.
        int lap = canvas.bestLap;
        user.tapUntil(GameCanvasUser.LEFT_SOFT, () -> canvas.screenId == 25);
        user.choose(11);
        user.waitUntil(() -> user.action() == 5 && canvas.mode < 9 && canvas.lapsDone == -1);
        assertEquals(lap, canvas.bestLap);
        user.waitUntil(() -> canvas.mode == 9 && canvas.lapsDone == 0);

        // With the time up, the next line ends the session; the best lap is kept for this track.
        user.set("timeLeft", 1);
        user.waitUntil(() -> canvas.ended);
        user.nearLapLine();
        user.waitUntil(() -> canvas.mode == 12);
        user.waitUntil(() -> user.action() == 3 && canvas.screenId == 20);
        assertEquals(canvas.bestLap, canvas.trialBestLaps[0]);
        assertEquals("EN190 " + new String(GameCanvas.formatTime(canvas.bestLap, new char[8], false)),
                user.item(3));
    }
}
