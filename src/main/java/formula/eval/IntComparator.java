/*
 * Orders boxed Integer values by subtracting their int values, so compare casts both raw arguments
 * to Integer and returns negative when the first is smaller.
 */
package formula.eval;

import java.util.Comparator;

class IntComparator implements Comparator {
	
	final FormulaEvaluator2 owner;
	IntComparator(final FormulaEvaluator2 outer) {
		this.owner = outer;
	}

	public int compareInts(Integer integer1, Integer integer2) {
		return integer1.intValue() - integer2.intValue();
	}

	@Override
	public int compare(Object obj1, Object obj2)
	{
		return compareInts((Integer) obj1, (Integer) obj2);
	}
}
