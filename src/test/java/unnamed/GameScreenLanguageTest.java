package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameScreenLanguageTest {
    // The language chosen at the first start, then another from the options, shows its own text bank.
    @Test
    public void switchingLanguageShowsThatBankAndKeepsTheChoice() throws Exception {
        GameScreenUser user = GameScreenUser.startToMenu(1);
        user.choose(4);
        user.waitFor(5);
        assertEquals("FR51 FR49", user.item(1));
        user.choose(0);
        user.waitFor(13);
        user.choose(3);
        user.waitFor(5);
        assertEquals("DE51 DE49", user.item(1));
        assertArrayEquals(new Object[] {true, 3, true}, GameScreenUser.settings());
        user.back(4);
    }
}
