package app.outline.bar;

import emo.doors.DoorData;
import emo.ebeans.UIConstants;

/**
 * The row or column outline of a sheet, as its data holds it: row 217 of the sheet's data for
 * the row outline, 218 for the column outline. Entry 1 holds the summary flags (a byte array
 * whose first byte has bit 0 for summary rows below their detail and bit 1 for summary columns
 * right of it; both hold when the entry is absent), entry 3 the deepest group level (what a
 * workbook file calls outlineLevelRow or outlineLevelCol), entry 4 the level of each row or
 * column (int[]), and the groups (GroupBlock) stand from entry 5 on.
 */
public class OutlineModel
{

	/** The size of one level button of the outline bar. */
	public static final int DPI_MARGIN = UIConstants.DPIAdjust(16);

	/** The data row of the row outline; the column outline is the next row. */
	public static final int ROW_OUTLINE = 217;

	public static final int COLUMN_OUTLINE = 218;

	/** The entry that holds the summary flags (always in the row outline's data row). */
	private static final int FLAGS = 1;

	private static final int LEVEL_COUNT = 3;

	/** The entry of the first group. */
	private static final int FIRST_GROUP = 5;

	private final DoorData data;
	private final int row;

	/**
	 * @param data the sheet's data
	 * @param rows true for the row outline, false for the column outline
	 */
	public OutlineModel(DoorData data, boolean rows)
	{
		this.data = data;
		this.row = rows ? ROW_OUTLINE : COLUMN_OUTLINE;
	}

	/**
	 * The number of levels the outline bar shows a button for: the deepest group level and the
	 * level of all rows (or columns) above it, so 0 without groups.
	 */
	public int getLevelCount()
	{
		Object deepest = data.getValue(row, LEVEL_COUNT);
		int level = deepest instanceof Integer ? ((Integer) deepest).intValue() : 0;
		return level > 0 ? level + 1 : 0;
	}

	/** The entry at index of the outline's data row. */
	public Object getItem(int index)
	{
		return data.getValue(row, index);
	}

	public int getGroupCount()
	{
		return Math.max(0, data.getRowLength(row) - FIRST_GROUP);
	}

	/** The group at index (0 the first). */
	public GroupBlock getGroup(int index)
	{
		return (GroupBlock) getItem(FIRST_GROUP + index);
	}

	private int getFlags()
	{
		Object flags = data.getValue(ROW_OUTLINE, FLAGS);
		return flags instanceof byte[] && ((byte[]) flags).length > 0 ? ((byte[]) flags)[0] : 3;
	}

	/** Whether summary rows stand below their detail. */
	public boolean isFlagged()
	{
		return (getFlags() & 1) != 0;
	}

	/** Whether summary columns stand right of their detail. */
	public boolean isBit2Set()
	{
		return (getFlags() & 2) != 0;
	}

	/** Sets where summary rows and columns stand; the other bits keep the import's form. */
	public void setFlags(boolean below, boolean right)
	{
		int flag = below ? 1 : -2;
		byte b = right ? (byte) (flag | 2) : (byte) (flag & -3);
		data.setValue(ROW_OUTLINE, FLAGS, new byte[] { b, 0, 0 });
	}

	public void setSummaryRowBelow(boolean below)
	{
		setFlags(below, isBit2Set());
	}

	public void setSummaryColumnRight(boolean right)
	{
		setFlags(isFlagged(), right);
	}

}
