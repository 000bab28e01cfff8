/*
 * Pastes a clipped spreadsheet range into a word-processing document, either as a new table or
 * into an existing one by growing it, copying cells or filling rows and columns. bindItem must run
 * first: it stores the clip item, the per-row coordinate lists, the per-cell style nodes and the
 * row count that every other method reads. fillFromSelection screens the insert position by its
 * type bits, and dispatchFill then picks a fill method from the selection kind, the clip width and
 * the engine group. fillRangeInner copies the clipped cells into a scratch sheet, inserts a table
 * built from it, then restores styles, fonts, borders, captions and column grids, and can merge it
 * with a preceding table. The remaining overrides answer per-cell questions (style, object,
 * merges, row scale) from the clip's sheet, which getSheet resolves again on each call.
 */
package app.clip.paste;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.ChangeEvent2;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.border2.BorderResolver;
import app.border2.CalcContext;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.commands.ActionCommand;
import app.commands.ActivityAction;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.doc.layout.DocumentHelper2;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.ClipSession;
import app.editor.input.clip.ClipHelper;
import app.editor.input.DocumentPane;
import app.editor.input.DocumentViewUtils;
import app.format2.CellStyle2;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.link.CommentManager;
import app.paste.FontApplier;
import app.shape.draw.ShapeUtil;
import app.sheet.edit3.AutoSumHelper;
import app.sheet.edit4.RangeEditor;
import app.sheet.edit4.TableObject;
import app.sheet.style.CellStyle;
import app.sheet.style.StyleUtil;
import app.style2.CellLookup;
import app.style2.ObjectNode;
import app.style2.SheetClipHelper;
import app.attrs.BitMaskUtil;
import app.style2.ViewRefresher;
import app.style2.WpDocument;
import app.text.table.CaptionConstants;
import app.writer.crossref.CaptionUtil;
import app.writer.crossref.CrossRefHandler;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import game.commonkit.DlgUtility;
import game.commonkit.ReflectUtil;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.doors.Document2;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.link.ClipItem;
import text.lookup.ShortPairTable;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 范围样式规则
 */
public class RangeStyler extends CachedLayoutEngine {

    /**
     * Per-cell style nodes from the clip, indexed by absolute sheet row and column; set in bindItem
     * and read by applyCell.
     */
    private ObjectNode[][] styles;

    /**
     * Screens the insertion before the inherited fill. When the start position's type bits equal
     * one of the three listed values and the clip grid's visible flag is set, it marks the pane
     * context and shows w10141. Otherwise, an active grid with any non-zero type bits shows
     * w11130. Only when neither holds does the base method run, so the first test wins whenever
     * both would match.
     */
    @Override
    void fillFromSelection(boolean in, long[] insertPosStartEnd, DocumentModel wpdoc, TextEditor paneView, ClipItem clipItem) {
        // Only the start position's type bits are tested; the end position is not looked at.
        long objMode = BitMaskUtil.getTypeBits(insertPosStartEnd[0]);
        if ((objMode == 4611686018427387904L || objMode == 3458764513820540928L || objMode == 5764607523034234880L)
                && ((CellGrid) clipItem.getAssistant()).isVisibleFlag()) {
            // The property is put on the pane's shared context, so it stays there after this call
            // returns.
            paneView.getContext().putProperty("FThasAutoShapeAndText", true);
            MessageBox.show("w10141");
        }
        else if (((CellGrid)clipItem.getAssistant()).isActive() && objMode != 0) {
            MessageBox.show("w11130");
        } else {
            super.fillFromSelection(in, insertPosStartEnd, wpdoc, paneView, clipItem);
        }
    }

    /** 范围填充 */
    @Override
    void dispatchFill(CellRef c, DocumentModel wpdoc, TextEditor paneView, long[] insertPosStartEnd) {
        // Only mode 0 is routed here; every other mode goes to the inherited dispatch unchanged.
        if (getMode() == 0) {
            CellGrid styler = (CellGrid) clipItem.getAssistant();
            final int width = styler.getWidth();
            // The local array is replaced by the compressed one before any classification, so
            // every test and fill method below sees compressed positions, while the caller still
            // holds the array it passed.
            insertPosStartEnd = BorderResolver.compressRanges(insertPosStartEnd);
            int list = BorderResolver.getObjectSelectionType(paneView, insertPosStartEnd, true);
            int height = styler.getHeight();
            int blockLength = BorderResolver.countChainLength(wpdoc, insertPosStartEnd[0], insertPosStartEnd[1]);
            boolean groupf = EditorHelper.isGroupF(wpdoc.getDocType());
            // The paste kind is only compared with 19, 21 and 23 below, and only outside group F.
            int isOver = PasteHelper.getPasteKind(paneView, clipItem, list, width, height, blockLength, insertPosStartEnd);
            // Branch order matters: list 10 is tested first, so it never reaches the range, copy
            // or column branches, even when its paste kind is 19, 21 or 23. Width 3 inside a
            // caption grows the table; every other width fills rows.
            if (list == 10) {
                if (width == 3 && CaptionUtil.isInCaption(paneView)) {
                    fillGrow(c, insertPosStartEnd, wpdoc, paneView);
                } else
                    fillRows(c, insertPosStartEnd, wpdoc, paneView);
                return;
            } else if (!groupf && (isOver == 21 || isOver == 23 || isOver == 19)) {
                if (wpdoc.hasHandler(1) && ((CommentManager)wpdoc.getHandler(1)).isInComment(insertPosStartEnd[0])) {
                    MessageBox.show("w10682");
                    return;
                }
                // Unlike fillRange, this call is not wrapped in suspendAll and does not catch
                // PasteAbortException, so an abort propagates to this method's caller.
                fillRangeInner(c, insertPosStartEnd, wpdoc, paneView, true);
                return;
            } else if (groupf && (width == 4 && (list == 12 || list == 16) || list == 4)) {
                fillExtended(c, insertPosStartEnd, wpdoc, paneView);
                return;
            } else if (width == 2 && !groupf && (list == 12 || list == 16) || (width == 2 && !groupf || width == 4) && (list == 2 && !groupf || list == 4)) {
                fillCopy(c, insertPosStartEnd, wpdoc, paneView);
                return;
            } else if (width == 3 && (list == 11 || list == 16 || list == 14 || list == 3)) {
                fillGrow(c, insertPosStartEnd, wpdoc, paneView);
                return;
            } else if (!groupf && (width != 8 && list == 8 || width == 4 && (list == 11 || list == 12 || list == 16 || list == 13) || list == -1)) {
                fillColumns(c, insertPosStartEnd, wpdoc, paneView);
                return;
            } else if (!groupf && (ClipHelper.isForceText() || paneView instanceof DocumentPane && ((DocumentPane) paneView).getPasteState().isActive())) {
                fillColumns(c, insertPosStartEnd, wpdoc, paneView);
                return;
            } else {
                // Fallback: lists 11 to 16 go to fillExtended and every other list to fillRows, so
                // group F cases not matched above end here.
                if (list != 16 && list != 11 && list != 12 && list != 13 && list != 14 && list != 15) {
                    fillRows(c, insertPosStartEnd, wpdoc, paneView);
                } else {
                    fillExtended(c, insertPosStartEnd, wpdoc, paneView);
                }
            }
        } else {
            super.dispatchFill(c, wpdoc, paneView, insertPosStartEnd);
        }
    }

