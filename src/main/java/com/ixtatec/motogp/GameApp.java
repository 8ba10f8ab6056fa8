/*
 * Builds the midlet around a new GameScreen.
 */
package com.ixtatec.motogp;

import java.util.Random;

import unnamed.AppMidlet;
import unnamed.GameScreen;

public class GameApp extends AppMidlet {
	public static int randomValue(Random rand) {
		// Product wraps on int overflow.
		return rand.nextInt() * rand.nextInt();
	}

	public GameApp() {
		super(new GameScreen());
	}

}
