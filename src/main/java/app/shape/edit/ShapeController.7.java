package app.shape.edit;

import app.chart.data.ChartObject;
import app.chart.mouse.ChartMediator;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.draw.SelectionUtil;
import app.editor.input.TextContent;
import app.chart.ui.ChartElementButton;
import app.chart.ui.ChartSourceButton;
import app.chart.ui.ChartStyleButton;
import app.chart.ui.LayoutOptionsButton;
import app.frame.format.support.ControlFocusUtil;
import app.border2.PGTableUtil;
import app.border2.TableHelper;
import constants.ShapeTypeTable;
import app.clipboard.SelectionEvent;
import app.shape.connector.IconStyles;
import app.align.CompressPictureDialog;
import app.layout4.LayoutRules;
import app.shape.model.ShapeObj;
import app.shape.JalsaLioShape;
import app.chart.interaction.CommentShape;
import app.chart.interaction.EmbeddedShapeView;
import app.sheet.view.SheetView;
import app.text.layout.service.TextService;
import app.view2.ContentView;
import app.text.view.PageAttributes;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.imagecache.DocumentModel;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import game.commonkit.CellAttributes3;
import game.commonkit.CommonKit;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.image.CropUtils;
import emo.doors.AttrTable;
import emo.file.ole.OleDisplay;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.IToolbarInfo;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Turns formatting requests on the selected shapes into compound undoable edits, then fires the
 * state-change event and refreshes the toolbar state.
 */
public class ShapeController implements Runnable, OleDisplay, ActionListener, IShapeMediator {
    protected AppContext2 appContext;
    protected ShapeModel model;
    protected ShapeView view;

    protected ArrayList extraViews = new ArrayList();
    protected IToolbarInfo toolbarInfo;
    private int markPenType = 10;
    private boolean dirty;
    private ISolidObject clipObject;

