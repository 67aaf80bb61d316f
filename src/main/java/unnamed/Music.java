/*
 * Plays one looping MIDI tune from bytes, with level 0 meaning no player at all rather than a
 * quiet one. play always stops the current tune first, then either parks the tune in waitingTune
 * (level 0) or builds, loops, sets the volume on and starts a new player. setVolume is the only
 * way a parked tune gets started, and stop clears both the player and any parked tune.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One looping MIDI tune at a time. No method throws: a failure is printed and leaves no player.
 * Level 0 is silence by having no player, as the host's MIDI player ignores its VolumeControl: a
 * tune asked for at level 0 waits, and starts once setVolume raises the level.
 */
public final class Music {
    private Player player;
    private byte[] waitingTune;

    public final void play(byte[] tune, int level) {
        // Stopping first also drops any parked tune, so each call replaces whatever came before.
        stop();
        if (level == 0) {
            waitingTune = tune;
            return;
        }
        try {
            player = Manager.createPlayer(new ByteArrayInputStream(tune), "audio/midi");
            player.realize();
            player.prefetch();
            // A loop count of -1 repeats the tune without end.
            player.setLoopCount(-1);
            // waitingTune is already null from stop and level is not 0, so setVolume only sets the
            // level here and does not call back into play.
            setVolume(level);
            player.start();
        } catch (Exception exception) {
            exception.printStackTrace();
            stop();
        }
    }

    /** The Player state, 400 while playing; 0 (CLOSED) with no player. */
    public final int getState() {
        return player == null ? 0 : player.getState();
    }

    public final void stop() {
        waitingTune = null;
        if (player == null) return;
        try {
            player.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        player = null;
    }

    public final void setVolume(int level) {
        // Level 0 closes the player and forgets any parked tune; a raise with a parked tune starts
        // it through play, which comes back here finding waitingTune null.
        if (level == 0) stop();
        else if (waitingTune != null) play(waitingTune, level);
        if (player == null) return;
        try {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) control.setLevel(level);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
