package app.sheet.edit3;

import emo.file.ole.OleObject;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ActionManager;
import emo.system.AppContext2;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.doc.util.EditorStates;
import app.doc.util.TextEditor;
import app.editor.doc.LayoutInvalidator;
import app.style2.WpDocument;
import app.editor.input.DocumentPane;
import app.editor.input.TableCaret;
import app.editor.input.TableRepainter;
import app.editor.shape.model.ShapeModel;
import app.env.defaults.BorderDefaults;
import app.frame.ShapeMediators;
import app.model.doc.core.DocumentModel;
import app.model.doc.element.FloatingTable;
import app.model.table.api.RangeStyleBuilder;
import app.model.table.cell.Cell;
import app.model.table.cell.Row;
import app.model.table.cell.Table;
import app.model.table.cell.TableProperties;
import app.model.table.format.TableFormat;
import app.layout.align.BorderApplier;
import app.sheet.edit4.RangeEditor;
import app.sheet.edit4.paste.PasteState;
import app.sheet.edit4.undo.AttributeUndoEdit;
import app.sheet.edit4.undo.BorderUndoEdit;
import app.commands.ShiftCellsCommand;
import app.sheet.edit4.undo.TableUndoEdit;
import app.layout.flow.GeometryUtil;
import app.sheet.layout.TableLayout;
import app.tools.table.SelectionRanges;
import app.editor.input.SelectionUtil;
import app.tools.table.TableFinder;
import app.tools.table.TableFormats;
import app.undo.edit.UndoEdit;

import java.awt.Color;
import java.util.ArrayList;

public class FunctionCommands implements RangeStyleBuilder {

    public void resizeColumnAtCell(TextEditor editor, Cell cell, float delta, boolean disableAutoFit, boolean keepTotal) {
        DocumentModel doc = editor.getDocument();
        Table table = (Table) cell.getParent().getParent();
        // The table snapshot is taken before any change so undo restores the widths and the
        // auto-fit flag together.
        if (doc.isRecordingUndo()) {
            doc.addEdit(new TableUndoEdit(table));
        }
        if (disableAutoFit) {
            ((Table) cell.getParent().getParent()).getProperties().setAutoFit(false);
        }
        FloatingTable floatingTable = editor.getFloatingTable();
        // Only for the first column with a floating table and docType 2: the frame moves left by
        // delta so the right edge of the column stays put, and its own undo edit is added so undo
        // restores the position.
        if (cell.getGrid().getColumn() == 0 && floatingTable != null && editor.getContext().docType == 2) {
            // moving the first column shifts the floating frame that holds the table
            ISolidObject solidObject = floatingTable.getSolidObject();
            UndoEdit solidObjectUndoEdit = ShapeMediators.of(doc).getMediator().getSolidObjectUndoEdit(new ISolidObject[]{solidObject}, 6);
            solidObject.setXY(solidObject.getX() - delta, solidObject.getY(), true);
            doc.addEdit(solidObjectUndoEdit);
        }
        RangeEditor.resizeColumnAt(editor, editor.getContext(), delta, cell, TableFormats.of(table, editor).getUnit(), keepTotal);
    }

    @Override
    public void setColumnWidth(TextEditor editor, DocumentModel doc, Table table, Cell cell, float width, boolean disableAutoFit) {
        if (!canEdit(editor, 1023)) {
            return;
        }
        editor.beginEdit();
        editor.beginCompoundEdit();
        if (doc.isRecordingUndo()) {
            doc.addEdit(new TableUndoEdit(table));
        }
        if (disableAutoFit) {
            table.getProperties().setAutoFit(false);
        }
        RangeEditor.setColumnWidth(doc, table, cell, width, TableFormats.of(table, editor).getUnit());
        editor.endCompoundEdit();
        editor.commitEdit("\u8868\u683c\u5217\u5bbd");
        updateView(editor, 0);
    }

