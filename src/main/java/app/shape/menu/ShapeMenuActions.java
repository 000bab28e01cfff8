package app.shape.menu;

import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.dialog.wizard.AddLineDialog;
import emo.chart.dialog.wizard.ChartEditTask;
import emo.chart.dialog.wizard.ChartWizardDialog;
import game.commonkit.CellAttributes;
import game.commonkit.ChartUtils;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorData;
import emo.doors.PictureObject;
import emo.doors.WorkbookDocument;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuItemData;
import emo.ebeans.data.Methods;
import emo.ebeans.taskpane.ITaskPanel;
import emo.enative.EClient;
import emo.file.ole.EditOle;
import emo.file.ole.OleConvertDialog;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.link.IClipBoard;

import app.chart.apply.ChartApplier;
import app.chart.data.ChartObject;
import app.chart.data.ChartUtil;
import app.chart.edit.ChartEditAction;
import app.chart.style2.CharacterStyle;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.LockedTextHelper;
import app.editor.input.TextContent;
import app.fill2.ObjectTaskPane;
import app.font.dialog.FontDialog;
import app.layout4.CommandRunner;
import app.layout4.LayoutRules;
import app.layout4.JalsaLioLocator;
import app.macro.support.ControlFocusUtil;
import app.resource.UndoNames;
import app.shape.GroupShape2;
import app.shape.JalsaLioShape;
import app.shape.draw.SelectionUtil;
import app.shape.draw.ShapeUtil;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.DragState;
import app.shape.edit.ShapeSnapshot;
import app.shape.ole.OleHost;
import app.sheet.edit.ProtectionHandler;
import app.chart.interaction.CommentShape;
import app.sheet.view.SheetView;
import app.style.dialog2.MaterialDialog;
import app.style2.RevisionTracker;
import app.style2.WpDocument;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import sheet.edit.CompoundEdit;
import app.view2.ContentView;
import app.word.menu.WordMethods;
import app.text.core.edit.ActionHandler;
import doc.api.action.CommandHost;
import app.doc.model.DocumentModel;
import doc.edit.EditController;

import java.awt.Image;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * Shape menu commands.
 */
public class ShapeMenuActions extends Methods {

    // ======== edit text ========
    // 修改文本
    public void editText(boolean wasNotInEditState) {
        if (wasNotInEditState) {
            IShapeMediator shapeKit = mainControl.getShapeMediator();
            ISolidObject obj = ObjectRenderUtil.getSingleSelectedSolid(shapeKit.getSelectedObjects());
            if(obj == null) return;

            if(LayoutRules.handleSpecialEdit(obj, mainControl, shapeKit, null))
                return;

            //是否需要添加文本的undo， 如果原来没有文字，增加文字后，需要加入undo，如果原来有文字，直接进入编辑模式，不用加入undo
            boolean needaddtextundo = false;

            CompoundEdit compoundEdit = null;

            int type = obj.getObjectType();
            if (type == 7 && obj.getDataByPointer() == null) {
                needaddtextundo = true;

                //在加文字之前先记住状态, 为要undo和redo做准备
                ISolidObject[] objects = new ISolidObject[1];
                objects[0] = obj;
                compoundEdit = shapeKit.getStateUndoEdit(objects, objects);
                compoundEdit.addEdit(shapeKit.getSolidObjectUndoEdit(objects, 9));
            }
            if(ObjectRenderUtil.isLinked(obj)){
                ISolidObject solid = EditorHelper.getTextService().resolveLinkedObject(obj);
                if(solid != obj) {
                    shapeKit.deSelectAll();
                    solid.setSelected(shapeKit.getView(), true);
                    obj = solid;
                }
            }
            shapeKit.getView().beginEdit(obj);

            JComponent editor = shapeKit.getView().getEditor();
            if(editor != null && editor instanceof TextEditor){
                TextEditor editor2 = (TextEditor)editor;
                SolidContentInterface dataB = obj.getDataByPointer();
                if(dataB != null && dataB instanceof TextContent){
                    if(!obj.isJalsaLio()){
                        TextContent tb = (TextContent)dataB;
                        editor2.getCaret().moveTo(tb.getEndOffset(), false);
                    }
                    else {
                        editor2.getActionHandler().beginJalsaLioEdit(editor2);
                    }
                }
            }
            if (needaddtextundo) {
                if(obj.getJalsaLio_NodeType() == 4) {
                    CommandRunner.runCommand(mainControl, 12, true);
                }
                compoundEdit.addEdit(shapeKit.getAddTextUndo(obj));
                compoundEdit.end();
                shapeKit.fireUndoableEditUpdate(compoundEdit, "添加文本");
            }
        }
        else {
            mainControl.getShapeMediator().getView().stopEdit();
            if(mainControl.appType == 2){
                ShapeUtil.resetViewOptions(mainControl);
            }
            mainControl.getShapeMediator().restoreFocus();
        }
    }

    public void ignoreCommandC(){
    }

    public void ignoreCommandD() {
    }

    // ======== rotate shape ========
    // 左旋转90度
    public void rotateShape90Left() {
        IShapeMediator shapeKit = mainControl.getShapeMediator();
        ISolidObject[] selectedObjects = shapeKit.getSelectedObjects();
        ISolidObject partObj = selectedObjects[0];
        IBaseShape baseShape = partObj.getShapeByPointer();

        float angle = partObj.getRotateAngle();
        baseShape.rotateLine(angle);

        partObj.setRotateAngle(.0f); // 设置弧度为0

        CompoundEdit compoundUndo = shapeKit.getStateUndoEdit(selectedObjects, selectedObjects);
        compoundUndo.addEdit(shapeKit.getConnectorUndo(selectedObjects));
        compoundUndo.addEdit(shapeKit.getLineEditUndo(partObj, angle));
        compoundUndo.end();
        mainControl.getShapeMediator().fireUndoableEditUpdate(compoundUndo, UndoNames.NAMES[0]);
        baseShape.changeProperty(partObj, 1, shapeKit);
        shapeKit.synchronizeState(selectedObjects);
        shapeKit.fireChangeEvent(partObj);
    }// rotateShape90Left

    // 右旋转90度
    public void rotateShape90Right() {
        IShapeMediator shapeKit = mainControl.getShapeMediator();
        ISolidObject[] selectedObjects = shapeKit.getSelectedObjects();
        ISolidObject partObj = selectedObjects[0];
        IBaseShape baseShape = partObj.getShapeByPointer();

        float angle = partObj.getRotateAngle();
        baseShape.rotateLine(angle);

        partObj.setRotateAngle(.0f); // 设置弧度为0


        CompoundEdit compoundUndo = shapeKit.getStateUndoEdit(selectedObjects, selectedObjects);
        compoundUndo.addEdit(shapeKit.getConnectorUndo(selectedObjects));
        compoundUndo.addEdit(shapeKit.getLineEditUndo(partObj, angle));
        compoundUndo.end();
        mainControl.getShapeMediator().fireUndoableEditUpdate(compoundUndo, UndoNames.NAMES[1]);
        baseShape.changeProperty(partObj, 2, shapeKit);
        shapeKit.synchronizeState(selectedObjects);
        shapeKit.fireChangeEvent(partObj);
    }// rotateShape90Right

