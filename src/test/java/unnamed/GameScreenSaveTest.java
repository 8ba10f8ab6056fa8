/*
 * Checks what the game keeps across a restart. The first test switches sound off, rides a career
 * race on the second rider and quits from the menu. It then starts a new GameScreen on the same
 * record stores and compares the sound setting, name, career rider, race, credits, points and lap
 * times. The second test writes a short profile record to store a and checks that the next start
 * keeps what it could read. restart acts as the next start, and both tests treat history[0]
 * reaching 3 as a finished start.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// One session: a career race and a setting, the game left and started again on the same records.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameScreenSaveTest {
    static GameScreenUser user;

    @BeforeClass
    public static void start() throws Exception {
        user = GameScreenUser.startToMenu(0);
    }

    // A new canvas on the records of the last one, as the next start of the MIDlet.
    static GameScreen restart() throws Exception {
        GameScreen screen = new GameScreen();
        // startThread runs the game loop, which loads the records. Fields read before the wait
        // below could still hold their values from before the load.
        screen.startThread();
        Emulator.waitFor(() -> ((int[]) get(screen, "history"))[0] == 3);
        return screen;
    }

    /**
     * Reads a GameScreen field by name, including non-public ones. Any reflection failure becomes
     * an AssertionError instead of a checked exception, so the call fits inside waitFor lambdas.
     */
    static Object get(GameScreen screen, String name) {
        try {
            return get(GameScreen.class.getDeclaredField(name), screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object get(Field field, Object owner) {
        try {
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void a_careerRaceAndSettingsComeBackAfterTheNextStart() throws Exception {
        GameScreen screen = user.screen;
        user.choose(4);
        user.waitFor(5);
        user.tap(GameScreenUser.DOWN);
        // Sound is switched off first so the restart can show that a setting came back: the new
        // screen must have soundOn false.
        user.tapUntil(GameScreenUser.RIGHT, () -> !screen.soundOn);
        user.back(4);
        // A new career on the second rider, one race on the first track, two laps.
        user.choose(2);
        user.waitFor(17);
        user.tapUntil(GameScreenUser.RIGHT, () -> screen.playerRider == 1);
        user.tap(GameScreenUser.SELECT);
        user.waitFor(18);
        assertEquals(new String(screen.riderName(1)), user.item(0));
        user.careerRace();
        user.tapUntil(GameScreenUser.SELECT, () -> user.on(18));
        // The clones keep the values from this moment, apart from the live arrays the game may
        // still write to.
        int[] times = ((int[]) user.get("baseCosts")).clone();
        short[] points = ((short[]) user.get("seasonPoints")).clone();
        int credits = screen.score;
        assertEquals(1, screen.seasonRace);
        assertEquals(new String(screen.riderName(1)), user.item(0));
        assertTrue(user.item(1).endsWith(" 1 18"));
        // A lap time is set and the credits have moved from 1000, the value a profile falls back
        // to in test b. The comparison after the restart is therefore not between defaults.
        assertTrue(times[0] > 0 && credits != 1000);
        user.back(4);
        // Leaving from the menu saves and hands the MIDlet back to the platform.
        user.choose(10);
        user.waitFor(12);
        // MIDlet's destroyed field shows that quitting handed the MIDlet back to the platform.
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        user.tap(GameScreenUser.LEFT_SOFT);
        user.waitUntil(() -> !screen.running && (Boolean) get(destroyed, AppMidlet.instance));

        GameScreen again = restart();
        assertFalse(again.soundOn);
        assertArrayEquals("RIDER".toCharArray(), (char[]) get(again, "playerName"));
        assertEquals(1, again.careerRider);
        assertEquals(1, again.seasonRace);
        assertEquals(credits, again.score);
        assertArrayEquals(points, (short[]) get(again, "seasonPoints"));
        assertArrayEquals(times, (int[]) get(again, "baseCosts"));
        // Clearing running stops the new screen's loop so it does not keep going into the next
        // test.
        again.running = false;
    }

    // A record cut short keeps what was read before the cut, and the game starts all the same.
    @Test
    public void b_aTruncatedProfileKeepsWhatWasRead() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The record holds a name, an empty string, an int and a short, and then ends. The next
        // start keeps the name AB and still has a score of 1000, as asserted below.
        out.writeUTF("AB");
        out.writeUTF("");
        out.writeInt(-1);
        out.writeShort(0);
        // Deleting the store first leaves this as its only record, so the next start reads it as
        // the profile.
        RecordStore.deleteRecordStore("a");
        RecordStore store = RecordStore.openRecordStore("a", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();

        GameScreen again = restart();
        assertArrayEquals("AB".toCharArray(), (char[]) get(again, "playerName"));
        assertEquals(1000, again.score);
        assertEquals(3, ((int[]) get(again, "history"))[0]);
        again.running = false;
    }
}