    /**
     * 单元格内应用操作
     */
    @Override
    void fillColumns(CellRef c, long[] insertPosStartEnd, DocumentModel wpdoc, TextEditor paneView) {
        // Cell operations are refused inside a comment, the same check dispatchFill makes before
        // building a range.
        if (wpdoc.hasHandler(1) && ((CommentManager)wpdoc.getHandler(1)).isInComment(insertPosStartEnd[0])) {
            MessageBox.show("w10682");
            return;
        }
        super.fillColumns(c, insertPosStartEnd, wpdoc, paneView);
    }

    /** 粘贴大小单元格 */
    @Override
    public ShapeNode fillRange(CellRef c, long[] insertPosStartEnd, DocumentModel wpdoc, TextEditor paneView) {
        // The document stays suspended for the whole build; the finally block clears the
        // suspension on every exit, including exceptions other than PasteAbortException.
        DocumentHelper2.suspendAll(wpdoc);
        ShapeNode to = null;
        try {
            return fillRangeInner(c, insertPosStartEnd, wpdoc, paneView, true);
        } catch (PasteAbortException exp) {
            // On an abort the pane's selection is restored and null is returned, because to is
            // never assigned.
            PasteHelper.restoreSelection(paneView, wpdoc);
            return to;
        } finally {
            DocumentHelper2.setSuspended(wpdoc, false);
        }
    }

