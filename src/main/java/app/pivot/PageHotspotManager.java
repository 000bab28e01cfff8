/*
 * Builds and manages two sets of on-screen markers over a pivot region of a sheet view: CellFilter
 * buttons in hotspots for the field headers, and CellSelection markers in pageHotspots for item
 * cells. rebuild clears and recreates hotspots from the three item vectors of the definition and
 * the span array, then may call buildRowHotspots and buildHotspotArray. Painting, hit testing,
 * mouse handling, zoom and resize all loop over these arrays; paintHotspots rebuilds hotspots when
 * they are null, and getHitType builds pageHotspots when they are null. hotspotMap, lastObjects
 * and pendingCount record a placement that rebuild replays and that cleanup drops once the sheet's
 * filter items change and the pending count runs out. Most methods cast view to FormulaEvaluator,
 * so the host given to the constructor must be one or those calls throw ClassCastException.
 */
package app.pivot;

import app.format2.CellStyle2;
import app.sheet.edit.SheetUtil;
import app.sheet.filter.CellRangeResolver;
import app.sheet.filter2.FilterColumn;
import app.sheet.filter2.ItemFlags;
import app.sheet.filter2.Ref;
import app.filter.ui.FilterController;
import app.filter.ui.FilterPanel;
import app.filter.ui.FilterState;
import app.pivot.style2.CellSelection;
import app.sheet.view.SheetView;
import game.commonkit.SheetFormulaUtil;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetHost;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.MessageBox;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class PageHotspotManager {
    /**
     * Host region that the markers belong to; table origin, definition and sheet link are all read
     * from it.
     */
    private SheetHost view;
    /**
     * Last non-null view passed in; used for pane coordinate conversion and painting when a caller
     * passes null.
     */
    private SheetView page;
    /**
     * Sized in rebuild to the total item count, but fewer filters may be created, so trailing
     * slots can stay null and every loop checks for null.
     */
    private CellFilter[] hotspots;
    /**
     * Trimmed by buildHotspotArray to exactly the markers created, so a built array has no null
     * slots.
     */
    private CellSelection[] pageHotspots;
    /**
     * Integer keys to Integer values; set back to null once emptied, so a null map means nothing
     * is registered.
     */
    private Hashtable hotspotMap;
    /**
     * Set by registerCell, raised once per per-column button in buildRowHotspots, and lowered by
     * cleanup each time it sees changed filter items.
     */
    private int pendingCount;
    /**
     * Snapshot of the sheet's filter items taken in registerCell; cleanup compares the current
     * items against it.
     */
    private Vector lastObjects;

    public PageHotspotManager(SheetHost view) {
        this.view = view;
    }

    /**
     * A null page is ignored, so the previously stored page stays in use; the page is attached
     * through ActionTarget before it is stored.
     */
    public void setPage(SheetView page) {
        if (page != null) {
            ActionTarget.attachPage(page);
            this.page = page;
        }
    }

    /**
     * Discards both marker arrays and rebuilds hotspots; pageHotspots is rebuilt only when the
     * definition's clearSelection reports true, otherwise it stays null until getHitType builds
     * it.
     */
    public void rebuild(SheetView page) {
        SheetModel2 sheet = view.getSheetModel();
        setPage(page);
        if (hotspots != null) {
            int length = hotspots.length;
            for (int i = 0; i < length; i++) {
                hotspots[i] = null;
            }
            hotspots = null;
        }
        if (pageHotspots != null) {
            int length = pageHotspots.length;
            for (int i = 0; i < length; i++) {
                pageHotspots[i] = null;
            }
            pageHotspots = null;
        }
        // The three vectors feed one array: for example 2 row refs, 3 column items and 1 extra
        // item give 6 slots.
        Vector rowItems = ((FormulaEvaluator) view).getDefinition().getType();
        Vector colItems = ((FormulaEvaluator) view).getDefinition().isLoaded();
        Vector extraItems = ((FormulaEvaluator) view).getDefinition().getRightItems();
        int size = extraItems.size();
        int total = rowItems.size() + colItems.size() + size;
        hotspots = new CellFilter[total];
        int index = 0;
        int[][] spans = view.getSpanArray();
        CellRange range = view.getTableRange();
        // Buttons for the row refs are made only when a span array exists; each ref r uses
        // spans[r][1] as a row offset and spans[r][2] + 1 as a column offset from the table
        // origin.
        if (spans != null && total != 0) {
            int size1 = rowItems.size();
            for (int r = 0; r < size1; r++) {
                boolean hasMark = false;
                Ref ref = (Ref) rowItems.get(r);
                FilterColumn column = ref.getAttr();
                // The button is marked when the ref has an index other than -1 or its column
                // reports a match.
                if (ref.getIndex() != -1) {
                    hasMark = true;
                } else if (column.hasMatch()) {
                    hasMark = true;
                }
                // With the table at row 10, column 4 and spans[r] holding 2 and 3 at positions 1
                // and 2, the button lands at row 12, column 8.
                CellFilter filter = new CellFilter(page, spans[r][1] + range.getRow(), spans[r][2] + range.getColumn() + 1, hasMark);
                hotspots[index++] = filter;
                filter.setFilterPanel(new FilterController(page, view, (Ref) rowItems.get(r)));
            }
        }
        // Passes the column items and extra items as buildRowHotspots' two axes; index is passed
        // by value, so rebuild's own counter is not advanced by it.
        if (((FormulaEvaluator) view).getDefinition().isAutoFit()) {
            buildRowHotspots(colItems, extraItems, size, index);
        }
        if (((FormulaEvaluator) view).getDefinition().clearSelection()) {
            buildHotspotArray(view, page);
        }
        // Replays a registered placement only when the map exists, the sheet is the page's edit
        // target, and the region under the active cell is this host; the key is the page's active
        // sheet.
        if (hotspotMap != null && sheet == page.getEditTarget()
                && view == ((FormulaEvaluator) view).getSheetLink().findRegionAt(sheet, sheet.getActiveRow(), sheet.getActiveColumn())) {
            Integer integer = (Integer) hotspotMap.get(page.getActiveSheet());
            if (integer != null) {
                ((FormulaEvaluator) view).getSheetLink().placePivot(page, integer, view);
            }
        }
    }

    /**
     * Adds header buttons for two axes into hotspots starting at index; count is the number of
     * items in the second axis as passed from rebuild.
     */
    private void buildRowHotspots(Vector rowItems, Vector colItems, int count, int index) {
        CellRange rowRange = ActionTarget.getColumnRange(view);
        if (rowRange == null) {
            return;
        }
        int size = rowItems.size();
        CellRangeResolver resolver = view.getDefinition();
        int anyVisible = 0;
        Vector all = new Vector();
        all.addAll(rowItems);
        all.addAll(colItems);
        // anyVisible becomes 1 when any column of either axis is shown and its index is not -2; -2
        // marks a column that gets no button.
        for (FilterColumn column : (Vector<FilterColumn>) all) {
            if (column.isShown() && column.findIndex() != -2) {
                anyVisible = 1;
                break;
            }
        }
        scan:
        {
            if (anyVisible == 0 && resolver.getType().isEmpty()) {
                Iterator iterator = resolver.getType().iterator();
                Ref ref;
                do {
                    if (!iterator.hasNext()) {
                        break scan;
                    }
                    ref = (Ref) iterator.next();
                }
                while (!ref.getAttr().isShown() || ref.getLevel() == -2);
                anyVisible = 1;
            }
        }
        // First axis: one button per column when the listed conditions hold, nothing when the axis
        // is a single -2 column, otherwise one combined button at the range origin.
        if (!allVisible(rowItems) && (anyVisible == 0 || rowItems.size() <= 0)
                && (!view.getDefinition().allCellsFree(true) || resolver.getSourceId())) {
            for (int i = 0; i < size; i++) {
                FilterColumn column = (FilterColumn) rowItems.get(i);
                // Per-column buttons sit in consecutive columns from the range origin and are made
                // only for cells the sheet link reports inside this region.
                if (column.findIndex() != -2 && ((FormulaEvaluator) view).getSheetLink().cellInRegion(view, rowRange.getRow(), rowRange.getColumn() + i)) {
                    CellFilter filter = new CellFilter(page, rowRange.getRow(), rowRange.getColumn() + i, column.hasActiveCriteria(), column.getRowHeight());
                    hotspots[index++] = filter;
                    filter.setFilterPanel(new FilterController(page, view, (FilterColumn) rowItems.get(i)));
                    // Each per-column button here raises pendingCount, which delays removal in
                    // cleanup.
                    pendingCount++;
                }
            }
        } else if (rowItems.size() == 1 && ((FilterColumn) rowItems.get(0)).findIndex() == -2) {
            // A lone -2 column gets no button; the method stops only if the second axis is empty
            // too, otherwise it goes on to that axis.
            if (colItems.size() == 0) {
                return;
            }
        } else {
            // The combined button is marked if any column is flagged and takes the first nonzero
            // row height among columns with a real index.
            CellFilter filter = new CellFilter(page, rowRange.getRow(), rowRange.getColumn(), anyFlagged(rowItems), getFirstRowIndex(rowItems));
            hotspots[index++] = filter;
            filter.setFilterPanel(new FilterController(page, (FormulaEvaluator) view, rowItems));
        }
        CellRange colRange = ActionTarget.getRowRange(view);
        // Same choice for the second axis, except a lone -2 column also leads to the per-column
        // path, where that column itself is skipped.
        if (!allVisible(colItems) && (anyVisible == 0 || colItems.size() <= 0
                || colItems.size() == 1 && ((FilterColumn) colItems.get(0)).findIndex() == -2)) {
            for (int i = 0; i < count; i++) {
                FilterColumn column = (FilterColumn) colItems.get(i);
                if (column.findIndex() != -2) {
                    CellFilter filter = new CellFilter(page, colRange.getRow(), i + colRange.getColumn(), column.hasActiveCriteria(), column.getRowHeight());
                    hotspots[index++] = filter;
                    filter.setFilterPanel(new FilterController(page, view, (FilterColumn) colItems.get(i)));
                }
            }
            // Returning here keeps the combined button below from also being added.
            return;
        }
        CellFilter filter = new CellFilter(page, colRange.getRow(), colRange.getColumn(), anyFlagged(colItems), getFirstRowIndex(colItems));
        hotspots[index++] = filter;
        filter.setFilterPanel(new FilterController(page, (FormulaEvaluator) view, colItems));
    }

    /**
     * Returns the first nonzero row height among columns whose index is not -2, or 0 when there is
     * none; heights 0, 5, 7 give 5.
     */
    private int getFirstRowIndex(Vector items) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            FilterColumn column = (FilterColumn) items.elementAt(i);
            if (column.findIndex() != -2) {
                int height = column.getRowHeight();
                if (height != 0) {
                    return height;
                }
            }
        }
        return 0;
    }

    /**
     * True as soon as one column has active criteria or a match; an empty vector gives false.
     */
    private boolean anyFlagged(Vector items) {
        Iterator iterator = items.iterator();
        FilterColumn column;
        do {
            if (!iterator.hasNext()) {
                return false;
            }
            column = (FilterColumn) iterator.next();
        }
        while (!column.hasActiveCriteria() && !column.hasMatch());
        return true;
    }

    /**
     * True when at least one column is shown with an index other than -2; an empty vector or no
     * such column gives false.
     */
    private boolean allVisible(Vector items) {
        if (items.size() < 1) {
            return false;
        }
        Iterator iterator = items.iterator();
        FilterColumn column;
        do {
            if (!iterator.hasNext()) {
                return false;
            }
            column = (FilterColumn) iterator.next();
        }
        while (!column.isShown() || column.findIndex() == -2);
        return true;
    }


    /**
     * Leaves pageHotspots unchanged when clearSelection is false or either range is null, which is
     * how getHitType can still find it null afterwards.
     */
    public void buildHotspotArray(SheetHost host, SheetView page) {
        if (!((FormulaEvaluator) host).getDefinition().clearSelection()) {
            return;
        }
        CellRange rowRange = ActionTarget.getColumnRange(host);
        CellRange colRange = ActionTarget.getRowRange(host);
        if (rowRange == null || colRange == null) {
            return;
        }
        // Allocated for the worst case of every cell in both ranges, for example 2x3 plus 4x1
        // gives 10, then trimmed at the end.
        pageHotspots = new CellSelection[rowRange.getRowCount() * rowRange.getColumnCount() + colRange.getRowCount() * colRange.getColumnCount()];
        int index = 0;
        // Range bounds are inclusive, hence the + 1 on each end.
        for (int row = rowRange.getStartRow(); row < rowRange.getEndRow() + 1; row++) {
            for (int col = rowRange.getStartColumn(); col < rowRange.getEndColumn() + 1; col++) {
                Object flags = getCellFlags((FormulaEvaluator) host, row, col);
                if (flags != null && flags instanceof boolean[]) {
                    boolean[] zs = (boolean[]) flags;
                    pageHotspots[index++] = new CellSelection(page, row, col, zs[0], zs[1]);
                }
            }
        }
        for (int row = colRange.getStartRow(); row < colRange.getEndRow() + 1; row++) {
            for (int col = colRange.getStartColumn(); col < colRange.getEndColumn() + 1; col++) {
                // In the second range a merged cell takes its flags from the merge origin, while
                // the marker is still placed on the cell itself.
                CellRange merged = host.getSheetModel().getCellRange(row, col);
                Object o;
                if (merged != null) {
                    o = getCellFlags((FormulaEvaluator) host, merged.getRow(), merged.getColumn());
                } else {
                    o = getCellFlags((FormulaEvaluator) host, row, col);
                }
                if (o != null && o instanceof boolean[]) {
                    boolean[] zs = (boolean[]) o;
                    pageHotspots[index++] = new CellSelection(page, row, col, zs[0], zs[1]);
                }
            }
        }
        // Copying into an array of exactly index entries drops the unused tail, so later scans see
        // no null slots.
        CellSelection[] trimmed = new CellSelection[index];
        System.arraycopy(pageHotspots, 0, trimmed, 0, index);
        pageHotspots = trimmed;
    }

    /**
     * Returns a two-element boolean array of (item disabled, kind is 18) for cells that get a
     * marker, or null otherwise.
     */
    private Object getCellFlags(FormulaEvaluator host, int row, int col) {
        PivotStyleManager manager = host.getSheetLink();
        CellRange range = host.getTableRange();
        // Sheet coordinates become table-local by subtracting the table origin: row 15 in a table
        // starting at row 10 is local row 5.
        int localRow = row - range.getRow();
        int localCol = col - range.getColumn();
        long info = manager.getHitInfo(host, localRow, localCol);
        int kind = manager.getRefKind(info);
        int flags = manager.getRefFlags(info);
        int packed = manager.getPackedIndexA(info);
        CellRangeResolver resolver = host.getDefinition();
        Vector items = resolver.isLoaded();
        int size = items.size();
        // When the definition is pending, the last column is loaded, and the hit index equals that
        // of the second-to-last column, no marker is made.
        if (resolver.isPending2() && size > 1 && ((FilterColumn) items.lastElement()).isLoaded()
                && ((FilterColumn) items.get(size - 2)).findIndex() == packed) {
            return null;
        }
        if (kind == 3 || kind == 18 || kind == 13) {
            // Only kinds 3, 18 and 13 qualify; flag value 2 reads the cell object and rejects the
            // last column's index, flag value 3 reads the object at the cell.
            if (flags == 2) {
                Object o = host.getCellObject(localRow, localCol, false, true);
                if (o instanceof ItemFlags && packed != ((FilterColumn) items.lastElement()).findIndex()) {
                    ItemFlags itemFlags = (ItemFlags) o;
                    return new boolean[]{!itemFlags.isEnabled(), kind == 18};
                }
            } else if (flags == 3) {
                Object o = host.getObjectAt(localRow, localCol, false);
                if (o instanceof ItemFlags) {
                    ItemFlags itemFlags = (ItemFlags) o;
                    return new boolean[]{!itemFlags.isEnabled(), kind == 18};
                }
            }
        }
        return null;
    }

    /**
     * hotspots must already be built; a null array here throws NullPointerException.
     */
    public void applyZoom(int zoom) {
        int length = hotspots.length;
        for (int i = 0; i < length; i++) {
            if (hotspots[i] != null) {
                hotspots[i].attach(page, zoom);
            }
        }
    }

    /**
     * Rebuilds lazily when no hotspots exist, and checks again because rebuild can still leave
     * them null if the definition throws or is empty of spans.
     */
    public void paintHotspots(Graphics graphics, SheetView page, int zoom) {
        setPage(page);
        if (hotspots == null) {
            rebuild(page);
        }
        if (hotspots == null) {
            return;
        }
        int length = hotspots.length;
        for (int i = 0; i < length; i++) {
            if (hotspots[i] != null) {
                hotspots[i].paint(graphics, this.page, zoom);
            }
        }
    }

    /**
     * Returns 12 when the cell has a marker, which is painted first, -12 for an unflagged cell
     * carrying style markers while no markers exist, and 0 otherwise.
     */
    public int getHitType(Graphics2D g2, SheetView page, SheetModel2 sheet,
                          int row, int col, int x, int y, float scale) {
        if (pageHotspots == null) {
            buildHotspotArray(view, page);
        }
        if (page != null) {
            this.page = page;
        }
        boolean fullMode = true;
        // Markers are painted in reduced mode while formulas are busy, unless the renderer has
        // pivot rendering enabled.
        if (SheetFormulaUtil.isBusy() && !((FormulaEvaluator) view).getRenderer().isPivotEnabled()) {
            fullMode = false;
        }
        int localRow = row - view.getTableRange().getRow();
        int localCol = col - view.getTableRange().getColumn();
        long packed = ActionTarget.packCell(view, localRow, localCol);
        int kind = ActionTarget.unpackKind(packed);
        int type = ActionTarget.unpackType(packed);
        // Still null after the build attempt means buildHotspotArray returned early; only the
        // style-marker check applies then.
        if (pageHotspots == null) {
            Object o = getCellFlags((FormulaEvaluator) view, row, col);
            CellStyle2 style = sheet.getCellStyle(row, col);
            if (!((FormulaEvaluator) view).getRenderer().isCompactMode() && type == 2 && (kind == 3 || kind == 4)
                    && o == null && style != null && style.markerCount > 0) {
                return -12;
            }
            return 0;
        }
        int length = pageHotspots.length;
        for (int i = 0; i < length; i++) {
            if (pageHotspots[i] == null) {
                return 0;
            }
            // This test is repeated every iteration and rejects a kind 18 cell whose right
            // neighbour is kind 7 before any marker is matched.
            if (type == 2 && kind == 18 && ActionTarget.unpackKind(ActionTarget.packCell(view, localRow, localCol + 1)) == 7) {
                return 0;
            }
            if (pageHotspots[i].matches(row, col)) {
                pageHotspots[i].paint(g2, page, sheet, x, y, scale, fullMode);
                return 12;
            }
        }
        // Fallback for cells without a marker: the second-to-last loaded column can still yield 12
        // for kinds 3 or 18 under the conditions below.
        int index = ActionTarget.unpackIndex(packed);
        CellRangeResolver resolver = view.getDefinition();
        Vector items = resolver.isLoaded();
        int size = items.size();
        if (type == 2 && size >= 2 && ((FilterColumn) items.lastElement()).isLoaded()) {
            if (kind == 3 && ((FilterColumn) items.get(size - 2)).isShown()
                    && index == ((FilterColumn) items.get(size - 2)).findIndex()
                    && (size <= 2 || !((FilterColumn) items.get(size - 3)).isShown())) {
                return 12;
            }
            if (kind == 18 && resolver.isStable() && !((FilterColumn) items.get(size - 2)).isShown()
                    && index == ((FilterColumn) items.get(size - 2)).findIndex()) {
                return 12;
            }
        }
        return 0;
    }

    /**
     * Converts the point to pane coordinates once and reports true at the first button that
     * contains it.
     */
    public boolean hitTest(SheetView page, int x, int y) {
        setPage(page);
        if (hotspots == null || hotspots.length == 0) {
            return false;
        }
        Point point = SheetUtil.toPanePoint(this.page, x, y);
        int length = hotspots.length;
        for (int i = 0; i < length; i++) {
            if (hotspots[i] != null && hotspots[i].hitTest(point.x, point.y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as hitTest but over pageHotspots, testing only each marker's handle area.
     */
    public boolean hitTestSecondary(SheetView page, int x, int y) {
        setPage(page);
        if (pageHotspots == null || pageHotspots.length == 0) {
            return false;
        }
        Point point = SheetUtil.toPanePoint(this.page, x, y);
        int length = pageHotspots.length;
        for (int i = 0; i < length; i++) {
            if (pageHotspots[i] != null && pageHotspots[i].containsHandle(point.x, point.y)) {
                return true;
            }
        }
        return false;
    }

    public boolean onMouseClick(SheetView page, MouseEvent event, int x, int y) {
        setPage(page);
        if (hotspots == null || hotspots.length == 0) {
            return false;
        }
        Point point = SheetUtil.toPanePoint(this.page, x, y);
        int length = hotspots.length;
        // The hit result carries the row in its upper 32 bits and the column in its low 16 bits,
        // which are split out for resolveRefAt.
        long pos = SheetUtil.hitTest(this.page, x, y, 0);
        int bP = PivotStyleManager.resolveRefAt(view, (int) (pos >> 32), (short) (int) pos, 22);
        // Click counts 2, 5, 8 and so on satisfy the modulo test; with low nibble 1 the first
        // button handles the event wherever it landed.
        if ((event.getClickCount() + 1) % 3 == 0 && (bP & 0xf) == 1) {
            // An active owner blocks the action with a message box and returns false without
            // passing the event on.
            if (view != null && view.getDefinition().getOwner2().isOwnerActive()) {
                MessageBox.show("w12021");
                return false;
            }
            return hotspots[0].handleMouse(event, x, y);
        }
        for (int i = 0; i < length; i++) {
            if (hotspots[i] != null && hotspots[i].hitTest(point.x, point.y)) {
                if (view != null && view.getDefinition().getOwner2().isOwnerActive()) {
                    MessageBox.show("w12021");
                    return false;
                }
                return hotspots[i].handleMouse(event, x, y);
            }
        }
        return false;
    }

    /**
     * Finds the first marker whose handle contains the zoom-adjusted point and lets it process the
     * event.
     */
    public boolean onMouseHover(SheetView page, MouseEvent event, int x, int y) {
        setPage(page);
        if (pageHotspots == null || pageHotspots.length == 0) {
            return false;
        }
        Point point = SheetUtil.toPanePoint(this.page, x, y);
        int length = pageHotspots.length;
        for (int i = 0; i < length; i++) {
            if (pageHotspots[i] != null) {
                // When zoomed in, the hit point is shifted left by a zoom-dependent offset.
                float offset = this.page.getZoom() >= 2.95 ? 6.1F
                        : this.page.getZoom() > 2.0F ? 4.4F
                        : this.page.getZoom() > 1.15 ? 2.5F
                        : 1.0F;
                int px = point.x;
                // At zoom 2.0 the offset is 2.5, so x 100 is tested as 95; at zoom 1.0 or below x
                // is used unchanged.
                if (pageHotspots[i].containsHandle(this.page.getZoom() > 1.0F ? (int) (px - this.page.getZoom() * offset) : px, point.y)) {
                    return pageHotspots[i].processMouse(event, x, y);
                }
            }
        }
        return false;
    }

    /**
     * Moves only the header buttons; pageHotspots keep their positions.
     */
    public void resize(int dx, int dy) {
        if (hotspots == null || hotspots.length == 0) {
            return;
        }
        int length = hotspots.length;
        for (int i = 0; i < length; i++) {
            if (hotspots[i] != null) {
                hotspots[i].shift(dx, dy);
            }
        }
    }


    /**
     * Removes the entry for key once the sheet's filter items differ from the snapshot and
     * pendingCount is used up.
     */
    public void cleanup(int key) {
        SheetModel2 sheet = view.getSheetModel();
        Vector vector = new Vector();
        if (sheet != null) {
            vector = sheet.getFilterItems();
        }
        if (hotspotMap != null) {
            boolean allSame = true;
            if (lastObjects != null && vector != null && lastObjects.size() == vector.size()) {
                for (int j = 0; j < lastObjects.size(); j++) {
                    if (!lastObjects.contains(vector.get(j))) {
                        allSame = false;
                    }
                }
            }
            // The decrement happens only when items differ, and compares the old value: registered
            // with count 1, the first change lowers it to 0 and keeps the entry, the second
            // removes it.
            if ((!allSame || lastObjects.size() != vector.size()) && pendingCount-- <= 0) {
                hotspotMap.remove(key);
                // Dropping the empty map lets rebuild and getCellValue treat the state as
                // unregistered.
                if (hotspotMap.isEmpty()) {
                    hotspotMap = null;
                }
            }
        }
    }

    /**
     * Snapshots the current filter items, stores the pair and resets pendingCount, so each new
     * registration restarts the countdown.
     */
    public void registerCell(int key, int value, int count) {
        if (hotspotMap == null) {
            hotspotMap = new Hashtable();
        }
        lastObjects = view.getSheetModel().getFilterItems();
        hotspotMap.put(key, value);
        pendingCount = count;
    }

    /**
     * -1 means no entry, so a stored value of -1 reads the same as a missing key.
     */
    public int getCellValue(int key) {
        if (hotspotMap == null) {
            return -1;
        }
        return hotspotMap.get(key) == null ? -1 : (int) hotspotMap.get(key);
    }

    public boolean containsCell(int key) {
        if (hotspotMap == null || hotspotMap.get(key) == null) {
            return false;
        }
        return true;
    }

    public Hashtable getHotspotMap() {
        return hotspotMap;
    }

    public CellFilter[] getHotspots() {
        return hotspots;
    }

    public void setHotspots(CellFilter[] hotspots) {
        this.hotspots = hotspots;
    }

    /**
     * Picks the button at the given column and row; if several match, the last one wins because
     * the loop does not stop early. hotspots must not be null.
     */
    public boolean handleClick(SheetModel2 sheet, int column, int row) {
        CellFilter found = null;
        for (int i = 0; i < hotspots.length; i++) {
            if (hotspots[i] != null && hotspots[i].column == column && hotspots[i].row == row) {
                found = hotspots[i];
            }
        }
        if (found == null) {
            return false;
        }
        FilterPanel panel = found.getRenderer();
        boolean protectedSheet = sheet.isShapeSelected();
        int flags = sheet.getFlags();
        // A protected sheet only allows this when flag 0x800 is set.
        if (protectedSheet && (flags & 0x800) == 0) {
            return false;
        }
        // A fresh state is set on the button before the panel fills it for this cell, and the
        // button is then shown as selected.
        FilterState state = new FilterState();
        found.setModel(state);
        panel.applyState(state, column, row);
        found.setSelectionState(true, true);
        return true;
    }
}
