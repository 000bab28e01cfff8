/*
 * Lays out a view's viewport, two PageScrollBars, optional row and column headers, corner
 * components and, in some view modes, a page button bar, using ScrollPaneLayout with string
 * constraints. The constructor builds the parts and attaches change listeners to the viewport and
 * both bar models, plus a wheel listener; dispose detaches them and drops every reference.
 * syncScrollBars copies the viewport's extent, content size and position into the bars. In view
 * modes 1, 4 and 6 the view is treated as a SlideView2, called mediator, which then supplies the
 * vertical content size and scroll position.
 */
package app.grid.header;

import emo.ebeans.UIConstants;
import emo.system.DropTargetHandler;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;

import app.slide.view.SlideView2;

/**
 * Scroll pane holding a view with its viewport, scroll bars, optional row and
 * column headers, corner components and, in page view modes, a page button bar.
 */
public final class ViewScrollPane extends javax.swing.JComponent
{



	Component view;
	SlideScrollPane viewport;
	/**
	 * Created in addListeners and removed from the viewport in dispose.
	 */
	protected ChangeListener viewportListener;

	private PageScrollBar horizontalBar;
	PageScrollBar verticalBar;

	private int rowCount;
	private int columnCount;
	private ChangeListener verticalListener;
	private ChangeListener horizontalListener;

	ScrollConstants owner;

	public final static int POLICY_AS_NEEDED = 0;
	public final static int POLICY_ALWAYS = 1;
	public final static int POLICY_NEVER = 2;

	private PageButtonBar pageButtonBar;
	private MouseWheelListener wheelListener;
	private boolean enabled = true;

	// the headers of the pane
	protected SlideScrollPane rowHeader;
	protected SlideScrollPane columnHeader;

	// components representing the various corners
	protected Component lowerRightCorner,
			upperLeftCorner,
			upperRightCorner;

	/**
	 * Set only in view modes 1, 4 and 6; when non-null, syncScrollBars reads position and overlay
	 * height from it instead of from the viewport.
	 */
	SlideView2 mediator;

	public static boolean enableTracing = false;
	public static boolean enableDebug = false;
	public static boolean enableMetrics = false;


	/**
	 * constructor
	 *
	 * @param view        {@link Component}
	 * @param rowCount    int
	 * @param columnCount int
	 * @param hint        ScrollConstants
	 */
	public ViewScrollPane(Component view, int rowCount, int columnCount, ScrollConstants hint)
	{
		this.view = view;
		this.rowCount = rowCount;
		this.columnCount = columnCount;
		this.owner = hint;

		setFocusable(false);
		setLayout(new ScrollPaneLayout());

		// Both bars start hidden and share the owner hint.
		horizontalBar = new PageScrollBar(Adjustable.HORIZONTAL, hint);
		verticalBar = new PageScrollBar(Adjustable.VERTICAL, hint);
		horizontalBar.setVisible(false);
		verticalBar.setVisible(false);


		DropTargetHandler.register(this);

		horizontalBar.setUnitIncrement(20);
		verticalBar.setUnitIncrement(20);
		viewport = new SlideScrollPane();
		// Installed here for every mode; in the SlideView2 modes the same object is installed
		// again through the cast reference.
		viewport.setView(view);
		// these view modes show a SlideView2 in the viewport
		if (hint.getViewMode() == 1 ||
				hint.getViewMode() == 4 ||
				hint.getViewMode() == 6)
		{
			// In these modes the view must be a SlideView2, or the cast throws ClassCastException.
			mediator = (SlideView2) this.view;
			viewport.setView(mediator);
		}
		// The string constraints select each component's slot in ScrollPaneLayout.
		add(viewport, "Viewport");
		add(verticalBar, "VSB");
		add(horizontalBar, "HSB");
		if (hint.getViewMode() == 1 || hint.getViewMode() == 4 ||
				hint.getViewMode() == 6)
		{
			pageButtonBar = new PageButtonBar(this);
			add(pageButtonBar, "PageButtonBar");
		}

		addListeners();
	}

	public void setView(Component view) {
		this.view = view;
		viewport.setView(view);
	}

	@Override
	public String getName()
	{
		return ".P10";
	}

