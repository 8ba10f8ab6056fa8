/*
 * Checks that settings and progress saved on exit come back when a new GameCanvas loads them in
 * the same JVM. The first test changes both options and sets a best race lap and a best trial lap.
 * It then exits, which saves, and compares a restarted canvas with what it read before. The second
 * test overwrites the saved profile with a cut-short record and checks what the next load keeps.
 * Every restarted canvas is stopped at the end by clearing running.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order matters. The second test calls setRecord on record 1 of store "a", which throws
 * unless that record already exists, and only the first test's exit has written it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameCanvasRecordsTest {
    /**
     * The session started before the first test; the restarts below make their own users.
     */
    static GameCanvasUser user;

    @BeforeClass
    public static void start() throws Exception {
        // This session starts with sound on, so the first test's toggles turn it off.
        user = GameCanvasUser.startToMenu(GameCanvasUser.LEFT_SOFT);
    }

    // The emulator keeps each start's records apart, so a restart here is a new canvas loading the
    // same records, as the next start of MainMidlet would.
    private static GameCanvasUser restart() throws InterruptedException {
        // The canvas is driven on a plain thread, with no MIDlet started around it.
        GameCanvasUser user = new GameCanvasUser(new GameCanvas());
        new Thread(user.canvas).start();
        // Screen 1 is the first screen startToMenu also waits for, and the loads are checked only
        // once it shows.
        user.waitUntil(() -> user.canvas.screenId == 1);
        return user;
    }

    @Test
    public void a_settingsAndProgressComeBackAfterARestart() throws Exception {
        user.choose(4);
        user.waitUntil(() -> user.canvas.screenId == 5);
        // Right is tapped until sound is off. Down then moves to units, which right turns off the
        // same way.
        user.tapUntil(GameCanvasUser.RIGHT, () -> !user.canvas.soundEnabled);
        user.tap(GameCanvasUser.DOWN);
        user.tapUntil(GameCanvasUser.RIGHT, () -> !user.canvas.metricUnits);
        user.tapUntil(GameCanvasUser.RIGHT_SOFT, () -> user.canvas.screenId == 4);
        GameCanvas canvas = user.canvas;
        // A quick race of one lap on the first track sets its best race lap.
        user.startQuickRace(4);
        // lapsDone 0 means the start line has been crossed, so nearLapLine targets the line that
        // ends the one-lap race.
        user.waitUntil(() -> canvas.mode == 9 && canvas.lapsDone == 0);
        user.nearLapLine();
        user.waitUntil(() -> canvas.mode == 10);
        user.tapUntil(GameCanvasUser.SELECT, () -> canvas.screenId == 19);
        user.tapUntil(GameCanvasUser.RIGHT_SOFT, () -> canvas.screenId == 4);
        // A new career on the second rider; its first track ridden as a time trial sets the best trial lap.
        user.choose(2);
        user.waitUntil(() -> canvas.screenId == 17);
        // Right on the rider screen is tapped until seasonRider is 1, the second rider.
        user.tapUntil(GameCanvasUser.RIGHT, () -> canvas.seasonRider == 1);
        user.startTimeTrial();
        user.nearLapLine();
        user.waitUntil(() -> canvas.lapsDone == 1);
        // Setting timeLeft to 1 runs the trial's time out. Once ended is set, the next lap line
        // closes the session and leads to screen 20.
        user.set("timeLeft", 1);
        user.waitUntil(() -> canvas.ended);
        user.nearLapLine();
        user.waitUntil(() -> user.action() == 3 && canvas.screenId == 20);
        user.tapUntil(GameCanvasUser.RIGHT_SOFT, () -> canvas.screenId == 4);
        // The best laps are read before exit so the restarted canvas can be compared with them.
        int raceLap = canvas.raceBestLaps[0];
        int trialLap = canvas.trialBestLaps[0];
        user.choose(10);
        user.waitUntil(() -> user.canvas.screenId == 12);
        // The left soft key confirms the exit, which saves and clears running.
        user.tapUntil(GameCanvasUser.LEFT_SOFT, () -> !user.canvas.running);

        GameCanvasUser again = restart();
        assertFalse(again.canvas.soundEnabled);
        assertFalse(again.canvas.metricUnits);
        assertArrayEquals("RIDER".toCharArray(), (char[]) again.get("playerName"));
        assertEquals(1, again.canvas.seasonRider);
        assertEquals(raceLap, again.canvas.raceBestLaps[0]);
        assertEquals(trialLap, again.canvas.trialBestLaps[0]);
        // Stops the restarted canvas's loop, using the same flag the exit cleared.
        again.canvas.running = false;
    }

    @Test
    public void b_aTruncatedProfileKeepsWhatWasReadAndTheGameGoesOn() throws Exception {
        // The record holds only a UTF name, an int and a short, in that order, so any field read
        // after them finds the data ended.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("AB");
        out.writeInt(5);
        out.writeShort(7);
        RecordStore store = RecordStore.openRecordStore("a", true);
        // Replaces record 1 of store "a", the profile that test a's exit saved.
        store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();

        GameCanvasUser again = restart();
        assertArrayEquals("AB".toCharArray(), (char[]) again.get("playerName"));
        // The name and the rider come from the short record. seasonRound stays 0 and the first
        // best race lap stays at the asserted value, not at test a's lap.
        assertEquals(5, again.canvas.seasonRider);
        assertEquals(0, again.canvas.seasonRound);
        assertEquals(45000, again.canvas.raceBestLaps[0]);
        assertTrue(again.canvas.profileLoaded);
        // The game still moves on from the sound question to screen 3.
        again.tapUntil(GameCanvasUser.LEFT_SOFT, () -> again.canvas.screenId == 3);
        again.canvas.running = false;
    }
}
