/*
 * Draws and drives one shared playback bar that floats just below a media shape in a slide view,
 * with play/pause, stop, seek, loop and mute buttons, a progress bar, a time label and a volume
 * slider. attach binds the bar to a view, a shape and a document, and doLayout then places the bar
 * from the shape's bounds and the view's scale. Playback goes through one of two engines chosen by
 * MediaObject2.nativeMode: a MediaPlayerPanel made by loadMediaPlayer when it is set, otherwise a
 * FlashPlayerPanel made by loadSession, and media types 3 and 4 can be routed to an external
 * player held by the media data. One object handles every button action, both timers and the mouse
 * input, telling sources apart in actionPerformed, and it mirrors loop and volume state into the
 * shape's MediaObject2. releaseInstance or destroyInstance drop the singleton so the next
 * getInstance builds a fresh bar.
 */
package emo.commonkit.mediaplayer;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.RUIConstants;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.MessageBox;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import app.media.MediaInserter;
import app.media.MediaObject2;
import app.shape.draw.ShapeUtil;
import app.imagecache.DocumentModel;
import app.slide.view.NotesPageView;
import app.slide.view.PageView;
import app.slide.view.SheetPageView;
import app.slide.view.SlideView2;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.Timer;

/**
 * Acts as the listener for its own buttons, timers, progress bar and volume slider, so every event
 * arrives at this one object.
 */
public class FrameListener extends JPanel implements ActionListener, MouseListener, MouseMotionListener {
    private ISolidObject shapeObject;
    private ShapeView view;
    private EMenuItem playMenuItem;
    private EMenuItem stopMenuItem;
    private EMenuItem muteMenuItem;
    private EMenuItem loopMenuItem;
    private EMenuItem rewindMenuItem;
    private EMenuItem forwardMenuItem;
    private int iconWidth;
    private int iconHeight;
    SeekBar progressBar;
    private int boundsX;
    private int boundsY;
    private int boundsWidth;
    /**
     * Fixed bar height in pixels after DPI scaling; computeBounds also uses it to decide whether
     * the bar fits below the shape.
     */
    private final static int barHeight = UIConstants.DPIAdjust(33);
    ELabel timeLabel;
    /**
     * Fires every 500 ms while playback runs to refresh the time label and the progress bar.
     */
    private Timer progressTimer;
    /**
     * Fires every 200 ms while a seek button is held, repeating the 5 second step.
     */
    private Timer seekTimer;
    /**
     * Engine used when MediaObject2.nativeMode is off; null until loadSession succeeds, and null
     * again after release.
     */
    private FlashPlayerPanel mediaSession;
    private DocumentModel container;
    private MediaObject2 mediaData;
    /**
     * Whether playback was begun through the media data since the last stop or release; decides
     * between a first play and a resume.
     */
    boolean started;
    private Rectangle2D.Float bounds;
    private double viewScale;
    private Point2D viewLocation;
    /**
     * The one shared bar, created lazily by getInstance.
     */
    private static FrameListener instance;
    /**
     * Shared formatter for the time label; updateTimeDisplay offsets the value it formats by the
     * time zone so that it prints elapsed time.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * When false, paint hides the panel after drawing it; setBounds only turns it on, and only
     * while the shape is selected, while mouse presses set it from the press point.
     */
    private boolean showControls;
    /**
     * Reset to false whenever hideIfMouseOutside finds it true, so a hit never carries over to the
     * next check.
     */
    private boolean mouseInside;
    /**
     * Engine used when MediaObject2.nativeMode is on; null until loadMediaPlayer succeeds.
     */
    MediaPlayerPanel mediaPlayer;
    private boolean playing;
    private JSlider volumeSlider;
    private EPanel panel;
    private int seekPosition;
    public static int defaultVolume = 75;
    /**
     * Set on any mouse release; the seek timer stops itself on its next tick once this is true.
     */
    private boolean seekReleased;
    /**
     * Direction of the held seek button: true for forward, false for rewind.
     */
    private boolean seekForward;
    private ProgressThread seekThread;
    boolean looping;
    private boolean muted;

    /**
     * The components must exist before registerComponents adds them and wires the listeners, hence
     * this order.
     */
    private FrameListener() {
        super(null);
        this.createComponents();
        this.registerComponents();
    }

    /**
     * Creates the bar on first use; later calls return the same object until releaseInstance or
     * destroyInstance set it back to null.
     */
    public static FrameListener getInstance() {
        if (instance == null) {
            instance = new FrameListener();
        }

        return instance;
    }

    /**
     * Lets callers check for the bar without creating one.
     */
    public static boolean hasInstance() {
        return instance != null;
    }

    public EMenuItem getPlayMenuItem() {
        return this.playMenuItem;
    }

    public void setPlayMenuItem(EMenuItem playMenuItem) {
        this.playMenuItem = playMenuItem;
    }

    public JSlider getVolumeSlider() {
        return this.volumeSlider;
    }

    public void setVolumeSlider(JSlider volumeSlider) {
        this.volumeSlider = volumeSlider;
    }

