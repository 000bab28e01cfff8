/*
 * Sorts font paths by a 20-bit code-page value looked up for each path, with larger values first.
 */
package emo.commonkit.font;

import java.util.Comparator;

/**
 * 码页比较器
 */
public class CodePageComparator implements Comparator
{
	public CodePageComparator() 
    {}

	/** 
     * 比较
	 * 入口参数：比较字体1
	 * 入口参数：比较字体2
	 * 出口参数：正数/0/负数表示小/平/大
	 */
	public int compareCodePage(String fontPath1, String fontPath2) 
    {
		int codePage1 = FontFileParseKit.getCodePage1(fontPath1, 0);
		int codePage2 = FontFileParseKit.getCodePage1(fontPath2, 0);

		// Only the low 20 bits are compared, so the difference cannot overflow. It is codePage2
		// minus codePage1, which gives descending order. For example, masked values 5 and 3 give
		// -2, so the first path sorts ahead.
		return ((0x000fffff & codePage2) - (0x000fffff & codePage1));
	}

    /**
     * 比较
     */
	@Override
	public int compare(Object object1, Object object2) 
    {
        return compareCodePage((String)object1, (String)object2);
	}
}
