package game.commonkit;

/**
 * Marks the values that a sheet keeps in its cells as shared instances (a cell style from
 * CellPool, an error value from its constants). It asks nothing beyond what DoorsObject does.
 */
public interface HmtxTable {
}
