/*
 * Keeps a set of drawn objects reversibly in or out of a document. undo() takes each object out of
 * the document lookup, the owner's id list and the shape registry, and frees its OLE or data
 * resources. redo() puts each one back at its saved column and text position, then re-lays out or
 * re-creates what it needs. Both methods walk the parallel arrays objects, columns and positions
 * by the same index, so those arrays must line up. The done flag records that undo() ran last, so
 * die() calls release() only while the objects sit outside the document.
 */
package app.barcode;

import game.commonkit.CellAttributes;
import app.jalsalio.JalsaLioData;
import game.commonkit.ChartUtils;
import game.commonkit.ObjectRenderUtil;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.enative.EClient;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import sheet.edit.ActionList;
import app.doc.shape.BorderUtil;
import emo.system.AppContext2;
import app.clipboard.SelectionEvent;
import app.shape.ole.OleObject2;
import app.doc.model.DocumentModel;
import app.editor.input.TextContent;
import app.style2.CellLookup;

import java.util.Vector;

public class ObjectDeleteCommand extends ActionList {
    /**
     * Objects handled by undo() and redo(); release() nulls every slot, so the command cannot be
     * replayed afterwards.
     */
    ISolidObject[] objects;
    ShapeEditor owner;
    DocumentModel doc;
    /**
     * One column per object, at the same index as objects; redo() passes columns[i] to the owner
     * so the id returns to its former slot.
     */
    int[] columns;
    /**
     * One text position per object; redo() rewrites the attribute array of the element at
     * positions[i] to point at the object id.
     */
    long[] positions;
    /**
     * True only between undo() and the next redo(), while the objects are out of the document.
     */
    boolean done;

    public ObjectDeleteCommand(ISolidObject[] objects, int[] columns, long[] positions, DocumentModel doc, ShapeEditor owner) {
        this.objects = objects;
        this.columns = columns;
        this.owner = owner;
        this.doc = doc;
        this.positions = positions;
    }

    @Override
    public boolean undo() {
        // Repainting is switched off for the whole loop so the view is not redrawn once per
        // object.
        this.doc.getRepaintControl().setEnabled(false);
        for (int i = 0; i < this.objects.length; i++) {
            int id = this.objects[i].getColumnNumber();
            this.owner.removeObjectId(id);
            // Clearing the kind 49 entry for this id drops the object from the document lookup;
            // redo() writes the same object back into that slot.
            CellLookup.setValue(this.doc, this.doc.getDocument(), 49, id, null);
            SolidContentInterface data = this.objects[i].getDataByPointer();
            int j;
            // For a composite only its type 8 children are detached; the composite's own type is
            // not checked.
            if (this.objects[i].isComposite()) {
                ISolidObject[] children = this.objects[i].getObjects();
                for (j = 0; j < children.length; j++) {
                    if (children[j].getObjectType() == 8) {
                        AppContext2.detachObject(this.doc, children[j]);
                    }
                }
            } else if (this.objects[i].getObjectType() == 8) {
                AppContext2.detachObject(this.doc, this.objects[i]);
            } else if (data instanceof JalsaLioData) {
                if (data != null) {
                    JalsaLioData data2 = (JalsaLioData) data;
                    data2.setRefreshNeeded(true);
                    data2.clearData();
                }
            } else if (data instanceof OleObject2) {
                OleObject2 ole = (OleObject2) data;
                if (ole != null) {
                    // The shape handle is given status 64 and then zeroed; redo() treats a zero
                    // handle as the sign that a new shape must be created.
                    EClient.setStatus(ole.ensureShape(false), 64);
                    ole.setShapeHandle(0L);
                }
            }
            // Registry removal runs for every object, whichever branch above was taken.
            this.doc.getMainControl().getManager().getShapeRegistry().removeFromSheet(this.doc.getDocument(), this.objects[i]);
        }
        ChartUtils.bringChartEditorToFront(this.objects);
        this.done = true;
        this.doc.getRepaintControl().setEnabled(true);
        return true;
    }

