package app.clipboard;

import app.doc.border.BorderUtil;
import app.doc.util.EditWord;
import app.doc.util.EditorHelper;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.DataSwapEdit;
import app.shape.edit.ShapeUtils;
import app.shape.GroupShape;
import app.shape.JalsaLioShape;
import app.border2.TableHelper;
import app.text.layout.link.LinkRemover;
import sheet.edit.CompoundEdit;
import app.view2.ContentView;
import app.word.editor.data.JalsaLioData;
import app.geom.render.LayoutNode;
import app.doc.model.CaretState;
import app.doc.model.DocumentModel;
import app.doc.model.ShapeEditHandler;
import app.word.editor.view.TextView;
import game.commonkit.ObjectRenderUtil;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyListener;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeListener;
import java.util.Vector;
import javax.swing.event.MouseInputListener;

public class ShapeMouseHandler implements MouseInputListener, PropertyChangeListener, KeyListener {
    protected double scaleX = 1.0;
    protected double scaleY = 1.0;
    protected Point2D offset;
    IShapeMediator mediator;
    protected int editMode;
    public ShapeView shapeView;
    public long eventTime;
    public boolean copyMode;
    public boolean copyRequested;
    protected AppContext2 appContext;
    private int lastHitIndex = -1;
    private boolean eventConsumed;
    protected int[] handleIndice;
    protected long clickTime;

    public void onObjectExit(ISolidObject hover) {}

