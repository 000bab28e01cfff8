/*
 * Turns keyboard, mouse, wheel and focus events from a running slide show into navigation calls on
 * the shared PageRenderer (drawData), and turns drags into pen, highlighter and eraser strokes
 * when a tool mode is selected. The tool mode lives in the static ShapeContextMenu.fillMode and
 * gridVisible fields, which other code reads too, so every handler checks them on each event. A
 * stroke is built in three steps: mousePressed starts it, mouseDragged extends it and previews
 * each segment, and mouseReleased commits it. With gridVisible set, strokes go into the parallel
 * lists penShapes, penColors and penWidths; otherwise they go into the PresentationSlide
 * drawModel. Highlighter points are also queued in pointList for paintPendingStroke, whose loop
 * runs on another thread until the volatile drawing flag is cleared. frame may be null (inline
 * mode), and reset drops every reference.
 */
package app.transition;

import game.commonkit.ColorUtil2;
import game.commonkit.HeadTable;
import game.commonkit.ObjectRenderUtil;
import emo.commonkit.mediaplayer.MediaPlayerPanel;
import emo.commonkit.mediaplayer.PlayerPanel;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPopupMenu;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.pg.taskpane.CellVisitState;
import emo.pg.taskpane.LeaderResolver;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.ShapeContextMenu;

import app.shape.line.CurveLine;
import app.shape.draw.ShapeUtil;
import app.capture.export.VideoExportDialog;
import app.slideshow.toolbar.PresentationTimer;
import app.slide.view.SlideEditorPanel;
import app.slide.layout.PresentationSlide;
import app.player.ui.ElapsedTimeLabel;
import app.player.ui.MainFrame;

import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

// Handles keyboard, mouse and focus input of a running slide show,
// including pen and highlighter strokes.
public class SlideshowControllerImpl extends HostView implements PopupMenuListener {
	// Window and component references.
	private PageRenderer drawData;
	/**
	 * Null in inline mode, where isActive falls back to whether drawData has a layout surface.
	 */
	private SlideShowFrame frame;
	/**
	 * Set by findHitObject and cleared by mouseMoved, updateCursor and mouseReleased; decides
	 * whether the hand cursor and the linked-object jump on release apply.
	 */
	private boolean hitFound;
	private Shape hitShape;
	/**
	 * Stroke store used when gridVisible is false; handleErase, paintStrokes and mouseReleased
	 * read and write its shapes by index.
	 */
	private PresentationSlide drawModel;

	// Pen configuration and state.
	private Color penColor;
	/**
	 * Parallel lists: index i in penShapes, penColors and penWidths describes one stroke drawn
	 * while gridVisible is true, and handleErase removes the same index from all three so they
	 * stay aligned.
	 */
	private ArrayList penColors;
	private ArrayList penShapes;
	private ArrayList penWidths;
	/**
	 * Stroke being built between mousePressed and mouseReleased; the release hands it to drawModel
	 * and then clears it.
	 */
	private CurveLine activeShape;
	// width bits 1, 2, 4 and color bits 8 (blue), 16 (red), 32 (black)
	private int penCode = 17;
	/**
	 * Pen code the current path was started with; when penCode differs on the next drag, the
	 * finished part's width and color are recorded from this value before it is updated.
	 */
	private int lastPenCode = 17;
	/**
	 * Object ID recorded by findHitObject and passed to layoutPage when a release lands on that
	 * object.
	 */
	private int hitObjectId;

	// Interaction state.
	private boolean dragStarted;
	/**
	 * Cleared on press when the frame lacks focus or the tool popup is open; the next release then
	 * only sets it back to true instead of acting on the click.
	 */
	private boolean cursorFollows = true;
	/**
	 * Set in focusLost and consumed once by focusGained to decide whether paused playback resumes.
	 */
	private boolean focusWasLost;
	/**
	 * Holds the ShapeContextMenu that took focus, if any, until the next focusGained clears it.
	 */
	private transient Component focusOppositeComponent;
	/**
	 * Last pointer position in slide coordinates from mouseMoved; updateCursor hit-tests this
	 * point, and (0,0) is treated as no earlier move.
	 */
	private int lastX;
	private int lastY;
	private ShapeContextMenu toolPopupHelper;
	protected EPopupMenu popupMenu;
	/**
	 * End of the previous stroke segment; each drag draws from here to the new point and then
	 * moves it forward.
	 */
	private int startX;
	private int startY;
	/**
	 * Previous eraser sample, -1 until the first press; handleErase tests the segment from here to
	 * the current point, so strokes lying between two drag events are still found.
	 */
	private double hotX = -1.0;
	private double hotY = -1.0;
	/**
	 * Path of the stroke in progress; in grid mode it is stored into penShapes on release, so the
	 * next press makes a new GeneralPath rather than resetting this one.
	 */
	private GeneralPath currentPath = new GeneralPath();
	
	/**
	 * Source of the action manager whose enabled, selected and state values the menus and key
	 * handlers update.
	 */
	private AppContext2 appContext;

	/**
	 * Set on press when a solid object or editable label is under the pointer; the release then
	 * starts editing that item instead of navigating.
	 */
	private ISolidObject pressedObject, pressedLabel;
	/**
	 * Holds -1 until setScale is called and is only read back through getScale.
	 */
	private float penScale = -1.0F;
	/**
	 * Holds only the newest segment, which drawPreviewSegment paints for immediate feedback.
	 */
	private GeneralPath pathPreview = new GeneralPath();
	/** 线宽细 */
	private BasicStroke thinStroke = new BasicStroke(2.0F * (float) UIConstants.DPIZoom, 1, 1);
	/** 线宽粗 */
	private BasicStroke thickStroke = new BasicStroke(7.56F * (float) UIConstants.DPIZoom, 1, 1);
	/**
	 * Media player panel refetched from the frame by setHitInfo on each call; hidden when the
	 * pointer or focus leaves it.
	 */
	private PlayerPanel colorPanel;
	/**
	 * Flat list of highlighter points as x, y Float pairs, appended on the event thread and read
	 * by paintPendingStroke; strokeStarts holds the point index at which each stroke begins.
	 */
	public Vector pointList;
	public Vector strokeStarts;
	/**
	 * Volatile because the highlighter paint loop reads it from another thread; setting it false
	 * ends that loop.
	 */
	private volatile boolean drawing = false;
	/**
	 * Started on a highlighter press when no loop is running, with this controller passed to it.
	 */
	private FrameEdge animator;
	/**
	 * True between press and release; while set, the wheel does not navigate in pen or highlighter
	 * mode and the 'e' key does not toggle drawing.
	 */
	private boolean mousePressedFlag = false;
	/**
	 * Set by findHitObject for object types 5 and 6; mouseMoved forces the hand cursor only for a
	 * hit where this stays false.
	 */
	private boolean hitVisible;
	/**
	 * Menus of control buttons 3 and 4; mousePressed keeps at most one non-null, since opening one
	 * clears the other and clicking the same button again drops it.
	 */
	public LeaderResolver frontMenu;
	public LeaderResolver backMenu;
	/**
	 * Step number typed with digit keys; NUM_CONFIRM (0) means nothing typed and NUM_ACTIVE (-1)
	 * means only zeros so far.
	 */
	private int numberBuffer;

	/**
	 * Items currently highlighted under the pointer, kept so mouseMoved can unhighlight them when
	 * the pointer moves to something else.
	 */
	ISolidObject hoverObject, hoverEdit, hoverTarget;
	/**
	 * Last component moved over; control icons are refreshed only when the pointer changes
	 * component.
	 */
	Component lastSource;
	/**
	 * Time in ms of the last handled wheel step, 0 before the first; used to throttle wheel
	 * navigation.
	 */
	private long lastWheelTime;
	/**
	 * Milliseconds that had already passed on the slide timer when focus was lost; restartTimer
	 * subtracts it so the slide keeps only its remaining time.
	 */
	int lastDelay = 0;

	/**
	 * create a pen panel
	 * @param rd draw data object
	 * @param frame the show frame, may be null
	 */
	public SlideshowControllerImpl(PageRenderer rd, SlideShowFrame frame) {
		// The app context comes from the frame's document when there is a frame, else from the
		// renderer's document; with neither it stays null.
		this.frame = frame;
		this.drawData = rd;
		if (this.frame != null)
			appContext = this.frame.getDocument().getAppContext();
		else if (rd != null)
			appContext = rd.getDocument().getSystemContext();
	}

	/**
	 * Leaves drawData, frame and appContext null.
	 */
	public SlideshowControllerImpl() {
	}

	/*
	 * Sets the slide whose strokes are edited and clears the local stroke lists.
	 */
	protected void setDrawData(PresentationSlide ss) {
		// Clears only the local grid lists and the current path; the strokes already kept in the
		// new slide are not touched.
		drawModel = ss;
		if (penColors != null)
			penColors.clear();
		if (penShapes != null)
			penShapes.clear();
		if (penWidths != null)
			penWidths.clear();
		currentPath.reset();
	}

	/**get the panel if this panel is on*/
	public boolean isActive() {
		if (frame == null) {
			// Inline mode: active while the layout surface exists.
			if (drawData.getLayout() != null)
				return true;
			return false;
		}
		// With a frame, the show counts as active while it is shown or still playing; with both
		// false all input handlers return early.
		if (!frame.isShowActive() && !frame.playing)
			return false;
		return true;
	}

