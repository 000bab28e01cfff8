package emo.interfaces.ss.ma;

/**
 * The range type that the selection, name and table classes hand out; the same range as
 * {@link CellRange}.
 */
public interface MRange extends CellRange {
}
