package app.ui.menu2;

import app.editor.input.ClipSession;
import app.doc.util.EditorHelper;
import app.chart.data.ChartObject;
import app.jalsalio.JalsaLioData;
import app.common.edit.shape.InsertMode;
import app.common.edit.shape.ShapeEdits;
import app.shape.menu.FormatCommandHandler;
import app.shape.menu.ShapeToolbarMethods;
import app.core.page.section.LayoutRegion;
import app.layout.page.PageLayout;
import app.view.layout.SheetContext;
import app.view.text.caret.CaretState;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.ViewNode;
import app.deco.text.CharDecoration;
import app.clipboard.SelectionEvent;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeSnapshot;
import app.draw.edit.ShapeViewUtil;
import app.shape.GroupShape2;
import app.shape.JalsaLioShape;
import app.fill2.ObjectTaskPane;
import app.align.ColorHistory;
import app.align.StyleAttributes;
import app.layout4.JalsaLioUtil;
import app.props.ColorScheme;
import sheet.edit.CompoundEdit;
import app.format.FormatCommandHandlerUtil;
import app.shape.draw.TextFormatUtils;
import app.media.PictureData;
import app.chart.style2.CharacterStyle;
import app.chart.style2.NumberUtils2;
import app.region.bounds.RegionBounds;
import app.support.macro.ControlFocusUtil;
import app.support.macro.LayoutChangeRecorder;
import app.border2.TableHelper;
import app.support.table.ZoneUtil;
import app.sync.range.RangeFixer;
import app.attrs.AttributeSet2;
import app.text.attr.AttributeWriter;
import app.attrs.CellFormat;
import app.text.attr.PositionInfo;
import app.doc.util.TextEditor;
import app.text.util.BorderUtil;
import app.fields.CharInfo;
import app.editor.input.DocumentPane;
import g.a9.view.DocumentPanel;
import app.editor.input.LockedTextHelper;
import app.ui.doc.RangeTags;
import app.ui.doc.SelectionUtil;
import app.editor.input.TextContent;
import app.editor.input.clip.ClipHelper;
import app.style2.CellLookup;
import app.ui.docmodel.DocPositions;
import app.style2.WpDocument;
import app.ui.layout.LineView;
import app.ui.layout.StyleNormalizer;
import app.ui.layout.ViewLocator;
import app.doc.layout.DocumentHelper2;
import app.ui.model.comment.Commentator;
import app.contentcontrol.ShapeElement;
import app.contentcontrol.ContentControls;
import app.ui.model.control.ControlTable;
import app.fields.FieldManager;
import g.a9.e.fieldformat.TableEditUtil;
import app.ui.model.link.LinkRemover;
import app.preview.PreviewController;
import app.ui.model.range.RangeTag;
import app.ui.model.range.RangeTagManager;
import app.ui.model.shape.DocShapeView;
import app.ui.model.shape.LayoutAttrEdit;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.barcode.SolidObjectModel;
import app.ui.model.track.TrackManager;
import app.attrs.StyleUtil;
import app.link.UndoRedoManager;

import emo.chart.control.ChartControl;
import emo.chart.control.ChartTitle;
import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;
import game.commonkit.ChartUtils;
import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectKit;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.image.ShapeUtils;
import emo.doors.DoorData;
import emo.ebeans.EComboItem;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.MessageBox;
import emo.system.PropertyStore;
import emo.system.ViewState;
import emo.system.link.ClipItem;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

public class FrameEdge extends FormatCommandHandler {
    @Override
    public void changePosition(int positionId) {
        if (mainControl.getMediator() == null) {
            return;
        }
        CallbackHandler panel = AppContext2.getActiveView();
        if (panel instanceof DocumentPanel) {
            ShapeEditor shapeEditor = (ShapeEditor) ((DocumentPanel) panel).getActiveEditor().getShapeMediator();
            shapeEditor.changePosition(positionId, null);
            shapeEditor.fireSelection(SelectionEvent.obtainMulti(shapeEditor.getView(), shapeEditor.getSelectedObjectsAndComment(0)));
            ControlFocusUtil.recordPosition(mainControl, positionId);
        }
    }

    @Override
    public void ungroupObjects() {
        CallbackHandler handler = AppContext2.getActiveView();
        if (handler instanceof DocumentPanel) {
            TextEditor editor = ((DocumentPanel) handler).getCurrentEditor();
            editor.getShapeMediator().setUnGroup();
            editor.repaint();
        }
    }

    @Override
    public void groupObjects() {
        CallbackHandler handler = AppContext2.getActiveView();
        if (handler instanceof DocumentPanel) {
            TextEditor editor = ((DocumentPanel) handler).getCurrentEditor();
            editor.getShapeMediator().setGroup();
            editor.repaint();
        }
    }

    @Override
    public void insertWordArt() {
        if (mainControl.getMediator() != null) {
            mainControl.getMediator().endInkMark();
        }
        CallbackHandler panel = AppContext2.getActiveView();
        if (panel instanceof DocumentPanel) {
            TextEditor editor = ((DocumentPanel) panel).getCurrentEditor();
            DocumentModel model = editor.getDocument();
            long selStart = editor.getSelectionStart();
            long selEnd = editor.getSelectionEnd();
            ShapeEditor shapeEditor = (ShapeEditor) editor.getShapeMediator();
            ISolidObject[] shapes = ShapeObjectUtils.filterObjects(shapeEditor.getSelectedObjects(2));
            // 文本框未进入编辑模式时，取文本框内的文本范围
            if (!shapeEditor.getView().isEditing() && shapes != null && shapes.length == 1) {
                SolidContentInterface content = shapes[0].getDataByPointer();
                if (content != null && content instanceof TextContent) {
                    TextContent textbox = (TextContent) content;
                    selStart = textbox.getStartOffset();
                    selEnd = textbox.getEndOffset();
                }
            }
            String str = EditorHelper.getText(model, selStart, selEnd - selStart, 400);
            editor.getShapeMediator().getWordArtObject(str != null && str.length() <= 0 ? null : str);
            editor.repaint();
        }
    }

    @Override
    public void setPictureClipAction() {
        super.setPictureClipAction();
    }

    public void onPositionChanged(int positionId) {
    }

    @Override
    public void toggleCellWrap() {
        CallbackHandler handler = AppContext2.getActiveView();
        if (handler instanceof DocumentPanel) {
            TextEditor editor = ((DocumentPanel) handler).getActiveEditor();
            if (editor != null) {
                ISolidObject[] obs = editor.getShapeMediator().getSelectedObjectsAndComment(0);
                if (obs != null) {
                    int length = obs.length;
                }
            }
        }
        super.toggleCellWrap();
    }

    @Override
    public void toggleCellAlign() {
        CallbackHandler handler = AppContext2.getActiveView();
        if (handler instanceof DocumentPanel) {
            TextEditor editor = ((DocumentPanel) handler).getActiveEditor();
            if (editor != null) {
                ISolidObject[] obs = editor.getShapeMediator().getSelectedObjectsAndComment(0);
                if (obs != null) {
                    int length = obs.length;
                }
            }
        }
        super.toggleCellAlign();
    }