    @Override
    public boolean redo() {
        // Cleared first so that a later die() leaves the objects alone, since they belong to the
        // document again.
        this.done = false;
        this.doc.getRepaintControl().setEnabled(false);
        Vector barcodes = null;
        for (int i = 0; i < this.objects.length; i++) {
            int id = this.objects[i].getColumnNumber();
            CellLookup.setValue(this.doc, this.doc.getDocument(), 49, id, this.objects[i]);
            this.owner.insertObjectId(this.columns[i], id);
            long position = this.positions[i];
            int j;
            if (this.objects[i].isComposite()) {
                ISolidObject[] children = this.objects[i].getObjects();
                for (j = 0; j < children.length; j++) {
                    if (children[j].getObjectType() == 8) {
                        AppContext2.registerObject(this.doc, children[j]);
                    }
                }
            } else if (this.objects[i].getObjectType() == 8) {
                AppContext2.registerObject(this.doc, this.objects[i]);
            }
            // Attributes come in groups of three; the first group whose reference type is 49 gets
            // the id written into its next slot, e.g. a hit at j = 3 writes the id at index 4, and
            // later groups stay as they are.
            short[] attrs = this.doc.getElementAt(position).getAttrArray();
            for (j = 0; j < attrs.length; j += 3) {
                if (DoorsUtil.getRefType(attrs[j]) == 49) {
                    DoorsUtil.putInt(attrs, j + 1, id);
                    break;
                }
            }
            SolidContentInterface data = this.objects[i].getDataByPointer();
            if (data instanceof TextContent) {
                TextContent text = (TextContent) data;
                boolean isAutoSize = CellAttributes.isSelected(this.objects[i].getShareAttLib(), this.objects[i].getTextAttRow(), this.objects[i].getTextAttLib());
                // Linked objects of application type 1 are not laid out one by one: their layout
                // flag is cleared and their root is collected once, so a root shared by several
                // objects is laid out a single time after the loop.
                if (this.objects[i].getApplicationType() == 1 && ObjectRenderUtil.isLinked(this.objects[i])) {
                    if (barcodes == null) {
                        barcodes = new Vector();
                    }
                    text.setNeedsLayout(false);
                    ISolidObject border = BorderUtil.getRootObject(this.objects[i]);
                    if (!barcodes.contains(border)) {
                        barcodes.add(border);
                    }
                } else if (isAutoSize) {
                    text.updateLayout();
                }
            } else if (data instanceof OleObject2) {
                OleObject2 ole = (OleObject2) data;
                // Only an OLE object with no live shape handle gets a new one and is added to the
                // view; an existing handle is kept.
                if (ole != null && ole.ensureShape(false) == 0L) {
                    ole.ensureShape(true);
                    ((CellVisitState) this.owner.getView()).addOleObject(ole);
                }
            }
        }
        // Deferred layouts run here, after every object has its id and attributes back.
        if (barcodes != null) {
            for (int k = 0; k < barcodes.size(); k++) {
                if (((ISolidObject) barcodes.get(k)).getDataByPointer() instanceof TextContent) {
                    ((TextContent) ((ISolidObject) barcodes.get(k)).getDataByPointer()).updateLayout();
                }
            }
        }
        ShapeView view = this.owner.getView();
        if (view != null) {
            this.owner.dispatchStateChange(SelectionEvent.obtainMultiFlagged(view, this.objects, true), false);
        }
        this.doc.getRepaintControl().setEnabled(true);
        return true;
    }

    public void release() {
        int kind = 49;
        for (int i1 = 0; i1 < this.objects.length; i1++) {
            ((DoorsObject) this.objects[i1]).apply(this.doc.getDocument(), kind, this.doc.getDocument().size());
            this.objects[i1] = null;
        }
        this.owner = null;
        this.doc = null;
        this.columns = null;
        this.positions = null;
    }

    @Override
    public void die() {
        // After redo() the objects live in the document, so they are released only when undo() was
        // the last step.
        if (this.done) {
            release();
        }
    }
}
