package app.outline.bar;

import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.CellOperations;

import emo.system.AppContext2;

import app.format2.CellStyle2;
import app.sheet.view.SheetView;
import app.ui.pivot.GroupDialog;

import sheet.edit.CompoundEdit;

import java.awt.Component;
import java.awt.Frame;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The outline (row and column groups) of a sheet: the sheet's extension number 20. It keeps the
 * level of each row and column in the sheet's data (see OutlineModel), rebuilds the groups from
 * those levels, and moves them along when rows or columns are inserted or deleted. The static
 * part gathers the levels a file import reads, row by row, and stores them on the sheet at the
 * end.
 */
public class OutlineController implements CellOperations
{

	/** The extension number of the outline among a sheet's extensions. */
	public static final int ID = 20;

	/** The deepest level a group can have. */
	public static final int MAX_LEVEL = 7;

	/** The levels an import has read so far, by row and by column. */
	private static TreeMap<Integer, Integer> rowFlags = new TreeMap<Integer, Integer>();
	private static TreeMap<Integer, Integer> colFlags = new TreeMap<Integer, Integer>();

	private SheetModel2 sheet;

	/** Whether the view shows the outline symbols (the level buttons). */
	private boolean symbolsShown = true;

	/** Makes the outline of the sheet and adds it to the sheet's extensions. */
	public OutlineController(SheetModel2 sheet)
	{
		this.sheet = sheet;
		sheet.addOperations(this);
	}

	// ---------------------------------------------------------------- import

	/** Notes the outline level of a row read from a file. */
	public static void setRowFlag(int row, int level)
	{
		rowFlags.put(row, Math.min(level, MAX_LEVEL));
	}

	/** Notes the outline level of a column read from a file. */
	public static void setColFlag(int col, int level)
	{
		colFlags.put(col, Math.min(level, MAX_LEVEL));
	}

	/**
	 * Stores the row (rows true) or column levels noted so far as the sheet's outline, and makes
	 * sure the sheet has its outline extension.
	 */
	public static void applyFlagsToSheet(SpreadsheetView workbook, SheetModel2 sheet, boolean rows)
	{
		TreeMap<Integer, Integer> flags = rows ? rowFlags : colFlags;
		if (flags.isEmpty())
			return;
		int[] levels = new int[flags.lastKey() + 1];
		for (java.util.Map.Entry<Integer, Integer> e : flags.entrySet())
		{
			if (e.getKey() >= 0)
				levels[e.getKey()] = e.getValue();
		}
		storeLevels(sheet.getDoorData(), rows, levels);
		if (sheet.getOperations(ID) == null)
			new OutlineController(sheet);
	}

	/** Forgets the levels noted by an import. */
	public static void clearCaches()
	{
		rowFlags.clear();
		colFlags.clear();
	}

	// ---------------------------------------------------------------- queries

	public static boolean hasRowGroupsOf(DoorData data)
	{
		return new OutlineModel(data, true).getGroupCount() > 0;
	}

	public static boolean hasColGroupsOf(DoorData data)
	{
		return new OutlineModel(data, false).getGroupCount() > 0;
	}

	/** Sets whether summary rows stand below and summary columns right of their detail. */
	public static void setGroupFlags(DoorData data, boolean below, boolean right)
	{
		new OutlineModel(data, true).setFlags(below, right);
	}

	/** Whether the sheet has row groups. */
	public boolean isRowOutline()
	{
		return hasRowGroupsOf(sheet.getDoorData());
	}

	/** Whether the sheet has column groups. */
	public boolean isColumnOutline()
	{
		return hasColGroupsOf(sheet.getDoorData());
	}

	/** The first and last row of each row group, or null when the sheet has none. */
	public int[][] getGroupRanges()
	{
		OutlineModel model = new OutlineModel(sheet.getDoorData(), true);
		int count = model.getGroupCount();
		if (count == 0)
			return null;
		int[][] ranges = new int[count][];
		for (int i = 0; i < count; i++)
		{
			GroupBlock group = model.getGroup(i);
			ranges[i] = new int[] { group.getStart(), group.getEnd() };
		}
		return ranges;
	}

	// ---------------------------------------------------------------- grouping

	/**
	 * Groups the rows (isRow true) or columns of each range one level deeper.
	 *
	 * @param hide whether the new groups start collapsed
	 */
	public void group(Vector ranges, boolean isRow, boolean hide)
	{
		changeLevels(ranges, isRow, 1);
		if (hide)
			setDetailHidden(ranges, isRow, true);
	}

