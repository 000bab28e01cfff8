/*
 * Runs a full-screen slide show window around a PageRenderer held in controller, which does the
 * actual stepping, drawing and undo. The constructor reads pen colours and style from the document
 * and switches off a set of actions. initView then builds the control bar, elapsed-time label,
 * media player and, optionally, eight button labels. A start method locks the renderer, goes full
 * screen and, for rehearsal or narration, creates a PresentationTimer. Pen, highlighter and
 * blank-screen state lives in static ShapeContextMenu fields (gridVisible, fillMode, the colours)
 * that other classes also read. endShow turns timings and narration into undoable edits, and
 * dispose (also reached from handleError) turns the actions back on and drops references.
 */
package app.transition;

import game.commonkit.SheetUtils;
import emo.commonkit.mediaplayer.PlayerPanel;
import emo.doors.DoorData;
import emo.ebeans.ColorIcon;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPopupMenu;
import emo.ebeans.UIConstants;
import emo.ebeans.mt.GestureEvent;
import emo.ebeans.mt.IProcessGesture;
import emo.enative.EMenus;
import emo.enative.ENativeMethods;
import emo.pg.taskpane.CellVisitState;
import emo.pg.taskpane.ActionTarget2;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.ErrorLog;
import emo.system.ImageLoader;
import emo.system.MessageBox;
import emo.system.ShapeContextMenu;
import emo.system.ShellMethods;