    /**
     * 根据非大小单元格选择区生成剪切范围大小格
     */
    @Override
    ShapeNode fillRangeInner(CellRef c, long[] insertPosStartEnd, DocumentModel wpdoc, TextEditor paneView, boolean constructObj) {
        // Builds the pasted table in stages: prepare the target and caption, copy the clipped
        // cells into a scratch sheet, add a line-end marker cell per row, insert the table,
        // restore fonts and per-cell styles, apply fonts and borders from the source application,
        // tidy rows and columns, fire the insert event, and finally handle captions, column grids,
        // merging and the caret.
        int firstRef = 0;
        DocumentModel doc = wpdoc;
        // Events are switched off for the build, and the saved state is restored only after the
        // insert-update event has been fired, so the intermediate edits produce no events of their
        // own.
        boolean reEnable = ((WpDocument) doc).isEventsEnabled();
        ((WpDocument) doc).setEventsEnabled(false);
        boolean isOver = false;
        // True only for a group G document whose level at offset 0 is 1 and whose first paragraph
        // has a non-zero alignment; it is later handed to setKeepFormat on every styled cell.
        if (EditorHelper.isGroupG(doc.getDocType()) && doc.getLevel(0L) == 1 && doc.getParagraphElement(0L).getAlignment(doc) != 0) {
            isOver = true;
        }
        // When the insertion falls inside an existing table, undo activity covering that table's
        // full span is recorded first, then the target cell's rule and array-formula flags are
        // cleared.
        ShapeNode ts = TableHelper.getTableAt(insertPosStartEnd[0], doc);
        if (ts != null) {
            if (doc.isRecording()) {
                ChangeEvent2 startEvent = new ChangeEvent2(doc, ts.getStartOffset(), ts.getEndOffset() - ts.getStartOffset(), 1, 0);
                doc.fireCommand(new ActivityAction(doc, ts, startEvent, 1));
            }
            PageLayout layout = ts.getCellAtOffset(insertPosStartEnd[0], doc);
            layout.getCellProps().setHasRule(false);
            RangeEditor.updateItemStyle(ts, layout);
            layout.getCellProps().setArrayFormula(false);
        }
        Object[] sObj = null;
        CellFormat imf = doc.getEditor();
        // 判断是否为F引擎
        boolean groupf = EditorHelper.isGroupF(doc.getDocType());
        int secondRef = 0;
        // The returned flag decides, at the very end, whether the caret is moved to the end of the
        // new table.
        boolean fromOuter = prepareFill(insertPosStartEnd, paneView, doc, groupf);
        // A start at or past the end position is stepped back one place, which also changes the
        // caller's array.
        if (insertPosStartEnd[0] >= DocumentViewUtils.getEndPosition(doc,
                insertPosStartEnd[0])) {
            insertPosStartEnd[0]--;
        }
        boolean captionSelected = false;
        // Caption handling needs a pane, constructObj and a non-group-F document; it runs before
        // the table exists.
        if (!groupf && paneView != null && constructObj) {
            captionSelected = CrossRefHandler.isCaptionSelected(paneView);
            // The sequence caption is inserted only when the start is below the first bound or at
            // or above the second, and the start then moves to the offset the caption insert
            // returns.
            if (captionSelected && (insertPosStartEnd[0] < 1152921504606846976L || insertPosStartEnd[0] >= 5764607523034234880L)) {
                CrossRefHandler crosser = (CrossRefHandler) doc.getHandler(17);
                insertPosStartEnd[0] = crosser.insertSeqCaption(CaptionConstants.LABELS[3], paneView, insertPosStartEnd[0]);
            }
        }
        // The loops below treat entries 3 and 5 as the first and last row and entries 4 and 6 as
        // the first and last column; getSheet reads entry 2 as the sheet index.
        int[] areas = clipItem.getRoots()[0][0];
        SheetModel2 originGrid = getSheet();
        DoorData bottomSetData = originGrid.getDoors();
        int[] retainCol = null;
        // The retained column grid is read from the clip before the scratch sheet is built; it is
        // used at the end only when no previous table exists and its first entry lies in 1..105.
        if (bottomSetData != null) {
            retainCol = (int[]) bottomSetData.getValue(203, 7);
        }
        Document2 clipDocument = doc.getDocument().getBinder();
        SpreadsheetView clipView = clipDocument.getActiveSheet();
        // With no active sheet, a CellEditor2 is created by reflection on the binder document so
        // that a sheet is always available to copy into.
        if (clipView == null) {
            clipView = (SpreadsheetView) ReflectUtil.newInstanceWithArgs("emo.spreadsheet.CellEditor2", clipDocument);
        }
        SheetModel2 topSheet = clipView.getActiveSheet();
        DoorData topSetData = topSheet.getDoors();
        topSetData.getPropertyHolder().setProperties(doc.getDocument().getProperties());
        AttrTable originAt = originGrid.getSheet().getDocContext();
        AttrTable targetAt = doc.getAttrTable();
        // Slots 35 and 36 are cleared on the clip sheet before row 203 is cloned, so the scratch
        // copy carries them empty; the clone is a shallow copy of that row's array.
        originGrid.getDoors().putObject(203, 35, null);
        originGrid.getDoors().putObject(203, 36, null);
        Object[] names = originGrid.getDoors().getRow(203);
        if (names != null) {
            topSetData.setRow(203, (Object[]) names.clone());
        }
        // The default attribute is copied across attribute tables only when it is valid; otherwise
        // the scratch sheet keeps its own.
        if (DoorsUtil.isValid(originGrid.getDefaultAttr())) {
            topSheet.setDefaultAttr(AttrTable.copyAttr(originAt, targetAt, 268435484, originGrid.getDefaultAttr(), 0));
        }
        CellGrid styler = (CellGrid) clipItem.getAssistant();
        ObjectNode[][] retEles = (ObjectNode[][]) styler.getStyles();
        // 根据选择范围的左上角起点根据绝对索引进行范围复制
        for (int i = areas[3]; i <= areas[5]; i++) {
            for (int j = areas[4]; j <= areas[6]; j++) {
                DoorsUtil.copyCell(originGrid, i, j, topSheet, i, j, 603979776);
            }
        }
        // 拷贝行列属性
        for (int i = areas[3]; i <= areas[5]; i++) {
            DoorsUtil.copyCell(originGrid, i, -1, topSheet, i, -1, 603979776);
        }
        for (int j = areas[4]; j <= areas[6]; j++) {
            DoorsUtil.copyCell(originGrid, -1, j, topSheet, -1, j, 603979776);
        }
        // 设置合并单元格
        Vector rs = originGrid.getMergedRanges();
        int length = rs == null ? 0 : rs.size();
        Vector viewRegions = new Vector<>(length);
        for (int i = 0; i < length; i++) {
            viewRegions.add((CellRange) ((CellRange) rs.get(i)).clone());
        }
        topSheet.setMergedRegions(viewRegions);
        // For each row offset i from 0 through the row span, the scan runs from column areas[6]
        // down to 0 for the last cell that has a style or an object, and puts a carriage-return
        // cell with a blank style one column past it. With areas[6] = 5 and content at column 3,
        // the marker goes to column 4; if nothing is found, it stays at column 5. The largest such
        // column becomes the table's column extent.
        int maxColIndex = 0;
        for (int i = 0; i <= areas[5] - areas[3]; i++) {
            int colIndex = areas[6];
            // 从右向左寻找最后一个有值或有样式的单元格
            for (int m = colIndex; m >= 0; m--) {
                CellStyle2 style = TableHelper.getCellStyleAt(doc, topSheet.getIndex(), i, m);
                if (style != null && style.hasStyle || TableHelper.getCellObject(topSheet, i, m) != null) {
                    colIndex = m + 1;
                    break;
                }
            }
            RowSpanElement sp = TableHelper.createTextCell(topSetData, doc, 0L, Character.toString('\r'));
            maxColIndex = Math.max(maxColIndex, colIndex);
            TableHelper.setCellValueStyle(topSheet, i, colIndex, sp);
            RangeEditor.applyCellStyle(doc, topSheet.getIndex(), i, colIndex, RangeEditor.createBlankStyle(doc, topSheet.getIndex()));
        }
        // Inside a table the start element is the paragraph; elsewhere it is the leaf. pasteOFE is
        // true when the insertion does not sit at that element's start offset.
        TextRun start = TableHelper.getTableAt(insertPosStartEnd[0], doc) != null ? doc
                .getParagraphElement(insertPosStartEnd[0])
                : doc.getLeafElement(insertPosStartEnd[0]);
        boolean pasteOFE = insertPosStartEnd[0] != start.getStartOffset(doc);
        Object boundObj = topSetData.getValue(203, 15);
        int inj = -1;
        AppContext2 ac = paneView != null ? paneView.getContext() : null;
        int atNode;
        if (boundObj != null) {
            atNode = -1;
        } else {
            atNode = -1;
        }
        if (inj == 0) {
            resetCellAttrs(doc, topSetData);
        }
        // The table is created from the scratch sheet up to row areas[5] and column maxColIndex,
        // and its cells then have their FT cleared along with their style.
        TableObject tc = (TableObject) RangeEditor.insertLineBreakFormatted(atNode, insertPosStartEnd[0], c, pasteOFE, doc,
                topSheet.getIndex(), areas[5], maxColIndex, true);
        SheetClipHelper.clearCellFTWithStyle(CellCollector.collectCells(tc, doc), doc);

        boolean shp = false;
        // With a head node, the insertion cell's alignment decides: anything other than 0 or 4
        // makes the table inherit paragraph attributes, and a negative value in slot 10 resets the
        // layout offset. Without a head node, paragraph depth 1 makes it inherit.
        ShapeNode roSte = (ShapeNode) tc.getHeadNode();
        if (roSte != null) {
            Object objContent = originGrid.getDoors().getValue(203, 10);
            if (objContent != null && ((Integer) objContent).intValue() < 0.0F) {
                tc.getLayoutState().setOffset(0.0F);
            }
            PageLayout headLayout = roSte.getCellAtOffset(insertPosStartEnd[0], doc);
            byte textAlignType = headLayout.getCellProps().getAlign();
            shp = textAlignType != 0 && textAlignType != 4;
        } else if (imf.getDepth(doc.getParagraphIndex(insertPosStartEnd[0])) == 1)
            shp = true;
        // When inheriting, the editor's current paragraph attributes are applied to the first run.
        // Otherwise, the source run's 268435469 attributes are located in the clip table, copied
        // into the document table, read back as a mask, merged over the first run's attributes,
        // stored as a new entry whose index is set on the run, and the lock index is merged across
        // sheets.
        if (shp) {
            tc.getLayoutState().setInherit(true);
            AttributeSet2 para = new AttributeSet2();
            imf.fillParagraphAttrs(para, true);
            ((FtRangeAttr) tc.getFirstRun()).applyAttrs(para, doc.getDocument());
        }
        else {
            TextRun rseDest = tc.getFirstRun();
            short[] destCgIDs = CellLookup.getAttrTable(doc).getAttrs(
                    268435469, rseDest.getAttrIndex());
            short[] cgidMask = targetAt.getAttrs(268435469,
                    AttrTable.copyAttr(originAt, targetAt, 268435469,
                            originAt.findAttrRow(styler.getSourceRun().getTextAttr(doc), 268435469), originGrid.getIndex()));
            short[] cgidCaa = imf.mergeAttrs(destCgIDs, new AttributeSet2(cgidMask));
            int indexfont = CellLookup.getAttrTable(doc).addAttrs(cgidCaa, 268435469);
            imf.reset();
            rseDest.setPosition(indexfont, doc);
            int lookout = DoorsUtil.mergeLock(styler.getLockIndex(),
                    originGrid, topSheet, 603979776);
            tc.setFormatIndex(lookout);
        }

        // Cells are visited from the bottom-right to the top-left, and only those that have both a
        // style node and an object in the scratch sheet are styled. retEles is indexed by absolute
        // row and column, so it must span at least areas[5]+1 rows and areas[6]+1 columns.
        ArrayList coll = new ArrayList<>();
        for (int i = areas[5]; i >= areas[3]; i--) {
            for (int j = areas[6]; j >= areas[4]; j--) {
                if (retEles[i][j] != null) {
                    RowSpanElement elementRse = (RowSpanElement) TableHelper.getCellObject(topSheet, i, j);
                    if (elementRse != null) {
                        coll.clear();
                        PasteHelper.collectRuns(doc, coll, elementRse);
                        final TextRun[] runs = (TextRun[]) coll.toArray(new TextRun[0]);
                        retEles[i][j].setKeepFormat(isOver);
                        SheetClipHelper.prepareStyle(doc, retEles[i][j]);
                        // copyFTForStyle is set only around copyStyle and cleared with null
                        // straight after, so later calls do not see it.
                        doc.getAppContext().putProperty("copyFTForStyle", true);
                        SheetClipHelper.copyStyle(doc, elementRse.getStartOffset(doc), runs, retEles[i][j]);
                        doc.getAppContext().putProperty("copyFTForStyle", null);
                        if(groupf){
                            ShapeUtil objUtil = ShapeUtil.getInstance();
                            objUtil.reset(retEles[i][j]);
                        }
                        SheetClipHelper.applyCellStyle(doc, elementRse.getStartOffset(doc), elementRse.getEndOffset(doc), retEles[i][j]);
                        // The keep-format flag set from isOver is reset to false after each cell,
                        // so the node carries no state into later pastes.
                        retEles[i][j].setKeepFormat(false);
                        if (groupf) {
                            PasteHelper.restoreCellShape(doc, retEles, tc, i, j, elementRse);
                        }
                    }
                }
            }
        }
        // With change tracking on outside a marker range, attributes are applied twice over the
        // span from the insertion start to the table end: first with a null integer array, then
        // with the default run's attributes.
        if (doc.isTrackChanges() && !EditorHelper.isInMarkerRange(doc, insertPosStartEnd[0])) {
            // 修改表格内字体颜色
            AttributeSet2 attr = new AttributeSet2();
            imf.setIntArray(attr, null);
            ((WpDocument) doc).applyAttributes(insertPosStartEnd[0], tc.getEndOffset()-insertPosStartEnd[0], attr);
            imf.setIntArray(attr, ((WpDocument) doc).getDefaultRun().getAttributes(null, 1));
            ((WpDocument) doc).applyAttributes(insertPosStartEnd[0], tc.getEndOffset()-insertPosStartEnd[0], attr);
        }
        PasteHelper.finishTable(tc);
        // The paste is registered with the clip session only when auto-scroll is off.
        if(! BorderResolver.autoScroll) {
           ClipSession.registerPaste(doc, tc.getStartOffset(),
                    tc.getDataIndex(topSetData), sObj);
        }
        int sizeIndex = -1;
        int nameIndex = -1;
        int pasteType = 1;
        // Only document type 14 asks the clip session for a paste type; all other types use 1.
        if (doc.getDocType() == 14) {
            pasteType = ClipSession.INSTANCE.getPasteType();
        }
        // For source application type 2, the font size (key 36) and font name (key 126) entries
        // are copied from the source sheet's data into the document; a source value of -1 leaves
        // the index at -1. paneView must be non-null on this path, since its component is used for
        // the fonts.
        if (clipItem.getSourceApplicationType() == 2) {
            DoorData wtd = doc.getDocument();
            DoorData rcd = clipItem.getDataBinder().getObject(clipItem.getSourceSheetID());
            int sizeSrc = (Integer) clipItem.getAssistant().getValue(22);
            if (sizeSrc != -1) {
                sizeIndex = DoorsUtil.copyEntry(rcd, 36, sizeSrc, wtd, 36, -1, 536870912);
            }
            int nameSrc = (Integer) clipItem.getAssistant().getValue(54);
            if (nameSrc != -1) {
                nameIndex = DoorsUtil.copyEntry(rcd, 126, nameSrc, wtd, 126, -1, 536870912);
            }
            if (tc != null) {
                FontApplier.applyPasteFonts(tc, pasteType, paneView.getComponent(), sizeIndex, nameIndex);
            }
        }
        // Table borders are pushed onto each cell only for a type 1 source pasted into a type 14
        // document with paste type 1.
        if (clipItem.getSourceApplicationType() == 1 && doc.getDocType() == 14 && pasteType == 1) {
            applyBorders(doc, tc);
        }
        // Short rows and empty columns are removed before the insert event is built, so the
        // event's span covers the final table.
        RangeEditor.removeShortRows(doc, tc, 0, tc.getRowCount() - 1);
        RangeEditor.removeEmptyColumns(doc, tc);
        ChangeEvent2 event = new ChangeEvent2(doc, tc.getStartOffset(), tc
                .getEndOffset()-tc.getStartOffset(), 1, 0);
        ((WpDocument) doc).fireInsertUpdate(event);
        tc.getLayoutState().setFitMode((byte) 3);
        if(groupf) {
            tc.getLayoutState().setOffset(0.0F);
        }
        ((WpDocument) doc).setEventsEnabled(reEnable);
        long begin = tc.getStartOffset();
        long span = tc.getEndOffset() - begin;
        ViewRefresher.refreshRange(doc, begin, span);
        // Shape links are rebuilt for group F only, after the refresh, using the scratch sheet.
        if(groupf) {
            applyShapeLinks(tc, topSheet);
        }
        // These conditions match the sequence-caption test except that no caption may be selected,
        // so at most one of the two caption inserts runs per paste.
        if (!groupf && paneView != null && constructObj
                && (insertPosStartEnd[0] < 1152921504606846976L || insertPosStartEnd[0] >= 5764607523034234880L)
                && !captionSelected) {
            CrossRefHandler crosser = (CrossRefHandler) doc.getHandler(17);
            crosser.insertTableCaption(CaptionConstants.LABELS[3], paneView, tc);
        }

        // The table ending just before the new one is checked for a type 1 form control; finding
        // one blocks merging but still lets its column grid be copied.
        if (paneView != null && !groupf) {
            //跳转到粘贴表格前面的表格的情况，需要校验表格前面有没有表单控件，如果有表单控件，表格进行标记
            TableObject prevTo = (TableObject) (TableHelper.getTableAt(
                    tc.getStartOffset() - 1L, doc));
            boolean isMatchControl = false;
            if (prevTo != null) {
                SdtController formStore = ContentControls.getFormStore(doc);
                ShapeElement[] ss = formStore == null ? null : formStore.getControlsIn(
                        prevTo.getStartOffset(),
                        prevTo.getEndOffset(),
                        false);
                if (ss != null) {
                    for (int i = 0; i < ss.length; i++) {
                        if (ss[i].getType() == 1) {
                            isMatchControl = true;
                            break;
                        }
                    }
                }
            }
            // The preceding table's column grid takes priority; the retained grid is used only
            // when it is missing.
            if(prevTo != null){
                int[] colums  = prevTo.getLayoutState().getColumnGrid();
                tc.getLayoutState().setColumnGrid(colums);
            }else if(retainCol != null && retainCol[0] <= 105 && retainCol[0] > 0){
                tc.getLayoutState().setColumnGrid(retainCol);
            }
            // 如果表格之间无段落隔开 合并表格
            if (prevTo != null && TableHelper.canMergeTables(prevTo, tc) && !isMatchControl) {
                RangeEditor.mergeSheetsInto(paneView, doc, prevTo, tc);
            }
            // The anchor is taken after any merge, from the new table's end offset.
            ClipSession.INSTANCE.setAnchor(tc.getEndOffset());
        }
        // The caret moves to the table end only when fromOuter is set and the pane is not a
        // DocumentPane with an active paste state.
        if (!(paneView instanceof DocumentPane)
                || !((DocumentPane) paneView).getPasteState().isActive()) {
            if(fromOuter) {
                doc.setSelection(tc.getEndOffset(), 1L);
            }
        }
        // The final flag is true only outside group F for a type 2 source.
        PasteHelper.finishPaste(tc, topSheet, !groupf && clipItem.getSourceApplicationType() == 2);
        return tc;
    }