    // 180度
    public void rotateShape180() {
        IShapeMediator shapeKit = mainControl.getShapeMediator();
        ISolidObject[] selectedObjects = shapeKit.getSelectedObjects();
        ISolidObject partObj = selectedObjects[0];
        IBaseShape baseShape = partObj.getShapeByPointer();

        float angle = partObj.getRotateAngle();
        baseShape.rotateLine(angle);

        partObj.setRotateAngle(.0f); // 设置弧度为0

        CompoundEdit compoundUndo = shapeKit.getStateUndoEdit(selectedObjects, selectedObjects);
        compoundUndo.addEdit(shapeKit.getConnectorUndo(selectedObjects));
        compoundUndo.addEdit(shapeKit.getLineEditUndo(partObj, angle));
        compoundUndo.end();
        mainControl.getShapeMediator().fireUndoableEditUpdate(compoundUndo, UndoNames.NAMES[2]);


        baseShape.changeProperty(partObj, 2, shapeKit);
        shapeKit.synchronizeState(selectedObjects);
        shapeKit.fireChangeEvent(partObj);
    }// rotateShape180

    /**
     * 调整局部形状大小, 仅选中一个局部时有效.
     */
    public void editShapeProperty10First() {
        IShapeMediator shapeKit = mainControl.getShapeMediator();
        ISolidObject[] selectedObjects = shapeKit.getSelectedObjects();
        ISolidObject[] parts = ShapeObjectUtils.getSelectedChildren(selectedObjects);
        if(parts == null || parts.length != 1) return;

        ISolidObject partObj = parts[0];

        IBaseShape baseShape = partObj.getShapeByPointer();
        float angle = partObj.getRotateAngle();

        // undo要在改变形状之前生成
        CompoundEdit undo = new BarcodeEditCommand(shapeKit, parts, parts);
        undo.addEdit(new ShapeSnapshot(shapeKit, parts, 10, false, false, true));
        undo.addEdit(shapeKit.getLineEditUndo(partObj, angle));
        undo.end();

        baseShape.rotateLine(angle);
        partObj.setRotateAngle(.0f);
        //设置局部属性
        baseShape.changeProperty(partObj, 10, shapeKit);
        shapeKit.fireUndoableEditUpdate(undo, UndoNames.NAMES[4]);
        shapeKit.synchronizeState(new ISolidObject[]{partObj});
        shapeKit.fireChangeEvent(partObj);
        ControlFocusUtil.keepPartEditClockwise(mainControl);
    }// editShapeProperty10First

    /**
     * 调整局部形状大小, 作用于第一个选中的局部.
     */
    public void editShapeProperty10Second() {
        IShapeMediator shapeKit = mainControl.getShapeMediator();
        ISolidObject[] selectedObjects = shapeKit.getSelectedObjects();
        ISolidObject[] parts = ShapeObjectUtils.getSelectedChildren(selectedObjects);
        if(parts == null || parts.length == 0) return;

        ISolidObject partObj = parts[0];
        IBaseShape baseShape = partObj.getShapeByPointer();

        float angle = partObj.getRotateAngle();

        // undo要在改变形状之前生成
        CompoundEdit undo = new BarcodeEditCommand(shapeKit, parts, parts);
        undo.addEdit(new ShapeSnapshot(shapeKit, parts, 10, false, false, true));
        undo.addEdit(shapeKit.getLineEditUndo(partObj, angle));
        undo.end();

        baseShape.rotateLine(angle);
        partObj.setRotateAngle(.0f);
        //设置局部属性
        baseShape.changeProperty(partObj, 10, shapeKit);
        shapeKit.fireUndoableEditUpdate(undo, UndoNames.NAMES[3]);
        shapeKit.synchronizeState(new ISolidObject[]{partObj});
        shapeKit.fireChangeEvent(partObj);
        ControlFocusUtil.keepPartEditAnticlockwise(mainControl);
    }// editShapeProperty10Second

    public void editShapeProperty4() {
        IShapeMediator shapeKit = mainControl.getShapeMediator();
        ISolidObject[] selectedObjects = shapeKit.getSelectedObjects();
        if(selectedObjects == null || selectedObjects.length == 0) return;

        ISolidObject partObj = selectedObjects[0];
        IBaseShape baseShape = partObj.getShapeByPointer();

        float angle = partObj.getRotateAngle();

        // undo要在改变形状之前生成
        CompoundEdit undo = new BarcodeEditCommand(shapeKit, selectedObjects, selectedObjects);
        undo.addEdit(new ShapeSnapshot(shapeKit, selectedObjects, 10, false, false, true));
        undo.addEdit(shapeKit.getLineEditUndo(partObj, angle));
        undo.end();


        baseShape.rotateLine(angle);
        partObj.setRotateAngle(.0f);

        //设置局部属性
        mainControl.getShapeMediator().fireUndoableEditUpdate(undo, UndoNames.NAMES[5]);
        baseShape.changeProperty(partObj, 4, shapeKit);
        shapeKit.synchronizeState(new ISolidObject[]{partObj});
        shapeKit.fireChangeEvent(partObj);
    }// editShapeProperty4

    public void editShapeProperty5() {
        IShapeMediator shapeKit = mainControl.getShapeMediator();
        ISolidObject[] selectedObjects = shapeKit.getSelectedObjects();
        if(selectedObjects == null || selectedObjects.length == 0) return;

        ISolidObject partObj = selectedObjects[0];
        IBaseShape baseShape = partObj.getShapeByPointer();

        float angle = partObj.getRotateAngle();

        // undo要在改变形状之前生成
        CompoundEdit undo = new BarcodeEditCommand(shapeKit, selectedObjects, selectedObjects);
        undo.addEdit(new ShapeSnapshot(shapeKit, selectedObjects, 10, false, false, true));
        undo.addEdit(shapeKit.getLineEditUndo(partObj, angle));
        undo.end();


        baseShape.rotateLine(angle);
        partObj.setRotateAngle(.0f);

        //设置局部属性
        mainControl.getShapeMediator().fireUndoableEditUpdate(undo, UndoNames.NAMES[6]);
        baseShape.changeProperty(partObj, 5, shapeKit);
        shapeKit.synchronizeState(new ISolidObject[]{partObj});
        shapeKit.fireChangeEvent(partObj);
    }// editShapeProperty5


    public void editShapeProperty6() {
        IShapeMediator shapeKit = mainControl.getShapeMediator();
        ISolidObject[] selectedObjects = shapeKit.getSelectedObjects();
        if(selectedObjects == null || selectedObjects.length == 0) return;

        ISolidObject partObj = selectedObjects[0];
        IBaseShape baseShape = partObj.getShapeByPointer();

        float angle = partObj.getRotateAngle();

        CompoundEdit undo = new BarcodeEditCommand(shapeKit, selectedObjects, selectedObjects);
        undo.addEdit(new ShapeSnapshot(shapeKit, selectedObjects, 10, false, false, true));
        undo.addEdit(shapeKit.getLineEditUndo(partObj, angle));
        undo.end();

        baseShape.rotateLine(angle);
        partObj.setRotateAngle(.0f);

        //设置局部属性
        mainControl.getShapeMediator().fireUndoableEditUpdate(undo, UndoNames.NAMES[7]);
        baseShape.changeProperty(partObj, 6, shapeKit);
        shapeKit.synchronizeState(new ISolidObject[]{partObj});
        shapeKit.fireChangeEvent(partObj);
    }// editShapeProperty6

