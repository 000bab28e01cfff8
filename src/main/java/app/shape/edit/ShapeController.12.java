package app.shape.edit;

import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.chart.data.ChartObject;
import app.chart.mouse.ChartMediator;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.TextContent;
import app.format2.PictureObject;
import app.shape.ole.OleHost;
import app.shape.ole.OleObjectApi;
import app.chart.style.ColorPalette;
import app.imagecache.ImageCache;
import app.clipboard.ShapeCursor;
import sheet.edit.ActionList;
import sheet.edit.Command;
import sheet.edit.CompoundEdit;
import app.text.layout.data.JalsaLioData;
import app.doc.model.CaretState;
import app.doc.model.DocumentModel;
import app.geom.render.LayoutNode;
import app.layout.page.ShapeNode;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.image.ImageClipUtil;
import emo.ebeans.ESpinner;
import emo.ebeans.InstantBar;
import emo.file.ole.OleDisplay;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.IToolbarInfo;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.DragDropHandler;
import emo.system.link.ClipItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import javax.swing.SwingUtilities;

/**
 * This mediates between a shape view, its model and the application. It tracks hover targets for
 * link and media tips, fills the ribbon size fields and builds undo commands. As the Runnable
 * given to invokeLater, it also applies deferred focus requests.
 */
public class ShapeController implements Runnable, OleDisplay, ActionListener, IShapeMediator {
    protected AppContext2 application;
    protected ShapeModel model;
    protected ShapeView view;
    protected ArrayList extraViews = new ArrayList<>();
    protected ShapeEditor undoKit;
    protected IToolbarInfo toolbarInfo;
    /**
     * True while the link tip may still be shown for the current hover target. It is cleared once
     * a tip is shown, so further moves over the same target don't show it again. It is set again
     * on exit or when the hovered target changes.
     */
    private boolean autoFit = true;
    /**
     * The same rule as autoFit, for media tips.
     */
    private boolean autoScale = true;
    private ISolidObject anchorObject;
    private ISolidObject lastMediaObject;
    private ISolidObject hoverObject;
    private ISolidObject dragObject;
    private int markPenType = 10;
    private Object color = Color.BLACK;
    private int lineWidth = 3;
    private boolean dirty;
    private transient boolean dirty2;
    private boolean editing;
    /**
     * -1 means idle and 0 means a focus request is pending. run also handles 1 by resetting the
     * editor bounds and repainting.
     */
    private transient short cursorType = -1;
    public boolean allowDrag;
    public boolean allowResize;
    private LinkedHashSet dirtyItems;
    private ISolidObject clipObject;

    @Override
    public ActionList processContentAfterClone(final ClipItem clipItem, final ISolidObject[] objects, final int type, final ColorPalette colorPalette, final int[] indexes) {
        return null;
    }
    
    @Override
    public DragDropHandler getAutoShapeDrag() {
        return null;
    }
    
    @Override
    public DragDropHandler getAutoShapeDrag(final ShapeView shapeView) {
        return this.getAutoShapeDrag();
    }
    
    @Override
    public ActionList moveShapeLeaf(final ISolidObject[] objects, final int direction) {
        return null;
    }
    
    @Override
    public ActionList moveShapeLeaf(final ISolidObject[] objects, final int direction, final Point point) {
        return null;
    }
    
    @Override
    public Rectangle getViewPortSize() {
        return null;
    }
    
    @Override
    public void restoreFocus() {
        synchronized (this) {
            // cursorType -1 means no request is pending. Setting it to 0 before invokeLater makes
            // repeated calls collapse into one deferred run until run resets it to -1.
            if (this.cursorType == -1) {
                this.cursorType = 0;
                SwingUtilities.invokeLater(this);
            }
            else if (this.cursorType != 0 && this.view != null && this.view.getEditor() != null) {
                this.view.getEditor().requestFocusInWindow();
            }
        }
    }
    
