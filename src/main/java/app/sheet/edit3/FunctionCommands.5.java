package app.sheet.edit3;

import emo.ebeans.InstantBar;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import app.doc.util.TextEditor;
import app.sheet.edit4.RangeEditor;
import app.layout.align.BorderApplier;
import app.sheet.style.StyleUtil;
import app.editor.input.DocumentPane;
import app.editor.input.EditGuard;
import app.editor.input.FormatController;
import app.editor.input.LockedTextHelper;
import app.editor.input.SelectionUtil;
import app.doc.layout.controls.ContentControl;
import app.doc.layout.controls.ControlLocks;
import app.doc.layout.controls.ControlManager;
import app.doc.layout.controls.ControlRegistry;
import app.border2.BorderResolver;
import app.table.tools.TableLocator;
import app.table.tools.ZoomHelper;
import app.shape.draw.TextFormatUtils;
import app.model.table.api.TableActions;
import app.layout.page.ContainerNode;
import app.layout.page.ObjectStyle;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.model.table.view.ViewState;
import app.model.text.doc.DocumentModel;
import java.util.ArrayList;

public class FunctionCommands implements TableActions {

    @Override
    public void deleteRow(TextEditor te) {
        DocumentModel dm = te.getDocument();
        // Captured before any check so the finally block can always restore the document's
        // tracking flag to its entry state.
        boolean busverChanged = dm.isTracking();
        try {
            if (!canModify(te, 1023)) {
                return;
            }
            if (!EditGuard.canEdit(te.getCaretPosition(), te)) {
                return;
            }
            int keyIndex = ((DocumentPane) te).getImeStatus();
            AppContext2 aw = te.getContext();
            if (!aw.getMode().isEnabled(200) && keyIndex != 6) {
                return;
            }

            long[] rPos = BorderResolver.getSelection(te);
            boolean maybeRow = false;
            ShapeNode tableNode;
            // Caret type 29 is a whole-table selection: the range is widened to the table end and
            // split into per-row ranges, and maybeRow skips the whole-table shortcuts that follow.
            if (te.getCaret().getType() == 29) {
                tableNode = BorderResolver.getSelectedTables()[0];
                rPos[1] = tableNode.getEnd();
                rPos = BorderResolver.getRowRanges(rPos[0], rPos[1], tableNode);
                maybeRow = true;
            } else {
                tableNode = BorderResolver.findTable(dm, rPos[0], rPos[rPos.length - 1]);
            }

            if (tableNode == null) {
                return;
            }

            if (tableNode.getStyle().isProtected()) {
                MessageBox.show("w11070");
                return;
            }

            // In view mode 14 a selection covering every row removes the whole table instead of
            // deleting rows one by one.
            if (!maybeRow && te.getViewMode() == 14 && RangeEditor.coversWholeTable(dm, tableNode, rPos, 2)) {
                TextFormatUtils.deleteSelectedTable(te);
                TextFormatUtils.refreshOutline(aw);
                return;
            }

            if (rPos != null) {
                if (te.getSelectionGuide() != null && te.getSelectionGuide().check(1, rPos) == 1) {
                    return;
                }
                te.beginEdit();
                te.prepareEdit();
                long lostPos = tableNode.getRow(rPos[0], dm).getStart();
                // When the selection is a single position the row containing it is taken;
                // otherwise the last boundary minus one lands inside the final selected row, so
                // its end bounds the deleted range.
                ContainerNode deleteCon = tableNode.getRow(rPos[0] == rPos[1] ? rPos[0] : rPos[rPos.length - 1] - 1L, dm);

                ArrayList imageList = deleteCon.getObjects();

                boolean lock = false;
                if (imageList != null) {
                    for (int idx = 0; idx < imageList.size(); ++idx) {
                        if (imageList.get(idx) != null && ((PageLayout) imageList.get(idx)).isLocked()) {
                            lock = true;
                            break;
                        }
                    }
                    // Locked objects in the deleted row only matter while tracking is on; tracking
                    // is then suspended so the deletion is not recorded as a tracked change.
                    if (lock && busverChanged) {
                        if (BorderResolver.checkLocked(te)) {
                            return;
                        }
                        dm.setTracking(false);
                    }
                    // When the deleted row is the last one in view mode 14, the start moves up to
                    // the previous row so the caret and the locked-range check stay inside the
                    // table.
                    if (!maybeRow && te.getViewMode() == 14 && deleteCon.getPosition().getRow() == tableNode.getLastRow()) {//删除的是下边框的行
                        lostPos = tableNode.getRow(lostPos - 1L, dm).getStart();
                    }
                    // The span from the first deleted row's start to the end of the row found
                    // above; it drives the lock check, control collection and the later control
                    // update.
                    long[] cs = new long[]{lostPos, deleteCon.getEnd()};

                    //锁检测
                    if (!LockedTextHelper.isEditable(dm, lostPos, cs[1])) {
                        if (te.getStatusBar() != null) {
                            te.getStatusBar().showMessage("文档正处于保护状态，不支持编辑操作。如需修改文档内容，请先取消文档保护，使文档退出保护状态。");
                        }
                        return;
                    }

                    // Controls inside the span are collected before deleting and reattached
                    // afterwards by restore.
                    ArrayList nList = ControlRegistry.collect(dm, cs);
                    ViewState view = ZoomHelper.getView(tableNode, te);
                    float zoom = view == null ? 100.0F : view.getZoom();

                    // 保存要删除的表格的剪切板内容
                    ClipItem cii = ((FormatController) te.getController()).getClipItem(dm, lostPos, null);
                    boolean force = EditGuard.isForced(aw);
                    ControlManager sdtManager = ControlRegistry.getManager(dm);
                    if (sdtManager != null && !force) {
                        ContentControl[] elems = sdtManager.getControls(tableNode.getStart(), tableNode.getEnd(), false);
                        if (elems != null) {
                            ContainerNode curRow = tableNode.getRow(te.getCaretPosition(), dm);
                            for (int idx = 0; idx < elems.length; idx++) {
                                ContentControl elem = elems[idx];
                                if (elem != null && (elem.isContentLocked() || elem.isDeleteLocked())) {
                                    long startPos = elem.getStartPos(dm);
                                    long endPos = elem.getEndPos(dm);
                                    ContainerNode srcCon = tableNode.getRow(startPos, dm);
                                    // a locked control in the caret's row or spanning the deleted row blocks the deletion
                                    if (srcCon != null && curRow != null && srcCon == curRow || startPos == cs[0] && endPos == rPos[1] - 2L) {
                                        return;
                                    }
                                }
                            }
                        }
                    }

                    RangeEditor.deleteRows(dm, rPos);
                    if (cii != null) {
                        dm.restoreClip(lostPos, cii);
                    }

                    // The table may no longer exist after the deletion, so it is relaid out only
                    // if the document still holds it.
                    if (dm.getTables().contains(tableNode)) {
                        TableLocator.relayout(tableNode, zoom);
                    }

                    InstantBar lastBar = ((DocumentPane) te).getInstantBar(-1, null);
                    if (lastBar != null) {
                        lastBar.close();
                    }

                    ControlRegistry.restore(te, nList);

                    boolean edgeRow = false;
                    // Control positions are updated only when the deletion is strictly inside the
                    // table, not at its first or last row.
                    if (rPos[0] == tableNode.getRowAt(0).getStart() || tableNode.getRowAt(tableNode.getRowCount() - 1).getStart() == rPos[1]) {
                        edgeRow = true;
                    }
                    if (!edgeRow) {
                        ControlRegistry.update(dm, cs[0], cs[1], true);
                    }

                    if (te.getViewMode() == 14) {
                        ISolidObject solid = TableLocator.getSolidObject(aw);
                        if (solid != null) {
                            StyleUtil.applyStyle(solid, tableNode, tableNode.getStyle().getTheme(), false);
                        }
                    }

                    AutoSumHelper.updateView(te, true);
                    te.endEdit();
                    te.getSelectionModel().setCaret(lostPos);
                    te.setUndoName("删除行");
                    notifyChange(te, 15);
                }
            }
        } finally {
            // Tracking may be switched off above when a locked object sits in the deleted row;
            // this restores the value captured on entry on every exit path, including the early
            // returns.
            dm.setTracking(busverChanged);
        }
    }

