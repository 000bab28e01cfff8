package app.clipboard;

import game.commonkit.ChartUtils;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.PlatformState;
import game.commonkit.ShapeObjectUtils;
import app.doc.model.BorderUtil;
import app.doc.util.EditorHelper;
import app.doc.util.PointerState;
import app.doc.util.TextEditor;
import app.editor.input.LockedTextHelper;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.style2.TextEditUtil;
import app.barcode.OleObjectEditor;
import app.barcode.ShapeLayoutUtil;
import app.chart.interaction.ChartShapeMouseHandler;
import app.sheet.paste.ClipItemFactory;
import app.paste.PasteHandler2;
import app.shape.JalsaLioShape;
import app.shape.GroupShape2;
import app.shape.draw.ShapeUtil;
import app.shape.edit.AbsorbPointTool;
import app.shape.edit.AbsorbPointsEdit;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.EditContext;
import app.shape.edit.PictureFormat;
import app.shape.edit.ShapeUtils;
import app.layout4.CommandRunner;
import app.layout4.JalsaLioUtil;
import app.border2.PGTableUtil;
import app.border2.TableHelper;
import app.format2.PictureObject;
import app.media.MediaObject2;
import app.view.control.ControlEditor;
import doc.edit.EditController;
import doc.edit.ShapeEditor;
import doc.api.smartart.SmartArtData;
import doc.api.view.TextView;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import emo.chart.control.ChartControl;
import emo.ebeans.EBeanUtilities;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeListener;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

public class ShapeMouseHandler implements MouseInputListener, PropertyChangeListener, KeyListener {
    public ShapeView shapeView;
    protected Component component;
    protected EditContext context;
    protected double scaleX = 1;
    protected double scaleY = 1;
    protected Point2D offset;

    protected int handleIndex = -1;
    protected ISolidObject[] selectedObjects;

    protected DialogConfig hitResult = DialogConfig.create(null, -1, null);

    private int clickCount;
    private ActionList cursorRenderer;

    public long eventTime;
    protected Point pressPoint;

    protected boolean clickEditable;
    private int lastHitIndex = -1;
    private long lastClickTime;
    private boolean autoScroll = false;
    private boolean dragging2;
    protected boolean blocked;
    private boolean clickPending;
    private boolean clickArmed;
    protected ISolidObject dataTarget;
    protected boolean dragLocked;
    protected int aimState;
    protected AppContext2 appContext;
    protected float[] offsetX;
    protected float[] endCoords;
    IShapeMediator mediator;

