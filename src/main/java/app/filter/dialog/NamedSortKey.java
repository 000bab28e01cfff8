/*
 * Orders named entries by their pinyin string and then by name. Equality compares names ignoring
 * case, and toString yields the name.
 */
package app.filter.dialog;

import game.commonkit.CompareContext;

class NamedSortKey implements Comparable {
	
	protected String name;
	protected String pinyin;
	
	public int compareKeys(NamedSortKey o) {
		// The name only breaks ties, when the two pinyin strings compare equal.
		int result = CompareContext.compareString(pinyin, o.pinyin, false);
		if (result != 0) {
			return result;
		} else {
			return CompareContext.compareString(name, o.name, false);
		}
	}

	public boolean equals(Object obj) {
		if (obj instanceof NamedSortKey) {
			String str1 = name;
			String str2 = ((NamedSortKey) obj).name;
			return str1.equalsIgnoreCase(str2);
		}
		return false;
	}
	
	public String toString() {
		return name;
	}

	public int compareTo(Object arg0) {
		return compareKeys((NamedSortKey) arg0);
	}

}