    /**
     * 把表格的边框设置到各单元格上
     *
     * @param doc     WP文档
     * @param tc 大小格
     */
    private void applyBorders(DocumentModel doc, TableObject tc) {
        // Fills each unset side (value -1) of every cell in the table's row and column span,
        // skipping cells that have no style copy. Outer edges take the table's own border first,
        // and any side still -1 then takes the inner horizontal or vertical border. For example, a
        // first-row cell with an unset top gets the table's top border. If that border is itself
        // -1, the inner horizontal border is used instead. Interior cells get only inner borders,
        // and a one-row table applies both the top and bottom edge rules to every cell.
        app.format2.CellStyle cs = tc.getLayoutState().getBorderStyle();
        int min, max, si, ei;
        min = tc.getFirstRow();
        max = tc.getLastRow();
        si = tc.getFirstCol();
        ei = tc.getLastCol();

        CellStyle ncs = null;
        for (int i = min; i <= max; i++) {
            for (int j = si; j <= ei; j++) {
                ncs = StyleUtil.getCellStyleCopyInSheet(tc.getCellSheet(), i, j);
                if (ncs == null)
                    continue;
                boolean firstRow = false;
                boolean endRow = false;
                boolean firstColumn = false;
                boolean endColumn = false;
                if (i == min) {
                    firstRow = true;
                }
                if (i == max) {
                    endRow = true;
                }
                if (j == si) {
                    firstColumn = true;
                }
                if (j == ei) {
                    endColumn = true;
                }

                // 上边框
                if (firstRow) {
                    if (ncs.topBorder == -1) {
                        ncs.topBorderSet = true;
                        ncs.topBorder = cs.topBorder;
                        ncs.topColor = cs.topColor;
                        ncs.topWidth = cs.topWidth;
                    }
                }
                // 内部上边框
                if (ncs.topBorder == -1) {
                    ncs.topBorderSet = true;
                    ncs.topBorder = cs.innerHorzBorder;
                    ncs.topColor = cs.innerHorzColor;
                    ncs.topWidth = cs.innerHorzWidth;
                }
                // 下边框
                if (endRow) {
                    if (ncs.bottomBorder == -1) {
                        ncs.bottomBorderSet = true;
                        ncs.bottomBorder = cs.bottomBorder;
                        ncs.bottomColor = cs.bottomColor;
                        ncs.bottomWidth = cs.bottomWidth;
                    }
                }
                // 内部下边框
                if (ncs.bottomBorder == -1) {
                    ncs.bottomBorderSet = true;
                    ncs.bottomBorder = cs.innerHorzBorder;
                    ncs.bottomColor = cs.innerHorzColor;
                    ncs.bottomWidth = cs.innerHorzWidth;
                }
                // 左边框
                if (firstColumn) {
                    if (ncs.leftBorder == -1) {
                        ncs.leftBorderSet = true;
                        ncs.leftBorder = cs.leftBorder;
                        ncs.leftColor = cs.leftColor;
                        ncs.leftWidth = cs.leftWidth;
                    }
                }
                // 内部左边框
                if (ncs.leftBorder == -1) {
                    ncs.leftBorderSet = true;
                    ncs.leftBorder = cs.innerVertBorder;
                    ncs.leftColor = cs.innerVertColor;
                    ncs.leftWidth = cs.innerVertWidth;
                }
                // 右边框
                if (endColumn) {
                    if (ncs.rightBorder == -1) {
                        ncs.rightBorderSet = true;
                        ncs.rightBorder = cs.rightBorder;
                        ncs.rightColor = cs.rightColor;
                        ncs.rightWidth = cs.rightWidth;
                    }
                }
                // 内部右边框
                if (ncs.rightBorder == -1) {
                    ncs.rightBorderSet = true;
                    ncs.rightBorder = cs.innerVertBorder;
                    ncs.rightColor = cs.innerVertColor;
                    ncs.rightWidth = cs.innerVertWidth;
                }
                // Diagonals have no inner variant: they are copied from the table style only when
                // unset.
                if (ncs.diagonalDown == -1) {
                    ncs.diagonalDownSet = true;
                    ncs.diagonalDown = cs.diagonalDown;
                    ncs.diagonalDownColor = cs.diagonalDownColor;
                    ncs.diagonalDownWidth = cs.diagonalDownWidth;
                }
                if (ncs.diagonalUp == -1) {
                    ncs.diagonalUpSet = true;
                    ncs.diagonalUp = cs.diagonalUp;
                    ncs.diagonalUpColor = cs.diagonalUpColor;
                    ncs.diagonalUpWidth = cs.diagonalUpWidth;
                }
                // Each modified copy is written back one cell at a time, so cells skipped as null
                // stay untouched.
                StyleUtil.setCellStyleInSheet(doc, tc.getCellSheet(), i, j, ncs);
            }
        }
    }

