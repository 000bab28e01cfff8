package emo.ebeans;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

import emo.system.AppContext2;

/**
 * The bar at the edge of a side pane. The low two bits of the style give the edge of the pane it
 * stands on (0 right, 1 bottom, 2 left, 3 top). With DRAGGABLE set, dragging it tells its
 * listeners: a press sends the id DRAG | 501 &lt;&lt; 16, each move the offset of the pointer
 * from the press along the bar's axis, and the release DRAG | 502 &lt;&lt; 16. With CLOSED set it
 * stands for a closed pane and holds an arrow button whose action (1001, the button as source)
 * goes to the bar's listeners, to open the pane again.
 */
public class SplitBar extends JComponent {

	/** Style bit: the bar can be dragged. */
	public static final int DRAGGABLE = 0x10;
	/** Style bit: the bar stands for a closed pane, with a button that opens it. */
	public static final int CLOSED = 0x20;
	/** The low bits of the ids of the drag events. */
	public static final int DRAG = 16384;

	private int flag;
	private final AppContext2 frame;
	private final EventListenerList listeners = new EventListenerList();
	private EArrowButton openButton;
	private int pressAt = -1;

	/**
	 * @param style the edge in the low two bits, and DRAGGABLE and CLOSED
	 * @param frame the application window the bar stands in
	 */
	public SplitBar(int style, AppContext2 frame) {
		this.frame = frame;
		enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK | java.awt.AWTEvent.MOUSE_MOTION_EVENT_MASK);
		if ((style & CLOSED) != 0) {
			openButton = new EArrowButton(new int[] {2, 0, 3, 1}[style & 3]);
			openButton.setBorderPainted(false);
			openButton.setContentAreaFilled(false);
			openButton.addActionListener(e -> fireAction(e));
			add(openButton);
		}
		setControlFlag(style);
	}

	/**
	 * Sets the style bits: the edge the bar stands on and whether it can be dragged.
	 */
	public void setControlFlag(int flag) {
		this.flag = flag;
		setCursor((flag & DRAGGABLE) == 0 ? null : Cursor.getPredefinedCursor((flag & 1) != 0
				? Cursor.N_RESIZE_CURSOR : Cursor.E_RESIZE_CURSOR));
		if (openButton != null) {
			openButton.type = openButton.type & ~3 | new int[] {2, 0, 3, 1}[flag & 3];
		}
	}

	public int getControlFlag() {
		return flag;
	}

	public void addActionListener(ActionListener l) {
		listeners.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listeners.remove(ActionListener.class, l);
	}

	private void fireAction(ActionEvent e) {
		for (ActionListener l : listeners.getListeners(ActionListener.class)) {
			l.actionPerformed(e);
		}
	}

	private void fire(int id) {
		fireAction(new ActionEvent(this, id, null));
	}

	protected void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
		if ((flag & DRAGGABLE) == 0 || e.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			pressAt = (flag & 1) != 0 ? e.getY() : e.getX();
			fire(DRAG | MouseEvent.MOUSE_PRESSED << 16);
		} else if (e.getID() == MouseEvent.MOUSE_RELEASED && pressAt >= 0) {
			pressAt = -1;
			fire(DRAG | MouseEvent.MOUSE_RELEASED << 16);
		}
	}

	protected void processMouseMotionEvent(MouseEvent e) {
		super.processMouseMotionEvent(e);
		if (pressAt >= 0 && e.getID() == MouseEvent.MOUSE_DRAGGED) {
			fire(((flag & 1) != 0 ? e.getY() : e.getX()) - pressAt);
		}
	}

	public void doLayout() {
		if (openButton != null) {
			int w = getWidth(), h = getHeight();
			if ((flag & 1) != 0) {
				int len = Math.min(w, h * 4);
				openButton.setBounds((w - len) / 2, 0, len, h);
			} else {
				int len = Math.min(h, w * 4);
				openButton.setBounds(0, (h - len) / 2, w, len);
			}
		}
	}

	/**
	 * Fills the bar; in the ribbon look a line runs along the side away from the pane.
	 */
	protected void paintComponent(Graphics g) {
		int w = getWidth(), h = getHeight();
		Color fill = UIConstants.C2022_TASKPANE_NORMAL;
		g.setColor(isBackgroundSet() || fill == null ? getBackground() : fill);
		g.fillRect(0, 0, w, h);
		Color line = frame != null && frame.ribbonMode ? RUIConstants.TASKPANE_SPLIT_LINE_COLOR : null;
		if (line != null) {
			g.setColor(line);
			int side = flag & 3;
			if ((side & 1) == 0) {
				int x = side == 0 ? w - 1 : 0;
				g.drawLine(x, 0, x, h - 1);
			} else {
				int y = side == 1 ? h - 1 : 0;
				g.drawLine(0, y, w - 1, y);
			}
		}
	}
}
