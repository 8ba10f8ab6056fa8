package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

public class GameScreenLanguageTest {
    @Test
    public void switchingLanguageLoadsThatBankAndKeepsTheChoice() throws Exception {
        GameScreenUser user = GameScreenUser.startToMenu(1);
        assertEquals("fr", AnimSprite.language);
        assertEquals(1, user.screen.languageIndex);
        char[][] bank = user.screen.textFrames[0];
        user.choose(4);
        user.waitFor(5);
        user.choose(0);
        user.waitFor(13);
        user.choose(3);
        user.waitFor(5);
        assertEquals("de", AnimSprite.language);
        assertEquals(3, user.screen.languageIndex);
        assertNotSame(bank, user.screen.textFrames[0]);
        assertArrayEquals(new Object[] {true, 3, true}, GameScreenUser.settings());
        user.back(4);
    }
}
