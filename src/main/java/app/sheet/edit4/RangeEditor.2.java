package app.sheet.edit4;

import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.props.ErrorValue;
import formula.eval.FormulaFormatter;
import app.format2.CellStyle2;
import app.format2.DataSeries;
import app.format2.PictureObject;
import doc.edit.EditController;
import app.view.control.ControlEditor;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.doc.text.model.CellRef;
import app.doc.text.model.DocumentModel;
import app.doc.text.model.TextEvent;
import app.doc.text.model.TextRun;
import app.media.MediaObject;
import app.sheet.edit3.TableTextConverter;
import app.commands.ActionCommand;
import app.commands.CellCommand;
import app.commands.CellRangeAction;
import app.border2.TableHelper;
import app.style2.CellLookup;
import app.style2.SprmUtil;
import app.style2.TextEditUtil;
import app.style2.ViewRefresher;
import app.style2.WpDocument;
import app.hyperlink.LinkController;
import app.text.layout3.LineBreakLayout;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.wp.format.BorderUtil;
import app.attrs.AttributeSet2;
import app.attrs.BitMaskUtil;
import app.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.system.AppContext2;
import java.util.Vector;

public class RangeEditor {
    public static boolean editingLocked;

    protected static CellRef[] resolveRefPair(DocumentModel doc, DoorData doors, RowSpanElement attr) {
        CellRef[] result = new CellRef[2];
        if (attr == null) return result;
        FtRangeAttr range = (FtRangeAttr) CellLookup.getCell(doors, attr.getStartRow(doc), 0);
        ShapeNode prev = TableHelper.createTableFromCell(range, doc);
        ShapeNode prevPrev = prev;
        // Walk out of nested tables until the outermost paragraph is reached
        while (prevPrev != null) {
            int idx = prevPrev.getSheetIndex();
            prev = prevPrev;
            Object val = TableHelper.getCellValue(TableHelper.getSheetAt(doc, idx), prev.getAnchorRow(),
                    prev.getAnchorColumn());
            if (val == null) return result;
            attr = (RowSpanElement) val;
            int row = attr.getStartRow(doc);
            DoorData doorData = TableHelper.getDoorsAt(idx, doc);
            range = (FtRangeAttr) CellLookup.getCell(doorData, row, 0);
            prevPrev = TableHelper.createTableFromCell(range, doc);
        }
        result[0] = range.getAttributeRef();
        TextEditor actve = EditorHelper.getNavigationService().getEditor(doc);
        if (actve == null) actve = EditorHelper.getActiveEditor(doc.getView().getFrame().getAppContext());
        if (actve == null) {
            AppContext2 ac = doc.getView().getFrame().getAppContext();
            if (ac != null && ac.getMode() == 2) actve = TableHelper.getEditingSheet(ac);
        }
        if (actve != null) {
            CellRef editCell = actve.getStyleResolver().getAttributesAt(range.getStartPos());
            result[1] = editCell;
        } else result[1] = null;
        return result;
    }

    public static RowSpanElement createFormulaCell(DoorData cellInfo, DocumentModel doc, long startPos,
                                                   CellRef formulaStyleRef, CellRef cellStyleRef) {
        LineBreakLayout.getInstance().adjustShape(cellStyleRef, doc);
        CellFormat s = doc.getCellFormat();
        AttributeSet2 fs = null;
        if (formulaStyleRef != null) {
            fs = new AttributeSet2(formulaStyleRef, doc);
            s.setFontIndex(fs, Integer.MIN_VALUE);
            s.setOrder(fs, Integer.MIN_VALUE);
            s.setLinked(fs, false);
            if (doc.isCompatibilityMode()) s.setIntArray(fs, null);
            SprmUtil.setAttribute(fs, 16362, Integer.MIN_VALUE);
        }
        TextRun cellText = TextEditUtil.createRun(doc, cellStyleRef, new char[0]);
        RowSpanElement attr = (RowSpanElement) BitMaskUtil.createElement(doc, cellInfo, (short) 10000);
        int row = attr.getStartRow(doc);
        TextRun data = TextEditUtil.createRunRange(doc, fs, startPos, startPos + 1);
        data.setAttributeIndex(s.evaluate(data, null, fs), doc);
        s.clearCache();
        CellLookup.setCell(doc, cellInfo, row, 0, data);
        CellLookup.setCell(doc, cellInfo, row, 1, cellText);
        return attr;
    }