	/**
	 * handles key pressed event
	 * 
	 * @param e key event
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		// Escape is handled before the focus check below, so it works even when the frame lacks
		// focus; other keys are ignored unless the show is active and the frame has focus or the
		// renderer is attached.
		int keyCode = e.getKeyCode();
		boolean ctrlDown = e.isControlDown();
		if (drawData != null)
			drawData.setZOrder(0);
		
		Component focusComp = (Component) e.getSource();
		drawData.setOwner(focusComp);
		if (keyCode == KeyEvent.VK_ESCAPE) {
			// Escape with gridVisible leaves drawing: unflip, drop the stroke being built, unpause
			// and exit drawing, then resume paused playback (state 1) if no pen or highlighter is
			// selected and auto advance is off, and restart a stopped slide timer with its
			// remaining delay.
			if (ShapeContextMenu.gridVisible) {
				if (frame != null) {
					drawData.setFlipped(false);
					activeShape = null;
					frame.setPaused(false);
					drawData.refresh();
					frame.exitDrawing();
				}
				if (drawData != null
							&& drawData.getState() == 1
							&& !isDrawTool() && !drawData.autoAdvance)
						drawData.resume();
				if (drawData != null && drawData.timer != null
						&& !drawData.timer.isRunning())
					restartTimer();
			} else {
				// Escape with a tool active first ends a running transition; otherwise, with no
				// modifier held, it drops back to mode 0 and resets the frame's tool state and
				// cursor. It returns in every case, so it never ends the show.
				if (isToolActive()) {
					if (drawData != null && drawData.isInTransition()) {
						drawData.endTransition();
						return;
					}
					String mtext = KeyEvent.getKeyModifiersText(e
							.getModifiers());

					if (mtext.length() == 0) {
						if (drawData != null
								&& drawData.getState() == 1)
							drawData.playAnimation();
						e.consume();
						// Leaving mode 6 also clears the selected flag of action -98, which
						// updateViewState keeps enabled while mode 6 is on.
						if (ShapeContextMenu.fillMode == 6)
							appContext.getActionManager().setSelectedFlag(-98, false);
						ShapeContextMenu.fillMode = 0;
						if (frame != null) {
							frame.setPaused(false);
							frame.handleToolAt(0, focusComp);
							frame.setFrameState(0);
							frame.controlBar.setCursor(Cursor
									.getDefaultCursor());
						}

						if (drawData.isFlipped() && !ShapeContextMenu.gridVisible && drawData.autoAdvance == false)
							drawData.setFlipped(false);
						drawData.endTransition();
					}
					return;
				}

				// Escape with no tool ends a running transition first, so one press finishes the
				// effect and a second press acts on the show.
				if (drawData != null && drawData.isInTransition()) {
					drawData.endTransition();
					return;
				}

				// Once idle, a pending edit is flushed first; with animated items and visible
				// media the whole page is refreshed instead; only otherwise does Escape end the
				// show, or refresh in inline mode.
				if (drawData == null || drawData.isIdle()) { // Animation complete - exit or return to normal playback.
					
					if (drawData.hasPendingEdit()) {
						drawData.flushPending();
						return;
					}
					if (drawData.hasAnimatedItems() && drawData.hasVisibleMedia()) {
						drawData.refreshAll();
					} else {
						if (frame != null)
							frame.endShow(false);
						else
							drawData.refresh();
					}
				}
			}

			return;
		} else if (!isActive() || frame != null && !frame.hasFocus() && !drawData.isAttached()) {
			return;
		}

		// Home and End unflip the page and then call selectUnfinishedStep with true for Home and
		// false for End.
		if (!ctrlDown)
			switch (keyCode) {
				case KeyEvent.VK_END:
					if (drawData.isFlipped()) {
						drawData.setFlipped(false);
					}
					drawData.selectUnfinishedStep(false);
					break;
				case KeyEvent.VK_HOME:
					if (drawData.isFlipped()) {
						drawData.setFlipped(false);
					}
					drawData.selectUnfinishedStep(true);
					break;
				default:
					break;
			}

		// Ctrl shortcuts set the tool mode in ShapeContextMenu.fillMode and mirror it in the
		// frame: A sets 7, H sets 1, L and P toggle between 2 or 3 and 0, U returns to 0; A, H or
		// U in their own mode do nothing.
		if (ctrlDown) {
			switch (keyCode) {
				case KeyEvent.VK_CANCEL:
					if (frame != null) {
						frame.endShow(false);
					}
					break;
				case KeyEvent.VK_BACK_SPACE:
					if (frame != null) {
						frame.endShow(false);
					}
					break;
				case KeyEvent.VK_A:
					if (ShapeContextMenu.fillMode == 7)
						break;
					ShapeContextMenu.fillMode = 7;
					if (frame != null) {
						frame.handleToolAt(7, focusComp);
						frame.setFrameState(7);
					}
					if (drawData.isFlipped() && !ShapeContextMenu.gridVisible) {
						drawData.setFlipped(false);
					}
					break;
				case KeyEvent.VK_G: {
					if (frame != null)
						frame.showSlideMenu(focusComp);
					break;
				}
				case KeyEvent.VK_H:
					// H, L and P are refused once the show is finished.
					if (drawData.finished)
						return;
					if (ShapeContextMenu.fillMode == 1)
						break;
					ShapeContextMenu.fillMode = 1;
					if (frame != null) {
						frame.handleToolAt(1, focusComp);
						frame.setFrameState(1);
					}
					if (drawData.isFlipped() && !ShapeContextMenu.gridVisible) {
						drawData.setFlipped(false);
					}
					break;
				case KeyEvent.VK_L:
					if (drawData.finished)
						return;
					if (ShapeContextMenu.fillMode == 2) {
						ShapeContextMenu.fillMode = 0;
						if (frame != null) {
							frame.handleToolAt(0, focusComp);
							frame.setFrameState(0);
						}
						break;
					}
					ShapeContextMenu.fillMode = 2;
					if (frame != null) {
						frame.handleToolAt(2, focusComp);
						frame.setFrameState(2);
					}
					if (drawData.isFlipped() && !ShapeContextMenu.gridVisible) {
						drawData.setFlipped(false);
					}
					break;
				// Unlike the other mode keys, switching to mode 3 does not unflip the page.
				case KeyEvent.VK_P: {
					if (drawData.finished)
						return;
					if (ShapeContextMenu.fillMode == 3) {
						ShapeContextMenu.fillMode = 0;
						if (frame != null) {
							frame.handleToolAt(0, focusComp);
							frame.setFrameState(0);
						}
						break;
					}
					ShapeContextMenu.fillMode = 3;
					if (frame != null) {
						frame.handleToolAt(3, focusComp);
						frame.setFrameState(3);
					}
					break;
				}
				case KeyEvent.VK_U:
					if (ShapeContextMenu.fillMode == 0)
						break;
					ShapeContextMenu.fillMode = 0;
					focusComp.setCursor(Cursor.getDefaultCursor());
					if (frame != null) {
						frame.handleToolAt(0, focusComp);
						frame.setFrameState(0);
					}
					if (drawData.isFlipped() && !ShapeContextMenu.gridVisible) {
						drawData.setFlipped(false);
					}
					break;
				default:
					break;
			} // end switch
		} else {
			switch (keyCode) {
			// Back keys: with gridVisible they only leave drawing; otherwise they step back with
			// undoSkipping and then stop a running slide timer.
			case KeyEvent.VK_BACK_SPACE:
			case KeyEvent.VK_PAGE_UP:
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_UP: {
				if (ShapeContextMenu.gridVisible) {
					drawData.setFlipped(false);
					activeShape = null;
					if (frame != null)
						frame.exitDrawing();
					if (drawData != null && drawData.getState() == 1 && !isDrawTool())
						drawData.resume();
					break;
				}
				// An empty page order skips the step back, but the timer is still stopped.
				if (drawData.getPageOrder().length > 0) {
					// While text is active, navigation only refreshes; the same check guards
					// Enter's advance and the forward keys below.
					if (drawData.hasActiveTextSet()) {
						drawData.refresh();
						return;
					}
					drawData.setForward(true);
					drawData.undoSkipping(drawData.finished);
				}
				if (drawData.timer != null && drawData.timer.isRunning())
					drawData.timer.stop();
				break;
			}
			case KeyEvent.VK_ENTER: { // jump to the typed step number
				if (ShapeContextMenu.gridVisible) {
					drawData.setFlipped(false);
					activeShape = null;
					if (frame != null)
						frame.exitDrawing();
					if (drawData != null && drawData.getState() == 1 && !isDrawTool())
						drawData.resume();
					break;
				}
				// Example: typing 1 then 2 leaves numberBuffer at 12, so Enter calls gotoStep(11);
				// on a 10-step show 12 is clamped to 10 and gotoStep(9) runs. Typing only 0 leaves
				// NUM_ACTIVE, which maps to step 1, index 0. With nothing typed, Enter advances
				// like Page Down.
				if (numberBuffer == NUM_ACTIVE) {
					numberBuffer = 1;
				} else {
					if (numberBuffer <= NUM_CONFIRM) {
						numberBuffer = NUM_CONFIRM;
						drawData.syncAutoFlag();
						if (drawData.hasActiveTextSet()) {
							drawData.refresh();
							return;
						}
						drawData.setForward(true);
						drawData.advance();
						break;
					}
					if (numberBuffer > drawData.getPageOrder().length)
						numberBuffer = drawData.getPageOrder().length;
				}
				drawData.gotoStep(numberBuffer - 1);
				// Reset after the jump so the next digits start a new number.
				numberBuffer = NUM_CONFIRM;
				break;
			}
			case KeyEvent.VK_PAGE_DOWN:
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_DOWN: {
				// Forward keys follow the same path as Enter with nothing typed: syncAutoFlag, the
				// text check, then setForward and advance.
				if (ShapeContextMenu.gridVisible) {
					drawData.setFlipped(false);
					activeShape = null;
					if (frame != null)
						frame.exitDrawing();
					if (drawData != null && drawData.getState() == 1 && !isDrawTool())
						drawData.resume();
					break;
				}
				drawData.syncAutoFlag();
				if (drawData.hasActiveTextSet()) {
					drawData.refresh();
					return;
				}
				drawData.setForward(true);
				drawData.advance();
				break;
			}
			// M, O and T move by slide rather than by step, and only while unflipped and either
			// playing or inline; M also refuses while an active render runs.
			case KeyEvent.VK_M: {
				if (!drawData.isFlipped() && (frame == null || frame.playing)
						&& (drawData.getRenderConfig() == null || !drawData.getRenderConfig().isActiveRender())) {
					drawData.setForward(true);
					drawData.advanceSlide(true, 0);
					break;
				}
				return;
			}
			case KeyEvent.VK_O: {
				if (!drawData.isFlipped() && (frame == null || frame.playing)) {
					drawData.setForward(true);
					drawData.advanceSlide(true, 1);
					break;
				}
				return;
			}
			case KeyEvent.VK_T:
				if (!drawData.isFlipped() && (frame == null || frame.playing)) {
					drawData.setForward(true);
					drawData.advanceWith(true);
					break;
				}
				return;
			case KeyEvent.VK_F1:
				drawData.updatePanel(focusComp);
				break;
			// The context-menu key rebuilds the popup each time; from the control bar it opens at
			// the bar's position in the content pane, otherwise 10 pixels into the focused
			// component.
			case KeyEvent.VK_CONTEXT_MENU: {
				if (frame != null) {
					createPopupMenu();
					SlideEditorPanel.currentFrame = frame;
					if (e.getSource() == frame.controlBar) {
						showContextMenu(39, frame
								.getContentPane(),
								frame.controlBar.getX(), frame.controlBar
										.getY());
						break;
					}
					focusComp.setCursor(Cursor.getDefaultCursor());
					showContextMenu(39, focusComp, 10, 10);
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Only when isAttached2: replaces the slide timer with one whose delay is what was left at
	 * focus loss. Example: a 5000 ms window delay with lastDelay 1200 starts a 3800 ms timer; with
	 * lastDelay 6000 the delay is 0 and it fires at once. The old timer is stopped first so the
	 * two never both tick, and drawData is the new timer's ActionListener.
	 */
	private void restartTimer() {
		if (drawData.isAttached2()) {
			int restDelay = (drawData.getWindow2Delay() > lastDelay) ? (drawData
					.getWindow2Delay() - lastDelay) : 0;
			if (drawData.timer != null) {
				drawData.timer.stop();
				drawData.timer = null;
			}
			drawData.timer = new Timer(restDelay, drawData);
			drawData.timer.start();
		}
	}

	/**
	 * States of numberBuffer; any positive value is a typed step number.
	 */
	private static final int NUM_ACTIVE = -1, NUM_CONFIRM = 0;

	/**
	 * key release event
	 * 
	 * @param e key event
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		// Digits are gathered on release, not on press, and only while the show is active and
		// focused or attached; each digit shifts the buffer one decimal place.
		if (isActive()
				&& (frame == null || frame.hasFocus() || drawData
						.isAttached())) {
			int keyCode = e.getKeyCode();
			boolean isShiftPressed = e.isShiftDown();
			if (keyCode >= KeyEvent.VK_0 && keyCode <= KeyEvent.VK_9) {
				// A leading 0 moves to NUM_ACTIVE and further zeros keep it there; the first
				// nonzero digit resets to 0 before being added, so leading zeros drop out, e.g. 0,
				// 0, 5 gives 5.
				if (numberBuffer == NUM_CONFIRM
						&& keyCode == KeyEvent.VK_0) {
					numberBuffer = NUM_ACTIVE;
					return;
				}
				if (numberBuffer == NUM_ACTIVE) {
					if (keyCode == KeyEvent.VK_0) {
						numberBuffer = NUM_ACTIVE;
						return;
					}
					numberBuffer = NUM_CONFIRM;
				}
				numberBuffer = numberBuffer * 10 + keyCode
						- KeyEvent.VK_0;
				return;
			}

			// Keypad digits follow the same rules as the top-row digits.
			if (keyCode >= KeyEvent.VK_NUMPAD0
					&& keyCode <= KeyEvent.VK_NUMPAD9) {
				if (numberBuffer == NUM_CONFIRM
						&& keyCode == KeyEvent.VK_NUMPAD0) {
					numberBuffer = NUM_ACTIVE;
					return;
				}
				if (numberBuffer == NUM_ACTIVE) {
					if (keyCode == KeyEvent.VK_NUMPAD0) {
						numberBuffer = NUM_ACTIVE;
						return;
					}
					numberBuffer = NUM_CONFIRM;
				}
				numberBuffer = numberBuffer * 10 + keyCode
						- KeyEvent.VK_NUMPAD0;
				return;
			}

			// 当不是回车键时，设以前量为0；
			if (keyCode != KeyEvent.VK_ENTER) {
				numberBuffer = NUM_CONFIRM;
			}

			// Shift+F10 opens the context menu 50 pixels into the source component unless
			// gridVisible is set.
			if (isShiftPressed) {
				switch (keyCode) {
					case KeyEvent.VK_F10:
						if (!ShapeContextMenu.gridVisible) {
							e.consume();
							createPopupMenu();
							SlideEditorPanel.currentFrame = frame;
							showContextMenu(39, (Component) e.getSource(), 50, 50);
						}
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * 通过命令号,弹出上下文菜单.
	 * 
	 * @param commandCode
	 * @param comp
	 * @param coordX
	 * @param coordY
	 */
	private void showContextMenu(int commandCode, Component comp, int coordX,
			int coordY) {
		// Uses the helper made by createPopupMenu or recreatePopupMenu, so one of those must run
		// first; when the document's viewport is read-only, action -10 is disabled after the menu
		// is shown.
		toolPopupHelper.showAt(commandCode, comp, coordX, coordY);
		if (drawData.getDocument().getViewport() != null
				&& drawData.getDocument().getViewport().isReadOnly()) {
			appContext.getActionManager().setEnabled3(-10, false);
		}
	}