    /**
     * Handles one click on quip, which is null when no object was hit. The steps run in a fixed
     * order: leave text editing, resize a picture in a clip, smart art panel, text box link,
     * absorb points, selection, the second-pass edit start, and finally the format painter flag.
     */
    protected void handleClick(MouseEvent mouseEvent, ISolidObject quip) {

        //退出文字编辑状态
        ISolidObject isolidObject = hitResult.getSecondaryObject();
        // The secondary hit object takes precedence over the primary one.
        if (isolidObject == null) {
            isolidObject = hitResult.getPrimaryObject();
        }
        if (quip != null) {
            if (isolidObject == quip && quip.isEditing() && quip.isJalsaLio()) {
                TextEditor textEditor = SelectionUtil.getActiveEditor(appContext);
                if (textEditor != null && textEditor.getKind() == 14) {
                    shapeView.stopEdit();
                }
            }
        }

        if (isolidObject != null && (isolidObject.getDataByPointer() instanceof PictureObject) && PictureFormat.getResizePicInClip()) {
            applyPictureFormat(isolidObject, mouseEvent);
        }

        // Picture formatting may consume the event, so this check comes after it.
        if (mouseEvent.isConsumed()) {
            return;
        }

        if (handleIndex == 35) {
            ISolidObject jalsaLio = null;

            // With several objects selected, handle 35 does nothing if any of them is
            // isJalsaLioCan.
            ISolidObject[] jalsaLioShape = mediator.getSelectedObjects();
            if (jalsaLioShape != null && jalsaLioShape.length > 1) {
                for (ISolidObject iSolidObject : jalsaLioShape) {
                    if (iSolidObject.isJalsaLioCan()) {
                        return;
                    }
                }
            }

            if (quip != null && quip.isJalsaLio()) {//直接点击智能图形
                jalsaLio = quip;
            } else if (quip != null && quip.isGroup()) {//点击的是组合，需要判断是否点击组合中的智能图形
                // The first isJalsaLioCan child ends the scan and is used only when it is the sole
                // selected child. Otherwise each isJalsaLio child is resolved through jalsaLioOf,
                // and the last one found wins.
                ISolidObject[] jalsaLioObjs = quip.getSelectedObjects();
                int jalsaLioCount = jalsaLioObjs == null ? 0 : jalsaLioObjs.length;
                for (int i = 0; i < jalsaLioCount; i++) {
                    if (jalsaLioObjs[i].isJalsaLioCan()) {
                        if (jalsaLioObjs.length == 1) {
                            jalsaLio = jalsaLioObjs[i];
                        }
                        break;
                    } else if (jalsaLioObjs[i].isJalsaLio()) {
                        jalsaLio = JalsaLioUtil.jalsaLioOf(jalsaLioObjs[i]);
                    }
                }
            }

            if (jalsaLio != null) {
                // In edit mode 1, when the active editor is not locked, the click is consumed
                // without opening the smart art panel.
                if (appContext.editMode == 1
                        && !LockedTextHelper.isLockedFor(EditorHelper.getActiveEditor(appContext), false)) {
                    mouseEvent.consume();
                    return;
                }

                mediator = appContext.getMediator();
                final ISolidObject shapeObj = jalsaLio;
                //打开智能图形编辑器
                if (shapeObj != null) {
                    // The settings flag is toggled on every click that reaches here. Flag 902
                    // alternates: when set, a click refreshes the panel state and clears it.
                    // Otherwise the panel is updated and the flag set, except in app mode 1 when
                    // flag 57 is neither 16 nor 19; then the flag stays cleared.
                    boolean on = appContext.getSettings().isFlagOn();
                    appContext.getSettings().setFlagOn(!on);
                    if (appContext.getFlags().isSet(902)) {
                        appContext.getPanelState().refresh();
                        appContext.getFlags().setFlag(902, false);
                    } else {
                        if (appContext.getAppMode() != 1 || appContext.getFlags().getValue(57) == 16 || appContext.getFlags().getValue(57) == 19) {
                            // The smart art found above is cast to JalsaLioShape below, so it must
                            // be an instance of that class.
                            appContext.getFlags().setFlag(902, true);
                            ((JalsaLioShape) shapeObj).updateJalsaLioPanel(appContext, true, false);
                            CommandRunner.fireEvent(appContext, 0, null);
                        } else {
                            appContext.getFlags().setFlag(902, false);
                            mouseEvent.consume();
                            return;
                        }
                    }
                }
                // Once a smart art object is found, the event is consumed on every path, so no
                // later step handles this click.
                mouseEvent.consume();
                return;
            }
        }

        if (mediator.getView().isNeedInsertLink() && (hitResult.getType() == 15 || handleIndex == 17)) {
            ISolidObject[] roamingObject = mediator.getSelectedObjects();
            // roamingObject[0] is the source of the text box link and the hit object is the
            // target. A hit on a group is narrowed to the child under the pointer. Once a
            // selection exists, the method always returns here, whether the link succeeds or is
            // rejected.
            if (quip != null && roamingObject != null && roamingObject[0] != null) {
                CompoundEdit cEdit = new BarcodeEditCommand(mediator, roamingObject, roamingObject, true);
                ISolidObject curObj = quip;
                if (quip.isGroup()) {
                    curObj = hitTestEditing(quip, mouseEvent.getPoint(), false);
                }

                if (curObj != null) {
                    // A target with a nonzero node type, or one that is smart art, is refused with
                    // a message.
                    if (curObj.getNodeType() != 0 || curObj.isJalsaLio()) {
                        MessageBox.show("w11248");
                        return;
                    }
                    // The one-element array lets insertLinkAction report whether the objects
                    // changed. resetState2 runs only when it did.
                    final boolean[] isObjChanged = new boolean[1];
                    cEdit.addEdit(mediator.insertLinkAction(roamingObject[0], curObj, isObjChanged));
                    mediator.fireUndoableEditUpdate(cEdit, "文本框链接");
                    if (isObjChanged[0]) {
                        resetState2();
                    }
                } else {
                    MessageBox.show("w11248");
                    resetState2();
                }
                return;
            }
        }

        if (handleIndex == 17 && mediator.getFormatPainterMode() == 0) {
            boolean flag = quip.isSelected();
            if (!flag) {
                handleButtonEvent(mouseEvent, 0);
            }
            return;
        }

        // The selected children are read once, before this click selects or deselects anything.
        // The loops further down still see the selection as it was before the click.
        ISolidObject[] selectedObj = ShapeObjectUtils.getSelectedChildren(mediator.getSelectedObjects());
        if (EBeanUtilities.isLeftButton(mouseEvent) && mouseEvent.getClickCount() == 1) {
            hitResult = getHitResult();
            if (hitResult.getType() == 25) {//添加吸附点
                // Both scales and the offset are refreshed from the view before the point is
                // dragged. scaleY is scaleX divided by the width/height scale, so view scale 2.0
                // with a WH scale of 1.25 gives scaleY 1.6.
                scaleX = shapeView.getViewScale();
                scaleY = scaleX / shapeView.getWHScale();
                offset = shapeView.getViewLocation();
                if (selectedObj != null && selectedObj.length > 0) {
                    // The compound edit holds the points edit, created before the drag changes the
                    // object. end() closes it before it is posted, so one undo step covers the
                    // added point. Only the first selected child receives the point, and the
                    // method returns even when nothing is selected.
                    CompoundEdit compoundEdit = new BarcodeEditCommand(mediator, selectedObj, selectedObj, true);
                    compoundEdit.addEdit(new AbsorbPointsEdit(selectedObj[0]));
                    AbsorbPointTool.dragAbsorbPoint(mediator, selectedObj[0], mouseEvent.getPoint(), scaleX, scaleY, offset);
                    ObjectRenderUtil.setAssistMode(false);
                    compoundEdit.end();
                    mediator.getModel().fireUndoableEditUpdate(compoundEdit, "添加吸附点");
                }
                return;
            } else if (hitResult.getType() == 26) {//选中吸附点
                // This path uses scaleX, scaleY and offset as they were left by earlier handling;
                // they are not refreshed here. Normal selection continues unless a point was
                // actually picked.
                ISolidObject object = hitResult.getPrimaryObject();
                mediator.deSelectAll(object);
                if (object.isGroup() && BarcodeUtils.getGroupOwner(object) != null) {
                    BarcodeUtils.getGroupOwner(object).setSelected(shapeView, true);
                } else {
                    object.setSelected(shapeView, true);
                }
                AbsorbPointTool.selectAbsorbPointAt(mediator, object, object.getAbsorbPointsXY(), mouseEvent.getPoint(), scaleX, scaleY, offset);
                if (AbsorbPointTool.hasSelection()) {
                    return;
                }
            }
        }

        ObjectRenderUtil.setAssistMode(false);
        AbsorbPointTool.setEditTarget(false, null, null, true);

        // For the selected child with the same ID as the hit, code 6 marks a hyperlink and code 11
        // marks linked media; 11 is set later, so it wins when both apply. For other children,
        // object-select mode is cleared, or an active PG table is deactivated.
        if (!shapeView.isLineEdit() && selectedObj != null && selectedObj.length > 0 && quip != null) {
            int selectedCount = selectedObj.length;
            for (int i = 0; i < selectedCount; i++) {
                if (selectedObj[i].getObjectID() == quip.getObjectID()) {
                    if (selectedObj[i].getHyperLinkByPointer() != null) {
                        EditorHelper.getDrawingService().setCode(6);
                    }
                    if (ShapeUtils.hasLinkedMedia(selectedObj[i])) {
                        EditorHelper.getDrawingService().setCode(11);
                    }
                } else if (selectedObj[i].getObjectID() != quip.getObjectID()
                        && quip.getObjectType() == 3
                        && mediator.isObjectSelect()
                        && (appContext.getAttributes() & 4) == 0) {
                    mediator.setObjectSelected(false);
                } else if (PGTableUtil.isPGTableActive(appContext) &&
                        selectedObj[i].isPGFreeTable()) {
                    PGTableUtil.setTableActive(TableHelper.getSheetFromObject(selectedObj[i]), false);
                }
            }
        }

        openSelectedEditor(mouseEvent, 0);

        // The format painter mode is captured here and compared again before the second pass. If
        // the mode changed while this click was being handled, that pass is skipped and only
        // editing on the hit object is stopped.
        int formatPainterMode = mediator.getFormatPainterMode();

        openSelectedEditor(mouseEvent, 0);

        // This records whether a selected type-22 object was hit before this click changes any
        // selection. Later steps compare it with the state after the click, to tell whether this
        // click changed that selection.
        boolean previouslySelected = (quip != null && quip.getObjectType() == 22 && quip.isSelected());

        if (quip != null) {//点在对象上
            if (isModeActive(mouseEvent.getModifiers())) {
                if (!isObjectAllowed(quip)) {
                    return;
                }
                ISolidObject qObj1[] = mediator.getSelectedObjects();
                if (qObj1 != null) {
                    int qObj1Len = qObj1.length;
                    for (int i = 0; i < qObj1Len; i++) {
                        if ((qObj1[i].getObjectType() == 3)
                                && (qObj1[i].getDataByPointer() instanceof EditController)) {
                            EditController ctrl = (EditController) qObj1[i].getDataByPointer();
                            ShapeEditor se = ctrl.getTool();
                            if (se != null) {
                                if (qObj1[i].getLayoutType() != 6) {
                                    if (selectedObj[i].getObjectID() != quip.getObjectID()) {
                                        if (!se.isDragging()) {
                                            ctrl.setComponent(shapeView.getComponent(), true);
                                            se.getMediator().deSelectAll(false);
                                            if (qObj1[i].isChartType() && (!qObj1[i].isSelected() || appContext.editMode != 1)) {
                                                se.setStrokeWidth(-1);
                                            }
                                        }
                                    } else {
                                        if (se.getFillMode() >= 0) {
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    mediator.select(quip, true, true);
                    clickPending = true;
                    clickArmed = false;
                }

                boolean hitEditable = acceptsObject(quip);

                if (hitEditable && mouseEvent.getClickCount() < 2) {

                    // Handles 13, 14 and 15 on an already selected object arm the click instead of
                    // reselecting it.
                    if ((quip.isSelected() && (handleIndex == 13 || handleIndex == 15 || handleIndex == 14) && qObj1 != null)) {
                        clickArmed = true;
                    } else if (!quip.isSelected()) {
                        JalsaLioShape sObject = hitResult.getParentShape();
                        boolean isSmart = true;
                        if (sObject != null && !sObject.isJalsaLioCan()) {
                            if (qObj1 != null && qObj1.length > 1) {
                                // If several objects are selected and any of them lies outside the
                                // hit smart art parent, the hit object is not selected.
                                for (int i = qObj1.length - 1; i >= 0; i--) {
                                    if (qObj1[i].getParentObject() != sObject) {
                                        isSmart = false;
                                    }
                                }
                            }
                        }
                        if (isSmart) {
                            selectObject(quip, false, true);
                            // The pending clip item and paste anchor are dropped whenever this
                            // click selects a new object.
                            ClipItemFactory.pendingClip = null;
                            PasteHandler2.anchorPoint = null;
                            if (shapeView.isPictureClip()) {
                                shapeView.setPictureClip(false);
                            }
                            clickPending = true;
                        }
                    }

                    if (clickArmed && qObj1 != null && qObj1.length == 1) {
                        ISolidObject group = BarcodeUtils.getJalsaLioOwner(qObj1[0]);
                        if (group != null && qObj1[0].getObjectType() == 3) {
                            mediator.setObjectSelected(true);
                            ShapeEditor ppl = ((EditController) qObj1[0].getDataByPointer()).getTool();
                            ppl.setFlagSet(appContext);
                        }
                    }

                } else {
                    if (!hitEditable && mouseEvent.getClickCount() >= 2) {
                        selectObject(quip, true, true);
                        clickPending = true;
                    } else {
                        // A second click counts as a quick double click only if it comes less than
                        // 100 ms after lastClickTime.
                        if (hitEditable && mouseEvent.getClickCount() >= 2 && (mouseEvent.getWhen() - this.lastClickTime) < 100) {
                            if (hitResult.getSecondaryObject() != null && !hitResult.getSecondaryObject().isSelected()) {
                                this.selectObject(hitResult.getSecondaryObject(), false, true);
                            } else {
                                this.selectObject(quip, false, true);
                            }
                            clickPending = true;
                        } else if (hitEditable && quip.getDataByPointer() instanceof SmartArtData
                                && BarcodeUtils.getJalsaLioOwner(quip) == null) {
                            this.selectObject(quip, true, true);
                            clickPending = true;
                            clickArmed = false;
                        } else if (!hitEditable && selectedObjects != null && quip != null
                                && ((quip.getObjectType() == 10 && selectedObjects[0].getObjectType() != 10)
                                || (quip.getObjectType() != 10 && selectedObjects[0].getObjectType() == 10))) {
                            //控件和其他对象不能同时选中
                            selectObject(quip, true, false);
                            clickPending = true;
                            clickArmed = false;
                        }
                    }
                }

            } else if (mouseEvent.getClickCount() <= 1) {
                boolean previouslySelected1 = quip.isSelected();

                // This branch handles clicks on objects that are already selected. Handle 15 on a
                // plain object skips it, unless the object sits in a smart art owner or has type
                // 10. A hit of type 34 never enters it.
                if (previouslySelected1 && ((handleIndex != 15) || (BarcodeUtils.getJalsaLioOwner(quip) != null || quip.getObjectType() == 10))
                        && hitResult.getType() != 34) {

                    if (previouslySelected1) {
                        if (EBeanUtilities.isLeftButton(mouseEvent)) {
                            selectedObjects = mediator.getSelectedObjects();
                            // Handles 1000 to 1007 and 13 on a picture in a clip redirect the hit
                            // to the picture object. Since quip is reassigned here, every later
                            // step in this method works on the picture.
                            if (ShapeUtils.canEditPicture(shapeView, quip) && mouseEvent.getClickCount() == 1) {
                                ISolidObject pic = mediator.getPicObj();
                                if (pic != null &&
                                        ((handleIndex >= 1000 && handleIndex <= 1007) || (handleIndex == 13))) {
                                    selectedObjects = new ISolidObject[]{pic};
                                    quip = pic;

                                    mediator.setMovePicInClipState(true);
                                }
                            }

                            if (hitResult.getSecondaryObject() != null && !hitResult.getSecondaryObject().isSelected()
                                    && selectedObjects != null && selectedObjects.length == 1) {
                                BarcodeUtils.selectForEdit(shapeView, quip);
                                selectObject(hitResult.getSecondaryObject(), false, false);
                                AbsorbPointTool.setEditTarget(false, null, null, false);
                                clickPending = true;
                            } else if (!(quip instanceof JalsaLioShape) && (quip == null || quip.getShapeByPointer() == null
                                    || mediator.getFormatsheetID() == quip.getShapeByPointer().getSheetID())
                                    || !appContext.getFlags().isSet(288) || mediator.getFormatPainterMode() == 0) {
                                // The outer test fails only when the format painter is on, and
                                // then only when the hit is a JalsaLioShape or its shape lies on a
                                // sheet other than the format sheet. In that case the object is
                                // simply selected again.
                                if (!quip.isGroup() && (hitResult.getSecondaryObject() == null ||
                                        (hitResult.getSecondaryObject().getGroup() == null &&
                                                (hitResult.getType() == 31
                                                        || hitResult.getType() == 32
                                                        || (quip.getObjectType() == 27 &&
                                                        (hitResult.getType() == 13
                                                                || hitResult.getType() == 14
                                                                || hitResult.getType() == 1014)))))) {

                                    // Focus is read before selectForEdit changes the edit object,
                                    // so the stop-edit decision reflects the state before this
                                    // click.
                                    boolean hasFocus = shapeView.getEditObject() != null &&
                                            shapeView.getEditObject().isSelected();
                                    if (BarcodeUtils.selectForEdit(shapeView, quip)) {
                                        if (shapeView.isEditing() && hasFocus) {
                                            shapeView.stopEdit();
                                        }
                                        //点击选中文字编辑状态的图形时，光标移到图形的前面
                                        if (appContext.getAppMode() == 1 &&
                                                quip.getLayoutType() == 6
                                                && appContext.getCurrent().owner == null) {
                                            // The caret is moved to the object's position and
                                            // extended by one, so the selection spans just the
                                            // position that holds the object.
                                            TextEditor editor = ((TextView) shapeView).getTextEditor();
                                            long index = BorderUtil.findIndexOf(editor.getContext(), quip);
                                            editor.getCaret().moveTo(index);
                                            editor.getCaret().extendTo(index + 1);
                                        }
                                        shapeView.setLineEdit(false);
                                        mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(shapeView, quip));
                                        clickPending = false;
                                        mediator.synchronizeState(mediator.getSelectedObjects());

                                    } else if (quip.getObjectType() == 21 && !quip.isOrganization() && selectedObjects != null
                                            && selectedObjects.length > 1 && handleIndex != 14) {
                                        selectObject(quip, true, false);
                                        clickPending = true;
                                    } else if (appContext.getFlags().isSet(288) && mediator.getFormatPainterMode() != 0) {
                                        mediator.applyFormat(quip);
                                    }
                                } else if (appContext.getFlags().isSet(288) && mediator.getFormatPainterMode() != 0) {
                                    mediator.applyFormat(quip);
                                }
                            } else {
                                selectObject(quip, true, true);
                            }

                            // Only painter mode 1 is switched off after one use. Other nonzero
                            // modes stay on for further clicks.
                            if (appContext.getFlags().isSet(288) && mediator.getFormatPainterMode() != 0) {
                                if (mediator.getFormatPainterMode() == 1) {
                                    appContext.getFlags().setFlag(288, false);//关闭格式刷
                                    mediator.setFormatPainterMode(0);
                                }
                            } else {
                                // A smart art shape is reselected additively only when its
                                // position in the word processor classifies as layout 5.
                                if (quip instanceof JalsaLioShape) {
                                    boolean flag = false;
                                    TextEditor wordProcessor = mediator.getWord();
                                    if (wordProcessor != null) {
                                        long target1 = BorderUtil.findIndexOf(wordProcessor.getContext(), quip);
                                        if (SelectionUtil.classifyLayout(target1) == 5) {
                                            flag = true;
                                        }
                                    }
                                    selectObject(quip, flag, false);
                                    clickPending = true;
                                }
                                mediator.setFormatPainterMode(0);
                            }
                        } else if ((quip.getObjectType() == 21 || quip.getObjectType() == 27)
                                && quip.getGroup() == null && BarcodeUtils.selectForEdit(shapeView, quip)) {
                            shapeView.setLineEdit(false);
                            shapeView.stopEdit();
                            mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(shapeView, quip));
                            mediator.synchronizeState(mediator.getSelectedObjects());
                        }

                        // In app type 2, editing a type-504 object ends on this click and the
                        // whole current selection is announced again.
                        if (shapeView.getAppType() == 2 && handleIndex != 15) {
                            ISolidObject editObj = shapeView.getEditObject();
                            if (editObj != null && editObj.getShapeType() == 504) {
                                shapeView.stopEdit();
                                clickPending = false;
                                selectedObjects = mediator.getSelectedObjects();
                                mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMulti(shapeView, selectedObjects));
                                mediator.synchronizeState(selectedObjects);
                            }
                        }
                    }
                } else {
                    // Code 11 is set before handleButtonEvent, which takes over the click for an
                    // unselected object when it returns true.
                    if (!previouslySelected1) {
                        EditorHelper.getDrawingService().setCode(11);
                    }
                    if (!previouslySelected1 && handleButtonEvent(mouseEvent, 0)) {
                        return;
                    }
                    // If the owner is selected together with objects from another smart art, the
                    // selection is left unchanged.
                    JalsaLioShape owner = BarcodeUtils.getJalsaLioOwner(quip);
                    boolean sameOwner = true;
                    if (owner != null && owner.isSelected()) {
                        selectedObjects = mediator.getSelectedObjects();
                        int length = selectedObjects.length;
                        if (length > 1) {
                            for (int i = 0; i < length; i++) {
                                if (BarcodeUtils.getJalsaLioOwner(selectedObjects[i]) != owner) {
                                    sameOwner = false;
                                }
                            }
                        }
                    }
                    if (sameOwner) {
                        selectedObjects = mediator.getSelectedObjects();
                        if (hitResult.getType() == 34) {
                            selectObject(quip, true, false);
                            if (hitResult.getSecondaryObject() != null && !hitResult.getSecondaryObject().isSelected()
                                    && selectedObjects != null && selectedObjects.length == 1) {
                                BarcodeUtils.selectForEdit(shapeView, quip);
                                selectObject(hitResult.getSecondaryObject(), false, false);
                            }
                        } else {
                            // The selectingForEdit flag is raised only for handle 15, and the
                            // finally block always lowers it, even when selecting throws. A failed
                            // selection is swallowed and leaves the selection as it was.
                            if (handleIndex == 15) {
                                ObjectRenderUtil.selectingForEdit = true;
                            }
                            try {
                                SolidContentInterface rAble = quip.getDataByPointer();
                                // The hit object is reselected unless it is already the only
                                // selection and not a PG free table. It is also left alone when it
                                // is the first of several selections and has object type 0. When
                                // it is the sole selection and holds text, its layer is activated
                                // and the caret goes one position before the start of its range.
                                if (!(selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0] == quip
                                        && !selectedObjects[0].isPGFreeTable())) {
                                    if (selectedObjects == null || selectedObjects.length <= 1 || selectedObjects[0] != quip
                                            || selectedObjects[0].getObjectType() != 0) {
                                        selectObject(quip, true, true);
                                    }
                                } else if (rAble instanceof TextContent) {
                                    TextEditor textEditor = ((TextContent) rAble).getLayer();
                                    if (textEditor != null) {
                                        textEditor.activate();
                                        long index = ((TextContent) rAble).getRange().indexIn(textEditor.getContext());
                                        textEditor.getCaret().moveTo(index - 1);
                                    }
                                }
                                if (handleIndex == 15 && quip != null && rAble != null
                                        && rAble.getContentType() != 7) {
                                    clickPending = true;
                                }
                            } catch (Exception e) {
                                //选中失败时保持原状态
                            } finally {
                                ObjectRenderUtil.selectingForEdit = false;
                            }
                        }
                        // A selection event is fired immediately only for a popup trigger. When
                        // selection is deferred, or on a platform edit with handle 15, the event
                        // is left pending for a later step.
                        boolean platformEdit = false;
                        if (handleIndex == 15 && shapeView.getAppType() == 3 && PlatformState.isActive()) {
                            platformEdit = true;
                        }
                        if (!shouldDeferSelection() && !platformEdit) {
                            if (EBeanUtilities.isPopupTrigger(mouseEvent)) {
                                mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingleAtLevel(shapeView, quip, 101));
                            }
                        } else {
                            clickPending = true;
                        }
                    }
                }
            } else if (!quip.isSelected() || handleIndex == 15 || hitResult.getType() == 34) {
                if (quip.getObjectType() == 3) {
                    selectObject(quip, true, true);
                }
                if (!quip.isSelected() && handleButtonEvent(mouseEvent, 0)) {
                    return;
                }
            }

            // Any deferred selection event is fired before editing starts, so listeners see the
            // final selection first.
            if (mouseEvent.getClickCount() >= 2 && EBeanUtilities.isLeftButton(mouseEvent) && !mediator.getMarkRubberMode()) {
                selectedObjects = mediator.getSelectedObjects();
                if (clickPending) {
                    clickPending = false;
                    mediator.synchronizeState(selectedObjects);
                    mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiAtLevel(shapeView, selectedObjects, 101));
                }

                if (selectedObjects != null) {
                    //点中的对象
                    ISolidObject[] clickedQuip = ShapeObjectUtils.getSelectedChildren(new ISolidObject[]{quip});
                    ISolidObject qp = (clickedQuip == null || clickedQuip.length == 0) ? null : clickedQuip[0];
                    ISolidObject textQuip = hitTestTextObject(quip, mouseEvent.getPoint());
                    SolidContentInterface rAble = quip.getDataByPointer();

                    // Text editing starts when a text object lies under the pointer, or on a
                    // type-13 object with editable content at handle 13 with no flags or
                    // modifiers. The event is then converted to the editor's coordinates.
                    if ((canSelect() && textQuip != null) ||
                            (appContext.getAppMode() != 0 && quip.getObjectType() == 13 && rAble != null &&
                                    rAble.canEdit() && handleIndex == 13
                                    && !ObjectRenderUtil.anyObjectHasFlag(new ISolidObject[]{quip})
                                    && !isModeActive(mouseEvent.getModifiers()))) {
                        mediator.select(textQuip != null ? textQuip : quip, true, false);
                        if (quip.getObjectType() == 13) {
                            ((AlignParams) shapeView).beginEdit(quip, false);
                        } else {
                            shapeView.beginEdit(textQuip);
                        }
                        SwingUtilities.convertMouseEvent(component, mouseEvent, ((AlignParams) shapeView).getEditor());

                        // Clearing the handle index means the later handle tests in this method no
                        // longer match. The second pass will therefore not start or stop editing
                        // again for this click.
                        handleIndex = -1;
                    } else {
                        if (qp != null && clickedQuip.length == 1 && quip == qp
                                && rAble != null && rAble instanceof TextContent && quip.isEditing()) {
                            TextEditor textEditor = ((TextContent) rAble).getLayer();
                            if (textEditor != null) {
                                textEditor.activate();
                            }
                        } else if (qp != null && qp.getObjectType() == 8) {
                            ((ControlEditor) qp.getDataByPointer()).resetEditor();
                        } else if (mouseEvent.getClickCount() == 2) {
                            this.handleObjectClick(mouseEvent, quip);
                        }
                    }
                    // If the double click left the hit object unselected, the rest of the click is
                    // dropped.
                    if (!quip.isSelected()) {
                        return;
                    }
                }
            } else if (dataTarget != null) {
                // A media target is kept only while its data needs a refresh. Any exception drops
                // it, including the ClassCastException thrown when its data is not MediaObject2.
                try {
                    this.onObjectRelease(dataTarget);
                    if (!((MediaObject2) (dataTarget.getDataByPointer())).needsRefresh) {
                        dataTarget = null;
                    }
                } catch (Exception e) {
                    dataTarget = null;
                }
            }
        } else if (dataTarget != null) {
            try {
                onObjectRelease(dataTarget);
                if (!((MediaObject2) (dataTarget.getDataByPointer())).needsRefresh) {
                    dataTarget = null;
                }
            } catch (Exception e) {
                dataTarget = null;
            }
        }


        ISolidObject secondTimeObj = null;

        // The second pass runs only when the painter mode is unchanged, no modifier is held, and
        // the click is a left click or carries no hyperlink.
        if (formatPainterMode == mediator.getFormatPainterMode()
                && !isModeActive(mouseEvent.getModifiers())
                && (EBeanUtilities.isLeftButton(mouseEvent)
                || quip == null
                || quip.getObjectType() == 3
                || quip.getHyperLinkByPointer() == null)) {
            boolean canSelect = canSelect();
            if (canSelect) {
                secondTimeObj = hitTestEditing(quip, mouseEvent.getPoint(), false);
            }

            if (canSelect && secondTimeObj != null) {
                ISolidObject temp = hitResult.getSecondaryObject();
                // A differing secondary object means an outline was already selected. It is kept
                // when the new hit is a smart art container owned by the clicked group.
                if (temp != null && temp != secondTimeObj) {//说明之前有轮廓选中
                    if (secondTimeObj.isJalsaLioCan() && quip.isGroup() && BarcodeUtils.getGroupOwner(secondTimeObj) == quip) {
                        secondTimeObj = temp;
                    }
                }

                // An empty object that is not a placeholder, footer or date is only selected. That
                // happens only when it differs from the hit and this click did not change the
                // selection of the hit.
                if (!secondTimeObj.hasContent() &&
                        !secondTimeObj.isSlideHolder() && !secondTimeObj.isMasterHolder() &&
                        !ShapeUtil.isFooterOrDate(secondTimeObj.getObjectType())) {
                    if (quip != secondTimeObj && !secondTimeObj.hasContent()
                            && (quip != null && quip.getObjectType() == 22 && quip.isSelected()) == previouslySelected
                            && !secondTimeObj.isSelected()) {
                        mediator.select(secondTimeObj, true);
                        mediator.synchronizeState(secondTimeObj);
                    }
                } else {

                    int secondTimeType = 0;

                    // Type-7 content that is not smart art and whose node type is not -2 may start
                    // editing from handle 13.
                    if (secondTimeObj.hasContent() && secondTimeObj.getObjectType() == 7 &&
                            !secondTimeObj.isJalsaLio() && (secondTimeObj.getJalsaLio_NodeType() != -2)) {
                        secondTimeType = 1;
                    }

                    SolidContentInterface rAble = secondTimeObj.getDataByPointer();
                    boolean isOleObj = secondTimeObj.getObjectType() == 3;
                    boolean edit = secondTimeObj.isEditing();
                    boolean ole = false;
                    if (isOleObj && appContext.getAppMode() == 1
                            && shapeView instanceof OleObjectEditor) {
                        if (TextEditUtil.getRunFlags(ShapeLayoutUtil.getPositionOf(((TextView) shapeView).getTextEditor().getContext(), secondTimeObj))
                                == 5764607523034234880L) {
                            ole = true;
                        }
                    }

                    boolean selectedMultiObject = (mediator.getSelectedObjects() != null && mediator.getSelectedObjects().length > 1);
                    boolean selected = (quip != null && quip.getObjectType() == 22 && quip.isSelected());

                    // An object already being edited stops editing on a handle press. The
                    // exceptions are handle 15, a blocked state, and handle 10 on an OLE editor in
                    // app mode 1.
                    if (edit && handleIndex != -1) {//退出编辑状态
                        if ((isOleObj && selectedMultiObject)
                                || (!isOleObj && handleIndex != 15 && !blocked
                                && (handleIndex != 10 || !(shapeView instanceof OleObjectEditor) || appContext.getAppMode() != 1))) {
                            shapeView.stopEdit();
                        }
                    } else if (!edit && (handleIndex == 15 || (handleIndex == 13 && secondTimeType == 1)
                            || (isOleObj && (secondTimeObj == quip || selected == previouslySelected) && (!selectedMultiObject || ole)))
                            && rAble != null && rAble.canEdit()) {
                        // While input is locked, the other selected objects are kept.
                        if (!isInputLocked()) {
                            mediator.deSelectAll(secondTimeObj);
                        }
                        if (!secondTimeObj.isSelected()) {
                            mediator.select(secondTimeObj, true);
                            mediator.synchronizeState(secondTimeObj);
                        }

                        ISolidObject[] qObj = mediator.getSelectedObjects();
                        // A single selected smart art is not treated as a multiple selection.
                        if (qObj != null && qObj.length == 1 && qObj[0].isJalsaLio()) {
                            selectedMultiObject = false;
                        }

                        if (!isOleObj
                                && handleIndex == 15
                                && !selectedMultiObject) {
                            // The editing flag is raised only around beginEdit.
                            EditorHelper.setEditingFlag(true);

                            // The view offset is read before beginEdit. It is read again
                            // afterwards, so the change can be applied to the pointer in app mode
                            // 2.
                            double viewOffX = offset != null ? offset.getX() : 0;
                            double viewOffY = offset != null ? offset.getY() : 0;

                            shapeView.beginEdit(secondTimeObj);

                            //开始编辑后视图可能偏移，按偏移量修正鼠标位置
                            if (appContext.getAppMode() == 2) {
                                double viewOffX1 = offset != null ? offset.getX() : 0;
                                double viewOffY1 = offset != null ? offset.getY() : 0;
                                // Here beginEdit has moved the view, so the event is shifted by
                                // the change in offset. For example, x going from 100.0 to 140.7
                                // moves the point 40 pixels right, because the int cast truncates
                                // the fraction.
                                if (viewOffX != viewOffX1 || viewOffY != viewOffY1) {
                                    mouseEvent.translatePoint((int) (viewOffX1 - viewOffX), (int) (viewOffY1 - viewOffY));
                                }
                            }
                            EditorHelper.setEditingFlag(false);
                            // For an object with content lock 1, the state is only synchronized.
                            // Otherwise the press is forwarded when it falls inside the edit
                            // bounds or the real text size.
                            if (secondTimeObj.getContentLock() != 1) {
                                MouseEvent me = convertMouseEvent(mouseEvent, 0);
                                if (ShapeUtils.getEditBounds(secondTimeObj, scaleX, scaleY, offset).contains(mouseEvent.getX(), mouseEvent.getY())
                                        || (secondTimeObj.getRealTextSize() != null && secondTimeObj.getRealTextSize().contains(mouseEvent.getX(), mouseEvent.getY()))) {

                                    if (appContext.getAppMode() == 1 ||
                                            ((TextEditor) shapeView.getEditor()).getContext().getKind() == 12 ||
                                            secondTimeObj.isPGFreeTable()) {
                                        TextEditor textEditor = ((TextEditor) shapeView.getEditor());

                                        PointerState pState = textEditor.getHelper().getPointer();
                                        // A press on a text position makes the pointer active.
                                        // Anywhere else it only hovers.
                                        if (textEditor.getHelper().findPosition(me) >= 0) {
                                            pState.setGlobalActive(true);
                                        } else {
                                            pState.setHovering(true);
                                        }
                                    }

                                    // The press is not forwarded during auto scroll, for a PG free
                                    // table while dragging, or for controls of type 10.
                                    if (!autoScroll && shapeView.getEditor() != null
                                            && (!secondTimeObj.isPGFreeTable() || !dragging2) && (secondTimeObj.getObjectType() != 10)) {
                                        shapeView.getEditor().dispatchEvent(me);
                                        // After the press reaches the editor, an active format
                                        // painter ends the edit and applies its format to the
                                        // object.
                                        if (secondTimeObj.isSelected() && secondTimeObj.isEditing() && mediator.getFormatPainterMode() != 0
                                                && appContext.getFlags().isSet(288)) {
                                            shapeView.stopEdit(secondTimeObj);
                                            mediator.applyFormat(secondTimeObj);

                                            if (mediator.getFormatPainterMode() == 1 ||
                                                    ObjectRenderUtil.anyObjectHasFlag(new ISolidObject[]{quip})) {
                                                appContext.getFlags().setFlag(288, false);//关闭格式刷
                                                mediator.setFormatPainterMode(0);
                                            }
                                        }
                                    }
                                }
                            } else {
                                mediator.synchronizeState(secondTimeObj);
                            }
                            handleIndex = -1;
                        } else {
                            if (isOleObj
                                    && (secondTimeObj.getApplicationType() == 1 || secondTimeObj.getApplicationType() == 2)
                                    && quip.getObjectType() != 22) {
                                EditorHelper.setEditingFlag(true);

                                shapeView.beginEdit(secondTimeObj);

                                EditorHelper.setEditingFlag(false);

                                // The editor is cast to ChartControl, so only OLE objects of
                                // application type 1 or 2 reach here. A consumed press ends the
                                // method before the format painter steps run.
                                MouseEvent me = convertMouseEvent(mouseEvent, 0);
                                ((ChartControl) shapeView.getEditor()).processMouseEvent(me);
                                mediator.synchronizeState(secondTimeObj);
                                handleIndex = -1;
                                if (me.isConsumed()) {
                                    return;
                                }
                            }
                        }
                    }

                    // When the selection changed, the painter is applied to the parent group of a
                    // smart art node. An editable chart handler keeps the painter on.
                    if (appContext.getFlags().isSet(288)
                            && mediator.getFormatPainterMode() != 0
                            && ObjectRenderUtil.isInsideFrame(secondTimeObj)
                            && selected != previouslySelected) {
                        ISolidObject parentObject = (ISolidObject) secondTimeObj.getParentObject();
                        if (parentObject.isGroup() && secondTimeObj.getDataByPointer() instanceof SmartArtData
                                && (!((SmartArtData) secondTimeObj.getDataByPointer()).isCollapsed() || !secondTimeObj.isSelected())) {
                            mediator.applyFormat(parentObject);
                        }

                        if (mediator.getFormatPainterMode() == 1 ||
                                ObjectRenderUtil.anyObjectHasFlag(new ISolidObject[]{quip})) {
                            if (!(this instanceof ChartShapeMouseHandler) || !((ChartShapeMouseHandler) this).isEditable()) {
                                appContext.getFlags().setFlag(288, false);//关闭格式刷
                                mediator.setFormatPainterMode(0);
                            }
                        }
                    }
                }
            }

            // A group hit with no inner object takes the painter format as a whole.
            if (appContext.getFlags().isSet(288)
                    && mediator.getFormatPainterMode() != 0
                    && secondTimeObj == null && quip != null
                    && quip.isGroup()) {
                mediator.applyFormat(quip);
                if (mediator.getFormatPainterMode() == 1 ||
                        ObjectRenderUtil.anyObjectHasFlag(new ISolidObject[]{quip})) {
                    if (!(this instanceof ChartShapeMouseHandler) || !((ChartShapeMouseHandler) this).isEditable()) {
                        appContext.getFlags().setFlag(288, false);//关闭格式刷
                        mediator.setFormatPainterMode(0);
                    }
                }
            }

            //取消组合中子对象的选中
            if (canSelect && (handleIndex == 10 || handleIndex == 12) &&
                    (quip instanceof GroupShape2)) {
                // Editing stops before the group's direct children are deselected.
                shapeView.stopEdit();
                ISolidObject[] childs = quip.getDirectChild();
                int childCount = childs == null ? 0 : childs.length;
                for (int i = 0; i < childCount; i++) {
                    childs[i].setSelected(shapeView, false);
                }
            }

            ISolidObject dataQp;
            // Data objects with click mode 1 start editing on handle 15, and the converted press
            // is dispatched so the editor receives the click. Any other handle ends editing.
            if (canSelect && (dataQp = hitTestDataEditable(quip, mouseEvent.getPoint())) != null
                    && dataQp.getDataByPointer() != null
                    && dataQp.getDataByPointer().getClickMode() == 1) {
                if (dataQp.isEditing() && handleIndex != 15) {
                    shapeView.stopEdit();
                } else if (!dataQp.isEditing() && handleIndex == 15) {
                    shapeView.beginEdit(dataQp);
                    MouseEvent me = convertPressEvent(mouseEvent, 0);
                    shapeView.getEditor().dispatchEvent(me);
                    handleIndex = -1;
                }
            }

            // Content events go to the primary hit object between the two embedded-object checks.
            dispatchContentEvent(hitResult.getPrimaryObject(), mouseEvent);

            if (canSelect && (dataQp = hitTestEmbedded(quip, mouseEvent.getPoint())) != null
                    && dataQp.getDataByPointer() != null) {
                // Click mode 1 starts editing on handle 15 or 13. Click mode -1 only ends editing.
                if (dataQp.getDataByPointer().getClickMode() == 1) {
                    if (dataQp.isEditing() && handleIndex != 15) {
                        shapeView.stopEdit();
                    } else if (!dataQp.isEditing() && (handleIndex == 15
                            || handleIndex == 13)) {
                        shapeView.beginEdit(dataQp);
                        handleIndex = -1;
                    }

                } else if (dataQp.isEditing()
                        && dataQp.getDataByPointer().getClickMode() == -1) {
                    shapeView.stopEdit();
                }
            }
        } else {
            // With a modifier held or the painter mode changed, editing ends when the hit object,
            // or the group of the edited object, is being edited.
            if (shapeView != null && shapeView.isEditing() && quip != null &&
                    (shapeView.getEditObject().equals(quip)
                            || (shapeView.getEditObject().getGroup() != null &&
                            shapeView.getEditObject().getGroup().equals(quip)))) {
                shapeView.stopEdit();
            }
        }
        // The painter flag is cleared once its mode is already 0 outside editing. It is also
        // cleared while pending chart work exists during editing.
        if ((appContext.getFlags().isSet(288) && mediator.getFormatPainterMode() == 0
                && quip != null && quip.getLayoutType() != 6 &&
                !shapeView.isEditing()) || (ChartUtils.getPendingCount() > 0 && shapeView.isEditing())) {
            appContext.getFlags().setFlag(288, false);//关闭格式刷
        }
    }
}