    @Override
    public void changeTextAction(final ISolidObject solidObject) {
        // Connectors are refreshed only after the object's first paint.
        if (!solidObject.isFirstPaint()) {
            AttLibUtil.refreshConnectors(new ISolidObject[] { solidObject }, false);
        }
    }
    
    @Override
    public synchronized void run() {
        if (this.getView() == null) {
            // With no view the pending request is dropped. The state is still reset, so a later
            // restoreFocus can queue again.
            this.cursorType = -1;
            return;
        }
        if (this.cursorType == 0) {
            if (this.view.getEditor() != null) {
                this.view.getEditor().requestFocusInWindow();
            }
            else {
                ((Component)this.view).requestFocusInWindow();
            }
        }
        else if (this.cursorType == 1) {
            this.view.resetEditorBounds();
            ((Component)this.view).repaint();
        }
        // Every path ends idle, so the next restoreFocus schedules a fresh run.
        this.cursorType = -1;
    }
    
    @Override
    public void mouseRelease() {
        // Without mark state there is no hit to show tips for. The link and media passes both run
        // on the same hit.
        if (this.getMarkState() == null) {
            return;
        }
        final ShapeCursor hitResult = this.getMarkState().getHitResult();
        final ISolidObject object = hitResult.getObject();
        final ISolidObject secondaryObject = hitResult.getSecondaryObject();
        this.showLinkTip(object, secondaryObject);
        this.showMediaLinkTip(object, secondaryObject);
    }
    
    private void showLinkTip(final ISolidObject object, final ISolidObject secondaryObject) {
        // The secondary object's link takes precedence over the primary's. No tip is shown for a
        // selected object whose content is a supported object or an editable chart, or a protected
        // object in the primary case.
        if (this.view.getAppType() != 2 && (object == null || ShapeUtils.isSelectableFor(this.application, object)) && (secondaryObject == null || ShapeUtils.isSelectableFor(this.application, secondaryObject))) {
            if (this.application.getSelectionState().index == -1 && !EditorHelper.isAutoSpacing(this.application)) {
                return;
            }
            if (object != null && (object.getHyperLinkByPointer() != null || (secondaryObject != null && secondaryObject.getHyperLinkByPointer() != null))) {
                if (secondaryObject != null && secondaryObject.getHyperLinkByPointer() != null) {
                    if (secondaryObject != null && secondaryObject.getDataByPointer() != null && secondaryObject.isSelected() && (ShapeObjectUtils.isSupportedObject(secondaryObject) || ObjectRenderUtil.isEditableChart(secondaryObject))) {
                        return;
                    }
                    EditorHelper.getDrawingService().showTip(this.getView(), secondaryObject, 700);
                }
                else {
                    if (object != null && object.getDataByPointer() != null && object.isSelected() && (ShapeObjectUtils.isSupportedObject(object) || ObjectRenderUtil.isEditableChart(object) || ShapeUtils.isObjectProtected(this.view, object))) {
                        return;
                    }
                    EditorHelper.getDrawingService().showTip(this.getView(), object, 700);
                }
                // This marks the tip as shown, so moveOut won't show it again for the same target.
                this.autoFit = false;
            }
        }
    }
    
    private void showMediaLinkTip(final ISolidObject object, final ISolidObject secondaryObject) {
        if (this.view.getAppType() != 0 && (object == null || ShapeUtils.isMediaSupported(object)) && (secondaryObject == null || ShapeUtils.isMediaSupported(secondaryObject))) {
            if (this.application.getSelectionState().index == -1 && !EditorHelper.isAutoSpacing(this.application)) {
                return;
            }
            if (object != null && (ShapeUtils.getMediaLink(object) != null || (secondaryObject != null && ShapeUtils.getMediaLink(secondaryObject) != null))) {
                if (secondaryObject != null && ShapeUtils.getMediaLink(secondaryObject) != null) {
                    if (secondaryObject != null && secondaryObject.getDataByPointer() != null && secondaryObject.isSelected() && (ShapeObjectUtils.isSupportedObject(secondaryObject) || ObjectRenderUtil.isEditableChart(secondaryObject))) {
                        return;
                    }
                    EditorHelper.getDrawingService().showMediaTip(this.getView(), secondaryObject, 700);
                }
                else {
                    if (object != null && object.getDataByPointer() != null && object.isSelected() && (ShapeObjectUtils.isSupportedObject(object) || ObjectRenderUtil.isEditableChart(object))) {
                        return;
                    }
                    EditorHelper.getDrawingService().showMediaTip(this.getView(), object, 700);
                }
                // This marks the media tip as shown, so moveOutForMedia won't show it again for
                // the same target.
                this.autoScale = false;
            }
        }
    }
    
