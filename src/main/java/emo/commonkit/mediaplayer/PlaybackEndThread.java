/*
 * Seeks a FlashPlayerPanel to a given position on its own thread, which runs at maximum priority
 * (10) and writes the panel's flags directly. If the panel then reports no remaining time, the
 * thread marks playback finished, resets progress to 0 and picks what comes next by play mode.
 */
package emo.commonkit.mediaplayer;

class PlaybackEndThread extends Thread {

	private int pos;

	final FlashPlayerPanel panel;

	PlaybackEndThread(FlashPlayerPanel panel,
			int pos) {
		this.panel = panel;
		this.pos = pos;
		setPriority(10);
	}

	@Override
	public void run() {
		this.panel.playing = true;
		this.panel.advancing = false;
		this.panel.finished = false;
		this.panel.seekTo(this.pos);
		this.panel.seeking = false;
		if (this.panel.remaining <= 0) {
			this.panel.playing = false;
			this.panel.paused = false;
			this.panel.finished = true;
			this.panel.progress = 0.0F;
			// In mode 3 it plays the next item, or replays when the playlist is missing or holds
			// one item. In mode 2 it stops when the playlist is missing, holds one item or its
			// size equals playlistCount, and otherwise plays the next item. Any other mode stops.
			if (this.panel.advancing) {
				if (this.panel.playMode == 3) {
					if ((this.panel.playlist != null)
							&& (this.panel.playlist.size() != 1)) {
						this.panel.playNext();
					} else {
						this.panel.replay();
					}
				} else if (this.panel.playMode == 2) {
					if ((this.panel.playlist == null)
							|| (this.panel.playlist.size() == this.panel.playlistCount)
							|| (this.panel.playlist.size() == 1)) {
						this.panel.stopPlayback();
					} else {
						this.panel.playNext();
					}
				} else {
					this.panel.stopPlayback();
				}
			}
		}
	}
}
