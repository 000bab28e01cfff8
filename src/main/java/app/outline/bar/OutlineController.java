package app.outline.bar;

import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.CellOperations;

import app.format2.CellStyle2;

import sheet.edit.CompoundEdit;

import java.util.TreeMap;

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