    @Override
    public void moveOut(final boolean exited) {
        if (this.getMarkState() == null) {
            return;
        }
        final ShapeCursor hitResult = this.getMarkState().getHitResult();
        final ISolidObject object = hitResult.getObject();
        final ISolidObject secondaryObject = hitResult.getSecondaryObject();
        ISolidObject target = object;
        boolean leave = exited;
        // A type-21 object hit on its own, without a hyperlink, counts as leaving. Both tip passes
        // get no target and exited true.
        if (object != null && object.getObjectType() == 21 && secondaryObject == null && object.getHyperLinkByPointer() == null) {
            target = null;
            leave = true;
        }
        this.moveOut(leave, target, secondaryObject);
        this.moveOutForMedia(leave, target, secondaryObject);
    }
    
    @Override
    public void moveOut(final boolean exited, final ISolidObject object, final ISolidObject secondaryObject) {
        // Link tips are skipped for app type 2, and both hit objects must be selectable.
        if (this.view.getAppType() != 2 && (object == null || ShapeUtils.isSelectableFor(this.application, object)) && (secondaryObject == null || ShapeUtils.isSelectableFor(this.application, secondaryObject))) {
            if (this.application.getSelectionState().index == -1 && !EditorHelper.isAutoSpacing(this.application)) {
                return;
            }
            if (this.getMarkState().isInputLocked()) {
                return;
            }
            // This must run before autoFit is read. A new hover target resets autoFit to true so
            // that target's tip can show.
            this.updateLinkObject(object, secondaryObject);
            final int handleType = this.getMarkState().getHitResult().getHandleType();
            if (exited) {
                if (!this.autoFit && object != null && (object.getHyperLinkByPointer() != null || (secondaryObject != null && secondaryObject.getHyperLinkByPointer() != null)) && !this.getView().isLineEdit()) {
                    // The hit object is cleared only if a tip was shown for it and the view is not
                    // in line edit.
                    this.getMarkState().getHitResult().setObject(null);
                }
                EditorHelper.getDrawingService().setTipState(6);
                if (object != null) {
                    EditorHelper.getDrawingService().setTipState(2);
                }
                this.autoFit = true;
            }
            else if (object != null && (object.getHyperLinkByPointer() != null || (secondaryObject != null && secondaryObject.getHyperLinkByPointer() != null))) {
                if (this.autoFit) {
                    if (secondaryObject != null && secondaryObject.getHyperLinkByPointer() != null) {
                        // Handle type 12 suppresses the tip and leaves autoFit true, so the tip
                        // can still appear on a later move.
                        if (handleType == 12) {
                            this.autoFit = true;
                            EditorHelper.getDrawingService().setTipState(6);
                            return;
                        }
                        if (secondaryObject != null && secondaryObject.getDataByPointer() != null && secondaryObject.isSelected() && (ShapeObjectUtils.isSupportedObject(secondaryObject) || ObjectRenderUtil.isEditableChart(secondaryObject))) {
                            return;
                        }
                        EditorHelper.getDrawingService().showTip(this.getView(), secondaryObject, 700);
                    }
                    else if (object != null && object.getHyperLinkByPointer() != null) {
                        if (handleType == 12) {
                            this.autoFit = true;
                            EditorHelper.getDrawingService().setTipState(6);
                            return;
                        }
                        if (object != null && object.getDataByPointer() != null && object.isSelected()) {
                            return;
                        }
                        // Only this branch clears the previous tip before showing the new one.
                        EditorHelper.getDrawingService().clearTip();
                        EditorHelper.getDrawingService().showTip(this.getView(), object, 700);
                    }
                    this.autoFit = false;
                }
            }
            else {
                EditorHelper.getDrawingService().setTipState(6);
                this.autoFit = true;
            }
            if (exited) {
                if (handleType == 12) {
                    this.autoFit = true;
                    EditorHelper.getDialogFactoryAlt().closeDialog(6);
                }
                this.anchorObject = null;
            }
            else if (this.anchorObject == null) {
                if (handleType == 12) {
                    this.autoFit = true;
                    EditorHelper.getDialogFactoryAlt().closeDialog(6);
                }
                this.anchorObject = secondaryObject;
            }
            else if (this.anchorObject != secondaryObject) {
                this.moveOut(true, object, secondaryObject);
            }
        }
    }
    
