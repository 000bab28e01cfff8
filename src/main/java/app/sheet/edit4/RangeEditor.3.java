package app.sheet.edit4;

import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import emo.doors.AttributeValues;
import emo.doors.CellRange;
import emo.doors.TableFormat;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.ISheet;
import emo.system.ActionManager;

import app.format2.CellStyle2;
import app.format2.TableSpec;
import app.cells.colors.ColorScheme;
import app.draw.views.ShapeView;
import sheet.edit.CompoundEdit;
import app.commands.ListItemAction;
import app.commands.PropertyChangeAction;
import app.sheet.grid.setup.TableSetup;
import app.tables.core.TableUtils;
import app.tables.data.lookup.AttributeLookup;
import app.tables.data.lookup.NodeFinder;
import app.text.model.core.CellRef;
import app.text.model.core.Paragraph;
import app.text.model.core.TextModel;
import app.text.model.geometry.Bounds;
import app.layout.page.ContainerNode;
import app.text.view.nodes.TableNode;
import app.word.attr.AttributeFactory;
import app.attrs.AttributeSet2;
import app.word.attr.CellContent;
import app.word.control.RevisionChecks;
import app.doc.util.TextEditor;
import app.wp.cache.AttributeCache;
import app.wp.doc.Dispatch;
import app.style2.WpDocument;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

public class RangeEditor {

    public static int findLastRowIndex(TableNode shape) {
        ArrayList rows = shape.getRows();
        int rowCount = rows.size();
        for (int i = 0; i < rowCount; i++) {
            ContainerNode node = (ContainerNode) rows.get(i);
            if (!node.getRowProperties().isHeaderRow()) {
                // This returns the index just before the first non-header row, so it is -1 when
                // row 0 is not a header. When every row is a header, the result falls through to
                // the last index.
                return i - 1;
            }
        }
        return rows.size() - 1;
    }

    public static void updateTableEdges(long startPos, long length, boolean fromStart, TextModel model) {
        // The end is inclusive. A zero length gives endPos = startPos - 1, which can land in a
        // different table from startPos.
        long endPos = startPos + length - 1L;
        TableNode startTable = TableUtils.getTableAt(startPos, model);
        TableNode endTable = TableUtils.getTableAt(endPos, model);

        ContainerNode startRow = null;
        ContainerNode endRow = null;

        if (startTable != null) {
            startRow = startTable.getRowAt(startPos, model);
        }
        if (endTable != null) {
            endRow = endTable.getRowAt(endPos, model);
        }
        if (startTable != null && startRow != null) {
            ContainerNode lastRow = startTable.getRow(startTable.getLastRowIndex());
            applyRowSpanEdits(model, startTable, startRow, lastRow);
        }
        // Only the tail of the start table and the head of a different end table are edited. When
        // both ends fall in the same table, only the first call runs, from startRow to that
        // table's last row.
        if (endTable != null && startTable != endTable && endRow != null) {
            ContainerNode firstRowInTable = endTable.getRow(endTable.getFirstRowIndex());
            applyRowSpanEdits(model, endTable, firstRowInTable, endRow);
        }
    }

    public static void removeTable(TextEditor textEditor, long pos, TextModel model) {
        // Nothing is removed unless a node exists at pos, even if a table lookup would otherwise
        // succeed.
        if (NodeFinder.findNode(model, pos) == null) {
            return;
        }

        TableNode table = TableUtils.getTableAt(pos, model);
        if (table != null) {
            cutRange(textEditor, table);
        }
    }

    public static void removeTablesInRange(TextModel model, long start, long length) {
        TableNode[] tables = TableUtils.getTablesInRange(model, start, start + length);
        ArrayList tableList = TableUtils.getTables(model);

        // Null entries in the array are skipped. For each table, the list entry referenced by its
        // paragraph's list id is cleared after an undo record is added, so undo can restore it.
        for (TableNode table : tables) {
            if (table != null) {
                tableList.remove(table);
                Paragraph paragraph = table.getParagraph();
                if (paragraph != null) {
                    int listIdPropId = 16048;
                    int listId = AttributeLookup.lookup(paragraph.getAttributeData(), listIdPropId);
                    Object listInfo = Dispatch.getObjectAt(model.getBook(), 89, listId);
                    if (listInfo != null) {
                        model.addUndo(new ListItemAction(model, listInfo, listId));
                        Dispatch.setObject(model, model.getBook(), 89, listId, null);
                    }
                }
            }
        }
    }

