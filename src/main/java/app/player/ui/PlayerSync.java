package app.player.ui;

import emo.commonkit.mediaplayer.MediaPlayerPanel;

/**
 * Drives two media players as one pair, so that a click on the control bar plays, pauses or stops
 * both together. Player B is the one shown on top; player A runs beside it.
 */
public class PlayerSync {

    private MediaPlayerPanel playerA;
    private MediaPlayerPanel playerB;

    public PlayerSync(MediaPlayerPanel playerA, MediaPlayerPanel playerB) {
        this.playerA = playerA;
        this.playerB = playerB;
    }

    public MediaPlayerPanel getPlayerA() {
        return playerA;
    }

    public MediaPlayerPanel getPlayerB() {
        return playerB;
    }

    /** Starts both players again from where they are. */
    public void resumeBoth() {
        if (playerA != null) {
            playerA.play();
        }
        if (playerB != null) {
            playerB.play();
        }
    }

    public void pauseBoth() {
        if (playerA != null) {
            playerA.pause();
        }
        if (playerB != null) {
            playerB.pause();
        }
    }

    /** Stops both players; each is marked as ended. */
    public void stopBoth() {
        if (playerA != null) {
            playerA.stop();
        }
        if (playerB != null) {
            playerB.stop();
        }
    }

    /** Releases both players and drops them from the pair. */
    public void release() {
        if (playerA != null) {
            playerA.release();
            playerA = null;
        }
        if (playerB != null) {
            playerB.release();
            playerB = null;
        }
    }
}
