package style.gallery;

/**
 * A cell's override kept in a CellCache under its index; the cache releases it when it is
 * cleared.
 */
public interface CellSlot {
    /** Frees what the slot holds. */
    void release();
}