    /**
     * Binds the bar to a shape and its document and pulls the shape's loop flag into the controls;
     * no engine is loaded here, that waits for the first play.
     */
    public void attach(ShapeView view, ISolidObject shapeObject, DocumentModel container) {
        this.view = view;
        this.shapeObject = shapeObject;
        this.container = container;
        this.syncWithData();
    }

    /**
     * Only acts when the shape's data is a MediaObject2, otherwise the loop state and icon stay as
     * they were; setLooping writes the flag back into the same media data and into the active
     * engine.
     */
    private void syncWithData() {
        if (this.shapeObject != null && this.shapeObject.getDataByPointer() instanceof MediaObject2) {
            this.mediaData = (MediaObject2)this.shapeObject.getDataByPointer();
            boolean isLooping = this.mediaData != null && this.mediaData.isLoop();
            this.setLooping(isLooping);
            if (isLooping) {
                this.loopMenuItem.setIcon(ImageLoader.getIcon(95943));
            } else {
                this.loopMenuItem.setIcon(ImageLoader.getIcon(95945));
            }
        }

    }

    /**
     * Every button reports clicks through actionPerformed; rewind and forward also get mouse
     * events so holding them drives the seek timer, and the slider gets click and drag events to
     * change the volume.
     */
    private void registerComponents() {
        this.add(this.playMenuItem);
        this.add(this.stopMenuItem);
        this.add(this.muteMenuItem);
        this.add(this.loopMenuItem);
        this.add(this.progressBar);
        this.add(this.rewindMenuItem);
        this.add(this.forwardMenuItem);
        this.add(this.volumeSlider);
        this.progressBar.addMouseListener(this);
        this.playMenuItem.addActionListener(this);
        this.stopMenuItem.addActionListener(this);
        this.muteMenuItem.addActionListener(this);
        this.loopMenuItem.addActionListener(this);
        this.rewindMenuItem.addActionListener(this);
        this.rewindMenuItem.addMouseListener(this);
        this.forwardMenuItem.addActionListener(this);
        this.forwardMenuItem.addMouseListener(this);
        this.volumeSlider.addMouseListener(this);
        this.volumeSlider.addMouseMotionListener(this);
        this.addMouseListener(this);
    }

    /**
     * The play icon's size is used for every button slot in layoutChildren, and both timers share
     * this object as their listener.
     */
    private void createComponents() {
        ImageIcon playIcon = ImageLoader.getIcon(95938);
        this.iconWidth = playIcon.getIconWidth();
        this.iconHeight = playIcon.getIconHeight();
        this.playMenuItem = EMenuItem.create(null, playIcon, "播放/暂停", 0, 32768, 16384);
        this.stopMenuItem = EMenuItem.create(null, ImageLoader.getIcon(95940), "停止", 0, 32768, 16384);
        this.muteMenuItem = EMenuItem.create(null, ImageLoader.getIcon(95941), "静音/取消静音", 0, 32768, 16384);
        this.loopMenuItem = EMenuItem.create(null, ImageLoader.getIcon(95945), "循环/取消循环", 0, 32768, 16384);
        this.rewindMenuItem = EMenuItem.create(null, ImageLoader.getIcon(3110), "向后移动 5 秒", 0, 32768, 16384);
        this.forwardMenuItem = EMenuItem.create(null, ImageLoader.getIcon(3107), "向前移动 5 秒", 0, 32768, 16384);
        // Range 0 to 100 starting at 50; layoutChildren replaces the value with the media data's
        // stored volume.
        this.volumeSlider = new JSlider(0, 100, 50);
        this.volumeSlider.setUI(new SeekSliderUI(this));
        this.timeLabel = new ELabel("00:00:00");
        this.progressBar = new SeekBar();
        this.progressTimer = new Timer(500, this);
        this.seekTimer = new Timer(200, this);
    }

    /**
     * A negative x is clamped to 0 so the bar never starts left of its parent. A selected shape
     * turns the controls on, but an unselected one leaves showControls as it was.
     */
    public void setBounds(int x, int y, int width, int height) {
        if (x < 0) {
            x = 0;
        }

        if (this.shapeObject != null) {
            this.showControls = this.shapeObject.isSelected() || this.showControls;
        }

        super.setBounds(x, y, width, height);
    }

