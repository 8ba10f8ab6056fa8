package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// One session of single races of MotoGpMidlet, each from the track list and back to it.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameScreenRaceTest {
    static GameScreenUser user;
    static GameScreen screen;

    @BeforeClass
    public static void start() throws Exception {
        user = GameScreenUser.startToMenu(0);
        screen = user.screen;
        user.choose(1);
        user.waitFor(19);
    }

    /** A one-lap race with the full field, started from the track list. */
    static void startRace() throws Exception {
        user.choose(3);
        user.waitUntil(() -> user.action() == 6);
        user.tapUntil(GameScreenUser.SELECT, () -> user.action() == 5);
    }

    static int[][] cars() {
        return (int[][]) user.get("carPos");
    }

    static int[] ints(String name) {
        return (int[]) user.get(name);
    }

    static int integer(String name) {
        return (Integer) user.get(name);
    }

    // A career of 300 points or more (#8740) gets its bonuses as the race loads, and the race starts.
    @Test
    public void a0_aCareerOf300PointsLoadsTheRaceAndStarts() throws Exception {
        GameScreenCodesTest.type(user, "#8740");
        user.waitUntil(() -> integer("currentLevel") >= 300);
        startRace();
        user.waitUntil(() -> screen.currentState == 9);
        GameScreenCodesTest.type(user, "#1983");
        user.waitUntil(() -> screen.currentState == 10);
        user.tapUntil(GameScreenUser.SELECT, () -> user.on(19));
    }

    @Test
    public void a_raceCountsDownRidesLapsAndEndsWithResults() throws Exception {
        startRace();
        assertEquals(18, screen.carCount);
        assertEquals(1, integer("totalLaps"));
        // The countdown holds the field while the lights come on, whatever the keys do.
        screen.keyPressed(GameScreenUser.UP);
        user.waitUntil(() -> integer("lightState") >= 0);
        assertTrue(screen.currentState < 9);
        assertEquals(0, ints("trackSpeeds")[0]);
        user.waitUntil(() -> screen.currentState == 9);

        // Riding: the bike speeds up, steering moves it sideways, the other riders move on.
        user.waitUntil(() -> ints("trackSpeeds")[0] > 60000);
        // Past the first speed threshold the bike leaves the first speed band, which sets its pull.
        user.waitUntil(() -> integer("gSpeed") >= 2);
        int x = cars()[0][0];
        int rival = cars()[1][1];
        screen.keyPressed(GameScreenUser.RIGHT);
        user.waitUntil(() -> cars()[0][0] > x + 4096);
        screen.keyReleased(GameScreenUser.RIGHT);
        assertTrue(cars()[1][1] > rival);
        // The road rows are projected and the view draws; the HUD holds place, lap and time.
        assertTrue(integer("lineCount") > 20);
        screen.paint(Image.createImage(208, 208).getGraphics());
        user.waitUntil(() -> integer("playerLap") == 0);
        user.waitUntil(() -> integer("hudPlace") == screen.cursor[0] + 1 && integer("hudLap") == 0);
        assertTrue(screen.tickCount > 0);

        // The next crossing of the lap line ends the one-lap race with the result message.
        synchronized (user.get("frameLock")) {
            cars()[0][1] = 2 * integer("segmentLength") - 4096;
        }
        user.waitUntil(() -> screen.currentState == 10);
        screen.keyReleased(GameScreenUser.UP);
        assertEquals(1, integer("currentLap"));
        // first over the line: the race is won (result 2)
        assertEquals(2, integer("driftMode"));
        assertNotNull(user.get("dialogText"));

        // Results: the race order, then the track list; the lap is the track's best time.
        user.tapUntil(GameScreenUser.SELECT, () -> user.on(33));
        assertTrue(integer("bestLapTime") > 0);
        assertEquals(integer("bestLapTime"), ints("baseCosts")[screen.raceIndex]);
        user.tapUntil(GameScreenUser.SELECT, () -> user.on(19));
        assertEquals(3, user.action());
    }

    // Places follow the distance ridden: the rider furthest along holds place 0.
    @Test
    public void b_placesFollowTheOrderOnTheTrack() throws Exception {
        startRace();
        screen.keyPressed(GameScreenUser.UP);
        user.waitUntil(() -> screen.currentState == 9 && ints("trackSpeeds")[0] > 100000);
        synchronized (user.get("frameLock")) {
            short[] places = screen.cursor;
            boolean[] taken = new boolean[18];
            for (int i = 0; i < 18; i++) {
                taken[places[i]] = true;
                for (int k = 0; k < 18; k++) {
                    if (cars()[i][1] > cars()[k][1]) {
                        assertTrue(places[i] < places[k]);
                    }
                }
            }
            for (boolean place : taken) {
                assertTrue(place);
            }
        }
        screen.keyReleased(GameScreenUser.UP);
    }

    // Last on the final lap: the race ends 5 s after the rider ahead crosses the line. A place
    // outside the top three at 3000 points or more loses 15.
    @Test
    public void c_lastPlaceEndsTheRaceSoonAfterTheRiderAheadFinishes() throws Exception {
        int lap = integer("segmentLength");
        screen.score = 3000;
        synchronized (user.get("frameLock")) {
            cars()[0][1] = lap - 4096;
        }
        screen.keyPressed(GameScreenUser.UP);
        user.waitUntil(() -> integer("playerLap") == 0);
        screen.keyReleased(GameScreenUser.UP);
        synchronized (user.get("frameLock")) {
            for (int car = 1; car < 18; car++) {
                cars()[car][1] = 2 * lap - 100000 + car * 4096;
            }
        }
        user.waitUntil(() -> screen.cursor[0] == 17 && integer("lapTimer") > 0);
        assertTrue(cars()[1][1] >= 2 * lap);
        user.waitUntil(() -> cars()[1][1] > 2 * lap);
        long finished = System.currentTimeMillis();
        user.waitUntil(() -> screen.currentState == 10);
        assertTrue(System.currentTimeMillis() - finished > 4000);
        assertEquals(17, screen.cursor[0]);
        // not first: the race is not won (result 3)
        assertEquals(3, integer("driftMode"));
        user.tapUntil(GameScreenUser.SELECT, () -> user.on(19));
        // A finished ride's last animation (crashed) lifts the points to 10 at least.
        assertEquals((Boolean) user.get("crashed") ? 3010 : 2985, screen.score);
    }

    // Weather flakes blend from one colour to the other over 4096 of height and back over the next.
    @Test
    public void d_flakesBlendBetweenTheirTwoColours() {
        assertEquals(0x404040, GameScreen.blendColor(0, 0x808080, 0, 2048, 4096));
        assertEquals(0x606060, GameScreen.blendColor(0, 0x808080, 8192, 5120, 4096));
    }

    // Riding past the track's objects (grid, gate, finish and trackside kinds 21 to 99), they are in
    // the draw list with the riders, and the view draws them.
    @Test
    public void e_theTracksObjectsAreInTheDrawList() throws Exception {
        startRace();
        screen.keyPressed(GameScreenUser.UP);
        user.waitUntil(() -> screen.currentState == 9);
        // The objects' animation clock runs with the race.
        int clock = AnimSprite.spriteTable[0];
        user.waitUntil(() -> AnimSprite.spriteTable[0] > clock);
        user.waitUntil(() -> {
            synchronized (user.get("frameLock")) {
                int[] entries = ints("entryData");
                for (int i = 0; i < integer("drawnEntries"); i++) {
                    if (entries[10 * i + 3] >= 21 && entries[10 * i + 3] < 100) {
                        return true;
                    }
                }
                return false;
            }
        });
        screen.paint(Image.createImage(208, 208).getGraphics());
        screen.keyReleased(GameScreenUser.UP);
        GameScreenCodesTest.type(user, "#1983");
        user.waitUntil(() -> screen.currentState == 10);
        user.tapUntil(GameScreenUser.SELECT, () -> user.on(19));
    }
}
