package app.shape.edit;

import app.chart.data.ChartObject;
import app.chart.mouse.ChartEditController;
import app.props.ColorScheme;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.doc.model.CaretState;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.core.doc.view.DocShapeMediator;
import app.core.doc.view.TextView;
import doc.edit.ShapeEditor;
import app.attrs.CellHelper;
import app.doc.layout.BorderUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutUtils;
import app.editor.input.DocumentPane;
import app.editor.input.LockedTextHelper;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.barcode.ShapeLayoutUtil;
import app.style2.TextEditUtil;
import app.layout3.BarcodeState;
import app.layout3.ObjectLayoutSync;
import app.clipboard.ClipSession;
import app.clipboard.SelectionEvent;
import app.align.DepthDialog;
import app.align.ImageOptionsDialog;
import app.align.MultiSelectDialog;
import app.align.ShapeAttrState;
import app.align.ShapeStyleDialog;
import app.shape.JalsaLioShape;
import app.chart.interaction.EmbeddedShapeView;
import emo.chart.control.ChartControl;
import game.commonkit.NumberKit;
import game.commonkit.ReflectUtil;
import game.commonkit.ShapeObjectUtils;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.file.ole.OleDisplay;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.IToolbarInfo;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionListener;

// Shape formatting, object selection pane, shadow and 3D commands of the shape controller.
public class ShapeController implements Runnable, OleDisplay, ActionListener, IShapeMediator
{

    protected AppContext2       application;
    protected ShapeModel        model;
    protected ShapeView         view;
    protected IToolbarInfo      toolbarInfo;

    /**
     * Opens the layout sync dialog on the given page for the selected child objects. On OK it
     * records a single undoable edit. Nothing happens when there are no selected children.
     */
    @Override
    public void formatAutoShapeLayout(int page) {
        // 设置改变提示符
        application.getMainControl().getActivePane().getChangeTracker().beginChange();
		// 自选图形或控件格式设置
        ISolidObject[] sos = getSelectedObjects();
        sos = ShapeObjectUtils.getSelectedChildren(sos);
        if(sos == null){
            return ;
        }
        ObjectLayoutSync util = new ObjectLayoutSync(sos);//对象格式同步工具类
        //记录对象格式同步时取的值
        BarcodeState oldState = util.captureState();
        ImageOptionsDialog dialog = new ImageOptionsDialog(application, application.getFrame(), true,util,oldState);//对象格式同步对话框
        dialog.setPage(page);
        dialog.show();

        if (dialog.isOk()) {
            // 尺寸，位置的撤销
            CompoundEdit compoundEdit = new BarcodeEditCommand(this, sos, sos, true);
            ShapeSnapshot silentEdit = new ShapeSnapshot(this, sos, 10, false);
            DoorData sheet = view.getMediator().getActiveCellSheet();
            // Cloned so the old extent is a separate array even if apply updates the attribute
            // array in place.
            Object oldExtent = ((int[])CellHelper.getAttribute(sheet, 77, 1)).clone();
            Integer oldLayout = (Integer)CellHelper.getAttribute(sheet, 78, 1);
            CompoundEdit textEdit = null;
            CaretState state = null;
            if (view != null && view instanceof TextView) {
                TextEditor te  = ((TextView)view).getEditor();
                if(te!=null){
                    //设置尺寸发生改变
                    state = te.getCaretState();
                    if(state!=null){
                        state.markChanged(2);
                    }
                }
            }
            //同步显示格式
            util.apply(application, oldState);
            if (state!=null){
                textEdit = state.takeEdit(2);
            } //尺寸改变后得到的撤销操作
            //同步后大小和布局改变
            Object newExtent = ((int[])CellHelper.getAttribute(sheet, 77, 1)).clone();
            Integer newLayout = (Integer)CellHelper.getAttribute(sheet, 78, 1);
            // The sheet-level edit is created by class name from the old and new extent and
            // layout. It may come back null.
            ActionList sheetEdit = (ActionList)ReflectUtil.newInstance("g.a9.e.ag.s", sheet, oldExtent, oldLayout, newExtent, newLayout);
            // When a sheet or text edit exists, the inner edit holds sheet, text and silent edits
            // in that order and is closed before being nested. Otherwise only silentEdit is
            // nested.
            if (textEdit != null || sheetEdit != null) {
                CompoundEdit edit = new CompoundEdit();
                edit.addEdit(sheetEdit);
                if (textEdit != null)
                    edit.addEdit(textEdit);
                edit.addEdit(silentEdit);
                edit.end();
                compoundEdit.addEdit(edit);
            } else {
                compoundEdit.addEdit(silentEdit);
            }
            compoundEdit.end();
            // One undo entry covers the whole dialog change.
            model.fireUndoableEditUpdate(compoundEdit, "对象格式");
            model.fireStateChangeEvent(SelectionEvent.create(view, sos, false,
                    147));
            synchronizeState(sos);
            application.getToolbarState().objectInfo = toolbarInfo;
        }
    }