import app.common.screen.watch.SlideDao;
import app.script.slide.ChangeListener2;
import app.format2.ItemList;
import app.chart.style.Item;
import app.view.layout.event.AnimationPaneListener;
import app.view.layout.event.SlideEvent;
import app.docprops.ExportOptionsPanel;
import app.media.audio.record.AudioRecorder;
import app.presentation.dialog.InfoDialog;
import app.presentation.dialog.OptionsDialog;
import app.capture.export.SlideListDialog;
import app.slideshow.toolbar.PresentationTimer;
import app.imagecache.DocumentModel;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.magnifier.ScreenshotFrame;
import app.player.ui.ElapsedTimeLabel;
import app.player.ui.SlideshowPanel;
import app.sheet.edit5.EditorHelper;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditorPanel;
import app.clipboard.SelectionEvent;
import app.shape.draw.ShapeUtil;
import sheet.edit.CompoundEdit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public final class SlideShowFrame extends JFrame implements ActionListener,WindowListener, IProcessGesture, AnimationPaneListener {

	/**
	 * Document being shown; the constructor registers this frame with it, and dispose unregisters
	 * the frame and sets the field to null.
	 */
	private DocumentModel app;
	/**
	 * One-shot 3-second timer with this frame as its listener, so each firing runs
	 * actionPerformed, which hides the pointer when no pen button is selected.
	 */
	private Timer cursorTimer;
	/**
	 * Fill colour read from the document at construction; it seeds the automatic and default ink
	 * colours in ShapeContextMenu.
	 */
	private Color penColor;
	/**
	 * Direction read from the document; isNormalMode treats 0 as normal, and updateCursor shows
	 * the control bar only when it is 0.
	 */
	private int mode;
	private ElapsedTimeLabel toolbar;
	PlayerPanel mediaPlayer;
	/**
	 * penStyle picks the laser cursor image in createToolCursor; shell is created only when
	 * UIConstants.OS is 0, so it stays null on other systems.
	 */
	private int penStyle;private AppContext2 shell;
	private boolean gesturePressed;
	private boolean gestureBlocked;
	/**
	 * Renderer that performs every navigation, drawing and refresh call in this class; initView
	 * sets it, so it must run before those methods.
	 */
	PageRenderer controller;
	/**
	 * startIndex is the slide the first paint after enterFullScreen jumps to; playback is non-null
	 * only during rehearsal, recording or the pre-show countdown.
	 */
	private int startIndex;protected PresentationTimer playback;
	/**
	 * Set by both start methods; while true, resetCursor leaves the pointer visible, and paint
	 * stops drawing once the show has finished.
	 */
	public boolean playing;

	/**
	 * Obtained only by startRecordingPlayback; endShow sets it back to null after the last toggle.
	 */
	protected AudioRecorder recorder;
	/**
	 * pendingEdit collects one narration edit per slide and possibly the timing plan, so endShow
	 * can fire them as a single undoable edit.
	 */
	private String slideName;private CompoundEdit pendingEdit;
	/**
	 * When suppressRestore is true, dispose does not restore the editor window. idleCount counts
	 * the idle calls made to updateCursor; resetCursor sets it back to 0.
	 */
	private boolean suppressRestore;private SlideListDialog slideDialog;protected final int idleThreshold = 10; private int idleCount;
	/**
	 * Set by enterFullScreen and cleared by the first paint, which draws the loading text and
	 * jumps to startIndex.
	 */
	private boolean pendingStart;
	/**
	 * Created only when showButtons is true at initView; the code tests buttonLabel1 alone before
	 * touching all eight.
	 */
	protected JLabel buttonLabel1;protected JLabel buttonLabel2;protected JLabel buttonLabel3;protected JLabel buttonLabel4;protected JLabel buttonLabel5;protected JLabel buttonLabel6;protected JLabel buttonLabel7;protected JLabel buttonLabel8;
	/**
	 * The bounds are measured in layoutTexts and used by paintOverlay; endTextBounds is moved
	 * again each time the end text is painted.
	 */
	public boolean showButtons;protected String loadingText = "载入中……";protected Rectangle loadingTextBounds;protected String endText = "放映结束，单击鼠标退出。";protected Rectangle endTextBounds;
	protected Cursor savedCursor;
	public Cursor blankCursor;
	public JLabel controlBar;public JLabel controlButton1;public JLabel controlButton2;public ActionTarget2 controlButton3;public ActionTarget2 controlButton4;protected ImageIcon cornerIcon;
	private int gestureStartX;
	private int gestureStartY;
	private EPopupMenu popupMenu;
	private int frameState;
	private ScreenshotFrame inputHandler;

		/**
		 * Expects a non-null model, because pruneMissingItems and the action-manager calls
		 * dereference it straight away.
		 */
		public SlideShowFrame(DocumentModel aApp) {
			this.app = aApp;
			app.registerShowFrame(this);
			ShellMethods.enableInputMethods(this, false);
			setIconImage(ImageLoader.getImageFor(8548, false));
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice[] gde = ge.getScreenDevices();
			// Decorations are removed unless the system is OS 1 with more than one screen; on OS 1
			// enterFullScreen makes the window full screen.
			if (gde.length == 1 || UIConstants.OS != 1) {
				setUndecorated(true);
			}
			DoorData dd = app.getDoor();
			String pre = "星河演示 幻灯片放映";
			if (dd != null){
				// When childIndex is greater than -1, the door name is left out and only the
				// binder title goes inside the brackets.
				String win7Suffix = app.getSystemContext().childIndex > -1 ? "" : " - " + dd.getName();
				pre += " - [" + dd.getBinder().getTitle() + win7Suffix + "]";
			}
			setTitle(pre);
			// The same colour becomes both the automatic and the default ink colour; the
			// highlighter always starts yellow.
			penColor = app.getFillColor();
			ShapeContextMenu.setAutoColor(penColor);
			ShapeContextMenu.defaultColor = penColor;
			ShapeContextMenu.highlightColor = Color.yellow;
			ShapeContextMenu.alertColor = app.getAlertColor();
			// dispose turns actions 260, 258, 744 and 259 back on; 557 and -98 are switched off
			// again whenever drawing mode is entered or left.
			penStyle = app.getPenStyle();app.getSystemContext().getActionManager().setEnabled3(557, false);
			app.getSystemContext().getActionManager().setEnabled3(-98, false);
			app.getSystemContext().getActionManager().setSelectedFlag(-98, false);
			app.getSystemContext().getActionManager().setState(-45, 0);
			app.getSystemContext().getActionManager().setState(-46, 0);
			app.getSystemContext().getActionManager().setState(-100, 0);
			app.getSystemContext().getActionManager().setState(-10, 0);
			app.getSystemContext().getActionManager().setEnabled3(260, false);
			app.getSystemContext().getActionManager().setEnabled3(258, false);
			app.getSystemContext().getActionManager().setEnabled3(744, false);
			app.getSystemContext().getActionManager().setEnabled3(259, false);
			if(UIConstants.OS==0){
				shell=new AppContext2();
				shell.showFrame=this;
			}
			// The show always starts outside blank-screen drawing mode, so the first paint calls
			// super.paint.
			ShapeContextMenu.gridVisible = false;
			// Not repeating: the pointer hides once after 3 s of quiet, and restoreCursor or
			// updateCursor must restart the timer to hide it again.
			cursorTimer = new Timer(3000, this);
			cursorTimer.setRepeats(false);
			cursorTimer.restart();
			mode=app.getDirection();
			// Removes item references to objects the document no longer has before any slide
			// plays.
			pruneMissingItems();
		}

		public DocumentModel getApp() {
			return app;
		}

		/**
		 * Must run before the start methods, because advance, paint and the cursor methods
		 * dereference controller, toolbar and controlBar.
		 */
		public void initView(PageRenderer aController, Rectangle aBounds) {
			addWindowListener(this);
			MediaTracker mt = new MediaTracker(this);
			try {
				Point hotSpot = new Point(UIConstants.DPIAdjust(12), UIConstants.DPIAdjust(12));
				Image cursorImage = ImageLoader.getImageFor(2501, false);
				mt.addImage(cursorImage, 0);
				// Blocks until the cursor image has loaded, so the blank cursor built next has a
				// real image.
				mt.waitForAll();
				blankCursor = ImageLoader.getCursor(2501, hotSpot, "Blank", 0);
				controlBar = new JLabel();
				int controlDist = UIConstants.DPIAdjust(10);
				ImageIcon ic = ImageLoader.getIcon(8880);
				controlButton1 = new JLabel(ic);
				controlButton1.setSize(ic.getIconWidth(), ic.getIconHeight());
				controlButton1.setOpaque(false);
				controlBar.add(controlButton1);
				ic = ImageLoader.getIcon(8883);
				controlButton2 = new JLabel(ic);
				controlButton2.setSize(ic.getIconWidth(), ic.getIconHeight());
				// Button i is placed at i * (controlDist + iconWidth); with 32-pixel icons and a
				// gap of 10 the x values are 0, 42, 84 and 126, and the bar is (32 + 10) * 4 = 168
				// wide.
				controlButton2.setLocation(controlDist + ic.getIconWidth(), 0);
				controlButton2.setOpaque(false);
				controlBar.add(controlButton2);
				ic = ImageLoader.getIcon(8886);
				controlButton3 = new ActionTarget2(ic);
				controlButton3.setSize(ic.getIconWidth(), ic.getIconHeight());
				controlButton3.setLocation(controlDist * 2 + ic.getIconWidth() * 2, 0);
				controlButton3.setOpaque(false);
				controlBar.add(controlButton3);
				ic = ImageLoader.getIcon(8889);
				controlButton4 = new ActionTarget2(ic);
				controlButton4.setSize(ic.getIconWidth(), ic.getIconHeight());
				controlButton4.setLocation(controlDist * 3 + ic.getIconWidth() * 3, 0);
				controlButton4.setOpaque(false);
				controlBar.add(controlButton4);
				controlBar.setSize((ic.getIconWidth() + controlDist) * 4, ic.getIconHeight());
				controlBar.setOpaque(false);
				cornerIcon = ImageLoader.getIcon(2504);
				getContentPane().add(controlBar);
				controlBar.setVisible(false);
				toolbar = new ElapsedTimeLabel(true);
				getContentPane().add(toolbar);
				toolbar.setShowFrame(this);
				// The player is a shared instance; setHost points it at this frame before it is
				// added, reset and hidden.
				mediaPlayer = PlayerPanel.getInstance();
				mediaPlayer.setHost(this);
				this.getContentPane().add(mediaPlayer);
				mediaPlayer.reset();
				mediaPlayer.setVisible(false);
				// setShowButtons must be called before initView, otherwise the eight labels are
				// never created and every later buttonLabel1 check skips them.
				if (showButtons) {
					ImageIcon iconImg = ImageLoader.getIcon(2121);
					this.buttonLabel1 = new JLabel(iconImg);
					this.buttonLabel1.setSize(iconImg.getIconWidth(), iconImg.getIconHeight());
					this.buttonLabel1.setOpaque(true);
					getContentPane().add(this.buttonLabel1);
					iconImg = ImageLoader.getIcon(2122);
					this.buttonLabel2 = new JLabel(iconImg);
					this.buttonLabel2.setSize(iconImg.getIconWidth(), iconImg.getIconHeight());
					this.buttonLabel2.setOpaque(true);
					getContentPane().add(this.buttonLabel2);
					iconImg = ImageLoader.getIcon(2123);
					this.buttonLabel3 = new JLabel(iconImg);
					this.buttonLabel3.setSize(iconImg.getIconWidth(), iconImg.getIconHeight());
					this.buttonLabel3.setOpaque(true);
					getContentPane().add(this.buttonLabel3);
					iconImg = ImageLoader.getIcon(2124);
					this.buttonLabel4 = new JLabel(iconImg);
					this.buttonLabel4.setSize(iconImg.getIconWidth(), iconImg.getIconHeight());
					this.buttonLabel4.setOpaque(true);
					getContentPane().add(this.buttonLabel4);
					iconImg = ImageLoader.getIcon(2125);
					this.buttonLabel5 = new JLabel(iconImg);
					this.buttonLabel5.setSize(iconImg.getIconWidth(), iconImg.getIconHeight());
					this.buttonLabel5.setOpaque(true);

					getContentPane().add(this.buttonLabel5);
					iconImg = ImageLoader.getIcon(2126);
					this.buttonLabel6 = new JLabel(iconImg);
					this.buttonLabel6.setSize(iconImg.getIconWidth(), iconImg.getIconHeight());
					this.buttonLabel6.setOpaque(true);
					getContentPane().add(this.buttonLabel6);
					iconImg = ImageLoader.getIcon(2127);
					this.buttonLabel7 = new JLabel(iconImg);
					this.buttonLabel7.setSize(iconImg.getIconWidth(), iconImg.getIconHeight());
					this.buttonLabel7.setOpaque(true);
					getContentPane().add(this.buttonLabel7);
					iconImg = ImageLoader.getIcon(2128);
					this.buttonLabel8 = new JLabel(iconImg);
					this.buttonLabel8.setSize(iconImg.getIconWidth(), iconImg.getIconHeight());

					this.buttonLabel8.setOpaque(true);
					getContentPane().add(this.buttonLabel8);
					// setButtonsVisible also sets fillMode to 3, frame state to 0 and the default
					// ink colour to red, so the pen mode is set here even though the labels stay
					// hidden.
					setButtonsVisible(false);
				}
			} catch (Exception localException) {
			}
			this.controller = aController;
			// With null bounds the frame keeps its size and the renderer's view size is not set.
			if (aBounds != null) {
				setBounds(aBounds);
				aController.setViewSize(aBounds.width, aBounds.height);
			}
			// Runs after setBounds so that the centring uses the final frame size.
			layoutTexts();
		}

		public void layoutTexts() {
			Font f = null;
			// Style 1 is Font.BOLD at 16 points, taken from the first entry of the font scheme.
			f = SheetUtils.createFont(UIConstants.FONT_SCHEME[0], 1, 16.0F);
			setFont(f);
			FontRenderContext frc = new FontRenderContext(null, true, true);
			loadingTextBounds = f.getStringBounds(loadingText, frc).getBounds();
			endTextBounds = f.getStringBounds(endText, frc).getBounds();
			// Centres the loading text; with a frame 1920 wide and text 200 wide, x is (1920 -
			// 200) / 2 = 860.
			loadingTextBounds.setLocation((int) ((getWidth() - loadingTextBounds.getWidth()) / 2.0D), (int) ((getHeight() - loadingTextBounds.getHeight()) / 2.0D));
			// The end text is centred across the width, 50 DPI-adjusted pixels from the top;
			// paintOverlay later moves it to the layout's corner.
			endTextBounds.setLocation((int) ((getWidth() - endTextBounds.getWidth()) / 2.0D), UIConstants.DPIAdjust(50));
		}

		public void enterFullScreen() {
			// Set before setVisible so that the paint caused by showing the window sees it and
			// performs the first jump.
			pendingStart = true;
			if (UIConstants.OS == 1) {
				GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
				// The index from getMultiScreenMode must lie within the device array, or the
				// lookup throws.
				GraphicsDevice[] gde = ge.getScreenDevices();int scr = ShapeUtil.getMultiScreenMode();
				gde[scr].setFullScreenWindow(this);
			}
			app.getSystemContext().getActionManager().setEnabledState(13, 2);
			setVisible(true);
			// Starts the native screen hook; dispose ends it.
			ENativeMethods.startScreeenHook(this);
			SlideDao.notifyShowStart(app.getSystemContext());
		}

		public void setStartIndex(int aIndex) {
			this.startIndex = aIndex;
		}

		public PresentationTimer getPlayback() {
			return this.playback;
		}

		/**
		 * Mode 1 is rehearsal. The renderer is detached and locked and the window goes full screen
		 * before the timer panel appears; any failure disposes the frame through handleError.
		 */
		public void startPlayback() {
			try {
				controller.setAttached(false);
				playing = true;

				controller.setLocked(true);
				enterFullScreen();
				playback = new PresentationTimer(this,app);
				playback.setMode(1);
				playback.showPanel();
				playback.start();
			} catch (Exception l) {
				handleError(l);
			}
		}

		/**
		 * Same order as startPlayback but in mode 2, and it first takes the shared recorder so
		 * that selectPage and endShow can attach narration.
		 */
		public void startRecordingPlayback() {
			try {
				controller.setAttached(false);
				playing = true;

				recorder = AudioRecorder.getInstance();
				controller.setLocked(true);
				enterFullScreen();
				playback = new PresentationTimer(this,app);
				playback.setMode(2);
				playback.showPanel();
				playback.start();
			} catch (Exception e) {
				handleError(e);
			}
		}

		public void finishRecording() {
			// Stops, flushes and closes in that order, so buffered audio is written before the
			// recorder closes.
			if (recorder != null) {
				recorder.stop();
				recorder.flush();

				recorder.close();
			}
		}

		public void setSlideName(String aName) {
			WindowList cache = SlideEditorPanel.getWindowList();
			// The name is stored and the window registered only when a window list exists;
			// otherwise getSlideName keeps its old value.
			if (cache != null) {
				this.slideName = aName;
				cache.addEntry(this, this.slideName);
			}
		}

		public String getSlideName() {
			return this.slideName;
		}

		public void onStateChanged(boolean removing) {
		}

		public void onPlaybackEnded() {
		}

		public void advance() {
			// When the show has finished, the saved snapshot is drawn at the layout origin first,
			// so the last slide reappears in place of the end text.
			if (controller.isFinished()) {
				getGraphics().drawImage(controller.getSnapshot(), controller.getLayout().getX(), controller.getLayout().getY(), null);
			}
			if (ShapeContextMenu.gridVisible) {
				exitDrawing();
			}
			// An active text set only refreshes; otherwise the renderer is set to move forward and
			// steps once.
			if (controller.hasActiveTextSet()) {
				controller.refresh();
			} else {
				controller.setForward(true);
				controller.advance();
				if ((controller != null) && (controller.isFocusInWindow())) {
					requestFocus();
				}
			}
		}

		public void retreat() {
			if (ShapeContextMenu.gridVisible) {
				exitDrawing();
			}
			if (controller.hasActiveTextSet()) {
				controller.refresh();
			} else {
				// From the end of the show, undoSkipping(true) is used in place of a plain undo to
				// step back.
				if (controller.finished) {
					controller.undoSkipping(true);
				} else {
					controller.undo();
				}
				if ((controller != null) && (controller.isFocusInWindow())) {
					requestFocus();
				}
			}
		}

		public PageRenderer getController() {
			return this.controller;
		}

		/**
		 * Records the timer settings for the slide being left or shown. State 0 takes the slide's
		 * duration and marks it as play time; 1 takes the duration only for timed slides,
		 * otherwise -1; any other state, such as the -1 endShow passes, stores -1 with the flag
		 * false.
		 */
		public void selectPage(int aPageIndex, int state) {
			if (playback != null) {
				PresentationSlide page = app.getSlide(aPageIndex);
				if ((aPageIndex != -1) && (page != null)) {
					playback.setCurrentSlide(aPageIndex);
					int timerState = -1;
					boolean usePlayTime = false;
					if (state == 0) {
						timerState = page.getDuration();
						usePlayTime = true;
					} else if (state == 1) {
						timerState = page.isTimed() ? page.getDuration() : -1;
					}
					playback.setSlideDuration(timerState);
					playback.getSlideTimes().put(aPageIndex, usePlayTime);
				}
				// For a slide with narration, recording is toggled around building a narration
				// edit from the clip recorded so far, and the edit is added to pendingEdit, which
				// is created the first time.
				if ((recorder != null) && (page != null) && (page.hasNarration())) {
					recorder.toggleRecording();

					if (pendingEdit == null) {
						pendingEdit = new CompoundEdit();
					}
					pendingEdit.addEdit(app.createNarrationEdit(page, recorder.getRecordedClip()));
					recorder.toggleRecording();
				}
			}
		}

		public void refreshPlayback() {
			if ((playback != null) && (this.playing)) {
				playback.setPanelVisible(false);
				playback.start();
			}
		}

		public void setCurrentPage(int aSlideIndex) {
			// Order entries are 1-based slide numbers; with order {3, 1, 2} and aSlideIndex 0 the
			// timer is set to slide index 2. Without an order it falls back to 0.
			int idx = 0;
			if (getSlideIndexes() != null) {
				idx = getSlideIndexes()[aSlideIndex] - 1;
			}
			if (playback != null) {
				playback.setCurrentSlide(idx);
			}
		}

		/**
		 * Pausing shows the timer panel and stops its timers; resuming hides the panel and starts
		 * them only if they are not already running.
		 */
		public void setPaused(boolean aPause) {
			if (playback != null) {
				playback.setPanelVisible(aPause);
				if (aPause) {
					playback.stopTimers();
				} else if (!playback.isRunning()) {
					playback.startTimers();
				}
			}
		}

		public void endShow(boolean aFinal) {
			// The full ending runs only when a timer exists and is not the pre-show countdown;
			// otherwise the else branch handles a non-final end.
			if ((playback != null) && (!playback.countingDown)) {
				controller.pause();
				if (!aFinal) {
					// On an early end the current slide's time is still recorded, through
					// selectPage with state -1.
					controller.clearShape();
					if ((controller.getPageOrder() != null) && (controller.getPageOrder().length > 0)) {
						selectPage(controller.getPageOrder()[controller.getCurrentIndex()] - 1, -1);
					}
				}
				playback.halt();
				toolbar.setVisible(false);
				String archText = "";

				// Result 0 is the first button of the message, which keeps the timings; any other
				// result throws away the timing flags.
				int state = MessageBox.showMessage(this, "q50366", playback.getTimeText(), archText);
				if (state == 0) {
					CompoundEdit planEdit = playback.buildPlan();
					// While recording, the plan joins the narration edits so that both undo as one
					// step; otherwise the plan is fired as its own edit.
					if ((recorder != null) && (pendingEdit != null)) {
						pendingEdit.addEdit(planEdit);
					} else {
						app.fireUndoableEditUpdate(planEdit, "排练计时");
						pendingEdit = null;
					}
				} else {
					playback.clearFlags();
				}
				// The recorder is always dropped here; collected narration, and the plan if it was
				// joined, is ended and fired under one label.
				if (recorder != null) {
					recorder.toggleRecording();

					recorder = null;
					if (pendingEdit != null) {
						pendingEdit.end();
						app.fireUndoableEditUpdate(pendingEdit, "录制旁白");
						pendingEdit = null;
					}
				}
				if (state == 0) {
					// Once timings are kept, the viewport switches to mode 0 unless it is in mode
					// 4, where the selection is cleared and a type-105 slide event is sent
					// instead.
					if(app.getViewport().getCurrentMode()!=4){
						app.getViewport().showMode(0);
					}else{

						if((app.getSelectedSlideCount()>0)){
							app.setSelectedObjects(null);
							SlideEvent evt1 = new SlideEvent(app, 105);
							app.setActionSink(evt1);

						}
					}
				} else {
					EditMediator cache = app.getMediator();
					if ((cache != null) && (cache.getView() != null)) {
						cache.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(cache.getView(), null, true));
					}
				}
				// The timer is released and set to null, so a second endShow takes the else
				// branch.
				playback.release();
				playback = null;
				controller.refresh();
			} else if (!aFinal) {
				// A locked, running renderer is suspended first and a message about the video path
				// is shown; a later call finishes input going forward.
				if ((controller != null) && (controller.isLocked()) && (!controller.isSuspended())) {
					controller.setSuspended(true);
					controller.refresh();
					MessageBox.showMessage(this, "w11439", ExportOptionsPanel.getVideoPath(), "");
				} else {
					controller.setForward(true);
					controller.finishInput(aFinal);
				}
			}
		}

		public void setSuppressRestore(boolean aSignal) {
			this.suppressRestore = aSignal;
		}

		public void showSlideMenuAtCurrent() {
			Component forAnchor = controller.getOwner();
			showSlideMenu(forAnchor);
		}

		public void showSlideMenu(Component anchor) {
			// A busy renderer is paused first; it resumes only if no slide is chosen.
			if (controller.isBusy()) {
				controller.pause();
			}
			String[] slideNames = buildSlideNames();
			int index = controller.getCurrentIndex();
			// The index is -1 after the show ends, so no entry is preselected in the list.
			if (controller.finished) {
				index = -1;
			}
			// A dialog is built when none exists, when the last one was closed (cancelled), or when the anchor's
			// frame differs from the existing dialog's parent. Otherwise the old one is refilled
			// and reshown.
			if ((this.slideDialog == null) || (SlideListDialog.cancelled)) {
				SlideListDialog.cancelled = false;
				if (anchor != null) {
					// Walks up the parents to the enclosing Frame, so a non-null anchor must lie
					// inside a Frame.
					while (!(anchor instanceof Frame)) {
						anchor = anchor.getParent();
					}
				}
				this.slideDialog = new SlideListDialog((Frame) anchor, true, index, slideNames);
			} else {
				Container forWarn = this.slideDialog.getParent();
				// With a null anchor and an existing dialog, nothing is rebuilt or shown, and the
				// selection read below is the dialog's earlier one.
				if (anchor != null) {
					if (forWarn != anchor) {
						while (!(anchor instanceof Frame)) {
							anchor = anchor.getParent();
						}
						this.slideDialog = new SlideListDialog((Frame) anchor, true, index, slideNames);
					} else {
						this.slideDialog.resetSlides(index, slideNames);
						this.slideDialog.setVisible(true);
					}
				}
			}
			int n = this.slideDialog.getSelectedSlide();
			boolean ok = this.slideDialog.isLocateChosen();
			// Jumps only when the user chose to locate and the index is valid; otherwise resumes
			// the renderer.
			if ((ok) && (n >= 0)) {
				ShapeUtil.setSessionActive(true);
				if (ShapeContextMenu.gridVisible) {
					exitDrawing();
				}
				// After the end of the show, the whole frame is cleared to the background so the
				// end text does not stay behind the jumped-to slide.
				if (controller.finished) {
					getGraphics().setColor(getBackground());
					getGraphics().fillRect(0, 0, getWidth(), getHeight());
				}
				controller.gotoStep(n);
			} else {
				controller.resume();
			}
		}

		/**
		 * Builds one entry per position in the play order, numbered from 1. A hidden slide at
		 * position 3 titled Intro gives "(3). Intro", a visible one "3. Intro". Positions without
		 * a slide stay null, and the whole result is null when there is no order or when an error
		 * has disposed the frame.
		 */
		public String[] buildSlideNames() {
			try {
				String[] names = null;
				int[] lConInfo = controller.getPageOrder();
				if (lConInfo != null) {
					names = new String[lConInfo.length];
					String title = null;
					int len = names.length;
					for (int i = 0; i < len; i++) {
						PresentationSlide page = app.getSlide(lConInfo[i] - 1);
						if (page != null) {
							title = page.getTitle();
							if (page.isHidden()) {
								title = "(" + (i + 1) + "). " + title;
							} else {
								title = i + 1 + ". " + title;
							}
							names[i] = title;
						}
					}
				}
				return names;
			} catch (Exception l) {
				handleError(l);
			}
			return null;
		}

		public void showOptionsAtCurrent() {
			Component forAnchor = controller.getOwner();
			showOptionsDialog(forAnchor);
		}

		public void showOptionsDialog(Component anchor) {
			// The options dialog is not offered once the show has ended.
			if (controller.finished) {
				return;
			}
			try {
				if (anchor != null) {
					while (!(anchor instanceof Frame)) {
						anchor = anchor.getParent();
					}
				}
				OptionsDialog dialog = new OptionsDialog((Frame) anchor, true, (PresentationSlide) controller.getPageLayer());
				dialog.setShowFrame(this);
				dialog.show();
				SlideshowPanel host = controller.getHost();
				// After the modal dialog closes, the host lays out its notes editor again, since
				// the options may have changed it.
				if (host != null) {
					host.layoutNotesEditor();
				}
			} catch (Exception l) {
				handleError(l);
			}
		}

		public void showInfoAtCurrent() {
			Component forAnchor = controller.getOwner();
			showInfoDialog(forAnchor);
		}

		public void showInfoDialog(Component anchor) {
			try {
				if (anchor != null) {
					while (!(anchor instanceof Frame)) {
						anchor = anchor.getParent();
					}
				}
				InfoDialog dialog = new InfoDialog((Frame) anchor, true);
				dialog.setShowFrame(this);
				dialog.show();
			} catch (Exception l) {
				handleError(l);
			}
		}

		public void handleTool(int n) {
			Component forAnchor = controller.getOwner();
			handleToolAt(n, forAnchor);
		}

		/**
		 * Tools 1 to 7 switch the pointer between blank, laser, pen, highlighter, eraser and the
		 * default pointer; 0 and 5 go back to the idle cursor.
		 */
		public void handleToolAt(int n, Component alignTo) {

			Component forAnchor = alignTo;
			// Toolbar targets are not used as anchors; the frame itself takes their cursor.
			if ((forAnchor instanceof ActionTarget2)) {
				forAnchor = this;
			}
			try {
				// Any tool other than 3 or 4 unflips a manually advancing show and resumes it if
				// its state is 1.
				if ((n != 3) && (n != 4) && (!controller.autoAdvance)) {
					controller.setFlipped(false);
					if (controller.getState() == 1) {
						controller.resume();
					}
				}
				controller.endTransition();
				Window window = SwingUtilities.getWindowAncestor(forAnchor);
				// When the anchor sits in the renderer's page window, tool 1 anchors on this frame
				// and the others on the host's slide view.
				if (window == controller.getPageModel()) {
					if (n == 1) {
						forAnchor = this;
					} else {
						SlideshowPanel host = controller.getHost();
						if (host != null) {
							forAnchor = host.getSlideView();
						}
					}
				}
				switch (n) {
					case 1:
						// The blank cursor is replaced first so that setToolCursor saves a visible
						// cursor as the previous one.
						if (getCursor() == blankCursor) {
							restoreCursor(forAnchor);
						}
						setToolCursor(forAnchor, 1);
						app.getSystemContext().getActionManager().setState(-96, 2);
						break;
					case 0:
					case 5:
						// Tool 5 sets state -96 to 1 and tool 0 sets it to 0; updateCursor then
						// decides whether the pointer shows.
						app.getSystemContext().getActionManager().setState(-96, n == 5 ? 1 : 0);

						updateCursor(forAnchor);
						break;
					case 2:
						if (getCursor() == blankCursor) {
							restoreCursor(forAnchor);
						}
						setToolCursor(forAnchor, 2);
						app.getSystemContext().getActionManager().setState(-96, 0);

						break;
					case 3:
						if (getCursor() == blankCursor) {
							restoreCursor(forAnchor);
						}
						setToolCursor(forAnchor, 3);
						app.getSystemContext().getActionManager().setState(-96, 0);

						break;
					case 4:
						if (getCursor() == blankCursor) {
							restoreCursor(forAnchor);
						}
						setToolCursor(forAnchor, 4);

						break;
					case 6:
						if (getCursor() == blankCursor) {
							restoreCursor(forAnchor);
						}
						setToolCursor(forAnchor, 6);

						break;
					case 7:
						if (getCursor() == blankCursor) {
							restoreCursor(forAnchor);
						}
						setToolCursor(forAnchor, 7);
						repaintButtons();
						// Tool 7 ends on the default pointer even after setting its tool cursor,
						// and sets state -96 to 1.
						forAnchor.setCursor(Cursor.getDefaultCursor());

						app.getSystemContext().getActionManager().setState(-96, 1);
						break;
					default:
						break;
				}
			} catch (Exception l) {
				handleError(l);
			}
		}

		public void setToolCursor(Component anchor, int n) {
			Cursor t = createToolCursor(n);
			// Keeps the current cursor in savedCursor, then resets the anchor before applying the
			// new one.
			savedCursor = getCursor();
			restoreCursor(anchor);
			if (anchor == controlBar) {
				setCursor(t);
			}
			anchor.setCursor(t);
			AppContext2 shell = app != null ? app.getSystemContext() : null;
			// Tools 2, 3, 4 and 7 clear the selected flag of action -98 when a system context
			// exists.
			if ((n == 2) || (n == 3) || (n == 4) || (n == 7)) {
				if ((app != null) && (shell != null)) {
					app.getSystemContext().getActionManager().setSelectedFlag(-98, false);
				}
			}
			// While attached to a host, the frame and the host's slide view both get the cursor;
			// otherwise only the anchor does.
			if (controller.isAttached()) {
				setCursor(t);
				if (controller.getHost() != null) {
					controller.getHost().getSlideView().setCursor(t);
				}
			} else {
				anchor.setCursor(t);
			}
		}

		/**
		 * Returns a blank cursor for 1, pencil for 3, a drawn bar for 4, eraser for 6 and a laser
		 * for 2; any other value returns null.
		 */
		public Cursor createToolCursor(int n) {
			Cursor t = null;
			Point hotSpot = new Point(UIConstants.DPIAdjust(12), UIConstants.DPIAdjust(12));
			Image cursorImage = null;
			if (n == 1) {
				t = ImageLoader.getCursor(2501, hotSpot, "Blank", 0);
			}
			if (n == 3) {
				t = ImageLoader.getCursor(2512, hotSpot, "Pencil", 0);
			} else if (n == 4) {
				// Type 2 is TYPE_INT_ARGB: a 20 by 20 transparent image with a 4 by 14 bar in the
				// highlight colour, hot spot at (2, 8).
				Image img = new BufferedImage(UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(20), 2);
				Graphics g = img.getGraphics();
				g.setColor(ShapeContextMenu.highlightColor);
				g.fillRect(0, 0, UIConstants.DPIAdjust(4), UIConstants.DPIAdjust(14));
				t = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(8)), "Pen");
			} else if (n == 6) {
				t = ImageLoader.getCursor(3023, hotSpot, "Eraser", 0);
			} else if (n == 2) {
				// penStyle 1 and 2 choose alternate cursor ids; every other style uses the default
				// id.
				int cursorId = 5397;
				if (penStyle == 1) {
					cursorId = 5396;
				} else if (penStyle == 2) {
					cursorId = 5398;
				}
				if (UIConstants.OS == 0) {
					// On OS 0 a cursor file from the install directory is tried first; the image
					// route below runs only when that gives null.
					String cursorPath = AppPaths.getInstallDir() + "\\Cursor\\" + cursorId + ".cur";
					t = EMenus.loadCursor(Cursor.class, cursorPath);
				}
				if (t == null) {
					cursorImage = ImageLoader.getImageFor(cursorId, true);
					BufferedImage bimg = new BufferedImage(cursorImage.getWidth(null), cursorImage.getHeight(null), 2);

					bimg.getGraphics().drawImage(cursorImage, 0, 0, null);
					int w = bimg.getWidth();
					int h = bimg.getHeight();
					// 将半透明像素改为完全不透明
					for (int x = 0; x < w; x++) {
						for (int y = 0; y < h; y++) {
							int clr = bimg.getRGB(x, y);
							// A pixel 0x80FF0000 has alpha 0x80, so it is rewritten as 0xFFFF0000;
							// fully clear and fully solid pixels keep their value.
							int alpha = clr >> 24 & 0xFF;
							if ((alpha > 0) && (alpha < 255)) {
								alpha = 255;
								clr = alpha << 24 | (clr >> 16 & 0xFF) << 16 | (clr >> 8 & 0xFF) << 8 | (clr >> 0 & 0xFF) << 0;
								bimg.setRGB(x, y, clr);
							}
						}
					}
					return Toolkit.getDefaultToolkit().createCustomCursor(bimg, hotSpot, "Laser");
				}
			}
			return t;
		}

		public void resetPenToBlack() {
			setPenColor(Color.black);
		}

		/**
		 * Enters blank-screen drawing: fills both the snapshot and the layout with the colour and
		 * sets gridVisible, so paint skips super.paint until exitDrawingMode.
		 */
		public void setPenColor(Color aPenColor) {
			try {
				// Only in pen or highlighter mode does black set state -45 to 1 and white set -46
				// to 1; other colours leave both states as they are.
				if ((ShapeContextMenu.fillMode == 3) || (ShapeContextMenu.fillMode == 4)) {
					if (aPenColor.equals(Color.black)) {
						app.getSystemContext().getActionManager().setState(-45, 1);

						app.getSystemContext().getActionManager().setState(-46, 0);

					} else if (aPenColor.equals(Color.white)) {
						app.getSystemContext().getActionManager().setState(-45, 0);

						app.getSystemContext().getActionManager().setState(-46, 1);
					}
				}
				controller.getLayout().setBlanked(true);
				ShapeContextMenu.backColor = aPenColor;
				if ((mediaPlayer != null) && (mediaPlayer.isVisible())) {
					mediaPlayer.setVisible(false);
				}
				controller.finishTransition(false);
				// An auto-advancing show stops its animation and sets state -100; a manual one
				// stops some playback and is marked flipped.
				if (controller.autoAdvance) {
					controller.stopAnimation();
					app.getSystemContext().getActionManager().setState(-100, 1);
				} else {
					controller.stopSome(false, false, false);
					controller.setFlipped(true);
				}
				if ((controller.glassPane != null) && (controller.glassPane.isVisible())) {
					controller.glassPane.setVisible(false);
				}
				app.getSystemContext().getActionManager().setEnabled3(557, false);
				app.getSystemContext().getActionManager().setEnabled3(-98, false);
				app.getSystemContext().getActionManager().setSelectedFlag(-98, false);
				// A pending print repaint is done once before the blank fill, and the flag is
				// cleared.
				if (controller.isPrinting) {
					repaint();
					controller.isPrinting = false;
				}
				Graphics g = controller.getSnapshot().getGraphics();
				g.setColor(aPenColor);
				g.fillRect(0, 0, getWidth(), getHeight());
				g = controller.getLayout().getGraphics();
				g.setColor(aPenColor);
				g.fillRect(0, 0, getWidth(), getHeight());
				ShapeContextMenu.gridVisible = true;
				controller.clearShape();
				controller.refresh();
				repaintButtons();
				if ((controller != null) && (controller.isFocusInWindow())) {
					requestFocus();
				}
			} catch (Exception ex) {
				handleError(ex);
			}
		}


	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (ShapeContextMenu.fillMode == 0 && controlButton4 != null && controlButton3 != null
				&& !controlButton4.getSelected() && !controlButton3.getSelected())
			resetCursor(null);
		if (source instanceof EMenuItem && ((EMenuItem)source).getParent() instanceof CellVisitState) {
			// 单击了钢笔颜色
			Icon icon = ((EMenuItem)source).getIcon();
			if (icon instanceof ColorIcon) {
				Color col = ((ColorIcon)icon).color;
				if (ShapeContextMenu.fillMode == 6) {
					app.getSystemContext().getActionManager().setSelectedFlag(-98, false);
				}

				// In highlighter mode the chosen colour becomes the highlight colour; in any other
				// mode it becomes the ink colour and the mode becomes pen (3).
				if (ShapeContextMenu.fillMode == 4)	{
					ShapeContextMenu.highlightColor = col;
					ShapeContextMenu.fillMode = 4;
				} else {
					ShapeContextMenu.defaultColor = col;
					ShapeContextMenu.fillMode = 3;
				}
				// Goes through SlideEditorPanel.activeShow, which must be set when a colour is
				// picked; the show is unpaused only outside blank drawing.
				SlideEditorPanel.activeShow.handleTool(ShapeContextMenu.fillMode);
				if (SlideEditorPanel.activeShow != null && !ShapeContextMenu.gridVisible)	{
					SlideEditorPanel.activeShow.setPaused(false);
				}
			}
		}


	}

		public void updateCursor(Component anchor) {
			// The first call while the labels are hidden shows them and the control bar, then
			// returns without the idle logic.
			if ((buttonLabel1 != null) && (!buttonLabel1.isVisible())) {
				setButtonsVisible(true);
				controlBar.setVisible((app.getSystemContext().getOptions().isShowControlBar()) && (this.mode == 0));
				restoreCursor(anchor);
				return;
			}
			if (ShapeContextMenu.fillMode == 0) {
				// In fill mode 0, a custom cursor is swapped for the default and the hide timer
				// restarts.
				if ((getCursor() != blankCursor) && (getCursor() != Cursor.getDefaultCursor())) {
					anchor.setCursor(Cursor.getDefaultCursor());
					cursorTimer.restart();
				} else if ((idleCount++ > idleThreshold) && (controller != null)
						&& (!controller.hasActiveTextSet())) {
					restoreCursor(anchor);
				} else {
					cursorTimer.restart();
				}
			}
		}

		public void resetCursor(Component anchor) {
			// Nothing happens while playing, when the timer is null, or after dispose.
			if ((playing) || (this.cursorTimer == null)) {
				return;
			}
			this.cursorTimer.stop();
			this.idleCount = 0;
			if (anchor != null) {
				// The blank cursor goes on the anchor only when it belongs to this window;
				// otherwise the frame itself is blanked.
				if (SwingUtilities.getWindowAncestor(anchor) == this) {
					anchor.setCursor(blankCursor);
				} else {
					setCursor(blankCursor);
				}
			} else {
				setCursor(blankCursor);
			}
			if (controlBar != null) {
				toolbar.setVisible(false);
			}
		}

		public void stopCursorTimer() {
			this.cursorTimer.stop();
			toolbar.setVisible(false);
		}

		protected void restoreCursor(Component anchor) {
			// Does nothing for a null anchor or after the show has ended, so the end screen keeps
			// its cursor.
			if ((anchor == null) || ((controller.finished))) {
				return;
			}
			if (playing) {
				anchor.setCursor(Cursor.getDefaultCursor());
			} else {
				try {
					// The timer restarts unless in fill mode 2, so the pointer hides again after 3
					// s.
					if ((ShapeContextMenu.fillMode != 2) && (this.cursorTimer != null)) {
						this.cursorTimer.restart();
					}
					anchor.setCursor(Cursor.getDefaultCursor());
				} catch (Exception l) {
					handleError(l);
				}
			}
		}

		public void exitDrawing() {
			exitDrawingMode(true);
		}

		public void exitDrawingMode(boolean add) {
			// Cleared first, so the paint below takes the normal super.paint path.
			ShapeContextMenu.gridVisible = false;
			if (!controller.finished) {
				controller.getLayout().setBlanked(false);
				controller.restoreLayout();
			}
			if (controller.autoAdvance) {
				// In auto-advance the state follows direction: 0 when moving forward, 1 when going
				// back.
				app.getSystemContext().getActionManager().setState(-100, (controller.getForward()) ? 0 : 1);
			}
			app.getSystemContext().getActionManager().setEnabled3(557, false);
			app.getSystemContext().getActionManager().setEnabled3(-98, false);
			app.getSystemContext().getActionManager().setSelectedFlag(-98, false);
			app.getSystemContext().getActionManager().setState(-46, 0);
			app.getSystemContext().getActionManager().setState(-45, 0);
			controller.resetInk();
			controller.clearShape();
			// With add true the frame is repainted at once from the restored layout.
			if (add) {
				controller.prepareRepaint();
				paint(getGraphics());
			}
			if ((controller.glassPane != null) && (!controller.glassPane.isVisible())) {
				controller.glassPane.setVisible(true);
			}
			// Replays the animation steps up to the document's layer count so the slide looks as
			// it did before blanking.
			if (!controller.finished) {
				controller.playToIndex(app.getLayerCount());
			}
		}

		public void toggleDrawing() {
			// Resets the shape with the opposite flag to the current drawing state.
			if (ShapeContextMenu.gridVisible) {
				this.controller.resetShape(false);
			} else {
				this.controller.resetShape(true);
			}
			app.getSystemContext().getActionManager().setEnabled3(557, false);
			// Outside drawing mode it refreshes, paints and refreshes again; inside, it redoes the
			// blank fill for white or black only.
			if (!ShapeContextMenu.gridVisible) {
				controller.refresh();
				paint(getGraphics());
				controller.refresh();
			} else if (ShapeContextMenu.gridVisible) {
				if (ShapeContextMenu.backColor.equals(Color.white)) {
					SlideEditorPanel.activeShow.setPenColor(Color.white);
				} else if (ShapeContextMenu.backColor.equals(Color.black)) {
					SlideEditorPanel.activeShow.setPenColor(Color.black);
				}
			}
		}

		public void clearSessionActive() {
			ShapeUtil.setSessionActive(false);
		}

		@Override
		public void dispose() {
			// Any exception ends the cleanup silently, and the later steps then do not run.
			try {
				// The OS-0 shell is sent event 17 and unlinked from this frame before the frame is
				// disposed.
				if (shell != null) {
					shell.sendEvent(17);
					shell.showFrame = null;
					if (shell.attachment != null) {
						shell.attachment = null;
					}
					shell = null;
				}
				app.unregisterShowFrame(this);
				ENativeMethods.endScreenHook();
				SlideEditorPanel host = app != null ? app.getViewport() : null;
				AppContext2 shell = host != null ? host.getApp() : null;
				if ((shell != null)) {
					// The editor window comes back unless suppressRestore was set; enabled state
					// 13 is set to -3, after enterFullScreen had set it to 2.
					if (!(suppressRestore)) {
						shell.getWindowManager().restoreEditor(null, host);
					}
					shell.getActionManager().setEnabledState(13, -3);
				}
				super.dispose();
				// Static pen mode goes back to 0 so that the next show starts with no tool.
				ShapeContextMenu.fillMode = 0;
				setFrameState(0);
				shell.getActionManager().setState(-96, ShapeContextMenu.fillMode);
				WindowList cache = SlideEditorPanel.getWindowList();
				if (cache != null) {
					cache.removeEntry(this, slideName);
				}
				if (playback != null) {
					playback.release();
					playback = null;
				}
				if (recorder != null) {
					recorder.release();
					recorder = null;
				}
				if (slideDialog != null) {
					slideDialog = null;
				}
				if (cursorTimer != null) {
					cursorTimer.stop();
					cursorTimer = null;
				}
				if (controlBar != null) {
					controlBar = null;
				}
				if (toolbar != null) {
					toolbar.release();
					toolbar = null;
				}
				if (buttonLabel1 != null) {
					this.buttonLabel1 = null;
					this.buttonLabel2 = null;
					this.buttonLabel3 = null;
					this.buttonLabel4 = null;
					this.buttonLabel5 = null;
					this.buttonLabel6 = null;
					this.buttonLabel7 = null;
					this.buttonLabel8 = null;
				}
				// Turns back on the four actions the constructor disabled.
				app.getSystemContext().getActionManager().setEnabled3(260, true);
				app.getSystemContext().getActionManager().setEnabled3(258, true);
				app.getSystemContext().getActionManager().setEnabled3(744, true);
				app.getSystemContext().getActionManager().setEnabled3(259, true);
				// Clears the shared active-show reference and this frame's model and renderer.
				SlideEditorPanel.activeShow = null;
				controller = null;
				app = null;
			} catch (Exception ex) {
			}
		}

		private void handleError(Exception ex) {
			// Disposes first, then removes the window-list entry and ends the session before
			// logging.
			dispose();
			WindowList cache = SlideEditorPanel.getWindowList();
			if (cache != null) {
				cache.removeEntry(this, slideName);
			}
			ShapeUtil.setSessionActive(false);
			ErrorLog.log("Show Time Error", ex);
		}

		@Override
		public void paint(Graphics g) {
			// During blank drawing super.paint is skipped, so the blank fill and ink already on
			// screen stay.
			if (!ShapeContextMenu.gridVisible) {
				super.paint(g);
			}
			// Stops when there is no renderer or path, or when a played show has finished.
			if ((controller == null) || (controller.getPath() == null) || ((controller.finished) && (playing))) {
				return;
			}
			if (controller.getPath().getBounds().width != 0) {
				Graphics2D g2 = (Graphics2D) g;
				if ((ShapeContextMenu.gridVisible) && (buttonLabel1 != null)) {
					controller.paintShape(g2);
					controller.paintSelection(g2);
				}
				float w = 0.0F;
				if (buttonLabel1 != null) {
					if (controller.isHighlighting()) {
						g2.setColor(controller.getHighlightColor(true));
						w = controller.getLineWidth(true);
					} else {
						g2.setColor(ShapeContextMenu.defaultColor);
						w = controller.getLineWidth(false);
					}
					// Cap and join 1 are round. The highlighter uses its own colour and width, the
					// pen the default colour and width.
					g2.setStroke(new BasicStroke(w, 1, 1));
				} else {
					if (controller.hasPenColor()) {
						g2.setColor(controller.getPenColor());
					} else {
						g2.setColor(ShapeContextMenu.defaultColor);
					}
					// Without the button labels, a 2-pixel round stroke in the renderer's pen
					// colour, or the default colour.
					g2.setStroke(new BasicStroke(2.0F, 1, 1));
				}
			}
			// The first paint after enterFullScreen shows the loading text and jumps to
			// startIndex.
			if (pendingStart) {
				pendingStart = false;
				paintOverlay(1, g);
				boolean prerun = !app.isGlow();
				if ((prerun) && (!playing)) {
					int[] lConInfo = findRelatedPages(startIndex);
					// When not glowing and not playing, a positive sum of offsets over the related
					// pages starts a countdown timer in mode 3.
					if (AnimationUtils.sumOffsetValues(app, lConInfo) > 0) {
						playback = new PresentationTimer(this,app);
						playback.setMode(3);
						playback.countingDown = true;
						playback.setCurrentSlide(startIndex);
						playback.showPanel();
					}
				}
				controller.jumpToPage(startIndex);
			} else {
				// After the show, the end text appears unless blank drawing is on.
				if ((controller.finished) && (!ShapeContextMenu.gridVisible)) {
					paintOverlay(2, g);
				}
			}
			repaintButtons();
		}

		/**
		 * Paints straight through each component's Graphics; the labels are checked only through
		 * buttonLabel1.
		 */
		public void repaintButtons() {
			if (controlBar != null) {
				controlBar.paint(controlBar.getGraphics());
			}
			if (buttonLabel1 != null) {
				buttonLabel1.paint(buttonLabel1.getGraphics());
				buttonLabel2.paint(buttonLabel2.getGraphics());
				buttonLabel3.paint(buttonLabel3.getGraphics());
				buttonLabel4.paint(buttonLabel4.getGraphics());
				buttonLabel5.paint(buttonLabel5.getGraphics());
				buttonLabel6.paint(buttonLabel6.getGraphics());
				buttonLabel7.paint(buttonLabel7.getGraphics());
				buttonLabel8.paint(buttonLabel8.getGraphics());
			}
		}

		public void paintOverlay(int part, Graphics g) {
			g.setColor(Color.white);
			if (part == 1) {
				EBeanUtilities.paintText(g, loadingText, loadingTextBounds.x, loadingTextBounds.y, g.getFont(), 8);
			} else {
				if (part == 2) {
					RenderSurface layout = null;
					if (controller != null) {
						layout = controller.getLayout();
					}
					if (layout != null) {
						// The end text is placed 50 DPI-adjusted pixels below the layout's
						// top-left and wrapped to the layout.
						endTextBounds.setLocation(layout.getX(), layout.getY() + UIConstants.DPIAdjust(50));
						EditorHelper.paintWrappedText(g, endTextBounds, endText, layout, 0);
					} else {
						EBeanUtilities.paintText(g, endText, endTextBounds.x, endTextBounds.y,
								g.getFont(), 8);
					}
				}
				// Drawn for every part except 1, 7 pixels from the bottom-right; with a 1920 by
				// 1080 frame and a 24-pixel icon it sits at (1889, 1049).
				cornerIcon.paintIcon(this, g, getWidth() - cornerIcon.getIconWidth() - 7, getHeight() - cornerIcon.getIconHeight() - 7);
			}
		}


		@Override
		public void windowClosing(WindowEvent e) {
			if (controller != null)
				controller.refresh();
		}

		@Override
		public void windowActivated(java.awt.event.WindowEvent e) {
			if ((controller != null)) {
				// Only an ended renderer re-enables gestures and refreshes a viewport renderer in
				// mode 1.
				if(!controller.isEnded()){
					return;
				}
				ENativeMethods.makeWin7GestureEnable(this);
				SlideEditorPanel host = app != null ? app.getViewport() : null;
				if (host != null) {
					PageRenderer rend = host.getPageRenderer();
					if ((rend != null) && (rend.getMode() == 1)) {
						rend.refresh();
					}
				}
				ShapeUtil.setSessionActive(true);
			}
		}

		@Override
		public void windowClosed(java.awt.event.WindowEvent e) {
			if ((app != null) && (app.getViewport() != null)) {
				Frame frame = app.getSystemContext().getMainFrame();
				// State 1 is Frame.ICONIFIED; the main frame is brought back to normal after the
				// show window closes.
				if ((frame != null) && (frame.getState() == 1)) {
					frame.setState(0);
				}
			}
		}

		@Override
		public void windowDeactivated(java.awt.event.WindowEvent e) {
			ShapeUtil.setSessionActive(false);
		}

		@Override
		public void windowDeiconified(java.awt.event.WindowEvent e) {
		}

		@Override
		public void windowIconified(java.awt.event.WindowEvent e) {
		}

		@Override
		public void windowOpened(java.awt.event.WindowEvent e) {
		}

		public boolean isNormalMode() {
			if (this.mode == 0) {
				return true;
			}
			return false;
		}

		/**
		 * Both true and false also set fillMode 3, frame state 0 and red ink.
		 */
		private void setButtonsVisible(boolean isIt) {
			if (buttonLabel1 != null) {
				buttonLabel1.setVisible(isIt);
				buttonLabel2.setVisible(isIt);
				buttonLabel3.setVisible(isIt);
				buttonLabel4.setVisible(isIt);
				buttonLabel5.setVisible(isIt);
				buttonLabel6.setVisible(isIt);
				buttonLabel7.setVisible(isIt);
				buttonLabel8.setVisible(isIt);
				ShapeContextMenu.fillMode = 3;
				setFrameState(0);
				ShapeContextMenu.defaultColor = Color.RED;
			}
		}

		public void layoutButtons() {
			if (this.buttonLabel1 != null) {
				int x = controlBar.getX();
				int y = controlBar.getY();
				int width = controlBar.getWidth();
				int partWidth1 = this.buttonLabel1.getWidth();
				int partWidth2 = this.buttonLabel2.getWidth();
				int partWidth3 = this.buttonLabel3.getWidth();
				int partWidth4 = this.buttonLabel4.getWidth();
				int partWidth5 = this.buttonLabel5.getWidth();
				int partWidth6 = this.buttonLabel6.getWidth();
				int partWidth7 = this.buttonLabel7.getWidth();
				// The labels are laid in a row just right of the control bar. With the bar at x
				// 100, width 168 and 30-pixel labels, they start at 268, 298, 328 and so on.
				this.buttonLabel1.setLocation(x + width, y);
				this.buttonLabel2.setLocation(x + width + partWidth1, y);
				this.buttonLabel3.setLocation(x + width + partWidth1 + partWidth2, y);
				this.buttonLabel4.setLocation(x + width + partWidth1 + partWidth2 + partWidth3, y);
				this.buttonLabel5.setLocation(x + width + partWidth1 + partWidth2 + partWidth3 + partWidth4, y);
				this.buttonLabel6.setLocation(x + width + partWidth1 + partWidth2 + partWidth3 + partWidth4 + partWidth5, y);
				this.buttonLabel7.setLocation(x + width + partWidth1 + partWidth2 + partWidth3 + partWidth4 + partWidth5 + partWidth6, y);
				this.buttonLabel8.setLocation(x + width + partWidth1 + partWidth2 + partWidth3 + partWidth4 + partWidth5 + partWidth6 + partWidth7, y);
			}
		}

		/**
		 * The observer must act as both mouse and mouse-wheel listener for all eight labels.
		 */
		public void addButtonListeners(HostView anObserver) {
			if (this.buttonLabel1 != null) {
				this.buttonLabel1.addMouseListener(anObserver);
				this.buttonLabel1.addMouseWheelListener(anObserver);
				this.buttonLabel2.addMouseListener(anObserver);
				this.buttonLabel2.addMouseWheelListener(anObserver);
				this.buttonLabel3.addMouseListener(anObserver);
				this.buttonLabel3.addMouseWheelListener(anObserver);
				this.buttonLabel4.addMouseListener(anObserver);
				this.buttonLabel4.addMouseWheelListener(anObserver);
				this.buttonLabel5.addMouseListener(anObserver);
				this.buttonLabel5.addMouseWheelListener(anObserver);
				this.buttonLabel6.addMouseListener(anObserver);
				this.buttonLabel6.addMouseWheelListener(anObserver);
				this.buttonLabel7.addMouseListener(anObserver);
				this.buttonLabel7.addMouseWheelListener(anObserver);
				this.buttonLabel8.addMouseListener(anObserver);
				this.buttonLabel8.addMouseWheelListener(anObserver);
			}
		}

		public void pruneMissingItems() {
			ItemList cache = app.getItemList();
			int itemCount = 0;
			int actionCount = 0;
			if (cache != null) {
				itemCount = cache.getCount();
				for (int i = 0; i < itemCount; i++) {
					Item item = cache.getItem(i);
					if (item != null) {
						int[] slideIds = item.getSlideIds();
						// The id count is taken before removal begins, and each id without an
						// object is removed from its item.
						actionCount = slideIds.length;
						for (int k = 0; k < actionCount; k++) {
							int slideId = slideIds[k];
							if (app.getObjectByIndex(slideId) == null) {
								item.removeSlide(slideId);
							}
						}
					}
				}
			}
		}

		protected ElapsedTimeLabel getToolbar() {
			return this.toolbar;
		}

		public PlayerPanel getMediaPlayer() {
			return this.mediaPlayer;
		}

		/**
		 * Returns null when there are no names; each item's listener carries its position, and the
		 * current slide is marked unless the show has ended.
		 */
		public Vector buildPopupItems() {
			String[] items = buildSlideNames();
			int count = items == null ? 0 : items.length;
			if (count <= 0) {
				return null;
			}
			Vector object = new Vector(count);
			EMenuItem menuItem;
			for (int i = 0; i < count; i++) {
				menuItem = EMenuItem.create(items[i], null, null, 0, 32, 0);
				menuItem.addActionListener(new PaintTask(this, i));
				if ((!controller.finished) && (i == controller.getCurrentIndex())) {
					menuItem.setSelected(true);
				}
				object.add(i, menuItem);
			}
			return object;
		}

		public void setShowButtons(boolean showButtons) {
			this.showButtons = showButtons;
		}

		public void closeController() {
			controller.refresh();
		}

		public int[] getSlideIndexes() {
			return controller.getPageOrder();
		}

		/**
		 * After the end this is the total number of positions; otherwise the current position, so
		 * at position 4 it returns 4.
		 */
		public int getSlideCount() {
			if(controller.finished){
				return  controller.getPageOrder().length;
			}else{
				return controller.getCurrentIndex();
			}
		}

		public ChangeListener2 getCurrentDocument() {

			// Gives the current slide's layout helper, or null after the end or when no layer is
			// current.
			if (controller == null||app == null||controller.finished)
				return null;
			SheetModel xlayer = controller.getPageLayer();
			if (xlayer != null) {
				int i = app.getSlideIndex(xlayer);
				PresentationSlide page = app.getSlide(i);
				return page.getLayoutHelperObject();
			}
			return null;
		}

	@Override
	public void processGestureEvent(final GestureEvent gestureEvent) {
			// Touch events are replayed as left-button mouse events on the renderer's page, with
			// screen coordinates passed as the event x and y.
			switch(gestureEvent.getID()) {
				case 4098:
					// While blocked, drags are ignored; a new press (4099) clears the block and
					// records the start point.
					if (gestureBlocked)
						return;
					MouseEvent dragForward = new MouseEvent(gestureEvent.getComponent(), MouseEvent.MOUSE_DRAGGED,
							System.currentTimeMillis(),MouseEvent.BUTTON1_MASK, gestureEvent.getXOnScreen(),
							gestureEvent.getYOnScreen(), 0, false);
					controller.getPage().mouseDragged(dragForward);
					break;
				case 4099:
					gesturePressed = true;
					gestureBlocked = false;
					gestureStartX = gestureEvent.getX();
					gestureStartY = gestureEvent.getY();
					MouseEvent mousePressedEvt = new MouseEvent(gestureEvent.getComponent(), MouseEvent.MOUSE_PRESSED,
							System.currentTimeMillis(),MouseEvent.BUTTON1_MASK, gestureEvent.getXOnScreen(),
							gestureEvent.getYOnScreen(), 0, false);
					controller.getPage().mousePressed(mousePressedEvt);
					break;
				case 4100:
					MouseEvent mouseReleasedEvt = new MouseEvent(gestureEvent.getComponent(), MouseEvent.MOUSE_RELEASED,
							System.currentTimeMillis(),MouseEvent.BUTTON1_MASK, gestureEvent.getXOnScreen(),
							gestureEvent.getYOnScreen(), 0, false);
					controller.getPage().mouseReleased(mouseReleasedEvt);
					gesturePressed = false;
					break;
				case 4107:
					// Event 4107 is consumed and not forwarded.
					gestureEvent.consume();
					break;
				default:
					break;
			}
	}

	@Override
	public boolean canProcessGestureEvent(int gestureID) {
			return true;
	}

		public EPopupMenu getPopupMenu() {
			return this.popupMenu;
		}

		public void setPopupMenu(EPopupMenu aPopupMenu) {
			popupMenu = aPopupMenu;
		}

		public void setFrameState(int i) {
			frameState = i;
		}

		public int getFrameState() {
			return frameState;
		}

		public ScreenshotFrame getInputHandler() {
			return inputHandler;
		}

		public void setInputHandler(ScreenshotFrame inputHandler) {
			this.inputHandler = inputHandler;
		}

	@Override
	public void onSlideEvent(SlideEvent e) {
			switch (e.getType()) {
				// Types 101, 119 and 121 only refresh the renderer.
				case 101:
				case 119:
				case 121:
					controller.refresh();
					break;
				default:
					break;
			}
	}

		public AppContext2 getShell() {
			return shell;
		}

	public void refreshPage(int id){
		if (playback != null) {
			// Recalculates the elapsed time without the given id, then brings the timer budget
			// back in line.
			playback.sumTimeExcluding(id);
			playback.syncBudget();
		}
	}

		public boolean isPendingStart() {
			return pendingStart;
		}

		public boolean isGesturePressed() {
			return gesturePressed;
		}

		public boolean isGestureBlocked() {
			return gestureBlocked;
		}

		public void setGestureBlocked(boolean blocked) {
			gestureBlocked = blocked;
		}

		public int getGestureStartX() {
			return gestureStartX;
		}

		public int getGestureStartY() {
			return gestureStartY;
		}

		// 收集该页，以及该页未隐藏时其后所有未隐藏的页
		public int[] findRelatedPages(int pageIndex) {
			// With order {2, 3, 4} and pageIndex 1, if slide 3 is hidden the result is {1, 3}. It
			// returns null when the page is not in the order.
			int[] order = controller.getPageOrder();
			Vector<Integer> pages = new Vector<>();
			PresentationSlide page = app.getSlide(pageIndex);
			int start = -1;
			for (int i = 0; i < order.length; i++) {
				if (order[i] - 1 == pageIndex) {
					start = i;
					pages.add(Integer.valueOf(order[i] - 1));
				} else if (start >= 0) {
					PresentationSlide next = app.getSlide(order[i] - 1);
					if (!page.isHidden() && !page.isHidden() && !next.isHidden() && !pages.contains(order[i] - 1)) {
						pages.add(Integer.valueOf(order[i] - 1));
					}
				}
			}
			if (pages.size() > 0) {
				int[] result = new int[pages.size()];
				for (int i = 0; i < pages.size(); i++) {
					result[i] = pages.get(i);
				}
				return result;
			}
			return null;
		}

		public void updateControlIcons(Component hovered) {
			// Icons stay unchanged while either pen button is selected; the hovered button gets
			// its alternate icon and the others their normal ones.
			if (!controlButton3.getSelected() && !controlButton4.getSelected()) {
				if (hovered == controlButton1 && controlButton1.isEnabled()) {
					controlButton1.setIcon(ImageLoader.getIcon(8881));
					controlButton2.setIcon(ImageLoader.getIcon(8883));
					controlButton3.setIcon(ImageLoader.getIcon(8886));
					controlButton4.setIcon(ImageLoader.getIcon(8889));
				} else if (hovered == controlButton2) {
					controlButton1.setIcon(ImageLoader.getIcon(8880));
					controlButton2.setIcon(ImageLoader.getIcon(8884));
					controlButton3.setIcon(ImageLoader.getIcon(8886));
					controlButton4.setIcon(ImageLoader.getIcon(8889));
				} else if (hovered == controlButton3) {
					controlButton1.setIcon(ImageLoader.getIcon(8880));
					controlButton2.setIcon(ImageLoader.getIcon(8883));
					controlButton3.setIcon(ImageLoader.getIcon(8887));
					controlButton4.setIcon(ImageLoader.getIcon(8889));
				} else if (hovered == controlButton4) {
					controlButton1.setIcon(ImageLoader.getIcon(8880));
					controlButton2.setIcon(ImageLoader.getIcon(8883));
					controlButton3.setIcon(ImageLoader.getIcon(8886));
					controlButton4.setIcon(ImageLoader.getIcon(8890));
				} else {
					controlButton1.setIcon(ImageLoader.getIcon(8880));
					controlButton2.setIcon(ImageLoader.getIcon(8883));
					controlButton3.setIcon(ImageLoader.getIcon(8886));
					controlButton4.setIcon(ImageLoader.getIcon(8889));
				}
			}
		}

		public void updateHoverIcons() {
			Point mousePosition = getMousePosition();
			Rectangle barBounds = controlBar.getBounds();
			Rectangle bounds4 = controlButton4.getBounds();
			// Button bounds are relative to the bar, so the bar's origin is added to compare them
			// with the frame-relative mouse position.
			Rectangle button4Rect = new Rectangle((int) (barBounds.getX() + bounds4.getX()),
					(int) (barBounds.getY() + bounds4.getY()), (int) bounds4.getWidth(), (int) bounds4.getHeight());
			Rectangle bounds3 = controlButton3.getBounds();
			Rectangle button3Rect = new Rectangle((int) (barBounds.getX() + bounds3.getX()),
					(int) (barBounds.getY() + bounds3.getY()), (int) bounds3.getWidth(), (int) bounds3.getHeight());
			if ((mousePosition != null) && (button4Rect != null) && (button4Rect.contains(mousePosition))) {
				updateControlIcons(controlButton4);
			} else if ((mousePosition != null) && (button3Rect != null) && (button3Rect.contains(mousePosition))) {
				updateControlIcons(controlButton3);
			} else {
				((SlideMouseHandler) getController().getPage()).clearHover();
				updateControlIcons(null);
			}
		}

}
