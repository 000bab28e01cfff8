/*
 * Represents a media item on a slide: it holds a media file path, makes a still picture for
 * drawing (a grabbed first frame, a drawn icon, a placeholder or a default icon), and drives
 * playback. Loading goes through load, openFile or the loading constructor into loadMedia, which
 * picks the media type, sets the direct flag and builds the picture. startPlayback then takes one
 * of several routes: an external process started on its own thread, native devices driven from
 * playThread through run, an embedded MediaPlayerPanel when nativeMode is set, or a
 * FlashPlayerPanel otherwise. The transient flags playing, paused, stopped, started and
 * needsRefresh, the static hasError and the static process are read and written across these
 * routes. pause, resume and resetPlayback check the same flags to find which route is live, and
 * dispose releases the players; getBytes appends mediaType2 to the saved bytes.
 */
package app.media;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;

import game.commonkit.ObjectRenderUtil;
import emo.commonkit.mediaplayer.FlashPlayerPanel;
import emo.commonkit.mediaplayer.FrameListener;
import emo.commonkit.mediaplayer.PlayerPanel;
import emo.commonkit.mediaplayer.ProgressListener;
import emo.commonkit.mediaplayer.MediaPlayerPanel;
import emo.doors.DoorData;
import emo.ebeans.AppleUtility;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.ISolidObject;
import emo.system.MessageBox;
import emo.system.ErrorLog;
import emo.system.AppPaths;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import app.storage.ByteWriter;
import app.dalsavia.AppState;
import app.media.format.MediaFormats;
import app.shape.draw.ShapeUtil;
import app.transition.RenderSurface;
import app.transition.SlideShowFrame;
import app.slide.view.DelayLoader;
import app.slide.view.SlideEditorPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import sun.awt.EmbeddedFrame;

/**
 * Listens for mouse presses on the playing component, and runs on playThread when playback goes
 * straight to native devices.
 */
public final class MediaObject2 extends MediaObject implements MouseListener, Runnable {

	/**
	 * 1 when the item is video and 0 otherwise; setVideo writes it, isVideo reads it, and getBytes
	 * saves it as the last byte.
	 */
	private byte mediaType2;
	
	transient public URL url;
	/**
	 * Path that playback really uses; the start methods set it, and it can differ from getFilePath
	 * when the file was found in the binder folder.
	 */
	private transient String contentPath;
	
	/**
	 * Static, so every instance shares one error state; loadMedia and stopPlayback clear it and
	 * the native play calls set it from their result codes.
	 */
	private static transient boolean hasError;
	private transient Component mediaComponent;
	/**
	 * waitForComponent polls this flag every 100 ms for up to 5 seconds.
	 */
	private transient boolean componentReady;
	private transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	private transient boolean useTopWindow;
	private transient Window window;
	private transient Component parentComponent;
	private transient double locationX;
	private transient double locationY;
	private transient Point2D location;
	private transient Thread playThread;
	private transient Rectangle bounds;
	private transient Point screenPosition;
	/**
	 * Handle from the ENativeMethods open calls; 0 means the open failed, and pause, resume and
	 * close all go through it.
	 */
	private transient int nativeDevice;
	transient public boolean playing;
	private transient boolean paused;
	/**
	 * Starts true, so isPlaying reports not playing before any start.
	 */
	private transient boolean stopped = true;
	
	transient public boolean visible; // 播放器是否显示在幻灯片上
	
	public static final transient String EVENT_GET_IMAGE = "GetImage";
	public static final transient String EVENT_JMF_ERROR = "JmfError";
	public static final transient String EVENT_FINISH = "Finish";

	private transient ISolidObject shape;
	private transient boolean isFlash;
	
	transient public boolean imageReady;
	transient public boolean direct;

	private transient int imageWidth2;

	private transient int imageHeight2;
	
	private transient boolean loading;
	
	transient public boolean needsRefresh = true;
	
	private transient PlayerListener listener;
	
	/**
	 * Set by setEmbedded2 or by loadMedia for type 3; it keeps loadMedia from grabbing a frame and
	 * makes resetPlayback keep the FlashPlayerPanel instead of destroying it.
	 */
	private transient boolean embedded = false;
	
	private transient FlashPlayerPanel mediaPlayer;
	
	/**
	 * Set once playback went through the external process route, so resetPlayback knows to kill
	 * that process.
	 */
	private transient boolean fallback;
	
	private transient MediaPlayerPanel playerView;
	/**
	 * Static switch shared by every instance: true sends playback through MediaPlayerPanel, false
	 * through FlashPlayerPanel and the native device calls.
	 */
	public static boolean nativeMode = true;
	
	private transient int volume;

	private transient int volumeBeforeMute;
	
	private transient int duration2;
	
	private boolean autoPlay;
	
	private transient Component overlayComponent;
	private transient MediaPlayerPanel overlayView;
	
	private boolean loopable;

	/**
	 * Static handle to the last external process; checkExternalPlayer and destroyProcess both use
	 * it, so one instance can kill a process another started.
	 */
	transient public static Process process;
	
	private transient boolean started;
	/**
	 * Both start at -1; rate is handed to startAsync with the path and the loop flag.
	 */
	private transient float rate = -1;
	private transient float ratio = -1;
	
	/**
	 * Creates an empty item of media type 1 with no file; load or openFile must follow before
	 * playing.
	 */
	public MediaObject2() {
		setMediaType(1);
	}

	public MediaObject2(String fileName) throws Exception {
		this(fileName, true, false);
	}
	
	/**
	 * With toLoad false only the path and a file URL are recorded and the shared error flag is
	 * cleared; no picture is made until later.
	 */
	public MediaObject2(String fileName, boolean toLoad, boolean video) throws Exception {
		if (toLoad) {
			setVideo(video);
			loadMedia(fileName);
		} else {
			setFilePath(fileName);
			// The URL is built by plain string joining, with no encoding of spaces or other
			// characters.
			url = new URL("file:" + getFilePath());
			hasError = false;
		}
	}

	// 播放器显示面板
	public MediaPlayerPanel getPlayerView() {
		return playerView;
	}

	public void setPlayerView(MediaPlayerPanel playerView) {
		this.playerView = playerView;
	}

	public MediaPlayerPanel getOverlayView() {
		return overlayView;
	}

	public void setOverlayView(MediaPlayerPanel overlayView) {
		this.overlayView = overlayView;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int value) {
		this.volume = value;
	}

	/** The volume kept while muted; unmuting sets the player back to it. */
	public int getVolumeBeforeMute() {
		return volumeBeforeMute;
	}

	public void setVolumeBeforeMute(int value) {
		this.volumeBeforeMute = value;
	}

	/** Width of the media's picture: the grabbed frame, or the AVI header's frame width; 0 when unknown. */
	public int getMediaWidth() {
		return imageWidth2;
	}

