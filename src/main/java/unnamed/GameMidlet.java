/*
 * Base MIDlet that keeps one game canvas and itself in static fields and forwards lifecycle calls
 * to that canvas. Start runs its thread, pause pauses it, and destroy resets its state.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet {

    private static GameMidlet instance;
    private static GameCanvas canvas;

    public GameMidlet(GameCanvas gameCanvas) {
        instance = this;
        canvas = gameCanvas;
        // Sets the sprite resource root before the canvas becomes visible.
        AnimSprite.root = "/s40";
        Display.getDisplay(this).setCurrent(gameCanvas);
    }

    public void destroyApp(boolean unconditional) {
        canvas.resetState(true);
    }

    public void startApp() {
        canvas.startThread();
    }

    public void pauseApp() {
        canvas.pauseThread();
    }

    public static GameCanvas getCanvas() {
        return canvas;
    }

    public static GameMidlet getInstance() {
        return instance;
    }
}
