/*
 * Runnable that plays one sound clip, chosen by index, through the canvas's single shared player.
 * Under the canvas's sound lock it closes any existing player and builds a new one from the clip's
 * bytes and type. It then sets the volume and loop count, starts playback and records the index as
 * the current sound; a setup failure records -1 instead.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements Runnable {

    private final GameCanvas canvas;
    /**
     * Selects the clip in the canvas's parallel data, type and loop-count arrays.
     */
    public int index;

    public final void run() {
        // The lock keeps concurrent runs from replacing the shared player while another is still
        // being set up.
        synchronized (GameCanvas.getSoundLock(canvas)) {
            if (GameCanvas.isSoundEnabled(canvas) && GameCanvas.canPlaySound(canvas, index)) {

                boolean playerReady = true;
                // Only one player exists at a time, so the old one is closed before the new clip
                // is loaded.
                if (GameCanvas.getPlayer(canvas) != null) {
                    GameCanvas.getPlayer(canvas).close();
                    GameCanvas.setPlayer(canvas, null);
                }
                ByteArrayInputStream stream = null;
                if (GameCanvas.getPlayer(canvas) == null) {
                    try {
                        stream = new ByteArrayInputStream(GameCanvas.getSoundData(canvas)[index]);
                        GameCanvas.setPlayer(canvas, Manager.createPlayer(stream, GameCanvas.getSoundTypes(canvas)[index]));
                        GameCanvas.getPlayer(canvas).realize();
                        GameCanvas.getPlayer(canvas).prefetch();
                        // short pauses give the device time to prepare the player
                        try {
                            Thread.sleep(50L);
                        } catch (Exception ignored) {
                        }
                        ((VolumeControl) ((Controllable) GameCanvas.getPlayer(canvas)).getControl("VolumeControl")).setLevel(GameCanvas.getVolume(canvas));
                        try {
                            Thread.sleep(50L);
                        } catch (Exception ignored) {
                        }
                    } catch (Exception ex) {
                        // A failure while creating, realizing or prefetching discards the partial
                        // player and marks no sound as current, which also skips playback.
                        if (GameCanvas.getPlayer(canvas) != null) {
                            GameCanvas.getPlayer(canvas).close();
                        }
                        GameCanvas.setPlayer(canvas, null);
                        playerReady = false;
                        GameCanvas.setCurrentSound(canvas, -1);
                    }
                }
                if (playerReady) {
                    try {
                        // In MMAPI a loop count of -1 repeats without end.
                        GameCanvas.getPlayer(canvas).setLoopCount(GameCanvas.getLoopCounts(canvas)[index]);
                        GameCanvas.getPlayer(canvas).start();
                        GameCanvas.setCurrentSound(canvas, index);
                        // If start throws, the error is swallowed and the current sound is not
                        // updated.
                        if (stream != null) {
                            stream.close();
                            System.gc();
                            return;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    public SoundPlayer( GameCanvas canvas, int index, int reserved) {
        this.canvas = canvas;
        this.index = index;
    }

}
