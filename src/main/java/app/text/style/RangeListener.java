package app.text.style;

/**
 * Told of the changes made over a range of a text document (from start, length characters): text
 * inserted or removed, the range refreshed or flagged, and two changes it may leave alone.
 */
public interface RangeListener {

    void onRangeInserted(long start, long length);

    void onRangeRemoved(long start, long length);

    void onRangeRefresh(long start, long length);

    void onRangeFlagged(long start, long length);

    void onRangeNoop(long start, long length);

    void onRangeNoop2(long start, long length);
}