    /**
     * 菜单项响应
     *
     * @param id      菜单项命令号
     * @param cmdflag 菜单项参数
     * @param item    触发事件的菜单项
     * @param value   菜单项对应值
     * @param state   子菜单项参数
     * @return 命令是否已处理
     */
    @Override
    public boolean perform(int id, int cmdflag, EMenuItem item, int value, int state) {
        IShapeMediator pm = mainControl.getMediator();
        ShapeView view = pm.getView();
        switch (id) {
            case 323: {
                Object ret = mainControl.getViewState().resolveMenuValue(id, value, state, item);
                if (state == 0 || value == 40) {
                    ret = Boolean.FALSE;
                }
                applyFillOrBorder(ret, ret == Boolean.FALSE, state);
                return true;
            }
            case 324: {
                Object ret = mainControl.getViewState().resolveMenuValue(id, value, state, item);
                applyLineColor(ret instanceof Color ? (Color) ret : null, ret == Boolean.FALSE, state);
                return true;
            }
            case 353:
            case 354:
                if (pm.getAppType() == 1 && view.isPictureClip()) {
                    ISolidObject picimage = pm.getPicObj();
                    ISolidObject[] selectedObject = pm.getSelectedObjects();
                    if (picimage != null && selectedObject[0] != null && selectedObject[0].getLayoutType() == 6) {
                        ShapeUtils.buildCropEdit(selectedObject[0], picimage);
                    }
                }
                if (value != 0 && (value == 1 || value == 2)) {
                    TextEditor editor = EditorHelper.getActiveEditor(mainControl);
                    if (state < 0) {
                        PreviewController.cancelUndo((DocumentPane) editor, false);
                        if (view.isPCChange()) {
                            view.setPictureClip(true);
                        }
                        return true;
                    }
                    if ((state & 0x20000000) != 0) {
                        if (view.isPCChange()) {
                            view.setPictureClip(true);
                            view.setIsPCChange(false);
                            pm.pictureClip();
                            mainControl.getActionManager().setEnabled3(384, true);
                        }
                        PreviewController.cancelUndo((DocumentPane) editor, true);
                        return true;
                    }
                    if ((state & 0x40000000) != 0) {
                        PreviewController.prepare((DocumentPane) editor);
                    }
                    IShapeMediator pm1 = mainControl.getMediator();
                    if (view.isPictureClip()) {
                        view.setPictureClip(false);
                        view.setIsPCChange(true);
                        mainControl.getActionManager().setEnabled3(384, false);
                    } else {
                        view.setIsPCChange(false);
                    }
                    if (pm1 != null) {
                        if (value == 1) {
                            pm1.method_flip(2);
                        } else {
                            pm1.method_flip(3);
                        }
                    }
                    if ((state & 0x40000000) != 0) {
                        PreviewController.previewByUndo((DocumentPane) editor, editor.getSelectionRanges(), "翻转对象");
                    }
                    return true;
                }
                return false;
            case 355: {
                if (pm.getAppType() == 1 && view.isPictureClip()) {
                    ISolidObject picimage = pm.getPicObj();
                    ISolidObject[] selectedObject = pm.getSelectedObjects();
                    if (picimage != null && selectedObject[0] != null && selectedObject[0].getLayoutType() == 6) {
                        ShapeUtils.buildCropEdit(selectedObject[0], picimage);
                    }
                }
                TextEditor editor = EditorHelper.getActiveEditor(mainControl);
                if (state < 0) {
                    PreviewController.cancelUndo((DocumentPane) editor, false);
                    if (view.isPCChange()) {
                        view.setPictureClip(true);
                    }
                    return true;
                }
                if ((state & 0x20000000) != 0) {
                    if (view.isPCChange()) {
                        view.setPictureClip(true);
                        view.setIsPCChange(false);
                        pm.pictureClip();
                        mainControl.getActionManager().setEnabled3(384, true);
                    }
                    PreviewController.cancelUndo((DocumentPane) editor, true);
                    return true;
                }
                if ((state & 0x40000000) != 0) {
                    PreviewController.prepare((DocumentPane) editor);
                }
                if (view.isPictureClip()) {
                    view.setPictureClip(false);
                    view.setIsPCChange(true);
                    mainControl.getActionManager().setEnabled3(384, false);
                } else {
                    view.setIsPCChange(false);
                }
                flipObject(pm, value);
                if ((state & 0x40000000) != 0) {
                    PreviewController.previewByUndo((DocumentPane) editor, editor.getSelectionRanges(), "旋转对象");
                }
                return true;
            }
            case 366: {
                TextEditor editor = EditorHelper.getActiveEditor(mainControl);
                ShapeView view1 = pm.getView();
                if (view1.isPictureClip()) {
                    view1.setPictureClip(false);
                    view1.setIsPCChange(true);
                }
                if (state < 0) {
                    PreviewController.cancelUndo((DocumentPane) editor, false);
                    if (view1.isPCChange()) {
                        view1.setPictureClip(true);
                        view1.setIsPCChange(false);
                        pm.pictureClip();
                    }
                    return true;
                }
                if ((state & 0x20000000) != 0) {
                    PreviewController.cancelUndo((DocumentPane) editor, true);
                    Object option = mainControl.getOptions().getValue(0, 3, 14);
                    mainControl.getActionManager().setVisible(1096, true);
                    mainControl.getActionManager().setProperty(id, 9, 0,
                            option instanceof Integer ? new Color(((Integer) option).intValue()) : option);
                    if (view1.isPCChange()) {
                        view1.setPictureClip(true);
                        view1.setIsPCChange(false);
                        pm.pictureClip();
                    }
                    return true;
                }
                if ((state & 0x40000000) != 0) {
                    PreviewController.prepare((DocumentPane) editor);
                }
                applyLineColorItem(pm, item, id, value, state);
                if ((state & 0x40000000) != 0) {
                    PreviewController.previewByUndo((DocumentPane) editor, editor.getSelectionRanges(), "线条颜色");
                }
                return true;
            }
            case 367:
                if (pm.getView().isInkMark()) {
                    pm.setMarkLineStyle(value);
                    return true;
                }
                if (value < 64) {
                    if (pm.getAppType() == 1 && view.isPictureClip()) {
                        ISolidObject picimage = pm.getPicObj();
                        ISolidObject[] selectedObject = pm.getSelectedObjects();
                        if (picimage != null && selectedObject[0] != null && selectedObject[0].getLayoutType() == 6) {
                            ShapeUtils.buildCropEdit(selectedObject[0], picimage);
                        }
                    }
                    ShapeView view1 = pm.getView();
                    if (view1.isPictureClip()) {
                        view1.setPictureClip(false);
                        view1.setIsPCChange(true);
                    }
                    if (pm != null) {
                        TextEditor editor2 = EditorHelper.getActiveEditor(mainControl);
                        if (state < 0) {
                            PreviewController.cancelUndo((DocumentPane) editor2, false);
                            if (view1.isPCChange()) {
                                view1.setPictureClip(true);
                                view1.setIsPCChange(false);
                                pm.pictureClip();
                            }
                            return true;
                        }
                        if ((state & 0x20000000) != 0) {
                            PreviewController.cancelUndo((DocumentPane) editor2, true);
                            if (view1.isPCChange()) {
                                view1.setPictureClip(true);
                                view1.setIsPCChange(false);
                                pm.pictureClip();
                            }
                            return true;
                        }
                        if ((state & 0x40000000) != 0) {
                            PreviewController.prepare((DocumentPane) editor2);
                        }
                        pm.method_formatLineWidth(value);
                        if ((state & 0x40000000) != 0) {
                            PreviewController.previewByUndo((DocumentPane) editor2, editor2.getSelectionRanges(), "对象格式");
                        }
                    }
                } else {
                    pm.formatAutoShape(true, value);
                    ITaskPanel atp = mainControl.getTaskPaneManager().getTaskPanel(67);
                    if (atp instanceof ObjectTaskPane) {
                        ((ObjectTaskPane) atp).setPendingCommand(value);
                        ((ObjectTaskPane) atp).applyPendingCommand();
                    }
                }
                return true;
            case 368:
                if (pm != null) {
                    if (pm.getAppType() == 1 && view.isPictureClip()) {
                        ISolidObject picimage = pm.getPicObj();
                        ISolidObject[] selectedObject = pm.getSelectedObjects();
                        if (picimage != null && selectedObject[0] != null && selectedObject[0].getLayoutType() == 6) {
                            ShapeUtils.buildCropEdit(selectedObject[0], picimage);
                        }
                    }
                    ShapeView view1 = pm.getView();
                    if (view1.isPictureClip()) {
                        view1.setPictureClip(false);
                        view1.setIsPCChange(true);
                    }
                    TextEditor editor1 = EditorHelper.getActiveEditor(mainControl);
                    if (state < 0) {
                        PreviewController.cancelUndo((DocumentPane) editor1, false);
                        if (view1.isPCChange()) {
                            view1.setPictureClip(true);
                            view1.setIsPCChange(false);
                            pm.pictureClip();
                        }
                        return true;
                    }
                    if ((state & 0x20000000) != 0) {
                        PreviewController.cancelUndo((DocumentPane) editor1, true);
                        if (view1.isPCChange()) {
                            view1.setPictureClip(true);
                            view1.setIsPCChange(false);
                            pm.pictureClip();
                        }
                        return true;
                    }
                    if ((state & 0x40000000) != 0) {
                        PreviewController.prepare((DocumentPane) editor1);
                    }
                    pm.method_formatLineDash(value);
                    if ((state & 0x40000000) != 0) {
                        PreviewController.previewByUndo((DocumentPane) editor1, editor1.getSelectionRanges(), "对象格式");
                    }
                }
                return true;
            case 369:
                if (value < 64) {
                    if (pm != null) {
                        TextEditor editor = EditorHelper.getActiveEditor(mainControl);
                        if (state < 0) {
                            PreviewController.cancelUndo((DocumentPane) editor, false);
                            return true;
                        }
                        if ((state & 0x20000000) != 0) {
                            PreviewController.cancelUndo((DocumentPane) editor, true);
                            return true;
                        }
                        if ((state & 0x40000000) != 0) {
                            PreviewController.prepare((DocumentPane) editor);
                        }
                        pm.method_formatLineArrow(value);
                        if ((state & 0x40000000) != 0) {
                            PreviewController.previewByUndo((DocumentPane) editor, editor.getSelectionRanges(), "对象格式");
                        }
                    }
                } else {
                    pm.formatAutoShape(true, value);
                    ITaskPanel atp = mainControl.getTaskPaneManager().getTaskPanel(67);
                    if (atp instanceof ObjectTaskPane) {
                        ((ObjectTaskPane) atp).setPendingCommand(value);
                        ((ObjectTaskPane) atp).applyPendingCommand();
                    }
                }
                return true;
            case 374:
            case 375:
            case 417:
            case 421:
            case 422:
            case 430:
            case 431:
            case 432:
            case 433:
            case 434:
            case 435:
            case 436:
            case 438:
            case 439:
            case 440:
            case 441:
            case 442: {
                TextEditor editor = EditorHelper.getActiveEditor(mainControl);
                if (state < 0) {
                    PreviewController.cancelUndo((DocumentPane) editor, false);
                    return true;
                }
                if ((state & 0x20000000) != 0) {
                    PreviewController.cancelUndo((DocumentPane) editor, true);
                    mainControl.getActionManager().setProperty(id, 9, 0, mainControl.getViewState().lastMenuValue);
                    return true;
                }
                if ((state & 0x40000000) != 0) {
                    PreviewController.prepare((DocumentPane) editor);
                }
                String s1 = "三维效果";
                switch (id) {
                    case 374:
                    case 375:
                        setThreeDType(pm, id, value, state);
                        break;
                    case 417:
                        setWordArtShape(pm, id, value);
                        s1 = "设置艺术字格式";
                        break;
                    case 421:
                        applyDrawingCommand(pm, id, value);
                        s1 = "设置艺术字格式";
                        break;
                    case 422:
                        setWordArtPitch(pm, id, value);
                        s1 = "设置艺术字格式";
                        break;
                    case 430:
                        if (pm != null) {
                            pm.method_toggle3D();
                            mainControl.getActionManager().setEnabled3(427, false);
                        }
                        s1 = "切换三维";
                        break;
                    case 431:
                    case 432:
                    case 433:
                    case 434:
                        if (pm != null) {
                            pm.method_setThreeDProperty(id - 431 + 1);
                        }
                        mainControl.getActionManager().setEnabled3(430, true);
                        mainControl.getActionManager().setEnabled3(427, false);
                        s1 = "三维旋转";
                        break;
                    case 435:
                    case 436:
                        applyDrawingCommand(pm, id, value);
                        break;
                    case 438:
                        applyDrawingCommand(pm, id, value);
                        break;
                    case 439:
                        applyDrawingCommand(pm, id, value);
                        break;
                    case 440:
                        applyDrawingCommand(pm, id, value);
                        break;
                    case 441:
                        applyDrawingCommand(pm, id, value);
                        break;
                    case 442:
                        applyThreeDSideColor(pm, item, id, value, state);
                        s1 = "三维颜色";
                        break;
                    default:
                        break;
                }
                if ((state & 0x40000000) != 0) {
                    long[] startEnd = ContentControls.getControlRanges(editor, false);
                    PreviewController.previewByUndo((DocumentPane) editor, startEnd, s1);
                }
                return true;
            }
            case 385:
                if (value == 11) {
                    if (pm.getView().isEditing()) {
                        TextEditor editor = FormatCommandHandlerUtil.getEditor(pm.getSelectedObjects());
                        if (editor != null && editor.getShapeMediator().getSelectedObjects() != null) {
                            editor.getShapeMediator().formatAutoShapeLayout(6);
                            return true;
                        }
                    }
                    pm.formatAutoShapeLayout(6);
                } else {
                    if (pm.getAppType() == 1 && view.isPictureClip()) {
                        ISolidObject picimage = pm.getPicObj();
                        ISolidObject[] selectedObject = pm.getSelectedObjects();
                        if (picimage != null && selectedObject[0] != null && selectedObject[0].getLayoutType() == 6) {
                            ShapeUtils.buildCropEdit(selectedObject[0], picimage);
                        }
                    }
                    CallbackHandler handler = AppContext2.getActiveView();
                    if (handler instanceof DocumentPanel) {
                        DocumentPane pane = (DocumentPane) ((DocumentPanel) handler).getActiveEditor();
                        if (state < 0) {
                            PreviewController.cancelUndo(pane, false);
                            if (view.isPCChange()) {
                                view.setPictureClip(true);
                                view.setIsPCChange(false);
                            }
                            return true;
                        }
                        DocumentModel model = pane.getDocument();
                        if ((state & 0x20000000) != 0) {
                            if (view.isPCChange()) {
                                view.setPictureClip(true);
                                view.setIsPCChange(false);
                                pm.pictureClip();
                                mainControl.getActionManager().setEnabled3(384, true);
                            }
                            if (EditorHelper.needsLayoutRecord(pane)) {
                                ISolidObject[] selectedObjects = pm.getSelectedObjects();
                                if (selectedObjects[0] != null) {
                                    LayoutChangeRecorder.record(pane, selectedObjects[0].getLayoutType());
                                }
                            }
                            ISolidObject[] selectedObjects = pm.getSelectedObjects();
                            PreviewController.cancelUndo(pane, true);
                            Boolean changed = (Boolean) model.getUserData("SolidObj changeLayout");
                            if (changed != null && changed) {
                                for (int i = 0; i < selectedObjects.length; i++) {
                                    ISolidObject[] objects = selectedObjects[i].getObjects();
                                    if (objects != null) {
                                        for (int j = 0; j < objects.length; j++) {
                                            SolidContentInterface content = objects[j].getDataByPointer();
                                            if (content instanceof OleObject) {
                                                OleObject object = (OleObject) content;
                                                object.setOleRunning(false);
                                                object.opOleObject(3);
                                            }
                                        }
                                    } else {
                                        SolidContentInterface content = selectedObjects[i].getDataByPointer();
                                        if (content instanceof OleObject) {
                                            OleObject object = (OleObject) content;
                                            object.setOleRunning(false);
                                            object.opOleObject(3);
                                        }
                                    }
                                }
                            }
                            model.putUserData("SolidObj changeLayout", null);
                            if (selectedObjects[0].getObjectType() == 28 && value == 6) {
                                MessageBox.show("w11985");
                            }
                            return true;
                        }
                        model.putUserData("SolidObj changeLayout", null);
                        if ((state & 0x40000000) != 0) {
                            PreviewController.prepare(pane);
                            if (view.isPictureClip()) {
                                view.setPictureClip(false);
                                view.setIsPCChange(true);
                            } else {
                                view.setIsPCChange(false);
                            }
                            pane.repaint();
                        }
                        changeLayoutType(pane, value);
                        if ((state & 0x40000000) != 0) {
                            PreviewController.previewByUndo(pane, pane.getSelectionRanges(), "对象格式");
                        }
                    }
                }
                return true;
            case 418:
            case 966:
            case 967:
            case 968:
            case 969:
            case 970: {
                TextEditor editor = EditorHelper.getActiveEditor(mainControl);
                if (state < 0) {
                    PreviewController.cancelUndo((DocumentPane) editor, false);
                    return true;
                }
                if ((state & 0x20000000) != 0) {
                    PreviewController.cancelUndo((DocumentPane) editor, true);
                    return true;
                }
                if ((state & 0x40000000) != 0) {
                    PreviewController.prepare((DocumentPane) editor);
                }
                switch (id) {
                    case 418:
                        applyDrawingCommand(pm, id, value);
                        break;
                    case 966:
                        pm.setPredefinedSharpenAndSoften(value);
                        break;
                    case 967:
                        pm.setPredefinedBrightAndContrast(value);
                        break;
                    case 968:
                        pm.setPredefinedSaturation(value);
                        break;
                    case 969:
                        pm.setPredefinedTemperature(value);
                        break;
                    case 970:
                        pm.setPredefinedReColor(value);
                        break;
                    default:
                        break;
                }
                if ((state & 0x40000000) != 0) {
                    PreviewController.previewByUndo((DocumentPane) editor, editor.getSelectionRanges(), "对象格式");
                }
                return true;
            }
            case 576: {
                TextEditor editor = EditorHelper.getActiveEditor(mainControl);
                if (editor != null && editor instanceof DocumentPane) {
                    ((DocumentPane) editor).setFormatChanged(true);
                }
                if (value == 0) {
                    value = mainControl.getActionManager().getProperty(576, 8) != null ? 0
                            : mainControl.getViewState().predefinedStyle;
                } else {
                    mainControl.getViewState().predefinedStyle = value;
                }
                if (mainControl.getSelectionState().selectSize > 0) {
                    mainControl.getCommandDispatcher().doSpecial(11, id, value, null);
                } else {
                    applyPredefinedStyle(value);
                }
                mainControl.getActionManager().setProperty(576, 8, 0, value != 9 ? Boolean.TRUE : null);
                mainControl.getActionManager().setSelectedIndex(576, mainControl.getViewState().predefinedStyle);
                return true;
            }
            case 959: {
                int lastType = pm.getMarkPenType();
                mainControl.getActionManager().setEnabled3(527, false);
                mainControl.getActionManager().setIntValue(526, lastType);
                pm.setMarkPenType(lastType);

                if (value == 100) {
                    mainControl.getActionManager().setSelectedState(959, value, true);
                    mainControl.getActionManager().setSelectedState(959, value + 1, false);
                    mainControl.getActionManager().setSelectedState(959, value + 2, false);
                    switch (lastType) {
                        case 11:
                        case 12:
                        case 3:
                            mainControl.getMediator().setMarkLineStyle(6);
                            break;

                        case 10:
                        case 4:
                            mainControl.getMediator().setMarkLineStyle(2);
                            break;

                        case 1:
                            mainControl.getMediator().setMarkLineStyle(4);
                            break;
                    }
                } else if (value == 101) {
                    mainControl.getActionManager().setSelectedState(959, value, true);
                    mainControl.getActionManager().setSelectedState(959, value - 1, false);
                    mainControl.getActionManager().setSelectedState(959, value + 1, false);
                    switch (lastType) {
                        case 10:
                        case 4:
                            mainControl.getMediator().setMarkLineStyle(3);
                            break;

                        case 11:
                        case 12:
                        case 3:
                            mainControl.getMediator().setMarkLineStyle(7);
                            break;

                        case 1:
                            mainControl.getMediator().setMarkLineStyle(5);
                            break;
                    }
                } else {
                    mainControl.getActionManager().setSelectedState(959, value, true);
                    mainControl.getActionManager().setSelectedState(959, value - 1, false);
                    mainControl.getActionManager().setSelectedState(959, value - 2, false);
                    switch (lastType) {
                        case 11:
                        case 12:
                        case 3:
                            mainControl.getMediator().setMarkLineStyle(8);
                            break;

                        case 10:
                        case 4:
                            mainControl.getMediator().setMarkLineStyle(4);
                            break;

                        case 1:
                            mainControl.getMediator().setMarkLineStyle(6);
                            break;
                    }
                }
                ColorHistory.setSelectedIndex(value - 100);
                return true;
            }
            case 1015: {
                ChartControl chartEditor = ChartUtils.getChartEditor(mainControl);
                if (chartEditor != null && pm != null && ((ChartControl) chartEditor).getSelectedIndex() >= 0) {
                    ChartUtils.exitChartEdit(pm, mainControl);
                }
                if (state == 0) {
                    TextEditor tmpEditor = EditorHelper.getActiveEditor(mainControl);
                    if (tmpEditor != null && tmpEditor instanceof DocumentPane) {
                        ((DocumentPane) tmpEditor).setFormatChanged(true);
                    }
                    onReserved(value - 240);
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    @Override
    public Object applyState(Object value, int selectState, int state) {
        TextEditor editor = EditorHelper.getActiveEditor(mainControl);
        if (selectState == 18) {
            super.applyState(value, selectState, state);
        } else if (editor != null && selectState == 78) {
            editor.getActionHandler().applyValue(editor, value, state == 0);
            ((DocumentPane) editor).getRecorder().record(78, value, state == 0);
        }
        return null;
    }

    /**
     * 设置填充的默认颜色
     *
     * @param index
     */
    @Override
    public void setFillColorDefault(int index) {
        if (mainControl.getSelectionState().selectChart != -1) {
            return;
        }
        BorderUtil.getShapeHandler(mainControl).setAutoShapeFillColor(index);
        BorderUtil.getShapeHandler(mainControl).changeEditorBackground();
    }

    /**
     * 设置填充色
     *
     * @param itemId
     * @param newColor
     */
    @Override
    public void setFillColor(int itemId, Color newColor, int cmdFlag) {
        TextEditor handler = EditorHelper.getActiveEditor(mainControl);
        if (cmdFlag < 0) {
            PreviewController.cancelUndo((DocumentPane) handler, false);
            return;
        }
        if ((cmdFlag & 0x20000000) != 0) {
            PreviewController.cancelUndo((DocumentPane) handler, true);
            mainControl.getActionManager().setIntValue(1132, -1);
            return;
        }
        if ((cmdFlag & 0x40000000) != 0) {
            PreviewController.prepare((DocumentPane) handler);
        }
        applyFillColor(itemId, newColor, mainControl, true);
        if ((cmdFlag & 0x40000000) != 0) {
            PreviewController.previewByUndo((DocumentPane) handler, handler.getSelectionRanges(), "填充颜色");
        }
    }

    /**
     * 转换图形的版式
     * @param dpane
     * @param outlineType
     */
    private void changeLayoutType(DocumentPane dpane, int outlineType) {
        DocumentModel model = dpane.getDocument();
        DoorData attData = model.getAttributeData();
        ShapeEditor shapeEditor = dpane.getShapeMediator();

        ISolidObject[] sobjs = shapeEditor.getSelectedObjectsAndComment(0);
        if (sobjs == null || sobjs.length != 1) {
            return;
        }

        if (sobjs[0].getDataByPointer() instanceof ChartObject) {
            ChartControl chart = ((ChartObject) sobjs[0].getDataByPointer()).getChartEditor();
            if (chart != null && chart.hasActiveEdit()) {
                chart.stopEditing();
            }
        }

        dpane.cancelPainter();

        // 捕获变化前快照
        ShapeSnapshot beforeShot = new ShapeSnapshot(shapeEditor, sobjs, 10);
        CompoundEdit paintEdit = new BarcodeEditCommand(shapeEditor, sobjs, sobjs);
        paintEdit.addEdit(beforeShot);

        CaretState caret = dpane.getCaret();
        long objAnchor = model.getPosition(sobjs[0].getPositionID());

        byte lytype = sobjs[0].getLayoutType();
        Object undoATT = ((int[]) CellLookup.getValueAt(attData, 77, 1)).clone();
        Integer undoLId = (Integer) CellLookup.getValueAt(attData, 78, 1);

        if (lytype == 6 && outlineType != 0 && !EditorHelper.isInlineReady(dpane)) {
            EditorHelper.prepareInline(dpane);
        }

        // 同步undo标志：嵌入型与非嵌入型之间的转换
        model.putUserData("SolidObj changeLayout", lytype != 6 && outlineType == 0 || outlineType != 0 && lytype == 6);

        switch (outlineType) {
            case 0:
                if (lytype != 6) {
                    if (sobjs[0].getObjectType() == 28) {
                        return;
                    }
                    int layerId = sobjs[0].getColumnNumber();
                    shapeEditor.beginLayerEdit(layerId);
                    sobjs[0].setLayoutType((byte) 6);
                    sobjs[0].setHorAlignType((byte) -1);
                    sobjs[0].setVerAlignType((byte) -1);
                    sobjs[0].setHorAlignTo((byte) 2);
                    sobjs[0].setVerAlignTo((byte) 2);
                    shapeEditor.endLayerEdit(layerId);
                    if (!sobjs[0].isEditing()) {
                        caret.setPosition(objAnchor);
                        caret.setMark(objAnchor + 1L);
                    }
                    if (model.isTrackChanges()) {
                        ((WpDocument) model).getCommentManager().updateAnchor(objAnchor);
                    }
                }
                break;
            case 1:
                if (lytype != 0) {
                    if (canChangeLayout(lytype, shapeEditor)) {
                        int layerId = sobjs[0].getColumnNumber();
                        shapeEditor.beginLayerEdit(layerId);
                        ShapeLayoutUtil.changeLayout(sobjs[0], (byte) 0);
                        shapeEditor.endLayerEdit(layerId);
                        break;
                    }
                    sobjs[0].setLayoutType((byte) 0);
                }
                break;
            case 2:
                if (lytype != 3) {
                    if (canChangeLayout(lytype, shapeEditor)) {
                        int layerId = sobjs[0].getColumnNumber();
                        shapeEditor.beginLayerEdit(layerId);
                        ShapeLayoutUtil.changeLayout(sobjs[0], (byte) 3);
                        shapeEditor.endLayerEdit(layerId);
                        break;
                    }
                    sobjs[0].setLayoutType((byte) 3);
                }
                break;
            case 3:
                if (lytype != 4) {
                    if (canChangeLayout(lytype, shapeEditor)) {
                        int layerId = sobjs[0].getColumnNumber();
                        shapeEditor.beginLayerEdit(layerId);
                        ShapeLayoutUtil.changeLayout(sobjs[0], (byte) 4);
                        shapeEditor.endLayerEdit(layerId);
                        break;
                    }
                    sobjs[0].setLayoutType((byte) 4);
                }
                break;
            case 4:
                if (lytype != 5) {
                    if (canChangeLayout(lytype, shapeEditor)) {
                        int layerId = sobjs[0].getColumnNumber();
                        shapeEditor.beginLayerEdit(layerId);
                        ShapeLayoutUtil.changeLayout(sobjs[0], (byte) 5);
                        shapeEditor.endLayerEdit(layerId);
                        break;
                    }
                    sobjs[0].setLayoutType((byte) 5);
                }
                break;
            case 5:
                if (lytype != 1) {
                    if (canChangeLayout(lytype, shapeEditor)) {
                        int layerId = sobjs[0].getColumnNumber();
                        shapeEditor.beginLayerEdit(layerId);
                        ShapeLayoutUtil.changeLayout(sobjs[0], (byte) 1);
                        shapeEditor.endLayerEdit(layerId);
                        break;
                    }
                    sobjs[0].setLayoutType((byte) 1);
                }
                break;
            case 6:
                if (lytype != 2) {
                    if (canChangeLayout(lytype, shapeEditor)) {
                        int layerId = sobjs[0].getColumnNumber();
                        shapeEditor.beginLayerEdit(layerId);
                        ShapeLayoutUtil.changeLayout(sobjs[0], (byte) 2);
                        shapeEditor.endLayerEdit(layerId);
                        break;
                    }
                    sobjs[0].setLayoutType((byte) 2);
                }
                break;
            default:
                break;
        }

        // 操作完成，添加完成后快照
        Object redoATT = ((int[]) CellLookup.getValueAt(attData, 77, 1)).clone();
        Integer redoLId = (Integer) CellLookup.getValueAt(attData, 78, 1);
        paintEdit.addEdit(new LayoutAttrEdit(attData, undoATT, undoLId, redoATT, redoLId));
        paintEdit.end();
        dpane.getDocument().fireCommand(paintEdit);
        dpane.endEdit("对象格式");

        shapeEditor.synchronizeState(sobjs[0]);
        shapeEditor.fireSelection(SelectionEvent.obtainSingle(shapeEditor.getView(), sobjs[0]));
    }

    private boolean canChangeLayout(byte curlayout, ShapeEditor shapeEditor) {
        if (curlayout == 6) {
            return true;
        }
        if (curlayout == 4 && shapeEditor.getLayoutFlags()[0] > 0) {
            return true;
        }
        return false;
    }

    @Override
    protected void setAutoFit(TextEditor dp) {
        dp.getActionHandler().setAutoFit(dp, this);
    }

    public void applyPredefinedStyle(int predefineStyle) {
        TextEditor editor = EditorHelper.getActiveEditor(mainControl);
        editor.getActionHandler().applyPredefinedStyle(editor, predefineStyle);
    }

    private void applyFillOrBorder(Object fillborder, boolean none, int cmdFlag) {
        Color c = fillborder instanceof Color ? (Color) fillborder : null;
        TextEditor dp = FormatCommandHandlerUtil.getCurrentEditor(mainControl);
        if (cmdFlag < 0) {
            PreviewController.cancel((DocumentPane) dp, false);
        } else if ((cmdFlag & 0x40000000) != 0) {
            PreviewController.previewLineColor((DocumentPane) dp, dp.getSelectionRanges(), c, none);
        } else {
            if ((cmdFlag & 0x20000000) != 0) {
                PreviewController.cancel((DocumentPane) dp, true);
            }
            IShapeMediator pm = mainControl.getMediator();
            int selShape = mainControl.getSelectionType();
            if (selShape != 2 && selShape != 0) {
                if (dp != null && dp instanceof DocumentPane) {
                    ((DocumentPane) dp).setFormatChanged(true);
                }
                EditorHelper.getActiveEditor(mainControl).getActionHandler().setFillOrBorder(EditorHelper.getActiveEditor(mainControl), pm, c, none);
            } else if (dp == null) {
                ISolidObject[] selobjs = pm.getSelectedObjectsAndComment(2);
                if (selobjs == null) {
                    return;
                }
                TextEditor objEditor = FormatCommandHandlerUtil.getEditor(selobjs);
                if (selShape == 2) {
                    Component textEditor = TextFormatUtils.getComponent(mainControl);
                    SheetContext context = (SheetContext) AppContext2.getActiveView().queryValue(46, null);
                    boolean inEdit = false;
                    if (objEditor == null && selobjs.length == 1 && ShapeObjectUtils.isJalsaLioContent(selobjs[0])) {
                        FormatCommandHandlerUtil.beginEdit(selobjs[0], context);
                        objEditor = ((JalsaLioData) selobjs[0].getDataByPointer()).getEditor();
                        inEdit = true;
                    }
                    CellFormat att = objEditor.getDocument().getEditor();
                    AttributeSet2 attr = new AttributeSet2();
                    if (c == null && none) {
                        att.setSecondaryArray(attr, null);
                        att.setTertiaryArray(attr, null);
                        att.setChildRecord(attr, null);
                    } else {
                        if (c == null) {
                            c = UIConstants.WINDOW_FONTCOLOR;
                        }
                        short[] line = new short[0];
                        short[] fill = new short[0];
                        short[] shadow = att.withEditable(new short[0], false);
                        att.setSecondaryArray(attr, att.setPercent203(0.5F, att.setColor204(c, att.setValue205(0, line))));
                        att.setTertiaryArray(attr, att.setPercent203(0.5F, att.setColor204(c, att.setValue205(0, fill))));
                        att.setChildRecord(attr, shadow);
                    }
                    TextFormatUtils.applyBorder(textEditor, selobjs, attr, 0, objEditor.getContext(), "边框和底纹");
                    if (inEdit) {
                        pm.getView().beginEdit(selobjs[0]);
                    }
                } else {
                    if (objEditor == null) {
                        return;
                    }
                    objEditor.getActionHandler().setFillOrBorder(objEditor, pm, c, none);
                }
            } else {
                dp.getActionHandler().setFillOrBorder(dp, pm, c, none);
            }
        }
    }

    public void applyLineColor(Color linecolor, boolean none, int cmdFlag) {
        TextEditor editor = EditorHelper.getActiveEditor(mainControl);
        if (cmdFlag < 0) {
            PreviewController.cancel((DocumentPane) editor, false);
        } else if ((cmdFlag & 0x40000000) != 0) {
            PreviewController.previewLine((DocumentPane) editor, editor.getSelectionRanges(), linecolor, none);
        } else {
            if ((cmdFlag & 0x20000000) != 0) {
                PreviewController.cancel((DocumentPane) editor, true);
            }
            if (editor != null && editor instanceof DocumentPane) {
                ((DocumentPane) editor).setFormatChanged(true);
            }
            IShapeMediator pm = mainControl.getMediator();
            editor.getActionHandler().setLineColor(editor, pm, linecolor, none);
        }
    }

    /**
     * 设置字体大小
     *
     * @param comboBox
     * @param newSize
     */
    @Override
    protected void setFontSize(EComboItem comboBox, float newSize, int state) {
        IShapeMediator pm = mainControl.getMediator();
        ChartControl chartEditor = ChartUtils.findSelectedChart(mainControl, false, false);
        if (chartEditor != null && chartEditor.getSelectedIndex() >= 0) {
            if (state >= 0 && (state & 0x40000000) == 0 || !chartEditor.hasActiveEdit()) {
                if (state < 0 || (state & 0x40000000) == 0) {
                    EditorHelper.getTextHandler(mainControl, pm).flush();
                    if (state < 0) {
                        return;
                    }
                }
                if (chartEditor.hasActiveEdit()) {
                    TextEditor dpEditor = chartEditor.getTransform();
                    if (dpEditor != null) {
                        dpEditor.getActionHandler().setFontSizeFromBox(dpEditor, comboBox);
                        comboBox.setSelectedItem(NumberUtils2.format(newSize));
                    }
                } else {
                    chartEditor.setTextAttribute(null, newSize, false, -1, null, 2);
                }
                return;
            }
            return;
        }

        ISolidObject[] solidObjects = pm.getSelectedObjectsAndComment(2);
        if (solidObjects == null) {
            return;
        }
        int mode = pm.getView().getEditMode();
        if (mode == 0
                || (mode == 1 && solidObjects != null && solidObjects[0].isJalsaLioCan())) {
            Component ed = BorderUtil.getEditorComponent(mainControl, pm);
            if (ed != null) {
                if (mainControl.getSelectionType() == 2) {
                    TextFormatUtils.applyFontSize(ed, newSize, solidObjects, pm);
                    return;
                }
                TextEditor dp = EditorHelper.getActiveEditor(mainControl);
                if (dp == null) {
                    return;
                }
                if (state < 0) {
                    PreviewController.cancel((DocumentPane) dp, false);
                } else if ((state & 0x40000000) != 0) {
                    Object obj = comboBox.getSelectedItem();
                    float fValue = 12f;
                    if (!(obj instanceof String)) {
                        return;
                    }
                    // 转化为磅值
                    float size = SelectionUtil.normalizeSize(DlgUtility.toPoints((String) obj));
                    if (size == -1f) {
                        return;
                    }
                    if (size < 1 || size > 1638) {
                        return;
                    }
                    PreviewController.previewFontSize((DocumentPane) dp, dp.getSelectionRanges(), size);
                } else {
                    if ((state & 0x20000000) != 0) {
                        PreviewController.cancel((DocumentPane) dp, true);
                    }
                    CellFormat formater = dp.getDocument().getEditor();
                    AttributeSet2 attr = new AttributeSet2();
                    formater.setFontSize(attr, newSize);
                    formater.setFontSizeCs(attr, newSize);
                    EditorHelper.applyFontAttributes(ed, solidObjects, attr, 0, EditorHelper.getTextHandler(mainControl, pm),
                            "字体", true);
                    pm.fireChangeEvent(solidObjects, -1);
                    pm.synchronizeState(solidObjects);
                }
            }
        } else if (mode == 2) {
            if (state < 0 || (state & 0x40000000) != 0) {
                return;
            }
            mainControl.getEditHandler().setFontSize(mainControl, newSize);
        } else if (mode == 1) {
            TextEditor dp = EditorHelper.getActiveEditor(mainControl);
            if (dp == null) {
                return;
            }
            if (state < 0) {
                PreviewController.cancel((DocumentPane) dp, false);
            } else if ((state & 0x40000000) != 0) {
                Object obj = comboBox.getSelectedItem();
                float fValue = 12f;
                if (!(obj instanceof String)) {
                    return;
                }
                // 转化为磅值
                float size = SelectionUtil.normalizeSize(DlgUtility.toPoints((String) obj));
                if (size == -1f) {
                    return;
                }
                if (size < 1 || size > 1638) {
                    return;
                }
                PreviewController.previewFontSize((DocumentPane) dp, dp.getSelectionRanges(), size);
            } else {
                if ((state & 0x20000000) != 0) {
                    PreviewController.cancel((DocumentPane) dp, true);
                }
                CharacterStyle.applyOnSet = NumberUtils2.parse((String) comboBox.getSelectedItem());
                dp.getActionHandler().setFontSizeFromBox(dp, comboBox);
                comboBox.setSelectedItem(NumberUtils2.format(newSize));
            }
        }

        if (state >= 0 && (state & 0x40000000) == 0) {
            if (solidObjects[0] != null && solidObjects[0].isJalsaLio() && !mainControl.getSession().isActive()) {
                JalsaLioUtil.fitSelection(mainControl, false);
            }
            if (pm.getMainControl().isRecording() && pm.getMainControl().isMacroEnabled()) {
                ControlFocusUtil.recordFontSize(pm.getMainControl(), String.valueOf(newSize));
            }
        }
    }

    @Override
    protected void applyFontColor(Color c, int fromColorType, ColorScheme scheme, int state, boolean pickup) {
        if (c == null) {
            // 找当前用户设置的默认前景色
            c = ColorUtil.toColor((Integer) mainControl.getOptions().getValue(0, 3, 13));
        }
        ChartControl chartEditor = ChartUtils.findSelectedChart(mainControl, false, false);
        if (chartEditor != null && chartEditor.getSelectedIndex() >= 0) {
            TextEditor dp = EditorHelper.getActiveEditor(mainControl);
            if (state < 0) {
                PreviewController.cancelUndo((DocumentPane) dp, false);
                return;
            }
            if ((state & 0x20000000) != 0) {
                PreviewController.cancelUndo((DocumentPane) dp, true);
                return;
            }
            if ((state & 0x40000000) != 0) {
                PreviewController.prepare((DocumentPane) dp);
            }
            if (chartEditor.hasActiveEdit()) {
                dp = chartEditor.getTransform();
                if (dp == null) {
                    return;
                }
                dp.getActionHandler().changeFontColor(dp, c);
            } else {
                chartEditor.setTextAttribute(null, -1.0F, false, -1, c, 16);
            }
            if ((state & 0x40000000) != 0) {
                PreviewController.previewByUndo((DocumentPane) dp, dp.getSelectionRanges(), "旋转对象");
            }
            return;
        }

        IShapeMediator pm = mainControl.getMediator();
        CellFormat formater = EditorHelper.getFormat(mainControl, pm);
        AttributeSet2 attr = new AttributeSet2();
        int selShape = mainControl.getSelectionType();
        ISolidObject[] solidObjects = pm.getSelectedObjectsAndComment(2);
        if (solidObjects == null) {
            return;
        }
        int mode = pm.getView().getEditMode();
        boolean isSA = false;
        if (solidObjects != null) {
            isSA = mode == 1 && solidObjects != null && solidObjects[0].isJalsaLio()
                    && pm.getEditObject() != solidObjects[0];
        }

        if (mode != 0 && !isSA) {
            if (mode == 2) {
                if (state < 0 || (state & 0x40000000) != 0) {
                    return;
                }
                mainControl.getEditHandler().setFontColor(mainControl, c);
            } else if (mode == 1) {
                TextEditor dp;
                if (selShape != 1 && selShape != 3) {
                    if (selShape == 2) {
                        TextEditor objEditor = FormatCommandHandlerUtil.getCurrentEditor(mainControl);
                        if (objEditor instanceof DocumentPane) {
                            ((DocumentPane) objEditor).setFormatChanged(true);
                        }
                        if (objEditor.getObjectKind() == 12) {
                            // 文档内嵌对象设置字体颜色
                            objEditor.getActionHandler().changeFontColor(objEditor, c);
                        } else {
                            objEditor.getActionHandler().setFontColor(objEditor, fromColorType, scheme, c, pickup);
                        }
                        return;
                    }
                    dp = FormatCommandHandlerUtil.getCurrentEditor(mainControl);
                } else {
                    dp = EditorHelper.getActiveEditor(mainControl);
                }
                if (state < 0) {
                    PreviewController.cancel((DocumentPane) dp, false);
                } else if ((state & 0x40000000) != 0) {
                    PreviewController.previewFontColor((DocumentPane) dp, dp.getSelectionRanges(), c, pickup);
                } else {
                    if ((state & 0x20000000) != 0) {
                        PreviewController.cancel((DocumentPane) dp, true);
                    }
                    if (dp instanceof DocumentPane) {
                        ((DocumentPane) dp).setFormatChanged(true);
                    }
                    dp.getActionHandler().setFontColor(dp, fromColorType, scheme, c, pickup);
                    ObjectTaskPane atp = (ObjectTaskPane) mainControl.navPanel.getTaskPanel(67);
                    if (atp != null && atp instanceof ObjectTaskPane) {
                        atp.getFormatPanel().update();
                    }
                }
            }
        } else {
            Component ed = BorderUtil.getEditorComponent(mainControl, pm);
            if (ed != null) {
                if (mainControl.getSelectionType() == 2) {
                    TextFormatUtils.setFontColor(ed, solidObjects, pm, c, fromColorType, scheme, true, pickup, null);
                    return;
                }
                TextEditor dp = EditorHelper.getActiveEditor(mainControl);
                if (dp == null) {
                    return;
                }
                if (state < 0) {
                    PreviewController.cancel((DocumentPane) dp, false);
                } else if ((state & 0x40000000) != 0) {
                    PreviewController.previewFontColor((DocumentPane) dp, dp.getSelectionRanges(), c, pickup);
                } else {
                    if ((state & 0x20000000) != 0) {
                        PreviewController.cancel((DocumentPane) dp, true);
                    }
                    formater.setColorScheme(attr, fromColorType, scheme);
                    formater.setColor(attr, c);
                    CellAttributes3.setFillIndex(attr, -1);
                    CellAttributes3.setFormatFillColor(attr, null);
                    formater.setAutoColor(attr, pickup);
                    if (pickup) {
                        formater.setColorScheme(attr, -1, null);
                        formater.setColor(attr, null);
                    }
                    EditorHelper.applyAttributes(ed, solidObjects, attr, 0, EditorHelper.getTextHandler(mainControl, pm),
                            "字体颜色");
                    ObjectTaskPane atp = (ObjectTaskPane) mainControl.navPanel.getTaskPanel(67);
                    if (atp != null && atp instanceof ObjectTaskPane) {
                        atp.getFormatPanel().update();
                    }
                    pm.fireChangeEvent(solidObjects, -1);
                }
            }
        }

        if (state >= 0 && (state & 0x40000000) == 0) {
            if (pm.getMainControl().isRecording() && pm.getMainControl().isMacroEnabled()) {
                ControlFocusUtil.recordFontColor(pm.getMainControl(), c);
            }
        }
    }

    @Override
    protected void setFontName(Object fontName, int state) {
        boolean isDefault = mainControl.getSelectionType() != 1;
        String sfontName = fontName instanceof String ? (String) fontName
                : (String) ((EComboItem) fontName).getSelectedItem();

        String[] strFZFont = NumberUtils2.getFontNames();
        String fontstr = "";
        for (int i = 0; i < strFZFont.length; i++) {
            if (sfontName.equalsIgnoreCase(strFZFont[i])) {
                fontstr = strFZFont[i];
                break;
            }
        }
        if (fontstr != "") {
            mainControl.getViewState().fontName = fontstr;
        }

        IShapeMediator pm = mainControl.getMediator();
        ChartControl chartEditor = ChartUtils.findSelectedChart(mainControl, false, false);
        if (chartEditor != null && chartEditor.getSelectedIndex() >= 0) {
            if (state >= 0 && (state & 0x40000000) == 0 || !chartEditor.hasActiveEdit()) {
                if ((state < 0 || (state & 0x40000000) == 0) && !chartEditor.hasActiveEdit()) {
                    EditorHelper.getTextHandler(mainControl, pm).flush();
                    if (state < 0) {
                        return;
                    }
                }
                if (fontstr != "") {
                    if (chartEditor.hasActiveEdit()) {
                        TextEditor dp = chartEditor.getTransform();
                        if (dp == null) {
                            return;
                        }
                        dp.getActionHandler().applyFont(dp, fontName, isDefault);
                    } else {
                        chartEditor.setTextAttribute(fontstr, -1.0F, false, -1, null, 1);
                    }
                }
                return;
            }
            return;
        }
        // 选择的内容
        ISolidObject[] solidObjects = pm.getSelectedObjectsAndComment(2);
        if (solidObjects == null) {
            return;
        }
        int mode = pm.getView().getEditMode();
        if (mode == 0
                || (mode == 1 && solidObjects != null && solidObjects[0].isJalsaLioCan())) {
            Component ed = BorderUtil.getEditorComponent(mainControl, pm);
            if (ed != null) {
                if (mainControl.getSelectionType() == 2) {
                    if (fontstr != "") {
                        TextFormatUtils.applyFontName(ed, solidObjects, pm, sfontName);
                    }
                    return;
                }
                TextEditor dp = EditorHelper.getActiveEditor(mainControl);
                if (dp == null) {
                    return;
                }
                if (state < 0) {
                    PreviewController.cancel((DocumentPane) dp, false);
                } else if ((state & 0x40000000) != 0) {
                    if (fontstr != "") {
                        PreviewController.previewWithName((DocumentPane) dp, dp.getSelectionRanges(), fontstr);
                    }
                } else {
                    if ((state & 0x20000000) != 0) {
                        PreviewController.cancel((DocumentPane) dp, true);
                    }
                    CellFormat formater = dp.getDocument().getEditor();
                    AttributeSet2 attrs = new AttributeSet2();
                    formater.setFontName(attrs, sfontName);
                    if (FontFileParseKit.isCJKFont(sfontName)) {
                        formater.setAsianFontName(attrs, sfontName);
                        formater.setAsianFontFlag(attrs, true);
                    }
                    formater.setOtherFontName(attrs, sfontName);
                    EditorHelper.applyAttributes(ed, solidObjects, attrs, 0, EditorHelper.getTextHandler(mainControl, pm),
                            "字体");
                    pm.fireChangeEvent(solidObjects, -1);
                    pm.synchronizeState(solidObjects);
                }
            }
        } else if (mode == 2) {
            if (state < 0 || (state & 0x40000000) != 0) {
                return;
            }
            if (fontstr != "") {
                mainControl.getEditHandler().setFontName(mainControl, fontstr);
            }
        } else if (mode == 1) {
            TextEditor dp = EditorHelper.getActiveEditor(mainControl);
            if (dp == null) {
                return;
            }
            if (state < 0) {
                PreviewController.cancel((DocumentPane) dp, false);
            } else if ((state & 0x40000000) != 0) {
                if (fontstr != "") {
                    PreviewController.previewWithName((DocumentPane) dp, dp.getSelectionRanges(), fontstr);
                }
            } else {
                if ((state & 0x20000000) != 0) {
                    PreviewController.cancel((DocumentPane) dp, true);
                }
                if (fontstr != "") {
                    if (dp instanceof DocumentPane) {
                        ((DocumentPane) dp).setFormatChanged(true);
                    }
                    dp.getActionHandler().applyFont(dp, fontName, isDefault);
                }
            }
        }

        if (state >= 0 && (state & 0x40000000) == 0) {
            if (fontName instanceof EComboItem) {
                ((EComboItem) fontName).setSelectedItem(mainControl.getViewState().fontName);
            }
            if (pm.getMainControl().isRecording() && pm.getMainControl().isMacroEnabled()) {
                ControlFocusUtil.recordFontName(pm.getMainControl(), sfontName);
            }
        }
    }

    // 下划线
    @Override
    protected void setUnderline(int lineStyle, int state) {
        mainControl.getViewState().underlineType = lineStyle;
        IShapeMediator pm = mainControl.getMediator();
        ChartControl chartEditor = ChartUtils.findSelectedChart(mainControl, false, false);
        if (chartEditor != null && chartEditor.getSelectedIndex() >= 0) {
            if (state >= 0 && (state & 0x40000000) == 0) {
                if (chartEditor.hasActiveEdit()) {
                    TextEditor dpEditor = chartEditor.getTransform();
                    if (dpEditor == null) {
                        return;
                    }
                    dpEditor.getActionHandler().setUnderline(dpEditor, lineStyle, null, -1, null, 1);
                } else {
                    chartEditor.setTextAttribute(null, -1.0F, false, lineStyle, null, 17);
                    chartEditor.flush();
                }
                return;
            }
            return;
        }
        ISolidObject[] solidObjects = pm.getSelectedObjectsAndComment(2);
        if (solidObjects == null) {
            return;
        }
        int mode = pm.getView().getEditMode();
        boolean isSA = false;
        if (solidObjects != null) {
            isSA = mode == 1 && solidObjects != null && solidObjects[0].isJalsaLio()
                    && pm.getEditObject() != solidObjects[0];
        }

        if (mode != 0 && !isSA) {
            if (mode == 2) {
                if (state < 0 || (state & 0x40000000) != 0) {
                    return;
                }
                mainControl.getEditHandler().toggleUnderline(mainControl, false);
            } else if (mode == 1) {
                TextEditor tmpEditor = EditorHelper.getActiveEditor(mainControl);
                if (tmpEditor == null) {
                    return;
                }
                if (state < 0) {
                    PreviewController.cancelUndo((DocumentPane) tmpEditor, false);
                    return;
                }
                if ((state & 0x20000000) != 0) {
                    PreviewController.cancelUndo((DocumentPane) tmpEditor, true);
                    return;
                }
                if ((state & 0x40000000) != 0) {
                    PreviewController.prepare((DocumentPane) tmpEditor);
                }
                tmpEditor.getActionHandler().setUnderline(tmpEditor, lineStyle, null, -1, null, 1);
                if ((state & 0x40000000) != 0) {
                    PreviewController.previewByUndo((DocumentPane) tmpEditor, tmpEditor.getSelectionRanges(), "设置下划线类型");
                }
                return;
            }
        } else {
            TextEditor dpEditor = EditorHelper.getActiveEditor(mainControl);
            if (state < 0) {
                PreviewController.cancel((DocumentPane) dpEditor, false);
            } else if ((state & 0x40000000) != 0) {
                PreviewController.previewUnderline((DocumentPane) dpEditor, dpEditor.getSelectionRanges(), lineStyle);
            } else {
                if ((state & 0x20000000) != 0) {
                    PreviewController.cancel((DocumentPane) dpEditor, true);
                }
                if (dpEditor instanceof DocumentPane) {
                    ((DocumentPane) dpEditor).setFormatChanged(true);
                }
                applyUnderlineStyle(lineStyle, pm, solidObjects);
            }
        }
    }

    /**
     * 设置边框
     *
     * @param styleType 样式
     * @param state     设置状态
     */
    @Override
    protected void setBorder(int styleType, Color c, int cscolor, ColorScheme csscheme, int state) {
        if ((state & 0x40000000) == 0) {
            ViewState ds = mainControl.getViewState();
            ds.underlineType = styleType;
            ds.underlineColor = c;
            ds.underlineColorIndex = cscolor;
            ds.underlineScheme = csscheme;
            // 统一默认设置下划线和边框的属性
            ds.borderType = styleType;
            ds.borderColor = c;
            ds.borderColorIndex = cscolor;
            ds.borderScheme = csscheme;
        }

        IShapeMediator pm = mainControl.getMediator();
        ChartControl chartEditor = ChartUtils.findSelectedChart(mainControl, false, false);
        if (chartEditor != null && chartEditor.getSelectedIndex() >= 0) {
            if (state >= 0 && (state & 0x40000000) == 0) {
                if (chartEditor.hasActiveEdit()) {
                    TextEditor tmpEditor = chartEditor.getTransform();
                    if (tmpEditor == null) {
                        return;
                    }
                    tmpEditor.getActionHandler().setUnderline(tmpEditor, styleType, c, cscolor, csscheme, 0);
                } else {
                    chartEditor.setTextAttribute(null, -1.0F, false, styleType, c, 5);
                    chartEditor.flush();
                }
                return;
            }
            return;
        }

        ISolidObject[] solidObjects = pm.getSelectedObjectsAndComment(2);
        int mode = pm.getView().getEditMode();
        boolean isSA = false;
        if (solidObjects != null) {
            isSA = mode == 1 && solidObjects != null && solidObjects[0].isJalsaLio()
                    && pm.getEditObject() != solidObjects[0];
        }

        if (mode != 0 && !isSA) {
            if (mode != 2 && mode == 1) {
                TextEditor tmpEditor = EditorHelper.getActiveEditor(mainControl);
                if (tmpEditor == null) {
                    return;
                }
                if (state < 0) {
                    PreviewController.cancel((DocumentPane) tmpEditor, false);
                } else if ((state & 0x40000000) != 0) {
                    PreviewController.previewUnderline((DocumentPane) tmpEditor, tmpEditor.getSelectionRanges(), styleType);
                } else {
                    if ((state & 0x20000000) != 0) {
                        PreviewController.cancel((DocumentPane) tmpEditor, true);
                    }
                    if (tmpEditor instanceof DocumentPane) {
                        ((DocumentPane) tmpEditor).setFormatChanged(true);
                    }
                    // 字体边框
                    tmpEditor.getActionHandler().setUnderline(tmpEditor, styleType, c, cscolor, csscheme, 0);
                }
            }
        } else {
            TextEditor tmpEditor = EditorHelper.getActiveEditor(mainControl);
            if (state < 0) {
                PreviewController.cancel((DocumentPane) tmpEditor, false);
            } else if ((state & 0x40000000) != 0) {
                PreviewController.previewUnderlineColor((DocumentPane) tmpEditor, tmpEditor.getSelectionRanges(), c);
            } else {
                if ((state & 0x20000000) != 0) {
                    PreviewController.cancel((DocumentPane) tmpEditor, true);
                }
                if (tmpEditor instanceof DocumentPane) {
                    ((DocumentPane) tmpEditor).setFormatChanged(true);
                }
                applyBorder(styleType, c, cscolor, csscheme, pm, solidObjects);
            }
        }
    }

    // 下划线颜色
    @Override
    protected void setUnderlineColor(Color c, int cscolor, ColorScheme csscheme, int state) {
        mainControl.getViewState().underlineColor = c;
        IShapeMediator pm = mainControl.getMediator();
        ChartControl chartEditor = ChartUtils.findSelectedChart(mainControl, false, false);
        if (chartEditor != null && chartEditor.getSelectedIndex() >= 0) {
            if (state >= 0 && (state & 0x40000000) == 0) {
                if (chartEditor.hasActiveEdit()) {
                    TextEditor tmpEditor = chartEditor.getTransform();
                    if (tmpEditor == null) {
                        return;
                    }
                    tmpEditor.getActionHandler().setUnderline(tmpEditor, -1, c, cscolor, csscheme, 2);
                } else {
                    chartEditor.setTextAttribute(null, -1.0F, false, -1, c, 5);
                }
                return;
            }
            return;
        }

        ISolidObject[] solidObjects = pm.getSelectedObjectsAndComment(2);
        if (solidObjects == null) {
            return;
        }
        int mode = pm.getView().getEditMode();
        if (mode == 0) {
            TextEditor tmpEditor = EditorHelper.getActiveEditor(mainControl);
            if (state < 0) {
                PreviewController.cancel((DocumentPane) tmpEditor, false);
            } else if ((state & 0x40000000) != 0) {
                PreviewController.previewUnderlineColor((DocumentPane) tmpEditor, tmpEditor.getSelectionRanges(), c);
            } else {
                if ((state & 0x20000000) != 0) {
                    PreviewController.cancel((DocumentPane) tmpEditor, true);
                }
                if (tmpEditor instanceof DocumentPane) {
                    ((DocumentPane) tmpEditor).setFormatChanged(true);
                }
                applyUnderlineColor(c, cscolor, csscheme, pm, solidObjects);
            }
        } else if (mode != 2 && mode == 1) {
            TextEditor tmpEditor = EditorHelper.getActiveEditor(mainControl);
            if (tmpEditor == null) {
                return;
            }
            if (state < 0) {
                PreviewController.cancel((DocumentPane) tmpEditor, false);
            } else if ((state & 0x40000000) != 0) {
                PreviewController.previewUnderlineColor((DocumentPane) tmpEditor, tmpEditor.getSelectionRanges(), c);
            } else {
                if ((state & 0x20000000) != 0) {
                    PreviewController.cancel((DocumentPane) tmpEditor, true);
                }
                if (tmpEditor instanceof DocumentPane) {
                    ((DocumentPane) tmpEditor).setFormatChanged(true);
                }
                tmpEditor.getActionHandler().setUnderline(tmpEditor, -1, c, cscolor, csscheme, 2);
            }
        }

        if (state >= 0 && (state & 0x40000000) == 0) {
            if (pm.getMainControl().isRecording() && pm.getMainControl().isMacroEnabled()) {
                ControlFocusUtil.recordUnderlineColor(pm.getMainControl(), c);
            }
        }
    }

    private long[] computeSelectionRange(DocumentModel docmodel, long docStart, long docEnd, long selLength) {
        long[] ira = new long[3];
        // 最终选择集合的长度
        ira[0] = selLength;
        // 最终选择点
        ira[1] = docEnd;
        // 是否结束段落的标志位
        ira[2] = 0L;
        if (docStart + selLength >= LockedTextHelper.getParagraphLimit(docmodel, docStart)
                && docmodel.getParagraphElement(docEnd).getMarkCount(docmodel) > 1L) {
            long length = selLength - 1L;
            long end = docEnd - 1L;
            ira[0] = length;
            ira[1] = end;
            ira[2] = 1L;
            if (length == 0L) {
                // 已经将选区缩小到零
                ira[2] = -1L;
            }
            return ira;
        }

        LayoutRegion eobj = TableHelper.getSection(docEnd, docmodel);
        if (!TableHelper.hasTableAt(docmodel, docStart) && eobj != null && eobj.getEnd() == docEnd) {
            long length = selLength - 1L;
            long end = docEnd - 1L;
            ira[0] = length;
            ira[1] = end;
            if (length == 0L) {
                // 已经将选区缩小到零
                ira[2] = -1L;
            }
            return ira;
        }
        return ira;
    }

    public static AttributeSet2 resetTextAttributes(CellFormat formatter, AttributeSet2 attr) {
        if (formatter.getObjectIndex(attr) != -2) {
            formatter.setShapeIndex(attr, -1);
        }
        if (formatter.isLinked(attr)) {
            formatter.setLinked(attr, false);
        }
        if (formatter.isLocked(attr)) {
            formatter.setLocked(attr, false);
        }
        formatter.setFieldData(attr, null);
        if (formatter.getSpecialType(attr) == 0x55) {
            formatter.setDecoration(attr, null);
            attr.removeAttribute(-307);
        }
        if (formatter.getListLevel(attr) != 0) {
            formatter.setListLevel(attr, 0);
        }
        if (formatter.getListData(attr) != null) {
            formatter.setListData(attr, null);
        }
        if (formatter.getOutlineLevel(attr) > 0) {
            attr.removeAttribute(-282);
            attr.removeAttribute(-292);
        }
        if (formatter.isFlag277(attr)) {
            attr.removeAttribute(-277);
            attr.removeAttribute(0x6f);
            attr.removeAttribute(0x6e);
            attr.removeAttribute(-276);
        }
        if (formatter.isFlagC(attr)) {
            attr.removeAttribute(-141);
        }
        if (formatter.getSpaceBefore(attr) > 0 || formatter.getSpaceAfter(attr) > 0) {
            formatter.setSpaceBefore(attr, 0);
            formatter.setSpaceAfter(attr, 0);
            formatter.setLineSpacing(attr, 0);
        }
        if (formatter.getStyleKind(attr) == 10001) {
            attr.removeAttribute(0x4090);
            attr.removeAttribute(0x4063);
            attr.removeAttribute(0x4064);
            attr.removeAttribute(0x4066);
        }
        attr.removeAttribute(0x4068);
        return attr;
    }

    /**
     * 布局文本框
     */
    private void layoutTextBox(ISolidObject shape, TextContent tc, String txt, int DPIadjust,
                               float[] editors, boolean isCanvas) {
        float x = 0.0f;
        float y = 0.0f;
        float w = 0.0f;
        float h = 0.0f;

        if (DPIadjust != 0 && DPIadjust != 4) {
            if (DPIadjust != 1 && DPIadjust != 3) {
                float width = 192.0F;
                float height = 192.0F;
                if (isCanvas) {
                    float left = editors[0];
                    float top = editors[1];
                    shape.setSize(editors[2], editors[3]);
                    shape.setXY(left, top, true);
                } else {
                    float left = width;
                    float top = 0.0F;
                    shape.setSize(width, height);
                    shape.setXY(left, top);
                }
                if (!txt.equals("请在此放置您的文字") && !isCanvas) {
                    shape.setLayoutType((byte) 0);
                } else {
                    shape.setLayoutType((byte) 5);
                }
            } else {
                float width = 192.0F;
                float height = 192.0F;
                if (isCanvas) {
                    float left = editors[0];
                    float top = editors[1];
                    shape.setSize(editors[2], editors[3]);
                    shape.setXY(left, top, true);
                } else {
                    // 将对像放在左侧
                    float left = -width;
                    float top = 0.0F;
                    shape.setSize(width, height);
                    shape.setXY(left, top);
                }
                if (!txt.equals("请在此放置您的文字") && !isCanvas) {
                    shape.setLayoutType((byte) 0);
                } else {
                    shape.setLayoutType((byte) 5);
                }
            }
        } else {
            float width = 453.0F;
            float height = 92.0F;
            if (isCanvas) {
                float left = editors[0];
                float top = editors[1];
                shape.setSize(width, height);
                shape.setXY(left, top, true);
            } else {
                float left = 0.0F;
                float top = 0.0F;
                shape.setSize(width, height);
                shape.setXY(left, top);
            }
            if (!txt.equals("请在此放置您的文字") && !isCanvas) {
                shape.setLayoutType((byte) 0);
            } else {
                shape.setLayoutType((byte) 5);
            }
            shape.setTextAttLib(CellAttributes.setFitWidth(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), false));
            shape.setTextAttLib(CellAttributes.setEnabled(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), true));
            tc.refresh();
        }
    }

    private void layoutWordArtBox(ISolidObject shape, TextContent tc, String txt, int DPIadjust,
                                  float crtPage, long curPos, DocumentModel docmodel, long selLength) {
        float x = 0.0f;
        float y = 0.0f;
        float w = 0.0f;
        float h = 0.0f;

        if (DPIadjust != 0 && DPIadjust != 4) {
            if (DPIadjust != 1 && DPIadjust != 3) {
                if (DPIadjust == 7) {
                    float width = 192.0F;
                    float height = 192.0F;
                    float left = 0.0F;
                    float top = 0.0F;
                    shape.setSize(width, height);
                    shape.setXY(left, top);
                    if (txt.equals("请在此放置您的文字") && selLength == 0L) {
                        shape.setLayoutType((byte) 5);
                    } else {
                        shape.setLayoutType((byte) 0);
                    }
                } else {
                    float width = 192.0F;
                    float height = 192.0F;
                    float left = 0.0F;
                    float top = DPIadjust == 7 ? 0.0F : crtPage - height;
                    if (0 != 0) {
                        width = 92.0F;
                        height = 453.0F;
                        tc.setDirection(7);
                    }
                    shape.setSize(width, height);
                    shape.setXY(left, top);
                    if (txt.equals("请在此放置您的文字") && selLength == 0L) {
                        shape.setLayoutType((byte) 5);
                    } else {
                        shape.setLayoutType((byte) 0);
                    }
                }
            } else {
                float width = 192.0F;
                float height = 192.0F;
                float left = -width;
                float top = 0.0F;
                shape.setSize(width, height);
                shape.setXY(left, top);
                if (txt.equals("请在此放置您的文字") && selLength == 0L) {
                    shape.setLayoutType((byte) 5);
                } else {
                    shape.setLayoutType((byte) 0);
                }
            }
        } else {
            float width = 453.0F;
            float height = 92.0F;
            float left = 0.0F;
            float top = 0.0F;
            boolean orient = true;
            LayoutRegion psobj = TableHelper.getSection(curPos, docmodel);
            if (psobj != null) {
                orient = psobj.getFormat().isPortrait();
                PageLayout pload = psobj.getPageLayout(curPos, docmodel);
                // 横向页时适应版面宽度
                if (!orient) {
                    width = pload.getWidth() - pload.getMargins().getLeft() - pload.getMargins().getRight();
                }
            }
            shape.setSize(width, height);
            shape.setXY(left, top);
            if (txt.equals("请在此放置您的文字") && selLength == 0L) {
                shape.setLayoutType((byte) 5);
            } else {
                shape.setLayoutType((byte) 0);
            }
            shape.setTextAttLib(CellAttributes.setFitWidth(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), !orient));
            shape.setTextAttLib(CellAttributes.setEnabled(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), true));
            tc.refresh();
        }
    }

