/*
 * Builds a playback control bar with a play button, a seek bar, a mute button and a volume slider,
 * placed by hand and shared through one static instance. Depending on MediaObject2.nativeMode it
 * drives either a FlashPlayerPanel session, polled by a 500 ms Swing timer that refreshes the seek
 * bar and play icon, or a MediaPlayerPanel video player whose progress is updated by a
 * ProgressThread2. The host frame, render surface, target shape and media item must be set first,
 * since the prepare methods read them to start playback. The active flag, the session or player
 * reference and the button icons together hold the playback state.
 */
package emo.commonkit.mediaplayer;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ImageLoader;

import app.imagecache.DocumentModel;
import app.media.MediaObject2;
import app.transition.RenderSurface;
import app.transition.SlideShowFrame;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.Timer;

public class PlayerPanel extends JPanel implements ActionListener , MouseListener,MouseMotionListener{
    /**
     * Shape whose location point becomes the playback start location in every start path.
     */
    private ISolidObject target;
    private RenderSurface context;
    private EMenuItem playButton;
    private EMenuItem muteButton;
    /**
     * Size of the play icon, measured once in createComponents; layoutComponents sizes both
     * buttons, the volume slider and the seek bar width from it.
     */
    private int iconWidth;
    private int iconHeight;
    SeekBar progressBar;
    /**
     * Fires every 500 ms into actionPerformed; pauseSession stops it, and setSession, play,
     * resumeSession and updateState restart it.
     */
    private Timer timer;
    private FlashPlayerPanel session;
    MediaObject2 mediaItem;
    /**
     * Set once playback has been started on the current session or player; play and togglePlay use
     * it to choose between starting and pausing or resuming.
     */
    boolean active = false;
    /**
     * Shared instance created when the class loads; showVideo hides this instance, which need not
     * be the panel showVideo is called on.
     */
    private static PlayerPanel instance = new PlayerPanel();
    private SlideShowFrame host;
    /**
     * Passed as both the horizontal and the vertical scale when fallback or native playback is
     * started.
     */
    private double rate;
    private JSlider volumeSlider;
    MediaPlayerPanel videoPlayer;
    /**
     * Volume slider value remembered when the mute button mutes, and restored when it unmutes.
     */
    private int savedVolume;
    private boolean muted;
    /**
     * Kept so that only one progress thread runs at a time and so stopProgressUpdates can
     * interrupt it.
     */
    private ProgressThread2 progressThread;

    public PlayerPanel() {
        // No layout manager, so children stay wherever layoutComponents puts them.
        super(null);
        // Components must exist before initComponents adds them and registers listeners.
        createComponents();
        initComponents();
    }


    public static PlayerPanel getInstance() {
        return instance;
    }


    public void init(RenderSurface context, ISolidObject target, DocumentModel documentModel, double rate) {
        // Stores the surface, target and scale read later when playback starts; the document model
        // is not kept.
        this.context = context;
        this.target = target;
        this.rate = rate;
    }
    
    public void setMediaItem(MediaObject2 mediaItem){
        this.mediaItem = mediaItem;
    }
    
    public void setTarget(ISolidObject target){
        this.target = target;
    }


    public void setSession(FlashPlayerPanel session) {
        // A null session clears the seek bar and play icon; either way the panel is marked active
        // and the timer restarted, and timer ticks do nothing while session is null.
        if(session == null) {
            resetDisplay();
        }
        this.session = session;
        active = true;
        timer.restart();
    }


    public void setVideoPlayer(MediaPlayerPanel videoPlayer) {
        // Same as setSession for the native player, except the timer is not restarted; native
        // progress comes from startProgressUpdates.
        if(videoPlayer == null) {
            resetDisplay();
        }
        this.videoPlayer = videoPlayer;
        active = true;
    }
    
    
    public MediaPlayerPanel getVideoPlayer(){
        return videoPlayer;
    }


    public JSlider getVolumeSlider() {
        return volumeSlider;
    }