    public void editShapeProperty7() {
        IShapeMediator shapeKit = mainControl.getShapeMediator();
        ISolidObject[] selectedObjects = shapeKit.getSelectedObjects();
        if(selectedObjects == null || selectedObjects.length == 0) return;

        ISolidObject partObj = selectedObjects[0];
        IBaseShape baseShape = partObj.getShapeByPointer();

        float angle = partObj.getRotateAngle();

        CompoundEdit undo = new BarcodeEditCommand(shapeKit, selectedObjects, selectedObjects);
        undo.addEdit(new ShapeSnapshot(shapeKit, selectedObjects, 10, false, false, true));
        undo.addEdit(shapeKit.getLineEditUndo(partObj, angle));
        undo.end();

        baseShape.rotateLine(angle);
        partObj.setRotateAngle(.0f);

        //设置局部属性
        mainControl.getShapeMediator().fireUndoableEditUpdate(undo, UndoNames.NAMES[8]);
        baseShape.changeProperty(partObj, 7, shapeKit);
        shapeKit.synchronizeState(new ISolidObject[]{partObj});
        shapeKit.fireChangeEvent(partObj);
    }// editShapeProperty7


    public void editShapeProperty8() {
        IShapeMediator shapeKit = mainControl.getShapeMediator();
        ISolidObject[] selectedObjects = shapeKit.getSelectedObjects();
        if(selectedObjects == null || selectedObjects.length == 0) return;

        ISolidObject partObj = selectedObjects[0];
        IBaseShape baseShape = partObj.getShapeByPointer();

        float angle = partObj.getRotateAngle();

        CompoundEdit undo = new BarcodeEditCommand(shapeKit, selectedObjects, selectedObjects);
        undo.addEdit(new ShapeSnapshot(shapeKit, selectedObjects, 10, false, false, true));
        undo.addEdit(shapeKit.getLineEditUndo(partObj, angle));
        undo.end();

        baseShape.rotateLine(angle);
        partObj.setRotateAngle(.0f);

        //设置局部属性
        mainControl.getShapeMediator().fireUndoableEditUpdate(undo, UndoNames.NAMES[9]);
        baseShape.changeProperty(partObj, 8, shapeKit);
        shapeKit.synchronizeState(new ISolidObject[]{partObj});
        shapeKit.fireChangeEvent(partObj);
    }// editShapeProperty8

    public void editShapeProperty9() {
        IShapeMediator shapeKit = mainControl.getShapeMediator();
        ISolidObject[] selectedObjects = shapeKit.getSelectedObjects();
        if(selectedObjects == null || selectedObjects.length == 0) return;

        ISolidObject partObj = selectedObjects[0];
        IBaseShape baseShape = partObj.getShapeByPointer();

        float angle = partObj.getRotateAngle();

        CompoundEdit undo = new BarcodeEditCommand(shapeKit, selectedObjects, selectedObjects);
        undo.addEdit(new ShapeSnapshot(shapeKit, selectedObjects, 10, false, false, true));
        undo.addEdit(shapeKit.getLineEditUndo(partObj, angle));
        undo.end();

        baseShape.rotateLine(angle);
        partObj.setRotateAngle(.0f);

        //设置局部属性
        mainControl.getShapeMediator().fireUndoableEditUpdate(undo, UndoNames.NAMES[10]);
        baseShape.changeProperty(partObj, 9, shapeKit);
        shapeKit.synchronizeState(new ISolidObject[]{partObj});
        shapeKit.fireChangeEvent(partObj);
    }// editShapeProperty9

    /**
     * 切换路径反向.
     */
    public void togglePathReverse() {
        IShapeMediator shapeKit = mainControl.getShapeMediator();
        ISolidObject[] selectedObjects = shapeKit.getSelectedObjects();
        for (int i = 0, len = selectedObjects.length; i < len; i++) {
            if (selectedObjects[i].getObjectType() != 20) {
                continue;
            }
            selectedObjects[i].setPathReverse(!selectedObjects[i].isPathReverse());
        }
        shapeKit.synchronizeState(selectedObjects);
        shapeKit.fireChangeEvent(selectedObjects, 1000);
    }// togglePathReverse

    // 退出曲线编辑状态
    public void exitLineEdit() {
        mainControl.getShapeMediator().getView().setLineEdit(false);
        ControlFocusUtil.restoreAfterLineEdit(mainControl);
    }

    // 进入局部组件编辑状态
    public void beginObjectEdit() {
        IShapeMediator shapeKit = mainControl.getShapeMediator();
        shapeKit.getView().beginEdit();
        if(shapeKit.getView().getEditObject() != null){
            ContentView contentV = (ContentView)shapeKit.getView().getEditObject().getDataByPointer();
            contentV.clearContent();
        }
    }

    // edit ole
    public void editOleObject(int type) {
        IShapeMediator shapeKit = mainControl.getShapeMediator();

        if (shapeKit != null) {
            if (shapeKit.getView().isEditing()) {
                TextEditor texteditor = SelectionUtil.findDocument(shapeKit.getSelectedObjectsAndComment(2));
                if (texteditor != null) {
                    shapeKit = texteditor.getShapeMediator();
                }
            }
        }

        ISolidObject[] sBlocks = ShapeObjectUtils.getSelectedChildren(shapeKit.getSelectedObjects());
        ISolidObject sBlock = sBlocks != null && sBlocks.length > 0 ? sBlocks[0] : null;
        if( sBlock != null) {
            Object data = sBlock.getDataByPointer();
            if(data instanceof OleObject) {
                OleObject oo = (OleObject)data;
                if( oo.isOleRunning() ) { // OLE对象已激活时退出编辑状态
                    oo.opOleObject(4);
                    return;
                }
                if(((OleObject)sBlock.getDataByPointer()).getPicFilePath() != null) {
                    // 在线程上打开OLE对象
                    new Thread(new EditOle(mainControl.getShapeMediator().getView(), sBlock, type)).start();
                }
            }
        }
    }// editOleObject

