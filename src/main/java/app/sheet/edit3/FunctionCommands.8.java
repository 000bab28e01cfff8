package app.sheet.edit3;

import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.file.DocumentFlags;
import app.settings.table.Defaults;
import app.layout.align.BorderApplier;
import app.sheet.edit4.RangeEditor;
import app.clip.paste.ClipPaster;
import app.commands.ActionCommand;
import app.sheet.graphics.shapes.TableShapes;
import app.layout.flow.GeometryUtil;
import app.layout.flow.LayoutRow;
import app.layout.flow.TextFrame;
import app.table.util.CellRangeHelper;
import app.table.util.FrameHelper;
import app.table.util.TableCellHelper;
import app.border2.TableHelper;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.SelectionGuard;
import app.contentcontrol.ShapeElement;
import app.text.edit.hooks.EditHooks;
import app.barcode.ShapeEditor;
import app.text.layout3.LayoutUtils;
import app.editor.input.CaretPainter;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;
import app.chart.style.ColorPalette;
import doc.api.table.edit.EditInfo;
import doc.api.table.edit.RangeStyleBuilder;
import doc.api.table.model.Table;
import app.sheet.edit4.TableCell;
import doc.api.table.model.TableRow;
import doc.api.table.view.CellView;
import doc.api.table.view.TableFrame;
import doc.api.text.base.AlignParams;
import doc.api.text.base.CaretModel;
import doc.api.text.model.DocumentModel;
import doc.api.text.view.RootView;
import doc.api.text.view.ViewList;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * Implements the table range-style and edit commands of RangeStyleBuilder; most methods pass
 * straight through to RangeEditor, AutoSumHelper or ClipPaster, while style application, row and
 * column deletion and cell writing carry their own checks and ordering.
 */
public class FunctionCommands implements RangeStyleBuilder {