    public static void setRowHeight(TextModel model, int tableIndex, int row, float height) {
        ISheet table = TableUtils.getSheet(model, tableIndex);
        applyRowHeight(model, table, row, height);
    }

    protected static void applyRowHeight(TextModel model, ISheet table, int row, float height) {
        // Batch mode wraps the undo capture and the attribute write, and is turned off only on the
        // normal path. An exception in between leaves the sheet in batch mode.
        table.setBatchMode(true);
        float currentHeight = getRowHeight(table, row);
        if (model.isUndoEnabled()) {
            model.addUndo(new PropertyChangeAction(
                    model, table.getIndex(), row, Float.valueOf(currentHeight), 100001));
        }
        // The height is stored as model units times 1000, truncated to int, so sub-thousandth
        // fractions are lost.
        setRowAttribute(table, row, 16263, (int) (TableUtils.toModelUnits(height) * 1000.0f));
        table.setBatchMode(false);
    }

    /**
     * heightValue is written as-is, with no unit conversion. It must already be in the scaled
     * model units that getRowHeightRaw returns.
     */
    protected static void applyRowHeightRaw(TextModel model, ISheet table, int row, int heightValue) {
        table.setBatchMode(true);
        float currentHeight = getRowHeight(table, row);
        if (model.isUndoEnabled()) {
            model.addUndo(new PropertyChangeAction(model, table.getIndex(), row, Float.valueOf(currentHeight), 100001));
        }
        setRowAttribute(table, row, 16263, heightValue);
        table.setBatchMode(false);
    }

    public static void setRowHeightInContext(TextModel model, int tableIndex, int row, float height) {
        ISheet table = TableUtils.getSheet(model, tableIndex);
        setRowHeightInSheet(table, row, height);
    }

    protected static void setRowHeightInSheet(ISheet table, int row, float height) {
        table.setBatchMode(true);
        putRowAttribute(table, row, 16263, (int) (TableUtils.toModelUnits(height) * 1000.0f), 0);
        table.setBatchMode(false);
    }

    public static float getRowHeightInContext(TextModel model, int tableIndex, int row) {
        ISheet table = TableUtils.getSheet(model, tableIndex);
        return getRowHeight(table, row);
    }

    public static float getRowHeight(ISheet table, int row) {
        // An invalid stored value is reported as 0, so callers cannot tell an unset height from a
        // zero height.
        int pointHeight = table.getRowProperty(row, 16263);
        if (AttributeValues.isValid(pointHeight)) {
            // This reverses the 1000x scaling of the stored value. For example, a stored 12000
            // becomes 12 points, which is then converted to pixels by POINT_TO_PIXEL.
            return DlgUtility.POINT_TO_PIXEL * pointHeight / 1000.0f;
        }
        return 0.0f;
    }

    protected static int getRowHeightRaw(ISheet table, int row) {
        int pointHeight = table.getRowProperty(row, 16263);
        if (AttributeValues.isValid(pointHeight)) {
            return pointHeight;
        }
        return 0;
    }

    public static void setColumnWidth(TextModel model, int tableIndex, int column, float width) {
        float currentWidth;
        // An undo record is added only when undo is on and the width actually changes. The
        // assignment inside the condition runs only when undo is enabled.
        if (model.isUndoEnabled() && (currentWidth = getColumnWidth(model, tableIndex, column)) != width) {
            model.addUndo(new PropertyChangeAction(
                    model, tableIndex, column, Float.valueOf(currentWidth), 100000));
        }
        ISheet table = TableUtils.getSheet(model, tableIndex);
        setColumnAttribute(table, column, 16260, (int) (TableUtils.toModelUnits(width) * 1000.0f));
    }

    protected static void applyColumnWidth(TextModel model, ISheet table, int column, float width) {
        float currentWidth;
        if (model.isUndoEnabled() && (currentWidth = getColumnWidth(model, table.getIndex(), column)) != width) {
            model.addUndo(new PropertyChangeAction(model, table.getIndex(), column, Float.valueOf(currentWidth), 100000));
        }
        setColumnAttribute(table, column, 16260, (int) (TableUtils.toModelUnits(width) * 1000.0f));
    }