    private void initComponents() {
        add(playButton);
        add(progressBar);
        add(muteButton);
        add(volumeSlider);
       
        // Button presses arrive in actionPerformed; the seek bar and the volume slider feed the
        // mouse handlers below.
        playButton.addActionListener(this);
        progressBar.addMouseListener(this);
        muteButton.addActionListener(this);
        
        // The volume slider needs both listeners, because clicks and drags each update the mute
        // state and push the new level out.
        volumeSlider.addMouseListener(this);
        volumeSlider.addMouseMotionListener(this);
    }


    public SeekBar getProgressBar() {
        return progressBar;
    }


    private void createComponents() {
        // The play icon's size sets the control metrics; the mute button is laid out at that same
        // size.
        ImageIcon icon = emo.system.ImageLoader.getIcon(95938);
        this.iconWidth = icon.getIconWidth();
        this.iconHeight = icon.getIconHeight();
        
         playButton= EMenuItem.create(null,
                 icon,
                 null,
                 0,
                 32768,
                 16384);
        
        progressBar = new SeekBar();
        icon=ImageLoader.getIcon(95941);
        muteButton = EMenuItem.create(null,
                icon,
                null,
                0,
                32768,
                16384);
        // Created stopped; this panel is its listener, so each tick reaches the timer branch of
        // actionPerformed.
        timer = new Timer(500, this);
        
        // Range 0 to 100, starting from the shared default volume that mouseClicked updates.
        this.volumeSlider = new JSlider(0,100,FrameListener.defaultVolume);
        SeekBarUI ui = new SeekBarUI(this);
        this.volumeSlider.setUI(ui);
    }


    public void layoutComponents(int width) {
        int leftGap = UIConstants.DPIAdjust(5);
        int iconTopGap = this.iconWidth / 3 + 2;
        int rightGap = UIConstants.DPIAdjust(50);
        // The seek bar takes what remains after four icon widths and the right gap; e.g. width
        // 400, iconWidth 24 and DPIAdjust returning its argument give 400 - 96 - 50 = 254, with
        // iconTopGap 24 / 3 + 2 = 10.
        int progressBarWidth = width - 4 * iconWidth - rightGap;

        EBeanUtilities.added(playButton, this, leftGap, iconTopGap, iconWidth,
                iconHeight);
        // Each control moves the x cursor on by its width plus a gap of 5: in the 400 example play
        // sits at 5, the seek bar at 34, mute at 293 and the 72-wide volume slider at 322, ending
        // at 394.
        leftGap += (iconWidth + UIConstants.DPIAdjust(5));

        
        // The seek bar sits 4 pixels above the icons' top and has its own fixed height.
        EBeanUtilities.added(progressBar, this, leftGap, iconTopGap - 4, progressBarWidth, UIConstants.DPIAdjust(25));

        leftGap += (progressBarWidth + UIConstants.DPIAdjust(5));

        EBeanUtilities.added(muteButton, this, leftGap, iconTopGap, iconWidth,
                iconHeight);
        leftGap += (iconWidth + UIConstants.DPIAdjust(5));

        EBeanUtilities.added(volumeSlider, this, leftGap, iconTopGap, 3 * iconWidth,
                iconHeight);
        
        // The media item's stored level from getDuration2 seeds the slider, and a level of 0 or
        // less shows as muted.
        if(mediaItem != null){
            this.volumeSlider.setValue(mediaItem.getDuration2());
            this.setMuted(mediaItem.getDuration2() <= 0);
        }

    }


    /**
     * Clears progress and restores the play icon but leaves the mute state and active flag alone;
     * reset below also restores the mute icon and unmutes.
     */
    public void resetDisplay() {
        if(progressBar != null) {
            progressBar.setProgress(0.0f);
            progressBar.repaint();
        }
        playButton.setIcon( emo.system.ImageLoader.getIcon(95938));
        repaint();
    }


