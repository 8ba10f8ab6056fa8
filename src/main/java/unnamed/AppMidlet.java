/*
 * Base MIDlet that publishes itself and its screen through static fields, shows that screen, and
 * maps start and pause calls onto the screen's thread control.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class AppMidlet extends MIDlet
{
	/**
	 * Set in the constructor, so these statics stay null until then.
	 */
	public static AppMidlet	instance;
	public static GameScreen	screen;

	protected void destroyApp(boolean unconditional)
	{
		screen.resetState(true);
	}

	public AppMidlet(final GameScreen screen)
	{
		instance = this;
		AppMidlet.screen = screen;
		Display.getDisplay(this).setCurrent(screen);
	}

	protected void pauseApp()
	{
		screen.pauseThread();
	}

	protected void startApp()
	{
		screen.startThread();
	}
}
