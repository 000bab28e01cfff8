package app.range.model;

import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetSelection;

/**
 * Keeps the filter ranges of one sheet: the auto filter range, the advanced filter range and the
 * selection that the filter last produced.
 */
public class RangeEditHandler {
    public SheetModel2 sheet;
    private SheetGrid range;
    private SheetGrid filter;
    private SheetSelection selection;

    public RangeEditHandler(SheetModel2 sheet) {
        this.sheet = sheet;
    }

    public SheetModel2 getSheet() {
        return this.sheet;
    }

    /**
     * The auto filter range of the sheet, or null when the sheet has none.
     */
    public SheetGrid getRange() {
        return this.range;
    }

    public void setRange(SheetGrid range) {
        this.range = range;
    }

    public boolean hasRange() {
        return this.range != null;
    }

    /**
     * Sets a new auto filter on the sheet.
     */
    public void addFilter(AutoFilterRange range) {
        this.range = range;
    }

    /**
     * The advanced filter range, or null.
     */
    public SheetGrid getFilter() {
        return this.filter;
    }

    public void setFilter(SheetGrid filter) {
        this.filter = filter;
    }

    public SheetSelection getSelection() {
        return this.selection;
    }

    public void setSelection(SheetSelection selection) {
        this.selection = selection;
    }

    /**
     * True when the auto filter range keeps the row heights it hid, to restore them later.
     */
    public boolean hasStoredRowColData() {
        return this.range instanceof AutoFilterRange && ((AutoFilterRange)this.range).getRowHeights() != null;
    }

}
