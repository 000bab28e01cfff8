/*
 * Routes menu commands and dialog results for tables, text and shapes in the slide editor. perform
 * maps a menu category, plus its state and flag, to a dialog or a direct change, and execute
 * applies a dialog's result by its code and result value. Most apply methods split the same way:
 * with an active text editor the change goes to that editor's format handler. Otherwise the
 * selected shapes are formatted through ShapeFormatUtil or TextFormatUtils, with in-place editing
 * of a lone selected object stopped first and begun again afterwards. Live previews of presets and
 * character spacing share the panel's running flag, which a flag bit sets and the end of the
 * preview clears.
 */
package app.doc.menu;

import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import game.commonkit.CellAttributes;
import game.commonkit.MainControlUtil;
import game.commonkit.SolidObjectUtil;
import emo.ebeans.EMenuItem;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.page.taskpane.AnimationPane;
import emo.page.taskpane.CustomAnimationPane;
import emo.page.taskpane.SlideEffectPanel;

import app.shape.menu.AutoShapeMenuActions;
import app.doc.api.control.DocumentController;
import app.attrs.TextDocument;
import app.view.layout.ApplyScope;
import app.view.layout.DrawObject;
import app.view.layout.event.SlideEvent;
import app.api.table.model.TableElement;
import app.api.table.service.FormatMethods;
import app.custom.text.OperatorCodes;
import emo.doors.AttrTable;
import app.doc.attr.CharStyle;
import app.attrs.RowSpanElement;
import app.doc.table.TableEditorUtil;
import app.doc.util.TextAttrUtil;
import app.doc.util.TextEditor;
import app.format.option.AnimationOptions;
import app.chart.style.ColorPalette;
import app.chart.style2.CharacterStyle;
import app.format.style.ParagraphStyle;
import app.chart.style2.ShapeStyle;
import app.format.style.ShapeStyleSettings;
import app.shape.ShapeStateEvents;
import app.shape.edit.AttLibUtil;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeSnapshot;
import app.shape.layout.ShapeActions;
import app.layout4.JalsaLioUtil;
import app.shape.GroupShape2;
import app.shape.JalsaLioShape;
import app.fill2.ObjectTaskPane;
import app.command2.ToggleAction;
import app.slide.dialog.SlideOptionsDialog;
import app.slide.format.ShapeFormatUtil;
import app.slide.format.SlideTextFormatter;
import app.imagecache.DocumentModel;
import app.slide.layout.SheetModel;
import app.transition.AnimationUtils;
import app.transition.PageRenderer;
import app.slide.view.IconUtil;
import app.slide.view.RibbonController;
import app.slide.view.SlideEditorPanel;
import app.slide.view.SlideView;
import app.border2.BorderHelper;
import app.border2.TableHelper;
import app.border.ui.BorderDialog2;
import app.border.ui.RecordSet;
import app.font.dialog.FontDialog;
import sheet.edit.CompoundEdit;
import app.editor.input.SelectionUtil;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import app.wp.dialog.align.CellDialog2;
import app.wp.dialog.bullet.BulletsDialog;
import app.wp.dialog.cell.CellDialog;
import app.wp.dialog.numbering.NumberingDialog;
import app.wp.dialog.numbering.OutlineDialog;
import app.wp.dialog.numbering.StyleDialog;
import app.editor.input.DocumentViewUtils;
import app.editor.input.TextContent;
import app.wp.editor.TextInsertUtil;
import app.wp.kit.border.BorderUtil;
import app.wp.kit.format.TextFormatKit;
import app.text.layout3.LineBreakLayout;
import app.text.layout3.TextEditKit;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Handles table, text, chart-format and animation menu entries for a SlideEditorPanel view. Many
 * methods cast the active view to SlideEditorPanel, so they require that view type. Dialogs
 * receive this handler, or a FormatMethods instance, as the object they are given to work with.
 */
