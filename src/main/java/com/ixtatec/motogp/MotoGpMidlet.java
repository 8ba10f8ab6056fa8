/*
 * Entry MIDlet that builds a new GameScreen and passes it to the shared base.
 */
package com.ixtatec.motogp;

import unnamed.AppMidlet;
import unnamed.GameScreen;

public class MotoGpMidlet extends AppMidlet
{

	@Override
	public void destroyApp(boolean unconditional)
	{
		super.destroyApp(unconditional);
	}

	public MotoGpMidlet()
	{
		super(new GameScreen());
	}
}
