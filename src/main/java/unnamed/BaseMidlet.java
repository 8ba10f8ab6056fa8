/*
 * Forwards lifecycle callbacks to one game screen, which the constructor stores statically with
 * this midlet: pause and start drive its thread, destroy resets its state.
 */
package unnamed;

public abstract class BaseMidlet extends AppMidlet {
	public static BaseMidlet instance;
	public static GameScreen canvas;

	public BaseMidlet(GameScreen canvas) {
		super(canvas);
		instance = this;
		BaseMidlet.canvas = canvas;
	}

	protected void pauseApp() {
		canvas.pauseThread();
	}

	protected void startApp() {
		canvas.startThread();
	}

	protected void destroyApp(boolean unconditional) {
		canvas.resetState(true);
	}
}
