package app.sheet.filter;

import game.commonkit.BitUtil;
import emo.interfaces.spreadsheet.MainFrame;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.AttributeStore;
import emo.system.AppContext2;
import app.format2.CellStyle2;
import sheet.cell.AttrValue;
import app.sheet.filter2.Binding;
import app.sheet.filter2.FilterColumn;
import app.sheet.filter2.FormulaToken;
import app.sheet.filter2.ItemFlags;
import app.sheet.filter2.Ref;
import app.sheet.filter2.Series;
import app.pivot.style.PivotTableStyle;
import app.pivot.PivotStyleManager;
import app.sheet.pivot.render.PivotTableView;
import app.pivot.SheetInteractions;
import app.filter.rule.CellAnchor;
import java.util.Vector;

/**
 * Holds the items, computed token grids and display options of a table layout
 * and writes them to sheet cells.
 */
public class CellRangeResolver {

    private boolean changed2;
    private boolean hidden;
    private boolean dirty10;
    private boolean changed3;
    private boolean expanded;
    private boolean dirty2 = true;
    private int filterMode = -1;
    private boolean active = true;
    private boolean checkable = true;
    private boolean showHidden = true;
    private String columnLabel;
    private boolean grouped2 = true;
    private boolean dirty3 = true;
    private boolean autoResize = true;
    private String label;
    private boolean allowCycles;
    private int anchorIndex = -1;
    private boolean showGrid = true;
    private Object value;
    private boolean ascending;
    private boolean active2;
    private String caption;
    private boolean expanded2;
    private boolean pendingRefresh;
    private int count2;
    private boolean autoSize = true;
    private boolean inverted2;
    private Object cellValue = "";
    private boolean autoFilter;
    private String hint;
    private boolean done = true;
    private boolean ended = true;
    private boolean collapsed;
    private int borderStyle;
    private boolean cleared;
    private boolean closed;
    private String description;
    private boolean editable = true;
    private boolean dropped;
    private boolean autoFit = true;
    private boolean enabled = true;
    private Vector rows = new Vector<>();
    private Vector refs = new Vector<>();
    private Vector columnItems = new Vector<>();
    private Vector rowItems = new Vector<>();
    private Vector arrows = new Vector<>();
    private PivotTableStyle cache;
    private boolean dirtyFlag;
    private boolean checked;
    private boolean autoExpand = true;
    private boolean autoCollapse = true;
    private boolean ready3 = true;
    private Vector cacheVector;
    private boolean autoRecalc = true;
    private boolean collapsed2;
    private boolean extended;
    private boolean ordered = true;
    private boolean dirtyCache = true;
    private boolean expanding;
    private boolean compact;
    private boolean autoFormat = true;
    private boolean filtered2 = false;
    AppContext2 context2;
    private PivotTable owner3;
    private boolean changed;
    private Vector extraItems;
    private Vector spareItems;
    private Vector cache2;
    private Vector comments;
    private Vector cloneCache;
    private ItemFlags[] heights;
    private double[] weights;
    boolean marked;
    private int[] positions;
    private FormulaToken[][] cellGridCopy;
    private int countPrimary;
    private FormulaToken[][] cellGridLast;
    private int countSecondary;
    private int spareCount;
    private int levelLimit = 2;

