package emo.commonkit.mediaplayer;

import chrriis.dj.nativeswing.swtimpl.components.JFlashPlayer;

import emo.interfaces.graphics.ISolidObject;

import app.media.MediaObject2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Fallback playback session of a media object: a panel holding the Flash player that plays the
 * source. FlashPlayerSetup builds the player inside the panel and starts it; on OS 1 a one-second
 * timer with the panel as listener keeps the play time, and when the media runs out a
 * PlaybackEndThread applies the end-of-media rules of the play mode (3 loops, 2 plays the list
 * through, any other mode stops). Times are in seconds; -1 marks a length or time that is not known.
 */
public class FlashPlayerPanel extends JPanel implements ActionListener {

	/** The player built by FlashPlayerSetup; null until then and after dispose. */
	JFlashPlayer flashPlayer;
	/** Path of the media being played. */
	String source;
	boolean playing;
	boolean paused;
	boolean finished;
	/** Set when a seek runs the media out, so the end-of-media rules move on. */
	boolean advancing;
	/** True while the user drags the seek bar; progress updates are skipped then. */
	boolean seeking;
	/** Seconds left to play; infinite while the length is not known. */
	float remaining = Float.POSITIVE_INFINITY;
	/** Played fraction, 0 to 1. */
	float progress;
	/** 3 loops, 2 plays the playlist through, any other mode stops at the end. */
	int playMode = 1;
	/** Entries to play one after another, or null for the single source. */
	List playlist;
	/** How many playlist entries have been started. */
	int playlistCount;
	Timer timer;

	private int mediaType;
	private boolean muted;
	private boolean autoRefresh;
	private FrameListener controller;
	/** Length in seconds, -1 when it cannot be read from the file. */
	private float length = -1;
	/** Seconds played before the current run started. */
	private float elapsed;
	/** Clock time when the current run started, or -1 while not running. */
	private long runStart = -1;

	/**
	 * A player for path that is only asked whether it can play it (isSupported); nothing starts.
	 */
	public FlashPlayerPanel(String path, int mediaType) {
		super(null);
		this.source = path;
		this.mediaType = mediaType;
		this.length = readLength(path);
	}

	/**
	 * A session for the media of shape, as MediaObject2.startFallbackPlayback builds it: it starts
	 * playing path once the player is built on the event thread. Of what the media object passes,
	 * the session needs only the path and the media type.
	 */
	public FlashPlayerPanel(ISolidObject shape, MediaObject2 media, String path, int mediaType,
			boolean embedded) {
		this(path, mediaType);
		if (isSupported()) {
			startRun(0);
			SwingUtilities.invokeLater(new FlashPlayerSetup(this));
		}
	}

	/**
	 * True when the source exists and is video, audio or Flash (types 1 to 3 of
	 * MediaInserter.getMediaType); MIDI and other types go to other players.
	 */
	public boolean isSupported() {
		return source != null && new File(source).isFile() && mediaType >= 1 && mediaType <= 3;
	}

