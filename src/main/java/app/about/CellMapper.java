package app.about;

/**
 * Maps a value store for the given position.
 */
public interface CellMapper {
    /**
     * Takes the store at row and col and returns the store to use for that position.
     */
    TypedValueStore mapCell(TypedValueStore cellStore, int row, int col);
    /**
     * Reports whether this mapper should currently be applied.
     */
    boolean isActive();
}
