package emo.spreadsheet;

import game.commonkit.CellFactory;
import game.commonkit.DlgUtility;
import game.commonkit.SheetUtil;
import emo.doors.CellRange;
import emo.doors.DataStore;
import emo.doors.Disposable;
import emo.doors.DoorsObject;
import emo.doors.SheetBase;
import emo.doors.SheetLimits;
import emo.doors.SheetObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.spreadsheet.Cell;
import emo.interfaces.spreadsheet.Workbook;
import emo.interfaces.spreadsheet.Worksheet;

import office.doc.model.core.AttributeSet;
import office.doc.model.core.Document;
import office.doc.model.core.Element;
import app.attrs.CellFormat;
import office.format.names.NameRules;
import sheet.edit.CompoundEdit;
import office.history.edit.Edit;
import office.model.area.data.CellGroup;
import office.model.area.edit.GroupMoveEdit;
import office.model.area.edit.StructureEdit;
import office.model.shape.impl.ShapeModelImpl;
import office.model.text.TextUtil;
import office.richtext.core.AttributeManager;
import office.richtext.core.MutableAttributeSet;
import office.richtext.core.RichText;
import office.richtext.core.RichTextUtil;
import office.richtext.core.TextRun;
import office.sheet.ops.FormatOps;
import office.sheet.ops.SheetAdjuster;
import office.sheet.undo.CellRangeEdit;
import office.sheet.undo.ColumnsEdit;
import office.sheet.undo.RangeChange;
import office.sheet.undo.RangeChanges;
import office.sheet.undo.RegionEdit;
import office.sheet.undo.RowsEdit;
import office.sheet.undo.WholeSheetEdit;
import office.sheet.undo.WrapEdit;
import java.util.Vector;

public class SheetContent extends SheetBase implements SheetObject, Disposable, Worksheet {
    public Workbook sheet;
    private DataStore attributeStore;
    public CellTable cellTable;
    private byte flags;
    private ShapeModel shapeModel;
    private CellGroup[] cellGroups;
    private static int defaultWidth = DlgUtility.toPixels(409.0F);

    /**
     * Applies the reverse direction of a RangeChange. Type 10 shifts groups down and calls
     * setRowSize, type 30 shifts groups right, and type 50 covers the whole sheet. Any other type
     * is a plain region. Types 30 and 50 fall through to the shared tail after the switch. Types
     * 10 and default return early.
     */
    private void dispatchEdit(RangeChange range, boolean undoable, int mode, CompoundEdit edit) {
        int type = range.getType();
        int left = range.getLeft();
        int width = range.getWidth();
        int top = range.getTop();
        int height = range.getHeight();

        switch (type) {
            case 10:
                if (cellGroups != null) {
                    int n = cellGroups.length;
                    int[] oldRows = new int[n];
                    int[] newRows = new int[n];
                    for (int i = 0; i < n; i++) {
                        // Only groups with either bit of mask 12 set take part. The others get -1
                        // in both arrays, so the GroupMoveEdit can tell them apart from groups
                        // that did not move.
                        if ((cellGroups[i].getFlags() & 12) != 0) {
                            newRows[i] = cellGroups[i].getRowIndex();
                            oldRows[i] = newRows[i];
                            if (newRows[i] > top) {
                                // Groups after the insertion row shift down by the inserted height
                                // and are capped at SheetLimits.MAX_ROW. For example, row 12 with
                                // top 10 and height 3 becomes 15. A group exactly on row top does
                                // not move.
                                newRows[i] = newRows[i] + height;
                                if (newRows[i] > SheetLimits.MAX_ROW) {
                                    newRows[i] = SheetLimits.MAX_ROW;
                                }
                                cellGroups[i].setRowIndex(newRows[i]);
                            }
                        } else {
                            oldRows[i] = -1;
                            newRows[i] = -1;
                        }
                    }
                    if (edit != null) {
                        edit.add(new GroupMoveEdit(this, true, range, oldRows, newRows));
                    }
                }
                setRowSize(top, height);
                if (edit != null) {
                    edit.add(new StructureEdit(null, new RowsEdit(this, top, height, false), true));
                }
                return;

            case 30:
                if (cellGroups != null) {
                    int n = cellGroups.length;
                    int[] oldCols = new int[n];
                    int[] newCols = new int[n];
                    for (int i = 0; i < n; i++) {
                        if ((cellGroups[i].getFlags() & 12) != 0) {
                            newCols[i] = cellGroups[i].getColumnIndex();
                            oldCols[i] = newCols[i];
                            if (newCols[i] > left) {
                                // This mirrors the row case: groups to the right of left shift by
                                // width and are capped at SheetLimits.MAX_COLUMN.
                                newCols[i] = newCols[i] + width;
                                if (newCols[i] > SheetLimits.MAX_COLUMN) {
                                    newCols[i] = SheetLimits.MAX_COLUMN;
                                }
                                cellGroups[i].setColumnIndex(newCols[i]);
                            }
                        } else {
                            oldCols[i] = -1;
                            newCols[i] = -1;
                        }
                    }
                    if (edit != null) {
                        edit.add(new GroupMoveEdit(this, true, range, oldCols, newCols));
                    }
                }
                break;

            case 50:
                break;

            default:
                if (undoable) {
                    setRegionAttrs(left, top, width, height, mode);
                } else {
                    setRegionFlags(left, top, width, height);
                }
                if (edit != null) {
                    edit.add(new StructureEdit(null, new RegionEdit(this, left, top, width, height, false), undoable));
                }
                return;
        }

        // Inserting/deleting rows or columns
        deleteRows(left, width);
        if (edit != null) {
            edit.add(new StructureEdit(null, new ColumnsEdit(this, left, width, true), true));
        }
        if (type == 50) {
            if (isWrapRows()) {
                if (edit != null) {
                    edit.add(new WrapEdit(this, flags, true));
                }
                setWrapRows(false);
            }
            if (isWrapColumns()) {
                if (edit != null) {
                    edit.add(new WrapEdit(this, flags, false));
                }
                setWrapColumns(false);
            }
        }
    }