    @Override
    public void setColumnWidths(TextEditor editor, Table table, Cell[] cells, float width, boolean disableAutoFit, boolean keepSelection) {
        applyColumnWidths(editor, table, cells, width, disableAutoFit, keepSelection, false);
    }

    @Override
    public void applyColumnWidths(TextEditor editor, Table table, Cell[] cells, float width, boolean disableAutoFit, boolean keepSelection, boolean fixed) {
        if (!canEdit(editor, 1023)) {
            return;
        }
        // an outer command may already have opened the compound edit
        int inCompound = editor.getDocument().getProperty("has initActiveCompoundEdit") != null ? 1 : 0;
        if (inCompound == 0) {
            editor.beginEdit();
            editor.beginCompoundEdit();
        }
        if (disableAutoFit) {
            table.getProperties().setAutoFit(false);
        }
        int rangeCount = 0;
        int[][] cellIndexes = null;
        DocumentModel doc = editor.getDocument();
        // Cell offsets shift when widths change, so the selection is saved as row index plus first
        // and last cell index per range and rebuilt afterwards; raw offsets would point at the
        // wrong cells.
        if (keepSelection) {
            long[] ranges = ((TableCaret) editor.getCaret()).getCellRanges();
            if (ranges == null) {
                // Without explicit cell ranges the plain selection is treated as one range.
                ranges = new long[]{editor.getSelectionStart(), editor.getSelectionEnd()};
            }
            rangeCount = ranges.length / 2;
            cellIndexes = new int[rangeCount][3];
            for (int n = 0; n < rangeCount; n++) {
                Cell cell = table.getCell(ranges[2 * n], doc);
                cellIndexes[n][0] = cell.getParent().getIndex();
                cellIndexes[n][1] = cell.getIndex();
                // The end offset is exclusive, so the last selected cell is found one position
                // before it.
                cellIndexes[n][2] = table.getCell(ranges[2 * n + 1] - 1L, doc).getIndex();
            }
        }
        if (fixed) {
            RangeEditor.setColumnWidthsFixed(editor, doc, table, cells, width, TableFormats.of(table, editor).getUnit());
        } else {
            RangeEditor.setColumnWidths(editor, doc, table, cells, width, TableFormats.of(table, editor).getUnit(), keepSelection);
        }
        // Running OLE objects inside the resized rows are stopped so they redraw at the new column
        // width.
        if (editor.getContext().docType == 1) {
            IShapeMediator mediator = editor.getShapeMediator();
            if (mediator != null) {
                ShapeModel model = (ShapeModel) mediator.getModel();
                if (model != null) {
                    // The scan starts at the first row of the given cells, so cells is expected to
                    // be non-empty; an empty array fails here.
                    long start = ((Row) cells[0].getParent()).getStartOffset();
                    ISolidObject[] objects = model.getObjectsInRange(start, table.getEndOffset() - start);
                    if (objects != null) {
                        for (int n = 0; n < objects.length; n++) {
                            if (objects[n].getDataByPointer() instanceof OleObject) {
                                OleObject dataByPointer = (OleObject) objects[n].getDataByPointer();
                                if (dataByPointer.isOleRunning()) {
                                    dataByPointer.setOleRunning(false);
                                    dataByPointer.opOleObject(3);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Closed before the selection is restored so the selection change is not recorded in the
        // compound edit.
        if (inCompound == 0) {
            editor.endCompoundEdit();
        }
        if (keepSelection) {
            long[] ranges = new long[rangeCount * 2];
            for (int n = 0; n < rangeCount; n++) {
                ranges[2 * n] = table.getCellAt(cellIndexes[n][0], cellIndexes[n][1]).getStartOffset();
                ranges[2 * n + 1] = table.getCellAt(cellIndexes[n][0], cellIndexes[n][2]).getEndOffset();
            }
            long dot = editor.getCaret().getDot();
            long mark = editor.getCaret().getMark();
            int dotColumn = table.getCell(dot, doc).getGrid().getColumn();
            // The anchor follows selection direction: 0 when the dot lies after the mark,
            // otherwise 1, together with the columns of mark and dot.
            int anchor = SelectionUtil.anchorFor(dot > mark ? 0 : 1, table.getCell(mark, doc).getGrid().getColumn(), dotColumn);
            editor.getCaret().setSelection(ranges, anchor);
        }
        if (inCompound == 0) {
            editor.commitEdit("\u8868\u683c\u5217\u5bbd");
        }
        updateView(editor, 0);
    }

    @Override
    public void resizeTable(TextEditor editor, float width, float height, Table table) {
        if (!canEdit(editor, 1023)) {
            return;
        }
        editor.beginEdit();
        editor.beginCompoundEdit();
        // A table in any fit mode other than 0 is fixed first so the new size is not recomputed
        // away by auto-fit.
        if (table.getProperties().getFitMode() != 0) {
            TableEditHelper.fixLayout(editor, 0, false);
        }
        RangeEditor.resizeTable(width, height, table);
        editor.endCompoundEdit();
        editor.commitEdit("\u8868\u683c\u5927\u5c0f");
        updateView(editor, 0);
    }

    @Override
    public void resizeTableWithGrid(TextEditor editor, float width, float height, float[] columnWidths, float[] rowHeights, Table table) {
        if (!canEdit(editor, 1023)) {
            return;
        }
        editor.beginEdit();
        editor.beginCompoundEdit();
        // Captured before the resize because repainting starts from the table's original start
        // offset.
        long start = table.getStartOffset();
        doResizeTable(editor, width, height, columnWidths, rowHeights, table);
        editor.endCompoundEdit();
        TableRepainter.repaintFrom(editor, start, false);
        editor.commitEdit("\u8868\u683c\u5927\u5c0f");
        updateView(editor, 0);
    }

    protected void doResizeTable(TextEditor editor, float width, float height, float[] columnWidths, float[] rowHeights, Table table) {
        // Unlike resizeTable, only fit mode 1 is fixed here.
        if (table.getProperties().getFitMode() == 1) {
            TableEditHelper.fixLayout(editor, 0, false);
        }
        RangeEditor.resizeTableGrid(width, height, columnWidths, rowHeights, table, TableFormats.of(table, editor).getFrame().getInnerWidth());
        DocumentModel doc = editor.getDocument();
        if (editor.getContext().docType == 1) {
            IShapeMediator mediator = editor.getShapeMediator();
            if (mediator != null) {
                ShapeModel model = (ShapeModel) mediator.getModel();
                if (model != null) {
                    long start = table.getStartOffset();
                    ISolidObject[] objects = model.getObjectsInRange(start, table.getEndOffset() - start);
                    if (objects != null) {
                        for (int n = 0; n < objects.length; n++) {
                            if (objects[n].getDataByPointer() instanceof OleObject) {
                                OleObject dataByPointer = (OleObject) objects[n].getDataByPointer();
                                if (dataByPointer.isOleRunning()) {
                                    dataByPointer.setOleRunning(false);
                                    dataByPointer.opOleObject(3);
                                }
                            }
                        }
                    }
                }
            }
        }
        // nested tables are resized from the innermost one outwards
        ArrayList list = TableFinder.nestedTables(table, doc);
        for (int n = list.size() - 1; n >= 0; n--) {
            Table nested = (Table) list.get(n);
            TableFormat format = TableFormats.of(nested, editor);
            float[] nestedColumns = TableFormats.columnWidths(null, format);
            float[] nestedRows = TableFormats.rowHeights(format, null);
            if (nested.getProperties().getFitMode() == 1) {
                TableEditHelper.fixLayout(editor, 0, false);
            }
            RangeEditor.resizeTableGrid(width, height, nestedColumns, nestedRows, nested, ((Table) nested.getParent()).getCell(nested.getEndOffset(), doc).getFormat().getInnerWidth());
        }
    }

    @Override
    public void alignCells(TextEditor editor, Table table, byte horizontal, byte vertical, int position) {
        if (!canEdit(editor, 1023)) {
            return;
        }
        editor.beginEdit();
        TableEditHelper.alignCells(editor, table, horizontal, vertical);
        // The position only picks the undo label; any value outside 0 to 8 leaves the edit without
        // a commit name.
        switch (position) {
            case 0:
                editor.commitEdit("\u9876\u7aef\u5de6\u5bf9\u9f50");
                break;
            case 1:
                editor.commitEdit("\u9876\u7aef\u5c45\u4e2d");
                break;
            case 2:
                editor.commitEdit("\u9876\u7aef\u53f3\u5bf9\u9f50");
                break;
            case 3:
                editor.commitEdit("\u4e2d\u90e8\u5de6\u5bf9\u9f50");
                break;
            case 4:
                editor.commitEdit("\u4e2d\u90e8\u5c45\u4e2d");
                break;
            case 5:
                editor.commitEdit("\u4e2d\u90e8\u53f3\u5bf9\u9f50");
                break;
            case 6:
                editor.commitEdit("\u5e95\u7aef\u5de6\u5bf9\u9f50");
                break;
            case 7:
                editor.commitEdit("\u5e95\u7aef\u5c45\u4e2d");
                break;
            case 8:
                editor.commitEdit("\u5e95\u7aef\u53f3\u5bf9\u9f50");
                break;
            default:
                break;
        }
        updateView(editor, 15);
    }

    @Override
    public void toggleDrawTable(TextEditor editor) {
        if (!canEdit(editor, 1007)) {
            return;
        }
        AppContext2 context = editor.getContext();
        // A cell being edited is closed first so the tool acts on committed content.
        if (context.getInputState().mode == 1 && EditorStates.isEditing(context)) {
            exitCellEdit(editor, false);
        }
        // Action state 510 holds the active table tool: 1 for the pen here, 2 for the eraser in
        // toggleEraser.
        if (context.getActions().getState(510) == 1) {
            if (editor.getViewType() == 14) {
                String[] messages = {"\u5355\u51fb\u5e76\u62d6\u52a8\u53ef\u521b\u5efa\u8868\u683c\u5e76\u7ed8\u5236\u884c\u3001\u5217\u548c\u8fb9\u6846\u3002",
                        ""};
                context.getMessenger().post(52, messages);
            } else {
                editor.getStatusBar().showHint("\u5355\u51fb\u5e76\u62d6\u52a8\u53ef\u521b\u5efa\u8868\u683c\u5e76\u7ed8\u5236\u884c\u3001\u5217\u548c\u8fb9\u6846\u3002");
                editor.getToolbar().pressButton((byte) 5);
            }
        } else {
            if (editor.getViewType() == 14) {
                ShapeMediators.of(editor.getDocument()).getMessenger().post(53, null);
            }
            updateView(editor, 15);
            editor.getToolbar().releaseButton((byte) 5);
        }
        // A double click keeps the tool after one stroke by re-setting state 510 to the pen.
        if (editor.getClickCount() == 2) {
            // a double click keeps the pen active
            editor.getCommandDispatcher().keepTool(editor, 0);
            context.getActions().setState(510, 1);
        }
    }

    @Override
    public void toggleEraser(TextEditor editor) {
        if (!canEdit(editor, 1007)) {
            return;
        }
        AppContext2 context = editor.getContext();
        if (context.getInputState().mode == 1 && EditorStates.isEditing(context)) {
            exitCellEdit(editor, false);
        }
        if (context.getActions().getState(510) == 2) {
            if (editor.getViewType() == 14) {
                String[] messages = {"\u5355\u51fb\u5e76\u62d6\u52a8\u53ef\u53d6\u6d88\u5355\u5143\u683c\u5212\u5206\u3002",
                        ""};
                context.getMessenger().post(52, messages);
            } else {
                editor.getStatusBar().showHint("\u5355\u51fb\u5e76\u62d6\u52a8\u53ef\u53d6\u6d88\u5355\u5143\u683c\u5212\u5206\u3002");
                editor.getToolbar().pressButton((byte) 5);
            }
        } else {
            if (editor.getViewType() == 14) {
                ShapeMediators.of(editor.getDocument()).getMessenger().post(53, null);
            }
            updateView(editor, 15);
            editor.getToolbar().releaseButton((byte) 5);
        }
    }

    @Override
    public void applyBorder(TextEditor editor, int border) {
        AppContext2 context = editor.getContext();
        ActionManager actions = context.getActions();
        DocumentModel doc = editor.getDocument();
        int wholeTable = 0;
        long[] selection = SelectionUtil.getRanges(editor);
        if (selection.length == 2) {
            Table table = TableFinder.findTable(doc, selection[0]);
            // A single range ending one past the table end counts as a whole-table selection,
            // which is allowed even when action 507 is not selected.
            if (table != null && selection[1] == table.getEndOffset() + 1L) {
                wholeTable = 1;
            }
        }
        if (!actions.isSelected(507) && wholeTable == 0) {
            return;
        }
        if (!canEdit(editor, 1023)) {
            return;
        }
        editor.beginEdit();
        // docType 1 and 3 take the general pen defaults; other types use the sheet pen defaults.
        int usesPen = context.docType != 1 && context.docType != 3 ? 0 : 1;
        float penWidth = usesPen != 0 ? BorderDefaults.getInstance().getPenWidth() : BorderDefaults.getInstance().getSheetPenWidth();
        int penStyle = usesPen != 0 ? BorderDefaults.getInstance().getPenStyle() : BorderDefaults.getInstance().getSheetPenStyle();
        Color color = usesPen != 0 ? BorderDefaults.getInstance().getPenColor() : BorderDefaults.getInstance().getSheetPenColor();
        // A pen style of -1 is passed on as line style -2.
        int lineStyle = penStyle == -1 ? -2 : penStyle;
        boolean cellSelection = editor.isCellSelection();
        int borderFlags = TableEditHelper.getBorderFlags(editor);
        boolean remove = false;
        // Each border kind toggles: if the current flags already show that border it is removed,
        // else added; kind 7 always removes.
        switch (border) {
            case 0:
                remove = (borderFlags & 1) != 0;
                break;
            case 1:
                remove = (borderFlags & 2) != 0;
                break;
            case 2:
                remove = (borderFlags & 4) != 0;
                break;
            case 3:
                remove = (borderFlags & 8) != 0;
                break;
            case 4:
                remove = (borderFlags & 0x10) != 0;
                break;
            case 5:
                remove = (borderFlags & 0x20) != 0;
                break;
            case 6:
                remove = (borderFlags & 0x40) != 0;
                break;
            case 7:
                remove = true;
                break;
            case 8:
                remove = (borderFlags & 0x80) != 0;
                break;
            case 9:
                remove = (borderFlags & 0x100) != 0;
                break;
            case 10:
                remove = (borderFlags & 0x200) != 0;
                break;
            case 11:
                remove = (borderFlags & 0x400) != 0;
                break;
            default:
                break;
        }
        long[] range = new long[2];
        if (cellSelection && TableEditHelper.hasMultipleRanges(editor, null)) {
            long[] ranges = SelectionRanges.getRanges(editor, false);
            int length = ranges.length;
            int index = 0;
            boolean first = true;
            // Each cell range is handled in turn as a start and end pair; only the first call to
            // BorderApplier receives first as true.
            while (index < length) {
                range[0] = ranges[index];
                range[1] = ranges[index + 1];
                Table table = TableFinder.tableAt(ranges[index + 1] - 1L, doc);
                // A range spanning several tables is applied to the innermost table containing it.
                if (SelectionUtil.crossesTables(doc, ranges[index], ranges[index + 1])) {
                    table = SelectionRanges.innermostTable(doc, new long[]{ranges[index], ranges[index + 1]});
                }
                if (table == null) {
                    // Returning here leaves the edit begun but not committed, including for ranges
                    // already bordered.
                    return;
                }
                int pairLength = 2;
                long[] pair = new long[pairLength];
                System.arraycopy(ranges, index, pair, 0, pairLength);
                // An empty range is widened by one so it covers at least the position it sits on.
                pair[1] = pair[0] == pair[1] ? pair[1] + 1L : pair[1];
                // Selection kind 4 marks the whole table as selected.
                boolean tableSelected = SelectionUtil.getSelectionKind(editor, pair, true) == 4;
                if (doc.isRecordingUndo()) {
                    doc.addEdit(new BorderUndoEdit(table, pair));
                }
                BorderApplier.apply(table, border, doc, pair, lineStyle, penWidth, color, remove, tableSelected, first);
                first = false;
                index += 2;
                RangeEditor.updateBorders(table, pair);
            }
        } else if (!cellSelection) {
            Object pending = null;
            long[] ranges;
            if (!SelectionUtil.crossesTables(doc, selection[0], selection[selection.length - 1])) {
                ranges = SelectionRanges.getCellRanges(editor);
            } else {
                ranges = SelectionRanges.getRanges(editor, false);
            }
            if (ranges == null) {
                return;
            }
            Table table = TableFinder.tableAt(ranges[0], doc);
            if (SelectionUtil.crossesTables(doc, ranges[0], ranges[ranges.length - 1])) {
                table = SelectionRanges.innermostTable(doc, ranges);
            }
            if (table == null) {
                return;
            }
            ranges[1] = ranges[0] == ranges[1] ? ranges[1] + 1L : ranges[1];
            boolean tableSelected = SelectionUtil.getSelectionKind(editor, ranges, true) == 4;
            if (doc.isRecordingUndo()) {
                doc.addEdit(new BorderUndoEdit(table, ranges));
            }
            BorderApplier.apply(table, border, doc, ranges, lineStyle, penWidth, color, remove, tableSelected, true);
            // After borders on a non-cell selection, the border actions 1124 to 1131 are enabled.
            ActionManager docActions = doc.getContext().getActions();
            docActions.setEnabled(1130, true);
            docActions.setEnabled(1124, true);
            docActions.setEnabled(1125, true);
            docActions.setEnabled(1126, true);
            docActions.setEnabled(1127, true);
            docActions.setEnabled(1128, true);
            docActions.setEnabled(1129, true);
            docActions.setEnabled(1131, true);
            RangeEditor.updateBorders(table, ranges);
            // With the whole table selected, the outer table borders are refreshed as well.
            if (tableSelected) {
                RangeEditor.updateTableBorders(table);
            }
        }
        editor.commitEdit("\u8bbe\u7f6e\u8fb9\u6846\u548c\u5e95\u7eb9\u683c\u5f0f");
        updateView(editor, 15);
        ((DocumentPane) editor).getToolbarState().setLastValue(81, border);
    }

    @Override
    public void pasteTable(TextEditor editor) {
        int target = SelectionUtil.getPasteTarget(editor);
        AppContext2 context = editor.getContext();
        int mode;
        // Target 21 always maps to mode 4; the first test only puts the source type 0 case ahead
        // of the 19 and 23 checks.
        if (context.getClipboard().getClip(context).getSourceObjectType() == 0 && target == 21) {
            mode = 4;
        } else if (target == 19) {
            mode = 1;
        } else if (target == 23) {
            mode = 2;
        } else if (target == 21) {
            mode = 4;
        } else {
            mode = 3;
        }
        // The paste mode is global state, set only around pasteSpecial and then reset to 0.
        PasteState.setMode(mode);
        editor.getCommandDispatcher().pasteSpecial(editor, 0);
        PasteState.setMode(0);
    }

    @Override
    public void setTableAlignment(int alignment, CellFormat format, DocumentModel doc, Table table) {
        table.getProperties().setAlignment(alignment);
        // Left alignment of an inline table clears its indent.
        if (alignment == 0 && !table.isFloating()) {
            table.getProperties().setIndent(0.0F);
        }
        AttributeSet2 attributes = new AttributeSet2();
        format.applyAlignment(attributes, alignment);
        format.commit();
        if (doc.isRecordingUndo()) {
            // The previous alignment is read from the format before the new attributes are
            // registered, so the undo edit records the real change.
            int oldAlignment = format.getAlignment(((FtRangeAttr) table.getAttributes()).getIndex());
            if (oldAlignment != alignment) {
                doc.addEdit(new ShiftCellsCommand(doc, table, oldAlignment, alignment));
            }
        }
        int index = doc.getAttributeStore().register(table.getAttributes(), null, attributes);
        table.getAttributes().setAttributes(index, doc);
        LayoutInvalidator.invalidate((WpDocument) doc, table.getStartOffset(), 1L);
        // Floating tables also keep the alignment as a horizontal align type, with its own undo
        // edit.
        if (table.isFloating()) {
            if (doc.isRecordingUndo() && table.getHorAlignType() != (byte) alignment) {
                doc.addEdit(new AttributeUndoEdit(table, Byte.valueOf(table.getHorAlignType()), 16297));
            }
            table.setHorAlignType((byte) alignment);
        }
        RangeEditor.relayoutTable(table);
    }

    @Override
    public void updateRange(long start, long end, boolean flag, DocumentModel doc) {
        RangeEditor.updateRange(start, end, flag, doc);
    }

    @Override
    public void increaseIndent(TextEditor editor, DocumentModel doc, long[] range) {
        // For a collapsed range the caret position is used; otherwise the last position inside the
        // range, since the end is exclusive.
        Table table = TableFinder.tableAt(range[0] == range[1] ? range[0] : range[1] - 1L, doc);
        if (table == null) {
            return;
        }
        TableProperties properties = table.getProperties();
        // Each step adds 14 units; a result above 1440 is ignored and the indent stays as it was.
        float indent = properties.getIndent() + 14.0F;
        if (indent <= 1440.0F) {
            // A char width of 0 means none was stored, so it is taken from the layout at the range
            // end before indenting.
            if (properties.getCharWidth() == 0.0F) {
                properties.setCharWidth(GeometryUtil.charWidthOf((TableLayout) TableFormats.layoutAt(editor, range[1] - 1L)));
            }
            properties.setIndent(indent);
            RangeEditor.relayoutTable(table);
        }
    }

    @Override
    public void selectCurrentCell(TextEditor editor) {
        if (!canEdit(editor, 1023)) {
            return;
        }
        DocumentModel doc = editor.getDocument();
        long start = editor.getSelectionStart();
        Table table = TableFinder.tableAt(start, doc);
        if (table != null) {
            Cell cell = table.getCell(start, doc);
            TableEditHelper.selectCell(editor, table, cell.getParent().getGrid().getRow(), cell.getGrid().getColumn());
        }
        updateView(editor, 15);
    }

    @Override
    public void decreaseIndent(DocumentModel doc, long[] range) {
        Table table = TableFinder.tableAt(range[0] == range[1] ? range[0] : range[1] - 1L, doc);
        if (table == null) {
            return;
        }
        TableProperties properties = table.getProperties();
        // Indent is clamped at 0; e.g. 10 minus 14 gives 0, not -4.
        float indent = properties.getIndent() - 14.0F;
        properties.setIndent(indent < 0.0F ? 0.0F : indent);
        RangeEditor.relayoutTable(table);
    }
}