	/** Height of the media's picture: the grabbed frame, or the AVI header's frame height; 0 when unknown. */
	public int getMediaHeight() {
		return imageHeight2;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}
	
	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}	
	
	public boolean isLoopable() {
		return loopable;
	}

	public void setLoopable(boolean loopable) {
		this.loopable = loopable;
	}
	
	public int getDuration2() {
		return duration2;
	}

	public void setDuration2(int value) {
		this.duration2 = value;
	}
	
	public void openFile( String fileName, boolean video ) throws Exception{
		load(fileName, video, true);
	}

	/**
	 * An empty or null path only records the path and kind; video with a picture already stored is
	 * not reloaded, so the existing picture is kept.
	 */
	public void load( String path, boolean video, boolean autoPlay )
			throws Exception {
		this.autoPlay = autoPlay;
		setFilePath(path);
		setVideo(video);
		path = getFilePath();
		if (path != null && !path.equals("") && (!video || getBitmap() == null)) {
			loadMedia(path);
		}
	}
	
	/**
	 * False unless UIConstants.OS is 1, isFlash and embedded are both false and
	 * MediaInserter.isX86 is false; only then does the external player check run.
	 */
	private boolean isNativePlayable() {
		if(UIConstants.OS != 1 || isFlash || embedded){
			return false;
		}
		if(MediaInserter.isX86()){
			return false;
		}
		return checkExternalPlayer();
	}
	
	/*检测外部播放器是否可用，判断方法是否运行which mplayer、which vlc命令无返回错误信息
	 *无返回错误信息表示相应的外部播放器已经安装，可以调用外部播放器播放
	 **/
	public static boolean checkExternalPlayer() {
		int returnValue = 0;
		try {
			process = Runtime.getRuntime().exec("which mplayer");
			returnValue = process.waitFor();
			if(returnValue != 0){
				process = Runtime.getRuntime().exec("which vlc");
				returnValue = process.waitFor();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
		return returnValue == 0;
	}

	/**
	 * Like checkExternalPlayer but keeps the process local and destroys it in finally; exitCode
	 * stays -1 when exec throws, and an IO or interrupt failure returns false.
	 */
	static boolean runCommandSucceeds(String command) {
        Process process = null;
        int exitCode = -1;
        try {
            process = Runtime.getRuntime().exec(command);
            exitCode = process.waitFor();
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            return false;
        } finally {
            if (process != null)
                process.destroy();
        }
        return exitCode == 0;
    }
   
	/**
	 * Returns at once; a new thread runs ProcessLauncher with the path, rate, loop flag and owner
	 * for each call.
	 */
	public static void startAsync(MediaObject2 owner, float rate,
			String filePath, boolean loop) {
		new Thread(new ProcessLauncher(filePath, rate, loop, owner)).start();
	}

	static void drainStream(InputStream stream) {
		new Thread(new StreamDrainer(stream)).start();
	}
	
	/**
	 * Kills the shared external process if there is one and clears the field, so a second call
	 * does nothing.
	 */
	public static void destroyProcess(){
		if (process != null) {
			process.destroy();
			process = null;
		}
	}
	
	/**
	 * Resets the component and error state, then sets mediaType and builds the picture that stands
	 * for the file before any playback.
	 */
	private void loadMedia(String fileName) throws Exception {
		this.loading = false;
		setFilePath(fileName);
		mediaComponent = null;
		componentReady = false;
		MediaObject2.hasError = false;
		String path = getFilePath();
		byte mediaType = MediaInserter.getMediaType(path);
		// The URL is set only for an existing file; for a missing file it keeps whatever value it
		// had.
		if(new File(path).exists()){
			url = new URL("file:" + path);
		}
		// Without a dot the whole path becomes formatType, so "clip" yields "clip" and "a/b.SWF"
		// yields ".SWF".
		int position = path.lastIndexOf(".");
		if(position < 0){
			position = 0;
		}
		String formatType = path.substring(position);
		// && binds tighter than ||, so direct is set by the config switch alone, by type 4 with
		// nativeMode off, or by any .swf extension.
		if(isNativeMediaEnabled() || mediaType == 4 && !nativeMode || formatType.equalsIgnoreCase(".swf")){
			direct = true;
		// 没有安装xuggle包的情况下使用原生播放器 
		} else if(!hasXuggleJar() && !nativeMode){
			direct = true;
		}
		// Types 2 and 4 are all treated as media type 2 and show the default icon; no frame is
		// grabbed for them.
		if (mediaType == 2 || mediaType == 4) {
			isFlash = false;
			setMediaType(2);
			showDefaultImage();
		} else if (mediaType == 1 || mediaType == 3) {
			isFlash = true;
			setMediaType(mediaType);
			if(mediaType2 == 1){
				// Frames are grabbed only for items that are not embedded or direct and have a
				// URL; with autoPlay set, refreshImage stores the placeholder instead of grabbing.
				if(!embedded && !direct && url != null){
					if(MediaObject2.nativeMode && url != null){
						refreshImage(autoPlay);
					}else if(hasXuggleJar() && url != null){
						refreshImage(autoPlay);
					}
				} else {
					// Builds a drawn picture instead of grabbing a frame: size comes from the file
					// header, an icon is drawn at half size in the middle.
					Object c = null;
					if (path.endsWith(".avi") || path.endsWith(".AVI")) {
						readAviDimensions(path);
					}
					if (mediaType == 3){
						embedded = true;
						readVideoSize(path);
					}
					// A size of 0 or less, such as from a failed header read, falls back to 300 by
					// 200.
					if (imageWidth2 <= 0 || imageHeight2 <= 0) {
						imageWidth2 = 300;
						imageHeight2 = 200;
					}
					BufferedImage image = new BufferedImage(imageWidth2, imageHeight2, BufferedImage.TYPE_INT_ARGB);
					Graphics2D g2 = (Graphics2D)image.getGraphics();
					c = null;
					Image mask;
					if(mediaType == 3){
						mask = ImageLoader.getImageFor(2483, true);
					} else {
						mask = ImageLoader.getImageFor(2120, true);
					}
					// For 300 by 200 the icon is 150 by 100 at (75, 50), centred in the picture.
					int w1 = (int) (imageWidth2 / 2.0D);
					int h1 = (int) (imageHeight2 / 2.0D);
					int X = (int) ((imageWidth2 - w1) / 2.0D);
					int Y = (int) ((imageHeight2 - h1) / 2.0D);
					g2.drawImage(mask, X, Y, w1, h1, null);
					imageReady = true;
					loading = true;
					// Waits for the image to finish loading before storing it; an interrupt just
					// stops the wait.
					MediaTracker mt = new MediaTracker(ShapeUtil.getSharedLabel());
					mt.addImage(image, 0);
					try {
						mt.waitForID(0);
					} catch (InterruptedException e1) {
					}
					
					storeImage(image, true);
				}
			}else if (solidObject != null && !ShapeUtil.hasDocument(solidObject.getCellObjectSheet())) {
				storeImage(ImageLoader.getImageFor(460, true), true);
			}
		} else if (MediaInserter.isAudioFile(path)) {
			isFlash = false;
			setMediaType(2);
			showDefaultImage();
		}
		// Every load that gets this far sets both the start time and duration2 to 75.
		setStartTime(75);
		duration2 = 75;
	}

	public boolean isVideo() {
		if (mediaType2 == 1) {
			return true;
		} else {
			return false;
		}
	}

	public void setVideo(boolean value) {
		this.mediaType2 = value ? (byte) 1 : (byte) 0;
	}

	public boolean isLoading() {
		return loading;
	}
	
	public void setLoading(boolean flag) {
		this.loading = flag;
	}
	
	public void showDefaultImage() {
		// 显示默认的媒介文件图标
		setBitmap(ShapeUtil.getSpriteImage(), false);
	}
	
	/**
	 * Uses the thumbnail from AppleUtility when it returns one, else the default icon.
	 */
	private void showVideoThumbnail(String path) {
		Image image = AppleUtility.getVedioImage(path);
		if(image != null){
			setBitmap((BufferedImage)image, false);
		} else {
			showDefaultImage();
		}
	}

	/**
	 * 取绘制缓存补充：如果前绘制缓存为空，则重新加载媒体第一帧
	 */
	@Override
	public BufferedImage renderImage(boolean flag) {
		BufferedImage image = super.renderImage(flag);
		if(image != null) return image;
		try {
			if(embedded){
				loadMedia(getFilePath());
			}else{
				refreshImage(false);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageReady ? renderImage(flag) : (BufferedImage)ImageLoader.getImageFor(460, false);
	}
	
	public void addListener(PropertyChangeListener l) {
		if (changeSupport != null)
			changeSupport.addPropertyChangeListener(l);
	}

	public void removeListener(PropertyChangeListener l) {
		if (changeSupport != null)
			changeSupport.removePropertyChangeListener(l);
	}

	public void addNamedListener(String name, PropertyChangeListener l) {
		if (changeSupport != null)
			changeSupport.addPropertyChangeListener(name, l);
	}

	/**
	 * Skips work for a document that is not active; loadDefaultImage stores the placeholder and
	 * marks the picture ready without the slow frame grab.
	 */
	private void refreshImage(boolean loadDefaultImage) {
		if(document != null && !document.isActive()){
			return;
		}
		if(loadDefaultImage){
			storeImage(DelayLoader.placeholderImage, false);
			loading = true;
			imageReady = true;
			return;
		}
		Image image = null;
		loading = false;
		// Only isFlash items grab a frame, and the grabbed size becomes the media width and
		// height; other items fall back to type 2 and the default icon.
		if (isFlash) {
			image = this.grabFrame();
			if(image != null){
				imageWidth2 = image.getWidth(null);
				imageHeight2 = image.getHeight(null);
			}
		} else {
			setMediaType(2);
			showDefaultImage();
		}

		MediaTracker mt = new MediaTracker(ShapeUtil.getSharedLabel());
		mt.addImage(image, 0);
		try {
			mt.waitForID(0);
		} catch (InterruptedException e) {
		}
		// A null image is stored too, and then imageReady is cleared so renderImage knows the grab
		// failed.
		storeImage(image, true);
		if (image != null) {
			loading = true;
			imageReady = true;
		} else {
			imageReady = false;
		}

		// Old false and new true always differ, so PropertyChangeSupport delivers the GetImage
		// event to listeners on every grab.
		if (changeSupport != null)
			changeSupport.firePropertyChange(EVENT_GET_IMAGE, false, true);
	}
	
	@Override
	public boolean loadImage(boolean isAnyBB, double Widthofobj, double Heightofobj) {
		if(document != null && !document.isActive()){
			return false;
		}
		Image image = null;
		loading = false;
		if (isFlash) {
			image = this.grabFrame();
			if(image != null){
				imageWidth2 = image.getWidth(null);
				imageHeight2 = image.getHeight(null);
			}
		} else {
			setMediaType(2);
			showDefaultImage();
		}

		MediaTracker mt = new MediaTracker(ShapeUtil.getSharedLabel());
		mt.addImage(image, 0);
		try {
			mt.waitForID(0);
		} catch (InterruptedException e) {
		}
		storeImage(image, true);
		if (image != null) {
			loading = true;
			imageReady = true;
		} else {
			return false;
		}

		return true;
	}

	// 读取媒介文件第一帧
	public synchronized Image grabFrame() {
		MediaPlayerPanel fp = new MediaPlayerPanel();
		BufferedImage thumbNail = fp.getThumbnail(getFilePath());
		fp.release();
		fp = null;
		return thumbNail;
	}

	@Override
	public void clearContent() {
		setFilePath(null);
		super.clearContent();
	}

	/**
	 * 
	 * @return 返回播放器初始化是否有异常
	 */
	public static boolean hasError() {
		return hasError;
	}

	@Override
	public void mouseClicked(MouseEvent e) {

	}

	@Override
	public void mousePressed(MouseEvent e) {
		long lastClick = 0;
		if (e.getClickCount() == 2) {
			togglePlayback();
			e.consume();
			return;
		}

		long cur = System.currentTimeMillis();
		if (cur - lastClick < 1000) {
			long v = System.currentTimeMillis();
			return;
		} else
			lastClick = System.currentTimeMillis();

		if (getContentType() != 6) {
			if (mediaPlayer != null) {
				if (mediaPlayer.isRunning())
					pause();
				else
					stopPlayback();
				e.consume();
			}
			return;
		}

		Point point = e.getPoint();
		// Inside the video, a playing item pauses and a paused one starts again; a click outside
		// closes the native device and the QuickTime player.
		if (bounds.contains(point)) {
			if (this.isPlaying() && !paused) {
				pause();
				e.consume();
			} else if (this.isPlaying() && paused) {
				stopPlayback();
				e.consume();
			}
		} else {
			if (this.isPlaying()) {
				ENativeMethods.close(nativeDevice);
				AppleUtility.stopQTjava();
				stopped = true;
			}
			return;
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {

	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {

	}

	/**
	 * Dispatches on nativeMode to startNativePlayback or startFallbackPlayback, then ties the new
	 * player to the shared PlayerPanel and the selected shape, and finishes with syncPlayerState,
	 * which opens the source and shows it.
	 */
	public void startPlayback(final boolean visibleOnPage, final Window w,
			final Component parent, final double tx, final double ty,
			final Point2D shapePosition, final ISolidObject shape,
			final boolean showLocalizedErrors,
			final PlayerListener listener) {
		if(nativeMode){
			startNativePlayback(visibleOnPage, w, parent, tx, ty, shapePosition, shape, showLocalizedErrors, listener);

			if (playerView != null) {

				playerView.setAutoRestart(visibleOnPage);

				// The selected shape comes from the slide editor in mode 2, otherwise from the
				// controller of a SlideShowFrame; with neither, no level or object id is set.
				AppContext2 appContext2 = AppContext2
						.findContext(null);
				RenderSurface renderView = null;
				if (appContext2.getMode() == 2
						&& appContext2.getView() instanceof SlideEditorPanel) {
					renderView = ((SlideEditorPanel) appContext2
							.getView()).getChartEditor();
				} else {
					if (w != null && w instanceof SlideShowFrame) {
						renderView = ((SlideShowFrame) w)
								.getController();
					}
				}
				PlayerPanel player = PlayerPanel.getInstance();
				if (player != null) {
					player.setMediaItem(this);
					ISolidObject shapee = null;
					if (renderView != null)
						shapee = renderView.getSelectedObject2();
					if (shapee != null)
						playerView.setLevel(shapee
								.getObjectID());
				}

				// duration2 takes the item's start time, cut to an int.
				setDuration2((int) this.getStartTime());

				syncPlayerState();
			}
		}else{
			startFallbackPlayback(visibleOnPage, w, parent, tx, ty, shapePosition, shape, showLocalizedErrors, listener);
			// A null player means the start failed or went to another route, so nothing is left to
			// configure.
			if (mediaPlayer == null) {
				return;
			}
			mediaPlayer.setTopWindow(visibleOnPage);
			FrameListener nativePlayer = FrameListener.getInstance();
			if (nativePlayer != null) {
				mediaPlayer.setControlState(nativePlayer.getControlState());
			}
			AppContext2 appContext2 = AppContext2
					.findContext(null);
			RenderSurface renderView = null;
			if (appContext2.getMode() == 2
					&& appContext2.getView() instanceof SlideEditorPanel) {
				renderView = ((SlideEditorPanel) appContext2
						.getView()).getChartEditor();
			} else {
				if (w != null && w instanceof SlideShowFrame) {
					renderView = ((SlideShowFrame) w)
							.getController();
				}
			}
			PlayerPanel player = PlayerPanel.getInstance();
			if (player != null) {
				player.setSession(mediaPlayer);
				ISolidObject shapee = null;
				if (renderView != null)
					shapee = renderView.getSelectedObject2();
				if (shapee != null) {
					mediaPlayer.setObjectId(shapee.getObjectID());
					player.setTarget(shapee);
				}
			}
			this.paused = false;
			this.syncPlayerState();
		}
	}

	/**
	 * Checks that the file and an audio device exist, stores the placement arguments in fields,
	 * then chooses the external process, a native thread or a FlashPlayerPanel. Returns the
	 * FlashPlayerPanel, which is null when any check fails.
	 */
	public FlashPlayerPanel startFallbackPlayback(final boolean toTopWindow, final Window w,
			final Component parent, final double tx, final double ty,
			final Point2D shapePosition, final ISolidObject shape,
			final boolean showLocalizedErrors,
			final PlayerListener listener) {
		String path = getFilePath();
		if (path == null) {
			needsRefresh = false;
			return null;
		}
		
		this.listener = listener;

		// A missing file is looked up by its name in the binder folder: "C:\m\a.mp3" becomes the
		// folder plus "a.mp3"; a path with no backslash after position 0 is appended whole.
		File mediafile = new File(path);
		if (mediafile == null || !mediafile.exists()) {
			String s = path;
			try {
				if(s.lastIndexOf("\\") > 0){
					s = path.substring(s.lastIndexOf("\\") + 1, s.length());
				}
				String mediaDir = shape.getCellObjectSheet().getBinder().getFolder();
				s = mediaDir + s;
				mediafile = new File(s);
			} catch (Exception e) {
			}
			if (mediafile == null || !mediafile.exists()) {
				needsRefresh = false;
				if (showLocalizedErrors) {
					MessageBox.show("w10406");
				}
				return null;
			}
			path = s;
		}

		// With no audio mixers at all, only media type 1 may go on; other types stop here and show
		// the message when asked.
		Mixer.Info[] mix = AudioSystem.getMixerInfo();

		boolean hasAudio = true;

		if (mix.length == 0) {
			hasAudio = false;
		}
		
		if (!hasAudio && getMediaType() != 1) {
			needsRefresh = false;
			if (showLocalizedErrors) {
				MessageBox.show("w10406");
				return null;
			}
			return null;
		}
		
		try {
			url = new URL("file:" + path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// path is non-null at this point, so this clears the shared error flag.
		MediaObject2.hasError = (path == null);

		contentPath = path;
		useTopWindow = toTopWindow;
		window = w;
		parentComponent = parent;
		this.locationX = tx;
		this.locationY = ty;
		location = shapePosition;
		this.shape = shape;
		
		// Process route: taken when the config switch is on, for embedded items when
		// UIConstants.OS is 1, or when nativeMode is off and the xuggle jar is missing.
		if(isNativeMediaEnabled() || UIConstants.OS == 1 && embedded || !hasXuggleJar() && !nativeMode){
			fallback = true;
			needsRefresh = false;
			startAsync(this, this.rate,
					this.contentPath, this.loop);
			return mediaPlayer;
		} else if (direct && UIConstants.OS == 0) {
			if (hasError || !hasContent()) {
				needsRefresh = false;
				return null;
			}
			if(ShapeUtil.isSessionActive()){
				setBitmap(null, false);
			}
			this.playThread = new Thread(this);
			playThread.start();
			needsRefresh = false;
		} else {
			needsRefresh = false;
			boolean reShow = (mediaPlayer != null);
			// Players are kept in ProgressListener keyed by hashCode, so an item reuses its
			// earlier player; only embedded items with a listener are put into that registry here.
			mediaPlayer = ProgressListener.getPlayer(hashCode());
			if (mediaPlayer == null) {
				mediaPlayer = new FlashPlayerPanel(shape, this, this.contentPath, this.getMediaType(), this.embedded);
				if(embedded && listener != null){
					mediaPlayer.setPlayerListener(listener);
					ProgressListener.putPlayer(hashCode(), mediaPlayer);
				}
			} else {
				mediaComponent = mediaPlayer;
			}
			if (reShow) {
				return mediaPlayer;
			}
		}
		return mediaPlayer;
	}

	/**
	 * Mirrors startFallbackPlayback with the same file lookup, audio check and stored fields, but
	 * its last route builds a MediaPlayerPanel from getFilePath and it returns playerView.
	 */
	public MediaPlayerPanel startNativePlayback(final boolean toTopWindow, final Window w,
			final Component parent, final double tx, final double ty,
			final Point2D shapePosition, final ISolidObject shape,
			final boolean showLocalizedErrors,
			final PlayerListener listener) {
		String path = getFilePath();
		if (path == null) {
			needsRefresh = false;
			return null;
		}
		
		this.listener = listener;

		File mediafile = new File(path);
		if (mediafile == null || !mediafile.exists()) {
			String s = path;
			try {
				if(s.lastIndexOf("\\") > 0){
					s = path.substring(s.lastIndexOf("\\") + 1, s.length());
				}
				String mediaDir = shape.getCellObjectSheet().getBinder().getFolder();
				s = mediaDir + s;
				mediafile = new File(s);
			} catch (Exception e) {
			}
			if (mediafile == null || !mediafile.exists()) {
				needsRefresh = false;
				if (showLocalizedErrors) {
					MessageBox.show("w10406");
				}
				return null;
			}
			path = s;
		}

		Mixer.Info[] mix = AudioSystem.getMixerInfo();

		boolean hasAudio = true;

		if (mix.length == 0) {
			hasAudio = false;
		}
		
		if (!hasAudio && getMediaType() != 1) {
			needsRefresh = false;
			if (showLocalizedErrors) {
				MessageBox.show("w10406");
				return null;
			}
			return null;
		}
		
		try {
			url = new URL("file:" + path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		MediaObject2.hasError = (path == null);

		contentPath = path;
		useTopWindow = toTopWindow;
		window = w;
		parentComponent = parent;
		this.locationX = tx;
		this.locationY = ty;
		location = shapePosition;
		this.shape = shape;

		// The process route is chosen here also whenever nativeMode is off.
		if(isNativeMediaEnabled() || !nativeMode || UIConstants.OS == 1 && embedded){
			fallback = true;
			needsRefresh = false;
			startAsync(this, this.rate,
					this.contentPath, this.loop);
			return playerView;
		} else if(direct && UIConstants.OS == 0) {
			if (hasError || !hasContent()) {
				needsRefresh = false;
				return null;
			}
			if(ShapeUtil.isSessionActive()){
				setBitmap(null, false);
			}
			this.playThread = new Thread(this);
			playThread.start();
			needsRefresh = false;
		} else {
			needsRefresh = false;
			boolean reShow = (playerView != null);
				if (playerView == null) {
					playerView = new MediaPlayerPanel(getFilePath());
				} else {
					mediaComponent = playerView;
				}
				if (reShow) {
					return playerView;
				}
		}
		return playerView;	
	}

	/**
	 * Clears playing and stopped and lays the component out, then in nativeMode opens the file in
	 * the MediaPlayerPanel with extra options, its size and loop flag and a start position.
	 * Without nativeMode it replays mediaPlayer, which must then be non-null.
	 */
	public void syncPlayerState() {
		playing = false;
		stopped = false;
		if (getMediaType() == 1) {
			if(!nativeMode){
				mediaPlayer.setScale(this.locationX, this.locationY);
			}
			layoutComponent();
		} else if (getMediaType() == 2) {
			// Type 2 is laid out outside a SlideShowFrame, and also whenever nativeMode is on.
			if(!(window instanceof SlideShowFrame)){
				layoutComponent();
			}
			if(nativeMode){
				layoutComponent();
			}
		}
		if (nativeMode) {
			if (mediaComponent != null && mediaComponent instanceof MediaPlayerPanel) {
				String extraOptions = null;
				// Type 4 gets a soundfont option under the install folder, which uses /Lib/vlc
				// when UIConstants.OS is 0 and /Lib/media otherwise; every other type gets the
				// demux option.
				if(MediaInserter.getMediaType(getFilePath()) == 4){
					extraOptions = "soundfont=" + AppPaths.getPath(7)+ (UIConstants.OS==0 ? "/Lib/vlc" : "/Lib/media") +"/plugins/2gmgsmt.sf2";
				} else {
					extraOptions = "demux=avformat";
				}
				((MediaPlayerPanel) mediaComponent).openSource(getFilePath(), extraOptions);
				// The size is passed as "width:height", for a 320 by 240 component "320:240".
				String displaySize = new String(String.valueOf(mediaComponent.getWidth()) + ":"+  String.valueOf(mediaComponent.getHeight()));
				((MediaPlayerPanel) mediaComponent).setDisplaySize(displaySize);
				if (mediaComponent != null) {
					((MediaPlayerPanel) mediaComponent).setLoop(this.loop);
				}
				// In the top window the PlayerPanel slider is first set to the start time and then
				// used as the start position; otherwise the FrameListener slider's current value
				// is used.
				if(useTopWindow){
					PlayerPanel player = PlayerPanel.getInstance();
					if(player != null){
						player.getVolumeSlider().setValue((int)this.getStartTime());
						((MediaPlayerPanel) mediaComponent).setPosition(player.getVolumeSlider().getValue());
					}
				}else{
					FrameListener listener = FrameListener.getInstance();
					if(listener != null && mediaComponent != null){
						((MediaPlayerPanel) mediaComponent).setPosition(listener.getVolumeSlider().getValue());
					}
				}
			}
			return;
		}
		mediaPlayer.replay();
	}

	@Override
	public void run() {
		if ((getContentType() == 6)
				|| (getContentType() == 33)) {
			placeVideoWindow();
		} else {
			playAudio();
		}

	}

	/**
	 * Marks the item as started and playing, clears paused, stopped and the shared error flag,
	 * then resumes mediaPlayer if there is one.
	 */
	public void stopPlayback() {
		started = true;
		playing = true;
		paused = false;
		hasError = false;
		stopped = false;
		if (mediaPlayer != null)
			mediaPlayer.resume();
	}

	/**
	 * Toggles the Flash player when there is one, otherwise starts through stopPlayback.
	 */
	public void togglePlayback() {
		if (mediaPlayer != null)
			mediaPlayer.togglePlay();
		else
			stopPlayback();
	}

	/**
	 * Maps the shape's bounds into the coordinates of the window that will host the native video:
	 * parent to screen, then screen to the window, or to the root pane when not the top window or
	 * an embedded frame. That last case needs window to be a JFrame.
	 */
	private synchronized void placeVideoWindow() {
		playing = false;
		stopped = false;
		if (!hasError) {
			bounds = ObjectRenderUtil.transformShape(shape
					.getFinalShape(), locationX, locationY,
					location).getBounds();
			screenPosition = new Point(bounds.x, bounds.y);
			SwingUtilities.convertPointToScreen(screenPosition,
					parentComponent);
			if (useTopWindow) {
				SwingUtilities.convertPointFromScreen(
						screenPosition, window);
			} else if (window instanceof EmbeddedFrame) {
				SwingUtilities.convertPointFromScreen(
						screenPosition, window);
			} else {
				SwingUtilities.convertPointFromScreen(
						screenPosition, ((JFrame) window)
								.getRootPane());
			}
			playVideoAt(screenPosition.x, screenPosition.y,
					bounds.width, bounds.height);
		} else {
			needsRefresh = false;
		}
	}

	/**
	 * Looping items other than type 3 go through waitForPlayback first; type 3 plays through the
	 * Flash device on the window's handle, the rest through the video device.
	 */
	private synchronized void playVideoAt(int x, int y, int w, int h) {
		if (this.loop
				&& MediaInserter.getMediaType(getFilePath()) != 3) {
			waitForPlayback(this.loop);
		}
		if (MediaInserter.getMediaType(getFilePath()) == 3) {
			FrameListener nativePlayer = FrameListener.getInstance();
			if (nativePlayer != null) {
				nativePlayer.getPlayMenuItem().setIcon(ImageLoader.getIcon(95939));
			}
			nativeDevice = ENativeMethods.openFlashDev(
					ENativeMethods.getComponentHwnd(window), x, y, w, h);
			ENativeMethods.playFlash(nativeDevice, getFilePath(), false);
		} else {
			started = true;
			String path = this.contentPath;
			nativeDevice = ENativeMethods
					.openVideoDev(window, "Media", path);
			needsRefresh = false;

			// A handle of 0 means the video device did not open, so the error flag is set and the
			// message shown.
			if (nativeDevice != 0) {
				ENativeMethods.setWindowPos("Media", x, y, w, h);
				int error = ENativeMethods.playVideo(nativeDevice,
						"Media", useTopWindow);
				releaseListener();
				started = false;
				hasError = error != 0;
			} else {
				hasError = true;
				MessageBox.show("w10406");
			}
		}
	}

	/**
	 * Plays sound through the native sound device on playThread, or loops through waitForPlayback;
	 * files that fail the format check show a message and stop.
	 */
	private synchronized void playAudio() {
		String path = getFilePath();
		// .midi文件先复制为去掉末尾字符的临时文件再播放
		if(path.endsWith("midi") || path.endsWith("MIDI")){
			File midi = new File(path);
			String tempPathName = AppPaths.getPath(6) + File.separator + midi.getName().substring(0, midi.getName().length()-1);
			File midiTempFile = new File(tempPathName);
			if(!midiTempFile.exists()){
				if(AppState.copyFile(midi, midiTempFile, 0, -1L)){
					path = tempPathName;
					midiTempFile.deleteOnExit();
				}
			} else {
				path = tempPathName;
				midiTempFile.deleteOnExit();
			}
		}
		if (!isFlash && !MediaFormats.isPlayable(path)) { 
			needsRefresh = false;
			MessageBox.show("w10418");
			return;
		}
		playing = false;
		stopped = false;
		started = true;
		if (this.loop) {
			waitForPlayback(this.loop);
		} else {
			// When UIConstants.OS is 1 no device is opened here, so nativeDevice keeps its earlier
			// value for the check below.
			if(UIConstants.OS == 1){
				needsRefresh = false;
			} else {
				nativeDevice = ENativeMethods.openSoundDev("Media",
						path);		
			}
			needsRefresh = false;
			if (nativeDevice != 0) {
				// The play menu icon is switched for the time the blocking playSound call runs and
				// switched back after it returns.
				FrameListener nativePlayer = FrameListener.getInstance();
				if (nativePlayer != null) {
					nativePlayer.getPlayMenuItem().setIcon(ImageLoader.getIcon(95939));
				}
				int error = ENativeMethods.playSound(nativeDevice,
						"Media");
				releaseListener();
				if (nativePlayer != null) {
					nativePlayer.getPlayMenuItem().setIcon(ImageLoader.getIcon(95938));
				}
				started = false;
				hasError = error != 0;
			} else {
				hasError = true;
				MessageBox.show("w10406");
			}
		}
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * The listener is released only for a started item that does not loop; the reference is
	 * dropped in every case.
	 */
	public void releaseListener() {
		if (!this.loop && started && listener != null)
			listener.release();
		listener = null;
	}

	public void reset() {
		resetPlayback(true);
	}
	
	/**
	 * Tears down whichever route is live: closes the native device, kills the external process, or
	 * stops the players and gives the component back to the listener. With toReset false, type 4
	 * items are left as they are.
	 */
	public void resetPlayback(boolean toReset) {
		String path = getFilePath();
		if(!toReset && MediaInserter.getMediaType(path) == 4){
			return;
		}
		
		started = false;
		stopped = true;
		paused = false;

		// The native route is chosen by direct, playing being false and UIConstants.OS being 0;
		// type 3 also resets the FrameListener before closing the Flash device.
		if (direct && !playing && UIConstants.OS == 0) {
			if(MediaInserter.getMediaType(path) == 3){
				FrameListener nativePlayer = FrameListener.getInstance();
				if (nativePlayer != null) {
					nativePlayer.reset();
				}
				ENativeMethods.closeFlash(nativeDevice);
			} else {
				ENativeMethods.close(nativeDevice);
			}
			needsRefresh = true;
		} else if(fallback){
			destroyProcess();
			needsRefresh = true;
		} else {

			needsRefresh = true;
			// Type 2 stops every player held by ProgressListener, not just this one.
			if(MediaInserter.getMediaType(path) == 2){
				ProgressListener.stopAll();
			}
			if (mediaPlayer != null) {
					mediaPlayer.stopPlayback();
					FrameListener nativePlayer = FrameListener.getInstance();
					if (toReset && nativePlayer != null) {
						nativePlayer.stopTimer();
						nativePlayer.reset();
					}
			}

			if (mediaComponent != null) {
				if (mediaComponent instanceof MediaPlayerPanel) {
					((MediaPlayerPanel) mediaComponent).pause();
				}

				if (this.useTopWindow) {
					PlayerPanel player = PlayerPanel.getInstance();
					if (player != null) {
						player.setVisible(false);
						player.revalidate();
					}
				}
				if (listener != null) {
					mediaComponent.removeMouseListener(this);

					// When this item's player is the last one in the registry it is removed and
					// NativeInterface is closed; other embedded items just hide their component,
					// and non-embedded items return it via listener.addView and repaint its area.
					boolean isValid = false;
					HashMap hashMap = ProgressListener.getPlayers();
					if(embedded && hashMap != null && hashMap.size() == 1){
						hashMap.remove(hashCode());
						NativeInterface.close();
						isValid = true;
					}
					if((embedded && isValid != true)){
						mediaComponent.setVisible(false);
					} else {
						Container parent = mediaComponent.getParent();
						listener.addView(mediaComponent);
						if(parent != null && mediaPlayer != null && mediaPlayer.getOwnerView() != null){
							parent.repaint(mediaComponent.getX(), mediaComponent.getY(), mediaComponent.getWidth(), mediaComponent.getHeight());
						}
						if(parent != null && playerView != null && playerView.getCallback() != null){
							parent.repaint(mediaComponent.getX(), mediaComponent.getY(), mediaComponent.getWidth(), mediaComponent.getHeight());
						}
					}
				}
				mediaComponent = null;
				visible = false;
			}

			releaseComponent();
		}

		// Embedded Flash players stay alive for reuse through the registry; all others are
		// destroyed here, and playerView is released either way.
		if (mediaPlayer != null && !embedded) {
			mediaPlayer.destroy();
		}
		if(playerView != null) {
			playerView.release();
			playerView = null;
		}
		
		mediaPlayer = null;
		listener = null;
	}

	/**
	 * With a playerView the player's halted state decides; embedded items without one use stopped;
	 * anything else counts as done.
	 */
	public boolean isDone() {
		if (playerView != null) {
			return playerView.isHalted();
		}else if(embedded){
			return stopped;
		}
		return true;
	}

	/**
	 * Same teardown as in resetPlayback for the overlay component; it also adds the component back
	 * to a RenderSurface parent and always releases overlayView.
	 */
	public void releaseComponent() {
		if (overlayComponent != null) {
			if (overlayComponent instanceof MediaPlayerPanel) {
				((MediaPlayerPanel) overlayComponent).pause();
			}

			if (listener != null) {
				overlayComponent.removeMouseListener(this);

				boolean isValid = false;
				HashMap hashMap = ProgressListener.getPlayers();
				if(embedded && hashMap != null && hashMap.size() == 1){
					hashMap.remove(hashCode());
					NativeInterface.close();
					isValid = true;
				}
				if((embedded && isValid != true)){
					overlayComponent.setVisible(false);
				} else {
					Container parent = overlayComponent.getParent();
					listener.addView(overlayComponent);
					if(parent instanceof RenderSurface){
						((RenderSurface)parent).addView(overlayComponent);
					}
					if(parent != null && overlayView != null){
						parent.repaint(overlayComponent.getX(), overlayComponent.getY(), overlayComponent.getWidth(), overlayComponent.getHeight());
					}
				}
			}
			overlayComponent = null;

			if (overlayView != null) {
				overlayView.release();
				overlayView = null;
			}
			visible = false;
		}
	}

	/**
	 * Marks the item paused; direct native playback when UIConstants.OS is not 1 pauses the Flash
	 * or generic device, otherwise the panels are paused or stopped and PlayerPanel shows the new
	 * state.
	 */
	public void pause() {
		paused = true;
		started = false;
		if (direct && !playing && UIConstants.OS != 1) {
			FrameListener nativePlayer = FrameListener.getInstance();
			if(MediaInserter.getMediaType(contentPath) == 3){
				if (nativePlayer != null) {
					nativePlayer.getPlayMenuItem().setIcon(ImageLoader.getIcon(95938));
				}

				ENativeMethods.pauseFlash(nativeDevice);
			} else {
				if (nativePlayer != null) {
					nativePlayer.getPlayMenuItem().setIcon(ImageLoader.getIcon(95938));
				}
				ENativeMethods.pause(nativeDevice);
			}
		} else {
			if (mediaPlayer != null)
				mediaPlayer.pause();
			if(nativeMode && playerView != null){
				playerView.stop();
			}
			if(nativeMode && overlayView != null){
				overlayView.stop();
			}
			PlayerPanel player = PlayerPanel.getInstance();
			if (player != null) {
				player.updateState(paused);
			}
		}
	}

	/**
	 * The native device is resumed only with nativeMode off, playing false and UIConstants.OS not
	 * 1; otherwise the Flash player is resumed and PlayerPanel updated.
	 */
	public void resume() {
		paused = false;
		if (!playing && UIConstants.OS != 1 && !nativeMode) {
			FrameListener nativePlayer = FrameListener.getInstance();
			if(MediaInserter.getMediaType(contentPath) == 3){
				if (nativePlayer != null) {
					nativePlayer.getPlayMenuItem().setIcon(ImageLoader.getIcon(95939));
				}
				ENativeMethods.resumeFlash(nativeDevice);
			} else {
				if (nativePlayer != null) {
					nativePlayer.getPlayMenuItem().setIcon(ImageLoader.getIcon(95939));
				}
				ENativeMethods.resume(nativeDevice);
				if (mediaPlayer != null) {
					mediaPlayer.resume();
				}
			}
		} else {
			if (mediaPlayer != null) {
				mediaPlayer.resume();
			}
			PlayerPanel player = PlayerPanel.getInstance();
			if (player != null) {
				player.updateState(paused);
			}
		}

	}
	
	/**
	 * A Flash player is resumed first; in nativeMode playerView is rewound instead; with neither
	 * the native device is resumed.
	 */
	public void resumeNow() {
		paused = false;

		if (!playing && mediaPlayer != null) {
			mediaPlayer.resume();
		} else if(nativeMode && playerView != null) {
			playerView.rewind();
			PlayerPanel player = PlayerPanel.getInstance();
			if (player != null && player.isVisible()) {
				player.updateState(paused);
			}
		} else {
			ENativeMethods.resume(nativeDevice);
		}
	}
	
	/**
	 * Waits in 100 ms steps for at most 5000 ms, about 50 checks, and returns whatever component
	 * exists then; for content type 6 a missing component sets the shared error flag.
	 */
	public Component waitForComponent() {
		if (playing && !hasError && hasContent()) {
			long startTime = System.currentTimeMillis();
			long realStartTime = 0;
			while (!componentReady) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				if ((System.currentTimeMillis() - startTime) >= 5000) break;
			}
			if (mediaComponent == null
					&& getContentType() == 6)
				MediaObject2.hasError = true;
			return mediaComponent;
		} else {
			return null;
		}
	}

	/**
	 * Computes where the player goes and shows mediaComponent there, creating playerView in
	 * nativeMode when needed; it needs document and shape to be set.
	 */
	private void layoutComponent() {
		RenderSurface renderView = null;
		if (document.getMode() == 2
				&& document.getView() instanceof SlideEditorPanel) {
			SlideEditorPanel editor = (SlideEditorPanel) (document
					.getView());
			renderView = editor != null ? editor.getChartEditor() : null;
		}
		Rectangle rect = null;

		if (rect == null) {
			rect = ObjectRenderUtil.getTransformedRect(shape, locationX,
					locationY, location, true).getBounds();
		}

		if (renderView != null) {
			double x = rect.getX(), y = rect.getY();
			double width = rect.getWidth(), height = rect.getHeight();
			// 23 pixels are added to the height before the editor maps the shape's bounds.
			height += 23;
			rect = new Rectangle2D.Double(x, y, width, height).getBounds();

			Rectangle c = rect;
			rect = renderView.computeObjectBounds(shape, c);

		}
		
		// 根据音频图标装饰窗口调整音频播放器的位置和大小
		if(getMediaType()==2){
			int w = 0;
			int h = 0;
			rect = new Rectangle(rect.x - (w - rect.width)/2, rect.y + rect.height, w, h);
		}

		if (mediaComponent == null) {
			if(nativeMode){
				if (playerView == null) {
					playerView = new MediaPlayerPanel(getFilePath());
				}
				mediaComponent = playerView;
			}else{
				mediaComponent = mediaPlayer;
			}
		}

		mediaComponent.setCursor(Cursor.getDefaultCursor());
		mediaComponent.setVisible(false);
		if (listener != null) {
			((MediaPlayerPanel) mediaComponent).setHost(this);
			// A looping item shown in a RenderSurface keeps its own bounds as preferred bounds
			// while the component covers the whole canvas.
			if (listener instanceof RenderSurface && loopable) {
				if (mediaComponent instanceof MediaPlayerPanel) {
					((MediaPlayerPanel) mediaComponent)
							.setPreferredBounds(rect);
				}
				Rectangle c = new Rectangle(0, 0,
						((RenderSurface) listener).getWidth(),
						((RenderSurface) listener).getHeight());
				rect = c;
				if (mediaComponent instanceof MediaPlayerPanel) {
					((MediaPlayerPanel) mediaComponent)
							.setCanvasBounds(rect);
					((MediaPlayerPanel) mediaComponent)
							.setResizePending(loopable);
				}
			}
			mediaComponent.setBounds(rect);
			listener.removeView(mediaComponent);
			// Z-order index 0 puts the component in front of its siblings.
			if (listener instanceof RenderSurface && loopable) {
				mediaComponent.getParent().setComponentZOrder(
						mediaComponent, 0);
			}
		}
		mediaComponent.setVisible(true);
		visible = true;
	}

	/**
	 * Only builds and shows the playerView when no component exists yet; it opens no source, so a
	 * call on an item already shown does nothing.
	 */
	public void showComponent() {
		Rectangle rect = ObjectRenderUtil
				.getTransformedRect(shape, locationX, locationY,
						location, true).getBounds();
		if (mediaComponent == null) {
			if (playerView == null) {
				playerView = new MediaPlayerPanel(getFilePath());
			}
			mediaComponent = playerView;
			mediaComponent.setCursor(Cursor.getDefaultCursor());
			mediaComponent.setVisible(false);
			mediaComponent.setBounds(rect);
			if (listener != null) {
				listener.removeView(mediaComponent);
			}
			mediaComponent.setVisible(true);
			visible = true;
		}
	}

	/**
	 * While playing is false and UIConstants.OS is not 1 the answer is just !stopped; otherwise
	 * the Flash player decides, and with none it is false.
	 */
	public boolean isPlaying() {
		if (!playing && UIConstants.OS != 1) {
			return !stopped;
		} else if (mediaPlayer != null) {
			return mediaPlayer.isRunning();
		}
		return false;
	}

	/**
	 * Directly start the media object
	 */
	private synchronized void startDevice() {
		String path = getFilePath();
		if (getContentType() == 6) {
			nativeDevice = ENativeMethods.openVideoDev(window, "Media",
					path);
			needsRefresh = false;
			if (nativeDevice != 0) {
				ENativeMethods.setWindowPos("Media",
						screenPosition.x, screenPosition.y, bounds.width,
						bounds.height);
				int i = ENativeMethods.playVideo(nativeDevice, "Media",
						(useTopWindow));
				hasError = (i != 0);
			} else {
				hasError = true;
			}
		} else {
			nativeDevice = ENativeMethods.openSoundDev("Media",
					path);
			needsRefresh = false;
			if (nativeDevice != 0) {
				int i = ENativeMethods.playSound(nativeDevice, "Media");
				hasError = (i != 0);
			} else {
				hasError = true;
			}
		}
	}

	/**
	 * Restarts the device again and again until stopped is set, then resets and leaves;
	 * synchronized, so this item's other synchronized methods wait for the whole loop.
	 */
	private synchronized void waitForPlayback(boolean loop_) {
		while (loop_ && playThread != null) {
			if (stopped) {
				reset(); // close device
				break;
			} else {
				startDevice(); // Video + Audio
			}
		}
	}
				
	@Override
	public int getDoorsObjectType() {
		return 1716480;
	}

	@Override
	public int getInternalType() {
		return 1716480;
	}
	
	@Override
	public void updateSizeFromImage() {
		if (MediaInserter.getMediaType(getFilePath()) == 1
				|| super.renderImage(ShapeUtil.isHiddenVisible()) == null) {
			try {
				openFile(this.getFilePath(), this.mediaType2 == 1);
			} catch (Exception e) {
			}
		}
	}
	
	/*
	 * 复制对象时， 去掉如下成员变量
	 */
	@Override
	public Object clone() {
		MediaObject2 obj = (MediaObject2)super.clone();
		obj.mediaComponent = null;
		obj.changeSupport = new PropertyChangeSupport(obj);
		obj.window = null;
		obj.parentComponent = null;
		obj.location = null;
		obj.playThread = null;
		obj.bounds = null;
		obj.screenPosition = null;
		obj.shape = null;
		obj.mediaPlayer = null;
		return obj;
	}
	
	@Override
	public byte[] getBytes(DoorData x, int y) {
		adjustBeforeSave(x, -1, -1);
		ByteWriter writer = new ByteWriter();
		byte[] b = super.getBytes(x, y);
		if(b != null){
			writer.write(b);
		}
		writer.reserve(1);
		writer.buffer[writer.count - 1] = mediaType2;
		adjustAfterSave(x, -1, -1);
		return writer.toByteArray();
	}
	
	@Override
	public void dispose() {
		window = null;
		parentComponent = null;

		if (changeSupport != null) {
			PropertyChangeListener[] listenerArray = changeSupport
					.getPropertyChangeListeners();
			if (listenerArray != null) {
				for (int i = listenerArray.length - 1; i >= 0; --i) {
					this.removeListener(listenerArray[i]);
				}
			}
			changeSupport = null;
		}
		
			if (mediaPlayer != null) {
				mediaPlayer.destroy();
				mediaPlayer = null;
			}
		
		if(playerView != null){
			playerView.release();
			playerView = null;
		}
		
		if(overlayView != null){
			overlayView.release();
			overlayView = null;
		}
		
		super.dispose();
	}
	
	// 从AVI文件头读取画面宽高
	private void readAviDimensions(String path){
		try {
			byte[] b = new byte[72];
			FileInputStream is = new FileInputStream(new File(path));
			is.read(b);
			is.close();
			imageWidth2 = (int)(((b[67] & 0xFF) <<24) 
					+ ((b[66] & 0xFF) <<16) 
					+ ((b[65] & 0xFF) << 8) 
					+ (b[64] & 0xFF));
			imageHeight2 = (int)(((b[71] & 0xFF) <<24) 
					+ ((b[70] & 0xFF) <<16) 
					+ ((b[69] & 0xFF) << 8) 
					+ (b[68] & 0xFF));
		} catch (IOException ex) {
			imageWidth2 = 0;
			imageHeight2 = 0;
		}
	}
	
	// 从SWF文件头读取画面宽高
	public void readVideoSize(String path) {
		try {
			byte[] b = new byte[21];
			FileInputStream is = new FileInputStream(new File(path));
			is.read(b);
			is.close();
			int[] midData = new int[4];
			if(b[0] == 'C'){ // CWS
				imageWidth2 = 550;
				imageHeight2 = 400;
			}else if(b[0] == 'F'){ // FWS
				int[] srcData = new int[21];
				for (int i=0; i< 21; i++) {
					// b & 0x7F | 0x80 equals b & 0xFF for negative bytes, so every entry holds an
					// unsigned value from 0 to 255.
					if(b[i] < 0){
						srcData[i] = b[i]&0x7F|0x80;
					}else{
						srcData[i] = b[i];
					}
				}
				midData[0] = ((srcData[8]&7)<<12) | (srcData[9]<<4) | (srcData[10]&0xf0);
				midData[1] = ((srcData[10]&0xf)<<11) | (srcData[11]<<3) | (srcData[12]&0xe0);
				midData[2] = ((srcData[12]&0x1f)<<10) | (srcData[13]<<2) | (srcData[14]&0xc0);
				midData[3] = ((srcData[14]&0x3f)<<9) | (srcData[15]<<1) | (srcData[16]&0x80);
				imageWidth2 = (midData[1]-midData[0])/20;
				imageHeight2 = (midData[3]-midData[2])/20;
			}
		} catch (IOException e) {
		}
	}

	/**
	 * With a playerView its ended state is returned; otherwise the paused flag.
	 */
	public boolean isPaused() {
		if(playerView != null){
			return playerView.isEnded();
		}
		return paused;
	}

	public void setEmbedded2(boolean embedded) {
		this.embedded = embedded;
	}
	
	public float getRate() {
		return rate;
	}

	public void setRate(float value) {
		this.rate = value;
	}
	
	public float getRatio() {
		return ratio;
	}

	public void setRatio(float value) {
		this.ratio = value;
	}

	@Override
	public void releaseGifReaders(){
		super.releaseGifReaders();
		reset();
	}
	
	/**
	 * Moves the Flash player to the shape's new place; audio uses a 180 by 40 box centred on the
	 * shape, so (100, 50, 80, 60) becomes (50, 60, 180, 40). With no Flash player the playback is
	 * reset.
	 */
	public void updateLayout(final double tx, final double ty,
			final Point2D shapePosition){
		if(mediaPlayer != null){
			Rectangle rect = ObjectRenderUtil
			.getTransformedRect(shape, tx,
					ty, shapePosition, true).getBounds();
			if(getMediaType() == 2){ // 改变音频窗口的大小
				int w = 180;
				int h = 40;
				rect = new Rectangle(rect.x - (w - rect.width)/2, rect.y - (h - rect.height)/2, w, h);
			}
			if(mediaComponent != null){
				mediaComponent.setBounds(rect);
			}
			mediaPlayer.refreshBounds(null);
		}else{
			resetPlayback(true);
		}
	}
	
	/**
	 * True when the xuggle jar sits under Jre/lib/ext of the AppPaths folder 7.
	 */
	public static boolean hasXuggleJar(){
		if(new File(AppPaths.getPath(7) + "/Jre/lib/ext/xuggle-xuggler.jar").exists()){
			return true;			
		}
		return false;
	}
	
	/**
	 * Reads Config/InstallInfo.ini on every call and is true only when media_native_play is
	 * exactly "1"; a missing file or any read error gives false, errors being logged.
	 */
	public static boolean isNativeMediaEnabled(){
		Properties props;
		try {
			props = new Properties();
			String dir = AppPaths.getPath(7);
			String resetFilePath = dir
					+ File.separator
					+ "Config"
					+ File.separator
					+ "InstallInfo.ini";
			File resetFile = new File(resetFilePath);
			if (resetFile.exists()) {
				FileInputStream in = new FileInputStream(resetFile);
				props.load(in);
				in.close();
			}
			if(props != null) {
				Object o = props.getProperty("media_native_play");
				if(o != null && (o instanceof String) && ((String)o).equals("1")){
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			ErrorLog.log(e);
			return false;
		}
	}
	
	public BufferedImage getPreviewImage(boolean gray) {
		return buildImage(gray, false);
	}
	
	@Override
	public BufferedImage fetchImage(boolean gray, boolean immediate, int flags){
		if(getBitmap() != null){
			BufferedImage imgV = null;
			if(MediaInserter.getMediaType(getFilePath()) != 3){
				imgV = super.getBaseImage();
			}else{
				imgV = getBitmap();
			}
			if(imgV != null) return adjustImage(imgV, gray, false);
		}
		if(previewMode){
			if(MediaInserter.getMediaType(getFilePath()) != 3){
				return adjustImage(getBaseImage(), gray, false);
			}else{
				if(getBitmap() == null){
					try {
						loadMedia(getFilePath());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return getBitmap();
		}else{
			if (loading) { 
				if(gray || ShapeUtil.isSessionActive() || ShapeUtil.inPictureExport || immediate || forceCache || solidObject.getApplicationType() != 2) {
					refreshImage(false);
					BufferedImage img1 = getBitmap();
					return img1; 
				}
				BufferedImage img = getBitmap();
				DelayLoader dl = DelayLoader.forDocument(document);
				dl.request(this, new Object[] {false, 1d, 1d});
				return img;
			} else {
				// Items whose sheet has no document get a fixed image, 460 for isFlash items and
				// 84 for the rest.
				if(solidObject != null && !ShapeUtil.hasDocument(solidObject.getCellObjectSheet())){
					return isFlash ? (BufferedImage)ImageLoader.getImageFor(460, true) : (BufferedImage) ImageLoader.getImageFor(84, true);
				}
			}
		}
		return getBitmap();
	}
	
	/**
	 * Shows a second MediaPlayerPanel over the shape inside a RenderSurface listener and opens the
	 * file in it; the overlay is built once, but the source is opened again on each call.
	 */
	public void placeOverlay(final boolean toTopWindow, final Window w,
			final Component parent, final double tx, final double ty,
			final Point2D shapePosition, final ISolidObject shape,
			final boolean showLocalizedErrors,
			final PlayerListener listener){
		String path = getFilePath();
		if (path == null) {
			return;
		}

		File mediafile = new File(path);
		if (mediafile == null || !mediafile.exists()) {
			if (showLocalizedErrors) {
				MessageBox.show("w10406");
			}
			return;
		}
		
		if(listener == null || !(listener instanceof RenderSurface)){
			return;
		}
		
		Rectangle rect = null;
		RenderSurface renderView = null;
		if (document.getMode() == 2
				&& document.getView() instanceof SlideEditorPanel) {
			SlideEditorPanel editor = (SlideEditorPanel) (document
					.getView());
			renderView = editor != null ? editor.getChartEditor() : null;
		}
		
		if (rect == null) {
			rect = ObjectRenderUtil.getTransformedRect(shape, tx, ty, shapePosition, true).getBounds();
		}

		if (renderView != null) {
			// Unlike layoutComponent, no extra height is added and the editor's
			// computeElementBounds maps the box.
			rect = renderView.computeElementBounds(shape, rect);
		}
		
		if(overlayComponent == null){
			if (overlayView == null) {
				overlayView = new MediaPlayerPanel(path);
				overlayView.setAutoRestart(toTopWindow);
			}
			overlayComponent = overlayView;
			overlayComponent.setCursor(Cursor.getDefaultCursor());
			overlayComponent.setVisible(false);
			if(toTopWindow && loopable){
				if (overlayComponent instanceof MediaPlayerPanel) {
					((MediaPlayerPanel) overlayComponent).setHost(this);
					((MediaPlayerPanel) overlayComponent).setPreferredBounds(rect);
				}
				Rectangle c = new Rectangle(0, 0, ((RenderSurface) listener).getWidth(), ((RenderSurface) listener).getHeight());
				rect = c;
				if (overlayComponent instanceof MediaPlayerPanel) {
					((MediaPlayerPanel) overlayComponent).setCanvasBounds(rect);
					((MediaPlayerPanel) overlayComponent).setResizePending(loopable);
				}				
			}
			overlayComponent.setBounds(rect);
			if (listener != null) {
				listener.removeView(overlayComponent);
				if(loopable){
					overlayComponent.getParent().setComponentZOrder(overlayComponent, 0);
				}
			}
			overlayComponent.setVisible(true);
			visible = true;
		}
		
		if(overlayComponent != null){
			String options = null;
			if(MediaInserter.getMediaType(getFilePath()) == 4) {
				options = "soundfont=" + AppPaths.getPath(7)+ (UIConstants.OS==0 ? "/Lib/vlc" : "/Lib/media") +"/plugins/2gmgsmt.sf2";
			} else {
				options = "demux=avformat";
			}
			((MediaPlayerPanel)overlayComponent).openSource(getFilePath(), options);
			((MediaPlayerPanel)overlayComponent).setLoop(loop);
		}
	}
	
	@Override
	public int computeCacheKey(boolean forPrinting) {
		int _barColor = getEffectType2();
		int _carView = getViewIndex();
		int _shadow = getShadowType();
		int _rotation = getRotation();
		return ShapeUtil.hashObjects(new Object[] {
				getFilePath(), forPrinting, readShadowOffsetX(true), readShadowSizeX(true),
				readShadowOffsetY(true), readShadowSizeY(true),
				_barColor >= 0 ? Integer.valueOf(_barColor)
						: null, getBrightness(), getContrast(), getVisibleShadowColor(),
				alpha, getBorderColor(), getBorderWidth(), getBorderStyle(),
				_carView >= 0 ? Integer.valueOf(_carView)
						: null,
				_shadow >= 0 ? Integer.valueOf(_shadow)
						: null, _rotation, getEffectData() });
	}
	
	@Override
	public int getAttrType() {
		return 268435475;
	}

}
