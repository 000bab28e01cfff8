/*
 * Orders colour entries by a numeric rank, highest first: ColorNames supply their order field, and
 * strings supply their upper-cased lookup entry.
 */
package app.filter.dialog;

import java.util.Comparator;
import java.util.TreeMap;

class NameOrderComparator implements Comparator {

	final ColorNameSorter owner;
	private final TreeMap lookup;

	NameOrderComparator(ColorNameSorter owner, TreeMap lookup) {
		this.owner = owner;
		this.lookup = lookup;
	}

	@Override
	public int compare(Object object1, Object object2) {
		// Each string must have an upper-case key in lookup that maps to a Long.
		int num1 = object1 instanceof ColorNames ? ((ColorNames) object1).order : ((Long) lookup.get(((String) object1).toUpperCase())).intValue();
		int num2 = object2 instanceof ColorNames ? ((ColorNames) object2).order : ((Long) lookup.get(((String) object2).toUpperCase())).intValue();
		return num2 - num1;
	}
	
}