    // Lays the controls out left to right; the progress bar takes the width left over.
    private void layoutChildren() {
        // The progress bar gets what remains after reserving ten icon widths, the label width and
        // fixed gaps; for example, with boundsWidth 500, icons 20 wide and DPIAdjust leaving
        // values unchanged, it gets 500 - 45 - 200 - 50 = 205 pixels.
        int x = UIConstants.DPIAdjust(5);
        // Vertical offset that centres an icon in the bar, e.g. 6 for a bar 33 high and icons 21
        // high.
        int iconY = (barHeight - this.iconHeight) / 2;
        int labelWidth = UIConstants.DPIAdjust(50);
        int progressWidth = this.boundsWidth - UIConstants.DPIAdjust(45) - 10 * this.iconWidth - labelWidth;
        EBeanUtilities.added(this.playMenuItem, this, x, iconY, this.iconWidth, this.iconHeight);
        x += this.iconWidth + UIConstants.DPIAdjust(5);
        int rowY = (barHeight - UIConstants.DPIAdjust(25)) / 2;
        EBeanUtilities.added(this.progressBar, this, x, rowY, progressWidth, UIConstants.DPIAdjust(25));
        x += progressWidth + UIConstants.DPIAdjust(5);
        EBeanUtilities.added(this.rewindMenuItem, this, x, iconY, this.iconWidth, this.iconHeight);
        x += this.iconWidth + 5;
        EBeanUtilities.added(this.forwardMenuItem, this, x, iconY, this.iconWidth, this.iconHeight);
        x += this.iconWidth + 5;
        rowY = (barHeight - this.iconHeight) / 2;
        // On OS value 1 the label is widened by a further 10 scaled pixels, which moves every
        // control after it to the right.
        if (UIConstants.OS == 1) {
            labelWidth += UIConstants.DPIAdjust(10);
        }

        EBeanUtilities.added(this.timeLabel, this, x, rowY, labelWidth, this.iconHeight);
        x += labelWidth + UIConstants.DPIAdjust(5);
        EBeanUtilities.added(this.stopMenuItem, this, x, iconY, this.iconWidth, this.iconHeight);
        x += this.iconWidth + UIConstants.DPIAdjust(5);
        EBeanUtilities.added(this.loopMenuItem, this, x, iconY, this.iconWidth, this.iconHeight);
        x += this.iconWidth + 5;
        EBeanUtilities.added(this.muteMenuItem, this, x, iconY, this.iconWidth, this.iconHeight);
        // No gap before the slider, which is three icon widths wide.
        x += this.iconWidth;
        EBeanUtilities.added(this.volumeSlider, this, x, iconY, 3 * this.iconWidth, this.iconHeight);
        // Restores the slider and mute state from the media data on each layout; a stored volume
        // of 0 or less counts as muted.
        if (this.mediaData != null) {
            this.volumeSlider.setValue((int)this.mediaData.getVolume());
            this.muted = this.mediaData.getVolume() <= 0.0F;
            this.muteMenuItem.setIcon(ImageLoader.getIcon(this.mediaData.getVolume() > 0.0F ? 95941 : 95942));
        }

    }