    @Override
    public void deleteRowAt(TextEditor te, long difStart, ShapeNode startTable) {
        if (!canModify(te, 1023)) {
            return;
        }
        if (!EditGuard.canEdit(te.getCaretPosition(), te)) {
            return;
        }
        DocumentModel dm = te.getDocument();
        ShapeNode tableNode = TableLocator.getTable(difStart, dm);

        // This repeats the identical lookup; with the same arguments it yields the same result.
        if (tableNode == null) {
            tableNode = TableLocator.getTable(difStart, dm);
        }

        if (tableNode == null) {
            return;
        }

        if (tableNode.getStyle().isProtected()) {
            MessageBox.show("w11070");
            return;
        }

        // When the found table is nested inside startTable at any depth, the outer table is the
        // one whose row is deleted.
        if (startTable != null && tableNode.getParent() != null) {
            for (ShapeNode node = tableNode; node.getParent() != null; node = (ShapeNode) node.getParent()) {
                if (node.getParent() == startTable) {
                    tableNode = startTable;
                    break;
                }
            }
        }

        te.beginEdit();
        te.prepareEdit();
        ViewState view = ZoomHelper.getView(tableNode, te);
        float zoom = view == null ? 100.0F : view.getZoom();
        ContainerNode deleteCon = tableNode.getRow(difStart, dm);
        // The deleted range runs from difStart to the end of the row containing it, so exactly one
        // row is removed.
        long[] rPos = new long[]{difStart, deleteCon.getEnd()};
        ArrayList nList = ControlRegistry.collect(dm, rPos);

        RangeEditor.deleteRows(dm, rPos);

        if (dm.getTables().contains(tableNode)) {
            TableLocator.relayout(tableNode, zoom);
        }

        ControlRegistry.restore(te, nList);

        // Shifts control positions from difStart by one to keep them aligned after the removal.
        ControlRegistry.shift(dm, difStart, 1L, 0);
        AutoSumHelper.updateView(te, true);
        te.endEdit();
        te.getSelectionModel().setCaret(difStart);
        te.setUndoName("删除行");
        notifyChange(te, 15);
    }

