/*
 * Draws a small dropdown arrow over a sheet cell and passes presses to a CellDropdown controller,
 * which opens or closes the menu. setBounds sets the position and size that paintArrow and
 * contains read. The pressed flag makes presses toggle: a press while unpressed goes through
 * handlePress, which checks protection and validation before opening the menu, and a press while
 * pressed closes it through releaseFocus. Move and enter events show the default cursor, saving
 * the sheet's cursor once, and exit restores it.
 */
package app.filter.view;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EShortcut;
import emo.ebeans.RUIConstants;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetHost;

import app.chart.data.ChartObject;
import app.chart.interaction.CommentShape;
import app.editor.input.DocumentPane;
import app.sheet.edit.SheetUtil;
import app.sheet.subtotal.AutoFilter;
import app.sheet.view.SheetView;
import app.text.core.edit.ActionHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

class FilterButton {
	CellDropdown controller;
	int x, y;
	int size;
	// when set pressed true, the popupMenu is showing
	boolean pressed;
	Rectangle bounds = new Rectangle();
	SheetHost sheet;
	
	Cursor savedCursor;
	/**
	 * Set from the selectable constructor argument; when false, paintArrow draws nothing.
	 */
	private boolean visible = true;
	
	
	protected FilterButton(SheetHost sheet,
			CellDropdown controller) {
		this(sheet, controller, true);
	}

	protected FilterButton(SheetHost sheet,
			CellDropdown controller, boolean selectable) {
		this.sheet = sheet;
		this.controller = controller;
		this.visible = selectable;
	}

	public void setBounds(int x, int y, int size) {
		this.x = x;
		this.y = y;
		this.size = size;
		// The rectangle is one pixel wider than size, so setBounds(10, 20, 12) gives a 13x12 area.
		bounds.setBounds(x, y, size + 1, size);
	}

	public boolean onMouse(MouseEvent e, int column, int row) {
		return this.handleMouseEvent(e, column, row, null, null);
	}

	/**
	 * Returns whether the event is consumed, which is true for every event but MOUSE_EXITED. When
	 * af is null, closing uses showMenu instead of openMenu.
	 */
	public boolean handleMouseEvent(MouseEvent e, int column, int row,
			AutoFilter af, Vector selection) {
		boolean consume = true;
		int kind = e.getID();
		// handle Mouse events
		if (kind == MouseEvent.MOUSE_PRESSED && !sheet.isLocked()) {
			if (pressed) {
				releaseFocus(false);
				if(af != null)
					controller.openMenu(false, false, 0, 0, af, selection);
				else
					controller.showMenu(false, false);
			}
			else {
				// Modifiers 16 is BUTTON1_MASK, so only a plain left-button press whose checkState
				// result is 0 opens the menu.
				if(e.getModifiers() == 16 && EShortcut.checkState(controller.getSheet(), 7) == 0){
					handlePress(column, row, af, selection);
				}
			}
		}
		else if (kind == 503 || kind == 504) {
			showWaitCursor( controller.getSheet());
		}
		else if (kind == 505){
			restoreCursor(controller.getSheet());
			consume = false;
		}
		return consume;
	}

	protected void handlePress(int column, int row, AutoFilter af,
			Vector selection) {


		// The only branch that clears pressed again before returning is the one where validation
		// returns -1.
		pressed = true;
		SheetView view = controller.getSheet();
		if(view == null)
			return;
		// Protection state is refreshed before isProtected is read.
		view.updateProtectionState();
		// 检查是否有编辑权限。
		if(view.isProtected())
		{
			Component com = sheet.getEditorComponent();
			SheetView sview =  (SheetView) com.getParent();

			if(com instanceof DocumentPane)
			{
				Object arg = sheet.getWorkbook().getActiveObject();
				// A result of -1 runs the pane's action handler and cancels the press. A result of
				// 1 denies the edit and opens no menu. Any other result allows the edit, applies
				// the active object as input, then goes on to open the menu.
				int rtn = DataValidation.validateCurrentCell(view, arg);
				if(rtn == -1)
				{

					DocumentPane pane = (DocumentPane) com;
					ActionHandler handler = pane.getActionHandler();
					if(handler != null)
						handler.handle(pane);
					  pressed = false;
					return ;
				}else if(rtn == 1){
					sview.denyEdit();
					return;

				}
				else{
					sview.allowEdit();
					controller.applyInput(arg, null, null);
					
				}
			}else{
				
				sview.allowEdit();
			
			}
				

		}
		// Leaves edit mode and clears the previous cell's style before opening the menu at the
		// given column and row.
		view.setEditMode(false);
		if (controller.cellStyle != null) { // clear old style
			controller.cellStyle.clear(controller.callback, controller.column, controller.row);
		}
		controller.openMenu(true, false, column, row, af, selection);
		
		
	}