	/**
	 * Groups the rows (byRow true) or columns with the given indices: each run of consecutive
	 * indices becomes one group.
	 */
	public void groupCells(int[] indices, boolean byRow)
	{
		if (indices == null || indices.length == 0)
			return;
		int[] sorted = indices.clone();
		java.util.Arrays.sort(sorted);
		Vector<CellRange> runs = new Vector<CellRange>();
		int start = sorted[0];
		for (int i = 1; i <= sorted.length; i++)
		{
			if (i == sorted.length || sorted[i] > sorted[i - 1] + 1)
			{
				runs.add(lineRange(start, sorted[i - 1], byRow));
				if (i < sorted.length)
					start = sorted[i];
			}
		}
		changeLevels(runs, byRow, 1);
	}

	/** Ungroups the rows (byRow true) or columns of the sheet's selection one level. */
	public void toggleSelectedRows(boolean byRow)
	{
		Vector ranges = sheet.getSelectionList();
		if (ranges != null)
			changeLevels(ranges, byRow, -1);
	}

	/** Groups each pair of rows {first, last} of relations one level deeper, then redraws. */
	public void groupRowFlags(SheetView view, SheetModel2 model, Vector relations)
	{
		DoorData data = model.getDoorData();
		int[] levels = getLevels(data, true);
		for (int i = 0; i < relations.size(); i++)
		{
			int[] pair = (int[]) relations.get(i);
			if (pair[1] < pair[0])
				continue;
			levels = ensureLength(levels, pair[1] + 1);
			for (int row = pair[0]; row <= pair[1]; row++)
				levels[row] = Math.min(MAX_LEVEL, levels[row] + 1);
		}
		storeLevels(data, true, levels);
		if (view != null)
			view.refresh();
	}

	/**
	 * Takes the rows of range out of every row group and shows them again, as before the rows
	 * that made those groups are removed; then redraws.
	 */
	public void groupByDoor(SheetView view, SheetModel2 model, CellRange range)
	{
		clearLevels(model.getDoorData(), true, range.getStartRow(), range.getEndRow());
		for (int row = range.getStartRow(); row <= range.getEndRow(); row++)
		{
			if (model.isRowHidden(row))
				model.setRowHidden(row, false, null);
		}
		if (view != null)
			view.refresh();
	}

	/**
	 * Takes the rows (isRow true) or columns of the range one level out of their groups, the
	 * reverse of group.
	 *
	 * @param show whether the rows (or columns) are shown again
	 */
	public void ungroup(CellRange range, boolean isRow, boolean show)
	{
		Vector ranges = new Vector();
		ranges.add(range);
		if (show)
			setDetailHidden(ranges, isRow, false);
		changeLevels(ranges, isRow, -1);
	}

	/** Takes the rows of each range out of every row group. */
	public void ungroupSelection(Vector ranges)
	{
		DoorData data = sheet.getDoorData();
		for (int i = 0; i < ranges.size(); i++)
		{
			CellRange range = (CellRange) ranges.get(i);
			clearLevels(data, true, range.getStartRow(), range.getEndRow());
		}
	}

	/** Takes the rows and columns of each range out of every group. */
	public void clearOutline(Vector ranges)
	{
		DoorData data = sheet.getDoorData();
		for (int i = 0; i < ranges.size(); i++)
		{
			CellRange range = (CellRange) ranges.get(i);
			clearLevels(data, true, range.getStartRow(), range.getEndRow());
			clearLevels(data, false, range.getStartColumn(), range.getEndColumn());
		}
	}

	/**
	 * Outlines each range from its formulas: a row whose cells hold formulas closes a row group
	 * of the rows of values above it, back to the previous such row; columns likewise.
	 */
	public void autoOutline(Vector ranges)
	{
		DoorData data = sheet.getDoorData();
		for (int i = 0; i < ranges.size(); i++)
		{
			CellRange range = (CellRange) ranges.get(i);
			int[] rowLevels = getLevels(data, true);
			int start = range.getStartRow();
			for (int row = range.getStartRow(); row <= range.getEndRow(); row++)
			{
				if (holdsFormula(row, range.getStartColumn(), row, range.getEndColumn()))
				{
					if (row > start)
					{
						rowLevels = ensureLength(rowLevels, row);
						for (int r = start; r < row; r++)
							rowLevels[r] = Math.min(MAX_LEVEL, rowLevels[r] + 1);
					}
					start = row + 1;
				}
			}
			storeLevels(data, true, rowLevels);
			int[] colLevels = getLevels(data, false);
			start = range.getStartColumn();
			for (int col = range.getStartColumn(); col <= range.getEndColumn(); col++)
			{
				if (holdsFormula(range.getStartRow(), col, range.getEndRow(), col))
				{
					if (col > start)
					{
						colLevels = ensureLength(colLevels, col);
						for (int c = start; c < col; c++)
							colLevels[c] = Math.min(MAX_LEVEL, colLevels[c] + 1);
					}
					start = col + 1;
				}
			}
			storeLevels(data, false, colLevels);
		}
	}