    @Override
    public void applyDoorsAction(CellRange[] targets, int action, CompoundEdit edit) {
        int n = targets.length;
        switch (action) {
            case 3: {
                Worksheet[] views = {this};
                // For action 3 the views are notified before the row ranges change, and
                // commitViews runs after all of them have changed.
                sheet.applyToViews(views, targets, null, 3, true, edit);
                for (int i = 0; i < n; i++) {
                    CellRange t = targets[i];
                    updateRowRange(t.getStartRow(), t.getEndRow(), edit);
                }
                sheet.commitViews(views, targets, 3, edit);
                break;
            }
            case 5:
                for (int i = 0; i < n; i++) {
                    CellRange t = targets[i];
                    updateColumnRange(t.getStartColumn(), t.getEndColumn(), edit);
                }
                break;
            case 7:
                for (int i = 0; i < n; i++) {
                    CellRange t = targets[i];
                    updateRectangleWithAnchor(t.getStartRow(), t.getStartColumn(), t.getEndRow(), t.getEndColumn(), edit);
                }
                break;
            case 9:
                for (int i = 0; i < n; i++) {
                    CellRange t = targets[i];
                    updateRectangle(t.getStartRow(), t.getStartColumn(), t.getEndRow(), t.getEndColumn(), edit);
                }
                break;
        }
        if (action == 5) {
            SheetAdjuster.refresh(this, edit);
            // This assumes shapeModel is a ShapeModelImpl. The anchor edit is created even when
            // edit is null.
            Edit anchorEdit = ((ShapeModelImpl) shapeModel).getAnchors().createEdit();
            if (edit != null) {
                edit.add(anchorEdit);
            }
        }
    }

    private void applyRangeEdit(int left, int top, int width, int height, boolean undoable, CompoundEdit edit) {
        applyEdit(RangeChanges.create(this, left, top, width, height, false), undoable, edit);
    }

