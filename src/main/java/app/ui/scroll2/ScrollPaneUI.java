/*
 * Swing UI delegate of a DocumentPanel. installUI stores the pane and installs a FrameBorder. It
 * attaches change listeners to the viewport and both scroll bar models, plus a property listener
 * and a wheel handler; uninstallUI detaches them. A bar model change moves the viewport, and a
 * viewport change runs syncScrollBars to copy the view geometry back into the bars and headers.
 * The property listener moves these listeners when the pane's viewport or bars are replaced. For a
 * text editor with no active sheet, the vertical range comes from the sheet model's row count.
 */
package app.ui.scroll2;

import emo.ebeans.RUIConstants;
import emo.ebeans.UIConstants;
import emo.file.print.PageSetup;
import emo.interfaces.spreadsheet.SheetModel;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import office.text.layout.element.DocumentElement;
import app.doc.util.TextEditor;
import app.editor.input.DocumentViewUtils;
import app.editor.input.RulerView;
import app.editor.input.SelectionUtil;
import g.a9.a.menu.ScrollBarView;
import g.a9.a.menu.ScrollViewport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ActionMap;
import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ActionMapUIResource;
import javax.swing.plaf.ComponentUI;

/**
 * UI delegate of {@link DocumentPanel}: paints the background and keeps the viewport,
 * the scroll bars and the headers in sync.
 */
public class ScrollPaneUI extends ComponentUI implements ScrollPaneConstants {

	/**
	 * Set by installUI and cleared by uninstallUI and clearReferences; installListeners,
	 * uninstallBorder and uninstallListeners read it rather than their parameter.
	 */
	DocumentPanel scrollPane;

	/**
	 * Listener fields stay null before installUI and after uninstall; updateScrollBarListener
	 * skips a null listener.
	 */
	private ChangeListener verticalListener;

	private ChangeListener horizontalListener;

	private ChangeListener viewportListener;

	private PropertyChangeListener propertyListener;

	private MouseWheelListener mouseWheelListener;

	@Override
	public void paint(Graphics g, JComponent c) {
		DocumentPanel jsp = (DocumentPanel) c;
		// Tiled-background documents paint the main panel color, others the object back color; the
		// filled rectangle has the clip's width and height and starts at the origin.
		Color col = (jsp.document != null && jsp.document.tiledBackground)
				? RUIConstants.MAIN_PANEL_BACKGROUND : UIConstants.OBJECT_BACKCOLOR;
		g.setColor(col);
		Rectangle rt = g.getClipBounds();
		g.fillRect(0, 0, rt.width, rt.height);
		scrollPane.getFrameBorder();
	}

	@Override
	public Dimension getPreferredSize(JComponent c) {
		// Null lets the component fall back to its layout for the preferred size, and
		// getMinimumSize returns the same null.
		return null;
	}

	@Override
	public Dimension getMinimumSize(JComponent c) {
		return getPreferredSize(c);
	}

	@Override
	public Dimension getMaximumSize(JComponent c) {
		// 32767 is Short.MAX_VALUE in each dimension.
		return new Dimension(32767, 32767);
	}

	protected void installBorder(DocumentPanel jsp) {
		// An existing frame border is kept; a new one is set as both the frame border and the
		// Swing border.
		if (jsp.getFrameBorder() == null) {
			FrameBorder b = new FrameBorder();
			jsp.setFrameBorder(b);
			jsp.setBorder(b);
		}
	}

	protected void installListeners(DocumentPanel jsp) {
		// All listeners are created before any is attached; the pane comes from the field, so
		// installUI must set it first.
		verticalListener = createVerticalListener();
		horizontalListener = createHorizontalListener();
		viewportListener = createViewportListener();
		propertyListener = createPropertyChangeListener();
		ScrollViewport vp = scrollPane.getViewport();
		ScrollBarView vsb = scrollPane.getVerticalScrollBar();
		ScrollBarView hsb = scrollPane.getHorizontalScrollBar();

		if (vp != null) {
			vp.addChangeListener(viewportListener);
		}
		if (vsb != null) {
			vsb.getModel().addChangeListener(verticalListener);
		}
		if (hsb != null) {
			hsb.getModel().addChangeListener(horizontalListener);
		}
		scrollPane.addPropertyChangeListener(propertyListener);
		mouseWheelListener = createMouseWheelListener();
		scrollPane.addMouseWheelListener(mouseWheelListener);

	}

