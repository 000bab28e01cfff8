/*
 * Routes table commands for the active text editor: superPerform turns menu ids into controller
 * calls, dialogs and preview steps, execute carries out requests addressed by id and sub-function,
 * and doSpecial opens a few dialogs directly. Every path works on this.mainControl, the inherited
 * application context, and most fetch the current editor from it through
 * EditorHelper.getActiveEditor rather than keeping one. Document changes are bracketed by
 * beginEdit and endEdit, with a named endEdit giving the undo step its label. Live previews follow
 * a fixed order: PreviewController.prepare, then the change, then previewByUndo, while cancelUndo
 * rolls a preview back. Many execute branches then record the request to the pane's IME secondary
 * recorder.
 */
package app.format.border;

import game.commonkit.ChartUtils;
import game.commonkit.ColorUtil2;
import game.commonkit.DlgUtility;
import game.commonkit.ReflectUtil;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.data.Methods;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.attrs.AttributeSet2;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.layout.align.BorderApplier;
import app.format.align.CellFormatDialog;
import app.format.align.ChartPreviewModel;
import app.layout.align.DiagonalHeaderDialog;
import app.layout.align.SplitCellDialog;
import app.layout.align.TableAttributeDialog;
import app.layout.align.TableDialog;
import app.format.align.TableInsertDialog;
import app.format.align.TableSpecDialog;
import app.format.animation.AnimationListCell;
import app.format.cell.CellUtils;
import app.editor.input.DocumentPane;
import app.editor.input.DocumentViewUtils;
import app.editor.input.FormatController;
import app.editor.input.LockedTextHelper;
import app.editor.input.MenuItemFactory;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.preview.PreviewController;
import app.sort.TextWrapper;
import app.comment.StylePanel2;
import app.format2.TableSpec;
import app.chart.style2.BorderLine;
import app.chart.style2.LineWidthManager;
import app.border.ui.BorderDialog2;
import app.color.chooser.ColorChooser;
import app.fill2.DynamicTaskPanel;
import app.fill2.ObjectTaskPane;
import app.shape.JalsaLioShape;
import app.shape.draw.ShapeUtil;
import app.border2.BorderHelper;
import app.border2.BorderResolver;
import app.border2.ShapeAttributes;
import app.border2.TableHelper;
import app.model.layout.frame.FrameEdge;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.doc.api.control.DocumentController;
import app.doc.model.DocumentModel;
import doc.edit.ShapeEditor;
import app.view.layout.SheetContext;
import app.command2.DefaultSizeCommand;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.Timer;

/**
 * Passes itself to each dialog it opens, giving those dialogs a handle back to this instance, and
 * keeps no state of its own beyond what Methods supplies.
 */
public class TableMenuHandler2 extends Methods implements FrameEdge, DocumentController {

    /**
     * Commits the active editor's pending table edit through its controller; does nothing when no
     * editor is active.
     */
    @Override
    public void commitTableEdit() {
        TextEditor tb = EditorHelper.getActiveEditor(this.mainControl);
        if (tb != null) {
            tb.getController().commitEdit(tb);
        }
    }

    @Override
    public void finishTableEdit() {
        // Finishes the active editor's table edit; an active editor must exist, because the lookup
        // result is used with no null test.
        TextEditor tb = EditorHelper.getActiveEditor(this.mainControl);
        tb.getController().finishEdit(tb);
    }

    @Override
    public void showTableDialog(TextEditor tb) {
        // The dialog gets the context, the frame, a modal flag and this handler; no show() call
        // follows, unlike the TableAttributeDialog uses below.
        new TableDialog(this.mainControl, this.mainControl.getFrame(), true, this);
    }

    /**
     * This hook and the other empty on-table notification methods in this class take no action.
     */
    @Override
    public void onTableVisibilityChanged(boolean flag) {
    }

    @Override
    public void showCellFormatDialog(boolean exist) {
        // The exist argument has no effect here: the same modal CellFormatDialog opens either way.
        new CellFormatDialog(this.mainControl.getFrame(), true, this);
    }

    @Override
    public void showTableStyleDialog(TextEditor tb) {
        // The first and last entries of the selection ranges bound the span used to find the
        // enclosing table; a table must be found, since its layout state is read right away.
        long[] pos = BorderResolver.getSelectionRanges(tb);
        ShapeNode table = BorderResolver.findTable(tb.getDocument(), pos[0], pos[pos.length - 1]);
        // A locked table shows message w11070 and opens nothing.
        if (table.getLayoutState().isLocked()) {
            MessageBox.show("w11070");
            return;
        }
        // The dialog is created by class name through ReflectUtil, with the frame, a modal flag, a
        // one-element vector holding 1, and this handler; the editor state is reset before it
        // opens.
        Vector<Object> v = new Vector<Object>(1);
        v.add(1);
        EditorHelper.resetEditorStatue(tb);
        ReflectUtil.newInstanceWithArgs("g.i.a6.b", this.mainControl.getFrame(), true, v, this);
    }

    @Override
    public void onTableSelectionChanged() {
    }

    @Override
    public void onTableCleared() {
    }

    @Override
    public void onTableRefresh() {
    }

    @Override
    public void showSplitCellDialog(TextEditor tb) {
        // App mode 2 opens no dialog at all.
        if (this.mainControl.getAppMode() == 2) {
            return;
        }
        long[] selection = BorderResolver.getSelectionRanges(tb);
        long start = selection[0];
        long end = selection[selection.length - 1];
        ShapeNode table = BorderResolver.findTable(tb.getDocument(), start, end);
        DocumentModel doc = tb.getDocument();
        boolean CellContain = false;
        if (table.getLayoutState().isLocked()) {
            MessageBox.show("w11070");
            return;
        }
        // Only when the document has a form store, each table cell from index 0 up to
        // getFlipCount() is fetched with the table rotation and compared with the cells at every
        // selection offset; the two breaks end both loops at the first match.
        if (ContentControls.getFormStore(doc) != null) {
            for (int i = 0; i < table.getFlipCount(); ++i) {
                for (int s = 0; s < selection.length; ++s) {
                    if (table.getCellAtOffset(selection[s], doc) == table.getCellAt(i, table.getRotation())) {
                        CellContain = true;
                        break;
                    }
                }
                if (CellContain) {
                    break;
                }
            }
        }
        // Launch mirrors showTableStyleDialog, but the single vector value is 0 and a different
        // class name is loaded.
        Vector<Object> v = new Vector<Object>(1);
        v.add(0);
        EditorHelper.resetEditorStatue(tb);
        ReflectUtil.newInstanceWithArgs("g.i.a6.a", this.mainControl.getFrame(), true, v, this);
    }

    @Override
    public void onTableResize() {
    }

    @Override
    public void onTableMove() {
    }

    @Override
    public void onTableFocus() {
    }

    @Override
    public void onTableHide() {
    }

    @Override
    public void onTableShow() {
    }

    @Override
    public void onTableLock() {
    }

    @Override
    public void onTableUnlock() {
    }

    @Override
    public void onTableSplit() {
    }

    @Override
    public void onTableMerge() {
    }

    @Override
    public void onTableSort() {
    }

    @Override
    public void onTableFilter() {
    }

    @Override
    public void onTableZoom(boolean in) {
    }

