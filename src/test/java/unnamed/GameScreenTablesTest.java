package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Test;

public class GameScreenTablesTest {
    private static Object table(String name) throws ReflectiveOperationException {
        Field field = GameScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    // Each table ends where the next begins in the packed literal, and its values stay in the
    // ranges its readers index with.
    @Test
    public void packedTablesFitTheirReaders() throws Exception {
        assertEquals(126, ((short[]) table("shortBuffer")).length);
        assertEquals(108, GameScreen.coeffTable.length);
        assertEquals(18, GameScreen.dataTable.length);
        assertEquals(20, ((short[]) table("gearRatios")).length);
        for (short[] level : (short[][]) table("levelTable")) {
            assertEquals(5, level.length);
        }
        // setPose puts a track's three leading riders first and spreads the other fifteen, which
        // ends only when the three are different riders.
        for (int track : GameScreen.dataTable) {
            assertTrue(track >= 0 && track < 18);
            short[] leaders = java.util.Arrays.copyOfRange(GameScreen.SPEED_TABLE, 3 * track, 3 * track + 3);
            assertNotEquals(leaders[0], leaders[1]);
            assertNotEquals(leaders[1], leaders[2]);
            assertNotEquals(leaders[0], leaders[2]);
        }
    }
}
