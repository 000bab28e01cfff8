/*
 * A RowFilter of fixed kind 1 that holds a host range, a value and a start/end pair, and that
 * removes itself from its owning RowFilterList on detach.
 */
package app.sheet.selection2;

import emo.interfaces.ss.ma.CellRange;
import emo.interfaces.ss.ma.RowFilter;

public class ChangeRecord implements RowFilter {
    public ChangeRecord(CellRange host, RowFilterList owner) {
        this.host = host;
        this.owner = owner;
    }

    @Override
    public long getKind() {
        return 1;
    }

    @Override
    public CellRange getHost() {
        return host;
    }

    @Override
    public void setHost(CellRange host) {
        this.host = host;
    }

    @Override
    public void setValue(long value) {
        this.value = value;
    }

    @Override
    public long getValue() {
        return value;
    }

    @Override
    public void detach() {
        owner.removeRowFilter(this);
    }

    @Override
    public void setRange(long start, long end) {
        this.start = start;
        this.end = end;
        // The end value is narrowed to int and passed to the owner as an index to remove, so
        // values outside the int range lose their high bits.
        owner.removeRowFilterAt((int) this.end);
    }

    private CellRange host;
    private long value;
    private long start;
    private long end;
    private RowFilterList owner;
}