    /**
     * 以当前工具选择的类型来调整自选图形或者控件格式
     */
    @Override
    public void formatAutoShape(boolean isTextBox) {
        formatAutoShape(isTextBox, 0);
    }

    /**
     * 以当前工具选择的类型来调整自选图形或者控件格式
     *
     * @param isTextBox
     *            是否用于文本框
     * @param mode
     *            实际不需要了，将设置为0即可
     */
    @Override
    public void formatAutoShape(boolean isTextBox, int mode) {
        //设置改变提示符
        application.getMainControl().getActivePane().getChangeTracker().beginChange();
        // A single object that cannot be formatted aborts the whole command.
        ISolidObject[] sos = getSelectedObjects();
        // 如果待设置格式的对象可编辑标志有一个不为true，则返回
        for (ISolidObject obj : sos) {
            if (!obj.isCanFormat())
                return;
        }
        sos = ShapeObjectUtils.getSelectedChildren(sos);
        if(sos == null){
            return ;
        }
		//开始设置选中图形的格式
        getActiveCellSheet().getBook().getAttrTable();
        int appType = view.getAppType();
        // Starts true, so with no word editor state 67 is always enabled.
        boolean wfc = true;
        TextEditor te = EditorHelper.getWordEditor(application);
        if (te != null)
        {
            DocumentModel m = te.getDocumentModel();
            int order = SelectionUtil.getSelectionOrder(m);
            for (int i = 0; i < sos.length; i++)
            {
                if (sos[i].isSelected())
                {
                    SolidContentInterface data = sos[i].getDataByPointer();
                    if (data instanceof TextContent)
                    {
                        TextContent tc = (TextContent)data;
                        long index = ShapeLayoutUtil.getAnchorPosition(m, sos[i]);
                        long offset1 = tc.getStartOffset();
                        long offset2 = tc.getEndOffset();
                        // Element 0 is 1 and element 1 stays 0; elements 2 and 3 hold the start
                        // and end offsets of the text content.
                        long[] range = new long[4];
                        range[0] = 1L;
                        range[2] = offset1;
                        range[3] = offset2;
                        boolean rangeOk = SelectionUtil.canEditRange(te, order, range);
                        wfc = LockedTextHelper.isEditable(te, index, index);
                        // A text object passes only if both its text range and its anchor position
                        // are editable. The first failing object stops the loop and leaves wfc
                        // false.
                        wfc = rangeOk && wfc;
                        if (!wfc)
                            break;
                    }
                    else
                    {
                        long cp = ShapeLayoutUtil.getAnchorPosition(m, sos[i]);
                        // Other objects are checked on the one-character span at their anchor.
                        // They also pass when the document kind is not 4 or when that span is
                        // unprotected.
                        wfc = LockedTextHelper.isEditable(te, cp, cp + 1);
                        wfc = wfc
                                || EditorHelper.getDocumentKind(m) != 4
                                || LockedTextHelper.isUnprotected(te, cp, cp + 1);
                        if (!wfc)
                            break;

                    }
                }
            }
        }

        if (wfc)
        {
            // Only ever set to true here; a failed check leaves the state as it was.
            application.actionStates.setState(67, true);
        }
        // Only documents (appType 1) switch the view mode to 3.
        if (appType == 1)
        {
            TextEditor page = getWord();
            page.getViewControl().setMode((byte) 3);
        }
        // 设置更新
        application.getMainControl().getActivePane().getChangeTracker().endChange();
    }

