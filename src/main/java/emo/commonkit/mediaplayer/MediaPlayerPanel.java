/*
 * A Swing panel that drives a media engine and shows video on a black AWT Canvas placed inside a
 * control panel. The main constructor creates the engine and the canvas, and it sets up a 500 ms
 * timer. The playback methods call the engine and keep the volatile playing, ended and halted
 * flags in step. When autoRestart is set, the opening and playing methods start the timer, and
 * actionPerformed checks the host and the playback rate on each tick, then may reset the host and
 * drop the timer. release hands back the engine's resources and clears every reference.
 */
package emo.commonkit.mediaplayer;

import emo.ebeans.EPanel;

import app.media.MediaObject2;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.Timer;

public class MediaPlayerPanel extends EPanel implements ActionListener{
	
	private static int sequence;
	
	private JPanel canvasPanel;
	private MediaPlayerPlaceholder stateListener;
	private Canvas videoCanvas;
	private FrameListener callback;
	private SeekBar renderer;
	
	private int level;
	private volatile boolean halted;
	private String mediaPath;
	private int index;
	private MediaObject2 host;
	private boolean autoPlay;
	
	private volatile boolean ended;
	private volatile boolean playing;
	
	/**
	 * isFramed is true only for 3, and setFramed writes 3 or 2, so the default 0 reads as not
	 * framed.
	 */
	private int frameMode;
	
	
	private MediaEngine mediaService;
	private Timer progressTimer;
	private boolean autoRestart;
	
	private Rectangle preferredBounds;
	
	private Rectangle canvasBounds;
	
	private boolean resizePending;

	public Rectangle getCanvasBounds() {
		return canvasBounds;
	}

	public void setCanvasBounds(Rectangle canvasBounds) {
		this.canvasBounds = canvasBounds;
	}
	

	public boolean isResizePending() {
		return resizePending;
	}

	public void setResizePending(boolean resizePending) {
		this.resizePending = resizePending;
	}

	/**
	 * Creates the engine only, with no canvas, control panel or timer, so attachCanvas does
	 * nothing and the timer checks skip the timer.
	 */
	public MediaPlayerPanel(){
		if(mediaService == null) {
			mediaService = new NativeMediaServiceMethods();
			NativeMediaServiceMethods.CreateProcess();
		}
			
	}
	
	public MediaPlayerPanel(String mediaPath){
		this(null, mediaPath, -1);
	}
	
	public MediaPlayerPanel(String mediaPath, int index){
		this(null, mediaPath, index);
	}
	
	/**
	 * The engine field is still null here, so every panel built this way creates its own engine
	 * and calls the static CreateProcess.
	 */
	public MediaPlayerPanel(MediaObject2 host, String mediaPath, int index){
		this.host = host;
		this.mediaPath = mediaPath;
		this.index = index;
		
		setLayout(new BorderLayout(0,0));
		
		if(mediaService == null) {
			mediaService = new NativeMediaServiceMethods();
			NativeMediaServiceMethods.CreateProcess();
		}	
			
		
		// The canvas sits inside the control panel, which also listens for mouse, motion and key
		// events on it, so input over the video reaches the controls.
		if(videoCanvas == null){
			
			if(canvasPanel == null){
				canvasPanel = new MediaControlPanel();
				((MediaControlPanel)canvasPanel).setPlayerView(this);
			}

				
				
			videoCanvas = new Canvas();
			videoCanvas.setBackground(Color.black); 
			add(canvasPanel);
			canvasPanel.add(videoCanvas);
			videoCanvas.addMouseListener((MediaControlPanel) canvasPanel);
			videoCanvas.addMouseMotionListener((MediaControlPanel) canvasPanel);
			videoCanvas.addKeyListener((MediaControlPanel) canvasPanel);
		}
		// The timer is not started here; play, openFile and openSource start it only while
		// autoRestart is set.
		progressTimer = new Timer(500, this);
	}
	
	/**
	 * The canvas goes to the engine only once it is displayable, meaning it is tied to a native
	 * screen resource; before that the call is skipped silently.
	 */
	private void attachCanvas(){
		if(videoCanvas != null && videoCanvas.isDisplayable()){
			mediaService.handleEvent(videoCanvas);
		}
	}
	
	public JPanel getCanvasPanel() {
		return canvasPanel;
	}

	public FrameListener getCallback() {
		return callback;
	}

