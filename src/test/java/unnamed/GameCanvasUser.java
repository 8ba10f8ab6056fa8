package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Drives MainMidlet's GameCanvas as a user does: keys in, screens and state out. */
final class GameCanvasUser {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    final GameCanvas canvas;

    GameCanvasUser(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /** Starts MainMidlet, answers the sound question and passes the splash. */
    static GameCanvasUser startToMenu(int soundAnswer) throws Exception {
        Emulator.start("com.ixtatec.motogp.MainMidlet", 128);
        GameCanvasUser user = new GameCanvasUser(GameMidlet.getCanvas());
        user.waitUntil(() -> user.canvas.screenId == 1);
        user.tapUntil(soundAnswer, () -> user.canvas.screenId == 3);
        user.tapUntil(SELECT, () -> user.canvas.screenId == 4);
        return user;
    }

    void waitUntil(BooleanSupplier condition) throws InterruptedException {
        assertTrue(Emulator.waitFor(condition));
    }

    /** One press and release, read by the game loop in one frame. */
    void tap(int key) throws InterruptedException {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        Thread.sleep(320);
    }

    /** Taps until the condition holds, as a user presses again when a key went unnoticed. */
    void tapUntil(int key, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            assertTrue(System.currentTimeMillis() < end);
            tap(key);
        }
    }

    /** Moves the menu cursor down to the item with that id and selects it. */
    void choose(int item) throws InterruptedException {
        tapUntil(DOWN, () -> canvas.board.getSelection() == item);
        tap(SELECT);
    }

    /** The selected item's text, lines joined. */
    String selected() {
        return String.join("/", lines(canvas.board.getState()[2]));
    }

    String item(int item) {
        for (int i = 0; i < canvas.board.getTexts().length; i++) {
            if (canvas.board.getItemType(i) == item) {
                return String.join("/", lines(i));
            }
        }
        return null;
    }

    private String[] lines(int index) {
        char[][] text = canvas.board.getTexts()[index];
        String[] lines = new String[text.length];
        for (int i = 0; i < text.length; i++) {
            lines[i] = new String(text[i]);
        }
        return lines;
    }

    /** The action on top of the canvas's stack: 3 menus, 4 pause menu, 5 race, 6 race loading, 10 results. */
    int action() {
        return ((int[]) get("actionStack"))[(Integer) get("cursorPos")];
    }

    Object get(String name) {
        try {
            Field field = GameCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(canvas);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    void set(String name, int value) throws ReflectiveOperationException {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(canvas, value);
    }

    /** From the main menu: quick race over the chosen item (4 one lap, 5 two laps), up to the countdown. */
    void startQuickRace(int laps) throws InterruptedException {
        choose(1);
        waitUntil(() -> canvas.screenId == 19);
        choose(laps);
        waitUntil(() -> action() == 6 && (Integer) get("loadRemaining") == 0);
        tapUntil(SELECT, () -> action() == 5);
    }

    /** From the career's rider screen, the season summary, then the first race's time trial, riding. */
    void startTimeTrial() throws InterruptedException {
        tapUntil(SELECT, () -> canvas.screenId == 18);
        tapUntil(SELECT, () -> canvas.screenId == 20);
        choose(7);
        waitUntil(() -> action() == 6 && (Integer) get("loadRemaining") == 0);
        tapUntil(SELECT, () -> action() == 5);
        waitUntil(() -> canvas.mode == 9 && canvas.lapsDone == 0);
    }

    /** Puts the player just short of the next lap line, as if it had ridden there. */
    void nearLapLine() {
        canvas.positions[0][1] = (canvas.lapsDone + 2) * (Integer) get("trackLength") - 4096;
    }
}
