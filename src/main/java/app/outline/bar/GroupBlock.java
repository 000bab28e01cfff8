package app.outline.bar;

/**
 * One group of a sheet's outline: the rows (or columns) from start to end, and its level (1 the
 * outermost).
 */
public class GroupBlock
{

	private final int start;
	private final int end;
	private final int level;

	public GroupBlock(int start, int end, int level)
	{
		this.start = start;
		this.end = end;
		this.level = level;
	}

	/** The first row or column of the group. */
	public int getStart()
	{
		return start;
	}

	/** The last row or column of the group. */
	public int getEnd()
	{
		return end;
	}

	public int getLevel()
	{
		return level;
	}
}
