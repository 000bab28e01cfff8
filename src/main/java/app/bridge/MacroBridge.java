/*
 * Lists, finds, removes and inserts macro objects of the editor's document. Lookup and removal by
 * name go through DocumentViewUtils, while getMacros reads the document's cell data directly and
 * getMacroCount rebuilds that whole list on each call.
 */
package app.bridge;

import app.api.control.MacroAccess;
import app.barcode.ShapeEditor;
import app.doc.util.TextEditor;
import app.editor.input.DocumentViewUtils;
import app.style2.CellLookup;
import emo.doors.DoorData;
import emo.eiobeans.com.MacroComponentContainer;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import java.util.Vector;

public class MacroBridge implements MacroAccess {

    private TextEditor context;

    public MacroBridge(TextEditor controller) {
        this.context = controller;
    }

    @Override
    public Object getMacro(String name) {
        return DocumentViewUtils.findMacroByName(this.context, name);
    }

    @Override
    public Vector getMacros() {
        Vector list = new Vector();
        DoorData doors = this.context.getDocument().getDocument();
        // Entry 77 holds an index map and entry 78 the number of map slots to read; if either is
        // missing or the count is not positive, the list stays empty.
        int[] idxMap = (int[]) CellLookup.getValueAt(doors, 77, 1);
        if (idxMap == null) return list;
        if (CellLookup.getValueAt(doors, 78, 1) == null) return list;
        int total = (Integer) CellLookup.getValueAt(doors, 78, 1);
        if (total <= 0) return list;

        for (int k = 0; k < total; ++k) {
            // Each mapped index picks an object from entry 49; type-8 objects add their macro
            // directly, and composite objects add each direct child of type 8, one level deep
            // only.
            ISolidObject obj = (ISolidObject) CellLookup.getValueAt(doors, 49, idxMap[k]);
            if (obj != null && obj.getObjectType() == 8) {
                list.add(((MacroComponentContainer) obj.getDataByPointer()).getMacro());
            } else if (obj != null && obj.isComposite()) {
                ISolidObject[] children = obj.getObjects();
                for (int c = 0; c < children.length; ++c) {
                    if (children[c].getObjectType() == 8)
                        list.add(((MacroComponentContainer) children[c].getDataByPointer()).getMacro());
                }
            }
        }
        return list;
    }

    @Override
    public int getMacroCount() {
        return getMacros().size();
    }

    @Override
    public void removeMacro(String name) {
        DocumentViewUtils.removeMacroByName(this.context, name);
    }

    @Override
    public Object insertMacro(int code) {
        AppContext2 ctrl = this.context.mainControl;
        ctrl.setInsertType(code);
        Object result = ((ShapeEditor) this.context.getShapeMediator()).insertMacroObject();
        // Editing is ended and the inserting flag cleared only after insertMacroObject returns,
        // then the view is refreshed before the inserted object is handed back.
        ctrl.stopEditing();
        ctrl.stopEditing();
        ctrl.inserting = false;
        this.context.refresh();
        return result;
    }
}
