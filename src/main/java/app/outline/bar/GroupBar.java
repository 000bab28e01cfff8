package app.outline.bar;

import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;

import app.sheet.view.SheetView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The bar beside the row headers (or above the column headers) of one pane of a sheet view that
 * shows the outline's groups: a bracket along the rows (or columns) of each group, one step in
 * from the edge per level, and a box at the group's summary row (or column) that collapses (-)
 * or expands (+) the group when clicked.
 */
public class GroupBar extends JComponent
{

	private final SheetView host;
	private final boolean rows;
	private final int pane;

	/**
	 * @param host the sheet view the bar belongs to
	 * @param rows true for the row groups, false for the column groups
	 * @param pane the pane of the view whose rows (or columns) the bar follows
	 */
	public GroupBar(SheetView host, boolean rows, int pane)
	{
		this.host = host;
		this.rows = rows;
		this.pane = pane;
		enableEvents(MouseEvent.MOUSE_EVENT_MASK);
	}

	private SheetModel2 getSheet()
	{
		return host.getEditTarget();
	}

	/** Where row (or column) index begins along the bar, in the bar's coordinates. */
	private int position(int index)
	{
		if (rows)
		{
			Point p = SwingUtilities.convertPoint(host, 0, host.computeColumnScreenX(pane, index, false), this);
			return p.y;
		}
		Point p = SwingUtilities.convertPoint(host, host.computeRowScreenY(pane, index, false), 0, this);
		return p.x;
	}

	/** The size in pixels of row (or column) index; 0 when hidden. */
	private int size(int index)
	{
		return rows ? host.getRowPixels(index) : host.getRowHeightPixels(index);
	}

	/** The summary row (or column) of the group: after it or before it, as the outline says. */
	private int summaryOf(OutlineModel model, GroupBlock group)
	{
		boolean after = rows ? model.isFlagged() : model.isBit2Set();
		return after ? group.getEnd() + 1 : group.getStart() - 1;
	}

	/** Whether all rows (or columns) of the group are hidden. */
	private boolean isCollapsed(SheetModel2 sheet, GroupBlock group)
	{
		for (int i = group.getStart(); i <= group.getEnd(); i++)
		{
			if (rows ? !sheet.isRowHidden(i) : !sheet.isColumnHidden(i))
				return false;
		}
		return true;
	}

	/** The box of the group's button: x, y (in the bar), and its side; null when not shown. */
	private int[] boxOf(OutlineModel model, GroupBlock group)
	{
		int summary = summaryOf(model, group);
		if (summary < 0)
			return null;
		int step = OutlineModel.DPI_MARGIN;
		int side = step - 6;
		int across = (group.getLevel() - 1) * step + 3;
		int along = position(summary) + (Math.max(size(summary), side) - side) / 2;
		return rows ? new int[] { across, along, side } : new int[] { along, across, side };
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		g.setColor(UIConstants.OBJECT_BACKCOLOR);
		g.fillRect(0, 0, getWidth(), getHeight());
		SheetModel2 sheet = getSheet();
		if (sheet == null)
			return;
		OutlineModel model = new OutlineModel(sheet.getDoorData(), rows);
		int step = OutlineModel.DPI_MARGIN;
		g.setColor(Color.DARK_GRAY);
		for (int i = 0; i < model.getGroupCount(); i++)
		{
			GroupBlock group = model.getGroup(i);
			boolean collapsed = isCollapsed(sheet, group);
			int across = (group.getLevel() - 1) * step + step / 2;
			if (!collapsed)
			{
				int start = position(group.getStart());
				int end = position(group.getEnd() + 1) - 1;
				if (rows)
				{
					g.drawLine(across, start, across, end);
					g.drawLine(across, start, across + 3, start);
				}
				else
				{
					g.drawLine(start, across, end, across);
					g.drawLine(start, across, start, across + 3);
				}
			}
			int[] box = boxOf(model, group);
			if (box == null)
				continue;
			int x = box[0], y = box[1], side = box[2];
			g.setColor(getBackground() != null ? getBackground() : Color.WHITE);
			g.fillRect(x, y, side, side);
			g.setColor(Color.DARK_GRAY);
			g.drawRect(x, y, side, side);
			g.drawLine(x + 2, y + side / 2, x + side - 2, y + side / 2);
			if (collapsed)
				g.drawLine(x + side / 2, y + 2, x + side / 2, y + side - 2);
		}
	}

	/** A press on a group's box collapses the group, or expands it when it is collapsed. */
	@Override
	protected void processMouseEvent(MouseEvent e)
	{
		super.processMouseEvent(e);
		if (e.getID() != MouseEvent.MOUSE_PRESSED || !SwingUtilities.isLeftMouseButton(e))
			return;
		SheetModel2 sheet = getSheet();
		if (sheet == null)
			return;
		OutlineModel model = new OutlineModel(sheet.getDoorData(), rows);
		for (int i = 0; i < model.getGroupCount(); i++)
		{
			GroupBlock group = model.getGroup(i);
			int[] box = boxOf(model, group);
			if (box == null || e.getX() < box[0] || e.getX() > box[0] + box[2] || e.getY() < box[1]
					|| e.getY() > box[1] + box[2])
				continue;
			OutlineController controller = (OutlineController) sheet.getOperations(OutlineController.ID);
			if (controller == null)
				controller = new OutlineController(sheet);
			boolean hide = !isCollapsed(sheet, group);
			if (rows)
			{
				controller.collapseRows(sheet, group, hide, false);
				host.refresh();
			}
			else
			{
				controller.collapseColumns(host, sheet, group, hide, false);
			}
			repaint();
			return;
		}
	}
}