    /**
     * For each group, a positive top span fills from the group's first row and a positive bottom
     * span fills from its last row, with the final flag true for the top and false for the bottom.
     */
    private void applyShapeLinks(TableObject table, SheetModel2 sheet){
        ArrayList groups = table.getGroups();
        int removeRange = -1;
        for(int k = 0; k < groups.size(); k++) {
            ContainerNode group = (ContainerNode) groups.get(k);
            int position = group.getTopSpan();
            ArrayList rows = group.getRows();
            if(position > 0) {
                RangeEditor.fillSelection(table, sheet, group, (PageLayout) rows.get(0), position, true);
            }
            int bottom = group.getBottomSpan();
            if(bottom > 0) {
                RangeEditor.fillSelection(table, sheet, group, (PageLayout) rows.get(rows.size() - 1), bottom, false);
            }
            int lastRange = -1;
        }
    }

    /**
     * Scans data slots from 251 up to capacity for range attributes that belong to linked tables.
     * Each one's sheet is found through the cell-reference lookup and slot 89, its value at 203/15
     * is set to -1, and the scan recurses into that sheet, so nested linked tables are reset to
     * any depth.
     */
    private void resetCellAttrs(DocumentModel doc, DoorData sd) {
        int max = sd.getCapacity();
        for (int i = 251; i < max; i++) {
            Object obj = CellLookup.getObject(sd, i, 0);
            if (obj instanceof FtRangeAttr) {
                FtRangeAttr attr = (FtRangeAttr) obj;
                if (TableHelper.isLinkedTable(attr, doc)) {
                    int temp = ShortPairTable.lookup(attr.getCellRef(), 16048);
                    DoorData tsd = TableHelper.getSheetAt(doc,
                            ((ShapeNode) doc.getDocument().getValue(89, temp)).getSheetIndex()).getDoors();
                    tsd.setInt(203, 15, -1);
                    resetCellAttrs(doc, tsd);
                }
            }
        }
    }