	public boolean isPlaying() {
		return playing;
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isSeeking() {
		return seeking;
	}

	public void setSeeking(boolean seeking) {
		this.seeking = seeking;
	}

	/** The Flash player has no volume of its own; only the state is kept. */
	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	/** Looping is play mode 3; turning it off returns to mode 1, which stops at the end. */
	public void setLoop(boolean loop) {
		if (loop) {
			playMode = 3;
		} else if (playMode == 3) {
			playMode = 1;
		}
	}

	/** The control bar that drives this session; it is repainted as the time advances. */
	public void setController(FrameListener controller) {
		this.controller = controller;
	}

	/** The control bar set with setController, or null when no bar drives this session. */
	public FrameListener getOwnerView() {
		return controller;
	}

	/** With auto-refresh on, the panel repaints itself on every timer tick. */
	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	/** Length of the media in seconds, or -1 when it is not known. */
	public float getLength() {
		return length;
	}

	/** Seconds played so far, or -1 before the player has been built. */
	public float getTime() {
		if (flashPlayer == null && !finished) {
			return -1;
		}
		float time = elapsed;
		if (runStart >= 0) {
			time += (System.currentTimeMillis() - runStart) / 1000F;
		}
		return length >= 0 ? Math.min(time, length) : time;
	}

	public void pause() {
		if (!playing) {
			return;
		}
		elapsed = getTime();
		runStart = -1;
		if (flashPlayer != null) {
			flashPlayer.pause();
		}
		playing = false;
		paused = true;
		if (timer != null) {
			timer.stop();
		}
	}

	public void resume() {
		if (!paused) {
			return;
		}
		startRun(elapsed);
		if (flashPlayer != null) {
			flashPlayer.play();
		}
		playing = true;
		paused = false;
		if (timer != null) {
			timer.start();
		}
	}

	/** Plays the current source again from the start. */
	public void replay() {
		startRun(0);
		if (flashPlayer != null) {
			flashPlayer.load(source);
			flashPlayer.play();
		}
		playing = true;
		paused = false;
		finished = false;
		if (timer != null) {
			timer.start();
		}
	}

	/**
	 * Moves on to the next playlist entry, starting again at the first after the last (mode 3
	 * loops the list; mode 2 stops before this is reached).
	 */
	public void playNext() {
		if (playlist == null || playlist.isEmpty()) {
			replay();
			return;
		}
		if (playlistCount >= playlist.size()) {
			playlistCount = 0;
		}
		source = String.valueOf(playlist.get(playlistCount++));
		length = readLength(source);
		replay();
	}

	/** Goes to pos seconds; a position at or past the end runs the media out. */
	public void seekTo(int pos) {
		startRun(pos);
		if (!playing) {
			elapsed = pos;
			runStart = -1;
		}
		if (length >= 0) {
			remaining = length - pos;
			progress = length > 0 ? Math.min(1F, pos / length) : 0F;
			if (remaining <= 0) {
				advancing = true;
			}
		}
	}

	/** Stops the movie; the session keeps its player until dispose. */
	public void stopPlayback() {
		if (timer != null) {
			timer.stop();
		}
		if (flashPlayer != null) {
			flashPlayer.stop();
		}
		elapsed = 0;
		runStart = -1;
		playing = false;
		paused = false;
		finished = true;
	}

	/** Stops the timer and drops the player from the panel. */
	public void dispose() {
		if (timer != null) {
			timer.stop();
			timer = null;
		}
		if (flashPlayer != null) {
			remove(flashPlayer);
			flashPlayer = null;
		}
		controller = null;
	}

	/** True while the media plays (not paused, not finished). */
	public boolean isRunning() {
		return playing;
	}

	/** Pauses a playing session, resumes a paused one and starts a stopped one again. */
	public void togglePlay() {
		if (playing) {
			pause();
		} else if (paused) {
			resume();
		} else {
			replay();
		}
	}

	/** Stops the media and drops the player for good. */
	public void destroy() {
		stopPlayback();
		dispose();
	}

	/** Drops a player that was only probed. */
	public void release() {
		dispose();
	}

	/**
	 * Timer tick: keeps remaining and progress in step with the play time, repaints, and once the
	 * media has run out applies the end-of-media rules through a PlaybackEndThread.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() != timer || !playing) {
			return;
		}
		float time = getTime();
		if (length >= 0) {
			remaining = length - time;
			progress = length > 0 ? Math.min(1F, time / length) : 0F;
		}
		if (autoRefresh) {
			repaint();
		}
		if (controller != null) {
			controller.repaint();
		}
		if (remaining <= 0 && !seeking) {
			timer.stop();
			new PlaybackEndThread(this, (int) Math.ceil(length)).start();
		}
	}

	private void startRun(float from) {
		elapsed = from;
		runStart = System.currentTimeMillis();
		remaining = length >= 0 ? length - from : Float.POSITIVE_INFINITY;
	}

	/** Length in seconds of a sampled audio file, or -1 where the file does not tell it. */
	private static float readLength(String path) {
		if (path == null) {
			return -1;
		}
		try {
			AudioFileFormat format = AudioSystem.getAudioFileFormat(new File(path));
			float rate = format.getFormat().getFrameRate();
			if (format.getFrameLength() > 0 && rate > 0) {
				return format.getFrameLength() / rate;
			}
		} catch (Exception e) {
			// not a sampled audio file this JDK reads
		}
		return -1;
	}
}