    /**
     * Applies a RangeChange in the removing direction, the counterpart of dispatchEdit. Here the
     * undo records are added to edit before the sheet is changed.
     */
    public void applyEdit(RangeChange range, boolean directUndo, CompoundEdit edit) {
        int type = range.getType();
        int left = range.getLeft();
        int width = range.getWidth();
        int top = range.getTop();
        int height = range.getHeight();

        switch (type) {
            case 10: {
                if (cellGroups != null) {
                    int n = cellGroups.length;
                    int[] oldRows = new int[n];
                    int[] newRows = new int[n];
                    for (int i = 0; i < n; i++) {
                        if ((cellGroups[i].getFlags() & 12) != 0) {
                            newRows[i] = cellGroups[i].getRowIndex();
                            oldRows[i] = newRows[i];
                            if (newRows[i] > top) {
                                // A group past the removed block moves up by height, and a group
                                // inside it snaps to top. For example, top 10 and height 3 moves
                                // row 15 to 12 and row 11 to 10.
                                if (newRows[i] > top + height - 1) {
                                    newRows[i] -= height;
                                } else {
                                    newRows[i] = top;
                                }
                                int row = cellGroups[i].getRowAt(0);
                                // The index is kept strictly after the group's first row. If row 0
                                // of the group is 10 and the computed index is 10, it becomes 11,
                                // so a group never covers zero rows.
                                if (newRows[i] <= row) {
                                    newRows[i] = row + 1;
                                }
                                cellGroups[i].setRowIndex(newRows[i]);
                            }
                        } else {
                            oldRows[i] = -1;
                            newRows[i] = -1;
                        }
                    }
                    if (edit != null) {
                        // The arrays are passed as new then old here, the reverse of
                        // dispatchEdit's order, because this edit records a removal.
                        edit.add(new GroupMoveEdit(this, false, range, newRows, oldRows));
                    }
                }
                if (edit != null) {
                    edit.add(new StructureEdit(new RowsEdit(this, top, height, true), null, directUndo));
                }
                setColumnSize(top, height);
                break;
            }

            case 30: {
                if (cellGroups != null) {
                    int n = cellGroups.length;
                    int[] oldCols = new int[n];
                    int[] newCols = new int[n];
                    for (int i = 0; i < n; i++) {
                        if ((cellGroups[i].getFlags() & 12) != 0) {
                            newCols[i] = cellGroups[i].getColumnIndex();
                            oldCols[i] = newCols[i];
                            if (newCols[i] > left) {
                                if (newCols[i] > left + width - 1) {
                                    newCols[i] -= width;
                                } else {
                                    newCols[i] = left;
                                }
                                int col = cellGroups[i].getColumnAt(0);
                                // The same floor is applied to columns: the index stays at least
                                // one past the group's first column.
                                if (newCols[i] <= col) {
                                    newCols[i] = col + 1;
                                }
                                cellGroups[i].setColumnIndex(newCols[i]);
                            }
                        } else {
                            oldCols[i] = -1;
                            newCols[i] = -1;
                        }
                    }
                    if (edit != null) {
                        edit.add(new GroupMoveEdit(this, false, range, newCols, oldCols));
                    }
                }
                if (edit != null) {
                    edit.add(new CellRangeEdit(this, left, -1, left + width - 1, 16383));
                    edit.add(new StructureEdit(new ColumnsEdit(this, left, width, false), null, directUndo));
                }
                // The row limit is capped at min(lastRow, 1048575 + width) + 1 and set before
                // deleteColumns runs.
                cellTable.setRowLimit(1048577, Math.min(cellTable.getLastRow(), 1048575 + width) + 1);
                deleteColumns(left, width);
                break;
            }

            case 50: {
                if (edit != null) {
                    // The whole-sheet snapshot spans rows 0 to 1048575 and columns 0 to 16383.
                    edit.add(new CellRangeEdit(this, 0, 0, 1048575, 16383));
                    edit.add(new StructureEdit(new WholeSheetEdit(this, false), null, directUndo));
                }
                cellTable.setRowLimit(1048577, Math.min(cellTable.getLastRow(), 1048575 + width) + 1);
                deleteColumns(-1, width);
                setColumnSize(-1, height);
                if (isWrapRows()) {
                    if (edit != null) {
                        edit.add(new WrapEdit(this, flags, true));
                    }
                    setWrapRows(false);
                }
                if (isWrapColumns()) {
                    if (edit != null) {
                        edit.add(new WrapEdit(this, flags, false));
                    }
                    setWrapColumns(false);
                }
                break;
            }

            default: {
                // Both branches record the same RegionEdit. Only the mutation differs:
                // insertColumns is used for direct undo, and setRegionWidth otherwise.
                if (directUndo) {
                    if (edit != null) {
                        edit.add(new StructureEdit(new RegionEdit(this, left, top, width, height, true), null, directUndo));
                    }
                    insertColumns(left, top, width, height);
                    break;
                }
                if (edit != null) {
                    edit.add(new StructureEdit(new RegionEdit(this, left, top, width, height, true), null, directUndo));
                }
                setRegionWidth(left, top, width, height);
                break;
            }
        }
    }

