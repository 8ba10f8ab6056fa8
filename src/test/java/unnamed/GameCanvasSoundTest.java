/*
 * Follows the two tunes through one session started with sound on. The menu tune (sounds[0]) plays
 * at first and stops when sound is turned off in the options. The race tune (sounds[6]) stays
 * stopped through the countdown. Turning sound on again in the pause menu and resuming plays it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.nokia.mid.sound.Sound;
import org.junit.Test;

public class GameCanvasSoundTest {

    @Test
    public void tunesPlayOnlyWhileSoundIsOn() throws Exception {
        GameCanvasUser user = GameCanvasUser.startToMenu(GameCanvasUser.LEFT_SOFT);
        GameCanvas canvas = user.canvas;
        Sound menu = canvas.sounds[0];
        Sound race = canvas.sounds[6];
        assertEquals(Sound.SOUND_PLAYING, menu.getState());

        // Off in the options: the menu tune stops and the race starts silent.
        user.choose(4);
        user.waitUntil(() -> canvas.screenId == 5);
        user.tapUntil(GameCanvasUser.RIGHT, () -> !canvas.soundEnabled);
        assertEquals(Sound.SOUND_STOPPED, menu.getState());
        user.tapUntil(GameCanvasUser.RIGHT_SOFT, () -> canvas.screenId == 4);
        user.startQuickRace(4);
        // Waiting for blinkDelay to reach -1 as well as for mode 9 delays the stopped-state check
        // past the countdown's end.
        user.waitUntil(() -> canvas.mode == 9 && (Integer) user.get("blinkDelay") == -1);
        assertEquals(Sound.SOUND_STOPPED, race.getState());

        // On again from the pause menu: the race tune plays once the race resumes.
        user.tapUntil(GameCanvasUser.LEFT_SOFT, () -> canvas.screenId == 25);
        // In the pause menu, item 6 holds the sound toggle and item 4 resumes.
        user.tapUntil(GameCanvasUser.DOWN, () -> canvas.board.getSelection() == 6);
        user.tapUntil(GameCanvasUser.RIGHT, () -> canvas.soundEnabled);
        user.tapUntil(GameCanvasUser.UP, () -> canvas.board.getSelection() == 4);
        user.tap(GameCanvasUser.SELECT);
        user.waitUntil(() -> race.getState() == Sound.SOUND_PLAYING);
        // 5 on top of the action stack is the race action.
        assertEquals(5, user.action());
    }
}
