package emo.interfaces.ss.ma;

/**
 * One horizontal page break of a worksheet: the range whose first row it stands above, and its
 * kind (-4135 set by hand). app.sheet.selection2.FilterItem implements it.
 */
public interface FilterColumnItem {

    /** The number of breaks the item stands for. */
    long getSpan();

    CellRange getRange();

    void setRange(CellRange range);

    void setKey(long key);

    long getKey();

    /** Takes the break out of its sheet's list. */
    void remove();

    /** Stores the bounds; the list then drops its break at index length. */
    void setBounds(long column, long length);
}
