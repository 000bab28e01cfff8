/*
 * Keeps a sheet's cells in ChunkedBitSet's sparse two-dimensional storage, offset by one, so
 * storage row 0 holds column headers and storage column 0 holds row headers. Headers are
 * SheetNumber values carrying size, color and bits read as hidden (bold) and auto-fit (italic).
 * Writes go through setCell, which checks bounds, keeps formula values bound and may trigger
 * recalculation, or through setCellRaw, which only stores. Either can set dirty8, so getUsedRows
 * and getUsedColumns rebuild the used extent lazily. Structural edits move cells, then re-derive
 * style indices in the touched area by merging neighbour styles with mergeCharStyle. A nearest-key
 * cache resets when takeFirst reports a change.
 */
package emo.spreadsheet;

import doc.edit.EditController;
import app.format2.CellStyle2;
import app.bitset.ChunkedBitSet;
import app.bitset.RangeIterator;
import app.layout.BorderMatcher;
import app.value.CellValue;
import app.sheet.calc.FormulaRecalc;
import app.sheet.calc.RecalcController;
import app.attrs.RowSpanElement;
import game.commonkit.CellPool;
import game.commonkit.ColorUtil;
import game.commonkit.SheetUtils;
import emo.doors.Disposable;
import emo.doors.DoorsObject;
import emo.doors.ProxyNode;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetNumber;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.awt.Color;

/**
 * The first storage coordinate x is the sheet row plus one and the second, y, is the sheet column
 * plus one, which is why sheet-facing methods add or subtract one before touching storage.
 */
public class CellGrid extends ChunkedBitSet implements Cloneable, Disposable {

    /**
     * While true, usedRows and usedColumns may be stale. getUsedRows and getUsedColumns then
     * rebuild them through recalcContentBounds, which clears the flag. It starts true so the first
     * query scans.
     */
    boolean dirty8 = true;
    /**
     * Storage index of the rightmost column holding content or visible formatting, 0 when there is
     * none; only meaningful while dirty8 is false.
     */
    private int usedColumns;
    /**
     * Storage index of the lowest such row, found by recalcContentBounds. Line insert and delete
     * methods shift it by count in place when the edit lies wholly before it, avoiding a rescan.
     */
    private int usedRows;
    /**
     * Cached lastXAtY(0), the extent of the header line. It is refreshed only when takeFirst()
     * reports a change.
     */
    private int cachedRowSpan = -1;
    /**
     * Upper bounds that setCell checks against storage coordinates, so storage row 1048576 is
     * sheet row 1048575 and index 0 stays free for headers; writes beyond them are dropped without
     * effect.
     */
    private int maxRows = 1048576;
    private int maxColumns = 16384;
    SheetContent sheet;
    /**
     * View of the owning sheet, used to mark the document modified, read style flags and request
     * recalculation.
     */
    private SpreadsheetView dataModel;
    /**
     * Capacity of the nearest-key cache. cacheKeys, cacheValues and cacheHits are parallel arrays
     * of this length, and cacheCount tells how many leading slots are filled.
     */
    private static final int CACHE_SIZE = 50;
    /**
     * Scale the cached values belong to; a lookup with another scale empties the cache.
     */
    private float cacheScale;
    /**
     * Allocated lazily by the first lookupCache or storeCache call.
     */
    private int[] cacheValues;
    private int[] cacheKeys = new int[CACHE_SIZE];
    private long[] cacheHits = new long[CACHE_SIZE];
    private int cacheCount;

    public CellGrid(SheetModel2 sheetModel, int rows, int columns) {
        this(sheetModel);
    }

    /**
     * Takes the model as a SheetContent and its view from that content; any other SheetModel2 type
     * throws ClassCastException here.
     */
    public CellGrid(SheetModel2 sheetModel) {
        this.sheet = (SheetContent) sheetModel;
        this.dataModel = ((SheetContent) sheetModel).sheet;
    }

    /**
     * Walks every stored cell once. RowSpanElement contents are replaced by the object
     * container.lookup returns for their link reference, and each SheetStorage value is told
     * through setCompressed whether the sheet's flag1 is set.
     */
    void refreshFormulas() {
        boolean isLink = this.sheet.isFlag1();
        ProxyNode container = (ProxyNode) this.sheet.getContainer();
        RangeIterator it = this.iterator();
        while (it.hasNext()) {
            CellData currentNode = (CellData) it.next();
            Object value = currentNode.getContent();
            if (value instanceof RowSpanElement) {
                Object linked = container.lookup(23, ((RowSpanElement) value).getLinkRef());
                // The iterator reports positions one below storage coordinates, hence the +1.
                // setCellRaw stores the resolved cell without recalculation or marking the
                // document modified.
                this.setCellRaw(it.startIndex() + 1, it.endIndex() + 1, currentNode.withContent(linked));
            } else if (value instanceof SheetStorage) {
                ((SheetStorage) value).setCompressed(isLink);
            }
        }
    }

    /**
     * Sheet coordinates: (0, 0) reads storage (1, 1). Returns null both for a missing cell and for
     * a cell whose content is null.
     */
    public Object getValue(int row, int col) {
        CellData value = (CellData) super.get(row + 1, col + 1);
        return value != null ? value.getContent() : null;
    }

    @Override
    public Object clone() {
        return super.clone();
    }

    public CellGrid copy() {
        return (CellGrid) clone();
    }