    @Override
    public void deleteColumn(TextEditor te) {
        if (!canModify(te, 1023)) {
            return;
        }
        if (!EditGuard.canEdit(te.getCaretPosition(), te)) {
            return;
        }
        AppContext2 aw = te.getContext();
        if (!aw.getMode().isEnabled(200)) {
            return;
        }
        DocumentModel dm = te.getDocument();
        long[] rPos = BorderResolver.getSelection(te);

        long lostPos = rPos[0];
        ShapeNode tableNode = BorderResolver.findTable(dm, rPos[0], rPos[rPos.length - 1]);
        if (tableNode == null) {
            return;
        }
        if (tableNode.getStyle().isProtected()) {
            MessageBox.show("w11070");
            return;
        }

        if (te.getViewMode() == 14 && RangeEditor.coversWholeTable(dm, tableNode, rPos, 1)) {
            TextFormatUtils.deleteSelectedTable(te);
            TextFormatUtils.refreshOutline(aw);
            return;
        }

        if (tableNode != null) {
            if (BorderResolver.checkLocked(te)) {
                return;
            }
            te.beginEdit();
            te.prepareEdit();
            // If the selection matches the state range, every row's last cell is selected and a
            // message is shown instead of deleting; nothing is removed in this case.
            if (AutoSumHelper.isSameStateRange(tableNode, rPos)) {
                int first = tableNode.getFirstRow();
                int last = tableNode.getLastRow();
                // Two slots per row hold that row's last-cell start and end, indexed by the row
                // number.
                long[] allRange = new long[2 * tableNode.getRowCount()];
                for (int i = first; i <= last; ++i) {
                    PageLayout rl = tableNode.getCell(i, tableNode.getRowAt(i).getCellCount() - 1);
                    allRange[2 * i] = rl.getStart();
                    allRange[2 * i + 1] = rl.getEnd();
                }
                te.getSelectionModel().selectRanges(allRange, 0);
                MessageBox.show("w11022");
                dm.fireChanged();
                return;
            }
            boolean force = EditGuard.isForced(aw);
            int[] effect = RangeEditor.getColumnSpan(dm, tableNode, rPos);
            long[] cosIndex = BorderResolver.getColumnRanges(effect[0], effect[1], tableNode);
            // The column ranges are shifted two slots right and slot 0 holds the pair count, e.g.
            // 6 boundaries give 3 pairs, the layout the lock checks read.
            long[] newIndex = new long[cosIndex.length + 2];

            newIndex[0] = cosIndex.length / 2;
            System.arraycopy(cosIndex, 0, newIndex, 2, cosIndex.length);

            boolean app = ControlLocks.isAppendLocked(te, newIndex, 1);
            boolean merger = ControlLocks.isMergeLocked(te, newIndex);
            if ((app || merger) && !force) {
                te.getStatusBar().showMessage("不允许修改，因为所选内容已被锁定。");
                return;
            }
            long start = tableNode.getStart();
            // The caret's column is recorded so the caret can return to the same column in row 0
            // after deletion.
            int quluCheck = tableNode.getCellAt(lostPos, dm).getPosition().getColumn();

            float zoom = ZoomHelper.getView(tableNode, te).getZoom();
            // Controls are not collected when the whole range is selected, since they go with the
            // table.
            ArrayList nList = RangeEditor.isWholeRange(tableNode, dm, rPos, 1) ? null : ControlRegistry.collect(dm, cosIndex);

            // 保存要删除的表格的剪切板内容
            ClipItem cii = ((FormatController) te.getController()).getClipItem(dm, start, null);
            ControlManager sdtManager = ControlRegistry.getManager(dm);
            if (sdtManager != null && tableNode != null) {
                ContentControl[] elems = sdtManager.getControls(tableNode.getStart(), tableNode.getEnd(), false);
                if (elems != null) {
                    for (int i = 0; i < elems.length; i++) {
                        ContentControl elem = elems[i];
                        if (elem != null) {
                            ContainerNode cn = tableNode.getRow(elem.getStartPos(dm), dm);
                            if (cn != null && ControlLocks.isRangeLocked(te, cn.getStart(), cn.getEnd(), false) && !force) {
                                return;
                            }
                        }
                    }
                }
            }

            RangeEditor.deleteColumns(te, dm, rPos);
            ControlRegistry.restore(te, nList);

            ControlRegistry.shift(dm, lostPos, 1L, 0);

            if (cii != null) {
                dm.restoreClip(start, cii);
            }

            long nextCur;
            // If the table was removed entirely the caret returns to where the table started.
            if (!dm.getTables().contains(tableNode)) {
                nextCur = start;
            } else {
                PageLayout pl = tableNode.getCellByIndex(0, quluCheck);

                // When the old column no longer exists, the caret falls back to the last column of
                // row 0.
                if (pl == null) {
                    nextCur = tableNode.getCellByIndex(0, tableNode.getRowAt(0).getPosition().getColumnCount() - 1).getStart();
                } else {
                    // A merged cell redirects the caret to the start of the cell that owns the
                    // merge.
                    nextCur = pl.isMerged() ? pl.getMergeOwner().getStart() : pl.getStart();
                }

                TableLocator.relayout(tableNode, zoom);
            }

            if (dm.getViewMode() == 14) {
                ISolidObject solid = tableNode.getSolidObject();

                if (solid == null) {
                    solid = TableLocator.getSolidObject(aw);
                }

                if (solid != null)
                    StyleUtil.applyStyle(solid, tableNode, tableNode.getStyle().getTheme(), false);
            }

            InstantBar lastBar = ((DocumentPane) te).getInstantBar(-1, null);
            if (lastBar != null) {
                lastBar.close();
            }

            AutoSumHelper.updateView(te, true);

            dm.fireChanged();

            te.endEdit();
            te.getSelectionModel().setCaret(nextCur);
            te.setUndoName("删除列");
            notifyChange(te, 5);
        }
    }

