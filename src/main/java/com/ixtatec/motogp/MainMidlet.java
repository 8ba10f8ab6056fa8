/*
 * Entry MIDlet: builds a fresh GameCanvas and passes it to GameMidlet.
 */
package com.ixtatec.motogp;

import unnamed.GameCanvas;
import unnamed.GameMidlet;

public class MainMidlet extends GameMidlet {

    public MainMidlet() {
        super(new GameCanvas());
    }

    public void destroyApp(boolean unconditional) {
        super.destroyApp(unconditional);
    }
}
