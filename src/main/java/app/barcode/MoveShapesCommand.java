/*
 * Undo entry that swaps a composite shape with its member shapes in the document. Redo and undo
 * each first write a copied selection array into item 77 and a state object into item 78, then
 * call applyMove. applyMove either inserts one handle per member and clears the composite's
 * item-49 entry, or reinserts the composite's handle and entry and removes the member handles.
 * Mode 0 splits on redo and regroups on undo; mode 1 does the reverse. The applied flag tracks
 * whether the composite is out of the document, and release uses it to decide on disposal.
 */
package app.barcode;

import app.attrs.AttributeSet2;
import app.doc.attrs.undo.UndoableCommand;
import app.clipboard.SelectionEvent;
import app.doc.model.DocumentModel;
import app.style2.CellLookup;
import app.style2.WpDocument;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.interfaces.graphics.ISolidObject;

/**
 * <p>组合后 记录组合新旧属性的命令。</p>
 */
public class MoveShapesCommand extends UndoableCommand {

    private ISolidObject target;
    private ISolidObject[] targets;
    /**
     * Only oldIds[0], the composite's handle, is read.
     */
    private long[] oldIds;
    /**
     * Parallel to targets: newIds[i] is the handle inserted for targets[i], so this array must be
     * at least as long as targets.
     */
    private long[] newIds;
    /**
     * Any value other than 0 or 1 makes applyMove change nothing but the event toggle.
     */
    private int mode;
    private ShapeEditor editor;
    private DocumentModel document;
    /**
     * Mode 1 starts with this set, so release can dispose the target before any undo or redo if
     * its item-49 entry is gone.
     */
    private boolean applied;

    /**
     * The selection objects are cast to int[] and cloned on every use, so each write hands the
     * document a fresh array and the stored ones stay as given.
     */
    private Object redoSelection;
    private Object redoState;
    private Object undoSelection;
    private Object undoState;

    public MoveShapesCommand(DocumentModel doc, ISolidObject target,
            ISolidObject[] os, long[] oldId, long[] newId ,int mode,
            Object rs,Object rst,Object us,Object ust) {

        this.target = target;
        targets =os;
        oldIds = oldId;
        newIds = newId;

        document = doc;
        this.mode = mode;

        redoSelection = rs;
        undoSelection = us;
        redoState = rst;
        undoState = ust;

        // Handler 2 must be a ShapeEditor or construction throws ClassCastException.
        editor = (ShapeEditor)doc.getHandler(2);

        if(mode == 1){
            applied = true;
        }
    }

    @Override
    public boolean redo() {
        CellLookup.setValue(document, document.getDocument(), 77, 1,
                ((int[])redoSelection).clone());
        CellLookup.setValue(document, document.getDocument(), 78, 1
                ,redoState);

        applyMove(true);
        // The update range runs from the first to the last new handle; for example, newIds {10,
        // 11, 12} fires for 10 to 12. It is skipped when there are no members, and the document
        // must be a WpDocument.
        if(newIds.length > 0){
            ((WpDocument)document).fireShapeUpdate(newIds[0],newIds[newIds.length - 1],null,1);
        }
        return true;
    }

    @Override
    public boolean undo() {
        CellLookup.setValue(document, document.getDocument(), 77, 1,
                ((int[])undoSelection).clone());
        CellLookup.setValue(document, document.getDocument(), 78, 1
                , undoState);

        applyMove(false);
        // Undo selects the member shapes as a multi-selection at level 2, in both modes.
        if(newIds.length > 0){
            editor.fireSelectionEvent(SelectionEvent.obtainMultiFlaggedAtLevel(editor.getView(),
                    targets, true, 2));
        }
        return true;
    }

    boolean applyMove(boolean is){
        // Document events stay off while handles and entries are swapped and are turned back on at
        // the end.
        document.getEventSupport().setEnabled(false);
        // Item kind 49, keyed by column number, holds the shape objects; release checks the same
        // kind.
        int mask = 49;

        if(mode == 0){
            if(is){
                applied = true;
                AttributeSet2 attrSet = new AttributeSet2();
                // Members go in from last to first, and the single attrSet is reused. For each
                // member it is filled from that member's column before its handle newIds[i] is
                // inserted, and then its coordinate state is reset to 0.
                for(int i = targets.length - 1;i >= 0;i--){

                    document.getAttrTable().readAttributes(attrSet,targets[i].getColumnNumber());
                    document.insertHandle(newIds[i],attrSet);
                    targets[i].setCoordinateState((byte)0);
                }

                // The composite's handle is removed only after all member handles exist.
                document.removeHandle(oldIds[0]);

                CellLookup.setValue(document, document.getDocument(), mask, target.getColumnNumber(), null);//从文档中清除组合对象
            }
            else{
                applied = false;
                AttributeSet2 attrSet = new AttributeSet2();

                // The composite's handle is restored with attributes read from its own column,
                // before its object is written back and the member handles are dropped.
                document.getAttrTable().readAttributes(attrSet,target.getColumnNumber());
                document.insertHandle(oldIds[0],attrSet);

                CellLookup.setValue(document, document.getDocument(), mask, target.getColumnNumber(), target);//将组合写入文档
                for(int i = 0;i < targets.length;i++){
                    document.removeHandle(newIds[i]);// delete handle
                }
            }
        }
        else if(mode == 1){
            // Same steps as mode 0 with the direction swapped: undo splits, redo regroups.
            if(!is){
                applied = true;
                AttributeSet2 attrSet = new AttributeSet2();
                for(int i = targets.length - 1;i >= 0;i--){

                    document.getAttrTable().readAttributes(attrSet,targets[i].getColumnNumber());
                    document.insertHandle(newIds[i],attrSet);
                    targets[i].setCoordinateState((byte)0);
                }

                document.removeHandle(oldIds[0]);

                CellLookup.setValue(document, document.getDocument(), mask, target.getColumnNumber(), null);//从文档中清除组合对象
            }
            else{
                applied = false;

                AttributeSet2 attrSet = new AttributeSet2();
                document.getAttrTable().readAttributes(attrSet,target.getColumnNumber());
                document.insertHandle(oldIds[0],attrSet);

                CellLookup.setValue(document, document.getDocument(),  mask, target.getColumnNumber(), target);//将组合写入文档
                for(int i = 0;i < targets.length;i++){
                    document.removeHandle(newIds[i]);// delete handle
                }
            }
        }

        document.getEventSupport().setEnabled(true);
        return true;
    }

    public void release(){
        // A second call returns here because target is already null.
        if(target == null){
            return;
        }

        DoorData doors = document.getDocument();

        // The target is handed to DoorsObject.apply at item 49 with the current size and then
        // disposed. This happens only while it is marked out of the document and no item-49 entry
        // remains at its column.
        if(applied){
            if(doors.getEntry(49,target.getColumnNumber()) == null){
                ((DoorsObject)target).apply(doors, 49,
                        doors.size());
                target.dispose();
            }
        }

        // All references are cleared, so undo or redo after release would throw
        // NullPointerException.
        target = null;
        targets = null;
        editor = null;
        document = null;
        oldIds = null;
        newIds = null;
        redoSelection = null;
        redoState= null;
        undoSelection = null;
        undoState = null;
    }
    @Override
    public void die() {
        release();
    }
}
