package emo.commonkit.font;

import java.util.Comparator;

/**
 * Orders names with the default string order, putting cjk names before non-cjk names.
 */
class StringOrderComparator implements Comparator {
	
	public int compareNames(String name, String name1) {
		boolean isChinese = FontUtils.isCjk(name);
		boolean isChinese1 = FontUtils.isCjk(name1);
		if(isChinese && isChinese1) {
			return name.compareTo(name1);
		} else if(isChinese) {
			return -1;
		} else if(isChinese1) {
			return 1;
		} else {
			return name.compareTo(name1);
		}
	}
	
	public int compare(Object obj, Object obj1) {
		return compareNames((String)obj, (String)obj1);
	}
}