	/**
	 * handles key typed event
	 * 
	 * @param e key event
	 */
	@Override
	public void keyTyped(KeyEvent e) {
		// Typed characters use the same active-and-focus gate as keyPressed; with gridVisible any
		// typed key only leaves drawing and returns, so none of the letters below act then.
		if (!isActive()
				|| (frame != null && !frame.hasFocus() && !drawData
						.isAttached()))
			return;
		if (drawData != null) {
			drawData.setZOrder(0);
		}
		if (ShapeContextMenu.gridVisible) {
			// An attached2 renderer is unflipped even without a frame, and resume is likewise
			// limited to the attached2 case.
			if (drawData.isAttached2())
				drawData.setFlipped(false);

			if (frame != null) {
				if (drawData.isFlipped())
					drawData.setFlipped(false);
				activeShape = null;
				frame.exitDrawing();
				frame.setPaused(false);
			}
			if (drawData != null
						&& drawData.getState() == 1
						&& !isDrawTool() && drawData.isAttached2())
					drawData.resume();

			return;
		}

		int actionType;
		Component focusComp = (Component) e.getSource();
		drawData.setOwner(focusComp);

		switch (e.getKeyChar()) {
		// N, n and space advance one step; if auto advance is on and the renderer is not busy
		// after the step, the animation starts right away.
		case 'N':
		case 'n':
		case ' ':
			//is flipped?
			if (drawData.isFlipped())
				return;

			drawData.syncAutoFlag();

			if (drawData.hasActiveTextSet()) {
				drawData.refresh();
				return;
			}
			drawData.setForward(true);
			drawData.advance();

			if (drawData != null && !drawData.isBusy()
					&& drawData.autoAdvance)
				drawData.playAnimation();

			break;
		// W and comma pause the show and switch to a white screen; B and period do the same with
		// black. The two action states are set as a pair, one to 1 and the other to 0, so only the
		// chosen screen shows as on.
		case 'w':
		case 'W':
		case ',':
			if (frame != null)
				frame.setPaused(true);
			if (drawData != null) {
				// 可否隐藏幻灯放映工具条 - 颜色板
				if (colorPanel != null && colorPanel.isVisible())
					colorPanel.setVisible(false);

				if (drawData.getRenderConfig() != null
						&& drawData.getRenderConfig().isActiveRender())
					return;

				// 文本存在检测
				if (drawData.hasActiveTextSet()) {
					drawData.refresh();
					return;
				}

				// set to whiteboard
				drawData.setColor2(Color.white,
						focusComp);

				if (frame != null)
					frame.updateCursor(focusComp);
				actionType = -46;
				appContext.getActionManager().setState(actionType, 1);
				actionType = -45;
				appContext.getActionManager().setState(actionType, 0);
			}

			break;
		case '-':
			if (frame != null)
				frame.endShow(false);
			break;
		// Unlike W, active text here only triggers a refresh and the black screen is still set.
		case 'b':
		case 'B':
		case '.':
			if (frame != null)
				frame.setPaused(true);
			if (colorPanel != null && colorPanel.isVisible())
				colorPanel.setVisible(false);
			if (drawData != null) {
				if (drawData.getRenderConfig() != null
						&& drawData.getRenderConfig().isActiveRender())
					return;

				// 文本存在检测
				if (drawData.hasActiveTextSet())
					drawData.refresh();

				// set to blackboard
				drawData.setColor2(Color.black,
						focusComp);

				if (frame != null)
					frame.updateCursor(focusComp);
				actionType = -45;

				appContext.getActionManager().setState(actionType, 1);
				actionType = -46;

				appContext.getActionManager().setState(actionType, 0);
			}
			break;
		// A, a and = cycle the pointer: in mode 0 it toggles between the frame's blank cursor and
		// a restored one, from mode 1 it goes to mode 0 and from mode 2 to mode 1; nothing happens
		// in mode 3, while a popup is open or outside the host.
		case 'a':
		case 'A':
		case '=':
			if (ShapeContextMenu.fillMode != 3) {
				if (popupMenu != null && popupMenu.isVisible())
					;
				else {
					if (drawData.isHostChild(focusComp)) {
						if (ShapeContextMenu.fillMode == 0 && frame != null) {
							if (frame.getCursor() != frame.blankCursor) {
								frame.resetCursor(focusComp);
							} else if (frame.getCursor() == frame.blankCursor) {
								frame.restoreCursor(focusComp);
								focusComp
										.setCursor(Cursor.getDefaultCursor());
							}
						} else if (ShapeContextMenu.fillMode == 1 && frame != null) {
							ShapeContextMenu.fillMode = 0;
							frame.restoreCursor(focusComp);
							frame.setFrameState(2);
							focusComp
									.setCursor(Cursor.getDefaultCursor());
						} else if (ShapeContextMenu.fillMode == 2 && frame != null) {
							ShapeContextMenu.fillMode = 1;
							frame.resetCursor(focusComp);
							frame.setFrameState(1);
						}
					}
				}
			}
			break;
		// E toggles drawing only when action 557 is enabled, there is a frame and no mouse button
		// is held; mousePressed enables that action.
		case 'E':
		case 'e':
			if (drawData.finished)
				return;

			actionType = 557;
			if (appContext.getActionManager().isEnabled3(actionType) && frame != null && !mousePressedFlag)
				frame.toggleDrawing();
			break;
		// H moves into a hidden slide, and only when one exists, the page is not flipped and no
		// text is active.
		case 'H':
		case 'h':
			if (drawData.isFlipped() || !drawData.hasHiddenSlides()) {
				return;
			}
			// 文本存在检测
			if (drawData.hasActiveTextSet())
				return;

			drawData.setForward(true);

			drawData.advanceSlide(true, 2);
			break;
		// P goes back through undo rather than undoSkipping, after the same text check as the
		// other navigation keys.
		case 'p':
		case 'P':
			// 文本存在检测
			if (drawData.hasActiveTextSet()) {
				drawData.refresh();
				return;
			}
			drawData.undo();
			break;
		default:
			break;
		}
	}

	/**
	 * handles mouse click event
	 * 
	 * @param e mouse event
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * handles mouse drag event
	 * 
	 * @param e mouse event
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		// Drags are ignored when inactive, and when attached and the source belongs to the main
		// editor window rather than the show host.
		if (!isActive()) {
			return;
		}
		Component comp = (Component) e.getSource();
		if (drawData != null && drawData.isAttached() && comp != frame
				&& !drawData.isHostChild(comp)
				&& SwingUtilities.getWindowAncestor(comp) instanceof MainFrame) {
			return;
		}
		if (frame != null) {
			frame.updateCursor(comp);
		}

		// drag mouse using mouse button and in custom tool.
		if (isToolActive() && EBeanUtilities.isLeftButton(e)) {
			if (isSpecialMode()) { // erase mode.
				handleErase(e);
				return;
			}

			try {
				Dimension dim = drawData.getSizeFor(comp, e.getX(), e.getY());
				// With the frame's pen buttons shown, one continuous path is kept and redrawn
				// whole. A pen change mid-stroke first records the old pen's width and color from
				// lastPenCode, so the part already drawn keeps its look, and restarts the path at
				// the last point.
				if (frame != null && frame.showButtons) {
					// if the pen is changed, save current path.
					if (penCode != lastPenCode) {
						if (penColors == null) {
							penColors = new ArrayList();
							penWidths = new ArrayList();
						}
						if (ShapeContextMenu.gridVisible) {
							if (penShapes == null)
								penShapes = new ArrayList();
							// Only in grid mode is the path itself kept; otherwise only the color
							// and width lists grow here.
							penShapes.add((GeneralPath) currentPath.clone());
						}

						encodeWidth(lastPenCode, true);
						encodeColor(lastPenCode, true);
						currentPath.reset();
						currentPath.moveTo(startX, startY);
					}

					lastPenCode = penCode;
					Graphics2D g2d = (Graphics2D) drawData
							.getCanvas().getGraphics();
					g2d.setColor(ShapeContextMenu.defaultColor);
					// Width follows penCode; for the default code 17 the width bit 1 gives 2.25.
					BasicStroke stroke = new BasicStroke(widthFor(false), 1, 1);
					g2d.setStroke(stroke);

					// The control point equals the start point, so each quad is in effect a
					// straight segment from the last point to the new one.
					currentPath.quadTo(startX, startY, dim.width, dim.height);
					if (activeShape != null)
						activeShape.insert((float) startX - drawData.getOffsetX(),
								(float) startY - drawData.getOffsetY(), (float) dim
										.getWidth()
										- drawData.getOffsetX(), (float) dim
										.getHeight()
										- drawData.getOffsetY(), drawData
										.getScaleX(), drawData.getScaleY(),
								null, 0);

					g2d.draw(currentPath);

					startX = dim.width;
					startY = dim.height;
				} else {
					// Without pen buttons, outside grid mode the path holds only the newest
					// segment; in grid mode it keeps growing in offset-free coordinates and is
					// stored on release. A highlighter on a black background draws nothing.
					boolean grid = ShapeContextMenu.gridVisible;
					if (!grid) {
						currentPath.reset();
						currentPath.moveTo(startX, startY);
					} else // highlighter on a black background draws nothing.
					if (Color.BLACK.equals(ShapeContextMenu.backColor)
							&& ShapeContextMenu.fillMode == 4)
						return;

					penColor = ShapeContextMenu.defaultColor;
					pathPreview.reset();
					pathPreview.moveTo(startX, startY);
					pathPreview.lineTo(dim.width, dim.height);

					currentPath
							.lineTo(
									dim.width
											- (grid ? drawData.getOffsetX()
													: 0),
									dim.height
											- (grid ? drawData.getOffsetY()
													: 0));

					// Highlighter points for the paint loop are stored in pointer coordinates,
					// without removing the offset.
					if (drawData.isAttached() && pointList != null
							&& isHighlightMode()) {
						pointList.add(Float.valueOf(dim.width));
						pointList.add(Float.valueOf(dim.height));
					}

					if (activeShape != null)
						activeShape.insert((float) startX - drawData.getOffsetX(),
								(float) startY - drawData.getOffsetY(), (float) dim
										.getWidth()
										- drawData.getOffsetX(), (float) dim
										.getHeight()
										- drawData.getOffsetY(), drawData
										.getScaleX(), drawData.getScaleY(),
								null, 0);

					// The segment start moves on before the preview is drawn, which paints the
					// pathPreview set just above.
					startX = dim.width;
					startY = dim.height;
					drawPreviewSegment();
				}
				// With an offset view, isPrinting becomes true while the point is outside the
				// component bounds and false when back inside; once it is true this block is
				// skipped, so the flag is not cleared here.
				if (drawData != null && !drawData.isPrinting) {
					if (drawData.getOffsetX() != 0
							|| drawData.getOffsetY() != 0) {
						if (drawData.getComponentBounds().contains(startX,
								startY) == false) {
							drawData.isPrinting = true;
						} else {
							drawData.isPrinting = false;
						}
					}
				}
			} catch (Exception e2) {
			}
		} else {
			// Swipe: a drag more than 200 pixels from the frame's gesture start moves the show. dx
			// and dy are start minus current, so a swipe left or up is positive and advances:
			// start (500,300) with pointer (250,300) gives dx 250. Pointer (750,300) gives dx
			// -250, which passes the size test but not the positive test, so it undoes.
			if (drawData != null && frame != null && frame.isGesturePressed()) {
				int dx = frame.getGestureStartX() - e.getX();
				int dy = frame.getGestureStartY() - e.getY();
				if (Math.abs(dx) > 200 || Math.abs(dy) > 200) {
					if (dx > 200 || dy > 200) {
						drawData.advance();
						if (frame != null)
							frame.setGestureBlocked(true);
					} else {
						drawData.undo();
						frame.setGestureBlocked(true);
					}
				}
			}
		}
	}

	/**
	 * Fills a highlighter stroke along the flattened path as quads of the
	 * given height.
	 * 
	 * @param g2 Graphics2D used to fill path.
	 * @param gp Stroked GeneralPath.
	 * @param lineWidth the line width.
	 * @param oldScale horizontal scale factor.
	 * @param newScale vertical scale factor.
	 * @param startPoint not used.
	 */
	public void fillStrokedPath(Graphics2D g2, GeneralPath gp,
			float lineWidth, double oldScale, double newScale,
			Point2D startPoint) {
		// Fills a band along the path: each pair of consecutive points becomes a quad shifted up
		// and down by halfHeight, so the band's vertical thickness doesn't change with direction.
		// getPathIterator with flatness 1.0 turns curves into lines, so only move, line and close
		// segments appear; close is skipped and a move joins the previous point like a line.
		if (gp == null)
			return;

		PathIterator pi = gp
				.getPathIterator(new AffineTransform(), 1.0);
		// -1000 marks that no previous point has been seen yet.
		float ltrx = -1000; // virtual x.
		float ltry = -1000; // virtual y.
		// Example: thickStroke's 7.56 at DPIZoom 1 gives halfHeight 10.08, so each quad spans
		// about 20 pixels vertically, times newScale. The horizontal half width is 0, so oldScale
		// has no effect.
		float halfHeight = lineWidth * 4 / 3;
		float o_halfWidth = 0;
		GeneralPath pp = new GeneralPath();
		float x1; // x1.
		float y1; // y1.
		float x2; // x2.
		float y2; // y2.
		// store rendering hints for later restoration.
		RenderingHints rh = g2.getRenderingHints();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		while (!pi.isDone()) {
			float[] coords = new float[6];
			int fc = pi.currentSegment(coords);
			if (fc == PathIterator.SEG_MOVETO
					|| fc == PathIterator.SEG_LINETO) {
				if (ltrx == -1000 && ltry == -1000) {
					ltrx = coords[0];
					ltry = coords[1];
				} else {
					// A vertical segment would give a zero-width quad, so its end x is nudged by
					// DPIAdjust(3); the nudged value also becomes the next start point.
					if (coords[0] == ltrx)
						coords[0] = ltrx + UIConstants.DPIAdjust(3);

					pp.reset();
					x1 = (float) (ltrx - o_halfWidth * oldScale);
					y1 = (float) (ltry - halfHeight * newScale);
					pp.moveTo(x1, y1);

					x2 = (float) (coords[0] - o_halfWidth * oldScale);
					y2 = (float) (coords[1] - halfHeight * newScale);
					pp.lineTo(x2, y2);

					x1 = (float) (coords[0] + o_halfWidth * oldScale);
					y1 = (float) (coords[1] + halfHeight * newScale);
					pp.lineTo(x1, y1);

					x1 = (float) (ltrx + o_halfWidth * oldScale);
					y1 = (float) (ltry + halfHeight * newScale);
					pp.lineTo(x1, y1);

					pp.closePath();
					g2.fill(pp);
					ltrx = coords[0];
					ltry = coords[1];
				}
			}

			pi.next();
		}
		// Restores the hints saved above, so the caller's Graphics keeps its own settings.
		g2.setRenderingHints(rh);
	}

