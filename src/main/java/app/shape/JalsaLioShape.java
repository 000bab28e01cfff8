/*
 * Models a group shape whose children are tracked as column numbers in the sub-by-pointer array,
 * and drives a shared text dialog for it. moveByValue separates plain translation from resizing: a
 * top-level group clamps its edges against its children, while other groups hand the resize to the
 * ratio helper's layout. Child insertion, removal and layer shifts rewrite the pointer array and
 * return CompoundEdit or SubPointerAction undo records. Selecting the shape runs setSelected, then
 * tryShowPanel, then updateJalsaLioPanel, which shares the static JalsaLioTextDialog.current and
 * builds its editor lazily through getOrCreateHelper.
 */
package app.shape;

import game.commonkit.ObjectRenderUtil;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeChangeListener;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.attrs.RowSpanElement;
import app.sheet.view.EditSessionHandler;
import app.sheet.paste.ClipItemFactory;
import g.a9.view.DocumentPanel;
import app.editor.input.LockedTextHelper;
import app.editor.input.TextContent;
import app.editor.input.SelectionUtil;
import app.editor.input.clip.ClipHelper;
import app.barcode.ShapeLayoutUtil;
import app.editor.view.flow.LinkRemover;
import app.text.layout3.Anchor;
import app.text.layout3.FlowItem;
import app.text.layout3.LayoutUtils;
import app.comment2.JalsaLioTextDialog;
import app.layout4.CommandRunner;
import app.layout4.JalsaLioEditor;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.CellObjectAction;
import app.shape.edit.SubPointerAction;
import app.slide.view.SlideEditorPanel;
import app.paste.ClipCopier;
import app.frame.EditorLocator;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.view.text.caret.CaretState;
import app.doc.model.DocumentModel;
import app.text.model.geom.LayoutPoint;
import ui.LayoutMetrics;
import ui.layout.metrics.s.ListMetrics;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

public class JalsaLioShape extends GroupShape implements ShapeModel {

    /**
     * Set only through notifyFlag; moveByValue reads it. When true, the clamping branch passes
     * deltas through unchanged, and organization shapes take that branch instead of the layout
     * resize.
     */
    private transient boolean updating;

    /**
     * Created lazily by getOrCreateHelper, cleared on clone and disposed in dispose.
     */
    private transient JalsaLioEditor jalsaLioHelper;

    /**
     * Tracks whether clipBounds3 is null; updateJalsaLioPanel uses it to choose between computing
     * the dialog position and applying clipBounds3 directly.
     */
    private transient boolean noClip = true;

    private transient Rectangle clipBounds3;

    /**
     * When set and the dialog already shows this shape, updateJalsaLioPanel skips r.execute(0,
     * null); each shown update resets it to false.
     */
    private transient boolean resizeSkipped;

    private transient boolean jalsaLioPending;

    /**
     * Children start as not movable, which is one of the conditions the clamping branch of
     * moveByValue requires.
     */
    public JalsaLioShape() {
        this.setObjectType(21);
        this.setChildrenMovable(false);
    }

    /**
     * The ratio is locked only if the inherited selected flag is still false after the super
     * constructor.
     */
    public JalsaLioShape(DoorData d) {
        super(d, 21, 75);
        if(!this.selected){
            setLockRatio(1);
        }
        this.setChildrenMovable(false);
    }

    public JalsaLioShape(DoorData d, IShapeMediator v) {
        super(d, 21, 75, v);
        if(!this.selected){
            setLockRatio(1);
        }
        this.setChildrenMovable(false);
    }

    /**
     * Unlike the other constructors, this one locks the ratio unconditionally and leaves the
     * children-movable flag as the super constructor set it.
     */
    public JalsaLioShape(DoorData d, int[] subByPointer, IShapeMediator v) {
        super(d, 21, 75, subByPointer, v);
        setLockRatio(1);
    }

    /**
     * Three routes: a non-organization shape goes through this class's moveByValue; an
     * organization shape with auto layout does too, but with real-time layout switched on around
     * the call; an organization shape without auto layout skips this class's clamping and layout
     * logic and moves through GroupShape directly.
     */
    public void moveWithLayout(float dx1, float dy1, float dx2, float dy2, int changeType){
        if(!isOrganization()){
            moveByValue(dx1, dy1, dx2, dy2, changeType);
        } else if(isAutoLayout()){
            //组织结构图拖动时，实时布局
            getRatioHelper().setRealTimeLayout(true);
            moveByValue(dx1, dy1, dx2, dy2, changeType);
            getRatioHelper().setRealTimeLayout(false);
        } else {
            super.moveByValue(dx1, dy1, dx2, dy2, changeType);
        }
    }