    public void reset() {
        progressBar.setProgress(0.0f);
        progressBar.repaint();
        playButton.setIcon( emo.system.ImageLoader.getIcon(95938));
        muteButton.setIcon(  emo.system.ImageLoader.getIcon(95941));

        setMuted(false);
        repaint();
    }


    // /////////////////////////////////////////////////////////////////////
    // //// ActionListener Interface
    // /////////////////////////////////////////////////////////////////////

    public void actionPerformed(ActionEvent e) {

        Object source = e.getSource();
        // In native mode the play button toggles the video player and starts progress updates;
        // otherwise play handles start, pause, resume and restart of the session.
        if(source == playButton) {
            if(MediaObject2.nativeMode) {
                togglePlay(target);
                // togglePlay may have just set mediaItem through prepareVideo, so this check comes
                // after it.
                if(mediaItem != null) {
                    startProgressUpdates();
                }
            } else {
                play(target);
            }

        } else
        if(source == timer) {
            // Each tick mirrors the session: while it plays the panel repaints, advances the seek
            // bar and shows the playing icon, otherwise it shows the icon that resetDisplay sets.
            if(session != null) {
                if(session.isPlaying()){
                    this.repaint();
                   updateProgress();
                    this.playButton.setIcon( emo.system.ImageLoader.getIcon(95939));
                }else{
                    this.playButton.setIcon( emo.system.ImageLoader.getIcon(95938));
                }
            }
        } else
        if(source == muteButton){
            // Unmuting writes the level saved at mute time back to the slider, the player and the
            // media item.
            if(isMuted()){
               volumeSlider.setValue(savedVolume); 
               if(videoPlayer != null)videoPlayer.setPosition(savedVolume);
               if(mediaItem != null)mediaItem.setDuration2(savedVolume);
                            setMuted(false);
                            this.muteButton.setIcon( emo.system.ImageLoader.getIcon(95941) );
            }
            else {
               // Save before zeroing: a level of 70 is saved, the slider drops to its minimum of
               // 0, and a later unmute sets 70 again.
               savedVolume = volumeSlider.getValue();
               volumeSlider.setValue(volumeSlider.getMinimum());
               if(videoPlayer != null)videoPlayer.setPosition(volumeSlider.getMinimum());
               if(mediaItem != null)mediaItem.setDuration2(volumeSlider.getMinimum());
                            setMuted(true);
                            this.muteButton.setIcon( emo.system.ImageLoader.getIcon(95942));
            }
        }

    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        // The session gets the mute state directly; the icon changes here only on the native path
        // with a player present, and other callers set it themselves.
        if(session != null){
        session.setMuted(muted);
        }
        if(videoPlayer != null && MediaObject2.nativeMode){
            this.muteButton.setIcon(muted ? emo.system.ImageLoader.getIcon(95942) : emo.system.ImageLoader.getIcon(95941));
        }
        this.muted = muted;
    }


    /**
     * Chooses the next step from the session state: prepare one if missing, pause if playing,
     * rebuild if finished, start through the host if not yet active, otherwise resume.
     */
    public void play(ISolidObject target) {
        if(session == null) {
            // If no session exists and none can be prepared nothing plays; prepareSession has then
            // already hidden the panel.
            if(!prepareSession(target)) {
                return;
            }
        }
        if(session.isPlaying()) {
            pauseSession();
        } else
        if(session.isFinished()) {
            // A finished session is dropped and play runs again, which prepares a fresh session
            // and then takes the not-active branch to start it.
            session = null;
            active = false;
            play(target);
        } else if(!active) {

            // Starting needs the host frame for layout and scale; without it this call does
            // nothing and active stays false.
            if(host != null) {
                // Get start location
                java.awt.geom.Point2D location = new java.awt.geom.Point2D.Float();
                location.setLocation(target.getLocationPoint().getX(), target.getLocationPoint().getY());
                // Unlike prepareSession, this uses the host controller's own scales rather than
                // rate.
                mediaItem.startPlayback(true, host, host.getController().getLayout(), host.getController().getScaleX(), host.getController().getScaleY(), location, target, false,
                        host.getController().getLayout());
                // Flag as in use
                active = true;
                playButton.setIcon( emo.system.ImageLoader.getIcon(95939));
                // Start updating
                timer.restart();
            }

        } else {
            resumeSession();
        }
    }
    