    @Override
    public void setPredefinedBrightAndContrast(int index) {
        Object[] brightContrast = ShapeTypeTable.contrastLevels;
        Object[] brightValue = ShapeTypeTable.brightnessLevels;
        // The same index is used for both tables, so it must be valid in each. Entries are Doubles
        // truncated to int.
        int contrastValue = ((Double) brightContrast[index]).intValue();
        int brightnessValue = ((Double) brightValue[index]).intValue();
        ISolidObject[] objects = ShapeObjectUtils.getSelectedChildren(getEditingMediator().getSelectedObjects());

        // Contrast and brightness are built separately and end up as one undo step.
        CompoundEdit conEdit = PictureFormat.setContrast(appContext, objects, contrastValue);
        CompoundEdit brightEdit = PictureFormat.setBrightness(appContext, objects, brightnessValue);

        BarcodeEditCommand cedit = new BarcodeEditCommand(this, objects, objects, true);
        cedit.add(conEdit);
        cedit.add(brightEdit);
        cedit.end();
        getModel().fireUndoableEditUpdate(cedit, "对象格式");

        getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(view, objects, true, 147));
    }

    /**
     * 设置图片饱和度
     */
    @Override
    public void setPredefinedSaturation(int index) {
        Object[] saturationSArr = ShapeTypeTable.saturationLevels;
        // The table holds percentages. For example, 150.0 becomes a factor of 1.5, which is handed
        // to setHue.
        float saturationvalue = (float) (((Double) saturationSArr[index]) / 100);

        ISolidObject[] objects = ShapeObjectUtils.getSelectedChildren(getEditingMediator().getSelectedObjects());
        // This local view is the editing mediator's view and shadows the field. The event at 107
        // uses the field.
        ShapeView view = getEditingMediator().getView();
        // 裁切为形状后 饱和度操作 保存裁剪
        if (clipObject != null && objects[0] != null && !view.isPictureClip()
                && view.isPCChange()
                && this.getEditingMediator().getAppType() == 1
                && objects[0].getLayoutType() == 6) {
            CropUtils.buildCropEdit(objects[0], clipObject);
        }
        CompoundEdit editEdit = PictureFormat.setHue(appContext, objects, saturationvalue);

        BarcodeEditCommand cedit = new BarcodeEditCommand(this, objects, objects, true);
        cedit.add(editEdit);
        cedit.end();
        getModel().fireUndoableEditUpdate(cedit, "对象格式");
        getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(this.view, objects, true, 147));
    }

    /**
     * 设置色温
     */
    @Override
    public void setPredefinedTemperature(int index) {
        // The temperature table entry is truncated to int.
        int warmthSArr = ((Double) ShapeTypeTable.temperatureLevels[index]).intValue();
        int temperature = warmthSArr;

        ISolidObject[] objects = ShapeObjectUtils.getSelectedChildren(getEditingMediator().getSelectedObjects());
        ShapeView view = getEditingMediator().getView();
        // 裁切为形状后 色温操作 保存裁剪
        if (clipObject != null && objects[0] != null && !view.isPictureClip()
                && view.isPCChange()
                && this.getEditingMediator().getAppType() == 1
                && objects[0].getLayoutType() == 6) {
            CropUtils.buildCropEdit(objects[0], clipObject);
        }
        CompoundEdit editEdit = PictureFormat.setColorTemperature(appContext, objects, temperature);

        BarcodeEditCommand cedit = new BarcodeEditCommand(this, objects, objects, true);
        cedit.add(editEdit);
        cedit.end();
        getModel().fireUndoableEditUpdate(cedit, "对象格式");
        getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(this.view, objects, true, 147));
    }


    /**
     * 重新着色操作
     */
    @Override
    public void setPredefinedReColor(int index) {
        ISolidObject[] objects = ShapeObjectUtils.getSelectedChildren(getEditingMediator().getSelectedObjects());
        // Recolouring acts on the flattened group members. The undo command and the event use the
        // unflattened selection.
        ISolidObject[] solidObject = ShapeObjectUtils.flattenGroupArray(objects);
        ShapeView view = getEditingMediator().getView();
        // 裁切为形状后 重新着色操作 保存裁剪
        if (clipObject != null && objects[0] != null && !view.isPictureClip()
                && view.isPCChange()
                && this.getEditingMediator().getAppType() == 1
                && objects[0].getLayoutType() == 6) {
            CropUtils.buildCropEdit(objects[0], clipObject);
        }

        // Case 0 passes the untouched -1 pair to setTransparentColor.
        int operateType = -1;
        float brightRatio = -1;
        int[] value = new int[2];
        value[0] = -1;
        value[1] = -1;
        CompoundEdit colorEdit = null;
        switch (index) {
            case 0:
                colorEdit = PictureFormat.setTransparentColor(appContext, solidObject, value);
                break;
            case 1:
                operateType = 1;
                colorEdit = PictureFormat.setPictureMode(appContext, getActiveCellSheet().getData().getAttrTable(), solidObject, operateType, brightRatio);
                break;
            // Case 2 takes the same preset-colour path as the default case.
            case 2:
                value[0] = IconStyles.getPresetColor(index).getRGB();
                value[1] = IconStyles.isSpecialGroup(index);
                colorEdit = PictureFormat.setTransparentColor(appContext, solidObject, value);
                break;
            case 3:
                operateType = 3;
                colorEdit = PictureFormat.setPictureMode(appContext, getActiveCellSheet().getData().getAttrTable(), solidObject, operateType, brightRatio);
                break;
            // Cases 4 to 6 use mode 2 with brightness ratios 0.25, 0.5 and 0.75. Modes 1 and 3
            // keep the ratio at -1.
            case 4:
                operateType = 2;
                brightRatio = 0.25f;
                colorEdit = PictureFormat.setPictureMode(appContext, getActiveCellSheet().getData().getAttrTable(), solidObject, operateType, brightRatio);
                break;
            case 5:
                operateType = 2;
                brightRatio = 0.5f;
                colorEdit = PictureFormat.setPictureMode(appContext, getActiveCellSheet().getData().getAttrTable(), solidObject, operateType, brightRatio);
                break;
            case 6:
                operateType = 2;
                brightRatio = 0.75f;
                colorEdit = PictureFormat.setPictureMode(appContext, getActiveCellSheet().getData().getAttrTable(), solidObject, operateType, brightRatio);
                break;
            default:
                //用户自定义颜色
                value[0] = IconStyles.getPresetColor(index).getRGB();
                value[1] = IconStyles.isSpecialGroup(index);
                colorEdit = PictureFormat.setTransparentColor(appContext, solidObject, value);
                break;
        }

        BarcodeEditCommand cedit = new BarcodeEditCommand(this, objects, objects, true);
        cedit.add(colorEdit);
        cedit.end();
        getModel().fireUndoableEditUpdate(cedit, "对象格式");
        getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(this.view, objects, true, 147));
    }


    // 图片压缩
    @Override
    public void showZipPictureDlg() {
        ISolidObject[] objects = ShapeObjectUtils.getSelectedChildren(this.getSelectedObjects());
        new CompressPictureDialog(this.appContext, this.appContext.getMainFrame(), objects).show();
    }

    /**
     * 取消对图片插入网格中 操作
     */
    @Override
    public void setTransparentFroActionLib(boolean b) {
        PictureFormat.setResizePicInClipState(this, false);
    }

    @Override
    public void setAutoShapeFillColor(int type) {
        // Toolbar entry point, treated as a user action.
        this.setAutoShapeFillColor(type, true);
    }

    @Override
    public ActionList setAutoShapeFillColor(int type, boolean bUserAction) {
        ISolidObject[] objects = ShapeObjectUtils.getSelectedChildren(getSelectedObjects());
        CompoundEdit cedit = new BarcodeEditCommand(this, objects, objects);
        ISolidObject[] objArr = ShapeObjectUtils.flattenGroupArray(objects);
        objArr = ShapeObjectUtils.removeFreeTableContent(AttLibUtil.filterSelectable(objArr));
        // Returning here, before 245, leaves the attribute flag untouched.
        if (objArr == null) return null;
        // 只有一个图文框且包含文本时，做填充的时候需要为其中的文字做格式设置
        boolean freetext = AttLibUtil.isSingleFreeTableWithContent(objArr);

        if (freetext && model instanceof DocumentModel) { // 图文框
            TextEditor text = TableHelper.getSheetFromObject(objArr[0]);
            if (text != null) {
                // A single free table with text in a DocumentModel records into a text-format
                // edit. The fill actions below then go into that edit instead of the
                // BarcodeEditCommand.
                cedit = ((DocumentModel) model).createTextFormatEdit(text);
            }
        }

        AttrTable attTable = getActiveCellSheet().getData().getAttrTable();
        // Attribute flag 268435479 for this type is switched off while the fill is applied and
        // switched back on at 304. The two calls must stay paired.
        attTable.setAttributeFlag(268435479, type, false);

        int alignment = 0;
        int bottomStyle = -1;
        // The common colour and fill index are computed once over all objects. The -1 checks below
        // therefore describe the whole set, not each object.
        int color = AttLibUtil.getCommonFillColor(attTable, objArr);
        int fillStyle = AttLibUtil.getCommonFillIndex(attTable, objArr);
        int level = CellAttributes3.getLevel(attTable, 268435479, type);
        PageAttributes attContainer = null;
        int size = objArr.length;
        for (int i = 0; i < size; i++) {
            if (objArr[i] == null || !objArr[i].isCanFormat()) continue;

            cedit.add(new FillAttributeAction(view, attTable, objArr[i], 0));

            if (ObjectRenderUtil.hasContentFlag(objArr[i])) {
                attContainer = ((ContentView) objArr[i].getDataByPointer()).getContentModel();
                alignment = CellAttributes3.getAlignment(attTable, 268435479, attContainer.getPageRows());
            } else {
                alignment = CellAttributes3.getAlignment(attTable, objArr[i].getFillAttRow(), objArr[i].getFillAttLib());
            }
            int fillColor = attTable.resolveAttribute(268435479, type, -232, alignment);
            // Levels 0 to 3 inherit the fill style when there is no common colour. Level 3 also
            // looks at font size when there is no common fill index.
            if (level >= 0 && level <= 3) {
                int styleLevel = CellAttributes3.getFillStyle(attTable, 268435479, type);
                if (color == -1 && styleLevel == -1) {
                    if (attContainer != null) {
                        int style = CellAttributes3.getFillStyle(attTable, 268435479, attContainer.getPageRows());
                        fillColor = attTable.resolveAttribute(268435479, fillColor, -213, style);
                    } else {
                        // 描述对象没有背景色应该从继承的对象取得
                        int style = CellAttributes3.getFillStyle(attTable, objArr[i].getFillAttRow(), objArr[i].getFillAttLib());
                        fillColor = attTable.resolveAttribute(268435479, fillColor, -213, style);
                    }
                }

                if (level == 3) {
                    int sizeLevel = CellAttributes3.getFontSize(attTable, 268435479, type);
                    if (fillStyle == -1 && sizeLevel == -1) {
                        if (attContainer != null) {
                            int fontSize = CellAttributes3.getFontSize(attTable, 268435479, attContainer.getPageRows());
                            fillColor = attTable.resolveAttribute(268435479, fillColor, -213, fontSize);
                        } else {
                            // 描述对象没有背景色应该从继承的对象取得
                            int fontSize = CellAttributes3.getFontSize(attTable, objArr[i].getFillAttRow(), objArr[i].getFillAttLib());
                            fillColor = attTable.resolveAttribute(268435479, fillColor, -214, fontSize);
                        }
                    }
                }
            }

            // Only the free-text path adds its format edit. Other objects are undone through the
            // FillAttributeAction added at 257.
            if (freetext) {
                cedit.add(AttLibUtil.applyTextFormat(this.appContext, attTable, objArr[i], fillColor));
            } else {
                AttLibUtil.applyFillFormat(this.appContext, attTable, objArr[i], fillColor);
            }
        }

        cedit.end();
        // A non-user call does not register undo. The caller receives cedit to merge into its own
        // edit.
        if (bUserAction)
            model.fireUndoableEditUpdate(cedit, "填充颜色");
        attTable.setAttributeFlag(268435479, type, true);
        if (bUserAction) {
            getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(view, objects, false, 147));
            // The state is synchronised only when auto-sync, toolbar selection mode and edit lock
            // are all off. In toolbar selection mode the toolbar gets the objects directly.
            if (!this.appContext.autoSyncDisabled && !this.appContext.toolbarSelectionMode && !this.appContext.editLocked)
                synchronizeState(objects);
            else {
                if (this.appContext.toolbarSelectionMode && objects != null)
                    this.toolbarInfo.setSelectedObject(objects);
            }
        }

        // The toolbar info is published even for non-user calls.
        appContext.getSessionState().objectInfo = toolbarInfo;

        return cedit;
    }

    @Override
    public void changeEditorBackground() {
        if (view == null) return;
        if (view.isEditing()) {
            // Extra views are refreshed before the main view, and only while the main view is
            // editing.
            for (int i = 0; i < extraViews.size(); i++) {
                ((ShapeView) extraViews.get(i)).changeEditorBackground();
            }
            view.changeEditorBackground();
        }
    }

    @Override
    public void setAutoShapeLineColor(int type) {
        // Applies to the current selection as a user action.
        this.setAutoShapeLineColor(type, true, ShapeObjectUtils.getSelectedChildren(getSelectedObjects()));
    }

    @Override
    public ActionList setAutoShapeLineColor(int type, boolean bUserAction, ISolidObject[] objects) {
        CompoundEdit cedit = new BarcodeEditCommand(this, objects, objects);
        ISolidObject[] objArr = AttLibUtil.filterContentObjects(ShapeObjectUtils.flattenGroupArray(objects));
        AttrTable attTable = getActiveCellSheet().getData().getAttrTable();
        // The same flag pairing as in the fill path applies here: it is switched off now and
        // restored before cedit ends.
        attTable.setAttributeFlag(268435479, type, false);

        if (objArr != null) {
            int size = objArr.length;
            for (int i = 0; i < size; i++) {
                cedit.add(new FillAttributeAction(attTable, objArr[i], 1));
                AttLibUtil.applyFormat(appContext, attTable, objArr[i], type);
            }
        }

        attTable.setAttributeFlag(268435479, type, true);
        cedit.end();

        if (bUserAction) {
            model.fireUndoableEditUpdate(cedit, "线条颜色");
            if (view != null)
                model.fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(view, objects, false, 147));
            synchronizeState(objects);
        }

        appContext.getSessionState().objectInfo = toolbarInfo;

        return cedit;
    }

    // autoFitText 为 true 时把宽度设为 height，否则把高度设为 height
    @Override
    public void formatAutoShapeWidth_Height(boolean autoFitText, float height) {
        ISolidObject[] objects = ShapeObjectUtils.getSelectedChildren(getSelectedObjects());
        if (objects == null) return;

        CompoundEdit cedit = null;
        ShapeSnapshot snapShot = null;
        cedit = new BarcodeEditCommand(this, objects, objects, true);
        if (appContext.layoutMode == 2) {
            ISolidObject[] allObjs = ShapeObjectUtils.flattenGroupArray(objects);
            ISolidObject[] objsContain = SelectionUtil.addPlaceholderObjects(appContext, allObjs);
            // The snapshot is built before any size change. In layout mode 2 it also covers
            // placeholder objects.
            snapShot = new ShapeSnapshot(this, objsContain, 10, false);
        } else {
            ISolidObject[] objs = ShapeObjectUtils.flattenGroupArray(objects);
            // Only the first object decides whether the snapshot uses the flattened group members.
            if (objects != null && objects[0].isGroup()) {
                snapShot = new ShapeSnapshot(this, objs, 10, false);
            } else {
                snapShot = new ShapeSnapshot(this, objects, 10, false);
            }
        }
        if (objects != null) {
            CompoundEdit jalsaLioEdit = null;
            // nChange is 0 exactly when autoFitText is true, so it selects width (0) or height
            // (1).
            int nChange = (autoFitText == true) ? 0 : 1;
            int size = objects.length;
            for (int index = 0; index < size; index++) {
                // 多个对象时跳过有内容的图文框
                if ((size > 1) && objects[index].isPGFreeTable() && objects[index].hasContent()) {
                    continue;
                }

                // JalsaLio (type 21, not organization) snapshots its current children in a
                // separate compound edit. That edit is appended to cedit only after the loop.
                if (objects[index].getObjectType() == 21 &&
                        !objects[index].isOrganization()) {
                    ISolidObject[] tmpobjects = ((JalsaLioShape) objects[index]).getCurrentObjects();
                    if (tmpobjects != null) {
                        if (jalsaLioEdit == null)
                            jalsaLioEdit = new CompoundEdit();
                        jalsaLioEdit.add(new ShapeSnapshot(view.getMediator(), tmpobjects, 9));
                    }
                }
                if (objects[index].isPGFreeTable() && objects[index].hasContent()) {
                } else {
                    Object contentView = objects[index].getDataByPointer();
                    int lastAnchorType = 0;
                    if (contentView instanceof TextContent)
                        lastAnchorType = ((TextContent) contentView).getAnchorMode();

                    // Adjust-by-shape is paused only for text anchor modes 0 and 1.
                    if ((nChange != 0 || autoFitText) &&
                            (lastAnchorType == 0 || lastAnchorType == 1)) {
                        objects[index].pauseAdjustByShape(true);
                    }
                }
                float oldW = 0;
                float oldH = 0;
                float width = objects[index].getWidth();
                float objHeight = objects[index].getHeight();
                float newWidth;
                float newHeight;
                if (objects[index].getLockRatio() == 1) {
                    // 锁定纵横比时按比例计算另一边
                    float ratioHeight;
                    if (nChange != 0 && !autoFitText) {
                        ratioHeight = height;
                        // If the height is 0.1 or less, there is no usable ratio. A shape that is
                        // also that narrow becomes square at the requested size; otherwise the
                        // width becomes 0.
                        if (Math.abs(objHeight) <= 0.1f) {
                            if (Math.abs(width) <= 0.1f) {
                                newWidth = height;
                            } else {
                                newWidth = 0;
                            }
                        } else {
                            // With the ratio locked and the height given, the width follows the
                            // old aspect ratio, rounded to two decimals. For example, 200 × 100
                            // set to height 50 gives round(100 × 50 × 200 / 100) / 100 = 100.00.
                            newWidth = Math.round(100.0f * height * width / objHeight) / 100.0f;
                        }
                    } else {
                        newWidth = height;
                        if (Math.abs(width) <= 0.1f) {
                            if (Math.abs(objHeight) <= 0.1f) {
                                ratioHeight = height;
                            } else {
                                ratioHeight = 0;
                            }
                        } else {
                            // This is the mirror case: the given value is the width. For example,
                            // 200 × 100 set to width 150 gives a ratio height of round(100 × 150 ×
                            // 100 / 200) / 100 = 75.00.
                            ratioHeight = Math.round(100.0f * height * objHeight / width) / 100.0f;
                        }
                    }

                    // A computed height within 1.0 of the requested value snaps to that value. For
                    // example, 100 × 100.5 set to width 80 gives a ratio height of 80.4, which
                    // becomes exactly 80. In the height branch the ratio height equals the
                    // request, so the request is kept.
                    newHeight = Math.abs(ratioHeight - height) <= 1.0f ? height : ratioHeight;
                } else {
                    // Without a locked ratio, only the chosen side changes.
                    newWidth = autoFitText ? height : width;
                    newHeight = nChange != 0 ? height : objHeight;
                }

                ISolidObject tmpObject = getCurrentCanvas();
                //将对象在目标位置调整到画布的范围内
                if (tmpObject != null && objects[index] != tmpObject) {

                    float newX = objects[index].getX();
                    float newY = objects[index].getY();

                    // Clamp the resized object into the current canvas. With canvas x 0 and width
                    // 300, an object at x 250 with width 100 moves to x 200. With width 400 it
                    // would move to x -100, so it is pinned to x 0 and shrunk to width 300.
                    if ((newX + newWidth) > (tmpObject.getX() + tmpObject.getWidth())) {
                        newX = tmpObject.getX() + tmpObject.getWidth() - newWidth;
                        if (newX < tmpObject.getX()) {
                            newX = tmpObject.getX();
                            newWidth = tmpObject.getWidth();
                        }
                    }
                    if ((newY + newHeight) > (tmpObject.getY() + tmpObject.getHeight())) {
                        newY = tmpObject.getY() + tmpObject.getHeight() - newHeight;
                        if (newY < tmpObject.getY()) {
                            newY = tmpObject.getY();
                            newHeight = tmpObject.getHeight();
                        }
                    }
                    objects[index].setXY(newX, newY);
                }

                if (newWidth != width || newHeight != objHeight) {
                    objects[index].setDefaultSize(false);// 防止属性面板进行宽高调整后，对象被移动
                    ((ShapeObj) objects[index]).adjustTextAlignment(newWidth != width, newHeight != objHeight);
                }
                // For a free table with content, the bounds are set in caret mode 2 and the
                // resulting caret edit is recorded. Editing is finished afterwards.
                if (objects[index].isPGFreeTable() && objects[index].hasContent()) {
                    ((ShapeObj) objects[index]).setFitFreeTable(true);
                    this.getCaretState().setMode(2);
                    AttLibUtil.setBoundsClamped(objects[index], view, newWidth, newHeight);
                    cedit.add(this.getCaretState().createEditCommand(2));
                    if (objects[index].isEditing())
                        TableHelper.getSheetFromObject(objects[index]).finishEditing();
                } else {
                    AttLibUtil.setBoundsClamped(objects[index], view, newWidth, newHeight);
                    //Excel表格图表缩放操作，同步图表实际高宽值，修改图表控件内部高宽
                    if (objects.length == 1 && objects[0].isChartType()) {
                        ChartObject temChart = (ChartObject) objects[0].getDataByPointer();
                        ChartControl tempControl = temChart.getChartEditor();
                        ShapeView viewTemp = this.getView();
                        Point2D p2dTemp = viewTemp.getViewLocation();
                        double scale = viewTemp.getViewScale();
                        Rectangle2D frc2d = ShapeObjectUtils.isSupportedObject(objects[0]) ? ShapeUtils.computeTextBounds(objects[0], 1.0, 1.0, null) : objects[0].getShapeByPointer().getTextSize();
                        // Vertical values use scale / WH scale, horizontal ones use scale alone.
                        // With scale 2 and WH scale 1, a new height of 50 becomes 100 pixels. The
                        // height comes from newHeight, while x, y and width come from the text
                        // bounds.
                        float scaleRatio = (float) (scale / viewTemp.getWHScale());
                        int scaleX = (int) (float) (frc2d.getX() * scale + p2dTemp.getX());
                        int scaleY = (int) (float) (frc2d.getY() * scaleRatio + p2dTemp.getY());
                        int width1 = (int) (float) (frc2d.getWidth() * scale);
                        int width2 = (int) (newHeight * scaleRatio);
                        tempControl.setBoundsDispatched(scaleX, scaleY, width1, width2, ShapeObjectUtils.getDisplayText(objects[0]));
                        // A ChartMediator skips the embedded-overlay repositioning and the chart
                        // refresh.
                        if (!(this instanceof ChartMediator)) {
                            EmbeddedShapeView control = (EmbeddedShapeView) viewTemp.getComponent();
                            // The control stops listening while the chart is rescaled and
                            // repositioned, so those changes do not call back into it. It is
                            // re-attached at 518.
                            tempControl.removeComponentListener(control);
                            tempControl.setScale((float) scale);
                            tempControl.setRotationAngle(scaleRatio);
                            if (control.getParent() instanceof SheetView) {
                                SheetView sheetView = (SheetView) control.getParent();
                                control.positionOverlay(tempControl, sheetView, null);
                                control.sizeOverlay(tempControl, sheetView);
                            }
                            tempControl.addComponentListener(control);
                            tempControl.resetState3();
                            ChartAccess.executeCommand(tempControl);
                            CommonKit.refreshChartDocument(tempControl.document, tempControl.chartIndex, true);
                        }
                    }
                }
                //调整的时候设置SmartArt不刷新
                if (objects[index].getObjectType() == 21) {
                    ((JalsaLioShape) objects[index]).setPendingLayout(false);
                    if (((JalsaLioShape) objects[index]).isJalsaLioCan()) {
                        // Without a view, the refresh still runs with a null mediator, as long as
                        // a current AppContext2 exists.
                        IShapeMediator mediator = view == null ? null : view.getMediator();
                        if (mediator != null) {
                            if (mediator.getMainControl() != null)
                                LayoutRules.refreshJalsaLio(mediator, objects[index]);
                        } else {
                            AppContext2 applicationContext = AppContext2.getCurrentContext(null);
                            if (applicationContext != null)
                                LayoutRules.refreshJalsaLio(mediator, objects[index]);
                        }
                    }
                } else if (objects[index].isGroup()) {
                    // Only the group's direct children are checked for JalsaLio, not nested
                    // groups.
                    ISolidObject[] tmpObjs = objects[index].getObjects();
                    int count = tmpObjs == null ? 0 : tmpObjs.length;
                    for (int i = 0; i < count; i++) {
                        ISolidObject obj = tmpObjs[i];
                        if (obj.isJalsaLioCan()) {
                            IShapeMediator mediator = view == null ? null : view.getMediator();
                            if (mediator != null) {
                                if (mediator.getMainControl() != null)
                                    LayoutRules.refreshJalsaLio(mediator, obj);
                            } else {
                                AppContext2 applicationContext = AppContext2.getCurrentContext(null);
                                if (applicationContext != null)
                                    LayoutRules.refreshJalsaLio(mediator, obj);
                            }
                        }
                    }
                }
            }

            //  连接线更新
            AttLibUtil.updateConnectedShapes(objects);
            if (jalsaLioEdit != null) {
                jalsaLioEdit.end();
                cedit.add(jalsaLioEdit);
            }
        }

        cedit.add(snapShot);
        //文本框自动更新不需要停止编辑
        if (objects.length == 1 && objects[0].isPGFreeTable()) {
            if (PGTableUtil.isTableModeActive(this.appContext)) {
                PGTableUtil.setTableState(TableHelper.getSheetFromObject(objects[0]), false);
            }
        } else {
            cedit.add(new StopEditAction(this, objects));
        }
        cedit.end();
        model.fireUndoableEditUpdate(cedit, "对象格式");
        model.fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(view, objects, true, 147));
        synchronizeState(objects);

        appContext.getSessionState().objectInfo = toolbarInfo;
        if (!(this instanceof CommentShape)) {
            if (this.appContext.getDocumentType() == 1) {
                if (this.appContext.panelsEnabled) {
                    TextEditor editor = EditorHelper.getActiveEditor(appContext);
                    // A ChartMediator with no active editor ends here. The chart popups are
                    // refreshed only for document type 1 with panels enabled.
                    if (this instanceof ChartMediator && editor == null) {
                        return;
                    }
                    LayoutOptionsButton.refreshPopup(editor);
                    ChartSourceButton.refreshPage(editor);
                    ChartElementButton.refreshPage(editor);
                    ChartStyleButton.tryShow(editor);
                }
            }
        }
    }

    /**
     * 设置对象是否随文字移动
     */
    @Override
    public void formatAutoShapeMovedByText(boolean bTextHor) {
        ISolidObject[] solidObjs = ShapeObjectUtils.getSelectedChildren(getSelectedObjects());
        // Only a single selected object is handled. The begin/end format-change pair is opened
        // only after this check, so the early return leaves it balanced.
        if (solidObjs == null || solidObjs.length > 1) {
            return;
        }
        ISolidObject solidObj = solidObjs[0];
        // Must stay balanced with endFormatChange at 648.
        appContext.getActiveDocument().getFormatContext().getFormatHolder().beginFormatChange();

        TextService textService = EditorHelper.getTextService();
        int objectflags = textService.getObjectFlags(solidObj);
        boolean seHoizontalInit = ((objectflags & 2) == 2) ? true : false;

        byte horAlignType = solidObj.getHorAlignType();
        byte horAlignTo = solidObj.getHorAlignTo();
        float horPos = 0;
        // When following the text alignment, the horizontal position is the offset for horAlignTo.
        // If flag bit 2 is set and horAlignTo is neither 0 nor 1, the position is mirrored. For
        // example, offset 30 and width 100 give -130.
        if (horAlignType == -1) { // 跟随文字对齐方式时，根据不同的水平对齐方式，水平位置不同
            horPos = textService.getAlignOffset(solidObj, 0, horAlignTo);
            if (seHoizontalInit) {
                if (horAlignTo != 0 && horAlignTo != 1) {
                    horPos = (horPos + solidObj.getWidth()) * -1;
                }
            }
        }

        CompoundEdit cedit = new BarcodeEditCommand(this, solidObjs, solidObjs, true);
        ShapeSnapshot snapShot = new ShapeSnapshot(this, solidObjs, 10, false);
        // The vertical target is 2 when the object moves with text and 1 otherwise. Its offset is
        // computed against that new target before it is applied.
        byte verAlignTo = (byte) (bTextHor ? 2 : 1);
        float verPos = textService.getAlignOffset(solidObj, 1, verAlignTo);
        // An object that cannot be formatted still produces an undo entry and events, but nothing
        // changes.
        if (solidObj.isCanFormat()) {
            solidObj.setMovedByText(bTextHor);
            ControlFocusUtil.setMovedByText(bTextHor);
            solidObj.setVerAlignTo(verAlignTo);
            ControlFocusUtil.setVerAlignTo(this.appContext, verAlignTo);
            solidObj.setXY(horPos, verPos, true);
            ControlFocusUtil.applyOffsetY(this.appContext, verPos);

        }

        cedit.add(snapShot);
        cedit.add(new StopEditAction(this, solidObjs));
        cedit.end();
        model.fireUndoableEditUpdate(cedit, "对象格式");
        model.fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(view, solidObjs, true, 147));
        synchronizeState(solidObjs);
        appContext.getSessionState().objectInfo = toolbarInfo;

        appContext.getActiveDocument().getFormatContext().getFormatHolder().endFormatChange();
    }

}