    /**
     * 显示自选图形或控件格式对话框
     *
     * @param sos
     *            图形对象组
     * @param value
     *            状态数据
     * @return 返回格式化数据
     */
    public ShapeAttrState showFormatDialog(ISolidObject[] sos, ShapeAttrState value) {
        ShapeStyleDialog dlg = new ShapeStyleDialog(true, application,
                application.getFrame(), true);//格式对话框
        dlg.setMediator(this);
        dlg.setReadOnly(false);
        if (sos == null)
            return null;

        AttrTable attrTable = getActiveCellSheet().getBook().getAttrTable();
        if (value == null)
            value = new ShapeAttrState(attrTable, view);

        dlg.initDialog(attrTable, value, sos, false, 2, null, false, null, getWord());
        dlg.show();

        if (dlg.isOk()) {
            // The undo data is fetched before the edits are applied and the undo command is built
            // after, so it spans the change.
            value.fetchUndoCommand(sos);
            value.applyEdits(dlg, dlg.getChangeFlags(), sos);
            //创建撤销命令
            value.createUndoCommand(this, sos);
            getModel().fireStateChangeEvent(SelectionEvent.create(view, sos, true, 147));
            // 同步显示格式
            synchronizeState(sos);

            // 更新挂件选择器
            if (value.isChanged())
                updateHolder(sos, 4);
            if (value.hasAnyChange())
                updateHolder(sos, 16);

            view.resetEditorBounds();

            return value;
        }

        return null;
    }

    @Override
    public void method_formatLineWidth(int width)
    {
        ObjectFormatter.applyLineFormat(this, width);//设置线宽
    }

    @Override
    public void method_formatLineDash(int dash)
    {
        ObjectFormatter.applyFormat(this, dash);//线型
    }

    @Override
    public void method_formatLineArrow(int pos)
    {
        ObjectFormatter.applyArrowFormat(this, pos);//线端类型
    }


    @Override
    public void method_toggleShadow()
    {
        ShadowActions.toggleShadow(this);
    }

    @Override
    public void method_shadowType(int type)
    {
        ShadowActions.applyShadowToSelection(this, type );
    }

    @Override
    public void method_shadowOffset(int dir)
    {
        // dir 1 and 2 move the shadow by -1 and +1 on the second axis, 3 and 4 by -1 and +1 on the
        // first. Any other value does nothing.
        if (dir == 1) {
            ShadowActions.nudgeShadow(this, 0, -1);
        }
        else if (dir == 2) {
            ShadowActions.nudgeShadow(this,  0,  1);
        }
        else if (dir == 3) {
            ShadowActions.nudgeShadow(this,  -1, 0);
        }
        else if (dir == 4) {
            ShadowActions.nudgeShadow(this,   1, 0);
        }
    }

    @Override
    public void method_shadowTransparent()
    {
        ShadowActions.toggleShadowTransparency(this);
    }

    @Override
    public void method_shadowColor(Color c, int type, ColorScheme value)
    {
        ShadowActions.setShadowColor(this, c, type, value);
    }

    @Override
    public void method_toggle3D()
    {
        ThreeDActions.toggle3D(this);
    }

    @Override
    public void method_setThreeDType(int type)
    {
        ThreeDActions.apply3D(this, type);
    }

    @Override
    public void method_setThreeDProperty(int property)
    {
        ThreeDActions.rotate3D(this, property);
    }

    @Override
    public void method_setThreeDDepth(int type, int depth)
    {
        ThreeDActions.applyPerspective(this, type, depth);
    }

    @Override
    public void method_3d_depth_custom()
    {
        DepthDialog dlg = new DepthDialog(application.getFrame(), true);
        float dept = dlg.showDialog(application.getToolbarState().objectInfo.get3DDepth());
        // Float.MAX_VALUE from the dialog means no depth was given and is treated like cancel.
        if (!dlg.isOk()|| dept == Float.MAX_VALUE)
            return;
        ThreeDActions.applyPerspective(this, 6,  dept);

        // After a custom depth, commands 430 and 437 are selected and 427 is cleared.
        application.getCommandStates().setSelected(430, true);
        application.getCommandStates().setSelected(427, false);
        application.getCommandStates().setSelected(437, true);
    }

