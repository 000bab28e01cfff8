/*
 * Pairs an integer position with a key object for sorting. Equality ignores the index and treats
 * keys as equal when they are identical, when the owner's comparer returns 0, or when both are
 * null. The hash comes from the key alone.
 */
package formula.eval;

class SortEntry {
	
	private int index;
	private Object value;
	
	final FormulaEvaluator2 owner;

	public SortEntry(final FormulaEvaluator2 owner, int index, Object key)
	{
		this.owner = owner;
		this.index = index;
		this.value = key;
	}

	public void setValue(Object obj)
	{
		value = obj;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public Object getValue()
	{
		return value;
	}

	public int getIndex()
	{
		return index;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		SortEntry sortentry = (SortEntry)obj;
		// Identical keys are equal without calling the comparer.
		if (value != null && value == sortentry.value)
			return true;
		if (value != null)
			return owner.comparer.compare(value, sortentry.value) == 0;
		else
			return sortentry.value == null;
	}

	@Override
	public int hashCode()
	{
		return value == null ? 0 : value.hashCode();
	}

}