    /**
     * Collects the ids of all refs, arrows, column items and row items.
     */
    public Vector collectIds() {
        Vector vector = new Vector();
        // Ids are appended in a fixed order: refs, then arrows, then column items, then row items.
        // Callers that split the result rely on this order.
        if (this.refs != null) {
            for (int i = 0; i < this.refs.size(); i++) {
                vector.add(Integer.valueOf(((Ref) this.refs.get(i)).getLevel()));
            }
        }
        if (this.arrows != null) {
            for (int i = 0; i < this.arrows.size(); i++) {
                vector.add(Integer.valueOf(((Series) this.arrows.get(i)).refreshKind()));
            }
        }
        if (this.columnItems != null) {
            for (int i = 0; i < this.columnItems.size(); i++) {
                vector.add(Integer.valueOf(((FilterColumn) this.columnItems.get(i)).findIndex()));
            }
        }
        if (this.rowItems != null) {
            for (int i = 0; i < this.rowItems.size(); i++) {
                vector.add(Integer.valueOf(((FilterColumn) this.rowItems.get(i)).findIndex()));
            }
        }
        return vector;
    }
    /**
     * Returns the last column or row item whose index is -2, or, when neither
     * list is searched, a new item built from the arrows.
     */
    public FilterColumn findBlankItem() {
        FilterColumn f2;
        int i;
        // The flag set by setCollapsed2 decides the search: column items when it is set, row items
        // when there are multiple entries. A new item is built from the arrows only when neither
        // applies. In that case null is possible only after a search finds no -2 item.
        if (this.allowCycles) {
            // The search runs from the end, so the last matching item wins.
            for (i = this.columnItems.size(); i-- > 0; ) {
                f2 = (FilterColumn) this.columnItems.get(i);
                if (f2.findIndex() == -2) {
                    return f2;
                }
            }
        } else if (this.hasMultipleEntries()) {
            for (i = this.rowItems.size(); i-- > 0; ) {
                f2 = (FilterColumn) this.rowItems.get(i);
                if (f2.findIndex() == -2) {
                    return f2;
                }
            }
        } else {
            return new FilterColumn(this.arrows);
        }
        return null;
    }
    /**
     * Collects, for each grid row, the nearest non-null token at or before the selected index.
     * If useRow is true the copy grid and the row index are used, otherwise the last grid
     * and the column index.
     */
    public Vector collectCells(int row, int col, Vector out, boolean useRow) {
        FormulaToken[][] f2 = useRow ? this.cellGridCopy : this.cellGridLast;
        if (f2 == null || f2.length == 0) {
            return out;
        }
        int sel = useRow ? row : col;
        // The width is taken from the first row only, so every row is assumed to be at least as
        // wide as row 0.
        if (sel >= f2[0].length) {
            return out;
        }
        boolean allNull = true;
        for (int i = f2.length; i-- > 0; ) {
            if (f2[i][sel] != null) {
                allNull = false;
                break;
            }
        }
        // A null return, rather than out, tells the caller that the selected column holds no token
        // in any row. An unchanged out means the grid was empty or the index was past its width.
        if (allNull) {
            return null;
        }
        // Rows are scanned from last to first, and sel is not reset between rows, so each row can
        // only match at or left of the column where the previous row matched. For example, with
        // sel starting at 3, if the last row matches at 1, the earlier rows search only 1 and 0.
        for (int i = f2.length; i-- > 0; ) {
            // the search position carries over from one row to the next
            for (; sel >= 0; sel--) {
                if (f2[i][sel] != null) {
                    out.add(f2[i][sel]);
                    break;
                }
            }
        }
        return out;
    }
    public String getLabel() {
        // When no label has been set, a fixed default literal is returned.
        return this.label == null ? "数据" : this.label;
    }
    public void setLabel(String label) {
        // Setting a label equal to the current one, including the default, leaves the field
        // unchanged. So setting the default text keeps label null.
        if (this.getLabel().equals(label)) {
            return;
        }
        this.label = label;
    }
    /**
     * This setter writes allowCycles, not a field named collapsed2.
     */
    public void setCollapsed2(boolean collapsed) {
        this.allowCycles = collapsed;
    }
    /**
     * Return the name of all arrows in list arrows.
     */
    public String[] getItemNames() {
        if (this.arrows == null || this.arrows.size() == 0) {
            return null;
        }
        int size = this.arrows.size();
        String[] result = new String[size];
        for (int i = 0; i < size; i++) {
            result[i] = ((Series) this.arrows.get(i)).getName();
        }
        return result;
    }
    public void renderItems(SheetModel2 host, int row, int col, boolean vertical, boolean flag) {
        // Nothing is written when no table shape is found at the target cell.
        MainFrame table = SheetInteractions.findShapeAt(host, row, col);
        if (table == null) {
            return;
        }
        // vertical picks the column items and the copy grid. Otherwise the row items and the last
        // grid are used. The same pairing is used in collectCells.
        Vector items = vertical ? this.columnItems : this.rowItems;
        int itemsCount = items.size();
        boolean hasDateOrGrp = false;
        int i = itemsCount;
        while (i-- > 0) {
            FilterColumn item = (FilterColumn) items.get(i);
            if ((item.getType() == 2 || item.getType() == 3) && item.isShown()) {
                hasDateOrGrp = true;
                break;
            }
        }
        // A horizontal layout with multiple entries and exactly one item is treated as empty
        // unless both isExpanded2 and isHiddenLink hold. Either one being false is enough to make
        // it empty.
        boolean empty = !vertical && this.hasMultipleEntries() && items.size() == 1 && !this.isExpanded2();
        if (!vertical && this.hasMultipleEntries() && items.size() == 1 && !this.isHiddenLink()) {
            empty = true;
        }
        // A stable empty layout is written as if it had a date or group item, so the date format
        // branch below applies.
        if (empty && this.isStable()) {
            hasDateOrGrp = true;
        }
        if (this.autoFit && !empty) {
            if (hasDateOrGrp && itemsCount > 0) {
                // A single item with index -2 is captioned with the layout label. Otherwise one
                // caption covers all items.
                if (itemsCount == 1 && ((FilterColumn) items.get(0)).findIndex() == -2) {
                    host.setCellValue(row, col, this.getLabel());
                } else {
                    host.setCellValue(row, col, this.getItemsCaption(vertical));
                }
            } else {
                for (i = 0; i < itemsCount; i++) {
                    // Item names are only written while they stay within the title area of the
                    // table view, measured from its column offset.
                    if (col + i <= ((PivotTableView) table).getTitleArea().getLastColumn()
                            + ((PivotTableView) table).getOffset().getColumn()) {
                        host.setCellValue(row, col + i, ((FilterColumn) items.get(i)).getDisplayName());
                    }
                }
            }
        } else if (this.autoFit && !empty) {
            for (i = 0; i < itemsCount; i++) {
                host.setCellValue(row, col + i, ((FilterColumn) items.get(i)).getDisplayName());
            }
        }
        FormulaToken[][] grid = vertical ? this.cellGridCopy : this.cellGridLast;
        if (grid == null) {
            return;
        }
        SheetFlags attrStore = host.getWorkbook().getStyleTable();
        boolean useStored = this.owner3.useStoredValues();
        i = 0;
        while (i < grid.length) {
            // Grid row i is paired with item i, so the grid must have no more rows than the chosen
            // item list.
            FilterColumn item = (FilterColumn) items.get(i);
            int animMemberIdx = -1;
            CellStyle2 cellStyle = null;
            int tagStyleId = item.getFormatType();
            String xscale = item.getFormatPattern();
            // A style is built only for real items (index not -2) with a positive format type, or
            // whenever a date or group item was found. The style is registered in the workbook
            // style table so its font size can be looked up.
            if ((item.findIndex() != -2 || hasDateOrGrp) && (tagStyleId > 0 || hasDateOrGrp)) {
                cellStyle = new CellStyle2(host);
                cellStyle.hasFormat = true;
                cellStyle.formatType = tagStyleId;
                cellStyle.formatPattern = xscale;
                animMemberIdx = ((AttributeStore) attrStore).getFontSize(attrStore.indexOfStyle(cellStyle));
                attrStore.indexOfStyle(cellStyle);
            }
            AttrValue attrs = null;
            Object wrapText = null;
            for (int n = 0; n < grid[i].length; n++) {
                if (grid[i][n] != null && item.findIndex() != -2) {
                    int ent = item.getItemIndex(grid[i][n].getArg());
                    attrs = item.getLink().getItem(ent);
                    if (useStored || attrs != null && attrs.getType() == 3) {
                        wrapText = item.getDisplayValueWith(grid[i][n].getArg(), true);
                    }
                }
                // Formats are reapplied per cell only with stored values and a known item
                // attribute. Type 3 attributes get a date format, with time included unless the
                // display value is a Long. Other types get the item's own format back.
                if (!(wrapText != null && useStored && !(wrapText instanceof Number)) && useStored && attrs != null) {
                    if (attrs.getType() == 3) {
                        cellStyle.formatType = 11;
                        cellStyle.formatPattern = wrapText instanceof Long ? "yyyy/m/d" : "yyyy/m/d h:mm";
                        cellStyle.hasFormat = true;
                    } else {
                        cellStyle.formatType = tagStyleId;
                        cellStyle.formatPattern = xscale;
                        cellStyle.hasFormat = true;
                    }
                }
                // When the layout counts as empty, tokens start on the caption row itself.
                // Otherwise they start one row below it.
                this.renderCell(host, empty ? row : row + 1, col, grid[i][n], !vertical, i, n, animMemberIdx, attrStore, cellStyle, flag);
            }
            // After each row of the grid, the start column moves one to the left when the row's
            // item is shown (vertical, non -2 item), or when grouped2 is set (vertical, -2 item).
            // In horizontal mode it never moves.
            boolean shift = vertical ? item.findIndex() != -2 ? item.isShown() && vertical : this.grouped2 : false;
            i++;
            col = shift ? col - 1 : col;
        }
    }
    private void renderCell(SheetModel2 host, int i, int j, FormulaToken cell, boolean vertical, int idx, int idx2, int animMemberIdx, SheetFlags attrStore, CellStyle2 cellStyle, boolean flag) {
        if (cell == null) {
            return;
        }
        // When vertical is true, idx moves down the rows and idx2 across the columns. Otherwise
        // the roles are swapped, so the same grid can be written transposed.
        int y = vertical ? i + idx : i + idx2;
        int x = vertical ? j + idx2 : j + idx;
        // last row and column index of a sheet
        if (y > 1048575 || x > 16383) {
            return;
        }
        // The font attribute is merged into whatever attribute the cell already has. It does not
        // replace that attribute.
        if (animMemberIdx >= 0) {
            host.setCellAttr(y, x, ((AttributeStore) attrStore).getOwnFontAttr(host.getCellAttr(y, x), animMemberIdx));
        }
        if (cellStyle != null) {
            host.applyStyle(y, x, cellStyle, null);
        }
        boolean textWrap = vertical ? this.hasMultipleEntries() : this.allowCycles;
        // String tokens are not written when flag is set. The attribute and style changes above
        // still apply to the cell.
        if (!cell.isStringKind() || !flag) {
            host.setCellValue(y, x, cell.evaluateWith(this, textWrap, null, host, 0));
        }
    }
    public boolean getShowTotals() {
        return this.ordered;
    }
    public void setShowTotals(boolean showTotals) {
        this.ordered = showTotals;
    }
    public boolean getShowSubtotals() {
        return this.dirtyCache;
    }
    public void setShowSubtotals(boolean showSubtotals) {
        this.dirtyCache = showSubtotals;
    }
    public boolean getShowGrandTotals() {
        return this.expanding;
    }
    public void setShowGrandTotals(boolean showGrand) {
        this.expanding = showGrand;
    }
    public boolean getCompact() {
        return this.compact;
    }
    public void setCompact(boolean compact) {
        this.compact = compact;
    }
    public boolean getAutoFormat() {
        return this.autoFormat;
    }
    public void setAutoFormat(boolean autoFormat) {
        this.autoFormat = autoFormat;
    }
    public int getLevelLimit() {
        return this.levelLimit;
    }
    public void setLevelLimit(int limit) {
        this.levelLimit = limit;
    }
    /**
     * Returns a deep copy of this layout for the same table.
     */
    public CellRangeResolver copy() {
        // The copy keeps the same owner table and style object. Refs, arrows and items whose index
        // is not -2 are rebuilt through setType on the copy, so they point at the copy's own
        // entries. Items with index -2 are copied directly.
        CellRangeResolver copy = new CellRangeResolver(this.context2);
        copy.owner3 = this.owner3;
        int size = this.rows.size();
        for (int i = 0; i < size; i++) {
            copy.rows.add(((FilterColumn) this.rows.get(i)).copy(copy));
        }
        int size1 = this.refs.size();
        for (int i = 0; i < size1; i++) {
            Ref f2 = (Ref) this.refs.get(i);
            copy.refs.add(f2.copyWith(copy.setType(f2.getLevel())));
        }
        int size2 = this.columnItems.size();
        for (int i = 0; i < size2; i++) {
            FilterColumn f3 = (FilterColumn) this.columnItems.get(i);
            int fi = f3.findIndex();
            if (fi == -2) {
                copy.columnItems.add(f3.copy(copy));
            } else {
                copy.columnItems.add(copy.setType(fi));
            }
        }
        int size3 = this.rowItems.size();
        for (int i = 0; i < size3; i++) {
            FilterColumn f3 = (FilterColumn) this.rowItems.get(i);
            int fi = f3.findIndex();
            if (fi == -2) {
                copy.rowItems.add(f3.copy(copy));
            } else {
                copy.rowItems.add(copy.setType(fi));
            }
        }
        int size4 = this.arrows.size();
        for (int i = 0; i < size4; i++) {
            Series f4 = (Series) this.arrows.get(i);
            // Arrows whose kind is -2 are left out of this copy. copyWithCache keeps every arrow.
            if (f4.refreshKind() != -2) {
                copy.arrows.add(f4.copyWith(copy.setType(f4.refreshKind())));
            }
        }
        if (this.heights != null) {
            int length = this.heights.length;
            copy.heights = new ItemFlags[length];
            for (int i = 0; i < length; i++) {
                // Each element is cloned, so every entry of heights must be non-null.
                copy.heights[i] = this.heights[i].clone();
            }
        }
        if (this.weights != null) {
            copy.weights = (double[]) this.weights.clone();
        }
        copy.changed2 = this.changed2;
        copy.hidden = this.hidden;
        copy.dirty10 = this.dirty10;
        copy.changed3 = this.changed3;
        copy.expanded = this.expanded;
        copy.dirty2 = this.dirty2;
        copy.filterMode = this.filterMode;
        copy.active = this.active;
        copy.checkable = this.checkable;
        copy.showHidden = this.showHidden;
        copy.columnLabel = this.columnLabel;
        copy.grouped2 = this.grouped2;
        copy.dirty3 = this.dirty3;
        copy.autoResize = this.autoResize;
        copy.label = this.label;
        copy.allowCycles = this.allowCycles;
        copy.anchorIndex = this.anchorIndex;
        copy.showGrid = this.showGrid;
        copy.value = this.value;
        copy.ascending = this.ascending;
        copy.active2 = this.active2;
        copy.caption = this.caption;
        copy.expanded2 = this.expanded2;
        copy.pendingRefresh = this.pendingRefresh;
        copy.count2 = this.count2;
        copy.autoSize = this.autoSize;
        copy.inverted2 = this.inverted2;
        copy.cellValue = this.cellValue;
        copy.autoFilter = this.autoFilter;
        copy.hint = this.hint;
        copy.done = this.done;
        copy.ended = this.ended;
        copy.collapsed = this.collapsed;
        copy.borderStyle = this.borderStyle;
        copy.cleared = this.cleared;
        copy.closed = this.closed;
        copy.description = this.description;
        copy.editable = this.editable;
        copy.dropped = this.dropped;
        copy.autoFit = this.autoFit;
        copy.enabled = this.enabled;
        copy.cache = this.cache;
        copy.dirtyFlag = this.dirtyFlag;
        copy.checked = this.checked;
        copy.autoExpand = this.autoExpand;
        copy.autoCollapse = this.autoCollapse;
        copy.ready3 = this.ready3;
        // Sort bindings are copied one by one and installed through setChildren. An empty list
        // leaves the copy's cacheVector unset.
        Vector newTypes = new Vector();
        if (this.cacheVector != null) {
            int size5 = this.cacheVector.size();
            for (int i = 0; i < size5; i++) {
                newTypes.add(((Binding) this.cacheVector.get(i)).copy());
            }
            if (!newTypes.isEmpty()) {
                copy.setChildren(newTypes, null);
            }
        }
        copy.autoRecalc = this.autoRecalc;
        copy.collapsed2 = this.collapsed2;
        if (this.cellGridLast != null) {
            int rows = this.cellGridLast.length;
            // Rows that are null or of length zero stay null in the new grid.
            FormulaToken[][] tmps = new FormulaToken[rows][];
            for (int i = 0; i < rows; i++) {
                int cols = this.cellGridLast[i] != null ? this.cellGridLast[i].length : 0;
                if (cols != 0) {
                    tmps[i] = new FormulaToken[cols];
                }
                for (int j = 0; j < cols; j++) {
                    tmps[i][j] = this.cellGridLast[i][j] != null ? this.cellGridLast[i][j].copy() : null;
                }
            }
            copy.cellGridLast = tmps;
        }
        if (this.cellGridCopy != null) {
            int rows = this.cellGridCopy.length;
            // The outer array is cloned first, so rows that are null or empty keep the original
            // row reference. Non-empty rows are replaced with fresh arrays of copied tokens.
            FormulaToken[][] tmps = (FormulaToken[][]) this.cellGridCopy.clone();
            for (int i = 0; i < rows; i++) {
                int cols = this.cellGridCopy[i] != null ? this.cellGridCopy[i].length : 0;
                if (cols != 0) {
                    tmps[i] = new FormulaToken[cols];
                }
                for (int j = 0; j < cols; j++) {
                    tmps[i][j] = this.cellGridCopy[i][j] != null ? this.cellGridCopy[i][j].copy() : null;
                }
            }
            copy.cellGridCopy = tmps;
        }
        copy.changed = this.changed;
        copy.extended = this.extended;
        // These vectors are shared with the source, not copied.
        copy.cache2 = this.cache2;
        copy.comments = this.comments;
        copy.cloneCache = this.cloneCache;
        copy.countPrimary = this.countPrimary;
        copy.countSecondary = this.countSecondary;
        copy.ordered = this.ordered;
        copy.dirtyCache = this.dirtyCache;
        copy.expanding = this.expanding;
        copy.compact = this.compact;
        // The style is shared with the source, so changes to it show in both layouts.
        copy.cache = cache;
        copy.filtered2 = this.filtered2;
        copy.levelLimit = this.levelLimit;
        return copy;
    }
    /**
     * Returns a copy for the table of the given anchor. When the target view differs
     * from the source view, the style is taken from or registered with the target view.
     */
    public CellRangeResolver copyWithCache(CellAnchor filter, SpreadsheetView from, SpreadsheetView to) {
        CellRangeResolver copy = new CellRangeResolver(this.context2);
        // The copy belongs to the anchor's table rather than this layout's owner. Its lists are
        // replaced with fresh vectors before they are filled.
        copy.owner3 = filter.getTable();
        copy.rows = new Vector();
        int size = this.rows.size();
        for (int i = 0; i < size; i++) {
            copy.rows.add(((FilterColumn) this.rows.get(i)).copy(copy));
        }
        int size1 = this.refs.size();
        copy.refs = new Vector();
        for (int i = 0; i < size1; i++) {
            Ref f2 = (Ref) this.refs.get(i);
            copy.refs.add(f2.copyWith(copy.setType(f2.getLevel())));
        }
        int size2 = this.columnItems.size();
        copy.columnItems = new Vector();
        for (int i = 0; i < size2; i++) {
            FilterColumn f3 = (FilterColumn) this.columnItems.get(i);
            int fi = f3.findIndex();
            if (fi == -2) {
                copy.columnItems.add(f3.copy(copy));
            } else {
                copy.columnItems.add(copy.setType(fi));
            }
        }
        int size3 = this.rowItems.size();
        copy.rowItems = new Vector();
        for (int i = 0; i < size3; i++) {
            FilterColumn f3 = (FilterColumn) this.rowItems.get(i);
            int fi = f3.findIndex();
            if (fi == -2) {
                copy.rowItems.add(f3.copy(copy));
            } else {
                copy.rowItems.add(copy.setType(fi));
            }
        }
        int size4 = this.arrows.size();
        for (int i = 0; i < size4; i++) {
            Series f4 = (Series) this.arrows.get(i);
            copy.arrows.add(f4.copyWith(copy.setType(f4.refreshKind())));
        }
        if (this.heights != null) {
            int length = this.heights.length;
            copy.heights = new ItemFlags[length];
            for (int i = 0; i < length; i++) {
                copy.heights[i] = this.heights[i].clone();
            }
        }
        if (this.weights != null) {
            copy.weights = (double[]) this.weights.clone();
        }
        copy.changed2 = this.changed2;
        copy.hidden = this.hidden;
        copy.dirty10 = this.dirty10;
        copy.changed3 = this.changed3;
        copy.expanded = this.expanded;
        copy.dirty2 = this.dirty2;
        copy.filterMode = this.filterMode;
        copy.active = this.active;
        copy.checkable = this.checkable;
        copy.showHidden = this.showHidden;
        copy.columnLabel = this.columnLabel;
        copy.grouped2 = this.grouped2;
        copy.dirty3 = this.dirty3;
        copy.autoResize = this.autoResize;
        copy.label = this.label;
        copy.allowCycles = this.allowCycles;
        copy.anchorIndex = this.anchorIndex;
        copy.showGrid = this.showGrid;
        copy.value = this.value;
        copy.ascending = this.ascending;
        copy.active2 = this.active2;
        copy.caption = this.caption;
        copy.expanded2 = this.expanded2;
        copy.pendingRefresh = this.pendingRefresh;
        copy.count2 = this.count2;
        copy.autoSize = this.autoSize;
        copy.inverted2 = this.inverted2;
        copy.cellValue = this.cellValue;
        copy.autoFilter = this.autoFilter;
        copy.hint = this.hint;
        copy.done = this.done;
        copy.ended = this.ended;
        copy.collapsed = this.collapsed;
        copy.borderStyle = this.borderStyle;
        copy.cleared = this.cleared;
        copy.closed = this.closed;
        copy.description = this.description;
        copy.editable = this.editable;
        copy.dropped = this.dropped;
        copy.autoFit = this.autoFit;
        copy.enabled = this.enabled;
        copy.cache = this.cache;
        copy.dirtyFlag = this.dirtyFlag;
        copy.checked = this.checked;
        copy.autoExpand = this.autoExpand;
        copy.autoCollapse = this.autoCollapse;
        copy.ready3 = this.ready3;
        Vector newTypes = new Vector();
        if (this.cacheVector != null) {
            int size5 = this.cacheVector.size();
            for (int i = 0; i < size5; i++) {
                newTypes.add(((Binding) this.cacheVector.get(i)).copy());
            }
            if (!newTypes.isEmpty()) {
                copy.setChildren(newTypes, null);
            }
        }
        copy.autoRecalc = this.autoRecalc;
        copy.collapsed2 = this.collapsed2;
        if (this.cellGridLast != null) {
            int rows = this.cellGridLast.length;
            FormulaToken[][] tmps = (FormulaToken[][]) this.cellGridLast.clone();
            for (int i = 0; i < rows; i++) {
                int cols = this.cellGridLast[i] != null ? this.cellGridLast[i].length : 0;
                if (cols != 0) {
                    tmps[i] = new FormulaToken[cols];
                }
                for (int j = 0; j < cols; j++) {
                    tmps[i][j] = this.cellGridLast[i][j] != null ? this.cellGridLast[i][j].copy() : null;
                }
            }
            copy.cellGridLast = tmps;
        }
        if (this.cellGridCopy != null) {
            int rows = this.cellGridCopy.length;
            FormulaToken[][] tmps = (FormulaToken[][]) this.cellGridCopy.clone();
            for (int i = 0; i < rows; i++) {
                int cols = this.cellGridCopy[i] != null ? this.cellGridCopy[i].length : 0;
                if (cols != 0) {
                    tmps[i] = new FormulaToken[cols];
                }
                for (int j = 0; j < cols; j++) {
                    tmps[i][j] = this.cellGridCopy[i][j] != null ? this.cellGridCopy[i][j].copy() : null;
                }
            }
            copy.cellGridCopy = tmps;
        }
        copy.changed = this.changed;
        copy.extended = this.extended;
        copy.cache2 = this.cache2;
        // Unlike copy, this keeps the copy's default cloneCache, countPrimary, countSecondary,
        // filtered2 and levelLimit. It also keeps autoFormat.
        copy.comments = this.comments;
        copy.ordered = this.ordered;
        copy.dirtyCache = this.dirtyCache;
        copy.expanding = this.expanding;
        copy.compact = this.compact;
        // Within the same view the style is copied. Across views, a style with state version 0 is
        // looked up by name in the target view's style manager. Any other style is cloned for the
        // target view and registered there.
        if (from == to) {
            copy.cache = this.cache.copy();
        } else {
            if (this.cache.getStateVersion() == 0) {
                copy.cache = ((PivotStyleManager) to.getService(14)).getStyle(this.cache.getName());
            } else {
                copy.cache = (PivotTableStyle) this.cache.cloneForSheet(from, to);
                ((PivotStyleManager) to.getService(14)).addStyle(copy.cache);
            }
        }
        return copy;
    }
    /**
     * Each boolean option is packed into its own bit, from 0 to 42. The order of the bits is a
     * format, so moving or inserting a bit changes the meaning of stored values. For example, only
     * changed2 and hidden being true gives 3.
     */
    public long packFlags() {
        long flg = 0L;
        flg = BitUtil.setLongBit(flg, 0, this.changed2);
        flg = BitUtil.setLongBit(flg, 1, this.hidden);
        flg = BitUtil.setLongBit(flg, 2, this.dirty10);
        flg = BitUtil.setLongBit(flg, 3, this.changed3);
        flg = BitUtil.setLongBit(flg, 4, this.expanded);
        flg = BitUtil.setLongBit(flg, 5, this.dirty2);
        flg = BitUtil.setLongBit(flg, 6, this.active);
        flg = BitUtil.setLongBit(flg, 7, this.checkable);
        flg = BitUtil.setLongBit(flg, 8, this.showHidden);
        flg = BitUtil.setLongBit(flg, 9, this.grouped2);
        flg = BitUtil.setLongBit(flg, 10, this.dirty3);
        flg = BitUtil.setLongBit(flg, 11, this.autoResize);
        flg = BitUtil.setLongBit(flg, 12, this.allowCycles);
        flg = BitUtil.setLongBit(flg, 13, this.showGrid);
        flg = BitUtil.setLongBit(flg, 14, this.ascending);
        flg = BitUtil.setLongBit(flg, 15, this.active2);
        flg = BitUtil.setLongBit(flg, 16, this.expanded2);
        flg = BitUtil.setLongBit(flg, 17, this.pendingRefresh);
        flg = BitUtil.setLongBit(flg, 18, this.autoSize);
        flg = BitUtil.setLongBit(flg, 19, this.inverted2);
        flg = BitUtil.setLongBit(flg, 20, this.autoFilter);
        flg = BitUtil.setLongBit(flg, 21, this.done);
        flg = BitUtil.setLongBit(flg, 22, this.ended);
        flg = BitUtil.setLongBit(flg, 23, this.collapsed);
        flg = BitUtil.setLongBit(flg, 24, this.cleared);
        flg = BitUtil.setLongBit(flg, 25, this.closed);
        flg = BitUtil.setLongBit(flg, 26, this.editable);
        flg = BitUtil.setLongBit(flg, 27, this.dropped);
        flg = BitUtil.setLongBit(flg, 28, this.autoFit);
        flg = BitUtil.setLongBit(flg, 29, this.enabled);
        flg = BitUtil.setLongBit(flg, 30, this.dirtyFlag);
        flg = BitUtil.setLongBit(flg, 31, this.checked);
        flg = BitUtil.setLongBit(flg, 32, this.autoExpand);
        flg = BitUtil.setLongBit(flg, 33, this.autoCollapse);
        flg = BitUtil.setLongBit(flg, 34, this.ready3);
        flg = BitUtil.setLongBit(flg, 35, this.autoRecalc);
        flg = BitUtil.setLongBit(flg, 36, this.collapsed2);
        flg = BitUtil.setLongBit(flg, 37, this.ordered);
        flg = BitUtil.setLongBit(flg, 38, this.dirtyCache);
        flg = BitUtil.setLongBit(flg, 39, this.expanding);
        flg = BitUtil.setLongBit(flg, 40, this.compact);
        flg = BitUtil.setLongBit(flg, 41, this.autoFormat);
        return BitUtil.setLongBit(flg, 42, this.filtered2);
    }
    public boolean isFiltered2() {
        return this.filtered2;
    }
    public Vector getSortItems() {
        return this.cacheVector;
    }
}