    @Override
    public void deleteCell(TextEditor te, boolean insert) {
        if (!canModify(te, 1023)) {
            return;
        }
        if (!EditGuard.canEdit(te.getCaretPosition(), te)) {
            return;
        }
        AppContext2 aw = te.getContext();
        if (!aw.getMode().isEnabled(200)) {
            return;
        }
        // The edit is opened before any check, so the returns below leave it open.
        te.beginEdit();
        te.prepareEdit();
        DocumentModel dm = te.getDocument();
        long cPos = te.getCaretPosition();
        long[] rPos = BorderResolver.getSelection(te);
        ShapeNode tableNode = BorderResolver.findTable(dm, rPos[0], rPos[rPos.length - 1]);

        if (tableNode == null) {
            return;
        }
        if (tableNode.getStyle().isProtected()) {
            MessageBox.show("w11070");
            return;
        }

        if (te.getViewMode() == 14 && RangeEditor.coversAllCells(dm, tableNode, rPos)) {
            TextFormatUtils.deleteWholeTable(aw);
            TextFormatUtils.refreshOutline(aw);
            return;
        }

        // Merge locks are checked only for a plain delete; the insert flag skips this check.
        if (!insert) {
            int[] c = RangeEditor.getColumnSpan(dm, tableNode, rPos);
            long[] cosIndex = BorderResolver.getColumnRanges(c[0], c[1], tableNode);
            long[] newIndex = new long[cosIndex.length + 2];

            newIndex[0] = cosIndex.length / 2;
            System.arraycopy(cosIndex, 0, newIndex, 2, cosIndex.length);
            if (ControlLocks.isMergeLocked(te, newIndex)) {
                return;
            }
        }

        if (AutoSumHelper.isAllSatisfied(tableNode, rPos)) {
            MessageBox.show("w11022");
            return;
        }

        if (BorderResolver.checkLocked(te)) {
            return;
        }

        int cc = tableNode.getColumnCount();
        PageLayout pl = tableNode.getCellAt(cPos, dm);
        // Row index and column of the caret cell are kept so the caret can be placed at the same
        // grid spot after the table is rebuilt.
        int qululn = pl.getParent().getIndex();
        int quluCheck = pl.getPosition().getColumn();
        long oldPos = tableNode.getStart();
        float zoom = ZoomHelper.getView(tableNode, te).getZoom();
        // 保存要删除的表格的剪切板内容
        ClipItem cii = ((FormatController) te.getController()).getClipItem(dm, oldPos, null);
        boolean force = EditGuard.isForced(aw);
        boolean deleteCurPos = true;
        ControlManager sdtManager = ControlRegistry.getManager(dm);
        if (sdtManager != null) {
            ContentControl[] elems = sdtManager.getControls(tableNode.getStart(), tableNode.getEnd(), false);
            if (elems != null) {
                for (int i = 0; i < elems.length; i++) {
                    ContentControl elem = elems[i];
                    if (elem != null && elem.isContentLocked() && !force) {
                        PageLayout srcCell = tableNode.getCellAt(elem.getStartPos(dm), dm);
                        if (srcCell != null && srcCell == pl) {
                            return;
                        }
                    }
                }
            }

            // With insert set, a control that straddles the caret without starting in its cell
            // keeps its content: the collected controls are then not restored.
            ContentControl end = sdtManager.findControl(cPos, true);
            if (end != null) {
                long startPos = end.getStartPos(dm);
                long endPos = end.getEndPos(dm);
                PageLayout plStart = tableNode.getCellAt(startPos, dm);
                PageLayout plEnd = tableNode.getCellAt(endPos, dm);
                if (insert && (plStart == null && plEnd != null && cPos < plEnd.getStart() ||
                        plEnd == null && plStart != null && cPos >= plStart.getEnd() ||
                        plStart != null && plEnd != null && cPos >= plStart.getEnd() && cPos < plEnd.getStart())) {
                    deleteCurPos = false;
                }
            }
        }
        boolean select = RangeEditor.isWholeRange(tableNode, dm, rPos, -1);
        long[] cs = new long[]{tableNode.getStart(), tableNode.getEnd()};
        ArrayList nList = select ? null : ControlRegistry.collectAll(dm, cs);
        ArrayList nSelList = select ? null : ControlRegistry.filterSelected(te, nList);

        // 得到表格对应的边框属性
        ShapeNode table = TableLocator.getHiddenTable(dm, rPos);
        int[][] attributeValue = null;
        int[][][] mapping = null;
        if (table != null) {
            mapping = RangeEditor.getBorderMapping(dm, table, rPos);
            attributeValue = mapping[0];
        }
        RangeEditor.deleteCells(dm, rPos, insert);
        ObjectStyle info = tableNode.getStyle();
        int[] borderValue = info.getBorderAttributes();
        boolean allcols = true;
        // Border values in 1..105 are reapplied after deletion; 0 means no border to restore.
        if (borderValue[0] <= 105 && borderValue[0] > 0) {
            int[] args = null;
            if (attributeValue != null) {
                int listNums = attributeValue.length + 1;
                args = new int[listNums];
                args[0] = 20007;
                for (int j = 0; j < attributeValue.length; ++j) {
                    args[j + 1] = attributeValue[j][0];
                    // Any entry that does not span the full grid width, first column equal to last
                    // and equal to the final grid column, disables the whole-table border
                    // application.
                    if (attributeValue[j][1] != attributeValue[j][2] || attributeValue[j][1] != tableNode.getGridColumns() - 1) {
                        allcols = false;
                        break;
                    }
                }
            }
            if (allcols) {
                BorderApplier.apply(te, tableNode, borderValue, false, args, false);
            } else if (mapping != null) {
                // The rectangle runs from the first mapped row over as many rows as the mapping
                // holds, with that entry's column bounds.
                int[] current = new int[]{20014, 2, mapping[0][0][0], mapping[0][0][0] + mapping[0].length - 1, mapping[0][0][1], mapping[0][0][2]};

                // If the column count is unchanged and the selection spans all or all but one
                // column, borders are applied by column instead.
                if (insert && cc == tableNode.getColumnCount() && (rPos[1] - rPos[0] == tableNode.getColumnCount() - 1 || rPos[1] - rPos[0] == tableNode.getColumnCount())) {
                    int cols = current[3] - current[2];
                    int[] col = new int[]{20002, 3, current[2], cols};
                    BorderApplier.apply(te, tableNode, borderValue, false, col, false);
                } else if (insert) {
                    BorderApplier.apply(te, tableNode, borderValue, false, current, false);
                } else {
                    int[] rows = new int[]{20016, 2, mapping[0][0][0], mapping[0][0][0] + mapping[0].length - 1, mapping[0][0][1], mapping[0][0][2]};
                    BorderApplier.apply(te, tableNode, borderValue, false, rows, false);
                }
            }
        }

        byte oldType = info.getLayoutType();

        if (oldType == 0) {
            RangeEditor.applyLayoutType(tableNode, oldType, true);
        }

        if (nSelList != null && nSelList.size() > 0) {
            ControlRegistry.restoreSelected(te, nSelList);
        }

        if (deleteCurPos) {
            ControlRegistry.restore(te, nList);
        }

        ControlRegistry.shift(dm, cPos, 1L, 0);

        if (cii != null) {
            dm.restoreClip(oldPos, cii);
        }

        if (dm.getTables().contains(tableNode)) {
            TableLocator.relayout(tableNode, zoom);
            if (insert) {
                // When the caret's row vanished the caret goes to the end of the row above it.
                if (tableNode.getRowAt(qululn) == null) {
                    cPos = tableNode.getRowAt(qululn - 1).getEnd();
                } else {
                    pl = tableNode.getCellByIndex(qululn, quluCheck);

                    if (pl == null) {
                        cPos = tableNode.getRowAt(qululn).getStart();
                    } else {
                        cPos = pl.isMerged() ? pl.getMergeOwner().getStart() : pl.getStart();
                    }
                }
            }
        } else {
            cPos = oldPos;
        }

        AutoSumHelper.updateView(te, true);

        int[] ts = tableNode.getStyle().getBorderAttributes();

        if (!select && ts[0] != 0) {
            int[] tableRowRes = tableNode.getStyle().getBorderAttributes();

            // Tracking is switched off for this block and restored to its previous value
            // afterwards.
            boolean busverChanged = dm.isTracking();

            if (busverChanged) {
                dm.setTracking(false);
            }

            if (tableRowRes[0] <= 105) {
                int typeres = tableRowRes[0];
            }

            dm.setTracking(busverChanged);
        }

        dm.fireChanged();

        te.endEdit();

        // For a plain delete the caret goes to the start of the cell it was in before deletion.
        if (pl != null && !insert) {
            cPos = pl.getStart();
        }
        te.getSelectionModel().setCaret(cPos);
        te.setUndoName("删除单元格");
        notifyChange(te, 15);
    }

