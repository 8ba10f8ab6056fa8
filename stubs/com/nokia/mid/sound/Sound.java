// Stand-in for the Nokia UI API's Sound, which no registry serves: it keeps the play state of a tune
// made from bytes and a type, and makes no noise. It is compiled for the build, the tests and the
// start, and is not part of the game.
package com.nokia.mid.sound;

public class Sound {
	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;

	private final byte[] data;
	private int state = SOUND_STOPPED;

	public Sound(byte[] data, int type) {
		this.data = data;
	}

	public void play(int loops) {
		state = data == null ? SOUND_STOPPED : SOUND_PLAYING;
	}

	public void stop() {
		state = SOUND_STOPPED;
	}

	public int getState() {
		return state;
	}
}
