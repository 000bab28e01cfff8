/*
 * Keeps two parallel lists, one of character arrays and one of their long values, and tracks the
 * longest array seen. The constructor and append each add one entry at the same index in both
 * lists and raise maxLength when the new array is longer.
 */
package dict.lexicon;

import java.io.Serializable;
import java.util.ArrayList;

public class TextRecords implements Serializable
{
	private ArrayList chars = new ArrayList();
	private ArrayList values = new ArrayList();
	/**
	 * Only the constructor and append raise this. The setters replace a list or this value without
	 * recomputing it.
	 */
	private int maxLength = 0;

	public TextRecords(char[] txt, long value)
	{
		if (maxLength < txt.length)
		{
			maxLength = txt.length;
		}
		chars.add(txt);
		values.add(Long.valueOf(value));
	}

	public void append(char[] txt, long value)
	{
		if (maxLength < txt.length)
		{
			maxLength = txt.length;
		}
		chars.add(txt);
		values.add(Long.valueOf(value));
	}

	public ArrayList getChars()
	{
		return chars;
	}

	public void setChars(ArrayList chars)
	{
		this.chars = chars;
	}

	public ArrayList getValues()
	{
		return values;
	}

	public void setValues(ArrayList values)
	{
		this.values = values;
	}

	public int getMaxLength()
	{
		return maxLength;
	}

	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}
}