    @Override
    public void selectAutoSum(TextEditor te, int command) {
        if (!canModify(te, 1022)) {
            return;
        }
        // A null range means there is nothing to select and the caret is left unchanged.
        long[] lr = AutoSumHelper.resolveRange(te, command);
        if (lr != null) {
            te.getSelectionModel().moveTo(lr[0], false);
            // The anchor is set at the range start so that the following range selection extends
            // from there.
            te.getCaret().setAnchor(lr[0]);
            te.getSelectionModel().selectRanges(lr, 0);
            notifyChange(te, 15);
            SelectionUtil.refreshSelection(te);
            te.getCaret().setMode(BorderResolver.toSelectionType(command));
        }
    }

    @Override
    public void mergeCells(TextEditor te) {
        if (!canModify(te, 1023)) {
            return;
        }
        long[] rPos = BorderResolver.getSelection(te);
        te.beginEdit();
        te.prepareEdit();
        DocumentModel dm = te.getDocument();
        ShapeNode tableNode = BorderResolver.findTable(dm, rPos[0], rPos[rPos.length - 1]);
        if (tableNode != null && tableNode.getStyle().isProtected()) {
            MessageBox.show("w11070");
            return;
        }

        if (BorderResolver.checkLocked(te)) {
            return;
        }

        PageLayout pl = null;
        if (tableNode != null) {

            boolean bSameRange = AutoSumHelper.isFreeOfSpans(tableNode, rPos);
            boolean state = true;
            // The confirmation is asked only when the selection has spans and contains merged
            // cells; answer 2 cancels the merge.
            if (!bSameRange) {
                if (AutoSumHelper.hasMergedCells(tableNode, rPos)) {
                    state = false;
                }
            }

            if (!state) {
                int r = MessageBox.show("w21014");
                if (r == 2) {
                    dm.fireChanged();
                    return;
                }
            }

            ArrayList nList = ControlRegistry.collect(dm, rPos);
            ArrayList nSelList = ControlRegistry.filterSelected(te, nList);
            // The merge builds the new cell; controls are restored afterwards and shifted by one
            // from the range start.
            pl = AutoSumHelper.createRangeShape(te, rPos);

            if (nSelList != null && nSelList.size() > 0) {
                ControlRegistry.restoreSelected(te, nSelList);
            }

            ControlRegistry.restore(te, nList);
            ControlRegistry.shift(dm, rPos[0], 1L, 0);
        }
        dm.fireChanged();
        te.endEdit();
        if (pl != null) {
            // Adjusting mode is kept on during the move so the single-point move is not treated as
            // a final selection before the merged cell's range is set.
            te.getSelectionModel().setAdjusting(true);
            te.getSelectionModel().moveTo(pl.getStart(), false);
            te.getSelectionModel().setAdjusting(false);
            te.getSelectionModel().setRange(new long[]{pl.getStart(), pl.getEnd()});
            te.setUndoName("合并单元格");
        }
        notifyChange(te, 15);
    }
}
