// Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a Canvas drawn full screen.
// It is compiled for the build, the tests and the start, and is not part of the game.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