    /**
     * Applies the style code to every plain cell in the given range, one row span at a time, then
     * may reset the row width for codes 1, 2, 3 and 7.
     */
    @Override
    public void applyStyle(TextEditor editor, Table table, long[] range, byte code) {

        DocumentModel documentModel = table.getDocument();

        // Each entry is {row, first column, last column}, both columns inclusive, as the inner
        // loop reads them.
        int[][] cellRanges = RangeEditor.mapRangesToSpans(documentModel, table, range);

        int count = cellRanges.length;
        // t marks that at least one cell in the current row span changed; m marks that the span
        // touches a merged group of more than one cell. Both are cleared after each row span is
        // handled.
        boolean t = false;

        int m = 0;
        // w starts at the default width and w0 holds the stored width of the last changed row;
        // both carry over from one row span to the next.
        float w = Defaults.defaultWidth, w0 = 0.0F;

        // When the feature is on, guarded cells are restyled anyway.
        boolean r = DocumentViewUtils.isFeatureEnabled(editor.getView());

        for (int m0 = 0; m0 < count; m0++) {
            int row = cellRanges[m0][0];
            int column = cellRanges[m0][1];
            int n1 = cellRanges[m0][2];

            TableRow parent = table.getRow(row);

            for (int i = column; i <= n1; i++) {

                TableCell cell = parent.getCell(i);
                // A cell inside a merge reports the size of its parent's group, so merges are
                // noticed whether the range hits the anchor or a covered cell.
                if (cell.isInSpan()) {
                    if (cell.getParent().getSpanInfo().getCount() > 1) {
                        m = 1;
                    }
                } else {
                    if (cell.getSpanInfo().getCount() > 1) {
                        m = 1;
                    }
                }

                // Only plain cells are restyled here; anchors get only the write-back below, and
                // covered cells are skipped.
                if (!cell.isSpanAnchor() && !cell.isInSpan()) {
                    byte nd = cell.getFormat().getStyleCode();

                    boolean j = true;

                    if (SelectionGuard.isBlocked(editor, cell.getStartPos(), cell.getEndPos(), false)) {
                        if (!r) {
                            j = false;
                        }
                    }

                    // Writes when the code differs and the cell is not blocked, or always when the
                    // view has allowEdit set, even when the code is the same or the cell is
                    // guarded.
                    if ((nd != code && j) || editor.getView().allowEdit) {

                        cell.getFormat().setStyleCode(code);

                        ArrayList children = cell.getChildren();

                        // Nested tables inside the cell are realigned with the hidden flag
                        // cleared.
                        if (children != null) {
                            int size = children.size();
                            for (int index = 0; index < size; index++) {
                                if (children.get(index) != null) {
                                    BorderApplier.applyAlignment((Table) children.get(index), false);
                                }
                            }
                        }

                        // Only the width of the last changed cell's row is kept for the width step
                        // below.
                        w0 = parent.getFormat().getWidth();

                        if (w0 == 0) {
                            // No stored row width: take the space of the laid-out row instead
                            long s0 = parent.getEndPos() - 1;

                            TextFrame old = (TextFrame) FrameHelper.findFrame(editor, s0);

                            if (old != null && !old.isEmpty()) {
                                LayoutRow rowView = (LayoutRow) old.getLastChild(s0);
                                if (rowView != null && !rowView.isEmpty()) {
                                    w = rowView.getSpace();
                                }
                            }
                        }

                        ((ShapeEditor) editor.getShapeEditor()).alignObjects(nd, code, cell.getStartPos(), cell.getEndPos() - cell.getStartPos());

                        t = true;

                        RangeEditor.updateItemStyle(table, cell);

                        AutoSumHelper.layoutCellSpacing(cell, documentModel, code);
                    }
                } else if (cell.isSpanAnchor()) {
                    // Rewrites the anchor's own style code unchanged.
                    cell.getFormat().setStyleCode(cell.getFormat().getStyleCode());
                }
            }

            if (t) {

                // Only codes 1, 2, 3 and 7 reach the width logic below; other codes leave the
                // width alone.
                if (code == 1 || code == 2 || code == 3 || code == 7) {
                    // Near merged cells, only a row with no stored width gets one: the laid-out
                    // space minus 1.
                    if (m == 1) {
                        if (w0 == 0) {
                            parent.getFormat().setWidth(w - 1);
                            RangeEditor.updateGroupRange(table, row, row);
                        }
                    } else {

                        // With a focus cell, no resize happens when the cell just before the span,
                        // or else the one just after it, lies inside a merge that isRangesOutside
                        // reports as not outside.
                        boolean resize = true;
                        if (editor.getFocusCell() != null) {

                            TableCell p = parent.getCell(column).getPrevious();

                            if (p == null) {
                                p = parent.getCell(n1).getNext();
                                if (p != null) {
                                    if (p.isInSpan()) {
                                        resize = AutoSumHelper.isOutsideRanges(editor, p.getParent().getStartPos());
                                    }
                                }
                            } else {
                                if (p.isInSpan()) {
                                    resize = AutoSumHelper.isOutsideRanges(editor, p.getParent().getStartPos());
                                } else {
                                    p = parent.getCell(n1).getNext();
                                    if (p != null) {
                                        if (p.isInSpan()) {
                                            resize = AutoSumHelper.isOutsideRanges(editor, p.getParent().getStartPos());
                                        }
                                    }
                                }
                            }
                        }

                        // A document reference on the model always turns the resize off.
                        if (DocumentFlags.hasDocument(editor.getModel().getDocumentRef())) {
                            resize = false;
                        }

                        if (resize) {

                            // The stored width w0 replaces any laid-out space, and the default is
                            // the floor: a stored 0 becomes Defaults.defaultWidth.
                            if (w != w0) {
                                w = w0;
                            }

                            w = Defaults.defaultWidth >= w ? Defaults.defaultWidth : w;

                            parent.getFormat().setWidth(w);
                        } else {
                            // Without a resize, only a row with no stored width gets the laid-out
                            // space minus 1.
                            if (w0 == 0) {
                                parent.getFormat().setWidth(w - 1);
                            }
                        }
                        RangeEditor.updateGroupRange(table, row, row);
                    }
                }
                m = 0;
                t = false;
                // The caret refreshes once per changed row span, not once per cell.
                if (editor.getCaret() != null) {
                    editor.getCaret().refreshEditor();
                }
            }
        }
    }

    @Override
    public void enterChar(TextEditor editor, char s, Table[] tables, int type, boolean shiftPressed) {
        // type picks the table whose start position takes the character.
        TableTextConverter.insertChar(editor, tables[type].getStartPos(), s, true, shiftPressed);
    }

