package unnamed;

import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** Drives a MIDlet's GameScreen as a user does: keys in, screens and state out. */
final class GameScreenUser {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    final GameScreen screen;
    /** The URLs the game handed to the platform. */
    final List<String> requests = new Vector<>();

    private GameScreenUser(GameScreen screen) {
        this.screen = screen;
        MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        return requests.add((String) args[0]);
                    }
                    return method.invoke(emulator, args);
                }));
    }

    /** Starts the MIDlet and waits for its first menu, the language list of a first start. */
    static GameScreenUser start(String midlet) throws Exception {
        return start(midlet, "src/test/resources/test.jad");
    }

    /** The same with the app properties of another JAD. */
    static GameScreenUser start(String midlet, String jad) throws Exception {
        Emulator.start(midlet, 208, jad);
        GameScreenUser user = new GameScreenUser(AppMidlet.screen);
        user.waitUntil(() -> user.screen.activeMenu != null && user.action() == 3 && user.on(0));
        return user;
    }

    /** Picks a language, turns sound on, passes the community's answer (no server runs) and the title. */
    static GameScreenUser startToMenu(int language) throws Exception {
        GameScreenUser user = start("com.ixtatec.motogp.MotoGpMidlet");
        user.choose(language);
        user.waitFor(1);
        user.tap(SELECT);
        user.toTitle();
        user.tapUntil(SELECT, () -> user.on(4));
        return user;
    }

    /** After the sound answer the community is asked for a nickname; with no server it answers with
     * an error screen, or with its account question (39), answered no. */
    void toTitle() throws InterruptedException {
        waitUntil(() -> screen.screenId != 1 && screen.screenId != 37);
        if (screen.screenId == 39) {
            choose(1);
        }
        tapUntil(SELECT, () -> on(3));
    }

    /** From the career screen (18): the next track's race, ridden two laps ahead of the field as far
     * as each lap line, to its end (state 10). */
    void careerRace() throws InterruptedException {
        tap(SELECT);
        waitFor(20);
        choose(3);
        waitUntil(() -> action() == 6);
        tapUntil(SELECT, () -> action() == 5);
        screen.keyPressed(UP);
        waitUntil(() -> screen.currentState == 9);
        int lap = (Integer) get("segmentLength");
        for (int line = 1; line <= 3; line++) {
            int lines = line;
            synchronized (get("frameLock")) {
                ((int[][]) get("carPos"))[0][1] = line * lap - 4096;
            }
            waitUntil(() -> (Integer) get("playerLap") == lines - 1);
        }
        waitUntil(() -> screen.currentState == 10);
        screen.keyReleased(UP);
    }

    void waitUntil(BooleanSupplier condition) throws InterruptedException {
        if (!Emulator.waitFor(condition)) {
            fail(where());
        }
    }

    /** Waits until the screen is shown with its own menu built (setScreen sets the id first). */
    void waitFor(int id) throws InterruptedException {
        waitUntil(() -> on(id));
    }

    boolean on(int id) {
        return screen.screenId == id && screen.activeMenu.getState()[0] == id;
    }

    /** Where the game is, for a failing wait. */
    String where() {
        return "screen " + screen.screenId + ", menu " + (screen.activeMenu == null ? "none" : "item "
                + screen.activeMenu.getSelection()) + ", state " + action();
    }

    /** One press and release, read by the game loop in one frame. */
    void tap(int key) throws InterruptedException {
        screen.keyPressed(key);
        screen.keyReleased(key);
        Thread.sleep(320);
    }

    /** Taps until the condition holds, as a user presses again when a key went unnoticed. */
    void tapUntil(int key, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                fail(where());
            }
            tap(key);
        }
    }

    /** Moves the menu cursor down to the item with that id and selects it. */
    void choose(int item) throws InterruptedException {
        tapUntil(DOWN, () -> screen.activeMenu.getSelection() == item);
        tap(SELECT);
    }

    /** Goes back with the right soft key to the screen given. */
    void back(int to) throws InterruptedException {
        tapUntil(RIGHT_SOFT, () -> on(to));
    }

    /** The text of the item with that id, lines joined. */
    String item(int item) {
        AnimSprite menu = screen.activeMenu;
        for (int i = 0; i < menu.getTexts().length; i++) {
            if (menu.getItemType(i) == item) {
                StringBuilder text = new StringBuilder();
                for (char[] line : menu.getTexts()[i]) {
                    text.append(text.length() > 0 ? "/" : "").append(line);
                }
                return text.toString();
            }
        }
        return null;
    }

    /** The state on top of the screen's history: 3 menus, 4 pause menu, 5 race, 6 race loading. */
    int action() {
        return ((int[]) get("history"))[(Integer) get("historyIndex")];
    }

    /** Record "b" as saveSettings writes it: sound, language, vibration. */
    static Object[] settings() throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameScreen.readRecord("b")));
        return new Object[] {in.readBoolean(), in.readInt(), in.readBoolean()};
    }

    Object get(String name) {
        try {
            Field field = GameScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