public class TableMenuHandler
        extends AutoShapeMenuActions
        implements DocumentController {

    /**
     * A nonzero mode sets the background flag on a target set inside one compound edit. Mode 0
     * only opens task pane 67 and, if it is an ObjectTaskPane, refreshes its background page. The
     * type argument picks the flag value: 1 sets it, any other value clears it.
     */
    public void setBackgroundFill(int mode, int type) {
        if (mode != 0) {
            SlideEditorPanel editor = (SlideEditorPanel) mainControl.getActiveView();
            DocumentModel model = editor.getDocument();
            // All slides are the default targets. The apply scope can narrow them.
            SheetModel[] targets = model.getSlides();
            int scope = editor.getApplyScope();

            // Scopes 9 and 8 narrow the targets to the model's last object alone, and scopes 5 and
            // 6 narrow them to the selected shapes. Any other scope, for example 0, keeps every
            // slide.
            if (scope == 9 || scope == 8) {
                targets = new SheetModel[]{model.getLastObject()};
            } else if (scope == 5 || scope == 6) {
                targets = model.getSelectedShapes();
            }

            CompoundEdit edit = new CompoundEdit();
            boolean isSuitable = type == 1;
            // A null target array yields a count of 0, so the loop is skipped, but the compound
            // edit is still ended and fired with no entries.
            int count = targets != null ? targets.length : 0;

            for (int i = 0; i < count; ++i) {
                // Each target gets its ToggleAction, built with the new value, added to the
                // compound edit before its flag is set.
                edit.addEdit(new ToggleAction(targets[i], isSuitable));
                targets[i].setBackgroundFlag(isSuitable);
            }

            edit.end();
            // The edit is ended before it is fired, so the model receives it complete under the
            // background label.
            model.fireUndoableEditUpdate(edit, "背景");

            // After the change, a SlideEvent with code 121 is posted as the model's action sink.
            // Its index is the layer count and its scope is Select.
            SlideEvent event = new SlideEvent(model, 121);
            event.setIndex(model.getLayerCount());
            event.setScope(ApplyScope.Select);
            model.setActionSink(event);
            return;
        }

        // Mode 0 shows task panel 67 on the left. The panel is fetched from the task pane manager
        // only after it has been shown.
        mainControl.navPanel.showLeft(67, true);
        ITaskPanel panel = mainControl.getTaskPaneManager().getTaskPanel(67);
        if (panel instanceof ObjectTaskPane) {
            ((ObjectTaskPane) panel).refreshBackground();
        }
    }

    /**
     * Clears the active slide editor's IconUtil. resetTableLayout calls relayout on that same
     * helper instead.
     */
    public void resetTableEdit() {
        ((SlideEditorPanel) mainControl.getActiveView()).getIconUtil().clear();
    }

    /**
     * A value of 0 clears the IconUtil selection. Any other value selects an item, unless the
     * current item's type is 9, 8, 5 or 7, in which case nothing changes.
     */
    public void stepSelection(int value) {
        IconUtil handler = ((SlideEditorPanel) mainControl.getActiveView()).getIconUtil();
        if (value == 0) {
            handler.clearSelection();
        } else {
            int current = handler.getCurrentItem().getType();
            if (current == 9 || current == 8 || current == 5 || current == 7) {
                return;
            }
            // The value is narrowed to short before the test. Values of 99 or more are used as the
            // item index unchanged, and smaller values are shifted down by one. For example, 3
            // selects item 2 and 120 selects item 120.
            handler.select(
                    handler.getItem((short) value >= 99 ? value : (short) value - 1),
                    ApplyScope.Select);
        }
    }

    @Override
    protected void applyArrangement(int arrange) {
        // menu ids 17..20 map to the arrangement codes
        arrange -= 16;
        switch (arrange) {
            case 1:
                arrange = 0;
                break;
            case 2:
                arrange = 1;
                break;
            case 3:
                arrange = 3;
                break;
            case 4:
                arrange = 2;
                break;
            default:
                break;
        }

        IShapeMediator mediator = mainControl.getShapeMediator();
        // The selection, comments included, is flattened first. When the flattened result is null
        // the method returns without synchronizing state.
        ISolidObject[] targets = SolidObjectUtil.flatten(mediator.getSelectedObjectsAndComment(2));
        if (targets == null) {
            return;
        }

        // Edit mode 0 arranges the shapes directly and repaints them. Edit mode 1 sends the
        // arrangement to the table editor's format handler. Any other mode changes nothing but
        // still synchronizes the targets.
        int editMode = mediator.getView().getEditMode();
        if (editMode == 0) {
            TextFormatUtils.arrange(mediator, targets, arrange);
            mediator.getView().repaint(targets, false);
        } else if (editMode == 1) {
            // With no table editor the method returns early, which also skips the synchronizeState
            // call at the end.
            TextEditor editor = TableEditorUtil.getTableEditor(mainControl);
            if (editor == null) {
                return;
            }

            // Only targets[0] is used in mode 1. A group is flattened on its own, and the call is
            // made only when the flattening yields exactly one object.
            if (targets[0].isGroup()) {
                ISolidObject[] divided = SolidObjectUtil.flatten(new ISolidObject[]{targets[0]});
                if (divided != null && divided.length == 1) {
                    // The category is 5 for a PGFreeTable object, 4 when the editor has a
                    // multi-selection, and 2 otherwise. The table test is checked first, so it
                    // wins when both hold.
                    int category = 2;
                    if (divided[0].isPGFreeTable()) {
                        category = 5;
                    } else if (editor.getMultiSelection() != null) {
                        category = 4;
                    }

                    // The arrangement code occupies the low four bits, with the category shifted
                    // above it. For example, arrangement 3 with category 5 gives 3 | 80, which is
                    // 83.
                    Integer params = new Integer(
                            arrange | (category << 4));
                    editor.getFormatHandler().applyArrangement(editor, params, divided[0]);
                }
            } else {
                // The same category choice as the group branch, applied here to the first target
                // itself.
                int category = 2;
                if (targets[0].isPGFreeTable()) {
                    category = 5;
                } else if (editor.getMultiSelection() != null) {
                    category = 4;
                }

                Integer params = new Integer(
                        arrange | (category << 4));
                editor.getFormatHandler().applyArrangement(editor, params, targets[0]);
            }
        }
        // Runs after both the mode 0 and mode 1 paths, so the mediator's state matches the
        // rearranged targets.
        mediator.synchronizeState(targets);
    }

    @Override
    public void onCharacterStyle(int categ) {
        if (categ == 2) {
            FontDialog.setActiveTab(1);
        }

        DocumentModel model = ((SlideEditorPanel) mainControl.getActiveView()).getDocument();
        IShapeMediator mediator = mainControl.getShapeMediator();
        ColorPalette palette = ShapeUtil.getColorPalette(mainControl);
        // The attribute ids come from the model's last object. They are null when there is none,
        // and they are passed only to the shape and editor dialogs.
        DrawObject current = model.getLastObject();
        int[] keys = current == null ? null : current.getAttributeIds();

        ISolidObject[] data = mediator.getSelectedObjects();
        // A chart view with a chart index of 0 or more gets the chart font dialog and returns,
        // whatever the edit mode is.
        ChartControl control = ChartAccess.getChartViewWith(mainControl, true, false);
        if (control != null && control.getChartIndex() >= 0) {
            MainControlUtil.prepareChart(mainControl, true);
            ChartAccess access = new ChartAccess(mainControl);
            access.openFontDialog(control);
            return;
        }

        int mode = mediator.getView().getEditMode();
        CharacterStyle style;
        // Mode 2 builds its style through OperatorCodes. It uses dialog type 10 with no palette,
        // and passes true only when categ is 1.
        if (mode == 2) {
            style = OperatorCodes.getCharacterStyle(mainControl);
            FontDialog dialog = new FontDialog(mainControl.getFrame(),
                    true, style, 10,
                    this, categ == 1);
        } else if (mode == 0 && data != null) {
            // In mode 0 with selected shapes, the style is gathered from those shapes and the
            // model, and the dialog uses type 2 with the palette, categ and attribute ids.
            style = ShapeFormatUtil.getCharacterStyle(data, model);
            FontDialog dialog = new FontDialog(mainControl.getFrame(),
                    true, style, 2,
                    this, palette, categ, keys);
        } else {
            // This branch covers mode 0 with nothing selected and every mode other than 0 and 2.
            // The style then comes from the active editor.
            style = (CharacterStyle) TextFormatKit.getCharacterStyle(
                    SelectionUtil.getActiveEditor(mainControl));

            FontDialog dialog = new FontDialog(mainControl.getFrame(),
                    true, style, 2,
                    this, palette, categ, keys);
        }
    }

    /**
     * Calls onCharacterStyle with categ 0, so no tab is preset and the mode 2 flag is false.
     */
    public void openDefaultFormat() {
        onCharacterStyle(0);
    }

    /**
     * Chooses a border dialog from three cases. The first is text editing or no shape selection,
     * the second is a single selected PGFreeTable, and the third is any other shape selection.
     */
    public void showTableProperties() {
        IShapeMediator mediator = mainControl.getShapeMediator();
        DocumentModel model = ((SlideEditorPanel) mainControl.getActiveView()).getDocument();
        ISolidObject[] data = mediator.getSelectedObjects();
        if (data == null || mediator.getView().isEditing()) {
            TextEditor editor = SelectionUtil.getActiveEditor(mainControl);
            if (editor == null) {
                return;
            }

            // The selection start is used as the position to look up a table, and the selection
            // end tells whether the selection stays inside it.
            long tableId = editor.getSelectionStart();
            long cellId = editor.getSelectionEnd();

            TableElement table = TableHelper.findTableContaining(editor.getDocument(), tableId);
            // When no table contains the start, or the selection runs past the table's end, the
            // plain type 3 border dialog opens with the editor's border parameters. For example, a
            // table spanning 10 to 50 with a selection ending at 60 is treated as outside.
            if (table == null || cellId > table.getEnd()) {
                BorderDialog2 dialog = new BorderDialog2(mainControl.getFrame(),
                        true,
                        3,
                        TextFormatKit.getBorderParams(editor),
                        this);
            } else {
                ShapeStyle attribute = BorderHelper.getShapeStyle(editor);
                ShapeStyleSettings settings = BorderHelper.getSettings(editor);

                String caption = "";
                // The auto-sync slot holds 1 when view option 37 is visible and 0 otherwise.
                boolean isAutoSynch = mainControl.viewOptions.isVisible(37);
                RecordSet shapeAttrs = BorderUtil.fillRecords(new RecordSet(),
                        (WpDocument) editor.getDocument(), tableId);

                // The type 4 dialog reads five slots in a fixed order: caption, auto-sync flag,
                // shape style, table records and style settings.
                Vector shapeParams = new Vector(4);
                shapeParams.add(0, caption);
                shapeParams.add(1, Integer.valueOf(isAutoSynch ? 1 : 0));
                shapeParams.add(2, attribute);
                shapeParams.add(3, shapeAttrs);
                shapeParams.add(4, settings);
                // The type 4 dialog receives the action manager's methods entry 6 as a
                // FormatMethods, not this handler.
                BorderDialog2 dialog = new BorderDialog2(mainControl.getFrame(),
                        true,
                        4,
                        shapeParams,
                        (FormatMethods) mainControl.getActionManager().getMethods(6));
            }
        } else if (data.length == 1 && data[0] != null && data[0].isPGFreeTable()) {
            // A single selected table object needs a table editor. Without one the method returns,
            // and when no table is found for the object no dialog opens.
            TextEditor editor = TableHelper.getEditor(mainControl);
            if (editor == null) {
                return;
            }
            TableElement table = TableHelper.getTableOfObject(data[0]);
            if (table != null) {
                long tableId = table.getStart();
                // The style and settings are gathered over the table's whole cell range, not over
                // a caret selection.
                long[] cells = TableHelper.getCellRange(table);
                ShapeStyle attribute = BorderHelper.getTableShapeStyle(editor, table, cells);
                ShapeStyleSettings settings = BorderHelper.getTableSettings(editor, table, cells);

                String caption = "";
                boolean isAutoSynch = mainControl.viewOptions.isVisible(37);
                RecordSet shapeAttrs = BorderUtil.fillRecords(new RecordSet(),
                        (WpDocument) editor.getDocument(), tableId);

                Vector shapeParams = new Vector(4);
                shapeParams.add(0, caption);
                shapeParams.add(1, Integer.valueOf(isAutoSynch ? 1 : 0));
                shapeParams.add(2, attribute);
                shapeParams.add(3, shapeAttrs);
                shapeParams.add(4, settings);
                BorderDialog2 dialog = new BorderDialog2(mainControl.getFrame(),
                        true,
                        4,
                        shapeParams,
                        (FormatMethods) mainControl.getActionManager().getMethods(6));
            }
        } else {
            // For other shape selections, shapes with no text document get default parameters.
            // These are a mode 1 style, an empty record set, settings on page 1 and an auto-sync
            // flag of 0. Otherwise the parameters are read from the shapes.
            TextEditor editor = app.shape.draw.SelectionUtil.findDocument(data);
            List shapeParams;
            if (editor == null) {
                ShapeStyle attribute = new ShapeStyle();
                attribute.setMode(1);
                RecordSet shapeAttrs = new RecordSet();
                ShapeStyleSettings settings = new ShapeStyleSettings(model.getDocumentContext());
                settings.setPage(1);

                shapeParams = new Vector(10);
                shapeParams.add(0, "");
                shapeParams.add(1, Integer.valueOf(0));
                shapeParams.add(2, attribute);
                shapeParams.add(3, shapeAttrs);
                shapeParams.add(4, settings);
            } else {
                shapeParams = ShapeFormatUtil.getBorderParams(data);
            }

            BorderDialog2 dialog = new BorderDialog2(mainControl.getFrame(),
                    true,
                    3,
                    shapeParams,
                    this);

            // A state change event for the selected objects is fired once the type 3 dialog has
            // been built.
            mediator.getModel()
                    .fireStateChangeEvent(ShapeStateEvents.createEvent(mediator.getView(), data));
        }
    }

    /**
     * Applies the control's tableStyle with index -1 through TextFormatUtils.applyDefaultStyle.
     * The same call is made whether or not shapes are selected outside editing.
     */
    public void applyTableDefaults() {
        IShapeMediator mediator = mainControl.getShapeMediator();
        if (mediator.getSelectedObjects() != null && !mediator.getView().isEditing()) {
            TextFormatUtils.applyDefaultStyle(mainControl, -1, mainControl.tableStyle);
        } else {
            TextFormatUtils.applyDefaultStyle(mainControl, -1, mainControl.tableStyle);
        }
    }

    public void showCellDialog() {
        TextEditor editor = SelectionUtil.getActiveEditor(mainControl);
        if (editor == null) {
            return;
        }
        // The cell parameters are read for the editor's current selection info with the final flag
        // set to true. Without an active editor nothing opens.
        CellDialog dialog = new CellDialog(mainControl,
                mainControl.getFrame(),
                true,
                TextFormatKit.getCellParams(editor, editor.getCurrentSelectionInfo(), true),
                this, true);
    }

    public void insertTabStop() {
        TextEditor editor = SelectionUtil.getActiveEditor(mainControl);
        if (editor != null) {
            // The tab insertion is bracketed by beginEdit and endEdit, and endEdit receives the
            // insert-tab label. Without an active editor nothing is inserted.
            editor.beginEdit();
            TextInsertUtil.insertText("\t",
                    editor,
                    true);
            editor.endEdit("插入制表符");
        }
    }

    public void showCellSizeDialog() {
        IShapeMediator mediator = mainControl.getShapeMediator();
        ISolidObject[] data = mediator.getSelectedObjects();
        // Slot 0 holds the vertical alignment. In the editing branch, slot 1 starts out null.
        Vector params = new Vector(2);
        if (data == null || mediator.getView().isEditing()) {
            TextEditor editor = SelectionUtil.getActiveEditor(mainControl);
            if (editor == null) {
                return;
            }

            long tableId = editor.getSelectionStart();
            long cellId = editor.getSelectionEnd();

            params.add(0, Integer.valueOf(TextFormatKit.getCurrentVerticalAlign(editor)));
            params.add(1, null);
            CellDialog2 dialog = new CellDialog2(mainControl.getFrame(),
                    true, params, this, editor.getTextType());
            // When the selection is collapsed, so that start equals end, and slot 1 is still null
            // once the dialog has been built, the caret is put back at that position.
            if (tableId == cellId && params.get(1) == null) {
                editor.getCaret().setPosition(tableId);
            }
        } else {
            TextEditor editor = app.shape.draw.SelectionUtil.findDocument(data);
            // Shape selections default to dialog page 14. When a text document is found, its text
            // type replaces the page, and the editor is reset to null so that the loop can search
            // the shape contents.
            int page = 14;
            long tableId = 0;
            long cellId = 0;
            if (editor != null) {
                page = editor.getTextType();
                editor = null;
                // The loop stops at the first TextContent found, either directly on an object or
                // among a composite's children. The inner break stops the scan of children.
                for (int i = 0; i < data.length && editor == null; ++i) {
                    SolidContentInterface content = data[i].getDataByPointer();
                    if (content instanceof TextContent) {
                        TextContent tc = (TextContent) content;
                        editor = tc.getEditor();
                        TextDocument doc = editor.getTextDocument();
                        RowSpanElement table = tc.getContent();
                        // The start and end of the found content are taken as the range that is
                        // passed for reading the vertical alignment.
                        tableId = table.getStart(doc);
                        cellId = table.getEnd(doc);
                    } else if (data[i].isComposite()) {
                        ISolidObject[] inner = data[i].getObjects();
                        for (int j = 0; j < inner.length; ++j) {
                            SolidContentInterface innerContent =
                                    inner[j].getDataByPointer();
                            if (innerContent instanceof TextContent) {
                                TextContent tc = (TextContent) innerContent;
                                editor = tc.getEditor();
                                TextDocument doc = editor.getTextDocument();
                                RowSpanElement table = tc.getContent();
                                tableId = table.getStart(doc);
                                cellId = table.getEnd(doc);
                                break;
                            }
                        }
                    }
                }
                params.add(0,
                        Integer.valueOf(
                                TextFormatKit.getVerticalAlign(editor, tableId, cellId)));
            }
            // When no editor is available, slot 0 gets the value 2.
            if (editor == null) {
                params.add(0, Integer.valueOf(2));
            }
            CellDialog2 dialog = new CellDialog2(mainControl.getFrame(),
                    true,
                    params,
                    this,
                    page);
            // The state change event is fired only in the shape branch, after the dialog has been
            // built.
            mediator.getModel()
                    .fireStateChangeEvent(ShapeStateEvents.createEvent(mediator.getView(), data));
        }
    }

    /**
     * Opens the bullets dialog with JalsaLio-specific parameters when the active canvas is
     * JalsaLio text. Otherwise the parameters come from the selected shapes when they are not
     * being edited, or from the mediator in every other case. Slot 2 of the parameter list is set
     * to 1 in all three paths.
     */
    public void showBulletsDialog() {
        IShapeMediator mediator = mainControl.getShapeMediator();
        DocumentModel model = ((SlideEditorPanel) mainControl.getActiveView()).getDocument();
        ISolidObject[] data = mediator.getSelectedObjects();
        ISolidObject activeObj = mediator == null ? null : mediator.getCurrentCanvas();

        // Without a current canvas, the parent of the object being edited is checked so JalsaLio
        // text can still be found.
        if (activeObj == null && mediator != null && mediator.getView() != null &&
                mediator.getView().isEditing()) {
            Object obj = mediator.getView().getEditObject();
            if (obj instanceof ISolidObject) {
                activeObj = (ISolidObject) ((ISolidObject) obj).getParentObject();
            }
        }
        List data_;
        // The JalsaLio dialog uses the longer constructor with two extra true arguments.
        if (activeObj != null && activeObj.isJalsaLio()) {
            data_ = TextFormatKit.getBulletParams(mediator);
            // For JalsaLio, slots 1, 2, 7, 8 and 11 of the bullet parameters are overridden before
            // the dialog opens.
            data_.set(2, new Integer(1));
            data_.set(1, new Float(0));
            data_.set(7, true);
            data_.set(8, new Integer(0));
            data_.set(11, true);

            BulletsDialog dlg = new BulletsDialog(mainControl.getFrame(), true, data_,
                    true, this, true);
        } else if (data != null && !mediator.getView().isEditing()) {
            // reset starts out false and nothing in this method changes it.
            boolean reset = false;
            data_ = ShapeFormatUtil.getBulletParams(data, model);
            data_.set(2, new Integer(1));

            BulletsDialog dlg = new BulletsDialog(mainControl.getFrame(), true, data_, this);

            // The state change event is fired after the dialog has been built, and before the text
            // layout is checked.
            mediator.getModel()
                    .fireStateChangeEvent(ShapeStateEvents.createEvent(mediator.getView(), data));
            if (reset) {
                mediator.getView().beginEdit();
                TextEditor editor = (TextEditor) mediator.getView().getEditor();
                editor.getCaret().setPosition(0L);
            }
            // On a SlideView, the selection is scanned for a type 1 object that has text
            // attributes, or for a group holding such a child. The first match ends the scan, and
            // only then is refreshTextLayout called.
            if (mediator.getView() instanceof SlideView) {
                boolean applied = false;
                for (int i = 0; i < data.length; ++i) {
                    if (data[i].getObjectType() == 1 && CellAttributes.hasTextAttributes(data[i]
                            .getShareAttLib(), data[i].getTextAttRow(), data[i].getTextAttLib())) {
                        applied = true;
                    } else if (data[i].isGroup()) {
                        ISolidObject[] subs =
                                ((GroupShape2) data[i]).getObjects();

                        // Each group child is tested with the same type 1 and text attribute check
                        // as a top-level object.
                        for (int j = 0, n = subs.length; j < n; ++j) {
                            if (subs[j].getObjectType() == 1 &&
                                    CellAttributes.hasTextAttributes(subs[j].getShareAttLib(),
                                            subs[j].getTextAttRow(),
                                            subs[j].getTextAttLib())) {
                                applied = true;
                                break;
                            }
                        }
                    }
                    if (applied) {
                        break;
                    }
                }
                if (applied) {
                    ((SlideView) mediator.getView()).refreshTextLayout();
                }
                return;
            }
        } else {
            data_ = TextFormatKit.getBulletParams(mediator);
            data_.set(2, new Integer(1));

            BulletsDialog dlg = new BulletsDialog(mainControl.getFrame(), true, data_, this);
        }
    }

    /**
     * Applies a font result by edit mode and editor. Mode 2 goes through OperatorCodes, and an
     * active editor goes through its format handler. Otherwise the selected shapes are formatted,
     * and that path returns before the side panel refresh at the end.
     */
    private void applyFont(Object params) {
        TextEditor editor = SelectionUtil.getActiveEditor(mainControl);
        IShapeMediator mediator = mainControl.getShapeMediator();
        int mode = mediator.getView().getEditMode();
        if (mode == 2) {
            OperatorCodes.applyCharacterStyle(mainControl,
                    (CharacterStyle) params);
        } else if (editor == null) {
            ISolidObject[] data = mediator.getSelectedObjects();
            // When a single object is selected, stopEditing's result is kept. A true result means
            // editing is begun again on data[0] once the style has been applied.
            boolean reset = false;
            if (data != null && data.length == 1) {
                reset = TextFormatUtils.stopEditing(
                        data[0], (DocumentModel) mediator.getModel());
            }

            // The editor found for the shapes supplies the attribute table that the new CharStyle
            // is filled against. When no editor is found, nothing is formatted.
            editor = app.shape.draw.SelectionUtil.findDocument(data);
            Component pane = TextFormatUtils.getComponent(mainControl);
            if (editor != null) {
                TextDocument doc = editor.getTextDocument();
                AttrStyleManager attr = (AttrStyleManager) doc.getAttrTable();
                CharStyle style = new CharStyle();
                ISolidObject[] children = SolidObjectUtil.getChildObjects(data);
                // A single JalsaLio child (object type 21) is replaced by its shapes, so the font
                // applies to each of them.
                if (children != null && children.length == 1 &&
                        children[0].getObjectType() == 21 &&
                        children[0].isJalsaLio()) {
                    children = JalsaLioUtil.getShapes(
                            (JalsaLioShape) children[0]);
                }
                boolean isDocStyle = false;
                // isDocStyle is true only when there are children and the dialog set a size other
                // than -1 and marked it as changed.
                if (children != null && params instanceof CharacterStyle) {
                    if (((CharacterStyle) params).getSize() != -1.0F &&
                            ((CharacterStyle) params).isSizeChanged()) {
                        isDocStyle = true;
                    }
                }
                // Precondition: params must be a CharacterStyle here. The attributes are filled
                // first and the effects are added afterwards, both into the same CharStyle.
                TextAttrUtil.fillCharAttributes(attr, style,
                        (CharacterStyle) params);
                TextFormatKit.applyEffects(attr, style,
                        ((CharacterStyle) params).getEffects());
                TextFormatUtils.applyCharStyle(pane, data, style, 0,
                        editor.getEditorType(), "字体", null, isDocStyle);
            }
            if (reset) {
                mediator.getView().beginEdit(data[0]);
            }
            return;
        } else {
            editor.getFormatHandler().applyFont(editor, mediator, params);
        }
        // The side panel content is refreshed only after the mode 2 or editor path, and only when
        // the panel exists.
        if (((SlideEditorPanel) mainControl.getActiveView()).getSidePanel() != null) {
            ((SlideEditorPanel) mainControl.getActiveView()).getSidePanel().getContent().refresh();
        }
    }

    /**
     * Applies a paragraph result through the editor's format handler. With no editor, it goes to
     * the selected shapes, with the same stop-and-restart of editing around the change as in
     * applyFont.
     */
    private void applyParagraphFormat(Object params) {
        TextEditor editor = SelectionUtil.getActiveEditor(mainControl);
        IShapeMediator mediator = mainControl.getShapeMediator();

        if (editor != null) {
            editor.getFormatHandler().applyParagraph(editor, null, params);
        } else {
            ISolidObject[] data = mediator.getSelectedObjects();
            boolean reset = false;
            if (data != null && data.length == 1) {
                reset = TextFormatUtils.stopEditing(
                        data[0], (DocumentModel) mediator.getModel());
            }

            editor = app.shape.draw.SelectionUtil.findDocument(data);
            Component pane = TextFormatUtils.getComponent(mainControl);
            if (editor != null) {
                TextDocument doc = editor.getTextDocument();
                AttrStyleManager attr = (AttrStyleManager) doc.getAttrTable();
                CharStyle style = new CharStyle();
                // Precondition: params must be a ParagraphStyle. Its attributes are written into a
                // fresh CharStyle, which is applied with type 1.
                TextFormatKit.fillParagraphAttributes(attr, style,
                        (ParagraphStyle) params);

                TextFormatUtils.applyParagraphStyle(pane,
                        data,
                        style,
                        1, editor.getEditorType(),
                        "设置段落格式");
            }
            if (reset) {
                mediator.getView().beginEdit(data[0]);
            }
        }
    }

    /**
     * Sets cell alignment through the editor, or otherwise on the selected shapes. Both paths end
     * by notifying panel 516 with code 4.
     */
    private void applyCellAlignment(int align) {
        TextEditor editor = SelectionUtil.getActiveEditor(mainControl);
        IShapeMediator mediator = mainControl.getShapeMediator();

        if (editor != null) {
            editor.getFormatHandler().applyCellAlignment(align, editor, mediator);
        } else {
            ISolidObject[] data = mediator.getSelectedObjects();
            boolean reset = false;
            if (data != null && data.length == 1) {
                reset = TextFormatUtils.stopEditing(
                        data[0], (DocumentModel) mediator.getModel());
            }

            // The alignment is applied between stopping and restarting editing, so the change
            // reaches the shape rather than an open in-place editor.
            ShapeFormatUtil.setCellAlignment(mediator, data, align);
            if (reset) {
                mediator.getView().beginEdit(data[0]);
            }

            // After the alignment is set, data[0]'s JalsaLio canvas, if any, is laid out again to
            // fit.
            ISolidObject obj = ShapeActions.getJalsaLioCanvas(data[0]);
            if (obj != null && obj.isJalsaLioCan()) {
                JalsaLioUtil.relayout(mediator, obj);
            }
        }
        mainControl.navPanel.notifyPanel(516,
                4,
                null);
    }

    /**
     * Unboxes slot 0 of the dialog's Vector, which must be an Integer, and applies it as the cell
     * alignment.
     */
    private void applyFromVector(Object params) {
        applyCellAlignment((Integer) (((Vector) params).elementAt(0)));
    }

    /**
     * Applies a style result only through an active editor. Without one the result is dropped.
     */
    private void applyTableStyle(Object params) {
        TextEditor editor = SelectionUtil.getActiveEditor(mainControl);
        if (editor != null) {
            editor.getFormatHandler().applyStyle(editor, params);
        }
    }

    /**
     * Sends a border result to the active editor. Without one it goes to the selected shapes, with
     * the same stop-and-restart of editing around the change.
     */
    private void applyCellBorder(Object params) {
        TextEditor editor = SelectionUtil.getActiveEditor(mainControl);
        if (editor != null) {
            editor.getFormatHandler().applyBorder(editor, params);
        } else {
            IShapeMediator mediator = mainControl.getShapeMediator();
            ISolidObject[] data = mediator.getSelectedObjects();
            boolean reset = false;
            if (data != null && data.length == 1) {
                reset = TextFormatUtils.stopEditing(
                        data[0], (DocumentModel) mediator.getModel());
            }
            ShapeFormatUtil.applyBorder(data, mediator.getView(), params);
            if (reset) {
                mediator.getView().beginEdit(data[0]);
            }
        }
    }

    /**
     * Applies a table property result only through an active editor. Without one the result is
     * dropped.
     */
    private void applyTableProperty(Object params) {
        TextEditor editor = SelectionUtil.getActiveEditor(mainControl);
        if (editor != null) {
            editor.getFormatHandler().applyTableProperty(editor, params);
        }
    }

    /**
     * Calls relayout on the active slide editor's IconUtil.
     */
    public void resetTableLayout() {
        ((SlideEditorPanel) mainControl.getActiveView()).getIconUtil().relayout();
    }

    public void showNumberingDialog() {
        TextEditor editor = SelectionUtil.getActiveEditor(mainControl);
        if (editor == null) {
            return;
        }
        // prepareNumbering runs before the parameters are read, so the dialog sees the prepared
        // state. Without an active editor nothing opens.
        TextEditKit.prepareNumbering(editor);
        NumberingDialog dlg = new NumberingDialog(mainControl.getFrame(),
                true, TextEditKit.getNumberingParams(editor), this);
    }

    public void showOutlineDialog() {
        TextEditor editor = SelectionUtil.getActiveEditor(mainControl);
        if (editor == null) {
            return;
        }
        // prepareOutline runs before the outline parameters are read. Without an active editor
        // nothing opens.
        TextEditKit.prepareOutline(editor);
        OutlineDialog dlg = new OutlineDialog(mainControl.getFrame(), true, TextEditKit.getOutlineParams(editor), this);
    }

    public void showStyleDialog() {
        TextEditor editor = SelectionUtil.getActiveEditor(mainControl);
        if (editor == null) {
            return;
        }
        // The style dialog opens only when LineBreakLayout reports that it can apply to this
        // editor.
        if (!LineBreakLayout.getInstance().canApply(editor)) {
            return;
        }
        StyleDialog dlg = new StyleDialog(mainControl.getFrame(),
                true, LineBreakLayout.getInstance().getParams(editor), this);
    }

    @Override
    public void onToggleAutoShape(boolean exists) {
        // Toggles through the editor's format handler, or otherwise on the selected shapes. A null
        // or empty selection returns before anything changes.
        TextEditor editor = SelectionUtil.getActiveEditor(mainControl);
        if (editor != null) {
            editor.getFormatHandler().applyToggle(editor, exists);
        } else {
            IShapeMediator mediator = mainControl.getShapeMediator();
            ISolidObject[] data = mediator.getSelectedObjects();
            if (data == null || data.length <= 0) {
                return;
            }

            boolean toUndo = false;

            if (data != null && data.length == 1) {
                toUndo = TextFormatUtils.stopEditing(
                        data[0], (DocumentModel) mediator.getModel());
            }

            // The shapes are refreshed after the toggle and before editing is begun again, so the
            // restarted editor sees the refreshed shape.
            ShapeFormatUtil.applyToggle(data, mediator.getView(), exists);
            ShapeFormatUtil.refresh(data);

            if (toUndo) {
                mediator.getView().beginEdit(data[0]);
            }
        }
    }

    private void setCellVerticalAlign(int value) {
        TextEditor editor = SelectionUtil.getActiveEditor(mainControl);
        IShapeMediator mediator = mainControl.getShapeMediator();

        // Values 0, 1 and 2 pass through unchanged, and every other value, negative or 3 and
        // above, becomes 3. For example, 7 gives 3.
        int align;
        if (value == 0) {
            align = 0;
        } else if (value == 1) {
            align = 1;
        } else if (value == 2) {
            align = 2;
        } else {
            align = 3;
        }

        if (editor != null) {
            ((SlideTextFormatter) editor.getFormatHandler()).setVerticalAlignment(editor, mediator, align);
        } else {
            ISolidObject[] data = mediator.getSelectedObjects();
            if (data == null || data.length <= 0) {
                return;
            }
            boolean toUndo = false;
            if (data != null && data.length == 1) {
                toUndo = TextFormatUtils.stopEditing(
                        data[0], (DocumentModel) mediator.getModel());
            }
            // Shape path: the alignment is set on every selected object, which are then refreshed,
            // between stopping and restarting editing.
            ShapeFormatUtil.setVerticalAlignment(data, mediator.getView(), align);
            ShapeFormatUtil.refresh(data);
            if (toUndo) {
                mediator.getView().beginEdit(data[0]);
            }
        }
    }

    private void applyTextDirection(int code, int value,
                                    SlideEditorPanel panel) {
        TextEditor editor = SelectionUtil.getActiveEditor(mainControl);
        // The spacing value is stored in the format state first, so it is recorded even when
        // nothing is selected and the method returns.
        mainControl.getFormatState().charSpacing = value;
        if (editor != null) {
            // The editor path passes the value on as the spacing code. The shape path passes it to
            // ShapeFormatUtil.setCharSpacing.
            applyCharSpacing(editor, value, panel);
        } else {
            IShapeMediator mediator = mainControl.getShapeMediator();
            ISolidObject[] data = mediator.getSelectedObjects();
            if (data == null || data.length <= 0) {
                return;
            }
            boolean toUndo = false;
            if (data != null && data.length == 1) {
                toUndo = TextFormatUtils.stopEditing(
                        data[0], (DocumentModel) mediator.getModel());
            }

            ShapeFormatUtil.setCharSpacing(data, value);
            ShapeFormatUtil.refresh(data);

            if (toUndo) {
                mediator.getView().beginEdit(data[0]);
            }
        }
    }

    /**
     * Sets character spacing from a code inside one bracketed edit. Codes 0 and 1 use unit 2 with
     * values 3.0 and 1.5. Code 2 uses unit 0 with 0.0, and codes 3 and 4 use unit 1 with 3.0 and
     * 6.0. Any other code applies the style without changing the spacing.
     */
    private void applyCharSpacing(TextEditor editor, int code,
                                  SlideEditorPanel panel) {
        // While a preview runs the canEdit(1023) check is skipped, so preview steps are not refused
        // midway.
        if (!panel.isRunning() && !editor.getActionHandler().checkEditable(editor, 1023)) {
            return;
        }
        editor.beginEdit();

        TextDocument doc = editor.getTextDocument();
        AttrTable attribute = doc.getAttrTable();

        long[] path = editor.getMultiSelection();

        CharStyle style;
        // The path counts as multi-entry when it holds at least path[0] * 2 + 2 values. For
        // example, path[0] = 2 needs 6 entries. A multi-entry path or a multi-range selection
        // starts from an empty CharStyle. Otherwise the editor's input attributes are used.
        if ((path != null && path.length >= path[0] * 2 + 2)
                || TextAttrUtil.isMultiRange(doc.getSelectionRange())) {
            style = new CharStyle();
        } else {
            style = (CharStyle) editor.getInputAttributes();
        }

        switch (code) {
            case 0:
                attribute.setSpacingUnit(style, 2);
                attribute.setSpacingValue(style, 3.0F);
                break;
            case 1:
                attribute.setSpacingUnit(style, 2);
                attribute.setSpacingValue(style, 1.5F);
                break;
            case 2:
                attribute.setSpacingUnit(style, 0);
                attribute.setSpacingValue(style, 0.0F);
                break;
            case 3:
                attribute.setSpacingUnit(style, 1);
                attribute.setSpacingValue(style, 3.0F);
                break;
            case 4:
                attribute.setSpacingUnit(style, 1);
                attribute.setSpacingValue(style, 6.0F);
                break;
            default:
                break;
        }

        // The style is applied over the multi-selection path, which may be null, with the flags
        // false and true, before the edit is closed.
        editor.getFormatHandler().setCharAttributes(editor, path, style,
                false, true);
        editor.endEdit("字符间距");

        if (!panel.isRunning()) {
            // The same path-length test as above chooses the refresh scope: 15 for the multi-entry
            // path, 4 otherwise. A running preview skips the refresh entirely.
            if (path != null && path.length >= path[0] * 2 + 2) {
                editor.getActionHandler().updateView(editor, 15);
            } else {
                editor.getActionHandler().updateView(editor, 4);
            }
        }

        // Runs even while a preview runs, so the view's attribute state follows each preview step.
        DocumentViewUtils.updateAttributes(editor, style);
    }

    @Override
    public boolean perform(int categ, int subId, EMenuItem source,
                           int state, int flag) {
        AnimationUtils.handleAnimationEvent(mainControl);
        switch (categ) {
            case 0x8b:
                showBulletsDialog();
                break;
            case 0x8c:
                applyTableDefaults();
                break;
            case 0x8d:
                showTableProperties();
                break;
            case 0x8e:
            // Both categories deselect every shape before the background change. A null mediator
            // returns true with nothing done.
            case 0x450: {
                IShapeMediator mediator = mainControl.getShapeMediator();
                if (mediator == null) {
                    return true;
                }
                mediator.deSelectAll(true);
                setBackgroundFill(state, flag);
                break;
            }
            case 0x8f:
                showNumberingDialog();
                break;
            case 0x90:
                showOutlineDialog();
                break;
            case 0x93:
                stepSelection(state);
                break;
            // An open chart sends the command to handleChartCommand. Otherwise state 0 opens the
            // format dialog, and states 1 and 2 return false. States 3, 4 and 300 or more apply
            // the fill and update task pane 67, and states 5 to 299 do nothing but return true.
            case 0x97: {
                ChartControl control = ChartAccess.getChartViewWith(mainControl, true, false);
                if (control != null && control.getChartIndex() >= 0) {
                    handleChartCommand(categ, subId, source, state);
                } else {
                    if (state == 0) {
                        showFormatDialog();
                    }
                    if (state == 1 || state == 2) {
                        return false;
                    }
                    if (state == 3 || state == 4 || state >= 300) {
                        applyFill(false, state);
                        ITaskPanel panel = mainControl.getTaskPaneManager().getTaskPanel(67);
                        if (panel instanceof ObjectTaskPane) {
                            ((ObjectTaskPane) panel).setFillType(state);
                            ((ObjectTaskPane) panel).refresh();
                        }
                    }
                }
                break;
            }
            // State 1 inserts a tab, and every other state opens the cell dialog.
            case 0x9d:
                if (state == 1) {
                    insertTabStop();
                } else {
                    showCellDialog();
                }
                break;
            case 0x9f:
            case 0xa0:
                // The & binds tighter than |, so the top three bits of flag are added to 0x9f.
                // Both categories send that same base. For example, flag 0x40000005 gives
                // 0x4000009f.
                mainControl.getCommands()
                        .doSpecial(11, 0x9f | flag & 0xe0000000,
                                state, null);
                ShapeActions.updateState(mainControl, false);
                break;
            case 0xa1:
                // State 0 opens the cell size dialog. Any other state is an alignment shifted by
                // one, so state 1 applies alignment 0.
                if (state == 0) {
                    showCellSizeDialog();
                } else {
                    applyCellAlignment(state - 1);
                }
                break;
            case 0x236:
                setCellVerticalAlign(state);
                break;
            case 0x247:
                showStyleDialog();
                break;
            case 0x2f4:
                // State 58 switches autoplay on only when flag is 1. It stops any page that is
                // playing and pushes the setting to panels 516, 517 and 515 when each one exists.
                // Every other state opens the slide options dialog.
                if (state == 58) {
                    SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActiveView();
                    if (panel == null) {
                        return true;
                    }
                    AnimationOptions.setAutoPlay(flag == 1);
                    RibbonController.refresh(panel.getDocument());
                    PageRenderer papge = panel.getPageRenderer();
                    if (papge != null && papge.isPlaying()) {
                        papge.stop();
                    }
                    ITaskPanel aniPanel = mainControl.navPanel.getTaskPanel(516);
                    if (aniPanel != null) {
                        ((CustomAnimationPane) aniPanel).setMayAutoPlay(flag == 1);
                    }
                    ITaskPanel effectPanel = mainControl.navPanel.getTaskPanel(517);
                    if (effectPanel != null) {
                        ((SlideEffectPanel) effectPanel).setAutoPlay(flag == 1);
                    }
                    ITaskPanel mainPanel = mainControl.navPanel.getTaskPanel(515);
                    if (mainPanel != null) {
                        ((AnimationPane) mainPanel).setAutoPlay(flag == 1);
                    }
                } else {
                    SlideOptionsDialog dlg = new SlideOptionsDialog(mainControl.getFrame(), true, mainControl);
                }
                break;
            case 0x315:
                // State 53 applies fill type 5, and updates task pane 67, only when the flattened
                // selection can be filled.
                if (state == 53) {
                    if (AttLibUtil
                            .canFill(SolidObjectUtil.flatten(
                                    mainControl.getShapeMediator()
                                            .getSelectedObjects()))) {
                        applyFill(false, 5);
                        ITaskPanel panel = mainControl.getTaskPaneManager().getTaskPanel(67);
                        if (panel instanceof ObjectTaskPane) {
                            ((ObjectTaskPane) panel).setFillType(state);
                            ((ObjectTaskPane) panel).refresh();
                        }
                    }
                } else if (state >= 50) {
                    IShapeMediator mediator = mainControl.getShapeMediator();
                    SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActiveView();
                    // Live-preview protocol. A negative flag ends the preview. Bit 0x40000000 starts or
                    // continues a preview, with fix-select switched off for the call. Bit
                    // 0x20000000 ends the preview and applies the final value. No bit applies the
                    // value directly.
                    if (flag < 0) {
                        panel.getSlideShowController().reset();
                        panel.setRunning(false);
                    } else if ((flag & 0x40000000) != 0) {
                        panel.setRunning(true);
                        // fixSelect is switched off only for the preset call and is restored
                        // afterwards, whatever its previous value was.
                        boolean _fixSelect = mainControl.isFixSelect();
                        mainControl.setFixSelect(false);
                        ShapeFormatUtil.applyPreset(mediator, state - 49);
                        mainControl.setFixSelect(_fixSelect);
                    } else if ((flag & 0x20000000) != 0) {
                        panel.getSlideShowController().reset();
                        panel.setRunning(false);
                        ShapeFormatUtil.applyPreset(mediator, state - 49);
                    } else {
                        ShapeFormatUtil.applyPreset(mediator, state - 49);
                    }
                }
                break;
            case 0x31e:
                // Only state 10 with a single PGFreeTable object is handled, and every other state
                // returns false. The compound edit is ended and fired before the lock ratio is set
                // from flag.
                if (state == 10) {
                    IShapeMediator mediator = mainControl.getShapeMediator();
                    ISolidObject[] data = mediator.getSelectedObjects();
                    if (data != null && data.length == 1 && data[0].isPGFreeTable()) {
                        CompoundEdit edit =
                                new BarcodeEditCommand(mediator,
                                        data, data);
                        edit.addEdit(new ShapeSnapshot(mediator,
                                data, 10,
                                false));
                        edit.end();
                        mediator.fireUndoableEditUpdate(edit, "对象格式");
                        data[0].setLockRatio(flag);
                    }
                } else {
                    return false;
                }
                break;
            case 0x3cd: {
                // Uses the same preview protocol as the 0x315 presets, but applies character
                // spacing through applyTextDirection, with state as the value.
                SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActiveView();
                if (flag < 0) {
                    panel.getSlideShowController().reset();
                    panel.setRunning(false);
                } else if ((flag & 0x40000000) != 0) {
                    panel.setRunning(true);
                    boolean _fixSelect = mainControl.isFixSelect();
                    mainControl.setFixSelect(false);
                    // During a preview, the selection is collected before the spacing is applied
                    // and restored afterwards, along with fixSelect.
                    ArrayList dragged = ShapeUtil.collectSelection(mainControl);
                    applyTextDirection(flag, state, panel);
                    ShapeUtil.restoreSelection(dragged);
                    mainControl.setFixSelect(_fixSelect);
                } else if ((flag & 0x20000000) != 0) {
                    panel.getSlideShowController().reset();
                    panel.setRunning(false);
                    applyTextDirection(flag, state, panel);
                } else {
                    applyTextDirection(flag, state, panel);
                }
                break;
            }
            default:
                return false;
        }
        return true;
    }

    private boolean handleChartCommand(int categ, int subId, EMenuItem source,
                                       int state) {
        int chartId =
                mainControl.getMenuManager().getMappedId(categ, -1);
        switch (chartId) {
            case 4:
                showChartDialog();
                break;
            case 5:
                // Id 5 opens the object dialog only when no picture and no linked object are
                // selected, both being -1. Otherwise fill states 3, 4 and 300 or more apply the
                // fill, and any other state opens the format dialog.
                if (mainControl.getSelectionState().selectPicture == -1 &&
                        mainControl.getSelectionState().selectLinkedObj == -1) {
                    showObjectDialog();
                } else {
                    if (state == 3 || state == 4 || state >= 300) {
                        applyFill(false, state);
                        return true;
                    }
                    showFormatDialog();
                }
                break;
            case 6:
                if (mainControl.getSelectionState().selectLinkedObj != -1) {
                    showObjectDialog();
                } else {
                    int flag;
                    // The chart element type is mapped to a flag. Types 8 and 9 give 8, 13 gives
                    // 5, 14 gives 9, 7 gives 6, 1 and 2 stay the same, 3 gives 12, and any other
                    // type gives 0. The flag is then sent as command 13 with -4.
                    switch (MainControlUtil.getChartElementType(mainControl)) {
                        case 8:
                        case 9:
                            flag = 8;
                            break;
                        case 13:
                            flag = 5;
                            break;
                        case 14:
                            flag = 9;
                            break;
                        case 7:
                            flag = 6;
                            break;
                        case 1:
                            flag = 1;
                            break;
                        case 2:
                            flag = 2;
                            break;
                        case 3:
                            flag = 12;
                            break;
                        default:
                            flag = 0;
                            break;
                    }
                    mainControl.getCommands()
                            .perform(13,
                                    -4,
                                    subId, source,
                                    flag, 0);
                }
                break;
            case 7:
                showObjectDialog();
                break;
            default:
                // The default case applies fill only for states 3, 4 and 300 through 305. This is
                // a narrower set than the 300-or-more test in perform, so for example state 306
                // opens the format dialog here.
                if (state == 3 || state == 4 || state == 300 || state == 301 ||
                        state == 302 ||
                        state == 303 ||
                        state == 304 ||
                        state == 305) {
                    applyFill(false, state);
                } else {
                    showFormatDialog();
                }
        }
        return true;
    }

    @Override
    public Object execute(Object src, int code, int rc) {
        if (code == 1) {
            if (rc == 0) {
                applyFont(src);
            }
        } else if (code == 2) {
            if (rc == 0) {
                applyParagraphFormat(src);
            }
        } else if (code == 10) {
            if (rc == 0) {
                applyFromVector(src);
            }
        } else if (code == 44) {
            if (rc == 0) {
                // Codes 44, 45, 79 and 18 call the active editor's format handler directly, so
                // they require an active editor.
                TextEditor editor = SelectionUtil.getActiveEditor(mainControl);
                editor.getFormatHandler().applyNoteSettings(editor, src);
            }
        } else if (code == 45) {
            TextEditor editor = SelectionUtil.getActiveEditor(mainControl);
            if (rc == 0) {
                editor.getFormatHandler().applyNoteFormat(editor, src);
            } else if (rc == 4) {
                editor.getFormatHandler().applyNoteFormatToAll(editor, src);
            }
        } else if (code == 79) {
            TextEditor editor = SelectionUtil.getActiveEditor(mainControl);
            if (rc == 0) {
                editor.getFormatHandler().applyLinkFormat(editor, src);
            } else if (rc == 4) {
                editor.getFormatHandler().applyLinkFormatToAll(editor, src);
            }
        } else if (code == 3) {
            if (rc == 0) {
                applyTableStyle(src);
            }
        } else if (code == 4) {
            if (rc == 0) {
                applyCellBorder(src);
            }
        } else if (code == 9) {
            if (rc == 0) {
                applyTableProperty(src);
            }
        } else if (code == 18) {
            if (rc == 0) {
                TextEditor editor = SelectionUtil.getActiveEditor(mainControl);
                // Precondition: for code 18, src must be an Integer. It is passed as the
                // arrangement with a null target object.
                int chartType = ((Integer) src).intValue();
                editor.getFormatHandler().applyArrangement(editor, chartType, null);
            }

        } else if (code == 4 && rc == 0) {
            TextEditor editor = SelectionUtil.getActiveEditor(mainControl);
            editor.getFormatHandler().applyBorder(editor, src);
        }
        return null;
    }

}