	protected void releaseFocus(boolean assignFocus) {
		this.pressed = false;
		SheetView view = controller.getSheet();
		if(view == null)
			return;
		// Focus returns to the sheet only when assignFocus is false.
		if (!assignFocus) view.requestFocus();
	}
	
		void showWaitCursor(SheetView view)
		{
			// Saves only when nothing is saved yet, so repeated move events don't replace the
			// original cursor with the default one.
			if(savedCursor==null)
				savedCursor = view.getCursor();
			view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		void restoreCursor(SheetView view)
		{
			view.setCursor(savedCursor);
			// Resetting to null lets the next enter event save the cursor again.
			savedCursor = null;
		}
		
		/**
		 * Captured by deselectAll and read back by selectAll, so selectAll restores the objects
		 * deselectAll cleared.
		 */
		ISolidObject[] selectedObject;
		private void deselectAll(SheetView view){
			CommentShape shape = view.getSelectionMediator();
			if (shape != null)
			{
				shape.stopEditingView();
				ShapeView sview =	shape.getView();
				 
				 selectedObject = shape.getSelectedObjects();

					if (selectedObject != null)
					{
						int c = selectedObject.length;
						for (int i = 0; i < c; i++)
						{
							selectedObject[i].setSelected(sview, false);
							
							// For type 3 objects holding a ChartObject, the chart view's shape is
							// also removed with removeShape(-1).
							if (selectedObject[i].getObjectType() == 3)
							{
								SolidContentInterface content = selectedObject[i].getDataByPointer();
								if(content instanceof ChartObject){
									((ChartObject) content).getChartView().removeShape(-1);
							
								}
							}
						}
					}


			}
			shape.repaintViews();
		}
		private void selectAll(){
			SheetView view = controller.getSheet();
			 ShapeView sview =   view.getSelectionMediator().getView();
			if (selectedObject != null)
			{
				int c = selectedObject.length;
				for (int i = 0; i < c; i++)
				{
					selectedObject[i].setSelected(sview, true);
					
					if (selectedObject[i].getObjectType() == 3 && view !=null)
					{
						view.getSelectionMediator().setObjectSelected(true);
						view.getSelectionMediator().synchronizeState(selectedObject[i]);
					}
				}
			}
				if(view != null)
					view.getSelectionMediator().repaintViews();
		}

	void paintArrow(Graphics g) {
		// Nothing is drawn when size is 1 or less, or when the button is not visible.
		if(size <= 1 || !visible)
			return;

		// A selectable controller gets a blue arrow button that reflects pressed; otherwise a
		// bordered gradient box with an arrow is drawn.
		if (controller.selectable) {
			Color c = g.getColor();
			
			g.setColor(Color.BLUE);
			
			EBeanUtilities.drawArrowButton((Graphics2D)g, x, y, size, size, 134242304, true, pressed, pressed);
			g.setColor(c);
		}
		else {
			g.setColor(RUIConstants.SS_FILTER_BORDER_COLOR);			

			y -= 2;
			
			g.drawRect(x, y, size, size);
			((Graphics2D)g).setPaint(new GradientPaint(x+1, y+1, RUIConstants.SS_FILTER_FILLTOP_COLOR, x+1, y+size-1, RUIConstants.SS_FILTER_FILLBOTTOM_COLOR));

			g.fillRect(x + 1, y + 1, size - 1, size - 1);

			// Boxes smaller than DPIAdjust(5) get no arrow.
			if (size < UIConstants.DPIAdjust(5))
				return;

			int h = UIConstants.DPIAdjust(4);
			
			// Arrow height steps with size: below 8 gives 1, below 11 gives 2, below 14 gives 3,
			// otherwise 4, all DPI-adjusted. With unscaled DPI and size 10, h is 2 and the arrow
			// sits at y+5, x+5.
			if (size < UIConstants.DPIAdjust(8))
				h = UIConstants.DPIAdjust(1);
			else if (size < UIConstants.DPIAdjust(11))
				h = UIConstants.DPIAdjust(2);
			else if (size < UIConstants.DPIAdjust(14))
				h = UIConstants.DPIAdjust(3);

			g.setColor(UIConstants.C2019_TPLIST_ARROW);
			EBeanUtilities.drawArrow(g, y + (size - h) / 2 + 1, x + (size / 2), h, 0, UIConstants.disableEIOLAF ? null : g.getColor());
		}
	}

	/**
	 * Converts the point to pane coordinates and tests inclusive edges, so with x=10 and size=12,
	 * 10 through 22 match. An inactive controller never matches.
	 */
	public boolean contains(int dx, int dy) {
		if(!controller.active)
			return false;
		Point curPo = SheetUtil.toPanePoint(controller.getSheet(), dx, dy);
		if((curPo.x >= x && curPo.x <= (x+size) && curPo.y >= y && curPo.y <= (y+size)))
			return true;
		return false;
	}

}