	/**
	 * Erases strokes touched by the pointer's path since the last sample: grid strokes come from
	 * penShapes, otherwise from drawModel unless the show is finished. With no strokes it returns
	 * without touching hotX and hotY.
	 */
	private void handleErase(MouseEvent e) {
		int shapeCount = 0;
		boolean grid = ShapeContextMenu.gridVisible;

		if (grid) {
			shapeCount = (penShapes != null) ? penShapes.size() : 0;
		} else {
			shapeCount = (drawModel != null && !drawData.finished) ? drawModel
					.getShapeCount()
					: 0;
		}

		Component drawingComp = (Component) e.getSource();
		boolean hostComp = drawData.isHostChild(drawingComp);
		if (shapeCount == 0)
			return;
		int mnum = 0;

		/*
		 * Formula for converting from component coordinates to virtual points
		 */
		double scaleX = 1;
		double scaleY = 1;
		// Grid strokes are in pointer units (scale 1); slide strokes use the renderer scale,
		// divided again by getScale when the event came from a host child. Outside the host, x is
		// shifted by the layout's x position.
		scaleX = grid ? scaleX : drawData.getScaleX();
		scaleY = grid ? scaleY : drawData.getScaleY();
		if (hostComp)
			scaleX = scaleX / drawData.getScale();

		if (hostComp)
			scaleY = scaleY / drawData.getScale();

		int x = (int) (e.getPoint().getX());
		int y = (int) (e.getPoint().getY());
		if (!hostComp)
			x = (int) (x - drawData.getLayout()
					.getLocation().getX());
		// The current point is shifted by (-1, -3); hitTest checks the segment from the previous
		// sample b2 to this point with tolerance 3.
		Point2D a2 = new Point(x - 1, y - 3);
		Point b2 = new Point((int) hotX, (int) hotY);

		// mnum counts removals, so the loop bound shrinks with the list; each removal repaints the
		// layout and refreshes the renderer.
		for (int i = 0; i < shapeCount - mnum; i++) {
			Shape p = ObjectRenderUtil
					.transformShape(
							grid ? ((Shape) penShapes.get(i)) : drawModel
									.getShapePath(i), scaleX, scaleY, null);
			// Grid strokes wider than 2.0 and slide strokes of style 2 are tested with code 117,
			// others with 113; 117 is also what getFlagCode returns.
			int itemType = grid ? ((((Float) penWidths.get(i)).floatValue() > 2.0F) ? 2
					: 1)
					: drawModel.getShapeStyle(i);
			boolean isContains = HeadTable.hitTest(new GeneralPath(p), b2, a2,
					3,
					(itemType == 2) ? 117
							: 113);
			if (isContains) {
				mnum++;
				if (grid) {
					penShapes.remove(i);
					penColors.remove(i);
					penWidths.remove(i);
				} else {
					drawModel.removeShape(i);
					drawData.refresh();
				}
				drawData.getLayout().repaint();
				drawData.refresh();
			}
		}
		// The current point becomes the previous sample, so the next drag tests the segment
		// starting here.
		hotX = a2.getX();
		hotY = a2.getY();
	}

	/**
	 * Repaints stored strokes onto g2d. In grid mode it draws the local parallel lists and
	 * returns; otherwise it draws drawModel's strokes scaled by the renderer, and nothing once the
	 * show is finished.
	 */
	public void paintStrokes(Graphics2D g2d) {
		int shapeCount = 0;
		if (drawModel != null && !drawData.finished)
			shapeCount = drawModel.getShapeCount();
		int cCount, cPathCount, cWidthCount;
		BasicStroke bs;
		Color sc;
		if (ShapeContextMenu.gridVisible) {
			if (penColors == null)
				return;
			// With pen buttons, each stroke uses its stored width and color; drawing stops at the
			// first index past both the path count and the width count.
			if (frame != null && frame.showButtons) {
				cCount = penColors.size();
				cPathCount = (penShapes == null) ? 0 : penShapes.size();
				cWidthCount = penWidths.size();

				for (int i = 0; i < cCount; i++) {
					if (i >= cPathCount && i >= cWidthCount)
						break;
					bs = new BasicStroke(((Float) penWidths.get(i)).floatValue(),
							1, 1);
					g2d.setStroke(bs);
					sc = (Color) penColors.get(i);
					g2d.setColor(sc);
					g2d.draw((Shape) penShapes.get(i));
				}
			} else {
				cCount = penColors.size();
				cPathCount = (penShapes == null) ? 0 : penShapes.size();
				cWidthCount = penWidths.size();

				RenderingHints rh = g2d.getRenderingHints();
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				for (int i = 0; i < cCount; i++) {
					if (i >= cPathCount && i >= cWidthCount)
						return;
					sc = (Color) penColors.get(i);

					// Widths above 2.0 are filled as bands with transparency 30 unless black; the
					// band height comes from thickStroke whatever width was stored.
					if (((Float) penWidths.get(i)).floatValue() > 2.0F) {
						if (!sc.equals(Color.black)) {
							sc = ColorUtil2.applyTransparency(
									sc, 30);
						}

						g2d.setPaint(sc);
						fillStrokedPath(g2d, (GeneralPath) penShapes.get(i),
								thickStroke.getLineWidth(), 1.0, 1.0,
								new Point2D.Float(0f, 0f));
					} else {
						bs = new BasicStroke(((Float) penWidths.get(i)).floatValue(),
								1, 1);
						g2d.setStroke(bs);
						g2d.setPaint(sc);
						g2d.draw((Shape) penShapes.get(i));
					}

				}
				g2d.setRenderingHints(rh);
			}
			return;
		}

		if (shapeCount == 0)
			return;

		// With pen buttons, a slide stroke is drawn only while a matching ratio exists, and that
		// ratio is its width, so getRatioCount limits how many are shown.
		if (frame != null && frame.showButtons) {
			cCount = shapeCount;
			cPathCount = drawModel.getRatioCount();
			for (int i = 0; i < cCount; i++) {
				if (i >= cPathCount)
					break;
				bs = new BasicStroke(drawModel.getShapeRatio(i).floatValue(), 1, 1);
				g2d.setStroke(bs);
				sc = drawModel.getShapeColor(i);
				g2d.setColor(sc);

				g2d.draw(ObjectRenderUtil.transformShape(drawModel
						.getShapePath(i), drawData.getScaleX(), drawData
						.getScaleY(), null));
			}
		} else {
			// Without pen buttons, pen strokes use a fixed 2-pixel stroke and style 2 strokes are
			// filled as bands; penType is overwritten with each stroke's style along the way.
			bs = new BasicStroke(2.0F, 1, 1);
			g2d.setStroke(bs);

			RenderingHints rh = g2d.getRenderingHints();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			double scaleX = drawData.getScaleX();
			double scaleY = drawData.getScaleY();
			for (int i = 0; i < shapeCount; i++) {
				Shape shape = ObjectRenderUtil
						.transformShape(drawModel
								.getShapePath(i), scaleX, scaleY, null);
				sc = drawModel.getShapeColor(i);
				penType = drawModel.getShapeStyle(i);
				g2d.setPaint(sc);
				if (penType == 2) {
					if (!sc.equals(Color.black))
						sc = ColorUtil2
								.applyTransparency(sc, 30);
					g2d.setPaint(sc);
					fillStrokedPath(g2d, new GeneralPath(shape), thickStroke
							.getLineWidth(), 1.0, 1.0, new Point2D.Float(0f, 0f));
				} else
					g2d.draw(shape);
			}
			g2d.setRenderingHints(rh);
		}
	}

	/**
	 * In highlighter mode (4) a non-black color goes through ColorUtil2.applyTransparency with 30;
	 * in other modes, and for black, the color is returned unchanged.
	 */
	public static Color adjustColor(Color sc) {
		if (ShapeContextMenu.fillMode == 4 && !sc.equals(Color.black)) {
			sc = ColorUtil2.applyTransparency(sc, 30);
		}
		return sc;
	}

	/**
	 * Reads the width bits of a pen code: bit 1 wins over bit 2, and neither means 4. With
	 * setParam the width is also appended to penWidths when that list exists. Example: code 20 (4
	 * + 16) has neither bit 1 nor 2, so it returns 4 and stores width 1.0.
	 */
	private int encodeWidth(int code, boolean setParam) {
		if ((code & 1) == 1) {
			if (penWidths != null && setParam)
				penWidths.add(Float.valueOf(2.25f));
			return 1;
		} else if ((code & 2) == 2) {
			if (penWidths != null && setParam)
				penWidths.add(Float.valueOf(1.5f));
			return 2;
		} else {
			if (penWidths != null && setParam)
				penWidths.add(Float.valueOf(1.0f));
			return 4;
		}
	}

	/**
	 * Color bits are tested in the order 8, 16, then default 32, so a code with both 8 and 16
	 * reads as blue. Example: 17 returns 16, red. The result lets callers rebuild a code, e.g. 4 +
	 * encodeColor(17) = 20.
	 */
	private int encodeColor(int code, boolean setParam) {
		if ((code & 8) == 8) {
			if (penColors != null && setParam)
				penColors.add(Color.BLUE);
			return 8;
		} else if ((code & 16) == 16) {
			if (penColors != null && setParam)
				penColors.add(Color.RED);
			return 16;
		} else {
			if (penColors != null && setParam)
				penColors.add(Color.BLACK);
			return 32;
		}
	}

	/**
	 * Empties the local grid lists but keeps them allocated; with clearHooks the slide's strokes
	 * in drawModel are removed too, which needs drawModel to be set.
	 */
	public void clearStrokes(boolean clearHooks) {
		if (penShapes != null)
			penShapes.clear();
		if (penColors != null)
			penColors.clear();
		if (penWidths != null)
			penWidths.clear();
		if (clearHooks)
			drawModel.clearAllShapes();
	}

	/**
	 * Compares full ARGB values, so a change in alpha alone counts; false before any stroke has
	 * set penColor.
	 */
	public boolean isColorChanged() {
		if (penColor == null)
			return false;

		if (penColor.getRGB() != ShapeContextMenu.defaultColor
				.getRGB())
			return true;
		else
			return false;
	}

	/**
	 * Returns the last pen color through adjustColor, so in highlighter mode it comes back with
	 * transparency.
	 */
	public Color getPenColor() {
		return adjustColor(penColor);
	}

	/**
	 * True between a pen button change and the next drag, which copies penCode into lastPenCode.
	 */
	public boolean isWidthChanged() {
		if (lastPenCode != penCode)
			return true;
		return false;
	}

	/**
	 * Decodes the color bits of the current or last pen code; the default 17 gives red.
	 */
	public Color colorFor(boolean last) {
		int code = (last) ? lastPenCode : penCode;
		if ((encodeColor(code, false) == 8)) {
			return Color.BLUE;
		} else if ((encodeColor(code, false) == 16)) {
			return Color.RED;
		} else {
			return Color.BLACK;
		}
	}

	/**
	 * Width in pixels for the code's width bit, 2.25, 1.5 or 1.0; the default 17 gives 2.25.
	 */
	public float widthFor(boolean last) {
		int code = (last) ? lastPenCode : penCode;
		if ((encodeWidth(code, false) == 1)) {
			return 2.25f;
		} else if ((encodeWidth(code, false) == 2)) {
			return 1.5f;
		} else {
			return 1.0f;
		}
	}

	/**
	 * Returns the live path, not a copy, so callers see later changes.
	 */
	public GeneralPath getPath() {
		return currentPath;
	}

	/**
	 * handles mouse entered event
	 * 
	 * @param e mouse event
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * handles mouse exited event
	 * 
	 * @param e mouse event
	 */
	@Override
	public void mouseExited(MouseEvent e) {
		// Only when attached and the frame lacks focus: climbs the parents to the enclosing Frame
		// and resets its cursor if that Frame is the renderer's window.
		Component comp = (Component) e.getSource();
		if (drawData != null && drawData.isAttached() && frame != null
				&& !frame.hasFocus()) {
			while (!(comp instanceof Frame))
				comp = comp.getParent();
			if (comp == drawData.getWindow())
				comp.setCursor(Cursor.getDefaultCursor());
			return;
		}
	}