    @Override
    public void method_setThreedDirection(int type)
    {
        ThreeDActions.applyAngleOrientation(this, type);
    }

    @Override
    public void method_setThreedPerspective(boolean perspective)
    {
        ThreeDActions.applySmoothing(this, perspective);
    }

    @Override
    public void method_setThreedLightType(int type)
    {
        ThreeDActions.applyStagger(this, type);
    }

    @Override
    public void method_setThreedLightness(int light)
    {
        ThreeDActions.applyAlpha(this, light);
    }

    @Override
    public void method_setThreedStuffType(int type)
    {
        ThreeDActions.applyDepth(this, type);
    }

    @Override
    public void method_setThreedSideColor(Color c, int type,
                                          ColorScheme value)
    {
        ThreeDActions.applyColor3D(this, c, type, value);
    }

    /**
     * 启动对象选择器窗格
     */
    @Override
    public void showObjectSelectedDialog()
    {
        boolean isChart = false;
        int appType = view.getAppType();
        ISolidObject embObj = null;
        ISolidObject[] sos1 = getSelectedObjects(0);
        // 是否只选中了一个对象
        boolean single = sos1 != null && sos1.length == 1
                && sos1[0] != null;
        if (single) {
            // A background object that cannot be selected directly is replaced by its container,
            // or by the JalsaLio that holds it.
            if (BorderUtil.isBackgroundObject(sos1[0])
                    && ! EditorHelper
                    .getSelectionFilter().isDirectlySelectable(this, sos1[0])) {
                DocumentModel m = ((DocShapeMediator)this)
                        .getDocumentModel();
                embObj = sos1[0];
                sos1[0] = BorderUtil.getContainer(
                        m, m.getPosition(sos1[0].getPositionID()));
                // 可能通过上述步骤找到了 JalsaLio 父类
                JalsaLioShape jalsaLio = Dispatch.findJalsaLio(sos1[0]);
                if (jalsaLio != null) {
                    sos1[0] = jalsaLio;
                }
            } else if (sos1[0].isComposite() && sos1[0].getObjectType() != 21) {
                embObj = sos1[0];
            }
        }
        // A non-JalsaLio group (type 21) lists its direct children.
        if (single && sos1[0].getObjectType() == 21
                && ! sos1[0].isJalsaLio()) {

            sos1 = sos1[0].getDirectChild();
            // 获取编辑区选中的对象
            ISolidObject[] ets1 = getSelectedObjects();
            // 设置成员对象的选定状态，成员对象被选中
            if (ets1 != null && ets1.length == 1 && ets1[0].isComposite()
                    && ets1[0].getObjectType() != 21) {
                embObj = ets1[0];
            }
        } else if (appType == 0) {// 电子表格
            if (sos1 == null) {
                sos1 = model.getCurrentObjects();
                if (sos1 != null) {
                    int l = sos1.length;
                    int max = 0;
                    int i;
                    for (i = 0; i < l; i++) {
                        // Only type 10 objects that are not visible are dropped; null entries are
                        // kept. For example, [hidden type 10, b, null] becomes [b, null]. When
                        // nothing is left the list is null, not an empty array.
                        if (sos1[i] == null
                                || sos1[i]
                                .getObjectType() != 10
                                || sos1[i].isVisible())
                            max++;
                    }
                    if (max == 0) {
                        sos1 = null;
                    } else {
                        ISolidObject[] temp = new ISolidObject[max];
                        // Second pass: max is reused as the source index and i as the write index
                        // into temp.
                        for (i = 0, max = 0; max < l; max++) {
                            if (sos1[max] == null
                                    || sos1[max]
                                    .getObjectType() != 10
                                    || sos1[max].isVisible())
                                temp[i++] = sos1[max];
                        }
                        sos1 = temp;
                    }
                }
            } else if (sos1[0] != null
                    && sos1[0].getObjectType() != 10) {
                sos1 = (ISolidObject[]) model.call(6, NumberKit.valueOf(8));
            }
        } else if (appType == 1) {// 文档
            //是否是浮动图形
            if (single && sos1[0].getLayoutType() == 6 && (embObj == null || embObj.isComposite() && !isJalsaLioContainer(embObj))) {
                sos1 = null;
            } else {
                //去掉图片边裁剪
                if (view.isPCChange()) {
                    // Picture clipping is turned off before listing, and command 384 is cleared to
                    // match.
                    view.setPictureClip(false);
                    application.getCommandStates().setSelected(384, false);
                    getModel().fireStateChangeEvent(SelectionEvent.create(view, sos1, true, 10000));
                    synchronizeState(sos1);
                }

                DocumentModel m = ((DocShapeMediator)this)
                        .getDocumentModel();
                TextEditor te = getWord();
                if (m != null && te != null) {
                    if (te.isSubDocumentMode()) {
                        // In sub-document mode the range starts at this fixed position and runs
                        // for its range length. It is narrowed to the matching back or front run
                        // only when the caret's anchor id equals the anchor id at the run start.
                        long pos1 = 1152921504606846976L;
                        long pos2 = pos1
                                + m.getRangeLength(pos1);
                        long caret = te.getCaret().getOffset();
                        TextRun run = m.getRunAt(caret);
                        int index = m
                                .getParagraphIndex(pos1);
                        //当前文字是否是带背景（页眉页脚?）
                        boolean isBack = TextEditUtil.getRegion(pos1) == 1152921504606846976L;
                        int arg = isBack ? 102
                                : 103;
                        Anchor anchor = LayoutUtils.getAnchor(te,
                                caret);
                        int id = anchor == null ? 0
                                : anchor.getId();
                        if (run != null) {
                            int charId = TextEditUtil
                                    .findParagraph(m, index, 2, arg);
                            //匹配的位置
                            TextRun r1 = isBack ? m
                                    .getBackRun(charId) : m
                                    .getFrontRun(charId);
                            if (r1 != null
                                    && id == LayoutUtils
                                    .getAnchor(te, run.getStart(m))
                                    .getId()) {
                                pos1 = r1.getStart(m);
                                pos2 = r1.getEnd(m);
                            }
                        }
                        // 查看页面图形，不包括页眉页脚
                        ISolidObject[] sos2 = BorderUtil.getObjects(m, pos1, pos2);
                        // 查看页眉页脚图形
                        long pos4 = 2305843009213693952L;
                        ISolidObject[] sos3 = BorderUtil.getObjects(m, pos4,
                                pos4 + m.getRangeLength(pos4));
                        if (sos2 == null && sos3 == null) {
                            sos1 = null;
                        } else {
                            if (sos2 == null) {
                                sos1 = sos3;
                            } else if (sos3 == null) {
                                sos1 = sos2;
                            } else {
                                int l2 = sos2.length;
                                int l3 = sos3.length;
                                // Page objects come first, then header and footer objects. If only
                                // one range has objects, that array is used as is.
                                ISolidObject[] ret = new ISolidObject[l2 + l3];
                                System.arraycopy(sos2, 0, ret, 0, l2);
                                System.arraycopy(sos3, 0, ret, l2, l3);
                                sos1 = ret;
                            }
                        }
                    } else {
                        // Outside sub-document mode the whole main range from position 0 is
                        // listed.
                        long attr = 0;

                        sos1 = BorderUtil.getObjects(m, attr,
                                attr + m.getRangeLength(attr));
                    }
                }

                if (sos1 != null) {
                    int i, l = sos1.length;
                    int max = 0;
                    //去掉不能选择的图形
                    for (i = 0; max < l; max++) {
                        if (sos1[max] != null && sos1[max].getLayoutType() != 6)
                            i++;
                    }
                    if (i == 0) {
                        sos1 = null;
                    } else {
                        ISolidObject[] temp = new ISolidObject[i];
                        for (i = 0, max = 0; max < l; max++) {
                            if (sos1[max] != null && sos1[max].getLayoutType() != 6)
                                temp[i++] = sos1[max];
                        }
                        sos1 = temp;
                    }
                }
            }
        } else if (appType == 2) {// 演示文档
            sos1 = model.getCurrentObjects();
            if (sos1 != null) {
                int l = sos1.length;
                int max = 0;
                int i;
                for (i = 0; i < l; i++) {
                    // Presentations drop null objects and objects whose getHide() is 1.
                    if (sos1[i] != null && sos1[i].getHide() != 1)
                        max++;
                }
                if (max == 0) {
                    sos1 = null;
                } else {
                    ISolidObject[] temp = new ISolidObject[max];
                    for (i = 0, max = 0; max < l; max++) {
                        if (sos1[max] != null && sos1[max].getHide() != 1)
                            temp[i++] = sos1[max];
                    }
                    sos1 = temp;
                }
            }
        } else {
            isChart = sos1 != null
                    && sos1[0].getObjectType() == 20;
            sos1 = model.getCurrentObjects();
            if (model instanceof ChartEditController) {
                ChartControl cc = ((ChartEditController)model).getChartControl();
                if (sos1 == null && !cc.isEditing()) {
                    ISolidObject obj = (ISolidObject)cc.getChartModel().getSolidObject();
                    if (obj != null) {
                        sos1 = new ISolidObject[1];
                        sos1[0] = obj;
                    }
                }
                if (cc.isEditing() && cc.getSelectedElement() == -1) {
                    sos1 = null;
                }
            }
        }

        MultiSelectDialog dlg = new MultiSelectDialog(application.getFrame(), true, sos1, isChart, view);//选择窗格对话框
        // Nothing is restored unless the dialog was confirmed and the list is non-empty.
        if (dlg.isOk() && sos1 != null && sos1.length > 0) {
            view.stopEdit();

            // Leaving picture clip or line edit mode sets isPC. That forces a selection refresh
            // even when no embedded object is involved.
            boolean isPC = false;
            if (view.isPictureClip()) {
                isPC = true;
                view.setPictureClip(false);
            }

            if (view.isLineEdit()) {
                isPC = true;
                view.setLineEdit(false);
            }

            if (embObj != null) {
                if (embObj.isComposite() && embObj.getObjectType() != 21) {
                    Dispatch.selectComposite(view, embObj);
                } else {
                    embObj.setSelected(view, false);
                    SolidContentInterface solid = embObj.getDataByPointer();
                    if (solid != null && solid instanceof ChartObject) {
                        ((ChartObject)solid).getShapeEditor().setStrokeWidth(-1);
                    }
                }
            }

            // 退出编辑状态
            if (appType == 3) {
                view.stopEdit(false, true);
            }

            if (embObj == null && !dlg.isFormatRequested()) {
                if (isPC) {
                    getModel().fireStateChangeEvent(SelectionEvent.createSelection(view, sos1, true));
                    synchronizeState(sos1);
                }
            } else {
                ISolidObject[] sos_new = getSelectedObjects();
                int i, l;
                if (sos_new != null && appType == 0) {
                    boolean editing = (view instanceof EmbeddedShapeView) && ((EmbeddedShapeView)view).isEditing();
                    // With several spreadsheet objects selected, each chart's shape editor gets
                    // stroke width -1. A chart in edit state -2 with a mediator has its selection
                    // cleared. A type 35 object clears all selection unless the view is editing.
                    if ((l = sos_new.length) > 1) {
                        boolean allComp = true, b;
                        for (b = false, i = 0; i < l; i++) {
                            if (sos_new[i].getObjectType() == 10)
                                b = true;
                            else
                                allComp = false;

                            if (sos_new[i].getDataByPointer() instanceof ChartObject) {
                                ShapeEditor sObject = ((ChartObject)sos_new[i].getDataByPointer()).getShapeEditor();
                                IShapeMediator sm = sObject.getMediator();
                                if (sObject.getEditState() == -2 && sm != null) {
                                    sm.deSelectAll(false);
                                }
                                sObject.setStrokeWidth(-1);
                            }

                            if (sos_new[i] != null && sos_new[i].getObjectType() == 35 && !editing) {
                                // 后建在先建之上的背景图形会置于顶层，去掉其选择手柄
                                deSelectAll();
                            }
                        }
                        // When any type 10 object is in the selection and all are type 10, only
                        // the last one stays selected. Otherwise type 10 objects from the last
                        // index down to 1 are deselected. Index 0 is never visited.
                        if (b) {
                            for (i = l - 1; i > 0; i--) {
                                if (allComp) {
                                    deSelectAll();
                                    sos_new[i].setSelected(view, true);
                                    break;
                                } else if (sos_new[i].getObjectType() == 10) {
                                    sos_new[i].setSelected(view, false);
                                }
                            }
                        }
                    } else if (l == 1) {
                        // A single type 3 object is opened for editing, with the editing flag held
                        // true only around beginEdit.
                        if (sos_new[0] != null && sos_new[0].getObjectType() == 3) {
                            EditorHelper.setEditingFlag(true);
                            view.beginEdit(sos_new[0]);
                            ((ChartObject)sos_new[0].getDataByPointer()).getChartEditor().setStrokeWidth(0);
                            EditorHelper.setEditingFlag(false);
                        }
                        if (sos_new[0] != null && sos_new[0].getObjectType() == 35 && !editing) {
                            // 后建在先建之上的背景图形会置于顶层，去掉其选择手柄
                            deSelectAll();
                        }
                    }
                }

                if (sos_new != null && appType == 2) {
                    if ((l = sos_new.length) > 1) {
                        for (i = 0; i < l; i++) {
                            if (sos_new[i].getDataByPointer() instanceof ChartObject)
                                ((ChartObject)sos_new[i].getDataByPointer()).getShapeEditor().setStrokeWidth(-1);
                        }
                    } else if (l == 1) {
                        if (sos_new[0] != null && sos_new[0].getObjectType() == 3
                                && view.getAppType() != 0) {
                            EditorHelper.setEditingFlag(true);
                            view.beginEdit(sos_new[0]);
                            ((ChartObject)sos_new[0].getDataByPointer()).getChartEditor().setStrokeWidth(0);
                            EditorHelper.setEditingFlag(false);
                        }
                    }
                }

                // Re-read because the steps above may have changed the selection. The
                // object-selected flag is true only for one type 3 object.
                sos_new = getSelectedObjects();
                if (sos_new != null && sos_new.length == 1 && sos_new[0].getObjectType() == 3) {
                    setObjectSelected(true);
                } else {
                    setObjectSelected(false);
                }

                if (appType == 0) {
                    Container p = view.getComponent().getParent();
                    if (p instanceof ObjectMediatorHub) {
                        ObjectMediatorHub hub = (ObjectMediatorHub)p;
                        // The hub gets events 43 and 6 when nothing is selected, 44 otherwise.
                        if (sos_new == null) {
                            hub.fireEvent(43, Boolean.TRUE);
                            hub.fireEvent(6, null);
                        } else {
                            hub.fireEvent(44, Boolean.TRUE);
                        }
                    }
                } else if (appType == 1) {
                    TextEditor word = EditorHelper
                            .getWordEditor(application);
                    // The object pane is refreshed only with pane sync on and view mode 0.
                    if (word.getOptions().objectPaneSync
                            && word.getViewMode() == 0) {
                        ((DocumentPane) word).refreshObjectPane();
                    }
                }

                if (dlg.isFormatRequested()) {//如果点击到一个对象试图格式化它
                    // The format action runs after selection and pane have been updated.
                    application.getActionCenter().execute(5, false);
                }
                getModel()
                        .fireStateChangeEvent(SelectionEvent.create(view, sos_new, true, 10000));
                synchronizeState(sos_new);
            }
        }
    }

    /**
     * Decides from the first direct child only: true when its JalsaLio type is -2.
     */
    private boolean isJalsaLioContainer(ISolidObject emObj) {
        if (emObj != null && emObj.isComposite()) {
            ISolidObject[] children = emObj.getDirectChild();
            if (children != null && children[0].getJalsaLio_Type() == -2) {
                return true;
            }

        }
        return false;
    }

    /**
     * 设置格式刷的剪贴板类别
     *
     * @param flag
     *            格式刷的剪贴板类别
     */
    @Override
    public void setFormatPainterInfo(int flag) {
        // The clipboard category is set before the format is copied.
        ClipSession.setState(flag);
        copyFormatInfo();
    }

    /**
     * 刷新格式刷 和显示格式刷状态
     */
    @Override
    public void copyFormatInfo() {
        copyFormatInfo(null);
    }

}