    @Override
    public void fillRange(int row, int col, int endRow, int endCol, Object value, CompoundEdit edit) {
        if (edit != null) {
            edit.add(new CellRangeEdit(this, row, col, endRow, endCol));
        }
        // One new Cell instance is shared by every empty position and by every position whose
        // existing object has type 2818048.
        Cell cell = CellFactory.createCell(value);
        for (int r = endRow; r >= row; r--) {
            for (int c = endCol; c >= col; c--) {
                Cell existing = getCellObject(r, c);
                if (existing != null && ((DoorsObject) existing).getDoorsObjectType() != 2818048) {
                    // Other existing cells keep their own object and take only the new value.
                    setCellObject(r, c, existing.withValue(value));
                } else {
                    setCellObject(r, c, cell);
                }
            }
        }
        // This marks the sheet dirty with bit 2 once, after the whole range is filled.
        markDirty(2L);
    }

    @Override
    public void applyFormatAt(int row, int col, CellFormat format, CompoundEdit edit) {
        FormatOps.applyFormat(sheet, this, row, col, row, col, format, edit);
    }

    @Override
    public void clearCellAt(int row, int col, CompoundEdit edit) {
        FormatOps.clearFormat(this, row, col, row, col, edit);
    }

    @Override
    public void applyFormatRange(int startRow, int startCol, int endRow, int endCol, CellFormat format, CompoundEdit edit) {
        FormatOps.applyFormat(sheet, this, startRow, startCol, endRow, endCol, format, edit);
    }

    @Override
    public void applyFormatToObjects(CellRange[] targets, int type, CellFormat format, boolean adjustHeight, boolean fillBackground, CompoundEdit edit) {
        // Targets are processed from last to first. View updates, height changes and background
        // fills run once, after every target has been formatted.
        for (int i = targets.length - 1; i >= 0; i--) {
            CellRange t = targets[i];
            FormatOps.applyObjectFormat(sheet, this, t.getFirstRow(), t.getFirstColumn(), t.getLastRow(), t.getLastColumn(), type, format, edit, false);
        }
        sheet.applyToViews(new Worksheet[]{this}, targets, format, 24, false, edit);
        if (adjustHeight && format.changesHeight()) {
            SheetAdjuster.adjustHeights(this, targets, edit);
        }
        if (fillBackground && format.hasBackground()) {
            SheetAdjuster.fillBackground(this, targets, format, edit);
        }
    }

    @Override
    public void applyAttributesToObjects(CellRange[] targets, int type, CellFormat format, int flags, boolean adjustHeight, boolean fillBackground, CompoundEdit edit) {
        int n = targets.length;
        // The wildcard and reserved checks are computed once for the format name and shared across
        // all targets.
        boolean hasWildcard = SheetUtil.hasWildcard(format.name);
        boolean hasReserved = SheetUtil.hasReserved(format.name);
        for (int i = 0; i < n; i++) {
            CellRange t = targets[i];
            applyCellAttributes(t.getStartRow(), t.getStartColumn(), t.getEndRow(), t.getEndColumn(), type, format, hasWildcard, hasReserved, flags, edit);
        }
        sheet.applyToViews(new Worksheet[]{this}, targets, format, 24, false, edit);
        if (adjustHeight && format.changesHeight()) {
            SheetAdjuster.adjustHeights(this, targets, edit);
        }
        if (fillBackground && format.hasBackground()) {
            SheetAdjuster.fillBackground(this, targets, format, edit);
        }
    }