    @Override
    public void notifyFlag(boolean updating) {
        this.updating = updating;
    }

    /**
     * dx1/dy1 shift the top-left corner and dx2/dy2 the bottom-right, as the edge arithmetic below
     * shows. All-zero deltas return false with nothing touched. A resize adjusts the deltas or the
     * children first and then moves the group itself with flag 2.
     */
    @Override
    public boolean moveByValue(float dx1, float dy1, float dx2, float dy2, int updatePrintLayout) {
        if ( dx1 == 0 && dy1 == 0 && dx2 == 0 && dy2 == 0) {
            return false;
        }
        // Refreshes the inherited child array that both the translation loop and layoutResize
        // read.
        directChildren = this.getDirectChild();
        this.setRecalPoint(true);
        // a plain move: all corners shift by the same amount
        if (Math.abs(dx1 - dx2) < 0.001 && Math.abs(dy1 - dy2) < 0.001) {
            if (directChildren != null) {
                for (int i = directChildren.length - 1; i >= 0; i--) {
                    directChildren[i].moveByValue(dx1, dy1, dx2, dy2, 0);
                }
            }
            return super.moveByValue(dx1, dy1, dx2, dy2, 0);
        }
        // Captures the bounds before anything moves, so layoutResize receives the old rectangle.
        Rectangle2D.Float rect = this.getRectBounds();
        // Clamping applies only to a top-level group whose children are not movable, while the
        // render flag is off and the shape is either not an organization chart or is updating.
        // Every other case goes to the layout resize in the else branch.
        if (!ObjectRenderUtil.getEnabledFlag() && !isChildrenMovable() && this.getParentObject() == null
                && (!isOrganization() || updating)) {
            if(!updating){
                this.pendingResize = true;
                directChildren = this.getDirectChild();
                // These are the proposed new edges, checked below before any delta is accepted.
                float x = this.getX() + dx1;
                float y = this.getY() + dy1;
                float x2 = this.getX2() + dx2;
                float y2 = this.getY2() + dy2;
                // the bounds may not shrink past the children
                if (directChildren != null && !isJalsaLioCan()) {
                    Rectangle2D r = ObjectRenderUtil.getBoundsOfObjects(directChildren);
                    if (x > r.getX()) {
                        dx1 = (float) (r.getX() - this.getX());
                    }
                    if (y > r.getY()) {
                        dy1 = (float) (r.getY() - this.getY());
                    }
                    double d = r.getX() + r.getWidth();
                    if (x2 < d) {
                        dx2 = (float) (d - this.getX2());
                    }
                    d = r.getY() + r.getHeight();
                    if (y2 < d) {
                        dy2 = (float) (d - this.getY2());
                    }
                }
                // When isJalsaLioCan is true, the edges are only kept from crossing each other, so
                // no corner can pass the opposite edge and the width or height never goes
                // negative.
                if (isJalsaLioCan()) {
                    // A shape whose four edge coordinates are all zero is moved by the raw deltas,
                    // with no clamping.
                    if (this.getX2() == 0 && this.getY2() == 0 && this.getX() == 0 && this.getY() == 0) {
                        return super.moveByValue(dx1, dy1, dx2, dy2, 2);
                    }
                    // xx2 is reused to hold each opposite edge in turn. Example: X = 10, X2 = 50,
                    // dx1 = 60 gives x = 70 > 50, so dx1 = 40 and the left edge stops at 50,
                    // giving width 0.
                    float xx2 = this.getX2();
                    if (x > xx2) {
                        dx1 = xx2 - this.getX();
                    }
                    xx2 = this.getY2();
                    if (y > xx2) {
                        dy1 = xx2 - this.getY();
                    }
                    xx2 = this.getX();
                    if (x2 < xx2) {
                        dx2 = xx2 - this.getX2();
                    }
                    xx2 = this.getY();
                    if (y2 < xx2) {
                        dy2 = xx2 - this.getY2();
                    }
                }
            }
        } else {
            // In the layout branch these shapes skip layoutResize and only move their own bounds.
            if (isJalsaLioCan()) {
                return super.moveByValue(dx1, dy1, dx2, dy2, 2);
            }
            // r records whether a resize was already open, so only the call that began the resize
            // ends it, and a nested call leaves the outer resize running.
            boolean r = this.resizing;
            if (!this.resizing) {
                this.beginResize();
            }
            // The final argument is true only for organization shapes whose FC read flag is off.
            getRatioHelper().layoutResize(this, rect, directChildren, dx1, dy1, dx2, dy2, updatePrintLayout, !this.isFCReadFlag() && isOrganization());
            if (!r) {
                this.endResize(null);
            }
        }
        // Reached after clamping or layout; the group moves by the possibly adjusted deltas with
        // flag 2.
        return super.moveByValue(dx1, dy1, dx2, dy2, 2);
    }

