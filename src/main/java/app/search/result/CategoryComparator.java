/*
 * Sorts Long positions by a rank taken from their high bits, with lower ranks first, and by plain
 * numeric value when the ranks are equal. For one high-bits value the rank also depends on whether
 * the editor held in context allows editing at that position.
 */
package app.search.result;

import app.doc.util.TextEditor;
import app.editor.input.SelectionUtil;
import app.style2.TextEditUtil;

import java.util.Comparator;

/** 先按位置所在区域排序，区域相同时按位置值排序 */
class CategoryComparator implements Comparator
{
	private TextEditor context;

	public CategoryComparator(TextEditor context)
	{
		this.context = context;
	}

	public int compareLongs(Long L1, Long L2)
	{
		int c1 = category(L1);
		int c2 = category(L2);
		// Ranks only run from 0 to 7, so the difference cannot overflow, and only its sign is
		// returned.
		int d = c1 - c2;
		if (d == 0)
		{
			return L1.compareTo(L2);
		}
		else if (d > 0)
		{
			return 1;
		}
		else if (d < 0)
		{
			return -1;
		}
		return 0;
	}

	/**
	 * High bits 0 and 0x1000000000000000 to 0x4000000000000000 give ranks 0 to 4.
	 * 0x5000000000000000 gives 5 where editable and 6 otherwise, and any other value gives 7.
	 */
	private int category(long pos)
	{
		long p2 = TextEditUtil.highBits(pos);
		if (p2 == 0)
		{
			return 0;
		}
		if (p2 == 0x1000000000000000L)
		{
			return 1;
		}
		if (p2 == 0x2000000000000000L)
		{
			return 2;
		}
		if (p2 == 0x3000000000000000L)
		{
			return 3;
		}
		if (p2 == 0x4000000000000000L)
		{
			return 4;
		}
		if (p2 == 0x5000000000000000L)
		{
			if (SelectionUtil.canEditAt(context, pos))
			{
				return 5;
			}
			else
			{
				return 6;
			}
		}
		return 7;
	}

	@Override
	public int compare(Object l1, Object l2)
	{
		Long L1 = (Long) l1;
		Long L2 = (Long) l2;
		return compareLongs(L1, L2);
	}
}