    public static void writeCellText(TextEditor tea, ShapeNode shape, int row, int Col, SheetStorage cellInfo,
                                     CellRef cellRef) {
        PageLayout pg = shape.getCell(row, Col);
        if (pg.isCovered()) pg = pg.getMasterCell();
        CellRange cr = pg.getRange();
        DocumentModel doc = shape.getDocument();
        SheetModel2 sheet = TableHelper.getSheetAt(doc, shape.getSheetIndex());
        String ft = FormulaFormatter.toText(cellInfo.getItems(), sheet, row, Col);
        String d;
        if (ft.equals("=NOW()")) {
            d = BorderUtil.formatDate((Double) cellInfo.getPayload(), "");
        }
        else d = toDisplayString(cellInfo, sheet);
        d = normalizeWhitespace(d);
        try {
            doc.beginEdit();
            if (tea == null) tea = EditorHelper.getActiveEditor(((WpDocument) doc).getAppContext());
            long selStart = tea.getSelectionStart();
            long selEnd = tea.getSelectionEnd();
            long start = pg.getStart();
            long end = pg.getEnd();
            replaceCellObjectWithUndo(doc, sheet, cr.getStartRow(), cr.getStartColumn(), cellInfo);
            pg.getState().setModified(true);
            CellFormat s = doc.getCellFormat();
            if (s.getRunKind(doc.getRunAt(start)) == 1) {
                doc.replaceText(start + 1, end - start, d, cellRef);
            }
            else if (s.getRunKind(doc.getRunAt(start)) == 2) {
                doc.replaceText(start, end - start - 2, d, cellRef);
            } else doc.replaceText(selStart, selEnd - selStart, d, cellRef);
            ViewRefresher.refresh(doc.getView().getFrame().getAppContext(), null);
        } finally {
            doc.endEdit();
        }
    }

    public static String toDisplayString(SheetStorage val, SheetModel2 sm) {
        Object result = val.getPayload();
        if (result instanceof DataSeries) {
            int fmtType = sm.getFormatType();
            return ((DataSeries) result).toText(fmtType);
        } else if (result instanceof MediaObject)
            return ((MediaObject) result).getFileName();
        else if (result instanceof ErrorValue)
            return ((ErrorValue) result).getText();
        else if (result instanceof ControlEditor)
            return ((ControlEditor) result).getLabel();
        else if (result instanceof EditController)
            return ErrorValue.getErrorText(13);
        else if (result instanceof PictureObject)
            return ErrorValue.getErrorText(13);
        else if (result instanceof SheetViewport)
            return result.toString();
        return SheetUtils.formatNumberText(result);
    }

    // If the text starts with a control or special character, every occurrence of it becomes a space
    private static String normalizeWhitespace(String s) {
        if (s == null) return "";
        int len = s.length();
        if (len == 0) return s;
        char ch = s.charAt(0);
        switch (ch) {
            case 7:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 1600:
            case 8194:
            case 8195:
            case 65535:
                return s.replace(ch, ' ');
            case 1:
            case 2:
            case 5:
            case 6:
            case 8:
                return s.replace(ch, ' ');
            default:
                return s;
        }
    }

    private static RowSpanElement copyRowsWithHeader(DocumentModel doc, DoorData src, DoorData dst,
                                                     int startRow, int endRow, int[] holder) {
        CellFormat s = doc.getCellFormat();
        int styleIdx = s.lookupIndexValue(-1, 268435468);
        RowSpanElement attr = new RowSpanElement(dst, -1, -1, styleIdx, (short) 10000);
        int numCol = 0;
        for (int i = startRow; i <= endRow; i++) {
            int col = CellLookup.getColumnCount(src, i);
            numCol = (numCol < col) ? col : numCol;
        }
        FtRangeAttr data = (FtRangeAttr) CellLookup.getCell(src, endRow, 0);
        TextLeaf bodyData = (TextLeaf) CellLookup.getCell(src, endRow, numCol - 1);
        if (canCopyCell(doc, data, bodyData)) {
            holder[0] = 1;
            CellLookup.allocateRows(dst, attr, endRow - startRow + 2, numCol);
            int row = attr.getStartRow(doc);
            for (int i = startRow; i <= endRow; i++) {
                for (int j = 0; j < numCol; j++) {
                    CellLookup.setCell(doc, dst, row, j, CellLookup.getCell(src, i, j));
                }
                row++;
            }
            TextRun bodyRecord = TextEditUtil.createRun(doc, null, new char[0]);
            FtRangeAttr metaRecord = data;
            long pos = metaRecord.getDocumentPosition(doc);
            if (doc.isUndoRecording()) doc.addUndo(new CellCommand(doc, pos, 1, 0));
            doc.removeText(pos, 1, true);
            CellLookup.setCell(doc, dst, row, 0, TextEditUtil.createRunRange(doc, null, pos, pos + 1));
            CellLookup.setCell(doc, dst, row, 1, bodyRecord);
            return attr;
        }
        CellLookup.allocateRows(dst, attr, endRow - startRow + 1, numCol);
        int row = attr.getStartRow(doc);
        for (int i = startRow; i <= endRow; i++) {
            for (int j = 0; j < numCol; j++) {
                CellLookup.setCell(doc, dst, row, j, CellLookup.getCell(src, i, j));
            }
            row++;
        }
        return attr;
    }