    /**
     * Native counterpart of play: creates the player on first use, then rewinds an active player
     * that has ended, pauses an active one otherwise, and starts an inactive one.
     */
    public void togglePlay(ISolidObject target){
        if(videoPlayer == null){
            if(!prepareVideo(target)) {
                return;
            }
        }
        
        // active stays true after pauseVideo; only stop and release clear it, while setSession and
        // setVideoPlayer set it.
        if(active){

            // If ended then restart
           if(videoPlayer.isEnded()){
              showVideo();
           }else{
             pauseVideo();
           }
           
        }else{
            active = true;
            
            if(videoPlayer != null){
                videoPlayer.play();
            }
            playButton.setIcon( emo.system.ImageLoader.getIcon(95939));
        }
            
    }


    /**
     * Ends the fallback path: resets the media item but keeps it, stops and disposes the session,
     * and drops it so the next play prepares a new one.
     */
    public void stop() {
        active = false;
        
        if(mediaItem != null){
            mediaItem.reset();
        }
        
        if(session != null) {
            session.stopPlayback();
            session.dispose();
            session = null;
        }
        
        resetDisplay();
    }
    
    /**
     * Drops the media item and video player references after resetting the item, so the next
     * togglePlay must prepare again.
     */
    public void release(){
        active = false;
        
        if(mediaItem != null){
            mediaItem.reset();
            mediaItem = null;
        }
        
        if(videoPlayer != null ){
            videoPlayer = null;
        }
        
        resetDisplay();
    }


    /**
     * Builds a fallback session for the stored media item at the stored target's location; host
     * must be set, since its controller supplies the layout.
     */
    public boolean prepareSession(ISolidObject target) {
        if(mediaItem != null) {
            // Create a session
            java.awt.geom.Point2D location = new java.awt.geom.Point2D.Float();
            location.setLocation(this.target.getLocationPoint().getX(), this.target.getLocationPoint().getY());
            
            // rate is used for both scales, and a null result means the fallback playback could
            // not start.
            session = mediaItem.startFallbackPlayback(true, host, host.getController().getLayout(), rate, rate, location, this.target, true, host.getController().getLayout());
            if(session == null) {
                return false;
            }

            // Refresh
            session.setAutoRefresh(true);
            session.setBounds(session.getBounds());
        }

        if(session != null) {
            // Mouse releases on the seek bar are reported to the session.
            progressBar.setReleaseListener(session);
        } else {
            // On failure the whole control bar is hidden.
            setVisible(false);
        }
        
        if(session != null) {
           return true;
        } else {
           return false;
        }

        
    }
    
    
    /**
     * Reads the media item from the target passed in but takes the start location from the stored
     * target field; the render surface serves as both layout arguments, and the seek bar is then
     * bound to the new player.
     */
    public boolean prepareVideo(ISolidObject target){
        mediaItem = (MediaObject2)target.getDataByPointer();
        if(mediaItem != null){
            java.awt.geom.Point2D location = new java.awt.geom.Point2D.Float();
            location.setLocation(this.target.getLocationPoint().getX(), this.target.getLocationPoint().getY());
            videoPlayer = mediaItem.startNativePlayback(true, host, context, rate, rate, location, this.target, true, context);
        }
        
        if(videoPlayer != null) {
            progressBar.setPlayer(videoPlayer);
        } else {
            setVisible(false);
        }
        if(videoPlayer != null) {
           return true;
        } else {
           return false;
        }
        
    }


