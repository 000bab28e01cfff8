/*
 * Represents one filter drop-down button on a sheet cell and acts as its SelectionOwner. The
 * FilterArrow created here computes the geometry, paints the button and handles the mouse, then
 * calls back into showPopup. When the arrow opens, it stores a freshly prepared FilterState in
 * model2, and showPopup hands that state to a new FilterMenu. The arrow reads column and row
 * directly, so moving them requires recomputing its bounds.
 */
package app.pivot;

import emo.ebeans.EMenuSelectionManager;

import app.sheet.view.SheetView;
import app.sheet.edit.SheetUtil;
import app.pivot.style2.SelectionBase;
import app.pivot.style2.SelectionOwner;
import app.pivot.style2.AutoFilterHelper;
import app.pivot.style2.PivotFieldPanel;
import app.filter.ui.FilterPanel;
import app.filter.ui.FilterState;
import app.filter.menu.FilterMenu;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.ListModel;

/**
 * 单元格筛选项代理(自动筛选,数据透视表行列表头筛选)
 */
public class CellFilter implements SelectionOwner {

	int     column;

	int     row;

	private float   scale;

	SheetView sheetPanel;

	/**
	 * When true the arrow paints a funnel icon instead of a drop-down arrow; arrowStyle 0 is
	 * plain, 1 and 2 add an up or down line.
	 */
	boolean                 compact =false;
	int arrowStyle;

	/**
	 * 筛选面板
	 */
	protected FilterPanel					filterPanel;

	/**
	 * 弹出菜单
	 */
	private FilterMenu					popup;

	FilterArrow							arrow;

	/**
	 * Replaced by FilterArrow.open each time the button opens if a filter panel is set; otherwise
	 * the previous state is kept.
	 */
	FilterState model2;

	public CellFilter(SheetView sp, int column, int row, boolean compact) {
		this(sp, column, row, compact, 0);
	}
	public CellFilter(SheetView sp, int column, int row, boolean compact,
			int arrowStyle) {
		sheetPanel = sp;
		this.column = column;
		this.row = row;
		this.compact = compact;
		this.arrowStyle = arrowStyle;
		// The arrow gets this object as both host and owner, reading position and panel from it
		// and writing model2 back.
		arrow = new FilterArrow(this, sp, this);
		attach(sp, sp != null ? sp.getGridIndex() : -1);
	}

	/**
	 * The index argument is ignored; the pane index is read again from the view, and a null view
	 * leaves the bounds uncomputed.
	 */
	public void attach(SheetView sp, int index) {
		arrow.updateBounds(sp, sp != null ? sp.getGridIndex() : -1);
	}

	@Override
	public SheetView getSheet() {
		return this.arrow.sheet;
	}

	protected float getScale() {
		return scale;
	}

	public void setOpen(boolean open) {
		this.arrow.open = open;
	}

	public boolean isOpen() {
		return this.arrow.open;
	}

	public void shift(int dx, int dy) {
		column += dx;
		row += dy;
		arrow.updateBounds(sheetPanel, sheetPanel.getGridIndex());
	}

	public void showPopup(boolean show, boolean edit, int screenx, int screeny) {
		if (show && getSheet() != null) {
			// When edit is true the pane is the view's current grid; otherwise it is the pane
			// under the screen point.
			int part = edit ? getSheet().getGridIndex() : SheetUtil.getPaneIndex(getSheet(), false, screenx, screeny);
			int y = getSheet().computeRowScreenY(part, row, true);
			if (getSheet().isMirrored()) {
				y = getSheet().getWidth() - y;
			} else {
				y += getSheet().getRowHeightPixels(row);
			}
			int x = getSheet().computeColumnScreenX(part, column, true) + getSheet().getRowPixels(column);
			// Pulls the anchor back by the arrow size plus two; for example, a 16-pixel arrow
			// moves it 18 pixels up and left.
			int ai = arrow.arrowSize + 2;
			x -= ai;
			y -= ai;

			// While the filter state panel is shown, no popup opens if the cell's pivot region
			// matches the one at the view's column start and count and that panel is active.
			if (AutoFilterHelper.getPanel(getSheet().getAppContext()) != null) { // 筛选状态面板打开
				PivotStyleManager sm = (PivotStyleManager) sheetPanel.getEditTarget().getSheet().findEntry(14);
				FormulaEvaluator pr1 = (FormulaEvaluator) (sm != null ? sm.findRegionAt(sheetPanel.getEditTarget(), column, row) : null);
				FormulaEvaluator pr2 = (FormulaEvaluator) (sm != null ? sm.findRegionAt(sheetPanel.getEditTarget(), sheetPanel.getColumnStart(),
						sheetPanel.getColumnCount()) : null);
				if (pr1 != null && pr2 != null && pr1 == pr2) {
					if (((PivotFieldPanel) AutoFilterHelper.getPanel(getSheet().getAppContext())).isPanelActive()) {
						return;
					}
				}
			}
			popup = new FilterMenu(this, model2, getSheet(), y, x, ai, 2);
			popup.show(null, 0, 0);
			popup.grabFocus();
		} else {
			// Clears the menu selection path and releases the last popup; the field keeps its
			// reference.
			EMenuSelectionManager.clearPath();
			if (popup != null) {
				popup.release();
			}
		}
	}

	public SelectionBase getArrow() {
		return arrow;
	}

	@Override
	public FilterPanel getRenderer() {
		return filterPanel;
	}

	public void setFilterPanel(FilterPanel filterPanel) {
		this.filterPanel = filterPanel;
	}

	@Override
	public int getSelectedIndex() {
		return 0;
	}

	@Override
	public ListModel getModel() {
		return null;
	}

	@Override
	public FilterState getModel2() {
		return model2;
	}

	@Override
	public void setModel(FilterState model) {
		this.model2 = model;
	}

	@Override
	public void setSelectionState(boolean rap, boolean sel) {
		// rap opens or closes the popup and sel becomes the edit flag; the screen point is (0,0).
		showPopup(rap, sel, 0, 0);
	}

	@Override
	public boolean isEditing() {
		return false;
	}

	@Override
	public boolean hitTest(int screenx, int screeny) {
		return arrow.hitTest(screenx, screeny);
	}

	@Override
	public void setExtendable(boolean extendable) {
	}

	@Override
	public void refresh() {
		arrow.setActive(false);
	}

	@Override
	public void handleMouse(boolean selmode, MouseEvent event, int screenx) {

	}

	/**
	 * 清除选中效果
	 */
	@Override
	public void clearSelection() {

	}

	public void paint(Graphics g, SheetView sp, int xSpan) {
		arrow.paint(g, sp, xSpan);
	}

	public boolean handleMouse(MouseEvent event, int screenx, int screeny) {
		return arrow.handleMouse(event, screenx, screeny);
	}

	@Override
	public int getFocusIndex() {
		return 0;
	}

	@Override
	public Point getMousePosition() {
		Point p = sheetPanel.getMousePosition();
		// Null while the mouse is outside the view; otherwise the point is converted to pane
		// coordinates.
		if (p != null)
			return SheetUtil.toPanePoint(sheetPanel, p.x, p.y);
		return null;
	}

}
