package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;

public class GameScreenExitTest {

    // Exit from the main menu writes the profile and the settings as they stand, then hands the
    // MIDlet back to the platform.
    @Test
    public void exitFromTheMenuSavesAndDestroysTheMidlet() throws Exception {
        GameScreenUser user = GameScreenUser.startToMenu(0);
        user.screen.score = 1234;
        user.screen.flagB = false;
        user.choose(10);
        user.waitFor(12);
        user.tap(GameScreenUser.LEFT_SOFT);
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        user.waitUntil(() -> {
            try {
                return (Boolean) destroyed.get(AppMidlet.instance);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertFalse(user.screen.running);

        // Record "a": name, nickname, post id and texts, rider, races, 18 points, then the credits.
        DataInputStream a = new DataInputStream(new ByteArrayInputStream(GameScreen.readRecord("a")));
        a.readUTF();
        a.readUTF();
        a.readInt();
        a.readUTF();
        a.readUTF();
        a.skipBytes(8 + 18 * 2);
        assertEquals(1234, a.readInt());
        DataInputStream b = new DataInputStream(new ByteArrayInputStream(GameScreen.readRecord("b")));
        b.readBoolean();
        b.readInt();
        assertFalse(b.readBoolean());
    }
}
