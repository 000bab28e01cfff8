package app.pivot.style2;

import app.filter.ui.FilterPanel;
import app.filter.ui.FilterState;
import app.sheet.view.SheetView;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.ListModel;

/**
 * A list of filter fields that opens a field's filter drop-down: it knows its sheet view, the
 * filter panel behind the drop-down and the field state it shows.
 */
public interface SelectionOwner
{
	public SheetView getSheet();

	public FilterPanel getRenderer();

	public int getSelectedIndex();

	public ListModel getModel();

	public FilterState getModel2();

	public void setModel(FilterState model);

	public void setSelectionState(boolean mouseSelecting, boolean keySelecting);

	public boolean isEditing();

	public boolean hitTest(int x, int y);

	public void setExtendable(boolean extendable);

	public void refresh();

	public void handleMouse(boolean selectMode, MouseEvent event, int position);

	public void clearSelection();

	public int getFocusIndex();

	public Point getMousePosition();
}