	/**
	 * handles mouse move event
	 * 
	 * @param e mouse event
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		// Ignored entirely in mode 1. Outside the host children, or over the control bar, only the
		// default cursor is set.
		if (ShapeContextMenu.fillMode == 1)
			return;

		Component comp = (Component) e.getSource();

		if (!drawData.isHostChild(comp)
				&& !drawData.isHostChild(comp) || frame != null
				&& comp == frame.controlBar) {
			comp.setCursor(Cursor.getDefaultCursor());
			return;
		}

		// Hover highlight moves from the old item to the new one; while the pressed item is being
		// edited, the hover state is left unchanged.
		ISolidObject newHover = drawData.solidAt(e.getX(), e.getY());

		if (pressedObject == null || !pressedObject.isEditing()) {
			if (newHover != null) {
				if (hoverObject != null) {
					if (hoverObject != newHover) {
						drawData.setHighlighted(false, hoverObject);
						drawData.setHighlighted(true, newHover);
					}
				} else {
					drawData.setHighlighted(true, newHover);
				}
			} else {
				if (hoverObject != null) {
					drawData.setHighlighted(false, hoverObject);
				}
			}

			hoverObject = newHover;
		}

		// Editable placeholders get the same hover handling, tracked separately in hoverEdit.
		ISolidObject newHoverPlaceholder = drawData.editableAt(e.getX(), e.getY());

		if (pressedLabel == null || !pressedLabel.isEditing()) {

			if (newHoverPlaceholder != null) {
				if (hoverEdit != null) {
					if (hoverEdit != newHoverPlaceholder) {
						drawData.setHighlighted(false, hoverEdit);
						drawData.setHighlighted(true, newHoverPlaceholder);
					}
				} else {
					drawData.setHighlighted(true, newHoverPlaceholder);
				}
			} else {
				if (hoverEdit != null) {
					drawData.setHighlighted(false, hoverEdit);
				}
			}

			hoverEdit = newHoverPlaceholder;
		}

		// The elapsed-time toolbar is shown only while the pointer is over its bounds, no text is
		// active and the show is not finished; after the show ends, leaving its area repaints that
		// region to clear it.
		if (frame != null && e.getSource() == frame && isActive()) {
			ElapsedTimeLabel label = frame.getToolbar();
			boolean inside = label.getBounds().contains(e.getX(), e.getY());
			boolean wasVisible = label.isVisible();
			label
					.setVisible(drawData != null && !drawData.hasActiveTextSet()
							&& !drawData.finished && inside);
			if (drawData.finished && wasVisible && !inside) {
				Rectangle r = label.getBounds();
				frame.repaint(r.x, r.y, r.width, r.height);
			}

		}

		Dimension dim = drawData.getSizeFor(comp, e.getX(), e.getY());
		drawData.setZOrder(0);

		// lmv is true only when no earlier position was stored (0,0), so the first move skips the
		// handleCommand call below.
		boolean lmv = false;
		if (lastX == 0 && lastY == 0)
			lmv = true;

		lastX = dim.width;
		lastY = dim.height;
		int flag = 1;

		// Over the control bar the hit flag is 0; otherwise the renderer's hitTest supplies it,
		// starting from 1.
		if (frame != null && (comp == frame.controlBar))
			flag = 0;
		else
			flag = drawData.hitTest(flag, lastX, lastY);
		// Active text or gridVisible force flag 0 and skip the object tests; otherwise the media
		// panel is hidden if the pointer left it, and findHitObject refreshes hitFound and
		// hitVisible.
		if (drawData != null && drawData.hasActiveTextSet()
				|| ShapeContextMenu.gridVisible) {
			flag = 0;
		} else {
			setHitInfo(lastX, lastY);
			hitFound = false;
			hitVisible = false;
			// test other hit. if true, show the hand cursor.
			findHitObject(comp, lastX, lastY);
			if (frame != null && !hitFound) {
				if (flag != 1
						&& flag != 2
						&& flag != 3
						&& flag != 4
						&& flag != 5
						&& flag != 8)
					frame.updateCursor(comp);
			}
			// A hit on an object not of type 5 or 6 is treated like flag 1 and gets the hand
			// cursor.
			if (hitFound && hitVisible == false) { // hand type cursor
				flag = 1;
			}
		}

		// Flags 1, 4, 5 and 8 show the hand unless a tool is active; 2 and 3 also call
		// handleCommand(1) except on the first move or in mode 2; 9 leaves the cursor; any other
		// flag restores the tool cursor and clears the renderer's selection when it has focus.
		switch (flag) {
		case 1:
		case 8:
			if (!isToolActive())
				comp.setCursor(EBeanUtilities
						.getHandCursor());
			break;
		case 2:
		case 3:
			if (flag == 3 && frame != null) {
				if (!isToolActive())
					comp.setCursor(EBeanUtilities
							.getHandCursor());
			}
			if (!lmv && ShapeContextMenu.fillMode != 2)
				drawData.handleCommand(1,
						comp, lastX, lastY);
			break;
		case 4:
		case 5: {
			if (!isToolActive())
				comp.setCursor(EBeanUtilities
						.getHandCursor());
		}
			break;
		case 9:
			break;
		default:
			if (comp != null && frame != null
					&& (comp == frame.controlButton1
							|| comp == frame.controlButton2
							|| comp == frame.controlButton3 || comp == frame.controlButton4)) {
				comp.setCursor(Cursor.getDefaultCursor());
			} else {
				applyCursor(comp);
			}
			if (drawData.hasFocus)
				drawData.updateSelection(false, -1);
			break;
		}

		if (drawData == null)
			return;

		// A solid object under the pointer ends with the hand cursor, overriding any cursor set
		// above.
		if (newHover != null) {
			comp
					.setCursor(EBeanUtilities
							.getHandCursor());

		}

		if (frame != null && comp != lastSource) {
			frame.updateControlIcons(comp);
		}
		lastSource = comp;
	}

	/**
	 * Returns true when the point lies inside the visible media panel, edges included: with x 100
	 * and width 50, px 150 still counts. Otherwise the panel is hidden. Without a frame or panel
	 * it returns false.
	 */
	private boolean setHitInfo(int px, int py) {
		if (frame != null) {
			colorPanel = (frame.getMediaPlayer() != null) ? frame
					.getMediaPlayer() : null;
			if (colorPanel != null) {
				Rectangle f = colorPanel.getBounds();
				if (colorPanel.isVisible()
						&& px >= f.x
						&& px <= f.x + f.width
						&& py >= f.y
						&& py <= f.y + f.height)
					return true;
				else
					colorPanel.setVisible(false);
			}
		}
		return false;
	}

	/* test hit */
	private void findHitObject(Component parent, int px, int py) {
		// Finds the clickable object under (px, py) and records it in hitFound, hitShape and
		// hitObjectId; nothing is done with no shapes or when the renderer is not dirty. Shapes
		// are scanned from the last index down, skipping unclickable items and empty placeholders.
		Shape[] shapes = drawData.getShapes();
		if (shapes == null)
			return;
		if (!drawData.isDirty())
			return;
		int hitEntry = -1;
		int j2 = shapes.length;
		while (j2-- > 0) {

			ISolidObject target = drawData.getObjects3()[j2];
			if (!drawData.isClickable(target))
				continue;

			if (ShapeUtil.isValidPlaceHolder(target
					.getPlaceHolderType())
					&& !target.hasContent())
				continue;

			int dx = drawData.getOffsetX();
			int dy = drawData.getOffsetY();

			// With a nonzero offset the point must also be inside the component bounds; shapes are
			// tested in offset-free coordinates.
			boolean isRParent = (dx == 0 && dy == 0)
					|| (drawData.getComponentBounds()
					.contains(px, py));
			if (isRParent && shapes[j2] != null && shapes[j2].contains(px - dx, py - dy)) {
				if (target.getObjectType() == 6
						|| target.getObjectType() == 5)
					hitVisible = true;
				hitFound = true;
				hitShape = shapes[j2];
				hitObjectId = target.getObjectID();
				// When several shapes contain the point, the one with the higher index inside its
				// parent is kept.
				if (hitEntry == -1) {
					hitEntry = j2;
				} else {
					int oldId = target.getParent().indexOf(target);
					target = drawData.getObjects3()[hitEntry];
					int newIndex = target.getParent().indexOf(target);
					if (newIndex > oldId) {
						hitShape = shapes[hitEntry];
						hitObjectId = target.getObjectID();
					} else {
						hitEntry = j2;
					}
				}

				// Then objects from the end of getObjects2 down to the target's layer are checked,
				// e.g. with 5 entries and layer 2 the indices 4, 3 and 2. One that is also in
				// getObjects3 and covers the point becomes the hit; any other covering one, or a
				// point outside the hit's bounds, clears hitFound.
				int ndx = drawData.getObjects2().length;

				while (ndx-- > drawData.getDocument().getLayer(target)) {
					if (!drawData.isClickable(drawData.getObjects2()[ndx]))
						continue;

					Shape xlShape = ObjectRenderUtil.transformShape(drawData
							.getObjects2()[ndx]
							.getShowBounds(6),
							drawData.getScaleX(),
							drawData.getScaleY(), drawData.getPageModel2());
					Rectangle xlRect = new Rectangle(xlShape.getBounds().x
							+ drawData.getOffsetX(), xlShape.getBounds().y
							+ drawData.getOffsetY(), xlShape.getBounds().width,
							xlShape.getBounds().height);

					for (int dix = 0; dix < drawData.getObjects3().length; dix++) {
						if (drawData.getObjects3()[dix] == drawData
								.getObjects2()[ndx] && xlRect.contains(px, py)) {
							hitShape = xlShape;
							hitObjectId = drawData.getObjects2()[ndx]
									.getObjectID();
							return;
						}
					}

					Rectangle hitRect = new Rectangle(hitShape.getBounds().x
							+ drawData.getOffsetX(), hitShape.getBounds().y
							+ drawData.getOffsetY(), hitShape.getBounds().width,
							hitShape.getBounds().height);

					if (xlRect.contains(px, py)
							|| !hitRect.contains(px, py)) {
						hitFound = false;
						return;
					}
					hitFound = true;
				}
			}
		}
	}