    private static RowSpanElement copyRows(DocumentModel doc, DoorData src, DoorData dst, int startRow) {
        return copyRowsWithSeries(doc, src, dst, startRow, null);
    }

    private static RowSpanElement copyRowsWithSeries(DocumentModel doc, DoorData src, DoorData dst, int startRow, int[] holder) {
        CellFormat s = doc.getCellFormat();
        int styleIdx = s.lookupIndexValue(-1, 268435468);
        RowSpanElement attr = new RowSpanElement(dst, -1, -1, styleIdx, (short) 10000);
        FtRangeAttr data = (FtRangeAttr) CellLookup.getCell(src, startRow, 0);
        int maxRow = CellLookup.getColumnCount(src, startRow);
        TextLeaf format = (TextLeaf) CellLookup.getCell(src, startRow, maxRow - 1);
        int end = 0;
        // Count the following rows that continue the same run (linked or plain-formatted paragraphs)
        if (holder != null && startRow + 1 < holder[1]) {
            LinkController linkHandler = new LinkController(doc);
            FtRangeAttr r = data;
            long pos = r.getEndPos() - 1;
            long pp = linkHandler.findLinkEnd(pos, pos, pos);
            boolean hasLink = (!editingLocked && pp > pos);
            int attrVal = s.getAttrValueOf(r.getAttributeRef(), -311);
            if ((hasLink) || (attrVal == 0 || attrVal == -48 || attrVal == 1)) {
                for (int i = 1; startRow + i < holder[1]; i++) {
                    r = (FtRangeAttr) CellLookup.getCell(src, startRow + i, 0);
                    pos = (r != null) ? r.getEndPos() - 1 : 0;
                    pp = linkHandler.findLinkEnd(pos, pos, pos);
                    hasLink = (r != null) ? (pp > pos) : false;
                    attrVal = (r != null) ? s.getAttrValueOf(r.getAttributeRef(), -311) : -1;
                    if ((hasLink) || (attrVal == 0 || attrVal == -48 || attrVal == 1)) {
                        end++;
                    } else break;
                }
                end++;
            }
        }
        int row;
        if (end == 0 && canCopyCell(doc, data, format)) {
            CellLookup.allocateRows(dst, attr, 2, maxRow);
            row = attr.getStartRow(doc);
            for (int i = 0; i < maxRow; i++) {
                CellLookup.setCell(doc, dst, row, i, CellLookup.getCell(src, startRow, i));
            }
            char[] c = new char[]{'\r'};
            CellRef r1 = format.getAttributeRef();
            AttributeSet2 fs = new AttributeSet2(r1, doc);
            s.setIntArray(fs, null);
            TextRun bodyRecord = TextEditUtil.createRun(doc, fs, c);
            FtRangeAttr metaRecord = data;
            long pos = metaRecord.getDocumentPosition(doc);
            if (doc.isUndoRecording()) doc.addUndo(new CellCommand(doc, pos, 1, 0));
            doc.removeText(pos, 1, true);
            AttributeSet2 fs2 = null;
            TextRun h = TextEditUtil.createRunRange(doc, null, pos, pos + 1);
            r1 = metaRecord.getAttributeRef();
            if (r1 != null) {
                fs2 = new AttributeSet2();
                int attrVal = s.getAttr307Index(r1);
                if (attrVal != 1) s.setAttr307(fs2, attrVal);
                s.setFontIndex(fs2, Integer.MIN_VALUE);
                s.setOrder(fs2, Integer.MIN_VALUE);
                s.setChildRecord(fs2, null);
                s.setTabStops(fs2, null);
                s.setHeaderRows(fs2, null);
                s.setFooterRows(fs2, null);
                s.setSectionBreaks(fs2, null);
                s.setTextures(fs2, null);
                TableTextConverter.refreshCellAt(doc, pos - 1);
            }
            h.setAttributeIndex(s.evaluate(h, null, fs2), doc);
            s.clearCache();
            row = row + 1;
            CellLookup.setCell(doc, dst, row, 0, h);
            CellLookup.setCell(doc, dst, row, 1, bodyRecord);
            row = row + 1;
        } else {
            CellLookup.allocateRows(dst, attr, 1 + end, maxRow);
            row = attr.getStartRow(doc);
            for (int i = 0; i < maxRow; i++) {
                CellLookup.setCell(doc, dst, row, i, CellLookup.getCell(src, startRow, i));
            }
            row = row + 1;
        }
        for (int i = 0; i < end; i++) {
            startRow = startRow + 1;
            if ((FtRangeAttr) CellLookup.getCell(src, startRow, 0) != null) {
                maxRow = CellLookup.getColumnCount(src, startRow);
                for (int j = 0; j < maxRow; j++) {
                    CellLookup.setCell(doc, dst, row, j, CellLookup.getCell(src, startRow, j));
                }
                row = row + 1;
                holder[0] = startRow;
            }
        }
        return attr;
    }

