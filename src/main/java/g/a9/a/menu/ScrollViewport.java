package g.a9.a.menu;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.accessibility.AccessibleContext;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The viewport a document view scrolls in: it holds the view as its one child and shows the part
 * of it from the view position on (laid out by {@link ViewportLayout}). The static flags are the
 * state the scrolling of a document view shares between its scroll bars, caret and layout, so
 * that one does not react to a scroll another is making: set while the scroll is going on.
 */
public class ScrollViewport extends JComponent {

	/** The point of the view shown at the viewport's top left corner. */
	private final Point viewPosition = new Point();

	public ScrollViewport() {
		setLayout(new ViewportLayout());
		setUI(new ViewportUI());
	}

	/** The scroll bars are being updated from the view. */
	public static boolean updating;
	/** A scroll is being carried out. */
	public static boolean inProgress;
	/** The caret is moving and scrolls the view along. */
	public static boolean caretMoving;
	/** The view is busy laying out and takes no scroll. */
	public static boolean busy;
	/** The user is dragging or pressing a scroll bar. */
	public static boolean scrolling;
	/** The program scrolls, not the user. */
	public static boolean programmaticScroll;
	/** A page was scrolled by the keys or the bar's track. */
	public static boolean pageScrolled;
	/** The bar's track is being pressed. */
	public static boolean trackScrolling;
	/** A scroll waits until the layout is done. */
	public static boolean scrollPending;
	/** The selection grows instead of collapsing (set on entry to a drag from the top margin). */
	public static boolean topMargin;

	/** The view shown in the viewport, or null when none was added. */
	public Component getViewComponent() {
		return getComponentCount() > 0 ? getComponent(0) : null;
	}

	/** The point of the view shown at the viewport's top left corner. */
	public Point getViewLocation() {
		return new Point(viewPosition);
	}

	/** Scrolls so that the point of the view shows at the top left corner. */
	public void setViewPosition(Point position) {
		boolean moved = !viewPosition.equals(position);
		viewPosition.setLocation(position);
		Component view = getViewComponent();
		if (view != null) {
			view.setLocation(-position.x, -position.y);
		}
		revalidate();
		repaint();
		if (moved) {
			fireStateChanged();
		}
	}

	/** Tells the listener each time the view position changes. */
	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	/** Tells the change listeners that the view position changed. */
	protected void fireStateChanged() {
		ChangeListener[] listeners = listenerList.getListeners(ChangeListener.class);
		if (listeners.length == 0) {
			return;
		}
		ChangeEvent e = new ChangeEvent(this);
		for (int i = listeners.length - 1; i >= 0; i--) {
			listeners[i].stateChanged(e);
		}
	}

	public void setXOffset(int x) {
		setViewPosition(new Point(x, viewPosition.y));
	}

	public void setYOffset(int y) {
		setViewPosition(new Point(viewPosition.x, y));
	}

	/** The part of the view shown, in the view's coordinates: the view position and the viewport size. */
	public Rectangle getViewRect() {
		return new Rectangle(getViewLocation(), getSize());
	}

	/** The part of the view the viewport shows at once: its width and height. */
	public Dimension getExtentSize() {
		return new Dimension(getWidth(), getHeight());
	}

	/**
	 * The size of the view: its preferred size until it is laid out, then its size; zero without
	 * a view.
	 */
	public Dimension getViewSize() {
		Component view = getViewComponent();
		if (view == null) {
			return new Dimension(0, 0);
		}
		return view.isValid() ? view.getSize() : view.getPreferredSize();
	}

	/** The extent of the view that a viewport of the size shows; the viewport has no border. */
	public Dimension toExtentSize(Dimension size) {
		return new Dimension(size);
	}

	/** Places the view at its size, so that the point position of it shows at the top left corner. */
	public void layoutView(Point position, Dimension size) {
		boolean moved = !viewPosition.equals(position);
		viewPosition.setLocation(position);
		Component view = getViewComponent();
		if (view != null) {
			view.setBounds(-position.x, -position.y, size.width, size.height);
		}
		if (moved) {
			fireStateChanged();
		}
	}

	/**
	 * Lets go of the view and of the listeners to the view position, when the view is closed.
	 */
	public void release() {
		for (ChangeListener l : listenerList.getListeners(ChangeListener.class)) {
			listenerList.remove(ChangeListener.class, l);
		}
		removeAll();
		viewPosition.setLocation(0, 0);
	}

	@Override
	public AccessibleContext getAccessibleContext() {
		if (accessibleContext == null) {
			accessibleContext = new ViewportAccessible(this);
		}
		return accessibleContext;
	}
}