    /** 粘贴行列时的布局 */
    @Override
    void fillGrow(CellRef c, long[] ins_pos, DocumentModel wpdoc, TextEditor editor) {
        ShapeNode tc = TableHelper.getTableForRanges(wpdoc, ins_pos);
        if (tc == null) {
            return;
        }

        // The width is captured before any rows or cells are added, and is used at the end to
        // adjust row heights in type 14 documents.
        float dupImageSize = tc.getWidth();
        // A locked table is refused (message w11070, as at the other table checks) before the user is asked to confirm.
        if (tc.getLayoutState().isLocked()) {
            MessageBox.show("w11070");
            return;
        }

        // Confirmation is asked only once while the busy flag is clear; declining throws
        // PasteAbortException, which fillRange catches.
        if (!isBusy()) {
            if (!AutoSumHelper.confirmSheetFlag(false, editor, ins_pos[0])) {
                throw new PasteAbortException(); // 终止操作
            }
            setBusy(true); // 已经询问过
        }

        PageLayout gesLout = tc.getCellAtOffset(ins_pos[0], wpdoc);
        int pos = gesLout.getCellIndex().getRow();
        // Rows are appended when the clip has more rows than the table; with 5 clip rows and 3
        // table rows, 2 lines are inserted after row index 2.
        int pastes = rowCount;
        int decrease = pastes - tc.getRowCount();
        if (decrease > 0) {
            RangeEditor.insertLines(editor, tc, tc.getRowCount() - 1, decrease, false);
        }
        // The count returned here is the number of cells inserted at the target cell's row, and
        // worksFt + row is the first column past the pasted block.
        int row = PasteHelper.getSourceColumnCount(this);
        int worksFt = gesLout.getStartColumn();
        RangeEditor.insertCells(editor, wpdoc, tc, gesLout.getCellIndex().getRow(), row, true);
        int allRows = tc.getRowCount();
        // Rows that lack a real cell at that column have their last cell widened by the gap. For
        // example, with worksFt 1, row 2 and three cells in the row, the last cell (index 2) is
        // widened by 1 to reach column 3.
        for (int r = 0; r < allRows; r++) {
            PageLayout lout = tc.getCellAt(r, worksFt + row);
            if (lout == null || lout.isPlaceholder()) {
                int cursor = tc.getRowLayout(r).getCellCount();
                cursor--;
                RangeEditor.updateCellRange(wpdoc, tc, r, cursor, worksFt
                        + row - cursor, true);
            }
        }
        RangeEditor.removeEmptyColumns(wpdoc, tc);
        RangeEditor.updateLayout(tc, CursorFinder.findCursor(tc, editor).getCellLevel());
        if (wpdoc.getDocType() == 14) {
            clearRangeStyle(tc, wpdoc, ins_pos);
        }
        RangeEditor.rebuildMerges(wpdoc, tc);

        // Revision mode is off during the block copy and is then set from a fresh test (track
        // changes on and outside a marker range), not from its earlier value.
        boolean reEnable = false;
        if (wpdoc.isTrackChanges() && !EditorHelper.isInMarkerRange(wpdoc, tc.getStartOffset())) {
            reEnable = true;
        }
        wpdoc.setRevisionMode(false);
        copyBlock(wpdoc, editor, tc, 0, worksFt, rowCount,
                row, 1, true, null);
        wpdoc.setRevisionMode(reEnable);
        if (wpdoc.getDocType() == 14) {
            ISolidObject o = TableHelper
                    .getSelectedFreeTableFromEvent(wpdoc.getAppContext());
            if (o != null) {
                StyleUtil.applyShapeStyle(o, tc, tc.getLayoutState().getBorderStyleRaw(), false);
            }
        }
        // The selection ranges run from the target cell's original row to the column of the last
        // pasted cell in row 0, and the anchor goes to the last range value.
        int insertAfterRow = pos;
        int lastCol = tc.getCellAt(0, ((worksFt + row) - 1)).getCellIndex().getColumn();
        long[] sa = BorderResolver.computeRanges(insertAfterRow, lastCol, tc);
        ClipSession.INSTANCE.setRanges(sa);
        ClipSession.INSTANCE.setAnchor(sa[sa.length - 1]);
        // 粘贴行列，更新内容控件
        long[] ps = new long[] { ins_pos[0] - 1L, ins_pos[1] - 1L };
        Object[] result = ContentControls.computeCaretPosition(wpdoc,
                tc, ps, false, false);
        if (result != null) {
            ArrayList shapeList = ContentControls
                    .getControlsForRows(wpdoc, tc,
                            (Boolean) result[1], (Integer) result[0],
                            false);
            ContentControls.reinsertControlsInRows(editor, tc,
                    (Boolean) result[1], shapeList, false);
            ContentControls.updateControlRange(wpdoc, ps[0], 1L, 0);
        }

        if (wpdoc.getDocType() == 14) {
            int[] size = RangeEditor.getColumnWidths(tc);
            TableHelper.adjustRowHeightsSimple(null, dupImageSize,
                    size, tc);
        }
    }

