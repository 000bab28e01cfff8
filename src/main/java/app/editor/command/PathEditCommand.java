/*
 * Records one undoable path removal against a ShapeDataModel, the mirror of the fill command. Undo
 * puts the stored PathShape back at its index. Redo removes the shape at that index again, using
 * the stored value.
 */
package app.editor.command;

import emo.system.ErrorLog;

import app.editor.data.ShapeDataModel;
import app.model.shape.PathShape;
import app.sheet.task.TrimmableTask;
import sheet.edit.ActionList;

/**
 * 路径编辑的撤销与重做
 * 
 */
public class PathEditCommand extends TrimmableTask {
    private ShapeDataModel editor;
    private PathShape path;
    private int index;
    private int value;
    

    public PathEditCommand(ShapeDataModel editor, PathShape path, int index, int value) {
        super();
        this.editor = editor;
        this.path = path;
        this.index = index;
        this.value = value;
    }

    @Override
    public boolean undo() {
        super.undo();
        // Passes -1 here rather than the stored value. The value field is used only by redo's
        // removal.
        editor.addShape(path, index,-1);
        return true;
    }

    @Override
    public boolean redo() {
        super.redo();
        editor.removeShape(index, value);
        return true;
    }

    @Override
    public boolean addEdit(ActionList edit) {
        // Self-merge is rejected and logged. Any other edit goes to the superclass.
        if (edit == this) {
            ErrorLog.log(new Exception("Edit cann't add itself"));
            return false;
        }
        return super.addEdit(edit);
    }

    @Override
    public void release() {
        // Once the editor is nulled, a later undo or redo would fail, so release only retired
        // commands.
        this.editor = null;
        this.path = null;
    }

    private static final long serialVersionUID = -934245402738008323L;

    public static void init() {
    }

}