    @Override
    public void setRangeHidden(TextEditor editor, long __st, long __end, boolean t) {

        ArrayList tables = TableHelper.getTables(editor.getModel());
        int n = tables.size();

        for (int i = 0; i < n; i++) {

            Table table = (Table) tables.get(i);

            long ___end = table.getEndPos();

            if (___end == 0) {
                continue;
            }

            if (table.getOwner() != null) {
                continue;
            }

            if (!(table.getStartPos() >= __st && ___end <= __end)) {
                continue;
            }

            BorderApplier.applyAlignment(table, t);

            // A table aligned vertically with value 2 has its align type reset to -1.
            if (table.getVerAlignTo() == 2) {
                table.setVerAlignType((byte) -1);
            }
        }
    }

    @Override
    public void refreshCell(long st, DocumentModel documentModel) {

        Table table = TableHelper.findTable(st, documentModel);
        if (table != null) {

            TableCell commet = table.findCellAt(st, documentModel);

            if (commet != null) {
                RangeEditor.resetCellStyle(documentModel, table, commet);
            }
        }
    }

    @Override
    public void pasteClip(TextEditor editor, ClipItem defaultItem, DocumentModel documentModel, long __ck_ref) {
        ClipPaster handler = ClipPaster.forItem(defaultItem);
        handler.pasteTo(null, new long[]{__ck_ref, __ck_ref}, documentModel, editor);
    }

    @Override
    public void pasteClipSpecial(TextEditor editor, ClipItem defaultItem, DocumentModel documentModel, long __ck_ref) {
        ClipPaster.pasteItem(false, new long[]{__ck_ref, __ck_ref}, documentModel, editor, defaultItem);
    }

    /**
     * The caret model must be a CaretPainter, or the cast throws.
     */
    @Override
    public void applyToRange(TextEditor editor, CaretModel caretView, long st, boolean[] __th_flag, long[] selectionPosition, int th) {
        BinderImpl.applyRange(editor, (CaretPainter) caretView, st, __th_flag, selectionPosition, th);
    }

    /**
     * Writes a type-4 record for the cell editor handle at the selection end, only when every part
     * of the packet is present and count is at most half the data length.
     */
    @Override
    public void writeObjectData(TextEditor editor, AlignParams para) {

        long ___st = resolveSelectionEnd(editor, para, editor.getSelectionStart(), true);

        Poolable packet = AutoSumHelper.createHandle(editor, ___st);

        if (packet != null) {

            if (packet.kind != null && packet.data != null && packet.headers != null && packet.trailer != null && packet.count <= packet.data.length / 2) {

                para.beginRecord(32);
                para.writeType(4);

                float scale = EditorHelper.getInstance().getZoomScale(editor);

                // Editor coordinates are divided by the zoom scale so they are stored unscaled;
                // the scale is written last.
                para.writeX(editor.getX() / scale);
                para.writeY(editor.getY() / scale);

                para.writeLeft(packet.left);
                para.writeTop(packet.top);
                para.writeKind(packet.kind);
                para.writeHeaders(packet.headers);

                para.writeCount(packet.count);
                para.writeTrailer(packet.trailer);

                para.writeData(packet.data);
                para.writeScale(scale);
            }

            // The packet is released even when its check fails and nothing was written.
            packet.release();
        }
    }

    /**
     * With exactly two selection bounds, the end is aligned; with more, the second-to-last entry
     * is used; with none, st is used. At a table end the result steps back one, e.g. 120 gives
     * 119, and when t is set the flag records that step.
     */
    private long resolveSelectionEnd(TextEditor editor, AlignParams para, long st, boolean t) {

        DocumentModel model = editor.getModel();

        long[] sels = ((CaretPainter) editor.getCaret()).getSelectionRanges();
        long __st;
        if (sels != null && sels.length == 2) {

            __st = LayoutUtils.alignOffset(editor, sels[1], true);
        } else {
            __st = sels == null ? st : sels[sels.length - 2];
        }

        boolean atTableEnd = TableHelper.isTableEnd(__st, model);

        long ___st = atTableEnd ? __st - 1 : __st;

        if (t) {
            para.setFlag(atTableEnd);
        }
        return ___st;
    }

