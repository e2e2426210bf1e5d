/*
 * Plays one MIDI track at a time through the Mobile Media API from the resource "/<trackId>.mid".
 * play closes any current player, takes the new one through realize and prefetch, registers the
 * last constructed GameState as its listener, then sets loop count and volume and starts it.
 * trackId and loopCount are saved even when nothing plays, so resume can start the track again.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class GameState implements PlayerListener {

    private boolean muted;
    private int volume;
    private static GameState instance;
    public int trackId;
    public int loopCount;
    private Player player = null;
    private VolumeControl volumeControl = null;

    static {
        String[] midiTypes = {
            "audio/midi",
            "audio/midi",
            "audio/midi",
            "audio/midi",
            "audio/midi",
            "audio/midi",
            "audio/midi"
        };
    }

    public GameState() {
        instance = this;
        volume = 100;
        trackId = -1;
        loopCount = -1;
        muted = false;
    }

    public final void stopPlayer() {
        try {
            if (player != null) {
                // Steps the player down in order, stop then deallocate, before close releases it;
                // errors are ignored.
                if (player.getState() == Player.STARTED) {
                    player.stop();
                }
                if (player.getState() == Player.PREFETCHED) {
                    player.deallocate();
                }
                player.close();
                player = null;
                volumeControl = null;
            }
        } catch (Exception e) {
        }
    }

    public final void setVolume(int newVolume) {
        // Only the upper end is clamped; a new level reaches a playing track at once through
        // volumeControl.
        if (newVolume > 100) {
            newVolume = 100;
        }
        volume = newVolume;
        if (volumeControl != null) {
            volumeControl.setLevel(volume);
        }
    }

    public final void play(int track, int loops) {
        trackId = track;
        loopCount = loops;
        if (track == -1) {
            return;
        }
        if (muted) {
            return;
        }
        stopPlayer();
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/" + track + ".mid"), "audio/midi");

            if (player.getState() == Player.UNREALIZED) {
                player.realize();
            }
            if (player.getState() == Player.REALIZED) {
                player.prefetch();
            }
            player.addPlayerListener(instance);
            player.setLoopCount(loops);
            volumeControl = null;
            // A player that offers no VolumeControl starts at its own level.
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            if (volumeControl != null) {
                volumeControl.setLevel(volume);
            }
            player.start();
        } catch (Exception e) {
            System.out.println("sound:" + e.toString());
        }
    }

    public final boolean isPlaying() {
        // Does not query the player: true whenever a player exists and the loop count is -1, which
        // the API treats as endless looping.
        return (loopCount == -1) && (player != null);
    }

    public final void playerUpdate(Player p, String event, Object eventData) {
    }

    public final void setMuted(boolean mute) {
        muted = mute;
        // Unmuting does not restart playback; resume does that.
        if (muted) {
            stopPlayer();
        }
    }

    public final boolean isMuted() {
        return muted;
    }

    public final void stopAll() {
        trackId = -1;
        loopCount = -1;
        stopPlayer();
    }

    public final void resume() {
        // Only endless tracks are restarted, with the saved trackId, which play ignores when it is
        // -1.
        if (loopCount == -1) {
            play(trackId, loopCount);
        }
    }
}
