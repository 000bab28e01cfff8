/*
 * Presents the tables lying between two tracked document positions as a list of selection views,
 * and lets callers select, insert, name, remove, convert and restyle them. Both bounds are
 * registered with the document's layout cache at construction and read back as live offsets on
 * each use, so the range follows edits. getView resolves and caches a parent view for the
 * enclosing section. getEntries and collectEntries gather the tables in range, and the listing,
 * selecting and counting methods build on them. Editing methods bracket their changes with
 * beginUpdate and endUpdate, which check editability and refresh before the change and update the
 * view after it.
 */
package app.sheet.ops;

import game.commonkit.DlgUtility;

import app.doc.util.TextEditor;
import app.attrs.AttributeSet2;
import app.sheet.edit3.AutoSumHelper;
import app.sheet.edit3.TableTextConverter;
import app.sheet.edit4.RangeEditor;
import app.sheet.edit4.TableObject;
import app.clip.paste.ClipPaster;
import app.editor.input.LockedTextHelper;
import app.editor.input.FormatController;
import app.editor.input.SelectionUtil;
import app.style2.AttrStyleManager;
import app.chart.style2.ChartStyle;
import app.format2.TableSpec;
import app.border2.TableHelper;
import app.border2.BorderResolver;
import app.layout.page.PageNode;
import app.layout.page.ShapeNode;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import tools.word.model.Host;
import engine.doc.table.Selection2;
import engine.text.model.SelectionHost;
import app.tools.text.TableListModel;

import java.util.ArrayList;

/**
 * Table management for a sheet document.
 */
public class TableView implements TableListModel {
    /**
     * Parent view for the enclosing section. It is passed in by the second constructor or built
     * lazily by getView. Once set, getView returns it as is, and collectEntries keeps only tables
     * whose page is its model.
     */
    private SelectionHost cachedView;
    private TextEditor document;
    /**
     * Last view handed out for a single table. wrapEntry and getViewNamed reuse it while its model
     * is the same table object and replace it otherwise.
     */
    private SelectionHost currentView;
    private TableView owner;
    private DocumentModel sheet;
    /**
     * Handles returned by the layout cache for the range bounds, not offsets; getPosition turns
     * them back into current offsets.
     */
    private int startPos;
    private int endPos;

    /**
     * Registers both bounds with the layout cache so that later reads through getPosition reflect
     * edits. No parent view is cached here, so getView will search for one.
     */
    public TableView(TextEditor ctx, long startPos, long endPos) {
        this.document = ctx;
        this.sheet = ctx.getDocument();
        this.startPos = this.sheet.getLayoutCache().insert(startPos, true);
        this.endPos = this.sheet.getLayoutCache().insert(endPos, true);
    }

    /**
     * Same as the first constructor but seeds cachedView. getView then returns it directly, and
     * collectEntries filters tables against its model.
     */
    public TableView(TextEditor ctx, SelectionHost view, long startPos, long endPos) {
        this.document = ctx;
        this.cachedView = view;
        this.sheet = ctx.getDocument();
        this.startPos = this.sheet.getLayoutCache().insert(startPos, true);
        this.endPos = this.sheet.getLayoutCache().insert(endPos, true);
    }

    /**
     * Returns the cached parent view if there is one. Otherwise it finds the section shared by the
     * current range bounds, wraps the page of that section's shape in a new SheetSelection and
     * caches it.
     */
    @Override
    public SelectionHost getView() {
        if (cachedView != null) {
            return cachedView;
        }
        // Recomputed from live offsets because the bounds may have moved since construction.
        long startOff = this.sheet.getLayoutCache().getPosition(startPos);
        long endOff = this.sheet.getLayoutCache().getPosition(endPos);
        ShapeNode tableShape = AutoSumHelper.findCommonSection(
                this.sheet, null, startOff, endOff);
        if (tableShape == null) {
            return cachedView;
        }
        PageNode parent = tableShape.getPage();
        if (parent == null) {
            return null;
        }
        cachedView = new SheetSelection(this.document, (ShapeNode) parent);
        return cachedView;
    }

