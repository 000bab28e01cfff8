package app.ui.scroll2;

import g.a9.a.menu.ScrollBarView;
import g.a9.a.menu.ScrollViewport;

import java.awt.Component;

import javax.accessibility.AccessibleContext;
import javax.swing.JComponent;
import javax.swing.ScrollPaneConstants;

/**
 * Scroll pane of a document view: a viewport with the view, two scroll bars, optional row and
 * column headers and an etched frame. {@link ScrollLayout} places the parts, {@link ScrollPaneUI}
 * paints the pane and wires the bars to the viewport. A part added under one of the
 * ScrollPaneConstants position keys becomes that part of the pane, and the change is announced
 * under the part's property name ("viewport", "rowHeader", "columnHeader", "verticalScrollBar",
 * "horizontalScrollBar").
 */
public class DocumentPanel extends JComponent implements ScrollPaneConstants {

	protected ScrollViewport viewport;
	protected ScrollViewport rowHeader;
	protected ScrollViewport columnHeader;
	protected ScrollBarView verticalScrollBar;
	protected ScrollBarView horizontalScrollBar;
	protected int verticalPolicy;
	protected int horizontalPolicy;
	private FrameBorder frameBorder;
	private final boolean wheelEnabled;

	/** Wheel scrolls counted by the wheel handler while a scroll is still being carried out. */
	int pendingScrollCount;

	/**
	 * @param viewport the viewport holding the view
	 * @param verticalBar the vertical scroll bar
	 * @param horizontalBar the horizontal scroll bar
	 * @param verticalPolicy one of the VERTICAL_SCROLLBAR_ policies
	 * @param horizontalPolicy one of the HORIZONTAL_SCROLLBAR_ policies
	 * @param wheelEnabled whether the mouse wheel scrolls the pane
	 */
	public DocumentPanel(ScrollViewport viewport, ScrollBarView verticalBar, ScrollBarView horizontalBar,
			int verticalPolicy, int horizontalPolicy, boolean wheelEnabled) {
		this.verticalPolicy = verticalPolicy;
		this.horizontalPolicy = horizontalPolicy;
		this.wheelEnabled = wheelEnabled;
		setLayout(new ScrollLayout());
		setUI(new ScrollPaneUI());
		if (viewport != null) {
			add(viewport, VIEWPORT);
		}
		if (verticalBar != null) {
			add(verticalBar, VERTICAL_SCROLLBAR);
		}
		if (horizontalBar != null) {
			add(horizontalBar, HORIZONTAL_SCROLLBAR);
		}
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		String property = null;
		Object old = null;
		if (VIEWPORT.equals(constraints)) {
			property = "viewport";
			old = viewport;
			viewport = (ScrollViewport) comp;
		} else if (ROW_HEADER.equals(constraints)) {
			property = "rowHeader";
			old = rowHeader;
			rowHeader = (ScrollViewport) comp;
		} else if (COLUMN_HEADER.equals(constraints)) {
			property = "columnHeader";
			old = columnHeader;
			columnHeader = (ScrollViewport) comp;
		} else if (VERTICAL_SCROLLBAR.equals(constraints)) {
			property = "verticalScrollBar";
			old = verticalScrollBar;
			verticalScrollBar = (ScrollBarView) comp;
		} else if (HORIZONTAL_SCROLLBAR.equals(constraints)) {
			property = "horizontalScrollBar";
			old = horizontalScrollBar;
			horizontalScrollBar = (ScrollBarView) comp;
		}
		super.addImpl(comp, constraints, index);
		if (property != null) {
			firePropertyChange(property, old, comp);
		}
	}

	public ScrollViewport getViewport() {
		return viewport;
	}

	public ScrollViewport getRowHeader() {
		return rowHeader;
	}

	public ScrollViewport getColumnHeader() {
		return columnHeader;
	}

	public ScrollBarView getVerticalScrollBar() {
		return verticalScrollBar;
	}

	public ScrollBarView getHorizontalScrollBar() {
		return horizontalScrollBar;
	}

	public int getVerticalPolicy() {
		return verticalPolicy;
	}

	public int getHorizontalPolicy() {
		return horizontalPolicy;
	}

	/** The etched frame the UI installs as the pane's border, or null before it is installed. */
	public FrameBorder getFrameBorder() {
		return frameBorder;
	}

	public void setFrameBorder(FrameBorder frameBorder) {
		this.frameBorder = frameBorder;
	}

	public boolean isWheelEnabled() {
		return wheelEnabled;
	}

	@Override
	public AccessibleContext getAccessibleContext() {
		if (accessibleContext == null) {
			accessibleContext = new AccessibleScrollPane(this);
		}
		return accessibleContext;
	}
}