    @Override
    public void moveOutForMedia(final boolean exited, final ISolidObject object, final ISolidObject secondaryObject) {
        // Media tips are skipped for app type 0. Unlike moveOut, this pass checks neither
        // selectability nor the input lock.
        if (this.view.getAppType() != 0) {
            if (this.application.getSelectionState().index == -1 && !EditorHelper.isAutoSpacing(this.application)) {
                return;
            }
            this.updateMediaLinkObject(object, secondaryObject);
            if (exited) {
                if (!this.autoScale && object != null && (ShapeUtils.getMediaLink(object) != null || (secondaryObject != null && ShapeUtils.getMediaLink(secondaryObject) != null)) && !this.getView().isLineEdit()) {
                    this.getMarkState().getHitResult().setObject(null);
                }
                EditorHelper.getDrawingService().setTipState(11);
                this.autoScale = true;
            }
            else if (object != null && (ShapeUtils.getMediaLink(object) != null || (secondaryObject != null && ShapeUtils.getMediaLink(secondaryObject) != null))) {
                if (this.autoScale) {
                    if (secondaryObject != null && ShapeUtils.getMediaLink(secondaryObject) != null) {
                        if (secondaryObject != null && secondaryObject.getDataByPointer() != null && secondaryObject.isSelected() && (ShapeObjectUtils.isSupportedObject(secondaryObject) || ObjectRenderUtil.isEditableChart(secondaryObject))) {
                            return;
                        }
                        EditorHelper.getDrawingService().showMediaTip(this.getView(), secondaryObject, 700);
                    }
                    else if (object != null && ShapeUtils.getMediaLink(object) != null) {
                        if (object != null && object.getDataByPointer() != null && object.isSelected() && (ShapeObjectUtils.isSupportedObject(object) || ObjectRenderUtil.isEditableChart(object))) {
                            return;
                        }
                        EditorHelper.getDrawingService().showMediaTip(this.getView(), object, 700);
                    }
                    this.autoScale = false;
                }
            }
            else {
                EditorHelper.getDrawingService().setTipState(11);
                this.autoScale = true;
            }
            if (exited) {
                this.lastMediaObject = null;
            }
            else if (this.lastMediaObject == null) {
                this.lastMediaObject = secondaryObject;
            }
            else if (this.lastMediaObject != secondaryObject) {
                this.moveOut(true, object, secondaryObject);
            }
        }
    }
    
    private void updateLinkObject(final ISolidObject object, final ISolidObject secondaryObject) {
        if (secondaryObject != null && secondaryObject.getHyperLinkByPointer() != null) {
            if (secondaryObject != null && secondaryObject.getDataByPointer() != null && secondaryObject.isSelected() && (ShapeObjectUtils.isSupportedObject(secondaryObject) || ObjectRenderUtil.isEditableChart(secondaryObject))) {
                return;
            }
            if (secondaryObject != this.hoverObject) {
                this.autoFit = true;
                this.hoverObject = secondaryObject;
            }
        }
        else if (object != null && object.getHyperLinkByPointer() != null) {
            if (object != null && object.getDataByPointer() != null && object.isSelected() && (ShapeObjectUtils.isSupportedObject(object) || ObjectRenderUtil.isEditableChart(object))) {
                return;
            }
            if (object != this.hoverObject) {
                this.autoFit = true;
                this.hoverObject = object;
            }
        }
    }
    