    /**
     * Offsets whose cell kind is nonzero are accepted outright. For kind 0 the offset must lie in
     * the half-open range from the live start to the live end; with bounds 10 and 20, offset 19 is
     * in range and 20 is not.
     */
    private boolean isInRange(long off) {
        int cellKind = SelectionUtil.getCellKind(off);
        if (cellKind == 0) {
            long startOff = this.sheet.getLayoutCache().getPosition(startPos);
            long endOff = this.sheet.getLayoutCache().getPosition(endPos);
            if (off >= startOff && off < endOff) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public SelectionHost getCurrentView() {
        // Resolves the table under the start of the selection, or null when that offset lies
        // outside this range.
        long off = this.document.getSelectionStart();
        if (isInRange(off)) {
            return getViewAt(off);
        }
        return null;
    }

    /**
     * Checks editability through the controller and refreshes the document before a change;
     * callers pair it with endUpdate.
     */
    private void beginUpdate() {
        this.document.getController().checkEditable(this.document, 1023);
        this.document.refresh();
    }

    /**
     * Asks the controller to update the view after a change opened with beginUpdate.
     */
    private void endUpdate() {
        this.document.getController().updateView(this.document, 15);
    }

    /**
     * Without a parent view, falls back to collectEntries over the range. With one, it scans the
     * non-empty cells of the parent table object and turns each cell that carries a table index
     * into a table. It keeps those whose page is that same object and whose start lies in range.
     */
    private ShapeNode[] getEntries() {
        SelectionHost rootView = getView();
        if (rootView == null) {
            ArrayList entries = collectEntries();
            return (ShapeNode[]) entries.toArray(new ShapeNode[entries.size()]);
        }
        TableObject tableObj = (TableObject) rootView.getModel();
        TextRun[] tableCells = ClipPaster.collectNonEmptyCells(tableObj, this.sheet);
        // A null cell array yields an empty array rather than null.
        if (tableCells == null) {
            return new ShapeNode[0];
        }

        ArrayList tables = new ArrayList();
        for (TextRun cell : tableCells) {
            if (TableHelper.hasTableIndex(cell, this.sheet)) {
                ShapeNode table = TableHelper.createTableFromCell(cell, this.sheet);
                if (table.getPage() == tableObj && isInRange(table.getStart())) {
                    tables.add(table);
                }
            }
        }
        return (ShapeNode[]) tables.toArray(new ShapeNode[tables.size()]);
    }

    /**
     * Builds a flat array of start and end pairs, two slots per table, and hands it to the table
     * editor; tables at 5-9 and 12-20 give {5, 9, 12, 20}. When there are no tables, nothing is
     * applied and no update bracket is opened.
     */
    @Override
    public void applySelection() {
        ShapeNode[] entries = getEntries();
        long[] ranges = null;
        if (entries != null && entries.length > 0) {
            int count = entries.length;
            ranges = new long[count * 2];
            for (int i = 0; i < count; i++) {
                ShapeNode entry = entries[i];
                // A null entry leaves its two slots at zero.
                if (entry != null) {
                    ranges[2 * i] = entry.getStart();
                    ranges[2 * i + 1] = entry.getEnd();
                }
            }
        }
        if (ranges == null) {
            return;
        }
        beginUpdate();

        this.document.getTableEditor().applyRanges(ranges, 0);

        endUpdate();
    }

    /**
     * Selects the table under the start of the selection as a single start and end pair. It does
     * nothing if that offset is out of range or no table is found there.
     */
    @Override
    public void selectCurrentEntry() {
        long off = this.document.getSelectionStart();
        if (!isInRange(off)) {
            return;
        }
        ShapeNode table = TableHelper.getTableAt(off, this.sheet);
        if (table == null) {
            return;
        }

        beginUpdate();

        long ranges[] = {table.getStart(), table.getEnd()};
        this.document.getTableEditor().applyRanges(ranges, 0);

        endUpdate();
    }

    /**
     * Delegates to addEntryAt with no linking and no header rows.
     */
    @Override
    public SelectionHost addEntry(long off, int rows, int columns, int direction, float vScale) {
        return addEntryAt(off, rows, columns, direction, vScale, false, 0);
    }

    /**
     * Maps direction 0 to template 1, direction 1 to template 2 and any other value to template 0,
     * and rounds the scale. It then inserts the table spec through the controller. Afterwards the
     * caret moves to the new table's start or, if no table came back, to where it was before.
     */
    private ShapeNode createEntry(long off, int rows, int columns, int direction, float vScale, boolean isLinked, int headerRows) {
        int template = 0;
        if (direction == 0) {
            template = 1;
        } else if (direction == 1) {
            template = 2;
        }
        // Rounds to thousandths: 1.23456 becomes 1235 / 1000, which is 1.235.
        float scaled = Math.round(vScale * 1000.0f) / 1000.0f;

        // Saved before insertion so the caret can be restored when no table is created.
        long prevPos = this.document.getSelectionStart();
        // The first slot carries the header row count; the other four are fixed at 2.
        int[] headerAttrs = {headerRows, 2, 2, 2, 2};
        TableSpec spec = new TableSpec(rows, columns, template, scaled, headerAttrs);
        FormatController formatCtrl = (FormatController) this.document.getController();
        ShapeNode table = formatCtrl.insertTableSpec(this.document, off, spec, false);
        if (isLinked) {
            spec.setSource(this.document.getSourceCode());
        }
        if (table != null) {
            SelectionUtil.selectAt(this.document, table.getStart(), false);
        } else {
            SelectionUtil.selectAt(this.document, prevPos, false);
        }
        return table;
    }

    /**
     * Creates the table without an update bracket and wraps it. A failed creation yields null.
     */
    @Override
    public SelectionHost addEntryAt(long off, int rows, int columns, int direction, float vScale, boolean isLinked, int headerRows) {
        ShapeNode table = createEntry(off, rows, columns, direction, vScale, isLinked, headerRows);
        return wrapEntry(table);
    }

    /**
     * Returns null when any table in the document already has this name, compared
     * case-insensitively. Otherwise it inserts the table inside an update bracket, names it and
     * wraps it.
     */
    @Override
    public SelectionHost addNamedEntry(long off, int rows, int columns, int direction, float vScale, String tableName) {
        ArrayList tables = TableHelper.getTableList(this.sheet);
        if (tables != null) {
            int count = tables.size();
            for (int i = 0; i < count; i++) {
                ShapeNode table = (ShapeNode) tables.get(i);
                String name = table.getLayoutState().getName();
                if (name.equalsIgnoreCase(tableName)) {
                    return null;
                }
            }
        }

        beginUpdate();
        ShapeNode table = createEntry(off, rows, columns, direction, vScale, false, 0);
        if (table != null) {
            table.getLayoutState().setName(tableName);
        }
        endUpdate();
        return wrapEntry(table);
    }

    /**
     * Resolves the table through getViewAt, so an out-of-range offset does nothing. The cut runs
     * between beginGroup and endGroup. The editability check comes before it and the view update
     * after it, as in beginUpdate and endUpdate, but here the group opens before the refresh.
     */
    @Override
    public void removeEntryAt(long off) {
        SelectionHost entry = getViewAt(off);
        if (entry == null) {
            return;
        }
        ShapeNode table = entry.getModel();

        this.document.getController().checkEditable(this.document, 1023);

        this.document.beginGroup();
        this.document.refresh();
        RangeEditor.cutRange(this.document, table);
        this.document.endGroup();

        this.document.getController().updateView(this.document, 15);
    }

    /**
     * Cuts the first unlocked, in-range table whose name matches case-insensitively and removes it
     * from the table editor at its old start. It reports whether a table was removed. Locked
     * matches are passed over, so a later table with the same name can still be removed.
     */
    @Override
    public boolean removeEntryNamed(String tableName) {
        beginUpdate();

        boolean found = false;
        this.document.refresh();

        ShapeNode[] entries = getEntries();
        if (entries != null) {
            for (ShapeNode entry : entries) {
                if (entry != null) {
                    String name = entry.getLayoutState().getName();
                    if (name.equalsIgnoreCase(tableName)) {
                        if (!entry.getLayoutState().isLocked()) {
                            // The start is captured before the cut and then passed to
                            // removeTableAt.
                            long start = entry.getStart();
                            if (!isInRange(start)) {
                                return false;
                            }

                            RangeEditor.cutRange(this.document, entry);
                            this.document.getTableEditor().removeTableAt(start);

                            found = true;
                            break;
                        }
                    }
                }
            }
        }

        // Reached whether or not a matching table was removed.
        this.document.showMessage("删除表格");

        endUpdate();
        return found;
    }

    /**
     * Deletes every table found by getEntries inside one update bracket.
     */
    @Override
    public void clearEntries() {
        beginUpdate();
        deleteAllEntries();
        endUpdate();
    }

    /**
     * Cuts from the last table to the first, so cutting a later table does not shift the text of
     * the earlier ones still to be cut.
     */
    private void deleteAllEntries() {
        ShapeNode[] entries = getEntries();
        if (entries != null) {
            for (int i = entries.length - 1; i >= 0; i--) {
                ShapeNode entry = entries[i];
                if (entry != null) {
                    RangeEditor.cutRange(this.document, entry);
                }
            }
            return;
        }
    }

    /**
     * Returns null for a null table. It reuses currentView when that view already wraps this exact
     * table object and creates a new SheetSelection under the parent view otherwise, so repeated
     * lookups of the same table return the same view.
     */
    private SelectionHost wrapEntry(ShapeNode table) {
        if (table == null) {
            return null;
        }
        SelectionHost parentView = getView();
        if (this.currentView == null) {
            this.currentView = new SheetSelection(this.document, parentView, table);
        } else if (this.currentView.getModel() != table) {
            this.currentView = new SheetSelection(this.document, parentView, table);
        }
        return this.currentView;
    }

    /**
     * An out-of-range offset gives null. With no parent view it wraps the table found directly at
     * the offset. With one, it asks the parent's model for its children at the offset and wraps
     * the first child that contains it, or returns null.
     */
    @Override
    public SelectionHost getViewAt(long off) {
        if (!isInRange(off)) {
            return null;
        }
        ShapeNode table = TableHelper.getTableAt(off, this.sheet);
        SelectionHost parentView = getView();
        if (parentView == null) {
            return wrapEntry(table);
        }
        ArrayList children = parentView.getModel().getChildrenAt(off, this.sheet).getList();
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                ShapeNode child = (ShapeNode) children.get(i);
                if (child.contains(off)) {
                    return wrapEntry(child);
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Finds the first table in the document whose name matches case-insensitively. If that table
     * starts outside the range it returns null at once, without looking at later matches. The view
     * reuse follows the same rule as wrapEntry.
     */
    @Override
    public SelectionHost getViewNamed(String tableName) {
        ArrayList tables = TableHelper.getTableList(this.sheet);
        if (tables != null) {
            int count = tables.size();
            for (int i = 0; i < count; i++) {
                ShapeNode table = (ShapeNode) tables.get(i);
                String name = table.getLayoutState().getName();
                if (name.equalsIgnoreCase(tableName)) {
                    if (table == null) {
                        return null;
                    }
                    if (!isInRange(table.getStart())) {
                        return null;
                    }
                    SelectionHost parentView = getView();
                    if (this.currentView == null) {
                        this.currentView = new SheetSelection(this.document, parentView, table);
                    } else if (this.currentView.getModel() != table) {
                        this.currentView = new SheetSelection(this.document, parentView, table);
                    }
                    return this.currentView;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * A range that starts at zero or later and spans more than one offset takes the tables the
     * helper finds in it, filtered by the cached parent view. If the helper finds none, it adds
     * the tables containing the first and last offsets instead. Any other range starts from the
     * document's root tables and drops those outside the bounds. Either way the list is sorted
     * before it is returned.
     */
    private ArrayList collectEntries() {
        long startOff = this.sheet.getLayoutCache().getPosition(startPos);
        long endOff = this.sheet.getLayoutCache().getPosition(endPos);

        ArrayList result = null;
        // Bounds 10 and 11 are only one offset apart, so they take the root-table branch below.
        if (startOff >= 0 && endOff - startOff > 1) {
            ShapeNode[] tables = TableHelper.getTablesInRange(this.sheet, startOff, endOff);
            result = new ArrayList();
            if (tables != null) {
                for (ShapeNode table : tables) {
                    if (table != null) {
                        if (this.cachedView != null) {
                            ShapeNode currentTable = this.cachedView.getModel();
                            if (table.getPage() != currentTable) {
                                continue;
                            }
                        }
                        result.add(table);
                    }
                }
            }
            // Covers a range that sits inside a table rather than spanning one. When both ends
            // fall in the same table, that table is added once.
            if (tables.length == 0 || tables[0] == null) {
                ShapeNode firstTable = TableHelper.findTableContaining(this.sheet, startOff);
                ShapeNode lastTable = TableHelper.findTableContaining(this.sheet, endOff - 1);
                if (firstTable != null) {
                    result.add(firstTable);
                }
                if (lastTable != null && lastTable != firstTable) {
                    result.add(lastTable);
                }
            }
        } else {
            // Called so that cachedView is resolved before the filter below reads it.
            getView();
            result = TableHelper.getRootTables(this.sheet);

            int i = 0;
            while (i < result.size()) {
                ShapeNode table = (ShapeNode) result.get(i);
                if (table != null) {
                    long pos = table.getStart();
                    // A table is dropped if it ends at or before the start. In a non-empty range
                    // it is also dropped if it starts at or after the end; in an empty range only
                    // if it starts after the end. With start and end both 30, a table starting at
                    // 30 is kept and one starting at 31 is dropped.
                    if (table.getEnd() <= startOff ||
                        (pos >= endOff && startOff < endOff) ||
                        (pos > endOff && startOff == endOff)) {
                        // Removal shifts later items down one, so the index steps back and the
                        // same slot is visited again.
                        result.remove(table);
                        i--;
                    } else if (this.cachedView != null) {
                        ShapeNode currentTable = this.cachedView.getModel();
                        if (table.getPage() != currentTable) {
                            result.remove(table);
                            i--;
                        }
                    }
                }
                i++;
            }
        }
        TableHelper.insertionSortTables(result);
        return result;
    }

    /**
     * Wraps each table from collectEntries in a fresh SheetSelection under the parent view; unlike
     * wrapEntry, no view is reused.
     */
    @Override
    public ArrayList getAllViews() {
        ArrayList entries = collectEntries();
        ArrayList views = new ArrayList();
        int count = entries.size();
        for (int i = 0; i < count; i++) {
            SheetSelection view = new SheetSelection(this.document, getView(), (ShapeNode) entries.get(i));
            views.add(view);
        }
        return views;
    }

    /**
     * Works like getAllViews but over getEntries, skipping null entries and returning an empty
     * list when there are none.
     */
    @Override
    public ArrayList getSelectedViews() {
        ShapeNode[] entries = getEntries();
        ArrayList views = new ArrayList();
        if (entries == null) {
            return views;
        }
        for (ShapeNode entry : entries) {
            if (entry != null) {
                SheetSelection view = new SheetSelection(this.document, getView(), entry);
                views.add(view);
            }
        }
        return views;
    }

    /**
     * Insertion sort by end offset, ascending. The inner loop stops once the previous end is no
     * larger, so equal ends keep their order; ends 20, 10, 15 become 10, 15, 20.
     */
    private void sortByEnd(ArrayList tables) {
        int count = tables.size();
        for (int i = 0; i < count; i++) {
            for (int j = i; j > 0; j--) {
                ShapeNode table = (ShapeNode) tables.get(j - 1);
                long prevEnd = table.getEnd();
                ShapeNode current = (ShapeNode) tables.get(j);
                long currEnd = current.getEnd();
                if (prevEnd <= currEnd) {
                    break;
                }
                swapEntries(tables, j, j - 1);
            }
        }
    }

    private void swapEntries(ArrayList list, int i, int j) {
        Object tmp = list.get(i);
        list.remove(i);
        list.add(i, list.get(j));
        list.remove(j);
        list.add(j, tmp);
    }

    /**
     * Counts the document's root tables without regard to this range, giving zero when the helper
     * returns null.
     */
    @Override
    public int getRootCount() {
        ArrayList tables = TableHelper.getRootTables(this.sheet);
        if (tables != null) {
            return tables.size();
        }
        return 0;
    }

    /**
     * Counts the non-null tables returned by getEntries.
     */
    @Override
    public int getEntryCount() {
        int count = 0;
        ShapeNode[] entries = getEntries();
        for (int i = 0; entries != null && i < entries.length; i++) {
            if (entries[i] != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * A table counts when the range starts before it and reaches its start, or when the range's
     * start or end falls inside it. The bounds are inclusive, so touching at one offset counts:
     * range 5-10 and table 10-15 overlap.
     */
    @Override
    public int countOverlapping(Host range) {
        int count = 0;
        long rangeStart = range.getStart();
        long rangeEnd = range.getEnd();
        ShapeNode[] entries = getEntries();
        for (int i = 0; entries != null && i < entries.length; i++) {
            long entryStart = entries[i].getStart();
            long entryEnd = entries[i].getEnd();
            if (entries[i] != null && ((rangeStart <= entryStart && rangeEnd >= entryStart) || 
                    (rangeStart >= entryStart && rangeStart <= entryEnd) ||
                    (rangeEnd >= entryStart && rangeEnd <= entryEnd))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Collects the names of the non-null tables from getEntries, in the same order.
     */
    @Override
    public String[] getEntryNames() {
        ShapeNode[] entries = getEntries();
        ArrayList names = new ArrayList();
        if (entries != null && entries.length > 0) {
            for (ShapeNode entry : entries) {
                if (entry != null) {
                    names.add(entry.getLayoutState().getName());
                }
            }
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    /**
     * Returns null when the offset is out of range. Otherwise the converter turns the table at the
     * offset into separated text, and its long array result is passed through.
     */
    @Override
    public long[] convertAtToText(long off, char separator, boolean alignDisplay) {
        if (!isInRange(off)) {
            return null;
        }
        return TableTextConverter.convertTableAtToText(this.document, off, separator, alignDisplay, true);
    }

    /**
     * Only the start is checked against the range; the end goes to the converter as given.
     */
    @Override
    public long[] convertRangeToText(long startOff, long endOff, char separator, boolean alignDisplay) {
        if (!isInRange(startOff)) {
            return null;
        }
        return TableTextConverter.convertTableRangeToText(this.document, startOff, endOff, separator, alignDisplay, true);
    }

    /**
     * Proceeds when either the first or the last character of the text span is in range; offset
     * 100 with length 10 checks offsets 100 and 109. The new table is wrapped like any other
     * entry.
     */
    @Override
    public SelectionHost insertFromText(long off, long length, char separator, int rows, int columns) {
        if (!isInRange(off) && !isInRange((off + length) - 1)) {
            return null;
        }
        ShapeNode table = TableTextConverter.insertTableFromText(this.document, off, length, separator, rows, columns, true);
        return wrapEntry(table);
    }

    /**
     * This method and the three after it read or set static members of BorderResolver, with no
     * reference to the tables of this range.
     */
    @Override
    public boolean isBorderEnabled() {
        return BorderResolver.enabled2;
    }

    @Override
    public void setBorderEnabled(boolean flag) {
        BorderResolver.setEnabled(flag);
    }

    @Override
    public boolean hasDiagonalBorder() {
        return BorderResolver.hasDiagonal;
    }

    @Override
    public void setDiagonal(boolean flag) {
        BorderResolver.setFlagZero(flag);
    }

    /**
     * Reads each selected view's selection attributes, sets the flag on them and writes them back.
     * No update bracket is opened.
     */
    @Override
    public void setFlagOnAll(boolean flag) {
        ArrayList views = getSelectedViews();
        int count = views.size();
        for (int i = 0; i < count; i++) {
            SelectionHost view = (SelectionHost) views.get(i);
            Selection2 selAttr = view.getSelection();
            selAttr.setFlag(flag);
            view.setSelection(selAttr);
        }
    }

    /**
     * Walks the tables from last to first inside one update bracket. With the flag set, it applies
     * an attribute set with italic turned off to the single character at each table's end. Without
     * it, it resets the cell at the end and, unless the table starts its block, the cell at the
     * start, each only when the neighbouring character is not a form feed. It then locks the
     * paragraph that holds the end.
     */
    @Override
    public void setStyleMarked(boolean flag) {
        ArrayList tables = collectEntries();
        if (tables == null) {
            return;
        }
        beginUpdate();

        for (int i = tables.size() - 1; i >= 0; i--) {
            ShapeNode table = (ShapeNode) tables.get(i);
            long start = table.getStart();
            long end = table.getEnd();
            // Compared with the table start below, so the start cell is left alone when the table
            // begins its block.
            long startLine = SelectionUtil.getBlockStart(this.document, start);
            if (flag) {
                AttrStyleManager styleMgr = (AttrStyleManager) this.sheet.getStyleManager();
                AttributeSet2 attrs = new AttributeSet2();
                styleMgr.setItalic(attrs, false);
                this.sheet.applyAttributes(end, 1, attrs);
            } else {
                if (this.sheet.getString(end, 1).charAt(0) != '\f') {
                    CellRef cellRef = this.document.getDocument().getAttributesAt(end);
                    this.sheet.setCell(end, cellRef, 3, 1);
                }
                if (startLine != start && this.sheet.getString(start - 1, 1).charAt(0) != '\f') {
                    CellRef cellRef = this.document.getDocument().getAttributesAt(start);
                    this.sheet.setCell(start, cellRef, 3, 1);
                }
                // One slot per paragraph, and only the paragraph holding the table end is marked
                // for applyLock.
                int paraCount = this.sheet.getSize();
                int paraIndex = this.sheet.indexOf(end);
                boolean[] paraEnd = new boolean[paraCount];
                paraEnd[paraIndex] = true;
                LockedTextHelper.applyLock(this.document, 4, null, paraEnd, null);
            }
        }

        endUpdate();
    }

    /**
     * Applies one chart style of kind 3, with its remaining style fields all set to -2, to every
     * selected view. It then clears the table flags through setTableFlags.
     */
    @Override
    public void applyDefaultStyles() {
        ArrayList views = getSelectedViews();
        int count = views.size();
        Object attrs = null;

        ChartStyle defaultTableStyle = new ChartStyle();
        defaultTableStyle.setKind(3);
        defaultTableStyle.setColorIndex(-2);
        defaultTableStyle.setLineStyle(-2);
        defaultTableStyle.setFillStyle(-2);
        defaultTableStyle.setShadowStyle(-2);
        defaultTableStyle.setBorderStyle(-2);
        defaultTableStyle.setPatternStyle(-2);

        for (int i = 0; i < count; i++) {
            SelectionHost view = (SelectionHost) views.get(i);
            Selection2 selAttr = view.getSelection();
            selAttr.applyChartStyle(defaultTableStyle);
        }
        setTableFlags(false);
    }

    /**
     * Reads option 221, the same option that setTableFlags writes.
     */
    @Override
    public boolean isTableFlagSet() {
        return this.document.mainControl.getOptions().isEnabled(221);
    }

    /**
     * Sets the layout flags and option 221 to the same value, then commits through the controller.
     * It opens with beginUpdate and ends with that commit rather than with endUpdate.
     */
    @Override
    public void setTableFlags(boolean flag) {
        beginUpdate();

        this.document.mainControl.getLayoutOptions().applyLayoutFlags(0, 33, 1, flag);
        this.document.mainControl.getOptions().setState(221, flag);

        this.document.getController().commit(this.document);
    }

    /**
     * Counts the non-null nested tables under the cached parent view's model. It reads cachedView
     * directly, so that view must already be set by the second constructor or an earlier getView
     * call.
     */
    @Override
    public int countNonNullViews() {
        int count = 0;
        ArrayList views = TableHelper.collectNestedTableList(this.cachedView.getModel(), this.sheet);
        int size = views.size();
        for (int i = 0; i < size; i++) {
            if (views.get(i) != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Wraps each non-null nested table under the cached parent view in a new SheetSelection. It
     * has the same cachedView requirement as countNonNullViews and returns an empty list when
     * there are no nested tables.
     */
    @Override
    public ArrayList getViewList() {
        ArrayList shapes = TableHelper.collectNestedTableList(this.cachedView.getModel(), this.sheet);
        ArrayList views = new ArrayList();
        if (shapes.isEmpty()) {
            return views;
        }
        int count = shapes.size();
        for (int i = 0; i < count; i++) {
            if (shapes.get(i) != null) {
                SheetSelection view = new SheetSelection(this.document, this.cachedView, (ShapeNode) shapes.get(i));
                views.add(view);
            }
        }
        return views;
    }
}