    /**
     * For every type except 1, each cell's text is updated to carry the new character attributes
     * before the cell format is applied to the range. Type 1 applies the cell format only.
     */
    private void applyCellAttributes(int startRow, int startCol, int endRow, int endCol, int type, CellFormat format, boolean hasWildcard, boolean hasReserved, int flags, CompoundEdit edit) {
        if (edit != null) {
            edit.add(new CellRangeEdit(this, startRow, startCol, endRow, endCol, false, true));
        }
        if (type != 1) {
            Cell lastOld = null;
            Cell lastNew = null;
            // The last row scanned is min(getWidth(), endRow), and each row stops at its own
            // length, so cells beyond the stored data are never visited.
            int maxRow = Math.min(getWidth(), endRow);
            Document doc = SheetUtil.getDocument(this);
            for (int r = maxRow; r >= startRow; r--) {
                int lastCol = getRowLength(r) - 1;
                if (lastCol > endCol) {
                    lastCol = endCol;
                }
                for (int c = lastCol; c >= startCol; c--) {
                    Cell cell = getCellObject(r, c);
                    Object obj = cell != null ? cell.getValue() : null;
                    if (obj instanceof RichText) {
                        // Cells sharing the previous cell's rich text and style reuse its result
                        if (cell == lastOld || (lastOld != null && cell != null
                                && lastOld.getValue() == obj && cell.getStyleId() == lastOld.getStyleId())) {
                            setCellObject(r, c, lastNew);
                        } else if (!tryReuseCell(doc, (RichText) obj, format, hasWildcard, hasReserved, r, c)) {
                            cell = getCellObject(r, c);
                            obj = cell != null ? cell.getValue() : null;
                            lastOld = cell;
                            if (obj instanceof RichText) {
                                // The clone is given the attribute store, so the attributes are
                                // applied to the copy and the original RichText is left unchanged.
                                RichText span = (RichText) ((RichText) obj).clone(attributeStore, -1, attributeStore, -1, 0);
                                TextUtil.applyAttributes(this, span.getStartOffset(doc), span.getEndOffset(doc), buildAttributeSet(this, format, flags));
                                lastNew = cell.withValue(span);
                                setCellObject(r, c, lastNew);
                            }
                        }
                    } else if (obj instanceof String) {
                        String text = (String) obj;
                        // Plain strings get a trailing "\r" so they end the same way as the
                        // paragraph text that rich text returns.
                        if (!text.endsWith("\r")) {
                            text = text.concat("\r");
                        }
                        applyStringValue(doc, text, format, hasWildcard, hasReserved, flags, r, c);
                    }
                }
            }
        }
        FormatOps.applyCellFormat(sheet, this, startRow, startCol, endRow, endCol, type, format, null);
    }

    /**
     * Returns null when format is null. Only the properties marked as set are copied. flags
     * selects which fonts are set: 0 sets the single font, 1 the ASCII and high-ANSI pair, and 2
     * the East Asian and complex-script pair. Any other value sets no font.
     */
    private AttributeSet buildAttributeSet(Worksheet sheet, CellFormat format, int flags) {
        if (format == null) {
            return null;
        }
        AttributeManager attrType = SheetUtil.getDocument(sheet).getAttributeManager();
        MutableAttributeSet attrs = new MutableAttributeSet();
        if (format.fontSet) {
            if (flags == 0) {
                attrType.setFont(attrs, format.font);
            } else if (flags == 1) {
                attrType.setAsciiFont(attrs, format.asciiFont);
                attrType.setHighAnsiFont(attrs, format.asciiFont);
            } else if (flags == 2) {
                attrType.setEastAsianFont(attrs, format.asianFont);
                attrType.setComplexScriptFont(attrs, format.asianFont);
            }
        }
        if (format.sizeSet) {
            attrType.setFontSize(attrs, format.size);
            attrType.setComplexFontSize(attrs, format.size);
        }
        if (format.styleSet) {
            attrType.setFontStyle(attrs, format.style);
        }
        if (format.colorSet) {
            attrType.setColor(attrs, format.color);
        }
        if (format.underlineSet) {
            attrType.setUnderline(attrs, format.underline);
        }
        if (format.strikethroughSet) {
            attrType.setStrikethrough(attrs, format.strikethrough);
        }
        if (format.superscriptSet) {
            attrType.setSuperscript(attrs, format.superscript);
        }
        if (format.subscriptSet) {
            attrType.setSubscript(attrs, format.subscript);
        }
        if (format.shadowSet) {
            attrType.setShadow(attrs, format.shadow);
        }
        return attrs;
    }

    private void applyStringValue(Document doc, String text, CellFormat format, boolean hasWildcard, boolean hasReserved, int flags, int row, int col) {
        CellFormat existing = getCellStyleFromDict(row, col);
        // Nothing happens unless the name changes. A wildcard name leaves the cell untouched.
        if (format.nameSet && !format.name.equals(existing.name)) {
            if (hasWildcard) {
                return;
            }
            AttributeSet existingAttrs = buildAttributeSet(this, existing, flags);
            Vector parts = splitTextRuns(doc, text, format, hasWildcard, hasReserved, existing, existingAttrs);
            // The cell becomes rich text only when the split produced more than one run. With one
            // run the plain string is kept.
            if (parts != null && parts.size() > 1) {
                TextRun[] arr = new TextRun[parts.size()];
                parts.toArray(arr);
                RichText span = TextUtil.createRichText(doc, arr);
                Cell cell = getCellObject(row, col);
                cell = cell.withValue(span);
                setCellObject(row, col, cell);
            }
        }
    }