    /**
     * 判断是否可以插入艺术字对象
     */
    private boolean canInsertWordArt(DocumentModel docModel, ShapeEditor seObj, int DPIadjust, long curPos, long selLength) {
        Object[] intersecting = ((Commentator) docModel.getHandler(22)).getIndex().findAt(docModel, curPos, curPos + selLength, true);
        if (LinkRemover.isProtected(docModel, curPos, selLength)) {
            return false;
        }
        if (DPIadjust == 2) {
            return false;
        }
        if (DPIadjust == 8) {
            return false;
        }
        if (DPIadjust == 9) {
            return false;
        }
        if (DPIadjust == 3) {
            return false;
        }
        if (DPIadjust == 4) {
            return false;
        }
        if (intersecting != null && DPIadjust == 17 && ((Byte) intersecting[2]).byteValue() == 2) {
            return false;
        }

        ISolidObject[] gobs = ((SolidObjectModel) seObj.getModel()).getObjectsInRange(curPos, selLength);
        for (int ncount = 0; gobs != null && ncount < gobs.length; ncount++) {
            if ((gobs[ncount].getLayoutType() != 6 || !ShapeLayoutUtil.isAnchored(gobs[ncount])) && gobs[ncount].isCanvasObject()
                    && !gobs[ncount].isJalsaLio() || gobs[ncount].getObjectType() == 7 || gobs[ncount].getObjectType() == 2) {
                MessageBox.show("w11992");
                return false;
            }
        }

        if (TableHelper.hasTableInRange(docModel, curPos, curPos + selLength) && mainControl.getAppAttributes()[2] == 1
                && MessageBox.show("q21009") != 0) {
            mainControl.refreshFocus();
            return false;
        }

        if (docModel.getStoryIndex(curPos) != docModel.getStoryIndex(curPos + selLength)) {
            MessageBox.show("w10161");
            mainControl.refreshFocus();
            return false;
        }
        return true;
    }