    /**
     * 导入对象
     *
     * @param shape      插入范围，宽高都小于2时按鼠标位置放置
     * @param point      当前鼠标位置
     * @param objects    对象（可以是多个）
     */
    public void insertObjects(IBaseShape shape, Point2D point, boolean atPoint, ISolidObject[] objects, boolean autoSelect) {
        // Null or empty input returns before any selection or undo state changes.
        if (objects == null || objects.length == 0) {
            return;
        }

        int i, l;
        ISolidObject[] oa = objects;
        // objects of type 21, also inside a group, are not inserted in this application type
        if (shapeView != null && shapeView.getAppType() == 3) {
            for (i = 0, l = oa.length; i < l; i++) {
                if (oa[i] != null) {
                    if (oa[i].getObjectType() == 21) {
                        return;
                    }
                    if (oa[i].isComposite()) {
                        GroupShape gs = null;
                        gs = (GroupShape) oa[i];
                        if (gs != null) {
                            ISolidObject[] soa = gs.getObjects();
                            if (soa != null) {
                                // Only direct children of a group are checked, not groups nested
                                // deeper.
                                for (int j = 0, n = soa.length; j < n; j++) {
                                    if (soa[j] != null && soa[j].getObjectType() == 21) {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (autoSelect) {
            // prepareObjects may return a different array; the original objects are still needed
            // by syncTargets to pair each source with its result.
            oa = ShapeUtils.prepareObjects(mediator, objects, editMode == 0);
        }

        float x = (float) point.getX();
        float y = (float) point.getY();
        // A shape under 2 units in both width and height is treated as a click, so objects are
        // placed at the mouse point; any larger shape is a dragged rectangle that the objects are
        // fitted into.
        if (Math.abs(shape.getEndX() - shape.getStartX()) < 2 && Math.abs(shape.getEndY() - shape.getStartY()) < 2) {
            setObjectsBounds(oa, x, y, atPoint);
        } else {
            HitTester.applyRectSelection(oa, shape.getRectBounds());
        }

        // 如果在部分shape类型上由外而内拖拽过程中释放鼠标，视为插入到该shape中
        JalsaLioShape owner = null;
        owner = BarcodeUtils.findDropTarget(mediator.getModel(), new Point((int) point.getX(), (int) point.getY()), scaleX, scaleY, offset);
        // This condition reduces to owner being non-null, valid for these objects and accepting
        // the drop; otherwise the objects go in at top level.
        if (owner != null && (owner == null || (!(owner == null || !BarcodeUtils.isValidTarget(owner, oa, true) || !BarcodeUtils.allowsDrop(oa)))))
        {
            BarcodeUtils.attachToTarget(shapeView, owner);
        } else {
            // Clearing owner makes buildInsertCommand insert at top level.
            owner = null;
            if (appContext.getMode() != 1 || !BorderUtil.isActiveMode()) {
                mediator.deSelectAll(false);
            }
        }

        String editName = "公式模板";
        CompoundEdit m_undo = new CompoundEdit();
        CompoundEdit compoundEdit;
        if (appContext.getMode() == 1 && mediator instanceof ShapeEditHandler && BorderUtil.isActiveMode()) {
            CompoundEdit edit = new BarcodeEditCommand(mediator, mediator.getSelectedObjects(), null);
            mediator.deSelectAll(false);

            EditWord editWord = mediator.getWord();
            long start = editWord.getSelectionStart();
            long end = editWord.getSelectionEnd();

            if (EditorHelper.getStyleIndex(start) == 3 || EditorHelper.getStyleIndex(start) == 4) {
                return;
            }
            if (TableHelper.isCellMerged(start, editWord.getDocument())) {
                return;
            }

            editWord.collapseSelection();
            final CaretState caret = editWord.getCaret();
            caret.setMode(2);

            // Selected text is removed first, so the objects replace it.
            if (start != end) {
                editWord.removeRange(start, end - start);
            }

            CompoundEdit m_edit = caret.createEdit(2);
            m_edit.begin();

            DocumentModel doc = editWord.getDocument();
            if (LinkRemover.isLinkAt(doc, start)) {
                doc.insertText(start, "\n", null, false);
            } else {
                start = EditorHelper.getTextService().adjustOffset(editWord.getDocument(), start);
            }

            final TextView textView = (TextView) mediator.getView();
            Point2D offsetPoint = textView.getViewLocation();
            if (!EditorHelper.getTextService().pkiExists(editWord, start, offsetPoint)) {
                LayoutNode node = EditorHelper.getTextService().locateOffset(editWord, start, false);
                if (node != null) {
                    Point2D p = new Point2D.Float();
                    // The scroll position is in view pixels, so layout positions are multiplied by
                    // the editor scale.
                    p.setLocation(node.getLeftPos() * editWord.getScale(), node.getTopPos() * editWord.getScale());
                    textView.setScrollPosition(p);
                }
            }

            // If any object is a connector type, every object gets layout type 5 and is shifted to
            // the caret rectangle; otherwise all get type 6.
            int vflag = 0;
            for (i = 0, l = oa.length; i < l; i++) {
                if (ObjectRenderUtil.isConnectorType(oa[i].getShapeType(), true)) {
                    vflag = 1;
                }
            }

            Rectangle rect = editWord.getRectAt(start, false);
            for (i = 0, l = oa.length; i < l; i++) {
                if (vflag == 1) {
                    oa[i].setLayoutType((byte) 5);
                    float zoom = editWord.getScale();
                    if (rect != null) {
                        // View pixels are divided by zoom to get model units, e.g. rect.x 200,
                        // view x 40, zoom 2 adds 100 - 20 = 80 to x.
                        oa[i].setXY(oa[i].getX() + (rect.x / zoom) - (float) offsetPoint.getX() / zoom, oa[i].getY() + (rect.y / zoom) - (float) offsetPoint.getY() / zoom, false);
                    }

                } else {
                    oa[i].setLayoutType((byte) 6);
                }

                if (!(oa[i].getDataByPointer() instanceof ContentView)) {
                    oa[i].setSelected((ShapeView) textView, false);
                }
                // Each object takes the next text offset, so after the loop start equals the first
                // offset plus the number of objects.
                m_edit.addEdit(mediator.getModel().addObjectToModel(oa[i], start++, false));
            }

            if (appContext.getMode() == 1 && start < 1152921504606846976L) {
                // The text-store index is taken before applyToTargets changes the text, and
                // resolved afterwards to get the shifted offset; release frees it once it has been
                // read.
                int index = doc.getTextStore().findIndex(start, false);
                caret.setMode(2);
                EditorHelper.getTextService().applyToTargets(editWord, oa);
                m_edit.addEdit(caret.createEdit(2));
                start = doc.getTextStore().resolveOffset(index);
                doc.getTextStore().release(index);
            }
            editWord.endUpdate();
            editWord.getUndoManager().setPosition(start);
            m_edit.finish();

            edit.begin();
            edit.addEdit(m_edit);
            edit.finish();

            compoundEdit = edit;
        } else {
            m_undo.addEdit(BarcodeUtils.buildInsertCommand(mediator, oa, owner));
            if (appContext.getMode() == 1 && mediator instanceof ShapeEditHandler) {
                EditWord editWord = mediator.getWord();
                if (editWord.getSelectionStart() < 1152921504606846976L) {
                    final CaretState caret = editWord.getCaret();
                    caret.setMode(2);
                    EditorHelper.getTextService().applyToTargets(editWord, oa);
                    m_undo.addEdit(caret.createEdit(2));
                }
            }
            compoundEdit = m_undo;
        }


        ShapeUtils.refreshObjects(oa);
        // Suspension is lifted while selecting and firing events, and restored only if it was set
        // on entry.
        boolean bb = appContext.isSuspended();
        if (bb) {
            appContext.setSuspended(false);
        }

        // In active border mode the objects sit inline in the text and are not selected as shapes.
        if (appContext.getMode() != 1 || !BorderUtil.isActiveMode()) {
            for (i = 0, l = oa.length; i < l; i++) {
                selectObject(oa[i], false, true);
            }
        }

        // A single editable chart gets an extra data-swap edit and a different undo name.
        if (oa.length == 1 && oa[0].getObjectType() == 15 && ObjectRenderUtil.isEditableChart(oa[0])) {
            compoundEdit.addEdit(new DataSwapEdit(oa[0], mediator));
            editName = "插入公式";
        }

        //同步srcSolid与targetSolid之间的所有关系
        Vector dataObj = null;
        BorderUtil.syncTargets(objects, oa);
        for (i = 0, l = oa.length; i < l; i++) {
            if(ObjectRenderUtil.isLinked(oa[i])){
                if (dataObj == null) dataObj = new Vector<ISolidObject>();
                ISolidObject eachObj = BorderUtil.resolveOwner(oa[i]);
                // Several linked objects can share one owner; the contains check makes each
                // JalsaLioData refresh only once.
                if(!dataObj.contains(eachObj)) dataObj.add(eachObj);
            }
        }
        if(dataObj != null){
            ISolidObject so;
            JalsaLioData jalsaLioData;
            for(i = 0,l = dataObj.size(); i < l; i++){
                so = (ISolidObject) dataObj.get(i);
                if(so.getDataByPointer() instanceof JalsaLioData){
                    jalsaLioData = (JalsaLioData) so.getDataByPointer();
                    jalsaLioData.refreshData();
                }
            }
        }
        mediator.synchronizeState(oa);
        this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(this.shapeView, oa, false, 1));

        // The compound edit must be finished before it is handed to the undo listeners.
        compoundEdit.finish();
        mediator.fireUndoableEditUpdate(compoundEdit, editName);
        if (bb) {
            appContext.setSuspended(true);
        }

        // Editing starts only after the undo entry is registered, and only when exactly one object
        // was inserted.
        if (oa.length == 1 && (oa[0].getObjectType() == 15 && ObjectRenderUtil.isEditableChart(oa[0]) ||
                oa[0].getObjectType() > 10000 && oa[0].getDataByPointer().canEdit())) {
            shapeView.beginEdit(oa[0]);
        }
    }

    public boolean pickTarget(IBaseShape converter, Point2D p, boolean atPoint, boolean verbose, JalsaLioShape otarget) {
        ISolidObject obj = HitTester.pickCandidate(mediator.getActiveCellSheet(), mediator.getActiveMasterLibs(), converter, atPoint, shapeView, handleIndice);

        return insertObject(obj, converter, p, atPoint, verbose, otarget);
    }
}