	/**
	 * handles mouse pressed event
	 * 
	 * @param e mouse event
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		// Only presses on host children or the host component are handled. A solid object or
		// editable label under the pointer is stored and nothing else runs, so the release can
		// open it for editing.
		mousePressedFlag = true;
		Component ccmp = (Component) e.getSource();

		if (!drawData.isHostChild(ccmp)
				&& !drawData.isHostChild(ccmp) && !drawData
				.isHostComponent(ccmp))
			return;

		pressedObject = drawData.solidAt(e.getX(), e.getY());
		if (pressedObject != null) {
			return;
		}

		pressedLabel = drawData.editableAt(e.getX(), e.getY());
		if (pressedLabel != null) {
			return;
		}

		// A left press on the host component itself ends any transition and advances the frame,
		// and returns before any stroke code.
		if (EBeanUtilities.isLeftButton(e)) {
			if (drawData.isHostComponent(ccmp)) {
				drawData.endTransition();

				if (!drawData.finished && frame != null)
					frame.advance();

				ccmp
						.setCursor(Cursor.getDefaultCursor());
				return;
			}
		}

		// With gridVisible and no tool, a left press outside the four control buttons only
		// unflips, and only when auto advance is off.
		if (ShapeContextMenu.gridVisible && isActive() && EBeanUtilities.isLeftButton(e)
				&& ccmp != frame.controlButton3
				&& ccmp != frame.controlButton4
				&& ccmp != frame.controlButton1
				&& ccmp != frame.controlButton2
				&& !isToolActive()) {
			if (!drawData.autoAdvance)
				drawData.setFlipped(false);
			return;
		}

		// The press point also seeds the eraser's previous sample in hotX and hotY.
		Dimension dim = drawData.getSizeFor(ccmp, e.getX(), e.getY());
		int dx = dim.width;
		int dy = dim.height;
		hotX = dx;
		hotY = dy;
		int flag = 1;
		if (drawData.finished || ShapeContextMenu.fillMode == 1 || (frame != null && ccmp == frame.controlBar))
			flag = 0;
		else
			flag = drawData.hitTest(0, dx, dy);

		drawData.setZOrder(0);

		// A left press on flag 1 or 3 marks a drag, which the release consumes so the click does
		// not also advance.
		if (EBeanUtilities.isLeftButton(e)
				&& (flag == 1 || flag == 3)) {
			dragStarted = true;
		}

		if (frame != null && !hitFound)
			frame.updateCursor(ccmp);

		// Presses that only bring focus to the frame, or that land while the tool popup is open,
		// set cursorFollows to false so the release ignores them.
		if ((frame != null && (!frame.hasFocus() && !drawData.isAttached()))
				|| drawData.isAttached()
				&& toolPopupHelper != null
				&& toolPopupHelper.isVisible()) {
			cursorFollows = false;
		}

		// Pen toolbar labels rewrite penCode and keep the other half: color labels add 32, 16 or 8
		// to the current width bits, width labels add 4, 2 or 1 to the color bits. Example: from
		// 17, label 4 gives 4 + 16 = 20, a red pen of width 1.0. Labels 7 and 8 step back and
		// forward instead.
		if (isDrawTool() && frame != null) {
			if (ccmp == frame.buttonLabel6) {
				ShapeContextMenu.defaultColor = Color.BLACK;
				penCode = 32 + encodeWidth(penCode, false);
			} else if (ccmp == frame.buttonLabel2) {
				ShapeContextMenu.defaultColor = Color.RED;
				penCode = 16 + encodeWidth(penCode, false);
			} else if (ccmp == frame.buttonLabel3) {
				ShapeContextMenu.defaultColor = Color.BLUE;
				penCode = 8 + encodeWidth(penCode, false);
			} else if (ccmp == frame.buttonLabel4) {
				penCode = 4 + encodeColor(penCode, false);
			} else if (ccmp == frame.buttonLabel5) {
				penCode = 2 + encodeColor(penCode, false);
			} else if (ccmp == frame.buttonLabel1)
				penCode = 1 + encodeColor(penCode, false);
			else if (ccmp == frame.buttonLabel7) {
				drawData.undo();
				return;
			} else if (ccmp == frame.buttonLabel8) {
				drawData.setForward(true);
				drawData.advance();
				return;
			}
		}

		// control buttons open their popup menus.
		if (frame != null) {
			if (EBeanUtilities.isLeftButton(e)) {
				if (!hitFound)
					frame.updateCursor(ccmp);
				if (ccmp == frame.controlButton3) {
					updateMenuState();
					if (backMenu != null) {
						backMenu = null;
						frame.controlButton4
								.setSelected(false);
					}

					if (frontMenu == null) {
						frontMenu = new LeaderResolver(ccmp,
								0, 0, 0, 0, this, appContext);
						frontMenu.flag |= 0x40000000;

						AnimationUtils.createMenuItem(1588, 3, frontMenu,
								appContext);
						AnimationUtils.createMenuItem(1023, 3, frontMenu,
								appContext);
						AnimationUtils.createMenuItem(1563, 3, frontMenu,
								appContext);

						frontMenu.addSeparator();

						boolean enabled = true;
						if (drawData.finished) {
							enabled = false;
						}

						CellVisitState.createColorMenu(frontMenu, null, null,
								frame, new Object[]{
										null, 0, null, null,
										Boolean.FALSE, Boolean.FALSE},
								null, 0, -1, enabled);
						frontMenu.addSeparator();

						AnimationUtils.createMenuItem(1578, 3, frontMenu,
								appContext);
						AnimationUtils.createMenuItem(1026, 3, frontMenu,
								appContext);
						frontMenu.addSeparator();

						AnimationUtils.createMenuItem(1574, 3, frontMenu,
								appContext);

						frontMenu.show(null, 0, 0);
					} else
						frontMenu = null;

					// The current mode is pushed to action -5's state whether the front menu was
					// opened or dropped.
					appContext.getActionManager().setState(-5,
							ShapeContextMenu.fillMode);
					frame.updateControlIcons(ccmp);
					return;
				} else if (ccmp == frame.controlButton4) {
					updateMenuState();
					if (frontMenu != null) {
						frontMenu = null;
						frame.controlButton3
								.setSelected(false);
					}

					if (backMenu == null) {
						backMenu = new LeaderResolver(ccmp,
								0, 0, 0, 0, this, appContext);
						backMenu.flag |= 0x40000000;
						AnimationUtils.createMenuItem(1433, 3, backMenu,
								appContext);
						backMenu.addSeparator();

						AnimationUtils.createMenuItem(1016, 3, backMenu,
								appContext);
						backMenu.addSeparator();

						AnimationUtils.createMenuItem(1015, 3, backMenu,
								appContext);
						backMenu.addSeparator();

						AnimationUtils.createMenuItem(1025, 3, backMenu,
								appContext);
						backMenu.addSeparator();

						AnimationUtils.createMenuItem(1029, 3, backMenu,
								appContext);
						AnimationUtils.createMenuItem(1030, 3, backMenu,
								appContext);

						backMenu.show(null, 0, 0);
					} else
						backMenu = null;
					frame.updateControlIcons(ccmp);
					return;
				} else {
					frontMenu = null;
					backMenu = null;
				}

				frame.updateControlIcons(ccmp);
			}
		}
		// A left press with pen or highlighter starts a stroke. With pen buttons the path gets a
		// new start only if the pen is unchanged; a changed pen is dealt with on the next drag.
		if (isDrawTool() && EBeanUtilities.isLeftButton(e)) {
			boolean grid = ShapeContextMenu.gridVisible;
			if (frame != null && frame.showButtons) {
				if (ccmp != frame.controlBar) {
					startX = dx;
					startY = dy;
					if (penCode == lastPenCode)
						currentPath.moveTo(startX, startY);
				}
			} else { // open the pen mode on whiteboard.
				startX = dx;
				startY = dy;

				// In grid mode a path that already has points is replaced by a new one, because
				// the release stored it in penShapes; the three lists are created on first use.
				if (grid) {
					if (Color.BLACK.equals(ShapeContextMenu.backColor)
							&& ShapeContextMenu.fillMode == 4)
						return;
					if (currentPath == null
							|| currentPath.getCurrentPoint() != null) {
						currentPath = new GeneralPath();
					}

					if (penShapes == null) {
						penColors = new ArrayList();
						penShapes = new ArrayList();
						penWidths = new ArrayList();
					}
					currentPath.moveTo(startX - drawData.getOffsetX(), startY
							- drawData.getOffsetY());
				}

				// When the stored pen color differs from the current default, only non-highlighter
				// strokes outside grid mode start a subpath here; otherwise a highlighter press on
				// an attached renderer also queues its first point for the paint loop.
				if (penColor != null
						&& penColor.getRGB() != ShapeContextMenu.defaultColor
								.getRGB()) {
					if (penColor != null && !isHighlightMode() && !grid)
						currentPath.moveTo(startX, startY);
				} else {
					if (!grid)
						currentPath.moveTo(startX, startY);
					if (drawData.isAttached() && isHighlightMode()) {
						if (pointList == null) {
							pointList = new Vector();
							strokeStarts = new Vector();
						}

						// When no loop is running the point lists start afresh; strokeStarts
						// records this stroke's first point index, e.g. after a 3-point stroke the
						// next press records 3.
						if (!drawing) {
							strokeStarts.clear();
							pointList.clear();
						}

						strokeStarts.add(Integer.valueOf(pointList.size() / 2));
						pointList.add(Float.valueOf(startX));
						pointList.add(Float.valueOf(startY));
						if (animator == null
								|| drawing == false) {
							drawing = true;
							animator = new FrameEdge(this);
							animator.start();
						}
					}
				}
			}
			if (drawData != null && !drawData.isPrinting) {
				if (drawData.getOffsetX() != 0 || drawData.getOffsetY() != 0) {
					if (drawData.getComponentBounds().contains(startX, startY) == false)
						drawData.isPrinting = true;
					else
						drawData.isPrinting = false;
				}
			}

			// The first insert uses a 1-pixel diagonal so a click without movement still gives a
			// segment of nonzero length; the preview likewise spans 1 pixel.
			activeShape = new CurveLine();
			activeShape.setLineType(2);
			activeShape.setFreehand(true);
			activeShape.insert((float) dim.getWidth() - drawData.getOffsetX(),
					(float) dim.getHeight() - drawData.getOffsetY(), (float) dim
							.getWidth()
							- drawData.getOffsetX() + 1.0F, (float) dim.getHeight()
							- drawData.getOffsetY() + 1.0F, drawData.getScaleX(),
					drawData.getScaleY(), null, 1);

			pathPreview.reset();
			pathPreview.moveTo(startX, startY);
			pathPreview.lineTo(dim.width + 1, dim.height);

			currentPath.lineTo(
					dim.width - (grid ? drawData.getOffsetX() : 0), dim.height
							- (grid ? drawData.getOffsetY() : 0));

			startX = dim.width;
			startY = dim.height;
			drawPreviewSegment();
		} else if (isSpecialMode()) {
			handleErase(e);
		}
		// The tool cursor is reapplied and action 557 enabled after every press that gets this
		// far, which the 'e' key checks before toggling drawing.
		applyCursor(ccmp);

		appContext.getActionManager().setEnabled3(557, true);

		// Selection follows the press only for a left press on flag 1 or 3 when neither pen nor
		// highlighter is in use, or in mode 3 with the frame's pen buttons present; modes 2 and 6
		// then keep their own cursor.
		if ((isDrawTool() && (ShapeContextMenu.fillMode != 3 || frame == null || frame.buttonLabel6 == null))
				|| !EBeanUtilities.isLeftButton(e)
				|| (flag != 1 && flag != 3)) {
			if (hitFound && !isToolActive()) {
				ccmp.setCursor(EBeanUtilities
						.getHandCursor());
			}
		} else {
			if (ShapeContextMenu.fillMode == 2 || ShapeContextMenu.fillMode == 6)
				return;

			ccmp
					.setCursor(EBeanUtilities
							.getHandCursor());
			if (cursorFollows)
				drawData.updateSelection(true, 0);
		}
	}

	/**
	 * Finishes the click started in mousePressed. The order matters: a stored object or label is
	 * opened for editing first, then pending input is finished, then right-click menus, stroke
	 * commits, object hits, control buttons and finally step navigation, each returning once it
	 * acts.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		mousePressedFlag = false;

		Component ccmp = (Component) e.getSource();

		// Left releases outside the host children, or on control buttons 3 and 4, are left to the
		// menu handling in mousePressed.
		if (EBeanUtilities.isLeftButton(e)) {
			if (!drawData.isHostChild(ccmp)
					&& !drawData.isHostChild(ccmp))
				return;
		}

		if (frame != null)
			if (EBeanUtilities.isLeftButton(e))
				if (ccmp == frame.controlButton3
						|| ccmp == frame.controlButton4)
					return;

		if (pressedObject != null) {
			if (hoverObject != null) {
				drawData.setHighlighted(false, hoverObject);
				hoverObject = null;
			}
			drawData.beginEditing(pressedObject);
			return;
		}

		if (pressedLabel != null) {
			if (hoverEdit != null) {
				drawData.setHighlighted(false, hoverEdit);
				hoverEdit = null;
			}

			drawData.toggleEdit(pressedLabel);
			return;
		}

		if (drawData.finishInput(true) || drawData.stopAllEditing())
			drawData.paintPages(false);
		if (drawData.hasActiveTextSet()) {
			drawData.refresh();
			return;
		}

		drawData.setOwner(ccmp);
		PresentationTimer playback = (frame != null) ? frame.getPlayback() : null;

		if (frame != null && !hitFound) {
			frame.updateCursor(ccmp);

			if (!isToolActive())
				frame.setPaused(false);
		}

		// With gridVisible and no tool, a left release outside the control buttons calls setColor2
		// with black on the owner and stops.
		if (ShapeContextMenu.gridVisible && isActive()) {
			if (EBeanUtilities.isLeftButton(e) && frame != null) {
				if (ccmp != frame.controlButton3
						&& ccmp != frame.controlButton4
						&& ccmp != frame.controlButton2
						&& ccmp != frame.controlButton1
						&& !isToolActive()) {
					drawData.setColor2(Color.black,
							drawData.getOwner());
					return;
				}
			}
		}

		// Releasing on control button 1 or 2 turns gridVisible off.
		if (ShapeContextMenu.gridVisible) {
			if (ccmp == frame.controlButton2
					|| ccmp == frame.controlButton1) {
				ShapeContextMenu.gridVisible = false;
			}
		}

		// Right button: without auto hide it steps back when navigation is allowed; with auto hide
		// the show's context menu opens, ending a transition first and stopping running playback
		// timers, or inline menu 93 opens and pauses auto play. Non-left buttons return here.
		if (!EBeanUtilities.isLeftButton(e) && isActive()) {
			if (!appContext.getOptions().isAutoHide()
					&& drawData.canNavigate()) {
				drawData.undo();
			} else if (appContext.getOptions().isAutoHide()) {
				if (frame != null) {
					if (drawData.isInTransition()) {
						drawData.endTransition();
						return;
					}

					createPopupMenu();
					SlideEditorPanel.currentFrame = frame;
					if (e.getSource() == frame.controlBar)
						showContextMenu(39, frame
								.getContentPane(),
								frame.controlBar.getX(), frame.controlBar
										.getY());
					else {
						ccmp.setCursor(Cursor.getDefaultCursor());
						showContextMenu(39, ccmp, e.getX(), e
								.getY());
						applyCursor(ccmp);
					}
					if (playback != null && playback.isRunning()) {
						playback.stopTimers();
						playback.setPanelVisible(true);
					}
				} else if (frame == null && drawData != null && drawData.getLayout() != null) {
					if (e.getSource() != drawData.getDocument().getViewport()
							.getSidePanel() && drawData.getFocusTarget() != null && !drawData.getFocusTarget().isDismissed()) {
						recreatePopupMenu();
						showContextMenu(93, ccmp, e.getX(), e.getY());
						if (drawData.isBusy()) { // Pause auto-play on menu open.
							drawData.setFlipped(true);
							drawData.pause();
						}
						if (drawData.hasPendingEdit()) { // Flush deferred edit after menu interaction.
							drawData.flushPending();
						}
					}
				}
			}
			return;
		} else if (EBeanUtilities.isLeftButton(e)) {
			if (frame != null && !drawData.isAttached() && !cursorFollows && !frame.hasFocus()) {
				frame.requestFocus();
			}
		} else {
			return;
		}

		// Grid strokes are committed as the whole path with the highlight or default color and
		// width 7.56 or 2; the next press allocates a new path because this one now sits in
		// penShapes.
		if (ShapeContextMenu.gridVisible) {
			if (!isDrawTool() || Color.BLACK.equals(ShapeContextMenu.backColor) && ShapeContextMenu.fillMode == 4)
				return;

			if (penShapes != null) {
				penShapes.add(currentPath);
				penColors
						.add((isHighlightMode()) ? ShapeContextMenu.highlightColor
								: ShapeContextMenu.defaultColor);
				penWidths
						.add(Float
								.valueOf((isHighlightMode()) ? (7.56f)
										: (2f)));
				return;
			}
		}

		Dimension dim = drawData.getSizeFor(ccmp, e.getX(), e.getY());

		// Slide strokes get a final point and go into drawModel with style 2 for the highlighter
		// and 1 for the pen; with pen buttons the pen width is added as the stroke's ratio, which
		// paintStrokes draws with.
		if (activeShape != null && isDrawTool() && drawData != null
				&& !drawData.finished && !ShapeContextMenu.gridVisible) {
			activeShape.insert(
					(float) dim.getWidth() - drawData.getOffsetX(),
					(float) dim.getHeight() - drawData.getOffsetY(), (float) dim
							.getWidth()
							- drawData.getOffsetX(), (float) dim.getHeight()
							- drawData.getOffsetY(), drawData.getScaleX(),
					drawData.getScaleY(), null, 1);

			drawModel
					.addStroke(
							activeShape,
							(isHighlightMode()) ? ShapeContextMenu.highlightColor
									: ShapeContextMenu.defaultColor,
							(isHighlightMode()) ? 2
									: 1);

			if (frame != null && frame.showButtons)
				drawModel.addRatio(widthFor(false));
		}

		activeShape = null;

		if (drawData.isAttached() && pointList != null && isHighlightMode()) {
			pointList.add(Float.valueOf(dim.width));
			pointList.add(Float.valueOf(dim.height));
		}

		// Repaint when the layout has pending shapes.
		if (drawData.isAttached()) {
			RenderSurface layout = drawData.getLayout();
			int count = (layout != null && layout.pendingShapes != null) ? layout.pendingShapes.size()
					: 0;
			if (count > 0)
				drawData.refresh();
		}

		// A gesture press ends the release here so the swipe does not also count as a click.
		if (frame != null && frame.isGesturePressed())
			return;

		int dx = dim.width;
		int dy = dim.height;
		int flag = 1;

		if (drawData.finished || ShapeContextMenu.fillMode == 1 || (frame != null && ccmp == frame.controlBar))
			flag = 0;
		else
			flag = drawData.hitTest(0, dx, dy);
		boolean fgFlag = false;
		// A release inside the media panel ends handling.
		if (setHitInfo(dx, dy))
			return;

		if (!drawData.finished) {
			findHitObject(ccmp, dx, dy);
		}

		if (dragStarted) { // defer matching until the mouse button is released.
			if (drawData.hasFocus && cursorFollows)
				drawData.updateSelection(false, -1);
			dragStarted = false;
			fgFlag = true;
		}

		if (drawData.hasFocus && cursorFollows)
			drawData.updateSelection(false, -1);

		// Flags 1, 3 and 8 run the renderer's command (3 for flag 8, else 0) when cursorFollows is
		// set, and mark the click as used.
		if (flag == 1
				|| flag == 3
				|| flag == 8) {
			if (isToolActive() && frame != null && frame.buttonLabel6 == null)
				return;
			dragStarted = false;
			ccmp.setCursor(EBeanUtilities
					.getHandCursor());

			if (cursorFollows) {
				if (flag == 8) {
					drawData.handleCommand(
							3, ccmp,
							dx, dy);
				} else {
					drawData.handleCommand(
							0, ccmp, dx,
							dy);
				}
			}
			fgFlag = true;
		}

		if (drawData == null) {
			cursorFollows = true;
			return;
		}

		if (drawData.getZOrder() == 3)
			ccmp
					.setCursor(EBeanUtilities
							.getHandCursor());

		int tx = dx - drawData.getOffsetX();
		int ty = dy - drawData.getOffsetY();

		if (drawData.getMode() == 2
				&& drawData.finished) {
			hitFound = false;
		}

		if (isToolActive()) {
			hitFound = false;
		}

		// A release on the recorded linked object lays out the page for hitObjectId and starts the
		// jump, then hit-tests again at the same point.
		if (hitFound && drawData.getZOrder() != 1 && hitShape != null
				&& hitShape.contains(tx, ty)) { // hit a linked object.
			if (frame != null)
				frame.setCursor(EBeanUtilities.getHandCursor());
			if (cursorFollows || drawData.isAttached()) {
				drawData.isComponentInWindow2();
				ShapeUtil.setSessionActive(true);
				drawData.layoutPage(hitObjectId);
				drawData.start6();
				findHitObject(ccmp, dx, dy);
			}
			ccmp.setCursor(EBeanUtilities
					.getHandCursor());
			cursorFollows = true;
			updateCursor(ccmp);
			return;
		}

		// A click already used, or one that only brought focus, ends here and re-arms
		// cursorFollows.
		if (fgFlag) {
			cursorFollows = true;
			return;
		}

		if (!cursorFollows) {
			cursorFollows = true;
			return;
		}

		if (!isActive())
			return;

		// Control button 1 steps back like the back keys; button 2 advances after marking the
		// renderer dirty; 3 and 4 only refresh the icons.
		if (frame != null && ccmp == frame.controlButton1) {
			if (!frame.controlButton1.isEnabled())
				return;
			if (ShapeContextMenu.gridVisible) {
				drawData.setFlipped(false);
				activeShape = null;
				if (frame != null)
					frame.exitDrawing();
				if (drawData != null
						&& drawData.getState() == 1
						&& !isDrawTool())
					drawData.resume();
				return;
			}
			if (drawData.getPageOrder().length > 0) {
				// 文本存在检测
				if (drawData.hasActiveTextSet()) {
					drawData.refresh();
					return;
				}
				drawData.setForward(true);
				drawData.undoSkipping(drawData.finished);
			}
			if (drawData.timer != null && drawData.timer.isRunning())
				drawData.timer.stop();
			return;
		} else if (frame != null && ccmp == frame.controlButton2) {
			drawData.syncAutoFlag();
			drawData.markDirty();
			drawData.setForward(true);
			drawData.advance();
			return;
		} else if (frame != null
				&& (ccmp == frame.controlButton3 || ccmp == frame.controlButton4)) {
			frame.updateControlIcons(ccmp);
			return;
		}

		// Plain clicks: state 1 resumes the animation, state 2 advances unless mode 3 is on or
		// navigation is blocked, and any other state advances when no tool is active.
		int itemType = drawData.getState();
		switch (itemType) {
		case 1: { // paused status.
			if (isToolActive() && drawData.isAttached()
					&& drawData.autoAdvance)
				return;

			if (!isToolActive() && !ShapeContextMenu.gridVisible) {
				drawData.setForward(true);
				drawData.playAnimation();
			}
		}
			break;
		case 2: { // animating.
			if (ShapeContextMenu.fillMode == 3 || !drawData.canNavigate())
				return;
			if (isToolActive())
				return;

			drawData.syncAutoFlag();
			drawData.setForward(true);
			drawData.advance();
		}
			break;
		default: {
			if (!isToolActive() && drawData.canNavigate()) {
				drawData.syncAutoFlag();
				drawData.markDirty();
				drawData.setForward(true);
				drawData.advance();
			}
			break;
		}
		}
	}

	// Draws the last preview segment of the pen or highlighter stroke.
	private void drawPreviewSegment() {
		// Paints pathPreview straight onto the layout's graphics, translated by the layout origin:
		// the highlighter fills a band, the pen draws a line. It also sets penType and
		// highlightColor, which getPenType and getHighlightColor report.
		int x1 = drawData.getLayout().getX();
		int y = drawData.getLayout().getY();
		Graphics2D graphics = (Graphics2D) drawData.getLayout().getGraphics();
		graphics.translate(-x1, -y);
		RenderingHints rh = graphics.getRenderingHints();
		graphics.setStroke(isHighlightMode() ? thickStroke : thinStroke);
		if (isHighlightMode()) {
			penType = 2;
			highlightColor = adjustColor(ShapeContextMenu.highlightColor);
			graphics.setPaint(highlightColor);
			fillStrokedPath(graphics, pathPreview, thickStroke.getLineWidth(), 1.0, 1.0,
					new Point2D.Float(0f, 0f));
		} else if (isPenMode()) {
			penType = 1;
			highlightColor = ShapeContextMenu.defaultColor;
			graphics.setPaint(highlightColor);
			graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			graphics.draw(pathPreview);
		}
		graphics.translate(x1, y);
		graphics.setRenderingHints(rh);
		// In pen mode the segment is also drawn onto the canvas graphics, undoing the renderer's
		// offset and scale so it lands at the same place; the transform and hints are restored
		// afterwards.
		if (isPenMode()) {
			Graphics2D g2 = drawData.getCanvasGraphics();
			Rectangle rect = drawData.getCanvasBounds();
			if (g2 != null && rect != null) {
				RenderingHints rh2 = g2.getRenderingHints();
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				AffineTransform transform = g2.getTransform();
				float sf = drawData.getScale();
				g2.translate(rect.x - drawData.getOffsetX() / sf, rect.y - drawData.getOffsetY() / sf);
				g2.scale(1.0F / sf, 1.0F / sf);
				g2.setColor(ShapeContextMenu.defaultColor);
				g2.setStroke(thinStroke);
				g2.draw(pathPreview);
				g2.setTransform(transform);
				g2.setRenderingHints(rh2);
			}
		}
	}

	// Draws the highlighter points as they arrive until drawing stops.
	public void paintPendingStroke() {
		// Loops until drawing turns false: each pass draws one new highlighter point as a band
		// from the previous point, and when caught up it sleeps 5 ms. strokeStarts must hold at
		// least one entry, which mousePressed adds before starting the animator.
		if (drawData == null || pointList == null
				|| drawData.getCanvasGraphics() == null)
			return;
		Graphics2D g2 = drawData
				.getComponentGraphics();
		float o_halfWidth = thickStroke.getLineWidth() * 4 / 3;
		// The half width is 0, so each band is a vertical slant like those in fillStrokedPath.
		float halfWidth = o_halfWidth * 0;
		Color sc;
		sc = ShapeContextMenu.highlightColor;
		sc = adjustColor(sc);

		g2.setColor(sc);
		float sf = drawData.getScale();
		float vx = -drawData.getOffsetX() / sf;
		float vy = -drawData.getOffsetY() / sf;

		g2.translate(vx, vy);
		g2.scale(1 / sf, 1 / sf);
		RenderingHints rh = g2.getRenderingHints();
		g2
				.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
		GeneralPath pp = new GeneralPath();
		float x1 = 0, y1 = 0, x2 = 0, y2 = 0; // virtual coordinate.
		int i = 0;
		int currentStroke = 0;
		int currentStrokePointCount = ((Integer) strokeStarts.get(currentStroke)).intValue();
		while (drawing) {
			int pointCount = (pointList != null) ? pointList.size() / 2 : 0;
			// When caught up, a changed component Graphics is rebound: the old one has its
			// transform undone and the new one is set up the same way. The loop stops once mode 4
			// is left, but only after all queued points are drawn.
			if (pointCount <= i) {
				if (drawData == null) {
					drawing = false;
				} else if (g2 != drawData.getComponentGraphics()) {
					g2.scale(sf, sf);
					g2.translate(-vx, -vy);
					g2.setRenderingHints(rh);
					g2 = drawData.getComponentGraphics();
					sc = ShapeContextMenu.highlightColor;
					sc = adjustColor(sc);

					g2.setColor(sc);
					sf = drawData.getScale();
					vx = -drawData.getOffsetX() / sf;
					vy = -drawData.getOffsetY() / sf;

					g2.translate(vx, vy);
					g2.scale(1 / sf, 1 / sf);
					rh = g2.getRenderingHints();
					g2
							.setRenderingHint(
									RenderingHints.KEY_ANTIALIASING,
									RenderingHints.VALUE_ANTIALIAS_ON);
				}
				
				try {
					Thread.sleep(5L);
				} catch (InterruptedException e) {
				}
				if (ShapeContextMenu.fillMode != 4)
					drawing = false;
				continue;
			}

			// On reaching the next stroke's first point the band starts fresh instead of joining
			// the previous stroke: with strokeStarts [0, 3], point 3 is drawn alone rather than
			// linked to point 2.
			if (strokeStarts.size() - 1 > currentStroke) {
				int nextPointCount = ((Integer) (strokeStarts
						.get(currentStroke + 1))).intValue();
				if (i >= nextPointCount) {
					currentStrokePointCount = nextPointCount;
					currentStroke++;
				}
			}

			if (i == currentStrokePointCount) {
				x1 = ((Float) pointList.get(i * 2)).floatValue();
				y1 = ((Float) pointList.get(i * 2 + 1)).floatValue();
				x2 = x1;
				y2 = y1;
			} else {
				x1 = ((Float) pointList.get((i - 1) * 2)).floatValue();
				y1 = ((Float) pointList.get((i - 1) * 2 + 1)).floatValue();
				x2 = ((Float) pointList.get(i * 2)).floatValue();
				y2 = ((Float) pointList.get(i * 2 + 1)).floatValue();
			}

			{
				if (x2 == x1) // made px be always increased.
					x2 = x1 + UIConstants.DPIAdjust(3);

				pp.reset();
				pp.moveTo(x1 - halfWidth, y1 - o_halfWidth);

				pp.lineTo(x2 - halfWidth, y2 - o_halfWidth);

				pp.lineTo(x2 + halfWidth, y2 + o_halfWidth);
				pp.lineTo(x1 + halfWidth, y1 + o_halfWidth);
				pp.closePath();

				sc = ShapeContextMenu.highlightColor;
				sc = adjustColor(sc);

				Color c2 = g2.getColor();
				if (!c2.equals(sc))
					g2.setColor(sc);
				g2.fill(pp);
				i++;
			}
		}
		// Scale and translate are undone in reverse order, so the Graphics is left as it was
		// before the loop.
		g2.scale(sf, sf);
		g2.translate(-vx, -vy);
		g2.setRenderingHints(rh);
	}

	/**
	 * Setting false makes the paint loop exit after its current pass.
	 */
	public void setDrawingFlag(boolean drawing) {
		this.drawing = drawing;
	}