    private void updateMediaLinkObject(final ISolidObject object, final ISolidObject secondaryObject) {
        if (secondaryObject != null && ShapeUtils.getMediaLink(secondaryObject) != null) {
            if (secondaryObject != null && secondaryObject.getDataByPointer() != null && secondaryObject.isSelected() && (ShapeObjectUtils.isSupportedObject(secondaryObject) || ObjectRenderUtil.isEditableChart(secondaryObject))) {
                return;
            }
            if (secondaryObject != this.dragObject) {
                this.autoScale = true;
                this.dragObject = secondaryObject;
            }
        }
        else if (object != null && ShapeUtils.getMediaLink(object) != null) {
            if (object != null && object.getDataByPointer() != null && object.isSelected() && (ShapeObjectUtils.isSupportedObject(object) || ObjectRenderUtil.isEditableChart(object))) {
                return;
            }
            if (object != this.dragObject) {
                this.autoScale = true;
                this.dragObject = object;
            }
        }
    }
    
    @Override
    public void insertTemplate(final IBaseShape shape, final Point2D point2D, final boolean flag, final ISolidObject[] objects) {
        this.getMarkState().dropShape(shape, point2D, flag, objects);
    }
    
    @Override
    public CompoundEdit getStateUndoEdit(final ISolidObject[] objects, final ISolidObject[] otherObjects) {
        return new BarcodeEditCommand(this, objects, otherObjects);
    }
    
    @Override
    public CompoundEdit getStateUndoEdit(final ISolidObject[] objects, final ISolidObject[] otherObjects, final boolean flag) {
        return new BarcodeEditCommand(this, objects, otherObjects, flag);
    }
    
    @Override
    public Command getSolidObjectUndoEdit(final ISolidObject[] objects) {
        return new ShapeSnapshot(this, objects);
    }
    
    @Override
    public Command getSolidObjectUndoEdit(final ISolidObject[] objects, final int type) {
        return new ShapeSnapshot(this, objects, type);
    }
    
    @Override
    public Command getLineEditUndo(final ISolidObject solidObject, final float value) {
        return new ShapeSwapAction(this, solidObject, value);
    }
    
    @Override
    public Command getAddTextUndo(final ISolidObject solidObject) {
        return new ContentEdit(solidObject, this);
    }
    
    @Override
    public Command getAddEquUndo(final ISolidObject solidObject) {
        return new DataSwapEdit(solidObject, this);
    }
    