    @Override
    public ActionList addObject(ISolidObject bs) {
        return this.addChild(bs, true);
    }

    /**
     * The grid and constraint queries report a 1 by 1 grid, no origin and no grid or object
     * constraint.
     */
    @Override
    public double getGridHeight() {
        return 1;
    }

    @Override
    public double getGridWidth() {
        return 1;
    }

    @Override
    public Point2D getOrigin() {
        return null;
    }

    @Override
    public boolean isConstrainGrid() {
        return false;
    }

    @Override
    public boolean isConstrainObject() {
        return false;
    }

    /**
     * Listener registration and event firing have empty bodies, so this model sends no state or
     * undo notifications.
     */
    @Override
    public void addStateChangeListener(ShapeChangeListener scl) {

    }

    @Override
    public void fireStateChangeEvent(Object so) {

    }

    @Override
    public void fireUndoableEditUpdate(ActionList el, String s) {

    }

    /**
     * The current objects are the direct children in pointer-array order.
     */
    @Override
    public ISolidObject[] getCurrentObjects() {
        return this.getDirectChild();
    }

    /**
     * A layer is the index in the pointer array whose entry equals the object's column number, and
     * higher indexes are nearer the top. The search runs from the end, so a repeated number
     * reports its last index. Example: si = {7, 3, 9} and column 3 gives 1; no children or no
     * match gives -1.
     */
    @Override
    public int getLayer(ISolidObject bs) {
        int[] si = this.getSubByPointer();
        if (si != null) {
            for (int i = si.length - 1; i >= 0; i--) {
                if (si[i] == bs.getColumnNumber()) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Moves a child count layers up (drawn above more siblings) or down, stopping at the top or
     * bottom. Returns the undoable edit, or null when obj is not a child or does not move.
     */
    public ActionList shiftLayer(ISolidObject obj, boolean up, int count) {
        int layer = getLayer(obj);
        int[] si = this.getSubByPointer();
        // getLayer also returns -1 when si is null, so si.length below is reached only when the
        // array exists.
        if (layer == -1 || count <= 0) {
            return null;
        }
        // Example: with five children, layer 1, up and count 10, the target is clamped to 4.
        int target = up ? Math.min(layer + count, si.length - 1) : Math.max(layer - count, 0);
        if (target == layer) {
            return null;
        }
        // The untouched si is kept for the SubPointerAction, which receives the old order.
        int[] ns = si.clone();
        if (up) {
            // Up: si = {a, b, c, d}, layer 1, target 3. c and d move to slots 1 and 2, then b
            // lands in slot 3, giving {a, c, d, b}.
            System.arraycopy(si, layer + 1, ns, layer, target - layer);
        } else {
            // Down: si = {a, b, c, d}, layer 2, target 0. a and b move to slots 1 and 2, then c
            // lands in slot 0, giving {c, a, b, d}.
            System.arraycopy(si, target, ns, target + 1, layer - target);
        }
        ns[target] = si[layer];
        this.setSubByPointer(ns, true);
        this.invalidateGroup();
        return new SubPointerAction(this, si);
    }

    @Override
    public int[] getLayers() {
        return null;
    }

    public IShapeMediator getMediator() {
        return null;
    }

    public ISolidObject getObjectAt(int loc) {
        return null;
    }

    @Override
    public ActionList insertObject(int ln, ISolidObject obj, int flag) {
        return this.insertChild(ln, obj, flag, true);
    }

    @Override
    public ActionList removeObject(ISolidObject obj,int flag) {
        return this.removeChild(obj,flag, true);
    }

    /**
     * Detaches one child by column number. A child with no number (-1) yields null and no edit. A
     * node of type 1 also resets the boss to -1. OLE objects found in a text child's range get
     * opOleObject(3) before the pointer array is rewritten.
     */
    @Override
    public ActionList removeChild(ISolidObject obj,int flag,boolean sourceByLayout) {
        final int cn = obj.getColumnNumber();
        if (cn == -1) {
            return null;
        }
        if (obj.getNodeType() == 1) {
            this.setBoss(-1);
        }
        super.setRecalPath(true);
        // An undo record is built only when sourceByLayout is true; otherwise every path returns
        // null.
        CompoundEdit ce = sourceByLayout ? new CompoundEdit() : null;
        // For flags 0 and 1, the document's slot for this number is cleared unless the child's
        // parent is a GroupShape2.
        if(flag == 0 || flag == 1) {
            if(!(obj.getParentObject() instanceof GroupShape2)) {
                document.setValue(49, cn, null);
            }
        }
        SolidContentInterface sci = obj.getDataByPointer();
        if(sci instanceof TextContent){
            TextContent tc = (TextContent) sci;
            DocumentModel dm = tc.getEditor().getDocument();
            RowSpanElement rse = tc.getContent();
            ISolidObject[] childs = ShapeLayoutUtil.getObjectsInRange(dm, rse.getStart(dm), rse.getEnd(dm));
            if(childs != null){
                for(int i = 0; i < childs.length; i++){
                    SolidContentInterface sci2 = childs[i].getDataByPointer();
                    if(sci2 instanceof OleObject){
                        OleObject oleObject = (OleObject) sci2;
                        oleObject.opOleObject(3);
                    }
                }
            }

        }
        int[] si = this.getSubByPointer();
        if (si != null) {
            final int len = si.length;
            // A sole child is removed by setting the array to null, not to an empty array. The
            // undo action records index 0, operation 1, and whether flag was 2.
            if (len == 1) {
                if (cn == si[0]) {
                    if(!(obj.getParentObject() instanceof GroupShape2)) {
                        obj.setParentObject(null);
                    }
                    this.setSubByPointer(null);
                    this.invalidateGroup();
                    if (ce != null) {
                        ce.addEdit(new CellObjectAction(document.getBinder().getEditContext(), this, obj,
                                0, 1, flag == 2, cn));
                        ce.end();
                    }
                    return ce;
                } else {
                    return null;
                }
            } else {
                // idx records where the number sat, so the undo action can restore the child at
                // that index.
                int idx = -1;
                int[] ns = new int[len - 1];
                for (int i = 0, nsi = 0; i < len; i++) {
                    if (si[i] == cn) {
                        idx = i;
                    } else {
                        ns[nsi++] = si[i];
                    }
                }
                if (idx != -1) {
                    if(!(obj.getParentObject() instanceof GroupShape2)) {
                        obj.setParentObject(null);
                    }
                    this.setSubByPointer(ns);
                    this.invalidateGroup();
                    if (ce != null) {
                        ce.addEdit(new CellObjectAction(document.getBinder().getEditContext(), this, obj,
                                idx, 1, flag == 2, cn));
                        ce.end();
                    }
                    return ce;
                }
            }
        }

        // Reached when the group has no pointer array; any edit is closed empty.
        if (ce != null) {
            ce.end();
        }
        return ce;
    }

    @Override
    public void removeStateChangeListener(ShapeChangeListener scl) {

    }

    @Override
    public DoorsObject clone(DoorData d1, DoorData d2, int flags, boolean keepParent) {
        // The copy drops the editor and clip bounds, so it builds its own editor and computes its
        // own dialog position on first use.
        JalsaLioShape o = (JalsaLioShape) super.clone(d1, d2, flags, keepParent);
        o.jalsaLioHelper = null;
        o.setClipBounds(null);
        return o;
    }

    @Override
    public int getDoorsObjectType() {
        return 1773568;
    }

    @Override
    public int getInternalType() {
        return 1773568;
    }

    /**
     * Builds a plain shape from this one and returns it together with the
     * detached children.
     */
    public ISolidObject[] convertToObjects(ShapeView view) {
        BasicShape shape = new BasicShape(document, 1,
                (IBaseShape) ((DoorsObject) getShapeByPointer()).clone(document, 26, document, 26, -1), null);
        shape.setSharedAttrLib(document.getBinder().getSharedAttrLib());
        shape.setAttributes((short[]) attributes.clone());
        shape.setSubByPointer(null);
        if (locationPoint != null) {
            shape.setLocationPoint(locationPoint);
        }
        shape.setBounds(getX(), getY(), width, height);
        shape.setSelected(view, isSelected());
        shape.setFillAttLib(fillAttLib);
        shape.setLineAttLib(lineAttLib);
        shape.setThreeDAttLib(threeDAttLib);
        shape.setShadowAttLib(shadowAttLib);
        shape.setLineOtherLib(lineOtherLib);
        shape.setTextAttLib(textAttLib);
        shape.setLayoutType((byte) 5);
        shape.setApplicationType(getApplicationType());
        shape.getShapeByPointer().setName("\u5bf9\u8c61");
        int count = 1;
        ISolidObject[] directChild = getDirectChild();
        if (directChild != null) {
            count += directChild.length;
        }
        ISolidObject[] objects = new ISolidObject[count];
        objects[0] = shape;
        if (directChild != null) {
            System.arraycopy(directChild, 0, objects, 1, count - 1);
            for (int i = 0; i < count - 1; i++) {
                directChild[i].setParentObject(null);
            }
            setSubByPointer(null, true);
            invalidateGroup();
            return objects;
        }
        return objects;
    }

    @Override
    public void releaseChildren() {
        // Detaches the children the same way convertToObjects does, but builds no replacement
        // shape.
        ISolidObject[] directChild = getDirectChild();
        if (directChild != null) {
            for (int i = directChild.length - 1; i >= 0; i--) {
                directChild[i].setParentObject(null);
            }
            setSubByPointer(null, true);
            invalidateGroup();
        }
    }

    @Override
    public void addChildren(ISolidObject[] objects) {
        // Appends at the end (index -1) with flag 0 and no undo record.
        insertObjects(objects, -1, 0, false);
    }

    /**
     * While super.setSize runs, isChildrenMovable is true, so any moveByValue reached from it
     * takes the layout branch instead of clamping. The flag is set back to false afterwards.
     */
    @Override
    public void setSize(float w, float h) {
        setChildrenMovable(true);
        super.setSize(w, h);
        setChildrenMovable(false);
    }

    @Override
    public void setObjectID(ISolidObject obj) {
    }

    /**
     * Builds a pointer array with room for the new objects; index -1 appends. Example: si = {4,
     * 6}, two objects, index 1: ns becomes {4, _, _, 6} and the new numbers fill slots 1 and 2.
     */
    @Override
    public ActionList insertObjects(ISolidObject[] objects, int index, int flag, boolean undoable) {
        int length = objects.length;
        CompoundEdit ce = null;
        if (undoable) {
            ce = new CompoundEdit();
        }
        int[] si = getSubByPointer();
        int[] ns;
        int start;
        if (si == null) {
            ns = new int[length];
            start = 0;
        } else {
            int oldLength = si.length;
            ns = new int[oldLength + length];
            start = index == -1 ? oldLength : index;
            System.arraycopy(si, 0, ns, 0, start);
            if (oldLength > start) {
                System.arraycopy(si, start, ns, start + length, oldLength - start);
            }
        }
        for (int i = 0; i < length; i++) {
            int cn = objects[i].getColumnNumber();
            boolean renumbered = false;
            // An object with no number is registered in the document table and receives a fresh
            // number.
            if (cn == -1) {
                cn = document.addObject(49, objects[i]);
                objects[i].setColumnNumber(cn);
                renumbered = true;
            } else {
                Object existing = document.getValue(49, cn);
                // the number is taken by another object: give this one a new number
                if (existing != null && existing != objects[i]) {
                    cn = document.addObject(49, objects[i]);
                    objects[i].setColumnNumber(cn);
                    renumbered = true;
                } else {
                    // The number is free or already maps to this object, so the table entry is
                    // (re)pointed at it.
                    document.setValue(49, cn, objects[i]);
                }
            }
            objects[i].setParentObject(this);
            setDefaultText(false);
            objects[i].clearLocationPoint();
            objects[i].setApplicationType(getApplicationType());
            ns[start + i] = cn;
            if (undoable) {
                // The undo flag is true only when the object kept its own number and flag is 1.
                ce.addEdit(new CellObjectAction(document.getBinder().getEditContext(), this, objects[i],
                        start + i, 0, !renumbered && flag == 1, cn));
            }
        }
        if (undoable) {
            ce.end();
        }
        // The array is replaced only after every object is registered, so invalidateGroup sees the
        // complete list.
        setSubByPointer(ns);
        invalidateGroup();
        return ce;
    }

    @Override
    public Object call(int method, Object param) {
        return null;
    }

    @Override
    public ISolidObject[] getAllObjectsForTabAction() {
        return null;
    }

    @Override
    public ISolidObject[] getAllObjects(boolean prototype) {
        return null;
    }

    @Override
    public ActionList addObject(ISolidObject obj, long pageId) {
        return null;
    }

    @Override
    public ActionList addObjectToModel(ISolidObject obj, long pageId, boolean addToHead) {
        return null;
    }

    public void setLayoutFlag(int layout) {
        attributes = DoorsUtil.setValue(attributes, 16638, layout, false);
    }

    public int getLayoutFlag() {
        // Returns -1 when the stored attribute is not a valid value.
        int flag = DoorsUtil.getValue(attributes, 16638);
        if (!DoorsUtil.isValid(flag)) {
            return -1;
        }
        return flag;
    }

    public JalsaLioEditor getOrCreateHelper(IShapeMediator v) {
        // Only shapes for which isJalsaLioCan holds get an editor; others always receive null, and
        // the editor is created once and reused.
        if(!isJalsaLioCan()) return null;
        if (jalsaLioHelper == null) {
            jalsaLioHelper = new JalsaLioEditor(v, this);
        }
        return jalsaLioHelper;
    }

    public void setClipBounds(Rectangle clip) {
        // Passing null returns the dialog to computed positioning.
        noClip = (clip == null);
        clipBounds3 = clip;
    }

    public boolean isNoClip() {
        return noClip;
    }

    public void setResizeSkipped(boolean resizeSkipped) {
        this.resizeSkipped = resizeSkipped;
    }

    /**
     * A shape that is not JalsaLio only hides the dialog. Otherwise a dialog from another context
     * is closed, editability is worked out, and the command runner is targeted at this shape.
     * Showing an editable shape creates or retargets the dialog, then positions it by computation
     * or by clipBounds3. Hiding, or a non-editable shape, executes command -1.
     */
    public void updateJalsaLioPanel(AppContext2 appContext, boolean show, boolean cancel) {
        // A shape that is not JalsaLio hides any open text dialog and does nothing more.
        if(!isJalsaLio()){
            if(JalsaLioTextDialog.current != null){
                JalsaLioTextDialog.current.setVisible(false);
            }
            return;
        }

        // a dialog that belongs to another context is closed first
        if (JalsaLioTextDialog.current != null && JalsaLioTextDialog.current.getContext() != appContext) {
            JalsaLioTextDialog.current.getContext().getMainWindow().restoreFocus();
            JalsaLioTextDialog.current.closeDialog(true);
            JalsaLioTextDialog.current = null;
        }
        boolean editable = show;
        // In context type 1 the dialog is not editable when the text at the shape's position is
        // locked.
        if (appContext.type == 1) {
            TextEditor editor = EditorHelper.getActiveEditor(appContext);
            if (!LockedTextHelper.canEditAt(editor, ShapeLayoutUtil.getPositionOf(editor.getDocument(), this), false)) {
                editable = false;
            }
        }
        IShapeMediator v = appContext.getMediator();
        CommandRunner r = CommandRunner.getInstance(appContext);
        r.setTarget(this);
        boolean initDialog = false;
        // With no dialog open and nothing to show, the method returns before any command runs,
        // though the runner has already been retargeted.
        if (JalsaLioTextDialog.current == null) {
            if (!show || !editable) {
                return;
            }
            jalsaLioHelper = getOrCreateHelper(v);
            JalsaLioTextDialog.current = new JalsaLioTextDialog(appContext.mainFrame, appContext, jalsaLioHelper.getItems(), this);
            initDialog = true;
        }
        if (show && editable) {
            boolean freshView = false;
            if (!initDialog) {
                // Same canvas: the dialog is refreshed by command 0 unless a resize was skipped.
                // Another canvas: the dialog is retargeted, reloaded and given this position id,
                // and command 0 is posted asynchronously; freshView stops a second reload below.
                if (JalsaLioTextDialog.current.getCanvas() == this) {
                    if (!resizeSkipped) {
                        r.execute(0, null);
                    }
                } else {
                    JalsaLioTextDialog.current.setCanvas(this);
                    jalsaLioHelper = getOrCreateHelper(v);
                    JalsaLioTextDialog.current.refreshFromList(jalsaLioHelper.getItems());
                    JalsaLioTextDialog.current.setPositionId(getPositionID());
                    CommandRunner.post(appContext, 0, null);
                    freshView = true;
                }
            }
            if (noClip) {
                java.awt.Point p = new java.awt.Point();
                Component c = null;
                double scale;
                // Outside view type 1 the unscaled shape position is scaled and offset by the view
                // origin, then converted to screen. Example: x = 100, scale 1.5, view x = 20 gives
                // p.x = 170.
                if (appContext.getViewType() != 1) {
                    ShapeView view = v.getView();
                    scale = view.getViewScale();
                    Point2D p2 = view.getViewLocation();
                    p.setLocation(this.getX(false) * scale + p2.getX(), this.getY(false) * scale + p2.getY());
                    SwingUtilities.convertPointToScreen(p, view.getComponent());
                } else {
                    TextEditor editor = (TextEditor) appContext.getView(0, null);
                    int pos = getPositionID();
                    // A shape that has an owner object is located by the owner's position instead.
                    if(BarcodeUtils.getOwnerObject(this) != null) {
                        pos = BarcodeUtils.getOwnerObject(this).getPositionID();
                    }
                    long loc = editor.getDocument().getPosition(pos);
                    LayoutPoint position = new LayoutPoint();
                    scale = editor.getZoom();

                    // The layout anchor comes from the text box, from the caret for style indexes
                    // 1 and 2 (falling back to the node at the offset), or from the node at the
                    // offset.
                    if(EditorHelper.isInTextBox(loc)){
                        Anchor anchor = LayoutUtils.getAnchor(LayoutUtils.findLayout(editor, loc, false));
                        position = LayoutUtils.getPosition(anchor, position);
                    } else if(EditorHelper.getStyleIndex(loc) == 1 || EditorHelper.getStyleIndex(loc) == 2) {
                        // take the position from the caret of the document view
                        CaretState caretState = editor.getCaret();
                        Anchor target = LayoutUtils.findNodeAtPoint(editor, (float)(caretState.getCaretBounds().getX() / scale), (float) (caretState.getCaretBounds().getY() / scale));
                        if(target == null){
                            target = LayoutUtils.getNodeAtOffset(editor, loc, false);
                        }
                        position = LayoutUtils.getPosition(target, position);

                    } else {
                        Anchor anchor = LayoutUtils.getNodeAtOffset(editor, loc, false);
                        position = LayoutUtils.getPosition(anchor, position);
                    }
                    // Example: x = 10, anchor left = 50, scale 2 gives p.x = 120 before screen
                    // conversion.
                    p.setLocation(this.getX(false) * scale + position.getLeft() * scale, this.getY(false) * scale  + position.getTop() * scale);
                    SwingUtilities.convertPointToScreen(p, editor);
                }

                c = (Component)appContext.getView(17, null);
                Point editorP = c.getLocation();
                SwingUtilities.convertPointToScreen(editorP, c);
                // keep the dialog from starting above the editor
                int diffy = 0;
                // A dialog that would start above the editor is pushed down to its top, and its
                // height shrinks by the same amount. Example: p.y = 80 and editor top 100 give
                // diffy = 20, and the height becomes max(preferred - 20, minHeight).
                if(p.getY() < editorP.getY()){
                    diffy = editorP.y - p.y;
                    p.y = editorP.y;
                }

                // The dialog goes left of the shape when panelWidth plus a 6-pixel gap fits;
                // otherwise it goes 6 pixels right of the scaled show bounds. Example: p.x = 300
                // and panelWidth 200 give 94.
                if (p.getX() - ListMetrics.panelWidth - 6 > 0) {
                    p.x = (int)(p.getX() - ListMetrics.panelWidth - 6);
                } else {
                    p.x = (int)(p.getX() + getShowBounds(8).width * scale + 6);
                }
                JalsaLioTextDialog.current.setLocation( p.x, p.y - 6);
                // The size comparison is made before setSize and is used only to revalidate an
                // already visible dialog in view type 2.
                boolean sizeChanged = JalsaLioTextDialog.current.getHeight() != Math.max(JalsaLioTextDialog.current.getPreferredSize().height - diffy, LayoutMetrics.minHeight);
                JalsaLioTextDialog.current.setSize( JalsaLioTextDialog.current.getPreferredSize().width, Math.max(JalsaLioTextDialog.current.getPreferredSize().height - diffy, LayoutMetrics.minHeight));
                if (!JalsaLioTextDialog.current.isVisible()) {
                    if(!freshView) {
                        JalsaLioTextDialog.current.refreshFromList(jalsaLioHelper.getItems());
                    }
                    // When the context carries the "Create JalsaLio" attribute, the dialog is
                    // shown in that mode and no focus request is made; cancel also suppresses
                    // focus.
                    Object obj = appContext.getAttribute("Create JalsaLio");
                    JalsaLioTextDialog.current.showDialog(true, obj != null);
                    final boolean needFocus = !cancel && obj == null && JalsaLioTextDialog.current.isVisible();
                    if (needFocus) {
                        if (c instanceof DocumentPanel) {
                            Component c1 = ((DocumentPanel) c).getCurrentEditor();
                            if(c1 != null){
                                c =  c1;
                            }
                        } else if(c instanceof SlideEditorPanel){
                            Component c2 = EditorLocator.findEditor(v.getSelectedObjectsAndComment(2));
                            ISolidObject[] current = getSelectedObjects();
                            boolean hasText = current != null && current.length == 1 && current[0].getDataByPointer() != null;
                            if(c2 != null && hasText){
                                c = c2;
                            }
                        }
                        // Focus is requested later on the event thread, after the dialog has been
                        // shown.
                        SwingUtilities.invokeLater(new FocusRequest(this, c));
                    }
                } else if(appContext.getViewType() == 2 && sizeChanged){
                    JalsaLioTextDialog.current.revalidate();
                }
            } else {
                // With clip bounds set, the dialog takes them as its exact bounds, and focus is
                // requested without checking cancel.
                JalsaLioTextDialog.current.setBounds(clipBounds3);
                if (!JalsaLioTextDialog.current.isVisible()) {
                    JalsaLioTextDialog.current.refreshFromList(jalsaLioHelper.getItems());
                    JalsaLioTextDialog.current.setVisible(true);
                    Component c = (Component)appContext.getView(17, null);
                    if (JalsaLioTextDialog.current.isVisible()) {
                        if ((c instanceof DocumentPanel)) {
                            Component c1 = ((DocumentPanel) c).getCurrentEditor();
                            if(c1 != null){
                                c =  c1;
                            }
                        } else if(c instanceof SlideEditorPanel){
                            Component c2 = EditorLocator.findEditor(v.getSelectedObjectsAndComment(2));
                            ISolidObject[] current = getSelectedObjects();
                            boolean hasText = current != null && current.length == 1 && current[0].getDataByPointer() != null;
                            if(c2 != null && hasText){
                                c = c2;
                            }
                        }
                        SwingUtilities.invokeLater(new ComponentFocusTask(this, c));
                    }
                }
            }
            // The skipped-resize mark affects only one shown update.
            resizeSkipped = false;
        } else {
            r.execute(-1, null);
        }
    }

    @Override
    public int getObjectByPoint(int x, int y) {
        return -1;
    }

    public boolean isJalsaLioPending() {
        return jalsaLioPending;
    }

    public void setJalsaLioPending(boolean sp) {
        this.jalsaLioPending = sp;
    }

    /**
     * Selecting through this entry point always tries to show the panel; setSelectedInternal with
     * tryShow false selects without it.
     */
    @Override
    public void setSelected(ShapeView shapeView, boolean b) {
        setSelectedInternal(shapeView, b, true);
    }

    public void setSelectedInternal(ShapeView shapeView, boolean b, boolean tryShow) {
        super.setSelected(shapeView, b);
        if(b && tryShow){
            tryShowPanel();
        }
    }

    /**
     * Checks direct children only and skips null entries.
     */
    private boolean hasSelectedChild(){
        ISolidObject[] objects = getDirectChild();
        if(objects == null) return false;
        for(ISolidObject obj : objects){
            if(obj != null && obj.isSelected()){
                return true;
            }
        }
        return false;
    }

    /**
     * inSpecial is set when the document editor's flow item has type 25 or the slide context's
     * current handler is an EditSessionHandler. The panel opens only when it is not already
     * visible for this shape and no clip mode, paste, print, close or load is in progress, with
     * the panel option enabled.
     */
    public void tryShowPanel() {
        // The panel is offered only when this shape or a direct child is selected and
        // isJalsaLioCan holds.
        if ((!this.isSelected() && !hasSelectedChild()) || !isJalsaLioCan()) {
            return;
        }
        AppContext2 appContext = AppContext2.findContext(null);
        Component c = (Component) appContext.getView(17, null);
        boolean inSpecial = false;
        if (c instanceof DocumentPanel) {
            TextEditor editor = ((DocumentPanel) c).getCurrentEditor();
            if (editor != null) {
                FlowItem fi = LinkRemover.getFlowItem(editor);
                if (fi != null && fi.getType() == 25) {
                    inSpecial = true;
                }
            }
        } else if (c instanceof SlideEditorPanel) {
            CallbackHandler cp = appContext.getCurrentHandler();
            if (cp != null && cp instanceof EditSessionHandler) {
                inSpecial = true;
            }
        }
        if ( (JalsaLioTextDialog.current == null || !JalsaLioTextDialog.current.isVisible() || JalsaLioTextDialog.current.getCanvas() != this)
                && ClipHelper.getMode() == 0 && !(appContext.getViewType() == 2 && ClipCopier.getInstance().isBusy())
                && !ClipItemFactory.pasting && !inSpecial
                && !appContext.printing && !appContext.closing && !appContext.loading && appContext.getOptions().isJalsaLioPanelEnabled()) {
            appContext.getActionManager().setSelectedFlag(902, true);
            updateJalsaLioPanel(appContext, true, false);
        }
    }

    @Override
    public void dispose(){
        // The editor is disposed before the group's own disposal runs.
        if(jalsaLioHelper != null){
            jalsaLioHelper.dispose();
        }
        super.dispose();
    }
}