    @Override
    public void onTableScroll(boolean toColumn) {
    }

    @Override
    public void showCellAlignDialog(TextEditor tb, int index) {
        // The layout vector's first element is a ShapeAttributes that the modal
        // TableAttributeDialog reads and may replace, so it is fetched again after show() returns.
        Vector v = BorderApplier.createChartLayout(tb);
        EditorHelper.resetEditorStatue(tb);
        ITaskPanel mTaskPanel = this.mainControl.navPanel.getTaskPanel(67);
        // Only when task panel 67 is an ObjectTaskPane with a dynamic text panel does the panel
        // sync below run; every other case just shows the dialog.
        if (mTaskPanel != null && mTaskPanel instanceof ObjectTaskPane) {
            ShapeAttributes sa = (ShapeAttributes) v.get(0);
            DynamicTaskPanel panel = ((ObjectTaskPane) mTaskPanel).getTextPanel().getDynamicPanel();
            if (panel != null) {
                // The line count is reduced to a 0/1 flag before the dialog: for example 3 becomes
                // 1, and if the dialog leaves 0 the flag went from true to false, so the panel
                // collapses and is laid out again. An unchanged flag leaves the panel as it was.
                boolean old = sa.getLineCount() != 0;
                sa.setLineCount(old ? 1 : 0);
                new TableAttributeDialog(this.mainControl.getFrame(), true, v, this, index).show();
                ShapeAttributes sd = (ShapeAttributes) v.get(0);
                boolean n = sd.getLineCount() == 1;
                if (old != n) {
                    panel.setExpanded(sd.getLineCount() == 1);
                    panel.doLayout();
                }
            } else {
                new TableAttributeDialog(this.mainControl.getFrame(), true, v, this, index).show();
            }
        } else {
            new TableAttributeDialog(this.mainControl.getFrame(), true, v, this, index).show();
        }
    }

    @Override
    public void applyBackgroundColor(Color color, TextEditor tb) {
        // Delegates to the static form so callers without a handler instance can use the same
        // code.
        TableMenuHandler2.applyCellBackground(color, tb);
    }

    /**
     * Fills the selected cells with a color as one undoable edit; a failed editability check with
     * mask 0x3FF returns before any edit starts.
     */
    public static void applyCellBackground(Color color, TextEditor tb) {
        if (!tb.getController().checkEditable(tb, 0x3FF)) {
            return;
        }
        tb.beginEdit();
        // The attribute set returned by the fill is applied to the view only after the edit is
        // closed and the view updated; a null set skips that step.
        AttributeSet2 attrSet = CellUtils.fillCellColor(tb, color);
        // The undo label is the same string the id 509 preview passes to previewByUndo.
        tb.endEdit("\u5e95\u7eb9\u989c\u8272");
        tb.getController().updateView(tb, 15);
        if (attrSet != null) {
            DocumentViewUtils.applyAttributes(tb, attrSet);
        }
    }

    @Override
    public void showTableCellEditor(TextEditor tb) {
        // A missing, inactive or disabled editor opens nothing.
        if (tb == null || !tb.isActive() || !tb.isEnabled()) {
            return;
        }
        ISolidObject[] objs = tb.getShapeMediator().getSelectedObjects();
        // With exactly one selected object holding TextContent, and an editor not inside an owner
        // shape, the command moves into that object's own editor: the shape view begins editing,
        // tb is switched, and the IME buffer is set from the selection start to its adjusted
        // offset.
        if (objs != null && objs.length == 1 && tb.getOwnerShape() == null && objs[0].getDataByPointer() instanceof TextContent) {
            TextContent tc = (TextContent) objs[0].getDataByPointer();
            tb.getShapeMediator().getView().beginEdit();
            tb = tc.getEditor();
            tb.imeBuffer(tb.getSelectionStart(), SelectionUtil.adjustOffset(tb, tb.getSelectionStart()));
        }
        // Selection data entries 2 and 3 bound a range; a range of exactly one character that is a
        // carriage return, for example 10 to 11, runs auto sum and sets state -24 to 0 instead of
        // opening the dialog.
        long[] re = tb.getSelectionData();
        if (re[3] - re[2] == 1L && tb.getDocument().getText(re[2], 1L).equals("\r")) {
            CellUtils.autoSumDispatch(this.mainControl, tb);
            this.mainControl.getActionManager().setState(-24, 0);
            return;
        }
        // Otherwise a stored TableSpec is loaded and its separator replaced by the delimiter
        // detected in the selection before the table dialog opens with it.
        TableSpec spec = TableSpec.load(this.mainControl);
        spec.setSeparator(BorderApplier.detectDelimiter(tb));
        EditorHelper.resetEditorStatue(tb);
        new TableDialog(this.mainControl, this.mainControl.getFrame(), true, this, spec);
    }

    @Override
    public void showTableSearchDialog(TextEditor tb) {
        EditorHelper.resetEditorStatue(tb);
        // Each opening loads the TableSpec again from the application context and passes it with
        // this handler.
        new TableSpecDialog(this.mainControl.getFrame(), TableSpec.load(this.mainControl), this);
    }

    @Override
    public void onTableCopy() {
    }

    @Override
    public void onTableCut() {
    }