    @Override
    public void setRibbonObjectData() {
        // Nothing is updated until the ribbon exists.
        if (!this.application.ribbonReady) {
            return;
        }
        ISolidObject[] objects = null;
        if (this.view != null) {
            // Only a ChartMediator has a second mediator whose selection may be shown instead of
            // this one's.
            final IShapeMediator mediator = (this instanceof ChartMediator) ? ((ChartMediator)this).getMediator2() : null;
            final ISolidObject[] mediatorSelection = (mediator == null) ? null : mediator.getSelectedObjects();
            final ISolidObject editObject = this.getView().getEditObject();
            if (editObject != null && editObject.getDataByPointer() instanceof ChartObject) {
                final ChartObject chartObject = (ChartObject)editObject.getDataByPointer();
                if ((Boolean)chartObject.callAction(1, null)) {
                    objects = (ISolidObject[])chartObject.callAction(2, null);
                }
                else {
                    objects = ShapeObjectUtils.getSelectedChildren(this.getSelectedObjects());
                }
            }
            else if (mediator != null && mediator instanceof ChartMediator && this.getSelectedObjects() == null && mediatorSelection != null && mediatorSelection.length == 1 && mediatorSelection[0].isChartType()) {
                objects = mediator.getSelectedObjects();
            }
            else if (editObject == null || editObject.isPGFreeTable() || editObject.getDataByPointer() == null || !(editObject.getDataByPointer() instanceof JalsaLioData) || !((JalsaLioData)editObject.getDataByPointer()).isEditing()) {
                objects = ShapeObjectUtils.getSelectedChildren(this.getSelectedObjects());
            }
            else {
                objects = this.getView().getMediator().getSelectedObjects();
            }
        }
        else {
            objects = ShapeObjectUtils.getSelectedChildren(this.getSelectedObjects());
        }
        if (objects == null || objects.length == 0) {
            return;
        }
        float width = objects[0].getWidth();
        float height = objects[0].getHeight();
        // For a free table, the width is the laid-out width of the table found at its start
        // position, when that layout node exists. Otherwise the object width is kept.
        if (objects[0].isPGFreeTable() && objects[0].getDataByPointer() instanceof JalsaLioData && (JalsaLioData)objects[0].getDataByPointer() != null) {
            final TextEditor textEditor = ((JalsaLioData)objects[0].getDataByPointer()).getTextEditor();
            final DocumentModel documentModel = textEditor.getDocumentModel();
            final ShapeNode tableAt = TableHelper.getTableAt(((JalsaLioData)objects[0].getDataByPointer()).getLayoutData().getStartPosition(documentModel), documentModel);
            if (tableAt != null) {
                final LayoutNode layoutNode = CursorFinder.findLayoutNode(tableAt, textEditor);
                if (layoutNode != null) {
                    width = layoutNode.getLayoutWidth();
                }
            }
        }
        // -1 marks a size that differs between the selected objects
        for (int i = 1; i < objects.length; ++i) {
            if (width != -1.0f) {
                final float otherWidth = objects[i].getWidth();
                // Differences up to 0.25 count as equal, so float noise doesn't blank the field.
                // For example, 10.0 and 10.2 show as 10.0, while 10.0 and 10.3 show blank.
                if (width != otherWidth && Math.abs(width - otherWidth) > 0.25f) {
                    width = -1.0f;
                }
            }
            if (height != -1.0f) {
                final float otherHeight = objects[i].getHeight();
                if (height != otherHeight && Math.abs(height - otherHeight) > 0.25f) {
                    height = -1.0f;
                }
            }
            // The loop stops early once both sizes are known to differ.
            if (width == -1.0f && height == -1.0f) {
                break;
            }
        }
        final int unitType = this.application.getUnitSettings().getUnitType();
        // Unit type 2 shows one decimal; every other unit shows two.
        final int digits = (unitType == 2) ? 1 : 2;
        final String unitName = DlgUtility.getUnitName(unitType);
        if (this.application.getViewMode() == 1) {
            final IShapeMediator activeMediator = this.application.getActiveMediator();
            final ShapeView shapeView = (activeMediator != null) ? activeMediator.getView() : null;
            if (shapeView != null && shapeView.isPictureClip()) {
                final ISolidObject picObj = activeMediator.getPicObj();
                final ISolidObject[] selectedObjects = activeMediator.getSelectedObjects();
                // In view mode 1, with picture clipping active, a crop edit is built for a picture
                // of layout type 6 whose clip is neither clip-shape nor clip-size.
                if (picObj != null && selectedObjects[0] != null && selectedObjects[0].getDataByPointer() instanceof PictureObject && !picObj.isPictureClipShape() && !picObj.isPictureClipSize() && selectedObjects[0].getLayoutType() == 6) {
                    ImageClipUtil.buildCropEdit(selectedObjects[0], picObj);
                }
            }
        }
        if (width != -1.0f) {
            // The value is rounded to two decimals after unit conversion. For example, 1.23456
            // becomes 123.456, rounds to 123, and gives 1.23. ESpinner then formats it with the
            // given number of digits.
            width = Math.round(DlgUtility.toUnitValue(unitType, width) * 100.0f) / 100.0f;
            // Pane 1 holds the width and pane 0 the height. Empty text shows that the selected
            // sizes differ.
            this.application.getCommandBar().setPaneText(798, 7, 1, ESpinner.toString(digits, width) + unitName);
        }
        else {
            this.application.getCommandBar().setPaneText(798, 7, 1, "");
        }
        if (height != -1.0f) {
            height = Math.round(DlgUtility.toUnitValue(unitType, height) * 100.0f) / 100.0f;
            this.application.getCommandBar().setPaneText(798, 7, 0, ESpinner.toString(digits, height) + unitName);
        }
        else {
            this.application.getCommandBar().setPaneText(798, 7, 0, "");
        }
    }
    
