/*
 * Runnable that, under the screen's music lock, replaces the screen's media player with one built
 * from an in-memory sound chunk and starts it. Chunk bytes, content type and loop count are all
 * read at the same index.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;

public final class SoundStarter implements Runnable {
	private final GameScreen canvas;
	private int index;
	
	// Replaces the current player with one for the requested sound and starts it.
	public final void run() {
		// Holding musicLock keeps concurrent starters from interleaving the close and the create
		// of the shared player.
		synchronized(canvas.musicLock) {
			if(canvas.hasPending && index >= 0) {
				ByteArrayInputStream byteArrayInputStream = null;
				boolean started = true;
				if(canvas.player != null) {
					canvas.player.close();
					canvas.player = null;
				}

				if(canvas.player == null) {
					try {
						byteArrayInputStream = new ByteArrayInputStream(canvas.dataChunks[index]);
						canvas.player = Manager.createPlayer(byteArrayInputStream, canvas.chunkNames[index]);
						canvas.player.realize();
						canvas.player.prefetch();
					} catch(Exception e) {
						canvas.player = null;
						canvas.musicIndex = -1;
						started = false;
					}
				}

				try {
					if(started) {
						canvas.player.setLoopCount(canvas.musicLoops[index]);
						canvas.player.start();
						canvas.musicIndex = index;
						if(byteArrayInputStream != null) {
							byteArrayInputStream.close();
							System.gc();
						}
					}
				} catch(Exception e) {
				}
			}

		}
	}

	SoundStarter(GameScreen screen, int soundIndex, int notLoopType) {
		canvas = screen;
		index = soundIndex;
	}
}
