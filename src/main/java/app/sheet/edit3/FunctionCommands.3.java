package app.sheet.edit3;

import emo.doors.CellRange;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.chart.style2.PositionRegistry;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.model.doc.core.DocumentModel;
import app.model.doc.core.TextRun;
import app.model.shape.api.RangeStyleBuilder;
import app.layout.page.ContainerNode;
import app.layout.page.ObjectStyle;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.align.BorderApplier;
import app.sheet.edit4.RangeEditor;
import app.border2.CursorFinder;
import app.table.util.RowColumnUtils;
import app.border2.TableHelper;
import app.editor.input.DocumentPane;
import app.text.editor.EditPermissions;
import app.doc.layout.DocumentHelper2;
import app.text.model.control.ContentControl;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.SelectionGuard;
import app.command.DocumentGuard;
import app.text.model.mark.Mark;
import app.ui.shape.MarkManager;
import app.comment.StylePanel2;
import java.util.ArrayList;

public class FunctionCommands
        implements RangeStyleBuilder {

    public void insertRowBelow(TextEditor editor) {
        if (!isCommandEnabled(editor, 1023)) {
            return;
        }
        if (!EditPermissions.checkEditable(editor.getSelectionStart(), editor)) {
            return;
        }

        editor.startEdit();
        long arange[] = RowColumnUtils.getSelectionRanges(editor);
        ShapeNode shapenode = editor.getViewModel().getCurrentNode();
        DocumentModel docModel = editor.getDocumentModel();
        if (shapenode == null)
            shapenode = TableHelper.getTableAt(editor.getSelectionStart(), docModel);
        if (shapenode == null)
            return;
        ObjectStyle cellstyle = shapenode.getStyle();
        // A protected table style is refused with a warning before any edit state is changed.
        if (cellstyle.isProtected()) {
            MessageBox.showWarning("w11070");
            return;
        }
        AppContext2 appContext = editor.getAppContext();
        boolean featureOn = EditPermissions.ignoresProtection(appContext);
        PageLayout pageLayout = shapenode.getLayoutAt(arange[0], docModel);
        editor.beginChange();
        long GrowIndex = shapenode.getEnd();
        long lastRow = GrowIndex - 1L;
        int nRow = shapenode.getNodeAt(lastRow, docModel).getIndex();
        boolean bMarkGroupG = true;
        ArrayList lMarkAfter = null;
        int styleindex = EditorHelper.getStyleIndex(lastRow);
        // Mark tracking after the last row applies only while the IME is active and the last row's
        // style index is not 5.
        if ((editor instanceof DocumentPane) && ((DocumentPane) editor).isImeActive() && styleindex != 5) {
            if (!DocumentGuard.isGuarded((DocumentPane) editor, lastRow, lastRow))
                return;
            DocumentGuard handler = ((DocumentPane) editor).getImeHandler();
            if (bMarkGroupG) {
                // When marks follow the last row, entries 0 and 1 are registry ids. The two values
                // added here, at entries 2 and 3, are those ids' positions before the edit, kept
                // so the growth can be measured later.
                lMarkAfter = handler.collectMarks(lastRow + 1L, true);
                if (lMarkAfter != null) {
                    lMarkAfter.add(Long.valueOf(docModel.getPositionRegistry().getPosition(((Integer) lMarkAfter.get(0)).intValue())));
                    lMarkAfter.add(Long.valueOf(docModel.getPositionRegistry().getPosition(((Integer) lMarkAfter.get(1)).intValue())));
                }
            }
        }
        long atextranges[] = pageLayout != null ? arange : new long[]{shapenode.getStart(), shapenode.getEnd()};
        // the lock checks take the ranges prefixed by their pair count
        long ranges[] = new long[atextranges.length + 2];
        // Slot 0 holds the pair count, slot 1 stays zero, and the pairs start at slot 2. For
        // example, a selection {10,20,30,40} becomes {2,0,10,20,30,40}.
        ranges[0] = atextranges.length / 2;
        System.arraycopy(atextranges, 0, ranges, 2, atextranges.length);
        boolean flag = SelectionGuard.isRangeLocked(editor, ranges, 1);
        boolean flag1 = SelectionGuard.isRangeLockedAlt(editor, ranges);
        // A lock from either check stops the command unless protection is being ignored. The error
        // goes to the status bar, and nothing has been changed yet at this point.
        if ((flag || flag1) && !featureOn) {
            editor.getStatusBar().showError("\u4e0d\u5141\u8bb8\u4fee\u6539\uff0c\u56e0\u4e3a\u6240\u9009\u5185\u5bb9\u5df2\u88ab\u9501\u5b9a\u3002");
            return;
        }
        ArrayList lMark = null;
        // Marks at the table end are gathered only for group-G keys when plugin 0 is present.
        // Their starts are moved to the new end after the insert.
        if (bMarkGroupG && EditorHelper.isGroupG(editor.getGroupKey()) && DocumentHelper2.hasPlugin(0, docModel)) {
            MarkManager markManager = (MarkManager) docModel.getMarkManagerAt(0);
            lMark = markManager.getMarksAt(GrowIndex);
            Mark marks[] = markManager.getMarksInSpan(GrowIndex, GrowIndex);
            if (marks != null) {
                for (int idx = 0; idx < marks.length; idx++)
                    lMark.add(marks[idx]);

            }
        }
        ArrayList rowControls = ContentControls.getRowControls(docModel, shapenode, false, nRow);
        if (SelectionGuard.isRangeProtected(editor, atextranges[0], atextranges[1], false) && !featureOn)
            return;
        // The table end is registered before the removal so the shifted end can be read back
        // afterwards. The difference newEnd - GrowIndex is the shift that the caret step uses
        // below.
        int pos = docModel.getPositionRegistry().addPosition(GrowIndex, true);
        RangeEditor.removeRange(docModel, new long[]{lastRow, lastRow}, false);
        int[] aint = shapenode.getStyle().getRawBounds();
        if (aint[0] <= 105 && aint[0] > 0) {
            int pos2[] = RangeEditor.computeRangeBounds(shapenode, docModel, new long[]{lastRow, lastRow}, false, false);
            int layout[] = {20009, 2, pos2[0], pos2[2]};
            BorderApplier.applyToSelectionRange(editor, shapenode, aint, false, layout, false);
        }

        // Read the tracked end, then drop the registry entry so no temporary position is left
        // behind.
        long newEnd = docModel.getPositionRegistry().getPosition(pos);
        docModel.getPositionRegistry().removePosition(pos);

        if (lMarkAfter != null) {
            long lIndex1 = ((Long) lMarkAfter.get(2)).longValue();
            long GrowIndex1 = ((Long) lMarkAfter.get(3)).longValue();

            long lIndex = docModel.getPositionRegistry().getPosition(((Integer) lMarkAfter.get(0)).intValue());
            long lIndex2 = docModel.getPositionRegistry().getPosition(((Integer) lMarkAfter.get(1)).intValue());

            // This is how much the tracked span grew beyond its old length. For example, old
            // 100..110 (length 10) and new 100..125 gives 25 - 10 = 15, so the start becomes 100 +
            // 15 = 115. No growth leaves the start as it is.
            if (lIndex2 - lIndex - (GrowIndex1 - lIndex1) > 0) {
                docModel.getPositionRegistry().setPosition((((Integer) lMarkAfter.get(0)).intValue()), lIndex1 + (lIndex2 - lIndex - (GrowIndex1 - lIndex1)));
            }
        }
        long lStartIndex = shapenode.getStart();
        if (lMark != null) {
            for (int idx = 0; idx < lMark.size(); idx++) {
                Mark e1 = (Mark) lMark.get(idx);
                long lIndex3 = e1.readStart(docModel);
                // A mark that begins at the table start is moved to offset 0 instead of the new
                // end.
                if (lIndex3 == lStartIndex) {
                    newEnd = 0L;
                }
                // A zero-length mark also has its end moved, so it stays zero-length at the new
                // start.
                if (lIndex3 == e1.readEnd(docModel)) {
                    e1.updateEnd(newEnd, docModel);
                }
                e1.updateStart(newEnd, docModel);
            }

        }
        // Row controls collected for the last row are reinserted at the row after it.
        nRow++;

        // Unless protection is ignored, a control at the last position with flag 0 set is deleted
        // before the row controls are reinserted.
        if (!featureOn) {
            SdtController sdtstore = ContentControls.getFormStore(docModel);
            ContentControl sdt = sdtstore == null ? null : sdtstore.getControlAt(lastRow, true);
            if (sdt != null && sdt.isFlag0())
                sdtstore.deleteControl(sdt);
        }

        StylePanel2.refreshTaskPane(appContext);

        ContentControls.insertControlsAt(editor, shapenode, false, rowControls, nRow, false);
        ContentControls.updateControlRange(docModel, arange[0], 1L, 0);
        if (pageLayout != null) {
            CellRange cellrange = pageLayout.getCellRange();
            PageLayout pageLay = shapenode.getPageAt(cellrange.getStartRow(), cellrange.getStartCol());
            if (pageLay != null) {
                editor.getCaret().setCaretOffset(pageLay.getStart(), false);
            } else {
                editor.getCaret().setCaretOffset(arange[0], false);
            }
        } else {

            boolean tableAfterStart = shapenode.getStart() > arange[0];
            // When the table begins after the selection, the caret stays at the selection start.
            // Otherwise it shifts by the inserted length. For example, arange[0]=50, GrowIndex=200
            // and newEnd=230 gives 50 + 230 - 200 = 80.
            editor.getCaret().setCaretOffset(tableAfterStart ? arange[0] : (arange[0] + newEnd - GrowIndex), false);
        }

        editor.endChange();
        editor.setUndoLabel("\u5728\u4e0b\u65b9\u63d2\u5165\u884c");// 操作名称
        // Command states are refreshed last, after the undo label is set, so they reflect the
        // finished edit.
        updateCommandStates(editor, 15);
    }

    public void insertColumnRight(TextEditor editor) {
        if (!isCommandEnabled(editor, 1023)) {
            return;
        }
        DocumentModel docModel = editor.getDocumentModel();
        boolean featureOn = EditPermissions.ignoresProtection(editor.getAppContext());

        long[] arange = RowColumnUtils.getSelectionRanges(editor);
        ShapeNode shapenode = editor.getViewModel().getCurrentNode();
        if (shapenode == null) {
            shapenode = TableHelper.getTableAt(editor.getSelectionStart(), docModel);
        }
        if (shapenode == null) {
            return;
        }
        ObjectStyle cellstyle = shapenode.getStyle();
        if (cellstyle.isProtected()) {
            MessageBox.showWarning("w11070");
            return;
        }
        PageLayout pageLayout = shapenode.getLayoutAt(arange[0], docModel);
        if (!EditPermissions.checkEditable(editor.getSelectionStart(), editor)) {
            return;
        }
        boolean flag = false;
        if (shapenode.getStyle().getColumnMode() == 1) {
            flag = true;
        }

        ArrayList shapes = shapenode.getShapes();
        int list_size = shapes.size();
        for (int k = 0; k < list_size; k++) {
            ContainerNode containernode5 = (ContainerNode) shapes.get(k);
            // Any cell spanning 64 or more rows blocks the insert, with a warning and no change.
            if (containernode5.getRowSpan() >= 64) {
                MessageBox.showWarning("w10306");
                return;
            }
        }
        if (RowColumnUtils.confirmAndRestore(editor)) {
            return;
        }
        editor.beginChange();
        editor.startEdit();
        long endIndex = shapenode.getEnd();
        // The selection ranges are used only when a layout exists and the selection ends within
        // the table. Otherwise the whole table span is used.
        long[] ranges = pageLayout != null && endIndex >= arange[1] ? arange : new long[]{shapenode.getStart(), endIndex};
        long ranges2[] = new long[ranges.length + 2];
        ranges2[0] = ranges.length / 2;
        System.arraycopy(ranges, 0, ranges2, 2, ranges.length);
        boolean flag3 = SelectionGuard.isRangeLocked(editor, ranges2, 1);
        boolean flag4 = SelectionGuard.isRangeLockedAlt(editor, ranges2);
        if ((flag3 || flag4) && !featureOn) {
            editor.getStatusBar().showError("\u4e0d\u5141\u8bb8\u4fee\u6539\uff0c\u56e0\u4e3a\u6240\u9009\u5185\u5bb9\u5df2\u88ab\u9501\u5b9a\u3002");
            return;
        }
        Object[] obj = ContentControls.computeCaretPosition(docModel, shapenode, ranges, flag, false);
        ArrayList ate_ele = ContentControls.getControlsForRows(docModel, shapenode, (Boolean) obj[1], ((Integer) obj[0]).intValue(), false);
        if (SelectionGuard.isRangeProtected(editor, shapenode.getStart(), shapenode.getEnd(), false) && !featureOn) {
            return;
        }
        String actionName = "\u5728\u53f3\u4fa7\u63d2\u5165\u5217";
        long long4[] = RangeEditor.insertCells(editor, docModel, shapenode, shapenode.getRotation(), 1, flag);
        long lastPos = shapenode.getEnd() - 1L;
        if (!featureOn) {
            SdtController sdtstore = ContentControls.getFormStore(docModel);
            ContentControl sdt = sdtstore == null ? null : sdtstore.getControlAt(lastPos, true);
            if (sdt != null && sdt.isFlag0())
                sdtstore.deleteControl(sdt);
        }

        ContentControls.reinsertControlsInRows(editor, shapenode, (Boolean) obj[1], ate_ele, false);
        ContentControls.updateControlRange(docModel, ranges[0], 1L, 0);
        long ranges3[] = RowColumnUtils.compactRanges(long4);
        ObjectStyle style = shapenode.getStyle();
        // Kind 1 skips width normalization entirely. For kind 4 without fixed layout, style kind 5
        // with a height above the cell width leaves the totals alone.
        if (style.getKind() != 1) {
            if (style.getKind() == 4) {
                if (!style.isFixedLayout()) {
                    float cellWidth = CursorFinder.findCursor(shapenode, editor).getCellWidth();

                    ObjectStyle objectStyle = shapenode.getStyle();
                    if (CursorFinder.findCursor(shapenode, editor).getTableInfo().getStyleKind() == 5 && shapenode.getHeight() > cellWidth) {
                        TextRun textRun = docModel.getTextRunAt(shapenode.getStart());
                        // In that case only a nonzero line width is reset to the cell width, and
                        // only when the run holds at most one shape.
                        if (docModel.getLayoutCache().countShapesIn(textRun) <= 1 && objectStyle.getLineWidth() != 0.0F) {
                            objectStyle.setLineWidth(cellWidth);
                        }
                    } else {
                        RangeEditor.normalizeTotals(shapenode, CursorFinder.findCursor(shapenode, editor).getCellWidth());
                    }
                } else {
                    RangeEditor.normalizeTotals(shapenode, CursorFinder.findCursor(shapenode, editor).getCellWidth());
                }
            } else {
                RangeEditor.normalizeTotals(shapenode, CursorFinder.findCursor(shapenode, editor).getCellWidth());
            }
        }

        AutoSumHelper.deselectNonDataObjects(editor, false);
        if (pageLayout != null) {
            CellRange cellrange = pageLayout.getCellRange();
            PageLayout pageLay = shapenode.getPageAt(cellrange.getStartRow(), cellrange.getStartCol());
            if (pageLay != null) {
                editor.getCaret().setCaretOffset(pageLay.getStart(), false);
            } else {
                editor.getCaret().setCaretOffset(arange[0], false);
            }
        } else {
            // The caret advances by the number of compacted pairs. For example, a compacted array
            // of length 6 moves it by 3.
            editor.getCaret().setCaretOffset(arange[0] + (ranges3.length / 2), false);
        }

        docModel.refreshViews();// 刷新当前view

        editor.endChange();
        editor.setUndoLabel(actionName);
        updateCommandStates(editor, 15);
    }

    public void insertColumnAtCell(TextEditor editor, long long1) {
        if (!isCommandEnabled(editor, 1023)) {
            return;
        }
        DocumentModel docModel = editor.getDocumentModel();
        long arange[] = new long[]{long1, long1};
        int i = arange.length;
        ShapeNode shapenode = editor.getViewModel().getCurrentNode();
        if (shapenode == null) {
            shapenode = RowColumnUtils.findTable(docModel, arange[0], arange[i - 1]);
        }
        if (shapenode == null) {
            return;
        }
        PageLayout pageLayout = shapenode.getLayoutAt(long1, docModel);
        // The end of the range is widened to the end of the page layout that contains long1.
        arange[i - 1] = pageLayout.getEnd();
        ObjectStyle cellstyle = shapenode.getStyle();
        if (cellstyle.isProtected()) {
            MessageBox.showWarning("w11070");
            return;
        }
        if (!EditPermissions.checkEditable(long1, editor)) {
            return;
        }
        boolean flag = false;
        if (shapenode.getStyle().getColumnMode() == 1) {
            flag = true;
        }
        ArrayList arrayList = shapenode.getShapes();
        int list_size = arrayList.size();
        for (int k = 0; k < list_size; k++) {
            ContainerNode containernode5 = (ContainerNode) arrayList.get(k);
            if (containernode5.getRowSpan() >= 64) {
                MessageBox.showWarning("w10306");
                return;
            }
        }
        if (RowColumnUtils.confirmAndRestore(editor)) {
            return;
        }
        editor.beginChange();
        editor.startEdit();
        boolean flag1 = !flag;
        long aLong[] = pageLayout != null ? arange : new long[]{shapenode.getStart(), shapenode.getEnd()};
        Object[] obj = ContentControls.computeCaretPosition(docModel, shapenode, aLong, flag1, false);
        ArrayList ate_ele = ContentControls.getControlsForRows(docModel, shapenode, (Boolean) obj[1], ((Integer) obj[0]).intValue(), false);

        String s = "\u63d2\u5165\u5217";
        long lRangeStart = editor.getSelectionStart();
        long lRangeEnd = editor.getSelectionEnd();

        boolean featureOn = EditPermissions.ignoresProtection(editor.getAppContext());
        SdtController sdtstore = ContentControls.getFormStore(docModel);
        ContentControl[] selele = null;
        // When the table holds form controls, the protection check uses the span of the last node
        // found for a control instead of the selection.
        if (sdtstore != null && shapenode != null) {
            selele = sdtstore.getControlsIn(shapenode.getStart(), shapenode.getEnd(), false);
            if (selele != null) {
                for (int j = 0; j < selele.length; j++) {
                    ContentControl sdt = selele[j];
                    if (sdt != null) {
                        ContainerNode node = shapenode.getNodeAt(sdt.getSizeAttr(docModel), docModel);
                        if (node != null) {
                            lRangeStart = node.getStart();
                            lRangeEnd = node.getEnd();
                        }
                    }
                }
            }
        }

        if (SelectionGuard.isRangeProtected(editor, lRangeStart, lRangeEnd, false) && !featureOn) {
            return;
        }
        long ranges[] = RangeEditor.extendRange(editor, docModel, arange, flag1);
        ContentControls.reinsertControlsInRows(editor, shapenode, (Boolean) obj[1], ate_ele, false);
        ContentControls.updateControlRange(docModel, aLong[0], 1L, 0);
        long ranges2[] = RowColumnUtils.compactRanges(ranges);
        ObjectStyle style = shapenode.getStyle();
        if (style.getKind() != 1) {
            if (style.getKind() == 4) {
                if (!style.isFixedLayout()) {
                    float cellWidth = CursorFinder.findCursor(shapenode, editor).getCellWidth();
                    if (CursorFinder.findCursor(shapenode, editor).getTableInfo().getStyleKind() != 5 || !(shapenode.getHeight() > cellWidth)) {
                        RangeEditor.normalizeTotals(shapenode, CursorFinder.findCursor(shapenode, editor).getCellWidth());
                    }
                } else {
                    RangeEditor.normalizeTotals(shapenode, CursorFinder.findCursor(shapenode, editor).getCellWidth());
                }
            } else {
                RangeEditor.normalizeTotals(shapenode, CursorFinder.findCursor(shapenode, editor).getCellWidth());
            }
        }
        AutoSumHelper.deselectNonDataObjects(editor, false);
        docModel.refreshViews();

        editor.endChange();

        int rowCount = shapenode.getPageCount();
        long alongs[] = new long[2 * rowCount];
        int found = 0;
        int styleId = shapenode.getLayoutAt(ranges2[0], docModel).getPrevious().getContents().getStyleId();
        // count the leading rows that have a cell in the inserted column
        for (int k = 0; k < rowCount && shapenode.getPageAt(k, styleId) != null; k++) {
            found++;
        }
        // Only the leading found rows are filled. Any pairs after them stay zero.
        for (int j2 = 0; j2 < found; j2++) {
            alongs[j2 * 2] = shapenode.getPageAt(j2, styleId).getStart();
            alongs[j2 * 2 + 1] = shapenode.getPageAt(j2, styleId).getEnd();
        }
        editor.getCaret().setCaretSuppressed(true);
        // When the table has controls and the caret is not inside one, the caret and selection use
        // the per-row cells of the new column instead of the compacted ranges.
        editor.getCaret().setCaretOffset(selele != null && !ContentControls.isCaretInControl(editor) ? alongs[0] : ranges2[0], false);
        editor.getCaret().setCaretSuppressed(false);
        editor.getCaret().setSelectionRanges(selele != null && !ContentControls.isCaretInControl(editor) ? alongs : ranges2);
        editor.setUndoLabel(s);

        updateCommandStates(editor, 15);
    }

    @Override
    public void insertColumnDirected(TextEditor editor, boolean flag) {
        if (!isCommandEnabled(editor, 1023)) {
            return;
        }

        DocumentModel docModel = editor.getDocumentModel();
        long arange[] = RowColumnUtils.getSelectionRanges(editor);
        int i = arange.length;
        ShapeNode shapenode = RowColumnUtils.findTable(docModel, arange[0], arange[i - 1]);
        if (shapenode == null)
            return;
        ObjectStyle cellstyle = shapenode.getStyle();
        if (cellstyle.isProtected()) {
            MessageBox.showWarning("w11070");
            return;
        }
        if (!EditPermissions.checkEditable(editor.getSelectionStart(), editor)) {
            return;
        }
        boolean flag1 = false;
        if (shapenode.getStyle().getColumnMode() == 1)
            flag1 = true;
        ArrayList arrayList = shapenode.getShapes();
        int j = arrayList.size();
        ContainerNode containernode = shapenode.getNodeAt(arange[0], docModel);
        int k = containernode.getPageAt(docModel, arange[0]).getIndex();
        PageLayout pagelayout = containernode.getPageAt(docModel, arange[1]);
        int l = pagelayout == null ? containernode.getPageAt(docModel, arange[1] - 1).getIndex() : pagelayout.getIndex();
        // When the start and end pages have the same index, l is bumped so at least one column is
        // counted.
        l = k != l ? l : l + 1;
        for (int i1 = 0; i1 < j; i1++) {
            ContainerNode containernode5 = (ContainerNode) arrayList.get(i1);
            // This projects the span after the insert against the same limit of 64. For example,
            // k=2 and l=4 adds 2, so a span of 63 would reach 65 and is refused.
            if (containernode5.getRowSpan() + (l - k) > 0x40) {
                MessageBox.showWarning("w10306");
                return;
            }
        }

        if (RowColumnUtils.confirmAndRestore(editor)) {
            return;
        }
        editor.beginChange();
        editor.startEdit();
        // Column mode 1 reverses the requested direction.
        boolean flag2 = flag1 ? !flag : flag;
        long aLong[] = shapenode.getLayoutAt(arange[0], docModel) != null ? arange : new long[]{shapenode.getStart(), shapenode.getEnd()};
        Object[] obj = ContentControls.computeCaretPosition(docModel, shapenode, aLong, flag2, false);
        ArrayList ate_ele = ContentControls.getControlsForRows(docModel, shapenode, (Boolean) obj[1], ((Integer) obj[0]).intValue(), false);
        AppContext2 appContext = editor.getAppContext();
        boolean flag3 = appContext.getActionManager().isSelected(293);
        // The edit lock is taken only when action 293 is not selected. It is released under the
        // same condition further down, so the two must stay paired.
        if (!flag3) {
            editor.getLayoutHelper().setEditLock(editor, true);
        }

        boolean flag5 = EditPermissions.ignoresProtection(appContext);
        SdtController sdtstore = ContentControls.getFormStore(docModel);
        if (sdtstore != null && shapenode != null) {
            ContentControl[] selele = sdtstore.getControlsIn(shapenode.getStart(), shapenode.getEnd(), false);
            if (selele != null) {
                for (int j1 = 0; j1 < selele.length; j1++) {
                    ContentControl sdt = selele[j1];
                    if (sdt == null)
                        continue;
                    ContainerNode node = shapenode.getNodeAt(sdt.getSizeAttr(docModel), docModel);
                    if (node == null)
                        continue;
                    if (SelectionGuard.isRangeProtected(editor, node.getStart(), node.getEnd(), false) && !flag5) {
                        return;
                    }
                }
            }
        }
        long ranges[] = RangeEditor.reflowRange(editor, docModel, aLong, flag2);

        // View mode 2 skips the anchoring and the control reinsertion and just compacts the
        // ranges.
        boolean isSimple = (appContext == null ? false : appContext.getViewMode() == 2);
        long alongs[];
        if (!isSimple) {
            // anchor the new ranges so they follow the reinserted controls
            PositionRegistry positionregistry = docModel.getPositionRegistry();
            int ai[] = new int[ranges.length];
            // Pairs are walked from the end. Empty pairs are not anchored. Starts and ends are
            // registered with opposite flags so each pair keeps its extent while controls are
            // reinserted.
            for (int i1 = ranges.length - 1; i1 > 0; i1 -= 2) {
                if (ranges[i1] == ranges[i1 - 1]) {
                    continue;
                }
                ai[i1 - 1] = positionregistry.addPosition(ranges[i1 - 1], false);
                ai[i1] = positionregistry.addPosition(ranges[i1], true);
            }

            ContentControls.reinsertControlsInRows(editor, shapenode, (Boolean) obj[1], ate_ele, false);
            ContentControls.updateControlRange(docModel, aLong[0], 1L, 0);
            alongs = RowColumnUtils.compactRanges(ranges);
            // Read each anchored pair back and release both ids, so the registry is left as it was
            // before.
            for (int i2 = alongs.length - 1; i2 > 0; i2 -= 2) {
                alongs[i2 - 1] = positionregistry.getPosition(ai[i2 - 1]);
                alongs[i2] = positionregistry.getPosition(ai[i2]);
                positionregistry.removePosition(ai[i2]);
                positionregistry.removePosition(ai[i2 - 1]);
            }

        } else {
            alongs = RowColumnUtils.compactRanges(ranges);
        }

        ObjectStyle style = shapenode.getStyle();
        if (style.getKind() != 1) {
            if (style.getKind() == 4) {
                if (!style.isFixedLayout()) {
                    float cellWidth = CursorFinder.findCursor(shapenode, editor).getCellWidth();
                    if (CursorFinder.findCursor(shapenode, editor).getTableInfo().getStyleKind() != 5 || !(shapenode.getHeight() > cellWidth)) {
                        RangeEditor.normalizeTotals(shapenode, CursorFinder.findCursor(shapenode, editor).getCellWidth());
                    }
                } else {
                    RangeEditor.normalizeTotals(shapenode, CursorFinder.findCursor(shapenode, editor).getCellWidth());
                }

            } else if (style.getKind() == 0) {
                // Kind 0 is auto-adjusted instead of normalized.
                AutoSumHelper.autoAdjustTable(editor, 0, false);
            } else {
                RangeEditor.normalizeTotals(shapenode, CursorFinder.findCursor(shapenode, editor).getCellWidth());
            }
        }
        String s = flag ? "\u63d2\u5165\u5217" : "\u5728\u53f3\u4fa7\u63d2\u5165\u5217";
        AutoSumHelper.deselectNonDataObjects(editor, false);
        docModel.refreshViews();
        if (!flag3) {
            editor.getLayoutHelper().setEditLock(editor, false);
        }

        editor.endChange();

        editor.getCaret().setCaretSuppressed(true);
        editor.getCaret().setCaretOffset(alongs[0], false);
        editor.getCaret().setCaretSuppressed(false);
        editor.getCaret().setSelectionRanges(alongs);
        editor.setUndoLabel(s);
        updateCommandStates(editor, 15);
    }


}