    /**
     * A paused session resumes in place with the timer restarted; a session that is not paused is
     * started again through the host, as in play.
     */
    public void resumeSession() {

        if(session.isPaused()) {
            session.resume();
            timer.restart();
            playButton.setIcon( emo.system.ImageLoader.getIcon(95939));
        } else if(host != null) {
            // Get start location
            java.awt.geom.Point2D location = new java.awt.geom.Point2D.Float();
            location.setLocation(target.getLocationPoint().getX(), target.getLocationPoint().getY());
            mediaItem.startPlayback(true, host, host.getController().getLayout(), host.getController().getScaleX(), host.getController().getScaleY(), location, target, false,
                    host.getController().getLayout());
            // Flag as in use
            active = true;
            playButton.setIcon( emo.system.ImageLoader.getIcon(95939));
            // Start updating
            timer.restart();
        }
    }


    /**
     * Plays the native player without touching active, unlike the start branch of togglePlay.
     */
    public void resumeVideo() {
        if(videoPlayer != null){
            videoPlayer.play();
            playButton.setIcon( emo.system.ImageLoader.getIcon(95939));
        }
    }


    /**
     * The timer stops with the session, so no progress polling happens while paused.
     */
    public void pauseSession() {
        session.pause();
        timer.stop();
        playButton.setIcon( emo.system.ImageLoader.getIcon(95938));
    }


    /**
     * The native player's stop acts as pause here; rewinding happens only in showVideo.
     */
    public void pauseVideo() {
        if(videoPlayer != null){
            videoPlayer.stop();
            playButton.setIcon( emo.system.ImageLoader.getIcon(95938));
        }
    }
    
    
    /**
     * Restarts an ended native video: the first time, with a loopable host and known canvas
     * bounds, it resizes the player to the canvas; it always rewinds and shows the playing icon.
     */
    public void showVideo(){
        if(videoPlayer != null){
            
            
            if(videoPlayer != null && videoPlayer.getHost() != null){
                if(!videoPlayer.isResizePending() && videoPlayer.getHost().isLoopable() && videoPlayer.getCanvasBounds() != null)
                {
                    // The shared control bar is hidden before the player is enlarged and raised.
                    PlayerPanel panel = PlayerPanel.getInstance();
                    if(panel.isVisible())
                        panel.setVisible(false);
                    
                    final Rectangle rect = videoPlayer.getCanvasBounds();
                    videoPlayer.setBounds(rect);
                    // Width and height in whole pixels joined by a colon, e.g. a 640.0 by 360.0
                    // canvas gives 640:360.
                    String displaysize = new String(Integer.toString((int)rect.getWidth()) + ":" + Integer.toString((int)rect.getHeight()));
                    videoPlayer.setDisplaySize(displaysize);
                    // Marking the resize as pending makes later calls skip this block.
                    videoPlayer.setResizePending(true);
    
                    // Z-order 0 puts the player in front of its siblings.
                    videoPlayer.getParent().setComponentZOrder(videoPlayer, 0);
    
                    videoPlayer.validate();
                    videoPlayer.repaint();
    
                }   
            }
            videoPlayer.rewind();
            playButton.setIcon( emo.system.ImageLoader.getIcon(95939));
        }
    }


    // Update progress
    public void updateProgress() {
        // Writes the played fraction, e.g. time 30 of length 120 gives 0.25; a length or time of
        // -1, or a seek in progress, leaves the bar unchanged.
        if(session != null) {
            float length = session.getLength();
            float time = session.getTime();
            if((length != -1) && (time != -1) && !session.isSeeking()) {
                progressBar.setProgress(time / length);
                progressBar.repaint();
            }
        }
    }
    
    
    public void startProgressUpdates(){
        if(videoPlayer != null && videoPlayer.getMediaService() != null){
            // The media service rate seeds the seek bar: exactly 1.0 or -1 resets it to 0, and any
            // other value is written as the progress.
            float rate = videoPlayer.getMediaService().getRate();

            if(progressBar != null){
                if(rate == 1.0f || rate == -1){
                    progressBar.setProgress(0);
                }else{
                    progressBar.setProgress(rate);
                }
                progressBar.repaint();
            }
        }
        
        // Only one progress thread is started; stopProgressUpdates must clear it before another
        // can start.
        if(progressThread == null){
            progressThread = new ProgressThread2(this);
            progressThread.start();
        }
    }

    
    public void stopProgressUpdates(){
        if(progressThread != null){
            // The reference is cleared after interrupting, so the next start creates a new thread.
            progressThread.interrupt();
            progressThread = null;
        }
    }