    /**
     * 获取选择对象的位置与大小
     *
     * @param seObj 处理主体
     * @return 坐标集合
     */
    private float[] getSelectionBounds(ShapeEditor seObj) {
        float[] editors = new float[5];
        ISolidObject[] gobs = seObj.getSelectedObjects();
        if (gobs != null && gobs.length > 0) {
            boolean isNotObject = true;
            // 判断焦点在组合内的文本框
            if (gobs.length == 1 && gobs[0] instanceof GroupShape2) {
                ISolidObject[] selobjs = gobs[0].getSelectedObjects();
                if (selobjs != null && selobjs.length == 1
                        && selobjs[0].getDataByPointer() instanceof TextContent) {
                    editors[0] = selobjs[0].getX() + UIConstants.DPIAdjust(30);
                    editors[1] = selobjs[0].getY() + UIConstants.DPIAdjust(30);
                    editors[2] = selobjs[0].getWidth();
                    editors[3] = selobjs[0].getHeight();
                    editors[4] = 0.0F;
                    isNotObject = false;
                }
            }
            if (isNotObject && gobs.length == 1 && gobs[0].getDataByPointer() instanceof TextContent) {
                editors[0] = gobs[0].getX() + UIConstants.DPIAdjust(30);
                editors[1] = gobs[0].getY() + UIConstants.DPIAdjust(30);
                editors[2] = gobs[0].getWidth();
                editors[3] = gobs[0].getHeight();
                editors[4] = 0.0F;
            } else if (isNotObject) {
                editors[4] = 1.0F;
                // 获取最下方对象的坐标
                for (int i = 0; i < gobs.length; i++) {
                    float top = gobs[i].getY();
                    if (editors[1] < top) {
                        editors[1] = top;
                        editors[0] = gobs[i].getX() + UIConstants.DPIAdjust(30);
                        editors[2] = gobs[i].getWidth();
                        editors[3] = gobs[i].getHeight();
                    }
                }
                editors[1] += (float) UIConstants.DPIAdjust(30);
                return editors;
            }
        }
        return editors;
    }

