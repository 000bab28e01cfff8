/*
 * Shows completion strings in a Swing list and reports clicks and selection changes to its
 * CompletionPopup controller. A double press that is not a popup trigger commits the selection
 * through the controller. It then gives focus back to the host's DocumentPanel if that panel lacks
 * it. Any other press turns its y coordinate into a row and selects that row. Every selection
 * change calls the controller's showDetail in place of the normal listener notification. release()
 * drops the controller link.
 */
package app.dropdown;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EList;
import emo.ebeans.UIConstants;

import game.commonkit.SheetUtils;

import app.doc.util.TextEditor;
import app.sheet.input2.DocumentPanel;

import ui.LayoutMetrics;

import java.awt.AWTEvent;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class CompletionList extends EList
{

	private static final long serialVersionUID = 1L;

	private CompletionPopup controller;

	public CompletionList(CompletionPopup controller, String[] items)
	{
		super(new StringListModel(items));
		this.controller = controller;
		EList.setColor(this);
		setCellRenderer(new FunctionCellRenderer(this));
		setFont(SheetUtils.getCachedFont(UIConstants.FONT_NAME, Font.PLAIN, UIConstants.DPIAdjust(15)));
		enableEvents(AWTEvent.KEY_EVENT_MASK|AWTEvent.MOUSE_EVENT_MASK|AWTEvent.MOUSE_MOTION_EVENT_MASK);

		addListSelectionListener(null);
	}

	public void processMouseEvent(MouseEvent mouseevent)
	{
		switch(mouseevent.getID())
		{
		case MouseEvent.MOUSE_PRESSED:
			if (!EBeanUtilities.isPopupTrigger(mouseevent) && mouseevent.getClickCount() >= 2)
			{
				controller.commitSelection();
				TextEditor e = controller.getHost().getActions();
				if (e instanceof DocumentPanel && !((DocumentPanel)e).hasFocus())
			    	((DocumentPanel)e).requestFocus();
			}
			else
			{
				Rectangle rectangle = getVisibleRect();
				Rectangle rectangle1 = getCellBounds(0, 0);
				int k = mouseevent.getY();
				int height = rectangle1.height;
				// Clamps y to the visible area: above the top it becomes the top, and past the
				// bottom it becomes one row above the bottom edge.
				if (k < rectangle.y)
					k = rectangle.y;
				else if (k > rectangle.y + rectangle.height)
					k = (rectangle.y + rectangle.height) - height;
				// Rows are taken to share the height of row 0. With a height of 20, y = 45 gives
				// row 2, which is then clamped to the range 0 to size-1.
				int i = k / height;
				if (i < 0)
					i = 0;
				else
					i = Math.min(i, getModel().getSize() - 1);
				setSelectedIndex(i);
			}
		}
	}

	protected void fireSelectionValueChanged(int firstIndex, int lastIndex,
			boolean isAdjusting)
	{
		controller.showDetail();
	}

	/**
	 * The empty body swallows motion events, so a drag never changes the selection.
	 */
	public void processMouseMotionEvent(MouseEvent mouseevent)
	{

	}

	public void release()
	{
		controller = null;
	}

	/**
	 * Narrows the visible area by the left gap and the icon width.
	 */
	public Rectangle getVisibleRect() {
        Rectangle r = super.getVisibleRect();
        FunctionCellRenderer cellRenderer = (FunctionCellRenderer)getCellRenderer();
        int iconWidth = cellRenderer.getIcon().getIconWidth();
        // With a gap of 4 and a 16-pixel icon, x moves right by 20 and width shrinks by 20.
        r.x += LayoutMetrics.LEFT_GAP + iconWidth; // 左边的空隙
        r.width -= LayoutMetrics.LEFT_GAP + iconWidth;
        return r;
    }

}