    public static boolean isPlainFormat(DocumentModel doc, FtRangeAttr ftRangeAttr) {
        CellFormat s = doc.getCellFormat();
        int attrVal = s.getAttrValueOf(ftRangeAttr.getAttributeRef(), -311);
        return (attrVal == 0 || attrVal == 1 || attrVal == -48);
    }

    public static boolean canCopyCell(DocumentModel doc, FtRangeAttr strAttr, TextLeaf data) {
        if (data != null) {
            CellRef r = data.getAttributeRef();
            int f = doc.getCellFormat().getAttr16370(r);
            if (f > 0) return true;
        }
        CellFormat s = doc.getCellFormat();
        int attrVal = s.getAttrValueOf(strAttr.getAttributeRef(), -311);
        return (attrVal == 0 || attrVal == 1 || attrVal == -48);
    }

    protected static ActionList insertRow(DocumentModel doc, int sheetIdx, int row) {
        return insertRows(doc, sheetIdx, row, 1);
    }

    public static ActionList insertRows(DocumentModel doc, int sheetIdx, int startRow, int count) {
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIdx);
        CompoundEdit edit = new CompoundEdit();
        if (isPreviewEnabled())
            edit.addEdit(TableHelper.getSheetModel(doc).createShiftEdit(sheet, startRow, 0, startRow + count - 1, 16383, false, true, true));
        edit.addEdit(new CellRangeAction(sheet, null, new CellRange(startRow, 0, startRow + count - 1, 16383), true));
        sheet.insertRows(startRow, count);
        edit.end();
        return edit;
    }

    public static ActionList insertColumn(DocumentModel doc, int sheetIdx, int col) {
        return insertColumns(doc, sheetIdx, col, 1);
    }

    public static ActionList insertColumns(DocumentModel doc, int sheetIdx, int startCol, int count) {
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIdx);
        CompoundEdit edit = new CompoundEdit();
        if (isPreviewEnabled())
            edit.addEdit(TableHelper.getSheetModel(doc).createShiftEdit(sheet, 0, startCol, 1048575, startCol + count - 1, false, true, false));
        edit.addEdit(new CellRangeAction(sheet, null, new CellRange(0, startCol, 1048575, startCol + count - 1), false));
        sheet.insertColumns(startCol, count);
        edit.end();
        return edit;
    }

    private static boolean isPreviewEnabled() {
        return false;
    }

    public static void fillSelection(TableObject model, SheetModel2 sm, ContainerNode items, PageLayout currentPage,
                                     int amount, boolean prev) {
        DocumentModel doc = model.getDocument();
        long pos0 = doc.getStartOffset(items.getKey());
        long pos1 = doc.getEndOffset(items.getKey());
        TextEvent edit = newRangeAt(doc, pos0, pos1 - pos0, 4);
        TextEvent ci = null;
        if (doc.isUndoRecording()) {
            ci = newRangeAt(doc, pos0, pos1 - pos0, 4);
            doc.addUndo(new ActionCommand((ShapeNode) items.getTable(), ci, 9, 0));
        }
        int idx = sm.getSheetIndex();
        CellRange cr = currentPage.getRange();
        long insPos = -1;
        if (prev) {
            long start = currentPage.getStart();
            PageLayout[] nodes = new PageLayout[1];
            CellRange cr2 = new CellRange(cr.getStartRow(), cr.getStartColumn() - amount, cr.getStartRow(),
                    cr.getStartColumn() - amount);
            PageLayout tn = new TableSegment(items, cr2);
            CellStyle2 s2 = TableHelper.getStyleCopy(doc, idx, cr.getStartRow(), cr.getStartColumn());
            applyCellStyle(doc, idx, cr2.getStartRow(), cr2.getStartColumn(), s2);
            nodes[0] = tn;
            if (doc.isUndoRecording()) doc.addUndo(new CellCommand(doc, start, 1, 0));
            insPos = start;
            doc.removeText(insPos, 1, true);
            AttributeSet2 fs = new AttributeSet2(doc.getParagraphAt(currentPage.getStart()).getAttributeRef(), doc);
            AttributeSet2 fs2 = new AttributeSet2(doc.getRunAt(currentPage.getStart()).getAttributeRef(), doc);
            tn.setElement(createFormulaCell(TableHelper.getDoorsAt(idx, doc), doc, insPos, fs, fs2));
            tn.getState().setOffset(items.getOffset());
            edit.addChild(newTableSelection((ShapeNode) items.getTable(), nodes[0], ci));
            items.insertCells(doc, currentPage.getIndex(), 0, nodes, edit, ci);
            if (amount > 1) {
                int r1 = cr2.getStartRow();
                int r2 = r1;
                int c1 = cr2.getStartColumn();
                int c2 = c1 + amount - 1;
                Vector v = sm.getMergeList();
                if (v == null) v = new Vector();
                cr2.setBounds(r1, c1, r2, c2);
                s2.merged = true;
                s2.mergeChanged = true;
                v.add(new CellRange(r1, c1, r2, c2));
                sm.setMergeList(v);
                rebuildMerges(doc, model);
                TableHelper.refreshTable(model);
            }
        } else {
            PageLayout prevPg = currentPage.getPrevious();
            CellStyle2 s2 = TableHelper.getStyleCopy(doc, idx, prevPg.getRange().getStartRow(),
                    prevPg.getRange().getStartColumn());
            applyCellStyle(doc, idx, cr.getStartRow(), cr.getStartColumn(), s2);
            currentPage.getState().setOffset(items.getEndOffset());
            long start = currentPage.getEnd();
            PageLayout[] nodes = new PageLayout[1];
            CellRange cr2 = new CellRange(cr.getStartRow(), cr.getStartColumn() + amount, cr.getStartRow(),
                    cr.getStartColumn() + amount);
            PageLayout tn = new TableSegment(items, cr2);
            nodes[0] = tn;
            if (doc.isUndoRecording()) doc.addUndo(new CellCommand(doc, start, 1, 0));
            insPos = start;
            doc.removeText(insPos, 1, true);
            AttributeSet2 fs = new AttributeSet2(doc.getParagraphAt(prevPg.getStart()).getAttributeRef(), doc);
            AttributeSet2 fs2 = new AttributeSet2(doc.getRunAt(prevPg.getStart()).getAttributeRef(), doc);
            tn.setElement(createFormulaCell(TableHelper.getDoorsAt(idx, doc), doc, insPos, fs, fs2));
            edit.addChild(newTableSelection((ShapeNode) items.getTable(), nodes[0], ci));
            items.insertCells(doc, currentPage.getIndex() + 1, 0, nodes, edit, ci);
            if (amount > 1) {
                int r1 = cr.getStartRow();
                int r2 = r1;
                int c1 = cr.getStartColumn();
                int c2 = c1 + amount - 1;
                Vector v = sm.getMergeList();
                cr.setBounds(r1, c1, r2, c2);
                s2.merged = true;
                s2.mergeChanged = true;
                if (v == null) v = new Vector();
                v.add(new CellRange(r1, c1, r2, c2));
                sm.setMergeList(v);
                rebuildMerges(doc, model);
                TableHelper.refreshTable(model);
            }
            doc.setParagraphAttributes(currentPage.getStart(), currentPage.getEnd() - currentPage.getStart(),
                    doc.getParagraphAt(prevPg.getStart()).getAttributeRef());
            doc.setRunAttributes(currentPage.getStart(), currentPage.getEnd() - currentPage.getStart(),
                    doc.getRunAt(prevPg.getStart()).getAttributeRef());
        }
    }

    protected static ActionList createRangeOp(DocumentModel doc, int sheetIdx, CellRange range, boolean up) {
        return buildRangeOp(doc, sheetIdx, range.getStartRow(), range.getStartColumn(), range.getRowCount(),
                range.getColumnCount(), up);
    }

    private static ActionList buildRangeOp(DocumentModel doc, int sheetIdx, int startRow, int startCol, int numRow,
                                           int numCol, boolean up) {
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIdx);
        CompoundEdit edit = new CompoundEdit();
        if (up) {
            if (isPreviewEnabled())
                edit.addEdit(TableHelper.getSheetModel(doc).createShiftEdit(sheet, startRow, startCol, startRow + numRow - 1,
                        startCol + numCol - 1, true, true, false));
            edit.addEdit(new CellRangeAction(sheet, null, new CellRange(startRow, startCol, startRow + numRow - 1,
                    startCol + numCol - 1), false));
            sheet.insertCellsShiftRight(startRow, startCol, numRow, numCol);
        } else {
            if (isPreviewEnabled())
                edit.addEdit(TableHelper.getSheetModel(doc).createShiftEdit(sheet, startRow, startCol, startRow + numRow - 1,
                        startCol + numCol - 1, true, true, true));
            edit.addEdit(new CellRangeAction(sheet, null, new CellRange(startRow, startCol, startRow + numRow - 1,
                    startCol + numCol - 1), true));
            sheet.insertCellsShiftDown(startRow, startCol, numRow, numCol);
        }
        edit.end();
        return edit;
    }

    public static ActionList deleteRow(DocumentModel doc, int sheetIdx, int row) {
        return deleteRows(doc, sheetIdx, row, 1);
    }

    protected static ActionList deleteRows(DocumentModel doc, int sheetIdx, int startRow, int count) {
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIdx);
        CompoundEdit edit = new CompoundEdit();
        if (isPreviewEnabled())
            edit.addEdit(TableHelper.getSheetModel(doc).createShiftEdit(sheet, startRow, 0, startRow + count - 1, 16383, false,
                    false, true));
        edit.addEdit(new CellRangeAction(sheet, new CellRange(startRow, 0, startRow + count - 1, 16383), null, true));
        sheet.deleteRows(startRow, count);
        edit.end();
        return edit;
    }

    protected static ActionList deleteColumn(DocumentModel doc, int sheetIdx, int col) {
        return deleteColumns(doc, sheetIdx, col, 1);
    }

    protected static ActionList deleteColumns(DocumentModel doc, int sheetIdx, int startCol, int count) {
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIdx);
        CompoundEdit edit = new CompoundEdit();
        if (isPreviewEnabled())
            edit.addEdit(TableHelper.getSheetModel(doc).createShiftEdit(sheet, 0, startCol, 1048575, startCol + count - 1, false,
                    false, false));
        edit.addEdit(new CellRangeAction(sheet, new CellRange(0, startCol, 1048575, startCol + count - 1), null, false));
        sheet.deleteColumns(startCol, count);
        edit.end();
        return edit;
    }

    protected static ActionList shiftRange(DocumentModel doc, int sheetIdx, CellRange range, boolean up) {
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIdx);
        int startRow = range.getStartRow(), startCol = range.getStartColumn(), numRow = range.getRowCount(),
                numCol = range.getColumnCount();
        CompoundEdit edit = new CompoundEdit();
        if (up) {
            if (isPreviewEnabled())
                edit.addEdit(TableHelper.getSheetModel(doc).createShiftEdit(sheet, startRow, startCol, startRow + numRow - 1,
                        startCol + numCol - 1, true, false, false));
            edit.addEdit(new CellRangeAction(sheet, new CellRange(startRow, startCol, startRow + numRow - 1,
                    startCol + numCol - 1), null, false));
            sheet.deleteCellsShiftLeft(startRow, startCol, numRow, numCol);
        } else {
            if (isPreviewEnabled())
                edit.addEdit(TableHelper.getSheetModel(doc).createShiftEdit(sheet, startRow, startCol, startRow + numRow - 1,
                        startCol + numCol - 1, true, false, true));
            edit.addEdit(new CellRangeAction(sheet, new CellRange(startRow, startCol, startRow + numRow - 1,
                    startCol + numCol - 1), null, false));
            sheet.deleteCellsShiftUp(startRow, startCol, numRow, numCol);
        }
        edit.end();
        return edit;
    }

}
