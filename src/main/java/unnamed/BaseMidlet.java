package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class BaseMidlet extends MIDlet {
	public static BaseMidlet instance;
	public static b canvas;

	public BaseMidlet(b canvas) {
		// Each construction overwrites these statics, so only the latest MIDlet and canvas remain.
		instance = this;
		BaseMidlet.canvas = canvas;
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
		canvas.ac();
	}

	protected void startApp() {
		// Called at launch and again after each resume from pause.
		canvas.ab();
	}

	protected void destroyApp(boolean unconditional) {
		canvas.a(true);
	}
}