    @Override
    void copyCellStyle(DocumentModel wpdoc, int srcRow, int srcCol, SheetModel2 ss, int row, int col, PageLayout layout, ShapeNode tc) {
        // Order matters: the base style comes first, then backgrounds and borders, then the
        // array-formula and rule flags, which read the target layout that the earlier steps
        // prepared.
        super.copyCellStyle(wpdoc, srcRow, srcCol, ss, row, col, layout, tc);
        copyCellLayout(wpdoc, srcRow, srcCol, ss, row, col, layout, tc);
        SheetModel2 sheet = getSheet();
        Object obj = sheet.getCellObject(srcRow, srcCol);
        if (obj instanceof SheetStorage) {
            // When a source array formula would land on a cell that has a rule, the user is asked
            // first; an answer of 2 aborts the paste, and otherwise the rule is cleared with undo
            // recorded and recalculation requested.
            if (layout.getCellProps().hasRule()) {
                if (MessageBox.show("w21060") == 2)
                    throw new PasteAbortException(); // 终止
                if (wpdoc.isRecording()) {
                    wpdoc.fireCommand(new ActionCommand(tc, layout, 3));
                }
                layout.getCellProps().setHasRule(false);
                CalcContext.setRecalc(true);
                RangeEditor.updateItemStyle(tc, layout);
            }
            RangeEditor.copyArrayFormula(wpdoc, ss, row, col, obj);
            layout.getCellProps().setArrayFormula(true);
        } else {
            // A non-formula source clears the array flag only where the target cell currently
            // holds formula storage.
            Object dobj = ss.getCellObject(row, col);
            if (dobj instanceof SheetStorage) {
                layout.getCellProps().setArrayFormula(false);
            }
        }
        // A valid rule index (key 16270) on the source cell puts the rule onto the target, with
        // undo recorded first.
        int fallout = sheet.findCellIndex(srcRow, srcCol, 16270);
        if (DoorsUtil.isValid(fallout)) {
            if (wpdoc.isRecording())
                wpdoc.fireCommand(new ActionCommand(tc, layout, 3));
            layout.getCellProps().setHasRule(true);
            layout.getCellProps().setRuleId(fallout);
            RangeEditor.updateItemStyle(tc, layout);
        }
        // Slots 35 and 36 are cleared after every cell, as they are in fillRangeInner.
        sheet.getDoors().putObject(203, 35, null);
        sheet.getDoors().putObject(203, 36, null);
    }

