package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class GameCanvasRaceTest {

    @Test
    public void quickRaceCountsDownRidesAndEndsWithResults() throws Exception {
        GameCanvasUser user = GameCanvasUser.startToMenu(GameCanvasUser.RIGHT_SOFT);
        GameCanvas canvas = user.canvas;
        user.startQuickRace(4);
        assertEquals(10, canvas.carCount);
        assertEquals(1, GameCanvas.totalLaps);
        // Every trackside object kind shows the one package, settingsLoaded once.
        assertSame(GameCanvas.objectSprites[21], GameCanvas.objectSprites[34]);
        // The countdown holds the bikes on the grid.
        assertTrue(canvas.mode < 9);
        assertEquals(0, canvas.carSpeeds[0]);
        user.waitUntil(() -> canvas.mode == 9);

        // Riding: the bike speeds up, steering moves it sideways, the other riders move on, the view draws.
        user.waitUntil(() -> canvas.carSpeeds[0] > 60000);
        int x = canvas.positions[0][0];
        int rival = canvas.positions[1][1];
        canvas.keyPressed(GameCanvasUser.RIGHT);
        user.waitUntil(() -> canvas.positions[0][0] > x + 4096);
        canvas.keyReleased(GameCanvasUser.RIGHT);
        assertTrue(canvas.positions[1][1] > rival);
        canvas.paint(Image.createImage(128, 128).getGraphics());

        // The start line gives lap 0; the next crossing ends the one-lap race in first place.
        user.waitUntil(() -> canvas.lapsDone == 0);
        user.nearLapLine();
        user.waitUntil(() -> canvas.mode == 10);
        assertEquals(1, canvas.lapsDone);
        assertEquals(0, canvas.places[0]);
        assertTrue(canvas.bestLap > 0);

        // A key closes the message once under 4 s remain; the lap becomes the track's best.
        user.tapUntil(GameCanvasUser.SELECT, () -> user.action() == 10 && canvas.screenId == 33);
        assertEquals(canvas.bestLap, canvas.raceBestLaps[0]);
        int rider = canvas.riderIndex;
        assertEquals("1/EN" + (115 + rider) + "/" + (rider + 1) + "/EN" + (86 + rider % 8) + "/20",
                user.item(0));
        user.tapUntil(GameCanvasUser.SELECT, () -> canvas.screenId == 19);
        assertEquals(3, user.action());
    }
}