	/** Whether a cell of the area holds a formula. */
	private boolean holdsFormula(int row1, int col1, int row2, int col2)
	{
		for (int row = row1; row <= row2; row++)
		{
			for (int col = col1; col <= col2; col++)
			{
				Object value = sheet.getCellValue(row, col, true);
				if (value instanceof String && ((String) value).startsWith("="))
					return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- showing and hiding

	/**
	 * Hides (hide true) or shows the rows of the group. Showing with inner false leaves the
	 * rows of deeper groups that are collapsed hidden.
	 */
	public void collapseRows(SheetModel2 model, GroupBlock group, boolean hide, boolean inner)
	{
		int[] levels = getLevels(model.getDoorData(), true);
		for (int row = group.getStart(); row <= group.getEnd(); row++)
		{
			if (!hide && !inner && row < levels.length && levels[row] > group.getLevel()
					&& isCollapsed(model, levels, row, true))
				continue;
			if (model.isRowHidden(row) != hide)
				model.setRowHidden(row, hide, null);
		}
	}

	/**
	 * Hides (hide true) or shows the columns of the group and redraws the view. Showing with
	 * inner false leaves the columns of deeper groups that are collapsed hidden.
	 */
	public void collapseColumns(SheetView view, SheetModel2 model, GroupBlock group, boolean hide, boolean inner)
	{
		int[] levels = getLevels(model.getDoorData(), false);
		for (int col = group.getStart(); col <= group.getEnd(); col++)
		{
			if (!hide && !inner && col < levels.length && levels[col] > group.getLevel()
					&& isCollapsed(model, levels, col, false))
				continue;
			if (model.isColumnHidden(col) != hide)
				model.setColumnHidden(col, 1, hide, null);
		}
		if (view != null)
			view.refresh();
	}

	/**
	 * Whether the deeper group that holds index was collapsed by itself: the row or column
	 * after it (its summary) is shown while index is hidden.
	 */
	private static boolean isCollapsed(SheetModel2 model, int[] levels, int index, boolean rows)
	{
		int end = index;
		while (end + 1 < levels.length && levels[end + 1] >= levels[index])
			end++;
		boolean hidden = rows ? model.isRowHidden(index) : model.isColumnHidden(index);
		boolean summaryHidden = rows ? model.isRowHidden(end + 1) : model.isColumnHidden(end + 1);
		return hidden && !summaryHidden;
	}

	/** Hides the detail of the groups that hold each range: rows (columns false) or columns. */
	public void hideDetail(Vector ranges, boolean columns)
	{
		setDetailHidden(ranges, !columns, true);
	}

	/** Shows the detail of the groups that hold each range: rows (columns false) or columns. */
	public void showDetail(Vector ranges, boolean columns)
	{
		setDetailHidden(ranges, !columns, false);
	}

	/** Hides or shows the innermost group of each range's rows (or columns). */
	private void setDetailHidden(Vector ranges, boolean rows, boolean hide)
	{
		OutlineModel model = new OutlineModel(sheet.getDoorData(), rows);
		for (int i = 0; i < ranges.size(); i++)
		{
			CellRange range = (CellRange) ranges.get(i);
			int first = rows ? range.getStartRow() : range.getStartColumn();
			int last = rows ? range.getEndRow() : range.getEndColumn();
			GroupBlock inner = null;
			for (int g = 0; g < model.getGroupCount(); g++)
			{
				GroupBlock group = model.getGroup(g);
				boolean holds = group.getStart() <= last + 1 && group.getEnd() >= first - 1;
				if (holds && (inner == null || group.getLevel() > inner.getLevel()))
					inner = group;
			}
			if (inner == null)
				continue;
			if (rows)
				collapseRows(sheet, inner, hide, false);
			else
				collapseColumns(null, sheet, inner, hide, false);
		}
	}

	/** Collapses both the row and the column groups anew after the summary places changed. */
	public void collapseBothGroups(AppContext2 context)
	{
		relayout(context, true);
		relayout(context, false);
	}

	/** Lays the row groups out anew after the place of summary rows changed. */
	public void collapseRowGroup(AppContext2 context)
	{
		relayout(context, true);
	}

	/** Lays the column groups out anew after the place of summary columns changed. */
	public void collapseColGroup(AppContext2 context)
	{
		relayout(context, false);
	}

	/** Rebuilds the groups of the row (rows true) or column outline and redraws the sheet view. */
	private void relayout(AppContext2 context, boolean rows)
	{
		DoorData data = sheet.getDoorData();
		storeLevels(data, rows, getLevels(data, rows));
		Object view = context != null ? context.getSheetView() : null;
		if (view instanceof SheetView)
			((SheetView) view).refresh();
	}

	/** Shows or hides the outline symbols (the level buttons) of the view. */
	public void toggleSymbols(SheetView view)
	{
		symbolsShown = !symbolsShown;
		Component[] parts = view.getComponents();
		for (int i = 0; i < parts.length; i++)
		{
			if (parts[i] instanceof GroupHead)
				parts[i].setVisible(symbolsShown);
		}
		view.revalidate();
		view.repaint();
	}

	/** Whether the view's columns stand split side by side (split or frozen columns). */
	public boolean isHorizontallySplit(SheetView view)
	{
		return (view.getZoomLevel() & (SheetView.SPLIT_COLUMNS | SheetView.FROZEN_COLUMNS)) != 0;
	}

	/** Whether the view's rows stand split one above the other (split or frozen rows). */
	public boolean isVerticallySplit(SheetView view)
	{
		return (view.getZoomLevel() & (SheetView.SPLIT_ROWS | SheetView.FROZEN_ROWS)) != 0;
	}

	/** Opens the dialog that groups the selection by rows or columns. */
	public void openGroupDialog(Frame frame, SpreadsheetView view)
	{
		new GroupDialog(frame, view, true);
	}

	/** Opens the dialog that ungroups the selection by rows or columns. */
	public static void openUngroupDialog(Frame frame, SpreadsheetView view)
	{
		new GroupDialog(frame, view, false);
	}

	/** Adds delta to the level of each row (rows true) or column of the ranges, within 0..MAX_LEVEL. */
	private void changeLevels(Vector ranges, boolean rows, int delta)
	{
		DoorData data = sheet.getDoorData();
		int[] levels = getLevels(data, rows);
		for (int i = 0; i < ranges.size(); i++)
		{
			CellRange range = (CellRange) ranges.get(i);
			int first = rows ? range.getStartRow() : range.getStartColumn();
			int last = rows ? range.getEndRow() : range.getEndColumn();
			levels = ensureLength(levels, last + 1);
			for (int j = first; j <= last; j++)
				levels[j] = Math.max(0, Math.min(MAX_LEVEL, levels[j] + delta));
		}
		storeLevels(data, rows, levels);
	}

	/** Sets the level of rows (or columns) first to last to 0. */
	private static void clearLevels(DoorData data, boolean rows, int first, int last)
	{
		int[] levels = getLevels(data, rows);
		for (int j = Math.max(0, first); j <= last && j < levels.length; j++)
			levels[j] = 0;
		storeLevels(data, rows, levels);
	}

	private static int[] ensureLength(int[] levels, int length)
	{
		return levels.length >= length ? levels : java.util.Arrays.copyOf(levels, length);
	}

	/** A range over the rows (rows true) or columns first to last. */
	private CellRange lineRange(int first, int last, boolean rows)
	{
		return rows ? new CellRange(first, 0, last, sheet.getColumnLimit() - 1)
				: new CellRange(0, first, sheet.getRowLimit() - 1, last);
	}

	// ---------------------------------------------------------------- levels

	/** The level of each row (rows true) or column of the sheet's outline; never null. */
	static int[] getLevels(DoorData data, boolean rows)
	{
		Object levels = data.getValue(rows ? OutlineModel.ROW_OUTLINE : OutlineModel.COLUMN_OUTLINE, 4);
		return levels instanceof int[] ? (int[]) levels : new int[0];
	}

	/**
	 * Stores the levels as the outline of data: the levels themselves, the deepest level and the
	 * groups they make (for each level, every run of rows at that level or deeper).
	 */
	static void storeLevels(DoorData data, boolean rows, int[] levels)
	{
		int row = rows ? OutlineModel.ROW_OUTLINE : OutlineModel.COLUMN_OUTLINE;
		Object[] head = new Object[4];
		for (int i = 0; i < head.length; i++)
			head[i] = data.getValue(row, i);
		data.clearRow(row);
		for (int i = 0; i < head.length; i++)
		{
			if (head[i] != null)
				data.setValue(row, i, head[i]);
		}
		int deepest = 0;
		for (int i = 0; i < levels.length; i++)
			deepest = Math.max(deepest, levels[i]);
		data.setValue(row, 3, deepest);
		data.setValue(row, 4, levels);
		int index = 5;
		for (int level = 1; level <= deepest; level++)
		{
			int start = -1;
			for (int i = 0; i <= levels.length; i++)
			{
				boolean inside = i < levels.length && levels[i] >= level;
				if (inside && start < 0)
				{
					start = i;
				}
				else if (!inside && start >= 0)
				{
					data.setValue(row, index++, new GroupBlock(start, i - 1, level));
					start = -1;
				}
			}
		}
	}

	/**
	 * Opens count rows (or columns) at index in the levels: rows inserted inside a group join it,
	 * taking the level of the row above.
	 */
	private void insertLevels(boolean rows, int index, int count)
	{
		DoorData data = sheet.getDoorData();
		int[] levels = getLevels(data, rows);
		if (index >= levels.length || count <= 0)
			return;
		int[] moved = new int[levels.length + count];
		System.arraycopy(levels, 0, moved, 0, index);
		int level = index > 0 ? Math.min(levels[index - 1], levels[index]) : 0;
		for (int i = 0; i < count; i++)
			moved[index + i] = level;
		System.arraycopy(levels, index, moved, index + count, levels.length - index);
		storeLevels(data, rows, moved);
	}

	/** Drops the levels of count rows (or columns) from index on. */
	private void deleteLevels(boolean rows, int index, int count)
	{
		DoorData data = sheet.getDoorData();
		int[] levels = getLevels(data, rows);
		if (index >= levels.length || count <= 0)
			return;
		int end = Math.min(levels.length, index + count);
		int[] moved = new int[levels.length - (end - index)];
		System.arraycopy(levels, 0, moved, 0, index);
		System.arraycopy(levels, end, moved, index, levels.length - end);
		storeLevels(data, rows, moved);
	}

	// ---------------------------------------------------------------- sheet extension

	/**
	 * Moves the outline along after rows (event 2 inserted, 3 deleted) or columns (4 inserted, 5
	 * deleted) of this sheet changed; the event's first range gives where and how many.
	 */
	@Override
	public void applyStyle(CalcEvent event, CompoundEdit cmp)
	{
		if (event.isBefore())
			return;
		int type = event.getType();
		if (type < 2 || type > 5)
			return;
		SheetModel2[] sheets = event.getSheets();
		CellRange[] ranges = event.getRanges();
		if (sheets == null || ranges == null || ranges.length == 0)
			return;
		boolean ours = false;
		for (int i = 0; i < sheets.length; i++)
			ours |= sheets[i] == sheet;
		if (!ours)
			return;
		CellRange range = ranges[0];
		switch (type)
		{
			case 2:
				insertLevels(true, range.getStartRow(), range.getEndRow() - range.getStartRow() + 1);
				break;
			case 3:
				deleteLevels(true, range.getStartRow(), range.getEndRow() - range.getStartRow() + 1);
				break;
			case 4:
				insertLevels(false, range.getStartColumn(), range.getEndColumn() - range.getStartColumn() + 1);
				break;
			default:
				deleteLevels(false, range.getStartColumn(), range.getEndColumn() - range.getStartColumn() + 1);
				break;
		}
	}

	/** The outline answers no value of an event. */
	@Override
	public Object fetchValue(CalcEvent e, boolean isSheet)
	{
		return null;
	}

	/** The outline marks no cells. */
	@Override
	public void markFlags(int[] span, boolean[][] area)
	{
	}

	@Override
	public void dispose()
	{
		sheet = null;
	}

	@Override
	public int getLayoutMode()
	{
		return ID;
	}

	/** Filling a range leaves the outline as it is. */
	@Override
	public void fillRange(SheetModel2 model2, CellRange[] repCount, int row, int col, int srcIndex, Object srcLength)
	{
	}

	/** The outline gives cells no style of its own. */
	@Override
	public CellStyle2 resolveBounds(SheetModel2 model2, int fcell, int lcell, CellStyle2 repCount)
	{
		return null;
	}

	/** The outline does not split the ranges an edit works on. */
	@Override
	public CellRange[] mapCells(SheetModel2 model2, CellRange[] ranges, Object value, int repSpan)
	{
		return null;
	}

	/** The outline holds no cells: no last row. */
	@Override
	public int countRows(SheetModel2 model2, int startRow, int endRow)
	{
		return -1;
	}

	/** The outline holds no cells: no last column. */
	@Override
	public int countColumns(SheetModel2 model2, int startRow, int endRow)
	{
		return -1;
	}
}