    /** 向形状中添加文字. */
    public void addTextToShape() {
        try {
            IShapeMediator shapeKit = mainControl.getShapeMediator();
            ISolidObject shape = ObjectRenderUtil.getSingleSelectedSolid(shapeKit.getSelectedObjects());
            if(LayoutRules.handleSpecialEdit(shape, mainControl, shapeKit, null))
                return;

            //是否需要添加文本的undo， 如果原来没有文字，增加文字后，需要加入undo，如果原来有文字，直接进入编辑模式，不用加入undo
            boolean needaddtextundo = false;
            CompoundEdit compoundEdit = null;
            if(shape.getDataByPointer() == null) {
                needaddtextundo = true;
                //在加文字之前先记住状态, 为要undo和redo做准备
                ISolidObject[] objects = new ISolidObject[1];
                objects[0] = shape;
                compoundEdit = shapeKit.getStateUndoEdit(objects, objects);
                compoundEdit.addEdit(shapeKit.getSolidObjectUndoEdit(objects, 9));
            }

            shape.setTextAttLib(CellAttributes.mergeAttributes(shape.getShareAttLib(),
                    shape.getTextAttRow(), shape.getTextAttLib(), true));

            shapeKit.getView().beginEdit(shape);

            if (needaddtextundo) {
                //修改形状需要将后面的undo加入
                compoundEdit.addEdit(shapeKit.getAddTextUndo(shape));
                compoundEdit.end();
                shapeKit.fireUndoableEditUpdate(compoundEdit, "添加文本");

                // 形状位于标记范围内时, 选中该标记的文本
                TextEditor textE = EditorHelper.getActiveEditor(mainControl);
                int placement = EditorHelper.getCellAlignment(textE.getDocument());
                if (app.editor.input.SelectionUtil.isFloating(textE.getContainer()) &&
                        (placement == 6 || LockedTextHelper.isLockedDoc(textE.getDocument()))) {
                    if (shape.getDataByPointer() == null || !(shape.getDataByPointer() instanceof TextContent)) {
                        return;
                    }

                    DocumentModel wpModel = textE.getDocument();
                    TextContent textBlock = (TextContent) shape.getDataByPointer();
                    long[] span = new long[2];
                    span[0] = textBlock.getStartOffset();
                    span[1] = textBlock.getEndOffset();

                    long position = wpModel.getLayoutCache().getPosition(shape.getPositionID());

                    if (position < 0 && ObjectRenderUtil.isInsideFrame(shape)) {
                        ISolidObject parent = (ISolidObject)shape.getParentObject();
                        if (parent instanceof GroupShape2) {
                            position = wpModel.getLayoutCache().getPosition(parent.getPositionID());
                        }
                    }

                    MarkManager mm = (MarkManager) wpModel.getHandler(0);
                    ShapeElement[] marks = mm.getMarksOfType(7);

                    int markCount = marks == null ? -1 : marks.length;
                    if (markCount > 0) {
                        for (int i = 0; i < markCount; i++) {
                            long start = marks[i].readStart(wpModel);
                            long end = marks[i].readEnd(wpModel);
                            if (start <= position && position <= end) {
                                ArrayList list = mm.getMarkListOfType(7);
                                int type = LockedTextHelper.getMarkType(marks[i]);
                                String context = marks[i].getName();
                                context = context.substring(0, context.indexOf('^'));
                                LockedTextHelper.selectMarkedText(textE, context, span, list, type);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }// addTextToShape

    // ======== ======== ========
    public void ignoreCommandU(){
    }

    public void ignoreCommandV(){
    }

    public void ignoreCommandW(){
    }

    public void ignoreCommandX(){
    }

    /**
     * 从选择对象中找出和对象层有关的对象; 没有时文件对象原样返回.
     * @param obj 原有的选择对象
     * @return 新产生的选择对象
     */
    public Object resolveSelection(Object obj) {
        ISolidObject[] result = extractSolidObjects(obj);
        if(result == null  && obj instanceof File){
            return obj;
        }
        return result;
    }

    /** 从选择对象中取得所有属于对象编辑层的对象. */
    public ISolidObject[] extractSolidObjects(Object obj) {
        if(obj instanceof WorkbookDocument) {
            WorkbookDocument doc = (WorkbookDocument)obj;
            int[][][] ref = (int[][][])doc.getDefaultValue();
            int shapeCount = 0;
            for(int[][] cache : ref) {
                for(int[] entry : cache) {
                    if( (entry[1] & 0x1b0000) == 1769472) {
                        shapeCount ++;
                    }
                }
            }

            if(shapeCount == 0) {
            	return null;
            }

            ISolidObject[] result = new ISolidObject[shapeCount];
            int currrent = 0;
            for(int[][] cache : ref) {
                for(int[] entry : cache) {
                    if( (entry[1] & 0x1b0000) == 1769472) {
                        DoorData entryDoor = doc.findObject(entry[2]);
                        switch (entry[0]) {
                            case 0:
                                result[currrent] = (ISolidObject)entryDoor.getValue(entry[3], entry[4]);
                                break;
                            case 1:
                                result[currrent] = (ISolidObject)entryDoor.getEntry(entry[3], entry[4]);
                                break;
                            default:
                                result[currrent] = null;
                                break;
                        }
                        currrent++;
                    }
                }
            }

            return result;
        }

        return null;
    }

    public void formatBarCodeAction(){
        IShapeMediator shapeKit = mainControl.getShapeMediator();
        shapeKit.formatBarCode();
    }
    
    public void formatSelectionData() {
    	TextEditor texteditor = EditorHelper.getActiveEditor(mainControl);
    	texteditor.getActionHandler().formatSelection(texteditor);
    }
    
    /**
     * 清除所选的格式数据
     */
    public void clearSelectionFormat() {
    	TextEditor texteditor = EditorHelper.getActiveEditor(mainControl);
    	ActionHandler objM = null;
    	if (texteditor != null) {
    		objM = texteditor.getActionHandler();
    	}
    	if (objM != null) {
    		objM.clearFormat(texteditor);
    	}
    }

    /**
     * 按钮事件响应处理方法
     * @param item 工具条按钮
     * @return 判断是否截获该事件. 返回true截获该事件，否则false后续还要执行相关功能的事件处理。
     */
    @Override
    public final boolean superPerform(int subcmd, int command, final EMenuItem item, final int subCommand, int methodType) {
        switch (subcmd) {
            case -177: {
                switch (subCommand) {
                    case 0:
                        return true;
                    case 2:
                        return true;
                    default:
                        return true;
                }
            }
            case -111:
                editOleObject(0);
                return true;
            case -103:
                mainControl.getShapeMediator().formatQrCode();
                return true;
            case -89: {
                IShapeMediator shapeKit = mainControl.getShapeMediator();
                ISolidObject[] selectedObjects = shapeKit.getSelectedObjects();
                selectedObjects[0].setOleEditStatus(true);
                mainControl.commands.fire(67, 65536, null);
                if (UIConstants.OS == 0 && selectedObjects.length == 1 && selectedObjects[0].getObjectType() == 35) {
                    MenuItemData menuData = item.menuData;
                    long verbId = Long.valueOf((String) menuData.getObject('\u0003'));
                    if (menuData.menuOrder == '\u7fff') {
                        if (shapeKit.getView() instanceof OleHost) {
                            if (mainControl.appType == 0) {
                                ((OleHost) shapeKit.getView()).activateForSheet();
                            } else if (mainControl.appType == 1) {
                                ((OleHost) shapeKit.getView()).activateForPresentation();
                            }
                        }
                        EClient.doVerb(verbId, (short) menuData.getValue('\u0002'));
                    }
                }
                return true;
            }
            case -68:
                mainControl.getViewManager().showView(mainControl.getActiveView(), methodType == 0 ? -1 : subCommand);
                return true;
            case -66:
                mainControl.toolBars.setVisible(51, mainControl.getActionManager().getStateIndex(-66, -1) == 0);
                return true;
            case -50:
            case -43: {
                IShapeMediator shape = mainControl.getShapeMediator();
                ISolidObject[] objs = shape.getSelectedObjects();
                if (objs != null && objs.length > 0 && !shape.getView().isEditing()) {
                    shape.method_rightkey_drag(subCommand);
                } else if (shape != null && DragState.current != null) {
                    shape.method_rightkey_drag(subCommand);
                }
                return true;
            }
            case -49:
                return true;
            case -44:
                formatBarCodeAction();
                return true;
            case -37: {
                IShapeMediator shapeKit = mainControl.getShapeMediator();
                mainControl.getShapeActions().arrangeObjects(shapeKit);
                return true;
            }
            case -36:
                mainControl.getShapeActions().alignObjects(mainControl.getShapeMediator());
                return true;
            case -35: {
                IShapeMediator shapeKit = mainControl.getShapeMediator();
                shapeKit.fireUndoableEditUpdate(shapeKit.deleteSelectObjects(), "清除");
                return true;
            }
            case -33:
                ignoreCommandX();
                return true;
            case -32:
                ignoreCommandW();
                return true;
            case -31:
                ignoreCommandV();
                return true;
            case -30:
                formatSelectionData();
                return true;
            case -24: {
                TextEditor texteditor = EditorHelper.getActiveEditor(mainControl);
                int popAction = mainControl.getActionManager().getStateIndex(subcmd, -1);
                if ((popAction == 0) && mainControl.getActionManager().isEnabled3(820)) {
                    if (mainControl.appType == 2) {
                        ((WordMethods) mainControl.getController().getMethods(3)).handleTabCommand();
                    } else {
                        texteditor.getTabManager().getTabHandler().insertTab(mainControl, texteditor);
                    }
                } else if ((popAction == 1) && mainControl.getActionManager().isEnabled3(192)) {
                    texteditor.getActionHandler().applyHeaderFooter(texteditor, true);
                } else if ((popAction == 2) && mainControl.getActionManager().isEnabled3(193)) {
                    texteditor.getActionHandler().applyHeaderFooter(texteditor, false);
                } else if ((popAction == 3) && mainControl.getActionManager().isEnabled3(194)) {
                    texteditor.getTabManager().getTabHandler().removeTab(texteditor);
                } else if ((popAction == 4) && mainControl.getActionManager().isEnabled3(195)) {
                    texteditor.getActionHandler().updateLayout(texteditor, false);
                } else if ((popAction == 5) && mainControl.getActionManager().isEnabled3(196)) {
                    mainControl.getCommands().doSpecial(6, 196, -1, texteditor);
                } else if ((popAction == 6) && mainControl.getActionManager().isEnabled3(209)) {
                    texteditor.getActionHandler().updateNoteStyle(texteditor, 0);
                } else if ((popAction == 7) && mainControl.getActionManager().isEnabled3(211)) {
                    texteditor.getActionHandler().updateNoteStyle(texteditor, 2);
                }
                return true;
            }
            case -23:
                if(item != null){
                    item.setSelected(true);
                }
                mainControl.pasteOptions.select(subCommand);
                return true;
            case -19: {
                ISolidObject[] archiveObjects = mainControl.getShapeMediator().getSelectedObjects();
                if( archiveObjects != null && archiveObjects.length == 1 ) {
                    ISolidObject picObj = archiveObjects[0];
                    if(picObj.getDataByPointer() instanceof PictureObject) {
                        ((PictureObject)picObj.getDataByPointer()).runAction(subCommand);
                    }
                }
                return true;
            }
            case -12:
                ChartUtils.updateChartLayout(mainControl, true);
                ChartApplier.apply(mainControl);
                return true;
            case -6:
                ignoreCommandU();
                return true;
            case -3:
                mainControl.toolBars.setVisible(subCommand, mainControl.toolBars.getBar(subCommand) == null);
                return true;
            case -2: {
                if (subCommand != 4 && subCommand != 5 && subCommand != 6) {
                    if (subCommand == 7) {
                        boolean notOpenDlg = mainControl.toolBars.isVisible(35)
                                || mainControl.getSelectionState().objectInfo.isInCommentObject()
                                || mainControl.getSelectionState().objectInfo.isSSCommondEditing();
                        IShapeMediator shapeKit = mainControl.getShapeMediator();
                        if (shapeKit != null && shapeKit.getView().isEditing()) {
                            TextEditor texteditor = SelectionUtil.findDocument(shapeKit.getSelectedObjectsAndComment(2));
                            if (texteditor != null) {
                                shapeKit = texteditor.getShapeMediator();
                            }
                        }

                        int type = -1;
                        ISolidObject[] sBlocks = ShapeObjectUtils.getSelectedChildren(shapeKit.getSelectedObjects());
                        ISolidObject sBlock = sBlocks != null && sBlocks.length != 0 ? sBlocks[0] : null;

                        if (sBlock != null) {
                            SolidContentInterface oo = sBlock.getDataByPointer();

                            if (oo != null && oo instanceof OleObject) {
                                type = ((OleObject) oo).getOleObjectType();
                            }

                            if (type == 1 || type == 3 || type == 0) {
                                OleConvertDialog.convertObject(sBlock, shapeKit, false, null);
                            } else if (type != -1) {
                                if (mainControl.getProtectionState() != -1 && (type == 5 || type == 6)) {
                                    MessageBox.show("w11589");
                                } else {
                                    new OleConvertDialog(mainControl.getFrame(), true, shapeKit, mainControl.appType, notOpenDlg);
                                }
                            }
                        }
                    }
                } else {
                    mainControl.getCommands().doSpecial(11, -2, subCommand - 4, null);
                }
                return true;
            }
            case 552: //属性
            case 570: { //枢轴调节
                if (subCommand == 2) {
                    if (mainControl.getActionManager().getStateIndex(subcmd, subCommand) == 0) {
                        editShapeProperty10First();
                    } else {
                        editShapeProperty10Second();
                    }
                } else if (subCommand == 3) {
                    ignoreCommandC();
                } else if (subCommand == 4) {
                    ignoreCommandD();
                } else if (subCommand == 5) {
                    beginObjectEdit();
                } else if (subCommand == 6) {
                    editOleObject(-2);
                } else if (subCommand == 8) {
                    rotateShape90Left();
                } else if (subCommand == 9) {
                    rotateShape90Right();
                } else if (subCommand == 10) {
                    rotateShape180();
                } else if (subCommand == 13) {
                    editShapeProperty4();
                } else if (subCommand == 14) {
                    editShapeProperty5();
                } else if (subCommand == 15) {
                    editShapeProperty6();
                } else if (subCommand == 16) {
                    editShapeProperty7();
                } else if (subCommand == 17) {
                    editShapeProperty8();
                } else if (subCommand == 18) {
                    editShapeProperty9();
                } else if (subCommand == 19) {
                    // 退出局部曲线编辑状态
                    exitLineEdit();
                } else if (subCommand == 20) {
                    // 切换路径反向
                    togglePathReverse();
                }
                return true;
            }
            case 562: {
                IShapeMediator shape = mainControl.getShapeMediator();
                if(shape != null) {
                    ISolidObject[] objs = shape.getSelectedObjects();

                    MaterialDialog material = new MaterialDialog(mainControl, mainControl.getFrame(), false,
                            "新增素材", null, "素材 " + 1, "", 0);
                    if(!material.isOK()){
                        return true;
                    }
                    String name = material.getName();
                    name = name == null || name.trim().length() == 0? "" : name;
                    String des = material.getDescription();
                    des = des == null ? "" : des;
                    if(objs == null || objs.length == 0) {
                        return true;
                    }
                    float w = 48;
                    float h = 35;
                    Image img = ObjectRenderUtil.createScaledImage(objs, w, h);
                    if(img != null) {
                        IClipBoard cboard = mainControl.getClipBoard();
                        cboard.setUseState(1);
                        try {
							if(mainControl.getRunMode() == 1
									&& objs != null) {
								ISolidObject[] realobjs = ShapeObjectUtils
										.flattenGroupArray(objs);
								if (realobjs != null) {
									for (int i = 0; i < realobjs.length; i++) {
                                        SolidContentInterface dataB = realobjs[i].getDataByPointer();
                                        if(dataB != null && dataB instanceof TextContent){
                                            TextContent textB = (TextContent) dataB;
                                            long start = textB.getStartOffset();
                                            long end = textB.getEndOffset();
                                            RevisionTracker.processRange((WpDocument)textB.getEditor().getDocument(), start, end);
                                        }
                                    }
                                }
							}
							mainControl.getCommands().perform(1, 21, 0, null, 0, 0);
							mainControl.getMaterialLibrary().addMaterial(this.mainControl, 0, name,
									img, des, objs, material.getCategory());
						} finally {
                            cboard.setUseState(0);
                        }
                    }
                }
                return true;
            }
            case 564:
                if (subCommand == 1) {
                    addTextToShape();
                } else {
                    editText(mainControl.getActionManager().getStateIndex(subcmd, subCommand) == 0);
                }
                return true;
            case 801:
                mainControl.getShapeMediator().method_rightkey_editpicture();
                return true;
            case 915: {
                IShapeMediator shapeKit = mainControl.getShapeMediator();
                ISolidObject canvas = shapeKit == null ? null : shapeKit.getCurrentCanvas();
                if (canvas == null || !canvas.isJalsaLio()) {
                    canvas = JalsaLioLocator.findJalsaLio(shapeKit);
                    if (canvas == null) {
                        return true;
                    }
                }
                LayoutRules.layoutJalsaLio(shapeKit, (JalsaLioShape) canvas);
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public Object doSpecial(int m, int s, Object perform) {
        Object obj = null;
        switch (m) {
        	case 562: {
        		if(perform == null) {
        			perform = mainControl.getMaterialLibrary().getSelection(-1);
        		}
        		ISolidObject[] objs = extractSolidObjects(perform);
                obj = objs != null ? objs : this;
                break;
            }
        }
        return obj;
    }

    /**
     * chart - 启动Chart对话框处理
     */
    public void openChartWizard() {
        ChartControl chart = null;
        ISolidObject shape = null;
        int shapeType = -1;
        SheetModel2 ssModel = null;
        if (mainControl.appType == 0) {
            SpreadsheetView ssView = mainControl.getDocumentHolder().getDocument().getActiveSheet();
            ssModel = ssView.getActiveSheet();
            int flag = 0; // 单元格中的图表需要检查工作表保护
            ISolidObject[] solidObjects = ShapeObjectUtils.getSelectedChildren(((SheetView) mainControl.getActiveView()).getSelectionMediator().getSelectedObjects());
            if(solidObjects != null) {
                if (solidObjects[0].isSelected() && ((solidObjects[0].getObjectType() == 14) ||
                        (solidObjects[0].getObjectType() == 3))) {
                    shape = solidObjects[0];
                    if (solidObjects[0].getDataByPointer() instanceof ChartObject) {
                        chart = ((ChartObject) solidObjects[0].getDataByPointer()).getChartEditor();
                    }
                    shapeType = 0;
                }
            } else if (ssModel.isChartSheet()) {
                int curRow = ssModel.getIndex();
                EditController parentObject = mainControl.getDocumentHolder().getDocument().getActiveSheet().getGraphicAt(curRow);
                if(parentObject instanceof EditController) {
                    chart = ((ChartObject)parentObject).getChartEditor();
                    shapeType = 2;
                    ISolidObject[] obj = chart.getMediator().getSelectedObjects();
                    if(obj != null && obj.length == 1 && obj[0].getObjectType() == 3 && obj[0].isSelected()) {
                        shape = obj[0];
                        chart = ((ChartObject)obj[0].getDataByPointer()).getChartEditor();
                        shapeType = 0;
                    }
                }
            } else {
                int curRow = ssModel.getIndex();
                Object parentObject = mainControl.getDocumentHolder().getDocument().getActiveSheet().getObjectAt(curRow, ssModel.getActiveRow(), ssModel.getActiveColumn());
                if(parentObject instanceof ChartObject) {
                    chart = ((ChartObject)parentObject).getChartEditor();
                    shapeType = 1;
                    flag = 1;
                }
            }

            if (flag != 0) {
                ProtectionHandler psb = (ProtectionHandler) ssView.getActiveSheet().getOperations(0); //获取工作表保护
                if (psb != null && psb.isProtected(ssView.getSelectedRange(), 0, true)) { //没有权限
                    return;
                }
            }

        } else {
            ISolidObject[] solidObjects = mainControl.getShapeMediator().getSelectedObjects();
            if(solidObjects != null && solidObjects[0].isSelected() && ((solidObjects[0].getObjectType() ==
                    14) || (solidObjects[0].getObjectType() == 3))) {
                shape = solidObjects[0];
                if(solidObjects[0].getDataByPointer() instanceof ChartObject) {
                    chart = ((ChartObject) solidObjects[0].getDataByPointer()).getChartEditor();
                    SpreadsheetView ssView = ChartAccess.getSheetView(chart);
                    if(ssView != null) {
                        ssModel = ssView.getActiveSheet();
                    }
                }
                shapeType = 0;
            }
        }

        if(chart == null) {
            return;
        }

        ChartEditTask task = new ChartEditTask(1, ssModel, chart, shapeType, shape);
        if (mainControl.getRunMode() == 0) {
            new ChartWizardDialog(mainControl.getFrame(), 1, task).show();
        } else {
            AppContext2 chartApp = (AppContext2) mainControl.lookup("subChartEditor");
            if (chartApp != null) {
                ChartWizardDialog dia = new ChartWizardDialog(chartApp.getFrame(), 1, task);
                ChartAccess.setEditing(chart.getSurface(), true);
                dia.show();
            }
        }
    }

    /**
     * chart - 启动Chart对话框, 执行过程中传入不同的参数
     *
     * @param message 参数
     */
    public void openChartWizardAt(int message) {
        ChartControl chart = null;
        ISolidObject shape = null;
        int shapeType = -1;
        SheetModel2 ssModel = null;
        if( mainControl.appType == 0){
            ssModel = mainControl.getDocumentHolder().getDocument().getActiveSheet().getActiveSheet();
            ISolidObject[] solidObjects = ShapeObjectUtils.getSelectedChildren(((SheetView)mainControl.getActiveView()).getSelectionMediator().getSelectedObjects());
            if (solidObjects != null) {
                if (solidObjects[0].isSelected() && ( (solidObjects[0].getObjectType() == 14)|| (solidObjects[0].getObjectType() == 3))) {
                    shape = solidObjects[0];
                    if (solidObjects[0].getDataByPointer() instanceof ChartObject) {
                        chart = ( (ChartObject) solidObjects[0].getDataByPointer()).getChartEditor();
                    }
                    shapeType = 0;
                }
            } else if (ssModel.isChartSheet()) {
                int curRow = ssModel.getIndex();
                EditController parentObject = mainControl.getDocumentHolder().getDocument().getActiveSheet().getGraphicAt(curRow);
                if(parentObject instanceof EditController) {
                    chart = ((ChartObject)parentObject).getChartEditor();
                    shapeType = 2;
                    ISolidObject[] obj = chart.getMediator().getSelectedObjects();
                    if(obj != null && obj.length == 1 && obj[0].getObjectType() == 3 && obj[0].isSelected()) {
                        shape = obj[0];
                        chart = ((ChartObject)obj[0].getDataByPointer()).getChartEditor();
                        shapeType = 0;
                    }
                }
            } else {
                int curRow = ssModel.getIndex();
                Object parentObject = mainControl.getDocumentHolder().getDocument().getActiveSheet().getObjectAt(curRow, ssModel.getActiveRow(), ssModel.getActiveColumn());
                if(parentObject instanceof ChartObject) {
                    chart = ((ChartObject)parentObject).getChartEditor();
                    shapeType = 1;
                }
            }

        }
        else
        {
        	ISolidObject[] solidObjects = mainControl.getShapeMediator().getSelectedObjects();
            if (solidObjects != null && solidObjects[0].isSelected() && ( (solidObjects[0].getObjectType() == 14)|| (solidObjects[0].getObjectType() == 3))) {
                shape = solidObjects[0];
                if (solidObjects[0].getDataByPointer() instanceof ChartObject) {
                    chart = ( (ChartObject) solidObjects[0].getDataByPointer()).getChartEditor();
                    SpreadsheetView ssView = ChartAccess.getSheetView(chart);
                    if (ssView != null) {
                        ssModel = ssView.getActiveSheet();
                    }
                }
                shapeType = 0;
            }
        }
        if (chart != null) {
            chart.applyMode(1, false, -1);
            if (message == 4 &&
                (chart.getFillMode() == 13 ||
                    chart.getFillMode() == 14)) {
                if (chart.getFillMode() == 13) {
                    ChartActions.editSeriesOptions(chart, (chart.getHandleSize() >> 16) - 1);
                } else {
                    ChartActions.editAxisOptions(chart,
                        ChartAccess.toZeroBasedIndex(chart.getHandleSize()));
                }
            } else {
                ChartEditTask task = new ChartEditTask(2, ssModel, chart, shapeType, shape);
                new ChartWizardDialog(mainControl.getFrame(), 2, task, message).show();
            }
        }
    }

    /**
     * chart - 处理Format命令过程
     *
     * @param mainCommand 实现命令
     * @param subCommand 子命令
     */
    public void applyChartFormat(int mainCommand, int subCommand) {
        ChartControl chart = null;
        SpreadsheetView ssView = null;
        if (mainControl.appType == 0) {
            ssView = mainControl.getDocumentHolder().getDocument().getActiveSheet();
            if (ssView != null) {
                SheetModel2 ssModel = ssView.getActiveSheet();
                ISolidObject[] solidObjects = ShapeObjectUtils.getSelectedChildren(((SheetView) mainControl.getActiveView()).getSelectionMediator().getSelectedObjects());
                if(solidObjects != null &&
                        solidObjects.length == 1 &&
                        solidObjects[0].getObjectType() == 3) {
                    if (solidObjects[0].isSelected() && solidObjects[0].getDataByPointer() instanceof ChartObject) {
                        chart = ((ChartObject) solidObjects[0].getDataByPointer()).getChartEditor();
                    }
                } else if( ssModel.isChartSheet() ) {
                    EditController ssObj = ssView.getGraphicAt( ssModel.getIndex() );
                    if(ssObj instanceof EditController) {
                        chart = ((ChartObject) ssObj).getChartAt(ssModel.getActiveChartIndex());
                        ISolidObject[] obj = chart.getMediator().getSelectedObjects();

                        if(obj != null && obj.length == 1 && obj[0].getObjectType() == 3 && obj[0].isSelected() &&
                                obj[0].getDataByPointer() instanceof ChartObject) {
                            chart = ((ChartObject) obj[0].getDataByPointer()).getChartEditor();
                        }
                    }
                } else{
                    Object ret = ssView.getObjectAt(ssModel.getIndex(),
                            ssModel.getActiveRow(), ssModel.getActiveColumn());
                    if (!((SheetView) mainControl.getActiveView()).isObjectEditable() ||
                            !(ret instanceof ChartObject)) {
                        mainControl.getCommands().doSpecial(4, 151, 0, null);
                        return;
                    }
                    chart = ((ChartObject) ret).getChartAt(ssModel.getActiveChartIndex());
                }
            }
        } else {
            ISolidObject[] solidObjects = mainControl.getShapeMediator().getSelectedObjects();
            if (solidObjects != null &&
                    solidObjects.length == 1 &&
                    solidObjects[0].getObjectType() == 3 &&
                    solidObjects[0].isSelected() &&
                    solidObjects[0].getDataByPointer() instanceof ChartObject) {
                chart = ((ChartObject) solidObjects[0].getDataByPointer()).getChartEditor();
            }
        }

        if (chart == null) {
            return;
        }

        chart.applyMode(1, false, -1);
        int fillMode = chart.getFillMode();
        int dialogMode = 0;
        switch (mainCommand) {
            case 0: {
                IShapeMediator shapeKit = mainControl.getShapeMediator();
                ISolidObject[] selectedObjects = shapeKit.getSelectedObjects();
                if (shapeKit instanceof CommentShape && shapeKit.isObjectSelect() && (selectedObjects == null
                        || selectedObjects.length != 1 || selectedObjects[0] == null
                        || selectedObjects[0].getObjectType() != 22)) {
                    if (subCommand != 4332 && subCommand != 4932) {
                        shapeKit.formatAutoShape();
                        break;
                    }
                    shapeKit.formatAutoShape(false, 4);
                    break;
                }
                if (subCommand != 4332 && subCommand != 4932) {
                    refreshTaskPanel();
                    break;
                }
                ChartAccess.formatSelection(chart);
                break;
            }
            case 1:
                refreshTaskPanel();
                break;
            case 2:
                refreshTaskPanel();
                break;
            case 3:
                refreshTaskPanel();
                break;
            case 4:
                refreshTaskPanel();
                break;
            case 5:
                refreshTaskPanel();
                break;
            case 6: {
                TextEditor textEditor = chart.getTransform();
                if (textEditor != null && dialogMode == 1) {
                    CharacterStyle style = (CharacterStyle) textEditor.getCharacterStyle();
                    new FontDialog(mainControl.getFrame(), true, style, 15, (CommandHost) this, false, true, chart.getFillMode());
                    break;
                }
                refreshTaskPanel();
                break;
            }
            case 7: {
                TextEditor textEditor = chart.getTransform();
                if (textEditor != null) {
                    if(textEditor.getSelectionStart() != textEditor.getSelectionEnd() ) {
                        textEditor.getActionHandler().delete(textEditor);
                    }
                    break;
                }
                ChartAccess.clearSelection(chart);
                break;
            }
            case 8: {
                TextEditor textEditor = chart.getTransform();
                if (textEditor != null && dialogMode == 1) {
                    CharacterStyle style = (CharacterStyle) textEditor.getCharacterStyle();
                    new FontDialog(mainControl.getFrame(), true, style, 15, (CommandHost) this, false, true, chart.getFillMode());
                    break;
                }
                refreshTaskPanel();
                break;
            }
            case 9:
                refreshTaskPanel();
                break;
            case 10:
                refreshTaskPanel();
                break;
            case 11: {
                int handleSize = chart.getHandleSize();
                if (chart.getHandleSize() >> 16 > 0) {
                    int adjusted = ((handleSize >> 16) - 1 << 16) + (handleSize & 0xffff);
                }
                refreshTaskPanel();
                break;
            }
            case 12: {
                int handleSize = chart.getHandleSize();
                if (chart.getHandleSize() >> 16 > 0) {
                    int adjusted = ((handleSize >> 16) - 1 << 16) + (handleSize & 0xffff);
                }
                refreshTaskPanel();
                break;
            }
            case 13: {
                if (fillMode != 14 && fillMode != 13) {
                    int[] path = ChartUtil.getTrendlineSeries(chart.document, chart.chartIndex);

                    SheetModel2 sheetModel = null;
                    if (chart.isDrawingLayer()) {
                        sheetModel = chart.document.getBinder().getApp().getDocumentHolder().getDocument().getActiveSheet().getActiveSheet();
                    }

                    ChartEditAction chartAct = new ChartEditAction(chart.document, chart.document, new int[] { chart.chartIndex }, chart.getFillMode(), chart.getHandleSize(), chart.getSolidObject(), true);
                    AddLineDialog dialog = new AddLineDialog(chart.getSurface().getFrame(), new ChartEditTask(chart.getSurface(), chart, sheetModel), "趋势线", false, chart);
                    if (path.length == 1) { // 只有一个系列时直接创建
                        dialog.createLine(chart, path[0]);
                    } else {
                        dialog.show();
                    }
                    if (chart.isDrawingLayer()) {
                        SheetFormulaUtil.applyFormula(chart.getSurface(), chartAct, "添加趋势线", ssView.getPath(), ssView.getSelectedIndices(), true, true, true);
                    } else {
                        chart.getSurface().getShapeMediator().fireUndoableEditUpdate(
                                chartAct, "添加趋势线");
                    }
                } else {
                    ChartActions.addDefaultTrendline(chart);
                }
                refreshTaskPanel();
                mainControl.getActionManager().setEnabled3(792, true);
                break;
            }
            case 15:
                refreshTaskPanel();
                break;
            case 20:
                refreshTaskPanel();
                break;
            case 21:
                refreshTaskPanel();
                break;
            default:
                break;
        }

        ChartUtils.refreshChartMenus(chart);
        mainControl.getController().updateState();
    }

    private void refreshTaskPanel(){
        ITaskPanel pane = mainControl.getTaskPaneManager().getTaskPanel(67);
        if(pane != null || pane instanceof app.fill2.ObjectTaskPane) {
            if(pane instanceof app.fill2.ObjectTaskPane){
                app.fill2.ObjectTaskPane opane = (app.fill2.ObjectTaskPane) pane;
                opane.rebuildPanels();
            }
        } else {
            mainControl.getTaskPaneManager().showLeft(67, true);
        }
    }

    /**
     * chart - 图表编辑对话框
     */
    public void openChartWizardSimple() {
        ChartControl chart = null;
        ISolidObject shape = null;
        int shapeType = -1;
        SheetModel2 ssModel = null;
        if( mainControl.appType == 0 ){
        	ssModel = mainControl.getDocumentHolder().getDocument().getActiveSheet().getActiveSheet();
        	ISolidObject[] solidObjects = ShapeObjectUtils.getSelectedChildren(((SheetView)mainControl.getActiveView()).getSelectionMediator().getSelectedObjects());
        	if( solidObjects != null){
        		if( solidObjects[0].isSelected() && ((solidObjects[0].getObjectType() == 14)
        				|| ( solidObjects[0].getObjectType() == 3))){
	                shape = solidObjects[0];
	                if( solidObjects[0].getDataByPointer() instanceof ChartObject ){
	                    chart = ( (ChartObject) solidObjects[0].getDataByPointer()).getChartEditor();
	                }
	                shapeType = 0;
                }
            } else if( ssModel.isChartSheet() ) {
                int curRow = ssModel.getIndex();
                EditController parentObject = mainControl.getDocumentHolder().getDocument().getActiveSheet().getGraphicAt(curRow);
                if( parentObject instanceof EditController){
                    chart = ( (ChartObject) parentObject).getChartEditor();
                    shapeType = 2;
                    ISolidObject[] obj = chart.getMediator().getSelectedObjects();
                    if( obj != null && obj.length == 1 && obj[0].getObjectType() == 3 && obj [0].isSelected()){
	                    shape = obj [0];
	                    chart = ((ChartObject) obj [0].getDataByPointer()).getChartEditor();
	                    shapeType = 0;
	                }
                }
            } else {
                int curRow = ssModel.getIndex();
                Object parentObject = mainControl.getDocumentHolder().getDocument().getActiveSheet().getObjectAt(curRow, ssModel.getActiveRow(), ssModel.getActiveColumn());
                if( parentObject instanceof ChartObject ){
                    chart = ( (ChartObject) parentObject).getChartEditor();
                    shapeType = 1;
                }
            }
        } else {
            ISolidObject[] shapes = mainControl.getShapeMediator().getSelectedObjects();
            if( shapes != null && shapes[0].isSelected() && ((shapes[0].getObjectType() == 14)
            		|| ( shapes[0].getObjectType() == 3))){
                shape = shapes[0];
                if( shapes[0].getDataByPointer() instanceof ChartObject ){
                    chart = ( (ChartObject) shapes[0].getDataByPointer()).getChartEditor();
                    SpreadsheetView ssView = ChartAccess.getSheetView(chart);
                    if( ssView != null){
                        ssModel = ssView.getActiveSheet();
                    }
                }
                  shapeType = 0;
            }
        }

        if( chart != null ){
            int taskType = 0;
            if (chart.getFillMode() == 13 || chart.getFillMode() == 14
                    || chart.getFillMode() == 26 || chart.getFillMode() == 27) {
                if (chart.getOriginX() != 8 && chart.getOriginX() != 9
                        && !ChartUtil.isCombinedType(chart.getOriginX(), chart.getOriginY())) {
                    if (chart.getOriginX() == 2 && chart.getFillMode() == 26 || chart.getFillMode() == 27) {
                        chart.setSubType(0);
                    } else {
                        taskType = 6;
                    }
                } else {
                    chart.setSubType(0);
                }
            }
            ChartEditTask task = new ChartEditTask(taskType, ssModel, chart, shapeType, shape);
            new ChartWizardDialog(mainControl.getFrame(), 0, task).show();
        }
    }
}