	/**
	 * Stops the paint loop and drops the point lists; the next highlighter press recreates them
	 * and starts a new animator.
	 */
	public void clearDrawing() {
		drawing = false;
		animator = null;

		if (pointList != null) {
			pointList.clear();
			pointList = null;
		}
		if (strokeStarts != null) {
			strokeStarts.clear();
			strokeStarts = null;
		}

	}

	/**
	 * Forgets the control-button menus so the next click on either button opens a new one.
	 */
	public void clearPopups() {
		frontMenu = null;
		backMenu = null;
	}

	/**
	 * handles mouse wheel moved event
	 * 
	 * @param e mouse wheel event
	 */
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// Wheel steps navigate only when active, with no popup shown, no press held in pen or
		// highlighter mode and no transition running.
		if (drawData == null)
			return;
		if (!isActive())
			return;

		if (popupMenu != null && popupMenu.isVisible())
			return;
		if (SlideEditorPanel.currentFrame != null && SlideEditorPanel.currentFrame.getPopupMenu() != null
				&& SlideEditorPanel.currentFrame.getPopupMenu()
						.isVisible())
			return;

		if (mousePressedFlag && isDrawTool())
			return;
		if (drawData.isInTransition())
			return;

		drawData.setZOrder(0);
		switch (e.getScrollType()) {
		// Steps within 500 ms of the last handled one are dropped without updating the time:
		// handled at 1000 ms, one at 1300 is ignored and one at 1600 is handled.
		case MouseWheelEvent.WHEEL_UNIT_SCROLL:
			// slower the wheel event.
			if (lastWheelTime != 0
					&& (System.currentTimeMillis() - lastWheelTime < 500))
				break;

			if (e.getWheelRotation() == 0)
				return;
			// If a control-button menu is open, the wheel closes it instead of navigating.
			if (e.getWheelRotation() != 0
					&& (backMenu != null || frontMenu != null)
					&& SlideEditorPanel.currentFrame != null) {
				if (backMenu != null)
					backMenu.setPopupMenuVisible(false);
				if (frontMenu != null)
					frontMenu.setPopupMenuVisible(false);
				SlideEditorPanel.currentFrame.updateHoverState();
				return;
			}

			// Positive rotation (toward the user) goes forward through the current frame or,
			// without one, through the chart editor when its popup is active; negative rotation
			// goes back the same way.
			if (e.getWheelRotation() > 0) {
				// advance the animation when the wheel moves forward
				drawData.syncAutoFlag();
				if (SlideEditorPanel.currentFrame != null) {
					SlideEditorPanel.currentFrame.advance();
				} else {
					SlideEditorPanel spanel = (SlideEditorPanel) appContext
							.getMainView();
					if (spanel.isPopupActive()) {
						spanel.getChartEditor().advance();
					}
				}
			} else {
				if (SlideEditorPanel.currentFrame != null) {
					SlideEditorPanel.currentFrame.retreat();
				} else {
					SlideEditorPanel spanel = (SlideEditorPanel) appContext
							.getMainView();
					if (spanel.isPopupActive()) {
						spanel.getChartEditor().undoSkipping(drawData.finished);
					}
				}
			}
			lastWheelTime = System.currentTimeMillis();
			break;
		default:
			break;
		}

	}

	/**
	 * handles focus gained event
	 * 
	 * @param e focus event
	 */
	@Override
	public void focusGained(FocusEvent e) {
		// After a focus loss, a flipped attached2 show outside grid mode and transitions is
		// unflipped and resumed, and a non-attached one also has its pause toggled.
		if (drawData != null) {
			if (focusWasLost) {
				if (!(focusOppositeComponent != null
						&& e.getOppositeComponent() == focusOppositeComponent && ShapeContextMenu.gridVisible)
					&& drawData.isFlipped() && drawData.isAttached2()
					&& !ShapeContextMenu.gridVisible && !drawData.isInTransition()) {
					drawData.setFlipped(false);
					drawData.resume();
					if (!drawData.isAttached())
						drawData.togglePause();
				}
				focusWasLost = false;
			}

			if (frame != null) {
				SlideEditorPanel.currentFrame = frame;
				frame.updateHoverState();
			}

			drawData.setOwner((Component) e.getSource());

			// A stopped slide timer restarts with the time left at focus loss.
			if (drawData != null && drawData.timer != null
					&& !drawData.timer.isRunning()
					&& !ShapeContextMenu.gridVisible
					&& !drawData.isInTransition())
				restartTimer();

			// Any playback in the second document is stopped when focus returns.
			if (drawData != null && drawData.getDocument2() != null
					&& drawData.getDocument2().getPlaybackHost() != null)
				drawData.getDocument2().getPlaybackHost().stopAll();

			// hostDone runs when focus lands outside the host children while the frame itself is
			// not focused.
			if (frame != null
					&& !frame.hasFocus()
					&& !drawData.isHostChild((Component) e.getSource())) {
				drawData.hostDone();
			}
		}
		// Cleared on every focus gain, so a stored menu only matters for the first gain after it.
		focusOppositeComponent = null;
	}

	/**
	 * handles focus lost event
	 * 
	 * @param e focus event
	 */
	@Override
	public void focusLost(FocusEvent e) {
		// hasDone records whether this handler acted; if nothing did, the frame asks for focus
		// back when UIConstants.OS is 1.
		boolean hasDone = false;
		focusWasLost = true;

		Component oppositeComp = e.getOppositeComponent();

		// Exact class match, so subclasses of ShapeContextMenu are not stored.
		if (oppositeComp != null
				&& oppositeComp.getClass() == ShapeContextMenu.class) {
			focusOppositeComponent = e.getOppositeComponent();
			hasDone = true;
		}

		if (frame == null || drawData == null)
			return;

		// The media player panel stays visible only when focus moves to a canvas, a
		// MediaPlayerPanel or a slider.
		if (!(oppositeComp instanceof Canvas)
				&& !(oppositeComp instanceof MediaPlayerPanel)
				&& !(oppositeComp instanceof JSlider)) {
			// Hide the media player panel when focus moves elsewhere.
			PlayerPanel.getInstance().setVisible(false);
		}
		// When focus moves anywhere but the frame, a slider or a canvas, and the renderer is not
		// attached or the source has an editor, the show is flipped, paused and has its pause
		// toggled.
		if (oppositeComp != frame && !(oppositeComp instanceof JSlider)
				&& !(oppositeComp instanceof Canvas)) {
			if (!drawData.isAttached()
					|| drawData.getEditorOf((Component) e
							.getSource()) != null) {
				drawData.setFlipped(true);
				drawData.pause();
				drawData.togglePause();
				hasDone = true; 
			}
		}

		// A locked show that is not already suspended or hovered is suspended and a message shown,
		// unless focus went to a context menu or canvas; the handler returns right after.
		if (drawData.isLocked() && !drawData.isSuspended()
				&& !drawData.isHovering()) {
			if (!(oppositeComp instanceof ShapeContextMenu)
					&& !(oppositeComp instanceof Canvas)) {
				drawData.setSuspended(true);
				drawData.refresh();
				MessageBox.showMessage(frame, "w11439",
						VideoExportDialog.getOutputPath(), "");
				hasDone = true;
				return;
			}
		}

		// The slide timer is stopped and the time spent since its last tick is saved in lastDelay,
		// so restartTimer runs only the remainder.
		if (frame != null && drawData != null && drawData.timer != null
				&& drawData.timer.isRunning()
				&& (!drawData.isAttached()
						|| drawData.getEditorOf((Component) e
								.getSource()) != null)) {
			drawData.timer.stop();
			lastDelay = (int) (System.currentTimeMillis() - drawData.lastTickTime);
			hasDone = true;
		}

		if (!hasDone && UIConstants.OS == 1)
			frame.requestFocusInWindow();
	}

	/**
	 * popup menu listener
	 * 
	 * @param e popup menu event
	 */
	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	}

	/**
	 * popup menu listener
	 * 
	 * @param e popup menu event
	 */
	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	/**
	 * popup menu listener
	 * 
	 * @param e popup menu event
	 */
	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	public void updateState(int state) {
	}

	/**
	 * Releases everything this controller holds: the popup listener, stroke lists, highlighter
	 * loop and references. drawData, frame and currentPath become null and the handlers
	 * dereference them, so events must not reach this instance afterwards.
	 */
	@Override
	public void reset() {
		if (popupMenu != null) {
			popupMenu.removePopupMenuListener(this);
			popupMenu = null;
		}

		if (penShapes != null) {
			penShapes.clear();
			penShapes = null;
		}
		if (penColors != null) {
			penColors.clear();
			penColors = null;
		}
		if (penWidths != null) {
			penWidths.clear();
			penWidths = null;
		}

		clearDrawing();
		activeShape = null;
		hitShape = null;
		penColor = null;
		toolPopupHelper = null;
		currentPath = null;
		drawData = null;
		frame = null;
		focusOppositeComponent = null;
	}

	/**
	 * Builds a new tool menu each time and detaches the old one's listener first, so only the new
	 * menu reports to this controller; the auto color follows the pen color, and action states are
	 * refreshed before showing.
	 */
	private void createPopupMenu() {
		if (popupMenu != null) {
			popupMenu.removePopupMenuListener(this);
			popupMenu = null;
		}
		ShapeContextMenu
				.setAutoColor(ShapeContextMenu.defaultColor);
		toolPopupHelper = new ShapeContextMenu(appContext);
		popupMenu = toolPopupHelper.getPopupMenu();
		popupMenu.addPopupMenuListener(this);
		updateMenuState();
	}

	/**
	 * Sets item states from the show: 823 until it is finished, -8 only when a forward step exists
	 * and there are pages, then the cut/copy and view groups.
	 */
	private void updateMenuState() {
		appContext.getActionManager().setEnabled3(823, !drawData.finished);
		appContext.getActionManager().setEnabled3(-8,
				drawData.canStepForward() && drawData.getPageOrder().length > 0);
		updateCutCopyState();
		updateViewState();
	}

	/**
	 * Updates the enabled state of the show menu items.
	 */
	public void updateCutCopyState() {
		// Action -10 ends up enabled only with a render config and when none of these hold: a
		// viewport without flag A4, the full window visible, or the frame playing. -100 follows
		// auto advance.
		if (drawData != null) {
			appContext.getActionManager().setEnabled3(-10,
					drawData.getRenderConfig() != null);

			SlideEditorPanel spanel = drawData.getDocument()
					.getViewport();
			if (spanel != null && !spanel.isFlagA4()
					|| drawData.isFullWindowVisible() || frame != null
					&& frame.playing)
				appContext.getActionManager().setEnabled3(-10, false);
			appContext.getActionManager().setEnabled3(-100, drawData.autoAdvance);
		}
	}

	/**
	 * Repaints the slide shown (RefreshThread runs it off the event thread).
	 */
	void refreshDisplay() {
		if (drawData != null) {
			drawData.refresh();
		}
	}

	/**
	 * update view state
	 */
	public void updateViewState() {
		// Actions 557 and -98 depend on having strokes: in grid mode a current path of nonzero
		// width, otherwise at least one slide stroke before the show is finished; in mode 6, -98
		// stays enabled regardless.
		appContext.getActionManager().setEnabled3(557,
				(ShapeContextMenu.gridVisible) ? currentPath.getBounds().getWidth() != 0.0
						: drawModel != null && drawModel.getShapeCount() != 0 && !drawData.finished);

		if (ShapeContextMenu.fillMode == 6) {
			appContext.getActionManager().setEnabled3(-98, true);
		} else {
			appContext.getActionManager().setEnabled3(-98,
					(ShapeContextMenu.gridVisible) ? currentPath.getBounds().getWidth() != 0.0
							: drawModel != null && drawModel.getShapeCount() != 0 && !drawData.finished);
		}

		appContext.getActionManager().setEnabled3(-5, !drawData.finished);
		appContext.getActionManager().setEnabled3(-18, !drawData.finished);
	}

	/**
	 * Like createPopupMenu, but without setting the auto color or the full state refresh; only -8
	 * and -85 are updated.
	 */
	private void recreatePopupMenu() {
		if (popupMenu != null) {
			popupMenu.removePopupMenuListener(this);
			popupMenu = null;
		}

		toolPopupHelper = new ShapeContextMenu(appContext);
		popupMenu = toolPopupHelper.getPopupMenu();
		popupMenu.addPopupMenuListener(this);
		appContext.getActionManager().setEnabled3(-8,
				drawData.canStepForward() && drawData.getPageOrder().length > 0);
		appContext.getActionManager().setEnabled3(-85, !drawData.finished);
	}

	/*
	 * update the cursor for the current pointer position.
	 */
	public void updateCursor(Component ccmp) {
		// Recomputes the cursor for the last mouseMoved point. Hit flags are cleared first, a
		// component showing the blank cursor keeps it, and an attached window's editor is swapped
		// for the host label.
		if (ccmp == null)
			return;
		hitFound = false;
		hitVisible = false;

		if (frame != null && ccmp.getCursor() == frame.blankCursor)
			return;
		if (frame != null && ccmp.getCursor() == frame.blankCursor)
			return;
		if (drawData.isAttached()
				&& drawData.getEditorOf(ccmp) == drawData.getWindow()) { 
			if (drawData.getHost() != null)
				ccmp = drawData.getHost().getLabel();
		}

		if (!isDrawTool()) {
			ccmp.setCursor(Cursor.getDefaultCursor());
		}
		int flag = 1;
		if (drawData.finished)
			flag = 0;
		else
			flag = drawData.hitTest(1, lastX, lastY);
		// Flags 1, 3, 4 and 5 give the hand; 2 and 7 keep the cursor set above, which is the
		// default when no pen or highlighter is in use; others restore the tool cursor.
		switch (flag) {
		case 1:
			ccmp.setCursor(EBeanUtilities
					.getHandCursor());
			break;
		case 2:
		case 3:
			if (flag == 3)
				ccmp.setCursor(EBeanUtilities
						.getHandCursor());
			break;
		case 4:
		case 5:
			ccmp.setCursor(EBeanUtilities
					.getHandCursor());
			break;
		case 7:
			break;
		default:
			applyCursor(ccmp);
		}
	}

	/**
	 * True for modes 3 and 4, the two modes that lay down strokes.
	 */
	private boolean isDrawTool() {
		if (ShapeContextMenu.fillMode == 3
				|| ShapeContextMenu.fillMode == 4)
			return true;
		else
			return false;
	}

	public boolean isHighlightMode() {
		if (ShapeContextMenu.fillMode == 4)
			return true;
		else
			return false;
	}

	private boolean isPenMode() {
		if (ShapeContextMenu.fillMode == 3)
			return true;
		else
			return false;
	}

	private boolean isSpecialMode() {
		if (ShapeContextMenu.fillMode == 6)
			return true;
		else
			return false;
	}

	/**
	 * Modes 2, 3, 4 and 6 count as tools; with one active, plain clicks and Escape do not
	 * navigate.
	 */
	private boolean isToolActive() {
		if (ShapeContextMenu.fillMode == 2
				|| ShapeContextMenu.fillMode == 3
				|| ShapeContextMenu.fillMode == 4
				|| ShapeContextMenu.fillMode == 6)
			return true;
		else
			return false;
	}

	/**
	 * Inline, the cursor is set to null, so the component takes its parent's cursor; over non-host
	 * parts or the control bar the default cursor is used; otherwise the frame supplies the cursor
	 * for the current mode.
	 */
	private void applyCursor(Component ccmp) {
		if (frame == null) {
			if (ccmp != null)
				ccmp.setCursor(null);
			return;
		}

		if ((drawData != null && !drawData.isHostChild(ccmp)
				&& !drawData.isHostChild(ccmp)) || frame != null
				&& ccmp == frame.controlBar) {
			ccmp.setCursor(Cursor.getDefaultCursor());
		} else {
			int mode = ShapeContextMenu.fillMode;
			Cursor cur = frame.createToolCursor(mode);
			ccmp.setCursor(cur);
		}
	}

	public int getFlagCode() {
		return 117;
	}

	public float getScale() {
		return penScale;
	}

	public void setScale(float s) {
		penScale = s;
	}

	/**
	 * Style of the last stroke handled by paintStrokes or drawPreviewSegment: 1 for pen, 2 for
	 * highlighter.
	 */
	public int getPenType() {
		return penType;
	}

	public void setPenType(int penType) {
		this.penType = penType;
	}

	public void setHighlightColor(Color c) {
		highlightColor = c;
	}

	/**
	 * Last color used by drawPreviewSegment, already given transparency in highlighter mode.
	 */
	public Color getHighlightColor() {
		return highlightColor;
	}

	/**
	 * Needs a frame; sets the tool cursor for the current mode without the host checks that
	 * applyCursor makes.
	 */
	public void setCursorFor(Component ccmp) {
		Cursor targetCursor = frame.createToolCursor(ShapeContextMenu.fillMode);
		ccmp.setCursor(targetCursor);
	}

	/** Rebuilds the popup menu and shows it for the given command. */
	public void resetAndDispatch(int cmd, Component c, int x, int y) {
		createPopupMenu();
		showContextMenu(cmd, c, x, y);
	}

	private int penType;
	private Color highlightColor;
}