    /**
     * Handles one menu command: returns true when the id is handled, and false for unknown ids and
     * for a table-size flag whose rows or columns are not positive. Most branches use tb without a
     * null test, so they need an active editor.
     */
    @Override
    public final boolean superPerform(int id, int subID, EMenuItem source, int out, int flag) {
        int sitMode;
        AppContext2 mainControl = this.mainControl;
        TextEditor tb = EditorHelper.getActiveEditor(mainControl);
        // Only for a DocumentPane editor, the listed ids set the input flag before dispatch; ids
        // outside the list leave it as it was.
        if (tb != null && tb instanceof DocumentPane) {
            sitMode = id;
            if (sitMode == 192 || sitMode == 193 || sitMode == 194 || sitMode == 195 || sitMode == 197 || sitMode == 198 || sitMode == 199 || sitMode == 205 || sitMode == 207 || sitMode == 209 || sitMode == 210 || sitMode == 211 || sitMode == 212 || sitMode == 213 || sitMode == 219 || sitMode == 507 || sitMode == 202 || sitMode == 203 || sitMode == 204 || sitMode == 201 || sitMode == 216 || sitMode == 508 || sitMode == 568 || sitMode == 568 || sitMode == 1130 || sitMode == 1124 || sitMode == 1125 || sitMode == 1126 || sitMode == 1127 || sitMode == 1128 || sitMode == 1129 || sitMode == 1131) {
                ((DocumentPane) tb).setInputFlag(true);
            }
        }
        switch (id) {
            // Ids 192 to 195, 862 and 863 map to applyTableOperation subtypes 1 to 6 in that
            // order.
            case 192: {
                this.applyTableOperation(mainControl, tb, 1);
                break;
            }
            case 193: {
                this.applyTableOperation(mainControl, tb, 2);
                break;
            }
            case 194: {
                this.applyTableOperation(mainControl, tb, 3);
                break;
            }
            case 195: {
                this.applyTableOperation(mainControl, tb, 4);
                break;
            }
            case 862: {
                this.applyTableOperation(mainControl, tb, 5);
                break;
            }
            case 863: {
                this.applyTableOperation(mainControl, tb, 6);
                break;
            }
            case 196: {
                // After the style dialog the -24 state is set to 5, the same value subtype 5 of
                // applyTableOperation sets.
                this.showTableStyleDialog(tb);
                mainControl.getActionManager().setState(-24, 5);
                break;
            }
            case 197: {
                tb.getController().deleteTable(tb);
                break;
            }
            case 198: {
                tb.getController().deleteColumns(tb);
                break;
            }
            case 199: {
                tb.getController().deleteRows(tb);
                break;
            }
            case 200: {
                this.showSplitCellDialog(tb);
                break;
            }
            case 201: {
                tb.getController().alignCells(tb, 27);
                break;
            }
            case 202: {
                tb.getController().alignCells(tb, 24);
                break;
            }
            case 203: {
                tb.getController().alignCells(tb, 25);
                break;
            }
            case 204: {
                tb.getController().alignCells(tb, 26);
                break;
            }
            case 205: {
                tb.getController().distributeCells(tb);
                break;
            }
            case 206: {
                // A true result from confirmAndRestore ends the command before the split dialog.
                if (BorderResolver.confirmAndRestore(tb)) {
                    return true;
                }
                Vector v = BorderApplier.getSplitInfo(tb);
                EditorHelper.resetEditorStatue(tb);
                // The dialog is modal, so commitChanges runs only after it closes.
                new SplitCellDialog(this.mainControl.getFrame(), true, v, this).show();
                tb.getDocument().commitChanges();
                // When the caret is inside a control and the first control is removable, every
                // control of the form store is detached; the store must hold at least one control,
                // as element 0 is read.
                SdtController formStore = ContentControls.getFormStore(tb.getDocument());
                if (formStore == null) {
                    return true;
                }
                ShapeElement[] controls = formStore.getControls();
                if (ContentControls.isCaretInControl(tb) && controls[0].isRemovable()) {
                    for (int i = 0; i < controls.length; ++i) {
                        formStore.detachControl(controls[i]);
                    }
                    break;
                }
                break;
            }
            case 207: {
                // An out of 2 auto-fits with false; any other out value uses true.
                if (out == 2) {
                    tb.getController().autoFitTable(tb, false);
                    break;
                }
                tb.getController().autoFitTable(tb, true);
                break;
            }
            case 208: {
                int[] oldFormat = BorderApplier.getTextFormat(tb);
                EditorHelper.resetEditorStatue(tb);
                new AnimationListCell(this.mainControl, this.mainControl.getFrame(), true, oldFormat, this);
                break;
            }
            case 209: {
                tb.getController().applyCellLayout(tb, 0);
                mainControl.getActionManager().setState(-24, 6);
                break;
            }
            case 210: {
                tb.getController().applyCellLayout(tb, 1);
                break;
            }
            case 211: {
                tb.getController().applyCellLayout(tb, 2);
                mainControl.getActionManager().setState(-24, 7);
                break;
            }
            case 212: {
                tb.getController().applyCellLayout(tb, 3);
                break;
            }
            case 213: {
                tb.getController().applyCellLayout(tb, 4);
                break;
            }
            case 215: {
                tb.getController().splitTable(tb);
                break;
            }
            case 216: {
                // Values 1 to 8 apply a preset through the tab handler at index out - 1, for
                // example 3 gives index 2, with four empty strings and 44 as the remaining
                // parameters; other values open the diagonal header dialog instead.
                if (out > 0 && out <= 8) {
                    Vector<Object> param = new Vector<Object>();
                    param.add(out - 1);
                    param.add(new String[]{"", "", "", ""});
                    param.add(44);
                    ((DocumentPane) tb).getTabManager().getHandler().applyStyle(tb, param);
                    BorderApplier.setBorderFlags(mainControl, true);
                    break;
                }
                BorderApplier.setBorderFlags(mainControl, true);
                Vector v = BorderApplier.getSelectionInfo(tb);
                int chartLevel = BorderApplier.getLevel(tb);
                EditorHelper.resetEditorStatue(tb);
                new DiagonalHeaderDialog(this.mainControl.getFrame(), true, v, chartLevel, this);
                break;
            }
            case 217: {
                long[] selection = tb.getSelectionData();
                // flag2 is true when the selected text between entries 2 and 3 of the selection
                // data is a single newline.
                boolean flag2 = tb.getDocument().getText(selection[2], selection[3] - selection[2]).equals("\n");
                long m = tb.getSelectionStart();
                long n = tb.getSelectionEnd();
                ShapeEditor ss = ChartUtils.getSelectedChart(mainControl);
                // The cell editor opens when the selection is not a newline, or a ready chart is
                // selected, and the caret span is not a single field; a newline selection with no
                // ready chart, or a single-field span, runs auto sum instead.
                if (!flag2 || ss != null && ss.isReady() && flag2) {
                    if (!ContentControls.isSingleFieldSpan(tb, m, n)) {
                        this.showTableCellEditor(tb);
                        break;
                    }
                }
                CellUtils.autoSumDispatch(this.mainControl, tb);
                this.mainControl.getActionManager().setState(-24, 0);
                break;
            }
            case 218: {
                this.showTableSearchDialog(tb);
                break;
            }
            case 219: {
                ArrayList ell;
                // getSelectionBorders yields a list, a ShapeNode or something else: a non-empty
                // list opens the preview with false, an empty list opens nothing, and any other
                // result goes to TextWrapper, with a null shape when it is not a ShapeNode,
                // opening the preview with true when wrapping yields a list.
                Object o = BorderApplier.getSelectionBorders(tb);
                if (o != null && o instanceof ArrayList) {
                    ArrayList arrays = (ArrayList) o;
                    if (arrays.size() > 0) {
                        EditorHelper.resetEditorStatue(tb);
                        new ChartPreviewModel(this.mainControl.getFrame(), true, arrays, this, false);
                    }
                    return true;
                }
                ShapeNode shape = null;
                if (o != null && o instanceof ShapeNode) {
                    shape = (ShapeNode) o;
                }
                if ((ell = TextWrapper.wrapCell(tb, shape)) != null) {
                    EditorHelper.resetEditorStatue(tb);
                    new ChartPreviewModel(this.mainControl.getFrame(), true, ell, this, true);
                }
                return true;
            }
            case 220: {
                // Drawing mode is switched off and its type set to 0, and the pen listener reset
                // with 16 when present, before table drawing starts with no argument shape.
                this.mainControl.getDrawController().setDrawMode(false);
                this.mainControl.getDrawController().setDrawType(0);
                if (this.mainControl.penListener != null) {
                    this.mainControl.penListener.reset(16);
                }
                tb.getController().startDrawTable(tb, null);
                break;
            }
            case 221: {
                // The eraser tool state follows whether flag is nonzero before the controller
                // toggles the eraser.
                this.mainControl.getActionManager().setToolState(0, 33, 1, flag != 0);
                tb.getController().toggleEraser(tb);
                break;
            }
            case 222: {
                this.showCellAlignDialog(tb, out);
                break;
            }
            case 507: {
                this.applyTableSetting(id, out, tb);
                break;
            }
            case 509: {
                // A button menu source supplies its property 9; otherwise out chooses the source:
                // a negative out reads the property stored under the Timer class, 40 leaves the
                // color null, 41 opens the color chooser, 56 defers picking to a timer, and any
                // other value is a palette index.
                Color selColor = null;
                if (source instanceof EButtonMenu) {
                    selColor = (Color) source.getProperty(9);
                } else {
                    if (out < 0) {
                        selColor = (Color) this.mainControl.property(Timer.class, null);
                    } else if (out != 40) {
                        if (out == 41) {
                            // The chooser starts from the last color in the options; cancelling
                            // returns true with nothing applied, after the input flag is cleared.
                            selColor = ColorChooser.showDialog(1, this.mainControl.getFrame(), "\u989c\u8272", mainControl.getOptions().lastColor);
                            if (tb != null && tb instanceof DocumentPane) {
                                ((DocumentPane) tb).setInputFlag(false);
                            }
                            if (selColor == null) {
                                return true;
                            }
                        } else if (out == 56) {
                            // the color is picked later by the listener, nothing to apply now
                            Timer timer = new Timer(5, new ColorPickSuperListener(this, mainControl));
                            // The timer fires once after 5 ms, and the command returns at once
                            // with the input flag cleared.
                            timer.setRepeats(false);
                            timer.start();
                            if (tb != null && tb instanceof DocumentPane) {
                                ((DocumentPane) tb).setInputFlag(false);
                            }
                            return true;
                        } else {
                            selColor = ColorUtil2.paletteColor(out);
                        }
                    }
                    // Outside preview, with bit 0x40000000 clear, the chosen color is stored as
                    // property 9 of this id.
                    if ((flag & 0x40000000) == 0) {
                        mainControl.getActionManager().setProperty(id, 9, 0, selColor);
                    }
                }
                // A negative flag, sign bit set, cancels the preview with false, and bit
                // 0x20000000 cancels it with true. For example flag 0x40000000 is not negative, so
                // it prepares the preview, applies the color and records the preview as an undo
                // step.
                if (flag < 0 && tb != null) {
                    PreviewController.cancelUndo((DocumentPane) tb, false);
                    return true;
                }
                if ((flag & 0x20000000) != 0) {
                    PreviewController.cancelUndo((DocumentPane) tb, true);
                    return true;
                }
                if ((flag & 0x40000000) != 0) {
                    PreviewController.prepare((DocumentPane) tb);
                }
                this.applyBackgroundColor(selColor, tb);
                if ((flag & 0x40000000) != 0) {
                    PreviewController.previewByUndo((DocumentPane) tb, tb.getSelectionRanges(), "\u5e95\u7eb9\u989c\u8272");
                }
                // The change is recorded to the IME secondary recorder only when the input flag is
                // clear at this point.
                if (tb != null && tb instanceof DocumentPane && !((DocumentPane) tb).getInputFlag()) {
                    ((DocumentPane) tb).getImeSecondary().record(13, 1, id, selColor);
                }
                return true;
            }
            case 508: {
                // An out of 32 or more is replaced by the current state index of this id; the
                // result is stored in the options as cellAlignIndex, which id 568 reapplies.
                if (out >= 32) {
                    out = mainControl.getActionManager().getStateIndex(id, -1);
                }
                mainControl.getOptions().cellAlignIndex = out;
                this.applyCellBorderStyle(out);
                return true;
            }
            case 191:
            case 569: {
                // Only out 0 does anything; every other out value still returns true.
                if (out == 0) {
                    ShapeEditor mEdit = ChartUtils.getSelectedChart(mainControl);
                    // A ready chart editor commits its state first, and the active editor is
                    // fetched again after the commit.
                    if (mEdit != null && mEdit.isReady() && mainControl.getChartHost() != null) {
                        mEdit.commitState();
                        tb = EditorHelper.getActiveEditor(mainControl);
                    }
                    // A negative flag cancels the table preview and clears previewingTable.
                    if (flag < 0 && tb != null) {
                        PreviewController.cancelUndo((DocumentPane) tb, false);
                        mainControl.previewingTable = false;
                        return true;
                    }
                    if (flag != 0) {
                        // low byte: columns, next byte: rows
                        byte cols = (byte) (flag & 0xFF);
                        // The byte casts keep bits 0 to 7 and 8 to 15 as signed values, so counts
                        // of 128 or more turn negative and are rejected with zero; for example
                        // 0x40000305 gives 5 columns, 3 rows and the preview bit.
                        byte rows = (byte) (flag >> 8);
                        if (tb == null || !tb.isEnabled() || cols <= 0 || rows <= 0) {
                            return false;
                        }
                        // Bit 0x20000000 ends a preview: previewingTable is cleared, the preview
                        // undone with true, and the task pane and commands refreshed without
                        // inserting.
                        if ((flag & 0x20000000) != 0) {
                            mainControl.previewingTable = false;
                            PreviewController.cancelUndo((DocumentPane) tb, true);
                            StylePanel2.refreshTaskPane(mainControl);
                            mainControl.getCommands().refresh(8388608);
                            return true;
                        }
                        // Bit 0x40000000 inserts as a preview: prepare runs and previewingTable is
                        // set before insertTable, and previewByUndo records it afterwards; without
                        // the bit the table is inserted directly.
                        if ((flag & 0x40000000) != 0) {
                            PreviewController.prepare((DocumentPane) tb);
                            mainControl.previewingTable = true;
                        }
                        tb.getController().insertTable(tb, new TableSpec(cols, rows), false);
                        if ((flag & 0x40000000) != 0) {
                            PreviewController.previewByUndo((DocumentPane) tb, tb.getSelectionRanges(), "\u63d2\u5165\u8868\u683c");
                        }
                    } else {
                        // A zero flag runs auto sum instead of inserting a table.
                        CellUtils.autoSumDispatch(this.mainControl, tb);
                        this.mainControl.getActionManager().setState(-24, 0);
                    }
                }
                return true;
            }
            case 510: {
                int subtype;
                // Starts like id 191: a ready chart commits and the editor is fetched again; then
                // any preview is cancelled with false and a selected auto shape index above 0 is
                // reset.
                ShapeEditor engine = ChartUtils.getSelectedChart(mainControl);
                if (engine != null && engine.isReady() && mainControl.getChartHost() != null) {
                    engine.commitState();
                    tb = EditorHelper.getActiveEditor(mainControl);
                }
                if (tb != null) {
                    PreviewController.cancelUndo((DocumentPane) tb, false);
                }
                if (mainControl.getSelectionState().getSelectIndex() > 0) {
                    mainControl.getSelectionState().setAutoShape(0, 0);
                }
                if (flag == 1) {
                    mainControl.panelManager.setVisible(37, true);
                }
                // Subtype 1 commits the table edit first; a nonzero flag shows panel 37 and clears
                // the border flags, while 0 sets them. Subtype 2 sets or clears them only for flag
                // 0 or 1 and finishes the table edit after the eraser toggle. Both use tb with no
                // null test.
                if ((subtype = out) == 1) {
                    this.commitTableEdit();
                    if (flag != 0) {
                        mainControl.panelManager.setVisible(37, true);
                        BorderApplier.setBorderFlags(mainControl, false);
                    } else if (flag == 0) {
                        BorderApplier.setBorderFlags(mainControl, true);
                    }
                    tb.mainControl.getActionManager().setSelectedFlag(221, flag != 0);
                    this.mainControl.getActionManager().setToolState(0, 33, 1, flag != 0);
                    tb.getController().toggleEraser(tb);
                } else if (subtype == 2) {
                    if (flag == 0) {
                        BorderApplier.setBorderFlags(mainControl, true);
                    } else if (flag == 1) {
                        BorderApplier.setBorderFlags(mainControl, false);
                    }
                    tb.mainControl.getActionManager().setSelectedFlag(221, flag != 0);
                    this.mainControl.getActionManager().setToolState(0, 33, 1, flag != 0);
                    tb.getController().toggleEraser(tb);
                    this.finishTableEdit();
                }
                return true;
            }
            case 568: {
                this.applyCellBorderStyle(mainControl.getOptions().cellAlignIndex);
                break;
            }
            case 1122:
            case 1123: {
                ShapeNode tb1 = TableHelper.getTableAt(tb.getSelectionStart(), tb.getDocument());
                // Only out 1 or 2 continue; other values end the command as handled.
                if (out != 1 && out != 2) break;
                // For out 2, a locked cell at the selection start ends the command before any
                // input is read.
                if (out == 2) {
                    TableHelper.getTableAt(tb.getSelectionStart(), tb.getDocument());
                    if (tb1 != null) {
                        PageLayout cell = tb1.getCellAtOffset(tb.getSelectionStart(), tb.getDocument());
                        if (cell != null && cell.isLocked()) {
                            return true;
                        }
                    }
                }
                // A locked IME state replaces flag with 0x73 for the input read.
                if (((DocumentPane) tb).isImeLocked()) {
                    flag = 0x73;
                }
                double d = MenuItemFactory.getInputValue(mainControl, id, source, out, flag);
                // A NaN input, detected by its string form, returns without a change.
                String val = String.valueOf(d).trim();
                if (val.equals("NaN")) {
                    return true;
                }
                if (tb != null && tb instanceof DocumentPane) {
                    ((DocumentPane) tb).setInputFlag(true);
                }
                // The value is converted to points and rounded; a rounded size of 0 becomes 0.1,
                // so applyRowHeight never receives zero.
                float size = DlgUtility.toPoints(mainControl, (float) d);
                if ((size = DlgUtility.roundUnit(size)) == 0.0f) {
                    size += 0.1f;
                }
                // out is passed on as the mode flag, and only 2 selects the true branch of
                // adjustSpan.
                TableMenuHandler2.applyRowHeight(tb, size, out, tb1, this.mainControl);
                break;
            }
            case 1124: {
                // Ids 1124 to 1129 apply auto format to slots 1 to 6 of the format array, with
                // flag as the level.
                this.applyAutoFormat(tb, flag, 1);
                break;
            }
            case 1125: {
                this.applyAutoFormat(tb, flag, 2);
                break;
            }
            case 1126: {
                this.applyAutoFormat(tb, flag, 3);
                break;
            }
            case 1127: {
                this.applyAutoFormat(tb, flag, 4);
                break;
            }
            case 1128: {
                this.applyAutoFormat(tb, flag, 5);
                break;
            }
            case 1129: {
                this.applyAutoFormat(tb, flag, 6);
                break;
            }
            case 1131: {
                this.clearTableStyle(tb);
                break;
            }
            default: {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets a row or column span size as one undoable step; the edit is opened twice and closed
     * twice, and the named endEdit labels the inner step.
     */
    public static void applyRowHeight(TextEditor tb, float size, int flag, ShapeNode table, AppContext2 mainControl) {
        if (!tb.getController().checkEditable(tb, 0x3FF)) {
            return;
        }
        tb.beginEdit();
        tb.beginEdit();
        BorderApplier.adjustSpan(tb, flag == 2, size, table, mainControl);
        // When the editor belongs to a shape whose solid object is a page-free table, its
        // default-size flag is cleared and a DefaultSizeCommand carrying the old and new values is
        // fired on the document while the edit is still open.
        if (tb != null && tb.getOwnerShape() != null) {
            ISolidObject page = tb.getOwnerShape().getSolidObject();
            if (page != null && page.isPGFreeTable()) {
                boolean OldIsDefault = page.isDefaultSize();
                page.setDefaultSize(false);
                boolean NewIsDefault = page.isDefaultSize();
                DefaultSizeCommand command = new DefaultSizeCommand(page, OldIsDefault, NewIsDefault);
                tb.getDocument().fireCommand(command);
            }
        }
        tb.endEdit("\u8868\u683c\u5c5e\u6027");
        tb.endEdit();
        // The view update uses the same code 15 as applyCellBackground, after both edits close.
        tb.getController().updateView(tb, 15);
    }

    /**
     * Sets one slot of the default format: level 0 writes 0, any other level writes 2, for example
     * level 1 with selectionType 3 sets entry 3 to 2. Property 1130 is reset and the task pane
     * refreshed before the edit opens.
     */
    public void applyAutoFormat(TextEditor tb, int level, int selectionType) {
        ActionManager ai = this.mainControl.getActionManager();
        int[] cellAttr = BorderApplier.getDefaultFormat(tb);
        cellAttr[selectionType] = level == 0 ? 0 : 2;
        ai.setProperty(1130, -3, -1, null);
        StylePanel2.refreshTaskPane(mainControl);
        tb.beginEdit();
        tb.beginEdit();
        // When entry 0 is 0 the whole array is written raw to the layout state of the owning item,
        // or failing that the table containing the selection start; with neither, nothing changes.
        // Otherwise the array is applied to the selected lines.
        if (cellAttr[0] == 0) {
            long[] selPos = tb.getSelectionData();
            DocumentModel doc = tb.getDocument();
            ShapeNode shape = BorderResolver.findOwnerItem(doc, selPos);
            if (shape == null) {
                shape = TableHelper.findTableContaining(doc, tb.getSelectionStart());
            }
            if (shape != null) {
                shape.getLayoutState().setBorderStyleRaw(cellAttr);
            }
        } else {
            BorderApplier.applyToSelectionLines(tb, cellAttr, false, null, false);
        }
        tb.endEdit("\u81ea\u52a8\u5957\u7528\u683c\u5f0f");
        tb.endEdit();
        // Editors for which isGroupG is true get their sheet mediator to change the editor
        // background after the edit closes, when a sheet and mediator exist.
        if (EditorHelper.isGroupG(tb.getEditorType())) {
            SheetContext ss = ShapeUtil.getDocumentOf(tb.getTextDocument());
            if (ss != null && ss.getMediator() != null) {
                ss.getMediator().changeEditorBackground();
            }
        }
    }

    /**
     * Resets the selection's table style to a fixed array whose first entry is 6 and the rest 0;
     * in app mode 1 the text must be modifiable first.
     */
    public void clearTableStyle(TextEditor tb) {
        if (this.mainControl.getAppMode() == 1 && !LockedTextHelper.canModify(tb)) {
            return;
        }
        IShapeMediator view = SelectionUtil.findShapeMediator(tb);
        if (view != null) {
            ISolidObject[] objs = view.getSelectedObjects();
            // JalsaLio selections are skipped when the app type is 1.
            if (objs != null && objs[0] != null && objs[0] instanceof JalsaLioShape && this.mainControl.appType == 1) {
                return;
            }
        }
        ActionManager ai = this.mainControl.getActionManager();
        int[] cellAttr = new int[]{6, 0, 0, 0, 0, 0, 0};
        // Property 1130 is reset before the edit; afterwards the action manager resets property
        // -3, applies andStatus to 1130, resets 1130 again and marks its state 6 selected, all
        // before the named edit closes.
        ai.setProperty(1130, -3, -1, null);
        tb.beginEdit();
        tb.beginEdit();
        // The extra array holding 20015 is passed along with the style array, and the table view
        // refreshes with code 2 before the action state is updated.
        BorderApplier.applyToSelectionLines(tb, cellAttr, false, new int[]{20015}, false);
        tb.getTableView().refresh(tb, 2);
        if (ai != null) {
            ai.resetProperty(-3);
            ai.andStatus(1130);
            ai.setProperty(1130, -3, -1, null);
            ai.setSelectedState(1130, 6, true);
        }
        StylePanel2.refreshTaskPane(this.mainControl);
        tb.endEdit("\u6e05\u9664\u8868\u683c\u6837\u5f0f");
        tb.endEdit();
        if (EditorHelper.isGroupG(tb.getEditorType())) {
            SheetContext ss = ShapeUtil.getDocumentOf(tb.getTextDocument());
            if (ss != null && ss.getMediator() != null) {
                ss.getMediator().changeEditorBackground();
            }
        }
    }

    /**
     * Performs subtypes 1 to 6 and records each as state -24 with its own number; other subtypes
     * do nothing. Subtypes 1 and 2 insert rows with true and false, 3 opens the custom dialog, 4
     * inserts columns, and 5 and 6 open TableInsertDialog with true and false.
     */
    public void applyTableOperation(AppContext2 mainControl, TextEditor tb, int subType) {
        if (subType == 1) {
            tb.getController().insertRows(tb, true);
            mainControl.getActionManager().setState(-24, 1);
        } else if (subType == 2) {
            tb.getController().insertRows(tb, false);
            mainControl.getActionManager().setState(-24, 2);
        } else if (subType == 3) {
            CellUtils.openCustomDialog(tb);
            mainControl.getActionManager().setState(-24, 3);
        } else if (subType == 4) {
            tb.getController().insertColumns(tb, false);
            mainControl.getActionManager().setState(-24, 4);
        } else if (subType == 5) {
            new TableInsertDialog(mainControl.getFrame(), true, this, true);
            mainControl.getActionManager().setState(-24, 5);
        } else if (subType == 6) {
            // Subtype 6 first checks the form controls inside the table span whose isFlag2 is
            // true; without a form store or a table the dialog opens straight away.
            boolean hasRightPrivilege = DocumentViewUtils.hasEditRight(tb.getAccessInfo());
            DocumentModel model = tb.getDocument();
            long[] pos = BorderResolver.getSelectionRanges(tb);
            ShapeNode table = BorderResolver.findTable(model, pos[0], pos[pos.length - 1]);
            SdtController formStore = ContentControls.getFormStore(model);
            if (formStore != null && table != null) {
                ShapeElement[] formItems = formStore.getControlsIn(table.getStartOffset(), table.getEndOffset(), false);
                if (formItems != null) {
                    for (int i = 0; i < formItems.length; ++i) {
                        ShapeElement item = formItems[i];
                        if (item == null || !item.isFlag2()) continue;
                        // s and e come from getSizeAttr and getPosAttr, and the row holding s
                        // gives first and last. The operation stops without a dialog when s <=
                        // first and e >= last - 2 and there is no edit right; for example a row
                        // 100 to 120 with s 100 and e 118 stops it, while e 117 lets the loop go
                        // on.
                        long s = item.getSizeAttr(model);
                        long e = item.getPosAttr(model);
                        ContainerNode cell = table.getRowAtOffset(s, model);
                        if (cell == null) continue;
                        long first = cell.getStartTime();
                        long last = cell.getEndTime();
                        // a locked control covering the whole cell blocks the operation
                        if (s > first || e < last - 2L || hasRightPrivilege) continue;
                        return;
                    }
                }
            }
            new TableInsertDialog(mainControl.getFrame(), true, this, false);
            mainControl.getActionManager().setState(-24, 6);
        }
    }

    @Override
    public Object doSpecial(int id, int flag, Object parameter) {
        switch (id) {
            case 191: {
                if (parameter != null) {
                    this.showTableDialog((TextEditor) parameter);
                }
                return this;
            }
            case 194: {
                this.showCellFormatDialog(true);
                return this;
            }
            case 196: {
                this.showTableStyleDialog((TextEditor) parameter);
                return this;
            }
            case 200: {
                this.showSplitCellDialog((TextEditor) parameter);
                return this;
            }
            case 217: {
                this.showTableCellEditor((TextEditor) parameter);
                return this;
            }
        }
        return null;
    }

    @Override
    public Object execute(Object parameter, int id, int subFunction) {
        TextEditor tb = EditorHelper.getActiveEditor(this.mainControl);
        if (id == 36) {
            if (subFunction == 0) {
                // Editor type 19 refreshes the selected charts and fetches the editor again before
                // the table step.
                if (tb.getEditorType() == 19) {
                    ChartUtils.refreshSelectedCharts(this.mainControl.getChartHost(), false);
                    tb = EditorHelper.getActiveEditor(this.mainControl);
                }
                TableSpec ts = (TableSpec) parameter;
                int envKind = BorderResolver.getEnvironmentKind(tb);
                // A spec asking for text conversion is converted only when the environment kind is
                // neither 8 nor 3; otherwise a table is inserted from the spec and the task pane
                // refreshed.
                if (ts.isTextConversion() && envKind != 8 && envKind != 3) {
                    tb.getController().convertToTable(tb, parameter);
                } else {
                    tb.getController().insertTable(tb, ts, false);
                    StylePanel2.refreshTaskPane(this.mainControl);
                }
            } else if (subFunction == 39) {
                String chartType = (String) parameter;
                // The first character of the string parameter is the numbering character;
                // sub-function 40 takes that character from element 0 of a vector and an index
                // from element 1.
                return ((FormatController) tb.getController()).applyNumberingChar(tb, chartType.charAt(0));
            }
            if (subFunction == 40) {
                Vector param = (Vector) parameter;
                String chartType = (String) param.get(0);
                int chartTypeIndex = (Integer) param.get(1);
                return ((FormatController) tb.getController()).applyNumberingAt(tb, chartTypeIndex, chartType.charAt(0));
            }
        } else if (id == 46) {
            if (subFunction == 0) {
                int qq;
                // Element 0 of the vector picks the insert: 0 and 1 insert cells with true and
                // false, 2 inserts columns, 3 inserts rows with true. qq is 1 for every type, so
                // unknown types insert nothing but are still recorded.
                int type = (Integer) ((Vector) parameter).elementAt(0);
                switch (type) {
                    case 0: {
                        qq = 1;
                        tb.getController().insertCells(tb, true);
                        break;
                    }
                    case 1: {
                        tb.getController().insertCells(tb, false);
                        qq = 1;
                        break;
                    }
                    case 2: {
                        qq = 1;
                        long m = tb.getSelectionStart();
                        long n = tb.getSelectionEnd();
                        DocumentModel dm = tb.getDocument();
                        // Columns are inserted with false only for a collapsed caret in a visible
                        // cell; any other selection uses true. The table for the range must exist,
                        // as its cell is read directly.
                        PageLayout ck = BorderHelper.getTableForRange(dm, new long[]{m, n}).getCellAt(m, dm);
                        tb.getController().insertColumns(tb, !(m == n && ck.isVisible()));
                        break;
                    }
                    case 3: {
                        qq = 1;
                        tb.getController().insertRows(tb, true);
                        break;
                    }
                    default: {
                        qq = 1;
                    }
                }
                ((DocumentPane) tb).getImeSecondary().record(46, qq, type);
            }
        } else if (id == 47) {
            if (subFunction == 0) {
                int type = (Integer) ((Vector) parameter).elementAt(0);
                if (type == 0) {
                    long m = tb.getSelectionStart();
                    long n = tb.getSelectionEnd();
                    long[] pos = BorderResolver.getSelectionRanges(tb);
                    DocumentModel dm = tb.getDocument();
                    // With one range and a caret or one-character selection, a visible cell at the
                    // start shows message w11022 and returns before deleting or recording; for
                    // example start 40 and end 41 qualifies, 40 to 42 does not.
                    if (pos.length == 2 && (m == n || n == m + 1L)) {
                        PageLayout pl = TableHelper.getTableAt(m, dm).getCellAtOffset(m, dm);
                        if (pl.isVisible()) {
                            MessageBox.show("w11022");
                            return null;
                        }
                    }
                    tb.getController().deleteCells(tb, true);
                } else if (type == 1) {
                    long m = tb.getSelectionStart();
                    long n = tb.getSelectionEnd();
                    long[] pos = BorderResolver.getSelectionRanges(tb);
                    DocumentModel model = tb.getDocument();
                    if (pos.length == 2 && (m == n || n == m + 1L)) {
                        PageLayout pl = TableHelper.getTableAt(m, model).getCellAtOffset(m, model);
                        if (pl.isVisible()) {
                            MessageBox.show("w11022");
                            return null;
                        }
                    }
                    tb.getController().deleteCells(tb, false);
                } else if (type == 2) {
                    // Types 2 and 3 delete rows and columns; every type that reaches the end,
                    // known or not, is recorded with id 47.
                    tb.getController().deleteRows(tb);
                } else if (type == 3) {
                    tb.getController().deleteColumns(tb);
                }
                ((DocumentPane) tb).getImeSecondary().record(47, type);
            }
        } else if (id == 63) {
            if (subFunction == 0) {
                Vector v = (Vector) parameter;
                // The vector holds the flag, then x and y; the same three values are recorded
                // after the split.
                boolean flag = (Boolean) v.get(0);
                int x = (Integer) v.get(1);
                int y = (Integer) v.get(2);
                tb.getController().splitCells(tb, x, y, flag);
                ((DocumentPane) tb).getImeSecondary().record(63, 0, x, y, flag);
            }
        } else if (id == 54) {
            if (subFunction == 0) {
                tb.getController().applyTableProperties(tb, parameter);
                ((DocumentPane) tb).getImeSecondary().record(54, parameter);
            }
        } else if (id == 64) {
            if (subFunction == 0) {
                // The IME lock is forced on while cell properties are applied and set back to its
                // earlier value afterwards; unlike ids 54 and 65, nothing is recorded.
                boolean locked = ((DocumentPane) tb).isImeLocked();
                ((DocumentPane) tb).setImeLocked(true);
                tb.getController().applyCellProperties(tb, parameter);
                ((DocumentPane) tb).setImeLocked(locked);
            }
        } else if (id == 65) {
            if (subFunction == 0) {
                ((FormatController) tb.getController()).applyShading(tb, parameter);
                ((DocumentPane) tb).getImeSecondary().record(65, parameter);
            }
        } else if (id == 66) {
            // The shading preview takes the same kind of parameter as id 65 but is not recorded.
            if (subFunction == 0) {
                ((FormatController) tb.getController()).previewShading(tb, parameter);
            }
        } else if (id == 68) {
            Vector v = (Vector) parameter;
            if (subFunction == 0) {
                ((FormatController) tb.getController()).applyBorders(tb, v);
            }
        } else if (id == 4) {
            // Loads the border dialog's line items into the shared LineWidthManager; with a
            // parameter, element 3 of its vector plus 1 becomes the index, for example 2 selects
            // item 3. App types 1 and 3 use the selected item, others the active item; that item
            // labels ids 520 and 521, and its color goes to property 9 of 522 with -1 when present
            // and 0 when null.
            BorderLine[] items = BorderDialog2.getLineItems();
            LineWidthManager mgr = LineWidthManager.getInstance();
            mgr.setItems(items);
            if (parameter != null) {
                boolean isShape = this.mainControl.appType == 1 || this.mainControl.appType == 3;
                int out = (Integer) ((Vector) parameter).get(3);
                if (isShape) {
                    mgr.setSelectedIndex(out + 1);
                } else {
                    mgr.setActiveIndex(out + 1);
                }
                BorderLine line = isShape ? mgr.getCurrentItem() : mgr.getActiveItem();
                this.mainControl.getActionManager().setLabel(520, line);
                this.mainControl.getActionManager().setLabel(521, line);
                Color color = line.getColor();
                this.mainControl.getActionManager().setProperty(522, 9, color != null ? -1 : 0, line.getColor());
            }
            Object shapeStyle = parameter;
            // Only sub-function 0 applies the line style, after the IME status is set to -1; other
            // sub-functions just update the manager and labels.
            if (subFunction == 0) {
                ((DocumentPane) tb).setImeStatus(-1);
                ((FormatController) tb.getController()).applyLineStyle(tb, shapeStyle);
            }
        } else if (id == 38) {
            // Id 38 ignores subFunction and expects an int array as parameter.
            int[] shapeType = (int[]) parameter;
            ((FormatController) tb.getController()).applyBorderSides(tb, shapeType);
        } else if (id == 70) {
            // Sub-function 0 applies data options, 1 previews them, and others do nothing.
            if (subFunction == 0) {
                tb.getController().applyDataOptions(tb, parameter);
            } else if (subFunction == 1) {
                tb.getController().previewDataOptions(tb, parameter);
            }
        } else if (id == 74) {
            // Id 74 hands the raw parameter to CellUtils rather than the controller and ignores
            // subFunction.
            CellUtils.insertRows(tb, parameter);
        } else if (id == 80 && subFunction == 0) {
            Vector v = (Vector) parameter;
            // The vector holds the space, the direction, where nonzero means true, and the
            // visibility that chooses enable or disable; the request is recorded and the input
            // flag cleared.
            int space = (Integer) v.get(0);
            int dir = (Integer) v.get(1);
            Boolean visible = (Boolean) v.get(2);
            if (visible.booleanValue()) {
                ((DocumentPane) tb).getTabManager().getHandler().enableOption(tb, space, dir != 0);
            } else {
                ((DocumentPane) tb).getTabManager().getHandler().disableOption(tb, space, dir != 0);
            }
            ((DocumentPane) tb).getImeSecondary().record(80, visible, space, dir != 0);
            ((DocumentPane) tb).setInputFlag(false);
        }
        return null;
    }

    /**
     * Applies one of nine cell alignment styles 0 to 8 to the current table. The style is saved in
     * the cell state first, and the selection comes from the caret's ranges, or the selection
     * start and end when those are null.
     */
    public void applyCellBorderStyle(int style) {
        int ori;
        TextEditor tb = EditorHelper.getActiveEditor(this.mainControl);
        tb.getCellState().setAlignment((byte) style);
        long[] selection = tb.getCaret().getSelectionRanges2();
        if (selection == null) {
            selection = new long[]{tb.getSelectionStart(), tb.getSelectionEnd()};
        }
        DocumentModel model = tb.getDocument();
        // A collapsed selection looks up the table at its offset, any other the table spanning the
        // first and last offsets; the cell at the first offset gives the orientation type.
        ShapeNode table = selection[0] == selection[1] ? TableHelper.getTableAt(selection[0], model) : BorderResolver.findTable(model, selection[0], selection[selection.length - 1]);
        PageLayout cell = table.getCellAtOffset(selection[0], model);
        byte type = cell.getCellAttributes().getOrientation();
        int n = 0;
        // n is 1 when the paragraph direction at the selection start is 0, and 0 otherwise; it
        // changes the first byte chosen for several styles.
        ori = model.getAttrTable().getDirection(model.getParagraphAt(selection[0]));
        n = ori == 0 ? 1 : 0;
        // Orientation 0 or 4 stores state style * 2 and reads the style as a 3 by 3 grid: style /
        // 3 is the second byte and style % 3 picks the first, 1 for the middle column, 3 or 0 for
        // the first column and 2 or 3 for the last, depending on n. For example style 5 with n 0
        // gives bytes 3 and 1.
        if (type == 0 || type == 4) {
            this.mainControl.getActionManager().setState(568, style * 2);
            // A style outside 0 to 8 still sets the state and the cell state but calls no
            // setCellAlignment.
            switch (style) {
                case 0: {
                    if (n != 0) {
                        tb.getController().setCellAlignment(tb, table, (byte) 3, (byte) 0, style);
                        break;
                    }
                    tb.getController().setCellAlignment(tb, table, (byte) 0, (byte) 0, style);
                    break;
                }
                case 1: {
                    tb.getController().setCellAlignment(tb, table, (byte) 1, (byte) 0, style);
                    break;
                }
                case 2: {
                    if (n != 0) {
                        tb.getController().setCellAlignment(tb, table, (byte) 2, (byte) 0, style);
                        break;
                    }
                    tb.getController().setCellAlignment(tb, table, (byte) 3, (byte) 0, style);
                    break;
                }
                case 3: {
                    if (n != 0) {
                        tb.getController().setCellAlignment(tb, table, (byte) 3, (byte) 1, style);
                        break;
                    }
                    tb.getController().setCellAlignment(tb, table, (byte) 0, (byte) 1, style);
                    break;
                }
                case 4: {
                    tb.getController().setCellAlignment(tb, table, (byte) 1, (byte) 1, style);
                    break;
                }
                case 5: {
                    if (n != 0) {
                        tb.getController().setCellAlignment(tb, table, (byte) 2, (byte) 1, style);
                        break;
                    }
                    tb.getController().setCellAlignment(tb, table, (byte) 3, (byte) 1, style);
                    break;
                }
                case 6: {
                    if (n != 0) {
                        tb.getController().setCellAlignment(tb, table, (byte) 3, (byte) 2, style);
                        break;
                    }
                    tb.getController().setCellAlignment(tb, table, (byte) 0, (byte) 2, style);
                    break;
                }
                case 7: {
                    tb.getController().setCellAlignment(tb, table, (byte) 1, (byte) 2, style);
                    break;
                }
                case 8: {
                    if (n != 0) {
                        tb.getController().setCellAlignment(tb, table, (byte) 2, (byte) 2, style);
                        break;
                    }
                    tb.getController().setCellAlignment(tb, table, (byte) 3, (byte) 2, style);
                    break;
                }
            }
        } else {
            // Other orientations store style * 2 + 1, for example style 4 gives 9, and swap the
            // roles: style % 3 is the second byte, styles 3 to 5 use first byte 1, and the others
            // depend on n and on whether type is 2. For example style 7 with n 1 and type 2 gives
            // bytes 0 and 1.
            this.mainControl.getActionManager().setState(568, style * 2 + 1);
            switch (style) {
                case 0: {
                    if (n != 0) {
                        tb.getController().setCellAlignment(tb, table, (byte) 3, (byte) 0, style);
                        break;
                    }
                    tb.getController().setCellAlignment(tb, table, type == 2 ? (byte) 2 : (byte) 0, (byte) 0, style);
                    break;
                }
                case 1: {
                    if (n != 0) {
                        tb.getController().setCellAlignment(tb, table, (byte) 3, (byte) 1, style);
                        break;
                    }
                    tb.getController().setCellAlignment(tb, table, type == 2 ? (byte) 2 : (byte) 0, (byte) 1, style);
                    break;
                }
                case 2: {
                    if (n != 0) {
                        tb.getController().setCellAlignment(tb, table, (byte) 3, (byte) 2, style);
                        break;
                    }
                    tb.getController().setCellAlignment(tb, table, type == 2 ? (byte) 2 : (byte) 0, (byte) 2, style);
                    break;
                }
                case 3: {
                    tb.getController().setCellAlignment(tb, table, (byte) 1, (byte) 0, style);
                    break;
                }
                case 4: {
                    tb.getController().setCellAlignment(tb, table, (byte) 1, (byte) 1, style);
                    break;
                }
                case 5: {
                    tb.getController().setCellAlignment(tb, table, (byte) 1, (byte) 2, style);
                    break;
                }
                case 6: {
                    if (n != 0) {
                        tb.getController().setCellAlignment(tb, table, type == 2 ? (byte) 0 : (byte) 2, (byte) 0, style);
                        break;
                    }
                    tb.getController().setCellAlignment(tb, table, (byte) 3, (byte) 0, style);
                    break;
                }
                case 7: {
                    if (n != 0) {
                        tb.getController().setCellAlignment(tb, table, type == 2 ? (byte) 0 : (byte) 2, (byte) 1, style);
                        break;
                    }
                    tb.getController().setCellAlignment(tb, table, (byte) 3, (byte) 1, style);
                    break;
                }
                case 8: {
                    if (n != 0) {
                        tb.getController().setCellAlignment(tb, table, type == 2 ? (byte) 0 : (byte) 2, (byte) 2, style);
                        break;
                    }
                    tb.getController().setCellAlignment(tb, table, (byte) 3, (byte) 2, style);
                    break;
                }
            }
        }
    }

    /**
     * An out of 30 keeps the current state index of this id, which is read back and applied; any
     * other out is stored as the new state first and then applied.
     */
    protected void applyTableSetting(int id, int out, TextEditor tb) {
        if (out == 30) {
            out = this.mainControl.getActionManager().getStateIndex(id, -1);
        } else {
            this.mainControl.getActionManager().setState(id, out);
        }
        tb.getController().applyTableOption(tb, out);
    }
}