    /**
     * The view must be a SlideView2, since it is cast unconditionally. An unsupported session is
     * stopped and discarded and a message box is shown, returning false without hiding the bar;
     * when no session could be made at all, the bar is hidden instead.
     */
    private boolean loadSession(ISolidObject object) {
        double scale = this.view.getViewScale();
        this.mediaData = (MediaObject2)object.getDataByPointer();
        SlideView2 slideView = (SlideView2)this.view;
        if (this.mediaData != null) {
            // The session is built with the main frame of the document's system context, the
            // view's single scale for both axes and the view's location.
            this.mediaSession = this.mediaData.createFlashPlayer(false, this.container.getSystemContext().getMainFrame(), slideView, scale, scale, this.view.getViewLocation(), object, true, slideView);
        }

        if (this.mediaSession != null) {
            if (!this.mediaSession.isSupported()) {
                this.mediaSession.stopPlayback();
                this.mediaSession = null;
                MessageBox.show("w10406");
                return false;
            }

            // The progress bar is wired to the session, and setController gives the session a
            // reference back to this bar.
            this.progressBar.setReleaseListener(this.mediaSession);
            this.mediaSession.setController(this);
        } else {
            this.setVisible(false);
        }

        if (this.mediaSession != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A stopped call only restores the play icon; a start clears the label, shows the playing icon
     * and restarts the 500 ms refresh. Either way the display is refreshed at once instead of
     * waiting for the timer.
     */
    public void updatePlayState(boolean stopped) {
        if (stopped) {
            this.playMenuItem.setIcon(ImageLoader.getIcon(95938));
        } else {
            this.timeLabel.setText("00:00:00");
            this.playMenuItem.setIcon(ImageLoader.getIcon(95939));
            this.progressTimer.restart();
        }

        this.updateTimeDisplay();
    }

    /**
     * Does nothing until a shape is attached. The bar's bounds are recomputed from the shape on
     * each layout, and rewind and forward are disabled for objects of type 33.
     */
    public void doLayout() {
        if (this.shapeObject != null) {
            super.doLayout();
            this.computeBounds();
            this.setBounds(this.boundsX, this.boundsY, this.boundsWidth, barHeight);
            this.layoutChildren();
            boolean isType33 = this.shapeObject.getObjectType() == 33;
            this.rewindMenuItem.setEnabled(!isType33);
            this.forwardMenuItem.setEnabled(!isType33);
        }

    }

    /**
     * Skips all work when there is no view or when a SlideView2 has no slide. bounds and
     * viewLocation are refreshed only while the shape still has a shape pointer; otherwise the
     * last values are reused.
     */
    private void computeBounds() {
        if (this.view != null && (!(this.view instanceof SlideView2) || ((SlideView2)this.view).getSlide() != null)) {
            this.viewScale = this.view.getViewScale();
            if (this.shapeObject.getShapeByPointer() != null) {
                this.viewLocation = this.view.getViewLocation();
                this.bounds = this.shapeObject.getRectBounds();
            }

            // The bar width follows the shape's on-screen width but is at least 350 scaled pixels.
            this.boundsWidth = (int)((double)this.bounds.width * this.viewScale);
            if (this.boundsWidth < UIConstants.DPIAdjust(350)) {
                this.boundsWidth = UIConstants.DPIAdjust(350);
            }

            // Centres the bar under the shape with its top one pixel below the shape's bottom.
            // Example: shape x 100, width 200, y 50, height 100, scale 1, view at 0,0 and unscaled
            // DPI: width rises to 350, x = 200 - 175 = 25, y = 151.
            this.boundsX = (int)(this.viewLocation.getX() + (double)(this.bounds.x + this.bounds.width / 2.0F) * this.viewScale - (double)(this.boundsWidth / 2));
            this.boundsY = (int)(this.viewLocation.getY() + (double)(this.bounds.y + this.bounds.height) * this.viewScale + 1.0);
            // Narrows the bar by 20 and moves it 10 right, which keeps its centre; in the example
            // above the width becomes 330 and x becomes 35.
            if (this.boundsWidth > UIConstants.DPIAdjust(250)) {
                this.boundsWidth -= UIConstants.DPIAdjust(20);
                this.boundsX += UIConstants.DPIAdjust(10);
            }

            int pageWidth = this.container.getSlideSize().width;
            // Not enough room below the shape: place the bar above it instead.
            if ((this.container.getSlideSize().height - this.bounds.height - this.bounds.y) * this.viewScale < barHeight) {
                // After this shift the bar's bottom edge sits one pixel below the shape's top
                // edge, so the bar lies just above the shape.
                this.boundsY = (int)((double)this.boundsY - (double)this.bounds.height * this.viewScale - (double)UIConstants.DPIAdjust(33));
            }

            // Keep the bar from running past the right edge of the page.
            if (this.bounds.x + this.bounds.width <= (float)pageWidth && (pageWidth - this.bounds.x - this.bounds.width / 2.0F) * this.viewScale <= (double)(this.boundsWidth / 2)) {
                // Shifts left by how far half the bar overhangs the page, so the bar's right edge
                // lands on the page's right edge. Example: page width 800, shape centre 700, scale
                // 1, bar width 330: the distance is 100, half the bar is 165, so the shift is 65.
                this.boundsX = (int)((double)this.boundsX - ((double)(this.boundsWidth / 2) - (pageWidth - this.bounds.x - this.bounds.width / 2.0F) * this.viewScale));
            } else if (this.bounds.x + this.bounds.width > (float)pageWidth) {
                // For a shape that runs past the page's right edge, the bar's right edge is lined
                // up with the shape's right edge instead.
                this.boundsX = (int)((double)this.boundsX - ((double)(this.boundsWidth / 2) - this.bounds.width / 2.0F * this.viewScale));
            }

        }
    }

    /**
     * Session times are treated as seconds, and native mode takes both values from the media
     * data's native player instead. A position below 1 leaves the label unchanged, and the
     * progress bar moves only when both values are known (not -1) and no seek is in progress.
     */
    public void updateTimeDisplay() {
        if (this.mediaSession != null || this.mediaData != null) {
            float duration = this.mediaSession.getLength();
            float position = this.mediaSession.getTime();
            if (MediaObject2.nativeMode) {
                duration = this.mediaData.getNativePlayer().getDuration();
                position = this.mediaData.getNativePlayer().getPosition();
            }

            // SimpleDateFormat renders in the default time zone, so subtracting the zone's raw
            // offset makes the millisecond count print as elapsed time: a position of 75 prints
            // 00:01:15.
            int rawOffset = TimeZone.getDefault().getRawOffset();
            if (position >= 1.0F) {
                this.timeLabel.setText(timeFormat.format(((int)position * 1000 - rawOffset)));
            }

            if (duration != -1.0F && position != -1.0F && !this.mediaSession.isSeeking()) {
                // Progress is the fraction played, e.g. 30 of 120 gives 0.25.
                this.progressBar.setProgress(position / duration);
                this.progressBar.repaint();
            }

        }
    }

    /**
     * Splits whole seconds into two-digit hours, minutes and seconds: 3725 gives 01:02:05. Zero or
     * negative input gives 00:00:00, and hours above 99 print with more digits.
     */
    final String formatTime(int seconds) {
        if (seconds > 0) {
            int hours = seconds / 3600;
            int minutes = (seconds - hours * 60 * 60) / 60;
            int secs = seconds - hours * 60 * 60 - minutes * 60;
            String text = hours <= 9 ? "0" + hours : String.valueOf(hours);
            text = text + ":";
            text = text + (minutes <= 9 ? "0" + minutes : minutes);
            text = text + ":";
            text = text + (secs <= 9 ? "0" + secs : secs);
            return text;
        } else {
            return "00:00:00";
        }
    }

    /**
     * A new ProgressThread bound to this bar is started on each call and kept in seekThread so
     * stopPlayback can interrupt it.
     */
    public void startSeeking() {
        this.seekThread = new ProgressThread(this);
        this.seekThread.start();
    }

    public void actionPerformed(ActionEvent event) {
        // Any control action first ends shape editing in the document when a system context
        // exists.
        AppContext2 context = this.container.getSystemContext();
        if (context != null) {
            ShapeUtil.stopEditing(context);
        }

        Object source = event.getSource();
        if (source == this.playMenuItem) {
            this.playing = !this.playing;
            // The native path also starts the seek thread after toggling, for every media type
            // except type 3.
            if (MediaObject2.nativeMode) {
                this.togglePlaybackDirect(this.shapeObject);
                if (this.mediaData != null && MediaInserter.getMediaType(this.mediaData.getFilePath()) != 3) {
                    this.startSeeking();
                }
            } else {
                this.togglePlayback(this.shapeObject);
            }
        } else if (source == this.stopMenuItem) {
            // Native mode releases the media player and the seek thread; otherwise release also
            // disposes the session and detaches the progress bar.
            if (MediaObject2.nativeMode) {
                this.stopPlayback();
            } else {
                this.release();
            }
        } else if (source == this.progressTimer) {
            // Timer ticks refresh the display only while the session reports playing, so a paused
            // session keeps its last time.
            if (this.mediaSession != null && this.mediaSession.isPlaying()) {
                this.updateTimeDisplay();
            }
        } else if (source == this.muteMenuItem) {
            // Unmuting puts the volume saved at mute time back into the slider, the media data and
            // the player, which receives it through setPosition; muting saves the slider value
            // first and then drops all three to the slider minimum, 0.
            if (this.isMuted()) {
                this.volumeSlider.setValue(this.mediaData.getVolumeBeforeMute());
                if (this.mediaData != null) {
                    this.mediaData.setVolume(this.mediaData.getVolumeBeforeMute());
                }

                if (this.mediaPlayer != null) {
                    this.mediaPlayer.setPosition(this.mediaData.getVolumeBeforeMute());
                }

                this.setMuted(false);
                this.muteMenuItem.setIcon(ImageLoader.getIcon(95941));
            } else {
                this.mediaData.setVolumeBeforeMute(this.volumeSlider.getValue());
                this.volumeSlider.setValue(this.volumeSlider.getMinimum());
                if (this.mediaData != null) {
                    this.mediaData.setVolume(this.volumeSlider.getMinimum());
                }

                if (this.mediaPlayer != null) {
                    this.mediaPlayer.setPosition(this.volumeSlider.getValue());
                }

                this.setMuted(true);
                this.muteMenuItem.setIcon(ImageLoader.getIcon(95942));
            }
        } else if (source == this.loopMenuItem) {
            // Toggles the loop flag and swaps the loop icon to match.
            if (this.isLooping()) {
                this.setLooping(false);
                this.loopMenuItem.setIcon(ImageLoader.getIcon(95945));
            } else {
                this.setLooping(true);
                this.loopMenuItem.setIcon(ImageLoader.getIcon(95943));
            }
        } else if (source == this.rewindMenuItem) {
            this.seekBackward5s();
        } else if (source == this.forwardMenuItem) {
            this.seekForward5s();
        } else if (source == this.seekTimer) {
            // Keeps seeking while a seek button is held down.
            if (!this.seekReleased) {
                if (this.seekForward) {
                    this.seekForward5s();
                } else {
                    this.seekBackward5s();
                }
            } else {
                // Once the button has been released the timer stops itself, in addition to the
                // stop in mouseReleased.
                this.seekTimer.stop();
            }
        }

    }

    public boolean isLooping() {
        return this.looping;
    }

    /**
     * Both branches store the flag locally and in the media data; native mode forwards it to the
     * media player, otherwise to the session, each only if that engine exists.
     */
    public void setLooping(boolean loop) {
        if (MediaObject2.nativeMode) {
            this.looping = loop;
            if (this.mediaPlayer != null) {
                this.mediaPlayer.setLoop(this.looping);
            }

            if (this.mediaData != null) {
                this.mediaData.setLoop(this.looping);
            }
        } else {
            if (this.mediaSession != null) {
                this.mediaSession.setLoop(loop);
            }

            this.looping = loop;
            if (this.mediaData != null) {
                this.mediaData.setLoop(this.looping);
            }
        }

    }

    public boolean isMuted() {
        return this.muted;
    }

    /**
     * Only the session is told; in native mode muting works through the volume values set in
     * actionPerformed and by the slider handlers.
     */
    public void setMuted(boolean mute) {
        if (this.mediaSession != null) {
            this.mediaSession.setMuted(mute);
        }

        this.muted = mute;
    }

    /**
     * Media types 3 and 4 with an enabled external player are toggled through the media data and
     * never create a session. Otherwise the session is made on first use and given the mute and
     * loop choices made before it existed, and the call then pauses when playing, replays when
     * finished, starts through the media data on the first play, or resumes.
     */
    public void togglePlayback(ISolidObject object) {
        if (this.mediaData != null && (MediaInserter.getMediaType(this.mediaData.getFilePath()) == 3 || MediaInserter.getMediaType(this.mediaData.getFilePath()) == 4) && this.mediaData.hasExternalPlayer() && !this.mediaData.externalDisabled) {
            if (this.mediaData.isExternalPlaying()) {
                this.mediaData.pauseExternal();
            } else {
                this.mediaData.playExternal();
            }

        } else {
            if (this.mediaSession == null) {
                if (!this.loadSession(object)) {
                    return;
                }

                this.mediaSession.setMuted(this.isMuted());
                this.mediaSession.setLoop(this.isLooping());
            }

            if (this.mediaSession.isPlaying()) {
                this.pauseSession();
            } else if (this.mediaSession.isFinished()) {
                this.mediaSession.replay();
                this.playMenuItem.setIcon(ImageLoader.getIcon(95939));
                this.progressTimer.restart();
            } else if (!this.started) {
                this.mediaData.play();
                this.started = true;
                this.playMenuItem.setIcon(ImageLoader.getIcon(95939));
                this.progressTimer.restart();
            } else {
                this.resumeSession();
            }

        }
    }

    /**
     * Loads the media player on first use and gives up if that fails. The first call only plays
     * through the media data and marks the bar started; later calls resume when the player reports
     * ready and pause otherwise.
     */
    public void togglePlaybackDirect(ISolidObject object) {
        if (this.mediaPlayer != null || this.loadMediaPlayer(object)) {
            if (this.started) {
                if (this.mediaPlayer.isReady()) {
                    this.resumePlayback();
                } else {
                    this.pausePlayback();
                }
            } else {
                this.started = true;
                this.playing = true;
                this.mediaData.play();
                this.playMenuItem.setIcon(ImageLoader.getIcon(95939));
            }

        }
    }

    /**
     * Positions are in milliseconds, and setRate (the engine's seek) takes a fraction of the
     * duration. Example: with a duration of 60000 and a position of 57000, 5 s would pass the end,
     * so it seeks to 59900/60000.
     */
    public void seekForward5s() {
        if (this.mediaPlayer != null) {
            long position = this.mediaPlayer.getPosition();
            long duration = this.mediaPlayer.getDuration();
            if (position + 5000L <= duration) {
                this.mediaPlayer.setRate((float)(position + 5000L) / (float)duration);
            } else {
                this.mediaPlayer.setRate((float)(duration - 100L) / (float)duration);
            }

            this.progressBar.repaint();
            // A player that reports ended after the seek is paused and gets the play icon back.
            if (this.mediaPlayer.isEnded()) {
                this.pausePlayback();
            }

        }
    }

    /**
     * Steps back 5000 ms, stopping at the start: at 3000 it seeks to 0, and at 20000 of 60000 it
     * seeks to 15000/60000 = 0.25. The player is paused if the seek leaves it ended.
     */
    public void seekBackward5s() {
        if (this.mediaPlayer != null) {
            long position = this.mediaPlayer.getPosition();
            long duration = this.mediaPlayer.getDuration();
            if (position - 5000L >= 0L) {
                this.mediaPlayer.setRate((float)(position - 5000L) / (float)duration);
            } else {
                this.mediaPlayer.setRate(0.0F);
            }

            this.progressBar.repaint();
            if (this.mediaPlayer.isEnded()) {
                this.pausePlayback();
            }

        }
    }

    /**
     * Native counterpart of loadSession, with the same SlideView2 cast and the same hiding of the
     * bar when no player is made; the progress bar gets the player, and setCallback hands the
     * player this bar.
     */
    public boolean loadMediaPlayer(ISolidObject object) {
        double scale = this.view.getViewScale();
        this.mediaData = (MediaObject2)object.getDataByPointer();
        SlideView2 slideView = (SlideView2)this.view;
        if (this.mediaData != null) {
            this.mediaPlayer = this.mediaData.createMediaPlayer(false, this.container.getSystemContext().getMainFrame(), slideView, scale, scale, this.view.getViewLocation(), object, true, slideView);
        }

        if (this.mediaPlayer != null) {
            this.progressBar.setPlayer(this.mediaPlayer);
            this.mediaPlayer.setCallback(this);
        } else {
            this.setVisible(false);
        }

        if (this.mediaPlayer != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs a loaded player, since mediaPlayer is used without a null check.
     */
    public void pausePlayback() {
        this.mediaPlayer.stop();
        this.playing = false;
        this.playMenuItem.setIcon(ImageLoader.getIcon(95938));
    }

    /**
     * With no player loaded, only the flag and the icon change.
     */
    public void resumePlayback() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.rewind();
        }

        this.playing = true;
        this.playMenuItem.setIcon(ImageLoader.getIcon(95939));
    }

    /**
     * Native teardown: clears started so the next play starts fresh, resets the media data,
     * releases and drops the player, interrupts the seek thread, then returns the controls to
     * their idle look.
     */
    public void stopPlayback() {
        this.started = false;
        if (this.mediaData != null) {
            this.mediaData.reset();
        }

        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

        if (this.seekThread != null) {
            this.seekThread.interrupt();
            this.seekThread = null;
        }

        this.reset();
    }

    /**
     * Ends playback once the pointer is over neither the bar nor the shape. Page views, notes page
     * views and sheet views without a model4 return early and keep playing.
     */
    public void hideIfMouseOutside() {
        if (this.shapeObject != null) {
            Point panelMouse = this.getMousePosition();
            if (this.shapeObject.getShapeByPointer() != null) {
                if (this.view != null && (this.view instanceof PageView || this.view instanceof NotesPageView || this.view instanceof SheetPageView && ((SheetPageView)this.view).getModel4() == null)) {
                    return;
                }

                this.viewLocation = this.view.getViewLocation();
                this.bounds = this.shapeObject.getRectBounds();
            }

            // Panel coordinates are tested against the bar, while view coordinates are converted
            // back to document units with the view location and scale before testing the shape
            // bounds; a mouse x of 250 in a view at offset 50 and scale 2 lies at document x 100.
            Point viewMouse = this.view.getComponent().getMousePosition();
            if (panelMouse != null) {
                this.mouseInside = this.contains(panelMouse);
            }

            if (viewMouse != null) {
                double docX = ((double)viewMouse.x - this.viewLocation.getX()) / this.viewScale;
                double docY = ((double)viewMouse.y - this.viewLocation.getY()) / this.viewScale;
                this.mouseInside = this.bounds.contains(docX, docY) || this.mouseInside;
            }

            // A hit is used up here so the flag starts false next time; when neither mouse
            // position is known the flag stays false and playback ends.
            if (this.mouseInside) {
                this.mouseInside = false;
                return;
            }

            if (MediaObject2.nativeMode) {
                this.stopPlayback();
            } else {
                this.release();
            }
        }

    }

    /**
     * Full teardown of whichever engine exists, plus detaching the progress bar, before resetting
     * the controls; the bar stays bound to its shape and document.
     */
    public void release() {
        this.started = false;
        if (this.mediaData != null) {
            this.mediaData.reset();
        }

        if (this.mediaSession != null) {
            this.mediaSession.stopPlayback();
            this.mediaSession.dispose();
            this.mediaSession = null;
        }

        if (this.progressBar != null) {
            this.progressBar.detach();
        }

        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

        this.reset();
    }

    /**
     * Drops only the session and the started flag; the controls, the progress bar and the media
     * data are left as they are.
     */
    public void releaseSession() {
        if (this.mediaSession != null) {
            this.mediaSession.stopPlayback();
            this.mediaSession.dispose();
            this.mediaSession = null;
        }

        this.started = false;
    }

    /**
     * Needs an existing session.
     */
    public void resumeSession() {
        this.mediaSession.resume();
        this.playMenuItem.setIcon(ImageLoader.getIcon(95939));
        this.progressTimer.restart();
    }

    public void pauseSession() {
        this.mediaSession.pause();
        this.playMenuItem.setIcon(ImageLoader.getIcon(95938));
        this.progressTimer.stop();
    }

    public void setShowControls(boolean show) {
        this.showControls = show;
    }

    public Timer getProgressTimer() {
        return this.progressTimer;
    }

    public void setView(ShapeView view) {
        this.view = view;
    }

    public ShapeView getView() {
        return this.view;
    }

    public void setProgressTimer(Timer timer) {
        this.progressTimer = timer;
    }

    public boolean isSessionPlaying() {
        return this.mediaSession != null && this.mediaSession.isPlaying();
    }

    public boolean isMouseInside() {
        return this.mouseInside;
    }

    public void setShapeObject(ISolidObject shapeObject) {
        this.shapeObject = shapeObject;
    }

    /**
     * Returns the controls to their idle look without touching the engines: zero time and
     * progress, the play icon, loop state reread from the shape, and the mute icon from the slider
     * value. The null checks let it run after clearReferences.
     */
    public void reset() {
        this.playing = false;
        if (this.timeLabel != null) {
            this.timeLabel.setText("00:00:00");
            this.timeLabel.repaint();
        }

        if (this.progressBar != null) {
            this.progressBar.setProgress(0.0F);
            this.progressBar.repaint();
        }

        if (this.playMenuItem != null) {
            this.playMenuItem.setIcon(ImageLoader.getIcon(95938));
        }

        if (this.loopMenuItem != null) {
            this.syncWithData();
        }

        if (this.muteMenuItem != null) {
            if (this.volumeSlider != null) {
                this.muteMenuItem.setIcon(ImageLoader.getIcon(this.volumeSlider.getValue() > 0 ? 95941 : 95942));
            } else {
                // Only when there is no slider is the session also told to unmute.
                this.muteMenuItem.setIcon(ImageLoader.getIcon(95941));
                this.setMuted(false);
            }
        }

        this.repaint();
    }

    public void refreshLoopState() {
        if (this.loopMenuItem != null) {
            this.syncWithData();
        }

    }

    /**
     * A click on the slider sets the value from the click's x position, e.g. x 30 on a slider 60
     * wide gives 50, while at 0 the click leaves the value and marks the bar muted. The value then
     * goes to the player through setPosition and is stored and saved in the media data.
     */
    public void mouseClicked(MouseEvent event) {
        if (event.getSource() instanceof JSlider) {
            if (this.volumeSlider.getValue() > 0) {
                int value = Math.round((float)event.getX() / (float)this.volumeSlider.getWidth() * 100.0F);
                this.volumeSlider.setValue(value);
                this.muted = false;
                this.muteMenuItem.setIcon(ImageLoader.getIcon(95941));
            } else if (this.volumeSlider.getValue() == 0) {
                this.muted = true;
                this.muteMenuItem.setIcon(ImageLoader.getIcon(95942));
            }

            if (this.mediaPlayer != null) {
                this.mediaPlayer.setPosition(this.volumeSlider.getValue());
            }

            if (this.mediaData != null) {
                this.mediaData.setVolume(this.volumeSlider.getValue());
                this.mediaData.saveVolume(this.volumeSlider.getValue());
            }

            if (this.view != null) {
                // Hands focus back to the parent component after the volume change.
                this.getParent().requestFocus();
            }
        }

    }

    /**
     * Any press clears seekReleased. On rewind or forward it also starts the repeat timer, whose
     * first repeat comes 200 ms later, on top of the single step from the click's action.
     */
    public void mousePressed(MouseEvent event) {
        this.seekReleased = false;
        if (event.getSource() == this.forwardMenuItem || event.getSource() == this.rewindMenuItem) {
            if (event.getSource() == this.forwardMenuItem) {
                this.seekForward = true;
            } else {
                this.seekForward = false;
            }

            this.seekTimer.start();
        }

        // The press point is in the coordinates of the component that fired it, and the event is
        // consumed after showControls is updated.
        this.showControls = this.contains(event.getPoint());
        this.repaint();
        event.consume();
    }

    /**
     * Any release ends a held seek and stops the repeat timer.
     */
    public void mouseReleased(MouseEvent event) {
        this.seekReleased = true;
        this.seekTimer.stop();
        this.showControls = this.contains(event.getPoint());
        this.repaint();
    }

    public void mouseEntered(MouseEvent event) {
        this.setCursor(Cursor.getDefaultCursor());
    }

    public void mouseExited(MouseEvent event) {
    }

    /**
     * Same mute and volume updates as a slider click, but the value comes from the slider's own
     * drag handling.
     */
    public void mouseDragged(MouseEvent event) {
        if (event.getSource() instanceof JSlider) {
            if (this.volumeSlider.getValue() > 0) {
                this.muted = false;
                this.muteMenuItem.setIcon(ImageLoader.getIcon(95941));
            } else if (this.volumeSlider.getValue() == 0) {
                this.muted = true;
                this.muteMenuItem.setIcon(ImageLoader.getIcon(95942));
            }

            if (this.mediaPlayer != null) {
                this.mediaPlayer.setPosition(this.volumeSlider.getValue());
            }

            if (this.mediaData != null) {
                this.mediaData.setVolume(this.volumeSlider.getValue());
                this.mediaData.saveVolume(this.volumeSlider.getValue());
            }

            if (this.view != null) {
                this.getParent().requestFocus();
            }
        }

    }

    public void mouseMoved(MouseEvent event) {
    }

    /**
     * The gradient and the border go straight to the screen graphics, while the children are drawn
     * into an ARGB image with the same clip and then copied on top. Painting ends by applying
     * showControls, which hides the bar when it is off.
     */
    public void paint(Graphics graphics) {
        int width = this.getWidth();
        int height = this.getHeight();
        BufferedImage image = new BufferedImage(width, height, 2);
        Graphics imageGraphics = image.getGraphics();
        imageGraphics.setClip(graphics.getClip());
        EBeanUtilities.drawHorizontalGradient(graphics, 0, 0, this.getWidth(), this.getHeight(), RUIConstants.COMP_BRIGHTER_BACKGROUND, RUIConstants.COMP_NORMAL_BACKGROUND);
        graphics.setColor(Color.gray);
        graphics.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
        this.paintChildren(imageGraphics);
        graphics.drawImage(image, 0, 0, this);
        this.setVisible(this.showControls);
    }

    /**
     * Drops the bar only when it belongs to the given document, so closing another document leaves
     * it in place.
     */
    public static void releaseInstance(DocumentModel model) {
        if (instance != null && instance.container == model) {
            instance.clearReferences();
            instance = null;
        }

    }

    /**
     * Unlike releaseInstance, this acts whatever the document and also drops the shared time
     * formatter, even when no instance exists.
     */
    public static void destroyInstance() {
        if (instance != null) {
            instance.clearReferences();
            instance = null;
        }

        timeFormat = null;
    }

    /**
     * Stops the refresh timer and detaches and clears the progress bar, then drops references to
     * the controls, engines, document, shape and cached geometry.
     */
    private void clearReferences() {
        if (this.progressTimer != null) {
            this.progressTimer.stop();
            this.progressTimer = null;
        }

        this.shapeObject = null;
        this.view = null;
        this.playMenuItem = null;
        this.stopMenuItem = null;
        this.muteMenuItem = null;
        this.loopMenuItem = null;
        if (this.progressBar != null) {
            this.progressBar.detach();
            EBeanUtilities.clearComponent(this.progressBar);
            this.progressBar = null;
        }

        this.timeLabel = null;
        this.mediaSession = null;
        this.mediaPlayer = null;
        this.container = null;
        this.mediaData = null;
        this.bounds = null;
        this.viewLocation = null;
    }
}