    /**
     * Unlike setColumnWidth, this records no undo.
     */
    public static void setColumnWidthInContext(TextModel model, int tableIndex, int column, float width) {
        ISheet table = TableUtils.getSheet(model, tableIndex);
        setColumnAttribute(table, column, 16260, (int) (TableUtils.toModelUnits(width) * 1000.0f));
    }

    protected static void setColumnWidthInSheet(ISheet table, int column, float width) {
        setColumnAttribute(table, column, 16260, (int) (TableUtils.toModelUnits(width) * 1000.0f));
    }

    public static float getColumnWidth(TextModel model, int tableIndex, int column) {
        ISheet table = TableUtils.getSheet(model, tableIndex);
        int pxWidth = table.getColumnProperty(column, 16260);
        if (AttributeValues.isValid(pxWidth)) {
            return DlgUtility.toPoints(pxWidth) / 1000.0f;
        }
        return 0.0f;
    }

    protected static float getColumnWidthInSheet(ISheet table, int column) {
        int pxWidth = table.getColumnProperty(column, 16260);
        if (AttributeValues.isValid(pxWidth)) {
            return DlgUtility.toPoints(pxWidth) / 1000.0f;
        }
        return 0.0f;
    }

    public static boolean containsTable(TextModel model, TableNode table) {
        ArrayList tables = TableUtils.getTables(model);
        if (tables.size() == 0) {
            return false;
        }
        int tableIdx = tables.indexOf(table);
        if (tableIdx >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Each entry is {row, firstCol, lastCol}, and the column range includes both ends. Every cell
     * in that range must exist, since getCell's result is dereferenced directly.
     */
    public static boolean hasFlaggedCell(TableNode table, int[][] cells) {
        int cellLen = cells.length;
        for (int i = 0; i < cellLen; i++) {
            ContainerNode row = table.getRow(cells[i][0]);
            for (int col = cells[i][1]; col <= cells[i][2]; col++) {
                if (row.getCell(col).getContent().isFlagged()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static TableNode createTable(ISolidObject shape, long pos, TextModel model, int rows, int columns, float height, float width, int style, ColorScheme colorMap, int[] styleIndexes) {
        try {
            model.beginUpdate();
            int tableIdx = TableUtils.allocateSheet(model);
            int tableWidth = TableSetup.getDefaultWidth(model.getBook());
            TableSetup.setTableWidth(model, tableIdx, tableWidth);
            ISheet table = TableUtils.getSheet(model, tableIdx);
            TableUtils.attachSheet(tableIdx, model);
            int cellStartPos = 0;
            int cellFormatId = TableSetup.createCellFormat(model, tableIdx);
            for (int r = 0; r < rows; r++) {
                // Each row gets one extra cell past the last column. cellStartPos counts every one
                // of them, so cell text positions run rows * (columns + 1) long.
                for (int c = 0; c < columns + 1; c++) {
                    table.setCellFormat(r, c, cellFormatId);
                    CellContent cellAttr = createCellStyleAtWithIndex(TableUtils.getFormat(tableIdx, model), model, pos + cellStartPos, style);
                    TableUtils.setCellContent(table, r, c, cellAttr);
                    cellStartPos++;
                }
            }
            // The loop runs over columns but passes the index to setRowHeight, which splits height
            // evenly across indexes 0 to columns - 1. For example, a height of 60 with 3 columns
            // gives 20 each. Index `columns` is then fixed at 12.
            for (int c = 0; c < columns; c++) {
                setRowHeight(model, tableIdx, c, height / columns);
            }
            setRowHeight(model, tableIdx, columns, 12.0f);

            TableNode tableShape = insertLineBreak(pos, null, false, model, tableIdx, rows - 1, columns, false);
            shape.setPGTableByPointer(tableShape);
            ((AlignParams) tableShape.getProperties()).setColorScheme(colorMap);
            ((AlignParams) tableShape.getProperties()).setStyleIndexes(styleIndexes);
            ShapeView controller = (ShapeView) shape.getParent().getView();
            // Only slots 0, 1 and 3 are set; the rest stay 0.
            int[] attrArr = new int[7];
            attrArr[0] = controller.getLayerIndex();
            attrArr[1] = 2;
            attrArr[3] = 2;
            TableSetup.placeTable(shape, tableShape, attrArr, true);
            // Every row is switched to height rule 0 with a fixed DPI-adjusted size, which
            // overrides the sizes set earlier in this method.
            for (int r = 0; r < rows; r++) {
                ContainerNode row = tableShape.getRow(r);
                row.getRowProperties().setHeightRule(0);
                tableShape.setRowSize(r, UIConstants.DPIAdjust(39.17f));
            }
            TableUtils.refreshLayout(tableShape);
            tableShape.getProperties().setAutoFit(false);
            tableShape.getProperties().setNewlyInserted(true);
            tableShape.getProperties().setLeftPadding((float) DlgUtility.convertLength(0, 0.13d));
            tableShape.getProperties().setRightPadding((float) DlgUtility.convertLength(0, 0.13d));
            tableShape.getProperties().setLayoutMode((byte) 3);
            return tableShape;
        } finally {
            model.endUpdate();
        }
    }

    public static void clearTableFormat(ISolidObject shape, long pos, TextModel model, ColorScheme colorMap, CompoundEdit edit) {
        TableNode table = TableUtils.findTable(model, pos);
        if (table == null) {
            return;
        }
        try {
            model.beginUpdate();
            int tableIdx = table.getSheetIndex();
            int tableWidth = TableSetup.getDefaultWidth(model.getBook());
            TableSetup.setTableWidth(model, tableIdx, tableWidth);
            TableFormat tableFormat = TableUtils.getSheet(model, tableIdx).getFormat();
            // This same block of four table-format settings appears in every table setup or reset
            // path here. Change them together.
            tableFormat.setIntAttribute(203, 18, 0);
            tableFormat.setFloatAttribute(203, 20, 0.5f);
            tableFormat.setIntAttribute(203, 21, 0);
            tableFormat.setFloatAttribute(203, 23, 0.5f);
            int columnCount = table.getColumnCount();
            int rowCount = table.getRowCount() - 1;
            for (int c = 0; c < columnCount; c++) {
                TableSetup.resetColumn(model, tableIdx, c);
            }
            TableUtils.refreshLayout(table);
            table.getProperties().setAutoFit(false);
            table.getProperties().setNewlyInserted(false);
            table.getProperties().setLeftPadding((float) DlgUtility.convertLength(0, 0.13d));
            table.getProperties().setRightPadding((float) DlgUtility.convertLength(0, 0.13d));
            table.getProperties().setLayoutMode((byte) 3);
        } finally {
            model.endUpdate();
        }
    }

    public static void clearTableCells(long pos, TextModel model) {
        TableNode table = TableUtils.findTable(model, pos);
        if (table == null) {
            return;
        }
        try {
            model.beginUpdate();
            int tableIdx = table.getSheetIndex();
            int columnCount = table.getColumnCount();
            for (int c = 0; c < columnCount; c++) {
                TableSetup.resetColumn(model, tableIdx, c);
            }
            TableUtils.refreshLayout(table);
            table.getProperties().setAutoFit(false);
            table.getProperties().setNewlyInserted(false);
            table.getProperties().setLeftPadding((float) DlgUtility.convertLength(0, 0.13d));
            table.getProperties().setRightPadding((float) DlgUtility.convertLength(0, 0.13d));
            table.getProperties().setLayoutMode((byte) 3);
        } finally {
            model.endUpdate();
        }
    }

    public static void resetTableFormat(ISolidObject shape, long pos, TextModel model, float height, float width, int flag, ColorScheme colorMap, boolean resetColumns, CompoundEdit edit) {
        TableNode table = TableUtils.findTable(model, pos);
        if (table == null) {
            return;
        }
        try {
            model.beginUpdate();
            int tableIdx = table.getSheetIndex();

            CellStyle2 cellFormat = createStyle(model.getBook());
            applyTableStyle(model, tableIdx, cellFormat, false);

            ISheet sheet = TableUtils.getSheet(model, tableIdx);
            TableFormat tableFormat = sheet.getFormat();
            tableFormat.setIntAttribute(203, 18, 0);
            tableFormat.setFloatAttribute(203, 20, 0.5f);
            tableFormat.setIntAttribute(203, 21, 0);
            tableFormat.setFloatAttribute(203, 23, 0.5f);
            TableSetup.createCellFormat(model, tableIdx);

            int columnCount = table.getColumnCount();
            int rowCount = table.getRowCount() - 1;
            // Columns are reset and zeroed only when the shape reports a default size. The
            // trailing index `rowCount` is always set to 12 whatever the flags are.
            if (shape.isDefaultSize()) {
                for (int c = 0; c < columnCount; c++) {
                    TableSetup.resetColumn(model, tableIdx, c);
                    setColumnWidth(model, tableIdx, c, 0.0f);
                }
            }
            if (resetColumns) {
                for (int r = 0; r < rowCount; r++) {
                    // rowCount is one less than the row count, so when the table has a single row
                    // the division by rowCount is by zero. In float arithmetic that gives Infinity
                    // or NaN rather than an exception.
                    setRowHeight(model, tableIdx, r, height / rowCount);
                }
            }
            setRowHeight(model, tableIdx, rowCount, 12.0f);
            TableUtils.refreshLayout(table);
            table.getProperties().setAutoFit(false);
            table.getProperties().setNewlyInserted(false);
            table.getProperties().setLeftPadding((float) DlgUtility.convertLength(0, 0.13d));
            table.getProperties().setRightPadding((float) DlgUtility.convertLength(0, 0.13d));
            table.getProperties().setLayoutMode((byte) 3);
        } finally {
            model.endUpdate();
        }
    }

    public static int createFillStyle(TextModel model, int isFill, Color forecolor, Color backcolor) {
        return CellAttributes3.encodeEffect(Dispatch.getActionContext(model), 268435479, -1, isFill, -1, null, forecolor, -1, null, backcolor, 0);
    }

    public static TableNode insertTable(TextEditor controller, long startpos, CellRef selection,
                                        TableSpec result, Bounds size, float defaultWidth, boolean output) {
        TextModel model = controller.getDocument();
        TableNode pgtable;
        try {
            model.beginUpdate();
            AttributeFactory dfactory = model.getAttributeFactory();

            // output chooses whether the paragraph searched forward or backward from startpos
            // supplies the attributes before the table. para2 is the paragraph at startpos itself.
            Paragraph para = output ? model.getParagraphForward(startpos) : model.getParagraphBackward(startpos);
            Paragraph para2 = model.getParagraphAt(startpos);
            int tableIdx = TableUtils.allocateSheet(model);
            TableUtils.attachSheet(tableIdx, model);
            boolean midParagraph = startpos != para.getStart(model);
            // The offset skips the one or two newline characters inserted ahead of the table. With
            // a mid-paragraph insert the length is 2, so cell text starts at startpos + 1;
            // otherwise it starts at startpos itself.
            fillTableRange(tableIdx, model, result, size, startpos + (midParagraph ? "\n\n" : "\n").length() - 1L,
                    defaultWidth, para.getAttributes(), para2.getAttributes());
            if (result != null) {
                // The row argument is one less than the spec's row count.
                pgtable = insertLineBreakFormatted(result.getStyleId(), startpos, selection, midParagraph, model, tableIdx,
                        result.getRowCount() - 1, result.getColumnCount(), false);
                // Width mode 0 picks layout mode 3 when a preferred width is set, and 4 otherwise.
                // Modes 1 and 2 map to 0 and 1. Any other mode leaves the layout unchanged.
                if (result.getWidthMode() == 0) {
                    if (result.getPreferredWidth() > 0.0f) {
                        pgtable.getProperties().setLayoutMode((byte) 3);
                        TableUtils.refreshLayout(pgtable);
                    } else {
                        pgtable.getProperties().setLayoutMode((byte) 4);
                    }
                } else if (result.getWidthMode() == 1) {
                    pgtable.getProperties().setLayoutMode((byte) 0);
                } else if (result.getWidthMode() == 2) {
                    pgtable.getProperties().setLayoutMode((byte) 1);
                }
            } else {
                pgtable = insertLineBreak(startpos, selection, midParagraph, model, tableIdx, 0, 1, false);
                pgtable.getProperties().setLayoutMode((byte) 3);
            }
            pgtable.getProperties().setNewlyInserted(true);
            // with change tracking on, the inserted table is marked as a revision by the current user
            if (model.isTrackingChanges() && !RevisionChecks.isRevisionSuppressed(model, startpos)) {
                AttributeSet2 attr = new AttributeSet2();
                dfactory.setRevision(attr,
                        ((WpDocument) model).getRevisionManager()
                        .createRevision(false, null, model.getApplication().getMainControl().getUserProfile().getUser().getName(),
                                1, Calendar.getInstance().getTimeInMillis()));
                long start = pgtable.getStartOffset();
                // For a mid-paragraph insert, the revision range starts one position earlier and
                // is one longer, so the extra break before the table is also marked.
                if (midParagraph) {
                    ((WpDocument) model).setAttributes(start - 1L, pgtable.getEndOffset() - start + 1L, attr);
                } else {
                    ((WpDocument) model).setAttributes(start, pgtable.getEndOffset() - start, attr);
                }
            }

            dfactory.setModified(true);
            dfactory.fireChanged();

            // Actions are enabled only when a main frame exists, so headless documents skip this
            // step.
            if (controller.getDocument() != null && controller.getDocument().getMainFrame() != null) {
                ActionManager actionManager = controller.getDocument().getMainFrame().getActionManager();
                actionManager.setEnabled(1130, true);
                actionManager.setEnabled(1124, true);
                actionManager.setEnabled(1125, true);
                actionManager.setEnabled(1126, true);
                actionManager.setEnabled(1127, true);
                actionManager.setEnabled(1128, true);
                actionManager.setEnabled(1129, true);
                actionManager.setEnabled(1131, true);
            }
        } finally {
            model.endUpdate();
        }
        return pgtable;
    }

    public static long fillTableRange(int index, TextModel model, TableSpec specs, Bounds size, long pos, float defaultWidth, CellRef beginRef, CellRef endRef) {
        applyTableStyle(model, index, createStyle(model.getBook()), true);
        ISheet table = TableUtils.getSheet(model, index);
        TableFormat tableFormat = table.getFormat();
        tableFormat.setIntAttribute(203, 18, 0);
        tableFormat.setFloatAttribute(203, 20, 0.5f);
        tableFormat.setIntAttribute(203, 21, 0);
        tableFormat.setFloatAttribute(203, 23, 0.5f);
        long startPosition = pos;
        // specs is dereferenced here before the null check below. With a null specs this throws
        // before reaching the size branch, so that branch is reached only when specs is non-null
        // and it returns early.
        CellRef address = specs.getTextAttributes();
        CellRef caddress2 = specs.getCellAttributes();
        AttributeCache.getInstance().register(caddress2, model);
        int styleId = 0;

        AttributeFactory dfactory = model.getAttributeFactory();
        if (null != address) {
            // A break type of 1 on the text attributes makes the trailing cell of each row get a
            // copy with break type 1 set. The shared attributes are left unchanged.
            if (dfactory.getBreakType(address) == 1) {
                styleId = 1;
            }
        }
        if (specs != null) {
            int row = specs.getRowCount();
            int column = specs.getColumnCount();
            int cellStartPos = 0;
            for (int r = 0; r < row; r++) {
                for (int c = 0; c < column + 1; c++) {
                    if (c == column) {
                        // the last column gets its own copy of the attributes with break type 1
                        if (styleId != 0) {
                            AttributeSet2 cellFormat = new AttributeSet2(address, model);
                            dfactory.setBreakType(cellFormat, 1);
                            CellContent cellAttr = createFormulaCell(tableFormat, model, (startPosition + cellStartPos), cellFormat, caddress2);
                            TableUtils.setCellContent(table, r, c, cellAttr);
                        } else {
                            CellContent cellAttr = createFormulaCell(tableFormat, model, (startPosition + cellStartPos), address, caddress2);
                            TableUtils.setCellContent(table, r, c, cellAttr);
                        }
                    } else {
                        CellContent cellAttr = createFormulaCell(tableFormat, model, (startPosition + cellStartPos), address, caddress2);
                        TableUtils.setCellContent(table, r, c, cellAttr);
                    }
                    ++cellStartPos;
                }
            }
            // The row index r is passed as a column index to setColumnWidth, so columns 0 to row -
            // 1 are zeroed. Any later columns are left untouched.
            for (int r = 0; r < row; r++) {
                resetCellStyleWithUndo(model, index, r, true);
                setColumnWidth(model, index, r, 0.0f);
            }
            // Width mode 1 gives fixed sizes of 16 for indexes 0 to column - 1 and 12 for the
            // trailing index. A positive defaultWidth splits it evenly instead; for example, 300
            // over 4 gives 75. Otherwise nothing is resized.
            if (specs.getWidthMode() == 1) {
                for (int c = 0; c < column; c++) {
                    setRowHeight(model, index, c, 16.0f);
                }
                setRowHeight(model, index, column, 12.0f);
                return pos;
            } else if (defaultWidth > 0.0f) {
                for (int c = 0; c < column; c++) {
                    setRowHeight(model, index, c, defaultWidth / column);
                }
                setRowHeight(model, index, column, 12.0f);
                return pos;
            }
            return pos;
        }
        if (size != null) {
            CellContent cellAttr = createFormulaCell(tableFormat, model, pos, address, caddress2);
            TableUtils.setCellContent(table, 0, 0, cellAttr);
            cellAttr = createFormulaCell(tableFormat, model, pos + 1L, address, caddress2);
            TableUtils.setCellContent(table, 0, 1, cellAttr);
            // The bounds' height is used as the column width and its width as the row height.
            setColumnWidth(model, index, 0, size.getHeight());
            resetCellStyle(model, index, 0);
            setRowHeight(model, index, 0, size.getWidth());
        }
        return pos;
    }

    public static TableNode fillTableRangeFiltered(TextModel model, long offset, CellRef filter, TableSpec specs, Bounds size, float defaultWidth, boolean reserved, Vector initiativeRanges) {
        try {
            model.beginUpdate();
            AttributeFactory dfactory = model.getAttributeFactory();

            Paragraph para = reserved ? model.getParagraphForward(offset) : model.getParagraphBackward(offset);
            Paragraph para2 = model.getParagraphAt(offset);
            int sheetIndex = TableUtils.allocateSheet(model);
            TableUtils.attachSheet(sheetIndex, model);
            ISheet sheet = TableUtils.getSheet(model, sheetIndex);
            // The merged ranges are set before any content is filled in, because the inner fill
            // asks for each cell's range to skip covered cells.
            sheet.setMergedRanges(initiativeRanges);
            CellStyle2 emptyStyle = new CellStyle2(sheet);
            emptyStyle.ownsStyle = true;
            emptyStyle.ownsFormat = true;
            // A null range vector counts as empty.
            int recordSize = initiativeRanges != null ? initiativeRanges.size() : 0;
            for (int m = 0; m < recordSize; m++) {
                CellRange range = (CellRange) initiativeRanges.get(m);
                sheet.getEditor().applyStyle(sheet, range.getFirstRow(), range.getFirstCol(), range.getLastRow(), range.getLastCol(), emptyStyle, null);
            }
            boolean midParagraph = offset != para.getStart(model);
            // The offset is computed the same way as in insertTable: one extra position is skipped
            // when the insert point is not at the start of its paragraph.
            fillTableRangeFilteredInner(sheetIndex, model, specs, size, offset + (midParagraph ? "\n\n" : "\n").length() - 1L,
                    defaultWidth, para.getAttributes(), para2.getAttributes());
            TableNode pgtable;
            if (specs != null) {
                // A style id of -1 is passed here, where insertTable passes the spec's own style
                // id.
                pgtable = insertLineBreakFormatted(-1, offset, filter, midParagraph, model, sheetIndex, specs.getRowCount() - 1, specs.getColumnCount(), false);
                if (specs.getWidthMode() == 0) {
                    if (specs.getPreferredWidth() > 0.0f) {
                        pgtable.getProperties().setLayoutMode((byte) 3);
                        TableUtils.refreshLayout(pgtable);
                    } else {
                        pgtable.getProperties().setLayoutMode((byte) 4);
                    }
                } else if (specs.getWidthMode() == 1) {
                    pgtable.getProperties().setLayoutMode((byte) 0);
                } else if (specs.getWidthMode() == 2) {
                    pgtable.getProperties().setLayoutMode((byte) 1);
                }
            } else {
                pgtable = insertLineBreak(offset, filter, midParagraph, model, sheetIndex, 0, 1, false);
                pgtable.getProperties().setLayoutMode((byte) 3);
            }
            // with change tracking on, the inserted table is marked as a revision by the current user
            if (model.isTrackingChanges() && !RevisionChecks.isRevisionSuppressed(model, offset)) {
                AttributeSet2 attr = new AttributeSet2();
                dfactory.setRevision(attr,
                        ((WpDocument) model).getRevisionManager()
                        .createRevision(false, null, ((WpDocument) model).getApplication().getMainControl().getUserProfile().getUser().getName(),
                                1, Calendar.getInstance().getTimeInMillis()));
                ((WpDocument) model).setAttributes(pgtable.getStartOffset(), pgtable.getEndOffset() - pgtable.getStartOffset(), attr);
            }

            dfactory.setModified(true);
            dfactory.fireChanged();
            return pgtable;
        } finally {
            model.endUpdate();
        }
    }

    private static long fillTableRangeFilteredInner(int index, TextModel model, TableSpec specs, Bounds size, long pos, float defaultWidth, CellRef beginRef, CellRef endRef) {
        applyTableStyle(model, index, createStyle(model.getBook()), true);
        ISheet table = TableUtils.getSheet(model, index);
        TableFormat tableFormat = table.getFormat();
        tableFormat.setIntAttribute(203, 18, 0);
        tableFormat.setFloatAttribute(203, 20, 0.5f);
        tableFormat.setIntAttribute(203, 21, 0);
        tableFormat.setFloatAttribute(203, 23, 0.5f);
        long startPosition = pos;
        CellRef address = specs.getTextAttributes();
        CellRef caddress2 = specs.getCellAttributes();
        AttributeCache.getInstance().register(caddress2, model);

        if (specs != null) {
            int row = specs.getRowCount();
            int column = specs.getColumnCount();
            int cellStartPos = 0;
            for (int r = 0; r < row; r++) {
                for (int c = 0; c < column + 1; c++) {
                    // cells covered by a merged range get no content of their own
                    CellRange range = findSelectedObject(model, index, r, c);
                    // Cells inside a merged range other than its anchor are skipped, and
                    // cellStartPos advances only for cells that get content, so text positions
                    // stay contiguous across the merged area.
                    if (range != null && (r != range.getRow() || c != range.getCol())) ;
                    else {
                        CellContent cellAttr = createFormulaCell(tableFormat, model, (startPosition + cellStartPos), address, caddress2);
                        TableUtils.setCellContent(table, r, c, cellAttr);
                        ++cellStartPos;
                    }
                }
            }
            for (int r = 0; r < row; r++) {
                resetCellStyleWithUndo(model, index, r, true);
                setColumnWidth(model, index, r, 0.0f);
            }
            if (specs.getWidthMode() == 1) {
                for (int c = 0; c < column; c++) {
                    setRowHeight(model, index, c, 16.0f);
                }
                setRowHeight(model, index, column, 12.0f);
                return pos;
            } else if (defaultWidth > 0.0f) {
                for (int c = 0; c < column; c++) {
                    setRowHeight(model, index, c, defaultWidth / column);
                }
                setRowHeight(model, index, column, 12.0f);
                return pos;
            }
            return pos;
        }
        if (size != null) {
            CellContent cellAttr = createFormulaCell(tableFormat, model, pos, address, caddress2);
            TableUtils.setCellContent(table, 0, 0, cellAttr);
            cellAttr = createFormulaCell(tableFormat, model, pos + 1L, address, caddress2);
            TableUtils.setCellContent(table, 0, 1, cellAttr);
            setColumnWidth(model, index, 0, size.getHeight());
            resetCellStyle(model, index, 0);
            setRowHeight(model, index, 0, size.getWidth());
        }
        return pos;
    }

}