    @Override
    public void dispose() {
        if (this.undoKit != null) {
            // The mediator link is released before the reference is dropped.
            this.undoKit.releaseMediator();
            this.undoKit = null;
        }
        if (this.toolbarInfo != null) {
            this.toolbarInfo.dispose();
            this.toolbarInfo = null;
        }
        // extraViews ends up null, so the controller must not be used after dispose.
        this.extraViews.clear();
        this.extraViews = null;
        this.view = null;
        this.model = null;
        this.anchorObject = null;
        this.lastMediaObject = null;
        this.hoverObject = null;
        this.dragObject = null;
        this.color = null;
        if (this.clipObject != null) {
            // The cached image is evicted by key while clipObject is still live, and only then is
            // clipObject disposed.
            ImageCache.getInstance().removeImageByKey(this.clipObject.getCacheImageKey());
            this.clipObject.dispose();
            this.clipObject = null;
        }
    }
    
    public CaretState getDefaultLayoutInfo() {
        return null;
    }
    
    public boolean isEditing5() {
        return this.dirty2;
    }
    
    /**
     * This sets the editing state without JalsaLio propagation.
     */
    public void setEditing(final boolean editing) {
        this.setEditingState(editing, false, 0);
    }
    
    public void setEditingState(final boolean editing, final boolean propagate, final int mode) {
        // JalsaLio propagation happens only when entering edit with propagate set, mode 1, and a
        // view that is already editing. dirty2 is set in every case.
        if (editing && propagate && mode == 1 && this.getView() != null && this.getView().isEditing()) {
            final ISolidObject editObject = this.getView().getEditObject();
            if (editObject.isJalsaLio()) {
                final TextContent textContent = (TextContent)editObject.getDataByPointer();
                if (textContent != null) {
                    textContent.propagateJalsaLio(false, this.getView().getComponent());
                }
            }
        }
        this.dirty2 = editing;
    }
    
    @Override
    public void disposeAllStatic() {
        ShapeUtils.releaseResources(this.application);
    }
    
    @Override
    public InstantBar getInstantBar() {
        return null;
    }
    
    @Override
    public void setFingerBarShow(final boolean editing) {
        this.editing = editing;
    }
    
    @Override
    public boolean isFingerBarShow() {
        return this.editing;
    }
    
    @Override
    public void exitOleCtrlEdit() {
    }
    
    @Override
    public void dealCopyPasteOleCtrl(final OleHost oleHost, final ISolidObject solidObject) {
        final SolidContentInterface dataByPointer = solidObject.getDataByPointer();
        // This check runs before nextObjectId, so no id is taken for content that is not OLE.
        if (dataByPointer == null || !(dataByPointer instanceof OleObjectApi)) {
            return;
        }
        this.dealCopyPasteOleCtrl(oleHost, oleHost.nextObjectId(true), solidObject);
    }
    
