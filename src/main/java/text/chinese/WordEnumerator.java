/*
 * Walks a list of WordElement items with one movable cursor that starts at 0. nextElement and
 * previousElement move the cursor first and then read. hasMoreElements compares the cursor with
 * the size, and the other accessors read at the cursor.
 */
package text.chinese;

import app.common.text.words.WordElement;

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

	public void reset(ArrayList docReader)
	{
		// A null list sets size to 0 but leaves the previous items and cursor in place.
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
		if (cursor < size)
			return true;
		else
			return false;
	}

	public WordElement firstElement()
	{
		cursor = start;
		return currentElement();
	}

	@Override
	public WordElement nextElement()
	{
		// At the last index this returns null and leaves the cursor where it is, so
		// hasMoreElements stays true.
		if (cursor < size - 1)
		{
			cursor++;
			return (WordElement) items.get(cursor);
		}
		else
		{
			return null;
		}
	}

	public WordElement previousElement()
	{
		if (cursor > start)
		{
			cursor--;
			return (WordElement) items.get(cursor);
		}
		else
		{
			// At the start the cursor stays at 0 and the first item is returned again.
			cursor = 0;
			return (WordElement) items.get(cursor);
		}
	}

	public WordElement lastElement()
	{
		cursor = size - 1;
		return currentElement();
	}

	public WordElement currentElement()
	{
		return (WordElement) items.get(cursor);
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
