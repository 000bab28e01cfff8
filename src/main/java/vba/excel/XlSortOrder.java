package vba.excel;

/**
 * The order in which a sort field sorts its values.
 */
public interface XlSortOrder {
	public static final int xlAscending = 1;
	public static final int xlDescending = 2;
}
