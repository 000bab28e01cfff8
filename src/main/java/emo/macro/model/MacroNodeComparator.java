/*
 * Orders BeanHolder instances ascending by getCode.
 */
package emo.macro.model;

import java.util.Comparator;

/**
 * Orders bean holders by their sort order.
 * 
 */
class MacroNodeComparator implements Comparator {

    @Override
    public boolean equals(Object right) {
	return false;
    }

    @Override
    public int compare(Object left, Object right) {
	BeanHolder macroNodeLeft = (BeanHolder) left;
	BeanHolder macroNodeRight = (BeanHolder) right;//获取比较的两个对象
	// The result is the difference, so codes 5 and 2 give 3; differences beyond int range wrap.
	int resultNumberType = macroNodeLeft.getCode() - macroNodeRight.getCode();
	return resultNumberType;
    }
}