    /**
     * Update Play Button state
     * @param isStopped
     */
    
    public void updateState(boolean isStopped){
        if(isStopped){
            playButton.setIcon( emo.system.ImageLoader.getIcon(95938));
        }else{
            playButton.setIcon( emo.system.ImageLoader.getIcon(95939));
            // Only the fallback path restarts the timer, since the native path gets progress from
            // its thread; the updateProgress call below acts only when a session exists.
            if(!MediaObject2.nativeMode)timer.restart();
        }
        this.updateProgress();
    }
    
    
    /**
     * actionPerformed recognises ticks only when their source is the timer held in this field.
     */
    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    public Timer getTimer() {
        return timer;
    }

    public void setHost(SlideShowFrame panel) {
        this.host = panel;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Only volume slider clicks are handled: above zero the click's x sets the level, e.g. x
        // 36 on a 72-wide slider gives round(0.5 * 100) = 50; at zero the click only marks the
        // panel muted.
        if(e.getSource()instanceof JSlider){
            if(this.volumeSlider.getValue() > 0){
                int value = Math.round(e.getX() / (float) this.volumeSlider.getWidth() * 100);
                volumeSlider.setValue(value);
                muted=false;
                this.muteButton.setIcon(  emo.system.ImageLoader.getIcon(95941) );
            }else if(this.volumeSlider.getValue() == 0){
               muted=true;
               this.muteButton.setIcon( emo.system.ImageLoader.getIcon(95942) );
            }
            // The new level becomes the shared default, then goes to the player and media item,
            // and focus returns to the host frame.
            FrameListener.defaultVolume = volumeSlider.getValue(); 
            if(videoPlayer != null)videoPlayer.setPosition(volumeSlider.getValue());
            if(mediaItem != null)mediaItem.setDuration2(volumeSlider.getValue());
            if(host != null){
                host.requestFocus();
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {

    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // Entering the seek bar or the volume slider shows the whole panel with the normal cursor.
        this.setCursor(Cursor.getDefaultCursor());
        this.setVisible(true);
    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // Dragging updates the mute state and pushes the level as a click does, but leaves the
        // shared default volume unchanged.
        if(e.getSource()instanceof JSlider){
            if(volumeSlider.getValue()>0){
               muted=false;
               this.muteButton.setIcon( emo.system.ImageLoader.getIcon(95941) );
            }else if(volumeSlider.getValue() == 0){
               muted=true;
               this.muteButton.setIcon( emo.system.ImageLoader.getIcon(95942) );
            }
            if(videoPlayer != null)videoPlayer.setPosition(volumeSlider.getValue());
            if(mediaItem != null)mediaItem.setDuration2(volumeSlider.getValue());
            if(host != null){
                host.requestFocus();
            }
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }
    
    /**
     * Paints the gradient and border straight onto g, then paints the children into an ARGB
     * off-screen image clipped like g, and draws that image on top.
     */
    public void paint(Graphics g){
        super.paint(g);
        int width = getWidth();
        int height = getHeight();

       BufferedImage iamge = new BufferedImage(width, height,
               BufferedImage.TYPE_INT_ARGB);
        Graphics g2 = iamge.getGraphics();
        g2.setClip(g.getClip());
        EBeanUtilities.drawHorizontalGradient(g,
                0, 0, getWidth(), getHeight(),
                emo.ebeans.RUIConstants.COMP_DARKER_BACKGROUND, emo.ebeans.RUIConstants.COMP_DARKER_BACKGROUND);
        g.setColor(Color.lightGray);
        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        paintChildren(g2);
        g.drawImage(iamge, 0, 0, this);
    }
}
