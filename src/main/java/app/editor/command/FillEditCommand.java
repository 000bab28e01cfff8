/*
 * Records one undoable fill change against a ShapeDataModel. Undo removes the shape at the stored
 * index, passing the stored value. Redo adds the stored CachedLayoutEngine back at that index with
 * the same value. In each direction the superclass step runs before the model is changed.
 */
package app.editor.command;

import emo.system.ErrorLog;

import app.editor.data.ShapeDataModel;
import app.solid.content.CachedLayoutEngine;
import app.sheet.task.TrimmableTask;
import sheet.edit.ActionList;

/**
 * 填充编辑的撤销与重做
 * 
 */
public class FillEditCommand extends TrimmableTask {
    private ShapeDataModel editor;
    private CachedLayoutEngine fill;
    private int index;
    private int value;
    

    public FillEditCommand(ShapeDataModel editor, CachedLayoutEngine path, int index, int value) {
        super();
        this.editor = editor;
        this.fill = path;
        this.index = index;
        this.value = value;
    }

    @Override
    public boolean undo() {
        super.undo();
        editor.removeShape(index, value);
        return true;
    }

    @Override
    public boolean redo() {
        super.redo();
        editor.addShape(fill, index,value);
        return true;
    }

    @Override
    public boolean addEdit(ActionList edit) {
        // Refuses to merge the command into itself: logs the attempt and returns false instead of
        // delegating.
        if (edit == this) {
            ErrorLog.log(new Exception("Edit cann't add itself"));
            return false;
        }
        return super.addEdit(edit);
    }

    @Override
    public void release() {
        // After release the editor is null, so undo or redo must not be called on this command
        // again.
        this.editor = null;
        this.fill = null;
    }

    private static final long serialVersionUID = -934245402738008323L;

    public static void init() {
    }

}
