/*
 * Follows one session from the first start through the sound question, the main menu and a single
 * race, checking which entry of the game's sounds array is playing at each step. playing returns
 * the index of the first sound that is playing, or -1 when none is. The tests compare that index
 * with those of the menu tune, the start beeps and the race tune.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.nokia.mid.sound.Sound;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// One session from the first start.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameScreenSoundTest {
    static GameScreenUser user;

    @BeforeClass
    public static void start() throws Exception {
        user = GameScreenUser.start("com.ixtatec.motogp.MotoGpMidlet");
    }

    static int playing(GameScreenUser user) {
        Sound[] sounds = (Sound[]) user.get("sounds");
        for (int i = 0; i < sounds.length; i++) {
            // Empty slots in the array are skipped so that a null entry does not throw.
            if (sounds[i] != null && sounds[i].getState() == Sound.SOUND_PLAYING) {
                return i;
            }
        }
        return -1;
    }

    // The first start's sound question tells the sound option, off until answered, and counts down.
    @Test
    public void a_soundQuestionFollowsTheSoundOption() throws Exception {
        user.choose(0);
        user.waitFor(1);
        assertEquals("EN14 10", user.item(0));
        // The number after EN14 counts down from 10 to 9 while the question waits for an answer.
        user.waitUntil(() -> "EN14 9".equals(user.item(0)));
    }

    // With sound on the menu tune, the start beeps and the race tune play; switched off, nothing does.
    @Test
    public void b_tunesPlayOnlyWhileSoundIsOn() throws Exception {
        user.tap(GameScreenUser.SELECT);
        user.toTitle();
        user.tapUntil(GameScreenUser.SELECT, () -> user.on(4));
        GameScreen screen = user.screen;
        // After the question is answered with SELECT, sound is on and index 0 plays on the main
        // menu.
        assertEquals(0, playing(user));
        user.choose(1);
        user.waitFor(19);
        user.choose(3);
        user.waitUntil(() -> user.action() == 6);
        user.tapUntil(GameScreenUser.SELECT, () -> user.action() == 5);
        // Index 4 plays first after the start, index 3 by the time the race reaches state 9, and
        // then the tune whose index raceTune holds.
        user.waitUntil(() -> playing(user) == 4);
        user.waitUntil(() -> screen.currentState == 9 && playing(user) == 3);
        int tune = (Integer) user.get("raceTune");
        user.waitUntil(() -> playing(user) == tune);

        user.tap(GameScreenUser.LEFT_SOFT);
        user.waitFor(25);
        user.tapUntil(GameScreenUser.DOWN, () -> screen.activeMenu.getSelection() == 6);
        user.tapUntil(GameScreenUser.RIGHT, () -> !screen.soundOn);
        // Switching sound off from item 6 of the pause menu stops whatever was playing at once.
        assertEquals(-1, playing(user));
        user.choose(4);
        user.waitUntil(() -> user.action() == 5);
        user.tap(GameScreenUser.LEFT_SOFT);
        user.waitFor(25);
        user.choose(5);
        user.waitUntil(() -> screen.screenId == 27);
        user.tap(GameScreenUser.LEFT_SOFT);
        // Sound is still off after the restart, so nothing plays once the race is back in state 9
        // with lightState -1.
        user.waitUntil(() -> screen.currentState == 9 && (Integer) user.get("lightState") == -1);
        assertEquals(-1, playing(user));
    }
}
