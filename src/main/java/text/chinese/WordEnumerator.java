package text.chinese;

import text.chinese.segment.model.ChartModel;

import java.util.ArrayList;
import java.util.Enumeration;

public class WordEnumerator implements Enumeration
{
	private ArrayList items;
	private int start;
	private int size;
	private int cursor;

	public WordEnumerator(ArrayList docReader)
	{
		reset(docReader);
	}

	/**
	 * A null list sets size to zero but keeps the old items, start and cursor.
	 */
	public void reset(ArrayList docReader)
	{
		if (docReader == null)
		{
			size = 0;
			return;
		}
		this.items = docReader;
		size = items.size();
		start = 0;
		cursor = 0;
	}

	@Override
	public boolean hasMoreElements()
	{
		// True while the cursor is inside the list, so the last element still counts as remaining.
		if (cursor < size)
			return true;
		else
			return false;
	}

	public ChartModel firstElement()
	{
		cursor = start;
		return currentElement();
	}

	@Override
	public ChartModel nextElement()
	{
		// Moves only while a later item exists; at the last item it returns null and leaves the
		// cursor there.
		if (cursor < size - 1)
		{
			cursor++;
			return (ChartModel) items.get(cursor);
		}
		else
		{
			return null;
		}
	}

	public ChartModel previousElement()
	{
		if (cursor > start)
		{
			cursor--;
			return (ChartModel) items.get(cursor);
		}
		else
		{
			cursor = 0;
			return (ChartModel) items.get(cursor);
		}
	}

	public ChartModel lastElement()
	{
		cursor = size - 1;
		return currentElement();
	}

	public ChartModel currentElement()
	{
		return (ChartModel) items.get(cursor);
	}

	public int getStart()
	{
		return this.start;
	}

	public int getLastIndex()
	{
		return this.size - 1;
	}

	public int getCursor()
	{
		return this.cursor;
	}
}
