/*
 * Undoable removal of one solid object at a document offset, in one of two modes. In mode 0 the
 * object leaves the lookup table, the owner's id order, the text at pos and the shape registry. In
 * mode 1 only its id and its anchor at pos are removed. apply(true) removes and backs undo(),
 * apply(false) restores and backs redo(), and each is followed by a selection event at level 2 or
 * 1. The applied flag tracks whether a mode-0 object is currently removed, and release() hands
 * such an object back to the document when the command dies.
 */
package app.barcode;

import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import app.attrs.AttributeSet2;
import sheet.edit.ActionList;
import emo.system.AppContext2;
import app.clipboard.SelectionEvent;
import app.style2.CellLookup;
import app.style2.WpDocument;

public class ObjectPositionCommand extends ActionList {
    /**
     * Set by a mode-0 apply(true), cleared by apply(false), and read by release().
     */
    private boolean applied = true;
    protected ISolidObject object;
    private int index;
    private int prevIndex;
    private int mode;
    private long pos;
    private ShapeEditor owner;
    private WpDocument doc;
    private AttributeSet2 state;
    byte tag = (byte) 0;

    /**
     * index is the object's id, prevIndex the place in the owner's id order where a restore puts
     * it back, and state the attribute set that receives the id on restore. The owner's document
     * must be a WpDocument or the cast fails.
     */
    public ObjectPositionCommand(ISolidObject object, int index, int prevIndex, ShapeEditor owner, int mode, long pos, AttributeSet2 state) {
        this.object = object;
        this.index = index;
        this.prevIndex = prevIndex;
        this.owner = owner;
        this.doc = (WpDocument) owner.getDocument();
        this.mode = mode;
        this.pos = pos;
        this.state = state;
        this.applied = false;
    }

    @Override
    public boolean undo() {
        apply(true);
        ShapeView view = this.owner.getView();
        if (view != null) {
            this.owner.fireStateChange(SelectionEvent.obtainSingleFlaggedAtLevel(view, this.object, true, 2));
        }
        return true;
    }

    @Override
    public boolean redo() {
        apply(false);
        ShapeView view = this.owner.getView();
        if (view != null) {
            this.owner.fireStateChange(SelectionEvent.obtainSingleFlaggedAtLevel(view, this.object, true, 1));
        }
        return true;
    }

    public void apply(boolean doIt) {
        if (this.object == null) {
            return;
        }
        int kind = 49;
        DoorData sheet = this.doc.getDocument();
        this.doc.getRepaintControl().setEnabled(false);
        if (this.mode == 0) {
            if (doIt) {
                this.owner.removeObjectId(this.index);
                this.doc.removeObjectAt(this.pos);
                CellLookup.setValue(this.doc, sheet, kind, this.index, null);
                this.doc.getMainControl().getManager().getShapeRegistry().removeShape(this.object);
                if (this.object.getObjectType() == 8) {
                    AppContext2.detachObject(this.doc, this.object);
                }
                this.applied = true;
            } else {
                CellLookup.setValue(this.doc, sheet, kind, this.index, this.object);
                if (this.object.getObjectType() == 8) {
                    AppContext2.registerObject(this.doc, this.object);
                }
                this.owner.insertObjectId(this.prevIndex, this.index);
                // The id is stored in the saved attribute set before the object is restored at
                // pos, so the restored run refers to this object.
                this.doc.getAttrStyle().setShapeId(this.state, this.index);
                this.doc.restoreObjectAt(this.pos, this.state);
                int type = this.doc.getAttrStyle().getLayoutMode();
                // Layout is refreshed only for layout modes 0 through 3.
                if (type == 0 || type == 2 || type == 1 || type == 3) {
                    this.doc.refreshLayout();
                }
                this.applied = false;
            }
        } else if (this.mode == 1) {
            if (doIt) {
                this.owner.removeObjectId(this.index);
                this.doc.removeAnchor(this.pos);
            } else {
                this.owner.insertObjectId(this.prevIndex, this.index);
                this.doc.getAttrStyle().setShapeId(this.state, this.index);
                this.doc.restoreObjectAt(this.pos, this.state);
                // Mode 1 also restores the anchor from the object's position id and clears its
                // parent link.
                int id = this.object.getPositionID();
                this.doc.setAnchorPosition(id, this.pos);
                this.object.setParentObject(null);
                this.applied = false;
            }
        }
        // Whichever branch ran, the owner's state is synchronised with its current selection, and
        // line edit and picture clip are turned off on the view.
        this.owner.synchronizeState(this.owner.getSelectedObjects());
        this.owner.getView().setLineEdit(false);
        this.owner.getView().setPictureClip(false);
    }

    @Override
    public void die() {
        release();
    }

    public void release() {
        if (this.object == null) {
            return;
        }
        DoorData sheet = this.doc.getDocument();
        // Mode-1 objects are never applied on release, whatever the last pass was.
        if (this.mode == 1) {
            this.applied = false;
        }
        // A mode-0 object removed by the last pass is applied to the document with kind 49 and the
        // document size before references are dropped.
        if (this.applied) {
            ((DoorsObject) this.object).apply(sheet, 49, sheet.size());
        }
        this.object = null;
        this.owner = null;
        this.doc = null;
    }

    @Override
    public long getPosition() {
        return this.pos;
    }

    @Override
    public void setPosition(long position) {
        this.pos = position;
    }
}