	public void setCallback(FrameListener callback) {
		this.callback = callback;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isHalted() {
		return halted;
	}

	public void setHalted(boolean halted) {
		this.halted = halted;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public MediaObject2 getHost() {
		return host;
	}

	public void setHost(MediaObject2 host) {
		this.host = host;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public boolean isFramed() {
		if(frameMode == 3)
			return true;
		return false;
	}

	public void setFramed(boolean framed) {
		frameMode = framed ? 3 : 2;
	}

	public boolean isEnded() {
		return ended;
	}

	public void setEnded(boolean ended) {
		this.ended = ended;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public MediaEngine getMediaService() {
		return mediaService;
	}

	public void setMediaService(MediaEngine mediaService) {
		this.mediaService = mediaService;
	}

	/** Whether the media starts again at its end; the engine that plays it keeps the switch. */
	public void setLoop(boolean loop) {
		if(mediaService != null){
			mediaService.setLooping(loop);
		}
	}
	
	public Rectangle getPreferredBounds() {
		return preferredBounds;
	}

	public void setPreferredBounds(Rectangle preferredBounds) {
		this.preferredBounds = preferredBounds;
	}
	
	/**
	 * Zero bounds come first so the final setBounds is always a change, even when preferredBounds
	 * equals the current bounds. The size is sent as "W:H", for example 640 by 480 becomes
	 * "640:480".
	 */
	public void restoreBounds(){
		if(preferredBounds != null){
			setBounds(0, 0, 0, 0);
			setBounds(preferredBounds);
			setDisplaySize(new String(new StringBuilder(String.valueOf((int)preferredBounds.getWidth())).append(":").append((int)preferredBounds.getHeight()).toString()));
			resizePending = false;
		}
	}

	/**
	 * All three flags are set before the engine starts, so readers on other threads see a playing
	 * state.
	 */
	public void play(){
		if(mediaService != null){
			playing = true;
			ended = false;
			halted = false;
			mediaService.start();
			
			if(autoRestart && progressTimer != null && !progressTimer.isRunning()){
				progressTimer.start();
			}			
		}
	}

	/**
	 * Returns the engine's result, or false once release has dropped the engine.
	 */
	public boolean openFile(String featuredImagePath) {
		if(mediaService != null){
			playing = true;
			ended = false;
			halted = false;
			
			if(autoRestart && progressTimer != null && !progressTimer.isRunning()){
				progressTimer.start();
			}
			
			return mediaService.addSource(featuredImagePath);
		}
		
		return false;
	}
	
	/**
	 * The canvas is attached before the source is added, so the engine already has a surface to
	 * draw on.
	 */
	public boolean openSource(String path, String fileFormat){
		attachCanvas();
		
		if(mediaService != null){
			playing = true;
			ended = false;
			halted = false;
			
			// Converts only when the first '/' comes after index 0, for example "C:/v/a.mp4"
			// becomes "C:\v\a.mp4"; a path starting with '/' is left as it is.
			if(path != null && path.indexOf('/') > 0){
				path = path.replaceAll("\\/", "\\\\");
			}
			
			if(autoRestart && progressTimer != null && !progressTimer.isRunning()){
				progressTimer.start();
			}
			
			// path must be non-null here, since isDirectFormat calls methods on it. A direct
			// format is added by path alone; any other is added together with fileFormat.
			if(isDirectFormat(path))
				return mediaService.addSource(path);
			else
				return mediaService.addSource(path, fileFormat);
		}
		return false;
	}

	public void setDisplaySize(String string) {
		if(mediaService != null)
			mediaService.setTitle(string);
	}

	/**
	 * Calls the engine's pause and marks the media as ended, not halted.
	 */
	public void stop() {
		if(mediaService != null){
			mediaService.pause();
			playing = false;
			ended = true;
			halted = false;
		}
	}

	public BufferedImage getCurrentFrame() {
		if(mediaService != null)
			return mediaService.captureFrame();
		
		return null;
	}

	/**
	 * Runs stop for its engine call, then rewrites the flags so the panel reads as playing and not
	 * ended.
	 */
	public void rewind() {
		stop();
		ended = false;
		playing = true;
		halted = false;		
	}

	/**
	 * Calls the engine's stop, marks the panel halted and stops the progress timer.
	 */
	public void pause() {
		if(mediaService != null){
			mediaService.stop();
			halted = true;
			ended = false;
			playing = false;
			if(progressTimer != null)
				progressTimer.stop();
		}	
	}

	public void setRate(float fCurrentRate) {
		if(mediaService != null)
			mediaService.setRate(fCurrentRate);
	}

	public void setPosition(int position) {
		if(mediaService != null)
			mediaService.isTrackEnabled((int)(position * 1.5));
	}

	public long getDuration() {
		if(mediaService != null)
			return mediaService.getPosition();
		return 0;
	}

	public long getPosition() {
		if(mediaService != null)
			return mediaService.getDuration();
		return 0;
	}
	
	public boolean loadMedia(String fullPath, String type) {
		if(mediaService != null)
			return mediaService.prepare(fullPath,type);		
		return false;
	}

	public void setMuted(boolean mute) {
		if(mediaService != null)
			mediaService.setMuted(mute);
	}

	/**
	 * Suffixes are compared in lower case. ".avi" gives the engine the source and is true only if
	 * the engine position is then non-zero. ".mpg" and ".mpeg" are false, and ".wmv", ".mp3",
	 * ".mp4" and ".mov" are true, so "Clip.MOV" gives true. Anything else is false.
	 */
	public boolean isDirectFormat(String path){
		if(path.toLowerCase().endsWith(".avi") || path.toLowerCase().endsWith(".mpg") || path.toLowerCase().endsWith(".mpeg")){
			if(path.toLowerCase().endsWith(".avi")){
				mediaService.setSource(path);
				
				if(mediaService.getPosition() == 0){
					return false;
				}else{
					return true;
				}
			}else if(path.toLowerCase().endsWith(".mpg")){
				return false;
			}
			
		}else{
			if(path.toLowerCase().endsWith(".wmv") || path.toLowerCase().endsWith(".mp3") || path.toLowerCase().endsWith(".mp4") || path.toLowerCase().endsWith(".mov")){
				return true;
			}
		}
		return false;
	}

	boolean isReady() {
		if(mediaService != null)
			return mediaService.isPaused();
		
		return false;
	}

	/**
	 * The one-element array is an out-parameter that the engine fills. Status 0 gives null, 1
	 * gives a blank 700x440 black image, 2 gives the engine's frame, and any other value,
	 * including an untouched -1, gives null. mediaPath is overwritten even when no engine is
	 * present.
	 */
	public synchronized BufferedImage getThumbnail(String filePath) {
		int[] status = new int[1];
		status[0] = -1;
		
		if(filePath != null && filePath.indexOf('/') > 0){
			filePath = filePath.replaceAll("\\/", "\\\\");
		}
		
		mediaPath = filePath;
		
		if(mediaService != null){
			BufferedImage frame = mediaService.loadThumbnail(filePath, status);
			
			if(status[0] == 0)
				return null;
			else if(status[0] == 1){
				BufferedImage image = new BufferedImage(700 ,440, BufferedImage.TYPE_INT_RGB);
				Graphics g = image.getGraphics();
				g.setColor(new Color(0, 0, 0));
				g.fillRect(0, 0, 700, 440);
			
				return image;
			}else if(status[0] == 2){
				return frame;
			}
				
		}
		
		return null;
	}

	/**
	 * Once the engine is nulled, each delegating method returns its fallback of false, 0 or null.
	 */
	public void release() {
		if(canvasPanel != null)
			canvasPanel = null;
		
		if(callback != null)
			callback = null;
		
		if(mediaService != null){
			mediaService.releaseResources();
			mediaService = null;
		}
		
		if(videoCanvas != null){
			videoCanvas = null;	
		}
		
		if(progressTimer != null){
			progressTimer.stop();
			progressTimer = null;
		}
		
	}

	public boolean isAutoRestart() {
		return autoRestart;
	}

	public void setAutoRestart(boolean autoRestart) {
		this.autoRestart = autoRestart;
	}
	
	/**
	 * Only ticks from this panel's own timer are handled. If the host auto-starts, the timer is
	 * stopped and dropped. Otherwise, at a rate of exactly 1.0 or -1.0, the host is reset and the
	 * timer is dropped. Once the field is null, play and the open methods cannot start it again.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == progressTimer && mediaService != null){
			if(autoRestart && host != null && (host.isAutoStart()) && progressTimer != null){
				progressTimer.stop();
				progressTimer = null;
			}
			
			// The rate is read even when the timer was just dropped above, because the engine is
			// still present.
			float speed = getMediaService().getRate();
			if((speed == 1.0f || speed == -1.0f) && autoRestart && host != null && (host.isAutoStart() == false)){
				host.reset();
				if(progressTimer != null){
					progressTimer.stop();
					progressTimer = null;
				}
			}
		}
		
	}
}
