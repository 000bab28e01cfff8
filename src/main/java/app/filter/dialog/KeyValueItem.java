/*
 * Pairs a string key with a value. Items order by numeric value and then by key, while equality
 * looks only at the key.
 */
package app.filter.dialog;

import game.commonkit.CompareContext;

class KeyValueItem implements Comparable {
	
	protected String key;
	protected Object value;
	
	public int compareValue(KeyValueItem o) {
		Object v2 = o.value;
		// Returns 0 when either value is not a Number, so such items rank equal whatever their
		// keys are.
		if (!(v2 instanceof Number) || !(value instanceof Number)) {
			return 0;
		}
		double a = ((Number) value).doubleValue();
		double b = ((Number) v2).doubleValue();
		int result = Double.compare(a, b);
		if (result != 0) {
			return result;
		}
		return CompareContext.compareString(key, o.key, false);
	}

	public boolean equals(Object obj) {
		if (obj instanceof KeyValueItem) {
			return key.equals(((KeyValueItem) obj).key);
		}
		return false;
	}
	
	public String toString() {
		return key;
	}

	public int compareTo(Object arg0) {
		return compareValue((KeyValueItem) arg0);
	}

}