	/**
	 * Orientation 1 is vertical and 0 horizontal; true selects block steps and false unit steps.
	 */
	ActionMap createActionMap() {
		ActionMap map = new ActionMapUIResource();
		// Handle scrolling selection up a whole block
        map.put("scrollUp", new ScrollAction("scrollUp", 1, -1, true));
        // Handle scrolling selection down a whole block
        map.put("scrollDown", new ScrollAction("scrollDown", 1, 1, true));
        // Handle scrolling selection left a whole block
        map.put("scrollLeft", new ScrollAction("scrollLeft", 0, -1, true));
        // Handle scrolling selection right a whole block
        map.put("scrollRight", new ScrollAction("ScrollRight", 0, 1, true));
		// Scrolls view to top-left
		map.put("scrollHome", new ScrollHomeAction("ScrollHome"));
		// Scrolls view to bottom-right
		map.put("scrollEnd", new ScrollEndAction("ScrollEnd"));
		// Handle scrolling view right one unit
		map.put("unitScrollRight", new ScrollAction("UnitScrollRight", 0, 1, false));
		// Handle scrolling view left one unit
		map.put("unitScrollLeft", new ScrollAction("UnitScrollLeft", 0, -1, false));
		// Handle scrolling view up one unit
		map.put("unitScrollUp", new ScrollAction("UnitScrollUp", 1, -1, false));
		// Handle scrolling view down one unit
		map.put("unitScrollDown", new ScrollAction("UnitScrollDown", 1, 1, false));
		return map;
	}

	@Override
	public void installUI(JComponent c) {
		// The field is set before the helpers run, since installListeners reads it.
		scrollPane = (DocumentPanel) c;
		installBorder(scrollPane);
		installListeners(scrollPane);
	}

	final Component getViewComponent() {
		if (scrollPane != null) {

			// Component 0 of the viewport must be a DocumentElement; the result is its editor
			// component, not the viewport's view.
			return ((DocumentElement) (scrollPane.getViewport().getComponent(0))).getEditorComponent();
		}
		return null;
	}

	protected void uninstallBorder(DocumentPanel jsp) {
		LookAndFeel.uninstallBorder(scrollPane);
		scrollPane.setFrameBorder(null);
	}

	protected void uninstallListeners(JComponent c) {
		ScrollViewport viewport = scrollPane.getViewport();
		ScrollBarView vsb = scrollPane.getVerticalScrollBar();
		ScrollBarView hsb = scrollPane.getHorizontalScrollBar();

		if (viewport != null) {
			viewport.removeChangeListener(viewportListener);
		}
		if (vsb != null) {
			vsb.getModel().removeChangeListener(verticalListener);
		}
		if (hsb != null) {
			hsb.getModel().removeChangeListener(horizontalListener);
		}
		scrollPane.removePropertyChangeListener(propertyListener);
		if (mouseWheelListener != null) {
			scrollPane.removeMouseWheelListener(mouseWheelListener);
		}
		verticalListener = null;
		horizontalListener = null;
		viewportListener = null;
		propertyListener = null;
		mouseWheelListener = null;
	}

	@Override
	public void uninstallUI(JComponent c) {
		// The pane is cleared only after both helpers, which read it.
		uninstallBorder(scrollPane);
		uninstallListeners(scrollPane);
		scrollPane = null;
	}

	protected void syncScrollBars() {
		ScrollViewport viewport = scrollPane.getViewport();

		ScrollBarView vsb = scrollPane.getVerticalScrollBar();
		ScrollBarView hsb = scrollPane.getHorizontalScrollBar();
		ScrollViewport rowHead = scrollPane.getRowHeader();
		ScrollViewport colHead = scrollPane.getColumnHeader();
		if (viewport != null) {
			Dimension extentSize = viewport.getExtentSize();
			Dimension viewSize = viewport.getViewSize();
			Point viewPosition = viewport.getViewLocation();
			Component comp = viewport.getViewComponent();
			// The row-based range applies only to a TextEditor view whose context has sheetIndex
			// -1 while RulerView.verbose is off.
			if (comp != null && comp instanceof TextEditor) {
				TextEditor docComp = (TextEditor) comp;
				AppContext2 context = docComp.getMainControl();
				if (context.getSheetState().sheetIndex == -1 && !RulerView.verbose) {
					int rowHeight = extentSize.height;
					SheetModel model = docComp.getSheetHost().getSheetModel();
					if (model != null) {
						int rowCount = model.getRowCount();
						// Height is one extent per row: an extent of 600 and 1000 rows give
						// 600000. Above 2500000 rows the height is fixed at Integer.MAX_VALUE and
						// the row height derived from it: 3000000 rows give 2147483647 / 3000000 =
						// 715.
						if (rowCount > 2500000) {
							// the full height would overflow: clamp it and derive the row height
							viewSize.height = Integer.MAX_VALUE;
							rowHeight = viewSize.height / rowCount;
						} else {
							viewSize.height = rowHeight * rowCount;
						}
					}
					scrollPane.getParent();
					SpreadsheetView view = context.getSheetState().host.getSpreadsheetView();
					PageSetup ps = view == null ? null : view.getSheetContainer().getPageSetup();
					// Without a page setup the offset is 1; otherwise it is getOffsetX() minus 1,
					// so getOffsetX() 5 with row height 600 gives y 4 * 600 = 2400.
					int offsetY = ps == null ? 1 : ps.getOffsetX() - 1;
					viewPosition.y = offsetY * rowHeight;
				}
			}

			if (vsb != null) {
				int extent = extentSize.height;
				int maximum = viewSize.height;
				// The value stays in 0..maximum - extent: y 700000 with maximum 600000 and extent
				// 600 gives 599400, and a view shorter than its extent gives 0.
				int value = Math.max(0, Math.min(viewPosition.y, maximum - extent));
				vsb.setValues(value, extent, 0, maximum);
			}

			if (hsb != null) {
				int extent = extentSize.width;
				int maximum = viewSize.width;
				int value = Math.max(0, Math.min(viewPosition.x, maximum - extent));
				hsb.setValues(value, extent, 0, maximum);
			}

			if (rowHead != null) {
				Point pt = rowHead.getViewLocation();
				pt.y = viewport.getViewLocation().y;

				// The row header follows the view's y only below the zoom threshold; the column
				// header always follows x.
				if (SelectionUtil.getZoom() < SelectionUtil.ZOOM_THRESHOLD) {
					rowHead.setViewPosition(pt);
				}
			}

			if (colHead != null) {
				Point pt = colHead.getViewLocation();
				pt.x = viewport.getViewLocation().x;
				colHead.setViewPosition(pt);
			}

			Component view = getViewComponent();
			if (view != null) {
				// Views are refreshed after the bars and headers hold the new position.
				DocumentViewUtils.refreshAllViews(((TextEditor) view));
			}

		}
	}

