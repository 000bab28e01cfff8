package emo.interfaces.ss.ma;

/**
 * The cells that {@link CellRange#fillTo} fills from a range: a fill target that the sheet lays out
 * (its first row and column and its size) from the source range.
 */
public interface RangeTarget {
}