	private void addListeners()
	{
		viewportListener = createViewportListener();
		viewport.addChangeListener(viewportListener);
		verticalListener = createVerticalListener();
		verticalBar.getModel().addChangeListener(verticalListener);
		horizontalListener = createHorizontalListener();
		horizontalBar.getModel().addChangeListener(horizontalListener);

		wheelListener = createWheelListener();
		addMouseWheelListener(wheelListener);

	}

	protected MouseWheelListener createWheelListener()
	{
		return new PageWheelListener(this);
	}

	public boolean isActive()
	{
		return enabled;
	}

	public SlideScrollPane getViewport()
	{
		return viewport;
	}


	public int getRowCount()
	{
		return rowCount;
	}


	public int getColumnCount()
	{
		return columnCount;
	}

	/**
	 * Returns the border used around the viewport.
	 *
	 * @return null
	 */

	public Border getViewportBorder()
	{
		return null;
	}


	/**
	 * Returns the vertical scrollbar.
	 *
	 * @return ScrollBar
	 */
	public PageScrollBar getVerticalScrollBar()
	{
		return verticalBar;
	}

	/**
	 * Returns the horizontal scrollbar.
	 *
	 * @return ScrollBar
	 */
	public PageScrollBar getHorizontalScrollBar()
	{
		return horizontalBar;
	}

	public boolean isScrollable() {
		return false;
	}

	public void reset() {
	}

	public void attachComponent(JComponent comp) {
	}

	/**
	 * Creates the header viewport the first time it is needed. A null component sets the view to
	 * null but keeps the header in the layout.
	 */
	public void addToRowHeader(Component c) {
		if (getRowHeader() == null)
			setRowHeader(new SlideScrollPane());
		rowHeader.setView(c);
	}

	public SlideScrollPane getRowHeader() {
		return rowHeader;
	}

	/**
	 * Adding a non-null header uses the ROW_HEADER slot; a null argument removes the previous
	 * header if there was one. Revalidate and repaint follow in both cases.
	 */
	public void setRowHeader(SlideScrollPane rowHeader) {
		SlideScrollPane oldHeader = getRowHeader();
		this.rowHeader = rowHeader;
		if (rowHeader != null)
			add(rowHeader, "ROW_HEADER");
		else if (oldHeader != null)
			remove(oldHeader);

		revalidate();
		repaint();
	}

	public SlideScrollPane getColumnHeader() {
		return columnHeader;
	}

	public void setColumnHeader(SlideScrollPane columnHeader) {
		SlideScrollPane oldHeader = getColumnHeader();
		this.columnHeader = columnHeader;
		if (columnHeader != null)
			add(columnHeader, "COLUMN_HEADER");
		else if (oldHeader != null)
			remove(oldHeader);

		revalidate();
		repaint();
	}

	public void addToColumnHeader(Component c) {
		if (getColumnHeader() == null)
			setColumnHeader(new SlideScrollPane());
		getColumnHeader().setView(c);
	}

	/**
	 * An unknown key throws IllegalArgumentException before any field or child changes. A null
	 * corner removes the previous component for that key.
	 */
	public void setCorner(String key, Component corner)
	{
		Component oldCorner = getCorner(key);
		if (key.equals("LOWER_RIGHT_CORNER"))
			lowerRightCorner = corner;
		else if (key.equals("UPPER_LEFT_CORNER"))
			upperLeftCorner = corner;
		else if (key.equals("UPPER_RIGHT_CORNER"))
			upperRightCorner = corner;
		else
			throw new IllegalArgumentException("invalid corner key");
		if (corner != null)
			add(corner, key);
		else if (oldCorner != null)
			remove(oldCorner);
	}

	/**
	 * Unlike setCorner, an unknown key returns null here instead of throwing.
	 */
	public Component getCorner(String key)
	{
		if (key.equals("LOWER_RIGHT_CORNER"))
			return lowerRightCorner;
		else if (key.equals("UPPER_LEFT_CORNER"))
			return upperLeftCorner;
		else if (key.equals("UPPER_RIGHT_CORNER"))
			return upperRightCorner;
		else
			return null;
	}

	public ScrollConstants getOwner() {
		return owner;
	}

	/**
	 * Revalidation requested by children stops at this pane.
	 */
	@Override
	public boolean isValidateRoot()
	{
		return true;
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(UIConstants.OBJECT_BACKCOLOR);
		// Fills the region that starts 20 pixels in from the right and bottom edges with the
		// object background color.
		g.fillRect(getWidth() - 20, getHeight() - 20, getWidth(), getHeight());
	}