    /**
     * 复制单元格相关的式样、边框。
     */
    private void copyCellLayout(DocumentModel wpdoc, int srcRow, int srcCol,
                                SheetModel2 ss, int row, int col, PageLayout layout,
                                ShapeNode tc) {
        // 获取当前单元格的式样
        CellStyle2 ncs = TableHelper.copyCellStyleAt(wpdoc, ss.getIndex(), row,
                col);
        // 复制的单元格边框位置
        CellStyle2 curcs = getCellAt(srcRow, srcCol);
        // Nothing happens unless both styles exist. The background is copied when the source has
        // one, and each side is overwritten only when the source flags it as set, so target sides
        // the source leaves unset keep their values.
        if (curcs != null && ncs != null) {
            if (curcs.hasBackground) {
                // 背景色
                PasteHelper.copyBackground(ncs, curcs, clipItem.getDataBinder().getAttrSource(),
                        ss);
            }
            // 左边框
            if (curcs.leftBorderSet) {
                ncs.leftBorderSet = curcs.leftBorderSet;
                ncs.leftBorder = curcs.leftBorder;
                ncs.leftColor = curcs.leftColor;
                ncs.leftWidth = curcs.leftWidth;
            }
            // 右边框
            if (curcs.rightBorderSet) {
                ncs.rightBorderSet = curcs.rightBorderSet;
                ncs.rightBorder = curcs.rightBorder;
                ncs.rightColor = curcs.rightColor;
                ncs.rightWidth = curcs.rightWidth;
            }
            // 上边框
            if (curcs.topBorderSet) {
                ncs.topBorderSet = curcs.topBorderSet;
                ncs.topBorder = curcs.topBorder;
                ncs.topColor = curcs.topColor;
                ncs.topWidth = curcs.topWidth;
            }
            // 底边框
            if (curcs.bottomBorderSet) {
                ncs.bottomBorderSet = curcs.bottomBorderSet;
                ncs.bottomBorder = curcs.bottomBorder;
                ncs.bottomColor = curcs.bottomColor;
                ncs.bottomWidth = curcs.bottomWidth;
            }
            // 应用到新单元格
            RangeEditor.applyCellStyle(wpdoc, ss.getIndex(), row, col, ncs);
        }
    }

    /**
     * 复制的各行列表是否一致
     */
    @Override
    boolean canReverse() {
        // True only when every row's list has the same size as row 0's and holds the identical
        // elements, compared by reference, in the same order. A single-row clip always returns
        // true, and rows [a,b] and [a,c] return false.
        ArrayList list = getLevelList(0);
        int count = list.size();
        for(int dir = 1; dir < rowCount; dir++) {
            ArrayList other = getLevelList(dir);
            if(other.size() != count) {
                return false;
            }
            for(int i = 0; i < count; i++) {
                if(other.get(i) != list.get(i)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    void applyCell(TextEditor editor, PageLayout pb, int roots[], SheetModel2 ss) {
        // The style node is looked up by absolute row roots[3] and column roots[4]; cells without
        // a node are left alone.
        ObjectNode rele = styles[roots[3]][roots[4]];
        if (rele != null) {
            DocumentModel doc = editor.getDocument();
            // The row style is applied to the cell's last character, one before its end offset.
            SheetClipHelper.applyRowStyle(doc, pb.getEndOffset() - 1L, 1L, rele);
            if(BorderResolver.autoScroll) {
                RangeEditor.addGroupObject(ss.getDoors(),
                        (RowSpanElement) pb.getContent(), pb,
                        doc);
            }else {
                RangeEditor.removeParagraphMark(doc, pb.getEndOffset() - 2L, 1L);
            }
        }
    }

    @Override
    void bindItem(ClipItem clip) {
        // Must run before any other method, since they all read the fields set here. rowCount is
        // the inclusive row span: roots[3] = 2 and roots[5] = 6 give 5.
        this.clipItem = clip;
        final CellGrid element = (CellGrid) clip.getAssistant();
        groups = element.buildRowLists(clip);
        styles = (ObjectNode[][]) element.getStyles();
        int[] roots = clip.getRoots()[0][0];
        int total = roots[5] - roots[3] + 1;
        rowCount = total;
    }

    /**
     * 获取指定行的坐标列表.
     *
     * @param r 行索引.
     * @return 列表对象.
     */
    @Override
    ArrayList getLevelList(int r) {
        return (ArrayList) groups.get(r);
    }

    /** 是否有dest？ */
    @Override
    boolean canFill(int row, int col) {
        // True when the clip sheet holds any object at that absolute position.
        if (TableHelper.getCellObject(getSheet(), row, col) != null) {
            return true;
        } else {
            return false;
        }
    }

    private SheetModel2 getSheet() {
        // The sheet is resolved again on every call, from the active sheet of the clip's data
        // binder and the sheet index in roots[0][0][2].
        return clipItem.getDataBinder().getActiveSheet().getSheetByIndex(clipItem.getRoots()[0][0][2]);
    }

    @Override
    CellStyle2 getCellAt(int row, int col) {
        return getSheet().getCellStyle(row, col);
    }

    @Override
    Vector getDoorList() {
        return getSheet().getMergedRanges();
    }

    /**
     * 剪切板中的缩放属性
     *
     * @param row 行.
     * @return 缩放比
     */
    @Override
    float getStep(int row) {
        // A valid scale attribute is unpacked and divided by 1000, so an unpacked 1500 gives 1.5;
        // an invalid one gives 0.
        int horScale = getSheet().getRowAttr(row, 16260);
        if (DoorsUtil.isValid(horScale)) {
            return DlgUtility.unpack(horScale) / 1000.0F;
        } else {
            return 0.0F;
        }
    }

    @Override
    int getValueAt(int pos) {
        // Positions map to themselves.
        return pos;
    }

    /**
     * 获取选择区坐标.
     *
     * @param index 索引
     */
    @Override
    int[] getSpan(int pos, int index) {
        // The position is ignored; the span is the index paired with itself, e.g. 3 gives {3, 3}.
        return new int[] { index, index };
    }
}