    @Override
    public void dealCopyPasteOleCtrl(final OleHost oleHost, final long objectId, final ISolidObject solidObject) {
        final SolidContentInterface dataByPointer = solidObject.getDataByPointer();
        if (dataByPointer == null || !(dataByPointer instanceof OleObjectApi)) {
            return;
        }
        final OleObjectApi oleObjectApi = (OleObjectApi)dataByPointer;
        oleObjectApi.setHost(oleHost);
        final File file = new File(oleObjectApi.getFilePath());
        File uniqueFile = null;
        final File imageFile = new File(oleObjectApi.getImagePath());
        File uniqueImageFile = null;
        // The pasted object gets its own copies of the data and image files under fresh names.
        // createUniqueFile reserves empty files, which copyFile then fills, so the paste doesn't
        // share files with its source.
        if (oleHost instanceof OleHost) {
            uniqueFile = this.createUniqueFile(oleObjectApi.getFilePath());
            uniqueImageFile = this.createUniqueFile(oleObjectApi.getImagePath());
        }
        this.copyFile(file, uniqueFile);
        this.copyFile(imageFile, uniqueImageFile);
        oleObjectApi.setFilePath(uniqueFile.getPath());
        oleObjectApi.setImagePath(uniqueImageFile.getPath());
        int flags = 0;
        if (oleObjectApi.getData() instanceof String) {
            flags |= 0x800;
        }
        oleHost.insertOleObject(objectId, oleObjectApi.getX3(), oleObjectApi.getY3(), oleObjectApi.getWidth(), oleObjectApi.getHeight(), oleObjectApi, oleObjectApi.getData(), 0, flags);
        // The name, the host's modified flag and command 341 are updated only after the host
        // insert.
        oleObjectApi.setName(solidObject.getShowText());
        oleHost.setModified(true);
        this.application.getCommandBar().setCommandState(341, true);
    }
    
    // Appends "_1" to the name, or increments an existing numeric "_n" suffix, keeping the extension.
    private String nextFileName(final String path) {
        final int dotIndex = path.lastIndexOf(".");
        String extension = null;
        String baseName;
        // dotIndex > 0 keeps a name that starts with a dot whole. For example, .png gives .png_1.
        if (dotIndex > 0) {
            extension = path.substring(dotIndex, path.length());
            baseName = path.substring(0, dotIndex);
        }
        else {
            baseName = path;
        }
        final int underscoreIndex = baseName.lastIndexOf("_");
        final int separatorIndex = baseName.lastIndexOf("\\");
        String nextName;
        // Only an underscore in the last backslash-separated segment counts. For example,
        // C:\my_dir\pic gives C:\my_dir\pic_1.
        if (underscoreIndex > 0 && underscoreIndex > separatorIndex) {
            final String counterText = baseName.substring(underscoreIndex + 1, baseName.length());
            long counter;
            try {
                counter = Long.parseLong(counterText);
            }
            catch (Exception ex) {
                // A suffix that is not a number, or is too large for a long, counts as 0 and so
                // becomes _1.
                counter = 0L;
            }
            // Whatever follows the underscore is replaced by the next number. For example,
            // pic_3.png gives pic_4.png and my_doc.png gives my_1.png.
            nextName = baseName.substring(0, underscoreIndex + 1) + (counter + 1L) + ((extension == null) ? "" : extension);
        }
        else {
            nextName = baseName + "_1" + ((extension == null) ? "" : extension);
        }
        return nextName;
    }
    
    // Creates an empty file at the first free name derived from the given path.
    public File createUniqueFile(final String path) {
        File file = new File(path);
        String candidate = path;
        // Names are derived until one does not exist, so pic.png, pic_1.png, pic_2.png and so on
        // are tried in order.
        for (; file.exists(); file = new File(candidate)) {
            candidate = this.nextFileName(file.getPath());
        }
        // A candidate ending in the separator names a directory, so null is returned.
        if (candidate.endsWith(File.separator)) {
            return null;
        }
        // Missing parent directories are created, and null is returned if that fails.
        if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
            return null;
        }
        try {
            // createNewFile returns false if the name was taken after the exists check. In that
            // case null is returned, as it is on IOException.
            if (file.createNewFile()) {
                return file;
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
