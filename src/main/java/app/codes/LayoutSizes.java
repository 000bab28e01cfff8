package app.codes;

import emo.ebeans.UIConstants;

/**
 * Each DPIAdjust call runs once, when this interface is first initialised. These fields are not
 * compile-time constants, so callers read the value stored at that time.
 */
public interface LayoutSizes {
	static final int size00 = UIConstants.DPIAdjust(23);
	static final int size01 = UIConstants.DPIAdjust(22);
	
	static final int size02 = UIConstants.DPIAdjust(12);
	static final int size03 = UIConstants.DPIAdjust(12);
	static final int size04 = UIConstants.DPIAdjust(25);
	static final int size05 = UIConstants.DPIAdjust(17);
	static final int size06 = UIConstants.DPIAdjust(78);
	
	static final int size07 = UIConstants.DPIAdjust(2);
	static final int size08 = UIConstants.DPIAdjust(4);
	static final int size09 = UIConstants.DPIAdjust(14);
	static final int size10 = UIConstants.DPIAdjust(60);
	
	static final int size11 = UIConstants.DPIAdjust(19);
	static final int size12 = UIConstants.DPIAdjust(4);
	
	static final int size13 = UIConstants.DPIAdjust(23);
	static final int size14 = UIConstants.DPIAdjust(75);
	static final int size15 = UIConstants.DPIAdjust(20);
	/**
	 * This is an alias, so it follows size13 if that value changes.
	 */
	static final int size16 = size13;
	static final int size17 = size15;
	static final int size18 = UIConstants.DPIAdjust(12);
	static final int size19 = UIConstants.DPIAdjust(2);
	static final int size20 = UIConstants.DPIAdjust(25);
	static final int size21 = UIConstants.DPIAdjust(14);
	static final int size22 = size19;
	static final int size23 = UIConstants.DPIAdjust(14);
	/**
	 * Integer division rounds down. The next line therefore turns size06 into a multiple of 3 that
	 * is never larger. For example, 97 / 3 = 32 and 32 * 3 = 96, while 78 stays 78.
	 */
	static final int size24 = size06 / 3;
	static final int size25 = size24 * 3;
	/**
	 * At a scale where DPIAdjust returns its argument, this is 2*3 + 14 + 78 = 98, and size27 is
	 * 100.
	 */
	static final int size26 = size22 * 3 + size23 + size25;
	/**
	 * The added 2 is not scaled.
	 */
	static final int size27 = size26 + 2;
	
	static final int size28 = size15;
	static final int size29 = UIConstants.DPIAdjust(5);
	static final int size30 = UIConstants.DPIAdjust(12);
	static final int size31 = UIConstants.DPIAdjust(2);
	
	//以下三项不经DPI缩放
	static final int size32 = 256;
	/**
	 * This equals 0x0EFFFFFF.
	 */
	static final int size33 = 251658239;
	/**
	 * This equals 0x1EFFFFFF.
	 */
	static final int size34 = 520093695;
	
	static final int size35 = UIConstants.DPIAdjust(13);
	static final int size36 = UIConstants.DPIAdjust(40);
	
	static final int size37 = UIConstants.DPIAdjust(26);
	
	static final int size38 = UIConstants.DPIAdjust(87);
	static final int size39 = UIConstants.DPIAdjust(20);
	/**
	 * The 18 here is not scaled. At a scale of 1 this gives 87 - 18 = 69.
	 */
	static final int size40 = size38 - 18;
	
	/**
	 * This works the same way as size24 and size25, but starts from size38. At a scale of 1: 87 /
	 * 3 = 29 and 29 * 3 = 87.
	 */
	static final int size41 = size38 / 3;
	static final int size42 = size41 * 3;
	/**
	 * At a scale of 1 this is 6 + 14 + 87 = 107, and size44 is 109.
	 */
	static final int size43 = size22 * 3 + size23 + size42;
	static final int size44 = size43 + 2;

	/**
	 * The height of a big task pane item: its icon in the upper half, its text (up to two lines)
	 * and arrow in the lower half.
	 */
	static final int itemHeight = UIConstants.DPIAdjust(72);
	static final int ITEM_HEIGHT = itemHeight;
	static final int rowHeight = itemHeight;

	/**
	 * The gap between neighbouring items of a bar, already scaled.
	 */
	static final int GAP = UIConstants.DPIAdjust(4);

	/**
	 * The width of the arrow of a list-style combo box, wider than the plain combo arrow.
	 */
	static final int listArrowWidth = UIConstants.DPIAdjust(17);

	/**
	 * The width of the arrow part of a menu button that paints its own background: the arrow
	 * with its margins, as no icon gap is added to it.
	 */
	static final int compactArrowWidth = UIConstants.DPIAdjust(12);

	/**
	 * The width of the arrow button that opens the items a bar has no room for.
	 */
	static final int buttonWidth = size35;

	/**
	 * The height of the row of menu tabs.
	 */
	static final int menuHeight = UIConstants.DPIAdjust(25);
}