    public void applyBackground()
    {
        getHorizontalScrollBar().applyBackground();
        getVerticalScrollBar().applyBackground();

        // Apply background to this component
        setBackground(UIConstants.OBJECT_BACKCOLOR);


        if (upperLeftCorner != null) {
            upperLeftCorner.setBackground(UIConstants.OBJECT_BACKCOLOR);
        }
        if (upperRightCorner != null) {
            upperRightCorner.setBackground(UIConstants.OBJECT_BACKCOLOR);
        }
        if (lowerRightCorner != null) {
            lowerRightCorner.setBackground(UIConstants.OBJECT_BACKCOLOR);
        }
		if (pageButtonBar != null) {
			pageButtonBar.applyBackground();
		}


    }

	/**
	 * Listeners come off the bar models before the bars are disposed, and removeAll runs before
	 * the viewport is disposed. After this, methods that use the bars or viewport without a null
	 * check fail; syncScrollBars checks first.
	 */
	public void dispose() {
		viewport.removeChangeListener(viewportListener);
		viewportListener = null;
		verticalBar.getModel().removeChangeListener(verticalListener);
		verticalListener = null;
		verticalBar.dispose();
		verticalBar = null;
		horizontalBar.getModel().removeChangeListener(horizontalListener);
		horizontalListener = null;
		horizontalBar.dispose();
		horizontalBar = null;
		removeAll();
		viewport.dispose();
		viewport = null;
		view = null;
		owner = null;
		if (rowHeader != null) {
			rowHeader.dispose();
			rowHeader = null;
		}
		if (columnHeader != null) {
			columnHeader.dispose();
			columnHeader = null;
		}
		mediator = null;
		upperLeftCorner = null;
		upperRightCorner = null;
		lowerRightCorner = null;
	}


	protected ChangeListener createVerticalListener()
	{
		return new PageScrollListener(this);
	}

	// Create a horizontal change listener for page mode
	protected ChangeListener createHorizontalListener()
	{
		return new HorizontalPageScrollListener(this);
	}


	protected ChangeListener createViewportListener()
	{
		return new PageToggleModelListener(this);
	}


	/**
	 * The vertical value is clamped to [0, content]. The horizontal value is clamped to [0,
	 * content - extent]: extent 300, content 1000 and x 900 give 700. Each bar's block increment
	 * equals its extent, so one block scrolls one visible page.
	 */
	public void syncScrollBars() {

		if (viewport != null) {

			Dimension e = viewport.getExtentSize();    // extent
			Dimension s = viewport.getViewSize();    // content size
			Point v = null;

			if (mediator != null)
				v = mediator.getScrollPosition();
			else
				v = viewport.getViewPosition();

			if (verticalBar != null) {

				// calculate new extent, content size and view position
				int extent = e.height;
				// The mediator's overlay height replaces the viewport's view height as the
				// vertical range.
				int content = mediator != null ? mediator.getOverlaySize().height : s.height;
				int value = Math.max(0, Math.min(v.y, content));

				verticalBar.setValues(value, extent, 0, content);
				verticalBar.setBlockIncrement(extent);

			}    // end vbar

			if (horizontalBar != null) {

				// calculate new extent, content size and view position
				int extent = e.width;
				int content = s.width;
				int value = Math.max(0, Math.min(v.x, content - extent));

				horizontalBar.setValues(value, extent, 0, content);
				horizontalBar.setBlockIncrement(extent);

			}    // end hbar

			if (owner != null) {

				int viewmode = owner.getViewMode();

				if (viewport != null) {

					// Only when UIConstants.OS is 0 and the view mode is 1 or 6 is the view
					// revalidated and repainted after the bars update.
					if (UIConstants.OS == 0 && (viewmode == 1 || viewmode == 6)) {

						// Reads the view from the viewport rather than the field of the same name,
						// casting it to SlideView2.
						SlideView2 mediator = (SlideView2) viewport.getView();

						if (mediator != null) {

							mediator.validateView();
							mediator.repaintView();

						}    // !end mediator

					}    // !end if

				}    // !end if

			}

		}

	}

}