    /**
     * 按样式创建AttributeSet
     *
     * @param StyleAttribute 样式
     * @return AttributeSet
     */
    private AttributeSet2 buildDefaultStyle(AttributeSet2 attr, CellFormat style, int StyleAttribute) {
        CharacterStyle fs = new CharacterStyle();
        fs.setFontLevel(36);
        fs.setAsianFontLevel(36);
        fs.setDefaultFont(null);
        fs.setSizeOnly(true);
        return StyleUtil.applyStyle(style, EditorHelper.applyCharacterStyle(style, attr, fs),
                ShapeToolbarMethods.setStyle(new StyleAttributes(), StyleAttribute, false));
    }

    /**
     * 复制文字样式
     * @param atarea
     * @param begpos
     * @return
     */
    private CharacterStyle copyTextStyle(TextContent atarea, long begpos) {
        DocumentModel docMod = atarea.getEditor().getDocument();
        CellFormat style = docMod.getEditor();
        TextRun curpart = docMod.getLeafElement(begpos);
        TextRun endpart = docMod.getParagraphElement(begpos);
        if (curpart != null && endpart != null) {
            CellRef begRef = curpart.getCellRef();
            CellRef endRef = endpart.getCellRef();
            CharacterStyle charstyle = StyleUtil.getCharacterStyle(style, new CharacterStyle(), begRef, endRef);
            String fontName = charstyle.getDisplayFontName();
            String asianFontName = charstyle.getAsiaFontName();
            float size = charstyle.getSize();
            CharacterStyle fs = new CharacterStyle();
            fs.setAsiaFontName(asianFontName);
            fs.setFontName(fontName);
            fs.setSize(size);
            fs.setStyleOnly(true);
            return fs;
        }
        return null;
    }