    @Override
    public Table createObject(ISolidObject object, long st, DocumentModel documentModel, int charCount, int paragraphCount, float width, float height, int optionIndex, ColorPalette colorPalette, int[] __color_agl) {
        return RangeEditor.createTable(object, st, documentModel, charCount, paragraphCount, width, height, optionIndex, colorPalette, __color_agl);
    }

    @Override
    public void refreshInputBar(AppContext2 appContext, TextEditor editor) {

        if (appContext == null) {
            return;
        }

        // Only a shown panel is refreshed. With no editor the hint and tooltip are cleared.
        if (!(appContext.panel == null
                || !((JComponent) appContext.panel).isVisible())) {
            if (editor == null) {
                appContext.panel.setHint("");
                appContext.panel.setTooltip("");
            } else {
                // While a cell is in focus, the position one before the caret is used.
                TableCellHelper.setCursor(editor, editor.getFocusCell() == null ? editor.getCaret().getPosition() : editor.getCaret().getPosition() - 1);
            }
        }
    }

    @Override
    public void refreshAfterEdit(TextEditor editor) {
        // Both refreshAfterEdit and the delete methods pass 1023 to checkState.
        checkState(editor, 1023);
        AutoSumHelper.autoSumSelection(editor);
        notifyChange(editor, 15);
    }

    @Override
    public void updateView(AppContext2 ac, TextEditor editor) {
        AutoSumHelper.autoSumDispatch(ac, editor);
    }

    @Override
    public void adjustLayout(TextEditor editor) {
        AutoSumHelper.openCustomDialog(editor);
    }

    @Override
    public boolean isEditAllowed(boolean value, TextEditor editor, long position) {
        return AutoSumHelper.confirmSheetFlag(value, editor, position);
    }

    @Override
    public void resetState() {
        AutoSumHelper.resetPromptFlag();
    }

    /**
     * Clears the merge and span of the cell at ck_ref, recording an undo step first when the model
     * is recording.
     */
    @Override
    public void clearCellMerge(DocumentModel __model, long ck_ref) {
        Table table = TableHelper.findTable(ck_ref, __model);

        if (table != null) {
            TableCell cell = table.findCellAt(ck_ref, __model);
            if (cell != null) {
                if (__model.isRecording())
                    __model.addUndo(new ActionCommand(table, cell, 3));
                cell.getFormat().setMerged(false);
                cell.getFormat().setSpan(0);

                RangeEditor.updateItemStyle(table, cell);
            }
        }
    }

    @Override
    public void refreshCellRange(TextEditor editor, DocumentModel model, long[] range) {
        // range[1] - 1 finds the table holding the last character of the range.
        RangeEditor.refreshTable(editor, TableHelper.findTable(range[1] - 1, model));
    }

    /**
     * Deletes the row at the position. Before any edit it stops at a failed state check, a
     * non-editable selection, a missing table or row, a blocked row, or a locked table, which
     * shows a message.
     */
    public void deleteRow(TextEditor editor, long position) {
        if (!checkState(editor, 1023)) {
            return;
        }
        if (!DocumentViewUtils.canEditTable(editor.getSelectionStart(), editor)) {
            return;
        }
        DocumentModel model = editor.getModel();
        Table table = editor.getTableSelection().getActiveTable();
        if (table == null) {
            table = TableHelper.findTable(position, model);
        }
        if (table == null) {
            return;
        }
        if (table.getProperties().isLocked()) {
            MessageBox.show("w11070");
            return;
        }
        TableRow row = table.findRowAt(position, model);
        if (row == null) {
            return;
        }
        boolean r = DocumentViewUtils.isFeatureEnabled(editor.getView());
        if (SelectionGuard.isBlocked(editor, row.getStartPos(), row.getEndPos(), false) && !r) {
            return;
        }
        editor.beginEdit();
        editor.stopCellEditing();
        EditHooks.beforeDelete(editor);
        TableFrame frame = FrameHelper.getTableFrame(table, editor);
        float scale = frame == null ? 100.0F : frame.getScale();
        long[] range = {position, row.getEndPos()};
        // Content controls are collected before the layout update and restored after it, then
        // shifted back by one from the position.
        ArrayList controls = ContentControls.collect(model, range);
        RangeEditor.updateRangeLayout(model, range);
        ContentControls.restore(editor, controls);
        ContentControls.shift(model, position, 1L, 0);
        // The scale is reapplied only if the table still exists after the deletion.
        if (model.getLoadedTables().contains(table)) {
            TableHelper.applyScale(table, scale);
        }
        AutoSumHelper.refreshTables(editor, true);
        editor.endEdit();
        editor.getCaret().moveTo(position);
        editor.setActionName("\u5220\u9664\u884c");
        notifyChange(editor, 15);
    }

