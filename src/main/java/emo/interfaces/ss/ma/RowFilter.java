package emo.interfaces.ss.ma;

/**
 * One vertical page break of a worksheet: the range whose first column it stands left of, and
 * its value (-4135 set by hand). app.sheet.selection2.ChangeRecord implements it.
 */
public interface RowFilter {

    long getKind();

    CellRange getHost();

    void setHost(CellRange host);

    void setValue(long value);

    long getValue();

    /** Takes the break out of its sheet's list. */
    void detach();

    /** Stores the bounds; the list then drops its break at index end. */
    void setRange(long start, long end);
}