	/**
	 * Mode 2 resyncs the bars from the viewport; the horizontal listener uses mode 0 and the
	 * vertical one mode 1.
	 */
	protected ChangeListener createViewportListener() {
		return new ScrollValueListener(this, 2);
	}

	protected ChangeListener createHorizontalListener() {
		return new ScrollValueListener(this, 0);
	}

	protected ChangeListener createVerticalListener() {
		return new ScrollValueListener(this, 1);
	}

	public void updateVerticalPosition(ChangeEvent e) {
		ScrollViewport viewport = scrollPane.getViewport();
		if (viewport == null) {
			return;
		}
		// The event source must be the vertical bar's BoundedRangeModel; its value becomes the
		// view y.
		BoundedRangeModel brm = (BoundedRangeModel) e.getSource();
		Point viewPosition = viewport.getViewLocation();
		viewPosition.y = brm.getValue();
		viewport.setViewPosition(viewPosition);
	}

	protected MouseWheelListener createMouseWheelListener() {
		return new MouseWheelHandler(this);
	}

	protected void revalidateOnPolicyChange(PropertyChangeEvent e) {
		scrollPane.revalidate();
		scrollPane.repaint();
	}

	protected void viewportChanged(PropertyChangeEvent e) {
		ScrollViewport ov = (ScrollViewport) e.getOldValue();
		ScrollViewport nv = (ScrollViewport) e.getNewValue();
		// The listener moves from the old viewport to the new one, whose position is first clamped
		// to nonnegative coordinates: (-5, 10) becomes (0, 10).
		if (ov != null) {
			ov.removeChangeListener(viewportListener);
		}
		if (nv != null) {
			Point pt = nv.getViewLocation();
			pt.x = Math.max(pt.x, 0);
			pt.y = Math.max(pt.y, 0);
			nv.setViewPosition(pt);
			nv.addChangeListener(viewportListener);
		}
	}

	protected void rowHeaderChanged(PropertyChangeEvent e) {
		ScrollViewport rh = (ScrollViewport) e.getNewValue();
		if (rh != null) {
			ScrollViewport vp = scrollPane.getViewport();
			Point pt = rh.getViewLocation();
			// A new row header takes the viewport's y, or 0 without a viewport.
			pt.y = ((vp != null) ? vp.getViewLocation().y : 0);
			rh.setViewPosition(pt);
		}
	}

	protected void columnHeaderChanged(PropertyChangeEvent e) {
		ScrollViewport ch = (ScrollViewport) e.getNewValue();
		if (ch != null) {
			ScrollViewport vp = scrollPane.getViewport();
			Point pt = ch.getViewLocation();
			pt.x = ((vp != null) ? vp.getViewLocation().x : 0);
			ch.setViewPosition(pt);
			// Unlike the row header, the column header is also added to the pane at COLUMN_HEADER.
			scrollPane.add(ch, COLUMN_HEADER);
		}
	}

	final void horizontalScrollBarChanged(PropertyChangeEvent e) {
		updateScrollBarListener(e, horizontalListener);
	}

	final void verticalScrollBarChanged(PropertyChangeEvent e) {
		updateScrollBarListener(e, verticalListener);
	}

	private void updateScrollBarListener(PropertyChangeEvent e, ChangeListener l) {
		// Before install or after uninstall the listener is null and nothing is moved.
		if (l != null) {
			ScrollBarView old = (ScrollBarView) e.getOldValue();
			if (old != null) {
				old.getModel().removeChangeListener(l);
			}
			ScrollBarView newS = (ScrollBarView) e.getNewValue();
			if (newS != null) {
				newS.getModel().addChangeListener(l);
			}
		}
	}

	protected PropertyChangeListener createPropertyChangeListener() {
		return new ScrollPanePropertyListener(this);
	}

	/**
	 * Drops the pane and listener references without detaching any listener.
	 */
	public void clearReferences() {
		scrollPane = null;
		verticalListener = null;
		horizontalListener = null;
		viewportListener = null;
		propertyListener = null;
		mouseWheelListener = null;
	}
}
