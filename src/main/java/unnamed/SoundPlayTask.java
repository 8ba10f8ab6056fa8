/*
 * Plays one stored sound clip on the GameScreen's shared player, holding its audioLock so runs do
 * not overlap. Each run closes the current player, builds a new one from the clip's bytes and
 * content type, then applies that clip's loop count, starts it and records its index.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;

public final class SoundPlayTask implements Runnable {

    private final GameScreen canvas;

    private int index;

    SoundPlayTask(final GameScreen theCanvas, final int idx, final int repeats) {
        canvas = theCanvas;
        index = idx;
    }

    public final void run() {
        synchronized (canvas.audioLock) {
            // Sound off or a negative index returns early, leaving any current player untouched.
            if (!canvas.soundOn || (index < 0)) {
                return;
            }

            boolean noError = true;

            if (canvas.player != null) {
                canvas.player.close();
                canvas.player = null;
            }
            ByteArrayInputStream is = null;
            if (canvas.player == null) {
                try {
                    is = new ByteArrayInputStream(canvas.audioData[index]);
                    canvas.player = Manager.createPlayer(is, canvas.audioNames[index]);
                    canvas.player.realize();
                    canvas.player.prefetch();
                } catch (Exception e) {
                    noError = false;
                    canvas.player = null;
                    // -1 marks that no clip is playing after a failed setup.
                    canvas.audioIndex = -1;
                }
            }

            if (noError) {
                try {
                    canvas.player.setLoopCount(canvas.audioLoops[index]);
                    canvas.player.start();
                    // Recorded only once start returns without throwing.
                    canvas.audioIndex = index;
                    if (is != null) {
                        is.close();
                        System.gc();
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