    // Returns true when the cell's rich text was replaced by plain text.
    private boolean tryReuseCell(Document doc, RichText span, CellFormat format, boolean hasWildcard, boolean hasReserved, int row, int col) {
        // A null style is treated as the name "". A matching name with uniform attributes leaves
        // the cell alone.
        CellFormat existing = getCellStyleFromDict(row, col);
        String existingName = existing == null ? "" : existing.name;
        if (format.nameSet && format.name.equals(existingName)) {
            if (isUniformRange(span)) {
                return false;
            }
        }
        if (!format.nameSet) {
            return false;
        }
        int startRow = span.getFirstParagraph(doc);
        int endRow = span.getEndParagraph(doc);
        boolean stringCell = SheetUtil.isText(span.getText());
        // For text cells the query starts one position later, past the leading position.
        long[] queryArgs = new long[]{1L, 0L,
                stringCell ? span.getStartOffset(doc) + 1L : span.getStartOffset(doc),
                span.getEndOffset(doc)};
        if (TextUtil.matchesFormat(doc, queryArgs, format)) {
            if (format.nameSet) {
                // Text that matches the format, has a standard name and a single paragraph is
                // turned back into a plain string without its trailing "\r". This is the only path
                // that returns true.
                if (NameRules.isStandard(format.name) && endRow - startRow == 1) {
                    Cell cell = getCellObject(row, col);
                    String text = span.getText();
                    if (text.endsWith("\r")) {
                        text = text.substring(0, text.length() - 1);
                    }
                    cell = cell.withValue(text);
                    setCellObject(row, col, cell);
                    return true;
                }
            }
        }
        DataStore store = span.getStore();
        Vector parts = new Vector();
        // Otherwise the runs are rebuilt paragraph by paragraph. Entry 0 of each paragraph is
        // skipped, and a null run ends that paragraph.
        for (int r = startRow; r < endRow; r++) {
            int len = store.getSize(r);
            if (len > 1) {
                Object[] paras = store.getEntries(r);
                for (int c = 1; c < len; c++) {
                    TextRun ref = (TextRun) paras[c];
                    if (ref == null) {
                        break;
                    }
                    Vector sub = splitTextRuns(doc, ref.getText(), format, hasWildcard, hasReserved, existing, ref.getAttributes());
                    if (sub != null) {
                        parts.addAll(sub);
                    } else {
                        parts.add(ref);
                    }
                }
            }
        }
        TextRun[] arr = new TextRun[parts.size()];
        parts.toArray(arr);
        RichText result = TextUtil.createRichText(doc, arr);
        setCellObject(row, col, getCellObject(row, col).withValue(result));
        // The false result also covers this branch, where the rich text has just been replaced.
        // Callers then read the cell again.
        return false;
    }

    // True when neighbouring elements of the rich text carry the same character attributes.
    public boolean isUniformRange(RichText span) {
        Document doc = SheetUtil.getDocument(this);
        Element[] refs = RichTextUtil.getElements(doc, span);
        AttributeManager attrType = doc.getAttributeManager();
        // Adjacent pairs are compared, so text with zero or one element counts as uniform.
        for (int i = 0; i < refs.length - 1; i++) {
            if (!attrType.getFontName(refs[i].getAttributes()).equals(attrType.getFontName(refs[i + 1].getAttributes()))) {
                return false;
            }
            if (attrType.getComplexScriptFont(refs[i].getAttributes()) != attrType.getComplexScriptFont(refs[i + 1].getAttributes())) {
                return false;
            }
            if (attrType.getFont(refs[i].getAttributes()) != attrType.getFont(refs[i + 1].getAttributes())) {
                return false;
            }
            if (attrType.getStrikethrough(refs[i].getAttributes()) != attrType.getStrikethrough(refs[i + 1])) {
                return false;
            }
            if (attrType.getCharSpacing(refs[i].getAttributes()) != attrType.getCharSpacing(refs[i + 1])) {
                return false;
            }
            if (attrType.getUnderline(refs[i].getAttributes()) != attrType.getUnderline(refs[i + 1])) {
                return false;
            }
            if (attrType.getComplexFontSize(refs[i]) != null
                    && !attrType.getComplexFontSize(refs[i].getAttributes()).equals(attrType.getComplexFontSize(refs[i + 1]))) {
                return false;
            }
        }
        return true;
    }
}