    /**
     * Whether a cell holds more than its end mark: in the row at the position when wholeRow is set,
     * else in the columns spanned by the cell at the position.
     */
    private boolean hasCellContent(TextEditor editor, Table table, long position, boolean wholeRow) {
        // A cell spans at least its end mark, so a length above 1 means it has content. A null
        // cell in a row ends the scan with false.
        DocumentModel model = table.getDocument();
        if (wholeRow) {
            ArrayList cells = table.findRowAt(position, model).getCells();
            for (int i = 0; i < cells.size(); i++) {
                TableCell cell = (TableCell) cells.get(i);
                if (cell == null) {
                    return false;
                }
                long start = cell.getStartPos();
                if (cell.getEndPos() - start > 1) {
                    return true;
                }
            }
            return false;
        }
        TableCell cell = table.findCellAt(position, model);
        long[] ranges = null;
        if (cell != null) {
            ranges = CellRangeHelper.getColumnRanges(cell.getSpanInfo().getStartColumn(), cell.getSpanInfo().getEndColumn(), table);
        }
        if (ranges == null) {
            return false;
        }
        // ranges holds start and end pairs, so its length is twice the pair count.
        int count = ranges.length / 2;
        for (int i = 0; i < count; i++) {
            long start = ranges[i * 2];
            long end = ranges[i * 2 + 1];
            TableCell first = table.findCellAt(start, model);
            if (first.getEndPos() - first.getStartPos() > 1) {
                return true;
            }
            for (TableCell next = first.getNext(); next != null; next = next.getNext()) {
                long nextStart = next.getStartPos();
                long nextEnd = next.getEndPos();
                // Cells that end past the pair's end belong to later spans, so the scan of this
                // pair stops there.
                if (nextEnd > end) {
                    break;
                }
                if (nextEnd - nextStart > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void clearRange(DocumentModel model, long[] range) {
        RangeEditor.updateRangeLayout(model, range);
    }

    /**
     * Deletes the column or columns spanned at the position, asking the user first when they hold
     * content.
     */
    public void deleteColumn(TextEditor editor, long position) {
        if (!checkState(editor, 1023)) {
            return;
        }
        if (!DocumentViewUtils.canEditTable(editor.getSelectionStart(), editor)) {
            return;
        }
        DocumentModel model = editor.getModel();
        Table table = editor.getTableSelection().getActiveTable();
        if (table == null) {
            table = TableHelper.findTableAt(model, position);
        }
        if (table == null) {
            return;
        }
        if (table.getProperties().isLocked()) {
            MessageBox.show("w11070");
            return;
        }
        if (table != null) {
            if (CellRangeHelper.hasPendingEdit(editor)) {
                return;
            }
            long start = editor.getSelectionStart();
            long end = editor.getSelectionEnd();
            boolean r = DocumentViewUtils.isFeatureEnabled(editor.getView());
            SdtController controller = ContentControls.getController(model);
            // When the table holds content controls, the guard check uses the row of the last
            // control found instead of the selection.
            if (controller != null && table != null) {
                ShapeElement[] fields = controller.findControls(table.getStartPos(), table.getEndPos(), false);
                if (fields != null) {
                    for (int i = 0; i < fields.length; i++) {
                        ShapeElement field = fields[i];
                        if (field != null) {
                            TableRow fieldRow = table.findRowAt(field.getPosition(model), model);
                            if (fieldRow != null) {
                                start = fieldRow.getStartPos();
                                end = fieldRow.getEndPos();
                            }
                        }
                    }
                }
            }
            if (SelectionGuard.isBlocked(editor, start, end, false) && !r) {
                return;
            }
            if (hasCellContent(editor, table, position, false) && MessageBox.show("c51821") != 0) {
                model.fireChanged();
                return;
            }
            editor.beginEdit();
            editor.stopCellEditing();
            long tableStart = table.getStartPos();
            int column = table.findCellAt(position, model).getSpanInfo().getColumn();
            float scale = FrameHelper.getTableFrame(table, editor).getScale();
            // Both the column index and the scale are read before the delete, because the cell and
            // frame may be gone afterwards.
            long[] selection = {position, table.findCellAt(position, model).getEndPos()};
            int[] bounds = RangeEditor.rangeColumnBounds(model, table, selection);
            long[] spans = CellRangeHelper.getColumnRanges(bounds[0], bounds[1], table);
            // Layout: ranges[0] is the pair count, ranges[1] is left at 0, and the pairs start at
            // index 2.
            long[] ranges = new long[spans.length + 2];
            ranges[0] = spans.length / 2;
            System.arraycopy(spans, 0, ranges, 2, spans.length);
            boolean locked = SelectionGuard.isRangeLocked(editor, ranges, 1);
            boolean guarded = SelectionGuard.isRangeProtected(editor, ranges);
            if ((locked || guarded) && !r) {
                editor.getMessageHandler().showWarning("\u4e0d\u5141\u8bb8\u4fee\u6539\uff0c\u56e0\u4e3a\u6240\u9009\u5185\u5bb9\u5df2\u88ab\u9501\u5b9a\u3002");
                return;
            }
            ArrayList controls = ContentControls.collect(model, spans);
            RangeEditor.deleteColumns(editor, model, selection);
            int[] styleInfo = table.getProperties().getStyleInfo();
            // Style numbers 1 to 105 are reapplied after the delete.
            if (styleInfo[0] <= 105 && styleInfo[0] > 0) {
                int[][][] grid = RangeEditor.getCellGrid(model, table, selection);
                BorderApplier.applyTableStyle(editor, table, styleInfo, false, new int[]{20005, 2, grid[0][0][1], 1}, false);
            }
            ContentControls.restore(editor, controls);
            ContentControls.shift(model, position, 1L, 0);
            long caretPos;
            // If the table is gone, the caret goes to its old start. Otherwise it goes to row 0 at
            // the same column, falling back to the last column, or to the cell before a span
            // anchor.
            if (!model.getLoadedTables().contains(table)) {
                caretPos = tableStart;
            } else {
                TableCell cell = table.getCellAt(0, column);
                if (cell == null) {
                    caretPos = table.getCellAt(0, table.getRow(0).getSpanInfo().getColumnCount() - 1).getStartPos();
                } else {
                    caretPos = cell.isSpanAnchor() ? cell.getPrevious().getStartPos() : cell.getStartPos();
                }
                TableHelper.applyScale(table, scale);
            }
            // Object type 14 also refreshes the shape that holds the table.
            if (editor.getObjectType() == 14) {
                ISolidObject object = TableHelper.getSolidObject(editor.getView());
                if (object != null) {
                    TableShapes.updateShape(object, table, table.getProperties().getShapeStyle(), false);
                }
            }
            AutoSumHelper.refreshTables(editor, true);
            model.fireChanged();
            editor.endEdit();
            editor.getCaret().moveTo(caretPos);
            editor.setActionName("\u5220\u9664\u5217");
            notifyChange(editor, 5);
        }
    }

    /**
     * Does the same column deletion as deleteColumn, with no checks, prompts, caret move or undo
     * bracket; it assumes a table exists at selection[0].
     */
    @Override
    public void removeCells(TextEditor editor, long[] selection) {
        DocumentModel model = editor.getModel();

        Table source = null;

        source = TableHelper.findTableAt(model, selection[0]);

        int[] _range = RangeEditor.rangeColumnBounds(model, source, selection);

        long[] _sp = CellRangeHelper.getColumnRanges(_range[0], _range[1], source);
        long[] range = new long[_sp.length + 2];

        range[0] = _sp.length / 2;
        System.arraycopy(_sp, 0, range, 2, _sp.length);


        ArrayList left = ContentControls.collect(model, _sp);

        RangeEditor.deleteColumns(editor, model, selection);

        ContentControls.restore(editor, left);

        ContentControls.shift(model, selection[0], 1L, 0);
    }

    @Override
    public void refreshPosition(Table table, TextEditor editor) {
        TableHelper.applyScale(table, FrameHelper.getTableFrame(table, editor).getScale());
    }

    @Override
    public Rectangle drawCellRect(TextEditor editor, Graphics gc, long start, long end, RootView pos, ViewList views, float visibleY, float ph_space, float viewWidth, Color color) {

        return AutoSumHelper.drawCellRect(editor, gc, start, end, pos, views, visibleY, ph_space, viewWidth, color);
    }

    @Override
    public EditInfo getCellEditor(TextEditor editor, long position) {
        return AutoSumHelper.createHandle(editor, position);
    }

    @Override
    public void setEditMode(TextEditor editor, boolean v) {
        AutoSumHelper.setEditMode(editor, v);
    }

    @Override
    public void pasteGuarded(boolean st, long[] __selectionPosition, DocumentModel model, TextEditor editor, ClipItem clipItem) {

        // Pasting is skipped if any content control at the selection start is read-only.
        boolean m = false;
        if (editor.hasContentControls()) {
            SdtController manager = ContentControls.getController(model);

            if (manager != null) {
                ShapeElement[] fields = manager.findControls(editor.getSelectionStart(), editor.getSelectionStart(), false);

                if (fields != null) {

                    for (int i = 0; i < fields.length; i++) {

                        ShapeElement field = fields[i];
                        if (field.isReadOnly()) {
                            m = true;
                            break;
                        }
                    }
                }
            }
        }
        if (!m) {
            ClipPaster.pasteItem(st, __selectionPosition, model, editor, clipItem);
        }
    }

    @Override
    public ClipItem copyClip(long[] selectionPosition, DocumentModel documentModel, TextEditor editor, ClipItem cur_clip_data) {

        return (ClipPaster.copySelection(selectionPosition, documentModel, editor, cur_clip_data));
    }

    @Override
    public void pasteClipAt(TextEditor editor, DocumentModel documentModel, ClipItem clipItem, long[] selectionPosition) {
        ClipPaster.pasteAt(editor, documentModel, clipItem, selectionPosition);
    }

    @Override
    public long getActiveCell(TextEditor editor, boolean flag) {
        return AutoSumHelper.getActiveCell(editor, flag);
    }

    @Override
    public boolean canEdit(TextEditor flipRightCmd) {

        return AutoSumHelper.canEdit(flipRightCmd);
    }

    @Override
    public CellView findCellAt(TextEditor editor, float x, float wy, RootView schemaRef) {
        return GeometryUtil.findPageStateAt(editor, x, wy, schemaRef);
    }

    /**
     * Writes the stored cell text into the cell using the attributes at the caret, with
     * auto-format turned off during the write and restored after it.
     */
    @Override
    public void applyFormatAt(TextEditor editor, SheetStorage storage, int row, int column, Table table) {

        editor.stopCellEditing();

        editor.beginEdit();
        boolean f = false;
        DocumentModel model = editor.getModel();
        if (model.isAutoFormat()) {
            f = true;
            model.setAutoFormat(false);
        }

        long c = editor.getSelectionStart();

        // When the caret is not at the cell start, the attributes come from one character before
        // it.
        if (table.getCellAt(row, column).getStartPos() != c)
            c--;
        RangeEditor.writeCellText(editor, table, row, column, storage, model.getAttributesAt(c));

        if (f) {
            model.setAutoFormat(true);
        }
        TableCell current = table.getCellAt(row, column);

        // A pending flag set elsewhere clears this cell's merge once, with an undo step, and then
        // resets the flag.
        if (TableCellHelper.pendingFlag) {
            if (model.isRecording()) {
                model.addUndo(new ActionCommand(table, current, 3));
            }
            current.getFormat().setMerged(false);
            RangeEditor.updateItemStyle(table, current);
            TableCellHelper.pendingFlag = false;

        }

        editor.getCaret().refreshEditor();

        editor.endEdit();

        editor.repaintView();

        SelectionUtil.updateSelection(false, editor, editor.getCaret().getPosition(),
                current.getStartPos(), current.getEndPos(), true, false);
    }


}
