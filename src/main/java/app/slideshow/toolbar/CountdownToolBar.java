/*
 * Floating countdown tool bar for a slide show. Its text field shows the elapsed value and its
 * label shows the displayed value; PresentationTimer sets both through showTimes. Pressing Enter
 * in the field parses the typed time, hands it to the timer and stores it for the current slide. A
 * mouse press records where the bar was grabbed. Drag events convert the pointer to screen
 * coordinates and move the window through setWindowLocation, which clamps it to the screen. Drag
 * state lives in static fields, so every instance shares it.
 */
package app.slideshow.toolbar;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EShortcut;
import emo.ebeans.ETextField;
import emo.ebeans.ScreenUtil;
import emo.ebeans.UIConstants;
import emo.ebeans.data.EToolBar;

import app.slideshow.toolbar.MediaTextUtil;
import app.shape.draw.ShapeUtil;
import app.transition.SlideShowFrame;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class CountdownToolBar extends EToolBar implements ActionListener, MouseListener, KeyListener {

	/**
	 * Timer whose values this bar shows; actionPerformed writes typed times back into it.
	 */
	private PresentationTimer controller;
	private Frame frame;
	private String title;
	private EMenuItem startItem;
	private EMenuItem autoItem;
	private EMenuItem stopItem;
	private ETextField timeField;
	private ELabel displayLabel;
	/**
	 * Set only when the frame is a SlideShowFrame; Escape handling and the OS == 1 refocus in
	 * showTimes use it.
	 */
	private SlideShowFrame slideHost;
	
	/** Mouse position at the last press, relative to the tool bar. */
	private static int pressX;
	private static int pressY;
	/** Press position as a fraction of the tool bar size. */
	private static float ratioX;
	private static float ratioY;
    /**
     * Press point, later converted to screen coordinates, or the first drag point; a release while
     * it is set unregisters the dragging component, and a press on a locked docked bar clears it.
     */
    private static Point dragPoint;
	/**
	 * Reset to 0 when the pointer leaves with no button held; a double-click docks the bar only
	 * while this is 0.
	 */
	private byte dragState;
	/** Latest drag position in screen coordinates. */
	private static Point lastLocation;
	/** The tool bar being dragged. */
	private static EToolBar dragSource;
	/**
	 * Created lazily on the first tracked drag and used only as the event source that routes
	 * actionPerformed to setWindowLocation.
	 */
	private static Timer dragTimer;
	
	private boolean paused;

	/**
	 * The frame is assigned before buildComponents because that method registers this bar as a
	 * mouse listener on the frame.
	 */
	public CountdownToolBar(Frame frame, PresentationTimer controller) {
		super(-1, null, -1, 0);
		this.frame = frame;
		if (frame instanceof SlideShowFrame) {
			slideHost = (SlideShowFrame) frame;
		}
		this.controller = controller;
		title = "倒计时";
		buildComponents();
		initialize();
	}

	/**
	 * Both components start at 00:00:00; the listeners registered here are exactly the ones
	 * release removes.
	 */
	private void buildComponents() {
		timeField = new ETextField("", UIConstants.DPIAdjust(66));
		EBeanUtilities.setToolTip(timeField, "幻灯片放映时间");
		displayLabel = new ELabel();
		timeField.setText("00:00:00");
		displayLabel.setText("00:00:00");
		displayLabel.setBorder(null);
		if (UIConstants.OS == 1) {
			timeField.setFocusable(false);
		}
		addMouseListener(this);
		timeField.addActionListener(this);
		timeField.addKeyListener(this);
		frame.addMouseListener(this);
		timeField.addMouseListener(this);
	}

	public void mousePressed(MouseEvent event) {

	}

	public void mouseClicked(MouseEvent event) {
	}

	public void mouseReleased(MouseEvent event) {
	}

	public void mouseEntered(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {
	}
	
	

	public void setWindowLocation(Point p, int orientationFlag) {
		// The default position is packed into one int: the short cast keeps the low 16 bits as x,
		// and the shift leaves the high bits as y.
		final int location = getWindowLocation();
		int x = (short) location;
		int y = location >> 16;
		if (orientationFlag == 0) {
			if (dragSource != null && lastLocation != null) {
				if (p == null)
					p = lastLocation;
				// With flag 0 during a drag, the grab point stays under the pointer; for example,
				// width 200, ratioX 0.25 and pointer x 500 give x = 500 - 50 = 450.
				x = p.x - (int) (getWidth() * ratioX);
				y = p.y - (int) (getHeight() * ratioY);
			}
		}
		int multiScreenMode = ScreenUtil.getScreenCount();
		Rectangle rect = ScreenUtil.getBounds(multiScreenMode);
		Insets ins = ScreenUtil.getScreenInsets(multiScreenMode, window);
		// The right clamp leaves 20 pixels before the inset edge of the bounds for the current
		// screen count.
		int rightEdge = rect.x + rect.width - ins.right - 20;
		if (x > rightEdge) {
			x = rightEdge;
		} else {
			if (multiScreenMode > 1) {
				rect = ScreenUtil.getBounds(-1);
				ins = ScreenUtil.getScreenInsets(-1, window);
			}
			int leftEdge = rect.x + ins.left;
			if (x < leftEdge) {
				// Going left, the window may leave the screen except for 80 pixels; for example,
				// width 300 gives adjust = -220, so x may go down to leftEdge - 220.
				int adjust = 80 - window.getWidth(); 
				if(adjust > 0) adjust = 0;
				adjust = leftEdge + adjust;
				if (x < adjust) {
					x = adjust;
				}
			}
		}
		// With several screens, the vertical limits come from the bounds chosen by the
		// multi-screen mode rather than by the screen count.
		if (multiScreenMode > 1) {
			multiScreenMode = ShapeUtil.getMultiScreenMode();
			rect = ScreenUtil.getBounds(multiScreenMode);
			ins = ScreenUtil.getScreenInsets(multiScreenMode, window);
		}
		if (y < ins.top) {
			y = ins.top;
		} else {
			int bottomEdge = rect.y + rect.height - ins.bottom - 20;
			if (y > bottomEdge) {
				y = bottomEdge;
			}
		}
		// With a nonzero flag and no horizontal change, the window is not moved, even if y was
		// clamped.
		if (orientationFlag != 0 && x == window.getX())
			return;
		window.setLocation(rect.x + x, y);
	}

	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == timeField) {
			int milliseconds = MediaTextUtil.parseDurationMillis(timeField.getText());
			controller.setElapsed(milliseconds);
			// Slide time becomes budget plus the typed value; for example, a budget of 60000 and a
			// parsed value of 30000 give 90000.
			controller.setSlideMs(controller.getBudget() + milliseconds);
			controller.storeCurrentTime();
		} else if (dragTimer != null && source == dragTimer) {
			setWindowLocation(lastLocation, 0);
		} else {
			// Other sources go to the superclass and skip the frame refocus below.
			super.actionPerformed(event);
			return;
		}
		if (frame != null) {
			frame.requestFocus();
		}
	}

	/**
	 * The text field receives the elapsed value and the label receives the displayed value, each
	 * formatted by formatHms.
	 */
	public void showTimes(int elapsed, int displayed) {
		String text1 = MediaTextUtil.formatHms(elapsed);
		timeField.setText(text1);
		text1 = MediaTextUtil.formatHms(displayed);
		displayLabel.setText(text1);
		if (UIConstants.OS == 1 && frame instanceof SlideShowFrame && slideHost != null)
			slideHost.requestFocus();
	}

	/**
	 * Only false has an effect, disposing the bar; true does nothing.
	 */
	public void setDisplayed(boolean flag) {
		if (!flag) {
			dispose();
		}
	}

	public void setPaused(boolean flag) {
		paused = flag;
	}

	public boolean isLooping() {
		return autoItem.isSelected();
	}

	/**
	 * Escape in the field ends the show through the slide host; nothing happens without a host.
	 */
	public void keyPressed(KeyEvent event) {
		if (event.getKeyChar() == KeyEvent.VK_ESCAPE && slideHost != null) {
			slideHost.endShow(false);
		}
	}

	public void keyReleased(KeyEvent event) {
	}

	/**
	 * Only digits, colon, backspace, Enter, space and the arrow-key codes pass; any other
	 * character beeps and is consumed before it reaches the field.
	 */
	public void keyTyped(KeyEvent event) {
		char ch = event.getKeyChar();
		// '%', '&', '\'' and '(' share their codes with the arrow keys
		if ((ch < '0' || ch > '9') && ch != ':' 
				&& ch != '\b' && ch != '\''
				&& ch != '%' && ch != '\n' && ch != ' '
				&& (ch != '&' || ch != '(')
		) {
			Toolkit.getDefaultToolkit().beep();
			event.consume();
		}
	}

	protected Component[] getButtons() {
		Component[] components = new Component[7];
		components[0] = startItem;
		components[1] = autoItem;
		components[3] = timeField;
		components[4] = stopItem;
		components[6] = displayLabel;
		return components;
	}

	protected Window getFrame() {
		return frame;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * In a slide show, closing the bar ends the whole show; otherwise the bar and its frame are
	 * both disposed.
	 */
	protected void closed() {
		if (frame instanceof SlideShowFrame) {
			( (SlideShowFrame) frame).endShow(false);
		} else {
			setDisplayed(false);
			frame.dispose();
		}
	}

	protected int getWindowLocation() {
		return 1310722;
	}

	/**
	 * Undoes the listener registrations from buildComponents and drops the references to the
	 * timer, host and frame.
	 */
	public void release() {
		timeField.removeActionListener(this);
		timeField.removeKeyListener(this);
		frame.removeMouseListener(this);
		timeField.removeMouseListener(this);
		removeMouseListener(this);
		controller = null;
		slideHost = null;
		frame = null;
	}
	
	
	

	protected void processMouseEvent(MouseEvent event) {
		// When EShortcut reports state 2 for this bar, the event is dropped entirely, including
		// the superclass handling.
		if (EShortcut.checkState(this, 4) == 2)
			return;
		int id = event.getID();
		if (id == MouseEvent.MOUSE_ENTERED && (event.getModifiersEx() & (MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.BUTTON2_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK)) != 0) {
		} else if (id == MouseEvent.MOUSE_EXITED && (event.getModifiersEx() & (MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.BUTTON2_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK)) == 0) {
			dragState = 0;
			setCursor(null);
		}
		if (id == MouseEvent.MOUSE_RELEASED && dragPoint != null) {
			EShortcut.registerDraggingCompnent(null);
		} else if (id == MouseEvent.MOUSE_PRESSED) {
			// A popup press goes to the ActionListener stored under client property "." if one
			// exists, otherwise to EShortcut, and never starts a drag.
			if (EBeanUtilities.isPopupTrigger(event)) {
				Object client = getClientProperty(".");
				if (client != null) {
					if (client instanceof ActionListener) {
						ActionEvent ae = new ActionEvent(event, 0, null);
						((ActionListener) client).actionPerformed(ae);
					}
				} else {
					EShortcut.checkObject(this, 7, event);
				}
				super.processMouseEvent(event);
				return;
			}
			boolean locked = manager != null && (manager.isLocked() || manager.getExFlag(index, 2097152) != 0);
			// Floating bars (dock < 0) can always be grabbed; docked ones only when unlocked.
			if ((!locked) || dock < 0) {
				pressX = event.getX();
				pressY = event.getY();
				Point point = new Point(pressX, pressY);
				// The ratios let setWindowLocation keep the same grab point; for example, a press
				// at x 50 on a 200-wide bar gives 0.25.
				ratioX = (float) pressX / (float) getWidth();
				ratioY = (float) pressY / (float) getHeight();
				dragPoint = point;
				SwingUtilities.convertPointToScreen(point, this);
				EShortcut.registerDraggingCompnent(this);

				if (manager != null) {
					int clickCount = event.getClickCount();
					// A double-click on a floating, unlocked bar without exFlag 536870912 docks it
					// back into dockArea.
					if (clickCount == 2 && dragState == 0) {
						int dockMode = 0;
					    if (dock < 0 && !locked && manager.getExFlag(index, 536870912) == 0) {
					        setDock(dockArea);
					        dockMode = 2;
					    }
					}
				}
			} else {
				// A locked docked bar swallows the press, so the superclass never sees it.
				dragPoint = null;
				return;
			}
		}
		super.processMouseEvent(event);
	}
	
	
	

	/**
	 * The first left-button drag only records the start point and sets dragSource. Each later drag
	 * moves lastLocation to the pointer in screen coordinates and repositions the window at once.
	 */
	protected void processMouseMotionEvent(MouseEvent event) {
		try{
			if (event.getID() == MouseEvent.MOUSE_DRAGGED && EBeanUtilities.isLeftButton(event)) {
				if (dragSource != null) {
					lastLocation.move(event.getX(), event.getY());
					SwingUtilities.convertPointToScreen(lastLocation, ((Component) event.getSource()));
					if (dragTimer == null) {
						dragTimer = new Timer(20, this);
						dragTimer.setRepeats(false);
					}
					// The call is direct, not through the timer, so the window follows every drag
					// event immediately.
					actionPerformed(new ActionEvent(dragTimer, 0, "drag", System.currentTimeMillis(), 0));
					return;
				}
				// first drag event: remember the start point and mark this bar as dragged
				Point point = event.getPoint();
				SwingUtilities.convertPointToScreen(point, this);
				dragPoint = point;
				lastLocation = point;

				componentFlag |= 0x200;
				EBeanUtilities.setCursor(this, this.getCursor(), 3);
				dragSource = this;
			} else if (event.getID() == MouseEvent.MOUSE_MOVED) {
			}
		}catch(Exception e){}
		
	}
	
	/**
	 * True keeps the current position and only clamps it; false places the bar at the last drag
	 * point.
	 */
	public void placeWindow(boolean centerFlag) {
		if (centerFlag) {
			setWindowLocation(null, 1);
		} else {
			setWindowLocation(lastLocation, 0);
		}
	}

}