    /**
     * Builds a new grid for targetSheet holding a clone of each cell at the same position. Cells
     * go in through setCellRaw, so no formula recalculation happens. Any exception while cloning
     * makes the whole result null rather than a partial grid.
     */
    Object duplicate(SheetModel2 targetSheet) {
        try {
            CellGrid newGrid = new CellGrid(targetSheet);
            RangeIterator it = this.iterator();

            while (it.hasNext()) {
                CellData cell = (CellData) ((DoorsObject) it.next()).clone(this.sheet, -1, targetSheet, -1, 0x30000000);
                newGrid.setCellRaw(it.startIndex() + 1, it.endIndex() + 1, cell);
            }
            return newGrid;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Like duplicate, but AttributeCell cells are rebuilt with adjustWithStyles, given the paste
     * start and end views, so their styles can be remapped for the target; other cells are plain
     * clones. Any exception yields null.
     */
    Object copyWithStyle(SpreadsheetView pasteStart, SpreadsheetView pasteEnd, SheetModel2 targetSheet) {
        try {
            CellGrid newDataModel = new CellGrid(targetSheet);
            RangeIterator it = iterator();
            while (it.hasNext()) {
                CellData cell = (CellData) it.next();
                CellData newCell;
                if (cell instanceof AttributeCell) {
                    newCell = (CellData) ((AttributeCell) cell).adjustWithStyles(this.sheet, -1, targetSheet, -1, 0x30000000, false, pasteStart, pasteEnd);
                } else {
                    newCell = (CellData) ((DoorsObject) cell).clone(this.sheet, -1, targetSheet, -1, 0x30000000);
                }
                newDataModel.setCellRaw(it.startIndex() + 1, it.endIndex() + 1, newCell);
            }
            return newDataModel;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sheet coordinates. An existing cell keeps its other attributes and only swaps content; a
     * missing cell comes from CellPool. Going through setCell means the write is bounds-checked,
     * can start recalculation and marks the document changed. A row or column of -1 addresses the
     * header line at storage index 0.
     */
    public void setValue(int row, int col, Object value) {
        CellData existing = (CellData) super.get(row + 1, col + 1);
        CellData newCell = existing == null ? CellPool.getCell(value) : existing.withContent(value);
        setCell(row + 1, col + 1, newCell);
    }

    /**
     * Storage coordinates, with no bounds check and no recalculation. Null or empty cells are
     * rejected and null is returned; otherwise the previous cell at that spot comes back from
     * super.set. EditController content switches the sheet's fixedFlag on, and nothing here
     * switches it off.
     */
    public CellData insertCell(int row, int col, CellData cell) {
        if (cell != null && !cell.isEmpty()) {
            if (!this.sheet.fixedFlag && cell.getContent() instanceof EditController) {
                this.sheet.fixedFlag = true;
            }
            this.dirty8 = true;
            return (CellData) super.set(row, col, cell);
        } else {
            return null;
        }
    }

    public void setCellRaw(int row, int col, CellData cell) {
        // An empty cell is stored as null so the storage drops the slot instead of keeping an
        // empty object. The extent is always marked stale, since any raw write may grow or shrink
        // it.
        if (cell != null && cell.isEmpty()) {
            cell = null;
        }
        this.dirty8 = true;
        super.replace(row, col, cell);
    }

    /**
     * Storage coordinates. The steps run in order: replace the cell, keep formula values in step,
     * mark the document modified, then decide whether the cached extent is stale. Positions
     * outside 0..maxRows and 0..maxColumns are ignored.
     */
    public void setCell(int row, int col, CellData cell) {
        if (row >= 0 && col >= 0 && row <= this.maxRows && col <= this.maxColumns) {
            if (cell != null && cell.isEmpty()) {
                cell = null;
            }
            CellData oldCell = (CellData) super.replace(row, col, cell);
            // Formula bookkeeping runs only while the sheet tracks formulas or has a recalculation
            // pending; otherwise cells are stored with no binding step.
            if (this.sheet.isTrackingFormulas() || this.sheet.isRecalcPending()) {
                boolean sameOldValue = false;
                Object newValue = cell == null ? null : cell.getContent();
                Object oldValue = oldCell == null ? null : oldCell.getContent();
                // Identity comparison: writing the same content object again, as a style-only
                // change does, counts as unchanged and skips handling of the old value.
                if (newValue == oldValue) {
                    sameOldValue = true;
                } else if (oldValue instanceof SheetStorage) {
                    CellValue cellValue = (CellValue) oldValue;
                    if (cellValue.sheet == this.sheet && cellValue.row == row - 1 && cellValue.column == col - 1) {
                        FormulaRecalc.recalcSingleCell(this.sheet, row - 1, col - 1, cellValue);
                    }
                }
                // For a new formula value, state 0 asks FormulaRecalc to evaluate it at this
                // position. Any other state only binds the value to the sheet and position; for a
                // changed value, the view's whole calc scope is then recalculated.
                if (newValue instanceof SheetStorage) {
                    CellValue cellValue = (CellValue) newValue;
                    int state = cellValue.getState();
                    // An unchanged value is handled only when the cell is a StyledCell, and then
                    // without the sheet-wide recalculation.
                    if (sameOldValue) {
                        if (cell instanceof StyledCell) {
                            if (state == 0) {
                                FormulaRecalc.recalcAt(this.sheet, row - 1, col - 1, cellValue, true);
                            } else {
                                cellValue.sheet = this.sheet;
                                cellValue.row = (short) (row - 1);
                                cellValue.column = (byte) (col - 1);
                            }
                        }
                    } else if (state == 0) {
                        FormulaRecalc.recalcAt(this.sheet, row - 1, col - 1, cellValue, true);
                    } else {
                        cellValue.sheet = this.sheet;
                        cellValue.row = (short) (row - 1);
                        cellValue.column = (byte) (col - 1);
                        RecalcController.recalcSheet(this.dataModel, this.dataModel.getCalcScope());
                    }
                } else if (!this.sheet.fixedFlag && newValue instanceof EditController) {
                    this.sheet.fixedFlag = true;
                }
            }

            // The document is flagged once; writes made while the sheet is in silent update leave
            // the flag alone.
            if (!this.dataModel.getDocument().isChanged() && !this.sheet.isSilentUpdate()) {
                this.dataModel.getDocument().markModified();
            }

            // A write at or past the cached extent may grow it, so the extent is marked stale.
            // Example: with usedRows 10 and usedColumns 5, a write at (12, 2) sets dirty8, while a
            // write at (4, 3) leaves it unchanged.
            if (row >= this.usedRows || col >= this.usedColumns) {
                this.dirty8 = true;
            } else if (cell == null || cell.getContent() == null) {
                if (row == this.usedRows || col == this.usedColumns) {
                    this.dirty8 = true;
                }
            }

        }
    }

    @Override
    public void onChange(int index) {
        // Storage reports its changes through this hook, and each one marks the cached extent
        // stale after the base handling.
        super.onChange(index);
        this.dirty8 = true;
    }

    /**
     * Storage coordinates, inclusive. Rows run from endX, clamped to the last stored row, back to
     * startX, and each row from min(its last column, endY) back to startY, so only stored cells
     * are visited. Cells with content, or of type StyledCell, lose content and the attributes
     * selected by 32715. This goes through setCell, so formula bookkeeping applies. If startX lies
     * past the last row, nothing happens.
     */
    void clearValues(int startX, int startY, int endX, int endY) {
        endX = Math.min(this.getEndX(), endX);
        if (startX > endX) {
            return;
        } else {
            for (int i = endX; i >= startX; i--) {
                for (int j = Math.min(this.lastYInColumn(i), endY); j >= startY; j--) {
                    CellData cell = (CellData) super.get(i, j);
                    if (cell != null && (cell.getContent() != null || cell instanceof StyledCell)) {
                        this.setCell(i, j, cell.clearAttributes(32715).withContent(null));
                    }
                }
            }
        }
    }

    /**
     * Storage coordinates, inclusive. SheetUtils.getFillFlag classifies the range from its sheet
     * coordinates and picks one of four rewrites, each walking rows and columns from high to low.
     * The content-free cell with style -2 is one pooled instance shared by many slots.
     */
    void fillRange(int startX, int startY, int endX, int endY) {
        int fillFlag = SheetUtils.getFillFlag(startX - 1, startY - 1, endX - 1, endY - 1);
        switch (fillFlag) {
            // Flag 1 first rewrites the column headers in row 0 for startY..endY, then each stored
            // row up to endX. Headers get style -2 when the sheet's activeId is 1 or more and -1
            // otherwise. Missing headers are created only in the first case.
            case 1: {
                int maxX = this.getEndX();
                // With no active sheet style and a range ending at storage row 0, it returns
                // without changes.
                if (this.sheet.activeId < 1 && endX == 0) {
                    return;
                }

                CellData styled = CellPool.findOrCreateCell(null, -2);
                for (int y = endY; y >= startY; --y) {
                    CellData header = (CellData) super.get(0, y);
                    if (header == null) {
                        if (this.sheet.activeId >= 1) {
                            this.setCell(0, y, styled);
                        }
                    } else {
                        this.setCell(0, y, header.withStyleIndex(this.sheet.activeId >= 1 ? -2 : -1));
                    }
                }

                // Body cells: an empty slot gets the shared -2 cell only if its row header carries
                // a style of 1 or more. A stored cell holding a valid attribute 16249 is replaced
                // by a pooled cell carrying only that attribute. Any other stored cell becomes the
                // -2 cell or null, depending on the row style.
                for (int x = Math.min(maxX, endX); x >= startX; --x) {
                    CellData rowHeader = (CellData) super.get(x, 0);
                    int rowStyle = rowHeader != null ? rowHeader.getStyleIndex() : -1;
                    for (int y = endY; y >= startY; --y) {
                        CellData cell = (CellData) super.get(x, y);
                        if (cell == null) {
                            if (rowStyle >= 1) {
                                this.setCell(x, y, styled);
                            }
                        } else {
                            int attribute = cell.getAttribute(16249);
                            if (SheetUtils.isValidIndex(attribute)) {
                                this.setCell(x, y, CellPool.findOrCreateCell(null, rowStyle >= 1 ? -2 : -1).putAttribute(16249, attribute));
                            } else {
                                this.setCell(x, y, rowStyle >= 1 ? styled : null);
                            }
                        }
                    }
                }
                return;
            }
            // Flag 2 gathers column header styles right to left, so columnStyles is allocated at
            // the rightmost header with a style of 1 or more. Headers past it stay unrecorded.
            case 2: {
                int maxX = this.getEndX();
                if (this.sheet.activeId < 1 && endX == 0) {
                    return;
                }

                int[] columnStyles = null;
                for (int y = this.lastYInColumn(0); y >= 1; --y) {
                    CellData header = (CellData) super.get(0, y);
                    if (header != null) {
                        int styleIndex = header.getStyleIndex();
                        if (styleIndex >= 1) {
                            if (columnStyles == null) {
                                columnStyles = new int[y + 1];
                            }
                            columnStyles[y] = styleIndex;
                        } else if (columnStyles != null) {
                            columnStyles[y] = -1;
                        }
                    }
                }

                int rowStyle;
                int fromX;
                // Without an active sheet style and without styled column headers, rows get -1 and
                // only stored rows are visited. Otherwise rows get -2 and every row from endX down
                // is visited, so row headers can be created past the last stored row.
                if (this.sheet.activeId < 1 && columnStyles == null) {
                    rowStyle = -1;
                    fromX = Math.min(maxX, endX);
                } else {
                    rowStyle = -2;
                    fromX = endX;
                }

                if (rowStyle == -1 && columnStyles != null) {
                    rowStyle = -2;
                }

                // When column headers carry styles, each row header is replaced by a pooled
                // content-free cell with the chosen row style. In stored rows, row headers take
                // that style, while body cells keep only a valid attribute 16249 or are removed.
                for (int x = fromX; x >= startX; --x) {
                    if (columnStyles != null) {
                        this.setCell(x, 0, CellPool.findOrCreateCell(null, rowStyle));
                    }

                    if (x <= maxX) {
                        for (int y = this.lastYInColumn(x); y >= 0; --y) {
                            CellData cell = (CellData) super.get(x, y);
                            if (cell != null) {
                                if (y == 0) {
                                    this.setCell(x, y, cell.withStyleIndex(rowStyle));
                                } else {
                                    int attribute = cell.getAttribute(16249);
                                    if (SheetUtils.isValidIndex(attribute)) {
                                        CellData replacement = CellPool.findOrCreateCell(null, -1);
                                        replacement.putAttribute(16249, attribute);
                                        this.setCell(x, y, replacement);
                                    } else {
                                        this.setCell(x, y, null);
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }
            // Flag 3 clears the active sheet style, then visits every stored cell. Header cells
            // (storage x or y of 0) keep their content but lose their style. StyledCell body cells
            // are stripped of content, style and masked attributes, and dropped when empty. All
            // other body cells are removed.
            case 3: {
                if (this.sheet.activeId != -1) {
                    this.sheet.setActiveIndex(-1);
                }

                RangeIterator it = this.iterator();

                while (it.hasNext()) {
                    CellData theCurrent = (CellData) it.next();
                    int x = it.startIndex() + 1;
                    int y = it.endIndex() + 1;
                    if (x == 0 || y == 0) {
                        this.setCell(x, y, theCurrent.withStyleIndex(-1));
                        continue;
                    }

                    if (theCurrent instanceof StyledCell) {
                        theCurrent = theCurrent.withContent(null).withStyleIndex(-1).clearAttributes(32715);
                        if (theCurrent.isEmpty()) {
                            theCurrent = null;
                        }
                    } else {
                        theCurrent = null;
                    }

                    this.setCell(x, y, theCurrent);
                }
                return;
            }
            default: {
                CellData styled = CellPool.findOrCreateCell(null, -2);

                for (int x = endX; x >= startX; --x) {
                    // Other flags: the row style is read from the sheet at sheet index x - 1.
                    int rowStyle = this.sheet.getRowValue(x - 1);
                    for (int y = endY; y >= startY; --y) {
                        CellData cell = (CellData) super.get(x, y);
                        // An empty slot gets the shared -2 cell through setCellRaw when flag 0
                        // finds a style of 1 or more, looking first at the row, then the column,
                        // then the sheet's activeId. Example: row style -1 and column style 3 give
                        // 3, so a cell is stored.
                        if (cell == null) {
                            if (fillFlag == 0) {
                                int styleIndex = rowStyle;
                                if (styleIndex == -1) {
                                    styleIndex = this.sheet.getColumnValue(y - 1);
                                }

                                if (styleIndex == -1) {
                                    styleIndex = this.sheet.activeId;
                                }

                                if (styleIndex >= 1) {
                                    this.setCellRaw(x, y, styled);
                                }
                            } else if (fillFlag == 1 && rowStyle >= 1) {
                                this.setCellRaw(x, y, styled);
                            }
                        } else {
                            // A stored cell is replaced by the -2 cell through setCell. A valid
                            // attribute 16249 is then written back through the sheet, in sheet
                            // coordinates.
                            int attribute = cell.getAttribute(16249);
                            this.setCell(x, y, styled);
                            if (SheetUtils.isValidIndex(attribute)) {
                                this.sheet.setCellAttributeRange(x - 1, y - 1, 16249, attribute);
                            }
                        }
                    }
                }
                return;
            }
        }
    }

    @Override
    public void insertColumns(int index, int count) {
        // Inserts with formats copied from the line before the insertion point.
        this.insertColumnsWithFormat(index, count, 0);
    }

    // formatSource 0 copies formats from the line before the insertion point, a positive value from
    // the line after it, a negative value skips format inheritance.
    public void insertColumnsWithFormat(int index, int count, int formatSource) {
        // Converted to a storage index. Nothing happens unless that index is at most getStartX() +
        // 1.
        ++index;
        if (index <= this.getStartX() + 1) {
            if (formatSource >= 0) {
                // The source and current lines are read before super.insertColumns runs, so the
                // inserted lines are formatted from the lines as they stood before the insert.
                CellData[] sourceCells = formatSource == 0 ? this.getColumn(index - 1) : this.getColumn(index + 1);
                CellData[] currentCells = this.getColumn(index);
                super.insertColumns(index, count);
                this.applyRowAttributes(sourceCells, currentCells, index, count);
            } else {
                super.insertColumns(index, count);
            }

            // Example: with usedRows 10, three lines inserted at sheet index 4 (storage 5) give
            // usedRows 13 without a rescan. An insert directly after the last used line marks the
            // extent stale instead.
            if (index == this.usedRows + 1) {
                this.dirty8 = true;
            } else if (index < this.usedRows) {
                this.usedRows += count;
            }

        }
    }

    private void applyRowAttributes(CellData[] sourceCells, CellData[] currentCells, int index, int count) {
        // Does nothing on an empty grid or for a count of 0 or less. At storage index 1 or below
        // there is no line above to inherit from. Each new line then gets a lone header cell
        // holding a default SheetNumber in MENU_FONTCOLOR when the sheet uses custom row heights,
        // or null otherwise.
        if (this.getEndX() != -1 && index >= 0 && count > 0) {
            if (index <= 1) {
                SheetNumber header = this.getSheet().isCustomRowHeight() ? CellPool.getBorderStyle(-1, 0, 0, UIConstants.MENU_FONTCOLOR.getRGB()) : null;
                CellData[] newCells = null;
                if (header != null) {
                    newCells = new CellData[]{CellPool.getCell(header)};
                }
                for (int i = 0; i < count; i++) {
                    super.setColumn(index + i, newCells);
                }
            } else {
                this.applyInheritedFormat(sourceCells, currentCells, index, count);
            }

        }
    }

    /**
     * Builds one template line and writes a fresh clone of it into each inserted line, so the
     * lines never share an array. Runs only with a non-empty source line; an index below 1 returns
     * at once.
     */
    private void applyInheritedFormat(CellData[] sourceCells, CellData[] currentCells, int index, int count) {
        if (index < 1) {
            return;
        }

        int length;
        if (sourceCells != null && (length = sourceCells.length) != 0) {
            // The template is as long as the longer of the two lines, so styles from either side
            // are covered.
            int size = Math.max(currentCells != null ? currentCells.length : 0, length);
            CellData[] newCells = new CellData[size];
            SheetFlags styles = this.getSheet().getBinder().getContent().getSheetFlags();
            int defaultStyle = this.getSheet().getActiveIndex();
            // Header position 0: the source and current header styles, each falling back to the
            // sheet's active index, are merged. A result equal to that default is stored as -1, so
            // the line carries no style of its own.
            int sourceStyle = sourceCells[0] != null ? sourceCells[0].getStyleIndex() : -1;
            if (sourceStyle == -1) {
                sourceStyle = defaultStyle;
            }

            int currentStyle = currentCells != null && currentCells.length > 0 && currentCells[0] != null ? currentCells[0].getStyleIndex() : -1;
            if (currentStyle == -1) {
                currentStyle = defaultStyle;
            }

            int merged = ((AttributeStore) styles).mergeCharStyle(sourceStyle, currentStyle);
            if (merged == defaultStyle) {
                merged = -1;
            }

            // Header content comes from the source header with its bold bit, which isRowHidden
            // reads, cleared and its color reset to MENU_FONTCOLOR, so an inserted line does not
            // inherit the hidden state.
            Object header = sourceCells[0] != null ? sourceCells[0].getContent() : null;
            if (header instanceof SheetNumber) {
                header = ((SheetNumber) ((SheetNumber) header).withBold(false)).withOffset(UIConstants.MENU_FONTCOLOR.getRGB());
            }

            newCells[0] = merged != -1 ? CellPool.findOrCreateCell(header, merged) : (header != null ? CellPool.getCell(header) : null);

            // Body positions run from the end down to 1. Each side's style falls back from the
            // cell to that line's header, then to the column header in storage row 0 at i, then to
            // the sheet default. Example: a source cell with style 4 and a current line with no
            // cell at i but header style 2 merge 4 with 2.
            int i = size;
            while (i-- > 1) {
                CellData columnHeader = (CellData) super.get(0, i);
                int columnStyle = columnHeader != null ? columnHeader.getStyleIndex() : defaultStyle;
                int before = sourceCells != null && sourceCells.length > i && sourceCells[i] != null ? sourceCells[i].getStyleIndex() : -1;
                if (before == -1 && sourceCells[0] != null) {
                    before = sourceCells[0].getStyleIndex();
                }

                if (before == -1) {
                    before = columnStyle;
                }

                int after = currentCells != null && currentCells.length > i && currentCells[i] != null ? currentCells[i].getStyleIndex() : -1;
                if (after == -1 && currentCells != null && currentCells[0] != null) {
                    after = currentCells[0].getStyleIndex();
                }

                if (after == -1) {
                    after = columnStyle;
                }

                int cellStyle = ((AttributeStore) styles).mergeCharStyle(before, after);
                // Positions whose merged style equals the template header's style stay null; a
                // differing -1 is written as -2.
                if (cellStyle != (newCells[0] != null ? newCells[0].getStyleIndex() : -1)) {
                    if (cellStyle == -1) {
                        cellStyle = -2;
                    }
                    newCells[i] = CellPool.findOrCreateCell(null, cellStyle);
                }
            }

            if (newCells != null) {
                for (int j = 0; j < count; j++) {
                    super.setColumn(index + j, (CellData[]) SheetUtils.cloneArray(newCells));
                }
            }
        }
    }

    @Override
    public void deleteColumns(int index, int count) {
        // Storage index; deleting past the last stored line does nothing. A block lying wholly
        // before the last used line shifts usedRows down by count: usedRows 10 with two lines
        // removed at storage 3 gives 8. A block that reaches that line marks the extent stale.
        ++index;
        if (index > this.getEndX()) {
        } else {
            super.deleteColumns(index, count);
            if (index + count < this.usedRows) {
                this.usedRows -= count;
            } else if (index <= this.usedRows) {
                this.dirty8 = true;
            }

        }
    }

    void insertColumns2(int index, int count) {
        // Works along the second storage coordinate, that is, sheet columns. Storage moves only
        // when the point lies inside the longest row; at one past it, only formatting is applied.
        // shiftColumnFormats then rebuilds formats, and usedColumns is shifted or marked stale.
        ++index;
        int lastY = this.getEndY();
        if (index > lastY + 1) {
        } else {
            if (index <= lastY) {
                super.insertRows(index, count);
            }

            this.shiftColumnFormats(index, count, this.getEndX());
            if (index == this.usedColumns) {
                this.dirty8 = true;
            } else if (index < this.usedColumns) {
                this.usedColumns += count;
            }

        }
    }

    /**
     * Fills the slots index..index + count - 1 after the insert. For each row reaching them, the
     * styles on both sides are merged; then the column header row is handled the same way.
     */
    private void shiftColumnFormats(int index, int count, int lastX) {
        SheetFlags styles = this.getSheet().getBinder().getContent().getSheetFlags();
        int headerEnd = this.lastYInColumn(0);
        CellData before = (CellData) super.get(0, index - 1);
        int beforeStyle = before != null ? before.getStyleIndex() : -1;
        CellData after = (CellData) super.get(0, index);
        int afterStyle = after != null ? after.getStyleIndex() : -1;
        int defaultStyle = this.getSheet().getActiveIndex();

        // The left style falls back from the cell before the gap to the row header, the column
        // header before the gap and the sheet default. The right style comes from the cell at
        // index + count, falling back to the row style, the header read at index and the default.
        for (int x = 1; x <= lastX; ++x) {
            int end = this.lastYInColumn(x) + 1;
            if (index <= end) {
                CellData rowHeader = (CellData) super.get(x, 0);
                int rowStyle = rowHeader != null ? rowHeader.getStyleIndex() : -1;
                CellData left = (CellData) super.get(x, index - 1);
                int leftStyle = left != null ? left.getStyleIndex() : -1;
                if (leftStyle == -1) {
                    leftStyle = rowStyle;
                }

                if (leftStyle == -1) {
                    leftStyle = beforeStyle;
                }

                if (leftStyle == -1) {
                    leftStyle = defaultStyle;
                }

                CellData right = (CellData) super.get(x, index + count);
                int rightStyle = right != null ? right.getStyleIndex() : rowStyle;
                if (rightStyle == -1) {
                    rightStyle = afterStyle;
                }

                if (rightStyle == -1) {
                    rightStyle = defaultStyle;
                }

                int merged = ((AttributeStore) styles).mergeCharStyle(leftStyle, rightStyle);
                CellData fill;
                // A merged style equal to the row style leaves the new slots null; any other gets
                // a pooled cell, with -1 written as -2. Slots beyond the row's old end + 1 are not
                // touched, so short rows are not lengthened.
                if (merged != rowStyle) {
                    if (merged == -1) {
                        merged = -2;
                    }
                    fill = CellPool.findOrCreateCell(null, merged);
                } else {
                    fill = null;
                }

                for (int i = 0; i < count; i++) {
                    if (index + i <= end) {
                        this.setCellRaw(x, index + i, fill);
                    }
                }
            }
        }

        // Header row: only when the gap starts within the header extent. New headers take content
        // from the header before the gap, with the bold bit cleared, and the merged header style,
        // where the default becomes -1.
        if (index - 1 <= headerEnd) {
            int leftStyle = beforeStyle;
            if (leftStyle == -1) {
                leftStyle = defaultStyle;
            }

            CellData right = (CellData) super.get(0, index + count);
            int rightStyle = right != null ? right.getStyleIndex() : -1;
            if (rightStyle == -1) {
                rightStyle = defaultStyle;
            }

            int merged = ((AttributeStore) styles).mergeCharStyle(leftStyle, rightStyle);
            if (merged == defaultStyle) {
                merged = -1;
            }

            Object header = before != null ? before.getContent() : null;
            if (header instanceof SheetNumber) {
                header = ((SheetNumber) header).withBold(false);
            }

            CellData fill = merged != -1 ? CellPool.findOrCreateCell(header, merged) : CellPool.getCell(header);
            if (fill != null) {
                for (int i = 0; i < count; i++) {
                    this.setCellRaw(0, index + i, fill);
                }
                return;
            }

            // When the pool yields no header cell, header slots in the gap that lie before
            // headerEnd are cleared.
            for (int i = 0; i < count; i++) {
                if (index + i < headerEnd) {
                    this.setCellRaw(0, index + i, null);
                }
            }
        }
    }

    void deleteColumns2(int index, int count) {
        // Works along the second coordinate. usedColumns shifts down when the deleted block ends
        // before it; any other overlap marks the extent stale.
        ++index;
        if (index > this.getEndY()) {
        } else {
            super.deleteRows(index, count);
            if (index + count < this.usedColumns) {
                this.usedColumns -= count;
            } else {
                this.dirty8 = true;
            }

        }
    }

    /**
     * Storage coordinates. In rows startX..endX, every cell from column startY onward moves right
     * by shift = endY - startY + 1. The vacated columns are then filled with a style merged from
     * both sides. Returns early when startY lies beyond the longest row in the range.
     */
    void shiftRange(int startX, int startY, int endX, int endY) {
        if (startY > this.maxYInRange(startX, endX)) {
            return;
        }

        SheetFlags styles = this.sheet.getBinder().getContent().getSheetFlags();
        int[] columnStyles = null;
        // The array is created at the rightmost header with a style, so its length is that column
        // + 1; columns without a header cell keep 0.
        for (int y = this.lastYInColumn(0); y > 0; --y) {
            CellData header = (CellData) super.get(0, y);
            if (header != null) {
                int styleIndex = header.getStyleIndex();
                if (styleIndex != -1 && columnStyles == null) {
                    columnStyles = new int[y + 1];
                }
                if (columnStyles != null) {
                    columnStyles[y] = styleIndex;
                }
            }
        }

        int styleCount = columnStyles != null ? columnStyles.length : 0;
        int shift = endY - startY + 1;

        for (int x = Math.min(endX, this.getEndX()); x >= startX; --x) {
            CellData rowHeader = (CellData) super.get(x, 0);
            int rowStyle = rowHeader != null ? rowHeader.getStyleIndex() : -1;
            int beforeStyle;
            // The style before the gap falls back from the cell to the row style, the column
            // header and the sheet's activeId. At the first column, the row style or activeId is
            // used directly.
            if (startY > 1) {
                CellData before = (CellData) super.get(x, startY - 1);
                beforeStyle = before != null ? before.getStyleIndex() : -1;
                if (beforeStyle == -1) {
                    beforeStyle = rowStyle;
                }

                if (beforeStyle == -1 && startY - 1 < styleCount) {
                    beforeStyle = columnStyles[startY - 1];
                }

                if (beforeStyle == -1) {
                    beforeStyle = this.sheet.activeId;
                }
            } else {
                beforeStyle = rowStyle != -1 ? rowStyle : this.sheet.activeId;
            }

            CellData first = (CellData) super.get(x, startY);
            int firstStyle = first != null ? first.getStyleIndex() : -1;
            if (firstStyle == -1) {
                firstStyle = rowStyle;
            }

            if (firstStyle == -1 && startY < styleCount) {
                firstStyle = columnStyles[startY];
            }

            if (firstStyle == -1) {
                firstStyle = this.sheet.activeId;
            }

            // fillStyle is -1 when beforeStyle is -1; otherwise it is the merge with the style at
            // startY.
            int fillStyle = this.resolveIndex(styles, beforeStyle, firstStyle);

            // Runs from the right, so each target y + shift is already vacated before it is
            // written: with shift 2, the cell at 5 moves to 7 before the cell at 3 moves to 5. The
            // range reaches styleCount - 1, so columns styled only through their header are
            // visited too.
            for (int y = Math.max(this.lastYInColumn(x), styleCount - 1); y >= startY; --y) {
                CellData cell = (CellData) super.get(x, y);
                int styleIndex = cell != null ? cell.getStyleIndex() : -1;
                // An unstyled cell in an unstyled row is given an explicit style so it keeps the
                // look it had. It takes its old column's header style when the destination
                // column's header style differs. It takes the sheet default when its old column
                // had none and the destination has a different one.
                if (styleIndex == -1 && rowStyle == -1) {
                    if (y < styleCount && columnStyles[y] != -1) {
                        if (y + shift >= styleCount || columnStyles[y + shift] != columnStyles[y]) {
                            styleIndex = columnStyles[y];
                        }
                    } else if (y + shift < styleCount && columnStyles[y + shift] != -1 && this.sheet.activeId != columnStyles[y + shift]) {
                        styleIndex = this.sheet.activeId;
                    }
                }

                // The old slot is cleared first; the moved cell, or a pooled cell for a given
                // style, is then written shift columns to the right.
                this.setCellRaw(x, y, null);
                if (cell != null) {
                    this.setCellRaw(x, y + shift, cell.withStyleIndex(styleIndex));
                } else if (styleIndex != -1) {
                    this.setCellRaw(x, y + shift, CellPool.findOrCreateCell(null, styleIndex));
                }
            }

            // The vacated columns endY..startY get the fill style unless it is -1.
            if (fillStyle != -1) {
                CellData fill = CellPool.findOrCreateCell(null, fillStyle);

                for (int y = endY; y >= startY; --y) {
                    this.setCellRaw(x, y, fill);
                }
            }
        }
    }

    /**
     * Returns -1 when first is -1; otherwise the merged style of first and second.
     */
    private int resolveIndex(SheetFlags styles, int first, int second) {
        int result = -1;
        if (first == -1) {
            return result;
        } else {
            int merged = ((AttributeStore) styles).mergeCharStyle(first, second);
            if (first == merged && first == -1) {
                result = -1;
            } else {
                result = first == merged ? first : merged;
            }

            return result;
        }
    }

    /**
     * Removes endY slots along the second coordinate, starting after startY, for lines startX + 1
     * through limitX, by clearing them and moving later slots back by endY. Here endX and endY are
     * counts. limitX stops at the last line holding cells in that column span, and the method
     * returns when both starts lie at or beyond those limits.
     */
    void moveBlock(int startX, int startY, int endX, int endY) {
        int lastY = this.getStartY();
        int lastX = this.lastIndexInRange(startY, lastY);
        int limitX = Math.min(startX + endX, lastX);
        if (startX >= lastX && startY >= lastY) {
            return;
        } else {
            int maxX = this.getEndX();

            // The removed block is cleared first, so moved cells land in empty slots.
            for (int y = startY + 1; y <= startY + endY; ++y) {
                for (int x = startX + 1; x <= limitX; ++x) {
                    if (x <= maxX) {
                        this.setCellRaw(x, y, null);
                    }
                }
            }

            // Ascending order: slot y moves to y - endY, which is either in the cleared block or
            // already moved, so no unread cell is overwritten. Example: startY 2 and endY 3 clear
            // slots 3..5, then slot 6 goes to 3 and slot 7 to 4.
            for (int y = startY + endY + 1; y <= lastY; ++y) {
                for (int x = startX + 1; x <= limitX; ++x) {
                    if (x <= maxX) {
                        CellData cell = (CellData) super.get(x, y);
                        this.setCellRaw(x, y, null);
                        this.setCellRaw(x, y - endY, cell);
                    }
                }

                // After each slot moves, propagateFormats fixes styles at its destination;
                // propagateRows handles the slots left at the end.
                this.propagateFormats(startX, y - 1, endX, endY);
            }

            this.propagateRows(startX, startY, endX, endY, lastY);
        }
    }

    /**
     * startY is the source slot and startY - endY the destination, for lines startX..startX + endX
     * - 1. When neither holds an AttributeCell and the source column has a style, the destination
     * gets the row style, or else that column style. If only the destination column has a style,
     * it gets the row style or the default, which is -2 without an active index.
     */
    private void propagateFormats(int startX, int startY, int endX, int endY) {
        int lastX = startX + endX - 1;
        int defaultStyle = this.sheet.getActiveIndex() == -1 ? -2 : this.sheet.getActiveIndex();

        for (int x = lastX; x >= startX; --x) {
            CellData cell = this.sheet.getCellObject(x, startY);
            if (cell == null || !(cell instanceof AttributeCell)) {
                CellData shifted = this.sheet.getCellObject(x, startY - endY);
                if (shifted == null || !(shifted instanceof AttributeCell)) {
                    int columnStyle = this.sheet.getColumnValue(startY);
                    int rowStyle = this.sheet.getRowValue(x);
                    if (columnStyle != -1) {
                        if (rowStyle != -1) {
                            this.sheet.setCellEntry(x, startY - endY, rowStyle);
                        } else {
                            this.sheet.setCellEntry(x, startY - endY, columnStyle);
                        }
                    } else if (this.sheet.getColumnValue(startY - endY) != -1) {
                        if (rowStyle != -1) {
                            this.sheet.setCellEntry(x, startY - endY, rowStyle);
                        } else {
                            this.sheet.setCellEntry(x, startY - endY, defaultStyle);
                        }
                    }
                }
            }
        }

    }

    /**
     * For the last endY slots before endY2, never going below startY, every cell whose column has
     * a style gets the row style or, lacking one, the default (-2 when the sheet has no active
     * index).
     */
    private void propagateRows(int startX, int startY, int endX, int endY, int endY2) {
        int lastX = startX + endX - 1;
        int defaultStyle = this.sheet.getActiveIndex() == -1 ? -2 : this.sheet.getActiveIndex();
        int minY = Math.max(endY2 - endY, startY);

        for (int y = endY2 - 1; y >= minY; --y) {
            for (int x = lastX; x >= startX; --x) {
                int styleIndex = this.sheet.getColumnValue(y);
                if (styleIndex != -1) {
                    styleIndex = this.sheet.getRowValue(x);
                    if (styleIndex != -1) {
                        this.sheet.setCellEntry(x, y, styleIndex);
                    } else {
                        this.sheet.setCellEntry(x, y, defaultStyle);
                    }
                }
            }
        }

    }

    /**
     * With mode 0 or more, the area's styles and merged cells for its left edge are captured
     * before super.shiftRectRight moves the rectangle. They are then written back, so moved cells
     * keep their styles and the opened block is filled. A negative mode only shifts. Either way
     * the extent is marked stale.
     */
    void cutPaste(int startX, int startY, int width, int height, int mode) {
        if (mode >= 0) {
            int lastY = startY + height - 1;
            int lastX = this.getEndX();
            int[][] styleIndices = this.captureIndices(startX, lastX, startY, lastY);
            CellData[] cells = this.captureCells(this.sheet, startX, startY, lastY);
            super.shiftRectRight(startX + 1, startY + 1, startX + width, startY + height);
            if (styleIndices != null) {
                this.restoreCells(styleIndices, lastX, cells, startX, startY, width, height);
            }
        } else {
            super.shiftRectRight(startX + 1, startY + 1, startX + width, startY + height);
        }

        this.dirty8 = true;
    }

    /**
     * Snapshot of sheet style indices for lines fromX..toX and slots fromY..toY, indexed from 0 in
     * both directions; null for an empty range.
     */
    private int[][] captureIndices(int fromX, int toX, int fromY, int toY) {
        if (toX < fromX || toY < fromY) {
            return null;
        }

        int[][] indices = new int[toX - fromX + 1][toY - fromY + 1];
        int row = 0;

        for (int i = fromX; i <= toX; ++i) {
            int column = 0;

            for (int j = fromY; j <= toY; ++j) {
                indices[row][column] = this.sheet.getStyleIndexAt(i, j);
                ++column;
            }

            ++row;
        }
        return indices;
    }

    /**
     * For each slot in fromY..toY, merges the cell on line x - 1 with the cell on line x; at x 0,
     * a pooled cell carrying the sheet column style stands on the left. A missing result becomes
     * the default cell (-2 when there is no active index), and an unstyled result is re-pooled
     * with the active index.
     */
    private CellData[] captureCells(SheetModel2 sheetModel, int x, int fromY, int toY) {
        SheetFlags styles = sheetModel.getBinder().getContent().getSheetFlags();
        CellData[] cells = new CellData[toY - fromY + 1];
        CellData fallback = CellPool.findOrCreateCell(null, sheetModel.getActiveIndex() >= 0 ? sheetModel.getActiveIndex() : -2);
        int index = 0;

        for (int i = fromY; i <= toY; ++index) {
            cells[index] = this.mergeCell(styles, x > 0 ? sheetModel.findCell(x - 1, i) : CellPool.findOrCreateCell(null, sheetModel.getColumnValue(i)), sheetModel.findCell(x, i));
            if (cells[index] != null) {
                if (cells[index].getStyleIndex() == -1) {
                    cells[index] = CellPool.findOrCreateCell(cells[index].getContent(), sheetModel.getActiveIndex());
                }
            } else {
                cells[index] = fallback;
            }
            ++i;
        }
        return cells;
    }

    /**
     * Null when there is no first cell, or when the first cell is unstyled and the merge stays -1.
     * Otherwise returns a clone of the first cell, restyled to the merged index when that differs.
     */
    private CellData mergeCell(SheetFlags styles, CellData cell, CellData next) {
        if (cell == null) {
            return null;
        } else {
            int styleIndex = cell.getStyleIndex();
            int nextStyle = next == null ? -1 : next.getStyleIndex();
            int merged = ((AttributeStore) styles).mergeCharStyle(styleIndex, nextStyle);
            if (styleIndex == merged && styleIndex == -1) {
                return null;
            } else {
                CellData result;
                if (styleIndex == merged) {
                    result = cell.cloneCell();
                } else {
                    result = cell.cloneCell();
                    result = result.withStyleIndex(merged);
                }

                return result;
            }
        }
    }

    /**
     * The first pass writes each captured style back width lines further on, skipping pairs where
     * nothing is styled: captured 0 with own -1 is left alone, captured 3 with own -1 is written.
     * The second pass fills the opened lines startX..startX + width - 1 with the captured cell per
     * slot. Slots where both the existing index and the captured cell are -1 are cleared instead.
     */
    private void restoreCells(int[][] styleIndices, int lastX, CellData[] cells, int startX, int startY, int width, int height) {
        int toX = lastX + width - 1;
        int toY = startY + height - 1;
        int row = 0;

        for (int x = startX + width; x <= toX; ++x) {
            int column = 0;
            for (int y = startY; y <= toY; ++y) {
                int ownStyle = this.sheet.getCellValueIndex(x, y);
                if (ownStyle != styleIndices[row][column] && (styleIndices[row][column] >= 1 || ownStyle != -1)) {
                    this.sheet.setCellEntry(x, y, styleIndices[row][column]);
                }
                ++column;
            }

            ++row;
        }

        int endX = startX + width - 1;
        if (cells == null || cells.length != height) {
            return;
        }

        int index = 0;

        for (int y = startY; y <= toY; ++y) {
            for (int x = startX; x <= endX; ++x) {
                if (this.sheet.getCellValueIndex(x, y) == -1 && cells[index].getStyleIndex() == -1) {
                    this.sheet.setCellObject(x, y, null);
                } else {
                    this.sheet.setCellObject(x, y, cells[index]);
                }
            }

            ++index;
        }

    }

    void shiftRowsUp(int startX, int startY, int endX, int endY) {
        int lastX = this.lastIndexInRange(startY, endY);
        if (startX > lastX) {
            return;
        } else {
            int target = startX;

            int y;
            CellData cell;
            for (int x = endX + 1; x <= lastX; ++x) {
                for (y = startY; y <= endY; ++y) {
                    cell = (CellData) super.get(x, y);
                    this.setCellRaw(target, y, cell);
                }

                ++target;
            }

            for (; target <= lastX; ++target) {
                for (y = startY; y <= endY; ++y) {
                    this.setCellRaw(target, y, null);
                }
            }

            int maxX = this.getEndX();

            for (int x = endX; x < maxX; ++x) {
                this.shiftFormats(x, startY - 1, endX - startX + 1, endY - startY + 1);
            }

            this.dirty8 = true;
        }
    }

    /**
     * Counterpart of propagateFormats with the axes swapped: endX is the line distance and endY
     * the slot count. When neither the source line nor the line endX above it holds an
     * AttributeCell and the source row has a style, the destination gets the column style or else
     * that row style. If only the destination row has a style, it gets the column style or the
     * default.
     */
    private void shiftFormats(int startX, int startY, int endX, int endY) {
        int defaultStyle = this.sheet.getActiveIndex() == -1 ? -2 : this.sheet.getActiveIndex();
        int lastY = startY + endY - 1;

        for (int y = startY; y <= lastY; ++y) {
            CellData cell = this.sheet.getCellObject(startX, y);
            if (cell == null || !(cell instanceof AttributeCell)) {
                cell = this.sheet.getCellObject(startX - endX, y);
                if (cell == null || !(cell instanceof AttributeCell)) {
                    int rowStyle = this.sheet.getRowValue(startX);
                    if (rowStyle != -1) {
                        int columnStyle = this.sheet.getColumnValue(y);
                        if (columnStyle != -1) {
                            this.sheet.setCellEntry(startX - endX, y, columnStyle);
                        } else {
                            this.sheet.setCellEntry(startX - endX, y, rowStyle);
                        }
                    } else if (this.sheet.getRowValue(startX - endX) != -1) {
                        rowStyle = this.sheet.getColumnValue(y);
                        if (rowStyle != -1) {
                            this.sheet.setCellEntry(startX - endX, y, rowStyle);
                        } else {
                            this.sheet.setCellEntry(startX - endX, y, defaultStyle);
                        }
                    }
                }
            }
        }

    }

    int getColumnCount() {
        return this.getUsedColumns();
    }

    /**
     * Longest row length among lines startX..min(endX, last line), clamped: -1 when it is below
     * minY, maxY when it is above. Example: last columns 4, 9 and 6 with minY 2 and maxY 7 give 7.
     */
    int getMaxColumnIn(int startX, int minY, int endX, int maxY) {
        int lastY = -1;
        int toX = Math.min(endX, this.getEndX());

        for (int x = startX; x <= toX; x++) {
            int y = this.lastYInColumn(x);
            if (lastY < y) {
                lastY = y;
            }
        }

        if (lastY < minY) {
            return -1;
        } else if (lastY > maxY) {
            return maxY;
        } else {
            return lastY;
        }
    }

    @Override
    public int lastXAtY(int x) {
        // Only x 0 is served from the cache, refreshed when takeFirst reports a change. Clearing
        // the lookup cache here as well keeps it from outliving a change that this call observes.
        // Every other x goes straight to storage.
        if (x == 0) {
            boolean changed = this.takeFirst();
            if (changed) {
                this.cachedRowSpan = this.lastIndexInRange(x, x);
                this.clearCache();
            }

            return this.cachedRowSpan;
        } else {
            return super.lastXAtY(x);
        }
    }

    public int getRowCount() {
        return this.getUsedRows();
    }

    /**
     * Highest line from min(endX, last line) down to startX holding any stored cell in slots
     * startY..endY, with or without content; -1 if none.
     */
    int findRowWithContent(int startX, int startY, int endX, int endY) {
        endX = Math.min(endX, this.getEndX());

        for (int i = endX; i >= startX; --i) {
            int lastY = this.lastYInColumn(i);
            lastY = Math.min(endY, lastY);

            for (int j = startY; j <= lastY; ++j) {
                if (super.get(i, j) != null) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Sheet row index. Null when the header cell is missing or holds something other than a
     * SheetNumber; getColumnHeader mirrors this on storage row 0.
     */
    SheetNumber getRowHeader(int index) {
        CellData cell = (CellData) super.get(index + 1, 0);
        return cell != null && cell.getContent() instanceof SheetNumber ? (SheetNumber) cell.getContent() : null;
    }

    void setRowHeader(int index, SheetNumber header) {
        this.setValue(index, -1, header);
    }

    void setColumnHeader(int index, SheetNumber header) {
        this.setValue(-1, index, header);
    }

    SheetNumber getColumnHeader(int index) {
        CellData cell = (CellData) super.get(0, index + 1);
        return cell != null && cell.getContent() instanceof SheetNumber ? (SheetNumber) cell.getContent() : null;
    }

    int getColumnWidth(int index) {
        SheetNumber header = this.getColumnHeader(index);
        // A precision of -1 means no width of its own, so the width falls back to activeIndex2 of
        // the sheet's CellEditor2.
        return header != null && header.getPrecision() != -1 ? header.getPrecision() : ((CellEditor2) this.sheet.sheet).activeIndex2;
    }

    boolean isRowHidden(int index) {
        SheetNumber header = this.getRowHeader(index);
        // The header's bold bit is read as hidden; a row without a header is visible.
        return header != null && header.isBold();
    }

    boolean isRowAutoFit(int index) {
        SheetNumber header = this.getRowHeader(index);
        // The italic bit is read as auto-fit; without a header, the sheet's default decides.
        return header == null ? this.sheet.isRowAutoFitDefault() : header.isItalic();
    }

    boolean isColumnHidden(int index) {
        SheetNumber header = this.getColumnHeader(index);
        return header != null && header.isBold();
    }

    boolean isColumnAutoFit(int index) {
        SheetNumber header = this.getColumnHeader(index);
        return header == null ? this.sheet.isColumnAutoFitDefault() : header.isItalic();
    }

    void setRowHeaderState(int index, boolean state) {
        // Sets the bold (hidden) bit, creating a default header of size -1 in MENU_FONTCOLOR when
        // none exists.
        SheetNumber header = this.getRowHeader(index);
        if (header == null) {
            header = CellPool.getBorderStyle(-1, 0, 0, UIConstants.MENU_FONTCOLOR.getRGB());
        }

        this.setRowHeader(index, header.withBold(state));
    }

    void setRowSize(int index, int size, boolean state) {
        // Sets the row's size and italic (auto-fit) bit. A new header records, as 1 or 0, whether
        // the sheet uses custom row heights.
        SheetNumber header = this.getRowHeader(index);
        if (header == null) {
            header = CellPool.getBorderStyle(size, this.sheet.isCustomRowHeight() ? 1 : 0, 0, UIConstants.MENU_FONTCOLOR.getRGB());
        } else {
            header = header.withPrecision(size);
        }

        this.setValue(index, -1, header.withItalic(state));
    }

    void setRowHeightValue(int index, int size) {
        SheetNumber header = this.getRowHeader(index);
        if (header == null) {
            header = CellPool.getBorderStyle(size, this.sheet.isCustomRowHeight() ? 1 : 0, 0, UIConstants.MENU_FONTCOLOR.getRGB());
        } else {
            header = header.withPrecision(size);
        }

        this.setValue(index, -1, header);
    }

    /**
     * Sets the height of the row and whether it is hidden (the header's bold bit).
     */
    void setHeightAndHidden(int index, int size, boolean hidden) {
        // Each call reads the header afresh, so the hidden bit lands on the header that already
        // carries the new height.
        this.setRowHeightValue(index, size);
        this.setRowHeaderState(index, hidden);
    }

    void setRowAttribute(int index, boolean state) {
        // Changes only the italic (auto-fit) bit of the row header.
        SheetNumber header = this.getRowHeader(index);
        if (header == null) {
            header = CellPool.getBorderStyle(-1, 0, 0, UIConstants.MENU_FONTCOLOR.getRGB());
        }

        this.setValue(index, -1, header.withItalic(state));
    }

    void setColumnAttribute(int index, boolean state) {
        // Changes the column header's bold bit, which isColumnHidden reads.
        SheetNumber header = this.getColumnHeader(index);
        if (header == null) {
            header = CellPool.getBorderStyle(-1, 0, 0, UIConstants.MENU_FONTCOLOR.getRGB());
        }

        this.setValue(-1, index, header.withBold(state));
    }

    void setColumnWidth(int index, int width, boolean state) {
        // Sets the width and italic (auto-fit) bit. A new header records, as 1 or 0, whether the
        // sheet uses custom column widths.
        SheetNumber header = this.getColumnHeader(index);
        if (header == null) {
            header = CellPool.getBorderStyle(width, this.sheet.isCustomColumnWidth() ? 1 : 0, 0, UIConstants.MENU_FONTCOLOR.getRGB());
        } else {
            header = header.withWidth(width);
        }

        this.setColumnHeader(index, header.withItalic(state));
    }

    /**
     * The cell at storage coordinates (a sheet's row + 1, col + 1); null when none is stored.
     */
    public CellData getCell(int row, int col) {
        return (CellData) super.get(row, col);
    }

    /**
     * The last storage row that holds a cell, -1 for an empty grid.
     */
    public int getMaxRows() {
        return super.getEndX();
    }

    public int getColumnsInRow(int index) {
        // Storage index of the last slot stored in line index.
        return this.lastYInColumn(index);
    }

    public int getMaxColumns() {
        return super.getEndY();
    }

    int[] findFirstCell() {
        // Scans lines top to bottom and slots left to right, skipping the header line and header
        // column. Returns the first cell with content in sheet coordinates, or null when there is
        // none.
        int lastX = this.getEndX();

        for (int i = 1; i <= lastX; ++i) {
            int lastY = this.lastYInColumn(i);

            for (int j = 1; j <= lastY; ++j) {
                CellData cell = (CellData) super.get(i, j);
                if (cell != null && cell.getContent() != null) {
                    return new int[]{i - 1, j - 1};
                }
            }
        }

        return null;
    }

    int[] findUsedOrigin() {
        // Smallest sheet row and column among body cells with content, a style or properties. Only
        // the leftmost such cell of each line is checked, which is enough for the minimum column.
        // An empty grid returns 0xfffff and 0x3fff, that is, 1048575 and 16383.
        int firstRow = 0xfffff;
        int firstColumn = 0x3fff;
        int lastX = this.getEndX();

        for (int i = 1; i <= lastX; ++i) {
            int lastY = this.lastYInColumn(i);

            for (int j = 1; j <= lastY; ++j) {
                CellData cell = (CellData) super.get(i, j);
                if (cell != null && (cell.getContent() != null || cell.getStyleIndex() != -1 || cell.getProperties() != null)) {
                    firstRow = Math.min(firstRow, i - 1);
                    firstColumn = Math.min(firstColumn, j - 1);
                    break;
                }
            }
        }

        return new int[]{firstRow, firstColumn};
    }

    int getLastRowWithData() {
        for (int i = this.getEndX(); i >= 0; --i) {
            if (this.getLastColumnInRow(i) > 0) {
                return i;
            }
        }

        return -1;
    }

    int getLastColumnWithData() {
        // Rightmost slot with content over all lines. Each line is scanned only down to the best
        // slot found so far, so later lines cost less. Returns 0 when nothing has content.
        int lastColumn = 0;

        for (int i = this.getEndX(); i >= 0; --i) {
            for (int j = this.lastYInColumn(i); j > lastColumn; --j) {
                CellData cell = (CellData) super.get(i, j);
                if (cell != null && cell.getContent() != null) {
                    lastColumn = j;
                    break;
                }
            }
        }

        return lastColumn;
    }

    int getLastColumnInRow(int row) {
        // Rightmost slot past the header column that has content; -1 when none.
        int col;
        for (col = this.lastYInColumn(row); col >= 1; --col) {
            CellData cell = (CellData) super.get(row, col);
            if (cell != null && cell.getContent() != null) {
                return col;
            }
        }

        return -1;
    }

    // Last used row index; recomputed when the cached bounds are stale.
    int getUsedRows() {
        // Both extents come from one rebuild, so either getter refreshes both.
        if (this.dirty8) {
            this.recalcContentBounds();
        }
        return this.usedRows;
    }

    // Returns the last row holding content or visible formatting within the given column range.
    // When checkStyle is set, rows the sheet excludes are skipped.
    int findRowBoundary(int columnCount, int rowIndex, boolean checkStyle) {
        // A sheet-wide style that fills all rows and columns makes the whole sheet count as used,
        // so the last sheet row index is returned at once.
        SheetFlags styleFlags = this.dataModel.getSheetFlags();
        CellStyle2 cellStyle = styleFlags.getCellStyle(this.sheet.getActiveIndex());
        if (cellStyle != null && cellStyle.fillsAllRows && cellStyle.fillsAllColumns) {
            return 1048575;
        }

        // Lines run bottom up, so the first qualifying line is the answer. Cells with no content,
        // a style below 1 and not StyledCell are ignored. Header cells and content-free cells
        // count only when their style, or its base via getCellStyleFlag, is visible in the view.
        // Returns 0 when nothing qualifies.
        for (int i = this.getEndX(); i >= 0; --i) {
            if (checkStyle && this.sheet.isRowExcluded(i - 1)) {
                continue;
            }
            int lastColumn = Math.min(this.lastYInColumn(i), rowIndex);
            for (int j = columnCount; j <= lastColumn; ++j) {
                CellData cell = (CellData) super.get(i, j);
                if (cell == null) {
                    continue;
                }
                int styleIndex = cell.getStyleIndex();
                boolean hasValue = cell.getContent() != null;
                if (!hasValue && styleIndex < 1 && !(cell instanceof StyledCell)) {
                    continue;
                }
                if (j == 0 || !hasValue) {
                    CellStyle2 cellStyle2 = styleFlags.getCellStyle(styleIndex);
                    if (cellStyle2 != null && (cellStyle2.isVisibleIn(this.dataModel) || cellStyle2.hasBase && (cellStyle2 = styleFlags.getCellStyleFlag(styleIndex, true)) != null && cellStyle2.isVisibleIn(this.dataModel))) {
                        return i;
                    }
                } else {
                    return i;
                }
            }
        }
        return 0;
    }

    // Returns the last column holding content or visible formatting within the given row range.
    // When checkStyle is set, columns the sheet excludes are skipped.
    int findColumnBoundary(int startIndex, int endIndex, boolean checkStyle) {
        SheetFlags styleFlags = this.dataModel.getSheetFlags();
        CellStyle2 cellStyle = styleFlags.getCellStyle(this.sheet.getActiveIndex());
        if (cellStyle != null && cellStyle.fillsAllRows && cellStyle.fillsAllColumns) {
            return 16383;
        }

        // Each line is scanned right to left and stops at its first qualifying slot, under the
        // same rules as findRowBoundary. The result is the largest such slot over lines
        // startIndex..min(endIndex, last line).
        int columnBoundary = 0;
        endIndex = Math.min(this.getEndX(), endIndex);
        for (int i = startIndex; i <= endIndex; ++i) {
            for (int j = this.lastYInColumn(i); j >= 0; --j) {
                if (checkStyle && this.sheet.isColumnExcluded(j - 1)) {
                    continue;
                }
                CellData cell = (CellData) super.get(i, j);
                if (cell == null) {
                    continue;
                }
                int styleIndex = cell.getStyleIndex();
                boolean hasValue = cell.getContent() != null;
                if (!hasValue && styleIndex < 1 && !(cell instanceof StyledCell)) {
                    continue;
                }
                if (j == 0 || !hasValue) {
                    CellStyle2 cellStyle2 = styleFlags.getCellStyle(styleIndex);
                    if (cellStyle2 != null && (cellStyle2.isVisibleIn(this.dataModel) || cellStyle2.hasBase && (cellStyle2 = styleFlags.getCellStyleFlag(styleIndex, true)) != null && cellStyle2.isVisibleIn(this.dataModel))) {
                        if (columnBoundary < j) {
                            columnBoundary = j;
                        }
                        break;
                    }
                } else {
                    if (columnBoundary < j) {
                        columnBoundary = j;
                    }
                    break;
                }
            }
        }

        return columnBoundary;
    }

    // Last used column index; recomputed when the cached bounds are stale.
    int getUsedColumns() {
        if (this.dirty8) {
            this.recalcContentBounds();
        }

        return this.usedColumns;
    }

    int findLastRowIn(int columnCount, int columnCount2) {
        // Highest line from lastIndexInRange down to 1 with a non-blank cell in the column window,
        // clipped to each line's own first and last slots; 0 when none.
        for (int i = lastIndexInRange(columnCount, columnCount2); i >= 1; --i) {
            int colStart = Math.max(columnCount, this.firstYAt(i));
            int colEnd = Math.min(columnCount2, this.getColumnsInRow(i));

            for (int j = colStart; j <= colEnd; j++) {
                CellData cell = (CellData) super.get(i, j);
                if (cell != null && !cell.isBlank()) {
                    return i;
                }
            }
        }

        return 0;
    }

    public void setRowColor(int i, Color color) {
        // The color is stored as its RGB value in the header's offset; a missing header is created
        // with size -1.
        SheetNumber rowHead = this.getRowHeader(i);
        if (rowHead == null) {
            rowHead = CellPool.getBorderStyle(-1, 0, 0, color.getRGB());
        } else {
            rowHead = rowHead.withOffset(color.getRGB());
        }

        this.setRowHeader(i, rowHead);
    }

    Color getRowColor(int i) {
        // Without a header, the default MENU_FONTCOLOR is reported.
        SheetNumber rowHead = this.getRowHeader(i);
        return rowHead == null ? UIConstants.MENU_FONTCOLOR : ColorUtil.getColor(rowHead.getOffset());
    }

    void setColumnColor(int i, Color color) {
        SheetNumber colHead = this.getColumnHeader(i);
        if (colHead == null) {
            colHead = CellPool.getBorderStyle(-1, 0, 0, color.getRGB());
        } else {
            colHead = colHead.withOffset(color.getRGB());
        }

        this.setColumnHeader(i, colHead);
    }

    Color getColumnColor(int i) {
        SheetNumber colHead = this.getColumnHeader(i);
        return colHead != null ?
                ColorUtil.getColor(colHead.getOffset()) : UIConstants.MENU_FONTCOLOR;
    }

    private void recalcContentBounds() {
        // Clears dirty8 first, then scans lines bottom up. The first line with a qualifying cell
        // that the sheet does not exclude sets usedRows. usedColumns is the largest qualifying
        // slot in a non-excluded column.
        this.dirty8 = false;
        SheetFlags styles = this.dataModel.getSheetFlags();
        this.usedColumns = 0;
        this.usedRows = 0;
        boolean isRowSet = false;

        for (int i = this.getEndX(); i >= 0; --i) {
            int lastY = this.lastYInColumn(i);
            // Once usedRows is set, a line is scanned only when its last slot lies beyond the
            // current usedColumns, since no other line could raise it.
            if (!isRowSet || this.usedColumns < lastY) {
                for (int j = lastY; j >= 0; --j) {
                    CellData cell = (CellData) super.get(i, j);
                    if (cell == null) {
                        continue;
                    }
                    int styleIndex = cell.getStyleIndex();
                    boolean hasValue = cell.getContent() != null;
                    // Only style -1 is skipped here, whereas the boundary finders also skip 0. A
                    // header or content-free cell qualifies only if its style or base style is
                    // visible in the view.
                    if (!hasValue && styleIndex == -1 && !(cell instanceof StyledCell)) {
                        continue;
                    }
                    if (i == 0 || j == 0 || !hasValue) {
                        CellStyle2 cellStyle = styles.getCellStyle(styleIndex);
                        if (cellStyle == null || !(cellStyle.isVisibleIn(this.dataModel) || cellStyle.hasBase && (cellStyle = styles.getCellStyleFlag(styleIndex, true)) != null && cellStyle.isVisibleIn(this.dataModel))) {
                            continue;
                        }
                    }
                    if (!isRowSet && !this.sheet.isRowExcluded(i - 1)) {
                        this.usedRows = i;
                        isRowSet = true;
                    }
                    if (this.usedColumns < j && !this.sheet.isColumnExcluded(j - 1)) {
                        this.usedColumns = j;
                    }
                }
            }
        }

        // A style filling all rows and columns overrides the scan with the last sheet row and
        // column indices.
        CellStyle2 sheetStyle = styles.getCellStyle(this.sheet.getActiveIndex());
        if (sheetStyle != null && sheetStyle.fillsAllRows && sheetStyle.fillsAllColumns) {
            this.usedRows = 1048575;
            this.usedColumns = 16383;
        }
    }

    @Override
    public void dispose() {
        // Drops the sheet and view references after the storage is disposed; later calls that use
        // them throw NullPointerException.
        super.dispose();
        this.sheet = null;
        this.dataModel = null;
    }

    /**
     * Passes every stored cell, except those holding formula storage, to BorderMatcher.adjust with
     * the source and destination views and the target position.
     */
    void applyStyleToRange(SpreadsheetView fromView, SpreadsheetView toView, int destRow, int destCol) {
        for (RangeIterator it = iterator(); it.hasNext(); ) {
            CellData cell = (CellData) it.next();
            Object value = cell.getContent();
            if (value != null && value instanceof SheetStorage) continue;
            BorderMatcher.adjust(cell, fromView, toView, destRow, destCol);
        }
    }

    void setSheet(SheetModel2 sheetModel) {
        // Rebinds the grid to another sheet, taking the view from getSheet() of the new model; the
        // model must be a SheetContent.
        this.sheet = (SheetContent) sheetModel;
        this.dataModel = sheetModel.getSheet();
    }

    public SheetModel2 getSheet() {
        return this.sheet;
    }

    /**
     * Shared result array for lookupCache. Each hit overwrites it, so callers must read it before
     * the next lookup.
     */
    private int[] cacheResult = new int[2];

    // Returns the cached entry whose key is nearest to the given key; the cache is reset when the
    // storage has changed or the scale differs from the one it was filled for.
    int[] lookupCache(int key, float scale) {
        // A reported storage change or a new scale resets the cache and reports a miss. Otherwise
        // an exact key wins, else the nearest key by absolute difference, with the earliest slot
        // winning ties. Example: keys 100 and 140 with lookup 125 give distances 25 and 15, so
        // [140, its value] is returned and that slot's hit count rises.
        boolean isClosed = takeFirst();
        if (isClosed || scale != cacheScale) {
            this.clearCache();
            this.cacheScale = scale;
            return null;
        } else {
            if (this.cacheValues == null) {
                this.cacheValues = new int[CACHE_SIZE];
            }

            int bestDistance = Integer.MAX_VALUE;

            int best = -1;
            for (int i = 0; i < this.cacheCount; i++) {
                if (this.cacheKeys[i] == key) {
                    best = i;
                    break;
                }

                int distance = Math.abs(this.cacheKeys[i] - key);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = i;
                }
            }

            if (best >= 0) {
                ++this.cacheHits[best];
                this.cacheResult[0] = this.cacheKeys[best];
                this.cacheResult[1] = this.cacheValues[best];
                return this.cacheResult;
            }

            return null;
        }
    }

    // When full, the least used entry is replaced.
    void storeCache(int key, int result) {
        if (this.cacheValues == null) {
            this.cacheValues = new int[CACHE_SIZE];
        }

        // Eviction picks the entry with the fewest hits, the lowest slot on ties, and new entries
        // start at 0 hits. Keys are not checked for duplicates, so the same key stored twice
        // occupies two slots.
        if (this.cacheCount == CACHE_SIZE) {
            int slot = 0;
            long fewestHits = Long.MAX_VALUE;

            for (int i = 0; i < this.cacheCount; i++) {
                if (this.cacheHits[i] < fewestHits) {
                    slot = i;
                    fewestHits = this.cacheHits[i];
                }
            }

            this.cacheHits[slot] = 0L;
            this.cacheValues[slot] = result;
            this.cacheKeys[slot] = key;
        } else {
            this.cacheHits[this.cacheCount] = 0L;
            this.cacheValues[this.cacheCount] = result;
            this.cacheKeys[this.cacheCount] = key;
            ++this.cacheCount;
        }
    }

    void clearCache() {
        // Resets only the filled slots and marks their keys -1. cacheCount is 0 whenever
        // cacheValues is still null, so the loop never touches the missing array.
        for (int i = 0; i < this.cacheCount; ++i) {
            this.cacheValues[i] = 0;
            this.cacheKeys[i] = -1;
            this.cacheHits[i] = 0L;
        }

        this.cacheCount = 0;
    }
}
