/*
 * Entry class that creates the game screen and passes it to the base midlet setup.
 */
package com.ixtatec.motogp;

import unnamed.GameScreen;
import unnamed.BaseMidlet;

public class M extends BaseMidlet {
	public M() {
		super(new GameScreen());
	}
}