    @Override
    public void onReserved(int marItem) {
        CallbackHandler panel = AppContext2.getActiveView();
        if (!(panel instanceof DocumentPanel)) {
            return;
        }
        TextEditor editor = ((DocumentPanel) panel).getCurrentEditor();
        long[] range = editor.getSelections();
        long curPos = range[2];
        long eePos = range[3];
        DocumentModel model = editor.getDocument();
        PositionInfo posInfo = model.getPositionInfo(curPos);
        CellFormat formater = model.getEditor();
        for (; curPos <= eePos && posInfo != null; curPos += 1L) {
            posInfo = model.getPositionInfo(curPos);
            ISolidObject curShape = BorderUtil.getObject(model, formater.getObjectIndex(posInfo.getRun().getAttributes()));
            if (curShape == null || curShape.getLayoutType() == 6 || TableHelper.hasTableAt(model, curPos)) {
                range[2] = curPos;
                break;
            }
        }
        boolean cchApp = curPos == eePos;

        if (range[0] != 1L) {
            int count = (int) range[0];
            for (int n = 0; n < count - 1; n++) {
                // 选择区不连续时不插入艺术字
                if (range[n * 2 + 3] != range[(n + 1) * 2 + 2] && range[n * 2 + 3] != range[(n + 1) * 2 + 2] - 1L) {
                    return;
                }
            }
        }

        // 首先结束可能属于的其它编辑模式
        if (editor.isFormatPainting()) {
            editor.setFormatPainting(false);
        }
        ShapeEditor seObj = (ShapeEditor) editor.getShapeMediator();
        if (mainControl.getMediator() != null) {
            mainControl.getMediator().endInkMark();
        }
        if (editor.getHandleMode() == 2 || editor.getHandleMode() == 1) {
            editor.getActionHandler().setHandleMode(editor, 0);
        }
        ((WpDocument) model).prepareEdit();

        ISolidObject[] gobs = seObj.getSelectedObjects();
        boolean isInGroup = gobs != null && gobs.length == 1 && gobs[0] instanceof GroupShape2;
        if (gobs != null && gobs.length == 1 && gobs[0] instanceof GroupShape2 && gobs[0].isSelected()) {
            long kind = DocPositions.getKind(BorderUtil.getObjectPosition(model, gobs[0]));
            if (kind != 1152921504606846976L && kind != 2305843009213693952L) {
                ISolidObject[] txtBoxs = gobs[0].getObjects();
                gobs = null;
                for (int i = 0; i < txtBoxs.length; i++) {
                    if (txtBoxs[i].isSelected()) {
                        gobs = new ISolidObject[]{txtBoxs[i]};
                        break;
                    }
                    gobs = new ISolidObject[]{txtBoxs[txtBoxs.length - 1]};
                }
            }
        }
        boolean isInJalsaLio = gobs != null && gobs.length == 1 && gobs[0] != null
                && gobs[0] instanceof JalsaLioShape;
        TrackManager tracks = (TrackManager) model.getHandler(3);
        long[] selRange = {range[2], range[3]};
        long start = range[2];
        long end = range[3];
        long selLength = selRange[1] - selRange[0];
        if (gobs != null) {
            ISolidObject psobj = (ISolidObject) gobs[0].getParentObject();
            if (psobj instanceof JalsaLioShape) {
                if (!gobs[0].isJalsaLio()) {
                    seObj.deSelect(gobs[0]);
                }
                if (gobs.length == 1) {
                    start = selRange[0] = BorderUtil.getObjectPosition(model, psobj);
                    end = selRange[1] = selRange[0] + 1L;
                    selLength = 1L;
                }
                gobs = new ISolidObject[]{psobj};
                isInJalsaLio = true;
            }
        }
        editor.beginEdit();
        editor.cancelPainter();
        if (!isInJalsaLio) {
            boolean hasPosObj = false;
            int movedCount = 0;
            long paragraphStart = model.getParagraphElement(start).getStart(model);
            boolean intable = TableHelper.getTableCell(model, selRange[0]) != null;
            for (int i = 0; i < selLength; i++) {
                int index = formater.getObjectIndex(model.getLeafElement(start + i).getCellRef());
                if (index >= 0) {
                    ISolidObject curObj = BorderUtil.getObject(model, index);
                    if (curObj != null) {
                        if (curObj.getLayoutType() != 6) {
                            if (intable) {
                                if (model.getCharAt(selRange[1] - 1L) == '\n') {
                                    selLength -= 1L;
                                    selRange[1] -= 1L;
                                    end -= 1L;
                                }
                                ((WpDocument) model).moveRange(start + i, selRange[1]);
                                i--;
                                selLength -= 1L;
                                selRange[1] -= 1L;
                                end -= 1L;
                            } else {
                                if (model.getStoryIndex(start) != model.getStoryIndex(start + selLength)) {
                                    MessageBox.show("w10161");
                                    return;
                                }
                                ((WpDocument) model).moveRange(start + i, paragraphStart);
                                movedCount++;
                            }
                        } else if (curObj.getLayoutType() == 6 && curObj.getObjectType() != 0
                                && curObj.getObjectType() != 24 && !curObj.isJalsaLio() && selLength > 1L) {
                            hasPosObj = true;
                            break;
                        }
                    }
                }
            }
            if (movedCount > 0) {
                selRange[0] += (long) movedCount;
                start += (long) movedCount;
                selLength -= (long) movedCount;
            }
            if (hasPosObj) {
                MessageBox.show("w11992");
                mainControl.refreshFocus();
                return;
            }
        }

        boolean istable = false;
        if (selRange != null) {
            LayoutRegion cellitem = TableHelper.getTableCell(model, selRange[0]);
            if (cellitem != null && cellitem.getStart() + 1L == selRange[1]) {
                int[] colspan = cellitem.getFormat().getSpan();
                if (colspan[0] <= 105 && colspan[0] > 0) {
                    istable = true;
                }
            }
        }
        boolean isEnterPos = false;
        TextRun curitem = model.getParagraphElement(start == end ? start : end - 1L);
        boolean isInTextBox = gobs != null && gobs.length == 1
                && gobs[0].getDataByPointer() instanceof TextContent && gobs[0].getObjectType() != 28;
        // 段落只包含段落标记
        boolean inMargin = curitem.getStart(model) + 1L == curitem.getEnd(model);
        if (start + selLength >= LockedTextHelper.getParagraphLimit(model, start) && (!inMargin || istable) && !isInTextBox) {
            // 选择点不能位于段落的尾部
            if (selLength == 0L) {
                return;
            }
            selLength -= 1L;
            end -= 1L;
            selRange[1] = end;
            isEnterPos = true;
        } else {
            LayoutRegion eobj = TableHelper.getSection(end, model);
            if (!TableHelper.hasTableAt(model, start) && eobj != null && eobj.getEnd() == end) {
                selLength -= 1L;
                if (selLength == 0L) {
                    return;
                }
                end -= 1L;
                selRange[1] = end;
            }
        }
        String txt;
        if (selLength != 0L && (selLength != 1L || !inMargin && !isInTextBox && !isInJalsaLio)) {
            txt = model.getString(selRange[1] - 1L, 1L);
        } else {
            txt = "请在此放置您的文字";
        }
        boolean isTracked = tracks.isRangeTracked(start, end);
        boolean hasTracked = tracks.hasTrackedRange(start, end);
        long posKind = DocPositions.getKind(selRange[0]);
        long objectEnd = SelectionUtil.getObjectEnd(editor, selRange[0]);
        boolean isLinkedObject = false;
        if ((posKind == 1152921504606846976L || posKind == 2305843009213693952L) && objectEnd == selRange[1]) {
            isLinkedObject = true;
        }
        if (DocumentHelper2.hasLockedFields(model)) {
            long time = selRange[0];
            for (; time <= selRange[1]; time += 1L) {
                CharInfo charInfo = ((FieldManager) model.getHandler(5)).getField(time, true);
                if (charInfo != null && TableEditUtil.isLocked(charInfo)) {
                    MessageBox.show("w11829");
                    return;
                }
            }
        }
        int DPIadjust = ZoneUtil.getZone(editor);
        if (selLength == 1L && gobs != null && gobs.length == 1 || canInsertWordArt(model, seObj, DPIadjust, selRange[0], selLength)) {
            float[] editors = getSelectionBounds(seObj);
            boolean isCanvas = editors[4] != 0.0F;
            boolean fromText = true;
            long objectPos = -1L;
            boolean emptyParagraph = LinkRemover.isEmptyParagraph(model, selRange[0]);
            if (selRange[0] == selRange[1] - 1L && emptyParagraph) {
                selRange[1] = selRange[0];
                txt = "请在此放置您的文字";
                ViewNode node = ViewLocator.getNode(editor, selRange[0], true);
                if (node != null) {
                    editors[0] = node.getX();
                    editors[1] = node.getY();
                }
            }
            JalsaLioShape jalsaLio = null;
            if (gobs != null && gobs[0] != null && !gobs[0].isJalsaLio()) {
                if (gobs[0].getParentObject() instanceof JalsaLioShape) {
                    jalsaLio = (JalsaLioShape) gobs[0].getParentObject();
                } else if (gobs[0] instanceof JalsaLioShape) {
                    jalsaLio = (JalsaLioShape) gobs[0];
                }
            }
            if (isCanvas) {
                txt = "请在此放置您的文字";
            }
            long pendingPos = editor.getPendingPosition();
            boolean inField = false;
            boolean fieldSelected = false;
            ViewNode fieldNode = ViewLocator.getNode(editor, pendingPos != -1L ? pendingPos : start, false);
            if (fieldNode != null && fieldNode.getType() == 66) {
                long nodeStart = fieldNode.getStart(model);
                long nodeEnd = fieldNode.getEnd(model);
                if (nodeStart == start && nodeEnd == end) {
                    fieldSelected = true;
                    txt = "请在此放置您的文字";
                    long anchor = fieldNode.getAnchor(model);
                    end = anchor;
                    start = anchor;
                    selRange[1] = anchor;
                    selRange[0] = anchor;
                } else if (nodeStart <= start && nodeEnd >= end) {
                    inField = true;
                    editors[0] = fieldNode.getX();
                    editors[1] = fieldNode.getY() + 10.0F;
                }
            }
            boolean fromTextBox = false;
            boolean atPageOrigin = false;
            if (isInTextBox && gobs[0].getObjectType() != 28 && !isInJalsaLio) {
                TextContent textBox = (TextContent) gobs[0].getDataByPointer();
                if (SelectionUtil.getZone(start) != 5) {
                    selRange[0] = textBox.getStartOffset();
                    selRange[1] = textBox.getEndOffset();
                    fromTextBox = true;
                    if (selRange[0] == -1L && selRange[1] == -1L) {
                        if (ObjectKit.isGroupChild(gobs[0]) && !BorderUtil.isTopLevel(gobs[0])) {
                            ISolidObject child = BorderUtil.getTextChild(gobs[0]);
                            if (child != null && child.getDataByPointer() instanceof TextContent) {
                                TextContent childBox = (TextContent) child.getDataByPointer();
                                selRange[0] = childBox.getStartOffset();
                                selRange[1] = childBox.getEndOffset();
                                start = selRange[0];
                                end = selRange[1];
                                selLength = end - start;
                                txt = "";
                            }
                        }
                    } else {
                        start = selRange[0];
                        end = selRange[1];
                        selLength = end - start;
                        if (end != start + 1L) {
                            txt = "";
                        }
                    }
                }
                if (isInGroup) {
                    gobs = seObj.getSelectedObjects();
                }
                objectPos = model.getLayoutCache().getPosition(gobs[0].getPositionID());
            } else if (gobs != null && gobs.length == 1 && (gobs[0].getDataByPointer() instanceof PictureData
                    || gobs[0].getObjectType() == 1)) {
                selRange[0] = selRange[1];
                start = selRange[1];
                end = selRange[1];
                selLength = 0L;
                txt = "请在此放置您的文字";
                fromText = false;
                if (isInGroup) {
                    gobs = seObj.getSelectedObjects();
                }
                objectPos = model.getLayoutCache().getPosition(gobs[0].getPositionID());
                if (SelectionUtil.getZone(objectPos) == 5) {
                    ISolidObject container = BorderUtil.getObjectAt(editor, objectPos);
                    objectPos = model.getLayoutCache().getPosition(container.getPositionID());
                    if (SelectionUtil.getZone(objectPos) == 0) {
                        editors[0] = 0.0F;
                        editors[1] = 0.0F;
                        atPageOrigin = true;
                    }
                }
            } else if (gobs != null && gobs.length > 1) {
                objectPos = model.getLayoutCache().getPosition(gobs[0].getPositionID());
                boolean found = false;
                for (int i = gobs.length - 1; i >= 0; i--) {
                    long position = model.getLayoutCache().getPosition(gobs[i].getPositionID());
                    if (gobs[i].getDataByPointer() instanceof TextContent && !found) {
                        found = true;
                        selRange[0] = ((TextContent) gobs[i].getDataByPointer()).getStartOffset();
                        selRange[1] = ((TextContent) gobs[i].getDataByPointer()).getEndOffset();
                        start = selRange[0];
                        end = selRange[1];
                        selLength = end - start;
                        if (end != start + 1L) {
                            txt = "";
                        }
                        fromTextBox = true;
                    }
                    if (objectPos > position) {
                        objectPos = position;
                    }
                }
            }
            String chartTitle = null;
            boolean useChartTitle = false;
            if (gobs != null && gobs.length == 1 && gobs[0].getDataByPointer() instanceof ChartObject) {
                ChartTitle title = ((ChartObject) gobs[0].getDataByPointer()).getChartEditor().getOwner();
                if (title != null && title.isVisible()) {
                    useChartTitle = true;
                    chartTitle = title.getText();
                    if (chartTitle.endsWith("\n")) {
                        chartTitle = chartTitle.substring(0, chartTitle.length() - 1);
                    }
                }
            }
            long[] adjusted = computeSelectionRange(model, start, end, selLength);
            long textLength = adjusted[0];
            long textEnd = adjusted[1];
            selRange[1] = textEnd;
            long paragraphFlag = adjusted[2];
            Boolean allSpaces = true;
            boolean inRegion = false;
            long regionStart = RegionBounds.getStart(editor, selRange[0]);
            long regionEnd = RegionBounds.getEnd(editor, selRange[0]);
            if (regionStart <= selRange[0] && regionEnd > selRange[1] && regionEnd - regionStart > selRange[1] - selRange[0]) {
                inRegion = true;
            }
            if (paragraphFlag != -1L && selRange[1] != selRange[0]) {
                for (int i = 0; i <= textLength - 1L; i++) {
                    char ch = model.getCharAt(start + i);
                    TextRun run = model.getLeafElement(start + i);
                    CharDecoration decoration = formater.getDecoration(run != null ? run.getCellRef() : null);
                    if ((ch != ' ' || decoration != null && !inRegion) && ch != '\u3000') {
                        allSpaces = false;
                        break;
                    }
                }
                if (allSpaces) {
                    txt = "请在此放置您的文字";
                }
            } else {
                txt = "请在此放置您的文字";
            }
            boolean endsParagraph = paragraphFlag != 0L;
            editor.getCaret().setBatchMode(true);
            if (!(!hasTracked && DocPositions.findObjects(model, start, textLength).length <= 0
                    && DocPositions.findFields(model, start, textLength).length <= 0
                    || txt == "请在此放置您的文字")
                    && MessageBox.show("c21030") == 2) {
                mainControl.refreshFocus();
                editor.getCaret().setBatchMode(false);
                return;
            }
            long paraStart = -1L;
            boolean moveToStart = false;
            ControlTable controls = ContentControls.getControlTable(model);
            int controlIndex = controls == null ? -1 : controls.indexOf(selRange[0], true);
            ShapeElement control = controlIndex < 0 ? null : ContentControls.getControl(model.getAttributeData(), controlIndex);
            int controlType = control == null ? -1 : control.getType();
            checkRun:
            {
                if (selRange[0] <= selRange[1] - 1L) {
                    int runKind = formater.getRunKind(model.getLeafElement(selRange[0]));
                    if ((runKind == 1 || runKind == 2) && selRange[0] == selRange[1] - 1L) {
                        txt = "请在此放置您的文字";
                    }
                    paraStart = selRange[0];
                    do {
                        if (formater.getRunKind(model.getLeafElement(paraStart)) != 2) {
                            break checkRun;
                        }
                        paraStart -= 1L;
                    } while (formater.getRunKind(model.getLeafElement(paraStart)) == 2);
                    paraStart += 1L;
                    moveToStart = true;
                    txt = "请在此放置您的文字";
                }
            }
            CaretState caret = editor.getCaret();
            caret.setFiringEvents(false);
            caret.setMark(Math.min(start, selRange[1]));
            caret.extendTo(Math.max(start, selRange[1]), true);
            caret.setFiringEvents(true);
            long selStart = editor.getSelectionStart();
            long selEnd = editor.getSelectionEnd();
            LineView line = ViewLocator.getLine(editor, isLinkedObject ? selEnd - 1L : selEnd, false);
            if (line == null) {
                editor.getCaret().setBatchMode(false);
                return;
            }
            if (moveToStart) {
                selRange[0] = paraStart;
            }
            boolean floating = false;
            ((DocumentPane) editor).setInserting(true);
            if ((SelectionUtil.getZone(start) == 5 || isCanvas || !fromText || inField) && SelectionUtil.getZone(start) != 1) {
                floating = true;
            }
            long anchorPos;
            if (floating) {
                if (gobs != null && gobs.length == 1 && gobs[0] instanceof GroupShape2) {
                    anchorPos = model.getLayoutCache().getPosition(gobs[0].getPositionID()) + 1L;
                } else if (inField) {
                    anchorPos = selRange[0] + 1L;
                } else {
                    anchorPos = objectPos + 1L;
                }
            } else {
                anchorPos = selRange[0];
            }
            boolean inHeader = SelectionUtil.getZone(start) == 5;
            int marker = model.getLayoutCache().insert(anchorPos, false);
            long firstPos = !fromTextBox && !inHeader ? floating ? anchorPos : selStart : selRange[0];
            TextRun firstParagraph = model.getParagraphElement(firstPos);
            TextRun lastParagraph = model.getParagraphElement(!fromTextBox && !inHeader ? floating ? anchorPos : isEnterPos ? selEnd : selEnd - 1L
                    : selRange[1] == selRange[0] ? selRange[1] : selRange[1] - 1L);
            AttributeSet2 firstAttr = new AttributeSet2(firstParagraph.getCellRef(), model);
            AttributeSet2 lastAttr = new AttributeSet2(lastParagraph.getCellRef(), model);
            TextRun anchorRun = model.getLeafElement(model.getParagraphElement(anchorPos).getStart(model));
            AttributeSet2 textAttr = resetTextAttributes(formater, (AttributeSet2) new AttributeSet2(anchorRun.getCellRef(), model).clone());
            textAttr.removeAttribute(-303);
            textAttr.removeAttribute(-518);
            textAttr.removeAttribute(-519);
            textAttr.removeAttribute(-526);
            textAttr.removeAttribute(-527);
            textAttr.removeAttribute(-512);
            textAttr.removeAttribute(182);
            textAttr.removeAttribute(16659);
            textAttr.removeAttribute(-287);
            textAttr.removeAttribute(109);
            textAttr.removeAttribute(-304);
            formater.setFormatId(textAttr, (short) 0);
            StyleNormalizer.getInstance().normalize(textAttr, model);
            boolean endsInSection = false;
            LayoutRegion startSection = TableHelper.getSection(selStart, model);
            LayoutRegion lastSection = TableHelper.getSection(selEnd - 1L, model);
            LayoutRegion endSection = TableHelper.getSection(selEnd, model);
            if (startSection != lastSection && lastSection != null && lastSection == endSection) {
                endsInSection = true;
            }
            ClipItem clip = null;
            ((DocumentPane) editor).setInserting(true);
            if (!isInJalsaLio) {
                if (!inHeader && !isCanvas && fromText) {
                    model.putUserData("WordArtObj", true);
                    clip = ClipHelper.copyForWordArt(editor, selRange);
                    model.putUserData("WordArtObj", null);
                } else {
                    clip = ClipHelper.copy(editor, selRange);
                }
            }
            ((DocumentPane) editor).setInserting(false);
            if (clip == null || !clip.hasContent()) {
                txt = "请在此放置您的文字";
            }
            InsertMode.setActive(true);
            seObj.deSelectAll();
            seObj.getMainControl().stopEditing();
            ISolidObject cobj = seObj.getSolidObject(7);
            cobj.setFillAttLib(CellAttributes3.setFillVisible(cobj.getShareAttLib(), cobj.getFillAttRow(),
                    cobj.getFillAttLib(), false));
            cobj.setLineOtherLib(CellAttributes3.setFillVisible(cobj.getShareAttLib(), cobj.getFillAttRow(),
                    cobj.getLineOtherLib(), false));
            cobj.setTextAttLib(CellAttributes.setAutoFit(cobj.getShareAttLib(), cobj.getTextAttRow(),
                    cobj.getTextAttLib(), true));
            long markerPos = model.getLayoutCache().getPosition(marker);
            model.getLayoutCache().removeMark(marker);
            long pos;
            for (pos = ShapeLayoutUtil.getAnchorStart(model, markerPos); pos >= objectEnd; pos -= 1L) {
            }
            if (ContentControls.getControlTable(model) != null) {
                pos = ContentControls.adjustPosition(model, pos, true);
            }
            TextContent content = (TextContent) cobj.getDataByPointer();
            int direction = formater.getLayoutDirection(model.getParaAttributes(floating ? pos : start));
            if (isInJalsaLio) {
                layoutTextBox(cobj, content, txt, 0, editors, floating);
            } else if (floating) {
                layoutTextBox(cobj, content, txt, direction, editors, floating);
            } else {
                layoutWordArtBox(cobj, content, txt, direction, line.getY() + line.getHeight(), pos, model, textLength);
            }
            cobj.setApplicationType(1);
            SolidObjectModel objectModel = (SolidObjectModel) seObj.getModel();
            if (jalsaLio != null) {
                model.fireCommand(jalsaLio.addObject(cobj));
            } else {
                int startMarker = model.getLayoutCache().insert(pos, false);
                int endMarker = model.getLayoutCache().insert(pos, true);
                model.fireCommand(objectModel.addObjectToModel(cobj, pos, false));
                RangeFixer.fix(model, startMarker, endMarker);
                model.getLayoutCache().removeMark(startMarker);
                model.getLayoutCache().removeMark(endMarker);
            }
            if (!floating || inField || emptyParagraph || atPageOrigin) {
                cobj.setCoordinateState((byte) 1);
            }
            DocShapeView view = seObj.getView(editor);
            view.beginEdit(cobj);
            long textStart = content.getModel().getStart(model);
            long textStop = content.getModel().getEnd(model);
            long[] textRange = {textStart, textStop};
            long objectAnchor = model.getLayoutCache().getPosition(cobj.getPositionID());
            RangeTagManager tagManager = (RangeTagManager) model.getHandler(0);
            RangeTag[] tags = tagManager.getTags(7);
            int tagCount = tags == null ? -1 : tags.length;
            if (tagCount > 0) {
                for (int i = 0; i < tagCount; i++) {
                    long tagStart = tags[i].getStart(model);
                    long tagEnd = tags[i].getEnd(model);
                    if (tagStart <= objectAnchor && objectAnchor <= tagEnd) {
                        ArrayList list = tagManager.getTagList(7);
                        int tagIndex = RangeTags.getIndex(tags[i]);
                        String name = tags[i].getName();
                        RangeTags.addTag(editor, name.substring(0, name.indexOf(94)), textRange, list, tagIndex);
                        break;
                    }
                }
            }
            boolean hasAutoShapeText = false;
            if (!"请在此放置您的文字".equals(txt)) {
                try {
                    PropertyStore properties = editor.getProperties();
                    ClipHelper.pasting = true;
                    properties.put("isInsertPasteLink", true);
                    ClipSession.INSTANCE.paste(editor, clip, new long[]{textStart, textStart});
                    properties.put("isInsertPasteLink", null);
                    Object flag = editor.getProperties().get("FThasAutoShapeAndText");
                    if (flag != null && (Boolean) flag) {
                        hasAutoShapeText = true;
                        editor.getProperties().put("FThasAutoShapeAndText", null);
                    }
                    if (clip != null) {
                        clip.dispose();
                    }
                } finally {
                    ClipHelper.pasting = false;
                }
            }
            InsertMode.setActive(false);
            model.fireCommand(ShapeEdits.createInsertEdit(new ISolidObject[]{cobj}));
            if (txt.equals("请在此放置您的文字")) {
                if (useChartTitle) {
                    txt = chartTitle;
                }
                model.insertString(textStart, txt, textAttr);
            }
            AttributeSet2 styleAttr = buildDefaultStyle(new AttributeSet2(), formater, marItem);
            if (inRegion) {
                formater.setDecoration(styleAttr, null);
            }
            EditorHelper.applyToContent(content, styleAttr, 0);
            if (!endsParagraph) {
                // 删除各段落开头的空格
                TextRun paragraph = model.getParagraphElement(textStart);
                int paragraphCount = model.getParagraphCount(textStart);
                for (int i = 0; i < paragraphCount; i++) {
                    long spaceCount = 0L;
                    long paraBegin = paragraph.getStart(model);
                    long paraStop = paragraph.getEnd(model);
                    long paraLength = paraStop - paraBegin;
                    for (int j = 0; j < paraLength; j++) {
                        char ch = model.getCharAt(paraBegin + j);
                        TextRun run = model.getLeafElement(paraBegin + j);
                        CharDecoration decoration = formater.getDecoration(run != null ? run.getCellRef() : null);
                        if ((ch != ' ' || decoration == null || !inRegion) && ch != '\u3000') {
                            break;
                        }
                        spaceCount += 1L;
                    }
                    if (spaceCount > 0L) {
                        editor.remove(paraBegin, spaceCount);
                    }
                    paragraph = model.getParagraphElement(paraStop);
                }
            }
            boolean endsWithBreak = txt.endsWith("\n") || txt.endsWith("\r");
            if (!endsParagraph && endsWithBreak && (selEnd - selStart != 1L || !LinkRemover.isEmptyParagraph(model, textStart)) && !endsInSection) {
                UndoRedoManager.setMerging(true);
                if (!LinkRemover.isEmptyParagraph(model, textStart + textLength - 1L)) {
                    if (isTracked) {
                        textLength -= 1L;
                    }
                    if (model.getText(textStart + textLength - 1L, 1L) != null && endsWithBreak) {
                        editor.remove(textStart + textLength - 1L, 1L);
                    } else {
                        editor.remove(textStart + textLength, 1L);
                    }
                }
                UndoRedoManager.setMerging(false);
            }
            if (endsParagraph && posKind != 1152921504606846976L && posKind != 2305843009213693952L && paragraphFlag != -1L && !allSpaces
                    && posKind != 5764607523034234880L && !fromTextBox) {
                boolean revisionMode = model.isTrackChanges();
                if (revisionMode) {
                    model.setRevisionMode(false);
                }
                long contentEnd = content.getEndOffset();
                model.removeText(contentEnd - (contentEnd == model.getAreaEnd(contentEnd) ? 2 : 1), 1L);
                model.setRevisionMode(revisionMode);
            }
            boolean inTableCell = false;
            if (TableHelper.getTableCell(model, firstPos) != null) {
                inTableCell = true;
            }
            boolean applyFirst = selRange[0] != selRange[1] && !inField && !cchApp && !fieldSelected;
            boolean applyLast = !inField && !cchApp && !fieldSelected;
            boolean linked = posKind == 1152921504606846976L || posKind == 2305843009213693952L;
            if (linked || formater.getOrder(firstAttr) != -48 && formater.getOrder(firstAttr) != 1 && applyFirst) {
                if (gobs != null && inTableCell) {
                    AttributeWriter.put(firstAttr, -54, -2147483148);
                    AttributeWriter.put(firstAttr, -10, -2147483148);
                    AttributeWriter.put(firstAttr, 16747, -2147483148);
                }
                model.setParagraphAttributes(textStart, 1L, firstAttr);
            }
            if (linked || formater.getOrder(lastAttr) != -48 && formater.getOrder(lastAttr) != 1 && applyLast) {
                if (gobs != null && inTableCell) {
                    AttributeWriter.put(lastAttr, -54, -2147483148);
                    AttributeWriter.put(lastAttr, -10, -2147483148);
                    AttributeWriter.put(lastAttr, 16747, -2147483148);
                }
                model.setParagraphAttributes(model.getAreaEnd(textStart) - 1L, 1L, lastAttr);
            }
            model.applyAttributes(content.getModel().getEnd(model) - 1L, 1L, textAttr);
            if (inField && txt.endsWith("\r")) {
                long contentEnd = content.getEndOffset();
                model.removeText(contentEnd - (contentEnd == model.getAreaEnd(contentEnd) ? 1 : 0), 1L);
            }
            content.refresh();
            ShapeViewUtil.ensureVisible(cobj, view);
            mainControl.refreshFocus();
            short[] values = new short[3];
            values[0] = -9;
            model.applyAttributes(pos, 1L, new AttributeSet2(values));
            long charPos = content.getStartOffset();
            long contentEnd = content.getEndOffset();
            long caretStart = charPos;
            long caretEnd = contentEnd;
            long lastPos = contentEnd - 2L;
            long firstChar = charPos;
            for (; charPos <= contentEnd; charPos += 1L) {
                char ch = model.getCharAt(charPos);
                if (ch == '\u000e' || ch == '\u000f') {
                    AttributeSet2 charAttr = new AttributeSet2();
                    CharacterStyle charStyle = copyTextStyle(content, charPos);
                    if (charStyle != null) {
                        model.applyAttributes(charPos, 1L, EditorHelper.applyAttributes(formater, charAttr, charStyle));
                    }
                }
            }
            if (controlType == 8 || controlType == 6 || controlType == 7) {
                caretEnd -= 1L;
            }
            if ((controlType == 1 || controlType == 9 || controlType == 10) && firstChar < lastPos && !endsInSection) {
                char ch = model.getCharAt(lastPos);
                int breakCount = 0;
                for (; ch == '\r'; ch = model.getCharAt(lastPos)) {
                    breakCount++;
                    lastPos -= 1L;
                }
                model.removeText(lastPos, breakCount);
            }
            if (hasTracked) {
                tracks.reapply(editor, start, textEnd, false);
            }
            AttributeSet2 fitAttr = new AttributeSet2();
            formater.setAutoFit(fitAttr, 1);
            EditorHelper.applyToContent(content, fitAttr, 1);
            cobj.setSelected(view, true);
            editor.getCaret().setPosition(caretStart);
            editor.getCaret().moveMark(caretEnd, true);
            seObj.synchronizeState(cobj);
            ITaskPanel atp = mainControl.navPanel.getTaskPanel(67);
            if (atp instanceof ObjectTaskPane) {
                ((ObjectTaskPane) atp).refresh();
            }
            if (hasAutoShapeText) {
                ((DocumentPane) editor).refreshTextShapes();
            }
            seObj.fireSelection(SelectionEvent.obtainSingle(view, cobj));
            mainControl.getCommandDispatcher().fireAction(8388608);
            editor.endEdit("插入艺术字");
            editor.endEdit();
            editor.getCaret().setBatchMode(false);
            LockedTextHelper.refresh(editor);
            return;
        }
    }
}
