/*
 * Sorts glyph-name entries by where each entry's name first appears in a fixed order string held
 * by the comparator.
 */
package emo.commonkit.font;

import java.util.Comparator;

/**
 * 字符命令比较器（类）
 */
class CharOrderComparator implements Comparator 
{
	/**
	 * GSUB表
	 */
	final GsubTable gsubTable;
	
	/**
	 * 命令
	 */
	private final String order;

	/**
	 * 构造器，构造字符命令比较器
	 * 入口参数：GSUB表
	 * 入口参数：命令
	 */
	CharOrderComparator(GsubTable gsubTable, String order) 
	{
		this.gsubTable = gsubTable;
		this.order = order;
	}

	/**
	 * 依照命令比较
	 * 入口参数：字形名称1
	 * 入口参数：字形名称2
	 */
    public int compareByOrder(GlyphNameEntry glyphNameEntry1, GlyphNameEntry glyphNameEntry2)
    {
        // indexOf returns -1 for a name that is not in the order string. Such entries therefore
        // sort before every name that is found, and two missing names compare as equal.
        int i1 = order.indexOf(glyphNameEntry1.name);
        int i2 = order.indexOf(glyphNameEntry2.name);
        return i1 < i2 ? -1 : (i1 == i2 ? 0 : 1);
    }

	/**
	 * 比较
	 */
    @Override
    public int compare(Object object1, Object object2)
    {
        return compareByOrder((GlyphNameEntry)object1, (GlyphNameEntry)object2);
    }
}
